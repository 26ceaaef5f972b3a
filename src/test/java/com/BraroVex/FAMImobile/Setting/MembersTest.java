/*
 * Exercises the member grid of a board. The tests cover inviting by e-mail from the device
 * contacts, adding virtual members with an ID gallery picture, the twenty-member limit, stepping
 * through members' profiles, editing a virtual member, and removing a member. Server-side members
 * are seeded straight into the state through virtualMembers, and the app is driven through the "+"
 * cell at position 0 and the dialogs it opens. After each step, the test checks both the grid and
 * the server records.
 */
package com.BraroVex.FAMImobile.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.BraroVex.FAMImobile.App;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.Wait;
import com.BraroVex.FAMImobile.VideoPlayer.VideoPlayerDialogAddVirtualMember;
import com.BraroVex.FAMImobile.VideoPlayer.VideoPlayerDialogChooseFrom;
import com.BraroVex.FAMImobile.VideoPlayer.VideoPlayerDialogIDGallery;
import com.BraroVex.FAMImobile.common.FamilyBoardEditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import host.AppRunner;

@RunWith(AppRunner.class)
public class MembersTest {

	@Before
	public void fresh() throws Exception {
		App.fresh();
	}

	/** Adds virtual members to the Smith family on the server, as another phone would have. */
	private static void virtualMembers(String... names) throws Exception {
		// Each id is 500 plus the current length of the member list, and the list grows by one
		// each pass, so ids never repeat. For example, a board with 2 members gets 502, then 503.
		// Each account is virtual, with an empty password and zero space, and its login is built
		// from the id and board 12.
		JSONArray members = Settings.item("boards", "FBID", "12").getJSONArray("Members");
		for (int i = 0; i < names.length; i++) {
			String id = String.valueOf(500 + members.length());
			host.Servers.state().getJSONArray("accounts").put(new JSONObject().put("LoginID", "v" + id + "@12.members")
					.put("Password", "").put("MemberID", id).put("LoginType", "virtual").put("NickName", names[i])
					.put("Birthday", "").put("Email", "").put("IDcolor", "EE82EE").put("TotalSpace", 0));
			members.put(id);
		}
	}

	/** Taps the "+" cell and picks the row of the add dialog. */
	private static void add(GridView members, int row) {
		// Cell 0 is the "+" cell. In the add dialog, row 0 leads to the invitation by e-mail and
		// row 1 to the virtual-member dialog, as the callers use them.
		members.performItemClick(null, 0, 0);
		ListView rows = (ListView) Settings.dialog(FAMISettingDialogAddFamilies.class).findViewById(R.id.setting_listview);
		rows.performItemClick(null, row, row);
	}

	@Test
	public void invitationsGoToTheBoardShown() throws Exception {
		// Registers DeviceContacts under the contacts authority, so the invite dialog reads its
		// two contacts.
		Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
		FAMISetting setting = Settings.open("alice@example.com", "alice123");
		FamilyTest.familyPage(setting, 2);
		setting.findViewById(R.id.setting_back_setting).performClick();
		GridView families = (GridView) setting.findViewById(R.id.families_list);
		Settings.until("the families", () -> families.getAdapter() != null && families.getAdapter().getCount() == 2);
		// The test switches to the second board first, so the invitations must carry that board's
		// id, 13, not the first board's 12.
		families.performItemClick(null, 1, 1);
		add(FamilyTest.members(setting, 2), 0);

		FAMISettingDialogAddByEmail invite = Settings.dialog(FAMISettingDialogAddByEmail.class);
		ListView contacts = (ListView) invite.findViewById(R.id.invite_contacts_list);
		// Only one of the two contacts has an e-mail, so the list holds a single row.
		Wait.until("the contacts", () -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 1);
		// Row 0 is built through the adapter to reach its address and its invite button.
		View carol = contacts.getAdapter().getView(0, null, contacts);
		assertEquals("carol@example.com", ((TextView) carol.findViewById(R.id.contact_email)).getText().toString());
		carol.findViewById(R.id.invite_btn).performClick();
		Wait.until("the invitation", () -> "The invitation was sent.".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) invite.findViewById(R.id.invite_email)).setText("erin@example.com");
		invite.findViewById(R.id.invite_btn).performClick();
		// The test waits for the second invitation, sent from an address typed by hand.
		Wait.until("the second invitation", () -> host.Servers.state().optJSONArray("invitations").length() == 2);

		JSONArray invitations = host.Servers.state().getJSONArray("invitations");
		assertEquals("carol@example.com", invitations.getJSONObject(0).getString("Email"));
		assertEquals("erin@example.com", invitations.getJSONObject(1).getString("Email"));
		// Both invitations name board 13 and inviter 101, the signed-in member.
		for (int i = 0; i < 2; i++) {
			assertEquals("13", invitations.getJSONObject(i).getString("FBID"));
			assertEquals("101", invitations.getJSONObject(i).getString("Invitor"));
		}
	}

	/** Adds a virtual member with the fifth picture of the ID gallery and waits for its photo at the end of the grid. */
	private static void addVirtualMember(GridView members, String name) {
		// The current count is the index the new member takes. With 2 members the count is 3, so
		// the new member lands in cell 3.
		int position = members.getAdapter().getCount();
		add(members, 1);
		VideoPlayerDialogAddVirtualMember dialog = Settings.dialog(VideoPlayerDialogAddVirtualMember.class);
		dialog.findViewById(R.id.rl_dialog_add_virtual_member_bg).performClick();
		Settings.dialog(VideoPlayerDialogChooseFrom.class).findViewById(R.id.rl_add_from_dialog_idgallery).performClick();
		GridView pictures = (GridView) Settings.dialog(VideoPlayerDialogIDGallery.class).findViewById(R.id.gv_dialog_who_in_pic);
		// The ID gallery offers six pictures, and index 4 is the fifth.
		assertEquals(6, pictures.getAdapter().getCount());
		pictures.performItemClick(null, 4, 4);
		((FamilyBoardEditText) dialog.findViewById(R.id.et_dialog_add_virtual_member)).setText(name);
		dialog.findViewById(R.id.btn_dialog_add_virtual_member_ok).performClick();
		// The new cell must exist and its photo value must start with "/", a file path that
		// showsPhoto can then decode.
		Settings.until("the new member with its photo", () -> members.getAdapter().getCount() == position + 1
				&& photo(members, position).startsWith("/"));
	}

	/**
	 * Returns the cell's FBMemberPhoto value as text, whatever its type.
	 */
	private static String photo(GridView members, int position) {
		return ((Map<?, ?>) members.getAdapter().getItem(position)).get("FBMemberPhoto").toString();
	}

	/** Whether the member's cell shows a downloaded photo of that colour. */
	private static boolean showsPhoto(GridView members, int position, int colour) {
		// decodeFile returns null when the path is not a readable image, and that counts as not
		// showing the photo.
		Bitmap shown = BitmapFactory.decodeFile(photo(members, position));
		return shown != null && Settings.isColour(colour, shown);
	}

	@Test
	public void aVirtualMemberWithAnIDGalleryPictureJoinsTheGrid() throws Exception {
		FAMISetting setting = Settings.open("alice@example.com", "alice123");
		GridView members = FamilyTest.familyPage(setting, 2);
		addVirtualMember(members, "Grandpa");
		// Cell 3 follows the "+" cell and the two existing members.
		assertEquals("Grandpa", FamilyTest.name(members, 3));
		JSONObject grandpa = Settings.item("accounts", "NickName", "Grandpa");
		assertEquals("virtual", grandpa.getString("LoginType"));
		// The new member's id is the third entry in the board's Members array.
		assertEquals(grandpa.getString("MemberID"), Settings.item("boards", "FBID", "12").getJSONArray("Members").getString(2));
		// The fifth gallery picture must be stored under the new member's system folder, named
		// after its login.
		Settings.assertColour(0xFF5D4037, android.graphics.BitmapFactory.decodeFile(
				"target/stub-data/s3/famiboard/" + grandpa.getString("LoginID") + "/system/" + grandpa.getString("LoginID") + ".jpg"));
	}

	@Test
	public void aBoardHoldsTwentyMembers() throws Exception {
		// Seventeen virtual members plus the two real ones give 19, one below the limit.
		virtualMembers("V1", "V2", "V3", "V4", "V5", "V6", "V7", "V8", "V9", "V10", "V11", "V12", "V13", "V14", "V15", "V16", "V17");
		FAMISetting setting = Settings.open("alice@example.com", "alice123");
		GridView members = FamilyTest.familyPage(setting, 19);
		// One more member is added on the server after the page has loaded with 19. The app still
		// shows 19 while the board already holds 20, so the add reaches the server and must be
		// refused there.
		virtualMembers("V18");
		add(members, 1);
		VideoPlayerDialogAddVirtualMember dialog = Settings.dialog(VideoPlayerDialogAddVirtualMember.class);
		((FamilyBoardEditText) dialog.findViewById(R.id.et_dialog_add_virtual_member)).setText("One too many");
		dialog.findViewById(R.id.btn_dialog_add_virtual_member_ok).performClick();
		// The dialog closes, but the board stays at 20 members.
		Settings.until("the answer", () -> !dialog.isShowing());
		assertEquals(20, Settings.item("boards", "FBID", "12").getJSONArray("Members").length());

		// Switching tabs and back reloads the page with 20 members. Now the add is refused at once
		// with a toast, and no virtual-member dialog is left showing.
		setting.findViewById(R.id.btn_setting_action_bar_tab_my_info).performClick();
		Settings.until("my info", () -> !Settings.loading());
		add(FamilyTest.familyPage(setting, 20), 1);
		assertEquals("A family board holds at most 20 members.", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof VideoPlayerDialogAddVirtualMember && ShadowDialog.getLatestDialog().isShowing());
	}

	/** Taps the member's cell and waits for the member's profile. */
	private static FAMISettingDialogMembersInfo memberInfo(GridView members, int position, String nickname) {
		members.performItemClick(null, position, position);
		FAMISettingDialogMembersInfo info = Settings.dialog(FAMISettingDialogMembersInfo.class);
		// Waits until loading has ended and the dialog shows the expected nickname, so the fields
		// read next belong to that member.
		Settings.until(nickname, () -> !Settings.loading() && nickname.equals(text(info, R.id.membersinfo_nickname)));
		return info;
	}

	private static String text(android.app.Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static int shown(android.app.Dialog dialog, int id) {
		return dialog.findViewById(id).getVisibility();
	}

	@Test
	public void membersInfoStepsThroughTheMembers() throws Exception {
		virtualMembers("Grandma");
		FAMISetting setting = Settings.open("alice@example.com", "alice123");
		GridView members = FamilyTest.familyPage(setting, 3);
		// The member in cell 3 is the last one, so there is no next button.
		FAMISettingDialogMembersInfo last = memberInfo(members, 3, "Grandma");
		assertEquals(View.GONE, shown(last, R.id.membersinfo_next));
		last.findViewById(R.id.membersinfo_cancle).performClick();

		FAMISettingDialogMembersInfo info = memberInfo(members, 2, "Bob");
		assertEquals("1978-11-23", text(info, R.id.membersinfo_birthday));
		assertEquals("bob@example.com", text(info, R.id.membersinfo_email));
		// For this member, the delete button shows and the edit button is hidden. For a virtual
		// member it is the other way round, as the editing test checks.
		assertEquals(View.VISIBLE, shown(info, R.id.membersinfo_delete));
		assertEquals(View.GONE, shown(info, R.id.membersinfo_edit));
		assertEquals(View.VISIBLE, shown(info, R.id.membersinfo_next));

		// Stepping back from cell 2 reaches cell 1, the first member. There the previous button is
		// hidden, and so is delete.
		info.findViewById(R.id.membersinfo_previous).performClick();
		Settings.until("Alice", () -> !Settings.loading() && "Alice".equals(text(info, R.id.membersinfo_nickname)));
		assertEquals(View.GONE, shown(info, R.id.membersinfo_delete));
		assertEquals(View.GONE, shown(info, R.id.membersinfo_previous));
		assertEquals(View.VISIBLE, shown(info, R.id.membersinfo_next));
	}

	@Test
	public void aVirtualMembersNameAndPhotoAreEdited() throws Exception {
		virtualMembers("Grandma");
		FAMISetting setting = Settings.open("alice@example.com", "alice123");
		GridView members = FamilyTest.familyPage(setting, 3);
		// One member is seeded on the server, then another is added through the app, so they sit
		// in cells 3 and 4.
		addVirtualMember(members, "Grandpa");
		FAMISettingDialogMembersInfo info = memberInfo(members, 3, "Grandma");
		assertEquals(View.GONE, shown(info, R.id.membersinfo_delete));
		info.findViewById(R.id.membersinfo_edit).performClick();

		FAMISettingDialogEditProfile edit = Settings.dialog(FAMISettingDialogEditProfile.class);
		edit.findViewById(R.id.edit_profile_photo).performClick();
		Settings.dialog(VideoPlayerDialogChooseFrom.class).findViewById(R.id.rl_add_from_dialog_camera).performClick();
		Settings.takePhoto(setting, 0xFF6A1B9A);
		((FamilyBoardEditText) edit.findViewById(R.id.edit_profile_user_name)).setText("Granny");
		edit.findViewById(R.id.edit_profile_ok).performClick();

		// Both photos are checked, so editing one member's picture must leave the other member's
		// picture as it was.
		Settings.until("the member's new name and photo, and Grandpa's photo", () -> "Granny".equals(FamilyTest.name(members, 3))
				&& showsPhoto(members, 3, 0xFF6A1B9A) && showsPhoto(members, 4, 0xFF5D4037));
		// The account is looked up by its new nickname, which proves the rename reached the
		// server.
		JSONObject granny = Settings.item("accounts", "NickName", "Granny");
		Settings.assertColour(0xFF6A1B9A, android.graphics.BitmapFactory.decodeFile(
				"target/stub-data/s3/famiboard/" + granny.getString("LoginID") + "/system/" + granny.getString("LoginID") + ".jpg"));
	}

	@Test
	public void theAdminRemovesAMember() {
		FAMISetting setting = Settings.open("alice@example.com", "alice123");
		GridView members = FamilyTest.familyPage(setting, 2);
		memberInfo(members, 2, "Bob").findViewById(R.id.membersinfo_delete).performClick();
		FAMISettingDialogRemove remove = Settings.dialog(FAMISettingDialogRemove.class);
		assertEquals("Remove Bob from this family board?", text(remove, R.id.remove_user_name));
		remove.findViewById(R.id.btn_remove_ok).performClick();

		// A count of 2 means the "+" cell plus one remaining member.
		Settings.until("one member left", () -> members.getAdapter().getCount() == 2);
		assertEquals("Alice", FamilyTest.name(members, 1));
		assertEquals("[\"101\"]", Settings.item("boards", "FBID", "12").optJSONArray("Members").toString());
	}

	@Test
	public void aLoneMemberHasNoNextButton() throws Exception {
		// The board is cut to the single member 101 before the app opens.
		Settings.item("boards", "FBID", "12").put("Members", new JSONArray().put("101"));
		FAMISetting setting = Settings.open("alice@example.com", "alice123");
		FAMISettingDialogMembersInfo info = memberInfo(FamilyTest.familyPage(setting, 1), 1, "Alice");
		assertEquals(View.GONE, shown(info, R.id.membersinfo_next));
	}
}

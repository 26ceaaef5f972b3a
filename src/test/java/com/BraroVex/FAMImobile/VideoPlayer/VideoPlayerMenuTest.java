/*
 * Tests that drive each entry of the player's menu (like, info, save, share, delete, who is in
 * this picture, ID photo) against the stub servers, whose state is the JSON in
 * host.Servers.state(). Each test seeds files with Player.put, which writes the original under the
 * S3 stub folder and appends its item to the servers' "files" list. It then opens the player from
 * the gallery and works the dialogs through Player.menu and Player.pick, polling with
 * Player.until. The tests read results back from the same JSONObject that was put in the list,
 * from files in the stub and cache folders, and from the views.
 */
package com.BraroVex.FAMImobile.VideoPlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.BraroVex.FAMImobile.App;
import com.BraroVex.FAMImobile.Gallery.FamilyBoardGallery;
import com.BraroVex.FAMImobile.Gallery.GalleryApp;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.common.BenQUser;
import com.BraroVex.FAMImobile.common.FamilyBoardEditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.imageio.ImageIO;

import host.AppRunner;

@RunWith(AppRunner.class)
public class VideoPlayerMenuTest {

	@Before
	public void fresh() throws Exception {
		App.fresh();
	}

	@Test
	public void likeMarksTheFileAFavoriteThatTheGalleryListsAndAgainUnmarksIt() throws Exception {
		Activity liveBoard = App.signIn("alice@example.com", "alice123");
		JSONObject picture = Player.put("/trip/a.jpg", Player.jpeg(64, 48));
		FamilyBoardVideoPlayer player = Player.open(liveBoard, picture);
		// Player.menu already retries until the menu dialog appears. Picking cancel then returns
		// null, since no new dialog replaces the menu, so this wait ends once the player has the
		// file's details and can take a tap on Like.
		Player.until("the details", () -> Player.menu(player, R.string.menu_rotate_cancel) == null);

		player.findViewById(R.id.like).performClick();
		// Once the file is marked, the Like button's drawable is rebuilt from R.drawable.like, and
		// getCreatedFromResId reports which resource that was.
		Player.until("the mark", () -> shadowOf(((ImageButton) player.findViewById(R.id.like)).getDrawable())
				.getCreatedFromResId() == R.drawable.like);
		FamilyBoardGallery gallery = GalleryApp.open(liveBoard);
		GalleryApp.open(gallery, 0);
		GalleryApp.loaded(gallery);
		// The gallery is opened from the same signed-in board, and its first album's title counts
		// the single favorite just marked.
		assertEquals("My favorites(1)", ((TextView) gallery.findViewById(R.id.tv_gallery_action_bar_title)).getText().toString());

		player.findViewById(R.id.like).performClick();
		// The second tap unmarks the file, which shows up as Favorite "N" on the very item the
		// test put in the servers' list.
		Player.until("no favorite", () -> picture.optString("Favorite").equals("N"));
	}

	@Test
	public void infoShowsNameSizePlaceDateAndType() throws Exception {
		// 3072 zero bytes show as 3 KB (3072 / 1024 = 3), and the fixed MDate keeps the date line
		// predictable.
		JSONObject picture = Player.put("/trip/a.jpg", new byte[3072]);
		picture.put("MDate", "1700000000");
		Dialog info = Player.menu(Player.open(picture), R.string.menu_rotate_info);

		// The expected date uses the same pattern and the default time zone. The type reads
		// Picture because a .jpg path gets MimetypeGroup "image" in Player.put.
		assertEquals("Name: a.jpg\nLatitude: 25.03\nLongitude: 121.56\nSize: 3 KB\nDate: "
				+ new SimpleDateFormat("yyyy/MM/dd").format(new Date(1700000000000L)) + "\nType: Picture",
				((TextView) info.findViewById(R.id.tv_dialog_info_message)).getText().toString());
	}

	@Test
	public void saveToDownloadsTheOriginalIntoTheDevicesStorage() throws Exception {
		// A full 640x480 JPEG is used so the saved copy can be compared byte for byte with the
		// original rather than with a smaller cached picture.
		byte[] original = Player.jpeg(640, 480);
		FamilyBoardVideoPlayer player = Player.open(Player.put("/trip/a.jpg", original));
		Dialog saveTo = Player.menu(player, R.string.menu_rotate_save_to);
		Player.pick(saveTo, player.getString(R.string.player_save_to_local_gallery));

		// The key's path under the board, "/trip/a.jpg", is laid out under external storage as
		// trip/a.jpg.
		File saved = new File(Environment.getExternalStorageDirectory(), "trip/a.jpg");
		// The toast marks the end of the save, so the bytes are read only after it appears.
		Player.until("the toast", () -> "/trip/a.jpg is saved on this device.".equals(ShadowToast.getTextOfLatestToast()));
		assertArrayEquals(original, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void shareSendsTheCachedPicture() throws Exception {
		JSONObject picture = Player.put("/trip/a.jpg", Player.jpeg(64, 48));
		FamilyBoardVideoPlayer player = Player.open(picture);
		// The cached picture sits in the thumbnail folder, which is the key with /familyboard/
		// turned into /familyboard-thumbnail/ plus a trailing slash, and is named 1280-720.jpg.
		File cached = new File(BenQUser.CacheDataPath + picture.getString("ThumbnailPath") + "1280-720.jpg");
		// Share sends this cached file, so the test waits for the player to fetch it before
		// opening the menu.
		Player.until("the picture", () -> cached.isFile());
		Player.menu(player, R.string.menu_rotate_share);

		Intent share = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/png", share.getType());
		assertEquals(Uri.fromFile(cached), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void deleteWithATokenThatRanOutTakesANewOneAndRemovesTheFileEverywhere() throws Exception {
		JSONObject gone = Player.put("/trip/a.jpg", Player.jpeg(64, 48));
		// Two files are opened so the player still has a page left after one of them is deleted.
		FamilyBoardVideoPlayer player = Player.open(gone, Player.put("/trip/b.jpg", Player.jpeg(64, 48)));
		File thumbnails = new File(BenQUser.CacheDataPath + gone.getString("ThumbnailPath"));
		Player.until("the picture", () -> new File(thumbnails, "1280-720.jpg").isFile());
		// Every token on the server, and the expiry kept on the device, is set to 10 seconds in
		// the past, so the delete must first get a new token.
		long now = System.currentTimeMillis() / 1000;
		JSONArray tokens = host.Servers.state().getJSONArray("tokens");
		for (int i = 0; i < tokens.length(); i++)
			tokens.getJSONObject(i).put("Expiredate", now - 10);
		BenQUser.setExpiredate(String.valueOf(now - 10));

		Dialog delete = Player.menu(player, R.string.menu_rotate_delete);
		delete.findViewById(R.id.btn_dialog_delete_enter).performClick();
		// The servers mark a deleted item with DeletedTime, and the confirm dialog closes when the
		// delete is done.
		Player.until("the file gone", () -> gone.has("DeletedTime") && !delete.isShowing());
		assertFalse(Player.s3(gone.getString("Key")).exists());
		// The whole thumbnail folder of the deleted file is gone from the cache, not only its
		// 1280-720.jpg.
		assertFalse(thumbnails.exists());
		Gallery pages = (Gallery) player.findViewById(R.id.gv_videoplayer);
		// Both the paged view and the strip of thumbnails drop from two entries to one.
		assertEquals(1, pages.getAdapter().getCount());
		assertEquals(1, ((Gallery) player.findViewById(R.id.gallery_video)).getAdapter().getCount());
	}

	@Test
	public void whoIsInThisPictureKeepsTheMembersTickedAndTheGallerysPeopleCountIt() throws Exception {
		Activity liveBoard = App.signIn("alice@example.com", "alice123");
		JSONObject picture = Player.put("/trip/a.jpg", Player.jpeg(64, 48));
		Dialog who = Player.menu(Player.open(liveBoard, picture), R.string.menu_rotate_set_attendees);
		GridView members = (GridView) who.findViewById(R.id.gv_dialog_who_in_pic);
		// Four rows are expected: the family row at 0, the two board members at 1 and 2, and the
		// row for adding a virtual member at 3.
		Player.until("the members", () -> members.getAdapter() != null && members.getAdapter().getCount() == 4);
		assertEquals("Smith family", name(members, 0));
		assertEquals("Bob", name(members, 2));
		assertEquals(who.getContext().getString(R.string.who_is_in_this_pic_add_virtual), name(members, 3));

		// Position 2 is the member whose MemberID the stub gives as "102", as the assertion below
		// checks.
		members.performItemClick(null, 2, 2);
		who.findViewById(R.id.btn_dialog_who_in_pic_ok).performClick();
		Player.until("the choice kept", () -> !who.isShowing());
		assertEquals("[\"102\"]", picture.getJSONArray("Attendees").toString());

		FamilyBoardGallery gallery = GalleryApp.open(liveBoard);
		gallery.findViewById(R.id.btn_gallery_action_bar_tab_people).performClick();
		GalleryApp.loaded(gallery);
		assertEquals(Arrays.asList("Smith family", "Alice", "Bob"), GalleryApp.names(gallery));
		// In the people tab, index 2 is the member just ticked, now counted in one picture.
		assertEquals("(1)", ((TextView) GalleryApp.grid(gallery).getChildAt(2).findViewById(R.id.tv_gallery_folder_number)).getText().toString());
	}

	@Test
	public void aVirtualMemberAddedFromWhoIsInThisPictureJoinsItsList() throws Exception {
		FamilyBoardVideoPlayer player = Player.open(Player.put("/trip/a.jpg", Player.jpeg(64, 48)));
		Dialog who = Player.menu(player, R.string.menu_rotate_set_attendees);
		GridView members = (GridView) who.findViewById(R.id.gv_dialog_who_in_pic);
		Player.until("the members", () -> members.getAdapter() != null && members.getAdapter().getCount() == 4);
		// The add row at position 3 opens the add dialog. Its background opens a chooser, and the
		// ID gallery's fifth picture (index 4) becomes the new member's photo.
		members.performItemClick(null, 3, 3);
		Dialog add = ShadowDialog.getLatestDialog();
		add.findViewById(R.id.rl_dialog_add_virtual_member_bg).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_add_from_dialog_idgallery).performClick();
		((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_dialog_who_in_pic)).performItemClick(null, 4, 4);
		((FamilyBoardEditText) add.findViewById(R.id.et_dialog_add_virtual_member)).setText("Grandpa");
		add.findViewById(R.id.btn_dialog_add_virtual_member_ok).performClick();

		// The list grows from 4 to 5 rows, and the new member takes position 3, ahead of the add
		// row.
		Player.until("the new member in the list", () -> members.getAdapter().getCount() == 5 && name(members, 3).equals("Grandpa"));
		// Index 2 of the accounts is the account created for the new member, and its photo is
		// stored under <LoginID>/system/<LoginID>.jpg.
		JSONObject grandpa = host.Servers.state().getJSONArray("accounts").getJSONObject(2);
		assertTrue(Player.s3(grandpa.getString("LoginID") + "/system/" + grandpa.getString("LoginID") + ".jpg").isFile());
	}

	@Test
	public void aFullBoardHasNoAddRowAndOnceAMemberLeavesItHasOneAgain() throws Exception {
		JSONArray members = host.Servers.state().getJSONArray("boards").getJSONObject(0).getJSONArray("Members");
		// 18 virtual members plus the board's 2 make 20, so the grid shows the family row and 20
		// members, 21 rows, and has no add row; the last one, Kid 17, is at position 20.
		for (int i = 0; i < 18; i++) {
			host.Servers.state().getJSONArray("accounts").put(new JSONObject().put("LoginID", "kid" + i + ".12")
					.put("MemberID", String.valueOf(200 + i)).put("LoginType", "virtual").put("NickName", "Kid " + i)
					.put("IDcolor", "808080").put("Birthday", "").put("Email", ""));
			members.put(String.valueOf(200 + i));
		}
		JSONObject picture = Player.put("/trip/a.jpg", Player.jpeg(64, 48));
		FamilyBoardVideoPlayer player = Player.open(picture);
		Dialog who = Player.menu(player, R.string.menu_rotate_set_attendees);
		GridView grid = (GridView) who.findViewById(R.id.gv_dialog_who_in_pic);
		Player.until("the 20 members", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 21);
		assertEquals("Kid 17", name(grid, 20));
		who.findViewById(R.id.btn_dialog_who_in_pic_cancel).performClick();

		// With one member removed there are 19, so the family row, 19 members and the add row
		// again make 21 rows.
		members.remove(members.length() - 1);
		// The test keeps using the first dialog and grid, relying on the menu entry showing that
		// same dialog again with the reloaded members.
		Player.menu(player, R.string.menu_rotate_set_attendees);
		Player.until("the 19 members and the add row", () -> grid.getAdapter().getCount() == 21);
		// Position 1 is the first board member, whose MemberID is "101".
		grid.performItemClick(null, 1, 1);
		who.findViewById(R.id.btn_dialog_who_in_pic_ok).performClick();
		Player.until("the choice kept", () -> !who.isShowing());
		assertEquals("[\"101\"]", picture.getJSONArray("Attendees").toString());
	}

	private static String name(GridView grid, int position) {
		View row = grid.getAdapter().getView(position, null, grid);
		return ((TextView) row.findViewById(R.id.tv_dialog_who_in_pic_item)).getText().toString();
	}

	/** Stands in for the crop app: leaves its picture where the app asked and answers the request. */
	private static void crop(FamilyBoardVideoPlayer player, int requestCode) throws Exception {
		// Checks that the crop request carries the expected request code and the CROP action
		// before answering it.
		ShadowActivity.IntentForResult request = shadowOf(player).getNextStartedActivityForResult();
		assertEquals(requestCode, request.requestCode);
		assertEquals("com.android.camera.action.CROP", request.intent.getAction());
		// The app reads the crop result from camera.jpg in its cache folder, so a 300x300 JPEG is
		// written there before RESULT_OK is delivered.
		Files.write(new File(BenQUser.CacheDataPath + "camera.jpg").toPath(), Player.jpeg(300, 300));
		shadowOf(player).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void ownIdPhotoIsCroppedUploadedAndRefreshed() throws Exception {
		// A 400-pixel-wide photo already stored in S3 lets the dialog show a width of 400 before
		// the crop, which sets it apart from the later upload.
		File uploaded = Player.s3("alice@example.com/system/alice@example.com.jpg");
		uploaded.getParentFile().mkdirs();
		Files.write(uploaded.toPath(), Player.jpeg(400, 400));
		JSONObject picture = Player.put("/trip/a.jpg", Player.jpeg(640, 480));
		FamilyBoardVideoPlayer player = Player.open(picture);
		Dialog idPhoto = Player.menu(player, R.string.menu_rotate_set_id_photo);
		View mine = idPhoto.findViewById(R.id.include_my_photo);
		ImageView photo = (ImageView) mine.findViewById(R.id.img_id_photo);
		Player.until("her name and photo", () -> ((TextView) mine.findViewById(R.id.tv_id_photo_name)).getText().toString().equals("Alice")
				&& photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 400);
		mine.performClick();
		// Request code 0 is the crop for the signed-in member's own photo; the virtual member's
		// crop below uses 1.
		crop(player, 0);

		JSONObject alice = host.Servers.state().getJSONArray("accounts").getJSONObject(0);
		Player.until("the refresh", () -> alice.has("IDpicTime"));
		// A width under 300 shows that the stored photo now comes from the 300-pixel crop, made
		// smaller, and not from the earlier 400-pixel one.
		assertTrue(ImageIO.read(uploaded).getWidth() < 300);
	}

	@Test
	public void theAdminSetsAVirtualMembersIdPhoto() throws Exception {
		// A virtual account with MemberID 103 is added and put on the board's member list, so it
		// is the only entry in the virtual members' grid.
		host.Servers.state().getJSONArray("accounts").put(new JSONObject().put("LoginID", "grandpa.12").put("MemberID", "103")
				.put("LoginType", "virtual").put("NickName", "Grandpa").put("IDcolor", "5E8C31").put("Birthday", "").put("Email", ""));
		host.Servers.state().getJSONArray("boards").getJSONObject(0).getJSONArray("Members").put("103");
		FamilyBoardVideoPlayer player = Player.open(Player.put("/trip/a.jpg", Player.jpeg(640, 480)));
		Dialog idPhoto = Player.menu(player, R.string.menu_rotate_set_id_photo);
		GridView virtual = (GridView) idPhoto.findViewById(R.id.gv_dialog_other_photo);
		Player.until("the virtual members", () -> virtual.getAdapter() != null);
		idPhoto.findViewById(R.id.include_family_photo).performClick();
		// Tapping the family photo entry makes the grid of virtual members visible.
		assertEquals(View.VISIBLE, virtual.getVisibility());
		virtual.performItemClick(virtual.getAdapter().getView(0, null, virtual), 0, 0);
		crop(player, 1);

		// The upload lands under the virtual member's own LoginID, in the same
		// <LoginID>/system/<LoginID>.jpg layout as the member's own photo.
		Player.until("the upload", () -> Player.s3("grandpa.12/system/grandpa.12.jpg").isFile());
	}
}

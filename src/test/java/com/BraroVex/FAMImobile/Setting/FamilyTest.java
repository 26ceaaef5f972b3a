/*
 * Drives the settings screen's My family tab and checks its board details, QR code, family list,
 * renaming and family picture against the server state after each action. JUnit calls App.fresh()
 * before every test. The static helpers familyPage, members and name are also used by MembersTest
 * and MoreSettingsTest to open a board's page and read its grid cells by position.
 */
package com.BraroVex.FAMImobile.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.BraroVex.FAMImobile.App;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.Wait;
import com.BraroVex.FAMImobile.VideoPlayer.VideoPlayerDialogChooseFrom;
import com.BraroVex.FAMImobile.common.BenQUser;
import com.BraroVex.FAMImobile.common.FamilyBoardEditText;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import host.AppRunner;

@RunWith(AppRunner.class)
public class FamilyTest {

	@Before
	public void fresh() throws Exception {
		App.fresh();
	}

	/** Taps the My family tab and waits for the page of the selected family with its members. */
	static GridView familyPage(FAMISetting setting, int members) {
		setting.findViewById(R.id.btn_setting_action_bar_tab_my_family).performClick();
		return members(setting, members);
	}

	/**
	 * Returns only once the member grid holds exactly the count asked for, so callers can index
	 * cells right away.
	 */
	static GridView members(FAMISetting setting, int members) {
		GridView grid = (GridView) setting.findViewById(R.id.multifamily_member_list);
		// The adapter must hold one item more than there are members, because cell 0 is not a
		// member: names are read from position 1 on. For example, members 2 means a count of 3.
		// Loading must also have finished.
		Settings.until(members + " members", () -> !Settings.loading() && grid.getAdapter() != null && grid.getAdapter().getCount() == members + 1);
		return grid;
	}

	static String name(GridView grid, int position) {
		// Items are maps, and the key depends on the grid. The families list keeps its name under
		// FBBoardName and the member grid under FBMemberName, so one helper reads either.
		return (String) ((Map<?, ?>) grid.getAdapter().getItem(position)).get(grid.getId() == R.id.families_list ? "FBBoardName" : "FBMemberName");
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void theFamilyPageShowsTheBoardAndLeadsToTheListOfFamilies() throws Exception {
		FAMISetting setting = Settings.open("alice@example.com", "alice123");
		// The board first shown has two members, in cells 1 and 2.
		GridView members = familyPage(setting, 2);
		assertEquals("Alice", name(members, 1));
		assertEquals("Bob", name(members, 2));
		assertEquals("Smith family", ((FamilyBoardEditText) setting.findViewById(R.id.multifamily_family_name)).getText());
		// endsWith is used because the label holds text before the board code.
		assertTrue(text(setting.getWindow().getDecorView(), R.id.multifamily_family_code).endsWith("SMITH12"));
		// The capacity is split over two views, the used part "0.0GB" and the rest "/1GB)", so
		// each is checked on its own.
		assertEquals("0.0GB", text(setting.getWindow().getDecorView(), R.id.multifamily_capacity));
		assertEquals("/1GB)", text(setting.getWindow().getDecorView(), R.id.multifamily_capacity_back));

		ImageButton qrCode = (ImageButton) setting.findViewById(R.id.multifamily_family_qrcode);
		// getCreatedFromResId is -1 once the button's drawable no longer comes from a resource.
		// The test treats this as the downloaded QR image having replaced the layout's image, and
		// the tap comes only after that.
		Settings.until("the QR code downloaded", () -> shadowOf(qrCode.getDrawable()).getCreatedFromResId() == -1);
		qrCode.performClick();
		FAMISettingQRCode qr = Settings.dialog(FAMISettingQRCode.class);
		assertEquals("SMITH12", text(qr.getWindow().getDecorView(), R.id.qrcode_familyboard_code));
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcode_qrcode)).getDrawable()).getBitmap();
		// The bitmap is decoded with ZXing to prove it encodes the board code, not just that some
		// image is shown. getPixels fills the array row by row, with a stride equal to the width.
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		assertEquals("SMITH12", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());
		qr.findViewById(R.id.qrcode_back).performClick();

		// The back button must show on the family page before it is tapped to reach the list of
		// families.
		assertEquals(View.VISIBLE, setting.findViewById(R.id.setting_back_setting).getVisibility());
		setting.findViewById(R.id.setting_back_setting).performClick();
		GridView families = (GridView) setting.findViewById(R.id.families_list);
		Settings.until("the families", () -> families.getAdapter() != null && families.getAdapter().getCount() == 2);
		// Child 1 of the main flipper is the family list.
		assertEquals(1, ((ViewFlipper) setting.findViewById(R.id.setting_main_body)).getDisplayedChild());
		assertEquals("Smith family", name(families, 0));
		assertEquals("Jones family", name(families, 1));

		// Position 1 is the second board in the list, the Jones family, and picking it loads that
		// board's members.
		families.performItemClick(null, 1, 1);
		members = members(setting, 2);
		assertEquals("Bob", name(members, 1));
		// On this board the name shows as plain text and the editable field is hidden. On the
		// first board, the name was read from the editable field.
		assertEquals("Jones family", text(setting.getWindow().getDecorView(), R.id.multifamily_family_name_tv));
		assertEquals(View.VISIBLE, setting.findViewById(R.id.multifamily_family_name_tv).getVisibility());
		assertEquals(View.INVISIBLE, setting.findViewById(R.id.multifamily_family_name).getVisibility());
	}

	@Test
	public void theAdminRenamesTheBoard() {
		FAMISetting setting = Settings.open("alice@example.com", "alice123");
		familyPage(setting, 2);
		// The editable text sits inside the FamilyBoardEditText wrapper. It is focused and
		// clicked, its text is set, and then the Done action is sent, which triggers the save.
		EditText name = (EditText) setting.findViewById(R.id.multifamily_family_name).findViewById(R.id.et_familyboar_edittext);
		name.requestFocus();
		name.performClick();
		name.setText("The Smiths");
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);

		// Both the server record of board 12 and the name held by BenQUser must change.
		Wait.until("the new name", () -> "The Smiths".equals(Settings.item("boards", "FBID", "12").optString("FBName")));
		Wait.until("the new name kept", () -> "The Smiths".equals(BenQUser.getFBName()));
	}

	@Test
	public void aPhotoFromTheCameraBecomesTheFamilyPicture() throws Exception {
		FAMISetting setting = Settings.open("alice@example.com", "alice123");
		familyPage(setting, 2);
		setting.findViewById(R.id.multifamily_photo).performClick();
		Settings.dialog(VideoPlayerDialogChooseFrom.class).findViewById(R.id.rl_add_from_dialog_camera).performClick();
		Settings.takePhoto(setting, 0xFF2E7D32);

		// The stored path is built from the account's login and board id 12.
		File stored = new File("target/stub-data/s3/famiboard/alice@example.com/familyboard-thumbnail/12/family.jpg");
		Settings.until("the family picture stored", stored::isFile);
		Settings.assertColour(0xFF2E7D32, BitmapFactory.decodeFile(stored.getPath()));

		setting.findViewById(R.id.setting_back_setting).performClick();
		GridView families = (GridView) setting.findViewById(R.id.families_list);
		// The test waits until the first family's FBBoardPhoto value is a Bitmap before reading
		// its colour.
		Settings.until("the families with their pictures", () -> families.getAdapter() != null
				&& ((Map<?, ?>) families.getAdapter().getItem(0)).get("FBBoardPhoto") instanceof Bitmap);
		Settings.assertColour(0xFF2E7D32, (Bitmap) ((Map<?, ?>) families.getAdapter().getItem(0)).get("FBBoardPhoto"));
	}
}

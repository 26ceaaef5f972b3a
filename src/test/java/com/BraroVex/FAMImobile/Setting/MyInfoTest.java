/*
 * Edits the My info tab: nickname, e-mail, ID colour, birthday and ID photo. Each edit is checked
 * against the server account record and the values BenQUser holds, and again after a fresh start.
 * Photos come either from the camera or from a device album followed by cropping, and the stored
 * file must carry the chosen colour.
 */
package com.BraroVex.FAMImobile.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.BraroVex.FAMImobile.App;
import com.BraroVex.FAMImobile.FAMIScroll.DateDialog;
import com.BraroVex.FAMImobile.widget.WheelView;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.Wait;
import com.BraroVex.FAMImobile.VideoPlayer.VideoPlayerDialogChooseFrom;
import com.BraroVex.FAMImobile.VideoPlayer.VideoPlayerDialogChoosePhoto;
import com.BraroVex.FAMImobile.common.BenQUser;
import com.BraroVex.FAMImobile.common.FamilyBoardEditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import host.AppRunner;

@RunWith(AppRunner.class)
public class MyInfoTest {

	@Before
	public void fresh() throws Exception {
		App.fresh();
	}

	/**
	 * Returns the server's account record, read again at each call so that later changes show.
	 */
	private static JSONObject alice() {
		return Settings.item("accounts", "LoginID", "alice@example.com");
	}

	/** Types into the field and presses the keyboard's action key. */
	private static void type(FAMISetting setting, int field, String text) {
		// The text is set through the wrapper, but focus, click and the Done action go to the
		// inner EditText, and the Done action is what triggers the save.
		FamilyBoardEditText edit = (FamilyBoardEditText) setting.findViewById(field);
		EditText inner = (EditText) edit.findViewById(R.id.et_familyboar_edittext);
		inner.requestFocus();
		inner.performClick();
		edit.setText(text);
		inner.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	@Test
	public void editsAreKeptByTheServerAndShownAtTheNextStart() throws Exception {
		FAMISetting setting = Settings.open("alice@example.com", "alice123");
		assertEquals("Alice", ((FamilyBoardEditText) setting.findViewById(R.id.myinfo_user_name)).getText());

		type(setting, R.id.myinfo_user_name, "Ally");
		// Each edit waits for its save before the next begins, so the saves do not overlap.
		Wait.until("the nickname saved", () -> "Ally".equals(BenQUser.getNickname()));
		type(setting, R.id.myinfo_user_email, "ally@example.org");
		Wait.until("the e-mail saved", () -> "ally@example.org".equals(BenQUser.getEmail()));
		setting.findViewById(R.id.myinfo_user_color).performClick();
		GridView colours = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.color_gridview);
		// Colour cell 2 must save as ff0000, compared ignoring case.
		colours.performItemClick(null, 2, 2);
		Wait.until("the colour saved", () -> "ff0000".equalsIgnoreCase(alice().optString("IDcolor")));
		setting.findViewById(R.id.myinfo_user_birthday).performClick();
		DateDialog date = Settings.dialog(DateDialog.class);
		((WheelView) date.findViewById(R.id.wheel_year)).setCurrentItem(1981 - 1);
		((WheelView) date.findViewById(R.id.wheel_month)).setCurrentItem(5);
		((WheelView) date.findViewById(R.id.wheel_day)).setCurrentItem(15 - 1);
		date.findViewById(R.id.btn_ok).performClick();
		Wait.until("the birthday saved", () -> "1981-06-15".equals(alice().optString("Birthday")));
		assertEquals("Ally", alice().getString("NickName"));
		assertEquals("ally@example.org", alice().getString("Email"));

		// A new start must show the values the server kept, not only those typed in the first
		// session.
		FAMISetting next = Settings.nextStart();
		assertEquals("Ally", ((FamilyBoardEditText) next.findViewById(R.id.myinfo_user_name)).getText());
		assertEquals("ally@example.org", ((FamilyBoardEditText) next.findViewById(R.id.myinfo_user_email)).getText());
		assertEquals("1981-06-15", ((EditText) next.findViewById(R.id.myinfo_user_birthday)).getText().toString());
	}

	@Test
	public void aBadEmailShowsTheServersErrorAndIsNotKept() throws Exception {
		FAMISetting setting = Settings.open("alice@example.com", "alice123");
		// An address without "@" brings the server's error toast. Neither the server record nor
		// BenQUser changes.
		type(setting, R.id.myinfo_user_email, "alice.example.com");
		Wait.until("the error", () -> "That e-mail address is not valid.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("alice@example.com", alice().getString("Email"));
		assertEquals("alice@example.com", BenQUser.getEmail());
	}

	@Test
	public void aPhotoFromTheCameraBecomesTheIDPicture() throws Exception {
		FAMISetting setting = Settings.open("alice@example.com", "alice123");
		ImageView colour = (ImageView) setting.findViewById(R.id.myinfo_user_color_box);
		// The colour box shows the account's colour only once the profile has loaded, so the photo
		// tap comes after that.
		Settings.until("the profile", () -> colour.getBackground() instanceof ColorDrawable
				&& ((ColorDrawable) colour.getBackground()).getColor() == 0xFFE07A1F);
		setting.findViewById(R.id.myinfo_photo).performClick();
		Settings.dialog(VideoPlayerDialogChooseFrom.class).findViewById(R.id.rl_add_from_dialog_camera).performClick();
		Settings.takePhoto(setting, 0xFF3366CC);

		// The account gains IDpicTime once the new picture is saved.
		Settings.until("the ID picture taken", () -> alice().has("IDpicTime"));
		File stored = new File("target/stub-data/s3/famiboard/alice@example.com/system/alice@example.com.jpg");
		assertTrue(stored.isFile());
		ImageView photo = (ImageView) setting.findViewById(R.id.myinfo_photo);
		// Both the shown picture and the stored file must carry the photo's colour.
		Settings.assertColour(0xFF3366CC, ((BitmapDrawable) photo.getDrawable()).getBitmap());
		Settings.assertColour(0xFF3366CC, BitmapFactory.decodeFile(stored.getPath()));

		FAMISetting next = Settings.nextStart();
		ImageView shown = (ImageView) next.findViewById(R.id.myinfo_photo);
		// After a new start, the picture must come back from the server with the same colour.
		Settings.until("the ID picture from the server", () -> shown.getDrawable() instanceof BitmapDrawable
				&& Settings.isColour(0xFF3366CC, ((BitmapDrawable) shown.getDrawable()).getBitmap()));
	}

	@Test
	public void aPhotoFromTheDeviceBecomesTheIDPicture() throws Exception {
		FAMISetting setting = Settings.open("alice@example.com", "alice123");
		// Writes one single-colour 800 by 600 JPEG at quality 90 into a folder on external
		// storage, so the album dialog finds exactly one album.
		File holiday = new File(Environment.getExternalStorageDirectory(), "Pictures/Holiday");
		holiday.mkdirs();
		Bitmap beach = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		beach.eraseColor(0xFFF9A825);
		try (FileOutputStream out = new FileOutputStream(new File(holiday, "beach.jpg"))) {
			beach.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ImageView colour = (ImageView) setting.findViewById(R.id.myinfo_user_color_box);
		Settings.until("the profile", () -> colour.getBackground() instanceof ColorDrawable);

		setting.findViewById(R.id.myinfo_photo).performClick();
		Settings.dialog(VideoPlayerDialogChooseFrom.class).findViewById(R.id.rl_add_from_dialog_local).performClick();
		GridView albums = (GridView) Settings.dialog(VideoPlayerDialogChoosePhoto.class).findViewById(R.id.gv_upload_dialog);
		// The first level lists albums. Tapping the only one replaces the list with its photos,
		// where an item without a "folder" value is a photo, not an album.
		Wait.until("the albums", () -> albums.getAdapter() != null && albums.getAdapter().getCount() == 1);
		albums.performItemClick(null, 0, 0);
		Wait.until("the album's photos", () -> albums.getAdapter().getCount() == 1
				&& ((Map<?, ?>) albums.getAdapter().getItem(0)).get("folder") == null);
		// Picks the single photo, then crops it, and the cropped picture becomes the ID picture.
		albums.performItemClick(null, 0, 0);
		Settings.crop(setting);

		Settings.until("the ID picture taken", () -> alice().has("IDpicTime"));
		Settings.assertColour(0xFFF9A825, BitmapFactory.decodeFile("target/stub-data/s3/famiboard/alice@example.com/system/alice@example.com.jpg"));
	}
}

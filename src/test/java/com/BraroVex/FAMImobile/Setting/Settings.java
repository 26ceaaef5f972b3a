package com.BraroVex.FAMImobile.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.BraroVex.FAMImobile.App;
import com.BraroVex.FAMImobile.FAMImobileMenu;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.SignInActivity.SignInActivity;
import com.BraroVex.FAMImobile.Wait;
import com.BraroVex.FAMImobile.common.BenQUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Drives the settings as a user does, and answers the camera and crop apps as the device would. */
class Settings {

	/** Signs in, opens the menu and taps Settings; waits until the current board is loaded. */
	static FAMISetting open(String account, String password) {
		return open(App.signIn(account, password));
	}

	/** The app's next start signs in from the saved login; then to the settings. */
	static FAMISetting nextStart() {
		BenQUser.init();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
		return open(App.next(Robolectric.buildActivity(SignInActivity.class).setup().get()));
	}

	/** From the live board: open the menu and tap Settings. */
	static FAMISetting open(Activity liveBoard) {
		liveBoard.findViewById(R.id.btn_show_menu).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu instanceof FAMImobileMenu);
		View item = menu.findViewById(R.id.fAMImobileMenuItem_setting).findViewById(R.id.tb_menu_toggle);
		item.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		item.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		FAMISetting setting = (FAMISetting) App.next(liveBoard);
		until("the settings loaded", () -> !loading() && FamilyBoardSelect.getFBId() != null
				&& FamilyBoardSelect.getFBId().equals(BenQUser.getFamilyboardID()));
		return setting;
	}

	/** Waits for the condition while the device runs the services the app starts and its clock goes on. */
	static void until(String what, BooleanSupplier condition) {
		Wait.until(what, () -> {
			App.runServices();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	/** The servers' item of that list whose key holds the value. */
	static JSONObject item(String list, String key, String value) {
		try {
			JSONArray items = host.Servers.state().getJSONArray(list);
			for (int i = 0; i < items.length(); i++)
				if (value.equals(items.getJSONObject(i).optString(key)))
					return items.getJSONObject(i);
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no " + key + " " + value + " in " + list);
	}

	/** Asserts the picture's middle is that colour, give or take what JPEG does to it. */
	static void assertColour(int expected, Bitmap picture) {
		assertTrue(Integer.toHexString(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2)), isColour(expected, picture));
	}

	static boolean isColour(int expected, Bitmap picture) {
		int actual = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
		for (int shift = 0; shift < 32; shift += 8)
			if (Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) >= 8)
				return false;
		return true;
	}

	/** Whether a progress dialog is up. */
	static boolean loading() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof android.app.ProgressDialog && d.isShowing())
				return true;
		return false;
	}

	/** The last dialog of that class shown. */
	static <T extends Dialog> T dialog(Class<T> type) {
		T found = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (type.isInstance(d))
				found = type.cast(d);
		assertTrue("a " + type.getSimpleName(), found != null && found.isShowing());
		return found;
	}

	/** The camera app takes a picture of that colour, then the crop app gives back its square. */
	static void takePhoto(Activity activity, int colour) throws IOException {
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		picture.eraseColor(colour);
		write(activity, camera.intent, picture);
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		crop(activity);
	}

	/** The crop app gives back the middle square of the picture, at the size asked for. */
	static void crop(Activity activity) throws IOException {
		ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap picture;
		try (InputStream in = activity.getContentResolver().openInputStream(crop.intent.getData())) {
			picture = BitmapFactory.decodeStream(in);
		}
		int side = Math.min(picture.getWidth(), picture.getHeight());
		Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2, (picture.getHeight() - side) / 2, side, side);
		write(activity, crop.intent, Bitmap.createScaledBitmap(square, crop.intent.getIntExtra("outputX", side),
				crop.intent.getIntExtra("outputY", side), true));
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
	}

	/** A JPEG of the picture, written where the intent asks for its output. */
	private static void write(Activity activity, Intent intent, Bitmap picture) throws IOException {
		Uri output = (Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = output.getScheme().equals("file") ? new FileOutputStream(output.getPath())
				: activity.getContentResolver().openOutputStream(output)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}
}

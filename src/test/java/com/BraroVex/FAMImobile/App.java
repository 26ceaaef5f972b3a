package com.BraroVex.FAMImobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.BraroVex.FAMImobile.SignInActivity.SignInActivity;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.api.service.UploadService;
import com.BraroVex.FAMImobile.common.BenQUser;
import com.BraroVex.FAMImobile.common.ErrorDialog;
import com.BraroVex.FAMImobile.push.PushReceiver;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/** Drives the app from its start, as a user and the device would, against the servers in stubs/. */
public class App {

	/**
	 * Fresh servers, a device with an id, nobody signed in, and what the app keeps for the whole
	 * process as a new process has it (the app's cache folder is fixed when it first starts, so it
	 * is emptied).
	 */
	public static void fresh() throws Exception {
		host.Servers.start();
		host.Servers.reset();
		BenQUser.init();
		DownloadService.downloadList.clear();
		DownloadService.notMediaDownloadList.clear();
		UploadService.uploadList.clear();
		PushReceiver.notificationSave.clear();
		ErrorDialog.isErrorDialogShowing = false;
		File cache = new File(BenQUser.CacheDataPath);
		if (cache.exists())
			try (Stream<Path> walk = Files.walk(cache.toPath())) {
				walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		host.Device.setUp();
	}

	/** Runs the services the app has started and the downloads it asked for, as the device would. */
	public static void runServices() {
		try {
			host.Device.runStartedServices();
			host.Device.runDownloads();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the launcher and waits for its sign-in screen. */
	public static SignInActivity launch() {
		SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
		Wait.until("the sign-in screen", () -> activity.findViewById(R.id.btn_account_ok) != null);
		return activity;
	}

	/** Types the account and password on the sign-in screen and presses OK. */
	public static void typeAndSignIn(SignInActivity activity, String account, String password, boolean save) {
		((EditText) activity.findViewById(R.id.et_fb_account)).setText(account);
		((EditText) activity.findViewById(R.id.et_fb_password)).setText(password);
		((CheckBox) activity.findViewById(R.id.cb_save_account)).setChecked(save);
		Wait.until("OK enabled", () -> activity.findViewById(R.id.btn_account_ok).isEnabled());
		activity.findViewById(R.id.btn_account_ok).performClick();
	}

	/** Signs in from the launcher and returns the screen it opens (the live board). */
	public static Activity signIn(String account, String password) {
		SignInActivity activity = launch();
		typeAndSignIn(activity, account, password, true);
		return next(activity);
	}

	/** Waits for the activity to start another, then starts that one. */
	public static Activity next(Activity from) {
		Wait.until("an activity started from " + from.getClass().getSimpleName(),
				() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		return start(intent);
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}

/*
 * Tests the screen opened from notifications: the questions that stop a download or an upload, and
 * the popups opened by pushed events and to-dos. Transfers are queued straight on DownloadService
 * or UploadService. The test then sends the broadcast behind the progress notification's tap and
 * answers the question shown by the NotificationActivity that opens. Pushes go through host.Push
 * while the live board is reported as the task in front. The posted notification's content intent
 * is then fired, and the activity the board starts is checked.
 */
package com.BraroVex.FAMImobile.common;

import static com.BraroVex.FAMImobile.LiveBoard.Board.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.BraroVex.FAMImobile.App;
import com.BraroVex.FAMImobile.Calendar.CalendarActivity;
import com.BraroVex.FAMImobile.Calendar.PopupEventDialog;
import com.BraroVex.FAMImobile.Calendar.PopupToDoDialog;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.api.service.UploadService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

import host.AppRunner;
import host.Push;

@RunWith(AppRunner.class)
public class NotificationActivityTest {

	@Before
	public void fresh() throws Exception {
		App.fresh();
	}

	/** The tap on a transfer's progress notification, which broadcasts its action. */
	static Dialog tapNotification(String action) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(action));
		// The broadcast makes the app start an activity, which is only recorded, so the test waits
		// for the recording and then launches it with App.start.
		until("the question", () -> shadowOf(app).peekNextStartedActivity() != null);
		Activity asking = App.start(shadowOf(app).getNextStartedActivity());
		assertTrue(asking instanceof NotificationActivity);
		// The question is the dialog that NotificationActivity showed last.
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * The S3 stub's folder for a key, the same layout that Player.s3 uses.
	 */
	static File inS3(String key) {
		return new File(System.getProperty("stubs.data", "target/stub-data"), "s3/famiboard/" + key);
	}

	@Test
	public void stoppingADownloadFromItsNotificationEndsIt() throws Exception {
		JSONObject beach = file("/trip/beach.jpg", BOB, "image");
		Activity board = App.signIn("alice@example.com", "alice123");
		// Services run once after sign-in so the work started by signing in is finished before the
		// download is queued.
		App.runServices();
		String local = BenQUser.CacheDataPath + beach.getString("Key");
		// One original file is queued for download to the local cache path, which must be gone
		// once the download is stopped.
		DownloadService.addDownloadItem(beach.getString("MDate"), beach.getString("Key"), local, beach.getString("Size"),
				DownloadService.isOriginalFile);
		board.startService(new Intent(board, DownloadService.class));

		Dialog question = tapNotification("com.BraroVex.CancelDownload");
		assertEquals("Stop downloading?", ((TextView) question.findViewById(R.id.tv_dialog_delete)).getText().toString());
		question.findViewById(R.id.btn_dialog_delete_enter).performClick();
		App.runServices();

		assertFalse(new File(local).exists());
		assertEquals(0, DownloadService.getDownloadList().size());
	}

	@Test
	public void anUploadGoesOnWhenKeptAndEndsWhenStopped() throws Exception {
		Activity board = App.signIn("alice@example.com", "alice123");
		App.runServices();
		File photo = new File(BenQUser.CacheDataPath, "camera.jpg");
		// The seeded original is copied to camera.jpg in the cache, to serve as the upload's
		// source file.
		Files.copy(inS3(file("/trip/beach.jpg", BOB, "image").getString("Key")).toPath(), photo.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		String kept = BenQUser.getPrefixPath() + "trip/kept.jpg", stopped = BenQUser.getPrefixPath() + "trip/stopped.jpg";

		UploadService.addFBUploadItem(SMITHS, String.valueOf(photo.length()), ALICE, "", "", "", photo.getPath(), kept, "file",
				"/trip/kept.jpg", "image/jpeg", true, 0);
		board.startService(new Intent(board, UploadService.class));
		Dialog question = tapNotification("com.BraroVex.CancelUpload");
		assertEquals("Stop uploading?", ((TextView) question.findViewById(R.id.tv_dialog_delete)).getText().toString());
		// Cancel on the question keeps the upload going, so running the services stores the file
		// in S3.
		question.findViewById(R.id.btn_dialog_delete_cancel).performClick();
		App.runServices();
		assertTrue(inS3(kept).exists());

		UploadService.addFBUploadItem(SMITHS, String.valueOf(photo.length()), ALICE, "", "", "", photo.getPath(), stopped, "file",
				"/trip/stopped.jpg", "image/jpeg", true, 0);
		board.startService(new Intent(board, UploadService.class));
		// This time the enter button stops the upload, so nothing is stored and the upload list is
		// left empty.
		tapNotification("com.BraroVex.CancelUpload").findViewById(R.id.btn_dialog_delete_enter).performClick();
		App.runServices();
		assertFalse(inS3(stopped).exists());
		assertEquals(0, UploadService.getUploadList().size());
	}

	/**
	 * The push of that type arrives while the live board is in front, and the user taps its
	 * notification; the push receiver asks the screen in front to open it.
	 */
	static NotificationActivity tapPush(Activity board, String type, String message, int nid) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
		front.topActivity = board.getComponentName();
		// The running tasks are faked so that the live board is the top activity, which is how the
		// push receiver finds the screen in front.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(front));

		Push.deliver(type, message, SMITHS, nid);
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The tap on the notification is the first posted notification's content intent, sent as
		// is.
		shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Opening the notification has to send the NotificationOpen broadcast; the
		// NotificationActivity is then the next activity the board starts.
		assertTrue(sent.stream().anyMatch(i -> "com.BraroVex.NotificationOpen".equals(i.getAction())));
		return (NotificationActivity) App.next(board);
	}

	static <T extends Dialog> T popup(Class<T> type) {
		// Popups appear later, so this waits until the latest dialog is of the wanted class.
		until("the " + type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog()));
		return type.cast(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aPushedEventShowsItsPopupToReadOnlyThenTheCalendar() throws Exception {
		// An event by BOB with ALICE attending, from one to two hours ahead. The signed-in member
		// may only read it, so edit and delete are hidden.
		event("301", "Picnic", now() + 3600, now() + 7200, BOB, ALICE);
		NotificationActivity shown = tapPush(App.signIn("alice@example.com", "alice123"), "PEF", "Picnic", 301);

		PopupEventDialog popup = popup(PopupEventDialog.class);
		assertEquals("Picnic", ((TextView) popup.findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, popup.findViewById(R.id.edit).getVisibility());
		assertEquals(View.GONE, popup.findViewById(R.id.delete).getVisibility());
		popup.dismiss();
		// Closing the popup is what leads to the calendar being started and the notification
		// screen finishing.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(CalendarActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shown.isFinishing());
	}

	@Test
	public void aPushedToDoShowsItsPopupToReadOnly() throws Exception {
		todo("302", "Buy milk", now() + 86400, BOB, ALICE);
		tapPush(App.signIn("alice@example.com", "alice123"), "PTF", "Buy milk", 302);

		PopupToDoDialog popup = popup(PopupToDoDialog.class);
		assertEquals("Buy milk", ((TextView) popup.findViewById(R.id.inputMessageEditText)).getText().toString());
		assertEquals(View.GONE, popup.findViewById(R.id.edit).getVisibility());
	}
}

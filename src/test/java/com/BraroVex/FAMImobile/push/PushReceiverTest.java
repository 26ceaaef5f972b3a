/*
 * Tests the handling of pushes: which notification each type posts, with its id and count, and the
 * alarm set for an event. It also checks when nothing is posted, signing in again after boot, and
 * how the device's registration is kept on the server. Pushes are sent through host.Push, and one
 * raw JPush broadcast is built by hand. Posted notifications are read by inflating their
 * RemoteViews.
 */
package com.BraroVex.FAMImobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.BraroVex.FAMImobile.App;
import com.BraroVex.FAMImobile.LiveBoard.Board;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.Setting.ToDoDB;
import com.BraroVex.FAMImobile.Wait;
import com.BraroVex.FAMImobile.common.BenQUser;

import host.AppRunner;
import host.Push;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import cn.jpush.android.api.JPushInterface;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(AppRunner.class)
public class PushReceiverTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void fresh() throws Exception {
		App.fresh();
	}

	private String text(Notification notification, int id) {
		// The notification's RemoteViews are inflated into a throwaway FrameLayout so their
		// TextViews can be read.
		return ((TextView) notification.contentView.apply(app, new FrameLayout(app)).findViewById(id)).getText().toString();
	}

	@Test
	public void aPushOfEachTypePostsItsNotificationWithItsCount() {
		App.signIn("alice@example.com", "alice123");
		// Each row holds the type, the id suffix and the expected text. The message sent is the
		// part after ": ", and the id is the board plus the suffix, so PMF on board 12 gives 1201.
		String[][] pushes = { { "PMF", "01", "New memo: Milk" }, { "PEF", "02", "New event: Picnic" },
				{ "PTF", "03", "New to-do: Call grandma" }, { "PFF", "04", "New photos: 3 photos" } };
		for (String[] push : pushes) {
			Push.deliver(push[0], push[2].substring(push[2].indexOf(": ") + 2), "12", 7);
			shadowOf(Looper.getMainLooper()).idle();
			Notification posted = shadowOf(notifications).getNotification(Integer.parseInt("12" + push[1]));
			assertEquals(push[2], text(posted, R.id.notification_content));
			assertEquals("1", text(posted, R.id.notification_number));
		}
		// A second memo on the same board reuses id 1201 and raises its count from 1 to 2.
		Push.deliver("PMF", "Eggs", "12", 8);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", text(shadowOf(notifications).getNotification(1201), R.id.notification_number));
	}

	@Test
	public void anEventPushSetsTheEventsAlarm() throws Exception {
		App.signIn("alice@example.com", "alice123");
		// Now rounded down to a whole minute, plus 180 minutes, in seconds: 1,000,000,000,000 ms
		// gives 16,666,666 minutes, plus 180 is 16,666,846, times 60 is 1,000,010,760.
		long start = (System.currentTimeMillis() / 60000 + 180) * 60;
		Board.event("301", "Picnic", start, start + 3600, "102", "101").put("Notify", "10");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// No alarm at the event's start exists before the push, so any found later comes from the
		// push.
		assertTrue(alarms.getScheduledAlarms().stream().noneMatch(a -> a.triggerAtTime == start * 1000));

		Push.deliver("PEF", "Picnic", "12", 301);

		Wait.until("the event's alarm", () -> alarms.getScheduledAlarms().stream().anyMatch(a -> a.triggerAtTime == start * 1000));
	}

	@Test
	public void noNotificationWhenPushIsOffForThatBoardOrNobodyIsSignedIn() {
		App.signIn("alice@example.com", "alice123");
		SQLiteDatabase db = new ToDoDB(app).getWritableDatabase();
		ContentValues off = new ContentValues();
		// Push is turned off for board 13 only, so the push to board 13 must post nothing.
		off.put("board_id", "13");
		off.put("login_id", "alice@example.com");
		off.put("push_status", "off");
		db.insert("notification_settings", null, off);
		db.close();

		Push.deliver("PMF", "Milk", "13", 7);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(notifications).size());

		// After BenQUser.init, the test expects nobody signed in, so even board 12's push posts
		// nothing.
		BenQUser.init();
		Push.deliver("PMF", "Milk", "12", 7);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void afterBootTheSavedLoginSignsInWithoutAScreen() {
		App.signIn("alice@example.com", "alice123");
		App.runServices();
		BenQUser.init();

		// The boot broadcast is sent with nobody signed in. Signing in again from the saved login
		// then needs the main looper and the services to run.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		App.runServices();

		Wait.until("the sign-in from the saved login", BenQUser::isLogin);
		assertEquals("alice@example.com", BenQUser.getUsername());
		assertEquals("12", BenQUser.getFamilyboardID());
		assertNotEquals("", BenQUser.getSessionToken());
	}

	@Test
	public void theServerKeepsTheDevicesRegistration() throws Exception {
		App.signIn("alice@example.com", "alice123");

		// Registration is asynchronous, so the test waits until the servers' devices list holds
		// exactly one entry.
		Wait.until("the registration", () -> host.Servers.state().optJSONArray("devices") != null
				&& host.Servers.state().optJSONArray("devices").length() == 1);
		JSONArray devices = host.Servers.state().getJSONArray("devices");
		assertEquals("101", devices.getJSONObject(0).getString("MemberID"));
		// The device is registered with a 32-character DeviceID and the OS code "A".
		assertEquals(32, devices.getJSONObject(0).getString("DeviceID").length());
		assertTrue(devices.getJSONObject(0).getString("OS").equals("A"));
	}

	@Test
	public void aPushWithoutATypeOrATimeIsStillPostedWithTodaysDate() {
		App.signIn("alice@example.com", "alice123");
		// A raw JPush message with no type and no time; its extra gives only the board id and nid.
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		push.addCategory(app.getPackageName());
		push.putExtra(JPushInterface.EXTRA_MESSAGE, "Hello");
		push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"fid\":\"12\",\"nid\":7}");
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		// With no type, there is no id suffix, so the notification's id is the board id alone, 12.
		Notification posted = shadowOf(notifications).getNotification(12);
		assertEquals("Hello", text(posted, R.id.notification_content));
		// The first 10 characters of the time field must be today's date in yyyy/MM/dd form.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), text(posted, R.id.notification_time).substring(0, 10));
	}
}

/*
 * Robolectric tests of the reminder alarms, from sign-in to dismissal. Each test starts from fresh
 * servers with one to-do and one event at the same minute two hours ahead. It signs in so the live
 * board stores both in alarm_info, fires the scheduled alarm through ShadowAlarmManager, runs the
 * started services and opens AlarmAlert to read its dialog. The first test snoozes, reloads and
 * dismisses; the second switches reminder kinds off in notification_settings.
 */
package com.BraroVex.FAMImobile.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BraroVex.FAMImobile.App;
import com.BraroVex.FAMImobile.Notification.AlarmAlert;
import com.BraroVex.FAMImobile.Notification.CalandarAlarmSetup;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.Setting.ToDoDB;
import com.BraroVex.FAMImobile.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import host.AppRunner;

@RunWith(AppRunner.class)
public class AlarmTest {
	private Context app;
	private long time;

	@Before
	public void fresh() throws Exception {
		App.fresh();
		app = RuntimeEnvironment.getApplication();
		// The current minute plus 120, in epoch seconds on a whole minute, so the alarm lies ahead
		// and matches triggerAtTime exactly; for example 600,000 ms gives minute 10, then 130,
		// then 7,800 s.
		time = (System.currentTimeMillis() / 60000 + 120) * 60;
		Calendars.todo("301", "Take pills", time, "101", "10", "101");
		// The event ends half an hour (1800 s) after it starts.
		Calendars.event("302", "Call grandma", time, time + 1800, "101", "00", "10", "101");
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** Waits for the alarm at that time (epoch s), and fires it as the device would. */
	private Intent fire(long at) {
		// Scheduled times are in milliseconds, hence at * 1000.
		Wait.until("an alarm at " + at, () -> alarms().getScheduledAlarms().stream().anyMatch(a -> a.triggerAtTime == at * 1000));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getScheduledAlarms().stream().filter(a -> a.triggerAtTime == at * 1000)
				.findFirst().get();
		alarms().fireAlarm(alarm);
		// Idling the main looper lets the fired broadcast's receiver run before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
		// The intent inside the PendingIntent; the second test broadcasts it again by hand.
		return shadowOf(alarm.operation).getSavedIntent();
	}

	/** The alert the fired alarm opened, after the device has run its service. */
	private AlarmAlert alert() {
		App.runServices();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AlarmAlert.class.getName(), started.getComponent().getClassName());
		return (AlarmAlert) App.start(started);
	}

	private int rows(String where) {
		SQLiteDatabase db = new ToDoDB(app).getReadableDatabase();
		// where is inserted as written, and "1" selects every row.
		Cursor c = db.rawQuery("select * from alarm_info where " + where, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Signs in: the live board reads the alarms. */
	private void signIn() {
		App.signIn("alice@example.com", "alice123");
		Wait.until("both reminders kept", () -> rows("1") == 2);
	}

	@Test
	public void theAlarmListsWhatIsDueAndSnoozes() throws Exception {
		signIn();
		// One alarm covers both reminders that fall due at the same time.
		assertEquals("E&T", fire(time).getStringExtra(CalandarAlarmSetup.TYPE));
		AlarmAlert alert = alert();
		Dialog dialog = ShadowDialog.getLatestDialog();
		LinearLayout items = (LinearLayout) dialog.findViewById(R.id.items_list);
		// The to-do is the second of the two rows.
		assertEquals(2, items.getChildCount());
		assertEquals("Take pills", ((TextView) items.getChildAt(1).findViewById(R.id.event_title)).getText().toString());

		items.getChildAt(1).findViewById(R.id.checked).performClick();
		Wait.until("the to-do checked", () -> Calendars.list("todos").optJSONObject(0).optString("Checked").equals("1"));
		items.getChildAt(1).findViewById(R.id.checked).performClick();
		Wait.until("the to-do open again", () -> Calendars.list("todos").optJSONObject(0).optString("Checked").equals("0"));

		// Snooze finishes the alert and moves both rows ten minutes (600 s) on, with delay keeping
		// the first time.
		dialog.findViewById(R.id.textView1).performClick();
		assertTrue(alert.isFinishing());
		long snoozed = time + 600;
		assertEquals(2, rows("notification_time='" + snoozed + "' and delay='" + time + "'"));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());

		// Reloading the alarms keeps the snooze.
		new CalandarAlarmSetup(app).UpdateAlarm();
		Wait.until("the alarms reloaded", () -> rows("1") == 2);
		assertEquals(2, rows("notification_time='" + snoozed + "'"));

		Intent again = fire(snoozed);
		// getIntExtra defaults to 0, so a missing extra passes as well.
		assertEquals(0, again.getIntExtra("FormNotification", 0));
		alert();
		Dialog second = ShadowDialog.getLatestDialog();
		assertEquals(2, ((LinearLayout) second.findViewById(R.id.items_list)).getChildCount());
		second.findViewById(R.id.button1).performClick();
		// button1 removes every row from alarm_info.
		assertEquals(0, rows("1"));
	}

	@Test
	public void switchedOffRemindersDoNotRing() throws Exception {
		signIn();
		ContentValues off = new ContentValues();
		off.put("login_id", "alice@example.com");
		off.put("calendar_status", "off");
		off.put("todo_status", "on");
		// Calendar reminders off and to-dos on for this login, so only the to-do should be listed.
		new ToDoDB(app).getWritableDatabase().insert("notification_settings", null, off);
		Intent fired = fire(time);
		App.runServices();
		AlarmAlert alert = (AlarmAlert) App.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		LinearLayout items = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.items_list);
		assertEquals(1, items.getChildCount());
		assertEquals("Take pills", ((TextView) items.getChildAt(0).findViewById(R.id.event_title)).getText().toString());

		off.put("todo_status", "off");
		// A null where clause updates every row, turning both kinds off.
		new ToDoDB(app).getWritableDatabase().update("notification_settings", off, null, null);
		// Sending the same alarm intent again with everything off must start no service.
		app.sendBroadcast(fired);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}

package com.BraroVex.FAMImobile.Calendar;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.BraroVex.FAMImobile.App;
import com.BraroVex.FAMImobile.FAMImobileMenu;
import com.BraroVex.FAMImobile.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Reaches the calendar as a user does: signs in, opens the menu and touches its calendar item. */
class Calendars {

	static CalendarActivity open(String account, String password) {
		Activity liveBoard = App.signIn(account, password);
		liveBoard.findViewById(R.id.btn_show_menu).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu instanceof FAMImobileMenu);
		touch(menu.findViewById(R.id.fAMImobileMenuItem_calendar).findViewById(R.id.tb_menu_toggle));
		return (CalendarActivity) App.next(liveBoard);
	}

	/** Today at that hour, in epoch seconds. */
	static long today(int hour) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		return c.getTimeInMillis() / 1000;
	}

	/** Puts an event of board 12 into the servers' data, as addEvent keeps it. */
	static JSONObject event(String id, String title, long start, long end, String creator, String repeat, String notify,
			String... attendees) throws JSONException {
		JSONObject e = new JSONObject().put("FBID", "12").put("EventID", id).put("Title", title).put("Location", "")
				.put("Start", start).put("End", end).put("Repeat", repeat).put("RepeatEnd", "").put("Notify", notify)
				.put("Creator", creator).put("Attendees", new JSONArray(attendees)).put("Allday", "N").put("AllFamily", "N");
		list("events").put(e);
		return e;
	}

	/** Puts a to-do of board 12 into the servers' data. */
	static JSONObject todo(String id, String task, long due, String creator, String notify, String... attendees)
			throws JSONException {
		JSONObject t = new JSONObject().put("FBID", "12").put("TodoID", id).put("Task", task).put("DueDate", due)
				.put("Notify", notify).put("Checked", "0").put("Creator", creator).put("Attendees", new JSONArray(attendees))
				.put("AllFamily", "N");
		list("todos").put(t);
		return t;
	}

	/** The servers' list of that name. */
	static JSONArray list(String name) {
		try {
			JSONObject state = host.Servers.state();
			if (!state.has(name))
				state.put(name, new JSONArray());
			return state.getJSONArray(name);
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** A finger put down on the view and lifted. */
	static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}

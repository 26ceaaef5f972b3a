/*
 * Checks the week view's column for today: which items it lists, how it moves between weeks, and
 * how its rows respond to taps. The helper today finds the column tagged with today's day of the
 * week and waits for it to reach the number of rows asked for. One test ticks a to-do and pages a
 * week forward and back; the other shows that a to-do due at midnight stays on its own day.
 */
package com.BraroVex.FAMImobile.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BraroVex.FAMImobile.App;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.Wait;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import host.AppRunner;

@RunWith(AppRunner.class)
public class WeekTest {

	@Before
	public void fresh() throws Exception {
		App.fresh();
	}

	private static LinearLayout today(CalendarActivity calendar, int rows) {
		View flipper = calendar.findViewById(R.id.component_familyboard_calendar);
		// The tag is "Day" plus DAY_OF_WEEK (1 for Sunday to 7 for Saturday), looked up inside the
		// week component.
		LinearLayout day = (LinearLayout) flipper.findViewWithTag("Day" + Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
		Wait.until(rows + " items today", () -> day.getChildCount() == rows);
		return day;
	}

	/** Each to-do's check box in the week sends that to-do's own state. */
	@Test
	public void theWeekListsTheDaysAndChecksEachToDo() throws Exception {
		// This to-do starts out checked and due at 8; the other is unchecked and due at 9, so the
		// checked one is row 0.
		JSONObject done = Calendars.todo("501", "Post the letter", Calendars.today(8), "101", "00", "101").put("Checked", "1");
		JSONObject open = Calendars.todo("502", "Buy bread", Calendars.today(9), "101", "00", "101");
		CalendarActivity calendar = Calendars.open("alice@example.com", "alice123");
		calendar.findViewById(R.id.btn_calendar_action_bar_tab_week).performClick();
		LinearLayout day = today(calendar, 2);
		assertEquals("Post the letter", ((TextView) day.getChildAt(0).findViewById(R.id.event_title)).getText().toString());

		day.getChildAt(0).findViewById(R.id.event_type).performClick();
		// Tapping the first row's type icon unchecks that to-do only, and the second keeps "0".
		Wait.until("the first to-do opened again", () -> done.optString("Checked").equals("0"));
		assertEquals("0", open.getString("Checked"));

		TextView week = (TextView) calendar.findViewById(R.id.component_familyboard_calendar).findViewById(CalendarActivity.CALENDAR_WEEK)
				.findViewById(R.id.date_and_month);
		String shown = week.getText().toString();
		// The buttons are reached through the week component each time, since next and previous
		// act on the week shown there.
		week.getRootView().findViewById(CalendarActivity.CALENDAR_WEEK).findViewById(R.id.nextday).performClick();
		assertNotEquals(shown, week.getText().toString());
		// Next week's column for the same weekday is empty, since both to-dos are due today.
		today(calendar, 0);
		week.getRootView().findViewById(CalendarActivity.CALENDAR_WEEK).findViewById(R.id.previousday).performClick();
		assertEquals(shown, week.getText().toString());
		// The column is fetched again after paging back, and its two items are listed once more.
		day = today(calendar, 2);

		// A popup closed without a change opens again.
		for (int i = 0; i < 2; i++) {
			Dialog before = ShadowDialog.getLatestDialog();
			day.getChildAt(1).findViewById(R.id.event_title).performClick();
			// The before check needs a new dialog each time round, so the second pass fails if the
			// popup closed by Cancel can't open again.
			Wait.until("the to-do's popup", () -> ShadowDialog.getLatestDialog() != before
					&& ShadowDialog.getLatestDialog() instanceof PopupToDoDialog);
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_cancel).performClick();
		}
	}

	/** A to-do due at a day's midnight is listed on that day. */
	@Test
	public void anItemAtMidnightIsListedOnItsDay() throws Exception {
		// today(0) is midnight at the start of today, the edge between yesterday and today.
		Calendars.todo("503", "Take out the bins", Calendars.today(0), "101", "00", "101");
		CalendarActivity calendar = Calendars.open("alice@example.com", "alice123");
		calendar.findViewById(R.id.btn_calendar_action_bar_tab_week).performClick();
		LinearLayout day = today(calendar, 1);
		assertEquals("Take out the bins", ((TextView) day.getChildAt(0).findViewById(R.id.event_title)).getText().toString());
	}
}

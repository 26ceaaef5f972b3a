/*
 * Drives the calendar's month view the way a user does, against events and to-dos put into the
 * servers' data before the calendar opens. The first test checks the grid's marker for today, the
 * family-mode filter, picking another day's cell, and the way back to today. The second jumps
 * through the date dialog to January and February of a leap year and counts the grid's cells. Each
 * step that waits does so through Wait.until, because lists and grids fill in later than the taps
 * that ask for them.
 */
package com.BraroVex.FAMImobile.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BraroVex.FAMImobile.App;
import com.BraroVex.FAMImobile.FAMIScroll.DateDialog;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.Wait;
import com.BraroVex.FAMImobile.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import host.AppRunner;

@RunWith(AppRunner.class)
public class CalendarMonthTest {

	@Before
	public void fresh() throws Exception {
		App.fresh();
	}

	/** The month grid, made anew each time the month is shown. */
	private static GridView grid(CalendarActivity calendar) {
		// Each call looks the grid up by id rather than keeping one reference, so it always
		// reaches the grid of the month now shown.
		return (GridView) calendar.findViewById(R.id.calendar);
	}

	private static List<String> titles(LinearLayout list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.event_title)).getText().toString());
		return titles;
	}

	private static void waitFor(LinearLayout list, String... titles) {
		// The comparison is of whole lists: a missing row, an extra row or a different order all
		// keep the wait going.
		Wait.until("the day's list " + String.join(", ", titles), () -> titles(list).equals(java.util.Arrays.asList(titles)));
	}

	@Test
	public void theMonthMarksDaysAndListsTheChosenDay() throws Exception {
		// Dentist runs 10–11 and Bob's game 15–16 and has no attendees; Buy milk is due at 18; Pay
		// rent is due exactly 86400 s later, which is tomorrow at 18.
		Calendars.event("201", "Dentist", Calendars.today(10), Calendars.today(11), "102", "00", "00", "101");
		Calendars.event("202", "Bob's game", Calendars.today(15), Calendars.today(16), "102", "00", "00");
		Calendars.todo("203", "Buy milk", Calendars.today(18), "101", "00", "101");
		Calendars.todo("204", "Pay rent", Calendars.today(18) + 86400, "101", "00", "101");
		CalendarActivity calendar = Calendars.open("alice@example.com", "alice123");
		LinearLayout list = (LinearLayout) calendar.findViewById(R.id.list);
		// Today's list is in time order (10, 15, 18 h), and Pay rent is left out because it falls
		// tomorrow.
		waitFor(list, "Dentist", "Bob's game", "Buy milk");

		Calendar today = Calendar.getInstance();
		Calendar first = (Calendar) today.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Leading cells equal DAY_OF_WEEK of the 1st minus 1. Example: a month starting on
		// Thursday (5) has 4 leading cells, so the 10th sits at index 4 + 9 = 13.
		int todayCell = first.get(Calendar.DAY_OF_WEEK) - 1 + today.get(Calendar.DAY_OF_MONTH) - 1;
		Wait.until("today's marker", () -> grid(calendar).getAdapter() != null
				&& ((String) grid(calendar).getAdapter().getItem(todayCell)).endsWith("-Y"));
		// Grid items are strings ending in "-Y" for today and "-N" for any other day.
		assertTrue(((String) grid(calendar).getAdapter().getItem(todayCell - 1)).endsWith("-N"));

		calendar.findViewById(R.id.FamilyMode).performClick();
		// With family mode on, Bob's game, the only item with no attendees, drops out of the list.
		waitFor(list, "Dentist", "Buy milk");

		Calendar tomorrow = (Calendar) today.clone();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// The tag has no zero padding, e.g. "5-3-2024" for 5 March 2024.
		String tag = tomorrow.get(Calendar.DATE) + "-" + (tomorrow.get(Calendar.MONTH) + 1) + "-" + tomorrow.get(Calendar.YEAR);
		TextView month = (TextView) calendar.findViewById(R.id.date_and_month);
		// The grid only holds cells for the month shown, so a tomorrow in the next month needs the
		// month advanced before its cell exists.
		if (tomorrow.get(Calendar.MONTH) != today.get(Calendar.MONTH))
			calendar.findViewById(R.id.nextday).performClick();
		Wait.until("tomorrow's cell", () -> grid(calendar).findViewWithTag(tag) != null);
		grid(calendar).findViewWithTag(tag).performClick();
		// Only tomorrow's to-do is listed once its cell is tapped.
		waitFor(list, "Pay rent");

		String shown = month.getText().toString();
		calendar.findViewById(R.id.nextday).performClick();
		// The header text changing is the sign that the next month has been drawn.
		Wait.until("the next month", () -> !month.getText().toString().equals(shown));
		// This button brings the view back to today: the list again shows today's items, still
		// filtered by family mode.
		calendar.findViewById(R.id.imageButton1).performClick();
		waitFor(list, "Dentist", "Buy milk");
		// The header ends in "/" and the year; the second test shows its full form, e.g.
		// "Jan/2024".
		assertTrue(month.getText().toString().endsWith("/" + today.get(Calendar.YEAR)));
	}

	/** The date dialog jumps to a month; February of a leap year has 29 days and January 31. */
	@Test
	public void aLeapYearsExtraDayIsFebruarys() {
		CalendarActivity calendar = Calendars.open("alice@example.com", "alice123");
		calendar.findViewById(R.id.date_and_month).performClick();
		DateDialog dialog = (DateDialog) ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.wheel_year)).setCurrentItem(2024 - 1);
		((WheelView) dialog.findViewById(R.id.wheel_month)).setCurrentItem(0);
		// Year wheel item 2023 gives 2024 and month item 0 gives January, so the year wheel's
		// positions count from year 1 and the month wheel's from January.
		dialog.findViewById(R.id.btn_ok).performClick();
		TextView month = (TextView) calendar.findViewById(R.id.date_and_month);
		assertEquals("Jan/2024", month.getText().toString());
		// 1 January 2024 is a Monday: one day of December before it.
		Wait.until("January's 32 cells", () -> grid(calendar).getAdapter() != null && grid(calendar).getAdapter().getCount() == 1 + 31);

		// The next-day button in month view moves a whole month, here from January to February.
		calendar.findViewById(R.id.nextday).performClick();
		assertEquals("Feb/2024", month.getText().toString());
		// 1 February 2024 is a Thursday.
		Wait.until("February's 33 cells", () -> grid(calendar).getAdapter() != null && grid(calendar).getAdapter().getCount() == 4 + 29);
		// The last cell, index 4 + 28 = 32, is the 29th, which exists only because 2024 is a leap
		// year.
		assertEquals("29-GREY-February-2024-N", grid(calendar).getAdapter().getItem(4 + 28));
	}
}

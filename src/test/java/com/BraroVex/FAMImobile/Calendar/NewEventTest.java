/*
 * Creates events through the new-event dialog and checks what reaches the servers' data and the
 * views. Its helpers work the dialogs that fields open: pickTime sets the time wheels, pick taps a
 * row of a list dialog, and newEvent opens the dialog and gives it a title. The first test fills
 * every field, adds attendees and checks the saved record, the notification it makes and the week
 * view. The second shows that an event longer than its repeat interval is refused until a longer
 * repeat is chosen.
 */
package com.BraroVex.FAMImobile.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.BraroVex.FAMImobile.App;
import com.BraroVex.FAMImobile.FAMIScroll.DateDialog;
import com.BraroVex.FAMImobile.FAMIScroll.TimerDialog;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.Wait;
import com.BraroVex.FAMImobile.widget.WheelView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import host.AppRunner;

@RunWith(AppRunner.class)
public class NewEventTest {

	@Before
	public void fresh() throws Exception {
		App.fresh();
	}

	/** Picks a time on the time wheels of the dialog a tap on the view opens. */
	static void pickTime(View view, int hour, int minute) {
		// The minute wheel has steps of five minutes, so 30 selects item 6; minutes that aren't a
		// multiple of 5 round down.
		view.performClick();
		TimerDialog dialog = (TimerDialog) ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.wheel_hour)).setCurrentItem(hour);
		((WheelView) dialog.findViewById(R.id.wheel_minute)).setCurrentItem(minute / 5);
		dialog.findViewById(R.id.btn_ok).performClick();
	}

	/** Picks the item of the list dialog a tap on the view opens. */
	static void pick(View view, int position) {
		view.performClick();
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.items_list);
		// Passing no view is enough here; the position alone picks the row.
		items.performItemClick(null, position, position);
	}

	static Dialog newEvent(CalendarActivity calendar, String title) {
		calendar.findViewById(R.id.newEvent).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof NewEventDialog);
		// The OK button stays disabled until the title is typed, so callers always get a dialog
		// that can be saved.
		assertFalse(dialog.findViewById(R.id.dialog_button_ok).isEnabled());
		((EditText) dialog.findViewById(R.id.edit_event_title)).setText(title);
		assertTrue(dialog.findViewById(R.id.dialog_button_ok).isEnabled());
		return dialog;
	}

	@Test
	public void aNewEventIsKeptAndShown() throws Exception {
		CalendarActivity calendar = Calendars.open("alice@example.com", "alice123");
		Dialog dialog = newEvent(calendar, "Piano lesson");
		((EditText) dialog.findViewById(R.id.edit_event_location)).setText("School");
		pickTime(dialog.findViewById(R.id.start_time), 16, 30);
		pickTime(dialog.findViewById(R.id.end_time), 15, 0);
		// An end of 15:00 before a start of 16:30 is refused with a toast, and 17:30 is then
		// picked.
		assertEquals(calendar.getString(R.string.endTime_greater_then_startTime), ShadowToast.getTextOfLatestToast());
		pickTime(dialog.findViewById(R.id.end_time), 17, 30);
		// Repeat row 3 is saved as "30" and notification row 4 as "40", as the checks further down
		// show.
		pick(dialog.findViewById(R.id.repeat_context), 3);
		pick(dialog.findViewById(R.id.notification_context), 4);

		GridView attendees = (GridView) dialog.findViewById(R.id.gridView1);
		// Tapping the first cell of the attendee grid opens the dialog for choosing members.
		attendees.performItemClick(null, 0, 0);
		Wait.until("the attendees", () -> ShadowDialog.getLatestDialog() instanceof SelectAttendeesDialog);
		Dialog select = ShadowDialog.getLatestDialog();
		GridView members = (GridView) select.findViewById(R.id.attendeesGridView);
		Wait.until("the members", () -> members.getAdapter() != null && members.getChildCount() == 4);
		// Choosing the fourth of the four members leaves three cells in the dialog's attendee
		// grid.
		members.performItemClick(members.getChildAt(3), 3, 3);
		select.findViewById(R.id.dialog_button_ok).performClick();
		assertEquals(3, attendees.getAdapter().getCount());
		dialog.findViewById(R.id.dialog_button_ok).performClick();

		LinearLayout list = (LinearLayout) calendar.findViewById(R.id.list);
		Wait.until("the event in the day's list", () -> list.getChildCount() == 1);
		assertEquals("Piano lesson", ((TextView) list.getChildAt(0).findViewById(R.id.event_title)).getText().toString());
		// Index 0 is this event, because the test seeded no events of its own.
		JSONObject event = Calendars.list("events").getJSONObject(0);
		assertEquals("School", event.getString("Location"));
		// Both sides come down to today(17) − today(16), i.e. 3600 s, the hour from 16:30 to
		// 17:30, whatever today's date is.
		assertEquals(Calendars.today(17) + 1800 - (Calendars.today(16) + 1800), event.getLong("End") - event.getLong("Start"));
		assertEquals("30", event.getString("Repeat"));
		assertEquals("40", event.getString("Notify"));
		assertEquals("[\"101\",\"102\"]", event.getJSONArray("Attendees").toString());
		assertEquals("Y", event.getString("AllFamily"));
		JSONObject feed = Calendars.list("notifications").getJSONObject(0);
		assertEquals("addEvent", feed.getString("NotifyType"));
		// Saving also writes an "addEvent" entry to the notification feed, linked to the new event
		// by its id.
		assertEquals(event.getString("EventID"), feed.getString("LinkID"));

		calendar.findViewById(R.id.btn_calendar_action_bar_tab_week).performClick();
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and each week column is tagged
		// "Day" followed by that number.
		int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		LinearLayout day = (LinearLayout) calendar.findViewById(R.id.component_familyboard_calendar).findViewWithTag("Day" + weekday);
		Wait.until("the event in the week", () -> day.getChildCount() == 1);
		assertEquals("Piano lesson", ((TextView) day.getChildAt(0).findViewById(R.id.event_title)).getText().toString());
	}

	/** A daily event may last a day at most: two days are refused, and nothing is sent. */
	@Test
	public void aRepeatMustNotBeShorterThanTheEvent() throws Exception {
		CalendarActivity calendar = Calendars.open("alice@example.com", "alice123");
		Dialog dialog = newEvent(calendar, "Camp");
		dialog.findViewById(R.id.end_date).performClick();
		DateDialog date = (DateDialog) ShadowDialog.getLatestDialog();
		WheelView day = (WheelView) date.findViewById(R.id.wheel_day);
		// Moving the end date two days past the start makes the event last longer than one day.
		day.setCurrentItem(day.getCurrentItem() + 2);
		date.findViewById(R.id.btn_ok).performClick();
		// With the daily repeat (row 1) the save is refused with a toast, and the dialog stays
		// open.
		pick(dialog.findViewById(R.id.repeat_context), 1);
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		assertEquals(calendar.getString(R.string.error_repeat_time), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		pick(dialog.findViewById(R.id.repeat_context), 3);
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		// With the weekly repeat (row 3) the same event is accepted, and exactly one event reaches
		// the servers.
		Wait.until("the weekly event", () -> Calendars.list("events").length() == 1);
	}
}

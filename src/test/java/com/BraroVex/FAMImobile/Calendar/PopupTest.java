/*
 * Opens the popups of the day's list and edits and deletes through them. The JSON objects that
 * Calendars returns are the same ones the servers' lists hold, so the tests read the servers'
 * changes straight from them. The event test shows that editing one occurrence of a repeating
 * series creates a new event and records that start in the series' "Skipped" list, leaving the
 * series unchanged. The to-do tests edit a task with and without attendees, and delete one.
 */
package com.BraroVex.FAMImobile.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.BraroVex.FAMImobile.App;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.Wait;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import host.AppRunner;

@RunWith(AppRunner.class)
public class PopupTest {

	@Before
	public void fresh() throws Exception {
		App.fresh();
	}

	private static LinearLayout dayList(CalendarActivity calendar, int rows) {
		LinearLayout list = (LinearLayout) calendar.findViewById(R.id.list);
		// Also used with 0 rows to wait for the list to empty after a delete.
		Wait.until(rows + " rows in the day's list", () -> list.getChildCount() == rows);
		return list;
	}

	private static String title(LinearLayout list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.event_title)).getText().toString();
	}

	/** Taps the row and waits for the popup it opens. */
	private static <T extends Dialog> T open(LinearLayout list, int row, Class<T> type) {
		Dialog before = ShadowDialog.getLatestDialog();
		list.getChildAt(row).findViewWithTag("bg").performClick();
		// Comparing with the dialog shown before the tap stops a popup of the same class left over
		// from an earlier tap from ending the wait too soon.
		Wait.until("the popup", () -> ShadowDialog.getLatestDialog() != before && type.isInstance(ShadowDialog.getLatestDialog()));
		return type.cast(ShadowDialog.getLatestDialog());
	}

	@Test
	public void oneOccurrenceOfASeriesIsEditedThenDeleted() throws Exception {
		// A repeating event (Repeat "30") from 9 to 10 today.
		JSONObject series = Calendars.event("401", "Swimming", Calendars.today(9), Calendars.today(10), "101", "30", "00", "101");
		CalendarActivity calendar = Calendars.open("alice@example.com", "alice123");
		PopupEventDialog popup = open(dayList(calendar, 1), 0, PopupEventDialog.class);
		assertEquals("Swimming", ((TextView) popup.findViewById(R.id.title)).getText().toString());
		assertEquals(calendar.getString(R.string.halfday1), ((TextView) popup.findViewById(R.id.start_date_content)).getText().toString());

		popup.findViewById(R.id.edit).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.items_list)).performItemClick(null, 0, 0);
		// Row 0 of the list dialog that Edit opens leads to an edit dialog for this occurrence.
		Dialog edit = ShadowDialog.getLatestDialog();
		assertTrue(edit instanceof NewEventDialog);
		((EditText) edit.findViewById(R.id.edit_event_title)).setText("Swimming gala");
		edit.findViewById(R.id.dialog_button_ok).performClick();
		Wait.until("the day's list", () -> title(dayList(calendar, 1), 0).equals("Swimming gala"));
		// The series gets this occurrence's start time in "Skipped" and keeps its own title; the
		// renamed event is a separate record.
		assertEquals(Calendars.today(9), series.getJSONArray("Skipped").getLong(0));
		assertEquals("Swimming", series.getString("Title"));

		popup = open(dayList(calendar, 1), 0, PopupEventDialog.class);
		popup.findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		dayList(calendar, 0);
		// Index 1 is the single event the edit created. Deleting it empties the day because the
		// series still skips that start.
		assertTrue(Calendars.list("events").getJSONObject(1).has("DeletedTime"));
		assertTrue(!series.has("DeletedTime"));
	}

	@Test
	public void aToDoIsEditedThenDeleted() throws Exception {
		JSONObject todo = Calendars.todo("402", "Call the plumber", Calendars.today(17), "101", "00", "101");
		CalendarActivity calendar = Calendars.open("alice@example.com", "alice123");
		PopupToDoDialog popup = open(dayList(calendar, 1), 0, PopupToDoDialog.class);
		assertEquals("Call the plumber", ((TextView) popup.findViewById(R.id.inputMessageEditText)).getText().toString());

		popup.findViewById(R.id.edit).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		assertTrue(edit instanceof NewToDoDialog);
		((EditText) edit.findViewById(R.id.inputMessageEditText)).setText("Call the plumber again");
		edit.findViewById(R.id.dialog_button_ok).performClick();
		Wait.until("the day's list", () -> title(dayList(calendar, 1), 0).equals("Call the plumber again"));
		// Editing only the text leaves the due time as it was.
		assertEquals(Calendars.today(17), todo.getLong("DueDate"));

		popup = open(dayList(calendar, 1), 0, PopupToDoDialog.class);
		popup.findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		dayList(calendar, 0);
		assertTrue(todo.has("DeletedTime"));
	}

	@Test
	public void aToDoWithoutAttendeesIsEdited() throws Exception {
		// Seeded with no attendees at all, so the edit works with an empty attendee array.
		JSONObject todo = Calendars.todo("403", "Feed the cat", Calendars.today(17), "101", "00");
		CalendarActivity calendar = Calendars.open("alice@example.com", "alice123");
		PopupToDoDialog popup = open(dayList(calendar, 1), 0, PopupToDoDialog.class);
		popup.findViewById(R.id.edit).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.inputMessageEditText)).setText("Feed the cat twice");
		edit.findViewById(R.id.dialog_button_ok).performClick();
		Wait.until("the day's list", () -> title(dayList(calendar, 1), 0).equals("Feed the cat twice"));
		assertEquals("Feed the cat twice", todo.getString("Task"));
	}
}

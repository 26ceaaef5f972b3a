/*
 * Adds a to-do from the quick entry field of the to-do tab, checks the row, the saved record and
 * the notification it makes, then ticks it through the row's check box.
 */
package com.BraroVex.FAMImobile.Calendar;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BraroVex.FAMImobile.App;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.Wait;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import host.AppRunner;

@RunWith(AppRunner.class)
public class ToDoViewTest {

	@Before
	public void fresh() throws Exception {
		App.fresh();
	}

	@Test
	public void aQuickToDoIsAddedAndChecked() throws Exception {
		CalendarActivity calendar = Calendars.open("alice@example.com", "alice123");
		calendar.findViewById(R.id.btn_calendar_action_bar_tab_todo).performClick();
		EditText task = (EditText) calendar.findViewById(R.id.editText1);
		task.setText("Water the plants");
		// "Water the plants" is 16 characters, and 54 are left, so the counter counts down from
		// 70.
		assertEquals("54", ((TextView) calendar.findViewById(R.id.editRemaining)).getText().toString());
		// Pressing Enter in the field adds the to-do, with no separate button.
		task.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

		LinearLayout list = (LinearLayout) calendar.findViewById(R.id.todo_list);
		Wait.until("the new to-do", () -> list.getChildCount() == 1);
		assertEquals("Water the plants", ((TextView) list.getChildAt(0).findViewById(R.id.event_title)).getText().toString());
		assertEquals(calendar.getString(R.string.NoDueTime), ((TextView) list.getChildAt(0).findViewById(R.id.due_date)).getText().toString());
		JSONObject todo = Calendars.list("todos").getJSONObject(0);
		// A quick to-do is saved with a single attendee, "101", and the list shows it with no due
		// time.
		assertEquals("[\"101\"]", todo.getJSONArray("Attendees").toString());
		assertEquals("addTodo", Calendars.list("notifications").getJSONObject(0).getString("NotifyType"));

		list.getChildAt(0).findViewById(R.id.checked).performClick();
		// Tapping the check box changes the record's "Checked" to "1".
		Wait.until("the to-do checked", () -> todo.optString("Checked").equals("1"));
	}
}

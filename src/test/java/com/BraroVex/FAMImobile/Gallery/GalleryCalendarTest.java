/*
 * Drives the gallery's calendar tab end to end under Robolectric. Three photos are uploaded, their
 * modification times set to hours of the tenth of the current month, and one all-family event
 * covering part of that day is written into the servers' state. The test checks the month cell for
 * the tenth, then opens that day to find the event folder with its photo count and cover. It then
 * opens the event and checks the path in the intent started by tapping its second cell.
 */
package com.BraroVex.FAMImobile.Gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.BraroVex.FAMImobile.App;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.Wait;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import host.AppRunner;

import java.io.File;
import java.util.Calendar;

@RunWith(AppRunner.class)
public class GalleryCalendarTest {

	@Before
	public void fresh() throws Exception {
		App.fresh();
	}

	/** A photo taken that many hours into the day. */
	static void takenAt(Calendar day, String name, int hour) throws Exception {
		File photo = GalleryApp.photo(name);
		// The file's modification time is midnight plus the hour, so hour 10 gives 36,000,000 ms.
		// The assertion fails the test if the file system refuses the new time.
		assertTrue(photo.setLastModified(day.getTimeInMillis() + hour * 3600000L));
		GalleryApp.upload(photo, "/!Gallery/" + name, "image/jpeg");
	}

	@Test
	public void aMonthsPhotoDaysThenADaysEventsAndFilesThenAnEventsFiles() throws Exception {
		// Midnight on the 10th of the current month in the default time zone; every month has a
		// 10th.
		Calendar day = Calendar.getInstance();
		day.set(Calendar.DAY_OF_MONTH, 10);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		Activity liveBoard = App.signIn("alice@example.com", "alice123");
		takenAt(day, "morning.jpg", 10);
		takenAt(day, "noon.jpg", 12);
		takenAt(day, "night.jpg", 21);
		// The event's Start and End are in epoch seconds, 09:00 to 16:00. That covers morning (10)
		// and noon (12) but not night (21), which is why the folder below expects "(2)".
		long start = day.getTimeInMillis() / 1000;
		host.Servers.state().getJSONArray("events").put(new JSONObject().put("FBID", "12").put("EventID", "501")
				.put("Title", "Picnic").put("Start", start + 9 * 3600).put("End", start + 16 * 3600).put("Creator", "101")
				.put("Attendees", new JSONArray()).put("AllFamily", "Y"));
		FamilyBoardGallery gallery = GalleryApp.open(liveBoard);

		gallery.findViewById(R.id.btn_gallery_action_bar_tab_calendar).performClick();
		GalleryApp.loaded(gallery);
		GridView month = (GridView) gallery.findViewById(R.id.gv_gallery_calendar_content);
		Calendar first = (Calendar) day.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK counts from 1, so minus one gives the cells before day 1, and nine more
		// reaches the 10th. For a month starting on a Wednesday (4), the index is 3 + 9 = 12.
		int tenth = first.get(Calendar.DAY_OF_WEEK) - 1 + 9;
		Wait.until("the month", () -> month.getChildCount() > tenth);
		assertEquals("10", ((TextView) month.getChildAt(tenth).findViewById(R.id.tv_day_of_month)).getText().toString());
		// All three photos fall on the 10th, shown with two digits.
		assertEquals("03", ((TextView) month.getChildAt(tenth).findViewById(R.id.tv_pic_num)).getText().toString());

		month.performItemClick(month.getChildAt(tenth), tenth, tenth);
		GalleryApp.loaded(gallery);
		GridView content = (GridView) gallery.findViewById(R.id.gv_content);
		Wait.until("the day", () -> content.getAdapter() != null && content.getChildCount() == 2);
		assertEquals("Picnic", ((TextView) content.getChildAt(0).findViewById(R.id.tv_gallery_folder_name)).getText().toString());
		assertEquals("(2)", ((TextView) content.getChildAt(0).findViewById(R.id.tv_gallery_folder_number)).getText().toString());
		ImageView cover = (ImageView) content.getChildAt(0).findViewById(R.id.img_gallery_folder_pic);
		// Uses GalleryWait because the cover is posted with a delay, and runs services on each
		// pass so its download proceeds. A bitmap 200 wide marks the cover as loaded.
		GalleryWait.until("the event's cover", () -> {
			App.runServices();
			return cover.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 200;
		});

		content.performItemClick(content.getChildAt(0), 0, 0);
		GalleryApp.loaded(gallery);
		// The type check confirms the grid now holds the event's photo adapter and not the day's
		// folder grid, whose child count is also 2.
		Wait.until("the event's files", () -> content.getChildCount() == 2
				&& "image".equals(((FamilyBoardGalleryPhotoAdapter) content.getAdapter()).getType(0)));
		content.performItemClick(content.getChildAt(1), 1, 1);
		Intent player = shadowOf(gallery).getNextStartedActivity();
		// The played file's key joins the account, the board id 12 and the gallery path.
		assertEquals("alice@example.com/familyboard/12/!Gallery/morning.jpg", player.getStringExtra("PlayPath"));
	}
}

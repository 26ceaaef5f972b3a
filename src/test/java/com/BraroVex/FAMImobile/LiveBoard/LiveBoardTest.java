/*
 * Drives the live board's feed after sign-in. Board's helpers write files, notifications, events,
 * to-dos and memos into the servers' state before signing in. The tests then read the feed
 * adapter, pull the list to refresh and tap rows, checking the dialogs or activities that open.
 * Board.until advances the main looper's clock between checks so delayed work runs.
 */
package com.BraroVex.FAMImobile.LiveBoard;

import static org.junit.Assert.assertNull;
import static com.BraroVex.FAMImobile.LiveBoard.Board.*;
import static com.BraroVex.FAMImobile.Menu.choose;
import static com.BraroVex.FAMImobile.Menu.openMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.BraroVex.FAMImobile.App;
import com.BraroVex.FAMImobile.Calendar.PopupEventDialog;
import com.BraroVex.FAMImobile.Calendar.PopupToDoDialog;
import com.BraroVex.FAMImobile.Message.FamilyBoardMessageAddMemoDialog;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.VideoPlayer.FamilyBoardVideoPlayer;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.common.BenQUser;
import com.BraroVex.FAMImobile.customListView.XListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import host.AppRunner;
import android.provider.MediaStore;
import org.robolectric.shadows.ShadowActivity;

@RunWith(AppRunner.class)
public class LiveBoardTest {

	@Before
	public void fresh() throws Exception {
		App.fresh();
	}

	static ListAdapter feed(Activity board) {
		ListAdapter adapter = ((XListView) board.findViewById(R.id.content_listview)).getAdapter();
		// Null until the list has an adapter. Unwrapping drops the header, so these positions
		// count feed rows only, while performItemClick on the list counts the header too.
		return adapter == null ? null : ((HeaderViewListAdapter) adapter).getWrappedAdapter();
	}

	static View row(Activity board, int position) {
		XListView list = (XListView) board.findViewById(R.id.content_listview);
		// A null convertView makes the adapter build a new row, so rows can be read even when off
		// screen.
		return feed(board).getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static boolean showsPicture(ImageView view) {
		// A drawable not created from a resource id (-1) is taken as a loaded picture and not a
		// placeholder resource.
		return view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() == -1;
	}

	@Test
	public void theFeedListsWhatTheFamilyAddedWithItsThumbnailsAndEvents() throws Exception {
		JSONObject beach = file("/trip/beach.jpg", BOB, "image"), hill = file("/trip/hill.jpg", BOB, "image");
		notification("201", "joinFB", "", "Smith family", BOB);
		notification("202", "createFBFile", "", "", BOB, beach, hill);
		// Dentist is tomorrow and Football is under way with Alice attending. Bob's meeting has no
		// attendees, and the events row below expects only Football then Dentist.
		event("301", "Dentist", now() + 86400, now() + 90000, ALICE);
		event("302", "Football", now() - 3600, now() + 3600, BOB, ALICE);
		event("303", "Bob's meeting", now() + 3600, now() + 7200, BOB);

		Activity board = App.signIn("alice@example.com", "alice123");
		until("the feed", () -> feed(board) != null);

		// One events row, one files row and one join row.
		assertEquals(3, feed(board).getCount());
		View files = row(board, 1);
		assertEquals("Added 2 photos", text(files, R.id.tvTitle));
		// Two files fill two small images, so the third is hidden.
		assertEquals(View.GONE, files.findViewById(R.id.samll_image_3).getVisibility());
		assertEquals("Bob joined Smith family", text(row(board, 2), R.id.tvTitle_other));
		Gallery events = (Gallery) row(board, 0).findViewById(R.id.myCustomOnePageGallery);
		assertEquals(2, events.getAdapter().getCount());
		assertEquals("Football", text(events.getAdapter().getView(0, null, events), R.id.tvTitle));
		assertEquals("Dentist", text(events.getAdapter().getView(1, null, events), R.id.tvTitle));

		ImageView shown = (ImageView) board.findViewById(R.id.samll_image_1);
		assertFalse(showsPicture(shown));
		App.runServices();
		// Running services downloads the 56×56 thumbnail into the cache under the file's
		// ThumbnailPath.
		assertTrue(new File(BenQUser.CacheDataPath + beach.getString("ThumbnailPath") + "56-56.jpg").exists());
		until("the thumbnails", () -> showsPicture((ImageView) board.findViewById(R.id.samll_image_1)));
		assertTrue(showsPicture((ImageView) board.findViewById(R.id.samll_image_2)));
		until("the photo bar", () -> showsPicture((ImageView) board.findViewById(R.id.iv_photo_history)));
	}

	/** A finger pulls the list down from its top, as far as the refresh needs. */
	static void pull(XListView list) {
		// Puts the window in touch mode and waits for the list's top before dragging.
		list.getRootView().getViewRootImpl().touchModeChanged(true);
		until("the list at its top", () -> list.getFirstVisiblePosition() == 0);
		// Down at y 10 and up at y 400, a drag of 390 pixels.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	@Test
	public void pullingTheFeedDownShowsWhatWasAddedSinceWithItsThumbnailsFetchedOnce() throws Exception {
		notification("201", "createFBFile", "", "", BOB, file("/trip/beach.jpg", BOB, "image"));
		Activity board = App.signIn("alice@example.com", "alice123");
		until("the feed", () -> feed(board) != null && feed(board).getCount() == 2);
		App.runServices();

		notification("202", "addTodo", "401", "Buy milk", BOB);
		notification("203", "createFBFile", "", "", BOB, file("/trip/hill.jpg", BOB, "image"));
		pull((XListView) board.findViewById(R.id.content_listview));
		Dialog menu = openMenu(board);
		choose(menu, R.id.fAMImobileMenuItem_search);
		ShadowDialog.getLatestDialog().dismiss();
		menu.dismiss();

		// The two earlier rows plus the to-do and the new files notification; the to-do is
		// expected at row 2.
		until("the new items", () -> feed(board).getCount() == 4);
		assertEquals("Buy milk", text(row(board, 2), R.id.tvTitle_other));
		List<Object> queued = new ArrayList<Object>();
		// Each queued download's local path is collected; equal list and set sizes mean no
		// thumbnail was queued twice.
		for (HashMap<String, Object> item : DownloadService.notMediaDownloadList)
			queued.add(item.get("localPath"));
		assertEquals(new HashSet<Object>(queued).size(), queued.size());
		assertTrue(queued.contains(BenQUser.CacheDataPath + "alice@example.com/familyboard-thumbnail/12/trip/hill.jpg/56-56.jpg"));
		App.runServices();
		until("the new thumbnail", () -> showsPicture((ImageView) board.findViewById(R.id.samll_image_1)));
	}

	@Test
	public void aFileNotificationOpensItsFilesInThePlayer() throws Exception {
		JSONObject beach = file("/trip/beach.jpg", BOB, "image"), hill = file("/trip/hill.jpg", BOB, "image");
		notification("202", "createFBFile", "", "", BOB, beach, hill);
		Activity board = App.signIn("alice@example.com", "alice123");
		until("the feed", () -> feed(board) != null);

		((XListView) board.findViewById(R.id.content_listview)).performItemClick(null, 2, 2);

		// Waits without taking the intent, then takes it in the next step.
		until("the player", () -> shadowOf(board).peekNextStartedActivity() != null);
		Intent player = shadowOf(board).getNextStartedActivity();
		assertEquals(FamilyBoardVideoPlayer.class.getName(), player.getComponent().getClassName());
		assertEquals(beach.getString("Key"), player.getStringExtra("PlayPath"));
		// The player gets the first file as PlayPath and every file key of the notification, in
		// order, as Path.
		assertEquals(Arrays.asList(beach.getString("Key"), hill.getString("Key")), player.getStringArrayListExtra("Path"));
		assertTrue(player.getBooleanExtra("IsMemo", false));
	}

	static <T extends Dialog> T popup(Class<T> type) {
		// Only a dialog of the asked type that is also showing counts.
		until("the " + type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog())
				&& ShadowDialog.getLatestDialog().isShowing());
		return type.cast(ShadowDialog.getLatestDialog());
	}

	static void close(Dialog popup) {
		popup.dismiss();
		// Idling runs the dismissal's posted work before the next popup is looked for.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anEventOrAToDoOpensItsPopupAndChangingTheToDoReloadsTheBoard() throws Exception {
		event("301", "Football", now() - 3600, now() + 3600, BOB, ALICE);
		notification("201", "addEvent", "301", "Football", BOB);
		todo("302", "Buy milk", now() + 86400, ALICE, ALICE);
		notification("202", "addTodo", "302", "Buy milk", ALICE);
		Activity board = App.signIn("alice@example.com", "alice123");
		until("the feed", () -> feed(board) != null);
		XListView list = (XListView) board.findViewById(R.id.content_listview);

		// List positions include the header, so 3 here and 2 below are feed rows 2 and 1.
		list.performItemClick(null, 3, 3);
		PopupEventDialog event = popup(PopupEventDialog.class);
		assertEquals("Football", text(event.findViewById(android.R.id.content), R.id.title));
		close(event);
		((Gallery) board.findViewById(R.id.myCustomOnePageGallery)).performItemClick(null, 0, 0);
		assertEquals("Football", text(popup(PopupEventDialog.class).findViewById(android.R.id.content), R.id.title));
		close(ShadowDialog.getLatestDialog());

		list.performItemClick(null, 2, 2);
		PopupToDoDialog todo = popup(PopupToDoDialog.class);
		assertEquals("Buy milk", text(todo.findViewById(android.R.id.content), R.id.inputMessageEditText));
		// Added before the delete, so the reload brings an extra row: the two notifications, the
		// events row and this one make 4.
		notification("203", "joinFB", "", "Smith family", BOB);
		todo.findViewById(R.id.delete).performClick();
		// Confirms the delete in the dialog that follows.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		until("the board reloaded", () -> feed(board).getCount() == 4);
	}

	@Test
	public void aTextMemoOfTheFeedOpensInTheMemoView() throws Exception {
		memo("501", "Call me", BOB);
		notification("201", "addMemo", "501", "Call me", BOB);
		Activity board = App.signIn("alice@example.com", "alice123");
		until("the feed", () -> feed(board) != null);

		((XListView) board.findViewById(R.id.content_listview)).performItemClick(null, 2, 2);

		FamilyBoardMessageAddMemoDialog memo = popup(FamilyBoardMessageAddMemoDialog.class);
		assertEquals("Call me", text(memo.findViewById(android.R.id.content), R.id.messageContentText));
	}

	@Test
	public void cancellingTheCameraLeavesTheBoardAndStartsNoCrop() {
		Activity board = App.signIn("alice@example.com", "alice123");
		until("the feed", () -> feed(board) != null);
		shadowOf(board).clearNextStartedActivities();
		// After a cancelled capture with request code 3, the board must start no further activity
		// for a result and must not finish.
		board.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 3);
		ShadowActivity.IntentForResult camera = shadowOf(board).getNextStartedActivityForResult();
		shadowOf(board).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(board).getNextStartedActivityForResult());
		assertFalse(board.isFinishing());
	}
}

package com.BraroVex.FAMImobile;

import static com.BraroVex.FAMImobile.LiveBoard.Board.*;
import static com.BraroVex.FAMImobile.Menu.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.BraroVex.FAMImobile.Calendar.PopupEventDialog;
import com.BraroVex.FAMImobile.Calendar.PopupToDoDialog;
import com.BraroVex.FAMImobile.Message.FamilyBoardMessageAddMemoDialog;
import com.BraroVex.FAMImobile.VideoPlayer.FamilyBoardVideoPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import host.AppRunner;

@RunWith(AppRunner.class)
public class FAMImobileSearchDialogTest {

	@Before
	public void fresh() throws Exception {
		App.fresh();
	}

	/**
	 * Opening the search from the menu of whatever screen is passed.
	 */
	static Dialog openSearch(Activity screen) {
		choose(openMenu(screen), R.id.fAMImobileMenuItem_search);
		return ShadowDialog.getLatestDialog();
	}

	static ListView search(Dialog dialog, String text) {
		((EditText) dialog.findViewById(R.id.et_search_edit)).setText(text);
		dialog.findViewById(R.id.btn_search_ok).performClick();
		ListView results = (ListView) dialog.findViewById(R.id.lv_search_result);
		// Results arrive after the tap, so the wait is for the list to get its adapter.
		until("the results", () -> results.getAdapter() != null);
		return results;
	}

	static View row(ListView results, int position) {
		// A null convertView makes the adapter build a new row at each call, so every row read
		// reflects the current state.
		return results.getAdapter().getView(position, null, results);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void aSearchListsTheBoardsMatchesWithTheirThumbnails() throws Exception {
		file("/trip/beach.jpg", BOB, "image");
		file("/trip/beach.mp4", BOB, "video");
		file("/trip/hill.jpg", BOB, "image");
		event("301", "Beach party", now() + 3600, now() + 7200, ALICE);
		Dialog dialog = openSearch(App.signIn("alice@example.com", "alice123"));

		// "BEACH" finds items named "beach", so matching ignores case; hill.jpg doesn't match and
		// is left out.
		ListView results = search(dialog, "BEACH");

		assertEquals(3, results.getAdapter().getCount());
		assertEquals("beach.jpg", text(row(results, 0), R.id.tv_cell_title));
		// A file row shows its name as the title and its folder as the content.
		assertEquals("/trip/", text(row(results, 0), R.id.tv_cell_content));
		// The video row, and no other kind checked here, shows the play mark.
		assertEquals(View.VISIBLE, row(results, 1).findViewById(R.id.iv_video_play).getVisibility());
		assertEquals("Beach party", text(row(results, 2), R.id.tv_cell_title));
		ImageView thumbnail = (ImageView) row(results, 0).findViewById(R.id.iv_image_content);
		// Before the services run, the thumbnail is the default picture resource.
		assertEquals(R.drawable.picture_default, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
		App.runServices();
		thumbnail = (ImageView) row(results, 0).findViewById(R.id.iv_image_content);
		// After App.runServices the drawable no longer comes from a resource, so the loaded
		// thumbnail has replaced the default; the row is built again to see it.
		assertEquals(-1, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, dialog.findViewById(R.id.tv_no_data).getVisibility());
	}

	@Test
	public void anEmptySearchAsksForWordsAndOneWithoutMatchesSaysSo() {
		Dialog dialog = openSearch(App.signIn("alice@example.com", "alice123"));
		dialog.findViewById(R.id.btn_search_ok).performClick();
		// Pressing search with nothing typed only shows a toast.
		assertEquals("Type what to search for.", ShadowToast.getTextOfLatestToast());

		ListView results = search(dialog, "nothing like it");
		assertEquals(0, results.getAdapter().getCount());
		// A search with no matches gives an empty list and shows the no-data text.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_no_data).getVisibility());
	}

	@Test
	public void aSpokenSearchIsTypedIntoTheDialog() {
		ResolveInfo recogniser = new ResolveInfo();
		recogniser.activityInfo = new android.content.pm.ActivityInfo();
		recogniser.activityInfo.packageName = "com.example.speech";
		recogniser.activityInfo.name = "Recogniser";
		Activity board = App.signIn("alice@example.com", "alice123");
		// The package manager is told an activity handles the speech action, so the app finds a
		// recogniser to start.
		shadowOf(board.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recogniser);
		Dialog dialog = openSearch(board);

		dialog.findViewById(R.id.btn_search_speaksearch).performClick();
		// The speak button starts the recogniser for a result, with the speech action.
		ShadowActivity.IntentForResult asked = shadowOf(board).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("beach")));
		// The recogniser's answer comes back as an EXTRA_RESULTS list, and its first entry ends up
		// in the search field.
		shadowOf(board).receiveResult(asked.intent, Activity.RESULT_OK, heard);

		assertEquals("beach", ((EditText) dialog.findViewById(R.id.et_search_edit)).getText().toString());
	}

	@Test
	public void aPictureFoundOpensInThePlayer() throws Exception {
		JSONObject beach = file("/trip/beach.jpg", BOB, "image");
		Activity board = App.signIn("alice@example.com", "alice123");
		ListView results = search(openSearch(board), "beach");

		results.performItemClick(row(results, 0), 0, 0);

		Intent player = shadowOf(board).getNextStartedActivity();
		assertEquals(FamilyBoardVideoPlayer.class.getName(), player.getComponent().getClassName());
		// The player's extras come from the file record: "Key" as the path, "ThumbnailPath" as a
		// one-item list and "Size" as a string.
		assertEquals(beach.getString("Key"), player.getStringExtra("PlayPath"));
		assertEquals(Arrays.asList(beach.getString("ThumbnailPath")), player.getStringArrayListExtra("ThumbnailPath"));
		assertEquals(String.valueOf(beach.getLong("Size")), player.getStringExtra("PlaySize"));
	}

	@Test
	public void aToDoAndAnEventFoundOpenTheirPopups() throws Exception {
		todo("302", "Buy milk", now() + 86400, ALICE, ALICE);
		event("301", "Milk run", now() + 3600, now() + 7200, ALICE);
		ListView results = search(openSearch(App.signIn("alice@example.com", "alice123")), "milk");
		assertEquals(2, results.getAdapter().getCount());

		// Row 0 is the to-do and row 1 the event; each opens its own popup, read through the
		// dialog's content view.
		results.performItemClick(row(results, 0), 0, 0);
		until("the to-do", () -> ShadowDialog.getLatestDialog() instanceof PopupToDoDialog);
		assertEquals("Buy milk", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.inputMessageEditText));
		ShadowDialog.getLatestDialog().dismiss();
		Thread.sleep(1100); // the menu takes one tap a second

		results.performItemClick(row(results, 1), 1, 1);
		until("the event", () -> ShadowDialog.getLatestDialog() instanceof PopupEventDialog);
		assertEquals("Milk run", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.title));
	}

	@Test
	public void aTextMemoFoundOpensInTheMemoView() throws Exception {
		memo("501", "Call me about the milk", BOB);
		ListView results = search(openSearch(App.signIn("alice@example.com", "alice123")), "milk");
		assertEquals("Call me about the milk", text(row(results, 0), R.id.tv_cell_title));

		// Tapping a text memo opens the memo dialog with the memo's text in it.
		results.performItemClick(row(results, 0), 0, 0);

		until("the memo", () -> ShadowDialog.getLatestDialog() instanceof FamilyBoardMessageAddMemoDialog);
		assertEquals("Call me about the milk",
				text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.messageContentText));
	}
}

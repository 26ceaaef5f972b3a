/*
 * Drives the family board's memo screen end to end under Robolectric, the way a user would. Each
 * test puts its memos, board files or notifications on the stub servers through MemoBoard and
 * host.Servers.state(), signs in, opens the board from the menu, and taps through the grid, the
 * add-memo dialog, the pickers and the coverflow gallery. Waits go through MemoBoard.until, which
 * moves the main looper's clock on, or MemoBoard.serve, which also runs the app's services so
 * uploads, downloads and thumbnails can finish. Results are checked in the shown views, the
 * intents started, the server's memo list and the S3 stub folder.
 */
package com.BraroVex.FAMImobile.Message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.BraroVex.FAMImobile.App;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.VideoPlayer.FamilyBoardVideoPlayer;
import com.BraroVex.FAMImobile.common.BenQUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;

import javax.imageio.ImageIO;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import host.AppRunner;

@RunWith(AppRunner.class)
public class FamilyBoardMessageTest {

	@Before
	public void fresh() throws Exception {
		// Runs before each test; every test then puts what it needs on the servers after this
		// call.
		App.fresh();
	}

	private static String text(View cell, int id) {
		// Works on a grid cell or on a dialog's content view; a missing id gives a null view and
		// so a NullPointerException, which fails the test.
		return ((TextView) cell.findViewById(id)).getText().toString();
	}

	/** The width of the picture a board's cell shows, 0 for none. */
	private static int thumbnailWidth(View cell) {
		Drawable picture = ((ImageView) cell.findViewById(R.id.content_view)).getDrawable();
		// A null drawable or a non-bitmap placeholder counts as 0, so a wait for width 184 keeps
		// polling until the downloaded thumbnail is set.
		return picture instanceof BitmapDrawable ? ((BitmapDrawable) picture).getBitmap().getWidth() : 0;
	}

	/** The cell is as tall as its layout says (170dp), with its maker's name within it. */
	private static void assertWhole(View cell) {
		// The height is compared in pixels, 170dp times the density with half a pixel of slack; at
		// density 1.5 the background must be 255 px tall.
		assertEquals(170 * cell.getResources().getDisplayMetrics().density, cell.findViewById(R.id.message_bg).getHeight(), 0.5f);
		// A negative top would mean the name sits above the cell's top edge.
		assertTrue(cell.findViewById(R.id.user_share_info_name).getTop() >= 0);
	}

	@Test
	public void theBoardShowsEachMemoWithItsMakerAndDateAndThePicturesThumbnailFromS3() throws Exception {
		// Times are in seconds; memos one day (86400 s) apart give the board a fixed order.
		long day = 1700000000L;
		// Sets the colour on the second account, whose memo later shows the name Bob and the
		// dodger_blue background.
		host.Servers.state().getJSONArray("accounts").getJSONObject(1).put("IDcolor", "1e90ff");
		// Memo 201 is text only, 202 has text and a picture, and 203 has a picture and empty text;
		// the grid lists them newest first, so 203 is cell 0, 202 cell 1 and 201 cell 2.
		MemoBoard.memo("201", "Buy milk", null, "102", day);
		MemoBoard.memo("202", "At the beach", "beach.jpg", "101", day + 86400);
		MemoBoard.memo("203", "", "hill.jpg", "102", day + 2 * 86400);

		GridView grid = MemoBoard.grid(MemoBoard.open("alice@example.com", "alice123"), 3);

		// Cell 1 is memo 202 with its picture, and cell 2 is memo 201 with text only.
		View picture = grid.getChildAt(1), note = grid.getChildAt(2);
		assertEquals("At the beach", text(picture, R.id.message_show_content_txt));
		assertEquals("Alice", text(picture, R.id.user_share_info_name));
		// The expected date is formatted in the local time zone from the memo's seconds times
		// 1000.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date((day + 86400) * 1000)), text(picture, R.id.user_share_info_date));
		// Alice's colour strip, for an account this test gives no IDcolor.
		assertEquals(0xffE07A1F, ((ColorDrawable) picture.findViewById(R.id.id_color).getBackground()).getColor());
		assertWhole(picture);
		assertEquals("Buy milk", text(note, R.id.message_show_txt));
		// A memo without an attachment hides the picture area and shows its text in
		// message_show_txt.
		assertEquals(View.GONE, note.findViewById(R.id.contentViewLayout).getVisibility());
		assertEquals("Bob", text(note, R.id.user_share_info_name));
		assertWhole(note);
		assertEquals(R.drawable.dodger_blue, shadowOf(note.findViewById(R.id.message_bg).getBackground()).getCreatedFromResId());

		// Cells 0 and 1 are the two memos with pictures; the 640x480 uploads only reach width 184
		// once the services have made and fetched the thumbnails.
		MemoBoard.serve("the thumbnails", () -> thumbnailWidth(grid.getChildAt(0)) == 184 && thumbnailWidth(grid.getChildAt(1)) == 184);
		// The key is the memo's ThumbnailPath plus 184-96.jpg; its folder 1700086400000 is (day +
		// 86400) * 1000, the FolderNo that MemoBoard.memo gives a memo.
		assertTrue(MemoBoard.s3("alice@example.com/familyboard-thumbnail/12/_Memo/1700086400000/beach.jpg/184-96.jpg").isFile());
	}

	@Test
	public void theCoverflowStepsLeftAndRightAndAPictureOpensThePlayer() throws Exception {
		MemoBoard.memo("201", "Buy milk", null, "102", 1700000000L);
		// This memo is the newer of the two, so it is cell 0 and is shown first in the coverflow.
		JSONObject beach = MemoBoard.memo("202", "At the beach", "beach.jpg", "101", 1700086400L);
		FamilyBoardMessage board = MemoBoard.open("alice@example.com", "alice123");
		GridView grid = MemoBoard.grid(board, 2);

		// Tapping a cell opens the coverflow dialog on that memo.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Dialog coverflow = ShadowDialog.getLatestDialog();
		Gallery gallery = (Gallery) coverflow.findViewById(R.id.tv_gallery);
		// The gallery lays out its views after the dialog shows, so the check polls while the
		// clock moves on.
		MemoBoard.until("the first memo in front", () -> gallery.getSelectedView() != null
				&& text(gallery.getSelectedView(), R.id.message_show_content_txt).equals("At the beach"));
		// One step right brings the older text memo to the front, at position 1.
		coverflow.findViewById(R.id.btn_memo_right).performClick();
		MemoBoard.until("the next memo in front", () -> gallery.getSelectedItemPosition() == 1
				&& text(gallery.getSelectedView(), R.id.message_show_txt).equals("Buy milk"));
		TextView memoText = (TextView) gallery.getSelectedView().findViewById(R.id.message_show_txt);
		// Finds the colour behind the memo text and requires a luminance gap of more than 0.5, so
		// the text stays readable.
		assertTrue(Math.abs(Color.luminance(colourBehind(memoText)) - Color.luminance(memoText.getCurrentTextColor())) > 0.5);
		coverflow.findViewById(R.id.btn_memo_right).performClick();
		// Right on the last of the two memos and then one step left must end on position 0.
		coverflow.findViewById(R.id.btn_memo_left).performClick();
		MemoBoard.until("the first memo in front again", () -> gallery.getSelectedItemPosition() == 0);

		// Tapping the front picture memo starts the player instead of downloading.
		gallery.performItemClick(gallery.getSelectedView(), 0, 0);
		Intent player = shadowOf(board).getNextStartedActivity();
		assertEquals(FamilyBoardVideoPlayer.class.getName(), player.getComponent().getClassName());
		// PlayPath is the memo's S3 key, and each list extra holds one entry because the memo has
		// one attachment.
		assertEquals(beach.getString("Attach"), player.getStringExtra("PlayPath"));
		assertTrue(player.getBooleanExtra("IsMemo", false));
		assertEquals(Arrays.asList(beach.getString("ThumbnailPath")), player.getStringArrayListExtra("ThumbnailPath"));
		assertEquals(Arrays.asList(beach.getString("FileSize")), player.getStringArrayListExtra("Size"));
		// MDate holds the memo's LastUpdateTime in seconds as a string, not the FolderNo in
		// milliseconds.
		assertEquals(Arrays.asList("1700086400"), player.getStringArrayListExtra("MDate"));
	}

	/** The colour of the nearest plain background at or around the view. */
	private static int colourBehind(View view) {
		// Climbs the parents until it reaches a view with a plain colour background; the view must
		// have such an ancestor.
		while (!(view.getBackground() instanceof ColorDrawable))
			view = (View) view.getParent();
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	private static Dialog coverflowOn(GridView grid, int position) {
		// Passes the position as both the position and the id of the click.
		grid.performItemClick(grid.getChildAt(position), position, position);
		Dialog coverflow = ShadowDialog.getLatestDialog();
		Gallery gallery = (Gallery) coverflow.findViewById(R.id.tv_gallery);
		// The selected view can still be null right after the dialog shows, so both checks are
		// polled.
		MemoBoard.until("the memo in front", () -> gallery.getSelectedItemPosition() == position && gallery.getSelectedView() != null);
		return coverflow;
	}

	@Test
	public void anAudioMemoIsDownloadedThenPlayedWithItsProgressAndTime() throws Exception {
		// Gives the player a length from each file's size: the 4800 bytes of voice.amr play for
		// 3000 ms.
		MemoBoard.mediaPlayer();
		JSONObject voice = MemoBoard.memo("201", "Hello", "voice.amr", "101", 1700000000L);
		Dialog coverflow = coverflowOn(MemoBoard.grid(MemoBoard.open("alice@example.com", "alice123"), 1), 0);
		Gallery gallery = (Gallery) coverflow.findViewById(R.id.tv_gallery);
		View front = gallery.getSelectedView();

		// An audio memo is not played at once: the tap first starts a download behind a
		// ProgressDialog.
		gallery.performItemClick(front, 0, 0);
		Dialog downloading = ShadowDialog.getLatestDialog();
		assertTrue(downloading instanceof ProgressDialog && downloading.isShowing());

		// serve runs the download service; the dialog closes and the total time reads 00:03, from
		// 4800 bytes at 1600 a second.
		MemoBoard.serve("the sound playing", () -> !downloading.isShowing()
				&& text(gallery.getSelectedView(), R.id.message_audio_total_time).equals("00:03"));
		View playing = gallery.getSelectedView();
		// The cached copy under CacheDataPath, kept at the memo's S3 key, must match the S3 object
		// byte for byte.
		assertArrayEquals(Files.readAllBytes(MemoBoard.s3(voice.getString("Attach")).toPath()),
				Files.readAllBytes(new File(BenQUser.CacheDataPath + voice.getString("Attach")).toPath()));
		// The progress bar counts in milliseconds, so its maximum is the clip's 3000 ms.
		assertEquals(3000, ((ProgressBar) playing.findViewById(R.id.message_audio_progressbar)).getMax());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// The label counts down the time left: 3000 ms minus 1000 played shows 00:02.
		assertEquals("00:02", text(playing, R.id.message_audio_already_run));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		// After 3500 ms in all, the clip of 3000 ms is over and the label shows 00:00.
		assertEquals("00:00", text(playing, R.id.message_audio_already_run));
	}

	@Test
	public void aSoundThatCanNotBeDownloadedClosesTheDownloadDialog() throws Exception {
		JSONObject voice = MemoBoard.memo("201", "Hello", "voice.amr", "101", 1700000000L);
		// Removes the memo's object from the S3 stub so the download fails.
		MemoBoard.s3(voice.getString("Attach")).delete();
		Dialog coverflow = coverflowOn(MemoBoard.grid(MemoBoard.open("alice@example.com", "alice123"), 1), 0);
		Gallery gallery = (Gallery) coverflow.findViewById(R.id.tv_gallery);

		gallery.performItemClick(gallery.getSelectedView(), 0, 0);
		Dialog downloading = ShadowDialog.getLatestDialog();

		MemoBoard.serve("the download dialog closed", () -> !downloading.isShowing());
		// A failed download must leave no partial file in the cache.
		assertFalse(new File(BenQUser.CacheDataPath + voice.getString("Attach")).exists());
	}

	@Test
	public void aDeletedMemoLeavesTheBoardAndS3AndTheOthersFilesStay() throws Exception {
		MemoBoard.memo("201", "Old note", null, "102", 1700000000L);
		FamilyBoardMessage board = MemoBoard.open("alice@example.com", "alice123");
		GridView grid = MemoBoard.grid(board, 1);
		cameraMemo(board, "At the beach");
		// The camera memo is the newest, so cell 0 is the one that must get its thumbnail.
		MemoBoard.serve("the memo with its thumbnail", () -> grid.getChildCount() == 2 && thumbnailWidth(grid.getChildAt(0)) == 184);
		// Index 1, because the server appends new memos after the seeded Old note.
		JSONObject beach = host.Servers.state().getJSONArray("memos").getJSONObject(1);
		File picture = MemoBoard.s3(beach.getString("Attach"));
		// ThumbnailPath ends with a slash, so this File names the memo's thumbnail folder.
		File thumbnails = MemoBoard.s3(beach.getString("ThumbnailPath"));
		addMemo(board, "Buy milk").findViewById(R.id.message_add_memo_ok_btn).performClick();
		// Three memos now: Buy milk, At the beach and Old note, newest first.
		MemoBoard.grid(board, 3);

		// Position 0 is Buy milk, the newest, a text memo.
		Dialog coverflow = coverflowOn(grid, 0);
		Gallery gallery = (Gallery) coverflow.findViewById(R.id.tv_gallery);
		coverflow.findViewById(R.id.btn_memo_delete).performClick();
		// Delete asks first; the memo only goes once the confirm button is tapped.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_delete_enter).performClick();
		MemoBoard.until("two memos left", () -> gallery.getCount() == 2 && gallery.getSelectedView() != null
				&& text(gallery.getSelectedView(), R.id.message_show_content_txt).equals("At the beach"));
		// Deleting a text memo must leave the picture memo's files in S3.
		assertTrue(picture.isFile());
		assertTrue(thumbnails.isDirectory());

		coverflow.findViewById(R.id.btn_memo_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_delete_enter).performClick();
		MemoBoard.until("one memo left", () -> gallery.getCount() == 1 && gallery.getSelectedView() != null
				&& text(gallery.getSelectedView(), R.id.message_show_txt).equals("Old note"));
		// Back closes the coverflow and returns to the grid, which must show the one memo left.
		coverflow.findViewById(R.id.btn_memo_back).performClick();

		MemoBoard.grid(board, 1);
		assertEquals("Old note", text(grid.getChildAt(0), R.id.message_show_txt));
		// The memo's folder, named by its FolderNo, must be gone from both the files and the
		// thumbnails trees.
		assertFalse(picture.getParentFile().exists());
		assertFalse(thumbnails.getParentFile().exists());
		// The server list is checked too, so the delete reached the server and not only the view.
		assertEquals(1, host.Servers.state().getJSONArray("memos").length());
	}

	@Test
	public void aTextMemoOf140CharactersAtMostGoesOnTheBoardAndIntoTheFeed() throws Exception {
		FamilyBoardMessage board = MemoBoard.open("alice@example.com", "alice123");
		MemoBoard.grid(board, 0);
		board.findViewById(R.id.add_message_btn).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		View ok = add.findViewById(R.id.message_add_memo_ok_btn);
		EditText input = (EditText) add.findViewById(R.id.et_familyboar_edittext);
		// With no text and no attachment the OK button starts out disabled.
		assertFalse(ok.isEnabled());

		// Fills the input with 140 copies of the letter a.
		input.setText(new String(new char[140]).replace('\0', 'a'));
		input.setSelection(140);
		input.getText().append("b");
		// Appending a 141st character is refused, so the length stays at 140.
		assertEquals(140, input.getText().length());
		input.setText("");
		// Clearing the text disables OK again.
		assertFalse(ok.isEnabled());
		input.setText("Dinner at 7");
		assertTrue(ok.isEnabled());
		ok.performClick();

		GridView grid = MemoBoard.grid(board, 1);
		assertEquals("Dinner at 7", text(grid.getChildAt(0), R.id.message_show_txt));
		assertEquals("Alice", text(grid.getChildAt(0), R.id.user_share_info_name));
		// Leaves the board through the menu to the live board.
		Activity liveBoard = MemoBoard.menu(board, R.id.fAMImobileMenuItem_liveboard);
		// The feed is polled because it loads after the live board opens.
		MemoBoard.until("the memo in the feed", () -> MemoBoard.shows(liveBoard.findViewById(R.id.content_listview), "Dinner at 7"));
	}

	/** Opens the add-memo dialog on the board and types the text. */
	private static Dialog addMemo(FamilyBoardMessage board, String text) {
		// The dialog is taken as the latest one shown, so this call must come right after the tap.
		board.findViewById(R.id.add_message_btn).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.et_familyboar_edittext)).setText(text);
		return add;
	}

	/** Adds a memo of that text with a picture from the camera. */
	private static void cameraMemo(FamilyBoardMessage board, String text) throws Exception {
		Dialog add = addMemo(board, text);
		// The photo button opens a chooser of sources; the camera row starts the capture intent.
		add.findViewById(R.id.message_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_add_from_dialog_camera).performClick();
		// Answers the capture request with an 800x600 picture and RESULT_OK.
		MemoBoard.camera(board);
		// OK must wait for the preview, which appears only after the result is handled.
		MemoBoard.until("the preview", () -> add.findViewById(R.id.messageContent).getVisibility() == View.VISIBLE);
		// Sends the memo; the tests run the services afterwards to upload it.
		add.findViewById(R.id.message_add_memo_ok_btn).performClick();
	}

	@Test
	public void aPictureFromTheCameraIsUploadedToTheMemosFolderBeforeTheMemoIsMade() throws Exception {
		FamilyBoardMessage board = MemoBoard.open("alice@example.com", "alice123");
		MemoBoard.grid(board, 0);
		cameraMemo(board, "Look at this");

		GridView grid = (GridView) board.findViewById(R.id.message_content);
		// The thumbnail shows only after the upload and the memo creation have both run.
		MemoBoard.serve("the memo with its thumbnail", () -> grid.getChildCount() == 1 && thumbnailWidth(grid.getChildAt(0)) == 184);
		JSONObject memo = host.Servers.state().getJSONArray("memos").getJSONObject(0);
		assertEquals("Look at this", memo.getString("MemoText"));
		assertEquals("image", memo.getString("MimeTypeGroup"));
		String attach = memo.getString("Attach");
		// The picture goes to the memo's own folder, named by FolderNo, under the file name
		// camera.jpg.
		assertEquals("alice@example.com/familyboard/12/_Memo/" + memo.getString("FolderNo") + "/camera.jpg", attach);
		// The uploaded bytes must match the camera.jpg file left in the cache.
		assertArrayEquals(Files.readAllBytes(new File(BenQUser.CacheDataPath, "camera.jpg").toPath()),
				Files.readAllBytes(MemoBoard.s3(attach).toPath()));
	}

	@Test
	public void aPictureTakenWhileTheLastMemoGoesUpIsSentWithItsOwnMemo() throws Exception {
		FamilyBoardMessage board = MemoBoard.open("alice@example.com", "alice123");
		MemoBoard.grid(board, 0);
		// The first memo is sent here, but no services run before the second picture is taken.
		cameraMemo(board, "First");
		Dialog add = addMemo(board, "Second");
		add.findViewById(R.id.message_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_add_from_dialog_camera).performClick();
		// The second shot is taken while the first memo is still waiting to go up.
		MemoBoard.camera(board);
		MemoBoard.until("the preview", () -> add.findViewById(R.id.messageContent).getVisibility() == View.VISIBLE);

		GridView grid = (GridView) board.findViewById(R.id.message_content);
		// Runs the services until only the first memo is on the board, then sends the second.
		MemoBoard.serve("the first memo", () -> grid.getChildCount() == 1);
		add.findViewById(R.id.message_add_memo_ok_btn).performClick();
		MemoBoard.serve("the second memo", () -> grid.getChildCount() == 2);
		JSONObject second = host.Servers.state().getJSONArray("memos").getJSONObject(1);
		assertEquals("Second", second.getString("MemoText"));
		// The second memo's own picture must be in S3 under its key.
		assertTrue(MemoBoard.s3(second.getString("Attach")).isFile());
	}

	/** Taps the cell of the grid that shows that text. */
	private static void tapCell(GridView grid, String text) {
		// Polls because the cells can fill in later.
		MemoBoard.until(text + " shown", () -> {
			for (int i = 0; i < grid.getChildCount(); i++)
				if (MemoBoard.shows(grid.getChildAt(i), text))
					return grid.performItemClick(grid.getChildAt(i), i, i);
			return false;
		});
	}

	@Test
	public void aVideoOfTheDeviceIsPickedFromItsFolderAndUploaded() throws Exception {
		// A 3000-byte video in the device's camera folder, and a picture in another folder, so the
		// picker lists two folders.
		File video = MemoBoard.onDevice("DCIM/Camera/trip.mp4", 3000);
		MemoBoard.onDevice("Pictures/Screenshots/shot.png", 100);
		FamilyBoardMessage board = MemoBoard.open("alice@example.com", "alice123");
		MemoBoard.grid(board, 0);
		Dialog add = addMemo(board, "Our trip");
		add.findViewById(R.id.message_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_add_from_dialog_local).performClick();
		GridView folders = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_upload_dialog);

		// Opening Camera replaces the folder cells with the one file in it.
		tapCell(folders, "Camera");
		MemoBoard.until("the folder's video", () -> folders.getChildCount() == 1 && !MemoBoard.shows(folders, "Camera"));
		// No thumbnail can be made of the video: its cell keeps the placeholder and leaves the queue.
		Map<String, ?> thumbnails = ReflectionHelpers.getField(folders.getAdapter(), "imageCache");
		// The adapter's handler queues thumbnail work; the wait ends once the video's path is in
		// the cache and no message with what 0 is left.
		Handler queue = ReflectionHelpers.getField(folders.getAdapter(), "handler");
		MemoBoard.until("the thumbnail queue to stop", () -> thumbnails.containsKey(video.getPath()) && !queue.hasMessages(0));
		// The video is picked only after the queue has stopped, so no thumbnail job is still
		// running.
		folders.performItemClick(folders.getChildAt(0), 0, 0);
		MemoBoard.until("the preview", () -> add.findViewById(R.id.messageContent).getVisibility() == View.VISIBLE);
		add.findViewById(R.id.message_add_memo_ok_btn).performClick();

		GridView grid = (GridView) board.findViewById(R.id.message_content);
		MemoBoard.serve("the memo", () -> grid.getChildCount() == 1);
		// play_small on the cell marks the memo as a video.
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.play_small).getVisibility());
		JSONObject memo = host.Servers.state().getJSONArray("memos").getJSONObject(0);
		assertEquals("video", memo.getString("MimeTypeGroup"));
		assertEquals("alice@example.com/familyboard/12/_Memo/" + memo.getString("FolderNo") + "/trip.mp4", memo.getString("Attach"));
		// The uploaded object must hold the same bytes as the device file.
		assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(MemoBoard.s3(memo.getString("Attach")).toPath()));
	}

	/** Taps the preview of the attachment in the add-memo dialog, then that item of its menu. */
	private static void attachment(Dialog add, String item) {
		add.findViewById(R.id.messageContentView).performClick();
		// Polls until the menu row shows, then clicks every row with that text.
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_device_list);
		MemoBoard.until("the item " + item, () -> MemoBoard.shows(menu, item));
		for (int i = 0; i < menu.getChildCount(); i++)
			if (MemoBoard.shows(menu.getChildAt(i), item))
				menu.performItemClick(menu.getChildAt(i), i, i);
	}

	@Test
	public void aRecordedSoundIsPlayedThenReplacedByMusicOfTheDeviceBeforeItGoesUp() throws Exception {
		MemoBoard.mediaPlayer();
		// 8000 bytes play for 5000 ms, shown as 00:05 in the chooser.
		MemoBoard.onDevice("Music/song.mp3", 8000);
		FamilyBoardMessage board = MemoBoard.open("alice@example.com", "alice123");
		MemoBoard.grid(board, 0);
		Dialog add = addMemo(board, "A song for you");

		add.findViewById(R.id.message_mic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.recorder).performClick();
		FamilyBoardMessageRecorder recorder = (FamilyBoardMessageRecorder) ShadowDialog.getLatestDialog();
		// Writes 3200 bytes into the recording file before stop, so it plays for 2000 ms, shown as
		// 00:02.
		Files.write(recorder.getMyRecAudioFile().toPath(), new byte[3200]);
		recorder.findViewById(R.id.recorder_btn_stop).performClick();
		MemoBoard.until("the preview", () -> add.findViewById(R.id.messageContent).getVisibility() == View.VISIBLE);
		attachment(add, "Play");
		Dialog player = ShadowDialog.getLatestDialog();
		assertEquals("00:02", text(player.findViewById(android.R.id.content), R.id.message_audio_total_time));
		// The player dialog closes when the clip ends; until moves the clock 250 ms per check.
		MemoBoard.until("the end of the sound", () -> !player.isShowing());

		// Replace drops the recording so the mic button can be used again.
		attachment(add, "Replace");
		add.findViewById(R.id.message_mic).performClick();
		// The gallery row opens the chooser of music on the device.
		ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
		Dialog music = ShadowDialog.getLatestDialog();
		GridView files = (GridView) music.findViewById(R.id.message_choosemusic_gridview);
		tapCell(files, "Music");
		tapCell(files, "song.mp3");
		// Picking the song plays it in the chooser, whose total time shows 00:05.
		MemoBoard.until("the song playing", () -> text(music.findViewById(android.R.id.content), R.id.message_choosemusic_alltime).equals("/  00:05"));
		// The start button takes the song as the memo's attachment.
		music.findViewById(R.id.Btn_message_choosemusic_Start).performClick();
		add.findViewById(R.id.message_add_memo_ok_btn).performClick();

		GridView grid = (GridView) board.findViewById(R.id.message_content);
		MemoBoard.serve("the memo", () -> grid.getChildCount() == 1);
		JSONObject memo = host.Servers.state().getJSONArray("memos").getJSONObject(0);
		assertEquals("audio", memo.getString("MimeTypeGroup"));
		assertEquals("alice@example.com/familyboard/12/_Memo/" + memo.getString("FolderNo") + "/song.mp3", memo.getString("Attach"));
		// 8000 bytes is the song; the 3200-byte recording would give another length.
		assertEquals(8000, MemoBoard.s3(memo.getString("Attach")).length());
	}

	@Test
	public void aSoundMemoOpenedFromTheFeedIsDownloadedThenPlayed() throws Exception {
		MemoBoard.mediaPlayer();
		MemoBoard.memo("201", "Hello", "voice.amr", "101", 1700000000L);
		// A feed entry of type addMemo that points through LinkID to memo 201.
		host.Servers.state().put("notifications", new JSONArray().put(new JSONObject().put("FBID", "12").put("NotifyID", "1")
				.put("NotifyType", "addMemo").put("LinkID", "201").put("Title", "Hello").put("CreateUser", "101")
				.put("CreateTime", 1700000000L).put("Files", new JSONArray())));
		Activity liveBoard = App.signIn("alice@example.com", "alice123");
		ListView feed = (ListView) liveBoard.findViewById(R.id.content_listview);

		MemoBoard.until("the memo in the feed", () -> {
			for (int i = 0; i < feed.getChildCount(); i++)
				if (MemoBoard.shows(feed.getChildAt(i), "Hello"))
					return feed.performItemClick(feed.getChildAt(i), feed.getFirstVisiblePosition() + i, 0);
			return false;
		});
		// Tapping the feed entry opens the memo in the add-memo dialog rather than the board.
		MemoBoard.until("the memo", () -> ShadowDialog.getLatestDialog() instanceof FamilyBoardMessageAddMemoDialog);
		Dialog memo = ShadowDialog.getLatestDialog();
		assertEquals("Hello", text(memo.findViewById(android.R.id.content), R.id.messageContentText));
		memo.findViewById(R.id.messageContentView).performClick();

		// Tapping the content plays the sound once downloaded; 4800 bytes give 00:03.
		MemoBoard.serve("the sound playing", () -> text(memo.findViewById(android.R.id.content), R.id.message_audio_total_time).equals("00:03"));
	}

	@Test
	public void aDeletedAttachmentLeavesATextMemo() throws Exception {
		FamilyBoardMessage board = MemoBoard.open("alice@example.com", "alice123");
		MemoBoard.grid(board, 0);
		Dialog add = addMemo(board, "Call me");
		add.findViewById(R.id.message_mic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.recorder).performClick();
		// Stops at once, with nothing written to the recording.
		ShadowDialog.getLatestDialog().findViewById(R.id.recorder_btn_stop).performClick();
		MemoBoard.until("the preview", () -> add.findViewById(R.id.messageContent).getVisibility() == View.VISIBLE);

		attachment(add, "Delete");
		// Deleting the attachment hides its preview and shows the photo, map and voice buttons
		// again.
		assertEquals(View.GONE, add.findViewById(R.id.messageContent).getVisibility());
		assertEquals(View.VISIBLE, add.findViewById(R.id.photo_map_voice_layout).getVisibility());
		((EditText) add.findViewById(R.id.et_familyboar_edittext)).setText("Call me");
		add.findViewById(R.id.message_add_memo_ok_btn).performClick();

		// The services run until the server holds one memo; the array may not exist before.
		MemoBoard.serve("the memo", () -> host.Servers.state().has("memos") && host.Servers.state().optJSONArray("memos").length() == 1);
		// The memo goes up with an empty Attach, as a text memo.
		assertEquals("", host.Servers.state().getJSONArray("memos").getJSONObject(0).getString("Attach"));
		assertEquals("Call me", text(MemoBoard.grid(board, 1).getChildAt(0), R.id.message_show_txt));
	}

	@Test
	public void aPictureOfTheBoardIsReferencedNotUploaded() throws Exception {
		// A picture already in the board's Trip folder, 640x480, with its file record in the
		// server state.
		String key = "alice@example.com/familyboard/12/Trip/sea.jpg";
		MemoBoard.s3(key).getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", MemoBoard.s3(key));
		host.Servers.state().put("files", new JSONArray().put(new JSONObject().put("FBID", "12").put("Path", "/Trip/sea.jpg")
				.put("Key", key).put("Size", String.valueOf(MemoBoard.s3(key).length())).put("MDate", 1700000000L)
				.put("TakePicTime", 1700000000L).put("MemberID", "102").put("MimetypeGroup", "image").put("Favorite", "N")
				.put("ThumbnailPath", "alice@example.com/familyboard-thumbnail/12/Trip/sea.jpg")));
		FamilyBoardMessage board = MemoBoard.open("alice@example.com", "alice123");
		MemoBoard.grid(board, 0);
		Dialog add = addMemo(board, "By the sea");
		add.findViewById(R.id.message_photo).performClick();
		// The cloud row of the chooser lists the board's folders instead of the device's.
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_add_from_dialog_cloud).performClick();
		GridView folders = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_upload_dialog);

		tapCell(folders, "Trip");
		MemoBoard.until("the folder's picture", () -> folders.getChildCount() == 1 && !MemoBoard.shows(folders, "Trip"));
		folders.performItemClick(folders.getChildAt(0), 0, 0);
		// serve, not until, because the picked cloud picture has to be fetched for the preview.
		MemoBoard.serve("the preview", () -> add.findViewById(R.id.messageContent).getVisibility() == View.VISIBLE);
		add.findViewById(R.id.message_add_memo_ok_btn).performClick();

		GridView grid = (GridView) board.findViewById(R.id.message_content);
		MemoBoard.serve("the memo with its thumbnail", () -> grid.getChildCount() == 1 && thumbnailWidth(grid.getChildAt(0)) == 184);
		JSONObject memo = host.Servers.state().getJSONArray("memos").getJSONObject(0);
		// The memo points at the board file's own key.
		assertEquals(key, memo.getString("Attach"));
		// The board file's ThumbnailPath gets a trailing slash in the memo.
		assertEquals("alice@example.com/familyboard-thumbnail/12/Trip/sea.jpg/", memo.getString("ThumbnailPath"));
		// No _Memo folder in S3 means nothing was uploaded for this memo.
		assertFalse(MemoBoard.s3("alice@example.com/familyboard/12/_Memo").exists());
	}

	@Test
	public void musicWithAnUpperCaseExtensionIsPlayedInTheChooser() throws Exception {
		MemoBoard.mediaPlayer();
		// Same length as the lower-case song: 8000 bytes play for 00:05.
		MemoBoard.onDevice("Music/SONG.MP3", 8000);
		FamilyBoardMessage board = MemoBoard.open("alice@example.com", "alice123");
		MemoBoard.grid(board, 0);
		Dialog add = addMemo(board, "Loud song");
		add.findViewById(R.id.message_mic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
		Dialog music = ShadowDialog.getLatestDialog();
		GridView files = (GridView) music.findViewById(R.id.message_choosemusic_gridview);
		tapCell(files, "Music");
		tapCell(files, "SONG.MP3");
		// The chooser must still be showing while the song with the upper-case extension plays.
		MemoBoard.until("the song playing", () -> music.isShowing()
				&& text(music.findViewById(android.R.id.content), R.id.message_choosemusic_alltime).equals("/  00:05"));
	}
}

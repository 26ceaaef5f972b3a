/*
 * Tests the full-screen player for a board's pictures and videos: opening it from an album or from
 * the live board's feed, its large pages and the thumbnail strip, the like and story marks,
 * downloading a video into the cache and playing it, and where back leads. Pictures are uploaded
 * through GalleryApp or put on the servers with the Player helpers. The player is then reached
 * through the screens or started with an intent. Waits go through Player.until, and the tests read
 * what is shown through the shown and mark helpers.
 */
package com.BraroVex.FAMImobile.VideoPlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.BraroVex.FAMImobile.App;
import com.BraroVex.FAMImobile.Gallery.FamilyBoardGallery;
import com.BraroVex.FAMImobile.Gallery.GalleryAddStory;
import com.BraroVex.FAMImobile.Gallery.GalleryApp;
import com.BraroVex.FAMImobile.Gallery.GallerySlideshowOptions;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.common.BenQUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import host.AppRunner;

@RunWith(AppRunner.class)
public class FamilyBoardVideoPlayerTest {

	@Before
	public void fresh() throws Exception {
		App.fresh();
	}

	/**
	 * The method returns the bitmap an item's image view shows. It returns null while the view is
	 * not visible or its drawable is not a BitmapDrawable, so callers can poll it until a picture
	 * appears.
	 */
	private static Bitmap shown(View item, int imageId) {
		ImageView image = (ImageView) item.findViewById(imageId);
		return image.getVisibility() == View.VISIBLE && image.getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
	}

	/**
	 * A button's icon is identified by the resource id its drawable was created from, read through
	 * Robolectric's shadow, so it can be compared with R.drawable constants.
	 */
	private static int mark(FamilyBoardVideoPlayer player, int buttonId) {
		return shadowOf(((ImageButton) player.findViewById(buttonId)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void fromAnAlbumPicturesShowFromTheirThumbnailsAndSwipingShowsTheNextOnesMarks() throws Exception {
		Activity liveBoard = App.signIn("alice@example.com", "alice123");
		GalleryApp.upload(GalleryApp.photo("a.jpg"), "/Trip/a.jpg", "image/jpeg");
		GalleryApp.upload(GalleryApp.photo("b.jpg"), "/Trip/b.jpg", "image/jpeg");
		// The entry at index 1 becomes favourite and gets a story. Its marks (like, story) then
		// differ from those of the other picture (unlike, addstory), as checked below.
		JSONObject first = host.Servers.state().getJSONArray("files").getJSONObject(1).put("Favorite", "Y").put("Story", "At the lake");
		FamilyBoardGallery gallery = GalleryApp.open(liveBoard);
		// This opens entry 2 of the gallery and waits for it to load, then opens entry 0, which
		// starts the player.
		GalleryApp.open(gallery, 2);
		GalleryApp.loaded(gallery);
		GalleryApp.open(gallery, 0);
		FamilyBoardVideoPlayer player = (FamilyBoardVideoPlayer) App.next(gallery);

		Gallery pages = (Gallery) player.findViewById(R.id.gv_videoplayer);
		Gallery strip = (Gallery) player.findViewById(R.id.gallery_video);
		Player.until("the first page", () -> pages.getChildCount() > 0
				&& shown(pages.getChildAt(0), R.id.img_image_gallery_item) != null);
		// The page shows a picture 1280 pixels wide. A copy named from the entry's ThumbnailPath
		// with 1280-720.jpg must be in BenQUser.CacheDataPath.
		assertEquals(1280, shown(pages.getChildAt(0), R.id.img_image_gallery_item).getWidth());
		assertTrue(new File(BenQUser.CacheDataPath + first.getString("ThumbnailPath") + "1280-720.jpg").isFile());
		// Clicking the page brings up the strip, which must hold both pictures with thumbnails 200
		// pixels wide.
		pages.performItemClick(pages.getChildAt(0), 0, 0);
		Player.until("the strip's thumbnail", () -> strip.getChildCount() == 2
				&& shown(strip.getChildAt(0), R.id.img_video_player_item).getWidth() == 200);
		Player.until("the marks", () -> mark(player, R.id.like) == R.drawable.like);
		assertEquals(R.drawable.story, mark(player, R.id.add));

		// Where a swipe ends: Robolectric's clock stands still while the gallery's fling runs.
		pages.setSelection(1);
		// Once the second page is selected, the like mark must turn to unlike and the strip's
		// adapter must report 1 as playing.
		Player.until("the second picture", () -> pages.getSelectedItemPosition() == 1
				&& mark(player, R.id.like) == R.drawable.unlike);
		assertEquals(R.drawable.addstory, mark(player, R.id.add));
		assertEquals(1, ((VideoPlayerGalleryPicAdapter) strip.getAdapter()).getPlaying());

		// The slideshow and add buttons each open their own dialog, so each check reads the latest
		// dialog right after its click.
		player.findViewById(R.id.slideshow).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof GallerySlideshowOptions);
		player.findViewById(R.id.add).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof GalleryAddStory);
	}

	/**
	 * The qualifiers give a 1280 by 720 dp screen. Fourteen pictures give the strip far more
	 * entries than its first position.
	 */
	@Test
	@Config(qualifiers = "w1280dp-h720dp")
	public void draggingTheStripFarLetsGoOfTheThumbnailsLeftBehind() throws Exception {
		// Small 32 by 32 JPEGs are put on the servers as /trip/0.jpg through /trip/13.jpg.
		JSONObject[] pictures = new JSONObject[14];
		for (int i = 0; i < pictures.length; i++)
			pictures[i] = Player.put("/trip/" + i + ".jpg", Player.jpeg(32, 32));
		FamilyBoardVideoPlayer player = Player.open(pictures);
		Gallery pages = (Gallery) player.findViewById(R.id.gv_videoplayer);
		Gallery strip = (Gallery) player.findViewById(R.id.gallery_video);
		Player.until("the first page", () -> pages.getChildCount() > 0);
		pages.performItemClick(pages.getChildAt(0), 0, 0);
		Player.until("the first thumbnail", () -> strip.getChildCount() > 0
				&& shown(strip.getChildAt(0), R.id.img_video_player_item).getWidth() == 200);
		// The first thumbnail's bitmap is kept so the test can check that it is recycled once the
		// strip has moved to the far end.
		Bitmap first = shown(strip.getChildAt(0), R.id.img_video_player_item);

		long t = SystemClock.uptimeMillis();
		// A move event goes to the strip before the jump to entry 13, the last one, as a drag
		// would send it.
		strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 30, 0));
		strip.setSelection(13);
		Player.until("the strip dragged to the end", () -> ((VideoPlayerGalleryPicAdapter) strip.getAdapter()).getFocus() == 13);
		// Recycling the bitmap of a thumbnail left far behind shows that the strip lets go of it.
		assertTrue(first.isRecycled());
	}

	@Test
	public void aVideosPlayIconDownloadsItIntoTheCacheAndPlaysIt() throws Exception {
		// The 200000-byte clip comes from a Random seeded with 1, so the same bytes come out on
		// each run and can be compared with the cached file.
		byte[] clip = new byte[200000];
		new Random(1).nextBytes(clip);
		JSONObject video = Player.put("/trip/c.mp4", clip);
		FamilyBoardVideoPlayer player = Player.open(video);

		Gallery pages = (Gallery) player.findViewById(R.id.gv_videoplayer);
		Player.until("the play icon", () -> pages.getChildCount() > 0
				&& pages.getChildAt(0).findViewById(R.id.img_image_gallery_item_play).getVisibility() == View.VISIBLE);
		pages.getChildAt(0).findViewById(R.id.img_image_gallery_item_play).performClick();

		VideoView screen = (VideoView) player.findViewById(R.id.videoview_videoplayer);
		// The video is cached under CacheDataPath with its Key as the file name.
		File cached = new File(BenQUser.CacheDataPath + video.getString("Key"));
		Player.until("the video playing", () -> screen.isPlaying());
		// The view must play from the cached path, and the cached bytes must match the clip. While
		// it plays, the pages are hidden and the start/pause control is shown.
		assertEquals(cached.getPath(), shadowOf(screen).getVideoPath());
		assertArrayEquals(clip, Files.readAllBytes(cached.toPath()));
		assertEquals(View.GONE, pages.getVisibility());
		assertEquals(View.VISIBLE, player.findViewById(R.id.start_pause).getVisibility());

		// Back during playback returns to the pages and hides the video without finishing the
		// activity.
		player.findViewById(R.id.back).performClick();
		assertEquals(View.VISIBLE, pages.getVisibility());
		assertEquals(View.GONE, screen.getVisibility());
		assertFalse(player.isFinishing());
	}

	@Test
	public void fromTheLiveBoardBackOnlyLeavesThePlayer() throws Exception {
		JSONObject picture = Player.put("/trip/a.jpg", Player.jpeg(64, 48));
		// A createFBFile notification of board 12 by member 101, with its time in seconds, names
		// the picture's key, so the feed gets an entry that opens it.
		Player.list("notifications").put(new JSONObject().put("NotifyID", "7").put("FBID", "12").put("NotifyType", "createFBFile")
				.put("LinkID", "").put("Title", "").put("CreateUser", "101").put("CreateTime", System.currentTimeMillis() / 1000)
				.put("Files", new JSONArray().put(picture.getString("Key"))));
		Activity liveBoard = App.signIn("alice@example.com", "alice123");
		ListView feed = (ListView) liveBoard.findViewById(R.id.content_listview);
		Player.until("the feed", () -> feed.getAdapter() != null && feed.getAdapter().getCount() > 2);
		// The click goes to row 2, so the wait above needs more than two rows.
		feed.performItemClick(null, 2, 2);

		Activity player = App.next(liveBoard);
		assertTrue(player instanceof FamilyBoardVideoPlayer);
		// When the player is opened from the feed, its menu is hidden and back only finishes the
		// player, with nothing started after it.
		assertEquals(View.GONE, player.findViewById(R.id.menu).getVisibility());
		player.findViewById(R.id.back).performClick();
		assertTrue(player.isFinishing());
		assertNull(shadowOf(player).getNextStartedActivity());
	}

	@Test
	public void backReopensTheScreenNamedInClass() throws Exception {
		Activity liveBoard = App.signIn("alice@example.com", "alice123");
		// The class extra names the screen that back must reopen.
		Intent open = Player.fromGallery(liveBoard, Player.put("/trip/a.jpg", Player.jpeg(64, 48)))
				.putExtra("class", "com.BraroVex.FAMImobile.Gallery.FamilyBoardGallery");
		FamilyBoardVideoPlayer player = (FamilyBoardVideoPlayer) App.start(open);

		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = shadowOf(player).getNextStartedActivity();
		assertEquals("com.BraroVex.FAMImobile.Gallery.FamilyBoardGallery", back.getComponent().getClassName());
		// The flags must equal FLAG_ACTIVITY_CLEAR_TOP exactly, so no other flag may be set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
		assertTrue(player.isFinishing());
	}

	@Test
	public void withoutExtrasThePlayerSaysSoAndCloses() {
		App.signIn("alice@example.com", "alice123");
		// Built with no intent extras, the player must finish during setup and show the
		// player_play_error toast.
		FamilyBoardVideoPlayer player = Robolectric.buildActivity(FamilyBoardVideoPlayer.class).setup().get();

		assertTrue(player.isFinishing());
		assertTrue(ShadowToast.showedToast(player.getString(R.string.player_play_error)));
	}

	@Test
	public void aPageWhosePictureIsLoadedShowsItAtOnceWhenDrawnAgain() throws Exception {
		FamilyBoardVideoPlayer player = Player.open(Player.put("/trip/a.jpg", Player.jpeg(64, 48)));
		Gallery pages = (Gallery) player.findViewById(R.id.gv_videoplayer);
		Player.until("the first page", () -> pages.getChildCount() > 0
				&& shown(pages.getChildAt(0), R.id.img_image_gallery_item) != null);

		// Page 0 is asked for again with no view to reuse. Because its picture is already loaded,
		// the progress bar is gone and the image shows at once.
		View again = pages.getAdapter().getView(0, null, pages);
		assertEquals(View.GONE, again.findViewById(R.id.pb_image_gallery_item).getVisibility());
		assertTrue(shown(again, R.id.img_image_gallery_item) != null);
	}
}

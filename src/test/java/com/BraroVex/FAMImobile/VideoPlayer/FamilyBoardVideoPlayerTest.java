package com.BraroVex.FAMImobile.VideoPlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.VideoView;

import com.BraroVex.FAMImobile.App;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.common.BenQUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import host.AppRunner;

@RunWith(AppRunner.class)
public class FamilyBoardVideoPlayerTest {

	@Before
	public void fresh() throws Exception {
		App.fresh();
		Player.realGalleries(true);
	}

	@After
	public void after() {
		Player.realGalleries(false);
	}

	private static Bitmap shown(View item, int imageId) {
		ImageView image = (ImageView) item.findViewById(imageId);
		return image.getVisibility() == View.VISIBLE && image.getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
	}

	private static int mark(FamilyBoardVideoPlayer player, int buttonId) {
		return shadowOf(((ImageButton) player.findViewById(buttonId)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void picturesShowFromTheirThumbnailsAndSwipingShowsTheNextOnesMarks() throws Exception {
		JSONObject first = Player.put("/trip/a.jpg", Player.jpeg(640, 480)).put("Favorite", "Y").put("Story", "At the lake");
		JSONObject second = Player.put("/trip/b.jpg", Player.jpeg(320, 240));
		FamilyBoardVideoPlayer player = Player.open(first, second);

		Gallery pages = (Gallery) player.findViewById(R.id.gv_videoplayer);
		Gallery strip = (Gallery) player.findViewById(R.id.gallery_video);
		Player.until("the first page", () -> pages.getChildCount() > 0
				&& shown(pages.getChildAt(0), R.id.img_image_gallery_item) != null);
		pages.performItemClick(pages.getChildAt(0), 0, 0);
		Player.until("the strip's thumbnails", () -> strip.getChildCount() == 2
				&& shown(strip.getChildAt(0), R.id.img_video_player_item).getWidth() == 200
				&& shown(strip.getChildAt(1), R.id.img_video_player_item).getWidth() == 200);
		assertEquals(1280, shown(pages.getChildAt(0), R.id.img_image_gallery_item).getWidth());
		assertTrue(new File(BenQUser.CacheDataPath + first.getString("ThumbnailPath") + "1280-720.jpg").isFile());
		Player.until("the marks", () -> mark(player, R.id.like) == R.drawable.like);
		assertEquals(R.drawable.story, mark(player, R.id.add));

		// Where a swipe ends: Robolectric's clock stands still while the gallery's fling runs.
		pages.setSelection(1);
		Player.until("the second picture", () -> pages.getSelectedItemPosition() == 1
				&& mark(player, R.id.like) == R.drawable.unlike);
		assertEquals(R.drawable.addstory, mark(player, R.id.add));
		assertEquals(1, ((VideoPlayerGalleryPicAdapter) strip.getAdapter()).getPlaying());
	}

	@Test
	public void aVideosPlayIconDownloadsItIntoTheCacheAndPlaysIt() throws Exception {
		byte[] clip = new byte[200000];
		new Random(1).nextBytes(clip);
		JSONObject video = Player.put("/trip/c.mp4", clip);
		FamilyBoardVideoPlayer player = Player.open(video);

		Gallery pages = (Gallery) player.findViewById(R.id.gv_videoplayer);
		Player.until("the play icon", () -> pages.getChildCount() > 0
				&& pages.getChildAt(0).findViewById(R.id.img_image_gallery_item_play).getVisibility() == View.VISIBLE);
		pages.getChildAt(0).findViewById(R.id.img_image_gallery_item_play).performClick();

		VideoView screen = (VideoView) player.findViewById(R.id.videoview_videoplayer);
		File cached = new File(BenQUser.CacheDataPath + video.getString("Key"));
		Player.until("the video playing", () -> screen.isPlaying());
		assertEquals(cached.getPath(), shadowOf(screen).getVideoPath());
		assertArrayEquals(clip, Files.readAllBytes(cached.toPath()));
		assertEquals(View.GONE, pages.getVisibility());
		assertEquals(View.VISIBLE, player.findViewById(R.id.start_pause).getVisibility());
	}
}

/*
 * Checks a picture's story end to end. The story is read from the server with its writer, saved
 * when edited, and shown again with the new writer and time. `openStory` builds the story dialog,
 * binds the button whose icon reflects a saved story, shows the dialog and loads the story of
 * a.jpg.
 */
package com.BraroVex.FAMImobile.Gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.BraroVex.FAMImobile.App;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import host.AppRunner;

import java.text.SimpleDateFormat;

@RunWith(AppRunner.class)
public class GalleryAddStoryTest {

	@Before
	public void fresh() throws Exception {
		App.fresh();
	}

	/** The player's add button opens the story of the picture it shows (as FamilyBoardVideoPlayerController does). */
	static GalleryAddStory openStory(Activity screen, ImageButton add) {
		GalleryAddStory story = new GalleryAddStory(screen);
		// Binding the player's add button lets a saved story switch that button's icon to
		// `R.drawable.story`.
		story.setStory(add);
		story.show();
		story.setpicStory("alice@example.com/familyboard/12/!Gallery/a.jpg");
		return story;
	}

	@Test
	public void aStoryWrittenForAPictureIsKeptAndShownWithItsWriter() throws Exception {
		Activity liveBoard = App.signIn("alice@example.com", "alice123");
		GalleryApp.upload(GalleryApp.photo("a.jpg"), "/!Gallery/a.jpg", "image/jpeg");
		// The seeded story is credited to member 102, expected below as Bob; `StoryUpdateTime` is
		// given in seconds.
		host.Servers.state().getJSONArray("files").getJSONObject(0).put("Story", "At the beach").put("StoryEditor", "102")
				.put("StoryUpdateTime", 1400000000L);
		FamilyBoardGallery gallery = GalleryApp.open(liveBoard);
		ImageButton add = new ImageButton(gallery);

		GalleryAddStory story = openStory(gallery, add);
		EditText text = (EditText) story.findViewById(R.id.et_familyboar_edittext);
		Wait.until("Bob's story", () -> ((TextView) story.findViewById(R.id.gallery_addstory_tv_admin)).getText().toString().equals("Bob"));
		assertEquals("At the beach", text.getText().toString());
		text.setText("Our first trip");
		story.findViewById(R.id.gallery_addstory_btn_ok).performClick();
		// The dialog closes itself once the save completes.
		Wait.until("the story saved", () -> !story.isShowing());
		assertEquals(R.drawable.story, shadowOf(add.getDrawable()).getCreatedFromResId());

		GalleryAddStory again = openStory(gallery, add);
		TextView writer = (TextView) again.findViewById(R.id.gallery_addstory_tv_admin);
		Wait.until("the saved story", () -> writer.getText().toString().equals("Alice"));
		assertEquals("Our first trip", ((EditText) again.findViewById(R.id.et_familyboar_edittext)).getText().toString());
		// Saving replaces the seeded time, so 1400000000 seconds, formatted as milliseconds, must
		// no longer be the date shown.
		assertNotEquals(new SimpleDateFormat("yyyy/MM/dd   HH:mm").format(1400000000000L),
				((TextView) again.findViewById(R.id.gallery_addstory_tv_date)).getText().toString());
	}
}

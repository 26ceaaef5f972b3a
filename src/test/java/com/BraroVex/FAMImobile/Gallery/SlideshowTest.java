/*
 * Tests the gallery slideshow on an album of two uploaded photos, each given a story in the
 * servers' state. The first test picks a transition through the options and transitions dialogs,
 * starts the show, then checks the picture, its animation and the story toast. The second builds
 * the options dialog directly with its own list and start index, then checks which story appears
 * first.
 */
package com.BraroVex.FAMImobile.Gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.BraroVex.FAMImobile.App;
import com.BraroVex.FAMImobile.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.AppRunner;

import java.util.Arrays;

@RunWith(AppRunner.class)
public class SlideshowTest {

	@Before
	public void fresh() throws Exception {
		App.fresh();
	}

	/** An album of two photos, each with its story, opened in the gallery. */
	static FamilyBoardGallery album() throws Exception {
		Activity liveBoard = App.signIn("alice@example.com", "alice123");
		GalleryApp.upload(GalleryApp.photo("a.jpg"), "/!Gallery/a.jpg", "image/jpeg");
		GalleryApp.upload(GalleryApp.photo("b.jpg"), "/!Gallery/b.jpg", "image/jpeg");
		// Relies on the files list keeping upload order: index 0 is a.jpg ("Rainy day") and index
		// 1 is b.jpg ("Sunny day").
		JSONArray files = host.Servers.state().getJSONArray("files");
		files.getJSONObject(0).put("Story", "Rainy day");
		files.getJSONObject(1).put("Story", "Sunny day");
		FamilyBoardGallery gallery = GalleryApp.open(liveBoard);
		GalleryApp.open(gallery, 1);
		GalleryApp.loaded(gallery);
		return gallery;
	}

	/** Starts the slideshow the options dialog shows and waits for its first picture. */
	static ImageView start(Dialog options) {
		options.findViewById(R.id.gallery_slideshowoptions_btn_start).performClick();
		// Starting replaces the options with the show dialog, so the latest dialog must be that
		// type.
		Dialog show = ShadowDialog.getLatestDialog();
		assertTrue(show instanceof GalleryChooseTransitionsShowPic);
		// Services run so the picture download can finish; GalleryWait then lets the looper's
		// clock pass delayed loads.
		App.runServices();
		ImageView picture = (ImageView) show.findViewById(R.id.img_pic_item);
		GalleryWait.until("the first picture", () -> picture.getDrawable() instanceof BitmapDrawable);
		return picture;
	}

	@Test
	public void theChosenTransitionShowsTheAlbumsPicturesWithTheirStories() throws Exception {
		FamilyBoardGallery gallery = album();
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.img_gallery_slideshow).getVisibility());
		gallery.findViewById(R.id.img_gallery_slideshow).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gallery_slideshowoptions_btn_set).performClick();
		Dialog transitions = ShadowDialog.getLatestDialog();
		// The third transition row; the options dialog then labels the choice "Cube", and the show
		// animates with Rotate3d.
		transitions.findViewById(R.id.rl_item3).performClick();
		transitions.findViewById(R.id.gallery_choosetransitions_btn_ok).performClick();
		Dialog options = ShadowDialog.getLatestDialog();
		assertEquals("Cube", ((TextView) options.findViewById(R.id.gallery_slideshowoptions_tv_transitions_item)).getText().toString());

		ImageView picture = start(options);
		assertEquals(1280, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		assertTrue(picture.getAnimation() instanceof Rotate3d);
		GalleryWait.until("the picture's story", () -> "Sunny day".equals(ShadowToast.getTextOfLatestToast()));
		// showedToast checks every toast shown, so any download-error toast during the show fails
		// this.
		assertFalse(ShadowToast.showedToast(gallery.getString(R.string.string_choose_transitions_showpic_downpic_picerror)));
	}

	/** The player opens the options for its own list, on the picture it shows (as FamilyBoardVideoPlayerController does). */
	@Test
	public void aSlideshowStartsAtThePictureItIsGiven() throws Exception {
		FamilyBoardGallery gallery = album();
		GallerySlideshowOptions options = new GallerySlideshowOptions(gallery);
		options.show();
		// The list puts b before a, so start index 1 points at a.jpg.
		options.setpiclist(Arrays.asList("alice@example.com/familyboard-thumbnail/12/!Gallery/b.jpg/",
				"alice@example.com/familyboard-thumbnail/12/!Gallery/a.jpg/"));
		options.setpicnumber(1);

		start(options);
		// Waits for either story so that the check below can tell which came first. "Rainy day"
		// shows the show began at a.jpg, index 1, and not at the head of the list.
		GalleryWait.until("the picture's story", () -> Arrays.asList("Rainy day", "Sunny day").contains(ShadowToast.getTextOfLatestToast()));
		assertEquals("Rainy day", ShadowToast.getTextOfLatestToast());
	}
}

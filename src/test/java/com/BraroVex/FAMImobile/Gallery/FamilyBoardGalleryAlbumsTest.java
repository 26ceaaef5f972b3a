/*
 * Exercises the gallery's album grid. It covers listing albums with cached covers, opening an
 * album and a photo and going back. It also covers creating an album, deleting one after the
 * tokens expire, and titles for names containing a percent sign. Each test seeds the stub server
 * through `GalleryApp.upload`, which queues the item and runs the upload service, then opens the
 * gallery from the live board's menu. Grid names come from `GalleryApp.names`, which waits until
 * every adapter item has a laid-out child.
 */
package com.BraroVex.FAMImobile.Gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.BraroVex.FAMImobile.App;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.Wait;
import com.BraroVex.FAMImobile.VideoPlayer.FamilyBoardVideoPlayer;
import com.BraroVex.FAMImobile.common.BenQUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import host.AppRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(AppRunner.class)
public class FamilyBoardGalleryAlbumsTest {

	@Before
	public void fresh() throws Exception {
		App.fresh();
	}

	@Test
	public void albumsListFoldersWithCoversOpenAFolderAndAFileAndGoBack() throws Exception {
		Activity liveBoard = App.signIn("alice@example.com", "alice123");
		GalleryApp.upload(null, "/Trip/", "folder");
		GalleryApp.upload(GalleryApp.photo("beach.jpg"), "/Trip/beach.jpg", "image/jpeg");
		GalleryApp.upload(GalleryApp.photo("hill.jpg"), "/Trip/hill.jpg", "image/jpeg");
		((JSONObject) host.Servers.state().getJSONArray("files").get(1)).put("Favorite", "Y");
		FamilyBoardGallery gallery = GalleryApp.open(liveBoard);

		assertEquals(Arrays.asList("My favorites", "Gallery", "Trip"), GalleryApp.names(gallery));
		// The Trip cover is a 200-200 thumbnail of hill.jpg cached under the board's thumbnail
		// folder; it appears only after services run, so the wait runs them on every poll.
		String cover = BenQUser.CacheDataPath + "alice@example.com/familyboard-thumbnail/12/Trip/hill.jpg/200-200.jpg";
		GalleryWait.until("the Trip album's cover", () -> {
			App.runServices();
			return new File(cover).isFile();
		});

		// Position 2 is Trip, after the two fixed albums My favorites and Gallery.
		GalleryApp.open(gallery, 2);
		GalleryApp.loaded(gallery);
		assertEquals("Trip(2)", ((TextView) gallery.findViewById(R.id.tv_gallery_action_bar_title)).getText().toString());
		// Photo cells hide their name view, so `names` returns one empty string per photo.
		assertEquals(Arrays.asList("", ""), GalleryApp.names(gallery));
		GalleryApp.open(gallery, 1);
		GalleryApp.loaded(gallery);
		Intent player = shadowOf(gallery).getNextStartedActivity();
		assertEquals(FamilyBoardVideoPlayer.class.getName(), player.getComponent().getClassName());
		// Tapping position 1 plays beach.jpg, and the `Path` extra lists the album's photos with
		// hill.jpg first, matching the grid's order.
		assertEquals("alice@example.com/familyboard/12/Trip/beach.jpg", player.getStringExtra("PlayPath"));
		assertEquals(Arrays.asList("alice@example.com/familyboard/12/Trip/hill.jpg", "alice@example.com/familyboard/12/Trip/beach.jpg"),
				player.getStringArrayListExtra("Path"));

		// In an open album this button returns to the album list, as the repeated names check
		// shows.
		gallery.findViewById(R.id.btn_show_menu).performClick();
		GalleryApp.loaded(gallery);
		assertEquals(Arrays.asList("My favorites", "Gallery", "Trip"), GalleryApp.names(gallery));
		GalleryApp.open(gallery, 0);
		GalleryApp.loaded(gallery);
		assertEquals("My favorites(1)", ((TextView) gallery.findViewById(R.id.tv_gallery_action_bar_title)).getText().toString());
	}

	@Test
	public void aNewAlbumIsPutToS3RegisteredAndListed() throws Exception {
		// The no-argument `open` signs in by itself, so this test starts straight from the
		// gallery.
		FamilyBoardGallery gallery = GalleryApp.open();
		gallery.findViewById(R.id.img_gallery_add).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AddNewFolderDialog);
		((EditText) dialog.findViewById(R.id.et_familyboar_edittext)).setText("Picnic");
		dialog.findViewById(R.id.btn_add_folder_dialog_enter).performClick();
		// Running the services performs the queued creation, after which the album exists as a
		// directory in stub S3.
		App.runServices();

		assertTrue(new File(System.getProperty("stubs.data"), "s3/famiboard/alice@example.com/familyboard/12/Picnic").isDirectory());
		Wait.until("the new album", () -> GalleryApp.names(gallery).equals(Arrays.asList("My favorites", "Gallery", "Picnic")));
	}

	@Test
	public void deletingAnAlbumWithAnExpiredTokenTakesItOffTheListAndS3() throws Exception {
		Activity liveBoard = App.signIn("alice@example.com", "alice123");
		GalleryApp.upload(null, "/Old/", "folder");
		GalleryApp.upload(GalleryApp.photo("old.jpg"), "/Old/old.jpg", "image/jpeg");
		GalleryApp.upload(null, "/Trip/", "folder");
		FamilyBoardGallery gallery = GalleryApp.open(liveBoard);
		assertEquals(Arrays.asList("My favorites", "Gallery", "Old", "Trip"), GalleryApp.names(gallery));
		// Ten seconds ago in epoch seconds, written both to every stub token and to the app's own
		// expiry, so the delete below runs with an expired token.
		long past = System.currentTimeMillis() / 1000 - 10;
		JSONArray tokens = host.Servers.state().getJSONArray("tokens");
		for (int i = 0; i < tokens.length(); i++)
			tokens.getJSONObject(i).put("Expiredate", past);
		BenQUser.setExpiredate(String.valueOf(past));

		GridView grid = GalleryApp.grid(gallery);
		// Long-pressing Trip and cancelling must leave it unmarked, while long-pressing Old and
		// confirming marks it; the `EditFlag` checks tell the two apart.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(3), 3, 3);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_delete_cancel).performClick();
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(2), 2, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_delete_enter).performClick();
		assertEquals("1", ((FamilyBoardGalleryPhotoAdapter) grid.getAdapter()).getItem(2).get("EditFlag"));
		assertEquals("0", ((FamilyBoardGalleryPhotoAdapter) grid.getAdapter()).getItem(3).get("EditFlag"));

		Wait.until("the album to go", () -> GalleryApp.names(gallery).equals(Arrays.asList("My favorites", "Gallery", "Trip")));
		// The album's photo is removed from stub S3 as well, not only from the list.
		assertFalse(new File(System.getProperty("stubs.data"), "s3/famiboard/alice@example.com/familyboard/12/Old/old.jpg").exists());
	}

	@Test
	public void anAlbumWithAPercentInItsNameShowsItsCount() throws Exception {
		Activity liveBoard = App.signIn("alice@example.com", "alice123");
		// The percent sign in the album name must come through unchanged in the title, followed by
		// the count, as "50% off(1)".
		GalleryApp.upload(null, "/50% off/", "folder");
		GalleryApp.upload(GalleryApp.photo("sale.jpg"), "/50% off/sale.jpg", "image/jpeg");
		FamilyBoardGallery gallery = GalleryApp.open(liveBoard);
		assertEquals(Arrays.asList("My favorites", "Gallery", "50% off"), GalleryApp.names(gallery));
		GalleryApp.open(gallery, 2);
		GalleryApp.loaded(gallery);
		assertEquals("50% off(1)", ((TextView) gallery.findViewById(R.id.tv_gallery_action_bar_title)).getText().toString());
	}
}

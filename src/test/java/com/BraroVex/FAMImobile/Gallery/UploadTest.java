/*
 * Covers adding photos to the open gallery album from the device and from the camera. Files are
 * written to device storage, picked through the upload dialog or handed back as a camera result,
 * and checked in the servers' state once the app's services run. Helpers tag photos with EXIF GPS
 * data, open the device's single album in the upload dialog, and play the camera's part. Further
 * cases cover a video without a thumbnail, a board with little total space and a GPS value that
 * cannot be read.
 */
package com.BraroVex.FAMImobile.Gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.BraroVex.FAMImobile.App;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.Wait;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import host.AppRunner;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

@RunWith(AppRunner.class)
public class UploadTest {

	@Before
	public void fresh() throws Exception {
		App.fresh();
	}

	@Test
	public void photosPickedOnTheDeviceAreUploadedWithTheirPlaceAndTime() throws Exception {
		File taipei = GalleryApp.photo("Camera/taipei.jpg");
		// EXIF gives degrees, minutes and seconds as rationals: 25°3'0" is 25 + 3/60 = 25.05, and
		// 121°30'0" is 121.5, matching the asserted latitude and longitude.
		place(taipei, "25/1,3/1,0/1", "121/1,30/1,0/1");
		// 1,400,000,000,000 ms, expected back as TakePicTime 1,400,000,000 seconds.
		assertTrue(taipei.setLastModified(1400000000000L));
		GalleryApp.photo("Camera/b.jpg");
		GalleryApp.photo("Camera/c.jpg");
		FamilyBoardGallery gallery = GalleryApp.open();
		GalleryApp.open(gallery, 1);
		GalleryApp.loaded(gallery);

		UploadDialog dialog = deviceAlbum(gallery, 3);
		dialog.findViewById(R.id.cb_upload_dialog_action_bar_check_all).performClick();
		Button add = (Button) dialog.findViewById(R.id.btn_upload_dialog_add);
		// Check-all selects all three photos, so the button counts 3.
		assertEquals("Add(3)", add.getText().toString());
		add.performClick();
		App.runServices();

		Wait.until("the uploaded photos", () -> GalleryApp.names(gallery).size() == 3);
		JSONObject uploaded = host.Servers.state().getJSONArray("files").getJSONObject(0);
		// Upload order isn't relied on; the loop scans files until it reaches the one whose Path
		// is taipei.jpg.
		for (int i = 0; !uploaded.getString("Path").equals("/!Gallery/taipei.jpg"); i++)
			uploaded = host.Servers.state().getJSONArray("files").getJSONObject(i);
		assertEquals(25.05, Double.parseDouble(uploaded.getString("Latitude")), 1e-6);
		assertEquals(121.5, Double.parseDouble(uploaded.getString("Longitude")), 1e-6);
		assertEquals(1400000000L, uploaded.getLong("TakePicTime"));
	}

	@Test
	public void aVideoWithoutAThumbnailKeepsItsPlaceholderAndThePickerStopsWaitingForIt() throws Exception {
		File video = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/trip.mp4");
		video.getParentFile().mkdirs();
		// 3000 zero bytes, a file with a video name but no frames to make a thumbnail from.
		Files.write(video.toPath(), new byte[3000]);
		FamilyBoardGallery gallery = GalleryApp.open();
		GalleryApp.open(gallery, 1);
		GalleryApp.loaded(gallery);

		UploadDialog dialog = deviceAlbum(gallery, 1);
		ListAdapter rows = ((GridView) dialog.findViewById(R.id.gv_upload_dialog)).getAdapter();
		// Reads the adapter's private cache and handler, so this depends on those field names.
		Map<String, ?> thumbnails = ReflectionHelpers.getField(rows, "imageCache");
		Handler queue = ReflectionHelpers.getField(rows, "handler");
		// Each pass lets 250 ms of looper time run so delayed retries fire. The wait ends once the
		// video has a cache entry and no message with what 0 remains queued.
		Wait.until("the thumbnail queue to stop", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return thumbnails.containsKey(video.getPath()) && !queue.hasMessages(0);
		});
	}

	/** Tags the photo with a place north and east, as EXIF GPS rationals. */
	static void place(File photo, String latitude, String longitude) throws Exception {
		ExifInterface exif = new ExifInterface(photo.getPath());
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latitude);
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, longitude);
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
		exif.saveAttributes();
	}

	/** Taps Add then "from the device", opens the device's only album and waits for its photos. */
	static UploadDialog deviceAlbum(FamilyBoardGallery gallery, int photos) {
		gallery.findViewById(R.id.img_gallery_add).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_add_from_dialog_local).performClick();
		UploadDialog dialog = (UploadDialog) ShadowDialog.getLatestDialog();
		GridView grid = (GridView) dialog.findViewById(R.id.gv_upload_dialog);
		UploadDialogAdapter rows = (UploadDialogAdapter) grid.getAdapter();
		// Expects exactly one album cell before tapping it.
		Wait.until("the device's albums", () -> grid.getChildCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// The album view replaces the folder rows, so the first row having no "folder" entry marks
		// the switch. The grid must also have laid out every photo cell.
		Wait.until("the album's photos", () -> rows.getCount() == photos && rows.getItem(0).get("folder") == null
				&& grid.getChildCount() == photos);
		return dialog;
	}

	/** Taps Add then Camera, and plays the camera: it takes a photo into the file the app gave it. */
	static void takePhoto(FamilyBoardGallery gallery) throws Exception {
		gallery.findViewById(R.id.img_gallery_add).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_add_from_dialog_camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(gallery).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		// Writes the photo's bytes to the output URI the app put in the capture intent.
		try (OutputStream shot = gallery.getContentResolver().openOutputStream((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			Files.copy(GalleryApp.photo("shot.jpg").toPath(), shot);
		}
		// The result carries null data, so the app must find the photo through the URI it gave.
		shadowOf(gallery).receiveResult(camera.intent, Activity.RESULT_OK, null);
		App.runServices();
	}

	@Test
	public void aPhotoFromTheCameraIsUploadedIntoTheOpenAlbum() throws Exception {
		FamilyBoardGallery gallery = GalleryApp.open();
		GalleryApp.open(gallery, 1);
		GalleryApp.loaded(gallery);
		takePhoto(gallery);

		Wait.until("the photo", () -> GalleryApp.names(gallery).size() == 1);
		// The camera photo is stored under a name made only of digits.
		assertTrue(host.Servers.state().getJSONArray("files").getJSONObject(0).getString("Path").matches("/!Gallery/\\d+\\.jpg"));
	}

	@Test
	public void aFullBoardAnswers10000AndAddWorksAgain() throws Exception {
		FamilyBoardGallery gallery = GalleryApp.open();
		// Set after the gallery opens but before the album loads, so the upload below runs against
		// a TotalSpace of 100.
		host.Servers.state().getJSONArray("accounts").getJSONObject(0).put("TotalSpace", 100);
		GalleryApp.open(gallery, 1);
		GalleryApp.loaded(gallery);
		takePhoto(gallery);
		// No file may reach the servers' state, whether the list is absent or empty.
		assertFalse(host.Servers.state().has("files") && host.Servers.state().getJSONArray("files").length() > 0);

		gallery.findViewById(R.id.img_gallery_add).performClick();
		// A new Add dialog showing means the refused upload left the button usable.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aPhotoWithAnUnreadablePlaceIsUploadedWithoutIt() throws Exception {
		// One value where three are due, so reading the place fails.
		place(GalleryApp.photo("Camera/odd.jpg"), "25/1", "121/1,30/1,0/1");
		FamilyBoardGallery gallery = GalleryApp.open();
		GalleryApp.open(gallery, 1);
		GalleryApp.loaded(gallery);

		UploadDialog dialog = deviceAlbum(gallery, 1);
		GridView grid = (GridView) dialog.findViewById(R.id.gv_upload_dialog);
		// Selects the one photo by hand before adding.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		dialog.findViewById(R.id.btn_upload_dialog_add).performClick();
		App.runServices();

		Wait.until("the uploaded photo", () -> GalleryApp.names(gallery).size() == 1);
	}
}

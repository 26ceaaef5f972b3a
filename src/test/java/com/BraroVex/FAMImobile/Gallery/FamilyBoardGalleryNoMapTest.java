/*
 * Checks the gallery on a device without maps. With Google services marked unavailable after
 * sign-in, the menu opens `FamilyBoardGalleryNoMap`, which lists the same albums but hides the
 * Places tab. It then feeds activity results into an open album and expects the upload queue to
 * stay empty.
 */
package com.BraroVex.FAMImobile.Gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;

import com.BraroVex.FAMImobile.App;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.service.UploadService;
import com.BraroVex.FAMImobile.common.BenQUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import host.AppRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(AppRunner.class)
public class FamilyBoardGalleryNoMapTest {

	@Before
	public void fresh() throws Exception {
		App.fresh();
	}

	@Test
	public void withoutMapsTheGalleryHasNoPlacesAndUploadsOnlyCameraShots() throws Exception {
		Activity liveBoard = App.signIn("alice@example.com", "alice123");
		// Set before the menu is opened, since the gallery screen the menu starts depends on it.
		BenQUser.setIsGoogleAvailable(false);
		GalleryApp.upload(null, "/Trip/", "folder");
		Activity gallery = GalleryApp.openFromMenu(liveBoard);

		assertTrue(gallery instanceof FamilyBoardGalleryNoMap);
		assertEquals(Arrays.asList("My favorites", "Gallery", "Trip"), GalleryApp.names(gallery));
		assertEquals(View.GONE, gallery.findViewById(R.id.btn_gallery_action_bar_tab_places).getVisibility());

		GalleryApp.open(gallery, 2);
		GalleryApp.loaded(gallery);
		// A picture is placed at the cache path camera.jpg, then two results arrive: one shaped
		// like a speech recognition result holding "beach", and one with an empty intent.
		Files.copy(GalleryApp.photo("left.jpg").toPath(), new File(BenQUser.CacheDataPath + "camera.jpg").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		Intent said = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("beach")));
		shadowOf(gallery).callOnActivityResult(4105, Activity.RESULT_OK, said);
		shadowOf(gallery).callOnActivityResult(3, Activity.RESULT_OK, new Intent());
		// After both results, no upload has been queued.
		assertEquals(0, UploadService.uploadList.size());
	}
}

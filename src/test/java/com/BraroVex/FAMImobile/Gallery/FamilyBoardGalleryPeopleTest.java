/*
 * Checks the People tab. Members are listed with the number of photos whose Attendees include
 * them, and opening a member lists those photos and plays one. Attendees and a profile picture are
 * written straight into the stub server state before the gallery opens.
 */
package com.BraroVex.FAMImobile.Gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.BraroVex.FAMImobile.App;
import com.BraroVex.FAMImobile.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import host.AppRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(AppRunner.class)
public class FamilyBoardGalleryPeopleTest {

	@Before
	public void fresh() throws Exception {
		App.fresh();
	}

	@Test
	public void membersWithTheirPhotoCountsThenAMembersPhotos() throws Exception {
		Activity liveBoard = App.signIn("alice@example.com", "alice123");
		GalleryApp.upload(GalleryApp.photo("a.jpg"), "/!Gallery/a.jpg", "image/jpeg");
		GalleryApp.upload(GalleryApp.photo("b.jpg"), "/!Gallery/b.jpg", "image/jpeg");
		JSONArray files = host.Servers.state().getJSONArray("files");
		// File 0 names member 102 only, and file 1 names 101 and 102; this yields the counts
		// asserted below, one photo in the second cell and two in Bob's album.
		files.getJSONObject(0).put("Attendees", new JSONArray().put("102"));
		files.getJSONObject(1).put("Attendees", new JSONArray().put("101").put("102"));
		// Bob's profile picture sits at the system path under his login in stub S3; until it is
		// fetched, his cell shows `user_pic_boy`.
		File bobsPicture = new File(System.getProperty("stubs.data"), "s3/famiboard/bob@example.com/system/bob@example.com.jpg");
		bobsPicture.getParentFile().mkdirs();
		Files.copy(GalleryApp.photo("bob.jpg").toPath(), bobsPicture.toPath());
		FamilyBoardGallery gallery = GalleryApp.open(liveBoard);

		gallery.findViewById(R.id.btn_gallery_action_bar_tab_people).performClick();
		GalleryApp.loaded(gallery);
		// The family entry comes first, followed by the members.
		assertEquals(Arrays.asList("Smith family", "Alice", "Bob"), GalleryApp.names(gallery));
		GridView grid = GalleryApp.grid(gallery);
		assertEquals("(1)", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_gallery_folder_number)).getText().toString());
		ImageView bob = (ImageView) grid.getChildAt(2).findViewById(R.id.img_gallery_folder_pic);
		// The picture is fetched by the services, so each poll runs them until the drawable is no
		// longer the default.
		GalleryWait.until("Bob's picture", () -> {
			App.runServices();
			return shadowOf(bob.getDrawable()).getCreatedFromResId() != R.drawable.user_pic_boy;
		});

		GalleryApp.open(gallery, 2);
		GalleryApp.loaded(gallery);
		assertEquals("Bob(2)", ((TextView) gallery.findViewById(R.id.tv_gallery_action_bar_title)).getText().toString());
		assertEquals(2, GalleryApp.names(gallery).size());
		GalleryApp.open(gallery, 0);
		GalleryApp.loaded(gallery);
		// The first photo in Bob's list is b.jpg, and the `Page` extra marks the player as opened
		// from the People tab.
		Intent player = shadowOf(gallery).getNextStartedActivity();
		assertEquals("GalleryPeople", player.getStringExtra("Page"));
		assertEquals("alice@example.com/familyboard/12/!Gallery/b.jpg", player.getStringExtra("PlayPath"));
	}
}

/*
 * Checks the Places tab: photos uploaded with coordinates become map pins, tapping a pin lists the
 * cities in its area, and opening a city lists its photos. `places()` switches to the tab, waits
 * for loading and takes the map view's first overlay. Other tests cover a Taiwan photo whose city
 * lists regions, a failed place load, and a place whose photos were removed after its pins were
 * built.
 */
package com.BraroVex.FAMImobile.Gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.BraroVex.FAMImobile.App;
import com.BraroVex.FAMImobile.R;
import com.google.android.maps.MapView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import host.AppRunner;

import java.util.Arrays;

@RunWith(AppRunner.class)
public class FamilyBoardGalleryPlacesTest {

	@Before
	public void fresh() throws Exception {
		App.fresh();
	}

	/** Opens the Places tab and returns its overlay of pins. */
	static GalleryPlacesMapOverlay places(FamilyBoardGallery gallery) {
		gallery.findViewById(R.id.btn_gallery_action_bar_tab_places).performClick();
		GalleryApp.loaded(gallery);
		// The pins are expected as the map's first overlay; the cast fails if another overlay
		// comes first.
		return (GalleryPlacesMapOverlay) ((MapView) gallery.findViewById(R.id.gallery_map)).getOverlays().get(0);
	}

	static String title(Activity gallery) {
		return ((TextView) gallery.findViewById(R.id.tv_gallery_action_bar_title)).getText().toString();
	}

	@Test
	public void pinsForThePlacesThenACitysPhotos() throws Exception {
		Activity liveBoard = App.signIn("alice@example.com", "alice123");
		GalleryApp.upload(GalleryApp.photo("a.jpg"), "/!Gallery/a.jpg", "image/jpeg", "25.05", "121.5");
		GalleryApp.upload(GalleryApp.photo("b.jpg"), "/!Gallery/b.jpg", "image/jpeg", "25.2", "121.6");
		GalleryApp.upload(GalleryApp.photo("c.jpg"), "/!Gallery/c.jpg", "image/jpeg", "35.6", "139.7");
		FamilyBoardGallery gallery = GalleryApp.open(liveBoard);

		GalleryPlacesMapOverlay pins = places(gallery);
		// a.jpg and b.jpg both fall in the 20-30N, 120-130E cell, while c.jpg lies at 35.6N
		// 139.7E, so three photos make two pins.
		assertEquals(2, pins.size());
		assertEquals("20-30N120-130E", pins.getItem(0).getTitle());
		// 25125000 is the mean of 25.05 and 25.2 in millionths of a degree, placing the pin midway
		// between its two photos.
		assertEquals(25125000, pins.getItem(0).getPoint().getLatitudeE6());
		pins.onTap(0);
		GalleryApp.loaded(gallery);
		// Both photos truncate to 25N 121E, so the cell lists All plus one city holding two
		// photos.
		assertEquals(Arrays.asList("All", "25N121E"), GalleryApp.names(gallery));
		assertEquals("(2)", ((TextView) GalleryApp.grid(gallery).getChildAt(1).findViewById(R.id.tv_gallery_folder_number)).getText().toString());
		// The title carries the cell's count of cities, here one, and is polled for rather than
		// read once.
		GalleryWait.until("the country's name", () -> title(gallery).equals("20-30N120-130E(1)"));

		GalleryApp.open(gallery, 1);
		GalleryApp.loaded(gallery);
		// Inside the city both photos are shown, with b.jpg at position 0.
		assertEquals(2, GalleryApp.names(gallery).size());
		GalleryApp.open(gallery, 0);
		GalleryApp.loaded(gallery);
		Intent player = shadowOf(gallery).getNextStartedActivity();
		assertEquals("GalleryPlaces", player.getStringExtra("Page"));
		assertEquals("alice@example.com/familyboard/12/!Gallery/b.jpg", player.getStringExtra("PlayPath"));

		// The first press goes back to the city list; the second leaves the list and shows the map
		// again.
		gallery.findViewById(R.id.btn_show_menu).performClick();
		GalleryApp.loaded(gallery);
		assertEquals(Arrays.asList("All", "25N121E"), GalleryApp.names(gallery));
		gallery.findViewById(R.id.btn_show_menu).performClick();
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.gallery_map).getVisibility());
	}

	@Test
	public void aTaiwanCityListsItsRegions() throws Exception {
		Activity liveBoard = App.signIn("alice@example.com", "alice123");
		GalleryApp.upload(GalleryApp.photo("a.jpg"), "/!Gallery/a.jpg", "image/jpeg", "25.03", "121.56");
		JSONObject photo = host.Servers.state().getJSONArray("files").getJSONObject(0);
		// Setting Country TW with City and Region on the stub record makes the list show Taipei,
		// and opening Taipei lists the region Xinyi before any photos.
		photo.put("Country", "TW").put("City", "Taipei").put("Region", "Xinyi");
		FamilyBoardGallery gallery = GalleryApp.open(liveBoard);

		places(gallery).onTap(0);
		GalleryApp.loaded(gallery);
		assertEquals(Arrays.asList("All", "Taipei"), GalleryApp.names(gallery));
		GalleryApp.open(gallery, 1);
		GalleryApp.loaded(gallery);
		assertEquals(Arrays.asList("All", "Xinyi"), GalleryApp.names(gallery));
		GalleryApp.open(gallery, 1);
		GalleryApp.loaded(gallery);
		// Opening the region leaves just the one photo.
		assertEquals(1, GalleryApp.names(gallery).size());
	}

	@Test
	public void aFailedPlaceLoadLetsGoOfTheScreen() throws Exception {
		Activity liveBoard = App.signIn("alice@example.com", "alice123");
		GalleryApp.upload(GalleryApp.photo("a.jpg"), "/!Gallery/a.jpg", "image/jpeg", "25.03", "121.56");
		FamilyBoardGallery gallery = GalleryApp.open(liveBoard);
		GalleryPlacesMapOverlay pins = places(gallery);
		// Removing the board from stub state after the pins exist makes the tap's place load fail;
		// `loaded()` returning shows the progress overlay is hidden anyway.
		host.Servers.state().getJSONArray("boards").remove(0);

		pins.onTap(0);
		GalleryApp.loaded(gallery);
	}

	@Test
	public void aPlaceWhosePhotosAreGoneShowsAnEmptyList() throws Exception {
		Activity liveBoard = App.signIn("alice@example.com", "alice123");
		GalleryApp.upload(GalleryApp.photo("a.jpg"), "/!Gallery/a.jpg", "image/jpeg", "35.6", "139.7");
		FamilyBoardGallery gallery = GalleryApp.open(liveBoard);
		GalleryPlacesMapOverlay pins = places(gallery);
		// The photo is removed after its pin was built, so the tap loads a place with nothing left
		// in it.
		host.Servers.state().getJSONArray("files").remove(0);

		pins.onTap(0);
		GalleryApp.loaded(gallery);
		assertEquals(0, GalleryApp.grid(gallery).getAdapter().getCount());
	}
}

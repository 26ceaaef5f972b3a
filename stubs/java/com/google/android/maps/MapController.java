/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps). No map is rendered, so moving
 * and zooming change nothing on screen.
 */
package com.google.android.maps;

public class MapController {

	public int setZoom(int zoomLevel) {
		return zoomLevel;
	}

	public void animateTo(GeoPoint point) {
	}
}

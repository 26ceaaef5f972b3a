package com.BraroVex.FAMImobile.Gallery;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * One pin per place of the board's photos. A tap on a pin shows that place's photos, and keeps the
 * pin's position in startLoc, where the map centres when it is shown again.
 */
class GalleryPlacesMapOverlay extends ItemizedOverlay<OverlayItem> {
	private final ArrayList<OverlayItem> items;
	private final FamilyBoardGallery.ShowWindow showWindow;
	private final String[] startLoc;

	GalleryPlacesMapOverlay(Context context, String fbid, Drawable pin, ArrayList<OverlayItem> items,
			FamilyBoardGallery.ShowWindow showWindow, String[] startLoc) {
		super(boundCenterBottom(pin));
		this.items = items;
		this.showWindow = showWindow;
		this.startLoc = startLoc;
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	protected boolean onTap(int index) {
		OverlayItem item = items.get(index);
		startLoc[0] = String.valueOf(item.getPoint().getLatitudeE6() / 1E6);
		startLoc[1] = String.valueOf(item.getPoint().getLongitudeE6() / 1E6);
		showWindow.showView(item.getTitle());
		return true;
	}
}

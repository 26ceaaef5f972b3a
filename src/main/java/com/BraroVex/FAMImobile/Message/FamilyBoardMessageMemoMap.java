/*
 * Opens a screen holding the map view from its layout and keeps the map's controller for moving or
 * zooming the map.
 */
package com.BraroVex.FAMImobile.Message;

import android.os.Bundle;

import com.BraroVex.FAMImobile.R;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

public class FamilyBoardMessageMemoMap extends MapActivity{
	private MapView fami_map ;
	private MapController mapController;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_message_add_memo_map);
		fami_map = (MapView)findViewById(R.id.fami_map);
		
		
		mapController = fami_map.getController();
	}
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

}

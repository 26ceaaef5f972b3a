/*
 * Shows a family board's photo locations as pins on a map inside a layout. init binds the child
 * pin images and the MapView and stores the collaborators, so it must run before create. create
 * picks random pin images and starts PicLocaGroupTask. That task fetches location groups through
 * an ExecuteListener, turns them into OverlayItems in mOverlays, centres the map on startLoc and
 * adds one GalleryPlacesMapOverlay. A failed fetch still builds the map, centred on defLoc with no
 * items, and clear() empties the items and overlays.
 */
package com.BraroVex.FAMImobile.Gallery;

import android.content.Context;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.common.BenQUser;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FamilyBoardGalleryPlacesMap extends RelativeLayout
{
	private final String TAG = "FamilyBoardGalleryPlaces";

	private Context context;

	private ResultController resultController;

	private MapView map;

	private MapController mapController;

	private ImageView left_pin, right_pin;

	private Geocoder gc;

	private FamilyBoardGallery.ShowWindow showWindow;

	private final int[] pin = new int[]
		{
				R.drawable.pin_red, R.drawable.pin_blue, R.drawable.pin_green
		};

	/**
	 * Fallback centre as latitude and longitude strings, used on a first load and after any failed
	 * fetch.
	 */
	private final String[] defLoc = new String[]
		{
				"23.69781", "120.960515"
		};

	private String[] startLoc;

	private List<Overlay> MapOverlays;

	private ArrayList<OverlayItem> mOverlays;

	private FamilyBoardGallery.TitleControl title;

	/**
	 * True when create was asked to keep startLoc from the previous load instead of resetting it
	 * to defLoc.
	 */
	private boolean isBackToMap;

	public FamilyBoardGalleryPlacesMap(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public void init(ResultController resultController, FamilyBoardGallery.ShowWindow showWindow, FamilyBoardGallery.TitleControl title)
	{
		left_pin = (ImageView) findViewById(R.id.img_gallery_left_pin);
		right_pin = (ImageView) findViewById(R.id.img_gallery_right_pin);
		map = (MapView) findViewById(R.id.gallery_map);
		this.resultController = resultController;
		this.showWindow = showWindow;
		this.title = title;
	}

	public void create(boolean isBackToMap)
	{
		this.isBackToMap = isBackToMap;

		// Each roll is 0 to 99: above 66 (33 values) gives pin[0], 34 to 66 gives pin[1], and 0 to
		// 33 gives pin[2]; for example 50 gives pin[1].
		int[] ran = new int[2];
		ran[0] = (int) (Math.random() * 100);
		ran[1] = (int) (Math.random() * 100);
		if (ran[0] > 66)
		{
			left_pin.setImageResource(pin[0]);
		}
		else if (ran[0] > 33)
		{
			left_pin.setImageResource(pin[1]);
		}
		else
		{
			left_pin.setImageResource(pin[2]);
		}
		if (ran[1] > 66)
		{
			right_pin.setImageResource(pin[0]);
		}
		else if (ran[1] > 33)
		{
			right_pin.setImageResource(pin[1]);
		}
		else
		{
			right_pin.setImageResource(pin[2]);
		}

		gc = new Geocoder(context);

		PicLocaGroupTask mPicLocaGroupTask = new PicLocaGroupTask();
		mPicLocaGroupTask.execute(new String[] { BenQUser.getFamilyboardID() });
	}

	class PicLocaGroupTask extends AsyncTask<String, Void, Boolean>
	{
		private PicLocaExecuteListener picLoca;

		@Override
		protected Boolean doInBackground(String... params)
		{
			resultController.getPicLocaGroup(params[0], picLoca = new PicLocaExecuteListener());

			// The flag and the result are read right after getPicLocaGroup returns, so only a
			// listener call made before then counts.
			return picLoca.getEventCode();
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);

			if (result)
			{
				// when returning to the map, keep the previous start location
				if (!isBackToMap)
				{
					startLoc = defLoc;
				}
				setMapOverlays(picLoca.getResult());
			}
			else
			{
				errorSet();
			}

			// Map setup runs on success and failure alike, so the view is always centred and
			// zoomed, even with no items.
			mapController = map.getController();
			map.setSatellite(false);
			map.setStreetView(true);
			map.displayZoomControls(true);
			mapController.setZoom(9);
			// Degrees are scaled by 1E6 and truncated to the integer micro-degrees GeoPoint takes;
			// for example 25.5 becomes 25500000.
			GeoPoint geoPoint = new GeoPoint((int) (Double.valueOf(startLoc[0]) * 1E6), (int) (Double.valueOf(startLoc[1]) * 1E6));
			mapController.animateTo(geoPoint);

			GalleryPlacesMapOverlay ovrelay = new GalleryPlacesMapOverlay(context, BenQUser.getFamilyboardID(), getResources().getDrawable(R.drawable.gallery_place_map_pin), mOverlays,
					showWindow, startLoc);
			// Each completed task appends one more overlay to the map's list; clear() is what
			// removes them.
			MapOverlays = map.getOverlays();
			MapOverlays.add(ovrelay);

			title.showLoading(false);
		}
	}

	private void setMapOverlays(ArrayList<HashMap<String, Object>> result)
	{
		// One list is reused and emptied first, so the overlay built in the same onPostExecute
		// sees only this load's items; a null result leaves it empty.
		if (mOverlays == null)
		{
			mOverlays = new ArrayList<OverlayItem>();
		}
		else
		{
			mOverlays.clear();
		}

		if (result != null)
		{
			for (HashMap<String, Object> hash : result)
			{
				// CityLatLng is split at the comma as "lat,lng"; "25.5,121.0" gives a pin at
				// (25500000, 121000000) titled with Country and with an empty snippet.
				String[] city = ((String) hash.get("CityLatLng")).split(",");
				mOverlays.add(new OverlayItem(new GeoPoint((int) (Double.valueOf(city[0]) * 1E6), (int) (Double.valueOf(city[1]) * 1E6)), (String) hash.get("Country"), ""));
			}
		}
	}

	public void clear()
	{
		if (mOverlays != null)
		{
			mOverlays.clear();
		}

		if (MapOverlays != null)
		{
			MapOverlays.clear();
		}

		if (map != null)
		{
			map.clearAnimation();
		}
	}

	private void errorSet()
	{
		// Failure falls back to defLoc even when isBackToMap asked to keep the old centre.
		startLoc = defLoc;
		setMapOverlays(null);
	}

	class PicLocaExecuteListener implements ExecuteListener
	{
		/**
		 * Set true only for EVENT_RESULT_OK with ResultCode 1. The other codes are only logged,
		 * which leaves event false and the result null, so the task takes errorSet.
		 */
		private boolean event = false;

		private ArrayList<HashMap<String, Object>> resultHashMap;

		@Override
		public void executeFinished(int eventCode, HashMap<String, Object> result)
		{
			if (eventCode == ExecuteListener.EVENT_RESULT_OK)
			{
			    Log.i(TAG, "EVENT_RESULT_OK");
				if (result != null)
				{
					if ((Integer) result.get("ResultCode") == 1)
					{
						resultHashMap = (ArrayList<HashMap<String, Object>>) result.get("result");
						event = true;
					}
				}
			}
			else if (eventCode == ExecuteListener.EVENT_RESULT_ERROR)
			{
				Log.i(TAG, "EVENT_RESULT_ERROR");
			}
			else if (eventCode == ExecuteListener.EVENT_RESULT_JSON_PARSING_ERROR)
			{
				Log.i(TAG, "EVENT_RESULT_JSON_PARSING_ERROR");
			}
			else if (eventCode == ExecuteListener.EVENT_RESULT_NO_JSON_DATA_ERROR)
			{
				Log.i(TAG, "EVENT_RESULT_NO_JSON_DATA_ERROR");
			}
		}

		public boolean getEventCode()
		{
			return event;
		}

		public ArrayList<HashMap<String, Object>> getResult()
		{
			return resultHashMap;
		}
	}
}

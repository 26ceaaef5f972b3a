/*
 * Drives a place-based drill-down in one shared GridView: a country's cities, then either a city's
 * photos or, for country "TW", that city's regions and then a region's photos, and finally a
 * player for a tapped photo. Each level is fetched by an AsyncTask whose doInBackground calls
 * ResultController with a listener; the listener fills the shared resultList and tags every row
 * with a kind. On success the task points the adapter at that level's row keys and starts
 * SetListToAdapterTask, which loads the list and installs the click listener for the next level.
 * The fields country, city and region hold the current path, and onKeyDown walks it back one level
 * at a time.
 */
package com.BraroVex.FAMImobile.Gallery;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.VideoPlayer.FamilyBoardVideoPlayer;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Not a View itself: it borrows the grid, title and window controls from FamilyBoardGallery, and
 * create must run before getSlideList or any tap, since adapter is null until then.
 */
public class FamilyBoardGalleryPlacesPhoto {
	private final String TAG = "FamilyBoardGalleryPlacesPhoto";
	
	private Context context;
	private GridView gv;
	private ResultController resultController;
	private FamilyBoardGalleryPhotoAdapter adapter;
	/**
	 * Shared by every listener and handed to the adapter; each fetch replaces it on success, or
	 * empties it on codes 2, 4 and 5.
	 */
	private ArrayList<HashMap<String, Object>> resultList;
	
	/**
	 * The current drill-down path: create sets country, cityClick sets city, areaClick sets
	 * region, and onKeyDown nulls the deepest one that is set.
	 */
	private String country;
	private String city;
	private String region;
	/**
	 * True only when country equals "TW" exactly (case-sensitive); it sends city taps to the
	 * region level instead of straight to photos.
	 */
	private boolean isTW;
	private FamilyBoardGallery.TitleControl title;
	private FamilyBoardGallery.ShowWindow showWindow;
	
	/**
	 * Localized label of the synthetic first row; taps are matched against it by title, so a real
	 * city or region with the same name is handled as this row.
	 */
	private final String ALL;
	
	/**
	 * Every row gets this key set to type[FOLDER] for city and region rows or type[IMAGE] for
	 * photos; getSlideList and GoToPlayerTask filter rows on it.
	 */
	private final String TYPE = "MineTypeGroup";
	private final int FOLDER = 0;
	private final int IMAGE = 1;
	private final int VIDEO = 2;
	private final String[] type = { "_folder", "image", "video" };
	
	/**
	 * Reads ALL from resources once, so context must be usable here; no fetch starts until create.
	 */
	public FamilyBoardGalleryPlacesPhoto(Context context, GridView gv,
			ResultController resultController, FamilyBoardGallery.ShowWindow showWindow,
			FamilyBoardGallery.TitleControl title) {
		this.context = context;
		this.gv = gv;
		this.resultController = resultController;
		this.showWindow = showWindow;
		this.title = title;
		ALL = context.getResources().getString(R.string.places_all);
	}
	
	/**
	 * Starts at the city level of country: shows loading, records whether it is Taiwan, reuses the
	 * grid's current adapter, which must then be a FamilyBoardGalleryPhotoAdapter or the cast
	 * throws, or makes a new one, then fetches the cities. A null country throws
	 * NullPointerException on equals.
	 */
	public void create(String country) {
		title.showLoading(true);
		this.country = country;
		if (country.equals("TW")) isTW = true;
		else isTW = false;
		if (gv.getAdapter() == null) {
			adapter = new FamilyBoardGalleryPhotoAdapter(context);
		} else {
			adapter = (FamilyBoardGalleryPhotoAdapter) gv.getAdapter();
		}
		adapter.setTitle(title);
		PicListByCountryTask mPicListByCountryTokenTask = new PicListByCountryTask();
		mPicListByCountryTokenTask.execute(
				new String[]{BenQUser.getFamilyboardID(), country});
	}
	
	/**
	 * Back step: with region set it reloads the regions of city; with only city set it reloads the
	 * cities of country; with neither it nulls country, switches the window to view 2 and empties
	 * adapter and list. Example: Taiwan, city A, region B, then three presses give A's regions,
	 * the cities, then leaving.
	 */
	public void onKeyDown() {
		if (region != null && !region.equals("")) {
			title.showLoading(true);
			// region is cleared before the fetch returns, so a second press during loading already
			// takes the city branch.
			region = null;
			
			PicListByTaiwanCityTask mPicListByTaiwanCityTokenTask =
					new PicListByTaiwanCityTask();
			mPicListByTaiwanCityTokenTask.execute(new String[]{
					BenQUser.getFamilyboardID(), city});
		} else if (city != null && !city.equals("")) {
			title.showLoading(true);
			city = null;
			
			PicListByCountryTask mPicListByCountryTokenTask = new PicListByCountryTask();
			mPicListByCountryTokenTask.execute(
					new String[]{BenQUser.getFamilyboardID(), country});
		} else {
			country = null;
			showWindow.showView(2);
			clear();
		}
	}
	
	/**
	 * Thumbnail paths of image rows, in adapter order; at the city and region levels every row is
	 * a folder, so the list comes back empty.
	 */
	public ArrayList<String> getSlideList() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getType(i) != null && adapter.getType(i).equals(type[IMAGE]))
				list.add(adapter.getThPath(i));
		}
		return list;
	}
	
	/**
	 * Handles a tap on a city row: the ALL row goes straight to photos with its label lower-cased,
	 * other Taiwan cities open their region list, and cities elsewhere open their photos. city
	 * keeps the tapped title, ALL included, so onKeyDown returns to the cities.
	 */
	private AdapterView.OnItemClickListener cityClick =
			new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			title.showLoading(true);
			city = adapter.getTitle(arg2);
			if (city.equals(ALL)) {
				PicListByCityTask mPicListByCityTokenTask = new PicListByCityTask();
				mPicListByCityTokenTask.execute(
						new String[]{BenQUser.getFamilyboardID(),
								country, city.toLowerCase()});
			} else if (isTW) {
				PicListByTaiwanCityTask mPicListByTaiwanCityTokenTask =
						new PicListByTaiwanCityTask();
				mPicListByTaiwanCityTokenTask.execute(new String[]{
						BenQUser.getFamilyboardID(), city});
			} else {
				PicListByCityTask mPicListByCityTokenTask = new PicListByCityTask();
				mPicListByCityTokenTask.execute(
						new String[]{BenQUser.getFamilyboardID(), country, city});
			}
		}
	};
	
	/**
	 * Handles a tap on a Taiwan region row; the ALL row is sent as the lower-cased label, and
	 * region is stored either way so onKeyDown can return to the region list.
	 */
	private AdapterView.OnItemClickListener areaClick =
			new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			title.showLoading(true);
			if (adapter.getTitle(arg2).equals(ALL)) {
				region = ALL.toLowerCase();
			} else {
				region = adapter.getTitle(arg2);
			}
			
			PicListByRegionTask mPicListByRegionTokenTask = new PicListByRegionTask();
			mPicListByRegionTokenTask.execute(new String[]{
					BenQUser.getFamilyboardID(), city, region});
		}
	};
	
	/**
	 * Opens the player for the tapped position; GoToPlayerTask turns the loading indicator off
	 * again.
	 */
	private AdapterView.OnItemClickListener photoClick =
			new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			title.showLoading(true);
			
			GoToPlayerTask mGoToPlayerTask = new GoToPlayerTask();
			mGoToPlayerTask.execute(new Integer[]{arg2});
		}
	};
	
	private void clear() {
		if (adapter != null) adapter.toClear();
		if (resultList != null) resultList.clear();
	}
	
	/**
	 * Collects a country's city rows; event turns true only for eventCode 1 with ResultCode 1, and
	 * the fetch task reads it through getEventCode once the controller call has returned.
	 */
	class CityListener implements ExecuteListener {
		private boolean event = false;
		private String number;
		
		public void executeFinished(int eventCode,
				HashMap<String, Object> resultHashMap) {
			if (eventCode == 1) {
				Log.i(TAG, "CityListener = EVENT_RESULT_OK");
				if (resultHashMap != null && (Integer) resultHashMap.get("ResultCode") == 1) {
					number = String.valueOf(
							(Integer) resultHashMap.get("totalCount"));
					resultList = (ArrayList<HashMap<String, Object>>) resultHashMap.get("result");
					int num = 0;
					// PicNums arrives as a string and is summed for the ALL row, so a non-numeric
					// value throws NumberFormatException; cities with "3" and "5" give 8.
					for (HashMap<String, Object> hash : resultList) {
						num += Integer.valueOf((String) hash.get("PicNums"));
						hash.put(TYPE, type[FOLDER]);
					}
					
					// Prepend an "All" entry holding the total count
					if (!resultList.isEmpty()) {
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("City", ALL);
						hashMap.put("PicNums", String.valueOf(num));
						// The ALL row copies kind, date and thumbnail from the first city, so it
						// shows that city's picture; an empty result gets no ALL row at all.
						hashMap.put(TYPE, (String) resultList.get(0).get(TYPE));
						hashMap.put("MDate", (String) resultList.get(0).get("MDate"));
						hashMap.put("ThumbnailPath", (String) resultList.get(0)
								.get("ThumbnailPath"));
						// Inserting at index 0 keeps ALL first: [A, B] becomes [ALL, A, B].
						resultList.add(0, hashMap);
					}
					
					event = true;
				}
			} else if (eventCode == 2) {
				Log.i(TAG, "CityListener = EVENT_RESULT_ERROR");
				if (resultList == null) {
					resultList = new ArrayList<HashMap<String, Object>>();
				} else {
					resultList.clear();
				}
			} else if (eventCode == 4) {
				Log.i(TAG, "CityListener = EVENT_RESULT_JSON_PARSING_ERROR");
				if (resultList == null) {
					resultList = new ArrayList<HashMap<String, Object>>();
				} else {
					resultList.clear();
				}
			} else if (eventCode == 5) {
				Log.i(TAG, "CityListener = EVENT_RESULT_NO_JSON_DATA_ERROR");
				if (resultList == null) {
					resultList = new ArrayList<HashMap<String, Object>>();
				} else {
					resultList.clear();
				}
			}
		}
		
		public boolean getEventCode() {
			return event;
		}
		
		public String getNumber() {
			return number;
		}
	}
	
	/**
	 * Works like CityListener, but for one Taiwan city's regions, and labels its ALL row under the
	 * "Region" key.
	 */
	class AreaListener implements ExecuteListener {
		private boolean event = false;
		private String number;
		
		public void executeFinished(int eventCode,
				HashMap<String, Object> resultHashMap) {
			if (eventCode == 1) {
				Log.i(TAG, "AreaListener = EVENT_RESULT_OK");
				if (resultHashMap != null && (Integer) resultHashMap.get("ResultCode") == 1) {
					number = String.valueOf(
							(Integer) resultHashMap.get("totalCount"));
					resultList = (ArrayList<HashMap<String, Object>>) resultHashMap.get("result");
					int num = 0;
					for (HashMap<String, Object> hash : resultList) {
						num += Integer.valueOf((String) hash.get("PicNums"));
						hash.put(TYPE, type[FOLDER]);
					}
					
					// Prepend an "All" entry holding the total count
					if (!resultList.isEmpty()) {
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("Region", ALL);
						hashMap.put("PicNums", String.valueOf(num));
						hashMap.put(TYPE, (String) resultList.get(0).get(TYPE));
						hashMap.put("MDate", (String) resultList.get(0).get("MDate"));
						hashMap.put("ThumbnailPath", (String) resultList.get(0)
								.get("ThumbnailPath"));
						resultList.add(0, hashMap);
					}
					
					event = true;
				}
			} else if (eventCode == 2) {
				Log.i(TAG, "AreaListener = EVENT_RESULT_ERROR");
				if (resultList == null) {
					resultList = new ArrayList<HashMap<String, Object>>();
				} else {
					resultList.clear();
				}
			} else if (eventCode == 4) {
				Log.i(TAG, "AreaListener = EVENT_RESULT_JSON_PARSING_ERROR");
				if (resultList == null) {
					resultList = new ArrayList<HashMap<String, Object>>();
				} else {
					resultList.clear();
				}
			} else if (eventCode == 5) {
				Log.i(TAG, "AreaListener = EVENT_RESULT_NO_JSON_DATA_ERROR");
				if (resultList == null) {
					resultList = new ArrayList<HashMap<String, Object>>();
				} else {
					resultList.clear();
				}
			}
		}
		
		public boolean getEventCode() {
			return event;
		}
		
		public String getNumber() {
			return number;
		}
	}
	
	/**
	 * Tags every photo of a city as an image and adds no ALL row; the count shown comes straight
	 * from totalCount.
	 */
	class PhotoListener implements ExecuteListener {
		private boolean event = false;
		private String number;
		
		public void executeFinished(int eventCode,
				HashMap<String, Object> resultHashMap) {
			if (eventCode == 1) {
				Log.i(TAG, "PhotoListener = EVENT_RESULT_OK");
				if (resultHashMap != null && (Integer) resultHashMap.get("ResultCode") == 1) {
					number = String.valueOf(
							(Integer) resultHashMap.get("totalCount"));
					resultList = (ArrayList<HashMap<String, Object>>) resultHashMap.get("result");
					for (HashMap<String, Object> hash : resultList) {
						hash.put(TYPE, type[IMAGE]);
					}
					
					event = true;
				}
			} else if (eventCode == 2) {
				Log.i(TAG, "PhotoListener = EVENT_RESULT_ERROR");
				if (resultList == null) {
					resultList = new ArrayList<HashMap<String, Object>>();
				} else {
					resultList.clear();
				}
			} else if (eventCode == 4) {
				Log.i(TAG, "PhotoListener = EVENT_RESULT_JSON_PARSING_ERROR");
				if (resultList == null) {
					resultList = new ArrayList<HashMap<String, Object>>();
				} else {
					resultList.clear();
				}
			} else if (eventCode == 5) {
				Log.i(TAG, "PhotoListener = EVENT_RESULT_NO_JSON_DATA_ERROR");
				if (resultList == null) {
					resultList = new ArrayList<HashMap<String, Object>>();
				} else {
					resultList.clear();
				}
			}
		}
		
		public boolean getEventCode() {
			return event;
		}
		
		public String getNumber() {
			return number;
		}
	}
	
	/**
	 * Same handling as PhotoListener, applied to the photos of one Taiwan region.
	 */
	class TwAreaPhotoListener implements ExecuteListener {
		private boolean event = false;
		private String number;
		
		public void executeFinished(int eventCode,
				HashMap<String, Object> resultHashMap) {
			if (eventCode == 1) {
				Log.i(TAG, "TwAreaPhotoListener = EVENT_RESULT_OK");
				if (resultHashMap != null && (Integer) resultHashMap.get("ResultCode") == 1) {
					number = String.valueOf(
							(Integer) resultHashMap.get("totalCount"));
					resultList = (ArrayList<HashMap<String, Object>>) resultHashMap.get("result");
					for (HashMap<String, Object> hash : resultList) {
						hash.put(TYPE, type[IMAGE]);
					}
					
					event = true;
				}
			} else if (eventCode == 2) {
				Log.i(TAG, "TwAreaPhotoListener = EVENT_RESULT_ERROR");
				if (resultList == null) {
					resultList = new ArrayList<HashMap<String, Object>>();
				} else {
					resultList.clear();
				}
			} else if (eventCode == 4) {
				Log.i(TAG, "TwAreaPhotoListener = EVENT_RESULT_JSON_PARSING_ERROR");
				if (resultList == null) {
					resultList = new ArrayList<HashMap<String, Object>>();
				} else {
					resultList.clear();
				}
			} else if (eventCode == 5) {
				Log.i(TAG, "TwAreaPhotoListener = EVENT_RESULT_NO_JSON_DATA_ERROR");
				if (resultList == null) {
					resultList = new ArrayList<HashMap<String, Object>>();
				} else {
					resultList.clear();
				}
			}
		}
		
		public boolean getEventCode() {
			return event;
		}
		
		public String getNumber() {
			return number;
		}
	}
	
	/**
	 * Second stage of every fetch: setList runs off the UI thread, then onPostExecute picks the
	 * click listener for the level, reattaches the adapter and ends loading.
	 */
	class SetListToAdapterTask extends AsyncTask<Integer, Void, Integer> {
		
		@Override
		protected Integer doInBackground(Integer... arg0) {
			adapter.setList(resultList);
			return arg0[0];
		}
		
		// 0: cities, 1: Taiwan regions, 2 and 3: photos
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch(result) {
			case 0:
				title.addControl(View.GONE);
				// 8 is the value of View.GONE, so the slideshow control stays hidden at both
				// folder levels and is shown only with photos.
				title.slideShowControl(8);
				gv.setOnItemClickListener(cityClick);
				break;
			case 1:
				title.addControl(View.GONE);
				title.slideShowControl(8);
				gv.setOnItemClickListener(areaClick);
				break;
			case 2:
				title.addControl(View.GONE);
				title.slideShowControl(View.VISIBLE);
				gv.setOnItemClickListener(photoClick);
				break;
			case 3:
				title.addControl(View.GONE);
				title.slideShowControl(View.VISIBLE);
				gv.setOnItemClickListener(photoClick);
				break;
			}
			
			// Reattaching only after keys and list are both set makes the grid read the new rows.
			gv.setAdapter(adapter);
			title.showLoading(false);
		}
	}
	
	/**
	 * Builds a playlist from every adapter row whose type matches the tapped row, keeping the four
	 * lists aligned by index, and starts FamilyBoardVideoPlayer with it plus the tapped path and
	 * size. It returns false only when nothing matched, such as a tapped row with a null type, and
	 * then no activity starts.
	 */
	class GoToPlayerTask extends AsyncTask<Integer, Void, Boolean> {
		private String playPath;
		private String playSize;
		private ArrayList<String> allPath;
		private ArrayList<String> allThumbnailPath;
		private ArrayList<String> allFileSize;
		private ArrayList<String> allMDate;
		
		@Override
		protected Boolean doInBackground(Integer... arg0) {
			allPath = new ArrayList<String>();
			allThumbnailPath = new ArrayList<String>();
			allFileSize = new ArrayList<String>();
			allMDate = new ArrayList<String>();
			
			playPath = adapter.getPath(arg0[0]);
			playSize = adapter.getSize(arg0[0]);
			
			String playType = adapter.getType(arg0[0]);
			for (int i = 0; i < adapter.getCount(); i++) {
				if (adapter.getType(i) != null && adapter.getType(i).equals(playType)) {
					allPath.add(adapter.getPath(i));
					allThumbnailPath.add(adapter.getThPath(i));
					allFileSize.add(adapter.getSize(i));
					allMDate.add(adapter.getMDate(i));
				}
			}
			
			if (allPath.size() > 0) return true;
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if (result) {
				Intent intent = new Intent(context, FamilyBoardVideoPlayer.class);
				Bundle bundle = new Bundle();
				bundle.putString("Page", "GalleryPlaces");
				bundle.putString("PlayPath", playPath);
				bundle.putString("PlaySize", playSize);
				bundle.putStringArrayList("Path", allPath);
				bundle.putStringArrayList("ThumbnailPath", allThumbnailPath);
				bundle.putStringArrayList("Size", allFileSize);
				bundle.putStringArrayList("MDate", allMDate);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
			
			// Loading ends whether or not the player was started.
			title.showLoading(false);
		}
	}
	
	/**
	 * Fetches cities from arg0 = {family board id, country}. The flag is read right after the
	 * controller call returns, so only a result delivered before then counts as success.
	 */
	class PicListByCountryTask extends AsyncTask<String, Void, Boolean> {
		private CityListener cityByCountry;

		@Override
		protected Boolean doInBackground(String... arg0) {
			resultController.getPicListByCountry(
					arg0[0], arg0[1], cityByCountry = new CityListener());
			return cityByCountry.getEventCode();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if (result) {
				// Detaching the grid while keys change, and reattaching it in
				// SetListToAdapterTask, keeps it from drawing old rows with new keys.
				gv.setAdapter(null);
				adapter.setKey("City",
						"PicNums", null,
						"ThumbnailPath",
						"FileSize",
						"MDate",
						TYPE, null, true);
				adapter.setLan(country, cityByCountry.getNumber());
				
				SetListToAdapterTask mSetListToAdapterTask = new SetListToAdapterTask();
				mSetListToAdapterTask.execute(new Integer[]{0});
			} else {
				title.showLoading(false);
			}
		}
	}
	
	/**
	 * Fetches one Taiwan city's regions; it ignores its arguments and reads a fresh family board
	 * id and the city field, which cityClick and onKeyDown set before executing.
	 */
	class PicListByTaiwanCityTask extends AsyncTask<String, Void, Boolean> {
		private AreaListener areaByTWCity;
		
		@Override
		protected Boolean doInBackground(String... arg0) {
			resultController.getPicListByTaiwanCity(BenQUser.getFamilyboardID(),
					city, areaByTWCity = new AreaListener());
			return areaByTWCity.getEventCode();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if (result) {
				gv.setAdapter(null);
				adapter.setKey("Region",
						"PicNums", null,
						"ThumbnailPath",
						"FileSize",
						"MDate",
						TYPE, null, true);
				adapter.setLan(city, areaByTWCity.getNumber());
				
				SetListToAdapterTask mSetListToAdapterTask = new SetListToAdapterTask();
				mSetListToAdapterTask.execute(new Integer[]{1});
			} else {
				title.showLoading(false);
			}
		}
	}
	
	/**
	 * Fetches a city's photos from {id, country, city}, where city may be the lower-cased ALL
	 * label; success leads to level 2.
	 */
	class PicListByCityTask extends AsyncTask<String, Void, Boolean> {
		private PhotoListener photoByCity;
		
		@Override
		protected Boolean doInBackground(String... arg0) {
			resultController.getPicListByCity(arg0[0], arg0[1], arg0[2],
					photoByCity = new PhotoListener());
			return photoByCity.getEventCode();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if (result) {
				gv.setAdapter(null);
				adapter.setKey(null, null, "FilePath",
						"ThumbnailPath",
						"FileSize",
						"MDate",
						TYPE, null, true);
				adapter.setLan(city, photoByCity.getNumber());
				
				SetListToAdapterTask mSetListToAdapterTask = new SetListToAdapterTask();
				mSetListToAdapterTask.execute(new Integer[]{2});
			} else {
				title.showLoading(false);
			}
		}
	}
	
	/**
	 * Fetches photos for {id, city, region}; unlike the other loaders it passes false as the last
	 * argument of setKey, and success leads to level 3.
	 */
	class PicListByRegionTask extends AsyncTask<String, Void, Boolean> {
		private TwAreaPhotoListener photoByTWCity;
		
		@Override
		protected Boolean doInBackground(String... arg0) {
			resultController.getPicListByRegion(arg0[0], arg0[1], arg0[2],
					photoByTWCity = new TwAreaPhotoListener());
			return photoByTWCity.getEventCode();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if (result) {
				gv.setAdapter(null);
				adapter.setKey(null, null, "FilePath",
						"ThumbnailPath",
						"FileSize",
						"MDate",
						TYPE, null, false);
				adapter.setLan(region, photoByTWCity.getNumber());
				
				SetListToAdapterTask mSetListToAdapterTask = new SetListToAdapterTask();
				mSetListToAdapterTask.execute(new Integer[]{3});
			} else {
				title.showLoading(false);
			}
		}
	}
}

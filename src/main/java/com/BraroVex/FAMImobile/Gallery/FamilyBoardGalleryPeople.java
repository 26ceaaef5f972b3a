/*
 * Shows a family board's gallery grouped by member in a GridView, switching between a member list
 * and one member's media grid. Each switch runs a fetch task whose ExecuteListener stores rows in
 * the shared resultList. On success the task rekeys the shared adapter, updates the title bar and
 * starts SetListToAdapterTask, which hands resultList to the adapter, picks the click listener for
 * the mode and re-attaches the adapter. Tapping a member fetches its media; tapping a media item
 * starts GoToPlayerTask, which gathers every item of the same type for the player screen. create()
 * must run first, since every later path uses the adapter it sets.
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

import com.BraroVex.FAMImobile.VideoPlayer.FamilyBoardVideoPlayer;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.util.ArrayList;
import java.util.HashMap;

public class FamilyBoardGalleryPeople
{
	private final String TAG = "FamilyBoardGalleryPeople";

	private final String TYPE = "type";

	private Context context;

	private GridView gv;

	private ResultController resultController;

	/**
	 * Rows from the latest fetch, written by the listeners and read by SetListToAdapterTask; the
	 * three error codes leave it empty but never null.
	 */
	private ArrayList<HashMap<String, Object>> resultList;

	private FamilyBoardGalleryPhotoAdapter adapter;

	private FamilyBoardGallery.TitleControl title;

	/**
	 * Name of the member whose media are shown; it is set by a member tap and cleared by
	 * onKeyDown, which uses it to tell the two modes apart.
	 */
	private String title_name;

	/**
	 * Member picked last; refresh reuses it to reload the media grid.
	 */
	private String memberID;

	public FamilyBoardGalleryPeople(Context context, GridView gv, ResultController resultController, FamilyBoardGallery.TitleControl title)
	{
		this.context = context;
		this.gv = gv;
		this.resultController = resultController;
		this.title = title;
	}

	public void create()
	{
		title.showLoading(true);

		// Reuses an adapter already attached to the grid, so a second create keeps that instance
		// instead of building a new one.
		if (gv.getAdapter() == null)
		{
			adapter = new FamilyBoardGalleryPhotoAdapter(context);
		}
		else
		{
			adapter = (FamilyBoardGalleryPhotoAdapter) gv.getAdapter();
		}

		ListMemberInImgTask mListMemberInImgTokenTask = new ListMemberInImgTask();
		mListMemberInImgTokenTask.execute(new String[] { BenQUser.getFamilyboardID() });
	}

	public void refresh()
	{
		title.showLoading(true);
		// ListMemberInImgTask sets the first-page flag true and ImgListbyMemberTask sets it false,
		// so refresh reloads whichever mode was shown last.
		if (title.getIsFristPage())
		{
			ListMemberInImgTask mListMemberInImgTokenTask = new ListMemberInImgTask();
			mListMemberInImgTokenTask.execute(new String[] { BenQUser.getFamilyboardID() });
		}
		else
		{
			ImgListbyMemberTask mImgListbyMemberTokenTask = new ImgListbyMemberTask();
			mImgListbyMemberTokenTask.execute(new String[] { BenQUser.getFamilyboardID(), memberID });
		}
	}

	public boolean onKeyDown()
	{
		Log.i(TAG, "title_name=" + title_name);
		// In media mode this reloads the member list, clears title_name and returns false. In
		// member mode, or after tapping an entry whose title was empty, it returns true and does
		// nothing else.
		if (title_name != null && !title_name.equals(""))
		{
			title.showLoading(true);
			ListMemberInImgTask mListMemberInImgTokenTask = new ListMemberInImgTask();
			mListMemberInImgTokenTask.execute(new String[] { BenQUser.getFamilyboardID() });
			title_name = null;
			return false;
		}
		return true;
	}

	private AdapterView.OnItemClickListener userClick = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
		{
			title.showLoading(true);
			// arg2 indexes the adapter rows: the family row the listener puts at index 0 gives
			// memberID "", and the anonymous row gives "-1".
			memberID = adapter.getMemberID(arg2);
			title_name = adapter.getTitle(arg2);
			ImgListbyMemberTask mImgListbyMemberTokenTask = new ImgListbyMemberTask();
			mImgListbyMemberTokenTask.execute(new String[] { BenQUser.getFamilyboardID(), memberID });
		}
	};

	private AdapterView.OnItemClickListener photoClick = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
		{
		    title.showLoading(true);
			
			GoToPlayerTask mGoToPlayerTask = new GoToPlayerTask();
			mGoToPlayerTask.execute(new Integer[]{ Integer.valueOf(arg2)});
		}
	};

	class ListMemberInImgTask extends AsyncTask<String, Void, Boolean>
	{

		@Override
		protected Boolean doInBackground(String... params)
		{
			// The flag is read as soon as listMemberInImg returns, so only a listener call made
			// before then counts as success.
			UserListener user = new UserListener();
			resultController.listMemberInImg(params[0], user);

			return user.getEventCode();
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);

			if (result)
			{
				// list
				gv.setAdapter(null);
				// The grid was detached just before, so it does not draw while the adapter's keys
				// change; SetListToAdapterTask re-attaches it after handing over resultList. Mode
				// 0 selects the member click listener.
				adapter.setKey("NickName", "FileCount", "MemberID", "IDpic", "LoginID", "IDcolor", null, null, false);
				title.isFristPage(true);
				title.addControl(View.GONE);
				title.slideShowControl(View.GONE);
				SetListToAdapterTask mSetListToAdapterTask = new SetListToAdapterTask();
				mSetListToAdapterTask.execute(new Integer[] { Integer.valueOf(0) });
			}
			else
			{
				title.showLoading(false);
			}
		}
	}

	class ImgListbyMemberTask extends AsyncTask<String, Void, Boolean>
	{
		private PhotoListener photo;

		@Override
		protected Boolean doInBackground(String... params)
		{
			resultController.getImgListbyMember(params[0], params[1], photo = new PhotoListener());

			return photo.getEventCode();
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);

			if (result)
			{
				// detail
				gv.setAdapter(null);
				// Media mode reads path, thumbnail, size, date and type keys. The title shows the
				// member name with the count PhotoListener kept, and mode 1 selects the photo
				// click listener.
				adapter.setKey(null, null, "FilePath", "ThumbnailPath", "FileSize",
						"MDate", "MineTypeGroup", null, false);
				title.isFristPage(false);
				title.setTitle(title_name, photo.getNumber());
				title.addControl(View.GONE);
				title.slideShowControl(View.VISIBLE);
				SetListToAdapterTask mSetListToAdapterTask = new SetListToAdapterTask();
				mSetListToAdapterTask.execute(new Integer[] { Integer.valueOf(1) });
			}
			else
			{
				title.showLoading(false);
			}
		}
	}

	class SetListToAdapterTask extends AsyncTask<Integer, Void, Integer>
	{

		@Override
		protected Integer doInBackground(Integer... params)
		{
			// setList runs off the UI thread while the grid has no adapter attached; the grid gets
			// the adapter back only in onPostExecute.
			adapter.setList(resultList);

			return params[0];
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);

			// The mode passed to execute picks the listener: 0 for member taps, 1 for media taps;
			// any other value keeps the old listener.
			switch (result)
			{
				case 0:
					gv.setOnItemClickListener(userClick);
					break;
				case 1:
					gv.setOnItemClickListener(photoClick);
					break;
				default:
					break;
			}
			gv.setAdapter(adapter);
			title.showLoading(false);
		}
	}

	public ArrayList<String> getSlideList()
	{
		ArrayList<String> list = new ArrayList<String>();

		// Keeps thumbnails of rows typed "image" only, in adapter order. Rows with a null type are
		// skipped, and an empty adapter gives an empty list.
		for (int i = 0; i < adapter.getCount(); i++)
		{
			if (adapter.getType(i) != null && adapter.getType(i).equals("image"))
			{
				list.add(adapter.getThPath(i));
			}
		}

		return list;
	}

	public void clear()
	{
		// Each step is null-checked, so clear does nothing for a part not yet created or fetched.
		if (adapter != null)
		{
			adapter.toClear();
		}

		if (resultList != null)
		{
			resultList.clear();
		}
	}

	class UserListener implements ExecuteListener
	{
		/**
		 * Set true only for EVENT_RESULT_OK with ResultCode 1; any other outcome leaves it false,
		 * so the task shows no list.
		 */
		private boolean event = false;

		@Override
		public void executeFinished(int eventCode, HashMap<String, Object> result)
		{
			if (eventCode == ExecuteListener.EVENT_RESULT_OK)
			{
				Log.i(TAG, "UserListener=EVENT_RESULT_OK");
				if (result != null)
				{
					if ((Integer) result.get("ResultCode") == 1)
					{
						resultList = (ArrayList<HashMap<String, Object>>) result.get("result");
						// Prepends a family row with MemberID "" built from the top-level Family
						// fields, so it sits at index 0 above the members.
						HashMap<String, Object> family = new HashMap<String, Object>();
						family.put("MemberID", "");
						family.put("NickName", (String) result.get("FamilyName"));
						family.put("FileCount", (String) result.get("FamilyFileCount"));
						family.put("IDpic", (String) result.get("FamilyPicture"));
						resultList.add(0, family);
						// The anonymous row goes last and only when AnonymousCount parses above
						// zero. For example "3" adds a row with MemberID "-1" and FileCount "3",
						// while "0" adds none.
						if (Integer.valueOf((String) result.get("AnonymousCount")) > 0)
						{
							HashMap<String, Object> anonymous = new HashMap<String, Object>();
							anonymous.put("MemberID", "-1");
							anonymous.put("NickName", "Anonymous");
							anonymous.put("FileCount", (String) result.get("AnonymousCount"));
							resultList.add(anonymous);
						}
						event = true;
					}
				}
			}
			else if (eventCode == ExecuteListener.EVENT_RESULT_ERROR)
			{
				Log.i(TAG, "UserListener=EVENT_RESULT_ERROR");
				// Each error code empties resultList, creating it if needed, and leaves event
				// false.
				if (resultList == null)
				{
					resultList = new ArrayList<HashMap<String, Object>>();
				}
				else
				{
					resultList.clear();
				}
			}
			else if (eventCode == ExecuteListener.EVENT_RESULT_JSON_PARSING_ERROR)
			{
				Log.i(TAG, "UserListener=EVENT_RESULT_JSON_PARSING_ERROR");
				if (resultList == null)
				{
					resultList = new ArrayList<HashMap<String, Object>>();
				}
				else
				{
					resultList.clear();
				}
			}
			else if (eventCode == ExecuteListener.EVENT_RESULT_NO_JSON_DATA_ERROR)
			{
				Log.i(TAG, "UserListener=EVENT_RESULT_NO_JSON_DATA_ERROR");
				if (resultList == null)
				{
					resultList = new ArrayList<HashMap<String, Object>>();
				}
				else
				{
					resultList.clear();
				}
			}
		}

		public boolean getEventCode()
		{
			return event;
		}
	}

	class PhotoListener implements ExecuteListener
	{
		private String number;

		private boolean event = false;

		@Override
		public void executeFinished(int eventCode, HashMap<String, Object> result)
		{
			if (eventCode == ExecuteListener.EVENT_RESULT_OK)
			{
				Log.i(TAG, "PhotoListener=EVENT_RESULT_OK");
				if (result != null)
				{
					if ((Integer) result.get("ResultCode") == 1)
					{
						// FileCount arrives as an Integer but is kept as a String for the title;
						// for example 12 becomes "12".
						number = String.valueOf((Integer) result.get("FileCount"));
						resultList = (ArrayList<HashMap<String, Object>>) result.get("result");
						event = true;
					}
				}
			}
			else if (eventCode == ExecuteListener.EVENT_RESULT_ERROR)
			{
				Log.i(TAG, "PhotoListener=EVENT_RESULT_ERROR");
				if (resultList == null)
				{
					resultList = new ArrayList<HashMap<String, Object>>();
				}
				else
				{
					resultList.clear();
				}
			}
			else if (eventCode == ExecuteListener.EVENT_RESULT_JSON_PARSING_ERROR)
			{
				Log.i(TAG, "PhotoListener=EVENT_RESULT_JSON_PARSING_ERROR");
				if (resultList == null)
				{
					resultList = new ArrayList<HashMap<String, Object>>();
				}
				else
				{
					resultList.clear();
				}
			}
			else if (eventCode == ExecuteListener.EVENT_RESULT_NO_JSON_DATA_ERROR)
			{
				Log.i(TAG, "PhotoListener=EVENT_RESULT_NO_JSON_DATA_ERROR");
				if (resultList == null)
				{
					resultList = new ArrayList<HashMap<String, Object>>();
				}
				else
				{
					resultList.clear();
				}
			}
		}

		public boolean getEventCode()
		{
			return event;
		}

		public String getNumber()
		{
			return number;
		}
	}

	class GoToPlayerTask extends AsyncTask<Integer, Void, Boolean>
	{
		private String playPath, playSize;

		private ArrayList<String> allPath, allThumbnailPath, allFileSize, allMDate;

		@Override
		protected Boolean doInBackground(Integer... params)
		{
			// Fresh lists are made on each run, and the four lists stay aligned: index i in each
			// describes the same item.
			allPath = new ArrayList<String>();
			allThumbnailPath = new ArrayList<String>();
			allFileSize = new ArrayList<String>();
			allMDate = new ArrayList<String>();

			playPath = adapter.getPath(params[0]);
			playSize = adapter.getSize(params[0]);
			String playType = adapter.getType(params[0]);

			// collect every item of the same type as the one tapped
			for (int i = 0; i < adapter.getCount(); i++)
			{
				// Rows with a null type never match. If the tapped row itself has a null type,
				// nothing is collected and no player starts.
				if (adapter.getType(i) == null)
				{
					continue;
				}

				if (adapter.getType(i).equals(playType))
				{
					allPath.add(adapter.getPath(i));
					allThumbnailPath.add(adapter.getThPath(i));
					allFileSize.add(adapter.getSize(i));
					allMDate.add(adapter.getMDate(i));
				}
			}

			// Only a non-empty set opens the player; when the tapped type is non-null, the tapped
			// item matches itself and is in the set.
			if (allPath.size() > 0)
			{
				return true;
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);

			if (result)
			{
				// Page names the source screen; PlayPath and PlaySize mark the tapped item within
				// the parallel Path, ThumbnailPath, Size and MDate lists.
				Intent intent = new Intent(context, FamilyBoardVideoPlayer.class);
				Bundle bundle = new Bundle();
				bundle.putString("Page", "GalleryPeople");
				bundle.putString("PlayPath", playPath);
				bundle.putString("PlaySize", playSize);
				bundle.putStringArrayList("Path", allPath);
				bundle.putStringArrayList("ThumbnailPath", allThumbnailPath);
				bundle.putStringArrayList("Size", allFileSize);
				bundle.putStringArrayList("MDate", allMDate);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
			
			// Loading is hidden whether or not the player was started.
			title.showLoading(false);
		}
	}
}

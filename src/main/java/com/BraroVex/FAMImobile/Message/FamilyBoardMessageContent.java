/*
 * Shows family-board memos in a grid and fetches them from the server. getMemoListRsp runs a
 * MemoTask whose background step asks ResultController for the memo list, passing a listener. The
 * listener stores the returned list and counts, queues large-thumbnail downloads for memos missing
 * from the cache, starts DownloadService and sets getMemoListCompleted. Back on the UI thread, if
 * that flag was set, the task builds or refreshes the adapter and wires scroll and click handlers;
 * a non-null Bundle also triggers a click on the first item. init() must run first, since it looks
 * up the grid and creates the controller.
 */
package com.BraroVex.FAMImobile.Message;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class FamilyBoardMessageContent extends RelativeLayout{

	private final String TAG = "FamilyBoardMessageContent";

	private final String PicSize_s = "184-96.jpg";
	/**
	 * Appended to a memo's ThumbnailPath to form both the download path and the local cache file
	 * name.
	 */
	private final String PicSize_b = "606-342.jpg";

	private ResultController controller;

	private Context mContext;
	private GridView messageGridView;
	private FamilyBoardMessageContenteEdit fbEdit;
	private FamilyBoardMessageContentAdapter mFamilyBoardMessageContentAdapter;

	/**
	 * Passed only to the edit object on item clicks; the list request always sends the fixed
	 * strings "1" and "-1".
	 */
	private int currentPage = 1;

	private int currentSelection;
	private int totalCount = 0;
	private int returnCount = 0;
	private ArrayList<HashMap<String, Object>> getMemoFileList;
	private ArrayList<HashMap<String, Object>> getServerMemolist;

	/**
	 * Written by the listener and read by setMemoloadTask after the request call.
	 */
	private boolean getMemoListCompleted = false;

	public FamilyBoardMessageContent(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
	}
	
	public void setFamilyBoardMessageContenteEdit(FamilyBoardMessageContenteEdit FamilyBoardMessageContenteEdit) {
		this.fbEdit = FamilyBoardMessageContenteEdit;
	}

	public void init() {
		messageGridView = (GridView) findViewById(R.id.message_content);
		controller = new ResultController(mContext,
				"http://vod.example/tvservice_api/api/response.php");
	}

	public void setCurrentPage(int mCurrentPage) {
		currentPage = mCurrentPage;
	}

	/**
	 * Valid only after getMemoListRsp has assigned the list.
	 */
	public int getMemoListSize() {
		return getServerMemolist.size();
	}
	
	/**
	 * The adapter is created once and then reused with the new list; the scroll and click
	 * listeners are registered again on every call, replacing the previous ones.
	 */
	public void showMemoContent() {
		if (mFamilyBoardMessageContentAdapter == null) {
			mFamilyBoardMessageContentAdapter = new FamilyBoardMessageContentAdapter(
					mContext, getServerMemolist);
		} else {
			mFamilyBoardMessageContentAdapter.setMemoList(getServerMemolist);
		}
		mFamilyBoardMessageContentAdapter.setBitmapList();
		mFamilyBoardMessageContentAdapter.setMyPin();
		messageGridView.setAdapter(mFamilyBoardMessageContentAdapter);
		messageGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Becomes true only in the fling state, so the adapter's recycle step runs only while
			// the grid is flinging.
			boolean isScroll = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					isScroll = false;
				} else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					isScroll = false;
				} else {
					isScroll = true;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (isScroll) {
					mFamilyBoardMessageContentAdapter.setRecycleDataSource(
							firstVisibleItem, visibleItemCount);
				}
			}
		});

		messageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Selection and page are set on the edit object before it is shown and given the
				// list.
				fbEdit.setCurrentSelection(position);
				fbEdit.setCurrentPage(currentPage);
				if (!fbEdit.isShowing()) {
					fbEdit.show();
				}
				fbEdit.init(false);
				fbEdit.getMemoListRsp(position, getServerMemolist);
			}
		});
	}

	class MemoTask extends AsyncTask<Object, Void, Boolean> {

		private Bundle bundle;

		@Override
		protected Boolean doInBackground(Object... params) {
			bundle = (Bundle)params[1];
			// params[0] is the selection as text, e.g. "3" parsed to 3; setMemoloadTask only logs
			// it.
			return setMemoloadTask(Integer.parseInt(params[0].toString()));
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result) {
				showMemoContent();
				if(bundle!=null){
					// Simulates a click on position 0 with a null view, which opens the edit
					// object on the first memo.
					messageGridView.performItemClick(null, 0, 0);
				}
			}
		}
	}
	ExecuteListener getMemoListExecuteListener = new ExecuteListener() {

		@Override
		public void executeFinished(int EventCode,
				HashMap<String, Object> JSONObject) {
			// Code 1 is success; codes 2, 4 and 5 are only logged, and any other code is ignored.
			if (EventCode == 1) {
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, Object>> GET_MEMO_FILE_LIST = (ArrayList<HashMap<String, Object>>) JSONObject
						.get("result");
				getMemoFileList = GET_MEMO_FILE_LIST;
				// Both counts are cast to Integer; returnCount bounds the loop below.
				totalCount = (Integer) JSONObject.get("TotalCount");
				returnCount = (Integer) JSONObject.get("ReturnCount");
				getServerMemolist = getMemoFileList;

				// The list holds the ReturnCount memos the server sent.
				for (int i = 0; i < returnCount; i++) {
					
						String GET_MEMO_LIST_ATTACH = (String)getServerMemolist.get(i).get("Attach");
						String GET_MEMO_LIST_MIMITYPE_GROUP = (String)getServerMemolist.get(i).get("MimeTypeGroup");
						
						// Entries whose Attach ends with "/" or whose MimeTypeGroup is "audio" get
						// no thumbnail check.
						if(!(GET_MEMO_LIST_ATTACH
								.endsWith("/")) && !(GET_MEMO_LIST_MIMITYPE_GROUP.equals("audio"))){

						if(!getServerMemolist.get(i).get("ThumbnailPath")
								.toString().equals("")){						
							// check thumbnail file exist
							File memoThumbnailPathB = new File(BenQUser.CacheDataPath
									+ getServerMemolist.get(i)
											.get("ThumbnailPath")
											.toString() + PicSize_b);
							// A download is queued only when the file is missing and its canonical
							// path lies inside the cache directory, so a ThumbnailPath with ".."
							// segments that leads outside is skipped.
							if (!memoThumbnailPathB.exists()
									&& isInsideCacheDir(memoThumbnailPathB)) {
								setDownloadTask(
										getServerMemolist
												.get(i)
												.get(
														"ThumbnailPath")
												.toString()
												+ PicSize_b,
										memoThumbnailPathB.getAbsolutePath());
							}
						}
					}
				}
				// Started after every successful response, even when no item was queued.
				Intent intent = new Intent();
				intent.setClass(mContext, DownloadService.class);
				mContext.startService(intent);
				getMemoListCompleted = true;
			} else if (EventCode == 2) {
				Log.d(TAG, "EVENT_RESULT_ERROR");
			} else if (EventCode == 4) {
				Log.d(TAG, "EVENT_RESULT_JSON_PARSING_ERROR");
			} else if (EventCode == 5) {
				Log.d(TAG, "EVENT_RESULT_NO_JSON_DATA_ERROR");
			}
		}

	};

	public void getMemoListRsp(int selection, Bundle b) {
		// The empty list is replaced when the listener runs; until then getMemoListSize returns 0.
		getServerMemolist = new ArrayList<HashMap<String, Object>>();
		MemoTask memoTask = new MemoTask();
		memoTask.execute(String.valueOf(selection), b);
		Log.d(TAG, "MemoTask Start!!");
	}

	public boolean setMemoloadTask(int position) {
		Log.d(TAG, "setDownloadTask position:" + position);

		if (ResultController.checkAccessToken()) {
			controller.updateFBToken(mContext,
					"http://vod.example/tvservice_api/api/response.php");
		}
		getMemoListCompleted = false;
		// Runs on MemoTask's background thread; the flag is reported true only if the listener has
		// already run during this call.
		controller.getMemoList(BenQUser.getFamilyboardID(),
				String.valueOf(1), String.valueOf(-1),
				getMemoListExecuteListener);

		// Reports success only if the listener has already set this flag; it is reset to false
		// before each request.
		return getMemoListCompleted;
	}

	private boolean isInsideCacheDir(File file) {
		try {
			// The trailing separator makes the prefix match a whole directory: base "/data/cache/"
			// does not match "/data/cache2/x".
			String base = new File(BenQUser.CacheDataPath).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// An unresolvable path counts as outside, so no download is queued.
			return false;
		}
	}

	public void setDownloadTask(String downloadPath, String localPath) {
		DownloadService.addDownloadItem("",
				downloadPath, localPath, "0",
				0);
	}
}

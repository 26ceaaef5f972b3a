/*
 * A full-screen picker that lists image folders from the MediaStore and then the images inside the
 * chosen folder. Tapping an image sends a crop intent to the host Activity. The title text doubles
 * as the navigation state: when it equals the SELECT string, the grid shows folders; otherwise it
 * shows one folder's images. Queries run on AsyncTasks while a loading overlay blocks touches and
 * keys. init() must be called after the dialog is shown, since it needs the views created in
 * onCreate.
 */
package com.BraroVex.FAMImobile.VideoPlayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BraroVex.FAMImobile.Message.MessageDialogAddMemoLocalAdapter;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.common.BenQUser;
import com.BraroVex.FAMImobile.common.IntentController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class VideoPlayerDialogChoosePhoto extends Dialog{
	
	private final String TAG = "VideoPlayerDialogChoosePhoto";
	private Context context;
	
	private final String SDCARD_PATH = BenQUser.CacheDataPath;
	
	private GridView gv;
	private MessageDialogAddMemoLocalAdapter adapter;

	private ImageButton back;
	private TextView title;
	
	/**
	 * Index of the first visible grid cell, updated while scrolling and restored after the column
	 * count changes.
	 */
	private int select;
	/**
	 * This localized title is both the label of the folder list and the value chagePath and the
	 * back handler compare against to decide which mode is active.
	 */
	private final String SELECT;
	
	private final int LANDSCAPE = 3;
	private final int PORTRAIT = 2;
	
	private RelativeLayout loading;
	
	public VideoPlayerDialogChoosePhoto(Context context, int theme) {
		super(context, theme);
		this.context = context;
		SELECT = context.getResources().getString(R.string.choose_from_title);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_video_player_choose_photo);
		gv = (GridView) findViewById(R.id.gv_upload_dialog);
		
		back = (ImageButton) findViewById(R.id.imgbtn_upload_dialog_title_bar_back);
		title = (TextView) findViewById(R.id.tv_upload_dialog_title_bar);
		
		loading = (RelativeLayout) findViewById(R.id.upload_dialog_progressbar);
		
		// Returning true consumes every touch on the overlay, so the grid and back button cannot
		// be used while a query is running.
		loading.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		
		back.setOnClickListener(Click);
		
		gv.setOnItemClickListener(itemClick);
		
		gv.setOnScrollListener(gvListener);
		
	}
	
	/**
	 * Each call replaces the adapter, so any earlier list is dropped and the folder list is
	 * reloaded from scratch.
	 */
	public void init(){
		

    	adapter = new MessageDialogAddMemoLocalAdapter(context);
    	gv.setAdapter(adapter);
    	
    	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
    	Display disp = wm.getDefaultDisplay();  
    	int orientation = disp.getOrientation();
    	
		// Rotations 0 and 180 give 2 columns and rotations 90 and 270 give 3; the rotation is
		// measured from the device's natural orientation.
		switch (orientation) {
		case Surface.ROTATION_0:
		case Surface.ROTATION_180:
			gv.setNumColumns(2);
			break;
		case Surface.ROTATION_90:
		case Surface.ROTATION_270:
			gv.setNumColumns(3);
			break;
    	
    	}
		
		
		
		chagePath(SELECT);
		
	}
	
	/**
	 * The crop result goes to the host Activity's onActivityResult with request code 2; the
	 * context must be an Activity for the cast.
	 */
	private void crop(String path){
		File file = new File(path);
		Uri uri = Uri.fromFile(file);
		((Activity)context).startActivityForResult(IntentController.cropIntent(uri), 2);
	}
	
	/**
	 * The title is set before the task starts, so a back press during or after loading already
	 * sees the new mode.
	 */
	private void chagePath(String path){
		showLoading(true);
		Log.i(TAG, "chagePath = " + path);
		title.setText(path);
		if (path.equals(SELECT)){
			GetFolderTask mGetFolderTask = new GetFolderTask();
			mGetFolderTask.execute();
		}else{
			GetPhotoTask mGetPhotoTask = new GetPhotoTask();
			String str[] = {path};
			mGetPhotoTask.execute(str);
		}
		
	}
	
	/**
	 * Builds one entry per image folder, each holding that folder's newest image, for display as
	 * folder covers.
	 */
	class GetFolderTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>{

		@SuppressWarnings("deprecation")
		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(
				Void... params) {
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			ContentResolver cr = context.getContentResolver();
			String no_Data[] = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.MIME_TYPE};
			// Only JPEG and PNG rows are returned, with no sort order, so the newest image per
			// folder is picked in the loop below.
			Cursor mCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, no_Data,MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{"image/jpeg", "image/png"}, null);
			if (mCursor.getCount()>0){
				mCursor.moveToFirst();
				// one entry per folder, holding its newest image
				for (int i=0;i<mCursor.getCount();i++){
					boolean boo = true;
					// This is a linear search of the folders found so far. A matching bucket name
					// stops the search, and the entry is updated only if this row's DATE_MODIFIED
					// is larger. For example, rows (A,100), (A,250), (B,90) give A→250 and B→90.
					for (HashMap<String, Object> mMap : list) {
						boo = true;
						if (mMap.get("folder").equals(mCursor.getString(1))){
							boo = false;
							if (Long.valueOf(mMap.get("lastModify").toString())<Long.valueOf(mCursor.getString(2).toString())){
								mMap.put("path", mCursor.getString(0));
								mMap.put("lastModify", mCursor.getString(2));
								mMap.put("memiType", mCursor.getString(3));
							}
							break;
						}
					}
					if (boo){
						HashMap<String, Object> mMap = new HashMap<String, Object>();
						mMap.put("path", mCursor.getString(0));
						mMap.put("folder", mCursor.getString(1));
						mMap.put("lastModify", mCursor.getString(2));
						mMap.put("memiType", mCursor.getString(3));
						list.add(mMap);
					}
					// The cursor is not moved past its last row; the loop count already bounds the
					// walk to getCount rows.
					if (!mCursor.isLast()){
						mCursor.moveToNext();
					}
				}
			}
			mCursor.close();
			// Sorting after collection orders the folders by their newest image, most recent
			// first.
			Collections.sort(list, comparatorLastTime);
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			super.onPostExecute(result);
			if (result!=null){
				adapter.setList(result);
			}
			showLoading(false);
		}
		
	};

	
	/**
	 * Lists every image whose bucket name matches the given folder, newest first. Unlike the
	 * folder query, this query has no MIME filter.
	 */
	class GetPhotoTask extends AsyncTask<String, Void, ArrayList<HashMap<String, Object>>>{

		@SuppressWarnings("deprecation")
		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(
				String... params) {
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			
			
			ContentResolver cr = context.getContentResolver();
			String no_Data[] = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.MIME_TYPE};
			Cursor mCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, no_Data,MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?" , new String[]{params[0]}, null);
			if (mCursor.getCount()>0){
				mCursor.moveToFirst();
				for (int i=0;i<mCursor.getCount();i++){
					// These entries have no "folder" key, which is how itemClick tells an image
					// from a folder.
					HashMap<String, Object> mMap = new HashMap<String, Object>();
					mMap.put("path", mCursor.getString(0));
					mMap.put("lastModify", mCursor.getString(1));
					mMap.put("memiType", mCursor.getString(2));
					list.add(mMap);
					if (!mCursor.isLast()){
						mCursor.moveToNext();
					}
				}
			}
			mCursor.close();
			Collections.sort(list, comparatorLastTime);
			
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			super.onPostExecute(result);

			if (result!=null){
				adapter.setList(result);
			}
			showLoading(false);

	    	
		}
		
	}
	
	private void showLoading(boolean boo){
		if (boo){
			loading.setVisibility(View.VISIBLE);
		}else{
			loading.setVisibility(View.GONE);
		}
	}
	
	/**
	 * While loading, every key is swallowed. Otherwise back acts like the title-bar back button,
	 * and other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (loading.getVisibility()!=View.VISIBLE){
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				back.performClick();
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return true;
	}

    private View.OnClickListener Click = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// In folder mode, back closes the dialog; inside a folder, it returns to the folder
			// list.
			if (title.getText().toString().equals(SELECT)){
				dismiss();
			}else{
				chagePath(SELECT);
			}
		}
	};

	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Only folder entries carry "folder". Tapping one opens it, and tapping any other
			// entry crops its path.
			if (adapter.getItem(position).get("folder") != null){
				chagePath(adapter.getItem(position).get("folder").toString());
			}else{
				crop(adapter.getItem(position).get("path").toString());
			}
		}
		
	};

	/**
	 * Expects a Configuration.ORIENTATION_* value; other values change nothing. The adapter must
	 * exist, so init() must have run first.
	 */
	public void configurationChanged(int newConfig){
    	switch (newConfig){
		case Configuration.ORIENTATION_PORTRAIT:
			gv.setNumColumns(2);
			// The same first-visible index is restored after the columns change, so the view stays
			// near where the user was.
			gv.setSelection(select);
			adapter.notifyDataSetChanged();
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			gv.setNumColumns(3);
			gv.setSelection(select);
			adapter.notifyDataSetChanged();
			break;
		}
	};
	
	private AbsListView.OnScrollListener gvListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Log.e(TAG, "onScrollStateChanged scrollState=" + scrollState);
			((MessageDialogAddMemoLocalAdapter)gv.getAdapter()).setScrollState(scrollState);
			
			// Only when scrolling stops does the adapter's image list get cleared and the grid
			// redrawn.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				((MessageDialogAddMemoLocalAdapter)gv.getAdapter()).clearImageList();
				((MessageDialogAddMemoLocalAdapter)gv.getAdapter()).notifyDataSetChanged();
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The first visible index is recorded on every scroll for configurationChanged to
			// restore.
			select = firstVisibleItem;
		}
	};
	
	// newest first
	Comparator<Map<String, Object>> comparatorLastTime = new Comparator<Map<String, Object>>() {

		@Override
		public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
			int z = 0;
			
			// Dates are compared as longs. For example, 300 against 200 gives -1, so 300 sorts
			// first. Equal dates give 0, and Collections.sort keeps their order.
			if (Long.valueOf(lhs.get("lastModify").toString())>Long.valueOf(rhs.get("lastModify").toString())){
				z = -1;
			}else if (Long.valueOf(lhs.get("lastModify").toString())<Long.valueOf(rhs.get("lastModify").toString())){
				z = 1;
			}
			return z;
		}
		
	};
	
}

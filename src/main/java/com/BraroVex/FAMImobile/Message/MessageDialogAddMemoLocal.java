/*
 * Lets the user pick one local image or video by first browsing media folders and then the files
 * inside one. onCreate wires the views, and init must run after it to install the adapter and load
 * the folder list. chagePath shows the loading overlay, sets the title and starts GetFolderTask or
 * GetPhotoTask, whose results replace the adapter list and hide the overlay. The title text
 * doubles as navigation state: when it equals SELECT, the grid is showing folders. Picking a file
 * hands its path to the memo object and closes both this dialog and the menu returned by
 * callAddMemoMenu.
 */
package com.BraroVex.FAMImobile.Message;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class MessageDialogAddMemoLocal extends Dialog{

	
	private final String TAG= "FamilyBoardMessageDialogAddMemoLocal";
	
	private Context context;
	private RelativeLayout loading;
	private GridView gv;
	private ImageButton back;
	private ImageView checkAll;
	private TextView title;
	
	private FamilyBoardMessage.CallMemo callMemo;
	private FamilyBoardMessage.CallAddMemoMenu callAddMemoMenu;
	

	private MessageDialogAddMemoLocalAdapter adapter;
	private String nowPath;
	/**
	 * Localized "choose from" title that also marks folder-list mode; it is compared against both
	 * the title text and paths passed to chagePath.
	 */
	private final String SELECT;
	
	
	public MessageDialogAddMemoLocal(Context context, int theme,FamilyBoardMessage.CallMemo callMemo,FamilyBoardMessage.CallAddMemoMenu callAddMemoMenu) {
		super(context, theme);
		this.context=context;
		this.callMemo=callMemo;
		this.callAddMemoMenu=callAddMemoMenu;
		// Resolved in the constructor so it is ready before onCreate and init use it.
		SELECT=context.getResources().getString(R.string.choose_from_title);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.component_gallery_upload_dialog);
		
		gv=(GridView)findViewById(R.id.gv_upload_dialog);
		back=(ImageButton)findViewById(R.id.imgbtn_upload_dialog_action_bar_back);
		checkAll=(ImageView)findViewById(R.id.cb_upload_dialog_action_bar_check_all);
		title=(TextView)findViewById(R.id.tv_upload_dialog_action_bar_title);
		loading=(RelativeLayout)findViewById(R.id.upload_dialog_progressbar);
		// swallow touches while loading
		loading.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// The shared layout's check-all icon is hidden because tapping a file selects it and
		// closes the dialog at once, so only one item is ever picked.
		checkAll.setVisibility(View.INVISIBLE);
		
		back.setOnClickListener(Click);
		
		gv.setOnItemClickListener(itemClick);
		
		gv.setOnScrollListener(gvListener);
	}
	
	/**
	 * Call only after the dialog has been created, such as after show(), because it uses gv and
	 * title, which onCreate assigns. Starting with SELECT loads the folder list.
	 */
	public void init() {
		adapter=new MessageDialogAddMemoLocalAdapter(context);
		gv.setAdapter(adapter);
		chagePath(SELECT);
	}
	
	private void chagePath(String path)
	{
		showLoading(true);
		Log.i(TAG, "chagePath = "+path);
		title.setText(path);
		// Any other value is treated as a MediaStore bucket display name taken from a folder
		// entry.
		if(path.equals(SELECT))
			new GetFolderTask().execute();
		else
			new GetPhotoTask().execute(path);
	}
	
	private void showLoading(boolean isLoading)
	{
		if(isLoading)
			loading.setVisibility(View.VISIBLE);
		else
			loading.setVisibility(View.GONE);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the overlay is visible, every key is swallowed, so back cannot interrupt a load.
		// Otherwise back is routed through the back button so it follows the same up-or-dismiss
		// rule.
		if(loading.getVisibility()==View.VISIBLE)
			return true;
		else
		{
			if(keyCode==KeyEvent.KEYCODE_BACK)
				back.performClick();
			else
				return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	private View.OnClickListener Click=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.imgbtn_upload_dialog_action_bar_back:
				// In folder mode, back closes the dialog; inside a folder, it returns to the
				// folder list.
				if(title.getText().toString().equals(SELECT))
					dismiss();
				else
					chagePath(SELECT);
				break;
			}
		}
	};
	
	private AdapterView.OnItemClickListener itemClick=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) 
		{
			
			// Only GetFolderTask entries carry a FOLDER key. Entries from GetPhotoTask return null
			// here, so they are handled as files.
			if(adapter.getItem(position).get(adapter.FOLDER)!=null)
				chagePath(adapter.getItem(position).get(adapter.FOLDER).toString());
			else
			{
				callMemo.callMeno().setMemoPath(adapter.getItem(position).get(adapter.PATH).toString(),false);
				dismiss();
				callAddMemoMenu.callMenu().dismiss();
			}
		}
	};
	

	private AbsListView.OnScrollListener gvListener=new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Log.e(TAG,"onScrollStateChanged scrollState="+scrollState);
			((MessageDialogAddMemoLocalAdapter)gv.getAdapter()).setScrollState(scrollState);
			if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			{
				((MessageDialogAddMemoLocalAdapter)gv.getAdapter()).clearImageList();
				((MessageDialogAddMemoLocalAdapter)gv.getAdapter()).notifyDataSetChanged();
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) 
		{
		}
	};
	
	// one entry per folder, holding its most recently modified file
	class GetFolderTask extends AsyncTask<Void, Void, ArrayList<HashMap<String,Object>>>
	{
		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(
				Void... params) {
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
			ContentResolver cr=context.getContentResolver();
			// The first pass reads JPEG and PNG images. Columns are read by index, so 0=path,
			// 1=bucket, 2=date_modified and 3=mime type must stay in this order.
			Cursor mCursor=cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,new String[]{"_data","bucket_display_name","date_modified","mime_type"}, 
					"mime_type=? or mime_type=?",new String[]{"image/jpeg","image/png"}, null);
			if(mCursor.getCount()>0)
			{
				mCursor.moveToFirst();
				
				for(int i=0;i<mCursor.getCount();i++)
				{
					boolean isNew=true;
					// Linear search for an existing entry with the same bucket name, so each
					// folder appears once.
					for(HashMap<String,Object> item:list)
					{
						if(!item.get(adapter.FOLDER).equals(mCursor.getString(1))) continue;
						isNew=false;
						// date_modified values are compared as longs so each folder keeps its
						// newest file as the shown item. For example, files modified at 100 and
						// then 250 leave the entry pointing at the 250 file.
						if(Long.valueOf(item.get(adapter.LAST_MODIFY).toString())
								<Long.valueOf(mCursor.getString(2).toString()))
						{
							item.put(adapter.PATH,mCursor.getString(0));
							item.put(adapter.LAST_MODIFY,mCursor.getString(2));
							item.put(adapter.MEMI_TYPE,mCursor.getString(3));
						}
						break;
					}
					if(isNew)
					{
						HashMap<String,Object> hash=new HashMap<String,Object>();
						hash.put(adapter.PATH,mCursor.getString(0));
						hash.put(adapter.FOLDER,mCursor.getString(1));
						hash.put(adapter.LAST_MODIFY,mCursor.getString(2));
						hash.put(adapter.MEMI_TYPE,mCursor.getString(3));
						list.add(hash);
					}
					// The loop already runs getCount() times. This guard just avoids stepping past
					// the final row.
					if(!mCursor.isLast())
						mCursor.moveToNext();
				}
			}
			mCursor.close();
			
			// Videos merge into the same list, so a folder holding both kinds still has one entry,
			// showing its newest image or video.
			mCursor=cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,new String[]{"_data","bucket_display_name","date_modified","mime_type"}, 
					"mime_type=? or mime_type=?",new String[]{"video/mp4","video/3gpp"}, null);
			if(mCursor.getCount()>0)
			{
				mCursor.moveToFirst();
				for(int i=0;i<mCursor.getCount();i++)
				{
					boolean isNew=true;
					for(HashMap<String,Object> item:list)
					{
						if(!item.get(adapter.FOLDER).equals(mCursor.getString(1))) continue;
						isNew=false;
						if(Long.valueOf(item.get(adapter.LAST_MODIFY).toString())
								<Long.valueOf(mCursor.getString(2).toString()))
						{
							item.put(adapter.PATH,mCursor.getString(0));
							item.put(adapter.LAST_MODIFY,mCursor.getString(2));
							item.put(adapter.MEMI_TYPE,mCursor.getString(3));
						}
						break;
					}
					if(isNew)
					{
						HashMap<String,Object> hash=new HashMap<String,Object>();
						hash.put(adapter.PATH,mCursor.getString(0));
						hash.put(adapter.FOLDER,mCursor.getString(1));
						hash.put(adapter.LAST_MODIFY,mCursor.getString(2));
						hash.put(adapter.MEMI_TYPE,mCursor.getString(3));
						list.add(hash);
					}
					if(!mCursor.isLast())
						mCursor.moveToNext();
				}
			}
			mCursor.close();
			// Folders are ordered by their newest file, most recent first.
			Collections.sort(list, comparatorLastTime);
			return list;
		}
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) 
		{
			super.onPostExecute(result);
			// Runs on the UI thread, replacing the grid's contents and removing the overlay that
			// chagePath showed.
			if(result!=null)
				adapter.setList(result);
			showLoading(false);
		}
	}
	
	// newest first
	Comparator<Map<String, Object>> comparatorLastTime = new Comparator<Map<String, Object>>(){ 

		@Override
		public int compare(Map<String, Object> first, Map<String, Object> second) {
			// Ordering is descending by the LAST_MODIFY string parsed as a long. Comparing 300
			// with 200 returns -1, so 300 sorts first.
			if(Long.valueOf(first.get(adapter.LAST_MODIFY).toString())>Long.valueOf(second.get(adapter.LAST_MODIFY).toString()))
				return -1;
			else if(Long.valueOf(first.get(adapter.LAST_MODIFY).toString())<Long.valueOf(second.get(adapter.LAST_MODIFY).toString()))
				return 1;
			else
				return 0;
		}
			
	};
	
	
	class GetPhotoTask extends AsyncTask<String, Void, ArrayList<HashMap<String,Object>>>
	{

		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(String... params) {
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
			ContentResolver cr=context.getContentResolver();
			// Filters only by bucket name, so unlike the folder pass, any image MIME type in that
			// folder is listed.
			Cursor mCursor=cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,new String[]{"_data","date_modified","mime_type"}, 
					"bucket_display_name=?",new String[]{params[0]}, null);
			
			if(mCursor.getCount()>0)
			{
				mCursor.moveToFirst();
				
				for(int i=0;i<mCursor.getCount();i++)
				{
					// No FOLDER key is stored, which makes itemClick treat these entries as
					// selectable files.
					HashMap<String,Object> hash=new HashMap<String,Object>();
					hash.put(adapter.PATH,mCursor.getString(0));
					hash.put(adapter.LAST_MODIFY,mCursor.getString(1));
					hash.put(adapter.MEMI_TYPE,mCursor.getString(2));
					list.add(hash);
					if(!mCursor.isLast())
						mCursor.moveToNext();
				}
			}
			mCursor.close();
			
			// Videos from the same bucket are appended, and the combined list is then sorted
			// newest-first.
			mCursor=cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,new String[]{"_data","date_modified","mime_type"}, 
					"bucket_display_name=?",new String[]{params[0]}, null);
			
			if(mCursor.getCount()>0)
			{
				mCursor.moveToFirst();
				
				for(int i=0;i<mCursor.getCount();i++)
				{
					HashMap<String,Object> hash=new HashMap<String,Object>();
					hash.put(adapter.PATH,mCursor.getString(0));
					hash.put(adapter.LAST_MODIFY,mCursor.getString(1));
					hash.put(adapter.MEMI_TYPE,mCursor.getString(2));
					list.add(hash);
					if(!mCursor.isLast())
						mCursor.moveToNext();
				}
			}
			mCursor.close();
			Collections.sort(list, comparatorLastTime);
			return list;
		}
		
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) 
		{
			super.onPostExecute(result);
			// Same UI-thread hand-off as the folder task: replace the list, then hide the overlay.
			if(result!=null)
				adapter.setList(result);
			showLoading(false);
		}
	}
}

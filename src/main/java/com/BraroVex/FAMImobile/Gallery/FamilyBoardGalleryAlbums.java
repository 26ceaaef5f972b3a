/*
 * Browses a family-board file store in a GridView, one folder level or the favorites list at a
 * time. chagePath and the refresh, create and back-key entry points start background list tasks
 * that fetch rows through ResultController into the shared resultList. SetListToAdapterTask then
 * hands those rows to the adapter and attaches the click handlers. Tapping a folder opens it,
 * tapping a file opens the player with all files of its type, and a long press confirms and runs
 * DeleteTask, which reloads on success. nowPath holds the location and is set by create(), so
 * create() must run before refresh, onKeyDown or a tap.
 */
package com.BraroVex.FAMImobile.Gallery;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.BraroVex.FAMImobile.VideoPlayer.FamilyBoardVideoPlayer;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FamilyBoardGalleryAlbums {
	private final String TAG = "FamilyBoardGalleryAlbums";
	private Context context;
	private GridView gv;
	private ResultController resultController;
	private FamilyBoardGalleryPhotoAdapter adapter;
	private FamilyBoardGallery.TitleControl title;
	private ArrayList<HashMap<String, Object>> resultList;
	/**
	 * Current location: a path from "/" that ends in "/" once chagePath has run, or the marker
	 * "!Favorite" while the favorites list is shown; refresh and onKeyDown branch on that marker.
	 */
	private String nowPath;
	/**
	 * Written by the long-press handler and read later by the reused dialog's click handler, so
	 * the dialog acts on whichever item was long-pressed most recently.
	 */
	private String deletePath;
	private int deletePosition;
	
	/**
	 * Separator used to join several folder paths into the single string sent to getFBFolderImg.
	 */
	private final String divide="::";
	/**
	 * Maps a folder's full Path to its row index, so cover thumbnails returned by
	 * FolderPicListener can be written back into the matching adapter item.
	 */
	private HashMap<String, Integer> folderPosition;
	/**
	 * Prefix stripped from server paths to make them board-relative, e.g.
	 * "admin/familyboard/7/Trip/" becomes "/Trip/" when the prefix is "admin/familyboard/7".
	 */
	private final String BoardLoc=BenQUser.getAdminLoginID() + "/" + "familyboard" + "/" + BenQUser.getFamilyboardID();
	private FamilyBoardAlbumsDeleteCheckDialog deleteCheckDialog;
	

	private AdapterView.OnItemClickListener itemClick=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Loading is shown first, and every branch below must clear it: directly here, or in
			// the onPostExecute of the task it starts.
			title.showLoading(true);
			// Rows whose type is not "_folder" go to the player. A folder row with no EditFlag
			// also takes the else branch and is not opened.
			if(adapter.getType(arg2).equals("_folder")){
				// folders marked with EditFlag "1" are being deleted and cannot be opened
				if(resultList.get(arg2).get("EditFlag")!=null && !((String)resultList.get(arg2).get("EditFlag")).equals("1")){
					if(adapter.getTitle(arg2).equals("!Favorite")){
						// Favorites has no path, so the marker is stored instead; the list comes
						// from a separate request.
						nowPath = "!Favorite";
						FavoriteListTask mFavoriteListTask=new FavoriteListTask();
						mFavoriteListTask.execute(BenQUser.getFamilyboardID(), "1", "-1");
					}else if(adapter.getItem(arg2).get("Path").toString().endsWith("!Gallery" + "/")){
						// The gallery folder is entered by its fixed name "!Gallery" rather than
						// by adapter.getTitle, whose text may differ.
						chagePath(nowPath + "!Gallery");
					}else{
						// nowPath already ends in "/", so "/Trip/" plus title "Day1" gives
						// "/Trip/Day1", and chagePath appends the final "/".
						chagePath(nowPath + adapter.getTitle(arg2));
					}
				}else{
					title.showLoading(false);
				}
			}else{
				GoToPlayerTask mGoToPlayerTask=new GoToPlayerTask();
				mGoToPlayerTask.execute(arg2);
            }
		}
	};
	private AdapterView.OnItemLongClickListener itemLongClick=new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Returning false means no dialog opens and the press is not consumed. That happens
			// for rows being deleted and for the "!Favorite" and "!Gallery" folders.
			String temp=BenQUser.getAdminLoginID() + "/" + "familyboard" + "/" + BenQUser.getFamilyboardID();;
			if(adapter.getItem(arg2).get("EditFlag")!=null && adapter.getItem(arg2).get("EditFlag").equals("1")){
                Log.e(TAG, "return false " + adapter.getPath(arg2).replace(temp, ""));
				return false;
			}
			if(adapter.getType(arg2).equals("_folder") && (adapter.getPath(arg2).endsWith("!Favorite" + "/") || adapter.getPath(arg2).endsWith("!Gallery" + "/"))){
                Log.e(TAG, "return false " + adapter.getPath(arg2).replace(temp, ""));
				return false;
			}
			deletePath = adapter.getPath(arg2).replace(temp, "");
			deletePosition = arg2;
			// The dialog and its listener are built once and reused; the listener reads deletePath
			// and deletePosition when it is clicked, not when it is created.
			if(deleteCheckDialog==null){
				deleteCheckDialog=new FamilyBoardAlbumsDeleteCheckDialog(context);
				deleteCheckDialog.setDeleteEvent(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						title.showLoading(true);
						
						// A trailing "/" marks a folder path; DeleteTask gets this as its seventh
						// argument, "true" or "false".
						boolean isFolder=(deletePath.endsWith("/"))?true:false;
						DeleteTask mDeleteTask=new DeleteTask();
						// DeleteTask uses arguments 0, 1, 2 and 6; it reads the credentials from
						// BenQUser again itself.
						mDeleteTask.execute(	BenQUser.getFamilyboardID(), BenQUser.getMemberId(),
												deletePath,
												BenQUser.getAccessKeyId(), BenQUser.getSecretAccessKey(), BenQUser.getSessionToken(),
												String.valueOf(isFolder));
						deleteCheckDialog.dismiss();
						if(isFolder){
							//只有資料夾要重刷 檔案刪除之圖片會自己消失
							mDeleteTask.folderItem=resultList.get(deletePosition);
							// put returns the previous EditFlag, kept in folderFlag so DeleteTask
							// can put it back if the delete fails. Setting "1" blocks opening or
							// long-pressing the folder meanwhile.
							mDeleteTask.folderFlag=mDeleteTask.folderItem.put("EditFlag", "1");
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
			deleteCheckDialog.show();
			
			return true;
		}
	};

	/**
	 * Only stores its collaborators; nothing loads until create() is called.
	 */
	public FamilyBoardGalleryAlbums(Context context,GridView gv,ResultController resultController,FamilyBoardGallery.TitleControl title){
		this.context=context;
		this.gv=gv;
		this.resultController=resultController;
		this.title=title;
	}
	
	/**
	 * Reuses an adapter already attached to the grid, so its state carries over, and then loads
	 * the root folder.
	 */
	public void create(){
		if(gv.getAdapter()==null){
			adapter=new FamilyBoardGalleryPhotoAdapter(context);
		}else{
			adapter=(FamilyBoardGalleryPhotoAdapter)gv.getAdapter();
		}
		title.showLoading(true);
		String path="/";
		chagePath(path);
	}
	
	/**
	 * Reloads whatever is shown now, either favorites or the folder in nowPath.
	 */
	public void refresh(){
		//~刷新
		title.showLoading(true);
		if(nowPath.equals("!Favorite")){
			FavoriteListTask mFavoriteListTask=new FavoriteListTask();
			mFavoriteListTask.execute(BenQUser.getFamilyboardID(), "1", "-1");		
		}else{
			chagePath(nowPath);
		}
	}
	
	private void chagePath(String path){
		// nowPath is updated before the fetch, so it names the new folder even if loading fails.
		if(!path.endsWith("/")){
			path+="/";
		}
		nowPath=path;
		FileListTask mFileListTask=new FileListTask();
		mFileListTask.execute(BenQUser.getFamilyboardID(), path, "1", "-1");
	}
	
	public String getPath(){
		return nowPath;
	}
	
	/**
	 * Returns thumbnail paths of the image rows in grid order; rows with a null type are skipped.
	 */
	public ArrayList<String> getSlideList(){
		ArrayList<String> list=new ArrayList<String>();
		for(int i=0;i<adapter.getCount();i++){
			if(adapter.getType(i)==null)
				continue;
			if(adapter.getType(i).equals("image")){
				list.add(adapter.getThPath(i));
			}
		}
		return list;
	}
	
    /**
     * Only the long-click listener is removed; the click listener stays until SetListToAdapterTask
     * attaches both again.
     */
    public void clear(){
    	if(this.gv!=null){
    		this.gv.setOnItemLongClickListener(null);
    	}
        if(this.adapter!=null){
        	this.adapter.toClear();
        }
        if(resultList!=null){
        	resultList.clear();
        }
    }

	/**
	 * Back navigation. It returns true only at the root, leaving the key to the caller. Example:
	 * "/Trip/Day1/" drops its last char to "/Trip/Day1", cuts at the last "/" to "/Trip", and
	 * loads "/Trip/"; from "/Trip/" the cut leaves "", which chagePath turns into "/".
	 */
	public boolean onKeyDown(){
		boolean flag=false;
		if(nowPath.equals("!Favorite")){
			title.showLoading(true);
			chagePath("/");
		}else if(!nowPath.equals("/")){
			title.showLoading(true);
			nowPath=nowPath.substring(0, nowPath.length()-1);
			nowPath=nowPath.substring(0, nowPath.lastIndexOf("/"));
			chagePath(nowPath);
		}else{
			flag=true;
		}
		return flag;
	}
	
	class FileListListener implements ExecuteListener {
		private boolean event=false;
		private String number;
		

		@Override
		public void executeFinished(int eventCode, HashMap<String, Object> result) {
			// Success needs EVENT_RESULT_OK and ResultCode 1. Then resultList is replaced by the
			// server rows and the count comes from ReturnCount. Any other ResultCode leaves event
			// false and resultList as it was.
			if(eventCode==ExecuteListener.EVENT_RESULT_OK){
				Log.i(TAG,"FileListListener=EVENT_RESULT_OK");
					if(result!=null){
						if(((Integer) result.get("ResultCode"))==1){
							number=String.valueOf((Integer) result.get("ReturnCount"));
							resultList=(ArrayList<HashMap<String, Object>>)result.get("result");
							event=true;
						}
					}
			}else if(eventCode==ExecuteListener.EVENT_RESULT_ERROR){
				Log.i(TAG,"FileListListener=EVENT_RESULT_ERROR");
				// On each error code resultList is emptied or created, so later readers never see
				// the rows of a previous folder.
				if(resultList==null){
					resultList=new ArrayList<HashMap<String,Object>>();
				}else{
					resultList.clear();
				}
			}else if(eventCode==ExecuteListener.EVENT_RESULT_JSON_PARSING_ERROR){
				Log.i(TAG,"FileListListener=EVENT_RESULT_JSON_PARSING_ERROR");
				if(resultList==null){
					resultList=new ArrayList<HashMap<String,Object>>();
				}else{
					resultList.clear();
				}
			}else if(eventCode==ExecuteListener.EVENT_RESULT_NO_JSON_DATA_ERROR){
				Log.i(TAG,"FileListListener=EVENT_RESULT_NO_JSON_DATA_ERROR");
				if(resultList==null){
					resultList=new ArrayList<HashMap<String,Object>>();
				}else{
					resultList.clear();
				}
			}
		}
		
		public boolean getEventCode(){
			return event;
		}

		public String getNumber() {
			return number;
		}
	}
	
	class FileListTask extends AsyncTask<String, Void, Boolean> {
		private FileListListener fileList;
		private String path;
		
		@Override
		protected Boolean doInBackground(String... arg) {
			path=arg[1];
			// getEventCode is read right after getFBFileList returns, so the result is only what
			// the listener recorded during that call.
			resultController.getFBFileList(arg[0], path, arg[2], arg[3], fileList=new FileListListener());
			
			return fileList.getEventCode();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				// The adapter is detached while its data changes and attached again at the end of
				// SetListToAdapterTask.onPostExecute.
				gv.setAdapter(null);
				
				adapter.setKey(null,"InnerCount","Path","ThumbnailPath","Size","MDate","MimetypeGroup","Favorite",false);
				title.addControl(View.VISIBLE);
				// The root shows no folder title. Deeper pages show the last path segment, e.g.
				// "/Trip/Day1/" gives "Day1".
				if(path.equals("/")){
					//第一層
					title.isFristPage(true);
				}else{
					title.isFristPage(false);
					if(path.equals("/"+"!Gallery"+"/")){		// "/!Gallery/"
						title.setTitle(adapter.GALLERY_local, fileList.getNumber());
					}else{
						path=path.substring(0, path.length()-1);
						title.setTitle(path.substring(path.lastIndexOf("/")+1, path.length()), fileList.getNumber());						
					}
				}
				new SetListToAdapterTask().execute(FamilyBoardGalleryAlbums.this.SHAREFOLDERS);
			}else{
				// On failure only the spinner is hidden; the grid keeps its adapter, though the
				// listener may already have cleared resultList.
				title.showLoading(false);
			}
		}
	}
	
	class FavoriteListListener implements ExecuteListener {
		private boolean event=false;
		private String number;
		

		@Override
		public void executeFinished(int eventCode, HashMap<String, Object> result) {
			if(eventCode==ExecuteListener.EVENT_RESULT_OK){
				Log.i(TAG,"FavoriteListListener=EVENT_RESULT_OK");
					if(result!=null){
						if(((Integer) result.get("ResultCode"))==1){
							// Favorites report their count from TotalFileCount rather than
							// ReturnCount.
							number=String.valueOf((Integer) result.get("TotalFileCount"));
							resultList=(ArrayList<HashMap<String, Object>>)result.get("result");
							event=true;
						}
					}
			}else if(eventCode==ExecuteListener.EVENT_RESULT_ERROR){
				Log.i(TAG,"FavoriteListListener=EVENT_RESULT_ERROR");
				if(resultList==null){
					resultList=new ArrayList<HashMap<String,Object>>();
				}else{
					resultList.clear();
				}
			}else if(eventCode==ExecuteListener.EVENT_RESULT_JSON_PARSING_ERROR){
				Log.i(TAG,"FavoriteListListener=EVENT_RESULT_JSON_PARSING_ERROR");
				if(resultList==null){
					resultList=new ArrayList<HashMap<String,Object>>();
				}else{
					resultList.clear();
				}
			}else if(eventCode==ExecuteListener.EVENT_RESULT_NO_JSON_DATA_ERROR){
				Log.i(TAG,"FavoriteListListener=EVENT_RESULT_NO_JSON_DATA_ERROR");
				if(resultList==null){
					resultList=new ArrayList<HashMap<String,Object>>();
				}else{
					resultList.clear();
				}
			}
		}
		
		public boolean getEventCode(){
			return event;
		}

		public String getNumber() {
			return number;
		}
	}
	
	class FavoriteListTask extends AsyncTask<String, Void, Boolean> {
		private FavoriteListListener favoriteList;
		
		@Override
		protected Boolean doInBackground(String... arg) {
			resultController.getFBFavoriteList(arg[0], arg[1], arg[2], favoriteList=new FavoriteListListener());
			
			return favoriteList.getEventCode();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){	
				gv.setAdapter(null);
				// Favorite rows carry no InnerCount key, so null is passed where the folder
				// listing passes "InnerCount".
				adapter.setKey(null,null,"Path","ThumbnailPath","Size","MDate","MimetypeGroup","Favorite",false);
				
				title.isFristPage(false);
				title.addControl(View.GONE);
				title.setTitle(adapter.FAVORITE_local, favoriteList.getNumber());
				
				new SetListToAdapterTask().execute(FamilyBoardGalleryAlbums.this.FAVORITE);
			}else{
				title.showLoading(false);
			}
		}
	}
	
	class DeleteListener implements ExecuteListener {
		private boolean event=false;
		
		@Override
		public void executeFinished(int eventCode, HashMap<String, Object> result) {
			// event becomes true only for EVENT_RESULT_OK with ResultCode 1; every other outcome
			// is just logged.
			if(eventCode==ExecuteListener.EVENT_RESULT_OK){
				Log.i(TAG,"DeleteListener=EVENT_RESULT_OK");
					if(result!=null){
						if(((Integer) result.get("ResultCode"))==1){
							event=true;
							return;
						}
					}
			}else if(eventCode==ExecuteListener.EVENT_RESULT_ERROR){
				Log.i(TAG,"DeleteListener=EVENT_RESULT_ERROR");
			}else if(eventCode==ExecuteListener.EVENT_RESULT_JSON_PARSING_ERROR){
				Log.i(TAG,"DeleteListener=EVENT_RESULT_JSON_PARSING_ERROR");
			}else if(eventCode==ExecuteListener.EVENT_RESULT_NO_JSON_DATA_ERROR){
				Log.i(TAG,"DeleteListener=EVENT_RESULT_NO_JSON_DATA_ERROR");
			}
		}
		
		public boolean getEventCode(){
			return event;
		}
	}
	
	class DeleteTask extends AsyncTask<String, Void, Boolean> {
		private boolean isFolder;
		private HashMap<String, Object> folderItem;
		private Object folderFlag;
		
		@Override
		protected Boolean doInBackground(String... arg) {
			isFolder=Boolean.valueOf(arg[6]);
			// Builds its own controller for this call and refreshes the board token first when
			// checkAccessToken returns true.
			ResultController resultController=new ResultController(context, "http://vod.service.example/tvservice_api/api/response.php");
			if(ResultController.checkAccessToken()){
				resultController.updateFBToken(context, "http://vod.service.example/tvservice_api/api/response.php");
			}
			DeleteListener delete;
			Log.e(TAG, arg[2]);
			// Folder deletes pass an extra argument of 30*1000 (30000); file deletes use the
			// overload without it.
			if(isFolder){
				resultController.deleteFBFile(arg[0],arg[1],arg[2],BenQUser.getAccessKeyId(),BenQUser.getSecretAccessKey(),BenQUser.getSessionToken(),30*1000, delete=new DeleteListener());
			}else{
				resultController.deleteFBFile(arg[0],arg[1],arg[2],BenQUser.getAccessKeyId(),BenQUser.getSecretAccessKey(),BenQUser.getSessionToken(), delete=new DeleteListener());
			}
			return delete.getEventCode();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
        	// On success refresh() reloads the view, and its tasks hide the spinner. Otherwise the
        	// folder's EditFlag is restored and the spinner is hidden here.
        	if(result && resultList!=null){
        		refresh();
        	}else{
        		if(folderItem!=null){
        			folderItem.put("EditFlag", folderFlag);
        			adapter.notifyDataSetChanged();
        		}
        		title.showLoading(false);
        	}
		}
	}
	
	class FolderPicListener implements ExecuteListener {
		@Override
		public void executeFinished(int code,HashMap<String, Object> result) {
			// Each returned cover path is stored on the adapter item found through folderPosition
			// by FolderPath. The 200-200 file is downloaded if it is not on disk, and one redraw
			// is then scheduled after 1500 ms.
			if(code==ExecuteListener.EVENT_RESULT_OK){
				Log.i(TAG,"FolderPicListener=EVENT_RESULT_OK");
					if(result!=null){
						if(((Integer) result.get("ResultCode"))==1){
							ArrayList<HashMap<String, Object>> list=(ArrayList<HashMap<String, Object>>)result.get("result");
							for(int i=0;i<list.size();i++){
								String path=list.get(i).get("ThumbnailPath").toString();
								String mdate=list.get(i).get("MDate").toString();
								// Rows with an empty ThumbnailPath are skipped; both checks test
								// the same thing.
								if(path.equals("") || path.length()==0)continue;
								adapter.getItem(folderPosition.get((String)(list.get(i).get("FolderPath")))).put("ThumbnailPath", path);
								if(!new File(path+"200-200.jpg").exists() )
									adapter.downloadPic(path+"200-200.jpg", mdate);
							}
							handler.postDelayed(refreshRunnable, 1500);
							return;
						}
					}
			}else if(code==ExecuteListener.EVENT_RESULT_ERROR){
				Log.i(TAG,"FolderPicListener=EVENT_RESULT_ERROR");
			}else if(code==ExecuteListener.EVENT_RESULT_JSON_PARSING_ERROR){
				Log.i(TAG,"FolderPicListener=EVENT_RESULT_JSON_PARSING_ERROR");
			}else if(code==ExecuteListener.EVENT_RESULT_NO_JSON_DATA_ERROR){
				Log.i(TAG,"FolderPicListener=EVENT_RESULT_NO_JSON_DATA_ERROR");
			}
		}
	}
	
	class FolderImgListTask extends AsyncTask<String ,Void, Void> {
		@Override
		protected Void doInBackground(String... arg) {
			// folderPosition is rebuilt on each run, so indexes always refer to the current
			// resultList.
			if(FamilyBoardGalleryAlbums.this.folderPosition==null){
				FamilyBoardGalleryAlbums.this.folderPosition=new HashMap<String, Integer>();
			}else{
				FamilyBoardGalleryAlbums.this.folderPosition.clear();
			}
			// collect folders without a thumbnail to request a cover image for each
			String list="";
			for(int i=0;i<resultList.size();i++){
				// Picks folders that have no thumbnail yet but hold at least one item. Two such
				// folders give a request string like "/Trip/::/Party/".
				if(((String)resultList.get(i).get("ThumbnailPath")).equals("") && Integer.valueOf((String)resultList.get(i).get("InnerCount"))>0){
					String temp=(String)resultList.get(i).get("Path");
					temp=temp.substring(0, temp.length()-1);
					temp=temp.replace(BoardLoc, "");
					temp+="/";
					folderPosition.put((String)resultList.get(i).get("Path"), i);
					
					if(list.length()>0){
						list+=FamilyBoardGalleryAlbums.this.divide;
						list+=temp;
					}else{
						list=temp;
					}
				}
			}
			// No request is made when no folder qualifies.
			if(list.length()>0){
				resultController.getFBFolderImg(BenQUser.getFamilyboardID(), list, new FolderPicListener());
			}
			return null;
		}
	}
	
	/**
	 * Mode codes passed through SetListToAdapterTask to choose the post-load steps.
	 */
	final int FAVORITE=1;
	final int SHAREFOLDERS=0;
	class SetListToAdapterTask extends AsyncTask<Integer, Void, Integer>{
		boolean slideShow=false;
		@Override
		protected Integer doInBackground(Integer... i) {
			// The slideshow control is enabled only below the root and only when the list holds at
			// least one image row.
			adapter.setList(resultList);
			if(!title.getIsFristPage())
				for(int j=0;j<adapter.getCount();j++){
					if(adapter.getType(j).equals("image")){
						slideShow=true;
						break;
					}
				}
			return i[0];
		}
		
		@Override
		protected void onPostExecute(Integer i) {
			super.onPostExecute(i);
			if(slideShow){
				title.slideShowControl(View.VISIBLE);
			}else{
				title.slideShowControl(View.GONE);
			}
			// Only the folder listing starts the cover-image lookup. Both modes attach the same
			// listeners, which puts back the long-click listener that clear() removes.
			switch(i){
				case SHAREFOLDERS:
					//Share Folder
					new FolderImgListTask().execute();
					gv.setOnItemClickListener(itemClick);
					gv.setOnItemLongClickListener(itemLongClick);
				break;
				case FAVORITE:
					//Favorite
					gv.setOnItemClickListener(itemClick);
					gv.setOnItemLongClickListener(itemLongClick);
				break;
			}
			// The adapter is attached only after the listeners, and the spinner is hidden last.
			gv.setAdapter(adapter);
			title.showLoading(false);
		}
	}
	
	class GoToPlayerTask extends AsyncTask<Integer, Void, Boolean>{
		private String playPath;
		private String playSize;
		private ArrayList<String> allPath,allThumbnailPath,allFileSize,allMDate;
		@Override
		protected Boolean doInBackground(Integer... arg0) {
			boolean flag=false;
			allPath=new ArrayList<String>();
			allThumbnailPath=new ArrayList<String>();
			allFileSize=new ArrayList<String>();
			allMDate=new ArrayList<String>();
			// Collects every row with the same type as the tapped one, in grid order, into four
			// lists that share the same index. If the tapped row's type is null, nothing matches
			// and the player is not opened.
			playPath=adapter.getPath(arg0[0]);
			playSize=adapter.getSize(arg0[0]);
			String type=adapter.getType(arg0[0]);
			//將同屬性檔案列出
				for(int j=0;j<adapter.getCount();j++){
					if(adapter.getType(j)==null)continue;
					if(adapter.getType(j).equals(type)){
						allPath.add(adapter.getPath(j));
						allThumbnailPath.add(adapter.getThPath(j));
						allFileSize.add(adapter.getSize(j));
						allMDate.add(adapter.getMDate(j));
					}
				}
			// 撥放
			if(allPath.size()>0)
				flag=true;
			return flag;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				// The player gets the tapped file plus the sibling lists under the keys "Path",
				// "ThumbnailPath", "Size" and "MDate".
				Intent i=new Intent(context,FamilyBoardVideoPlayer.class);
				Bundle b=new Bundle();
				b.putString("Page", "GalleryPlaces");
				b.putString("PlayPath", playPath);
				b.putString("PlaySize",playSize);
				b.putStringArrayList("Path", allPath);
				b.putStringArrayList("ThumbnailPath", allThumbnailPath);
				b.putStringArrayList("Size", allFileSize);
				b.putStringArrayList("MDate", allMDate);								
				i.putExtras(b);
				context.startActivity(i);
			}
			// The spinner is hidden whether or not the player was started.
			title.showLoading(false);
		}
	}
	

	/**
	 * A no-argument Handler is bound to the looper of the thread that constructs this object, so
	 * refreshRunnable runs there.
	 */
	private Handler handler=new Handler();
    private Runnable refreshRunnable = new Runnable(){
        @Override
        public void run(){
   		adapter.notifyDataSetChanged();
        }
    };
    
}

/*
 * Shows one day's gallery content in a grid and lets the user open a single event's files.
 * updateContentData runs LoadContentTask, whose background step fetches the day's events and files
 * into contentList with events first; onPostExecute then calls setContentData, which splits the
 * file entries into parallel image and video lists, queues missing thumbnails for download and
 * binds the adapter and click handler. Clicking an event folder runs LoadImageTask with that
 * EventID, which replaces contentList with the event's files and rebinds in image mode, while
 * clicking a file opens the player with the matching list. init must run before any load because
 * it creates the lists and adapter, and refresh repeats whichever load matches listmode.
 */
package com.BraroVex.FAMImobile.Gallery;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.VideoPlayer.FamilyBoardVideoPlayer;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class GalleryCalendarContent extends LinearLayout {
	
	private GridView gvContent;
	private Context mContext;
	private LoadContentTask mLoadContentTask;
	private LoadImageTask mLoadImageTask;
	private boolean isLoadContentSuccess;
	private boolean isLoadImageSuccess;
	private boolean isLoadMemoriesSuccess;
	
	private ArrayList<HashMap<String, Object>> contentList 	= null;	
	private ArrayList<HashMap<String, Object>> eventList 	= null;
	private ArrayList<HashMap<String, Object>> fileList 	= null;

	/**
	 * Parallel lists filled by setContentData: index n in each of the four video lists, and
	 * likewise in the four image lists, describes the same file, so they are always cleared and
	 * added to together.
	 */
	private ArrayList<String> allPath_video,allThumbnailPath_video,allFileSize_video,allMDate_video;
	private ArrayList<String> allPath_image,allThumbnailPath_image,allFileSize_image,allMDate_image;
	private FamilyBoardGallery.TitleControl title;
	private FamilyBoardGalleryPhotoAdapter imageAdapter = null;
	private final int itemCount = 12;
	/**
	 * In content mode the first eventCount entries of contentList are events, and setContentData
	 * skips that many before collecting files.
	 */
	private int eventCount = 0;
	private int fileCount = 0;
	private int pageLevel = 0;
	private int startNum = 0;
	private int endNum = 0;
	private String datetime = "";
	private boolean isNoNetwork = false;
	private String TAG = "GalleryCalendarContent";
	/**
	 * EventID of the last opened event folder, reused by refresh while in image mode.
	 */
	private String currentEvent = "";
	
	//listmode 0為當日事件與檔案 1為單一事件的檔案
	private final int LIST_MODE_CONTETNT = 0;
	private final int LIST_MODE_IMAGE = 1;
	private int listmode = LIST_MODE_CONTETNT;
	
	
	public GalleryCalendarContent(Context context) {
		super(context);
		mContext = context;
		
	}

	public GalleryCalendarContent(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	/**
	 * Must run after the layout is inflated, since it looks up the grid by id. It must also run
	 * before any load or refresh, because it creates the lists and adapter they use. It ends by
	 * starting the first content load for the current datetime, so setDateTime has to be called
	 * before it.
	 */
	public void init(FamilyBoardGallery.TitleControl tc){
		gvContent  = (GridView)findViewById(R.id.gv_content);	//內容的GridView
		contentList = new ArrayList<HashMap<String, Object>>();
		eventList = new ArrayList<HashMap<String, Object>>();
		fileList = new ArrayList<HashMap<String, Object>>();
		
		allPath_video   = new ArrayList<String>();
		allThumbnailPath_video = new ArrayList<String>();
		allFileSize_video   = new ArrayList<String>();
		allMDate_video  = new ArrayList<String>();	
		allPath_image   = new ArrayList<String>();
		allThumbnailPath_image = new ArrayList<String>();
		allFileSize_image   = new ArrayList<String>();
		allMDate_image  = new ArrayList<String>();
		imageAdapter = new FamilyBoardGalleryPhotoAdapter(mContext);
		title = tc;
		updateContentData();
	}
		
	public void setDateTime(String datetime){
		this.datetime = datetime;
	}	
	
	/**
	 * Each call starts a new task; a task that is still running is not cancelled, and its result
	 * is applied when it finishes.
	 */
	public void updateContentData(){
			mLoadContentTask = new LoadContentTask();
			mLoadContentTask.execute(BenQUser.getFamilyboardID(),datetime);			
	}	
	
	class LoadContentTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Runs off the UI thread; args are the family board ID and the datetime.
		 */
		protected Boolean doInBackground(final String... args) {
			return loadContentData(args[0],args[1]);
		}
		@Override
		protected void onPostExecute(Boolean result) {
			Log.d(TAG,"isLoadContentListSuccess = "+(result?"true":"false"));
			if(result)
				setContentData(LIST_MODE_CONTETNT);
			else if(!isNoNetwork)
				Toast.makeText(mContext, R.string.failed_to_get_event_data, Toast.LENGTH_SHORT).show();
			title.showLoading(false);				
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Fetches the day's items through getImgByDay, and the listener's index selects the outcome: 1
	 * is success, 2 is a server error carrying a ResultCode, and anything else is treated as no
	 * network. The returned flag is whatever the listener has set by the time getImgByDay returns,
	 * so it stays false if the listener has not run by then.
	 */
	public boolean loadContentData(String FamilyBoardID,String ImgDate){
		// Both flags are reset first so that an earlier call's outcome cannot carry into this
		// result.
		isLoadContentSuccess = false;	
		isNoNetwork = false;
		ResultController content = new ResultController(mContext,"http://vod.service.example/tvservice_api/api/response.php");
		content.getImgByDay(FamilyBoardID, ImgDate, new ExecuteListener(){
			@Override
			public void executeFinished(int index, HashMap<String, Object> data) {
				
				if (index==1) {					
					contentList.clear();					
					eventList = (ArrayList<HashMap<String, Object>>)data.get("resultEvent");					
					fileList  = (ArrayList<HashMap<String, Object>>)data.get("resultFiles");				
					// A missing count throws NullPointerException and a non-numeric one throws
					// NumberFormatException, inside the listener.
					eventCount = Integer.parseInt(data.get("EventCount").toString());
					fileCount  = Integer.parseInt(data.get("FilesCount").toString());
					Log.d(TAG,"fileCount = "+fileCount);
					Log.d(TAG,"eventCount = "+eventCount);
					// Events are tagged _folder and placed first, then the files follow, so
					// positions below eventCount are events. The response counts drive the loops,
					// so each list must hold at least that many entries. For example, 2 events and
					// 3 files give a contentList of 5, with indexes 0 and 1 as folders.
					for(int i=0 ; i < eventCount ;i++){
						eventList.get(i).put("MineTypeGroup", "_folder");
						contentList.add(eventList.get(i));
					}					
					for(int i=0 ; i < fileCount ;i++){
						contentList.add(fileList.get(i));
					}					
					isLoadContentSuccess = true;					
				}
				else if(index==2){
					isLoadContentSuccess = false;	
					Log.e(TAG,"Error Code = "+ data.get("ResultCode").toString());
				}
				else
				{
					isLoadContentSuccess = false;	
					isNoNetwork = true;
				}	
			}
		});	
		return isLoadContentSuccess;
	}
	
	/**
	 * Rebuilds the per-type lists from contentList and binds the grid for list_mode.
	 */
	private void setContentData(final int list_mode){
		listmode = list_mode;
		int i;
		// Cleared first so that repeated loads do not append to the previous day's or event's
		// lists.
		allPath_video.clear();
		allThumbnailPath_video.clear();
		allFileSize_video.clear();
		allMDate_video.clear();		
		allPath_image.clear();
		allThumbnailPath_image.clear();
		allFileSize_image.clear();
		allMDate_image.clear();
		for( i=0 ; i < contentList.size() ;i++){
			// Grid thumbnails use the 200-200.jpg variant. For example, a ThumbnailPath of img/p1_
			// becomes img/p1_200-200.jpg, cached under CacheDataPath followed by that same
			// relative path.
			String Thumbnailpath = contentList.get(i).get("ThumbnailPath").toString()+"200-200.jpg";						
			String LocalThumbnailPath=BenQUser.CacheDataPath+Thumbnailpath;
			// In content mode the leading eventCount entries are event folders and are kept out of
			// the image and video lists, though their thumbnails are still fetched below. Entries
			// whose type is neither image nor video are also left out.
			if( (list_mode==LIST_MODE_CONTETNT) & (i<eventCount) )
				;
			else
			{
				String filetype=contentList.get(i).get("MineTypeGroup").toString();
				if(filetype.equals("image")){
					allPath_image.add(contentList.get(i).get("FilePath").toString());
					allThumbnailPath_image.add(contentList.get(i).get("ThumbnailPath").toString());					
					allFileSize_image.add(contentList.get(i).get("FileSize").toString());
					allMDate_image.add(contentList.get(i).get("MDate").toString());	
				}					
				else if(filetype.equals("video")){
					allPath_video.add(contentList.get(i).get("FilePath").toString());
					allThumbnailPath_video.add(contentList.get(i).get("ThumbnailPath").toString());
					allFileSize_video.add(contentList.get(i).get("FileSize").toString());
					allMDate_video.add(contentList.get(i).get("MDate").toString());
				}
			}
			File file = new File(LocalThumbnailPath);
			// A thumbnail is queued only if it is not cached yet and its resolved path lies inside
			// the cache directory; a ThumbnailPath that resolves outside it, for example through
			// .., is not downloaded. The service is started once for each missing thumbnail.
			if(!file.exists() && isWithinDir(BenQUser.CacheDataPath, file)){	
				DownloadService.addDownloadItem("",Thumbnailpath,LocalThumbnailPath,"0",0);
				Intent DownloadIntent = new Intent(mContext,DownloadService.class);
				mContext.startService(DownloadIntent);
			}				
		}
		switch(listmode)
		{
			case  LIST_MODE_CONTETNT:
				int devide = eventCount;				
				Log.d(TAG,"devide = "+devide);
				// Content mode passes the Title and EventImgNums keys, which image mode replaces
				// with null.
				imageAdapter.setKey("Title", "EventImgNums", "FilePath", "ThumbnailPath", "FileSize", "MDate", "MineTypeGroup", "Favorite",false);
				imageAdapter.setList(contentList);					
				gvContent.setAdapter(imageAdapter);
				gvContent.setOnItemClickListener(new AdapterView.OnItemClickListener(){			
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						// A null type is handled like a folder. The click loads that event's
						// files, and the grid is rebound in image mode once LoadImageTask
						// succeeds.
						if(imageAdapter.getType(position)==null||imageAdapter.getType(position).equals("_folder")){
							currentEvent = imageAdapter.getItem(position).get("EventID").toString();
							updateImageData(currentEvent);
						}
						else{
							String type = imageAdapter.getType(position);					
							BenQUser.setGoToPlayer(true);
							
							// The player receives the clicked file's path and size, plus the full
							// parallel lists of the day's files of the same type.
							Intent intent = new Intent(mContext,FamilyBoardVideoPlayer.class);
							Bundle bundle = new Bundle();
							bundle.putString("PlayPath", imageAdapter.getPath(position));
							bundle.putString("PlaySize", imageAdapter.getSize(position));									
							if(type.equals("image")){				
								bundle.putStringArrayList("Path", allPath_image);
								bundle.putStringArrayList("ThumbnailPath", allThumbnailPath_image);
								bundle.putStringArrayList("Size", allFileSize_image);
								bundle.putStringArrayList("MDate", allMDate_image);								
								intent.putExtras(bundle);
								mContext.startActivity(intent);				
							}
							else if(type.equals("video")){
								// Videos open only when external storage is mounted; otherwise a
								// toast is shown and nothing launches.
								if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){	
									bundle.putStringArrayList("Path", allPath_video);
									bundle.putStringArrayList("ThumbnailPath", allThumbnailPath_video);
									bundle.putStringArrayList("Size", allFileSize_video);
									bundle.putStringArrayList("MDate", allMDate_video);
									intent.putExtras(bundle);
									mContext.startActivity(intent);				
								}else{
									Toast.makeText(mContext, R.string.sdcare_unmount, Toast.LENGTH_SHORT).show();
								}			
							}							
						}
					}				
				});
				break;
			case  LIST_MODE_IMAGE:
				imageAdapter.setKey(null, null, "FilePath", "ThumbnailPath", "FileSize", "MDate", "MineTypeGroup", "Favorite",false);
				imageAdapter.setList(contentList);
				// The old listener is removed before rebinding. A new one without a folder branch
				// is set afterwards, since image mode lists only files.
				gvContent.setOnItemClickListener(null);					
				gvContent.setAdapter(imageAdapter);
				gvContent.setOnItemClickListener(new AdapterView.OnItemClickListener(){			
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						String type = imageAdapter.getType(position);					
						BenQUser.setGoToPlayer(true);
						
						Intent intent = new Intent(mContext,FamilyBoardVideoPlayer.class);
						Bundle bundle = new Bundle();
						bundle.putString("PlayPath", imageAdapter.getPath(position));
						bundle.putString("PlaySize", imageAdapter.getSize(position));									
						if(type.equals("image")){				
							bundle.putStringArrayList("Path", allPath_image);
							bundle.putStringArrayList("ThumbnailPath", allThumbnailPath_image);
							bundle.putStringArrayList("Size", allFileSize_image);
							bundle.putStringArrayList("MDate", allMDate_image);								
							intent.putExtras(bundle);
							mContext.startActivity(intent);				
						}
						else if(type.equals("video")){
							if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){	
								bundle.putStringArrayList("Path", allPath_video);
								bundle.putStringArrayList("ThumbnailPath", allThumbnailPath_video);
								bundle.putStringArrayList("Size", allFileSize_video);
								bundle.putStringArrayList("MDate", allMDate_video);
								intent.putExtras(bundle);
								mContext.startActivity(intent);				
							}else{
								Toast.makeText(mContext, R.string.sdcare_unmount, Toast.LENGTH_SHORT).show();
							}			
						}	
					}				
				});
				break;
		}	
		
	}
	
	/**
	 * Compares canonical paths so that .. and links are resolved first. A separator is appended to
	 * the base so that sibling names don't match. With base /cache, /cache/a.jpg passes, while
	 * /cache2/a.jpg and /cache/../etc/a.jpg fail. Any IOException counts as outside.
	 */
	private static boolean isWithinDir(String baseDir, File target){
		try {
			String base = new File(baseDir).getCanonicalPath();
			String path = target.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Loads the files of one event; on success the result replaces contentList and the grid is
	 * rebound in image mode.
	 */
	public void updateImageData(String EventId){
		mLoadImageTask = new LoadImageTask();
		mLoadImageTask.execute(BenQUser.getFamilyboardID(),EventId);			
	}	
	
	class LoadImageTask extends AsyncTask<String, Void, Boolean> {

		protected Boolean doInBackground(final String... args) {
			return loadImageData(args[0],args[1]);
		}
		@Override
		protected void onPostExecute(Boolean result) {
			Log.d(TAG,"isLoadImageListSuccess = "+(result?"true":"false"));
			if(result)
				setContentData(LIST_MODE_IMAGE);
			else if(!isNoNetwork)
				Toast.makeText(mContext, R.string.failed_to_get_event_data, Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}
	}	
	
	/**
	 * Uses the same listener protocol as loadContentData: index 1 is success, 2 is a server error,
	 * and anything else is no network. The returned flag likewise reflects only what the listener
	 * has set by the time getImgByEvent returns.
	 */
	public boolean loadImageData(String FamilyBoardID,String EventID){
		isLoadImageSuccess = false;	
		isNoNetwork = false;
		ResultController image = new ResultController(mContext,"http://vod.service.example/tvservice_api/api/response.php");
		image.getImgByEvent(FamilyBoardID, EventID, new ExecuteListener(){
			@Override
			public void executeFinished(int index, HashMap<String, Object> data) {
				
				if (index==1) {					
					contentList.clear();
					contentList = (ArrayList<HashMap<String, Object>>)data.get("result");								
					isLoadImageSuccess = true;					
				}
				else if(index==2){
					isLoadImageSuccess = false;
					Log.e(TAG,"Error Code = "+ data.get("ResultCode").toString());						
				}
				else
				{
					isLoadImageSuccess = false;
					isNoNetwork = true;
				}	
			}
		});	
		
		return isLoadImageSuccess;		
		
	}
	
	/**
	 * Reloads the data for the current mode; in image mode it uses currentEvent from the last
	 * folder click.
	 */
	public void refresh(){		
		if(listmode == LIST_MODE_CONTETNT){
			updateContentData();	
			Log.e(TAG,"Reflesh Contentdata!!!!!!!!!!!!!!!!!!!!!");
		}	
		else if(listmode == LIST_MODE_IMAGE){
			updateImageData(currentEvent);
			Log.e(TAG,"Reflesh Imagedata!!!!!!!!!!!!!!!!!!!!!");		
		}	
		
	}
	
	/**
	 * Empties the data lists and the adapter. Each step is behind a null check, so it can be
	 * called before init has created them.
	 */
	public void toClear(){
		if(contentList!=null)
			contentList.clear();
		if(eventList!=null)
			eventList.clear();
		if(fileList!=null)
			fileList.clear();
		if(allPath_video!=null)
			allPath_video.clear();
		if(allThumbnailPath_video!=null)
			allThumbnailPath_video.clear();
		if(allFileSize_video!=null)
			allFileSize_video.clear();
		if(allMDate_video!=null)
			allMDate_video.clear();		
		if(allPath_image!=null)
			allPath_image.clear();
		if(allThumbnailPath_image!=null)
			allThumbnailPath_image.clear();
		if(contentList!=null)
			allFileSize_image.clear();
		if(allMDate_image!=null)
			allMDate_image.clear();	
		if(contentList!=null)
			contentList.clear();
		if(imageAdapter!=null)
			imageAdapter.toClear();
	}
	
}

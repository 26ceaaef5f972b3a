/*
 * Custom layout that shows family board memos in a grid, eight per page. init() must run after the
 * layout is inflated, because it looks up the grid and builds the request controller.
 * getMemoListRsp asks the server for the current page, and getMemoListExecuteListener turns each
 * returned memo into a map with GET_MEMO_LIST_* keys in getServerMemolist, which showMemoContent
 * then hands to a new adapter. The listener also queues a thumbnail download for each memo whose
 * file is not yet cached, but only when the target path lies inside the cache directory.
 */
package com.BraroVex.FAMImobile.Message;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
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

public class FamiMessageContent extends RelativeLayout {

	private final String TAG = "FamilyBoardMessageContent";
	private Context mContext;
	
	private FamiMessageContentAdapter mFamilyBoardMessageContentAdapter;
	private ResultController controller;
	private GridView messageGridView;
	
	private ArrayList<HashMap<String, Object>> getServerMemolist;
	private ArrayList<HashMap<String, Object>> getMemoFileList;
	private String CurrenPath = null;
	
	/**
	 * A 1-based page number that the page-change listener sets and getMemoListRsp reads.
	 */
	private int currentPage = 1;
	/**
	 * Total memo count reported by the last successful response, used to work out the page count.
	 */
	private int totalCount = 0;
	private int returnCount = 0;

   

    
	public FamiMessageContent(Context context , AttributeSet attrs) {
	
		super(context,attrs);
		mContext = context;
	
	}
	
	public void init(){
		
		
		messageGridView = (GridView)findViewById(R.id.message_content);
		
		controller = new ResultController(mContext,"http://api.example/tvservice_api/api/response.php");
	}


	public void showMemoContent(){
		
		
		mFamilyBoardMessageContentAdapter = new FamiMessageContentAdapter(mContext, getServerMemolist, currentPage, totalCount);
		mFamilyBoardMessageContentAdapter.setPage(currentPage);
		// Page count is the ceiling of totalCount / 8; for example, 17 memos give 17 / 8 = 2 plus
		// 1 for the remainder, so 3 pages, while 16 give exactly 2.
		mFamilyBoardMessageContentAdapter.setShowCount(currentPage, (totalCount % 8 == 0) ?(totalCount / 8) : (totalCount / 8 + 1 ));
		messageGridView.setAdapter(mFamilyBoardMessageContentAdapter);	
		
	}

		
	
	public boolean getMemoListRsp(){
		
		// The list is replaced before each request, so earlier pages are not kept. The request
		// asks for the current page with 8 items; start is the 1-based index of its first memo.
		getServerMemolist = new ArrayList<HashMap<String, Object>>();
		// For example, page 3 asks for start "17" with count "8".
		controller.getMemoList(BenQUser.getFamilyboardID(),String.valueOf((currentPage - 1) * 8 + 1),String.valueOf(8), getMemoListExecuteListener);
	
		return true;
	}
		
	/**
	 * On a page change the stored page is updated, a new request is sent, and the grid is rebuilt
	 * with a new adapter.
	 */
	FamiMessageContentAdapter.OnPageChangeListener OnPageChangeListener = new FamiMessageContentAdapter.OnPageChangeListener() {
		
		@Override
		public void PageChange(int page) {
			
			currentPage = page;
			if(getMemoListRsp()){
				showMemoContent();
			}
		}
	} ;
	
	
	
	 ExecuteListener getMemoListExecuteListener = new ExecuteListener() {     	
	    	@Override
	    	public void executeFinished(int eventCode, HashMap<String, Object> stepResult) {
		
	    		// Code 1 is handled as success; codes 2, 4 and 5 are only logged, and any other
	    		// code is ignored.
	    		if (eventCode == 1) {	    			
				
	    			getMemoFileList = (ArrayList<HashMap<String, Object>>) stepResult.get("result");
	    			totalCount = (Integer) stepResult.get("TotalCount");
	    			returnCount = (Integer) stepResult.get("ReturnCount");
	    			Log.d(TAG, "Memo list total count :" + totalCount);
	    			Log.d(TAG, "Meno list return count :" + returnCount);
	    			
	    			// Exactly returnCount entries are read from the result list, in server order.
	    			if(returnCount != 0){
						for(int i = 0; i < returnCount; i++){
							String GET_MEMO_LIST_MEMO_TEXT = (String)getMemoFileList.get(i).get("MemoText");
							String GET_MEMO_LIST_ATTACH = (String)getMemoFileList.get(i).get("Attach");
							String GET_MEMO_LIST_THUMBNAIL_PATH = (String)getMemoFileList.get(i).get("ThumbnailPath"); //for url
							String GET_MEMO_LIST_THUMBNAIL_LOCAL_PATH = BenQUser.CacheDataPath + getMemoFileList.get(i).get("ThumbnailPath")  + "184-96.jpg";	//for local
							String GET_MEMO_LIST_MIMITYPE_GROUP = (String)getMemoFileList.get(i).get("MimeTypeGroup");
							
							Log.d(TAG, "GET_MEMO_LIST_MEMO_TEXT :" + GET_MEMO_LIST_MEMO_TEXT);
							Log.d(TAG, "GET_MEMO_LIST_ATTACH :" + GET_MEMO_LIST_ATTACH);
							Log.d(TAG, "GET_MEMO_LIST_THUMBNAIL_PATH :" + GET_MEMO_LIST_THUMBNAIL_PATH);
							Log.d(TAG, "GET_MEMO_LIST_THUMBNAIL_LOCAL_PATH :" + GET_MEMO_LIST_THUMBNAIL_LOCAL_PATH);
							Log.d(TAG, "GET_MEMO_LIST_MIMITYPE_GROUP :" + GET_MEMO_LIST_MIMITYPE_GROUP);								
							
							HashMap<String, Object> HashMemo = new HashMap<String, Object>();	 
							HashMemo.put("GET_MEMO_LIST_MEMO_ID",getMemoFileList.get(i).get("MemoID"));
							// A null memo text is stored as an empty string, so the adapter never
							// receives null for that key.
							HashMemo.put("GET_MEMO_LIST_MEMO_TEXT", (getMemoFileList.get(i).get("MemoText") == null) ? "" : GET_MEMO_LIST_MEMO_TEXT);				   
						    HashMemo.put("GET_MEMO_LIST_ATTACH", getMemoFileList.get(i).get("Attach"));
						    // The stored thumbnail path is the server path with "184-96.jpg"
						    // appended, e.g. "/memo/12/" becomes "/memo/12/184-96.jpg"; the local
						    // copy is the same string with CacheDataPath in front.
						    HashMemo.put("GET_MEMO_LIST_THUMBNAIL_PATH", (getMemoFileList.get(i).get("ThumbnailPath") + "184-96.jpg"));
						    HashMemo.put("GET_MEMO_LIST_CREATE_USER",getMemoFileList.get(i).get("CreateUser"));
						    HashMemo.put("GET_MEMO_LIST_NICKNAME",getMemoFileList.get(i).get("NickName"));
						    HashMemo.put("GET_MEMO_LIST_ID_COLOR",getMemoFileList.get(i).get("IDcolor"));
						    HashMemo.put("GET_MEMO_LIST_ID_PIC",getMemoFileList.get(i).get("IDpic"));
						    HashMemo.put("GET_MEMO_LIST_LAST_UPDATE_TIME",getMemoFileList.get(i).get("LastUpdateTime"));
						    HashMemo.put("GET_MEMO_LIST_MIMITYPE_GROUP",getMemoFileList.get(i).get("MimeTypeGroup"));
							
							

							getServerMemolist.add(HashMemo);
						}


						//下載Thumbnail
						for(int i = 0; i < returnCount; i++){
							
							String GET_MEMO_LIST_THUMBNAIL_PATH = (String)getMemoFileList.get(i).get("ThumbnailPath"); //for url
							String GET_MEMO_LIST_THUMBNAIL_LOCAL_PATH = BenQUser.CacheDataPath + getMemoFileList.get(i).get("ThumbnailPath")  + "184-96.jpg";	//for local
							File memoThumbnailPath = new File(GET_MEMO_LIST_THUMBNAIL_LOCAL_PATH);
							//沒下載，開始下載
							if (!GET_MEMO_LIST_THUMBNAIL_PATH.equals("/")) {	//url有值，才需要做download
								
				
								// An already cached file skips both the download and the service
								// start below.
								if(memoThumbnailPath.exists()){
									continue;
								}

								if(!isInCacheDir(memoThumbnailPath)){
									Log.d(TAG, "Thumbnail path outside cache :" + GET_MEMO_LIST_THUMBNAIL_PATH);
									continue;
								}

								DownloadTask download = new DownloadTask();
								download.execute(GET_MEMO_LIST_THUMBNAIL_PATH,  GET_MEMO_LIST_THUMBNAIL_LOCAL_PATH);
							}
								
							// The download service is started once per memo that reaches this
							// point, including memos without a thumbnail.
							Intent intent = new Intent();
							intent.setClass(mContext, DownloadService.class);
							mContext.startService(intent);

						}// end of for
	    			}
	    			
				} else if (eventCode == 2) {

					Log.d(TAG, "EVENT_RESULT_ERROR");
				} else if (eventCode == 4) {
					Log.d(TAG, "EVENT_RESULT_JSON_PARSING_ERROR");
				} else if (eventCode == 5) {
					Log.d(TAG, "EVENT_RESULT_NO_JSON_DATA_ERROR");
				}

	    	}
	    };
	
	 
	    /**
	     * Both paths are made canonical first, so ".." segments or links that resolve outside the
	     * cache fail the check. The separator is added so a sibling such as "/cache2" does not
	     * match "/cache"; a path equal to the cache directory itself also fails, and an
	     * IOException counts as outside.
	     */
	    private boolean isInCacheDir(File target) {
	    	try {
	    		String base = new File(BenQUser.CacheDataPath).getCanonicalPath();
	    		String path = target.getCanonicalPath();
	    		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
	    		return path.startsWith(prefix);
	    	} catch (IOException e) {
	    		return false;
	    	}
	    }

	    /**
	     * Adds the item to the DownloadService queue on a background thread: params[0] is the
	     * server path and params[1] is the local target file.
	     */
	    class DownloadTask extends AsyncTask<String, Void, Void> {

			@Override
			protected Void doInBackground(String... params) {
				DownloadService.addDownloadItem("", params[0], params[1],
						"0", 0);
				return null;
			}
    }

}

/*
 * Shows a dialog that browses family-board memos one at a time in a gallery, with back, delete and
 * left and right buttons. The memo list comes from one of two places: the caller passes it to
 * getMemoListRsp(int, list), or a background task loads it and the server listener fills
 * getServerMemolist and queues missing thumbnails for DownloadService. showMemoContent then builds
 * a new adapter over that list. currentSelection is the shared index that gallery selection, the
 * arrow buttons, deletion and the page reported back to the owning content view all read or write.
 * init must run after the dialog is created and before any list is shown, because it finds the
 * views and builds the controller both tasks use.
 */
package com.BraroVex.FAMImobile.Message;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;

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

/**
 * Uses a caller-supplied theme. onCreate makes the window background transparent so only the
 * layout itself is drawn.
 */
public class FamilyBoardMessageContenteEdit extends Dialog{
    private final String TAG = "FamilyBoardMessageContenteEdit";
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Owning content view. dismiss and a successful delete push the current page into it unless
     * fromLiveBoard is true, so in that case it must be set through setFamilyBoardMessageContente
     * first.
     */
    private FamilyBoardMessageContent fbContent;
    private Message_ContentEditMemoGallery tv_gallery;
    private int currentSelect;
    private FamilyBoardMessageContentEditAdapter mFamilyBoardMessageContentEditAdapter;
    private ImageButton btn_memo_back;
    private ImageButton btn_memo_delete;
    private ImageButton btn_memo_left;
    private ImageButton btn_memo_right;
    private int currentPage = 1;
    private int pos = 0;
    private int totalCount = 0;
    private int returnCount = 0;
    /**
     * 0-based index of the memo in view. Every list access through it assumes it lies in
     * 0..size-1, which showMemoContent and the delete task keep by clamping.
     */
    private int currentSelection = 0;
    private int ItemId = 1;
    /**
     * One map per memo, read by keys such as Attach, FileSize, ThumbnailPath, MimeTypeGroup,
     * LastUpdateTime and MemoID. Most values are cast to String, so the server result must hold
     * strings under those keys.
     */
    private ArrayList<HashMap<String, Object>> getServerMemolist;
    /**
     * Set by the list listener on success and read right after the request returns. Each load
     * clears it first so that an earlier success is not reported again.
     */
    private boolean getMemoListCompleted = false;
    private boolean deleteMemoCompleted = false;
    private FamilyBoardMessageMemoDelete MemoDelete;
    private boolean isFocus = false;
    private ResultController controller;
    /**
     * These values match the Android KeyEvent codes for up, down, left, right, enter and back.
     */
    private final int KEYCODE_DPAD_UP = 19;
    private final int KEYCODE_DPAD_DOWN = 20;
    private final int KEYCODE_DPAD_LEFT = 21;
    private final int KEYCODE_DPAD_RIGHT = 22;
    private final int KEYCODE_ENTER = 66;
    private final int KEYCODE_BACK = 4;
    
    /**
     * Set by init. When true, closing the dialog does not report a page back to fbContent.
     */
    private boolean fromLiveBoard = false;
    private Intent intent = null;
    private Bundle bundle = null;
    
    public FamilyBoardMessageContenteEdit(Context context, int theme) {
        super(context, theme);
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }
    
    public void setFamilyBoardMessageContente(FamilyBoardMessageContent fb) {
        fbContent = fb;
    }
    
    public void setCurrentPage(int page) {
        currentPage = page;
        Log.d(TAG, "setCurrentPage :" + page);
        
    }
    
    public void setCurrentSelection(int selection) {
        currentSelect = selection;
        Log.e(TAG, "try 111 currentSelection :" + currentSelect);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_message_coverflow_dialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
    
    
    /**
     * When not opened from the live board, the page holding the selection is written back to
     * fbContent, which reloads that page with a null list. Only then is the adapter cache cleared
     * and the dialog closed. Example: selection 9 reports page 2.
     */
    public void dismiss() {
        if (!fromLiveBoard) {
            Log.d(TAG, "not fromLiveBoard");
            fbContent.setCurrentPage(getCurrentItemPage(currentSelection));
            fbContent.getMemoListRsp(getCurrentItemPage(currentSelection), null);
        }
        if(mFamilyBoardMessageContentEditAdapter != null) {
            mFamilyBoardMessageContentEditAdapter.ClearCache();
        }
        super.dismiss();
    }
    
    /**
     * The page comes from the currentSelection field and the argument is not read. Pages hold 8
     * items and are 1-based, while the selection is 0-based: selection 7 gives (7/8)+1 = 1,
     * selection 8 gives 2, and selection 0 gives 1. It also overwrites the pos
     * and currentPage fields.
     */
    public int getCurrentItemPage(int selectPosition) {
        pos = currentSelection / 8;
        currentPage = (currentSelection / 8) + 1;
        Log.d(TAG, "dismiss back page : (("+currentSelection+" - "+(currentSelection/8)+")/8)+1 = " +currentPage);
        return currentPage;
    }
    
    /**
     * Must run after the dialog is created, because the views are looked up in the layout set in
     * onCreate. mode decides whether dismiss and a delete report the page back to fbContent.
     */
    public void init(boolean mode) {
        Log.d(TAG, "init()");
        fromLiveBoard = mode;
        btn_memo_back = (ImageButton) findViewById(R.id.btn_memo_back);
        btn_memo_delete = (ImageButton) findViewById(R.id.btn_memo_delete);
        btn_memo_left = (ImageButton) findViewById(R.id.btn_memo_left);
        btn_memo_right = (ImageButton) findViewById(R.id.btn_memo_right);
        btn_memo_back.setOnClickListener(OnMemoClickListener);
        btn_memo_back.setLongClickable(false);
        btn_memo_delete.setOnClickListener(OnMemoClickListener);
        btn_memo_delete.setLongClickable(false);
        if(BenQUser.getViewOnlyMode()) {
            // INVISIBLE hides the delete button but keeps its space, so the other buttons do not
            // shift in view-only mode.
            btn_memo_delete.setVisibility(View.INVISIBLE);
        }
        btn_memo_left.setOnClickListener(OnMemoClickListener);
        btn_memo_left.setLongClickable(false);
        btn_memo_right.setOnClickListener(OnMemoClickListener);
        btn_memo_right.setLongClickable(false);
        tv_gallery = (Message_ContentEditMemoGallery) findViewById(R.id.tv_gallery);
        tv_gallery.setSpacing(18);
        // The gallery reports a selection only once a fling settles, not for each item it passes,
        // so the adapter is not updated on every step.
        tv_gallery.setCallbackDuringFling(false);
        tv_gallery.setFlingControll(new Message_ContentEditMemoGallery.FlingControll() {
            
            @Override
            public void onFling() {
                mFamilyBoardMessageContentEditAdapter.mediaClear();
            }
        });
        tv_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Clicks do nothing while the list is empty or not yet loaded.
                if(getServerMemolist != null && getServerMemolist.size() > 0) {
                    String GET_MEMO_LIST_ATTACH = (String) getServerMemolist.get(arg2).get("Attach");
                    String s = (String) getServerMemolist.get(arg2).get("FileSize");
                    String s1 = (String) getServerMemolist.get(arg2).get("ThumbnailPath");
                    String s2 = (new StringBuilder(String.valueOf(BenQUser.CacheDataPath))).append(getServerMemolist.get(arg2).get("ThumbnailPath")).toString();
                    String GET_MEMO_LIST_MIMITYPE_GROUP = (String) getServerMemolist.get(arg2).get("MimeTypeGroup");
                    // Reacts only when Attach is non-empty, or when Attach is empty and FileSize
                    // is above zero. FileSize is parsed only in the second case, and must then be
                    // a numeric string or parseInt throws.
                    if (!GET_MEMO_LIST_ATTACH.equals("") || Integer.parseInt((String) getServerMemolist.get(arg2).get("FileSize")) > 0) {
                        
                        String s3 = (String) getServerMemolist.get(arg2).get("Attach");
                        // Video and image open the player activity and audio is played by the
                        // adapter. Any other group does nothing.
                        if (GET_MEMO_LIST_MIMITYPE_GROUP.equals("video") || GET_MEMO_LIST_MIMITYPE_GROUP.equals("image")) {
                            ArrayList<String> pathList = new ArrayList<String>();
                            ArrayList<String> sizeList = new ArrayList<String>();
                            ArrayList<String> thumbnailList = new ArrayList<String>();
                            ArrayList<String> allMDateList = new ArrayList<String>();
                            // The player gets the clicked memo twice: once as PlayPath and
                            // PlaySize, and once as one-entry path, thumbnail, size and date
                            // lists, with IsMemo set.
                            intent = new Intent(mContext, FamilyBoardVideoPlayer.class);
                            bundle = new Bundle();
                            String AllPath = (String) getServerMemolist.get(arg2).get("Attach");
                            String Thummb = (String) getServerMemolist.get(arg2).get("ThumbnailPath");
                            String AllMDate = String.valueOf(getServerMemolist.get(arg2).get("LastUpdateTime"));
                            String Size = String.valueOf(getServerMemolist.get(arg2).get("FileSize"));
                            Log.e(TAG, "12345取得的字串："+AllPath);
                            pathList.add(AllPath);
                            thumbnailList.add(Thummb);
                            sizeList.add(Size);
                            allMDateList.add(AllMDate);
                            
                            bundle.putString("PlayPath", (String) getServerMemolist.get(arg2).get("Attach"));
                            bundle.putString("PlaySize", String.valueOf(getServerMemolist.get(arg2).get("FileSize")));
                            bundle.putBoolean("IsMemo", true);
                            bundle.putStringArrayList("Path", pathList);
                            bundle.putStringArrayList("ThumbnailPath", thumbnailList);
                            bundle.putStringArrayList("Size", sizeList);
                            bundle.putStringArrayList("MDate", allMDateList);
                            intent.putExtras(bundle);
                            
                            mContext.startActivity(intent);
                        } else if (GET_MEMO_LIST_MIMITYPE_GROUP.equals("audio")) {
                            mFamilyBoardMessageContentEditAdapter.PlayAudio();
                        }
                    }
                }
                
            }
        });
        // Created once here and shared by MemoTask and DeleteMemoTask, so neither task can run
        // before init.
        controller = new ResultController(mContext, "http://media.example/tvservice_api/api/response.php");
        // Puts initial focus on the back button so key navigation starts there.
        btn_memo_back.requestFocus();
    }
    
    /**
     * Rebuilds the gallery from getServerMemolist, which must not be null because size() is called
     * first. A selection past the end is pulled back to the last index: with 5 memos, selection 7
     * becomes 4. An empty list closes the dialog if it is showing. The adapter gets the selection
     * through its setters before it is attached and the gallery is moved to that index.
     */
    public void showMemoContent() {
        Log.d(TAG, "showMemoContent :" + currentSelection);
        if (currentSelection >= getServerMemolist.size()) {
            currentSelection = getServerMemolist.size() - 1;
        }
        if((getServerMemolist.size() <= 0) & isShowing()) dismiss();
        mFamilyBoardMessageContentEditAdapter = new FamilyBoardMessageContentEditAdapter(mContext, getServerMemolist);
        mFamilyBoardMessageContentEditAdapter.setSelectRange(currentSelection);
        mFamilyBoardMessageContentEditAdapter.setGallery(tv_gallery);
        mFamilyBoardMessageContentEditAdapter.setPage(currentSelection);
        mFamilyBoardMessageContentEditAdapter.setCurrentViewList(currentSelection);
        mFamilyBoardMessageContentEditAdapter.setCurrentPosition(currentSelection);
        tv_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            
            // Each selection the gallery reports becomes the new currentSelection and is copied
            // into the adapter's position fields.
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                currentSelection = arg2;
                Log.e(TAG, "onItemSelected currentSelection :" + currentSelection);
                mFamilyBoardMessageContentEditAdapter.setPosition(currentSelection);
                mFamilyBoardMessageContentEditAdapter.setCurrentPosition(currentSelection);
                mFamilyBoardMessageContentEditAdapter.setCurrentSelectView(currentSelection);
                
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                
            }
        });
        tv_gallery.setAdapter(mFamilyBoardMessageContentEditAdapter);
        tv_gallery.setSelection(currentSelection);
    }
    
    View.OnClickListener OnMemoClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_memo_back:{
                dismiss();
                break;
            }
            case R.id.btn_memo_delete:{
                MemoDelete = new FamilyBoardMessageMemoDelete(mContext);
                MemoDelete.setDeleteEvent(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // Deletes the memo at currentSelection. The five task arguments are, in
                        // order, the board id, its MemoID and three credential values from the
                        // user accessors. With an empty list nothing is sent, and the confirm
                        // dialog closes in both cases.
                        if (getServerMemolist.size() > 0) {
                            String deleteID = getServerMemolist.get(currentSelection).get("MemoID").toString();
                            DeleteMemoTask delTask = new DeleteMemoTask();
                            delTask.execute(
                                    BenQUser.getFamilyboardID(),
                                    deleteID,
                                    BenQUser.getAccessKeyId(),
                                    BenQUser.getSecretAccessKey(),
                                    BenQUser.getSessionToken()
                                    );
                        }
                        MemoDelete.dismiss();
                    }
                });
                MemoDelete.show();
                break;
            }
            case R.id.btn_memo_left: {
                // The arrows move by one and stop at the ends: left stops at index 0, right at
                // getCount()-1. The adapter positions are set here as well as in onItemSelected.
                if (currentSelection > 0)
                {
                    Log.d(TAG, "btn_memo_left :" + currentSelection);
                    currentSelection = currentSelection - 1;
                    tv_gallery.setSelection(currentSelection);
                    mFamilyBoardMessageContentEditAdapter.setPosition(currentSelection);
                    mFamilyBoardMessageContentEditAdapter.setCurrentPosition(currentSelection);
                }
                break;
            }
            case R.id.btn_memo_right: {
                if(currentSelection < (tv_gallery.getCount() - 1))
                {
                    Log.d(TAG, "btn_memo_right :" + currentSelection);
                    currentSelection = currentSelection + 1;
                    tv_gallery.setSelection(currentSelection);
                    mFamilyBoardMessageContentEditAdapter.setPosition(currentSelection);
                    mFamilyBoardMessageContentEditAdapter.setCurrentPosition(currentSelection);
                }
                break;
            }
            }
        }
    };
    
    /**
     * Loads the memo list off the UI thread, with the board id and the position as text for
     * params. onPostExecute runs on the UI thread, so showMemoContent is called there, and only
     * when the load reported success.
     */
    class MemoTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            Log.d(TAG, "MemoTask doInBackground");
            return setMemoloadTask(params[0], params[1]);
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(result) {
                Log.d(TAG, "MemoTask onPostExecute");
                showMemoContent();
                
            }
        }
    }
    
    /**
     * Reloads from the server. The selection is set first and the completed flag is cleared so the
     * task's result reflects only this load. The list is replaced with an empty one until the
     * listener stores the server result.
     */
    public void getMemoListRsp(int position) {
        Log.d(TAG, "MemoTask getMemoListRsp");
        Log.d(TAG, "position :" + position + " currentPage :" + currentPage);
        currentSelection = position;
        if (getMemoListCompleted) {
            getMemoListCompleted = false;
        }
        getServerMemolist = new ArrayList<HashMap<String, Object>>();
        MemoTask memoTask = new MemoTask();
        memoTask.execute(BenQUser.getFamilyboardID(), String.valueOf(position));
        Log.d(TAG, "MemoTask Start!!");
    }

    /**
     * Shows a list the caller already holds, with no request. fbList must not be null, since
     * showMemoContent calls size() on it.
     */
    public void getMemoListRsp(int position, ArrayList<HashMap<String, Object>>fbList) {
        Log.d(TAG, "MemoTask getMemoListRsp");
        Log.d(TAG, "position :" + position + " currentPage :" + currentPage);
        currentSelection = position;
        if (getMemoListCompleted) {
            getMemoListCompleted = false;
        }
        this.getServerMemolist = fbList;
        showMemoContent();
        Log.d(TAG, "MemoTask Start!!");
    }
    
    /**
     * Returns true only if the controller has called getMemoListExecuteListener with code 1 before
     * getMemoList returns. A result delivered later leaves this call returning false.
     */
    public boolean setMemoloadTask(String fbId, String MemoId)
    {
        controller.getMemoList(fbId, "1", "-1", getMemoListExecuteListener);        
        return getMemoListCompleted;
    }    
    
    ExecuteListener getMemoListExecuteListener = new ExecuteListener() {
        
        @Override
        public void executeFinished(int eventCode, HashMap<String, Object> execResult) {
            int j;
            
            if (eventCode == 1) {
            	getServerMemolist = (ArrayList<HashMap<String, Object>>) execResult.get("result");
                
                // TotalCount and ReturnCount must be Integer values. The loop assumes the list
                // holds at least ReturnCount entries.
                totalCount = (Integer) execResult.get("TotalCount");
                returnCount = (Integer) execResult.get("ReturnCount");
                for (j = 0; j < returnCount; j++)
                {
                    String GET_MEMO_LIST_ATTACH = (String) getServerMemolist.get(j).get("Attach");
                    String GET_MEMO_LIST_MIMITYPE_GROUP = (String) getServerMemolist.get(j).get("MimeTypeGroup");
                    // Entries whose Attach ends with a slash, whose group is audio, or whose
                    // ThumbnailPath is empty get no thumbnail download.
                    if (GET_MEMO_LIST_ATTACH.endsWith("/") || GET_MEMO_LIST_MIMITYPE_GROUP.equals("audio") || getServerMemolist.get(j).get("ThumbnailPath").toString().equals("")) {
                        continue;
                    }
                    
                    // Queue the small and the large thumbnail for download when not cached yet
                    File memoThumbnailPathS = new File((new StringBuilder(String.valueOf(BenQUser.CacheDataPath))).append(getServerMemolist.get(j).get("ThumbnailPath").toString()).append("184-96.jpg").toString());
                    // The target is the cache path, then ThumbnailPath, then a suffix. It is
                    // queued only if it resolves inside the cache directory and is not already on
                    // disk, so cached files are not fetched again.
                    if (isInsideCacheDir(memoThumbnailPathS) && !memoThumbnailPathS.exists()) {
                        setDownloadTask(new StringBuilder(String.valueOf(getServerMemolist.get(j).get("ThumbnailPath").toString())).append("184-96.jpg").toString(), memoThumbnailPathS.getAbsolutePath());
                    }
                    
                    
                    File memoThumbnailPathB = new File((new StringBuilder(String.valueOf(BenQUser.CacheDataPath))).append(getServerMemolist.get(j).get("ThumbnailPath").toString()).append("606-342.jpg").toString());
                    if (isInsideCacheDir(memoThumbnailPathB) && !memoThumbnailPathB.exists()) {
                        setDownloadTask(new StringBuilder(String.valueOf(getServerMemolist.get(j).get("ThumbnailPath").toString())).append("606-342.jpg").toString(), memoThumbnailPathB.getAbsolutePath());
                    }
                }
                
                // The service is started once, after all items are queued. The completed flag is
                // set last, so a true result means the queue is already filled.
                Intent intent = new Intent();
                intent.setClass(mContext, DownloadService.class);
                mContext.startService(intent);
                getMemoListCompleted = true;
            } else if (eventCode == 2) {    // EVENT_RESULT_ERROR:
                Log.d(TAG,"EVENT_RESULT_ERROR");
            } else if (eventCode == 4) {    // EVENT_RESULT_JSON_PARSING_ERROR:
                Log.d(TAG,"EVENT_RESULT_JSON_PARSING_ERROR");
            } else if (eventCode == 5) {    // EVENT_RESULT_NO_JSON_DATA_ERROR:
                Log.d(TAG,"EVENT_RESULT_NO_JSON_DATA_ERROR");
            } else if (eventCode == 6) {    // EVENT_UNEXCEPTED_EXCEPTION:
                Log.d(TAG,"EVENT_UNEXCEPTED_EXCEPTION");
            }  
        }
    };
    
    ExecuteListener deleteMemoExecuteListener = new ExecuteListener() {
        
        @Override
        public void executeFinished(int eventCode, HashMap<String, Object> execResult) {
            // Only code 1 marks the delete as done. Every other code leaves deleteMemoCompleted
            // false, so the task refreshes nothing.
            if (eventCode == 1) {
                deleteMemoCompleted = true;
                Log.d(TAG, "deleteMemoExecuteListener");
            } else if (eventCode == 2) {    // EVENT_RESULT_ERROR:
                Log.d(TAG,"EVENT_RESULT_ERROR");
            } else if (eventCode == 4) {    // EVENT_RESULT_JSON_PARSING_ERROR:
                Log.d(TAG,"EVENT_RESULT_JSON_PARSING_ERROR");
            } else if (eventCode == 5) {    // EVENT_RESULT_NO_JSON_DATA_ERROR:
                Log.d(TAG,"EVENT_RESULT_NO_JSON_DATA_ERROR");
            } else if (eventCode == 6) {    // EVENT_UNEXCEPTED_EXCEPTION:
                Log.d(TAG,"EVENT_UNEXCEPTED_EXCEPTION");
            }  
        }
    };
    
    /**
     * Compares canonical paths, which resolve .. segments and symbolic links, so a ThumbnailPath
     * that climbs out of the cache gives false. A separator is appended to the base so that, with
     * base /c, a target /c2/a.jpg does not count as inside. Any IOException while resolving also
     * gives false, and that path is not downloaded.
     */
    private boolean isInsideCacheDir(File file) {
        try {
            String base = new File(String.valueOf(BenQUser.CacheDataPath)).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            Log.d(TAG, "isInsideCacheDir :" + e.getMessage());
            return false;
        }
    }
    
    /**
     * A field, so the retry count carries over between calls to getSucesse.
     */
    private int checkMax = 0;
    
    /**
     * Returns true when DownloadService reports a total count of zero, or once checkMax has
     * reached 10. Otherwise it increments checkMax, recurses, ignores the recursive result and
     * returns false. Example: with a nonzero count and checkMax 0, the call recurses until
     * checkMax is 10 and returns false; later calls then return true.
     */
    public boolean getSucesse() {
        if (DownloadService.getDownloadTotalCount() != 0 && checkMax < 10) {
            checkMax++;
            Log.d(TAG, "getSucesse :" + checkMax);
            getSucesse();
            return false;
        }
        return true;
    }
    
    /**
     * Adds the item to DownloadService with fixed extra arguments. The list listener starts the
     * service after all thumbnails are queued.
     */
    public void setDownloadTask(String downloadPath, String localPath) {
        DownloadService.addDownloadItem("", downloadPath, localPath, "0", 0);
    }
    
    /**
     * Runs the delete off the UI thread, using the five arguments built at the delete button. When
     * checkAccessToken returns true, the token is refreshed before the delete is sent.
     */
    class DeleteMemoTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            Log.d(TAG, "doInBackground fbId :" + params[0] + " MemoId :" + params[1]);
            if (ResultController.checkAccessToken()) {
                controller.updateFBToken(mContext, "http://media.example/tvservice_api/api/response.php");
            }
            deleteMemoCompleted = false;
            controller.delMemo(params[0], params[1], params[2], params[3], params[4], deleteMemoExecuteListener);
            // Like MemoTask, this is true only if delMemo calls the listener before returning. The
            // flag is cleared before each delete, so the result reflects only this delete.
            return deleteMemoCompleted;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Log.d(TAG, "onPostExecute");
            if(result) {
                Log.d(TAG, "refresh Edit Memo!!");
                if(currentSelection >= getServerMemolist.size()) {
                    currentSelection = getServerMemolist.size() - 1;
                }
                getMemoListRsp(currentSelection);
                Log.d(TAG, "refresh Edit Memo Completed!! currentSelection :"+currentSelection);
                // getMemoListRsp returns before the reload finishes, so the page reported here
                // uses the selection from before showMemoContent clamps it.
                if (!fromLiveBoard) {
                    fbContent.setCurrentPage(getCurrentItemPage(currentSelection));
                }
                Log.d(TAG, "Refresh Memo!!!!");
            }
        }
    }
    
    /**
     * Returns true only for the back key; every other code gives false.
     */
    public boolean setActionEventKeyCode(int EventKeyCode) {
        boolean getActionDown = true;
        switch (EventKeyCode) {
        case KEYCODE_BACK: {
            getActionDown = true;
            break;
        }
        default: {
            getActionDown = false;
            break;
        }
        }
        return getActionDown;
    }
    
    
    /**
     * A fling moves the gallery by exactly one item, as if an arrow key were pressed. A positive
     * horizontal velocity steps left and any other value steps right. Returning false reports the
     * fling as not consumed.
     */
    class MyGallery extends Gallery {
           private Context ctx;
           public MyGallery(Context context) {
                  super(context);
                  ctx = context;
           }
           @Override
           public boolean onFling(MotionEvent x1, MotionEvent x2, float v1, float v2) {
                  if (v1 > 0) {  
                         super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
                  } else {
                         super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                  }
                  return false;
           }
    }
}

/*
 * Runs a full-screen dialog with two modes: composing a new memo (text plus at most one
 * attachment), or showing an existing memo read-only, with audio played in place and video or
 * image opened in a player activity. An attachment comes in through setMemoPath. A cloud file
 * keeps its server path. A local file gets an upload destination under a per-memo time folder,
 * stored in memoUploadLocalData under that folder key. On OK, a cloud or attachment-free memo is
 * created at once by MemoAddTask. A local one is queued to UploadService as a folder and then a
 * file, and folderHandler and MemoHandler chain those steps so the memo is created only after the
 * file upload reports what 2. Previews are read from a local cache, filled through DownloadService
 * and watched by DownloadTask and checkRun. clear() resets the compose state on cancel, OK, back
 * and creation errors.
 */
package com.BraroVex.FAMImobile.Message;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BraroVex.FAMImobile.Gallery.CreateBitmapThumbnail;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.VideoPlayer.FamilyBoardVideoPlayer;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.api.service.UploadService;
import com.BraroVex.FAMImobile.common.BenQUser;
import com.BraroVex.FAMImobile.common.CenterToast;
import com.BraroVex.FAMImobile.common.FamilyBoardEditText;
import com.BraroVex.FAMImobile.common.LoadingDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Views, resources and the controller are bound only in onCreate, so editMemoPicAndVideo,
 * setMemoPath and clear need the dialog to have been created before they run.
 */
public class FamilyBoardMessageAddMemoDialog extends Dialog{

	private final String TAG = "FamilyBoardMessageAddMemoDialog";
	
	private Context mContext;
	/**
	 * Set through setSeletorActionDialog and needed before the content view is tapped in compose
	 * mode, because that tap always installs a listener on it.
	 */
	private FamilyBoardMessageAddObjectDialog messageAddDialog;
	
	private RelativeLayout messageContent, message_audio_progressbar_bg, message_audio_timer;
	private FamilyBoardMessageChooseMusic mFamilyBoardMessageChooseMusic;
	private ImageView messageContentView, messageContentStatus;
	private TextView messageContentText, messageShowText, message_input_limt_show_count, message_audio_total_time, message_audio_already_run;
	
	private ImageButton message_voice, message_photo, message_location;
	private ProgressBar message_audio_progressbar;
	private Button message_add_memo_ok_btn, message_add_memo_cancel_btn;
	private FamilyBoardEditText messageInputText;
	private LinearLayout photo_map_voice_layout;
	private ResultController controller;
	private FamilyBoardMessageContent mFamilyBoardMessageContent;
	/**
	 * Both callbacks come from the owner through setCallAddMemoMenu and setCallAddMemo and must be
	 * set before the photo or mic button is pressed.
	 */
	private FamilyBoardMessage.CallAddMemoMenu callAddMemoMenu;
	private FamilyBoardMessage.CallAddMemo callAddMemo;
	
	private String CurrenPath = null;
	
	private String ATTACH = null;   // 從api來的是filename, 但create時要post的是folder name
	private String MIMETYPE = null;
	private String MEMO_PIC_PATH = null;
	private String MEMO_MUSIC_PATH = null;
	private String thumbnailPath;
	private String getBrowserPath = null;
	/**
	 * Filled only for local attachments in setMemoPath. folderPath is also the key that OK and
	 * both upload handlers use to find the memo's entry in memoUploadLocalData.
	 */
	private String uploadPath = null;
	private String uploadlocalPath = null;
	/**
	 * For cloud files this is the server path with the thumbnail file name appended, and
	 * downloadLocalPath is its copy under the cache path. For local files downloadLocalPath is the
	 * file itself.
	 */
	private String downloadPath = null;
	private String downloadLocalPath = null;
	private String folderPath = null;
	private String size = null;
	/**
	 * Milliseconds since the epoch. Every setMemoPath call sets it, OK sets it only when it is
	 * still null, and clear() nulls it. It names the upload folder and is sent to createMemo.
	 */
	private Long time;
	
	/**
	 * The existing memo shown by editMemoPicAndVideo. MediaPlayListener reads Attach, FileSize,
	 * ThumbnailPath, MimeTypeGroup and LastUpdateTime from here, and setMemoPath derives
	 * MimeTypeGroup from the file name only while it is null.
	 */
	private String MemoId = "";
	private String MemoText = "";
	private String Attach = "";
	private String MimeTypeGroup = "";
	private String ThumbnailPath = "";
	private String CreateUser = "";
	private String LastUpdateTime = "";
	private String FileSize = "";
	/**
	 * Source values passed to createMemo and stored under the "isCloud" key of an upload entry.
	 */
	private String CLOUD = "cloud";
	private String LOCAL = "local";
	
	private Handler refreshMemoHandler = null;
	/**
	 * Holds the flag of the last setMemoPath call; it picks the OK branch and how getLocalBitmap
	 * locates the preview.
	 */
	private boolean isCloud = false;
	private Bitmap contentBitmap = null;
	private boolean isVideo = false;
	private boolean isMusic = false;
	private boolean isRecord = false;
	
	// Add Memo Function
	
	private boolean addMemoListCompleted = false;
	private Resources resources = null;
	
	/**
	 * Written by every getMimeType call as a side effect, so it holds the type of the last name
	 * looked up, not necessarily the attachment's.
	 */
	private String AttachType = null;
	private String AttachPath = null;
	private boolean isReplace = false;
	private boolean IsPaused = false;
	private boolean IsPlaying = false;
	
	/**
	 * Keys are file paths, or a drawable id turned into a string. Soft references can be cleared
	 * under memory pressure, so each lookup checks for null before use; dismiss() empties the map.
	 */
	private HashMap<String,SoftReference<Bitmap>> imageCache = new HashMap<String,SoftReference<Bitmap>>();
	
	private Intent intent = null;
	private Bundle bundle = null;
	
	/**
	 * Cache copy of the audio file being played; processDownloadRecord sets it and the download
	 * handler reads it.
	 */
	private String mediaLocalPath;
	private File mediafile;
	private int totalTime, currentTime;
	private MediaPlayer mMediaPlayer;
	/**
	 * Installed on the content view by editMemoPicAndVideo, so it only acts on an existing memo.
	 */
	View.OnClickListener MediaPlayListener = new View.OnClickListener() {
		public void onClick(View v) {
			String PlayPath = null;
			String GET_MEMO_LIST_ATTACH = Attach;
			String GET_MEMO_LIST_FILESIZE = FileSize;
			String GET_MEMO_LIST_THUMBNAIL_PATH = ThumbnailPath + "/";
	    	String GET_MEMO_LIST_MIMITYPE_GROUP = MimeTypeGroup;
			String GET_MEMO_LAST_UPDATE_TIME = LastUpdateTime;
			
			ArrayList<String> pathList = new ArrayList<String>();
			ArrayList<String> sizeList = new ArrayList<String>();
			ArrayList<String> thumbnailList = new ArrayList<String>();
			ArrayList<String> allMDateList = new ArrayList<String>();
			
			intent = new Intent(mContext, FamilyBoardVideoPlayer.class);
			bundle = new Bundle();
			
			pathList.add(GET_MEMO_LIST_ATTACH);
			thumbnailList.add(GET_MEMO_LIST_THUMBNAIL_PATH);
			sizeList.add(GET_MEMO_LIST_FILESIZE);
			allMDateList.add(GET_MEMO_LAST_UPDATE_TIME);
			
			// video or image path 
			if( !GET_MEMO_LIST_ATTACH.equals("") || Integer.parseInt(GET_MEMO_LIST_FILESIZE) > 0 ) {
			
				PlayPath = GET_MEMO_LIST_ATTACH;
				
				// Video and image open the player activity with one-element lists; audio plays
				// inside this dialog; any other group only logs.
				if( GET_MEMO_LIST_MIMITYPE_GROUP.equals( "video" ) || GET_MEMO_LIST_MIMITYPE_GROUP.equals( "image" ) ) {
					bundle.putString( "PlayPath", PlayPath);
					bundle.putString( "PlaySize", GET_MEMO_LIST_FILESIZE );
					bundle.putBoolean( "IsMemo", true );
					Log.d(TAG, "isMemo :" + bundle.getBoolean("IsMemo"));
					bundle.putStringArrayList("Path", pathList);
					bundle.putStringArrayList( "ThumbnailPath", thumbnailList );
					bundle.putStringArrayList( "Size", sizeList );
					bundle.putStringArrayList( "MDate", allMDateList );
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				} else if( GET_MEMO_LIST_MIMITYPE_GROUP.equals( "audio" ) ) {
					/* start MediaPlayer and play record*/
					FamilyBoardMessageAddMemoDialog.this.PlayAudio(GET_MEMO_LIST_ATTACH);
					
				}
				
				Log.d(TAG, "PlayPath :" + GET_MEMO_LIST_ATTACH);
				Log.d(TAG, "PlaySize :" + GET_MEMO_LIST_FILESIZE);
				Log.d(TAG, "Path :" + pathList.get(0));
				Log.d(TAG, "ThumbnailPath :" + thumbnailList.get(0));
				Log.d(TAG, "Size :" + sizeList.get(0));
				Log.d(TAG, "MDate :" + allMDateList.get(0));
				
				Log.d(TAG, "GET_MEMO_LIST_MIMITYPE_GROUP :" + GET_MEMO_LIST_MIMITYPE_GROUP);
				Log.d(TAG, "++++++++++++++++++++++++++");
			}
		}
	};
	
	
	private Handler handler = new Handler(); 
	/**
	 * Reschedules itself every second until a removeCallbacks in onStop, completion, cancel or
	 * setAudioStop. The label shows position plus one second: a position of 4300 ms gives 5300,
	 * which is 5 s, shown as "00:05". The progress bar max is the duration minus 1000, matching
	 * this offset.
	 */
	private Runnable updateTimer = new Runnable() { 
		public void run() { 
			currentTime = mMediaPlayer.getCurrentPosition(); 
			message_audio_progressbar.setProgress(currentTime);
			message_audio_already_run.setText(processTime(currentTime + 1000));
			handler.postDelayed(this, 1000); 
		} 
		
	}; 
	
	
	/**
	 * The key is the upload folder, ending in "/". setMemoPath fills time, mimetype,
	 * uploadlocalpath, uploadpath, size, attach and isCloud; OK adds message, fbID and memberID.
	 * An entry without "message" belongs to an attachment whose memo was never confirmed.
	 */
	private HashMap<String,HashMap<String,String>> memoUploadLocalData = new HashMap<String,HashMap<String,String>>();
	
	/**
	 * Attached to the mic, photo and location buttons in onCreate. Photo and mic act only while
	 * external storage is mounted and otherwise show a centred toast. The flags record which kind
	 * of attachment was chosen.
	 */
	private View.OnClickListener addFileClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch( v.getId() ) {
				
				case R.id.message_photo:
					Log.d(TAG, "message_photo");
					
					if (Environment.getExternalStorageState().equals(
							android.os.Environment.MEDIA_MOUNTED)) {
						
						isMusic = false;
						isVideo = true;
						isRecord = false;
						
						callAddMemoMenu.callMenu().show();
						
					} else {
						CenterToast.makeText(mContext, mContext
								.getResources().getString(
										R.string.sdcare_unmount));
					}
					
					break;
				case R.id.message_mic:
					Log.d(TAG, "message_mic");
					
						
					if (Environment.getExternalStorageState().equals(
							android.os.Environment.MEDIA_MOUNTED)) {
						
						callAddMemo.callAddAudioDialog().show();
						
						isMusic = false;
						isVideo = false;
						isRecord = true;
						
					} else {
						CenterToast.makeText(mContext, mContext
								.getResources().getString(
										R.string.sdcare_unmount));
					}
					
					break;
				case R.id.message_location:
					Log.d(TAG, "message_location");
					break;
				
			}
	    	
		}
	};
	
	class onMyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
		}
	}
	
	/**
	 * Called with UploadService results while registered. For what 2, msg.obj is a folder key;
	 * once that folder exists, the entry's file is queued into it as type "file".
	 */
	private Handler folderHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			if( msg.what == 2 ) {
				if(memoUploadLocalData.get( msg.obj.toString() ) != null ) {
					HashMap<String,String> hash = memoUploadLocalData.get( msg.obj.toString() );
					setUploadFileService(hash.get("size"), hash.get("uploadlocalpath"), hash.get("uploadpath"), "file", hash.get("mimetype"));
				}
			}
			// Unregisters once UploadService's memo upload list is empty, so later uploads no
			// longer reach this dialog.
			if(UploadService.getMemoUploadList().size() <= 0 ) {
				UploadService.setMemoFolderHandler( null );
			}
			
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * msg.obj is the uploaded file's path, cut after its last "/" to get the folder key:
	 * "a/familyboard/f/_Memo/t/b.jpg" becomes "a/familyboard/f/_Memo/t/". On what 2 the memo is
	 * created from the stored fields. The entry is removed in both branches, so each folder
	 * creates at most one memo.
	 */
	private Handler MemoHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			if( msg.what == 2 ) {
				String folderPath = msg.obj.toString().substring(0, msg.obj.toString().lastIndexOf("/")+1);
				
				if(memoUploadLocalData.get( folderPath ) != null ) {
					HashMap<String,String> hash = memoUploadLocalData.get( folderPath );
					MemoAddTask memoAddTask = new MemoAddTask();
					
					/*  String fbId, String time, String memo, String source, String attach, String memderId	*/
					memoAddTask.execute(hash.get("fbID"), hash.get("time"), hash.get("message"), hash.get("isCloud"), hash.get("attach"),hash.get("memberID"));
					memoUploadLocalData.remove( folderPath );
				}
			} else {
				String folderPath = msg.obj.toString().substring(0, msg.obj.toString().lastIndexOf("/")+1);
				
				if(memoUploadLocalData.get( folderPath ) != null ) {
					memoUploadLocalData.remove( folderPath );
				}
			}
			
			if(UploadService.getMemoUploadList().size() <= 0 ) {
				// drop entries whose memo was never confirmed with OK, but not the attachment of
				// a memo still open in this dialog
				new Thread(new Runnable() {
					
					public void run() {
						Iterator<String> keys = memoUploadLocalData.keySet().iterator();
						String key;
						while(keys.hasNext()) {
							key = keys.next();
							HashMap<String,String> hash = memoUploadLocalData.get(key);
							if(hash.get("message")==null && !(isShowing() && key.equals(folderPath)))
								keys.remove();
						}
					}
				}).start();
				UploadService.setMemoHandler( null );
			}
		}
		
	};
	
	/**
	 * Serves OK, cancel and the content tap while in compose mode; editMemoPicAndVideo swaps in
	 * other listeners and clear() puts this one back.
	 */
	onMyClickListener message_add_listener = new onMyClickListener() {
		
		@Override
		public void onClick(View v) {
			// Hides the keyboard before any branch runs, including dismiss.
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(messageInputText.getWindowToken(), 0);
			// An attachment has already set time in setMemoPath, so only a text-only memo gets its
			// timestamp here.
			if( time == null )
				time = System.currentTimeMillis();
			
			switch( v.getId() ) {
				case R.id.message_add_memo_cancel_btn:
					clear();
					dismiss();
					break;
				case R.id.message_add_memo_ok_btn:
					// Without an attachment ATTACH stays null, and the last branch creates the
					// memo with LOCAL and a null attach.
					ATTACH = getMemoPath() != null ? getMemoPath() : null;
					
					if( !isCloud && ATTACH != null ) {
						// local file: upload the folder first, the memo is created when the upload finishes
						if( memoUploadLocalData.get( folderPath ) != null ) {
							memoUploadLocalData.get( folderPath ).put("message", messageInputText.getText());
							memoUploadLocalData.get( folderPath ).put("fbID", BenQUser.getFamilyboardID());
							memoUploadLocalData.get( folderPath ).put("memberID", BenQUser.getMemberId());
						}
						// folderHandler is registered before the folder is queued, so the folder's
						// result can start the file upload. MemoHandler then receives the file
						// result and creates the memo.
						UploadService.setMemoFolderHandler( folderHandler );
						setUploadFolderService( folderPath, "folder", "" );
						UploadService.setMemoHandler( MemoHandler );
					} else if( isCloud && ATTACH != null ) {
						// Turns the thumbnail path back into the attachment folder.
						// "u/familyboard-thumbnail/f/a.mp4/1280-720.jpg" is cut to
						// "u/familyboard-thumbnail/f/a.mp4" and then becomes
						// "u/familyboard/f/a.mp4".
						ATTACH = downloadPath.substring(0, downloadPath.lastIndexOf("/")).replace("/familyboard-thumbnail/", "/familyboard/");
						MemoAddTask memoAddTask = new MemoAddTask();
						memoAddTask.execute(BenQUser.getFamilyboardID(), String.valueOf(time), messageInputText.getText(), CLOUD, ATTACH, BenQUser.getMemberId());
					} else {
						MemoAddTask memoAddTask = new MemoAddTask();
						memoAddTask.execute(BenQUser.getFamilyboardID(), String.valueOf(time), messageInputText.getText(), LOCAL, ATTACH, BenQUser.getMemberId());
					}
					
					// The creation result arrives later through addMemoExecuteListener; the toast
					// and dismiss do not wait for it.
					clear();
					Toast.makeText(mContext, mContext.getResources().getString(R.string.message_uploading), Toast.LENGTH_LONG).show();
					dismiss();
					break;
				// The object dialog is filled only when an attachment type is known, but its
				// listener is set either way so gotoAddMemoDialog can bring the attach buttons
				// back.
				case R.id.messageContentView:
					Log.d(TAG, "AddMemoDialog.getAttachType() is null or not?? " + (getAttachType() == null ? "true" : "false"));
					Log.d(TAG, "AddMemoDialog.getAttachType() :" + getAttachType());
					if( getAttachType() != null ) {
						messageAddDialog.show();
						messageAddDialog.setAttachType(getAttachType());
						messageAddDialog.setAttachPath(getAttachPath());
						messageAddDialog.setList();
					}
					messageAddDialog.setAddObjectDialogListener(mAddObjectDialogListener);
					break;
			}
		}
	};
	
	onMyClickListener message_voice_map_photo_listener = new onMyClickListener() {
		
		@Override
		public void onClick(View v) {
			switch( v.getId() ) {
				case R.id.message_mic:
					Log.d(TAG, "message_mic");
					callAddMemo.callAddAudioDialog().show();
					isMusic = false;
					isVideo = false;
					isRecord = true;
					break;
				case R.id.message_photo:
					Log.d(TAG, "message_photo");
					isMusic = false;
					isVideo = true;
					isRecord = false;
					callAddMemoMenu.callMenu().show();
					break;
				case R.id.message_location:
					Log.d(TAG, "message_location");
					break;
			}
		}
	};
	
	/**
	 * Code 1 marks the memo as created. Codes 2, 4, 5 and 6 reset the dialog through
	 * UnlockHandler. Other codes are ignored.
	 */
	ExecuteListener addMemoExecuteListener = new ExecuteListener() {

		public void executeFinished(int eventCode,
				HashMap<String, Object> result) {
			
			if( eventCode == 1 ) {
				Log.d(TAG, "Create Memo Completed!!!!");
				addMemoListCompleted = true;
				
				
			} else if( eventCode == 2 ) {
				Log.d(TAG, "EVENT_RESULT_ERROR");
				Log.d(TAG, "ADD_MEMO_RESULT_CODE :" + result.get("ResultCode"));
				// Posting runs clear() on the thread that built the dialog rather than the thread
				// delivering the result.
				UnlockHandler.post(UnLockRun);
				
			}else if( eventCode == 4 ) {
				Log.d(TAG, "EVENT_RESULT_JSON_PARSING_ERROR");
				UnlockHandler.post(UnLockRun);
				
				
			}else if( eventCode == 5 ) {
				Log.d(TAG, "EVENT_RESULT_NO_JSON_DATA_ERROR");
				UnlockHandler.post(UnLockRun);
				
			}else if( eventCode == 6 ) {
				Log.d(TAG, "EVENT_UNEXCEPTED_EXCEPTION");
				UnlockHandler.post(UnLockRun);
				
			}
		}
    	
    };
    
    private Handler UnlockHandler = new Handler();
    private Runnable UnLockRun = new Runnable() {
		
		@Override
		public void run() {
			Log.d(TAG, "UnLockRun Loading dismiss!!!");
			clear();
		}
	};
	
	/**
	 * Called back by the object dialog: it shows the attach buttons again and marks the next
	 * setMemoPath as a replacement.
	 */
	FamilyBoardMessageAddObjectDialog.AddObjectDialogListener mAddObjectDialogListener = new FamilyBoardMessageAddObjectDialog.AddObjectDialogListener() {
		
		@Override
		public void gotoAddMemoDialog() {
			photo_map_voice_layout.setVisibility(View.VISIBLE);
			isReplace = true;
		}
	};
	
	/**
	 * The window feature is requested here, before onCreate sets the content view, because a
	 * window feature can no longer be requested once content is set. ColorDrawable(0) gives a
	 * transparent background.
	 */
	public FamilyBoardMessageAddMemoDialog(Context context) {
		super(context, R.style.Fullscreen);
		mContext = context;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// init() looks up views, so it must follow setContentView; the listeners below need those
		// views.
		setContentView(R.layout.widget_message_add_memo_dialog);
		init();
		
		// clear() and editMemoPicAndVideo read strings through this field, so it must be set
		// before either runs.
		resources = mContext.getResources();
		
		message_add_memo_ok_btn.setOnClickListener(message_add_listener);
		message_add_memo_cancel_btn.setOnClickListener(message_add_listener);
		messageContentView.setOnClickListener(message_add_listener);
		
		message_voice.setOnClickListener(addFileClick);
		message_photo.setOnClickListener(addFileClick);
		message_location.setOnClickListener(addFileClick);
		
		messageInputText.chageAlpha( new Button[]{ message_add_memo_ok_btn } );
	}
	
	public void init() {
		Log.d(TAG, "init()");
		
		message_audio_progressbar_bg = (RelativeLayout) findViewById(R.id.rl_message_audio_progressbar);
		message_audio_progressbar = (ProgressBar) findViewById(R.id.message_audio_progressbar);
		photo_map_voice_layout = (LinearLayout) findViewById(R.id.photo_map_voice_layout);
		
		message_voice = (ImageButton) findViewById(R.id.message_mic);
		message_photo = (ImageButton) findViewById(R.id.message_photo);
		message_location = (ImageButton) findViewById(R.id.message_location);
		
		messageContent = (RelativeLayout) findViewById(R.id.messageContent);
		messageInputText = (FamilyBoardEditText) findViewById(R.id.messageInputText);
		messageContentText = (TextView) findViewById(R.id.messageContentText);
		
		messageInputText.setLimit(140);
		messageInputText.setnoEntryStr(false);
		messageInputText.setGravity( Gravity.TOP|Gravity.LEFT );
		messageContentView = (ImageView) findViewById(R.id.messageContentView);
		messageContentStatus = (ImageView) findViewById(R.id.messageContentStatus);
		
		message_add_memo_ok_btn = (Button) findViewById(R.id.message_add_memo_ok_btn);
		message_add_memo_cancel_btn = (Button) findViewById(R.id.message_add_memo_cancel_btn);
		messageShowText = (TextView) findViewById(R.id.messageShowText);
		message_input_limt_show_count = (TextView) findViewById(R.id.message_input_limt_show_count);
		message_audio_total_time = (TextView) findViewById(R.id.message_audio_total_time);
		message_audio_already_run = (TextView) findViewById(R.id.message_audio_already_run);
		message_audio_timer = (RelativeLayout) findViewById(R.id.message_audio_timer);
		
		// setMemoAddTask sends createMemo through this controller, so memos can be created only
		// after onCreate.
		controller = new ResultController( mContext, "http://media-service.example/tvservice_api/api/response.php" );
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back presses the cancel button, so whichever listener it holds (compose or view mode)
		// decides what back does; the key is always consumed.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				message_add_memo_cancel_btn.performClick();
				return true;
			default:
				return super.onKeyDown(keyCode, event);
        }
	}
	
	/**
	 * Switches to view mode: it stores the memo's fields, hides OK and the input, makes the
	 * content tap play the memo, and for "audio" shows the waveform, timer and progress bar. The
	 * thumbnail is then loaded as a cloud path. Because MimeTypeGroup was just set, setMemoPath
	 * keeps it.
	 */
	public void editMemoPicAndVideo( String MemoId, String MemoText, String Attach, String MimeTypeGroup, String ThumbnailPath, String CreateUser, String LastUpdateTime, String FileSize  ) {
		
		this.MemoId = MemoId;
		this.MemoText = MemoText;
		this.Attach = Attach;
		this.MimeTypeGroup = MimeTypeGroup;
		this.ThumbnailPath = ThumbnailPath;
		this.CreateUser = CreateUser;
		this.LastUpdateTime = LastUpdateTime;
		this.FileSize = FileSize;
		
		message_add_memo_cancel_btn.setText(resources.getString(R.string.back));
		// This listener replaces message_add_listener on the cancel button until it is pressed:
		// clear() then puts the adding listeners back.
		message_add_memo_cancel_btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(mMediaPlayer != null) {
					mMediaPlayer.stop();
					mMediaPlayer.release();
					mMediaPlayer = null;
					IsPlaying = false;
					handler.removeCallbacks(updateTimer);
					message_audio_progressbar.setProgress(0);
					message_audio_already_run.setText("00:00");
					messageContentStatus.setImageResource(R.drawable.player_play_big);
				}
				clear();
				dismiss();
			}
		});
		message_add_memo_ok_btn.setVisibility(View.GONE);
		messageInputText.setVisibility(View.GONE);
		messageContentView.setOnClickListener(MediaPlayListener);
		if( messageContentText.getVisibility() == View.GONE ) messageContentText.setVisibility(View.VISIBLE);
		
		if(MimeTypeGroup.equals("audio")) {
			messageContent.setVisibility(View.VISIBLE);
			messageContentView.setImageDrawable(resources.getDrawable(R.drawable.voice_wave));
			messageContentStatus.setVisibility(View.VISIBLE);
			message_audio_timer.setVisibility(View.VISIBLE);
			message_audio_progressbar_bg.setVisibility(View.VISIBLE);
		} else {
			messageContent.setVisibility(View.GONE);
			messageContentStatus.setVisibility(View.GONE);
			message_audio_timer.setVisibility(View.GONE);
			message_audio_progressbar_bg.setVisibility(View.GONE);
		}
		
		messageContentText.setText(MemoText);
		
		setMemoPath( ThumbnailPath, true );
	}
	
	/**
	 * The bitmap cache lives only while the dialog is shown; the next preview is decoded again.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		imageCache.clear();
	}
	
	/**
	 * Stops and releases any player and resets the audio UI, so playback never outlives the
	 * dialog.
	 */
	@Override
	protected void onStop() {
		if(mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			IsPlaying = false;
			handler.removeCallbacks(updateTimer);
			message_audio_progressbar.setProgress(0);
			message_audio_already_run.setText("00:00");
			messageContentStatus.setImageResource(R.drawable.player_play_big);
		}
		super.onStop();
	}
	
	/**
	 * Plays any media file inside the dialog with the audio progress UI; it is used for
	 * recordings. The player is prepared synchronously on the calling thread.
	 */
	public void showVideoPreview(File file) {
		if(file.exists()){
			
			mMediaPlayer = new MediaPlayer();
			IsPlaying = false;
			try {
				FileInputStream Fis = new FileInputStream(file);
				try {
					// Closing the stream right after setDataSource is allowed, since the player
					// keeps no need for the caller's descriptor once that call returns.
					mMediaPlayer.setDataSource(Fis.getFD());
				} finally {
					Fis.close();
				}
				mMediaPlayer.prepare();
				// A 62000 ms recording gives a bar max of 61000 and a total label of "01:02".
				message_audio_progressbar.setMax(mMediaPlayer.getDuration() - 1000);
				message_audio_progressbar.setProgress(0);
				totalTime = mMediaPlayer.getDuration();
				Log.d(TAG, "mMediaPlayer.getDuration(): " + mMediaPlayer.getDuration());
				Log.d(TAG, "processTime(totalTime): " + processTime(totalTime));
				message_audio_total_time.setText(  processTime(totalTime) );
				mMediaPlayer.start();
				IsPlaying = true;
				handler.removeCallbacks(updateTimer);
				handler.post(updateTimer);
				IsPaused = false;
				messageContentStatus.setImageResource(R.drawable.player_pause);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (!IsPlaying) {
				// Preparing or starting failed; an unprepared player must not reach pause() or stop().
				mMediaPlayer.release();
				mMediaPlayer = null;
				return;
			}
			
			// Releasing and nulling the player on completion sends the next tap to PlayAudio's
			// null branch, which starts again from the cached file.
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
		        @Override
		        public void onCompletion(MediaPlayer mp) {
		        try {
		        	mMediaPlayer.release();
		            Log.d(TAG,"Stop!!");
		            messageContentStatus.setImageResource(R.drawable.player_play_big);
		            mMediaPlayer = null;
		            IsPlaying = false;
		            handler.removeCallbacks(updateTimer);
		            message_audio_progressbar.setProgress(0);
		            message_audio_already_run.setText("00:00");
		        	} catch(Exception e) {
		        		e.printStackTrace();
		        	}
		        }
		    });
		}
	}
	
	/**
	 * Requires the player to be prepared when not null. In the first branch IsPaused false means
	 * pause, true means resume.
	 */
	public void PlayAudio(String playPath) {
		if( mMediaPlayer != null) {
			if (!IsPaused) {
				mMediaPlayer.pause();
				IsPaused = true;
				IsPlaying = false;
				messageContentStatus.setImageResource(R.drawable.player_play_big);
			} else if (IsPaused) {
				mMediaPlayer.start();
				IsPaused = false;
				IsPlaying = true;
				messageContentStatus.setImageResource(R.drawable.player_pause);
			}
				
		} else if( mMediaPlayer == null) {
			Log.d(TAG, "mMediaPlayer==null go to download record~~");
			processDownloadRecord(playPath);
		}
	}
	
	/**
	 * Always drops the player reference and the timer; isDelete also resets the icon, the progress
	 * and the elapsed label.
	 */
	public void setAudioStop(boolean isDelete) {
		if( mMediaPlayer != null) {
			if(!IsPaused) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				IsPaused = true;
			}
			if(isDelete) {
				messageContentStatus.setImageResource(R.drawable.player_play_big);
				handler.removeCallbacks(updateTimer);
				message_audio_progressbar.setProgress(0);
				message_audio_already_run.setText("00:00");
			}
			handler.removeCallbacks(updateTimer);
			mMediaPlayer = null;
		}
	}

	/**
	 * The local copy path is the cache data path with the cloud path appended directly. An
	 * existing copy plays at once; otherwise a download is queued and the player starts from the
	 * handler.
	 */
	public void processDownloadRecord(String CloudPath) {
		this.mediaLocalPath = BenQUser.CacheDataPath + CloudPath;
		this.mediafile = new File(mediaLocalPath);
		if(this.mediafile.exists()){
			Log.d(TAG, "File exists!!!!!!!!!!");
			showVideoPreview(this.mediafile);
		}else{
			Log.d(TAG, "processDownloadRecoder Loading show!!!");
			
			Log.d(TAG, "File is NOT exists!!!!!!!!!!");
			int _data_position = 1;
			String localPath = mediaLocalPath;
			String userId = "";
			String filePath = CloudPath;
			DownloadService.addDownloadItem(userId, filePath, localPath, "0", _data_position );

			// This handler replaces any handler already set on DownloadService and unsets itself
			// on what 1.
			Handler temp = new Handler() {
				public void handleMessage(Message msg) {
					// The preview starts when the download is done (1) and the file exists with a
					// length above zero. An empty file is not played.
					if( msg.what == 1 ) {
						Log.d(TAG, "msg.what: " + msg.what);
						DownloadService.setService_Handler(null);
						File f = new File(mediaLocalPath);
						if( (f.exists()) && (f.length() > 0)  ) {
							showVideoPreview(mediafile);
						} else {
							Log.d(TAG, "no File");
						}
					}
					super.handleMessage(msg);
				}
			};

			// Registered before the service is started so the completion message has somewhere to
			// go.
			DownloadService.setService_Handler(temp);

			Intent intent = new Intent();
			intent.setClass(mContext, DownloadService.class);
			mContext.startService(intent);
		}
	}
	
	/**
	 * Formats milliseconds as mm:ss, rounding seconds down. 125000 gives 125 s, which is 2 min 5
	 * s, shown as "02:05". Minutes are not capped: 6000000 ms gives "100:00".
	 */
	private String processTime( int millionTime ) {
		int totalSecond = millionTime / 1000;
		int Second = totalSecond % 60;
		int Minute = totalSecond / 60;
		String second = null;
		String minute = null;
		if( Minute < 10 ) {
			minute = "0" + Minute;
		} else {
			minute = Long.toString(Minute);
		}
		if( Second < 10 ) {
			second = "0" + Second;
		} else {
			second = Long.toString(Second);
		}
		return minute + ":" + second;
	}
	
	public void setMemoInputTextContent( String InputMessage ) {
		messageInputText.setText(InputMessage);
	}
	
	public String getMemoInputTextContent() {
		return messageInputText.getText();
	}
	
	public void setLoadingDialog( LoadingDialog mLoadingDialog ) {
	}
	
	public void setSeletorActionDialog( FamilyBoardMessageAddObjectDialog messageAddDialog ) {
		this.messageAddDialog = messageAddDialog;
		
	}
	
	public void setRefreshMemo( FamilyBoardMessageContent FamilyBoardMessageContent ) {
		this.mFamilyBoardMessageContent = FamilyBoardMessageContent;
	}
	
	public FamilyBoardMessageContent getRefreshMemo( ) {
		return mFamilyBoardMessageContent;
	}
	
	public void setCallAddMemoMenu( FamilyBoardMessage.CallAddMemoMenu callAddMemoMenu ) {
		this.callAddMemoMenu =  callAddMemoMenu;
	}
	
	public void setCallAddMemo( FamilyBoardMessage.CallAddMemo callAddMemo ) {
		this.callAddMemo = callAddMemo;
	}
	
	/**
	 * Takes a newly chosen attachment, or the thumbnail of an existing memo when isCloud is true.
	 * It shows the preview, records what OK needs, and shows the dialog if hidden.
	 */
	public void setMemoPath(String MemoThumbnailPath, boolean isCloud) {
		// When the old attachment was an AMR recording being replaced, the type and the replace
		// flag are dropped before the new file is read.
		if( null != AttachType && AttachType.equals("audio/amr") && isReplace ) {
			AttachType = null;
			isReplace = false;
		}
		AttachPath = MemoThumbnailPath;
		
		this.isCloud = isCloud;
		// Hiding the attach buttons keeps the memo to one attachment until the object dialog
		// restores them.
		if( photo_map_voice_layout.getVisibility() == View.VISIBLE ) {
			photo_map_voice_layout.setVisibility(View.GONE);
		}
		
		Log.d(TAG,"setMemoPath Loading show!!!");
		
		// A fresh time on every call means a replaced local attachment gets a new folder key; the
		// old entry stays in the map until MemoHandler prunes unconfirmed entries.
		time = (Long) System.currentTimeMillis();
		File memoFilePath = new File( MemoThumbnailPath );
		
		Log.d(TAG, "MemoThumbnailPath :" + MemoThumbnailPath + " isCloud :" + isCloud );
		
		if( MimeTypeGroup == null )
			MimeTypeGroup = getMimeType( memoFilePath.getName().indexOf(".")>0?memoFilePath.getName().toLowerCase():memoFilePath.getName() );
		
		if( !MimeTypeGroup.equals("audio/amr") || 
				!MimeTypeGroup.equals("audio") || 
				!MimeTypeGroup.equals("audio/aac") || 
				!MimeTypeGroup.equals("audio/wma") )
			setContentDownloadPath( MemoThumbnailPath, this.isCloud );
		
		// A cloud memo keeps the full path in MEMO_PIC_PATH, and OK later rebuilds the folder from
		// downloadPath. A local memo keeps only the file name.
		if( this.isCloud ) {
			MEMO_PIC_PATH = MemoThumbnailPath;
			Log.d(TAG, "localPath :" + MEMO_PIC_PATH + " isCloud :" + isCloud );
		} else {
			// local file: remember what to upload once the memo is confirmed
			uploadlocalPath = MemoThumbnailPath;
			// For admin "a", board "f" and time t this gives "a/familyboard/f/_Memo/t/b.jpg", with
			// folderPath equal to "a/familyboard/f/_Memo/t/".
			uploadPath = BenQUser.getAdminLoginID() + "/familyboard/" + BenQUser.getFamilyboardID() + "/_Memo/" + time + "/" + memoFilePath.getName();
			folderPath = BenQUser.getAdminLoginID() + "/familyboard/" + BenQUser.getFamilyboardID() + "/_Memo/" + time + "/";
			
			size = String.valueOf( memoFilePath.length() );
			MEMO_PIC_PATH = memoFilePath.getName();
			MIMETYPE = getMimeType( memoFilePath.getName().indexOf(".")>0?memoFilePath.getName().toLowerCase():memoFilePath.getName() );
			Log.d(TAG, "MEMO_PIC_PATH :" + MEMO_PIC_PATH + " isCloud :" + isCloud + " MIMETYPE :" + MIMETYPE );
			
			HashMap<String,String> hashMap = new HashMap<String,String>();
			hashMap.put("time", String.valueOf(time));
			hashMap.put("mimetype", MIMETYPE);
			hashMap.put("uploadlocalpath", uploadlocalPath);
			hashMap.put("uploadpath",uploadPath);
			hashMap.put("size", size);
			hashMap.put("attach",MEMO_PIC_PATH);
			hashMap.put("isCloud", LOCAL);
			// A second call within the same millisecond would reuse the key and overwrite this
			// entry.
			memoUploadLocalData.put(folderPath, hashMap);
			
		}
		
		if(!this.isShowing())
			this.show();
	}
	
	public String getAttachPath() {
		return AttachPath;
	}
	
	public String getMemoPath() {
		return MEMO_PIC_PATH;
	}
	
	/**
	 * checkPath keeps the raw argument so DownloadTask and checkRun can call again with it. Since
	 * the suffix is appended only when missing, a repeat call builds the same paths.
	 */
	public void setContentDownloadPath(String FilePath,boolean isCloud) {
		boolean isCheck = false;
		checkPath = FilePath;
		Log.e(TAG,FilePath);
		if ( isCloud ) {
			if( !FilePath.equals("") ) {
				// Both "a/b" and "a/b/" become "a/b/1280-720.jpg".
				if( !FilePath.endsWith( "/1280-720.jpg" ) ) {
					if( FilePath.endsWith( "/" ) )	 FilePath += "1280-720.jpg";
					else 							 FilePath += "/1280-720.jpg";
				}
				downloadPath = FilePath;
				downloadLocalPath = BenQUser.CacheDataPath + downloadPath;
				Log.e(TAG,downloadLocalPath);
			} else {
				// An empty cloud path loads no preview and leaves downloadPath as it was.
				isCheck = true;
			}
			getBrowserPath = downloadPath;
		} else {
			downloadLocalPath = checkPath;
			getBrowserPath = downloadLocalPath;
		}
		
		if( !isCheck ) {
			File downloadFile = new File(downloadLocalPath);
			if( !downloadFile.exists() ) {
				Log.d(TAG,"downloadLocalPath :" + downloadLocalPath);
				// DownloadComplete reports done only when the whole shared list is empty, so the
				// preview waits for downloads other screens queued before it.
				DownloadTask task = new DownloadTask();
				task.execute(downloadPath,downloadLocalPath);
			} else {
				Log.d(TAG,"setContentDownloadPath Loading dismiss!!!");
				messageContent.setVisibility(View.VISIBLE);
				// getMimeType also overwrites AttachType here with the preview file's type.
				messageContentView.setImageBitmap(getLocalBitmap(downloadLocalPath,getMimeType(downloadFile.getName().toLowerCase()),this.isCloud));
			}
		}
		
	}
	
	/**
	 * 0 reopens the attachment menu to replace the attachment, 1 clears the dialog, and any other
	 * value does nothing.
	 */
	public void SeletoAction( int Seletor ) {
		switch( Seletor ) {
			case 0:
				Log.d(TAG, "Replace");
				callAddMemoMenu.callMenu().show();
				break;
			case 1:
				Log.d(TAG, "Delete");
				this.clear();
				break;
			default:
		}
	}
	
	/**
	 * Queues a folder item with size "0" and an empty local path, then starts the service, which
	 * is expected to create the folder that folderHandler waits for.
	 */
	public void setUploadFolderService( String folderPath, String type, String mimetype) {
		UploadService.addFBUploadItem("0","" , folderPath, "folder", "folder", false, 2 );
		Intent intent = new Intent();
		intent.setClass(mContext, UploadService.class);
		mContext.startService(intent);
	}
	
	/**
	 * Queues one file item with the given size, paths, type and MIME type, then starts the
	 * service.
	 */
	public void setUploadFileService( String Size, String localPath, String uploadPath, String type, String mimetype ) {
		UploadService.addFBUploadItem(Size,localPath , uploadPath, type, mimetype, false, 2 );
		Intent intent = new Intent();
		intent.setClass(mContext, UploadService.class);
		mContext.startService(intent);
	}
	
	/**
	 * Builds the preview bitmap. It also shows the play icon for video and audio and hides it
	 * otherwise, so it changes views as well as returning a bitmap.
	 */
	public Bitmap getLocalBitmap(String decodeFile,String Mimetype, boolean isCloud) {
		Log.d(TAG, "getLocalBitmap : " + decodeFile + ":" + Mimetype + ":" + isCloud );
		
		if(isCloud) {
			// strip the trailing "1280-720.jpg" thumbnail suffix
			String str = decodeFile.substring(0, decodeFile.length() - 13);
			
			if (decodeFile.endsWith(".mp3"))
				str = decodeFile;

			// ".../a.mp4/1280-720.jpg" minus 13 characters is ".../a.mp4", so the play icon is
			// shown.
			if (str.endsWith(".mp4") || str.endsWith(".3gp") || str.endsWith(".3gpp"))
				messageContentStatus.setVisibility(View.VISIBLE);
			else
				messageContentStatus.setVisibility(View.GONE);
			
			// Whatever the attachment type, a cloud preview decodes the downloaded file itself at
			// 606 by 342.
			contentBitmap = CreateBitmapThumbnail.cacheBitmap( decodeFile, 606, 342, imageCache );
			
		} else {
			Resources res = getContext().getResources();
			
			// Local videos get a frame thumbnail from the file, cached by path and decoded only on
			// a cache miss.
			if (decodeFile.endsWith(".mp4") || decodeFile.endsWith(".3gp") || decodeFile.endsWith(".3gpp")) {
				messageContentStatus.setVisibility(View.VISIBLE);
				
				if(imageCache.get(decodeFile) != null) {
					contentBitmap = imageCache.get(decodeFile).get();
				} else {
					contentBitmap = ThumbnailUtils.createVideoThumbnail(decodeFile, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
					if(contentBitmap != null)
						imageCache.put( decodeFile, new SoftReference<Bitmap>(contentBitmap) );
				}
				
				// When no frame can be made, a ".3gpp" file gets the waveform image and other
				// videos get the default video image set directly on the view.
				if (contentBitmap==null) {
					if (decodeFile.endsWith(".3gpp")) {
						if (imageCache.get(String.valueOf(R.drawable.voice_wave))!= null){ 
							contentBitmap = imageCache.get(String.valueOf(R.drawable.voice_wave)).get();
						}else {
							contentBitmap = BitmapFactory.decodeResource(res, R.drawable.voice_wave);
							if (contentBitmap!=null)
							imageCache.put(String.valueOf(R.drawable.voice_wave), new SoftReference<Bitmap>(contentBitmap));
						}
					}
					else
						messageContentView.setImageResource(R.drawable.video_default);
				}
				
				
			} else {
			
				// Audio types share one waveform bitmap, cached under the drawable id's string.
				if (Mimetype != null && (Mimetype.equals("audio/mpeg") || Mimetype.equals("audio/amr") ||
						Mimetype.equals("audio/aac") || Mimetype.equals("audio/wma")) ) { //Music
					messageContentStatus.setVisibility(View.VISIBLE);
					
					if (imageCache.get(String.valueOf(R.drawable.voice_wave))!= null){ 
						contentBitmap = imageCache.get(String.valueOf(R.drawable.voice_wave)).get();
					}else {
						contentBitmap = BitmapFactory.decodeResource(res, R.drawable.voice_wave);
						if (contentBitmap!=null)
						imageCache.put(String.valueOf(R.drawable.voice_wave), new SoftReference<Bitmap>(contentBitmap));
					}
				}else {
					messageContentStatus.setVisibility(View.GONE);
					contentBitmap = CreateBitmapThumbnail.cacheBitmap( decodeFile, 606, 342, imageCache );
				}
			}
		}
		return contentBitmap;
	}
	
	/**
	 * Returns addMemoListCompleted as it stands when createMemo returns. Only event code 1 sets it
	 * true and clear() resets it. MemoAddTask refreshes the list only when it is true.
	 */
	public boolean setMemoAddTask( String fbId, String time, String memo, String source, String attach, String memderId ) {    // source : cloud/local
		Log.d(TAG, "setMemoAddTask!!");
		
		controller.createMemo(fbId, time, memo, source, attach, memderId, addMemoExecuteListener);
		return addMemoListCompleted;
	}
	
	/**
	 * Parameters are the server path and the cache path. The result is true when the file already
	 * exists or the shared download list is empty right after queueing.
	 */
	class DownloadTask extends AsyncTask<String, Void, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			File file = new File(params[1]);
			Boolean result = null;
			if( !file.exists() ) {
				Log.d(TAG, "DownloadTask doInBackground :" + DownloadService.getDownloadListSize());
				// Position 0 here, unlike the 1 used for recordings.
				DownloadService.addDownloadItem("", params[0], params[1], "0", 0);
				Intent intent = new Intent();
				intent.setClass(mContext, DownloadService.class);
				mContext.startService(intent);
				
				result = DownloadComplete();
			} else {
				result = true;
			}
			
			return  result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On true, the method is entered again with the original path; the file now exists, so
			// the preview is shown.
			if( result ) {
				Log.d(TAG, "DownloadTask onPostExecute true :");
				setContentDownloadPath(checkPath,isCloud);
				
			} else {
				Log.d(TAG, "DownloadTask onPostExecute false:");
				// A new handler is created for each failed task and the polling restarts from the
				// current checkMax.
				checkHandler = new Handler();
				checkHandler.postDelayed(checkRun, 2000);
			}
		}
	}
	
	private Handler checkHandler = null;
	private int checkMax = 0;
	/**
	 * Shared by setContentDownloadPath, DownloadTask and checkRun, so only the most recent preview
	 * request is retried.
	 */
	private String checkPath = null;
	// polls the download list every 2 seconds, at most 10 times
	Runnable checkRun = new Runnable() {
		
		@Override
		public void run() {
			// checkMax is reset only when the limit is reached, so runs 1 to 9 poll and the tenth
			// gives up. After a success the count carries into the next round of polling.
			checkMax++;
			if( checkMax < 10 ) {
				if( DownloadComplete() ) {
					setContentDownloadPath(checkPath,isCloud);
					Log.d(TAG, "checkRun1 Loading dismiss!!!");
				} else {
					checkHandler.postDelayed(checkRun, 2000);
				}
			} else {
				checkMax = 0;
				Log.d(TAG, "checkRun2 Loading dismiss!!!");
			}
		}
	};
	
	/**
	 * Runs setMemoAddTask with the six parameters in the order noted in MemoHandler. On true it
	 * reloads page 1 of the memo list, so setRefreshMemo must have been called.
	 */
	class MemoAddTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			Log.d(TAG, "MemoAddTask doInBackground");
			return setMemoAddTask(params[0], params[1], params[2], params[3], params[4],params[5]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if( result ) {
				Log.d(TAG, "MemoAddTask Add MemoTask onPostExecute");	
				Log.d(TAG,"MemoAddTask onPostExecute Loading show!!!");
				
				mFamilyBoardMessageContent.setCurrentPage(1);
				mFamilyBoardMessageContent.getMemoListRsp( 1, null );
			}
		}
	}
	
	/**
	 * Checks only that DownloadService's whole list is empty, not that a given file arrived.
	 */
	public boolean DownloadComplete() {
		boolean download = false;
		if( DownloadService.getDownloadListSize() == 0 ) {
			Log.d(TAG, "Download Complete DownloadListSize =" + DownloadService.getDownloadListSize());
			download = true;
		} else {
			Log.d(TAG, "Download Failed DownloadListSize =" + DownloadService.getDownloadListSize());
			download = false;
		}
		
		return download;
	}
	
	/**
	 * Looks up the extension through MimeTypeMap, then forces the types that map may not know.
	 * "clip.3gpp" gives "audio/3gpp" whatever the map says. The ".aac" check is case-sensitive and
	 * the ".wma" check is not.
	 */
	public String getMimeType( String url ) {
		String mimeType = null;
		
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		if ( (extension != null) && (extension.equals("")) ) {
			mimeType  = mime.getMimeTypeFromExtension(extension);
			
			if( mimeType == null )
				mimeType = mime.getMimeTypeFromExtension(url.substring(url.lastIndexOf(".")+1,url.length()));
		} else {
			mimeType = mime.getMimeTypeFromExtension(url.substring(url.lastIndexOf(".")+1,url.length()));
		}
		
		if (url.endsWith(".aac")){
			mimeType = "audio/aac";
		}else if (url.endsWith(".3gpp")){
			mimeType = "audio/3gpp";
		} else if (url.toLowerCase().endsWith(".wma"))
				mimeType = "audio/wma";
		
		Log.d(TAG, "memo getMimeType :" + mimeType);
		// Every lookup overwrites AttachType, including lookups made only for previews.
		AttachType = mimeType;
		return mimeType;
	}
	
	public String getAttachType() {
		return AttachType;
	}
	
	/**
	 * Only the dialog state is reset. folderPath and the entries in memoUploadLocalData are kept,
	 * so a queued upload can still create its memo after the dialog is cleared; time is not, so
	 * the next memo gets its own.
	 * MimeTypeGroup becomes null, which makes the next setMemoPath derive it from the file name.
	 * The view mode of editMemoPicAndVideo is left: cancel and the content tap add a memo again.
	 */
	public void clear() {
		Log.d(TAG, "clear()");
		
		addMemoListCompleted = false;
			
		isVideo = false;
		isMusic = false;
		isRecord = false;
		
		time = null;
		MemoId = null;
		MemoText = null;
		Attach = null;
		ATTACH = null;
		MEMO_PIC_PATH = null;
		MimeTypeGroup = null;
		ThumbnailPath = null;
		CreateUser = null;
		LastUpdateTime = null;
		
			  message_add_memo_cancel_btn.setText(resources.getString(R.string.cancel));
			  message_add_memo_cancel_btn.setOnClickListener(message_add_listener);
			  messageContentView.setOnClickListener(message_add_listener);
			  if( message_add_memo_ok_btn.getVisibility() == View.GONE ) message_add_memo_ok_btn.setVisibility(View.VISIBLE);
			  if( messageInputText.getVisibility() == View.GONE ) {
				   messageInputText.setVisibility(View.VISIBLE);
				   messageContentText.setVisibility(View.GONE);
			  }
			  
			  // The reference is dropped and a collection requested; a soft reference to the same
			  // bitmap may remain in imageCache until dismiss().
			  if (contentBitmap!=null) {
				  contentBitmap = null;
				  System.gc();
			  }
			  photo_map_voice_layout.setVisibility(View.VISIBLE);
			  messageContent.setVisibility(View.GONE);
			  messageInputText.setText( "" );
	}
	
	/**
	 * Uses the two-argument cacheBitmap, which takes no target size, unlike the 606 by 342
	 * previews above.
	 */
	public Bitmap getLocalBitmap(String filepath) {
		return CreateBitmapThumbnail.cacheBitmap( filepath, imageCache );
	}
	
}

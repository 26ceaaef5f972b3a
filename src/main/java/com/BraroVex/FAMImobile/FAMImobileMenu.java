/*
 * Implements the slide-out navigation menu shown over each main screen: it switches screens, opens
 * a search dialog, lets the user move to another family board, and shows the header with the board
 * name, picture and user name. Choosing an item starts the target activity and finishes the host,
 * so mContext must be an Activity. Moving to another board runs a chain of tasks: LoginTask, then
 * AccessTokenTask, then GetPhotobarTask, then a restart on LiveBoardActivity, or SignInActivity on
 * any failure. Search results for a memo, to-do or event fetch the item on a worker thread into
 * shared fields, then a main-thread Handler builds the popup from those fields. The fields are
 * reset when the popup closes.
 */
package com.BraroVex.FAMImobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.BraroVex.FAMImobile.Calendar.CalendarActivity;
import com.BraroVex.FAMImobile.Calendar.PopupEventDialog;
import com.BraroVex.FAMImobile.Calendar.PopupToDoDialog;
import com.BraroVex.FAMImobile.Gallery.FamilyBoardGallery;
import com.BraroVex.FAMImobile.Gallery.FamilyBoardGalleryNoMap;
import com.BraroVex.FAMImobile.LiveBoard.LiveBoardActivity;
import com.BraroVex.FAMImobile.Message.FamilyBoardMessage;
import com.BraroVex.FAMImobile.Message.FamilyBoardMessageAddAudioDialog;
import com.BraroVex.FAMImobile.Message.FamilyBoardMessageAddMemoDialog;
import com.BraroVex.FAMImobile.Message.FamilyBoardMessageChooseMusic;
import com.BraroVex.FAMImobile.Message.MessageDialogAddMemoCloud;
import com.BraroVex.FAMImobile.Message.MessageDialogAddMemoLocal;
import com.BraroVex.FAMImobile.Message.MessageDialogAddMemoMenu;
import com.BraroVex.FAMImobile.Setting.FAMISetting;
import com.BraroVex.FAMImobile.SignInActivity.SignInActivity;
import com.BraroVex.FAMImobile.VideoPlayer.FamilyBoardVideoPlayer;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.api.service.UploadService;
import com.BraroVex.FAMImobile.common.AESEncryptor;
import com.BraroVex.FAMImobile.common.BenQUser;
import com.BraroVex.FAMImobile.common.CenterToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class FAMImobileMenu extends Dialog{
	/**
	 * Public so host screens can pass their own item to setCurrentViewID; each constant is the
	 * view id of that item in the menu layout.
	 */
	public static final int MENU_CALENDAR = R.id.fAMImobileMenuItem_calendar;
	public static final int MENU_GALLERY = R.id.fAMImobileMenuItem_gallery;
	public static final int MENU_LIVEBORD = R.id.fAMImobileMenuItem_liveboard;
	public static final int MENU_MEMO = R.id.fAMImobileMenuItem_memo;
	public static final int MENU_SETTING = R.id.fAMImobileMenuItem_setting;
	private String TAG="FamilyBoardMenu";
	private Context mContext=null;
	private int viewID=0;
	private FAMImobileMenuItem item_array[];

	private FAMImobileSelectDialog fbselectDialog=null;
	private Button btnMenuControl;
	private ImageView ivFBPicImage;
	private TextView tvFBName;
	private Button btnSignOut;
	private ImageView ivFBSelection;
	private ProgressDialog reloginPD;
	private Handler reloginHandler;
	private SharedPreferences SaveAccuntData;
    private SharedPreferences.Editor SaveAccuntEditor;
    private ResultController control = null;
    private boolean login_success;
	private boolean get_access_token_success;
	private LoginTask mLoginTask;
	private AccessTokenTask mAccessTokenTask;
    private FAMImobileSearchDialog searchDialog = null; 
    /**
     * Receives every item selection from the six menu items. The five screen items only act when
     * the item differs from viewID. The search item always opens a fresh search dialog, even on
     * the same screen.
     */
    private FAMImobileMenuItem.ItemCheckedChangedListener mItemCheckedChangedListener = new FAMImobileMenuItem.ItemCheckedChangedListener() {
		@Override
		public void notifyChanged(FAMImobileMenuItem menuItem) {
			// Runs before the switch for every item, search included, so the three service
			// handlers are null afterwards and any screen opened next must register its own.
			DownloadService.setNotMediaThumbnail_Service_Handler(null);
    		DownloadService.setThumbnail_Service_Handler(null);
    		UploadService.setNotMedia_Handler(null); 
    		Intent intent = new Intent();
    		switch(menuItem.getId()) {

			case R.id.fAMImobileMenuItem_liveboard:
				// Picking the screen already shown (set by its setCurrentViewID) does nothing.
				if(viewID != R.id.fAMImobileMenuItem_liveboard){
					serviceClear();
					intent.setClass(mContext, LiveBoardActivity.class);
					mContext.startActivity(intent);
					((Activity)mContext).finish();
				}
				break;
				
			case R.id.fAMImobileMenuItem_gallery:
				if(viewID != R.id.fAMImobileMenuItem_gallery ){
					serviceClear();
					// The gallery screen depends on a Google availability flag: the map version
					// when it is true, FamilyBoardGalleryNoMap otherwise.
					if (BenQUser.getIsGoogleAvailable()){
						intent.setClass(mContext, FamilyBoardGallery.class);
					}else{
						intent.setClass(mContext, FamilyBoardGalleryNoMap.class);
					}
					
					mContext.startActivity(intent);
					((Activity)mContext).finish();
				}
				break;
				
			case R.id.fAMImobileMenuItem_calendar:
				if(viewID != R.id.fAMImobileMenuItem_calendar ){
					serviceClear();
					intent.setClass(mContext, CalendarActivity.class);
					mContext.startActivity(intent);
					(	(Activity)mContext).finish();
				}
				break;
				
			case R.id.fAMImobileMenuItem_memo:
				if(viewID != R.id.fAMImobileMenuItem_memo ){
					serviceClear();
					intent.setClass(mContext, FamilyBoardMessage.class);
					mContext.startActivity(intent);
					((Activity)mContext).finish();
				}
				break;
				
			case R.id.fAMImobileMenuItem_setting:
				if(viewID != R.id.fAMImobileMenuItem_setting ){
					serviceClear();
					intent.setClass(mContext, FAMISetting.class);
			        mContext.startActivity(intent);
			        ((Activity)mContext).finish();
				}
				break;
			// Any earlier search dialog is dismissed and dropped first, so setSearchText only ever
			// reaches the newest one.
			case R.id.fAMImobileMenuItem_search:
				if ( searchDialog != null ) {
					if ( searchDialog.isShowing() )
						searchDialog.dismiss();
					searchDialog = null;
				}

				searchDialog = new FAMImobileSearchDialog(mContext, R.style.Dialog_Fullscreen);
				searchDialog.setOnSearchClickListener(mSearchListener);
				searchDialog.show();
				break;
    		}
		}
	};
	/**
	 * Debounce flag for search result clicks: true from an accepted click until
	 * SearchClickResetTask runs one second later.
	 */
	private boolean SearchClick = false;
	Timer timer = null;
	// Re-enables search result clicks after the debounce delay
	public class SearchClickResetTask extends TimerTask{
		public void run(){
			timer.cancel();
			SearchClick = false;
		}
	}
	private FAMImobileSearchDialog.SearchClickListener mSearchListener = new FAMImobileSearchDialog.SearchClickListener() {
		@Override
		public void onClick(HashMap<String, Object> hash) {
			// Example: taps at 0 ms and 400 ms leave only the first handled, because the flag is
			// still true; a tap at 1100 ms is accepted again. Only one timer exists at a time,
			// since the flag blocks new ones until the reset task has cancelled the old one.
			if( SearchClick == false ){
				SearchClick = true;
				timer = new Timer();
				timer.schedule(new SearchClickResetTask(), 1000);
				// A Type matching none of the branches below does nothing, but still starts the
				// one-second debounce.
				String type=hash.get("Type").toString();
				if( type.equals("image") ){	
					// The player is given one-element lists built from this single result, so it
					// has exactly one item to page through.
					ArrayList<String> allPath = new ArrayList<String>();
					ArrayList<String> allThumbnailPath = new ArrayList<String>();
					ArrayList<String> allFileSize = new ArrayList<String>();
					ArrayList<String> allMDate = new ArrayList<String>();
							
					allPath.add(hash.get("Title").toString());
					allThumbnailPath.add(hash.get("ThumbnailPath").toString());
					allFileSize.add(hash.get("Size").toString());
					allMDate.add(hash.get("LastUpdateDate").toString());
					
					BenQUser.setGoToPlayer(true);
					Intent  intent = new Intent(mContext, FamilyBoardVideoPlayer.class);
					Bundle b = new Bundle();
					b.putString("PlayPath",hash.get("Title").toString());
					b.putString("PlaySize",hash.get("Size").toString());
					b.putStringArrayList("Path", allPath);
					b.putStringArrayList("ThumbnailPath", allThumbnailPath);
					b.putStringArrayList("Size", allFileSize);
					b.putStringArrayList("MDate", allMDate);
					intent.putExtras(b);
					mContext.startActivity(intent);
				}
				else if( type.equals("video") ){
					// Unlike the image branch, a video opens only when external storage is
					// mounted; otherwise a short toast is shown.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {							
						ArrayList<String> allPath = new ArrayList<String>();
						ArrayList<String> allThumbnailPath = new ArrayList<String>();
						ArrayList<String> allFileSize = new ArrayList<String>();
						ArrayList<String> allMDate = new ArrayList<String>();
								
						allPath.add(hash.get("Title").toString());
						allThumbnailPath.add(hash.get("ThumbnailPath").toString());
						allFileSize.add(hash.get("Size").toString());
						allMDate.add(hash.get("LastUpdateDate").toString());
						
						BenQUser.setGoToPlayer(true);
						Intent  intent = new Intent(mContext, FamilyBoardVideoPlayer.class);
						Bundle b = new Bundle();
						b.putString("PlayPath",hash.get("Title").toString());
						b.putString("PlaySize",hash.get("Size").toString());
						b.putStringArrayList("Path", allPath);
						b.putStringArrayList("ThumbnailPath", allThumbnailPath);
						b.putStringArrayList("Size", allFileSize);
						b.putStringArrayList("MDate", allMDate);
						intent.putExtras(b);
						mContext.startActivity(intent);
						
					}
					else {
						Toast.makeText(mContext, R.string.sdcare_unmount, Toast.LENGTH_SHORT).show();							
					}
				}
				else if( type.equals("Memo") ){
					Log.e(TAG,"Click Memo!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
					GetMemoTask mGetMemoTask = new GetMemoTask();
	    			mGetMemoTask.execute(new String[]{BenQUser.getFamilyboardID(),hash.get("ID").toString()});
				}
				else if( type.equals("Todo") ){
					GetToDoTask mGetToDoTask=new GetToDoTask();
					mGetToDoTask.execute(new String[]{BenQUser.getFamilyboardID(),hash.get("ID").toString()});
					// Records which popup a later setCropImage call must update. The Memo branch
					// leaves showView unchanged.
					showView=ShowView.ToDo;
				}
				else if( type.equals("Event") ){
					GetEventTask mGetEventTask=new GetEventTask();
					mGetEventTask.execute(new String[]{BenQUser.getFamilyboardID(),hash.get("ID").toString()});
					showView=ShowView.Event;
				}		
			}
		}
	};
	/**
	 * Tapping the menu control button closes the menu.
	 */
	private View.OnClickListener menuControlListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
	/**
	 * Tapping the board picker icon opens the family board selection dialog.
	 */
	private View.OnClickListener FBselectListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showChangeFBDialog();
		}
	};
	private View.OnClickListener signOutListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sign-out delegates entirely to exit on the user state, passing the host context.
			BenQUser.exit(mContext);
		}
	};
	/**
	 * Refresh handler given to both popups. It is shared by GetToDoTask and GetEventTask and stays
	 * null until one of their setRefreshHandler methods is called.
	 */
	private Handler eventHandler;
	private PopupEventDialog mPopupEventDialog;
    private PopupToDoDialog mPopupToDoDialog;
    /**
     * These fields are filled by getToDoTask or getEventTask on a worker thread and read by
     * getToDoHandler or getEventHandler on the main thread. Each popup's dismiss listener resets
     * them to empty values.
     */
    private ArrayList<HashMap<String, Object>> currentToDoList = null;
	private ArrayList<HashMap<String, Object>> currentEventList = null;
	private String ListId = "";
	private String memberID = "";
    private String todoTask = "";
    private String dueDate = "";
    private String todoNotify = "";
    private String notifyTime = "";
    private String checked = "";
    private String eventTitle = "";
	private String eventlocation = "";
    private String eventstart = "";
    private String eventend = "";
    private String repeat = "";
    private String repeat_end = "";
    private String event_notify = "";
    private String allDay = "";
    private String allFamily = "";
    
	private enum ShowView {Event , ToDo};
	private ShowView showView;
	/**
	 * Single flag shared by getToDoTask, getEventTask and getMemoTask; each one clears it first
	 * and its listener sets it.
	 */
	private boolean result_success;
    
	/**
	 * The context is kept and later cast to Activity for finish(), so it must be an Activity.
	 */
	public FAMImobileMenu(Context context) {
		super(context);
		this.mContext = context;
	}
	
	public FAMImobileMenu(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}
	
	/**
	 * init must run before setFBFile, because setFBFile writes into views that init looks up.
	 * reloginHandler is only created here, so reLogin can run only after the dialog has been
	 * created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.component_menu);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // "SaveAccount" preferences: AccessTokenTask rewrites the saved entry here after a board
        // switch.
        SaveAccuntData = mContext.getSharedPreferences("SaveAccount",Context.MODE_PRIVATE);
        SaveAccuntEditor = SaveAccuntData.edit();
        control = new ResultController(mContext, "http://service.example/tvservice_api/api/response.php");
		init();
		setFBFile();
		reloginHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what)
				{
				// 301 replaces any existing progress dialog with a new indeterminate one that says
				// the board is being switched.
				case 301://re-login , progress bar show
					if (reloginPD != null) {
						if (reloginPD.isShowing()){
							reloginPD.dismiss();
						}
						reloginPD = null;
					}
					reloginPD = ProgressDialog.show(mContext,
							"", mContext.getString(R.string.fb_move_to_another_fb)+"..."
							, true);
					break;
				case 401: //re-login , dialog setFile
					setFBFile();
					break;	
				}
				super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * Looks up the six items only once, on the first call; listeners and header views are bound
	 * again on every call. Index 4 is the settings item, which is hidden in view-only mode.
	 */
	public void init() {
		
		if(this.item_array == null) {
			item_array = new FAMImobileMenuItem[6]; 
			
			item_array[0] = (FAMImobileMenuItem)findViewById(R.id.fAMImobileMenuItem_liveboard);
			item_array[1] = (FAMImobileMenuItem)findViewById(R.id.fAMImobileMenuItem_gallery);
			item_array[2] = (FAMImobileMenuItem)findViewById(R.id.fAMImobileMenuItem_calendar);
			item_array[3] = (FAMImobileMenuItem)findViewById(R.id.fAMImobileMenuItem_memo);
			item_array[4] = (FAMImobileMenuItem)findViewById(R.id.fAMImobileMenuItem_setting);
			if (BenQUser.getViewOnlyMode()) {
				item_array[4].setVisibility(View.GONE);
			}
			item_array[5] = (FAMImobileMenuItem)findViewById(R.id.fAMImobileMenuItem_search);
		}
		
		for (int i=0; i<item_array.length; i++) {
			item_array[i].setOnItemCheckedListener(mItemCheckedChangedListener);
		}
		
		btnMenuControl = (Button)findViewById(R.id.btn_menu_control);
		btnMenuControl.setOnClickListener(menuControlListener);
		
		ivFBPicImage =(ImageView)findViewById(R.id.iv_fb_image);
		tvFBName =(TextView)findViewById(R.id.tv_fb_name);
		btnSignOut =(Button)findViewById(R.id.btn_sign_out);
		btnSignOut.setOnClickListener(signOutListener);
		ivFBSelection =(ImageView)findViewById(R.id.iv_fb_selection);
		ivFBSelection.setOnClickListener(FBselectListener);
	}
	
	/**
	 * Fills the header from the user state. The board picture is read from the cache at
	 * CacheDataPath + adminLoginID/familyboard-thumbnail/fbid/family.jpg; for example admin "a1"
	 * and board "9" give "a1/familyboard-thumbnail/9/family.jpg".
	 */
	private void setFBFile(){
		tvFBName.setText(BenQUser.getFBName());
		btnSignOut.setText(BenQUser.getUsername());
		String downloadIDPicPath=BenQUser.getAdminLoginID()+"/familyboard-thumbnail/"+BenQUser.getFamilyboardID()+"/"+"family.jpg";
		String localPath=BenQUser.CacheDataPath+downloadIDPicPath;
		Bitmap mBitmap = null;
	    File file = new File(localPath);
		if (file.exists()) {
	    	BitmapFactory.Options options = new BitmapFactory.Options(); 
			options.inPurgeable = true; 
			options.inJustDecodeBounds = false;
			// A sample size of 1 decodes the picture at full resolution.
			options.inSampleSize = 1; 
			try {
				FileInputStream inputStream = new FileInputStream(localPath);
				if(inputStream != null) {
					mBitmap = BitmapFactory.decodeFileDescriptor(inputStream.getFD(), null, options); 
					inputStream.close(); 
				}
			} catch (FileNotFoundException e) { 
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// If the stream could not be opened or decoded, mBitmap is still null and the image
			// view is cleared.
			ivFBPicImage.setImageBitmap(mBitmap);
		}
	    else {
	    	// With no cached copy, the picture is queued with DownloadService, the service is
	    	// started, and the default picture is shown until the header is refreshed.
	    	DownloadService.addDownloadItem("", downloadIDPicPath, localPath, "0", 2);
		    Intent intentDownload = new Intent();
		    intentDownload.setClass(mContext, DownloadService.class);
		    mContext.startService(intentDownload);
		    ivFBPicImage.setImageResource(R.drawable.picture_default);
	    }
	}
	/**
	 * Called by the menu control button and by every task that leaves the screen, so the menu is
	 * closed before the host activity finishes.
	 */
	@Override
	public void dismiss() {
		serviceClear();
		super.dismiss();
		return;
	}
	
	private void serviceClear(){
		
	}
	
	/**
	 * Any earlier selection dialog is closed and replaced, so at most one selection listener is
	 * active.
	 */
	private void showChangeFBDialog(){
		if(fbselectDialog != null) {
			if(fbselectDialog.isShowing()) {
				fbselectDialog.dismiss();
			}
			fbselectDialog = null;			
		}
		fbselectDialog=new FAMImobileSelectDialog(mContext,android.R.style.Theme_Light);
		fbselectDialog.setOnFBSelectListener(new FAMImobileSelectDialog.FBSelectListener() {
			@Override
			public void onFBSelected(HashMap<String, Object> hash) {
				// These values must be written before reLogin, because LoginTask reads the family
				// board ID from the user state and Login matches on it.
				BenQUser.setFamilyboardID((String) hash.get("FBID"));
        	  	BenQUser.setFBName((String) hash.get("FBName"));
        	  	BenQUser.setAdminLoginID((String) hash.get("AdminLoginID"));
        	  	BenQUser.setFBTotalSpace(hash.get("TotalSpace").toString());
        		BenQUser.setFBFreeSpace(hash.get("FreeSpace").toString());
        		// Only the exact value "Y" marks the board as frozen; any other value clears the
        		// flag.
        		if( hash.get("FreezeStatus").toString().equals("Y") )
        			BenQUser.setFreeze(true);
        		else
        			BenQUser.setFreeze(false);
        	  	Log.e(TAG,"Relogin GET_MY_FB_LIST_FB_NAME = "+(String) hash.get("FBName"));
        	  	reLogin();
			}
		});	
		fbselectDialog.show();
	}
	
	/**
	 * Starts the board switch: the progress dialog is shown through reloginHandler message 301,
	 * and LoginTask runs with the stored username, password and newly chosen board ID.
	 */
	private void reLogin(){
		if (reloginPD != null) {
			if (reloginPD.isShowing()){
				reloginPD.dismiss();
			} 
	    	reloginPD = null;
	    }
    	reloginHandler.sendEmptyMessage(301);
    	mLoginTask = new LoginTask();
    	mLoginTask.execute(new String[]{BenQUser.getUsername(),BenQUser.getPassword(),BenQUser.getFamilyboardID()});
	}
	
	/**
	 * Returns the flag that the listener sets. The result is true only if FBlogin has called the
	 * listener with code 1 before returning, and the list contains the current board.
	 */
	public boolean Login(String loginid, String loginpwd, String fbid){
		login_success = false;
		
		control.FBlogin(loginid,loginpwd,fbid,new ExecuteListener() {
			@Override
			public void executeFinished(int eventCode, HashMap<String, Object> result) {
				if( eventCode == 1 ){
					// FBCount sets how many rows of "result" are read, so it must not exceed the
					// list's size.
					int count = Integer.parseInt(result.get("FBCount").toString());
					
					if(count>0){
						ArrayList<HashMap<String, Object>> fileList;
				    	HashMap<String, Object> hash;
				    	fileList = new ArrayList<HashMap<String, Object>>();
				    	hash = new HashMap<String, Object>();
				  		fileList = (ArrayList<HashMap<String, Object>>) result.get("result");
				  		for (int i=0 ; i<count ; i++){
				  			hash = (HashMap<String, Object>) fileList.get(i);
				  			String fbid = (String) hash.get("FBID");
				  			// Only the row whose FBID equals the current board updates the user
				  			// state. Example: with three rows and the second matching, its admin
				  			// ID, name, admin flag, space values and view-only mode are copied and
				  			// true is returned. If no row matches, false is returned.
				  			if(BenQUser.getFamilyboardID().equals(fbid)) {
				  				BenQUser.setAdminLoginID(hash.get("AdminLoginID").toString());
				  				BenQUser.setFBName(hash.get("FBName").toString());
				  				BenQUser.setIsAdmin(hash.get("IsAdmin").toString());
				  				BenQUser.setFBFreeSpace(hash.get("FreeSpace").toString());
				  				BenQUser.setFBTotalSpace(hash.get("TotalSpace").toString());
				  				String freezeStatus = hash.get("FreezeStatus").toString();
				  				// View-only mode follows the freeze status here: "Y" turns it on,
				  				// and init then hides the settings item.
				  				BenQUser.setViewOnlyMode(freezeStatus.equals("Y"));
				  				Log.e(TAG, "freezeStatus = "+ (freezeStatus.equals("Y") ? "True":"false"));
				  				login_success = true;
				  			}
				  		}
			  		}else{
						login_success = false;
					}
				}else{
					login_success = false;
        		}
			}
		});
		return login_success;
	}
	
	/**
	 * Like Login, this returns the field the listener writes. On code 1, seven credential values
	 * from the response are stored in the user state in one call.
	 */
	public boolean getFBAccessToken(String FBID, String AIDAccount, String AIDPassword, String time){
		get_access_token_success = false;
		
		control.getFBAccessToken(FBID,AIDAccount,AIDPassword,time,new ExecuteListener() {
			@Override
			public void executeFinished(int eventCode, HashMap<String, Object> result) {
				if( eventCode == 1 ){
					String MemberId = result.get("MemberId").toString();
					String IsAdmin = result.get("IsAdmin").toString();
					String SessionToken = result.get("SessionToken").toString();
		  			String AccessKeyId = result.get("AccessKeyId").toString();
		  			String SecretAccessKey = result.get("SecretAccessKey").toString();
		  			String Expiredate = result.get("Expiredate").toString();
		  			String PrefixPath = result.get("PrefixPath").toString();
		  			
		  			BenQUser.setFBAccessToken(MemberId,IsAdmin,SessionToken,AccessKeyId,SecretAccessKey,Expiredate,PrefixPath);
		  			
		  			get_access_token_success = true;
				}else{
					get_access_token_success = false;
        		}
			}
		});
		return get_access_token_success;
	}
	
	/**
	 * First step of the board switch; it runs Login off the main thread.
	 */
	public class LoginTask extends AsyncTask<String, Void, Boolean> {

    	protected Boolean doInBackground(String... personInfos) {   		
    		return Login(personInfos[0],personInfos[1],personInfos[2]);
    	}
    	
		protected void onPostExecute(Boolean result){
			super.onPostExecute(result);
			// On success, a toast is shown if the board is frozen, and then the access token is
			// requested for the same board and user.
			if( result ){
				if(BenQUser.getFreeze()) {
					CenterToast.makeText(mContext, getContext().getString(R.string.liveboard__freeze));
				}
				
				mAccessTokenTask = new AccessTokenTask();
				// "5400" is passed as the time argument of getFBAccessToken.
				mAccessTokenTask.execute(new String[]{BenQUser.getFamilyboardID(),BenQUser.getUsername(),BenQUser.getPassword(),"5400"});
			}else{
				reloginPD.dismiss();
	    		CenterToast.makeText(mContext,
	    				mContext.getResources().getString(R.string.fb_change_fb_fail));
	    		Intent mIntent = new Intent();
	    		mIntent.setClass(mContext,SignInActivity.class);
				dismiss();
				mContext.startActivity(mIntent);
				((Activity)mContext).finish();
			}
		}
    }
	
	/**
	 * Second step of the board switch; on success it refreshes the cached picture and saved
	 * account, then starts GetPhotobarTask.
	 */
	public class AccessTokenTask extends AsyncTask<String, Void, Boolean> {
		protected Boolean doInBackground(String... accessTokenInfos) {   		
			return getFBAccessToken(accessTokenInfos[0],accessTokenInfos[1],accessTokenInfos[2],accessTokenInfos[3]);
    	}
    	
		protected void onPostExecute(Boolean result){
			super.onPostExecute(result);
			if( result ){
				String downloadIDPicPath=BenQUser.getAdminLoginID()+"/familyboard-thumbnail/"+BenQUser.getFamilyboardID()+"/"+"family.jpg";
				String localPath=BenQUser.CacheDataPath+downloadIDPicPath;
				
				Log.d(TAG,"downloadIDPicPath = "+downloadIDPicPath);
				Log.d(TAG,"localPath = "+localPath);
				
				File file = new File(localPath);
				
				// The board picture is queued only when no cached copy exists, using the same path
				// scheme as setFBFile.
				if(!file.exists()){
					DownloadService.addDownloadItem("", downloadIDPicPath, localPath, "0", 2);
					Intent intent = new Intent();
					intent.setClass(mContext, DownloadService.class);
					mContext.startService(intent);
				}
				
				// The saved account is rewritten only when one was saved before, so a user who did
				// not save credentials keeps none. The stored plain text is
				// username&&&password&&&boardID, encrypted.
				if( !SaveAccuntData.getString("SaveAccount", "").equals("")){
        			String tempAESRebootStr =BenQUser.getUsername()+"&&&"+BenQUser.getPassword()+"&&&"+BenQUser.getFamilyboardID();
        			String setAESRebootStr="";
        			try {
        				setAESRebootStr=  AESEncryptor.encrypt("AES_KEY_PLACEHOLDER", tempAESRebootStr);
        			}catch (Exception e) {
        				Log.v(TAG,"setAESRebootStr  ERROR");
        			}
        			
        			
    				SaveAccuntEditor.putString("SaveAccount",setAESRebootStr);
    				SaveAccuntEditor.putString("LastUseUser",setAESRebootStr);	
    				SaveAccuntEditor.commit();
        		}			
				// The timestamp is in whole seconds: currentTimeMillis divided by 1000.
				GetPhotobarTask mGetPhotobarTask = new GetPhotobarTask();
				mGetPhotobarTask.execute(new String[]{BenQUser.getFamilyboardID(), 
					      String.valueOf(System.currentTimeMillis()/1000L)});
			}else{
				reloginPD.dismiss();
	    		CenterToast.makeText(mContext,
	    				mContext.getResources().getString(R.string.fb_change_fb_fail));
	    		Intent mIntent = new Intent();
	    		mIntent.setClass(mContext,SignInActivity.class);
				dismiss();
				mContext.startActivity(mIntent);
				((Activity)mContext).finish();
			}
		}
	}
	
	/**
	 * Handles the photo bar response. Each history row's thumbnail is queued for download under
	 * the cache directory, and the list is stored in the user state.
	 */
	class GetPhotobarListener implements ExecuteListener {
		/**
		 * True once the listener has seen code 1; GetPhotobarTask returns it.
		 */
		private boolean event = false;
		
		@Override
		public void executeFinished(int eventCode, HashMap<String, Object> result) {
			if (eventCode == 1) {
				Log.i(TAG, "GetPhotobarListener EVENT_RESULT_OK");
				event = true;
				
				boolean isNeedDownload = false;
				ArrayList<HashMap<String, Object>> HistoryList = new ArrayList<HashMap<String, Object>>();
				int HistoryListCount = Integer.parseInt(result.get("HistoryCount").toString());
				// With HistoryCount 0, nothing is queued and an empty list is stored.
				if(HistoryListCount>0){
					HistoryList = (ArrayList<HashMap<String, Object>>) result.get("historyResult");
					
					for (int i=0 ; i<HistoryListCount ; i++){
						HashMap<String, Object> hash = HistoryList.get(i);
						String size = hash.get("FileSize").toString();
						String downtype = "600-337.jpg";
						// The suffix "600-337.jpg" is appended straight to the row's
						// ThumbnailPath. For example, "a/t/" becomes "a/t/600-337.jpg", and the
						// local path is CacheDataPath plus that.
						String downloadthumbnailPath = hash.get("ThumbnailPath") + downtype;
						String localPath = BenQUser.CacheDataPath + downloadthumbnailPath;
						// Rows whose resolved local path falls outside the cache directory are
						// logged and skipped, so no file is written elsewhere.
						if (!isUnderCacheDir(localPath)) {
							Log.w(TAG, "GetPhotobarListener skip thumbnail outside cache: " + downloadthumbnailPath);
							continue;
						}
						DownloadService.addDownloadItem("",downloadthumbnailPath, localPath, size, 2);
					}
					
					// Set whenever the count is positive, even if every row was skipped; the
					// service is then started with nothing new queued.
					isNeedDownload = true;
				}
					
				if(isNeedDownload) {
					Log.i(TAG, "Start Intent to get photoBar pics !!!!");
					Intent intent = new Intent();
					intent.setClass(mContext, DownloadService.class);
					mContext.startService(intent);	
				}
				BenQUser.setListData(HistoryList);
				
			} else {
				Log.i(TAG, "GetPhotobarListener EVENT_RESULT_ERROR");
			}
		}
		
		public boolean getEventCode() {
			return event;
		}
	}
		
	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved first. Example with
	 * base "/c": "/c/x/../y.jpg" becomes "/c/y.jpg" and passes, while "/c/../d.jpg" becomes
	 * "/d.jpg" and fails. Any IOException counts as outside.
	 */
	private static boolean isUnderCacheDir(String localPath) {
		try {
			String base = new File(BenQUser.CacheDataPath).getCanonicalPath();
			String target = new File(localPath).getCanonicalPath();
			// The trailing separator keeps a sibling such as "/c2/y.jpg" from matching base "/c"
			// as a plain string prefix.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
		
	/**
	 * Last step of the board switch; it reuses the dialog's ResultController.
	 */
	public class GetPhotobarTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			ResultController control = FAMImobileMenu.this.control;
			String fbid = params[0];
			String timestamp = params[1];
			
			GetPhotobarListener mGetPhotobarListener = new GetPhotobarListener();
			control.getPhotoBar(fbid, timestamp, mGetPhotobarListener);
			
			// Returns the listener's flag, which is true only if getPhotoBar called the listener
			// with code 1 before returning.
			return mGetPhotobarListener.getEventCode();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			reloginPD.dismiss();
			Intent intent = new Intent();
	    	intent.setClass(mContext, LiveBoardActivity.class);
			dismiss();
			mContext.startActivity(intent);
			((Activity)mContext).finish();
		}
	}

	public void setCropImage(Bitmap bmp){
		Log.v(TAG, "setCropImage showView="+showView);
		switch(showView) {
		case ToDo:
			mPopupToDoDialog.dialogDismiss();
			mPopupToDoDialog.getcallAddVirtualMemberDialog().call().setPicBitmap(bmp);
			break;
		case Event:
			mPopupEventDialog.dialogDismiss();
			mPopupEventDialog.getcallAddVirtualMemberDialog().call().setPicBitmap(bmp);	
			break;
		}
	}
	
	/**
	 * The host screen sets this to one of the MENU_ constants so that choosing its own item does
	 * nothing.
	 */
	public void setCurrentViewID(int ViewID){
		viewID = ViewID;
	}
	  /**
	   * Fetches one to-do into the shared fields. MemberID comes from the first row of "result";
	   * the other values come from the top level of the response.
	   */
	  public boolean getToDoTask(String fbid,final String todoid){
	    	result_success = false;
	    	control.getTodo(fbid,todoid, new ExecuteListener() {
	    		@Override
	    		public void executeFinished(int eventCode, HashMap<String, Object> result) {
	    			Log.d(TAG, "CalenderDayView    eventCode :"+eventCode);
	    			if( eventCode == 1 ){
	    				currentToDoList = (ArrayList<HashMap<String, Object>>) result.get("result");
	    				ListId = todoid;
	    				// Appending "" turns any value into text, so a missing MemberID becomes
	    				// "null" here.
	    				memberID = currentToDoList.get(0).get("MemberID")+"";
	    				todoTask = (String) result.get("Task");
	    				dueDate = (String)  result.get("DueDate");
	    				todoNotify = (String) result.get("Notify");
	    				notifyTime = (String)  result.get("NotificationTime");
	    				checked = (String)  result.get("Checked");
	    				allFamily = (String)  result.get("AllFamily");
	    				
	    				Log.e(TAG, "getEventTask    memberID="+memberID+" todoTask="+todoTask+" dueDate="+dueDate+" todoNotify="+todoNotify+" notifyTime="+notifyTime+" checked="+checked);
	    		
	    				result_success = true;
	    			}else{
	    				Log.d(TAG,"resultCode :"+result.get("ResultCode"));
	    				result_success = false;
	    			}
	    		}
	    	});
	    	return result_success;
	    }
	  /**
	   * Runs getToDoTask off the main thread; on success it hands off to getToDoHandler to build
	   * the popup on the main thread.
	   */
	  public  class GetToDoTask extends AsyncTask<String, Void, Boolean> {
	    	public void setRefreshHandler(Handler h){
	    		eventHandler = h;
	    	}
	    	protected Boolean doInBackground(String... params) {   		
	    		return getToDoTask(params[0],params[1]);
	    	}
	    	
			protected void onPostExecute(Boolean result){
				super.onPostExecute(result);
				if( result ){
					Log.d(TAG,"CalenderDayView  GetEventTask success!");
					getToDoHandler.sendEmptyMessage(0);
				}else{	
					Log.d(TAG,"CalenderDayView  GetEventTask fail!");
				}
			}
	    }
	  /**
	   * Builds and shows the to-do popup from the shared fields. memberID must be an integer
	   * string, because it is parsed before the try block.
	   */
	  @SuppressLint("HandlerLeak")
	private Handler getToDoHandler = new Handler(){
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				int mId = Integer.valueOf(memberID);
				try {
					mPopupToDoDialog = new PopupToDoDialog(mContext, R.style.Dialog_Fullscreen, ListId, mId, todoTask, dueDate, todoNotify, notifyTime, checked, currentToDoList ,allFamily);		
					if( !mPopupToDoDialog.isShowing() ){
						mPopupToDoDialog.show();
					}
					mPopupToDoDialog.setRefreshHandler(eventHandler);
					// Closing the popup resets only the to-do fields and allFamily; the event-only
					// fields are left as they were.
					mPopupToDoDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
						public void onDismiss(DialogInterface arg0) {
							currentToDoList = null;
							ListId = "";
							memberID = "";
				            todoTask = "";
				            dueDate = "";
				            todoNotify = "";
				            notifyTime = "";
				            checked = "";
				            allFamily = "";
						}
					});
				}catch(NullPointerException e) {

				}
			}
		};
	    /**
	     * Fetches one event into the shared fields. MemberID is cast from the first row of
	     * "result", and the other values come from the top level of the response.
	     */
	    public boolean getEventTask(String fbid,final String eventid){
	    	result_success = false;
	    	control.getEvent(fbid,eventid, new ExecuteListener() {
	    		@Override
	    		public void executeFinished(int eventCode, HashMap<String, Object> result) {
	    			Log.d(TAG, "CalenderDayView  eventCode :"+eventCode);
	    			if( eventCode == 1 ){
	    				ListId = eventid;
	    				currentEventList = (ArrayList<HashMap<String, Object>>) result.get("result");
	    				memberID = (String) currentEventList.get(0).get("MemberID");
	    				eventTitle = (String) result.get("Title");
	    				eventlocation = (String) result.get("Location");
	    				eventstart = (String) result.get("Start");
	    				eventend = (String) result.get("End");
	    				repeat = (String) result.get("Repeat");
	    				repeat_end = (String) result.get("RepeatEnd");
	    				event_notify = (String) result.get("Notify");
	    				allDay = (String) result.get("Allday");
	    				allFamily = (String) result.get("AllFamily");
	    				
	    				Log.e(TAG, "CalenderDayViewmemberID="+memberID+" eventTitle="+eventTitle+" eventlocation="+eventlocation+" eventstart="+eventstart+" eventend"+eventend);
	    				result_success = true;
	    			}else{
	    				result_success = false;
	    			}
	    		}
	    	});
	    	return result_success;
	    }
	    /**
	     * Runs getEventTask off the main thread; on success it hands off to getEventHandler.
	     */
	    public  class GetEventTask extends AsyncTask<String, Void, Boolean> {
	    	public void setRefreshHandler(Handler h){
	    		eventHandler = h;
	    	}
	    	protected Boolean doInBackground(String... params) {   		
	    		return getEventTask(params[0],params[1]);
	    	}
	    	
			protected void onPostExecute(Boolean result){
				super.onPostExecute(result);
				if( result ){
					Log.d(TAG,"CalenderDayView   GetEventTask success!");
					getEventHandler.sendEmptyMessage(0);
					
				}else{	
					Log.d(TAG,"CalenderDayView    GetEventTask fail!");
				}
			}
	    }
		/**
		 * Builds the event popup from the shared fields. Its layout is set before show, and the
		 * refresh handler is passed in.
		 */
		@SuppressLint("HandlerLeak")
		private Handler getEventHandler = new Handler(){
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				try {
					Log.d(TAG,"getEventHandler PopupEventDialog : LIST_ID="+ListId);
					mPopupEventDialog = new PopupEventDialog(mContext, R.style.Dialog_Fullscreen, ListId, memberID, eventTitle, eventlocation, eventstart, eventend, repeat, repeat_end, event_notify, currentEventList ,allDay ,allFamily);
					mPopupEventDialog.setContentView(R.layout.widget_calendar_event_pop_up_dialog);
					mPopupEventDialog.setRefreshHandler(eventHandler);
					mPopupEventDialog.show();	
					// Closing the event popup resets both the event and the to-do fields.
					mPopupEventDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
						public void onDismiss(DialogInterface arg0) {
							currentEventList = null;
							ListId = "";
				            memberID = "";
				            todoTask = "";
				            dueDate = "";
				            todoNotify = "";
				            notifyTime = "";
				            checked = "";
				            eventTitle = "";
				            eventlocation = "";
				            eventstart = "";
				            eventend = "";
				            repeat = "";
				            repeat_end = "";
				            event_notify = "";
				            allDay = "";
				            allFamily = "";
						}
					});
				}catch(NullPointerException e) {
					Log.e(TAG, "getEventHandler PopupEventDialog error", e);
				}
			}
		};
		/**
		 * Forwards text to the open search dialog; it does nothing if none has been opened.
		 */
		public void setSearchText(String strRet){
			if(searchDialog != null){
				searchDialog.setSearchText(strRet);
			}
		}
		//--------------------------------------Memo Item---------------------------------------------
		private FamilyBoardMessageAddMemoDialog AddMemoDialog = null;
		/**
		 * Memo popup dialogs, each created on first use by the call objects below, and the fields
		 * that getMemoTask fills for getMemoHandler.
		 */
		private MessageDialogAddMemoMenu addMenu = null;
		private MessageDialogAddMemoLocal localAddMemo = null;
		private MessageDialogAddMemoCloud cloudAddMemo = null;
	    private String MemoId = "";
		private String MemoText = "";
		private String Attach = "";
		private String MimeTypeGroup = "";
		private String Thumbnail = "";
		private String ThumbnailPath = "";
		private String CreateUser = "";
		private String LastUpdateTime = "";
		private String FileSize = "";
		//--------------------------------------Memo Item---------------------------------------------
		public boolean getMemoTask(String fbid,final String memoId){
	    	result_success = false;
	    	control.getMemo(fbid,memoId, new ExecuteListener() {
	    		@Override
	    		public void executeFinished(int eventCode, HashMap<String, Object> result) {
	    			if( eventCode == 1 ){
	    				MemoId = (String) result.get("MemoID");
					    MemoText = (String) result.get("MemoText");
					    Attach = (String) result.get("Attach");
					    MimeTypeGroup = (String) result.get("MimeTypeGroup");
					    Thumbnail = (String) result.get("ThumbnailPath");
					    // Drops the last character of the thumbnail path, e.g. "a/b/" becomes
					    // "a/b"; a text memo has none.
					    ThumbnailPath = Thumbnail.isEmpty() ? Thumbnail : Thumbnail.substring(0,Thumbnail.length()-1);
					    CreateUser = (String) result.get("CreateUser");
					    LastUpdateTime = (String) result.get("LastUpdateTime");
					    FileSize = (String) result.get("FileSize");
					    result_success = true;
	    			}else{
	    				result_success = false;
	    			}
	    		}
	    	});
	    	return result_success;
	    }
		 /**
		  * Runs getMemoTask off the main thread; on success getMemoHandler opens the memo editor.
		  */
		 public  class GetMemoTask extends AsyncTask<String, Void, Boolean> {
		    	protected Boolean doInBackground(String... params) {   		
		    		return getMemoTask(params[0],params[1]);
		    	}
		    	
				protected void onPostExecute(Boolean result){
					super.onPostExecute(result);
					if( result ){
						Log.d(TAG,"CalenderDayView   GetEventTask success!");
						getMemoHandler.sendEmptyMessage(0);
					}else{	
						Log.d(TAG,"CalenderDayView   GetEventTask fail!");
					}
				}
		    }
		 /**
		  * Opens the memo editor and loads the fetched memo into it.
		  */
		 @SuppressLint("HandlerLeak")
			private Handler getMemoHandler = new Handler(){
					public void handleMessage(Message msg){
						super.handleMessage(msg);
						Log.d(TAG,"Show AddMemoDialog !!!!");
						// callMeno must run before the next line, because it creates AddMemoDialog
						// on first use; otherwise AddMemoDialog would still be null.
						callMemo.callMeno().show();	
						AddMemoDialog.editMemoPicAndVideo(MemoId, MemoText, Attach, MimeTypeGroup, ThumbnailPath, CreateUser, LastUpdateTime, FileSize);
					}
				};
		 	/**
		 	 * Returns the same add-memo menu each time, creating it on first use and wiring it to
		 	 * callAddMemo.
		 	 */
		 	private FamilyBoardMessage.CallAddMemoMenu callAddMemoMenu = new FamilyBoardMessage.CallAddMemoMenu() {
				@Override
				public MessageDialogAddMemoMenu callMenu() {
					if(addMenu == null){
						addMenu = new MessageDialogAddMemoMenu(mContext);
						addMenu.setCall(callAddMemo);
					}
					return addMenu;
				}
			};
				
			/**
			 * Creates the local and cloud memo dialogs on first use and reuses them after that.
			 * Each one receives callMemo and callAddMemoMenu, so all the dialogs can reach one
			 * another.
			 */
			private FamilyBoardMessage.CallAddMemo callAddMemo = new FamilyBoardMessage.CallAddMemo() {
				@Override
				public MessageDialogAddMemoLocal callLocal() {
					if(localAddMemo == null){
						localAddMemo = new MessageDialogAddMemoLocal(mContext, R.style.Fullscreen, callMemo, callAddMemoMenu);
					}
				return localAddMemo;
				}
				@Override
				public MessageDialogAddMemoCloud callCloud() {
					if(cloudAddMemo == null){
						cloudAddMemo = new MessageDialogAddMemoCloud(mContext, R.style.Fullscreen, callMemo, callAddMemoMenu);
					}
				return cloudAddMemo;
				}
				
				// The music chooser and the audio dialog are not provided from this menu; both
				// calls return null.
				@Override
				public FamilyBoardMessageChooseMusic callMusic() {
					return null;
				}
				@Override
				public FamilyBoardMessageAddAudioDialog callAddAudioDialog() {
					return null;
				}
			
			};
			
			/**
			 * Creates the memo editor on first use and gives it the menu and add-memo callbacks;
			 * later calls return the same instance.
			 */
			private FamilyBoardMessage.CallMemo callMemo = new FamilyBoardMessage.CallMemo() {
				@Override
				public FamilyBoardMessageAddMemoDialog callMeno() {
					if(AddMemoDialog == null){
						AddMemoDialog = new FamilyBoardMessageAddMemoDialog(mContext);
						AddMemoDialog.setCallAddMemoMenu(callAddMemoMenu);
						AddMemoDialog.setCallAddMemo(callAddMemo);
					}
					return AddMemoDialog;
				}
			};

}

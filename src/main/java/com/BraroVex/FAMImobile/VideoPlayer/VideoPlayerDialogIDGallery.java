/*
 * A picker dialog that shows six built-in avatar drawables in a grid, each captioned from a string
 * array resource. Tapping a cell decodes that drawable and passes the bitmap to the SetPhoto
 * callback if setDialog supplied one. Otherwise the bitmap goes to the add-virtual-member dialog
 * stored by callDialog. The handler then dismisses the stored choose-from dialog, if any, and this
 * dialog, so one of those two methods must run before the first tap. The column count comes from
 * the display rotation when the grid is built and from configurationChanged afterwards, which
 * needs onCreate to have run first.
 */
package com.BraroVex.FAMImobile.VideoPlayer;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.Setting.FAMISetting;
import com.BraroVex.FAMImobile.Setting.FAMISettingDialogEditProfile;
import com.BraroVex.FAMImobile.Setting.FAMISettingMultiFamily;
import com.BraroVex.FAMImobile.Setting.FAMISettingMyInfo;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoPlayerDialogIDGallery extends Dialog{
	/******** constant *********/
	private final String TAG = "VideoPlayerDialogIDGallery";
	private final int MAX_COUNT = 6;
   	/**
   	 * Grid column counts: five when the display is rotated 90 or 270 degrees or the configuration
   	 * reports landscape, three otherwise.
   	 */
   	private final int LANDSCAPE = 5;
   	private final int PORTRAIT = 3;
   	/**
   	 * Row map keys; SimpleAdapter binds PHOTO to the item image view and NAME to the item text
   	 * view.
   	 */
   	private final String PHOTO = "photo";
   	private final String NAME = "name";
   	/**
   	 * Order matters: an index here is both the grid position and the index into userPicNameList,
   	 * and the click handler reads this array by position.
   	 */
   	private final int[] userPicList = {
   			R.drawable.user_pic_boy,
   			R.drawable.user_pic_girl,
   			R.drawable.user_pic_father,
   			R.drawable.user_pic_mother,
   			R.drawable.user_pic_grandpa,
   			R.drawable.user_pic_grandma,
	};
   	/**
   	 * Must hold at least as many entries as userPicList, because memberCheck reads
   	 * userPicNameList[i] for every picture and would throw if the array were shorter.
   	 */
   	private final String[] userPicNameList;
   	private final String SDCARD_PATH = BenQUser.CacheDataPath ;
	
	/******** variable *********/
	private Context context;
	/**
	 * True only between the two loading calls; while set, onKeyDown consumes keys and an outside
	 * touch does not cancel.
	 */
	private boolean lock = false;//防按
	private SimpleAdapter adapter;
	private GridView gv;
	private VideoPlayerDialogChooseFrom chooseFromDialog;
	private VideoPlayerDialogAddVirtualMember addVirtualMemberDialog;
	private RelativeLayout loading;
	/**
	 * These three objects are only stored and handed back through their setters and getters; no
	 * other code in this class reads them.
	 */
	private FAMISettingMyInfo myinfo;
	private FAMISettingDialogEditProfile editProfile;
	private FAMISettingMultiFamily multiFamily;
	/**
	 * When non-null, a picked bitmap goes here instead of to addVirtualMemberDialog.
	 */
	private FAMISetting.SetPhoto setPhoto;
	
	/******** listener *********/
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The grid position indexes userPicList directly because memberCheck built the adapter
			// rows in the same order.
			if( setPhoto == null )
				addVirtualMemberDialog.setPicBitmap(BitmapFactory.decodeResource(context.getResources(), userPicList[position]));
			else{
				setPhoto.setPhotoTo(BitmapFactory.decodeResource(context.getResources(), userPicList[position]));
			}
			
			// Closes the dialog that offered this picker, then the picker itself, so the user
			// returns to the screen underneath.
			if( chooseFromDialog != null )
				chooseFromDialog.dismiss();
			VideoPlayerDialogIDGallery.this.dismiss();
		}
		
	};

	public VideoPlayerDialogIDGallery(Context context, int theme) {
		super(context, theme);
		this.context = context;
		// Loaded in the constructor so the names exist before onCreate builds the adapter.
		userPicNameList = context.getResources().getStringArray(R.array.id_gallery_user_pic_name);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_video_player_dialog_id_gallery);
	
		gv = (GridView)findViewById(R.id.gv_dialog_who_in_pic);
		TextView text=(TextView) findViewById(R.id.rl_dialog_who_in_pic_title);
		text.setText(context.getResources().getString(R.string.id_gallery_title));
        loading = (RelativeLayout)findViewById(R.id.who_in_pic_dialog_progressbar);
        // Returning true consumes every touch on the overlay, so grid cells under it cannot be
        // tapped while it is visible.
        loading.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
        // Must follow the findViewById calls, since memberCheck uses both gv and loading.
        memberCheck();
		
		gv.setOnItemClickListener(itemClick);
	}
	
	/**
	 * Sets the column count from the current rotation and builds the adapter on the first call
	 * only. Later calls only update the columns. The overlay is shown and hidden within the same
	 * call.
	 */
	public void memberCheck() {
		loading(true);
		
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE) ;
        Display disp = wm.getDefaultDisplay();        
        // getOrientation returns a Surface rotation constant. For example, ROTATION_90 gives five
        // columns; any other value keeps the count from the layout.
        switch(disp.getOrientation())
        {            
        case Surface.ROTATION_0:
        case Surface.ROTATION_180:
        	gv.setNumColumns(PORTRAIT);
        	break;
        case Surface.ROTATION_90:
        case Surface.ROTATION_270:
        	gv.setNumColumns(LANDSCAPE);
        	break;
        default:
        	break;
        }
        
        // Built once; the rows never change, so later calls reuse the existing adapter.
        if( adapter == null ){
        	ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String,Object>>() ;
        	for( int i = 0 ; i < userPicList.length ; i++ ){
        		HashMap<String, Object> hash = new HashMap<String, Object>() ;
    	    	hash.put(PHOTO, userPicList[i]);
    	    	hash.put(NAME, userPicNameList[i]);
    	    	data.add(hash);
        	}
        	
        	adapter = new SimpleAdapter(context, data, R.layout.widget_video_player_dialog_id_gallery_item, new String[]{PHOTO, NAME}, new int[]{R.id.img_dialog_id_gallery_item, R.id.tv_dialog_id_gallery_item});
	        gv.setAdapter(adapter);
        }

        
        loading(false);
        
	}
	
	/**
	 * Keeps three things in step: the lock flag, cancel-on-outside-touch (off while locked) and
	 * the overlay's visibility.
	 */
	private void loading(boolean isLock) {
		lock = isLock;
		setCanceledOnTouchOutside(!lock);
		if (lock) {
			// 要防按
			loading.setVisibility(View.VISIBLE);
		} else {
			loading.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While locked, every key, including back, is consumed so the dialog cannot be closed.
		if(lock){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 用來確保呼叫端沒有呼叫方法時就有初始化
	 * @param callChooseForm FamilyBoardVideoPlayerController內class
	 * @param callAddMember FamilyBoardVideoPlayerController內class
	 * */
	public void callDialog( FamilyBoardVideoPlayerController.callChooseFromDialog callChooseForm, FamilyBoardVideoPlayerController.callAddVirtualMemberDialog callAddMember){
		// Both dialogs come from the caller's factory objects; the click handler dismisses the
		// first and feeds the second.
		chooseFromDialog = callChooseForm.call();
		addVirtualMemberDialog = callAddMember.call();
	}
	
	/*================================
	 * 頭像設定相關
	 ================================*/
	/**
	 * 用來確保呼叫端設定member pic時會改到真正的圖
	 * @param myinfo  id_gallery change member pic
	 * */
	public void setChangeMemberPic(FAMISettingMyInfo myinfo){
		this.myinfo  = myinfo;
	}
	
	public FAMISettingMyInfo getMyinfo(){
		return myinfo;
	}
	
	/**
	 * 用來確保呼叫端設定member pic時會改到真正的圖
	 * @param editProfile  id_gallery change virtual member pic
	 * */
	public void setChangeVirtualMemberPic( FAMISettingDialogEditProfile editProfile ){
		this.editProfile = editProfile;
	}
	
	public FAMISettingDialogEditProfile getEditProfile(){
		return editProfile;
	}

	/**
	 * 用來確保呼叫端設定member pic時會改到真正的圖
	 * @param multiFamily  id_gallery change family pic
	 * */
	public void setChangeFamilyPic( FAMISettingMultiFamily multiFamily ){
		this.multiFamily = multiFamily;
	}

	public FAMISettingMultiFamily getMultiFamily(){
		return multiFamily;
	}
	
	/**
	 * Expects a Configuration.ORIENTATION_* value; any other value leaves the grid unchanged. It
	 * uses gv and adapter, so it needs onCreate to have run.
	 */
	public void configurationChanged(int orientation) {
        switch (orientation)
        {
        case Configuration.ORIENTATION_PORTRAIT:
        	gv.setNumColumns(PORTRAIT);
        	adapter.notifyDataSetChanged();
        	break;
        case Configuration.ORIENTATION_LANDSCAPE:
        	gv.setNumColumns(LANDSCAPE);
        	adapter.notifyDataSetChanged();
        	break;
        }
	}
	
	
	/*================================
	 * 瀏覽DIALOG使用
	 ================================*/
	public void setDialog( FAMISetting.SetPhoto callBack, FamilyBoardVideoPlayerController.callChooseFromDialog callChooseForm){
		// A non-null callBack takes priority over addVirtualMemberDialog in the click handler; the
		// stored dialog reference itself is left as is.
		setPhoto = callBack;
		chooseFromDialog = callChooseForm.call();
	}

}

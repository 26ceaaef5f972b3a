/*
 * Runs the calendar screen, a ViewFlipper holding month, week and to-do views that three tab
 * buttons switch between, with a menu dialog and a new-event button whose visibility follows the
 * user's view-only mode. onCreate finds the views, renumbers the flipper children and calls
 * onPrepare, which wires the listeners and shows the month view. onActivityResult sends scan,
 * camera, crop and speech results to the join dialog, the menu dialog, the current view's
 * add-virtual-member dialog or the to-do view. Current_ViewId records which child is shown and
 * decides which view receives a photo result.
 */
package com.BraroVex.FAMImobile.Calendar;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.jpush.android.api.InstrumentedActivity;

import com.BraroVex.FAMImobile.FAMImobileMenu;
import com.BraroVex.FAMImobile.Gallery.CreateBitmapThumbnail;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.Setting.FAMISettingDialogAddFamilies;
import com.BraroVex.FAMImobile.Setting.FAMISettingDialogJoin;
import com.BraroVex.FAMImobile.Setting.FAMISettingDialogSetting;
import com.BraroVex.FAMImobile.VideoPlayer.FamilyBoardVideoPlayerController;
import com.BraroVex.FAMImobile.VideoPlayer.VideoPlayerDialogAddVirtualMember;
import com.BraroVex.FAMImobile.VideoPlayer.VideoPlayerDialogChooseFrom;
import com.BraroVex.FAMImobile.VideoPlayer.VideoPlayerDialogChoosePhoto;
import com.BraroVex.FAMImobile.VideoPlayer.VideoPlayerDialogIDGallery;
import com.BraroVex.FAMImobile.common.BenQUser;
import com.BraroVex.FAMImobile.common.IntentController;
import com.BraroVex.FAMImobile.common.NotificationReceiver;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class CalendarActivity extends InstrumentedActivity {
	private final String TAG = "CalendarActivity";
	/**
	 * Request code for voice input meant for the menu's search text; its results go to menuDialog
	 * rather than the to-do view.
	 */
	private final int VOICE_RECOGNITION_REQUEST_CODE_SEARCH = 4105;
	/**
	 * Directory prefix for the temporary "camera.jpg" that the photo result cases read.
	 */
	private final String SDCARD_PATH = BenQUser.CacheDataPath;
	/**
	 * These three are set in onPrepare from the renumbered children, so they hold 0, 1 and 2 and
	 * work both as view ids and as flipper indices.
	 */
	public static int CALENDAR_MONTH;
	public static int CALENDAR_WEEK;
	public static int CALENDAR_TODO;
	/**
	 * Static, so the value outlives one activity instance; onPrepare resets it to the month view
	 * on each create.
	 */
	public static int Current_ViewId = 0;
	/**
	 * Request code for voice input that fills the to-do view's edit text.
	 */
	public static final int VOICE_RECOGNITION_REQUEST_CODE=0x1008;
	private ViewFlipper calendar_content;

	/**
	 * A new instance is registered in every onResume and unregistered in onPause, so the two calls
	 * stay paired.
	 */
	private NotificationReceiver notificationReceiver;

	/**
	 * Registered once in onCreate and unregistered in onDestroy, so it keeps listening while the
	 * activity is paused or stopped.
	 */
	private NotificationReceiver closeReceiver;
	public static ImageButton btnShowMenu;
	public static ImageView newEvent;
	public static ImageView familyMode;
	private TextView newEventLine;
	private Button CalendarActionBarMonth;
	private Button CalendarActionBarWeek;
	private Button CalendarActionBarToDo;
	private FAMISettingDialogJoin mFAMISettingDialogJoin;
	private CalendarMonthView mCalendarMonthView;
	private CalendarWeekView mCalendarWeekView;
	private CalendarToDoView mCalendarToDoView;
	private Handler messageHandler;
	private FAMISettingDialogSetting mFAMISettingDialogSetting;

	private FAMISettingDialogAddFamilies addFamiliesDialog;
	public static VideoPlayerDialogChooseFrom chooseFromDialog;
	public static VideoPlayerDialogAddVirtualMember addVirtualMemberDialog;
	public VideoPlayerDialogIDGallery mVideoPlayerDialogIDGallery;
	public static VideoPlayerDialogChoosePhoto choosePhotoDialog;
	/**
	 * Read when the activity is constructed and read again in onPrepare before CheckViewOnlyMode
	 * uses it.
	 */
	private Boolean viewOnlyMode = BenQUser.getViewOnlyMode();
	/**
	 * Recreated on each menu-button tap; onActivityResult also uses it for cropped photos and
	 * voice search text.
	 */
	private FAMImobileMenu menuDialog = null;
	private String[] ViewType; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.include__calendar_view);
		
		closeReceiver = new NotificationReceiver();
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("com.BraroVex.OldActivityClose");
		registerReceiver(closeReceiver, intentFilter2);

		btnShowMenu = (ImageButton) findViewById(R.id.btn_show_menu);
		newEvent = (ImageView) findViewById(R.id.newEvent);
		familyMode = (ImageView) findViewById(R.id.FamilyMode);
		newEventLine = (TextView) findViewById(R.id.tv_calendar_new_event_line);
		CalendarActionBarMonth = (Button) findViewById(R.id.btn_calendar_action_bar_tab_month);
		CalendarActionBarWeek = (Button) findViewById(R.id.btn_calendar_action_bar_tab_week);
		CalendarActionBarToDo = (Button) findViewById(R.id.btn_calendar_action_bar_tab_todo);
		calendar_content = (ViewFlipper) findViewById(R.id.component_familyboard_calendar);
		
		// child ids double as the flipper's child indices
		for(int i=0; i<calendar_content.getChildCount(); i++){
			// This overwrites the ids from the layout, so later code can only find these children
			// by their index number.
			calendar_content.getChildAt(i).setId(i);
		}
		
		onPrepare();

	}

	

	
	@Override
	protected void onResume() {
		// Listens for the notification-open action only while the activity is in the foreground.
		notificationReceiver = new NotificationReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.BraroVex.NotificationOpen");
		registerReceiver(notificationReceiver, intentFilter);
		super.onResume();

		BenQUser.checkLogin(this);
	}

	@Override
	protected void onPause() {
		unregisterReceiver(notificationReceiver);
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(closeReceiver);
		super.onDestroy();

	}

	/**
	 * Must run after onCreate has found the views and renumbered the children, because it reads
	 * child ids and sets listeners on those fields.
	 */
	public void onPrepare() {
		viewOnlyMode = BenQUser.getViewOnlyMode();
		CheckViewOnlyMode();
		// The value "0" selects the private icon; any other value shows the public one.
		if(BenQUser.getFamilyMode().equals("0")) familyMode.setImageResource(R.drawable.calendar_private);
		else familyMode.setImageResource(R.drawable.calendar_public);
		
		ViewType = getResources().getStringArray(R.array.ViewType);
		// Requires at least three flipper children in month, week, to-do order, since
		// getChildAt(2) is read directly.
		CALENDAR_MONTH = calendar_content.getChildAt(0).getId();
		CALENDAR_WEEK = calendar_content.getChildAt(1).getId();
		CALENDAR_TODO = calendar_content.getChildAt(2).getId();
		btnShowMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any earlier menu is dismissed before a new one is built, so menuDialog always
				// refers to the latest menu, which later results are delivered to.
				if(menuDialog!= null)
				{
					if(menuDialog.isShowing()) menuDialog.dismiss();
					menuDialog = null;
				}
				menuDialog = new FAMImobileMenu(CalendarActivity.this);				
				menuDialog.setCurrentViewID(FAMImobileMenu.MENU_CALENDAR);
				menuDialog.show();
								
			}
		});
		CalendarActionBarMonth.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Tapping the tab that is already shown does nothing, so init is not rerun.
				if (Current_ViewId != CALENDAR_MONTH) {
					calendar_content.setDisplayedChild(CALENDAR_MONTH);
					Current_ViewId = CALENDAR_MONTH;
					// The cast relies on child 0 being a CalendarMonthView; the field is refreshed
					// on each switch to this tab.
					mCalendarMonthView = (CalendarMonthView) calendar_content.findViewById(CALENDAR_MONTH);
					CalendarActionBarMonth.setBackgroundResource(R.drawable.action_bar_tab_bg_select);
					CalendarActionBarWeek.setBackgroundResource(R.drawable.action_bar_tab_bg_nor);
					CalendarActionBarToDo.setBackgroundResource(R.drawable.action_bar_tab_bg_nor);
					// Reads the mode live instead of the cached field, so a mode change since
					// onPrepare is applied on the next tab switch.
					if(BenQUser.getViewOnlyMode()){
						newEvent.setVisibility(View.INVISIBLE);
						newEventLine.setVisibility(View.INVISIBLE);
					}
					else{
						newEvent.setVisibility(View.VISIBLE);
						newEventLine.setVisibility(View.VISIBLE);
					}
					mCalendarMonthView.init();
				}
			}
		});
		CalendarActionBarWeek.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (Current_ViewId != CALENDAR_WEEK) {
					calendar_content.setDisplayedChild(CALENDAR_WEEK);
					Current_ViewId = CALENDAR_WEEK;
					mCalendarWeekView = (CalendarWeekView) calendar_content.findViewById(CALENDAR_WEEK);
					CalendarActionBarWeek.setBackgroundResource(R.drawable.action_bar_tab_bg_select);
					CalendarActionBarMonth.setBackgroundResource(R.drawable.action_bar_tab_bg_nor);
					CalendarActionBarToDo.setBackgroundResource(R.drawable.action_bar_tab_bg_nor);
					if(BenQUser.getViewOnlyMode()){
						newEvent.setVisibility(View.INVISIBLE);
						newEventLine.setVisibility(View.INVISIBLE);
					}
					else{
						newEvent.setVisibility(View.VISIBLE);
						newEventLine.setVisibility(View.VISIBLE);
					}
					mCalendarWeekView.init();
					
				}
			}
		});
		CalendarActionBarToDo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (Current_ViewId != CALENDAR_TODO) {
					calendar_content.setDisplayedChild(CALENDAR_TODO);
					Current_ViewId = CALENDAR_TODO;
					mCalendarToDoView = (CalendarToDoView) calendar_content.findViewById(CALENDAR_TODO);
					CalendarActionBarToDo.setBackgroundResource(R.drawable.action_bar_tab_bg_select);
					CalendarActionBarMonth.setBackgroundResource(R.drawable.action_bar_tab_bg_nor);
					CalendarActionBarWeek.setBackgroundResource(R.drawable.action_bar_tab_bg_nor);
					// The to-do tab hides the new-event controls in every mode.
					newEvent.setVisibility(View.INVISIBLE);
					newEventLine.setVisibility(View.INVISIBLE);
					mCalendarToDoView.init();
					
				}
			}
		});
		
		// Initial state: month shown and its tab highlighted; the other tabs keep their layout
		// backgrounds.
		calendar_content.setDisplayedChild(CALENDAR_MONTH);
		Current_ViewId = CALENDAR_MONTH;
		mCalendarMonthView = (CalendarMonthView) calendar_content.findViewById(CALENDAR_MONTH);
		CalendarActionBarMonth.setBackgroundResource(R.drawable.action_bar_tab_bg_select);
		// In view-only mode newEvent is not touched here because CheckViewOnlyMode has already set
		// it GONE.
		if (viewOnlyMode) {
			newEventLine.setVisibility(View.INVISIBLE);
		} else {
			newEvent.setVisibility(View.VISIBLE);
			newEventLine.setVisibility(View.VISIBLE);
		}
		mCalendarMonthView.init();
		
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	

	/**
	 * Uses GONE, so the hidden controls take no space; the tab handlers later use INVISIBLE, which
	 * keeps the space.
	 */
	private void CheckViewOnlyMode() {
		if (viewOnlyMode) {
			newEvent.setVisibility(View.GONE);
			familyMode.setVisibility(View.GONE);
		} else {
			newEvent.setVisibility(View.VISIBLE);
			familyMode.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Nothing is handled unless resultCode is RESULT_OK; super is called at the end except
		// when case 2 returns early.
		Log.e(TAG, "CalendarActivity  requestCode:" + requestCode + " resultCode:" + resultCode);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (resultCode == RESULT_OK) {

					// The join dialog's listener callbacks are empty, so its outcome does not
					// change anything on this screen.
					String scanResult = data.getStringExtra("SCAN_RESULT");
					Log.d(TAG, "TAG" + scanResult);
					mFAMISettingDialogJoin = new FAMISettingDialogJoin(this, scanResult);
					mFAMISettingDialogJoin.setJoinListener(new FAMISettingDialogJoin.JoinListener() { public void gotoSetting(boolean JoinSuccess) {} public void gotoSetting() {} });
					mFAMISettingDialogJoin.show();
				}
				break;
			case 2:
				Log.d(TAG, "CalendarActivity   requestCode :" + requestCode);
				// Code 2 is also the request code that case 3 uses to start the crop intent, so
				// cropped pictures come back here.
				Bitmap choosePhotobitmap = null;
				File file = new File(SDCARD_PATH + "camera.jpg");
				if (file.exists()) {

					// Decodes a 173 by 173 thumbnail, then deletes the file so a later result
					// cannot pick up the same picture; if the file is missing the bitmap stays
					// null and null is passed on.
					SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(CreateBitmapThumbnail.create(
							file.getAbsolutePath(), 173, 173, 3));
					choosePhotobitmap = softRef.get();
					file.delete();
					if (choosePhotobitmap == null)
						return;
				}
				// call avatar in DialogChooosePhoto
				if (menuDialog != null && menuDialog.isShowing()) {
					menuDialog.setCropImage(choosePhotobitmap);
				} else {
					// call avatar in DialogAddMember
					FamilyBoardVideoPlayerController.callAddVirtualMemberDialog callAddVirtualMemberDialog = null;
					// Each branch dismisses that view's own dialog before the bitmap is set on the
					// one returned by call().
					if (Current_ViewId == CALENDAR_MONTH) {
						callAddVirtualMemberDialog = mCalendarMonthView.getcallAddVirtualMemberDialog();
						mCalendarMonthView.dialogDismiss();
					} else if (Current_ViewId == CALENDAR_WEEK) {
						callAddVirtualMemberDialog = mCalendarWeekView.getcallAddVirtualMemberDialog();
						mCalendarWeekView.dialogDismiss();
					} else if (Current_ViewId == CALENDAR_TODO) {
						callAddVirtualMemberDialog = mCalendarToDoView.getcallAddVirtualMemberDialog();
						mCalendarToDoView.dialogDismiss();
					}
					callAddVirtualMemberDialog.call().setPicBitmap(choosePhotobitmap);
				}
				break;
			case 3:
				Log.d(TAG, "CalendarActivity  requestCode :" + requestCode);
				// The screen size in pixels bounds the size of the decoded camera picture.
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				Bitmap bitmap = null;
				int angle = 0;
				try {
					File cameraPic = new File(SDCARD_PATH + "camera.jpg");
					ExifInterface exif = new ExifInterface(cameraPic.getAbsolutePath());
					// Only the four plain rotations map to an angle; any other EXIF value, or an
					// exception while reading it, leaves the angle at 0 and the picture unrotated.
					int phototoOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
					switch (phototoOrientation) {
						case ExifInterface.ORIENTATION_NORMAL: {
							angle = 0;
							break;
						}
						case ExifInterface.ORIENTATION_ROTATE_180: {
							angle = 180;
							break;
						}
						case ExifInterface.ORIENTATION_ROTATE_270: {
							angle = 270;
							break;
						}
						case ExifInterface.ORIENTATION_ROTATE_90: {
							angle = 90;
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (angle == 0) {
					SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(
							bitmap = CreateBitmapThumbnail.autoSimpleSize(SDCARD_PATH + "camera.jpg", dm.widthPixels, dm.heightPixels));
				} else {
					// Rotating by 90 or 270 swaps the sides, so a W by H bitmap becomes H by W;
					// createBitmap with filter true smooths the result.
					Matrix mtx = new Matrix();
					mtx.postRotate(angle);
					SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(
							bitmap = CreateBitmapThumbnail.autoSimpleSize(SDCARD_PATH + "camera.jpg", dm.widthPixels, dm.heightPixels));
					// A failed decode ends the case before the rotation would dereference a null
					// bitmap.
					if (bitmap == null)
						break;
					softRef = new SoftReference<Bitmap>(bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mtx, true));
				}
				// Inserting into MediaStore gives a content URI that the crop intent can open; a
				// null URI ends the case without cropping.
				String url = MediaStore.Images.Media.insertImage(this.getContentResolver(), bitmap, null, null);
				if (url == null)
					break;
				Uri imgUrl = Uri.parse(url);
				Intent intent = IntentController.cropIntent(imgUrl);
				// Starting the crop with code 2 routes the cropped picture back through case 2
				// above.
				startActivityForResult(intent, 2);
				break;
			case VOICE_RECOGNITION_REQUEST_CODE:
				if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK){
					// Recognizer results are joined with no separator, so ["buy", "milk"] becomes
					// "buymilk"; mCalendarToDoView is only assigned when the to-do tab is
					// selected.
					String strRet = "";
					ArrayList<String> structList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					for (int i = 0; i < structList.size(); i++)
						strRet += structList.get(i);
					if (strRet.length() > 0)
						mCalendarToDoView.addToDoEditText.setText(strRet);
					else{
						// An empty result clears the edit text and shows a toast.
						mCalendarToDoView.addToDoEditText.setText("");
						Toast.makeText(this, getResources().getString(R.string.Can_not_recognize), Toast.LENGTH_LONG).show();
					}
				}					
				break;
			case VOICE_RECOGNITION_REQUEST_CODE_SEARCH:
				// Same joining as the to-do case; if no menu has been created the text is dropped
				// without a message.
				if (requestCode == VOICE_RECOGNITION_REQUEST_CODE_SEARCH && resultCode == RESULT_OK){
					String strRet = "";
					ArrayList<String> structList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					for (int i = 0; i < structList.size(); i++)
						strRet += structList.get(i);
					if (strRet.length() > 0)
					{	
						if(menuDialog !=null)
							menuDialog.setSearchText(strRet);
					}
					else{
						Toast.makeText(this, getResources().getString(R.string.Can_not_recognize), Toast.LENGTH_LONG).show();
					}
				}					
				break;
			}
		}
		// Called after the switch so the framework also sees every result, including codes this
		// method ignores.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	
}

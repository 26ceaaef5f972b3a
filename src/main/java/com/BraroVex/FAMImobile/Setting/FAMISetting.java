/*
 * Drives a settings screen with three flipper pages: the user's own info (child 0), the list of
 * family boards (child 1) and one chosen board's detail page (child 2). Tab buttons and page
 * listeners switch pages and re-initialise the included page views. FBBoardNumTask fetches the
 * user's board list through ResultController into the static resultList, then copies the entry
 * whose FBID matches the current board ID into FamilyBoardSelect. Lazy provider objects build each
 * dialog once and hand the providers to one another. onActivityResult routes scanner, camera, crop
 * and voice results back to those dialogs and pages, and SetPhoto decides which page receives a
 * new picture.
 */
package com.BraroVex.FAMImobile.Setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.jpush.android.api.InstrumentedActivity;

import com.BraroVex.FAMImobile.FAMImobileMenu;
import com.BraroVex.FAMImobile.Gallery.CreateBitmapThumbnail;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.SignInActivity.SignInActivity;
import com.BraroVex.FAMImobile.VideoPlayer.FamilyBoardVideoPlayerController;
import com.BraroVex.FAMImobile.VideoPlayer.VideoPlayerDialogAddVirtualMember;
import com.BraroVex.FAMImobile.VideoPlayer.VideoPlayerDialogChooseFrom;
import com.BraroVex.FAMImobile.VideoPlayer.VideoPlayerDialogChoosePhoto;
import com.BraroVex.FAMImobile.VideoPlayer.VideoPlayerDialogIDGallery;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.common.BenQUser;
import com.BraroVex.FAMImobile.common.IntentController;
import com.BraroVex.FAMImobile.common.NotificationReceiver;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity that owns the flipper pages, the dialogs and the shared progress dialog. Pages and
 * dialogs reach back into it only through the listener and provider objects declared below.
 */
public class FAMISetting extends InstrumentedActivity {

	private final String TAG = "FAMISetting";
	private Resources resources = null;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it stays active across pause and
	 * resume.
	 */
	private NotificationReceiver closeReceiver;
	/**
	 * A new instance is registered in each onResume and unregistered in the matching onPause, so
	 * each registration is paired with exactly one removal.
	 */
	private NotificationReceiver notificationReceiver;

	/**
	 * Base directory for cached board thumbnails and for the camera.jpg file that the camera and
	 * crop steps share.
	 */
	private final String SDCARD_PATH = BenQUser.CacheDataPath;
	private FBBoardNumTask mFBBoardNumTask = null;
	/**
	 * Size of the last fetched board list. onPostExecute copies board data only when this is at
	 * least 1.
	 */
	private int FBBoardNum = 0;
	/**
	 * 0 when the signed-in user is the selected board's admin, 1 otherwise. It picks which option
	 * list the more-settings dialog shows.
	 */
	private int listType = 0;
	/**
	 * Credential values from the last successful list fetch. They are held here only until
	 * onPostExecute passes them to FamilyBoardSelect.
	 */
	private String AccessKeyId = null;
	private String SecretAccessKey = null;
	private String SessionToken = null;
	private String BucketName = null;
	private Handler handler;

	/**
	 * Request code that onActivityResult uses to recognise speech-recognition results, kept apart
	 * from the literal codes 1 to 3 used for scan, crop and camera.
	 */
	private final int VOICE_RECOGNITION_REQUEST_CODE_SEARCH = 4105;

	private ViewFlipper settingViewFlipper;

	private Button btn_MyInfo, btn_MyFamily;
	private ImageButton btnShowMenu;
	private ImageView myInfoArrow, myfamilyArrow;

	private FAMImobileMenu menuDialog = null;

	/**
	 * Static, so the last fetched board list outlives this activity instance and is readable
	 * through getResultList. Each successful fetch replaces the reference rather than changing the
	 * list in place.
	 */
	private static ArrayList<HashMap<String, Object>> resultList = new ArrayList<HashMap<String, Object>>();

	private ImageButton join;
	private ImageButton moreSetting;
	private ImageButton back;

	private ResultController control;

	private FAMISettingMyInfo mFAMISettingMyInfo;
	private FAMISettingMultiFamily mFAMISettingMultiFamily;
	private FAMISettingMyFamily mFAMISettingMyFamily;

	private FAMISettingDialogAddFamilies addFamiliesDialog;
	private FAMISettingDialogJoin mFAMISettingDialogJoin;
	private FAMISettingDialogMembersInfo membersInfoDialog;
	private FAMISettingDialogSetting mFAMISettingDialogSetting;
	private VideoPlayerDialogAddVirtualMember addVirtualMemberDialog;
	private VideoPlayerDialogChooseFrom chooseFromDialog;
	private VideoPlayerDialogIDGallery mVideoPlayerDialogIDGallery;
	private VideoPlayerDialogChoosePhoto choosePhotoDialog;

	/**
	 * Callbacks from the join dialog: one overload starts a QR scan, the other refreshes whichever
	 * page is showing after a join.
	 */
	FAMISettingDialogJoin.JoinListener mJoinListener = new FAMISettingDialogJoin.JoinListener() {
		@Override
		public void gotoSetting() {
			Log.e("mJoinListener", "gotoSetting");
			// Start the barcode scanner if installed, otherwise offer to download it
			Intent integrator = new Intent("com.google.zxing.client.android.SCAN");
			// Asks the package manager whether any installed activity handles the scanner's SCAN
			// action. An empty list means nothing can scan, so the user is offered a store search
			// instead.
			final List<ResolveInfo> list = FAMISetting.this.getPackageManager().queryIntentActivities(integrator, PackageManager.MATCH_DEFAULT_ONLY);
			
			if(list.size() == 0){
				AlertDialog.Builder downDg = new AlertDialog.Builder(FAMISetting.this);
				downDg.setTitle(FAMISetting.this.getResources().getString(R.string.install_BarcodeScanner))
				.setMessage(FAMISetting.this.getResources().getString(R.string.User_Whether_install))
				.setPositiveButton(FAMISetting.this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse("market://search?q=pname:com.google.zxing.client.android");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						 // If no store app can open the market URI, the ActivityNotFoundException
						 // is swallowed and nothing further happens.
						 try {
							FAMISetting.this.startActivity(intent);
						} catch (ActivityNotFoundException e) {
						}
						
					}
				}).setNegativeButton(FAMISetting.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).show();
			}else{
				// Request code 1 makes onActivityResult read SCAN_RESULT and reopen the join
				// dialog with the scanned code.
				integrator.putExtra("SCAN_MODE", "QR_CODE_MODE");
				FAMISetting.this.startActivityForResult(integrator, 1);
			}
			      
		}

		@Override
		public void gotoSetting(boolean JoinSuccess) {
			// On the info page only the board data is refetched. On the list page cached
			// thumbnails are deleted and the list page is re-initialised so it redraws. Nothing
			// happens on the detail page.
			if (JoinSuccess) {
				if (settingViewFlipper.getDisplayedChild() == 0) {
					getFBBoardNum();
				}
				else if (settingViewFlipper.getDisplayedChild() == 1) {
					processFile();

					mFAMISettingMyFamily = (FAMISettingMyFamily) findViewById(R.id.include_setting_my_family);
					mFAMISettingMyFamily.setOnGoToNextPageListener(mOnGoToNextPageListener);
					mFAMISettingMyFamily.init(loadingDialog);
					settingViewFlipper.setDisplayedChild(1);
				}
			}
		}
	};

	/**
	 * Picks which page or dialog receives a newly chosen photo. outputTo must be called before the
	 * picture arrives, because setPhotoTo dispatches on the last stored index.
	 */
	public static interface SetPhoto {
		int MULTIFAMILY_PIC = 0;
		int EDITPROFILE_PIC = 1;
		int ADDVIRTUALMEMBER = 2;
		int MYINFO_PIC = 3;

		void outputTo(int index);

		void setPhotoTo(Bitmap bmp);
	}

	private SetPhoto setPhoto = new SetPhoto() {

		// Holds the target set by the last outputTo call. It starts at 0, so before any call a
		// photo goes to MULTIFAMILY_PIC.
		private int index;

		@Override
		public void outputTo(int index) {
			this.index = index;
		}

		@Override
		public void setPhotoTo(Bitmap bmp) {
			// Each case calls into a page or dialog reference that must already exist. The info
			// tab sets mFAMISettingMultiFamily to null and the family tab sets mFAMISettingMyInfo
			// to null, so a photo only lands if the matching page is the current one.
			switch (index) {
			case SetPhoto.MULTIFAMILY_PIC:
				mFAMISettingMultiFamily.changeFamilyPic(bmp);
				break;
			case SetPhoto.EDITPROFILE_PIC:
				mFAMISettingMultiFamily.getFamilyBoardSettingDialogEditProfile().changeVirtualMemberPic(bmp);
				break;
			case SetPhoto.ADDVIRTUALMEMBER:
				// callAddMember.call() builds the add-member dialog if it does not exist yet, so
				// this case never sees a null dialog.
				callAddMember.call().setPicBitmap(bmp);
				break;
			case SetPhoto.MYINFO_PIC:
				mFAMISettingMyInfo.setPicBitmap(bmp);
				break;
			default:
				break;
			}
		}

	};

	OnClickListener MyInfoEvent = new OnClickListener() {

		@Override
		public void onClick(View v) {
			//get user info and show in my info page
			if (settingViewFlipper.getDisplayedChild() != 0) {
				settingViewFlipper.setDisplayedChild(0);
				join.setVisibility(View.VISIBLE);
				moreSetting.setVisibility(View.INVISIBLE);
				back.setVisibility(View.INVISIBLE);
				
				mFAMISettingMyInfo = (FAMISettingMyInfo) findViewById(R.id.include_setting_my_info);
				mFAMISettingMyInfo.init(setPhoto, callChooseForm, loadingDialog);
				// Points the ID gallery at the info page so gallery picks change the user's own
				// picture. mFAMISettingMultiFamily is cleared so nothing is sent to the page that
				// was left.
				callIDGallery.call().setChangeMemberPic(mFAMISettingMyInfo);
				mFAMISettingMultiFamily = null;
			
				myInfoArrow.setVisibility(View.VISIBLE);
				myfamilyArrow.setVisibility(View.INVISIBLE);
				btn_MyInfo.setBackgroundResource(R.drawable.action_bar_tab_bg_select);
				btn_MyFamily.setBackgroundResource(R.drawable.action_bar_tab_bg);
				
			}
			

		}
	};
	OnClickListener MyFamilyEvent = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// Goes straight to the detail page of the currently selected board rather than to the
			// list page, reusing the same setup as choosing a board from the list.
			if (settingViewFlipper.getDisplayedChild() != 2) {
				// The selected family's page, with back to the list of families.
				mOnGoToNextPageListener.next(FamilyBoardSelect.getSelectFBItemId());
				mFAMISettingMyInfo = null;
				
				myInfoArrow.setVisibility(View.INVISIBLE);
				myfamilyArrow.setVisibility(View.VISIBLE);
				btn_MyFamily.setBackgroundResource(R.drawable.action_bar_tab_bg_select);
				btn_MyInfo.setBackgroundResource(R.drawable.action_bar_tab_bg);
				

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fami_setting);

		closeReceiver = new NotificationReceiver();

		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("com.BraroVex.OldActivityClose");
		registerReceiver(closeReceiver, filter2);

		// The controller must exist before getFBBoardNum, because the background task calls
		// control.getMyFBList.
		control = new ResultController(FAMISetting.this,
				"http://vod.service.example/tvservice_api/api/response.php");

		// Starts the fetch before the views are looked up. The task only touches views in
		// onPostExecute, which runs later on the UI thread, and it uses loadingDialog, which
		// already exists as a field.
		getFBBoardNum();

		// processView must run before processControl, because processControl attaches listeners to
		// the buttons that processView finds.
		processView();
		processControl();

		settingViewFlipper.setDisplayedChild(0);
        mFAMISettingMyInfo = (FAMISettingMyInfo) this
				.findViewById(R.id.include_setting_my_info);
		// Sets up the info page directly. MyInfoEvent only acts when another page is showing, and
		// child 0 is already displayed here.
		mFAMISettingMyInfo.init(setPhoto, callChooseForm, loadingDialog);
	}

	@Override
	protected void onResume() {
		notificationReceiver = new NotificationReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.BraroVex.NotificationOpen");

		registerReceiver(notificationReceiver, filter);

		super.onResume();
		
		// Runs on every resume, so returning to this screen re-checks the login state.
		BenQUser.checkLogin(FAMISetting.this);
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

	public void processView() {

		settingViewFlipper = (ViewFlipper) findViewById(R.id.setting_main_body);
		join = (ImageButton) findViewById(R.id.setting_join);
		moreSetting = (ImageButton) findViewById(R.id.setting_more_setting);
		back = (ImageButton) findViewById(R.id.setting_back_setting);

		resources = this.getApplicationContext().getResources();

		btnShowMenu = (ImageButton) findViewById(R.id.btn_show_menu);

		btn_MyInfo = (Button) findViewById(R.id.btn_setting_action_bar_tab_my_info);

		btn_MyFamily = (Button) findViewById(R.id.btn_setting_action_bar_tab_my_family);

		btn_MyInfo.setOnClickListener(MyInfoEvent);
		btn_MyFamily.setOnClickListener(MyFamilyEvent);

		myInfoArrow = (ImageView) findViewById(R.id.img_setting_action_bar_tab_myinfo_arrow);
		myfamilyArrow = (ImageView) findViewById(R.id.img_setting_action_bar_tab_myfamily_arrow);

		myInfoArrow.setVisibility(View.VISIBLE);
		myfamilyArrow.setVisibility(View.INVISIBLE);

		btn_MyInfo.setBackgroundResource(R.drawable.action_bar_tab_bg_select);

	}

	public void processControl() {
		join.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				mFAMISettingDialogJoin = new FAMISettingDialogJoin(
						FAMISetting.this);
				mFAMISettingDialogJoin.setJoinListener(mJoinListener);
				mFAMISettingDialogJoin.show();
				

			}
		});

		moreSetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Compares the signed-in username with the selected board's admin login. A match
				// gives listType 0 and anything else gives 1.
				if (BenQUser.getUsername().equals(
						FamilyBoardSelect.getAdminLoginId()))
					listType = 0;// is master
				else if (!BenQUser.getUsername().equals(
						FamilyBoardSelect.getAdminLoginId()))
					listType = 1;// is not master
				
				mFAMISettingDialogSetting = new FAMISettingDialogSetting(
						FAMISetting.this, listType);
				mFAMISettingDialogSetting.setSettingListener(mSettingListener);
				mFAMISettingDialogSetting.show();

			}

		});

		btnShowMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any earlier menu is dismissed and dropped, so only one menu dialog exists.
				// onActivityResult relies on menuDialog to pass crop and voice results to it.
				if (menuDialog != null) {

					if (menuDialog.isShowing()) {
						menuDialog.dismiss();
					}

					menuDialog = null;
				}

				menuDialog = new FAMImobileMenu(FAMISetting.this);
				menuDialog.setCurrentViewID(FAMImobileMenu.MENU_SETTING);

				menuDialog.show();

			}
		});

	}

	/**
	 * Providers like this one build their dialog on first call and return the same instance
	 * afterwards. Dialogs receive providers rather than instances, so mutually linked dialogs such
	 * as choose-from and ID gallery can refer to each other without needing one another at
	 * construction.
	 */
	public interface callAddFamiliesDialog {
		FAMISettingDialogAddFamilies call();
	}

	private callAddFamiliesDialog callAddFamilies = new callAddFamiliesDialog() {
		
		@Override
		public FAMISettingDialogAddFamilies call() {
			if (addFamiliesDialog == null) {
				addFamiliesDialog = new FAMISettingDialogAddFamilies(FAMISetting.this);
				// The add-families dialog gets the add-member provider and the shared loading
				// dialog once, when it is built.
				addFamiliesDialog.setDialog(callAddMember, loadingDialog);
			}
			return addFamiliesDialog;
		}
	};

	public interface callMembersInfoDialog {
		FAMISettingDialogMembersInfo call();
	}

	private callMembersInfoDialog callMembersInfo = new callMembersInfoDialog() {
		
		@Override
		public FAMISettingDialogMembersInfo call() {
			if(membersInfoDialog == null) {
				membersInfoDialog = new FAMISettingDialogMembersInfo(FAMISetting.this);
				membersInfoDialog.setDialog(setPhoto, callChooseForm, callIDGallery, loadingDialog);
			}
			return membersInfoDialog;
		}
	};

	private FamilyBoardVideoPlayerController.callChooseFromDialog callChooseForm = new FamilyBoardVideoPlayerController.callChooseFromDialog() {

		@Override
		public VideoPlayerDialogChooseFrom call() {

			if (chooseFromDialog == null) {
				chooseFromDialog = new VideoPlayerDialogChooseFrom(
						FAMISetting.this);
				chooseFromDialog.setIDGallery(callIDGallery);
				chooseFromDialog.setChoosePhotoDialog(callChoosePhoto);
			}

			return chooseFromDialog;
		}

	};

	private FamilyBoardVideoPlayerController.callIDGalleryDialog callIDGallery = new FamilyBoardVideoPlayerController.callIDGalleryDialog() {

		@Override
		public VideoPlayerDialogIDGallery call() {
			if (mVideoPlayerDialogIDGallery == null) {
				mVideoPlayerDialogIDGallery = new VideoPlayerDialogIDGallery(
						FAMISetting.this, R.style.Dialog_Full);
				mVideoPlayerDialogIDGallery.setDialog(setPhoto,callChooseForm);
			}

			return mVideoPlayerDialogIDGallery;
		}

	};
	
	private FamilyBoardVideoPlayerController.callIChoosePhotoDialog callChoosePhoto = new FamilyBoardVideoPlayerController.callIChoosePhotoDialog() {

		@Override
		public VideoPlayerDialogChoosePhoto call() {
			if(choosePhotoDialog == null){
				choosePhotoDialog = new VideoPlayerDialogChoosePhoto(FAMISetting.this,R.style.Dialog_Full);
			}
			return choosePhotoDialog;
		}
	
		
	};

	private FamilyBoardVideoPlayerController.callAddVirtualMemberDialog callAddMember = new FamilyBoardVideoPlayerController.callAddVirtualMemberDialog() {

		@Override
		public VideoPlayerDialogAddVirtualMember call() {
			if (addVirtualMemberDialog == null) {
				addVirtualMemberDialog = new VideoPlayerDialogAddVirtualMember(
						FAMISetting.this);
				addVirtualMemberDialog.setChooseDialog(callChooseForm);
				addVirtualMemberDialog.setAddFamilies(callAddFamilies);
				addVirtualMemberDialog.setPhotoOutputTo(setPhoto);

				// A transparent window background is set only once, when the dialog is first
				// built.
				addVirtualMemberDialog.getWindow().setBackgroundDrawableResource(
						android.R.color.transparent);
				
			}

			return addVirtualMemberDialog;
		}

	};

	/**
	 * Opens the detail page for the chosen board. It hides the join button, shows more-settings
	 * and back, then wires the detail page to the photo dispatcher and the dialog providers.
	 */
	FAMISettingMyFamily.OnGoToNextPageListener mOnGoToNextPageListener = new FAMISettingMyFamily.OnGoToNextPageListener() {

		@Override
		public void next(int Itemindex) {
			//showNextPage
			join.setVisibility(View.INVISIBLE);
			moreSetting.setVisibility(View.VISIBLE);
			back.setVisibility(View.VISIBLE);

			mFAMISettingMultiFamily = (FAMISettingMultiFamily) findViewById(R.id.include_setting_multi_family);
			mFAMISettingMultiFamily.init(resultList, setPhoto , loadingDialog);
			mFAMISettingMultiFamily.setDialog(callChooseForm, callAddFamilies, callMembersInfo);
			// Points the ID gallery at the detail page, so gallery picks now change the family
			// picture instead of the user's own picture.
			callIDGallery.call().setChangeFamilyPic(mFAMISettingMultiFamily);
			settingViewFlipper.setDisplayedChild(2);

			// Replaces the back listener on each visit. Back deletes cached thumbnails, refetches
			// the list and re-initialises the list page before showing child 1.
			back.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					join.setVisibility(View.VISIBLE);
					moreSetting.setVisibility(View.INVISIBLE);
					back.setVisibility(View.INVISIBLE);
					processFile();
					mFAMISettingMyFamily = (FAMISettingMyFamily) findViewById(R.id.include_setting_my_family);
					mFAMISettingMyFamily.setOnGoToNextPageListener(mOnGoToNextPageListener);
					mFAMISettingMyFamily.init(loadingDialog);
					settingViewFlipper.setDisplayedChild(1);
					
				}
			});
			
		}

	};
	
	FAMISettingDialogSetting.SettingListener mSettingListener = new FAMISettingDialogSetting.SettingListener() {
		
		@Override
		public void gotoSetting() {
			// Opens the sign-in screen and finishes this activity, so back navigation does not
			// return here.
			Intent intent = new Intent();
			Log.e("mSettingListener", "gotoSetting");
			intent.setClass(FAMISetting.this, SignInActivity.class);

			startActivity(intent);
			finish();
			
		}
	};
	
	/**
	 * 取得familyboard的總數量和內容
	 */
	public void getFBBoardNum() {

		// Shows the loading dialog before the task starts. onPostExecute dismisses it whether or
		// not the fetch succeeded.
		loadingDialog.show(R.string.setting_myinfo_loading);
		mFBBoardNumTask = new FBBoardNumTask();
		mFBBoardNumTask.execute();
	}

	public void processFile() {

		// Deletes the cached thumbnail of each board in the current list, so the refetch that
		// follows is not shown stale images. Each entry must have an FBThumbnailPath value, or
		// toString throws.
		for (int i = 0; i < resultList.size(); i++) {
			String fbPicPath = resultList.get(i).get("FBThumbnailPath")
					.toString();
			String localPath = SDCARD_PATH + fbPicPath;
			File f = new File(localPath);
			if (f.exists()) {
				f.delete();
			}

		}

		// Refetches the list after the delete, which also replaces resultList.
		getFBBoardNum();
	}

	/**
	 * getFBBoardNum() execute
	 * 
	 */
	public class FBBoardNumTask extends AsyncTask<String, Void, Boolean> {

		boolean success = false;
		String loginId;
    
		
		/**
		 * Reads the username on the thread that creates the task, before the background work
		 * starts.
		 */
		public FBBoardNumTask() {
			super();
			loginId = BenQUser.getUsername();
		}

		@Override
		protected Boolean doInBackground(String... strings) {
			Log.d("getFBBoardNum", "getFBBoardNumTest!!");

			// The value returned below is whatever success holds when getMyFBList returns. Only a
			// listener call with event code 1 that has already happened by then makes
			// onPostExecute see true.
			control.getMyFBList(loginId, new ExecuteListener() {

				@SuppressWarnings("unchecked")
				@Override
				public void executeFinished(int eventCode,
						HashMap<String, Object> result) {
					if (eventCode == 1) {

						success = true;
						// A successful response replaces the static list and the credential
						// fields. The values under AccessKeyId, SecretAccessKey, SessionToken and
						// BucketName must be present, or toString throws.
						resultList = (ArrayList<HashMap<String, Object>>) result
								.get("result");

						FBBoardNum = resultList.size();
						AccessKeyId = result.get("AccessKeyId").toString();
						SecretAccessKey = result.get("SecretAccessKey")
								.toString();
						SessionToken = result.get("SessionToken").toString();
						BucketName = result.get("BucketName").toString();
				
						Log.d("getFBBoardNum", Integer.toString(FBBoardNum));

					} else {
						success = false;
						Log.d("getFBBoardNum", "getFBBoardNum Fail!!");
					}

				}
			});

			return success;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				Log.d(TAG, "getFBBoardNum Success!!");

				// Scans for the entry whose FBID equals the current board ID and copies its data
				// into FamilyBoardSelect. If no entry matches, FamilyBoardSelect keeps its
				// previous values.
				if (FBBoardNum != 0 && FBBoardNum >= 1) {
					for (int i = 0; i < resultList.size(); i++) {

						if (resultList.get(i)
								.get("FBID")
								.toString()
								.equals(BenQUser.getFamilyboardID())) {
							Map<String, Object> list = resultList.get(i);

							// TotalSpace and FreeSpace are parsed with Double.parseDouble, so a
							// non-numeric value throws NumberFormatException. For example,
							// "1024.5" becomes 1024.5.
							FamilyBoardSelect.setFBTotalCount(FBBoardNum);
							// Total number of familyboard
							FamilyBoardSelect.setAccessKeyId(AccessKeyId);
							// Accesskey Id
							FamilyBoardSelect
									.setSecretAccessKey(SecretAccessKey);
							// Secret Accesskey
							FamilyBoardSelect.setSessionToken(SessionToken);
							// Session Token
							FamilyBoardSelect.setBucketName(BucketName);
							// Bucket name

							FamilyBoardSelect
									.setFBId(list
											.get("FBID").toString());
							// Familyboard ID
							FamilyBoardSelect
									.setFBName(list
											.get("FBName").toString());
							// Familyboard name
							FamilyBoardSelect
									.setAdminLoginId(list
											.get("AdminLoginID").toString());
							// AdminLoginId
							FamilyBoardSelect
									.setFBPath(list
											.get("FBThumbnailPath").toString());
							// 取得familyboard圖檔檔名
							FamilyBoardSelect
									.setTotalSpace(Double
											.parseDouble(list
													.get("TotalSpace").toString()));
							// 該group的總容量
							FamilyBoardSelect
									.setFreeSpace(Double
											.parseDouble(list
													.get("FreeSpace").toString()));
							// 該group的剩餘容量
							FamilyBoardSelect
									.setFBCode(list
											.get("FBCode").toString());
							// 取得familyboardCode
							FamilyBoardSelect
									.setQRPath(list
											.get("QRThumbnailPath").toString());
							// QR code 路徑
							break;
						}
					}
				}

			} else {
				Log.d(TAG, "getFBBoardNum Fail!!");
			}

			// Dismissed whether the fetch succeeded or failed.
			loadingDialog.dismiss();
		}

	}

	@Override
	public void onStop() {
		super.onStop();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG, "onActivityResult resultCode="+resultCode);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			File outFile = null;

			switch (requestCode) {
			case 1:
				// QR code scan result
				String fbCode = data.getStringExtra("SCAN_RESULT");
				Log.d(TAG,fbCode);
				
				mFAMISettingDialogJoin = new FAMISettingDialogJoin(FAMISetting.this,fbCode);
				mFAMISettingDialogJoin.setJoinListener(mJoinListener);
				mFAMISettingDialogJoin.show();
				break;

			case 2:
				// Cropped photo
				Bitmap bmp = null;
				// Request 2 comes from the crop activity, which is started by case 3. The result
				// is read back from camera.jpg as a 173 by 173 thumbnail, and the file is deleted
				// afterwards.
				outFile = new File(SDCARD_PATH + "camera.jpg");

				if (outFile.exists()) {
					bmp = new SoftReference<Bitmap>(
							CreateBitmapThumbnail.create(
									outFile.getAbsolutePath(), 173, 173,
									3)).get();

					outFile.delete();

					// If decoding fails the result is dropped. If camera.jpg is absent, bmp stays
					// null and is still passed on below.
					if (bmp == null) {
						break;
					}
				}

				// An open menu takes the cropped image, and no page receives it.
				if (menuDialog != null) {
					if (menuDialog.isShowing()) {

						menuDialog.setCropImage(bmp);
						break;

					}
				}

				// The call() methods build the dialog if it does not exist yet, so these checks
				// never see null. Open chooser dialogs are closed before the picture goes to the
				// target that outputTo chose.
				if (callChooseForm.call().isShowing()) {
					callChooseForm.call().dismiss();
				}
				if (callChoosePhoto.call().isShowing()) {
					callChoosePhoto.call().dismiss();
				}

				setPhoto.setPhotoTo(bmp);
				break;
			case 3: {
				// Captured photo: fix its rotation and send it to the crop activity
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);

				// Converts the EXIF orientation tag to degrees. Any other tag value, or an error
				// reading the file, leaves rotate at 0 and skips the rotation.
				int rotate = 0;
				try {
					File imageFile = new File(SDCARD_PATH + "camera.jpg");

					ExifInterface exif = new ExifInterface(
							imageFile.getAbsolutePath());

					int orientation = exif.getAttributeInt(
							ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);

					switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_270:
						rotate = 270;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						rotate = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_90:
						rotate = 90;
						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				Bitmap bitmap;

				if (rotate == 0) {
					String path = SDCARD_PATH + "camera.jpg";

					// Decodes the photo sampled to the screen size. For example, a display
					// reporting 1080 by 1920 pixels gives those bounds to autoSimpleSize.
					bitmap = CreateBitmapThumbnail.autoSimpleSize(path,
							dm.widthPixels, dm.heightPixels);
				} else {

					Matrix mtx = new Matrix();
					mtx.postRotate(rotate);

					String path = SDCARD_PATH + "camera.jpg";

					Bitmap rotateBmp = CreateBitmapThumbnail.autoSimpleSize(path,
							dm.widthPixels, dm.heightPixels);
					if (rotateBmp == null)
						break;

					// Rotates the sampled bitmap by the EXIF angle. For example, a 90-degree tag
					// turns a 1920 by 1080 decode into 1080 by 1920.
					bitmap = Bitmap.createBitmap(
							rotateBmp, 0, 0, rotateBmp.getWidth(), rotateBmp
									.getHeight(), mtx, true);

				}

				// The corrected bitmap is saved to the media store so the crop activity can open
				// it by URI. A null path means the insert failed, and the crop step is skipped.
				String path = MediaStore.Images.Media.insertImage(
						getContentResolver(), bitmap, null, null);
				if (path == null) {
					break;
				}
				Uri newUri = Uri.parse(path);
				Intent intent = IntentController.cropIntent(newUri);
				// Request code 2 brings the crop result back to the case above.
				startActivityForResult(intent, 2);

				break;
			}
			case VOICE_RECOGNITION_REQUEST_CODE_SEARCH:
				String strRet = "";
				// All recognition candidates are joined with no separator. For example, "call" and
				// "mom" become "callmom". An empty result shows a toast instead.
				ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				for (int i=0; i<results.size(); ++i){
					strRet += results.get(i);
				}
				if(strRet.length()>0){
					// The text goes to the menu's search only if a menu has been created.
					if(menuDialog!=null)
						menuDialog.setSearchText(strRet);
				}else{
					Toast.makeText(FAMISetting.this, getResources().getString(R.string.Can_not_recognize), Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Gives other classes the last fetched board list. It is the same static list this activity
	 * replaces on each successful fetch.
	 */
	public static ArrayList<HashMap<String, Object>> getResultList() {
		return resultList;
	}

	// Progress Dialog

	private ProgressDialog progressDialog;

	/**
	 * Shared progress dialog used by this activity and passed to pages and dialogs, so at most one
	 * progress dialog is tracked at a time.
	 */
	interface LoadingDialog {
		void show(int resources);

		void dismiss();

		boolean isShow();
	}

	private LoadingDialog loadingDialog = new LoadingDialog() {

		@Override
		public void show(int resources) {
			// Passing -1 shows an empty message. Any other value is looked up as a string
			// resource.
			if (progressDialog == null) {

				if (resources != -1) {
					progressDialog = ProgressDialog.show(FAMISetting.this, "",
							getResources()
									.getString(resources), true);
				} else {
					progressDialog = ProgressDialog
							.show(FAMISetting.this, "", "", true);
				}

			} else {
				// A tracked dialog is cancelled if showing and then dropped. The recursive call
				// then finds null and creates a new one, so the recursion ends after one level.
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
					progressDialog = null;

					show(resources);
				} else {
					progressDialog = null;
					show(resources);
				}
			}

		}

		@Override
		public void dismiss() {
			// A dialog that is tracked but no longer showing is left in place here. The next show
			// clears it.
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
					progressDialog = null;
				}
			}

		}

		@Override
		public boolean isShow() {
			if (progressDialog != null) {
				return progressDialog.isShowing();
			} else {
				return false;
			}

		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
       return super.onKeyDown(keyCode, event);	
    }
}

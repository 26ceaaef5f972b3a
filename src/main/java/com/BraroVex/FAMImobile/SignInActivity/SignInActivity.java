/*
 * Runs the sign-in screen: once uiHandler receives an update-check message, an existing session is
 * routed straight to the matching screen; otherwise the form is shown and a stored encrypted
 * account is used to log in automatically. A login is a chain of AsyncTasks, each started from the
 * previous one's onPostExecute: LoginTask, GetProfileTask, GetFBAccessTokenTask, SyncTask and
 * GetPhotobarTask. Any failure dismisses the progress dialog and re-enables the button. The worker
 * methods share result flags with their controller listeners and fill the static user holder that
 * later steps read. After the last step, push notifications are registered, and the launch
 * intent's action and push extras decide which activity opens before this one finishes.
 */
package com.BraroVex.FAMImobile.SignInActivity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.BraroVex.FAMImobile.FAMImobileSharedActivity;
import com.BraroVex.FAMImobile.LiveBoard.LiveBoardActivity;
import com.BraroVex.FAMImobile.Message.FamilyBoardMessage;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.Setting.ToDoDB;
import com.BraroVex.FAMImobile.VideoPlayer.FamilyBoardVideoPlayer;
import com.BraroVex.FAMImobile.api.FAMIErrorMessage;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.common.AESEncryptor;
import com.BraroVex.FAMImobile.common.BenQUser;
import com.BraroVex.FAMImobile.common.CenterToast;
import com.BraroVex.FAMImobile.common.CheckUpdate;
import com.BraroVex.FAMImobile.common.KeyboardRelativeLayout;
import com.BraroVex.FAMImobile.common.NotificationActivity;
import com.BraroVex.FAMImobile.common.OnKeyboardIsShowListener;
import com.BraroVex.FAMImobile.common.SharedPreferencesManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SignInActivity extends InstrumentedActivity {

	private Button btnOk;
	private EditText etAccount;
	private EditText etPassword;
	private CheckBox cbSaveAccount;
	private ProgressDialog mpDialog;
	private LoginTask mLoginTask = null;
	private GetProfileTask mGetProfileTask = null;
	private GetFBAccessTokenTask mGetFBAccessTokenTask = null;
	private GetPhotobarTask mGetPhotobarTask = null;
	private SyncTask mSyncTask = null;
	private Boolean NoNetwork = false;
	private final String TAG = "SignInActivity";
	private int myErrorCode;
	private SharedPreferencesManager mySharedPreferencesManager;
	/**
	 * Set by Login's listener to the user's own thumbnail key, username/system/username.jpg, and
	 * read by GetFBAccessTokenTask. It is never set when the account has no boards, but in that
	 * case the chain stops before it is read.
	 */
	private String myAmazonAccountPath;
	/**
	 * Board thumbnail key, AdminLoginID/familyboard-thumbnail/FBID/family.jpg, rebuilt in
	 * whichever of Login's three board-selection branches runs.
	 */
	private String myAmazonFBPath;
	// 儲存Amazon account頭像路徑
	private String myAmazonPath = "";
	// 儲存Amazon account頭像產生在本機的路徑
	private String myLocalPath = "";
	private ResultController controller;
	/**
	 * Shared by Login, getProfile and getFBAccessToken. Each resets it to false before calling the
	 * controller, so a true left over from the previous step cannot leak into the next.
	 */
	private boolean result_success = false;
	/**
	 * Written by getPhotobar's listener: true on event 1, false on any event other than 1 and 2.
	 */
	private boolean getPhotoBarList_success = false;
	/**
	 * Captured when a login starts, so LoginTask decides whether to persist the account from the
	 * box's state at that moment.
	 */
	private boolean isSaveAccountChecked = false;
	/**
	 * Preferences file holding the keys SaveAccount and LastUseUser. Each holds either the
	 * encrypted user&&&password&&&board string written by LoginTask or an empty string.
	 */
	private SharedPreferences SaveAccuntData;
	private SharedPreferences.Editor SaveAccuntEditor;
	private ToDoDB mToDoDB;
	private SQLiteDatabase db;
	/**
	 * Guard checked by okListener. The failure paths and the end of the chain reset it to false.
	 */
	private boolean isLogin = false;
	private String username;
	/**
	 * Typed or restored password. Login's listener stores this field, not its loginpwd argument,
	 * into the user holder.
	 */
	private String password;
	/**
	 * Preferred board id for Login. It is taken from the push extra fid in uiHandler, or otherwise
	 * from the third field of the stored account in autoLogin.
	 */
	private String fbid;
	private TextView tvForgetPassword;
	/**
	 * Single-thread scheduler that runs checkInput off the UI thread.
	 */
	private ScheduledExecutorService sdService = Executors
			.newScheduledThreadPool(1);
	/**
	 * Handle of the checkInput schedule. It stays null when autoLogin started a login, which is
	 * why onDestroy checks it.
	 */
	private ScheduledFuture future;
	/**
	 * Last seen non-empty state of each field, so changeStatus is posted only when one of them
	 * changes.
	 */
	private boolean accountReady = false;
	private boolean passwordReady = false;
	private CheckUpdate mCheckUpdate;

	/**
	 * Receives the update checker's messages and acts only on codes 1111 and 2222. Either one
	 * decides between routing an existing session and showing the form.
	 */
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.e(TAG, "msg.what = " + msg.what);
			if ((msg.what == 1111)
					|| (msg.what == 2222)) {
				Bundle bundle = getIntent().getExtras();

				// get family id
				if (bundle != null && !"com.benq.fami.shared".equals(getIntent().getAction())) {
					try {
						
						JSONObject jb = new JSONObject(bundle
								.getString(JPushInterface.EXTRA_EXTRA));
						fbid = jb.getString("fid");						
						

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Already logged in: no form is shown. The shared action forwards the original
				// intent with its data; with no extras the live board opens; otherwise the push
				// content type chooses the screen.
				if (BenQUser.isLogin()) {
					if ("com.benq.fami.shared".equals(getIntent().getAction())) {
						Intent intent = getIntent();
						intent.setClass(SignInActivity.this,
								FAMImobileSharedActivity.class);
						startActivity(intent);
					}else{
						
					if (bundle == null) {
						Intent intent = new Intent();
						intent.setClass(SignInActivity.this,
								LiveBoardActivity.class);
						startActivity(intent);

					} else {
						String type = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE, "");

						// NotificationFileListTask finishes the activity itself once it completes,
						// so the return skips the finish below. Any type other than the four
						// handled opens nothing, but the activity still finishes.
						if (type.equals("PFF")) {
							new NotificationFileListTask().execute(SignInActivity.this,
									bundle);
							// VideoPlay

							return;
						}
						else if(type.equals("PMF")){
							Intent i = new Intent();
							i.setClass(SignInActivity.this, FamilyBoardMessage.class);
							i.putExtras(bundle);
							startActivity(i);
						}
						else if (type.equals("PEF") || type.equals("PTF")) {
							Intent i = new Intent();
							i.setClass(SignInActivity.this, NotificationActivity.class);
							i.putExtra("class", "com.BraroVex.FAMImobile.Calendar.CalendarActivity");
							i.putExtras(bundle);
							startActivity(i);
						}
					}
										
					}
					finish();
					
				} else {
					// setView must follow setContentView, because its findViewById calls need the
					// inflated layout.
					setContentView(R.layout.widget_sign_in);
					setView();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One controller serves Login, getProfile, getFBAccessToken and getPhotobar. SyncTask and
		// NotificationFileListTask create their own.
		controller = new ResultController(SignInActivity.this,"http://vod.service.example/tvservice_api/api/response.php");
		controller.setIsNeedIntent(false);
		mySharedPreferencesManager = new SharedPreferencesManager(this);
		SaveAccuntData = getSharedPreferences("SaveAccount",
				Context.MODE_PRIVATE);
		SaveAccuntEditor = SaveAccuntData.edit();
		// SaveAccuntEditor is kept for the activity's lifetime, and every write through it ends
		// with commit.
		Log.e(TAG, ".getString isEmpty = " + SaveAccuntData.getString("SaveAccount", "").isEmpty());

		// check if have google map
		try {
			Class.forName("com.google.android.maps.MapActivity");
			BenQUser.setIsGoogleAvailable(true);
		} catch (Exception e1) {
			BenQUser.setIsGoogleAvailable(false);
		}
		Log.e(TAG, "IsGoogleAvailable = " + BenQUser.getIsGoogleAvailable());
		// The form is inflated only after uiHandler receives 1111 or 2222, so nothing in setView
		// runs until the checker has posted one of them.
		mCheckUpdate = new CheckUpdate(SignInActivity.this, uiHandler);
		mCheckUpdate.start();
	}

	/**
	 * Binds the form, ties the header animations to keyboard visibility, then either starts an
	 * automatic login or begins polling the fields to enable the button.
	 */
	private void setView() {
		this.btnOk = (Button) findViewById(R.id.btn_account_ok);
		this.btnOk.setOnClickListener(okListener);
		this.etAccount = (EditText) findViewById(R.id.et_fb_account);
		this.etPassword = (EditText) findViewById(R.id.et_fb_password);
		this.cbSaveAccount = (CheckBox) findViewById(R.id.cb_save_account);
		this.tvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);
		this.tvForgetPassword.setOnClickListener(forgetPasswordListener);

		final KeyboardRelativeLayout krl = (KeyboardRelativeLayout) findViewById(R.id.krl_sign_in_bg);
		final RelativeLayout title = (RelativeLayout) findViewById(R.id.img_fb_title);
		final TextView product = (TextView) findViewById(R.id.tv_sign_in_product);

		// Entries 0 and 1 run when the keyboard shows and 2 and 3 when it hides. The single
		// listener below tells them apart by which array entry ended.
		final Animation[] animationArr = new Animation[] {
				AnimationUtils.loadAnimation(this,
						R.anim.sign_in_transitions_in),
				AnimationUtils.loadAnimation(this, R.anim.sign_in_alpha_in),
				AnimationUtils.loadAnimation(this,
						R.anim.sign_in_transitions_out),
				AnimationUtils.loadAnimation(this, R.anim.sign_in_alpha_out), };

		Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Visibility is set only at the end of each animation, so the view holds its final
				// state after the animation stops.
				if (animation.equals(animationArr[0])) {
					title.setVisibility(View.VISIBLE);
				} else if (animation.equals(animationArr[1])) {
					product.setVisibility(View.VISIBLE);
				} else if (animation.equals(animationArr[2])) {
					title.setVisibility(View.INVISIBLE);
				} else if (animation.equals(animationArr[3])) {
					product.setVisibility(View.INVISIBLE);
				}

			}
		};

		animationArr[0].setAnimationListener(mAnimationListener);
		animationArr[1].setAnimationListener(mAnimationListener);
		animationArr[2].setAnimationListener(mAnimationListener);
		animationArr[3].setAnimationListener(mAnimationListener);

		krl.setOnKeyboardIsShowListener(new OnKeyboardIsShowListener() {

			@Override
			public void OnStatusChange(Status status) {
				if (status == Status.STATUS_SHOW) {
					title.startAnimation(animationArr[0]);
					product.startAnimation(animationArr[1]);
				} else {
					title.startAnimation(animationArr[2]);
					product.startAnimation(animationArr[3]);
				}
			}
		});

		// If no automatic login started, changeStatus is posted once so the button starts in the
		// disabled look. Polling then begins at once and repeats every 300 ms until onDestroy
		// cancels it.
		if (!autoLogin()) {
			btnOk.post(changeStatus);
			future = sdService.scheduleWithFixedDelay(checkInput, 0, 300,
					TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Runs on the scheduler thread. It posts changeStatus to the UI thread only when either field
	 * crosses between empty and non-empty, not on every tick.
	 */
	private Runnable checkInput = new Runnable() {

		@Override
		public void run() {
			boolean accountCheck = etAccount.getText().toString().length() > 0;
			boolean passwordCheck = etPassword.getText().toString().length() > 0;

			if (accountCheck != accountReady
					|| passwordCheck != passwordReady) {
				accountReady = accountCheck;
				passwordReady = passwordCheck;
				btnOk.post(changeStatus);
			}
		}
	};

	private Runnable changeStatus = new Runnable() {

		@Override
		public void run() {
			// The button is usable only when both fields have text. Otherwise its background alpha
			// drops to 102 of 255, about 40 percent, and it can neither be clicked nor focused.
			if (accountReady && passwordReady) {
				btnOk.getBackground().setAlpha(255);
				btnOk.setEnabled(true);
				btnOk.setFocusable(true);
			} else {
				btnOk.getBackground().setAlpha(102);
				btnOk.setEnabled(false);
				btnOk.setFocusable(false);
			}
		}
	};

	private View.OnClickListener okListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// initialMPDialog dismisses any earlier dialog before a new one is shown, so at most
			// one is tracked. A manual login passes an empty board id, which makes Login fall back
			// to the fbid field.
			if (!isLogin) {
				initialMPDialog();
				mpDialog = ProgressDialog.show(SignInActivity.this, "",
						getString(R.string.login) + "...");
				username = etAccount.getText().toString();
				password = etPassword.getText().toString();
				isSaveAccountChecked = cbSaveAccount.isChecked();
				mLoginTask = new LoginTask();
				mLoginTask.execute(username, password, "");
			}
		}
	};

	private View.OnClickListener forgetPasswordListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the account inquiry page in whatever app handles a VIEW intent for the URI.
			Uri uri = Uri
					.parse("http://vod.service.example/tvservice/Cloud/Member/inquery.php");
			Intent BrowserIntent = new Intent("android.intent.action.VIEW", uri);
			startActivity(BrowserIntent);
		}
	};
	
	

	/**
	 * Returns true only when a stored account decrypted to exactly three parts and a LoginTask was
	 * started. For example, bob&&&pw&&&12 splits into bob, pw and 12. A password containing &&&
	 * yields four parts, so that account is rejected and cleared.
	 */
	private boolean autoLogin() {
		boolean isAutoLogin = true;
		String getAES = SaveAccuntData.getString("SaveAccount", "");
		Log.e(TAG, "getAES isEmpty = " + getAES.isEmpty());
		try {
			// An empty or corrupt stored value either throws or fails the three-part check. Both
			// paths clear both keys, so the next launch does not retry it.
			String temp = AESEncryptor.decrypt("AES_KEY_PLACEHOLDER", getAES);
			String[] loginData = temp.split("\\&&&");
			Log.e(TAG, "loginData.length = " + loginData.length);
			if (loginData.length == 3) {
				username = loginData[0];
				password = loginData[1];
				// A board id already read from a push extra wins over the stored one.
				if (fbid == null) {
					fbid = loginData[2];
				}

				etAccount.setText(username);
				etPassword.setText(password);
				cbSaveAccount.setChecked(true);
				isSaveAccountChecked = cbSaveAccount.isChecked();

				mpDialog = ProgressDialog.show(SignInActivity.this, "",
						getString(R.string.login) + "...");
				mLoginTask = new LoginTask();
				mLoginTask.execute(username, password, fbid);
			} else {
				SaveAccuntEditor.putString("SaveAccount", "");
				SaveAccuntEditor.putString("LastUseUser", "");
				SaveAccuntEditor.commit();
				initialMPDialog();
				// The button enabled here is set back to disabled once setView posts changeStatus,
				// because both ready flags are still false.
				btnOk.setEnabled(true);
				Log.v("AESEncryptor", "Decrypt error!!!");
				isAutoLogin = false;
			}

		} 
		catch (Exception ex) {
			ex.printStackTrace();
			SaveAccuntEditor.putString("SaveAccount", "");
			SaveAccuntEditor.putString("LastUseUser", "");
			SaveAccuntEditor.commit();
			initialMPDialog();
			btnOk.setEnabled(true);
			Log.v("AESEncryptor", "Decrypt error!!!");
			isAutoLogin = false;
		}
		return isAutoLogin;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (future != null) {
			future.cancel(true);
		}
		if (mCheckUpdate != null) {
			mCheckUpdate.UnRegisterUpdate();
		}
	}

	/**
	 * Takes username, password and board id. On success it persists or wipes the saved account and
	 * starts GetProfileTask; an empty board id ends the chain.
	 */
	public class LoginTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			return Login(params[0], params[1], params[2]);

		}

		@Override
		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);

			if (success == true) {
				// 關閉鍵盤
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard from whichever field the input method is serving before
				// moving on.
				if (imm.isActive(etAccount)) {
					imm.hideSoftInputFromWindow(etAccount.getWindowToken(), 2); 
				} else if (imm.isActive(etPassword)) {
					imm.hideSoftInputFromWindow(etPassword.getWindowToken(), 2); 
				}

				if (BenQUser.getFreeze())
					CenterToast.makeText(SignInActivity.this,
							getResources().getString(R.string.liveboard__freeze));

				if (!BenQUser.getFamilyboardID().equals("")) {
					// Uses the same &&& separator that autoLogin splits on. If encryption throws,
					// an empty string is stored, which the next autoLogin rejects and clears.
					String tempAESRebootStr = BenQUser.getUsername()
							+ "&&&" + BenQUser.getPassword() + "&&&"
							+ BenQUser.getFamilyboardID();
					String setAESRebootStr = "";

					try {
						setAESRebootStr = AESEncryptor.encrypt(
								"AES_KEY_PLACEHOLDER", tempAESRebootStr);
					} catch (Exception ex) {
						ex.printStackTrace();
						Log.v("AESEncryptor", "Encrypt error!!!");
					}

					// An unchecked box wipes both keys, so the next launch shows an empty form
					// instead of logging in automatically.
					if (isSaveAccountChecked) {
						SaveAccuntEditor.putString("SaveAccount",
								setAESRebootStr);
						SaveAccuntEditor.putString("LastUseUser",
								setAESRebootStr);
					} else {
						SaveAccuntEditor.putString("SaveAccount", "");
						SaveAccuntEditor.putString("LastUseUser", "");
					}
					SaveAccuntEditor.commit();

					mGetProfileTask = new GetProfileTask();
					mGetProfileTask.execute(BenQUser.getUsername());
				} else {
					initialMPDialog();
					isLogin = false;
					btnOk.setEnabled(true);
				}

			} else {
				initialMPDialog();
				isLogin = false;
				btnOk.setEnabled(true);
			}
		}
	}

	/**
	 * On success starts GetFBAccessTokenTask with the board id, username, password and the string
	 * 86400 as the expiry argument.
	 */
	public class GetProfileTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			return getProfile(params[0]);
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);

			if (success == true) {
				mGetFBAccessTokenTask = new GetFBAccessTokenTask();
				mGetFBAccessTokenTask.execute(BenQUser.getFamilyboardID(),
						BenQUser.getUsername(), BenQUser.getPassword(), "86400");

			} else {
				initialMPDialog();
				isLogin = false;
				btnOk.setEnabled(true);
			}
		}
	}

	public class GetFBAccessTokenTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			return getFBAccessToken(params[0], params[1], params[2], params[3]);
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);

			// Queues the user's own thumbnail after making sure its folder exists. For a cache
			// path ending in bob/system/bob.jpg, the folder is the part up to the last slash. Any
			// old file is deleted first so a fresh copy is fetched.
			if (success == true) {
				// 先檢查是否有設定，path一定要存在，否則已經登入後icon不會顯示
				myAmazonPath = myAmazonAccountPath;
				myLocalPath = BenQUser.CacheDataPath + myAmazonPath;
				File Dir = new File(myLocalPath.substring(0,
						myLocalPath.lastIndexOf("/")));
				if (!Dir.exists()) {
					Dir.mkdirs();
				}

				File thumbnailFile = new File(myLocalPath);
				// 如果有先刪除舊圖片確保下來的是最新圖
				if (thumbnailFile.exists()) {
					thumbnailFile.delete();
				}
				DownloadService.addDownloadItem("", myAmazonPath,
						myLocalPath, "0", 2);

				String downloadIDPicPath = BenQUser.getAdminLoginID()
						+ "/familyboard-thumbnail/" + BenQUser.getFamilyboardID()
						+ "/family.jpg";
				String localPath = BenQUser.CacheDataPath + downloadIDPicPath;
				File FBpicfile = new File(localPath);
				File Dir1 = new File(localPath.substring(0,
						localPath.lastIndexOf("/")));
				if (!Dir1.exists()) {
					Dir1.mkdirs();
				}
				// The board picture is queued only when it is missing locally, and only then is
				// DownloadService started here.
				if (!FBpicfile.exists()) {
					DownloadService.addDownloadItem("", downloadIDPicPath,
							localPath, "0", 0);
					Intent intent = new Intent();
					intent.setClass(SignInActivity.this, DownloadService.class);
					startService(intent);
				}

				// Routing to the next screen does not happen here; it waits for GetPhotobarTask,
				// which dataSync reaches through SyncTask.
				dataSync();

				// 將login_info的狀態重設為logout
				processSettingLinkDB();

			} else {
				initialMPDialog();
				isLogin = false;
				btnOk.setEnabled(true);
			}
		}
	}

	/**
	 * Syncs the current user's board. SyncTask's listener then chains into GetPhotoBardata.
	 */
	private void dataSync() {

		mSyncTask = new SyncTask();
		mSyncTask.execute(BenQUser.getUsername(),
				BenQUser.getFamilyboardID());
	}

	/**
	 * Fetches the list of board files changed since the last recorded sync. It queues the
	 * thumbnails of added files, deletes local copies of removed ones, then starts the photo-bar
	 * step.
	 */
	private class SyncTask extends AsyncTask<String, Void, Void> {
		
		
		@Override
		protected Void doInBackground(String... params) {
			SharedPreferencesManager spm = new SharedPreferencesManager(
					SignInActivity.this);
			// The old time is read before the new one is stored. For example, 12345678 ms is
			// stored as 12345 seconds. The time is stored before the request, so a failed sync
			// does not resend the older range next time.
			String LastTime = spm.getSyncTime(params[0], params[1]);
			spm.setSyncTime(BenQUser.getUsername(),
					BenQUser.getFamilyboardID(),
					String.valueOf(System.currentTimeMillis() / 1000));

				ResultController syncControl = new ResultController(
					SignInActivity.this,
					"http://vod.service.example/tvservice_api/api/response.php");
			syncControl.getFBSyncList(BenQUser
					.getFamilyboardID(), LastTime, "", new ExecuteListener() {

				@Override
				public void executeFinished(int eventCode,
						HashMap<String, Object> result) {
					if (eventCode == 1) {
						int count = Integer.parseInt(result.get("FileCount")
								.toString());
						if (count > 0) {
							boolean isNeedDownload = false;
							ArrayList<HashMap<String, Object>> syncList = (ArrayList<HashMap<String, Object>>) result
									.get("result");

							// The loop runs FileCount times over the result list. Type A queues
							// the 200-200 thumbnail, type D removes the local copy, and any other
							// type is ignored.
							for (int i = 0; i < count; i++) {
								HashMap<String, Object> hash = syncList.get(i);
								String type = hash.get("Type").toString();
								String size = hash.get("FileSize").toString();
								String downloadthumbnailPath = hash.get(
										"ThumbnailPath")
										+ "200-200.jpg";
								String localPath = BenQUser.CacheDataPath
										+ downloadthumbnailPath;
								System.out
										.print("sync downloadthumbnailPath = "
												+ downloadthumbnailPath + "\n");

								if (type.equals("A")) {
									DownloadService.addDownloadItem("",
											downloadthumbnailPath, localPath,
											size, 0);
									isNeedDownload = true;
								} else if (type.equals("D")) {
									File deleteFile = new File(localPath);
									if (deleteFile.exists()) {
										deleteFile.delete();
									}
								}

							}

							if (isNeedDownload) {
								Intent intent = new Intent();
								intent.setClass(SignInActivity.this,
										DownloadService.class);
								startService(intent);
							}
						}

						// Called on every successful sync, even when no files changed, so the
						// chain always continues to the photo-bar step.
						GetPhotoBardata();

					} else {
						// This listener runs in doInBackground, so the screen is reset on the
						// UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								initialMPDialog();
								isLogin = false;
								btnOk.setEnabled(true);
							}
						});
					}
				}
			});

			return null;
		}
	}

	/**
	 * Asks for the photo-bar list as of now, in whole seconds.
	 */
	private void GetPhotoBardata() {
		mGetPhotobarTask = new GetPhotobarTask();
		mGetPhotobarTask.execute(BenQUser.getFamilyboardID(),
				String.valueOf(System.currentTimeMillis() / 1000));

	}

	public class GetPhotobarTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			return getPhotobar(params[0], params[1]);

		}

		@Override
		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);

			// Push registration runs only after the full chain succeeds. It tags the device with
			// the member id and an empty alias. Each routing branch also marks the session logged
			// in and dismisses the dialog before starting its screen.
			if (success == true) {
				JPushInterface.setDebugMode(true); 	
				JPushInterface.init(getApplicationContext());
				BenQUser.registrationNotification(SignInActivity.this, true);
				LinkedHashSet<String> tagSet = new LinkedHashSet<String>();
				tagSet.add(BenQUser.getMemberId());
				
				JPushInterface.setAliasAndTags(getApplicationContext(), "", tagSet);
				Log.e(TAG, "memberID="+BenQUser.getMemberId());
				
				Bundle bundle = getIntent().getExtras();
				
				// The same routing as uiHandler: the shared action, no extras, or the push content
				// type.
				if ("com.benq.fami.shared".equals(getIntent().getAction())) {
					Log.d(TAG, "to FAMImobileSharedActivity");
					Intent intent = getIntent();
					intent.setClass(SignInActivity.this,
							FAMImobileSharedActivity.class);
					initialMPDialog();
					BenQUser.setLogin(true);
					startActivity(intent);
				}else{
				
				if (bundle == null) {
					Log.d(TAG, "to LiveBoardActivity");
					
					Intent intent = new Intent();
					intent.setClass(SignInActivity.this, LiveBoardActivity.class);
					initialMPDialog();
					BenQUser.setLogin(true);
					startActivity(intent);
				}else{
					
					String type = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE, "");
					
					if (type.equals("PFF")) {
						Log.d(TAG, "to VideoPlayer");
						new NotificationFileListTask().execute(SignInActivity.this,
								bundle);
						// Skips finish and the isLogin reset below, because
						// NotificationFileListTask performs both once it has fetched the files.
						return;
					}
					else if(type.equals("PMF")){
						Log.d(TAG, "to FamilyBoardMessage");
						Intent i = new Intent();
						i.setClass(SignInActivity.this, FamilyBoardMessage.class);
						i.putExtras(bundle);
						initialMPDialog();
						BenQUser.setLogin(true);
						startActivity(i);
					}
					else if(type.equals("PEF") || type.equals("PTF")){
						Log.d(TAG, "to NotificationActivity");
						Intent i = new Intent();
						i.setClass(SignInActivity.this, NotificationActivity.class);
						i.putExtra("class", "com.BraroVex.FAMImobile.Calendar.CalendarActivity");
						i.putExtras(bundle);
						initialMPDialog();
						BenQUser.setLogin(true);
						startActivity(i);
					}
				}
				}
				
				

				// Finishes even for an unknown content type, in which case no new screen was
				// started.
				finish();
				btnOk.setEnabled(true);
			} else {
				initialMPDialog();
				btnOk.setEnabled(true);
			}
			isLogin = false;

		}
	}

	/**
	 * Returns the flag set by the listener, so it relies on the controller invoking the listener
	 * before the call returns. Board choice: first the wanted id, then the first admin board, then
	 * index 0. For example, with boards 7 (not admin) and 9 (admin) and wanted id 5, board 9 is
	 * chosen; with no admin board, board 7.
	 */
	public boolean Login(String loginid, String loginpwd, String fbid) {
		result_success = false;
		controller.FBlogin(loginid, loginpwd, fbid, new ExecuteListener() {

			@Override
			public void executeFinished(int eventCode,
					HashMap<String, Object> result) {

				if (eventCode == 1) {
					result_success = true;
					BenQUser.setMemberId(result.get("MemberID")
							.toString());
					BenQUser.setUsername(result.get("LoginID")
							.toString());
					// Stores the password field, which matches loginpwd when the login was started
					// from this activity.
					BenQUser.setPassword(password);

					if (Integer.parseInt(result.get("FBCount").toString()) > 0) {
						ArrayList<HashMap<String, Object>> FBList = (ArrayList<HashMap<String, Object>>) result
								.get("result");
						myAmazonAccountPath = BenQUser.getUsername()
								+ "/system/" + BenQUser.getUsername()
								+ ".jpg";
						String fbID = null;

						//未帶入fid時，使用先前選擇的fid
						String wantedFbid = (fbid == null || fbid.equals("")) ? SignInActivity.this.fbid : fbid;
							if (wantedFbid != null) {
								for (int i = 0; i < FBList.size(); i++) {

									if ((FBList.get(i).get("FBID").toString()).equals(wantedFbid)) {

										// FreezeStatus Y sets both the freeze and view-only flags,
										// and any other value clears both. The same rule is
										// repeated in each selection branch.
										if (FBList.get(i).get("FreezeStatus").toString().equals("Y")) {
											BenQUser.setFreeze(true);
											BenQUser.setViewOnlyMode(true);
										}else{
											BenQUser.setFreeze(false);
											BenQUser.setViewOnlyMode(false);
										}
										mySharedPreferencesManager.setfamilyboardID(
												FBList.get(i).get("FBID").toString(),BenQUser.getUsername());
										BenQUser.setFamilyboardID(FBList.get(i).get("FBID").toString());
										BenQUser.setAdminLoginID(FBList.get(i).get("AdminLoginID").toString());
										myAmazonFBPath = BenQUser.getAdminLoginID()+ "/familyboard-thumbnail/" + 
												 BenQUser.getFamilyboardID() + "/family.jpg";
										BenQUser.setFBName(FBList.get(i).get("FBName").toString());
										BenQUser.setIsAdmin(FBList.get(i).get("IsAdmin").toString());
										fbID = BenQUser.getFamilyboardID();
										break;
									}
								}
							}
						// 檢查是否為admin
						if (fbID == null) { 
							for (int i = 0; i < FBList.size(); i++) {
								if (FBList.get(i).get("IsAdmin").toString()
										.equals("Y")) {
									// 檢查Freeze狀態
									if (FBList.get(i).get("FreezeStatus").toString().equals("Y")) {
										BenQUser.setFreeze(true);
										BenQUser.setViewOnlyMode(true);
									}else{
										BenQUser.setFreeze(false);
										BenQUser.setViewOnlyMode(false);
									}
									mySharedPreferencesManager.setfamilyboardID(
											FBList.get(i).get("FBID").toString(),BenQUser.getUsername());
									BenQUser.setFamilyboardID(FBList.get(i).get("FBID").toString());
									BenQUser.setAdminLoginID(FBList.get(i).get("AdminLoginID").toString());
									myAmazonFBPath = BenQUser.getAdminLoginID()+ "/familyboard-thumbnail/" + 
											BenQUser.getFamilyboardID() + "/family.jpg";
									BenQUser.setFBName(FBList.get(i).get("FBName").toString());
									BenQUser.setIsAdmin(FBList.get(i).get("IsAdmin").toString());
									fbID = BenQUser.getFamilyboardID();
									break;
								}
							}
						}
						
						//還是沒有admin帶入最早人員
						if (fbID == null || fbID.equals("")) {

							mySharedPreferencesManager
									.setfamilyboardID(FBList.get(0).get("FBID")
											.toString(),BenQUser.getUsername());

							if (FBList.get(0).get("FreezeStatus").toString().equals("Y")) {
								BenQUser.setFreeze(true);
								BenQUser.setViewOnlyMode(true);
							}else{
								BenQUser.setFreeze(false);
								BenQUser.setViewOnlyMode(false);
							}
							
							BenQUser.setFamilyboardID(FBList.get(0).get("FBID")
									.toString());
							BenQUser.setAdminLoginID(FBList.get(0)
									.get("AdminLoginID").toString());
							myAmazonFBPath = BenQUser.getAdminLoginID()
									+ "/familyboard-thumbnail/"
									+ BenQUser.getFamilyboardID() + "/family.jpg";
						
							BenQUser.setFBName(FBList.get(0).get("FBName")
									.toString());
							BenQUser.setIsAdmin(FBList.get(0)
									.get("IsAdmin").toString());

						}

					} else {
						// An account with no boards shows error 10002 and fails the login.
						FAMIErrorMessage.showErrorCode(SignInActivity.this, true, false,
								10002, "No FB");
						result_success = false;
					}

					// 回傳errorcode
				} else if (eventCode == 2) {
					// Event 2 carries a ResultCode. Only 9901 shows a message (code 10001); every
					// event-2 code fails the login.
					myErrorCode = Integer.parseInt(result.get("ResultCode")
							.toString());
					if (myErrorCode == 9901)
						FAMIErrorMessage.showErrorCode(SignInActivity.this,
								true, false, 10001, "No FB");
					result_success = false;
				} else {
					// Any event other than 1 or 2 is treated as no network.
					NoNetwork = true;
					result_success = false;
				}

			}
		});

		return result_success;
	}

	/**
	 * Copies the profile and the storage credentials from the result into the user holder. Its
	 * success decides whether GetProfileTask continues the chain.
	 */
	public boolean getProfile(String id) {
		result_success = false;
		controller.getProfile(id, new ExecuteListener() {

			@Override
			public void executeFinished(int eventCode,
					HashMap<String, Object> result) {
				if (eventCode == 1) {
					result_success = true;
					BenQUser.setNickname(result.get("NickName")
							.toString());
					BenQUser.setBirthday(result.get("Birthday")
							.toString());
					BenQUser.setEmail(result.get("Email")
							.toString());
					BenQUser.setIDcolor(result.get("IDcolor")
							.toString());
					BenQUser.setTotalSpace(result.get("TotalSpace")
							.toString());
					BenQUser.setFreeSpace(result.get("FreeSpace")
							.toString());
					BenQUser.setIDpic(result.get("IDpic")
							.toString());
					
					BenQUser.setSessionToken(result.get("SessionToken")
							.toString());
					BenQUser.setAccessKeyId(result.get("AccessKeyId")
							.toString());
					BenQUser.setSecretAccessKey(result.get("SecretAccessKey")
							.toString());
					BenQUser.setExpiredate(result.get("Expiredate")
							.toString());

					BenQUser.setBucket(result.get("BucketName")
							.toString());

				} else if (eventCode == 2) {
					if (Integer.parseInt(result.get("ResultCode").toString()) == 9901)
						FAMIErrorMessage.showErrorCode(SignInActivity.this,
								true, false, 1018, "No FB");
					result_success = false;
				} else {
					NoNetwork = true;
					result_success = false;
				}
			}
		});
		return result_success;
	}

	/**
	 * On success, passes the member, admin flag, credentials, expiry and prefix path to the user
	 * holder in one setFBAccessToken call.
	 */
	public boolean getFBAccessToken(String fbid, String loginid,
			String loginpwd, String expiretime) {
		result_success = false;
		controller.getFBAccessToken(fbid, loginid, loginpwd, expiretime,
				new ExecuteListener() {

					@Override
					public void executeFinished(int eventCode,
							HashMap<String, Object> result) {

						if (eventCode == 1) {
							result_success = true;

							String MemberId = result.get("MemberId")
									.toString();
							String IsAdmin = result.get("IsAdmin").toString();
							String SessionToken = result.get("SessionToken")
									.toString();
							String AccessKeyId = result.get("AccessKeyId")
									.toString();
							String SecretAccessKey = result
									.get("SecretAccessKey").toString();
							String Expiredate = result.get("Expiredate")
									.toString();
							String PrefixPath = result.get("PrefixPath")
									.toString();
							BenQUser.setBucket(result.get("BucketName")
									.toString());
							BenQUser.setFBAccessToken(MemberId, IsAdmin,
									SessionToken, AccessKeyId, SecretAccessKey,
									Expiredate, PrefixPath);
						} else if (eventCode == 2) {
							myErrorCode = Integer.parseInt(result.get(
									"ResultCode").toString());
							// Result code 1018 wipes the saved account, so the next launch does
							// not retry it automatically.
							if (myErrorCode == 1018) {
								SaveAccuntEditor.putString("SaveAccount", "");
								SaveAccuntEditor.putString("LastUseUser", "");
								SaveAccuntEditor.commit();
							}
							result_success = false;
							if (eventCode == 10000)
								NoNetwork = true;
						} else {
							NoNetwork = true;
							result_success = false;
						}

					}
				});

		return result_success;
	}

	/**
	 * Queues the 600-337 thumbnail of every history entry and starts DownloadService once if any
	 * were queued. It then stores the list, which is empty when HistoryCount is 0, for later
	 * screens.
	 */
	public boolean getPhotobar(String fbid, String datetime) {
		controller.getPhotoBar(fbid, datetime, new ExecuteListener() {

			@Override
			public void executeFinished(int eventCode,
					HashMap<String, Object> result) {
				if (eventCode == 1) {
					getPhotoBarList_success = true;
					ArrayList<HashMap<String, Object>> HistoryList = new ArrayList<HashMap<String, Object>>();
					// 登入做drop歷史影片列表
					boolean isNeedDownload = false;
					int HistoryListCount = Integer.parseInt(result.get(
							"HistoryCount").toString());
					if (HistoryListCount > 0) {
						HistoryList = (ArrayList<HashMap<String, Object>>) result.get("historyResult");
						HashMap<String, Object> hash;
						for (int i = 0; i < HistoryListCount; i++) {
							hash = HistoryList.get(i);
							String size = hash.get("FileSize").toString();
							String downloadthumbnailPath = hash.get("ThumbnailPath") 
									+ "600-337.jpg";
							String localPath = BenQUser.CacheDataPath
									+ downloadthumbnailPath;
							DownloadService.addDownloadItem("",
									downloadthumbnailPath, localPath, size,
									2);
						}
						isNeedDownload = true;
					}

					if (isNeedDownload) {
						System.out
								.print("Start Intent to get photoBar pics !!!!");
						Intent intent = new Intent();
						intent.setClass(SignInActivity.this, DownloadService.class);
						startService(intent);
					}
					BenQUser.setListData(HistoryList);
				} else if (eventCode != 2) {
					getPhotoBarList_success = false;
				}
			}
		});
		return getPhotoBarList_success;
	}

	/**
	 * Collects the result of one notification file request for NotificationFileListTask to read
	 * after the controller call.
	 */
	class NotificationFileListListener implements ExecuteListener {

		private int fileSize;
		private ArrayList<HashMap<String, Object>> fileList;
		private boolean event = false;

		@Override
		public void executeFinished(int eventCode,
				HashMap<String, Object> result) {

			// event becomes true only for event 1 with ResultCode 1. Any other outcome leaves it
			// false.
			if (eventCode == 1) {
				Log.i(TAG, "NotificationListListener=EVENT_RESULT_OK");

				if (result != null
						&& (Integer) result.get("ResultCode") == 1) {
					fileSize = (Integer) result.get("ReturnCount");
					fileList = (ArrayList<HashMap<String, Object>>) result.get("result");
					event = true;
				}

			} else {
				Log.i(TAG, "NotificationListListener=result is not OK");
				// On failure the list is left empty rather than null.
				if (fileList == null) { 
					fileList = new ArrayList<HashMap<String, Object>>();
				} else {
					fileList.clear();
				}
			}
		}

		public boolean getEventCode() {
			return event;
		}

		public int getFileSize() {
			return fileSize;
		}
		public ArrayList<HashMap<String, Object>> getFileList() {
			return fileList;
		}
	}

	/**
	 * Runs after a PFF push. It reads nid from the push extra, using 0 if the JSON fails to parse,
	 * then fetches the notification's files and builds a player intent.
	 */
	class NotificationFileListTask extends
			AsyncTask<Object, Void, Boolean> {

		private Context context;
		private Intent intent;
		private Bundle bundle;

		@Override
		protected Boolean doInBackground(Object... params) {
			context = (Context) params[0];
			bundle = (Bundle) params[1];
			int notifycationID = 0;
			try {
				JSONObject json = new JSONObject(
						bundle.getString(JPushInterface.EXTRA_EXTRA));
				notifycationID = json.getInt("nid");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			ResultController controller = new ResultController(
					context,
					"http://vod.service.example/tvservice_api/api/response.php");
			String familyboardID = BenQUser.getFamilyboardID();
			String s = String.valueOf(notifycationID);

			NotificationFileListListener notificationFile = new NotificationFileListListener();
			controller.getFBNotificationFileList(familyboardID, s,
					notificationFile);
			// The short-circuit matters: with event 1 but a ResultCode other than 1, event stays
			// false and the list stays null, so size is never called on null.
			if (notificationFile.getEventCode()
					&& notificationFile.getFileList().size() > 0) {
				ArrayList<HashMap<String, Object>> fileList = notificationFile
						.getFileList();
				ArrayList<String> allPath = new ArrayList<String>();
				ArrayList<String> allThumbnailPath = new ArrayList<String>();
				ArrayList<String> allFileSize = new ArrayList<String>();
				ArrayList<String> allMDate = new ArrayList<String>();
				// The first file is the one to play. The parallel lists below keep every file's
				// path, thumbnail, size and date in the same order.
				String PlayPath = (String) fileList.get(0).get("FilePath");
				String PlaySize = (String) fileList.get(0).get("FileSize");

				for (HashMap<String, Object> hash : fileList) {
					allPath.add((String) hash.get("FilePath"));
					allThumbnailPath
							.add((String) hash.get("ThumbnailPath"));
					allFileSize.add((String) hash.get("FileSize"));
					allMDate.add((String) hash.get("MDate"));
				}
				BenQUser.setGoToPlayer(true);

				intent = new Intent(context,
						FamilyBoardVideoPlayer.class);
				Bundle bundle = new Bundle();
				bundle.putString("PlayPath", PlayPath);
				bundle.putString("PlaySize", PlaySize);
				bundle.putStringArrayList("Path", allPath);
				bundle.putStringArrayList("ThumbnailPath", allThumbnailPath);
				bundle.putStringArrayList("Size", allFileSize);
				bundle.putStringArrayList("MDate", allMDate);
				bundle.putBoolean("IsMemo", true);
				intent.putExtras(bundle);
				intent.putExtra("class",
						"com.BraroVex.FAMImobile.Gallery.FamilyBoardGallery");
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// The player opens only if files were found, but the activity finishes either way.
			if (result) {
				BenQUser.setLogin(true);
				context.startActivity(intent);
			}
			
			initialMPDialog();
			finish();

			// This task can also start from uiHandler before setView has run, when btnOk is still
			// null.
			if(btnOk != null){
				btnOk.setEnabled(true);
			}
			isLogin = false;
		}
	}

	/**
	 * Can be called any number of times; it dismisses a showing dialog and drops the reference so
	 * the next call does nothing.
	 */
	private void initialMPDialog() {
		if (mpDialog != null) {
			if (mpDialog.isShowing()) {
				mpDialog.dismiss();
			}
			mpDialog = null;
		}
	}

	private void processSettingLinkDB() {
		mToDoDB = new ToDoDB(this);
		db = mToDoDB.getReadableDatabase();
		db.execSQL("update login_info set login_status = 'logout'");
		db.close();
	}
}

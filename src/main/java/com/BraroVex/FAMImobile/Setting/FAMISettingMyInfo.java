/*
 * Shows and edits the signed-in user's own profile inside a settings screen: nickname, birthday,
 * email, a profile colour and a profile picture. After the layout is inflated, init binds the
 * child views and fills them from the static user store. It then starts a background task that
 * fetches the colour and picture path from the server and downloads the picture into the local
 * cache. Edits from the text fields, the birthday picker and the colour grid all go through
 * processUpdateAccount, which sends the whole profile and, on success, writes it back into the
 * user store. A new picture is written to the cache and queued for upload, and a refresh request
 * follows when the upload service reports success; localPath, IdPicPath and colorString are shared
 * by the tasks, handlers and dialogs and stay null until the profile fetch succeeds.
 */
package com.BraroVex.FAMImobile.Setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.BraroVex.FAMImobile.FAMIScroll.DateDialog;
import com.BraroVex.FAMImobile.FAMIScroll.DateListener;
import com.BraroVex.FAMImobile.Gallery.CreateBitmapThumbnail;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.VideoPlayer.FamilyBoardVideoPlayerController;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.api.service.UploadService;
import com.BraroVex.FAMImobile.common.BenQUser;
import com.BraroVex.FAMImobile.common.FamilyBoardEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Inflated from XML through the two-argument constructor; no child view is usable until init has
 * run, because every view field is looked up there.
 */
public class FAMISettingMyInfo extends RelativeLayout {

	private String TAG = "FAMISettingMyInfo";
	/**
	 * Root for every local file this class reads, writes or deletes; server paths are appended to
	 * it, and isInsideCache checks against it.
	 */
	private final String SDCARD_PATH = BenQUser.CacheDataPath;

	private FamilyBoardEditText nickName;
	private EditText birthday;
	private FamilyBoardEditText email;
	private ImageView myPicture;
	private ImageView colorBox;
	private RelativeLayout myColor;
	private Bitmap bm;
	private Context context;

	private DateDialog birthdayChooseDialog;
	private FamilyBoardVideoPlayerController.callChooseFromDialog callChooseForm;
	private FAMISetting.SetPhoto setPhoto;
	private FAMISetting.LoadingDialog loadingDialog;
	private Bitmap Idbitmap;
	/**
	 * Runs after the superclass constructor, so getContext already returns the context passed in.
	 */
	private Resources resources = getContext().getResources();

	private GetProfileTask mGetProfileTask = null;
	private UpdateAccountTask mUpdateAccountTask = null;
	private RefreshIDPicTask mRefreshIDPicTask = null;
	private ResultController control;
	private GridView ColorGridView;
	private SimpleAdapter ColorItems;
	private Dialog myColorDialog;
	private ArrayList<HashMap<String, Object>> ColorItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Twenty colour resources; setMyColorDialog builds exactly twenty grid cells in this order and
	 * ItemClickListener indexes this array by grid position, so both must stay in step.
	 */
	private int[] colorArray = new int[] { R.color.light_yellow, R.color.orange,
			R.color.red, R.color.fuchsia, R.color.tomato,
			R.color.medium_blue, R.color.dodger_blue, R.color.sky_blue,
			R.color.lawngreen, R.color.medium_aquamarine, R.color.violet,
			R.color.pink, R.color.green, R.color.tan, R.color.mdnight_blue,
			R.color.brown, R.color.dim_gray, R.color.light_gray,
			R.color.goldenrod, R.color.pale_green };

	/**
	 * Server-side picture path from the profile, used both as the upload target and as the
	 * download source.
	 */
	private String IdPicPath = null;
	/**
	 * Cache file for the picture, SDCARD_PATH plus IdPicPath; while it is null, getMyPic returns
	 * early.
	 */
	private String localPath = null;
	/**
	 * Current colour as six hex digits without a leading hash, sent with every account update.
	 */
	private String colorString = null;
	private ArrayList<HashMap<String, Object>> resultList = new ArrayList<HashMap<String, Object>>();

	public FAMISettingMyInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Call once after inflation. processView must bind the views before processControllers fills
	 * them and attaches listeners, and control must exist before getProfile starts the task that
	 * uses it. The loading dialog is only shown when not already visible, and getProfile may
	 * dismiss it at once.
	 */
	public void init(FAMISetting.SetPhoto set,
			FamilyBoardVideoPlayerController.callChooseFromDialog callChooseForm,
			FAMISetting.LoadingDialog loadingDialog) {
		setPhoto = set;
		this.callChooseForm = callChooseForm;
		this.loadingDialog = loadingDialog;
		if (!loadingDialog.isShow()) {
			loadingDialog.show(R.string.setting_myinfo_loading);
		}
		control = new ResultController(context,
				"http://media-host.example/tvservice_api/api/response.php");
		processFile();
		processView();
		processControllers();
		getProfile();
		processDialog();
	}

	/**
	 * Clears the cached thumbnail folder of every entry in the shared result list, keeping the
	 * current board picture.
	 */
	public void processFile() {
		resultList = FAMISetting.getResultList();
		for (int i = 0; i < resultList.size(); i++) {
			deleteFile(resultList.get(i).get("FBThumbnailPath").toString());
		}
	}

	/**
	 * Dropping the last ten characters turns a path ending in family.jpg into its folder:
	 * cache/a/b/family.jpg gives cache/a/b/ with its trailing separator. A path shorter than ten
	 * characters throws StringIndexOutOfBoundsException. Every entry in that folder is deleted
	 * except the one matching the current board picture.
	 */
	public void deleteFile(String fbPath) {
		String localPath = SDCARD_PATH + fbPath;
		String folderPath = localPath.substring(0, (localPath.length() - 10));
		Log.d(TAG, "folderPath: " + folderPath);
		if (!isInsideCache(folderPath)) {
			return;
		}
		// Built from the admin login and current board IDs and compared as an exact string with
		// each entry's getPath, so it is only kept when both are spelled the same way.
		String CurrentLocalPath = SDCARD_PATH + BenQUser.getAdminLoginID()
				+ "/familyboard-thumbnail/" + BenQUser.getFamilyboardID()
				+ "/family.jpg";
		File f = new File(folderPath);
		if (f.exists() && f.isDirectory()) {
			for (File temp : f.listFiles()) {
				if (!temp.getPath().equals(CurrentLocalPath)) {
					temp.delete();
				}
			}
		}
	}

	/**
	 * Resolves both paths to canonical form, which removes .. segments and follows links, then
	 * requires the target to start with the base plus a separator. With base /data/cache,
	 * /data/cache/u/x.jpg passes, while /data/cache2/x.jpg and /data/cache/../x fail. A null path
	 * or an IOException counts as outside.
	 */
	private boolean isInsideCache(String path) {
		if (path == null) {
			return false;
		}
		try {
			String base = new File(SDCARD_PATH).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base
					+ File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Binds the child views and gives both custom text fields the same three background drawables
	 * and a limit size of ten with its limit display hidden.
	 */
	public void processView() {
		nickName = (FamilyBoardEditText) findViewById(R.id.myinfo_user_name);
		nickName.setBackgroundResource(R.drawable.nor_text_field,
				R.drawable.typing_text_field, R.drawable.typing_text_field);
		nickName.setLimitTextSize(10);
		nickName.setLimitVisibility(false);

		birthday = (EditText) findViewById(R.id.myinfo_user_birthday);

		email = (FamilyBoardEditText) findViewById(R.id.myinfo_user_email);
		email.setBackgroundResource(R.drawable.nor_text_field,
				R.drawable.typing_text_field, R.drawable.typing_text_field);
		email.setLimitTextSize(10);
		email.setLimitVisibility(false);

		myPicture = (ImageView) findViewById(R.id.myinfo_photo);
		myPicture.setFocusable(true);

		colorBox = (ImageView) findViewById(R.id.myinfo_user_color_box);
		myColor = (RelativeLayout) findViewById(R.id.myinfo_user_color);
	}

	public void processControllers() {

		// An empty stored value leaves the layout's own text in place.
		if (!BenQUser.getNickname().equals("")) {
			nickName.setText(BenQUser.getNickname());
		}

		if (!BenQUser.getBirthday().equals("")) {
			birthday.setText(BenQUser.getBirthday());
		}
		if (!BenQUser.getEmail().equals("")) {
			email.setText(BenQUser.getEmail());
		}

		nickName.setOnFBFocusChangeListener(editTextFocusChangeListener);
		email.setOnFBFocusChangeListener(editTextFocusChangeListener);
		
		nickName.setOnFBEditorActionListener(editorListener);
		email.setOnFBEditorActionListener(editorListener);

		// A tap hides the soft keyboard and opens a date dialog instead of editing the text.
		birthday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}

				// A stored value like 1990-5-7 splits into three parts and opens the dialog at
				// 1990, month index 4, day 7, because one is subtracted from the month. Any other
				// part count, including an empty birthday, opens the dialog at its default date; a
				// non-numeric part throws NumberFormatException.
				String[] birthdayParts = BenQUser.getBirthday().split("\\-");
				if (birthdayParts.length == 3) {
					birthdayChooseDialog = new DateDialog(
							context,
							Integer.valueOf(birthdayParts[0]),
							Integer.valueOf(birthdayParts[1])-1,
							Integer.valueOf(birthdayParts[2]));
				} else {
					birthdayChooseDialog = new DateDialog(context);
				}

				birthdayChooseDialog.show();

				birthdayChooseDialog.setDateListener(new DateListener() {

					@Override
					public void onDate(int year, int month, int day) {
						// Adds the month back, so index 4 is written as 1990-5-7 without zero
						// padding; an update is sent only when this text differs from the stored
						// birthday.
						birthday.setText(year + "-" + (month + 1) + "-" + day);
						if (!birthday.getText().toString()
								.equals(BenQUser.getBirthday()))
							processUpdateAccount();
					}

				});
			}

		});

		myColor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The grid is rebuilt on every open so the tick follows the latest colorString.
				setMyColorDialog();
				myColorDialog.show();
			}

		});

		myPicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Selects output target 3 on the shared photo handler before the chooser dialog is
				// shown.
				setPhoto.outputTo(3);
				callChooseForm.call().show();
			}

		});
	}

	/**
	 * Must run before the first colour click, since setMyColorDialog looks its views up inside
	 * this dialog.
	 */
	public void processDialog() {
		myColorDialog = new Dialog(context, R.style.Setting_Dialog);
		myColorDialog.setContentView(R.layout.widget_setting_dialog_my_color);
	}

	public void setMyColorDialog() {
		ColorGridView = (GridView) myColorDialog
				.findViewById(R.id.color_gridview);
		Button cancel = (Button) myColorDialog.findViewById(R.id.btn_cancel);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				myColorDialog.dismiss();
			}

		});

		// Drops the previous twenty cells so reopening the dialog does not append duplicates.
		if (ColorItem != null) {
			ColorItem.clear();
		}

		for (int i = 0; i < 20; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();

			String checkColorString = resources.getString(colorArray[i]);
			Log.d(TAG, "colorArray :" + resources.getString(colorArray[i]));
			// A colour resource reads back as #AARRGGBB, for example #ff112233; removing the first
			// three characters leaves 112233, the same form held in colorString, so only the
			// matching cell gets the tick key.
			checkColorString = checkColorString.substring(3,
					checkColorString.length());
			if (checkColorString.equals(colorString)) {
				map.put("Color", colorArray[i]);
				map.put("choose_color_tick", R.drawable.settings_tick);
				ColorItem.add(map);
			} else {
				map.put("Color", colorArray[i]);
				ColorItem.add(map);
			}
		}

		// Maps the Color value to the choose_color view and the tick drawable to check_color.
		ColorItems = new SimpleAdapter(context, ColorItem,
				R.layout.widget_setting_color_box, new String[] { "Color",
						"choose_color_tick" }, new int[] { R.id.choose_color,
						R.id.check_color });
		ColorGridView.setAdapter(ColorItems);
		ColorGridView.setOnItemClickListener(new ItemClickListener());
		ColorItems.notifyDataSetChanged();
	}

	/**
	 * Recycles the previously held picture before replacing it, so no other holder of that old
	 * bitmap may draw it again. A null bitmap reaches processUploadAndRefresh, where compress
	 * throws and the failure toast is shown.
	 */
	public void setPicBitmap(Bitmap bitmap) {
		if (Idbitmap != null) {
			Idbitmap.recycle();
		}
		Idbitmap = bitmap;
		Log.i(TAG, "bitmap is null??" + (bitmap == null ? "Y" : "N"));
		myPicture.setImageBitmap(bitmap);
		processUploadAndRefresh(bitmap);
	}

	/**
	 * Writes the picture to username/system/username.jpg in the cache, replacing any earlier file,
	 * then queues it for upload to IdPicPath with its byte size and its modification time in whole
	 * seconds, so 1700000123456 ms becomes 1700000123. After starting the upload service it calls
	 * getMyPic and registers a handler that starts the ID picture refresh when the upload reports
	 * what equal to 1. Any exception, such as a missing system folder, shows the update-failed
	 * toast.
	 */
	public void processUploadAndRefresh(Bitmap bitmap) {
		String localPath = SDCARD_PATH + BenQUser.getUsername() + "/system/"
				+ BenQUser.getUsername() + ".jpg";
		Log.d(TAG, "localPath: " + localPath);
		File f = new File(localPath);
		if (f.exists()) {
			f.delete();
		}

		try {
			FileOutputStream fos = new FileOutputStream(localPath);
			if (fos != null) {
				try {
					// 把Bitmapfile輸出到指定的檔案中
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
					fos.flush();
				} finally {
					// Closing in finally releases the stream even when compress or flush throws.
					fos.close();
				}
			}

			String uploadPath = IdPicPath;
			UploadService.addFBUploadItem(BenQUser.getFamilyboardID(),
					String.valueOf(f.length()), BenQUser.getMemberId(), "", "",
					String.valueOf(f.lastModified() / 1000), localPath,
					uploadPath, "file", "/" + f.getName(), f.getName(), false,
					1);

			Intent intent = new Intent();
			intent.setClass(context, UploadService.class);
			context.startService(intent);

			getMyPic();
			UploadService
					.setNotMedia_Handler(new Handler() {
						@Override
						public void handleMessage(Message msg) {

							if (msg.what == 1) {
								Log.d(TAG, "Upload Success!!");
								refreshIdPic();
							}
							super.handleMessage(msg);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context,
					resources.getString(R.string.update_failed),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Creates a new task on each call, because one AsyncTask instance can only be executed once.
	 */
	public void refreshIdPic() {
		Log.d(TAG, "arrived!!!refreshIdPic()");
		mRefreshIDPicTask = new RefreshIDPicTask();
		mRefreshIDPicTask.execute();
	}

	public void getProfile() {
		mGetProfileTask = new GetProfileTask();
		mGetProfileTask.execute();
		Log.d(TAG, "getFile");
		// Dismisses the loading dialog right after the task starts when a board path is already
		// selected, without waiting for the profile result.
		if (FamilyBoardSelect.getFBPath() != null
				&& !FamilyBoardSelect.getFBPath().equals("")) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Compares the nickname and then the email text with an empty string; on a match it shows a
	 * toast and resets that field to the stored value instead of starting the update. The task
	 * sends every field and colorString together, so each call submits the whole profile.
	 */
	public void processUpdateAccount() {
		if (!nickName.getText().equals("")) {
			if (!email.getText().equals("")) {
				mUpdateAccountTask = new UpdateAccountTask();
				mUpdateAccountTask.execute();
			} else {
				Toast.makeText(context,
						context.getResources().getString(R.string.email_not_null),
						Toast.LENGTH_LONG).show();
				email.setText(BenQUser.getEmail());
			}
		} else {
			Toast.makeText(context,
					context.getResources().getString(R.string.nickname_not_null),
					Toast.LENGTH_LONG).show();
			nickName.setText(BenQUser.getNickname());
		}
	}

	/**
	 * Returns at once until the profile fetch has set localPath inside the cache. Otherwise it
	 * queues a download of IdPicPath into localPath, registers a handler and starts the download
	 * service. The handler reacts only to what equal to 2 for this exact path and decodes a 173 by
	 * 173 thumbnail; a missing or empty file is just logged, and a failed decode starts the
	 * one-second retry loop.
	 */
	public void getMyPic() {

		Log.d(TAG, "download file");

		if (!isInsideCache(localPath)) {
			return;
		}

		DownloadService.addDownloadItem("", IdPicPath, localPath, "0", 2);

		Handler temp = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 2
						&& msg.obj.toString().equals(localPath)) {
					File f = new File(localPath);
					if (f.exists() && f.length() > 0) {
						Log.d(TAG, "getFile");
						bm = CreateBitmapThumbnail.create(localPath, 173,
								173, 3);
						if (bm == null) {
							retryHandler.postDelayed(retryDecode, 1000);
						} else {
							myPicture.setImageBitmap(bm);
						}
					} else {
						Log.d(TAG, "no File");
					}
				}
				super.handleMessage(msg);
			}
		};

		DownloadService.setNotMediaThumbnail_Service_Handler(temp);

		Intent intent = new Intent();
		intent.setClass(context, DownloadService.class);
		context.startService(intent);
	}

	Handler retryHandler = new Handler();
	// Retries loading the downloaded picture every second until it decodes
	// or the view is detached
	Runnable retryDecode = new Runnable() {
		@Override
		public void run() {
			if (getWindowToken() == null) {
				return;
			}
			// Uses the same size and final argument as getMyPic so both paths produce the same
			// thumbnail.
			bm = CreateBitmapThumbnail.create(localPath, 173, 173, 3);
			if (bm != null) {
				myPicture.setImageBitmap(bm);
			} else {
				retryHandler.postDelayed(retryDecode, 1000);
			}
		}
	};

	/**
	 * On losing focus, sends an update only when the field's text differs from the stored value,
	 * so leaving an unchanged field costs no request.
	 */
	FamilyBoardEditText.OnFBFocusChangeListener editTextFocusChangeListener = new FamilyBoardEditText.OnFBFocusChangeListener() {
		
		@Override
		public void onFocusChange(FamilyBoardEditText v, boolean hasFocus) {
			if (!hasFocus) {
				switch (v.getId()) {
				case R.id.myinfo_user_name:
					if (!nickName.getText().toString()
							.equals(BenQUser.getNickname())) {
						processUpdateAccount();
					}
					break;
				case R.id.myinfo_user_birthday:
					if (!birthday.getText().toString()
							.equals(BenQUser.getBirthday())) {
						processUpdateAccount();
					}
					break;
				case R.id.myinfo_user_email:
					if (!email.getText().toString().equals(BenQUser.getEmail())) {
						processUpdateAccount();
					}
					break;
				}
			}
		}
	};

	View.OnClickListener editTextClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				v.setBackgroundDrawable(resources
						.getDrawable(R.drawable.typing_text_field));
			}
		}

	};
	
	/**
	 * Applies the same per-field comparison with the stored value before updating, then hides the
	 * keyboard and returns true so the action is consumed.
	 */
	FamilyBoardEditText.OnFBEditorActionListener editorListener = new FamilyBoardEditText.OnFBEditorActionListener() {
		
		@Override
		public boolean onEditorAction(FamilyBoardEditText v, int keycode,
				KeyEvent keyevent) {
			switch (v.getId()) {
			case R.id.myinfo_user_name:
				if (!nickName.getText().equals(
						BenQUser.getNickname())) {
					processUpdateAccount();
				}
				break;
			case R.id.myinfo_user_birthday:
				if (!birthday
						.getText()
						.toString()
						.equals(BenQUser.getBirthday())) {
					processUpdateAccount();
				}
				break;
			case R.id.myinfo_user_email:
				if (!email.getText().equals(
						BenQUser.getEmail())) {
					processUpdateAccount();
				}
				break;
			}
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			return true;
		}
	};

	/**
	 * position indexes colorArray directly, which holds because setMyColorDialog adds cells in
	 * array order. colorString is set before processUpdateAccount so the update sends the new
	 * colour; the box already shows it whether or not the update succeeds.
	 */
	public class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			colorString = resources.getString(colorArray[position]);
			colorString = colorString.substring(3, colorString.length());
			colorBox.setBackgroundColor(Color.parseColor("#" + colorString));
			processUpdateAccount();
			myColorDialog.dismiss();

		}

	}

	/**
	 * Fetches the profile of the signed-in user, refreshing the access token first when
	 * checkAccessToken returns true. doInBackground returns whatever success holds once
	 * control.getProfile returns; the callback fills color, IdPicPath and localPath.
	 */
	public class GetProfileTask extends AsyncTask<String, Void, Boolean> {
		boolean success = false;
		private String loginId = BenQUser.getUsername();
		private String color = null;
		private String AccessKeyId = null;
		private String SecretAccessKey = null;
		private String SessionToken = null;

		@Override
		protected Boolean doInBackground(String... params) {

			if (ResultController.checkAccessToken()) {
				control.updateFBToken(context,
						"http://media-host.example/tvservice_api/api/response.php");
			}

			Log.d("getProfile", "getProfileTest!!");
			control.getProfile(loginId, new ExecuteListener() {

				public void executeFinished(int eventCode,
						HashMap<String, Object> result) {

					if (eventCode == 1) {
						success = true;
						color = result.get("IDcolor").toString();
						IdPicPath = result.get("IDpic").toString();

						localPath = SDCARD_PATH + IdPicPath;

						Log.d(TAG, "Color: " + color);
						Log.d(TAG, "IdPicPath: " + IdPicPath);
						Log.d(TAG, "localPath: " + localPath);
						Log.d(TAG,
								"AccessKeyId: "
										+ BenQUser.getAccessKeyId());
					} else {
						Log.d(TAG, "getProfile Fail!!");
						success = false;
					}
				}

			});
			return success;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// Deletes the cached picture before downloading again so an old file is not shown;
				// a path outside the cache skips both steps.
				if (isInsideCache(localPath)) {
					File f = new File(localPath);
					if (f.exists()) {
						f.delete();
					}
					getMyPic();
				}

				// Without a server colour, violet is used and stored in the same six-digit form as
				// a picked colour.
				if (color == null) {// check color
					colorBox.setBackgroundResource(R.color.violet);
					colorString = resources.getString(R.color.violet);
					colorString = colorString.substring(3,
							colorString.length());
				} else {
					// The hash is prepended here, so the server value must be bare hex digits;
					// Color.parseColor throws IllegalArgumentException otherwise.
					colorBox.setBackgroundColor(Color.parseColor("#" + color));
					colorString = color;
				}
			}
		}
	}

	/**
	 * The field values are read and trimmed when the task object is created in
	 * processUpdateAccount, so later typing does not change what is sent, while colorString is
	 * read later in doInBackground. The stored password is passed in both password positions of
	 * updateAccount.
	 */
	public class UpdateAccountTask extends AsyncTask<String, Void, Boolean> {
		boolean sucess = false;
		private String nickNameText = nickName.getText().toString().trim();
		private String birthdayText = birthday.getText().toString().trim();
		private String emailText = email.getText().toString().trim();
		private String loginId = BenQUser.getUsername();
		private String psW = BenQUser.getPassword();

		private String emailError = null;
		private String updateSuccess = null;
		private String updateFailed = null;
		private String resultCode = null;

		@Override
		protected Boolean doInBackground(String... params) {

			Log.d("update", "nickName!!" + nickNameText);
			Log.d("update", "birthday!!" + birthdayText);
			Log.d("update", "email!!" + emailText);
			Log.d("update", "color!!" + colorString);

			control.updateAccount("", loginId, psW, psW, nickNameText,
					birthdayText, emailText, colorString,
					new ExecuteListener() {

						public void executeFinished(int eventCode,
								HashMap<String, Object> result) {

							// resultCode is kept only when a result map arrives, and onPostExecute
							// uses it to tell an email rejection from other failures.
							if (result != null)
								resultCode = result.get("ResultCode").toString();

							if (eventCode == 1) {
								Log.d(TAG, resultCode);
								sucess = true;
							} else if (eventCode == 2) {
								Log.d(TAG, "EVENT_RESULT_ERROR");
								sucess = false;
							} else if (eventCode == 4) {
								Log.d(TAG, "EVENT_RESULT_JSON_PARSING_ERROR");
								sucess = false;
							} else if (eventCode == 5) {
								Log.d(TAG, "EVENT_RESULT_NO_JSON_DATA_ERROR");
								sucess = false;
							}
						}
					});

			return sucess;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
			// On success the stored values are replaced, so later focus and editor checks compare
			// against what was just sent. Result code 1004 shows the email error, any other
			// failure shows the generic message, and in both cases the fields keep the rejected
			// text.
			if (result) {
				updateSuccess = resources.getString(R.string.update_success);
				Toast.makeText(context, updateSuccess, Toast.LENGTH_SHORT)
						.show();
				BenQUser.setNickname(nickNameText);
				BenQUser.setBirthday(birthdayText);
				BenQUser.setEmail(emailText);
				BenQUser.setIDcolor(colorString);

			} else if ("1004".equals(resultCode)) {
				emailError = resources.getString(R.string.email_error);
				Toast.makeText(context, emailError, Toast.LENGTH_SHORT).show();
			} else {
				updateFailed = resources.getString(R.string.update_failed);
				Toast.makeText(context, updateFailed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Asks the server to refresh the ID picture after an upload; without an onPostExecute, the
	 * outcome is only logged.
	 */
	public class RefreshIDPicTask extends AsyncTask<String, Void, Boolean> {
		boolean sucess = false;
		private String loginId = BenQUser.getUsername();

		@Override
		protected Boolean doInBackground(String... params) {

			control.refreshIDPic(loginId, new ExecuteListener() {

				public void executeFinished(int eventCode,
						HashMap<String, Object> result) {

					// Guards against a null result map so the failure branches can still log.
					String resultCode = result == null ? null : result.get("ResultCode").toString();
					if (eventCode == 1) {
						sucess = true;
						Log.d(TAG, resultCode + " Refresh ID Pic Success!!");
					} else if (eventCode == 2) {
						sucess = false;
						Log.d(TAG, "EVENT_RESULT_ERROR");
					} else if (eventCode == 4) {
						sucess = false;
						Log.d(TAG, "EVENT_RESULT_JSON_PARSING_ERROR");
					} else if (eventCode == 5) {
						sucess = false;
						Log.d(TAG, "EVENT_RESULT_NO_JSON_DATA_ERROR");
					}

				}

			});

			return sucess;
		}
	}
}

/*
 * Edits one family member's profile in a full-screen dialog: nickname, birthday, email, display
 * color and photo. On create it fills the fields from the constructor values and loads the photo
 * from localPath, or queues a download and decodes the file when the download service signals. OK
 * starts UpdateAccountTask only when a field or the picked color differs from the original values,
 * then reports back through EditProfileListener and closes the dialog. A new photo, passed in
 * through one of the bitmap or path methods, is written to a cache file and queued for upload. The
 * upload service is started only after GetFBAccessTokenTask has fetched fresh credentials.
 */
package com.BraroVex.FAMImobile.Setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.BraroVex.FAMImobile.FAMIScroll.DateDialog;
import com.BraroVex.FAMImobile.FAMIScroll.DateListener;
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
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Callers must call setEditProfileListener before the user can press OK or confirm a removal,
 * because those paths call mEditProfileListener without a null check.
 */
public class FAMISettingDialogEditProfile extends Dialog {

	private String TAG = "FAMISettingDialogEditProfile";
	
	private Context context;

	private ImageView myPic;// 照片

	private FamilyBoardEditText virtualMemberNickName;// 修改暱稱
	private EditText virtualMemberBirthday;// 修改生日
	private EditText virtualMemberEmail;// 修改信箱
	private RelativeLayout virtualMemberColor;// 修改顏色
	private ImageView colorBox;// 修改顏色
	private Button virtualMemberDialogOk;// OK button
	private DateDialog birthdayChooseDialog;
	/**
	 * Field initializers run after the Dialog constructor has finished, so getContext() already
	 * returns the context passed to super.
	 */
	private Resources resources = getContext().getResources();// get resources

	private Dialog myColorDialog;
	private GridView ColorGridView;
	private SimpleAdapter ColorItems;
	private Bitmap bmp;

	private UpdateAccountTask mUpdateAccountTask = null;

	private ArrayList<HashMap<String, Object>> ColorItem = new ArrayList<HashMap<String, Object>>();

	/**
	 * Holds twenty entries; setMyColorDialog loops exactly 20 times and ItemClickListener indexes
	 * this array by grid position, so the array, the loop bound and the grid must stay the same
	 * size.
	 */
	private int[] colorArray = { R.color.light_yellow, R.color.orange,
			R.color.red, R.color.fuchsia, R.color.tomato,
			R.color.medium_blue, R.color.dodger_blue, R.color.sky_blue,
			R.color.lawngreen, R.color.medium_aquamarine, R.color.violet,
			R.color.pink, R.color.green, R.color.tan,
			R.color.mdnight_blue, R.color.brown, R.color.dim_gray,
			R.color.light_gray, R.color.goldenrod, R.color.pale_green };

	// 拿到修改個人頁傳過來的資料
	private String nickName = null;
	private String birthday = null;
	private String email = null;
	private String color = null;
	/**
	 * Stays null until the user picks a grid color; null means "unchanged" both in the OK
	 * comparison and in the update request, which then sends color instead.
	 */
	private String colorString = null;

	// 修改暱稱、生日發上去的結果
	private String resultCode = null;

	// 抓取檔案用
	private String localPath = null;
	private String IdPicPath = null;
	private ResultController control;
	// get Access key
	private String AccessKeyId = null;
	private String SecretAccessKey = null;
	private String SessionToken = null;
	private String BucketName = null;

	
	private String realMemberId = null;// real MemberId
	/**
	 * If this is outside resultList's range, UpdateAccountTask throws IndexOutOfBoundsException on
	 * its background thread when it looks up the LoginID.
	 */
	private int memberId = 0; // index into resultList

	// family member data
	private ArrayList<HashMap<String, Object>> resultList = new ArrayList<HashMap<String, Object>>();

	// bitmap soft reference --> release image
	private ArrayList<SoftReference<Bitmap>> refreshBitmap = new ArrayList<SoftReference<Bitmap>>();
	
	/**
	 * Set only by the photo-change methods, each of which recycles the previous bitmap first; a
	 * non-null value tells the OK handler and UpdateAccountTask that the photo was changed.
	 */
	private Bitmap Idbitmap = null;

	private EditProfileListener mEditProfileListener = null;

	public interface EditProfileListener {
		void gotoMembersInfo();
	}

	private FAMISettingDialogRemove mFAMISettingDialogRemove;
	private FamilyBoardVideoPlayerController.callChooseFromDialog callChooseForm;
	private FAMISetting.SetPhoto setPhoto;
	// 接收dialog remove傳過來的監聽
	FAMISettingDialogRemove.RemoveListener mRemoveListener = new FAMISettingDialogRemove.RemoveListener() {
		// Forwards the remove dialog's callback to this dialog's listener, so the owner gets the
		// same gotoMembersInfo call as after a successful edit.
		public void gotoEditProfile() {
			mEditProfileListener.gotoMembersInfo();
		}

		public void gotoMembersInfoFromRemove() {
		}
	};

	private GetFBAccessTokenTask mGetFBAccessTokenTask = null;

	Handler delayHandler = new Handler();

	// retries decoding the photo until the file can be read
	Runnable run = new Runnable() {
		// Decodes localPath at full size; whenever decoding yields null it posts itself again on
		// delayHandler one second later, with no retry limit, until a bitmap is produced. Every
		// attempt adds a soft reference to refreshBitmap, even a null one.
		@Override
		public void run() {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true; // Tell to gc that whether it needs free
										// memory, the Bitmap can be cleared
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			try {
				// inNativeAlloc is set by reflection; where the field does not exist, the
				// exception is printed and decoding goes on with the other options.
				BitmapFactory.Options.class.getField("inNativeAlloc")
						.setBoolean(options, true);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// get dialog image
			bmp = BitmapFactory.decodeFile(localPath, options);
			refreshBitmap.add(new SoftReference<Bitmap>(bmp));

			if (bmp != null) {
				myPic.setImageBitmap(bmp);
			} else {
				// failed --> try again later
				delayHandler.postDelayed(run, 1000);
			}
		}
	};

	public FAMISettingDialogEditProfile(Context context, String nickName,
			String birthday, String email, String color, int memberId,
			String localPath, String IdPicPath, String realMemberId,
			FamilyBoardVideoPlayerController.callChooseFromDialog callChooseForm,
			FAMISetting.SetPhoto setPhoto) {
		// requestWindowFeature must run before any content view is set, which is why it is here
		// and not after setContentView in onCreate.
		super(context, R.style.Dialog_Fullscreen);
		this.context = context;
		this.nickName = nickName;
		this.birthday = birthday;
		this.email = email;
		this.color = color;
		this.memberId = memberId;
		this.localPath = localPath;
		this.IdPicPath = IdPicPath;
		this.realMemberId = realMemberId;
		this.callChooseForm = callChooseForm;
		this.setPhoto = setPhoto;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A ColorDrawable of 0 is fully transparent, so only the layout's own background shows
		// around the content.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.widget_setting_dialog_edit_profile);

		control = new ResultController(context,
				"http://vod.example/tvservice_api/api/response.php");
		// Replaces the empty initial list with the shared member list, which memberId indexes
		// later in UpdateAccountTask.
		resultList = FamilyBoardSelect.getResultList();
		// 先定位Dialog
		processDialog();
		// 設view
		processView();
	}

	// Dialog
	public void processDialog() {
		/* 設定顏色Dialog */
		myColorDialog = new Dialog(context, R.style.Setting_Dialog);
		// 加入自訂的layout
		myColorDialog
				.setContentView(R.layout.widget_setting_dialog_my_color);
	}

	public void processView() {

		myPic = (ImageView) findViewById(R.id.edit_profile_photo);// 照片
		virtualMemberNickName = (FamilyBoardEditText) findViewById(R.id.edit_profile_user_name);// 暱稱
		virtualMemberBirthday = (EditText) findViewById(R.id.edit_profile_user_birthday);// 生日
		virtualMemberEmail = (EditText) findViewById(R.id.edit_profile_user_email);// 信箱

		Log.d(TAG, "nickName: " + nickName);
		Log.d(TAG, "birthday: " + birthday);
		Log.d(TAG, "email: " + email);
		Log.d(TAG, "color: " + color);

		// 放入東西
		virtualMemberNickName.setText(nickName);
		virtualMemberBirthday.setText(birthday);
		// The literal string "null" marks a member with no email, and the field is then left
		// empty; email itself must not be a null reference or this line throws.
		if (!email.equals("null")) {
			virtualMemberEmail.setText(email);
		}
		colorBox = (ImageView) findViewById(R.id.edit_profile_user_color_box);
		// color must be the hex digits without "#": parseColor accepts "#" plus six or eight hex
		// digits and throws IllegalArgumentException for anything else.
		colorBox.setBackgroundColor(Color.parseColor("#" + color));

		// /precess click
		virtualMemberColor = (RelativeLayout) findViewById(R.id.edit_profile_user_color);// 顏色
		// 點下顏色
		virtualMemberColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setMyColorDialog();
				myColorDialog.show();
			}
		});

		// OK Button
		virtualMemberDialogOk = (Button) findViewById(R.id.edit_profile_ok);// ok
																			// button
		ImageButton remove = (ImageButton) findViewById(R.id.edit_profile_delete);

		// OK
		virtualMemberDialogOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String nickNameText = virtualMemberNickName.getText()
						.toString().trim();
				String birthdayText = virtualMemberBirthday.getText()
						.toString().trim();
				String emailText = virtualMemberEmail.getText().toString()
						.trim();

				// Update rule: with color "ff0000" and the user picking "00ff00", colorString
				// differs and the task runs even if all the text is unchanged. If email arrived as
				// "null", the empty field gives "" and this first branch runs on every OK. With no
				// text or color change but a new photo, only the listener is notified.
				if (!nickNameText.equals(nickName)
						|| !birthdayText.equals(birthday)
						|| !emailText.equals(email)
						|| (colorString != null && !color.equals(colorString))) {
					mUpdateAccountTask = new UpdateAccountTask();
					mUpdateAccountTask.execute();
				} else if (nickNameText.equals(nickName)
						&& birthdayText.equals(birthday)
						&& emailText.equals(email) && Idbitmap != null) {
					mEditProfileListener.gotoMembersInfo();
					dismiss();
				} else {
					dismiss();
				}
			}
		});

		// remove member
		remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFAMISettingDialogRemove = new FAMISettingDialogRemove(
						context, nickName, realMemberId);
				mFAMISettingDialogRemove.setRemoveListener(mRemoveListener);
				mFAMISettingDialogRemove.show();
				dismiss();
			}
		});

		virtualMemberBirthday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}

				// A birthday such as "1990-5-12" splits into three parts; any other shape opens
				// the date dialog at its own default date. A non-numeric part makes
				// Integer.valueOf throw NumberFormatException.
				String[] dateParts = virtualMemberBirthday.getText().toString()
						.split("\\-");

				if (dateParts.length == 3) {
					// The month is passed minus one and onDate adds one back: "1990-5-12" opens as
					// (1990, 4, 12), and picking that same date writes "1990-5-12" again.
					birthdayChooseDialog = new DateDialog(context,
							Integer.valueOf(dateParts[0]),
							Integer.valueOf(dateParts[1]) - 1,
							Integer.valueOf(dateParts[2]));
				} else {
					birthdayChooseDialog = new DateDialog(context);
				}

				birthdayChooseDialog.show();

				birthdayChooseDialog
						.setDateListener(new com.BraroVex.FAMImobile.FAMIScroll.DateListener() {

							@Override
							public void onDate(int year, int month, int day) {
								virtualMemberBirthday.setText(new StringBuilder()
										.append(year).append("-")
										.append((month + 1)).append("-")
										.append(day));
							}
						});
			}
		});

		// email setting (only by administrator)
		String loginId = BenQUser.getUsername();

		// Only the family's admin login sees the email field and the remove button; for everyone
		// else, emailText is still read from the hidden field and sent with the update.
		if (!loginId.equals(FamilyBoardSelect.getAdminLoginId())) {
			virtualMemberEmail.setVisibility(View.GONE);
			remove.setVisibility(View.GONE);
		} else {
			virtualMemberEmail.setVisibility(View.VISIBLE);
			remove.setVisibility(View.VISIBLE);
		}

		myPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// outputTo(1) is called before the chooser dialog is shown, so the photo that
				// comes back goes to whatever target outputTo selected.
				setPhoto.outputTo(1);
				callChooseForm.call().show();
			}
		});

		// Must run after myPic has been found above, because both the local decode and the
		// download handler write into it.
		processMyPic();
	}

	public void processMyPic() {
		Log.d(TAG, "dialogEditProfile set pic bitmap: " + (bmp == null));

		// 抓圖
		File f = new File(localPath);
		// A file that exists is decoded directly, even if it is empty; only a missing file
		// triggers a download.
		if (f.exists()) {
			Log.d(TAG, "getFile");

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true; // Tell to gc that whether it needs
										// free
										// memory, the Bitmap can be cleared
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			try {
				BitmapFactory.Options.class.getField("inNativeAlloc")
						.setBoolean(options, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d(TAG, "local path: " + localPath);
			// If decoding fails, bmp is null and the view is cleared; unlike the download path,
			// this path does not retry.
			bmp = BitmapFactory.decodeFile(localPath, options);
			refreshBitmap.add(new SoftReference<Bitmap>(bmp));
			myPic.setImageBitmap(bmp);

		} else {
			Log.d(TAG, "no File");
			getMyPic();
		}
	}

	// get personal photo
	public void getMyPic() {
		Log.d(TAG, "download file");
		// Queues a download from IdPicPath into localPath and starts the service; the handler
		// registered below does the decoding once the service reports back.
		DownloadService.addDownloadItem("", IdPicPath, localPath, "0", 0);
		Intent intent = new Intent();
		intent.setClass(context, DownloadService.class);
		context.startService(intent);

		// 接收完Thumbnail後再放上圖片
		Handler thumbnailHandler = new Handler() {
			// Handles message code 2 only, and only while the download list holds zero or one
			// item; other messages pass straight to the superclass.
			public void handleMessage(Message msg) {

				if (msg.what == 2
						&& (DownloadService.getDownloadListSize() == 1 || DownloadService
								.getDownloadListSize() == 0)) {
					File f = new File(localPath);
					// Requires a non-empty file, so a file that has been created but not yet
					// written is skipped with a log line and no retry.
					if (f.exists() && f.length() > 0) {
						Log.d(TAG, "getFile");

						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPurgeable = true; // Tell to gc that whether
													// it needs free memory,
													// the Bitmap can be
													// cleared
						options.inJustDecodeBounds = false;
						options.inSampleSize = 1;
						try {
							BitmapFactory.Options.class
									.getField("inNativeAlloc").setBoolean(
											options, true);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// get dialog image
						bmp = BitmapFactory.decodeFile(localPath, options);
						refreshBitmap.add(new SoftReference<Bitmap>(bmp));
						// A null decode hands over to the run Runnable, which keeps retrying every
						// second.
						if (bmp == null) {
							// failed --> try again later
							delayHandler.postDelayed(run, 1000);
						} else {
							myPic.setImageBitmap(bmp);
						}

					} else {
						Log.d(TAG, "no File");
					}
				}
				super.handleMessage(msg);
			}
		};
		// Registered after startService; the handler is bound to the Looper of the thread that
		// called getMyPic, so handleMessage runs there.
		DownloadService.setThumbnail_Service_Handler(thumbnailHandler);
	}

	// 設定點下去的監聽
	public void setEditProfileListener(EditProfileListener Listener) {
		this.mEditProfileListener = Listener;
	}

	public void changeVirtualMemberPic(Bitmap bitmap) {
		Log.d(TAG, "arrived!!!");
		// The old bitmap is recycled before the new one replaces it, so the dialog owns exactly
		// one photo bitmap at a time.
		if (Idbitmap != null)
			Idbitmap.recycle();
		this.Idbitmap = bitmap;

		Log.i(TAG, "bitmap is null??" + (Idbitmap == null ? "Y" : "N"));
		myPic.setImageBitmap(Idbitmap);
		// Uploads the same bitmap that is now shown; the view keeps using it after it has been
		// written to the cache file.
		processUploadAndRefresh(bitmap);
	}

	// 從相簿取圖
	public void changeVirtualMemberPicFromIDGallery(String path) {
		// Decodes the gallery file at full size (sample size 1), unlike
		// changeMemberPicFromIDGallery, which scales down.
		if (Idbitmap != null)
			Idbitmap.recycle();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;

		Idbitmap = BitmapFactory.decodeFile(path, options);
		myPic.setImageBitmap(Idbitmap);
		processUploadAndRefresh(Idbitmap);
	}

	public void processUploadAndRefresh(Bitmap bitmap) {

		// A fixed cache file name, so each new photo overwrites the previous one before it is
		// uploaded.
		File f = new File(BenQUser.CacheDataPath + "camera.jpg");

		// delete first and replace the new one
		if (f.exists()) {
			// The old file is deleted first so the stream below starts from an empty file.
			f.delete();
		}
		try {
			// store image into cache
			FileOutputStream fos = new FileOutputStream(
					BenQUser.CacheDataPath
							+ "camera.jpg");
			if (fos != null) {
				try {
					// The content is written as lossless PNG despite the .jpg name; for PNG the
					// quality value of 100 is ignored.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
				} finally {
					fos.close();
				}
			}
			
			// upload
			String uploadPath = IdPicPath;
			// When checkAccessToken returns true, the token is refreshed before the upload item is
			// queued.
			if (ResultController.checkAccessToken() == true) {
				ResultController resultController = new ResultController(
						context, "http://vod.example/tvservice_api/api/response.php");
				resultController.updateFBToken(context,
						"http://vod.example/tvservice_api/api/response.php");
			}

			// The size is read after the stream has been closed, so it matches the written file;
			// the destination is IdPicPath, the same remote path the photo was downloaded from.
			UploadService.addFBUploadItem(String.valueOf(f.length()),
					BenQUser.CacheDataPath + "camera.jpg", uploadPath,
					"file", f.getName(), false, 1);

			// Queuing does not start the upload; GetFBAccessTokenTask starts UploadService only
			// once new credentials have been stored.
			getAccessTocken();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getAccessTocken() {
		mGetFBAccessTokenTask = new GetFBAccessTokenTask();
		mGetFBAccessTokenTask.execute();
	}
	
	// 設定choose color
	public void setMyColorDialog() {

		ColorGridView = (GridView) myColorDialog
				.findViewById(R.id.color_gridview);

		final Button cancel = (Button) myColorDialog
				.findViewById(R.id.btn_cancel);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myColorDialog.dismiss();
			}
		});
		// The list is cleared on each opening so that repeated clicks rebuild the 20 items instead
		// of adding to them.
		if (ColorItem != null) {
			ColorItem.clear();
		}
		for (int i = 0; i < 20; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			String checkColorString;
			checkColorString = resources.getString(colorArray[i]);
			Log.d(TAG, "colorArray :" + resources.getString(colorArray[i]));
			// Dropping the first three characters turns a resource value such as "#ff" plus six
			// hex digits into those six digits, the same form that color and colorString hold.
			checkColorString = checkColorString.substring(3,
					checkColorString.length());
			// Only the entry equal to the last grid pick gets the tick; before any pick
			// colorString is null, so no entry is ticked, even the member's current color.
			if (checkColorString.equals(colorString)) {
				map.put("Color", colorArray[i]);
				map.put("choose_color_tick", R.drawable.settings_tick);
				ColorItem.add(map);
			} else {

				map.put("Color", colorArray[i]);

				ColorItem.add(map);
			}
		}
		// "Color" binds the resource id to choose_color and "choose_color_tick" binds the tick
		// drawable to check_color; entries without a tick key leave check_color unbound.
		ColorItems = new SimpleAdapter(context, ColorItem,
				R.layout.widget_setting_color_box, new String[] { "Color",
						"choose_color_tick" }, new int[] {
						R.id.choose_color, R.id.check_color });
		ColorGridView.setAdapter(ColorItems);

		ColorGridView.setOnItemClickListener(new ItemClickListener());
		ColorItems.notifyDataSetChanged();
	}

	public class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position maps straight into colorArray; the choice only changes the preview box and
			// is sent when OK starts UpdateAccountTask.
			colorString = resources.getString(colorArray[position]);
			colorString = colorString.substring(3, colorString.length());
			colorBox.setBackgroundColor(Color.parseColor("#" + colorString));
			myColorDialog.dismiss();
		}
	}

	// get bitmap
	public void setPicBitmap(Bitmap bitmap) {
		if (Idbitmap != null)
			Idbitmap.recycle();
		this.Idbitmap = bitmap;

		Log.i(TAG, "bitmap is null??" + (bitmap == null ? "Y" : "N"));
		myPic.setImageBitmap(bitmap);
		processUploadAndRefresh(bitmap);
	}

	// 從相簿
	public void changeMemberPicFromIDGallery(String path) {
		if (Idbitmap != null)
			Idbitmap.recycle();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inJustDecodeBounds = false;
		// inSampleSize 5 is rounded down to 4, so a 4000x3000 photo decodes at 1000x750.
		options.inSampleSize = 5;

		Idbitmap = BitmapFactory.decodeFile(path, options);
		myPic.setImageBitmap(Idbitmap);
		processUploadAndRefresh(Idbitmap);
	}

	/**
	 * Fetches upload credentials off the UI thread; onPostExecute starts UploadService only when
	 * the listener has set success.
	 */
	public class GetFBAccessTokenTask extends AsyncTask<String, Void, Boolean> {
		boolean success = false;

		@Override
		protected Boolean doInBackground(String... params) {
			Log.d("getFBAccessTokenTask", "getFBAccessTokenTaskTest!!");
			// get access token
			String fbId = FamilyBoardSelect.getFBId();

			// On event code 1 the listener stores the four values both in fields and in the shared
			// user store; a missing key makes toString throw.
			control.getFBAccessToken(fbId, BenQUser.getUsername(),
					BenQUser.getPassword(), BenQUser.getExpiredate(),
					new ExecuteListener() {
						@Override
						public void executeFinished(int eventCode,
								HashMap<String, Object> result) {

							if (eventCode == 1) {
								success = true;
								Log.d("getFBAccessTokenTask",
										"getFBAccessTokenTask Success!!");
								// store data
								AccessKeyId = result.get("AccessKeyId")
										.toString();
								SecretAccessKey = result.get("SecretAccessKey")
										.toString();
								SessionToken = result.get("SessionToken")
										.toString();
								BucketName = result.get("BucketName")
										.toString();

								BenQUser.setAccessKeyId(AccessKeyId);
								BenQUser.setSecretAccessKey(SecretAccessKey);
								BenQUser.setSessionToken(SessionToken);
								BenQUser.setBucket(BucketName);
							} else {
								success = false;
								Log.d("getFBAccessTokenTask",
										"getFBAccessTokenTask Fail!!");
							}

						}

					});

			// Returns the flag as set by the listener, which becomes the argument to
			// onPostExecute.
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// call upload service
				Intent intent = new Intent();
				intent.setClass(context, UploadService.class);
				context.startService(intent);
				mGetFBAccessTokenTask = null;
			}

		}
	}

	/**
	 * Sends the edited fields as a "virtual" account update; failures are reported by toast and
	 * the dialog stays open.
	 */
	public class UpdateAccountTask extends AsyncTask<String, Void, Boolean> {
		boolean sucess = false;

		/**
		 * These initializers run when OK constructs the task on the UI thread, so the views are
		 * read there and not in doInBackground.
		 */
		private String nickNameText = virtualMemberNickName.getText()
				.toString().trim();// 暱稱
		private String birthdayText = virtualMemberBirthday.getText()
				.toString().trim();// 生日
		private String emailText = virtualMemberEmail.getText().toString()
				.trim();// 信箱
		private String emailError = null;

		private String updateSuccess = null;
		private String updateFailed = null;

		@Override
		protected Boolean doInBackground(String... params) {

			// 測試nickName&birthday
			Log.d("update", "nickName!!" + nickNameText);
			Log.d("update", "birthday!!" + birthdayText);
			Log.d("update", "email!!" + emailText);
			Log.d("update", "color!!" + colorString);

			// 子賬號的Login ID
			String loginId = ((Map<?, ?>) resultList.get(memberId)).get(
					"LoginID").toString();

			Log.d(TAG, "LoginId: " + loginId);

			// Empty strings fill the two slots after loginId; the color sent is colorString when
			// the user picked one, otherwise the original color.
			control.updateAccount("virtual", loginId, "", "", nickNameText,
					birthdayText, emailText, (colorString == null) ? color
							: colorString, new ExecuteListener() {
						@Override
						public void executeFinished(int eventCode,
								HashMap<String, Object> result) {
							// resultCode lives in the outer field so onPostExecute can choose the
							// message; it is left unchanged when result is null.
							if (result != null)
								resultCode = result.get("ResultCode").toString();
							// Codes 2, 4 and 5 are logged as errors; any code other than 1 leaves
							// sucess false.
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
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success the owner is notified only if the nickname or the photo changed; a change
			// to the birthday, email or color alone just shows the toast and closes.
			if (result) {
				// 結果成功有改到他 或是 idBitmap不為null
				if (!nickNameText.equals(nickName) || Idbitmap != null) {
					mEditProfileListener.gotoMembersInfo();
				}
				updateSuccess = resources.getString(R.string.update_success);
				Toast.makeText(context, updateSuccess, Toast.LENGTH_SHORT)
						.show();
				FAMISettingDialogEditProfile.this.cancel();
			} else {
				// Result code "1004" selects the email error message; every other failure shows
				// the generic update-failed toast.
				if ("1004".equals(resultCode)) {
					emailError = resources.getString(R.string.email_error);
					Toast.makeText(context, emailError, Toast.LENGTH_SHORT)
							.show();
				} else {
					updateFailed = resources.getString(R.string.update_failed);
					Toast.makeText(context, updateFailed, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}
}

/*
 * Shows one family member's profile in a full-screen dialog, lets the user step through the member
 * list, opens the edit or remove dialog, and fetches the member photo. processView reads the
 * selected index and the member list from FamilyBoardSelect and starts GetProfileTask. That task
 * asks ResultController for the profile in the background, then on the UI thread loads the photo
 * from the cache directory or queues it with DownloadService, and fills the views by viewer and
 * member type. The Previous/Next listener moves memberId and reruns the task. setDialog and show
 * (which runs onCreate) must both happen before processView, because processView uses the loading
 * dialog and the views they supply.
 */
package com.BraroVex.FAMImobile.Setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.VideoPlayer.FamilyBoardVideoPlayerController;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reused across selections: each processView call or Previous/Next tap overwrites the profile
 * fields below with the newly fetched member's values.
 */
public class FAMISettingDialogMembersInfo extends Dialog {
	private String TAG = FAMISettingDialogMembersInfo.class.getSimpleName();
	private ImageView memberPhoto, memberColor;
	private TextView memberNickname, memberBirthday, memberEmail;
	private Context context;
	private Button cancel;
	private ImageButton next, previous, edit, remove;
	/**
	 * Cache directory prefix; localPath is this joined directly to IdPicPath with no separator
	 * added.
	 */
	private final String SDCARD_PATH = BenQUser.CacheDataPath;
	/**
	 * Index of the shown member in resultList, not a server ID; Previous/Next keep it within
	 * 0..resultList.size()-1 by stopping at both ends.
	 */
	private int memberId = 0;
	private String loginId = null, color = null, nickName = null,
			birthday = null, email = null, memberPic = null, IdPicPath = null,
			localPath = null;
	/**
	 * Static, so the last fetched values are shared by every instance and exposed through
	 * getReal_memberId; each successful fetch overwrites them.
	 */
	private static String real_memberId = null, MemberLoginId = null,
			loginType = null;
	private ArrayList<HashMap<String, Object>> resultList = new ArrayList<HashMap<String, Object>>();
	private ResultController control;
	private Bitmap bmp;
	/**
	 * Soft references to each decoded photo; entries are only ever added, one per decode.
	 */
	private ArrayList<SoftReference<Bitmap>> refreshBitmap = new ArrayList<SoftReference<Bitmap>>();
	private FamilyBoardVideoPlayerController.callIDGalleryDialog callIDGallery;
	private FAMISetting.SetPhoto setPhoto;
	private FAMISetting.LoadingDialog loadingDialog;
	private FAMISettingDialogEditProfile mFAMISettingDialogEditProfile;
	private FAMISettingDialogRemove mFAMISettingDialogRemove;
	/**
	 * Static but set through the instance setter, so the last setMembersInfoListener call on any
	 * instance wins.
	 */
	public static MembersInfoListener mMembersInfoListener = null;
	private GetProfileTask mGetProfileTask = null;
	private Handler handler;
	private FamilyBoardVideoPlayerController.callChooseFromDialog callChooseForm;

	/**
	 * Uses the full-screen dialog style; the view fields stay null until onCreate runs, which
	 * Dialog triggers on first show.
	 */
	protected FAMISettingDialogMembersInfo(Context context) {
		super(context, R.style.Dialog_Fullscreen);
		this.context = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_setting_dialog_members_info);
		// GetProfileTask uses this controller, so getProfile must not run before onCreate.
		control = new ResultController(context,
				"http://api.example/tvservice_api/api/response.php");

		memberPhoto = (ImageView) findViewById(R.id.membersinfo_photo);
		memberColor = (ImageView) findViewById(R.id.membersinfo_color);
		memberNickname = (TextView) findViewById(R.id.membersinfo_nickname);
		memberBirthday = (TextView) findViewById(R.id.membersinfo_birthday);
		memberEmail = (TextView) findViewById(R.id.membersinfo_email);

		remove = (ImageButton) findViewById(R.id.membersinfo_delete);
		edit = (ImageButton) findViewById(R.id.membersinfo_edit);
		cancel = (Button) findViewById(R.id.membersinfo_cancle);
		previous = (ImageButton) findViewById(R.id.membersinfo_previous);
		next = (ImageButton) findViewById(R.id.membersinfo_next);

	}

	/**
	 * Call only after setDialog and onCreate, since it shows loadingDialog and wires buttons found
	 * there; GetProfileTask.onPostExecute dismisses the loader.
	 */
	public void processView() {
		loadingDialog.show(-1);
		// For three members, index 0 shows only next, index 2 shows only previous, and index 1
		// shows both.
		memberId = FamilyBoardSelect.getMembersItemSelect();
		resultList = FamilyBoardSelect.getResultList();
		loginId = BenQUser.getUsername();
		getProfile();
		PreviousAndNextClickListener PNButtonListener = new PreviousAndNextClickListener();
		next.setOnClickListener(PNButtonListener);
		previous.setOnClickListener(PNButtonListener);
		// The dialog is reused, so a middle index shows both buttons again.
		if (memberId == 0) {
			previous.setVisibility(View.GONE);
			// With a single member, index 0 hides next as well; this branch is checked before the
			// last-index case.
			next.setVisibility(resultList.size() > 1 ? View.VISIBLE : View.GONE);
		} else if (memberId == resultList.size() - 1) {
			previous.setVisibility(View.VISIBLE);
			next.setVisibility(View.GONE);
		} else {
			previous.setVisibility(View.VISIBLE);
			next.setVisibility(View.VISIBLE);
		}

		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				dismiss();
			}
		});

		edit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Hands the current profile fields, including localPath and IdPicPath from the
				// last successful fetch, to a new edit dialog; this dialog is dismissed only after
				// the edit dialog is shown and registered.
				mFAMISettingDialogEditProfile = new FAMISettingDialogEditProfile(
						context, nickName, birthday, email, color, memberId,
						localPath, IdPicPath, real_memberId, callChooseForm,
						setPhoto);

				mFAMISettingDialogEditProfile
						.setEditProfileListener(mEditProfileListener);
				mFAMISettingDialogEditProfile.show();
				// Registers the new edit dialog through the callback supplied in setDialog, so
				// setDialog must have provided it.
				callIDGallery.call().setChangeVirtualMemberPic(
						mFAMISettingDialogEditProfile);

				Log.e(TAG, "mFAMISettingDialogEditProfile click = "
						+ mFAMISettingDialogEditProfile);

				dismiss();
			}
		});

		remove.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Removal uses the server MemberID from the last fetch, not the list index.
				mFAMISettingDialogRemove = new FAMISettingDialogRemove(context,
						nickName, real_memberId);
				mFAMISettingDialogRemove.setRemoveListener(mRemoveListener);
				mFAMISettingDialogRemove.show();
				dismiss();
			}
		});
	}

	/**
	 * One profile fetch: doInBackground reads LoginID and LoginType from the list entry at
	 * memberId and requests the profile; onPostExecute updates the views on the UI thread.
	 */
	public class GetProfileTask extends AsyncTask<String, Void, Boolean> {
		boolean success = false;

		/**
		 * Returns success as it stands when control.getProfile returns; only event code 1 sets it
		 * true, so codes 2, 4, 5 or any other code give false and leave the previous profile
		 * fields as they were.
		 */
		protected Boolean doInBackground(String... params) {
			// When checkAccessToken reports true, the token is refreshed before the profile
			// request.
			if (ResultController.checkAccessToken()) {
				control.updateFBToken(context,
						"http://api.example/tvservice_api/api/response.php");
			}
			Log.d("getProfile", "getProfileTest!!");
			// Overwrites the static MemberLoginId and loginType for this member before the
			// request.
			Map<String, Object> list = resultList.get(memberId);
			MemberLoginId = list.get("LoginID").toString();
			loginType = list.get("LoginType").toString();

			control.getProfile(MemberLoginId, new ExecuteListener() {
				public void executeFinished(int eventCode,
						HashMap<String, Object> result) {
					switch (eventCode) {

					case 1:
						success = true;

						// Each value is read with toString, so a key missing from the result
						// throws a NullPointerException inside the listener.
						nickName = result.get("NickName").toString();
						birthday = result.get("Birthday").toString();
						email = result.get("Email").toString();
						color = result.get("IDcolor").toString();
						real_memberId = result.get("MemberID").toString();
						memberPic = result.get("IDpic").toString();
						setReal_memberId(real_memberId);
						Log.d("getProfile", "getProfile Success!!");
						break;
					case 2:
						Log.d(TAG, "EVENT_RESULT_ERROR");

						break;
					case 4:
						Log.d(TAG, "EVENT_RESULT_JSON_PARSING_ERROR");

						break;
					case 5:
						Log.d(TAG, "EVENT_RESULT_NO_JSON_DATA_ERROR");

						break;

					}
				}
			});

			return success;
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On false the views keep the previous member's content, and only the loading dialog
			// is closed.
			if (result) {
				// The picture name comes from the list entry, not from the IDpic value of the
				// fetched profile.
				IdPicPath = resultList.get(memberId).get("IDpic").toString();
				localPath = SDCARD_PATH + IdPicPath;
				File f = new File(localPath);
				// A cached file is decoded at full size (sample size 1); otherwise the picture is
				// queued and the download handler fills the view later.
				if (f.exists()) {
					Log.d(TAG, "getFile");
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPurgeable = true;
					options.inJustDecodeBounds = false;
					options.inSampleSize = 1;
					bmp = BitmapFactory.decodeFile(localPath, options);
					refreshBitmap.add(new SoftReference<Bitmap>(bmp));
					memberPhoto.setImageBitmap(bmp);
					// If the photo view is hidden, the freshly set bitmap is recycled straight
					// away.
					if (memberPhoto.getVisibility() == View.GONE
							|| memberPhoto.getVisibility() == View.INVISIBLE) {
						toClear(bmp);
					}
				} else {
					Log.d(TAG, "no File");
					downloadMemberPic();
				}

				// Admin viewer: virtual members get edit but no remove and only a nickname, while
				// other members get details and remove, except the admin's own entry. Non-admin
				// viewers never see remove and get edit only for virtual members.
				if (loginId.equals(FamilyBoardSelect.getAdminLoginId())) {
					// Case-insensitive, so virtual, Virtual and VIRTUAL all match.
					if (loginType.toUpperCase().equals(
							"Virtual".toUpperCase())) {
						remove.setVisibility(View.GONE);
						edit.setVisibility(View.VISIBLE);
						memberBirthday.setVisibility(View.INVISIBLE);
						memberEmail.setVisibility(View.INVISIBLE);
						memberColor.setVisibility(View.INVISIBLE);
						memberNickname.setText(nickName);
					} else {
						memberBirthday.setVisibility(View.VISIBLE);
						memberEmail.setVisibility(View.VISIBLE);
						memberColor.setVisibility(View.VISIBLE);
						if (MemberLoginId.equals(FamilyBoardSelect
								.getAdminLoginId())) {
							remove.setVisibility(View.GONE);
						} else {
							remove.setVisibility(View.VISIBLE);
						}
						edit.setVisibility(View.GONE);

						memberNickname.setText(nickName);
						memberBirthday.setText(birthday);
						memberEmail.setText(email);
						// IDcolor is hex without the hash; for example, FF8800 becomes #FF8800.
						// Color.parseColor throws IllegalArgumentException for text that is not
						// RRGGBB or AARRGGBB.
						memberColor.setBackgroundColor(Color.parseColor("#"
								+ color));
					}
				} else {
					remove.setVisibility(View.GONE);
					if (loginType.toUpperCase().equals(
							"Virtual".toUpperCase())) {
						edit.setVisibility(View.VISIBLE);
						memberBirthday.setVisibility(View.INVISIBLE);
						memberEmail.setVisibility(View.INVISIBLE);
						memberColor.setVisibility(View.INVISIBLE);
						memberNickname.setText(nickName);
					} else {
						edit.setVisibility(View.GONE);
						memberBirthday.setVisibility(View.VISIBLE);
						memberEmail.setVisibility(View.VISIBLE);
						memberNickname.setText(nickName);
						memberBirthday.setText(birthday);
						memberEmail.setText(email);
						memberColor.setVisibility(View.VISIBLE);
						memberColor.setBackgroundColor(Color.parseColor("#"
								+ color));
					}
				}
			}
			// Runs for both outcomes, closing the loader shown by processView or Previous/Next.
			loadingDialog.dismiss();
		}
	}

	public class PreviousAndNextClickListener implements
			android.view.View.OnClickListener {

		/**
		 * With three members at index 1, next moves to 2, which equals size - 1, so next is hidden
		 * and the profile reloads; at either end a tap only resets visibility and fetches nothing.
		 */
		public void onClick(View v) {
			loadingDialog.show(-1);
			switch (v.getId()) {
			case R.id.membersinfo_next:
				if (memberId == resultList.size() - 1) {
					previous.setVisibility(View.VISIBLE);
					next.setVisibility(View.GONE);
				} else {
					previous.setVisibility(View.VISIBLE);
					next.setVisibility(View.VISIBLE);
					memberId = memberId + 1;
					if (memberId == resultList.size() - 1) {
						previous.setVisibility(View.VISIBLE);
						next.setVisibility(View.GONE);
					}
					getProfile();
				}
				break;
			case R.id.membersinfo_previous:
				if (memberId == 0) {
					previous.setVisibility(View.GONE);
					next.setVisibility(View.VISIBLE);
				} else {
					previous.setVisibility(View.VISIBLE);
					next.setVisibility(View.VISIBLE);
					memberId = memberId - 1;
					if (memberId == 0) {
						previous.setVisibility(View.GONE);
						next.setVisibility(View.VISIBLE);
					}
					getProfile();
				}

				break;
			}
		}
	}

	/**
	 * Each call starts a fresh task, and mGetProfileTask refers only to the latest one.
	 */
	public void getProfile() {
		mGetProfileTask = new GetProfileTask();
		mGetProfileTask.execute();
	}

	/**
	 * Queues the picture with an empty first argument and size 0, starts DownloadService, and
	 * registers a handler that decodes the file once the service sends message 2 with at most one
	 * item left in its list.
	 */
	public void downloadMemberPic() {
		Log.d(TAG, "download File");
		String fileSize = "0";
		DownloadService.addDownloadItem("", IdPicPath, localPath, fileSize, 0);
		Intent intent = new Intent();
		intent.setClass(context, DownloadService.class);
		context.startService(intent);

		// Created without a Looper, so it binds to the calling thread's looper; called from
		// onPostExecute, that is the main thread, where view updates are allowed.
		Handler temp = new Handler() {
			public void handleMessage(Message msg) {

				// arg1 == 2: the download finished
				if (msg.what == 2
						&& ((DownloadService.getDownloadListSize() == 1)
								|| (DownloadService.getDownloadListSize() == 0))) {
					File f = new File(localPath);
					if (f.exists()) {
						Log.d(TAG, "getFile");
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPurgeable = true;
						options.inJustDecodeBounds = false;
						options.inSampleSize = 1;
						// Sets inNativeAlloc by reflection; if the field is absent, the exception
						// is printed and decoding goes on without it.
						try {
							BitmapFactory.Options.class.getField(
									"inNativeAlloc").setBoolean(options,
									true);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						bmp = BitmapFactory.decodeFile(localPath, options);
						refreshBitmap.add(new SoftReference<Bitmap>(bmp));
						memberPhoto.setImageBitmap(bmp);
						if (memberPhoto.getVisibility() == View.GONE
								|| memberPhoto.getVisibility() == View.INVISIBLE) {
							toClear(bmp);
						}
					} else {
						Log.d(TAG, "no File");
						// If the file is still missing after the download, the default avatar is
						// shown.
						memberPhoto
								.setImageResource(R.drawable.user_default_small_76x76);
					}
				}
				super.handleMessage(msg);
			};
		};
		DownloadService.setThumbnail_Service_Handler(temp);
	}

	/**
	 * Null is ignored; a recycled bitmap must not be drawn again.
	 */
	public void toClear(Bitmap bmp) {
		if (bmp != null) {
			bmp.recycle();
		}
	}

	public static String getReal_memberId() {
		return real_memberId;
	}

	/**
	 * Writes the static field shared by all instances; GetProfileTask calls it after each
	 * successful fetch.
	 */
	public static void setReal_memberId(String real_memberId) {
		FAMISettingDialogMembersInfo.real_memberId = real_memberId;
	}

	/**
	 * Forwards the edit dialog's callback to the static outer listener, which is used without a
	 * null check, so setMembersInfoListener must have run first.
	 */
	FAMISettingDialogEditProfile.EditProfileListener mEditProfileListener = new FAMISettingDialogEditProfile.EditProfileListener() {

		public void gotoMembersInfo() {
			Log.v("mMembersInfoListener",
					"mMembersInfoListener======"
							+ (mMembersInfoListener == null));
			mMembersInfoListener.gotoMore();
		}
	};

	/**
	 * Forwards removal completion to the static outer listener in the same way.
	 */
	FAMISettingDialogRemove.RemoveListener mRemoveListener = new FAMISettingDialogRemove.RemoveListener() {

		@Override
		public void gotoMembersInfoFromRemove() {
			mMembersInfoListener.gotoMoreFromRemove();
		}

		@Override
		public void gotoEditProfile() {

		}

	};

	/**
	 * Outer callbacks, fired when the edit or remove dialog reports back through the listeners
	 * above.
	 */
	public static interface MembersInfoListener {
		public void gotoMore();

		public void gotoMoreFromRemove();
	}

	public void setMembersInfoListener(MembersInfoListener Listener) {
		mMembersInfoListener = Listener;
	}

	// SettingProfile
	public FAMISettingDialogEditProfile getFamilyBoardSettingDialogEditProfile() {
		Log.e(TAG, "mFAMISettingDialogEditProfile = "
				+ mFAMISettingDialogEditProfile);
		return mFAMISettingDialogEditProfile;

	}

	/**
	 * Must run before processView: setPhoto and callChooseForm go to the edit dialog,
	 * callIDGallery registers it, and loadingDialog covers each profile fetch.
	 */
	public void setDialog(FAMISetting.SetPhoto setPhoto,
			FamilyBoardVideoPlayerController.callChooseFromDialog callChooseForm,
			FamilyBoardVideoPlayerController.callIDGalleryDialog callIDGallery,
			FAMISetting.LoadingDialog loadingDialog) {
		this.setPhoto = setPhoto;
		this.callChooseForm = callChooseForm;
		this.callIDGallery = callIDGallery;
		this.loadingDialog = loadingDialog;
	}
}

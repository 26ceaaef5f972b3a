/*
 * Shows a family board's live feed: a list of incoming and ongoing events and board notifications
 * under a rotating photo bar, opening the matching popup, memo editor or video player when a row
 * is tapped. Loading is a chain: InComingEventTask fetches events, then NotificationListTask
 * fetches notifications, and each records thumbnail paths in picList; once both have reported
 * through checkDownload, the paths are queued with DownloadService. The list is rebuilt by
 * setDataList through handler message 222, posted after the notification load and again once
 * thumbnail downloads drain. Row taps load details on a background task into shared fields, which
 * a main-thread handler turns into a dialog, while isDialogShowing allows only one such load or
 * popup at a time. Camera, crop and voice results come back through onActivityResult.
 */
package com.BraroVex.FAMImobile.LiveBoard;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.jpush.android.api.InstrumentedActivity;

import com.BraroVex.FAMImobile.Calendar.PopupEventDialog;
import com.BraroVex.FAMImobile.Calendar.PopupToDoDialog;
import com.BraroVex.FAMImobile.FAMImobileMenu;
import com.BraroVex.FAMImobile.Gallery.CreateBitmapThumbnail;
import com.BraroVex.FAMImobile.Message.FamilyBoardMessage;
import com.BraroVex.FAMImobile.Message.FamilyBoardMessageAddAudioDialog;
import com.BraroVex.FAMImobile.Message.FamilyBoardMessageAddMemoDialog;
import com.BraroVex.FAMImobile.Message.FamilyBoardMessageChooseMusic;
import com.BraroVex.FAMImobile.Message.MessageDialogAddMemoCloud;
import com.BraroVex.FAMImobile.Message.MessageDialogAddMemoLocal;
import com.BraroVex.FAMImobile.Message.MessageDialogAddMemoMenu;
import com.BraroVex.FAMImobile.Notification.CalandarAlarmSetup;
import com.BraroVex.FAMImobile.PhotoBar.PhotoBarViewGroup;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.VideoPlayer.FamilyBoardVideoPlayer;
import com.BraroVex.FAMImobile.VideoPlayer.FamilyBoardVideoPlayerController;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.common.BenQUser;
import com.BraroVex.FAMImobile.common.IntentController;
import com.BraroVex.FAMImobile.common.NotificationReceiver;
import com.BraroVex.FAMImobile.customListView.XListView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class LiveBoardActivity extends InstrumentedActivity {

	// -------------- Android Life Circle -----------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_liveboard);
		// closeReceiver lives for the whole activity: it is registered here and unregistered only
		// in onDestroy, unlike notificationReceiver, which follows onResume and onPause.
		closeReceiver = new NotificationReceiver();
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("com.BraroVex.OldActivityClose");
		registerReceiver(closeReceiver, filter2);

		// Every server call in this activity goes through this controller, so it must exist before
		// init starts the first load.
		controller = new ResultController(this, "http://vod.service.example/tvservice_api/api/response.php");

		init();

	}

	@Override
	protected void onPause() {
		// ------- PhotoBar 暫停更新資料 --------
		if (isPhotobarNeedReflesh) {
			// Each 101 message re-posts itself only while isPhotobarNeedReflesh is true, so
			// removing the pending one and clearing the flag stops the photo-bar cycle and lets
			// onResume restart it.
			myPhotoHandler.removeMessages(101);
			isPhotobarNeedReflesh = false;
		}
		// Clearing the flag means the first tap after returning is not blocked by a load or popup
		// left over from before the pause.
		if (isDialogShowing) { // 有dialog show時，回來要將設定回去
			isDialogShowing = false;
		}
		// Pairs with the registration in onResume, so this receiver is active only while the
		// activity is in the foreground; a fresh instance is made on each resume.
		unregisterReceiver(notificationReceiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		BenQUser.checkLogin(this);
		// ------- PhotoBar 繼續更新資料 -------
		if (!isPhotobarNeedReflesh) {
			myPhotoHandler.sendEmptyMessageDelayed(101, 1000);
			isPhotobarNeedReflesh = true;
		}

		notificationReceiver = new NotificationReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.BraroVex.NotificationOpen");
		registerReceiver(notificationReceiver, filter);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(closeReceiver);
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// -------------------------------------

	private final String TAG = "LiveBoardActivity";

	private NotificationReceiver closeReceiver;

	private ResultController controller;

	// Download path
	private final String SDCARD_PATH = BenQUser.CacheDataPath;
	private final String NULL = "";
	private final String SLASH = "/";
	private final String EVENT = "E";
	private final String calendar_RESULT_NUMBER = "8";
	/**
	 * Suffix added to a file's ThumbnailPath to form the thumbnail name that getNotificationList
	 * queues for download.
	 */
	private final String TH_PIC_SIZE = "56-56.jpg";
	/**
	 * Upper bound on file thumbnails examined per createFBFile notification in one load.
	 */
	private final int MAX_TH_PIC = 5;

	/**
	 * Written by the load listeners and returned by getInComingList and getNotificationList; both
	 * share this one field.
	 */
	private boolean isSuccess = false;
	/**
	 * Set to true when a load listener gets an event code other than 1 or 2.
	 */
	private boolean isNoNetwork = false;

	// LiveBoard data
	private int inComingCount = 0;
	private int onGoingCount = 0;
	private int returnCount = 0; // NoticationList Return Count
	/**
	 * Event rows; mEventItemClick indexes this list directly by the tapped position.
	 */
	private ArrayList<HashMap<String, Object>> eventList = null;
	/**
	 * Notification rows; getNotificationList replaces each CreateTime with a formatted string, and
	 * mNotificationItemClick reads this list at position minus two.
	 */
	private ArrayList<HashMap<String, Object>> notifyList = null;
	private XListView mCustomListView = null;
	private LiveBoard_Adapter mAdapter = null;

	private HashMap<String, SoftReference<Bitmap>> imageCache;
	/**
	 * Cache-relative thumbnail paths to download, each stored with the same string as key and
	 * value. Both loaders add to it, checkDownload queues every entry, and downloadHandler looks
	 * finished files up in it. It is cleared only in init, so a path already present is neither
	 * deleted nor re-added on later refreshes.
	 */
	private HashMap<String, String> picList;

	private InComingEventTask mInComingEventTask = null;
	private NotificationListTask mNotificationListTask = null;

	// PhotoBar
	private PhotoBarViewGroup photoBarLayout = null;
	/**
	 * True while the photo-bar 101 message should keep re-posting itself.
	 */
	private boolean isPhotobarNeedReflesh = true;
	/**
	 * Toggled by each 101 message, so the photo bar changes only on every second tick.
	 */
	private boolean isPhotoBarRefreshed = false;
	private ViewFlipper photobarFlipper = null;
	private Handler myPhotoHandler = null;

	// Select Menu
	private FAMImobileMenu menuDialog = null;
	private ImageButton btnLiveboardMenu;

	// LiveBoard Voice
	private final int VOICE_RECOGNITION_REQUEST_CODE_SEARCH = 0x1009;

	/**
	 * Used only on the main thread, in onLoad, to stamp the list's refresh time.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	private Calendar c = new GregorianCalendar();
	/**
	 * Query time in seconds, set once in init; each later refresh sends this same value.
	 */
	private String timeInSecond = "";
	/**
	 * True while a load chain started by a refresh is running.
	 */
	private boolean isUpdate = false;

	// Popup Dialog
	private PopupEventDialog mPopupEventDialog;
	private PopupToDoDialog mPopupToDoDialog;
	private final int POPUP_EVENT_DIALOG = 0;
	private final int POPUP_TODO_DIALOG = 1;
	/**
	 * Picks which popup receives a crop result; as an int field it starts at 0, the same value as
	 * POPUP_EVENT_DIALOG.
	 */
	private int lastNotify;
	/**
	 * Set by GetEventTask and GetToDoTask to handler, then given to the to-do popup as its refresh
	 * handler.
	 */
	private Handler eventHandler;
	
	// this handler used to get the thumbnail image
		// result from download service
		private boolean isReflesh = false;
		private Handler downloadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message 2 carries the full path of a downloaded file in obj.
				if (msg.what == 2) {
					// Stripping the cache prefix turns the saved path back into its picList key,
					// e.g. SDCARD_PATH + "a/b.jpg" becomes "a/b.jpg".
					String id = ((String) msg.obj).replace(SDCARD_PATH, NULL);
					if (picList.get(id) != null
							&& DownloadService.getNotMediaDownloadListSize() == 0) {
						if (!isReflesh) {
							isReflesh = true;
							// Further completions in the next 4 seconds find isReflesh set and
							// schedule nothing more.
							handler.sendEmptyMessageDelayed(222, 4000);
							handler.getLooper();
						}
					}
				}
			}
		};
		
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 222 arrives from downloadHandler and from NotificationListTask; it rebuilds the
				// list and re-arms downloadHandler.
				if (msg.what == 222) {
					setDataList();
					isReflesh = false;
				} else if (msg.what == 111) {
					// 111 starts a pull-to-refresh load, still subject to the isUpdate guard.
					mIXListViewListener.onRefresh();
				}
			}
		};
		/**
		 * Each loader calls its method once its list has been parsed and its thumbnail paths added
		 * to picList.
		 */
		interface CheckDownload{
			public void eventCheck(boolean calendar);
			public void notifycationCheck(boolean notifycation);
		}
		
		private CheckDownload checkDownload = new CheckDownload() {
			// Flags set by the two callbacks; both must be true before a batch starts.
			private boolean event;
			private boolean notifycation;
			@Override
			public void eventCheck(boolean calendar) {
				event = calendar;
				download();
			}
			
			@Override
			public void notifycationCheck(boolean notifycation) {
				this.notifycation = notifycation;
				download();
			}
			
			// Downloads start only after both the event list and the notification list have been
			// read, once for each load.
			private void download(){
				if(event && notifycation){
					// Resetting both flags first means the next load must report both lists again
					// before another batch starts.
					event = notifycation = false;
					// The menu and the popups take the handler over while they are open.
					DownloadService.setNotMediaThumbnail_Service_Handler(downloadHandler);
					// Each batch queues every entry in picList, including paths queued by earlier
					// loads.
					for(String path:picList.keySet()){
						// Each file is saved at SDCARD_PATH plus its key, which is the path
						// downloadHandler strips back to the key.
						DownloadService.addDownloadItem("", path, SDCARD_PATH+path, "0", 2);
					}
					Intent intent = new Intent();
					intent.setClass(LiveBoardActivity.this, DownloadService.class);
					// The service starts only after the whole batch has been queued.
					startService(intent);
				}
			}
		};

		private AdapterView.OnItemClickListener mEventItemClick = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				// Taps are ignored while a detail load or popup is active; the flag is cleared on
				// task failure or dialog dismissal.
				if (!isDialogShowing) {
					isDialogShowing = true;
					// The position indexes eventList directly, with no header offset as in the
					// notification listener.
					String linkID = eventList.get(position).get("EventID")
							.toString();
					GetEventTask mGetEventTask = new GetEventTask();
					// The task stores handler as eventHandler, which the to-do popup later
					// receives.
					mGetEventTask.setRefreshHandler(handler);
					mGetEventTask.execute(BenQUser.getFamilyboardID(), linkID);
				}
			}

		};

		private boolean isDialogShowing = false;
		private AdapterView.OnItemClickListener mNotificationItemClick = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				// The first two list positions map to no notification; position 2 is
				// notifyList[0], position 5 is notifyList[3].
				int index = position - 2;
				if (index >= 0 & !isDialogShowing) {
					isDialogShowing = true;
					Log.i(TAG, "position = " + position);
					Log.i(TAG, "index = " + index);
					String type = notifyList.get(index).get("NotifyType")
							.toString();
					String linkID = notifyList.get(index).get("LinkID").toString();
					// NotifyType chooses the action: event or to-do popup, file player, or memo
					// editor.
					if (type.equals("addEvent")) {
						GetEventTask mGetEventTask = new GetEventTask();
						mGetEventTask.setRefreshHandler(handler);
						mGetEventTask.execute(BenQUser.getFamilyboardID(), linkID);
					} else if (type.equals("addTodo")) {
						GetToDoTask mGetToDoTask = new GetToDoTask();
						mGetToDoTask.setRefreshHandler(handler);
						mGetToDoTask.execute(BenQUser.getFamilyboardID(), linkID);
					} else if (type.equals("createFBFile")) {
						ArrayList<HashMap<String, Object>> clickFileList = (ArrayList<HashMap<String, Object>>) notifyList
								.get(index).get("FilesList");
						NotificationFileListTask mNotificationFileListTask = new NotificationFileListTask();
						// Parameters arrive in doInBackground as params[0] board ID, params[1]
						// NotifyID and params[2] the row's FilesList.
						mNotificationFileListTask.execute(BenQUser.getFamilyboardID(),
								notifyList.get(index).get("NotifyID"), notifyList
										.get(index).get("FilesList"));
					} else if (type.equals("addMemo")) {
						GetMemoTask mGetMemoTask = new GetMemoTask();
						mGetMemoTask.execute(BenQUser.getFamilyboardID(), linkID);
					} else {
						// No task runs for other types, so the flag is released here to keep later
						// taps working.
						isDialogShowing = false;
					}
				}
			}

		};

		private XListView.IXListViewListener mIXListViewListener = new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// isUpdate blocks a second pull-to-refresh. It is cleared in onLoad, which runs
				// when a load chain reaches setDataList, or when a step of the chain fails.
				if (!isUpdate) {
					isUpdate = true;
					mInComingEventTask = new InComingEventTask();
					// Sends the query time fixed in init, not the current time.
					mInComingEventTask.execute(BenQUser.getFamilyboardID(),
							BenQUser.getMemberId(), timeInSecond);
				}
			}

			// Empty; setDataList turns pull-to-load-more off on the list.
			@Override
			public void onLoadMore() {
			}

		};

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			Log.e(TAG, "requestCode:" + requestCode + " " + "resultCode:"
					+ resultCode);
			// Three request codes come back here: voice search, 3 for the camera shot and 2 for
			// the crop that the camera branch starts.
			switch (requestCode) {
			case VOICE_RECOGNITION_REQUEST_CODE_SEARCH:
				if (requestCode == VOICE_RECOGNITION_REQUEST_CODE_SEARCH
						&& resultCode == RESULT_OK) {
					// 取得結果
					String strRet = "";
					ArrayList<String> results = data
							.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					// All candidates are joined with no separator, so ["hi", "high"] gives
					// "hihigh".
					for (int i = 0; i < results.size(); i++) {
						strRet += results.get(i);
					}
					// An empty string shows a toast; a non-empty one goes to the open menu's
					// search box, if there is a menu.
					if (strRet.length() > 0) {
						if (menuDialog != null) {
							menuDialog.setSearchText(strRet);
						}
					} else {
						Toast.makeText(this,
								getResources().getString(R.string.Can_not_recognize),
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			case 3:
				Log.d(TAG, "onActivityResult  RESULT_CODE_CAMERA");
				if (resultCode != RESULT_OK)
					break;
				// Screen size bounds the decoded picture in both branches below.
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				Bitmap bmp;
				int rotate = 0;
				// EXIF orientation 90, 180 or 270 sets the rotation; any other value, or a failure
				// reading the file, leaves rotate at 0 so the picture is used as decoded.
				try {
					File imageFile = new File(SDCARD_PATH + "camera.jpg");
					ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);
					switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						rotate = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						rotate = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						rotate = 270;
						break;
					default:
						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				if (rotate == 0) {
					bmp = CreateBitmapThumbnail.autoSimpleSize(SDCARD_PATH
							+ "camera.jpg", dm.widthPixels,
							dm.heightPixels);
					SoftReference<Bitmap> bmpSF = new SoftReference<Bitmap>(bmp);
				} else {
					// The picture is decoded at screen size, then copied through a Matrix rotated
					// by the EXIF angle, with filtering on.
					Matrix mtx = new Matrix();
					mtx.postRotate(rotate);
					Bitmap rotateBmp = CreateBitmapThumbnail.autoSimpleSize(SDCARD_PATH
							+ "camera.jpg", dm.widthPixels,
							dm.heightPixels);
					if (rotateBmp == null)
						break;
					SoftReference<Bitmap> rotateBmpSF = new SoftReference<Bitmap>(
							rotateBmp);
					bmp = Bitmap.createBitmap(rotateBmp, 0, 0, rotateBmp.getWidth(),
							rotateBmp.getHeight(), mtx, true);
					SoftReference<Bitmap> bmpSF = new SoftReference<Bitmap>(bmp);
				}

				// Save an image
				String path = MediaStore.Images.Media.insertImage(getContentResolver(),
						bmp, null, null);
				if (path == null)
					break;
				startActivityForResult(IntentController.cropIntent(Uri.parse(path)),
						2);

				break;
			case 2:
				if (resultCode != RESULT_OK)
					break;
				// camera.jpg is read as the cropped picture, reduced to a 173 by 173 thumbnail,
				// and deleted so it does not remain for the next capture.
				File outFile = new File(SDCARD_PATH + "camera.jpg");
				Bitmap cropBmp = null;
				if (outFile.exists()) {
					SoftReference<Bitmap> cropBmpSF = new SoftReference<Bitmap>(
							CreateBitmapThumbnail.create(outFile.getAbsolutePath(),
									173,
									173, 3));
					cropBmp = cropBmpSF.get();
					outFile.delete();
					// A failed decode returns before super.onActivityResult is called.
					if (cropBmp == null)
						return;
				}

				// The open menu takes the picture first; otherwise it goes to the popup named by
				// lastNotify.
				if (menuDialog != null && menuDialog.isShowing()) {
					menuDialog.setCropImage(cropBmp);
				} else {
					FamilyBoardVideoPlayerController.callAddVirtualMemberDialog mCallAddVirtualMemberDialog = null;
					// add or edit VirtualMember
					switch (lastNotify) {
					case POPUP_EVENT_DIALOG:
						mCallAddVirtualMemberDialog = mPopupEventDialog
								.getcallAddVirtualMemberDialog();
						mPopupEventDialog.dialogDismiss();
						break;
					case POPUP_TODO_DIALOG:
						mCallAddVirtualMemberDialog = mPopupToDoDialog
								.getcallAddVirtualMemberDialog();
						mPopupToDoDialog.dialogDismiss();
						break;
					default:
						break;
					}
					mCallAddVirtualMemberDialog.call().setPicBitmap(cropBmp);
				}
				break;
				default:
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

		/**
		 * Detail fields written by getToDoTask and getEventTask on a background thread, read by
		 * the handlers on the main thread, and reset by the popups' dismiss listeners.
		 */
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
		private ArrayList<HashMap<String, Object>> currentToDoList = null;
		private ArrayList<HashMap<String, Object>> currentEventList = null;
		/**
		 * Shared success flag of getToDoTask, getEventTask and getMemoTask, read right after each
		 * controller call.
		 */
		private boolean result_success;
		private Handler getToDoHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// PopupToDoDialog takes the member ID as an int, so memberID must hold a decimal
				// number here.
				int mId = Integer.valueOf(memberID);
				try {
					mPopupToDoDialog = new PopupToDoDialog(LiveBoardActivity.this,
							R.style.Dialog_Fullscreen, ListId, mId, todoTask, dueDate,
							todoNotify, notifyTime, checked, currentToDoList, allFamily);
					if (!mPopupToDoDialog.isShowing()) {
						mPopupToDoDialog.show();
					}
					// eventHandler is the activity's handler, so the popup can post 111 to reload
					// the live board.
					mPopupToDoDialog.setRefreshHandler(eventHandler);
					mPopupToDoDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						// Dismissal releases the tap guard and clears the to-do fields, so the
						// next load starts from empty values.
						@Override
						public void onDismiss(DialogInterface arg0) {
							isDialogShowing = false;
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

					lastNotify = POPUP_TODO_DIALOG;
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

			}
		};

		private Handler getEventHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Log.d("getEventHandler",
				"PopupEventDialog : LIST_ID=" + ListId
						);
				// Unlike the to-do popup, this one takes memberID as a string.
				mPopupEventDialog = new PopupEventDialog(LiveBoardActivity.this,
						R.style.Dialog_Fullscreen, ListId, memberID, eventTitle,
						eventlocation, eventstart, eventend, repeat, repeat_end,
						event_notify, currentEventList, allDay, allFamily);
				mPopupEventDialog
				.setContentView(R.layout.widget_calendar_event_pop_up_dialog);
				// The popup gets the pull-to-refresh listener so it can start a reload through
				// onRefresh.
				mPopupEventDialog.setLiveBoardRefresh(mIXListViewListener);
				mPopupEventDialog.show();
				mPopupEventDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						// This dismissal clears all detail fields, to-do ones included, and
						// releases the tap guard.
						isDialogShowing = false;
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
				lastNotify = POPUP_EVENT_DIALOG;
			}
		};
		private FamilyBoardMessageAddMemoDialog AddMemoDialog = null;
		private MessageDialogAddMemoMenu addMenu = null;
		private MessageDialogAddMemoLocal localAddMemo = null;
		private MessageDialogAddMemoCloud cloudAddMemo = null;
		/**
		 * Memo values filled by getMemoTask; Thumbnail holds the raw path and ThumbnailPath the
		 * trimmed one passed to the editor.
		 */
		private String MemoId = "";
		private String MemoText = "";
		private String Attach = "";
		private String MimeTypeGroup = "";
		private String Thumbnail = "";
		private String ThumbnailPath = "";
		private String CreateUser = "";
		private String LastUpdateTime = "";
		private String FileSize = "";
		private Handler getMemoHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Log.d(TAG, "Show AddMemoDialog !!!!");
				// callMeno creates and wires AddMemoDialog on first use, so the field is set
				// before the edit call below.
				callMemo.callMeno().show();
				AddMemoDialog.editMemoPicAndVideo(MemoId, MemoText, Attach,
						MimeTypeGroup, ThumbnailPath, CreateUser, LastUpdateTime,
						FileSize);
				// dialog dismiss
				AddMemoDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						isDialogShowing = false;
					}
				});
			}

		};

		/**
		 * The three call objects create the memo menu, the local and cloud pickers and the memo
		 * editor lazily, once per activity, and hand them each other so the dialogs can open one
		 * another.
		 */
		private FamilyBoardMessage.CallAddMemoMenu callAddMemoMenu = new FamilyBoardMessage.CallAddMemoMenu() {
			@Override
			public MessageDialogAddMemoMenu callMenu() {
				if (addMenu == null) {
					addMenu = new MessageDialogAddMemoMenu(LiveBoardActivity.this);
					addMenu.setCall(callAddMemo);
				}

				return addMenu;
			}
		};

		private FamilyBoardMessage.CallAddMemo callAddMemo = new FamilyBoardMessage.CallAddMemo() {
			@Override
			public MessageDialogAddMemoLocal callLocal() {
				if (localAddMemo == null) {
					localAddMemo = new MessageDialogAddMemoLocal(
							LiveBoardActivity.this, R.style.Fullscreen, callMemo,
							callAddMemoMenu);
				}
				return localAddMemo;
			}

			@Override
			public MessageDialogAddMemoCloud callCloud() {
				if (cloudAddMemo == null) {
					cloudAddMemo = new MessageDialogAddMemoCloud(LiveBoardActivity.this,
							R.style.Fullscreen, callMemo, callAddMemoMenu);
				}
				return cloudAddMemo;
			}

			@Override
			public FamilyBoardMessageChooseMusic callMusic() {
				// Music and audio choices return null from this activity.
				return null;
			}

			@Override
			public FamilyBoardMessageAddAudioDialog callAddAudioDialog() {
				return null;
			}
		};

		private FamilyBoardMessage.CallMemo callMemo = new FamilyBoardMessage.CallMemo() {

			@Override
			public FamilyBoardMessageAddMemoDialog callMeno() {
				if (AddMemoDialog == null) {
					AddMemoDialog = new FamilyBoardMessageAddMemoDialog(
							LiveBoardActivity.this);
					AddMemoDialog.setCallAddMemoMenu(callAddMemoMenu);
					AddMemoDialog.setCallAddMemo(callAddMemo);
				}
				return AddMemoDialog;
			}

		};
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			return super.onKeyDown(keyCode, event);
		}

		/**
		 * The order matters: the download handler is set before anything downloads, the photo bar
		 * and menu are wired, picList is prepared, and only then does the first load start.
		 */
		public void init() {

			DownloadService.setNotMediaThumbnail_Service_Handler(downloadHandler);
			eventList = new ArrayList<HashMap<String, Object>>();

			mCustomListView = (XListView) findViewById(R.id.content_listview);

			// ------- PhotoBar --------
			photobarFlipper = (ViewFlipper) findViewById(R.id.viewFlipper_photobar);
			photoBarLayout = (PhotoBarViewGroup) findViewById(R.id.photo_bar_layout);
			photoBarLayout.init();
			// 計時器已回到主執行緒, 可執行update更新畫面
			myPhotoHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// With the 10-second re-post, ticks alternate: tick 1 updates and sets the
					// flag, tick 2 only clears it, tick 3 updates again, so the bar changes every
					// 20 seconds.
					case 101: // update
						if (!isPhotoBarRefreshed) {
							Log.d(TAG, "PhotoBarView Update !!!!!!!!!!!!!!!!!!");
							photobarFlipper.startAnimation(AnimationUtils.loadAnimation(
									getApplicationContext(),
									R.anim.photobar_alpha_out));
							photoBarLayout.update();
							photobarFlipper.startAnimation(AnimationUtils.loadAnimation(
									getApplicationContext(),
									R.anim.photobar_alpha_in));
							isPhotoBarRefreshed = true;
						} else {
							isPhotoBarRefreshed = false;
						}
						// Re-posting stops once onPause clears isPhotobarNeedReflesh.
						if (isPhotobarNeedReflesh) {
							myPhotoHandler.sendEmptyMessageDelayed(101, 10000);
						}
						break;
					// 201 is sent once from init and loads the history list before the update
					// cycle starts.
					case 201: // cache
						GetPhotoBardata();
						break;
					}
					super.handleMessage(msg);
				}
			};
			// 建立計時器, 每10秒執行會發出update給主執行緒, 與更新資料剛好每10秒反覆一次
			myPhotoHandler.sendEmptyMessage(201);

			// ------ Select Menu -------
			btnLiveboardMenu = (ImageButton) findViewById(R.id.btn_show_menu);
			// Each tap builds a new menu and dismisses the old one, so voice and crop results
			// reach whichever menu is current.
			btnLiveboardMenu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (menuDialog != null) {
						if (menuDialog.isShowing()) {
							menuDialog.dismiss();
						}
						menuDialog = null;
					}
					menuDialog = new FAMImobileMenu(LiveBoardActivity.this);
					menuDialog.setCurrentViewID(FAMImobileMenu.MENU_LIVEBORD);
					menuDialog.show();
				}
			});
			// The first call creates the maps; a later call empties them, so every thumbnail path
			// is recorded again.
			if (picList == null) {
				picList = new HashMap<String, String>();
				imageCache = new HashMap<String, SoftReference<Bitmap>>();
			} else {
				picList.clear();
				imageCache.clear();
			}

			c.setTimeInMillis(System.currentTimeMillis());
			// Milliseconds divided by 1000 gives whole seconds, e.g. 1234567890123 becomes
			// "1234567890".
			timeInSecond = String.valueOf(c.getTimeInMillis() / 1000); // 以秒數算
			mInComingEventTask = new InComingEventTask();
			mInComingEventTask.execute(BenQUser.getFamilyboardID(),
					BenQUser.getMemberId(), timeInSecond);
		}

		/**
		 * Checks that a cache-relative name stays inside the cache folder once "..", "." and links
		 * are resolved. Both paths are made canonical and the target's parents are walked upward;
		 * a match with the cache folder gives true. "a/b.jpg" passes, while "../x.jpg" resolves
		 * outside and fails. An IOException also gives false.
		 */
		private boolean isInsideCacheDir(String name) {
			try {
				File base = new File(SDCARD_PATH).getCanonicalFile();
				File target = new File(SDCARD_PATH + name).getCanonicalFile();
				// Only parents are compared, so a name that resolves to the cache folder itself
				// gives false.
				for (File p = target.getParentFile(); p != null; p = p.getParentFile()) {
					if (p.equals(base)) {
						return true;
					}
				}
				return false;
			} catch (IOException e) {
				return false;
			}
		}

		/**
		 * Feeds the stored history list to the photo bar and starts its update cycle 2 seconds
		 * later.
		 */
		private void GetPhotoBardata() {
			if (photoBarLayout != null) {
				photoBarLayout.setListData(BenQUser.getHistoryList());
				myPhotoHandler.sendEmptyMessageDelayed(101, 2000);
			}
		}

		/**
		 * Runs in InComingEventTask's background thread. The returned isSuccess reflects the
		 * listener only if getIncomingEvent has called it by the time it returns.
		 */
		private boolean getInComingList(String fbid, String memberid, String querytime) {
			isSuccess = false;
			
			controller.getIncomingEvent(fbid, memberid, querytime, new ExecuteListener() {
				
				@Override
				public void executeFinished(int eventCode, HashMap<String, Object> result) {
					// Code 1 is data, code 2 is a server error with a ResultCode, and any other
					// code is counted as no network.
					if (eventCode == 1) {
						onGoingCount = Integer.parseInt(result.get("OngoingCount")
								.toString());
						inComingCount = Integer.parseInt(result.get("IncomingCount")
								.toString());
						eventList = (ArrayList<HashMap<String, Object>>) result
								.get("result");
						if (eventList != null && eventList.size() > 0) { // 如果資料有正確取得
							for (HashMap<String, Object> hash : eventList) {
								// A new path that stays inside the cache folder has any cached
								// copy deleted, so the file is downloaded again, and is then
								// recorded in picList.
								if (picList.get(hash.get("IDpic").toString()) == null
										&& isInsideCacheDir(hash.get("IDpic").toString())) {
									File f = new File(SDCARD_PATH
											+ hash.get("IDpic").toString());
									if (f.exists()) {
										f.delete();
									}
									picList.put(hash.get("IDpic").toString(), hash
											.get("IDpic").toString());
								}
							}
						} else {
							// An empty response still leaves a non-null list for the adapter.
							eventList = new ArrayList<HashMap<String, Object>>();
						}
						// Reports the event side to checkDownload; downloads wait for the
						// notification side too.
						checkDownload.eventCheck(true);
						isSuccess = true;

					} else if (eventCode == 2) {
						Log.e("LiveBoardActivity", "getImgInEvent , Error Code = "
								+ result.get("ResultCode").toString());
						isSuccess = false;
					} else {
						isSuccess = false;
						isNoNetwork = true; // no network
					}

				}
			});
			return isSuccess;
		}

		/**
		 * Same pattern as getInComingList, for board notifications: records each FBIDpic
		 * thumbnail, up to five file thumbnails per createFBFile row, and formats CreateTime.
		 */
		private boolean getNotificationList() {
			isSuccess = false;
			controller.getFBNotificationList(BenQUser.getFamilyboardID(),
					"", new ExecuteListener(){

						@Override
						public void executeFinished(int eventCode,
								HashMap<String, Object> result) {
							if (eventCode == 1) {
								returnCount = Integer.parseInt(result.get("ReturnCount")
										.toString());
								notifyList = (ArrayList<HashMap<String, Object>>) result
										.get("result");
								if (notifyList != null && notifyList.size() > 0) {
									// This runs off the main thread, so it has its own formatter rather than sdf.
									SimpleDateFormat createTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
									for (int i = 0; i < notifyList.size(); i++) {
										if (picList.get(notifyList.get(i).get("FBIDpic").toString()) == null
												&& isInsideCacheDir(notifyList.get(i).get("FBIDpic").toString())) {
											File f = new File(SDCARD_PATH
													+ notifyList.get(i).get("FBIDpic")
													.toString());
											if (f.exists()) {
												f.delete();
											}
											picList.put(notifyList.get(i)
													.get("FBIDpic").toString(),
													notifyList.get(i).get("FBIDpic")
													.toString());
										}

										if (notifyList.get(i).get("NotifyType")
												.toString().equals("createFBFile")) {
											ArrayList<HashMap<String, Object>> FileList = (ArrayList<HashMap<String, Object>>) notifyList
													.get(i).get("FilesList");
											// max drops before each check and the loop breaks at
											// 0, so items 0 to 4 are examined and a sixth is never
											// reached.
											int max = MAX_TH_PIC;
											for (int j = 0; j < FileList.size(); j++) {
												max--;
												if (picList.get(FileList.get(j)
														.get("ThumbnailPath")
														.toString() + TH_PIC_SIZE) == null
														&& isInsideCacheDir(FileList.get(j)
																.get("ThumbnailPath")
																.toString() + TH_PIC_SIZE)) {
													Log.e(TAG, "notifycation = "
															+ FileList.get(j).get(
																	"ThumbnailPath").toString()
															+ TH_PIC_SIZE);
													File f = new File(
															SDCARD_PATH
															+FileList
															.get(j)
															.get("ThumbnailPath")
															.toString() + TH_PIC_SIZE);
													if (f.exists()) {
														f.delete();
													}
													picList.put(FileList.get(j).get(
															"ThumbnailPath")
															.toString() + TH_PIC_SIZE,
															FileList.get(j).get(
																	"ThumbnailPath")
															.toString() + TH_PIC_SIZE);
												}
												if (max == 0)
													break; // 已下載5張縮圖 (限制每人一次性只可以下載五張縮圖)
											}
										}

										// CreateTime 由 10 位秒數補成 13 位毫秒
										notifyList.get(i).put("CreateTime",
												createTimeFormat.format(Long
														.valueOf((String) notifyList.get(i)
																.get("CreateTime") + "000")));
									}
								} else {
									// Without rows the list is made or emptied, so the adapter
									// always gets a non-null list.
									if (notifyList == null) {
										notifyList = new ArrayList<HashMap<String, Object>>();
									} else {
										notifyList.clear();
									}
								}
								// Reporting here, after picList holds the notification paths, lets
								// checkDownload start the batch.
								checkDownload.notifycationCheck(true);
								isSuccess = true;

							} else if (eventCode == 2) {
								Log.e("LiveBoardActivity", "getImgInEvent , Error Code = "
										+ result.get("ResultCode").toString());
								isSuccess = false;
							} else {
								isSuccess = false;
								isNoNetwork = true; // no network
							}
						}
				
			});
			return isSuccess;
		}

		/**
		 * Rebuilds the adapter from the current lists and counts, then ends the refresh through
		 * onLoad.
		 */
		private void setDataList() {
			// The old adapter is detached before the new one is built and attached.
			mCustomListView.setAdapter(null);
			mAdapter = new LiveBoard_Adapter(this,
					R.layout.cell_liveboard_listview_event_today_item,
					R.layout.cell_liveboard_listview_item, eventList, notifyList,
					onGoingCount, inComingCount, mEventItemClick);

			// 設置顯示內容的Listview 可否Loading more
			mCustomListView.setPullLoadEnable(false);
			// 設置Listview的滑動监听，用于下拉刷新和上拉加载更多
			mCustomListView.setXListViewListener(mIXListViewListener);
			mCustomListView.setAdapter(mAdapter);
			// Notification taps go through the list; event taps go through the click listener
			// handed to the adapter.
			mCustomListView.setOnItemClickListener(mNotificationItemClick);
			onLoad();
		}

		/**
		 * Stops both list indicators, stamps the refresh time and releases the isUpdate guard.
		 */
		private void onLoad() {
			mCustomListView.stopRefresh();
			mCustomListView.stopLoadMore();
			c.setTimeInMillis(System.currentTimeMillis());
			mCustomListView.setRefreshTime(sdf.format(c.getTimeInMillis()));
			isUpdate = false;
		}

		// ------------------ AsyncTask ---------------------------
		class InComingEventTask extends AsyncTask<String, Void, Boolean> {

			@Override
			protected Boolean doInBackground(String... params) {
				return getInComingList(params[0], params[1], params[2]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					mNotificationListTask = new NotificationListTask();
					mNotificationListTask.execute(BenQUser.getFamilyboardID());
				} else {
					mCustomListView.stopRefresh();
					isUpdate = false;
				}
				super.onPostExecute(result);
			}
		}

		/**
		 * Second link; success schedules the list rebuild and refreshes calendar alarms.
		 */
		class NotificationListTask extends AsyncTask<String, Void, Boolean> {

			@Override
			protected Boolean doInBackground(String... params) {
				return getNotificationList();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					// The rebuild runs 2 seconds later; downloadHandler may post another 222 once
					// the thumbnails arrive.
					handler.sendEmptyMessageDelayed(222, 2000);
					CalandarAlarmSetup mCalandarAlarmSetup = new CalandarAlarmSetup(LiveBoardActivity.this);
					mCalandarAlarmSetup.UpdateAlarm();
				} else {
					mCustomListView.stopRefresh();
					isUpdate = false;
				}
				super.onPostExecute(result);
			}
		}

		/**
		 * Loads one event into the detail fields, then asks getEventHandler to open the popup.
		 */
		private class GetEventTask extends AsyncTask<String, Void, Boolean> {

			/**
			 * Writes the activity's shared eventHandler field, not a field of the task.
			 */
			public void setRefreshHandler(Handler h) {
				eventHandler = h;
			}

			@Override
			protected Boolean doInBackground(String... params) {
				return getEventTask(params[0], params[1]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					Log.d(TAG, "GetEventTask success!");
					getEventHandler.sendEmptyMessage(0);
				} else {
					isDialogShowing = false;
					Log.d(TAG, "GetEventTask fail!");
				}
			}
		}

		/**
		 * Loads one to-do into the detail fields, then asks getToDoHandler to open the popup.
		 */
		private class GetToDoTask extends AsyncTask<String, Void, Boolean> {
			public void setRefreshHandler(Handler h) {
				eventHandler = h;
			}

			@Override
			protected Boolean doInBackground(String... params) {
				return getToDoTask(params[0], params[1]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					Log.d(TAG, "GetEventTask success!");
					getToDoHandler.sendEmptyMessage(0);
				} else {
					isDialogShowing = false;
					Log.d(TAG, "GetEventTask fail!");
				}
			}
		}

		/**
		 * Fills the to-do detail fields from the response and returns result_success, set by the
		 * listener during getTodo.
		 */
		public boolean getToDoTask(String fbid, final String todoid) {
			result_success = false;
			controller.getTodo(fbid, todoid, new ExecuteListener(){

				@Override
				public void executeFinished(int eventCode,
						HashMap<String, Object> result) {
					Log.d(TAG, "eventCode :" + eventCode);
					if (eventCode == 1) {
						currentToDoList = (ArrayList<HashMap<String, Object>>) result
								.get("result");
						ListId = todoid;
						// MemberID comes from the first row of the result list; the other values
						// come from the top level of the response.
						memberID = String.valueOf(currentToDoList.get(0).get("MemberID"));
						// FamilyMember
						// "ListID","MemberID","Task","DueDate","Notify","NotificationTime","Checked"
						todoTask = (String) result.get("Task");
						dueDate = (String) result.get("DueDate");
						todoNotify = (String) result.get("Notify");
						notifyTime = (String) result.get("NotificationTime");
						checked = (String) result.get("Checked");
						allFamily = (String) result.get("AllFamily");
						Log.d(TAG, "getEventTask--" + "memberID="
								+ memberID + " todoTask=" + todoTask + " dueDate="
								+ dueDate + " todoNotify=" + todoNotify + " notifyTime="
								+ notifyTime + " checked=" + checked);
						result_success = true;
					} else {
						Log.d("TAG", "resultCode :" + result.get("ResultCode"));
						result_success = false;
					}
				}
			});
			return result_success;
		}

		/**
		 * Fills the event detail fields; MemberID again comes from the first row of the result
		 * list.
		 */
		public boolean getEventTask(String fbid, final String eventid) {
			result_success = false;
			controller.getEvent(fbid, eventid, new ExecuteListener() {
				
				@Override
				public void executeFinished(int eventCode,
						HashMap<String, Object> result) {
					Log.d(TAG, "eventCode :" + eventCode);
					if (eventCode == 1) {
						ListId = eventid;
						currentEventList = (ArrayList<HashMap<String, Object>>) result
								.get("result");
						memberID = (String) currentEventList.get(0).get(
								"MemberID");
						eventTitle = (String) result.get("Title");
						eventlocation = (String) result.get("Location");
						eventstart = (String) result.get("Start");
						eventend = (String) result.get("End");
						repeat = (String) result.get("Repeat");
						repeat_end = (String) result.get("RepeatEnd");
						event_notify = (String) result.get("Notify");
						allDay = (String) result.get("Allday");
						allFamily = (String) result.get("AllFamily");

						Log.d(TAG, "getEventTask---" + "memberID="
								+ memberID + " eventTitle=" + eventTitle
								+ " eventlocation=" + eventlocation + " eventstart="
								+ eventstart + " eventend" + eventend);

						result_success = true;
					} else {
						result_success = false;
					}
				}
			});
			return result_success;
		}


		/**
		 * Fills the memo fields from the response; result_success tells GetMemoTask whether to
		 * open the editor.
		 */
		public boolean getMemoTask(String fbid, final String memoid) {
			result_success = false;
			controller.getMemo(fbid, memoid, new ExecuteListener(){

				@Override
				public void executeFinished(int eventCode,
						HashMap<String, Object> result) {
					if (eventCode == 1) {
						MemoId = (String) result.get("MemoID");
						MemoText = (String) result.get("MemoText");
						Attach = (String) result.get("Attach");
						MimeTypeGroup = (String) result.get("MimeTypeGroup");
						Thumbnail = (String) result.get("ThumbnailPath");
						// Remove trailing character from ThumbnailPath (a text memo has none)
						ThumbnailPath = Thumbnail.isEmpty() ? Thumbnail : Thumbnail.substring(0,Thumbnail.length()-1);
						CreateUser = (String) result.get("CreateUser");
						LastUpdateTime = (String) result
								.get("LastUpdateTime");
						FileSize = (String) result.get("FileSize");
						result_success = true;
					} else {
						result_success = false;
					}
				}
				
			});
			return result_success;
		}

		/**
		 * Loads one memo, then asks getMemoHandler to open the editor; failure releases the tap
		 * guard.
		 */
		public class GetMemoTask extends AsyncTask<String, Void, Boolean> {

			@Override
			protected Boolean doInBackground(String... params) {
				return getMemoTask(params[0], params[1]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					Log.d(TAG, "GetEventTask success!");
					getMemoHandler.sendEmptyMessage(0);
				} else {
					isDialogShowing = false;
					Log.d(TAG, "GetEventTask fail!");
				}
			}

		}

		/**
		 * Created and registered in each onResume, unregistered in onPause.
		 */
		private NotificationReceiver notificationReceiver;

		/**
		 * Keeps what getFBNotificationFileList returns so NotificationFileListTask can read it
		 * after the call.
		 */
		class NotificationFileListListener implements ExecuteListener {

			private ArrayList<HashMap<String, Object>> fileList;
			private int fileSize;
			private boolean event = false;

			@Override
			public void executeFinished(int eventCode, HashMap<String, Object> result) {
				if (eventCode == 1) {
					Log.i(TAG, "NotificationListListener=EVENT_RESULT_OK");
					if (result != null) {
						// event turns true only for eventCode 1 with ResultCode 1; other codes
						// leave it false.
						int resultCode = (Integer) result.get("ResultCode");
						switch (resultCode) {
						case 1:
							fileSize = (Integer) result.get("ReturnCount");
							Object mResultCode = result.get("result");
							fileList = (ArrayList<HashMap<String, Object>>) mResultCode;
							event = true;
							break;
						default:
							break;
						}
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
		 * Fetches the files of a createFBFile notification and opens the video player on them, or
		 * reloads the board when the server returns none.
		 */
		class NotificationFileListTask extends AsyncTask<Object, Void, Boolean> {
			private Intent intent;
			private NotificationFileListListener notificationFile;

			@Override
			protected Boolean doInBackground(Object... params) {
				Boolean b = true;
				ArrayList<HashMap<String, Object>> clickFileList = (ArrayList<HashMap<String, Object>>) params[2];
				// The listener's values are read right after this call, so they count only if the
				// controller has called it by then.
				controller.getFBNotificationFileList(params[0].toString(),
						params[1].toString(), notificationFile = new NotificationFileListListener());
				if (notificationFile.getEventCode()) {
					if (notificationFile.getFileSize() != 0) {
						ArrayList<HashMap<String, Object>> fileList = notificationFile
								.getFileList();
						ArrayList<String> allPath = new ArrayList<String>();
						ArrayList<String> allThumbnailPath = new ArrayList<String>();
						ArrayList<String> allFileSize = new ArrayList<String>();
						ArrayList<String> allMDate = new ArrayList<String>();
						// 拿到被點選項目的資料
						String playPath = (String) fileList.get(0).get("FilePath");
						// 檔名
						String playSize = (String) fileList.get(0).get("FileSize"); // 容量
						// The four lists run in parallel: index i in Path, ThumbnailPath, Size and
						// MDate describes the same file.
						for (HashMap<String, Object> hash : fileList) {
							allPath.add((String) hash.get("FilePath"));
							allThumbnailPath.add((String) hash.get("ThumbnailPath"));
							allFileSize.add((String) hash.get("FileSize"));
							allMDate.add((String) hash.get("MDate"));
						}

						BenQUser.setGoToPlayer(true);
						intent = new Intent(LiveBoardActivity.this,
								FamilyBoardVideoPlayer.class);
						Bundle bundle = new Bundle();
						bundle.putString("PlayPath", playPath); // 被click的路徑
						bundle.putString("PlaySize", playSize);
						bundle.putStringArrayList("Path", allPath);
						bundle.putStringArrayList("ThumbnailPath", allThumbnailPath);
						bundle.putStringArrayList("Size", allFileSize);
						bundle.putStringArrayList("MDate", allMDate);
						bundle.putBoolean("IsMemo", true);
						intent.putExtras(bundle);
					} else { // 所以沒資料就執行有API
						// clickFileList is the tapped row's own FilesList, so emptying it changes
						// that row; a full reload then starts and the task returns false.
						clickFileList.clear();
						mInComingEventTask = new InComingEventTask();
						mInComingEventTask.execute(BenQUser.getFamilyboardID(),
								BenQUser.getMemberId(), timeInSecond);
						b = false;
					}
				} else {
					// Here getEventCode() is false, so the tap guard is released in onPostExecute.
					b = notificationFile.getEventCode();
				}
				return b;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					// The intent is built in the background and started here on the main thread.
					LiveBoardActivity.this.startActivity(intent);
				} else {
					isDialogShowing = false;
				}
			}

		}
	}

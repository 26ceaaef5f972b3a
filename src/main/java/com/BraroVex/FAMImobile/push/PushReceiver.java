/*
 * Turns JPush broadcasts into app behaviour: a received message becomes a custom notification with
 * a per-board, per-type ID and a running count, unless the user turned pushes off for that board
 * in the local notification_settings table. Opening such a notification does one of four things:
 * it reposts the notification, forwards it to an in-app receiver, sends the user to sign-in, or,
 * when the push belongs to another family board, switches boards before opening the detail screen.
 * The switch chains ChangeBoard, AccessTokenTask and GetPhotobarTask, each started from the
 * previous one's onPostExecute, with changeFB_ID carrying the target board through them. Upload or
 * download cancel actions open NotificationActivity, and boot completion starts LoginService.
 */
package com.BraroVex.FAMImobile.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import cn.jpush.android.api.JPushInterface;

import com.BraroVex.FAMImobile.Message.FamilyBoardMessage;
import com.BraroVex.FAMImobile.Notification.CalandarAlarmSetup;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.Setting.ToDoDB;
import com.BraroVex.FAMImobile.SignInActivity.SignInActivity;
import com.BraroVex.FAMImobile.VideoPlayer.FamilyBoardVideoPlayer;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.api.service.LoginService;
import com.BraroVex.FAMImobile.common.AESEncryptor;
import com.BraroVex.FAMImobile.common.BenQUser;
import com.BraroVex.FAMImobile.common.CenterToast;
import com.BraroVex.FAMImobile.common.NotificationActivity;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

	private final String TAG = "PushReceiver";
	/**
	 * Gates the log lines in the listeners' error branches; success logs are written regardless.
	 */
	private final boolean DEBUG = true;

	/**
	 * Two-digit suffixes appended to the board id to form a notification ID, one per push content
	 * type.
	 */
	public final static String MEMO = "01";
	public final static String EVENT = "02";
	public final static String TODO = "03";
	public final static String FILE = "04";

	/**
	 * Content-type values that JPush delivers in EXTRA_CONTENT_TYPE; each maps to one of the
	 * suffixes above and to a string resource with a format slot for the message.
	 */
	public static final String PMF = "PMF";
	public static final String PEF = "PEF";
	public static final String PTF = "PTF";
	public static final String PFF = "PFF";

	/**
	 * Unread push count per notification ID, kept static because a new receiver instance handles
	 * each broadcast. An entry grows with each fresh push and is removed when the notification is
	 * opened, so it lasts only as long as the process.
	 */
	public static final HashMap<Integer, Integer> notificationSave = new HashMap<Integer, Integer>();

	/**
	 * Extra telling NotificationActivity whether the app was in the background when a cancel
	 * action fired.
	 */
	public static final String IS_BACK = "isBack";
	/**
	 * Extra marking a re-sent MESSAGE_RECEIVED broadcast, which reposts the notification without
	 * counting it again.
	 */
	private final String IS_REPET = "isRepet";

	/**
	 * Target board ID from the opened push, written by checkFB_ID and read later by ChangeBoard
	 * and LoginBoard on this same receiver instance.
	 */
	private String changeFB_ID;

	/**
	 * Formats the notification's when value for the custom layout's time field.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		// 收到推播訊息
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "ACTION_MESSAGE_RECEIVED");
			// Pushes are dropped while no user name is stored, so nothing is shown before a login.
			if (BenQUser.getUsername() != null && !BenQUser.getUsername().equals("")) {
				int FB_ID = 0;
				long time = 0;
				try {
					JSONObject jb = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					FB_ID = jb.getInt("fid");
					// The payload time is in seconds, and appending three zeros turns it into
					// milliseconds, so "1500000000" becomes 1500000000000. If parsing fails, FB_ID
					// stays 0 and time stays 0, and a zero time later means "use the current
					// time".
					time = Long.valueOf(jb.getString("time") + "000");
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				ToDoDB mToDoDB = new ToDoDB(context);
				SQLiteDatabase db = mToDoDB.getReadableDatabase();
				// Per-user, per-board push switch: with no matching row the push is shown, and
				// only the value "off" suppresses it. The cursor and database are closed in
				// finally, even on the early return.
				Cursor cursor = db.query("notification_settings", new String[] { "push_status" }, "login_id=? and board_id=?",
						new String[] { BenQUser.getUsername(), String.valueOf(FB_ID) }, null, null, null);
				try {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						String push_status = cursor.getString(0); // 通知狀態
						if (push_status.equals("off")) {
							return;
						}
					}
				} finally {
					cursor.close();
					db.close();
				}

				int icon;
				String content;
				String title = bundle.getString(JPushInterface.EXTRA_TITLE);
				if (title == null) {
					title = "";
				}
				// Defaults to an empty string so the equals chain works when JPush sends no
				// content type; unknown types show the raw message with no suffix.
				String type = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE, "");
				String typeID;
				if (type.equals(PMF)) {
					content = String.format(context.getResources().getString(R.string.PMF), bundle.getString(JPushInterface.EXTRA_MESSAGE));
					icon = R.drawable.ic_launcher;
					typeID = MEMO;
				} else if (type.equals(PEF)) {
					content = String.format(context.getResources().getString(R.string.PEF), bundle.getString(JPushInterface.EXTRA_MESSAGE));
					icon = R.drawable.ic_launcher;
					typeID = EVENT;
					(new CalandarAlarmSetup(context)).UpdateAlarm();
				} else if (type.equals(PTF)) {
					content = String.format(context.getResources().getString(R.string.PTF), bundle.getString(JPushInterface.EXTRA_MESSAGE));
					icon = R.drawable.ic_launcher;
					typeID = TODO;
					(new CalandarAlarmSetup(context)).UpdateAlarm();
				} else if (type.equals(PFF)) {
					content = String.format(context.getResources().getString(R.string.PFF), bundle.getString(JPushInterface.EXTRA_MESSAGE));
					icon = R.drawable.ic_launcher;
					typeID = FILE;
				} else {
					content = bundle.getString(JPushInterface.EXTRA_MESSAGE);
					icon = R.drawable.ic_launcher;
					typeID = "";
				}
				// FB_ID and the suffix are joined as text, then parsed. Board 57 with EVENT gives
				// "5702" and ID 5702, board 57 with no type gives 57, and a failed parse gives
				// "0"+"02", which is 2. Each board and type therefore shares one notification slot
				// that later pushes replace. A joined value past the int range makes valueOf throw
				// NumberFormatException.
				int notificationID = Integer.valueOf(FB_ID + typeID);
				// Stores the ID in the extras so the open branch can remove this count from
				// notificationSave.
				bundle.putInt("key", notificationID);

				Notification notification = null;

				NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Uses the server time when present, so the shown time is when the item was
				// posted.
				notification = new Notification(icon, content, (time == 0) ? System.currentTimeMillis() : time);
				Intent i = new Intent();

				// Tapping the notification re-enters this receiver through the opened action
				// instead of starting an activity directly.
				i.setAction(JPushInterface.ACTION_NOTIFICATION_OPENED);
				i.putExtras(bundle);

				// A repeat broadcast only flashes the lights and keeps the count. A fresh push
				// bumps the count, with the first one setting it to 1, and uses sound, vibration
				// and lights.
				if (bundle.getBoolean(IS_REPET)) {
					notification.defaults = Notification.DEFAULT_LIGHTS;
				} else {
					if (notificationSave.get(notificationID) == null) {
						notificationSave.put(notificationID, 1);
					} else {
						// 取得之前的push數量，加1
						notificationSave.put(notificationID, notificationSave.get(notificationID) + 1);
					}
					notification.defaults = Notification.DEFAULT_ALL;
				}

				// 自定義推播樣式
				RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.widget_notifycation_item);
				contentView.setImageViewResource(R.id.notification_icon, icon);
				contentView.setTextViewText(R.id.notification_title, title);
				contentView.setTextViewText(R.id.notification_content, content);
				contentView.setTextViewText(R.id.notification_time, sdf.format(new Date(notification.when)));
				// Shows the running count, for example 3 after three unopened pushes for the same
				// board and type.
				contentView.setTextViewText(R.id.notification_number, notificationSave.get(notificationID).toString());

				notification.contentView = contentView;

				// Using notificationID as the request code keeps one PendingIntent per board and
				// type, and FLAG_UPDATE_CURRENT swaps in the latest extras.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationID, i, PendingIntent.FLAG_UPDATE_CURRENT);

				notification.contentIntent = pendingIntent;
				notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
				mNotificationManager.notify(notificationID, notification);
			}
		}
		// 點擊推播訊息
		else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "ACTION_NOTIFICATION_OPENED");

			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the first entry decides whether the app is in the foreground; the rest are
			// scanned below to tell whether the app has any task at all.
			List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(100);
			if (taskList.size() > 0) {
				ActivityManager.RunningTaskInfo info = taskList.get(0);
				String packageName = context.getPackageName();
				// App in the background: the count is cleared. Then a running app or a logged-in
				// user goes straight to the board check, and otherwise sign-in opens with the push
				// extras.
				if (!packageName.equals(info.topActivity.getPackageName())) {
					notificationSave.remove(bundle.getInt("key"));
					boolean isRun = false;
					for (int i = 0; i < taskList.size(); i++) {
						if (context.getPackageName().equals(taskList.get(i).topActivity.getPackageName())) {
							isRun = true;
							break;
						}
					}
					if (isRun || BenQUser.isLogin()) {
						checkFB_ID(context, bundle);
					} else {
						Intent i = new Intent(context, SignInActivity.class);
						i.putExtras(bundle);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					}
				} else {
					String topActivity = taskList.get(0).topActivity.getClassName();
					// While the sign-in screen is on top, the notification is reposted as a
					// repeat, so it stays available after login without adding to its count.
					if (SignInActivity.class.getName().equals(topActivity)) {
						Intent i = new Intent();
						i.setAction(JPushInterface.ACTION_MESSAGE_RECEIVED);
						i.putExtras(bundle);
						i.putExtra(IS_REPET, true);
						context.sendBroadcast(i);
					} else {
						notificationSave.remove(bundle.getInt("key"));
						Intent i = new Intent();
						// Any other in-app screen handles the open through this custom broadcast,
						// sent after the count is cleared.
						i.setAction("com.BraroVex.NotificationOpen");
						i.putExtras(bundle);
						context.sendBroadcast(i);
					}
				}
			}
		} else if ("com.BraroVex.CancelUpload".equals(intent.getAction()) || "com.BraroVex.CancelDownload".equals(intent.getAction())) {
			// The cancel action is forwarded to NotificationActivity, tagged with whether the app
			// was in the background; a task list with no entries counts as background.
			Intent i = new Intent(context, NotificationActivity.class);
			i.setAction(intent.getAction());
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
			if (taskList.size() > 0) {
				ActivityManager.RunningTaskInfo info = taskList.get(0);
				String packageName = context.getPackageName();
				if (!packageName.equals(info.topActivity.getPackageName())) {
					i.putExtra(IS_BACK, true);
				} else {
					// NotificationActivity is already showing, so nothing new is started.
					if (NotificationActivity.class.getName().equals(taskList.get(0).topActivity.getClassName())) {
						return;
					} else {
						i.putExtra(IS_BACK, false);
					}
				}
			} else {
				i.putExtra(IS_BACK, true);
			}
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			// After boot, the login service is started with the boot action set on its intent.
			Intent i = new Intent(context, LoginService.class);
			i.setAction(intent.getAction());
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(i);
		}
	}

	/**
	 * Reads the push's board ID as text into changeFB_ID. A push for the current board opens its
	 * detail at once. A push for any other board first goes through ChangeBoard, which logs in to
	 * that board and, via AccessTokenTask and GetPhotobarTask, ends in the same
	 * toNotificationDetail call.
	 */
	private void checkFB_ID(Context context, Bundle bundle) {
		try {
			JSONObject jb = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
			changeFB_ID = jb.getString("fid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (changeFB_ID.equals(BenQUser.getFamilyboardID())) {
			toNotificationDetail(context, bundle);
		} else {
			ChangeBoard mChangeBoard = new ChangeBoard();
			mChangeBoard.execute(context, bundle);
		}
	}

	/**
	 * Broadcasts OldActivityClose before starting the target. File pushes go through
	 * NotificationFileListTask and message pushes open FamilyBoardMessage. Event and to-do pushes
	 * open NotificationActivity naming the calendar screen, and anything else names the live board
	 * screen.
	 */
	private void toNotificationDetail(Context context, Bundle bundle) {

		Intent sendReceiver = new Intent();
		sendReceiver.setAction("com.BraroVex.OldActivityClose");
		context.sendBroadcast(sendReceiver);

		Intent i;
		String type = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE, "");
		if (type.equals(PFF)) {
			new NotificationFileListTask().execute(context, bundle);
			return;
		} else if (type.equals(PMF)) {
			i = new Intent(context, FamilyBoardMessage.class);
		} else if (type.equals(PEF) || type.equals(PTF)) {
			i = new Intent(context, NotificationActivity.class);
			i.putExtra("class", "com.BraroVex.FAMImobile.Calendar.CalendarActivity");
		} else {
			i = new Intent(context, NotificationActivity.class);
			i.putExtra("class", "com.BraroVex.FAMImobile.LiveBoard.LiveBoardActivity");
		}
		i.putExtras(bundle);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	// 列出 extras 值，方便除錯，無其作用
	public static String printBundle(Bundle bundle) {
		if (bundle != null) {
			StringBuilder sb = new StringBuilder();
			for (String key : bundle.keySet()) {
				// These keys hold ints, so they are read with getInt; every other key is read with
				// getString, which gives null for a non-string value.
				if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID) || key.equals("nid") || key.equals("key")) {
					sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
				} else {
					sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
				}
			}
			return sb.toString();
		} else {
			return "";
		}
	}

	/**
	 * Resolves both paths canonically, which removes ".." steps and follows links, then checks
	 * against a prefix that ends in a separator. With base "/data/cache", "/data/cache/a/b.jpg"
	 * passes, but "/data/cache2/x.jpg" and "/data/cache/../x.jpg" do not. A null base is treated
	 * as the working directory, and an IOException yields false.
	 */
	private static boolean isInsideFolder(String base, String path) {
		try {
			String basePath = new File(base == null ? "" : base).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	// Get AccessToken Need Params
	class AccessToken implements ExecuteListener {
		/**
		 * Becomes true only when the call reports event code 1 and the body's ResultCode is 1.
		 */
		private boolean event = false;

		public AccessToken() {

		}

		@Override
		public void executeFinished(int eventCode, HashMap<String, Object> result) {
			if (eventCode == 1) {
				Log.i(TAG, "AccessToken = EVENT_RESULT_OK");
				if (result != null) {
					int dioResultCode = (Integer) result.get("ResultCode");
					if (dioResultCode == 1) {

						// All seven token fields are copied as strings into BenQUser in a single
						// call.
						String MemberId = result.get("MemberId").toString();
						String IsAdmin = result.get("IsAdmin").toString();
						String SessionToken = result.get("SessionToken").toString();
						String AccessKeyId = result.get("AccessKeyId").toString();
						String SecretAccessKey = result.get("SecretAccessKey").toString();
						String Expiredate = result.get("Expiredate").toString();
						String PrefixPath = result.get("PrefixPath").toString();

						BenQUser.setFBAccessToken(MemberId, IsAdmin, SessionToken, AccessKeyId, SecretAccessKey, Expiredate, PrefixPath);

						event = true;
					}
				}
			} else if (eventCode == 2) {
				if (DEBUG)
					Log.i(TAG, "AccessToken = EVENT_RESULT_ERROR");
			} else if (eventCode == 4) {
				if (DEBUG)
					Log.i(TAG, "AccessToken = EVENT_RESULT_JSON_PARSING_ERROR");
			} else if (eventCode == 5) {
				if (DEBUG)
					Log.i(TAG, "AccessToken = EVENT_RESULT_NO_JSON_DATA_ERROR");
			} else {
				if (DEBUG)
					Log.i(TAG, "AccessToken = ERROR");
			}
		}

		public boolean getEventCode() {
			return event;
		}
	}

	class NotificationFileListListener implements ExecuteListener {
		/**
		 * event, fileSize and fileList are filled by executeFinished and read back by
		 * NotificationFileListTask after the request returns.
		 */
		private boolean event = false;
		private int fileSize;
		private ArrayList<HashMap<String, Object>> fileList;

		@Override
		public void executeFinished(int eventCode, HashMap<String, Object> result) {
			if (eventCode == 1) { // webService成功
				Log.i(TAG, "NotificationListListener=EVENT_RESULT_OK");
				if (result != null) {
					int errorResult = (Integer) result.get("ResultCode");// error code
					if (errorResult == 1) {// 成功得到資訊
						fileSize = (Integer) result.get("ReturnCount");// 訊息數量
						fileList = (ArrayList<HashMap<String, Object>>) result.get("result");// 訊息清單
						event = true;
					}
				}
			} else {
				// On any non-success code, fileList becomes an empty list. On code 1 with a
				// ResultCode other than 1, it stays null and event stays false, so callers test
				// getEventCode before touching the list.
				Log.i(TAG, "NotificationListListener=result is not OK");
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
	 * Logs in to the board in changeFB_ID with the stored user name and password. On success it
	 * hands its context, bundle and controller to AccessTokenTask; otherwise it shows the
	 * board-change failure toast.
	 */
	class ChangeBoard extends AsyncTask<Object, Void, Boolean> {

		private Context context;
		private Bundle bundle;
		private ResultController controller;

		@Override
		protected Boolean doInBackground(Object... params) {
			context = (Context) params[0];
			bundle = (Bundle) params[1];
			controller = new ResultController(context, "http://vod.example/tvservice_api/api/response.php");
			String userName = BenQUser.getUsername();
			String password = BenQUser.getPassword();
			String boardId = changeFB_ID;
			LoginBoard mLoginBoard = new LoginBoard();
			controller.FBlogin(userName, password, boardId, mLoginBoard);
			// The flag is read as soon as FBlogin returns, so it reflects executeFinished only if
			// the listener ran before that; otherwise it stays false.
			return mLoginBoard.getEventCode();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				AccessTokenTask mAccessTokenTask = new AccessTokenTask();
				mAccessTokenTask.execute(context, bundle, controller);
			} else {
				// 資料登入失敗
				CenterToast.makeText(context, context.getResources().getString(R.string.fb_change_fb_fail));
			}
		}
	}

	/**
	 * Succeeds only when the board list contains an entry whose FBID equals changeFB_ID. That
	 * entry's name, admin data, space figures and ID become the current board in BenQUser.
	 */
	class LoginBoard implements ExecuteListener {
		private boolean event;

		public LoginBoard() {
			event = false;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void executeFinished(int eventCode, HashMap<String, Object> result) {
			if (eventCode == 1) {
				Log.i(TAG, "LoginBoard = EVENT_RESULT_OK");
				if (result != null) {
					int dioResultCode = (Integer) result.get("ResultCode");// 結果代碼
					if (dioResultCode == 1) {
						// FBCount is used as the loop bound over the result list, so it must not
						// exceed that list's size.
						int FBCount = Integer.parseInt(result.get("FBCount").toString());
						if (FBCount > 0) {
							ArrayList<HashMap<String, Object>> fileList = (ArrayList<HashMap<String, Object>>) result.get("result");
							for (int i = 0; i < FBCount; i++) {
								HashMap<String, Object> hash = fileList.get(i);

								String FBID = hash.get("FBID").toString();

								if (changeFB_ID.equals(FBID)) {
									BenQUser.setAdminLoginID(hash.get("AdminLoginID").toString());
									BenQUser.setFBName(hash.get("FBName").toString());
									BenQUser.setIsAdmin(hash.get("IsAdmin").toString());
									BenQUser.setFBFreeSpace(hash.get("FreeSpace").toString());
									BenQUser.setFBTotalSpace(hash.get("TotalSpace").toString());
									BenQUser.setFamilyboardID(hash.get("FBID").toString());
									String freezeStatus = hash.get("FreezeStatus").toString();
									// A FreezeStatus of "Y" sets both view-only mode and freeze;
									// any other value clears both.
									BenQUser.setViewOnlyMode(freezeStatus.equals("Y") ? true : false);
									BenQUser.setFreeze(freezeStatus.equals("Y"));
									Log.d(TAG, "freezeStatus = " + (freezeStatus.equals("Y") ? "True" : "false"));

									event = true;
									// Stops at the first match, so later entries with the same
									// FBID are ignored.
									return;
								}
							}
						} else {
							if (DEBUG)
								Log.i(TAG, "LoginBoard = ERROR");
						}
					}
				}
			} else if (eventCode == 2) {
				if (DEBUG)
					Log.i(TAG, "LoginBoard = EVENT_RESULT_ERROR");
			} else if (eventCode == 4) {
				if (DEBUG)
					Log.i(TAG, "LoginBoard = EVENT_RESULT_JSON_PARSING_ERROR");
			} else if (eventCode == 5) {
				if (DEBUG)
					Log.i(TAG, "LoginBoard = EVENT_RESULT_NO_JSON_DATA_ERROR");
			} else {
				if (DEBUG)
					Log.i(TAG, "LoginBoard = ERROR");
			}
		}

		public boolean getEventCode() {
			return event;
		}
	}

	/**
	 * Fetches access credentials for the board that LoginBoard just made current. On success it
	 * refreshes the saved account and starts GetPhotobarTask; on failure it shows the same toast
	 * as a failed login.
	 */
	public class AccessTokenTask extends AsyncTask<Object, Void, Boolean> {

		private Context context;
		private Bundle bundle;
		private ResultController controller;

		@Override
		protected Boolean doInBackground(Object... params) {
			context = (Context) params[0];
			bundle = (Bundle) params[1];
			controller = (ResultController) params[2];
			String FBID = BenQUser.getFamilyboardID();
			String UserID = BenQUser.getUsername();
			String UserPassword = BenQUser.getPassword();
			// Sent as the app id argument to getFBAccessToken.
			String APPID = "86400";
			AccessToken mAccessToken = new AccessToken();
			controller.getFBAccessToken(FBID, UserID, UserPassword, APPID, mAccessToken);
			return mAccessToken.getEventCode();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				SharedPreferences SaveAccuntData = context.getSharedPreferences("SaveAccount", Context.MODE_PRIVATE);
				String SaveAccuntStr = SaveAccuntData.getString("SaveAccount", "");
				// The saved account is rewritten only if one was saved before, so the remembered
				// login now points at the new board.
				if (!SaveAccuntStr.equals("")) {
					SharedPreferences.Editor SaveAccuntEditor = SaveAccuntData.edit();

					// Joined as user&&&password&&&boardId, encrypted, and written to both
					// SaveAccount and LastUseUser; if encryption throws, an empty string is
					// written instead.
					String tempAESRebootStr = BenQUser.getUsername() + "&&&" + BenQUser.getPassword() + "&&&" + BenQUser.getFamilyboardID();
					String setAESRebootStr = "";
					try {
						setAESRebootStr = AESEncryptor.encrypt("AES_KEY_PLACEHOLDER", tempAESRebootStr);
					} catch (Exception e) {
						Log.v("setAESRebootStr", "ERROR");
					}
					SaveAccuntEditor.putString("SaveAccount", setAESRebootStr);// 記錄="帳號&&&密碼&&&家庭板id"
					SaveAccuntEditor.putString("LastUseUser", setAESRebootStr);
					SaveAccuntEditor.commit();
				}
				GetPhotobarTask mGetPhotobarTask = new GetPhotobarTask();
				// The last argument is the current time in whole seconds, so 1700000000123 ms
				// becomes "1700000000".
				mGetPhotobarTask.execute(context, bundle, controller, BenQUser.getFamilyboardID(), String.valueOf(System.currentTimeMillis() / 1000));
			} else {
				// AccessToken失敗
				CenterToast.makeText(context, context.getResources().getString(R.string.fb_change_fb_fail));
			}
		}
	}

	/**
	 * Queues a thumbnail download for each history entry and stores the history list in BenQUser.
	 * event is set for any code-1 reply, regardless of the entries.
	 */
	class GetPhotobarListener implements ExecuteListener {
		private boolean event = false;
		private Context context;

		public GetPhotobarListener(Context context) {
			this.context = context;
		}

		@Override
		public void executeFinished(int eventCode, HashMap<String, Object> result) {
			if (eventCode == 1) {
				// webService成功
				Log.i(TAG, "GetPhotobarListener EVENT_RESULT_OK");
				event = true;
				boolean isNeedDownload = false;
				ArrayList<HashMap<String, Object>> HistoryList = new ArrayList<HashMap<String, Object>>();
				int HistoryListCount = Integer.parseInt(result.get("HistoryCount").toString());
				if (HistoryListCount > 0) {
					HistoryList = (ArrayList<HashMap<String, Object>>) result.get("historyResult");

					for (int i = 0; i < HistoryListCount; i++) {
						HashMap<String, Object> hash = HistoryList.get(i);
						String size = hash.get("FileSize").toString();
						// Each thumbnail path is the given path plus the "600-337.jpg" suffix,
						// mirrored under BenQUser.CacheDataPath as the local file. Entries whose
						// local path resolves outside the cache folder are skipped.
						String downloadthumbnailPath = hash.get("ThumbnailPath") + "600-337.jpg";
						String localPath = BenQUser.CacheDataPath + downloadthumbnailPath;
						if (!isInsideFolder(BenQUser.CacheDataPath, localPath)) {
							Log.i(TAG, "GetPhotobarListener skip path outside cache: " + downloadthumbnailPath);
							continue;
						}
						DownloadService.addDownloadItem("", downloadthumbnailPath, localPath, size, 2);
					}
					// Set whenever the count is positive, so the service starts even if every
					// entry was skipped.
					isNeedDownload = true;
				}
				if (isNeedDownload) {// 有需要下載的東西就啟動程序下載
					Log.i(TAG, "Start Intent to get photoBar pics !!!!");
					Intent intent = new Intent();
					intent.setClass(context, DownloadService.class);
					context.startService(intent);
				}

				// An empty list is stored when HistoryCount is 0, replacing any earlier list.
				BenQUser.setListData(HistoryList);
			} else {
				Log.i(TAG, "GetPhotobarListener EVENT_RESULT_ERROR");
			}
		}

		public boolean getEventCode() {
			return event;
		}
	}

	public class GetPhotobarTask extends AsyncTask<Object, Void, Boolean> {

		private Context context;
		private Bundle bundle;
		private ResultController controller;

		@Override
		protected Boolean doInBackground(Object... params) {
			context = (Context) params[0];
			bundle = (Bundle) params[1];
			controller = (ResultController) params[2];
			String tmpFBID = (String) params[3];
			String tmpNow = (String) params[4];
			GetPhotobarListener mGetPhotobarListener = new GetPhotobarListener(context);
			controller.getPhotoBar(tmpFBID, tmpNow, mGetPhotobarListener);
			return mGetPhotobarListener.getEventCode();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The detail screen opens whether or not the photo bar call succeeded.
			toNotificationDetail(context, bundle);
		}
	}

	/**
	 * Loads the file list tied to the push's "nid" for the current board. When the list has
	 * entries, it builds a video player intent that starts playing the first file and carries
	 * parallel lists in the server's order.
	 */
	class NotificationFileListTask extends AsyncTask<Object, String, Boolean> {

		private static final String DEFAULT_WEBSERVICE_URL = "http://vod.example/tvservice_api/api/response.php";

		private Context context;
		private Intent intent;
		private Bundle bundle;

		@Override
		protected Boolean doInBackground(Object... params) {
			context = (Context) params[0];
			bundle = (Bundle) params[1];
			int notifycationID = 0;
			try {
				JSONObject jb = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
				// A missing or unparsable nid leaves 0, which is still sent as the notification
				// ID.
				notifycationID = jb.getInt("nid");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			ResultController controller = new ResultController(context, DEFAULT_WEBSERVICE_URL);
			String tmpFBID = BenQUser.getFamilyboardID();
			String tmpNotificationID = String.valueOf(notifycationID);
			NotificationFileListListener mNotificationFileListListener = new NotificationFileListListener();
			controller.getFBNotificationFileList(tmpFBID, tmpNotificationID, mNotificationFileListListener);

			ArrayList<HashMap<String, Object>> fileList = mNotificationFileListListener.getFileList();

			if (mNotificationFileListListener.getEventCode() && fileList.size() > 0) {
				ArrayList<String> tmp_path = new ArrayList<String>();
				ArrayList<String> tmp_thumbnailPath = new ArrayList<String>();
				ArrayList<String> tmp_size = new ArrayList<String>();
				ArrayList<String> tmp_mDate = new ArrayList<String>();

				String playPath = (String) fileList.get(0).get("FilePath");
				String playSize = (String) fileList.get(0).get("FileSize");

				for (HashMap<String, Object> hash : fileList) {
					tmp_path.add((String) hash.get("FilePath"));
					tmp_thumbnailPath.add((String) hash.get("ThumbnailPath"));
					tmp_size.add((String) hash.get("FileSize"));
					tmp_mDate.add((String) hash.get("MDate"));
				}
				BenQUser.setGoToPlayer(true);
				intent = new Intent(context, FamilyBoardVideoPlayer.class);
				// A new bundle is built here, so the player receives only these file extras and
				// not the push extras.
				Bundle bundle = new Bundle();
				bundle.putString("PlayPath", playPath);
				bundle.putString("PlaySize", playSize);
				bundle.putStringArrayList("Path", tmp_path);
				bundle.putStringArrayList("ThumbnailPath", tmp_thumbnailPath);
				bundle.putStringArrayList("Size", tmp_size);
				bundle.putStringArrayList("MDate", tmp_mDate);
				bundle.putBoolean("IsMemo", true);
				intent.putExtras(bundle);
				// The class extra names the gallery screen, in the same way the other class extras
				// name their screens.
				intent.putExtra("class", "com.BraroVex.FAMImobile.Gallery.FamilyBoardGallery");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				return true;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// The intent is built in the background and started here on the main thread; when
				// there are no files, nothing opens.
				context.startActivity(intent);
			}
		}
	}

}

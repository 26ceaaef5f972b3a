/*
 * Handles push-notification taps and cancel-upload or cancel-download requests inside an activity
 * that normally shows nothing of its own. onCreate branches on the intent action. The two cancel
 * actions open a confirmation dialog when the matching service list is non-empty, and otherwise
 * finish at once. Any other action reads a notification id from the push extras JSON and starts a
 * background task. That task fetches an event or to-do through ResultController, which fills a
 * listener object; the result then either shows a popup or goes straight to back handling. Closing
 * a popup also goes to back handling, which starts the return activity and finishes this one.
 */
package com.BraroVex.FAMImobile.common;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.BraroVex.FAMImobile.Calendar.PopupEventDialog;
import com.BraroVex.FAMImobile.Calendar.PopupToDoDialog;
import com.BraroVex.FAMImobile.LiveBoard.LiveBoardActivity;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.api.service.UploadService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class NotificationActivity extends InstrumentedActivity{

	private final String TAG = NotificationActivity.class.getSimpleName();
	private NotificationReceiver notificationReceiver;
	/**
	 * Created lazily on the first checkCancel call and reused afterwards, so its listeners are
	 * attached only once.
	 */
	private CheckCancelTo_Upload_Download cancelDialog;
	/**
	 * Registered in onCreate and released in onDestroy, so it lives as long as the activity,
	 * unlike notificationReceiver, which is tied to onResume and onPause.
	 */
	private NotificationReceiver closeReceiver;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		closeReceiver = new NotificationReceiver();
		IntentFilter closeFilter = new IntentFilter();
		closeFilter.addAction("com.BraroVex.OldActivityClose");
		registerReceiver(closeReceiver, closeFilter);
		if ("com.BraroVex.CancelUpload".equals(getIntent().getAction())) {
			if (UploadService.getUploadList().size() > 0) {
				// The upload and download paths pass different values (16 * 16, which is 256, and
				// 16), and the dialog receives them through setType.
				checkCancel(16 * 16);
			} else {
				finish();
			}
		} else if ("com.BraroVex.CancelDownload".equals(getIntent().getAction())) {
			if (DownloadService.getDownloadList().size() > 0) {
				checkCancel(16);
			} else {
				finish();
			}
			
		} else {
			controller = new ResultController(this, "http://media.example/tvservice_api/api/response.php");
			// Errors are not shown, so a failed fetch ends quietly in the back-key path through
			// onPostExecute.
			controller.setIsShowError(false);

			Bundle bundle = getIntent().getExtras();

			GetEventTask eventTask;
			GetToDoTask toDoTask;
			String ID;
			action = getIntent().getAction();

			// The "nid" value is read as an int and turned into a string, so {"nid": 42} gives
			// "42". On JSONException the id becomes an empty string and the task below still runs
			// with it.
			try {
				ID = String.valueOf(new JSONObject(
						bundle.getString(JPushInterface.EXTRA_EXTRA)).getInt(
						"nid"));
			} catch (JSONException e) {
				ID = "";
				e.printStackTrace();
			}

			// Defaults to "" so the equals checks cannot fail on a missing extra. A type other
			// than "PEF" or "PTF" starts no task, and the activity stays open showing nothing.
			String contentType = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE, "");

			// popup event dialog
			if (contentType.equals("PEF")) {
				eventTask = new GetEventTask();
				eventTask.execute(BenQUser.getFamilyboardID(), ID);
				// popup to-do dialog
			} else if (contentType.equals("PTF")) {
				toDoTask = new GetToDoTask();
				toDoTask.execute(BenQUser.getFamilyboardID(), ID);
			}
			
		}
		

	}

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume, so the receiver exists only while the activity
		// is in the foreground.
		unregisterReceiver(notificationReceiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		notificationReceiver = new NotificationReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.BraroVex.NotificationOpen");
		registerReceiver(notificationReceiver, filter);
		
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (closeReceiver != null) {
			unregisterReceiver(closeReceiver);
		}
		super.onDestroy();
	}


	private ResultController controller;

	private String action;

	/**
	 * params[0] is the family board ID and params[1] is the notification id. getEvent reports back
	 * through eventDetail.executeFinished, and the task returns the flag that callback set. If the
	 * callback has not run by the time getEvent returns, the flag is still false and the back path
	 * is taken.
	 */
	class GetEventTask extends AsyncTask<String, Void, Boolean> {
		private String ListId;
		private EventDetail eventDetail;

		@Override
		protected Boolean doInBackground(String... params) {
			ListId = params[1];
			eventDetail = new EventDetail();
			controller.getEvent(params[0], params[1], eventDetail);
			return eventDetail.getEventCode();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result) {
				PopupEventDialog dialog = new PopupEventDialog(
						NotificationActivity.this, R.style.Dialog_Fullscreen,
						ListId, eventDetail.memberID, eventDetail.eventTitle,
						eventDetail.eventlocation, eventDetail.eventstart,
						eventDetail.eventend, eventDetail.repeat,
						eventDetail.repeat_end, eventDetail.event_notify,
						eventDetail.currentEventList, eventDetail.allDay, eventDetail.allFamily);

				dialog.setContentView(R.layout.widget_calendar_event_pop_up_dialog);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// 4 is KeyEvent.KEYCODE_BACK, so closing the popup returns to the calling
						// screen just as the back key would.
						onKeyDown(4, null);
					}
				});
				dialog.show();
				dialog.disableButton();
			} else {
				onKeyDown(4, null);
			}
		}
	}

	class GetToDoTask extends AsyncTask<String, Void, Boolean> {
		private String ListId;
		private ToDoDetail toDoDetail;

		@Override
		protected Boolean doInBackground(String... params) {
			ListId = params[1];
			toDoDetail = new ToDoDetail();
			controller.getTodo(params[0], params[1], toDoDetail);
			return toDoDetail.getEventCode();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result) {
				PopupToDoDialog dialog = new PopupToDoDialog(
						NotificationActivity.this, R.style.Dialog_Fullscreen,
						ListId, Integer.valueOf(toDoDetail.memberID),
						toDoDetail.todoTask, toDoDetail.dueDate,
						toDoDetail.todoNotify, toDoDetail.notifyTime,
						toDoDetail.checked, toDoDetail.currentToDoList, toDoDetail.allFamily);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						onKeyDown(4, null);
					}
				});
				dialog.show();
				dialog.disableButton();
			} else {
				onKeyDown(4, null);
			}
		}
	}

	/**
	 * Collects one event reply. The success flag is set only when eventCode is 1. The member ID
	 * comes from the first entry of the "result" list, so that list must be non-empty; the other
	 * fields come from the top-level map.
	 */
	class EventDetail implements ExecuteListener {

		private boolean event = false;

		public String memberID;
		public String eventTitle;
		public String eventlocation;
		public String eventstart;
		public String eventend;
		public String repeat;
		public String repeat_end;
		public String event_notify;
		public String allDay;
		public String allFamily;
		public ArrayList<HashMap<String, Object>> currentEventList;

		@Override
		public void executeFinished(int eventCode,
				HashMap<String, Object> result) {
			if (eventCode == 1) {
				currentEventList = (ArrayList<HashMap<String, Object>>) result
						.get("result");
				memberID = (String) currentEventList.get(0).get("MemberID");
				eventTitle = (String) result.get("Title");
				eventlocation = (String) result
						.get("Location");
				eventstart = (String) result.get("Start");
				eventend = (String) result.get("End");
				repeat = (String) result.get("Repeat");
				repeat_end = (String) result
						.get("RepeatEnd");
				event_notify = (String) result.get("Notify");
				allDay = (String) result.get("Allday");
				allFamily = (String)result.get("AllFamily");

				event = true;
			}
		}

		public boolean getEventCode() {
			return event;
		}

	}

	class ToDoDetail implements ExecuteListener {

		private boolean event = false;

		public String memberID;
		public String todoTask;
		public String dueDate;
		public String todoNotify;
		public String notifyTime;
		public String checked;
		public String allFamily;

		public ArrayList<HashMap<String, Object>> currentToDoList;

		@Override
		public void executeFinished(int eventCode,
				HashMap<String, Object> result) {
			if (eventCode == 1) {
				currentToDoList = (ArrayList<HashMap<String, Object>>) result
						.get("result");
				// String.valueOf accepts a non-string MemberID, so a number 7 becomes "7".
				// EventDetail instead casts the value directly to String.
				memberID = String
						.valueOf(currentToDoList.get(0).get("MemberID"));
				todoTask = (String) result.get("Task");
				dueDate = (String) result.get("DueDate");
				todoNotify = (String) result.get("Notify");
				notifyTime = (String) result.get("NotificationTime");
				checked = (String) result.get("Checked");
				allFamily = (String)result.get("AllFamily");
				event = true;
			}
		}

		public boolean getEventCode() {
			return event;
		}
	}

	/**
	 * Handles the real back key and the synthetic calls from the popups and tasks, which pass a
	 * null KeyEvent. Only the back-key case reaches the intent logic; other keys fall through to
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			// The "class" extra names the activity to return to, and a missing one falls back to
			// LiveBoardActivity. FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of that
			// activity and removes the activities above it.
			String activityName = getIntent().getExtras().getString("class");
			if (activityName != null) {
				intent.setClassName(NotificationActivity.this, activityName);
			} else {
				intent.setClass(NotificationActivity.this, LiveBoardActivity.class);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * When the caller set the "isBack" extra to true, the whole task is sent to the background
	 * after the cancel dialog closes, instead of only this activity finishing.
	 */
	private void checkTask() {
		if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("isBack")) {
			moveTaskToBack(true);
		}
	}
	private void checkCancel(final int type) {
    	if (null == cancelDialog) {
	    	cancelDialog = new CheckCancelTo_Upload_Download(this);
	    	// Plain cancel only closes the dialog, while the other two stop the matching service.
	    	cancelDialog.setOnCancelClickListener(new CheckCancelTo_Upload_Download.OnCanceClickListener() {
				@Override
				public void cancel() {
				}

				@Override
				public void cancelUpload() {
					Log.e(TAG, "upload stop");
					UploadService.stop();
				}

				@Override
				public void cancelDownload() {
					DownloadService.stop();
				}
			});
	    	// Runs however the dialog is closed, so every exit from the cancel flow ends with
	    	// checkTask and then finish.
	    	cancelDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					checkTask();
					finish();
				}
			});
    	}
    	// The type is set on every call, before show. init runs after show, so it works on a
    	// dialog that is already displayed.
    	cancelDialog.setType(type);
    	cancelDialog.show();
    	cancelDialog.init();
    }

}

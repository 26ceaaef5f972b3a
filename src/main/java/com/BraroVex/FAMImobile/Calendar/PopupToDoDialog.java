/*
 * Shows one to-do item read-only, with its task text, due date and time, notification icon and
 * attendee grid, plus buttons to close it, delete it or open an edit dialog. The constructor takes
 * the item's fields, and onCreate formats them into the views. Delete asks for confirmation,
 * removes the local alarm and runs DelToDoTask, which sends 111 to the refresh handler on success.
 * The dialog's Handler is registered with DownloadService in onCreate and onStart and cleared in
 * dismiss unless the edit dialog is open. When all queued pictures have downloaded, the attendee
 * grid is rebuilt.
 */
package com.BraroVex.FAMImobile.Calendar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.BraroVex.FAMImobile.Notification.CalandarAlarmSetup;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.VideoPlayer.FamilyBoardVideoPlayerController;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class PopupToDoDialog extends Dialog{
	
	static final int ID_DATEPICKER = 0;
	static final int ID_TIMEPICKER = 1;
	private String TAG = "PopupToDoDialog";
	private Context mContext;
	private ImageButton dialog_button_cancel,delete,edit;
	private RelativeLayout dueDateLayout;
	private int mTheme;
	/**
	 * Base folder for member pictures; downloadMemberPics writes under it and refuses any path
	 * that resolves outside it.
	 */
	private final String SDCARD_PATH = Environment.getExternalStorageDirectory()+"/Android/data/com.BraroVex.FamilyBoard/cache";
	private GridView FBMemberGridView;
	private String mToDoId = "";
	private String AllDay = "N",todoTask,dueDate,todoNotify,notifyTime,am_pm,checked,allFamily;
	private boolean result_success;
	private Handler refreshHandler = null;
	private Handler setRefreshHandler = null;
	private TextView textDueDateContent,textDueTimeContent,textDueTimeContent1,textNotificationContent;
	private int memberID;
	/**
	 * Read once at construction and again in onCreate, so the values match BenQUser at display
	 * time.
	 */
	private String fbid = BenQUser.getFamilyboardID();
	private String memberId = BenQUser.getMemberId();
	private Boolean viewOnlyMode = BenQUser.getViewOnlyMode();
	private NewToDoDialog mNewToDoDialog;
	private ArrayList<HashMap<String, Object>> ToDoList,fBMemberList;
	
	public PopupToDoDialog(Context context){
		super(context);
		this.mContext = context;
	}
	public PopupToDoDialog(Context cont, int mTheme, String ID, int member, String Task, String Date, String Notify, String Time, String check, ArrayList<HashMap<String, Object>> currentToDoList, String allFamily){
		super(cont, mTheme);
		this.mContext = cont;
		this.mTheme = mTheme;
		this.mToDoId = ID;
		this.memberID = member;
		this.todoTask = Task;
		this.dueDate = Date;
		this.todoNotify = Notify;
		this.notifyTime = Time;
		this.checked = check;
		this.ToDoList = currentToDoList;
		this.allFamily = allFamily;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_calendar_todo_pop_up_dialog);
		
		fbid = BenQUser.getFamilyboardID();
		memberId = BenQUser.getMemberId();
		viewOnlyMode = BenQUser.getViewOnlyMode();
		dialog_button_cancel = (ImageButton)findViewById(R.id.dialog_button_cancel);
		delete = (ImageButton)findViewById(R.id.delete);
		edit = (ImageButton)findViewById(R.id.edit);
		textDueDateContent = (TextView)findViewById(R.id.date);
		textDueTimeContent1 = (TextView)findViewById(R.id.time1);
		textDueTimeContent = (TextView)findViewById(R.id.times);
		dueDateLayout = (RelativeLayout)findViewById(R.id.due_date_layout);
		textNotificationContent = (TextView)findViewById(R.id.text_notification_content);
		TextView inputMessageEditText = (TextView)findViewById(R.id.inputMessageEditText);	
		FBMemberGridView = (GridView)findViewById(R.id.gridView1);
		
		// Lets download completion messages reach this dialog's Handler, which rebuilds the
		// attendee grid.
		DownloadService.setNotMediaThumbnail_Service_Handler(Handler);
		// Must run after edit and delete are looked up, because it changes their visibility.
		CheckViewOnlyMode();		
		FBMemberGridView.setFocusable(false);
		
		// Caps the task text at 70 characters.
		inputMessageEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(70)});
		inputMessageEditText.setText(todoTask);
		Calendar temp_dueDate = Calendar.getInstance();
		String weekdays[] = mContext.getResources().getStringArray(R.array.weekdays);
		// dueDate holds seconds; append "000" to get milliseconds
		temp_dueDate.setTimeInMillis(Long.valueOf((dueDate+"000")));
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes the weekdays array at 0
		// to 6.
		textDueDateContent.setText(temp_dueDate.get(Calendar.YEAR) +  mContext.getResources().getString(R.string.year) + (temp_dueDate.get(Calendar.MONTH) + 1 )+ mContext.getResources().getString(R.string.month) + temp_dueDate.get(Calendar.DAY_OF_MONTH) + mContext.getResources().getString(R.string.date) + " " + weekdays[temp_dueDate.get(Calendar.DAY_OF_WEEK)-1]);
		
		// AM_PM is 0 before noon and 1 after, which picks the first or second half-day label.
		if(temp_dueDate.get(Calendar.AM_PM)==0){
			am_pm = mContext.getResources().getString(R.string.halfday1);
		}else{
			am_pm = mContext.getResources().getString(R.string.halfday2);
		}
		// The hour is the 24-hour value and the AM/PM label goes in a separate view. Minutes are
		// zero-padded, so 9 and 5 give "9:05", and 14 and 30 give "14:30".
		int mHour = temp_dueDate.get(Calendar.HOUR_OF_DAY);
		if(temp_dueDate.get(Calendar.MINUTE)==0){
			textDueTimeContent.setText(mHour+":00");
			textDueTimeContent1.setText(am_pm);
		}else if(temp_dueDate.get(Calendar.MINUTE)<10){
			textDueTimeContent.setText(mHour+":0"+temp_dueDate.get(Calendar.MINUTE));
			textDueTimeContent1.setText(am_pm);
		}else{
			textDueTimeContent.setText(mHour+":"+temp_dueDate.get(Calendar.MINUTE));
			textDueTimeContent1.setText(am_pm);
		}
		setShowDueDate();
		setNotification();
		setAttendeesMember();
		
		dialog_button_cancel.setOnClickListener(cancel_Listener);
		delete.setOnClickListener(delete_Listener);
		edit.setOnClickListener(edit_Listener);
	}

	View.OnClickListener cancel_Listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
	View.OnClickListener delete_Listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			deleteDialogWithNoRepeat();
		}
	};
	
	View.OnClickListener edit_Listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only one edit dialog at a time. Its dismiss listener clears the field, so the next
			// tap can open a new one.
			if(mNewToDoDialog == null){
				mNewToDoDialog = new NewToDoDialog(mContext, mTheme, mToDoId, memberID, todoTask, dueDate, todoNotify, notifyTime, checked, ToDoList, allFamily);
				mNewToDoDialog.setRefreshHandler(refreshHandler);
				mNewToDoDialog.setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						if(mNewToDoDialog != null){
							mNewToDoDialog = null;
						}
					}
				});
				mNewToDoDialog.show();
			}
			
			// The field is still set here, so dismiss leaves the download handler registered for
			// the edit dialog.
			dismiss();
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		// Registers the handler again each time the dialog starts, since dismiss may have cleared
		// it.
		DownloadService.setNotMediaThumbnail_Service_Handler(Handler);
	}
	
	@Override
	public void dismiss() {
		// The edit dialog opened just before this dismiss has registered its own handler.
		if (mNewToDoDialog == null)
			DownloadService.setNotMediaThumbnail_Service_Handler(null);
		super.dismiss();
	}
	
	public void deleteDialogWithNoRepeat() {
		// Confirmation step: cancel only closes this small dialog, and OK performs the deletion.
		final Dialog deleteDialog = new Dialog(mContext, R.style.Setting_Dialog);
		deleteDialog.setContentView(R.layout.widget_calendar_delete_dialog);
		Button cancel = (Button) deleteDialog.findViewById(R.id.btn_cancel);
		Button ok = (Button) deleteDialog.findViewById(R.id.btn_ok);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The local alarm is removed before the server request and regardless of its
				// result.
				colseAlarm();
				DelToDoTask mDelToDoTask = new DelToDoTask();							
				// The argument order matches doInBackground, which reads params[0] as fbid and
				// params[1] as the to-do id.
				mDelToDoTask.execute(fbid, mToDoId);
				deleteDialog.dismiss();
				dismiss();
			}
		});			
		deleteDialog.show();
	}
	
	private void colseAlarm(){
		// Removes the stored alarm entry keyed by this to-do's id.
		CalandarAlarmSetup mCalandarAlarmSetup = new CalandarAlarmSetup(mContext);
		mCalandarAlarmSetup.deleteFromDB(mContext, mToDoId);
	}
	
	private void setNotification(){
		// A null code leaves the view as the layout defines it; a non-numeric string makes
		// Integer.valueOf throw.
		if(todoNotify != null){
			// The view is made visible first because code 0 hides it and the dialog can be
			// refreshed. Codes outside the listed cases, such as 15, stay visible with the
			// layout's background.
			if(!textNotificationContent.isShown()){
				textNotificationContent.setVisibility(View.VISIBLE);
			}
			switch(Integer.valueOf(todoNotify)){
			case 0:
				textNotificationContent.setVisibility(View.INVISIBLE);
				break;
			case 10:
				textNotificationContent.setBackgroundResource(R.drawable.img_70x70_ontime);
				break;
			case 20:
				textNotificationContent.setBackgroundResource(R.drawable.img_70x70_5m);
				break;
			case 30:
				textNotificationContent.setBackgroundResource(R.drawable.img_70x70_15m);
				break;
			case 40:
				textNotificationContent.setBackgroundResource(R.drawable.img_70x70_30m);
				break;
			case 50:
				textNotificationContent.setBackgroundResource(R.drawable.img_70x70_1hour);
				break;
			case 60:
				textNotificationContent.setBackgroundResource(R.drawable.img_70x70_2hour);
				break;
			case 70:
				textNotificationContent.setBackgroundResource(R.drawable.img_70x70_1day);
				break;
			case 80:
				textNotificationContent.setBackgroundResource(R.drawable.img_70x70_2day);
				break;
			}
		}
	}
	
	/**
	 * Hides the same two buttons that view-only mode hides.
	 */
	public void disableButton(){
		delete.setVisibility(View.GONE);
		edit.setVisibility(View.GONE);
	}
	
	private void setShowDueDate(){
		// A value of exactly "0" means no due date and hides the row.
		if(!dueDate.equals("0")){
			dueDateLayout.setVisibility(View.VISIBLE);
		}else{
			dueDateLayout.setVisibility(View.GONE);
		}
	}
	
	Handler Handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only what == 2 counts as a finished download. The grid is rebuilt only once the
			// queue is empty, so it reloads once after all pictures instead of once per file.
			if (msg.what == 2) {
				Log.d(TAG, "downloadMemberPics msg.arg1 == ProgressEvent.COMPLETED_EVENT_CODE");
				Log.d(TAG, "DownloadService.getNotMediaDownloadListSize():" + DownloadService.getNotMediaDownloadListSize());
				if (DownloadService.getNotMediaDownloadListSize() == 0) {
					Log.d(TAG, "DownloadService.getNotMediaDownloadListSize() == 0");
					setAttendeesMember();

				}
			}else{
				Log.e(TAG, "downloadMemberPics Error");
			}
			super.handleMessage(msg);
		}
	};
	
	private void setAttendeesMember(){
		ArrayList<HashMap<String, Object>> FBMemberListItem = new ArrayList<HashMap<String,Object>>();
		String picFilePath = Environment.getExternalStorageDirectory()+"/Android/data/com.BraroVex.FamilyBoard/cache/";
		if("".equals(mToDoId)){
			String Creater = BenQUser.getNickname();			
			String FBPicPath = BenQUser.getAdminLoginID()+"/familyboard-thumbnail" + "/" +  BenQUser.getFamilyboardID() + "/"+BenQUser.getUsername()+".jpg";
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("FBMemberName", Creater);
			map.put("FBMemberPhoto", picFilePath + "/" + FBPicPath);
			FBMemberListItem.add(map);
		}else{
			for(int i=0; i<ToDoList.size(); i++){
				if(ToDoList.get(i).get("IsAttendees").equals("Y")){
					HashMap<String, Object> list = ToDoList.get(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("FBMemberName", list.get("NickName").toString());
					map.put("FBMemberPhoto", picFilePath + "/" + list.get("IDpic").toString());
					FBMemberListItem.add(map);
				}
			}
		}
		
		
		// A new adapter replaces the grid's contents on every call, including each rebuild from
		// the download handler.
		SimpleAdapter MultiFamilyAdapter = new SimpleAdapter(mContext,FBMemberListItem,R.layout.widget_setting_member_list,
				new String[]{"FBMemberName","FBMemberPhoto"}, new int[]{R.id.member_name,R.id.member_photo});
		MultiFamilyAdapter.notifyDataSetChanged();
		FBMemberGridView.setAdapter(MultiFamilyAdapter);
	}
	
	/**
	 * result_success is reset first so an earlier success can't carry over. The method returns
	 * whatever the flag holds when delTodo returns: true only if executeFinished has already
	 * reported eventCode 1 by then.
	 */
	public boolean delToDoTask(String fbid, String todoid) {
		result_success = false;
		ResultController control = new ResultController(mContext, "http://api.example/tvservice_api/api/response.php");
		control.delTodo(fbid, todoid, new ExecuteListener() {

			@Override
			public void executeFinished(int eventCode, HashMap<String, Object> result) {
				Log.d(TAG, "eventCode :" + eventCode);
				if (eventCode == 1) {
					Log.d(TAG, "del to do success");
					result_success = true;
				} else {
					Log.d(TAG, "del to do fail");
					result_success = false;
				}
			}
		});
		return result_success;
	}
	
	public class DelToDoTask extends AsyncTask<String, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(String... params) {
			// Runs the request off the main thread.
			return delToDoTask(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the main thread. The refresh handler gets 111 only on success, and only if
			// one was set.
			if (result) {
				if(refreshHandler != null) refreshHandler.sendEmptyMessage(111);
				Log.d(TAG, "delToDooTask success!");							
			} else {
				Log.d(TAG, "delToDooTask fail!");
			}

		}
	}
	
	private void CheckViewOnlyMode(){
		// In view-only mode, edit and delete are hidden; otherwise both are shown.
		if (viewOnlyMode){
			edit.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);
		}else{
			edit.setVisibility(View.VISIBLE);
			delete.setVisibility(View.VISIBLE);
		}
	}
	
	public void downloadMemberPics() {
		Log.d(TAG, "downloadMemberPics()");
		for (int i = 0; i < ToDoList.size(); i++) {
			File bigPic = new File(SDCARD_PATH);
			String MemberPicPath = ToDoList.get(i).get("IDpic").toString();
			String localPath =bigPic + "/" + MemberPicPath;
			Log.d(TAG, "downloadMemberPics localPath=" + localPath);
			File f = new File(localPath);
			// Skips names such as "../x.jpg" that would resolve outside the cache folder.
			if (!isInCacheFolder(bigPic, f)) {
				Log.e(TAG, "downloadMemberPics path outside cache folder: " + MemberPicPath);
				continue;
			}
			if (f.exists()) {
				f.delete();
			}
			downloadPics(MemberPicPath, localPath);	
		}
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The separator suffix stops
	 * a sibling folder such as "cache2" from matching, and the base folder itself also returns
	 * false. An IOException counts as outside.
	 */
	private boolean isInCacheFolder(File base, File f) {
		try {
			String basePath = base.getCanonicalPath();
			String path = f.getCanonicalPath();
			return path.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	public void downloadPics(String downloadPath, String localPath) {
		// Queues the item and then starts DownloadService to process the queue.
		DownloadService.addDownloadItem("", downloadPath, localPath, "0", 2);
		Intent intent = new Intent();
		intent.setClass(mContext, DownloadService.class);
		mContext.startService(intent);
	}
	
	/**
	 * Must be set before edit is tapped, because the edit dialog receives it at creation.
	 * DelToDoTask also uses it.
	 */
	public void setRefreshHandler(Handler handler){
		this.refreshHandler = handler;
	}
	
	/**
	 * Valid only while the edit dialog is open; the field is null once that dialog has been
	 * dismissed.
	 */
	public FamilyBoardVideoPlayerController.callAddVirtualMemberDialog getcallAddVirtualMemberDialog(){
		return mNewToDoDialog.getcallAddVirtualMemberDialog();
	}
	
	/**
	 * Same rule: it works only while the edit dialog exists.
	 */
	public void dialogDismiss(){
		mNewToDoDialog.dialogDismiss();
	}
}

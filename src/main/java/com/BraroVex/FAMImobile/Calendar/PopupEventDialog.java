/*
 * Shows the details of one calendar event in a dialog and lets the user delete or edit it. The
 * full constructor stores the event's raw fields, and onCreate turns them into the title,
 * location, start and end times, repeat and notification icons, and an attendee grid. Deleting
 * clears the event's local alarm record, then runs an AsyncTask that calls the remote API and, on
 * success, signals the refresh handler and the list listener. Editing hands the same fields to a
 * NewEventDialog and closes this dialog. Attendee thumbnails are downloaded through
 * DownloadService, whose results come back to the Handler field registered in onCreate and cleared
 * in dismiss.
 */
package com.BraroVex.FAMImobile.Calendar;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.BraroVex.FAMImobile.Notification.CalandarAlarmSetup;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.VideoPlayer.FamilyBoardVideoPlayerController;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.common.BenQUser;
import com.BraroVex.FAMImobile.customListView.XListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class PopupEventDialog extends Dialog{

	private Context mContext;
	private int mTheme;
	public static String view;
	private Calendar c = Calendar.getInstance();
	private Calendar startCalendar = Calendar.getInstance();
	private Calendar endCalendar = Calendar.getInstance();
	private ImageButton dialog_button_cancel, delete, edit;
	private TextView editEventTitle, editEventLocation, notification, EventRepeat;
	private TextView start_AM_or_PM, startTime , startDate, end_AM_or_PM, endTime, endDate, allDayImg;
	private String am_pm;
	private String memberID, eventTitle, eventlocation, eventstart, eventend, repeat, repeatEnd, eventNotify;
	private ArrayList<HashMap<String, Object>> currentEventList;
	private ArrayList<HashMap<String, Object>> fBMemberList;
	/**
	 * Local cache folder for member thumbnails; downloadMemberPics resolves each picture path
	 * under it, and isInsideDir compares against its canonical form.
	 */
	final private String SDCARD_PATH = Environment.getExternalStorageDirectory()+ 
			"/Android/data/com.BraroVex.FamilyBoard/cache";
	private GridView FBMemberGridView;
	private ResultController control;		
	/**
	 * Shared by delEventTask and getFBMemberList: each resets it to false and returns whatever the
	 * listener has set by the time the call returns.
	 */
	private boolean result_success;
	/**
	 * Guards the non-repeating edit path; it is set and cleared inside the same click, around
	 * building and showing the edit dialog.
	 */
	private boolean lock = false;
	private XListView.IXListViewListener mIXListViewListener;
	private NewEventDialog mNewEventDialog;//for edit
	/**
	 * Empty means no stored event; setAttendeesMember then shows the current user as the only
	 * attendee.
	 */
	private String mEventId = "";
	private String TAG = "PopupEventDialog";
	private Handler refreshHandler = null;
	private Handler setRefreshHandler = null;
	private String AllDay, allFamily;
	/**
	 * Read once at construction and read again in onCreate, so the dialog uses the user state
	 * current when it is shown.
	 */
	private String fbid = BenQUser.getFamilyboardID();
	private String memberId = BenQUser.getMemberId();
	private Boolean viewOnlyMode = BenQUser.getViewOnlyMode();
	
	public PopupEventDialog(Context context) 
	{
		super(context);
		mContext = context;
	}

	public PopupEventDialog(Context context, int theme)
	{
		super(context, theme);
		mContext = context;
		mEventId = "";
	}
	
	/**
	 * Only this constructor fills the event fields that onCreate and the edit and delete paths
	 * read; with the shorter constructors, repeat, eventTitle and currentEventList stay null.
	 */
	public PopupEventDialog(Context context, int theme, String ListID, String ID, String Title, String location, String tstart, String end, String mRepeat, String mRepeatEnd, String mEventNotify, ArrayList<HashMap<String, Object>> mCurrentEventList, String allDay, String  all_Family )
	{
		super(context, theme);
		mContext = context;
		mTheme = theme;
		mEventId = ListID ;
		memberID = ID;
		eventTitle = Title;
		eventlocation = location;
		eventstart = tstart;
		eventend = end;
		repeat = mRepeat;
		repeatEnd = mRepeatEnd;
		eventNotify = mEventNotify;
		currentEventList = mCurrentEventList;
		AllDay = allDay;
		allFamily = all_Family;
	}
	

	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_calendar_event_pop_up_dialog);	
		
		fbid = BenQUser.getFamilyboardID();
		memberId = BenQUser.getMemberId();
		viewOnlyMode = BenQUser.getViewOnlyMode();
		
		dialog_button_cancel = (ImageButton) findViewById(R.id.dialog_button_cancel);
		delete = (ImageButton) findViewById(R.id.delete);
		edit = (ImageButton) findViewById(R.id.edit);
		editEventTitle = (TextView) findViewById(R.id.title);
		editEventLocation = (TextView) findViewById(R.id.location);
		notification = (TextView) findViewById(R.id.notification);
		EventRepeat = (TextView) findViewById(R.id.repeat);

		start_AM_or_PM= (TextView) findViewById(R.id.start_date_content);
		startTime = (TextView) findViewById(R.id.start_date_content1);
		startDate= (TextView) findViewById(R.id.start_date_content2);
		end_AM_or_PM= (TextView) findViewById(R.id.end_date_content);
		endTime = (TextView) findViewById(R.id.end_date_content1);
		endDate = (TextView) findViewById(R.id.end_date_content2);
		allDayImg = (TextView) findViewById(R.id.allday);
		FBMemberGridView = (GridView) findViewById(R.id.gridView1);
		
		// Routes thumbnail download results to this dialog's Handler; dismiss sets it back to
		// null.
		DownloadService.setNotMediaThumbnail_Service_Handler(Handler);
		
		CheckViewOnlyMode();
		
		FBMemberGridView.setFocusable(false);
		
		//dialog_button_cancel
		dialog_button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupEventDialog.this.dismiss();
			}
		});
		
		//delete
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, "onClick");
				// Repeat code "00" means a one-off event, so delete needs no scope choice; other
				// codes open the menu for choosing which occurrences to delete.
				if(repeat.equals("00")) {
					deleteDialogWithNoRepeat();
				} else {
					deleteDialogWithRepeat();
				}
			}
		});
		
		//edit
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One-off events go straight to the editor in mode 1; repeating events first ask
				// which occurrences to edit.
				if(repeat.equals("00")) {				
					if(lock == false) {
						lock = true;
						mNewEventDialog = new NewEventDialog(mContext, mTheme, mEventId, memberID, eventTitle, eventlocation, eventstart, eventend, repeat, repeatEnd, eventNotify, 1, currentEventList, AllDay, allFamily);
						mNewEventDialog.setRefreshHandler(refreshHandler);
						if(mIXListViewListener != null) 
							mNewEventDialog.setLiveboardRefresh(mIXListViewListener);
						mNewEventDialog.show();
						lock = false;
					}
					// Runs even if lock was already set, so the details dialog always closes when
					// edit is tapped on a one-off event.
					PopupEventDialog.this.dismiss();
				}
				else {
					editDialog();
				}
			}
		});
		//set data
		if(eventTitle.equals(""))
			editEventTitle.setText("No Title");
		else editEventTitle.setText(eventTitle);
		if(eventlocation.equals(""))
			editEventLocation.setText("No Location");
		else editEventLocation.setText(eventlocation);
		
		//notification
		getNotifyStr(eventNotify);
		//Repeat
		getRepeatStr(repeat);
		// week is indexed by DAY_OF_WEEK - 1, mapping Calendar's values 1 to 7 onto positions 0 to
		// 6 of the weekdays array.
		String[] week = mContext.getResources().getStringArray(R.array.weekdays);
		String stringMonth = mContext.getResources().getString(R.string.month);
		String stringDay = mContext.getResources().getString(R.string.date);
		//starttime //endtime
		if(eventstart.equals("") && eventend.equals("")) {
			startDate.setText(mContext.getResources().getString(R.string.no_set_time));
			startTime.setText(mContext.getResources().getString(R.string.no_set_date));
		}
		else {
			// Only "N" and "Y" are handled; any other AllDay value leaves the time and date views
			// as laid out.
			if(AllDay.equals("N")) 
			{
				allDayImg.setVisibility(View.GONE);
				// Appending "000" turns the stored seconds into milliseconds, for example
				// "1700000000" becomes 1700000000000.
				startCalendar.setTimeInMillis(Long.valueOf(eventstart+"000"));
				endCalendar.setTimeInMillis(Long.valueOf(eventend+"000"));

				startTime.setText(String.format("%02d",startCalendar.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d",startCalendar.get(Calendar.MINUTE)));
				am_pm = mContext.getResources().getString(startCalendar.get(Calendar.AM_PM) == Calendar.AM ? R.string.halfday1 : R.string.halfday2);
				start_AM_or_PM.setText("" + am_pm);
				// Builds year, month and day with localized unit strings; MONTH is zero-based,
				// hence the + 1.
				startDate.setText(startCalendar.get(Calendar.YEAR)+mContext.getResources().getString(R.string.year)+(startCalendar.get(Calendar.MONTH)+1)+stringMonth+startCalendar.get(Calendar.DAY_OF_MONTH)+stringDay+" "+ week[startCalendar.get(Calendar.DAY_OF_WEEK)-1]);
				
				endTime.setText(String.format("%02d",endCalendar.get(Calendar.HOUR_OF_DAY)) +":"+String.format("%02d",endCalendar.get(Calendar.MINUTE)));
				am_pm = mContext.getResources().getString(endCalendar.get(Calendar.AM_PM) == Calendar.AM ? R.string.halfday1 : R.string.halfday2);
				end_AM_or_PM.setText(am_pm);
				endDate.setText(endCalendar.get(Calendar.YEAR)+mContext.getResources().getString(R.string.year)+(endCalendar.get(Calendar.MONTH)+1)+stringMonth+endCalendar.get(Calendar.DAY_OF_MONTH)+stringDay+" "+week[ endCalendar.get(Calendar.DAY_OF_WEEK)-1]);
			}
			else if(AllDay.equals("Y")) {
				// All-day events hide the AM/PM labels and show month and day in the large time
				// views, with year and weekday below in a smaller size.
				allDayImg.setVisibility(View.VISIBLE);
				startCalendar.setTimeInMillis(Long.valueOf(eventstart+"000"));
				endCalendar.setTimeInMillis(Long.valueOf(eventend+"000"));

				start_AM_or_PM.setVisibility(View.GONE);
				end_AM_or_PM.setVisibility(View.GONE);
				startTime.setText((startCalendar.get(Calendar.MONTH)+1)+stringMonth+startCalendar.get(Calendar.DAY_OF_MONTH)+stringDay);
				endTime.setText((endCalendar.get(Calendar.MONTH)+1)+stringMonth+endCalendar.get(Calendar.DAY_OF_MONTH)+stringDay);
				startDate.setText(startCalendar.get(Calendar.YEAR)+" "+ week[startCalendar.get(Calendar.DAY_OF_WEEK)-1]);
				endDate.setText(endCalendar.get(Calendar.YEAR)+" "+week[ endCalendar.get(Calendar.DAY_OF_WEEK)-1]);		
				startTime.setGravity(Gravity.CENTER);
				endTime.setGravity(Gravity.CENTER);
				startTime.setTextSize(28);
				endTime.setTextSize(28);
				startDate.setTextSize(16);
				endDate.setTextSize(16);
			}
		}
		//get Member Pic
		downloadMemberPics();
		//get attendees
		setAttendeesMember();
	}
	
	/**
	 * Removes this event's alarm record from the local store. Both delete paths call it before the
	 * server request, so the local alarm is gone whatever the request returns.
	 */
	private void colseAlarm() {
		CalandarAlarmSetup mCalandarAlarmSetup = new CalandarAlarmSetup(mContext);
		mCalandarAlarmSetup.deleteFromDB(mContext, mEventId);
	}
	
	//For no repeat event delete
	public void deleteDialogWithNoRepeat(){
		// Confirms deletion of a one-off event; OK sends delete type "1" for this event id.
		Log.e(TAG, "PopupEventDialog   deleteDialogWithNoRepeat");
		final Dialog deleteDialog = new Dialog(mContext, R.style.Setting_Dialog);
		deleteDialog.setContentView(R.layout.widget_calendar_delete_dialog);

		Button cancel = (Button) deleteDialog.findViewById(R.id.btn_cancel);
		Button ok = (Button) deleteDialog.findViewById(R.id.btn_ok);
		//set listener for buttons
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
        });
        
        ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				colseAlarm();
				DelEventTask mDelEventTask = new DelEventTask();
				mDelEventTask.execute(fbid, mEventId, "1");
				deleteDialog.dismiss();
			}
        });
        deleteDialog.show();
	}
	//For Repeat delete
	public void deleteDialogWithRepeat(){
		// Lists the delete scopes from the deleteSeletaion array; list position 0, 1 or 2 becomes
		// delete type "1", "2" or "3" sent to the server.
		String[] DeleteSeletaion = mContext.getResources().getStringArray(R.array.deleteSeletaion);
		final Dialog deleteDialog = new Dialog(mContext, R.style.Setting_Dialog);
		deleteDialog.setContentView(R.layout.widget_calendar_title_dialog);
		
		ListView itemList = (ListView)deleteDialog.findViewById(R.id.items_list);
		
		TextView title = (TextView) deleteDialog.findViewById(R.id.title);
		title.setText(R.string.delete_cn);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.widget_setting_listview_item,DeleteSeletaion);				    		
		itemList.setAdapter(adapter);
	    
		itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override

	        public void onItemClick(AdapterView<?> parent, View v, final int position, final long id) {

	        	// Each case clears the local alarm, starts its own DelEventTask, because an
	        	// AsyncTask can run only once, and then closes the menu.
	        	switch (position) {
	        	case 0:
	        		colseAlarm();
	        		DelEventTask mDelEventTask = new DelEventTask();
	        		mDelEventTask.execute(fbid, mEventId, "1");
	        		deleteDialog.dismiss(); 
	        		break;
	        		
	        	case 1:
		        		colseAlarm();
		        		DelEventTask mDelEventTask2 = new DelEventTask();
		        		mDelEventTask2.execute(fbid, mEventId, "2");
		        		deleteDialog.dismiss();
			        	break;
			        	
	        	case 2:
	        			colseAlarm();
	        			DelEventTask mDelEventTask3 = new DelEventTask();
	        			mDelEventTask3.execute(fbid, mEventId, "3");
		        		deleteDialog.dismiss(); 
	        			break;
		        	default:
		        		break; 
	        	}
	        }

		}); 
		deleteDialog.show();
	}
	
	//For Repeat edit
	public void editDialog() {
		// For repeating events, list position 0 opens the editor in mode 1 and position 1 in mode
		// 2; both close the menu and this dialog.
		final Dialog editDialog = new Dialog(mContext, R.style.Setting_Dialog);
		editDialog.setContentView(R.layout.widget_calendar_title_dialog);
		
		ListView itemList = (ListView)editDialog.findViewById(R.id.items_list);
		
		TextView title = (TextView) editDialog.findViewById(R.id.title);
		title.setText(R.string.edit_cn);
		
		String[] editSeletaion = mContext.getResources().getStringArray(R.array.editSeletaion);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.widget_setting_listview_item,editSeletaion);				    		
		itemList.setAdapter(adapter);
	    
		itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View v, final int position, final long id) {
	        	
	        	// The two cases differ only in the mode argument (1 or 2) passed to
	        	// NewEventDialog.
	        	switch (position) {
	        	case 0:
	        		mNewEventDialog = new NewEventDialog(mContext, mTheme, mEventId, memberID, eventTitle, eventlocation, eventstart, eventend, repeat, repeatEnd, eventNotify, 1, currentEventList, AllDay, allFamily);
	        		mNewEventDialog.setRefreshHandler(refreshHandler);
	        		if(mIXListViewListener != null) 
						mNewEventDialog.setLiveboardRefresh(mIXListViewListener);
	        		mNewEventDialog.show();
					editDialog.dismiss(); 
					PopupEventDialog.this.dismiss();
	        		
	        		break;
	        	case 1:
	        		mNewEventDialog = new NewEventDialog(mContext, mTheme, mEventId, memberID, eventTitle, eventlocation, eventstart, eventend, repeat, repeatEnd, eventNotify, 2, currentEventList, AllDay, allFamily);
	        		mNewEventDialog.setRefreshHandler(refreshHandler);
	        		if(mIXListViewListener != null) 
						mNewEventDialog.setLiveboardRefresh(mIXListViewListener);
	        		mNewEventDialog.show();
					editDialog.dismiss(); 
					PopupEventDialog.this.dismiss();
			        break;
	        	default:
		        	break;
	        	}
	        }
		}); 
		editDialog.show();
	}

	//set attendees member
	private void setAttendeesMember() {
		
		// Builds the rows for the attendee grid: each row holds a display name and the local
		// thumbnail path that SimpleAdapter binds to the photo view.
		ArrayList<HashMap<String, Object>> FBMemberListItem = new ArrayList<HashMap<String, Object>>();
		
		String picFilePath = Environment.getExternalStorageDirectory()+ 
				"/Android/data/com.BraroVex.FamilyBoard/cache/";
		// With no event id, the current user is shown alone, with a thumbnail path made of admin
		// login id, familyboard-thumbnail, the board id and the user name plus .jpg.
		if (mEventId == "") {
			String Creater = BenQUser.getNickname();
			String FBPicPath = BenQUser.getAdminLoginID()+"/familyboard-thumbnail"+"/"
        			+BenQUser.getFamilyboardID()+"/"
        			+BenQUser.getUsername()+".jpg";
			HashMap<String, Object> map = new HashMap<String, Object>();
    		map.put("FBMemberName",Creater);
			map.put("FBMemberPhoto", picFilePath+"/"+ FBPicPath);
			FBMemberListItem.add(map);					
		} else {
			// Only rows whose IsAttendees value is "Y" become attendees; each row must have
			// NickName and IDpic values, which are read with toString.
			for (int i = 0; i < currentEventList.size();i++) {
				if (currentEventList.get(i).get("IsAttendees").equals("Y")) {
					HashMap<String, Object> list = currentEventList.get(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
	    			map.put("FBMemberName",list.get("NickName").toString());
					map.put("FBMemberPhoto", picFilePath+"/"+list.get("IDpic").toString());
					FBMemberListItem.add(map);						
				}
			}
		}	
		// Rebuilt each time the download Handler finds the queue empty, so photos that finished
		// downloading replace missing images.
		SimpleAdapter MultiFamilyAdapter = new SimpleAdapter(mContext, FBMemberListItem,
				R.layout.widget_setting_member_list,new String[] {"FBMemberName", "FBMemberPhoto"}, 
				new int[] { R.id.member_name,R.id.member_photo});
		MultiFamilyAdapter.notifyDataSetChanged();
		FBMemberGridView.setAdapter(MultiFamilyAdapter);
	}
	
	@Override
	public void dismiss() {
		// Unhooks the download handler first so later thumbnail results no longer rebuild this
		// dialog's grid.
		DownloadService.setNotMediaThumbnail_Service_Handler(null);
		super.dismiss();
	}
    

	//DelEventTask
	public class DelEventTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Runs the delete call off the UI thread with params fbid, event id and delete type, in
		 * that order.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			return delEventTask(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success, message code 111 goes to the refresh handler and the list listener
			// reloads; on failure only a log line is written.
			if(result) {
				if(refreshHandler != null)
					refreshHandler.sendEmptyMessage(111);
				Log.d(TAG, "delEventTask success!");
        		if(mIXListViewListener != null)
        			mIXListViewListener.onRefresh();
        	} else {
                Log.d(TAG, "delEventTask fail!");
			}
		}
	}
	
	//delete Event 
	public boolean delEventTask(String fbid, String eventid, String deltype){
		// Clears the flag before the request so a stale true from an earlier call cannot be
		// returned.
		result_success = false;		
		try {
			// The ResultController is created per call and kept in the control field.
			control = new ResultController(mContext, "http://vod.example/tvservice_api/api/response.php");
			control.delEvent(fbid, eventid, deltype, new ExecuteListener() {
            	public void executeFinished(int eventCode, HashMap<String, Object> result) {
            		Log.d(TAG, "eventCode :" + eventCode);
            		// Event code 1 counts as success and also dismisses this dialog; any other
            		// code leaves it open and the result false.
            		if (eventCode == 1) {
                        Log.d(TAG, "PopupEventDialog  del event success");      
        				PopupEventDialog.this.dismiss();
                        result_success = true;
            		} else {
                        Log.d(TAG, "PopupEventDialog   del event fail");
                        result_success = false;
            		}
            	}
			});
		} catch (NullPointerException e) {}
		return result_success;
	}
	
	public String getRepeatStr(String repeatCode) {
		// Maps a repeat code to its label from Repeat_cn and sets the matching icon as the view's
		// background.
		String[] SetRepeat = mContext.getResources().getStringArray(R.array.Repeat_cn);
		String repeatText;
		// isShown is false when the view or any parent is not visible, so the view is made visible
		// before a code is applied.
		if(!EventRepeat.isShown()) EventRepeat.setVisibility(View.VISIBLE);
		if(repeatCode.equals("00")) {
			repeatText = SetRepeat[0];
			EventRepeat.setText(repeatText);
			// INVISIBLE, not GONE, so the view keeps its layout space for a one-off event.
			EventRepeat.setVisibility(View.INVISIBLE);
		}
		else if(repeatCode.equals("10")) {
			repeatText = SetRepeat[1];
			EventRepeat.setBackgroundResource(R.drawable.img_70x70_1day);
		}
		else if(repeatCode.equals("20")) {
			repeatText = SetRepeat[2];
			EventRepeat.setBackgroundResource(R.drawable.img_70x70_weekday);
		}
		else if(repeatCode.equals("30")) {
			repeatText = SetRepeat[3];
			EventRepeat.setBackgroundResource(R.drawable.img_70x70_week);
		}
		else if(repeatCode.equals("40")) {
			repeatText = SetRepeat[4];
			EventRepeat.setBackgroundResource(R.drawable.img_70x70_2weeks);
		}
		else if(repeatCode.equals("50")) {
			repeatText = SetRepeat[5];
			EventRepeat.setBackgroundResource(R.drawable.img_70x70_month);
		}
		else if(repeatCode.equals("60")) {
			repeatText = SetRepeat[6];
			EventRepeat.setBackgroundResource(R.drawable.img_70x70_year);
		}
		else 
			repeatText = repeatCode;
		// An unrecognized code is returned as-is, leaving the view visible with whatever
		// background it already had.
		return repeatText;
	}
	
	public String getNotifyStr(String notifyCode) {
		// Same scheme as getRepeatStr, with codes "00" to "80" mapped to SetNotification_cn labels
		// and reminder icons.
		String[] SetNotification = mContext.getResources().getStringArray(R.array.SetNotification_cn);
		String notifyText;
		// Made visible first so that a code other than "00" shows its icon after an earlier
		// INVISIBLE.
		if(!notification.isShown()) notification.setVisibility(View.VISIBLE);
		if(notifyCode.equals("00")) {
			notifyText = SetNotification[0];
			notification.setVisibility(View.INVISIBLE);
		}
		else if(notifyCode.equals("10")) {
			notifyText = SetNotification[1];
			notification.setBackgroundResource(R.drawable.img_70x70_ontime);
		}
		else if(notifyCode.equals("20")) {
			notifyText = SetNotification[2];
			notification.setBackgroundResource(R.drawable.img_70x70_5m);
		}
		else if(notifyCode.equals("30")) {
			notifyText = SetNotification[3];
			notification.setBackgroundResource(R.drawable.img_70x70_15m);
		}
		else if(notifyCode.equals("40")) {
			notifyText = SetNotification[4];
			notification.setBackgroundResource(R.drawable.img_70x70_30m);
		}
		else if(notifyCode.equals("50")) {
			notifyText = SetNotification[5];
			notification.setBackgroundResource(R.drawable.img_70x70_1hour);
		}
		else if(notifyCode.equals("60")) {
			notifyText = SetNotification[6];
			notification.setBackgroundResource(R.drawable.img_70x70_2hour);
		}
		else if(notifyCode.equals("70")) {
			notifyText = SetNotification[7];
			notification.setBackgroundResource(R.drawable.img_70x70_1day);
		}
		else if(notifyCode.equals("80")) {
			notifyText = SetNotification[8];
			notification.setBackgroundResource(R.drawable.img_70x70_2day);
		}
		else 
			notifyText = notifyCode;		
		return notifyText;
	}
	
	private void CheckViewOnlyMode()
	{
		// In view-only mode the edit and delete buttons are removed from the layout, so neither
		// action can start.
		if(viewOnlyMode)
		{
			edit.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);
		}
		else
		{
			edit.setVisibility(View.VISIBLE);
			delete.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * For each event row, deletes any cached copy of its IDpic file and queues a fresh download to
	 * the same path, for example IDpic "a/b.jpg" becomes the cache folder plus "/a/b.jpg".
	 */
	public void downloadMemberPics() {
		Log.d(TAG, "downloadMemberPics()");
	    for (int i = 0; i < currentEventList.size(); i++) {
  			File bigPic = new File(SDCARD_PATH);
	    	String MemberPicPath = currentEventList.get(i).get("IDpic").toString();

	    	String localPath = bigPic + "/" + MemberPicPath;
	    	Log.d(TAG, "downloadMemberPics localPath="+localPath);
	    	File localFile = new File(localPath);
	    	// Paths whose canonical form falls outside the cache folder, for example one with
	    	// "../", are logged and skipped.
	    	if (!isInsideDir(bigPic, localFile)) {
	    		Log.e(TAG, "downloadMemberPics invalid path=" + MemberPicPath);
	    		continue;
	    	}
	    	if (localFile.exists()) {
	    		localFile.delete();
	    	} 
	    	downloadPics(MemberPicPath,localPath);
	    }
	}
	
	/**
	 * The trailing separator means a sibling folder whose name only begins with the cache folder's
	 * name does not count as inside.
	 */
	private boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	public void downloadPics(String downloadPath,String localPath) {
		// Queues the item, then starts the service; startService on a running service delivers
		// another intent rather than creating a second instance.
		DownloadService.addDownloadItem("", downloadPath, localPath, "0", 2);
		Intent intent = new Intent();
		intent.setClass(mContext, DownloadService.class);
		mContext.startService(intent);
		
	}
	
	// receives member thumbnail download results from DownloadService
	Handler Handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message code 2 counts as a finished download; the grid is rebuilt only once the
			// service reports no download left in its queue.
			if (msg.what == 2 ) {
				Log.d(TAG, "downloadMemberPics msg.arg1 == ProgressEvent.COMPLETED_EVENT_CODE");
				Log.d(TAG, "DownloadService.getNotMediaDownloadListSize():"+ DownloadService.getNotMediaDownloadListSize()); 
				if(DownloadService.getNotMediaDownloadListSize() == 0) {
					Log.d(TAG, "DownloadService.getNotMediaDownloadListSize() == 0");
					setAttendeesMember();
				}
			} else {
				Log.e(TAG, "downloadMemberPics Error");
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Asks the API for the board's member list and stores the "result" entry in fBMemberList when
	 * the event code is 1.
	 */
	public boolean getFBMemberList(String fbid){
		result_success = false;		
		ResultController control = new ResultController(mContext, "http://vod.example/tvservice_api/api/response.php");
		control.getFBMemberList(fbid, new ExecuteListener() {
        	public void executeFinished(int eventCode, HashMap<String, Object> result) {
        		Log.d(TAG, "eventCode :" + eventCode);
        		if (eventCode == 1) {
        			Log.d(TAG, "get FBMemberList success");      	        			
        			fBMemberList = (ArrayList<HashMap<String, Object>>) result.get("result");
                    result_success = true;
        		} else {
        			Log.d(TAG, "get FBMemberList fail");
        			result_success = false;
        		}
        	}
		});
		// Returns the flag as it stands when the call returns.
		return result_success;
	}
	
	/**
	 * Unlike CheckViewOnlyMode, this only hides the buttons and never shows them again.
	 */
	public void disableButton() {
		delete.setVisibility(View.GONE); 
		edit.setVisibility(View.GONE);
	}

	/**
	 * This handler receives message 111 after a successful delete and is also handed to any edit
	 * dialog opened from here.
	 */
	public void setRefreshHandler(Handler refreshHandler) {
		this.refreshHandler = refreshHandler;
	}
	
	/**
	 * Delegates to the edit dialog, so it needs an edit to have created mNewEventDialog first.
	 */
	public FamilyBoardVideoPlayerController.callAddVirtualMemberDialog getcallAddVirtualMemberDialog() {
		return mNewEventDialog.getcallAddVirtualMemberDialog();
	}
	/**
	 * Also delegates to the edit dialog, with the same need for an earlier edit.
	 */
	public void dialogDismiss() {
		mNewEventDialog.dialogDismiss();
	}
	
	/**
	 * The listener is refreshed after a successful delete and passed to any edit dialog opened
	 * from here.
	 */
	public void setLiveBoardRefresh(XListView.IXListViewListener mIXListViewListener) {
		this.mIXListViewListener = mIXListViewListener;
	}	
}

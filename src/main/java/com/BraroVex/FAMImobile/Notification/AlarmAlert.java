/*
 * Shows an alarm screen listing the calendar events and to-dos due at one notification time, lets
 * the user dismiss or snooze them, and plays the default alarm sound. onCreate reads the user's
 * calendar and to-do switches and the intent extras, then CreateDialog builds a dialog that Back
 * cannot close. GetCalendar fills that dialog from alarm_info rows for that time and counts
 * unchecked items per type in typeList. SnoozeAlarm reads typeList to choose the type of the
 * rescheduled alarm and to decide whether to schedule one at all. NOTIFICATION_TIME, in seconds,
 * is the key for every database lookup and rewrite.
 */
package com.BraroVex.FAMImobile.Notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.BraroVex.FAMImobile.Calendar.PopupEventDialog;
import com.BraroVex.FAMImobile.Calendar.PopupToDoDialog;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.Setting.ToDoDB;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class AlarmAlert extends Activity {
	
	
	private final String TAG="AlarmAlert";
	
	/**
	 * Pattern letters substituted into the R.string.year_month_date template by String.format
	 * before DateFormat.format turns it into text; "kk" gives hours 1 to 24.
	 */
	private final String YEAR="yyyy";
	private final String MONTH="M";
	private final String DAY="d";
	private final String hourOfDay_min="kk:mm";
	
	/**
	 * Gives the full weekday name in the default locale, inserted into the same date template.
	 */
	private final SimpleDateFormat weekFormat= new SimpleDateFormat("EEEE"); //星期
	
	/**
	 * Holds the PendingIntent most recently scheduled by SnoozeAlarm.
	 */
	private PendingIntent sender;  
	private AlarmManager am;  
	
	/**
	 * Stays null when the screen is opened with a nonzero FormNotification extra; removeRingtone
	 * checks for null.
	 */
	private Ringtone r;
	
	private Dialog mDialog;
	
	/**
	 * Holds one inflated row per shown alarm_info entry; SnoozeAlarm scans it for the first
	 * unchecked row.
	 */
	private LinearLayout CalendarList;
	
	/**
	 * Its text holds the chosen snooze label, which drives the Snooze caption and the tick in the
	 * picker; the text itself is drawn transparent.
	 */
	private Button Selection;
	
	/**
	 * Snooze length in milliseconds; 600000 (10 minutes) matches picker position 1.
	 */
	private int mSnoozeTime=10*60*1000;
	
	private String requestCode;  
	/**
	 * Seconds since the epoch; the code appends "000" to get milliseconds.
	 */
	private int NOTIFICATION_TIME;    
	private String fbid; 

	private CalandarAlarmSetup mCalandarAlarmSetup;

	/******************** Popup Dialog ***********************/
	private PopupEventDialog mPopupEventDialog=null;
	private PopupToDoDialog mPopupToDoDialog=null;
	private String memberid;
	private String loginId;
	/**
	 * "on" shows events or to-dos, and any other value hides them in GetCalendar.
	 */
	private String CalendarStatus;
	private String ToDoStatus;
	private ResultController control = new ResultController(this, "http://service.example/tvservice_api/api/response.php");
	/**
	 * Set by the editTodo listener inside editToDoTask.
	 */
	private boolean result_success;
	/**
	 * handler posts runnable to silence the ringtone after five minutes; removeRingtone cancels
	 * that post.
	 */
	private Handler handler = new Handler();
	private Runnable runnable;
	/**
	 * Maps event_type ("E" or "T") to how many unchecked items of that type are shown; a key is
	 * removed rather than kept at zero.
	 */
	private HashMap<String, Integer> typeList= new HashMap<String, Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_family_board_alarm_view);
		Log.e(TAG, "onCreate()");
		
		// Reads the current user's notification_settings row; columns 3 and 4 are the calendar and
		// to-do switches, and with no row both default to "on".
		ToDoDB mToDoDB= new ToDoDB(this);
		SQLiteDatabase db= mToDoDB.getWritableDatabase();
		Cursor sCursor= db.rawQuery("select * from notification_settings where LOGIN_ID=?",
				new String[]{String.valueOf(BenQUser.getUsername())});
		if( sCursor.getCount()>0){
			sCursor.moveToFirst();
			CalendarStatus=sCursor.getString(3);
			ToDoStatus=sCursor.getString(4);
		}else{
			CalendarStatus="on";
			ToDoStatus="on";
		}
		sCursor.close();
		
		db.close();
		mToDoDB.close();
		
		am=(AlarmManager)getSystemService(ALARM_SERVICE);     
		
		// Missing extras leave the strings null and NOTIFICATION_TIME at 0.
		Intent intent =getIntent();
		if(intent!=null){
			requestCode = intent.getStringExtra("REQUEST_CODE");        
			NOTIFICATION_TIME = intent.getIntExtra("NOTIFICATION_TIME",0); 
			fbid = intent.getStringExtra("BOARD_ID"); 
			memberid = intent.getStringExtra("MEMBER_ID"); 
			loginId = intent.getStringExtra("UserName");
		}else{
			finish();
		}
		// CreateDialog must run after the extras and switches are set, because GetCalendar filters
		// by NOTIFICATION_TIME and both statuses.
		mCalandarAlarmSetup = new CalandarAlarmSetup(AlarmAlert.this);
		CreateDialog();
		
	}
	
	private void CreateDialog(){
		
		mDialog= new Dialog(this, R.style.Setting_Dialog);
		mDialog.setContentView(R.layout.widget_calendar_notification_dialog);
		
		CalendarList=(LinearLayout) mDialog.findViewById(R.id.items_list);
		Button GotIt=(Button)mDialog.findViewById(R.id.button1);
		Selection=(Button)mDialog.findViewById(R.id.button2);
		final TextView Snooze=(TextView)mDialog.findViewById(R.id.textView1);
		
		// Consuming Back forces the user to choose Got it or a snooze option.
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				switch (keyCode) {
		            case KeyEvent.KEYCODE_BACK:
		                return true;
		        }
				return false;
			}	
		});
		
		runnable = new Runnable() {  
            @Override
            public void run() {  
                removeRingtone();
            }  
        }; 
		
		// Fills CalendarList and typeList before any button can be used, since SnoozeAlarm depends
		// on both.
		GetCalendar();
		
		// SnoozeAlarm puts 1 in this extra on the intent behind its notification; any nonzero
		// value here skips the ringtone.
		int isFormNotification=getIntent().getIntExtra("FormNotification", 0);
		Log.e(TAG, "CreateDialog():  isFormNotification = "+isFormNotification);
		if(isFormNotification== 0){
			// Uses the default alarm tone on the alarm stream, so alarm volume applies rather than
			// ringer volume.
			r= RingtoneManager.getRingtone(AlarmAlert.this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
		    if (r != null) {
		        r.setStreamType(AudioManager.STREAM_ALARM);
		    }
		    
		    if ((r != null) && !r.isPlaying()) {  
		        r.play();  
		    }  
		    
		    // Reaches Ringtone's private mAudio MediaPlayer by reflection to turn on looping; if
		    // the field is absent, the exception is printed and the tone plays only once.
		    Class<Ringtone> c = Ringtone.class;  
		    try {  
		        Field audio = c.getDeclaredField("mAudio");  
		        audio.setAccessible(true);  
		        if (r != null) {
		            ((MediaPlayer)audio.get(r)).setLooping(true);
		        }
		  
		    } catch (NoSuchFieldException e) {  
		        e.printStackTrace();  
		    } catch (IllegalArgumentException e) {  
		        e.printStackTrace();  
		    } catch (IllegalAccessException e) {  
		        e.printStackTrace();  
		    } 
		    // Stops the ringtone after five minutes (300000 ms) if nothing else has stopped it.
		    handler.postDelayed(runnable, 5*60*1000); 
		}
		
		// Got it deletes only rows whose notification_time equals the current time; rows listed
		// because their delay column matched are left in place.
		GotIt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Log.e(TAG, "CreateDialog():  GotIt.setOnClickListener");
				
				Toast.makeText(AlarmAlert.this,getResources().getString(R.string.string_close_Notify),
								Toast.LENGTH_LONG).show();
				ToDoDB mToDoDB= new ToDoDB(AlarmAlert.this);
				SQLiteDatabase db= mToDoDB.getWritableDatabase();
				
				db.delete("alarm_info", "notification_time='"+NOTIFICATION_TIME+"'", null);
				
				db.close();
				mToDoDB.close();
				
				mDialog.dismiss();
				finish();
			}
			
		});
		// The caption starts from Selection's layout text and is refreshed whenever a new duration
		// is picked.
		Snooze.setText(String.format(getResources().getString(R.string.string_Notify), Selection.getText().toString() ));
		Snooze.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v) {
				Log.e(TAG, "CreateDialog():   Snooze.setOnClickListener");
				// SnoozeAlarm dismisses the dialog too, so finish may be reached both here and
				// through the dismiss listener.
				SnoozeAlarm();
				mDialog.dismiss();
				finish();
				
			};
				
		});
		
		// Fully transparent text keeps the label as state without showing it on the button.
		Selection.setTextColor(Color.parseColor("#00000000"));
		Selection.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				Log.e(TAG, "CreateDialog()S:   election.setOnClickListener");
				
				// The Snooze_time array order must match the switch below: positions 0 to 4 map to
				// 5 minutes, 10 minutes, 1 hour, 4 hours and 24 hours.
				final String[]  SnoozeTime=getResources().getStringArray(R.array.Snooze_time);
				final Dialog SnoozeDialog=new Dialog(AlarmAlert.this,R.style.Setting_Dialog);
				SnoozeDialog.setContentView(R.layout.widget_calendar_title_dialog);
				ListView itemList=(ListView)SnoozeDialog.findViewById(R.id.items_list);
				TextView title=(TextView)SnoozeDialog.findViewById(R.id.title);
				title.setText(getResources().getString(R.string.Snooze));
				
				
				// Marks the entry equal to the current selection with the check icon; other
				// entries get image 0, which shows no image.
				ArrayList<HashMap<String, Object>> listItem=new ArrayList<HashMap<String, Object>>();
				for(int i=0;i<SnoozeTime.length;i++){
					HashMap<String, Object> map = new HashMap<String, Object>();
					if(Selection.getText().equals(SnoozeTime[i])){
						map.put("ItemImage", R.drawable.check_icon);	
					}else{
						map.put("ItemImage", 0);
					}
					map.put("ItemTitle",SnoozeTime[i]);
					listItem.add(map);
				}
				
				SimpleAdapter adapter= new SimpleAdapter(AlarmAlert.this, listItem, R.layout.widget_calendar_popup_dialog_item, 
						new String[]{"ItemTitle","ItemImage"},new int[]{R.id.item,R.id.item_check});
				itemList.setAdapter(adapter);
				itemList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent,View v, int position,long id) {
						// Choosing a duration updates the label and length, then clicks Snooze, so
						// picking an entry snoozes and closes at once.
						Selection.setText(SnoozeTime[position]);
						Snooze.setText(String.format(getResources().getString(R.string.string_Notify), SnoozeTime[position] ));
						// Example: position 3 gives 4*60*60*1000 = 14400000 ms; a position beyond
						// 4 keeps the previous length.
						switch(position){
						case 0:
							mSnoozeTime=5*60*1000;
							break;
						case 1:
							mSnoozeTime=10*60*1000;
							break;
						case 2:
							mSnoozeTime=60*60*1000;
							break;
						case 3:
							mSnoozeTime=4*60*60*1000;
							break;
						case 4:
							mSnoozeTime=24*60*60*1000;
							break;
						}
						SnoozeDialog.dismiss();
						Snooze.performClick();
						
					}
				});
				// Opening the picker silences the alarm even if the user then backs out of it.
				removeRingtone();
				SnoozeDialog.show();
			};
				
		});
		
		
		// Every dismissal ends the activity, including the one onPause triggers.
		mDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.e(TAG, "CreateDialog():  mDialog.setOnDismissListener");
				finish();
			}
        });
		
		// Cancel only dismisses, which then reaches finish through the dismiss listener.
		mDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				Log.e(TAG, "CreateDialog():  mDialog.setOnCancelListener");
				mDialog.dismiss();
			}
        });
		mDialog.setCanceledOnTouchOutside(false);
		
		Log.e(TAG, "CreateDialog():  show()");
		mDialog.show();
	}
	
	/**
	 * Stops playback and drops the pending five-minute stop; calling it more than once is
	 * harmless, and many handlers do.
	 */
	private void removeRingtone(){
		if ( r!=null && r.isPlaying()) {  
	        r.stop();  
	    } 
		if(handler!=null){
			handler.removeCallbacks(runnable); 
		}
	}
	
	/**
	 * Dismissing here triggers finish, so the alarm screen closes whenever it loses the
	 * foreground.
	 */
	protected void onPause(){
		Log.d(TAG,"onPause()");
		removeRingtone();
		mDialog.dismiss();
		super.onPause();
	}
	
	protected void onDestroy(){
		// Stops AlarmService whenever this screen is destroyed.
		Intent i = new Intent(AlarmAlert.this, AlarmService.class); 
		stopService(i);
		removeRingtone();
		super.onDestroy();
	}
	
	protected void onResume() {
        super.onResume();
	}
	
	private void SnoozeAlarm(){
		Log.e(TAG, "SnoozeAlarm()");
		Calendar c=Calendar.getInstance();
		
		// Converts seconds to milliseconds by appending three zeros: 1700000000 becomes
		// 1700000000000.
		c.setTimeInMillis(Long.valueOf(NOTIFICATION_TIME+"000"));
		
		// With the default 600000 ms, NextAlarm is 1700000600000 and notifiTime is 1700000600
		// seconds.
		Long NextAlarm=c.getTimeInMillis()+Long.valueOf(mSnoozeTime);
		int notifiTime= (int)(NextAlarm/1000);
		
		// Carries the same extras as the incoming intent, with the new time, so AlarmReceiver gets
		// everything needed to raise the alarm again.
		Intent intent = new Intent(AlarmAlert.this, AlarmReceiver.class);          
		intent.putExtra("REQUEST_CODE", requestCode);        
		intent.putExtra("NOTIFICATION_TIME", notifiTime);
		intent.putExtra("BOARD_ID", fbid);
		intent.putExtra("MEMBER_ID", memberid);
		intent.putExtra("UserName", loginId);
		// Both types give "E&T" and a single type gives its letter; with nothing counted (for
		// example, every to-do checked and no events) nothing is scheduled or rewritten.
		if(typeList.get("T")!=null && typeList.get("E")!=null ){
			intent.putExtra("type", "E&T" );
		}else if(typeList.get("T")!=null){
			intent.putExtra("type", "T");
		}else if(typeList.get("E")!=null){
			intent.putExtra("type", "E");
		}else{
			mDialog.dismiss();
			return;
		}
		// notifiTime is the request code, so different snooze times give separate PendingIntents.
		sender = PendingIntent.getBroadcast(AlarmAlert.this, notifiTime, intent, 0); 
		am.set(AlarmManager.RTC_WAKEUP, NextAlarm, sender);
		
		ToDoDB mToDoDB= new ToDoDB(AlarmAlert.this);
		SQLiteDatabase db= mToDoDB.getWritableDatabase();
		int uploadCount =0;
		String type=null;
		// The E&T branch moves every unchecked row at this time whatever its type, while the T and
		// E branches add an event_type filter.
		if(typeList.get("T")!=null && typeList.get("E")!=null ){
			String[] cols = new String[]{"request_code","delay"};
			
			Cursor cursor = db.query("alarm_info", cols, "notification_time='"+NOTIFICATION_TIME+"' and checked<>'1'", null,null, null, null);
			if(cursor.getCount() > 0)
	        {
	        	cursor.moveToFirst();  	
	        	ContentValues cv ;
	        	for(int row=0;row < cursor.getCount(); row++){
	        		
		        	// delay is filled once with the first notification time; later snoozes leave
		        	// it and move only notification_time, and GetCalendar also matches rows by
		        	// delay.
		        	if(cursor.getString(1)!=null && !cursor.getString(1).equals("")){
		        		 cv = new ContentValues();
		        		 cv.put("notification_time", String.valueOf(notifiTime));
		        		 db.update("alarm_info", cv, "request_code='"+cursor.getString(0)+"'", null);
		        	}else{
		        		 cv = new ContentValues();
		        		 cv.put("notification_time", String.valueOf(notifiTime));
		        		 cv.put("delay", String.valueOf(NOTIFICATION_TIME));
		        		 db.update("alarm_info", cv, "request_code='"+cursor.getString(0)+"'", null);
		        	}
		        	// Counts rewritten rows; a notification is posted only when at least one row
		        	// moved.
		        	uploadCount++;
		        	if(!cursor.isLast())
		        		cursor.moveToNext();
	        	}
	        }
			cursor.close();
			type= "E&T";
			Log.e(TAG, "modify "+NOTIFICATION_TIME+" to "+notifiTime+" E&T");
		}else if(typeList.get("T")!=null){
			String[] cols = new String[]{"request_code","delay"};
			Cursor cursor = db.query("alarm_info", cols, "notification_time='"+
									NOTIFICATION_TIME+"' and checked<>'1' and event_type='T'", 
									null,null, null, null);
			if(cursor.getCount() > 0)
	        {
	        	cursor.moveToFirst();  	
	        	ContentValues cv ;
	        	for(int row=0;row < cursor.getCount(); row++){
	        		
		        	if(cursor.getString(1)!=null && !cursor.getString(1).equals("")){
		        		 cv = new ContentValues();
		        		 cv.put("notification_time", String.valueOf(notifiTime));
		        		 db.update("alarm_info", cv, "request_code='"+cursor.getString(0)+"'", null);
		        	}else{
		        		 cv = new ContentValues();
		        		 cv.put("notification_time", String.valueOf(notifiTime));
		        		 cv.put("delay", String.valueOf(NOTIFICATION_TIME));
		        		 db.update("alarm_info", cv, "request_code='"+cursor.getString(0)+"'", null);
		        	}
		        	uploadCount++;
		        	if(!cursor.isLast())
		        		cursor.moveToNext();
	        	}
	        }
			cursor.close();
			type= "T";
			Log.e(TAG, "modify "+NOTIFICATION_TIME+" to "+notifiTime+" T");
		}else if(typeList.get("E")!=null){
			String[] cols = new String[]{"request_code","delay"};
			Cursor cursor = db.query("alarm_info", cols, "notification_time='"+
					NOTIFICATION_TIME+"' and checked<>'1' and event_type='E'", 
					null,null, null, null);
			if(cursor.getCount() > 0)
	        {
	        	cursor.moveToFirst();  	
	        	ContentValues cv ;
	        	for(int row=0;row < cursor.getCount(); row++){
	        		
		        	if(cursor.getString(1)!=null && !cursor.getString(1).equals("")){
		        		 cv = new ContentValues();
		        		 cv.put("notification_time", String.valueOf(notifiTime));
		        		 db.update("alarm_info", cv, "request_code='"+cursor.getString(0)+"'", null);
		        	}else{
		        		 cv = new ContentValues();
		        		 cv.put("notification_time", String.valueOf(notifiTime));
		        		 cv.put("delay", String.valueOf(NOTIFICATION_TIME));
		        		 db.update("alarm_info", cv, "request_code='"+cursor.getString(0)+"'", null);
		        	}
		        	uploadCount++;
		        	if(!cursor.isLast())
		        		cursor.moveToNext();
	        	}
	        }
			cursor.close();
			type= "E";
			Log.e(TAG, "modify "+NOTIFICATION_TIME+" to "+notifiTime+" E");
		}
		
		db.close();
		mToDoDB.close();
		
		if(uploadCount>0){
			String Title=null;
			String Message=null;
			NotificationManager noMgr;
			Intent call;
			PendingIntent pIntent;
			Notification notification;
			
			noMgr= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	
			// This intent carries FormNotification=1, so a tap on the notification reaches the
			// alarm screen without sound.
			call= new Intent(AlarmAlert.this, AlarmReceiver.class);
			call.putExtra("REQUEST_CODE", requestCode);        
			call.putExtra("NOTIFICATION_TIME", notifiTime);
			call.putExtra("BOARD_ID", fbid);
			call.putExtra("MEMBER_ID", memberid);
			call.putExtra("UserName", loginId);
			call.putExtra("type", type);
			call.putExtra("FormNotification", 1);
			// Its own action keeps this PendingIntent apart from the snooze alarm's, which has the
			// same request code and target and must keep ringing.
			call.setAction("FormNotification");
			
			TextView tv;
			String Notification_event_id = null;
			// Takes the first row whose checked tag is not "1"; the event_title tag holds the
			// row's location, so the message shows the location.
			for(int i=0;i<CalendarList.getChildCount();i++){
				View v=CalendarList.getChildAt(i);
				if(!v.findViewById(R.id.checked).getTag().toString().equals("1")){
					tv= (TextView)v.findViewById(R.id.event_title);
					Title= tv.getText().toString();
					Notification_event_id= tv.getTag().toString();
					break;
				}
			}
			
			// When every row is checked, title and message stay empty strings.
			if(Title==null)Title="";
			if(Notification_event_id==null)Notification_event_id="";
			Message=Notification_event_id;
			
			// FLAG_UPDATE_CURRENT lets these extras replace those of an earlier notification for
			// the same time.
			pIntent = PendingIntent.getBroadcast(AlarmAlert.this, notifiTime, call, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// Uses NextAlarm as the notification time and notifiTime as its id, so a later snooze
			// to the same time replaces this notification.
			notification=new Notification(R.drawable.ic_launcher, Title, NextAlarm);
			notification.setLatestEventInfo(AlarmAlert.this, Title, Message, pIntent);
			noMgr.notify(Integer.valueOf(notifiTime), notification);
			
			Toast.makeText(AlarmAlert.this,
					String.format(getResources().getString(R.string.string_Notify), Selection.getText().toString() ),
								Toast.LENGTH_LONG).show();
		}
		
		mDialog.dismiss();
	}
	
	/**
	 * Sends the to-do's checked state through ResultController; the listener treats eventCode 1 as
	 * success and stores the outcome in result_success, whose value at return time is what comes
	 * back.
	 */
	public boolean editToDoTask(String fbid, String todoid,String checked) {		//Check ToDo--API
		result_success = false;
		control.editTodo(fbid, todoid, checked, new ExecuteListener() {
			@Override
			public void executeFinished(int eventCode, HashMap<String, Object> arg1) {
				if (eventCode == 1) {
					Log.d(TAG, "editToDoTask(): edit to do success");
					result_success = true;
				} else {
					Log.d(TAG, "editToDoTask(): edit to do fail");
					result_success = false;
				}
			}
		});

		return result_success;
	}
	
	
	/**
	 * Runs editToDoTask off the UI thread; params are board id, to-do id and checked flag in that
	 * order, and the result is only logged.
	 */
	public class EditToDoTask extends AsyncTask<String, Void, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			return editToDoTask(params[0], params[1],params[2]);
		}
		
		@Override
        protected void onPostExecute(Boolean result){
			super.onPostExecute(result);
			if(result){
				Log.d(TAG,"EditToDoTask():editToDooTask success!");
			}else{
				Log.d(TAG,"EditToDoTask():editToDooTask fail!");
			}
		}
	}
	
	/**
	 * Builds one row view per alarm_info entry matching the current time in either
	 * notification_time or delay, skipping types the user turned off, and counts unchecked items
	 * into typeList.
	 */
	public void GetCalendar(){
		Log.d(TAG,"GetCalendar()");
		ToDoDB mToDoDB= new ToDoDB(this);
		SQLiteDatabase db= mToDoDB.getReadableDatabase();
		
		// Column layout: 0-11 are event fields, 12-31 are attendees1-20 and 32-51 are pic1-20, so
		// an attendee's picture sits 20 columns after its name.
		Cursor cursor =db.query("alarm_info", 
				new String[]{"request_code","repeat_frequency","notification_time","event_start",
				"event_end","event_type","all_day","title","location","checked",
				"notify_frequency","familyboard_id","attendees1","attendees2","attendees3",
				"attendees4","attendees5","attendees6","attendees7","attendees8",
				"attendees9","attendees10","attendees11","attendees12","attendees13",
				"attendees14","attendees15","attendees16","attendees17","attendees18",
				"attendees19","attendees20","pic1","pic2","pic3",
				"pic4","pic5","pic6","pic7","pic8",
				"pic9","pic10","pic11","pic12","pic13",
				"pic14","pic15","pic16","pic17","pic18",
				"pic19","pic20"}, 
				"notification_time='"+NOTIFICATION_TIME+"' or delay='"+NOTIFICATION_TIME+"'", 
				null, null, null, null);
		
		if( cursor.getCount()>0){
			Log.d(TAG,"cursor.getCount()="+cursor.getCount());
			cursor.moveToFirst();
			for(int i=0;i<cursor.getCount();i++){
				final String id= cursor.getString(0).trim();
				String repeat= cursor.getString(1).trim();
				String notificationTime= cursor.getString(2).trim();
				String eventStart= cursor.getString(3).trim();
				String eventEnd= cursor.getString(4).trim();
				String eventType= cursor.getString(5).trim();
				String allDay= cursor.getString(6).trim();
				final String title= cursor.getString(7).trim();
				String location= cursor.getString(8).trim();
				String check= cursor.getString(9).trim();
				String eventNotifi= cursor.getString(10).trim();
				final String fbID= cursor.getString(11).trim();
				
				// Hidden rows still advance the cursor before continue, and the loop bound comes
				// from getCount, so the loop runs once per row.
				if((eventType.equals("E") && !CalendarStatus.equals("on") ) || ( eventType.equals("T") && !ToDoStatus.equals("on"))){
					if(!cursor.isLast()){
						Log.d(TAG,"continue moveToNext()");
						cursor.moveToNext();
					}
					continue;
				}
				
				final ArrayList<HashMap<String, Object>> attendeesList= new ArrayList<HashMap<String, Object>>();
				// Blank attendee slots are skipped; each name and picture is stored under two keys
				// for the popup dialogs.
				for(int row=12;row<32;row++){
					if( cursor.getString(row)==null || cursor.getString(row).trim().equals("")){
						continue;
					}else{
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("NickName", cursor.getString(row));
						map.put("Attendees_NickName", cursor.getString(row));
						map.put("IDpic", cursor.getString(row+20));
						map.put("Attendees_IDpic", cursor.getString(row+20));
						map.put("IsAttendees", "Y");
						attendeesList.add(map);
					}
				}
				
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View Layout= inflater.inflate(R.layout.widget_calendar_notification_item, null);
				
				final ImageView checked=(ImageView)Layout.findViewById(R.id.checked);
				TextView Title= (TextView)Layout.findViewById(R.id.event_title);
				final TextView eventTime= (TextView)Layout.findViewById(R.id.due_date);
				final LinearLayout item= (LinearLayout)Layout.findViewById(R.id.event_bg);
				
				// The checked tag holds "1" or "0", and SnoozeAlarm reads it to pick the
				// notification title. The item tag holds request_code, which is sent as the to-do
				// id.
				checked.setTag(check);
				item.setTag(id);
				// Only to-dos show a checkbox; its image follows the stored checked value.
				if(eventType.equals("T")){
					checked.setVisibility(View.VISIBLE);
					if(check.equals("1")){
						checked.setImageResource(R.drawable.checkbox_60x60_on);
					}else{
						checked.setImageResource(R.drawable.checkbox_60x60_off);
					}
				}
					
				Title.setText(title);
				Title.setTag(location);
				// An empty start hides the time; otherwise seconds become milliseconds, formatted
				// with date, weekday and 24-hour time.
				if(eventStart.equals("")){
					eventTime.setVisibility(View.GONE);
				}else{
					Long time = Long.valueOf(eventStart+"000");
					eventTime.setText(DateFormat.format(String.format(getResources().getString(R.string.year_month_date),
							YEAR, MONTH,DAY,weekFormat.format(new Date(time))), time)+" "+ 
							DateFormat.format(hourOfDay_min, time));
				}
				
				// Toggling a to-do flips its tag between "0" and "1", adjusts the T count
				// (removing the key at zero so snoozing ignores to-dos), sends the new state to
				// the server, writes checked to alarm_info and sets the dirty flag.
				checked.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						removeRingtone();
                    	ToDoDB mToDoDB= new ToDoDB(AlarmAlert.this);
                    	SQLiteDatabase db= mToDoDB.getReadableDatabase();
                    	
						if(v.getTag().toString().equals("0")){
							v.setTag("1");
							((ImageView)v).setImageResource(R.drawable.checkbox_60x60_on);
							
							if(typeList.get("T")>1){
								typeList.put("T", typeList.get("T")-1);
							}else{
								typeList.remove("T");
							}
						}else{
							v.setTag("0");
							((ImageView)v).setImageResource(R.drawable.checkbox_60x60_off);
							if(typeList.get("T")==null){
								typeList.put("T", 1);
							}else{
								typeList.put("T", typeList.get("T")+1);
							}
						}
						
						Log.d(TAG,typeList.toString()+" in check");
						
						EditToDoTask mEditToDoTask= new EditToDoTask();
						// The to-do id sent is the item tag, which is this row's request_code.
						mEditToDoTask.execute(new String[]{fbID,item.getTag().toString(),v.getTag().toString()});
				        	
						ContentValues cv = new ContentValues();
						cv.put("checked", v.getTag().toString());
					    db.update("alarm_info", cv, "request_code='"+id+"'", null);
					    
					    mCalandarAlarmSetup.setToDoCheckedStatusDirty(AlarmAlert.this, "Y");
					    
					    db.close();
					    mToDoDB.close();
				    }
		           
				});
				
				// Opens a read-only detail popup ("N", with buttons disabled) for the row;
				// memberid is parsed as an int for the to-do popup, and while a to-do popup is
				// open further taps do nothing.
				item.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						removeRingtone();
							
						if(mPopupToDoDialog==null ){
							if(eventType.equals("T")){
								int mId= Integer.valueOf(memberid).intValue();
								mPopupToDoDialog = new PopupToDoDialog(AlarmAlert.this,R.style.Dialog_Full,
										id,mId, title, eventStart, eventNotifi,notificationTime, 
										checked.getTag().toString(), attendeesList,"N");
								mPopupToDoDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener(){
									@Override
									public void onDismiss(DialogInterface dialog) {
									  	if(mPopupToDoDialog!=null)
									 		mPopupToDoDialog =null;
									}
								});
								mPopupToDoDialog.show();
								mPopupToDoDialog.disableButton();
							} else {
								mPopupEventDialog = new PopupEventDialog(AlarmAlert.this,R.style.Dialog_Full,id,
										memberid,title,location,eventStart,eventEnd,repeat,"",eventNotifi,attendeesList,allDay,"N");
								mPopupEventDialog.setContentView(R.layout.widget_calendar_event_pop_up_dialog);
								mPopupEventDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener(){
									@Override
									public void onDismiss(DialogInterface dialog) {
									  	if(mPopupEventDialog!=null)
									 		mPopupEventDialog =null;
									}
								});
								mPopupEventDialog.show();
								mPopupEventDialog.disableButton();
							}
							// Recolours this row's title and time once its popup has been opened.
							Title.setTextColor(Color.parseColor("#453F2F"));
					    	eventTime.setTextColor(Color.parseColor("#7D7770"));
						}
					}
				});
				
				// typeList counts the shown items per event_type, leaving out checked to-dos.
				if(eventType.equals("T") && check.equals("1")){
					Log.d(TAG,"checked to-do not counted");
				}else if(typeList.get(eventType)==null){
					typeList.put(eventType, 1);
				}else{
					typeList.put(eventType,typeList.get(eventType)+1);
				}
				
				CalendarList.addView(Layout);	
				// Advances only when not on the last row; the loop counter, not moveToNext's
				// result, ends the loop.
				if(!cursor.isLast()){
					Log.d(TAG,"moveToNext()");
					cursor.moveToNext();
				}
			}
		}
		Log.d(TAG,typeList.toString());
		cursor.close();
		db.close();
		mToDoDB.close();
	}
}

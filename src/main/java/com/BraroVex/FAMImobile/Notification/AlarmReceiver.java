/*
 * Handles a fired reminder broadcast: it clears the matching notification, reads the user's
 * calendar and to-do switches from notification_settings, and, if this alarm's kind is switched on
 * and an unchecked alarm_info row still matches its time, starts AlarmService with the same
 * extras. The database opened here is closed on both branches before the method returns.
 */
package com.BraroVex.FAMImobile.Notification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.BraroVex.FAMImobile.Setting.ToDoDB;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver{
	private String TAG = "AlarmReceiver";
	private String LOCK_TAG = "LOCK_TAG";
	private Calendar CalandarNow;
	private String ToDoStatus, CalendarStatus,ALARM_CANCAL,EVENT_TYPE,REPEAT_FREQUENCY;
	private int DAY_OF_WEEK;
	public AlarmReceiver(){
		CalandarNow = Calendar.getInstance();
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String requestCode = intent.getStringExtra("REQUEST_CODE");
		// Serves both as the notification id cancelled below and as the time matched against
		// alarm_info; it is 0 when the extra is missing.
		final int NOTIFICATION_TIME = intent.getIntExtra("NOTIFICATION_TIME", 0);
		String BOARD_ID=intent.getStringExtra("BOARD_ID");
		String MEMBER_ID=intent.getStringExtra("MEMBER_ID");
		String UserName = intent.getStringExtra("UserName");
		String type = intent.getStringExtra("type");
		int FormNotification = intent.getIntExtra("FormNotification", 0);
		Intent new_i;
		
		NotificationManager mNM=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNM.cancel(NOTIFICATION_TIME);
		
		Log.e(TAG,"onReceive    requestCode="+requestCode+" NOTIFICATION_TIME="+NOTIFICATION_TIME);		
		
		ToDoDB toDoDB = new ToDoDB(context);
        SQLiteDatabase myDatabase = toDoDB.getReadableDatabase();
        Cursor sCursor = myDatabase.query("notification_settings", new String[] { 
    			      "calendar_status",
		      "todo_status",},"login_id=?", new String[] { String.valueOf(UserName) },null,null, null);
        // Only the first settings row for this login is read; with no row both switches default to
        // "on".
        if(sCursor.getCount()>0){
        	sCursor.moveToFirst();
        	CalendarStatus=sCursor.getString(0);
        	ToDoStatus=sCursor.getString(1);
        }
        else
        {
        	//add default status on
        	CalendarStatus="on";
        	ToDoStatus="on";
        }
        Log.e(TAG, "BenQUser.getUsername()="+UserName+" CalendarStatus="+CalendarStatus+" ToDoStatus="+ToDoStatus	+" sCursor.getCount()="+sCursor.getCount());
        sCursor.close();
        // "E" in the type is gated by the calendar switch and "T" by the to-do switch, so a type
        // holding both letters passes if either switch is on.
        if((type.contains("E")&&CalendarStatus.equals("on"))||(type.contains("T")&&ToDoStatus.equals("on"))){
        	// A row matches when either its notification_time or its delay column equals the fired
        	// time; rows whose checked column is '1' are skipped.
        	Cursor mCursor = myDatabase.query("alarm_info", null,	"(notification_time='" + NOTIFICATION_TIME+"' or delay='"+NOTIFICATION_TIME+"') and checked<>'1'", null, null, null, null);
        	boolean hasData = false;
        	if (mCursor.getCount() > 0)
        	{
        		hasData = true;
        	}
        	mCursor.close();
        	toDoDB.close();
        	if (hasData == true)
        	{
    			new_i = new Intent(context, AlarmService.class);
    			// All original extras are forwarded, so the service and the alert screen see the
    			// same request code, time, type and ids.
    			new_i.putExtras(intent.getExtras());
    			context.startService(new_i);
    			Log.d(TAG, "alarm start");
        	}
        	else
        	{
        		Log.d(TAG, "alarm no data");
        		
        	}
        }
        else
        {
        	Log.d(TAG, "alarm status off");
        	toDoDB.close();
       
        }   
	}
}

package com.BraroVex.FAMImobile.Setting;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.common.BenQUser;

/**
* @Title: The Notification Setting Dialog to choose the turn on or off the notification of todo, calendar..etc.
*/
public class FAMISettingDialogNotification extends AlertDialog {
	//	Constant
	private String TAG = "FAMISettingDialogNotification";
	private Resources resources = getContext().getResources();
	protected FAMISettingDialogNotification(Context context) {
		super(context);
		this.context = context;
		settingNotificationItem = context.getResources().getStringArray(R.array.setting_ntification_item);
	}
	private final int calendarOnId = R.id.calendar_notification_on;
	private final int calendarOffId = R.id.calendar_notification_off;
	private final int TodoOnId = R.id.todo_notification_on;
	private final int TodoOffId = R.id.todo_notification_off;
	private final int PushOnId = R.id.push_notification_on;
	private final int PushOffId = R.id.push_notification_off;
	
	//	Basic
	private Button ok;
	private ToDoDB mToDoDB;
	private SQLiteDatabase db;
	private Context context ;
	
	//	Notification List
	private ListView notificationList;
	private RadioGroup calendarRadioGroup;
	private RadioGroup TodoRadioGroup;
	private RadioGroup PushRadioGroup;
	/**
	 * True when the group started as on when the dialog loaded; OK compares these with the current
	 * selection to decide which columns to write.
	 */
	public boolean calendar_start_status;
	public boolean todo_start_status;
	public boolean push_start_status;
	
	//	Data
	private final String[] settingNotificationItem;
	/**
	 * Each holds "on" or "off" as last set by processStatus, defaultStatus or the radio listeners;
	 * these strings are the values written to the database.
	 */
	public String calendar_status = null;
	public String todo_status = null;
	public String push_status = null;
	private String loginId = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView( R.layout.widget_setting_dialog_notification);
		loginId = BenQUser.getUsername();
		processView();
	}
	
	
	/**
	 * Must run after setContentView, since every view here is looked up by id in the dialog's
	 * layout; it also calls processStatus, which needs the radio groups assigned.
	 */
	public void processView()
	{
		//	item
		notificationList = (ListView)findViewById(R.id.notification_settings_list);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,R.layout.widget_setting_listview_item,settingNotificationItem);
		notificationList.setAdapter(adapter);
		notificationList.requestFocus();
		//	radioGroup
		calendarRadioGroup = (RadioGroup)findViewById(R.id.calendar_radioGroup);
		// The groups are made non-focusable so focus stays on the list rows, whose clicks toggle
		// them.
		calendarRadioGroup.setFocusable(false);
		TodoRadioGroup = (RadioGroup)findViewById(R.id.todo_radioGroup);
		TodoRadioGroup.setFocusable(false);
		PushRadioGroup = (RadioGroup)findViewById(R.id.push_radioGroup);
		PushRadioGroup.setFocusable(false);
		//	notification list
		notificationList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
 			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				
				//	Toggle the radio group on row click (the whole row is clickable, not just the radio button)
				switch(position)
				{
					case 0:
						if(calendarRadioGroup.getCheckedRadioButtonId() == R.id.calendar_notification_on)
						{
							calendarRadioGroup.check(R.id.calendar_notification_off);
						}else{
							calendarRadioGroup.check(R.id.calendar_notification_on);
						}
						break;
					case 1:
						if(TodoRadioGroup.getCheckedRadioButtonId() == R.id.todo_notification_on)
						{
							TodoRadioGroup.check(R.id.todo_notification_off);
						}else{
							TodoRadioGroup.check(R.id.todo_notification_on);
						}
						break;
					case 2:
						if(PushRadioGroup.getCheckedRadioButtonId() == R.id.push_notification_on)
						{
							PushRadioGroup.check(R.id.push_notification_off);
						}else{
							PushRadioGroup.check(R.id.push_notification_on);
						}
						break;
					default:
						break;
				}
				
			}
		});
		//	button 
		ok = (Button)findViewById(R.id.btn_ok);
		//	processStatus
		processStatus();
		//	SetListener
		calendarRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// processStatus runs before this listener is attached, so its initial checks set
				// the status fields directly rather than through here; later changes arrive here.
				// Ids other than on and off leave the field unchanged.
				if (checkedId == R.id.calendar_notification_on) {
					//	For calendar_notification start from on or from off.
					calendar_status = "on";
				}else if (checkedId == R.id.calendar_notification_off) {
					//	For calendar_notification start from on or from off.
					calendar_status = "off";
				}
				
			}
		});
		TodoRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.todo_notification_on) {
					//	For todo_notification start from on or from off.
					todo_status = "on";
				}else if (checkedId == R.id.todo_notification_off) {
					//	For todo_notification start from on or from off.
					todo_status = "off";
				}
			}
		});
		// Same mapping again, applied to the push group and push_status.
		PushRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.push_notification_on) {
					//	For push_notification start from on or from off.
					push_status = "on";
				}else if (checkedId == R.id.push_notification_off) {
					//	For push_notification start from on or from off.
					push_status = "off";
				}
			}
		});
		//	SetOnclickListener of OK button
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//	Set Database
				mToDoDB = new ToDoDB(context);
				SQLiteDatabase db = mToDoDB.getReadableDatabase();
				// Looks up the row for this login and the current board; whether it exists decides
				// between updating and inserting.
				Cursor cursor = db.query("notification_settings", new String [] {"calendar_status","todo_status"		//	Seek it first see if there are some same login_id.
						,"push_status"}, "login_id=? and board_id=?", new String[] {String.valueOf(loginId), String.valueOf(FamilyBoardSelect.getFBId())}, null, null, null);
				if(cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					
					//	calendar and todo settings apply to every board of this login
					ContentValues newDataForAll = new ContentValues();
					// A column is written only when the group's current on-state differs from its
					// start state; e.g. calendar loaded as "off" (start false), and on is now
					// checked (true), so calendar_status "on" is put.
					if(calendar_start_status  != (calendarRadioGroup.getCheckedRadioButtonId() == R.id.calendar_notification_on))
					{
						newDataForAll.put("calendar_status", calendar_status);
					}
					if(todo_start_status != (TodoRadioGroup.getCheckedRadioButtonId() == R.id.todo_notification_on) )
					{
						newDataForAll.put("todo_status", todo_status);
					}
					if(newDataForAll.size() > 0)
					{
						db.update("notification_settings", newDataForAll, "login_id=?", new String[] {String.valueOf(loginId)});
					}
					
					ContentValues newData = new ContentValues();
					// Push is kept per board, so it is compared separately and written only to
					// this login's row for the current board.
					if(push_start_status != (PushRadioGroup.getCheckedRadioButtonId() == R.id.push_notification_on))
					{
						newData.put("push_status", push_status);
					}
					if(newData.size() > 0)
					{
						db.update("notification_settings", newData, "login_id=? and board_id=?", new String[] {String.valueOf(loginId), String.valueOf(FamilyBoardSelect.getFBId())});
					}
				}else{
					//	calendar and todo settings apply to every board of this login; then a new row for this board
					ContentValues cv = new ContentValues();
					cv.put("calendar_status", calendar_status);
					cv.put("todo_status", todo_status);
					db.update("notification_settings", cv, "login_id=?", new String[] {String.valueOf(loginId)});
					cv.put("board_id", FamilyBoardSelect.getFBId());
					cv.put("login_id", loginId);
					cv.put("push_status", push_status);
					db.insert("notification_settings", null, cv);
				}
				cursor.close();
				db.close();
				
				//	Dump the notification_settings table to the log.
				SQLiteDatabase db2 = mToDoDB.getReadableDatabase();
				Cursor cursor2 = db2.query("notification_settings", null, 
						null, null, null, null, null);
				if(cursor2.getCount() > 0)
				{
					cursor2.moveToFirst();
					for (int i = 0; i < cursor2.getCount(); i++) 
					{
						Log.e(TAG, "---------------"+i+"--------------");
						for (int j = 0; j < cursor2.getColumnCount(); j++) 
						{
							Log.i(TAG, cursor2.getColumnName(j) + "=" + cursor2.getString(j));
						}
						if(!cursor2.isLast())
						{
							cursor2.moveToNext();
						}
					}
				}
				cursor2.close();
				db2.close();
				
				//	Dismiss dialog after click OK Button
				dismiss();
			}
		});
	}
	//	Init the radio on or radio off by reading the database, or set the default status if there is no stored row
	public void processStatus()
	{
		// Reads the row for the current login and board and checks each group to match it. Any
		// stored value other than "off" is treated as on, and the matching start flag is set so OK
		// can detect later changes.
		mToDoDB = new ToDoDB(context);
		db = mToDoDB.getReadableDatabase();
		Cursor cursor = db.query("notification_settings", new String [] {"calendar_status","todo_status"
				,"push_status"}, "login_id=? and board_id=?", new String[] {String.valueOf(loginId), String.valueOf(FamilyBoardSelect.getFBId())}, null, null, null);
		
		if( cursor.getCount() > 0 )
		{
			Log.d(TAG, "Cursor Count: " + cursor.getCount() + " Set Status.");
			cursor.moveToFirst();
			
			//	row 0, calendar
			calendar_status = cursor.getString(0);
			if(calendar_status.equals("off"))
			{
				calendarRadioGroup.check(R.id.calendar_notification_off);
				calendar_start_status = false;
			}else{
				calendarRadioGroup.check(R.id.calendar_notification_on);
				calendar_start_status = true;
			}
			//	row 0, todo
			todo_status = cursor.getString(1);
			if(todo_status.equals("off"))
			{
				TodoRadioGroup.check(R.id.todo_notification_off);
				todo_start_status = false;
			}else{
				TodoRadioGroup.check(R.id.todo_notification_on);
				todo_start_status = true;
			}
			push_status = cursor.getString(2);
			if(push_status.equals("off"))
			{
				PushRadioGroup.check(R.id.push_notification_off);
				push_start_status = false;
			}else{
				PushRadioGroup.check(R.id.push_notification_on);
				push_start_status = true;
			}
		}else{
			Log.d(TAG, "Cursor Count: " + cursor.getCount() + " Go to defaultStatus().");
			defaultStatus();
		}
		cursor.close();
		db.close();
	}
	//	Set the default status 
	public void defaultStatus()
	{
		// Start states match these defaults, so pressing OK with no change writes nothing to an
		// existing row. With no row yet for this board, OK still inserts one with all three set to
		// "on".
		calendar_status = "on";
		todo_status = "on";
		push_status = "on";
		calendarRadioGroup.check(R.id.calendar_notification_on);
		TodoRadioGroup.check(R.id.todo_notification_on);
		PushRadioGroup.check(R.id.push_notification_on);
		calendar_start_status = true;
		todo_start_status = true;
		push_start_status = true;
	}
}

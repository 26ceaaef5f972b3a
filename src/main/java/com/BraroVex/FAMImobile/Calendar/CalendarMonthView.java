/*
 * Shows a month grid with a list of the to-dos and events for one selected day, and lets the user
 * open, tick or create those items. init binds the child views and click handlers, then onPrepare
 * resets everything to today and starts two background loads: the day's item list and the family
 * member list. The selected day lives in c, and its millisecond range in
 * startCalendarListTime/endCalendarListTime. performCalendarListDate runs GetCalendarListTask on
 * that range, and on success showcurrentFileListHandler rebuilds the rows. Tapping a row fetches
 * its detail and opens a popup; the popups, NewEventDialog and the grid all get refreshHandler to
 * post reload messages back. init must run after the layout's children exist, and
 * CalendarActivity's static newEvent and familyMode views must already be set.
 */
package com.BraroVex.FAMImobile.Calendar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BraroVex.FAMImobile.FAMIScroll.DateDialog;
import com.BraroVex.FAMImobile.FAMIScroll.DateListener;
import com.BraroVex.FAMImobile.Notification.CalandarAlarmSetup;
import com.BraroVex.FAMImobile.PhotoBar.LinearColorView;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.VideoPlayer.FamilyBoardVideoPlayerController;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class CalendarMonthView extends LinearLayout{
	
	private final String TAG = "CalendarMonthView";
	private Context mContext;
	private CalendarUnit mCalenderView;
	private ImageView PreviousMonth, NextMonth;
	private TextView dateMonth, todayButton;
	private LinearLayout CalendarList;
	private CalandarAlarmSetup mCalandarAlarmSetup;
	/**
	 * Read from the shared user getters; range is the family mode string ("0" or "1") and is sent
	 * as the second query parameter of every list fetch.
	 */
	private String fbid, memberId, range;
	/**
	 * Decode settings used for every member picture shown in the list rows; filled once in init.
	 */
	private BitmapFactory.Options options;
	private Bitmap b;
	/**
	 * c_end is set to the midnight after c whenever a day is picked from the dialog or onPrepare
	 * runs.
	 */
	private Calendar c_end = Calendar.getInstance(Locale.getDefault());
	/**
	 * The selected day, held at midnight. Its DATE, MONTH+1 and YEAR form the grid's mTag string
	 * "d-m-yyyy" with no zero padding.
	 */
	private Calendar c = Calendar.getInstance(Locale.getDefault());
	private ResultController control;
	/**
	 * currentFileList is replaced on each successful list fetch; the event and to-do lists hold
	 * the "result" array of the last detail fetch; fBMemberList feeds downloadMemberPics.
	 */
	private ArrayList<HashMap<String, Object>> currentFileList, currentToDoList, currentEventList, fBMemberList;
	private HashMap<String, Object> Map;
	private HashMap<String, SoftReference<Bitmap>> ImageCache;
	private ArrayList<Bitmap> bitmapList;
	private int picCount = 0;
	private Boolean viewOnlyMode;
	private Handler refreshHandler = null;
	private PopupEventDialog mPopupEventDialog = null;
	private PopupToDoDialog mPopupToDoDialog = null;
	private NewEventDialog EventDialog;
	/**
	 * Millisecond bounds of the listed range; the end is exclusive, which is why
	 * performCalendarListDate sends one second less.
	 */
	private Long  startCalendarListTime, endCalendarListTime;
	private TextView[] Days = new TextView[7];
	/**
	 * Root folder of the local picture cache; member pictures and the family picture are read from
	 * and written under it.
	 */
	private final String SDCARD_PATH = Environment.getExternalStorageDirectory() + "/Android/data/com.BraroVex.FamilyBoard/cache";
	/**
	 * Lock blocks re-entry into the family mode toggle. Each TAG_ flag keeps a second copy of its
	 * dialog from opening; a flag is cleared on that dialog's dismiss or by refreshHandler's 111
	 * branch.
	 */
	private boolean result_success,Lock = false, TAG_PopupEventDialog = false, TAG_PopupToDoDialog = false, 
					TAG_EventDialog = false;
	
	final int POPUP_EVENT_ID = 0,POPUP_TODO_ID= 1, EVENT_DIALOG_ID = 2;
	/**
	 * Static, so it is shared by all instances and records which of the three dialogs was opened
	 * last; getcallAddVirtualMemberDialog and dialogDismiss pick their target by it.
	 */
	private static int Current_ViewId =0;
	
	/**
	 * Detail of the last event or to-do fetched; written by the getEventTask/getToDoTask callbacks
	 * and read by getEventHandler/getToDoHandler.
	 */
	private String memberID, eventTitle, eventlocation, eventstart, eventend, repeat, repeat_end, event_notify, allDay,notifyTime;
	private String ListId, todoTask, dueDate, todoNotify, checked, all_Family;
	private String am;
	
	
	/**
	 * The constructors only keep the context; init must be called once the children are inflated.
	 */
	public CalendarMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public CalendarMonthView(Context context) {
        super(context);
        mContext = context;
    }
    
    /**
     * One-time setup: finds the child views, registers the download and refresh handlers, wires
     * the navigation buttons, prepares the bitmap options, then calls onPrepare to show today.
     */
    public void init()
    {

    	fbid = BenQUser.getFamilyboardID();
		memberId = BenQUser.getMemberId();
		range = BenQUser.getFamilyMode();
		viewOnlyMode = BenQUser.getViewOnlyMode();
    	mCalenderView = (CalendarUnit) findViewById(R.id.calendarUnit1);
    	PreviousMonth = (ImageView) findViewById(R.id.previousday);
    	NextMonth = (ImageView) findViewById(R.id.nextday);
    	dateMonth = (TextView) findViewById(R.id.date_and_month);
    	todayButton = (TextView) findViewById(R.id.imageButton1);
    	CalendarList = (LinearLayout) findViewById(R.id.list);
    	Days[0] = (TextView) findViewById(R.id.textView1);
    	Days[1] = (TextView) findViewById(R.id.textView2);
    	Days[2] = (TextView) findViewById(R.id.textView3);
    	Days[3] = (TextView) findViewById(R.id.textView4);
    	Days[4] = (TextView) findViewById(R.id.textView5);
    	Days[5] = (TextView) findViewById(R.id.textView6);
    	Days[6] = (TextView) findViewById(R.id.textView7);
    	
    	// Routes DownloadService's non-media download messages to DownloadHandler, so the picture
    	// downloads queued by downloadMemberPics report back to this view.
    	DownloadService.setNotMediaThumbnail_Service_Handler(DownloadHandler);
    	
    	// Message 111 comes from the dialogs after a change: it reloads the current range, redraws
    	// the grid from c and frees all three dialog flags. Message 222 reselects the day stored
    	// in the grid's mTag.
    	refreshHandler = new Handler(){
    		@Override
			public void handleMessage(Message msg)
    		{
    			if(msg.what == 111)
				{
    				Log.e(TAG, "refreshHandler msg.what == 111");
    				performCalendarListDate();
    				mCalenderView.mTag = c.get(Calendar.DATE) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR);
    				mCalenderView.init();
    				if(TAG_PopupEventDialog)
    				{
    					TAG_PopupEventDialog = false;
    				}
    				if(TAG_PopupToDoDialog)
    				{
    					TAG_PopupToDoDialog = false;
    				}
    				if(TAG_EventDialog)
    				{
    					TAG_EventDialog = false;
    				}
				} else if(msg.what == 222)
				{
					// mTag is "d-m-yyyy". For example, day 9 of month 4 splits to ["9","4",year],
					// and the month is decremented to Calendar's zero-based 3.
					String[] mDate = mCalenderView.mTag.toString().split("-");
					// The three-argument set changes only the date fields, so c keeps its midnight
					// hour, minute and second.
					c.set(Integer.valueOf(mDate[2]), Integer.valueOf(mDate[1])-1, Integer.valueOf(mDate[0]));
					// The list range is one day: 3600*24*1000 = 86,400,000 ms after the start.
					setCalendarListDate(c.getTimeInMillis(),c.getTimeInMillis()+3600*24*1000);
					performCalendarListDate();
				}
    			super.handleMessage(msg);
    		}
    	};
    	
    	NextMonth.setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			// Calendar.add clamps the day to the new month's length, so day 31 moving into a
    			// 30-day month becomes day 30. The list then shows that clamped day.
    			c.add(Calendar.MONTH, 1);
    			mCalenderView.mTag = c.get(Calendar.DATE) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR);
    			mCalenderView.setCurrentDate(c);
    			mCalenderView.init();
    			String[] monthEn = mContext.getResources().getStringArray(R.array.month_en);
    	    	// month_en is indexed by the zero-based month (0–11), and the year is shown after
    	    	// a slash.
    	    	dateMonth.setText(monthEn[c.get(Calendar.MONTH)] + "/" + String.format("%02d",c.get(Calendar.YEAR)));
    	    	setCalendarListDate(c.getTimeInMillis(),c.getTimeInMillis()+3600*24*1000);
    			performCalendarListDate();
    		}
    	});
        
        PreviousMonth.setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			c.add(Calendar.MONTH, -1);
    			mCalenderView.mTag = c.get(Calendar.DATE) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR);
    			mCalenderView.setCurrentDate(c);
    			mCalenderView.init();
    			String[] monthEn = mContext.getResources().getStringArray(R.array.month_en);
    	    	dateMonth.setText(monthEn[c.get(Calendar.MONTH)] + "/" + String.format("%02d",c.get(Calendar.YEAR)));
    	    	setCalendarListDate(c.getTimeInMillis(),c.getTimeInMillis()+3600*24*1000);
    			performCalendarListDate();
    		}
    	});
        
    	dateMonth.setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			Log.e(TAG, "c.get(Calendar.DATE)="+c.get(Calendar.DATE));
    			// DateDialog is seeded with the current selection; its month is zero-based, which
    			// is why the log adds 1.
    			final DateDialog myDateDialog = new DateDialog(mContext, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
    			myDateDialog.show();
    			myDateDialog.setDateListener(new DateListener() {
    				
    				@Override
    				public void onDate(int year, int month, int day) {
    					Log.d(TAG, year + "," + (month+1) + "," + day);
    					c.set(year, month, day, 0, 0, 0);
    					c_end.set(year, month, day, 0, 0, 0);
    					// Adding DAY_OF_MONTH rolls across month and year ends, e.g. day 31 of a
    					// 31-day month gives day 1 of the next month as the exclusive end.
    					c_end.add(Calendar.DAY_OF_MONTH, 1);
    					mCalenderView.mTag = c.get(Calendar.DATE) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR);
    					mCalenderView.setCurrentDate(c);
    					mCalenderView.init();
    					String[] monthEn = mContext.getResources().getStringArray(R.array.month_en);
    					dateMonth.setText(monthEn[c.get(Calendar.MONTH)] + "/" + String.format("%02d",c.get(Calendar.YEAR)));
    					setCalendarListDate(c.getTimeInMillis(),c_end.getTimeInMillis());
    	    			performCalendarListDate();
    				}
    			});
    			
    		}
    	});
        
        mCalandarAlarmSetup = new CalandarAlarmSetup(mContext);
		options = new  BitmapFactory.Options();
		// Purgeable, full-size decoding: inSampleSize 1 keeps every pixel, and inJustDecodeBounds
		// false returns a real bitmap.
		options.inPurgeable = true;
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		try
		{
			// inNativeAlloc is set by reflection. Where the field does not exist, getField throws,
			// the exception is printed, and decoding goes on without it.
			Field nativeAlloc = BitmapFactory.Options.class.getField("inNativeAlloc");
			nativeAlloc.setBoolean(options, true);
		}
		catch (Exception ignored) {ignored.printStackTrace();}
		
		fbid = BenQUser.getFamilyboardID();
		memberId = BenQUser.getMemberId();
		range = BenQUser.getFamilyMode();
		viewOnlyMode = BenQUser.getViewOnlyMode();
		onPrepare();
    }
     
    /**
     * Resets the view to today at midnight and starts the list and member loads. It runs from init
     * and from the today button, and re-registers the listeners on CalendarActivity's shared
     * buttons each time; setOnClickListener replaces any earlier listener.
     */
    public void onPrepare() {
    	
    	Log.e(TAG, "onPrepare()");
    	CheckViewOnlyMode();
    	String[] monthEn = getResources().getStringArray(R.array.month_en);
    	String[] StringEachWeek = getResources().getStringArray(R.array.textEachWeek);
		// New Calendar instances are created, so earlier navigation state in c and c_end is
		// discarded.
		c = Calendar.getInstance(Locale.getDefault());
		c_end = Calendar.getInstance(Locale.getDefault());
		// Truncates today to 00:00:00; set(...) leaves the MILLISECOND field as it was.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0, 0);
		c_end.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0, 0);
		c_end.add(Calendar.DAY_OF_MONTH, 1);
		mCalenderView.mTag = c.get(Calendar.DATE) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR);
		Log.e(TAG, "onPrepare   mCalenderView.mTag:" + mCalenderView.mTag);
		mCalenderView.setCurrentDate(c);
		mCalenderView.init();
		// The grid gets the same refreshHandler, whose 222 branch reads the grid's mTag.
		mCalenderView.setRefreshHandler(refreshHandler);
		dateMonth.setText(monthEn[c.get(Calendar.MONTH)] + "/" + String.format("%02d",c.get(Calendar.YEAR)));
    	setCalendarListDate(c.getTimeInMillis(),c_end.getTimeInMillis());
    	
    	
    	// Column 0 and column 6 get their own colours; the others share one brown. The labels come
    	// from textEachWeek in the same index order.
    	Days[0].setTextColor(Color.parseColor("#6e1a1a"));
    	Days[1].setTextColor(Color.rgb(75, 40, 10));
    	Days[2].setTextColor(Color.rgb(75, 40, 10));
    	Days[3].setTextColor(Color.rgb(75, 40, 10));
    	Days[4].setTextColor(Color.rgb(75, 40, 10));
    	Days[5].setTextColor(Color.rgb(75, 40, 10));
    	Days[6].setTextColor(Color.rgb(0, 130, 255));
    	for(int i = 0 ; i < 7 ; i++)
    		Days[i].setText(StringEachWeek[i]);
    	
    	// Opens NewEventDialog only when none is open. Its start is the selected day at the
    	// current hour and minute with zero seconds: day D at 00:00, tapped at 14:37, starts at D
    	// 14:37:00.
    	CalendarActivity.newEvent.setOnClickListener(new OnClickListener() {
    		
			@Override
    		public void onClick(View v) {
    			try {
    				if(TAG_EventDialog == false)
    				{
    					TAG_EventDialog = true;
    					Current_ViewId = EVENT_DIALOG_ID;
    					Calendar temp=Calendar.getInstance(Locale.getDefault());
    		        	Calendar startCalendar = Calendar.getInstance();
    		        	startCalendar.setTimeInMillis(startCalendarListTime);
    		        	startCalendar.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DATE),temp.get(Calendar.HOUR_OF_DAY),temp.get(Calendar.MINUTE),0);
    		        	EventDialog = new NewEventDialog(mContext, R.style.Dialog_Fullscreen, startCalendar.getTimeInMillis());
    		        	EventDialog.setRefreshHandler(refreshHandler);
    		        	EventDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

    		        		@Override
    		        		public void onDismiss(DialogInterface dialog) {
    		        			TAG_EventDialog = false;
    		        		}
    		        	});
    		        	EventDialog.show();
    				}
    			}catch (NullPointerException e) { }
    			
    		}
    	});
    	
    	// Switches family mode: "1" becomes "0" with the private icon, and any other value becomes
    	// "1". range is then re-read so the reload that follows uses the new mode.
    	CalendarActivity.familyMode.setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			if(Lock==false)
    			{
    				Lock = true;
    				if (range.equals("1")) 
    				{
    					BenQUser.setFamilyMode("0");
    					CalendarActivity.familyMode.setImageResource(R.drawable.calendar_private);
    					Toast.makeText(mContext, getResources().getString(R.string.to_public_mode), Toast.LENGTH_SHORT).show();
    				} else {
    					BenQUser.setFamilyMode("1");
    					CalendarActivity.familyMode.setImageResource(R.drawable.calendar_public);
    					Toast.makeText(mContext, getResources().getString(R.string.to_private_mode), Toast.LENGTH_SHORT).show();
    				}
    				
    				mCalenderView.mTag = c.get(Calendar.DATE) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR);
    				mCalenderView.setCurrentDate(c);
    				mCalenderView.init();
    				range = BenQUser.getFamilyMode();
    				performCalendarListDate();
    				Lock =false;
    			}
    		}
    	});
    	
    	// The grid is first set to the current instant, then onPrepare sets it again to today's
    	// midnight and reloads.
    	todayButton.setOnClickListener(new OnClickListener()
    	{		
    		@Override
    		public void onClick(View v)
    		{
    			Calendar cal = Calendar.getInstance();
    			mCalenderView.setCurrentDate(cal);
    			onPrepare();
    		}
    	});
    	
    	// The list fetch and the member-list fetch run as separate AsyncTasks and may finish in
    	// either order.
    	performCalendarListDate();
    	GetFBMemberList mGetFBMemberList = new GetFBMemberList();
		mGetFBMemberList.execute(fbid);
    }
    
    /**
     * Only stores the bounds in milliseconds, with the end exclusive; callers follow it with
     * performCalendarListDate to fetch.
     */
    public void setCalendarListDate(Long start, Long end)
    {
    	startCalendarListTime = start;
    	endCalendarListTime = end;
    	Log.e(TAG, "start="+start+", end="+end);
    }
    
    public void performCalendarListDate()
    {
    	GetCalendarListTask mGetCalendarListTask = new GetCalendarListTask();
    	// Parameters are sent in the order fbid, range, memberId, start and inclusive end, both in
    	// seconds. For start S ms and end S+86,400,000, the values are S/1000 and S/1000+86,399.
    	// Integer division drops the milliseconds.
    	mGetCalendarListTask.execute(fbid,range,memberId,startCalendarListTime/1000+"",(endCalendarListTime/1000-1)+"");
    	
    	Calendar temp=Calendar.getInstance(Locale.getDefault());
    	temp.set(temp.get(Calendar.YEAR), temp.get(Calendar.MONTH), temp.get(Calendar.DATE),0,0,0);
    	// Compares at ten-second granularity, so two midnights that differ only in leftover
    	// milliseconds still match. When the range starts today, the today button is disabled and
    	// dimmed to alpha 102 of 255.
    	if((String.valueOf(temp.getTimeInMillis()/10000)).equals(String.valueOf(startCalendarListTime/10000)))
		{
			todayButton.setEnabled(false);
			todayButton.setFocusable(false);
			todayButton.getBackground().setAlpha(102);
		}else{
			todayButton.setEnabled(true);
			todayButton.setFocusable(true);
			todayButton.getBackground().setAlpha(255);
		}
    }
    /**
     * viewOnlyMode is unboxed here, so init must have loaded it first; view-only hides both the
     * new-event and family-mode buttons.
     */
    private void CheckViewOnlyMode()
	{
		if(viewOnlyMode){
			CalendarActivity.newEvent.setVisibility(View.GONE);
			CalendarActivity.familyMode.setVisibility(View.GONE);
		}else{
			CalendarActivity.newEvent.setVisibility(View.VISIBLE);
			CalendarActivity.familyMode.setVisibility(View.VISIBLE);
		}
	
	}
    
  //Get CalendarList from server
    public boolean getCalendarList(String fbid,String range,String memberid,String sdate,String edate)
    {
    	result_success = false;
     	control = new ResultController(mContext, "http://api.example/tvservice_api/api/response.php");
     	control.getCalendarList(fbid,range,memberid,sdate,edate,"","", new ExecuteListener()
     	{
     		
     		@SuppressWarnings("unchecked")
     		@Override
     		public void executeFinished(int eventCode, HashMap<String, Object> result) {
     			Log.d(TAG, "CalenderDayView   eventCode : "+ eventCode);
     			if(eventCode == 1)
     			{
     				result_success = true;
     				currentFileList = (ArrayList<HashMap<String, Object>>) result.get("result");
     				// A non-empty result clears the user's thumbnail cache folder, keeping the
     				// family picture; an empty result leaves the cache untouched.
     				if(currentFileList.size() != 0)
					{
     					
						Log.d(TAG, "CalenderDayView"+"  deleteFile : "+ BenQUser.getUsername() + "/familyboard-thumbnail/" + BenQUser.getFamilyboardID() + "/" +
     		 					 BenQUser.getUsername()+ ".jpg");
     					deleteFile(BenQUser.getUsername() + "/familyboard-thumbnail/" + BenQUser.getFamilyboardID() + "/");
					}
     			}
     			else
     			{
     				result_success = false;
     			}
     		}
     		
     	});
    	return result_success;
    }
    
  //Edit To Do checked status
  	public boolean editToDoTask(String fbid, String todoid, String checked)
  	{
  		result_success = false;
     	control = new ResultController(mContext, "http://api.example/tvservice_api/api/response.php");
     	control.editTodo(fbid, todoid, checked, new ExecuteListener()
     	{
     		
     		@SuppressWarnings("unchecked")
     		@Override
     		public void executeFinished(int eventCode, HashMap<String, Object> result) {
     			if(eventCode == 1)
     			{
    					Log.d(TAG, "TAG  edit to do success");
     				result_success = true;
     			}
     			else
     			{
     				Log.d(TAG, "TAG  edit to do fail");
     				result_success = false;
     			}
     		}
     	});
    	return result_success;
  	}
  	
  //GetEvent
  	public boolean getEventTask(String fbid,String eventid)
  	{
  		
     	result_success = false;
     	control = new ResultController(mContext, "http://api.example/tvservice_api/api/response.php");
     	control.getEvent(fbid, eventid,new ExecuteListener()
     	{
     		
     		@SuppressWarnings("unchecked")
     		@Override
     		public void executeFinished(int eventCode, HashMap<String, Object> result) {
     			if(eventCode == 1)
     			{
     				ListId = eventid;
     				currentEventList = (ArrayList<HashMap<String, Object>>) result.get("result");
     				memberID = (String) currentEventList.get(0).get("MemberID");
     				eventTitle = (String) result.get("Title");
     				eventlocation = (String) result.get("Location");
     				eventstart = (String) result.get("Start");
     				eventend = (String) result.get("End");
     				repeat = (String) result.get("Repeat");
     				repeat_end = (String) result.get("RepeatEnd");
     				event_notify = (String) result.get("Notify");
     				allDay = (String) result.get("Allday");
     				all_Family = (String) result.get("AllFamily");
     				Log.e(TAG, "calendarDayView  memberID="+memberID+" eventTitle="+eventTitle+" eventlocation="+eventlocation+" eventstart="+eventstart+" eventend"+eventend);
     				result_success = true;
     			}
     			else
     			{
     				result_success = false;
     			}
     		}
     		
     	});
     	return result_success;
  	}
  	
  	
  	//GetTodo
  	public boolean getToDoTask(String fbid,String todoid)
  	{
  		
     	result_success = false;
     	control = new ResultController(mContext, "http://api.example/tvservice_api/api/response.php");
     	control.getTodo(fbid, todoid,new ExecuteListener()
     	{
     		
     		@SuppressWarnings("unchecked")
     		@Override
     		public void executeFinished(int eventCode, HashMap<String, Object> result) {
     			Log.d(TAG, "calendarDayView  eventCode :"+eventCode);
     			if(eventCode == 1)
     			{
     				ListId = todoid;
     				currentToDoList = (ArrayList<HashMap<String, Object>>) result.get("result");
     				memberID = String.valueOf(currentToDoList.get(0).get("MemberID"));
     				todoTask = (String) result.get("Task");
     				dueDate = (String) result.get("DueDate");
     				todoNotify = (String) result.get("Notify");
     				notifyTime = (String) result.get("NotificationTime");
     				checked = (String) result.get("Checked");
     				all_Family = (String) result.get("AllFamily");
     				
     				Log.e(TAG, "getEventTask  memberID="+memberID+" todoTask="+todoTask+" dueDate="+dueDate+" todoNotify="+todoNotify+" notifyTime="+notifyTime
     						+" checked="+checked);
     				result_success = true;
     			}
     			else
     			{
     				Log.d(TAG, "TAG  eventCode :"+eventCode);
     				result_success = false;
     			}
     		}
     		
     	});
     	return result_success;
  	}
  	
  //getFBMemberList
  	public boolean getFBMemberList(String FBID)
  	{
  		result_success = false;
     	control = new ResultController(mContext, "http://api.example/tvservice_api/api/response.php");
     	control.getFBMemberList(FBID, new ExecuteListener()
     	{
     		
     		@SuppressWarnings("unchecked")
     		@Override
     		public void executeFinished(int eventCode, HashMap<String, Object> result) {
     			Log.d(TAG, "TAG  eventCode :"+eventCode);
     			if(eventCode == 1)
     			{
     				Log.d(TAG, "TAG  get FBMemberList success");
     				fBMemberList = (ArrayList<HashMap<String, Object>>) result.get("result");
     				result_success = true;
     			}
     			else
     			{
     				Log.d(TAG, "TAG  get FBMemberList fail");
     				result_success = false;
     			}
     		}
     		
     	});
     	return result_success;
  	}
  	
  	
  	
	
	/**
	 * Each member's IDpic is a server-relative path. It is downloaded to the same relative path
	 * under the cache root, where the list rows look for it. Any existing copy is deleted first,
	 * so the picture is always fetched again.
	 */
	public void downloadMemberPics(){
		Log.d("CalendarMonthView", "CalendarDayView   downloadMemberPics()");
		for (int i = 0 ; i < fBMemberList.size(); i++){
			File bigPic = new File(SDCARD_PATH);
			Log.d("CalendarMonthView", "CalendarDayView  downloadMemberPics fBMemberList.size()="+fBMemberList.size()+" i="+i);
			String MemberPicPath = fBMemberList.get(i).get("IDpic").toString();
			String localPath = bigPic + "/" + MemberPicPath;
			Log.d("CalendarMonthView", "CalendarDayView  downloadMemberPics localPath="+localPath);
			File f = new File(localPath);
			// Skips any IDpic that resolves outside the cache folder, e.g. one containing "../".
			if(!isInsideFolder(bigPic, f)) {
				Log.d("CalendarMonthView", "CalendarDayView  downloadMemberPics skip localPath="+localPath);
				continue;
			}
			if(f.exists() == true) {
				f.delete();
			}
			downloadPics(MemberPicPath, localPath);
		}
	}
	
	/**
	 * Canonical paths resolve ".." and links before comparing. Adding the separator stops a
	 * sibling such as "cache2" from matching "cache". The base folder itself and any IOException
	 * give false.
	 */
	private boolean isInsideFolder(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	 
	/**
	 * Queues one item and starts DownloadService. If the service is already running, startService
	 * delivers to the existing instance, so calling this once per member is fine.
	 */
	public void downloadPics(String downloadPath, String localPath) {
		
		DownloadService.addDownloadItem("", downloadPath, localPath, "0", 2);
		Intent intent = new Intent();
		intent.setClass(mContext, DownloadService.class);
		mContext.startService(intent);
	}
	
	/**
	 * fbPath is relative to the cache root. Only direct children are deleted, and a child is kept
	 * only if its path string equals the family picture path built from the admin login ID.
	 */
	public void deleteFile(String fbPath)
	{
		String folderPath = SDCARD_PATH + "/" + fbPath;
		Log.d("CalendarMonthView", "CalendarDayView  folderPath: " + folderPath);
		String CurrentLocalPath = SDCARD_PATH+ "/" + BenQUser.getAdminLoginID() +"/familyboard-thumbnail/"+
				 BenQUser.getFamilyboardID() +"/family.jpg";
		File f = new File(folderPath);
		if(f.exists() && f.isDirectory()){
			File[] list = f.listFiles();
			for(File temp : list){
				if (!temp.getPath().equals(CurrentLocalPath)){
					Log.d("CalendarMonthView", "CalendarDayView  delete: " + temp.getPath());
					temp.delete();
				}
			}
		}
	}
	
	
	/**
	 * what == 2 is handled as a completed download. The list is reloaded only when the non-media
	 * queue reaches zero, so rows redraw once after the last picture arrives.
	 */
	Handler DownloadHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			if(msg.what == 2){
				Log.d("CalendarMonthView", "CalendarDayView  downloadMemberPics msg.arg1 == ProgressEvent.COMPLETED_EVENT_CODE");
				Log.d("CalendarMonthView", "CalendarDayView  DownloadService.getNotMediaDownloadListSize():"+DownloadService.getNotMediaDownloadListSize());
				if(DownloadService.getNotMediaDownloadListSize() == 0)
				{
					Log.d("CalendarMonthView", "CalendarDayView  DownloadService.getNotMediaDownloadListSize() == 0");
					
					performCalendarListDate();
					
				}
			}else{
				Log.d("CalendarMonthView", "CalendarDayView  downloadMemberPics Error");
			}

			super.handleMessage(msg);				
		}
	};

	
	
    //Handler to trigger the CalendarList View
	private Handler showcurrentFileListHandler = new Handler()
    {
    	@Override
		public void handleMessage(Message msg)
    	{
    		super.handleMessage(msg);
    		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		CalendarList.setOrientation(LinearLayout.VERTICAL);
    		CalendarList.removeAllViews();
    		// The current list is captured so row listeners keep using this snapshot even after a
    		// later fetch replaces currentFileList.
    		final ArrayList<HashMap<String, Object>> fileList = currentFileList;
    		for(int i = 0 ;i<fileList.size(); i++)
    		{
    			View Layout = inflater.inflate(R.layout.widget_calendar_event_item, null);
    			final ImageView checked=(ImageView) Layout.findViewById(R.id.checked);
    			TextView Title=(TextView) Layout.findViewById(R.id.event_title);
				final TextView eventTime=(TextView) Layout.findViewById(R.id.event_time);
				LinearLayout item = (LinearLayout) Layout.findViewWithTag("bg");
				final TextView location=(TextView) Layout.findViewById(R.id.event_location);
				final ImageView ivImage=(ImageView) Layout.findViewById(R.id.memberImg);
				final LinearColorView tvColor = (LinearColorView)Layout.findViewById(R.id.linearColorView1);
    			Map=fileList.get(i);
    			final String LIST_TYPE=Map.get("Type").toString();
    			final String LIST_CHECKED=Map.get("Checked").toString();
    			final String LIST_ID=Map.get("ID").toString();
    			// Server times are in seconds; appending "000" turns them into milliseconds, e.g.
    			// "123" becomes 123000.
    			long LIST_TIME=Long.valueOf(Map.get("ListTimeTSM").toString() + "000");
    			long END_TIME=Long.valueOf(Map.get("EndTimeTSM") + "000");
    			String ID_PIC=Map.get("IDpic").toString();
    			String LIST_TITLE=Map.get("Title").toString();
    			String LIST_LOCATION=Map.get("Location").toString();
    			String IS_ALL_FAMILY=Map.get("IsAllFamily").toString();
    			final ArrayList<HashMap<String, Object>> LIST_ATTENDEES=(ArrayList<HashMap<String, Object>>) Map.get("Attendees");
    			
    			if(viewOnlyMode){
    				checked.setFocusable(false);
    				checked.setEnabled(false);
    			}
    			// Row backgrounds are drawn at alpha 70 of 255.
    			item.getBackground().setAlpha(70);
    			// Only to-dos ("T") show a checkbox. The row index is stored as its tag so the
    			// listener can find the entry in the snapshot.
    			if(LIST_TYPE.equals("T"))
    			{
    				checked.setTag(Integer.valueOf(i));
    				checked.setVisibility(View.VISIBLE);
    				if(LIST_CHECKED.equals("1"))	
    				{
    					checked.setImageResource(R.drawable.checkbox_60x60_on);
    				}else{
    					checked.setImageResource(R.drawable.checkbox_60x60_off);
    				}
    			}
    			
    			//show diff memberId headPic
    			String picFile="";
    			// Items for all the family show the shared family picture; other items show the
    			// member picture cached at IDpic. decodeFile returns null for a missing file,
    			// which leaves the image empty.
    			if(	IS_ALL_FAMILY.equals("Y")){
    				
    				picFile=SDCARD_PATH+"/"+BenQUser.getAdminLoginID()+"/familyboard-thumbnail/"+BenQUser.getFamilyboardID()+"/family.jpg";
    			}else{
    				picFile=SDCARD_PATH+"/"+ ID_PIC;
    			}
    			b = BitmapFactory.decodeFile(picFile, options);
				
				ivImage.setImageBitmap(b);
    			
				// One colour per attendee, from a hex string without '#', e.g. "ff0000" is parsed
				// as "#ff0000".
				int[] color=new int[LIST_ATTENDEES.size()];
				for(int j=0;j<color.length;j++){
					
					color[j]=Color.parseColor("#"+LIST_ATTENDEES.get(j).get("AttendeesIDcolor").toString());
				}
				tvColor.SetColor(color);
    			
    			Title.setText(LIST_TITLE);
    			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, 0, 0);
				{
					if(LIST_TYPE.equals("T"))
					{
						 eventTime.setText(android.text.format.DateFormat.format("kk:mm", LIST_TIME));
					}
					else if(LIST_TYPE.equals("E"))
					{
						String sDate="yyyy-MM-dd";
						if((String.valueOf(android.text.format.DateFormat.format(sDate, LIST_TIME))).equals(String.valueOf(android.text.format.DateFormat.format(sDate, END_TIME))))
						{
							eventTime.setText(android.text.format.DateFormat.format("kk:mm", LIST_TIME));
						}else{
							eventTime.setText(android.text.format.DateFormat.format("MM/dd kk:mm", LIST_TIME) + " ~ " + android.text.format.DateFormat.format("MM/dd kk:mm", END_TIME));
						}
					}
					
				}
				eventTime.setLayoutParams(lp);
				// An empty location hides its line.
				if(LIST_LOCATION.equals(""))
				{
					location.setVisibility(View.GONE);
				}else{
					location.setText(LIST_LOCATION);
				}
				location.setLayoutParams(lp);
				checked.setOnClickListener(new OnClickListener()
				{					
					@Override
					public void onClick(View v)
					{
						// Flips "0" to "1" and back, updating the icon and the snapshot entry at
						// once, then sends the new value. Any other value is sent unchanged. A
						// successful edit reloads the list.
						int i =(Integer) checked.getTag();
						String checkedStatus=fileList.get(Integer.valueOf(i)).get("Checked").toString(); 
						if(checkedStatus.equals("0"))	
						{
							checkedStatus="1";
							checked.setImageResource(R.drawable.checkbox_60x60_on);
						}
						else if(checkedStatus.equals("1"))
						{
							checked.setImageResource(R.drawable.checkbox_60x60_off);
							checkedStatus="0";
						}
						fileList.get(Integer.valueOf(i)).put("Checked", checkedStatus);
						EditToDoTask mEditToDoTask = new EditToDoTask();
			    		mEditToDoTask.execute(fbid,LIST_ID,checkedStatus);
					}
				});
    			
				item.setOnClickListener(new OnClickListener() 
				{					
					public void onClick(View arg0)
					{
						// A row tap fetches the full item; any type other than "T" is treated as
						// an event.
						if(LIST_TYPE.equals("T"))
						{
							Log.d(TAG, "TAG  LIST_TYPE : T");	//ToDo
							GetToDoTask mGetToDoTask = new GetToDoTask();
				    		mGetToDoTask.execute(fbid,LIST_ID);
						}else{
							Log.d(TAG, "TAG  LIST_TYPE : E");	//Event
							GetEventTask mGetEventTask = new GetEventTask();
				    		mGetEventTask.execute(fbid,LIST_ID);
						}
					}
				});
    			CalendarList.addView(Layout);
    		}
    	}
    };
    //Execute GetCalendarList
    public class GetCalendarListTask extends AsyncTask<String, Void, Boolean>
    {
    	
		@Override
		protected Boolean doInBackground(String... params) {
			
			// Before fetching, any to-do checked states marked dirty ("Y") are pushed to the
			// server, but only while online.
			if(mCalandarAlarmSetup.haveInternet(mContext)){
	    		if(mCalandarAlarmSetup.isToDoCheckedStatusDirty(mContext).equals("Y")){
	    			mCalandarAlarmSetup.updateToDoCheckedStatus(mContext, fbid);
	    		}
	    	}
			
			// params must hold the five values in the order performCalendarListDate passes them.
			return getCalendarList(params[0],params[1],params[2],params[3],params[4]);
		}
    	
    	@Override
    	protected void onPostExecute(Boolean result)
    	{
    		super.onPostExecute(result);
    		if(result)
    		{
    			// The handler then reads currentFileList, which the request callback set.
    			showcurrentFileListHandler.sendEmptyMessage(0);
    		}else{
    			Log.d(TAG, "CalenderDayView   GetCalendarListTask fail!");
    		}
    	}
    }
    
  //Exucute ToDo
  	public class EditToDoTask extends AsyncTask<String, Void, Boolean>
  	{

		@Override
		protected Boolean doInBackground(String... params) {
			return editToDoTask(params[0], params[1], params[2]);
		}
  		
  		@Override
  		protected void onPostExecute(Boolean result)
  		{
  			super.onPostExecute(result);
  			if(result)
  			{
  				// After a successful tick, the list is reloaded and the alarms are rescheduled to
  				// match.
  				performCalendarListDate();
  				mCalandarAlarmSetup.UpdateAlarm();
  				Log.d(TAG, "TAG  editToDooTask success!");
  			}else{
  				Log.d(TAG, "TAG  editToDooTask fail!");
  			}
  		}
  	}
  //Exucute GetEvent
  	public class GetEventTask extends AsyncTask<String, Void, Boolean>
  	{

		@Override
		protected Boolean doInBackground(String... params) {
			return getEventTask(params[0], params[1]);
		}

  		
  		@Override
  		protected void onPostExecute(Boolean result)
  		{
  			super.onPostExecute(result);
  			if(result)
  			{
  				Log.d(TAG, "calendarDayView  GetEventTask success!");
  				// getEventHandler opens the event popup from the fields that getEventTask stored.
  				getEventHandler.sendEmptyMessage(0);
  			}else{
  				Log.d(TAG, "calendarDayView  GetEventTask fail!");
  			}
  		}
  	}
  	
  //Exucute GetToDo
  	public class GetToDoTask extends AsyncTask<String, Void, Boolean>
  	{

		@Override
		protected Boolean doInBackground(String... params) {
			return getToDoTask(params[0], params[1]);
		}

  		
  		@Override
  		protected void onPostExecute(Boolean result)
  		{
  			super.onPostExecute(result);
  			if(result)
  			{
  				Log.d(TAG, "calendarDayView  GetToDoTask success!");
  				// getToDoHandler opens the to-do popup from the fields that getToDoTask stored.
  				getToDoHandler.sendEmptyMessage(0);
  			}else{
  				Log.d(TAG, "calendarDayView  GetToDoTask fail!");
  			}
  		}
  	}
  	
  //Exucute GetFBMemberList
  	public class GetFBMemberList extends AsyncTask<String, Void, Boolean>
  	{

		@Override
		protected Boolean doInBackground(String... params) {
			return getFBMemberList(params[0]);
		}

  		
  		@Override
  		protected void onPostExecute(Boolean result)
  		{
  			super.onPostExecute(result);
  			if(result)
  			{
  				// The member pictures are only downloaded once fBMemberList has been filled.
  				downloadMemberPics();
  				Log.d(TAG, "TAG  getFBMemberList success!");
  			}else{
  				Log.d(TAG, "TAG  getFBMemberList fail!");
  			}
  		}
  	}
  	/**
  	 * Opens at most one event popup at a time. It hands the popup refreshHandler so edits made
  	 * there trigger a reload, and any NullPointerException during construction is swallowed.
  	 */
  	private Handler getEventHandler = new Handler()
    {
    	public void handleMessage(Message msg)
    	{
    		super.handleMessage(msg);
    		try {
				if(TAG_PopupEventDialog == false){
					TAG_PopupEventDialog =true;
					Current_ViewId = POPUP_EVENT_ID;
					mPopupEventDialog = new PopupEventDialog(mContext, R.style.Dialog_Fullscreen, ListId,memberID, eventTitle, eventlocation, eventstart, eventend, repeat,repeat_end,event_notify,currentEventList,allDay,all_Family);
					mPopupEventDialog.setRefreshHandler(refreshHandler);
					mPopupEventDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface arg0) {
							TAG_PopupEventDialog = false;
							Log.e(TAG, "getEventHandler  mPopupEventDialog.setOnDismissListener TAG_PopupEventDialog:"+TAG_PopupEventDialog);
						}
					});
					mPopupEventDialog.show();
				}
			} catch (NullPointerException e) {
				
			}
			
    	}
    };
    

    
    private Handler getToDoHandler = new Handler()
    {
    	public void handleMessage(Message msg)
    	{
    		super.handleMessage(msg);
    		// The stored member ID is parsed to an int for PopupToDoDialog.
    		int mId = Integer.valueOf(memberID);
    		try {
				if(TAG_PopupToDoDialog == false){
					TAG_PopupToDoDialog =true;
					Current_ViewId = POPUP_TODO_ID;
					mPopupToDoDialog = new PopupToDoDialog(mContext, R.style.Dialog_Fullscreen, ListId,mId, todoTask, dueDate, todoNotify, notifyTime,checked,currentToDoList,all_Family);
					mPopupToDoDialog.setRefreshHandler(refreshHandler);
					mPopupToDoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface arg0) {
							TAG_PopupToDoDialog = false;
						}
					});
					mPopupToDoDialog.show();
				}
			} catch (NullPointerException e) {
			}
    		
    	}
    };
    
    /**
     * Picks the last-opened dialog by Current_ViewId and falls back to EventDialog in every other
     * case; the chosen dialog must already have been created.
     */
    public FamilyBoardVideoPlayerController.callAddVirtualMemberDialog getcallAddVirtualMemberDialog()
    {
    	return Current_ViewId==POPUP_EVENT_ID?mPopupEventDialog.getcallAddVirtualMemberDialog():
    		   Current_ViewId==POPUP_TODO_ID?mPopupToDoDialog.getcallAddVirtualMemberDialog():EventDialog.getcallAddVirtualMemberDialog();
    }
    /**
     * Dismisses the dialog chosen by the same rule as getcallAddVirtualMemberDialog.
     */
    public void dialogDismiss()
    {
    	if(Current_ViewId==POPUP_EVENT_ID)
    	{
    		mPopupEventDialog.dialogDismiss();
    	}
    	else if(Current_ViewId==POPUP_TODO_ID)
    	{
    		mPopupToDoDialog.dialogDismiss();
    	}
    	else
    		EventDialog.dialogDismiss();
    }
}

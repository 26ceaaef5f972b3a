/*
 * Shows a dialog that creates or edits a calendar event and sends the result to the server. The
 * constructor sets action to NEW_EVENT or EDIT_EVENT and can preload fields. onCreate fills the
 * views, wires the listeners and builds the attendee grid. The start and end time views hold the
 * event times as epoch-millisecond Long tags. The date and time pickers update these tags and keep
 * start no later than end. The OK button turns the tags, the repeat and notification labels and
 * the attendee list into strings for AddEventTask or EditEventTask. After a save succeeds, it
 * signals a registered refresh handler and reschedules alarms.
 */
package com.BraroVex.FAMImobile.Calendar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.BraroVex.FAMImobile.FAMIScroll.DateDialog;
import com.BraroVex.FAMImobile.FAMIScroll.DateListener;
import com.BraroVex.FAMImobile.FAMIScroll.TimerDialog;
import com.BraroVex.FAMImobile.FAMIScroll.TimerListener;
import com.BraroVex.FAMImobile.Notification.CalandarAlarmSetup;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.VideoPlayer.FamilyBoardVideoPlayerController;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.common.BenQUser;
import com.BraroVex.FAMImobile.common.CenterToast;
import com.BraroVex.FAMImobile.customListView.XListView;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

public class NewEventDialog extends Dialog {
	private String TAG = "NewEventDialog";
	private final String SDCARD_PATH = BenQUser.CacheDataPath;
	/**
	 * YEAR, MONTH and DAY are date patterns substituted, along with the weekday name, into the
	 * year_month_date string resource; the result is then passed to DateFormat.format.
	 */
	private final String YEAR = "yyyy";
	private final String MONTH = "M";
	private final String DAY = "d";
	/**
	 * The pattern kk gives hours 1 to 24, so midnight shows as 24. The picker handlers take this
	 * into account when they parse the text back.
	 */
	private final String hourOfDay_min = "kk:mm";
	private Context mContext;
	private GridView FBMemberGridView;
	private ImageView checkBox1;
	private EditText editEventTitle, editEventLocation;
	private TextView startDate, startDateAllDay, startTime, endDate, endDateAllDay, endTime;
	private TextView stringAllDay, stringRepeat, stringNotification;
	private TextView repeatContext, notificationContext;
	private TextView dialog_button_cancel, dialog_button_ok;
	private TextView titleRemaining, locationRemaining;
	private RelativeLayout titleLayout, locationLayout; 
	private final SimpleDateFormat weekFormat = new SimpleDateFormat(
			"EEEE");
	private ResultController control;
	private ArrayList<HashMap<String, Object>> fBMemberList;
	private ArrayList<HashMap<String, Object>> mEventList;
	private SelectAttendeesDialog SelectDialog;
	private boolean result_success ; 
	/**
	 * Holds 1 when the all-day option is on and 0 when it is off. The OK handler turns it into
	 * AllDay "Y" or "N".
	 */
	private int checkBoxStatus = 0;
	/**
	 * The default start time for a new event. It stays 0 unless the three-argument constructor is
	 * used. The default end time is this value plus one hour.
	 */
	private Long mCurrentTime = (long) 0;
	private String action ;
	private String full ;
	/**
	 * Both fields are "Y"/"N" flags sent to the server. allFamily is recomputed from mEventList
	 * when OK is pressed.
	 */
	private String AllDay = "N", allFamily = "N";
	/**
	 * An empty mListID means a new event. The attendee click handler sets it to "1" once the
	 * member list has been requested. eventstart and eventend are epoch seconds as strings. repeat
	 * and eventNotify are two-character codes such as "30".
	 */
	private String mListID = "", eventTitle = "", eventlocation = "", eventstart = "", eventend = "", repeat = "", repeatEnd = "", eventNotify = "", eventEditType = "";
	private Calendar calendar = Calendar.getInstance();
	/**
	 * limitMax is set in beforeTextChanged and read in afterTextChanged, and the title and
	 * location watchers share it. ErrorRepeatTime is set only by getRepeat.
	 */
	private boolean limitMax = false, ErrorRepeatTime = false;
	/**
	 * Receives message 111 after an add or edit succeeds. It stays null unless setRefreshHandler
	 * is called.
	 */
	private Handler setRefreshHandler = null;

	private String fbid = BenQUser.getFamilyboardID();
	private String memberId  = BenQUser.getMemberId();

	/**
	 * With this constructor mCurrentTime stays 0, so the default start is epoch time 0 and the
	 * default end is one hour later.
	 */
	public NewEventDialog(Context context) {
		super(context);
		mContext = context;
		action="NEW_EVENT";
	}

	public NewEventDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		mListID = "";
		action="NEW_EVENT";
	}
	
	public NewEventDialog(Context context,int theme,Long currentTime) {
		super(context, theme);
		mContext = context;
		mListID = "";
		action="NEW_EVENT";
		mCurrentTime = currentTime;
	}
	
	/**
	 * Edit constructor. start and end are epoch seconds as strings. edittype is kept as text, and
	 * when it is 1 getRepeat locks the repeat picker. EventList supplies the attendee entries used
	 * for the grid and the save.
	 */
	public NewEventDialog(Context context, int theme, String ListID , String ID, String Title, String location, String start, String end,String Repeat, String RepeatEnd, String EventNotify,int edittype, ArrayList<HashMap<String, Object>> EventList, String allday , String all_family) {
		super(context, theme);
		mContext = context;
		mListID = ListID;
		eventTitle = Title;
		eventlocation = location;
		eventstart = start;
		eventend = end;
		repeat = Repeat;
		repeatEnd = RepeatEnd;
		eventNotify = EventNotify;
		eventEditType = String.valueOf(edittype);
		mEventList = EventList;
		action="EDIT_EVENT";
		 AllDay = allday;
		 allFamily = all_family;
	}
	public static String view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_calendar_dialog_event);

		// The ids are read again here, so the values used are the ones current when the dialog is
		// created, not when the object was built.
		fbid = BenQUser.getFamilyboardID();
		memberId = BenQUser.getMemberId();
		
		titleLayout = (RelativeLayout)findViewById(R.id.titleLayout);
		locationLayout = (RelativeLayout)findViewById(R.id.locationLayout);
		dialog_button_cancel = (TextView) findViewById(R.id.dialog_button_cancel);
		dialog_button_ok = (TextView) findViewById(R.id.dialog_button_ok);
		editEventTitle = (EditText) findViewById(R.id.edit_event_title);
		editEventLocation = (EditText) findViewById(R.id.edit_event_location);
		startDate = (TextView) findViewById(R.id.start_date);
		startDateAllDay = (TextView) findViewById(R.id.start_date_all_day);
		startTime = (TextView) findViewById(R.id.start_time);
		endDate = (TextView) findViewById(R.id.end_date);
		endDateAllDay = (TextView) findViewById(R.id.end_date_all_day);
		endTime = (TextView) findViewById(R.id.end_time);
		titleRemaining = (TextView) findViewById(R.id.title_remaining);
		locationRemaining = (TextView) findViewById(R.id.location_remaining);
		checkBox1 = (ImageView) findViewById(R.id.checkBox1);
		stringAllDay = (TextView) findViewById(R.id.textView1);
		repeatContext = (TextView) findViewById(R.id.repeat_context);
		stringRepeat = (TextView) findViewById(R.id.string_repeat);
		stringNotification = (TextView) findViewById(R.id.string_notification);
		notificationContext = (TextView) findViewById(R.id.notification_context);
		FBMemberGridView = (GridView) findViewById(R.id.gridView1);

		// An empty field gives 0 here. Both counters are overwritten below in the new and the edit
		// branches.
		locationRemaining.setText(String.valueOf(editEventLocation.getText().toString().length()));
		// Caps location input at 70 characters. The watcher below also caps it at 70 GBK bytes,
		// which can be the tighter limit.
		editEventLocation.setFilters(new InputFilter[]{new InputFilter.LengthFilter(70)});
		
		String[] SetRepeat = mContext.getResources().getStringArray(R.array.Repeat_cn);
		String[] SetNotification = mContext.getResources().getStringArray(R.array.SetNotification_cn);
		Date d = new Date(mCurrentTime);
		startDate.setText(DateFormat.format(String.format(mContext.getResources().getString(R.string.year_month_date), YEAR, MONTH, DAY, weekFormat.format(d)), mCurrentTime)); 
		startTime.setText(DateFormat.format(hourOfDay_min, mCurrentTime) );
		startTime.setTag(mCurrentTime);
		endDate.setText(DateFormat.format(String.format(mContext.getResources().getString(R.string.year_month_date), YEAR, MONTH, DAY, weekFormat.format(d)), mCurrentTime));
		// 3600000 ms is one hour, so a new event defaults to a one-hour slot starting at
		// mCurrentTime.
		endTime.setText(DateFormat.format( hourOfDay_min, mCurrentTime + 3600000 ) );
		endTime.setTag(mCurrentTime + 3600000);
		
		// 編輯行程
		if(!(mListID.equals("")) ) {
			if(!(eventTitle.equals(null))) {
				editEventTitle.setText(""+eventTitle);
			}
			if(!(eventlocation.equals(null)) ) {
				editEventLocation.setText(""+eventlocation);
			}
			// The remaining count is 70 minus the GBK byte length, where ASCII takes one byte and
			// a Chinese character two. For example, 10 ASCII letters plus 5 Chinese characters use
			// 20 bytes, leaving 50.
			try {
				 int re=70 - Integer.valueOf(eventTitle.getBytes("GBK").length);
				 
				 titleRemaining.setText(String.valueOf(re));
				locationRemaining.setText(String.valueOf(70 - Integer.valueOf(eventlocation.getBytes("GBK").length)));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if( !(eventstart.equals(null)) && !(eventstart.equals("")) && !(eventend.equals(null)) && !(eventend.equals(""))) {
				// The server values are in seconds, so appending "000" turns them into
				// milliseconds; for example "120" becomes 120000. The OK handler divides by 1000
				// again before sending.
				long startCalendar = Long.valueOf(eventstart+"000");
				long endCalendar = Long.valueOf(eventend+"000");
				startDate.setText(DateFormat.format(String.format( mContext.getResources().getString(R.string.year_month_date), YEAR, MONTH, DAY, weekFormat.format(new Date (startCalendar)) ), startCalendar ));
				endDate.setText(DateFormat.format(String.format( mContext.getResources().getString(R.string.year_month_date), YEAR, MONTH, DAY, weekFormat.format(new Date (endCalendar)) ), endCalendar));
				startTime.setText(DateFormat.format( hourOfDay_min, startCalendar ));
				startTime.setTag(startCalendar);
				endTime.setText(DateFormat.format( hourOfDay_min, endCalendar));
				endTime.setTag(endCalendar);
			}
			// All-day mode hides the time views but keeps their tags, so the times sent on save
			// are still the exact tagged instants.
			if(AllDay.equals("Y")) {
				checkBox1.setBackgroundResource(R.drawable.radiobtn_48_on);
				startDateAllDay.setVisibility(View.VISIBLE);
				endDateAllDay.setVisibility(View.VISIBLE);
				startTime.setVisibility(View.INVISIBLE);
				endTime.setVisibility(View.INVISIBLE);
				startDateAllDay.setText(mContext.getResources().getString(R.string.start_all_day));
				endDateAllDay.setText(mContext.getResources().getString(R.string.end_all_day));
				checkBoxStatus = 1;
			} else {
				checkBox1.setBackgroundResource(R.drawable.radiobtn_48_off);
				startDateAllDay.setVisibility(View.INVISIBLE);
				endDateAllDay.setVisibility(View.INVISIBLE);
				startTime.setVisibility(View.VISIBLE);
				endTime.setVisibility(View.VISIBLE);
				checkBoxStatus = 0;
			}
			// getRepeat also sets ErrorRepeatTime and, for edit type 1, disables the repeat
			// picker.
			repeatContext.setText(getRepeat());
			notificationContext.setText(getNotify());
		}
		// 新增行程
		else {
			// A new event starts with an empty title, so OK stays disabled until the title watcher
			// enables it.
			chageAlpha(102);
			titleRemaining.setText("70");
			locationRemaining.setText("70");
			repeatContext.setText(SetRepeat[0]);
			// The new-event defaults are the first repeat label and the fourth notification label.
			// getNotification later turns the label into the code "30".
			notificationContext.setText(SetNotification[3]);
		}
		dialog_button_cancel.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		dialog_button_ok.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				eventTitle = editEventTitle.getText().toString(); 
				eventlocation = editEventLocation.getText().toString(); 
				if(checkBoxStatus==1) {
					AllDay = "Y";
				} else  {
					AllDay = "N";
				}
				
				// Turns the shown label back into a code by position: index i gives i followed by
				// "0", so the fourth label gives "30". If no label matches, repeat keeps its
				// earlier value.
				String[] SetRepeat = mContext.getResources().getStringArray(R.array.Repeat_cn);
				for(int i=0; i<SetRepeat.length;i++) {
					
					if(SetRepeat[i].equals(repeatContext.getText().toString())) {
						repeat = i+"0";
					}
				}
				String MmeberList = "";
				// Starts as "Y" and drops to "N" as soon as any entry is not an attendee. For
				// example, A(Y), B(N), C(Y) builds ",A,C" and then "A,C", with allFamily "N".
				allFamily = "Y";  
				try{
					for(int i=0;i<mEventList.size();i++) {
						if((mEventList.get(i).get("IsAttendees").toString()).equals("Y")) {
							MmeberList = MmeberList + "," + mEventList.get(i).get("MemberID");
						} else {
							allFamily = "N";
						}
					}
				if(MmeberList.length() > 0) {
					MmeberList = MmeberList.substring(1);
				}
				} catch (NullPointerException e){
					allFamily = "N";  
				}
				
				
				// The returned label is discarded. The call is made only to recompute
				// ErrorRepeatTime from the chosen repeat code and the current start/end tags.
				getRepeat();
				eventNotify = getNotification();
				if(ErrorRepeatTime == false) {
					if(action.equals("NEW_EVENT")) {
						AddEventTask mAddEventTask = new AddEventTask();
						// The Long tags are in milliseconds and the server takes seconds, hence
						// the division by 1000. A new event sends an empty repeat-end value.
						mAddEventTask.execute(fbid, eventTitle,
								eventlocation, String.valueOf(((Long) startTime.getTag())/1000),
								String.valueOf(((Long) endTime.getTag())/1000), repeat, "",
								eventNotify, memberId, MmeberList, AllDay, allFamily );
								
								
					}
					else if(action.equals("EDIT_EVENT")) {
						EditEventTask mEditEventTask = new EditEventTask();
						mEditEventTask.execute(fbid,mListID,eventEditType,eventTitle,eventlocation,String.valueOf(((Long) startTime.getTag())/1000),String.valueOf(((Long) endTime.getTag())/1000),repeat,repeatEnd,eventNotify,memberId,MmeberList, AllDay, allFamily);
					}
					dismiss();
				} else {
					// The dialog stays open so the user can change the times or the repeat choice
					// and press OK again.
					CenterToast.makeText(mContext, mContext.getResources().getString(R.string.error_repeat_time));
				}
				
			}
		});
		// Touching the title highlights its frame and counter, returns the location field to its
		// normal look and hides its counter. It returns false so the EditText still handles the
		// touch itself.
		editEventTitle.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				editEventTitle.setPadding(11, 8, 11, 8);
				editEventTitle.setCursorVisible(true); 
				titleRemaining.setVisibility(View.VISIBLE);
				titleLayout.setBackgroundResource(R.drawable.setting_textfield_bg_typing);
				editEventTitle.setTextColor(Color.rgb(71, 56, 48));
				locationLayout.setBackgroundResource(R.drawable.setting_textfield_bg_normal); 
				editEventLocation.setTextColor(Color.rgb(71, 56, 48));
				locationRemaining.setVisibility(View.INVISIBLE);
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editEventTitle, 0);
				// A new editor-action listener is installed on every touch. Any IME action hides
				// the keyboard and is consumed by returning true.
				editEventTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() { 
		             @Override  
		             public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) { 
		            	 InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		                 imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		                return true; 
		             }});   
				return false;
			}
		});
		// Mirrors the title touch handler with the two fields' roles swapped.
		editEventLocation.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				editEventLocation.setPadding(11, 8, 11, 8);
				editEventLocation.setCursorVisible(true); 
				locationRemaining.setVisibility(View.VISIBLE);
				locationLayout.setBackgroundResource(R.drawable.setting_textfield_bg_typing);
				editEventLocation.setTextColor(Color.rgb(71, 56, 48));
				titleLayout.setBackgroundResource(R.drawable.setting_textfield_bg_normal); 
				editEventTitle.setTextColor(Color.rgb(71, 56, 48));
				titleRemaining.setVisibility(View.INVISIBLE);
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editEventLocation, 0);
				editEventLocation.setOnEditorActionListener(new TextView.OnEditorActionListener() { 
		             @Override  
		             public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) { 
		            	 InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		                 imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		                return true; 
		             }});       
				return false;
			}
		});
		editEventTitle.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				// Records whether the text before this edit was already over 70 GBK bytes.
				// afterTextChanged skips its counter update when this is set.
				try {
					if(s.toString().getBytes("GBK").length > 70) {
						Log.i(TAG, "beforeTextChanged limitMax=true");
						limitMax = true;
					}
					else {
						limitMax = false;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// While the title is focused, each change shows the text in black with a visible
				// cursor, replacing the brown set on touch.
				if(editEventTitle.isFocused())  {
					editEventTitle.setTextColor(Color.BLACK);
					editEventTitle.setCursorVisible(true); 
				} 
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				try {
					// full starts as the whole current text and is trimmed in place if it exceeds
					// the byte limit.
					full  = editEventTitle.getText().toString();
					if(!limitMax) {
						if(s.toString().getBytes("GBK").length==0) {
							titleRemaining.setText(String.valueOf(70));
							chageAlpha(102);
						} else if(s.toString().getBytes("GBK").length>70) {
							
							// Drops one character at a time from the end until the text fits. For
							// example, 69 bytes plus a two-byte character is 71, so the last
							// character is removed, leaving 69 bytes and a count of 1.
							while(full.getBytes("GBK").length>70){  
                                full =full.substring(0, full.length()-1);  
                            }
							int r = 70 - Integer.valueOf(full.getBytes("GBK").length);
							
							titleRemaining.setText(String.valueOf(r));
							// setText runs this watcher again. That nested call sees the old
							// over-long text in beforeTextChanged, sets limitMax, and so leaves
							// the counter set above unchanged.
							editEventTitle.setText(full); 
							// Puts the cursor at the end, since replacing the text would otherwise
							// reset it.
							editEventTitle.setSelection(editEventTitle.getText().toString().length());
						} else {
							int re=70 - Integer.valueOf(s.toString().getBytes("GBK").length);
							titleRemaining.setText(String.valueOf(re));
							chageAlpha(255);
						} 
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Runs after the branches above and decides the OK button state by character count
				// alone: 255 enables it and 102 disables it.
				if(!(s.length()==0)) {
					chageAlpha(255);
				} else {
					chageAlpha(102);
				}
			}

		});
		editEventLocation.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				try {
					if(s.toString().getBytes("GBK").length > 70) {
						Log.i(TAG, "beforeTextChanged limitMax=true");
						limitMax = true;
					}
					else {
						limitMax = false;
					}
				 
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(editEventLocation.isFocused())  {
					editEventLocation.setTextColor(Color.rgb(71, 56, 48));
					editEventLocation.setCursorVisible(true); 
				} 
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				try {
					// Uses the same byte-limit logic as the title watcher but never changes the OK
					// button, so the location can be left empty.
					full  = editEventLocation.getText().toString();
					if(!limitMax) {
						if(s.toString().getBytes("GBK").length==0) {
							locationRemaining.setText(String.valueOf(70));
						} else if(s.toString().getBytes("GBK").length>70) { 
							while(full.getBytes("GBK").length>70){  
                                full =full.substring(0, full.length()-1);  
                            }
							int r = 70 - Integer.valueOf(full.getBytes("GBK").length);
							locationRemaining.setText(String.valueOf(r));
							editEventLocation.setText(full); 
							editEventLocation.setSelection(editEventLocation.getText().toString().length());
						} else {
							int re=70 - Integer.valueOf(s.toString().getBytes("GBK").length);
							locationRemaining.setText(String.valueOf(re));
	
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
		// Toggles between the two all-day states. checkBoxStatus decides both the next look and
		// the AllDay flag sent on save.
		checkBox1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(checkBoxStatus == 0) {
					checkBox1.setBackgroundResource(R.drawable.radiobtn_48_on);
					startDateAllDay.setVisibility(View.VISIBLE);
					endDateAllDay.setVisibility(View.VISIBLE);
					startTime.setVisibility(View.INVISIBLE);
					endTime.setVisibility(View.INVISIBLE);
					startDateAllDay.setText(mContext.getResources().getString(R.string.start_all_day));
					endDateAllDay.setText(mContext.getResources().getString(R.string.end_all_day));
					checkBoxStatus = 1;
				} else if(checkBoxStatus == 1) {
					checkBox1.setBackgroundResource(R.drawable.radiobtn_48_off);
					startDateAllDay.setVisibility(View.INVISIBLE);
					endDateAllDay.setVisibility(View.INVISIBLE);
					startTime.setVisibility(View.VISIBLE);
					endTime.setVisibility(View.VISIBLE);
					checkBoxStatus = 0;
				}
			}
		});
		// Opens a list of repeat labels and marks the current one with a check image. Picking an
		// item changes only the label; the code is derived when OK is pressed.
		repeatContext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String[] SetRepeat = mContext.getResources().getStringArray(R.array.Repeat_cn);
				final Dialog repeatDialog = new Dialog(mContext,R.style.Setting_Dialog);
				repeatDialog.setContentView(R.layout.widget_calendar_title_dialog);
				ListView itemList = (ListView) repeatDialog.findViewById(R.id.items_list);
				TextView title = (TextView) repeatDialog.findViewById(R.id.title);						
				title.setText(mContext.getResources().getString(R.string.Repeat_Title));
				
				ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
				for(int i=0; i<SetRepeat.length;i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    if(repeatContext.getText().equals(SetRepeat[i])) {
    					map.put("ItemImage", R.drawable.img_list_check_96);
                    } else {
    					map.put("ItemImage", 0);
                    }
					map.put("ItemTitle", SetRepeat[i]);
					listItem.add(map);
                }
				SimpleAdapter adapter = new SimpleAdapter(
						mContext,
						listItem,
						R.layout.widget_calendar_popup_dialog_item,
						new String[] {"ItemTitle", "ItemImage"}, 
						new int[] {R.id.item,R.id.item_check}
				);
				itemList.setAdapter(adapter);
				itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						repeatContext.setText(SetRepeat[position]);
						repeatDialog.dismiss();
					}
				});
				repeatDialog.show();
			}
		});
		// Works like the repeat picker but for notification labels. getNotification later maps the
		// chosen label to its code.
		notificationContext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String[] SetNotification = mContext.getResources().getStringArray(R.array.SetNotification_cn);
				final Dialog notificationDialog = new Dialog(mContext,R.style.Setting_Dialog);
				notificationDialog.setContentView(R.layout.widget_calendar_title_dialog);
				ListView itemList = (ListView) notificationDialog.findViewById(R.id.items_list);
				TextView title = (TextView) notificationDialog.findViewById(R.id.title);
				title.setText(mContext.getResources().getString(R.string.Notification_Title));
				ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
				
				for(int i=0; i<SetNotification.length;i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					if(notificationContext.getText().equals(SetNotification[i])) {
    					map.put("ItemImage", R.drawable.img_list_check_96);
						
                    } else {
    					map.put("ItemImage", 0);
                    }
					map.put("ItemTitle", SetNotification[i]);
					listItem.add(map);
				}
				SimpleAdapter adapter = new SimpleAdapter(
						mContext,
						listItem,
						R.layout.widget_calendar_popup_dialog_item,
						new String[] {"ItemTitle", "ItemImage"}, 
						new int[] { R.id.item,R.id.item_check}
				);
				itemList.setAdapter(adapter);
				itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						notificationContext.setText(SetNotification[position]);
						notificationDialog.dismiss();
					}
				});
				notificationDialog.show();
			}
		});
		startDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The picker opens on the date of the current start tag. Month values follow
				// Calendar and are 0-based, so the log adds 1.
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis((Long) startTime.getTag());
				DateDialog myDateDialog = new DateDialog(mContext, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH ));
				myDateDialog.setDialogTitle(mContext.getResources().getString(R.string.string_date));
				myDateDialog.show();
				myDateDialog.setDateListener(new DateListener() {
					
					@Override
					public void onDate(int year, int month, int day) {
						Log.d(TAG, new StringBuilder().append(year).append(",").append(month+1).append(",").append(day).toString());
						Calendar startCalendar = Calendar.getInstance();
						// The hour and minute come from the displayed kk:mm text. % 24 maps the
						// displayed 24 back to 0. For example, "24:15" becomes hour 0, minute 15.
						String []st = startTime.getText().toString().split(":");
						startCalendar.set(year, month, day, Integer.valueOf(st[0]) % 24, Integer.valueOf(st[1]));
						startTime.setTag(startCalendar.getTimeInMillis());
						startDate.setText(DateFormat.format(String.format( mContext.getResources().getString(R.string.year_month_date), YEAR, MONTH, DAY, weekFormat.format(new Date (((Long) startTime.getTag()))) ),(Long) startTime.getTag()));
						 
						// If the new start passes the end, the end moves to one hour after the
						// start, so start never ends up after end.
						if(startCalendar.getTimeInMillis() > (Long) endTime.getTag()) {
							endTime.setTag(startCalendar.getTimeInMillis() + 3600000);
							endDate.setText(DateFormat.format(String.format( mContext.getResources().getString(R.string.year_month_date), YEAR, MONTH, DAY, weekFormat.format(new Date (((Long) endTime.getTag()))) ), (Long) endTime.getTag()));
							endTime.setText(DateFormat.format( hourOfDay_min, ((Long) endTime.getTag())));
						}
						}
				});
			}
		});
		endDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Opens the picker on the current end date. The new end is built from the
					// picked date and the displayed end time.
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis((Long) endTime.getTag());
				 	DateDialog myTimerDialog = new DateDialog(mContext, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH ));
					myTimerDialog.setDialogTitle(mContext.getResources().getString(R.string.string_date));
					myTimerDialog.show();
					myTimerDialog.setDateListener(new DateListener() {
						
						@Override
						public void onDate(int year, int month, int day) {
							Log.d(TAG, new StringBuilder().append(year).append(",").append(month+1).append(",").append(day).toString());
							Calendar endCalendar = Calendar.getInstance();
							String []et = endTime.getText().toString().split(":");
							endCalendar.set(year, month, day, Integer.valueOf(et[0]) % 24, Integer.valueOf(et[1]));
							// The end date is accepted only if it is not before the start.
							// Otherwise the tag is left unchanged and a toast is shown.
							if(((Long) startTime.getTag()) <= endCalendar.getTimeInMillis()) {
								endTime.setTag(endCalendar.getTimeInMillis());
								endDate.setText(DateFormat.format(String.format( mContext.getResources().getString(R.string.year_month_date), YEAR, MONTH, DAY, weekFormat.format(new Date(((Long) endTime.getTag()))) ), (Long) endTime.getTag()));
							}
							else {
								CenterToast.makeText(mContext, mContext.getResources().getString(R.string.endTime_greater_then_startTime ));
							}
						}
					});
			}
		});
		startTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// startCalendar is final and captured by the listener, so the picked time keeps
				// the start's existing date.
				final Calendar startCalendar = Calendar.getInstance();
				startCalendar.setTimeInMillis((Long) startTime.getTag());
				TimerDialog myTimerDialog = new TimerDialog(mContext, startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE));
				myTimerDialog.show();
				myTimerDialog.setTimerListener(new TimerListener() {
					
					@Override
					public void onTime(int hour, int minute) {
						Log.e(TAG, "在start取得："+hour+","+minute);
						startCalendar.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH ), hour, minute);
						startTime.setText(DateFormat.format( hourOfDay_min,startCalendar.getTimeInMillis()));
						startTime.setTag(startCalendar.getTimeInMillis());
						// Same rule as the start-date picker: a start later than the end pushes
						// the end to start plus one hour.
						if(startCalendar.getTimeInMillis()>(Long) endTime.getTag()) {
							endTime.setTag(startCalendar.getTimeInMillis() + 3600000);
							endDate.setText(DateFormat.format(String.format( mContext.getResources().getString(R.string.year_month_date), YEAR, MONTH, DAY, weekFormat.format((Long) endTime.getTag())), ((Long) endTime.getTag())));
							endTime.setText(DateFormat.format( hourOfDay_min, ((Long) endTime.getTag())));
									}
						}
				});
			}
		});
		endTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The picked time is combined with the end tag's existing date. Only the day stays
				// fixed; nothing moves the end to the next day.
				final Calendar endCalendar = Calendar.getInstance();
				
				endCalendar.setTimeInMillis((Long) endTime.getTag());
				
				TimerDialog myTimerDialog = new TimerDialog(mContext, endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE));
				myTimerDialog.show();
				myTimerDialog.setTimerListener(new TimerListener() {
					
					@Override
					public void onTime(int hour, int minute) {
						Log.d(TAG, new StringBuilder().append(hour).append(",").append(minute).toString());
						endCalendar.set(endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH ), hour , minute );
						// As with the end-date picker, a time before the start is rejected with a
						// toast and the tag is left unchanged.
						if(((Long) startTime.getTag()) <= endCalendar.getTimeInMillis()) {
							endTime.setText(DateFormat.format( hourOfDay_min, endCalendar.getTimeInMillis() ));
							endTime.setTag(endCalendar.getTimeInMillis());
							endDate.setText(DateFormat.format(String.format( mContext.getResources().getString(R.string.year_month_date), YEAR, MONTH, DAY, weekFormat.format((Long) endTime.getTag()) ),(Long) endTime.getTag()));
							
								}
						else {
								CenterToast.makeText(mContext, mContext.getResources().getString(R.string.endTime_greater_then_startTime));
								}
						}
				});
			}
		});
		setAttendeesMember();
	}
	/**
	 * Only 255 enables and focuses OK and sets its title-bar background. Any other value disables
	 * it and leaves the background as it was.
	 */
	private void chageAlpha(int i) {
		boolean bl = false;
		if(i==255) {
			dialog_button_ok.setBackgroundResource(R.drawable.btn_titlebar);
			bl = true;
		}
		dialog_button_ok.setEnabled(bl);
		dialog_button_ok.setFocusable(bl);
	}

	/**
	 * Rebuilds the attendee grid from scratch. Item 0 is always a fixed select tile with an empty
	 * name. For a new event the next tile is the current user, with the photo read from the cache
	 * path. Otherwise each mEventList entry marked "Y" becomes a tile. Clicks on any tile go to
	 * selectAttendeesListener.
	 */
	private void setAttendeesMember() {
		ArrayList<HashMap<String, Object>> FBMemberListItem = new ArrayList<HashMap<String, Object>>();
		String picFilePath = BenQUser.CacheDataPath;
		
		// inSampleSize 1 decodes photos at full size. decodeFile returns null for a missing file,
		// and that null is stored as the tile photo.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		
		HashMap<String, Object> select = new HashMap<String, Object>();
		Bitmap selectPic = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.test_11);
		select.put("FBMemberName", "");
		select.put("FBMemberPhoto", selectPic);
		FBMemberListItem.add(select);
		
		if(mListID.equals("")) {  
			
			String Creater = BenQUser.getNickname();
			String FBPicPath = BenQUser.getAdminLoginID()+"/familyboard-thumbnail"+"/"+BenQUser.getFamilyboardID()+"/"+BenQUser.getUsername()+".jpg";
			HashMap<String, Object> map = new HashMap<String, Object>();
			Bitmap b = BitmapFactory.decodeFile(picFilePath + "/" +FBPicPath, options);
			map.put("FBMemberName", Creater);
			map.put("FBMemberPhoto", b);
			FBMemberListItem.add(map);
		} else {
			try {
				Log.e(TAG, "NewEventDialog  mListID = " + mListID);
				Log.e(TAG, "fBMemberList  mEventList:" + mEventList);
				// Only the first entry is checked for the key. If it is present, every entry's
				// flag is compared against "Y".
				if(mEventList.get(0).get("IsAttendees") != null){
					for(int i=0; i < mEventList.size(); i++) {
						if((mEventList.get(i).get("IsAttendees")).equals("Y")) {
				            HashMap<String, Object> list = mEventList.get(i);
				            HashMap<String, Object> map = new HashMap<String, Object>();
							Bitmap b = BitmapFactory.decodeFile(picFilePath + "/" + list.get("IDpic"), options);
							map.put("FBMemberName", list.get("NickName").toString());
							map.put("FBMemberPhoto", b);
							FBMemberListItem.add(map);
				        }
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		Log.e(TAG, "NewEventDialog  setAdapter");
		Log.e(TAG, "fBMemberList  FBMemberListItem:" + FBMemberListItem);
		FamilyBoardMultiFamilyAdapter MultiFamilyAdapter = new FamilyBoardMultiFamilyAdapter(mContext, FBMemberListItem);
		MultiFamilyAdapter.notifyDataSetChanged();
		FBMemberGridView.setAdapter(MultiFamilyAdapter);
		FBMemberGridView.setOnItemClickListener(selectAttendeesListener);
	}
	
	
		AdapterView.OnItemClickListener selectAttendeesListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e(TAG, "NewEventDialog selectAttendeesListener mListID = " + mListID);
				// On a new event the member list is fetched first, and mListID is set to "1" so
				// later clicks go to the mEventList branch instead of fetching again, unless no
				// list has been kept yet.
				if(mListID.equals("") || (action.equals("NEW_EVENT") && mEventList == null)) {
					GetFBMemberList mGetFBMemberList = new GetFBMemberList();
            		mGetFBMemberList.execute(fbid);
            		mListID = "1";
	            	
				} else {
					if(mEventList != null ) {
						// The null check allows only one selection dialog at a time. The dismiss
						// listener below clears the field so a later click can open a new one.
						if(SelectDialog == null) {
							SelectDialog = new SelectAttendeesDialog(mContext,mEventList,attendeesFamily(mEventList)); 
							SelectDialog.setOnSelectAttendeesClickListener(new SelectAttendeesDialog.OnSelectAttendeesClickListener() {
								@Override
								public void onOk( ArrayList<HashMap<String, Object>> list ) {
									mEventList = list;
									setAttendeesMember();
								}
			
								@Override
								public void onCancel(ArrayList<HashMap<String, Object>> list) {
									mEventList = list;
								}
							});
							SelectDialog .setOnDismissListener(new DialogInterface.OnDismissListener() {
								public void onDismiss(DialogInterface arg0) {
									if(SelectDialog != null) {
										SelectDialog = null;
									}
								}
							});
							SelectDialog.show();
						}
					}
				}
			}
	    };
		/**
		 * On message 2, the grid is rebuilt only once the download queue is empty, so cached
		 * member photos are loaded after they have all arrived.
		 */
		Handler DownloadHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 2){
					if(DownloadService.getNotMediaDownloadListSize()==0){
						setAttendeesMember();
					}
				}
				else
					Log.d(TAG, "CalendarDayView  downloadMemberPics Error");
				
				
				super.handleMessage(msg);
			}
		};
		
    /**
     * Fills in and collects attendance in place. Entries without a flag get "Y" if they are the
     * current member and "N" otherwise. The method returns the ids of all "Y" entries. For
     * example, unflagged entries for the current user M and for N give ["M"] and flag N as "N".
     */
    private LinkedList<String> attendeesFamily(ArrayList<HashMap<String, Object>> list){
        LinkedList<String> attendees = new LinkedList<String>();
        String memberID;
        for(int i=0; i<list.size(); i++)
        	Log.d(TAG, list.get(i).toString());
        for(int i=0; i<list.size(); i++) {
        	// Without braces the inner if/else pairs with this condition, and the else-if below
        	// belongs to this outer if.
        	if(list.get(i).get("IsAttendees") == null)
        		if(BenQUser.getMemberId().equals(list.get(i).get("MemberID").toString())){
        			list.get(i).put("IsAttendees", "Y");
        			attendees.add(BenQUser.getMemberId());
        		} else
        			list.get(i).put("IsAttendees", "N");
        	else if((list.get(i).get("IsAttendees")).equals("Y")) {
                			memberID = list.get(i).get("MemberID").toString();
                			attendees.add(memberID);
        	}
        	Log.e(TAG,"IsAllFamily  list.get("+i+").get(RequestCommand.GET_EVENT_IS_ATTENDEES)" + list.get(i).get("IsAttendees"));
        }
        return attendees;
    }
	public class GetFBMemberList extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			// Runs the member-list request off the main thread. The result decides whether
			// onPostExecute opens the selection dialog.
			return getFBMemberList(params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success the dialog is built from the freshly fetched list, and attendeesFamily
			// marks the current user as attending by default.
			if (result) {
				if(fBMemberList != null ) {
					if(SelectDialog == null) {
						Log.d(TAG, "fBMemberList:" + String.valueOf(fBMemberList) );
						SelectDialog = new SelectAttendeesDialog(mContext,fBMemberList,attendeesFamily(fBMemberList)); 
						SelectDialog.setOnSelectAttendeesClickListener(new SelectAttendeesDialog.OnSelectAttendeesClickListener() {
							@Override
							public void onOk( ArrayList<HashMap<String, Object>> list ) {
								mEventList = list;
								setAttendeesMember();
							}
		
							@Override
							public void onCancel(ArrayList<HashMap<String, Object>> list) {
								mEventList = list;
							}
						});
						SelectDialog .setOnDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface arg0) {
								if(SelectDialog != null) {
									SelectDialog = null;
								}
							}
						});
						SelectDialog.show();
					}
					}
				Log.d(TAG, "getFBMemberList success!");
			} else {
				Log.d(TAG, "getFBMemberList fail!");
			}
		}
	}
	public boolean getFBMemberList(String fbid) {
		result_success = false;
		// Every request builds a new ResultController for the same API endpoint and stores it in
		// the shared control field.
		control = new ResultController(mContext, "http://service.example/tvservice_api/api/response.php");
		control.getFBMemberList(fbid, new ExecuteListener() {
			@Override
			public void executeFinished(int eventCode,HashMap<String, Object> result) {
				Log.d(TAG, "eventCode :" + eventCode);
				if (eventCode == 1) {
					Log.d(TAG, "get FBMemberList success");
					// The member list arrives under the "result" key and is kept in a field for
					// onPostExecute.
					fBMemberList = (ArrayList<HashMap<String, Object>>) result.get("result");
					result_success = true;
				} else {
					Log.d(TAG, "get FBMemberList fail");
					result_success = false;
				}
			}
		});
		// Returns result_success as it stands when getFBMemberList returns, so it is true only if
		// the listener has already run with code 1.
		return result_success;
	}
	
	
	public class EditEventTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			// The 14 parameters are positional and must follow the order used by the OK handler:
			// fbid, list id, edit type, title, location, start, end, repeat, repeat end, notify,
			// creator, attendees, all-day, all-family.
			return editEventTask( params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7], params[8], params[9], params[10], params[11], params[12], params[13] );
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success it asks the host to refresh through message 111, tells the list listener
			// to reload, and rebuilds the calendar alarms so they reflect the edited event.
			if (result) {
			if(setRefreshHandler!=null){
				setRefreshHandler.sendEmptyMessage(111);
			}
			if(mIXListViewListener != null)
				mIXListViewListener.onRefresh(); 
			CalandarAlarmSetup mCalandarAlarmSetup = new CalandarAlarmSetup(mContext);   
			mCalandarAlarmSetup.UpdateAlarm();  
			Log.d(TAG, "EditEventTask success!");
			} else {
				Log.d(TAG, "EditEventTask fail!");
			}
			}
	}
	/**
	 * Returns true only when the server listener has reported event code 1 by the time editEvent
	 * returns.
	 */
	public boolean editEventTask(String fbid,String eventid,String edittype,String title,String location,String start,String end,String repeat,String repeatend,String notify,String creator, String attendees, String allday, String allFamily) {
		result_success = false;
		control = new ResultController(mContext, "http://service.example/tvservice_api/api/response.php");
		control.editEvent(fbid, eventid, edittype, title, location, start, end, repeat, repeatend, notify, creator, attendees, allday, allFamily, new ExecuteListener() {
			@Override
			public void executeFinished(int eventCode,	HashMap<String, Object> result) {
				Log.d(TAG, "eventCode :" + eventCode);
				if (eventCode == 1) {
					Log.d(TAG, "edit event success");
					result_success = true;
				} else {
					Log.d(TAG, "edit event fail");
					result_success = false;
				}
			}
		});
		return result_success;
	}
	public class AddEventTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			// Takes 12 positional parameters in the order of the OK handler's execute call. There
			// is no event id or edit type because the event is new.
			return addEventTask( params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7], params[8], params[9], params[10], params[11]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Unlike the edit path, success here does not call the list listener, only the refresh
			// handler and the alarm update.
			if (result) {
			if(setRefreshHandler!=null){
				setRefreshHandler.sendEmptyMessage(111);
			}
			CalandarAlarmSetup mCalandarAlarmSetup = new CalandarAlarmSetup(mContext);   
			mCalandarAlarmSetup.UpdateAlarm();  
			Log.d(TAG, "AddEventTask success!");
			} else {
				Log.d(TAG, "AddEventTask fail!");
			}
			}
	}
	/**
	 * start and end are epoch seconds as strings. attendees is the comma-joined member id list and
	 * can be empty.
	 */
	public boolean addEventTask(String fbid,String title,String location,String start,String end,String repeat,String repeatend,String notify,String creator, String attendees, String allDay, String allfamily) {
		result_success = false;
		Log.d(TAG, "addEventTask"+"  fbid="+fbid+" title="+title+" location="+location+" start="+start+" end="+end+" repeat="+repeat+" repeatend="+repeatend+" notify="+notify+"creator="+creator );
		control = new ResultController(mContext, "http://service.example/tvservice_api/api/response.php");
		control.addEvent(fbid, title, location, start, end, repeat, repeatend, notify, creator, attendees, allDay, allfamily, new ExecuteListener() {
			@Override
			public void executeFinished(int eventCode,	HashMap<String, Object> result) {
				Log.d(TAG, "eventCode :" + eventCode);
				if (eventCode == 1) {
					Log.d(TAG, "resultCode :" + result.get("ResultCode"));
					result_success = true;
				} else {
					result_success = false;
				}
			}
		});
		return result_success;
	}
	
	/**
	 * Maps the stored repeat code to its label and checks the event length against the repeat
	 * period. Codes 10 and 20 allow 86400 s, 30 allows 7 days, 40 allows 14, 50 allows 31 and 60
	 * allows 365. For example, code 30 with an 8-day event gives 691200 > 604800, which sets
	 * ErrorRepeatTime. An unknown code is returned unchanged.
	 */
	public String getRepeat() {
		String r = repeat;
		String[] SetRepeat = mContext.getResources().getStringArray(R.array.Repeat_cn);
		// The tags are in milliseconds, so the difference is divided by 1000 to compare it with
		// the period limits in seconds.
		Long timeDiff = ((Long) endTime.getTag() - (Long) startTime.getTag())/1000;
		ErrorRepeatTime = false;
		
		// Edit type 1 greys out the repeat row and removes its click listener, so the repeat
		// choice cannot change for this edit.
		if(eventEditType.equals("1")) {
			stringRepeat.setBackgroundColor(mContext.getResources().getColor(R.color.grey)); 
			repeatContext.setBackgroundColor(mContext.getResources().getColor(R.color.grey)); 
			stringRepeat.getBackground().setAlpha(50); 
			repeatContext.getBackground().setAlpha(50); 
			stringRepeat.setTextColor(mContext.getResources().getColor(R.color.grey));
			repeatContext.setTextColor(mContext.getResources().getColor(R.color.grey));
			repeatContext.setFocusable(false);
			repeatContext.setEnabled(false);
			repeatContext.setOnClickListener(null);
		} 
		if (r.equals("00")) {
			r = SetRepeat[0];
		}
		if (r.equals("10")) {
			r = SetRepeat[1];
			if(timeDiff > (60*60*24)) {
				ErrorRepeatTime = true;
			}
		}
		if (r.equals("20")) {
			r = SetRepeat[2];
			if(timeDiff > (60*60*24)) {
				ErrorRepeatTime = true;
			}
		}
		if (r.equals("30")) {
			r = SetRepeat[3];
			if(timeDiff > (60*60*24*7)) {
				ErrorRepeatTime = true;
			}
		}
		if (r.equals("40")) {
			r = SetRepeat[4];
			if(timeDiff > (60*60*24*14)) {
				ErrorRepeatTime = true;
			}
		}
		if (r.equals("50")) {
			r = SetRepeat[5];
			if(timeDiff > (60*60*24*31)) {
				ErrorRepeatTime = true;
			}
		}
		if (r.equals("60")) {
			r = SetRepeat[6];
			if(timeDiff > (60*60*24*365)) {
				ErrorRepeatTime = true;
			}
		}
		return r;
	}
	/**
	 * Maps the stored notification code to its label. A null code or "00" gives the first label,
	 * and an unknown code is returned as it is.
	 */
	public String getNotify() {
		String r = eventNotify;
		String[] SetNotification = mContext.getResources().getStringArray(R.array.SetNotification_cn);
		if (r == null) {
			r = SetNotification[0];
		}
		if (r.equals("00")) {
			r = SetNotification[0];
		}
		if (r.equals("10")) {
			r = SetNotification[1];
		}
		if (r.equals("20")) {
			r = SetNotification[2];
		}
		if (r.equals("30")) {
			r = SetNotification[3];
		}
		if (r.equals("40")) {
			r = SetNotification[4];
		}
		if (r.equals("50")) {
			r = SetNotification[5];
		}
		if (r.equals("60")) {
			r = SetNotification[6];
		}
		if (r.equals("70")) {
			r = SetNotification[7];
		}
		if (r.equals("80")) {
			r = SetNotification[8];
		}
		return r;
	}
	/**
	 * The reverse of getNotify: the shown label becomes its code, the fourth label for example
	 * becoming "30". Any label that does not match resets the view to the first label and returns
	 * "00".
	 */
	public String getNotification() {
		String r = String.valueOf(notificationContext.getText());
		String[] SetNotification = mContext.getResources().getStringArray(R.array.SetNotification_cn);
		
		if (r.equals(SetNotification[1])) {
			r = "10";
			notificationContext.setText(SetNotification[1]);
		} else if (r.equals(SetNotification[2])) {
			r = "20";
			notificationContext.setText(SetNotification[2]);
		} else if (r.equals(SetNotification[3])) {
			r = "30";
			notificationContext.setText(SetNotification[3]);
		} else if (r.equals(SetNotification[4])) {
			r = "40";
			notificationContext.setText(SetNotification[4]);
		} else if (r.equals(SetNotification[5])) {
			r = "50";
			notificationContext.setText(SetNotification[5]);
		} else if (r.equals(SetNotification[6])) {
			r = "60";
			notificationContext.setText(SetNotification[6]);
		} else if (r.equals(SetNotification[7])) {
			r = "70";
			notificationContext.setText(SetNotification[7]);
		} else if (r.equals(SetNotification[8])) {
			r = "80";
			notificationContext.setText(SetNotification[8]);
		} else {
			r= "00";
			notificationContext.setText(SetNotification[0]);
		}
		
		return r;
	}
	
	/**
	 * The handler is sent message 111 after an add or edit succeeds.
	 */
	public void setRefreshHandler(Handler refreshHandler){
		setRefreshHandler = refreshHandler;
	}
	/**
	 * Delegates to the selection dialog, so it may only be called while one is open; the field is
	 * cleared on dismiss.
	 */
	public FamilyBoardVideoPlayerController.callAddVirtualMemberDialog getcallAddVirtualMemberDialog() {
		return SelectDialog.getcallAddVirtualMemberDialog() ;
	}
	/**
	 * Like the method above, this requires an open selection dialog, because SelectDialog is null
	 * otherwise.
	 */
	public void dialogDismiss(){
		SelectDialog.dialogDismiss();
	}
	
	private XListView.IXListViewListener mIXListViewListener;
	
	/**
	 * Only EditEventTask calls this listener's onRefresh after a successful save.
	 */
	public void setLiveboardRefresh(XListView.IXListViewListener mIXListViewListener){
		this.mIXListViewListener = mIXListViewListener;
	}
	
}

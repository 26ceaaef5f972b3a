/*
 * Shows a family to-do list inside a LinearLayout and lets the user add tasks by typing, pressing
 * OK or using speech input, tick tasks off, and open a task's detail dialog. init() must run after
 * the child views exist; it binds them and calls onPrepare(), which wires the listeners and starts
 * the first ExecuteGetCalendarToDoList(). Each server call runs in an AsyncTask whose
 * doInBackground calls one of getTodoList, getToDoTask, editToDoTask or addToDoTask. These share
 * the result_success field and hand results to the UI thread through Handlers.
 * showcurrentFileListHandler rebuilds every row from originalFileList, and getToDoHandler opens a
 * PopupToDoDialog from the fields that getToDoTask filled.
 */
package com.BraroVex.FAMImobile.Calendar;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BraroVex.FAMImobile.Notification.CalandarAlarmSetup;
import com.BraroVex.FAMImobile.PhotoBar.LinearColorView;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.VideoPlayer.FamilyBoardVideoPlayerController;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CalendarToDoView extends LinearLayout{
	private String TAG = "CalendarToDoView";
	private boolean lock = false;
	/**
	 * Guards submitting a new task; each submit path clears it and sets it again within the same
	 * call, so it is false only while a submission is being started.
	 */
	private boolean editEnable = true;
	public EditText addToDoEditText;
	/**
	 * Request code for the speech-recognition activity; public so other code can recognise results
	 * that arrive with this code.
	 */
	public static final int VOICE_RECOGNITION_REQUEST_CODE = 0x1008;
	private LinearLayout ToDoLinearLayout;
	private Context mContext;
	private ImageView btn_speak;
	private ArrayList<HashMap<String, Object>> originalFileList;
	private RelativeLayout editRelativeLayout;
	private GetCalendarToDoListTask mGetCalendarListTask;
	private TextView editRemaining;
	/**
	 * Set by beforeTextChanged when the text before an edit already exceeds 70 GBK bytes;
	 * afterTextChanged then skips its trimming and counter update.
	 */
	private boolean limitMax = false;
	/**
	 * Shared outcome flag for the four network methods: each resets it to false, lets its listener
	 * set it, then returns it. The returned value reflects the listener only if ResultController
	 * calls it before the method returns.
	 */
	private boolean result_success;
	
	/**
	 * Detail list from getToDoTask; its first entry supplies memberID, and the whole list is
	 * passed to the dialog.
	 */
	private ArrayList<HashMap<String, Object>> currentEventList;
	private Button btn_ok;
	private Calendar c, current;
	/**
	 * Points at the map of the row most recently built and is reused across loop iterations.
	 */
	private HashMap<String, Object> Map;
	/**
	 * Family mode string, "1" or otherwise, sent as the range argument of the list request and
	 * toggled by the family-mode button.
	 */
	private String range;
	/**
	 * Created in init(); a message whose what is 0x6F reloads the list. It is handed to each
	 * PopupToDoDialog so the dialog can request that reload.
	 */
	private Handler refreshHandler = null;
	private OnCalendarItemClickListener itemClickListener = null;
	private PopupToDoDialog mPopupToDoDialog = null;
	/**
	 * Detail values of the task last opened, filled by getToDoTask on success and passed unchanged
	 * to the PopupToDoDialog constructor; ListID is set when a row is clicked.
	 */
	private String ListID = "", todoTask = "", dueDate = "", todoNotify = "", notifyTime = "", checked = "",all_Family= "";
	private int memberID;
	private CalandarAlarmSetup mCalandarAlarmSetup;
	// view mode
	private Boolean viewOnlyMode = BenQUser.getViewOnlyMode();
	/**
	 * Read once when the view is constructed and again in init(), so values changed between the
	 * two are picked up.
	 */
	private String fbid = BenQUser.getFamilyboardID(),memberId = BenQUser.getMemberId();
	/**
	 * Built with the no-argument Handler constructor, so it runs on the thread that constructed
	 * the view. getTodoList posts to it so rows are rebuilt there rather than inside the
	 * background task.
	 */
	private Handler showcurrentFileListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Fresh calendars for each rebuild: c receives each row's due time, and current
			// becomes the start of today.
			c = Calendar.getInstance(Locale.getDefault());
			current = Calendar.getInstance(Locale.getDefault());
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ToDoLinearLayout.setOrientation(LinearLayout.VERTICAL);
			// Existing rows are dropped first so a reload never duplicates entries.
			ToDoLinearLayout.removeAllViewsInLayout();
			// The local reference keeps this rebuild's list for the click listeners, even after a
			// later fetch replaces originalFileList.
			final ArrayList<HashMap<String, Object>> fileList = originalFileList;
			for (int i = 0; i < fileList.size(); i++) {

				final View Layout = inflater.inflate(R.layout.widget_calendar_todo_item, null);
				final LinearLayout item = (LinearLayout) Layout.findViewWithTag("bg");
				final ImageView checked = (ImageView) Layout.findViewById(R.id.checked);
				LinearColorView tvColor = (LinearColorView) Layout.findViewById(R.id.member_color);
				TextView eventTitle = (TextView) Layout.findViewById(R.id.event_title);
				TextView eventTime = (TextView) Layout.findViewById(R.id.due_date);
				if(viewOnlyMode){
					checked.setFocusable(false);
					checked.setEnabled(false);
				}
				// The row index is stored on the checkbox so its click listener can find the row's
				// map in fileList.
				checked.setTag(i);
				// Alpha 100 of 255 makes the row background partly transparent.
				item.getBackground().setAlpha(100);
				Map = fileList.get(i);

				final String mTitle = Map.get("Task").toString();
				final String mTime = Map.get("DueDate").toString();
				final String mChecked= Map.get("Checked").toString();
				final String mListId= Map.get("TodoID").toString();
				// Each attendee contributes one colour strip; a value like FF8800 becomes #FF8800
				// for Color.parseColor, which throws on a malformed value.
				final ArrayList<HashMap<String, Object>> LIST_ATTENDEES = (ArrayList<HashMap<String, Object>>) Map.get("Attendees");
				int[] colors = new int[LIST_ATTENDEES.size()];
				for (int j = 0; j < colors.length; j++) {
					colors[j] = Color.parseColor("#"+LIST_ATTENDEES.get(j).get("AttendeesIDcolor").toString());
				}

				tvColor.SetColor(colors);
				eventTitle.setText(mTitle);
				eventTitle.setTextColor(Color.rgb(71, 65, 48));
				// Truncates current to 00:00:00 of today, so the overdue test compares against
				// midnight.
				current.set(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
				// DueDate is in seconds; appending three zeros turns it into milliseconds, e.g.
				// 1234 becomes 1234000.
				c.setTimeInMillis(Long.valueOf(mTime+"000"));
				eventTime.setTextColor(Color.rgb(126, 120, 113));
					// Only unchecked tasks get due-date text; checked rows keep the text as
					// inflated, drop their background and show the ticked box.
					if(mChecked.toString().equals("0")){
						String[] weekdays = mContext.getResources().getStringArray(R.array.weekdays);
						// a due date in 1970 means the task has no due time
						if (c.get(Calendar.YEAR)==1970) {
							eventTime.setText(mContext.getResources().getString(R.string.NoDueTime));
						}else{
							// Calendar.add rolls over month and year, so on the last day of a
							// month tomorrow becomes day 1 of the next.
							Calendar tomorrow = (Calendar) current.clone();
							tomorrow.add(Calendar.DAY_OF_MONTH, 1);
							if (c.get(Calendar.YEAR) == current.get(Calendar.YEAR) && c.get(Calendar.MONTH) == current.get(Calendar.MONTH) && c.get(Calendar.DAY_OF_MONTH) == current.get(Calendar.DAY_OF_MONTH)) {
								eventTime.setText(mContext.getResources().getString(R.string.Today)+"  "+c.get(Calendar.HOUR_OF_DAY)+":"+String.format("%02d", c.get(Calendar.MINUTE)));
							}else if(c.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR) && c.get(Calendar.MONTH) == tomorrow.get(Calendar.MONTH) && c.get(Calendar.DAY_OF_MONTH) == tomorrow.get(Calendar.DAY_OF_MONTH)){
								eventTime.setText(mContext.getResources().getString(R.string.Tomorrow)+"  "+c.get(Calendar.HOUR_OF_DAY)+":"+String.format("%02d", c.get(Calendar.MINUTE)));
								
							}
							else{
								// A due time earlier than today's midnight plus 86400 milliseconds
								// gets a red Overdue prefix; the weekday and date are appended
								// after it either way.
								if (current.getTimeInMillis()+ 86400> c.getTimeInMillis()) {
									eventTime.setTextColor(Color.rgb(185, 0, 15));
									eventTime.setText(mContext.getResources().getString(R.string.Overdue)+" ");
								}
								if (c.get(Calendar.YEAR) != current.get(Calendar.YEAR)) {
									// DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1
									// indexes a seven-entry weekdays array. The year is added only
									// when it differs from the current one.
									eventTime.append(weekdays[c.get(Calendar.DAY_OF_WEEK) - 1]+" "+c.get(Calendar.YEAR)+mContext.getResources().getString(R.string.year));
								}else{
									eventTime.append(weekdays[c.get(Calendar.DAY_OF_WEEK)-1]+" ");
								}
								
								// Calendar.MONTH is zero-based, so March (2) is shown as 3;
								// minutes are zero-padded, e.g. 9:05.
								eventTime.append(	(c.get(Calendar.MONTH) + 1) + mContext.getResources().getString(R.string.month) + 
													c.get(Calendar.DATE)+ mContext.getResources().getString(R.string.date)+
													"  "+c.get(Calendar.HOUR_OF_DAY)+":"+String.format("%02d", c.get(Calendar.MINUTE)));
								
							}
						}
						checked.setImageResource(R.drawable.checkbox_60x60_off); //checked = 0 
						}else{
							item.setBackgroundColor(Color.TRANSPARENT);
							checked.setImageResource(R.drawable.checkbox_60x60_on); //checked = 1 
						}
						
				// The listener reacts only to its first tap, since isClick is never cleared.
				// Further taps on that row are ignored until the list is rebuilt with new
				// listeners after the edit finishes.
				checked.setOnClickListener(new OnClickListener()
				{
					private boolean isClick = false;
					public void onClick(final View v)
					{
						 if(!isClick){
							 isClick = true;
							 int i = (Integer) checked.getTag(); 
							 String checkedStatus = fileList.get(i).get("Checked").toString();
							 if(checkedStatus.equals("0")){
							 	checkedStatus="1";
							 	item.setBackgroundColor(Color.TRANSPARENT);
								checked.setImageResource(R.drawable.checkbox_60x60_on); //checked = 1 
							 }else if(checkedStatus.equals("1")){
								 checkedStatus ="0";
								 checked.setImageResource(R.drawable.checkbox_60x60_off); //checked = 0 
							 }
							// The cached map is updated at once so the row stays consistent before
							// the server edit and reload complete; the new value goes to
							// editToDoTask as its checked argument.
							fileList.get(i).put("Checked", checkedStatus);
							EditToDoTask mEditToDoTask = new EditToDoTask();
							mEditToDoTask.execute(fbid, mListId, checkedStatus); 
						 
						
						 }}});
				item.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						// Records which task the detail dialog will show once GetToDoTask
						// succeeds.
						ListID = mListId;
						item.requestFocus();
						GetToDoTask mGetToDoTask = new GetToDoTask();
						mGetToDoTask.execute(fbid, mListId);
						
					}});
				
				ToDoLinearLayout.addView(Layout);
			}
			
			lock = false;
		}

	};
	
	
	/**
	 * Runs on the UI thread after GetToDoTask succeeds. TAG_PopupToDoDialog lets only one detail
	 * dialog exist at a time and is cleared when that dialog is dismissed.
	 */
	private Handler getToDoHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(!TAG_PopupToDoDialog){
				TAG_PopupToDoDialog = true;
				mPopupToDoDialog = new PopupToDoDialog(mContext, R.style.Dialog_Fullscreen,ListID,memberID,todoTask,dueDate,todoNotify,notifyTime,checked,currentEventList,all_Family);
				mPopupToDoDialog.setRefreshHandler(refreshHandler);
				mPopupToDoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						TAG_PopupToDoDialog = false;
					}
				});
				mPopupToDoDialog.show();
			}
			}
		};
		/**
		 * True from the moment a detail dialog is created until it is dismissed.
		 */
		private boolean TAG_PopupToDoDialog;

	public CalendarToDoView(Context context) {
		super(context);
		mContext = context;
	}

	public CalendarToDoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Must be called once the child views are in place, since every findViewById here expects
	 * them. Calling it again rebinds the listeners and starts another list fetch.
	 */
	public void init() {
		viewOnlyMode = BenQUser.getViewOnlyMode();
		fbid = BenQUser.getFamilyboardID();
		memberId = BenQUser.getMemberId();
		btn_ok = (Button) findViewById(R.id.btn_ok);
		addToDoEditText = (EditText) findViewById(R.id.editText1);
		btn_speak = (ImageView) findViewById(R.id.btn_speak);
		ToDoLinearLayout = (LinearLayout) findViewById(R.id.todo_list);
		editRelativeLayout = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		editRemaining = (TextView) findViewById(R.id.editRemaining);
		refreshHandler = new Handler(){
			public void handleMessage(Message msg) {
				if (msg.what == 0x6F) {
					ExecuteGetCalendarToDoList();
				}
			super.handleMessage(msg);
			}
		};
		onPrepare();

	}
	
	/**
	 * Applies view-only mode, reads the family mode into range, wires each input control, and
	 * finally requests the list. It depends on the views bound in init().
	 */
	public void onPrepare() {
		CheckViewOnlyMode();
		range = BenQUser.getFamilyMode();
		// Pressing Enter or the D-pad centre submits non-empty text as a new task assigned to the
		// current member.
		addToDoEditText.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 23 and 66 are KeyEvent.KEYCODE_DPAD_CENTER and KEYCODE_ENTER. onKey sees both
				// the down and the up event; the first clears the field, so the second finds it
				// empty and only restyles it.
				if (keyCode == 23||keyCode == 66) {

					String TaskTitle = addToDoEditText.getText().toString();
					if (TaskTitle.length()>0 && editEnable == true) {
							Log.e(TAG, "addToDoEditText  TaskTitle:" + TaskTitle+ " TaskTitle size:" + TaskTitle.length());
							editEnable = false;
							AddToDoTask mAddToDoTask = new AddToDoTask();
							// Arguments map to addToDoTask: family board id, title, empty due
							// date, empty notify, and the member as both creator and sole
							// attendee.
							mAddToDoTask.execute(fbid, TaskTitle,"", "",memberId,memberId);
							addToDoEditText.setText("");
							InputMethodManager in = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);  
							in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
							editEnable = true;
							// Returning true consumes the key event, so later handling of it is
							// skipped.
							return true;
					}else{
						editRelativeLayout.setBackgroundResource(R.drawable.setting_textfield_bg_typing);
						editRemaining.setVisibility(View.VISIBLE);
						addToDoEditText.setTextColor(Color.rgb(71, 56, 48));
					}
				}
				return false;
			}
		});
		addToDoEditText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				editRelativeLayout.setBackgroundResource(R.drawable.setting_textfield_bg_typing);
				editRemaining.setVisibility(View.VISIBLE);
				addToDoEditText.setTextColor(Color.rgb(71, 56, 48));
				return false;
			}
		});
		// Fires both when the field gains focus and when it loses focus. In either case any
		// non-empty text is submitted; otherwise the field returns to its normal background.
		addToDoEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				String TaskTitle = addToDoEditText.getText().toString();
				if (TaskTitle.length()>0 && editEnable == true) {
						editEnable = false;
						AddToDoTask mAddToDoTask = new AddToDoTask();
						mAddToDoTask.execute(fbid, TaskTitle,"", "",memberId,memberId);
						addToDoEditText.setText("");
						InputMethodManager in = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);  
						in.hideSoftInputFromWindow(addToDoEditText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
						editEnable = true;
				}
				else{
					editRelativeLayout.setBackgroundResource(R.drawable.setting_textfield_bg_normal);
					addToDoEditText.setTextColor(Color.rgb(71, 56, 48));
				}
			}
		});
		
		// limits the task title to 70 bytes in GBK encoding
		addToDoEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(addToDoEditText.isFocused()){
					addToDoEditText.setTextColor(Color.BLACK);
					addToDoEditText.setCursorVisible(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				try {
					// s is the text before the edit. In GBK, ASCII characters take one byte and
					// Chinese characters two, so 35 Chinese characters reach the 70-byte limit.
					if (s.toString().getBytes("GBK").length > 70){
						Log.i(TAG, "TAG  beforeTextChanged limitMax=true");
						limitMax = true;
					}else{
						limitMax = false;
					}	
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
				try {
					String full = addToDoEditText.getText().toString();
					if(!limitMax){
						// Empty text shows the full allowance of 70.
						if(s.toString().getBytes("GBK").length == 0){
							editRemaining.setText(String.valueOf(70));
						}else{
							if (s.toString().getBytes("GBK").length > 70){
								// Removes characters from the end until the text fits; e.g. 36
								// Chinese characters (72 bytes) lose one and leave 0 remaining.
								// The setText below re-enters this watcher: its beforeTextChanged
								// still sees the 72-byte text and sets limitMax, so that nested
								// afterTextChanged does nothing.
								while (full.getBytes("GBK").length > 70) {
									full = full.substring(0, full.length() - 1);
								}
								editRemaining.setText(String.valueOf(70-full.getBytes("GBK").length));
								addToDoEditText.setText(full);
								addToDoEditText.setSelection(addToDoEditText.getText().toString().length());
						
							}else{
								editRemaining.setText(String.valueOf(70-s.toString().getBytes("GBK").length));
							}	
						}
					}
				
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
		
		  // Submits on ACTION_DOWN and returns false, so the button's own touch and click handling
		  // still run.
		  btn_ok.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					String TaskTitle = addToDoEditText.getText().toString();
					if (TaskTitle.length()>0 && editEnable == true) {
						Log.e(TAG, "addToDoEditText  TaskTitle:" + TaskTitle+ " TaskTitle size:" + TaskTitle.length());
						editEnable = false;
						AddToDoTask mAddToDoTask = new AddToDoTask();
						mAddToDoTask.execute(fbid, TaskTitle,"", "",memberId,memberId);
						addToDoEditText.setText("");
						InputMethodManager in = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);  
						in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
						editEnable = true;
					}
					if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
						editRelativeLayout.setBackgroundResource(R.drawable.setting_textfield_bg_typing);
						editRemaining.setVisibility(View.VISIBLE);
						addToDoEditText.setTextColor(Color.rgb(71, 56, 48));
					}
					} 
				return false;
			}});
		
		btn_speak.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks that some installed activity handles speech recognition before launching
				// it; if none does, an error is written into the field and shown as a toast.
				PackageManager pm = mContext.getPackageManager();
				List<ResolveInfo> activities = pm.queryIntentActivities(
						new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
				if (activities.size() == 0) {
					addToDoEditText.setText("RecognizerIntent NOT Found!");
					Toast.makeText(mContext, "RecognizerIntent NOT Found!",
							Toast.LENGTH_LONG).show();
				} else {
					// Starting the recogniser needs mContext to be an Activity. Any exception,
					// including a failed cast, is caught, and its message is shown in the field
					// and in a toast. The result returns to that Activity under
					// VOICE_RECOGNITION_REQUEST_CODE.
					try {
						Intent intent = new Intent(
								RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
						intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
								RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
						// Asks for a single best match from a free-form language model.
						intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
						intent.putExtra(RecognizerIntent.EXTRA_PROMPT,mContext.getResources().getString(R.string.prompt));
						((Activity) mContext).startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
					} catch (Exception e) {
						addToDoEditText.setText("" + e.getMessage());
						Toast.makeText(mContext, e.getMessage(),Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
		// The family-mode button is a static view on CalendarActivity, so this replaces any
		// listener it had. A range of "1" switches to "0" and anything else to "1"; range is then
		// reread and the list reloaded.
		CalendarActivity.familyMode.setOnClickListener(new View.OnClickListener(){
		public void onClick(View v)
			{
					if("1".equals(range)){
						BenQUser.setFamilyMode("0");
						CalendarActivity.familyMode.setImageResource(R.drawable.calendar_private);	
						Toast.makeText(mContext, CalendarToDoView.this.getResources().getString(R.string.to_public_mode), Toast.LENGTH_SHORT).show();
					}else{
						BenQUser.setFamilyMode("1");
						CalendarActivity.familyMode.setImageResource(R.drawable.calendar_public);	
						Toast.makeText(mContext, CalendarToDoView.this.getResources().getString(R.string.to_private_mode), Toast.LENGTH_SHORT).show();
					}
					range = BenQUser.getFamilyMode();
					ExecuteGetCalendarToDoList();
					}}); 
		// The first fetch is requested only after all listeners are attached.
		ExecuteGetCalendarToDoList();
	}
	
	/**
	 * A new task is made on each call because an AsyncTask instance can run only once.
	 */
	public void ExecuteGetCalendarToDoList(){
		mGetCalendarListTask = new GetCalendarToDoListTask();
		mGetCalendarListTask.execute(fbid, range, memberId);
		}
	
	public void setText(String str) {
		addToDoEditText.setText(str);
	}
	
	
	/**
	 * Its onPostExecute only logs; the rows are rebuilt through showcurrentFileListHandler, which
	 * the listener in getTodoList posts to.
	 */
	public class GetCalendarToDoListTask extends AsyncTask<String, Void, Boolean>
	{
		 protected Boolean doInBackground(String... params)
		 {
			return getTodoList(params[0], params[1], params[2]);
		 }
		 protected void onPostExecute(Boolean result)
		 {
			super.onPostExecute(result);
			
			if(result == true)
			{  
				Log.d(TAG, "CalenderToDoView  GetCalendarListTask originalFileList.size="+originalFileList.size());
			}
			else
			{  
				Log.d(TAG, "CalenderToDoView  GetCalendarListTask fail!");
			}
			
		}
    } 
	
	/**
	 * Fetches one task's details; success posts to getToDoHandler, which opens the dialog.
	 */
	public class GetToDoTask extends AsyncTask<String, Void, Boolean>
	{
		protected Boolean doInBackground(String... params)
		{
			return getToDoTask(params[0],params[1]);
		 }
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			
			if(result == true)
			{  
				Log.d(TAG, "TAG  GetEventTask success!");
				getToDoHandler.sendEmptyMessage(0);
			}else
			{  
				Log.d(TAG, "TAG  GetEventTask fail!");
			}
			
		}
    } 
	
	/**
	 * Sends a new checked state and reloads the list whether the edit succeeded or not, so the
	 * rows match the server.
	 */
	public class EditToDoTask extends AsyncTask<String, Void, Boolean>
	{
		protected Boolean doInBackground(String... params)
		{
			return editToDoTask(params[0],params[1],params[2]);
		 }
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			
			if(result == true)
			{  
				ExecuteGetCalendarToDoList();
				// On success, the alarm setup is rebuilt from the context and told to update its
				// alarms.
				mCalandarAlarmSetup = new CalandarAlarmSetup(mContext);
				
				// notifyTime holds the value last loaded by getToDoTask; here c is read only by
				// the log line below.
				c.setTimeInMillis(Long.valueOf(notifyTime+"000"));
		    	mCalandarAlarmSetup.UpdateAlarm(); 
		    	
				Log.d(TAG, "TAG  editToDooTask success!"+c.getTime());
			}else
			{  
				Log.d(TAG, "TAG  editToDooTask fail!");
				ExecuteGetCalendarToDoList();
			}
			
		}
    } 
	

	/**
	 * Creates a task and reloads the list only on success; a failed add leaves the shown list as
	 * it was.
	 */
	public class AddToDoTask extends AsyncTask<String, Void, Boolean>
	{
		protected Boolean doInBackground(String... params)
		{
			return addToDoTask(params[0],params[1],params[2],params[3],params[4],params[5]);
		 }
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			
			if(result == true)
			{  
				ExecuteGetCalendarToDoList();
				Log.d(TAG, "TAG  AddToDoTask success!");
			}
			else
			{  
				Log.d(TAG, "TAG  AddToDoTask fail!");
			}
			
		}
    } 
	
	/**
	 * Runs inside doInBackground. On event code 1 the listener stores the list found under the
	 * result key and posts to showcurrentFileListHandler, so the rows are rebuilt on the view's
	 * thread.
	 */
	public boolean getTodoList(String fbid,String range,String memberid){
		result_success = false;
		ResultController control = new ResultController(mContext,
				"http://vod.example/tvservice_api/api/response.php");
		control.getTodoList(fbid,range,memberid, new ExecuteListener() {

			@Override
			public void executeFinished(int eventCode,
					HashMap<String, Object> result) {
				if (eventCode == 1) {
					result_success = true;
					originalFileList = (ArrayList<HashMap<String, Object>>) result.get("result");
					showcurrentFileListHandler.sendEmptyMessage(0);
				} else {
					result_success = false;
				}
			}
		});
		return result_success;
	}
	
	/**
	 * Sends the checked value "0" or "1" for one task id; event code 1 counts as success.
	 */
	public boolean editToDoTask(String fbid,String todoid,String checked){
		result_success = false;
		ResultController control = new ResultController(mContext,
				"http://vod.example/tvservice_api/api/response.php");
		control.editTodo(fbid,todoid,checked, new ExecuteListener() {

			@Override
			public void executeFinished(int eventCode,
					HashMap<String, Object> result) {
				Log.d(TAG, "TAG  eventCode :"+ eventCode);
				if(eventCode == 1){
					Log.d(TAG, "TAG  edit to do success");
					result_success = true;
				}else{
					Log.d(TAG, "TAG edit to do fail");
					result_success = false;
				}
			}
		});
		
		return result_success;
	}
	
	/**
	 * On event code 1, memberID comes from the first entry of the result list, so that list must
	 * have at least one entry. The other detail fields come from top-level keys of the response.
	 */
	public boolean getToDoTask(String fbid,String todoid){
		result_success = false;
		ResultController control = new ResultController(mContext,
				"http://vod.example/tvservice_api/api/response.php");
		control.getTodo(fbid,todoid, new ExecuteListener() {

			@Override
			public void executeFinished(int eventCode,
					HashMap<String, Object> result) {
				Log.d(TAG, "TAG  eventCode :"+ eventCode);
				if(eventCode == 1){
					currentEventList = (ArrayList<HashMap<String, Object>>) result.get("result");
					memberID = Integer.valueOf(currentEventList.get(0).get("MemberID").toString());
					todoTask = (String) result.get("Task");
					dueDate = (String) result.get("DueDate");
					todoNotify = (String) result.get("Notify");
					notifyTime = (String) result.get("NotificationTime");
					checked = (String) result.get("Checked");
					all_Family = (String) result.get("AllFamily");
					Log.e(TAG,"getToDoTaskcurrentEventList = "+String.valueOf(currentEventList));
					result_success = true;
				}else{
					result_success = false;
				}
			}
		});
		return result_success;
	}
	
	/**
	 * The submit paths pass the member id as both creator and attendees; event code 1 counts as
	 * success.
	 */
	public boolean addToDoTask(String fbid,String task,String duedate,String notify,final String creator,String attendees){
		result_success = false;
		ResultController control = new ResultController(mContext,
				"http://vod.example/tvservice_api/api/response.php");
		control.addTodo(fbid,task,duedate,notify,creator,attendees, new ExecuteListener() {

			@Override
			public void executeFinished(int eventCode,
					HashMap<String, Object> result) {
				Log.d(TAG, "TAG  eventCode :"+ eventCode);
				if(eventCode == 1){
					result_success = true;
				}else{
					result_success = false;
				}
			}
		});
		
		return result_success;
	}

	/**
	 * Callback type that receives an item position; setOnCalendarItemClickListener stores one in
	 * itemClickListener.
	 */
	public interface OnCalendarItemClickListener {
		public void onClick(int position);
	}

	public void setOnCalendarItemClickListener(
			OnCalendarItemClickListener listener) {
		itemClickListener = listener;
	}
	
	 /**
	  * In view-only mode the add field cannot take focus or input and shows no hint; otherwise it
	  * is enabled and shows the add-task hint.
	  */
	 private void CheckViewOnlyMode(){
			if (viewOnlyMode){
				addToDoEditText.setFocusable(false);
				addToDoEditText.setEnabled(false);
				addToDoEditText.setHint("");
			}else{
				addToDoEditText.setFocusable(true);
				addToDoEditText.setEnabled(true);
				addToDoEditText.setHint(R.string.Add_a_New_Task);
			}
		} 

	/**
	 * Delegates to the dialog, which is assigned only when getToDoHandler first opens one, so call
	 * this after a task's detail has been shown.
	 */
	public FamilyBoardVideoPlayerController.callAddVirtualMemberDialog getcallAddVirtualMemberDialog(){
		return mPopupToDoDialog.getcallAddVirtualMemberDialog();
	}
	
	/**
	 * Same precondition as above: a detail dialog must have been opened at least once.
	 */
	public void dialogDismiss(){
		mPopupToDoDialog.dialogDismiss();
	}   
	
	
}

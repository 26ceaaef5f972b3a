/*
 * Shows one Sunday-to-Saturday week of calendar events and to-dos inside a LinearLayout, with
 * buttons to step a week back or forward, pick a date, jump to the current week and switch the
 * family/private range. The caller must call init() once the child views exist, because init()
 * looks up every child view and registers every listener. A week change stores the range in
 * setCalendarListDate and then calls performCalendarListDate, which runs GetCalendarListTask. That
 * task calls getCalendarList, which splits the returned rows into seven per-day lists and posts
 * one message per day column so setupEventItem can inflate the rows. Tapping a row fetches its
 * details through GetEventTask or GetToDoTask, and a handler then opens a popup dialog; showView
 * records which dialog is open.
 */
package com.BraroVex.FAMImobile.Calendar;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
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
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.VideoPlayer.FamilyBoardVideoPlayerController;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Week view that keeps its own Calendar fields for the shown week and passes data between
 * background tasks, listener callbacks and Handlers through instance fields.
 */
public class CalendarWeekView extends LinearLayout {

	/**
	 * Static, so the start and end of the fetched range (epoch milliseconds) are shared by every
	 * instance of this view; setCalendarListDate writes them and performCalendarListDate reads
	 * them.
	 */
	private static Long startCalendarListTime;
	private static Long endCalendarListTime;
	private String TAG = "CalendarWeekView";

	private ResultController control;
	private boolean result_success;

	/**
	 * Detail lists from the last event or to-do fetch; getEventHandler and getToDoHandler pass
	 * them to the popup dialogs.
	 */
	private ArrayList<HashMap<String, Object>> currentEventList;
	private ArrayList<HashMap<String, Object>> currentToDoList;

	
	/**
	 * Rows of the shown week split by day, FileList1 for Sunday through FileList7 for Saturday;
	 * getCalendarList rebuilds all seven on each successful fetch, and they stay null until then.
	 */
	private ArrayList<HashMap<String, Object>> FileList1;
	private ArrayList<HashMap<String, Object>> FileList2;
	private ArrayList<HashMap<String, Object>> FileList3;
	private ArrayList<HashMap<String, Object>> FileList4;
	private ArrayList<HashMap<String, Object>> FileList5;
	private ArrayList<HashMap<String, Object>> FileList6;
	private ArrayList<HashMap<String, Object>> FileList7;

	/**
	 * Per-day containers that receive the inflated event rows; their tag's fourth character ("1"
	 * to "7") picks the matching FileList.
	 */
	private LinearLayout[] mLinearLayout = new LinearLayout[7];
	/**
	 * Per-day column layouts; init assigns them, and nothing else in this class reads them.
	 */
	private LinearLayout[] nLinearLayout = new LinearLayout[7];

	private CalandarAlarmSetup mCalandarAlarmSetup;

	private Context mContext;
	/**
	 * Set to the first shown day in init, reset to now by the today button, and overwritten with a
	 * notification time after a to-do edit.
	 */
	private Calendar c = Calendar.getInstance(Locale.getDefault());
	/**
	 * Reference date whose week is shown; the arrows move it by seven days, and the date picker
	 * and today button replace it before init() runs again.
	 */
	private Calendar calendar = Calendar.getInstance(Locale.getDefault());
	/**
	 * Scratch calendar walked day by day to fill the seven day-number labels.
	 */
	private Calendar calendar_Temp = Calendar.getInstance(Locale.getDefault());
	/**
	 * Sunday and Saturday of the shown week; dayStartMillis derives all day boundaries from
	 * calendar_Sun.
	 */
	private Calendar calendar_Sun = Calendar.getInstance(Locale.getDefault());
	private Calendar calendar_Sat = Calendar.getInstance(Locale.getDefault());

	private TextView dateMonth;
	private TextView mTodayButton;

	private ImageView PreviousDay;
	private ImageView NextDay;

	private String checkedStatus;

	/**
	 * Read once at construction and again at the start of each init() call, so a later init picks
	 * up changed account values.
	 */
	private String fbid = BenQUser.getFamilyboardID();
	private String memberId = BenQUser.getMemberId();
	private Boolean viewOnlyMode = BenQUser.getViewOnlyMode();

	/**
	 * Family mode string sent as the range parameter; the toggle treats "1" and any other value as
	 * its two states.
	 */
	private String range;

	/**
	 * Handed to every dialog this view opens; a message with what == 111 triggers a refetch of the
	 * week.
	 */
	private Handler refreshHandler = null;

	/**
	 * Field named the same as its type; instance method calls on NewEventDialog below resolve to
	 * this field.
	 */
	private NewEventDialog NewEventDialog = null;
	private PopupEventDialog mPopupEventDialog = null;
	private PopupToDoDialog mPopupToDoDialog = null;

	// determine mode
	private String all_Family = "";

	public CalendarWeekView(Context context) {
		super(context);
		mContext = context;
	}

	public CalendarWeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Rebuilds the view state: computes the week around calendar, writes the header and day
	 * numbers, starts a fetch, and registers every click listener. The date picker and today
	 * button call it again, which reassigns the handler and all listeners.
	 */
	public void init() {
		fbid = BenQUser.getFamilyboardID();
		memberId = BenQUser.getMemberId();
		viewOnlyMode = BenQUser.getViewOnlyMode();

		PreviousDay = (ImageView) findViewById(R.id.previousday);
		NextDay = (ImageView) findViewById(R.id.nextday);
		mTodayButton = (TextView) findViewById(R.id.imageButton1);
		dateMonth = (TextView) findViewById(R.id.date_and_month);
		nLinearLayout[0] = (LinearLayout) findViewById(R.id.LinearLayout1);
		nLinearLayout[1] = (LinearLayout) findViewById(R.id.LinearLayout2);
		nLinearLayout[2] = (LinearLayout) findViewById(R.id.LinearLayout3);
		nLinearLayout[3] = (LinearLayout) findViewById(R.id.LinearLayout4);
		nLinearLayout[4] = (LinearLayout) findViewById(R.id.LinearLayout5);
		nLinearLayout[5] = (LinearLayout) findViewById(R.id.LinearLayout6);
		nLinearLayout[6] = (LinearLayout) findViewById(R.id.LinearLayout7);

		mLinearLayout[0] = (LinearLayout) findViewById(R.id.Layout1);
		mLinearLayout[1] = (LinearLayout) findViewById(R.id.Layout2);
		mLinearLayout[2] = (LinearLayout) findViewById(R.id.Layout3);
		mLinearLayout[3] = (LinearLayout) findViewById(R.id.Layout4);
		mLinearLayout[4] = (LinearLayout) findViewById(R.id.Layout5);
		mLinearLayout[5] = (LinearLayout) findViewById(R.id.Layout6);
		mLinearLayout[6] = (LinearLayout) findViewById(R.id.Layout7);

		// Runs on the thread that called init; after a refetch it also clears showView so a new
		// dialog may open.
		refreshHandler = new Handler() {

			@Override
			public void handleMessage(final Message msg) {
				// Only this message code causes a refresh; other codes are passed to the default
				// handler.
				if (msg.what == 111) {
					performCalendarListDate();
					showView = null;
				}
				super.handleMessage(msg);
			}
		};

		// Both ends start from calendar's instant and keep its time of day; only the date is
		// moved.
		calendar_Sun.setTimeInMillis(calendar.getTimeInMillis());
		calendar_Sat.setTimeInMillis(calendar.getTimeInMillis());
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so for a Wednesday (4) this moves back
		// 3 days to Sunday and the next line moves forward 3 days to Saturday.
		calendar_Sun.add(Calendar.DAY_OF_MONTH, -calendar.get(Calendar.DAY_OF_WEEK) + 1);
		calendar_Sat.add(Calendar.DAY_OF_MONTH, -calendar.get(Calendar.DAY_OF_WEEK) + 7);

		// Sunday at 00:00:00; the millisecond field is left as it was when calendar_Temp was
		// created.
		calendar_Temp.set(calendar_Sun.get(Calendar.YEAR), calendar_Sun.get(Calendar.MONTH),
				calendar_Sun.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

		mContext.getResources().getStringArray(R.array.month);
		Long calendarTempMillis = calendar_Temp.getTimeInMillis();
		c.setTimeInMillis(calendar_Temp.getTimeInMillis());

		// Header text, for example " 2024/3/3 - 2024/3/9"; MONTH is zero-based, hence the +1.
		dateMonth.setText(" " + calendar_Sun.get(Calendar.YEAR) + "/" + (calendar_Sun.get(Calendar.MONTH) + 1) + "/"
				+ calendar_Sun.get(Calendar.DAY_OF_MONTH) + " - " + calendar_Sat.get(Calendar.YEAR) + "/"
				+ (calendar_Sat.get(Calendar.MONTH) + 1) + "/" + calendar_Sat.get(Calendar.DAY_OF_MONTH));
		// Step back one day so the loop's add-before-use first shows Sunday itself.
		calendar_Temp.add(Calendar.DAY_OF_MONTH, -1);

		// Labels are found by tag: "1".."7" for the weekday name and "10".."70" for the day
		// number, filled Sunday to Saturday.
		for (int i = 1; i <= 7; i++) {
			calendar_Temp.add(Calendar.DAY_OF_MONTH, 1);
			String[] weekdays = mContext.getResources().getStringArray(R.array.weekdays_title);
			TextView mTextView = (TextView) findViewWithTag("" + i);
			TextView mTextViewDay = (TextView) findViewWithTag(i + "0");
			mTextView.setText(weekdays[i - 1]);
			// Zero-padded to two digits, so day 5 shows as "05".
			mTextViewDay.setText(String.format("%02d", calendar_Temp.get(Calendar.DAY_OF_MONTH)));
			Log.e(TAG, "mTextViewDay.getText() = " + mTextViewDay.getText());
		}

		control = new ResultController(mContext, "http://service.example/tvservice_api/api/response.php");
		// 604799000 ms is 7 days minus one second (604800000 - 1000), so the range ends at
		// Saturday 23:59:59 of this week.
		setCalendarListDate(calendarTempMillis, calendarTempMillis + 604799000);
		// The range must be read before performCalendarListDate, which sends it as a request
		// parameter.
		range = BenQUser.getFamilyMode();
		performCalendarListDate();
		// The new-event button lives on the activity as a static field; the dialog starts at
		// calendar's current time.
		CalendarActivity.newEvent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e(TAG, "newEvent   calendar.getTimeInMillis()" + calendar.getTimeInMillis());

				// Blocks a second new-event dialog while one is already open; showView is cleared
				// on dismiss or on a refresh message.
				if (showView != ShowView.NewEvent) {
					showView = ShowView.NewEvent;
					NewEventDialog = new NewEventDialog(mContext, R.style.Dialog_Fullscreen, calendar
							.getTimeInMillis());
					NewEventDialog.setRefreshHandler(refreshHandler);
					NewEventDialog.setOnDismissListener(dismissed);
					NewEventDialog.show();
				}

			}
		});
		// Flips the stored mode between "1" and "0", updates the icon and shows a toast, then
		// rereads the mode and fetches the week again with the new range.
		CalendarActivity.familyMode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "1" switches to "0" with the private icon; any other value, including null,
				// switches to "1".
				if ("1".equals(range)) {
					BenQUser.setFamilyMode("0");
					CalendarActivity.familyMode.setImageResource(R.drawable.calendar_private);
					Toast.makeText(mContext, getResources().getString(R.string.to_public_mode), Toast.LENGTH_SHORT)
							.show();
				} else {
					BenQUser.setFamilyMode("1");
					CalendarActivity.familyMode.setImageResource(R.drawable.calendar_public);
					Toast.makeText(mContext, getResources().getString(R.string.to_private_mode), Toast.LENGTH_SHORT)
							.show();
				}

				range = BenQUser.getFamilyMode();
				performCalendarListDate();
			}
		});

		// Moves the week back seven days, fetches it, then rewrites the header and the seven day
		// labels.
		PreviousDay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// calendar moves as well so the new-event dialog and the today check follow the
				// shown week.
				calendar.add(Calendar.DAY_OF_MONTH, -7);
				calendar_Sun.add(Calendar.DAY_OF_MONTH, -7);
				calendar_Sat.add(Calendar.DAY_OF_MONTH, -7);

				mContext.getResources().getStringArray(R.array.month);
				// Midnight of the new Sunday becomes the start of the fetch range.
				calendar_Temp.set(calendar_Sun.get(Calendar.YEAR), calendar_Sun.get(Calendar.MONTH), calendar_Sun
						.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
				try {
					// An IllegalStateException from starting the fetch is logged, and the header
					// and labels are still updated.
					setCalendarListDate(calendar_Temp.getTimeInMillis(), calendar_Temp.getTimeInMillis() + 604799000);
					performCalendarListDate();
				} catch (IllegalStateException e) {
					Log.e(TAG, "CalenderWeekView  IllegalStateException e :" + e.toString());
				}
				dateMonth.setText(" " + calendar_Sun.get(Calendar.YEAR) + "/" + (calendar_Sun.get(Calendar.MONTH) + 1)
						+ "/" + calendar_Sun.get(Calendar.DAY_OF_MONTH) + " - " + calendar_Sat.get(Calendar.YEAR) + "/"
						+ (calendar_Sat.get(Calendar.MONTH) + 1) + "/" + calendar_Sat.get(Calendar.DAY_OF_MONTH));
				// Same one-day step back as in init so the loop starts on Sunday.
				calendar_Temp.add(Calendar.DAY_OF_MONTH, -1);

				for (int i = 1; i <= 7; i++) {
					calendar_Temp.add(Calendar.DAY_OF_MONTH, 1);
					String[] weekdays = mContext.getResources().getStringArray(R.array.weekdays_title);
					TextView mTextView = (TextView) findViewWithTag("" + i);
					TextView mTextViewDay = (TextView) findViewWithTag(i + "0");
					mTextView.setText(weekdays[i - 1]);
					mTextViewDay.setText(String.format("%02d", calendar_Temp.get(Calendar.DAY_OF_MONTH)));
				}

			}

		});

		// Same as the previous-week handler but seven days forward; here the header is written
		// before the fetch starts.
		NextDay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calendar.add(Calendar.DAY_OF_MONTH, 7);
				calendar_Sun.add(Calendar.DAY_OF_MONTH, 7);
				calendar_Sat.add(Calendar.DAY_OF_MONTH, 7);

				mContext.getResources().getStringArray(R.array.month);

				// calendar_Sun and calendar_Sat were already moved, so the header shows the new
				// week.
				dateMonth.setText(" " + calendar_Sun.get(Calendar.YEAR) + "/" + (calendar_Sun.get(Calendar.MONTH) + 1)
						+ "/" + calendar_Sun.get(Calendar.DAY_OF_MONTH) + " - " + calendar_Sat.get(Calendar.YEAR) + "/"
						+ (calendar_Sat.get(Calendar.MONTH) + 1) + "/" + calendar_Sat.get(Calendar.DAY_OF_MONTH));

				// Reset to Sunday midnight before the range is computed.
				calendar_Temp.set(calendar_Sun.get(Calendar.YEAR), calendar_Sun.get(Calendar.MONTH), calendar_Sun
						.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

				try {
					setCalendarListDate(calendar_Temp.getTimeInMillis(), calendar_Temp.getTimeInMillis() + 604799000);
					performCalendarListDate();
				} catch (IllegalStateException e) {
					Log.e(TAG, "CalenderWeekView  IllegalStateException e :" + e.toString());
				}
				// Step back one day so the loop's first add lands on Sunday.
				calendar_Temp.add(Calendar.DAY_OF_MONTH, -1);

				for (int i = 1; i <= 7; i++) {
					calendar_Temp.add(Calendar.DAY_OF_MONTH, 1);
					String[] weekdays = mContext.getResources().getStringArray(R.array.weekdays_title);
					TextView mTextView = (TextView) findViewWithTag("" + i);
					TextView mTextViewDay = (TextView) findViewWithTag(i + "0");
					mTextView.setText(weekdays[i - 1]);
					mTextViewDay.setText(String.format("%02d", calendar_Temp.get(Calendar.DAY_OF_MONTH)));
				}
			}
		});

		// Tapping the header opens a date picker at the shown Sunday.
		dateMonth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// DateDialog receives a zero-based month, the same as Calendar.MONTH.
				DateDialog myDateDialog = new DateDialog(mContext, calendar_Sun.get(Calendar.YEAR), calendar_Sun
						.get(Calendar.MONTH), calendar_Sun.get(Calendar.DAY_OF_MONTH));

				myDateDialog.show();

				myDateDialog.setDateListener(new DateListener() {

					@Override
					public void onDate(int year, int month, int day) {
						Log.d(TAG, "TAG:" + year + "," + (month + 1) + "," + day);
						// The chosen date becomes the reference at midnight; init() then
						// recomputes the Sunday to Saturday week around it.
						calendar.set(year, month, day, 0, 0, 0);

						// Runs the full setup again, including a fresh fetch and re-registered
						// listeners.
						init();

					}
				});

			}

		});

		// Jumps back to the week containing today.
		mTodayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both calendars are replaced with new instances set to now before init rebuilds
				// the week.
				c = Calendar.getInstance(Locale.getDefault());
				calendar = Calendar.getInstance(Locale.getDefault());
				init();
			}
		});

	}

	/**
	 * Called from GetCalendarListTask.doInBackground. It returns result_success as it stands when
	 * the controller call returns, which is true only if the listener has already run with event
	 * code 1.
	 */
	public boolean getCalendarList(String fbid, String range, String memberid, String sdate, String edate) {

		result_success = false;

		// The two empty strings are passed to the controller unchanged; the listener receives the
		// response map.
		control.getCalendarList(fbid, range, memberid, sdate, edate, "", "", new ExecuteListener() {

			public void executeFinished(int eventCode, HashMap<String, Object> result) {

				Log.d(TAG, "CalenderWeekView  eventCode : " + eventCode);

				if (eventCode == 1) {
					result_success = true;

					
					// The "result" entry is expected to hold a list of row maps; a null list skips
					// the split and leaves the containers as they were.
					ArrayList<HashMap<String, Object>> currentFileList = (ArrayList<HashMap<String, Object>>) result
							.get("result");
					
					FileList1 = new ArrayList<HashMap<String, Object>>();
					FileList2 = new ArrayList<HashMap<String, Object>>();
					FileList3 = new ArrayList<HashMap<String, Object>>();
					FileList4 = new ArrayList<HashMap<String, Object>>();
					FileList5 = new ArrayList<HashMap<String, Object>>();
					FileList6 = new ArrayList<HashMap<String, Object>>();
					FileList7 = new ArrayList<HashMap<String, Object>>();

					Calendar calendar_Temp_Previous = Calendar.getInstance();
					// Check in range
					calendar_Temp.set(calendar_Sun.get(Calendar.YEAR), calendar_Sun.get(Calendar.MONTH), calendar_Sun
							.get(Calendar.DAY_OF_MONTH) + 1, 0, 0, 0);
					calendar_Temp_Previous.set(calendar_Sun.get(Calendar.YEAR), calendar_Sun.get(Calendar.MONTH),
							calendar_Sun.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
					if (currentFileList != null) {
						for (int i = 0, size = currentFileList.size(); i < size; i++) {
							HashMap<String, Object> element = (HashMap<String, Object>) currentFileList.get(i);
							// The server time is in seconds; appending "000" turns it into
							// milliseconds, so "1234" becomes 1234000.
							Long eventTime = Long.valueOf(element.get("ListTimeTSM").toString() + "000");

							// Each row goes to the day whose half-open range [midnight, next
							// midnight) contains its time; rows outside Sunday to the next Sunday
							// go to no list.
							if (dayStartMillis(0) <= eventTime
									&& eventTime < dayStartMillis(1)) {
								FileList1.add(element);
							} else if (dayStartMillis(1) <= eventTime
									&& eventTime < dayStartMillis(2)) {
								FileList2.add(element);
							} else if (dayStartMillis(2) <= eventTime
									&& eventTime < dayStartMillis(3)) {
								FileList3.add(element);
							} else if (dayStartMillis(3) <= eventTime
									&& eventTime < dayStartMillis(4)) {
								FileList4.add(element);
							} else if (dayStartMillis(4) <= eventTime
									&& eventTime < dayStartMillis(5)) {
								FileList5.add(element);
							} else if (dayStartMillis(5) <= eventTime
									&& eventTime < dayStartMillis(6)) {
								FileList6.add(element);
							} else if (dayStartMillis(6) <= eventTime
									&& eventTime < dayStartMillis(7)) {
								FileList7.add(element);
							}
						}

						// Display the layouts in view
						for (int i = 0; i < 7; i++) {
							// One message per day container; the handler rebuilds that container
							// from its FileList.
							Message msg = new Message();
							msg.obj = mLinearLayout[i];
							// The background alpha is set to 100 out of 255, making the day
							// container background partly transparent.
							mLinearLayout[i].getBackground().setAlpha(100);

							// Posting through a Handler moves the view changes onto that handler's
							// thread rather than the thread running the listener.
							showcurrentFileListHandler.sendMessage(msg);
						}
					}

				} else {
					result_success = false;
				}
			}
		});
		return result_success;
	}

	/**
	 * Midnight of the day offset days after the shown Sunday, e.g. offset 7 gives the next Sunday,
	 * which is the upper bound of Saturday.
	 */
	private long dayStartMillis(int offset) {
		Calendar day = Calendar.getInstance(Locale.getDefault());
		day.set(calendar_Sun.get(Calendar.YEAR), calendar_Sun.get(Calendar.MONTH),
				calendar_Sun.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		// Clearing milliseconds makes each boundary an exact midnight, so a row at 00:00:00.000
		// belongs to the day that starts then.
		day.set(Calendar.MILLISECOND, 0);
		day.add(Calendar.DAY_OF_MONTH, offset);
		return day.getTimeInMillis();
	}

	/**
	 * Rebuilds one day container: removes its old rows, then inflates one row per entry of that
	 * day's list.
	 */
	private Handler showcurrentFileListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ArrayList<HashMap<String, Object>> FileList = new ArrayList<HashMap<String, Object>>();

			LinearLayout CalendarLinearLayout = (LinearLayout) msg.obj;

			// The container's tag selects the list via findFileList.
			String ViewTag = ((String) CalendarLinearLayout.getTag());
			FileList = findFileList(ViewTag);
			// The old rows are removed even when the list is null, so an empty day shows nothing.
			CalendarLinearLayout.removeAllViews();
			if (FileList != null) {
				setupEventItem(FileList, CalendarLinearLayout);
			}
		}
	};

	/**
	 * Maps the fourth character of a container tag ("1" to "7") to FileList1 through FileList7;
	 * any other digit returns a new empty list, and a list never fetched returns null.
	 */
	private ArrayList<HashMap<String, Object>> findFileList(String ViewTag) {

		ArrayList<HashMap<String, Object>> currentFileList = new ArrayList<HashMap<String, Object>>();
		// subSequence(3, 4) takes exactly the fourth character, so the tag must have at least four
		// characters and that character must be a digit.
		switch (Integer.valueOf((String) ViewTag.subSequence(3, 4))) {
		case 1:
			currentFileList = FileList1;
			break;
		case 2:
			currentFileList = FileList2;
			break;

		case 3:
			currentFileList = FileList3;
			break;
		case 4:
			currentFileList = FileList4;
			break;
		case 5:
			currentFileList = FileList5;
			break;
		case 6:
			currentFileList = FileList6;
			break;
		case 7:
			currentFileList = FileList7;
			break;
		}
		return currentFileList;
	}

	/**
	 * Event details written by getEventTask's listener and read by getEventHandler.
	 */
	private String ListID;
	private String memberID;
	private String eventTitle;
	private String eventlocation;
	private String eventstart;
	private String eventend;
	private String repeat;
	private String repeat_end;
	private String event_notify;
	private String allDay;

	/**
	 * To-do details written by getToDoTask's listener and read by getToDoHandler.
	 */
	private String todoTask;
	private String dueDate;
	private String todoNotify;
	private String checked;

	private String eventNotify;

	private String notifyTime;

	/**
	 * Shows or hides the day's header labels and adds one inflated row per entry, with a checkbox
	 * for to-dos and a title that opens details.
	 */
	private void setupEventItem(ArrayList<HashMap<String, Object>> FileList, LinearLayout CalendarLinearLayout) {

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		String ViewTag = (String) CalendarLinearLayout.getTag();

		// The header labels use the same digit as the container tag, e.g. tag digit "3" finds
		// labels "3" and "30".
		TextView mTextView = (TextView) findViewWithTag("" + ViewTag.subSequence(3, 4));
		TextView mTextViewDay = (TextView) findViewWithTag(ViewTag.subSequence(3, 4) + "0");
		// A day with no entries has its weekday name and day number hidden.
		if (FileList.size() == 0) {
			mTextView.setVisibility(View.GONE);
			mTextViewDay.setVisibility(View.GONE);
			Log.e(TAG, "FileList =" + FileList + ", ViewTag=" + ViewTag);
		} else {
			mTextView.setVisibility(View.VISIBLE);
			mTextViewDay.setVisibility(View.VISIBLE);
		}

		// Every row must contain Type, ID, Title, ListTimeTSM, NotificationTime, Checked and
		// IsAllFamily, because toString() is called on each of them.
		for (int i = 0; i < FileList.size(); i++) {

			final View Layout = inflater.inflate(R.layout.widget_calendar_week_item, null);
			ImageView eventType = (ImageView) Layout.findViewById(R.id.event_type);
			TextView eventTitle = (TextView) Layout.findViewById(R.id.event_title);
			TextView eventTime = (TextView) Layout.findViewById(R.id.event_time);
			// "T" marks a to-do; every other type is treated as an event.
			final String mType = FileList.get(i).get("Type").toString();
			final String ListId = FileList.get(i).get("ID").toString();
			String mTitle = FileList.get(i).get("Title").toString();
			// The server time is in seconds; appending "000" gives milliseconds for the time
			// label.
			long mTime = Long.valueOf(FileList.get(i).get("ListTimeTSM").toString()
					+ "000");
			final String mEventNotify = FileList.get(i).get("NotificationTime").toString();
			String mChecked = FileList.get(i).get("Checked").toString();
			FileList.get(i).get("IsAllFamily").toString();
			ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) FileList
					.get(i)).get("Attendees");

			eventTitle.setText(mTitle);
			// "kk" is the 24-hour hour counted 1 to 24, so a row at 18:05 shows "18:05".
			eventTime.setText(DateFormat.format("kk:mm", mTime));

			// Only to-dos get a visible checkbox; in view-only mode it is made unfocusable and
			// disabled.
			if (mType.equals("T")) {
				checkedStatus = mChecked;
				if (viewOnlyMode) {
					eventType.setFocusable(false);
					eventType.setEnabled(false);
				} else {
					eventType.setFocusable(true);
				}

				eventType.setVisibility(View.VISIBLE);

				if (checkedStatus.equals("0")) {
					eventType.setImageResource(R.drawable.checkbox_60x60_off);
				} else if (checkedStatus.equals("1")) {
					eventType.setImageResource(R.drawable.checkbox_60x60_on);
				}

			} else {
				eventType.setVisibility(View.GONE);
			}

			// The click listener keeps this row map so a toggle updates the shown state in place.
			final HashMap<String, Object> row = FileList.get(i);
			// Toggles a to-do between "0" and "1", swaps the checkbox icon, and starts
			// EditToDoTask with the new value.
			eventType.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					eventNotify = mEventNotify;
					// The current value is read from the row map, not from the checkedStatus
					// field, because several rows share that field.
					checkedStatus = row.get("Checked").toString();
					if (checkedStatus.equals("0")) {
						checkedStatus = "1";
						eventType.setImageResource(R.drawable.checkbox_60x60_on);
						EditToDoTask mEditToDoTask = new EditToDoTask();
						mEditToDoTask.execute(fbid, ListId, "1");
					} else if (checkedStatus.equals("1")) {
						checkedStatus = "0";
						eventType.setImageResource(R.drawable.checkbox_60x60_off);
						EditToDoTask mEditToDoTask = new EditToDoTask();
						mEditToDoTask.execute(fbid, ListId, "0");
					}
					// Saved back to the row so the next tap toggles from the new value.
					row.put("Checked", checkedStatus);
				}
			});

			// One LayoutParams object with a 16-pixel bottom margin is shared by every row in this
			// container.
			lp.setMargins(0, 0, 0, 16);
			Layout.setLayoutParams(lp);

			// Opens details: to-dos through GetToDoTask and events through GetEventTask, both
			// keyed by the row ID.
			eventTitle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mType.equals("T")) {
						GetToDoTask mGetToDoTask = new GetToDoTask();
						mGetToDoTask.execute(fbid, ListId);

					} else {
						GetEventTask mGetEventTask = new GetEventTask();
						mGetEventTask.execute(fbid, ListId);
					}

				}
			});

			CalendarLinearLayout.addView(Layout);
		}

	}

	/**
	 * Writes static fields, so every instance of this view sees the new range.
	 */
	public void setCalendarListDate(Long startTime, Long endTime) {
		startCalendarListTime = startTime;
		endCalendarListTime = endTime;
	}

	/**
	 * Starts the fetch for the stored range and enables the today button only when a week other
	 * than the current one is shown.
	 */
	public void performCalendarListDate() {
		GetCalendarListTask mGetCalendarListTask = new GetCalendarListTask();
		// Milliseconds become seconds; one more second is taken off the end, so a range ending at
		// 604799000 ms sends start + 604798 seconds.
		mGetCalendarListTask.execute(fbid, range, memberId, startCalendarListTime / 1000 + "", (endCalendarListTime
				/ 1000 - 1) + "");

		Calendar cal_today = Calendar.getInstance(Locale.getDefault());
		cal_today.set(cal_today.get(Calendar.YEAR), cal_today.get(Calendar.MONTH), cal_today
				.get(Calendar.DATE), 0, 0, 0);
		// Moves today back to this week's Sunday at midnight, the same anchor used for the shown
		// week.
		cal_today.add(Calendar.DAY_OF_MONTH, -cal_today.get(Calendar.DAY_OF_WEEK) + 1);

		// Both values are divided by 10000, so they are compared at ten-second resolution rather
		// than to the millisecond.
		if (String.valueOf(cal_today.getTimeInMillis() / 10000)
				.equals(String.valueOf(startCalendarListTime / 10000))) {
			mTodayButton.setEnabled(false);
			mTodayButton.getBackground().setAlpha(102);
		} else {
			mTodayButton.setEnabled(true);
			mTodayButton.getBackground().setAlpha(255);
		}
	}

	/**
	 * Fetches one event's details into fields for the popup and returns result_success as it
	 * stands when the controller call returns.
	 */
	public boolean getEventTask(String fbid, final String eventid) {
		result_success = false;
		ResultController control = new ResultController(mContext, "http://service.example/tvservice_api/api/response.php");

		control.getEvent(fbid, eventid, new ExecuteListener() {
			public void executeFinished(int eventCode, HashMap<String, Object> result) {
				if (eventCode == 1) {
					currentEventList = (ArrayList<HashMap<String, Object>>) result.get("result");

					ListID = eventid;

					// MemberID comes from the first element of the "result" list, and the other
					// fields come from the top level of the response map.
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

					result_success = true;
				} else {
					Log.d(TAG, "result_success = false");
					result_success = false;
				}
			}
		});
		return result_success;
	}

	/**
	 * Fetches one to-do's details into fields and returns the success flag as it stands when the
	 * controller call returns.
	 */
	public boolean getToDoTask(String fbid, final String todoid) {
		result_success = false;
		ResultController control = new ResultController(mContext, "http://service.example/tvservice_api/api/response.php");

		control.getTodo(fbid, todoid, new ExecuteListener() {
			public void executeFinished(int eventCode, HashMap<String, Object> result) {
				Log.d(TAG, "eventCode :" + eventCode);
				if (eventCode == 1) {

					currentToDoList = (ArrayList<HashMap<String, Object>>) result.get("result");

					ListID = todoid;

					// String.valueOf accepts a MemberID of any type; getToDoHandler later parses
					// it as an integer.
					memberID = String.valueOf(currentToDoList.get(0).get("MemberID"));
					todoTask = (String) result.get("Task");
					dueDate = (String) result.get("DueDate");
					todoNotify = (String) result.get("Notify");
					notifyTime = (String) result.get("NotificationTime");
					checked = (String) result.get("Checked");
					all_Family = (String) result.get("AllFamily");

					result_success = true;
				} else {
					Log.d(TAG, "eventCode :" + eventCode);
					result_success = false;
				}
			}
		});
		return result_success;
	}

	/**
	 * Sends a to-do's new checked value, "0" or "1", to the server.
	 */
	public boolean editToDoTask(String fbid, String todoid, String checked) {
		result_success = false;
		ResultController control = new ResultController(mContext, "http://service.example/tvservice_api/api/response.php");

		control.editTodo(fbid, todoid, checked, new ExecuteListener() {
			public void executeFinished(int eventCode, HashMap<String, Object> result) {
				Log.d(TAG, "eventCode :" + eventCode);
				if (eventCode == 1) {

					Log.d(TAG, "edit to do success");

					result_success = true;
				} else {
					Log.d(TAG, "edit to do fail");

					result_success = false;
				}
			}
		});
		return result_success;
	}

	/**
	 * Runs getCalendarList off the main thread; onPostExecute only logs the returned flag.
	 */
	public class GetCalendarListTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// Parameters in order: board id, range, member id, start seconds, end seconds.
			return getCalendarList(params[0], params[1], params[2], params[3], params[4]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result) {
				Log.d(TAG, "CalenderWeekView  GetCalendarListTask sucess!");
			} else {
				Log.d(TAG, "CalenderWeekView  GetCalendarListTask fail!");
			}

		}
	}

	/**
	 * Fetches event details in the background and, on success, asks getEventHandler to open the
	 * popup.
	 */
	public class GetEventTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// run api
			return getEventTask(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result) {
				Log.d(TAG, "GetEventTask success!");
				// Sent only when the returned flag is true.
				getEventHandler.sendEmptyMessage(0);

			} else {
				Log.d(TAG, "GetEventTask fail!");
			}
		}
	}

	/**
	 * Opens the event popup with the fetched fields unless an event popup is already shown.
	 */
	private Handler getEventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// The guard matches only the event kind, so another kind of open dialog does not
				// block this one.
				if (showView != ShowView.Event) {
					showView = ShowView.Event;
					mPopupEventDialog = new PopupEventDialog(mContext, R.style.Dialog_Fullscreen, ListID, memberID,
							eventTitle, eventlocation, eventstart, eventend, repeat, repeat_end, event_notify,
							currentEventList, allDay, all_Family);
					mPopupEventDialog.setContentView(R.layout.widget_calendar_event_pop_up_dialog);
					mPopupEventDialog.setRefreshHandler(refreshHandler);
					mPopupEventDialog.setOnDismissListener(dismissed);
					mPopupEventDialog.show();
				}

			} catch (NullPointerException e) {
				// A NullPointerException while building or showing the popup resets showView so a
				// later tap can try again.
				showView = null;
				Log.e(TAG, "getEventHandler NullPointerException e :" + e.toString());
			}
		}

	};

	/**
	 * Fetches to-do details; on success it refetches the week and then asks getToDoHandler to open
	 * the popup.
	 */
	public class GetToDoTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// run api
			return getToDoTask(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result) {
				Log.d(TAG, "GetEventTask success!");
				// The week list is refetched before the popup opens.
				performCalendarListDate();
				getToDoHandler.sendEmptyMessage(0);

			} else {
				Log.d(TAG, "GetEventTask fail!");
			}
		}
	}

	/**
	 * Sends the checkbox change, then updates alarms from the saved notification time whether or
	 * not the edit succeeded.
	 */
	public class EditToDoTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// run api

			return editToDoTask(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A new alarm setup object is made for each edit.
			mCalandarAlarmSetup = new CalandarAlarmSetup(mContext);
			// eventNotify holds the tapped row's NotificationTime in seconds; appending "000"
			// gives milliseconds, and it must be numeric.
			c.setTimeInMillis(Long.valueOf(eventNotify + "000"));
			mCalandarAlarmSetup.UpdateAlarm();
			if (result) {
				Log.d(TAG, "editToDooTask success!" + c.getTime());
			} else {
				Log.d(TAG, "editToDooTask fail!");
			}
		}
	}

	/**
	 * Opens the to-do popup with the fetched fields unless a to-do popup is already shown.
	 */
	private Handler getToDoHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// memberID must parse as an integer; this happens before the try block, so only
			// NullPointerException from the dialog code is caught below.
			int mId = Integer.valueOf(memberID);
			try {
				// The guard works the same way as in the event handler, matching only the to-do
				// kind.
				if (showView != ShowView.Todo) {
					showView = ShowView.Todo;
					mPopupToDoDialog = new PopupToDoDialog(mContext, R.style.Dialog_Fullscreen, ListID, mId, todoTask,
							dueDate, todoNotify, notifyTime, checked, currentToDoList, all_Family);
					mPopupToDoDialog.setRefreshHandler(refreshHandler);
					mPopupToDoDialog.setOnDismissListener(dismissed);
					mPopupToDoDialog.show();
				}

			} catch (NullPointerException e) {
				showView = null;
				Log.e(TAG, "getToDoHandler NullPointerException e :" + e.toString());
			}
		}
	};

	/**
	 * Forwards to whichever dialog showView records as open, or returns null when none is.
	 */
	public FamilyBoardVideoPlayerController.callAddVirtualMemberDialog getcallAddVirtualMemberDialog() {

		if (showView == ShowView.Event) {
			return mPopupEventDialog.getcallAddVirtualMemberDialog();
		} else if (showView == ShowView.Todo) {
			return mPopupToDoDialog.getcallAddVirtualMemberDialog();
		} else if (showView == ShowView.NewEvent) {
			return NewEventDialog.getcallAddVirtualMemberDialog();
		}
		return null;
	}

	/**
	 * Closes whichever dialog showView records as open; does nothing when none is.
	 */
	public void dialogDismiss() {

		if (showView == ShowView.Event) {
			mPopupEventDialog.dialogDismiss();
		} else if (showView == ShowView.Todo) {
			mPopupToDoDialog.dialogDismiss();
		} else if (showView == ShowView.NewEvent) {
			NewEventDialog.dialogDismiss();
		}

	}

	/**
	 * Records which kind of dialog is open, or null; it is cleared by the dismiss listener and by
	 * the refresh message.
	 */
	private ShowView showView;

	/**
	 * Set on every dialog this view opens so that closing it lets the same kind open again.
	 */
	private DialogInterface.OnDismissListener dismissed = new DialogInterface.OnDismissListener() {
		public void onDismiss(DialogInterface dialog) {
			showView = null;
		}
	};

	/**
	 * The three kinds of dialog this view can open.
	 */
	private enum ShowView {

		Event, Todo, NewEvent;
	}

}

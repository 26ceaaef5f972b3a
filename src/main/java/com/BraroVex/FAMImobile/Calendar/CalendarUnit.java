/*
 * A month-grid calendar view that marks the days holding events. init inflates the layout, reads
 * the displayed month from _calendar and calls setGridItemBackground, which starts a
 * CalendarCounterTask for that range. When the task reports success, onPostExecute swaps in the
 * fetched counts and builds a GridCellAdapter. Its printMonth encodes every cell as
 * "day-COLOR-MonthName-year-Y|N", and getView parses that string back to style the cell.
 * ChangeMonth steps the month and year fields and repeats the fetch and rebuild. A tap moves the
 * highlight, stores the cell's tag in mTag and messages the handler given to setRefreshHandler;
 * init must run before ChangeMonth because it sets calendarView, month and year.
 */
package com.BraroVex.FAMImobile.Calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CalendarUnit extends LinearLayout {
	private String TAG = "CalendarUnit";
	/**
	 * Tag of the selected cell in "d-m-yyyy" form without zero padding. getView compares each
	 * cell's tag with it, and onClick uses it to find the previously selected view.
	 */
	public Object mTag = null;
	private GridCellAdapter adapter;
	/**
	 * Source of the month shown by init; setCurrentDate replaces it and setGridCellAdapterToDate
	 * moves it to the displayed month, keeping its day of month.
	 */
	private Calendar _calendar = Calendar.getInstance(Locale.getDefault());
	private Calendar tempCalendar = Calendar
			.getInstance(Locale.getDefault());
	/**
	 * month is 1-based (1 to 12); ChangeMonth wraps it and adjusts year, and onPostExecute builds
	 * the grid from these fields.
	 */
	private int month, year, date;
	private Drawable mColor = null;
	@SuppressWarnings("unused")
	private DateFormat dateFormatter = new DateFormat();
	private static final String dateTemplate = "MMMM yyyy";
	/**
	 * Indexed by 0-based month; February holds 28 and getNumberOfDaysOfMonth adds one day when
	 * isLeapYear is set.
	 */
	private final int daysOfMonth[] = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31,
			30, 31 };
	private final String[] months = { "January", "February", "March", "April",
			"May", "June", "July", "August", "September", "October", "November",
			"December" };
	private String fbid = BenQUser.getFamilyboardID();
	private String memberId = BenQUser.getMemberId();
	private String range = BenQUser.getFamilyMode();
	private String select_Tag, currentDay;
	private GridView calendarView;
	private View layout, mView;
	private TextView showView;
	private Context mContext;
	/**
	 * Set by setGridItemBackground from the displayed year and read by every
	 * getNumberOfDaysOfMonth call, including those in printMonth, so it must be set for a year
	 * before that year's grid is built.
	 */
	private boolean isLeapYear = false;
	/**
	 * Each map's "Date" value is split on "-" into year, month and day; printMonth reads this
	 * list, and only a successful CalendarCounterTask replaces it.
	 */
	private ArrayList<HashMap<String, Object>> CalendarCountList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Written by the listener in getCalendarCounterList and read in onPostExecute; volatile makes
	 * the write visible across threads.
	 */
	private volatile ArrayList<HashMap<String, Object>> pendingCountList;
	private boolean result_success;
	/**
	 * Stays null until setRefreshHandler is called; onClick sends message 222 to it after each
	 * tap.
	 */
	private Handler refreshHandler = null;

	public CalendarUnit(Context context) {
		super(context);
		mContext = context;
	}

	public CalendarUnit(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Rereads the user values because the field initializers ran when the view was constructed.
	 * removeAllViews comes before inflating into this view, so calling init again replaces the
	 * layout instead of stacking a second copy.
	 */
	public void init() {
		fbid = BenQUser.getFamilyboardID();
		memberId = BenQUser.getMemberId();
		range = BenQUser.getFamilyMode();
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		removeAllViews();
		layout = inflater
				.inflate(R.layout.widget_simple_calendar_view, this);

		tempCalendar.setTimeInMillis(_calendar.getTimeInMillis());
		// Calendar.MONTH is 0-based, so adding 1 keeps month in the 1 to 12 range used across the
		// class.
		month = _calendar.get(Calendar.MONTH) + 1;
		year = _calendar.get(Calendar.YEAR);
		date = _calendar.get(Calendar.DATE);
		currentDay = date + "-" + month + "-" + year;
		calendarView = (GridView) layout.findViewById(R.id.calendar);
		calendarView.setFocusable(false);
		// The tag is defaulted to today only while nothing is selected, so a selection survives a
		// repeated init.
		if (mTag == null) {
			mTag = new String(date + "-" + month + "-" + year);
		}
		// Load the event counts for the current month
		setGridItemBackground(month, year);
	}

	/**
	 * Takes a 1-based month mm. It builds the grid only indirectly: it sets isLeapYear, works out
	 * the query range and starts CalendarCounterTask, whose successful onPostExecute builds the
	 * adapter.
	 */
	public void setGridItemBackground(int mm, int yy) {
		int currentMonth = mm - 1;
		String currentMonthName = getMonthAsString(currentMonth);

		Calendar Temp_Start = Calendar.getInstance();
		Calendar Temp_End = Calendar.getInstance();

		GregorianCalendar cal = new GregorianCalendar(yy, currentMonth, 1, 0, 0);
		int preMonth, nextMonth, preYear, nextYear;

		// Works out the neighbouring months with year wrap: December's previous month is November
		// of the same year, and January's previous month is December of yy - 1.
		if (currentMonth == 11) {
			preMonth = currentMonth - 1;
			getNumberOfDaysOfMonth(preMonth);
			nextMonth = 0;
			preYear = yy;
			nextYear = yy + 1;
		} else if (currentMonth == 0) {
			preMonth = 11;
			preYear = yy - 1;
			nextYear = yy;
			nextMonth = currentMonth + 1;
			getNumberOfDaysOfMonth(preMonth);
		} else {
			preMonth = currentMonth - 1;
			nextMonth = currentMonth + 1;
			nextYear = yy;
			preYear = yy;
			getNumberOfDaysOfMonth(preMonth);
		}

		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives the 0 to 6 cells that
		// precede the first of the month.
		int currentWeekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
		int leadingCells = currentWeekDay;
		// Set before daysInMonth is computed, so February of a leap year yields 29.
		isLeapYear = cal.isLeapYear(cal.get(Calendar.YEAR));

		int daysInMonth = getNumberOfDaysOfMonth(currentMonth);

		String currentMonthDays = "" + daysInMonth;
		String prevMonthDays = ""
				+ (getNumberOfDaysOfMonth(preMonth) - leadingCells + 1);

		// Query range: from the Sunday of the first week to the last day of the month
		Temp_Start.set(year, month - 1, 1, 0, 0, 0);
		// Moves the start back to the Sunday of the first week. If the 1st falls on a Wednesday,
		// DAY_OF_WEEK is 4 and adding -3 days lands on the preceding Sunday, the first leading
		// cell of the grid.
		Temp_Start
				.add(Calendar.DAY_OF_MONTH, -Temp_Start.get(Calendar.DAY_OF_WEEK) + 1);

		// The range ends at 23:59:59 of the month's last day. Both bounds are sent as whole
		// seconds by dividing the milliseconds by 1000.
		Temp_End.set(year, month - 1, daysInMonth, 23, 59, 59);

		range = BenQUser.getFamilyMode();
		
		CalendarCounterTask mCalendarCounterTask = new CalendarCounterTask();
		// Argument order must match the params indices read in doInBackground: board id, mode,
		// member id, start seconds, end seconds.
		mCalendarCounterTask.execute(fbid, range, memberId, ""
				+ (Temp_Start.getTimeInMillis() / 1000), ""
				+ (Temp_End.getTimeInMillis() / 1000));

		Log.e(TAG, "CalendarUnit  Temp_Start:" + Temp_Start.getTime()
				+ " Temp_End:" + Temp_End.getTime());
	}

	/**
	 * Only stores the calendar and its "d-m-yyyy" tag; the grid follows it once init runs again.
	 */
	public void setCurrentDate(Calendar cal) {
		_calendar = cal;
		select_Tag = _calendar.get(Calendar.DATE) + "-"
				+ (_calendar.get(Calendar.MONTH) + 1) + "-"
				+ _calendar.get(Calendar.YEAR);
	}

	/**
	 * Takes a 0-based month index; only index 1 (February) gains a day, and only when isLeapYear
	 * is set.
	 */
	private int getNumberOfDaysOfMonth(int i) {
		return (i == 1 & isLeapYear == true) ? (daysOfMonth[i] + 1)
				: daysOfMonth[i];
	}

	private String getMonthAsString(int i) {
		return months[i];
	}

	private String getWeekDayAsString(int i) {
		String[] weekdays = mContext.getResources().getStringArray(
				R.array.weekdays);
		return weekdays[i];
	}

	/**
	 * A new adapter lists the whole month in its constructor from the current CalendarCountList,
	 * so each call reflects whatever counts are held at that moment.
	 */
	private void setGridCellAdapterToDate(int month, int year) {
		adapter = new GridCellAdapter(mContext, R.id.calendar_day_gridcell,
				month, year);
		_calendar.set(year, month - 1, _calendar.get(Calendar.DAY_OF_MONTH));

		adapter.notifyDataSetChanged();
		((GridView) calendarView).setAdapter(adapter);
	}

	/**
	 * Accepts "prevMonth" or "nextMonth". Month 1 going back becomes 12 of the previous year, and
	 * month 12 going forward becomes 1 of the next year. setGridItemBackground runs first so
	 * isLeapYear matches the new year before the adapter counts February's days. The adapter built
	 * right away uses the counts already held until the task's success rebuilds it.
	 */
	public void ChangeMonth(String v) {
		if (v == "prevMonth") {
			if (month <= 1) {
				month = 12;
				year--;
			} else {
				month--;
			}
			setGridItemBackground(month, year);
			setGridCellAdapterToDate(month, year);
		}
		if (v == "nextMonth") {
			if (month > 11) {
				month = 1;
				year++;
			} else {
				month++;
			}
			setGridItemBackground(month, year);
			setGridCellAdapterToDate(month, year);
		}
	}

	public class CalendarCounterTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// Runs the count request off the main thread; the Boolean it returns decides in
			// onPostExecute whether the new list is used.
			return getCalendarCounterList(params[0], params[1], params[2],
					params[3], params[4]);

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Swapping the list before rebuilding matters because the new adapter reads
			// CalendarCountList while it is constructed.
			if (result == true) {
				CalendarCountList = pendingCountList;
				setGridCellAdapterToDate(month, year);
				Log.d(TAG, "CalenderDayView  CalendarCounterTask success!");
			} else if (result == false) {
				Log.d(TAG, "CalenderDayView  CalendarCounterTask fail!");
			}
		}

	}

	/**
	 * Holds one month's cell strings, computed once in the constructor; a month change always
	 * builds a new adapter.
	 */
	public class GridCellAdapter extends BaseAdapter implements View.OnClickListener {
		private static final String tag = "GridCellAdapter";
		private final Context _context;
		private final SimpleDateFormat dateFormatter = new SimpleDateFormat(
				"dd-MMM-yyyy");
		// Entries are "day-COLOR-MonthName-year-Y|N"
		private final List<String> list;
		private static final int DAY_OFFSET = 1;
		private int daysInMonth;
		private int currentDayOfMonth;
		private int currentWeekDay;
		private int prevMonthDays;
		private final int month, year;
		private RelativeLayout RelativeLayout0;

		private TextView gridcell;
		private TextView bottomLine;
		

		/**
		 * currentDayOfMonth comes from today's date, not from the displayed month; printMonth uses
		 * it to colour days before and after today.
		 */
		public GridCellAdapter(Context context, int textViewResourceId, int month, int year) {
			this._context = context;
			this.list = new ArrayList<String>();
			this.month = month;
			this.year = year;
			Calendar calendar = Calendar.getInstance();
			setCurrentDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
			setCurrentWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
			printMonth(month, year);
		}
		
		
		/**
		 * All items report disabled, so taps are handled by the OnClickListener that getView puts
		 * on each day TextView.
		 */
		@Override
		public boolean areAllItemsEnabled() {

			return false;
		}

		@Override
		public boolean isEnabled(int position) {

			return false;
		}

		@Override
		public String getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Fills the list with the days of the given month, preceded by the
		 * previous month's days of the first week.
		 * 
		 * @param mm month, 1-based
		 * @param yy year
		 */
		private void printMonth(int mm, int yy) {
			int leadingCells = 0;
			int leadSpaces = 0;
			int daysInPrevMonth = 0;
			int prevMonth = 0;
			int prevYear = 0;
			int nextMonth = 0;
			int nextYear = 0;

			// printMonth receives a 1-based month and converts it to the 0-based index that the
			// month tables and Calendar use.
			int currentMonth = mm - 1;
			String currentMonthName = getMonthAsString(currentMonth);
			daysInMonth = getNumberOfDaysOfMonth(currentMonth);

			// Gregorian Calendar : MINUS 1, set to FIRST OF MONTH
			GregorianCalendar cal = new GregorianCalendar(yy, currentMonth, 1);

			// Today
			GregorianCalendar cal_today = new GregorianCalendar();
			// Today's month, also 0-based, so it can be compared directly with currentMonth.
			int Month = cal_today.get(Calendar.MONTH);
			int Year = cal_today.get(Calendar.YEAR);

			if (currentMonth == 11) {
				prevMonth = currentMonth - 1;
				daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
				nextMonth = 0;
				prevYear = yy;
				nextYear = yy + 1;
			} else if (currentMonth == 0) {
				prevMonth = 11;
				prevYear = yy - 1;
				nextYear = yy;
				nextMonth = currentMonth + 1;
				daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
			} else {
				prevMonth = currentMonth - 1;
				nextMonth = currentMonth + 1;
				nextYear = yy;
				prevYear = yy;
				daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
			}

			// Number of cells before the first day of the month;
			// 0 for Sunday.
			int currentWeekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
			leadingCells = currentWeekDay;

			// Index of the first count entry the next search looks at; each matched cell raises it
			// by one, so later cells skip entries already passed.
			int countIndex = 0;

			// Three cases by the displayed month's place relative to today's: the same month marks
			// past, today and future days apart; an earlier month greys every cell; a later month
			// shows its own days as white.
			if (((Month == currentMonth) && (Year == yy))) {
				// Year Month show same Month from System
				Log.e(TAG, "CalendarUnit   Month == currentMonth" + " && "
						+ "Year == yy");

				// Trailing Month Days
				for (int day = 0; day < leadingCells; day++) {

					Log.e(TAG, "CalendarUnit  leadingCells: i=" + day);
					String hasEvent = "-N";
					for (int day_C = countIndex; day_C < CalendarCountList
							.size(); day_C++) {
						String[] day_Marker = ((String) CalendarCountList.get(day_C)
								.get("Date")).split("-");
						// The "Date" parts are read as year, month, day; Integer.valueOf throws if
						// a part is not numeric.
						int C_year = Integer.valueOf(day_Marker[0]);
						int C_month = Integer.valueOf(day_Marker[1]);
						int C_date = Integer.valueOf(day_Marker[2]);
						// A leading cell shows daysInPrevMonth - leadingCells + 1 + day. With a
						// 30-day previous month and the first on a Wednesday (leadingCells 3),
						// the cells read 28, 29, 30.
						if ((C_date == ((daysInPrevMonth - leadingCells)
								+ day + 1)) & (C_year == prevYear)
								& (C_month == (prevMonth + 1))) {
							hasEvent = "-Y";
							countIndex++;
							break;
						}
					}

					// Leading cells take the previous month's name and year, for example
					// "28-GREY-April-" followed by prevYear and "-N", so getView can rebuild the
					// right tag for them.
					list.add(""
							+ String
									.valueOf((daysInPrevMonth - leadingCells
											+ DAY_OFFSET)
											+ day)
							+ "-GREY"
							+ "-"
							+ getMonthAsString(prevMonth)
							+ "-"
							+ prevYear + hasEvent);
				}
				// Current Month Days
				for (int day = 1; day <= daysInMonth; day++) {
					String hasEvent = "-N";
					for (int day_C = countIndex; day_C < CalendarCountList
							.size(); day_C++) {
						String[] day_Marker = ((String) CalendarCountList.get(day_C)
								.get("Date")).split("-");
						int C_year = Integer.valueOf(day_Marker[0]);
						int C_month = Integer.valueOf(day_Marker[1]);
						int C_date = Integer.valueOf(day_Marker[2]);
						// C_month is 1-based, so it is compared with mm, not currentMonth.
						if (C_year == yy & C_month == mm & C_date == day) {
							hasEvent = "-Y";
							countIndex++;
							break;
						}
					}
					// 印出藍色座標處
					if (day == getCurrentDayOfMonth()) {
						// Today gets BLUE, earlier days GREY and later days WHITE; getView maps
						// these words to text and bar colours.
						list.add("" + String.valueOf(day) + "-BLUE" + "-"
								+ getMonthAsString(currentMonth) + "-" + yy
								+ hasEvent);

					} else if (day < getCurrentDayOfMonth()) {
						list.add(String.valueOf(day) + "-GREY" + "-"
								+ getMonthAsString(currentMonth) + "-" + yy
								+ hasEvent);
					} else {
						list.add(String.valueOf(day) + "-WHITE" + "-"
								+ getMonthAsString(currentMonth) + "-" + yy
								+ hasEvent);
					}
				}
			}
			else if (((Month > currentMonth) && (Year == yy)) || (Year > yy)) {
				// Year Month show oldMonth from System
				Log.e(TAG, "CalendarUnit   Month > currentMonth" + " " + "Year:"
						+ Year + " " + "yy:" + yy);

				// Trailing Month Days
				for (int day = 0; day < leadingCells; day++) {

					String hasEvent = "-N";
					for (int day_C = countIndex; day_C < CalendarCountList
							.size(); day_C++) {
						String[] day_Marker = ((String) CalendarCountList.get(day_C)
								.get("Date")).split("-");
						int C_year = Integer.valueOf(day_Marker[0]);
						int C_month = Integer.valueOf(day_Marker[1]);
						int C_date = Integer.valueOf(day_Marker[2]);
						if ((C_date == ((daysInPrevMonth - leadingCells)
								+ day + 1)) & (C_year == prevYear)
								& (C_month == (prevMonth + 1))) {
							hasEvent = "-Y";
							countIndex++;
							break;
						}
					}
					list.add(""
							+ String
									.valueOf((daysInPrevMonth - leadingCells
											+ DAY_OFFSET)
											+ day)
							+ "-GREY"
							+ "-"
							+ getMonthAsString(prevMonth)
							+ "-"
							+ prevYear + hasEvent);
				}

				// Current Month Days
				for (int day = 1; day <= daysInMonth; day++) {
					Log.e(TAG, "CalendarUnit   daysInMonth: i=" + day);
					String hasEvent = "-N";
					for (int day_C = countIndex; day_C < CalendarCountList
							.size(); day_C++) {
						String[] day_Marker = ((String) CalendarCountList.get(day_C)
								.get("Date")).split("-");
						int C_year = Integer.valueOf(day_Marker[0]);
						int C_month = Integer.valueOf(day_Marker[1]);
						int C_date = Integer.valueOf(day_Marker[2]);
						if (C_year == yy & C_month == mm & C_date == day) {
							hasEvent = "-Y";
							countIndex++;
							break;
						}
					}
					// Every day of an earlier month is GREY.
					list.add(String.valueOf(day) + "-GREY" + "-"
							+ getMonthAsString(currentMonth) + "-" + yy
							+ hasEvent);
				}

			} else {
				// Year Month show newMonth from System

				// Trailing Month Days
				for (int day = 0; day < leadingCells; day++) {
					Log.e(TAG, " CalendarUnit   i < leadingCells: i=" + day
							+ " Year:" + Year + " yy:" + yy);
					String hasEvent = "-N";
					for (int day_C = countIndex; day_C < CalendarCountList
							.size(); day_C++) {
						String[] day_Marker = ((String) CalendarCountList.get(day_C)
								.get("Date")).split("-");
						int C_year = Integer.valueOf(day_Marker[0]);
						int C_month = Integer.valueOf(day_Marker[1]);
						int C_date = Integer.valueOf(day_Marker[2]);
						if ((C_date == ((daysInPrevMonth - leadingCells)
								+ day + 1)) & (C_year == prevYear)
								& (C_month == (prevMonth + 1))) {
							hasEvent = "-Y";
							countIndex++;
							break;
						}
					}
					Log.e(TAG, "CalendarUnit  year = " + year + "  "
							+ " prevYear=" + prevYear);
					// A leading cell is GREY only when its previous month is today's month and its
					// day is before today. For example, if today is the 30th of a 30-day month and
					// the displayed next month starts on a Wednesday, cells 28 and 29 are GREY and
					// 30 is WHITE.
					if (!(((daysInPrevMonth - leadingCells + 1) + day) < getCurrentDayOfMonth())
							|| !(prevMonth == Month && prevYear == Year)) {
						list.add(""
								+ String
										.valueOf((daysInPrevMonth
												- leadingCells + DAY_OFFSET)
												+ day)
								+ "-WHITE"
								+ "-"
								+ getMonthAsString(prevMonth)
								+ "-"
								+ prevYear + hasEvent);
					} else {
						list.add(""
								+ String
										.valueOf((daysInPrevMonth
												- leadingCells + DAY_OFFSET)
												+ day)
								+ "-GREY"
								+ "-"
								+ getMonthAsString(prevMonth)
								+ "-"
								+ prevYear + hasEvent);
					}

				}

				// Current Month Days
				for (int day = 1; day <= daysInMonth; day++) {
					Log.e(TAG, "CalendarUnit    Current Month Days: i=" + day);

					String hasEvent = "-N";
					for (int day_C = countIndex; day_C < CalendarCountList
							.size(); day_C++) {
						String[] day_Marker = ((String) CalendarCountList.get(day_C)
								.get("Date")).split("-");
						int C_year = Integer.valueOf(day_Marker[0]);
						int C_month = Integer.valueOf(day_Marker[1]);
						int C_date = Integer.valueOf(day_Marker[2]);
						if (C_year == yy & C_month == mm & C_date == day) {
							hasEvent = "-Y";
							countIndex++;
							break;
						}
					}
					// Every day of a later month is WHITE.
					list.add(""
							+ String
									.valueOf(day)
							+ "-WHITE" + "-"
							+ getMonthAsString(currentMonth) + "-" + yy
							+ hasEvent);
				}

			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the GridView passes one; only a missing row is inflated.
			View row = convertView;
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) _context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(
						R.layout.widget_calendar_day_gridcell, parent, false);
			}
			RelativeLayout0 = (RelativeLayout) row
					.findViewById(R.id.RelativeLayout0);
			gridcell = (TextView) row.findViewById(R.id.calendar_day_gridcell);
			bottomLine = (TextView) row
					.findViewById(R.id.events_per_day);
			gridcell.setOnClickListener(this);
			// Splitting on "-" gives day, colour word, month name, year and "Y" or "N".
			String[] day_color = list.get(position).split("-");
			String theday = day_color[0];
			String themonth = day_color[2];
			String theyear = day_color[3];
			String hasEvent = day_color[4];
			int mMonth = 0;
			// Turns the month name back into a 1-based number by matching it against the months
			// table.
			for (int i = 0; i < months.length; i++) {
				if (months[i].equals(themonth)) {
					mMonth = i + 1;
				}
			}
			Calendar cal_temp = Calendar.getInstance();
			cal_temp.set(Integer.valueOf(theyear),
					mMonth - 1, Integer.valueOf(theday), 0, 0, 0);

			// The day is shown zero-padded to two digits, while the tag keeps the unpadded number.
			gridcell.setText(String.format("%02d", Integer.valueOf(theday)));
			// The tag uses the same "d-m-yyyy" form as mTag and onClick's todayTag, so string
			// equality finds the selected cell and today.
			gridcell.setTag("" + theday + "-" + mMonth + "-" + theyear);
			// Only cells of the displayed month have RelativeLayout0 made visible here; other
			// cells keep the visibility they already have.
			if (mMonth == month) {
				RelativeLayout0.setVisibility(View.VISIBLE);
			}

			if (day_color[1].equals("GREY")) {
				gridcell.setTextColor(Color.LTGRAY);
				bottomLine.setBackgroundColor(Color.parseColor("#d4d4c5"));
			}
			if (day_color[1].equals("WHITE")) {
				gridcell.setTextColor(Color.BLACK);
				bottomLine.setBackgroundColor(Color.parseColor("#ffad334d"));
			}
			if (day_color[1].equals("BLUE")) {
				gridcell.setTextColor(Color.BLACK);
				gridcell.setBackgroundColor(Color.parseColor("#ededdf"));
				bottomLine.setBackgroundColor(Color.parseColor("#ffad334d"));
			}

			// Applied after the colour-word styling, so the selected cell's highlight overrides
			// the BLUE background.
			if (gridcell.getTag().equals(mTag.toString())) {
				gridcell.setBackgroundColor(Color.parseColor("#ab9c5b"));
			}
			// The event marker was stored with a leading dash that the split removed, so it
			// compares against plain "Y".
			if (hasEvent.equals("Y")) {
				bottomLine.setVisibility(View.VISIBLE);
			} else {
				bottomLine.setVisibility(View.INVISIBLE);
			}
			return row;
		}

		/**
		 * Restores the previous selection's background first: today's cell gets the same
		 * background getView gives BLUE cells, any other gets white. It then highlights the tapped
		 * view and stores its tag.
		 */
		@Override
		public void onClick(View view) {
			// findViewWithTag searches the enclosing CalendarUnit's view tree for the cell
			// carrying the current selection tag.
			showView = (TextView) findViewWithTag(mTag);
			Calendar temp = Calendar.getInstance(Locale.getDefault());
			String todayTag = temp.get(Calendar.DATE) + "-"
					+ (temp.get(Calendar.MONTH) + 1) + "-"
					+ temp.get(Calendar.YEAR);
			try {
				if (showView != null && mTag.equals(todayTag)) {
					showView.setBackgroundColor(Color.parseColor("#ededdf"));
				} else if (showView != null) {
					showView.setBackgroundColor(Color.WHITE);
				}

				view.setBackgroundColor(Color.parseColor("#ab9c5b"));
				mTag = view.getTag().toString();
				// The catch swallows NullPointerException, so a tap before setRefreshHandler still
				// updates the highlight and mTag, which are set before this call.
				refreshHandler.sendEmptyMessage(222);

			} catch (NullPointerException e) {
			}

		}

		public int getCurrentDayOfMonth() {
			return currentDayOfMonth;
		}

		private void setCurrentDayOfMonth(int currentDayOfMonth) {
			this.currentDayOfMonth = currentDayOfMonth;
		}

		public void setCurrentWeekDay(int currentWeekDay) {
			this.currentWeekDay = currentWeekDay;
		}

		public int getCurrentWeekDay() {
			return currentWeekDay;
		}
	}

	/**
	 * Resets result_success, then asks ResultController for counts between the two second-based
	 * bounds. It returns result_success as the listener has left it when CalendarCounter returns.
	 */
	public boolean getCalendarCounterList(String fbid, String range,
			String memberid, String sdate, String edate) {

		result_success = false;

		ResultController control = new ResultController(mContext,
				"http://vod.example/tvservice_api/api/response.php");
		control.CalendarCounter(fbid, range, memberid, sdate, edate,
				new ExecuteListener() {

					@Override
					public void executeFinished(int eventCode,
							HashMap<String, Object> result) {

						Log.d(TAG, "CalenderDayView  eventCode : " + eventCode);
						// Only eventCode 1 supplies a new list; any other code keeps the
						// previous CalendarCountList.
						if (eventCode == 1) {
							result_success = true;
							// The "result" entry is cast unchecked into the list type read by
							// printMonth and only becomes active in onPostExecute.
							pendingCountList = (ArrayList<HashMap<String, Object>>) result
									.get("result");
						} else {
							result_success = false;

						}

					}
				});

		return result_success;
	}

	/**
	 * Must be called before taps are expected to notify anyone, since onClick sends its message
	 * through this handler.
	 */
	public void setRefreshHandler(Handler refreshHandler) {
		this.refreshHandler = refreshHandler;
	}
}

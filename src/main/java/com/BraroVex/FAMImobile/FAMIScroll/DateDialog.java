/*
 * Shows a date picker dialog with year, month and day wheels and reports the chosen date to a
 * DateListener when OK is pressed. The start date comes from the four-argument constructor, or
 * from today when no positive year was given. Changing the year or month wheel rebuilds the day
 * wheel so it only offers days that exist in that month. setDialogTitle takes effect only if
 * called before the dialog is first shown, because onCreate reads it, and a listener must be set
 * before the user presses OK.
 */
package com.BraroVex.FAMImobile.FAMIScroll;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.widget.OnWheelChangedListener;
import com.BraroVex.FAMImobile.widget.WheelView;
import com.BraroVex.FAMImobile.widget.adapter.NumericWheelAdapter;

import java.util.Calendar;

public class DateDialog extends Dialog {
	private String TAG = "DateDialog";
	private Context context;
	private TextView title;
	private TextView ok;
	private TextView cancel;
	private WheelView day;
	private WheelView month;
	private WheelView year;
	private String titleStr;
	private int initYear;
	private int initMonth;
	private int initDay;

	private DateListener dateListener;

	/**
	 * Registered on the year and month wheels only, so any change to either one resizes the day
	 * wheel for the new month.
	 */
	private OnWheelChangedListener listener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			updateDays(year, month, day);
		}
	};
	
	private View.OnClickListener clickListenet = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_ok:
				// Wheel indexes are zero-based, so year and day get +1, while month stays
				// zero-based like Calendar.MONTH. For example, items 2023, 2 and 4 give
				// onDate(2024, 2, 5).
				dateListener.onDate(year.getCurrentItem() + 1, month.getCurrentItem(), day.getCurrentItem() + 1);
				break;

			default:
				break;
			}
			// Both buttons close the dialog; only OK reports a date first.
			cancel();
		}
	};

	public DateDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * The month is zero-based as in Calendar. A year of zero or less means today is used, and a
	 * day of zero or less hides the day wheel.
	 */
	public DateDialog(Context context, int year, int month, int day) {
		super(context);
		this.context = context;
		this.initYear = year;
		this.initMonth = month;
		this.initDay = day;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.date_layout);
		title = (TextView) findViewById(R.id.timer_title);
		ok = (TextView) findViewById(R.id.btn_ok);
		cancel = (TextView) findViewById(R.id.btn_cancel);
		day = (WheelView) findViewById(R.id.wheel_day);
		month = (WheelView) findViewById(R.id.wheel_month);
		year = (WheelView) findViewById(R.id.wheel_year);
		if (titleStr != null) {
			title.setText(titleStr);
		}
		ok.setOnClickListener(clickListenet);
		cancel.setOnClickListener(clickListenet);
		
		// The one-argument constructor leaves initYear at 0, so it always lands here and starts on
		// the current date.
		if (initYear <= 0) {
			Calendar calendar = Calendar.getInstance();
			initYear = calendar.get(Calendar.YEAR);
			initMonth = calendar.get(Calendar.MONTH);
			initDay = calendar.get(Calendar.DAY_OF_MONTH);			
		}
		
		// With the day wheel hidden, day 1 keeps index 0 valid for the later setCurrentItem.
		if (initDay <= 0) {
			initDay = 1;
			day.setVisibility(View.GONE);
		}
		
		// year
		year.setViewAdapter(new NumericWheelAdapter(context, 1, 2037, "%04d"));
		// The adapter starts at 1, so index = year - 1; 2024 is item 2023.
		year.setCurrentItem(initYear - 1);
		year.addChangingListener(listener);

		// month
		month.setViewAdapter(new NumericWheelAdapter(context, 1, 12, "%02d"));
		month.setCyclic(true);
		month.setCurrentItem(initMonth);
		month.addChangingListener(listener);
		
		// The day adapter must exist before its item is set, and it needs the year and month items
		// set above.
		updateDays(year, month, day);
		day.setCurrentItem(initDay - 1);
		
	}
	
	/**
	 * The day count comes from Calendar for the selected year and month, and the current day is
	 * then clamped to it. For example, with 31 selected and February 2024 chosen, maxDays is 29
	 * and the wheel moves to index 28.
	 */
	void updateDays(WheelView year, WheelView month, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year.getCurrentItem() + 1);
		calendar.set(Calendar.MONTH, month.getCurrentItem());
		// Day 1 keeps the set month from rolling over into the next month when today is the 31st,
		// so getActualMaximum measures the intended month.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setViewAdapter(new NumericWheelAdapter(context, 1, maxDays, "%02d"));
		day.setCyclic(true);
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}
	
	public void setDialogTitle(String s){
		titleStr = s;
	}
	
	public void setDateListener(DateListener dateListener) {
		this.dateListener = dateListener;
	}
}

/*
 * Shows a borderless dialog with two cyclic wheels for picking an hour (0–23) and a minute in
 * five-minute steps. The wheels are set up in onCreate from the values given to the constructor.
 * The OK button reports the picked time to the listener from setTimerListener and then closes the
 * dialog, so that listener has to be set before OK is pressed.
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
import com.BraroVex.FAMImobile.widget.WheelView;
import com.BraroVex.FAMImobile.widget.adapter.NumericWheelAdapter;

public class TimerDialog extends Dialog{
	private Context context;
	private int initHour;
	private int initMinute;
	/**
	 * Step between minute wheel entries; it converts a minute to a wheel index and back.
	 */
	private final int minuteInterval = 5;
	
	private TextView ok;
	private TextView cancel;
	private WheelView hour;
	private WheelView minute;
	
	private TimerListener timerListener;
	
	/**
	 * Leaves the initial hour and minute at 0, so both wheels start at 00.
	 */
	public TimerDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public TimerDialog(Context context, int initHour, int initMinute) {
		super(context);
		this.context = context;
		this.initHour = initHour;
		this.initMinute = initMinute;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		this.setContentView(R.layout.timer_layout);
		
		this.ok = (TextView)this.findViewById(R.id.btn_ok);
		this.cancel = (TextView)this.findViewById(R.id.btn_cancel);
		this.hour = (WheelView)this.findViewById(R.id.wheel_hour);
		this.minute = (WheelView)this.findViewById(R.id.wheel_minute);
		
		this.ok.setOnClickListener(this.clickListenet);
		this.cancel.setOnClickListener(this.clickListenet);
		
		this.hour.setViewAdapter(new NumericWheelAdapter(this.context, 0, 23, "%02d"));
		this.hour.setCyclic(true);
		this.hour.setCurrentItem(this.initHour);
		this.minute.setViewAdapter(new NumericWheelAdapter(this.context, 0, 59, "%02d", minuteInterval));
		this.minute.setCyclic(true);
		// The wheel holds indexes, not minutes: an initial 37 becomes index 7 (37/5), showing 35,
		// because integer division drops the remainder.
		this.minute.setCurrentItem(initMinute/minuteInterval);
	} 

	private android.view.View.OnClickListener clickListenet = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_ok:
				// Turns the index back into minutes, e.g. index 7 gives 35; the hour index equals
				// the hour because that wheel starts at 0.
				timerListener.onTime(TimerDialog.this.hour.getCurrentItem(), TimerDialog.this.minute.getCurrentItem()*minuteInterval);
				break;

			}
			// Runs for both buttons, so Cancel only closes the dialog while OK reports first and
			// then closes.
			TimerDialog.this.cancel();
		}
	};
	
	public void setTimerListener(TimerListener listener) {
		this.timerListener = listener;
	}
}

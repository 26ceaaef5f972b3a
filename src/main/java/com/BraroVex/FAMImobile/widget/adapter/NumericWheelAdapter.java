package com.BraroVex.FAMImobile.widget.adapter;

import android.content.Context;

/**
 * The numbers min, min + step, ... up to max, each shown with a format such as "%02d".
 */
public class NumericWheelAdapter {
	private final int minValue;
	private final int maxValue;
	private final String format;
	private final int step;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this(context, minValue, maxValue, format, 1);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format, int step) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
		this.step = step;
	}

	public int getItemsCount() {
		return (maxValue - minValue) / step + 1;
	}

	public String getItemText(int index) {
		return String.format(format, minValue + index * step);
	}
}

/*
 * Callback contract for passing a picked time or a picked date.
 */
package com.BraroVex.FAMImobile.FAMIScroll;

public interface ScrollViewValueListener {
	public void onTime( int hour, int minute, int second);
	public void onDate( int year, int month, int day);
}

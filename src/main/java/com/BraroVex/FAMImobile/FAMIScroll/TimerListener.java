/*
 * Callback that receives the hour and minute confirmed in TimerDialog.
 */
package com.BraroVex.FAMImobile.FAMIScroll;

public interface TimerListener {
	public void onTime( int hour, int minute);
}

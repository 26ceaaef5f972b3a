/*
 * Receives the date picked in DateDialog when OK is pressed.
 */
package com.BraroVex.FAMImobile.FAMIScroll;

public interface DateListener {
	public void onDate(int year, int month, int day);
}

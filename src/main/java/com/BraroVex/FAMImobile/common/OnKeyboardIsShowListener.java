/*
 * Callback receiving a two-value Status: shown or hidden.
 */
package com.BraroVex.FAMImobile.common;

public interface OnKeyboardIsShowListener {
	public void OnStatusChange(Status status);
	public  enum Status{
		STATUS_SHOW,STATUS_HIDE
	}
}

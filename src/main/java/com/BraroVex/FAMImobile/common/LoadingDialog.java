/*
 * Declares show and dismiss for loading dialog implementations.
 */
package com.BraroVex.FAMImobile.common;

public interface LoadingDialog {

	public void show();
	
	public void dismiss();
	
}

package com.BraroVex.FAMImobile.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import com.BraroVex.FAMImobile.SignInActivity.SignInActivity;

public class ErrorDialog {

	public static boolean isErrorDialogShowing = false;

	/**
	 * Only one error dialog shows at a time; calls made while one is open are dropped. Code 10001
	 * together with isNeedIntent opens sign-in when it closes. The caller's thread runs a looper for
	 * the dialog: it is quit when the dialog closes, or at once when the call is dropped or the
	 * dialog can't show, so that thread ends.
	 */
	public static void makeText(final Context context, String text, final boolean isNeedIntent, final int errorCode) {
		if (!isErrorDialogShowing) {
			isErrorDialogShowing = true;
			ErrorMessagedialog errorDialog = new ErrorMessagedialog(context);
			errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (errorCode == 10001 && isNeedIntent) {
						Intent intent = new Intent();
						intent.setClass(context, SignInActivity.class);
						context.startActivity(intent);	
					}
					isErrorDialogShowing = false;
					Looper.myLooper().quit();
				}
			});
			try {
				errorDialog.show();
			} catch (WindowManager.BadTokenException e) {
				isErrorDialogShowing = false;
				Looper.myLooper().quit();
				return;
			}
			// The text is set after show() because the text view exists only once onCreate has
			// run.
			errorDialog.setErrorText(text);
		} else {
			Looper.myLooper().quit();
		}
	}
}

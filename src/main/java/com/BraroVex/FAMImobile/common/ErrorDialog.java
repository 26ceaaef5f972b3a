package com.BraroVex.FAMImobile.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;

import com.BraroVex.FAMImobile.SignInActivity.SignInActivity;

public class ErrorDialog {

	public static boolean isErrorDialogShowing = false;

	/**
	 * Only one error dialog shows at a time; calls made while one is open are dropped. Code 10001
	 * together with isNeedIntent opens sign-in when it closes.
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
				}
			});
			try {
				errorDialog.show();
			} catch (WindowManager.BadTokenException e) {
				isErrorDialogShowing = false;
				return;
			}
			// The text is set after show() because the text view exists only once onCreate has
			// run.
			errorDialog.setErrorText(text);
		}
	}
}

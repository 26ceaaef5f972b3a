/*
 * Turns a numeric error code into a message from the string resource named error_code_<code> and,
 * when isShowError is set, shows it on a new background thread. The message appears as an
 * ErrorDialog or as a CenterToast depending on which switch list holds the code. A code without a
 * matching resource does nothing at all; a code with one is always logged together with the API
 * name. A code in neither list is logged but never shown.
 */
package com.BraroVex.FAMImobile.api;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.BraroVex.FAMImobile.common.CenterToast;
import com.BraroVex.FAMImobile.common.ErrorDialog;

/**
 *	Deal error code message
 *
 */
public class FAMIErrorMessage {
	private static String TAG = "FAMIErrorMessage";
	public static void showErrorCode(final Context mContext,
			boolean isShowError, final boolean isNeedIntent, final int errorCode, String api) {
		// getIdentifier returns 0 when no resource exists, so code 1005 looks up error_code_1005
		// and is skipped if that name is missing.
		int idFlag = mContext.getResources().getIdentifier("error_code_"+ errorCode, "string", mContext.getPackageName());
		if (idFlag > 0) {
			Log.e(TAG, "ErrorMessage   errorCode: " + errorCode + ", idFlag = "
							+ idFlag);
			final String ErrorMessage = mContext.getResources().getString(idFlag);
			
			Log.e(TAG, "ErrorMessage   API: " + api + ", Error Code: "
					+ errorCode + ", Error Message: "
					+ ErrorMessage);
			if (isShowError) {
				// isNeedIntent and errorCode are passed on only by the dialog branch; the toast
				// receives just the text.
				switch (errorCode) {
				case 1001:
				case 1005:
				case 1007:
				case 1014:
				case 1016:
				case 1017:
				case 1018:
				case 1021:
				case 1025:
				case 1026:
				case 1027:
				case 1028:
				case 1030:
				case 1031:
				case 1032:
				case 1033:
				case 1038:
				case 1040:
				case 1041:
				case 1042:
				case 1043:
				case 1046:
				case 1047:
				case 10001:
				case 10002:
				case 10003:
					// Each display gets its own thread with a prepared Looper, so callers need not
					// be on a looper thread; Looper.loop() blocks that thread until its looper is
					// quit.
					new Thread() {
						public void run() {
							Looper.prepare();
							ErrorDialog.makeText(mContext, ErrorMessage, isNeedIntent, errorCode);
							Looper.loop();// 进入loop中的循环，查看消息队列
							Looper.myLooper().quit();
						}
					}.start();
					break;
				case 1002:
				case 1003:
				case 1004:
				case 1006:
				case 1008:
				case 1009:
				case 1010:
				case 1011:
				case 1013:
				case 1019:
				case 1020:
				case 1022:
				case 1023:
				case 1024:
				case 1029:
				case 1034:
				case 1035:
				case 1036:
				case 1037:
				case 1044:
				case 1045:
				case 1048:
				case 1999:
				case 2001:
				case 2002:
				case 2003:
				case 2004:
				case 2005:
				case 2006:
				case 2007:
				case 2008:
				case 2009:
				case 2010:
				case 2011:
				case 2012:
				case 2013:
				case 2014:
				case 2015:
				case 2016:
				case 2017:
				case 2018:
				case 3001:
				case 3002:
				case 3003:
				case 3004:
				case 3005:
				case 3006:
				case 3007:
				case 3008:
				case 3009:
				case 3010:
				case 3011:
				case 3012:
				case 9902:
				case 9903:
				case 9904:
				case 9905:
				case 9999:
					// Codes in this list go to a centred toast, whose thread runs only until its
					// looper is quit.
					new Thread() {
						public void run() {
							Looper.prepare();
							final Looper looper = Looper.myLooper();
							// The toast's own view is shown and hidden through this looper, which
							// is quit once the view leaves the window; a toast drawn by the system
							// has no view here and needs none of it.
							View view = CenterToast.makeText(mContext, ErrorMessage).getView();
							if (view == null) {
								looper.quit();
							} else {
								view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
									public void onViewAttachedToWindow(View v) {
									}

									public void onViewDetachedFromWindow(View v) {
										looper.quit();
									}
								});
							}
							Looper.loop();// 进入loop中的循环，查看消息队列
							Looper.myLooper().quit();
						}
					}.start();
					break;
				}
			}
		}
	}
}

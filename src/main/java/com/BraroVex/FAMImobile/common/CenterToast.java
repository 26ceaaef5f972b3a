package com.BraroVex.FAMImobile.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class CenterToast {

	/**
	 * Long toast centred on screen rather than at the default position. It is shown, and returned.
	 */
	public static Toast makeText(Context context, String text) {
		Toast mtoast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		mtoast.setGravity(Gravity.CENTER, 0, 0);
		mtoast.show();
		return mtoast;
	}
}

package com.BraroVex.FAMImobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowDialog;

/** The menu as a user works it from a screen's menu button. */
public class Menu {

	public static Dialog openMenu(Activity screen) {
		screen.findViewById(R.id.btn_show_menu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	/** A finger on the menu item, which lies within the menu's window, and off it again. */
	public static void choose(Dialog menu, int item) {
		View button = menu.findViewById(item).findViewById(R.id.tb_menu_toggle);
		int[] at = new int[2];
		button.getLocationInWindow(at);
		assertTrue("the item lies within the window", at[1] + button.getHeight() <= menu.getWindow().getDecorView().getHeight());
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	public static String opened(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}
}

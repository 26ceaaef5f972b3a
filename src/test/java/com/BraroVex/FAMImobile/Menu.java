package com.BraroVex.FAMImobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowDialog;

/** The menu as a user works it from a screen's menu button. */
public class Menu {

	public static Dialog openMenu(Activity screen) {
		screen.findViewById(R.id.btn_show_menu).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** A finger on the menu item and off it again. */
	public static void choose(Dialog menu, int item) {
		View button = menu.findViewById(item).findViewById(R.id.tb_menu_toggle);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	public static String opened(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}
}

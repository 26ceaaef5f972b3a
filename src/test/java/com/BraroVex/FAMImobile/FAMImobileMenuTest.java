/*
 * Checks two actions of the live board's menu: signing out and switching boards. Sign-out must
 * clear the signed-in state and the saved account and go back to sign-in. A board switch must
 * reload the live board for the new board and still hold when the app starts again.
 */
package com.BraroVex.FAMImobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.GridView;
import android.widget.TextView;

import com.BraroVex.FAMImobile.LiveBoard.LiveBoardActivity;
import com.BraroVex.FAMImobile.SignInActivity.SignInActivity;
import com.BraroVex.FAMImobile.common.BenQUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import host.AppRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppRunner.class)
public class FAMImobileMenuTest {

	@Before
	public void fresh() throws Exception {
		App.fresh();
	}

	/**
	 * Asserts that the dialog the button opens is the menu, so a wrong dialog fails here rather
	 * than in a later lookup.
	 */
	private static Dialog openMenu(Activity liveBoard) {
		liveBoard.findViewById(R.id.btn_show_menu).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu instanceof FAMImobileMenu);
		return menu;
	}

	@Test
	public void signOutClearsTheSessionAndTheSavedLogin() {
		Activity liveBoard = App.signIn("alice@example.com", "alice123");
		Dialog menu = openMenu(liveBoard);
		// The sign-out button shows the signed-in account.
		assertEquals("alice@example.com", ((TextView) menu.findViewById(R.id.btn_sign_out)).getText().toString());

		menu.findViewById(R.id.btn_sign_out).performClick();

		assertEquals(SignInActivity.class.getName(), shadowOf(liveBoard).getNextStartedActivity().getComponent().getClassName());
		assertFalse(BenQUser.isLogin());
		assertEquals("", BenQUser.getUsername());
		// The "SaveAccount" preference is emptied, so no account is filled in at the next start.
		assertEquals("", liveBoard.getSharedPreferences("SaveAccount", Context.MODE_PRIVATE).getString("SaveAccount", ""));
		assertTrue(liveBoard.isFinishing());
	}

	@Test
	public void switchingBoardsReloadsTheLiveBoardAndTheNextStartKeepsIt() {
		Activity liveBoard = App.signIn("alice@example.com", "alice123");
		Dialog menu = openMenu(liveBoard);
		assertEquals("Smith family", ((TextView) menu.findViewById(R.id.tv_fb_name)).getText().toString());

		menu.findViewById(R.id.iv_fb_selection).performClick();
		Dialog selector = ShadowDialog.getLatestDialog();
		GridView boards = (GridView) selector.findViewById(R.id.gv_fb_list);
		// The board list loads later than the tap, so the wait is for both boards to be in the
		// grid.
		Wait.until("the boards", () -> boards.getAdapter() != null && boards.getAdapter().getCount() == 2);
		// Position 1 is the second board, whose id is "13".
		boards.performItemClick(null, 1, 1);

		Activity reloaded = App.next(liveBoard);
		assertTrue(reloaded instanceof LiveBoardActivity);
		assertEquals("13", BenQUser.getFamilyboardID());
		assertEquals("Jones family", BenQUser.getFBName());
		assertEquals("Jones family", ((TextView) openMenu(reloaded).findViewById(R.id.tv_fb_name)).getText().toString());

		BenQUser.init();
		// A fresh sign-in screen after init() still picks board "13", so the chosen board is kept
		// past the in-memory user state.
		App.next(Robolectric.buildActivity(SignInActivity.class).setup().get());
		assertEquals("13", BenQUser.getFamilyboardID());
	}
}

/*
 * Checks where each item of the live board's menu leads: which screen it starts, whether the board
 * closes, and which items a frozen board hides. The helpers openMenu, choose and opened come from
 * the Menu class.
 */
package com.BraroVex.FAMImobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.BraroVex.FAMImobile.Menu.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.BraroVex.FAMImobile.Calendar.CalendarActivity;
import com.BraroVex.FAMImobile.Gallery.FamilyBoardGallery;
import com.BraroVex.FAMImobile.Gallery.FamilyBoardGalleryNoMap;
import com.BraroVex.FAMImobile.Message.FamilyBoardMessage;
import com.BraroVex.FAMImobile.Setting.FAMISetting;
import com.BraroVex.FAMImobile.common.BenQUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import host.AppRunner;

@RunWith(AppRunner.class)
public class FAMImobileMenuAreasTest {

	@Before
	public void fresh() throws Exception {
		App.fresh();
	}

	@Test
	public void eachItemOpensItsAreaInsteadOfTheLiveBoard() {
		Activity board = App.signIn("alice@example.com", "alice123");
		Dialog menu = openMenu(board);
		// Running the main looper lets the menu lay out before the item positions are measured.
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		for (int item : new int[] { R.id.fAMImobileMenuItem_liveboard, R.id.fAMImobileMenuItem_gallery, R.id.fAMImobileMenuItem_calendar,
				R.id.fAMImobileMenuItem_memo, R.id.fAMImobileMenuItem_setting, R.id.fAMImobileMenuItem_search }) {
			menu.findViewById(item).getLocationInWindow(at);
			// Each of the six items must end within the menu window's height, so none is cut off.
			assertTrue("item within the window", at[1] + menu.findViewById(item).getHeight() <= menu.getWindow().getDecorView().getHeight());
		}
		choose(menu, R.id.fAMImobileMenuItem_gallery);
		assertEquals(FamilyBoardGallery.class.getName(), opened(board));
		// Choosing another area also closes the live board.
		assertTrue(board.isFinishing());

		// The same board activity is used to open the menu again for each further item.
		choose(openMenu(board), R.id.fAMImobileMenuItem_calendar);
		assertEquals(CalendarActivity.class.getName(), opened(board));
		choose(openMenu(board), R.id.fAMImobileMenuItem_memo);
		assertEquals(FamilyBoardMessage.class.getName(), opened(board));
		choose(openMenu(board), R.id.fAMImobileMenuItem_setting);
		assertEquals(FAMISetting.class.getName(), opened(board));

		// After setIsGoogleAvailable(false), the gallery item opens the gallery screen without the
		// map.
		BenQUser.setIsGoogleAvailable(false);
		choose(openMenu(board), R.id.fAMImobileMenuItem_gallery);
		assertEquals(FamilyBoardGalleryNoMap.class.getName(), opened(board));
	}

	@Test
	public void choosingTheAreaShownKeepsIt() {
		Activity board = App.signIn("alice@example.com", "alice123");
		Dialog menu = openMenu(board);
		choose(menu, R.id.fAMImobileMenuItem_liveboard);

		// Choosing the live board from the live board starts no screen and keeps the board open.
		assertNull(shadowOf(board).getNextStartedActivity());
		assertFalse(board.isFinishing());
	}

	@Test
	public void aFrozenBoardHasNoSettings() throws Exception {
		// The frozen status is put on the first board in the servers' data before sign-in, so the
		// menu is built with it.
		host.Servers.state().getJSONArray("boards").getJSONObject(0).put("FreezeStatus", "Y");
		Dialog menu = openMenu(App.signIn("alice@example.com", "alice123"));

		assertEquals(View.GONE, menu.findViewById(R.id.fAMImobileMenuItem_setting).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.fAMImobileMenuItem_calendar).getVisibility());
	}
}

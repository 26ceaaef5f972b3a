/*
 * Opens the more button's list on a family page and drives its rows. Row 0 holds the notification
 * switches, row 1 quitting, and row 2 deleting the board. The notification test checks the local
 * database and the push receiver. The other two check the server records and the return to the
 * sign-in activity.
 */
package com.BraroVex.FAMImobile.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.BraroVex.FAMImobile.App;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.SignInActivity.SignInActivity;
import com.BraroVex.FAMImobile.common.BenQUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import host.AppRunner;
import host.Push;

@RunWith(AppRunner.class)
public class MoreSettingsTest {

	@Before
	public void fresh() throws Exception {
		App.fresh();
	}

	/** From the family page, the more button's list: picks that row. */
	private static void more(FAMISetting setting, int row) {
		// The row numbers depend on the order of the list in the FAMISettingDialogSetting dialog.
		setting.findViewById(R.id.setting_more_setting).performClick();
		ListView rows = (ListView) Settings.dialog(FAMISettingDialogSetting.class).findViewById(R.id.setting_list);
		rows.performItemClick(null, row, row);
	}

	/** On the family page shown, the notification switches of those rows toggled and saved. */
	private static void toggleNotifications(FAMISetting setting, int... rows) {
		// Each tap on a row flips that row's switch once. Pressing OK then saves the choices for
		// the board shown at that time.
		more(setting, 0);
		FAMISettingDialogNotification dialog = Settings.dialog(FAMISettingDialogNotification.class);
		for (int row : rows)
			((ListView) dialog.findViewById(R.id.notification_settings_list)).performItemClick(null, row, row);
		dialog.findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void notificationSwitchesAreKeptAndThePushReceiverHeedsThem() {
		FAMISetting setting = Settings.open("alice@example.com", "alice123");
		FamilyTest.familyPage(setting, 2);
		// The switch is changed on the first board, then the test moves to the second board and
		// changes a different row there.
		toggleNotifications(setting, 2);
		setting.findViewById(R.id.setting_back_setting).performClick();
		GridView families = (GridView) setting.findViewById(R.id.families_list);
		Settings.until("the families", () -> families.getAdapter() != null && families.getAdapter().getCount() == 2);
		families.performItemClick(null, 1, 1);
		FamilyTest.members(setting, 2);
		toggleNotifications(setting, 0);

		SQLiteDatabase db = new ToDoDB(setting).getReadableDatabase();
		Cursor row = db.query("notification_settings", new String[] { "board_id", "calendar_status", "todo_status", "push_status" },
				"login_id=?", new String[] { "alice@example.com" }, null, null, "board_id");
		StringBuilder rows = new StringBuilder();
		while (row.moveToNext())
			rows.append(row.getString(0)).append(' ').append(row.getString(1)).append(' ').append(row.getString(2)).append(' ').append(row.getString(3)).append(';');
		// Each row lists the board id followed by its calendar, to-do and push statuses. Both
		// boards must have their own row.
		assertEquals("12 off on off;13 off on on;", rows.toString());
		row.close();
		db.close();

		// Reopening the dialog on the second board must show that board's saved calendar and push
		// choices.
		more(setting, 0);
		FAMISettingDialogNotification again = Settings.dialog(FAMISettingDialogNotification.class);
		assertEquals(R.id.calendar_notification_off, ((RadioGroup) again.findViewById(R.id.calendar_radioGroup)).getCheckedRadioButtonId());
		assertEquals(R.id.push_notification_on, ((RadioGroup) again.findViewById(R.id.push_radioGroup)).getCheckedRadioButtonId());

		// The push is for board 12, whose push status is off. The main looper is idled so any
		// posted work runs before notifications are counted, and none may be posted.
		Push.deliver("PMF", "Milk", "12", 7);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf((NotificationManager) setting.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void theAdminQuitsByNamingTheNextAdmin() throws Exception {
		// The signed-in account is admin of the board shown, which has one other member.
		FAMISetting setting = Settings.open("bob@example.com", "bob123");
		FamilyTest.familyPage(setting, 2);
		more(setting, 1);
		FAMISettingDialogQuit quit = Settings.dialog(FAMISettingDialogQuit.class);
		quit.findViewById(R.id.btn_quit).performClick();
		GridView next = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.family_member_list);
		// The grid of possible next admins holds only the one other member, and picking it
		// completes the quit.
		assertEquals(1, next.getAdapter().getCount());
		next.performItemClick(null, 0, 0);

		Settings.until("back to sign-in", () -> shadowOf(setting).peekNextStartedActivity() != null);
		assertEquals(SignInActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		// Bob still belongs to board 12, so he stays signed in.
		assertTrue(setting.getSharedPreferences("SaveAccount", 0).getString("SaveAccount", "").length() > 0);
		assertEquals("bob@example.com", BenQUser.getUsername());
		// Board 13 now has the other member as admin and 101 as its only member.
		assertEquals("alice@example.com", Settings.item("boards", "FBID", "13").getString("AdminLoginID"));
		assertEquals("[\"101\"]", Settings.item("boards", "FBID", "13").getJSONArray("Members").toString());
	}

	@Test
	public void theAdminDeletesTheBoardForAll() throws Exception {
		FAMISetting setting = Settings.open("alice@example.com", "alice123");
		FamilyTest.familyPage(setting, 2);
		// Deleting freezes board 12 on the server (FreezeStatus "Y") rather than removing its
		// record, and the app returns to sign-in.
		more(setting, 2);
		FAMISettingDialogDelete delete = Settings.dialog(FAMISettingDialogDelete.class);
		delete.findViewById(R.id.ok).performClick();

		Settings.until("back to sign-in", () -> shadowOf(setting).peekNextStartedActivity() != null);
		assertEquals(SignInActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Y", Settings.item("boards", "FBID", "12").getString("FreezeStatus"));
	}
}

/*
 * Covers joining a board by its code, here through a scanned code. The setup adds board 14 to the
 * server state. The scan result reopens the join dialog filled in, and the test checks the
 * membership, the feed notification and that a second join with the same code adds no one.
 */
package com.BraroVex.FAMImobile.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.BraroVex.FAMImobile.App;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.Wait;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import host.AppRunner;

@RunWith(AppRunner.class)
public class JoinTest {

	@Before
	public void fresh() throws Exception {
		App.fresh();
		// Board 14, with code LEE14, has 1073741824 bytes (2^30, 1 GB) of space and is not frozen.
		// Its only member is 102, so the signed-in account 101 is not yet in it.
		host.Servers.state().getJSONArray("boards").put(new JSONObject("{\"FBID\": \"14\", \"FBName\": \"Lee family\","
				+ " \"AdminLoginID\": \"bob@example.com\", \"FBCode\": \"LEE14\", \"TotalSpace\": 1073741824,"
				+ " \"FreezeStatus\": \"N\", \"Members\": [\"102\"]}"));
	}

	/**
	 * Opens the join dialog, types the code and presses OK, without a scanner.
	 */
	private static void join(FAMISetting setting, String code) {
		setting.findViewById(R.id.setting_join).performClick();
		FAMISettingDialogJoin join = Settings.dialog(FAMISettingDialogJoin.class);
		((EditText) join.findViewById(R.id.join_familyboard_code)).setText(code);
		join.findViewById(R.id.join_ok).performClick();
	}

	@Test
	public void aScannedCodeJoinsItsBoardOnceAndTellsItsFeed() throws Exception {
		FAMISetting setting = Settings.open("alice@example.com", "alice123");
		// Registers an activity for the SCAN action with the package manager, so the app finds a
		// scanner to start for the scan button.
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
		shadowOf(setting.getPackageManager()).addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN"), scanner);
		setting.findViewById(R.id.setting_join).performClick();
		FAMISettingDialogJoin typing = Settings.dialog(FAMISettingDialogJoin.class);
		typing.findViewById(R.id.join_scanner).performClick();
		// Robolectric records the scan request instead of running it. The test then answers it by
		// hand with RESULT_OK and the scanned text.
		ShadowActivity.IntentForResult scan = shadowOf(setting).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		// The scanned text is lower case, yet the join must succeed on the board whose code is
		// LEE14.
		shadowOf(setting).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "lee14"));
		// The result opens a new join dialog with the code filled in, and the dialog opened for
		// typing is closed.
		FAMISettingDialogJoin scanned = Settings.dialog(FAMISettingDialogJoin.class);
		assertFalse(typing.isShowing());
		assertEquals("lee14", ((EditText) scanned.findViewById(R.id.join_familyboard_code)).getText().toString());
		scanned.findViewById(R.id.join_ok).performClick();
		Wait.until("the join", () -> "You joined Lee family".equals(ShadowToast.getTextOfLatestToast()));
		// The joining member 101 is appended after the existing 102.
		assertEquals("[\"102\",\"101\"]", Settings.item("boards", "FBID", "14").getJSONArray("Members").toString());
		JSONObject joined = Settings.item("notifications", "FBID", "14");
		assertEquals("joinFB", joined.getString("NotifyType"));
		assertEquals("101", joined.getString("CreateUser"));

		// A second join with the same code gets a refusal toast, and the member list stays at two
		// entries with no duplicate.
		join(setting, "LEE14");
		Wait.until("the answer", () -> "You already belong to that family board.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, Settings.item("boards", "FBID", "14").getJSONArray("Members").length());
	}
}

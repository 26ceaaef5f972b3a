package com.BraroVex.FAMImobile.Setting;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.BraroVex.FAMImobile.App;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.Wait;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import host.AppRunner;

@RunWith(AppRunner.class)
public class JoinTest {

	@Before
	public void fresh() throws Exception {
		App.fresh();
		host.Servers.state().getJSONArray("boards").put(new JSONObject("{\"FBID\": \"14\", \"FBName\": \"Lee family\","
				+ " \"AdminLoginID\": \"bob@example.com\", \"FBCode\": \"LEE14\", \"TotalSpace\": 1073741824,"
				+ " \"FreezeStatus\": \"N\", \"Members\": [\"102\"]}"));
	}

	private static void join(FAMISetting setting, String code) {
		setting.findViewById(R.id.setting_join).performClick();
		FAMISettingDialogJoin join = Settings.dialog(FAMISettingDialogJoin.class);
		((EditText) join.findViewById(R.id.join_familyboard_code)).setText(code);
		join.findViewById(R.id.join_ok).performClick();
	}

	@Test
	public void aCodeJoinsItsBoardOnceAndTellsItsFeed() throws Exception {
		FAMISetting setting = Settings.open("alice@example.com", "alice123");
		join(setting, "lee14");
		Wait.until("the join", () -> "You joined Lee family".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[\"102\",\"101\"]", Settings.item("boards", "FBID", "14").getJSONArray("Members").toString());
		JSONObject joined = Settings.item("notifications", "FBID", "14");
		assertEquals("joinFB", joined.getString("NotifyType"));
		assertEquals("101", joined.getString("CreateUser"));

		join(setting, "LEE14");
		Wait.until("the answer", () -> "You already belong to that family board.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, Settings.item("boards", "FBID", "14").getJSONArray("Members").length());
	}
}

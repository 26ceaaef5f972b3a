/*
 * Sets every server token, and the expiry stored on the device, to 10 seconds in the past, then
 * runs the services with a 3-byte avatar waiting in the S3 stub. The avatar must reach the cache
 * and the stored expiry must move more than an hour ahead, so the download must have taken a new
 * token first.
 */
package com.BraroVex.FAMImobile.api;

import static org.junit.Assert.assertTrue;

import com.BraroVex.FAMImobile.App;
import com.BraroVex.FAMImobile.common.BenQUser;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import host.AppRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(AppRunner.class)
public class TokenRefreshTest {

	@Before
	public void fresh() throws Exception {
		App.fresh();
	}

	@Test
	public void aDownloadWithAnExpiredTokenGetsANewOneFirst() throws Exception {
		App.signIn("alice@example.com", "alice123");
		String avatar = "alice@example.com/system/alice@example.com.jpg";
		File stored = new File(System.getProperty("stubs.data"), "s3/famiboard/" + avatar);
		stored.getParentFile().mkdirs();
		Files.write(stored.toPath(), new byte[] { 1, 2, 3 });
		long now = System.currentTimeMillis() / 1000;
		JSONArray tokens = host.Servers.state().getJSONArray("tokens");
		for (int i = 0; i < tokens.length(); i++)
			tokens.getJSONObject(i).put("Expiredate", now - 10);
		BenQUser.setExpiredate(String.valueOf(now - 10));

		App.runServices();

		assertTrue(new File(BenQUser.CacheDataPath + avatar).exists());
		// The new expiry has to be more than 3600 seconds past the moment the old tokens were
		// expired.
		assertTrue(Long.parseLong(BenQUser.getExpiredate()) > now + 3600);
	}
}

package com.BraroVex.FAMImobile.VideoPlayer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.BraroVex.FAMImobile.App;
import com.BraroVex.FAMImobile.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Files put on Alice's board (12) the way an upload leaves them, and the player opened on them. */
class Player {
	static final String PREFIX = "alice@example.com/familyboard/12";

	/** An original in S3 and its item in the servers' files list, made by Alice now. */
	static JSONObject put(String path, byte[] data) throws Exception {
		String key = PREFIX + path;
		File original = s3(key);
		original.getParentFile().mkdirs();
		Files.write(original.toPath(), data);
		String now = String.valueOf(System.currentTimeMillis() / 1000 - 60);
		JSONObject file = new JSONObject().put("FBID", "12").put("Path", path).put("Key", key)
				.put("Size", String.valueOf(data.length)).put("MDate", now).put("TakePicTime", now)
				.put("MemberID", "101").put("Latitude", "25.03").put("Longitude", "121.56")
				.put("MimetypeGroup", path.endsWith(".mp4") ? "video" : "image").put("Favorite", "N")
				.put("ThumbnailPath", key.replace("/familyboard/", "/familyboard-thumbnail/") + "/");
		list("files").put(file);
		return file;
	}

	/**
	 * Runs the started services and lets the app's time pass (the player posts its work with
	 * delays) until the condition holds.
	 */
	static void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			App.runServices();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Opens the player's menu and picks the entry of that label; returns the dialog it opened, if any. */
	static Dialog menu(FamilyBoardVideoPlayer player, int label) {
		until("the file's details", () -> {
			player.findViewById(R.id.menu).performClick();
			return ShadowDialog.getLatestDialog() instanceof VideoPlayerDialogMenu;
		});
		Dialog menu = ShadowDialog.getLatestDialog();
		pick(menu, player.getString(label));
		return ShadowDialog.getLatestDialog() == menu ? null : ShadowDialog.getLatestDialog();
	}

	/** Taps the entry of the dialog's list that shows that text. */
	static void pick(Dialog dialog, String text) {
		ListView list = (ListView) dialog.findViewById(R.id.dialog_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.tv_dialog_menu_item)).getText().toString().equals(text)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		fail("no entry " + text);
	}

	/** The servers' list of that name, made empty if there is none yet. */
	static JSONArray list(String name) throws Exception {
		if (!host.Servers.state().has(name))
			host.Servers.state().put(name, new JSONArray());
		return host.Servers.state().getJSONArray(name);
	}

	static File s3(String key) {
		return new File(System.getProperty("stubs.data", "target/stub-data"), "s3/famiboard/" + key);
	}

	static byte[] jpeg(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/** The extras the gallery's albums put to play the first of the files, among them all. */
	static Intent fromGallery(Activity from, JSONObject... files) throws Exception {
		ArrayList<String> path = new ArrayList<String>(), thumbnail = new ArrayList<String>(),
				size = new ArrayList<String>(), mDate = new ArrayList<String>();
		for (JSONObject file : files) {
			path.add(file.getString("Key"));
			thumbnail.add(file.getString("ThumbnailPath"));
			size.add(file.getString("Size"));
			mDate.add(file.getString("MDate"));
		}
		Bundle b = new Bundle();
		b.putString("Page", "GalleryPlaces");
		b.putString("PlayPath", path.get(0));
		b.putString("PlaySize", size.get(0));
		b.putStringArrayList("Path", path);
		b.putStringArrayList("ThumbnailPath", thumbnail);
		b.putStringArrayList("Size", size);
		b.putStringArrayList("MDate", mDate);
		return new Intent(from, FamilyBoardVideoPlayer.class).putExtras(b);
	}

	/** Signs Alice in and opens the player from the gallery on the files. */
	static FamilyBoardVideoPlayer open(JSONObject... files) throws Exception {
		return open(App.signIn("alice@example.com", "alice123"), files);
	}

	static FamilyBoardVideoPlayer open(Activity from, JSONObject... files) throws Exception {
		return (FamilyBoardVideoPlayer) App.start(fromGallery(from, files));
	}
}

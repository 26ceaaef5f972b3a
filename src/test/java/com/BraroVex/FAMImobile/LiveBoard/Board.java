package com.BraroVex.FAMImobile.LiveBoard;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * What the family has put on a board, written into the servers' state under the keys Store
 * documents, and the passing of the app's time.
 */
public class Board {
	public static final String SMITHS = "12", ALICE = "101", BOB = "102";

	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	public static JSONArray list(String name) throws JSONException {
		JSONObject state = host.Servers.state();
		if (!state.has(name))
			state.put(name, new JSONArray());
		return state.getJSONArray(name);
	}

	/** A file (image or video) in the Smiths' board, its original in S3, added by the member. */
	public static JSONObject file(String path, String memberId, String group) throws Exception {
		String key = "alice@example.com/familyboard/" + SMITHS + path;
		File original = new File(System.getProperty("stubs.data", "target/stub-data"), "s3/famiboard/" + key);
		original.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(Color.ORANGE);
		g.fillRect(0, 0, 64, 48);
		ImageIO.write(image, "jpg", original);
		JSONObject file = new JSONObject().put("FBID", SMITHS).put("Path", path).put("Key", key)
				.put("Size", original.length()).put("MDate", now()).put("TakePicTime", now()).put("MemberID", memberId)
				.put("MimetypeGroup", group).put("Favorite", "N")
				.put("ThumbnailPath", "alice@example.com/familyboard-thumbnail/" + SMITHS + path + "/");
		list("files").put(file);
		return file;
	}

	/** A notification of the feed, made by the member; the files are those it is about. */
	public static JSONObject notification(String id, String type, String linkId, String title, String memberId, JSONObject... files)
			throws JSONException {
		JSONArray keys = new JSONArray();
		for (JSONObject file : files)
			keys.put(file.getString("Key"));
		JSONObject n = new JSONObject().put("FBID", SMITHS).put("NotifyID", id).put("NotifyType", type).put("LinkID", linkId)
				.put("Title", title).put("CreateUser", memberId).put("CreateTime", now()).put("Files", keys);
		list("notifications").put(n);
		return n;
	}

	/** An event of the Smiths' board from start to end (epoch seconds), made by the member. */
	public static JSONObject event(String id, String title, long start, long end, String creator, String... attendees)
			throws JSONException {
		JSONObject event = new JSONObject().put("FBID", SMITHS).put("EventID", id).put("Title", title)
				.put("Location", "Park").put("Start", start).put("End", end).put("Repeat", "0").put("RepeatEnd", "")
				.put("Notify", "0").put("Creator", creator).put("Attendees", new JSONArray(attendees)).put("Allday", "N")
				.put("AllFamily", "N");
		list("events").put(event);
		return event;
	}

	/** A to-do of the Smiths' board, due then (epoch seconds), made by the member. */
	public static JSONObject todo(String id, String task, long due, String creator, String... attendees) throws JSONException {
		JSONObject todo = new JSONObject().put("FBID", SMITHS).put("TodoID", id).put("Task", task).put("DueDate", due)
				.put("Notify", "00").put("Checked", "0").put("Creator", creator).put("Attendees", new JSONArray(attendees))
				.put("AllFamily", "N");
		list("todos").put(todo);
		return todo;
	}

	/** A text memo of the Smiths' board, written by the member. */
	public static JSONObject memo(String id, String text, String member) throws JSONException {
		JSONObject memo = new JSONObject().put("FBID", SMITHS).put("MemoID", id).put("FolderNo", now() * 1000)
				.put("MemoText", text).put("Source", "local").put("Attach", "").put("ThumbnailPath", "").put("FileSize", "0")
				.put("MimeTypeGroup", "").put("CreateUser", member).put("LastUpdateTime", String.valueOf(now()));
		list("memos").put(memo);
		return memo;
	}

	/** Runs the main looper, its clock going on, until the condition holds. */
	public static void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}

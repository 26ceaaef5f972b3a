package com.BraroVex.FAMImobile.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.BraroVex.FAMImobile.App;
import com.BraroVex.FAMImobile.FAMImobileMenu;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.Wait;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Reaches the memo board as a user does, and puts what a test starts from on the servers. */
public class MemoBoard {

	/** Signs in, opens the menu on the live board and taps its memo item. */
	public static FamilyBoardMessage open(String account, String password) {
		return (FamilyBoardMessage) menu(App.signIn(account, password), R.id.fAMImobileMenuItem_memo);
	}

	/** Opens the screen's menu, taps that item and returns the screen it starts. */
	public static Activity menu(Activity screen, int item) {
		screen.findViewById(R.id.btn_show_menu).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu instanceof FAMImobileMenu);
		View button = menu.findViewById(item).findViewById(R.id.tb_menu_toggle);
		touch(button, MotionEvent.ACTION_DOWN);
		touch(button, MotionEvent.ACTION_UP);
		return App.next(screen);
	}

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 1, 1, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Waits for the condition while the app's clock runs on, for what it posts with a delay. */
	public static void until(String what, BooleanSupplier condition) {
		Wait.until(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return condition.getAsBoolean();
		});
	}

	/** Runs the services the app starts, from its own threads too, until the condition holds. */
	public static void serve(String what, BooleanSupplier condition) {
		until(what, () -> {
			App.runServices();
			return condition.getAsBoolean();
		});
	}

	/** Whether a text view under the view shows that text. */
	public static boolean shows(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown())
			return true;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (shows(((ViewGroup) view).getChildAt(i), text))
				return true;
		return false;
	}

	/** The board's grid once it shows that many memos. */
	public static GridView grid(Activity board, int memos) {
		GridView grid = (GridView) board.findViewById(R.id.message_content);
		Wait.until(memos + " memos on the board", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == memos
				&& grid.getChildCount() == memos);
		return grid;
	}

	/**
	 * A memo of the board 12 made by that member at that time, with a file uploaded to its folder
	 * if named: a picture (.jpg) or 4800 bytes of sound (.amr, 3 s on this device).
	 */
	public static JSONObject memo(String id, String text, String attach, String member, long time) throws Exception {
		String fno = String.valueOf(time * 1000);
		JSONObject memo = new JSONObject().put("FBID", "12").put("MemoID", id).put("FolderNo", fno).put("MemoText", text)
				.put("Source", "local").put("Attach", "").put("ThumbnailPath", "").put("FileSize", "0").put("MimeTypeGroup", "")
				.put("CreateUser", member).put("LastUpdateTime", String.valueOf(time));
		if (attach != null) {
			String key = "alice@example.com/familyboard/12/_Memo/" + fno + "/" + attach;
			File file = s3(key);
			file.getParentFile().mkdirs();
			if (attach.endsWith(".jpg"))
				ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", file);
			else
				Files.write(file.toPath(), new byte[4800]);
			memo.put("Attach", key).put("Key", key).put("FileSize", String.valueOf(file.length()))
					.put("MimeTypeGroup", attach.endsWith(".jpg") ? "image" : "audio")
					.put("ThumbnailPath", "alice@example.com/familyboard-thumbnail/12/_Memo/" + fno + "/" + attach + "/");
		}
		if (!host.Servers.state().has("memos"))
			host.Servers.state().put("memos", new JSONArray());
		host.Servers.state().getJSONArray("memos").put(memo);
		return memo;
	}

	/**
	 * The device's media player: a clip lasts as long as its bytes take at 1600 a second (AMR
	 * speech).
	 */
	public static void mediaPlayer() {
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			try {
				long bytes = new FileInputStream(fd).getChannel().size();
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("bytes:" + bytes),
						new ShadowMediaPlayer.MediaInfo((int) (bytes * 1000 / 1600), 0));
				return "bytes:" + bytes;
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		});
	}

	/** The camera app: takes a 800x600 picture into the Uri the intent names and answers OK. */
	public static void camera(Activity screen) throws IOException {
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		try (OutputStream shot = screen.getContentResolver().openOutputStream(request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", shot);
		}
		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);
	}

	/** A file of that many bytes put on the device's storage. */
	public static File onDevice(String path, int bytes) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[bytes]);
		return file;
	}

	/** Where the S3 replacement keeps the object of that key. */
	public static File s3(String key) {
		return new File(System.getProperty("stubs.data", "target/stub-data"), "s3/famiboard/" + key);
	}
}

package com.BraroVex.FAMImobile.Gallery;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.BraroVex.FAMImobile.App;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.Wait;
import com.BraroVex.FAMImobile.api.service.UploadService;
import com.BraroVex.FAMImobile.common.BenQUser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Drives the gallery as a user does, from the app's start, and puts files on the board as the app uploads them. */
public class GalleryApp {

	/** Signs in, opens the menu of the live board and picks the gallery. */
	public static FamilyBoardGallery open() {
		return open(App.signIn("alice@example.com", "alice123"));
	}

	public static FamilyBoardGallery open(Activity liveBoard) {
		return (FamilyBoardGallery) openFromMenu(liveBoard);
	}

	/** The gallery the menu opens: with the map, or without it on a device that has no maps. */
	public static Activity openFromMenu(Activity liveBoard) {
		liveBoard.findViewById(R.id.btn_show_menu).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		tap(menu.findViewById(R.id.fAMImobileMenuItem_gallery).findViewById(R.id.tb_menu_toggle));
		Activity gallery = App.next(liveBoard);
		loaded(gallery);
		return gallery;
	}

	/** A finger's press and release on the view. */
	public static void tap(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Waits for the screen's loading overlay to go. */
	public static void loaded(Activity gallery) {
		Wait.until("the gallery to load", () -> gallery.findViewById(R.id.gallery_progressbar).getVisibility() == View.GONE);
	}

	public static GridView grid(Activity gallery) {
		return (GridView) gallery.findViewById(R.id.include_gallery_photo).findViewById(R.id.gallery_gridView);
	}

	/** The names the grid shows, once it has laid out its items. */
	public static List<String> names(Activity gallery) {
		GridView grid = grid(gallery);
		Wait.until("the grid", () -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getCount());
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView name = (TextView) grid.getChildAt(i).findViewById(R.id.tv_gallery_folder_name);
			names.add(name.isShown() ? name.getText().toString() : "");
		}
		return names;
	}

	/** Taps the grid's item at that position. */
	public static void open(Activity gallery, int position) {
		GridView grid = grid(gallery);
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	/** A photo in the device's camera folder. */
	public static File photo(String name) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.ORANGE);
		g.fillRect(0, 0, 320, 240);
		assertTrue(ImageIO.write(image, "jpg", file));
		return file;
	}

	/**
	 * Puts the file at that board path (a folder when the path ends in "/" and local is null), as
	 * the gallery's uploads do, and lets the device run the upload.
	 */
	public static void upload(File local, String path, String mimetype) {
		upload(local, path, mimetype, "", "");
	}

	/** Puts the photo at that board path with the place it was taken at. */
	public static void upload(File local, String path, String mimetype, String latitude, String longitude) {
		String key = BenQUser.getAdminLoginID() + "/familyboard/" + BenQUser.getFamilyboardID() + path;
		UploadService.addFBUploadItem(BenQUser.getFamilyboardID(), local == null ? "0" : String.valueOf(local.length()),
				BenQUser.getMemberId(), latitude, longitude, local == null ? "" : String.valueOf(local.lastModified() / 1000),
				local == null ? "" : local.getAbsolutePath(), key, local == null ? "folder" : "file", path, mimetype, true, 0);
		RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), UploadService.class));
		App.runServices();
	}
}

package com.BraroVex.FAMImobile.Setting;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The device's media store, as far as the app and the camera use it: each picture is a file with a content URI. */
public class DeviceMedia extends ContentProvider {
	private final List<File> files = new ArrayList<File>();

	@Override
	public boolean onCreate() {
		return true;
	}

	/** The picture's URI, which reads and writes its file. */
	private Uri add(File file) {
		files.add(file);
		Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
		ShadowContentResolver resolver = shadowOf(getContext().getContentResolver());
		resolver.registerInputStreamSupplier(uri, () -> {
			try {
				return new FileInputStream(file);
			} catch (FileNotFoundException e) {
				throw new UncheckedIOException(e);
			}
		});
		resolver.registerOutputStreamSupplier(uri, () -> {
			try {
				return new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				throw new UncheckedIOException(e);
			}
		});
		return uri;
	}

	/** Scanning a file gives it a URI. */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		if (method.equals("scan_file"))
			out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
		return out;
	}

	/** A new picture in the pictures folder. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		folder.mkdirs();
		return add(new File(folder, values.getAsString(MediaStore.Images.Media.DISPLAY_NAME) + files.size() + ".jpg"));
	}

	/** The pictures whose column matches an argument: "a=? or b=?" and so on. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor pictures = new MatrixCursor(projection);
		String[] terms = selection.split(" or ");
		for (File file : files) {
			Map<String, String> row = new HashMap<String, String>();
			row.put(MediaStore.Images.Media.DATA, file.getPath());
			row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
			row.put(MediaStore.Images.Media.DATE_MODIFIED, String.valueOf(file.lastModified() / 1000));
			row.put(MediaStore.Images.Media.MIME_TYPE, file.getName().endsWith(".png") ? "image/png" : "image/jpeg");
			for (int i = 0; i < terms.length; i++)
				if (selectionArgs[i].equals(row.get(terms[i].replace("=?", "").trim()))) {
					Object[] values = new Object[projection.length];
					for (int c = 0; c < projection.length; c++)
						values[c] = row.get(projection[c]);
					pictures.addRow(values);
					break;
				}
		}
		return pictures;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 1;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}
}

/*
 * The device's media store (the "media" provider behind android.provider.MediaStore), which
 * Robolectric lacks: the pictures, videos and sounds on the device's external storage, found by
 * walking it as the media scanner does (the apps' own folders under Android/data are left out),
 * each with its folder (bucket), time, type and, for a picture, the place its EXIF data holds.
 * A query runs on a table made from that walk, so the app's projections, selections and orders
 * are answered as the device would.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MediaStoreProvider extends ContentProvider {
	private final List<String> scanned = new ArrayList<String>();

	@Override
	public boolean onCreate() {
		return true;
	}

	/** content://media/external/{images|video|audio}/media, or one row of it: .../media/<_id> */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uri.getPathSegments().size() > 3) {
			selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
		}
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, bucket_display_name TEXT,"
				+ " date_modified INTEGER, datetaken INTEGER, mime_type TEXT, _size INTEGER, latitude REAL, longitude REAL)");
		String kind = uri.getPathSegments().get(1);
		walk(Environment.getExternalStorageDirectory(), kind.equals("images") ? "image/" : kind + "/", db);
		return db.query("media", projection, selection, selectionArgs, null, null, sortOrder);
	}

	private static void walk(File folder, String mimePrefix, SQLiteDatabase db) {
		File[] files = folder.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			File file = files[i];
			if (file.isDirectory()) {
				if (!file.getPath().endsWith("Android/data"))
					walk(file, mimePrefix, db);
				continue;
			}
			String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase());
			if (mime == null || !mime.startsWith(mimePrefix))
				continue;
			ContentValues row = new ContentValues();
			row.put("_data", file.getAbsolutePath());
			row.put("_display_name", file.getName());
			row.put("bucket_display_name", folder.getName());
			row.put("date_modified", file.lastModified() / 1000);
			row.put("datetaken", file.lastModified());
			row.put("mime_type", mime);
			row.put("_size", file.length());
			float[] place = new float[2];
			try {
				if (mime.startsWith("image/") && new ExifInterface(file.getAbsolutePath()).getLatLong(place)) {
					row.put("latitude", place[0]);
					row.put("longitude", place[1]);
				}
			} catch (IOException e) {
				// a picture whose EXIF data can't be read has no place
			}
			db.insert("media", null, row);
		}
	}

	/**
	 * MediaStore.scanFile ("scan_file", the file's path): the file's Uri in the store,
	 * content://media/external/files/<n>, which openFile then opens (a camera writes its shot
	 * through it).
	 */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		scanned.add(arg);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/files/" + scanned.size()));
		return out;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(new File(scanned.get(Integer.parseInt(uri.getLastPathSegment()) - 1)),
				ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * A new picture (MediaStore.Images.Media.insertImage): a file in the pictures folder, named
	 * after its _display_name, written and read through its Uri as a scanned file is.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		File folder = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
		folder.mkdirs();
		scanned.add(new File(folder, values.getAsString("_display_name") + ".jpg").getAbsolutePath());
		return Uri.parse("content://media/external/files/" + scanned.size());
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}

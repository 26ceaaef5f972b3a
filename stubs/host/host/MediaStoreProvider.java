/*
 * The device's media store (the "media" content provider, which Robolectric leaves out): the
 * pictures and videos on the device's storage as its media scanner lists them. insert()
 * is the scanner finding a file; "scan_file" is the platform scanning a file:// Uri the app hands
 * to another app (the camera's output) and answering its content Uri; query() lists a kind, or one
 * row, with the columns asked for (_data is the file's path).
 * Install it with Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, media TEXT, _data TEXT, bucket_display_name TEXT,"
				+ " date_modified INTEGER, mime_type TEXT)");
		return true;
	}

	/** The kind of a Uri: content://media/external/<images|video>/media[/id]. */
	private static String media(Uri uri) {
		return uri.getPathSegments().get(1);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		File file = new File(values.getAsString("_data"));
		String name = file.getName();
		values.put("media", media(uri));
		values.put("bucket_display_name", file.getParentFile().getName());
		if (!values.containsKey("date_modified"))
			values.put("date_modified", file.lastModified() / 1000);
		values.put("mime_type", MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase()));
		return ContentUris.withAppendedId(Uri.parse("content://media/external/" + media(uri) + "/media"), db.insert("files", null, values));
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		if (method.equals("scan_file")) {
			ContentValues values = new ContentValues();
			values.put("_data", arg);
			out.putParcelable(Intent.EXTRA_STREAM, insert(Uri.parse("content://media/external/images/media"), values));
		}
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String where = "media = '" + media(uri) + "'" + (selection == null ? "" : " AND (" + selection + ")");
		if (uri.getPathSegments().size() > 3)
			where += " AND _id = " + ContentUris.parseId(uri);
		return db.query("files", projection, where, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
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

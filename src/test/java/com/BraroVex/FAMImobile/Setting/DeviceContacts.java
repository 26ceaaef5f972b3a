/*
 * Answers contact queries with fixed data: the contacts URI yields ids 1 and 2, and the e-mail URI
 * yields an address only when the first selection argument is "1", so only the first contact has
 * an e-mail. Inserts, deletes, updates and type lookups change nothing.
 */
package com.BraroVex.FAMImobile.Setting;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

/** The phone's contacts: Carol, with an e-mail address, and Dave, without one. */
public class DeviceContacts extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
			MatrixCursor contacts = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
			contacts.addRow(new Object[] { 1, "Carol" });
			contacts.addRow(new Object[] { 2, "Dave" });
			return contacts;
		}
		if (uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI)) {
			MatrixCursor emails = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Email.CONTACT_ID,
					ContactsContract.CommonDataKinds.Email.DATA });
			// An e-mail query must pass at least one selection argument, and the contact id is
			// matched as the string "1". Any other id gets an empty cursor with the two columns.
			if (selectionArgs[0].equals("1"))
				emails.addRow(new Object[] { 1, "carol@example.com" });
			return emails;
		}
		// A URI other than those two gets null, not an empty cursor.
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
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

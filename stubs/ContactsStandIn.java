package ru.drarafen.ds_caller;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

/**
 * Stand-in for the phone's contacts provider, which Robolectric lacks: data rows kept in an
 * in-memory SQLite table, served on Phone.CONTENT_URI (the phone rows) and Data.CONTENT_URI/<id>.
 */
public class ContactsStandIn extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, mimetype TEXT, display_name_alt TEXT, data1 TEXT, photo_id INTEGER, data15 BLOB)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The caller's selection and selectionArgs are ignored here, unlike the real contacts
		// provider, which applies them: Phone.CONTENT_URI yields every phone row.
		if (uri.equals(Phone.CONTENT_URI))
			return db.query("data", projection, Data.MIMETYPE + " = ?", new String[] {Phone.CONTENT_ITEM_TYPE}, null, null, sortOrder);
		return db.query("data", projection, Data._ID + " = ?", new String[] {uri.getLastPathSegment()}, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(Data.CONTENT_URI, db.insert("data", null, values));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}

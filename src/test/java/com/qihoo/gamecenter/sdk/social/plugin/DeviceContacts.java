package com.qihoo.gamecenter.sdk.social.plugin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

/**
 * The device's contacts for the tests and the start (Robolectric has no contacts provider): the
 * phone numbers table of the contacts provider, one row a number, queried as the provider is.
 */
public final class DeviceContacts extends ContentProvider {
	private static DeviceContacts current;
	private SQLiteDatabase table;

	/** A contacts provider with no contacts, in place of the device's. */
	public static void install() {
		if (current != null) {
			current.table.close();
		}
		current = Robolectric.buildContentProvider(DeviceContacts.class).create(ContactsContract.AUTHORITY).get();
	}

	public static void add(String name, String number) {
		ContentValues row = new ContentValues();
		row.put(Phone.DISPLAY_NAME, name);
		row.put(Phone.NUMBER, number);
		current.table.insert("phones", null, row);
	}

	@Override
	public boolean onCreate() {
		table = SQLiteDatabase.create(null);
		table.execSQL("CREATE TABLE phones(" + Phone.DISPLAY_NAME + " TEXT, " + Phone.NUMBER + " TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return table.query("phones", projection, selection, args, null, null, order);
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
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}

package com.qihoo.gamecenter.sdk.social.plugin.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.ErrorLog;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The contacts' phone numbers by their md5, kept in a database: what the servers send as md5 is
 * turned back into a number and a contact's name here. PhoneMd5MemCache fills it from the
 * contacts; the md5 lookups add what they find.
 */
public final class ContactCache extends SQLiteOpenHelper {
    private static final String TAG = "Plugin.db.ContactCache";
    private static ContactCache instance;
    private final Context context;

    private ContactCache(Context context) {
        super(context, "com.qihoo.gamecenter.sdk.contactcache", null, 1);
        this.context = context;
    }

    public static synchronized ContactCache getInstance(Context context) {
        if (instance == null) {
            instance = new ContactCache(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE contacts(md5 TEXT PRIMARY KEY, phone TEXT, nick TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Empties the cache when it is a day old, then starts building it again from the contacts. */
    public void init() {
        PhoneMd5MemCache.getInstance().checkClearDbCacheData(context);
        PhoneMd5MemCache.getInstance().startGenCache(context);
    }

    public synchronized String getPhoneByMd5(String md5) {
        return find("phone", "md5", md5);
    }

    public synchronized String getNicknameByPhone(String phone) {
        return find("nick", "phone", phone);
    }

    private String find(String column, String by, String value) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query("contacts", new String[] { column }, by + "=?",
                    new String[] { String.valueOf(value) }, null, null, null);
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } catch (Exception e) {
            ErrorLog.log(TAG, "", e);
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Contacts as {nick, phone, md5}. */
    public void addContacts(List contacts) {
        add(contacts.iterator());
    }

    /** Contacts by md5, as {nick, phone, md5}. */
    public void addAll(Map contacts) {
        add(contacts.values().iterator());
    }

    private synchronized void add(Iterator contacts) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            while (contacts.hasNext()) {
                JSONObject contact = (JSONObject) contacts.next();
                ContentValues values = new ContentValues();
                values.put("md5", contact.optString("md5"));
                values.put("phone", contact.optString("phone"));
                values.put("nick", contact.optString("nick"));
                db.insertWithOnConflict("contacts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ErrorLog.log(TAG, "", e);
        } finally {
            db.endTransaction();
        }
        Logger.log("SocialModule.", TAG, "contacts cached");
    }

    public synchronized void clear() {
        getWritableDatabase().delete("contacts", null, null);
    }
}

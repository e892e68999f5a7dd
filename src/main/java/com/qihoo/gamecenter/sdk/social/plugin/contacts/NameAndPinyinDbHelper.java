/*
 * Stores nickname-to-pinyin rows in a SQLite table named namepinyin and answers pinyin searches
 * against it. Every row carries a hitonversion stamp taken from a data version counter kept in
 * preferences. getUnknownNames raises that counter, restamps the rows for nicknames it finds and
 * returns the nicknames it doesn't find. addDatas inserts new rows stamped with the current
 * counter, and deleteUnusedData drops rows whose stamp lags more than 3 versions behind. The four
 * database methods serialize on one shared lock, and each opens and closes the database itself.
 */
package com.qihoo.gamecenter.sdk.social.plugin.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.ErrorLog;
import com.qihoo.gamecenter.sdk.social.plugin.utils.PreferenceHelper;
import com.qihoo.gamecenter.sdk.social.plugin.utils.PinyinSplitter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 根据昵称去查询拼音的数据库
 */
public final class NameAndPinyinDbHelper extends SQLiteOpenHelper
{
    private static final String TAG = "Plugin.db.NameAndPinyinDbHelper";

    /**
     * Process-wide singleton created lazily by getInstance; it holds the Context passed on the
     * first call.
     */
    private static NameAndPinyinDbHelper instance = null;
    /**
     * Shared by queryName, deleteUnusedData, addDatas and getUnknownNames so only one of them
     * works on the database at a time; getInstance locks on the class instead.
     */
    private static final Object lock = new Object();
    private Context context;

    /**
     * Schema version is fixed at 1 and onUpgrade does nothing.
     */
    private NameAndPinyinDbHelper(Context context, String name)
    {
        super(context, name, null, 1);
        this.context = context;
    }

    /**
     * 获取本类实例
     * 
     * @param context
     */
    public static NameAndPinyinDbHelper getInstance(Context context)
    {
        synchronized (NameAndPinyinDbHelper.class)
        {
            Logger.log("SocialModule.", TAG, "getInstance Entry!");
            if (instance == null)
            {
                // Only the first caller's context is used; later calls get the same instance
                // whatever context they pass.
                instance = new NameAndPinyinDbHelper(context, "com.qihoo.gamecenter.sdk.namepinyin");
            }
            return instance;
        }
    }

    /**
     * Reads the counter that getUnknownNames increments; getContentValues stamps every row it
     * builds with this value.
     */
    private long getDataVersion()
    {
        return PreferenceHelper.getLong(context, "name_and_pinyin_db_data_ver");
    }

    /**
     * 根据拼音模糊查询昵称
     * 
     * @param pinyin
     */
    public List queryName(String pinyin)
    {
        Logger.log("SocialModule.", TAG, "queryName Entry! query: " + pinyin);
        synchronized (lock)
        {
            List ret = new ArrayList();
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = null;
            try
            {
                StringBuilder sbQuery = new StringBuilder();
                List lstQueryValue = new ArrayList();
                // The untouched argument, wildcards included, is matched against pinyinsearch as
                // the first condition.
                sbQuery.append("pinyinsearch").append(" like ?");
                lstQueryValue.add(pinyin);

                // Leading and trailing % are stripped only for the splitter and the escape check;
                // the first bound value keeps them. Example: "%zhang%" binds "%zhang%" to
                // pinyinsearch while "zhang" goes to PinyinSplitter.
                if (pinyin.startsWith("%"))
                {
                    pinyin = pinyin.substring(1, pinyin.length());
                }
                if (pinyin.endsWith("%"))
                {
                    pinyin = pinyin.substring(0, pinyin.length() - 1);
                }

                List<String> lstPinyins = PinyinSplitter.split(pinyin);

                if (lstPinyins != null && lstPinyins.size() > 0)
                {
                    // Each syllable adds an OR clause bound as "% syllable%", so it matches only
                    // after a space in the pinyin column: "li" matches "zhang li" but not
                    // "zhangli".
                    for (String param : lstPinyins)
                    {
                        sbQuery.append(" or ").append("pinyin").append(" like ?");
                        lstQueryValue.add("% " + param + "%");
                    }
                }

                // The escape clause is appended at the end of the selection only when the stripped
                // text contains "/%", so a caller writes a literal percent as "/%".
                if (pinyin.contains("/%"))
                {
                    sbQuery.append(" escape '/'");
                }

                String[] brandValue = (String[]) lstQueryValue.toArray(new String[lstQueryValue.size()]);

                // Only the name column is fetched; empty names are dropped and duplicates are kept
                // as returned.
                cursor = db.query("namepinyin", new String[] { "name" }, sbQuery.toString(), brandValue,
                        null, null, null);

                if (cursor != null)
                {
                    Logger.log("SocialModule.", TAG, "doquery count: " + cursor.getCount());
                    if (cursor.moveToFirst())
                    {
                        do
                        {
                            String name = cursor.getString(0);
                            if (!TextUtils.isEmpty(name))
                            {
                                ret.add(name);
                            }
                        } while (cursor.moveToNext());
                    }
                }

            } catch (Exception e)
            {
                // On any failure the names gathered so far are returned instead of throwing.
                ErrorLog.log(TAG, "queryName Exception!", e);
            } finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
                if (db != null)
                {
                    // The database is closed after every call; the next call reopens it through
                    // the helper.
                    db.close();
                }
            }
            return ret;
        }
    }

    /**
     * 删除不使用的名字数据
     */
    public void deleteUnusedData()
    {
        Logger.log("SocialModule.", TAG, "delUnusedData Entry!");
        SQLiteDatabase db = null;
        Cursor cursor = null;
        synchronized (lock)
        {
        // Nothing is aged out until the data version is positive.
        if (getDataVersion() > 0)
        {
            try
            {
                db = getWritableDatabase();
                db.beginTransaction();

                long deadline = getDataVersion();
                Set<String> setDeletePrefName = new HashSet<String>();
                cursor = db.query("namepinyin", new String[] { "name", "hitonversion" }, null,
                        null, null, null, null);
                if (cursor != null)
                {
                    while (cursor.moveToNext())
                    {
                        // A missing or unparseable stamp counts as 0, so such rows are deleted
                        // once the version exceeds 3.
                        String lastTimeStr = cursor.getString(1);
                        long lastTime = 0;
                        try
                        {
                            lastTime = Long.parseLong(lastTimeStr);
                        } catch (Exception e)
                        {
                        }

                        // A row survives while its stamp is within 3 versions of the current one.
                        // Example: at version 6 a row stamped 3 stays (6-3=3) and one stamped 2
                        // goes (6-2=4).
                        if (deadline - lastTime > 3)
                        {
                            // Names are gathered in a set so the cursor is fully read before any
                            // delete, and each name is deleted once; deleting by name removes
                            // every row with that name.
                            setDeletePrefName.add(cursor.getString(0));
                        }
                    }
                }
                Logger.log("SocialModule.", TAG, "detect " + setDeletePrefName.size() + " unused data! delete them!");
                if (setDeletePrefName.size() > 0)
                {
                    for (String prefName : setDeletePrefName)
                    {
                        db.delete("namepinyin", "name=?", new String[] { prefName });
                    }
                }
                // Deletes commit only if every step succeeded; endTransaction in finally rolls
                // back otherwise.
                db.setTransactionSuccessful();
            } catch (Exception e)
            {
                ErrorLog.log(TAG, "", e);
            } finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
                if (db != null)
                {
                    db.endTransaction();
                    db.close();
                }
            }
        }
        }
    }

    /**
     * 向数据库批量增加昵称与拼音数据
     * 
     * @param nameList
     */
    public void addDatas(List nameList)
    {
        Logger.log("SocialModule.", TAG, "addDatas Entry!");
        if (nameList != null && nameList.size() > 0)
        {
            SQLiteDatabase db = null;
            synchronized (lock)
            {
                try
                {
                    db = getWritableDatabase();
                    db.beginTransaction();

                    NameEntry ne;
                    // The body casts the next entry, then the update clause inserts it, so each
                    // entry is inserted right after it is read. A non-NameEntry element throws and
                    // rolls back the whole batch. An existing name is not checked for, so it gains
                    // a second row.
                    for (Iterator iter = nameList.iterator(); iter.hasNext(); db.insert("namepinyin",
                            null, getContentValues(ne.name, ne.pinyinSearch, ne.pinyin)))
                    {
                        ne = (NameEntry) iter.next();
                    }
                    db.setTransactionSuccessful();

                } catch (Exception e)
                {
                    ErrorLog.log(TAG, "", e);
                } finally
                {
                    if (db != null)
                    {
                        db.endTransaction();
                        db.close();
                    }
                }
            }
        }
    }

    /**
     * 升级数据版本号，更新已有昵称记录的版本号，并返回数据库中没有拼音记录的昵称
     * 
     * @param list
     * @return 未知昵称集合
     */
    public Set getUnknownNames(List list)
    {
        Logger.log("SocialModule.", TAG, "getUnknownNames Entry!");
        Set setUnknown = null;
        synchronized (lock)
        {
            if (list != null && list.size() > 0)
            {
                setUnknown = new HashSet();

                SQLiteDatabase db = null;
                Cursor cursor = null;
                // The counter is raised and saved before any database work, so it advances even if
                // the transaction fails.
                long version = getDataVersion() + 1;

                PreferenceHelper.putLong(context, "name_and_pinyin_db_data_ver", version);

                try
                {
                    db = getWritableDatabase();
                    db.beginTransaction();

                    for (Iterator iter = list.iterator(); iter.hasNext();)
                    {
                        JSONObject jsonObj = (JSONObject) iter.next();
                        try
                        {
                            // An element without a "nick" string throws here; the error is logged
                            // and the loop goes on to the next element.
                            String nickName = jsonObj.getString("nick");
                            if (!TextUtils.isEmpty(nickName))
                            {
                                // Only the first matching row is read. Rewriting it through
                                // getContentValues keeps its pinyin but restamps every row with
                                // that name to the new version, which shields them from
                                // deleteUnusedData.
                                cursor = db.query("namepinyin", new String[] { "pinyinsearch",
                                        "pinyin" }, "name" + "=?", new String[] { nickName }, null, null,
                                        null);
                                boolean find = false;
                                if (cursor != null)
                                {

                                    if (cursor.getCount() > 0 && cursor.moveToFirst())
                                    {
                                        find = true;
                                        String pinyinSearch = cursor.getString(0);
                                        String pinyin = cursor.getString(1);
                                        db.update("namepinyin",
                                                getContentValues(nickName, pinyinSearch, pinyin), "name"
                                                        + "=?", new String[] { nickName });
                                    }
                                }
                                if (!find)
                                {
                                    // A nickname listed twice lands in the set once.
                                    setUnknown.add(nickName);
                                }
                            }
                        } catch (Exception e)
                        {
                            ErrorLog.log(TAG, "", e);
                        } finally
                        {
                            if (cursor != null)
                            {
                                cursor.close();
                                cursor = null;
                            }
                        }
                    }

                    db.setTransactionSuccessful();

                } catch (Exception e)
                {
                    ErrorLog.log(TAG, "", e);
                } finally
                {
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                    if (db != null)
                    {
                        db.endTransaction();
                        db.close();
                    }
                }
            }
        }
        // Null when the list was null or empty, otherwise a set that may be empty.
        return setUnknown;
    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase)
    {
        Logger.log("SocialModule.", TAG, "onCreate Entry!");
        // Dropping first means a fresh create always starts from an empty table; getContentValues
        // fills ext1 to ext5 with empty strings.
        String s = "DROP TABLE IF EXISTS namepinyin";
        sqliteDatabase.execSQL(s);
        sqliteDatabase.execSQL("CREATE TABLE namepinyin(name TEXT, pinyinsearch TEXT, pinyin TEXT, hitonversion TEXT, "
                + "ext1 TEXT, ext2 TEXT, ext3 TEXT, ext4 TEXT, ext5 TEXT );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqlitedatabase, int oldVersion, int newVersion)
    {

    }

    /**
     * Builds a full row stamped with the current data version as text, so rows written after
     * getUnknownNames carry its new version.
     */
    private ContentValues getContentValues(String name, String pinyinSearch, String pinyin)
    {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("pinyinsearch", pinyinSearch);
        values.put("pinyin", pinyin);
        values.put("hitonversion", Long.toString(getDataVersion()));
        values.put("ext1", "");
        values.put("ext2", "");
        values.put("ext3", "");
        values.put("ext4", "");
        values.put("ext5", "");
        return values;
    }

    /**
     * Input element for addDatas: pinyinSearch is matched by the first LIKE in queryName, and
     * pinyin by the per-syllable clauses.
     */
    public static final class NameEntry
    {
        public String name;
        public String pinyinSearch;
        public String pinyin;
    }

}

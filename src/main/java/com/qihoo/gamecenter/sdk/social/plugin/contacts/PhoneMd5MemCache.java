/*
 * Builds an in-memory map from the MD5 of each contact phone number to its nick, phone and hash,
 * then copies that map into ContactCache. startGenCache reads phone rows from the contacts
 * provider on a background thread. When it finishes it calls startPushCacheToDB, whose thread
 * waits for generation to end and passes the map to setDbCacheData. Preference keys coordinate the
 * stages: a query position of -1 means the map has already been pushed since the last clear.
 * checkClearDbCacheData clears ContactCache after 24 hours, resets that position to 0 and re-arms
 * the start flags. genLock guards the start flags, and dbLock serializes the two ContactCache
 * writers.
 */
package com.qihoo.gamecenter.sdk.social.plugin.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.login.plugin.util.ErrorLog;
import com.qihoo.gamecenter.sdk.social.plugin.utils.PreferenceHelper;
import com.qihoo.gamecenter.sdk.social.plugin.utils.SocialUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 手机号md5的内存缓存
 *
 */
public final class PhoneMd5MemCache {

    private static final String TAG = "Plugin.PhoneMd5MemCache";

    /**
     * Created eagerly, so all callers share one map and one set of flags.
     */
    private static PhoneMd5MemCache INSTANCE = new PhoneMd5MemCache();

    /**
     * Keyed by the MD5 string, with JSONObjects holding nick, phone and md5 as values; this class
     * only adds entries and never removes them.
     */
    private Map phoneCache = new ConcurrentHashMap();
    // 是否开始生成缓存
    private boolean genStarted = false;
    // 是否开始推送到数据库
    private boolean pushStarted = false;
    // 是否正在生成缓存
    private boolean generating = false;
    // 是否正在推送缓存
    private boolean pushRunning = false;
    // 生成缓存锁
    private final Object genLock = new Object();
    // 数据库缓存锁
    private final Object dbLock = new Object();

    private PhoneMd5MemCache() {}

    /**
     * 获取本类实例
     * 
     */
    public static PhoneMd5MemCache getInstance() {
        return INSTANCE;
    }

    /**
     * 通过md5值取得phone
     * 
     * @param md5
     *            手机号的md5
     * @return 手机号
     */
    public String getPhoneFromMd5(String md5) {
        Logger.log("SocialModule.", TAG, "getPhoneFromMd5 Entry!");
        try {
            // A missing entry or any failure yields an empty string rather than null.
            JSONObject obj = (JSONObject) phoneCache.get(md5);
            if (obj != null) {
                return obj.optString("phone", "");
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 开始生成缓存
     */
    public void startGenCache(final Context context) {
        Logger.log("SocialModule.", TAG, "startGenCache Entry!");
        // Only the first call gets past this check; later calls return until resetMemCacheStat
        // clears genStarted.
        synchronized (genLock) {
            if (genStarted) {
                Logger.log("SocialModule.", TAG, "detect startGenCache has been started, return!");
                return;
            } else {
                genStarted = true;
            }
        }

        // 检查一下缓存的上一次查询结束位置
        int qp = PreferenceHelper.getInt(context, "plugin_contact_quert_position");
        Logger.log("SocialModule.", TAG, "get query position from PreferenceUtils " + qp);
        // setDbCacheData writes -1 after a push, so generation is skipped until
        // checkClearDbCacheData sets the position back to 0; genStarted stays set in this case.
        if (qp == -1) {
            return;
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                Logger.log("SocialModule.", TAG, "startGenCache start!");
                long startTime = System.currentTimeMillis();
                generating = true;
                // 目前只处理这个正则下的手机号
                Pattern p = Pattern.compile(".*1[3-8][0-9]{9}$");

                Cursor cursor = null;
                try {
                    ContentResolver cr = context.getContentResolver();
                    if (cr == null) {
                        return;
                    }
                    String[] contactsProjection = { "data1", "display_name" };
                    cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contactsProjection, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            String phone = cursor.getString(0);
                            String name = cursor.getString(1);
                            phone = SocialUtils.normalizePhoneNumber(phone);

                            JSONObject contactInfoObj = new JSONObject();
                            Matcher m = p.matcher(phone);
                            if (m.matches()) {
                                // Longer matches keep only their last 11 characters, so a prefixed
                                // form and the bare number hash alike. Example: "8613812345678"
                                // (13 chars) becomes "13812345678" before hashing.
                                if (phone.length() > 11) {
                                    phone = phone.substring(phone.length() - 11, phone.length());
                                }
                                String md5 = Md5Util.getMd5(phone);
                                // 加入到缓存中
                                contactInfoObj.put("nick", name);
                                contactInfoObj.put("phone", phone);
                                contactInfoObj.put("md5", md5);
                                // Contacts sharing a number share one key, and the later row's
                                // nick wins.
                                phoneCache.put(md5, contactInfoObj);
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    ErrorLog.log(TAG, "", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                generating = false;
                Logger.log("SocialModule.", TAG, "startGenCache finish! cost = " + (System.currentTimeMillis() - startTime));
                // Generation ends before pushing starts; generating is cleared first so the push
                // thread's wait loop can exit.
                startPushCacheToDB(context);
            }
        }).start();
    }

    /**
     * 数据库设置缓存
     * 
     * @param context
     * @param map
     */
    public void setDbCacheData(Context context, Map map) {
        Logger.log("SocialModule.", TAG, "setDbCacheData Entry!");
        synchronized (dbLock) {
            Logger.log("SocialModule.", TAG, "setDbCacheData START!");
            // The map argument only decides whether anything is written; the entries copied into
            // ContactCache come from phoneCache.
            if (map.size() > 0) {
                // 先清空本地缓存
                ContactCache helper = ContactCache.getInstance(context);
                helper.clear();
                helper.addAll(phoneCache);
                // 把清空数据的时间存下来
                PreferenceHelper.putLong(context, "plugin_contact_map_clear_time", System.currentTimeMillis());
                // 重新设置本次查询位置为-1
                PreferenceHelper.putInt(context, "plugin_contact_quert_position", -1);
            }
            Logger.log("SocialModule.", TAG, "setDbCacheData FINISH!");
        }
    }

    /**
     * 开始推送到数据库
     */
    public void startPushCacheToDB(final Context context) {
        Logger.log("SocialModule.", TAG, "startPushCacheToDB Entry!");
        synchronized (genLock) {
            if (pushStarted) {
                Logger.log("SocialModule.", TAG, "detect startPushCacheToDB has been started, return!");
                return;
            } else {
                pushStarted = true;
            }
        }
        // An empty map means nothing is pushed, yet pushStarted stays true until resetMemCacheStat
        // clears it.
        if (phoneCache.isEmpty()) {
            Logger.log("SocialModule.", TAG, "cache is empty return!");
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                pushRunning = true;

                // 检查生成是否在运行
                while (generating) {
                    // 生成在运行的时候，延迟100毫秒再检测
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {

                    }
                    Logger.log("SocialModule.", TAG, "gen is running wait!");
                }

                try {
                    setDbCacheData(context, phoneCache);
                } finally {
                    // pushRunning is cleared under genLock, the same lock resetMemCacheStat reads
                    // it under.
                    synchronized (genLock) {
                        pushRunning = false;
                    }
                }
            }
        }).start();

    }

    /**
     * 检查是否清除缓存
     * 
     * @param context
     */
    public void checkClearDbCacheData(final Context context) {
        Logger.log("SocialModule.", TAG, "checkClearDbCacheData Entry!");
        synchronized (dbLock) {
            Logger.log("SocialModule.", TAG, "checkClearDbCacheData START!");
            long contactClearTime = PreferenceHelper.getLong(context, "plugin_contact_map_clear_time");
            long now = System.currentTimeMillis();

            // 86400000 ms is 24 hours, so a stored time of 0 or one more than a day old triggers a
            // reset. Example: cleared at time T, a call at T+25h clears again.
            if (contactClearTime == 0 || contactClearTime + 86400000L < now) {
                // 清空本地存储数据
                ContactCache helper = ContactCache.getInstance(context);
                helper.clear();
                // 把清空数据的时间存下来
                PreferenceHelper.putLong(context, "plugin_contact_map_clear_time", now);
                // 重新设置本次查询位置
                PreferenceHelper.putInt(context, "plugin_contact_quert_position", 0);
                // 重置缓存状态
                INSTANCE.resetMemCacheStat();
            }
            Logger.log("SocialModule.", TAG, "checkClearDbCacheData FINISH!");
        }
    }

    private void resetMemCacheStat() {
        Logger.log("SocialModule.", TAG, "resetMemCacheStat Entry!");
        synchronized (genLock) {
            if (!generating && !pushRunning) {
                genStarted = false;
                pushStarted = false;
            }
        }
    }

}

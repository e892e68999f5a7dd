/*
 * Static helpers for a social plugin: DES/CBC encryption with Base64 wrapping, signed request
 * URLs, display names for friends taken from phone contacts, and mapping md5 hashes of phone
 * numbers back to numbers, plus device, network and UI helpers. The md5 lookups share a scan
 * position stored under "plugin_contact_quert_position". getPhoneFromMd5 resumes its contact scan
 * from that position and writes it back, storing -1 once it reaches the last row;
 * getPhoneFromMd5OnlyCache reads it to decide whether the in-memory cache is worth asking. The
 * name-filling methods turn phone hashes in server JSON into numbers, then prefer a contact name
 * over the nick or a fallback label. checkRelationshipResult decodes replies with the same key
 * that buildUrl sends.
 */
package com.qihoo.gamecenter.sdk.social.plugin.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.ContactsContract.CommonDataKinds;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.Base64Util;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.ErrorLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpResult;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;
import com.qihoo.gamecenter.sdk.social.plugin.contacts.ContactCache;
import com.qihoo.gamecenter.sdk.social.plugin.contacts.PhoneMd5MemCache;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FlagHolder;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendListSwitch;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.HardwareAccelerationUtils;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SocialUtils extends UiUtils {
    private static final String PLUGIN_VER = "1.0.4";

    public static long lastRequestTime = 0;

    static private boolean initialized = false;

    /**
     * Uppercase hex digits for randomHexString, indexed by a nibble value 0..15.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Characters that normalizePhoneNumber removes wherever they occur; each entry is removed
     * completely, so their order does not change the result.
     */
    public static final String[] SEPARATORS =
            new String[]{"-", " ", "~", "!", "@", "#",
                    "$", "%", "^", "&", "*", "(",
                    ")", "+", "="};

    /**
     * Common weak passwords.
     */
    private static final String[] COMMON_PASSWORDS = new String[]{"asdasd", "asdfgh", "asdfghjkl",
            "Iloveyou", "qwerty", "Password", "Passwd", "Woaini", "Wodemima", "Woaiwojia", "zxcvbn",
            "tamade", "nimade", "123abc", "0123456", "0123456789", "100200", "102030", "121212",
            "111222", "115415", "123000", "123123", "123789", "12301230", "123321", "123456", "1234560",
            "123465", "1234567", "12345678", "123456789", "1234567890", "123123123", "1314520",
            "1314521", "147258369", "147852369", "159357", "168168", "201314", "211314", "321321",
            "456456", "4655321", "521521", "5201314", "520520", "741852", "741852963", "7758258",
            "7758521", "654321", "852963", "987654", "963852741", "000000", "111111", "11111111",
            "112233", "666666", "888888", "abcdef", "abcabc", "abc123", "a1b2c3", "aaa111",
            "123qwe", "qweasd", "admin", "password", "p@ssword", "passwd", "iloveyou", "1qaz2wsx",
            "qwertyuiop", "qq123456", "1q2w3e4r", "123456abc", "abc123456", "qazwsxedc", "1q2w3e4r5t"};

    /**
     * Base64-decodes the string's bytes (flags 0), DES-decrypts them and builds a String in the
     * platform charset. Any failure is logged and yields "". This includes null input, and a null
     * result from decryptDes, which makes new String throw.
     */
    public static String decryptDesBase64(String dataBase64, String key) {
        String result = "";
        try {
            result = new String(decryptDes(Base64Util.decode(dataBase64.getBytes(),
                    0), key.getBytes()));
        } catch (Exception e) {
            ErrorLog.logError("Utils", "", e);
        }
        return result;
    }

    /**
     * Tries three readings in turn: Base64+DES decrypted as UTF-8, then the input parsed as a
     * plain JSON object and re-serialized, then the input returned unchanged. A server reply that
     * is already plain JSON therefore passes through, and non-JSON text comes back as given.
     */
    public static String decryptFromBase64Des(String dataBase64, String key) {
        String result;
        try {
            result = new String(decryptDes(Base64Util.decode(dataBase64,
                    0), key.getBytes()), "UTF-8");
            return result;
        } catch (Exception decryptError) {
            try {
                result = new JSONObject(dataBase64).toString();
                return result;
            } catch (Exception e) {
                return dataBase64;
            }
        }
    }

    /**
     * optJSONArray gives null when the key is missing or not an array, and normalizeFriendArray
     * ignores null. Other exceptions, such as a null jobj, are swallowed.
     */
    public static void normalizeNamedArray(JSONObject jobj, String key) {
        JSONArray jsonArray;
        try {
            jsonArray = jobj.optJSONArray(key);
            normalizeFriendArray(jsonArray);
        } catch (Exception e) {
        }
    }

    public static String getSdkVersion() {
        return PLUGIN_VER;
    }

    /**
     * true requests landscape and false requests portrait. From GINGERBREAD on, the sensor
     * variants are used, so both rotations of the chosen orientation are allowed; older devices
     * get the fixed constant.
     */
    public static void setScreenOrientation(boolean isPtVer, Activity act) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            act.setRequestedOrientation(isPtVer ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            act.setRequestedOrientation(isPtVer ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Order of preference: the contact name for phone, then nick, then the self label when isSelf,
     * then the fallback label with id appended, then the bare fallback label. Example: phone and
     * nick empty, isSelf false, id "42" gives the fallback label followed by "42".
     */
    public static String getDisplayName(Context context, String nick,
                                        String id, String phone, Map phoneNames, boolean isSelf) {
        String displayName;

        if (!TextUtils.isEmpty(phone)) {
            // A non-empty map is authoritative. A phone missing from it yields null and falls
            // through to nick without querying contacts; only a null or empty map triggers
            // lookupContactName.
            if (phoneNames != null && 0 < phoneNames.size()) {
                displayName = (String) phoneNames.get(phone);
            } else {
                displayName = lookupContactName(context, phone);
            }
            if (TextUtils.isEmpty(displayName)) {
                displayName = !TextUtils.isEmpty(nick) ? nick : (isSelf ? "我" : (!TextUtils.isEmpty(id) ? "无名大侠" + id : "无名大侠"));
            }
        } else {
            displayName = !TextUtils.isEmpty(nick) ? nick : (isSelf ? "我" : (!TextUtils.isEmpty(id) ? "无名大侠" + id : "无名大侠"));
        }

        return displayName;
    }

    /**
     * The key serves both as the DES key and as the CBC IV, so it must be 8 bytes; other lengths
     * make init throw, and the method returns null. It also returns null for null or empty data.
     * PKCS5 padding always adds 1..8 bytes, so 5 input bytes give 8 and 8 input bytes give 16.
     */
    public static byte[] encryptDes(byte[] dataByte, byte[] key) {
        byte[] result = null;
        if (dataByte != null && dataByte.length > 0) {
            try {
                IvParameterSpec iv = new IvParameterSpec(key);
                SecretKeySpec secretKey = new SecretKeySpec(key, "DES");
                Cipher encryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey,
                        iv);
                result = encryptCipher.doFinal(dataByte);
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Mirror of encryptDes with the same key/IV rule. It returns null for empty input, for a wrong
     * key (bad padding), or for a length that is not a multiple of 8.
     */
    public static byte[] decryptDes(byte[] data, byte[] key) {
        byte[] buf = null;
        if (data != null && data.length > 0) {
            try {
                IvParameterSpec iv = new IvParameterSpec(key);
                SecretKeySpec secretKey = new SecretKeySpec(key, "DES");
                Cipher decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                decryptCipher.init(Cipher.DECRYPT_MODE, secretKey,
                        iv);
                buf = decryptCipher.doFinal(data);
            } catch (Exception e) {
            }
        }
        return buf;
    }

    /**
     * Uses the platform-charset bytes of both text and key. Any exception, including one caused by
     * a null result from encryptDes, is logged and yields "".
     */
    public static String encryptToBase64Des(String dataText, String key) {
        String content = "";
        try {
            content = new String(Base64Util.encode(encryptDes(dataText.getBytes(), key.getBytes())
                    , 0));
        } catch (Exception e) {
            ErrorLog.logError("Utils", "", e);
        }

        return content;
    }

    /**
     * A relation or profile server request: baseUrl (ending in "?") with the plain parameters,
     * the secret ones as "m", the query of their names and values DES-encrypted with key (Base64),
     * the key itself as "k", and "sign", the signature of the plain and the signed parameters by
     * {@link #sign}. The server answers encrypted with the same key. Values are URL-encoded.
     */
    public static String buildUrl(String baseUrl, List plain, List secret, List signed, String key) {
        // Sorted name-to-value map of everything that goes into the signature. A repeated name
        // keeps only its last value.
        Map<String, String> signs = new TreeMap<String, String>();
        StringBuilder url = new StringBuilder(baseUrl);
        // Plain parameters go into the URL and are also recorded for signing.
        url.append(toQuery(plain, signs));
        // Secret parameters are passed with a null map, so they are not signed individually; they
        // reach the server only inside the encrypted "m" value.
        String secretQuery = toQuery(secret, null);
        // An empty or null secret list leaves out "m" entirely rather than sending an encrypted
        // empty string.
        if (secretQuery.length() > 0) {
            url.append("m=").append(Uri.encode(encryptToBase64Des(secretQuery, key))).append('&');
        }
        // Signed parameters enter only the map: they affect "sign" but never appear in the URL.
        toQuery(signed, signs);
        // The key is appended without URL encoding. Example: plain [a=1], signed [t=5], no secret,
        // key "K" gives baseUrl + "a=1&k=K&sign=" + md5("15K").
        return url.append("k=").append(key).append("&sign=").append(sign(signs, key)).toString();
    }

    /**
     * Same result as buildUrl; it only delegates.
     */
    public static String buildSignedUrl(String baseUrl, List plain, List secret, List signed, String key) {
        return buildUrl(baseUrl, plain, secret, signed, key);
    }

    /** The lowercase hex md5 of the values in the order of their names, followed by key. */
    public static String sign(Map<String, String> params, String key) {
        StringBuilder values = new StringBuilder();
        // Copying into a TreeMap sorts by name even when the caller passes an unsorted map. Names
        // are not part of the digest, so {a=1,b=2} and {a=12,b=""} produce the same signature.
        for (String value : new TreeMap<String, String>(params).values()) {
            values.append(value);
        }
        return Md5Util.md5(values + key);
    }

    /** "name=value&" for each pair (value URL-encoded), each also put in values when given. */
    private static String toQuery(List pairs, Map<String, String> values) {
        StringBuilder query = new StringBuilder();
        for (int i = 0; pairs != null && i < pairs.size(); i++) {
            NameValuePair pair = (NameValuePair) pairs.get(i);
            String value = pair.getValue() == null ? "" : pair.getValue();
            query.append(pair.getName()).append('=').append(Uri.encode(value)).append('&');
            if (values != null) {
                values.put(pair.getName(), value);
            }
        }
        return query.toString();
    }

    /**
     * Produces {"errno":n,"errmsg":...}. With a null errmsg, org.json's put drops the key, and the
     * result is null only if put throws.
     */
    public static String buildErrorJson(int errno, String errmsg) {
        String result = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("errno", errno);
            obj.put("errmsg", errmsg);
            result = obj.toString();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Works only for numbers of at least 11 characters; shorter ones return null without a query.
     * The LIKE on the last four characters narrows the rows, and each row's number is then
     * normalized and compared exactly with phone. The cached nickname is consulted only when no
     * row matched.
     */
    private static String lookupContactName(Context context, String phone) {
        String phoneTail = phone;
        String cellNumberTail = null;
        String displayName = null;
        if (!TextUtils.isEmpty(phone) && 11 <= phone.length()) {
            phoneTail = phone.substring(phone.length() - 4);
            String[] projection = new String[]{"display_name", "data1"};
            String[] selectionArgs = new String[]{"%" + phoneTail};
            Cursor phoneCursor = context.getContentResolver().query(
                    CommonDataKinds.Phone.CONTENT_URI, projection,
                    "data1 LIKE ?", selectionArgs, null);
            if (phoneCursor != null && phoneCursor.moveToFirst()) {
                int contactNumberColumn = phoneCursor.getColumnIndex("data1");
                int displayNameColumn = phoneCursor.getColumnIndex("display_name");

                do {
                    cellNumberTail = normalizePhoneNumber(phoneCursor.getString(contactNumberColumn));
                    if (phone.equals(cellNumberTail)) {
                        displayName = phoneCursor.getString(displayNameColumn);
                        break;
                    }
                } while (phoneCursor.moveToNext());
            }

            // Closed on every path through the query, including after the break on a match.
            if (phoneCursor != null && !phoneCursor.isClosed()) {
                phoneCursor.close();
            }

            if (displayName == null) {
                displayName = queryCachedNickname(context, phone);
            }
        }

        return displayName;
    }

    /**
     * Takes the class lock, so it runs strictly between the md5 scans, which hold the same lock
     * while they read and fill ContactCache.
     */
    private static String queryCachedNickname(Context context, String phone) {
        String nick;
        synchronized (SocialUtils.class) {
            nick = ContactCache.getInstance(context)
                    .getNicknameByPhone(phone);
        }
        return nick;
    }

    public static String getAppId() {
        return String.valueOf(244);
    }

    /**
     * Rewrites srcData.data in place. If "data" is missing, getJSONObject throws, the exception is
     * swallowed and nothing changes. The "phone" field holds an md5 and is resolved only through
     * getPhoneFromMd5OnlyCache, because useCachePhoneOnly is set to true; the field itself keeps
     * the hash.
     */
    public static void fillUserDisplayName(Context context, JSONObject srcData) {
        try {
            JSONObject obj = srcData.getJSONObject("data");
            if (null != obj) {
                boolean useCachePhoneOnly = true;
                String originName = obj.optString("nick", null);
                String phone = obj.optString("phone", null);
                if (!TextUtils.isEmpty(phone)) {
                    if (useCachePhoneOnly) {
                        phone = getPhoneFromMd5OnlyCache(context, phone);
                    } else {
                        phone = getPhoneFromMd5(context, phone);
                    }
                }

                String id = obj.optString("id", null);
                if (TextUtils.isEmpty(id)) {
                    id = obj.optString("qid", null);
                }

                // The two names differ only when neither a contact name nor a nick is found.
                // Example: no phone match, no nick, id "7": no_self_display_nick gets the fallback
                // label with "7", and nick gets the self label.
                String noSelfNick = getDisplayName(context, originName, id, phone, null, false);
                String selfNick = getDisplayName(context, originName, id, phone, null, true);

                if (noSelfNick != null) {
                    obj.put("no_self_display_nick", noSelfNick);
                }
                if (selfNick != null) {
                    obj.put("nick", selfNick);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Rewrites each object in the array in place. Bit value 2 of fillFlag selects the cache-only
     * hash lookup; otherwise the contact-scanning getPhoneFromMd5 runs, so fillFlag 3 uses cache
     * only and fillFlag 1 scans. The try wraps the whole loop, so one failure stops the remaining
     * elements.
     */
    public static void fillDisplayNames(Context context, JSONArray jsonArray, long fillFlag) {
        if (jsonArray != null) {
            JSONObject obj;
            String getNick = null;
            String phone;
            String id = null;
            String finalNick = null;
            String fillFieldName;
            try {
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    obj = jsonArray.optJSONObject(i);
                    if (obj != null) {
                        finalNick = obj.optString("nick", null);
                        phone = obj.optString("phone", null);
                        if (!TextUtils.isEmpty(phone)) {
                            if (0 != (2 & fillFlag)) {
                                phone = getPhoneFromMd5OnlyCache(context, phone);
                            } else {
                                phone = getPhoneFromMd5(context, phone);
                            }
                        }

                        // These three fields are stripped from every object, whether or not a name
                        // is resolved.
                        if (obj.has("360nick")) {
                            obj.remove("360nick");
                        }

                        if (obj.has("weibonick")) {
                            obj.remove("weibonick");
                        }

                        if (obj.has("friendtime")) {
                            obj.remove("friendtime");
                        }

                        id = obj.optString("id", null);
                        if (TextUtils.isEmpty(id)) {
                            id = obj.optString("qid", null);
                        }

                        String fillFieldName2 = "nick";

                        // With no nick, the value of "name" is used, and the result is written
                        // back to "name" only if that field exists; otherwise it goes to "nick".
                        // Example: {"name":"Bo"} gets "name" replaced, and {} gets a new "nick".
                        if (TextUtils.isEmpty(finalNick)) {
                            finalNick = obj.optString("name", null);
                            if ((finalNick != null) && (obj.has("name"))) {
                                fillFieldName2 = "name";
                            }
                        }
                        fillFieldName = fillFieldName2;
                        getNick = getDisplayName(context, finalNick, id, phone, null, false);

                        if (getNick != null) {
                            obj.put(fillFieldName, getNick);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * A missing or non-array field gives a null list, which fillDisplayNames ignores.
     */
    public static void fillNamedArrayNames(Context context, JSONObject container, String fieldName, long fillFlag) {
        JSONArray list;
        try {
            list = container.optJSONArray(fieldName);
            fillDisplayNames(context, list, fillFlag);
        } catch (Exception e) {
        }
    }

    /**
     * The && short-circuits, so no hardware acceleration is attempted while the switch is off.
     * FlagHolder is activated only when enabling it reports success.
     */
    public static void refreshFriendListWindow(Window window) {
        if (FriendListSwitch.isEnabled()
                && HardwareAccelerationUtils.enableHardwareAcceleration(window)) {
            FlagHolder.activate();
        }
    }

    /**
     * 规范化好友列表，使部分字段名统一。
     */
    public static void normalizeFriendArray(JSONArray jsonArray) {
        JSONObject obj;

        if (jsonArray != null) {
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                // optJSONObject returns null for elements that are not objects, and
                // normalizeFriendFields skips null.
                obj = jsonArray.optJSONObject(i);
                normalizeFriendFields(obj);
            }
        }
    }

    /**
     * 规范化好友字段，使部分字段名统一（face 改为 avatar，id 改为 qid）。
     */
    public static void normalizeFriendFields(JSONObject obj) {
        // Both old fields are removed before the new ones are put. Existing "avatar" or "qid"
        // values are overwritten, and optString stringifies non-string values. Example:
        // {"face":"u","id":5} becomes {"avatar":"u","qid":"5"}.
        if (obj != null) {
            String avatar = null;
            if (obj.has("face")) {
                avatar = obj.optString("face", "");
                obj.remove("face");
            }
            String id = null;
            if (obj.has("id")) {
                id = obj.optString("id", "");
                obj.remove("id");
            }

            if (avatar != null) {
                try {
                    obj.put("avatar", avatar);
                } catch (Exception e) {
                }
            }

            if (id != null) {
                try {
                    obj.put("qid", id);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Runs entirely under the class lock. On a persistent-cache miss it scans contact rows from
     * the stored position, caches every valid mobile number it passes and stops at the first one
     * whose md5 equals the argument. A miss with position -1 returns the cache's empty result
     * without a query. A null content resolver returns null, and other failures return "".
     */
    public static String getPhoneFromMd5(Context context, String md5) {
        synchronized (SocialUtils.class) {
            if (TextUtils.isEmpty(md5)) {
                return "";
            }

            String mobileNumber = "";
            Cursor phoneCursor = null;
            try {
                ContactCache cache = ContactCache.getInstance(context);
                mobileNumber = cache.getPhoneByMd5(md5);
                if (TextUtils.isEmpty(mobileNumber)) {
                    int position = PreferenceHelper.getInt(context, "plugin_contact_quert_position");
                    Logger.log("SocialModule.", "Utils", "get query position from PreferenceUtils " + position);
                    if (position == -1) {
                        return mobileNumber;
                    }

                    // Accepts strings ending in 1, a digit 3..8, then nine digits. Example: "00
                    // 139 0000 0001" normalizes to "0013900000001", which matches, and is trimmed
                    // to "13900000001" before hashing.
                    Pattern p = Pattern.compile(".*1[3-8][0-9]{9}$");
                    ContentResolver cr = context.getContentResolver();
                    if (cr == null) {
                        return null;
                    }
                    String[] projection = new String[]{CommonDataKinds.Phone.NUMBER, CommonDataKinds.Phone.DISPLAY_NAME};

                    try {
                        phoneCursor = cr.query(CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
                        List contactList = new ArrayList();
                        String nick;
                        String numberTemp;
                        JSONObject obj;
                        String tmpMd5;
                        // This only checks that the cursor has rows. The scan itself starts at the
                        // stored position, and moveToPosition fails once it passes the end, which
                        // ends the loop.
                        if ((phoneCursor == null) || (!phoneCursor.moveToFirst())) {
                            return mobileNumber;
                        }
                        for (; phoneCursor.moveToPosition(position); position++) {
                            String phone = phoneCursor.getString(0);
                            nick = phoneCursor.getString(1);
                            numberTemp = normalizePhoneNumber(phone);

                            obj = new JSONObject();
                            String number = "";
                            if (p.matcher(numberTemp).matches()) {
                                if (numberTemp.length() > 11) {
                                    number = numberTemp.substring(numberTemp.length() - 11, numberTemp.length());
                                } else {
                                    number = numberTemp;
                                }

                                tmpMd5 = Md5Util.md5(number);
                                obj.put("nick", nick);
                                obj.put("phone", number);
                                obj.put("md5", tmpMd5);
                                // Each valid number seen before the match, and the match itself,
                                // is collected, so later lookups for the same contacts hit the
                                // persistent cache.
                                contactList.add(obj);
                                if (tmpMd5.equals(md5)) {
                                    mobileNumber = number;
                                    break;
                                }
                            }
                        }

                        try {
                            if (contactList.size() > 0) {
                                Logger.log("SocialModule.", "Utils", "begin addContactWithMD5 size = " + contactList.size() + "," + System.currentTimeMillis());
                                // Contacts are stored in one batch after the scan rather than row
                                // by row.
                                cache.addContacts(contactList);
                                Logger.log("SocialModule.", "Utils", "end addContactWithMD5  size = " + contactList.size() + "," + System.currentTimeMillis());
                            }

                            // After a match the cursor still sits on the matched row, so the
                            // stored position makes the next call start there. A match on the last
                            // row, or running past the end, stores -1 instead.
                            if ((phoneCursor != null) && (!phoneCursor.isLast()) && (!phoneCursor.isAfterLast())) { //未遍历完，当下次进入时候，接着遍历
                                Logger.log("SocialModule.", "Utils", "remeber query position " + phoneCursor.getPosition());
                                PreferenceHelper.putInt(context, "plugin_contact_quert_position", phoneCursor.getPosition());
                            } else {
                                Logger.log("SocialModule.", "Utils", "remeber query position -1");
                                PreferenceHelper.putInt(context, "plugin_contact_quert_position", -1);
                            }
                        } catch (Throwable e) {
                        }finally {
                            if (phoneCursor != null) {
                                phoneCursor.close();
                            }
                        }
                    } catch (Throwable e){

                    } finally {
                        if (phoneCursor != null) {
                            phoneCursor.close();
                        }
                    }
                } else {
                    Logger.log("SocialModule.", "Utils", "getContactFromMD5 findcontact from db : " + mobileNumber);
                }
            } catch (Throwable e){

            } finally {
                if (phoneCursor != null) {
                    phoneCursor.close();
                }
            }
            return mobileNumber;
        }
    }

    /**
     * Ignores both the persistent cache and the stored position. It walks every contact row from
     * the start (moveToNext begins before the first row) and adds only the matching contact to the
     * cache. It returns the number, "" when nothing matches or an exception occurs, and null when
     * there is no content resolver.
     */
    public static String getPhoneFromMd5NoCache(Context context, String iMd5) {
        synchronized (SocialUtils.class) {
            Logger.log("SocialModule.", "Utils", "getPhoneFromMd5NoCache Entry: " + iMd5);
            ContactCache cache = ContactCache.getInstance(context);
            Cursor phoneCursor = null;
            String phone = "";
            Pattern p = Pattern.compile(".*1[3-8][0-9]{9}$");
            ContentResolver cr = context.getContentResolver();
            if (cr == null) {
                return null;
            }
            try {
                String[] projection = new String[]{CommonDataKinds.Phone.NUMBER, CommonDataKinds.Phone.DISPLAY_NAME};
                phoneCursor = cr.query(CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
                List contactList = new ArrayList();
                String numberTemp;
                String nick;
                String number = "";
                String tmpMd5;
                JSONObject obj;
                boolean isMatched = false;
                if (phoneCursor != null) {
                    while (phoneCursor.moveToNext()) {
                        phone = phoneCursor.getString(0);
                        nick = phoneCursor.getString(1);
                        numberTemp = normalizePhoneNumber(phone);
                        number = "";
                        if (p.matcher(numberTemp).matches()) {
                            if (numberTemp.length() > 11) {
                                number = numberTemp.substring(numberTemp.length() - 11, numberTemp.length());
                            } else {
                                number = numberTemp;
                            }

                            tmpMd5 = Md5Util.md5(number);
                            if (tmpMd5.equals(iMd5)) {
                                obj = new JSONObject();
                                obj.put("nick", nick);
                                obj.put("phone", number);
                                obj.put("md5", tmpMd5);
                                contactList.add(obj);
                                cache.addContacts(contactList);
                                isMatched = true;
                                Logger.log("SocialModule.", "Utils", "getPhoneFromMd5NoCache fine: " + number);
                                break;
                            }
                        }
                    }
                }
                if (isMatched) {
                    return number;
                }
                Logger.log("SocialModule.", "Utils", "getPhoneFromMd5NoCache failed!");
                return "";
            } catch (Exception e) {

            } finally {
                if (phoneCursor != null) {
                    phoneCursor.close();
                }
            }

            Logger.log("SocialModule.", "Utils", "getPhoneFromMd5NoCache failed!");
            return "";
        }
    }

    /**
     * Never queries contacts and takes no lock. The persistent cache is tried first; on a miss,
     * PhoneMd5MemCache is asked only while the stored scan position is not -1, the value
     * getPhoneFromMd5 stores once its scan reaches the end.
     */
    public static String getPhoneFromMd5OnlyCache(Context context, String iMd5) {
        Logger.log("SocialModule.", "Utils", "getPhoneFromMd5OnlyCache Entry!");
        String mobileNumber = ContactCache.getInstance(context).getPhoneByMd5(iMd5);
        if (TextUtils.isEmpty(mobileNumber)) {
            int position = PreferenceHelper.getInt(context, "plugin_contact_quert_position");

            Logger.log("SocialModule.", "Utils", "get query position from PreferenceUtils " + position);
            if (position == -1) {
                return mobileNumber;
            }

            mobileNumber = PhoneMd5MemCache.getInstance().getPhoneFromMd5(iMd5);
        }

        Logger.log("SocialModule.", "Utils", "getPhoneFromMd5OnlyCache " + iMd5 + " --> " + mobileNumber);
        return mobileNumber;
    }

    public static void initContactCache(final Context context) {
        ContactCache.getInstance(context).init();
    }

    /**
     * Throws on null input. Only the SEPARATORS are removed, so other characters such as '.' stay.
     * Example: "+1 234-5678-9012" becomes "123456789012" (12 characters), and the last 11,
     * "23456789012", are kept.
     */
    public static String normalizePhoneNumber(String number) {
        String s = number;
        for (String separator : SEPARATORS) {
            if (s.contains(separator)) {
                s = s.replace(separator, "");
            }
        }

        if (s.length() > 11) {
            s = s.substring(s.length() - 11);
        }

        return s;
    }

    /**
     * Builds a path under a fixed hidden directory at the external storage root. It neither
     * creates that directory nor checks that it exists.
     */
    public static String getSdkCacheFilePath(String fileName) {
        String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.360gamecentersdk/";
        return filepath + fileName;
    }

    /**
     * Returns true when a network is up, and shows the toast only when none is. A toast failure is
     * logged and does not change the result.
     */
    public static boolean showToastIfOffline(Context context, String message) {
        boolean availability = isNetworkAvailable(context);
        if (!availability) {
            try {
                ToastUtil.showToast(context, message, 0);
            } catch (Exception e) {
                ErrorLog.logError("Utils", "", e);
            }
        }

        return availability;
    }

    /**
     * System.gc only requests a collection; the runtime may ignore it.
     */
    public static void runGc() {
        Logger.log("SocialModule.", "Utils", "GC next.");
        System.gc();
    }

    public static void clearPhoneCache(Context context) {
        ContactCache.getInstance(context).clear();
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Takes 8 hex characters (32 random bits) of the 32-character random string. If SHA1PRNG is
     * unavailable, it takes the first 8 digits of the 13-digit millisecond time instead.
     */
    public static String generateShortId() {
        return randomHexString().substring(0, 8);
    }

    /**
     * Returns null when Wi-Fi info is unavailable or any call throws, for example when the service
     * lookup returns null.
     */
    private static String getWifiMacAddress(Context context) {
        String mac = null;
        try {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            if (wifiInfo != null) {
                mac = wifiInfo.getMacAddress();
            }
        } catch (Exception e) {
        }
        return mac;
    }

    private static String randomHexString() {
        try {
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");

            byte[] bytes = new byte[16];

            random.nextBytes(bytes);

            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (int i = 0; i < bytes.length; i++) {
                // Masking before the unsigned shift keeps negative bytes in 0..15: byte -1 (0xFF)
                // gives 'F' and 'F', and 0x0A gives '0' and 'A'.
                sb.append(HEX_DIGITS[(0xF0 & bytes[i]) >>> 4]);
                sb.append(HEX_DIGITS[(0xF & bytes[i])]);
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        // Reached only when SHA1PRNG is missing; the result is then decimal digits, not hex.
        return Long.toString(System.currentTimeMillis());
    }

    /**
     * Milliseconds since the epoch, in decimal.
     */
    public static String getCurrentTimeString() {
        Date base = new Date();

        return Long.toString(base.getTime());
    }

    public static void closeContactCache(final Context context) {
        ContactCache.getInstance(context).close();
    }

    /**
     * Returns true as soon as any network reports connected or connecting. A null manager, null
     * info array or any Throwable gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != manager) {
                NetworkInfo[] infos = manager.getAllNetworkInfo();
                if (null != infos) {
                    for (NetworkInfo info : infos) {
                        if (info.isConnectedOrConnecting()) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        } catch (Throwable t) {
        }
        return result;
    }

    /**
     * Tries the telephony device id, then the Wi-Fi MAC address, then the literal "default". The
     * result is never null or empty.
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        TelephonyManager tm;
        try {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                deviceId = tm.getDeviceId();
            }
        } catch (Exception e) {
            deviceId = null;
        }

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getWifiMacAddress(context);
        }

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "default";
        }

        return deviceId;
    }

    public static HttpResult checkRelationshipResult(String reqId, Context context, String res, String key,
                                                     String url) {
        // The request id is added to the log tag so that log lines from concurrent requests can be
        // told apart.
        String TAG = "Utils_" + reqId;
        Logger.log("SocialModule.", TAG, "checkRelationshipServerResult res = ", res);

        HttpResult r = new HttpResult();
        r.raw = res;

        try {
            // decryptFromBase64Des never throws: it falls back to plain JSON or the raw text. A
            // failure here therefore usually comes from parsing the decoded text as JSON.
            r.decoded = SocialUtils.decryptFromBase64Des(res, key);
            Logger.log("SocialModule.", TAG, "decoded = ", r.decoded);

            r.json = new JSONObject(r.decoded);
            // A reply without an errno field gets -1, which counts as an error below.
            r.errno = r.json.optInt("errno", -1);
        } catch (Exception e) {
            Logger.log("SocialModule.", TAG, "checkRelationshipServerResult Exception! ", e.getLocalizedMessage());
            ErrorLog.logError("Utils", "", e);
        }

        // Any non-zero errno, including -1 for a missing field, triggers the background stat
        // report. The result is returned whatever the errno.
        if (r.errno != 0) {
            String errcode = String.valueOf(r.errno);
            String content = r.toLogString();
            // report the API error in the background
            Logger.log("SocialModule.", "Plugin.SocialStatUtils", "sendApiErrorStat entry! errcode = ", errcode,
                    " url = ", url, " content = ", content);
            new Thread(new SocialStatUtils.ApiErrorStatTask(context, url, errcode, content)).start();
        }
        return r;
    }

    public static void invokeSdkActivity(Context context, Intent intent, IDispatcherCallback callback) {
        Logger.log("SocialModule.", "Utils", "invokeSdkActivityInterface Entry!");
        try {
            // The function code is read only for logging; the intent is forwarded with its extras
            // unchanged apart from the callback id.
            int fcode = intent.getIntExtra("function_code", 0);
            Logger.log("SocialModule.", "Utils", "invokeSdkActivityInterface fcode = ", fcode);

            // Changes the caller's intent: the registry id of the callback is stored under
            // "callback_id", and the target becomes the container activity in this context's
            // package. Any failure, including startActivity, is logged rather than thrown.
            intent.putExtra("callback_id", CallbackRegistry.register(callback));
            intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
            context.startActivity(intent);
        } catch (Exception e) {
            ErrorLog.logError("Utils", "", e);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();

        // With no focused view there is no window token to close input against, so nothing is
        // done.
        if (view == null) {
            return;
        }

        if (inputManager != null) {
            IBinder binder = view.getWindowToken();
            if (binder != null) {
                inputManager.hideSoftInputFromWindow(binder,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 显示对话框Activity
     *
     * @param iContext  context used to start the activity
     * @param iIntent   intent that supplies the orientation and background flags
     * @param iTitle    The dialog title.
     * @param iMessage  The dialog's content.
     * @param iOkText   Text of the OK button.
     * @param iCallback Callback registered for the dialog.
     */
    public static void showDialogActivity(Context iContext, Intent iIntent, String iTitle, String iMessage,
                                          String iOkText, IDispatcherCallback iCallback) {
        // A new intent is built. From iIntent only the orientation and transparency flags are
        // copied, each defaulting to true when absent.
        Intent intent = new Intent();
        intent.setClassName(iContext.getPackageName(), "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        intent.putExtra("dlg_text", iMessage);
        intent.putExtra("dlg_title", iTitle);
        intent.putExtra("dlg_okbtn_txt", iOkText);
        intent.putExtra("dlg_type", "ok");
        intent.putExtra("function_code", 531);

        boolean isPortrait = iIntent.getBooleanExtra("screen_orientation", true);
        boolean isTransparent = iIntent.getBooleanExtra("login_bg_transparent", true);
        intent.putExtra("screen_orientation", isPortrait);
        intent.putExtra("login_bg_transparent", isTransparent);

        // The callback is registered before the activity starts, and only its registry id travels
        // in the intent.
        intent.putExtra("callback_id", CallbackRegistry.register(iCallback));

        iContext.startActivity(intent);
    }
}

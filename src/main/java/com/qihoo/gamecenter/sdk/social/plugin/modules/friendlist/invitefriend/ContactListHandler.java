package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.util.ErrorLog;
import com.qihoo.gamecenter.sdk.social.plugin.contacts.NameAndPinyinDbHelper;
import com.qihoo.gamecenter.sdk.social.plugin.utils.SocialUtils;
import com.qihoo.gamecenter.sdk.social.plugin.utils.pinyin.PinyinHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Function code 518 (FUNC_CODE_GET_CONTACT_CONTENT): the contacts of this phone that have a
 * mobile number, sorted by the pinyin of their names, as {"errno":0, "data":[{nick, phone,
 * sortkey, group:"contacts"}]}. "nick_lick" ("%keyword%", a '%' of the keyword written "/%")
 * keeps those whose name holds the keyword or whose pinyin the name-pinyin table matches to it
 * (full syllables, or the initials). errno 4001 when no player is signed in ("access_token").
 * The callback hears it on the main thread.
 */
public final class ContactListHandler implements ModuleLauncher.DispatchHandler {
    private static final String TAG = "Plugin.ContactListHandler";

    @Override
    public void dispatch(final Context context, final Intent intent, final IDispatcherCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = list(context, intent);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinished(result);
                    }
                });
            }
        }).start();
    }

    private static String list(Context context, Intent intent) {
        if (TextUtils.isEmpty(intent.getStringExtra("access_token"))) {
            return SocialUtils.buildErrorJson(4001, "login expired");
        }
        try {
            // name pinyin ("zhangsan zs") and name, by the pinyin: the list's order
            Map<String, String[]> contacts = new TreeMap<String, String[]>();
            List<NameAndPinyinDbHelper.NameEntry> entries = new ArrayList<NameAndPinyinDbHelper.NameEntry>();
            List<JSONObject> nicks = new ArrayList<JSONObject>();
            Cursor cursor = context.getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI,
                    new String[] { CommonDataKinds.Phone.DISPLAY_NAME, CommonDataKinds.Phone.NUMBER }, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String phone = SocialUtils.normalizePhoneNumber(String.valueOf(cursor.getString(1)));
                if (!phone.matches("1[3-8][0-9]{9}")) {
                    continue;
                }
                String name = TextUtils.isEmpty(cursor.getString(0)) ? phone : cursor.getString(0);
                NameAndPinyinDbHelper.NameEntry entry = pinyin(context, name);
                entries.add(entry);
                nicks.add(new JSONObject().put("nick", name));
                contacts.put(entry.pinyinSearch + "\u0000" + phone, new String[] { name, phone });
            }
            if (cursor != null) {
                cursor.close();
            }
            NameAndPinyinDbHelper names = NameAndPinyinDbHelper.getInstance(context);
            Set unknown = names.getUnknownNames(nicks);
            List<NameAndPinyinDbHelper.NameEntry> newEntries = new ArrayList<NameAndPinyinDbHelper.NameEntry>();
            for (NameAndPinyinDbHelper.NameEntry entry : entries) {
                if (unknown != null && unknown.remove(entry.name)) {
                    newEntries.add(entry);
                }
            }
            names.addDatas(newEntries);
            names.deleteUnusedData();

            String like = intent.getStringExtra("nick_lick") == null ? "" : intent.getStringExtra("nick_lick");
            String keyword = like.replaceAll("^%|%$", "").replace("/%", "%").toLowerCase(Locale.ROOT);
            Set<String> matched = new HashSet<String>(keyword.length() == 0 ? new ArrayList<String>() : names.queryName(like));
            JSONArray data = new JSONArray();
            for (String[] contact : contacts.values()) {
                if (keyword.length() == 0 || matched.contains(contact[0])
                        || contact[0].toLowerCase(Locale.ROOT).contains(keyword)) {
                    data.put(new JSONObject().put("qid", "").put("nick", contact[0]).put("phone", contact[1])
                            .put("sortkey", data.length()).put("group", "contacts"));
                }
            }
            return new JSONObject().put("errno", 0).put("data", data).toString();
        } catch (Exception e) {
            ErrorLog.log(TAG, "", e);
            return SocialUtils.buildErrorJson(400, "contacts unreadable");
        }
    }

    /** name's pinyin: " zhang san" by syllable, and "zhangsan zs" (whole and initials) to search. */
    private static NameAndPinyinDbHelper.NameEntry pinyin(Context context, String name) {
        StringBuilder spaced = new StringBuilder();
        StringBuilder whole = new StringBuilder();
        StringBuilder initials = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            String syllable = PinyinHelper.getPinyin(context, name.charAt(i)).toLowerCase(Locale.ROOT).trim();
            if (syllable.length() > 0) {
                spaced.append(' ').append(syllable);
                whole.append(syllable);
                initials.append(syllable.charAt(0));
            }
        }
        NameAndPinyinDbHelper.NameEntry entry = new NameAndPinyinDbHelper.NameEntry();
        entry.name = name;
        entry.pinyin = spaced.toString();
        entry.pinyinSearch = whole + " " + initials;
        return entry;
    }
}

/*
 * Keeps one text value per integer key in a private SharedPreferences file, using the key's
 * decimal form as the entry name.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.content.SharedPreferences;

public final class FeedbackCache {

    public static String getCache(Context ctx, int key) {
        SharedPreferences sp = ctx.getSharedPreferences("pref_feedback_editor_cache", Context.MODE_PRIVATE);
        // A missing key reads back as an empty string.
        return sp.getString(String.valueOf(key), "");
    }

    public static void putCache(Context context, int key, String value) {
        SharedPreferences sp = context.getSharedPreferences("pref_feedback_editor_cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // commit writes to disk synchronously on the calling thread.
        edit.putString(String.valueOf(key), value).commit();
    }

    public static void removeCache(Context ctx, int key) {
        SharedPreferences sp = ctx.getSharedPreferences("pref_feedback_editor_cache", Context.MODE_PRIVATE);
        // Skips the write when the key is absent.
        if (sp.contains(String.valueOf(key))) {
            sp.edit().remove(String.valueOf(key)).commit();
        }
    }
}

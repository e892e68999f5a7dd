/*
 * Reads and writes single values in the app-private preference file "social_plugin" under keys the
 * callers build. Each put writes at once with commit, which blocks the calling thread until the
 * value is stored.
 */
package com.qihoo.gamecenter.sdk.social.plugin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The social module's stored values. Numbers default to 0 and flags to false.
 */
public final class PreferenceHelper {
    private static final String AUTH_DIALOG = "sms_invite_confirm_shown";

    private PreferenceHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("social_plugin", Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    /** Whether the SMS-invite confirmation shows before an invite: until the player turns it off. */
    public static boolean shouldShowAuthDialog(Context context) {
        // Reads with a default of true, unlike getBoolean, so the confirmation shows until
        // something stores false; reading this key through getBoolean would give false instead.
        return prefs(context).getBoolean(AUTH_DIALOG, true);
    }

    /**
     * Stores show as given: false turns the confirmation off from then on, and true brings it
     * back.
     */
    public static void setAuthDialogShown(Context context, boolean show) {
        putBoolean(context, AUTH_DIALOG, show);
    }
}

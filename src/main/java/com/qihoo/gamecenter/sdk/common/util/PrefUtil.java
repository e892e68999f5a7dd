/*
 * Reads and writes single values by key in one private preferences file shared by all the SDK's
 * callers; each call opens the file through the Context given.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored flags and values, in one preferences file of the game. Values not yet stored
 * read as false, 0 and null.
 */
public final class PrefUtil {
	private static final String FILE = "gamecenter_sdk_prefs";

	private PrefUtil() {
	}

	/**
	 * apply updates the in-memory values at once, so a following get sees them, while the write to
	 * disk happens in the background.
	 */
	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static boolean getBoolean(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	public static int getInt(Context context, String key) {
		return prefs(context).getInt(key, 0);
	}

	public static String getString(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	/**
	 * MODE_PRIVATE keeps the file to the game's own app.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}
}

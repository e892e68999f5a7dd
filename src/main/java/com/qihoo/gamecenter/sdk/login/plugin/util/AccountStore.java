package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The login plugin's stored values: the accounts used on this device ("|"-separated, most recent
 * last, with their stored passwords), the account that may sign in automatically with its token,
 * and this device's key on the account server.
 */
public final class AccountStore {
	private static final String PREFS = "login_accounts";

	private AccountStore() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static String readUsers(Context context) {
		return prefs(context).getString("users", "");
	}

	/** Never null. */
	public static String readPasswords(Context context) {
		return prefs(context).getString("passwords", "");
	}

	public static void writeUsers(Context context, String users) {
		prefs(context).edit().putString("users", users).apply();
	}

	public static void writePasswords(Context context, String passwords) {
		prefs(context).edit().putString("passwords", passwords).apply();
	}

	/** Keeps the account that signs in automatically next time, with its token. */
	public static void saveAutoLogin(Context context, String name, String token) {
		prefs(context).edit().putString("auto_name", name).putString("auto_token", token).apply();
	}

	public static String getAutoLoginName(Context context) {
		return prefs(context).getString("auto_name", null);
	}

	public static String getAutoLoginToken(Context context) {
		return prefs(context).getString("auto_token", null);
	}

	/** Ends automatic sign-in: the next login shows its dialog. */
	public static void clearAutoLogin(Context context) {
		prefs(context).edit().remove("auto_name").remove("auto_token").apply();
	}

	/** This device's key, made once. */
	public static String getDeviceKey(Context context) {
		String key = prefs(context).getString("device", null);
		if (key == null) {
			key = UUID.randomUUID().toString();
			prefs(context).edit().putString("device", key).apply();
		}
		return key;
	}
}

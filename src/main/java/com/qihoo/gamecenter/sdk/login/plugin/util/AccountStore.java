package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;

import org.json.JSONObject;

import java.util.UUID;

/**
 * The login plugin's stored values: the accounts used on this device ("|"-separated, each
 * URL-encoded, most recent last, with their stored passwords), the account that may sign in
 * automatically with its token, and this device's key on the account server; and, for the account
 * screens, the session's values (UserInfo) they change and keep.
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

	public static String getToken(Context context) {
		return UserInfo.getToken();
	}

	public static String getToken() {
		return UserInfo.getToken();
	}

	public static String getUserId() {
		return UserInfo.getUserId();
	}

	public static void setUserName(String name) {
		UserInfo.setUserName(name);
	}

	/** The account as the server now reports it ({username, ...}): its user name is the session's. */
	public static void setAccountInfo(Object info) {
		if (info instanceof JSONObject && ((JSONObject) info).optString("username").length() > 0) {
			setUserName(((JSONObject) info).optString("username"));
		}
	}

	public static void setBoundPhone(String phone) {
		UserInfo.setBoundPhoneNumber(phone);
	}

	/**
	 * Keeps the session's account for the next automatic sign-in under the name it now has (a
	 * phone number it was named by may be unbound).
	 */
	public static void save() {
		Context context = UiUtils.appContext();
		String token = context == null ? null : getAutoLoginToken(context);
		if (token != null && UserInfo.getUserName() != null) {
			saveAutoLogin(context, UserInfo.getUserName(), token);
		}
	}

	public static void putBoolean(Context context, String key, boolean value) {
		PrefUtil.putBoolean(context, key, value);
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

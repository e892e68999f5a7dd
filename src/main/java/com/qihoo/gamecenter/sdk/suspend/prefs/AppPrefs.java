package com.qihoo.gamecenter.sdk.suspend.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The floating menu's own settings: the packages whose login state the local service keeps
 * (":p1:p2:"), the last game list the server gave (JSON {"pkg":[...]}) and the suspend switch
 * with the packages (":p1:p2:") whose menu stays hidden while it is on.
 */
public final class AppPrefs {
	private static final String FILE = "float_sdk_app_prefs";

	private AppPrefs() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static String getRegisteredPackages(Context context) {
		return prefs(context).getString("registered_packages", "");
	}

	public static void saveRegisteredPackages(Context context, String packages) {
		prefs(context).edit().putString("registered_packages", packages).commit();
	}

	public static String getPkgConfig(Context context) {
		return prefs(context).getString("pkg_config", "");
	}

	public static void savePkgConfig(Context context, String json) {
		prefs(context).edit().putString("pkg_config", json).commit();
	}

	public static boolean hasSuspendFlag(Context context) {
		return prefs(context).getBoolean("suspend_flag", false);
	}

	public static void saveFlag(Context context, boolean flag) {
		prefs(context).edit().putBoolean("suspend_flag", flag).commit();
	}

	public static String getSuspendList(Context context) {
		return prefs(context).getString("suspend_list", "");
	}

	public static void saveValue(Context context, String packages) {
		prefs(context).edit().putString("suspend_list", packages).commit();
	}
}

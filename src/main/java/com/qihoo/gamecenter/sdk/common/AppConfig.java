/*
 * Reads settings from the application's manifest meta-data; get returns an empty string when a key
 * or the whole meta-data is missing.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The game's integration settings, read from the meta-data of its manifest's application.
 */
public final class AppConfig {
	private AppConfig() {
	}

	public static int getAppId(Context context) {
		try {
			// An absent or non-numeric sdk_app_id gives 0, since parseInt throws on an empty
			// string.
			return Integer.parseInt(get(context, "sdk_app_id"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String getAppKey(Context context) {
		return get(context, "sdk_app_key");
	}

	public static String getChannel(Context context) {
		return get(context, "sdk_channel");
	}

	public static String getPrivateKey(Context context) {
		return get(context, "sdk_private_key");
	}

	private static String get(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle data = info.metaData;
			Object value = data == null ? null : data.get(name);
			// String.valueOf turns a number stored as meta-data into text, so 12345 becomes
			// "12345".
			return value == null ? "" : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}

/*
 * Once per calendar day, in the device's time zone, sends the active event for each package in the
 * registered list. The day is marked only if at least one event went out, so an empty list is
 * tried again on the next init.
 */
package com.qihoo.gamecenter.sdk.suspend.stat.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.suspend.prefs.AppPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reports, once a day, each game whose player signed in through the menu's service as active
 * (event "float_sdk_active").
 */
public final class AppUsageTracker {
	private AppUsageTracker() {
	}

	public static void init(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("float_sdk_usage", Context.MODE_PRIVATE);
		String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		if (today.equals(prefs.getString("reported_day", null))) {
			return;
		}
		boolean reported = false;
		// ":a:b:" splits into "", "a" and "b"; the empty pieces are skipped.
		for (String pkg : AppPrefs.getRegisteredPackages(context).split(":")) {
			if (!TextUtils.isEmpty(pkg)) {
				EventCollector.collect(pkg, "float_sdk_active");
				reported = true;
			}
		}
		if (reported) {
			prefs.edit().putString("reported_day", today).commit();
		}
	}
}

package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The SDK's log. Every form takes a tag, then the message in parts (strings, numbers, JSON,
 * exceptions), which are joined. Debug output is written only while {@link #enabled}; warnings
 * and errors always.
 */
public final class Logger {
	/** On for a debuggable game, once init(Context) has run. */
	public static boolean enabled;

	private Logger() {
	}

	/** Turns debug output on for a debuggable game. */
	public static void init(Context context) {
		enabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/** Kept for callers that re-initialise; the state set by init(Context) stays. */
	public static void init() {
	}

	public static void log(String tag, Object... parts) {
		if (enabled) {
			Log.d(tag, join(parts));
		}
	}

	public static void debug(String tag, Object... parts) {
		log(tag, parts);
	}

	public static void d(String tag, Object... parts) {
		log(tag, parts);
	}

	public static void info(String tag, Object... parts) {
		if (enabled) {
			Log.i(tag, join(parts));
		}
	}

	public static void warn(String tag, Object... parts) {
		Log.w(tag, join(parts));
	}

	public static void error(String tag, Object... parts) {
		Log.e(tag, join(parts));
	}

	private static String join(Object... parts) {
		StringBuilder text = new StringBuilder();
		for (Object part : parts) {
			text.append(part instanceof Throwable ? Log.getStackTraceString((Throwable) part) : String.valueOf(part));
		}
		return text.toString();
	}
}

package com.qihoo.gamecenter.sdk.login.plugin.util;

import com.qihoo.gamecenter.sdk.common.util.Logger;

/**
 * Errors of the login screens, written to the SDK's log with their stack.
 */
public final class ErrorLog {
	private ErrorLog() {
	}

	public static void log(String tag, String msg, Throwable e) {
		Logger.error(tag, msg, " ", e);
	}

	public static void logError(String tag, String msg, Throwable e) {
		log(tag, msg, e);
	}

	public static void error(String tag, String msg, Throwable e) {
		log(tag, msg, e);
	}

	public static void error(String tag, String msg) {
		Logger.error(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Logger.warn(tag, msg);
	}
}

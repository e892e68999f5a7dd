package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Intent;

/**
 * Keeps what the account requests take from the screen's intent: the SDK version the game runs.
 * Callers read an intent before building a request; the value stays until another one sets it.
 */
public final class IntentHelper {
	private static String sdkVersion = "";

	private IntentHelper() {
	}

	public static void parse(Intent intent) {
		String version = intent == null ? null : intent.getStringExtra("insdk_version");
		if (version != null) {
			sdkVersion = version;
		}
	}

	public static void dump(Intent intent) {
		parse(intent);
	}

	public static void prepare(Intent intent) {
		parse(intent);
	}

	public static void parseIntent(Intent intent) {
		parse(intent);
	}

	public static void readIntent(Intent intent) {
		parse(intent);
	}

	public static String getSdkVersion() {
		return sdkVersion;
	}
}

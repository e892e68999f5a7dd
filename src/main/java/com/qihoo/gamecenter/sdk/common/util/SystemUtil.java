package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.webkit.WebSettings;

import com.qihoo.gamecenter.sdk.pay.PayVersion;

/** What the device tells a web server about this SDK. */
public final class SystemUtil {
	private SystemUtil() {
	}

	/** The system web view's user agent, with the SDK and its version added. */
	public static String getUserAgent(Context context) {
		return WebSettings.getDefaultUserAgent(context) + " GameSDK/" + PayVersion.VERSION_NAME;
	}
}

package com.qihoo.gamecenter.sdk.common.cookie;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.UserInfo;

/**
 * The account cookies a web page of the SDK is loaded with, one "name=value" a string: those of
 * the signed-in user, or those of a cookie header handed over ("Q=...; T=...").
 */
public final class CookieUtil {
	private CookieUtil() {
	}

	/** The signed-in user's cookies; none when no one is signed in. */
	public static String[] getLocalCookies() {
		return fromRemoteCookie(UserInfo.getCookie());
	}

	public static String[] fromRemoteCookie(String cookie) {
		return TextUtils.isEmpty(cookie) ? new String[0] : cookie.split("\\s*;\\s*");
	}
}

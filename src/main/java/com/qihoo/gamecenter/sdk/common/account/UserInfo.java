package com.qihoo.gamecenter.sdk.common.account;

/**
 * The signed-in user of this process, as the sign-in left it.
 */
public final class UserInfo {
	private static String userId;
	private static String token;

	private UserInfo() {
	}

	public static boolean isLogin() {
		return token != null;
	}

	public static String getUserId() {
		return userId;
	}

	public static String getToken() {
		return token;
	}

	/** Records the user the sign-in accepted. */
	public static void onLogin(String id, String loginToken) {
		userId = id;
		token = loginToken;
	}

	/** Ends the sign-in. */
	public static void clear() {
		userId = null;
		token = null;
	}

	private static String cookie;

	/** The account server's cookie for its pages ("Q=...; T=..."), as the sign-in left it. */
	public static String getCookie() {
		return cookie;
	}
}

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

	private static String userName;

	/** The user's account name, as the sign-in gave it (null before). */
	public static String getUserName() {
		return userName;
	}

	public static String getAccountName() {
		return getUserName();
	}

	public static void setUserName(String name) {
		userName = name;
	}

	/**
	 * Called after a payment, whose result may change what is known of the user; this class keeps
	 * only the sign-in (id, token, name), which a payment leaves as it is.
	 */
	public static void refresh() {
	}
}

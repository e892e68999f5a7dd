package com.qihoo.gamecenter.sdk.login.plugin.account;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.login.plugin.net.HttpAgent;

import java.util.Locale;

/**
 * Account names the login dialog does not offer, and the password reset by SMS code.
 */
public final class AccountNameChecker {
	private AccountNameChecker() {
	}

	/** The server's generated names (the prefix FindPasswordInputDlg also refuses) are not shown. */
	public static boolean isHidden(String name) {
		return name.toUpperCase(Locale.US).startsWith("360U");
	}

	/** The request that sets md5Pwd as the password of the account bound to phone, by its SMS code. */
	public static String build(Activity activity, String phone, String smsCode, String md5Pwd) {
		return HttpAgent.buildUrl(activity, "CommonAccount.resetPwdBySmsCode", "phone", phone,
				"smscode", smsCode, "password", md5Pwd);
	}

	public static String buildRequestBody(Activity activity, String phone, String smsCode, String md5Pwd) {
		return build(activity, phone, smsCode, md5Pwd);
	}
}

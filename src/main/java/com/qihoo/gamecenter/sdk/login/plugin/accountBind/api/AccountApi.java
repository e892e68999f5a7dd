package com.qihoo.gamecenter.sdk.login.plugin.accountBind.api;

import android.app.Activity;
import android.content.Context;

import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpAgent;

/**
 * The account server's calls that bind a phone to the signed-in account with the SMS code sent
 * to it: the code the device read itself, or the one the player typed. Replies are
 * {errno, errmsg}: 1350 or 1351 a wrong code, 1353 too many tries, 1108 the phone is another
 * account's, 1040 the account has a phone.
 */
public final class AccountApi {
	private AccountApi() {
	}

	public static String buildVerifySmsCodeRequest(Context context, String phone, String smsCode, String token) {
		return HttpAgent.buildUrl(context, "UserIntf.bindMobile", "mobile", phone, "smscode", smsCode, "token", token);
	}

	public static String buildVerifyRequest(Context context, String phone, String smsCode, String token) {
		return buildVerifySmsCodeRequest(context, phone, smsCode, token);
	}

	/** The typed code's binding, for the account accountId. */
	public static String buildRegisterUrl(Activity activity, String phone, String smsCode, String accountId) {
		return HttpAgent.buildUrl(activity, "UserIntf.bindMobile", "mobile", phone, "smscode", smsCode, "qid",
				accountId, "token", UserInfo.getToken());
	}
}

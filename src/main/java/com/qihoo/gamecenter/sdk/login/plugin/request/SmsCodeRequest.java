package com.qihoo.gamecenter.sdk.login.plugin.request;

import android.content.Context;

import com.qihoo.gamecenter.sdk.login.plugin.net.HttpAgent;

/**
 * Asks the account server to send an SMS code to a phone, for a registration or a password
 * reset. The reply is {errno, errmsg}; when the phone is this device's own, the device reads the
 * SMS and the reply carries it as smscode.
 */
public class SmsCodeRequest {
	private final Context context;
	private final String account;

	public SmsCodeRequest(Context context, String account) {
		this.context = context;
		this.account = account;
	}

	public void send(String phone, boolean localNumber, boolean forResetPwd, ResponseCallback callback) {
		String url = HttpAgent.buildUrl(context, "CommonAccount.sendSmsCode", "phone", phone,
				"local", localNumber ? "1" : "0", "type", forResetPwd ? "reset" : "reg", "account", account);
		HttpAgent.requestAsync(context, url, callback);
	}

	public void requestSmsCode(String phone, boolean localNumber, boolean forResetPwd, ResponseCallback callback) {
		send(phone, localNumber, forResetPwd, callback);
	}
}

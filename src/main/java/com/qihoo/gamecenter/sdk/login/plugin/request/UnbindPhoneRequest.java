package com.qihoo.gamecenter.sdk.login.plugin.request;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.login.plugin.net.HttpAgent;

/**
 * Takes the bound phone off the account. The reply is {errno, errmsg}; errno 308 when the account
 * has no user name to sign in with once the phone is gone.
 */
public class UnbindPhoneRequest {
	private final Activity activity;

	public UnbindPhoneRequest(Activity activity) {
		this.activity = activity;
	}

	public void send(RequestCallback callback, String userId, String token) {
		String url = HttpAgent.buildUrl(activity, "UserIntf.unbindMobile", "qid", userId, "token", token);
		HttpAgent.requestAsync(activity, url, callback.asResponse());
	}
}

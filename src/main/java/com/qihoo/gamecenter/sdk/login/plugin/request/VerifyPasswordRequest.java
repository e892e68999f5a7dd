package com.qihoo.gamecenter.sdk.login.plugin.request;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.login.plugin.net.HttpAgent;

/**
 * Checks the signed-in user's password (as PasswordEncoder gives it). The reply is
 * {errno, errmsg, user: {username, loginemail}}; errno 5025 after too many wrong tries.
 */
public class VerifyPasswordRequest {
	private final Activity activity;
	private final String token;
	private final String password;

	public VerifyPasswordRequest(Activity activity, String token, String encodedPassword) {
		this.activity = activity;
		this.token = token;
		this.password = encodedPassword;
	}

	public void send(RequestCallback callback) {
		String url = HttpAgent.buildUrl(activity, "UserIntf.verifyPassword", "token", token, "password", password);
		HttpAgent.requestAsync(activity, url, callback.asResponse());
	}
}

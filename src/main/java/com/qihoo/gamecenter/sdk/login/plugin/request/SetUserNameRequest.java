package com.qihoo.gamecenter.sdk.login.plugin.request;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpAgent;
import com.qihoo.gamecenter.sdk.login.plugin.util.IntentHelper;

import org.json.JSONObject;

/**
 * Gives the signed-in account a user name. The reply is {errno, errmsg, user}: errno 0 (or 519,
 * the name was set already) with the account as it now is.
 */
public class SetUserNameRequest {
	/** What the last reply said about the account. */
	public static class Result {
		public JSONObject accountInfo;
	}

	private final Activity activity;
	private final Intent intent;
	private final Result result = new Result();
	private String userName;

	public SetUserNameRequest(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public Result getResult() {
		return result;
	}

	public void send(final RequestCallback callback) {
		IntentHelper.parse(intent);
		String url = HttpAgent.buildUrl(activity, "UserIntf.setUserName", "token", UserInfo.getToken(),
				"username", userName);
		HttpAgent.requestAsync(activity, url, new RequestCallback() {
			@Override
			public void onResult(int code, JSONObject body) {
				result.accountInfo = body == null ? null : body.optJSONObject("user");
				callback.onResult(code, body);
			}
		}.asResponse());
	}
}

/*
 * Captcha fetch: request parses the stored intent, builds the captcha URL and sends it
 * asynchronously, then unwraps the reply before passing it on, so callers see only the data object
 * or an empty string.
 */
package com.qihoo.gamecenter.sdk.login.plugin.request;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.util.JsonParser;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpAgent;
import com.qihoo.gamecenter.sdk.login.plugin.util.IntentHelper;

import org.json.JSONObject;

/**
 * Fetches a new captcha: the callback gets {sc, bitmap} (the captcha's id and its PNG in
 * base64), or "" when none came.
 */
public class ImageCodeRequest {
	private final Activity activity;
	private final Intent intent;

	public ImageCodeRequest(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	public void request(final ResponseCallback callback) {
		IntentHelper.parse(intent);
		String url = HttpAgent.buildUrl(activity, "CommonAccount.captcha");
		HttpAgent.requestAsync(activity, url, new ResponseCallback() {
			@Override
			public void onResponse(String reply) {
				JSONObject json = JsonParser.parse(reply);
				// A reply with no errno counts as -1, so {"data":{...}} without errno still yields
				// "".
				JSONObject data = json == null || json.optInt("errno", -1) != 0 ? null : json.optJSONObject("data");
				// Going through the two-argument onResponse makes the callback keep the string for
				// getResponse.
				callback.onResponse(data == null ? "" : data.toString(), activity);
			}
		});
	}
}

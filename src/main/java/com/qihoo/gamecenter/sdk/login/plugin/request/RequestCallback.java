package com.qihoo.gamecenter.sdk.login.plugin.request;

import com.qihoo.gamecenter.sdk.common.util.JsonParser;

import org.json.JSONObject;

/**
 * Receives an account request's reply on the main thread: code 0 when the server answered, with
 * its JSON (null when the answer is no JSON object); -1 with null when no answer came.
 */
public abstract class RequestCallback {
	public abstract void onResult(int code, JSONObject body);

	/** The form in which HttpAgent hands over a reply. */
	final ResponseCallback asResponse() {
		return new ResponseCallback() {
			@Override
			public void onResponse(String reply) {
				boolean answered = reply != null && reply.length() > 0;
				RequestCallback.this.onResult(answered ? 0 : -1, answered ? JsonParser.parse(reply) : null);
			}
		};
	}
}

package com.qihoo.gamecenter.sdk.login.plugin.callback;

import org.json.JSONObject;

/**
 * Receives a login reply unless it was cancelled first: a cancelled callback's reply is dropped.
 */
public abstract class CancellableCallback {
	public boolean cancelled;

	public void onResponse(JSONObject result) {
		if (cancelled) {
			return;
		}
		onResult(result);
	}

	public void onResult(JSONObject result) {
	}

	public void onCancelled() {
	}
}

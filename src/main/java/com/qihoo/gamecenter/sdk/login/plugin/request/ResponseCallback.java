package com.qihoo.gamecenter.sdk.login.plugin.request;

import android.content.Context;

/**
 * Receives a request's reply on the main thread. Requests call onResponse(String, Context), which
 * keeps the reply, then onResponse(String), then onResult(String); each may be overridden.
 */
public class ResponseCallback {
	private String response;

	public void onResponse(String response, Context context) {
		this.response = response;
		onResponse(response);
	}

	public void onResponse(String response) {
		onResult(response);
	}

	public void onResult(String response) {
	}

	public String getResponse() {
		return response;
	}
}

package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;

/**
 * Hands out the SDK's HTTP client. It keeps no per-caller state, so every caller shares one.
 */
public final class HttpClientFactory {
	private static final HttpClient CLIENT = new HttpClient();

	private HttpClientFactory() {
	}

	public static HttpClient create(Context context) {
		return CLIENT;
	}

	public static HttpClient getInstance(Context context) {
		return create(context);
	}

	public static HttpClient getClient(Context context) {
		return create(context);
	}
}

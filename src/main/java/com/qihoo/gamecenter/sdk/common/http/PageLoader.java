package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;

import org.apache.http.HttpEntity;

/**
 * Fetches and posts pages through the SDK's HttpClient, sending cookie (when set) with a post.
 */
public final class PageLoader {
	public String cookie;
	private final HttpClient client;

	private PageLoader(Context context) {
		client = HttpClientFactory.create(context);
	}

	public static PageLoader getInstance(Context context) {
		return new PageLoader(context);
	}

	public static PageLoader create(Context context) {
		return getInstance(context);
	}

	public String fetch(String url) {
		return client.get(url);
	}

	public String post(String url, HttpEntity entity) {
		return client.post(url, entity, cookie);
	}
}

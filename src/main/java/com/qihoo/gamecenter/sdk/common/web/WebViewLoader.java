package com.qihoo.gamecenter.sdk.common.web;

import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.common.http.HttpClient;

/**
 * Loads the SDK's web pages: each URL goes through HttpClient.serverUrl like every other request.
 */
public final class WebViewLoader {
	private WebViewLoader() {
	}

	public static void load(WebView view, String url) {
		view.loadUrl(HttpClient.serverUrl(url));
	}
}

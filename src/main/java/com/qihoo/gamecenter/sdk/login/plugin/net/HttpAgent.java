package com.qihoo.gamecenter.sdk.login.plugin.net;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.AppConfig;
import com.qihoo.gamecenter.sdk.common.api.UrlBuilder;
import com.qihoo.gamecenter.sdk.common.http.HttpClientFactory;
import com.qihoo.gamecenter.sdk.login.plugin.request.ResponseCallback;
import com.qihoo.gamecenter.sdk.login.plugin.util.IntentHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The login plugin's requests to the account server. They go through the SDK's HttpClient, so
 * every URL passes HttpClient.serverUrl and the "sdk.server" setting reaches them all.
 */
public final class HttpAgent {
	private HttpAgent() {
	}

	/** Blocking: the reply's body, or "" when the server cannot be reached. */
	public static String request(Context context, String url) {
		return HttpClientFactory.create(context).get(url);
	}

	public static String get(Context context, String url) {
		return request(context, url);
	}

	public static String post(Context context, String url) {
		return request(context, url);
	}

	public static String doGet(Context context, String url) {
		return request(context, url);
	}

	/** Sends the request off the main thread; the reply ("" on failure) reaches callback on it. */
	public static void requestAsync(final Context context, final String url, final ResponseCallback callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final String reply = request(context, url);
				main.post(new Runnable() {
					@Override
					public void run() {
						callback.onResponse(reply, context);
					}
				});
			}
		});
	}

	/**
	 * The account API's signed URL for method with the given name/value pairs (null values left
	 * out), the game's app key and the SDK version the screen's intent gave.
	 */
	public static String buildUrl(Context context, String method, String... namesAndValues) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("ver", IntentHelper.getSdkVersion());
		params.put("appid", String.valueOf(AppConfig.getAppId(context)));
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			params.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		return UrlBuilder.build(params, AppConfig.getAppKey(context));
	}
}

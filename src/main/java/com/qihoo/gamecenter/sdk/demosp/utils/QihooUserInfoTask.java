/*
 * Fetches a user per doRequest on a new thread, reading the whole reply as UTF-8 JSON, and hands
 * the parsed user, or null on any failure, to the listener on the UI thread.
 */
package com.qihoo.gamecenter.sdk.demosp.utils;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the game's own server, which holds the app secret, for the user that an access token
 * belongs to.
 */
public class QihooUserInfoTask {
	/** The game server's user-info address; the game sets its own. */
	public static String userInfoUrl = "http://game.server.example/user_info";
	private volatile boolean cancelled;

	public static QihooUserInfoTask newInstance() {
		return new QihooUserInfoTask();
	}

	public void doRequest(final Activity activity, final String accessToken, final String appKey,
			final QihooUserInfoListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				QihooUserInfo info = null;
				try {
					// appendQueryParameter encodes both values, so an & or = inside them stays
					// part of the value.
					String url = Uri.parse(userInfoUrl).buildUpon().appendQueryParameter("token", accessToken)
							.appendQueryParameter("app_key", appKey).build().toString();
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					try {
						InputStream in = connection.getInputStream();
						try {
							byte[] buffer = new byte[4096];
							for (int n; (n = in.read(buffer)) > 0; ) {
								body.write(buffer, 0, n);
							}
						} finally {
							in.close();
						}
					} finally {
						connection.disconnect();
					}
					info = QihooUserInfo.parseUserInfo(new JSONObject(body.toString("UTF-8")));
				} catch (Exception e) {
					// Connection errors, an error status (getInputStream throws) or bad JSON all
					// end as null.
					info = null;
				}
				final QihooUserInfo result = info;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Checked when the posted task runs, so a doCancel before then drops the
						// reply; the flag is never cleared, so later requests of this instance are
						// dropped too.
						if (!cancelled) {
							listener.onGotUserInfo(result);
						}
					}
				});
			}
		}).start();
	}

	public void doCancel() {
		cancelled = true;
	}
}

/*
 * Lists the installed packages on a worker thread and posts them, with the host's package name and
 * app id, to the server. Each package in the reply's "pkg" array joins AppCheckManager's enable
 * list, and then the whole reply is stored through AppPrefs. request does the HTTP exchange: a
 * form POST or a plain GET, read whole as UTF-8, with null for any failure.
 */
package com.qihoo.gamecenter.sdk.suspend.localapp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.qihoo.gamecenter.sdk.common.AppConfig;
import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.suspend.prefs.AppPrefs;
import com.qihoo.gamecenter.sdk.suspend.remote.AppCheckManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends the list of installed apps to the server, which answers which of them are games with
 * the floating menu ({"pkg":[...]}); those join the enable list and the answer is kept.
 */
public final class LocalAppManager {
	private static final String APPS_URL = "https://float-sdk.example/float/apps";

	private LocalAppManager() {
	}

	public static void uploadInstalledApps(final Context context) {
		// Each call starts a new thread, so two quick calls upload twice, side by side, and this
		// method returns before any result lands.
		new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuilder apps = new StringBuilder();
				for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
					// Joins names with commas and no leading one: packages a, b, c give "a,b,c".
					apps.append(apps.length() == 0 ? "" : ",").append(info.packageName);
				}
				String form = new Uri.Builder().appendQueryParameter("pkg", context.getPackageName())
						.appendQueryParameter("appid", String.valueOf(AppConfig.getAppId(context)))
						.appendQueryParameter("apps", apps.toString()).build().getEncodedQuery();
				String reply = request(APPS_URL, form);
				try {
					// A null reply, or one without a "pkg" array, throws here, so nothing is added
					// or saved.
					JSONArray games = new JSONObject(reply).getJSONArray("pkg");
					for (int i = 0; i < games.length(); i++) {
						AppCheckManager.addEnabledPackage(games.getString(i));
					}
					// Saved only after every entry was added; if an entry fails, the earlier ones
					// stay added but the reply is not saved.
					AppPrefs.savePkgConfig(context, reply);
				} catch (Exception e) {
					Logger.warn("LocalAppManager", "no game list: ", e);
				}
			}
		}).start();
	}

	/** The body the server answers to url (a POST of form when given, else a GET), or null. */
	public static String request(String url, String form) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(HttpClient.serverUrl(url)).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (form != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// Closing the stream finishes the body before getInputStream asks for the reply.
				try (OutputStream out = connection.getOutputStream()) {
					out.write(form.getBytes(StandardCharsets.UTF_8));
				}
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// HttpURLConnection throws here on an error status such as 404, which ends in the
			// catch and a null result.
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0; ) {
					body.write(buffer, 0, n);
				}
			}
			// Decoded only once the body is whole, so a multi-byte character split between two
			// reads stays intact.
			return body.toString("UTF-8");
		} catch (Exception e) {
			Logger.warn("LocalAppManager", "request failed: ", url, " ", e);
			return null;
		}
	}
}

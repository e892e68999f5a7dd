package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.common.util.Logger;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches a head picture: the handler gets a message whose obj is the picture, or null when there
 * is none at url or it cannot be read.
 */
public class HeadPicDownloader implements Runnable {
	private final Activity activity;
	private final String url;
	private final Handler handler;

	public HeadPicDownloader(Activity activity, String url, Handler handler) {
		this.activity = activity;
		this.url = url;
		this.handler = handler;
	}

	@Override
	public void run() {
		Bitmap picture = null;
		if (!TextUtils.isEmpty(url)) {
			try (InputStream in = new URL(HttpClient.serverUrl(url)).openStream()) {
				picture = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Logger.warn("LoginModule.", "HeadPicDownloader", "no head picture: ", e);
			}
		}
		handler.sendMessage(handler.obtainMessage(0, picture));
	}
}

package com.qihoo.gamecenter.sdk.pay.peifu;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewer;

/**
 * The compensation ("赔付") page, shown over the pay center's content: the pay server's page
 * on what is paid back when a payment goes wrong.
 */
public class WebPeiFu extends WebViewer {
	/** The page's host; nothing is asked of it yet. */
	public interface Listener {
	}

	static final String PAGE = "https://pay.example/htmlpage/peifu.html";

	public WebPeiFu(Activity activity, Listener listener) {
		super(activity);
		loadUrl(HttpClient.serverUrl(PAGE));
	}

	/** Frees the page's web view. */
	public void destroy() {
		destory();
	}
}

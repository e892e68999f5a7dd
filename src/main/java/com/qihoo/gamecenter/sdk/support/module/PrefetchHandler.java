package com.qihoo.gamecenter.sdk.support.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.support.cache.SupportConfig;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;

/**
 * 预取 (1027): SupportConfig.prefetch for the user (extra qid, else the signed-in one; extra
 * has_show_news, default true), then the system-message poll over the game's activity. The caller
 * gets the settings JSON, or null when they could not be fetched.
 */
public class PrefetchHandler implements ModuleLauncher.DispatchHandler {
	@Override
	public void dispatch(final Context context, Intent intent, final IDispatcherCallback callback) {
		String extra = intent.getStringExtra("qid");
		final String qid = TextUtils.isEmpty(extra) ? UserInfo.getUserId() : extra;
		SupportConfig.prefetch(context, qid, intent.getBooleanExtra("has_show_news", true), new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				if (callback != null) {
					callback.onFinished(data);
				}
				if (context instanceof Activity) {
					SystemMessageManager.getInstance(context).start((Activity) context, qid);
				}
			}
		});
	}
}

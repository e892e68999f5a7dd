package com.qihoo.gamecenter.sdk.support.module;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.common.http.HttpClientFactory;
import com.qihoo.gamecenter.sdk.common.task.HttpTask;
import com.qihoo.gamecenter.sdk.common.task.ResultCallback;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;

/**
 * 防沉迷查询 (2052): asks the anti-addiction server about the user (extra qid, else the signed-in
 * one) and answers the caller with its reply, {error_code, content: {ret: [{qid, status}]}} (status
 * 0 no real-name record, 1 a minor, 2 an adult), or an error_code -1 reply when it could not ask.
 */
public class WebPayHandler implements ModuleLauncher.DispatchHandler {
	public WebPayHandler(Context context) {
	}

	@Override
	public void dispatch(final Context context, Intent intent, final IDispatcherCallback callback) {
		String qid = intent.getStringExtra("qid");
		final String url = Uri.parse("https://mgame.example/anti_addiction/query.json").buildUpon()
				.appendQueryParameter("app_key", DensityUtil.getAppKey(context))
				.appendQueryParameter("qid", TextUtils.isEmpty(qid) ? UserInfo.getUserId() : qid).build().toString();
		new HttpTask(context, intent) {
			@Override
			protected String doInBackground(String... params) {
				return HttpClientFactory.create(context).get(url);
			}
		}.start(new ResultCallback() {
			@Override
			public void onResult(String body, Context context) {
				if (callback != null) {
					callback.onFinished(TextUtils.isEmpty(body) ? "{\"error_code\":-1,\"error_msg\":\"network error\"}" : body);
				}
			}
		});
	}
}

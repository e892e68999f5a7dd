package com.qihoo.gamecenter.sdk.support.cservice.task;

import android.app.Activity;
import android.net.Uri;

import com.qihoo.gamecenter.sdk.common.http.HttpClientFactory;
import com.qihoo.gamecenter.sdk.common.task.HttpTask;
import com.qihoo.gamecenter.sdk.common.task.ResultCallback;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;

/**
 * Asks the customer-service server for the game's frequently asked questions. The reply is
 * {error_code, error_msg, content: {error_code, faqs: [{id, title, content}]}}.
 */
public class FaqQueryTask extends HttpTask {
	private String keyword;

	public FaqQueryTask(Activity activity) {
		super(activity, null);
	}

	/** keyword narrows the questions to those whose title holds it; "" asks for all. */
	public void query(ResultCallback callback, String keyword) {
		this.keyword = keyword;
		start(callback);
	}

	@Override
	protected String doInBackground(String... params) {
		return HttpClientFactory.create(context).get(Uri.parse("https://service.example/feedback/faq.json").buildUpon()
				.appendQueryParameter("app_key", DensityUtil.getAppKey(context))
				.appendQueryParameter("keyword", keyword).build().toString());
	}
}

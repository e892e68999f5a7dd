package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;
import android.net.Uri;

import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.common.http.HttpClientFactory;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;

/**
 * Asks the user-info server about the signed-in user. The reply is
 * {error_code, content: "{errno, data: {rd, ...}}"}, rd being the ticket that signs the user in to
 * the account's web pages.
 */
public class UserInfoTask extends HttpTask {
	public UserInfoTask(Context context) {
		super(context, null);
	}

	@Override
	protected String doInBackground(String... params) {
		String url = Uri.parse("https://mgame.example/user/info.json").buildUpon()
				.appendQueryParameter("app_key", DensityUtil.getAppKey(context))
				.appendQueryParameter("qid", String.valueOf(UserInfo.getUserId()))
				.appendQueryParameter("token", String.valueOf(UserInfo.getToken())).build().toString();
		return HttpClientFactory.create(context).get(url);
	}
}

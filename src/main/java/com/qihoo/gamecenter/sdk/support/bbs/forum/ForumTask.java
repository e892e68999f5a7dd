/*
 * Background HTTP task that fetches the forum JSON for this app's key through the shared
 * PageLoader; callers such as ForumRedirectCallback and BBSView.ForumInfoCallback parse the
 * returned body.
 */
package com.qihoo.gamecenter.sdk.support.bbs.forum;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.PageLoader;
import com.qihoo.gamecenter.sdk.common.task.HttpTask;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;

public final class ForumTask extends HttpTask {
	
	private PageLoader httpClient;
	
	public ForumTask(Context context, Intent intent) {
		super(context, intent);
		httpClient = PageLoader.getInstance(context);
	}

	@Override
	protected String doInBackground(String... params) {
		String url = String.format("http://games.example/mobile/forum.json?app_key=%1$s", 
				DensityUtil.getAppKey(context));
		return httpClient.fetch(url);
	}

}

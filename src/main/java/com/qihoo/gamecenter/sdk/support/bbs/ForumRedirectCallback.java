/*
 * Handles the forum-address response that openBBS requests: it opens a signed login URL built from
 * content.forum_url and the rd token kept from the user-info step, or the generic forum entry when
 * no URL came back. Both paths end in openUrlInBrowser, which closes the loading dialog.
 */
package com.qihoo.gamecenter.sdk.support.bbs;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.task.ResultCallback;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.JsonParser;
import com.qihoo.gamecenter.sdk.common.util.Logger;

import org.json.JSONObject;

final class ForumRedirectCallback extends ResultCallback {

	final String rd;
	
	ForumRedirectCallback(String rd) {
		this.rd = rd;
	}
	
	@Override
	public void onResult(String result, Context context) {
		Logger.debug("SupportModule.", "BBSHelper", "Quit to BBS, QueryForumTask=>", result);
		String forumUrl = null;
		JSONObject json = JsonParser.parse(result);
		if(json != null) {
			json = JsonParser.parse(json.optString("content"));
			if(json != null) {
				forumUrl = json.optString("forum_url");
			}
		}
		// A null or unparsable payload at either level leaves forumUrl null, and a missing key
		// gives an empty string; both take this fallback.
		if(TextUtils.isEmpty(forumUrl)) {
	String bbsUrl = String.format("http://games.example/internal/mobile_go?type=forum&app_key=%1$s", 
					DensityUtil.getAppKey(context));
			BBSHelper.openUrlInBrowser(context, bbsUrl, "暂不可用，请稍后再试~");
		} else {
			String url = BBSHelper.buildLoginUrl(context, forumUrl, rd);
			BBSHelper.openUrlInBrowser(context, url, "暂不可用，请稍后再试~");
		}
	}

}

/*
 * Parses the user-info response for a BBSView and chooses how the forum loads: with a non-empty
 * pageUrl it calls loadForum directly, otherwise it first queries ForumTask through
 * ForumInfoCallback. Failures end with the activity finishing.
 */
package com.qihoo.gamecenter.sdk.support.bbs.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.task.ResultCallback;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.bbs.forum.ForumTask;

import org.json.JSONException;
import org.json.JSONObject;

final class UserInfoCallback extends ResultCallback {

	final BBSView view;
	
	UserInfoCallback(BBSView view) {
		this.view = view;
	}
	
	@Override
	public void onResult(String result, Context context) {
		Logger.debug("SupportModule.", "BBSView", "GetUserInfo=>", result);
		// Same nesting as openBBS: error_code, then content.errno, then data.rd.
		try {
			JSONObject json = new JSONObject(result);
			int error_code = json.optInt("error_code", -1);
			if(error_code == 0) {
				json = new JSONObject(json.optString("content"));
				int errno = json.optInt("errno", -1);
				if(errno == 0) {
					json = new JSONObject(json.optString("data"));
					String rd = json.optString("rd");
					if(TextUtils.isEmpty(view.pageUrl)) {
						ForumTask queryForumTask = new ForumTask(view.activity, view.intent);
						BBSView.ForumInfoCallback forumInfoCallback = new BBSView.ForumInfoCallback(view);
						forumInfoCallback.rd = String.valueOf(rd);
						queryForumTask.start(forumInfoCallback);
					} else {
						BBSView.loadForum(view, view.pageUrl, rd, null);
					}
					// Returning skips the finish below, since loading continues asynchronously.
					return;
				} else {
					ToastUtil.show(view.activity, "暂不可用，请稍后再试~", Toast.LENGTH_SHORT);
				}
			} else {
				ToastUtil.show(view.activity, 
						StringResolver.getString(StringResolver.StringKey.io_exception), Toast.LENGTH_SHORT);
			}
		} catch(JSONException e) {
			Logger.error("SupportModule.", "BBSView", e.toString());
		}
		// Reached after a toast for a non-zero code, or after a JSON parse error that is only
		// logged.
		view.activity.finish();
	}

}

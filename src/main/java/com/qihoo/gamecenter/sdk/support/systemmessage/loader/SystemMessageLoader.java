package com.qihoo.gamecenter.sdk.support.systemmessage.loader;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallback;
import com.qihoo.gamecenter.sdk.support.loader.JsonLoader;
import com.qihoo.gamecenter.sdk.support.systemmessage.FloatMessage;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one page of the user's system messages, newest first: execute({qid, cursor, id}), the
 * cursor null for the first page and the one the previous page gave for the next.
 */
public class SystemMessageLoader extends JsonLoader<SystemMessageLoader.SystemMessageLoadResult> {
	public SystemMessageLoader(Context context, AsyncCallback.Callback callback) {
		super(context, callback);
	}

	@Override
	protected SystemMessageLoadResult doInBackground(String... params) {
		JSONObject content = content("https://mgame.example/sysmsg/list.json", "qid", params[0], "cursor", params[1], "id", params[2]);
		if (content == null) {
			return null;
		}
		SystemMessageLoadResult result = new SystemMessageLoadResult();
		JSONArray messages = content.optJSONArray("messages");
		for (int i = 0; messages != null && i < messages.length(); i++) {
			FloatMessage message = new FloatMessage(messages.optJSONObject(i));
			result.messages.add(message);
			if (!SystemMessageManager.isRead(context, message.id)) {
				result.unreadCount++;
				result.readIds.add(message.expandMsg);
			}
		}
		result.cursor = content.optString("cursor", null);
		result.hasMore = content.optBoolean("has_more");
		return result;
	}

	/**
	 * A page: its messages, whether more follow, and how many of it the user has not read yet,
	 * readIds holding those (the ones still to be read).
	 */
	public static final class SystemMessageLoadResult {
		public final List messages = new ArrayList();
		public final Set<String> readIds = new HashSet<String>();
		public boolean hasMore;
		public int unreadCount;
		String cursor;

		public String getCursor() {
			return cursor;
		}
	}
}

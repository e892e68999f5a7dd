package com.qihoo.gamecenter.sdk.support.loader;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the message server for the quit window's message: execute(qid, "true"/"false" whether news
 * may be shown), answered with a MessageResult.
 */
public class MessageLoader extends JsonLoader<MessageLoader.MessageResult> {
	public MessageLoader(Context context, AsyncCallback.Callback callback) {
		super(context, callback);
	}

	@Override
	protected MessageResult doInBackground(String... params) {
		JSONObject content = content("https://mgame.example/sdk/quit_message.json", "qid", params[0], "has_show_news", params[1]);
		MessageResult result = content == null ? null : new MessageResult();
		if (content != null) {
			result.type = content.optString("type");
			result.picUrl = content.optString("pic_url");
			result.tag = content.optString("tag");
			result.jumpUrl = content.optString("jump_url");
			JSONArray news = content.optJSONArray("news");
			result.newsItems = new NewsItem[news == null ? 0 : news.length()];
			for (int i = 0; i < result.newsItems.length; i++) {
				JSONObject item = news.optJSONObject(i);
				NewsItem newsItem = new NewsItem();
				newsItem.title = item.optString("title");
				newsItem.url = item.optString("url");
				try {
					newsItem.color = Color.parseColor(item.optString("color"));
				} catch (RuntimeException e) {
					newsItem.color = Color.BLACK;
				}
				result.newsItems[i] = newsItem;
			}
		}
		return result;
	}

	/** The quit window's message: type "pic" (picUrl, tag = the URL a tap opens) or "news". */
	public static final class MessageResult {
		public String type;
		public String picUrl;
		public String tag;
		public String jumpUrl;
		public NewsItem[] newsItems;

		/** The server has a message to show: it named a type. */
		public boolean isValid() {
			return !TextUtils.isEmpty(type);
		}
	}

	/** One news row: its title, in its colour, and the page a tap opens. */
	public static final class NewsItem {
		public String title;
		public int color;
		public String url;
	}
}

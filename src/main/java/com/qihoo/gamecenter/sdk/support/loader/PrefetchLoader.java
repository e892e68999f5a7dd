package com.qihoo.gamecenter.sdk.support.loader;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallback;

import org.json.JSONObject;

/**
 * Asks the server for the SDK's settings for this game and user: execute(qid), answered with a
 * PrefetchResult.
 */
public class PrefetchLoader extends JsonLoader<PrefetchLoader.PrefetchResult> {
	public PrefetchLoader(Context context, AsyncCallback.Callback callback) {
		super(context, callback);
	}

	@Override
	protected PrefetchResult doInBackground(String... params) {
		JSONObject content = content("https://mgame.example/sdk/prefetch.json", "qid", params[0], "package", context.getPackageName());
		if (content == null) {
			return null;
		}
		PrefetchResult result = new PrefetchResult();
		result.data = content.toString();
		result.showMessage = content.optBoolean("has_show_message");
		result.minInterval = content.optInt("message_min_interval");
		result.maxInterval = content.optInt("message_max_interval");
		result.showMemoryClear = content.optBoolean("has_show_memory_clear");
		result.showService = content.optBoolean("has_show_service");
		result.showBbs = content.optBoolean("has_show_bbs");
		result.bbsUrl = content.optString("bbs_url", null);
		return result;
	}

	/** The settings; data is the server's settings JSON as the game receives it. */
	public static final class PrefetchResult {
		public String data;
		public boolean showMessage;
		public int minInterval;
		public int maxInterval;
		public boolean showMemoryClear;
		public boolean showService;
		public boolean showBbs;
		public String bbsUrl;
	}
}

package com.qihoo.gamecenter.sdk.support.loader;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallback;
import com.qihoo.gamecenter.sdk.common.http.HttpClientFactory;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.JsonParser;

import org.json.JSONObject;

/**
 * A background request to one of the support servers, which answer {error_code, content}. The
 * callback gets code 0 and the loader's result, or -1 and null when the server could not be asked
 * or refused.
 */
public abstract class JsonLoader<R> extends AsyncTask<String, Void, R> {
	protected final Context context;
	private final AsyncCallback.Callback callback;

	protected JsonLoader(Context context, AsyncCallback.Callback callback) {
		this.context = context.getApplicationContext();
		this.callback = callback;
	}

	/** GETs url with the game's app_key and the name, value pairs as its query; the reply's content, or null. */
	protected final JSONObject content(String url, String... query) {
		Uri.Builder uri = Uri.parse(url).buildUpon().appendQueryParameter("app_key", DensityUtil.getAppKey(context));
		for (int i = 0; i + 1 < query.length; i += 2) {
			if (query[i + 1] != null) {
				uri.appendQueryParameter(query[i], query[i + 1]);
			}
		}
		JSONObject reply = JsonParser.parse(HttpClientFactory.create(context).get(uri.build().toString()));
		return reply == null || reply.optInt("error_code", -1) != 0 ? null : reply.optJSONObject("content");
	}

	@Override
	protected void onPostExecute(R result) {
		callback.onResult(result == null ? -1 : 0, result == null ? "not loaded" : "", result);
	}
}

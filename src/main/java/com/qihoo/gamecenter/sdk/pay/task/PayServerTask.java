package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.AppConfig;
import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.common.async.AsyncCallback;
import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.common.util.JsonParser;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request to the pay server, off the UI thread: the form a subclass builds from its
 * arguments, with the game's app key, the user and the access token added, POSTed to the
 * subclass's path; the JSON reply becomes the subclass's result. The callback gets (0, message,
 * result) when the server answered (result null when the reply was no JSON) and (1, why, null)
 * when it could not be reached.
 */
public abstract class PayServerTask extends AsyncTask<String, Void, Object> {
	/** The pay server; requests go through HttpClient.serverUrl. */
	public static final String PAY_SERVER = "https://pay.example";

	protected final Context context;
	protected final Intent intent;
	private final AsyncCallback.Callback callback;
	private boolean reached;
	private String message = "";

	protected PayServerTask(Context context, Intent intent, AsyncCallback.Callback callback) {
		this.context = context;
		this.intent = intent;
		this.callback = callback;
	}

	/** The path of the request on the pay server. */
	protected abstract String path();

	/** Puts the request's own fields for args into form. */
	protected abstract void fill(Map<String, String> form, String... args);

	/** The task's result from the server's JSON reply. */
	protected abstract Object parse(JSONObject reply);

	@Override
	protected Object doInBackground(String... args) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("app_key", AppConfig.getAppKey(context));
		form.put("user_id", userId());
		form.put("access_token", intent == null ? UserInfo.getToken() : intent.getStringExtra("access_token"));
		form.put("product_name", intent == null ? null : intent.getStringExtra("product_name"));
		fill(form, args);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> field : form.entrySet()) {
			if (field.getValue() != null) {
				pairs.add(new BasicNameValuePair(field.getKey(), field.getValue()));
			}
		}
		String body = new HttpClient().post(pairs, PAY_SERVER + path(), null);
		reached = body.length() > 0;
		if (!reached) {
			message = "网络不通，请稍后重试";
			return null;
		}
		JSONObject reply = JsonParser.parse(body);
		if (reply == null) {
			return null;
		}
		message = reply.optString("error_msg");
		return parse(reply);
	}

	private String userId() {
		String id = intent == null ? null : intent.getStringExtra("qihoo_user_id");
		return id == null ? UserInfo.getUserId() : id;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (callback != null) {
			callback.onResult(reached ? 0 : 1, message, result);
		}
	}
}

package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.JsonParser;

import org.json.JSONObject;

/**
 * Receives a task's reply on the UI thread: the task calls onResult with the reply's body, then
 * onFinish. Subclasses override what they need and may call super.onResult to keep the parsed
 * reply.
 */
public class ResultCallback {
	private JSONObject resultJson;

	/** Keeps body, parsed as JSON (null when it is none), then hands it to onPostResult. */
	public void onResult(String body, Context context) {
		resultJson = JsonParser.parse(body);
		onPostResult(body, context);
	}

	public void onPostResult(String body, Context context) {
	}

	/** The last reply as JSON, or null when it was no JSON object. */
	public JSONObject getResultJson() {
		return resultJson;
	}

	/** Called after onResult, whatever the reply was. */
	public void onFinish() {
	}
}

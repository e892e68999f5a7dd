package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * A request made off the UI thread: a subclass's doInBackground returns the reply's body, which
 * start's callback then gets on the UI thread (onResult, then onFinish).
 */
public abstract class HttpTask extends AsyncTask<String, Void, String> {
	protected final Context context;
	protected final Intent intent;
	private ResultCallback callback;

	public HttpTask(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
	}

	public void start(ResultCallback callback) {
		this.callback = callback;
		execute();
	}

	@Override
	protected void onPostExecute(String result) {
		if (callback != null) {
			callback.onResult(result, context);
			callback.onFinish();
		}
	}
}

package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.common.task.ResultCallback;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks how many customer-service replies the user has not read yet. The callback gets the reply
 * {error_code, content: {reply_num}} on the UI thread ("" when the server was not reached).
 */
public class QueryCSPostsTask {
	private final Context context;
	private final Intent intent;

	public QueryCSPostsTask(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
	}

	public void execute(final ResultCallback callback) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... none) {
				List<NameValuePair> form = new ArrayList<NameValuePair>();
				form.add(new BasicNameValuePair("user_id", String.valueOf(intent.getStringExtra("qihoo_user_id"))));
				form.add(new BasicNameValuePair("access_token", String.valueOf(intent.getStringExtra("access_token"))));
				return new HttpClient().post(form, PayServerTask.PAY_SERVER + "/pay/cs/replies", null);
			}

			@Override
			protected void onPostExecute(String body) {
				callback.onResult(body, context);
				callback.onFinish();
			}
		}.execute();
	}

	public void query(ResultCallback callback) {
		execute(callback);
	}
}

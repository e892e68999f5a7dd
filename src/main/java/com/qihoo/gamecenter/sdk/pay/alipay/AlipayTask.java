package com.qihoo.gamecenter.sdk.pay.alipay;

import android.app.Activity;
import android.os.AsyncTask;

import com.alipay.sdk.app.PayTask;
import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.common.util.JsonParser;

import org.json.JSONObject;

/**
 * Off the UI thread: gets the signed order from the pay server (the url), then has the Alipay
 * wallet pay it, and hands the wallet's answer to the launcher's handler.
 */
public class AlipayTask extends AsyncTask<String, Void, String[]> {
	private final Activity activity;
	private final AlipayLauncher.ResultHandler handler;

	public AlipayTask(Activity activity, AlipayLauncher.ResultHandler handler, AlipayChecker checker) {
		this.activity = activity;
		this.handler = handler;
	}

	/** {order id, wallet answer or null, why it failed}. */
	@Override
	protected String[] doInBackground(String... urls) {
		String body = new HttpClient().get(urls[0]);
		if (body.length() == 0) {
			return new String[] { "", null, "网络不通，请稍后重试" };
		}
		JSONObject order = JsonParser.parse(body);
		if (order == null || order.optInt("error_code", -1) != 0) {
			return new String[] { "", null, order == null ? "下单失败，请重试" : order.optString("error_msg") };
		}
		String answer = new PayTask(activity).pay(order.optString("order_info"), true);
		return new String[] { order.optString("order_id"), answer, null };
	}

	@Override
	protected void onPostExecute(String[] result) {
		handler.onResult(result[0], result[1], result[2]);
	}
}

/*
 * Pays from the coin wallet by building an anonymous PayServerTask on each send call. Its form
 * holds only intent extras, and parse turns the reply into a Result.
 */
package com.qihoo.gamecenter.sdk.pay.j;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallback;
import com.qihoo.gamecenter.sdk.pay.task.PayServerTask;

import org.json.JSONObject;

import java.util.Map;

/** Pays an order from the user's coin wallet: the intent's pay_amount, product and the game's order. */
public class WalletPayRequest {
	public static class Result {
		public int code;
		public String message;
		public String orderId;
	}

	/**
	 * Read by the anonymous task's fill, so the extras must be set before the task fills its form.
	 */
	private final Intent intent;
	private final Activity activity;

	public WalletPayRequest(Intent intent, Activity activity) {
		this.intent = intent;
		this.activity = activity;
	}

	public void send(AsyncCallback.Callback callback) {
		// A new task is made per call, so send can be repeated; execute passes no arguments, and
		// fill ignores them anyway.
		new PayServerTask(activity, intent, callback) {
			@Override
			protected String path() {
				return "/pay/wallet/pay";
			}

			@Override
			protected void fill(Map<String, String> form, String... args) {
				form.put("amount", intent.getStringExtra("pay_amount"));
				form.put("product_name", intent.getStringExtra("product_name"));
				form.put("app_order_id", intent.getStringExtra("app_order_id"));
			}

			@Override
			protected Object parse(JSONObject reply) {
				Result result = new Result();
				// -1 when the reply has no error_code.
				result.code = reply.optInt("error_code", -1);
				result.message = reply.optString("error_msg");
				result.orderId = reply.optString("order_id");
				return result;
			}
		}.execute();
	}
}

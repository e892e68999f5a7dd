/*
 * Confirms a bank quick-pay order: the order id, the SMS code and the payment password go to the
 * confirm path, and the reply gives the resulting order id and any error.
 */
package com.qihoo.gamecenter.sdk.pay.j;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallback;
import com.qihoo.gamecenter.sdk.pay.task.PayServerTask;

import org.json.JSONObject;

import java.util.Map;

/** Confirms a bank quick-pay order (args: order token, SMS code, card password). */
public class OrderTask extends PayServerTask {
	public static class Result {
		public int code;
		public String orderId;
		public String message;
	}

	public OrderTask(Context context, Intent intent, AsyncCallback.Callback callback) {
		// This constructor takes the intent before the callback, unlike CardOrderTask and
		// QuickPayTask, so keep the argument order in mind when calling it.
		super(context, intent, callback);
	}

	@Override
	protected String path() {
		return "/pay/quick/confirm";
	}

	@Override
	protected void fill(Map<String, String> form, String... args) {
		form.put("order_id", args[0]);
		form.put("sms_code", args[1]);
		form.put("pay_pwd", args[2]);
	}

	@Override
	protected Object parse(JSONObject reply) {
		Result result = new Result();
		result.code = reply.optInt("error_code", -1);
		result.message = reply.optString("error_msg");
		result.orderId = reply.optString("order_id");
		return result;
	}
}

/*
 * Completes a mo9 credit payment: the pay token and inner trade code of an order go up with the
 * user's SMS code, and the reply yields the order id.
 */
package com.qihoo.gamecenter.sdk.pay.j;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallback;
import com.qihoo.gamecenter.sdk.pay.task.PayServerTask;

import org.json.JSONObject;

import java.util.Map;

/** Pays a credit (mo9) order (args: user id, access token, pay token, inner trade code, SMS code). */
public class Mo9PayTask extends PayServerTask {
	public static class Result {
		public int code;
		public String message;
		public String orderId;
	}

	public Mo9PayTask(Context context, AsyncCallback.Callback callback) {
		super(context, null, callback);
	}

	@Override
	protected String path() {
		return "/pay/mo9/pay";
	}

	@Override
	protected void fill(Map<String, String> form, String... args) {
		// All five arguments are required, in this order; the keys pay_token and inner_trade_code
		// match the names Mo9OrderTask reads from its reply.
		form.put("user_id", args[0]);
		form.put("access_token", args[1]);
		form.put("pay_token", args[2]);
		form.put("inner_trade_code", args[3]);
		form.put("sms_code", args[4]);
	}

	@Override
	protected Object parse(JSONObject reply) {
		Result result = new Result();
		// -1 if the reply has no error_code.
		result.code = reply.optInt("error_code", -1);
		result.message = reply.optString("error_msg");
		result.orderId = reply.optString("order_id");
		return result;
	}
}

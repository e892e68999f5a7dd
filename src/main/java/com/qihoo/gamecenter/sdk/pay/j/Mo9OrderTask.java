/*
 * Places a credit (mo9) order from an amount and a phone. The reply yields the inner trade code
 * and pay token, which are among the arguments Mo9PayTask sends.
 */
package com.qihoo.gamecenter.sdk.pay.j;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallback;
import com.qihoo.gamecenter.sdk.pay.task.PayServerTask;

import org.json.JSONObject;

import java.util.Map;

/** Creates a credit (mo9) order (args: amount in 1/100 yuan, phone, unused). */
public class Mo9OrderTask extends PayServerTask {
	public static class Result {
		public int code;
		public String message;
		public String innerTradeCode;
		public int interval;
		/** The pay token of the order. */
		public String extra;
	}

	public Mo9OrderTask(Context context, AsyncCallback.Callback callback, Intent intent) {
		// The intent goes to the base task; fill itself reads only the arguments.
		super(context, intent, callback);
	}

	@Override
	protected String path() {
		return "/pay/mo9/order";
	}

	@Override
	protected void fill(Map<String, String> form, String... args) {
		form.put("amount", args[0]);
		// A third argument, if given, is not sent.
		form.put("phone", args[1]);
	}

	@Override
	protected Object parse(JSONObject reply) {
		Result result = new Result();
		// -1 marks a reply without error_code.
		result.code = reply.optInt("error_code", -1);
		result.message = reply.optString("error_msg");
		result.innerTradeCode = reply.optString("inner_trade_code");
		// 0 when the reply has no interval.
		result.interval = reply.optInt("interval");
		result.extra = reply.optString("pay_token");
		return result;
	}
}

/*
 * Registers a phone-bill order: the SMS text goes up with the intent's amount. The reply carries a
 * token, and SmsPayData appends its token field as the last '#'-separated part when reset()
 * rebuilds the text.
 */
package com.qihoo.gamecenter.sdk.pay.j;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallback;
import com.qihoo.gamecenter.sdk.pay.task.PayServerTask;

import org.json.JSONObject;

import java.util.Map;

/** Creates a phone-bill (SMS) order (arg: the SMS the phone would send for it). */
public class SmsTask extends PayServerTask {
	public static class Result {
		public int code;
		public String token;
		public String orderId;
		public String message;

		public boolean isSuccess() {
			return code == 0;
		}
	}

	public SmsTask(Context context, AsyncCallback.Callback callback, Intent intent) {
		super(context, intent, callback);
	}

	@Override
	protected String path() {
		return "/pay/sms/order";
	}

	@Override
	protected void fill(Map<String, String> form, String... args) {
		form.put("sms_code", args[0]);
		// The amount comes from the intent's "amount" extra, not from "pay_amount" as in
		// CardOrderTask.
		form.put("amount", intent.getStringExtra("amount"));
	}

	@Override
	protected Object parse(JSONObject reply) {
		Result result = new Result();
		result.code = reply.optInt("error_code", -1);
		result.message = reply.optString("error_msg");
		// An empty string when the reply has no token.
		result.token = reply.optString("token");
		result.orderId = reply.optString("order_id");
		return result;
	}
}

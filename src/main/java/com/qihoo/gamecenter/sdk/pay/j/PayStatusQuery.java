/*
 * Polls an order's payment state: fill sends the user and order ids, and parse returns the server
 * code along with the status.
 */
package com.qihoo.gamecenter.sdk.pay.j;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallback;
import com.qihoo.gamecenter.sdk.pay.task.PayServerTask;

import org.json.JSONObject;

import java.util.Map;

/** Asks an order's state (args: user id, order id): status 0 paid, 11 unpaid, 22 paying, else failed. */
public class PayStatusQuery extends PayServerTask {
	public static class Result {
		public int code;
		/**
		 * -1 when the reply has no status, which falls in the failed case of the class's scheme.
		 */
		public int status;
		public String message;
	}

	public PayStatusQuery(Context context, AsyncCallback.Callback callback) {
		super(context, null, callback);
	}

	@Override
	protected String path() {
		return "/pay/status";
	}

	@Override
	protected void fill(Map<String, String> form, String... args) {
		form.put("user_id", args[0]);
		form.put("order_id", args[1]);
	}

	@Override
	protected Object parse(JSONObject reply) {
		Result result = new Result();
		// Check code before status; -1 here means the reply had no error_code.
		result.code = reply.optInt("error_code", -1);
		result.message = reply.optString("error_msg");
		result.status = reply.optInt("status", -1);
		return result;
	}
}

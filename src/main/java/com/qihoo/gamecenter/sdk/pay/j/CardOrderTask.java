/*
 * Builds the prepaid-card order request. The card fields come from the call's arguments, and the
 * amount, bank code and product name come from the intent. parse turns the reply into a Result,
 * whose code 0 means success.
 */
package com.qihoo.gamecenter.sdk.pay.j;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallback;
import com.qihoo.gamecenter.sdk.pay.task.PayServerTask;

import org.json.JSONObject;

import java.util.Map;

/**
 * Submits a prepaid-card order (args: card number, card password, the card's denomination or
 * null). The intent's pay_amount and bank_code (MOBILE_CARD or JCARD) go with it.
 */
public class CardOrderTask extends PayServerTask {
	public static class Result {
		private int code;
		private String orderId;
		private String message;

		public boolean isSuccess() {
			// parse sets -1 when the reply has no error_code, so such a reply never counts as
			// success.
			return code == 0;
		}

		public int code() {
			return code;
		}

		public String orderId() {
			return orderId;
		}

		public String message() {
			return message;
		}
	}

	public CardOrderTask(Context context, AsyncCallback.Callback callback, Intent intent) {
		super(context, intent, callback);
	}

	@Override
	protected String path() {
		return "/pay/card/order";
	}

	@Override
	protected void fill(Map<String, String> form, String... args) {
		form.put("amount", intent.getStringExtra("pay_amount"));
		form.put("bank_code", intent.getStringExtra("bank_code"));
		// args needs at least two entries, or this line throws ArrayIndexOutOfBoundsException.
		form.put("card_no", args[0]);
		form.put("card_pwd", args[1]);
		// With only two arguments the denomination is put as null.
		form.put("denomination", args.length > 2 ? args[2] : null);
		form.put("product_name", intent.getStringExtra("product_name"));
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

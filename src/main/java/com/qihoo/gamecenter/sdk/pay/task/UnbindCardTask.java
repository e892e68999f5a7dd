/*
 * Posts the card to unbind through PayServerTask. fill reads all four args, so fewer than four
 * throw on the background thread, and the user id and access token replace the base form's values.
 * parse keeps only error_code, which is -1 when the reply lacks it, so callers compare errorCode
 * with 0.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallback;

import org.json.JSONObject;

import java.util.Map;

/** Unbinds a bank card from the user (args: user id, access token, card number, the card's phone). */
public class UnbindCardTask extends PayServerTask {
	public static class Result {
		public int errorCode;
	}

	public UnbindCardTask(Context context, AsyncCallback.Callback callback) {
		super(context, null, callback);
	}

	@Override
	protected String path() {
		return "/pay/card/unbind";
	}

	@Override
	protected void fill(Map<String, String> form, String... args) {
		form.put("user_id", args[0]);
		form.put("access_token", args[1]);
		form.put("card_no", args[2]);
		form.put("phone", args[3]);
	}

	@Override
	protected Object parse(JSONObject reply) {
		Result result = new Result();
		result.errorCode = reply.optInt("error_code", -1);
		return result;
	}
}

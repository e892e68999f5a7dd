/*
 * Builds the credit query on top of PayServerTask: fill puts the user id and access token from
 * args into the form, replacing the values the base class added under the same keys, and parse
 * turns the JSON reply into a Result. errorCode falls back to -1 when the reply has no error_code,
 * so isSuccess is false then.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * The user's security credit and the values it may be set to, in 1/100 yuan (args: user id,
 * access token).
 */
public class QueryCreditTask extends PayServerTask {
	public static class Result {
		public int errorCode;
		public long currentCredit;
		public long[] creditOptions;

		public boolean isSuccess() {
			return errorCode == 0;
		}
	}

	public QueryCreditTask(Context context, AsyncCallback.Callback callback) {
		super(context, null, callback);
	}

	@Override
	protected String path() {
		return "/pay/credit/query";
	}

	@Override
	protected void fill(Map<String, String> form, String... args) {
		form.put("user_id", args[0]);
		form.put("access_token", args[1]);
	}

	@Override
	protected Object parse(JSONObject reply) {
		Result result = new Result();
		result.errorCode = reply.optInt("error_code", -1);
		result.currentCredit = reply.optLong("credit");
		JSONArray options = reply.optJSONArray("options");
		// A missing options array gives an empty array rather than null, so the loop below never
		// reads from a null options.
		result.creditOptions = new long[options == null ? 0 : options.length()];
		for (int i = 0; i < result.creditOptions.length; i++) {
			result.creditOptions[i] = options.optLong(i);
		}
		return result;
	}
}

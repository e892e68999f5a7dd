/*
 * Reads the wallet balance: fill sends the two arguments, and parse keeps the error code and the
 * balance.
 */
package com.qihoo.gamecenter.sdk.pay.j;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallback;
import com.qihoo.gamecenter.sdk.pay.task.PayServerTask;

import org.json.JSONObject;

import java.util.Map;

/** The user's coin wallet balance (args: user id, access token). */
public class CoinBalanceTask extends PayServerTask {
	public static class Result {
		/**
		 * -1 when the reply carries no error_code.
		 */
		public int errorCode;
		/** Whole coins. */
		public long balance;
	}

	public CoinBalanceTask(Activity activity, AsyncCallback.Callback callback) {
		// No intent is passed, so every field sent comes from the arguments.
		super(activity, null, callback);
	}

	@Override
	protected String path() {
		return "/pay/wallet/balance";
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
		// A missing balance reads as 0, the same as an empty wallet, so check errorCode first.
		result.balance = reply.optLong("balance");
		return result;
	}
}

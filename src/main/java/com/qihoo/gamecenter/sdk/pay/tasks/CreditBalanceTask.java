package com.qihoo.gamecenter.sdk.pay.tasks;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallback;
import com.qihoo.gamecenter.sdk.pay.task.PayServerTask;

import org.json.JSONObject;

import java.util.Map;

/**
 * The user's credit (mo9) balance (args: user id, access token, and the phone to ask for, when
 * the user gave one): balance and red bag in yuan, the full-cut offer and the phone the credit is
 * bound to (balanceId).
 */
public class CreditBalanceTask extends PayServerTask {
	public static class Result {
		public int errorCode;
		public String balance;
		public String redBag;
		public String fullcutId;
		public String balanceId;

		public boolean isSuccess() {
			return errorCode == 0;
		}
	}

	public CreditBalanceTask(Context context, AsyncCallback.Callback callback) {
		super(context, null, callback);
	}

	@Override
	protected String path() {
		return "/pay/mo9/balance";
	}

	@Override
	protected void fill(Map<String, String> form, String... args) {
		form.put("user_id", args[0]);
		form.put("access_token", args[1]);
		form.put("phone", args.length > 2 ? args[2] : null);
	}

	@Override
	protected Object parse(JSONObject reply) {
		Result result = new Result();
		result.errorCode = reply.optInt("error_code", -1);
		result.balance = reply.optString("balance");
		result.redBag = reply.optString("red_bag");
		result.fullcutId = reply.optString("fullcut_id");
		result.balanceId = reply.optString("phone");
		return result;
	}
}

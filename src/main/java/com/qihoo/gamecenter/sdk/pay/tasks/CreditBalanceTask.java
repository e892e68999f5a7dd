package com.qihoo.gamecenter.sdk.pay.tasks;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallback;
import com.qihoo.gamecenter.sdk.pay.task.PayServerTask;

import org.json.JSONObject;

import java.util.Map;

/**
 * The user's credit (mo9) balance (args: user id, access token, and the phone to ask for, when
 * the user gave one): balance and red bag in yuan, the full-cut offer and the phone the credit is
 * bound to (balanceId), and what the rights page shows of that credit.
 */
public class CreditBalanceTask extends PayServerTask {
	public static class Result {
		public int errorCode;
		public String balance;
		public String redBag;
		public String fullcutId;
		public String balanceId;
		/** The rights page: the credit phone, quota, balances and debt in yuan, the credit level and repayment. */
		public String phone;
		public String quota;
		public String creditBalance;
		public String accountBalance;
		public int currentIndex;
		public int minIndex;
		public int maxIndex;
		public int repayDays;
		public String repayAddress;
		public String limit;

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
		result.phone = result.balanceId;
		result.quota = reply.optString("quota");
		result.creditBalance = reply.optString("credit_balance");
		result.accountBalance = reply.optString("account_balance");
		result.currentIndex = reply.optInt("current_index");
		result.minIndex = reply.optInt("min_index");
		result.maxIndex = reply.optInt("max_index");
		result.repayDays = reply.optInt("repay_days");
		result.repayAddress = reply.optString("repay_address");
		result.limit = reply.optString("limit");
		return result;
	}
}

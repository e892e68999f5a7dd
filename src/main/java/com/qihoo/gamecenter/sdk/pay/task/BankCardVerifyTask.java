package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallback;
import com.qihoo.gamecenter.sdk.pay.model.BankCardInfo;

import org.json.JSONObject;

import java.util.Map;

/**
 * Checks a new card number with the pay server (args: user id, access token, card number): the
 * bank, the card's type and the fields the bank needs.
 */
public class BankCardVerifyTask extends PayServerTask {
	public static class VerifyResult {
		public BankCardInfo cardInfo;
		public int errCode;
		public String errMsg;

		public boolean isSuccess() {
			return errCode == 0 && cardInfo != null;
		}
	}

	public BankCardVerifyTask(Context context, AsyncCallback.Callback callback) {
		super(context, null, callback);
	}

	@Override
	protected String path() {
		return "/pay/card/check";
	}

	@Override
	protected void fill(Map<String, String> form, String... args) {
		form.put("user_id", args[0]);
		form.put("access_token", args[1]);
		form.put("card_no", args[2]);
	}

	@Override
	protected Object parse(JSONObject reply) {
		VerifyResult result = new VerifyResult();
		result.errCode = reply.optInt("error_code", -1);
		result.errMsg = reply.optString("error_msg");
		JSONObject card = reply.optJSONObject("card");
		result.cardInfo = card == null ? null : BankCardInfo.fromJson(card);
		return result;
	}
}

package com.qihoo.gamecenter.sdk.pay.j;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallback;
import com.qihoo.gamecenter.sdk.pay.task.PayServerTask;

import org.json.JSONObject;

import java.util.Map;

/**
 * Creates a bank quick-pay order. The 13 arguments: bind id, card number (a bound card: its bank
 * code), expiry, cvv2, phone, amount, id number, holder name, card password, bank code (bound:
 * card type), card type (bound: card tail), unused, agreement flag. The answer says whether the
 * payment needs the card's payment password and/or an SMS code.
 */
public class QuickPayTask extends PayServerTask {
	private static final String[] FIELDS = { "bind_id", "card_no", "card_expire", "cvv2", "card_phone", "amount",
			"idno", "accname", "card_pwd", "bank_code", "card_type", null, "agreement" };

	public static class Result {
		public int code;
		public String orderId;
		public String message;
		public int payPwdFlag;
		public int smsVerifyFlag;
		public int verifyFlag;
		public int smsCodeLen;
		public String channelType;
		public int interval;
		boolean smsSent;

		public boolean isSuccess() {
			return code == 0;
		}

		public boolean hasSendSmsVerify() {
			return smsSent;
		}
	}

	public QuickPayTask(Context context, AsyncCallback.Callback callback, Intent intent) {
		super(context, intent, callback);
	}

	@Override
	protected String path() {
		return "/pay/quick/order";
	}

	@Override
	protected void fill(Map<String, String> form, String... args) {
		for (int i = 0; i < FIELDS.length && i < args.length; i++) {
			if (FIELDS[i] != null) {
				form.put(FIELDS[i], args[i]);
			}
		}
	}

	@Override
	protected Object parse(JSONObject reply) {
		Result result = new Result();
		result.code = reply.optInt("error_code", -1);
		result.message = reply.optString("error_msg");
		result.orderId = reply.optString("order_id");
		result.verifyFlag = reply.optInt("verify_flag");
		result.payPwdFlag = reply.optInt("pay_pwd_flag");
		result.smsVerifyFlag = reply.optInt("sms_verify_flag");
		result.smsCodeLen = reply.optInt("sms_code_len", 6);
		result.channelType = reply.optString("channel_type");
		result.interval = reply.optInt("interval");
		result.smsSent = reply.optBoolean("has_send_sms");
		return result;
	}
}

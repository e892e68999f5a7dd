package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallback;

import org.json.JSONObject;

import java.util.Map;

/**
 * Asks the credit (mo9) server to text the code of a credit order (args: inner trade code, pay
 * token, phone, the SMS box's key, under which the wait is kept).
 */
public class Mo9SmsVerifyTask extends PayServerTask {
	private String key;

	public Mo9SmsVerifyTask(Context context, Intent intent, AsyncCallback.Callback callback) {
		super(context, intent, callback);
	}

	@Override
	protected String path() {
		return "/pay/mo9/sms";
	}

	@Override
	protected void fill(Map<String, String> form, String... args) {
		form.put("inner_trade_code", args[0]);
		form.put("pay_token", args[1]);
		form.put("phone", args[2]);
		key = args[3];
	}

	@Override
	protected Object parse(JSONObject reply) {
		return SmsVerifyTask.Result.from(reply, key);
	}
}

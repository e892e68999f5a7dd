package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallback;
import com.qihoo.gamecenter.sdk.pay.sms.countdown.SmsCountdown;

import org.json.JSONObject;

import java.util.Map;

/**
 * Asks the pay server to text the SMS code of a bank quick pay (args: the pay token, the key
 * suffix). On success the wait before the next code is kept under the token (Result's store).
 */
public class SmsVerifyTask extends PayServerTask {
	/** The answer (error code 0 sent, 20 sent before, 23 no more codes), and the store of waits. */
	public static class Result {
		private int errorCode;
		private String errorMessage;

		public int getErrorCode() {
			return errorCode;
		}

		public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}

		public String getErrorMessage() {
			return errorMessage;
		}

		public void setErrorMessage(String errorMessage) {
			this.errorMessage = errorMessage;
		}

		public static long getRestTime(String key) {
			return SmsCountdown.getRemaining(key);
		}

		public static void setRestTime(String key, long secs, String... tips) {
			SmsCountdown.start(key, secs, tips);
		}

		public static String getTips(String key) {
			return SmsCountdown.getTips(key);
		}

		public static void saveTips(String key, String tip) {
			SmsCountdown.saveTips(key, tip);
		}

		static Result from(JSONObject reply, String key) {
			Result result = new Result();
			result.errorCode = reply.optInt("error_code", -1);
			result.errorMessage = reply.optString("error_msg");
			if (result.errorCode == 0) {
				setRestTime(key, reply.optLong("interval"), result.errorMessage);
			}
			return result;
		}
	}

	private String key;

	public SmsVerifyTask(Context context, Intent intent, AsyncCallback.Callback callback) {
		super(context, intent, callback);
	}

	@Override
	protected String path() {
		return "/pay/quick/sms";
	}

	@Override
	protected void fill(Map<String, String> form, String... args) {
		key = args[0];
		form.put("token", args[0]);
		form.put("phone", args.length > 1 ? args[1] : null);
	}

	@Override
	protected Object parse(JSONObject reply) {
		return Result.from(reply, key);
	}
}

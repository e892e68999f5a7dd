package com.qihoo.gamecenter.sdk.pay.utils;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pay result the game gets ({"error_code": code, "error_msg": text}: 0 paid, -1 no payment
 * made, -2 payment under way, 1 failed, 4010201 the access token is no longer valid), whether the
 * game fixed the amount, and the way to customer service.
 */
public final class CallbackResult {
	private CallbackResult() {
	}

	public static String fromCode(int code) {
		String message;
		switch (code) {
			case 0:
				message = "支付成功";
				break;
			case -1:
				message = "取消支付";
				break;
			case -2:
				message = "支付进行中";
				break;
			case 4010201:
				message = "access token失效";
				break;
			default:
				message = "支付失败";
				break;
		}
		try {
			return new JSONObject().put("error_code", code).put("error_msg", message).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String create(int code) {
		return fromCode(code);
	}

	/** Whether the game set the amount (the "amount" extra, in 1/100 yuan, above 0). */
	public static boolean isFixedAmount(Intent intent) {
		return DensityUtil.parseLong(intent.getStringExtra("amount")) > 0L;
	}

	public static boolean fromIntent(Intent intent) {
		return isFixedAmount(intent);
	}

	/**
	 * Opens customer service (function code 2057) over the pay screen, on the tab mode names
	 * ("0" the questions, "2" the replies).
	 */
	public static void openCustomerService(Activity activity, Intent intent, String mode) {
		Intent service = (Intent) intent.clone();
		service.putExtra("function_code", 2057);
		service.putExtra("custom_service_default_tab", (int) DensityUtil.parseLong(mode));
		service.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		activity.startActivity(service);
	}

	public static void openService(Activity activity, Intent intent, String mode) {
		openCustomerService(activity, intent, mode);
	}

	public static void sendMode(Activity activity, Intent intent, String mode) {
		openCustomerService(activity, intent, mode);
	}

	/** The login screens' cancel: {"errno": -1, ...}, which the game reads as the user's cancel. */
	public static final class Code {
		public static final String CANCEL = "{\"errno\":-1,\"errmsg\":\"cancel\"}";

		private Code() {
		}
	}

	public static final class CallbackCode {
		public static final String CANCEL = Code.CANCEL;

		private CallbackCode() {
		}
	}
}

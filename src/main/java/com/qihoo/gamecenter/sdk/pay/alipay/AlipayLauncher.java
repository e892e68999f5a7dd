package com.qihoo.gamecenter.sdk.pay.alipay;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.utils.PayPreferences;

/**
 * An Alipay payment: its ResultHandler turns the wallet's answer ("resultStatus={code};memo={text}")
 * into the pay result: 9000 paid, 8000 being processed, anything else not paid.
 */
public class AlipayLauncher {
	public Activity activity;
	public PayDelegate.PayListener listener;

	public class ResultHandler {
		/** orderId is the pay server's order; walletResult the wallet's answer, null when none came. */
		public void onResult(String orderId, String walletResult, String failure) {
			if (walletResult == null) {
				listener.onResult(PayDelegate.ResultCode.LOCERROR, "", failure);
				return;
			}
			String status = field(walletResult, "resultStatus");
			String memo = field(walletResult, "memo");
			if ("9000".equals(status)) {
				PayPreferences.savePayType(activity, "zfb");
				listener.onResult(PayDelegate.ResultCode.SUCCESS, orderId, memo);
			} else if ("8000".equals(status)) {
				listener.onResult(PayDelegate.ResultCode.ONGOING, orderId, memo);
			} else {
				listener.onResult(PayDelegate.ResultCode.FAILURE, orderId, memo.length() == 0 ? "支付失败，请重试！" : memo);
			}
		}
	}

	/** The value of name={value} in the wallet's answer, "" when it has none. */
	static String field(String answer, String name) {
		int start = answer.indexOf(name + "={");
		if (start < 0) {
			return "";
		}
		start += name.length() + 2;
		int end = answer.indexOf('}', start);
		return end < 0 ? "" : answer.substring(start, end);
	}
}

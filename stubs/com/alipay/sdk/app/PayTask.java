package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay wallet's pay call (the wallet app and its SDK are served by no
 * registry). It pays nothing: every order comes back not paid, as "resultStatus={4000};memo={...};result={}".
 */
public class PayTask {
	public PayTask(Activity activity) {
	}

	/** The wallet's answer for orderInfo: not paid. */
	public String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={4000};memo={订单未支付};result={}";
	}
}

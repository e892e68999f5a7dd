package com.qihoo.gamecenter.sdk.pay.alipay;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.pay.PayDelegate;

/** Whether the Alipay wallet can be called here: its SDK is in the app. */
public class AlipayChecker {
	private final Activity activity;

	public AlipayChecker(Activity activity, PayDelegate.PayListener listener) {
		this.activity = activity;
	}

	public boolean isAvailable() {
		try {
			Class.forName("com.alipay.sdk.app.PayTask", false, activity.getClassLoader());
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}

package com.qihoo.gamecenter.sdk.pay.h;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallback;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.j.WalletPayRequest;
import com.qihoo.gamecenter.sdk.pay.utils.PayPreferences;

/** A payment from the coin wallet; its ResultHandler turns the wallet's answer into the pay result. */
public class WalletPay {
	public final Activity activity;
	public final Intent intent;
	private final PayDelegate.PayListener listener;

	public WalletPay(Activity activity, Intent intent, PayDelegate.PayListener listener) {
		this.activity = activity;
		this.intent = intent;
		this.listener = listener;
	}

	/** Paid (0) is SUCCESS and keeps the pay type; anything else FAILURE with the wallet's message. */
	public class ResultHandler implements AsyncCallback.Callback {
		@Override
		public void onResult(int code, String msg, Object data) {
			WalletPayRequest.Result result = (WalletPayRequest.Result) data;
			if (code == 0 && result != null && result.code == 0) {
				PayPreferences.savePayType(activity, "360bi");
				listener.onResult(PayDelegate.ResultCode.SUCCESS, result.orderId, result.message);
			} else {
				String message = result == null || result.message.length() == 0 ? "支付失败，请重试！" : result.message;
				listener.onResult(code != 0 ? PayDelegate.ResultCode.LOCERROR : PayDelegate.ResultCode.FAILURE,
						result == null ? "" : result.orderId, message);
			}
		}
	}
}

package com.qihoo.gamecenter.sdk.pay.modules;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.QiHooPayType;
import com.qihoo.gamecenter.sdk.pay.utils.CallbackResult;

/**
 * 短信充值 (1026), without a screen: the phone-bill (SMS) order made of the game's SMS extras
 * (SmsPayData) is placed (SmsTask) and its state asked (PayStatusQuery); the game gets the pay
 * result ({"error_code": 0 paid, -2 under way, 1 failed, 4010201 token no longer valid}).
 */
public class RechargeModule implements ModuleLauncher.DispatchHandler {
	@Override
	public void dispatch(Context context, Intent intent, final IDispatcherCallback callback) {
		PayDelegate.INSTANCE.pay(context, intent, new QiHooPayType("SMS", "话费支付", ""), null, new PayDelegate.PayListener() {
			@Override
			public void onResult(PayDelegate.ResultCode resultCode, String orderId, String postMsg) {
				int code = 1;
				if (resultCode == PayDelegate.ResultCode.SUCCESS) {
					code = 0;
				} else if (resultCode == PayDelegate.ResultCode.ONGOING) {
					code = -2;
				} else if (resultCode == PayDelegate.ResultCode.TOKEN_INVALID) {
					code = 4010201;
				}
				if (callback != null) {
					callback.onFinished(CallbackResult.fromCode(code));
				}
			}
		});
	}
}

package com.qihoo.gamecenter.sdk.pay.modules;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.util.Logger;

/**
 * 短信充值 (1026)
 */
public class RechargeModule implements ModuleLauncher.DispatchHandler {
	@Override
	public void dispatch(Context context, Intent intent, IDispatcherCallback callback) {
		Logger.warn("PayModule.", "RechargeModule: not joined yet");
	}
}

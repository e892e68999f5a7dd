package com.qihoo.gamecenter.sdk.support.module;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.util.Logger;

/**
 * 退出 (2050)
 */
public class PaymentResult implements ModuleLauncher.ActivityModule {
	@Override
	public void run(ControlHost host, Intent intent) {
		Logger.warn("SupportModule.", "PaymentResult: screen not joined yet");
	}
}

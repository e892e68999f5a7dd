package com.qihoo.gamecenter.sdk.support.module;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.support.quit.view.QuitView;

/**
 * 退出 (2050): the quit dialog (QuitView). The game gets {"which": n, "label": ...}: 2 quit, 1 left
 * for the forum or a page, 0 closed (X or the back key).
 */
public class PaymentResult implements ModuleLauncher.ActivityModule {
	@Override
	public void run(ControlHost host, Intent intent) {
		final Activity activity = (Activity) host;
		final QuitView view = new QuitView(activity, intent);
		activity.setContentView(view);
		((CallbackActivity) host).setActivityControl(new BaseActivityControl(host) {
			@Override
			public void onBackPressedControl() {
				view.reportExit(activity, 0, "返回键/X关闭");
				activity.finish();
			}
		});
	}
}

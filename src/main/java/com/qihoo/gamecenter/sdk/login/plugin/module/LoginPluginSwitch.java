/*
 * Makes the real-name form the activity's whole content and hooks only the back key. Every other
 * hook is left as BaseActivityControl has it.
 */
package com.qihoo.gamecenter.sdk.login.plugin.module;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.register.realname.RealNameRegisterMainLayout;

/**
 * 实名注册 (260): the real-name form, which ends the activity with result code 103; the back key
 * goes to the form first.
 */
public class LoginPluginSwitch implements ModuleLauncher.ActivityModule {
	@Override
	public void run(ControlHost host, Intent intent) {
		final RealNameRegisterMainLayout layout = new RealNameRegisterMainLayout((Activity) host, intent);
		((Activity) host).setContentView(layout);
		((CallbackActivity) host).setActivityControl(new BaseActivityControl(host) {
			@Override
			public void onBackPressedControl() {
				// handleBack returns true when the form used the key itself; only on false does
				// the inherited back handling run.
				if (!layout.handleBack()) {
					super.onBackPressedControl();
				}
			}
		});
	}
}

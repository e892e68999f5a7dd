package com.qihoo.gamecenter.sdk.login.plugin.module;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountStore;
import com.qihoo.gamecenter.sdk.suspend.QSuspendAgent;

/**
 * 注销：结束当前登录状态并回调
 */
public class LoginPluginLogout implements ModuleLauncher.DispatchHandler {
	@Override
	public void dispatch(Context context, Intent intent, IDispatcherCallback callback) {
		Logger.log("LoginModule.", "LoginPluginLogout", "logout, user ", UserInfo.getUserId());
		UserInfo.clear();
		// The stored token would sign the user straight back in at the next login.
		AccountStore.clearAutoLogin(context);
		// The floating menu's services hear the signed-out state, as a sign-in tells them its own.
		QSuspendAgent.init(context);
		if (callback != null) {
			callback.onFinished("{\"errno\":0,\"errmsg\":\"logout\"}");
		}
	}
}

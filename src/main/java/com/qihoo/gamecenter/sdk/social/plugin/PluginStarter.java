package com.qihoo.gamecenter.sdk.social.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;

/**
 * Starts a function code. An intent that names an activity asks for a screen: it opens in
 * ContainerActivity with the callback's registry id. Any other runs without a screen through the
 * dispatcher.
 */
public class PluginStarter {
	public void start(Context context, int functionCode, Intent intent, IDispatcherCallback callback) {
		if (intent.getComponent() == null) {
			new DispatcherPay().execute(context, functionCode, intent, callback);
			return;
		}
		intent.setClass(context, ContainerActivity.class);
		intent.putExtra("function_code", functionCode);
		intent.putExtra("callback_id", CallbackRegistry.register(callback));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}

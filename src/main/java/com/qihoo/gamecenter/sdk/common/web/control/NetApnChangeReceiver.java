package com.qihoo.gamecenter.sdk.common.web.control;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;

/**
 * Hears connectivity changes (network or APN) and tells the controller whether the device is
 * online.
 */
public class NetApnChangeReceiver extends BroadcastReceiver {
	private final Activity activity;
	private final NetworkChangeController controller;

	public NetApnChangeReceiver(Activity activity, NetworkChangeController controller) {
		this.activity = activity;
		this.controller = controller;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		controller.onNetworkChanged(NetworkUtil.isNetworkAvailable(activity));
	}
}

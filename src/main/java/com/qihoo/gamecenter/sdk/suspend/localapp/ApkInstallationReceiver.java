package com.qihoo.gamecenter.sdk.suspend.localapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.suspend.remote.AppCheckManager;

/**
 * Keeps the enable list in step with the installed apps: a removed game leaves it, an added or
 * updated app makes the server look at the installed apps again.
 */
public class ApkInstallationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
				AppCheckManager.removeEnabledPackage(intent.getData().getSchemeSpecificPart());
			}
		} else {
			LocalAppManager.uploadInstalledApps(context.getApplicationContext());
		}
	}
}

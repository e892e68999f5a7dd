/*
 * Passes the receiving context to QSuspendAgent.init on every broadcast this receiver gets; the
 * intent itself is never read.
 */
package com.qihoo.gamecenter.sdk.suspend.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.suspend.QSuspendAgent;

public class QBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		QSuspendAgent.init(context);
	}
}

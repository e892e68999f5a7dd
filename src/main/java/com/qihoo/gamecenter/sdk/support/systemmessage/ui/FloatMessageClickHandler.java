/*
 * Handles a tap on the floating message by hiding the window through the shared
 * MessageWindowManager, then starting ContainerActivity with function code 2059 and the message's
 * expandMsg as extras.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.support.systemmessage.FloatMessage;

public final class FloatMessageClickHandler implements MessageFloatWindow.OnFloatClickListener {
	
	public FloatMessageClickHandler(MessageWindowManager manager) {
		this.manager = manager;
	}

	private final MessageWindowManager manager;
	
	@Override
	public void onFloatClick(Context context, FloatMessage msg) {
		// Dismiss first; this does nothing if the window is not showing.
		manager.dismiss();

		// start the list activity
		String expandMsg = msg.expandMsg;
		Intent intent = new Intent();
		intent.putExtra("function_code", 2059);
		intent.putExtra("sysmsg_list_expand_msg", expandMsg);
		intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		// A non-Activity context has no task to join, so startActivity needs NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}

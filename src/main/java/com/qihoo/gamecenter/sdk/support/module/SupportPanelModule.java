package com.qihoo.gamecenter.sdk.support.module;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.support.systemmessage.ui.SystemMessageWindow;

/**
 * 系统消息 (2059): the user's system messages (SystemMessageWindow), the one named by extra
 * sysmsg_list_expand_msg (the popup's) shown opened. Closing it keeps the newest message seen.
 */
public class SupportPanelModule implements ModuleLauncher.ActivityModule {
	@Override
	public void run(ControlHost host, Intent intent) {
		final Activity activity = (Activity) host;
		final SystemMessageWindow view = new SystemMessageWindow(activity, new SystemMessageWindow.OnBackListener() {
			@Override
			public void onBack() {
				activity.finish();
			}
		});
		view.setExpandMsg(intent.getStringExtra("sysmsg_list_expand_msg"));
		activity.setContentView(view);
		((CallbackActivity) host).setActivityControl(new BaseActivityControl(host) {
			@Override
			public void onDestroyControl() {
				view.saveState();
			}
		});
		view.refresh();
	}
}

package com.qihoo.gamecenter.sdk.support.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.support.bbs.view.BBSView;

/**
 * 论坛 (2049): the forum inside the SDK (BBSView), the page from extra page_url or the prefetched
 * forum address. The back key goes back in the page, else closes; a picture the page asks for is
 * picked by the user and handed to it.
 */
public class PaymentQuery implements ModuleLauncher.ActivityModule {
	private static final int FILE_CHOOSER = 4097;

	@Override
	public void run(ControlHost host, Intent intent) {
		final Activity activity = (Activity) host;
		final BBSView view = new BBSView(activity, intent);
		if (activity.isFinishing()) {
			return;
		}
		view.setFileChooserActivityCode(FILE_CHOOSER);
		activity.setContentView(view);
		((CallbackActivity) host).setActivityControl(new BaseActivityControl(host) {
			@Override
			public void onResumeControl() {
				view.resumeView();
			}

			@Override
			public void onStopControl() {
				if (!activity.isFinishing()) {
					view.pauseView();
				}
			}

			@Override
			public void onDestroyControl() {
				view.destroyView();
			}

			@Override
			public void onBackPressedControl() {
				if (!view.handleBack()) {
					activity.finish();
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
				ValueCallback<Uri> upload = view.getUploadMsg();
				if (requestCode == FILE_CHOOSER && upload != null) {
					upload.onReceiveValue(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
					view.setUploadMsg(null);
				}
			}
		});
	}
}

package com.qihoo.gamecenter.sdk.support.module;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.support.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.support.cservice.CServiceMainLayout;
import com.qihoo.gamecenter.sdk.support.cservice.task.FeedbackTask;

/**
 * 客服 (2057): customer service (CServiceMainLayout), opening on the tab of int extra
 * custom_service_default_tab (0 FAQ, 1 feedback, 2 my questions). The back key closes a picture,
 * then a thread, then the screen; a picked picture goes to the feedback or the thread that asked.
 */
public class SupportPageModule implements ModuleLauncher.ActivityModule {
	@Override
	public void run(ControlHost host, Intent intent) {
		final Activity activity = (Activity) host;
		final CServiceMainLayout view = new CServiceMainLayout(activity, intent);
		activity.setContentView(view);
		((CallbackActivity) host).setActivityControl(new BaseActivityControl(host) {
			@Override
			public void onBackPressedControl() {
				if (!view.handleBack()) {
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
				}
			}

			@Override
			public void onDestroyControl() {
				view.dismissProgress();
				LoadingDialog.INSTANCE.dismiss();
			}

			@Override
			public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
				String path = resultCode == Activity.RESULT_OK && data != null && data.getData() != null
						? FeedbackTask.savePicked(activity, data.getData()) : null;
				if (path == null) {
					return;
				}
				if (requestCode == FeedbackTask.PICK_FEEDBACK_IMAGE) {
					view.filterFeedback(path);
				} else if (requestCode == FeedbackTask.PICK_MESSAGE_IMAGE) {
					view.filterMessageFlow(path);
				}
			}
		});
	}
}

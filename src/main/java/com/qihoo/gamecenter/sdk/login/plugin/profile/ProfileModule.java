/*
 * Fills the host activity with a translucent dark root and picks one screen by the function_code
 * extra. Code 264 adds a nickname dialog and its progress overlay. Any other code adds the profile
 * dialog, 320 dp wide and centred, with an upload progress covering the root. The profile dialog
 * gets the signed-in token and receives activity results through the control hook, so replies to
 * activities it starts reach it; the nickname path sets no control.
 */
package com.qihoo.gamecenter.sdk.login.plugin.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.profile.view.ModifyNickDialog;
import com.qihoo.gamecenter.sdk.login.plugin.profile.view.ShowProfileDialog;
import com.qihoo.gamecenter.sdk.login.plugin.profile.view.UploadProgress;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;

/**
 * The signed-in user's profile screens: the head picture (262) and the nickname (264). Each
 * ends with its result for the game's callback: the last upload's reply, the new nickname's.
 */
public class ProfileModule implements ModuleLauncher.ActivityModule {
	@Override
	public void run(ControlHost host, Intent intent) {
		final Activity activity = (Activity) host;
		RelativeLayout root = new RelativeLayout(activity);
		root.setBackgroundColor(Color.argb(120, 0, 0, 0));
		activity.setContentView(root);
		// The default 0 means an intent without the code shows the head-picture screen.
		if (intent.getIntExtra("function_code", 0) == 264) {
			ModifyNickDialog nick = new ModifyNickDialog(activity, UserInfo.getUserName(), intent,
					new ModifyNickDialog.NickResultListener() {
						@Override
						public void onResult(String result) {
							((CallbackActivity) activity).execCallback(result);
							activity.finish();
						}
					});
			// The progress is added after the dialog so it draws above it, and stays hidden until
			// the dialog shows it.
			ManualLoginProgress progress = new ManualLoginProgress(activity, "LoginModule.");
			nick.setManualLoginProgress(progress);
			root.addView(nick);
			root.addView(progress);
			progress.hide();
			// Returning here keeps the nickname screen from also building the profile screen
			// below.
			return;
		}
		final ShowProfileDialog profile = new ShowProfileDialog(activity, UserInfo.getToken(), intent);
		// -2 is WRAP_CONTENT, so the dialog's height follows its content.
		RelativeLayout.LayoutParams frame = new RelativeLayout.LayoutParams(UiUtils.dipToPx(activity, 320), -2);
		frame.addRule(RelativeLayout.CENTER_IN_PARENT);
		root.addView(profile, frame);
		UploadProgress progress = new UploadProgress(activity, null, intent);
		root.addView(progress, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		profile.setProgress(progress);
		((CallbackActivity) host).setActivityControl(new BaseActivityControl(host) {
			@Override
			public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
				profile.onActivityResult(requestCode, resultCode, data);
			}
		});
	}
}

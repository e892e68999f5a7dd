package com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view.VerifyPhoneNumberDialog;
import com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view.VerifyProgress;
import com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view.VerifySMSCodeDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginListener;

import java.util.Map;

/**
 * The bind-phone prompt after a sign-in: the number dialog, then the SMS code dialog, moved
 * between by the steps they ask for (2 the number, 3 send the code, 4 the code step, 5 bind,
 * 6 bound with {phoneNumber}). It is a screen of its own (code 261 with "is_from_login") that no
 * game callback waits for; closing it is the player's "don't ask again".
 */
public class BindInLoginPlugin implements LoginListener {
	/** true once the player closed the prompt; a binding attempt clears it. */
	public static final String REFUSE_BIND = "gamecenter_sdk_plugin_key_refuse_bind";
	private static final String TAG = "LoginModule.";

	private final Activity activity;
	private final VerifyPhoneNumberDialog phoneDialog;
	private final VerifySMSCodeDialog smsDialog;

	/** After a sign-in from activity: the prompt, unless the account has a phone or the player refused it. */
	public static void showAfterLogin(Activity activity, Intent loginIntent) {
		if (!TextUtils.isEmpty(UserInfo.getPhoneNumber()) || PrefUtil.getBoolean(activity, REFUSE_BIND)) {
			return;
		}
		Intent prompt = new Intent(activity, ContainerActivity.class);
		prompt.putExtra("function_code", 261);
		prompt.putExtra("is_from_login", true);
		prompt.putExtra("screen_orientation", loginIntent.getBooleanExtra("screen_orientation", true));
		activity.startActivity(prompt);
	}

	public static void run(ControlHost host, Intent intent) {
		new BindInLoginPlugin((Activity) host, intent).onAction(2, null);
	}

	private BindInLoginPlugin(Activity activity, Intent intent) {
		this.activity = activity;
		RelativeLayout root = new RelativeLayout(activity);
		root.setBackgroundColor(Color.argb(120, 0, 0, 0));
		phoneDialog = new VerifyPhoneNumberDialog(activity, UserInfo.getUserName(), intent, this);
		smsDialog = new VerifySMSCodeDialog(activity, UserInfo.getUserName(), intent, this);
		VerifyProgress progress = new VerifyProgress(activity, TAG);
		for (View dialog : new View[] { phoneDialog, smsDialog }) {
			((RelativeLayout.LayoutParams) dialog.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
			root.addView(dialog);
		}
		root.addView(progress);
		progress.hide();
		phoneDialog.setVerifyProgress(progress);
		smsDialog.setVerifyProgress(progress);
		activity.setContentView(root);
	}

	@Override
	public void onAction(int step, Map data) {
		Logger.log(TAG, "BindInLoginPlugin", "step ", step);
		switch (step) {
		case 2:
			smsDialog.hide();
			phoneDialog.show();
			break;
		case 3:
			phoneDialog.requestSmsCode();
			break;
		case 4:
			if (data != null) {
				phoneDialog.hide();
				smsDialog.show(data);
			}
			break;
		case 5:
			smsDialog.register();
			break;
		case 6:
			UserInfo.setBoundPhoneNumber((String) data.get("phoneNumber"));
			activity.finish();
			break;
		default:
			break;
		}
	}
}

package com.qihoo.gamecenter.sdk.login.plugin.accountBind;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.common.util.JsonParser;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.UnbindPhoneView;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.VerifyPhoneNumberDialog;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.VerifySMSCodeDialog;
import com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view.VerifyProgress;
import com.qihoo.gamecenter.sdk.login.plugin.component.ResizeRelativeLayout;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginListener;
import com.qihoo.gamecenter.sdk.login.plugin.theme.ThemeHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;
import com.qihoo.gamecenter.sdk.login.plugin.utils.TextSizes;

import org.json.JSONObject;

import java.util.Map;

/**
 * The account version of binding a phone (codes 261, 2054, 2055): the number step (the device's
 * own number in one tap, or a typed one) and the SMS code step, moved between by the steps they
 * ask for: 1 and 2 the number, 3 send the code, 4 the code step (null: the binding failed, stay),
 * 5 bind with the typed code, 6 bound. The binding's reply reaches the dialogs' listeners. For
 * 2055 on an account with a bound phone the unbinding comes instead. It runs as its own screen,
 * whose result is the reply, or embedded (mode 3) in pay's account settings, which builds the
 * root, content and progress views and listens itself.
 */
public class AccountBindPlugin implements LoginListener, UnbindPhoneView.UnbindListener {
	private static final String TAG = "LoginModule.";

	public Activity activity;
	public Intent intent;
	public int mode;
	public ResizeRelativeLayout rootLayout;
	public LinearLayout contentLayout;
	public VerifyProgress progressView;
	/** The code step; its listeners hear a typed code's binding. */
	public VerifySMSCodeDialog smsListener;
	/** The number step; its listeners hear the device number's binding and a read code's. */
	public VerifyPhoneNumberDialog qrListener;
	private TextView title;

	public AccountBindPlugin(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	/** The screen in host: a framed dialog over the game. */
	public static void run(ControlHost host, Intent intent) {
		Activity activity = (Activity) host;
		AccountBindPlugin plugin = new AccountBindPlugin(activity, intent);
		plugin.rootLayout = new ResizeRelativeLayout(activity);
		plugin.rootLayout.setBackgroundColor(Color.argb(120, 0, 0, 0));
		plugin.contentLayout = new LinearLayout(activity);
		plugin.contentLayout.setOrientation(LinearLayout.VERTICAL);
		int padding = UiUtils.dipToPx(activity, 16);
		plugin.contentLayout.setPadding(padding, padding, padding, padding);
		ThemeHelper.applyBackground(plugin.contentLayout, -1073741797);
		plugin.title = new TextView(activity);
		plugin.title.setGravity(Gravity.CENTER);
		plugin.title.setTextColor(Color.parseColor("#ff7f16"));
		plugin.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.title);
		plugin.title.getPaint().setFakeBoldText(true);
		plugin.title.setText(StringResources.getString(StringKey.bindphone_dlg_title));
		plugin.title.setPadding(0, 0, 0, padding);
		plugin.contentLayout.addView(plugin.title);
		RelativeLayout.LayoutParams frame = new RelativeLayout.LayoutParams(UiUtils.dipToPx(activity, 320), -2);
		frame.addRule(RelativeLayout.CENTER_IN_PARENT);
		plugin.rootLayout.addView(plugin.contentLayout, frame);
		plugin.progressView = new VerifyProgress(activity, TAG);
		plugin.rootLayout.addView(plugin.progressView);
		plugin.progressView.hide();
		activity.setContentView(plugin.rootLayout);
		plugin.setupViews();
		plugin.setupListeners();
		if (intent.getIntExtra("function_code", 0) == 2055 && !TextUtils.isEmpty(UserInfo.getPhoneNumber())) {
			plugin.showUnbind();
		} else {
			plugin.showStep(1, null);
		}
	}

	/** The two steps in contentLayout, sharing progressView. */
	public void setupViews() {
		qrListener = new VerifyPhoneNumberDialog(activity, StringResources.getString(StringKey.bindphone_dlg_title),
				intent, this);
		smsListener = new VerifySMSCodeDialog(activity, TAG, intent, this);
		qrListener.setVerifyProgress(progressView);
		smsListener.setVerifyProgress(progressView);
		contentLayout.addView(qrListener);
		contentLayout.addView(smsListener);
		smsListener.setVisibility(View.GONE);
	}

	/** As its own screen: a binding that succeeded is the result. */
	public void setupListeners() {
		if (mode == 3) {
			return;
		}
		DialogListener bound = new DialogListener() {
			@Override
			public void onResult(Map result) {
				JSONObject reply = JsonParser.parse((String) result.get("result"));
				if (reply != null && reply.optInt("errno", -1) == 0) {
					finish(reply.toString());
				}
			}
		};
		qrListener.addListener(bound);
		smsListener.addListener(bound);
	}

	public void showStep(int step, Map data) {
		Logger.log(TAG, "AccountBindPlugin", "step ", step);
		switch (step) {
		case 1:
		case 2:
			smsListener.setVisibility(View.GONE);
			qrListener.show();
			break;
		case 3:
			qrListener.requestSmsCode();
			break;
		case 4:
			if (data != null) {
				qrListener.hide();
				smsListener.show(data);
			}
			break;
		case 5:
			smsListener.registerAccount();
			break;
		default:
			break;
		}
	}

	@Override
	public void onAction(int step, Map data) {
		showStep(step, data);
	}

	/** The password check that unbinds the phone, in place of the steps. */
	private void showUnbind() {
		qrListener.setVisibility(View.GONE);
		title.setText(StringResources.getString(StringKey.unbind_phone_title));
		UnbindPhoneView unbind = new UnbindPhoneView(activity, intent);
		unbind.setCancelEnable(true);
		unbind.setOnUnbindListener(this);
		contentLayout.addView(unbind);
	}

	@Override
	public void onCancel() {
		activity.finish();
	}

	@Override
	public void onUnbound(JSONObject result) {
		finish(result.toString());
	}

	private void finish(String result) {
		((CallbackActivity) activity).execCallback(result);
		activity.finish();
	}
}

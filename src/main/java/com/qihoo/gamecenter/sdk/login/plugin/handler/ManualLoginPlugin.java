package com.qihoo.gamecenter.sdk.login.plugin.handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.account.LoginManager;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.AutoLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DialogView;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.FindPasswordDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.FindPasswordInputDlg;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginInputDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginListener;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.OneKeyLoginDlg;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.PhoneRegistedDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.RegWaitSmsCodeDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ResetPwdWithSmsCode;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ResetPwdWithoutSmsCode;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.SetPasswordDialog;
import com.qihoo.gamecenter.sdk.login.plugin.register.rapid.RegisterMainLayout;
import com.qihoo.gamecenter.sdk.pay.utils.CallbackResult;

import java.util.HashMap;
import java.util.Map;

/**
 * The login module's host: it lays the login screens in the host activity and moves between them
 * by the steps they ask for (see LoginListener). The login dialog first reads this device's
 * accounts and then chooses an automatic login, one-key login or itself; a registration start
 * shows the registration screen in its place.
 */
public class ManualLoginPlugin implements LoginListener {
	private static final String TAG = "LoginModule.";

	/** Told when a screen changed the stored agreement, so the others show it. */
	public interface LoginCallback {
		void onAgreementChanged();
	}

	public LoginCallback loginCallback;

	private final Activity activity;
	private final Intent intent;
	private final RelativeLayout root;
	private final ManualLoginProgress progress;
	private final LoginInputDialog loginDialog;
	private final AutoLoginProgress autoLoginProgress;
	private final OneKeyLoginDlg oneKeyDialog;
	private final FindPasswordInputDlg findPasswordInput;
	private final FindPasswordDialog findPasswordDialog;
	private final ResetPwdWithSmsCode resetWithCode;
	private final ResetPwdWithoutSmsCode resetWithoutCode;
	private final RegisterMainLayout registerLayout;
	private final RegWaitSmsCodeDialog regWaitSmsCode;
	private final SetPasswordDialog setPasswordDialog;
	private final PhoneRegistedDialog phoneRegisted;
	private final View[] screens;
	private int mode;
	/** Started for a registration; pendingRegister until its screen replaced the first login screen. */
	private boolean register;
	private boolean pendingRegister;
	private boolean autoLogin;

	/** Shows the login (or, with register, the registration) in host and hands it the activity's keys. */
	public static ManualLoginPlugin run(ControlHost host, Intent intent, boolean register) {
		final ManualLoginPlugin plugin = new ManualLoginPlugin((Activity) host, intent);
		((CallbackActivity) host).setActivityControl(new BaseActivityControl(host) {
			@Override
			public void onBackPressedControl() {
				plugin.onBack();
			}

			@Override
			public void onDestroyControl() {
				LoginManager manager = LoginManager.getActiveInstance();
				if (manager != null) {
					manager.release();
				}
			}
		});
		if (register) {
			plugin.register = true;
			plugin.pendingRegister = true;
			intent.putExtra("try_auto_login", false);
		}
		plugin.loginDialog.requestRemoteNames();
		return plugin;
	}

	public ManualLoginPlugin(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
		root = new RelativeLayout(activity);
		root.setBackgroundColor(Color.argb(120, 0, 0, 0));
		activity.setContentView(root);
		progress = new ManualLoginProgress(activity, TAG);
		loginDialog = new LoginInputDialog(activity, TAG, intent, this);
		loginDialog.setMainLayoutParent(root);
		loginDialog.setManualLoginProgress(progress);
		autoLoginProgress = new AutoLoginProgress(activity, intent, null, this);
		oneKeyDialog = new OneKeyLoginDlg(activity, TAG, intent, this);
		oneKeyDialog.setManualLoginProgress(progress);
		findPasswordInput = new FindPasswordInputDlg(activity, TAG, intent, this);
		findPasswordInput.setManualLoginProgress(progress);
		findPasswordDialog = new FindPasswordDialog(activity, TAG, intent, this);
		resetWithCode = new ResetPwdWithSmsCode(activity, TAG, intent, this);
		resetWithCode.setManualLoginProgress(progress);
		resetWithoutCode = new ResetPwdWithoutSmsCode(activity, TAG, intent, this);
		resetWithoutCode.setManualLoginProgress(progress);
		registerLayout = new RegisterMainLayout(activity, intent, this, loginDialog);
		registerLayout.setManualLoginProgress(progress);
		regWaitSmsCode = new RegWaitSmsCodeDialog(activity, TAG, intent, this);
		regWaitSmsCode.setManualLoginProgress(progress);
		setPasswordDialog = new SetPasswordDialog(activity, TAG, intent, this);
		setPasswordDialog.setManualLoginProgress(progress);
		phoneRegisted = new PhoneRegistedDialog(activity, TAG, intent, this);
		phoneRegisted.setManualLoginProgress(progress);
		screens = new View[] { loginDialog, autoLoginProgress, oneKeyDialog, findPasswordInput, findPasswordDialog,
				resetWithCode, resetWithoutCode, registerLayout, regWaitSmsCode, setPasswordDialog, phoneRegisted };
		for (View screen : screens) {
			if (screen.getLayoutParams() instanceof RelativeLayout.LayoutParams && screen != autoLoginProgress) {
				((RelativeLayout.LayoutParams) screen.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
			}
			screen.setVisibility(View.GONE);
			root.addView(screen);
		}
		root.addView(progress);
		progress.hide();
		loginCallback = new LoginCallback() {
			@Override
			public void onAgreementChanged() {
				loginDialog.refreshAgreement();
			}
		};
	}

	@Override
	public void onAction(int step, Map data) {
		Logger.log(TAG, "ManualLoginPlugin", "step ", step, " from ", mode);
		if (pendingRegister && (step == 2 || step == 12) && data == null) {
			// The login dialog is ready: a registration start shows its own screen first.
			pendingRegister = false;
			step = 7;
			data = new HashMap<String, String>();
			data.put("dlgtype", "360register");
		}
		if (step == 2 && data == null && autoLogin) {
			autoLogin = false;
			if (!intent.getBooleanExtra("show_dlg_on_failed_autologin", true)) {
				((CallbackActivity) activity).execCallback(CallbackResult.Code.CANCEL);
				activity.finish();
				return;
			}
		}
		if (step == 7 && data != null && !"360register".equals(data.get("dlgtype"))) {
			prompt("nosim".equals(data.get("dlgtype")) ? StringKey.prompt_nosim : StringKey.prompt_nophonenum);
			return;
		}
		int from = mode;
		mode = step;
		switch (step) {
		case 0:
			showOnly(null);
			break;
		case 2:
			showOnly(loginDialog);
			loginDialog.show(data);
			break;
		case 3:
			showOnly(findPasswordDialog);
			findPasswordDialog.showAndHideKeyboard();
			break;
		case 4:
			autoLogin = from == 0;
			showOnly(autoLoginProgress);
			if (autoLogin && intent.getBooleanExtra("autologin_noui", false)) {
				autoLoginProgress.hide();
			} else {
				Map<String, String> info = new HashMap<String, String>();
				info.put("login_progress_username", loginDialog.getUserName());
				autoLoginProgress.showProgress(info);
			}
			break;
		case 5:
			showOnly(setPasswordDialog);
			setPasswordDialog.showWithAccount(data);
			break;
		case 6:
			showOnly(regWaitSmsCode);
			regWaitSmsCode.showForPhone(data);
			break;
		case 7:
			showOnly(registerLayout);
			registerLayout.show();
			break;
		case 8:
			showOnly(phoneRegisted);
			phoneRegisted.showPhoneAccount(data);
			break;
		case 9:
			showOnly(findPasswordInput);
			findPasswordInput.fillAccount(data);
			break;
		case 10:
			showOnly(resetWithCode);
			resetWithCode.fillSmsCodeParams(data);
			break;
		case 11:
			showOnly(resetWithoutCode);
			resetWithoutCode.showWithParams(data);
			break;
		case 12:
			showOnly(oneKeyDialog);
			oneKeyDialog.display();
			break;
		default:
			Logger.warn(TAG, "ManualLoginPlugin", "no screen for step ", step);
			mode = from;
			break;
		}
	}

	/**
	 * The screens' own buttons (switch account on the automatic login, other account, the set
	 * password steps) ask by this name: what follows is the player's choice, no failed automatic
	 * login.
	 */
	@Override
	public void onLogin(int step, Map data) {
		autoLogin = false;
		onAction(step, data);
	}

	/** Hides every screen but screen, and the progress the last step showed. */
	private void showOnly(View screen) {
		progress.hide();
		for (View other : screens) {
			if (other != screen && other.getVisibility() != View.GONE) {
				((DialogView) other).hide();
			}
		}
	}

	private void prompt(StringKey text) {
		new AlertDialog.Builder(activity).setMessage(StringResources.get(text))
				.setPositiveButton(StringResources.get(StringKey.pay_iknow_btn), null).show();
	}

	@Override
	public int getMode() {
		return mode;
	}

	/** A screen left for another activity: the login dialog is back when it returns. */
	@Override
	public void dismiss() {
		onAction(2, null);
	}

	/** The back key: from a later step back to the login dialog, else the login is cancelled. */
	void onBack() {
		if (mode == 0 || mode == 2 || mode == 4 || mode == 12 || (mode == 7 && register)) {
			((CallbackActivity) activity).execCallback(CallbackResult.Code.CANCEL);
			activity.finish();
		} else {
			onAction(2, null);
		}
	}

	/** The result of a login made for a payment. */
	public void onPayResult(Activity activity, String json) {
		((CallbackActivity) activity).execCallback(json);
		activity.finish();
	}
}

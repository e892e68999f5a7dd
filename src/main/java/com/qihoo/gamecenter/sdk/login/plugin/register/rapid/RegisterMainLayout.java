/*
 * Builds the registration card in code, adding views in this order: a title row with a centred
 * title and a close button, a hint, a hidden error line, the phone field, and then the code and
 * one-key buttons. One click listener dispatches by view. Both requests pass through startRequest,
 * which checks the network and shows the shared progress. Each reply hides that progress before it
 * chooses a tip, a step on the listener or the result callback. setManualLoginProgress must be
 * called before any button is clicked.
 */
package com.qihoo.gamecenter.sdk.login.plugin.register.rapid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.JsonParser;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DialogView;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginListener;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.RegWaitSmsCodeDialog;
import com.qihoo.gamecenter.sdk.login.plugin.request.OneKeyLoginRequest;
import com.qihoo.gamecenter.sdk.login.plugin.request.ResponseCallback;
import com.qihoo.gamecenter.sdk.login.plugin.request.SmsCodeRequest;
import com.qihoo.gamecenter.sdk.login.plugin.theme.ThemeHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;
import com.qihoo.gamecenter.sdk.login.plugin.utils.TextSizes;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The registration screen. A typed phone number gets an SMS code (step 6, the code screen, then
 * step 5 to set the password); the one-key button registers this device's own number, whose
 * reply goes to the ResultCallback (the login dialog signs in with its token, or prompts for a
 * missing SIM or number), or, when the number has an account already, to step 8.
 */
public class RegisterMainLayout extends LinearLayout implements DialogView {
	/** Receives the one-key registration's reply under the key "result". */
	public interface ResultCallback {
		void onResult(Map result);
	}

	private final Activity activity;
	private final Intent intent;
	private final LoginListener listener;
	/**
	 * In ManualLoginPlugin this is the login dialog, which then handles the one-key reply.
	 */
	private final ResultCallback resultCallback;
	/**
	 * INVISIBLE keeps this view's space, so showing an error does not shift the field and buttons
	 * below it.
	 */
	private final TextView tipView;
	private final CustEditText phoneInput;
	private final CustButton codeButton;
	private final CustButton oneKeyButton;
	private final ImageView closeButton;
	/**
	 * Not final: it is set after construction and shared with the host's other screens.
	 */
	private ManualLoginProgress progress;

	public RegisterMainLayout(Activity activity, Intent intent, LoginListener listener, ResultCallback resultCallback) {
		super(activity);
		this.activity = activity;
		this.intent = intent;
		this.listener = listener;
		this.resultCallback = resultCallback;
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		// RelativeLayout params, 320 dp wide and wrapping their height, so the host can centre the
		// card in its RelativeLayout root.
		setLayoutParams(new RelativeLayout.LayoutParams(UiUtils.dp(activity, 320), -2));
		int margin = UiUtils.dp(activity, 16);
		setPadding(margin, UiUtils.dp(activity, 8), margin, margin);
		ThemeHelper.applyBackground(this, -1073741797);

		RelativeLayout titleRow = new RelativeLayout(activity);
		TextView title = new TextView(activity);
		title.setText(StringResources.get(StringKey.reg_quick_register));
		title.setTextColor(Color.parseColor("#ff7f16"));
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.normal);
		title.getPaint().setFakeBoldText(true);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-2, -2);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleRow.addView(title, titleParams);
		closeButton = new ImageView(activity);
		int pad = UiUtils.dp(activity, 6);
		closeButton.setPadding(pad, pad, pad, pad);
		ThemeHelper.applyImage(closeButton, 1073741833, 1073741834, 1073741834);
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(UiUtils.dp(activity, 34),
				UiUtils.dp(activity, 34));
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		titleRow.addView(closeButton, closeParams);
		// -1 is MATCH_PARENT: the row spans the card, so ALIGN_PARENT_RIGHT puts the close button
		// at its right edge while the title stays centred.
		addView(titleRow, new LayoutParams(-1, UiUtils.dp(activity, 40)));

		TextView hint = new TextView(activity);
		hint.setText(StringResources.get(StringKey.reg_phone_register_tip));
		hint.setTextColor(Color.parseColor("#666666"));
		hint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.small);
		addView(hint, new LayoutParams(-1, -2));

		tipView = new TextView(activity);
		tipView.setTextColor(Color.parseColor("#e46052"));
		tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.small);
		tipView.setVisibility(INVISIBLE);
		addView(tipView, new LayoutParams(-2, -2));

		phoneInput = new CustEditText(activity);
		phoneInput.init();
		phoneInput.setSingleLine(true);
		phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
		phoneInput.setHint(StringResources.get(StringKey.reg_phone_input_hint));
		phoneInput.setTextColor(Color.BLACK);
		phoneInput.setHintTextColor(Color.LTGRAY);
		phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.normal);
		// A name that fails isPhoneNumber leaves the field empty, showing its hint.
		String name = intent.getStringExtra("register_name");
		if (UiUtils.isPhoneNumber(name)) {
			phoneInput.setText(name);
		}
		addView(phoneInput, new LayoutParams(-1, UiUtils.dp(activity, 44)));

		// The buttons are created after this listener, so it compares views with the fields at
		// click time, when all three are set.
		OnClickListener clicks = new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (view == codeButton) {
					requestCode();
				} else if (view == oneKeyButton) {
					registerThisPhone();
				} else if (view == closeButton) {
					// Close asks for step 2, the login dialog.
					RegisterMainLayout.this.listener.onAction(2, null);
				}
			}
		};
		// Buttons are appended in call order, so the code button sits above the one-key button.
		codeButton = button(StringResources.get(StringKey.reg_get_sms_code), -1073741764, -1073741763, clicks);
		oneKeyButton = button(StringResources.get(StringKey.reg_onekey_register), -1073741810, -1073741809, clicks);
		closeButton.setOnClickListener(clicks);
	}

	private CustButton button(String text, int normal, int pressed, OnClickListener clicks) {
		CustButton button = new CustButton(activity);
		button.init();
		button.setText(text);
		button.setTextColor(Color.WHITE);
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.large);
		ThemeHelper.applyStateDrawables(button, normal, pressed, pressed);
		button.setOnClickListener(clicks);
		// Each button is full width, 47 dp high and 12 dp below the view above it.
		LayoutParams params = new LayoutParams(-1, UiUtils.dp(activity, 47));
		params.topMargin = UiUtils.dp(activity, 12);
		addView(button, params);
		return button;
	}

	private void showTip(String tip) {
		tipView.setText(tip);
		tipView.setVisibility(VISIBLE);
	}

	private boolean startRequest() {
		// With no network, no request starts and no progress shows; the helper is given the
		// message to display.
		if (!UiUtils.checkNetwork(activity, StringResources.get(StringKey.network_not_connected))) {
			return false;
		}
		// Clears an earlier error and closes the keyboard before the progress covers the card.
		tipView.setVisibility(INVISIBLE);
		UiUtils.hideKeyboard(activity);
		progress.showWithTips(StringResources.get(StringKey.reg_account_process));
		return true;
	}

	/** Sends the registration SMS code to the typed number, then asks for it (step 6). */
	private void requestCode() {
		// Trimmed, so spaces around the number do not fail the phone check.
		final String phone = phoneInput.getText().toString().trim();
		if (!UiUtils.isPhoneNumber(phone)) {
			// An empty field and a malformed number get different tips, and nothing is sent for
			// either.
			showTip(StringResources.get(TextUtils.isEmpty(phone) ? StringKey.serverret_phonenum_empty
					: StringKey.serverret_phonenum_invilad));
			return;
		}
		if (!startRequest()) {
			return;
		}
		new SmsCodeRequest(activity, null).send(phone, false, false, new ResponseCallback() {
			@Override
			public void onResponse(String reply) {
				progress.hide();
				JSONObject json = JsonParser.parse(reply);
				// A reply JsonParser cannot turn into an object is shown as a network error.
				if (json == null) {
					showTip(StringResources.get(StringKey.reg_network_error));
				} else if (json.optInt("errno", -1) != 0) {
					showTip(RegWaitSmsCodeDialog.getServerErrorMessage(json.optInt("errno"), json.optString("errmsg")));
				} else {
					// Only the number is passed on, under phone_number, for the code screen.
					Map<String, String> data = new HashMap<String, String>();
					data.put("phone_number", phone);
					listener.onAction(6, data);
				}
			}
		});
	}

	/** Registers this device's number; an account it has already goes to step 8 with its token. */
	private void registerThisPhone() {
		if (!startRequest()) {
			return;
		}
		new OneKeyLoginRequest().request(activity, intent, new ResponseCallback() {
			@Override
			public void onResponse(String reply) {
				progress.hide();
				JSONObject json = JsonParser.parse(reply);
				// A reply with errno 1037 takes the step 8 path, passing its mobile and tmptoken
				// as the phone account's number and password.
				if (json != null && json.optInt("errno", -1) == 1037) {
					Map<String, String> data = new HashMap<String, String>();
					data.put("mobile_phone_number", json.optString("mobile"));
					data.put("mobile_password", json.optString("tmptoken"));
					listener.onAction(8, data);
				} else if (!TextUtils.isEmpty(reply)) {
					Map<String, String> result = new HashMap<String, String>();
					result.put("result", reply);
					resultCallback.onResult(result);
				} else {
					showTip(StringResources.get(StringKey.reg_network_error));
				}
			}
		});
	}

	public void setManualLoginProgress(ManualLoginProgress progress) {
		this.progress = progress;
	}

	@Override
	public void show() {
		setVisibility(VISIBLE);
		// An error line left from an earlier visit is cleared each time the screen shows again.
		tipView.setVisibility(INVISIBLE);
	}

	@Override
	public void hide() {
		setVisibility(GONE);
		// Hiding also hides the shared progress so it is not left over the next screen; the null
		// check covers a hide before the progress was set.
		if (progress != null) {
			progress.hide();
		}
	}
}

/*
 * Builds a dialog panel that starts password recovery: the user enters an account name or phone
 * number, which is checked locally and then looked up on a server. The constructor assembles the
 * view tree in code and stacks the rows with RelativeLayout BELOW rules keyed on LayoutId
 * ordinals. Submitting, by the button or the IME done action, runs checkAccount. It shows a
 * progress view, fetches the account's bound phone on an AsyncTask, requests an SMS code and
 * reports the outcome to the LoginListener as an event code with a data map. Local and server
 * errors appear in a single tip above the input row, created on demand and removed by hideTip.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpAgent;
import com.qihoo.gamecenter.sdk.login.plugin.theme.ThemeHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.ErrorLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.IntentHelper;
import com.qihoo.gamecenter.sdk.login.plugin.utils.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;
import com.qihoo.gamecenter.sdk.login.plugin.request.ResponseCallback;
import com.qihoo.gamecenter.sdk.login.plugin.request.SmsCodeRequest;
import com.qihoo.gamecenter.sdk.login.plugin.profile.ProfilePhotoHelper;
import com.qihoo.stat.QHStatDo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class FindPasswordInputDlg extends RelativeLayout implements DialogView {

	/**
	 * The check and SMS flow reads this input's text again at each step instead of capturing it
	 * once, so edits made while a request runs change what later steps use.
	 */
	CustEditText accountInput;

	Activity activity;

	/**
	 * Set just before the SMS request from isBoundPhone; when true, the request is told so and the
	 * success map gets an extra sms_wait_cost entry.
	 */
	boolean phoneMatchesAccount;

	/**
	 * Bound phone number found by the last lookup; checkAccount clears it to empty first so that a
	 * number from an earlier account cannot start an SMS request for the current one.
	 */
	String phoneNumber;

	/**
	 * Only supplies the number shown in the too-short message; the length checks themselves
	 * compare against the literal 2.
	 */
	private static int minNameLength = 2;

	/**
	 * Holds the error tip while one is shown and is null otherwise; showTip reuses it and hideTip
	 * removes it.
	 */
	private View tipLayout;

	ManualLoginProgress manualLoginProgress;

	/**
	 * Intent the hosting activity was started with; it is passed to IntentHelper.parse before the
	 * lookup, and its extras are copied into the registration intent.
	 */
	Intent intent;

	private TextView registerLink;

	/**
	 * Name given at construction and handed to SmsCodeRequest; the typed account is always read
	 * from accountInput instead.
	 */
	String userName;

	private RelativeLayout contentLayout;

	private ThemeHelper resourceHelper;

	private TextView hintView;

	LoginListener callback;

	private ImageView closeButton;

	private CustButton submitButton;

	/**
	 * Last isExist value applied by refreshHint, so repeated calls with the same value do not
	 * rebuild the hint text.
	 */
	private boolean lastRegisterCheck = false;

	/**
	 * Layout constants here are standard Android values: -2 is WRAP_CONTENT, -1 is MATCH_PARENT
	 * and gravity 17 is CENTER. buttonClickListener is already assigned when it is used below,
	 * because instance field initializers run before the constructor body.
	 */
	public FindPasswordInputDlg(Activity activity, String userName, Intent intent, LoginListener callback) {
		super(activity);
		this.activity = activity;
		this.userName = userName;
		this.intent = intent;
		this.callback = callback;
		resourceHelper = ThemeHelper.getInstance(this.activity);

		setBackgroundDrawable(ThemeHelper.getDrawable(-1073741797));
		// Fixed width of 320dp converted to pixels, with the height wrapping the content.
		setLayoutParams(new RelativeLayout.LayoutParams(UiUtils.dip2px(this.activity, 320F), -2));
		setGravity(17);

		Context context = this.activity;
		int margin = UiUtils.dip2px(context, 16f);

		// Inner container inset 16dp on every side; every row except the close button is placed in
		// it.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
		layoutParams.leftMargin = margin;
		layoutParams.rightMargin = margin;
		layoutParams.topMargin = margin;
		layoutParams.bottomMargin = margin;

		contentLayout = new RelativeLayout(context);
		contentLayout.setLayoutParams(layoutParams);
		addView(contentLayout);

		TextView title = new TextView(context);
		RelativeLayout.LayoutParams s_layoutparams = new RelativeLayout.LayoutParams(-2,
				-2);
		// Rule 14 is CENTER_HORIZONTAL, so the title is centered across the panel.
		s_layoutparams.addRule(14, -1);
		s_layoutparams.topMargin = UiUtils.dip2px(context, 6F);
		s_layoutparams.bottomMargin = UiUtils.dip2px(context, 18F);
		title.setLayoutParams(s_layoutparams);
		// The id comes from a LayoutId ordinal so that the next row can anchor itself below it
		// with rule 3 (BELOW).
		title.setId(com.qihoo.gamecenter.sdk.login.plugin.login.view.LayoutId.FIND_PWD_INPUT_TITLE_ID.ordinal());
		title.setGravity(17);
		title.setTextSize(1, TextSizes.normal);
		title.setTextColor(Color.parseColor("#FF7F16"));
		title.getPaint().setFakeBoldText(true);
		title.setText(StringResources.get(StringResources.StringKey.findpwd_dlg_title));
		this.contentLayout.addView(title);

		RelativeLayout.LayoutParams rl_layoutparams = new RelativeLayout.LayoutParams(
				-1, -2);
		rl_layoutparams.addRule(3, LayoutId.FIND_PWD_INPUT_TITLE_ID.ordinal());
		LinearLayout secondLayout = new LinearLayout(context);
		secondLayout.setLayoutParams(rl_layoutparams);
		secondLayout.setId(com.qihoo.gamecenter.sdk.login.plugin.login.view.LayoutId.FIND_PWD_INPUT_FIRST_CHOICE_TIP_ID.ordinal());
		secondLayout.setOrientation(0);
		secondLayout.setGravity(48);
		ImageView iconView = new ImageView(context);
		ThemeHelper.setImage(iconView, 1073741837);
		iconView.setScaleType(ScaleType.FIT_XY);
		LinearLayout.LayoutParams l_layoutParams = new LinearLayout.LayoutParams(UiUtils
				.dip2px(context, 9F), UiUtils.dip2px(context, 9F));
		l_layoutParams.rightMargin = UiUtils.dip2px(context, 8F);
		l_layoutParams.topMargin = UiUtils.dip2px(context, 5F);
		iconView.setLayoutParams(l_layoutParams);
		secondLayout.addView(iconView);
		hintView = new TextView(context);
		hintView.setGravity(16);
		hintView.setTextColor(Color.BLACK);
		hintView.setTextSize(1, TextSizes.normal);
		// Forced, so the default hint text is set even though lastRegisterCheck already equals
		// false.
		refreshHint(false, true);
		secondLayout.addView(hintView);
		this.contentLayout.addView(secondLayout);

		// Input row sits 14dp below the hint row and is 47dp tall; the edit box takes the
		// remaining width through weight 1 with width 0.
		RelativeLayout.LayoutParams t_layoutParams = new RelativeLayout.LayoutParams(-1,
				UiUtils.dip2px(context, 47F));
		t_layoutParams.addRule(3, com.qihoo.gamecenter.sdk.login.plugin.login.view.LayoutId.FIND_PWD_INPUT_FIRST_CHOICE_TIP_ID.ordinal());
		t_layoutParams.topMargin = UiUtils.dip2px(context, 14F);
		LinearLayout inputRow = new LinearLayout(context);
		inputRow.setLayoutParams(t_layoutParams);
		inputRow.setId(com.qihoo.gamecenter.sdk.login.plugin.login.view.LayoutId.FIND_PWD_INPUT_PHONENUMBER_INPUT_ID.ordinal());
		LinearLayout.LayoutParams edit_layoutParams = new LinearLayout.LayoutParams(0,
				-2);
		edit_layoutParams.weight = 1.0F;
		LinearLayout.LayoutParams label_layoutParams = new LinearLayout.LayoutParams(
				-2, -2);
		inputRow.setOrientation(0);
		ThemeHelper.setBackground(inputRow, -1073741801);
		inputRow.setPadding(UiUtils.dip2px(context, 5F), 0, 0, 0);
		inputRow.setGravity(16);
		TextView label = new TextView(context);
		label.setTextColor(Color.BLACK);
		label.setText(StringResources
				.get(StringResources.StringKey.find_pwd_input_edit_txt));
		label.setTextSize(1, TextSizes.normal);
		inputRow.addView(label, label_layoutParams);
		accountInput = new CustEditText(context);
		accountInput.setTextColor(Color.BLACK);
		accountInput.setSingleLine(true);
		accountInput.setHintTextColor(-3355444);
		accountInput.setHint(StringResources
				.get(StringResources.StringKey.find_pwd_input_edit_hint));
		accountInput.setTextSize(1, TextSizes.normal);
		accountInput.setBackgroundColor(0);
		accountInput.setInputType(1);
		accountInput.setPadding(UiUtils.dip2px(this.activity, 10F), 0, 0, 0);
		accountInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		accountInput.resetEditorActionListener();
		accountInput.enableEditorActionListener();
		// Runs the check on IME "done" or an unspecified action such as hardware enter.
		// Returning false lets the default editor handling continue.
		accountInput.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
						if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) && !TextUtils.isEmpty(accountInput.getText().toString())) {
							checkAccount();
						}
						return false;
					}
				});
		accountInput.resetFocusListener();
		accountInput.enableFocusListener();
		accountInput.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public final void onFocusChange(View view, boolean hasFocus) {
						if (hasFocus) {
							// Mode 4 is SOFT_INPUT_STATE_VISIBLE and flag 1 is SHOW_IMPLICIT, so
							// gaining focus, including the focus that fillAccount requests, opens
							// the keyboard for this input.
							activity.getWindow().setSoftInputMode(4);
							InputMethodManager imm = (InputMethodManager) context
									.getSystemService("input_method");
							if (imm != null) {
								imm.showSoftInput(accountInput, 1);
							}
						}
					}
				});
		inputRow.addView(accountInput, edit_layoutParams);

		int padding = UiUtils.dip2px(context, 8F);

		// Hidden until the input has text; a tap removes any tip and empties the input, which in
		// turn fires the text watcher below.
		ImageView clearIcon = new ImageView(context);
		ThemeHelper.setImage(clearIcon, 1073741835);
		clearIcon.setVisibility(View.GONE);
		clearIcon.setOnClickListener(new OnClickListener() {

			@Override
			public final void onClick(View v) {
				hideTip();
				accountInput.setText("");
			}
		});
		inputRow.addView(clearIcon, new LinearLayout.LayoutParams(
				UiUtils.dip2px(context, 34F), UiUtils.dip2px(context, 34F)));
		clearIcon.setPadding(padding, padding, padding, padding);

		accountInput.resetTextWatcher();
		accountInput.enableTextWatcher();
		accountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public final void afterTextChanged(Editable s) {
				// Typing removes the tip only when some text remains. The hint is then reset to
				// its default, which refreshHint skips unless the registration offer was showing.
				if (!TextUtils.isEmpty(s)) {
					hideTip();
				}
				refreshHint(false, false);
			}

			@Override
			public final void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public final void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clear icon follows the text: visible when there is text, gone when the input is
				// empty.
				if (!TextUtils.isEmpty(s)) {
					clearIcon.setVisibility(View.VISIBLE);
				} else {
					clearIcon.setVisibility(View.GONE);
				}
			}

		});
		this.contentLayout.addView(inputRow);

		// Submit row sits 16dp below the input row; its white-text button runs checkAccount
		// through buttonClickListener.
		RelativeLayout.LayoutParams bottom_layoutParams = new RelativeLayout.LayoutParams(
				-1, -2);
		bottom_layoutParams.addRule(3, LayoutId.FIND_PWD_INPUT_PHONENUMBER_INPUT_ID.ordinal());
		bottom_layoutParams.topMargin = UiUtils.dip2px(context, 16F);
		LinearLayout submitLayout = new LinearLayout(context);
		submitLayout.setLayoutParams(bottom_layoutParams);
		submitLayout.setOrientation(0);
		submitLayout.setGravity(17);
		submitLayout.setId(LayoutId.FIND_PWD_INPUT_CHECK_PHONENUMBER_ID.ordinal());
		submitButton = new CustButton(context);
		submitButton.setLayoutParams(new LinearLayout.LayoutParams(-1, UiUtils.dip2px(
				activity, 47F)));
		submitButton.setGravity(17);
		submitButton.setTextColor(-1);
		submitButton.setText(StringResources
				.get(StringResources.StringKey.find_pwd_input_btn_txt));
		submitButton.setTextSize(1, TextSizes.button);
		submitButton.resetClickListener();
		submitButton.enableClickListener();
		submitButton.setOnClickListener(buttonClickListener);
		ThemeHelper.setStateBackground(submitButton, -1073741764, -1073741763, -1073741763);
		submitLayout.addView(submitButton);
		contentLayout.addView(submitLayout);

		RelativeLayout.LayoutParams r_layoutParams = new RelativeLayout.LayoutParams(
				-1, -2);
		r_layoutParams.addRule(3, LayoutId.FIND_PWD_INPUT_CHECK_PHONENUMBER_ID.ordinal());
		r_layoutParams.topMargin = UiUtils.dip2px(context, 16F);
		LinearLayout bottomLayout = new LinearLayout(context);
		bottomLayout.setLayoutParams(r_layoutParams);
		bottomLayout.setId(LayoutId.FIND_PWD_INPUT_SECOND_CHOICE_ID.ordinal());
		bottomLayout.setGravity(48);
		bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
		ImageView bottomIcon = new ImageView(context);
		ThemeHelper.setImage(bottomIcon, 1073741837);
		bottomIcon.setScaleType(ScaleType.FIT_XY);
		LinearLayout.LayoutParams lr_layoutParams = new LinearLayout.LayoutParams(UiUtils
				.dip2px(context, 9F), UiUtils.dip2px(context, 9F));
		lr_layoutParams.rightMargin = UiUtils.dip2px(context, 8F);
		lr_layoutParams.topMargin = UiUtils.dip2px(context, 5F);
		bottomIcon.setLayoutParams(lr_layoutParams);
		bottomLayout.addView(bottomIcon);
		registerLink = new TextView(context);
		registerLink.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
		registerLink.setGravity(Gravity.CENTER_VERTICAL);
		registerLink.setTextColor(Color.BLACK);
		registerLink.setTextSize(1, TextSizes.normal);
		String text = StringResources.get(StringResources.StringKey.find_pwd_input_tip2);
		SpannableString htmldesc = new SpannableString(text);
		// Only the span of the text given by the index arguments becomes a clickable
		// ColorLinkSpan; tapping it raises callback event 3.
		UiUtils.setClickableText(registerLink, htmldesc, new ColorLinkSpan(), 9, 13, 8, 14);

		bottomLayout.addView(registerLink);
		bottomLayout.setPadding(0, 0, 0, UiUtils.dip2px(context, 10F));
		contentLayout.addView(bottomLayout);

		// The close button is added to the outer layout rather than to contentLayout, so it is
		// placed independently of the stacked rows.
		RelativeLayout.LayoutParams f_layoutParams = new RelativeLayout.LayoutParams(
				UiUtils.dip2px(context, 34F), UiUtils.dip2px(context, 34F));
		f_layoutParams.addRule(5, -1);
		f_layoutParams.leftMargin = UiUtils.dip2px(context, 12F);
		f_layoutParams.topMargin = UiUtils.dip2px(context, 14F);
		closeButton = new ImageView(context);
		closeButton.setLayoutParams(f_layoutParams);
		closeButton.setOnClickListener(buttonClickListener);
		padding = UiUtils.dip2px(context, 4F);
		closeButton.setPadding(padding, padding, padding, padding);
		closeButton.setScaleType(ScaleType.FIT_XY);
		ThemeHelper.setStateImage(closeButton, 1073741877, 1073741878, 1073741878);
		addView(closeButton);
	}

	/**
	 * Shows one error tip at a time. If a tip exists, only its text is replaced. Otherwise a new
	 * layout is placed ABOVE the input row, with a -14dp bottom margin that pulls it down toward
	 * the row, and it holds a TextView that later calls find by id 10001.
	 */
	private void showTip(String tips) {
		if (tipLayout != null) {
			TextView textView = (TextView) tipLayout.findViewById(10001);
			textView.setText(tips);
		} else {
			final RelativeLayout tipLayout = new RelativeLayout(activity);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ABOVE,
					LayoutId.FIND_PWD_INPUT_PHONENUMBER_INPUT_ID.ordinal());
			layoutParams.bottomMargin = UiUtils.dip2px(activity, -14F);

			contentLayout.addView(tipLayout, layoutParams);

			TextView tipView = new TextView(activity);
			tipView.setId(10001);
			tipView.setText(tips);
			tipView.setTextColor(Color.parseColor("#e46052"));
			resourceHelper.setBackground((View) tipView, -1073741766);
			tipView.setPadding(4, 0, 4, 0);
			tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.tip);
			layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			tipLayout.addView(tipView, layoutParams);

			// Starts invisible and becomes visible on a later pass of the UI message queue, after
			// it has been added to the hierarchy.
			tipView.setVisibility(View.INVISIBLE);
			tipView.post(new Runnable() {
				@Override
				public void run() {
					tipView.setVisibility(View.VISIBLE);
				}
			});

			// Stored last, so the next call takes the text-replacement branch.
			this.tipLayout = tipLayout;
		}
	}

	@Override
	public final void hide() {
		setVisibility(View.GONE);
		if (manualLoginProgress != null) {
			manualLoginProgress.hide();
		}

		hideTip();
	}

	// Updates the first hint line; when the account is unknown, offers registration if the name is valid for it.
	final void refreshHint(boolean isExist, boolean force) {
		// Acts only when forced or when the state changes; while typing, the first call with false
		// resets the hint and later calls with false do nothing.
		if (force || lastRegisterCheck != isExist) {
			lastRegisterCheck = isExist;
			if (isExist) {
				boolean nameAvail = false;
				String userName = accountInput.getText().toString();
				Logger.log("LoginModule.", "FindPasswordInputDlg", "to check username for register +++++++ " + userName);
				// A name qualifies only if it has at least 2 characters, is not all digits and
				// does not begin with 360U in any case. An email-shaped name may then have up to
				// 100 characters, and any other name up to 14 letters, digits or underscores. For
				// example, abc_1 qualifies, while 12345, a and a 15-letter plain name do not.
				if (!TextUtils.isEmpty(userName) && userName.length() >= 2
						&& !TextUtils.isDigitsOnly(userName)
						&& !userName.toUpperCase(Locale.getDefault()).startsWith("360U")) {
					if (Pattern
							.matches(
									"^([a-z0-9A-Z_-])+(\\.[a-z0-9A-Z_-]+)*@([a-z0-9A-Z_-])+((\\.\\w{2,3}){1,3})$",
									userName)) {
						nameAvail = userName.length() <= 100;
					} else {
						nameAvail =	userName.length() <= 14
								&& Pattern.matches("[a-z0-9A-Z_]+", userName);
					}
				}
				if (nameAvail) {
					String text = StringResources.get(StringResources.StringKey.find_pwd_input_tip1_2);
					SpannableString html = new SpannableString(text);
					// Registration offer: part of the text becomes a ColorLinkSpan on hintView,
					// and clicking it calls goToRegister with the current input.
					UiUtils.setClickableText(hintView, html, new ColorLinkSpan(), 12, 16, 11, 17);
				} else {
					String text = StringResources.get(StringResources.StringKey.find_pwd_input_tip1_3);
					hintView.setText(text);
				}
			} else {
				String text = StringResources.get(StringResources.StringKey.find_pwd_input_tip1_1);
				hintView.setText(text);
			}
		}
	}

	/**
	 * Makes the panel visible and empties the input. If the map has a non-empty find_pwd_account
	 * entry, the input is filled with it and the cursor placed after its last character; a null
	 * map or a missing entry leaves the input empty. Focus is requested last so the focus listener
	 * opens the keyboard.
	 */
	public final void fillAccount(Map map) {
		setVisibility(View.VISIBLE);
		accountInput.setText("");
		if (map != null) {
			String s = (String) map.get("find_pwd_account");
			if (!TextUtils.isEmpty(s)) {
				accountInput.setText(s);
				int length = s.length();
				Selection.setSelection(accountInput.getText(), length);
			}
		}

		accountInput.requestFocus();
	}

	@Override
	public final void show() {
		setVisibility(View.VISIBLE);
	}

	/**
	 * Link span shared by the hint line and the register line. It draws the link black with no
	 * underline or background highlight, and it picks the tap action by checking which TextView
	 * was tapped.
	 */
	private final class ColorLinkSpan extends BaseClickableSpan {

		private int linkColor = Color.BLACK;

		public ColorLinkSpan() {
			super(0xffffffff);
			linkColor = Color.BLACK;
		}

		@Override
		public final void onClick(final View widget) {
			if (registerLink == widget) {
				if (FindPasswordInputDlg.this.callback != null) {
					FindPasswordInputDlg.this.callback.onEvent(3, null);
				}

			} else if (hintView == widget) {
				String usn = accountInput.getText().toString();
				if (usn == null) {
					usn = "";
				}
				goToRegister(usn);
			}
		}

		@Override
		public final void updateDrawState(final TextPaint ds) {
			ds.setColor(linkColor);
			ds.setUnderlineText(false);
			ds.bgColor = 0;
		}
	}

	/**
	 * Closes the current dialog through the callback, then restarts the same activity class with a
	 * copy of the original extras. It overrides function_code, register_name, callback_id and
	 * bind_target, which keeps the original value or -1 when absent, and waits for a result under
	 * request code 102. A stat event is recorded after the launch.
	 */
	private void goToRegister(String userName) {
		callback.dismiss();
		Intent intent = new Intent(activity, activity.getClass());
		intent.putExtras(this.intent.getExtras());
		intent.putExtra("function_code", 259);
		intent.putExtra("register_name", userName);
		intent.putExtra("callback_id", 0);
		int bindTarget = this.intent.getIntExtra("bind_target", -1);
		Logger.log("LoginModule.", "FindPasswordInputDlg", "bindTarget=" + bindTarget);
		intent.putExtra("bind_target", bindTarget);
		activity.startActivityForResult(intent, 102);
		QHStatDo.event("360sdk_login_reg_ui_show", null);
	}

	/**
	 * Maps known server error numbers to local messages; any other number returns errmsg
	 * unchanged, which may be empty, so the caller supplies a fallback. For example, 1036 gives
	 * the account-not-exist text whatever the server sent.
	 */
	private static String serverErrorText(int errno, String errmsg) {
			switch (errno) {
			case 1030:
				errmsg=StringResources
				.get(StringResources.StringKey.serverret_account_empty);
				break;
			case 1034:
				errmsg=StringResources
				.get(StringResources.StringKey.serverret_account_length);
				break;
			case 1036:
				errmsg=StringResources
				.get(StringResources.StringKey.serverret_account_not_exist);
				break;	
			case 1090:
				errmsg=StringResources
				.get(StringResources.StringKey.serverret_pwd_set_toomuch_times);
				break;	
			case 1350:
				errmsg=StringResources
				.get(StringResources.StringKey.serverret_smscode_empty);
				break;
			case 1351:
				errmsg=StringResources
				.get(StringResources.StringKey.serverret_smscode_wrong);
				break;
			case 1353:
				errmsg=StringResources
				.get(StringResources.StringKey.serverret_smscode_wrong_toomuch_times);
				break;
		}

		return errmsg;
	}

	/**
	 * Checks the input locally, shows the first rule that fails as a tip, and only then starts the
	 * server lookup; nothing happens when UiUtils.checkNetwork returns false. Input outside 2 to
	 * 100 characters is rejected first. Numeric input must then be exactly 11 digits and pass the
	 * phone format check. Other input must be an email of at most 100 characters, or a plain name
	 * of at most 14 characters with none of the characters that hasSpecialChar rejects.
	 */
	private void checkAccount() {
		if (UiUtils.checkNetwork(activity,
				StringResources.get(StringResources.StringKey.network_not_connected))) {
			String llogin = accountInput.getText().toString();
			this.phoneNumber = "";
			if (TextUtils.isEmpty(llogin)) {
				showTip(StringResources.get(StringResources.StringKey.serverret_account_empty));
			} else if(llogin.length()<2 || llogin.length()>100) {
					showTip(StringResources.get(StringResources.StringKey.serverret_account_length));
			}else {
				if (UiUtils.isNumeric(llogin)) {
					if (llogin.length() != 11) {
						showTip(StringResources.get(StringResources.StringKey.serverret_account_length));
						return;
					}
					if (!UiUtils.isPhoneNumber(llogin)) {
						showTip(StringResources.get(StringResources.StringKey.serverret_account_format_wronge));
						return;
					}
				} else {
					Logger.log("LoginModule.", "FindPasswordInputDlg",
							(new StringBuilder("to check username +++++++ ")).append(llogin).toString());
					String tips = null;
					if (TextUtils.isEmpty(llogin)) {
						tips = StringResources
								.get(StringResources.StringKey.reg_name_empty);
					} else if (llogin.length() < 2) {
						tips = String
								.format(
										StringResources.get(StringResources.StringKey.reg_name_too_short),
										new Object[] { Integer.valueOf(minNameLength) });
					} else if (Pattern
							.matches(
									"^([a-z0-9A-Z_-])+(\\.[a-z0-9A-Z_-]+)*@([a-z0-9A-Z_-])+((\\.\\w{2,3}){1,3})$",
									llogin)) {
						if (llogin.length() > 100)
							tips = String
									.format(
											StringResources.get(StringResources.StringKey.reg_mail_too_long),
											new Object[] { Integer.valueOf(100) });
					} else {
						// Example: abcdefghijklmno has 15 characters and no @, so it stops here
						// with the 14-character message; abc<d passes the length test but is
						// stopped by hasSpecialChar.
						if (llogin.length() > 14)
							tips = String
									.format(
											StringResources.get(StringResources.StringKey.reg_name_too_long),
											new Object[] { Integer.valueOf(14) });
						else if (hasSpecialChar(llogin))
							tips = StringResources
									.get(StringResources.StringKey.reg_name_with_special);
					}
					if (tips != null) {
						showTip(tips);
						return;
					}
				}
				// The keyboard is hidden and the progress view shown before the request; the
				// result handling hides the progress again, and in the SMS branch only once the
				// SMS response arrives.
				UiUtils.hideSoftInput(activity);
				manualLoginProgress.showWithTips("正在验证...");

				(new AsyncTask<Void, Void, String>() {

					// Runs off the UI thread. Any exception is swallowed and yields null, which
					// onPostExecute treats like an empty response.
					private String requestAccountInfo() {
						String result = null;
								try {
									IntentHelper.parse(intent);
									String networkUrl = ProfilePhotoHelper.buildUrl(activity,
											accountInput.getText().toString(), "q");
									result = HttpAgent.get(
											FindPasswordInputDlg.this.activity, networkUrl);
								} catch (Exception e) {
								}

						return result;
					}

					@Override
					protected final String doInBackground(final Void params[]) {
						return requestAccountInfo();
					}

					@Override
					protected final void onPostExecute(final String response) {

						// Collects the message to show; it stays null or empty when only a toast
						// is wanted or when nothing should be shown.
						String tips = null;
						if (!TextUtils.isEmpty(response))
							try {
								JSONObject reply = new JSONObject(response);
								int errno = reply.getInt("errno");
								// On success the tip defaults to a fixed not-bound message, shown
								// only if no number is found. data and secmobile are JSON text
								// nested inside strings, each parsed again, and secmobile.number
								// becomes phoneNumber.
								if (errno == 0) {
									String data = reply.getString("data");
									tips = "该帐号未绑定手机号码";
									if (!TextUtils.isEmpty(data)) {
										JSONObject jsondata = new JSONObject(
												data);
										String secmobile = jsondata
												.getString("secmobile");
										if (!TextUtils.isEmpty(secmobile)) {
											JSONObject jsonsecmobile = new JSONObject(
													secmobile);
											phoneNumber = jsonsecmobile
													.getString("number");
										}
									}
								} else {
									manualLoginProgress.hide();
									// Error 1036 for a non-numeric account switches the hint to
									// the registration offer instead of showing a tip; numeric
									// input with 1036 falls through to the normal error text.
									if (1036 == errno
											&& !UiUtils
													.isNumeric(accountInput.getText()
															.toString())) {
										refreshHint(true, false);
										return;
									}
									String errmsg = reply
											.optString("errmsg");
									tips = serverErrorText(errno,
											errmsg);
									if (TextUtils.isEmpty(tips))
										tips = "验证失败";
								}
							} catch (Exception e) {
								ErrorLog.error("FindPasswordInputDlg", "find pwd res error!",
														e);
								// Empty tip, so only the toast reports a reply that could not be
								// read.
								tips = "";
								ToastUtil.show(activity,
										StringResources
												.get(StringResources.StringKey.io_exception), 0);
							}
						else
							tips = "验证失败";

						// A found number moves on to requesting an SMS code and keeps the progress
						// view up; otherwise the progress is hidden and any non-empty tip is
						// shown.
						if (!TextUtils.isEmpty(phoneNumber)) {
							SmsCodeRequest smsCodeRequest = new SmsCodeRequest(
									activity, userName);
							// Both the bound number and the typed account are compared with the
							// device's own number, so typing the device number as the account also
							// counts as a match.
							phoneMatchesAccount = isBoundPhone(new String[] {
									phoneNumber, accountInput.getText().toString() });
							smsCodeRequest.requestSmsCode(phoneNumber,
									phoneMatchesAccount, true, new ResponseCallback() {

										@Override
										public final void onResponse(String smsResponse) {
													manualLoginProgress.hide();
													try {
														JSONObject smsReply = new JSONObject(smsResponse);
														int errno = smsReply.getInt("errno");
														if (errno == 0) {
															Map<String, Object> map = new HashMap<String, Object>();
															map.put("phone_number", phoneNumber);
															map.put("login_account", accountInput.getText()
																	.toString());
															if (phoneMatchesAccount) {
																map.put("sms_wait_cost", "8");
															}
															// The event code depends on whether the reply
															// carries the code itself: 10 with smscode added to
															// the map, 11 without it.
															if (smsReply.has("smscode")) {
																map.put("smscode", smsReply.getString("smscode"));
																callback.onEvent(10, map);
															} else {
																callback.onEvent(11, map);
															}
														} else {
															// The server message is shown as is; getString
															// throws if errmsg is missing, which lands in the
															// catch and shows the generic toast.
															String msg = smsReply.getString("errmsg");
															showTip(msg);
														}
													} catch (Exception e) {
														ErrorLog.error("FindPasswordInputDlg", "find pwd res2 error!", e);
														ToastUtil
																.show(activity,
																		StringResources
																				.get(StringResources.StringKey.io_exception),
																		0);
													}
												}
									});
						} else {
							manualLoginProgress.hide();
							if (!TextUtils.isEmpty(tips)) {
								showTip(tips);
							}
						}
					}

				}).execute(new Void[0]);
			}
		}
	}

	// True if any of the numbers ends with this device's 11-digit phone number.
	private boolean isBoundPhone(String[] phoneNumberList) {
		boolean bound = false;
		if (phoneNumberList == null || phoneNumberList.length <= 0) {
			return bound;
		}

		String current = UiUtils.getDevicePhoneNumber(activity);
		// With no device number there is no match, whatever the list holds.
		if (TextUtils.isEmpty(current)) {
			return bound;
		}

		for (String phone : phoneNumberList) {
			if (TextUtils.isEmpty(phone) || phone.length() < 11) {
				continue;
			}

			// Only the last 11 characters are compared, so 0012345678901 matches a device number
			// 12345678901; entries shorter than 11 characters are skipped.
			String lastEleven = phone.substring(phone.length() - 11, phone.length());
			if (lastEleven.equals(current)) {
				bound = true;
				break;
			}
		}

		return bound;
	}

	/**
	 * Shared by the submit and close buttons and dispatched on the clicked view: submit runs
	 * checkAccount, and close raises callback event 2 when a callback is set.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

				@Override
				public final void onClick(final View view) {
					if (submitButton == view) {
						checkAccount();
					} else if (closeButton == view) {
						if (callback != null) {
							callback.onEvent(2, null);
						}
					} else if (registerLink == view) {
						if (callback != null) {
							callback.onEvent(3, null);
						}
					}
				}
			};

	/**
	 * Scans the characters in order and stops at the first of = % < > ' " & ^. For example, a&b
	 * returns true at index 1, and an empty name returns false without any character being tested.
	 */
	private static boolean hasSpecialChar(String name) {
		boolean hasSpecial = false;
		char chars[] = name.toCharArray();
		int length = chars.length;
		int i = 0;
		do {
			if (i >= length) {
				break;
			}
			if (chars[i] == '=' || chars[i] == '%' || chars[i] == '<'
					|| chars[i] == '>' || chars[i] == '\'' || chars[i] == '"'
					|| chars[i] == '&' || chars[i] == '^') {
				hasSpecial = true;
				break;
			}

			i++;
		} while (true);

		return hasSpecial;
	}

	/**
	 * Removes the tip from the layout and clears the field, so the next showTip builds a fresh
	 * one; does nothing when no tip is shown.
	 */
	private void hideTip() {
		if (tipLayout != null) {
			contentLayout.removeView(tipLayout);
			tipLayout = null;
		}
	}

	/**
	 * Must be called before any check runs, because checkAccount and its response handlers use the
	 * progress view without a null check.
	 */
	public void setManualLoginProgress(ManualLoginProgress manualLoginProgress) {
		this.manualLoginProgress = manualLoginProgress;
	}
}

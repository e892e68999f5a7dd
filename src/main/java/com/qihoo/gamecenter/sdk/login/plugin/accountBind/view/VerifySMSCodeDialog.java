/*
 * Builds a panel for checking an SMS code sent to a phone: a message line, a six-digit numeric
 * input with a clear icon, a resend button that counts down from 120 seconds, and a submit button.
 * show(Map) stores the phone numbers, puts the masked number in the message and starts the
 * countdown. The resend button asks SmsCodeRequest for a new code, fills the input if the reply
 * carries one and restarts the countdown. submit() only checks the input locally and reports step
 * 5 through stepCallback; registerAccount() then sends phoneNumber and the stored smsCode over
 * HTTP and reports step 6 or step 4, passing the reply JSON to the registered listeners. smsCode,
 * phoneNumber, the countdown fields and errorView are shared state between these paths.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view.VerifyProgress;
import com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view.ViewId;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginListener;
import com.qihoo.gamecenter.sdk.login.plugin.request.ResponseCallback;
import com.qihoo.gamecenter.sdk.login.plugin.request.SmsCodeRequest;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.DialogListener;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.api.AccountApi;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpAgent;
import com.qihoo.gamecenter.sdk.login.plugin.theme.ThemeHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountStore;
import com.qihoo.gamecenter.sdk.login.plugin.util.ErrorLog;
import com.qihoo.gamecenter.sdk.login.plugin.utils.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifySMSCodeDialog extends RelativeLayout {

	protected Activity activity;

	protected String tag;

	protected Intent intent;

	LoginListener stepCallback;

	private RelativeLayout contentLayout;

	protected TextView messageView;

	protected View.OnClickListener clickListener;

	private CustButton actionButton;

	protected CustEditText smsCodeInput;

	/**
	 * Last code taken from the input at submit, set from a resend reply, or cleared by the clear
	 * icon and reset(); registerAccount() sends this value, and the focus listener writes it back
	 * into the field.
	 */
	protected String smsCode;

	protected CustButton refreshButton;

	/**
	 * The tip row that showError() builds; null means no error is shown, and hideError() sets it
	 * back to null so the next error builds a new row.
	 */
	private View errorView;

	protected ImageView clearButton;

	/**
	 * Number received in show(); the resend request and registration both send it, and a later
	 * show() with the same number returns early.
	 */
	private String phoneNumber;
	private String localPhoneNumber;

	private Handler handler;
	/**
	 * Seconds left before resend is enabled again; tickCountdown() shows the value, then
	 * decrements it once per second.
	 */
	private int countdown;
	private boolean resendPending;

	/**
	 * DialogListener instances in insertion order; addListener() keeps out duplicates.
	 */
	ArrayList listeners;
	/**
	 * True while a tickCountdown() chain is posted, so that startCountdown() and show() do not
	 * start a second chain that would make the countdown fall twice per second.
	 */
	private boolean countingDown;
	protected ThemeHelper themeHelper;
	/**
	 * Progress overlay set through setVerifyProgress(); registerAccount() uses it without a null
	 * check, so it must be set first.
	 */
	VerifyProgress verifyProgress;

	public VerifySMSCodeDialog(Activity activity, String tag, Intent intent,
			LoginListener stepCallback) {
		super(activity);
		// A Handler made with no arguments uses the looper of the thread that creates this view,
		// so countdown ticks run on that thread.
		this.handler = new Handler();
		this.countdown = 120;
		this.resendPending = false;
		this.countingDown = false;
		this.clickListener = new View.OnClickListener() {
			public final void onClick(View v) {
				// One listener serves both buttons: the action button submits, and the refresh
				// button requests a new code.
				if (actionButton == v) {
					submit();
				} else if (refreshButton == v) {
					AccountStore.putBoolean(activity, "gamecenter_sdk_plugin_key_refuse_bind", false);

					String errorTip = StringResources
							.getString(StringResources.StringKey.network_not_connected);

					// With no network, checkNetwork is passed the tip text and the click does
					// nothing more.
					if (!UiUtils.checkNetwork(activity, errorTip)) {
						return;
					} else {
						SmsCodeRequest request = new SmsCodeRequest(
								getContext(), null);
						// The second argument is true only when the number from show() equals the
						// local number; a null phoneNumber here would throw, so show() must have
						// been given a number first.
						request.send(
								phoneNumber,
								phoneNumber.equals(localPhoneNumber),
								false,
								new ResponseCallback() {
									public final void onResponse(
											String responseResult) {

										// An empty reply is handled like a wrong phone number.
										if (TextUtils.isEmpty(responseResult)) {
											String errorMessage = StringResources
													.getString(StringResources.StringKey.verify_phone_number_wrong);
											showError(errorMessage);

											return;
										} else {

											try {
												JSONObject jsonObject = new JSONObject(
														responseResult);

												int errno = jsonObject
														.getInt("errno");

												// errno 0 means the code was sent; a reply that also
												// carries "smscode" fills the field and the stored
												// code, and the countdown restarts in both cases.
												if (errno == 0) {

													String smsCode = jsonObject
															.optString(
																	"smscode",
																	"");
													if (!TextUtils
															.isEmpty(smsCode)) {
														VerifySMSCodeDialog.this.smsCode = smsCode;
														smsCodeInput
																.setText(smsCode);
													}
													startCountdown();

												} else {

													String errorMessage = jsonObject
															.getString("errmsg");
													// A non-zero errno with an empty errmsg falls back
													// to the wrong-number text.
													if(TextUtils.isEmpty(errorMessage)){
														errorMessage = StringResources
																.getString(StringResources.StringKey.verify_phone_number_wrong);
													}
													showError(errorMessage);
												}

											} catch (Exception e) {
												// Any failure while parsing, such as a missing errno
												// (getInt throws), shows the same fallback text.
												ErrorLog.error("VerifySMSCodeDialog",
														"on click error!", e);

												String errorMessage = StringResources
														.getString(StringResources.StringKey.verify_phone_number_wrong);
												showError(errorMessage);
											}
										}
									}

								});

					}

				}

			}
		};
		this.listeners = new ArrayList();
		this.activity = activity;
		this.tag = tag;
		this.intent = intent;
		this.stepCallback = stepCallback;

		this.themeHelper = ThemeHelper.getInstance(this.activity);

		setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		this.contentLayout = new RelativeLayout(activity);

		this.contentLayout
				.setLayoutParams(new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(this.contentLayout);
		this.contentLayout.addView(createMessageView(activity));
		this.contentLayout.addView(createInputRow(activity));
		RelativeLayout.LayoutParams relativeParam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Rule 3 is RelativeLayout.BELOW, so the action row sits 16dp under the input row found by
		// its ViewId ordinal.
		relativeParam.addRule(3, ViewId.VERIFY_SMS_CODE_INPUT_ID.ordinal());
		relativeParam.topMargin = UiUtils.dip2px(activity, 16.0F);
		LinearLayout actionRow = new LinearLayout(activity);
		actionRow.setLayoutParams(relativeParam);
		// Orientation 0 is horizontal and gravity 17 is CENTER.
		actionRow.setOrientation(0);
		actionRow.setGravity(17);
		actionRow
				.setId(ViewId.VERIFY_SMS_CODE_ACTION_ID.ordinal());
		actionButton = new CustButton(activity);
		actionButton
				.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, UiUtils.dip2px(this.activity,
								47.0F)));
		actionButton.setGravity(17);
		actionButton.setTextColor(-1);
		actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.actionButton);
		actionButton
				.setText(StringResources
						.getString(StringResources.StringKey.verify_sms_code_action));
		actionButton.initStyle();
		actionButton.initBackground();
		actionButton.setOnClickListener(this.clickListener);
		ThemeHelper.applyDrawable(this.actionButton, -1073741764, -1073741763,
				-1073741763);
		actionRow.addView(this.actionButton);
		this.contentLayout.addView(actionRow);
		return;
	}

	private void showError(String message) {
		// Once the tip row exists, later errors only change its text through the TextView with id
		// 10001.
		if (this.errorView != null) {
			TextView tipText = (TextView) this.errorView
					.findViewById(10001);
			tipText.setText(message);
		} else {
			RelativeLayout tipRow = new RelativeLayout(
					this.activity);
			RelativeLayout.LayoutParams tipRowParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Rule 2 is RelativeLayout.ABOVE, so the tip row sits just over the input row.
			tipRowParams.addRule(2,
					ViewId.VERIFY_SMS_CODE_INPUT_ID.ordinal());
			this.contentLayout.addView(tipRow, tipRowParams);
			TextView tipText = new TextView(this.activity);
			tipText.setId(10001);
			tipText.setText(message);
			tipText.setTextColor(Color.parseColor("#e46052"));
			ThemeHelper.applyDrawable(tipText, -1073741766);
			tipText.setPadding(4, 0, 4, 0);
			tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.tip);
			tipRow.addView(tipText,
					new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			// The tip is added invisible and made visible by a posted Runnable, so it appears on a
			// later pass of the message loop, not during addView.
			tipText.setVisibility(View.INVISIBLE);
			tipText.post(new Runnable() {
				public final void run() {
					tipText.setVisibility(View.VISIBLE);
				}
			});
			this.errorView = tipRow;
		}
	}

	protected TextView createMessageView(Context context) {
		CustomTextView textView = new CustomTextView(context);
		RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		messageParams.topMargin = UiUtils.dip2px(context, 18.0F);
		messageParams.bottomMargin = UiUtils.dip2px(context, 18.0F);
		messageParams.addRule(3,
				ViewId.VERIFY_SMS_CODE_TITLE_ID.ordinal());
		this.messageView = textView;
		this.messageView.setLayoutParams(messageParams);
		this.messageView.setId(ViewId.VERIFY_SMS_CODE_MESSAGE_ID.ordinal());
		this.messageView.setGravity(16);
		// A non-empty "check_message" extra in the intent replaces the default message text.
		String checkMessage = this.intent.getStringExtra("check_message");
		this.messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.message);
		if (TextUtils.isEmpty(checkMessage)) {
			this.messageView
					.setText(StringResources
							.getString(StringResources.StringKey.verify_sms_code_message));
		} else {
			this.messageView.setText(checkMessage);
		}
		this.messageView.setTextColor(-16777216);
		return this.messageView;
	}

	protected final void hideError() {
		// The row is removed from the layout instead of hidden, which is why showError() checks
		// errorView for null.
		if (this.errorView != null) {
			this.contentLayout.removeView(this.errorView);
			this.errorView = null;
		}
	}

	public final void addListener(DialogListener listener) {
		// A listener that is already in the list is not added again, so notifyListeners() calls
		// each one once.
		if ((this.listeners != null) && (!this.listeners.contains(listener))) {
			this.listeners.add(listener);
		}
	}

	public final void setDialogListener(DialogListener listener) {
		addListener(listener);
	}

	/**
	 * Makes the panel visible, then with data: a number of 11 or more characters is masked into
	 * the message; a repeat of the current number returns before the countdown is touched; a new
	 * number resets countdown to 120 and stores both numbers.
	 */
	public final void show(Map data) {
		setVisibility(View.VISIBLE);
		if (data != null) {
			String number = (String) data.get("phoneNumber");
			if (!TextUtils.isEmpty(number) && (number.length() >= 11)) {
				this.messageView.setText(maskPhoneNumber(number));
			}
			// For a repeat number the countdown already running goes on unchanged, and no new
			// chain is started.
			if (!TextUtils.isEmpty(this.phoneNumber)
					&& (this.phoneNumber.equals(number))) {
				return;
			}
			this.countdown = 120;
			this.phoneNumber = number;
			this.localPhoneNumber = ((String) data
					.get("localPhoneNumber"));
		}
		// A null map skips straight here, and the countdown starts only when no chain is running.
		if (!this.countingDown) {
			startCountdown();
		}
	}

	/**
	 * Disables resend and resets the counter to 120; if a chain is already running it keeps going
	 * from the new value, so a successful resend mid-count starts the full 120 seconds again.
	 */
	private void startCountdown() {
		if (this.refreshButton != null) {
			this.refreshButton.setEnabled(false);
			this.countdown = 120;
			if (!this.countingDown) {
				tickCountdown();
			}
		}
	}

	/**
	 * Keeps all but the middle four of the last eight characters: for "12345678901" (length 11),
	 * lastFour is "8901" and the prefix is substring(0, 3) "123", giving "123****8901", which is
	 * then put into the verify_sms_code_message_1 format.
	 */
	private static String maskPhoneNumber(String phoneNumber) {
		String masked = "";
		try {
			int length = phoneNumber.length();
			String lastFour = phoneNumber.substring(length - 4);
			masked = phoneNumber.substring(0, length - 8) + "****" + lastFour;
			masked = String
					.format(StringResources
							.getString(StringResources.StringKey.verify_sms_code_message_1),
							new Object[] { masked });
		} catch (Exception ex) {
			// Numbers shorter than 8 characters make substring throw, and the result is then an
			// empty string; show() only calls this for 11 or more characters.
			ErrorLog.error("VerifySMSCodeDialog", "get format string error!", ex);
			masked = "";
		}
		return masked;
	}

	/**
	 * Each call either ends the countdown, re-enabling resend with the plain label, or shows the
	 * current value and posts itself again after one second.
	 */
	private void tickCountdown() {
		if (this.countdown <= 0) {
			this.countingDown = false;
			this.refreshButton.setEnabled(true);
			String refreshText = StringResources
					.getString(StringResources.StringKey.verify_sms_code_refresh);
			this.refreshButton.setText(refreshText);
		} else {
			this.countingDown = true;
			String refreshText = StringResources
					.getString(StringResources.StringKey.verify_sms_code_refresh);
			// The post-decrement shows the value before subtracting: with countdown 120 the label
			// ends "(120s)" and the field becomes 119, so labels run 120 down to 1, and the button
			// is enabled on the next tick, about 120 seconds after the first.
			String label = refreshText + "\n("
					+ Integer.toString(this.countdown--) + "s)";
			this.refreshButton.setText(label);
			this.handler.postDelayed(new Runnable() {
				public final void run() {
					tickCountdown();
				}
			}, 1000L);
		}
	}

	/**
	 * Builds the input row under the message: a bordered box holding the label, the code field and
	 * the clear icon, with the 80dp-wide resend button on its right.
	 */
	protected LinearLayout createInputRow(Context context) {
		RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, UiUtils.dip2px(context, 47.0F));
		rowParams.addRule(3,
				ViewId.VERIFY_SMS_CODE_MESSAGE_ID.ordinal());
		LinearLayout row = new LinearLayout(context);
		row.setLayoutParams(rowParams);
		row
				.setId(ViewId.VERIFY_SMS_CODE_INPUT_ID.ordinal());
		row.setGravity(16);
		row.setOrientation(0);
		LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Weight 1 lets the input box take the width the fixed-width resend button leaves over;
		// inside it the field has width 0 and weight 1, so it fills the space between the label
		// and the icon.
		boxParams.weight = 1.0F;
		boxParams.rightMargin = UiUtils.dip2px(context, 6.0F);
		LinearLayout inputBox = new LinearLayout(context);
		inputBox.setLayoutParams(boxParams);
		LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT);
		inputParams.weight = 1.0F;
		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		inputBox.setOrientation(0);
		ThemeHelper.applyDrawable(inputBox,
				-1073741801);
		inputBox.setPadding(UiUtils.dip2px(context, 6.0F), 0,
				UiUtils.dip2px(context, 6.0F), 0);
		inputBox.setGravity(16);
		TextView label = new TextView(context);
		label.setTextColor(-16777216);
		label.setText(StringResources
				.getString(StringResources.StringKey.sms_code));
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.input);
		inputBox.addView(label, labelParams);
		this.smsCodeInput = new CustEditText(context);
		this.smsCodeInput.setTextColor(-16777216);
		this.smsCodeInput.setSingleLine(true);
		this.smsCodeInput.setHint(StringResources
				.getString(StringResources.StringKey.verify_sms_code_hint));
		InputFilter[] filters = new InputFilter[1];
		// The filter allows at most six characters, so only shorter codes reach submit()'s length
		// check.
		filters[0] = new InputFilter.LengthFilter(6);
		this.smsCodeInput.setFilters(filters);
		this.smsCodeInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				TextSizes.input);
		this.smsCodeInput.setBackgroundColor(0);
		this.smsCodeInput.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
		this.smsCodeInput.setPadding(0, 0, 0, 0);
		this.smsCodeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		this.smsCodeInput.initImeStyle();
		this.smsCodeInput.initInputStyle();
		this.smsCodeInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public final boolean onEditorAction(TextView textview,
							int actionId, KeyEvent keyEvent) {
						// IME_NULL is also accepted, so Enter-key events submit too. Returning false
						// leaves the default editor handling in place.
						if ((actionId == EditorInfo.IME_ACTION_DONE) || (EditorInfo.IME_NULL == actionId)) {
							// Done or Enter submits only when the field holds text.
							if (!TextUtils.isEmpty(smsCodeInput.getText().toString())) {
								submit();
							}
						}
						return false;
					}
				});
		this.smsCodeInput.initCursor();
		this.smsCodeInput.initSelection();
		this.smsCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public final void onFocusChange(View view, boolean hasFocus) {
				// On focus the window asks for the soft keyboard; a stored code replaces the field
				// text with the cursor at its end and shows the clear icon, otherwise the cursor
				// goes to 0 and the icon is hidden.
				if(hasFocus){
					((Activity)activity).getWindow()
					.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					
					if (TextUtils.isEmpty(smsCode)) {
						smsCodeInput.setSelection(0);
						clearButton.setVisibility(View.GONE);
					} else {
						smsCodeInput.setText(smsCode);
						smsCodeInput.setSelection(smsCode.length());
						clearButton.setVisibility(View.VISIBLE);
					}
					if (imm != null) {
						imm.showSoftInput(smsCodeInput, InputMethodManager.SHOW_IMPLICIT);
					}
					
				}

			}
		});
		this.clearButton = new ImageView(context);
		ThemeHelper.applyDrawable(this.clearButton,
				1073741835);
		this.clearButton.setVisibility(View.GONE);
		// Clearing empties both the field and the stored code, so a later focus change does not
		// put the old code back.
		this.clearButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View view) {
				hideError();
				smsCodeInput.setText("");
				smsCode = "";
			}
		});
		this.smsCodeInput.initStyle();
		this.smsCodeInput.initBackground();
		// The clear icon is shown exactly while the field has text, and any non-empty edit removes
		// the current error tip.
		this.smsCodeInput.addTextChangedListener(new TextWatcher() {
			public final void afterTextChanged(Editable editable) {
				if (!TextUtils.isEmpty(editable)) {
					hideError();
				}
			}

			public final void beforeTextChanged(CharSequence s,
					int start, int count, int after) {
			}

			public final void onTextChanged(CharSequence s, int start,
					int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}
		});
		inputBox.addView(this.smsCodeInput, inputParams);
		inputBox.addView(clearButton,
				new LinearLayout.LayoutParams(UiUtils.dip2px(context, 20.0F),
						UiUtils.dip2px(context, 20.0F)));
		row.addView(inputBox);
		LinearLayout.LayoutParams refreshParams = new LinearLayout.LayoutParams(
				UiUtils.dip2px(context, 80.0F), LayoutParams.MATCH_PARENT);
		this.refreshButton = new CustButton(context);
		this.refreshButton.setLayoutParams(refreshParams);
		this.refreshButton.setGravity(17);
		this.refreshButton.setTextColor(Color.parseColor("#BBB7B3"));
		this.refreshButton.setText("重新获取");
		this.refreshButton.initStyle();
		this.refreshButton.initBackground();
		this.refreshButton.setOnClickListener(this.clickListener);
		this.refreshButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				TextSizes.tip);
		this.refreshButton
				.setId(ViewId.VERIFY_SMS_CODE_REFRESH_ID.ordinal());
		ThemeHelper.applyDrawable(this.refreshButton,
				-1073741817, -1073741816,
				-1073741818);
		row.addView(this.refreshButton);
		return row;
	}

	/**
	 * Hides the panel, its error and its progress, and empties the stored code and field; the
	 * resend countdown is not stopped here.
	 */
	public final void reset() {
		hideError();
		setVisibility(View.GONE);
		if (this.verifyProgress != null) {
			this.verifyProgress.hide();
		}
		this.smsCode = "";
		this.smsCodeInput.setText(this.smsCode);
	}

	/**
	 * Passes the same map to every listener in insertion order; an empty list does nothing.
	 */
	public final void notifyListeners(Map result) {
		if (this.listeners != null) {
			Iterator iterator = this.listeners.iterator();
			while (iterator.hasNext()) {
				((DialogListener) iterator.next()).onResult(result);
			}
		}
	}

	/**
	 * Reads the field into smsCode, then checks in order: network, empty, non-numeric, length
	 * other than 6, stopping at the first failure with its own tip.
	 */
	protected final void submit() {

		AccountStore.putBoolean(activity, "gamecenter_sdk_plugin_key_refuse_bind", false);
		
		hideError();

		this.smsCode = smsCodeInput.getText().toString();

		Logger.debug("LoginModule.", "VerifySMSCodeDialog", "phone number is "
				+ phoneNumber);
		Logger.debug("LoginModule.", "VerifySMSCodeDialog", "sms code length is "
				+ smsCode.length());

		String errorTip = StringResources
				.getString(StringResources.StringKey.network_not_connected);

		if (!UiUtils.checkNetwork(activity, errorTip)) {

			return;

		} else if (TextUtils.isEmpty(smsCode)) {

			errorTip = StringResources
					.getString(StringResources.StringKey.error_empty_sms_code);

			showError(errorTip);

			return;

		} else if (!UiUtils.isNumeric(smsCode)) {

			errorTip = StringResources
					.getString(StringResources.StringKey.error_invaid_sms_code);

			showError(errorTip);

			return;

		} else if (smsCode.length() != 6) {

			// For example "12345" passes the empty and numeric checks and stops here with the
			// length tip.
			errorTip = StringResources
					.getString(StringResources.StringKey.error_invaid_sms_code_len);

			showError(errorTip);

			return;

		} else {

			// Passing all checks only reports step 5; registration itself happens in
			// registerAccount().
			stepCallback.onStep(5, null);
		}
	}

	/**
	 * Sends phoneNumber and the stored smsCode to the register URL off the main thread;
	 * verifyProgress must have been set, since it is used here without a check.
	 */
	public final void registerAccount() {

		UiUtils.hideSoftInput(activity);

		verifyProgress
				.showTips(StringResources
						.getString(StringResources.StringKey.verify_phone_number_progress));

		new AsyncTask() {

			// The URL is built from AccountApi with UserInfo's register parameters, and
			// HttpAgent.get returns the reply body as the task result.
			protected final Object doInBackground(Object[] params) {
				String url = AccountApi.buildRegisterUrl(activity, phoneNumber, smsCode,
						UserInfo.getRegisterParam());
				return HttpAgent.get(activity, url);
			}

			// onPostExecute runs on the main thread, so the views and stepCallback can be updated
			// here.
			protected final void onPostExecute(Object result) {

				String responseString = (String) result;

				Logger.debug("LoginModule.", "VerifySMSCodeDialog",
						"registerWithPhoneAndSmsCode result is"
								+ responseString);

				String errorTip = StringResources
						.getString(StringResources.StringKey.error_timeout);

				// An empty reply is treated as a timeout: hide progress, report step 4 and show
				// the timeout tip.
				if (TextUtils.isEmpty(responseString)) {

					verifyProgress.hide();
					stepCallback.onStep(4, null);

					showError(errorTip);

					return;
				} else {

					try {

						JSONObject jsonObject = new JSONObject(responseString);

						// A reply without errno throws JSONException here and ends in the catch
						// below.
						int errorNoValue = jsonObject.getInt("errno");

						Logger.debug("LoginModule.", "VerifySMSCodeDialog",
								"errno  is " + errorNoValue);

						// On success the number is saved, a loading state shows for one second,
						// then step 6 is reported and listeners get the reply JSON under "result".
						if (errorNoValue == 0) {

							UserInfo.savePhoneNumber(phoneNumber);

							final String registerInfo = jsonObject.toString();

							verifyProgress
									.showLoading(StringResources
											.getString(StringResources.StringKey.verify_sms_code_progress));

							verifyProgress.postDelayed(new Runnable() {
								public final void run() {
									verifyProgress.hide();

									stepCallback
											.onStep(6, null);

									Map saveParam = new HashMap();
									saveParam.put("result", registerInfo);

									// Listeners are notified only if there are any, though
									// notifyListeners() also copes with an empty list.
									if (listeners != null
											&& listeners.size() != 0) {

										notifyListeners(saveParam);

									}

								}

							}, 1000);

						} else {

							if (!resendPending) {

								// The error tip depends on errno, starting from the timeout text.
								switch (errorNoValue) {
								// These four codes keep the timeout text.
								case 1029:
								case 1033:
								case 1041:
								case 1042:

									break;

								case 1350:
									errorTip = StringResources
											.getString(StringResources.StringKey.error_invaid_sms_code_server);
									break;

								case 1351:
									errorTip = StringResources
											.getString(StringResources.StringKey.error_invaid_sms_code_server);
									break;

								case 1353:
									errorTip = StringResources
											.getString(StringResources.StringKey.error_try_sms_code_too_more_server);
									break;

								// Other codes show the server's errmsg; if it is missing,
								// getString throws and the catch shows the timeout text.
								default:
									errorTip = jsonObject.getString("errmsg");
									break;
								}

								verifyProgress.hide();

								stepCallback.onStep(4,
										null);

								showError(errorTip);

							} else {

								verifyProgress.postDelayed(new Runnable() {

									public final void run() {
										verifyProgress
												.showLoading(StringResources
														.getString(StringResources.StringKey.verify_sms_code_progress));
										verifyProgress
												.postDelayed(new Runnable() {
													public final void run() {
														verifyProgress.hide();
														String errorTip = "DBG";
														verifyProgress.hide();
														stepCallback.onStep(4, null);
														showError(errorTip);
													}
												}, 5000L);

									}
								}, 5000L);

							}

							// For a non-zero errno, listeners get the reply JSON right away,
							// whichever tip was chosen above.
							Map saveParam = new HashMap();

							saveParam.put("result", jsonObject.toString());

							notifyListeners(saveParam);
						}

					} catch (JSONException e) {
						// Text that is not JSON, or lacks errno, ends the same way as an empty
						// reply: step 4 and the timeout tip.
						ErrorLog.error("VerifySMSCodeDialog",
								"verify sms code res error!", e);

						verifyProgress.hide();

						stepCallback.onStep(4, null);

						showError(errorTip);

						return;
					}

				}

			}

		}.execute(new Void[0]);
	}
	
	
	/**
	 * Must be called before registerAccount(); reset() skips the progress when none has been set.
	 */
	public void setVerifyProgress(VerifyProgress verifyProgress){
		this.verifyProgress = verifyProgress ;
	}
	

}

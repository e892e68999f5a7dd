/*
 * Builds a fixed-width card that asks the user for a phone number, checks it locally and reports
 * each decision to a LoginListener as a numeric action code, with a parameter map when one is
 * needed. Submission by the action button and by the keyboard's done action follow the same chain
 * of checks. Whether a submit yields code 3 or code 4 depends on lastCheckedNumber, which only
 * requestSmsCode sets, after the server accepts a code request. requestSmsCode drives the shared
 * VerifyProgress overlay, so setVerifyProgress must be called before it. An error tip is built on
 * demand above the input row and removed again whenever the user acts.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginListener;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.api.AccountApi;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpAgent;
import com.qihoo.gamecenter.sdk.login.plugin.request.ResponseCallback;
import com.qihoo.gamecenter.sdk.login.plugin.request.SmsCodeRequest;
import com.qihoo.gamecenter.sdk.login.plugin.theme.ThemeHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.ErrorLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.IntentHelper;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.login.plugin.utils.TextSizes;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyPhoneNumberDialog extends RelativeLayout {
	LoginListener callback;
	private RelativeLayout contentLayout;
	private ThemeHelper styleHelper;
	private ImageView closeButton;
	private CustButton actionButton;
	Activity activity;
	String phoneNumber;
	String localPhoneNumber;
	String smsCode;
	private ImageView clearButton;
	private CustEditText phoneInput;
	Intent intent;
	private String loginAccount;
	/**
	 * Number whose SMS code request last got errno 0. Every response first resets it to "", so
	 * only a success leaves it set, and submit compares the typed number against it.
	 */
	private String lastCheckedNumber;
	/**
	 * Supplied through setVerifyProgress; requestSmsCode uses it with no null check, while hide
	 * checks for null.
	 */
	VerifyProgress progress;
	/**
	 * Starts false; when true, a non-zero errno from the code request leads to action 4 instead of
	 * showing the server's errmsg.
	 */
	private boolean resendOnError = false;
	/**
	 * Wrapper layout holding the error TextView (id 10001); null while no error is shown.
	 */
	private View tipView;

	/**
	 * Checks run in a fixed order: network, empty, format, length exactly 11, number validity,
	 * then comparison with lastCheckedNumber. Only the first failing check shows its message.
	 */
	private OnClickListener submitClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (actionButton == v) {
				hideError();
				phoneNumber = phoneInput.getText().toString();
				Logger.log("LoginModule.", "VerifyPhoneNumberDialog", "phone number is " + phoneNumber);
				Logger.log("LoginModule.", "VerifyPhoneNumberDialog", "local phone number is " + localPhoneNumber);
				// Resets the flag that the close button sets to true, so pressing submit records
				// that binding was not refused.
				PrefUtil.putBoolean(activity, "gamecenter_sdk_plugin_key_refuse_bind", false);
				String msg = StringResources.getString(StringResources.StringKey.network_not_connected);
				String account = loginAccount;
				// On a failed network check it returns without any error tip; checkNetwork is
				// given the message to use.
				if (!UiUtils.checkNetwork(activity, msg)) {
					return;
				}
				if (TextUtils.isEmpty(phoneNumber)) {
					showError(StringResources.getString(StringResources.StringKey.error_empty_phone_number));
				} else if (!UiUtils.isValidPhoneFormat(phoneNumber)) {
					showError(StringResources.getString(StringResources.StringKey.error_invaid_phone_number));
				} else if (phoneNumber.length() != 11) {
					showError(StringResources.getString(StringResources.StringKey.error_invaid_phone_number_len));
				} else if (!UiUtils.isValidPhoneNumber(phoneNumber)) {
					showError(StringResources.getString(StringResources.StringKey.error_invaid_phone_number));
				} else if (!phoneNumber.equals(lastCheckedNumber)) {
					callback.onAction(3, null);
				} else {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("localPhoneNumber", localPhoneNumber);
					params.put("phoneNumber", phoneNumber);
					callback.onAction(4, params);
				}
			}
		}
	};

	/**
	 * Lays out the card at 320dp wide with a 16dp inner margin. Title, message, input row and
	 * action row are chained vertically with RelativeLayout BELOW rules, using ViewId ordinals as
	 * view ids. The close button is added to the card itself, not to the content layout, so it
	 * sits in the card's top right corner.
	 */
	public VerifyPhoneNumberDialog(Activity activity, String loginAccount, Intent intent, LoginListener callback) {
		super(activity);
		this.activity = activity;
		this.loginAccount = loginAccount;
		this.intent = intent;
		this.callback = callback;
		this.styleHelper = ThemeHelper.getInstance(activity);
		setBackgroundDrawable(ThemeHelper.getDrawable(-1073741797));
		setLayoutParams(new LayoutParams(UiUtils.dip2px(activity, 320), LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER);

		Context context = activity;
		int dlgMargin = UiUtils.dip2px(activity, 16);
		LayoutParams contentLayoutParams = new LayoutParams(-1, -2);
		contentLayoutParams.leftMargin = dlgMargin;
		contentLayoutParams.rightMargin = dlgMargin;
		contentLayoutParams.topMargin = dlgMargin;
		contentLayoutParams.bottomMargin = dlgMargin;
		contentLayout = new RelativeLayout(context);
		contentLayout.setLayoutParams(contentLayoutParams);
		addView(contentLayout);

		// ***** title *******
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		titleParams.topMargin = UiUtils.dip2px(context, 8);
		TextView titleView = new TextView(context);
		titleView.setLayoutParams(titleParams);
		titleView.setId(ViewId.VERIFY_PHONE_NUMBER_TITLE_ID.ordinal());
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(Color.parseColor("#ff7f16"));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.DEFAULT);
		titleView.getPaint().setFakeBoldText(true);
		titleView.setText(StringResources.getString(StringResources.StringKey.bindphone_dlg_title));
		contentLayout.addView(titleView);

		// ***** text message of current form *******
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(-1, -2);
		textParams.topMargin = UiUtils.dip2px(context, 18);
		textParams.bottomMargin = UiUtils.dip2px(context, 18);
		textParams.addRule(RelativeLayout.BELOW, ViewId.VERIFY_PHONE_NUMBER_TITLE_ID.ordinal());
		TextView textView = new TextView(context);
		textView.setLayoutParams(textParams);
		textView.setId(ViewId.VERIFY_PHONE_NUMBER_MESSAGE_ID.ordinal());
		textView.setGravity(Gravity.CENTER_VERTICAL);
		// The intent's "bind_message" extra replaces the default message when present and
		// non-empty.
		String bind_message = intent.getStringExtra("bind_message");
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.DEFAULT);
		if (TextUtils.isEmpty(bind_message)) {
			textView.setText(StringResources.getString(StringResources.StringKey.verify_phone_number_message));
		} else {
			textView.setText(bind_message);
		}

		textView.setTextColor(Color.BLACK);
		contentLayout.addView(textView);

		// **** phone number input form ****
		localPhoneNumber = UiUtils.getLocalPhoneNumber(activity);
		phoneNumber = localPhoneNumber;
		RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams(-1, UiUtils.dip2px(context, 47));
		inputParams.addRule(RelativeLayout.BELOW, ViewId.VERIFY_PHONE_NUMBER_MESSAGE_ID.ordinal());

		LinearLayout input = new LinearLayout(context);
		LinearLayout.LayoutParams phoneInputParams = new LinearLayout.LayoutParams(-1, -1);
		input.setLayoutParams(inputParams);
		input.setId(ViewId.VERIFY_PHONE_NUMBER_INPUT_ID.ordinal());
		input.setGravity(Gravity.CENTER_VERTICAL);
		input.setOrientation(LinearLayout.HORIZONTAL);

		// ---- editor -----
		phoneInputParams.weight = 1;
		LinearLayout phoneInput_lay = new LinearLayout(context);
		phoneInput_lay.setLayoutParams(phoneInputParams);
		LinearLayout.LayoutParams et_inputParams = new LinearLayout.LayoutParams(0,
				-2);
		et_inputParams.weight = 1;
		LinearLayout.LayoutParams ll_inputParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		phoneInput_lay.setOrientation(LinearLayout.HORIZONTAL);
		ThemeHelper.setDrawable(phoneInput_lay, -1073741801);
		phoneInput_lay.setPadding(UiUtils.dip2px(context, 6), 0, 0, 0);
		phoneInput_lay.setGravity(Gravity.CENTER_VERTICAL);
		TextView tv_phone = new TextView(context);
		tv_phone.setTextColor(Color.BLACK);
		tv_phone.setText(StringResources.getString(StringResources.StringKey.phone_number));
		tv_phone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.DEFAULT);
		phoneInput_lay.addView(tv_phone,ll_inputParams);

		phoneInput = new CustEditText(context);

		phoneInput.setText(phoneNumber);
		phoneInput.setTextColor(Color.BLACK);
		phoneInput.setSingleLine();
		phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.DEFAULT);
		phoneInput.setHint(StringResources.getString(StringResources.StringKey.verify_phone_number_hint));
		// The 11-character cap means the later length check can only fail for input shorter than
		// 11.
		phoneInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		phoneInput.setBackgroundColor(Color.TRANSPARENT);
		phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		phoneInput.setPadding(0, 0, 0, 0);
		phoneInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		phoneInput.prepareEditorAction();
		phoneInput.enableEditorAction();
		// Same chain of checks as submitClickListener, but only when the field is non-empty. It
		// returns false on every path, so the event is never reported as consumed.
		phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
					if (!TextUtils.isEmpty(phoneInput.getText().toString())) {
						hideError();
						phoneNumber = phoneInput.getText().toString();
						Logger.log("LoginModule.", "VerifyPhoneNumberDialog", "phone number is " + phoneNumber);
						Logger.log("LoginModule.", "VerifyPhoneNumberDialog", "local phone number is " + localPhoneNumber);
						PrefUtil.putBoolean(activity, "gamecenter_sdk_plugin_key_refuse_bind", false);
						String msg = StringResources.getString(StringResources.StringKey.network_not_connected);
						String account = loginAccount;
						if (!UiUtils.checkNetwork(activity, msg)) {
							return false;
						}
						if (TextUtils.isEmpty(phoneNumber)) {
							showError(StringResources.getString(StringResources.StringKey.error_empty_phone_number));
						} else if (!UiUtils.isValidPhoneFormat(phoneNumber)) {
							showError(StringResources.getString(StringResources.StringKey.error_invaid_phone_number));
						} else if (phoneNumber.length() != 11) {
							showError(StringResources.getString(StringResources.StringKey.error_invaid_phone_number_len));
						} else if (!UiUtils.isValidPhoneNumber(phoneNumber)) {
							showError(StringResources.getString(StringResources.StringKey.error_invaid_phone_number));
						} else if (!phoneNumber.equals(lastCheckedNumber)) {
							callback.onAction(3, null);
						} else {
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("localPhoneNumber", localPhoneNumber);
							params.put("phoneNumber", phoneNumber);
							callback.onAction(4, params);
						}
					}
				}
				return false;
			}
		});
		phoneInput.prepareFocusChange();
		phoneInput.enableFocusChange();
		phoneInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					activity.getWindow().setSoftInputMode(0x04);

					InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Puts the cursor at the end of any existing text and shows the clear button
					// only when there is text.
					if (TextUtils.isEmpty(phoneInput.getText())) {
						phoneInput.setSelection(0);
						clearButton.setVisibility(View.GONE);
					} else {
						phoneInput.setSelection(phoneInput.getText().length());
						clearButton.setVisibility(View.VISIBLE);
					}
					if (inputMgr != null) {
						inputMgr.showSoftInput(phoneInput, InputMethodManager.SHOW_IMPLICIT);
					}
				}
			}
		});

		// Hidden at first; the text watcher toggles it. Clicking it empties the field and removes
		// any error tip.
		clearButton = new ImageView(context);
		ThemeHelper.setDrawable(clearButton, 1073741835);
		clearButton.setVisibility(View.GONE);
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideError();
				phoneInput.setText("");
			}
		});
		phoneInput.prepareTextChange();
		phoneInput.enableTextChange();
		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps the clear button's visibility in step with whether the field has text.
				if (!TextUtils.isEmpty(s)) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing a non-empty value removes the error tip. Emptying the field leaves it,
				// unless the clear button did the emptying.
				if (!TextUtils.isEmpty(s)) {
					hideError();
				}
			}
		});
		// The clear button is 34dp square with 8dp padding on each side, leaving 18dp for its
		// icon.
		int clearBtnPadding = UiUtils.dip2px(context, 8);
		phoneInput_lay.addView(phoneInput, et_inputParams);
		phoneInput_lay.addView(clearButton, new LinearLayout.LayoutParams(UiUtils.dip2px(context, 34), UiUtils.dip2px(context, 34)));
		clearButton.setPadding(clearBtnPadding, clearBtnPadding, clearBtnPadding, clearBtnPadding);
		input.addView(phoneInput_lay);
		contentLayout.addView(input);

		// ****** action form ******
		RelativeLayout.LayoutParams actionFormParams = new RelativeLayout.LayoutParams(-1, -2);
		actionFormParams.addRule(RelativeLayout.BELOW, ViewId.VERIFY_PHONE_NUMBER_INPUT_ID.ordinal());
		actionFormParams.topMargin = UiUtils.dip2px(context, 16);
		LinearLayout actionForm = new LinearLayout(context);
		actionForm.setLayoutParams(actionFormParams);
		actionForm.setOrientation(LinearLayout.HORIZONTAL);
		actionForm.setGravity(Gravity.CENTER);
		actionForm.setId(ViewId.VERIFY_PHONE_NUMBER_ACTION_ID.ordinal());

		actionButton = new CustButton(context);
		actionButton.setLayoutParams(new LinearLayout.LayoutParams(-1,UiUtils.dip2px(activity, 47)));
		actionButton.setGravity(Gravity.CENTER);
		actionButton.setTextColor(Color.WHITE);
		actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.BUTTON);
		actionButton.setText(StringResources.getString(StringResources.StringKey.verify_phone_number_action));
		actionButton.prepareClick();
		actionButton.enableClick();
		// The listener reacts only when the clicked view is actionButton.
		actionButton.setOnClickListener(submitClickListener);
		ThemeHelper.setStateDrawable(actionButton, -1073741764, -1073741763, -1073741763);
		actionForm.addView(actionButton);
		contentLayout.addView(actionForm);

		// ****** close button in the top right corner ******
		int closePaddingLeft = UiUtils.dip2px(context, 10.0f);
		int closePaddingRight = UiUtils.dip2px(context, 10.0f);
		int closePaddingTop = UiUtils.dip2px(context, 19.0f);
		int closePaddingBottom = UiUtils.dip2px(context, 12.0f);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UiUtils.dip2px(activity, 32), UiUtils.dip2px(activity, 43));
		params.topMargin = 0;
		params.rightMargin = 0;
		closeButton = new ImageView(context);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		closeButton.setLayoutParams(params);
		closeButton.setPadding(closePaddingLeft, closePaddingTop, closePaddingRight, closePaddingBottom);
		closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
		ThemeHelper.setStateDrawable(closeButton, 1073741833, 1073741834, 1073741834);
		// Hides the keyboard and calls execCallback(null), which requires the activity to be a
		// CallbackActivity or the cast fails. It then finishes the activity and stores the
		// refuse-bind flag as true.
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UiUtils.hideKeyboard(activity);
				((CallbackActivity) activity).execCallback(null);
				activity.finish();
				PrefUtil.putBoolean(activity, "gamecenter_sdk_plugin_key_refuse_bind", true);
			}
		});
		addView(closeButton);
	}

	/**
	 * The first call builds a wrapper anchored ABOVE the input row, with a TextView of id 10001
	 * inside it. Later calls, while the tip exists, only replace its text.
	 */
	private void showError(String errorMsg) {
		if (null == tipView) {
			// error tip placed above the input form
			RelativeLayout relativeLayout = new RelativeLayout(activity);
			LayoutParams tiplp = new LayoutParams(-2, -2);
			tiplp.addRule(RelativeLayout.ABOVE, ViewId.VERIFY_PHONE_NUMBER_INPUT_ID.ordinal());
			contentLayout.addView(relativeLayout, tiplp);

			final TextView tip = new TextView(activity);
			tip.setId(10001);
			tip.setText(errorMsg);
			tip.setTextColor(Color.parseColor("#e46052"));
			ThemeHelper.setDrawable((View) tip, -1073741766);
			tip.setPadding(4, 0, 4, 0);
			tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TIP);
			relativeLayout.addView(tip, new LayoutParams(-2, -2));
			// The tip starts INVISIBLE and is made visible by a Runnable posted to the view's
			// queue, so it appears on a later pass of the UI loop.
			tip.setVisibility(View.INVISIBLE);
			tip.post(new Runnable() {
				@Override
				public void run() {
					tip.setVisibility(View.VISIBLE);
				}
			});
			tipView = relativeLayout;
		} else {
			TextView tipView = (TextView) this.tipView.findViewById(10001);
			tipView.setText(errorMsg);
		}
	}

	/**
	 * Removing the wrapper and nulling the field makes the next showError build a fresh tip.
	 */
	private void hideError() {
		if (null != tipView) {
			contentLayout.removeView(tipView);
			tipView = null;
		}
	}

	/**
	 * Requesting focus triggers the focus listener, which places the cursor, sets the clear button
	 * and asks for the soft keyboard.
	 */
	public final void show() {
		setVisibility(View.VISIBLE);
		phoneInput.requestFocus();
	}

	public final void hide() {
		setVisibility(View.GONE);
		if (null != progress) {
			progress.hide();
		}
	}

	/**
	 * Shows the progress tips and sends phoneNumber. isAccount is true when the number still
	 * matches the device's own number. The callback then handles five outcomes: success with a
	 * code, success without one, server error, empty result, and parse failure.
	 */
	public final void requestSmsCode() {
		UiUtils.hideKeyboard(activity);
		progress.showTips(StringResources.getString(StringResources.StringKey.verify_phone_number_progress));
		SmsCodeRequest request = new SmsCodeRequest(getContext(), loginAccount);
		String number = phoneNumber;
		boolean isAccount = number.equals(localPhoneNumber);

		request.send(number, isAccount, false, new ResponseCallback() {
			@Override
			public void onResult(String result) {
				lastCheckedNumber = "";
				// Default text for an empty result or any exception while reading the response.
				String err_message = StringResources.getString(StringResources.StringKey.error_timeout);
				if (!TextUtils.isEmpty(result)) {
					try {
						Logger.log("LoginModule.", "VerifyPhoneNumberDialog", "onSmsCodeFetched result  is " + result);
						JSONObject json = new JSONObject(result);
						// A missing errno makes getInt throw; the outer catch then falls through
						// to the timeout path below.
						if (json.getInt("errno") == 0) {
							lastCheckedNumber = phoneNumber;
							String smsCode = json.optString("smscode", "");
							// A success carrying no smscode skips local verification and goes
							// straight to action 4 with both numbers.
							if (TextUtils.isEmpty(smsCode)) {
								HashMap<String, String> params = new HashMap<String, String>();
								params.put("localPhoneNumber", localPhoneNumber);
								params.put("phoneNumber", phoneNumber);
								callback.onAction(4, params);
								progress.hide();
								return;
							}

							VerifyPhoneNumberDialog.this.smsCode = smsCode;
							// The verify request runs on a background thread; onPostExecute runs
							// on the UI thread, where the progress and callback calls are made.
							new AsyncTask<Void, Void, String>() {
								@Override
								protected String doInBackground(Void[] params) {
									String account = phoneNumber;
									String smscode = VerifyPhoneNumberDialog.this.smsCode;
									String auth_code = UserInfo.getAuthCode();

									IntentHelper.parseIntent(intent);

									String request = AccountApi.buildVerifyRequest(activity, account, smscode, auth_code);
									String ret = HttpAgent.get(activity, request);
									return ret;
								}

								@Override
								protected void onPostExecute(String ret) {
									Logger.log("LoginModule.", "VerifyPhoneNumberDialog", "verifySMSCode is" + ret);
									if (!TextUtils.isEmpty(ret)) {
										try {
											JSONObject retJson = new JSONObject(ret);
											int err = retJson.getInt("errno");
											Logger.log("LoginModule.", "VerifyPhoneNumberDialog", "err  is " + err);
											// On errno 0 the overlay switches to a loading state
											// for 1000 ms, then hides and sends action 6 with only
											// phoneNumber.
											if (err == 0) {
												progress.showLoading(StringResources.getString(StringResources.StringKey.verify_sms_code_progress));
												progress.postDelayed(new Runnable() {
													@Override
													public void run() {
														progress.hide();
														HashMap<String, String> params = new HashMap<String, String>();
														params.put("phoneNumber", phoneNumber);
														callback.onAction(6, params);
													}
												}, 1000);
												return;
											} else {
												HashMap<String, String> params = new HashMap<String, String>();
												params.put("localPhoneNumber", localPhoneNumber);
												params.put("phoneNumber", phoneNumber);
												callback.onAction(4, params);
												progress.hide();
												return;
											}
										} catch (JSONException e) {
											ErrorLog.error("VerifyPhoneNumberDialog", e.getLocalizedMessage());
										}
									}
									// Reached when ret is empty or cannot be parsed; it ends the
									// same way as a non-zero errno, with action 4.
									HashMap<String, String> params = new HashMap<String, String>();
									params.put("localPhoneNumber", localPhoneNumber);
									params.put("phoneNumber", phoneNumber);
									callback.onAction(4, params);
									progress.hide();
								}
							}.execute();
						} else {
							// Server refused the code request (errno non-zero).
							if (resendOnError) {
								HashMap<String, String> params = new HashMap<String, String>();
								params.put("localPhoneNumber", localPhoneNumber);
								params.put("phoneNumber", phoneNumber);
								callback.onAction(4, params);
								progress.hide();
							} else {
								// A missing errmsg makes getString throw; the outer catch then
								// shows the timeout text instead.
								err_message = json.getString("errmsg");
								callback.onAction(2, null);
								progress.hide();
								showError(err_message);
							}
						}
						// Every handled branch returns here, so the fallback below runs only for
						// an empty result or an exception.
						return;
					} catch (Exception e) {
						ErrorLog.error("VerifyPhoneNumberDialog", e.getLocalizedMessage());
					}
				}
				// Fallback: sends action 2, hides the overlay and shows err_message, which is the
				// timeout text unless errmsg had already been read.
				callback.onAction(2, null);
				progress.hide();
				showError(err_message);
			}
		});
	}

	/**
	 * Must be called before requestSmsCode, which uses progress without a null check.
	 */
	public void setVerifyProgress(VerifyProgress progress) {
		this.progress = progress;
	}
}

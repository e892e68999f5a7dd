/*
 * Builds a fixed-width dialog for choosing a new password after an SMS verification code has been
 * obtained. It shows a title, the received code, a password row with a clear button, and a submit
 * button. Before a submit can succeed, fillSmsCodeParams must supply the code, phone number and
 * account, and setManualLoginProgress must supply the progress view. Pressing the keyboard's
 * done/enter key or the submit button runs the same checks: length 6 to 20 and not a poor
 * password. It then starts SetPasswordTask, which reads this view's package-private fields
 * directly. Validation and server errors appear in one reused tip view above the password row;
 * editing, clearing or hiding removes it.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.theme.ThemeHelper;
import com.qihoo.gamecenter.sdk.login.plugin.utils.DataStore;
import com.qihoo.gamecenter.sdk.login.plugin.utils.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;

import java.util.Map;

/**
 * 用短信验证码重置密码的对话框
 */
public class ResetPwdWithSmsCode extends RelativeLayout implements DialogView {

	/**
	 * Set only through setManualLoginProgress; both submit paths call showWithTips on it, so it
	 * has to be set before the user can submit, while hide() tolerates it being null.
	 */
	ManualLoginProgress loginProgress;
	/**
	 * Package-private, like intent and callback, because SetPasswordTask reads them when building
	 * the request and reporting success.
	 */
	Activity activity;
	private String loginTag;
	Intent intent;
	LoginListener callback;

	private RelativeLayout contentLayout;
	/**
	 * Package-private so SetPasswordTask can read the typed password both for hashing and for the
	 * success map.
	 */
	CustEditText passwordInput;
	private CustButton submitButton;
	private ThemeHelper themeHelper;
	private View errorView;

	private TextView smsCodeText;//显示已获取的短信验证码
	/**
	 * All three come from fillSmsCodeParams; while smsCode is null, both submit paths stop after
	 * the empty check and do nothing.
	 */
	String smsCode, phoneNumber, loginAccount;



	/**
	 * Builds the whole view tree. Rows inside contentLayout are chained top to bottom with BELOW
	 * rules that use LayoutId ordinals as view ids, so those ordinals must stay distinct within
	 * contentLayout.
	 */
	public ResetPwdWithSmsCode(final Activity activity, final String loginTag, final Intent intent, final LoginListener callback) {
		super(activity);
		this.activity = activity;
		this.loginTag = loginTag;
		this.intent = intent;
		this.callback = callback;

		this.themeHelper = ThemeHelper.create(this.activity);

		this.setBackgroundDrawable(ThemeHelper.getDrawable(-1073741797));

		// Width is fixed at 320dp converted to pixels and height wraps the content; the 16dp
		// margins on contentLayout inset every row from this edge.
		final RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(UiUtils.dp(activity, 320), RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(flp);
		this.setGravity(Gravity.CENTER);

		//main content
		final Context context = activity;
		final int margin = UiUtils.dp(context, 16);
		final RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		contentLayoutParams.setMargins(margin, margin, margin, margin);
		this.contentLayout = new RelativeLayout(context);
		this.contentLayout.setLayoutParams(contentLayoutParams);
		this.addView(this.contentLayout);

		//title
		{
			final RelativeLayout parentView = this.contentLayout;
			final TextView titleView = new TextView(activity);
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = UiUtils.dp(activity, 24);
			params.bottomMargin = UiUtils.dp(activity, 18);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			titleView.setLayoutParams(params);
			// This id is the anchor for the code-received row's BELOW rule.
			titleView.setId(LayoutId.RESET_PWD_TITLE_ID.ordinal());
			titleView.setGravity(Gravity.CENTER);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.BODY);
			titleView.setTextColor(Color.parseColor("#FF7F16"));
			titleView.getPaint().setFakeBoldText(true);
			titleView.setText(StringResources.get(StringResources.StringKey.resetpwd_dlg_title));
			parentView.addView(titleView);

		}
		//SMS已发送提醒
		{
			final RelativeLayout parentView = this.contentLayout;
			final RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.BELOW, LayoutId.RESET_PWD_TITLE_ID.ordinal());
			final LinearLayout layout = new LinearLayout(activity);
			layout.setLayoutParams(rlp);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			// Anchor for the password row placed below it.
			layout.setId(LayoutId.RESET_PWD_AUTO_GET_ID.ordinal());
			layout.setGravity(Gravity.CENTER_VERTICAL);
			{
				final TextView tipText = new TextView(activity);
				tipText.setGravity(Gravity.CENTER_VERTICAL);
				tipText.setText(StringResources.get(StringResources.StringKey.reset_pwd_sms_code_getted_txt));
				tipText.setTextColor(Color.BLACK);
				tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.BODY);
				layout.addView(tipText);

				// Starts empty and is filled only when fillSmsCodeParams receives a non-null code.
				smsCodeText = new TextView(activity);
				smsCodeText.setGravity(Gravity.CENTER_VERTICAL);
				smsCodeText.setTextColor(Color.parseColor("#168fff"));
				smsCodeText.setText("");
				smsCodeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.BODY);
				layout.addView(smsCodeText);
				
			}
			parentView.addView(layout);
		}

		//新密码
		{
			final RelativeLayout parentView = this.contentLayout;
			// The row has a fixed 47dp height, the same as the submit button below, and sits 14dp
			// under the code row.
			final RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UiUtils.dp(context, 47));
			rlp.addRule(RelativeLayout.BELOW, LayoutId.RESET_PWD_AUTO_GET_ID.ordinal());
			rlp.topMargin = UiUtils.dp(context, 14);
			final LinearLayout layout = new LinearLayout(activity);
			layout.setLayoutParams(rlp);
			// This id is the anchor for both the button row (BELOW) and the error tip (ABOVE), so
			// changing it moves both.
			layout.setId(LayoutId.RESET_PWD_NEW_PWD_ID.ordinal());
			layout.setGravity(Gravity.CENTER_VERTICAL);
			layout.setOrientation(LinearLayout.HORIZONTAL);

			final LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			ll.weight = 1;
			final LinearLayout parentLinearLayout = new LinearLayout(activity);
			parentLinearLayout.setLayoutParams(ll);
			{
				LinearLayout.LayoutParams tipTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Zero width with weight 1 lets the input take whatever width is left after the
				// label and the 20dp clear button.
				LinearLayout.LayoutParams passwordInputParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
				passwordInputParams.weight = 1.0f;
				parentLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

				ThemeHelper.applyBackground(parentLinearLayout, -1073741801);
				parentLinearLayout.setPadding(UiUtils.dp(context, 5), 0, UiUtils.dp(context, 8), 0);
				parentLinearLayout.setGravity(Gravity.CENTER_VERTICAL);

				//add tip text
				final TextView tipText = new TextView(activity);
				tipText.setTextColor(Color.BLACK);
				tipText.setText(StringResources.get(StringResources.StringKey.reset_pwd_newpwd_txt));
				tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.BODY);
				parentLinearLayout.addView(tipText, tipTextParams);

				//add input text edit
				passwordInput = new CustEditText(activity);
				passwordInput.setTextColor(Color.BLACK);
				passwordInput.setSingleLine(true);
				passwordInput.setHintTextColor(Color.LTGRAY);
				passwordInput.setHint(StringResources.get(StringResources.StringKey.reset_pwd_newpwd_hint));
				passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.BODY);
				passwordInput.setBackgroundColor(Color.TRANSPARENT);
				passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
				passwordInput.setPadding(UiUtils.dp(activity, 10), 0, 0, 0);
				passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE); //设置回车键为完成键

				//限制长度为20
				final InputFilter[] FilterArray = new InputFilter[1];
				// Caps entry at 20 characters, the same upper bound the submit checks use.
				FilterArray[0] = new InputFilter.LengthFilter(20);
				passwordInput.setFilters(FilterArray);

				passwordInput.beginEditorActionSetup();
				passwordInput.endEditorActionSetup();

				//监听软键盘回车事件
				passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// The enter key on a hardware keyboard reports IME_NULL, which equals
						// IME_ACTION_UNSPECIFIED, so this covers it as well as the soft keyboard's
						// done key.
						if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_DONE) {
							//integrity and length check
							if (!TextUtils.isEmpty(passwordInput.getText().toString())) {
								String newPassword = passwordInput.getText().toString();


								if (TextUtils.isEmpty(newPassword)) showErrorTip("请输入新密码");

								else if (smsCode != null) {
									//length check
									if (!TextUtils.isEmpty(newPassword)) {
										// Example: "abc12" has length 5, so the too-short tip is
										// shown with 6 filled in and nothing is sent.
										if (newPassword.length() < 6) {
											showErrorTip(String.format(StringResources.get(StringResources.StringKey.reg_pwd_too_short), 6));
											return false;
										}
										if (newPassword.length() > 20) {
											showErrorTip(String.format(StringResources.get(StringResources.StringKey.reg_pwd_too_long), 20));
											return false;
										}
										//password is too simple or poor
										if (DataStore.isPoorPassword(newPassword)) {
											showErrorTip(StringResources.get(StringResources.StringKey.reg_pwd_poor));
											return false;
										}
									}

									//提交新密码
									UiUtils.hideKeyboard(activity);
									// The progress is shown before the task starts;
									// SetPasswordTask hides it again in onPostExecute whatever the
									// result.
									loginProgress.showWithTips("正在设置新密码...");
									// The task reads passwordInput, smsCode, phoneNumber and
									// loginAccount from this instance, so they must not change
									// while it runs.
									new SetPasswordTask(ResetPwdWithSmsCode.this).execute();
								}


							}


						}
						// Returns false in every case, so the default editor-action handling still
						// runs after the checks.
						return false;
					}
				});

				passwordInput.beginFocusChangeSetup();
				passwordInput.endFocusChangeSetup();
				passwordInput.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Fires after fillSmsCodeParams calls requestFocus. It forces the soft
						// keyboard visible for the window and also asks the input method to show
						// it.
						if (hasFocus) {
							activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
							InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
							if (imm != null)
								imm.showSoftInput(passwordInput, InputMethodManager.SHOW_IMPLICIT);
						}
					}
				});

				parentLinearLayout.addView(passwordInput, passwordInputParams);

				//add clear button
				final ImageView clearButton = new ImageView(context);
				// Starts hidden; the TextWatcher below shows it only while the field has text.
				ThemeHelper.applyBackground(clearButton, 1073741835);
				clearButton.setVisibility(View.GONE);
				clearButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clearing the text fires the TextWatcher, which hides this button again.
						passwordInput.setText("");
						clearErrorTip();
					}
				});
				parentLinearLayout.addView(clearButton,
						new LinearLayout.LayoutParams(UiUtils.dp(context, 20), UiUtils.dp(context, 20)));

				//对输入框进行监听
				passwordInput.beginTextChangedSetup();
				passwordInput.endTextChangedSetup();
				passwordInput.addTextChangedListener(new TextWatcher() {
					public void beforeTextChanged(CharSequence s, int start,
												  int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start, int before,
											  int count) {
						if (!TextUtils.isEmpty(s)) {
							clearButton.setVisibility(View.VISIBLE);
						} else {
							clearButton.setVisibility(View.GONE);
						}
					}

					public void afterTextChanged(Editable s) {
						//过滤输入内容
						if (!TextUtils.isEmpty(s)) {
							// Any non-empty edit dismisses the current error tip.
							clearErrorTip();
							// A non-null result replaces the text. setText re-enters this watcher
							// with the filtered text, so the recursion ends only when
							// filterEditable returns null. setText resets the cursor, so it is
							// moved back to the end.
							final Editable editable = DataStore.filterEditable(s);
							if (editable != null) {
								passwordInput.setText(editable);
								passwordInput.setSelection(editable.length());
							}

						}
					}
				});

			}

			//最终将parentLayout加载进去
			layout.addView(parentLinearLayout);
			parentView.addView(layout);
		}

		//提交按钮
		{
			final RelativeLayout parentView = this.contentLayout;
			final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The button row sits 16dp below the password row.
			lp.addRule(RelativeLayout.BELOW, LayoutId.RESET_PWD_NEW_PWD_ID.ordinal());
			lp.topMargin = UiUtils.dp(context, 16);
			final LinearLayout buttonLayout = new LinearLayout(context);
			buttonLayout.setLayoutParams(lp);
			buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
			buttonLayout.setGravity(Gravity.CENTER);
			buttonLayout.setId(LayoutId.RESET_PWD_START_GAME_ID.ordinal());
			{
				this.submitButton = new CustButton(context);
				final LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dp(activity, 47));
				this.submitButton.setLayoutParams(clp);
				this.submitButton.setGravity(Gravity.CENTER);
				this.submitButton.setTextColor(Color.WHITE);
				this.submitButton.setText(StringResources.get(StringResources.StringKey.reset_pwd_btn_txt));
				this.submitButton.beginClickSetup();
				this.submitButton.endClickSetup();
				// The listener field is already set here because instance field initializers run
				// before the constructor body.
				this.submitButton.setOnClickListener(this.submitClickListener);
				this.submitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.BUTTON);
				ThemeHelper.applyButtonStyle(this.submitButton, -1073741764, -1073741763, -1073741763);
				buttonLayout.addView(this.submitButton);
				buttonLayout.setPadding(0, 0, 0, UiUtils.dp(context, 10));
			}
			parentView.addView(buttonLayout);
			

		}

	}

	/**
	 * Repeats the editor-action checks. Example: "abcdef" passes both length checks, so
	 * isPoorPassword decides whether the request is sent.
	 */
	private final OnClickListener submitClickListener = new OnClickListener() {
		@Override
		public void onClick(final View view) {
			// Reacts only to clicks that come from this dialog's own submit button.
			if (ResetPwdWithSmsCode.this.submitButton == view) {
				String newPassword = ResetPwdWithSmsCode.this.passwordInput.getText().toString();
				

				// Empty input shows a prompt instead of being ignored, which differs from the
				// keyboard path.
				if (TextUtils.isEmpty(newPassword)) showErrorTip("请输入新密码");

				else if (smsCode != null) {
					//length check
					if (!TextUtils.isEmpty(newPassword)) {
						if (newPassword.length() < 6) {
							showErrorTip(String.format(StringResources.get(StringResources.StringKey.reg_pwd_too_short), 6));
							return;
						}
						if (newPassword.length() > 20) {
							showErrorTip(String.format(StringResources.get(StringResources.StringKey.reg_pwd_too_long), 20));
							return;
						}
						//password is too simple or poor
						if (DataStore.isPoorPassword(newPassword)) {
							showErrorTip(StringResources.get(StringResources.StringKey.reg_pwd_poor));
							return;
						}
					}

					//提交新密码
					UiUtils.hideKeyboard(activity);
					loginProgress.showWithTips("正在设置新密码...");
					new SetPasswordTask(ResetPwdWithSmsCode.this).execute();
				}


			}


		}
	};

	/**
	 * Shows a validation or server message. The first call builds the tip and later calls only
	 * change its text, found again by id 10001, so one tip exists at a time.
	 */
	void showErrorTip(String tip) {
		if (this.errorView != null) {
			((TextView) this.errorView.findViewById(10001)).setText(tip);
		} else {
			final RelativeLayout errorParent = new RelativeLayout(this.activity);
			final RelativeLayout.LayoutParams fl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Anchored above the password row. The -14dp bottom margin lets it reach 14dp down
			// past the row's top edge, and with no horizontal rule it stays left-aligned.
			fl.addRule(RelativeLayout.ABOVE, LayoutId.RESET_PWD_NEW_PWD_ID.ordinal());
			fl.bottomMargin = UiUtils.dp(this.activity, -14);
			this.contentLayout.addView(errorParent, fl);

			final TextView errorTipText = new TextView(this.activity);
			final TextView tTextView = errorTipText;
			// This id is how later calls find the TextView inside errorParent.
			tTextView.setId(10001);
			errorTipText.setText(tip);
			errorTipText.setTextColor(Color.parseColor("#e46052"));
			ThemeHelper.applyBackground(tTextView, -1073741766);
			errorTipText.setPadding(4, 0, 4, 0);
			errorTipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SMALL);
			errorParent.addView(errorTipText, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			// Kept invisible until a posted runnable runs after the current message, so it first
			// appears only once it has been laid out.
			errorTipText.setVisibility(INVISIBLE);
			errorTipText.post(new Runnable() {
				@Override
				public void run() {
					errorTipText.setVisibility(VISIBLE);
				}
			});

			// Holds the wrapper layout, not the TextView, because clearErrorTip removes this
			// wrapper from contentLayout.
			this.errorView = errorParent;
		}
	}

	/**
	 * Setting the field to null makes the next showErrorTip rebuild and re-add the tip.
	 */
	private void clearErrorTip() {
		if (this.errorView != null) {
			this.contentLayout.removeView(this.errorView);
			this.errorView = null;
		}
	}

	@Override
	public final void hide() {
		this.setVisibility(View.GONE);
		if (this.loginProgress != null) this.loginProgress.hide();
		this.clearErrorTip();
	}

	/**
	 * Expects String values under "smscode", "phone_number" and "login_account"; other value types
	 * fail the casts. If no code is given, the displayed code keeps its previous text, but smsCode
	 * becomes null, which blocks submission.
	 */
	public final void fillSmsCodeParams(Map params) {
		this.setVisibility(View.VISIBLE);
		this.smsCode = (String) params.get("smscode");
		if (this.smsCode != null) smsCodeText.setText(smsCode);
		this.phoneNumber = (String) params.get("phone_number");
		this.loginAccount = (String) params.get("login_account");
		
		// Clearing the field also hides the clear button through the TextWatcher. The focus
		// request then triggers the keyboard through the focus listener.
		this.passwordInput.setText("");
		this.passwordInput.requestFocus();
	}

	@Override
	public final void show() {
		this.setVisibility(View.VISIBLE);
	}

	public void setManualLoginProgress(final ManualLoginProgress progressBar) {
		this.loginProgress = progressBar;
	}

}

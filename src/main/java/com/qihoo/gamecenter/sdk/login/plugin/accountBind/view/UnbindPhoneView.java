/*
 * Builds a form that unbinds the phone from the current account: it first asks for the password
 * and, when the account has no usable name, for a new user name. onNextStep checks the input and
 * sends either a password check or a name request. The callback classes read this view's
 * package-private fields and drive the next step through requestUnbind and switchToUserNameMode.
 * Both buttons are disabled while a request is out, and the callbacks enable them again on
 * failure. The owner learns the outcome through UnbindListener.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.util.AccountStore;
import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.request.SetUserNameRequest;
import com.qihoo.gamecenter.sdk.login.plugin.request.UnbindPhoneRequest;
import com.qihoo.gamecenter.sdk.login.plugin.request.VerifyPasswordRequest;
import com.qihoo.gamecenter.sdk.login.plugin.theme.ThemeHelper;
import com.qihoo.gamecenter.sdk.login.plugin.utils.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;

import org.json.JSONObject;

import java.util.Locale;
import java.util.regex.Pattern;

public class UnbindPhoneView extends LinearLayout
{
  TextView titleView;
  TextView passwordLabel;
  CustEditText passwordInput;
  CustButton nextButton;
  CustButton cancelButton;
  /**
   * Set by setOnUnbindListener and may stay null, so each use checks it first.
   */
  UnbindListener unbindListener;
  private ThemeHelper resourceHelper;
  Activity activity;
  private boolean landscape;
  private Intent intent;
  // true once the account has to get a user name before it can be unbound
  boolean usernameMode = false;

  private View.OnClickListener cancelListener = new View.OnClickListener() {
    @Override
    public final void onClick(View view) {
      // Read into a local once, so the null check and the call see the same listener.
      UnbindListener listener = UnbindPhoneView.this.unbindListener;
      if (listener != null) {
        listener.onCancel();
      }
    }
  };

  private View.OnClickListener nextListener = new View.OnClickListener()
  {
    @Override
    public final void onClick(View view) {
      UnbindPhoneView.this.onNextStep();
    }
  };
  /**
   * Used only by the public constructor, which also needs the Activity and the Intent.
   */
  private UnbindPhoneView(Context context)
  {
    super(context);
  }

  public UnbindPhoneView(Activity activity, Intent intent) {
    this(activity);
    this.intent = intent;
    this.activity = activity;
    resourceHelper = ThemeHelper.getInstance(getContext());
    // A missing extra counts as landscape.
    landscape = intent.getBooleanExtra("screen_orientation", true);
    // 1 is vertical, so the title, the input row and the button row stack down the view.
    setOrientation(1);
    LayoutParams viewParams = new LayoutParams(-1, -2);
    setLayoutParams(viewParams);
    titleView = new TextView(activity);
    titleView.setLayoutParams(new LayoutParams(-1, -2));
    titleView.setTextSize(1, UiUtils.getTextSize(activity, TextSizes.TITLE));
    titleView.setTextColor(-11776948);
    addView(this.titleView);
    // Landscape uses 15dp instead of 20dp. The value is the top margin of the input row and of the
    // button row, and the gap between the stacked buttons in portrait.
    int paddingTop = UiUtils.dp2px(activity, 20.0F);
    if(landscape) {
      paddingTop = UiUtils.dp2px(activity, 15.0F);
    }
    LayoutParams inputRowParams = new LayoutParams(-1, UiUtils.dp2px(activity, 47.0F));
    inputRowParams.topMargin = paddingTop;
    int padding = UiUtils.dp2px(activity, 8.0F);
    LinearLayout inputRow = new LinearLayout(activity);
    inputRow.setLayoutParams(inputRowParams);
    // 16 centers vertically, so the label and the field line up inside the 47dp row.
    inputRow.setGravity(16);
    inputRow.setOrientation(0);
    this.resourceHelper.setBackground(inputRow, -1073741801);
    inputRow.setPadding(padding, 0, 0, 0);
    addView(inputRow);
    this.passwordLabel = new TextView(activity);
    this.passwordLabel.setText(StringResources.get(StringKey.login_password_is));
    this.passwordLabel.setTextColor(-11776948);
    this.passwordLabel.setTextSize(1, UiUtils.getTextSize(activity, TextSizes.NORMAL));
    inputRow.addView(this.passwordLabel);
    this.passwordInput = new CustEditText(activity);
    // The field fills what the label leaves of the row.
    LayoutParams inputParams = new LayoutParams(-1, -1);
    this.passwordInput.setLayoutParams(inputParams);
    this.passwordInput.setHint(StringResources.get(StringKey.input_password_hint));
    this.passwordInput.setBackgroundColor(0);
    this.passwordInput.setGravity(16);
    this.passwordInput.setSingleLine();
    this.passwordInput.setHintTextColor(-3355444);
    this.passwordInput.setTextColor(-11776948);
    this.passwordInput.setTextSize(1, UiUtils.getTextSize(activity, TextSizes.NORMAL));
    this.passwordInput.setPadding(padding, 0, padding, 0);
    // The editor listener below checks for the "done" action.
    this.passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
    this.passwordInput.applyInputStyle();
    this.passwordInput.applyInputBehavior();
    passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        boolean handled;
        // IME_NULL is what arrives when Enter is pressed in a single-line field. Both it and "done"
        // submit the form; any other action is left to the default handling.
        if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_NULL))
        {
          // A hardware Enter can deliver both a key-down and a key-up. Only the down, or a null
          // event as an action key gives, submits the form; the up is consumed, so onNextStep runs
          // once per press.
          if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
          }
          UnbindPhoneView.this.onNextStep();
          handled = true;
        }
        else {
          // Returning false leaves other actions to the field's default handling.
          handled = false;
        }
        return handled;
      }
    });

    inputRow.addView(this.passwordInput);
    Drawable nextNormal = this.resourceHelper.getDrawable(-1073741764);
    Drawable nextPressed = this.resourceHelper.getDrawable(-1073741763);
    this.nextButton = new CustButton(activity);
    this.nextButton.setGravity(17);
    this.nextButton.setTextColor(-1);
    this.nextButton.setText(StringResources.get(StringKey.next_step));
    this.nextButton.applyButtonStyle();
    this.nextButton.applyButtonBehavior();
    this.nextButton.setOnClickListener(this.nextListener);
    this.resourceHelper.setStateDrawables(this.nextButton, nextNormal, nextPressed, nextNormal);
    Drawable cancelNormal = this.resourceHelper.getDrawable(-1073741800);
    Drawable cancelPressed = this.resourceHelper.getDrawable(-1073741799);
    this.cancelButton = new CustButton(activity);
    this.cancelButton.setGravity(17);
    this.cancelButton.setTextColor(-16777216);
    this.cancelButton.setText(StringResources.get(StringKey.cancel));
    // Cancel starts hidden; setCancelEnable decides whether it is shown.
    this.cancelButton.setVisibility(View.GONE);
    this.resourceHelper.setStateDrawables(this.cancelButton, cancelNormal, cancelPressed, cancelNormal);
    this.cancelButton.applyButtonStyle();
    this.cancelButton.applyButtonBehavior();
    this.cancelButton.setOnClickListener(this.cancelListener);
    LayoutParams buttonRowParams = new LayoutParams(-1, -2);
    buttonRowParams.topMargin = paddingTop;
    LinearLayout buttonRow = new LinearLayout(activity);
    buttonRow.setGravity(17);
    // In landscape the buttons sit side by side with equal weight, cancel on the left with a 15dp
    // gap. In portrait, next is stacked above cancel and both are full width.
    if (landscape)
    {
      buttonRow.setOrientation(0);
      LayoutParams cancelParams = new LayoutParams(0, UiUtils.dp2px(activity, 47.0F), 1.0F);
      cancelParams.rightMargin = UiUtils.dp2px(activity, 15.0F);
      buttonRow.addView(this.cancelButton, cancelParams);
      buttonRow.addView(this.nextButton, new LayoutParams(0, UiUtils.dp2px(activity, 47.0F), 1.0F));
    }
    else
    {
      buttonRow.setOrientation(1);
      LayoutParams nextParams = new LayoutParams(-1, UiUtils.dp2px(activity, 47.0F));
      buttonRow.addView(this.nextButton, nextParams);
      LayoutParams cancelParams = new LayoutParams(-1, UiUtils.dp2px(activity, 47.0F));
      cancelParams.topMargin = paddingTop;
      buttonRow.addView(this.cancelButton, cancelParams);
    }
    addView(buttonRow, buttonRowParams);
  }

  // Validates the input and either sets the user name or verifies the password.
  void onNextStep() {
    boolean valid = true;
    UiUtils.hideKeyboard(this.activity);
    // In name mode the checks run in order, and the first to fail gives the only toast. For
    // example, "12345" is caught by the digits-only rule before any length check, and "360uTest"
    // upper-cases to "360UTEST" and fails the prefix rule. "ab-c" passes everything up to the
    // final pattern. The CJK check comes before that pattern, so such names get their own message.
    if (this.usernameMode) {
      // Trimmed, so surrounding spaces count neither toward the length limits nor against the
      // pattern.
      String userName = this.passwordInput.getText().toString().trim();
      if (TextUtils.isEmpty(userName)) {
        ToastUtil.show(this.activity, StringResources.get(StringKey.pay_login_name_can_not_be_empty), 0);
        valid = false;
      }
      else if (userName.length() < 2) {
        ToastUtil.show(this.activity, String.format(StringResources.get(StringKey.reg_name_too_short), new Object[] { Integer.valueOf(2) }), 0);
        valid = false;
      }
      else if (TextUtils.isDigitsOnly(userName)) {
        ToastUtil.show(this.activity, StringResources.get(StringKey.reg_name_only_digit), 0);
        valid = false;
      }
      else if (userName.toUpperCase(Locale.getDefault()).startsWith("360U")) {
        ToastUtil.show(this.activity, StringResources.get(StringKey.reg_name_start_360U), 0);
        valid = false;
      }
      else if (userName.length() > 14) {
        ToastUtil.show(this.activity, String.format(StringResources.get(StringKey.reg_name_too_long), new Object[] { Integer.valueOf(14) }), 0);
        valid = false;
      }
      else if (Pattern.compile("[\\u4e00-\\u9fa5]+").matcher(userName).find()) {
        ToastUtil.show(this.activity, StringResources.get(StringKey.reg_name_have_chinese), 0);
        valid = false;
      }
      else if (!Pattern.matches("[a-z0-9A-Z_]+", userName)) {
        ToastUtil.show(this.activity, StringResources.get(StringKey.reg_name_with_special), 0);
        valid = false;
      }
      if (valid) {
        // Both buttons stay disabled until a callback enables them again on failure.
        this.nextButton.setEnabled(false);
        this.cancelButton.setEnabled(false);
        SetUserNameRequest request = new SetUserNameRequest(this.activity, this.intent);
        request.setUserName(userName);
        request.send(new SetUserNameCallback(this, request));
      }
    }
    else if (this.passwordInput != null) {
      String password = this.passwordInput.getText().toString().trim();
      if (TextUtils.isEmpty(password)) {
        this.passwordInput.requestFocus();
        // An empty password sends nothing and leaves the buttons enabled.
        ToastUtil.show(this.activity, StringResources.get(StringKey.reinput_card_password), 0);
      }
      else {
        this.nextButton.setEnabled(false);
        this.cancelButton.setEnabled(false);
        // The password goes out encoded by PasswordEncoder together with the stored token.
        // VerifyPasswordCallback then decides between unbinding and asking for a name.
        new VerifyPasswordRequest(this.activity, AccountStore.getToken(), PasswordEncoder.encode(password)).send(new VerifyPasswordCallback(this));
      }
    }
  }

  void requestUnbind() {
    // Called from VerifyPasswordCallback and SetUserNameCallback once their checks pass. The user
    // id and token are read from AccountStore at send time, which is after SetUserNameCallback has
    // stored the new account info.
    new UnbindPhoneRequest(this.activity).send(new UnbindCallback(this), AccountStore.getUserId(), AccountStore.getToken());
  }

  // Turns the password form into a form asking for a new user name.
  void switchToUserNameMode() {
    // Nothing here sets the flag back, so from now on the same field and next button serve only
    // the name step.
    this.usernameMode = true;
    this.nextButton.setEnabled(true);
    this.cancelButton.setEnabled(true);
    this.titleView.setText(StringResources.get(StringKey.set_user_name_note));
    this.passwordLabel.setText(StringResources.get(StringKey.pay_login_user_name_tip));
    this.passwordInput.setHint(StringResources.get(StringKey.reg_name_hint));
    // 1 is plain text input, so the typed name is visible. The field is cleared so the password is
    // never checked as a name.
    this.passwordInput.setInputType(1);
    this.passwordInput.setText("");
  }

  /**
   * true shows the cancel button; false removes it from the layout.
   */
  public void setCancelEnable(boolean enabled) {
    // GONE rather than INVISIBLE, so the hidden cancel button takes no space and next gets the
    // whole row.
    int visibility = View.GONE;
    if (enabled)
      visibility = View.VISIBLE;
    this.cancelButton.setVisibility(visibility);
  }

  public void setOnUnbindListener(UnbindListener listener) {
    this.unbindListener = listener;
  }

  /**
   * onCancel comes only from the cancel button; onUnbound comes from UnbindCallback.
   */
  public static abstract interface UnbindListener
  {
    void onCancel();

    // The unbind reply, errno 0.
    void onUnbound(JSONObject result);
  }
}

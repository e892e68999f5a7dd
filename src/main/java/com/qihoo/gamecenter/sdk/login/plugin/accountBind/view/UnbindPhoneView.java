package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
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

/**
 * Password form shown before unbinding the phone. If the account has no usable user name and no
 * login email, it switches to asking for a user name, and the unbind is requested after that name
 * is set.
 */
public class UnbindPhoneView extends LinearLayout
{
  TextView titleView;
  TextView passwordLabel;
  CustEditText passwordInput;
  CustButton nextButton;
  CustButton cancelButton;
  UnbindListener unbindListener;
  private ThemeHelper resourceHelper;
  Activity activity;
  private boolean landscape;
  private Intent intent;
  // true once the account has to get a user name before it can be unbound
  boolean usernameMode = false;

  private View.OnClickListener cancelListener = new View.OnClickListener() {
    @Override
    public final void onClick(View paramAnonymousView) {
      UnbindListener localUnbindListener = UnbindPhoneView.this.unbindListener;
      if (localUnbindListener != null) {
        localUnbindListener.onCancel();
      }
    }
  };

  private View.OnClickListener nextListener = new View.OnClickListener()
  {
    @Override
    public final void onClick(View paramAnonymousView) {
      UnbindPhoneView.this.onNextStep();
    }
  };
  private UnbindPhoneView(Context paramContext)
  {
    super(paramContext);
  }

  /**
   * The whole layout is built in code. The intent gives the orientation flag, which defaults to
   * landscape when absent. The intent is also passed on to SetUserNameRequest.
   */
  public UnbindPhoneView(Activity paramActivity, Intent intent) {
    this(paramActivity);
    this.intent = intent;
    this.activity = paramActivity;
    resourceHelper = ThemeHelper.getInstance(getContext());
    landscape = intent.getBooleanExtra("screen_orientation", true);
    setOrientation(1);
    LayoutParams localLayoutParams1 = new LayoutParams(-1, -2);
    setLayoutParams(localLayoutParams1);
    titleView = new TextView(paramActivity);
    titleView.setLayoutParams(new LayoutParams(-1, -2));
    titleView.setTextSize(1, UiUtils.getTextSize(paramActivity, TextSizes.TITLE));
    titleView.setTextColor(-11776948);
    addView(this.titleView);
    // The vertical gap is 20 dp in portrait and 15 dp in landscape. It is reused as the top margin
    // of the input row, the button row and, in portrait, the cancel button.
    int paddingTop = UiUtils.dp2px(paramActivity, 20.0F);
    if(landscape) {
      paddingTop = UiUtils.dp2px(paramActivity, 15.0F);
    }
    // The input row has a fixed height of 47 dp, the same height as each button.
    LayoutParams localLayoutParams3 = new LayoutParams(-1, UiUtils.dp2px(paramActivity, 47.0F));
    localLayoutParams3.topMargin = paddingTop;
    int padding = UiUtils.dp2px(paramActivity, 8.0F);
    LinearLayout localLinearLayout = new LinearLayout(paramActivity);
    localLinearLayout.setLayoutParams(localLayoutParams3);
    localLinearLayout.setGravity(16);
    localLinearLayout.setOrientation(0);
    this.resourceHelper.setBackground(localLinearLayout, -1073741801);
    localLinearLayout.setPadding(padding, 0, 0, 0);
    addView(localLinearLayout);
    this.passwordLabel = new TextView(paramActivity);
    this.passwordLabel.setText(StringResources.get(StringKey.login_password_is));
    this.passwordLabel.setTextColor(-11776948);
    this.passwordLabel.setTextSize(1, UiUtils.getTextSize(paramActivity, TextSizes.NORMAL));
    localLinearLayout.addView(this.passwordLabel);
    this.passwordInput = new CustEditText(paramActivity);
    LayoutParams localLayoutParams4 = new LayoutParams(-1, -1);
    this.passwordInput.setLayoutParams(localLayoutParams4);
    this.passwordInput.setHint(StringResources.get(StringKey.input_password_hint));
    this.passwordInput.setBackgroundColor(0);
    this.passwordInput.setGravity(16);
    this.passwordInput.setSingleLine();
    this.passwordInput.setHintTextColor(-3355444);
    this.passwordInput.setTextColor(-11776948);
    this.passwordInput.setTextSize(1, UiUtils.getTextSize(paramActivity, TextSizes.NORMAL));
    this.passwordInput.setPadding(padding, 0, padding, 0);
    // 6 is the "done" IME action, which the editor listener below checks for.
    this.passwordInput.setImeOptions(6);
    this.passwordInput.applyInputStyle();
    this.passwordInput.applyInputBehavior();
    passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public final boolean onEditorAction(TextView paramAnonymousTextView, int paramAnonymousInt, KeyEvent paramAnonymousKeyEvent) {
        boolean bool;
        // 6 is "done". 0 is what arrives when Enter is pressed in a single-line field. Both submit
        // the form; any other action is left to the default handling.
        if ((paramAnonymousInt == 6) || (paramAnonymousInt == 0))
        {
          if (paramAnonymousKeyEvent != null && paramAnonymousKeyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
          }
          UnbindPhoneView.this.onNextStep();
          bool = true;
        }
        else {
          bool = false;
        }
        return bool;
      }
    });

    localLinearLayout.addView(this.passwordInput);
    Drawable localDrawable1 = this.resourceHelper.getDrawable(-1073741764);
    Drawable localDrawable2 = this.resourceHelper.getDrawable(-1073741763);
    this.nextButton = new CustButton(paramActivity);
    this.nextButton.setGravity(17);
    this.nextButton.setTextColor(-1);
    this.nextButton.setText(StringResources.get(StringKey.next_step));
    this.nextButton.applyButtonStyle();
    this.nextButton.applyButtonBehavior();
    this.nextButton.setOnClickListener(this.nextListener);
    this.resourceHelper.setStateDrawables(this.nextButton, localDrawable1, localDrawable2, localDrawable1);
    Drawable localDrawable3 = this.resourceHelper.getDrawable(-1073741800);
    Drawable localDrawable4 = this.resourceHelper.getDrawable(-1073741799);
    this.cancelButton = new CustButton(paramActivity);
    this.cancelButton.setGravity(17);
    this.cancelButton.setTextColor(-16777216);
    this.cancelButton.setText(StringResources.get(StringKey.cancel));
    // Cancel starts hidden (8 is GONE); setCancelEnable decides whether it is shown.
    this.cancelButton.setVisibility(8);
    this.resourceHelper.setStateDrawables(this.cancelButton, localDrawable3, localDrawable4, localDrawable3);
    this.cancelButton.applyButtonStyle();
    this.cancelButton.applyButtonBehavior();
    this.cancelButton.setOnClickListener(this.cancelListener);
    LayoutParams localLayoutParams5 = new LayoutParams(-1, -2);
    localLayoutParams5.topMargin = paddingTop;
    LinearLayout localLinearLayout2 = new LinearLayout(paramActivity);
    localLinearLayout2.setGravity(17);
    // Landscape puts cancel and next side by side with equal weight, cancel on the left. Portrait
    // stacks next above cancel, both at full width.
    if (landscape)
    {
      localLinearLayout2.setOrientation(0);
      LayoutParams localLayoutParams7 = new LayoutParams(0, UiUtils.dp2px(paramActivity, 47.0F), 1.0F);
      localLayoutParams7.rightMargin = UiUtils.dp2px(paramActivity, 15.0F);
      localLinearLayout2.addView(this.cancelButton, localLayoutParams7);
      localLinearLayout2.addView(this.nextButton, new LayoutParams(0, UiUtils.dp2px(paramActivity, 47.0F), 1.0F));
    }
    else
    {
      localLinearLayout2.setOrientation(1);
      LayoutParams localLayoutParams6 = new LayoutParams(-1, UiUtils.dp2px(paramActivity, 47.0F));
      localLinearLayout2.addView(this.nextButton, localLayoutParams6);
      LayoutParams localLayoutParams8 = new LayoutParams(-1, UiUtils.dp2px(paramActivity, 47.0F));
      localLayoutParams8.topMargin = paddingTop;
      localLinearLayout2.addView(this.cancelButton, localLayoutParams8);
    }
    addView(localLinearLayout2, localLayoutParams5);
  }

  // Validates the input and either sets the user name or verifies the password.
  void onNextStep() {
    boolean valid = true;
    // Each path below either shows one toast and sends nothing, or disables both buttons and sends
    // one request.
    UiUtils.hideKeyboard(this.activity);
    if (this.usernameMode) {
      String str1 = this.passwordInput.getText().toString().trim();
      Activity localActivity = this.activity;
      // The checks stop at the first failure, and the name must be 2 to 14 characters after
      // trimming. For example "12345" fails the digits-only rule and "360uAbc" fails the prefix
      // rule in any case.
      if (TextUtils.isEmpty(str1)) {
        ToastUtil.show(localActivity, StringResources.get(StringKey.pay_login_name_can_not_be_empty), 0);
        valid = false;
      }
      else if (str1.length() < 2) {
        ToastUtil.show(localActivity, String.format(StringResources.get(StringKey.reg_name_too_short), new Object[] { Integer.valueOf(2) }), 0);
        valid = false;
      }
      else if (TextUtils.isDigitsOnly(str1)) {
        ToastUtil.show(localActivity, StringResources.get(StringKey.reg_name_only_digit), 0);
        valid = false;
      }
      else if (str1.toUpperCase(Locale.getDefault()).startsWith("360U")) {
        ToastUtil.show(localActivity, StringResources.get(StringKey.reg_name_start_360U), 0);
        valid = false;
      }
      else if (str1.length() > 14) {
        ToastUtil.show(localActivity, String.format(StringResources.get(StringKey.reg_name_too_long), new Object[] { Integer.valueOf(14) }), 0);
        valid = false;
      }
      else if (Pattern.compile("[\\u4e00-\\u9fa5]+").matcher(str1).find()) {
        ToastUtil.show(localActivity, StringResources.get(StringKey.reg_name_have_chinese), 0);
        valid = false;
      }
      else if (!Pattern.matches("[a-z0-9A-Z_]+", str1)) {
        ToastUtil.show(localActivity, StringResources.get(StringKey.reg_name_with_special), 0);
        valid = false;
      }
      if (valid) {
        // Both buttons stay disabled until SetUserNameCallback re-enables them on failure. On
        // success the unbind request follows.
        this.nextButton.setEnabled(false);
        this.cancelButton.setEnabled(false);
        SetUserNameRequest localRequest = new SetUserNameRequest(this.activity, this.intent);
        localRequest.setUserName(str1);
        localRequest.send(new SetUserNameCallback(this, localRequest));
      }
    }
    else if (this.passwordInput != null) {
      String str2 = this.passwordInput.getText().toString().trim();
      // A blank password (after trimming) puts focus back on the field and sends nothing.
      if (TextUtils.isEmpty(str2)) {
        this.passwordInput.requestFocus();
        ToastUtil.show(this.activity, StringResources.get(StringKey.reinput_card_password), 0);
      }
      else {
        this.nextButton.setEnabled(false);
        this.cancelButton.setEnabled(false);
        // The encoded password is sent with the current token. VerifyPasswordCallback then either
        // unbinds directly or switches to user name mode.
        new VerifyPasswordRequest(this.activity, AccountStore.getToken(), PasswordEncoder.encode(str2)).send(new VerifyPasswordCallback(this));
      }
    }
  }

  void requestUnbind() {
    // Uses the stored user id and token; UnbindCallback handles the reply.
    new UnbindPhoneRequest(this.activity).send(new UnbindCallback(this), AccountStore.getUserId(), AccountStore.getToken());
  }

  // Turns the password form into a form asking for a new user name.
  void switchToUserNameMode() {
    // Set first, so the next press of the button runs the user name checks instead of the password
    // check.
    this.usernameMode = true;
    this.nextButton.setEnabled(true);
    this.cancelButton.setEnabled(true);
    this.titleView.setText(StringResources.get(StringKey.set_user_name_note));
    this.passwordLabel.setText(StringResources.get(StringKey.pay_login_user_name_tip));
    this.passwordInput.setHint(StringResources.get(StringKey.reg_name_hint));
    // 1 is the plain text input class.
    this.passwordInput.setInputType(1);
    // Clears the typed password so it is not submitted as a user name.
    this.passwordInput.setText("");
  }

  /**
   * true shows the cancel button (0 is VISIBLE); false removes it from the layout (8 is GONE).
   */
  public void setCancelEnable(boolean paramBoolean) {
    CustButton localCustButton = this.cancelButton;
    int i = 8;
    if (paramBoolean)
      i = 0;
    localCustButton.setVisibility(i);
  }

  public void setOnUnbindListener(UnbindListener paramUnbindListener) {
    this.unbindListener = paramUnbindListener;
  }

  public static abstract interface UnbindListener
  {
    void onCancel();

    // The unbind reply, errno 0.
    void onUnbound(JSONObject result);
  }
}

/*
 * Builds a dialog panel for resetting a password after an SMS code has been sent: the user types
 * the received code and a new password, and can ask for a fresh code once a countdown ends.
 * showWithParams stores the phone number and account from a map, starts the refetch countdown and
 * clears both inputs. submitNewPassword checks the inputs in a fixed order, then shows the
 * progress view and runs a SetPasswordTask built with this view. The countdown is a chain of
 * one-second Handler posts that decrement COUNT_DOWN until the refetch button is enabled again,
 * and starting a new countdown cancels any pending tick first. At most one error tip is shown,
 * placed above the row it concerns and removed when an input gets text, is cleared, or the panel
 * is hidden.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.request.ResponseCallback;
import com.qihoo.gamecenter.sdk.login.plugin.request.SmsCodeRequest;
import com.qihoo.gamecenter.sdk.login.plugin.theme.ThemeHelper;
import com.qihoo.gamecenter.sdk.login.plugin.utils.DataStore;
import com.qihoo.gamecenter.sdk.login.plugin.util.ErrorLog;
import com.qihoo.gamecenter.sdk.login.plugin.utils.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * A code-built view with no XML layout; show and hide come from DialogView, while showWithParams
 * is what actually prepares the panel for use.
 */
public class ResetPwdWithoutSmsCode extends RelativeLayout implements DialogView
{
  private static final String TAG = "ResetPwdWithoutSmsCode";
  /**
   * Seconds left before a new code may be requested; startCountdown overwrites it and
   * updateCountdown reads and decrements it, so it changes at runtime despite the constant-style
   * name.
   */
  private int COUNT_DOWN = 120;
  Activity activity;
  private String appId;
  private ThemeHelper resourceHelper;
  private RelativeLayout contentLayout;
  LoginListener callback;
  Intent intent;
  CustEditText newPwdInput;
  CustEditText smsCodeInput;
  private ImageView backButton;
  private CustButton refetchButton;
  private CustButton submitButton;
  String phoneNumber;
  /**
   * Created on the thread that builds the view, so countdown ticks run there; startCountdown
   * removes every pending message on it before starting a new chain.
   */
  private Handler handler = new Handler();
  /**
   * Shared by the submit and refetch buttons and dispatches by comparing the clicked view's
   * identity with each button field.
   */
  private View.OnClickListener clickListener = new View.OnClickListener()
  {
    @Override
    public final void onClick(View view)
    {
      if (ResetPwdWithoutSmsCode.this.submitButton == view)
      {
        ResetPwdWithoutSmsCode.this.submitNewPassword();
      }
      else if (ResetPwdWithoutSmsCode.this.refetchButton == view)
      {
        // Requests a fresh SMS code for the phone number stored by showWithParams; the reply is a
        // JSON string read for errno and errmsg.
        new SmsCodeRequest(ResetPwdWithoutSmsCode.this.activity, ResetPwdWithoutSmsCode.this.appId)
            .send(ResetPwdWithoutSmsCode.this.phoneNumber, false, true, new ResponseCallback()
        {
          @Override
          public final void onResponse(String response)
          {
            try
            {
              JSONObject reply = new JSONObject(response);
              // errno 0 restarts the full 120-second wait; any other errno shows the server's
              // errmsg text as it is, without the getServerErrorMessage mapping, above the
              // new-password row.
              if (reply.getInt("errno") == 0)
              {
                ResetPwdWithoutSmsCode.this.startCountdown(120);
              }
              else
              {
                String errmsg = reply.getString("errmsg");
                ResetPwdWithoutSmsCode.this.showError(errmsg, LayoutId.RESET_PWD_NEW_PWD_ID.ordinal());
              }
            }
            catch (Exception e)
            {
              // A malformed reply or missing key ends up here and is only logged, so nothing
              // changes on screen and the countdown is not restarted.
              ErrorLog.logError(TAG, "sms code fethced error!", e);
            }
          }
        });
      }
      else if ((ResetPwdWithoutSmsCode.this.backButton == view) && (ResetPwdWithoutSmsCode.this.callback != null))
      {
        ResetPwdWithoutSmsCode.this.callback.onAction(2, null);
      }
    }
  };
  /**
   * Progress overlay supplied through setManualLoginProgress; hide checks it for null, but
   * submitNewPassword calls it directly, so it must be set before a submit passes the input
   * checks.
   */
  ManualLoginProgress manualLoginProgress;
  /**
   * The frame holding the current error tip, or null when none is shown; showError and hideError
   * keep at most one such frame inside contentLayout.
   */
  private View errorTipView;
  String loginAccount;

  /**
   * Builds the whole view tree at once: a 320dp panel holding contentLayout with 16dp margins, in
   * which the title, sent hint, SMS code row, new-password row and submit row are stacked in that
   * order.
   */
  public ResetPwdWithoutSmsCode(Activity activity, String appId, Intent intent, LoginListener callback)
  {
    super(activity);
    this.activity = activity;
    this.appId = appId;
    this.intent = intent;
    this.callback = callback;
    this.resourceHelper = ThemeHelper.getInstance(this.activity);
    setBackgroundDrawable(ThemeHelper.getDrawable(-1073741797));
    // Width is fixed at 320dp and height is wrap-content (-2); gravity 17 centres the content
    // layout inside the panel.
    setLayoutParams(new RelativeLayout.LayoutParams(UiUtils.dpToPx(this.activity, 320.0F), -2));
    setGravity(17);
    final Context context = this.activity;
    int margin = UiUtils.dpToPx(context, 16.0F);
    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the same layoutParams variable is reassigned
    // for each later child, so every row gets a fresh object.
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
    layoutParams.leftMargin = margin;
    layoutParams.rightMargin = margin;
    layoutParams.topMargin = margin;
    layoutParams.bottomMargin = margin;
    this.contentLayout = new RelativeLayout(context);
    this.contentLayout.setLayoutParams(layoutParams);
    addView(this.contentLayout);

    // Title
    TextView title = new TextView(context);
    layoutParams = new RelativeLayout.LayoutParams(-2, -2);
    // Rule 14 is CENTER_HORIZONTAL, centring the title across contentLayout.
    layoutParams.addRule(14, -1);
    layoutParams.topMargin = UiUtils.dpToPx(context, 6.0F);
    layoutParams.bottomMargin = UiUtils.dpToPx(context, 18.0F);
    title.setLayoutParams(layoutParams);
    title.setId(LayoutId.RESET_PWD_TITLE_ID.ordinal());
    title.setGravity(17);
    title.setTextColor(Color.parseColor("#ff7f16"));
    title.setTextSize(1, TextSizes.NORMAL);
    title.getPaint().setFakeBoldText(true);
    title.setText(StringResources.getString(StringResources.StringKey.checkphone_resetpwd_dlg_title));
    this.contentLayout.addView(title);

    // "SMS sent" hint
    TextView smsSentHint = new TextView(context);
    layoutParams = new RelativeLayout.LayoutParams(-1, -2);
    // Rule 3 is BELOW; each row sits under the previous one by its LayoutId ordinal, and showError
    // anchors tips to the same ids, so changing an id breaks both the stacking and the tip
    // placement.
    layoutParams.addRule(3, LayoutId.RESET_PWD_TITLE_ID.ordinal());
    smsSentHint.setLayoutParams(layoutParams);
    smsSentHint.setId(LayoutId.RESET_PWD_SMS_SENDED_ID.ordinal());
    smsSentHint.setGravity(16);
    smsSentHint.setText(StringResources.getString(StringResources.StringKey.reset_pwd_sms_send));
    // -16777216 is opaque black; gravity 16 centres the text vertically.
    smsSentHint.setTextColor(-16777216);
    smsSentHint.setTextSize(1, TextSizes.NORMAL);
    this.contentLayout.addView(smsSentHint);

    // SMS code row
    layoutParams = new RelativeLayout.LayoutParams(-1, UiUtils.dpToPx(context, 47.0F));
    layoutParams.addRule(3, LayoutId.RESET_PWD_SMS_SENDED_ID.ordinal());
    layoutParams.topMargin = UiUtils.dpToPx(context, 14.0F);
    LinearLayout smsCodeRow = new LinearLayout(context);
    smsCodeRow.setLayoutParams(layoutParams);
    smsCodeRow.setId(LayoutId.RESET_PWD_SMSCODE_INPUT_ID.ordinal());
    smsCodeRow.setGravity(16);
    smsCodeRow.setOrientation(LinearLayout.HORIZONTAL);
    // Weight 1 lets the input box take the row width left over after the 80dp refetch button and
    // the 8dp gap.
    LinearLayout.LayoutParams smsInputBoxParams = new LinearLayout.LayoutParams(-1, -1);
    smsInputBoxParams.weight = 1.0F;
    smsInputBoxParams.rightMargin = UiUtils.dpToPx(context, 8.0F);
    LinearLayout smsInputBox = new LinearLayout(context);
    smsInputBox.setLayoutParams(smsInputBoxParams);
    // Zero width with weight 1 makes the EditText fill the box beside the 20dp clear icon.
    LinearLayout.LayoutParams smsInputParams = new LinearLayout.LayoutParams(0, -2);
    smsInputParams.weight = 1.0F;
    smsInputBox.setOrientation(LinearLayout.HORIZONTAL);
    ThemeHelper.applyBackground(smsInputBox, -1073741801);
    smsInputBox.setPadding(UiUtils.dpToPx(context, 5.0F), 0, UiUtils.dpToPx(context, 8.0F), 0);
    smsInputBox.setGravity(16);
    this.smsCodeInput = new CustEditText(context);
    this.smsCodeInput.setTextColor(-16777216);
    this.smsCodeInput.setSingleLine(true);
    // -3355444 is the opaque light grey 0xFFCCCCCC used for hint text.
    this.smsCodeInput.setHintTextColor(-3355444);
    this.smsCodeInput.setHint(StringResources.getString(StringResources.StringKey.reset_pwd_sms_code_input_hint));
    this.smsCodeInput.setTextSize(1, TextSizes.NORMAL);
    this.smsCodeInput.setBackgroundColor(0);
    // Input type 2 is the number class, so a digit keyboard is offered; IME option 5 is NEXT,
    // which moves focus on rather than submitting.
    this.smsCodeInput.setInputType(2);
    this.smsCodeInput.setPadding(UiUtils.dpToPx(this.activity, 10.0F), 0, 0, 0);
    this.smsCodeInput.setImeOptions(5);
    this.smsCodeInput.prepareFocusListener();
    this.smsCodeInput.refreshFocusState();
    this.smsCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
    {
      @Override
      public final void onFocusChange(View view, boolean hasFocus)
      {
        if (hasFocus)
        {
          // Soft input mode 4 is STATE_VISIBLE, and the keyboard is then asked for explicitly; the
          // null check covers a missing input method service.
          ResetPwdWithoutSmsCode.this.activity.getWindow().setSoftInputMode(4);
          InputMethodManager imm = (InputMethodManager)context.getSystemService("input_method");
          if (imm != null)
          {
            imm.showSoftInput(ResetPwdWithoutSmsCode.this.smsCodeInput, InputMethodManager.SHOW_IMPLICIT);
          }
        }
      }
    });
    smsInputBox.addView(this.smsCodeInput, smsInputParams);
    // The clear icon starts GONE and is shown or hidden by onTextChanged below, so it appears only
    // while the field has text.
    final ImageView clearCodeButton = new ImageView(context);
    ThemeHelper.applyBackground(clearCodeButton, 1073741835);
    clearCodeButton.setVisibility(View.GONE);
    clearCodeButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        // Emptying the field makes the watcher hide this icon; hideError is called here because
        // the watcher only hides the tip for non-empty text.
        ResetPwdWithoutSmsCode.this.smsCodeInput.setText("");
        ResetPwdWithoutSmsCode.this.hideError();
      }
    });
    smsInputBox.addView(clearCodeButton, new LinearLayout.LayoutParams(UiUtils.dpToPx(context, 20.0F), UiUtils.dpToPx(context, 20.0F)));
    this.smsCodeInput.prepareTextListener();
    this.smsCodeInput.refreshTextState();
    this.smsCodeInput.addTextChangedListener(new TextWatcher()
    {
      @Override
      public final void afterTextChanged(Editable s)
      {
        // Only non-empty text hides the tip, so an error raised for an empty code stays until the
        // user types something.
        if (!TextUtils.isEmpty(s)) {
          ResetPwdWithoutSmsCode.this.hideError();
        }
      }

      @Override
      public final void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      @Override
      public final void onTextChanged(CharSequence s, int start, int before, int count)
      {
        if (!TextUtils.isEmpty(s))
        {
          clearCodeButton.setVisibility(View.VISIBLE);
          return;
        }
        clearCodeButton.setVisibility(View.GONE);
      }
    });
    smsCodeRow.addView(smsInputBox);
    LinearLayout.LayoutParams refetchParams = new LinearLayout.LayoutParams(UiUtils.dpToPx(context, 80.0F), -1);
    this.refetchButton = new CustButton(context);
    this.refetchButton.setLayoutParams(refetchParams);
    this.refetchButton.setGravity(17);
    this.refetchButton.setTextColor(Color.parseColor("#BBB7B3"));
    this.refetchButton.setText(StringResources.getString(StringResources.StringKey.reset_pwd_refetch_btn_txt));
    this.refetchButton.prepareClickListener();
    this.refetchButton.refreshClickState();
    // Both refetch and submit use clickListener, which tells them apart by reference.
    this.refetchButton.setOnClickListener(this.clickListener);
    this.refetchButton.setTextSize(1, TextSizes.LARGE);
    this.refetchButton.setTextSize(1, TextSizes.SMALL);
    ThemeHelper.applyButtonColors(this.refetchButton, -1073741817, -1073741816, -1073741818);
    smsCodeRow.addView(this.refetchButton);
    this.contentLayout.addView(smsCodeRow);

    // New password row
    layoutParams = new RelativeLayout.LayoutParams(-1, UiUtils.dpToPx(context, 47.0F));
    layoutParams.addRule(3, LayoutId.RESET_PWD_SMSCODE_INPUT_ID.ordinal());
    layoutParams.topMargin = UiUtils.dpToPx(context, 14.0F);
    LinearLayout newPwdRow = new LinearLayout(context);
    newPwdRow.setLayoutParams(layoutParams);
    newPwdRow.setId(LayoutId.RESET_PWD_NEW_PWD_ID.ordinal());
    newPwdRow.setGravity(16);
    newPwdRow.setOrientation(LinearLayout.HORIZONTAL);
    LinearLayout.LayoutParams newPwdBoxParams = new LinearLayout.LayoutParams(-1, -1);
    newPwdBoxParams.weight = 1.0F;
    LinearLayout newPwdBox = new LinearLayout(context);
    newPwdBox.setLayoutParams(newPwdBoxParams);
    LinearLayout.LayoutParams newPwdInputParams = new LinearLayout.LayoutParams(0, -2);
    newPwdInputParams.weight = 1.0F;
    LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(-2, -2);
    newPwdBox.setOrientation(LinearLayout.HORIZONTAL);
    ThemeHelper.applyBackground(newPwdBox, -1073741801);
    newPwdBox.setPadding(UiUtils.dpToPx(context, 5.0F), 0, UiUtils.dpToPx(context, 8.0F), 0);
    newPwdBox.setGravity(16);
    TextView newPwdLabel = new TextView(context);
    newPwdLabel.setTextColor(-16777216);
    newPwdLabel.setText(StringResources.getString(StringResources.StringKey.reset_pwd_newpwd_txt));
    newPwdLabel.setTextSize(1, TextSizes.NORMAL);
    newPwdBox.addView(newPwdLabel, labelParams);
    this.newPwdInput = new CustEditText(context);
    this.newPwdInput.setTextColor(-16777216);
    this.newPwdInput.setSingleLine(true);
    this.newPwdInput.setHintTextColor(-3355444);
    this.newPwdInput.setHint(StringResources.getString(StringResources.StringKey.reset_pwd_newpwd_hint));
    this.newPwdInput.setTextSize(1, TextSizes.NORMAL);
    this.newPwdInput.setBackgroundColor(0);
    // Input type 1 is the plain text class with no password variation, so the new password is
    // shown as typed.
    this.newPwdInput.setInputType(1);
    this.newPwdInput.setPadding(UiUtils.dpToPx(this.activity, 10.0F), 0, 0, 0);
    this.newPwdInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
    // Typed or pasted text is cut at 20 characters, matching the upper bound that
    // submitNewPassword checks.
    InputFilter[] filters = { new InputFilter.LengthFilter(20) };
    this.newPwdInput.setFilters(filters);
    this.newPwdInput.prepareEditorListener();
    this.newPwdInput.refreshEditorState();
    this.newPwdInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
    {
      @Override
      public final boolean onEditorAction(TextView view, int actionId, KeyEvent event)
      {
        // Submits on DONE or an unspecified action, but only if a password was typed.
        // Returning false leaves the default handling, such as closing the keyboard, in place.
        if (((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_NULL))
            && !TextUtils.isEmpty(ResetPwdWithoutSmsCode.this.newPwdInput.getText().toString())) {
          ResetPwdWithoutSmsCode.this.submitNewPassword();
        }
        return false;
      }
    });
    newPwdBox.addView(this.newPwdInput, newPwdInputParams);
    this.newPwdInput.prepareFocusListener();
    this.newPwdInput.refreshFocusState();
    this.newPwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
    {
      @Override
      public final void onFocusChange(View view, boolean hasFocus)
      {
        if (hasFocus)
        {
          ResetPwdWithoutSmsCode.this.activity.getWindow().setSoftInputMode(4);
          InputMethodManager imm = (InputMethodManager)context.getSystemService("input_method");
          if (imm != null)
          {
            imm.showSoftInput(ResetPwdWithoutSmsCode.this.newPwdInput, InputMethodManager.SHOW_IMPLICIT);
          }
        }
      }
    });
    final ImageView clearNewPwdButton = new ImageView(context);
    ThemeHelper.applyBackground(clearNewPwdButton, 1073741835);
    clearNewPwdButton.setVisibility(View.GONE);
    clearNewPwdButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        ResetPwdWithoutSmsCode.this.newPwdInput.setText("");
        ResetPwdWithoutSmsCode.this.hideError();
      }
    });
    newPwdBox.addView(clearNewPwdButton, new LinearLayout.LayoutParams(UiUtils.dpToPx(context, 20.0F), UiUtils.dpToPx(context, 20.0F)));
    this.newPwdInput.prepareTextListener();
    this.newPwdInput.refreshTextState();
    this.newPwdInput.addTextChangedListener(new TextWatcher()
    {
      @Override
      public final void afterTextChanged(Editable s)
      {
        if (!TextUtils.isEmpty(s))
        {
          ResetPwdWithoutSmsCode.this.hideError();
          // When DataStore.clean returns a replacement, setText re-enters this watcher with the
          // new text, so the chain stops only when clean returns null.
          Editable cleaned = DataStore.clean(s);
          if (cleaned != null)
          {
            ResetPwdWithoutSmsCode.this.newPwdInput.setText(cleaned);
            // setText moves the cursor back to the start, so it is put back at the end of the
            // cleaned text.
            ResetPwdWithoutSmsCode.this.newPwdInput.setSelection(cleaned.length());
          }
        }
      }

      @Override
      public final void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      @Override
      public final void onTextChanged(CharSequence s, int start, int before, int count)
      {
        if (!TextUtils.isEmpty(s))
        {
          clearNewPwdButton.setVisibility(View.VISIBLE);
          return;
        }
        clearNewPwdButton.setVisibility(View.GONE);
      }
    });
    newPwdRow.addView(newPwdBox);
    this.contentLayout.addView(newPwdRow);

    // Submit row
    layoutParams = new RelativeLayout.LayoutParams(-1, -2);
    // The submit row sits below the new-password row and carries its own id, though no rule in
    // this view positions anything relative to it.
    layoutParams.addRule(3, LayoutId.RESET_PWD_NEW_PWD_ID.ordinal());
    layoutParams.topMargin = UiUtils.dpToPx(context, 16.0F);
    LinearLayout submitRow = new LinearLayout(context);
    submitRow.setLayoutParams(layoutParams);
    submitRow.setOrientation(LinearLayout.HORIZONTAL);
    submitRow.setGravity(17);
    submitRow.setId(LayoutId.RESET_PWD_START_GAME_ID.ordinal());
    this.submitButton = new CustButton(context);
    this.submitButton.setLayoutParams(new LinearLayout.LayoutParams(-1, UiUtils.dpToPx(this.activity, 47.0F)));
    this.submitButton.setGravity(17);
    this.submitButton.setTextColor(-1);
    this.submitButton.setText(StringResources.getString(StringResources.StringKey.reset_pwd_btn_txt));
    this.submitButton.prepareClickListener();
    this.submitButton.refreshClickState();
    this.submitButton.setOnClickListener(this.clickListener);
    this.submitButton.setTextSize(1, TextSizes.LARGE);
    ThemeHelper.applyButtonColors(this.submitButton, -1073741764, -1073741763, -1073741763);
    submitRow.addView(this.submitButton);
    submitRow.setPadding(0, 0, 0, UiUtils.dpToPx(context, 10.0F));
    this.contentLayout.addView(submitRow);
  }

  /**
   * Maps known server errno values to local strings and falls back to the server's own message;
   * for example errno 1351 gives serverret_smscode_wrong, while an unlisted errno such as 9999
   * returns message unchanged.
   */
  static String getServerErrorMessage(int errno, String message)
  {
    switch (errno)
    {
    default:
      return message;
    case 1030:
      return StringResources.getString(StringResources.StringKey.serverret_account_empty);
    case 1034:
      return StringResources.getString(StringResources.StringKey.serverret_account_length);
    case 1036:
      return StringResources.getString(StringResources.StringKey.serverret_account_not_exist);
    case 1090:
      return StringResources.getString(StringResources.StringKey.serverret_resetpwd_toomuch_times);
    case 1350:
      return StringResources.getString(StringResources.StringKey.serverret_smscode_empty);
    case 1351:
      return StringResources.getString(StringResources.StringKey.serverret_smscode_wrong);
    // 1353 has no return of its own, so it leaves the switch and reaches the final return below.
    case 1353:
    }
    return StringResources.getString(StringResources.StringKey.serverret_smscode_wrong_toomuch_times);
  }

  /**
   * Checks run in order and stop at the first failure, each showing a tip above the row concerned:
   * empty code, empty password, missing phone number, length, then strength.
   */
  private void submitNewPassword()
  {
    if (TextUtils.isEmpty(this.smsCodeInput.getText().toString()))
    {
      showError(StringResources.getString(StringResources.StringKey.serverret_smscode_empty), LayoutId.RESET_PWD_SMSCODE_INPUT_ID.ordinal());
      return;
    }
    if (TextUtils.isEmpty(this.newPwdInput.getText().toString()))
    {
      // This message is a literal string rather than a StringResources entry, unlike the other
      // tips.
      showError("请输入新密码", LayoutId.RESET_PWD_NEW_PWD_ID.ordinal());
      return;
    }
    // phoneNumber is set only by showWithParams; without it the submit silently does nothing, with
    // no tip shown.
    if (this.phoneNumber == null) {
      return;
    }
    String password = this.newPwdInput.getText().toString();
    int limit;
    if (!TextUtils.isEmpty(password))
    {
      // The limit is formatted into the message; for example "abc12" has length 5, so the
      // too-short tip shows 6.
      limit = 6;
      if (password.length() < 6)
      {
        showError(String.format(StringResources.getString(StringResources.StringKey.reg_pwd_too_short), new Object[] { Integer.valueOf(limit) }), LayoutId.RESET_PWD_NEW_PWD_ID.ordinal());
        return;
      }
      limit = 20;
      if (password.length() > 20)
      {
        showError(String.format(StringResources.getString(StringResources.StringKey.reg_pwd_too_long), new Object[] { Integer.valueOf(limit) }), LayoutId.RESET_PWD_NEW_PWD_ID.ordinal());
        return;
      }
      // The strength rule lives in DataStore.isPoor; a password judged poor stops here with its
      // own tip.
      if (DataStore.isPoor(password))
      {
        showError(StringResources.getString(StringResources.StringKey.reg_pwd_poor), LayoutId.RESET_PWD_NEW_PWD_ID.ordinal());
        return;
      }
    }
    // The keyboard is closed before the progress overlay appears, and the task is given this view
    // as its only argument.
    UiUtils.hideSoftInput(this.activity);
    this.manualLoginProgress.showWithTips("正在设置新密码...");
    new SetPasswordTask(this).execute(new Void[0]);
  }

  /**
   * Hiding also closes any progress overlay and removes the error tip, so the next showing starts
   * without either.
   */
  @Override
  public final void hide()
  {
    setVisibility(View.GONE);
    if (this.manualLoginProgress != null) {
      this.manualLoginProgress.hide();
    }
    hideError();
  }

  /**
   * Reads phone_number, login_account and sms_wait_cost from the map; sms_wait_cost is the seconds
   * already waited and is subtracted from 120.
   */
  public final void showWithParams(Map params)
  {
    setVisibility(View.VISIBLE);
    this.phoneNumber = ((String)params.get("phone_number"));
    String waitCost = (String)params.get("sms_wait_cost");
    this.loginAccount = ((String)params.get("login_account"));
    int countdown = 120;
    if (!TextUtils.isEmpty(waitCost))
    {
      int waited = 0;
      try
      {
        waited = Integer.parseInt(waitCost);
      }
      catch (Exception e) {}
      // For example "30" gives a 90-second countdown; "150" gives -30, which updateCountdown
      // treats as finished and enables refetch at once; a negative or zero value keeps 120.
      if (waited > 0) {
        countdown = 120 - waited;
      }
    }
    startCountdown(countdown);
    // Clearing both fields runs their watchers, which hide the clear icons; focus then goes to the
    // code field, whose focus listener shows the keyboard.
    this.newPwdInput.setText("");
    this.smsCodeInput.setText("");
    this.smsCodeInput.requestFocus();
  }

  /**
   * Only makes the panel visible again; the countdown, inputs and stored phone number are left as
   * they were.
   */
  @Override
  public final void show()
  {
    setVisibility(View.VISIBLE);
  }

  public void setManualLoginProgress(ManualLoginProgress manualLoginProgress)
  {
    this.manualLoginProgress = manualLoginProgress;
  }

  /**
   * Disables refetch, replaces the remaining count and removes all pending ticks so two chains
   * never decrement together, then draws the first label immediately.
   */
  private void startCountdown(int seconds)
  {
    if (this.refetchButton != null)
    {
      this.refetchButton.setEnabled(false);
      this.COUNT_DOWN = seconds;
      this.handler.removeCallbacksAndMessages(null);
      updateCountdown();
    }
  }

  /**
   * Removes the tip frame from contentLayout and clears the reference, so the next showError
   * builds a fresh tip at its own anchor.
   */
  private void hideError()
  {
    if (this.errorTipView != null)
    {
      this.contentLayout.removeView(this.errorTipView);
      this.errorTipView = null;
    }
  }

  /**
   * Shows one error tip just above the row with id anchorId. If a tip already exists, only its
   * text is replaced and it keeps its original position.
   */
  final void showError(final String message, int anchorId)
  {
    if (this.errorTipView != null)
    {
      ((TextView)this.errorTipView.findViewById(10001)).setText(message);
      return;
    }
    RelativeLayout tipFrame = new RelativeLayout(this.activity);
    RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(-2, -2);
    // Rule 2 is ABOVE; the -14dp bottom margin pulls the tip down so it overlaps the top 14dp of
    // the anchor row.
    tipParams.addRule(2, anchorId);
    tipParams.bottomMargin = UiUtils.dpToPx(this.activity, -14.0F);
    this.contentLayout.addView(tipFrame, tipParams);
    final TextView tipText = new TextView(this.activity);
    // Id 10001 is how a later showError call finds this TextView inside the existing frame to swap
    // its text.
    tipText.setId(10001);
    tipText.setText(message);
    tipText.setTextColor(Color.parseColor("#e46052"));
    ThemeHelper.applyBackground((View)tipText, -1073741766);
    // Padding here is 4 raw pixels, not converted from dp like the other sizes.
    tipText.setPadding(4, 0, 4, 0);
    tipText.setTextSize(1, TextSizes.SMALL);
    tipFrame.addView(tipText, new RelativeLayout.LayoutParams(-2, -2));
    // The tip is kept invisible until the posted Runnable runs on the UI thread's queue, after it
    // has been attached and laid out.
    tipText.setVisibility(View.INVISIBLE);
    tipText.post(new Runnable()
    {
      @Override
      public final void run()
      {
        tipText.setVisibility(View.VISIBLE);
      }
    });
    this.errorTipView = tipFrame;
  }

  // Ticks once per second until the refetch button can be used again.
  private void updateCountdown()
  {
    // Traced from startCountdown(3): labels show 3, 2 and 1 one second apart, then COUNT_DOWN is 0
    // and the button is enabled with its normal text.
    if (this.COUNT_DOWN <= 0)
    {
      this.refetchButton.setEnabled(true);
      this.refetchButton.setText(StringResources.getString(StringResources.StringKey.reset_pwd_refetch_btn_txt));
    }
    else
    {
      // The postfix decrement shows the current value and then lowers it, so a start of 120 shows
      // 120 first and 1 last before the re-enable tick.
      String label = StringResources.getString(StringResources.StringKey.reg_wait_sms_refetch_btn_txt) + "\n" + "(" + Integer.toString(this.COUNT_DOWN--) + "s)";
      this.refetchButton.setText(label);
      // Each tick schedules the next one second later; removeCallbacksAndMessages in
      // startCountdown is what cancels a chain that is still running.
      this.handler.postDelayed(new Runnable()
      {
        @Override
        public final void run()
        {
          ResetPwdWithoutSmsCode.this.updateCountdown();
        }
      }, 1000L);
    }
  }
}

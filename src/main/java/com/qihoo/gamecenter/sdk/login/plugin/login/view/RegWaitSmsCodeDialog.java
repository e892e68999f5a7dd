/*
 * Builds and runs a card that asks for the SMS code sent to a phone number during registration,
 * with a resend button locked behind a 120-second countdown. showForPhone supplies the number and
 * starts the countdown. The register button or the keyboard's Done action checks the code and
 * starts SubmitCodeTask, which reads this object's package-visible fields and writes back the
 * generated password. Resend goes through SmsCodeRequest and restarts the countdown when the reply
 * has errno 0. Errors appear in one tip that is built on first use and removed by typing or
 * hiding, and setManualLoginProgress must be called before any submit.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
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
import com.qihoo.gamecenter.sdk.login.plugin.util.ErrorLog;
import com.qihoo.gamecenter.sdk.login.plugin.utils.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;

import java.util.Map;

import org.json.JSONObject;

public class RegWaitSmsCodeDialog extends RelativeLayout implements DialogView
{

    private ImageView closeButton;

    private RelativeLayout container;

    /**
     * Schedules the one-second countdown ticks. startCountdown clears every pending callback on it
     * before starting a new chain, so only one chain runs at a time.
     */
    private Handler handler;

    /**
     * activity, codeInput, phoneNumber, intent, password, listener and manualLoginProgress are
     * package-visible because SubmitCodeTask reads them directly. The task also assigns password
     * on each submit.
     */
    Activity activity;

    /**
     * Passed unchanged to each SmsCodeRequest made by the resend button.
     */
    private String token;

    CustEditText codeInput;

    private CustButton resendButton;

    /**
     * Set only by showForPhone from its "phone_number" entry. While it is null, a non-empty code
     * is never submitted.
     */
    String phoneNumber;

    Intent intent;

    String password;

    LoginListener listener;

    /**
     * Seconds left before resend is enabled again. tickCountdown shows this value and then
     * decrements it.
     */
    private int countdown;

    private ThemeHelper themeHelper;

    private CustButton registerButton;

    private View.OnClickListener clickListener;

    /**
     * Frame that holds the error text view with id 10001, or null when no error is shown.
     * showError builds it on first use and hideError drops it.
     */
    private View errorTip;

    ManualLoginProgress manualLoginProgress;

    public RegWaitSmsCodeDialog(Activity activity, String token, Intent intent, LoginListener listener)
    {
        super(activity);
        this.handler = new Handler();
        // Every startCountdown resets this to 120, so this initial value only matters until the
        // first countdown starts.
        this.countdown = 120;
        // One listener serves the register, resend and close controls. It tells them apart by
        // comparing the clicked view with each field.
        this.clickListener = new OnClickListener()
        {

            public final void onClick(View view)
            {
                if (RegWaitSmsCodeDialog.this.registerButton == view)
                {
                    // An empty code shows the local error and sends no request. A null phone
                    // number ignores the click. Otherwise the keyboard is hidden and progress is
                    // shown before the task starts, so manualLoginProgress must already be set.
                    if (TextUtils.isEmpty(RegWaitSmsCodeDialog.this.codeInput.getText().toString()))
                        RegWaitSmsCodeDialog.this.showError(StringResources.getString(StringResources.StringKey.serverret_smscode_empty));
                    else if (RegWaitSmsCodeDialog.this.phoneNumber != null)
                    {
                        UiUtils.hideSoftInput(RegWaitSmsCodeDialog.this.activity);
                        RegWaitSmsCodeDialog.this.manualLoginProgress.showWithTips("正在注册...");
                        new SubmitCodeTask(RegWaitSmsCodeDialog.this).execute(new Void[0]);
                    }
                }
                else if (RegWaitSmsCodeDialog.this.resendButton == view)
                    new SmsCodeRequest(RegWaitSmsCodeDialog.this.activity, RegWaitSmsCodeDialog.this.token).send(RegWaitSmsCodeDialog.this.phoneNumber, false, false, new ResponseCallback()
                    {
                        @Override
                        public final void onResponse(String response)
                        {
                            try
                            {
                                JSONObject reply = new JSONObject(response);
                                if (reply.getInt("errno") == 0)
                                {
                                    RegWaitSmsCodeDialog.this.startCountdown();
                                }
                                else
                                {
                                    String message = reply.getString("errmsg");
                                    RegWaitSmsCodeDialog.this.showError(message);
                                }
                            }
                            catch (Exception e)
                            {
                                ErrorLog.log("RegWaitSmsCodeDialog", "on sms code fethced error!", e);
                            }
                        }
                    });
                else if ((RegWaitSmsCodeDialog.this.closeButton == view) && (RegWaitSmsCodeDialog.this.listener != null))
                    RegWaitSmsCodeDialog.this.listener.onAction(2, null);
            }
        };
        this.activity = activity;
        this.token = token;
        this.intent = intent;
        this.listener = listener;
        this.themeHelper = ThemeHelper.getInstance(this.activity);
        setBackgroundDrawable(ThemeHelper.getDrawable(-1073741797));
        // The card is fixed at 320 dp wide. All content sits in one inner container inset by 16 dp
        // on every side.
        setLayoutParams(new RelativeLayout.LayoutParams(UiUtils.dipToPx(this.activity, 320.0F), -2));
        setGravity(17);
        Context context = this.activity;
        int margin = UiUtils.dipToPx(context, 16.0F);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(-1, -2);
        containerParams.leftMargin = margin;
        containerParams.rightMargin = margin;
        containerParams.topMargin = margin;
        containerParams.bottomMargin = margin;
        this.container = new RelativeLayout(context);
        this.container.setLayoutParams(containerParams);
        addView(this.container);
        TextView title = new TextView(context);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-2, -2);
        titleParams.addRule(14, -1);
        titleParams.topMargin = UiUtils.dipToPx(context, 6.0F);
        titleParams.bottomMargin = UiUtils.dipToPx(context, 18.0F);
        title.setLayoutParams(titleParams);
        // Each view's id is the ordinal of a LayoutId entry, which lets the relative rules below
        // stack the rows in order: title, wait text, input row, then register row.
        title.setId(LayoutId.REG_WAIT_SMSCODE_TITLE_ID.ordinal());
        title.setGravity(17);
        title.setTextColor(Color.parseColor("#ff7f16"));
        title.setTextSize(1, TextSizes.normalSize);
        title.getPaint().setFakeBoldText(true);
        title.setText(StringResources.getString(StringResources.StringKey.checkphone_dlg_title));
        this.container.addView(title);
        TextView waitText = new TextView(context);
        RelativeLayout.LayoutParams waitTextParams = new RelativeLayout.LayoutParams(-1, -2);
        waitTextParams.addRule(3, LayoutId.REG_WAIT_SMSCODE_TITLE_ID.ordinal());
        waitText.setLayoutParams(waitTextParams);
        waitText.setId(LayoutId.REG_WAIT_SMSCODE_SMS_WAIT_TXT_ID.ordinal());
        waitText.setGravity(16);
        waitText.setText(StringResources.getString(StringResources.StringKey.reg_wait_sms_tip));
        waitText.setTextColor(-16777216);
        waitText.setTextSize(1, TextSizes.normalSize);
        this.container.addView(waitText);
        // The input row is 47 dp tall. A weighted input box fills the width left over after the 80
        // dp resend button.
        RelativeLayout.LayoutParams inputRowParams = new RelativeLayout.LayoutParams(-1, UiUtils.dipToPx(context, 47.0F));
        inputRowParams.addRule(3, LayoutId.REG_WAIT_SMSCODE_SMS_WAIT_TXT_ID.ordinal());
        inputRowParams.topMargin = UiUtils.dipToPx(context, 20.0F);
        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setLayoutParams(inputRowParams);
        inputRow.setId(LayoutId.REG_WAIT_SMSCODE_CHECKCODE_INPUT_ID.ordinal());
        inputRow.setGravity(16);
        inputRow.setOrientation(0);
        LinearLayout.LayoutParams inputBoxParams = new LinearLayout.LayoutParams(-1, -1);
        inputBoxParams.weight = 1.0F;
        inputBoxParams.rightMargin = UiUtils.dipToPx(context, 8.0F);
        LinearLayout inputBox = new LinearLayout(context);
        inputBox.setLayoutParams(inputBoxParams);
        // A width of 0 with weight 1 lets the edit text fill whatever space the label leaves in
        // the input box.
        LinearLayout.LayoutParams codeInputParams = new LinearLayout.LayoutParams(0, -2);
        codeInputParams.weight = 1.0F;
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(-2, -2);
        inputBox.setOrientation(0);
        ThemeHelper.setBackground(inputBox, -1073741801);
        inputBox.setPadding(UiUtils.dipToPx(context, 5.0F), 0, UiUtils.dipToPx(context, 8.0F), 0);
        inputBox.setGravity(16);
        TextView codeLabel = new TextView(context);
        codeLabel.setTextColor(-16777216);
        codeLabel.setText(StringResources.getString(StringResources.StringKey.reg_wait_sms_edit_code_txt));
        codeLabel.setTextSize(1, TextSizes.normalSize);
        inputBox.addView(codeLabel, labelParams);
        this.codeInput = new CustEditText(context);
        this.codeInput.setTextColor(-16777216);
        this.codeInput.setSingleLine(true);
        this.codeInput.setHintTextColor(-3355444);
        this.codeInput.setHint(StringResources.getString(StringResources.StringKey.reset_pwd_sms_code_input_hint));
        this.codeInput.setTextSize(1, TextSizes.normalSize);
        this.codeInput.setBackgroundColor(0);
        // Numeric keyboard. Done is the IME action, and it reaches the editor listener below.
        this.codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.codeInput.setPadding(UiUtils.dipToPx(this.activity, 10.0F), 0, 0, 0);
        this.codeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        this.codeInput.prepareEditorActionListener();
        this.codeInput.initEditorActionListener();
        this.codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public final boolean onEditorAction(TextView view, int actionId, KeyEvent event)
            {
                // Reacts to Done or an unspecified action. Enter from a hardware key arrives as
                // IME_NULL. Empty input does nothing on this path. Returning false leaves the
                // event unconsumed.
                if (((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_NULL)) && (!TextUtils.isEmpty(RegWaitSmsCodeDialog.this.codeInput.getText().toString())))
                    if (TextUtils.isEmpty(RegWaitSmsCodeDialog.this.codeInput.getText().toString()))
                        RegWaitSmsCodeDialog.this.showError(StringResources.getString(StringResources.StringKey.serverret_smscode_empty));
                    else if (RegWaitSmsCodeDialog.this.phoneNumber != null)
                    {
                        UiUtils.hideSoftInput(RegWaitSmsCodeDialog.this.activity);
                        RegWaitSmsCodeDialog.this.manualLoginProgress.showWithTips("正在注册...");
                        new SubmitCodeTask(RegWaitSmsCodeDialog.this).execute(new Void[0]);
                    }
                return false;
            }
        });
        this.codeInput.prepareFocusListener();
        this.codeInput.initFocusListener();
        // Gaining focus changes the window's soft input mode and asks for the keyboard on the code
        // field. Losing focus changes nothing, and a null InputMethodManager is skipped.
        this.codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public final void onFocusChange(View view, boolean hasFocus)
            {
                if (hasFocus)
                {
                    RegWaitSmsCodeDialog.this.activity.getWindow().setSoftInputMode(4);
                    InputMethodManager imm = (InputMethodManager)context.getSystemService("input_method");
                    if (imm != null)
                        imm.showSoftInput(RegWaitSmsCodeDialog.this.codeInput, 1);
                }
            }
        });
        this.codeInput.prepareTextWatcher();
        this.codeInput.initTextWatcher();
        // Only non-empty text hides the error. Clearing the field, as showForPhone does, leaves a
        // shown error in place.
        this.codeInput.addTextChangedListener(new TextWatcher()
        {
            public final void afterTextChanged(Editable s)
            {
                if (!TextUtils.isEmpty(s))
                    RegWaitSmsCodeDialog.this.hideError();
            }

            public final void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public final void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });
        inputBox.addView(this.codeInput, codeInputParams);
        inputRow.addView(inputBox);
        LinearLayout.LayoutParams resendParams = new LinearLayout.LayoutParams(UiUtils.dipToPx(context, 80.0F), -1);
        this.resendButton = new CustButton(context);
        this.resendButton.setLayoutParams(resendParams);
        this.resendButton.setGravity(17);
        this.resendButton.setTextColor(Color.parseColor("#BBB7B3"));
        // This fixed label lasts only until the first tick. tickCountdown then sets the string
        // resource with the remaining seconds on a second line.
        this.resendButton.setText("重新获取");
        this.resendButton.prepareStyle();
        this.resendButton.initStyle();
        this.resendButton.setOnClickListener(this.clickListener);
        this.resendButton.setTextSize(1, TextSizes.buttonSize);
        ThemeHelper.setStateBackground(this.resendButton, -1073741817, -1073741816, -1073741818);
        inputRow.addView(this.resendButton);
        this.container.addView(inputRow);
        RelativeLayout.LayoutParams registerRowParams = new RelativeLayout.LayoutParams(-1, -2);
        registerRowParams.addRule(3, LayoutId.REG_WAIT_SMSCODE_CHECKCODE_INPUT_ID.ordinal());
        registerRowParams.topMargin = UiUtils.dipToPx(context, 16.0F);
        LinearLayout registerRow = new LinearLayout(context);
        registerRow.setLayoutParams(registerRowParams);
        registerRow.setOrientation(0);
        registerRow.setGravity(17);
        registerRow.setId(LayoutId.REG_WAIT_SMSCODE_REGISTER_ID.ordinal());
        this.registerButton = new CustButton(context);
        LinearLayout.LayoutParams registerParams = new LinearLayout.LayoutParams(-1, UiUtils.dipToPx(this.activity, 47.0F));
        this.registerButton.setLayoutParams(registerParams);
        this.registerButton.setGravity(17);
        this.registerButton.setTextColor(-1);
        this.registerButton.setText(StringResources.getString(StringResources.StringKey.reg_wait_sms_btn_txt));
        this.registerButton.prepareStyle();
        this.registerButton.initStyle();
        this.registerButton.setOnClickListener(this.clickListener);
        this.registerButton.setTextSize(1, TextSizes.buttonSize);
        // The register button spans the full width at 47 dp tall. It shares clickListener with the
        // resend and close controls.
        ThemeHelper.setStateBackground(this.registerButton, -1073741764, -1073741763, -1073741763);
        registerRow.addView(this.registerButton);
        registerRow.setPadding(0, 0, 0, UiUtils.dipToPx(context, 10.0F));
        this.container.addView(registerRow);
    }

    // Maps known server error codes to local messages; other codes keep the given message.
    public static String getServerErrorMessage(int errno, String message)
    {
        // Example: errno 1351 returns the wrong-code string, while 9999 returns message unchanged,
        // which may be empty. 1033 and 1100 give the same string. SubmitCodeTask shows a generic
        // error when the result is empty.
        switch (errno)
        {
        case 1030:
            message = StringResources.getString(StringResources.StringKey.serverret_phonenum_empty);
            break;
        case 1033:
            message = StringResources.getString(StringResources.StringKey.serverret_phonenum_invilad);
            break;
        case 1034:
            message = StringResources.getString(StringResources.StringKey.serverret_phone_length);
            break;
        case 1040:
            message = StringResources.getString(StringResources.StringKey.serverret_account_has_phonenum);
            break;
        case 1100:
            message = StringResources.getString(StringResources.StringKey.serverret_phonenum_invilad);
            break;
        case 1108:
            message = StringResources.getString(StringResources.StringKey.serverret_phonenum_bind_other_account);
            break;
        case 1350:
            message = StringResources.getString(StringResources.StringKey.serverret_smscode_empty);
            break;
        case 1351:
            message = StringResources.getString(StringResources.StringKey.serverret_smscode_wrong);
            break;
        case 1353:
            message = StringResources.getString(StringResources.StringKey.serverret_smscode_wrong_toomuch_times);
            break;
        default:
            break;
        }
        return message;
    }

    /**
     * If a tip exists, only its text is updated. Otherwise a frame is built and anchored by a rule
     * to the input row with a bottom margin of -20 dp, and the frame is kept in errorTip.
     */
    final void showError(String msg) {
        if (this.errorTip != null) {
            ((TextView) this.errorTip.findViewById(10001)).setText(msg);
        } else {
            RelativeLayout frame = new RelativeLayout(this.activity);
            RelativeLayout.LayoutParams frameLP = new RelativeLayout.LayoutParams(-2, -2);
            frameLP.addRule(2, LayoutId.REG_WAIT_SMSCODE_CHECKCODE_INPUT_ID.ordinal());
            frameLP.bottomMargin = UiUtils.dipToPx(this.activity, -20.0F);
            this.container.addView(frame, frameLP);
            final TextView errorTxt = new TextView(this.activity);
            // The fixed id 10001 is how the reuse branch finds this text view inside the frame.
            errorTxt.setId(10001);
            errorTxt.setText(msg);
            errorTxt.setTextColor(Color.parseColor("#e46052"));
            ThemeHelper.setBackground((View) errorTxt, -1073741766);
            errorTxt.setPadding(4, 0, 4, 0);
            errorTxt.setTextSize(1, TextSizes.tipSize);
            frame.addView(errorTxt, new RelativeLayout.LayoutParams(-2, -2));
            // Shown only after layout to avoid a flicker at the wrong position
            errorTxt.setVisibility(INVISIBLE);
            errorTxt.post(new Runnable() {
                public final void run() {
                    errorTxt.setVisibility(VISIBLE);
                }
            });
            // errorTip keeps the frame, not the text view, so hideError removes the whole tip with
            // one call.
            this.errorTip = frame;
        }
    }

    /**
     * Removing and nulling the frame makes the next showError build a fresh one. Calling this with
     * no tip shown does nothing.
     */
    private void hideError() {
        if (this.errorTip != null) {
            this.container.removeView(this.errorTip);
            this.errorTip = null;
        }
    }

    /**
     * Clearing all pending callbacks first keeps a second call, such as a resend during a
     * countdown, from running two tick chains at once. Nothing happens if resendButton is null.
     */
    private void startCountdown() {
        if (this.resendButton != null) {
            this.resendButton.setEnabled(false);
            this.countdown = 120;
            this.handler.removeCallbacksAndMessages(null);
            tickCountdown();
        }
    }

    /**
     * Shows the current value, decrements it and re-posts itself every 1000 ms. Trace: the first
     * tick shows 120s and leaves 119, and the 120th shows 1s and leaves 0. The next tick, about
     * 120 seconds after the start, enables the button and restores the plain label without posting
     * again.
     */
    private void tickCountdown() {
        if (this.countdown <= 0) {
            this.resendButton.setEnabled(true);
            this.resendButton.setText(StringResources.getString(StringResources.StringKey.reg_wait_sms_refetch_btn_txt));
            return;
        }
        // Post-decrement: the label uses the value before it drops by one.
        String label = StringResources.getString(StringResources.StringKey.reg_wait_sms_refetch_btn_txt) + "\n(" + Integer.toString(this.countdown--) + "s)";
        this.resendButton.setText(label);
        this.handler.postDelayed(new Runnable() {
            public final void run() {
                RegWaitSmsCodeDialog.this.tickCountdown();
            }
        }, 1000L);
    }

    @Override
    public final void hide() {
        // Also hides the progress and removes any error tip, so a later show starts with no stale
        // error. The handler isn't cleared, so a running countdown keeps ticking while the view is
        // gone.
        setVisibility(GONE);
        if (this.manualLoginProgress != null) {
            this.manualLoginProgress.hide();
        }
        hideError();
    }

    @Override
    public final void show() {
        // Only makes the view visible. Unlike showForPhone, it keeps the phone number, countdown
        // and input as they are.
        setVisibility(VISIBLE);
    }

    /**
     * Expects a String under "phone_number". A missing entry leaves phoneNumber null and blocks
     * submitting. It restarts the countdown and empties the input, and emptying the input doesn't
     * hide an existing error tip.
     */
    public final void showForPhone(Map params) {
        setVisibility(VISIBLE);
        this.phoneNumber = ((String) params.get("phone_number"));
        startCountdown();
        this.codeInput.setText("");
    }

    /**
     * The submit paths and SubmitCodeTask use this object without a null check, so it has to be
     * set before the user can submit. Only hide checks it for null.
     */
    public void setManualLoginProgress(ManualLoginProgress manualLoginProgress) {
        this.manualLoginProgress = manualLoginProgress;
    }
}

/*
 * Builds the SMS-code card entirely in code: a title, a message, an input row with the code field,
 * a clear icon and a refresh button, then a submit button and a close icon. show(map) records the
 * phone number and starts a 120-second lockout on refresh. The refresh button asks for a new code
 * and restarts that lockout. Submit checks the code locally and then raises event 5. register()
 * sends the phone number and code to the server, and reports back through verifyProgress and
 * callback events. The handlers share smsCode, phoneNumber, countdown, counting and tipLayout.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view;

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
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginListener;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.api.AccountApi;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpAgent;
import com.qihoo.gamecenter.sdk.login.plugin.request.ResponseCallback;
import com.qihoo.gamecenter.sdk.login.plugin.request.SmsCodeRequest;
import com.qihoo.gamecenter.sdk.login.plugin.theme.ThemeHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountStore;
import com.qihoo.gamecenter.sdk.login.plugin.util.ErrorLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.IntentHelper;
import com.qihoo.gamecenter.sdk.login.plugin.utils.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Phone-verification step of the in-login bind flow: the user enters a 6-digit SMS code, can
 * request a new code, and closes or submits through LoginListener events. Build it on the UI
 * thread, because the no-argument Handler binds to the constructing thread's Looper and the
 * countdown runnables update views from there.
 */
public class VerifySMSCodeDialog extends RelativeLayout {
    /**
     * Receives numeric events: 2 when the card is closed, 5 after local checks pass, 4 when
     * register fails and 6 with a phoneNumber map when it succeeds.
     */
    LoginListener callback;
    /**
     * Set only by show(map). It is then used by the refresh request, the log lines, the register
     * URL and the success event.
     */
    String phoneNumber;
    /**
     * Injected through setVerifyProgress. register, showRegisterError and the success and retry
     * paths use it without a null check, so it must be set before register runs.
     */
    VerifyProgress verifyProgress;
    private Activity activity;
    private CustButton actionButton;
    private CustButton refreshButton;
    /**
     * Read for the "check_message" extra in the constructor and passed to IntentHelper.parse in
     * register.
     */
    private Intent intent;
    private CustEditText smsCodeInput;
    private ThemeHelper resourceHelper;
    private Handler handler = new Handler();
    private RelativeLayout contentLayout;
    private View tipLayout;
    private ImageView clearButton;
    private ImageView closeButton;
    /**
     * Comes from show's map. The refresh request passes true as its second argument only when
     * phoneNumber equals this value.
     */
    private String localPhoneNumber;
    /**
     * The last code typed, prefilled from a refresh reply or cleared. When it is empty, gaining
     * focus has no code to restore into the field.
     */
    private String smsCode;
    private String account;
    /**
     * Seconds left before refresh is enabled again. It is reset to 120 whenever a lockout starts
     * and drops by one per tick.
     */
    private int countdown;
    /**
     * When true, a nonzero register errno goes to onRegisterRetry instead of the errno-to-message
     * mapping.
     */
    private boolean debugMode;
    /**
     * True while a tick runnable is pending. startCountdown and show check it so that a reset
     * never starts a second chain that would tick twice per second.
     */
    private boolean counting;
    /**
     * One listener shared by the submit, refresh and close views. It tells them apart by comparing
     * references to the clicked view.
     */
    private android.view.View.OnClickListener clickListener;

    public VerifySMSCodeDialog(Activity activity, String account, Intent intent, LoginListener callback) {
        super(activity);
        countdown = 120;
        debugMode = false;
        counting = false;
        clickListener = new android.view.View.OnClickListener() {
            public final void onClick(View view) {
                if(actionButton == view)
                    verifySmsCode();
                else
                if(refreshButton == view)
                {
                    // Clears the stored refuse-bind flag before asking for a new code, the same as
                    // submit does.
                    AccountStore.putBoolean(activity, "gamecenter_sdk_plugin_key_refuse_bind", false);
                    String offlineTip = StringResources.getString(StringResources.StringKey.network_not_connected);
                    if(UiUtils.checkNetwork(VerifySMSCodeDialog.this.activity, offlineTip))
                        (new SmsCodeRequest(getContext(), account)).send(phoneNumber, phoneNumber.equals(localPhoneNumber), false, new ResponseCallback() {
                            @Override
                            public final void onResult(String reply) {
                                String errorTip = StringResources.getString(StringResources.StringKey.error_timeout);
                                // An empty reply shows the timeout text.
                                if(TextUtils.isEmpty(reply))
                                    showError(errorTip);
                                else
                                    try {
                                    JSONObject json = new JSONObject(reply);
                                    // A missing errno makes getInt throw. The catch below then
                                    // shows the timeout text.
                                    if(json.getInt("errno") == 0)
                                    {
                                        // The server may return the code itself. When it does, the
                                        // field is prefilled, and either way a success restarts
                                        // the lockout.
                                        String code = json.optString("smscode", "");
                                        if(!TextUtils.isEmpty(code))
                                        {
                                            smsCode = code;
                                            smsCodeInput.setText(smsCode);
                                        }
                                        startCountdown();
                                    } else
                                    {
                                        // The server's errmsg is shown as it is. If errmsg is
                                        // missing, getString throws and the timeout text is shown
                                        // instead.
                                        errorTip = json.getString("errmsg");
                                        showError(errorTip);
                                    }
                                    }
                                    catch(Exception exception)
                                    {
                                        ErrorLog.log("VerifySMSCodeDialog", "on sms code fetched error!", exception);
                                        showError(errorTip);
                                    }
                            }

                        }
);
                } else
                if(closeButton == view)
                {
                    // Closing clears the tip, the stored code and the field before hiding and
                    // raising event 2, so showing the card again starts blank.
                    removeErrorTip();
                    smsCode = "";
                    smsCodeInput.setText(smsCode);
                    hide();
                    callback.onEvent(2, null);
                }
            }

        }
;
        this.activity = activity;
        this.account = account;
        this.intent = intent;
        this.callback = callback;
        resourceHelper = ThemeHelper.getInstance(this.activity);
        setBackgroundDrawable(ThemeHelper.getDrawable(0xc000001b));
        // The card is 320dp wide and wraps its height. Gravity 17 centers its children.
        setLayoutParams(new android.widget.RelativeLayout.LayoutParams(UiUtils.dipToPx(this.activity, 320F), -2));
        setGravity(17);
        Context context = this.activity;
        // A 16dp inset on every side of the content area.
        int margin = UiUtils.dipToPx(context, 16F);
        android.widget.RelativeLayout.LayoutParams contentParams = new android.widget.RelativeLayout.LayoutParams(-1, -2);
        contentParams.leftMargin = margin;
        contentParams.rightMargin = margin;
        contentParams.topMargin = margin;
        contentParams.bottomMargin = margin;
        contentLayout = new RelativeLayout(context);
        contentLayout.setLayoutParams(contentParams);
        addView(contentLayout);
        TextView titleView = new TextView(context);
        android.widget.RelativeLayout.LayoutParams titleParams = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        // Rule 14 centers the title horizontally.
        titleParams.addRule(14, -1);
        titleParams.topMargin = UiUtils.dipToPx(context, 8F);
        titleView.setLayoutParams(titleParams);
        // View ids are ViewId ordinals, so sibling rules such as below-or-above can refer to them.
        // Reordering the enum changes these ids.
        titleView.setId(ViewId.VERIFY_SMS_CODE_TITLE_ID.ordinal());
        titleView.setGravity(17);
        titleView.setTextColor(Color.parseColor("#ff7f16"));
        titleView.setTextSize(1, TextSizes.medium);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setText(StringResources.getString(StringResources.StringKey.checkphone_dlg_title));
        contentLayout.addView(titleView);
        TextView messageView = new TextView(context);
        android.widget.RelativeLayout.LayoutParams messageParams = new android.widget.RelativeLayout.LayoutParams(-1, -2);
        messageParams.topMargin = UiUtils.dipToPx(context, 18F);
        messageParams.bottomMargin = UiUtils.dipToPx(context, 18F);
        // Rule 3 places the message below the title.
        messageParams.addRule(3, ViewId.VERIFY_SMS_CODE_TITLE_ID.ordinal());
        messageView.setLayoutParams(messageParams);
        messageView.setId(ViewId.VERIFY_SMS_CODE_MESSAGE_ID.ordinal());
        messageView.setGravity(16);
        // The host can replace the message through the "check_message" extra. A null or empty
        // extra falls back to the default string.
        String checkMessage = this.intent.getStringExtra("check_message");
        messageView.setTextSize(1, TextSizes.medium);
        if(TextUtils.isEmpty(checkMessage))
            messageView.setText(StringResources.getString(StringResources.StringKey.verify_sms_code_message));
        else
            messageView.setText(checkMessage);
        messageView.setTextColor(0xff000000);
        contentLayout.addView(messageView);
        // A 47dp row below the message, laid out horizontally: the input box, then the refresh
        // button.
        android.widget.RelativeLayout.LayoutParams inputRowParams = new android.widget.RelativeLayout.LayoutParams(-1, UiUtils.dipToPx(context, 47F));
        inputRowParams.addRule(3, ViewId.VERIFY_SMS_CODE_MESSAGE_ID.ordinal());
        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setLayoutParams(inputRowParams);
        inputRow.setId(ViewId.VERIFY_SMS_CODE_INPUT_ID.ordinal());
        inputRow.setGravity(16);
        inputRow.setOrientation(0);
        android.widget.LinearLayout.LayoutParams inputBoxParams = new android.widget.LinearLayout.LayoutParams(-1, -1);
        // Weight 1 lets the input box take whatever width the fixed 80dp refresh button leaves.
        inputBoxParams.weight = 1.0F;
        inputBoxParams.rightMargin = UiUtils.dipToPx(context, 6F);
        LinearLayout inputBox = new LinearLayout(context);
        inputBox.setLayoutParams(inputBoxParams);
        android.widget.LinearLayout.LayoutParams inputParams = new android.widget.LinearLayout.LayoutParams(0, -2);
        inputParams.weight = 1.0F;
        android.widget.LinearLayout.LayoutParams labelParams = new android.widget.LinearLayout.LayoutParams(-2, -2);
        inputBox.setOrientation(0);
        ThemeHelper.setDrawable(inputBox, 0xc0000017);
        inputBox.setPadding(UiUtils.dipToPx(context, 6F), 0, UiUtils.dipToPx(context, 6F), 0);
        inputBox.setGravity(16);
        TextView label = new TextView(context);
        label.setTextColor(0xff000000);
        label.setText(StringResources.getString(StringResources.StringKey.sms_code));
        label.setTextSize(1, TextSizes.medium);
        inputBox.addView(label, labelParams);
        smsCodeInput = new CustEditText(context);
        smsCodeInput.setTextColor(0xff000000);
        smsCodeInput.setSingleLine(true);
        smsCodeInput.setHint(StringResources.getString(StringResources.StringKey.verify_sms_code_hint));
        // Input is capped at 6 characters, the same length that verifySmsCode requires. Longer
        // typed or pasted text is cut to fit.
        smsCodeInput.setFilters(new android.text.InputFilter[] {
            new android.text.InputFilter.LengthFilter(6)
        });
        smsCodeInput.setTextSize(1, TextSizes.medium);
        smsCodeInput.setBackgroundColor(0);
        // Input type 2 is the number class, so the keyboard offers digits. verifySmsCode still
        // checks isNumeric because setText bypasses the keyboard.
        smsCodeInput.setInputType(2);
        smsCodeInput.setPadding(0, 0, 0, 0);
        smsCodeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        smsCodeInput.prepareEditorAction();
        smsCodeInput.bindEditorAction();
        smsCodeInput.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {

            public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // IME_NULL is a plain enter key. Returning false keeps the default handling, such as
                // closing the keyboard.
                if((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) && !TextUtils.isEmpty(smsCodeInput.getText().toString()))
                    verifySmsCode();
                return false;
            }
        }
);
        smsCodeInput.prepareFocusChange();
        smsCodeInput.bindFocusChange();
        smsCodeInput.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            public final void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus)
                {
                    InputMethodManager imm;
                    // Mode 4 asks the window to show the soft keyboard.
                    activity.getWindow().setSoftInputMode(4);
                    imm = (InputMethodManager)context.getSystemService("input_method");
                    // On focus the stored code is put back with the cursor at its end. For
                    // example, "123456" gives selection 6 and shows the clear icon. With no stored
                    // code, the cursor goes to 0 and the icon is hidden.
                    if(TextUtils.isEmpty(smsCode))
                    {
                        smsCodeInput.setSelection(0);
                        clearButton.setVisibility(View.GONE);
                    } else
                    {
                        smsCodeInput.setText(smsCode);
                        smsCodeInput.setSelection(smsCode.length());
                        clearButton.setVisibility(View.VISIBLE);
                    }
                    if(imm != null)
                        imm.showSoftInput(smsCodeInput, 1);
                }
            }
        });
        clearButton = new ImageView(context);
        ThemeHelper.setDrawable(clearButton, 0x4000000b);
        // Starts hidden. onTextChanged below shows it only while the field has text.
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new android.view.View.OnClickListener() {

            public final void onClick(View view) {
                // Clearing resets the tip, the field and the stored code together, so focus will
                // not restore the old code.
                removeErrorTip();
                smsCodeInput.setText("");
                smsCode = "";
            }
        }
);
        smsCodeInput.prepareTextChanged();
        smsCodeInput.bindTextChanged();
        smsCodeInput.addTextChangedListener(new TextWatcher() {

            public final void afterTextChanged(Editable editable) {
                // Only a non-empty edit removes the tip. Emptying the field leaves a shown tip in
                // place.
                if(!TextUtils.isEmpty(editable))
                    removeErrorTip();
            }

            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!TextUtils.isEmpty(s))
                    clearButton.setVisibility(View.VISIBLE);
                else
                    clearButton.setVisibility(View.GONE);
            }
        }
);
        inputBox.addView(smsCodeInput, inputParams);
        inputBox.addView(clearButton, new android.widget.LinearLayout.LayoutParams(UiUtils.dipToPx(context, 20F), UiUtils.dipToPx(context, 20F)));
        inputRow.addView(inputBox);
        android.widget.LinearLayout.LayoutParams refreshParams = new android.widget.LinearLayout.LayoutParams(UiUtils.dipToPx(context, 80F), -1);
        refreshButton = new CustButton(context);
        refreshButton.setLayoutParams(refreshParams);
        refreshButton.setGravity(17);
        refreshButton.setTextColor(Color.parseColor("#BBB7B3"));
        refreshButton.setText("\u91CD\u65B0\u83B7\u53D6");
        refreshButton.prepareClick();
        refreshButton.bindClick();
        // Shares clickListener, which sends the refresh click to a new code request.
        refreshButton.setOnClickListener(clickListener);
        refreshButton.setTextSize(1, TextSizes.small);
        refreshButton.setId(ViewId.VERIFY_SMS_CODE_REFRESH_ID.ordinal());
        // Three themed drawables, one for each button state.
        ThemeHelper.setStateDrawable(refreshButton, 0xc0000007, 0xc0000008, 0xc0000006);
        inputRow.addView(refreshButton);
        contentLayout.addView(inputRow);
        android.widget.RelativeLayout.LayoutParams actionRowParams = new android.widget.RelativeLayout.LayoutParams(-1, -2);
        // Rule 3 puts the submit row below the input row.
        actionRowParams.addRule(3, ViewId.VERIFY_SMS_CODE_INPUT_ID.ordinal());
        actionRowParams.topMargin = UiUtils.dipToPx(context, 16F);
        LinearLayout actionRow = new LinearLayout(context);
        actionRow.setLayoutParams(actionRowParams);
        actionRow.setOrientation(0);
        actionRow.setGravity(17);
        actionRow.setId(ViewId.VERIFY_SMS_CODE_ACTION_ID.ordinal());
        actionButton = new CustButton(context);
        actionButton.setLayoutParams(new android.widget.LinearLayout.LayoutParams(-1, UiUtils.dipToPx(activity, 47F)));
        actionButton.setGravity(17);
        // -1 is white text.
        actionButton.setTextColor(-1);
        actionButton.setTextSize(1, TextSizes.large);
        actionButton.setText(StringResources.getString(StringResources.StringKey.verify_sms_code_action));
        actionButton.prepareClick();
        actionButton.bindClick();
        actionButton.setOnClickListener(clickListener);
        ThemeHelper.setStateDrawable(actionButton, 0xc000003c, 0xc000003d, 0xc000003d);
        actionRow.addView(actionButton);
        contentLayout.addView(actionRow);
        android.widget.RelativeLayout.LayoutParams closeParams = new android.widget.RelativeLayout.LayoutParams(UiUtils.dipToPx(context, 34F), UiUtils.dipToPx(context, 34F));
        // The close icon belongs to the card itself, not the content area, offset 12dp left and
        // 16dp down.
        closeParams.addRule(5, -1);
        closeParams.leftMargin = UiUtils.dipToPx(context, 12F);
        closeParams.topMargin = UiUtils.dipToPx(context, 16F);
        closeButton = new ImageView(context);
        closeButton.setLayoutParams(closeParams);
        closeButton.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        int closePadding = UiUtils.dipToPx(context, 4F);
        closeButton.setPadding(closePadding, closePadding, closePadding, closePadding);
        closeButton.setOnClickListener(clickListener);
        ThemeHelper.setStateDrawable(closeButton, 0x40000035, 0x40000036, 0x40000036);
        // Added last, so it is drawn above the content area.
        addView(closeButton);
    }

    /**
     * If a tip is already shown, only the text of its TextView (id 0x2711) is replaced. Otherwise
     * a new row is built in the content area, placed above the input row by rule 2.
     */
    private void showError(String message) {
        if(tipLayout != null)
            ((TextView)tipLayout.findViewById(0x2711)).setText(message);
        else
        {
            RelativeLayout tipRow = new RelativeLayout(activity);
            android.widget.RelativeLayout.LayoutParams tipRowParams = new android.widget.RelativeLayout.LayoutParams(-2, -2);
            tipRowParams.addRule(2, ViewId.VERIFY_SMS_CODE_INPUT_ID.ordinal());
            contentLayout.addView(tipRow, tipRowParams);
            TextView tip = new TextView(activity);
            tip.setId(0x2711);
            tip.setText(message);
            tip.setTextColor(Color.parseColor("#e46052"));
            ThemeHelper.setDrawable(tip, 0xc000003a);
            tip.setPadding(4, 0, 4, 0);
            tip.setTextSize(1, TextSizes.small);
            tipRow.addView(tip, new android.widget.RelativeLayout.LayoutParams(-2, -2));
            // The tip starts invisible and is made visible by a runnable posted to its message
            // queue, so it appears on a later pass of the loop.
            tip.setVisibility(View.INVISIBLE);
            tip.post(new Runnable() {

                public final void run() {
                    tip.setVisibility(View.VISIBLE);
                }
            }
);
            // A non-null tipLayout means a tip is on screen. removeErrorTip resets it to null, so
            // the next showError builds a new one.
            tipLayout = tipRow;
        }
    }

    /**
     * The checks run in order: network, empty, non-numeric, then length other than 6, and the
     * first failure shows its tip. For example, "12a456" fails the numeric check and "12345" fails
     * the length check. A code that passes them all raises event 5 with no data.
     */
    private void verifySmsCode() {
        AccountStore.putBoolean(activity, "gamecenter_sdk_plugin_key_refuse_bind", false);
        removeErrorTip();
        // The code is captured here, and register later reads this field rather than the view.
        smsCode = smsCodeInput.getText().toString();
        Logger.debug("LoginModule.", "VerifySMSCodeDialog", (new StringBuilder("phone number is ")).append(phoneNumber).toString());
        // Logs only the code's length, not its digits.
        Logger.debug("LoginModule.", "VerifySMSCodeDialog", (new StringBuilder("sms code length is ")).append(smsCode.length()).toString());
        String offlineTip = StringResources.getString(StringResources.StringKey.network_not_connected);
        if(UiUtils.checkNetwork(activity, offlineTip))
            if(TextUtils.isEmpty(smsCode))
                showError(StringResources.getString(StringResources.StringKey.error_empty_sms_code));
            else
            if(!UiUtils.isNumeric(smsCode))
                showError(StringResources.getString(StringResources.StringKey.error_invaid_sms_code));
            else
            if(smsCode.length() != 6)
                showError(StringResources.getString(StringResources.StringKey.error_invaid_sms_code_len));
            else
                callback.onEvent(5, null);
    }

    /**
     * Does nothing when no tip is shown, so callers can use it before every action.
     */
    private void removeErrorTip() {
        if(tipLayout != null)
        {
            contentLayout.removeView(tipLayout);
            tipLayout = null;
        }
    }

    /**
     * Hides the progress, raises event 4 and then shows the message in the tip.
     */
    private void showRegisterError(String message) {
        verifyProgress.hide();
        callback.onEvent(4, null);
        showError(message);
    }

    /**
     * Disables refresh and resets the count to 120. If a chain is already running, only the reset
     * happens and that chain carries on from 120.
     */
    private void startCountdown() {
        if(refreshButton != null)
        {
            refreshButton.setEnabled(false);
            countdown = 120;
            if(!counting)
                updateCountdown();
        }
    }

    /**
     * Each tick shows the label with the seconds left, then schedules the next tick one second
     * later. Once the count reaches 0, refresh is enabled again and the plain label comes back.
     */
    private void updateCountdown() {
        if(countdown <= 0)
        {
            counting = false;
            refreshButton.setEnabled(true);
            refreshButton.setText(StringResources.getString(StringResources.StringKey.verify_sms_code_refresh));
        } else
        {
            counting = true;
            // The post-decrement shows the current value first. Ticks read 120s down to 1s, and
            // the next tick finds 0 and ends the chain.
            String label = (new StringBuilder()).append(StringResources.getString(StringResources.StringKey.verify_sms_code_refresh)).append("\n(").append(Integer.toString(countdown--)).append("s)").toString();
            refreshButton.setText(label);
            handler.postDelayed(new Runnable() {
                public final void run() {
                    updateCountdown();
                }

            }
, 1000L);
        }
    }

    /**
     * Shows the loading text, then after one second hides it and raises event 6 with a map holding
     * the phone number.
     */
    private void onRegisterSuccess() {
        verifyProgress.showLoading(StringResources.getString(StringResources.StringKey.verify_sms_code_progress));
        verifyProgress.postDelayed(new Runnable() {

            public final void run() {
                verifyProgress.hide();
                HashMap data = new HashMap();
                data.put("phoneNumber", phoneNumber);
                callback.onEvent(6, data);
            }
        }
, 1000L);
    }

    /**
     * Used only when debugMode is true: waits 5 seconds, shows the loading text, waits another 5
     * seconds, then hides it and calls showRegisterError with "DBG".
     */
    private void onRegisterRetry() {
        verifyProgress.postDelayed(new Runnable() {

            public final void run() {
                verifyProgress.showLoading(StringResources.getString(StringResources.StringKey.verify_sms_code_progress));
                verifyProgress.postDelayed(new Runnable() {

                    public final void run() {
                        verifyProgress.hide();
                        showRegisterError("DBG");
                    }
                }
, 5000L);
            }
        }
, 5000L);
    }

    /**
     * Hides the card. The progress view is hidden too if one has been set.
     */
    public final void hide() {
        setVisibility(View.GONE);
        if(verifyProgress != null)
            verifyProgress.hide();
    }

    /**
     * Making the card visible and requesting focus runs the focus listener, which restores the
     * code and asks for the keyboard. For a map with a number different from the current one, say
     * B after A, the count and both numbers are reset. The same number returns early and leaves
     * the running countdown alone. A null map skips straight to the countdown check.
     */
    public final void show(Map map) {
        setVisibility(View.VISIBLE);
        smsCodeInput.requestFocus();
        if(map != null)
        {
            String number = (String)map.get("phoneNumber");
            if(TextUtils.isEmpty(phoneNumber) || !phoneNumber.equals(number))
            {
                countdown = 120;
                phoneNumber = number;
                localPhoneNumber = (String)map.get("localPhoneNumber");
            } else
            {
                return;
            }
        }
        // A new chain starts only when none is running. An already running chain picks up the
        // reset to 120.
        if(!counting)
            startCountdown();
    }

    /**
     * Hides the keyboard and shows progress tips, then sends the request on a background thread.
     * onPostExecute handles the reply on the UI thread.
     */
    public final void register() {
        UiUtils.hideSoftInput(activity);
        verifyProgress.showTips(StringResources.getString(StringResources.StringKey.verify_phone_number_progress));
        (new AsyncTask() {
            protected final Object doInBackground(Object params[]) {
                // Reads fields set earlier by show and verifySmsCode, and does so on the
                // background thread.
                String number = phoneNumber;
                String code = smsCode;
                String accountId = UserInfo.getAccountId();
                IntentHelper.parse(intent);
                String url = AccountApi.buildRegisterUrl(activity, number, code, accountId);
                return HttpAgent.request(activity, url);
            }

            protected final void onPostExecute(Object result) {
                String reply = (String)result;
                Logger.debug("LoginModule.", "VerifySMSCodeDialog", (new StringBuilder("registerWithPhoneAndSmsCode result is")).append(reply).toString());
                String errorTip = StringResources.getString(StringResources.StringKey.error_timeout);
                // An empty reply skips parsing and ends with the timeout text below.
                if(!TextUtils.isEmpty(reply))
                {
                    try
                    {
                        JSONObject json = new JSONObject(reply);
                        int errno = json.getInt("errno");
                        Logger.debug("LoginModule.", "VerifySMSCodeDialog", (new StringBuilder("errno  is ")).append(errno).toString());
                        // errno 0 means success. Success shows no tip and raises no event 4.
                        if(errno == 0)
                        {
                            onRegisterSuccess();
                            return;
                        }
                        if(!debugMode)
                        {
                            switch(errno)
                            {
                            // These four codes leave errorTip as the timeout text.
                            case 1029:
                            case 1033:
                            case 1041:
                            case 1042:
                                break;

                            // Codes 1350 and 1351 show the same invalid-code text.
                            case 1350:
                                errorTip = StringResources.getString(StringResources.StringKey.error_invaid_sms_code_server);
                                break;

                            case 1351:
                                errorTip = StringResources.getString(StringResources.StringKey.error_invaid_sms_code_server);
                                break;

                            case 1353:
                                errorTip = StringResources.getString(StringResources.StringKey.error_try_sms_code_too_more_server);
                                break;

                            // Other codes show the server's errmsg. If errmsg is missing,
                            // getString throws before the assignment, so the timeout text is shown
                            // below.
                            default:
                                errorTip = json.getString("errmsg");
                                break;
                            }
                            showRegisterError(errorTip);
                            return;
                        }
                        onRegisterRetry();
                        return;
                    }
                    catch(JSONException _ex) { }
                }
                showRegisterError(errorTip);
            }

        }
).execute(new Void[0]);
    }

    /**
     * Must be called before register, which uses this view without a null check.
     */
    public void setVerifyProgress(VerifyProgress verifyProgress) {
        this.verifyProgress = verifyProgress;
    }
}

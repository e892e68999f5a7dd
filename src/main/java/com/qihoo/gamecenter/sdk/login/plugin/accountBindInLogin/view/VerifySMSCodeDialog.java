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
    LoginListener callback;
    String phoneNumber;
    VerifyProgress verifyProgress;
    private Activity activity;
    private CustButton actionButton;
    private CustButton refreshButton;
    private Intent intent;
    private CustEditText smsCodeInput;
    private ThemeHelper resourceHelper;
    private Handler handler = new Handler();
    private RelativeLayout contentLayout;
    private View tipLayout;
    private ImageView clearButton;
    private ImageView closeButton;
    private String localPhoneNumber;
    private String smsCode;
    private String account;
    private int countdown;
    private boolean debugMode;
    private boolean counting;
    /**
     * One listener serves the submit, refresh and close buttons and dispatches on view identity.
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
                    // The stored refuse-bind flag is reset to false on every refresh, as it is on
                    // every submit attempt.
                    AccountStore.putBoolean(activity, "gamecenter_sdk_plugin_key_refuse_bind", false);
                    Activity activity1 = VerifySMSCodeDialog.this.activity;
                    String s1 = StringResources.getString(StringResources.StringKey.network_not_connected);
                    String s2 = account;
                    if(UiUtils.checkNetwork(activity1, s1))
                        (new SmsCodeRequest(getContext(), account)).send(phoneNumber, phoneNumber.equals(localPhoneNumber), false, new ResponseCallback() {
                            @Override
                            public final void onResult(String s) {
                                String s1 = StringResources.getString(StringResources.StringKey.error_timeout);
                                // An empty response is reported as a timeout. Parse errors and a
                                // missing "errno" reach the catch below and show the same message.
                                if(TextUtils.isEmpty(s))
                                    showError(s1);
                                else
                                    try {
                                    JSONObject jsonobject = new JSONObject(s);
                                    if(jsonobject.getInt("errno") == 0)
                                    {
                                        String s2 = jsonobject.optString("smscode", "");
                                        // When the response carries the code itself, it is filled
                                        // into the input so the user does not have to type it.
                                        if(!TextUtils.isEmpty(s2))
                                        {
                                            smsCode = s2;
                                            smsCodeInput.setText(smsCode);
                                        }
                                        // The countdown restarts only on success, so a failed
                                        // request leaves the refresh button enabled.
                                        startCountdown();
                                    } else
                                    {
                                        s1 = jsonobject.getString("errmsg");
                                        showError(s1);
                                    }
                                    }
                                    catch(Exception exception)
                                    {
                                        ErrorLog.log("VerifySMSCodeDialog", "on sms code fetched error!", exception);
                                        showError(s1);
                                    }
                            }

                        }
);
                } else
                if(closeButton == view)
                {
                    removeErrorTip();
                    // Clearing smsCode first stops the focus listener from putting the old code
                    // back the next time the dialog is shown.
                    smsCode = "";
                    smsCodeInput.setText(smsCode);
                    hide();
                    // Event 2 means the user closed the dialog.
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
        // Fixed 320dp width, height wraps the content. setGravity(17) centers the children.
        setLayoutParams(new android.widget.RelativeLayout.LayoutParams(UiUtils.dipToPx(this.activity, 320F), -2));
        setGravity(17);
        Context context = this.activity;
        int i = UiUtils.dipToPx(context, 16F);
        android.widget.RelativeLayout.LayoutParams layoutparams1 = new android.widget.RelativeLayout.LayoutParams(-1, -2);
        layoutparams1.leftMargin = i;
        layoutparams1.rightMargin = i;
        layoutparams1.topMargin = i;
        layoutparams1.bottomMargin = i;
        contentLayout = new RelativeLayout(context);
        contentLayout.setLayoutParams(layoutparams1);
        addView(contentLayout);
        TextView textview = new TextView(context);
        android.widget.RelativeLayout.LayoutParams layoutparams18 = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        layoutparams18.addRule(14, -1);
        layoutparams18.topMargin = UiUtils.dipToPx(context, 8F);
        textview.setLayoutParams(layoutparams18);
        textview.setId(ViewId.VERIFY_SMS_CODE_TITLE_ID.ordinal());
        textview.setGravity(17);
        textview.setTextColor(Color.parseColor("#ff7f16"));
        textview.setTextSize(1, TextSizes.medium);
        textview.getPaint().setFakeBoldText(true);
        textview.setText(StringResources.getString(StringResources.StringKey.checkphone_dlg_title));
        contentLayout.addView(textview);
        RelativeLayout relativelayout1 = contentLayout;
        TextView textview1 = new TextView(context);
        android.widget.RelativeLayout.LayoutParams layoutparams19 = new android.widget.RelativeLayout.LayoutParams(-1, -2);
        layoutparams19.topMargin = UiUtils.dipToPx(context, 18F);
        layoutparams19.bottomMargin = UiUtils.dipToPx(context, 18F);
        layoutparams19.addRule(3, ViewId.VERIFY_SMS_CODE_TITLE_ID.ordinal());
        textview1.setLayoutParams(layoutparams19);
        textview1.setId(ViewId.VERIFY_SMS_CODE_MESSAGE_ID.ordinal());
        textview1.setGravity(16);
        // An optional "check_message" extra on the intent replaces the default explanation text.
        String s = this.intent.getStringExtra("check_message");
        textview1.setTextSize(1, TextSizes.medium);
        if(TextUtils.isEmpty(s))
            textview1.setText(StringResources.getString(StringResources.StringKey.verify_sms_code_message));
        else
            textview1.setText(s);
        textview1.setTextColor(0xff000000);
        relativelayout1.addView(textview1);
        RelativeLayout relativelayout2 = contentLayout;
        // This row holds the input box (weight 1) and the 80dp refresh button. Its id anchors the
        // error tip, which sits above it.
        android.widget.RelativeLayout.LayoutParams layoutparams20 = new android.widget.RelativeLayout.LayoutParams(-1, UiUtils.dipToPx(context, 47F));
        layoutparams20.addRule(3, ViewId.VERIFY_SMS_CODE_MESSAGE_ID.ordinal());
        LinearLayout linearlayout = new LinearLayout(context);
        linearlayout.setLayoutParams(layoutparams20);
        linearlayout.setId(ViewId.VERIFY_SMS_CODE_INPUT_ID.ordinal());
        linearlayout.setGravity(16);
        linearlayout.setOrientation(0);
        android.widget.LinearLayout.LayoutParams layoutparams28 = new android.widget.LinearLayout.LayoutParams(-1, -1);
        layoutparams28.weight = 1.0F;
        layoutparams28.rightMargin = UiUtils.dipToPx(context, 6F);
        LinearLayout linearlayout1 = new LinearLayout(context);
        linearlayout1.setLayoutParams(layoutparams28);
        android.widget.LinearLayout.LayoutParams layoutparams29 = new android.widget.LinearLayout.LayoutParams(0, -2);
        layoutparams29.weight = 1.0F;
        android.widget.LinearLayout.LayoutParams layoutparams30 = new android.widget.LinearLayout.LayoutParams(-2, -2);
        linearlayout1.setOrientation(0);
        ThemeHelper.setDrawable(linearlayout1, 0xc0000017);
        linearlayout1.setPadding(UiUtils.dipToPx(context, 6F), 0, UiUtils.dipToPx(context, 6F), 0);
        linearlayout1.setGravity(16);
        TextView textview3 = new TextView(context);
        textview3.setTextColor(0xff000000);
        textview3.setText(StringResources.getString(StringResources.StringKey.sms_code));
        textview3.setTextSize(1, TextSizes.medium);
        linearlayout1.addView(textview3, layoutparams30);
        smsCodeInput = new CustEditText(context);
        smsCodeInput.setTextColor(0xff000000);
        smsCodeInput.setSingleLine(true);
        smsCodeInput.setHint(StringResources.getString(StringResources.StringKey.verify_sms_code_hint));
        // Limits the field to 6 characters, matching the length check in verifySmsCode. Input type
        // 2 selects the numeric keyboard.
        smsCodeInput.setFilters(new android.text.InputFilter[] {
            new android.text.InputFilter.LengthFilter(6)
        });
        smsCodeInput.setTextSize(1, TextSizes.medium);
        smsCodeInput.setBackgroundColor(0);
        smsCodeInput.setInputType(2);
        smsCodeInput.setPadding(0, 0, 0, 0);
        smsCodeInput.setImeOptions(6);
        smsCodeInput.prepareEditorAction();
        smsCodeInput.bindEditorAction();
        smsCodeInput.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {

            public final boolean onEditorAction(TextView textview, int i, KeyEvent keyevent) {
                // Action 6 is IME "done" and 0 is a plain enter key. Returning false keeps the
                // default handling, such as closing the keyboard.
                if((i == 6 || i == 0) && !TextUtils.isEmpty(smsCodeInput.getText().toString()))
                    verifySmsCode();
                return false;
            }
        }
);
        smsCodeInput.prepareFocusChange();
        smsCodeInput.bindFocusChange();
        smsCodeInput.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            public final void onFocusChange(View view, boolean flag) {
                if(flag)
                {
                    InputMethodManager inputmethodmanager;
                    // On focus, the soft keyboard is forced visible and any remembered code is
                    // restored with the cursor at its end.
                    activity.getWindow().setSoftInputMode(4);
                    inputmethodmanager = (InputMethodManager)context.getSystemService("input_method");
                    if(TextUtils.isEmpty(smsCode))
                    {
                        smsCodeInput.setSelection(0);
                        clearButton.setVisibility(8);
                    } else
                    {
                        smsCodeInput.setText(smsCode);
                        smsCodeInput.setSelection(smsCode.length());
                        clearButton.setVisibility(0);
                    }
                    if(inputmethodmanager != null)
                        inputmethodmanager.showSoftInput(smsCodeInput, 1);
                }
            }
        });
        clearButton = new ImageView(context);
        ThemeHelper.setDrawable(clearButton, 0x4000000b);
        clearButton.setVisibility(8);
        clearButton.setOnClickListener(new android.view.View.OnClickListener() {

            public final void onClick(View view) {
                removeErrorTip();
                smsCodeInput.setText("");
                // smsCode is cleared too, so the next focus change does not refill the field.
                smsCode = "";
            }
        }
);
        smsCodeInput.prepareTextChanged();
        smsCodeInput.bindTextChanged();
        smsCodeInput.addTextChangedListener(new TextWatcher() {

            public final void afterTextChanged(Editable editable) {
                // Typing anything dismisses the current error tip. Clearing the field leaves it in
                // place.
                if(!TextUtils.isEmpty(editable))
                    removeErrorTip();
            }

            public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
            }

            // The clear icon is shown only while the field has text.
            public final void onTextChanged(CharSequence charsequence, int i, int j, int k) {
                if(!TextUtils.isEmpty(charsequence))
                    clearButton.setVisibility(0);
                else
                    clearButton.setVisibility(8);
            }
        }
);
        linearlayout1.addView(smsCodeInput, layoutparams29);
        linearlayout1.addView(clearButton, new android.widget.LinearLayout.LayoutParams(UiUtils.dipToPx(context, 20F), UiUtils.dipToPx(context, 20F)));
        linearlayout.addView(linearlayout1);
        android.widget.LinearLayout.LayoutParams layoutparams31 = new android.widget.LinearLayout.LayoutParams(UiUtils.dipToPx(context, 80F), -1);
        refreshButton = new CustButton(context);
        refreshButton.setLayoutParams(layoutparams31);
        refreshButton.setGravity(17);
        refreshButton.setTextColor(Color.parseColor("#BBB7B3"));
        refreshButton.setText("\u91CD\u65B0\u83B7\u53D6");
        refreshButton.prepareClick();
        refreshButton.bindClick();
        refreshButton.setOnClickListener(clickListener);
        refreshButton.setTextSize(1, TextSizes.small);
        refreshButton.setId(ViewId.VERIFY_SMS_CODE_REFRESH_ID.ordinal());
        ThemeHelper.setStateDrawable(refreshButton, 0xc0000007, 0xc0000008, 0xc0000006);
        linearlayout.addView(refreshButton);
        relativelayout2.addView(linearlayout);
        RelativeLayout relativelayout3 = contentLayout;
        android.widget.RelativeLayout.LayoutParams layoutparams21 = new android.widget.RelativeLayout.LayoutParams(-1, -2);
        layoutparams21.addRule(3, ViewId.VERIFY_SMS_CODE_INPUT_ID.ordinal());
        layoutparams21.topMargin = UiUtils.dipToPx(context, 16F);
        LinearLayout linearlayout2 = new LinearLayout(context);
        linearlayout2.setLayoutParams(layoutparams21);
        linearlayout2.setOrientation(0);
        linearlayout2.setGravity(17);
        linearlayout2.setId(ViewId.VERIFY_SMS_CODE_ACTION_ID.ordinal());
        actionButton = new CustButton(context);
        actionButton.setLayoutParams(new android.widget.LinearLayout.LayoutParams(-1, UiUtils.dipToPx(activity, 47F)));
        actionButton.setGravity(17);
        actionButton.setTextColor(-1);
        actionButton.setTextSize(1, TextSizes.large);
        actionButton.setText(StringResources.getString(StringResources.StringKey.verify_sms_code_action));
        actionButton.prepareClick();
        actionButton.bindClick();
        actionButton.setOnClickListener(clickListener);
        ThemeHelper.setStateDrawable(actionButton, 0xc000003c, 0xc000003d, 0xc000003d);
        linearlayout2.addView(actionButton);
        relativelayout3.addView(linearlayout2);
        android.widget.RelativeLayout.LayoutParams layoutparams22 = new android.widget.RelativeLayout.LayoutParams(UiUtils.dipToPx(context, 34F), UiUtils.dipToPx(context, 34F));
        // The close button is added to the outer layout, not contentLayout, so it is not pushed in
        // by the 16dp content margins.
        layoutparams22.addRule(5, -1);
        layoutparams22.leftMargin = UiUtils.dipToPx(context, 12F);
        layoutparams22.topMargin = UiUtils.dipToPx(context, 16F);
        closeButton = new ImageView(context);
        closeButton.setLayoutParams(layoutparams22);
        closeButton.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        int j = UiUtils.dipToPx(context, 4F);
        closeButton.setPadding(j, j, j, j);
        closeButton.setOnClickListener(clickListener);
        ThemeHelper.setStateDrawable(closeButton, 0x40000035, 0x40000036, 0x40000036);
        addView(closeButton);
    }

    /**
     * Only one error tip exists at a time: if one is present its text is replaced, otherwise a new
     * one is built above the input row.
     */
    private void showError(String s) {
        if(tipLayout != null)
            ((TextView)tipLayout.findViewById(0x2711)).setText(s);
        else
        {
            RelativeLayout relativelayout = new RelativeLayout(activity);
            android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(-2, -2);
            layoutparams.addRule(2, ViewId.VERIFY_SMS_CODE_INPUT_ID.ordinal());
            contentLayout.addView(relativelayout, layoutparams);
            TextView textview = new TextView(activity);
            textview.setId(0x2711);
            textview.setText(s);
            textview.setTextColor(Color.parseColor("#e46052"));
            ThemeHelper themehelper = resourceHelper;
            ThemeHelper.setDrawable((View)textview, 0xc000003a);
            textview.setPadding(4, 0, 4, 0);
            textview.setTextSize(1, TextSizes.small);
            relativelayout.addView(textview, new android.widget.RelativeLayout.LayoutParams(-2, -2));
            // The tip is added INVISIBLE and becomes visible from a posted runnable, on a later
            // main-thread pass rather than immediately.
            textview.setVisibility(4);
            textview.post(new Runnable() {

                public final void run() {
                    textview.setVisibility(0);
                }
            }
);
            // removeErrorTip() resets this to null, so the next showError builds a fresh tip.
            tipLayout = relativelayout;
        }
    }

    /**
     * Checks the typed code locally in this order: empty, non-numeric, length other than 6. Only a
     * code that passes all three raises event 5. Nothing is sent to the server here.
     */
    private void verifySmsCode() {
        AccountStore.putBoolean(activity, "gamecenter_sdk_plugin_key_refuse_bind", false);
        removeErrorTip();
        smsCode = smsCodeInput.getText().toString();
        Logger.debug("LoginModule.", "VerifySMSCodeDialog", (new StringBuilder("phone number is ")).append(phoneNumber).toString());
        Logger.debug("LoginModule.", "VerifySMSCodeDialog", (new StringBuilder("sms code length is ")).append(smsCode.length()).toString());
        Activity activity1 = activity;
        String s = StringResources.getString(StringResources.StringKey.network_not_connected);
        String s1 = account;
        if(UiUtils.checkNetwork(activity1, s))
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
     * Safe to call when no tip is shown.
     */
    private void removeErrorTip() {
        if(tipLayout != null)
        {
            contentLayout.removeView(tipLayout);
            tipLayout = null;
        }
    }

    /**
     * Requires setVerifyProgress() to have been called. Event 4 reports the failure before the tip
     * is shown.
     */
    private void showRegisterError(String s) {
        verifyProgress.hide();
        callback.onEvent(4, null);
        showError(s);
    }

    /**
     * Does nothing when the refresh button does not exist. Otherwise it disables the button until
     * the countdown ends.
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
     * Reposts itself every 1000ms. The post-decrement shows the current value before lowering it,
     * so starting from 120 the label reads 120s, 119s ... 1s, then the button is re-enabled about
     * 120 seconds later. counting stays true for the whole chain, so show() does not start a
     * second one.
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
            String s = (new StringBuilder()).append(StringResources.getString(StringResources.StringKey.verify_sms_code_refresh)).append("\n(").append(Integer.toString(countdown--)).append("s)").toString();
            refreshButton.setText(s);
            handler.postDelayed(new Runnable() {
                public final void run() {
                    updateCountdown();
                }

            }
, 1000L);
        }
    }

    /**
     * Shows the loading state for 1000ms, then reports event 6 with the verified number under
     * "phoneNumber".
     */
    private void onRegisterSuccess() {
        verifyProgress.showLoading(StringResources.getString(StringResources.StringKey.verify_sms_code_progress));
        verifyProgress.postDelayed(new Runnable() {

            public final void run() {
                verifyProgress.hide();
                HashMap hashmap = new HashMap();
                hashmap.put("phoneNumber", phoneNumber);
                callback.onEvent(6, hashmap);
            }
        }
, 1000L);
    }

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
     * verifyProgress may be unset here, unlike in the register paths, so it is null-checked.
     */
    public final void hide() {
        setVisibility(8);
        if(verifyProgress != null)
            verifyProgress.hide();
    }

    /**
     * A map whose "phoneNumber" equals the current number returns early, leaving the running
     * countdown and stored numbers as they are. A new number resets the countdown to 120 and
     * replaces both stored numbers. With a null map, only the countdown is started if it is not
     * already running.
     */
    public final void show(Map map) {
        setVisibility(0);
        // Requesting focus triggers the focus listener, which brings up the keyboard and restores
        // any remembered code.
        smsCodeInput.requestFocus();
        if(map != null)
        {
            String s = (String)map.get("phoneNumber");
            if(TextUtils.isEmpty(phoneNumber) || !phoneNumber.equals(s))
            {
                countdown = 120;
                phoneNumber = s;
                localPhoneNumber = (String)map.get("localPhoneNumber");
            } else
            {
                return;
            }
        }
        if(!counting)
            startCountdown();
    }

    /**
     * Sends the phone number, the last submitted SMS code and the account id. The request runs off
     * the UI thread and the result is handled on it. setVerifyProgress() must have been called
     * first.
     */
    public final void register() {
        UiUtils.hideSoftInput(activity);
        verifyProgress.showTips(StringResources.getString(StringResources.StringKey.verify_phone_number_progress));
        (new AsyncTask() {
            protected final Object doInBackground(Object aobj[]) {
                Activity activity1 = activity;
                String s = phoneNumber;
                String s1 = smsCode;
                String s2 = UserInfo.getAccountId();
                IntentHelper.parse(intent);
                String s3 = AccountApi.buildRegisterUrl(activity1, s, s1, s2);
                return HttpAgent.request(activity, s3);
            }

            protected final void onPostExecute(Object obj) {
                String s = (String)obj;
                Logger.debug("LoginModule.", "VerifySMSCodeDialog", (new StringBuilder("registerWithPhoneAndSmsCode result is")).append(s).toString());
                String s1 = StringResources.getString(StringResources.StringKey.error_timeout);
                if(!TextUtils.isEmpty(s))
                {
                    try
                    {
                        JSONObject jsonobject = new JSONObject(s);
                        int i = jsonobject.getInt("errno");
                        Logger.debug("LoginModule.", "VerifySMSCodeDialog", (new StringBuilder("errno  is ")).append(i).toString());
                        if(i == 0)
                        {
                            onRegisterSuccess();
                            return;
                        }
                        if(!debugMode)
                        {
                            switch(i)
                            {
                            // These codes keep the generic timeout text and do not use the server
                            // message.
                            case 1029:
                            case 1033:
                            case 1041:
                            case 1042:
                                break;

                            // 1350 and 1351 both show the invalid-code text. 1353 shows the
                            // too-many-attempts text. Any other code shows the server's "errmsg".
                            case 1350:
                                s1 = StringResources.getString(StringResources.StringKey.error_invaid_sms_code_server);
                                break;

                            case 1351:
                                s1 = StringResources.getString(StringResources.StringKey.error_invaid_sms_code_server);
                                break;

                            case 1353:
                                s1 = StringResources.getString(StringResources.StringKey.error_try_sms_code_too_more_server);
                                break;

                            default:
                                s1 = jsonobject.getString("errmsg");
                                break;
                            }
                            showRegisterError(s1);
                            return;
                        }
                        onRegisterRetry();
                        return;
                    }
                    catch(JSONException _ex) { }
                }
                // Reached for an empty response or unparsable JSON and shows the timeout text.
                showRegisterError(s1);
            }

        }
).execute(new Void[0]);
    }

    public void setVerifyProgress(VerifyProgress verifyprogress) {
        verifyProgress = verifyprogress;
    }
}

/*
 * Builds a dialog view that shows a phone account and lets the user either log in straight away
 * with a stored token or set a new password first. showPhoneAccount loads the account and token
 * from a map into two fields. The submit button, the keyboard Done action and
 * clearAndResetPassword all lead into resetPassword. With an empty password, resetPassword hands
 * token login parameters to the LoginListener at once; otherwise it checks length and strength,
 * sends a reset request on an AsyncTask and, on success, hands password login parameters to the
 * same listener. A Handler and a TextWatcher work together to show or remove a length tip while
 * the user types, and showTip and hideTip share the single tipLayout reference.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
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

import com.qihoo.gamecenter.sdk.common.api.UrlBuilder;
import com.qihoo.gamecenter.sdk.common.AppConfig;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpAgent;
import com.qihoo.gamecenter.sdk.login.plugin.theme.ThemeHelper;
import com.qihoo.gamecenter.sdk.login.plugin.utils.DataStore;
import com.qihoo.gamecenter.sdk.login.plugin.util.IntentHelper;
import com.qihoo.gamecenter.sdk.login.plugin.utils.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A ManualLoginProgress must be supplied through setManualLoginProgress before a non-empty
 * password is submitted, because the reset path uses loginProgress without a null check; only hide
 * tolerates it being null.
 */
public class PhoneRegistedDialog extends RelativeLayout implements DialogView {
    /**
     * Formatted once when the class loads, with the same 20 and 6 limits used by the length
     * filter, the hint and resetPassword. Index 0 holds the too-long text and index 1 the
     * too-short text; both are read by PasswordLengthHandler.
     */
    private static String[] hintMessages = new String[]{String.format(StringResources.get(StringKey.reg_pwd_too_long), 20), String.format(StringResources.get(StringKey.reg_pwd_too_short), 6)};
    private Activity activity;
    private TextView accountText;
    private CustButton submitButton;
    private View tipLayout;
    private CustEditText passwordInput;
    private RelativeLayout contentLayout;
    private LoginListener callback;
    private ManualLoginProgress loginProgress;
    private String title;
    private Intent intent;
    private ThemeHelper styler;
    /**
     * Both stay null until showPhoneAccount fills them from its map. The empty-password path sends
     * them as token_login_account and token_login_token, and the reset request sends them as
     * account and token.
     */
    private String phoneAccount = null;
    private String phoneToken = null;
    /**
     * Receives message 101 from onTextChanged; because the message runs later on the looper,
     * afterTextChanged in the same edit can still cancel it.
     */
    private Handler handler = new PhoneRegistedDialog.PasswordLengthHandler(this);
    /**
     * Shared listener that acts only when the clicked view is submitButton.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (PhoneRegistedDialog.this.submitButton == view) {
                PhoneRegistedDialog.this.resetPassword();
            }

        }
    };

    public PhoneRegistedDialog(Activity activity, String title, Intent intent, LoginListener callback) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.intent = intent;
        this.callback = callback;
        this.styler = ThemeHelper.from(this.activity);
        this.setBackgroundDrawable(ThemeHelper.getDrawable(-1073741797));
        // Fixed width of 320dp converted to pixels; -2 is WRAP_CONTENT, so the height follows the
        // content.
        this.setLayoutParams(new LayoutParams(UiUtils.dpToPx(this.activity, 320.0F), -2));
        this.setGravity(17);
        final Context context = this.activity;
        int margin = UiUtils.dpToPx(context, 16.0F);
        // -1 is MATCH_PARENT; the 16dp margin on every side insets all content from the dialog
        // background.
        LayoutParams contentParams = new LayoutParams(-1, -2);
        contentParams.leftMargin = margin;
        contentParams.rightMargin = margin;
        contentParams.topMargin = margin;
        contentParams.bottomMargin = margin;
        this.contentLayout = new RelativeLayout(context);
        this.contentLayout.setLayoutParams(contentParams);
        this.addView(this.contentLayout);
        RelativeLayout titleParent = this.contentLayout;
        TextView titleText = new TextView(context);
        LayoutParams titleParams = new LayoutParams(-2, -2);
        titleParams.topMargin = UiUtils.dpToPx(context, 6.0F);
        titleParams.bottomMargin = UiUtils.dpToPx(context, 18.0F);
        // Rule 14 is CENTER_HORIZONTAL.
        titleParams.addRule(14, -1);
        titleText.setLayoutParams(titleParams);
        // Enum ordinals serve as view ids so the RelativeLayout rules below can chain each row
        // under the one before it: title, account, tips, password row, then button row.
        titleText.setId(LayoutId.PHONE_REGISTED_TITLE_ID.ordinal());
        titleText.setGravity(17);
        titleText.setTextSize(1, TextSizes.medium);
        titleText.setTextColor(Color.parseColor("#FF7F16"));
        titleText.getPaint().setFakeBoldText(true);
        titleText.setText(StringResources.get(StringKey.phonenumused_dlg_title));
        titleParent.addView(titleText);
        this.accountText = new TextView(context);
        LayoutParams accountParams = new LayoutParams(-1, -2);
        // Rule 3 is BELOW, which anchors this line under the title.
        accountParams.addRule(3, LayoutId.PHONE_REGISTED_TITLE_ID.ordinal());
        this.accountText.setLayoutParams(accountParams);
        this.accountText.setId(LayoutId.PHONE_REGISTED_ACCOUNT_ID.ordinal());
        this.accountText.setGravity(16);
        // Label without a number; showPhoneAccount appends the number when one is known.
        this.accountText.setText(StringResources.get(StringKey.reg_phone_account));
        this.accountText.setTextColor(-16777216);
        this.accountText.setTextSize(1, TextSizes.medium);
        this.contentLayout.addView(this.accountText);
        TextView tipsText = new TextView(context);
        LayoutParams tipsParams = new LayoutParams(-1, -2);
        tipsParams.topMargin = UiUtils.dpToPx(context, 16.0F);
        tipsParams.bottomMargin = UiUtils.dpToPx(context, 8.0F);
        tipsParams.addRule(3, LayoutId.PHONE_REGISTED_ACCOUNT_ID.ordinal());
        tipsText.setLayoutParams(tipsParams);
        tipsText.setId(LayoutId.PHONE_REGISTED_TIPS_ID.ordinal());
        tipsText.setGravity(16);
        tipsText.setText(StringResources.get(StringKey.reg_phone_used_dlg_tip));
        tipsText.setTextColor(Color.parseColor("#666666"));
        tipsText.setTextSize(1, TextSizes.medium);
        this.contentLayout.addView(tipsText);
        RelativeLayout passwordParent = this.contentLayout;
        LayoutParams passwordRowParams = new LayoutParams(-1, UiUtils.dpToPx(context, 47.0F));
        passwordRowParams.addRule(3, LayoutId.PHONE_REGISTED_TIPS_ID.ordinal());
        LinearLayout passwordRow = new LinearLayout(context);
        passwordRow.setLayoutParams(passwordRowParams);
        // The tip built by showTip is anchored ABOVE this id, so the id must stay set.
        passwordRow.setId(LayoutId.PHONE_REGISTED_VIEW_ID.ordinal());
        // Zero width with weight 1 lets the input fill whatever space the label and the clear
        // button leave.
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(0, -2);
        inputParams.weight = 1.0F;
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(-2, -2);
        passwordRow.setOrientation(0);
        ThemeHelper.applyStyle(passwordRow, -1073741801);
        passwordRow.setPadding(UiUtils.dpToPx(context, 5.0F), 0, UiUtils.dpToPx(context, 8.0F), 0);
        passwordRow.setGravity(16);
        TextView passwordLabel = new TextView(context);
        passwordLabel.setTextColor(-16777216);
        passwordLabel.setText(StringResources.get(StringKey.reset_pwd_newpwd_txt));
        passwordLabel.setTextSize(1, TextSizes.medium);
        passwordRow.addView(passwordLabel, labelParams);
        this.passwordInput = new CustEditText(context);
        this.passwordInput.setTextColor(-16777216);
        this.passwordInput.setSingleLine(true);
        this.passwordInput.setHintTextColor(-3355444);
        // The hint is filled with the 6 and 20 limits that resetPassword and the handler enforce.
        this.passwordInput.setHint(String.format(StringResources.get(StringKey.reg_pwd_hint), 6, 20));
        this.passwordInput.setTextSize(1, TextSizes.medium);
        this.passwordInput.setBackgroundColor(0);
        // Input type 1 is plain text with no password variation, so the characters stay visible
        // while typed.
        this.passwordInput.setInputType(1);
        this.passwordInput.setPadding(UiUtils.dpToPx(this.activity, 10.0F), 0, 0, 0);
        this.passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        this.passwordInput.initEditorAction();
        this.passwordInput.enableEditorAction();
        this.passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // IME_NULL covers an unspecified action such as the Enter key.
                // Empty text is ignored here, so the keyboard never triggers the token login.
                // Returning false leaves default handling in place.
                if ((EditorInfo.IME_ACTION_DONE == actionId || EditorInfo.IME_NULL == actionId) && !TextUtils.isEmpty(PhoneRegistedDialog.this.passwordInput.getText().toString())) {
                    PhoneRegistedDialog.this.resetPassword();
                }

                return false;
            }
        });
        this.passwordInput.initFocusChange();
        this.passwordInput.enableFocusChange();
        this.passwordInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // 4 is SOFT_INPUT_STATE_VISIBLE, which asks the window to show the keyboard;
                    // showSoftInput with flag 1 (SHOW_IMPLICIT) then requests it for this field.
                    PhoneRegistedDialog.this.activity.getWindow().setSoftInputMode(4);
                    InputMethodManager inputManager = (InputMethodManager) context.getSystemService("input_method");
                    if (inputManager != null) {
                        inputManager.showSoftInput(PhoneRegistedDialog.this.passwordInput, 1);
                    }
                }

            }
        });
        passwordRow.addView(this.passwordInput, inputParams);
        // Hidden until the field has text; onTextChanged toggles its visibility.
        final ImageView clearButton = new ImageView(context);
        ThemeHelper.applyStyle(clearButton, 1073741835);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Setting empty text fires the watcher, which hides this button and restores the
                // start game label; hideTip also removes any tip directly.
                PhoneRegistedDialog.this.passwordInput.setText("");
                PhoneRegistedDialog.this.hideTip();
            }
        });
        passwordRow.addView(clearButton, new LinearLayout.LayoutParams(UiUtils.dpToPx(context, 20.0F), UiUtils.dpToPx(context, 20.0F)));
        // Caps typed input at 20 characters.
        this.passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        this.passwordInput.initTextChange();
        this.passwordInput.enableTextChange();
        this.passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable editable) {
                // Empty text, or a length from 6 to 20, cancels any queued length check and
                // removes the tip. Example: typing a sixth character queues message 101 in
                // onTextChanged, and this branch removes it before the handler runs, so no
                // too-short tip appears.
                if (TextUtils.isEmpty(editable) || editable.length() <= 20 && editable.length() >= 6) {
                    PhoneRegistedDialog.this.handler.removeMessages(101);
                    PhoneRegistedDialog.this.hideTip();
                }

                if (!TextUtils.isEmpty(editable)) {
                    // A non-null result replaces the text and moves the cursor to the end; this
                    // setText call re-enters the watcher with the new text.
                    Editable filtered = DataStore.filterInput(editable);
                    if (filtered != null) {
                        PhoneRegistedDialog.this.passwordInput.setText(filtered);
                        PhoneRegistedDialog.this.passwordInput.setSelection(filtered.length());
                    }
                }

            }

            @Override
            public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence text, int start, int before, int count) {
                // Dropping any earlier queued check leaves only the latest text pending.
                PhoneRegistedDialog.this.handler.removeMessages(101);
                if (!TextUtils.isEmpty(text)) {
                    // the handler shows a tip when the length is out of range
                    Message message = PhoneRegistedDialog.this.handler.obtainMessage(101, text);
                    PhoneRegistedDialog.this.handler.sendMessage(message);
                    // Non-empty text switches the button to the reset-and-start label, and empty
                    // text restores the plain start label. These match the two branches of
                    // resetPassword.
                    clearButton.setVisibility(View.VISIBLE);
                    PhoneRegistedDialog.this.submitButton.setText(StringResources.get(StringKey.reg_resetpwd_start_game));
                } else {
                    clearButton.setVisibility(View.GONE);
                    PhoneRegistedDialog.this.submitButton.setText(StringResources.get(StringKey.reg_start_game));
                }

            }
        });
        passwordParent.addView(passwordRow);
        RelativeLayout buttonParent = this.contentLayout;
        LayoutParams buttonRowParams = new LayoutParams(-1, -2);
        buttonRowParams.addRule(3, LayoutId.PHONE_REGISTED_VIEW_ID.ordinal());
        buttonRowParams.topMargin = UiUtils.dpToPx(context, 16.0F);
        LinearLayout buttonRow = new LinearLayout(context);
        buttonRow.setLayoutParams(buttonRowParams);
        buttonRow.setOrientation(0);
        buttonRow.setGravity(17);
        this.submitButton = new CustButton(context);
        this.submitButton.setId(LayoutId.I_KNOW_VIEW_ID.ordinal());
        this.submitButton.setLayoutParams(new LinearLayout.LayoutParams(-1, UiUtils.dpToPx(this.activity, 47.0F)));
        this.submitButton.setGravity(17);
        this.submitButton.setTextColor(-1);
        this.submitButton.setText(StringResources.get(StringKey.reg_start_game));
        this.submitButton.setTextSize(1, TextSizes.large);
        this.submitButton.initClick();
        this.submitButton.enableClick();
        this.submitButton.setOnClickListener(this.clickListener);
        ThemeHelper.applyStateStyle(this.submitButton, -1073741764, -1073741763, -1073741763);
        buttonRow.addView(this.submitButton);
        buttonRow.setPadding(0, 0, 0, UiUtils.dpToPx(context, 10.0F));
        buttonParent.addView(buttonRow);
    }

    /**
     * Builds the tip container on first use and afterwards only replaces its text. Because hideTip
     * clears tipLayout, the next call builds the container again.
     */
    private void showTip(String message) {
        if (this.tipLayout != null) {
            ((TextView) this.tipLayout.findViewById('\u2711')).setText(message);
        } else {
            RelativeLayout layout = new RelativeLayout(this.activity);
            LayoutParams layoutParams = new LayoutParams(-2, -2);
            // Rule 2 is ABOVE, which places the tip over the password row.
            layoutParams.addRule(2, LayoutId.PHONE_REGISTED_VIEW_ID.ordinal());
            this.contentLayout.addView(layout, layoutParams);
            final TextView tipText = new TextView(this.activity);
            // The same fixed id that the reuse branch looks up with findViewById.
            tipText.setId('\u2711');
            tipText.setText(message);
            tipText.setTextColor(Color.parseColor("#e46052"));
            ThemeHelper themeHelper = this.styler;
            ThemeHelper.applyStyle((View) tipText, -1073741766);
            tipText.setPadding(4, 0, 4, 0);
            tipText.setTextSize(1, TextSizes.small);
            layout.addView(tipText, new RelativeLayout.LayoutParams(-2, -2));
            // The tip starts invisible and turns visible in a posted Runnable, so it appears on a
            // later pass of the UI message queue, after it has been added.
            tipText.setVisibility(View.INVISIBLE);
            tipText.post(new Runnable() {
                @Override
                public final void run() {
                    tipText.setVisibility(View.VISIBLE);
                }
            });
            this.tipLayout = layout;
        }
    }

    /**
     * Does nothing when no tip is shown. Nulling the reference makes the next showTip build a
     * fresh container.
     */
    private void hideTip() {
        if (this.tipLayout != null) {
            this.contentLayout.removeView(this.tipLayout);
            this.tipLayout = null;
        }
    }

    /**
     * Entry point for the button, the keyboard action and clearAndResetPassword. Nothing happens
     * unless UiUtils.checkNetwork returns true. Empty input means token login. Non-empty input is
     * checked in this order: shorter than 6, longer than 20, weak, and only then sent.
     */
    private void resetPassword() {
        Activity currentActivity = this.activity;
        String networkMessage = StringResources.get(StringKey.network_not_connected);
        String dialogTitle = this.title;
        if (UiUtils.checkNetwork(currentActivity, networkMessage)) {
            final String password = this.passwordInput.getText().toString();
            if (!TextUtils.isEmpty(password)) {
                // Each failed check refocuses the input and shows a tip without sending anything.
                // Example: 'abc12' has 5 characters and stops here with the too-short text.
                if (password.length() < 6) {
                    this.passwordInput.requestFocus();
                    this.showTip(String.format(StringResources.get(StringKey.reg_pwd_too_short), 6));
                } else if (password.length() > 20) {
                    this.passwordInput.requestFocus();
                    this.showTip(String.format(StringResources.get(StringKey.reg_pwd_too_long), 20));
                } else if (DataStore.isWeakPassword(password)) {
                    this.passwordInput.requestFocus();
                    this.showTip(StringResources.get(StringKey.reg_pwd_poor));
                } else {
                    UiUtils.hideSoftInput(this.activity);
                    // loginProgress must already be set; onPostExecute calls hide on it for every
                    // outcome.
                    this.loginProgress.showWithTips("正在重置密码...");

                    (new AsyncTask() {
                        // Any exception while encoding, building the URL or sending the request
                        // leaves response null, which onPostExecute treats as a failure.
                        private String requestResetPassword() {
                            String response = null;

                            try {
                                Activity requestActivity = PhoneRegistedDialog.this.activity;
                                String account = PhoneRegistedDialog.this.phoneAccount;
                                String token = PhoneRegistedDialog.this.phoneToken;
                                // Only the encoded form goes to the server; the plain password is
                                // kept for the login call after a successful reset.
                                String encodedPassword = PasswordEncoder.encode(password);
                                IntentHelper.parse(PhoneRegistedDialog.this.intent);
                                HashMap<String, String> params = new HashMap<>();
                                params.put("method", "CommonAccount.mobileResetPassByToken");
                                params.put("account", account);
                                params.put("token", token);
                                params.put("password", encodedPassword);
                                params.put("des", "0");
                                // Logs only the parameter names, not their values.
                                Logger.log("LoginModule.", "LoginUtils", "getResetPwdByTokenUrl params = " + params.keySet());
                                // The URL is built from these parameters together with the app key
                                // read through the activity.
                                String url = UrlBuilder.build(params, AppConfig.getAppKey(requestActivity));
                                Logger.log("LoginModule.", "LoginUtils", "getResetPwdByTokenUrl url built");
                                response = HttpAgent.request(PhoneRegistedDialog.this.activity, url);
                            } catch (Exception e) {
                            }

                            return response;
                        }

                        @Override
                        protected final Object doInBackground(Object[] params) {
                            // The raw AsyncTask passes the response string, or null, to
                            // onPostExecute, which casts it back to String.
                            return this.requestResetPassword();
                        }

                        @Override
                        protected final void onPostExecute(Object resultObject) {
                            String result = (String) resultObject;
                            PhoneRegistedDialog.this.loginProgress.hide();
                            // An empty or null result, or any JSON error, skips ahead to the
                            // generic failure at the end.
                            if (!TextUtils.isEmpty(result)) {
                                try {
                                    JSONObject json = new JSONObject(result);
                                    Logger.log("LoginModule.", "PhoneRegistedDialog", "modify pwd----HttpServerAgent=" + json);
                                    int errno = json.getInt("errno");
                                    String errmsg = json.optString("errmsg");
                                    // errno 0 means the reset succeeded, so login continues with
                                    // the account and the new plain password. It uses the same
                                    // result code 2 and login_type 4 as the token path but
                                    // different key names.
                                    if (errno == 0) {
                                        Map<String, String> loginParams = new HashMap<>();
                                        loginParams.put("login_name", PhoneRegistedDialog.this.phoneAccount);
                                        loginParams.put("login_pwd", password);
                                        loginParams.put("login_type", "4");
                                        loginParams.put("is_local_phone_account", "true");
                                        PhoneRegistedDialog.this.callback.onResult(2, loginParams);
                                        return;
                                    }

                                    // Clearing the field first matters: it fires the watcher,
                                    // whose afterTextChanged calls hideTip, so the tip shown below
                                    // survives only because it comes after this call.
                                    PhoneRegistedDialog.this.passwordInput.setText("");
                                    // map known server error codes to local messages
                                    String errorTip = errmsg;
                                    // Example: errno 221 gives the account disabled text; errno
                                    // 105000 and 105001 both give the login failed text; any other
                                    // code keeps the server's errmsg.
                                    switch (errno) {
                                        case 1030:
                                            errorTip = StringResources.get(StringKey.serverret_phonenum_empty);
                                            break;
                                        case 1034:
                                            errorTip = StringResources.get(StringKey.serverret_phone_length);
                                            break;
                                        case 105000:
                                        case 105001:
                                            errorTip = StringResources.get(StringKey.serverret_login_failed);
                                            break;
                                        case 221:
                                            errorTip = StringResources.get(StringKey.serverret_account_disabled);
                                            break;
                                        case 222:
                                            errorTip = StringResources.get(StringKey.serverret_account_invalid);
                                            break;
                                        default:
                                            break;
                                    }

                                    // Falls back to the generic failure text when the mapped or
                                    // server message is empty.
                                    PhoneRegistedDialog.this.showTip(TextUtils.isEmpty(errorTip) ? StringResources.get(StringKey.reg_set_pwd_fail) : errorTip);
                                    return;
                                } catch (Exception e) {
                                }
                            }

                            // Reached on an empty result or a parse error; clearing before showTip
                            // keeps the watcher from removing the new tip.
                            PhoneRegistedDialog.this.passwordInput.setText("");
                            PhoneRegistedDialog.this.showTip(StringResources.get(StringKey.reg_set_pwd_fail));
                        }
                    }).execute(new Void[0]);
                }
            } else {
                // Empty password: the reset is skipped and the listener is asked to log in with
                // the stored token. If showPhoneAccount received no map, both values here are
                // null.
                UiUtils.hideSoftInput(this.activity);
                Map<String, String> loginParams = new HashMap<>();
                loginParams.put("token_login_account", this.phoneAccount);
                loginParams.put("token_login_token", this.phoneToken);
                loginParams.put("login_type", "4");
                loginParams.put("is_local_phone_account", "true");
                this.callback.onResult(2, loginParams);
            }

        }
    }

    @Override
    public final void hide() {
        // Hides the view, any progress indicator and any tip. The input text and the stored
        // account and token are left as they are.
        this.setVisibility(View.GONE);
        if (null != this.loginProgress) {
            this.loginProgress.hide();
        }

        this.hideTip();
    }

    /**
     * Resets the dialog for a new account: it becomes visible with the start game label and no
     * tip, both fields are cleared, and mobile_phone_number and mobile_password are read from the
     * map. A null map leaves both fields null. Example: a map with a number but no mobile_password
     * shows the number in the label and leaves the token null.
     */
    public final void showPhoneAccount(Map map) {
        this.setVisibility(View.VISIBLE);
        this.submitButton.setText(StringResources.get(StringKey.reg_start_game));
        this.hideTip();
        this.accountText.setText(StringResources.get(StringKey.reg_phone_account));
        this.phoneAccount = this.phoneToken = null;
        if (map != null) {
            this.phoneAccount = (String) map.get("mobile_phone_number");
            this.phoneToken = (String) map.get("mobile_password");
            if (this.phoneAccount != null) {
                this.accountText.setText(StringResources.get(StringKey.reg_phone_account) + this.phoneAccount);
            }
        }

        this.accountText.requestFocus();
    }

    @Override
    public final void show() {
        this.setVisibility(View.VISIBLE);
    }

    public final void clearAndResetPassword() {
        // Clearing first makes resetPassword take the empty-input branch, so this call starts
        // token login whenever the network check passes.
        this.passwordInput.setText("");
        this.resetPassword();
    }

    /**
     * Must be called before any non-empty password is submitted.
     */
    public void setManualLoginProgress(ManualLoginProgress loginProgress) {
        this.loginProgress = loginProgress;
    }

    // Shows a tip when the entered password length is outside 6..20
    private static final class PasswordLengthHandler extends Handler {
        /**
         * Strong reference to the dialog, held for as long as this handler lives.
         */
        private PhoneRegistedDialog dialog;

        public PasswordLengthHandler(PhoneRegistedDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public final void handleMessage(Message message) {
            // Only message 101 is handled. Lengths from 6 to 20 produce no tip here; removing a
            // stale tip is left to afterTextChanged.
            if (message.what == 101) {
                // Example: an obj of 'abcd' gives a length of 4, below 6, so hintMessages[1] is
                // shown.
                int length = String.valueOf(message.obj).length();
                if (length > 20) {
                    this.dialog.showTip(PhoneRegistedDialog.hintMessages[0]);
                } else if (length < 6) {
                    this.dialog.showTip(PhoneRegistedDialog.hintMessages[1]);
                }
            }

        }
    }
}

/*
 * Builds a panel that shows a newly registered phone account and its temporary password, then lets
 * the user start with that password or replace it with one of 6 to 20 characters. showWithAccount
 * stores the number and temporary password in fields. The confirm button and the keyboard's done
 * action read those fields, check the typed password, and either call the login callback at once
 * or first send a modify-password request on an AsyncTask. A TextWatcher and a Handler keep at
 * most one length error on screen.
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
import android.text.InputFilter.LengthFilter;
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
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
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

public class SetPasswordDialog extends RelativeLayout implements DialogView {

    /**
     * Length errors, formatted once when the class loads: index 0 is the too-long text for 20,
     * index 1 the too-short text for 6. The bounds 6 and 20 also appear in the hint, the
     * LengthFilter and both submit checks, so all of them must change together.
     */
    private static String[] errorMessages;
    // 编辑edit
    CustEditText passwordInput;
    // 开始游戏按钮
    private CustButton confirmButton;
    /**
     * Created in the constructor, so it runs on that thread's Looper. It receives message 101 from
     * the text watcher and shows a length error on a later pass of the queue.
     */
    private Handler handler;

    // 手机账号
    private TextView accountView;
    // 临时密码
    private TextView passwordView;

    /**
     * Parent of every content view. showError and removeError add and remove the error view here.
     */
    private RelativeLayout container;

    /**
     * Used for resources, keyboard hiding, network checks, window input mode and the HTTP request.
     */
    Activity activity;
    /**
     * Passed to IntentHelper.prepare on the background thread before each modify-password request.
     */
    Intent intent;

    // 条件输入错误提示View
    private View errorView;
    private String tag;
    private ThemeHelper viewStyler;

    /**
     * Set only by showWithAccount and read by both submit paths. A submission before
     * showWithAccount sends null for these values.
     */
    String phoneNumber = null;
    String phonePassword = null;

    /**
     * Receives onLogin(2, map) after a successful password change, or at once when the user keeps
     * the temporary password.
     */
    LoginListener callback;
    /**
     * Must be set through setManualLoginProgress before any submission. The submit paths call
     * showWithTips and hide on it without a null check; only hide() checks for null.
     */
    ManualLoginProgress progress;

    static {
        // The placeholders take 20 and 6, matching the limits in the submit checks and in
        // PasswordLengthHandler.
        errorMessages = new String[] {
                String.format(StringResources.get(StringKey.reg_pwd_too_long), 20),
                String.format(StringResources.get(StringKey.reg_pwd_too_short), 6) };
    }

    public SetPasswordDialog(Activity act, String tag, Intent intent, LoginListener callback) {
        super(act);
        activity = act;
        this.tag = tag;
        this.intent = intent;
        this.callback = callback;

        // Uses the no-argument Handler constructor, which binds to the current thread's Looper.
        // The constructor therefore has to run on a thread with a Looper, normally the UI thread.
        handler = new PasswordLengthHandler(this);

        viewStyler = ThemeHelper.of(activity);
        setBackgroundDrawable(ThemeHelper.drawable(-1073741797));
        // Fixes the panel at 320dp wide and lets its height follow the content.
        setLayoutParams(new LayoutParams(UiUtils.dp(activity, 320f), LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);

        // dialog界面设置
        final Context context = activity;

        // content
        int viewSpace = UiUtils.dp(activity, 16);
        // Leaves a 16dp margin on all four sides of the content container.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = viewSpace;
        lp.rightMargin = viewSpace;
        lp.topMargin = viewSpace;
        lp.bottomMargin = viewSpace;

        container = new RelativeLayout(context);
        container.setLayoutParams(lp);
        addView(container);

        // 注册成功标题 (header)
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        headerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        TextView header = new TextView(context);
        header.setLayoutParams(headerParams);
        // Each view takes its id from a LayoutId ordinal, and the next view's BELOW rule names
        // that id. The chain runs title, account, temporary password, tip, input row, button row.
        // Changing one id breaks the placement of the view below it.
        header.setId(LayoutId.SET_PWD_TITLE_ID.ordinal());
        header.setGravity(Gravity.CENTER);
        header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.title);
        header.setTextColor(Color.parseColor("#FF7F16"));
        header.getPaint().setFakeBoldText(true);
        header.setText(StringResources.get(StringKey.reg_phone_success));
        header.setCompoundDrawablePadding(UiUtils.dp(context, 5));
        ThemeHelper.style(header, 1073741874);
        container.addView(header);

        // 手机账号
        RelativeLayout.LayoutParams reg_phone_account_uplp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        reg_phone_account_uplp.topMargin = UiUtils.dp(context, 16);
        // Placed below the title. showWithAccount later appends the phone number to this label.
        reg_phone_account_uplp.addRule(RelativeLayout.BELOW, LayoutId.SET_PWD_TITLE_ID.ordinal());
        accountView = new TextView(context);
        accountView.setLayoutParams(reg_phone_account_uplp);
        accountView.setId(LayoutId.SET_PWD_ACCOUNT_ID.ordinal());
        accountView.setGravity(Gravity.CENTER_VERTICAL);
        accountView.setText(StringResources.get(StringKey.reg_phone_account));
        accountView.setTextColor(Color.BLACK);
        container.addView(accountView);

        // 临时密码
        RelativeLayout.LayoutParams reg_phone_pwd_uplp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        reg_phone_pwd_uplp.topMargin = UiUtils.dp(context, 16);
        // Placed below the account line. showWithAccount appends the temporary password to this
        // label.
        reg_phone_pwd_uplp.addRule(RelativeLayout.BELOW, LayoutId.SET_PWD_ACCOUNT_ID.ordinal());
        passwordView = new TextView(context);
        passwordView.setLayoutParams(reg_phone_pwd_uplp);
        passwordView.setId(LayoutId.SET_PWD_TEMP_PWD_ID.ordinal());
        passwordView.setGravity(Gravity.CENTER_VERTICAL);
        passwordView.setText(StringResources.get(StringKey.reg_phone_pwd));
        passwordView.setTextColor(Color.BLACK);
        container.addView(passwordView);

        // 手机注册需要设置密码
        RelativeLayout.LayoutParams reg_phone_set_pwd_tip_uplp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        reg_phone_set_pwd_tip_uplp.topMargin = UiUtils.dp(context, 16);
        reg_phone_set_pwd_tip_uplp.bottomMargin = UiUtils.dp(context, 8);
        reg_phone_set_pwd_tip_uplp.addRule(RelativeLayout.BELOW, LayoutId.SET_PWD_TEMP_PWD_ID.ordinal());
        TextView reg_phone_set_pwd_tip = new TextView(context);
        reg_phone_set_pwd_tip.setLayoutParams(reg_phone_set_pwd_tip_uplp);
        reg_phone_set_pwd_tip.setId(LayoutId.SET_PWD_TIPS_ID.ordinal());
        reg_phone_set_pwd_tip.setGravity(Gravity.CENTER_VERTICAL);
        reg_phone_set_pwd_tip.setText(StringResources.get(StringKey.reg_phone_set_pwd_tip));
        reg_phone_set_pwd_tip.setTextColor(Color.parseColor("#666666"));
        container.addView(reg_phone_set_pwd_tip);

        // 输入框
        LayoutParams set_pwd_inputLL_uplp = new LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dp(context, 47));
        // The 47dp input row sits below the tip text. showError places the error view above this
        // row's id.
        set_pwd_inputLL_uplp.addRule(RelativeLayout.BELOW, LayoutId.SET_PWD_TIPS_ID.ordinal());
        LinearLayout set_pwd_inputLL = new LinearLayout(context);
        set_pwd_inputLL.setLayoutParams(set_pwd_inputLL_uplp);
        set_pwd_inputLL.setId(LayoutId.SET_PWD_VIEW_ID.ordinal());
        // A width of 0 with weight 1 gives the input field all row width left over from the hint
        // label and the 20dp clear button.
        LinearLayout.LayoutParams phonenumuplp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        phonenumuplp.weight = 1;
        LinearLayout.LayoutParams hinttvuplp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        set_pwd_inputLL.setOrientation(LinearLayout.HORIZONTAL);
        ThemeHelper.style(set_pwd_inputLL, -1073741801);
        set_pwd_inputLL.setPadding(UiUtils.dp(context, 5), 0, UiUtils.dp(context, 8), 0);
        set_pwd_inputLL.setGravity(Gravity.CENTER_VERTICAL);

        // 输入框前的提示
        TextView hint = new TextView(context);
        hint.setTextColor(Color.BLACK);
        hint.setText(StringResources.get(StringKey.pay_login_user_pwd_tip));
        hint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.body);
        set_pwd_inputLL.addView(hint, hinttvuplp);

        // 输入框
        passwordInput = new CustEditText(context);
        passwordInput.setTextColor(Color.BLACK);
        passwordInput.setSingleLine(true);

        passwordInput.setHintTextColor(Color.LTGRAY);
        // The hint is formatted with the same 6 and 20 bounds used in the checks.
        passwordInput.setHint(String.format(StringResources.get(StringKey.reg_pwd_hint), 6, 20));
        passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.body);
        passwordInput.setBackgroundColor(Color.TRANSPARENT);
        // The password variation masks the typed characters.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setPadding(UiUtils.dp(activity, 10), 0, 0, 0);

        // 设置软键盘done键样式,及done键回调(onEditorAction)
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordInput.initImeAction();
        passwordInput.initKeyListener();

        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles the done action and also the unspecified action id. Empty text does
                // nothing here, whereas the confirm button treats empty text as "keep the
                // temporary password".
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    if (!TextUtils.isEmpty(passwordInput.getText().toString())) {
                        // Continues only when UiUtils.checkNetwork returns true; the string passed
                        // in is the not-connected message.
                        if (UiUtils.checkNetwork(activity,
                                StringResources.get(StringKey.network_not_connected))) {
                            final String password = passwordInput.getText().toString();
                            if (!TextUtils.isEmpty(password)) {
                                // Checks run in order: too short, then too long, then weak. For
                                // example, "abc12" has length 5 and gets the too-short error
                                // before any strength check. Each failure puts focus back on the
                                // field.
                                if (password.length() < 6) {
                                    passwordInput.requestFocus();
                                    showError(String.format(
                                            StringResources.get(StringKey.reg_pwd_too_short), 6));
                                } else if (password.length() > 20) {
                                    passwordInput.requestFocus();
                                    showError(String.format(
                                            StringResources.get(StringKey.reg_pwd_too_long), 20));
                                } else if (DataStore.isWeak(password)) {
                                    passwordInput.requestFocus();
                                    showError(StringResources.get(StringKey.reg_pwd_poor));
                                } else {
                                    // All checks passed: hide the keyboard, show progress, then
                                    // send the change off the UI thread.
                                    UiUtils.hideKeyboard(activity);
                                    progress.showWithTips(StringResources
                                            .get(StringKey.reg_set_pwd_process));
                                    new AsyncTask<Void, Void, String>() {
                                        @Override
                                        protected String doInBackground(Void... params) {
                                            return requestModifyPassword();
                                        }

                                        // Runs on the background thread. It reads phoneNumber and
                                        // phonePassword at run time and builds the request URL
                                        // from the number, the temporary password and the new
                                        // password. Any exception leaves ret null, which
                                        // onPostExecute treats as failure.
                                        private String requestModifyPassword() {
                                            String ret = null;
                                            try {
                                                IntentHelper.prepare(intent);
                                                String url = DataStore.modifyPassword(activity,
                                                        phoneNumber, phonePassword, password);
                                                ret = HttpAgent.request(activity, url);
                                            } catch (Exception e) {
                                            }
                                            return ret;
                                        }

                                        @Override
                                        protected void onPostExecute(String result) {
                                            // Runs on the UI thread. Progress is hidden first so
                                            // it closes on every outcome.
                                            progress.hide();
                                            if (!TextUtils.isEmpty(result)) {
                                                try {
                                                    JSONObject json = new JSONObject(result);
                                                    Logger.debug("LoginModule.",
                                                            "SetPasswordDialog",
                                                            "modify pwd----HttpServerAgent=" + json);
                                                    // getInt throws if "errno" is missing or not
                                                    // numeric. The catch below then falls through to the
                                                    // generic failure toast. errmsg uses optString, so a
                                                    // missing message just means the generic text is
                                                    // shown instead.
                                                    int state = json.getInt("errno");
                                                    String message = json.optString("errmsg");
                                                    // errno 0 means success. The login map carries the
                                                    // new password rather than the temporary one, and
                                                    // the method returns before the failure handling
                                                    // runs.
                                                    if (state == 0) {
                                                        Map<String, String> map = new HashMap<String, String>();
                                                        map.put("login_name", phoneNumber);
                                                        map.put("login_pwd", password);
                                                        map.put("login_type", "4");
                                                        map.put("is_local_phone_account", "true");
                                                        callback.onLogin(2, map);
                                                        return;
                                                    }

                                                    // A server-reported failure clears the field and
                                                    // toasts errmsg, or the generic failure text when
                                                    // errmsg is empty.
                                                    passwordInput.setText("");
                                                    ToastUtil.show(
                                                            activity,
                                                            TextUtils
                                                                    .isEmpty(message) ? StringResources
                                                                    .get(StringKey.reg_set_pwd_fail)
                                                                    : message, Toast.LENGTH_LONG);
                                                    return;
                                                } catch (Exception e) {
                                                }
                                            }
                                            // Reached when the result is empty or null, or when
                                            // parsing threw. The field is cleared and the generic
                                            // failure is shown.
                                            passwordInput.setText("");
                                            ToastUtil.show(
                                                    activity,
                                                    StringResources
                                                            .get(StringKey.reg_set_pwd_fail),
                                                    Toast.LENGTH_LONG);
                                        }
                                    }.execute();
                                }
                            } else {
                                UiUtils.hideKeyboard(activity);
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("login_name", phoneNumber);
                                map.put("login_pwd", phonePassword);
                                map.put("login_type", "4");
                                map.put("is_local_phone_account", "true");
                                callback.onLogin(2, map);
                            }
                        }
                    }
                }
                // Returning false leaves the action unconsumed, so any default handling of the key
                // still runs.
                return false;
            }
        });

        passwordInput.initFocusStyle();
        passwordInput.initFocusBehavior();
        // On gaining focus, sets the window's soft-input state to visible and asks the input
        // method to show the keyboard for this field. Losing focus does nothing.
        passwordInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus) {
                    activity.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(passwordInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        });

        set_pwd_inputLL.addView(passwordInput, phonenumuplp);
        // 清除输入按钮
        final ImageView clearBtn = new ImageView(context);
        ThemeHelper.style(clearBtn, 1073741835);
        clearBtn.setVisibility(View.GONE);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.setText("");
                removeError();
            }
        });

        LinearLayout.LayoutParams cleanpwdbtnuplp = new LinearLayout.LayoutParams(
                UiUtils.dp(context, 20), UiUtils.dp(context, 20));
        set_pwd_inputLL.addView(clearBtn, cleanpwdbtnuplp);

        // Caps typed input at 20 characters.
        InputFilter[] filter = { new LengthFilter(20) };
        passwordInput.setFilters(filter);
        passwordInput.initTextStyle();
        passwordInput.initTextBehavior();

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Drops any pending length check so only the latest text is judged. The new
                // message carries the text as its object.
                handler.removeMessages(101);
                if (!TextUtils.isEmpty(s)) {
                    Message msg = handler.obtainMessage(101, s);
                    handler.sendMessage(msg);
                    clearBtn.setVisibility(View.VISIBLE);
                    // With text, the confirm button is relabelled as "set password and start".
                    // With no text, it goes back to the plain start label. confirmButton is
                    // assigned later in the constructor, so this relies on no text arriving before
                    // then.
                    confirmButton.setText(StringResources.get(StringKey.reg_setpwd_start_game));
                } else {
                    clearBtn.setVisibility(View.GONE);
                    confirmButton.setText(StringResources.get(StringKey.reg_start_game));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after onTextChanged for the same edit. When the text is empty or 6 to 20
                // long, it cancels the message just posted and clears any error. As a result, the
                // handler only ever sees out-of-range text. Example: "abcd" (4) keeps the message
                // and shows too-short; "abcdef" (6) cancels it.
                if (TextUtils.isEmpty(s) || ((s.length() <= 20) && (s.length() >= 6))) {
                    handler.removeMessages(101);
                    removeError();
                }
                if (!TextUtils.isEmpty(s)) {
                    // When DataStore.clean returns a replacement, it becomes the field's text and
                    // the cursor moves to the end. Calling setText re-enters this watcher with the
                    // new text.
                    Editable e = DataStore.clean(s);
                    if (e != null) {
                        passwordInput.setText(e);
                        passwordInput.setSelection(e.length());
                    }
                }
            }
        });
        container.addView(set_pwd_inputLL);

        // 确认按钮
        LayoutParams report_issueLLLP = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // The button row sits 16dp below the input row.
        report_issueLLLP.addRule(RelativeLayout.BELOW, LayoutId.SET_PWD_VIEW_ID.ordinal());
        report_issueLLLP.topMargin = UiUtils.dp(context, 16);
        LinearLayout report_issueLL = new LinearLayout(context);
        report_issueLL.setLayoutParams(report_issueLLLP);
        report_issueLL.setOrientation(LinearLayout.HORIZONTAL);
        report_issueLL.setGravity(Gravity.CENTER);
        confirmButton = new CustButton(context);
        confirmButton.setId(LayoutId.I_KNOW_VIEW_ID.ordinal());
        LinearLayout.LayoutParams report_issueLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                UiUtils.dp(activity, 47));
        confirmButton.setLayoutParams(report_issueLP);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setText(StringResources.get(StringKey.reg_start_game));

        confirmButton.initPressedStyle();
        confirmButton.initClickBehavior();
        // clickListener is a field initializer, so it is already set when the constructor body
        // reaches this line.
        confirmButton.setOnClickListener(clickListener);
        ThemeHelper.styleStates(confirmButton, -1073741764, -1073741763, -1073741763);
        report_issueLL.addView(confirmButton);
        container.addView(report_issueLL);
    }

    /**
     * A static nested class holding the dialog explicitly. It turns message 101 into a length
     * error.
     */
    private static final class PasswordLengthHandler extends Handler {
        private SetPasswordDialog dialog;

        public PasswordLengthHandler(SetPasswordDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 101:
                // The length is read when the message is handled. For example, 4 characters gives
                // errorMessages[1] (too short) and 21 gives errorMessages[0] (too long). Lengths
                // from 6 to 20 show nothing here.
                int length = String.valueOf(msg.obj).length();
                if (length > 20) {
                    dialog.showError(errorMessages[0]);
                } else if (length < 6) {
                    dialog.showError(errorMessages[1]);
                }
                break;
            }
        }
    }

    /**
     * Shared by the confirm button and checked by identity, so it only acts on clicks from
     * confirmButton.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (confirmButton == v) {
                if (UiUtils.checkNetwork(activity, StringResources.get(StringKey.network_not_connected))) {
                    // Empty text means the user keeps the temporary password. Otherwise the text
                    // goes through the same short, long and weak checks as the done action, in the
                    // same order.
                    final String password = passwordInput.getText().toString();
                    if (!TextUtils.isEmpty(password)) {
                        if (password.length() < 6) {
                            passwordInput.requestFocus();
                            showError(String.format(StringResources.get(StringKey.reg_pwd_too_short), 6));
                        } else if (password.length() > 20) {
                            passwordInput.requestFocus();
                            showError(String.format(StringResources.get(StringKey.reg_pwd_too_long), 20));
                        } else if (DataStore.isWeak(password)) {
                            passwordInput.requestFocus();
                            showError(StringResources.get(StringKey.reg_pwd_poor));
                        } else {
                            UiUtils.hideKeyboard(activity);
                            progress.showWithTips(StringResources.get(StringKey.reg_set_pwd_process));
                            new AsyncTask<Void, Void, String>() {
                                @Override
                                protected String doInBackground(Void... params) {
                                    return requestModifyPassword();
                                }

                                // Background work: prepares the intent, builds the URL from the
                                // stored number, the temporary password and the new password, then
                                // sends it. Any exception returns null.
                                private String requestModifyPassword() {
                                    String ret = null;
                                    try {
                                        IntentHelper.prepare(intent);
                                        String url = DataStore.modifyPassword(activity, phoneNumber,
                                                phonePassword, password);
                                        ret = HttpAgent.request(activity, url);
                                    } catch (Exception e) {
                                    }
                                    return ret;
                                }

                                @Override
                                protected void onPostExecute(String result) {
                                    // On the UI thread: hides progress, then logs in on errno 0 or
                                    // reports the failure.
                                    progress.hide();
                                    if (!TextUtils.isEmpty(result)) {
                                        try {
                                            JSONObject json = new JSONObject(result);
                                            Logger.debug("LoginModule.",
                                                    "SetPasswordDialog",
                                                    "modify pwd----HttpServerAgent=" + json);
                                            // A missing or non-numeric errno throws into the catch
                                            // below and ends in the generic failure toast.
                                            int state = json.getInt("errno");
                                            String message = json.optString("errmsg");
                                            // Success: logs in with the newly set password, marked
                                            // as a local phone account.
                                            if (state == 0) {
                                                Map<String, String> map = new HashMap<String, String>();
                                                map.put("login_name", phoneNumber);
                                                map.put("login_pwd", password);
                                                map.put("login_type", "4");
                                                map.put("is_local_phone_account", "true");
                                                callback.onLogin(2, map);
                                                return;
                                            }

                                            // Server-reported failure: clears the field and shows
                                            // errmsg, or the generic text when errmsg is empty.
                                            passwordInput.setText("");
                                            ToastUtil.show(
                                                    activity,
                                                    TextUtils
                                                            .isEmpty(message) ? StringResources
                                                            .get(StringKey.reg_set_pwd_fail)
                                                            : message, Toast.LENGTH_LONG);
                                            return;
                                        } catch (Exception e) {
                                        }
                                    }
                                    // Empty result or parse error: clears the field and shows the
                                    // generic failure.
                                    passwordInput.setText("");
                                    ToastUtil.show(
                                            activity,
                                            StringResources.get(StringKey.reg_set_pwd_fail),
                                            Toast.LENGTH_LONG);
                                }
                            }.execute();
                        }
                    } else {
                        // Empty input: logs in straight away with the temporary password from
                        // showWithAccount, with no network request.
                        UiUtils.hideKeyboard(activity);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("login_name", phoneNumber);
                        map.put("login_pwd", phonePassword);
                        map.put("login_type", "4");
                        map.put("is_local_phone_account", "true");
                        callback.onLogin(2, map);
                    }
                }
            }
        }
    };

    @Override
    public void hide() {
        // Also hides the progress if one was set, so it does not stay visible over a hidden panel.
        setVisibility(View.GONE);
        if (progress != null) {
            progress.hide();
        }
    }

    // 界面上弹出提示框，提示密码，账号
    @SuppressWarnings("rawtypes")
    public void showWithAccount(Map map) {
        // Resets everything before showing new data, so reopening the panel starts clean. Clearing
        // the text fires the watcher, which also hides the clear button.
        UiUtils.hideKeyboard(activity);
        setVisibility(View.VISIBLE);
        // Clears text left from an earlier display and resets the label to the plain start text.
        passwordInput.setText("");
        confirmButton.setText(StringResources.get(StringKey.reg_start_game));
        removeError();
        accountView.setText(StringResources.get(StringKey.reg_phone_account));
        passwordView.setText(StringResources.get(StringKey.reg_phone_pwd));
        // Both fields are cleared first. A null map, or a map missing a key, leaves that value
        // null and its label without a suffix. For example, {"mobile_phone_number": "13800000000"}
        // sets only the account label and leaves the temporary password null.
        phoneNumber = null;
        phonePassword = null;
        if (map != null) {
            phoneNumber = (String) map.get("mobile_phone_number");
            phonePassword = (String) map.get("mobile_password");
            if (phoneNumber != null) {
                accountView.setText(StringResources.get(StringKey.reg_phone_account) + phoneNumber);
            }
            if (phonePassword != null) {
                passwordView.setText(StringResources.get(StringKey.reg_phone_pwd) + phonePassword);
            }
        }
    }

    /**
     * Removes the single error view and nulls the reference, so the next showError builds a fresh
     * one.
     */
    private void removeError() {
        if (errorView != null) {
            container.removeView(errorView);
            errorView = null;
        }
    }

    // 设置设置密码时，输入框中输入错误时的相关提示
    private void showError(String error) {
        // An existing error view is reused: only its message text, looked up by id 10001, changes.
        // At most one error view exists at a time.
        if (errorView != null) {
            TextView message = (TextView) errorView.findViewById(10001);
            message.setText(error);
        } else {
            // prepare root
            RelativeLayout root = new RelativeLayout(activity);
            LayoutParams rootLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The error wrapper is placed above the input row.
            rootLP.addRule(RelativeLayout.ABOVE, LayoutId.SET_PWD_VIEW_ID.ordinal());
            container.addView(root, rootLP);

            // prepare message
            final TextView message = new TextView(activity);
            message.setId(10001);
            message.setText(error);
            message.setTextColor(Color.parseColor("#e46052"));
            viewStyler.style(message, -1073741766);
            message.setPadding(4, 0, 4, 0);
            message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.small);
            RelativeLayout.LayoutParams messageLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            root.addView(message, messageLP);
            // Starts invisible and is made visible by a posted runnable, so it appears only after
            // the UI thread handles the queued task.
            message.setVisibility(View.INVISIBLE);
            message.post(new Runnable() {
                @Override
                public void run() {
                    message.setVisibility(View.VISIBLE);
                }
            });

            // Stored so later calls update this view instead of adding another, and so removeError
            // can remove it.
            errorView = root;
        }

    }

    @Override
    public void show() {
        // Unlike showWithAccount, this only changes visibility: the input, the labels and the
        // stored account stay as they were.
        setVisibility(View.VISIBLE);
    }

    /**
     * Must be called before the user can submit, because both submit paths use the progress
     * without a null check.
     */
    public void setManualLoginProgress(ManualLoginProgress mlp) {
        this.progress = mlp;
    }
}

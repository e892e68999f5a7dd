/*
 * Shows a card for entering a new nickname, checks the name locally, sends it to the server and
 * reports success through NickResultListener. The constructor builds the layout in code: a title,
 * an input frame with the edit text and a clear icon, a confirm button and, if the intent asks, a
 * close icon. The confirm button and the keyboard's Done or Enter action run the same steps:
 * network check, validation, progress, a request on a new thread, then the result handled on the
 * UI thread through a Handler. Errors appear in one inline view that showError creates or reuses
 * and removeErrorView drops.
 */
package com.qihoo.gamecenter.sdk.login.plugin.profile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.api.UrlBuilder;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpAgent;
import com.qihoo.gamecenter.sdk.login.plugin.theme.ThemeHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.ErrorLog;
import com.qihoo.gamecenter.sdk.login.plugin.utils.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class ModifyNickDialog extends RelativeLayout {
    /**
     * The constructor reads this only for its is_from_login and login_show_close_icon extras.
     */
    private Intent intent;
    Activity activity;
    String userName;
    /**
     * On success this receives the server reply with nick added, as a string; the close icon sends
     * it null.
     */
    NickResultListener resultListener;
    private boolean isFromLogin;
    private ThemeHelper resourceHelper;
    private ImageView clearButton;
    private CustEditText nickEditText;
    private CustButton confirmButton;
    private ImageView closeButton;
    /**
     * This is set only through setManualLoginProgress. Both submit paths call showWithTips and
     * hide on it.
     */
    ManualLoginProgress manualLoginProgress;
    String nickName;
    /**
     * This is null while no error is shown. Otherwise it is the frame built by showError, which
     * holds the message text view with id 6.
     */
    private View errorView;
    /**
     * Runs the submit flow for the confirm button. The editor action listener in the constructor
     * repeats the same steps for the keyboard.
     */
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public final void onClick(View view) {
            if (ModifyNickDialog.this.confirmButton == view) {
                // An earlier error is cleared before any check, so a later failure shows only its
                // own message.
                ModifyNickDialog.this.removeErrorView();
                Activity activity = ModifyNickDialog.this.activity;
                String offlineTip = StringResources.getString(StringResources.StringKey.network_not_connected);
                String userName = ModifyNickDialog.this.userName;
                // When checkNetwork reports no connection, with offlineTip passed to it, the click
                // ends here and nothing is validated or sent.
                if (!UiUtils.checkNetwork(activity, offlineTip)) {
                    Logger.log("LoginModule.", "Plugin.ModifyNickDialog", "net work inavailable return");
                    return;
                }
                String nick = ModifyNickDialog.this.nickEditText.getText().toString();
                boolean isEmpty = TextUtils.isEmpty(nick);
                // The checks run in order and the first one that fails picks the message: empty;
                // fewer than 2 characters; digits only; starting with 360U after upper-casing in
                // the default locale; more than 14 characters. For example, "12" passes the length
                // check but fails as all digits, and "360uab" fails on the prefix. A 15-character
                // name fails only the last check, while 14 characters are accepted.
                String error = isEmpty ? StringResources.getString(StringResources.StringKey.modify_nick_empty) : nick.length() < 2 ? StringResources.getString(StringResources.StringKey.modify_nick_too_short) : TextUtils.isDigitsOnly(nick) ? StringResources.getString(StringResources.StringKey.modify_nick_allnumber) : nick.toUpperCase(Locale.getDefault()).startsWith("360U") ? StringResources.getString(StringResources.StringKey.modify_nick_360U_start) : nick.length() > 14 ? StringResources.getString(StringResources.StringKey.modify_nick_too_long) : null;
                boolean valid = true;
                // error is null when every check passes, so this branch is skipped and valid stays
                // true.
                if (!TextUtils.isEmpty(error)) {
                    ModifyNickDialog.this.showError(error);
                    valid = false;
                }
                if (valid) {
                    // The progress is shown before the thread starts. It is hidden only at the top
                    // of the posted result runnable, which runs on every outcome once the request
                    // returns.
                    ModifyNickDialog.this.manualLoginProgress.showWithTips("正在设置...");
                    // The worker and the result handler read this field rather than nick, so they
                    // use whatever the most recent confirm stored.
                    ModifyNickDialog.this.nickName = nick;
                    // The Handler is created here on the UI thread, so the runnable the worker
                    // posts runs on this thread's looper, where the views may be changed.
                    final Handler handler = new Handler();
                    new Thread(new Runnable() {
                        @Override // java.lang.Runnable
                        public final void run() {
                            // HttpAgent.request blocks this worker thread. nickName is not empty
                            // here because validation rejects empty input.
                            String url = ModifyNickDialog.this.genModifyNickUrl(ModifyNickDialog.this.nickName);
                            Logger.log("LoginModule.", "Plugin.ModifyNickDialog", "modify nick url: " + url);
                            final String response = HttpAgent.request(ModifyNickDialog.this.activity, url);
                            Logger.log("LoginModule.", "Plugin.ModifyNickDialog", "modify nick res: " + response);
                            handler.post(new Runnable() {
                                @Override // java.lang.Runnable
                                public final void run() {
                                    ModifyNickDialog.this.manualLoginProgress.hide();
                                    Logger.log("LoginModule.", "Plugin.ModifyNickDialog", "onNickModifyResult: " + response);
                                    // An empty reply shows the generic failure text and leaves the
                                    // listener uncalled.
                                    if (TextUtils.isEmpty(response)) {
                                        ModifyNickDialog.this.showError("昵称修改失败，稍后再试");
                                        return;
                                    }
                                    try {
                                        JSONObject reply = new JSONObject(response);
                                        // Success needs errno 0. A missing errno counts as -1 and
                                        // so as failure. The server's errmsg, when present, is
                                        // shown instead of the generic text.
                                        if (reply.optInt("errno", -1) == 0) {
                                            // The submitted nickname is added to the server reply
                                            // under nick, and the listener gets the whole object
                                            // as one string.
                                            reply.put("nick", ModifyNickDialog.this.nickName);
                                            if (ModifyNickDialog.this.resultListener != null) {
                                                ModifyNickDialog.this.resultListener.onResult(reply.toString());
                                            }
                                        } else {
                                            ModifyNickDialog.this.showError(reply.optString("errmsg", "昵称修改失败，稍后再试"));
                                        }
                                    } catch (Exception e) {
                                        // Any exception in this block is logged and shown as the
                                        // generic failure text. This includes a parse error and an
                                        // exception thrown by the listener.
                                        ErrorLog.log("Plugin.ModifyNickDialog", "on nick modify res error!", e);
                                        ModifyNickDialog.this.showError("昵称修改失败，稍后再试");
                                    }
                                }
                            });
                        }
                    }).start();
                }
            }
        }
    };

    /**
     * This constructor builds no views and leaves every field null; only the four-argument
     * constructor creates the layout.
     */
    public ModifyNickDialog(Context context) {
        super(context);
    }

    /**
     * The intent must not be null, since its extras are read here. Of the view ids set below, only
     * id 5 (the clear icon) is used by a layout rule, the edit text's left-of rule.
     */
    public ModifyNickDialog(Activity activity, String userName, Intent intent, NickResultListener nickResultListener) {
        super(activity);
        this.activity = activity;
        this.userName = userName;
        this.intent = intent;
        this.resultListener = nickResultListener;
        this.resourceHelper = ThemeHelper.getInstance(this.activity);
        this.isFromLogin = intent.getBooleanExtra("is_from_login", false);
        // The card is 320dp wide and wraps its content in height. Rule 13 (CENTER_IN_PARENT)
        // centers it in its parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(UiUtils.dipToPx(this.activity, 320.0f), -2);
        layoutParams.addRule(13, -1);
        setLayoutParams(layoutParams);
        setBackgroundDrawable(ThemeHelper.getDrawable(-1073741797));
        setGravity(17);
        TextView title = new TextView(this.activity);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-2, -2);
        titleParams.topMargin = UiUtils.dipToPx(this.activity, 15.0f);
        titleParams.addRule(14, -1);
        title.setLayoutParams(titleParams);
        title.setTextColor(Color.parseColor("#ff7f16"));
        title.setTextSize(1, TextSizes.body);
        title.getPaint().setFakeBoldText(true);
        title.setText(StringResources.getString(StringResources.StringKey.setnick_dlg_title));
        title.setId(1);
        addView(title);
        // The title, input frame and button row sit in this RelativeLayout with no rules between
        // them. Their top margins of 15, 55 and 100dp stack them.
        RelativeLayout.LayoutParams inputFrameParams = new RelativeLayout.LayoutParams(-1, -2);
        inputFrameParams.leftMargin = UiUtils.dipToPx(this.activity, 10.0f);
        inputFrameParams.rightMargin = UiUtils.dipToPx(this.activity, 10.0f);
        inputFrameParams.topMargin = UiUtils.dipToPx(this.activity, 55.0f);
        RelativeLayout inputFrame = new RelativeLayout(this.activity);
        inputFrame.setLayoutParams(inputFrameParams);
        inputFrame.setBackgroundDrawable(ThemeHelper.getDrawable(-1073741801));
        // The clear icon is a 34dp square, centered vertically and aligned to the frame's right
        // edge with a 10dp margin. It starts hidden and the text watcher shows it.
        RelativeLayout.LayoutParams clearParams = new RelativeLayout.LayoutParams(UiUtils.dipToPx(this.activity, 34.0f), UiUtils.dipToPx(this.activity, 34.0f));
        clearParams.addRule(15, -1);
        clearParams.addRule(11, -1);
        clearParams.rightMargin = UiUtils.dipToPx(this.activity, 10.0f);
        int padding = UiUtils.dipToPx(this.activity, 8.0f);
        this.clearButton = new ImageView(this.activity);
        this.clearButton.setPadding(padding, padding, padding, padding);
        ThemeHelper.applyBackground(this.clearButton, 1073741835);
        this.clearButton.setVisibility(View.GONE);
        this.clearButton.setLayoutParams(clearParams);
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                // Clearing the text here also drops the error. The watcher would not do this,
                // since it removes the error only for non-empty text.
                ModifyNickDialog.this.removeErrorView();
                ModifyNickDialog.this.nickEditText.setText("");
            }
        });
        this.clearButton.setId(5);
        inputFrame.addView(this.clearButton);
        RelativeLayout.LayoutParams nickParams = new RelativeLayout.LayoutParams(-1, -2);
        nickParams.addRule(15, -1);
        // Rule 0 (LEFT_OF) against id 5 keeps the text field to the left of the clear icon, so the
        // field ends where the icon begins.
        nickParams.addRule(0, 5);
        this.nickEditText = new CustEditText(this.activity);
        this.nickEditText.setBackgroundColor(0);
        this.nickEditText.setLayoutParams(nickParams);
        this.nickEditText.setTextSize(1, TextSizes.body);
        this.nickEditText.setGravity(16);
        this.nickEditText.setHintTextColor(-3355444);
        this.nickEditText.setHint("请输入您的昵称");
        // Done here matches the action checked in the editor action listener.
        this.nickEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        this.nickEditText.setSingleLine();
        this.nickEditText.setupStyle();
        this.nickEditText.setupCursor();
        this.nickEditText.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override // android.text.TextWatcher
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // The icon appears only for non-empty text in a focused field, and hides whenever
                // the text becomes empty.
                if (!TextUtils.isEmpty(s)) {
                    if (ModifyNickDialog.this.nickEditText.isFocused()) {
                        ModifyNickDialog.this.clearButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    ModifyNickDialog.this.clearButton.setVisibility(View.GONE);
                }
            }

            @Override // android.text.TextWatcher
            public final void afterTextChanged(Editable s) {
                // Typing clears a shown error, but emptying the field leaves the error in place.
                if (!TextUtils.isEmpty(s)) {
                    ModifyNickDialog.this.removeErrorView();
                }
            }
        });
        this.nickEditText.setupClearAction();
        this.nickEditText.setupInputFilter();
        this.nickEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override // android.widget.TextView.OnEditorActionListener
            public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Handles Done and unspecified (IME_NULL); the latter covers a hardware Enter key.
                // Both are consumed even when the network check fails, so the keyboard gets no
                // default action for them.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    // A hardware Enter sends both a down and an up event. Acting only on
                    // ACTION_DOWN, and consuming the up event without work, submits once per
                    // press; a null event goes straight through.
                    if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    // From here the steps repeat the confirm click listener one for one, including
                    // the nickName field that the worker and the result runnable read.
                    ModifyNickDialog.this.removeErrorView();
                    Activity activity = ModifyNickDialog.this.activity;
                    String offlineTip = StringResources.getString(StringResources.StringKey.network_not_connected);
                    String userName = ModifyNickDialog.this.userName;
                    if (!UiUtils.checkNetwork(activity, offlineTip)) {
                        Logger.log("LoginModule.", "Plugin.ModifyNickDialog", "net work inavailable return");
                    } else {
                        String nick = ModifyNickDialog.this.nickEditText.getText().toString();
                        boolean isEmpty = TextUtils.isEmpty(nick);
                        String error = isEmpty ? StringResources.getString(StringResources.StringKey.modify_nick_empty) : nick.length() < 2 ? StringResources.getString(StringResources.StringKey.modify_nick_too_short) : TextUtils.isDigitsOnly(nick) ? StringResources.getString(StringResources.StringKey.modify_nick_allnumber) : nick.toUpperCase(Locale.getDefault()).startsWith("360U") ? StringResources.getString(StringResources.StringKey.modify_nick_360U_start) : nick.length() > 14 ? StringResources.getString(StringResources.StringKey.modify_nick_too_long) : null;
                        boolean valid = true;
                        if (!TextUtils.isEmpty(error)) {
                            ModifyNickDialog.this.showError(error);
                            valid = false;
                        }
                        if (valid) {
                            ModifyNickDialog.this.manualLoginProgress.showWithTips("正在设置...");
                            ModifyNickDialog.this.nickName = nick;
                            final Handler handler = new Handler();
                            new Thread(new Runnable() {
                                @Override // java.lang.Runnable
                                public final void run() {
                                    String url = ModifyNickDialog.this.genModifyNickUrl(ModifyNickDialog.this.nickName);
                                    Logger.log("LoginModule.", "Plugin.ModifyNickDialog", "modify nick url: " + url);
                                    final String response = HttpAgent.request(ModifyNickDialog.this.activity, url);
                                    Logger.log("LoginModule.", "Plugin.ModifyNickDialog", "modify nick res: " + response);
                                    handler.post(new Runnable() {
                                        @Override // java.lang.Runnable
                                        public final void run() {
                                            ModifyNickDialog.this.manualLoginProgress.hide();
                                            Logger.log("LoginModule.", "Plugin.ModifyNickDialog", "onNickModifyResult: " + response);
                                            if (TextUtils.isEmpty(response)) {
                                                ModifyNickDialog.this.showError("昵称修改失败，稍后再试");
                                                return;
                                            }
                                            try {
                                                JSONObject reply = new JSONObject(response);
                                                if (reply.optInt("errno", -1) == 0) {
                                                    reply.put("nick", ModifyNickDialog.this.nickName);
                                                    if (ModifyNickDialog.this.resultListener != null) {
                                                        ModifyNickDialog.this.resultListener.onResult(reply.toString());
                                                    }
                                                } else {
                                                    ModifyNickDialog.this.showError(reply.optString("errmsg", "昵称修改失败，稍后再试"));
                                                }
                                            } catch (Exception e) {
                                                ErrorLog.log("Plugin.ModifyNickDialog", "on nick modify res error!", e);
                                                ModifyNickDialog.this.showError("昵称修改失败，稍后再试");
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }
                    }
                    return true;
                }
                // Any other action id returns false and is left to the default handling.
                return false;
            }
        });
        this.nickEditText.setId(4);
        inputFrame.addView(this.nickEditText);
        UiUtils.applyTheme(this.activity, this.nickEditText);
        inputFrame.setId(2);
        addView(inputFrame);
        // The button row is 48dp high and 100dp from the top, with 15dp side margins. It holds the
        // full-width, 38dp-high confirm button.
        RelativeLayout.LayoutParams buttonRowParams = new RelativeLayout.LayoutParams(-1, UiUtils.dipToPx(this.activity, 48.0f));
        buttonRowParams.leftMargin = UiUtils.dipToPx(this.activity, 15.0f);
        buttonRowParams.rightMargin = UiUtils.dipToPx(this.activity, 15.0f);
        buttonRowParams.topMargin = UiUtils.dipToPx(this.activity, 100.0f);
        LinearLayout buttonRow = new LinearLayout(this.activity);
        buttonRow.setLayoutParams(buttonRowParams);
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(-1, UiUtils.dipToPx(this.activity, 38.0f));
        this.confirmButton = new CustButton(this.activity);
        this.confirmButton.setLayoutParams(confirmParams);
        this.confirmButton.setTextSize(1, TextSizes.button);
        this.confirmButton.setTextColor(-1);
        ThemeHelper.applySelector(this.confirmButton, -1073741764, -1073741763, -1073741763);
        this.confirmButton.setupButtonStyle();
        this.confirmButton.setupPressEffect();
        // Clicks go to confirmClickListener, which starts the same submit flow as the keyboard
        // action.
        this.confirmButton.setOnClickListener(this.confirmClickListener);
        this.confirmButton.setId(3);
        this.confirmButton.setText("确定");
        buttonRow.addView(this.confirmButton);
        addView(buttonRow);
        // The close icon is created only when the intent's login_show_close_icon extra is true;
        // without it closeButton stays null.
        if (this.intent.getBooleanExtra("login_show_close_icon", false)) {
            this.closeButton = new ImageView(this.activity);
            int paddingLeft = UiUtils.dipToPx(this.activity, 16.0f);
            int paddingRight = UiUtils.dipToPx(this.activity, 16.0f);
            int paddingTop = UiUtils.dipToPx(this.activity, 13.0f);
            int paddingBottom = UiUtils.dipToPx(this.activity, 12.0f);
            this.closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
            this.closeButton.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(UiUtils.dipToPx(this.activity, 42.0f), UiUtils.dipToPx(this.activity, 37.0f));
            this.closeButton.setLayoutParams(closeParams);
            // These rules are added to the params object already set on the view, so they apply
            // when the view is added below. They pin the icon to the card's top-right corner with
            // no margin.
            closeParams.addRule(11, -1);
            closeParams.addRule(10, -1);
            closeParams.topMargin = 0;
            closeParams.rightMargin = 0;
            ThemeHelper.applySelector(this.closeButton, 1073741833, 1073741834, 0);
            this.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                    // A null result is the listener's only sign of closing; success always passes
                    // a non-null JSON string.
                    ModifyNickDialog.this.resultListener.onResult(null);
                }
            });
            addView(this.closeButton);
        }
    }

    /**
     * Returns null for empty input, which the submit paths never pass because validation rejects
     * it. Otherwise it builds the request URL from the method, the nickname, des set to "0" and
     * the phone info.
     */
    private String genModifyNickUrl(String nick) {
        if (TextUtils.isEmpty(nick)) {
            return null;
        }
        HashMap params = new HashMap();
        params.put("method", "UserIntf.modifyNickName");
        params.put("nickname", nick);
        params.put("des", "0");
        Logger.log("LoginModule.", "Plugin.ModifyNickDialog", "genModifyNickUrl params = " + params);
        String url = UrlBuilder.build(params, DensityUtil.getPhoneInfo(this.activity));
        Logger.log("LoginModule.", "Plugin.ModifyNickDialog", "genModifyNickUrl url = " + url);
        return url;
    }

    /**
     * Does nothing when no error is shown. After a removal errorView is null, so the next
     * showError builds a fresh frame.
     */
    private void removeErrorView() {
        if (this.errorView != null) {
            removeView(this.errorView);
            this.errorView = null;
        }
    }

    /**
     * The first call after a removal builds a wrap-content frame 37dp from the top with 15dp side
     * margins, which places it between the title and the input frame. It then adds the message
     * text to the frame; later calls reuse it.
     */
    final void showError(String message) {
        if (this.errorView == null) {
            RelativeLayout errorFrame = new RelativeLayout(this.activity);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
            layoutParams.topMargin = UiUtils.dipToPx(this.activity, 37.0f);
            layoutParams.leftMargin = UiUtils.dipToPx(this.activity, 15.0f);
            layoutParams.rightMargin = UiUtils.dipToPx(this.activity, 15.0f);
            addView(errorFrame, layoutParams);
            final TextView errorText = new TextView(this.activity);
            // Id 6 lets a later call find this text view inside errorView through findViewById.
            errorText.setId(6);
            errorText.setText(message);
            errorText.setTextColor(Color.parseColor("#e46052"));
            ThemeHelper themeHelper = this.resourceHelper;
            ThemeHelper.applyBackground((View) errorText, -1073741766);
            errorText.setPadding(4, 0, 4, 0);
            errorText.setTextSize(1, TextSizes.small);
            errorFrame.addView(errorText, new RelativeLayout.LayoutParams(-2, -2));
            // The text starts invisible and is made visible by a runnable posted to its own queue,
            // so it becomes visible on a later turn of the UI thread's message loop rather than
            // during this call.
            errorText.setVisibility(View.INVISIBLE);
            errorText.post(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    errorText.setVisibility(View.VISIBLE);
                }
            });
            this.errorView = errorFrame;
            return;
        }
        // On reuse only the text and the visibility change; the frame keeps its first layout.
        TextView errorText = (TextView) this.errorView.findViewById(6);
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
        this.errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Must be called before a valid nickname is submitted, because both submit paths call
     * showWithTips and hide on this object.
     */
    public void setManualLoginProgress(ManualLoginProgress manualLoginProgress) {
        this.manualLoginProgress = manualLoginProgress;
    }

    /**
     * onResult gets the server reply with nick added on success, or null from the close icon.
     */
    public interface NickResultListener {
        void onResult(String result);
    }
}

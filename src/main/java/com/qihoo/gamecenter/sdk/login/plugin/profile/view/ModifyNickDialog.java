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

/**
 * Dialog body for setting a nickname. It checks the input locally and sends it on a worker thread.
 * It then reports the server reply, with "nick" added, to resultListener; the close icon reports
 * null instead.
 */
public class ModifyNickDialog extends RelativeLayout {
    private Intent intent;
    Activity activity;
    String userName;
    NickResultListener resultListener;
    private boolean isFromLogin;
    private ThemeHelper resourceHelper;
    private ImageView clearButton;
    private CustEditText nickEditText;
    private CustButton confirmButton;
    private ImageView closeButton;
    ManualLoginProgress manualLoginProgress;
    String nickName;
    private View errorView;
    /**
     * The confirm button and the keyboard Done action run the same checks and request. A change to
     * one must be repeated in the other.
     */
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public final void onClick(View view) {
            if (ModifyNickDialog.this.confirmButton == view) {
                ModifyNickDialog.this.removeErrorView();
                Activity activity = ModifyNickDialog.this.activity;
                String string = StringResources.getString(StringResources.StringKey.network_not_connected);
                String str = ModifyNickDialog.this.userName;
                // With no network the click stops here: no checks and no progress are shown. Any
                // earlier error line has already been removed.
                if (!UiUtils.checkNetwork(activity, string)) {
                    Logger.log("LoginModule.", "Plugin.ModifyNickDialog", "net work inavailable return");
                    return;
                }
                String obj = ModifyNickDialog.this.nickEditText.getText().toString();
                boolean isEmpty = TextUtils.isEmpty(obj);
                // Checks run in this order and the first hit wins: empty, under 2 chars, digits
                // only, starts with 360U in any case, over 14 chars. So "12" gets the all-digits
                // message, and a 15-digit string gets it too rather than too long.
                String string2 = isEmpty ? StringResources.getString(StringResources.StringKey.modify_nick_empty) : obj.length() < 2 ? StringResources.getString(StringResources.StringKey.modify_nick_too_short) : TextUtils.isDigitsOnly(obj) ? StringResources.getString(StringResources.StringKey.modify_nick_allnumber) : obj.toUpperCase(Locale.getDefault()).startsWith("360U") ? StringResources.getString(StringResources.StringKey.modify_nick_360U_start) : obj.length() > 14 ? StringResources.getString(StringResources.StringKey.modify_nick_too_long) : null;
                boolean z = true;
                if (!TextUtils.isEmpty(string2)) {
                    ModifyNickDialog.this.showError(string2);
                    z = false;
                }
                if (z) {
                    // manualLoginProgress must be set through setManualLoginProgress before the
                    // user can confirm, because it is used here without a null check.
                    ModifyNickDialog.this.manualLoginProgress.showWithTips("正在设置...");
                    // The worker and the result handler read this field rather than obj, so they
                    // use whatever the most recent confirm stored.
                    ModifyNickDialog.this.nickName = obj;
                    // Created on the UI thread during the click, so the posted result runs there
                    // and may touch views.
                    final Handler handler = new Handler();
                    new Thread(new Runnable() {
                        @Override // java.lang.Runnable
                        public final void run() {
                            String genModifyNickUrl = ModifyNickDialog.this.genModifyNickUrl(ModifyNickDialog.this.nickName);
                            Logger.log("LoginModule.", "Plugin.ModifyNickDialog", "modify nick url: " + genModifyNickUrl);
                            final String request = HttpAgent.request(ModifyNickDialog.this.activity, genModifyNickUrl);
                            Logger.log("LoginModule.", "Plugin.ModifyNickDialog", "modify nick res: " + request);
                            handler.post(new Runnable() {
                                @Override // java.lang.Runnable
                                public final void run() {
                                    // Progress is hidden before any outcome is handled, including
                                    // an empty reply.
                                    ModifyNickDialog.this.manualLoginProgress.hide();
                                    Logger.log("LoginModule.", "Plugin.ModifyNickDialog", "onNickModifyResult: " + request);
                                    if (TextUtils.isEmpty(request)) {
                                        ModifyNickDialog.this.showError("昵称修改失败，稍后再试");
                                        return;
                                    }
                                    try {
                                        JSONObject jSONObject = new JSONObject(request);
                                        // A reply without errno counts as a failure, and the
                                        // server's errmsg is shown when present.
                                        if (jSONObject.optInt("errno", -1) == 0) {
                                            jSONObject.put("nick", ModifyNickDialog.this.nickName);
                                            if (ModifyNickDialog.this.resultListener != null) {
                                                ModifyNickDialog.this.resultListener.onResult(jSONObject.toString());
                                            }
                                        } else {
                                            ModifyNickDialog.this.showError(jSONObject.optString("errmsg", "昵称修改失败，稍后再试"));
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
        }
    };

    public ModifyNickDialog(Context context) {
        super(context);
    }

    public ModifyNickDialog(Activity activity, String str, Intent intent, NickResultListener nickResultListener) {
        super(activity);
        this.activity = activity;
        this.userName = str;
        this.intent = intent;
        this.resultListener = nickResultListener;
        this.resourceHelper = ThemeHelper.getInstance(this.activity);
        this.isFromLogin = intent.getBooleanExtra("is_from_login", false);
        // 320dp wide, as tall as its content, centered in the parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(UiUtils.dipToPx(this.activity, 320.0f), -2);
        layoutParams.addRule(13, -1);
        setLayoutParams(layoutParams);
        setBackgroundDrawable(ThemeHelper.getDrawable(-1073741797));
        setGravity(17);
        Activity activity2 = this.activity;
        TextView textView = new TextView(activity2);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams2.topMargin = UiUtils.dipToPx(activity2, 15.0f);
        layoutParams2.addRule(14, -1);
        textView.setLayoutParams(layoutParams2);
        textView.setTextColor(Color.parseColor("#ff7f16"));
        textView.setTextSize(1, TextSizes.body);
        textView.getPaint().setFakeBoldText(true);
        textView.setText(StringResources.getString(StringResources.StringKey.setnick_dlg_title));
        textView.setId(1);
        addView(textView);
        Activity activity3 = this.activity;
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(-1, -2);
        layoutParams3.leftMargin = UiUtils.dipToPx(activity3, 10.0f);
        layoutParams3.rightMargin = UiUtils.dipToPx(activity3, 10.0f);
        layoutParams3.topMargin = UiUtils.dipToPx(activity3, 55.0f);
        RelativeLayout relativeLayout = new RelativeLayout(activity3);
        relativeLayout.setLayoutParams(layoutParams3);
        relativeLayout.setBackgroundDrawable(ThemeHelper.getDrawable(-1073741801));
        // A 34dp square with 8dp padding on each side leaves an 18dp icon area.
        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(UiUtils.dipToPx(activity3, 34.0f), UiUtils.dipToPx(activity3, 34.0f));
        layoutParams4.addRule(15, -1);
        layoutParams4.addRule(11, -1);
        layoutParams4.rightMargin = UiUtils.dipToPx(activity3, 10.0f);
        int dipToPx = UiUtils.dipToPx(this.activity, 8.0f);
        this.clearButton = new ImageView(activity3);
        this.clearButton.setPadding(dipToPx, dipToPx, dipToPx, dipToPx);
        ThemeHelper.applyBackground(this.clearButton, 1073741835);
        // Hidden until the field has text; the text watcher below controls it.
        this.clearButton.setVisibility(8);
        this.clearButton.setLayoutParams(layoutParams4);
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                ModifyNickDialog.this.removeErrorView();
                ModifyNickDialog.this.nickEditText.setText("");
            }
        });
        // The edit text below is placed left of the view with id 5, so this id and that rule must
        // change together.
        this.clearButton.setId(5);
        relativeLayout.addView(this.clearButton);
        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(-1, -2);
        layoutParams5.addRule(15, -1);
        layoutParams5.addRule(0, 5);
        this.nickEditText = new CustEditText(activity3);
        this.nickEditText.setBackgroundColor(0);
        this.nickEditText.setLayoutParams(layoutParams5);
        this.nickEditText.setTextSize(1, TextSizes.body);
        this.nickEditText.setGravity(16);
        this.nickEditText.setHintTextColor(-3355444);
        this.nickEditText.setHint("请输入您的昵称");
        // Done here matches actionId 6 checked in the editor action listener.
        this.nickEditText.setImeOptions(6);
        this.nickEditText.setSingleLine();
        this.nickEditText.setupStyle();
        this.nickEditText.setupCursor();
        this.nickEditText.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override // android.text.TextWatcher
            public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // The clear icon appears only while the field is focused and non-empty. Emptying
                // the field hides it even without focus.
                if (!TextUtils.isEmpty(charSequence)) {
                    if (ModifyNickDialog.this.nickEditText.isFocused()) {
                        ModifyNickDialog.this.clearButton.setVisibility(0);
                    }
                } else {
                    ModifyNickDialog.this.clearButton.setVisibility(8);
                }
            }

            @Override // android.text.TextWatcher
            public final void afterTextChanged(Editable editable) {
                // Typing removes the error line, but clearing the field to empty leaves it in
                // place.
                if (!TextUtils.isEmpty(editable)) {
                    ModifyNickDialog.this.removeErrorView();
                }
            }
        });
        this.nickEditText.setupClearAction();
        this.nickEditText.setupInputFilter();
        this.nickEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override // android.widget.TextView.OnEditorActionListener
            public final boolean onEditorAction(TextView textView2, int i, KeyEvent keyEvent) {
                // Handles Done (6) and unspecified (0); the latter covers a hardware Enter key.
                // Both are consumed even when the network check fails, so the keyboard gets no
                // default action for them.
                if (i == 6 || i == 0) {
                    if (keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    ModifyNickDialog.this.removeErrorView();
                    Activity activity4 = ModifyNickDialog.this.activity;
                    String string = StringResources.getString(StringResources.StringKey.network_not_connected);
                    String str = ModifyNickDialog.this.userName;
                    if (!UiUtils.checkNetwork(activity4, string)) {
                        Logger.log("LoginModule.", "Plugin.ModifyNickDialog", "net work inavailable return");
                    } else {
                        String obj = ModifyNickDialog.this.nickEditText.getText().toString();
                        boolean isEmpty = TextUtils.isEmpty(obj);
                        String string2 = isEmpty ? StringResources.getString(StringResources.StringKey.modify_nick_empty) : obj.length() < 2 ? StringResources.getString(StringResources.StringKey.modify_nick_too_short) : TextUtils.isDigitsOnly(obj) ? StringResources.getString(StringResources.StringKey.modify_nick_allnumber) : obj.toUpperCase(Locale.getDefault()).startsWith("360U") ? StringResources.getString(StringResources.StringKey.modify_nick_360U_start) : obj.length() > 14 ? StringResources.getString(StringResources.StringKey.modify_nick_too_long) : null;
                        boolean z = true;
                        if (!TextUtils.isEmpty(string2)) {
                            ModifyNickDialog.this.showError(string2);
                            z = false;
                        }
                        if (z) {
                            ModifyNickDialog.this.manualLoginProgress.showWithTips("正在设置...");
                            ModifyNickDialog.this.nickName = obj;
                            final Handler handler = new Handler();
                            new Thread(new Runnable() {
                                @Override // java.lang.Runnable
                                public final void run() {
                                    String genModifyNickUrl = ModifyNickDialog.this.genModifyNickUrl(ModifyNickDialog.this.nickName);
                                    Logger.log("LoginModule.", "Plugin.ModifyNickDialog", "modify nick url: " + genModifyNickUrl);
                                    final String request = HttpAgent.request(ModifyNickDialog.this.activity, genModifyNickUrl);
                                    Logger.log("LoginModule.", "Plugin.ModifyNickDialog", "modify nick res: " + request);
                                    handler.post(new Runnable() {
                                        @Override // java.lang.Runnable
                                        public final void run() {
                                            ModifyNickDialog.this.manualLoginProgress.hide();
                                            Logger.log("LoginModule.", "Plugin.ModifyNickDialog", "onNickModifyResult: " + request);
                                            if (TextUtils.isEmpty(request)) {
                                                ModifyNickDialog.this.showError("昵称修改失败，稍后再试");
                                                return;
                                            }
                                            try {
                                                JSONObject jSONObject = new JSONObject(request);
                                                if (jSONObject.optInt("errno", -1) == 0) {
                                                    jSONObject.put("nick", ModifyNickDialog.this.nickName);
                                                    if (ModifyNickDialog.this.resultListener != null) {
                                                        ModifyNickDialog.this.resultListener.onResult(jSONObject.toString());
                                                    }
                                                } else {
                                                    ModifyNickDialog.this.showError(jSONObject.optString("errmsg", "昵称修改失败，稍后再试"));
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
                return false;
            }
        });
        this.nickEditText.setId(4);
        relativeLayout.addView(this.nickEditText);
        UiUtils.applyTheme(activity3, this.nickEditText);
        relativeLayout.setId(2);
        addView(relativeLayout);
        Activity activity4 = this.activity;
        RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(-1, UiUtils.dipToPx(activity4, 48.0f));
        layoutParams6.leftMargin = UiUtils.dipToPx(activity4, 15.0f);
        layoutParams6.rightMargin = UiUtils.dipToPx(activity4, 15.0f);
        layoutParams6.topMargin = UiUtils.dipToPx(activity4, 100.0f);
        LinearLayout linearLayout = new LinearLayout(activity4);
        linearLayout.setLayoutParams(layoutParams6);
        LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(-1, UiUtils.dipToPx(activity4, 38.0f));
        this.confirmButton = new CustButton(activity4);
        this.confirmButton.setLayoutParams(layoutParams7);
        this.confirmButton.setTextSize(1, TextSizes.button);
        this.confirmButton.setTextColor(-1);
        ThemeHelper.applySelector(this.confirmButton, -1073741764, -1073741763, -1073741763);
        this.confirmButton.setupButtonStyle();
        this.confirmButton.setupPressEffect();
        this.confirmButton.setOnClickListener(this.confirmClickListener);
        this.confirmButton.setId(3);
        this.confirmButton.setText("确定");
        linearLayout.addView(this.confirmButton);
        addView(linearLayout);
        // The close icon exists only when the intent asks for it.
        if (this.intent.getBooleanExtra("login_show_close_icon", false)) {
            Activity activity5 = this.activity;
            this.closeButton = new ImageView(activity5);
            int dipToPx2 = UiUtils.dipToPx(activity5, 16.0f);
            int dipToPx3 = UiUtils.dipToPx(activity5, 16.0f);
            int dipToPx4 = UiUtils.dipToPx(activity5, 13.0f);
            int dipToPx5 = UiUtils.dipToPx(activity5, 12.0f);
            this.closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
            this.closeButton.setPadding(dipToPx2, dipToPx4, dipToPx3, dipToPx5);
            // A 42 by 37dp target with 16/13/16/12dp padding leaves a 10 by 12dp icon area, pinned
            // to the top-right corner.
            RelativeLayout.LayoutParams layoutParams8 = new RelativeLayout.LayoutParams(UiUtils.dipToPx(this.activity, 42.0f), UiUtils.dipToPx(this.activity, 37.0f));
            this.closeButton.setLayoutParams(layoutParams8);
            layoutParams8.addRule(11, -1);
            layoutParams8.addRule(10, -1);
            layoutParams8.topMargin = 0;
            layoutParams8.rightMargin = 0;
            ThemeHelper.applySelector(this.closeButton, 1073741833, 1073741834, 0);
            this.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                    // Null is the close signal, distinct from a success reply, which is always a
                    // JSON string. The listener must be non-null whenever this icon is shown.
                    ModifyNickDialog.this.resultListener.onResult(null);
                }
            });
            addView(this.closeButton);
        }
    }

    /**
     * Returns null for an empty nick. Both callers check the input first, so they never pass one.
     */
    private String genModifyNickUrl(String nick) {
        if (TextUtils.isEmpty(nick)) {
            return null;
        }
        HashMap hashMap = new HashMap();
        hashMap.put("method", "UserIntf.modifyNickName");
        hashMap.put("nickname", nick);
        hashMap.put("des", "0");
        Logger.log("LoginModule.", "Plugin.ModifyNickDialog", "genModifyNickUrl params = " + hashMap);
        String url = UrlBuilder.build(hashMap, DensityUtil.getPhoneInfo(this.activity));
        Logger.log("LoginModule.", "Plugin.ModifyNickDialog", "genModifyNickUrl url = " + url);
        return url;
    }

    /**
     * Dropping the reference makes the next showError build a fresh error line.
     */
    private void removeErrorView() {
        if (this.errorView != null) {
            removeView(this.errorView);
            this.errorView = null;
        }
    }

    /**
     * Builds the error line once, then reuses it by looking up the text view with id 6.
     */
    final void showError(String str) {
        if (this.errorView == null) {
            RelativeLayout relativeLayout = new RelativeLayout(this.activity);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
            layoutParams.topMargin = UiUtils.dipToPx(this.activity, 37.0f);
            layoutParams.leftMargin = UiUtils.dipToPx(this.activity, 15.0f);
            layoutParams.rightMargin = UiUtils.dipToPx(this.activity, 15.0f);
            addView(relativeLayout, layoutParams);
            final TextView textView = new TextView(this.activity);
            textView.setId(6);
            textView.setText(str);
            textView.setTextColor(Color.parseColor("#e46052"));
            ThemeHelper themeHelper = this.resourceHelper;
            ThemeHelper.applyBackground((View) textView, -1073741766);
            // This padding is in raw pixels, unlike the dp margins around it.
            textView.setPadding(4, 0, 4, 0);
            textView.setTextSize(1, TextSizes.small);
            relativeLayout.addView(textView, new RelativeLayout.LayoutParams(-2, -2));
            // Kept invisible until a posted runnable shows it, so it first appears on a later pass
            // of the UI thread rather than during this call.
            textView.setVisibility(4);
            textView.post(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    textView.setVisibility(0);
                }
            });
            this.errorView = relativeLayout;
            return;
        }
        TextView textView2 = (TextView) this.errorView.findViewById(6);
        textView2.setText(str);
        textView2.setVisibility(0);
        this.errorView.setVisibility(0);
    }

    /**
     * Must be called before confirm is possible; the confirm handlers use the progress view
     * without a check.
     */
    public void setManualLoginProgress(ManualLoginProgress manualLoginProgress) {
        this.manualLoginProgress = manualLoginProgress;
    }

    public interface NickResultListener {
        void onResult(String str);
    }
}

/*
 * Builds an Android login dialog entirely in code and runs the one-key phone login from it. The
 * dialog has a themed title, an optional close icon, a one-key button, an agreement checkbox with
 * two text links, and an "other account" bar. The constructor builds the view tree and attaches
 * one shared click listener to the close icon, the one-key button and the other-account text. A
 * one-key click checks the network, shows the progress set through setManualLoginProgress and
 * sends OneKeyLoginRequest. The JSON reply becomes a value map passed to the LoginListener with
 * mode 2, and smsLoginInProgress blocks repeat requests until that reply is handled.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.prefs.AgreementStore;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.pay.utils.CallbackResult.CallbackCode;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.callback.MapResultCallback;
import com.qihoo.gamecenter.sdk.login.plugin.request.OneKeyLoginRequest;
import com.qihoo.gamecenter.sdk.login.plugin.component.ImageCheckBox;
import com.qihoo.gamecenter.sdk.login.plugin.handler.ManualLoginPlugin;
import com.qihoo.gamecenter.sdk.login.plugin.theme.ThemeHelper;
import com.qihoo.gamecenter.sdk.login.plugin.utils.DataStore;
import com.qihoo.gamecenter.sdk.login.plugin.util.ErrorLog;
import com.qihoo.gamecenter.sdk.login.plugin.utils.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One-key login dialog.
 */
public class OneKeyLoginDlg extends LinearLayout implements DialogView {
    /**
     * Host activity, used for sizing, theming and requests. The close path casts it to
     * CallbackActivity, so the host must be one when the close icon is shown.
     */
    Activity activity;
    private String accountName;
    /**
     * Launch intent. It supplies the login_show_close_icon and screen_orientation extras and is
     * passed unchanged to OneKeyLoginRequest.
     */
    private Intent intent;
    private boolean showCloseIcon;
    /**
     * Stays null unless the login_show_close_icon extra was true when the constructor ran.
     */
    private ImageView closeIcon;
    private RelativeLayout onekeyButton;
    private TextView otherAccountView;
    LoginListener loginListener;
    private ThemeHelper pluginConfig;
    /**
     * Chooses between the two first-line texts of the one-key button; it is read only once, while
     * the constructor builds that button.
     */
    private boolean noGame = false;
    /**
     * Set just before a one-key request is sent and cleared at the end of its callback. Clicks
     * made while it is true are logged and ignored.
     */
    boolean smsLoginInProgress = false;
    /**
     * Progress view shown during a one-key request. It is set from outside and used without a null
     * check in the click path, so it must be set before the button can be clicked.
     */
    ManualLoginProgress manualLoginProgress;
    /**
     * A single listener shared by three views; it tells them apart by object identity. A null
     * closeIcon never matches, because the view passed in is never null.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == otherAccountView) {
                // Hands over to the listener in mode 2 with no value map, which is the same mode
                // the one-key results use.
                loginListener.onLogin(2, null);

            } else if (view == closeIcon) {
                ((CallbackActivity) activity).execCallback(CallbackCode.CANCEL);
                activity.finish();
            } else if (view == onekeyButton) {
                Logger.log("LoginModule.", "OneKeyLoginDlg", "doOnekeyLogin Entry!");
                Activity activity = OneKeyLoginDlg.this.activity;
                String networkNotAvailableTxt = StringResources.get(StringKey.network_not_connected);
                String accountName = OneKeyLoginDlg.this.accountName;
                // When there is no network, checkNetwork is given the not-connected text. The
                // return happens before the flag is set, so a later click can still start a
                // request.
                boolean hasNetwork = UiUtils.checkNetwork(activity, networkNotAvailableTxt);
                if (!hasNetwork) {
                    Logger.log("LoginModule.", "OneKeyLoginDlg", "net work inavailable return");
                    return;
                }
                if (smsLoginInProgress) {
                    Logger.log("LoginModule.", "OneKeyLoginDlg", "doOneKeyLoginBySms already clicked once!");
                    return;
                }
                // The progress is shown and the flag set before the request starts. The callback
                // reverses both.
                manualLoginProgress.showWithTips("正在验证手机号...");
                smsLoginInProgress = true;
                // Runs once per request. The outer try/catch means the flag reset at its end runs
                // even when parsing fails.
                MapResultCallback callback = new MapResultCallback() {
                    @Override
                    public void onResult(Map result) {
                        manualLoginProgress.hide();
                        try {
                            // The reply is a JSON string under the "result" key. A missing key,
                            // wrong type or bad JSON throws into the outer catch. That error is
                            // logged and the listener is not called.
                            JSONObject json = new JSONObject((String) result
                                    .get("result"));
                            int errno = json.getInt("errno");
                            Logger.log("LoginModule.", "OneKeyLoginDlg", "reg result code: " + Integer.toString(errno));
                            switch(errno) {
                            case 0:
                            // Errno 0 and errno 1037 both take the token-login path. Only errno 0
                            // also saves the full reply JSON through DataStore under
                            // "up_line_sms".
                            case 1037: {
                                if (errno == 0) {
                                    DataStore.save(json.toString(), "up_line_sms");
                                }
                                // If tmptoken or mobile is missing, getString throws. The outer
                                // catch logs it and onLogin is not called.
                                String tmpToken = json.getString("tmptoken");
                                String account = json.getString("mobile");
                                UiUtils.refresh(OneKeyLoginDlg.this.activity);
                                // For a reply carrying mobile M and tmptoken T, the map becomes
                                // token_login_account=M, token_login_token=T and login_type "4".
                                // It also sets is_local_phone_account and show_auto_login_progress
                                // to "true".
                                Map<String, Object> value = new HashMap<String, Object>();
                                value.put("token_login_account", account);
                                value.put("token_login_token", tmpToken);
                                value.put("login_type", "4");
                                value.put("is_local_phone_account", "true");
                                value.put("show_auto_login_progress", "true");
                                loginListener.onLogin(2, value);
                                break;
                            }
                            default: {
                                // Any other errno passes an error map to the listener: the
                                // phone-check-failed text, the errno as a string (errno 5 gives
                                // "5") and show_one_key_reg "false".
                                Map<String, Object> value = new HashMap<String, Object>();
                                value.put("show_error_msg", StringResources.get(StringKey.phone_check_failed));
                                value.put("show_error_code", Integer.toString(errno));
                                value.put("show_one_key_reg", "false");
                                loginListener.onLogin(2, value);
                                String errorMsg = "";
                                try {
                                    // optString defaults to "", so a reply without errmsg still
                                    // produces a stats event with an empty message.
                                    errorMsg = json.optString("errmsg", "");
                                } catch (Exception e) {
                                }
                                try {
                                    // The failure stats event runs after the listener was already
                                    // notified. Its own try/catch keeps a stats error from
                                    // reaching the outer catch.
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("login_error_no", "" + errno);
                                    map.put("login_error_msg", errorMsg);
                                    map.put("login_account_type", "phone");
                                    map.put("login_is_auto", "false");
                                    QHStatDo.event("360sdk_login_failed", map);
                                } catch (Exception e) {
                                    ErrorLog.logError("OneKeyLoginDlg", "onekey login res error!", e);
                                }
                                break;
                            }
                            }
                        } catch (Exception e) {
                            ErrorLog.logError("OneKeyLoginDlg", "onekey login res error!", e);
                        }
                        // Reached on every path through the callback, so the next click can send a
                        // new request.
                        smsLoginInProgress = false;
                    }
                };
                // The result comes back only through the callback. This method returns right after
                // the request is sent.
                new OneKeyLoginRequest().request(OneKeyLoginDlg.this.activity, OneKeyLoginDlg.this.intent,
                        callback);
            }
        }
    };

    /**
     * The intent must be non-null, since getBooleanExtra is called on it immediately. The listener
     * is stored for the click paths.
     */
    public OneKeyLoginDlg(final Activity activity, final String accountName, final Intent intent,
            final LoginListener loginListener) {
        super(activity);
        this.activity = activity;
        this.accountName = accountName;
        this.intent = intent;
        this.loginListener = loginListener;

        // Read once. Changing the extra after construction has no effect on this view.
        showCloseIcon = intent.getBooleanExtra("login_show_close_icon", false);
        pluginConfig = ThemeHelper.getInstance(activity);

        // Fixed at 320dp wide with wrapped height. The child blocks below are also 320dp wide, so
        // they fill the dialog horizontally.
        setLayoutParams(new RelativeLayout.LayoutParams(UiUtils.dp(activity, 320), LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);

        // 最外层
        LinearLayout mainBlock = new LinearLayout(activity);
        mainBlock.setOrientation(LinearLayout.VERTICAL);
        mainBlock.setGravity(Gravity.CENTER_HORIZONTAL);
        // dialog background
        ThemeHelper.applyBackground(mainBlock, -1073741795);
        RelativeLayout relativeLayout;
        {
            // 一键登录区域
            relativeLayout = new RelativeLayout(activity);

            TextView title = new TextView(activity);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            {
                int marginTop = UiUtils.dp(activity, 12);
                int marginBottom = UiUtils.dp(activity, 12);
                title.setLayoutParams(lp);
                // -1 is RelativeLayout.TRUE, which enables the rule. The same value is used for
                // every addRule call below.
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                lp.topMargin = marginTop;
                lp.bottomMargin = marginBottom;
                title.setTextColor(Color.parseColor("#ff7f16"));
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizes.LARGE);
                title.getPaint().setFakeBoldText(true);
                title.setText(StringResources.get(StringKey.onkeylogin_dlg_title));
            }
            relativeLayout.addView(title);

            // The close icon exists only when the extra was true. Later code checks closeIcon for
            // null because of this.
            if (showCloseIcon) {
                closeIcon = new ImageView(activity);
                int leftPadding = UiUtils.dp(activity, 16);
                int rightPadding = UiUtils.dp(activity, 16);
                int topPadding = UiUtils.dp(activity, 13);
                int bottomPadding = UiUtils.dp(activity, 12);
                closeIcon.setScaleType(ScaleType.FIT_XY);
                closeIcon.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

                // A 42x37dp box with 16dp side padding and 13dp/12dp vertical padding leaves an
                // image area of 10x12dp (42-16-16 and 37-13-12). FIT_XY stretches the image into
                // that area.
                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(UiUtils.dp(activity, 42),
                        UiUtils.dp(activity, 37));
                closeIcon.setLayoutParams(imageParams);
                imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);

                imageParams.topMargin = 0;
                imageParams.rightMargin = 0;
                // normal, pressed and focused images of the close icon
                ThemeHelper.applyImage(closeIcon, 1073741833,
                        1073741834, 1073741834);
                relativeLayout.addView(closeIcon);
            }

            onekeyButton = new RelativeLayout(activity);
            {
                int buttonMarginBottom = UiUtils.dp(activity, 5);

                // The button is 270x60dp, centred and anchored 5dp above the bottom of the
                // 118dp-tall top area. The title sits above it.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UiUtils.dp(activity, 270),
                        UiUtils.dp(activity, 60));
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                params.bottomMargin = buttonMarginBottom;
                onekeyButton.setLayoutParams(params);
                ThemeHelper.applyBackground(onekeyButton, -1073741794);
                {
                    ImageView fastLoginIcon = new ImageView(activity);
                    int arrowImagePaddingRight = UiUtils.dp(activity, 16);
                    // The 20x28dp icon with 16dp margins covers 16–36dp from the button's left
                    // edge.
                    RelativeLayout.LayoutParams arrowImgLayoutParams = new RelativeLayout.LayoutParams(UiUtils.dp(activity, 20),
                            UiUtils.dp(activity, 28));
                    arrowImgLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                    arrowImgLayoutParams.leftMargin = arrowImagePaddingRight;
                    arrowImgLayoutParams.rightMargin = arrowImagePaddingRight;
                    ThemeHelper.setImage(fastLoginIcon, 1073741855);

                    onekeyButton.addView(fastLoginIcon, arrowImgLayoutParams);

                    ImageView divideLine = new ImageView(activity);
                    int arrowImgPaddingRight = UiUtils.dp(activity, 16);

                    // The 2x30dp divider starts at 52dp, between the icon ending at 36dp and the
                    // texts starting at 67dp.
                    int divideLineLeft = UiUtils.dp(activity, 52);
                    RelativeLayout.LayoutParams dividerLayoutParams = new RelativeLayout.LayoutParams(UiUtils.dp(activity, 2),
                            UiUtils.dp(activity, 30));
                    dividerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                    dividerLayoutParams.leftMargin = divideLineLeft;
                    dividerLayoutParams.rightMargin = arrowImgPaddingRight;
                    ThemeHelper.applyBackground(divideLine, -1073741791);
                    onekeyButton.addView(divideLine, dividerLayoutParams);

                    TextView textView = new TextView(activity);
                    textView.setIncludeFontPadding(false);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizes.LARGE);
                    // The first text line depends on noGame. The second line below uses the same
                    // text either way.
                    if (noGame) {
                        textView.setText(StringResources.get(StringKey.login_onekey_first_title_nogame));
                    } else {
                        textView.setText(StringResources.get(StringKey.login_onekey_first_title));
                    }
                    textView.setTextColor(Color.WHITE);
                    // The two text lines sit at top margins of 12dp and 33dp inside the 60dp
                    // button. Font padding is turned off so these offsets stay exact.
                    int textMarginTop = UiUtils.dp(activity, 12);
                    int textMarginLeft = UiUtils.dp(activity, 67);
                    RelativeLayout.LayoutParams textViewLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    textViewLp.leftMargin = textMarginLeft;
                    textViewLp.topMargin = textMarginTop;
                    onekeyButton.addView(textView, textViewLp);

                    TextView textView2 = new TextView(activity);
                    textView2.setIncludeFontPadding(false);
                    textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizes.SMALL);
                    textView2.setText(StringResources.get(StringKey.login_onekey_second_title));
                    textView2.setTextColor(Color.parseColor("#ffe1c6"));
                    int textView2MarginTop = UiUtils.dp(activity, 33);
                    int textView2Left = UiUtils.dp(activity, 67);
                    RelativeLayout.LayoutParams textView2Lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    textView2Lp.leftMargin = textView2Left;
                    textView2Lp.topMargin = textView2MarginTop;
                    onekeyButton.addView(textView2, textView2Lp);
                }
                relativeLayout.addView(onekeyButton);
            }

            // This 320x118dp area holds the title, the optional close icon and the one-key button.
            mainBlock.addView(relativeLayout, UiUtils.dp(activity, 320), UiUtils.dp(activity, 118));
        }
        {// user agreement
            LinearLayout agreement = new LinearLayout(activity);

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            llp.gravity = Gravity.CENTER_HORIZONTAL;

            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(UiUtils.dp(activity, 12), UiUtils.dp(activity, 12));
            LinearLayout inner = new LinearLayout(activity);
            inner.setOrientation(LinearLayout.HORIZONTAL);
            inner.setGravity(Gravity.CENTER_VERTICAL);
            final ImageCheckBox checkBox = new ImageCheckBox(activity);
            // The box starts in the stored agreement state, so it matches the user's earlier
            // choice.
            checkBox.setChecked(AgreementStore.isAgreed(activity));
            checkBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current checked state is saved first. A ManualLoginPlugin listener that
                    // has a loginCallback is then told the agreement changed. Any other listener
                    // type only gets the stored state.
                    boolean agree = checkBox.isChecked();
                    AgreementStore.setAgreed(OneKeyLoginDlg.this.activity, agree);
                    if (OneKeyLoginDlg.this.loginListener != null
                            && OneKeyLoginDlg.this.loginListener instanceof ManualLoginPlugin) {
                        ManualLoginPlugin pluginLoginListener = (ManualLoginPlugin) OneKeyLoginDlg.this.loginListener;
                        if (pluginLoginListener.loginCallback != null) {
                            pluginLoginListener.loginCallback.onAgreementChanged();
                        }
                    }
                }

            });
            inner.addView(checkBox, p);

            TextView left = new TextView(activity);
            LayoutParams leftP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            leftP.leftMargin = UiUtils.dp(activity, 4);
            left.setText(StringResources.get(StringKey.reg_user_experience_join));
            left.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizes.SMALL);
            left.setGravity(Gravity.CENTER_VERTICAL);
            left.setTextColor(Color.parseColor("#bababa"));
            left.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The screen_orientation extra defaults to false and is passed on to select
                    // the layout of the opened page.
                    boolean isLandscape = OneKeyLoginDlg.this.intent.getBooleanExtra("screen_orientation", false);
                    UiUtils.openUserExperience(OneKeyLoginDlg.this.activity, isLandscape);

                }
            });
            inner.addView(left, leftP);
            LayoutParams llpinner = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            llpinner.gravity = Gravity.CENTER_VERTICAL;
            inner.setLayoutParams(llpinner);
            agreement.addView(inner);

            {
                // A 1x12dp grey separator with 5dp on each side, placed between the agreement text
                // and the license link.
                ImageView v = new ImageView(activity);

                LayoutParams lp = new LinearLayout.LayoutParams(UiUtils.dp(activity, 1), UiUtils.dp(activity, 12));
                lp.gravity = Gravity.CENTER_VERTICAL;
                lp.leftMargin = lp.rightMargin = UiUtils.dp(activity, 5);
                v.setLayoutParams(lp);
                v.setScaleType(ScaleType.FIT_XY);
                v.setImageDrawable(new ColorDrawable(0xffbababa));
                agreement.addView(v);
            }

            {
                LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_VERTICAL;
                TextView softwareLicense = new TextView(activity);
                softwareLicense.setText(StringResources.get(StringKey.soft_license_tip));
                softwareLicense.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizes.SMALL);
                // Kept to a single line so the agreement row keeps a single-line height.
                softwareLicense.setSingleLine(true);
                softwareLicense.setTextColor(Color.parseColor("#bababa"));
                softwareLicense.setLayoutParams(lp);
                softwareLicense.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        boolean isLandscape = OneKeyLoginDlg.this.intent.getBooleanExtra("screen_orientation", false);
                        UiUtils.openSoftLicense(OneKeyLoginDlg.this.activity, isLandscape);
                    }
                });
                agreement.addView(softwareLicense);
            }
            agreement.setLayoutParams(llp);
            mainBlock.addView(agreement);
        }
        // The main block is 320x165dp: the 118dp top area with the agreement row below it.
        addView(mainBlock, UiUtils.dp(activity, 320), UiUtils.dp(activity, 165));

        // other account
        RelativeLayout relateLayout = new RelativeLayout(activity);
        // A 62dp bar holds the other-account entry, which makes the dialog 165+62=227dp tall.
        ThemeHelper.applyBackground(relateLayout, -1073741796);
        {
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            LinearLayout regTextLayout = new LinearLayout(activity);
            regTextLayout.setGravity(Gravity.CENTER);
            regTextLayout.setLayoutParams(params2);
            {
                otherAccountView = new TextView(activity);
                otherAccountView.setIncludeFontPadding(false);
                otherAccountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizes.MEDIUM);
                otherAccountView.setText(StringResources.get(StringKey.login_onekey_other_account));
                otherAccountView.setTextColor(Color.parseColor("#666666"));
                otherAccountView.setCompoundDrawablePadding(UiUtils.dp(activity, 6));
                otherAccountView.setGravity(Gravity.CENTER);
                // The theme colour applied here replaces the grey set a few lines above.
                ThemeHelper.applyTextColor(otherAccountView, 1073741856);
                regTextLayout.addView(otherAccountView);
            }
            relateLayout.addView(regTextLayout);
        }
        relateLayout.setGravity(Gravity.CENTER);
        addView(relateLayout, UiUtils.dp(activity, 320), UiUtils.dp(activity, 62));

        // Listeners are attached only after every view exists. All three views share
        // clickListener, which tells them apart by identity.
        otherAccountView.setOnClickListener(clickListener);

        // The null check is needed because the close icon is built only when the extra asks for
        // it.
        if (closeIcon != null) {
            closeIcon.setOnClickListener(clickListener);
        }
        onekeyButton.setOnClickListener(clickListener);
    }

    @Override
    public final void hide() {
        // Hiding the dialog also hides any progress still on screen. The null check allows this
        // before setManualLoginProgress has been called.
        setVisibility(GONE);
        if (manualLoginProgress != null) {
            manualLoginProgress.hide();
        }

    }

    @Override
    public final void show() {
        // Only changes visibility. Unlike display(), it neither refreshes the activity nor sends
        // stats events.
        setVisibility(VISIBLE);
    }

    /**
     * Refreshes the activity and sends both UI-shown stats events on every call, so repeat calls
     * log the events again.
     */
    public final void display() {
        UiUtils.refresh(activity);
        setVisibility(VISIBLE);
        QHStatDo.event("360sdk_login_manual_login_ui_show", null);
        QHStatDo.event("360sdk_login_onekey_login_ui_show", null);
    }

    /**
     * Must be called before the one-key button can be clicked, because that path uses the progress
     * without a null check.
     */
    public void setManualLoginProgress(ManualLoginProgress manualLoginProgress) {
		this.manualLoginProgress = manualLoginProgress;
	}

}

/*
 * Builds a full-screen overlay for automatic login: a 300dp box, centred and 70dp from the top,
 * holding a single-line message row above a row with a spinner icon and a fixed in-progress label.
 * When the intent extra "show_autologin_switch" is true or missing, a styled switch-account button
 * sits at the top right and reports to the listener when tapped. showProgress fills the message
 * and starts the spinner. hide stops it and removes the view from layout, while show only makes it
 * visible again.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.theme.ThemeHelper;
import com.qihoo.gamecenter.sdk.login.plugin.utils.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;

import java.util.Map;

public class AutoLoginProgress extends RelativeLayout
  implements DialogView
{
  private Intent intent;
  private LinearLayout container;
  private LoginListener listener;
  private TextView messageView;
  private ImageView iconView;
  private String message;
  private float textSize;
  private ThemeHelper themeManager;

  public AutoLoginProgress(Context context, Intent intent, String msg, LoginListener listener)
  {
    super(context);
    this.message = msg;
    this.intent = intent;
    this.listener = listener;

    this.themeManager = ThemeHelper.getInstance(context);

    // Matches the parent in both directions and is centred horizontally.
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
    layoutParams.addRule(14);
    setLayoutParams(layoutParams);

    // Tablets use the larger title size; both text views share this size, applied in dp units.
    if (UiUtils.isTablet(context))
    {
      this.textSize = TextSizes.titleSize;
    }
    else
    {
      this.textSize = TextSizes.smallSize;
    }

    // 300dp wide and wrapping its content in height, pinned to the parent's top and centred
    // horizontally.
    RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(UiUtils.dp(context, 300.0F), -2);
    boxParams.addRule(10);
    boxParams.addRule(14);
    boxParams.topMargin = UiUtils.dp(context, 70.0F);
    this.container = new LinearLayout(context);
    this.container.setLayoutParams(boxParams);
    // Vertical stack with its children centred horizontally.
    this.container.setGravity(1);
    this.container.setOrientation(1);
    ThemeHelper.applyStyle(this.container, -1073741812);
    addView(this.container);

    LinearLayout line = new LinearLayout(context);
    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-2, -2);
    llp.topMargin = UiUtils.dp(context, 13.0F);
    llp.bottomMargin = UiUtils.dp(context, 13.0F);
    line.setLayoutParams(llp);
    line.setGravity(17);

    this.messageView = new TextView(context);
    LinearLayout.LayoutParams mllp = new LinearLayout.LayoutParams(-2, -2);
    this.messageView.setLayoutParams(mllp);
    this.messageView.setGravity(16);

    this.messageView.setTextSize(1, this.textSize);
    this.messageView.setSingleLine();
    line.addView(this.messageView);
    this.container.addView(line);

    LinearLayout line2 = new LinearLayout(context);
    LinearLayout.LayoutParams l2lp = new LinearLayout.LayoutParams(-2, -2);
    l2lp.bottomMargin = UiUtils.dp(context, 13.0F);
    line2.setLayoutParams(l2lp);
    line2.setGravity(17);

    this.iconView = new ImageView(context);
    LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(UiUtils.dp(context, 25.0F), UiUtils.dp(context, 25.0F));
    ilp.rightMargin = UiUtils.dp(context, 8.0F);
    this.iconView.setLayoutParams(ilp);
    line2.addView(this.iconView);

    TextView text = new TextView(context);
    LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(-2, -2);
    text.setLayoutParams(tlp);
    text.setTextColor(-11776948);

    text.setTextSize(1, this.textSize);
    text.setText(StringResources.get(StringResources.StringKey.login_ongoing));
    line2.addView(text);
    this.container.addView(line2);

    // The extra defaults to true, so the button appears unless the caller sets it to false.
    if (this.intent.getBooleanExtra("show_autologin_switch", true)) {
      RelativeLayout layout = new RelativeLayout(context);
      RelativeLayout.LayoutParams passReminderTextLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
      passReminderTextLayoutParams.addRule(10);
      // Top-right corner, 20dp in from the top and right edges.
      passReminderTextLayoutParams.addRule(11);
      passReminderTextLayoutParams.alignWithParent = true;
      passReminderTextLayoutParams.topMargin = UiUtils.dp(context, 20.0F);
      passReminderTextLayoutParams.rightMargin = UiUtils.dp(context, 20.0F);
      ThemeHelper.applyStyle(layout, -1073741768);
      layout.setLayoutParams(passReminderTextLayoutParams);

      RelativeLayout.LayoutParams tap = new RelativeLayout.LayoutParams(-2, -2);
      TextView ALwithCheckbox = new TextView(context);
      ALwithCheckbox.setLayoutParams(tap);
      ALwithCheckbox.setText(StringResources.get(StringResources.StringKey.switch_account));

      ALwithCheckbox.setTextColor(-1);
      ALwithCheckbox.setGravity(17);
      ALwithCheckbox.setTextSize(1, TextSizes.buttonSize);
      ALwithCheckbox.setPadding(UiUtils.dp(context, 10.0F), UiUtils.dp(context, 5.0F), UiUtils.dp(context, 10.0F), UiUtils.dp(context, 5.0F));
      ALwithCheckbox.setCompoundDrawablePadding(UiUtils.dp(context, 5.0F));

      ThemeHelper.applyStyle(ALwithCheckbox, 1073741881);
      // The click is set on the wrapper, not on the label, so any tap inside the styled wrapper
      // reports code 2 with no data.
      layout.setOnClickListener(new View.OnClickListener()
      {
        public final void onClick(View v) {
          AutoLoginProgress.this.listener.onLogin(2, null);
        }
      });
      layout.addView(ALwithCheckbox);
      addView(layout);
    }
  }

  @Override
  public final void hide()
  {
    // GONE removes the overlay from layout, and clearing the animation stops the endless spin
    // started by showProgress.
    setVisibility(View.GONE);
    this.iconView.clearAnimation();
  }

  @Override
  public final void show() {
    // Restores visibility only; the spinner is not restarted until showProgress runs again.
    setVisibility(View.VISIBLE);
  }

  /**
   * A non-empty "login_progress_msg" is shown as HTML as given; otherwise the message is built
   * from "login_progress_username". A null map leaves the message empty.
   */
  public final void showProgress(Map info) {
    String html = "";
    if (info != null) {
      html = (String)info.get("login_progress_msg");
      if (TextUtils.isEmpty(html)) {
        String username = (String)info.get("login_progress_username");
        // Names longer than 15 characters are cut to 15 plus "...", so a 20-character name shows
        // as 18 characters.
        String shortname = (!TextUtils.isEmpty(username)) && (username.length() > 15) ? username.substring(0, 15) + "..." : username;

        html = "<font color='#666666'>" + StringResources.get(StringResources.StringKey.user360) + "</font>&nbsp;" + "<font color='#ff7f16'>" + shortname + "</font>";
      }

    }

    this.messageView.setText(Html.fromHtml(html));
    setVisibility(View.VISIBLE);
    ImageView icon = this.iconView;
    ThemeHelper.applyStyle(icon, 1073741871);
    // Rotates a full turn about the icon's own centre, with the pivot at half its width and
    // height, once per second at constant speed, repeating without end.
    RotateAnimation rotateAnimation = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
    rotateAnimation.setRepeatCount(-1);
    rotateAnimation.setDuration(1000L);
    rotateAnimation.setInterpolator(new LinearInterpolator());
    icon.setAnimation(rotateAnimation);
  }
}

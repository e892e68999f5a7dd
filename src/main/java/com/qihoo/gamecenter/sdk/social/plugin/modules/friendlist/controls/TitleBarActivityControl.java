/*
 * Builds the activity's whole screen in code: a vertical root holding a 40dp title bar above a
 * content frame that takes the remaining height. The subclass supplies the content through
 * createContent. The title bar holds a back button, a centered single-line title and a hidden
 * action area on the right, each given a fixed id so it can be found again after setContentView.
 * Back-button clicks and the hardware back key both go through goBack, and the title text is
 * refreshed from the activity title on each resume.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.login.plugin.utils.TextSizes;
import com.qihoo.gamecenter.sdk.social.plugin.res.ViewStyler;
import com.qihoo.gamecenter.sdk.social.plugin.utils.SocialUtils;

public abstract class TitleBarActivityControl extends StepIntentControl {
    public TitleBarActivityControl(ControlHost controlHost, Intent intent) {
        super(controlHost, intent);
    }

    protected ViewStyler styler = null;

    protected ImageView backButton;
    protected TextView titleView;
    private ViewGroup contentContainer;

    private boolean showTitleBar = true;

    private FrameLayout titleBarFrame = null;
    private FrameLayout contentFrame = null;
    private FrameLayout placeholderFrame = null;
    private LinearLayout rootLayout = null;

    /**
     * Used only by the back button; it routes to goBack, so a subclass that overrides goBack
     * changes both the button and the back key.
     */
    private android.view.View.OnClickListener backClickListener = new android.view.View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            goBack();
        }
    };

    public void goBack() {
        activity.finish();
    }

    /**
     * Called once during onCreateControl with the activity as context. The returned view is added
     * to the content frame, and ViewGroup.addView throws an exception for a null child.
     */
    protected abstract View createContent(Context context);

    /**
     * Adds the view to the title bar's right-hand action area (id 10000004), not the content
     * frame, and reveals that area, which starts out GONE. Does nothing until onCreateControl has
     * run with the title bar shown.
     */
    protected final void addContent(View view) {
        if (view != null && contentContainer != null) {
            contentContainer.setVisibility(View.VISIBLE);
            contentContainer.addView(view);
            contentContainer.requestLayout();
        }
    }

    /**
     * Always sets the activity title, but updates the TextView only when its text differs. Needs
     * titleView, which is assigned only when the title bar is shown.
     */
    public final void setTitleText(CharSequence charSequence) {
        activity.setTitle(charSequence);
        if (titleView.getText() == null || !titleView.getText().equals(charSequence))
            titleView.setText(charSequence);
    }

    @Override
    public void onCreateControl(Bundle bundle) {
        // Window features must be requested before any content is set, so these calls come before
        // setContentView below. The base create, which parses the step extra, runs after them.
        this.activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        super.onCreateControl(bundle);
        this.styler = ViewStyler.from(activity);

        Context context = activity;
        rootLayout = new LinearLayout(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(layoutParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        titleBarFrame = new FrameLayout(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, SocialUtils.dpToPx(context, 40.0F));
        titleBarFrame.setLayoutParams(lp);
        styler.applyStyle(titleBarFrame, -1073741785);
        rootLayout.addView(titleBarFrame);

        contentFrame = new FrameLayout(context);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        contentFrame.setLayoutParams(contentParams);
        rootLayout.addView(contentFrame);

        FrameLayout frameLayout = titleBarFrame;
        ViewStyler.from(context);
        RelativeLayout relative = new RelativeLayout(context);
        relative.setLayoutParams(new FrameLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, SocialUtils.dpToPx(context, 40.0F)));
        relative.setId(10000001);
        styler.applyStyle(relative, -1073741811);

        ImageView imageView = new ImageView(context);
        imageView.setId(10000002);
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
                SocialUtils.dpToPx(context, 28.0F),
                SocialUtils.dpToPx(context, 28.0F));
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        backParams.leftMargin = SocialUtils.dpToPx(context, 12.0F);
        imageView.setLayoutParams(backParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        styler.applyStyle(imageView, 1073741841, 1073741842, 0);
        relative.addView(imageView);

        TextView textView = new TextView(context);
        textView.setId(10000003);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        textView.setLayoutParams(titleParams);
        // The title spans the full bar width with 46dp padding on both sides. The back button ends
        // at 12 + 28 = 40dp, so the text keeps a 6dp gap from it and stays centered in the bar;
        // long titles are shortened in the middle.
        textView.setPadding(SocialUtils.dpToPx(context, 46.0F), 0,
                SocialUtils.dpToPx(context, 46.0F), 0);
        textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        textView.setGravity(Gravity.CENTER);
        textView.setIncludeFontPadding(true);
        textView.setSingleLine(true);
        textView.setTextColor(Color.parseColor("#FF666666"));
        textView.setTextSize(1, TextSizes.title);
        textView.setTypeface(Typeface.defaultFromStyle(1));
        relative.addView(textView);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setId(10000004);
        RelativeLayout.LayoutParams actionsParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        actionsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        actionsParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        linearLayout.setLayoutParams(actionsParams);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setClickable(true);
        linearLayout.setVisibility(View.GONE);
        relative.addView(linearLayout);
        frameLayout.addView(relative);

        contentFrame.addView(createContent(activity));
        // The ids assigned above can be found through the activity only after the root is
        // installed here, so the lookups below must come after this call.
        this.activity.setContentView(rootLayout);

        // showTitleBar is private and set only at its declaration, so this branch runs. In the
        // other branch, backButton, titleView and contentContainer would stay null.
        if (this.showTitleBar) {
            this.titleBarFrame.setVisibility(View.VISIBLE);
            this.backButton = (ImageView) this.activity.findViewById(10000002);
            this.backButton.setOnClickListener(this.backClickListener);
            this.titleView = (TextView) this.activity.findViewById(10000003);
            this.contentContainer = (ViewGroup) this.activity.findViewById(10000004);
        } else {
            this.titleBarFrame.setVisibility(View.GONE);
        }
    }

    /**
     * The back key is always consumed here and finishes through goBack; every other key goes to
     * the base class, whose result is returned.
     */
    @Override
    public boolean onKeyDownControl(int keyCode, KeyEvent keyEvent) {
        boolean isBackPressed;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isBackPressed = true;
        } else {
            isBackPressed = false;
        }

        boolean flag;
        if (isBackPressed) {
            goBack();
            flag = true;
        } else {
            flag = super.onKeyDownControl(keyCode, keyEvent);
        }

        return flag;
    }

    @Override
    public void onResumeControl() {
        super.onResumeControl();
        // Re-applies the activity title on each resume, so a title set on the activity before
        // resume appears in the bar.
        if (this.showTitleBar)
            setTitleText(activity.getTitle());
    }

    @Override
    public void onWindowFocusChangedControl(boolean hasFocus) {
        super.onWindowFocusChangedControl(hasFocus);
    }
}

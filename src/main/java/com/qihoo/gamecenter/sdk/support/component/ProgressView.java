/*
 * Builds a full-size, initially hidden overlay that centres a box holding a spinning icon and a
 * message, for progress shown inside a screen. setMessage sets the text and returns the view for
 * chaining. showSpinner applies the icon style, starts an endless one-second rotation and makes
 * the overlay visible. hideSpinner hides it and stops the animation.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.support.theme.ThemeHelper;

public class ProgressView extends LinearLayout {
    private ThemeHelper styler;
    private ImageView spinner;
    private TextView messageView;

    public ProgressView(Context context) {
        super(context);
        styler = ThemeHelper.getInstance(context);

        // MATCH_PARENT in both directions so the overlay covers its parent.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
        setVisibility(View.GONE);
        // Clickable so that taps on the visible overlay are consumed rather than reaching the
        // views underneath.
        setClickable(true);

        LinearLayout container = new LinearLayout(context);
        container.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        container.setGravity(Gravity.CENTER);
        // The box is at least 300 × 90 dp, the same minimum as the loading dialog.
        container.setMinimumWidth(DensityUtil.dpToPx(context, 300));
        container.setMinimumHeight(DensityUtil.dpToPx(context, 90));
        ThemeHelper.applyStyle(container,
                -1073741782);
        addView(container);

        LayoutParams iconParams = new LayoutParams(
                DensityUtil.dpToPx(context, 25), DensityUtil.dpToPx(context, 25));
        iconParams.rightMargin = DensityUtil.dpToPx(context, 8);
        spinner = new ImageView(context);
        spinner.setLayoutParams(iconParams);
        container.addView(spinner);

        messageView = new TextView(context);
        messageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        messageView.setTextColor(Color.BLACK);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                DensityUtil.spToPx(context, 13.3f));
        container.addView(messageView);
    }

    public final ProgressView setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    public final void showSpinner() {
        ImageView iconView = this.spinner;
        ThemeHelper.applyStyle(iconView, 1073741863);
        RotateAnimation rotate = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // -1 is Animation.INFINITE; each turn takes 1000 ms with a linear interpolator, so the
        // speed is constant.
        rotate.setRepeatCount(-1);
        rotate.setDuration(1000);
        rotate.setInterpolator(new LinearInterpolator());
        iconView.setAnimation(rotate);

        setVisibility(VISIBLE);
    }

    public final void hideSpinner() {
        // The overlay hides first and then the animation is cleared; the next showSpinner attaches
        // a fresh RotateAnimation.
        setVisibility(GONE);
        spinner.clearAnimation();
    }
}

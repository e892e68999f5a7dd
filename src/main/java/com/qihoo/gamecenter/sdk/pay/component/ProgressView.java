/*
 * Full-size overlay, hidden at first, with a centred card holding a spinner image and a message.
 * show sets the spinner image, attaches an endless one-second linear rotation about its centre and
 * makes the overlay visible. hide hides it and stops the rotation. setMessage returns the view, so
 * it can be chained before show.
 */
package com.qihoo.gamecenter.sdk.pay.component;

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
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

public class ProgressView extends LinearLayout {
    private PayResources resources;

    private TextView messageView;
    private ImageView spinner;

    public ProgressView(Context context) {
        super(context);

        resources = PayResources.getInstance(context);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
        setVisibility(View.GONE);
        // Clickable so touches on the overlay are consumed and do not reach views beneath while it
        // is visible.
        setClickable(true);

        LinearLayout innerLayout = new LinearLayout(context);
        innerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        innerLayout.setGravity(android.view.Gravity.CENTER);
        // The card is at least 300dp by 90dp, so short messages still get a full-size box.
        innerLayout.setMinimumWidth(DensityUtil.dpToPx(context, 300));
        innerLayout.setMinimumHeight(DensityUtil.dpToPx(context, 90));
        PayResources.setBackground(innerLayout, -1073741725);
        addView(innerLayout);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dpToPx(context, 25), DensityUtil.dpToPx(context, 25));
        lp.rightMargin = DensityUtil.dpToPx(context, 8);

        spinner = new ImageView(context);
        spinner.setLayoutParams(lp);
        innerLayout.addView(spinner);

        messageView = new TextView(context);
        messageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        messageView.setTextColor(Color.BLACK);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.spToPx(context, 13.3F));
        innerLayout.addView(messageView);
    }

    public final ProgressView setMessage(String msg) {
        messageView.setText(msg);
        return this;
    }

    public final void show() {
        // The spinner image is set again on each show, not in the constructor.
        PayResources.setBackground((View) spinner, 1073741920);
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // setAnimation starts the rotation on the spinner's next drawn frame, which the visibility
        // change below brings about.
        spinner.setAnimation(rotateAnimation);
        setVisibility(View.VISIBLE);
    }

    public final void hide() {
        setVisibility(View.GONE);
        // Clearing the animation stops the rotation while the view is hidden; the next show
        // attaches a new one.
        spinner.clearAnimation();
    }

}

/*
 * A 20dp spinner image centered in a frame. startSpinning loads the themed image and starts an
 * endless one-second rotation, showing the frame. stopSpinning hides the frame and clears the
 * animation.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.support.theme.ThemeHelper;

public class CustProgressBar extends FrameLayout {
    private ImageView spinnerImage;
    private Context context;

    public CustProgressBar(Context ctx, String customMessagePostfix) {
        super(ctx);
        this.context = ctx;

        spinnerImage = new ImageView(this.context);
        LayoutParams params = new LayoutParams(DensityUtil.dip2px(this.context, 20), DensityUtil.dip2px(this.context, 20));
        params.gravity = Gravity.CENTER;
        spinnerImage.setLayoutParams(params);

        this.addView(spinnerImage);
    }

    /**
     * The image is reloaded on every start, so the theme is applied even after a stop.
     */
    public final void startSpinning() {
        ThemeHelper.init(this.context);
        ThemeHelper.loadImage(spinnerImage, 1073741863);

        // Pivoting at 0.5 of the image's own width and height turns it about its center. The
        // linear interpolator keeps the speed steady.
        RotateAnimation animation = new RotateAnimation(0, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        spinnerImage.setAnimation(animation);

        spinnerImage.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    public final void stopSpinning() {
        spinnerImage.setVisibility(View.GONE);
        // Clearing the animation stops the endless rotation, which hiding the view alone does not
        // cancel.
        spinnerImage.clearAnimation();
        setVisibility(View.GONE);
    }
}

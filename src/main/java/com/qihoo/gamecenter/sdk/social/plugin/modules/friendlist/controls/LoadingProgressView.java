/*
 * Builds a loading indicator entirely in code: a horizontal 25dp row holding a square spinner
 * image and a one-line tip, centered in this frame. The constructor builds the row, attaches it,
 * and only then looks up the two children by ID. It also prepares a single rotation that never
 * stops repeating. show optionally swaps the tip text, restarts the rotation and makes the view
 * visible. hide rewinds the rotation, detaches it and collapses the view. OnlineLoadingView looks
 * up an instance of this class by ID and toggles it through show and hide.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.utils.TextSizes;
import com.qihoo.gamecenter.sdk.social.plugin.res.ViewStyler;
import com.qihoo.gamecenter.sdk.social.plugin.utils.SocialUtils;

public class LoadingProgressView extends FrameLayout {

    private Context context;
    /**
     * show and hide both reuse this single rotation instead of creating a new one each time. The
     * reset before each start rewinds it to its first frame.
     */
    private Animation rotateAnimation;
    private View spinner;
    private TextView tipText;

    public LoadingProgressView(Context context) {
        this(context, null);
    }

    public LoadingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        ViewStyler.initStyle(context);
        LinearLayout linearLayout = new LinearLayout(context);
        // The row is exactly 25dp high and as wide as its children. Gravity 17 (Gravity.CENTER)
        // places it in the middle of the frame.
        LayoutParams rowParams = new LayoutParams(-2, SocialUtils.dpToPx(context, 25.0f));
        rowParams.gravity = 17;
        rowParams.topMargin = 0;
        linearLayout.setLayoutParams(rowParams);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(17);
        ImageView imageView = new ImageView(context);
        // After the row is attached, the constructor uses this ID to store the image in spinner.
        imageView.setId(10000039);
        LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(SocialUtils.dpToPx(context, 25.0f), SocialUtils
                .dpToPx(context, 25.0f));
        // Gravity 19 combines CENTER_VERTICAL with LEFT, so the 25dp square sits vertically
        // centered at the start of the row.
        spinnerParams.gravity = 19;
        spinnerParams.topMargin = 0;
        spinnerParams.leftMargin = 0;
        imageView.setLayoutParams(spinnerParams);
        // FIT_XY scales the styled drawable to cover the full square, ignoring its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewStyler.applyStyle(imageView, 1073741858);
        linearLayout.addView(imageView);
        TextView textView = new TextView(context);
        textView.setId(10000040);
        // The text fills the row's height so that gravity 17 centers it vertically. It sits 7.3dp
        // to the right of the spinner.
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(-2, -1);
        tipParams.leftMargin = SocialUtils.dpToPx(context, 7.3f);
        tipParams.topMargin = 0;
        tipParams.rightMargin = 0;
        textView.setLayoutParams(tipParams);
        textView.setGravity(17);
        textView.setSingleLine(true);
        textView.setText("\u6b63\u5728\u52aa\u529b\u52a0\u8f7d\u4e2d\u2026\u2026");
        textView.setTextColor(Color.parseColor("#333333"));
        // Unit 1 means TypedValue.COMPLEX_UNIT_DIP, so the shared body text size is applied in dp.
        textView.setTextSize(1, TextSizes.bodyTextSize);
        linearLayout.addView(textView);
        addView(linearLayout);
        // Both lookups depend on the row having been added to this frame just before; earlier they
        // would return null.
        this.spinner = findViewById(10000039);
        this.tipText = (TextView) findViewById(10000040);
        // Type 1 (RELATIVE_TO_SELF) with pivots of 0.5 makes the spinner rotate about its own
        // midpoint.
        RotateAnimation rotation = new RotateAnimation(0.0f, 360.0f, 1, 0.5f, 1, 0.5f);
        rotation.setDuration(1000);
        // INFINITE repeats (-1) in REVERSE mode (2) make the spin go 0 to 360 degrees over one
        // second, then back to 0, forever.
        rotation.setRepeatCount(-1);
        rotation.setRepeatMode(2);
        rotation.setInterpolator(new AccelerateDecelerateInterpolator());
        this.rotateAnimation = rotation;
        // Consumes clicks while the view is shown.
        setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
            }
        });
    }

    public final void hide() {
        // The order is rewind first, then detach. The spinner stops, and the next start plays from
        // the first frame.
        this.rotateAnimation.reset();
        this.spinner.clearAnimation();
        setVisibility(GONE);
    }

    public final void show(String tip) {
        // Passing null leaves the current tip in place; that is the default text set in the
        // constructor unless it has been changed.
        if (tip != null) {
            this.tipText.setText(tip);
        }
        // The animation is cleared before it is started, so back-to-back show calls still leave
        // only one rotation attached.
        this.rotateAnimation.reset();
        this.spinner.clearAnimation();
        this.spinner.startAnimation(this.rotateAnimation);
        setVisibility(VISIBLE);
    }
}

/*
 * Draws a centered row with a spinning icon and an upload-in-progress label, which
 * ShowProfileDialog shows as an overlay while a head picture uploads. The three-argument
 * constructor builds the row, and an empty click listener makes the overlay swallow taps.
 */
package com.qihoo.gamecenter.sdk.login.plugin.profile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.theme.ThemeHelper;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.utils.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;

public class UploadProgress extends RelativeLayout {

    private ThemeHelper resourceLoader;
    private String text;

    /**
     * Builds the row inside this layout, a 25dp icon followed by a label, centered in the parent.
     */
    public UploadProgress(Activity context, String text, Intent intent) {
        super(context);

        this.resourceLoader = ThemeHelper.getInstance(context);

        this.text = text;
        LinearLayout lineLayout = new LinearLayout(context);
        LayoutParams lineLayoutLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lineLayoutLP.bottomMargin = UiUtils.dipToPx(context, 13);
        lineLayoutLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        lineLayout.setLayoutParams(lineLayoutLP);
        lineLayout.setGravity(Gravity.CENTER);
        ImageView iconImg = new ImageView(context);
        int iconSize = UiUtils.dipToPx(context, 25);

        LinearLayout.LayoutParams iconLP = new LinearLayout.LayoutParams(iconSize, iconSize);

        iconLP.leftMargin = UiUtils.dipToPx(context, 20);
        iconLP.rightMargin = UiUtils.dipToPx(context, 8);
        // Margins of 13dp above and below the 25dp icon give the row a content height of 51dp.
        iconLP.topMargin = iconLP.bottomMargin = UiUtils.dipToPx(context, 13);
        iconImg.setLayoutParams(iconLP);
        lineLayout.addView(iconImg);

        TextView textView = new TextView(context);
        LinearLayout.LayoutParams textViewLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(textViewLP);

        textView.setTextColor(0xff4c4c4c);

        textViewLP.rightMargin = UiUtils.dipToPx(context, 20);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.CONTENT_SIZE);
        textView.setText(StringResources.getString(StringResources.StringKey.profile_upload_ongoing));

        lineLayout.addView(textView);

        resourceLoader.applyDrawable(lineLayout, -1073741812);
        this.addView(lineLayout);


        resourceLoader.applyDrawable((View) iconImg, 1073741871);
        // Pivots at half the icon's own width and height, so it turns about its centre; with a
        // 1000 ms duration, infinite repeats and a linear interpolator it makes one steady turn
        // per second.
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        iconImg.setAnimation(animation);

        // An empty listener still makes this view clickable, so taps on the overlay are consumed
        // instead of reaching the buttons beneath.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Builds no children, so this instance shows nothing.
     */
    public UploadProgress(Context context) {
        super(context);
    }

}

/*
 * Builds a title bar in the one-argument constructor, with a back button at the top left and an
 * icon-plus-title group centred. The back button calls the registered BackPressedListener if there
 * is one and otherwise finishes the owning Activity. setTitle replaces the default
 * registration-page title text.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver.StringKey;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.support.theme.ThemeHelper;

public class CustomTitleBar extends FrameLayout {
    public static interface BackPressedListener {
        void onBackPressed();
    }

    private Activity activity;
    private ThemeHelper styler;

    private BackPressedListener backListener;
    private TextView titleView;

    /**
     * Creates no child views and leaves activity and titleView unset; only the Context constructor
     * builds the bar.
     */
    public CustomTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTitleBar(Context context) {
        super(context);
        // The context must be an Activity; it is kept so the back button can finish it.
        this.activity = (Activity) context;
        this.styler = ThemeHelper.getInstance(this.activity);
        ThemeHelper.applyStyle(this, -1073741769);

        int horizontalPadding = DensityUtil.dpToPx(this.activity, 6);
        int verticalPadding = DensityUtil.dpToPx(this.activity, 3);
        // 6dp of padding left and right and 3dp top and bottom, around both children.
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        TextView back = new TextView(this.activity);
        back.setMinimumWidth(DensityUtil.dpToPx(this.activity, 50));
        back.setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            DensityUtil.spToPx(this.activity, 13.3f));
        back.setGravity(Gravity.CENTER);
        back.setText(StringResolver.get(StringKey.go_back));
        back.setTextColor(Color.WHITE);
        ThemeHelper.applyStyle(
            back,
            -1073741819,
            -1073741818,
            -1073741818);
        // Added with default gravity, so the FrameLayout places it at the top left. The title
        // group is added afterwards, so where they overlap the title draws on top.
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT,
                DensityUtil.dpToPx(this.activity, 30)));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                // A listener fully replaces the default finish(); it must close the screen itself
                // if that is wanted.
                if (backListener != null) {
                    backListener.onBackPressed();
                }
                else {
                    activity.finish();
                }
            }
        });

        LinearLayout ll = new LinearLayout(this.activity);
        // These params are replaced by lps when the group is added to the bar below.
        ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        ll.setGravity(Gravity.CENTER);

        ImageView icon = new ImageView(this.activity);
        int iconSize = DensityUtil.dpToPx(this.activity, 18);
        icon.setLayoutParams(new LayoutParams(iconSize, iconSize));
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        icon.setBackgroundDrawable(ThemeHelper.getDrawable(
                1073741867));
        ll.addView(icon);

        titleView = new TextView(this.activity);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.WHITE);

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                DensityUtil.spToPx(this.activity, 16f));
        // Default title shown until setTitle is called.
        titleView.setText(StringResolver.get(StringKey.page_title_reg));
        ll.addView(titleView);

        LayoutParams lps = new LayoutParams(LayoutParams.WRAP_CONTENT,
                DensityUtil.dpToPx(this.activity, 34));
        lps.gravity = Gravity.CENTER;
        addView(ll, lps);
    }

    public void setOnBackPressedListener(BackPressedListener listener) {
        this.backListener = listener;
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }
}

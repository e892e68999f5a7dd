/*
 * Full-screen translucent overlay centring a 320 dp ProgressView. showWithTips starts the progress
 * view, sets its text and marks the overlay showing; hide makes it gone, stops the view and clears
 * the flag. show only makes it visible, so isShowing stays false afterwards.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.login.plugin.component.ProgressView;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;

public class ManualLoginProgress extends RelativeLayout implements DialogView {
    private ProgressView progressView;
    private boolean showing;

    public ManualLoginProgress(Context context, String tag) {
        super(context);
        // -1 is MATCH_PARENT in both directions, so the overlay covers its parent.
        setLayoutParams(new LayoutParams(-1, -1));
        setBackgroundColor(Color.argb(80, 40, 40, 40));
        // 17 is Gravity.CENTER.
        setGravity(17);
        // A clickable overlay takes touches, so views beneath it can't be pressed while it is
        // visible.
        setClickable(true);
        this.progressView = new ProgressView(context);
        // -2 is WRAP_CONTENT.
        this.progressView.setLayoutParams(new LinearLayout.LayoutParams(UiUtils.dip2px(context, 320.0F), -2));
        addView(this.progressView);
        this.showing = false;
    }

    @Override
    public final void hide() {
        setVisibility(View.GONE);
        this.progressView.stop();
        this.showing = false;
    }

    public final boolean isShowing() {
        return this.showing;
    }

    @Override
    public final void show() {
        setVisibility(View.VISIBLE);
    }

    public final void showWithTips(String tips) {
        this.progressView.start();
        this.progressView.setViewTips(tips);
        setVisibility(View.VISIBLE);
        this.showing = true;
    }
}

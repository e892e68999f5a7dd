/*
 * Counts quick touches on the bound view and acts once three or more land within 300 ms of each
 * other. On a press, the count and the time are updated. On a release with a count of three or
 * more, the listener calls access$4200 with the activity if localIp is non-empty, then resets both
 * fields. localIp is filled by IpFetchRunnable.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.util.Logger;

final class IconTripleTapListener implements View.OnTouchListener {
    private int clickCount;
    private long lastClickTime;
    final LoginInputDialog dialog;

    IconTripleTapListener(LoginInputDialog loginInputDialog) {
        this.dialog = loginInputDialog;
    }

    public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        Logger.d("LoginModule.", "LoginInputDialog", "点击事件" + action);
        switch (action) {
            // 0 is MotionEvent.ACTION_DOWN; lastClickTime starts at 0, so the first press always
            // sets the count to 1.
            case 0:
                // taps less than 300 ms apart count as consecutive
                long currentTime = System.currentTimeMillis();
                // Presses at 1000, 1200 and 1450 ms give counts 1, 2, 3; one at 1800 ms is 350 ms
                // after the last, so the count falls back to 1.
                if (currentTime - this.lastClickTime < 300) {
                    this.clickCount++;
                } else {
                    this.clickCount = 1;
                }
                this.lastClickTime = currentTime;
                break;
            // 1 is MotionEvent.ACTION_UP.
            case 1:
                if (this.clickCount >= 3) {
                    Logger.d("LoginModule.", "LoginInputDialog", "点击三次icon+mOpenApiServerIp:" + this.dialog.localIp);
                    if (!TextUtils.isEmpty(this.dialog.localIp)) {
                        LoginInputDialog.access$4200(this.dialog, this.dialog.activity);
                    }
                    // The reset happens even when localIp is empty, so every trigger needs three
                    // fresh taps.
                    this.clickCount = 0;
                    this.lastClickTime = 0;
                    break;
                }
                break;
        }
        // Returning true consumes every touch, so the view's own touch handling never runs.
        return true;
    }
}

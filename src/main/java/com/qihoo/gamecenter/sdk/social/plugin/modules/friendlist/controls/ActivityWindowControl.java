/*
 * Binds a control to its hosting Activity and keeps the window in 32-bit RGBA_8888 pixel format
 * while the control is started. When the control stops, it restores the format the window had
 * before. onStartControl must run before onStopControl, because the stop step compares against the
 * format saved at start.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ControlHost;

public class ActivityWindowControl extends BaseActivityControl {
    public Activity activity;
    public Intent intent;

    private int savedFormat;

    public ActivityWindowControl(ControlHost controlHost, Intent intent) {
        super(controlHost);
        // The host must be an Activity; any other ControlHost fails this cast with a
        // ClassCastException.
        this.activity = (Activity) controlHost;
        this.intent = intent;
    }

    @Override
    public void onStartControl() {
        super.onStartControl();
        Window window = this.activity.getWindow();
        this.savedFormat = window.getAttributes().format;
        if (this.savedFormat != PixelFormat.RGBA_8888)
            window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onStopControl() {
        super.onStopControl();
        Window window = this.activity.getWindow();
        if (this.savedFormat != window.getAttributes().format)
            window.setFormat(this.savedFormat);
    }
}

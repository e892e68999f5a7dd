/*
 * Single-view version of the dual loading control: after the title-bar layout is built, it finds
 * the loading view with id 10000021 in the activity and initializes it.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls;

import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ControlHost;

public abstract class OnlineLoadingControl extends TitleBarActivityControl {
    public OnlineLoadingControl(ControlHost controlHost, Intent intent) {
        super(controlHost, intent);
    }

    protected OnlineLoadingView loadingView = null;

    @Override
    public void onCreateControl(Bundle bundle) {
        super.onCreateControl(bundle);
        this.loadingView = (OnlineLoadingView) this.activity.findViewById(10000021);

        // When the content has no view with that id, the field stays null and nothing is set up,
        // so subclasses must check it before use.
        if (this.loadingView != null) {
            this.loadingView.initViews();
            this.loadingView.setOnClickListener(new OnlineLoadingView.LoadingRetryListener() {
                @Override
                public void onRetry() {
                    // retrying does nothing in this control
                }
            });
        }
    }

    @Override
    public void onResumeControl() {
        super.onResumeControl();
    }
}

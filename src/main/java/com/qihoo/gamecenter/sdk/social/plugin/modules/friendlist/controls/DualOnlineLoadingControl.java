/*
 * Adds a pair of online loading views to the title-bar control, found in the activity by the ids
 * 10000021 and 20000021 after the base layout has been built. Only the second view's retry goes to
 * the subclass's reload(), so the subclass decides what reloading does.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls;

import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ControlHost;

public abstract class DualOnlineLoadingControl extends TitleBarActivityControl {
    public DualOnlineLoadingControl(ControlHost controlHost, Intent intent) {
        super(controlHost, intent);
    }

    protected OnlineLoadingView firstLoadingView = null;
    protected OnlineLoadingView secondLoadingView = null;

    protected abstract void reload();

    @Override
    public void onCreateControl(Bundle bundle) {
        super.onCreateControl(bundle);
        this.firstLoadingView = (OnlineLoadingView) this.activity.findViewById(10000021);
        this.secondLoadingView = (OnlineLoadingView) this.activity.findViewById(20000021);

        // Both views must be found. If either id is missing, neither view is initialized or given
        // a retry listener, although the field for the view that was found still holds it.
        if (this.firstLoadingView != null && this.secondLoadingView != null) {
            this.firstLoadingView.initViews();
            this.secondLoadingView.initViews();

            this.firstLoadingView.setOnClickListener(new OnlineLoadingView.LoadingRetryListener() {
                @Override
                public final void onRetry() {
                    // retrying the first view does nothing
                }
            });

            this.secondLoadingView.setOnClickListener(new OnlineLoadingView.LoadingRetryListener() {
                @Override
                public final void onRetry() {
                    DualOnlineLoadingControl.this.reload();
                }
            });
        }
    }

    @Override
    public void onResumeControl() {
        super.onResumeControl();
    }
}

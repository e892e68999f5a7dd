/*
 * On click, opens the landscape page through UiUtils for the dialog's activity, passing the
 * intent's screen_orientation extra, or false when that extra is absent.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.view.View;

import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;

final class LandscapeClickListener implements View.OnClickListener {
    final LoginInputDialog dialog;

    LandscapeClickListener(LoginInputDialog loginInputDialog) {
        this.dialog = loginInputDialog;
    }

    public final void onClick(View v) {
        UiUtils.openLandscapePage(this.dialog.activity, this.dialog.intent.getBooleanExtra("screen_orientation", false));
    }
}

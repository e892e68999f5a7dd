/*
 * Resolves a fixed host name through UiUtils.resolveHostIp and stores the result in the dialog's
 * localIp, which the triple-tap listener checks.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;

final class IpFetchRunnable implements Runnable {
    final LoginInputDialog dialog;

    IpFetchRunnable(LoginInputDialog loginInputDialog) {
        this.dialog = loginInputDialog;
    }

    public final void run() {
        this.dialog.localIp = UiUtils.resolveHostIp("openapi.example");
    }
}

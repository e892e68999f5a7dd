/*
 * When a map result arrives, hides the login progress overlay, hands the map to the dialog's
 * onResult, then calls access$3600 on the dialog.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import com.qihoo.gamecenter.sdk.login.plugin.callback.MapResultCallback;

import java.util.Map;

final class ResultMapCallback implements MapResultCallback {
    final LoginInputDialog dialog;

    ResultMapCallback(LoginInputDialog loginInputDialog) {
        this.dialog = loginInputDialog;
    }

    @Override
    public final void onComplete(Map bundledata) {
        // The overlay is hidden before onResult sees the map.
        this.dialog.loginProgress.hide();
        "md5 failure".equals(bundledata.get("error_md5"));
        this.dialog.onResult(bundledata);
        LoginInputDialog.access$3600(this.dialog);
    }
}

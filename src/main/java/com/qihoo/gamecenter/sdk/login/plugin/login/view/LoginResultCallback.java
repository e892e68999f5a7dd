/*
 * Receives the login response as JSON and, unless this callback was cancelled, passes it to
 * access$4600 on the dialog.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import org.json.JSONObject;

import com.qihoo.gamecenter.sdk.login.plugin.callback.CancellableCallback;

/**
 * 登录结果处理
 */
final class LoginResultCallback extends CancellableCallback {
    final LoginInputDialog dialog;

    LoginResultCallback(LoginInputDialog loginInputDialog) {
        this.dialog = loginInputDialog;
    }

    @Override
    public final void onResponse(JSONObject jsonObject) {
        if (!this.cancelled) {
            LoginInputDialog.access$4600(this.dialog, jsonObject);
        }
        // Runs even when cancelled, so the dialog's login state is reset whether or not the
        // response was handled.
        this.dialog.resetLoginState();
    }
}

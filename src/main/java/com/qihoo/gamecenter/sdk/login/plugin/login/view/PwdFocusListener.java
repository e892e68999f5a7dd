/*
 * On every focus change of the bound view, sets loginMode to 1 and passes the focus flag to
 * access$5800. Gaining focus first calls access$4700(false) and access$7600.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.view.View;

/**
 * 输入框焦点监听
 */
final class PwdFocusListener implements View.OnFocusChangeListener {
    final LoginInputDialog dialog;

    PwdFocusListener(LoginInputDialog loginInputDialog) {
        this.dialog = loginInputDialog;
    }

    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            LoginInputDialog.access$4700(this.dialog, false);
            LoginInputDialog.access$7600(this.dialog);
        }
        this.dialog.loginMode = 1;
        LoginInputDialog.access$5800(this.dialog, hasFocus);
    }
}

/*
 * Watches edits to the password field and updates the password clear button. Every change also
 * reports "2" through LoginReporter and calls access$3100. afterTextChanged calls access$7600 only
 * when the name field holds text.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.qihoo.gamecenter.sdk.login.plugin.login.LoginReporter;

/**
 * 输入框监听器
 */
final class PwdTextWatcher implements TextWatcher {
    final LoginInputDialog dialog;

    PwdTextWatcher(LoginInputDialog loginInputDialog) {
        this.dialog = loginInputDialog;
    }

    public final void beforeTextChanged(CharSequence s, int start, int after, int count) {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Sent on every single change, including each keystroke or deletion.
        LoginReporter.report("2");
        if (TextUtils.isEmpty(s)) {
            this.dialog.clearPwdButton.setVisibility(View.GONE);
        } else if (this.dialog.pwdInput.isFocused()) {
            this.dialog.clearPwdButton.setVisibility(View.VISIBLE);
        }
        LoginInputDialog.access$3100(this.dialog);
    }

    public final void afterTextChanged(Editable s) {
        if (!TextUtils.isEmpty(this.dialog.nameInput.getText())) {
            LoginInputDialog.access$7600(this.dialog);
        }
    }
}

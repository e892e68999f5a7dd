/*
 * Watches edits to the name field. Each change clears the password, updates the name clear button,
 * and calls access$4700(false) and then access$3000. afterTextChanged then calls access$7600.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

final class NameTextWatcher implements TextWatcher {
    final LoginInputDialog dialog;

    NameTextWatcher(LoginInputDialog loginInputDialog) {
        this.dialog = loginInputDialog;
    }

    public final void beforeTextChanged(CharSequence s, int start, int after, int count) {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any password entered for an earlier name is dropped as soon as the name changes.
        this.dialog.pwdInput.setText("");
        if (TextUtils.isEmpty(s)) {
            this.dialog.clearNameButton.setVisibility(View.GONE);
        } else if (this.dialog.nameInput.isFocused()) {
            this.dialog.clearNameButton.setVisibility(View.VISIBLE);
        }
        LoginInputDialog.access$4700(this.dialog, false);
        LoginInputDialog.access$3000(this.dialog);
    }

    public final void afterTextChanged(Editable s) {
        LoginInputDialog.access$7600(this.dialog);
    }
}

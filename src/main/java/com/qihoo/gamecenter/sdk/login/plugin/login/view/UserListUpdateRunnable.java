/*
 * Filters the dialog's user list adapter by the given text and passes the resulting count to
 * access$4300, then calls access$4700(false).
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;

final class UserListUpdateRunnable implements Runnable {
    final LoginInputDialog dialog;
    final String text;

    UserListUpdateRunnable(LoginInputDialog loginInputDialog, String text) {
        this.dialog = loginInputDialog;
        this.text = text;
    }

    public final void run() {
        // access$3300 runs only if the name field still holds exactly this text.
        if (this.text.equals(this.dialog.nameInput.getText().toString())) {
            LoginInputDialog.access$3300(this.dialog);
        }
        // With stored accounts, the name field gets 33 dp of right padding and the clear button a
        // 4 dp right margin, keeping the field's right edge clear.
        if (!this.dialog.loginManager.getAccountStore().isEmpty()) {
            this.dialog.nameInput.setPadding(UiUtils.dip2px(this.dialog.activity, 10.0f), 0, UiUtils.dip2px(this.dialog.activity, 33.0f), 0);
            this.dialog.clearButtonParams.rightMargin = UiUtils.dip2px(this.dialog.activity, 4.0f);
            this.dialog.clearNameButton.setLayoutParams(this.dialog.clearButtonParams);
        }
        this.dialog.userListAdapter.filter(this.text);
        LoginInputDialog.access$4300(this.dialog, this.dialog.activity, this.dialog.userListAdapter.getCount());
        LoginInputDialog.access$4700(this.dialog, false);
    }
}

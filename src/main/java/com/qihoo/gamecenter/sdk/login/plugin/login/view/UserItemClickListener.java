/*
 * When a row in the user list is picked, looks up its name by position and that name's stored
 * password from the account store. It passes both to access$4500 on the dialog.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.view.View;
import android.widget.AdapterView;

import com.qihoo.gamecenter.sdk.common.util.Logger;

final class UserItemClickListener implements AdapterView.OnItemClickListener {
    final LoginInputDialog dialog;

    UserItemClickListener(LoginInputDialog loginInputDialog) {
        this.dialog = loginInputDialog;
    }

    public final void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
        Logger.d("LoginModule.", "LoginInputDialog", "mUserListView onItemClick " + view.toString());
        String userName = this.dialog.userListAdapter.getUserName(position);
        LoginInputDialog.access$4500(this.dialog, userName, this.dialog.loginManager.getAccountStore().getPassword(userName));
        // Called with false after the name and password are handed over.
        LoginInputDialog.access$4700(this.dialog, false);
    }
}

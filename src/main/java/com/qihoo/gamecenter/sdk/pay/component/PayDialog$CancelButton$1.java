package com.qihoo.gamecenter.sdk.pay.component;

import android.view.View;

final class PayDialog$CancelButton$1
        implements View.OnClickListener {

    final PayDialog dialog;

    PayDialog$CancelButton$1(PayDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Uses cancel, not dismiss, so the cancel listener fires before dismissal.
        this.dialog.cancel();
    }

}

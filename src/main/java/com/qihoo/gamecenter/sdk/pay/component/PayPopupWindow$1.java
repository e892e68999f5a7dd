package com.qihoo.gamecenter.sdk.pay.component;

import android.view.View;
import android.widget.AdapterView;

final class PayPopupWindow$1
        implements AdapterView.OnItemClickListener {

    final PayPopupWindow popupWindow;
    final AdapterView.OnItemClickListener listener;

    PayPopupWindow$1(PayPopupWindow popupWindow, AdapterView.OnItemClickListener listener) {
        this.popupWindow = popupWindow;
        this.listener = listener;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Closes the popup before forwarding, so the listener runs with it already dismissed. A
        // null listener just closes it.
        this.popupWindow.popup.dismiss();
        if (listener != null) {
            listener.onItemClick(parent, v, position, id);
        }
    }

}

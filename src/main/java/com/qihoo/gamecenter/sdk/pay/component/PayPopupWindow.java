package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.qihoo.gamecenter.sdk.pay.res.PayResources;

public final class PayPopupWindow {
    private PayResources resources;

    Context context;
    PopupWindow popup;
    ListView listView;
    ListAdapter adapter;
    int clippingMode;

    public PayPopupWindow(Context context) {
        this.context = context;
        resources = PayResources.getInstance(context);
        popup = new PopupWindow(context);
        // Focusable plus a background lets the back key and outside taps dismiss the popup.
        popup.setFocusable(true);
        popup.setAnimationStyle(android.R.style.Animation_Dialog);
        popup.setBackgroundDrawable(PayResources.getDrawable(-1073741822));
    }

    public final void showAt(View anchor, int width, int height) {
        popup.setWidth(width);
        popup.setHeight(height);
        // Clipping to the screen is enabled only when clippingMode is 65282.
        popup.setClippingEnabled(clippingMode == 65282);
        popup.showAsDropDown(anchor);

        // listView must be set before this call. With one item or fewer the divider is 0; a null
        // adapter still gets 1px.
        if (adapter != null && adapter.getCount() <= 1) {
            listView.setDividerHeight(0);
        } else {
            listView.setDividerHeight(1);
        }

    }

}

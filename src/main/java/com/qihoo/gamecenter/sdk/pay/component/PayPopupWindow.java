/*
 * Shows a ListView as a drop-down PopupWindow under an anchor view. initialize must come first: it
 * creates the list and puts it in the popup, and setAdapter and setOnItemClickListener throw
 * without it. showAt sizes and opens the popup, then sets the divider from the adapter's item
 * count. Item clicks close the popup before the caller's listener runs.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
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
    /**
     * Set by initialize; showAt enables clipping only when it equals 65282.
     */
    int clippingMode;

    public PayPopupWindow(Context context) {
        this.context = context;
        resources = PayResources.getInstance(context);
        popup = new PopupWindow(context);
        // Focusable so the popup takes key and touch focus while it is shown.
        popup.setFocusable(true);
        popup.setAnimationStyle(android.R.style.Animation_Dialog);
        popup.setBackgroundDrawable(PayResources.getDrawable(-1073741822));
    }

    public final void showAt(View anchor, int width, int height) {
        popup.setWidth(width);
        popup.setHeight(height);
        popup.setClippingEnabled(clippingMode == 65282);
        popup.showAsDropDown(anchor);

        // Set after showing: a list with 0 or 1 items gets no divider, and a null adapter or 2 or
        // more items gets a 1px divider.
        if (adapter != null && adapter.getCount() <= 1) {
            listView.setDividerHeight(0);
        } else {
            listView.setDividerHeight(1);
        }

    }

    /** Builds the list the popup shows; clipping follows mode (see showAt). */
    public final void initialize(int mode) {
        clippingMode = mode;
        // Each call makes a new list and sets it as the popup content, so the adapter and click
        // listener must be set again afterwards.
        listView = new ListView(context);
        listView.setCacheColorHint(0);
        listView.setDivider(new ColorDrawable(-2105377));
        listView.setDividerHeight(1);
        // A transparent selector, so pressed rows show no highlight.
        listView.setSelector(new ColorDrawable(0));
        listView.setScrollBarStyle(33554432);
        listView.setPadding(1, 1, 1, 1);
        popup.setContentView(listView);
    }

    public final void setAdapter(ListAdapter listAdapter) {
        if (listView == null) {
            throw new IllegalArgumentException("@PayPopupListView: 设置 adapter 之前必须先调用 initialize(int) 方法");
        }
        // the list must not stay attached to a previous parent
        ViewParent parent = listView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(listView);
        }
        adapter = listAdapter;
        listView.setAdapter(listAdapter);
    }

    public final void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        if (listView == null) {
            throw new IllegalArgumentException("@PayPopupListView: 设置 ItemClickListener 之前必须先调用 initialize(int) 方法");
        }
        // Wraps the listener so the popup closes first; with a null listener a click still closes
        // it.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                popup.dismiss();
                if (listener != null) {
                    listener.onItemClick(parent, v, position, id);
                }
            }
        });
    }

    public final void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popup.setOnDismissListener(listener);
    }

}

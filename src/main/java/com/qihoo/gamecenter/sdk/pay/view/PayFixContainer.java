/*
 * Payment container for a fixed amount. It shows a header with the amount, user, product and unit
 * label, plus a tappable tip line that opens a dialog of denominations. It acts as the selector
 * factory for its own one-column grid, so the grid calls back into createItemView, onItemSelected
 * and onItemDeselected. The index these record decides getExtraAmount for mobile cards.
 * createExtraView must run before setOnBtnClickListener or setQihooPayType, which use the header.
 * getExtraView must run before a mobile-card setQihooPayType, which writes the tip line.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver.StringKey;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.pay.QiHooPayType;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayFixHeader;
import com.qihoo.gamecenter.sdk.pay.component.PaySelectorGrid;
import com.qihoo.gamecenter.sdk.pay.listener.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

public class PayFixContainer extends APayContainer implements PaySelectorGrid.SelectorFactory {
    /**
     * Built once in getExtraView and reused; a tap on it opens the denomination chooser.
     */
    private TextView denominationTipView = null;
    private PaySelectorGrid selectorGrid;
    /**
     * Scroll wrapper around the grid, kept across dialog openings.
     */
    ScrollView scrollView2;
    /**
     * Index into payInfo.options of the chosen denomination. onItemSelected and setQihooPayType
     * write it; the dialog and getExtraAmount read it.
     */
    private int selectedIndex = 1;
    /**
     * Chooser currently open; hidden and cleared as soon as an item is picked.
     */
    private PayDialog amountDialog;
    private PayFixHeader fixHeader;

    public PayFixContainer(Activity activity, Intent intent, Handler handler) {
        super(activity, intent, handler);
    }

    /**
     * Unit label for the header, picked by isAlipay.
     */
    private String setupCardInput() {
        if (isAlipay()) {
            return "个币";
        } else {
            return "元";
        }

    }

    @Override
    protected final View createExtraView(int bottomMargin) {
        LinearLayout.LayoutParams headerParams = createLayoutParams(-1);
        headerParams.bottomMargin = bottomMargin;
        fixHeader = new PayFixHeader(activity);
        fixHeader.setMode(screenOrientation);
        fixHeader.setLayoutParams(headerParams);
        // The header is filled with the amount, user name, product name and unit label, and spaced
        // from what follows by bottomMargin.
        fixHeader.setPayInfo(getAmount(), getUserName(), getProductName(), setupCardInput());

        return fixHeader;
    }


    /**
     * convertView is ignored, so each call builds a new 40 dp row, vertically centered (gravity
     * 16). The label is the denomination divided by 100 with integer division, plus 元: "5000"
     * gives "50元" and "150" gives "1元". A non-numeric entry throws NumberFormatException.
     */
    @Override
    public final View createItemView(View convertView, String denomination, int index) {
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(-1, DensityUtil.dipToPx(activity, 40.0f));
        itemParams.gravity = 16;

        TextView itemText = new TextView(activity);
        itemText.setLayoutParams(itemParams);
        itemText.setTextSize(1, DensityUtil.scaleTextSize(activity, 17.0f));
        itemText.setTextColor(-8887766);
        itemText.setText(String.valueOf(Integer.valueOf(denomination).intValue() / 100) + "元");
        itemText.setGravity(16);
        PayResources.setSelectorBackground(itemText, new ColorDrawable(-1039), new ColorDrawable(2147482609), null);
        PayResources.setTextDrawables(itemText, 0, 0, 1073741930);
        return itemText;
    }


    /**
     * Puts back the unselected drawable; like onItemSelected it returns false.
     */
    @Override
    public final boolean onItemDeselected(View view) {
        TextView itemText = (TextView) view;
        PayResources.setTextDrawables(itemText, 0, 0, 1073741930);
        return false;
    }

    @Override
    public final boolean onItemSelected(View view, final String denomination, int index) {
        // Marks the row selected, stores the index and closes the dialog, so one tap both chooses
        // and dismisses.
        PayResources.setTextDrawables((TextView) view, 0, 0, 1073741929);
        selectedIndex = index;

        if (amountDialog != null) {
            amountDialog.hide();
            amountDialog = null;
        }

        // The tip text is set through post, on a later pass of the UI message queue rather than
        // inside the grid's callback.
        post(new Runnable() {
            @Override
            public final void run() {
                denominationTipView.setText(StringResolver.getString(StringKey.denomination_tip) + " " + String.valueOf(Integer.valueOf(denomination).intValue() / 100) + "元");
            }
        });
        return false;
    }


    @Override
    protected final View getExtraView() {
        // The first call builds the tip line. Later calls detach it from its current parent so the
        // caller can add it again.
        if (denominationTipView == null) {
            denominationTipView = new TextView(activity);
            denominationTipView.setTextSize(1, DensityUtil.scaleTextSize(activity, 13.3f));
            denominationTipView.setTextColor(-11842745);
            denominationTipView.setGravity(16);
            PayResources.setBackgroundResources((View) denominationTipView, -1073741775, -1073741774, -1073741775);
            denominationTipView.setPadding(DensityUtil.dipToPx(activity, 5.0f), 0, 0, 0);
            denominationTipView.setGravity(16);
            // shows the denomination chooser
            denominationTipView.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The first tap creates the scroll view. Later taps empty it, which frees
                    // selectorGrid from its old parent, detach it from the previous dialog, and
                    // post a scroll to the top (33 is FOCUS_UP).
                    if (scrollView2 == null) {
                        scrollView2 = new ScrollView(activity);
                        scrollView2.setScrollBarStyle(33554432);
                    } else {
                        scrollView2.removeAllViews();
                        scrollView2.post(new Runnable() {
                            @Override
                            public final void run() {
                                scrollView2.fullScroll(33);
                            }
                        });
                        ViewParent parent = scrollView2.getParent();
                        if ((parent instanceof ViewGroup)) {
                            ((ViewGroup) parent).removeView(scrollView2);
                        }
                    }

                    // Each tap refills the grid, reselects selectedIndex and opens a new dialog.
                    selectorGrid.setItems(payInfo.options);
                    selectorGrid.selectIndex(selectedIndex);
                    scrollView2.addView(selectorGrid, new LinearLayout.LayoutParams(-1, -1));
                    amountDialog = new PayDialog(activity);
                    amountDialog.applyStyle();
                    amountDialog.setTitle(StringResolver.getString(StringKey.card_money_choice));
                    amountDialog.hideButtons();
                    amountDialog.setTitleTextSize(DensityUtil.scaleTextSize(activity, 16.0f));
                    // Width is 280 dp. Height wraps in mode 65282 and is 320 dp in any other mode.
                    int heightPixels = screenOrientation == 65282 ? LinearLayout.LayoutParams.WRAP_CONTENT : DensityUtil.dipToPx(activity, 320.0f);
                    amountDialog.setContent(scrollView2, DensityUtil.dipToPx(activity, 280.0f), heightPixels);
                    amountDialog.show();
                }
            });
        } else {
            ViewParent parent = denominationTipView.getParent();
            if ((parent instanceof ViewGroup)) {
                ((ViewGroup) parent).removeView(denominationTipView);
            }
        }

        // One grid for the container's lifetime, one column, with this class as its item factory.
        if (selectorGrid == null) {
            selectorGrid = new PaySelectorGrid(activity);
            selectorGrid.setColumns(1);
            selectorGrid.setSelectorFactory(this);
            selectorGrid.setSeparatorBorderEnable(false);
        }
        return denominationTipView;
    }


    @Override
    public void setOnBtnClickListener(PayActionListener listener) {
        // Also gives the listener to the header, so header actions reach the same handler;
        // fixHeader must already be set by createExtraView.
        super.setOnBtnClickListener(listener);
        fixHeader.setOnActionListener(listener);
    }


    @Override
    public void setQihooPayType(QiHooPayType type) {
        super.setQihooPayType(type);

        // The amount is shown in yuan with its fen, so 150 shows "1.5".
        String amountTip = DensityUtil.toYuan(getAmount());
        // Mobile cards only. The tip shows the amount, and selectedIndex becomes the option equal
        // to the amount as a string, or 3 with no match. The loop does not stop early, so the last
        // match wins. For options {"1000","5000"} and amount 5000, selectedIndex becomes 1.
        if ("MOBILE_CARD".equalsIgnoreCase(getPayType())) {
            String[] options = payInfo.options;
            denominationTipView.setText(StringResolver.getString(StringKey.denomination_tip) + amountTip + "元");
            selectedIndex = 3;
            String amount = String.valueOf(getAmount());
            for (int i = 0; i < options.length; i++) {
                if (options[i].equals(amount)) {
                    selectedIndex = i;
                }
            }
        }

        // Refreshed for every type, so the unit label tracks isAlipay.
        fixHeader.setPayInfo(getAmount(), getUserName(), getProductName(), setupCardInput());
    }


    /**
     * Mobile cards take their amount from the chosen option; any other type uses the base class
     * result.
     */
    @Override
    protected final long getExtraAmount() {
        long amount = 0L;
        if (isMobileCard()) {
            String[] options = payInfo.options;
            // The denomination string at selectedIndex is the amount, for example "5000" gives
            // 5000. selectedIndex must lie inside payInfo.options, and the entry must be
            // numeric.
            amount = Long.valueOf(options[selectedIndex]);
        } else {
            amount = super.getExtraAmount();
        }
        return amount;
    }
}

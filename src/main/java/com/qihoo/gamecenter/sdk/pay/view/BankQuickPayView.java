/*
 * Builds the result panel that a bank quick-pay flow shows in its pay float: a single-line title
 * with an icon, a 1dp colored divider and a response-content area, stacked vertically.
 * createContent creates all three child views, so it must have run before showResult or a useful
 * setCallback call. showResult then recolors the divider and swaps the title icon, the title text
 * and the content note for either the success or the failure state.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.pay.component.AbstractPayFloat;
import com.qihoo.gamecenter.sdk.pay.component.PayImgTextView;
import com.qihoo.gamecenter.sdk.pay.component.PayResponseContent;
import com.qihoo.gamecenter.sdk.pay.listener.PayActionListener;

public final class BankQuickPayView extends AbstractPayFloat {

    private PayImgTextView titleText;
    private View divider;
    private PayResponseContent content;
    private LinearLayout container;
    private String payType = "";

    public BankQuickPayView(Activity _a, Intent _i,String _payType) {
        super(_a, _i);
        payType = _payType;
    }

    /**
     * Every child spans the full parent width at the given height; callers add the shared bottom
     * margin themselves.
     */
    private static LinearLayout.LayoutParams createParams(int height) {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
    }

    // result 0 shows the success state, 1 the failure state
    public final void showResult(int result, String tips, String note) {
        // Result values other than 0 and 1 match no case, so the panel keeps whatever state it
        // already shows.
        switch(result) {
            case 0:
                titleText.setImageRes(1073741888);
                // The leading space keeps the title text apart from its icon.
                titleText.setText(" " + tips);
                content.setContent(result, note);
                divider.setBackgroundColor(0xFF85C44F);
                content.setVisibility(View.VISIBLE);
                break;
            case 1:
                // Only the failure branch calls setBackToGame on the content area, after making it
                // visible.
                divider.setBackgroundColor(0xFFFF9D8A);
                titleText.setImageRes(1073741885);
                titleText.setText(" " + tips);
                content.setContent(result, note);
                content.setVisibility(View.VISIBLE);
                content.setBackToGame();
                break;
        }
    }

    @Override
    public final void setCallback(PayActionListener _l) {
        super.setCallback(_l);
        // content is null until createContent runs, so a listener set earlier reaches only the
        // base class.
        if(content != null) {
            content.setListener(_l);
        }
    }

    @Override
    protected final View createContent(int height) {
        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        // One 12dp margin, converted to pixels once, goes under the title, the divider and the
        // content alike.
        final int margin = DensityUtil.dpToPx(activity, 12);
        LinearLayout.LayoutParams params = createParams(LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = margin;
        titleText = new PayImgTextView(activity);
        titleText.setIconPosition(65282);
        titleText.setLayoutParams(params);
        titleText.setTextColor(0xFF666666);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.spToPx(activity, 22));
        titleText.setSingleLine();
        container.addView(titleText);
        // The divider is 1dp tall and starts in the success green; showResult repaints it for each
        // result.
        LinearLayout.LayoutParams dividerParams = createParams(DensityUtil.dpToPx(activity, 1));
        dividerParams.bottomMargin = margin;
        divider = new View(activity);
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundColor(0xFF85C44F);
        container.addView(divider);
        LinearLayout.LayoutParams contentParams = createParams(LinearLayout.LayoutParams.WRAP_CONTENT);
        contentParams.bottomMargin = margin;
        content = new PayResponseContent(activity);
        content.setLayoutParams(contentParams);
        // buildViews creates the content area's own children before it joins the container.
        content.buildViews();
        container.addView(content);
        return container;
    }
}

/*
 * Header row with a right-aligned image and a left-aligned tip line. A click on the image reports
 * code 65281 and the clicked view to the callback's onAction. setExchangeTips fills the tip line
 * with the paid amount and the game currency it converts to. buildLayout creates both views, so it
 * must run before setExchangeTips, which writes to tipsView.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.QiHooPayType;
import com.qihoo.gamecenter.sdk.pay.listener.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

public class PayUnfixHeader extends APayWidget implements View.OnClickListener {
    /**
     * View ids come from enum ordinals, so they shift if the order of PayViewId constants changes.
     */
    public static final int peifuId = PayViewId.PAY_UNFIX_HEADER_PEIFU.ordinal();
    public static final int exchangeId = PayViewId.PAY_UNFIX_HEADER_EXCHANGE.ordinal();

    private TextView tipsView;
    private PayActionListener callback;

    /**
     * Starts vertically centred; buildLayout adds the children.
     */
    public PayUnfixHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Clears and rebuilds the children on each call; type is not read here.
     */
    @Override
    public final void buildLayout(int type) {
        removeAllViews();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                DensityUtil.dpToPx(mContext, 20), DensityUtil.dpToPx(mContext, 22));
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.rightMargin = DensityUtil.dpToPx(mContext, 10);

        ImageView peifu = new ImageView(getContext());
        peifu.setId(peifuId);
        peifu.setLayoutParams(lp);
        PayResources.setBackground((View) peifu, 1073741924);
        peifu.setOnClickListener(this);

        addView(peifu);

        lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dpToPx(mContext, 22)
        );
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        tipsView = new TextView(getContext());
        tipsView.setId(exchangeId);
        tipsView.setGravity(Gravity.CENTER_VERTICAL);
        tipsView.setLayoutParams(lp);
        tipsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                DensityUtil.spToPx(getContext(), 13.3F));
        tipsView.setTextColor(-11842745);
        tipsView.setPadding(0, 0, 0, 0);

        addView(tipsView);
    }

    public final void setCallback(PayActionListener callback) {
        this.callback = callback;
    }

    /**
     * Every click on a view using this listener, here only the image, reports the same code,
     * 65281, with that view.
     */
    @Override
    public void onClick(View v) {
        if (callback != null) {
            callback.onAction(65281, v);
        }
    }

    /**
     * Has no body, so calling it changes nothing.
     */
    public void setSelectTips(QiHooPayType selected) {
    }

    /**
     * Converts cents to whole yuan by integer division, clamps negatives to 0, and multiplies by
     * selectedExchangeRate when positive, else by selected.rate, truncating to long. For 1999
     * cents at rate 10: 19 yuan and 190 units, shown as "19", a prefix string, "190", then
     * exchangeName. selected must be non-null.
     */
    public void setExchangeTips(QiHooPayType selected, long costYuanCent, String exchangeName, float selectedExchangeRate) {
        long costYuan = costYuanCent / 100L;
        costYuan = Math.max(costYuan, 0);
        long currencyNum = (long) (costYuan * (selectedExchangeRate > 0 ? selectedExchangeRate : selected.rate));
        // The prefix string depends on whether bankCode equals "360bi", ignoring case.
        if ("360bi".equalsIgnoreCase(selected.bankCode)) {
            tipsView.setText(costYuan + StringResolver.getString(StringResolver.StringKey.exchange_from_360_coin)
                    + currencyNum + exchangeName);
        } else {
            tipsView.setText(costYuan + StringResolver.getString(StringResolver.StringKey.exchange_from_renminbi)
                    + currencyNum + exchangeName);
        }
    }

}

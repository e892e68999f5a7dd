/*
 * Builds the success screen shown inside an Activity after a payment. buildLayout creates a
 * hidden, scrollable column with an amount row, an account line, an order line and a credit
 * repayment tip. setChangeUi fills those views and saves the pay type and amount, and
 * showCreditTip sets the repay-site text and makes the view visible. setResult reports success
 * through the CallbackActivity and closes it. buildLayout has to run before setChangeUi, which
 * uses its text views without null checks.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.pay.QiHooPayType;
import com.qihoo.gamecenter.sdk.pay.component.APayWidget;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.utils.CallbackResult;
import com.qihoo.gamecenter.sdk.pay.utils.PayPreferences;

/**
 * Activity支付成功后自定义View
 * 
 */
public class PaySuccessView extends APayWidget {

    /**
     * These text views are created by buildLayout and stay null until it runs.
     */
    private TextView creditTipText;
    private TextView amountText;
    private TextView accountText;
    private TextView orderNumText;
    
    private LinearLayout contentLayout;
    private Activity activity;
    private Intent intent;
    private int  payStatus;
    
    public PaySuccessView(Activity activity, Intent intent) {
        // Activity and intent are stored after the super constructor, so buildLayout must not run
        // before this constructor returns.
        this(activity);
        this.activity = activity;
        this.intent = intent;
    }
    
    /**
     * Private, so callers can only build the view with an activity and an intent.
     */
    private PaySuccessView(Context context) {
        super(context);
    }
    
    /**
     * 展示信用支付成功后的  请到xxx还款  提示
     */
    public final void showCreditTip() {
        if (creditTipText != null) {
            // The repay site from PayConfig replaces the fixed text set in buildLayout, and
            // Html.fromHtml turns <br/> into a line break. The tip's own visibility is left to
            // setChangeUi, while the whole view is shown even if creditTipText is still null.
            String html = "请到" + PayConfig.getRepaySite() + "还款，<br/>信用良好者可享受更高的透支额度";
            creditTipText.setText(Html.fromHtml(html));
        }
        setVisibility(View.VISIBLE);
    }
    
    @Override
    public final void buildLayout(int status) {
        // The view starts hidden; in this class only showCreditTip makes it visible.
        payStatus = status;
        setVisibility(View.GONE);
        
        // 这部分相当于onCreate
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setFillViewport(true);
        scrollView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        addView(scrollView);
        
        int paddingLeft;
        // Status 65282 widens the side padding from 20dp to 80dp; any other status uses 20dp.
        if (payStatus == 65282) {
            paddingLeft = DensityUtil.dipToPx(activity, 80.0F);
        } else {
            paddingLeft = DensityUtil.dipToPx(activity, 20.0F);
        }
        int paddingTop = DensityUtil.dipToPx(activity, 20.0F);

        contentLayout = new LinearLayout(activity);
        contentLayout.setLayoutParams(
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop); 
        scrollView.addView(contentLayout);

        LinearLayout.LayoutParams params = null;
        
        LinearLayout infoContainerLayout = new LinearLayout(activity);

        // Weight 1 with MATCH_PARENT height lets the info column fill the scroll view's viewport.
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
        infoContainerLayout.setLayoutParams(params);
        infoContainerLayout.setOrientation(LinearLayout.VERTICAL);
        infoContainerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.addView(infoContainerLayout);

        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.bottomMargin = DensityUtil.dipToPx(activity, 5);

        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setLayoutParams(params);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        infoContainerLayout.addView(linearLayout);

        ImageView infoView = new ImageView(activity);
        infoView.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.dipToPx(activity, 25), DensityUtil.dipToPx(activity, 25)));
        infoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        infoView.setBackgroundDrawable(PayResources.getDrawable(1073741921));

        linearLayout.addView(infoView);

        // 此margin没有设置到任何view上
        new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).leftMargin = DensityUtil.dipToPx(activity, 8);

        // One params object is shared by amountText, accountText and orderNumText, so all three
        // get the 2dp top margin.
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtil.dipToPx(activity, 2);

        amountText = new TextView(activity);
        amountText.setLayoutParams(params);
        amountText.setTextColor(-12997325);
        amountText.setTextSize(1, DensityUtil.scaleTextSize(activity, 24F));
        amountText.setLineSpacing(3.4F, 1.2F);
        amountText.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.addView(amountText);

        accountText = new TextView(activity);
        accountText.setLayoutParams(params);
        accountText.setTextSize(1, DensityUtil.scaleTextSize(activity, 13.3F));
        accountText.setTextColor(-11842745);
        infoContainerLayout.addView(accountText);

        orderNumText = new TextView(activity);
        orderNumText.setLayoutParams(params);
        orderNumText.setTextSize(1, DensityUtil.scaleTextSize(activity, 13.3F));
        orderNumText.setTextColor(-11842745);
        infoContainerLayout.addView(orderNumText);

        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtil.dipToPx(activity, 24);

        creditTipText = new TextView(activity);
        creditTipText.setLayoutParams(params);
        creditTipText.setGravity(Gravity.CENTER);
        creditTipText.setTextSize(1, DensityUtil.scaleTextSize(activity, 13.3F));
        creditTipText.setText(Html.fromHtml("请到www.mo9.com.cn还款，<br/>信用良好者可享受更高的透支额度"));
        creditTipText.setTextColor(-37888);
        // Hidden until setChangeUi sees the credit bank code.
        creditTipText.setVisibility(View.GONE);
        infoContainerLayout.addView(creditTipText);
    }
    
    /**
     * payType must be non-null. An orderId of "none" or an empty orderId hides the order line and
     * clears its text. The bank code and the raw amount string are saved through PayPreferences.
     */
    public void setChangeUi(Intent intent, String amount, String orderId, boolean isCredit, QiHooPayType payType){
        // The cents are shown in yuan with their fraction: "1999" shows 19.99. A value that is still
        // non-numeric after cleaning throws NumberFormatException.
        String price = DensityUtil.toYuan(Integer.parseInt(DensityUtil.cleanNumber(amount)));
        amountText.setText("成功付款：" + price + "元");
        
        accountText.setText("360账号：" + UserInfo.getAccountName());
        
        if ("none".equals(orderId) || TextUtils.isEmpty(orderId)) {
            orderNumText.setVisibility(View.GONE);
            orderNumText.setText("");
        } else {            
            orderNumText.setVisibility(View.VISIBLE);
            orderNumText.setText(StringResolver.getString(StringResolver.StringKey.order_num) + orderId);
        }
        // The tip shows only when the bank code matches the credit code here, ignoring case.
        creditTipText.setVisibility("CREDIT_MO9".equalsIgnoreCase(payType.bankCode)?View.VISIBLE:View.GONE);
        PayPreferences.savePayType(activity, payType.bankCode);
        PayPreferences.savePayAmount(activity, amount);
    }

    /**
     * 执行支付成功回调并关闭页面
     * @param act
     */
    public void setResult(Activity act){
        // The cast requires act to be a CallbackActivity; the callback result is built from 0 and
        // sent before finish is called.
        CallbackActivity callbackActivity = (CallbackActivity) act;
        callbackActivity.execCallback(CallbackResult.create(0));
        act.finish();
    }
}

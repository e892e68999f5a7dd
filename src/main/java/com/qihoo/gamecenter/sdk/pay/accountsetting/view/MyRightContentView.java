/*
 * Builds an account-credit panel in code: a header row on top, then a loading line that is swapped
 * for a scrolling panel once a balance query succeeds. The constructor lays out every row and then
 * calls loadBalance. The CreditBalanceTask callback fills the rows and either shows the content or
 * sets loadFailed, so that a tap on the loading line retries the query. The level fields set by
 * the callback drive the slide of the icon and quota label along the hint bar. A host can register
 * a RecordClickListener to handle taps on the detail link.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.async.AsyncCallback;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.tasks.CreditBalanceTask;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

public class MyRightContentView extends FrameLayout
{
    private Activity activity;
    private Intent intent;
    /**
     * Read from the "screen_orientation" extra, with a default of true; it only selects the
     * scroll-content padding below.
     */
    private boolean screenOrientation;
    private TextView quotaView;
    private TextView limitView;
    private ImageView iconView;
    private TextView phoneLabel;
    private TextView phoneValue;
    private TextView hintView;
    private TextView balanceView;
    private LinearLayout overdueLayout;
    private TextView overdueAmountView;
    private LinearLayout overdueDaysLayout;
    private TextView overdueLabel;
    private TextView overdueDaysView;
    private TextView repayLabel;
    private TextView repayAddressView;
    private LinearLayout contentLayout;
    private TextView loadingView;
    /**
     * Level fields for the hint animation. The defaults 1, 1 and 20 apply until a successful query
     * with a phone number replaces them with the result's values.
     */
    private int currentIndex = 1;
    private int minIndex = 1;
    private int maxIndex = 20;
    private ScrollView scrollView;
    private LinearLayout loadingLayout;
    private AccountNameView accountNameView;
    private TextView detailButton;
    private RecordClickListener recordClickListener;
    /**
     * True after a failed query, and only then does a tap on loadingView start another query; a
     * tap during a running query does nothing.
     */
    private boolean loadFailed = false;
    private PayResources r;

    /**
     * Requires an Activity and a non-null intent. The intent supplies the orientation flag here
     * and, later, the user id and token that loadBalance reads. The balance query starts before
     * the constructor returns.
     */
    public MyRightContentView(Activity activity, Intent intent)
    {
        // Chains to the private constructor so that super(context) runs first and the inherited
        // mContext is set before PayResources.getInstance(mContext) uses it.
        this(activity);
        this.intent = intent;
        this.activity = activity;
        r = PayResources.getInstance(mContext);
        this.screenOrientation = intent.getBooleanExtra("screen_orientation", true);
        this.contentLayout = new LinearLayout(this.activity);
        // 1 is LinearLayout.VERTICAL and -1 is MATCH_PARENT. The header stays on top, with
        // loadingLayout and later scrollView stacked below it.
        this.contentLayout.setOrientation(1);
        this.contentLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        addView(this.contentLayout);
        this.accountNameView = new AccountNameView(this.activity);
        this.accountNameView.setLayoutParams(new LinearLayout.LayoutParams(-1, DensityUtil.dip2px(this.activity, 40.0F)));
        this.accountNameView.setPadding(DensityUtil.dip2px(this.activity, 20.0F), 0, 0, 0);
        this.contentLayout.addView(this.accountNameView);
        // The top padding and the left and right padding of the scroll content: 15dp and 80dp
        // when the flag is true, 20dp and 20dp otherwise.
        int topPadding;
        if (this.screenOrientation)
        {
            topPadding = DensityUtil.dip2px(this.activity, 15.0F);
        }
        else
        {
            topPadding = DensityUtil.dip2px(this.activity, 20.0F);
        }
        int sidePadding;
        if (this.screenOrientation)
        {
            sidePadding = DensityUtil.dip2px(this.activity, 80.0F);
        }
        else
        {
            sidePadding = DensityUtil.dip2px(this.activity, 20.0F);
        }
        // scrollView is built now but is only attached by showContent after a successful query.
        this.scrollView = new ScrollView(this.activity);
        this.scrollView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        LinearLayout scrollContent = new LinearLayout(this.activity);
        scrollContent.setPadding(sidePadding, topPadding, sidePadding, 0);
        scrollContent.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        scrollContent.setOrientation(1);
        this.scrollView.addView(scrollContent);
        scrollContent.removeAllViews();
        // The phone row holds the label and value side by side (orientation 0 is HORIZONTAL); the
        // query callback sets both texts.
        LinearLayout phoneRow = new LinearLayout(this.activity);
        phoneRow.setOrientation(0);
        this.phoneLabel = createLinearTextView();
        phoneRow.addView(this.phoneLabel);
        this.phoneValue = createLinearTextView();
        phoneRow.addView(this.phoneValue);
        scrollContent.addView(phoneRow);
        LinearLayout.LayoutParams quotaRowParams = new LinearLayout.LayoutParams(-1, -2);
        quotaRowParams.topMargin = DensityUtil.dip2px(this.activity, 10.0F);
        quotaRowParams.bottomMargin = DensityUtil.dip2px(this.activity, 20.0F);
        LinearLayout quotaRow = new LinearLayout(this.activity);
        quotaRow.setLayoutParams(quotaRowParams);
        quotaRow.setOrientation(0);
        TextView quotaLabel = new TextView(this.activity);
        quotaLabel.setTextSize(1, DensityUtil.scaleTextSize(this.activity, 14.7F));
        quotaLabel.setTextColor(-11776948);
        quotaLabel.setPadding(0, DensityUtil.dip2px(this.activity, 2.0F), 0, 0);
        quotaLabel.setText("可透支额度：");
        quotaRow.addView(quotaLabel);
        // The quota bar stacks, top to bottom, the icon, the thin hint bar and a row with
        // quotaView on the left and limitView on the right. The icon and quotaView are the views
        // that playHintAnimation slides.
        LinearLayout quotaBar = new LinearLayout(this.activity);
        quotaBar.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        quotaBar.setOrientation(1);
        this.iconView = new ImageView(this.activity);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(this.activity, 10.0F), DensityUtil.dip2px(this.activity, 10.0F));
        iconParams.leftMargin = 18;
        this.iconView.setLayoutParams(iconParams);
        this.iconView.setImageDrawable(r.getDrawable(1073741868));
        quotaBar.addView(this.iconView);
        this.hintView = new TextView(this.activity);
        this.hintView.setLayoutParams(new LinearLayout.LayoutParams(-1, DensityUtil.dip2px(this.activity, 7.0F)));
        r.setBackground(this.hintView, r.getDrawable(-1073741778));
        quotaBar.addView(this.hintView);
        RelativeLayout quotaLimitRow = new RelativeLayout(this.activity);
        quotaLimitRow.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
        // Rules 9 and 11 are RelativeLayout.ALIGN_PARENT_LEFT and ALIGN_PARENT_RIGHT.
        this.quotaView = createRuleTextView(9);
        this.quotaView.setTextColor(-11776948);
        quotaLimitRow.addView(this.quotaView);
        this.limitView = createRuleTextView(11);
        this.limitView.setTextColor(-11776948);
        // Shown until the callback either sets the result's limit or sets this same value for
        // accounts without a phone number.
        this.limitView.setText("2000元");
        quotaLimitRow.addView(this.limitView);
        quotaBar.addView(quotaLimitRow);
        quotaRow.addView(quotaBar);
        scrollContent.addView(quotaRow);
        int panelPadding = DensityUtil.dip2px(this.activity, 20.0F);
        LinearLayout balancePanel = new LinearLayout(this.activity);
        LinearLayout.LayoutParams balancePanelParams = new LinearLayout.LayoutParams(-1, -2);
        balancePanel.setLayoutParams(balancePanelParams);
        r.setBackground(balancePanel, r.getDrawable(-1073741779));
        balancePanel.setOrientation(1);
        // The bottom padding is twice the others: 40dp against 20dp.
        balancePanel.setPadding(panelPadding, panelPadding, panelPadding, panelPadding * 2);
        // One LayoutParams object is shared by the overdue, overdue-days and repayment rows, so
        // changing it changes the spacing of all three.
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
        rowParams.topMargin = (panelPadding / 2);
        RelativeLayout balanceRow = new RelativeLayout(this.activity);
        balanceRow.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
        this.balanceView = createRuleTextView(9);
        this.balanceView.setTextColor(-11776948);
        balanceRow.addView(this.balanceView);
        this.detailButton = createRuleTextView(11);
        this.detailButton.setPadding(DensityUtil.dip2px(this.activity, 10.0F), 0, 0, 0);
        this.detailButton.setTextColor(-11173688);
        // 8 is Paint.UNDERLINE_TEXT_FLAG. It is added to the existing paint flags, which are kept.
        this.detailButton.getPaint().setFlags(this.detailButton.getPaint().getFlags() | 8);
        // Taps are forwarded to recordClickListener when one is set; with none set, the tap does
        // nothing.
        this.detailButton.setOnClickListener(new View.OnClickListener()
        {
            public final void onClick(View view)
            {
                if (MyRightContentView.this.recordClickListener != null) {
                    MyRightContentView.this.recordClickListener.onRecordClick();
                }
            }
        });
        this.detailButton.setText("详情");
        balanceRow.addView(this.detailButton);
        balancePanel.addView(balanceRow);
        this.overdueLayout = new LinearLayout(this.activity);
        this.overdueLayout.setLayoutParams(rowParams);
        this.overdueAmountView = createLinearTextView();
        this.overdueAmountView.setTextColor(-11776948);
        this.overdueLayout.addView(this.overdueAmountView);
        balancePanel.addView(this.overdueLayout);
        this.overdueDaysLayout = new LinearLayout(this.activity);
        this.overdueDaysLayout.setOrientation(0);
        this.overdueDaysLayout.setLayoutParams(rowParams);
        this.overdueLabel = createLinearTextView();
        this.overdueDaysLayout.addView(this.overdueLabel);
        this.overdueDaysView = createLinearTextView();
        this.overdueDaysLayout.addView(this.overdueDaysView);
        balancePanel.addView(this.overdueDaysLayout);
        LinearLayout repayRow = new LinearLayout(this.activity);
        repayRow.setOrientation(0);
        repayRow.setLayoutParams(rowParams);
        this.repayLabel = createLinearTextView();
        repayRow.addView(this.repayLabel);
        this.repayAddressView = createLinearTextView();
        repayRow.addView(this.repayAddressView);
        balancePanel.addView(repayRow);
        scrollContent.addView(balancePanel);
        
        // The loading line fills the space under the header, centered (17 is Gravity.CENTER),
        // until showContent replaces it.
        this.loadFailed = false;
        this.loadingLayout = new LinearLayout(this.activity);
        this.loadingLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        this.loadingLayout.setGravity(17);
        LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(-1, DensityUtil.dip2px(mContext, 35.0F));
        loadingParams.gravity = 17;
        this.loadingView = new TextView(mContext);
        this.loadingView.setLayoutParams(loadingParams);
        this.loadingView.setGravity(17);
        this.loadingView.setText(StringResolver.getString(StringResolver.StringKey.loading_tip));
        this.loadingView.setTextSize(1, DensityUtil.scaleTextSize(mContext, 14.0F));
        this.loadingView.setTextColor(-11842745);
        // Acts as the retry button. The flag is cleared and the loading text restored before
        // loadBalance runs, so further taps during that query are ignored.
        this.loadingView.setOnClickListener(new View.OnClickListener()
        {
            public final void onClick(View view)
            {
                if (MyRightContentView.this.loadFailed)
                {
                    MyRightContentView.this.loadFailed = false;
                    MyRightContentView.this.loadingView.setText(StringResolver.getString(StringResolver.StringKey.loading_tip));
                    MyRightContentView.this.loadBalance();
                }
            }
        });
        this.loadingLayout.addView(this.loadingView);
        this.contentLayout.addView(this.loadingLayout);
        loadBalance();
    }
    
    /**
     * Only used through this(activity), so that the superclass is built with the activity as its
     * context.
     */
    private MyRightContentView(Context context)
    {
        super(context);
    }

    /**
     * Creates a wrap-content TextView for LinearLayout rows, with the shared text color and a 14.7
     * size in dip units (setTextSize unit 1).
     */
    private TextView createLinearTextView()
    {
        TextView textView = new TextView(this.activity);
        textView.setTextColor(-11776948);
        textView.setTextSize(1, DensityUtil.scaleTextSize(this.activity, 14.7F));
        textView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        return textView;
    }

    /**
     * Works like createLinearTextView but uses RelativeLayout params that carry the given
     * alignment rule; the caller sets the text color.
     */
    private TextView createRuleTextView(int rule)
    {
        TextView textView = new TextView(this.activity);
        textView.setTextSize(1, DensityUtil.scaleTextSize(this.activity, 14.7F));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(rule);
        textView.setLayoutParams(params);
        return textView;
    }

    // Moves the view along the hint bar in proportion to the current level within [minIndex, maxIndex].
    private void slideHint(final View view)
    {
        // The distance is computed when the runnable runs, 500 ms after the call, so it uses
        // hintView's width and the level fields as they stand at that moment. The product and
        // division use int arithmetic and are truncated before the float conversion. Example: a
        // width of 400 px, with 40dp = 80 px at density 2, current 5, min 1 and max 20 gives 320 *
        // 5 / 20 = 80 px; the defaults 1, 1 and 20 give 320 / 20 = 16 px.
        view.postDelayed(new Runnable()
        {
            @Override
            public final void run()
            {
                TranslateAnimation animation = new TranslateAnimation(0.0F,
                        (MyRightContentView.this.hintView.getWidth() - DensityUtil.dip2px(MyRightContentView.this.mContext, 40.0F))
                                * (MyRightContentView.this.currentIndex - MyRightContentView.this.minIndex + 1)
                                / (MyRightContentView.this.maxIndex - MyRightContentView.this.minIndex + 1), 0.0F, 0.0F);
                // setFillAfter keeps the view at the end position after the 500 ms slide instead
                // of letting it snap back.
                animation.setFillAfter(true);
                animation.setDuration(500L);
                view.startAnimation(animation);
            }
        }, 500L);
    }

    /**
     * Must run only once, because scrollView cannot be added again while it already has a parent.
     * After a success the retry line is removed along with loadingLayout, so no second query can
     * start.
     */
    private void showContent()
    {
        this.contentLayout.removeView(this.loadingLayout);
        this.contentLayout.addView(this.scrollView);
    }
    
    /**
     * Slides the icon and the quota label together; the null check skips the call if either view
     * was not built.
     */
    public final void playHintAnimation()
    {
        if ((this.iconView != null) && (this.quotaView != null))
        {
            slideHint(this.iconView);
            slideHint(this.quotaView);
        }
    }

    /**
     * Sends the "qihoo_user_id" and "access_token" extras to CreditBalanceTask. The result arrives
     * in the callback, which updates the views.
     */
    private void loadBalance()
    {
        String[] params = new String[2];
        params[0] = intent.getStringExtra("qihoo_user_id");
        params[1] = intent.getStringExtra("access_token");

        new CreditBalanceTask(mContext, new AsyncCallback.Callback()
        {
            @Override
            public final void onResult(int code, String msg, Object data)
            {
                CreditBalanceTask.Result result = (CreditBalanceTask.Result)data;
                // A non-zero code or a null result falls through to the network-error path at the
                // end, while a result whose isSuccess is false takes the query-failure path. Both
                // paths set loadFailed and show the retry prompt, and both leave the loading line
                // in place.
                if ((code == 0) && (result != null))
                {
                    boolean success = result.isSuccess();
                    if (!success)
                    {
                        Logger.log("PayModule.", "MyRightContentView", "Mo9信用余额查询失败, ErrCode: ", Integer.valueOf(result.errorCode));
                        ToastUtil.show(MyRightContentView.this.mContext, StringResolver.getString(StringResolver.StringKey.qib_query_fail), 0);
                        MyRightContentView.this.loadFailed = true;
                        MyRightContentView.this.loadingView.setText("获取信息失败，请点击刷新");
                        return;
                    }
                    // An empty or null phone number gets fixed promotional text: a quota of 30, a
                    // limit of 2000, and the usage and repayment lines. The level fields keep
                    // their previous values.
                    if (TextUtils.isEmpty(result.phone))
                    {
                        MyRightContentView.this.phoneLabel.setText("360用户特权：");
                        MyRightContentView.this.phoneValue.setText("先玩后付，先消费后付款，不扣话费");
                        MyRightContentView.this.quotaView.setText("30元");
                        MyRightContentView.this.balanceView.setText("可透支额度：30元");
                        // The detail link and the debt amount row are hidden here.
                        MyRightContentView.this.detailButton.setVisibility(View.GONE);
                        MyRightContentView.this.overdueLayout.setVisibility(View.GONE);
                        // overdueDaysLayout is reused here to show the usage instructions instead
                        // of a countdown.
                        MyRightContentView.this.overdueLabel.setText("使用方法：");
                        MyRightContentView.this.overdueDaysView.setText("手机号+校验码完成支付");
                        MyRightContentView.this.repayLabel.setText("还款方式：");
                        MyRightContentView.this.repayAddressView.setText("七日内到 www.mo9.com 还款");
                        MyRightContentView.this.limitView.setText("2000元");
                        MyRightContentView.this.playHintAnimation();
                        MyRightContentView.this.showContent();
                    }
                    else
                    {
                        MyRightContentView.this.detailButton.setVisibility(View.VISIBLE);
                        // For accounts with a phone number, the level fields come from the result
                        // and drive the hint animation that starts after showContent.
                        String quotaText = DensityUtil.toLong(result.quota) + "元";
                        MyRightContentView.this.quotaView.setText(quotaText);
                        MyRightContentView.this.currentIndex = result.currentIndex;
                        MyRightContentView.this.minIndex = result.minIndex;
                        MyRightContentView.this.maxIndex = result.maxIndex;
                        MyRightContentView.this.phoneLabel.setText("手机号：");
                        MyRightContentView.this.phoneValue.setText(result.phone);
                        long balance = DensityUtil.toLong(result.creditBalance);
                        long accountBalance = DensityUtil.toLong(result.accountBalance);
                        // Only a positive account balance is added to the credit balance; a
                        // negative one is shown as debt instead. Example: a credit of 100 and an
                        // account of 50 show 150, while a credit of 100 and an account of -30 show
                        // 100 with a debt of 30.
                        if (accountBalance > 0L) {
                            balance += accountBalance;
                        }
                        String balanceText = balance + "元";
                        Logger.log("PayModule.", "MyRightContentView", "creditBalance=", Long.valueOf(balance), "  acctBalance=", Long.valueOf(accountBalance));
                        MyRightContentView.this.balanceView.setText("当前余额：" + balanceText);
                        if (accountBalance < 0L)
                        {
                            MyRightContentView.this.overdueLayout.setVisibility(View.VISIBLE);
                            MyRightContentView.this.overdueAmountView.setText("当前欠款：" + -accountBalance + "元");
                            MyRightContentView.this.overdueDaysLayout.setVisibility(View.VISIBLE);
                            MyRightContentView.this.overdueLabel.setText("还款倒计时：");
                            // Positive days show a countdown in the normal text color. Negative
                            // days show how many days the payment is late, and zero shows the last
                            // repayment day; both of these use the second color.
                            int repayDays = result.repayDays;
                            if (repayDays > 0)
                            {
                                MyRightContentView.this.overdueDaysView.setText(repayDays + "天");
                                MyRightContentView.this.overdueDaysView.setTextColor(-11776948);
                            }
                            else if (repayDays < 0)
                            {
                                MyRightContentView.this.overdueDaysView.setText("超过" + -repayDays + "天还未还款");
                                MyRightContentView.this.overdueDaysView.setTextColor(-1224700);
                            }
                            else if (repayDays == 0)
                            {
                                MyRightContentView.this.overdueDaysView.setText("最后还款日");
                                MyRightContentView.this.overdueDaysView.setTextColor(-1224700);
                            }
                        }
                        else
                        {
                            // Hides both debt rows when the account balance is zero or positive.
                            MyRightContentView.this.overdueLayout.setVisibility(View.GONE);
                            MyRightContentView.this.overdueDaysLayout.setVisibility(View.GONE);
                        }
                        MyRightContentView.this.repayAddressView.setText("还款地址：" + result.repayAddress);
                        MyRightContentView.this.limitView.setText(result.limit + "元");
                        MyRightContentView.this.showContent();
                        MyRightContentView.this.playHintAnimation();
                    }
                    return;
                }
                ToastUtil.show(MyRightContentView.this.mContext, StringResolver.getString(StringResolver.StringKey.network_not_connected), 0);
                MyRightContentView.this.loadFailed = true;
                MyRightContentView.this.loadingView.setText("获取信息失败，请点击刷新");
                return;
            }
        }).execute(params);
    }
    
    public void setOnRecordClickListener(RecordClickListener recordClickListener)
    {
        this.recordClickListener = recordClickListener;
    }

    /**
     * Implemented by the host to react to taps on the detail link.
     */
    public static abstract interface RecordClickListener
    {
        public abstract void onRecordClick();
    }
}

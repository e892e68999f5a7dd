/*
 * Builds the recharge panel as a LinearLayout that holds one centered line of text at size 16,
 * scaled in dip units.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;

public class RechargeContentView extends LinearLayout
{
    private Intent intent;
    private Activity activity;

    public RechargeContentView(Activity activity, Intent intent)
    {
        this(activity);
        this.activity = activity;
        this.intent = intent;
        setGravity(Gravity.CENTER);
        TextView textView = new TextView(this.activity);
        textView.setText("这里是账户充值页面");
        textView.setTextSize(1, DensityUtil.scaleTextSize(this.activity, 16.0F));
        addView(textView);
    }
    
    /**
     * Used only through this(activity), so the superclass is built with the activity as its
     * context before the fields are set.
     */
    private RechargeContentView(Context context)
    {
        super(context);
    }
}

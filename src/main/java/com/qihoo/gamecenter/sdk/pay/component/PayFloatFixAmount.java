/*
 * Builds an amount row, holding the amount text and a customer-service link, above a product line,
 * and refills them from an intent's extras. init creates these views and must run before setAmount
 * or refresh, which write into them; calling init again rebuilds them. serviceLink is shared with
 * the line where the user types the amount, so both rows give the link the same look and the same
 * id.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.listener.PayActionListener;

/**
 * The quick-pay float's amount line when the game set the amount: "支付金额 X 元" and the product,
 * with a customer-service link (it reports 0xFF0E).
 */
public class PayFloatFixAmount extends LinearLayout {
	private TextView amountView;
	private TextView productView;
	private PayActionListener listener;

	public PayFloatFixAmount(Activity activity) {
		super(activity);
	}

	public void init() {
		removeAllViews();
		setOrientation(VERTICAL);
		LinearLayout row = new LinearLayout(getContext());
		row.setGravity(Gravity.CENTER_VERTICAL);
		amountView = text(0xFF4C4C4C, 16f);
		// Width 0 with weight 1 lets the amount take the free space and pushes the link to the
		// right.
		row.addView(amountView, new LayoutParams(0, -2, 1f));
		row.addView(serviceLink(getContext(), new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener field is read at click time, so setListener may be called before or
				// after init.
				if (listener != null) {
					listener.onAction(65294, v);
				}
			}
		}));
		addView(row);
		productView = text(0xFF8F8F8F, 13.3f);
		addView(productView);
	}

	private TextView text(int color, float size) {
		TextView text = new TextView(getContext());
		text.setTextColor(color);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleTextSize(getContext(), size));
		return text;
	}

	/** The "客服" link of the float's amount lines. */
	static TextView serviceLink(android.content.Context context, OnClickListener click) {
		TextView link = new TextView(context);
		// Both amount rows give the link this same id.
		link.setId(PayViewId.PAY_FLOAT_UNFIX_CSERVICE.ordinal());
		link.setText("客服");
		link.setTextColor(0xFF0066CC);
		link.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleTextSize(context, 13.3f));
		link.setOnClickListener(click);
		return link;
	}

	/** amount in 1/100 yuan. */
	public void setAmount(long amount) {
		amountView.setText("支付金额 " + DensityUtil.toYuan(amount) + " 元");
	}

	public void setListener(PayActionListener listener) {
		this.listener = listener;
	}

	/** Shows the amount and product the intent holds now. */
	public void refresh(Activity activity, Intent intent) {
		// The amount extra arrives as a string in hundredths and is parsed by
		// DensityUtil.parseLong before it is shown.
		setAmount(DensityUtil.parseLong(intent.getStringExtra("amount")));
		String product = intent.getStringExtra("product_name");
		// With no product extra the line is left blank, with no label.
		productView.setText(product == null ? "" : "商品：" + product);
	}
}

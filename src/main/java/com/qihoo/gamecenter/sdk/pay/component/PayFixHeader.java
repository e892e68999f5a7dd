/*
 * Shows a fixed order's product, amount and account as three stacked lines on the left, with a
 * tappable icon at the top right. buildLayout builds these views for the current mode. setPayInfo
 * builds them itself if setMode never ran, then fills all three lines. The header listens for the
 * icon's clicks and forwards each one as action 0xFF01, with the icon as the view, but only while
 * a listener is set.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.listener.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

/**
 * The head of a fixed-amount order: the product, the amount the game set and the game account,
 * with the compensation-page icon at the right (it reports 0xFF01).
 */
public class PayFixHeader extends APayWidget implements View.OnClickListener {
	private TextView productView;
	private TextView amountView;
	private TextView userView;
	private PayActionListener listener;

	public PayFixHeader(Context context) {
		super(context);
		// The background and the 7 dp padding are set once here, so rebuilding the children for
		// another mode keeps them.
		PayResources.setBackground(this, 0xC000004B);
		int pad = DensityUtil.dipToPx(context, 7f);
		setPadding(pad, pad, pad, pad);
	}

	@Override
	public void buildLayout(int mode) {
		removeAllViews();
		LinearLayout lines = new LinearLayout(getContext());
		lines.setOrientation(LinearLayout.VERTICAL);
		// Each line's id is its enum constant's ordinal, so the lines can be found again by id.
		productView = line(lines, PayViewId.PAY_BODY_ID);
		amountView = line(lines, PayViewId.PAY_FIX_HEADER_AMOUNT);
		amountView.setTextColor(0xFFFF5D4A);
		userView = line(lines, PayViewId.PAY_FIX_HEADER_USERNAME);
		LayoutParams params = new LayoutParams(-2, -2);
		params.addRule(ALIGN_PARENT_LEFT);
		addView(lines, params);

		ImageView peifu = new ImageView(getContext());
		peifu.setId(PayViewId.PAY_FIX_HEADER_PEIF.ordinal());
		PayResources.setBackground(peifu, 0x40000064);
		peifu.setOnClickListener(this);
		LayoutParams iconParams = new LayoutParams(DensityUtil.dipToPx(getContext(), 20f), DensityUtil.dipToPx(getContext(), 22f));
		iconParams.addRule(ALIGN_PARENT_RIGHT);
		iconParams.addRule(ALIGN_PARENT_TOP);
		addView(peifu, iconParams);
	}

	private TextView line(LinearLayout lines, PayViewId id) {
		TextView text = new TextView(getContext());
		text.setId(id.ordinal());
		text.setTextColor(0xFF4C4C4C);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scaleTextSize(13.3f));
		lines.addView(text);
		return text;
	}

	/** amount in 1/100 of unit. */
	public void setPayInfo(long amount, String userName, String productName, String unit) {
		// productView stands for all three lines; when it is null, nothing was built. mode is then
		// whatever setMode last stored, or 0 if it was never called.
		if (productView == null) {
			buildLayout(mode);
		}
		// A null name prints as an empty value after the label.
		productView.setText("商品：" + (productName == null ? "" : productName));
		// The amount in hundredths is converted by DensityUtil.toYuan, and unit is appended with
		// no space.
		amountView.setText("金额：" + DensityUtil.toYuan(amount) + unit);
		userView.setText("账号：" + (userName == null ? "" : userName));
	}

	public void setOnActionListener(PayActionListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// A click arriving while no listener is set is dropped.
		if (listener != null) {
			listener.onAction(65281, v);
		}
	}
}

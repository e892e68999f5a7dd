package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.QiHooPayType;
import com.qihoo.gamecenter.sdk.pay.listener.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

/**
 * The quick-pay float's amount line when the user types the amount (whole yuan): the input, a
 * tip line (limits or what the amount buys) and a customer-service link. Each change of the
 * input reports 0xFF07 with the input as the view; the link reports 0xFF0E.
 */
public class PayFloatUnfixAmount extends LinearLayout {
	private final EditText editor;
	private final TextView tips;
	private PayActionListener listener;

	public PayFloatUnfixAmount(Activity activity) {
		super(activity);
		setOrientation(VERTICAL);
		LinearLayout row = new LinearLayout(activity);
		row.setGravity(Gravity.CENTER_VERTICAL);
		editor = new EditText(activity);
		editor.setId(PayViewId.PAY_FLOAT_UNFIX_EDITOR.ordinal());
		editor.setSingleLine();
		editor.setInputType(InputType.TYPE_CLASS_NUMBER);
		editor.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		editor.setHint("请输入金额");
		editor.setTextColor(0xFFFF5D4A);
		editor.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleTextSize(activity, 16f));
		PayResources.setStateBackground(editor, 0xC0000035, 0xC0000035, 0xC0000034);
		row.addView(editor, new LayoutParams(DensityUtil.dipToPx(activity, 100f), DensityUtil.dipToPx(activity, 36f)));
		TextView unit = new TextView(activity);
		unit.setId(PayViewId.PAY_FLOAT_UNFIX_SUBFIX.ordinal());
		unit.setText(StringResolver.getString(StringResolver.StringKey.yuan));
		unit.setTextColor(0xFF4C4C4C);
		unit.setPadding(DensityUtil.dipToPx(activity, 4f), 0, 0, 0);
		row.addView(unit, new LayoutParams(0, -2, 1f));
		row.addView(PayFloatFixAmount.serviceLink(activity, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAction(65294, v);
				}
			}
		}));
		addView(row);
		tips = new TextView(activity);
		tips.setId(PayViewId.PAY_FLOAT_UNFIX_TIPS.ordinal());
		tips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleTextSize(activity, 13.3f));
		addView(tips);
		editor.addTextChangedListener(new TextWatcherAdapter() {
			@Override
			public void afterTextChanged(Editable s) {
				if (listener != null) {
					listener.onAction(65287, editor);
				}
			}
		});
	}

	public void setListener(PayActionListener listener) {
		this.listener = listener;
	}

	public void setTips(String text, int color) {
		tips.setText(text);
		tips.setTextColor(color);
	}

	/** "X元兑换Y<product>" for the amount typed, at rate (the type's own when 0 or less). */
	public void setExchangeTips(QiHooPayType payType, String product, float rate) {
		long yuan = DensityUtil.parseLong(getAmountText());
		long count = (long) (yuan * (rate > 0 ? rate : payType.rate));
		setTips(yuan + StringResolver.getString(StringResolver.StringKey.exchange_from_renminbi) + count
				+ (product == null ? "" : product), 0xFF4C4C4C);
	}

	public void setDefaultAmount(String amount) {
		editor.setText(amount);
		editor.setSelection(editor.getText().length());
	}

	public String getAmountText() {
		return editor.getText().toString();
	}

	/** Keeps what was typed; shows what it buys under the intent's product and rate. */
	public void refresh(Activity activity, Intent intent) {
		if (listener != null) {
			listener.onAction(65287, editor);
		}
	}
}

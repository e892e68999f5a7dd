package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;

/**
 * One post of a question's thread: who wrote it (extra 0 the user, else customer service) and
 * when, its text, and a mark to tap when it carries a picture (flag).
 */
public class RepliedListItemView extends LinearLayout {
	private final TextView headTv;
	private final TextView contentTv;
	private final TextView attachTv;

	public RepliedListItemView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		int padding = DensityUtil.dipToPx(context, 10);
		setPadding(padding, padding, padding, padding);
		headTv = text(context, Color.GRAY, 12f);
		contentTv = text(context, Color.BLACK, 13.3f);
		attachTv = text(context, 0xff3588b7, 13.3f);
		attachTv.setText("[图片] 点击查看");
		addView(headTv);
		addView(contentTv);
		addView(attachTv);
	}

	private static TextView text(Context context, int color, float size) {
		TextView view = new TextView(context);
		view.setTextColor(color);
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleTextSize(context, size));
		return view;
	}

	public final RepliedListItemView bind(Question q) {
		headTv.setText((q.extra == 0 ? "我" : "客服") + "  " + q.pubTime);
		contentTv.setText(q.content);
		attachTv.setVisibility(q.flag ? VISIBLE : GONE);
		setBackgroundColor(q.extra == 0 ? 0xfff7f7f7 : 0xffeaf3fb);
		return this;
	}
}

package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

/**
 * Base of the pay screens' parts built in code. setMode keeps the layout mode (0xFF01 portrait,
 * 0xFF02 landscape) and builds the part for it through buildLayout.
 */
public abstract class APayWidget extends RelativeLayout {
	protected PayResources resources;
	/** The log tag of the part. */
	protected String tag;
	protected int mode;

	public APayWidget(Context context) {
		super(context);
		resources = PayResources.getInstance(context);
		tag = getClass().getSimpleName();
	}

	public void setMode(int mode) {
		this.mode = mode;
		buildLayout(mode);
	}

	/** Builds the children for mode; parts that build themselves elsewhere keep it empty. */
	public void buildLayout(int mode) {
	}

	protected float scaleTextSize(float size) {
		return DensityUtil.scaleTextSize(getContext(), size);
	}

	protected float scaleSize(float size) {
		return scaleTextSize(size);
	}

	/** Where view sits inside ancestor: out[0] left, out[1] top, in pixels. */
	public static void getRelativeLocation(View view, View ancestor, int[] out) {
		int x = 0;
		int y = 0;
		View current = view;
		while (current != null && current != ancestor) {
			x += current.getLeft() - current.getScrollX();
			y += current.getTop() - current.getScrollY();
			current = current.getParent() instanceof View ? (View) current.getParent() : null;
		}
		out[0] = x;
		out[1] = y;
	}
}

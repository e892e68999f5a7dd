/*
 * Wraps ScrollView to tell a listener about height changes, and fills the viewport so short
 * content still spans the full height.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.widget.ScrollView;

/** A ScrollView that reports its height changes (the soft keyboard opening or closing). */
public class PayScrollView extends ScrollView {
	public interface OnSizeChangedListener {
		void onSizeChanged(int newHeight, int oldHeight);
	}

	private OnSizeChangedListener listener;

	public PayScrollView(Context context) {
		super(context);
		setFillViewport(true);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// An old height of 0 is the first layout, not a resize, so it is skipped. For example, 0
		// to 800 is ignored, while 800 to 500 reports (500, 800).
		if (listener != null && oldh != 0) {
			listener.onSizeChanged(h, oldh);
		}
	}
}

package com.qihoo.gamecenter.sdk.login.plugin.component;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The bind screens' root. The window resizes it when the soft keyboard opens; it then brings the
 * field being typed in back into view.
 */
public class ResizeRelativeLayout extends RelativeLayout {
	public ResizeRelativeLayout(Context context) {
		super(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		final View focus = findFocus();
		if (focus != null && h < oldh) {
			post(new Runnable() {
				@Override
				public void run() {
					focus.requestRectangleOnScreen(new Rect(0, 0, focus.getWidth(), focus.getHeight()));
				}
			});
		}
	}
}

package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.view.View;

import com.qihoo.gamecenter.sdk.pay.res.PayResources;

/** A small check box drawn with the pay table's chosen / not chosen marks. */
public class CustomCheckBox extends View {
	private boolean checked;

	public CustomCheckBox(Context context) {
		super(context);
		setChecked(false, false);
	}

	public boolean isChecked() {
		return checked;
	}

	/** Sets the mark; notify redraws it at once. */
	public void setChecked(boolean checked, boolean notify) {
		this.checked = checked;
		setBackground(PayResources.getDrawable(checked ? 0x40000069 : 0x4000006A));
		if (notify) {
			invalidate();
		}
	}

	/** Flips the mark, then runs after (may be null). */
	public void toggle(Runnable after) {
		setChecked(!checked, true);
		if (after != null) {
			after.run();
		}
	}
}

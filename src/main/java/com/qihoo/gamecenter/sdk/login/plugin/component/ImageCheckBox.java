package com.qihoo.gamecenter.sdk.login.plugin.component;

import android.content.Context;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.login.plugin.theme.ThemeHelper;

/**
 * A check box drawn as an image: an orange box with a tick when checked, an empty box when not.
 * A click turns it over before the click listener runs.
 */
public class ImageCheckBox extends ImageView {
	private boolean checked;

	public ImageCheckBox(Context context) {
		super(context);
		setClickable(true);
		setScaleType(ScaleType.FIT_XY);
		setChecked(false);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		setImageDrawable(checked ? ThemeHelper.shape(0xFFFF7F16, 0, 2, 12, 12, "v", 0xFFFFFFFF)
				: ThemeHelper.shape(0xFFFFFFFF, 0xFF8A8A8A, 2, 12, 12, null, 0));
	}

	public boolean isChecked() {
		return checked;
	}

	public boolean isAgreed() {
		return isChecked();
	}

	@Override
	public boolean performClick() {
		setChecked(!checked);
		return super.performClick();
	}
}

/*
 * Lays out an icon and a text either side by side or stacked, with the text taking the spare
 * space. setIconPosition must run first: it builds both child views, and until then every other
 * setter finds no child and does nothing. Icon size and margin can be changed afterwards through
 * the image setters, which reapply the icon's layout params.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

/**
 * 通用类，用于显示带有图标的文本。可设置图像的位置，及文本的样式
 */
public class PayImgTextView extends LinearLayout {
	private int iconPosition;
	private ImageView iconView;
	private TextView titleText;
	protected PayResources resHelper;

	public PayImgTextView(Context context) {
		super(context);
		resHelper = PayResources.getInstance(context);

		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	/**
	 * 按指定的位置显示文字和图标
	 */
	public final void setIconPosition(int position) {
		// Clears earlier children so repeated calls don't stack views. A position whose absolute
		// value is 65281 stacks vertically and any other lays out horizontally; a position of zero
		// or more puts the icon first, a negative one puts the text first.
		removeAllViews();
		this.iconPosition = position;
		setOrientation(Math.abs(position) == 65281 ? VERTICAL : HORIZONTAL);

		LinearLayout.LayoutParams iconViewParams = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.WRAP_CONTENT,
		        LinearLayout.LayoutParams.WRAP_CONTENT);

		iconView = new ImageView(getContext());
		iconView.setLayoutParams(iconViewParams);

		LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the text take whatever width or height the icon leaves.
		textViewParams.weight = 1.0f;

		titleText = new TextView(getContext());
		titleText.setGravity(Gravity.CENTER_VERTICAL);
		titleText.setLayoutParams(textViewParams);

		if (position >= 0) {
			addView(iconView);
			addView(titleText);
		} else {
			addView(titleText);
			addView(iconView);
		}
	}

	public void setEllipsize(TextUtils.TruncateAt ellipsisType) {
		if (null != titleText) {
			titleText.setEllipsize(ellipsisType);
		}
	}

	public void setImageDrawable(Drawable drawable) {
		setImageDrawable(drawable, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}

	public void setImageDrawable(Drawable drawable, int viewWidth,
			int viewHeight) {
		// A null drawable hides the icon instead of clearing it; before setIconPosition nothing
		// happens at all.
		if (iconView == null || drawable == null) {
			if (iconView != null) {
				iconView.setVisibility(View.GONE);
			}
		} else {
			iconView.setVisibility(View.VISIBLE);
			iconView.setImageDrawable(drawable);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					viewWidth, viewHeight);
			// Only iconPosition 65282 gets a 5dp gap to the right of the icon; the new params
			// replace any margin set earlier.
			if (iconPosition == 65282) {
				layoutParams.rightMargin = DensityUtil.dip2px(getContext(), 5);
			}
			updateViewLayout(iconView, layoutParams);
		}
	}

	public void setImageMargin(int left, int... margins) {
		if (iconView != null) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iconView
					.getLayoutParams();
			// Only left is read, and it becomes the icon's right margin; values passed in margins
			// are not used. The existing params object is changed and applied again.
			layoutParams.rightMargin = left;
			updateViewLayout(iconView, layoutParams);
		}
	}

	public void setImageRes(int drawableId) {
		setImageDrawable(PayResources.getDrawable(drawableId));
	}

	public void setImgScaleType(ImageView.ScaleType scaleType) {
		if (null != iconView) {
			iconView.setScaleType(scaleType);
		}
	}

	public void setSingleLine() {
		if (null != titleText) {
			titleText.setSingleLine();
		}
	}

	public void setSingleLine(boolean singleLine) {
		if (null != titleText) {
			titleText.setSingleLine(singleLine);
		}
	}

	public void setText(CharSequence text) {
		if (null != titleText) {
			titleText.setText(text);
		}
	}

	public void setTextColor(int color) {
		if (titleText != null) {
			titleText.setTextColor(color);
		}
	}

	public void setTextColor(ColorStateList colors) {
		if (null != titleText) {
			titleText.setTextColor(colors);
		}
	}

	public void setTextSize(float size) {
		if (null != titleText) {
			titleText.setTextSize(size);
		}
	}

	public void setTextSize(int unit, float size) {
		if (null != titleText) {
			titleText.setTextSize(unit, size);
		}
	}
}

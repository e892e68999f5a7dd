/*
 * Shows an image followed by a text label in one centred horizontal row. buildViews must run
 * before the other methods take effect: until then the image and text views are null and every
 * setter silently does nothing. The image setters show the drawable at the given size with a 5dp
 * gap to the text, or hide the image when the drawable is null. The text setters forward to the
 * inner TextView.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.support.theme.ThemeHelper;

public class PayImgTextView extends LinearLayout {
	private ImageView imageView;
	private TextView textView;
	protected ThemeHelper styler;

	public PayImgTextView(Context context) {
		super(context);
		this.styler = ThemeHelper.getInstance(context);

		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

    public final void buildViews() {
        // Each call discards the previous image and text views and creates new ones, losing any
        // earlier text, drawable and styling.
        removeAllViews();
        // This value makes setImageDrawable add the right margin; with it the test below is false
        // and the row stays horizontal.
        imageAlignment = 65282;

        if (Math.abs(65282) == 65281) {
            setOrientation(LinearLayout.VERTICAL);
        } else {
            setOrientation(LinearLayout.HORIZONTAL);
        }

        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView = new ImageView(getContext());
        imageView.setLayoutParams(imageLayoutParams);

        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the text take the width the image leaves.
        textLayoutParams.weight = 1;

        textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setLayoutParams(textLayoutParams);

        addView(imageView);
        addView(textView);
    }

	private int imageAlignment;

    public void setEllipsize(TextUtils.TruncateAt at) {
		if (textView != null) {
			textView.setEllipsize(at);
		}
	}

	public void setImageDrawable(Drawable d) {
		// -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the image keeps its intrinsic size.
		setImageDrawable(d, -2, -2);
	}

	public void setImageDrawable(Drawable d, int width, int height) {
		// A null drawable hides the image with GONE so the text takes its space.
		if (imageView != null && d != null) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(d);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					width, height);
			// Fresh params replace any margin from setImageMargin; the 5dp right margin is
			// restored on each call.
			if (imageAlignment == 65282) {
				layoutParams.rightMargin = DensityUtil.dpToPx(getContext(), 5);
			}
			updateViewLayout(imageView, layoutParams);
		} else {
			if (imageView != null) {
				imageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Changes only the right margin, in pixels, keeping the image's current width and height.
	 */
	public void setImageMargin(int marginRight, int... otherMargins) {
		if (imageView != null) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView
					.getLayoutParams();
			layoutParams.rightMargin = marginRight;
			updateViewLayout(imageView, layoutParams);
		}
	}

	/**
	 * resId goes through ThemeHelper.getDrawable; a null result hides the image.
	 */
	public void setImageRes(int resId) {
		setImageDrawable(ThemeHelper.getDrawable(resId));
	}

	public void setImgScaleType(ImageView.ScaleType type) {
		if (imageView != null) {
			imageView.setScaleType(type);
		}
	}

	public void setSingleLine() {
		if (textView != null) {
			textView.setSingleLine();
		}
	}

	public void setSingleLine(boolean isSingleLine) {
		if (textView != null) {
			textView.setSingleLine(isSingleLine);
		}
	}

	public void setText(CharSequence text) {
		if (textView != null) {
			textView.setText(text);
		}
	}

	public void setTextColor(int color) {
		if (textView != null) {
			textView.setTextColor(color);
		}
	}

	public void setTextColor(ColorStateList colors) {
		if (textView != null) {
			textView.setTextColor(colors);
		}
	}

	public void setTextSize(float size) {
		if (textView != null) {
			textView.setTextSize(size);
		}
	}

	public void setTextSize(int unit, float size) {
		if (textView != null) {
			textView.setTextSize(unit, size);
		}
	}
}

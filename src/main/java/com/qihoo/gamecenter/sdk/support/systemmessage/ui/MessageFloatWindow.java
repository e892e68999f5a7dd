/*
 * Builds a rounded, semi-transparent vertical panel with two text rows from one FloatMessage: its
 * title in yellow and its content in white. A click passes the panel's own context and that
 * message to the listener given at construction. After release() the listener is null, so later
 * taps reach nothing.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.support.systemmessage.FloatMessage;

/**
 * The popup over the game showing one system message, its title and first line; a tap hands the
 * message to the OnFloatClickListener.
 */
public class MessageFloatWindow extends LinearLayout {
	public interface OnFloatClickListener {
		void onFloatClick(Context context, FloatMessage message);
	}

	private OnFloatClickListener listener;

	public MessageFloatWindow(Context context, final FloatMessage message, OnFloatClickListener clickListener) {
		super(context);
		this.listener = clickListener;
		setOrientation(VERTICAL);
		int padding = DensityUtil.dp(context, 10);
		setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xe02e2a3a);
		background.setCornerRadius(DensityUtil.dp(context, 6));
		setBackgroundDrawable(background);
		addView(text(context, message.title, 0xffffca22, 15));
		addView(text(context, message.content, Color.WHITE, 13));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// release() sets listener to null, so this check turns a tap arriving afterwards
				// into a no-op.
				if (listener != null) {
					listener.onFloatClick(getContext(), message);
				}
			}
		});
	}

	/**
	 * Each row is single-line and cut with an ellipsis at the end, so a long title or content
	 * keeps the popup two rows tall.
	 */
	private static TextView text(Context context, String text, int color, float size) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(color);
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		view.setSingleLine();
		view.setEllipsize(TextUtils.TruncateAt.END);
		return view;
	}

	/** Drops the listener once the popup is gone. */
	public void release() {
		listener = null;
		setOnClickListener(null);
	}
}

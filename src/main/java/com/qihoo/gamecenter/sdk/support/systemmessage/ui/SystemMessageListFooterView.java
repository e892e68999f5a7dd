package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

/**
 * The last row of the message list while more pages follow: "loading" while one loads, else a
 * retry that a tap turns into the next load.
 */
public class SystemMessageListFooterView extends TextView {
	public interface Callback {
		void onLoadMore();
	}

	private Callback callback;

	public SystemMessageListFooterView(Context context, int width, int height) {
		super(context);
		setLayoutParams(new AbsListView.LayoutParams(width, height));
		setGravity(Gravity.CENTER);
		setTextColor(0xffffca22);
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onLoadMore();
				}
			}
		});
		showLoading();
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void showLoading() {
		setText("正在加载…");
		setEnabled(false);
	}

	public void showRetry() {
		setText("加载失败，点击重试");
		setEnabled(true);
	}
}

package com.qihoo.gamecenter.sdk.common.web.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;

/**
 * What a web page shows when it could not be opened: a message and a refresh button. A tap (or
 * the network coming back, see NetworkChangeController) asks the RefreshCallback to load again;
 * the button then waits until resetView.
 */
public class NotOpenView extends LinearLayout {
	public interface RefreshCallback {
		void onRefresh();
	}

	private final TextView message;
	private final CustButton refreshButton;
	private RefreshCallback callback;

	public NotOpenView(Activity activity) {
		super(activity);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.WHITE);
		message = new TextView(activity);
		message.setTextColor(0xff4c4c4c);
		message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleTextSize(activity, 14.7f));
		addView(message);
		refreshButton = new CustButton(activity);
		refreshButton.setText("刷新");
		refreshButton.setTextColor(Color.WHITE);
		refreshButton.setup();
		refreshButton.setOnClickListener(v -> refresh());
		LayoutParams params = new LayoutParams(DensityUtil.dipToPx(activity, 120), LayoutParams.WRAP_CONTENT);
		params.topMargin = DensityUtil.dipToPx(activity, 15);
		addView(refreshButton, params);
		resetView();
	}

	public void setOnRefreshWebview(RefreshCallback refreshCallback) {
		callback = refreshCallback;
	}

	/** Back to the failed state: the message and a refresh button that can be tapped. */
	public void resetView() {
		message.setText("网页打开失败，请检查网络后刷新");
		refreshButton.setEnabled(true);
	}

	/** Loads the page again, once until the next resetView. */
	public void refresh() {
		if (callback != null && refreshButton.isEnabled()) {
			refreshButton.setEnabled(false);
			message.setText("正在刷新…");
			callback.onRefresh();
		}
	}
}

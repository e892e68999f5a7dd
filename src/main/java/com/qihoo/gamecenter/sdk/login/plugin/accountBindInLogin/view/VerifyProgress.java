/*
 * Full-screen translucent overlay that centres a ProgressView and switches between a tips mode and
 * a loading mode, or hides itself. The visible field follows each of these calls.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.login.plugin.component.ProgressView;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;

public class VerifyProgress extends RelativeLayout {
	private ProgressView progressView;
	private boolean visible;

	public VerifyProgress(Context context, String accountType) {
		super(context);
		setLayoutParams(new LayoutParams(-1, -1));
		// Alpha 80 out of 255 dims the screen; being clickable makes the overlay consume taps so
		// views beneath it do not react.
		setBackgroundColor(Color.argb(80, 40, 40, 40));
		setGravity(Gravity.CENTER);
		setClickable(true);
		progressView = new ProgressView(context);
		progressView.setLayoutParams(new LinearLayout.LayoutParams(UiUtils.dip2px(context, 320), -2));
		addView(progressView);
		visible = false;
	}

	public final void hide() {
		setVisibility(View.GONE);
		progressView.hideProgress();
		visible = false;
	}

	public final void showTips(String text) {
		progressView.showProgress();
		progressView.setViewTips(text);
		setVisibility(View.VISIBLE);
		visible = true;
	}

	public final void showLoading(String text) {
		progressView.showLoading();
		progressView.setViewTips(text);
		setVisibility(View.VISIBLE);
		visible = true;
	}
}

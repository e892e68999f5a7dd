/*
 * Builds a centred horizontal box with a spinner image followed by a text line, padded 16 dp on
 * each side. The spinner turns only between start and stop, and showProgress and hideProgress
 * simply call those two. showLoading stops the spinner and removes it, leaving only the text; a
 * later start shows it again.
 */
package com.qihoo.gamecenter.sdk.login.plugin.component;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.theme.ThemeHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;
import com.qihoo.gamecenter.sdk.login.plugin.utils.TextSizes;

/**
 * The box of a progress overlay: a turning spinner and the text of what is going on.
 */
public class ProgressView extends LinearLayout {
	private final ImageView spinner;
	private final TextView tips;

	public ProgressView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		int padding = UiUtils.dp(context, 16);
		setPadding(padding, padding, padding, padding);
		ThemeHelper.applyBackground(this, -1073741797);
		spinner = new ImageView(context);
		ThemeHelper.setImage(spinner, 1073741871);
		// The spinner is 25 dp square, with an 8 dp gap before the text.
		LayoutParams spinnerParams = new LayoutParams(UiUtils.dp(context, 25), UiUtils.dp(context, 25));
		spinnerParams.rightMargin = UiUtils.dp(context, 8);
		addView(spinner, spinnerParams);
		tips = new TextView(context);
		tips.setTextColor(Color.DKGRAY);
		tips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.normal);
		addView(tips);
	}

	public void setViewTips(String text) {
		tips.setText(text);
	}

	/** Turns the spinner. */
	public void start() {
		// Pivoting at half of the view's own width and height turns it about its centre. It makes
		// one linear turn per 1000 ms and repeats until stop clears it.
		RotateAnimation turn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		turn.setRepeatCount(Animation.INFINITE);
		turn.setDuration(1000);
		turn.setInterpolator(new LinearInterpolator());
		// Needed because showLoading may have set the spinner to GONE.
		spinner.setVisibility(VISIBLE);
		spinner.startAnimation(turn);
	}

	public void showProgress() {
		start();
	}

	public void stop() {
		spinner.clearAnimation();
	}

	public void hideProgress() {
		stop();
	}

	/** Text only, no spinner. */
	public void showLoading() {
		stop();
		// clearAnimation alone would leave a still spinner showing; GONE also drops its space and
		// margin, so the text sits centred.
		spinner.setVisibility(GONE);
	}
}

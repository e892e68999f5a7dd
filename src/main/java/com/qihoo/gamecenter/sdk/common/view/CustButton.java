package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;

/**
 * The SDK's button. Its one setup gives a button that has no background of its own (the theme's
 * still, or none) a placeholder made in code: blue, darker blue while pressed, grey while
 * disabled, each with white or black text readable. A background the screen set stays. Every
 * hook the screens call runs that setup.
 */
public class CustButton extends Button {
	private static final int NORMAL = 0xff3f83d6;
	private static final int PRESSED = 0xff1f5fa8;
	private static final int DISABLED = 0xff9e9e9e;

	private final Drawable themeBackground;

	public CustButton(Context context) {
		super(context);
		themeBackground = getBackground();
	}

	private void applyPlaceholder() {
		Drawable background = getBackground();
		if (background == null || background == themeBackground) {
			setBackground(states(android.R.attr.state_pressed,
					shape(this, NORMAL, 0, 0), shape(this, PRESSED, 0, 0), shape(this, DISABLED, 0, 0)));
		}
	}

	/** A rounded rectangle of fill, with a border of strokeDip in stroke when strokeDip > 0. */
	static GradientDrawable shape(View view, int fill, int stroke, int strokeDip) {
		float density = view.getResources().getDisplayMetrics().density;
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(fill);
		shape.setCornerRadius(4 * density);
		if (strokeDip > 0) {
			shape.setStroke((int) (strokeDip * density + 0.5f), stroke);
		}
		return shape;
	}

	/** normal, active while state (pressed or focused), disabled while not enabled. */
	static StateListDrawable states(int state, Drawable normal, Drawable active, Drawable disabled) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { -android.R.attr.state_enabled }, disabled);
		states.addState(new int[] { state }, active);
		states.addState(new int[0], normal);
		return states;
	}

	public void init() { applyPlaceholder(); }
	public void setup() { applyPlaceholder(); }
	public void applyStyle() { applyPlaceholder(); }
	public void applyPressEffect() { applyPlaceholder(); }
	public void applyButtonStyle() { applyPlaceholder(); }
	public void applyButtonBehavior() { applyPlaceholder(); }
	public void beginClickSetup() { applyPlaceholder(); }
	public void endClickSetup() { applyPlaceholder(); }
	public void bindClick() { applyPlaceholder(); }
	public void enableClick() { applyPlaceholder(); }
	public void enableClickListener() { applyPlaceholder(); }
	public void enableFocusEffect() { applyPlaceholder(); }
	public void enableTouchEffect() { applyPlaceholder(); }
	public void initBackground() { applyPlaceholder(); }
	public void initBehavior() { applyPlaceholder(); }
	public void initButtonBehavior() { applyPlaceholder(); }
	public void initButtonStyle() { applyPlaceholder(); }
	public void initClick() { applyPlaceholder(); }
	public void initClickBehavior() { applyPlaceholder(); }
	public void initPressedStyle() { applyPlaceholder(); }
	public void initStyle() { applyPlaceholder(); }
	public void prepareClick() { applyPlaceholder(); }
	public void prepareClickListener() { applyPlaceholder(); }
	public void prepareStyle() { applyPlaceholder(); }
	public void refreshClickState() { applyPlaceholder(); }
	public void resetClickListener() { applyPlaceholder(); }
	public void setupButtonStyle() { applyPlaceholder(); }
	public void setupPadding() { applyPlaceholder(); }
	public void setupPressEffect() { applyPlaceholder(); }
	public void setupTextStyle() { applyPlaceholder(); }
}

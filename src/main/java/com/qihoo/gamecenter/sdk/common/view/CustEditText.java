/*
 * Builds the field's look and optional clear control in code. All public hooks funnel into
 * applyPlaceholder, which gives the same result however often it runs. Once the icon exists,
 * updateClearIcon shows or hides it on each text or focus change, and onTouchEvent turns a tap on
 * the shown icon into emptying the field, which then hides it.
 */
package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * The SDK's input field. Its one setup gives a field that has no background of its own (the
 * theme's still, or none) a placeholder made in code: white with a grey border, a blue border
 * while focused, grey while disabled, dark text readable on each. A background the screen set
 * stays. The setupClear hooks also give it a clear icon (a grey dot at its end, shown while the
 * focused field holds text) that empties the field when tapped. Every hook the screens call runs
 * that setup.
 */
public class CustEditText extends EditText {
	/**
	 * Captured at construction so applyPlaceholder can tell a theme background from one a screen
	 * set later: only this identical object counts as the theme's.
	 */
	private final Drawable themeBackground;
	/**
	 * Null until a setupClear hook runs; while null, updateClearIcon does nothing and onTouchEvent
	 * defers to EditText.
	 */
	private Drawable clearIcon;

	public CustEditText(Context context) {
		super(context);
		themeBackground = getBackground();
	}

	private void applyPlaceholder(boolean withClearIcon) {
		Drawable background = getBackground();
		// After the first replacement the background is the placeholder itself, neither null nor
		// the theme's, so later hooks leave it alone and the setup can run any number of times.
		if (background == null || background == themeBackground) {
			// Focused gets a 2dp blue border instead of 1dp grey; disabled is matched first in
			// states(), so a disabled field keeps the grey fill even while focused.
			setBackground(CustButton.states(android.R.attr.state_focused, CustButton.shape(this, 0xffffffff, 0xffc8c8c8, 1),
					CustButton.shape(this, 0xffffffff, 0xff3f83d6, 2), CustButton.shape(this, 0xffe6e6e6, 0xffc8c8c8, 1)));
		}
		// The null check keeps a second setupClear call from making another icon.
		if (withClearIcon && clearIcon == null) {
			// 16dp cast down to pixels: density 2 gives 32, density 1.5 gives 24, density 2.75
			// gives 44.
			int size = (int) (16 * getResources().getDisplayMetrics().density);
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(0xff9e9e9e);
			// setCompoundDrawables draws with the drawable's own bounds, and a GradientDrawable
			// without a size has none, so the bounds set here fix the icon's size.
			dot.setBounds(0, 0, size, size);
			clearIcon = dot;
			updateClearIcon();
		}
	}

	private void updateClearIcon() {
		if (clearIcon != null) {
			Drawable[] drawables = getCompoundDrawables();
			// Visible only while the field has focus and is not empty; leaving the field or
			// clearing it hides the icon.
			boolean shown = isFocused() && length() > 0;
			// Left, top and bottom drawables are passed through unchanged; only the right slot is
			// replaced, with the icon or with nothing.
			setCompoundDrawables(drawables[0], drawables[1], shown ? clearIcon : null, drawables[3]);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		// Also runs for the clear tap's setText, which hides the icon again.
		updateClearIcon();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previous) {
		super.onFocusChanged(focused, direction, previous);
		updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the release of a tap while the icon is shown, anywhere from the icon's left edge to
		// the view's right edge: with width 300px, right padding 20px and a 32px icon, x from 248
		// up.
		if (clearIcon != null && getCompoundDrawables()[2] == clearIcon && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Each hook below runs the same repeatable setup without the clear icon, except
	 * setupClearAction and setupClearIcon, which also add it; screens may call them in any number
	 * and order.
	 */
	public void init() { applyPlaceholder(false); }
	public void setup() { applyPlaceholder(false); }
	public void applyStyle() { applyPlaceholder(false); }
	public void applyFocusEffect() { applyPlaceholder(false); }
	public void applyInputStyle() { applyPlaceholder(false); }
	public void applyInputBehavior() { applyPlaceholder(false); }
	public void attachEditorAction() { applyPlaceholder(false); }
	public void attachFocus() { applyPlaceholder(false); }
	public void beginEditorActionSetup() { applyPlaceholder(false); }
	public void endEditorActionSetup() { applyPlaceholder(false); }
	public void beginFocusChangeSetup() { applyPlaceholder(false); }
	public void endFocusChangeSetup() { applyPlaceholder(false); }
	public void beginTextChangedSetup() { applyPlaceholder(false); }
	public void endTextChangedSetup() { applyPlaceholder(false); }
	public void bindEditorAction() { applyPlaceholder(false); }
	public void bindFocusChange() { applyPlaceholder(false); }
	public void bindTextChanged() { applyPlaceholder(false); }
	public void enableEditorAction() { applyPlaceholder(false); }
	public void enableEditorActionListener() { applyPlaceholder(false); }
	public void enableFocusChange() { applyPlaceholder(false); }
	public void enableFocusChangeListener() { applyPlaceholder(false); }
	public void enableFocusListener() { applyPlaceholder(false); }
	public void enableFocusEffect() { applyPlaceholder(false); }
	public void enableTextChange() { applyPlaceholder(false); }
	public void enableTextChangedListener() { applyPlaceholder(false); }
	public void enableTextWatcher() { applyPlaceholder(false); }
	public void enableTouchEffect() { applyPlaceholder(false); }
	public void initBackground() { applyPlaceholder(false); }
	public void initBehavior() { applyPlaceholder(false); }
	public void initCursor() { applyPlaceholder(false); }
	public void initCursorStyle() { applyPlaceholder(false); }
	public void initEditorAction() { applyPlaceholder(false); }
	public void initEditorActionListener() { applyPlaceholder(false); }
	public void initFocusBehavior() { applyPlaceholder(false); }
	public void initFocusChange() { applyPlaceholder(false); }
	public void initFocusListener() { applyPlaceholder(false); }
	public void initFocusStyle() { applyPlaceholder(false); }
	public void initImeAction() { applyPlaceholder(false); }
	public void initImeStyle() { applyPlaceholder(false); }
	public void initInputStyle() { applyPlaceholder(false); }
	public void initKeyListener() { applyPlaceholder(false); }
	public void initSelection() { applyPlaceholder(false); }
	public void initStyle() { applyPlaceholder(false); }
	public void initTextBehavior() { applyPlaceholder(false); }
	public void initTextChange() { applyPlaceholder(false); }
	public void initTextStyle() { applyPlaceholder(false); }
	public void initTextWatcher() { applyPlaceholder(false); }
	public void prepareDoneAction() { applyPlaceholder(false); }
	public void prepareEditorAction() { applyPlaceholder(false); }
	public void prepareEditorActionListener() { applyPlaceholder(false); }
	public void prepareEditorListener() { applyPlaceholder(false); }
	public void prepareFocus() { applyPlaceholder(false); }
	public void prepareFocusChange() { applyPlaceholder(false); }
	public void prepareFocusChangeListener() { applyPlaceholder(false); }
	public void prepareFocusListener() { applyPlaceholder(false); }
	public void prepareLastInput() { applyPlaceholder(false); }
	public void prepareMaskedInput() { applyPlaceholder(false); }
	public void prepareReadOnlyInput() { applyPlaceholder(false); }
	public void prepareTextChange() { applyPlaceholder(false); }
	public void prepareTextChanged() { applyPlaceholder(false); }
	public void prepareTextChangedListener() { applyPlaceholder(false); }
	public void prepareTextListener() { applyPlaceholder(false); }
	public void prepareTextWatcher() { applyPlaceholder(false); }
	public void refreshEditorState() { applyPlaceholder(false); }
	public void refreshFocusState() { applyPlaceholder(false); }
	public void refreshTextState() { applyPlaceholder(false); }
	public void resetEditorActionListener() { applyPlaceholder(false); }
	public void resetFocusListener() { applyPlaceholder(false); }
	public void resetTextWatcher() { applyPlaceholder(false); }
	public void setupClearAction() { applyPlaceholder(true); }
	public void setupClearIcon() { applyPlaceholder(true); }
	public void setupCursor() { applyPlaceholder(false); }
	public void setupInputFilter() { applyPlaceholder(false); }
	public void setupInputStyle() { applyPlaceholder(false); }
	public void setupStyle() { applyPlaceholder(false); }
}

/*
 * Builds a white, rounded panel inside a transparent dialog window: a title bar with an optional
 * close button, a divider, one content frame and a bar of two buttons. init creates all of these
 * the first time it is called. Because setters go through init, they can run in any order, before
 * or after show. Content setters replace whatever the frame held, and button setters fill the
 * fixed negative or positive slot. show turns a refused window into the showFailed flag instead of
 * an exception.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

/**
 * The pay screens' dialog: a panel with a title bar (a cancel button at its right when asked
 * for), a content area (a view, a message or a scrolling detail text) and a bar of a negative
 * and a positive button. A button runs its listener, then closes the dialog. A button given no
 * text shows its role ("取消" / "确定").
 */
public class PayDialog extends Dialog {
	private LinearLayout panel;
	private LinearLayout titleBar;
	private TextView titleView;
	private CancelButton cancelButton;
	private FrameLayout contentFrame;
	private LinearLayout buttonBar;
	private Button negativeButton;
	private Button positiveButton;
	/**
	 * show sets this false before each attempt and true when the window token is refused;
	 * isShowFailed reads it.
	 */
	private boolean showFailed;

	/** The title bar's button that cancels the dialog (the cancel listener hears it). */
	final class CancelButton extends TextView {
		CancelButton(Context context) {
			super(context);
			setText("×");
			setGravity(Gravity.CENTER);
			setTextColor(0xFF757575);
			setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleTextSize(context, 20f));
			setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					// This calls cancel rather than dismiss, so a cancel listener set on the
					// dialog is notified before it closes.
					PayDialog.this.cancel();
				}
			});
		}
	}

	public PayDialog(Context context) {
		super(context);
		// This must come before any content view is set, because requestWindowFeature is rejected
		// once content exists; init sets the content later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/** Builds the panel once; every other setter calls it first. */
	public void init() {
		// panel marks that everything below has been built, so repeated calls return at once.
		if (panel != null) {
			return;
		}
		Context context = getContext();
		int pad = DensityUtil.dipToPx(context, 10f);
		panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		// The 6 dp corners show because the window's own background is made transparent at the end
		// of init.
		background.setCornerRadius(DensityUtil.dipToPx(context, 6f));
		panel.setBackground(background);

		titleBar = new LinearLayout(context);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		// The right padding is half the others, for example 5 dp against 10 dp, which keeps the
		// close button near the edge.
		titleBar.setPadding(pad, pad, pad / 2, pad);
		titleView = new TextView(context);
		titleView.setTextColor(0xFF333333);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleTextSize(context, 16f));
		// Width 0 with weight 1 lets the title take all the space the 28 dp close button leaves.
		titleBar.addView(titleView, new LinearLayout.LayoutParams(0, -2, 1f));
		cancelButton = new CancelButton(context);
		// The close button stays hidden until setTitle(title, true).
		cancelButton.setVisibility(View.GONE);
		int size = DensityUtil.dipToPx(context, 28f);
		titleBar.addView(cancelButton, new LinearLayout.LayoutParams(size, size));
		panel.addView(titleBar, new LinearLayout.LayoutParams(-1, -2));
		View divider = new View(context);
		divider.setBackgroundColor(0xFFE0E0E0);
		panel.addView(divider, new LinearLayout.LayoutParams(-1, 1));

		contentFrame = new FrameLayout(context);
		contentFrame.setPadding(pad, pad, pad, pad);
		panel.addView(contentFrame, new LinearLayout.LayoutParams(-1, -2));

		buttonBar = new LinearLayout(context);
		buttonBar.setPadding(pad, 0, pad, pad);
		// The button bar stays GONE until bind shows it, so a dialog with no buttons has no empty
		// strip.
		buttonBar.setVisibility(View.GONE);
		panel.addView(buttonBar, new LinearLayout.LayoutParams(-1, -2));
		// The role string passed here is stored as the button's tag, where bind reads it back.
		negativeButton = createButton(buttonBar, "取消");
		positiveButton = createButton(buttonBar, "确定");
		setContentView(panel);
		// The window background is cleared after setContentView, so only the panel's own
		// background is drawn.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void initWindow() {
		init();
	}

	public void setupLayout() {
		init();
	}

	public void applyStyle() {
		init();
	}

	public void showTitleBar() {
		init();
	}

	private Button createButton(LinearLayout bar, String role) {
		Button button = new Button(getContext());
		button.setTag(role);
		button.setVisibility(View.GONE);
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleTextSize(getContext(), 14f));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, DensityUtil.dipToPx(getContext(), 40f), 1f);
		// Equal weights with 4 dp side margins split the bar evenly. A button that stays GONE
		// gives its share to the other one.
		params.leftMargin = params.rightMargin = DensityUtil.dipToPx(getContext(), 4f);
		bar.addView(button, params);
		return button;
	}

	/** The window wraps the panel. */
	public void applyWindowSize() {
		init();
		getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	public void setTitle(String title) {
		init();
		titleView.setText(title);
	}

	@Override
	public void setTitle(CharSequence title) {
		// A null title stays null rather than becoming the text "null".
		setTitle(title == null ? null : title.toString());
	}

	/** The title, with the cancel button beside it when withCancel. */
	public void setTitle(String title, boolean withCancel) {
		setTitle(title);
		// setTitle has already run init, so the close button exists here.
		cancelButton.setVisibility(withCancel ? View.VISIBLE : View.GONE);
	}

	public void setHeader(String title, boolean withCancel) {
		setTitle(title, withCancel);
	}

	public void setTitleVisible(boolean visible) {
		init();
		titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setTitleTextSize(float size) {
		init();
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}

	/** content in the content area, width by height (pixels or a LayoutParams constant). */
	public void setContent(View content, int width, int height) {
		init();
		// A view still attached to another parent is removed first, because adding a view that
		// already has a parent throws.
		ViewParent parent = content.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(content);
		}
		// Only one content view is kept; any earlier content, message or detail is replaced.
		contentFrame.removeAllViews();
		contentFrame.addView(content, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
	}

	public View createMessageView(String message, int gravity) {
		TextView text = new TextView(getContext());
		text.setText(message);
		text.setGravity(gravity);
		text.setTextColor(0xFF4C4C4C);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleTextSize(getContext(), 14f));
		int pad = DensityUtil.dipToPx(getContext(), 10f);
		// The vertical padding is double the horizontal: 10 dp sides, and 20 dp top and bottom.
		text.setPadding(pad, pad * 2, pad, pad * 2);
		return text;
	}

	public void setMessage(CharSequence message, int gravity, ViewGroup.LayoutParams params) {
		init();
		View text = createMessageView(message == null ? "" : message.toString(), gravity);
		// Only params' width and height are used, and params must not be null.
		setContent(text, params.width, params.height);
	}

	/** A longer text that scrolls inside params' size. */
	public void setDetail(CharSequence detail, LinearLayout.LayoutParams params) {
		init();
		ScrollView scroll = new ScrollView(getContext());
		TextView text = new TextView(getContext());
		text.setText(detail);
		text.setTextColor(0xFF4C4C4C);
		// This adds 4 dp between lines on top of the normal spacing, whose multiplier stays 1.
		text.setLineSpacing(DensityUtil.dipToPx(getContext(), 4f), 1f);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleTextSize(getContext(), 13.3f));
		scroll.addView(text);
		setContent(scroll, params.width, params.height);
	}

	/** The confirming button; ids are its normal, pressed and disabled backgrounds. */
	public void setPositiveButton(String text, View.OnClickListener listener, int... ids) {
		init();
		bind(positiveButton, text, listener, ids);
	}

	public void setRightButton(String text, View.OnClickListener listener, int... ids) {
		setPositiveButton(text, listener, ids);
	}

	public void setNegativeButton(String text, View.OnClickListener listener, int... ids) {
		init();
		bind(negativeButton, text, listener, ids);
	}

	public void setLeftButton(String text, View.OnClickListener listener, int... ids) {
		setNegativeButton(text, listener, ids);
	}

	public void addButton(String text, View.OnClickListener listener, int... ids) {
		// addButton fills the negative slot, so a second call replaces the first call's text and
		// listener.
		setNegativeButton(text, listener, ids);
	}

	private void bind(Button button, String text, final View.OnClickListener listener, int... ids) {
		button.setVisibility(View.VISIBLE);
		buttonBar.setVisibility(View.VISIBLE);
		// Null or empty text falls back to the role string kept in the tag.
		button.setText(TextUtils.isEmpty(text) ? (String) button.getTag() : text);
		boolean ownArt = ids != null && ids.length > 0;
		// Text is white on caller-given art or on the positive button; only the negative button
		// with default art gets dark text.
		button.setTextColor(ownArt || button == positiveButton ? Color.WHITE : 0xFF333333);
		if (ownArt) {
			// A missing pressed id reuses the normal one, and a missing disabled id uses a fixed
			// default. For example, ids {a} give (a, a, default) and ids {a, b} give (a, b,
			// default).
			PayResources.setStateBackground(button, ids[0], ids.length > 1 ? ids[1] : ids[0], ids.length > 2 ? ids[2] : 0xC000004F);
		} else if (button == positiveButton) {
			PayResources.setStateBackground(button, 0xC0000058, 0xC0000059, 0xC0000057);
		} else {
			PayResources.setStateBackground(button, 0xC0000041, 0xC0000042, 0);
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				// dismiss follows every click, whether or not a listener was given.
				dismiss();
			}
		});
	}

	public void setPositiveButtonEnabled(boolean enabled) {
		init();
		positiveButton.setEnabled(enabled);
	}

	public void setRightButtonEnabled(boolean enabled) {
		setPositiveButtonEnabled(enabled);
	}

	public void hideButtons() {
		init();
		// This hides the whole bar but leaves each button's state alone; a later bind shows the
		// bar again.
		buttonBar.setVisibility(View.GONE);
	}

	public void hideBottomBar() {
		hideButtons();
	}

	public void setBackground(int id) {
		setBackground(PayResources.getDrawable(id));
	}

	public void setBackground(Drawable drawable) {
		init();
		// This replaces the rounded white background that init drew.
		panel.setBackground(drawable);
	}

	/** Whether the last show could not open the window (its activity is gone). */
	public boolean isShowFailed() {
		return showFailed;
	}

	@Override
	public void show() {
		init();
		try {
			showFailed = false;
			super.show();
		} catch (WindowManager.BadTokenException e) {
			// BadTokenException means the window could not be attached; the exception is caught
			// here, so callers must check isShowFailed to learn that nothing appeared.
			showFailed = true;
		}
	}
}

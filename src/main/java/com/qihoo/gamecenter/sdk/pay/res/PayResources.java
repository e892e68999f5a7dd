package com.qihoo.gamecenter.sdk.pay.res;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The pay screens' image table. Ids 0x400000nn are pictures (icons), 0xC00000nn backgrounds. The
 * pictures are not shipped: each id the code uses gets a plain placeholder made here, one solid
 * shape in a colour that tells it apart (a word on the ones that act as buttons), so every
 * screen shows where each picture goes. Id 0 is "no picture".
 */
public final class PayResources {
	private static final PayResources INSTANCE = new PayResources();
	private static final SparseArray<Art> TABLE = new SparseArray<Art>();

	/** One placeholder: fill, border (0 = none), a word, its size in dip, round or not. */
	private static final class Art {
		final int fill;
		final int stroke;
		final String label;
		final int width;
		final int height;
		final boolean oval;

		Art(int fill, int stroke, String label, int width, int height, boolean oval) {
			this.fill = fill;
			this.stroke = stroke;
			this.label = label;
			this.width = width;
			this.height = height;
			this.oval = oval;
		}
	}

	private static void icon(int id, int fill, String label, boolean oval) {
		TABLE.put(id, new Art(fill, 0, label, 16, 16, oval));
	}

	private static void panel(int id, int fill, int stroke, String label) {
		TABLE.put(id, new Art(fill, stroke, label, 0, 0, false));
	}

	static {
		icon(0x40000001, 0xFFB0B0B0, "▼", false); // drop-down arrow, closed
		icon(0x40000003, 0xFFE0E0E0, "▼", false); // drop-down arrow, disabled
		icon(0x40000004, 0xFF707070, "▲", false); // drop-down arrow, open
		icon(0x4000002B, 0xFFE3F2FD, "MMYY", false); // where the expiry date is on a card
		icon(0x4000002F, 0xFFE3F2FD, "CVV2", false); // where the CVV2 is on a card
		icon(0x4000001C, 0xFFBBDEFB, "手机", false); // bind a phone
		icon(0x40000021, 0xFFE53935, "解绑", false); // unbind the card, normal
		icon(0x40000022, 0xFFB71C1C, "解绑", false); // unbind the card, pressed
		icon(0x40000027, 0xFF43A047, "✓", true); // protection on
		icon(0x4000002C, 0xFFFF8A00, "▼", false); // marker above the credit level bar
		icon(0x40000030, 0xFFE53935, null, true); // unread badge
		icon(0x40000033, 0xFFB0B0B0, "›", false); // arrow after the agreement link
		icon(0x4000003B, 0xFFBDBDBD, "×", true); // close, normal
		icon(0x4000003C, 0xFF757575, "×", true); // close, pressed
		icon(0x4000003D, 0xFFE53935, "!", true); // pay failed
		icon(0x4000003E, 0xFFCFCFCF, "×", true); // clear text, normal
		icon(0x4000003F, 0xFF8F8F8F, "×", true); // clear text, pressed
		icon(0x40000040, 0xFF43A047, "✓", true); // paid
		icon(0x40000043, 0xFF43A047, "+", false); // add a new bank card
		icon(0x40000046, 0xFF3F83D6, "支付", false); // pay logo
		icon(0x4000004C, 0xFFFF8A00, "快", true); // quick-pay badge
		icon(0x40000052, 0xFF2F5F9E, "菜单", false); // header menu
		icon(0x4000005C, 0xFFE0E0E0, "无", false); // no pay records
		icon(0x4000005D, 0xFF1E88E5, "✓", true); // order submitted
		icon(0x40000060, 0xFF90CAF9, "…", true); // loading
		icon(0x40000061, 0xFF43A047, "✓", true); // pay success
		icon(0x40000064, 0xFF26A69A, "赔", false); // compensation page
		icon(0x40000065, 0xFFFFB300, null, true); // title icon
		icon(0x40000069, 0xFF3F83D6, "●", true); // option chosen
		icon(0x4000006A, 0xFFE0E0E0, null, true); // option not chosen
		icon(0x40000080, 0xFF5C6BC0, "卡", false); // a bank's card
		panel(0xC0000000, 0xFFF2F2F2, 0, null); // account name row
		panel(0xC000001D, 0xFF2F5F9E, 0, null); // header back button, normal
		panel(0xC000001E, 0xFF1D3F6E, 0, null); // header back button, pressed
		panel(0xC0000002, 0xFFFFFFFF, 0xFFB0B0B0, null); // drop-down list
		panel(0xC0000023, 0xFFBDBDBD, 0, null); // send SMS, disabled
		panel(0xC0000024, 0xFF3F83D6, 0, "获取短信"); // send SMS
		panel(0xC0000025, 0xFFFFF3B0, 0xFFE0C060, null); // tip bubble
		panel(0xC000002D, 0xFFFFF8E1, 0xFFFFCC80, null); // credit balance panel
		panel(0xC000002E, 0xFFFFB74D, 0, null); // credit level bar
		panel(0xC0000031, 0xFFFFFFFF, 0xFFB0B0B0, null); // denomination box
		panel(0xC0000032, 0xFFEEEEEE, 0xFF8F8F8F, null); // denomination box, pressed
		panel(0xC0000034, 0xFFFFFFFF, 0xFF3F83D6, null); // input, focused
		panel(0xC0000035, 0xFFFFFFFF, 0xFFB0B0B0, null); // input
		panel(0xC0000036, 0xFF3F83D6, 0, null); // chosen pay type
		panel(0xC0000039, 0xFFFFFFFF, 0xFF9E9E9E, null); // float panel
		panel(0xC000003A, 0xFFFFEBEE, 0xFFE57373, null); // failure message
		panel(0xC0000041, 0xFFEEEEEE, 0xFFB0B0B0, "取消"); // plain button
		panel(0xC0000042, 0xFFCCCCCC, 0xFF8F8F8F, "取消"); // plain button, pressed
		panel(0xC0000044, 0xFFFFFFFF, 0xFFB0B0B0, null); // card selector
		panel(0xC0000045, 0xFFEEEEEE, 0xFF8F8F8F, null); // card selector, pressed
		panel(0xC000004B, 0xFFFFF8E1, 0xFFFFCC80, null); // amount header
		panel(0xC000004D, 0xFF3F83D6, 0, null); // chosen records tab
		panel(0xC000004E, 0xFFFF8A00, 0, "确定"); // orange button
		panel(0xC000004F, 0xFFBDBDBD, 0, "确定"); // orange button, disabled
		panel(0xC0000050, 0xFFC66A00, 0, "确定"); // orange button, pressed
		panel(0xC0000051, 0xFFFFFFFF, 0xFFB0B0B0, null); // menu panel
		panel(0xC0000054, 0xFFE0E0E0, 0, "刷新"); // refresh, disabled
		panel(0xC0000055, 0xFF3F83D6, 0, "刷新"); // refresh
		panel(0xC0000056, 0xFF1D3F6E, 0, "刷新"); // refresh, pressed
		panel(0xC0000057, 0xFFBDBDBD, 0, "支付"); // pay button, disabled
		panel(0xC0000058, 0xFFFF8A00, 0, "支付"); // pay button
		panel(0xC0000059, 0xFFC66A00, 0, "支付"); // pay button, pressed
		panel(0xC000005E, 0xFFF5F9FF, 0, null); // opened record row
		panel(0xC000005F, 0xFFFFFFFF, 0xFFD6D6D6, null); // card, phone and records box
		panel(0xC0000063, 0xE0424242, 0, null); // busy panel
		panel(0xC000006B, 0xFFEEEEEE, 0xFFD6D6D6, null); // records tab bar
		panel(0xC000006C, 0xFF3F83D6, 0, null); // header bar
	}

	private static Resources resources = Resources.getSystem();

	private PayResources() {
	}

	public static PayResources getInstance(Context context) {
		resources = context.getResources();
		return INSTANCE;
	}

	public static PayResources from(Context context) {
		return getInstance(context);
	}

	public static PayResources init(Context context) {
		return getInstance(context);
	}

	/** The placeholder of id, null for 0; an id not in the table gets a grey one. */
	public static Drawable getDrawable(int id) {
		if (id == 0) {
			return null;
		}
		Art art = TABLE.get(id);
		if (art == null) {
			art = new Art(0xFF9E9E9E, 0, null, 16, 16, false);
		}
		float density = resources.getDisplayMetrics().density;
		GradientDrawable shape = new Placeholder(art.label, art.fill);
		shape.setShape(art.oval ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
		shape.setColor(art.fill);
		if (!art.oval) {
			shape.setCornerRadius(3 * density);
		}
		if (art.stroke != 0) {
			shape.setStroke(Math.max(1, (int) density), art.stroke);
		}
		if (art.width > 0) {
			shape.setSize((int) (art.width * density + 0.5f), (int) (art.height * density + 0.5f));
		} else {
			// A background's content padding, as its stretchable picture would give.
			shape.setPadding((int) (4 * density), (int) (2 * density), (int) (4 * density), (int) (2 * density));
		}
		return shape;
	}

	public static void setBackground(View view, int id) {
		view.setBackground(getDrawable(id));
		hintWord(view, id);
		if (view instanceof ImageView) {
			describe((ImageView) view, id);
		}
	}

	/** A text view given worded art shows the word (as its hint) while it has no text of its own. */
	private static void hintWord(View view, int id) {
		Art art = TABLE.get(id);
		if (art != null && art.label != null && view instanceof TextView) {
			((TextView) view).setHint(art.label);
			((TextView) view).setHintTextColor(wordColor(art.fill));
		}
	}

	public static void applyBackground(View view, int id) {
		setBackground(view, id);
	}

	public static void setBgColor(View view, int id) {
		setBackground(view, id);
	}

	/** An image given worded art is described by the word (a button that is a picture). */
	private static void describe(ImageView image, int id) {
		Art art = TABLE.get(id);
		image.setContentDescription(art == null ? null : art.label);
	}

	public static void setBackground(View view, Drawable drawable) {
		view.setBackground(drawable);
	}

	/** A plain divider line. */
	public static void setBackground(View view) {
		view.setBackgroundColor(0xFFE0E0E0);
	}

	/**
	 * normal, pressed and a third id: the focused look of an input, the disabled look of anything
	 * else. 0 leaves that state out.
	 */
	public static void setStateBackground(View view, int normal, int pressed, int third) {
		view.setBackground(states(view instanceof EditText, getDrawable(normal), getDrawable(pressed), getDrawable(third)));
		hintWord(view, normal);
	}

	public static void setBackground(View view, int normal, int pressed, int third) {
		setStateBackground(view, normal, pressed, third);
	}

	public static void setStateDrawable(View view, int normal, int pressed, int third) {
		setStateBackground(view, normal, pressed, third);
	}

	public static void setBackgroundResources(View view, int normal, int pressed, int third) {
		setStateBackground(view, normal, pressed, third);
	}

	public static void setStateDrawables(View view, Drawable normal, Drawable pressed, Drawable third) {
		view.setBackground(states(view instanceof EditText, normal, pressed, third));
	}

	public static void setStateBackgroundDrawables(View view, Drawable normal, Drawable pressed, Drawable third) {
		setStateDrawables(view, normal, pressed, third);
	}

	public static void setSelectorBackground(View view, Drawable normal, Drawable pressed, Drawable third) {
		setStateDrawables(view, normal, pressed, third);
	}

	public static void applyBackground(View view, Drawable normal, Drawable pressed, Drawable third) {
		setStateDrawables(view, normal, pressed, third);
	}

	/** On an ImageView the picture, on another view its background; 0 clears it. */
	public static void applyDrawable(View view, int id) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(getDrawable(id));
			describe((ImageView) view, id);
		} else {
			view.setBackground(getDrawable(id));
		}
	}

	public static void applyDrawable(View view, int normal, int pressed, int third) {
		if (view instanceof ImageView) {
			setSelector((ImageView) view, normal, pressed, third);
		} else {
			setStateBackground(view, normal, pressed, third);
		}
	}

	/** The picture of image by state: normal, pressed, disabled. */
	public static void setSelector(ImageView image, int normal, int pressed, int disabled) {
		image.setImageDrawable(states(false, getDrawable(normal), getDrawable(pressed), getDrawable(disabled)));
		describe(image, normal);
	}

	/** Pictures around text: left, top, right, bottom ids (0 = none). */
	public static void setTextDrawables(TextView text, int... ids) {
		Drawable[] sides = new Drawable[4];
		for (int i = 0; i < sides.length && i < ids.length; i++) {
			sides[i] = getDrawable(ids[i]);
		}
		text.setCompoundDrawablesWithIntrinsicBounds(sides[0], sides[1], sides[2], sides[3]);
	}

	public static void setCompoundDrawables(TextView text, int... ids) {
		setTextDrawables(text, ids);
	}

	/** Dark words on light fills, white on dark. */
	private static int wordColor(int fill) {
		int light = ((fill >> 16) & 0xFF) + ((fill >> 8) & 0xFF) + (fill & 0xFF);
		return light > 600 ? 0xFF424242 : 0xFFFFFFFF;
	}

	private static StateListDrawable states(boolean input, Drawable normal, Drawable pressed, Drawable third) {
		StateListDrawable states = new StateListDrawable();
		if (third != null) {
			states.addState(new int[] { input ? android.R.attr.state_focused : -android.R.attr.state_enabled }, third);
		}
		if (pressed != null) {
			states.addState(new int[] { android.R.attr.state_pressed }, pressed);
		}
		states.addState(new int[0], normal);
		return states;
	}

	/** A placeholder shape with its word drawn in the middle, dark on light fills, white on dark. */
	private static final class Placeholder extends GradientDrawable {
		private final String label;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Placeholder(String label, int fill) {
			this.label = label;
			paint.setColor(wordColor(fill));
			paint.setTextAlign(Paint.Align.CENTER);
		}

		@Override
		public void draw(Canvas canvas) {
			super.draw(canvas);
			if (label != null && !onText()) {
				paint.setTextSize(Math.min(getBounds().height() * 0.45f, getBounds().width() * 0.9f / label.length()));
				float y = getBounds().exactCenterY() - (paint.descent() + paint.ascent()) / 2;
				canvas.drawText(label, getBounds().exactCenterX(), y, paint);
			}
		}

		/** Whether this is drawn on a text view, which shows the word as its hint instead. */
		private boolean onText() {
			Object host = getCallback();
			while (host instanceof Drawable) {
				host = ((Drawable) host).getCallback();
			}
			return host instanceof TextView;
		}
	}
}

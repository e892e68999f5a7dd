package com.qihoo.gamecenter.sdk.login.plugin.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;

/**
 * The login screens' images by their numeric ids. Each id is a plain placeholder made here: one
 * solid shape in a colour of its own, with a word or sign where the control shows no text, so
 * backgrounds, buttons and their pressed and disabled states tell apart. Ids 0xC... are
 * backgrounds, 0x4... icons. All static; the instance calls reach the same members.
 */
public final class ThemeHelper {
	private static final ThemeHelper INSTANCE = new ThemeHelper();
	/** id: fill, stroke (0 none), corner radius dp (-1 oval), width dp, height dp (0 none), label, label colour. */
	private static final SparseArray<Object[]> ART = new SparseArray<Object[]>();

	static {
		art(-1073741797, 0xFFFFFFFF, 0xFFC8C8C8, 8, 0, 0, null, 0); // dialog
		art(-1073741801, 0xFFFFFFFF, 0xFFA0A0A0, 4, 0, 0, null, 0); // input box
		art(-1073741766, 0xFFFFECEA, 0xFFE46052, 3, 0, 0, null, 0); // error tip
		art(-1073741764, 0xFFFF7F16, 0, 4, 0, 0, null, 0); // orange button
		art(-1073741763, 0xFFB85200, 0, 4, 0, 0, null, 0); // orange button pressed
		art(-1073741810, 0xFF3BA34A, 0, 4, 0, 0, null, 0); // login button
		art(-1073741809, 0xFF1F6A2A, 0, 4, 0, 0, null, 0); // login button pressed
		art(-1073741817, 0xFF4A6FA5, 0, 4, 0, 0, null, 0); // resend button
		art(-1073741816, 0xFF2A4770, 0, 4, 0, 0, null, 0); // resend button pressed
		art(-1073741818, 0xFF98A6BA, 0, 4, 0, 0, null, 0); // resend button disabled
		art(-1073741808, 0xFFFFFFFF, 0xFF808080, 2, 0, 0, null, 0); // drop-down list
		art(-1073741798, 0xFFDDDDDD, 0, 0, 0, 1, null, 0); // list divider
		art(-1073741812, 0xFFFFFFFF, 0xFFC8C8C8, 8, 0, 0, null, 0); // auto-login box
		art(-1073741768, 0xFFFF7F16, 0, 14, 0, 0, null, 0); // switch-account button
		art(-1073741795, 0xFFFFFFFF, 0xFFC8C8C8, 8, 0, 0, null, 0); // one-key dialog
		art(-1073741794, 0xFFFF7F16, 0, 6, 0, 0, null, 0); // one-key button
		art(-1073741796, 0xFFF0F0F0, 0xFFC8C8C8, 8, 0, 0, null, 0); // other-account strip
		art(-1073741791, 0xFFFFC49A, 0, 0, 0, 0, null, 0); // one-key divider
		art(1073741835, 0xFFBDBDBD, 0, -1, 20, 20, "x", 0xFFFFFFFF); // clear
		art(1073741833, 0xFF9E9E9E, 0, -1, 20, 20, "x", 0xFFFFFFFF); // close
		art(1073741834, 0xFF424242, 0, -1, 20, 20, "x", 0xFFFFFFFF); // close pressed
		art(1073741877, 0xFF9E9E9E, 0, -1, 20, 20, "x", 0xFFFFFFFF); // close
		art(1073741878, 0xFF424242, 0, -1, 20, 20, "x", 0xFFFFFFFF); // close pressed
		art(1073741837, 0xFFFF7F16, 0, -1, 8, 8, null, 0); // tip bullet
		art(1073741841, 0x00FFFFFF, 0, 4, 24, 24, "v", 0xFF606060); // drop-down arrow
		art(1073741843, 0xFFD6D6D6, 0, 4, 24, 24, "v", 0xFF303030); // drop-down arrow pressed
		art(1073741842, 0x00FFFFFF, 0, 4, 24, 24, "^", 0xFF606060); // drop-down arrow, open
		art(1073741844, 0xFFD6D6D6, 0, 4, 24, 24, "^", 0xFF303030); // drop-down arrow, open, pressed
		art(1073741855, 0xFFFFFFFF, 0, 3, 20, 28, "Tel", 0xFFFF7F16); // one-key phone
		art(1073741856, 0xFF9E9E9E, 0, -1, 16, 16, "@", 0xFFFFFFFF); // other account
		art(1073741871, 0xFFFF7F16, 0, -1, 25, 25, "...", 0xFFFFFFFF); // spinner
		art(1073741881, 0xFFFFFFFF, 0, -1, 16, 16, "<>", 0xFFFF7F16); // switch account
		art(1073741874, 0xFF3BA34A, 0, -1, 24, 24, "OK", 0xFFFFFFFF); // success
		art(1073741875, 0xFF3BA34A, 0, 3, 15, 15, "T", 0xFFFFFFFF); // phone
		art(1073741879, 0xFF3BA34A, 0, 2, 14, 12, "v", 0xFFFFFFFF); // check mark
		art(-1073741824, 0xFFFBF6E6, 0xFFD9C98F, 4, 0, 0, null, 0); // bind-other row
		art(-1073741823, 0xFFEADCAE, 0xFFD9C98F, 4, 0, 0, null, 0); // bind-other row pressed
		art(1073741826, 0x00FFFFFF, 0, 0, 12, 16, ">", 0xFF9D892C); // bind-other arrow
		art(-1073741800, 0xFFE6E6E6, 0xFFB0B0B0, 4, 0, 0, null, 0); // cancel button
		art(-1073741799, 0xFFBDBDBD, 0xFF909090, 4, 0, 0, null, 0); // cancel button pressed
		art(1073741858, 0x00FFFFFF, 0xFF9E9E9E, 4, 60, 60, null, 0); // head picture frame, over the picture
		art(1073741859, 0xFFE57373, 0, 4, 32, 32, "1", 0xFFFFFFFF); // recommended head 1
		art(1073741860, 0xFF66BB6A, 0, 4, 32, 32, "2", 0xFFFFFFFF); // recommended head 2
		art(1073741861, 0xFF42A5F5, 0, 4, 32, 32, "3", 0xFFFFFFFF); // recommended head 3
		art(1073741862, 0xFFFFCA28, 0, 4, 32, 32, "4", 0xFF5D4037); // recommended head 4
		art(1073741863, 0xFFB0BEC5, 0, 4, 60, 60, "?", 0xFFFFFFFF); // default head picture, under the frame
		art(1073741864, 0xFFFF7F16, 0, 2, 18, 18, "+", 0xFFFFFFFF); // album icon
		art(-1073741783, 0xFFFFFFFF, 0xFFFF7F16, 4, 0, 0, null, 0); // album button
		art(-1073741782, 0xFFFFE0C8, 0xFFFF7F16, 4, 0, 0, null, 0); // album button pressed
		art(1073741868, 0xFF4A6FA5, 0, -1, 18, 18, "o", 0xFFFFFFFF); // camera icon
		art(-1073741779, 0xFFFFFFFF, 0xFF4A6FA5, 4, 0, 0, null, 0); // camera button
		art(-1073741778, 0xFFD8E2F0, 0xFF4A6FA5, 4, 0, 0, null, 0); // camera button pressed
		art(-1073741781, 0xFFF5F5F5, 0xFFDDDDDD, 4, 0, 0, null, 0); // recommended pictures row
		art(1073741873, 0xFFFF7F16, 0, -1, 18, 18, "ID", 0xFFFFFFFF); // real-name logo
	}

	private ThemeHelper() {
	}

	private static void art(int id, int fill, int stroke, float radius, int width, int height, String label,
			int labelColor) {
		ART.put(id, new Object[] { fill, stroke, radius, width, height, label, labelColor });
	}

	public static ThemeHelper getInstance(Context context) {
		return INSTANCE;
	}

	public static ThemeHelper from(Context context) {
		return getInstance(context);
	}

	public static ThemeHelper of(Context context) {
		return getInstance(context);
	}

	public static ThemeHelper create(Context context) {
		return getInstance(context);
	}

	/** A new drawable for id, or null for an id with no image. */
	public static Drawable getDrawable(int id) {
		Object[] art = ART.get(id);
		if (art == null) {
			return null;
		}
		return new Placeholder((Integer) art[0], (Integer) art[1], (Float) art[2], (Integer) art[3],
				(Integer) art[4], (String) art[5], (Integer) art[6]);
	}

	public static Drawable drawable(int id) {
		return getDrawable(id);
	}

	/** A drawn placeholder of the kind the table holds, for a control's own states. */
	public static Drawable shape(int fill, int stroke, float radius, int widthDp, int heightDp, String label,
			int labelColor) {
		return new Placeholder(fill, stroke, radius, widthDp, heightDp, label, labelColor);
	}

	/**
	 * One image on view: a background id (0xC...) is its background; an icon id (0x4...) is an
	 * ImageView's image or a TextView's left drawable.
	 */
	public static void applyBackground(View view, int id) {
		Drawable drawable = getDrawable(id);
		describe(view, drawable);
		if (id > 0 && view instanceof ImageView) {
			((ImageView) view).setImageDrawable(drawable);
		} else if (id > 0 && view instanceof TextView) {
			((TextView) view).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	public static void applyStyle(View view, int id) {
		applyBackground(view, id);
	}

	public static void setBackground(View view, int id) {
		applyBackground(view, id);
	}

	public static void style(View view, int id) {
		applyBackground(view, id);
	}

	public static void setTextStyle(View view, int id) {
		applyBackground(view, id);
	}

	public static void applyTextColor(View view, int id) {
		applyBackground(view, id);
	}

	public static void setDrawable(View view, int id) {
		applyBackground(view, id);
	}

	public static void applyDrawable(View view, int id) {
		applyBackground(view, id);
	}

	public static void setImage(ImageView view, int id) {
		view.setImageDrawable(getDrawable(id));
		describe(view, view.getDrawable());
	}

	/** A picture button is described by the word its art shows. */
	private static void describe(View view, Drawable drawable) {
		if (view instanceof ImageView && drawable instanceof Placeholder) {
			view.setContentDescription(((Placeholder) drawable).label);
		}
	}

	public static void setIcon(ImageView view, int id) {
		setImage(view, id);
	}

	/** view's images by state: normal, pressed, and the third for disabled (0: normal's). */
	private static StateListDrawable states(Drawable normal, Drawable pressed, Drawable third) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, pressed);
		states.addState(new int[] { -android.R.attr.state_enabled }, third != null ? third : normal);
		states.addState(new int[0], normal);
		return states;
	}

	public static void applyStates(View view, Drawable normal, Drawable pressed, Drawable third) {
		view.setBackgroundDrawable(states(normal, pressed, third));
		describe(view, normal);
	}

	public static void setStateDrawables(View view, Drawable normal, Drawable pressed, Drawable third) {
		applyStates(view, normal, pressed, third);
	}

	/** State images on view: an ImageView with icon ids gets them as its image, else as background. */
	public static void applyStateDrawables(View view, int normal, int pressed, int third) {
		if (normal > 0 && view instanceof ImageView) {
			applyImage((ImageView) view, normal, pressed, third);
		} else {
			applyStates(view, getDrawable(normal), getDrawable(pressed), getDrawable(third));
		}
	}

	public static void setStateBackground(View view, int normal, int pressed, int third) {
		applyStateDrawables(view, normal, pressed, third);
	}

	public static void setStateDrawable(View view, int normal, int pressed, int third) {
		applyStateDrawables(view, normal, pressed, third);
	}

	public static void applyStateDrawable(View view, int normal, int pressed, int third) {
		applyStateDrawables(view, normal, pressed, third);
	}

	public static void applySelector(View view, int normal, int pressed, int third) {
		applyStateDrawables(view, normal, pressed, third);
	}

	public static void applyButtonColors(View view, int normal, int pressed, int third) {
		applyStateDrawables(view, normal, pressed, third);
	}

	public static void applyButtonStyle(View view, int normal, int pressed, int third) {
		applyStateDrawables(view, normal, pressed, third);
	}

	public static void applyButtonBackground(View view, int normal, int pressed, int third) {
		applyStateDrawables(view, normal, pressed, third);
	}

	public static void applyStateStyle(View view, int normal, int pressed, int third) {
		applyStateDrawables(view, normal, pressed, third);
	}

	public static void styleStates(View view, int normal, int pressed, int third) {
		applyStateDrawables(view, normal, pressed, third);
	}

	public static void applyDrawable(View view, int normal, int pressed, int third) {
		applyStateDrawables(view, normal, pressed, third);
	}

	public static void applyImage(ImageView view, int normal, int pressed, int third) {
		Drawable shown = getDrawable(normal);
		view.setImageDrawable(states(shown, getDrawable(pressed), getDrawable(third)));
		describe(view, shown);
	}

	public static void setIconStates(ImageView view, int normal, int pressed, int third) {
		applyImage(view, normal, pressed, third);
	}

	public static void setStateImage(ImageView view, int normal, int pressed, int third) {
		applyImage(view, normal, pressed, third);
	}

	/** A filled rounded rectangle (or oval) with an optional border and a centred word. */
	private static final class Placeholder extends Drawable {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final int fill;
		private final int stroke;
		private final float radius;
		private final int width;
		private final int height;
		private final String label;
		private final int labelColor;
		private final float density;

		Placeholder(int fill, int stroke, float radius, int widthDp, int heightDp, String label, int labelColor) {
			Context context = UiUtils.appContext();
			this.density = context == null ? 1f : context.getResources().getDisplayMetrics().density;
			this.fill = fill;
			this.stroke = stroke;
			this.radius = radius * density;
			this.width = Math.round(widthDp * density);
			this.height = Math.round(heightDp * density);
			this.label = label;
			this.labelColor = labelColor;
		}

		@Override
		public void draw(Canvas canvas) {
			Rect bounds = getBounds();
			RectF box = new RectF(bounds);
			float inset = stroke != 0 ? density / 2 : 0;
			box.inset(inset, inset);
			for (int pass = 0; pass < (stroke != 0 ? 2 : 1); pass++) {
				paint.setStyle(pass == 0 ? Paint.Style.FILL : Paint.Style.STROKE);
				paint.setStrokeWidth(density);
				paint.setColor(pass == 0 ? fill : stroke);
				if (radius < 0) {
					canvas.drawOval(box, paint);
				} else {
					canvas.drawRoundRect(box, radius, radius, paint);
				}
			}
			if (label != null) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(labelColor);
				paint.setFakeBoldText(true);
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setTextSize(Math.min(bounds.height() * 0.6f, bounds.width() * 1.4f / label.length()));
				float baseline = bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2;
				canvas.drawText(label, bounds.exactCenterX(), baseline, paint);
			}
		}

		@Override
		public int getIntrinsicWidth() {
			return width > 0 ? width : -1;
		}

		@Override
		public int getIntrinsicHeight() {
			return height > 0 ? height : -1;
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter filter) {
			paint.setColorFilter(filter);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}

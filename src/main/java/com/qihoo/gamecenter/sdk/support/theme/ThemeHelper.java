package com.qihoo.gamecenter.sdk.support.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The support pages' image table: each id the pages use stands for one placeholder drawn in code,
 * a plain shape whose colour tells it (and a control's states) apart, with a word where a button
 * shows no text of its own. 0x4000xxxx ids are images (an ImageView given one shows it as its
 * image), 0xC000xxxx and 0x0C0000xx ids are backgrounds. An id not in the table (0 included)
 * leaves the view as it is.
 */
@SuppressWarnings("deprecation")
public final class ThemeHelper {
	private static final ThemeHelper INSTANCE = new ThemeHelper();
	private static float density = 1f;

	private ThemeHelper() {
	}

	public static ThemeHelper getInstance(Context context) {
		init(context);
		return INSTANCE;
	}

	/** Takes the screen density the placeholders are sized by. */
	public static void init(Context context) {
		if (context != null) {
			density = context.getResources().getDisplayMetrics().density;
		}
	}

	public static void applyTheme(Context context) {
		init(context);
	}

	/** A new placeholder for id, or null when id is not in the table. */
	public static Drawable getDrawable(int id) {
		switch (id) {
		case 0x0C000038: return new Shape(Shape.ROUND, 0xffd9671e, 0, null, 0, 0);   // 返回游戏
		case 0x0C000039: return new Shape(Shape.ROUND, 0xff2e2a3a, 0xffe37222, null, 0, 0); // 消息面板
		case 0x0C00003A: return new Shape(Shape.RECT, 0, 0xffd9671e, null, 0, 0);   // 论坛边框, 中间透明
		case 0x0C00003B: return new Shape(Shape.ROUND, 0xffffffff, 0xffd9671e, null, 0, 0); // 活动卡片
		case 0xC0000002: return new Shape(Shape.ROUND, 0xffd94a1e, 0, null, 0, 0);  // 活动标题
		case 0xC0000003: return new Shape(Shape.RECT, 0xffe3edf7, 0, null, 0, 0);   // 退出面板
		case 0xC0000005: return new Shape(Shape.ROUND, 0xff2a6cb8, 0xffffffff, null, 0, 0); // 标题栏返回
		case 0xC0000006: return new Shape(Shape.ROUND, 0xff174a85, 0xffffffff, null, 0, 0);
		case 0xC0000009: return new Shape(Shape.ROUND, 0xff3ca83c, 0, null, 0, 0);  // 活动按钮
		case 0xC000000A: return new Shape(Shape.ROUND, 0xff2a7f2a, 0, null, 0, 0);
		case 0xC000000B: return new Shape(Shape.ROUND, 0xff6f7f8e, 0, null, 0, 0);
		case 0xC000000C: return new Shape(Shape.ROUND, 0xff4c5864, 0, null, 0, 0);
		case 0xC000000D: return new Shape(Shape.ROUND, 0xffb0b0b0, 0, null, 0, 0);  // 发送: 不可用
		case 0xC000000E: return new Shape(Shape.ROUND, 0xff3f83d6, 0, null, 0, 0);  // 发送
		case 0xC000000F: return new Shape(Shape.ROUND, 0xff1f5fa8, 0, null, 0, 0);  // 发送: 按下
		case 0xC0000010: return new Shape(Shape.RECT, 0xfff0f0f0, 0xffc8c8c8, null, 0, 0); // 联系方式类型
		case 0xC0000011: return new Shape(Shape.RECT, 0xffd6d6d6, 0xffc8c8c8, null, 0, 0);
		case 0xC0000012: return new Shape(Shape.ROUND, 0xfff7f7f7, 0xffdddddd, null, 0, 0); // 问答: 收起
		case 0xC0000013: return new Shape(Shape.ROUND, 0xffeaf3fb, 0xff3588b7, null, 0, 0); // 问答: 展开
		case 0xC0000017: return new Shape(Shape.RECT, 0xffe8e8e8, 0, null, 0, 0);   // 输入栏
		case 0xC0000018: return new Shape(Shape.ROUND, 0xffffffff, 0xffc8c8c8, null, 0, 0); // 输入框
		case 0xC000001C: return new Shape(Shape.ROUND, 0xffeaf3fb, 0xff3588b7, null, 0, 0); // 问题行: 按下
		case 0xC000001D: return new Shape(Shape.ROUND, 0xffffffff, 0xffdddddd, null, 0, 0); // 问题行
		case 0xC000001F: return new Shape(Shape.RECT, 0xffffffff, 0xffc8c8c8, null, 0, 0); // 联系方式边框
		case 0xC0000020: return new Shape(Shape.ROUND, 0xffc8c8c8, 0, null, 0, 0);  // 提交: 不可用
		case 0xC0000021: return new Shape(Shape.ROUND, 0xffff8a00, 0, null, 0, 0);  // 提交
		case 0xC0000022: return new Shape(Shape.ROUND, 0xffcc6e00, 0, null, 0, 0);  // 提交: 按下
		case 0xC000002A: return new Shape(Shape.ROUND, 0xfff5f5f5, 0xffbbbbbb, null, 0, 0); // 加载框
		case 0xC000002F: return new Shape(Shape.RECT, 0xffffffe8, 0xffb7b7b7, null, 0, 0); // 建议面板
		case 0xC0000030: return new Shape(Shape.ROUND, 0xffe64a19, 0, null, 0, 0);  // 新回复
		case 0xC0000037: return new Shape(Shape.RECT, 0xff2a6cb8, 0, null, 0, 0);   // 标题栏
		case 0x40000004: return new Shape(Shape.RECT, 0xffc9dcef, 0, null, 260, 46); // 默认新闻图
		case 0x40000015: return new Shape(Shape.OVAL, 0xffd94a1e, 0, "X", 17, 17);  // 关闭
		case 0x40000016: return new Shape(Shape.OVAL, 0xffff8a00, 0, null, 6, 6);   // 新闻条目
		case 0x40000019: return new Shape(Shape.ROUND, 0xffa32a10, 0, "删除", 40, 30); // 删除附件: 按下
		case 0x4000001A: return new Shape(Shape.ROUND, 0xffe64a19, 0, "删除", 40, 30); // 删除附件
		case 0x4000001B: return new Shape(Shape.RECT, 0xffbbbbbb, 0, null, 6, 14);  // 行箭头
		case 0x4000001E: return new Shape(Shape.RECT, 0xff5b9bd5, 0, "论坛", 260, 110); // 默认退出图
		case 0x40000027: return new Shape(Shape.ARC, 0, 0xffff8a00, null, 25, 25);  // 加载动画
		case 0x4000002B: return new Shape(Shape.OVAL, 0xffffffff, 0, null, 18, 18); // 标题图标
		default: return null;
		}
	}

	/** An image id on an ImageView sets its image; any other id sets the background. */
	public static void applyStyle(View view, int id) {
		Drawable drawable = getDrawable(id);
		if (drawable == null) {
			return;
		}
		if (view instanceof ImageView && (id & 0xF0000000) == 0x40000000) {
			((ImageView) view).setImageDrawable(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	public static void setBackground(View view, int id) {
		applyStyle(view, id);
	}

	public static void applyBackground(View view, int id) {
		applyStyle(view, id);
	}

	public static void loadImage(ImageView view, int id) {
		applyStyle(view, id);
	}

	/** A background that shows normal, pressed and disabled; a 0 state id shows normal instead. */
	public static void applyStyle(View view, int normal, int pressed, int disabled) {
		Drawable shown = getDrawable(normal);
		if (shown != null) {
			view.setBackgroundDrawable(states(shown, getDrawable(pressed), getDrawable(disabled)));
		}
	}

	public static void applyStateBackground(View view, int normal, int pressed, int disabled) {
		applyStyle(view, normal, pressed, disabled);
	}

	public static void setStateBackground(View view, int normal, int pressed, int disabled) {
		applyStyle(view, normal, pressed, disabled);
	}

	public static void applyTextStates(TextView view, Drawable normal, Drawable pressed, Drawable disabled) {
		view.setBackgroundDrawable(states(normal, pressed, disabled));
	}

	private static StateListDrawable states(Drawable normal, Drawable pressed, Drawable disabled) {
		StateListDrawable states = new StateListDrawable();
		if (disabled != null) {
			states.addState(new int[] { -android.R.attr.state_enabled }, disabled);
		}
		if (pressed != null) {
			states.addState(new int[] { android.R.attr.state_pressed }, pressed);
		}
		states.addState(new int[0], normal);
		return states;
	}

	/** One placeholder: a filled and/or outlined shape, a word in white on it, a size in dp or none. */
	private static final class Shape extends Drawable {
		static final int RECT = 0, ROUND = 1, OVAL = 2, ARC = 3;
		private final int kind, fill, stroke, width, height;
		private final String word;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Shape(int kind, int fill, int stroke, String word, int widthDp, int heightDp) {
			this.kind = kind;
			this.fill = fill;
			this.stroke = stroke;
			this.word = word;
			this.width = widthDp == 0 ? -1 : (int) (widthDp * density + 0.5f);
			this.height = heightDp == 0 ? -1 : (int) (heightDp * density + 0.5f);
		}

		@Override
		public void draw(Canvas canvas) {
			RectF box = new RectF(getBounds());
			float line = kind == ARC ? box.width() / 8 : Math.max(1f, density);
			box.inset(line / 2, line / 2);
			if (fill != 0) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(fill);
				outline(canvas, box);
			}
			if (stroke != 0) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(line);
				paint.setColor(stroke);
				outline(canvas, box);
			}
			if (word != null) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.WHITE);
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setTextSize(Math.min(box.height() * 0.5f, box.width() / (word.length() + 0.5f)));
				canvas.drawText(word, box.centerX(), box.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
			}
		}

		private void outline(Canvas canvas, RectF box) {
			if (kind == ARC) {
				canvas.drawArc(box, 0, 270, false, paint);
			} else if (kind == OVAL) {
				canvas.drawOval(box, paint);
			} else if (kind == ROUND) {
				canvas.drawRoundRect(box, 4 * density, 4 * density, paint);
			} else {
				canvas.drawRect(box, paint);
			}
		}

		@Override
		public int getIntrinsicWidth() {
			return width;
		}

		@Override
		public int getIntrinsicHeight() {
			return height;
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

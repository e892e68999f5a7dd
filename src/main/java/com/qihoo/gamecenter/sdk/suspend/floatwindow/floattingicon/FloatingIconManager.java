package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatWindow;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.config.FloatMenuConfig;
import com.qihoo.gamecenter.sdk.suspend.stat.tracker.EventCollector;

import java.util.List;

/**
 * The floating menu over a game: a round icon and a row of items, each opening one SDK screen
 * of that game. One menu at a time; show replaces the one shown.
 */
public final class FloatingIconManager {
	/** One item: its text, the SDK screen (function code) it opens and the game that shows it. */
	public static final class MenuItem {
		public final String title;
		public final int functionCode;
		public final String packageName;

		public MenuItem(String title, int functionCode, String packageName) {
			this.title = title;
			this.functionCode = functionCode;
			this.packageName = packageName;
		}
	}

	private static FloatingIconManager instance;
	private Context context;
	private FloatWindow window;

	private FloatingIconManager() {
	}

	/** The one manager; a context given replaces the one it shows with. */
	public static synchronized FloatingIconManager getInstance(Context context) {
		if (instance == null) {
			instance = new FloatingIconManager();
		}
		if (context != null) {
			instance.context = context;
		}
		return instance;
	}

	public void show(List items, FloatMenuConfig config, FloatWindow floatWindow) {
		dismiss();
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackground(shape(0x99000000, dp(28)));
		final LinearLayout panel = new LinearLayout(context);
		panel.setVisibility(config.hasMore ? View.GONE : View.VISIBLE);
		TextView icon = button(config.title, 0xFFFF8A00, 0xFFC06000, dp(24));
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		bar.addView(icon, new LinearLayout.LayoutParams(dp(48), dp(48)));
		for (Object entry : items) {
			final MenuItem item = (MenuItem) entry;
			TextView view = button(item.title, 0xFF1E5AA8, 0xFF4A8BE0, dp(6));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					open(item);
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(56), dp(40));
			params.leftMargin = dp(6);
			panel.addView(view, params);
		}
		bar.addView(panel);
		bar.setPadding(dp(4), dp(4), dp(10), dp(4));
		try {
			floatWindow.attach(bar);
			window = floatWindow;
		} catch (RuntimeException e) {
			// no overlay permission: the game goes on without the menu
			Logger.warn("FloatingIconManager", "menu not shown: ", e);
		}
	}

	public void dismiss() {
		if (window != null) {
			try {
				window.detach();
			} catch (RuntimeException e) {
				Logger.warn("FloatingIconManager", "menu not removed: ", e);
			}
			window = null;
		}
	}

	/** The game's SDK container opens the item's screen in a task of its own. */
	private void open(MenuItem item) {
		Intent intent = new Intent();
		intent.setClassName(item.packageName, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		intent.putExtra("function_code", item.functionCode);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		EventCollector.collect(item.packageName, "float_menu_" + item.functionCode);
	}

	/** A text button: the normal colour, a lighter or darker one while pressed. */
	private TextView button(String text, int normal, int pressed, int radius) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setTextSize(14);
		view.setGravity(Gravity.CENTER);
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] {android.R.attr.state_pressed}, shape(pressed, radius));
		states.addState(new int[0], shape(normal, radius));
		view.setBackground(states);
		view.setClickable(true);
		return view;
	}

	private static GradientDrawable shape(int color, int radius) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(color);
		shape.setCornerRadius(radius);
		return shape;
	}

	private int dp(int value) {
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}

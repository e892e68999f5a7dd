package com.qihoo.gamecenter.sdk.pay;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.PayServer;
import standin.SdkServer;

/**
 * The game's side of a payment for the pay tests: it signs a user in, calls Matrix with code 1025
 * and its pay extras, builds the container activity Matrix starts, and touches the screens by
 * the words they show. Results the game gets land in results.
 */
abstract class PayFlow {
	protected final List<String> results = new ArrayList<String>();
	/** The pay types the game limits the next payment to (extra pay_type_definition), if any. */
	protected String[] payTypes;
	protected SdkServer server;
	protected Activity game;
	protected ContainerActivity screen;

	@Before
	public void startGame() throws Exception {
		server = SdkServer.start();
		PayServer.register(server);
		DispatcherPay.clearActivityRef();
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** A request to the stand-in, fields as name, value pairs; its JSON answer. */
	protected static JSONObject post(String path, String... fields) throws Exception {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		for (int i = 0; i + 1 < fields.length; i += 2) {
			form.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		}
		return new JSONObject(new HttpClient().post(form, "https://pay.example" + path, null));
	}

	/** Binds a new ICBC card to user, as a quick-pay order with it does. */
	protected static void bindCard(String user) throws Exception {
		post("/pay/quick/order", "user_id", user, "card_no", "6222020200112345679", "card_phone", "13800138000");
	}

	/** The game asks user to pay; extras are name, value pairs (the amount in 1/100 yuan). */
	protected void pay(String user, String... extras) {
		open(1025, user, extras);
	}

	/** The game opens the SDK screen of code for user, with the pay extras and extras as in pay. */
	protected void open(int code, String user, String... extras) {
		UserInfo.onLogin(user, "t" + user);
		Intent intent = new Intent();
		intent.putExtra("function_code", code);
		intent.putExtra("screen_orientation", false);
		intent.putExtra("qihoo_user_id", user);
		intent.putExtra("access_token", "t" + user);
		intent.putExtra("product_name", "金币");
		for (int i = 0; i + 1 < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		if (payTypes != null) {
			intent.putExtra("pay_type_definition", payTypes);
		}
		Matrix.invokeActivity(game, intent, results::add);
		screen = Robolectric.buildActivity(ContainerActivity.class,
				shadowOf(game.getApplication()).getNextStartedActivity()).setup().get();
	}

	/** Runs the main looper (and waits for the background requests) until condition holds. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		StringBuilder seen = new StringBuilder();
		for (View window : windows) {
			words(window, seen.append("\n| "));
		}
		fail("never came: " + what + seen);
	}

	private static void words(View view, StringBuilder seen) {
		if (view instanceof TextView && view.isShown()) {
			seen.append(((TextView) view).getText()).append('/').append(((TextView) view).getHint()).append(' ');
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			words(((ViewGroup) view).getChildAt(i), seen);
		}
	}

	/** The shown view with that word (its text, or its hint when it has none), top window first. */
	protected static View shown(String word, boolean hint) {
		List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		for (int i = windows.size() - 1; i >= 0; i--) {
			View found = find(windows.get(i), word, hint);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View find(View view, String word, boolean hint) {
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			CharSequence shown = hint || text.length() == 0 ? text.getHint() : text.getText();
			if (shown != null && shown.toString().trim().equals(word)) {
				return view;
			}
		}
		if (!hint && view instanceof ImageView && view.isShown() && word.equals(String.valueOf(view.getContentDescription()))) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), word, hint);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The first view of type in view's tree. */
	protected static <T extends View> T find(View view, Class<T> type) {
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return type.isInstance(view) ? type.cast(view) : null;
	}

	protected static void waitShown(String word) {
		waitFor(word, () -> shown(word, false) != null);
	}

	/** Taps the view showing word (or the list row / clickable parent holding it). */
	protected static void click(String word) {
		waitShown(word);
		View view = shown(word, false);
		while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		if (view.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else {
			view.performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(String hint, String text) {
		waitFor(hint, () -> shown(hint, true) instanceof EditText);
		((EditText) shown(hint, true)).setText(text);
		shadowOf(Looper.getMainLooper()).idle();
	}
}

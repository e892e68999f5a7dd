package com.qihoo.gamecenter.sdk.support.module;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import standin.SdkServer;

/** The game in the support tests: a signed-in user calling function codes through Matrix.execute. */
final class Game {
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final List<String> results = new ArrayList<String>();
	final String user = "u" + System.nanoTime();

	Game() throws Exception {
		SdkServer.start();
		DispatcherPay.clearActivityRef();
		ReflectionHelpers.setStaticField(SystemMessageManager.class, "instance", null);
		UserInfo.onLogin(user, "token-" + user);
	}

	/** A code without a screen. */
	void execute(int code, Intent intent) {
		Matrix.execute(activity, intent.putExtra("function_code", code), results::add);
	}

	/** A screen code: the ContainerActivity it opens, built. */
	ContainerActivity open(int code, Intent intent) {
		Matrix.execute(activity, intent.putExtra("function_code", code).setClass(activity, ContainerActivity.class), results::add);
		return Robolectric.buildActivity(ContainerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
	}

	/** Runs the main looper until done, while background requests answer. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The shown TextView under root whose text starts with text, or null. */
	static TextView find(View root, String text) {
		return (TextView) find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(text));
	}

	/** The first shown view under root that matches, or null. */
	static View find(View root, Predicate<View> match) {
		if (root.isShown() && match.test(root)) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), match);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps view the way a finger does: the list row holding it, or its clickable parent. */
	static void tap(View view) {
		while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		if (view.getParent() instanceof AdapterView && !view.hasOnClickListeners()) {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else {
			view.performClick();
		}
	}

	static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}
}

/*
 * Checks that the shared LoadingDialog reports a back-key close to its callback exactly once, and
 * that a later show and dismiss from code leaves that count unchanged.
 */
package com.qihoo.gamecenter.sdk.support.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {
	@Test
	public void theBackKeyTellsTheCallbackOnceAndAQuietDismissNever() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the lambda increment a count that a plain local could not be
		// changed through.
		int[] told = new int[1];
		LoadingDialog.INSTANCE.show(activity, "正在打开论坛...", true).setCallback(() -> told[0]++);
		Dialog shown = ShadowDialog.getLatestDialog();
		shown.onBackPressed();
		// Running the main looper lets any posted dismiss or callback work finish before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shown.isShowing());
		assertEquals(1, told[0]);

		LoadingDialog.INSTANCE.show(activity, "数据加载，请稍候...");
		LoadingDialog.INSTANCE.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		// The count must still be 1 here, so a dismiss from code does not reach the callback set
		// earlier.
		assertEquals(1, told[0]);
	}
}

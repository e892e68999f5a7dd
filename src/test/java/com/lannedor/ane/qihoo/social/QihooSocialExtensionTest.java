/*
 * Exercises the social extension's functions on a Robolectric Activity: init starts the local
 * suspend service, login and account switch open ContainerActivity with their own function codes
 * and orientation, logout needs a signed-in user, and destroy broadcasts only once. Events are
 * kept as "code:level", which lets a mistyped or missing argument be seen as the "doPay:error"
 * event it sends. ContainerActivity is built by hand from the intent the application recorded, and
 * its execCallback feeds a login result back as the login page would.
 */
package com.lannedor.ane.qihoo.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.lannedor.ane.qihoo.social.fun.SocialSDK;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QihooSocialExtensionTest {
	/**
	 * A successful login reply carrying a token and user 42; feeding it back signs the user in for
	 * the logout test.
	 */
	static final String LOGIN_RESULT = "{\"errno\":0,\"data\":{\"access_token\":\"t1\",\"user_login_res\":"
			+ "{\"data\":{\"accessinfo\":{\"user_me\":{\"id\":\"42\",\"name\":\"ann\"}}}}}}";
	private Activity air;
	private FREContext context;
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		// Both are static and outlive a test, so they are reset before each one to stop an earlier
		// SDK or pay activity from leaking in.
		SocialSDK.instance = null;
		DispatcherPay.clearActivityRef();
		air = Robolectric.buildActivity(Activity.class).setup().get();
		context = new QihooSocialExtension().createContext("");
		context.setHost(air, (code, level) -> events.add(code + ":" + level));
	}

	private void call(String name, FREObject... args) {
		context.getFunctions().get(name).call(context, args);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static FREObject b(boolean value) {
		return FREObject.newObject(value);
	}

	private void init() {
		// Six booleans and then a string, the argument list InitSDK expects; the other tests need
		// this call first.
		call("InitSDK", b(true), b(false), b(true), b(false), b(false), b(true), FREObject.newObject(""));
	}

	/** Builds the ContainerActivity the last call asked for. */
	private ContainerActivity container() {
		// The start is recorded on the application rather than on the Activity, and the activity
		// is built here so its intent and orientation can be read.
		Intent intent = shadowOf(air.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
	}

	@Test
	public void initStartsTheSuspendServiceAndAMistypedArgumentSendsError() {
		init();
		Intent service = shadowOf(air.getApplication()).getNextStartedService();
		assertEquals("com.qihoo.gamecenter.sdk.suspend.local.QLocalService", service.getComponent().getClassName());
		call("InitSDK", FREObject.newObject("yes"));
		// A string where a boolean is expected sends the doPay:error event.
		assertEquals("[doPay:error]", events.toString());
	}

	@Test
	public void loginAndSwitchOpenTheContainerWithTheirCodesAndOrientation() {
		init();
		call("Login", b(false));
		ContainerActivity login = container();
		// Login opens the container with code 257, the switch with 258; the boolean picks portrait
		// (false) or landscape (true).
		assertEquals(257, login.getIntent().getIntExtra("function_code", 0));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, login.getRequestedOrientation());
		call("LoginSwitch", b(true));
		ContainerActivity change = container();
		assertEquals(258, change.getIntent().getIntExtra("function_code", 0));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, change.getRequestedOrientation());
		// Login with no argument sends the same doPay:error event as a mistyped one.
		call("Login");
		assertEquals("[doPay:error]", events.toString());
	}

	@Test
	public void logoutNeedsASignedInUserAndThenSendsDoLogout() {
		init();
		call("Logout");
		// Before any login, Logout shows this toast.
		assertEquals("需要登录才能执行此操作", ShadowToast.getTextOfLatestToast());
		call("Login", b(false));
		// Hands the login result to the container as if the login page had finished, so the next
		// Logout finds a signed-in user.
		container().execCallback(LOGIN_RESULT);
		call("Logout");
		assertTrue(events.toString(), events.contains("mLoginCallback:" + LOGIN_RESULT));
		assertEquals("doLogout:{\"errno\":0,\"errmsg\":\"logout\"}", events.get(events.size() - 1));
	}

	@Test
	public void destroyBroadcastsOnce() {
		final int[] received = new int[1];
		air.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				received[0]++;
			}
		}, new IntentFilter("action_matrix_destroyed"));
		init();
		call("DestroySDK");
		call("DestroySDK");
		// The second DestroySDK sends no broadcast, so the receiver counts only one.
		assertEquals(1, received[0]);
	}
}

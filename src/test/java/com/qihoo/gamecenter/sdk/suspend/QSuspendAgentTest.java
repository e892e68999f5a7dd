/*
 * Tests the floating menu kept by the suspend services. The menu shows over the game when it is on
 * top, gains the message and account items after sign-in, is rebuilt on a settings broadcast,
 * hides behind SDK screens, shrinks after logout and stays away for a game marked suspended.
 * initSdk enters through the AIR extension's InitSDK, runStartedServices then starts QLocalService
 * by hand, and helpers fake the top task, find the overlay window and collect its texts. setUp and
 * tearDown reset Matrix, UserInfo and the binding property so tests do not see each other's state.
 */
package com.qihoo.gamecenter.sdk.suspend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.lannedor.ane.qihoo.social.QihooSocialExtension;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.common.crypto.SecretCipher;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.suspend.local.QLocalService;
import com.qihoo.gamecenter.sdk.suspend.prefs.AppPrefs;
import com.qihoo.gamecenter.sdk.suspend.remote.QRemoteService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class QSuspendAgentTest {
	private Application app;
	private Activity game;
	/**
	 * Built once by runStartedServices and reused, so later starts reach the same QLocalService
	 * instance.
	 */
	private ServiceController<QLocalService> local;

	@Before
	public void setUp() throws Exception {
		SdkServer.start();
		// the device binds declared services for real
		System.setProperty("robolectric.bindRealServices", "true");
		app = RuntimeEnvironment.getApplication();
		// Statics in Matrix and UserInfo outlive a test, so they are cleared before each one.
		Matrix.destroy(app);
		UserInfo.clear();
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// the system ends the service, and with it the scan thread
		if (QRemoteService.getInstance() != null) {
			QRemoteService.getInstance().onDestroy();
		}
		Matrix.destroy(app);
		UserInfo.clear();
		// Clearing the property keeps real binding from carrying over to other test classes in the
		// same JVM.
		System.clearProperty("robolectric.bindRealServices");
	}

	/** The game starts the SDK (the AIR function InitSDK); the device runs the service it asks for. */
	private void initSdk() {
		FREContext context = new QihooSocialExtension().createContext("");
		// The host lambda ignores the code and level of each event sent back to the game.
		context.setHost(game, (code, level) -> { });
		FREObject no = FREObject.newObject(false);
		// InitSDK is called with seven arguments, six false and an empty string last.
		context.getFunctions().get("InitSDK").call(context,
				new FREObject[] {no, no, no, no, no, no, FREObject.newObject("")});
		// InitSDK only asks for services; under Robolectric they run only when runStartedServices
		// starts them.
		runStartedServices();
		// the server's game list comes before the first scan
		shadowOf(Looper.getMainLooper()).idle();
		// This loop spins without running the looper, so the game list has to arrive from a
		// background thread; it fails after 20 s.
		for (long end = System.currentTimeMillis() + 20000; AppPrefs.getPkgConfig(app).isEmpty(); ) {
			assertTrue("no game list", System.currentTimeMillis() < end);
		}
	}

	private void runStartedServices() {
		// Drains every queued service start, skipping intents that name no component.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			if (intent.getComponent() != null) {
				local = local == null ? Robolectric.buildService(QLocalService.class, intent).create() : local;
				// Each start is delivered with flags 0 and start id 1.
				local.withIntent(intent).startCommand(0, 1);
			}
		}
	}

	private void onTop(ComponentName activity) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = activity;
		// Setting a single task makes the activity manager report activity as the one on top,
		// which the menu's show and hide checks follow.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** The floating menu's window, or null. */
	private static View overlay() {
		// mViews and mParams are parallel lists, so index i of one belongs to index i of the
		// other.
		List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		List<WindowManager.LayoutParams> params = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mParams");
		// Searching from the end finds the most recently added overlay, so a rebuilt menu is found
		// instead of an older entry.
		for (int i = views.size() - 1; i >= 0; i--) {
			if (params.get(i).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
				return views.get(i);
			}
		}
		return null;
	}

	/**
	 * Visits a parent before its children, so texts come in view order and the menu can be
	 * compared as a list.
	 */
	private static List<String> texts(View view, List<String> found) {
		if (view instanceof TextView) {
			found.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), found);
		}
		return found;
	}

	/** Lets device time pass (the scan runs every 3 s) until done holds. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Each turn advances the main looper by 100 ms of device time and sleeps 50 ms of real
		// time so background threads progress; it fails after 20 s.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(50)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private static void pass(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// Waits real time while device time keeps running, so pass(4000) gives the 3 s scan at
		// least one turn.
		await(() -> System.currentTimeMillis() >= end);
	}

	@Test
	public void aGameOnTopShowsTheMenuASignInAddsItemsASettingChangeReloadsItAndAnSdkScreenHidesIt() throws Exception {
		onTop(game.getComponentName());
		initSdk();
		await(() -> overlay() != null && texts(overlay(), new ArrayList<>()).contains("论坛"));
		// Before sign-in the menu has only these three items.
		assertEquals("[更多, 论坛, 客服]", texts(overlay(), new ArrayList<>()).toString());

		UserInfo.onLogin("42", "t1");
		// Calling init again after login queues new service starts, which runStartedServices then
		// runs.
		QSuspendAgent.init(app);
		runStartedServices();
		await(() -> overlay() != null && texts(overlay(), new ArrayList<>()).contains("账号"));
		assertEquals("[更多, 论坛, 客服, 消息, 账号]", texts(overlay(), new ArrayList<>()).toString());
		// The signed-in qid is saved encrypted under the package name plus a suffix; it must
		// decrypt to "42" while the stored text differs from it.
		String stored = app.getSharedPreferences("float_sdk_share_preference", 0)
				.getString(app.getPackageName() + "qid_secret_floatsdk", "");
		assertEquals("42", SecretCipher.decrypt(stored, "CHANGEME"));
		assertTrue(!"42".equals(stored));

		View shown = overlay();
		app.sendBroadcast(new Intent("com.qihoo.gamecenter.float_sdk_setting_change_broadcast")
				.putExtra("com.qihoo.gamecenter.float_sdk_curr_game_pkgname", app.getPackageName()));
		// A settings broadcast naming this package rebuilds the menu, seen here as a different
		// overlay view object.
		await(() -> overlay() != null && overlay() != shown);

		// This find matches the whole text, unlike Game.find, which matches a prefix.
		View account = find(overlay(), "账号");
		account.performClick();
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertEquals(ContainerActivity.class.getName(), screen.getComponent().getClassName());
		// The account item opens ContainerActivity with function code 1028.
		assertEquals(1028, screen.getIntExtra("function_code", 0));
		// With an SDK screen on top the menu hides, and it returns once the game is back on top.
		onTop(new ComponentName(app, ContainerActivity.class));
		await(() -> overlay() == null);
		onTop(game.getComponentName());
		await(() -> overlay() != null);
	}

	@Test
	public void aLogoutTakesTheSignedInItemsOffTheMenu() throws Exception {
		onTop(game.getComponentName());
		initSdk();
		UserInfo.onLogin("42", "t1");
		QSuspendAgent.init(app);
		runStartedServices();
		await(() -> overlay() != null && texts(overlay(), new ArrayList<>()).contains("账号"));

		// Function code 265 is expected to sign the user out, after which the signed-in items must
		// leave the menu.
		Matrix.execute(game, new Intent().putExtra("function_code", 265), data -> { });
		runStartedServices();
		await(() -> overlay() != null && !texts(overlay(), new ArrayList<>()).contains("账号"));
		assertEquals("[更多, 论坛, 客服]", texts(overlay(), new ArrayList<>()).toString());
	}

	@Test
	public void aSuspendedGameGetsNoMenu() throws Exception {
		// With the launcher on top during init, no menu is shown while the suspend flag and
		// package list are saved.
		onTop(new ComponentName("com.android.launcher", "com.android.launcher.Launcher"));
		initSdk();
		AppPrefs.saveFlag(app, true);
		// The saved list holds this package between colons.
		AppPrefs.saveValue(app, ":" + app.getPackageName() + ":");
		onTop(game.getComponentName());
		// 4000 ms spans more than one 3 s scan, so a menu would have appeared by now if the flag
		// were ignored.
		pass(4000);
		assertNull(overlay());
	}

	@Test
	public void onlyAnAppSignedAsThisOneHandsTheRemoteOverAndItStopsThisAppsOldRemote() {
		// This test counts bindings made through the shadow, so the real-binding property set in
		// setUp is cleared.
		System.clearProperty("robolectric.bindRealServices");
		// Creating QLocalService directly means its onCreate has run before the broadcasts below.
		Robolectric.buildService(QLocalService.class).create();
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
		// Two remote services are reported as running, one from another package and one from this
		// app; only this app's one is expected to be stopped.
		for (String pkg : new String[] {"com.old.game", app.getPackageName()}) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(pkg, QRemoteService.class.getName());
			running.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
		// The binding count is taken before the broadcasts so each case can compare against it.
		int bound = shadowOf(app).getBoundServiceConnections().size();
		Intent changed = new Intent("float_sdk.bind.remote.has.changed.action")
				.putExtra("param.float_sdk.bind.remote.changed.packname", "com.higher.game");

		// sent as by an app that isn't signed as this one: it holds no such permission
		PackageInfo self = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// The original permissions are kept so they can be put back before the second broadcast.
		String[] requested = self.requestedPermissions;
		self.requestedPermissions = new String[0];
		app.sendBroadcast(changed);
		shadowOf(Looper.getMainLooper()).idle();
		// Without the permission, nothing is stopped and no binding is added.
		assertNull(shadowOf(app).getNextStoppedService());
		assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());

		self.requestedPermissions = requested;
		app.sendBroadcast(changed);
		shadowOf(Looper.getMainLooper()).idle();
		// With the permission back, this app's old remote is stopped and exactly one new binding
		// is made.
		assertEquals(running.get(1).service, shadowOf(app).getNextStoppedService().getComponent());
		assertEquals(bound + 1, shadowOf(app).getBoundServiceConnections().size());
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}

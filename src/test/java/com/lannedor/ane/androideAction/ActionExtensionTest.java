/*
 * Calls each function of the action extension by name on a Robolectric Activity and checks what it
 * did: the toast shown, the intent started, the dialog answer sent back as "function:button"
 * events, or the value returned. Functions that return a value give null when an argument has the
 * wrong type or names nothing. play goes one step further than a call: it builds MediaActivity
 * from the started intent and fires its surface callbacks by hand, since under Robolectric no real
 * surface is created.
 */
package com.lannedor.ane.androideAction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ActionExtensionTest {
	private Activity air;
	private FREContext context;
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		air = Robolectric.buildActivity(Activity.class).setup().get();
		context = new ActionExtension().createContext("");
		// Each event is stored as "code:level", so the dialog test can see both which function
		// answered and which button was pressed.
		context.setHost(air, (code, level) -> events.add(code + ":" + level));
	}

	private FREObject call(String name, FREObject... args) {
		FREObject result = context.getFunctions().get(name).call(context, args);
		// Idles the main looper so posted toasts, dialogs and callbacks have run before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	private static FREObject s(String value) {
		return FREObject.newObject(value);
	}

	@Test
	public void toastShowsTheTextAndNothingWithoutIt() {
		call("androidToast", s("saved"));
		assertEquals("saved", ShadowToast.getTextOfLatestToast());
		// With no text argument no toast is added, so the count stays at the one from the first
		// call.
		call("androidToast");
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void checkApkExistAnswersPerPackageAndNullForAMistypedName() throws Exception {
		// The Activity's own package is installed under Robolectric, so it reads true; an unknown
		// name reads false.
		assertTrue(call("androidCheckApkExist", s(air.getPackageName())).getAsBool());
		assertFalse(call("androidCheckApkExist", s("com.example.none")).getAsBool());
		// A number where a package name is expected gives null instead of a boolean.
		assertNull(call("androidCheckApkExist", FREObject.newObject(3)));
	}

	@Test
	public void displayMetricsParamReturnsTheNamedField() throws Exception {
		int width = air.getResources().getDisplayMetrics().widthPixels;
		// The name picks the DisplayMetrics field to return; a name that matches no field, such as
		// "colour", gives null.
		assertEquals(width, call("androidDisplayMetricsParam", s("widthPixels")).getAsInt());
		assertNull(call("androidDisplayMetricsParam", s("colour")));
	}

	@Test
	public void shareTextOpensAChooserForTheText() {
		call("androidShareText", s("my score"), s("Share"));
		Intent chooser = shadowOf(air).getNextStartedActivity();
		// The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, so the text is checked on
		// the inner intent.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("my score", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void evaluateOpensTheAppsMarketPage() {
		call("androidEvaluate");
		Intent intent = shadowOf(air).getNextStartedActivity();
		assertEquals("market://details?id=" + air.getPackageName(), intent.getDataString());
	}

	@Test
	public void alertDialogSendsTheButtonPressed() {
		call("androidAlertDialog", s("Quit"), s("Really?"), s("Yes"), s("No"));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The button's click handler posts its work, so the looper is idled again before the event
		// can be seen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[androidAlertDialog:negative]", events.toString());
	}

	/** androidMediaPlayerFun with path, and MediaActivity's surface made. */
	private MediaActivity play(String path) {
		call("androidMediaPlayerFun", s(path));
		Intent intent = shadowOf(air).getNextStartedActivity();
		assertEquals(MediaActivity.class.getName(), intent.getComponent().getClassName());
		// The started intent is only recorded, so the activity is built here from it to run the
		// player.
		MediaActivity media = Robolectric.buildActivity(MediaActivity.class, intent).setup().get();
		SurfaceView surface = media.surfaceView;
		// Robolectric makes no real surface, so each registered callback is told by hand that the
		// surface exists; playback begins from that callback.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		return media;
	}

	@Test
	public void mediaPlayerFunPlaysThePathInMediaActivity() {
		// Robolectric's media player needs known info for a data source; 5000 ms of length with no
		// prepare delay lets it play at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/intro.mp4"),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		assertTrue(play("/sdcard/intro.mp4").mediaPlayer.isPlaying());
	}

	@Test
	public void anAppPathIsFoundInTheAppsAssets() throws Exception {
		// A throwaway zip laid out like an APK, holding one asset, is added to the app's assets so
		// that an "app:/" path can be found there.
		File apk = File.createTempFile("assets", ".apk");
		apk.deleteOnExit();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/clip.mp4"));
			zip.write(1);
		}
		ReflectionHelpers.callInstanceMethod(air.getAssets(), "addAssetPath", ClassParameter.from(String.class, apk.getPath()));
		play("app:/clip.mp4");
		// The toast naming clip.mp4 shows that the "app:/" path was looked up among the assets.
		assertTrue(ShadowToast.showedToast("存在clip.mp4"));
	}
}

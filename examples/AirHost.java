import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.junit.Test;
import standin.LoginServer;
import standin.SdkServer;
import standin.SocialServer;
import com.qihoo.gamecenter.sdk.social.plugin.DeviceContacts;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: plays the AIR runtime and the device for one extension.
 * -Dane=extension class, -Dcalls="fn(arg, ...); fn2()" with args true/false (Boolean), 12 (int),
 * 1.5 (Number) or text / 'quoted text' (String); the player's own steps are @click(text) on the
 * view showing that text, @type(hint, text) into the field with that hint, @back(), @pick() in the
 * gallery or cropper the screen opened, and @wait(seconds) to let device time pass;
 * @sdk(code, extraName=value, ...) is the game calling the SDK's function code (nocomponent last: a
 * code without a screen). Prints every function's return value and status event, starts the
 * activities and services the code asks for, binds the services it binds, tells the activity
 * manager which activity is on top, and saves the top window to target/ane.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AirHost {
	private static final Pattern CALL = Pattern.compile("\\s*(@?[\\w.]+)\\s*\\((.*?)\\)\\s*(?:;|$)");
	private static final Pattern ARG = Pattern.compile("\\s*('([^']*)'|[^,]*?)\\s*(?:,|$)");
	private int toastsSeen;
	private ShadowSmsManager.TextSmsParams smsSeen;
	private final List<Activity> activities = new ArrayList<>();
	private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
	private final Map<String, ServiceController<? extends Service>> services = new TreeMap<>();
	private static Activity air;
	/** The last request the device's own apps (gallery, camera, cropper) got. */
	private Intent asked;

	@Test
	public void run() throws Exception {
		SdkServer.start();
		DeviceContacts.install();
		System.setProperty("robolectric.bindRealServices", "true");
		// The device's player reports a call in a wrong state as an error, as a device does.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		air = Robolectric.buildActivity(Activity.class).setup().get();
		activities.add(air);
		// The device has a web browser.
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addDataScheme("http");
		web.addDataScheme("https");
		ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
		shadowOf(air.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(air.getPackageManager()).addIntentFilterForActivity(browser, web);
		FREExtension extension = (FREExtension) Class.forName(System.getProperty("ane"))
				.getDeclaredConstructor().newInstance();
		extension.initialize();
		FREContext context = extension.createContext("");
		context.setHost(air, (code, level) -> System.out.println("event " + code + ": " + level));
		Map<String, FREFunction> functions = context.getFunctions();
		System.out.println("functions: " + new TreeMap<>(functions).keySet());
		Matcher call = CALL.matcher(System.getProperty("calls", ""));
		while (call.find()) {
			FREObject[] args = parseArgs(call.group(2));
			if (call.group(1).equals("@back")) {
				back();
				settle();
				continue;
			}
			if (call.group(1).equals("@wait")) {
				waitFor(args[0].getAsInt());
				continue;
			}
			if (call.group(1).equals("@pick")) {
				pick();
				settle();
				continue;
			}
			if (call.group(1).startsWith("@")) {
				device(call.group(1), args);
				settle();
				continue;
			}
			System.out.println("call " + call.group(1) + "(" + call.group(2) + ")");
			FREObject result = functions.get(call.group(1)).call(context, args);
			System.out.println("return " + call.group(1) + ": " + result);
			settle();
		}
		screenshot(new File("target/ane.png"));
		context.dispose();
		extension.dispose();
	}

	/**
	 * The player touches the top window. @sim(number) puts a ready SIM with that number in the
	 * device (@sim('') takes the SIM out); @code(hint) types the last SMS code (or captcha) the
	 * account server sent. @contact(name, 'number') adds a contact to the device; @friend(nick,
	 * 'phone'[, true]) a player to the relation server (true: already the player's friend).
	 * @scroll() flings the list on screen to its end.
	 */
	private static void device(String action, FREObject[] args) throws Exception {
		if (action.equals("@sdk")) {
			sdk(args);
			return;
		}
		if (action.equals("@sim")) {
			Application app = RuntimeEnvironment.getApplication();
			shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
			ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
			phone.setSimState(args[0].toString().isEmpty() ? TelephonyManager.SIM_STATE_ABSENT
					: TelephonyManager.SIM_STATE_READY);
			phone.setLine1Number(args[0].toString());
			return;
		}
		if (action.equals("@scroll")) {
			// The player flings the list on screen to its end.
			AbsListView list = null;
			for (View window : windows()) {
				list = list == null ? list(window) : list;
			}
			list.setSelection(list.getCount() - 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			for (int state : new int[] { AbsListView.OnScrollListener.SCROLL_STATE_FLING, AbsListView.OnScrollListener.SCROLL_STATE_IDLE }) {
				ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "reportScrollStateChange",
						ReflectionHelpers.ClassParameter.from(int.class, state));
			}
			return;
		}
		if (action.equals("@contact")) {
			DeviceContacts.add(args[0].getAsString(), args[1].getAsString());
			return;
		}
		if (action.equals("@friend")) {
			SocialServer.player(args[0].getAsString(), args[1].getAsString(), args.length > 2 && args[2].getAsBool());
			return;
		}
		if (action.equals("@code")) {
			args = new FREObject[] { args[0], FREObject.newObject(LoginServer.lastCode()) };
			action = "@type";
		}
		View view = find(args[0].toString(), action.equals("@type"));
		while (view != null && !action.equals("@type") && !view.isClickable() && view.getParent() instanceof View
				&& !(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		// A disabled control takes no tap on a device.
		boolean disabled = view != null && !view.isEnabled();
		System.out.println(action + " " + args[0] + (view == null ? ": not on screen" : disabled ? ": disabled" : ""));
		if (view instanceof EditText && action.equals("@type")) {
			((EditText) view).setText(args[1].toString());
		} else if (view != null && !disabled) {
			if (view.getParent() instanceof AdapterView && !view.hasOnClickListeners()) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
			} else {
				view.performClick();
			}
		}
	}

	/**
	 * The game calls Matrix.execute with function_code and the extras (values typed like call args),
	 * the intent naming ContainerActivity unless the last word is nocomponent; prints the result.
	 */
	private static void sdk(FREObject[] args) throws Exception {
		int code = args[0].getAsInt();
		Intent intent = new Intent().putExtra("function_code", code);
		boolean screen = true;
		for (int i = 1; i < args.length; i++) {
			String[] extra = args[i].toString().split("=", 2);
			Object value = extra.length < 2 ? null : ReflectionHelpers.getField(parseArgs(extra[1])[0], "value");
			if (extra.length < 2) {
				screen = !extra[0].trim().equals("nocomponent");
			} else if (value instanceof Boolean) {
				intent.putExtra(extra[0].trim(), (Boolean) value);
			} else if (value instanceof Integer) {
				intent.putExtra(extra[0].trim(), (Integer) value);
			} else if (value instanceof Double) {
				intent.putExtra(extra[0].trim(), (Double) value);
			} else {
				intent.putExtra(extra[0].trim(), (String) value);
			}
		}
		if (screen) {
			intent.setClass(air, ContainerActivity.class);
		}
		System.out.println("@sdk " + code + " " + intent.getExtras());
		Matrix.execute(air, intent, data -> System.out.println("result " + code + ": " + data));
	}

	/**
	 * The view the player means: a tap goes to the window under the finger, the overlay where it
	 * shows the text, else the app's top window below it. A field is named by its hint, else by the
	 * text it holds.
	 */
	private static View find(String text, boolean hint) {
		for (View window : windows()) {
			View found = find(window, text, hint);
			if (found == null && hint) {
				found = find(window, text, false);
			}
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Shown and on the screen: a pager's page scrolled aside is not. */
	private static boolean onScreen(View view) {
		return view.isShown() && view.getGlobalVisibleRect(new Rect());
	}

	private static View find(View view, String text, boolean hint) {
		if (view instanceof TextView && onScreen(view)) {
			CharSequence shown = hint || ((TextView) view).length() == 0 ? ((TextView) view).getHint() : ((TextView) view).getText();
			if (shown != null && shown.toString().trim().equalsIgnoreCase(text)) {
				return view;
			}
		}
		// A picture button: the word its art shows.
		if (!hint && view instanceof ImageView && onScreen(view) && text.equalsIgnoreCase(String.valueOf(view.getContentDescription()))) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text, hint);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static AbsListView list(View view) {
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			AbsListView found = list(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return view instanceof AbsListView && view.isShown() ? (AbsListView) view : null;
	}

	private static FREObject[] parseArgs(String text) {
		List<FREObject> args = new ArrayList<>();
		Matcher arg = ARG.matcher(text);
		while (!text.isBlank() && arg.find() && arg.start() < text.length()) {
			String raw = arg.group(1);
			if (arg.group(2) != null) {
				args.add(FREObject.newObject(arg.group(2)));
			} else if (raw.equals("true") || raw.equals("false")) {
				args.add(FREObject.newObject(Boolean.parseBoolean(raw)));
			} else if (raw.matches("-?\\d+")) {
				args.add(FREObject.newObject(Integer.parseInt(raw)));
			} else if (raw.matches("-?\\d+\\.\\d+")) {
				args.add(FREObject.newObject(Double.parseDouble(raw)));
			} else {
				args.add(FREObject.newObject(raw));
			}
		}
		return args.toArray(new FREObject[0]);
	}

	/**
	 * Runs the main looper, shows the toasts and starts every activity asked for, until quiet: no
	 * work came from the background (server replies) for a quarter of a second.
	 */
	private void settle() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (int quiet = 0; quiet < 5; Thread.sleep(50)) {
			ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			boolean working = background.getActiveCount() > 0 || !background.getQueue().isEmpty();
			quiet = shadowOf(Looper.getMainLooper()).isIdle() && !working ? quiet + 1 : 0;
			shadowOf(Looper.getMainLooper()).idle();
			List<Toast> toasts = shadowOf(app).getShownToasts();
			for (; toastsSeen < toasts.size(); toastsSeen++) {
				System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text"));
			}
			ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
			if (sms != null && sms != smsSeen) {
				smsSeen = sms;
				System.out.println("sms to " + sms.getDestinationAddress() + ": " + sms.getText());
			}
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null) {
				quiet = 0;
				start(intent);
			}
			for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; quiet = 0) {
				startService(service);
			}
		}
		reportTop(app);
	}

	/** The player presses the back key on the top activity. */
	private void back() {
		activities.removeIf(Activity::isFinishing);
		Activity top = activities.get(activities.size() - 1);
		System.out.println("@back " + top.getLocalClassName());
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * @pick(): the player picks in the device's app the screen asked: the gallery answers with the
	 * address of a picture the device holds, the cropper with a square picture (one solid colour).
	 */
	private void pick() throws Exception {
		System.out.println("@pick " + asked.getAction());
		Intent answer = new Intent();
		Bitmap picture = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFF26A69A);
		if ("com.android.camera.action.CROP".equals(asked.getAction())) {
			answer.putExtra("data", picture);
		} else {
			File file = new File(air.getCacheDir(), "gallery.png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			answer.setData(Uri.fromFile(file));
		}
		shadowOf(activities.get(activities.size() - 1)).receiveResult(asked, Activity.RESULT_OK, answer);
	}

	/** The device lets seconds of time pass, its clock and the app's threads running. */
	private void waitFor(int seconds) throws Exception {
		System.out.println("@wait " + seconds);
		for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; ) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			settle();
			frame();
		}
	}

	/** A started service runs (created once, then each start delivered); bound ones the device binds itself. */
	@SuppressWarnings("unchecked")
	private void startService(Intent intent) throws Exception {
		if (intent.getComponent() == null) {
			return;
		}
		String name = intent.getComponent().getClassName();
		System.out.println("startService: " + intent + " " + intent.getExtras());
		if (!services.containsKey(name)) {
			services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
		}
		services.get(name).withIntent(intent).startCommand(0, services.size());
	}

	/** The activity manager reports the top activity still open as the top task; a closed one shows its result code. */
	private void reportTop(Application app) {
		for (Activity activity : activities) {
			if (activity.isFinishing()) {
				System.out.println("finished: " + activity.getLocalClassName() + " result " + shadowOf(activity).getResultCode());
				// The device destroys a finished activity, and its window goes.
				controllers.remove(activity).pause().stop().destroy();
			}
		}
		activities.removeIf(Activity::isFinishing);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = activities.get(activities.size() - 1).getComponentName();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
	}

	private void start(Intent intent) throws Exception {
		System.out.println("startActivity: " + intent + " " + intent.getExtras());
		if (intent.getComponent() == null) {
			asked = intent;
			return;
		}
		Class<?> type = Class.forName(intent.getComponent().getClassName());
		String media = intent.getStringExtra("mediaPath");
		if (media != null) {
			// The device holds the video the path names.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media),
					new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup();
		Activity activity = controller.get();
		controllers.put(activity, controller);
		activities.add(activity);
		createSurfaces(activity.getWindow().getDecorView());
	}

	/** The device creates each SurfaceView's surface once it is laid out. */
	private static void createSurfaces(View view) {
		if (view instanceof SurfaceView) {
			SurfaceHolder holder = ((SurfaceView) view).getHolder();
			for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceCreated(holder);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				createSurfaces(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** The top window: an overlay window (the floating menu) lies above the app's windows. */
	private static View topWindow() {
		return windows().get(0);
	}

	/**
	 * The windows the player sees, top first: the last overlay added, then the app's last window
	 * that shows (a hidden dialog keeps its window). A window being removed is no longer attached.
	 */
	private static List<View> windows() {
		List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		List<WindowManager.LayoutParams> params = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mParams");
		List<View> seen = new ArrayList<>();
		for (int i = windows.size() - 1; i >= 0; i--) {
			if (params.get(i).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY && windows.get(i).isAttachedToWindow()) {
				seen.add(windows.get(i));
				break;
			}
		}
		for (int i = windows.size() - 1; i >= 0; i--) {
			if (i == 0 || params.get(i).type != WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
					&& windows.get(i).getVisibility() == View.VISIBLE && windows.get(i).isAttachedToWindow()) {
				seen.add(windows.get(i));
				return seen;
			}
		}
		return seen;
	}

	/**
	 * The device draws a frame of each window the player sees, at the device's time: scrolls and
	 * animations move on as the drawing asks. Returns the top window's picture.
	 */
	private static Bitmap frame() {
		Bitmap top = null;
		for (View window : windows()) {
			ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime",
					android.os.SystemClock.uptimeMillis());
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()),
					Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(bitmap));
			top = top == null ? bitmap : top;
		}
		return top;
	}

	private static void screenshot(File file) throws Exception {
		// Each frame starts the animations it reaches (a nested one once its parent shows), and
		// frames later show them ended.
		Bitmap bitmap = frame();
		for (int pass = 1; pass < 4; pass++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			bitmap = frame();
		}
		View top = topWindow();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file + " (" + top.getWidth() + "x" + top.getHeight() + ")");
	}
}

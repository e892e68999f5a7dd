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
	private final Map<String, ServiceController<? extends Service>> services = new TreeMap<>();
	private static Activity air;
	/** The last request the device's own apps (gallery, camera, cropper) got. */
	private Intent asked;

	@Test
	public void run() throws Exception {
		SdkServer.start();
		DeviceContacts.install();
		System.setProperty("robolectric.bindRealServices", "true");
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
			AbsListView list = list(topWindow());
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
		View view = find(topWindow(), args[0].toString(), action.equals("@type"));
		System.out.println(action + " " + args[0] + (view == null ? ": not on screen" : ""));
		if (view instanceof EditText && action.equals("@type")) {
			((EditText) view).setText(args[1].toString());
		} else if (view != null) {
			while (!view.isClickable() && view.getParent() instanceof View
					&& !(view.getParent() instanceof AdapterView)) {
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

	private static View find(View view, String text, boolean hint) {
		if (view instanceof TextView && view.isShown()) {
			CharSequence shown = hint || ((TextView) view).length() == 0 ? ((TextView) view).getHint() : ((TextView) view).getText();
			if (shown != null && shown.toString().trim().equalsIgnoreCase(text)) {
				return view;
			}
		}
		// A picture button: the word its art shows.
		if (!hint && view instanceof ImageView && view.isShown() && text.equalsIgnoreCase(String.valueOf(view.getContentDescription()))) {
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
	 * @pick(): the player picks in the device's app the screen asked: the gallery answers with a
	 * picture's address, the cropper with a square picture (one solid colour).
	 */
	private void pick() {
		System.out.println("@pick " + asked.getAction());
		Intent answer = new Intent();
		if ("com.android.camera.action.CROP".equals(asked.getAction())) {
			Bitmap picture = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
			picture.eraseColor(0xFF26A69A);
			answer.putExtra("data", picture);
		} else {
			answer.setData(Uri.parse("content://media/external/images/media/1"));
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
		Activity activity = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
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

	/** The last window added; an overlay window (the floating menu) lies above the app's windows. */
	private static View topWindow() {
		List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		List<WindowManager.LayoutParams> params = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mParams");
		for (int i = windows.size() - 1; i >= 0; i--) {
			if (params.get(i).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
				return windows.get(i);
			}
		}
		// A hidden dialog keeps its window; the player sees the top one that shows.
		for (int i = windows.size() - 1; i > 0; i--) {
			if (windows.get(i).getVisibility() == View.VISIBLE) {
				return windows.get(i);
			}
		}
		return windows.get(0);
	}

	private static void screenshot(File file) throws Exception {
		View top = topWindow();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, top.getWidth()), Math.max(1, top.getHeight()),
				Bitmap.Config.ARGB_8888);
		top.draw(new Canvas(bitmap));
		// Views animate by the window's drawing time, which only a frame moves on: after this first
		// draw starts their animations, a second draw a second later shows them ended.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		ReflectionHelpers.setField(ReflectionHelpers.getField(top, "mAttachInfo"), "mDrawingTime",
				android.os.SystemClock.uptimeMillis());
		top.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file + " (" + top.getWidth() + "x" + top.getHeight() + ")");
	}
}

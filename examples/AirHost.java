import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.junit.Test;
import standin.SdkServer;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: plays the AIR runtime and the device for one extension.
 * -Dane=extension class, -Dcalls="fn(arg, ...); fn2()" with args true/false (Boolean), 12 (int),
 * 1.5 (Number) or text / 'quoted text' (String); the player's own steps are @click(text) on the
 * view showing that text and @type(hint, text) into the field with that hint. Prints every function's return value and status
 * event, starts the activities the code asks for, and saves the top window to target/ane.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AirHost {
	private static final Pattern CALL = Pattern.compile("\\s*(@?[\\w.]+)\\s*\\((.*?)\\)\\s*(?:;|$)");
	private static final Pattern ARG = Pattern.compile("\\s*('([^']*)'|[^,]*?)\\s*(?:,|$)");
	private int toastsSeen;

	@Test
	public void run() throws Exception {
		SdkServer.start();
		Activity air = Robolectric.buildActivity(Activity.class).setup().get();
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

	/** The player touches the top window. */
	private static void device(String action, FREObject[] args) throws Exception {
		View view = find(topWindow(), args[0].toString(), action.equals("@type"));
		System.out.println(action + " " + args[0] + (view == null ? ": not on screen" : ""));
		if (view instanceof EditText && action.equals("@type")) {
			((EditText) view).setText(args[1].toString());
		} else if (view != null) {
			while (!view.isClickable() && view.getParent() instanceof View
					&& !(view.getParent() instanceof AdapterView)) {
				view = (View) view.getParent();
			}
			if (view.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
			} else {
				view.performClick();
			}
		}
	}

	private static View find(View view, String text, boolean hint) {
		if (view instanceof TextView && view.isShown()) {
			CharSequence shown = hint || ((TextView) view).length() == 0 ? ((TextView) view).getHint() : ((TextView) view).getText();
			if (shown != null && shown.toString().trim().equalsIgnoreCase(text)) {
				return view;
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text, hint);
			if (found != null) {
				return found;
			}
		}
		return null;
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

	/** Runs the main looper, shows the toasts and starts every activity asked for, until quiet. */
	private void settle() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (boolean busy = true; busy; ) {
			shadowOf(Looper.getMainLooper()).idle();
			List<Toast> toasts = shadowOf(app).getShownToasts();
			for (; toastsSeen < toasts.size(); toastsSeen++) {
				System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text"));
			}
			Intent intent = shadowOf(app).getNextStartedActivity();
			busy = intent != null;
			if (busy) {
				start(intent);
			}
		}
	}

	private void start(Intent intent) throws Exception {
		System.out.println("startActivity: " + intent + " " + intent.getExtras());
		if (intent.getComponent() == null) {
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

	private static View topWindow() {
		List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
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

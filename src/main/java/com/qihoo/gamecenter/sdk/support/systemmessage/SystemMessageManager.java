package com.qihoo.gamecenter.sdk.support.systemmessage;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallback;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.support.cache.SupportConfig;
import com.qihoo.gamecenter.sdk.support.exit.ExitTracker;
import com.qihoo.gamecenter.sdk.support.systemmessage.loader.SystemMessageLoader;
import com.qihoo.gamecenter.sdk.support.systemmessage.loader.SystemMessageLoader.SystemMessageLoadResult;
import com.qihoo.gamecenter.sdk.support.systemmessage.ui.FloatMessageClickHandler;
import com.qihoo.gamecenter.sdk.support.systemmessage.ui.MessageFloatWindow;
import com.qihoo.gamecenter.sdk.support.systemmessage.ui.MessageWindowManager;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * The system messages while the game runs: from start (after the prefetch) until the player quits,
 * it asks the message server every message interval (SupportConfig, when messages are enabled)
 * for the newest message and shows one newer than the last the user saw as a popup over the game
 * for a few seconds; a tap opens the message list (2059). No popup shows while the list is open.
 * Which messages were read, and the newest seen, are kept in the SDK's preferences.
 */
public final class SystemMessageManager {
	private static final long SHOWN_MILLIS = 8000;
	private static SystemMessageManager instance;
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final MessageWindowManager popup = new MessageWindowManager();
	private final Random random = new Random();
	private WeakReference<Activity> game = new WeakReference<Activity>(null);
	private String qid;
	private boolean windowOpen;

	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			check();
		}
	};

	private SystemMessageManager(Context context) {
		this.context = context.getApplicationContext();
		popup.dismissListener = new MessageWindowManager.OnDismissListener() {
			@Override
			public void onDismiss() {
				popup.floatWindow = null;
			}
		};
	}

	public static synchronized SystemMessageManager getInstance(Context context) {
		if (instance == null) {
			instance = new SystemMessageManager(context);
		}
		return instance;
	}

	/** Starts the poll for qid over the game's activity; the first check runs at once. */
	public void start(Activity activity, String qid) {
		this.game = new WeakReference<Activity>(activity);
		this.qid = qid;
		ExitTracker.getInstance(context).setRunning(true);
		handler.removeCallbacks(poll);
		handler.post(poll);
	}

	final void check() {
		if (!ExitTracker.getInstance(context).isRunning()) {
			return;
		}
		if (SupportConfig.isMessageEnabled(context)) {
			new SystemMessageLoader(context, new AsyncCallback.Callback() {
				@Override
				public void onResult(int code, String msg, Object data) {
					SystemMessageLoadResult result = (SystemMessageLoadResult) data;
					FloatMessage newest = result == null || result.messages.isEmpty() ? null : (FloatMessage) result.messages.get(0);
					if (newest != null && newest.id > getLastId() && !isRead(context, newest.id)) {
						show(newest);
					}
				}
			}).execute(qid, null, "0");
		}
		int min = SupportConfig.getMessageMinInterval(context);
		int max = Math.max(min, SupportConfig.getMessageMaxInterval(context));
		handler.postDelayed(poll, min + random.nextInt(max - min + 1));
	}

	final void show(FloatMessage message) {
		Activity activity = game.get();
		if (windowOpen || popup.showing || activity == null || activity.isFinishing()) {
			return;
		}
		popup.windowManager = activity.getWindowManager();
		popup.floatWindow = new MessageFloatWindow(activity, message, new FloatMessageClickHandler(popup));
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP;
		popup.windowManager.addView(popup.floatWindow, params);
		popup.showing = true;
		popup.handler.postDelayed(popup.dismissRunnable, SHOWN_MILLIS);
		setLastId(message.id);
	}

	/** Takes the popup down, if one shows. */
	public void dismiss() {
		popup.handler.removeCallbacks(popup.dismissRunnable);
		popup.dismiss();
	}

	/** The message list is open (no popups then) or closed. */
	public void setWindowOpen(boolean open) {
		windowOpen = open;
		if (open) {
			dismiss();
		}
	}

	/** The newest message the user has seen, in the list or as a popup. */
	public void setLastId(int id) {
		if (id > getLastId()) {
			PrefUtil.putInt(context, "sysmsg_last_id", id);
		}
	}

	public int getLastId() {
		return PrefUtil.getInt(context, "sysmsg_last_id");
	}

	public static boolean isRead(Context context, int id) {
		return readIds(context).contains(String.valueOf(id));
	}

	public static void markRead(Context context, int id) {
		Set<String> ids = new HashSet<String>(readIds(context));
		ids.add(String.valueOf(id));
		context.getSharedPreferences("sysmsg_read", Context.MODE_PRIVATE).edit().putStringSet("ids", ids).apply();
	}

	private static Set<String> readIds(Context context) {
		return context.getSharedPreferences("sysmsg_read", Context.MODE_PRIVATE).getStringSet("ids", new HashSet<String>());
	}
}

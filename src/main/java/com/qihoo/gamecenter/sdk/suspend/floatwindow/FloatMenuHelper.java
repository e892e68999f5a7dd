package com.qihoo.gamecenter.sdk.suspend.floatwindow;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatMenuCallback;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconManager;
import com.qihoo.gamecenter.sdk.suspend.localapp.LocalAppManager;
import com.qihoo.gamecenter.sdk.suspend.remote.QRemoteService;
import com.qihoo.gamecenter.sdk.suspend.remote.StringPair;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server which items the menu of a game has (more once its player is signed in) and
 * hands them, titled, to the callback on the main thread.
 */
public class FloatMenuHelper {
	private static final String MENU_URL = "https://float-sdk.example/float/menu";
	private static Handler mainHandler;

	/** Readies the hand-over to the main thread. */
	public static void init() {
		mainHandler = new Handler(Looper.getMainLooper());
	}

	public void show(final Context context, final StringPair session, final FloatMenuCallback callback) {
		if (mainHandler == null) {
			init();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List items = loadItems(context, session.second);
				if (callback != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onItemsReady(items, session);
						}
					});
				}
			}
		}).start();
	}

	/** The items the server lists for pkg, each titled by its string float_menu_<code>. */
	private static List loadItems(Context context, String pkg) {
		List items = new ArrayList();
		String qid = QRemoteService.getId(pkg);
		String token = QRemoteService.getToken(pkg);
		String reply = LocalAppManager.request(Uri.parse(MENU_URL).buildUpon()
				.appendQueryParameter("pkg", pkg)
				.appendQueryParameter("qid", qid == null ? "" : qid)
				.appendQueryParameter("token", token == null ? "" : token).build().toString(), null);
		try {
			JSONArray codes = new JSONObject(reply).getJSONArray("items");
			for (int i = 0; i < codes.length(); i++) {
				int code = codes.getInt(i);
				int title = context.getResources().getIdentifier("float_menu_" + code, "string", context.getPackageName());
				if (title != 0) {
					items.add(new FloatingIconManager.MenuItem(context.getString(title), code, pkg));
				}
			}
		} catch (Exception e) {
			Logger.warn("FloatMenuHelper", "no menu items for ", pkg, ": ", e);
		}
		return items;
	}
}

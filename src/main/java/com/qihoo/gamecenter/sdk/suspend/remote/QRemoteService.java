/*
 * Runs a service that keeps per-package login ids, tokens and qlocal version numbers in static
 * maps. The maps are filled from the extras of bind and start intents and read through static
 * getters. onCreate registers three broadcast receivers, starts a floating icon controller, resets
 * stored prefs and initializes AppCheckManager; onDestroy unregisters, stops and releases them and
 * clears the static instance. A login update for the package AppCheckManager reports on top
 * schedules a delayed top-package callback, one at a time, guarded by stopScheduled. A broadcast
 * naming another package makes this service stop itself.
 */
package com.qihoo.gamecenter.sdk.suspend.remote;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.suspend.prefs.AppPrefs;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.control.FloatIconController;
import com.qihoo.gamecenter.sdk.suspend.localapp.ApkInstallationReceiver;

import java.util.HashMap;
import java.util.Map;

public class QRemoteService extends Service {
	/**
	 * Floor for qlocal versions: getQlocalVersion never returns less than this, and it is the
	 * default when an intent lacks a qlocalVersion extra.
	 */
	public static final Integer DEFAULT_VERSION = 101;
	private ApkInstallationReceiver installReceiver;
	private static QRemoteService instance = null;

	/**
	 * Runs on the thread that created the service. what 0 clears the stopScheduled guard once the
	 * delayed login callback has run, what 1 stops the service, and other codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override // android.os.Handler
		public final void handleMessage(Message message) {
			super.handleMessage(message);
			if (message.what == 0) {
				QRemoteService.this.stopScheduled = false;
			} else if (message.what == 1) {
				Logger.debug("QRemoteService", "Has stopped  self. packname:" + QRemoteService.this.getPackageName());
				QRemoteService.this.stopSelf();
			}
		}
	};

	private FloatIconController floatIcon = null;
	BroadcastReceiver remoteChangedReceiver = new BroadcastReceiver() {
		@Override // android.content.BroadcastReceiver
		public final void onReceive(Context context, Intent intent) {
			if (intent != null) {
                Logger.debug("QRemoteService", "com to  remote changed receiver.");
				if ("float_sdk.bind.remote.has.changed.action".equals(intent.getAction())) {
					String packname = intent.getStringExtra("param.float_sdk.bind.remote.changed.packname");
					// A broadcast naming this app's own package is ignored; a different, nonempty
					// package makes this instance stop itself through the handler.
					if (QRemoteService.this.getApplicationContext().getPackageName().equals(packname)) {
						Logger.debug("QRemoteService", "Running  service is own higher service ,no need to respose.-----------------------------------------------");
					} else if (!TextUtils.isEmpty(packname)) {
						Message message = new Message();
						message.what = 1;
						message.obj = packname;
						QRemoteService.this.handler.sendMessage(message);
					}
				}
			}
		}
	};
	/**
	 * True while a delayed callback from updateLoginState is pending, so repeated login updates
	 * within the 3-second window post only one callback.
	 */
	private boolean stopScheduled = false;

	private BroadcastReceiver settingChangeReceiver = new BroadcastReceiver() {
		@Override // android.content.BroadcastReceiver
		public final void onReceive(Context context, Intent intent) {
			if (!(context == null || intent == null)) {
				String action = intent.getAction();
				if (!TextUtils.isEmpty(action) && "com.qihoo.gamecenter.float_sdk_setting_change_broadcast".equals(action)) {
					String gamePkgName = intent.getStringExtra("com.qihoo.gamecenter.float_sdk_curr_game_pkgname");
					if (!TextUtils.isEmpty(gamePkgName)) {
						Message message = new Message();
						message.what = 3;
						// the handler reads a StringPair: the game package is its second
						StringPair session = new StringPair();
						session.second = gamePkgName;
						message.obj = session;
						AppCheckManager.getInstance().handler.sendMessage(message);
					}
				}
			}
		}
	};
	/**
	 * Keyed by package name. They are static, so values outlive one service instance and can be
	 * read without one; these are raw maps and values are cast on read.
	 */
	private static Map tokens = new HashMap();
	private static Map ids = new HashMap();
	private static Map qlocalVersions = new HashMap();

	public static QRemoteService getInstance() {
		return instance;
	}

	public static Integer getQlocalVersion(String packName) {
		Integer version = DEFAULT_VERSION;
		// Example: a stored 105 returns 105, while a stored 100 or no entry returns 101.
		if (!(qlocalVersions == null || qlocalVersions.get(packName) == null || ((Integer) qlocalVersions.get(packName)).intValue() <= DEFAULT_VERSION.intValue())) {
			version = (Integer) qlocalVersions.get(packName);
		}
		Logger.debug("QRemoteService", "---------- packname --------" + packName + " --------ver:" + version);
		return version;
	}

	public static synchronized void putQlocalVersion(String packName, Integer version) {
		if (!(TextUtils.isEmpty(packName) || TextUtils.isEmpty(packName))) {
		    Logger.debug("QRemoteService", "putQlocalVersion:【" + packName + "】【" + version + "】");
			qlocalVersions.put(packName, version);
		}
	}

	/**
	 * Returns an empty string for an empty name, otherwise the stored token, which is null if that
	 * package never reported a login.
	 */
	public static String getToken(String packName) {
		if (TextUtils.isEmpty(packName) || tokens == null) {
			return "";
		}
		return (String) tokens.get(packName);
	}

	public static String getId(String packName) {
		if (TextUtils.isEmpty(packName) || ids == null) {
			return "";
		}
		return (String) ids.get(packName);
	}

	/**
	 * Stores the id and token for the package even when they are null. If that package is the one
	 * AppCheckManager reports on top and no callback is pending, it posts one after 3000 ms that
	 * reports the top package and then sends what 0 to clear the guard.
	 */
	public final synchronized void updateLoginState(final String loginPkgname, String fQid, String fQt) {
		if (!TextUtils.isEmpty(loginPkgname)) {
			if (!TextUtils.isEmpty(loginPkgname)) {
				ids.put(loginPkgname, fQid);
			}
			if (!TextUtils.isEmpty(loginPkgname)) {
				tokens.put(loginPkgname, fQt);
			}
			if (!TextUtils.isEmpty(AppCheckManager.getInstance().getTopPackage()) && loginPkgname.equals(AppCheckManager.getInstance().getTopPackage()) && !this.stopScheduled) {
				this.stopScheduled = true;
				this.handler.postDelayed(new Runnable() { 
					@Override // java.lang.Runnable
					public final void run() {
						AppCheckManager.getInstance().onTopPackageChanged(loginPkgname);
						QRemoteService.this.handler.sendEmptyMessage(0);
					}
				}, 3000);
			}
		}
	}

	@Override // android.app.Service
	public IBinder onBind(Intent intent) {
		Logger.debug("QRemoteService", "come to onbind. packname:" + getPackageName());
		if (intent != null) {
			String qid = intent.getStringExtra("fQid");
			String qt = intent.getStringExtra("fQt");
			updateLoginState(intent.getStringExtra("loginPkgname"), qid, qt);
			String qlocalPackname = intent.getStringExtra("qlocalPackname");
			Integer version = intent.getIntExtra("qlocalVersion", DEFAULT_VERSION);
			putQlocalVersion(qlocalPackname, version);
			Logger.debug("QRemoteService", "come to onbind. packname:" + qlocalPackname + "-----vers:" + version);
		}
		return new QRemoteBinder(this);
	}

	@Override // android.app.Service
	public void onCreate() {
		super.onCreate();
		Logger.debug("QRemoteService", " come to remote  onCreate.");
		// Set first, so getInstance works for code reached from the rest of onCreate.
		instance = this;

		if (this.installReceiver == null) {
			this.installReceiver = new ApkInstallationReceiver();
			try {
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.intent.action.PACKAGE_ADDED");
				filter.addAction("android.intent.action.PACKAGE_REMOVED");
				filter.addAction("android.intent.action.PACKAGE_REPLACED");
				filter.addDataScheme("package");
				registerReceiver(this.installReceiver, filter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (this.settingChangeReceiver != null) {
			try {
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.qihoo.gamecenter.float_sdk_setting_change_broadcast");
				registerReceiver(this.settingChangeReceiver, filter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Only senders holding the REMOTE_CHANGE permission can deliver this broadcast to the
		// receiver.
		try {
			registerReceiver(this.remoteChangedReceiver, new IntentFilter("float_sdk.bind.remote.has.changed.action"),
					"com.qihoo.gamecenter.sdk.suspend.permission.REMOTE_CHANGE", null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (this.floatIcon == null) {
			this.floatIcon = new FloatIconController(this);
		}
		this.floatIcon.setListener(new FloatIconController.FloatIconListener() { 
			@Override // com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.control.FloatIconController.FloatIconListener
			public final void onTriggered() {
				AppCheckManager.getInstance().handler.sendEmptyMessage(2);
			}
		});
		try {
			this.floatIcon.start();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		// Prefs are reset here and again in onDestroy, so each run of the service starts with a
		// cleared flag and an empty value.
		AppPrefs.saveFlag(getApplicationContext(), false);
		AppPrefs.saveValue(getApplicationContext(), "");
		AppCheckManager.getInstance().init(this);
		this.stopScheduled = false;
	}

	@Override // android.app.Service
	public void onDestroy() {
		super.onDestroy();
		Log.d("qtest", "onDestory");
		Logger.debug("QRemoteService", "come to destroy.");
		if (this.installReceiver != null) {
			try {
				unregisterReceiver(this.installReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.installReceiver = null;
		}
		if (this.settingChangeReceiver != null) {
			try {
				unregisterReceiver(this.settingChangeReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		try {
			unregisterReceiver(this.remoteChangedReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (this.floatIcon != null) {
			this.floatIcon.stop();
		}
		AppCheckManager.getInstance().release();
		AppPrefs.saveFlag(getApplicationContext(), false);
		AppPrefs.saveValue(getApplicationContext(), "");
		// Drops pending delayed callbacks and stop messages, so nothing runs on the handler after
		// destroy.
		this.handler.removeCallbacksAndMessages(null);
		this.stopScheduled = false;
		// Clears the static reference only if it still points to this object, so a newer instance
		// is not lost.
		if (instance == this) {
			instance = null;
		}
	}

	@Override // android.app.Service
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String qid = intent.getStringExtra("fQid");
			String qt = intent.getStringExtra("fQt");
			updateLoginState(intent.getStringExtra("loginPkgname"), qid, qt);
			String qlocalPackname = intent.getStringExtra("qlocalPackname");
			Integer version = intent.getIntExtra("qlocalVersion", DEFAULT_VERSION);
			putQlocalVersion(qlocalPackname, version);
			Logger.debug("QRemoteService", "come to onbind. packname:" + qlocalPackname + "-----vers:" + version);
		}
		// 1 is START_STICKY: the system may recreate the service after killing it and call this
		// with a null intent, which the check above skips.
		return 1;
	}

	@Override // android.app.Service
	public boolean onUnbind(Intent intent) {
		Logger.debug("QRemoteService", "come to onUnbind. packname:" + getPackageName());
		return super.onUnbind(intent);
	}
}

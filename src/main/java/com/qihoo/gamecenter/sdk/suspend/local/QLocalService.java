/*
 * Keeps this app bound to a remote QRemoteService, records stat events broadcast for this package,
 * and hands the binding over when another package announces a newer remote. onCreate binds to this
 * app's own remote and registers two receivers, which onDestroy unregisters. onStartCommand takes
 * the login package, qid and qt from the start intent. It stores them encrypted, adds the package
 * to a colon-delimited registry and pushes them to the remote if one is connected. When
 * RemoteServiceConnection connects later, it replays the stored logins. The static fields are
 * shared with RemoteServiceConnection, whose static methods read and reset the connection this
 * class creates.
 */
package com.qihoo.gamecenter.sdk.suspend.local;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.crypto.SecretCipher;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.suspend.prefs.AppPrefs;
import com.qihoo.stat.QHStatDo;

public class QLocalService extends Service {
	private View placeholderView;
	private boolean started = false;

	/**
	 * Replaced by every bindRemote call, so the handler and onDestroy always act on the most
	 * recently created connection.
	 */
	private static RemoteServiceConnection remoteConnection;
	/**
	 * Static so that the static bindRemote can send the current qid and qt as extras;
	 * onStartCommand sets them and onDestroy clears them.
	 */
	private static String qid = "";
	private static String qt = "";
	private static String loginPkgName;
	/**
	 * Cached registry in the form ":pkg1:pkg2:"; RemoteServiceConnection.restoreLoginStates also
	 * overwrites it from AppPrefs.
	 */
	public static String registeredPackages = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind to this service; it only runs when started.
		return null;
	}

	/**
	 * Records an event only when both extras are non-empty and the package extra equals this app's
	 * package, so broadcasts naming other apps are dropped.
	 */
	private BroadcastReceiver statReceiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String pkgName = intent
						.getStringExtra("360floatsdk.stat.action.param.pkgname");
				String event = intent
						.getStringExtra("360floatsdk.stat.action.param.event");
				if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(event)
						&& getApplicationContext().getPackageName().equals(pkgName)) {
					QHStatDo.event(getApplicationContext(), event, null);
				}
			}
		}
	};
	/**
	 * Turns the two handover actions into handler messages: what 1 for "to change" and what 2 for
	 * "has changed", each carrying the new remote's package. An empty package sends no message.
	 */
	private BroadcastReceiver remoteChangeReceiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (intent != null) {
				Logger
						.log("QLocalService", "com to  remote changed receiver.");
				if ("float_sdk.bind.remote.to.change.action".equals(intent
						.getAction())) {
					String higherServPackageName = intent
							.getStringExtra("param.float_sdk.bind.remote.changed.packname");
					if (!TextUtils.isEmpty(higherServPackageName)) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = higherServPackageName;
						handler.sendMessage(msg);
					}
				} else if ("float_sdk.bind.remote.has.changed.action"
						.equals(intent.getAction())) {
					String higherServPackageName = intent
							.getStringExtra("param.float_sdk.bind.remote.changed.packname");
					if (!TextUtils.isEmpty(higherServPackageName)) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = higherServPackageName;
						handler.sendMessage(msg);
					}
				}
			}
		}
	};
	/**
	 * Created with no looper argument, so it runs on the looper of the thread that constructs the
	 * service.
	 */
	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null) {
				Logger
						.log("QLocalService",
								"receive msg from broadcasereceiver . getApplicationContext().getPackageName():"
										+ getApplicationContext()
												.getPackageName()
										+ "----higher servier pkg---"
										+ (String) msg.obj);
				// A handover naming this app's own package needs no action, because that remote is
				// the one already bound.
				if (getApplicationContext().getPackageName().equals(
						(String) msg.obj)) {
					Logger
							.log("QLocalService",
									"Running  service is own higher service ,no need to respose.");
					return;
				}
				// Clearing the rebind flag first keeps onServiceDisconnected from binding straight
				// back. After 20000 ms the flag is set again, and setRebindFlag(true) binds this
				// app's own remote if nothing is connected by then.
				if (msg.what == 1) {
					// a higher remote service is about to take over
					if (remoteConnection != null) {
						remoteConnection.setRebindFlag(false);
						remoteConnection.unbindRemote();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								// setRebindFlag is static, so it works the same even if
								// remoteConnection has been replaced during the delay.
								remoteConnection.setRebindFlag(true);
							}
						}, 20 * 1000);
					}
				} else if (msg.what == 2) {
					// a higher remote service has taken over and is running
					if (remoteConnection != null) {
						Logger
								.log("QLocalService",
										"receive message HAS_CHANGED_REMOTE.");
						// Stops this app's own QRemoteService if it is running, then binds
						// explicitly to the QRemoteService in the announced package.
						remoteConnection.stopOldService(
								getApplicationContext(),
								(String) msg.obj);
						remoteConnection.rebindRemote((String) msg.obj);
					}
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.log("QLocalService", " come to  onCreate.");
		// Binds before the first onStartCommand, so the extras carry whatever qid and qt the
		// static fields hold at that point.
		bindRemote(getApplicationContext(), null);
		placeholderView = new View(this);
		Context appContext = getApplicationContext();
		if (appContext != null && statReceiver != null) {
			try {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("360floatsdk.stat.action");
				// Registered without a permission; statReceiver filters broadcasts only by the
				// package extra.
				appContext.registerReceiver(statReceiver, intentFilter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Context appContext1 = getApplicationContext();
		if (appContext1 != null && remoteChangeReceiver != null) {
			try {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("float_sdk.bind.remote.to.change.action");
				intentFilter.addAction("float_sdk.bind.remote.has.changed.action");
				// only apps signed as this one may hand the remote service over
				appContext1.registerReceiver(remoteChangeReceiver, intentFilter,
						"com.qihoo.gamecenter.sdk.suspend.permission.REMOTE_CHANGE", null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Binds to the remote action. If a package is given, the intent targets its QRemoteService
	 * component explicitly; otherwise it is limited to this app's own package. Each call creates a
	 * new connection, which resets the shared connected flag and appContext.
	 */
	protected static void bindRemote(final Context appContext,
			String packageName) {
		Logger.log("QLocalService", " come to  bindRemote.");
		Intent intent = new Intent(
				"com.qihoo.gamecenter.sdk.suspend.service.action.remote");
		if (!TextUtils.isEmpty(packageName)) {
			intent.setComponent(new ComponentName(packageName,
					"com.qihoo.gamecenter.sdk.suspend.remote.QRemoteService"));
		} else {
			// a service intent needs a package from API 21 on
			intent.setPackage(appContext.getPackageName());
		}
		intent.putExtra("fQid", qid);
		intent.putExtra("fQt", qt);
		intent.putExtra("loginPkgname", loginPkgName);
		// The same version number, 101, is reported again in
		// RemoteServiceConnection.onServiceConnected, so both values must change together.
		intent.putExtra("qlocalVersion", 101);
		intent.putExtra("qlocalPackname", appContext
				.getApplicationContext().getPackageName());
		remoteConnection = new RemoteServiceConnection(appContext);
		appContext.bindService(intent, remoteConnection,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the credentials so that a later bindRemote in the same process sends empty
		// values.
		qid = "";
		qt = "";

		Context appContext = getApplicationContext();
		if (appContext != null && statReceiver != null) {
			try {
				appContext.unregisterReceiver(statReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Context appContext1 = getApplicationContext();
		if (appContext1 != null && remoteChangeReceiver != null) {
			try {
				appContext1.unregisterReceiver(remoteChangeReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Only the latest connection is unbound; earlier ones are no longer held in
		// remoteConnection.
		if (appContext != null && remoteConnection != null) {
			try {
				appContext.unbindService(remoteConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Always returns START_STICKY. A null intent, as on a sticky restart, leaves all state
		// unchanged.
		super.onStartCommand(intent, flags, startId);
		Logger.log("QLocalService", " come to  onStartCommand.");

		if (intent != null) {
			qid = intent.getStringExtra("fQid");
			qt = intent.getStringExtra("fQt");
			loginPkgName = intent.getStringExtra("loginPkgname");
			Logger.log("QLocalService",
					"  \nmQid : " + (TextUtils.isEmpty(qid) ? "" : "***")
							+ "  \nmQt : " + (TextUtils.isEmpty(qt) ? "" : "***")
							+ "  \nLoginedPkgname " + loginPkgName);

			// When the login package is empty, the method returns before qid and qt are normalised
			// or saved, so they keep the raw extras, which may be null.
			if (TextUtils.isEmpty(loginPkgName)) {
				return Service.START_STICKY;
			}
			// Null becomes "", so the bind extras, the stored values and updateLoginedState all
			// receive an empty string rather than null.
			if (TextUtils.isEmpty(qid)) {
				qid = "";
			}
			if (TextUtils.isEmpty(qt)) {
				qt = "";
			}
			// persist the credentials encrypted, keyed by the logged-in package
			SharedPreferences prefs = getApplicationContext()
					.getSharedPreferences("float_sdk_share_preference",
							Context.MODE_PRIVATE);
			// Only non-empty values are encrypted. An empty value is stored as "", which
			// restoreLoginStates recognises and does not decrypt. The key is the login package
			// plus a suffix, for example "com.example.game" + "qid_secret_floatsdk".
			String savedQid = qid;
			if (!TextUtils.isEmpty(savedQid)) {
				savedQid = SecretCipher.encrypt(savedQid, "CHANGEME");
			}
			prefs.edit()
					.putString(loginPkgName + "qid_secret_floatsdk", savedQid)
					.commit();
			SharedPreferences prefs1 = getApplicationContext()
					.getSharedPreferences("float_sdk_share_preference",
							Context.MODE_PRIVATE);
			String savedQt = qt;
			if (!TextUtils.isEmpty(savedQt)) {
				savedQt = SecretCipher.encrypt(savedQt, "CHANGEME");
			}
			prefs1.edit()
					.putString(loginPkgName + "qt_secret_floatsdk", savedQt)
					.commit();
			// registered packages are kept as ":pkg1:pkg2:"
			if (!TextUtils.isEmpty(loginPkgName)) {
				// The registry is loaded from AppPrefs only while the cache is empty.
				if (TextUtils.isEmpty(registeredPackages)) {
					registeredPackages = AppPrefs
							.getRegisteredPackages(getApplicationContext());
				}
				// Starting from empty with "com.example.game", the registry becomes
				// ":com.example.game:". A later "com.other" gives ":com.example.game:com.other:".
				if (TextUtils.isEmpty(registeredPackages)) {
					registeredPackages = ":" + loginPkgName + ":";
					AppPrefs.saveRegisteredPackages(getApplicationContext(),
							registeredPackages);
				} else if (!registeredPackages.contains(":" + loginPkgName + ":")) {
					// The match includes the colons on both sides, so "com.example" is not taken
					// as present just because "com.example.game" is.
					registeredPackages = registeredPackages + loginPkgName
							+ ":";
					AppPrefs.saveRegisteredPackages(getApplicationContext(),
							registeredPackages);
				}
			}
			// When no remote is connected yet, nothing is sent here; the values saved above reach
			// the remote through restoreLoginStates on connection. Any Throwable is caught so that
			// onStartCommand still returns normally.
			if ((RemoteServiceConnection.getRemoteService()) != null) {
				try {
					RemoteServiceConnection.getRemoteService()
							.updateLoginedState(loginPkgName, qid, qt);
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		return Service.START_STICKY;
	}

}

/*
 * Holds the binding to the remote service, with all its state kept in static fields. The newest
 * instance and the static helpers therefore share one remote interface, connected flag, rebind
 * flag and context. On connection it logs whether this package is primary, replays every stored
 * login from shared preferences, reports the local version and re-enables rebinding. On
 * disconnection it binds this app's own remote again unless QLocalService has cleared the rebind
 * flag during a handover. stopOldService and rebindRemote carry out the second step of that
 * handover.
 */
package com.qihoo.gamecenter.sdk.suspend.local;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.SecretCipher;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.suspend.prefs.AppPrefs;
import com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService;

import java.util.List;

public final class RemoteServiceConnection implements
		ServiceConnection {

	/**
	 * Null until onServiceConnected runs, and set back to null by unbindRemote and by a rebinding
	 * disconnect.
	 */
	private static IQRemoteService remoteService = null;
	private static boolean connected = false;
	/**
	 * Cleared by QLocalService while another remote takes over; set back to true by
	 * onServiceConnected or by the delayed setRebindFlag(true).
	 */
	private static boolean rebindOnDisconnect = true;
	@SuppressWarnings("unused")
	private static boolean rebindPending = false;

	/**
	 * Set by each constructor. setRebindFlag and the callbacks call appContext.getPackageName(),
	 * so a connection must have been created before they run.
	 */
	private static Context appContext = null;

	public RemoteServiceConnection(final Context context) {
		appContext = context;
		connected = false;
	}

	public static IQRemoteService getRemoteService() {
		return remoteService;
	}

	/**
	 * Scans the running services and stops the first QRemoteService that belongs to this app's own
	 * package, provided that package differs from the higher one. For example, with higher "com.b"
	 * and own "com.a", the remote in com.a is stopped and a remote in "com.c" is left alone.
	 */
	public static void stopOldService(final Context context,
			final String higherServicePackName) {
		if (null == context || TextUtils.isEmpty(higherServicePackName)) {
			Logger.log("QLocalSession", " invalide param  in  stopOldService.");
		} else {
			ActivityManager mAM = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> serviceList = mAM
					.getRunningServices(100000);
			int cnt = serviceList.size();
			Logger.log(
					"QLocalSession",
					"come to  stopOldService ---"
							+ " running service name :" + higherServicePackName
							+ "----currAppPackname----"
							+ context.getApplicationContext().getPackageName());
			for (int i = 0; i < cnt; i++) {
				ActivityManager.RunningServiceInfo servInfo = serviceList
						.get(i);
				if ("com.qihoo.gamecenter.sdk.suspend.remote.QRemoteService".equals(servInfo.service
						.getClassName())) {
					// old QRemoteService
					if (!higherServicePackName.equals(servInfo.service
							.getPackageName())) {
						if (context.getApplicationContext().getPackageName()
								.equals(servInfo.service.getPackageName())) {
							// stop the old service of this package
							Logger.log("QLocalSession",
									"there to stop service. " + "old service "
											+ "packname --- "
											+ servInfo.service.getPackageName()
											+ "  ;  bindCount:"
											+ servInfo.clientCount
											+ "   ------- client pkgnames :"
											+ servInfo.clientPackage);
							Intent i_remoteService = new Intent();
							i_remoteService.setComponent(servInfo.service);
							context.stopService(i_remoteService);
							Logger.log("QLocalSession",
									"there to kill old service process. "
											+ "old service.info--- "
											+ servInfo.service + ". \n"
											+ "  process id = " + servInfo.pid);
							// Only the first match is stopped.
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Binds explicitly to the named package's remote; any failure is logged and swallowed.
	 */
	public static void rebindRemote(String packageName) {
		try {
			Logger.log("QLocalSession",
					"come to rebindRemote. QLocal pkgname = "
							+ appContext.getPackageName()
							+ " ----------  remote  packname:" + packageName);
			QLocalService.bindRemote(appContext, packageName);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Setting false only stops onServiceDisconnected from rebinding. Setting true also binds this
	 * app's own remote at once if nothing is connected.
	 */
	public static void setRebindFlag(boolean rebind) {
		rebindOnDisconnect = rebind;
		Logger.log("QLocalSession",
				"come to setRebindFlag. isRebindOnDisconnected="
						+ rebindOnDisconnect);
		if (rebindOnDisconnect && (!connected || remoteService == null)) {
			Logger.log("QLocalSession",
					"rebind by calling setRebindFlag . curr pkgname ="
							+ appContext.getPackageName());
			QLocalService.bindRemote(appContext, null);
		}
	}

	/**
	 * Reloads the registry from AppPrefs and splits it on ':'. For example, ":a:b:" gives "", "a"
	 * and "b", and the empty token is skipped. For each package it decrypts the stored qid and qt
	 * with the same key used for writing, then sends them to the remote. A package with nothing
	 * stored is sent empty strings.
	 */
	private static void restoreLoginStates() {
		QLocalService.registeredPackages = AppPrefs
				.getRegisteredPackages(appContext.getApplicationContext());
		if (TextUtils.isEmpty(QLocalService.registeredPackages)) {
			return;
		}
		String pkgnames[] = QLocalService.registeredPackages.split(":");
		for (int i = 0; i < pkgnames.length; i++) {
			String pkg = pkgnames[i];
			if (!TextUtils.isEmpty(pkg) && remoteService != null) {
				Logger
						.log("QLocalSession",
								"-----------------------------------------------");
				String qid = appContext
						.getSharedPreferences(
								"float_sdk_share_preference",
								Context.MODE_PRIVATE).getString(
								pkg + "qid_secret_floatsdk", "");
				if (!TextUtils.isEmpty(qid)) {
					qid = SecretCipher.decrypt(qid, "CHANGEME");
				}
				String qt = appContext
						.getSharedPreferences(
								"float_sdk_share_preference",
								Context.MODE_PRIVATE).getString(
								pkg + "qt_secret_floatsdk", "");
				if (!TextUtils.isEmpty(qt)) {
					qt = SecretCipher.decrypt(qt, "CHANGEME");
				}
				Logger.log("QLocalSession", "  \nmQid : "
						+ (TextUtils.isEmpty(qid) ? "" : "***")
						+ "  \nmQt : " + (TextUtils.isEmpty(qt) ? "" : "***")
						+ "  \nLoginedPkgname " + pkg);
				try {
					remoteService.updateLoginedState(pkg, qid, qt);
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}

	/**
	 * If unbindService throws, the catch skips the two resets below, so connected and
	 * remoteService keep their previous values.
	 */
	public final void unbindRemote() {
		try {
			Logger.log("QLocalSession",
					"come to unbindRemote. QLocal pkgname = "
							+ appContext.getPackageName());
			appContext.unbindService(this);

			connected = false;
			remoteService = null;
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public final void onServiceConnected(ComponentName className,
			IBinder service) {
		// remoteService and connected are set before restoreLoginStates because that method sends
		// nothing while remoteService is null. An exception, for example from isPrimary, skips the
		// replay and leaves the rebind flag unchanged.
		try {
			remoteService = IQRemoteService.RemoteServiceStub
					.asInterface(service);

			connected = true;

			String appPackname = appContext.getPackageName();
			// The result is only logged.
			boolean bPrimary = remoteService.isPrimary(appPackname);
			Logger.log("QLocalSession",
					"packName: " + appPackname + ", bPrimary: " + bPrimary);

			restoreLoginStates();
			String qlocalAppPackName = appContext.getApplicationContext()
					.getPackageName();
			if (!TextUtils.isEmpty(qlocalAppPackName)) {
				try {
					remoteService.updateQlocalVersion(qlocalAppPackName,
							101);
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (Throwable c) {
					c.printStackTrace();
				}
			}

			// Re-enables rebinding after a handover completes with this connection.
			rebindOnDisconnect = true;
			rebindPending = false;
		} catch (Exception e) {
			Logger.log("QLocalSession", e);
		}

	}

	/**
	 * With the flag set, this instance is unbound, the shared state is cleared and a fresh
	 * connection to this app's own remote is created. With the flag cleared, a disconnect is
	 * ignored.
	 */
	@Override
	public final void onServiceDisconnected(ComponentName className) {
		try {
			if (rebindOnDisconnect) {
				// rebind right away
				Logger.log("QLocalSession",
						"come to onServiceDisconnected .  rebind packname="
								+ appContext.getPackageName());
				appContext.unbindService(this);
				connected = false;
				remoteService = null;
				QLocalService.bindRemote(appContext, null);
			}
		} catch (Exception e) {
			Logger.log("QLocalSession",
					e);
		}

	}
}

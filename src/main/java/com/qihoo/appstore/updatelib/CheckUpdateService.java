/*
 * Runs update checks, downloads, installs and store launches as intents handled by a
 * MultiIntentService. The static helpers near the end build those intents, and onHandleIntent
 * dispatches each one by its action. A check fetches update JSON for the package named in the
 * intent's data URI, reports an AppInfo to an optional ResultReceiver and may show a dialog or a
 * notification. A download streams to a temporary file, renames it into place and reports progress
 * and a final result; it may then install the APK and, once the install completes, open the store.
 * The static sIsDownloading flag is shared across requests, so checks and further downloads are
 * skipped while a download runs.
 */
package com.qihoo.appstore.updatelib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class CheckUpdateService extends MultiIntentService {
	private static final String TAG = "CheckUpdateService";

	private static final String ACTION_START_APPSTORE = "com.qihoo.checkupdate.sdk.ACTION_START_APPSTORE";
	private static final String ACTION_DOWNLOAD = "com.qihoo.checkupdate.sdk.ACTION_DOWNLOAD";
	private static final String ACTION_CHECKUPDATE = "com.qihoo.checkupdate.sdk.ACTION_CHECKUPDATE";
	static final String ACTION_INSTALL_OR_OPEN_APPSTORE = "com.qihoo.checkupdate.sdk.ACTION_INSTALL_OR_OPEN_APPSTORE";

	private static final String EXTRA_AUTO_SHOW_DIALOG_OR_NOTIFICATION = "autoShowDialogOrNotification";
	private static final String EXTRA_AUTO_DOWNLOAD = "AutoDownload";
	private static final String EXTRA_RESULT_RECEIVER = "ResultReceiver";
	private static final String EXTRA_NOTIFICATION = "notification";

	/**
	 * Static, so every service instance shares it. It is set at the start of doDownload and
	 * cleared on each of its exit paths. onHandleIntent and doCheckupdate read it to skip work
	 * while a download is in progress.
	 */
	private static AtomicBoolean sIsDownloading = new AtomicBoolean(false);

	public CheckUpdateService() {
		this(TAG);
	}

	public CheckUpdateService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		// Each action is matched as constant.equals(action), so a null action falls through to the
		// last branch and is only logged.
		if (ACTION_START_APPSTORE.equals(action)) {
			doStartAppStore(intent);
		} else if (ACTION_DOWNLOAD.equals(action)) {
			// A second download request that arrives while one is running is dropped, not queued,
			// and its ResultReceiver receives nothing.
			if (sIsDownloading.get()) {
				if (UpdateManager.isDebug())
					Log.d(TAG, "onStart doDownload(intent); downloading. skip");
			} else {
				doDownload(intent);
			}
		} else if (ACTION_CHECKUPDATE.equals(action)) {
			doCheckupdate(intent);
		} else if (ACTION_INSTALL_OR_OPEN_APPSTORE.equals(action)) {
			// Exceptions from the download-complete path are caught here so that a bad intent does
			// not crash the worker.
			try {
				doNotifyDownloadComplete(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (UpdateManager.isDebug())
				Log.d(TAG, "onStart intent=" + intent.toUri(0) + ",fail,no action...");
		}
	}

	/**
	 * Checks one package for an update. Whenever a receiver was supplied, the finally block sends
	 * result code 19 with error_code -1 on success or 2 otherwise. The lock on this serializes
	 * concurrent checks within the instance.
	 */
	private void doCheckupdate(Intent intent) {
		synchronized (this) {
			ResultReceiver resultReceiver = null;
			if (intent != null) {
				resultReceiver = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
			}

			Bundle resultData = new Bundle();
			// errorCode starts as failure and becomes -1 only after a non-empty response is
			// parsed, so every early return and every exception reports 2.
			int errorCode = 2;
			try {
				if (sIsDownloading.get()) {
					if (UpdateManager.isDebug())
						Log.d(TAG, "onStart doCheckupdate downloading. skip");
					// This return still runs the finally block, so the caller receives code 19
					// with error_code 2 and no error_msg.
					return;
				}
				String packageName = null;
				Uri uri = intent.getData();
				if (uri != null) {
					// For data "package:com.example.app", the scheme-specific part is
					// "com.example.app".
					packageName = uri.getEncodedSchemeSpecificPart();
				}
				boolean notification = intent.getBooleanExtra(EXTRA_NOTIFICATION, false);
				// Defaults to true, so when the extra is absent a new version triggers the UI.
				boolean autoShowDialogOrNotification = intent.getBooleanExtra(EXTRA_AUTO_SHOW_DIALOG_OR_NOTIFICATION,
						true);

				if (TextUtils.isEmpty(packageName)) {
					if (UpdateManager.isDebug()) {
						Log.w(TAG, "doCheckupdate packageName is null,return");
					}
					resultData.putString("error_msg", "doCheckupdate packageName is null,return");
					return;
				}

				String updateurl = Utils.getCheckUpdateUrl(this, packageName);
				String responseBody = HttpHelper.get(this, updateurl);
				if (!TextUtils.isEmpty(responseBody)) {
					JSONObject jsonResponse = new JSONObject(responseBody);
					AppInfo info = new AppInfo(jsonResponse);
					info.packageName = packageName;
					resultData.putParcelable("UpdateInfo", info);

					// UI is shown only when the parsed info marks a newer version. notification
					// chooses between a notification and an activity; the activity needs
					// FLAG_ACTIVITY_NEW_TASK because it is started from a service context.
					if (info.isNewVersion && autoShowDialogOrNotification) {
						if (!notification) {
							Intent dialogIntent = new Intent(this, CheckUpdateAcitivty.class);
							dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							dialogIntent.putExtra("UpdateInfo", info);
							startActivity(dialogIntent);
						} else {
							NotificationHelper.notifyNewUpdate(this, info);
						}
					}
					errorCode = -1;
				} else {
					if (UpdateManager.isDebug()) {
						Log.e(TAG, "doCheckupdate HTTP response is null");
					}

					resultData.putString("error_msg", "HTTP response is null");
				}
			} catch (Throwable e) {
				if (UpdateManager.isDebug())
					Log.e(TAG, "doCheckupdate", e);
				StringWriter writer = new StringWriter();
				e.printStackTrace(new PrintWriter(writer));
				resultData.putString("error_msg", writer.toString());
				resultData.putString("ExceptionClassName", e.getClass().getName());
				resultData.putString("ExceptionStackTrace", writer.toString());
			} finally {
				if (resultReceiver != null) {
					try {
						resultData.putInt("error_code", errorCode);
					} catch (Exception e) {
					}
					sendResult(resultReceiver, 19, resultData);
				}
			}
		}
	}

	/**
	 * Opens the store for the package in the data URI, passing along the AppInfo and the
	 * auto-download flag, which defaults to true. An empty package name is only logged, and every
	 * exception is swallowed.
	 */
	private void doStartAppStore(Intent intent) {
		try {
			Uri uri = intent.getData();
			String packagename = null;
			if (uri != null) {
				packagename = uri.getEncodedSchemeSpecificPart();
			}
			if (!TextUtils.isEmpty(packagename)) {
				AppInfo info = intent.getParcelableExtra("UpdateInfo");
				Utils.startAppStoreToUpdate(this, info, packagename,
						intent.getBooleanExtra(EXTRA_AUTO_DOWNLOAD, true));
			} else {
				if (UpdateManager.isDebug()) {
					Log.e(TAG, "doStartAppStore packagename is null");
				}
			}
		} catch (Exception e) {
			if (UpdateManager.isDebug()) {
				Log.e(TAG, "doStartAppStore", e);
			}
		}
	}

	/**
	 * Result codes are 17 once at the start with progress and max of 0, 18 on each whole-percent
	 * change, and 19 as the final result carrying error_code.
	 */
	private void doDownload(Intent intent) {
		sIsDownloading.set(true);

		Bundle resultData = new Bundle();

		ResultReceiver resultReceiver = (ResultReceiver) intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
		DownloadInfo downloadInfo = intent.getParcelableExtra("DownloadInfo");
		if (downloadInfo != null) {
			resultData.putParcelable("UpdateInfo", downloadInfo.updateInfo);
		}
		// Copies all request extras, including the DownloadInfo and the ResultReceiver, into the
		// one result bundle that every callback reuses.
		resultData.putAll(intent.getExtras());

		File destFile = null;
		String filepath = null;
		if (downloadInfo != null) {
			filepath = downloadInfo.file;
		}
		// This early exit clears the flag itself because it returns before the try block whose
		// finally would otherwise clear it.
		if (downloadInfo == null || TextUtils.isEmpty(filepath)) {
			resultData.putString("error_msg", "DownloadInfo or file path is null");
			resultData.putInt("error_code", 2);
			sendResult(resultReceiver, 19, resultData);
			sIsDownloading.set(false);
			return;
		}

		int errorCode = 2;
		// resultSent stops the finally block from sending a second code-19 result after the
		// auto-install-and-open path or the catch block has already sent one.
		boolean resultSent = false;
		try {
			destFile = new File(filepath);
			final DownloadInfo info = downloadInfo;
			String url = info.downloadUrl;
			if (TextUtils.isEmpty(url)) {
				resultData.putString("error_msg", "服务器没有返回下载地址");
				// Returning here runs the finally block, which sends error_code 2 with this
				// message.
				return;
			}
			if (info.showNotification) {
				NotificationHelper.notifyDownloadProgress(this, info.title, 0, 0);
			}
			resultData.putLong("progress", 0);
			resultData.putLong("max", 0);
			sendResult(resultReceiver, 17, resultData);

			File tmpdestfile = null;

			// When the URL equals the store download URL, the temp file name comes from the
			// resolved real URL, but the download itself still uses url.
			if (!TextUtils.isEmpty(url) && url.equals(info.updateInfo.appStoreDownloadUrl)) {
				// 商店下载地址要先解析出真实url
				String tmpfilepath = Utils.getUpdateTempFile(this, HttpHelper.getReslUrl(this, url));
				tmpdestfile = new File(tmpfilepath);
			} else {
				String tmpfilepath = Utils.getUpdateTempFile(this, url);
				tmpdestfile = new File(tmpfilepath);
			}

			// Creates the parent directories and removes any old destination file so that renameTo
			// can put the fresh file in place.
			File destDir = destFile.getParentFile();
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			if (destFile.exists()) {
				destFile.delete();
			}

			HttpHelper.ProgressListener listener = new HttpHelper.ProgressListener() {
				// Starts at -1 so the first callback always reports.
				private int mLastProgress = (int) -1;

				@Override
				public void onProgressChanged(long progress, long max) {
					// For example, 512 of 1024 bytes gives 50. Later callbacks that still compute
					// 50 send nothing, so there is at most one update per whole percent.
					int currentProgress = (int) (100 * (float) progress / max);
					if (mLastProgress != currentProgress) {
						if (info.showNotification) {
							NotificationHelper.notifyDownloadProgress(CheckUpdateService.this, info.title, progress,
									max);
						}
						mLastProgress = currentProgress;
						resultData.putLong("progress", progress);
						resultData.putLong("max", max);
						sendResult(resultReceiver, 18, resultData);
					}
				}
			};

			// HttpHelper.get returns the path of the written file, which is then moved onto
			// destFile. renameTo's boolean is ignored; success is judged by destFile.exists()
			// below.
			File downloadedFile = new File(HttpHelper.get(this, url, tmpdestfile, listener));
			downloadedFile.renameTo(destFile);

			if (!destFile.exists()) {
				resultData.putString("error_msg", "Dest file not exists");
				errorCode = 2;
				return;
			}
			// Sets mode 755 on the file and then on its directory. waitFor makes each chmod finish
			// before the next step, and an interrupted wait is ignored.
			Process changeFilePermissionsProcess = Runtime.getRuntime()
					.exec("chmod 755 " + destFile.getPath());
			try {
				changeFilePermissionsProcess.waitFor();
			} catch (Exception e) {
			}
			changeFilePermissionsProcess = Runtime.getRuntime().exec("chmod 755 " + destFile.getParent());
			try {
				changeFilePermissionsProcess.waitFor();
			} catch (Exception e) {
			}

			// autoInstall only starts the installation and then falls through to report success.
			// autoInstallAndOpen reports success first and then blocks while waiting for the
			// install broadcast.
			if (downloadInfo != null && downloadInfo.autoInstall) {
				Utils.installApk(this, destFile.getPath());
			} else {
				if (downloadInfo != null && downloadInfo.autoInstallAndOpen) {
					// The flag is cleared and the result sent before the long wait, so new
					// requests are not skipped and the caller is not kept waiting for the install.
					sIsDownloading.set(false);
					if (downloadInfo.showNotification) {
						NotificationHelper.notifyDownloadComplete(this, downloadInfo, destFile);
					}
					errorCode = -1;
					try {
						resultData.putInt("error_code", -1);
					} catch (Exception e) {
					}
					sendResult(resultReceiver, 19, resultData);
					resultSent = true;

					AppInfo appinfo = downloadInfo.updateInfo;
					String packagename = null;
					if (appinfo != null)
						packagename = appinfo.packageName;
					// 240 * 1000 ms is four minutes. The store opens only if the package is
					// installed once the wait ends.
					if (installAndWaitComplete(this, destFile.getPath(), 240 * 1000)) {
						Utils.startAppStoreToUpdate(CheckUpdateService.this, downloadInfo.updateInfo,
								packagename, true);
					}
					return;
				}
			}
			errorCode = -1;
		} catch (Throwable e) {
			// Deletes a failed or partial destination file so that a later request does not find
			// it.
			if (destFile != null) {
				destFile.delete();
			}
			if (UpdateManager.isDebug()) {
				Log.e(TAG, "doDownload", e);
			}

			errorCode = 2;
			StringWriter writer = new StringWriter();
			e.printStackTrace(new PrintWriter(writer));
			resultData.putString("error_msg", writer.toString());
			resultData.putString("ExceptionClassName", e.getClass().getName());
			resultData.putString("ExceptionStackTrace", writer.toString());

			// In auto-install-and-open mode the failure result is sent here and marked as sent, so
			// the finally block skips its own send.
			if (downloadInfo != null && downloadInfo.autoInstallAndOpen && !resultSent) {
				if (downloadInfo.showNotification) {
					NotificationHelper.notifyDownloadComplete(this, downloadInfo, destFile);
				}
				try {
					resultData.putInt("error_code", errorCode);
				} catch (Exception ex) {
				}
				sendResult(resultReceiver, 19, resultData);
				resultSent = true;
			}
		} finally {
			// skip if the result has already been sent
			if (!resultSent) {
				if (downloadInfo.showNotification) {
					NotificationHelper.notifyDownloadComplete(this, downloadInfo, destFile);
				}
				try {
					resultData.putInt("error_code", errorCode);
				} catch (Exception e) {
				}
				sendResult(resultReceiver, 19, resultData);
			}
			// Runs on every return inside the try, so the flag cannot stay set after this method
			// ends.
			sIsDownloading.set(false);
		}
	}

	/**
	 * Installs the APK, then blocks the calling thread until a PACKAGE_ADDED broadcast for the
	 * APK's package arrives or timeout ms pass, and returns whether that package is now installed.
	 * It throws if the file cannot be parsed as an APK.
	 */
	private static boolean installAndWaitComplete(Context context, String packagepath, long timeout) {
		PackageInfo packageinfo = context.getPackageManager().getPackageArchiveInfo(packagepath, 0);
		if (packageinfo == null) {
			throw new AndroidRuntimeException("Can not parse the file " + packagepath + " as apk");
		}
		final String packageName = packageinfo.packageName;
		// A lock local to this call ties the receiver's notifyAll to this call's wait.
		final Object sLock = new Object();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				synchronized (sLock) {
					if (packageName.equalsIgnoreCase(intent.getData().getSchemeSpecificPart())) {
						sLock.notifyAll();
						try {
							context.getApplicationContext().unregisterReceiver(this);
						} catch (Exception e) {
						}
					}
				}
			}
		};

		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		// Registered before installApk is called so that a fast install's broadcast is not missed.
		context.getApplicationContext().registerReceiver(receiver, filter);

		Utils.installApk(context, packagepath);
		synchronized (sLock) {
			try {
				// The wait ends on a notify, a timeout or a spurious wakeup. The final
				// isPackageInstalled check decides the result in every case.
				sLock.wait(timeout);
			} catch (Throwable exc) {
			}
		}

		try {
			// The receiver unregisters itself only on a matching broadcast, so this covers a
			// timeout; the duplicate call after a match throws and is ignored.
			context.getApplicationContext().unregisterReceiver(receiver);
		} catch (Throwable ex) {

		}
		return Utils.isPackageInstalled(context, packageName);
	}

	/**
	 * A null receiver means the caller did not ask for results, so nothing is sent.
	 */
	private void sendResult(ResultReceiver resultReceiver, int resultCode, Bundle resultData) {
		if (resultReceiver != null) {
			resultReceiver.send(resultCode, resultData);
		}
	}

	static void startAppStoreToUpdate(Context context, AppInfo info, boolean autoDownload) {
		Intent intent = new Intent(context, CheckUpdateService.class);
		intent.setAction(ACTION_START_APPSTORE);
		// The package name travels as the data URI "package:<name>", which the handlers read back
		// with getEncodedSchemeSpecificPart.
		intent.setData(Uri.parse("package:" + info.packageName));
		intent.putExtra(EXTRA_AUTO_DOWNLOAD, autoDownload);
		intent.putExtra("UpdateInfo", info);
		context.startService(intent);
	}

	static void startDownload(Context context, DownloadInfo downloadInfo, ResultReceiver resultReceiver) {
		Intent intent = new Intent(context, CheckUpdateService.class);
		intent.setAction(ACTION_DOWNLOAD);
		intent.putExtra("DownloadInfo", downloadInfo);
		// resultReceiver may be null, in which case sendResult drops every callback.
		intent.putExtra(EXTRA_RESULT_RECEIVER, resultReceiver);
		context.startService(intent);
	}

	static void checkUpdate(Context context, String packageName, boolean notification, ResultReceiver resultReceiver,
			boolean autoShowDialogOrNotification) {
		Intent intent = new Intent(context, CheckUpdateService.class);
		intent.setAction(ACTION_CHECKUPDATE);
		intent.putExtra(EXTRA_NOTIFICATION, notification);
		intent.putExtra(EXTRA_AUTO_SHOW_DIALOG_OR_NOTIFICATION, autoShowDialogOrNotification);
		if (resultReceiver != null) {
			intent.putExtra(CheckUpdateService.EXTRA_RESULT_RECEIVER, resultReceiver);
		}
		// The data URI is set even for an empty name; doCheckupdate then returns early and reports
		// error_code 2.
		intent.setData(Uri.parse("package:" + packageName));
		context.startService(intent);
	}

	/**
	 * Handles a finished download whose file path is in the data URI. An APK of another package is
	 * installed only when Utils.isMyNewPackage accepts its package name and version code. For the
	 * store APK, the store is opened if it is already installed; otherwise the file is installed,
	 * waiting for completion and then opening the store when auto-install-and-open is requested.
	 */
	protected void doNotifyDownloadComplete(Intent intent) {
		Uri uri = null;
		Context context = this;
		if (intent != null) {
			uri = intent.getData();
		}

		String filepath = null;
		if (uri != null) {
			filepath = uri.getPath();
		}

		PackageInfo packageinfo = null;
		if (filepath != null && new File(filepath).exists()) {
			packageinfo = context.getPackageManager().getPackageArchiveInfo(filepath, 0);
		}

		// A missing or unparsable file leaves packageinfo null and takes this branch, where
		// nothing gets installed.
		if (packageinfo == null || !"com.qihoo.appstore".equals(packageinfo.packageName)) {
			DownloadInfo downloadInfo = intent.getParcelableExtra("DownloadInfo");
			if (filepath != null && new File(filepath).exists()) {
				if (downloadInfo != null) {
					if (packageinfo != null
							&& Utils.isMyNewPackage(context, packageinfo.packageName, packageinfo.versionCode)) {
						try {
							Utils.installApk(this, filepath);
						} catch (Exception e) {
							if (UpdateManager.isDebug())
								e.printStackTrace();
						}
					}

				}
			}
		} else {

			DownloadInfo downloadInfo = intent.getParcelableExtra("DownloadInfo");
			AppInfo appInfo = downloadInfo.updateInfo;
			boolean appstoreInstalled = UpdateManager.isAppStoreInstalled(context);
			if (appstoreInstalled) {
				if (downloadInfo != null && appInfo != null) {
					// Auto-download is requested only when Utils.isMyNewVersion returns false for
					// the AppInfo.
					Utils.startAppStoreToUpdate(CheckUpdateService.this, downloadInfo.updateInfo,
							appInfo.packageName, !Utils.isMyNewVersion(context, appInfo));
				}
			} else {
				if (filepath != null && new File(filepath).exists()) {
					if (appInfo != null && "com.qihoo.appstore".equalsIgnoreCase(downloadInfo.packageName)
							&& downloadInfo != null && downloadInfo.autoInstallAndOpen) {
						// Uses the same four-minute wait as doDownload, and opens the store only
						// if the install has finished by then.
						if (installAndWaitComplete(this, filepath, 240 * 1000)) {
							Utils.startAppStoreToUpdate(CheckUpdateService.this, appInfo,
									appInfo.packageName, true);
						}
					} else {
						try {
							Utils.installApk(this, filepath);
						} catch (Exception e) {
							if (UpdateManager.isDebug())
								e.printStackTrace();
						}
					}
				}
			}
		}
	}
}

/*
 * Runs the update library end to end on Robolectric: checking for a new version, notices, the
 * update dialog, downloads with progress, installs and the app store path. settle stands in for
 * the system, starting each service the library asks for and installing each APK handed to the
 * installer, until every service has stopped itself. setUp makes the server offer version 2
 * ("2.0") of the app itself. The results are read from the check callback's Bundle, the listener's
 * calls, the recorded activity intents, the installed package's versionCode and the posted
 * notification.
 */
package com.qihoo.appstore.updatelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import standin.SdkServer;
import standin.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	/**
	 * The MIME type of installer intents; settle installs any activity intent with this type.
	 */
	private static final String APK = "application/vnd.android.package-archive";
	private Application app;
	private final List<Service> services = new ArrayList<>();
	private final List<Intent> activities = new ArrayList<>();
	private final List<String> calls = new ArrayList<>();
	private Bundle result;

	/**
	 * Records each download callback as text, so tests can check its first and last entries.
	 */
	private final UpdateManager.DownloadListener downloads = new UpdateManager.DownloadListener() {
		public void onDownloadStart(AppInfo info) {
			calls.add("start " + info.packageName);
		}

		public void onDownloadProgress(AppInfo info, long progress, long max) {
			calls.add("progress " + progress + "/" + max);
		}

		public void onDownloadCompleted(AppInfo info, boolean ok, Bundle data) {
			calls.add("completed " + ok);
		}
	};

	@Before
	public void setUp() throws Exception {
		SdkServer.start();
		app = RuntimeEnvironment.getApplication();
		// Each test starts with an offer of versionCode 2, named "2.0", for the app's own package.
		UpdateServer.offer(app.getPackageName(), 2, "2.0");
	}

	@After
	public void restoreServer() throws Exception {
		// Runs SdkServer.start again after every test; one test points the sdk.server property at
		// an unreachable address.
		SdkServer.start();
	}

	/** Runs the services the library starts and installs what it hands to the installer, until done. */
	private void settle() throws Exception {
		// Gives the library up to 20 seconds of wall time, since downloads run on other threads.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			// Takes at most one service and one activity from the queues in each pass.
			Intent service = shadowOf(app).getNextStartedService();
			Intent activity = shadowOf(app).getNextStartedActivity();
			if (service != null) {
				// Every started service is built as a CheckUpdateService and run with startId 1.
				Service running = Robolectric.buildService(CheckUpdateService.class, service).create().get();
				services.add(running);
				running.onStartCommand(service, 0, 1);
			} else if (activity != null) {
				activities.add(activity);
				if (APK.equals(activity.getType())) {
					// Copies the package through its content uri, parses the copy and installs it.
					install(app.getPackageManager().getPackageArchiveInfo(received(activity.getData()).getPath(), 0));
				}
			} else if (services.stream().allMatch(s -> shadowOf(s).isStoppedBySelf())) {
				return;
			} else {
				// Something is still running on another thread, so wait briefly and look again.
				Thread.sleep(10);
			}
		}
		throw new AssertionError("the update service did not end");
	}

	/** The installer reads the package through the uri it is handed, into a file of its own. */
	private File received(Uri apk) throws Exception {
		File copy = File.createTempFile("installer", ".apk");
		try (InputStream in = app.getContentResolver().openInputStream(apk)) {
			Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return copy;
	}

	private void install(PackageInfo apk) {
		shadowOf(app.getPackageManager()).installPackage(apk);
		// Sends the package-added broadcast a real install would, so receivers for it run.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + apk.packageName)));
	}

	private AppInfo check() throws Exception {
		// The callback keeps the result Bundle; after settle, the update info is read from it, and
		// it is null when the check failed.
		UpdateManager.checkUpdate(app, (ok, data) -> result = data);
		settle();
		return result.getParcelable(UpdateManager.KEY_UPDATE_INFO);
	}

	private Notification notification() {
		// Reads whatever notification is posted under this id; the tests compare its title.
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(428344597);
	}

	private static String title(Notification notification) {
		return notification.extras.getString(Notification.EXTRA_TITLE);
	}

	private Intent last() {
		return activities.get(activities.size() - 1);
	}

	@Test
	public void checkFindsTheNewVersionAndItsDialogDownloadsIt() throws Exception {
		AppInfo info = check();
		assertTrue(info.isNewVersion);
		assertEquals("2.0", info.versioName);
		assertEquals(UpdateManager.ERROR_OK, result.getInt(UpdateManager.KEY_ERROR_CODE));

		// The check with true ends in a notification whose title ends with the new-version text.
		UpdateManager.checkUpdate(app, true);
		settle();
		assertTrue(title(notification()).endsWith("有新版本了"));

		UpdateManager.checkUpdate(app);
		settle();
		CheckUpdateAcitivty dialog = Robolectric.buildActivity(CheckUpdateAcitivty.class, last()).setup().get();
		assertEquals("发现新版本 2.0", dialog.getTitle().toString());
		LinearLayout layout = (LinearLayout) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		// The third child of the dialog's layout is the direct-update button.
		Button direct = (Button) layout.getChildAt(2);
		assertEquals("直接更新", direct.getText().toString());
		direct.performClick();
		settle();
		assertTrue(dialog.isFinishing());
		// The tap closes the dialog and, after settle, hands the downloaded APK to the installer.
		assertEquals(APK, last().getType());
	}

	@Test
	public void checkReportsNoNewVersionAndAFailureWithItsException() throws Exception {
		UpdateServer.offer(app.getPackageName(), 0, null);
		assertFalse(check().isNewVersion);

		// Port 1 on loopback refuses the connection, so the check fails with ConnectException.
		System.setProperty("sdk.server", "http://127.0.0.1:1");
		assertNull(check());
		assertEquals(UpdateManager.ERROR_FAIL, result.getInt(UpdateManager.KEY_ERROR_CODE));
		assertEquals("java.net.ConnectException", result.getString(UpdateManager.KEY_EXCEPTION_CLASS_NAME));
	}

	@Test
	public void downloadShowsProgressThenTheTapOnTheNoticeInstalls() throws Exception {
		AppInfo info = check();
		assertTrue(UpdateManager.doUpdate(app, info, false, true, downloads));
		settle();
		assertEquals("start " + app.getPackageName(), calls.get(0));
		// The last progress is size/size, so the whole file arrived before "completed true".
		assertEquals("progress " + info.size + "/" + info.size, calls.get(calls.size() - 2));
		assertEquals("completed true", calls.get(calls.size() - 1));
		// No activity starts during this download; the install only begins when the notice is
		// tapped.
		assertTrue(activities.isEmpty());
		Notification done = notification();
		assertEquals("更新下载成功", title(done));

		done.contentIntent.send();
		settle();
		assertEquals(APK, last().getType());
		// The installer gets a content uri, and the copy made through it has the full size.
		assertEquals(ContentResolver.SCHEME_CONTENT, last().getData().getScheme());
		assertEquals(info.size, received(last().getData()).length());
		// versionCode 2 matches the offer made in setUp, so the downloaded package was installed.
		assertEquals(2, app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
	}

	@Test
	public void aDownloadWithoutAFileLetsTheNextOneRun() throws Exception {
		AppInfo info = check();
		DownloadInfo broken = new DownloadInfo(app, info);
		// A download with no target file, to check that the service still finishes.
		broken.file = null;
		CheckUpdateService.startDownload(app, broken, null);
		settle();
		UpdateManager.doUpdate(app, info, true, false, downloads);
		settle();
		// After the broken download, a normal one still runs to completion and reaches the
		// installer.
		assertEquals("completed true", calls.get(calls.size() - 1));
		assertEquals(APK, last().getType());
	}

	@Test
	public void aDownloadWithoutAFileStillReportsItsEnd() throws Exception {
		DownloadInfo broken = new DownloadInfo(app, check());
		broken.file = null;
		CheckUpdateService.startDownload(app, broken, new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int code, Bundle data) {
				calls.add(code + " " + data.getInt(UpdateManager.KEY_ERROR_CODE));
			}
		});
		settle();
		// The result receiver is called once, with code 19 and error code 2 in its Bundle.
		assertEquals("[19 2]", calls.toString());
	}

	@Test
	public void patchUpdateInstallsTheStoreThenOpensItsUpdatePage() throws Exception {
		AppInfo info = check();
		assertTrue(UpdateManager.doPatchUpdate(app, info, true, true, downloads));
		settle();
		assertEquals("completed true", calls.get(calls.size() - 1));
		// The first activity installs the store's APK; the last opens its update page for this
		// app.
		assertEquals(APK, activities.get(0).getType());
		assertTrue(UpdateManager.isAppStoreInstalled(app));
		assertEquals("market://details?id=" + app.getPackageName(), last().getData().toString());
		assertEquals(Utils.APPSTORE_PACKAGE, last().getPackage());
	}

	@Test
	public void storeUpdatePageOpensOnlyWhenTheStoreIsInstalled() throws Exception {
		// Without the store package, the call returns ERROR_FAIL and starts nothing.
		assertEquals(UpdateManager.ERROR_FAIL, UpdateManager.startAppStoreToUpdate(app, app.getPackageName(), true));
		assertNull(shadowOf(app).getNextStartedActivity());

		PackageInfo store = new PackageInfo();
		store.packageName = Utils.APPSTORE_PACKAGE;
		install(store);
		assertEquals(UpdateManager.ERROR_OK, UpdateManager.startAppStoreToUpdate(app, app.getPackageName(), true));
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(Utils.APPSTORE_PACKAGE, page.getPackage());
		// With the store installed, the page is addressed to the store package and carries
		// AutoDownload true.
		assertTrue(page.getBooleanExtra("AutoDownload", false));

		assertTrue(UpdateManager.doPatchUpdate(app, check()));
		settle();
		assertEquals(Utils.APPSTORE_PACKAGE, last().getPackage());
		// With the store already present, the patch update only opens its page, so just one
		// activity is recorded.
		assertEquals(1, activities.size());
	}
}

/*
 * Drives the update library through its jobs in a fixed order: an update check (first with nothing
 * newer on the server, then after the server offers version 2.0), a download with notifications, a
 * patch update and opening the store page. After each call, settle pumps the main looper, runs
 * each started service and launches each started activity or installer request. It returns once
 * every service it built has stopped itself. The order matters because the download and patch
 * steps reuse the AppInfo that the check listener stored in found, and the tap uses the
 * notification that showNotification last recorded in shown.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.appstore.updatelib.AppInfo;
import com.qihoo.appstore.updatelib.CheckUpdateService;
import com.qihoo.appstore.updatelib.UpdateManager;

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

/**
 * The app-update library's own start: a host app calls UpdateManager for each job against the
 * update server stand-in, and this class plays the device: it runs the services and activities the
 * library starts, installs the APKs it hands to the installer, and taps a notification. Prints the
 * listener calls, the notifications posted and the screens and intents started.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateExample {
	private Application app;
	private NotificationManager notifications;
	/**
	 * The last notification read by showNotification, kept so that only a changed one is printed;
	 * the tap on the finished download sends this one's content intent.
	 */
	private Notification shown;
	/**
	 * Every service settle has built. settle ends only once all of them stopped themselves, so
	 * while the list is empty the allMatch test is true and settle returns as soon as nothing is
	 * pending.
	 */
	private final List<Service> services = new ArrayList<>();
	/**
	 * Written by the check listener; it is null when the last check carried no update info, and
	 * the download and patch steps receive whatever the last check left here.
	 */
	private AppInfo found;

	@Test
	public void run() throws Exception {
		SdkServer.start();
		app = RuntimeEnvironment.getApplication();
		notifications = app.getSystemService(NotificationManager.class);
		String me = app.getPackageName();
		UpdateManager.CheckUpdateListener checked = (ok, data) -> {
			// When the result bundle holds no update info, the listener prints the bundle's error
			// message instead of version details.
			found = data.getParcelable(UpdateManager.KEY_UPDATE_INFO);
			System.out.println("onResult(" + ok + "): " + (found == null ? data.getString(UpdateManager.KEY_ERROR_MSG)
					: "new version " + found.isNewVersion + " " + found.versioName + ", " + found.size + " bytes"));
		};
		UpdateManager.DownloadListener downloads = new UpdateManager.DownloadListener() {
			public void onDownloadStart(AppInfo info) {
				System.out.println("onDownloadStart " + info.packageName);
				showNotification();
			}

			public void onDownloadProgress(AppInfo info, long progress, long max) {
				System.out.println("onDownloadProgress " + progress + "/" + max);
				showNotification();
			}

			public void onDownloadCompleted(AppInfo info, boolean ok, Bundle data) {
				System.out.println("onDownloadCompleted " + ok);
				showNotification();
			}
		};

		System.out.println("== 1. check for an update: the server offers nothing newer");
		UpdateManager.checkUpdate(app, checked);
		settle();
		UpdateServer.offer(me, 2, "2.0");
		System.out.println("== 1. the server offers 2.0: the listener, the dialog, the notification");
		UpdateManager.checkUpdate(app, checked);
		settle();
		// These two overloads take no listener, so their outcome shows only through the
		// notifications and started screens that settle prints.
		UpdateManager.checkUpdate(app);
		settle();
		UpdateManager.checkUpdate(app, true);
		settle();

		System.out.println("== 2. download 2.0 with notifications, then tap the 'downloaded' one");
		UpdateManager.doUpdate(app, found, false, true, downloads);
		settle();
		// Sending the content intent makes the platform queue its activity or service, which the
		// following settle picks up.
		shown.contentIntent.send();
		settle();

		System.out.println("== 3. patch update through the app store, which is not installed yet");
		UpdateManager.doPatchUpdate(app, found, true, true, downloads);
		settle();

		System.out.println("== 4. open the store's update page");
		System.out.println("startAppStoreToUpdate: " + UpdateManager.startAppStoreToUpdate(app, me, true));
		settle();
	}

	/** Runs what the library started (services, activities, the installer) until all is done. */
	private void settle() throws Exception {
		// A 30-second wall-clock limit: if the services never all stop themselves, the loop runs
		// out and the AssertionError below ends the run.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			showNotification();
			Intent service = shadowOf(app).getNextStartedService();
			Intent activity = shadowOf(app).getNextStartedActivity();
			if (service != null) {
				System.out.println("startService: " + service.getAction() + " " + service.getData());
				// Every started service is built as CheckUpdateService, whatever component the
				// intent names, and each start gets a new instance.
				Service running = Robolectric.buildService(CheckUpdateService.class, service).create().get();
				services.add(running);
				running.onStartCommand(service, 0, 1);
			} else if (activity != null) {
				start(activity);
			} else if (services.stream().allMatch(s -> shadowOf(s).isStoppedBySelf())) {
				return;
			} else {
				// A service is still working in the background, so wait briefly and poll again.
				Thread.sleep(20);
			}
		}
		throw new AssertionError("the library's work did not end");
	}

	private void start(Intent intent) throws Exception {
		System.out.println("startActivity: " + (intent.getComponent() != null ? intent.getComponent().getShortClassName()
				: intent.getAction() + " " + intent.getData() + " " + intent.getPackage()));
		if ("application/vnd.android.package-archive".equals(intent.getType())) {
			// The installer reads the package through the uri it is handed, installs it and tells the apps.
			File copy = File.createTempFile("installer", ".apk");
			// getPackageArchiveInfo needs a file path, so the content behind the handed uri is
			// first copied to a temp file.
			try (InputStream in = app.getContentResolver().openInputStream(intent.getData())) {
				Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			PackageInfo apk = app.getPackageManager().getPackageArchiveInfo(copy.getPath(), 0);
			System.out.println("device installs " + apk.packageName + " " + apk.versionName);
			shadowOf(app.getPackageManager()).installPackage(apk);
			// The broadcast lets receivers that wait for an install see the new package.
			app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + apk.packageName)));
		} else if (intent.getComponent() != null) {
			// Intents with neither the archive type nor a component, such as a store page request,
			// are only printed.
			Activity screen = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
			System.out.println("screen: " + screen.getTitle() + " " + texts(screen.getWindow().getDecorView()));
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<Activity> activityClass(Intent intent) {
		try {
			return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String texts(View view) {
		// TextViews, buttons included, return their own text and are not searched further.
		// ViewGroups concatenate their children depth-first, and other views add nothing.
		if (view instanceof TextView) {
			return "[" + ((TextView) view).getText() + "]";
		}
		StringBuilder texts = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}

	/** Prints the library's notification when it has changed. */
	private synchronized void showNotification() {
		Notification now = shadowOf(notifications).getNotification(428344597);
		// The check compares references, so any newly posted Notification object counts as a
		// change.
		if (now != null && now != shown) {
			Bundle extras = now.extras;
			System.out.println("notification: " + extras.get(Notification.EXTRA_TITLE) + " | " + extras.get(Notification.EXTRA_TEXT)
					+ (extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE) ? " | ..."
							: extras.getInt(Notification.EXTRA_PROGRESS_MAX) > 0 ? " | " + extras.getInt(Notification.EXTRA_PROGRESS) + "%" : ""));
		}
		// shown follows even a null result, so a notification that was cancelled and posted again
		// is printed again.
		shown = now;
	}
}

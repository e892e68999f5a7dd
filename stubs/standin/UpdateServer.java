package standin;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app-update server that the update library (com.qihoo.appstore.updatelib) asks.
 * It keeps in memory the newest version it offers of each package (the app store's own is
 * offered from the start; {@link #offer} publishes another), answers a check from the package and
 * installed version asked, and serves each offered version as a small APK that it makes with the
 * build's aapt: a manifest with that package and version, and 24 KB of filler to download.
 */
public final class UpdateServer {
	public static final String APPSTORE = "com.qihoo.appstore";
	/** The download host the answers name; the library's requests go to sdk.server all the same. */
	private static final String DOWNLOADS = "http://dl.update.example/updatelib/apk?pkg=";
	private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
	private static final Map<String, Object[]> OFFERS = new ConcurrentHashMap<String, Object[]>();
	private static File dir;

	static {
		offer(APPSTORE, 1, "1.0");
	}

	/** Offers versionCode (named versionName) as the newest version of pkg, or nothing for 0. */
	public static void offer(String pkg, int versionCode, String versionName) {
		if (versionCode == 0) {
			OFFERS.remove(pkg);
		} else {
			OFFERS.put(pkg, new Object[] {versionCode, versionName});
		}
	}

	static void register(SdkServer server) {
		server.route("/updatelib/check", UpdateServer::check);
		server.route("/updatelib/apk", request -> apk(request.get("pkg")));
	}

	/** pkg, vc: the installed version (-1 when not installed). A patch is offered to an installed app. */
	private static Object check(SdkServer.Request request) throws Exception {
		String pkg = request.get("pkg");
		int installed = Integer.parseInt(request.get("vc"));
		Object[] offer = OFFERS.get(pkg);
		JSONObject answer = new JSONObject().put("pkg", pkg).put("appstore_url", DOWNLOADS + APPSTORE);
		if (offer == null || (Integer) offer[0] <= installed) {
			return answer.put("update", false);
		}
		long size = apk(pkg).length;
		return answer.put("update", true).put("version_code", offer[0]).put("version_name", offer[1])
				.put("size", size).put("download_url", DOWNLOADS + pkg)
				.put("log", "Version " + offer[1] + " of " + pkg)
				.put("patch", installed > 0).put("patch_size", installed > 0 ? size / 4 : 0);
	}

	/** The APK of the version offered for pkg, made once. */
	private static synchronized byte[] apk(String pkg) throws Exception {
		Object[] offer = OFFERS.get(pkg);
		if (offer == null) {
			throw new IOException("no version of " + pkg + " offered");
		}
		if (dir == null) {
			dir = Files.createTempDirectory("updateserver").toFile();
		}
		File apk = new File(dir, pkg + "-" + offer[0] + ".apk");
		if (!apk.exists()) {
			File work = new File(dir, pkg + "-" + offer[0]);
			File assets = new File(work, "assets");
			assets.mkdirs();
			File manifest = new File(work, "AndroidManifest.xml");
			Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
					+ " package=\"" + pkg + "\" android:versionCode=\"" + offer[0] + "\" android:versionName=\""
					+ offer[1] + "\" />").getBytes(StandardCharsets.UTF_8));
			byte[] filler = new byte[24 * 1024];
			new Random((Integer) offer[0]).nextBytes(filler);
			Files.write(new File(assets, "filler.bin").toPath(), filler);
			Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-A",
					assets.getPath(), "-I", FRAMEWORK, "-F", apk.getPath()).redirectErrorStream(true).start();
			String output = new String(aapt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (aapt.waitFor() != 0) {
				throw new IOException("aapt: " + output);
			}
		}
		return Files.readAllBytes(apk.toPath());
	}
}

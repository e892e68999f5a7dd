package com.qihoo.gamecenter.sdk.support.loader;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.http.HttpClientFactory;

import java.io.File;

/**
 * Downloads a picture to a file in the background: execute(url, path). The file appears whole
 * once the download has finished, and not at all when it fails.
 */
public class PicDownloader extends AsyncTask<String, Void, Boolean> {
	private final Context context;

	public PicDownloader(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return HttpClientFactory.create(context).download(params[0], params[1]);
	}

	/**
	 * Blocking: the file of an http(s) picture, downloaded into the cache on first use; any other
	 * path is a file already.
	 */
	public static String toLocalFile(Context context, String path) {
		if (path == null || !path.matches("(?i)https?://.*")) {
			return path;
		}
		File file = new File(context.getCacheDir(), "atta_" + Integer.toHexString(path.hashCode()));
		if (!file.exists() && !HttpClientFactory.create(context).download(path, file.getPath())) {
			return null;
		}
		return file.getPath();
	}
}

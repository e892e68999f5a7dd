/*
 * Builds a URL from the app's package name, app key, device id, the qid and an orientation word,
 * then fetches it through the PageLoader from PageLoader.getInstance. The constructor reads the
 * intent values once, and doInBackground passes its params to load, so the fetched page string
 * becomes the task's result.
 */
package com.qihoo.gamecenter.sdk.support.planning.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.PageLoader;
import com.qihoo.gamecenter.sdk.common.task.SdkTask;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;

public final class PlanningTask extends SdkTask {
	private Context context;
	private String qid;
	private String orientation;
	private PageLoader loader;

	public PlanningTask(Context c, Intent intent) {
		super(c, intent);
		context = c;
		// The extra defaults to false, so an intent without "screen_orientation" gets "portrait".
		orientation = intent.getBooleanExtra("screen_orientation", false) ? "landscape" : "portrait";
		// If the intent has no "qid" this is null, and string concatenation puts the text "null"
		// into the URL segment.
		qid = intent.getStringExtra("qid");

		loader = PageLoader.getInstance(c);
	}

	// Fetches the activity page for this app, device, user and screen orientation
	@Override
	public final String load(String... params) {
		String url = "https://activity.example/msdk/gethd/package_name/" + context.getPackageName() + "/app_key/" + DensityUtil.getAppKey(context) + "/imei/" + DensityUtil.getImei(context) + "/qid/" + qid + "/screen_orientations/" + orientation;
		Logger.debug("SupportModule.", "PlanningTask", "url = ", url);
		return loader.fetch(url);
	}

	@Override
	public final Object doInBackground(Object[] params) {
		return load((String[]) params);
	}
}

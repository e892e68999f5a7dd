package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * A task whose work is load(params), run off the UI thread by the subclass's doInBackground.
 */
@SuppressWarnings("rawtypes")
public abstract class SdkTask extends AsyncTask {
	protected final Context context;
	protected final Intent intent;

	public SdkTask(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
	}

	public abstract String load(String... params);
}

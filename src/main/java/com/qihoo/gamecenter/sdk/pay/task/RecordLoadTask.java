package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.task.ResultCallback;

import org.json.JSONObject;

import java.util.Map;

/**
 * Loads one page of the user's pay records from offset, of the type in the intent's "Type" extra
 * (all, succ, fail). The callback gets the reply {error_code, total, records[...]} ("" when the
 * server was not reached), then onFinish; a cancelled load reports nothing.
 */
public class RecordLoadTask extends PayServerTask {
	/** Records a page holds. */
	public static final int PAGE_SIZE = 10;

	public interface LoadListener {
		void onFinished();
	}

	private final int offset;
	private ResultCallback callback;
	private LoadListener loadListener;

	public RecordLoadTask(Context context, int offset, Intent intent) {
		super(context, intent, null);
		this.offset = offset;
	}

	public void setLoadListener(LoadListener listener) {
		loadListener = listener;
	}

	public void request(ResultCallback resultCallback) {
		callback = resultCallback;
		execute();
	}

	@Override
	protected String path() {
		return "/pay/records";
	}

	@Override
	protected void fill(Map<String, String> form, String... args) {
		form.put("type", intent.getStringExtra("Type"));
		form.put("offset", String.valueOf(offset));
		form.put("count", String.valueOf(PAGE_SIZE));
	}

	@Override
	protected Object parse(JSONObject reply) {
		return reply.toString();
	}

	@Override
	protected void onPostExecute(Object result) {
		callback.onResult(result == null ? "" : (String) result, context);
		callback.onFinish();
		if (loadListener != null) {
			loadListener.onFinished();
		}
	}
}

package com.qihoo.gamecenter.sdk.support.cservice.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.common.http.HttpClientFactory;
import com.qihoo.gamecenter.sdk.common.task.HttpTask;
import com.qihoo.gamecenter.sdk.common.task.ResultCallback;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.JsonParser;
import com.qihoo.gamecenter.sdk.common.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Sends the user's feedback (a new question to customer service) with its contact and, when one
 * was picked, a picture, which is uploaded first. The reply is
 * {error_msg, content: "{error_code, error, is_ok}"}. Also the pictures' pick and upload, which the
 * question thread shares.
 */
public class FeedbackTask extends HttpTask {
	/** The requests that pick a picture: for the feedback, and for a message in a thread. */
	public static final int PICK_FEEDBACK_IMAGE = 4100;
	public static final int PICK_MESSAGE_IMAGE = 4101;

	private String content;
	private String contact;
	private String imagePath;

	public FeedbackTask(Activity activity, Intent intent) {
		super(activity, intent);
	}

	public void submit(ResultCallback callback, String content, String contact) {
		submit(callback, content, contact, null);
	}

	public void submit(ResultCallback callback, String content, String contact, String imagePath) {
		this.content = content;
		this.contact = contact;
		this.imagePath = imagePath;
		start(callback);
	}

	@Override
	protected String doInBackground(String... params) {
		String attachment = TextUtils.isEmpty(imagePath) ? "" : uploadAttachment(context, imagePath);
		if (attachment == null) {
			return "";
		}
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("app_key", DensityUtil.getAppKey(context)));
		form.add(new BasicNameValuePair("user_id", UserInfo.getUserId()));
		form.add(new BasicNameValuePair("content", content));
		form.add(new BasicNameValuePair("contact", contact));
		form.add(new BasicNameValuePair("atta_url", attachment));
		return HttpClientFactory.create(context).post(form, "https://service.example/feedback/submit.json", null);
	}

	/** Blocking: uploads the picture at path; its URL on the server, or null when the upload failed. */
	public static String uploadAttachment(Context context, String path) {
		HttpClient client = HttpClientFactory.create(context);
		JSONObject reply = JsonParser.parse(client.upload("https://service.example/feedback/upload.json?app_key="
				+ Uri.encode(DensityUtil.getAppKey(context)), path));
		JSONObject content = reply == null || reply.optInt("error_code", -1) != 0 ? null : reply.optJSONObject("content");
		return content == null ? null : content.optString("url", null);
	}

	/** Asks the user for a picture; the host activity gets it back under requestCode. */
	public static void pickImage(Activity activity, int requestCode) {
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.addCategory(Intent.CATEGORY_OPENABLE);
		pick.setType("image/*");
		activity.startActivityForResult(Intent.createChooser(pick, "选择图片"), requestCode);
	}

	/** Blocking: a copy of the picked picture in the cache, or null when it cannot be read. */
	public static String savePicked(Context context, Uri picked) {
		File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
		try (InputStream in = context.getContentResolver().openInputStream(picked); OutputStream out = new FileOutputStream(copy)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return copy.getPath();
		} catch (Exception e) {
			Logger.warn("SupportModule.", "FeedbackTask", "picture not read: ", e);
			return null;
		}
	}
}

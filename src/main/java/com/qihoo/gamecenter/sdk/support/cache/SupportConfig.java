/*
 * Holds process-wide message and feature settings for the support module, split between static
 * fields and shared preferences. prefetch sends the qid to a PrefetchLoader. On success it passes
 * the result to the callback and writes the flags and intervals to preferences. Whether or not
 * that fetch succeeds, it then runs loadMessage. loadMessage points the picture and news cache
 * paths into the app's cache directory and asks a MessageLoader for the latest message. On a valid
 * result it records the type, jump URL, tag or news items and starts an image download. The
 * getters only read these fields or preferences, so they return defaults until the asynchronous
 * loaders have reported back.
 */
package com.qihoo.gamecenter.sdk.support.cache;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.async.AsyncCallback;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.support.loader.MessageLoader;
import com.qihoo.gamecenter.sdk.support.loader.MessageLoader.MessageResult;
import com.qihoo.gamecenter.sdk.support.loader.MessageLoader.NewsItem;
import com.qihoo.gamecenter.sdk.support.loader.PicDownloader;
import com.qihoo.gamecenter.sdk.support.loader.PrefetchLoader;
import com.qihoo.gamecenter.sdk.support.loader.PrefetchLoader.PrefetchResult;
import com.qihoo.gamecenter.sdk.suspend.core.util.NameEncoder;

public final class SupportConfig {
	/**
	 * Cleared at the start of every loadMessage and set only when the loader returns a valid
	 * result, so readers see false while a load is pending or after an invalid one.
	 */
	private static boolean messageShown = false;
	private static String messageType = "default";
	/**
	 * Relative placeholder values; loadMessage replaces both paths with absolute ones under the
	 * cache directory before any download writes to them.
	 */
	private static String picPath = "pic";
	private static String newsPath = "news";
	private static String jumpUrl = null;
	private static NewsItem[] newsItems = null;
	private static String picTag = null;

	// 加载弹窗消息
	public static void loadMessage(final Context context, final String qid,
			final boolean hasShowNews) {
		// The encoded package name prefixes both cache file names, giving <cacheDir>/<encoded>_pic
		// and <cacheDir>/<encoded>_news.
		String fileName = NameEncoder
				.encode(context.getPackageName());
		final String cacheDir = context.getCacheDir() + "/";
		picPath = cacheDir + fileName + "_pic";
		newsPath = cacheDir + fileName + "_news";
		messageShown = false;
		MessageLoader loader = new MessageLoader(context,
				new AsyncCallback.Listener() {
					@Override
					public void onResult(int code, String msg, Object data) {
						MessageResult msgResult = (MessageResult) data;
						// Only the "pic" and "news" types touch the jump URL, tag, news items and
						// downloads. Any other valid type still sets messageShown and messageType
						// but leaves those fields as the previous load left them.
						if (msgResult != null && msgResult.isValid()) {
							messageShown = true;
							messageType = msgResult.type;
							if ("pic".equals(messageType)) {
                                // An empty picUrl skips the download, but the tag and jump URL
                                // below are still stored.
                                downloadImage(msgResult.picUrl, picPath);
								picTag = msgResult.tag;
								jumpUrl = msgResult.jumpUrl;
							} else if ("news".equals(messageType)) {
                                downloadImage(msgResult.picUrl, newsPath);
								jumpUrl = msgResult.jumpUrl;
								newsItems = msgResult.newsItems;
							}
						} else {
							messageShown = false;
						}
					}

                    // Starts PicDownloader with the URL and destination path; a null or empty URL
                    // does nothing.
                    private void downloadImage(String downloadUrl, String selectedPath) {
                        if (!TextUtils.isEmpty(downloadUrl)) {
                            Logger.log("SupportModule.",
                                    "SupportConfig",
                                    "quit window picture Path: ", selectedPath);
                            new PicDownloader(context).execute(downloadUrl, selectedPath);
                        }
                    }
                });
		// hasShowNews reaches the loader as the string "true" or "false".
		loader.execute(qid, "" + hasShowNews);
	}

	// doPrefetch: start --> get net config --> load latest message --> end
	// loadMessage: start --> load latest message --> end
	public static void prefetch(final Context context, final String qid,
			final boolean hasShowNews,
			final IDispatcherCallback      callback) {
		Logger.log("SupportModule.", "SupportConfig",
				"doPrefetch, qid=" + qid);
		// A null or empty qid returns without calling the callback and without loading a message.
		if (TextUtils.isEmpty(qid)) {
			return;
		}

		PrefetchLoader loader = new PrefetchLoader(context,
				new AsyncCallback.Listener() {
					@Override
					public void onResult(int code, String msg, Object data) {
						PrefetchResult result = (PrefetchResult) data;
						// On success the callback receives result.data first, then seven values
						// are persisted. A non-zero code or null result reports null and leaves
						// the stored preferences as they were.
						if (code == 0 && result != null) {
							if (callback != null) {
								callback.onFinished(result.data);
							}
							
							PrefUtil.putBoolean(context,
									"has_show_message", result.showMessage);
							PrefUtil.putInt(context,
									"message_min_interval", result.minInterval);
							PrefUtil.putInt(context,
									"message_max_interval", result.maxInterval);
							PrefUtil.putBoolean(context,
									"has_show_memory_clear",
									result.showMemoryClear);
							PrefUtil.putBoolean(context,
									"has_show_service", result.showService);
							PrefUtil.putBoolean(context,
									"has_show_bbs", result.showBbs);
							PrefUtil.putString(context,
									"bbs_url", result.bbsUrl);
						}
						else {
							if (callback != null) {
								callback.onFinished(null);
							}
						}
						
						// Runs after both branches, so the message load happens even when the
						// prefetch fails.
						loadMessage(context, qid, hasShowNews);
					}
				});
		loader.execute(qid);
	}

	public static boolean isMessageShown() {
		return messageShown;
	}

	public static boolean isMessageEnabled(Context context) {
		return PrefUtil.getBoolean(context, "has_show_message");
	}

	public static int getMessageMinInterval(Context context) {
		int minInterval = PrefUtil.getInt(context, "message_min_interval");
		// A stored value of 0 falls back to 600000 (10 × 60 × 1000).
		if (minInterval == 0) {
			minInterval = 10 * 60 * 1000;// 取默认值为10
		}
		return minInterval;
	}

	public static String getMessageType() {
		return messageType;
	}

	public static int getMessageMaxInterval(Context context) {
		int maxInterval = PrefUtil.getInt(context, "message_max_interval");
		// Same fallback as the minimum: a stored 0 becomes 900000 (15 × 60 × 1000).
		if (maxInterval == 0) {
			maxInterval = 15 * 60 * 1000;// 取默认值为15
		}
		return maxInterval;
	}

	public static String getPicPath() {
		return picPath;
	}

	public static String getNewsPath() {
		return newsPath;
	}

	public static boolean isMemoryClearEnabled(Context context) {
		return PrefUtil.getBoolean(context, "has_show_memory_clear");
	}

	public static boolean isServiceEnabled(Context context) {
		return PrefUtil.getBoolean(context, "has_show_service");
	}

	/**
	 * Badge visibility follows the service flag; there is no separate preference for it.
	 */
	public static boolean isBadgeEnabled(Context context) {
		return isServiceEnabled(context);
	}

	public static NewsItem[] getNewsItems() {
		return newsItems;
	}

	public static String getPicTag() {
		return picTag;
	}

	public static String getBbsUrl(Context context) {
		return PrefUtil.getString(context, "bbs_url");
	}
}

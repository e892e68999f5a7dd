/*
 * Opens the game forum either inside the SDK's container activity or in an external browser.
 * startWapBBS copies the caller's intent, adds a function code and page extras, and launches the
 * container screen. openBBS shows a loading dialog and fetches user info; on success it passes the
 * rd token to a ForumTask whose ForumRedirectCallback builds a signed login URL, and any failure
 * falls back to a generic forum URL. openUrlInBrowser is the shared last step: it tags the URL,
 * picks a browser and dismisses the shared loading dialog, which runs the caller's Runnable
 * through the dialog callback.
 */
package com.qihoo.gamecenter.sdk.support.bbs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.api.UrlBuilder;
import com.qihoo.gamecenter.sdk.common.task.ResultCallback;
import com.qihoo.gamecenter.sdk.common.task.UserInfoTask;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.bbs.forum.ForumTask;
import com.qihoo.gamecenter.sdk.support.component.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class BBSHelper {

	public static void startWapBBS(Context context, Intent intent, String wap_url, String page_from) {
		Bundle bb = new Bundle();
		bb.putInt("function_code", 2049);
		if(!TextUtils.isEmpty(wap_url)) {
			bb.putString("page_url", wap_url);
		}
		if(!TextUtils.isEmpty(page_from)) {
			bb.putString("page_from", page_from);
		}
		// The clone keeps the caller's intent untouched while its existing extras, such as
		// screen_orientation logged below, travel to the container screen; empty wap_url or
		// page_from are left out rather than stored as empty strings.
		Intent biz_intent = (Intent) intent.clone();
		biz_intent.putExtras(bb);
		biz_intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		// Needed because context may be a non-Activity context, from which the platform only
		// starts activities in a new task.
		biz_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(biz_intent);
		
		Logger.debug("SupportModule.", "BBSHelper", "startWapBBS IS_LANDSCAPE=", biz_intent.getBooleanExtra(
				"screen_orientation", true));
	}
	
	public static void openBBS(Context context, final Runnable action) {
		LoadingDialog dialog = LoadingDialog.INSTANCE.show(context, "正在打开论坛...", true);
		// The action runs only on dismissal, which openUrlInBrowser triggers later, so it fires
		// after a browser launch or after the failure toast delay.
		dialog.setCallback(new LoadingDialog.Callback() {
			@Override
			public void onDismissed() {
				if(action != null) action.run();
			}
		});
		// 打开论坛
		UserInfoTask task = new UserInfoTask(context);
		task.start(new ResultCallback() {
			@Override
			public void onResult(String result, final Context context) {
				Logger.debug("SupportModule.", "BBSHelper", "Quit to BBS, GetUserInfo=>", result);
				// The response is nested: error_code must be 0, then the content string is parsed
				// and its errno must be 0, then the data string yields rd; a non-zero value at
				// either level or a parse error drops to the fallback below.
				try {
					JSONObject json = new JSONObject(result);
					int error_code = json.optInt("error_code", -1);
					if(error_code == 0) {
						json = new JSONObject(json.optString("content"));
						int errno = json.optInt("errno", -1);
						if(errno == 0) {
							json = new JSONObject(json.optString("data"));
							String rd = json.optString("rd");
							new ForumTask(context, null).start(new ForumRedirectCallback(rd));
							// Returning skips the fallback; the forum query then finishes the flow
							// in ForumRedirectCallback.
							return;
						}
					}
				} catch(JSONException e) {
					Logger.error("SupportModule.", "BBSHelper", e.toString());
				}
				// Fallback for any failed level: opens the generic forum entry for this app key,
				// with no login step.
				String bbsUrl = String.format("http://games.example/internal/mobile_go?type=forum&app_key=%1$s", 
						DensityUtil.getAppKey(context));
				openUrlInBrowser(context, bbsUrl, "暂不可用，请稍后再试~");
			}
		});
	}
	
	/**
	 * 打开web页面
	 */
	public static void openBrowser(Context context, final String url, final Runnable action) {
		LoadingDialog dialog = LoadingDialog.INSTANCE.show(context, "正在打开浏览器...", true);
		dialog.setCallback(new LoadingDialog.Callback() {
			@Override
			public void onDismissed() {
				if(action != null) action.run();
			}
		});
		// Same dialog-then-action pattern as openBBS, but the given url is opened directly.
		openUrlInBrowser(context, url, "网址打开失败~");
	}
	
	/**
	 * Package-private so ForumRedirectCallback can reuse it.
	 */
	static void openUrlInBrowser(Context context, String url, String errstr) {
		// Order is priority: the first listed package that can handle the URL wins, even if the
		// system would rank another handler first.
		String[] BROWSER_PACKAGES_LIST = new String[] { // 启动优先级，越高于classname越排前
				"com.qihoo.browser", "com.UCMobile", "com.android.chrome", "com.android.browser" };
		boolean opened = false;
		// Only absolute http or https URLs with a context proceed; anything else is just logged
		// and takes the failure path below.
		if(context != null && !TextUtils.isEmpty(url) 
				&& (url.startsWith("http://") || url.startsWith("https://"))) {
			String url_bak = new String(url);
			// Adds the bbsfrom tag by the position of the first '?': "a/b" and "a/b?" both become
			// "a/b?bbsfrom=tuichu", and "a/b?x=1" becomes "a/b?x=1&bbsfrom=tuichu".
			if (url_bak.indexOf("?") == -1) {
				url_bak += "?bbsfrom=tuichu";
			} else {
				if (url_bak.indexOf("?") == url_bak.length() -1 ) {
					url_bak += "bbsfrom=tuichu";
				} else {
					url_bak += "&bbsfrom=tuichu";
				}
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url_bak));
			PackageManager pm = context.getPackageManager();
			List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
			// Despite the name, this collects package names of every activity that can view the
			// URL.
			List<String> classNames = new ArrayList<String>();
			if(list != null && !list.isEmpty()) {
				for(ResolveInfo info : list) {
					classNames.add(info.activityInfo.packageName);
				}
				for (String className : BROWSER_PACKAGES_LIST) {
					if (classNames.contains(className)) {
						intent.setPackage(className);
						context.startActivity(intent);
						opened = true;
						break;
					}
				}
				if(!opened) {//兜底策略，找不到浏览器就随便开一个
					// Falls back to the first handler the package manager returned.
					intent.setPackage(classNames.get(0));
					context.startActivity(intent);
					opened = true;
				}
			} else {
				// With no handler, opened stays false, so the errstr toast and delayed dismissal
				// below follow this toast.
				ToastUtil.show(context, "找不到浏览器，无法打开论坛~~", Toast.LENGTH_SHORT);
			}
		} else {
			Logger.debug("SupportModule.", "BBSHelper", "OpenURL=>", url);
		}
		if(opened) {
			// Dismissing the shared dialog fires the Callback set by openBBS or openBrowser.
			LoadingDialog.INSTANCE.dismiss(true);
		} else {
			ToastUtil.show(context, errstr, Toast.LENGTH_SHORT);
			// The two-second delay lets the toast show before the dialog closes and the caller's
			// action runs.
			new Handler(context.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					LoadingDialog.INSTANCE.dismiss(true);
				}
			}, 2000);
		}
	}
	
	/**
	 * 拼接打开论坛url
	 */
	public static String buildLoginUrl(Context context, String url, String rd) {
		// Packs destination URL, rd token and method name into one map that UrlBuilder signs with
		// the app's sign key; ForumRedirectCallback and BBSView.loadForum both pass their forum
		// URL through here.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("destUrl", url);
		param.put("rd", rd);
		param.put("method", "CommonAccount.loginToBrowser");
		return UrlBuilder.build(param, DensityUtil.getSignKey(context));
	}

}

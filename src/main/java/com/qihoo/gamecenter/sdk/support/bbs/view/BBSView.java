/*
 * Builds the in-app forum screen: a return button above a web view with a loading overlay, set up
 * from the intent extras page_url and page_from. The constructor resolves and normalizes pageUrl,
 * lays out the views and starts a user-info request; UserInfoCallback then either loads pageUrl
 * directly or asks ForumTask for the forum address through ForumInfoCallback. Both routes end in
 * loadForum, which adds tracking parameters, signs a login URL through BBSHelper and loads it.
 * pauseView, resumeView, handleBack and destroyView expose web view lifecycle and back handling to
 * the host activity.
 */
package com.qihoo.gamecenter.sdk.support.bbs.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.task.ResultCallback;
import com.qihoo.gamecenter.sdk.common.task.UserInfoTask;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.JsonParser;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewer;
import com.qihoo.gamecenter.sdk.support.bbs.BBSHelper;
import com.qihoo.gamecenter.sdk.support.cache.SupportConfig;
import com.qihoo.gamecenter.sdk.support.component.ProgressView;
import com.qihoo.gamecenter.sdk.support.theme.ThemeHelper;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class BBSView extends LinearLayout {
	
	Activity activity;
	
	Intent intent;
	
	/**
	 * Set only when the forum query returns a target_url, and carries the same tags as the loaded
	 * URL so handleBack can compare them.
	 */
	String targetUrl;
	
	/**
	 * Start page; loadForum appends a package_name segment to it, and handleBack treats any URL
	 * under it as the top page.
	 */
	String pageUrl;
	
	String pageFrom;
	
	ProgressView progressView;
	
	WebViewer webViewer;
	
	/**
	 * 图片选择requestCode
	 */
	private int fileChooserRequestCode;

	/**
	 * Pending web file-chooser callback, set when the page asks for a file and read by the host
	 * through getUploadMsg.
	 */
	private ValueCallback uploadMsg;
	
	private TextView backButton;
	
	/**
	 * Must be set before a page opens the file chooser; otherwise request code 0 is used.
	 */
	public void setFileChooserActivityCode(int fileChooserRequestCode) {
		this.fileChooserRequestCode = fileChooserRequestCode;
	}
	
	public void setUploadMsg(ValueCallback valueCallback) {
		uploadMsg = valueCallback;
	}
	public ValueCallback getUploadMsg() {
		return uploadMsg;
	}
	
	private BBSView(Context context) {
		super(context);
	}
	
	public BBSView(Activity act, Intent intent) {
		this(act);
		activity = act;
		this.intent = intent;
		pageUrl = intent.getStringExtra("page_url");
		pageFrom = intent.getStringExtra("page_from");
		// Falls back to the configured forum URL; if that is empty too, the activity finishes and
		// the constructor returns before any view exists, so webViewer stays null.
		if(TextUtils.isEmpty(pageUrl)) {
			pageUrl = SupportConfig.getBbsUrl(activity);
			if(TextUtils.isEmpty(pageUrl)) {
				ToastUtil.show(activity, "暂不可用，请稍后再试~", Toast.LENGTH_SHORT);
				activity.finish();
				return;
			}
		}
		// Strips an existing package segment so loadForum can append the current package once.
		// Example: "h/bbs/package_name/com.x/t" gives domain "h/bbs/", finds the slash after
		// "com.x" and becomes "h/bbs/t"; with nothing after that slash it becomes just "h/bbs/". A
		// segment at index 0 is not stripped.
		final String KEY_PACKAGE_NAME = "package_name/";
		int pos = pageUrl.indexOf(KEY_PACKAGE_NAME);
		if(pos > 0) {
			String domain = pageUrl.substring(0, pos);
			pos += KEY_PACKAGE_NAME.length();
			int slashPos = pageUrl.indexOf("/", pos);
			if(slashPos <= 0 || slashPos + 1 >= pageUrl.length()) {
				pageUrl = domain;
			} else {
				pageUrl = domain + pageUrl.substring(slashPos + 1);
			}
		}
		this.setPadding(0, DensityUtil.dip2px(activity, 3), 0, 0);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(Color.TRANSPARENT);

		Activity context = activity;
		
		backButton = new TextView(context);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.gravity = Gravity.RIGHT;
		backButton.setLayoutParams(ll);
		ThemeHelper.init(context);
		ThemeHelper.setBackground(backButton, 201326648);
		backButton.setPadding(DensityUtil.dip2px(context, 26), DensityUtil.dip2px(context, 8), 
				DensityUtil.dip2px(context, 17), DensityUtil.dip2px(context, 8));
		backButton.setIncludeFontPadding(false);
		backButton.setGravity(Gravity.CENTER);
		backButton.setSingleLine(true);
		backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		backButton.setTextColor(Color.WHITE);
		backButton.setText("返回游戏");
		// The return button finishes the host activity rather than navigating the web view.
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(backButton == v) {
					activity.finish();
				}
			}
		});
		this.addView(backButton);
		
		FrameLayout topBar = new FrameLayout(context);
		ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT);
		topBar.setLayoutParams(ll);
		{
			FrameLayout topBar_bgView = new FrameLayout(context);
			FrameLayout.LayoutParams bl = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			topBar_bgView.setLayoutParams(bl);
			ThemeHelper.init(context);
			ThemeHelper.setBackground(topBar_bgView, 201326650);
			
			// WebViewer
			webViewer = new WebViewer(activity);
			webViewer.setBackgroundColor(Color.WHITE);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			webViewer.setLayoutParams(lp);
			// The spinner shows on each page start and hides on finish, when focus also moves to
			// the web view; shouldOverrideUrl only logs and returns false for every URL.
			webViewer.setOnWebViewClient(new WebViewer.PageListener() {
				@Override
				public void onPageStarted2() {
					progressView.showSpinner();
				}

				@Override
				public void onPageFinished2() {
					progressView.hideSpinner();
					webViewer.requestFocus();
				}

				@Override
				public void onReceivedError2(int errorCode, String description,
						String failingUrl) {
				}

				@Override
				public boolean shouldOverrideUrl(String url) {
					Logger.debug("SupportModule.", "BBSView", 
							"shouldOverrideUrlLoading ----------------> ", url);
					return false;
				}
			});
			// Stores the page's callback, then opens an image picker for result with
			// fileChooserRequestCode; getContext is the activity passed to the constructor.
			webViewer.setOnWebChromeClient(new WebViewer.FileChooserListener() {

				@Override
				public void onFileChooser(ValueCallback uploadMsg) {
					BBSView.this.uploadMsg = uploadMsg;
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("image/*");
					
					((Activity)getContext()).startActivityForResult(Intent.createChooser(i, "选择需要的操作"),
							fileChooserRequestCode);
				}
			});
			topBar_bgView.addView(webViewer);
			
			// Added after the web view so it is drawn on top; it spins until the first page
			// finishes or loadForum hides it on failure.
			progressView = new ProgressView(context);
			progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
			progressView.setMessage(StringResolver.getString(StringResolver.StringKey.loading_tip));
			progressView.showSpinner();
			topBar_bgView.addView(progressView);
			topBar.addView(topBar_bgView);
			FrameLayout topBar_v2 = new FrameLayout(context);
			topBar_v2.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
					FrameLayout.LayoutParams.MATCH_PARENT));
			ThemeHelper.init(context);
			ThemeHelper.setBackground(topBar_v2, 201326650);
			topBar.addView(topBar_v2);
		}
		this.addView(topBar);
		
		// Starts the chain that ends in loadForum; RetryCallback calls it again after a failure.
		fetchUserInfo();
	}

	static void loadForum(BBSView view, String forumUrl, String rd, String targetUrl) {
		// A null webViewer means destroyView already ran, so the result is dropped and the
		// activity closes.
		if(view.webViewer == null) {
			view.activity.finish();
			return;
		}
		// No forum URL: the failure view's retry calls fetchUserInfo again through RetryCallback.
		if(TextUtils.isEmpty(forumUrl)) {
			view.progressView.hideSpinner();
			view.webViewer.loadFailedView(new RetryCallback(view));
		} else {
			// 拼接包名至url中
			if(!view.pageUrl.endsWith("/")) view.pageUrl += "/";
			view.pageUrl += "package_name/" + view.activity.getPackageName() + "/";
			String url_bak = new String(forumUrl.trim());
			// Same first-'?' rule as openUrlInBrowser, adding tj=zhushou; bbsfrom is then always
			// joined with '&'.
			if (url_bak.indexOf("?") == -1) {
				url_bak += "?tj=zhushou";
			} else {
				if (url_bak.indexOf("?") == url_bak.length() -1 ) {
					url_bak += "tj=zhushou";
				} else {
					url_bak += "&tj=zhushou";
				}
			}
			url_bak += "&bbsfrom=" + view.pageFrom;
			if (!TextUtils.isEmpty(targetUrl)) {
				view.targetUrl = new String(targetUrl);
				if(view.targetUrl.indexOf("?") == -1) {
					view.targetUrl += "?tj=zhushou";
				} else {
					if(view.targetUrl.indexOf("?") == view.targetUrl.length() - 1) {
						view.targetUrl += "tj=zhushou";
					} else {
						view.targetUrl += "&tj=zhushou";
					}
				}
				view.targetUrl += "&bbsfrom=" + view.pageFrom;
			}
			Logger.debug("SupportModule.", "BBSView", "target = ", view.targetUrl);
			// The web view loads the signed login URL, with the tagged forum URL as its
			// destination.
			String loginUrl = BBSHelper.buildLoginUrl(view.activity, url_bak, rd);
			Logger.debug("SupportModule.", "BBSView", "Forum Url: ", loginUrl);
			view.webViewer.loadUrl(loginUrl);
		}
	}

	final void fetchUserInfo() {
		UserInfoTask fetchTask = new UserInfoTask(activity);
		fetchTask.start(new UserInfoCallback(this));
	}
	
	/**
	 * 销毁WebView
	 */
	public final void destroyView() {
		// Nulling the field makes a later loadForum finish the activity instead of loading.
		if (webViewer != null) {
			webViewer.destory();
			webViewer = null;
		}
	}
	
	public final void pauseView() {
		webViewer.pause();
	}

	public final void resumeView() {
		webViewer.resume();
	}
	
	/**
	 * Returns true only when the web view stepped back. On the top page it clears the web view and
	 * returns false so the host can close; the top page is targetUrl when one was given, otherwise
	 * any URL starting with pageUrl. Example: current "t?tj=zhushou&bbsfrom=x&pos=api" matches
	 * targetUrl "t?tj=zhushou&bbsfrom=x" once "&pos=api" is removed.
	 */
	public final boolean handleBack() {
		boolean goBack = false;
		if(!TextUtils.isEmpty(targetUrl)) {
			String currUrl = webViewer.getOriginalUrl();
			if(!TextUtils.isEmpty(currUrl)) {
				currUrl = currUrl.replace("&pos=api", "");
				if(targetUrl.equals(currUrl)) {
					webViewer.clear();
					return goBack;
				}
			}
		} else if(!TextUtils.isEmpty(pageUrl)) {
			String currUrl = webViewer.getUrl();
			if(!TextUtils.isEmpty(currUrl) && currUrl.startsWith(pageUrl)) {
				webViewer.clear();
				return goBack;
			}
		}
		goBack = webViewer.goBack();
		return goBack;
	}
	
	/**
	 * Holds the view weakly so a pending forum query does not keep a closed screen alive; rd must
	 * be set before the task starts.
	 */
	static final class ForumInfoCallback extends ResultCallback {
		
		private WeakReference viewRef;

		String rd;
		
		public ForumInfoCallback(BBSView ctx) {
			viewRef = new WeakReference(ctx);
		}
		
		@Override
		public void onResult(String result, Context context) {
			Logger.debug("SupportModule.", "BBSView", "QueryForumTask ----------------> result = ", result);
			String forumUrl = null;
			String targetUrl = null;
			// Missing keys give empty strings from optString, and an empty forumUrl makes
			// loadForum show the failure view.
			JSONObject json = JsonParser.parse(result);
			if(json != null) {
				json = JsonParser.parse(json.optString("content"));
				if(json != null) {
					forumUrl = json.optString("forum_url");
					targetUrl = json.optString("target_url");
				}
			}
			BBSView view = (BBSView) viewRef.get();
			// The view was collected, so the result is ignored.
			if(view == null) {// 页面未打开，此回调无效
				return;
			}
			loadForum(view, forumUrl, rd, targetUrl);
		}
		
	}
	
}

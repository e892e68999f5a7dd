/*
 * Hosts a payment web page inside a full-screen frame, with a loading overlay on top of a web
 * viewer. The constructor reads the page URL and an optional cookie from the launching intent,
 * builds both views, seeds cookies and loads the page. Page scripts call the bridge named
 * "Android" to set the success and repeat-order flags. Three of the bridge calls also end the
 * screen through paySuccess, which hands the flags back to the container activity. The host must
 * forward its lifecycle calls to onPause, onResume and onDestory.
 */
package com.qihoo.gamecenter.sdk.pay.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.common.cookie.CookieUtil;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.SystemUtil;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewer;
import com.qihoo.gamecenter.sdk.pay.component.ProgressView;

public class WebPayView extends FrameLayout {

	private static final String TAG = "PayWebView";
	
	/**
	 * The container supplies context for child views, and its launch intent is reused to carry the
	 * result back when paySuccess finishes it.
	 */
	private Activity mContainer;
	
	private String mReqUrl;
	/**
	 * Both flags start false and are changed only by the JavaScript callbacks; paySuccess reports
	 * them under "status" and "repeat".
	 */
	private boolean mIsSuccess = false;
	private boolean mIsRepeatOrder = false;
	
	// 缓存cookie
	private String mRemoteCookie;
	
	private ProgressView mLoading;
	private WebViewer mWebViewer;
	
	private WebPayView(Context context) {
		super(context);
	}
	
	/**
	 * initView must run before loadView, because loadView sets cookies on and loads the viewer
	 * that initView creates.
	 */
	public WebPayView(Activity container, Intent intent) {
		this(container);
		mContainer = container;
		mReqUrl = intent.getStringExtra("pay_url");
		mRemoteCookie = intent.getStringExtra("remote_cookie");
		initView();
		loadView();
	}

	private void initLoading() {
		mLoading = new ProgressView(mContainer);
		mLoading.setBackgroundColor(Color.argb(80, 40, 40, 40));
		mLoading.setMessage(StringResolver.get(StringResolver.StringKey.loading_tip));
		// It starts visible, so the overlay covers the viewer even before the first page-start
		// event arrives.
		mLoading.setVisibility(View.VISIBLE);
		addView(mLoading);
	}
	
	private void initView() {
		setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		setBackgroundColor(-592138);
		// The viewer is added first and the overlay second, so the overlay is drawn above the
		// page.
		initWebViewer();
		initLoading();
		Logger.log("PayModule.", TAG, "init PayWebView complete");
	}
	
	private void initWebViewer() {
		mWebViewer = new WebViewer(mContainer);
		mWebViewer.setReload(false);
		mWebViewer.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		String ua = SystemUtil.getUserAgent(mContainer);
		mWebViewer.setUserAgentString(ua);
		// A page start shows the overlay, and a finish hides it and returns focus to the page;
		// shouldOverrideUrl returns false for every URL.
		mWebViewer.setOnWebViewClient(new WebViewer.PageListener() {
			@Override
			public boolean shouldOverrideUrl(String url) {
				return false;
			}
			
			@Override
			public void onPageStarted2() {
				mLoading.show();
			}
			
			@Override
			public void onPageFinished2() {
				mLoading.hide();
				mWebViewer.requestFocus();
			}
			
			@Override
			public void onReceivedError2(int errorCode, String description, String failingUrl) {
				Logger.log("PayModule.", TAG, "errorCode=", errorCode, ",description=", description, ",failingUrl=", failingUrl);
			}
		});
		// Page scripts reach the JSObject methods through the global name "Android".
		mWebViewer.addJavascriptInterface(new JSObject(mContainer), "Android");
		addView(mWebViewer);
	}
	
	private void loadView() {
		Logger.log("PayModule.", TAG, "Start to load bbs url :", mReqUrl);
		// If the cookie extra is null or empty, local cookies are used; otherwise the passed
		// cookie string is converted. Either way the cookies are set with path "/" before the page
		// loads.
		if (TextUtils.isEmpty(mRemoteCookie)) {
			mWebViewer.setCookies(CookieUtil.getLocalCookies(), null, "/", ".360.cn");
		} else {
			mWebViewer.setCookies(CookieUtil.fromRemoteCookie(mRemoteCookie), null, "/", ".360.cn");
		}
		mWebViewer.loadUrl(mReqUrl);
	}
	public class JSObject{
		
		Context mContext;
		
		JSObject(Context context) {
			this.mContext = context;
		}
		
		@JavascriptInterface
		public void paySucceed() {
			Logger.log("PayModule.", TAG, "JS CallBack: paySucceed()");
			mIsSuccess = true;
			paySuccess();
		}
		
		@JavascriptInterface
		public void repeatOrderError() {
			Logger.log("PayModule.", TAG, "JS CallBack: repeatOrderError()");
			mIsRepeatOrder = true;
			paySuccess();
		}
		
		/**
		 * Ends the screen with whatever flags are already set, for example status true after an
		 * earlier onPaySuccess, or both false if no flag callback came first.
		 */
		@JavascriptInterface
		public void backToPayUI() {
			Logger.log("PayModule.", TAG, "JS CallBack: backToPayUI()");
			paySuccess();
		}
		
		/**
		 * Unlike paySucceed, this only records the flag and keeps the page open; the value is
		 * reported when a finishing callback runs later.
		 */
		@JavascriptInterface
		public void onPaySuccess() {
			Logger.log("PayModule.", TAG, "JS CallBack: onPaySuccess()");
			mIsSuccess = true;
		}
		
		@JavascriptInterface
		public void onRepeatOrderError() {
			Logger.log("PayModule.", TAG, "JS CallBack: onRepeatOrderError()");
			mIsRepeatOrder = true;
		}
	}
	
	public void onDestory() {
		mWebViewer.destory();
	}
	
	public void onPause() {
		mWebViewer.pause();
	}
	
	public void onResume() {
		mWebViewer.resume();
	}
	
	/**
	 * Writes both flags into the container's own launch intent, returns it with RESULT_OK, clears
	 * the viewer and then finishes the activity.
	 */
	public void paySuccess() {
		Intent it = mContainer.getIntent();
		it.putExtra("status", mIsSuccess);
		it.putExtra("repeat", mIsRepeatOrder);
		mContainer.setResult(Activity.RESULT_OK, it);
		mWebViewer.clear();
		mContainer.finish();
	}
}

/*
 * Hosts a WebViewEx and a failure view in one FrameLayout, and drives loading through a Handler.
 * loadUrl first writes any configured cookies into CookieManager. It then polls every 100 ms until
 * a cookie is readable for the URL or the try counter reaches eight, and only then hands the URL
 * to WebViewLoader; without cookies it loads at once. WebViewClientImpl posts a 20 s timeout
 * message on page start and removes it on finish or error. The timeout shows the failure view if
 * progress is still 40 or less. pause and resume park and re-post pending messages, and destory
 * tears everything down.
 */
package com.qihoo.gamecenter.sdk.common.web.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build.VERSION_CODES;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.web.WebViewLoader;
import com.qihoo.gamecenter.sdk.common.web.control.NetApnChangeReceiver;
import com.qihoo.gamecenter.sdk.common.web.control.NetworkChangeController;

import java.lang.ref.WeakReference;

public class WebViewer extends FrameLayout {
    private static final String TAG = "WebViewer";
    /**
     * To cancel the load operation if the timeout is reached.
     */
    private static final long LOAD_TIMEOUT = 20000L;
    /**
     * Message codes for mHandler: MSG_COOKIES_SYNCED runs a cookie check, and MSG_LOAD_TIMEOUT
     * fires the load timeout.
     */
    private static final int MSG_COOKIES_SYNCED = 0;
    private static final int MSG_LOAD_TIMEOUT = 1;

    /**
     * The default interval for checking whether Cookies have been synchronized to Cookies Manager.
     */
    private static final int CHECK_COOKIES_INTERNAL = 100;
    /**
     * The maximum number of cookie sync checks.
     */
    private static final int MAX_TRY_TIMES = 8;

    private WebViewEx mWebView;
    private Activity mContainer;

    /**
     * The number of cookie sync checks made.
     */
    private int mTryTimes = 1;

    /**
     * URL of the current request; the cookie checks, the forced load and the timeout refresh all
     * read it, and shouldOverrideUrlLoading may replace it.
     */
    private String mReqUrl;
    /**
     * Cookie settings stored by setCookies and applied on every later loadUrl until they are
     * replaced; each cookie gets expires, path or domain appended when it lacks that attribute.
     */
    private String[] mCookies;
    private String mExpires;
    private String mPath;
    private String mDomain;

    private NetworkChangeController mNetController;
    private NotOpenView mFailedOpenView;
    private Handler mHandler;

    private WebViewClientImpl mWebViewClient;
    private WebChromeClientImpl mWebChromeClient;

    /**
     * Set by pause when it drops a pending cookie check or timeout, so that resume knows to post
     * it again; clear resets both flags to false.
     */
    private boolean mIsSynedMsgRemoved = false;
    private boolean mIsTimeoutMsgRemoved = false;
    /**
     * When false, in-page navigations no longer update mReqUrl, so a timeout refresh reloads the
     * earlier request.
     */
    private boolean mReloadAble = true;

    /**
     * Holds the viewer weakly so queued delayed messages do not keep a discarded WebViewer
     * reachable; a message that arrives after the viewer is gone is ignored.
     */
    private static final class WebViewHandler extends Handler {

        private WeakReference mViewerRef;

        public WebViewHandler(final WebViewer viewer) {
            mViewerRef = new WeakReference(viewer);
        }

        @Override
        public final void handleMessage(Message msg) {
            final WebViewer viewer = (WebViewer) mViewerRef.get();
            if (viewer != null) {
                switch (msg.what) {
                    case MSG_COOKIES_SYNCED: {
                        viewer.trySyncedCookie();
                    }
                    break;
                    case MSG_LOAD_TIMEOUT: {
                        viewer.showTimeOutView();
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The clients must exist before initWebview installs them, and mContainer must be set before
     * both init calls use it. The web view is added before the failure view, so the failure view
     * is drawn on top of it.
     */
    public WebViewer(final Activity container) {
        super(container);
        this.mHandler = new WebViewHandler(this);
        this.mWebViewClient = new WebViewClientImpl();
        this.mWebChromeClient = new WebChromeClientImpl();

        this.mContainer = container;
        initWebview();
        initFailedView();
    }

    /**
     * Creates the failure view hidden, plus a NetworkChangeController bound to it that listens for
     * connectivity broadcasts on the activity. The controller is created only once per viewer, and
     * destory unregisters it.
     */
    private void initFailedView() {
        this.mFailedOpenView = new NotOpenView(mContainer);
        this.mFailedOpenView.setVisibility(View.GONE);
        this.addView(this.mFailedOpenView);
        if (this.mNetController == null) {
            this.mNetController = new NetworkChangeController(this.mFailedOpenView);
            final NetworkChangeController controller = this.mNetController;
            final Activity activity = mContainer;
            if (activity != null) {
                // Listen for connectivity changes, replacing any earlier receiver.
                controller.context = activity;
                // A receiver from an earlier registration is unregistered before the new one
                // replaces it, so the old one is not left registered on the activity.
                if (controller.receiver != null) {
                    controller.unregister();
                }
                controller.receiver = new NetApnChangeReceiver(activity, controller);
                controller.intentFilter = new IntentFilter();
                controller.intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                activity.registerReceiver(controller.receiver, controller.intentFilter);
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebview() {
        this.mWebView = new WebViewEx(mContainer);
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.mWebView.setLayoutParams(layoutParams);
        this.mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        this.mWebView.setWebViewClient(this.mWebViewClient);
        this.mWebView.setWebChromeClient(this.mWebChromeClient);
        this.mWebView.setVisibility(View.GONE);

        final WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);

        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAppCacheMaxSize(1024*1024*8);

        String appCachePath = getContext().getDir("sdkWebCaches", mContainer.MODE_PRIVATE).getPath();
        settings.setAppCachePath(appCachePath);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        settings.setDomStorageEnabled(true);

        settings.setDatabaseEnabled(true);
        String databasePath = getContext().getDir("sdkWebDatabases", mContainer.MODE_PRIVATE).getPath();
        settings.setDatabasePath(databasePath);

        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        this.addView(this.mWebView);
    }

    public void addJavascriptInterface(final Object object, final String name) {
        // Goes through WebViewEx, so below API 17 the object is served through its prompt bridge.
        this.mWebView.addJavascriptInterface(object, name);
    }

    /**
     * To clear all cookies
     */
    public void clear() {
        // Removes pending cookie checks and timeouts and resets the paused flags so a later resume
        // posts nothing. It then wipes every cookie in the shared CookieManager, not only the ones
        // set here.
        if (mHandler.hasMessages(MSG_COOKIES_SYNCED)) {
            mHandler.removeMessages(MSG_COOKIES_SYNCED);
        }
        mIsSynedMsgRemoved = false;

        if (mHandler.hasMessages(MSG_LOAD_TIMEOUT)) {
            mHandler.removeMessages(MSG_LOAD_TIMEOUT);
        }
        mIsTimeoutMsgRemoved = false;

        final Activity activity = mContainer;

        Logger.log("CommonModule.", "WebViewUtil", "clear all cookies");

        try {
            // createInstance comes before getInstance because CookieSyncManager.getInstance throws
            // unless an instance has been created.
            CookieSyncManager.createInstance(activity);
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            Logger.error("CommonModule.", "WebViewUtil", e.toString());
        }
    }

    public void destory() {
        // Pending messages are removed first so no handler callback runs against the view being
        // destroyed. Next the connectivity receiver is unregistered, then the web view is detached
        // and destroyed. Any exception during teardown is swallowed.
        clear();

        if (this.mNetController != null) {
            this.mNetController.unregister();
        }

        final WebView webview = this.mWebView;

        Logger.log("CommonModule.", "WebViewUtil", "destroy webView");

        if (webview != null) {
            try {
                final ViewGroup parent = (ViewGroup) webview.getParent();
                if (parent != null) {
                    parent.removeView(webview);
                }

                webview.removeAllViews();
                webview.clearHistory();
                webview.destroy();
            } catch (Exception e) {
            }
        }
    }

    public String getOriginalUrl() {
        // Returns null instead of propagating an exception thrown by the web view; getUrl below
        // behaves the same way.
        try {
            return this.mWebView.getOriginalUrl();
        } catch (Exception e) {
        }

        return null;
    }

    public String getUrl() {
        try {
            return this.mWebView.getUrl();
        } catch (Exception e) {
        }

        return null;
    }

    public boolean goBack() {
        try {
            // Returns true after stepping back in history. With no history, or if the call throws,
            // it clears cookies and pending messages and returns false.
            if (this.mWebView.canGoBack()) {
                this.mWebView.goBack();
                return true;
            }
        } catch (Exception e) {
        }

        clear();
        return false;
    }

    /**
     * If webview error. show failed view.
     *
     * @param refreshCallback called when the user asks to reload
     */
    public void loadFailedView(NotOpenView.RefreshCallback refreshCallback) {
        // Stops and hides the web view, then shows the failure view with its state reset and the
        // given refresh callback wired to it.
        try {
            this.mWebView.stopLoading();
            this.mWebView.setVisibility(View.GONE);
        } catch (Exception e) {
        }

        this.mFailedOpenView.setOnRefreshWebview(refreshCallback);
        this.mFailedOpenView.resetView();
        this.mFailedOpenView.setVisibility(View.VISIBLE);
    }

    /**
     * Load the url by webview.
     *
     * @param url The url to be loaded
     */
    public void loadUrl(final String url) {
        // The URL is stored first so trySyncedCookie and the timeout refresh use it. Cookies are
        // written only when the URL is non-empty and at least one cookie is set.
        this.mReqUrl = url;
        final Activity container = mContainer;
        final String[] cookies = this.mCookies;
        final String expires = this.mExpires;
        final String path = this.mPath;
        final String domain = this.mDomain;

        final boolean nextState;
        if (!TextUtils.isEmpty(url) && cookies != null && cookies.length > 0) {
            CookieSyncManager.createInstance(container);
            final CookieManager cookiesManager = CookieManager.getInstance();
            cookiesManager.setAcceptCookie(true);
            final String[] tmpCookies = cookies;

            for (String cookie : tmpCookies) {
                if (!TextUtils.isEmpty(cookie)) {
                    // Each cookie is trimmed, and an attribute is appended only if its key text
                    // appears nowhere in the cookie. With path "/", " sid=abc " becomes "sid=abc;
                    // path=/", while "sid=abc;" becomes "sid=abc;path=/" because no separator is
                    // added after an existing semicolon.
                    cookie = cookie.trim();
                    if (!TextUtils.isEmpty(expires)) {
                        final int expiresIndex = cookie.indexOf("expires=");
                        if (expiresIndex == -1) {
                            if (!cookie.endsWith(";")) {
                                cookie = cookie + "; ";
                            }
                            cookie = cookie + ("expires=" + expires.trim());
                        }
                    }
                    if (!TextUtils.isEmpty(path)) {
                        final int pathIndex = cookie.indexOf("path=");
                        if (pathIndex == -1) {
                            if (!cookie.endsWith(";")) {
                                cookie = cookie + "; ";
                            }
                            cookie = cookie + ("path=" + path.trim());
                        }
                    }
                    if (!TextUtils.isEmpty(domain)) {
                        final int domainIndex = cookie.indexOf("domain=");
                        if (domainIndex == -1) {
                            if (!cookie.endsWith(";")) {
                                cookie = cookie + "; ";
                            }
                            cookie = cookie + ("domain=" + domain.trim());
                        }
                    }

                    Logger.log("CommonModule.", "WebViewUtil", "set cookie: ");
                    cookiesManager.setCookie(url, cookie);
                }
            }

            // Loading does not follow this sync directly; it waits until trySyncedCookie can read
            // a cookie back for the URL.
            CookieSyncManager.getInstance().sync();
            nextState = true;
        } else {
            Logger.log("CommonModule.", "WebViewUtil", "The url or cookie is undefined");
            nextState = false;
        }

        final boolean setCookie = nextState;

        if (setCookie) {
            Logger.log("CommonModule.", TAG, "Set Cookie, Send Message");
            // Resets the counter so each request gets the full series of checks, the first one
            // after 100 ms.
            mTryTimes = 1;
            mHandler.sendEmptyMessageDelayed(MSG_COOKIES_SYNCED, CHECK_COOKIES_INTERNAL);
        } else {
            Logger.log("CommonModule.", TAG, "No Cookie, Send Request");
            WebViewLoader.load(mWebView, url);
        }
    }

    public void pause() {
        WebView.disablePlatformNotifications();

        // Parks pending messages instead of letting them fire while paused, recording which kinds
        // were removed.
        if (mHandler.hasMessages(MSG_COOKIES_SYNCED)) {
            mHandler.removeMessages(MSG_COOKIES_SYNCED);
            mIsSynedMsgRemoved = true;
        }

        if (mHandler.hasMessages(MSG_LOAD_TIMEOUT)) {
            mHandler.removeMessages(MSG_LOAD_TIMEOUT);
            mIsTimeoutMsgRemoved = true;
        }
    }

    public void resume() {
        WebView.enablePlatformNotifications();

        // A parked cookie check is re-posted at once, but a parked timeout restarts the full 20 s
        // rather than the time that was left.
        if (mIsSynedMsgRemoved) {
            mHandler.sendEmptyMessage(MSG_COOKIES_SYNCED);
            mIsSynedMsgRemoved = false;
        }

        if (mIsTimeoutMsgRemoved) {
            mHandler.sendEmptyMessageDelayed(MSG_LOAD_TIMEOUT, LOAD_TIMEOUT);
            mIsTimeoutMsgRemoved = false;
        }
    }

    public void setCookies(final String[] cookies) {
        setCookies(cookies, null, null, null);
    }

    public void setCookies(final String[] cookies, final String expires, final String path, final String domain) {
        // Only stores the values; nothing is written to CookieManager until the next loadUrl. The
        // one-argument form passes null attributes, so nothing is appended to the cookies.
        this.mCookies = cookies;
        this.mExpires = expires;
        this.mPath = path;
        this.mDomain = domain;
    }

    public void setOnWebChromeClient(final FileChooserListener fileChooserListener) {
        this.mWebChromeClient.setFileChooserListener(fileChooserListener);
    }

    public void setOnWebViewClient(final PageListener pageListener) {
        this.mWebViewClient.setPageListener(pageListener);
    }

    public void setReload(final boolean reloadAble) {
        this.mReloadAble = reloadAble;
    }

    public void setUserAgentString(final String ua) {
        this.mWebView.getSettings().setUserAgentString(ua);
    }

    private void showTimeOutView() {
        // Shows the failure view only when progress is 40 or less after 20 s; a page already past
        // that keeps loading. Refresh calls loadUrl, so cookies are applied again and a new check
        // cycle runs.
        if (mWebView.getProgress() <= 40) {
            loadFailedView(new NotOpenView.RefreshCallback() {
                @Override
                public final void onRefresh() {
                    loadUrl(mReqUrl);
                }
            });
        }
    }

    /**
     * To synchronize Cookies.
     */
    private void trySyncedCookie() {
        final boolean cookieSyned;

        // loadUrl starts mTryTimes at 1, and each miss increments it and re-posts after 100 ms.
        // Checks run at about 100 to 700 ms with counts 1 to 7. When the message for count 8
        // arrives, the URL loads whether or not a cookie was found. A hit loads at once and ends
        // the cycle, because nothing is re-posted.
        if (mTryTimes >= MAX_TRY_TIMES) {
            Logger.log("CommonModule.", TAG, "Try Time out, go");
            WebViewLoader.load(this.mWebView, this.mReqUrl);
        } else {
            final String url = this.mReqUrl;

            if (TextUtils.isEmpty(url)) {
                Logger.log("CommonModule.", "WebViewUtil", "The url is undefined");
                cookieSyned = false;
            } else {
                final CookieManager cookieManager = CookieManager.getInstance();
                // Any non-empty cookie string for the URL counts as synced; it is not compared
                // with the cookies that loadUrl set.
                final String cookie = cookieManager.getCookie(url);

                Logger.log("CommonModule.", "WebViewUtil", "The Synced Cookie: ");

                if (!TextUtils.isEmpty(cookie)) {
                    cookieSyned = true;
                } else {
                    cookieSyned = false;
                }
            }

            if (cookieSyned) {
                Logger.log("CommonModule.", TAG, "Cookies is synced, go");
                WebViewLoader.load(this.mWebView, this.mReqUrl);
            } else {
                ++this.mTryTimes;
                this.mHandler.sendEmptyMessageDelayed(MSG_COOKIES_SYNCED, CHECK_COOKIES_INTERNAL);
                Logger.log("CommonModule.", TAG, "Cookies is not synced, wait");
            }
        }
    }

    /**
     * This class is the client of Web, to listen to
     * the state of loading events change.
     */
    private final class WebViewClientImpl extends WebViewClient {
        /**
         * Optional receiver of page start, finish and error callbacks and of navigation decisions;
         * while it is null, those calls are skipped.
         */
        private PageListener mPageListener = null;

        public WebViewClientImpl() {
        }

        public final void setPageListener(final PageListener pageListener) {
            this.mPageListener = pageListener;
        }

        @Override
        public final void onPageFinished(final WebView view, final String url) {
            Logger.log("CommonModule.", "WebViewerChromeClient", "onPageFinished() ----------------> ", url);

            // Every pending timeout is dropped once the page finishes, so the failure view is not
            // shown for a page that loaded.
            if (mHandler.hasMessages(MSG_LOAD_TIMEOUT)) {
                mHandler.removeMessages(MSG_LOAD_TIMEOUT);
            }

            if (this.mPageListener != null) {
                this.mPageListener.onPageFinished2();
            }
        }

        @Override
        public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            Logger.log("CommonModule.", "WebViewerChromeClient", "onPageStarted() ----------------> ", url);

            if (this.mPageListener != null) {
                this.mPageListener.onPageStarted2();
            }

            // Each page start arms a fresh 20 s timeout, which is removed on finish or error.
            mHandler.sendEmptyMessageDelayed(MSG_LOAD_TIMEOUT, LOAD_TIMEOUT);
        }

        @Override
        public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            Logger.log("CommonModule.", "WebViewerChromeClient", "onReceivedError() ----------------> ", description);

            if (mHandler.hasMessages(MSG_LOAD_TIMEOUT)) {
                mHandler.removeMessages(MSG_LOAD_TIMEOUT);
            }

            // The error description is shown to the user as a short toast before the listener is
            // told.
            ToastUtil.show(mContainer, description, Toast.LENGTH_SHORT);

            if (this.mPageListener != null) {
                this.mPageListener.onReceivedError2(errorCode, description, failingUrl);
            }
        }

        @Override
        @SuppressLint("Override")
        @TargetApi(VERSION_CODES.FROYO)
        public final void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
            Logger.log("CommonModule.", "WebViewerChromeClient", "onReceivedSslError");
            // Any SSL error cancels the request, so such a page does not load.
            handler.cancel();
        }

        @Override
        public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Remembering the target lets a timeout refresh reload the page navigated to instead
            // of the first request.
            if (mReloadAble) {
                mReqUrl = url;
            }

            if (this.mPageListener != null) {
                if (this.mPageListener.shouldOverrideUrl(url)) {
                    return true;
                }
            }

            // Unless the listener claims the URL, the load goes through WebViewLoader; returning
            // true in both cases stops the WebView from loading the URL itself.
            WebViewLoader.load(view, url);
            return true;
        }
    }

    /**
     * This class listens to progress change and file chooser requests of Web.
     */
    private final class WebChromeClientImpl extends WebChromeClient {
        /**
         * When set, file chooser requests are handed to it with the upload callback; while it is
         * null, the superclass handles them.
         */
        private FileChooserListener mFileChooserListener = null;

        public WebChromeClientImpl() {
        }

        public final void setFileChooserListener(final FileChooserListener fileChooserListener) {
            this.mFileChooserListener = fileChooserListener;
        }

        @Override
        public final void onProgressChanged(final WebView view, final int newProgress) {
            // Shows the web view once progress reaches 50; this method never hides it again, only
            // loadFailedView does.
            if (newProgress >= 50) {
                mWebView.setVisibility(View.VISIBLE);
            }

            if (this.mFileChooserListener != null) {
                final FileChooserListener listener = this.mFileChooserListener;
            }
        }

        @Override
        public final void openFileChooser(final ValueCallback uploadFile, final String param, final String fileTypes) {
            if (this.mFileChooserListener != null) {
                this.mFileChooserListener.onFileChooser(uploadFile);
            } else {
                super.openFileChooser(uploadFile, param, fileTypes);
            }
        }
    }

    /**
     * Receives the upload callback that openFileChooser gets from the WebView.
     */
    public static interface FileChooserListener {
        void onFileChooser(ValueCallback callback);
    }

    /**
     * A shouldOverrideUrl result of true stops WebViewer from loading that URL; the other methods
     * are notifications from the matching WebViewClient callbacks.
     */
    public static interface PageListener {
        void onPageFinished2();

        void onPageStarted2();

        void onReceivedError2(int errorCode, String description, String url);

        boolean shouldOverrideUrl(String url);
    }
}

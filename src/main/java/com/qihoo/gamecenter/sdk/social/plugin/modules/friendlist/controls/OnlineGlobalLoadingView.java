/*
 * Switches this frame between a loading state and a tappable error state, reusing child views that
 * it locates by ID rather than creating them. The host must supply children with IDs 20000024 to
 * 20000027: a GlobalLoadingProgressView, a content view, an ImageView and a TextView. The host
 * must then call initViews; until then the show methods only change this frame's own visibility.
 * showLoading runs the spinner and hides the content view. showError stops the spinner and shows
 * the content with fixed text. Tapping the content reports to a GlobalRetryListener after a delay
 * while switching straight back to loading.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.social.plugin.res.ViewStyler;

public class OnlineGlobalLoadingView extends FrameLayout {
    public Context context;
    private View.OnClickListener clickListener;
    private View contentView;
    private ImageView errorIcon;
    private TextView errorText;
    private String loadingTip;
    private GlobalLoadingProgressView loadingView;
    private GlobalRetryListener retryListener;

    public OnlineGlobalLoadingView(Context context) {
        this(context, null);
    }

    public OnlineGlobalLoadingView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * The fields start as null and are filled later by initViews. The context is stored only after
     * the click listener is built.
     */
    public OnlineGlobalLoadingView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.loadingView = null;
        this.contentView = null;
        this.errorIcon = null;
        this.errorText = null;
        this.retryListener = null;
        this.loadingTip = null;
        this.context = null;
        // Only the content view that showError reveals receives this listener. With no retry
        // listener registered, a tap does nothing.
        this.clickListener = new View.OnClickListener() {
            public final void onClick(View view) {
                if (OnlineGlobalLoadingView.this.retryListener != null) {
                    // onRetry runs 500 ms later on the UI thread, while showLoading below switches
                    // to the spinner at once. The user therefore sees loading before the retry
                    // work starts.
                    OnlineGlobalLoadingView.this.postDelayed(new Runnable() {
                        public final void run() {
                            OnlineGlobalLoadingView.this.retryListener.onRetry();
                        }
                    }, 500);
                    OnlineGlobalLoadingView.this.showLoading();
                }
            }
        };
        this.context = context;
    }

    /**
     * Run this after the children exist in this frame's hierarchy, because each lookup returns
     * null otherwise. It also installs the default tip that showLoading passes to the spinner.
     */
    public final void initViews() {
        this.loadingView = (GlobalLoadingProgressView) findViewById(20000024);
        this.contentView = findViewById(20000025);
        this.loadingTip = "\u6b63\u5728\u52aa\u529b\u52a0\u8f7d\u4e2d\u2026\u2026";
        this.errorIcon = (ImageView) findViewById(20000026);
        this.errorText = (TextView) findViewById(20000027);
    }

    /**
     * The new tip is stored only after initViews has set the default; called earlier, it is
     * dropped and loadingTip stays null. Passing null later makes showLoading keep the spinner's
     * current text.
     */
    public void setLoadingTip(String tip) {
        if (this.loadingTip != null) {
            this.loadingTip = tip;
        }
    }

    /**
     * This overloads View.setOnClickListener by parameter type: it registers the retry callback
     * and leaves this frame's own click handling untouched.
     */
    public void setOnClickListener(GlobalRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    /**
     * Each child step is null-guarded, so calling this before initViews only makes the frame
     * visible.
     */
    public final void showLoading() {
        setVisibility(VISIBLE);
        if (this.loadingView != null) {
            this.loadingView.setVisibility(VISIBLE);
            this.loadingView.show(this.loadingTip);
        }
        if (this.contentView != null) {
            this.contentView.setVisibility(GONE);
        }
    }

    public final void showError() {
        setVisibility(VISIBLE);
        if (this.loadingView != null) {
            this.loadingView.setVisibility(GONE);
            this.loadingView.hide();
        }
        if (this.contentView != null) {
            // errorIcon and errorText are used without null checks, so both must exist whenever
            // the content view does.
            ViewStyler.initStyle(this.context);
            ViewStyler.applyStyle(this.errorIcon, 1073741856);
            this.errorText.setText("\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
            this.contentView.setVisibility(VISIBLE);
            // The listener is reassigned on each call, but it is always the same instance, so
            // repeating this has no extra effect.
            this.contentView.setOnClickListener(this.clickListener);
        }
    }

    /**
     * Hides the frame and stops the spinner. The content view keeps whatever visibility it had.
     */
    public final void hide() {
        setVisibility(GONE);
        if (this.loadingView != null) {
            this.loadingView.hide();
        }
    }

    public interface GlobalRetryListener {
        void onRetry();
    }
}

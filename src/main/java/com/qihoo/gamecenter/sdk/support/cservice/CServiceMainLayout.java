/*
 * A full-screen customer-service screen. A title bar sits above a three-tab view: a FAQ page, a
 * feedback form and a question list. Overlays are stacked on top of these inside the frame. The
 * question list and the message flow share one Handler, and handleMessage switches on its message
 * codes: 4097 opens a question's message flow, 4099 fades in an attachment viewer, and 4098
 * handles back. Feedback submission shows a progress overlay, runs FeedbackTask, and parses the
 * JSON reply in FeedbackResultCallback. handleBack closes the topmost overlay first. If there is
 * none, the activity finishes with RESULT_OK.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.task.ResultCallback;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.support.component.CustomTabView;
import com.qihoo.gamecenter.sdk.support.component.CustomTitleBar;
import com.qihoo.gamecenter.sdk.support.component.ProgressView;
import com.qihoo.gamecenter.sdk.support.cservice.task.FeedbackTask;

import org.json.JSONObject;

public class CServiceMainLayout extends FrameLayout implements Handler.Callback {
    private LinearLayout rootLayout;
    private CustomTitleBar titleBar;
    private CustomTabView tabView;
    private MessageFlow messageFlow;
    private FeedBackLayout feedbackLayout;

    private Activity activity;
    private Handler handler;

    private ViewAttachmentLayout attachmentLayout;
    private ProgressView progressView;

    /**
     * Does nothing until the message flow has been created by a 4097 message.
     */
    public final void filterMessageFlow(String attachment) {
        if (messageFlow != null) {
            messageFlow.setAttachment(attachment);
        }
    }

    public final void filterFeedback(String url) {
        if (feedbackLayout != null) {
            feedbackLayout.showImage(url);
        }
    }

    /**
     * Returns true only if an overlay was present. That makes repeated calls harmless.
     */
    public final boolean dismissProgress() {
        if (progressView != null) {
            progressView.hideSpinner();
            removeView(progressView);
            progressView = null;
            return true;
        }
        return false;
    }

    /**
     * Set to false when feedback is submitted. The code here never sets it back to true.
     */
    private boolean inputEnabled = true;
    private int defaultTab = 0;

    private Intent intent;

    public CServiceMainLayout(Activity activity, Intent intent) {
        super(activity);

        this.intent = intent;

        handler = new Handler(this);
        this.activity = activity;

        // The index into the three tabs built below. It defaults to the first (FAQ) tab.
        defaultTab = intent.getIntExtra("custom_service_default_tab", 0);

        rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        addView(rootLayout);

        titleBar = new CustomTitleBar(activity);
        titleBar.setTitle("");
        titleBar.setOnBackPressedListener(backListener);
        // The title bar is 36dp tall. The 4099 overlay's top margin is set against this height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, 36));
        rootLayout.addView(titleBar, params);

        tabView = new CustomTabView(activity);
        // The zero height plus weight 1 makes the tabs fill all space below the title bar.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        params.weight = 1;
        tabView.setBackgroundColor(Color.WHITE);
        rootLayout.addView(tabView, params);

        CustomTabView.TabItem[] tabs = new CustomTabView.TabItem[3];

        CustomTabView.TabItem tab = tabView.new TabItem();
        tab.title = "";
        tab.colors = new int[2];
        FAQLayout faqLayout = new FAQLayout(activity);
        tab.page = faqLayout;
        tabs[0] = tab;

        tab = tabView.new TabItem();
        tab.title = "";
        tab.colors = new int[2];
        feedbackLayout = new FeedBackLayout(activity);
        feedbackLayout.setOnFeedbackClickListener(new FeedBackLayout.FeedbackListener() {
            @Override
            public void onFeedbackSubmit(String contact, String content, String imagePath) {
                inputEnabled = false;
                // The half-transparent overlay covers the whole frame while the task runs.
                // FeedbackResultCallback removes it.
                progressView = new ProgressView(CServiceMainLayout.this.activity);
                progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
                progressView.setMessage("");
                progressView.showSpinner();
                addView(progressView);
                new FeedbackTask(CServiceMainLayout.this.activity, CServiceMainLayout.this.intent).submit(new FeedbackResultCallback(), content, contact, imagePath);
            }
        });
        tab.page = feedbackLayout;
        tabs[1] = tab;

        tab = tabView.new TabItem();
        tab.title = "";
        tab.colors = new int[2];
        MyQuestionsLayout myQuestionsLayout = new MyQuestionsLayout(activity, this.intent);
        // The shared handler lets this page post 4097/4099 messages back to handleMessage.
        myQuestionsLayout.setHandler(handler);
        tab.page = myQuestionsLayout;
        tabs[2] = tab;

        tabView.setTabs(tabs, defaultTab);
    }

    private final class FeedbackResultCallback extends ResultCallback {
        private FeedbackResultCallback() {
        }

        /**
         * Expects JSON whose "content" is itself a JSON string. An empty content shows "error_msg"
         * as a toast. Otherwise error_code 0 with is_ok "1" counts as success, and error_code 0
         * with any other is_ok counts as failure. A non-zero code only shows "error" when that is
         * non-empty. A parse error or a missing key marks the submit failed. A null result only
         * dismisses the progress.
         */
        @Override
        public void onResult(String result, Context context) {
            super.onResult(result, context);
            Logger.debug("SupportModule.", "CServiceMainLayout", "OnFeedbackCallBack ----------------> result = ", result);
            // The progress is dismissed first, so it is removed even when parsing fails.
            dismissProgress();
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    String content = json.getString("content");
                    if (TextUtils.isEmpty(content.toString())) {
                        final String msg = json.getString("error_msg");
                        ToastUtil.show(CServiceMainLayout.this.mContext, msg, Toast.LENGTH_SHORT);
                    } else {
                        JSONObject job = new JSONObject(content);
                        final String msg = job.optString("error");
                        int success = job.optInt("error_code");
                        if (success == 0) {
                            if (job.optString("is_ok").equals("1")) {
                                feedbackLayout.onSubmitSuccess();
                            } else {
                                feedbackLayout.onSubmitFailed();
                            }
                        } else if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.show(CServiceMainLayout.this.mContext, msg, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (Exception e) {
                    feedbackLayout.onSubmitFailed();
                    Logger.error("SupportModule.", "CServiceMainLayout", e.toString());
                }
            }
        }
    }

    private CustomTitleBar.BackPressedListener backListener = new CustomTitleBar.BackPressedListener() {
        @Override
        public void onBackPressed() {
            // Goes through the handler, so the title-bar back button and code 4098 follow one
            // path.
            handler.sendEmptyMessage(4098);
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Opens the conversation for the Question in msg.obj. The current tab page is
            // deactivated and the tabs are hidden. The flow view is created once, at full size,
            // and later reused and brought to front.
            case 4097: {
                final Question target = (Question) msg.obj;
                titleBar.setTitle("");
                tabView.getCurrentTab().page.deactivate();
                if (messageFlow == null) {
                    messageFlow = new MessageFlow(activity, intent);
                    messageFlow.setHandler(handler);
                    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    addView(messageFlow, params);
                    messageFlow.setTarget(target);
                } else {
                    messageFlow.setTarget(target);
                    messageFlow.setVisibility(View.VISIBLE);
                    bringChildToFront(messageFlow);
                }
                messageFlow.requestFocus();
                tabView.setVisibility(View.GONE);
                break;
            }
            // Shows the Question's title as the image source, fading in over 300ms. A tap anywhere
            // on the overlay closes it.
            case 4099: {
                final Question question = (Question) msg.obj;
                attachmentLayout = new ViewAttachmentLayout(activity);
                attachmentLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideAttachment();
                    }
                });
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                // The 38dp margin keeps the 36dp title bar uncovered, so its back button stays
                // reachable.
                params.topMargin = DensityUtil.dip2px(activity, 38);
                addView(attachmentLayout, params);
                attachmentLayout.setImage(question.title);
                AlphaAnimation animation = new AlphaAnimation(0, 1);
                animation.setDuration(300);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                attachmentLayout.startAnimation(animation);
                break;
            }
            case 4098: {
                // Back first closes overlays. Only when none is open does the screen close.
                if (!handleBack()) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
                break;
            }
        }
        return true;
    }

    /**
     * attachmentLayout must be non-null here. The field stays set until the fade ends, so back
     * presses during the fade still report as handled and restart the fade.
     */
    final void hideAttachment() {
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(300);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                removeView(attachmentLayout);
                attachmentLayout = null;
            }
        });
        attachmentLayout.startAnimation(animation);
    }

    /**
     * Order matters: the attachment overlay is closed before the message flow. Returns false when
     * neither is showing.
     */
    public final boolean handleBack() {
        boolean handled = false;

        if (attachmentLayout != null) {
            hideAttachment();
            handled = true;
        } else {
            if (messageFlow != null) {
                if (messageFlow.getVisibility() == View.VISIBLE) {
                    bringChildToFront(rootLayout);
                    // The flow is reset and hidden rather than removed, for reuse on the next 4097
                    // message. The tab page is reactivated and the soft keyboard is closed.
                    messageFlow.reset();
                    messageFlow.clearFocus();
                    messageFlow.setVisibility(View.GONE);
                    tabView.setVisibility(View.VISIBLE);
                    titleBar.setTitle("");
                    tabView.getCurrentTab().page.activate();
                    DensityUtil.hideSoftInput((Activity) activity);
                    handled = true;
                }
            }
        }

        return handled;
    }
}

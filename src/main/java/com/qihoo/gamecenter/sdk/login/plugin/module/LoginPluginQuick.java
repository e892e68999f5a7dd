/*
 * Builds a vertical screen with a title bar over a white WebViewer and loads the URL extra. The
 * control hooks tie the viewer to the activity's lifecycle: it resumes on resume, pauses on stop
 * unless the activity is finishing, and is destroyed (destory) on destroy.
 */
package com.qihoo.gamecenter.sdk.login.plugin.module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewer;
import com.qihoo.gamecenter.sdk.support.component.CustomTitleBar;

/**
 * 网页 (263): the page of extra WEBVIEW_LAYER_EXTRA_URL in a WebViewer under the title bar showing
 * WEBVIEW_LAYER_EXTRA_TITLE; back (the key or the bar's button) closes the screen.
 */
public class LoginPluginQuick implements ModuleLauncher.ActivityModule {
	@Override
	public void run(ControlHost host, Intent intent) {
		final Activity activity = (Activity) host;
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		CustomTitleBar titleBar = new CustomTitleBar(activity);
		titleBar.setTitle(intent.getStringExtra("WEBVIEW_LAYER_EXTRA_TITLE"));
		layout.addView(titleBar);
		final WebViewer webViewer = new WebViewer(activity);
		webViewer.setBackgroundColor(Color.WHITE);
		// MATCH_PARENT height in a vertical layout, added after the title bar, gives the viewer
		// all the space left below the bar.
		layout.addView(webViewer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		activity.setContentView(layout);
		webViewer.loadUrl(intent.getStringExtra("WEBVIEW_LAYER_EXTRA_URL"));
		((CallbackActivity) host).setActivityControl(new BaseActivityControl(host) {
			@Override
			public void onResumeControl() {
				webViewer.resume();
			}

			@Override
			public void onStopControl() {
				// A finishing activity skips the pause, since onDestroyControl then destroys the
				// viewer anyway.
				if (!activity.isFinishing()) {
					webViewer.pause();
				}
			}

			@Override
			public void onDestroyControl() {
				webViewer.destory();
			}
		});
	}
}

/*
 * Tests the web view wrapper in two ways. Page URLs are rewritten onto the local SdkServer's base
 * URL while keeping path and query. The view shown on a failed load runs its refresh callback once
 * when connectivity broadcasts arrive.
 */
package com.qihoo.gamecenter.sdk.common.web.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class WebViewerTest {
	private SdkServer server;
	private Activity activity;
	private WebViewer viewer;

	@Before
	public void setUp() throws Exception {
		server = SdkServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		viewer = new WebViewer(activity);
	}

	@Test
	public void pagesLoadFromTheServerInSdkServer() {
		viewer.loadUrl("https://games.example/mobile/forum.json?app_key=k");
		// Child 0 of the viewer is the WebView. Child 1 is the view shown on failure.
		WebView page = (WebView) viewer.getChildAt(0);
		assertEquals(server.baseUrl() + "/mobile/forum.json?app_key=k", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void theFailedViewRefreshesOnceWhenTheNetworkComesBack() {
		// A one-element array lets the lambda count calls, since captured locals must be
		// effectively final.
		int[] refreshes = new int[1];
		viewer.loadFailedView(() -> refreshes[0]++);
		View failed = viewer.getChildAt(1);
		assertEquals(View.VISIBLE, failed.getVisibility());
		// Two connectivity broadcasts are sent, yet the count must end at one, so the refresh must
		// not repeat.
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Broadcast delivery is posted to the main looper, and idling it runs the receivers before
		// the count is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, refreshes[0]);
	}
}

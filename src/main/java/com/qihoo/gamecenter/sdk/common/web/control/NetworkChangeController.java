package com.qihoo.gamecenter.sdk.common.web.control;

import android.content.Context;
import android.content.IntentFilter;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.web.view.NotOpenView;

/**
 * Watches the network for a web page (WebViewer registers its receiver): when the network comes
 * back while the page's failed view shows, the page is loaded again.
 */
public class NetworkChangeController {
	public Context context;
	public NetApnChangeReceiver receiver;
	public IntentFilter intentFilter;
	private final NotOpenView failedView;

	public NetworkChangeController(NotOpenView failedView) {
		this.failedView = failedView;
	}

	/** Told by the receiver on each connectivity change. */
	public void onNetworkChanged(boolean connected) {
		if (connected && failedView.getVisibility() == View.VISIBLE) {
			failedView.refresh();
		}
	}

	public void unregister() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
}

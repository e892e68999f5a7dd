/*
 * Retry hook for the forum failure view that restarts the user-info request for its BBSView.
 */
package com.qihoo.gamecenter.sdk.support.bbs.view;

import com.qihoo.gamecenter.sdk.common.web.view.NotOpenView;

final class RetryCallback implements NotOpenView.RefreshCallback {

	final BBSView view;
	
	RetryCallback(BBSView view) {
		this.view = view;
	}
	
	@Override
	public void onRefresh() {
		view.fetchUserInfo();
	}

}

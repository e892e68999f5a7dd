package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.base;

import android.widget.AbsListView;

/**
 * Asks for the next page when a list with rows comes to rest with its last row in view.
 */
public abstract class LoadMoreScrollListener implements AbsListView.OnScrollListener {
    private final BaseImageListAdapter adapter;

    public LoadMoreScrollListener(BaseImageListAdapter adapter) {
        this.adapter = adapter;
    }

    protected abstract void onLoadMore();

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int count = adapter.getCount();
        if (scrollState == SCROLL_STATE_IDLE && count > 0 && view.getLastVisiblePosition() >= count - 1) {
            onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}

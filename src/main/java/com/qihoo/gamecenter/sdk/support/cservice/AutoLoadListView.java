/*
 * A ListView that loads more rows when the user drags past either end. Touch handling records
 * where a gesture started and which way the finger moved. While scrolling, onScrollStateChanged
 * shows a loading indicator (the header button at the top, the footer button at the bottom) and
 * prepares a pending load task. When scrolling goes idle, that task is posted after one second to
 * the OnLoadListener. isInversion decides whether the top end means earlier or later data, and
 * updateLoadState lets the caller stop the matching indicator once a load finishes.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;

public final class AutoLoadListView extends ListView implements AbsListView.OnScrollListener {
    private LoadButton headerButton;
    private LoadButton footerButton;
    private Context context;
    /**
     * Receives onLoadEarlier/onLoadLater. Null is allowed, and then loads are silently skipped.
     */
    private OnLoadListener loadListener;
    /**
     * The caller's own scroll listener. The view keeps itself registered with the superclass and
     * forwards each event here.
     */
    private OnScrollListener scrollListener;
    private int scrollState = 0;
    private float downY = 0f;
    /**
     * Sum of each move's offset from downY. Only its sign is read: negative means an upward drag
     * toward the bottom end, positive a downward drag. Reset when the finger lifts.
     */
    private float totalDeltaY = 0f;
    /**
     * Load tasks prepared while scrolling and posted when scrolling goes idle. They are cleared on
     * every idle state.
     */
    private Runnable pendingTopLoad;
    private Runnable pendingBottomLoad;
    /**
     * When false, a top-end load in inverted mode is refused by canLoadMore.
     */
    private boolean anyEarlierMore = true;
    private boolean isInversion = true;
    /**
     * Whether the gesture began with the first row showing. This keeps an ordinary fling that
     * reaches the top from triggering a top load.
     */
    private boolean atTopOnDown = false;

    public AutoLoadListView(Context context) {
        super(context);
        this.context = context;
        headerButton = new LoadButton(this.context, true);
        // Tapping the header when it is in its load state asks for earlier data directly, without
        // a drag.
        headerButton.setOnBtnClickListener(new LoadButton.LoadStateListener() {
            @Override
            public void onStateChanged(String loadState) {
                if ("load_btn_to_load".equals(loadState)) {
                    if (loadListener != null) {
                        loadListener.onLoadEarlier();
                    }
                }
            }
        });
        headerButton.setPadding(0, DensityUtil.dip2px(this.context, 10), 0, 0);
        addHeaderView(headerButton);
        // The header is always attached but starts idle. The footer button, by contrast, is
        // attached only while loading.
        headerButton.stopLoading();

        footerButton = new LoadButton(this.context, true);
        footerButton.setPadding(0, 0, 0, DensityUtil.dip2px(this.context, 10));

        // 默认添加一个空的底部view
        View view = new View(this.context);
        // This placeholder makes getFooterViewsCount() equal 1 at rest. onScrollStateChanged adds
        // footerButton only in that case, so the button is never added twice.
        addFooterView(view);

        // Bypasses the overridden setOnScrollListener so this view stays the real listener.
        super.setOnScrollListener(this);
    }

    public void setAnyEarlierMore(boolean anyEarlierMore) {
        this.anyEarlierMore = anyEarlierMore;
        headerButton.showLabel();
    }

    private void hideFooter() {
        footerButton.stopLoading();
        removeFooterView(footerButton);
    }

    /**
     * Worked cases: with isInversion false, a top request always returns true. Otherwise the rows
     * must overflow the screen. With isInversion true, a bottom request gives top^isInversion =
     * true, so it needs only overflow. A top request gives false, so it also needs anyEarlierMore.
     */
    private boolean canLoadMore(boolean top) {
        if (this.isInversion == false && top == true) {
            return true;
        }
        final Adapter adapter = getAdapter();
        if (adapter != null) {
            final int firstItem = getFirstVisiblePosition();
            final int visibleItemCount = getLastVisiblePosition() - firstItem + 1;
            final int totalItemCount = adapter.getCount();
            return visibleItemCount < totalItemCount && ((top ^ isInversion) || anyEarlierMore);
        }
        return false;
    }

    public void updateLoadState(boolean top) {
        // With isInversion true, top=false hides the footer and top=true stops the header. Setting
        // isInversion false swaps the two.
        if (top ^ isInversion) {
            hideFooter();
        } else {
            headerButton.stopLoading();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (this.scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // Runs the prepared load only if the list still ends at its last row. Otherwise the
            // indicator is dropped, because the user has scrolled away.
            if (getLastVisiblePosition() >= getCount() - 1 && pendingBottomLoad != null) {
                // The one-second delay keeps the indicator visible before the listener is called.
                // Runnables that were already posted still run after the fields below are nulled.
                postDelayed(pendingBottomLoad, 1000);
            } else {
                hideFooter();
            }
            if (getFirstVisiblePosition() <= 0 && pendingTopLoad != null && atTopOnDown) {
                postDelayed(pendingTopLoad, 1000);
            } else {
                headerButton.stopLoading();
            }
            pendingBottomLoad = null;
            pendingTopLoad = null;
        } else {
            // The bottom check requires an upward drag (totalDeltaY < 0) with the last row
            // showing.
            if (getLastVisiblePosition() == (getCount() - 1) && canLoadMore(false) && totalDeltaY < 0) {
                boolean loading = false;
                if (getFooterViewsCount() == 1) {
                    addFooterView(footerButton);
                    footerButton.startLoadingIfIdle();
                    loading = true;
                }
                if (loading) {
                    pendingBottomLoad = new Runnable() {
                        @Override
                        public void run() {
                            if (loadListener != null) {
                                if (isInversion) {
                                    loadListener.onLoadLater();
                                } else {
                                    loadListener.onLoadEarlier();
                                }
                            }
                        }
                    };
                }
            }
            if (getFirstVisiblePosition() <= 0 && canLoadMore(true) && totalDeltaY > 0 && atTopOnDown) {
                // startLoadingIfIdle's result gates the task, so no new top load is prepared while
                // the header is already loading.
                if (headerButton.startLoadingIfIdle()) {
                    pendingTopLoad = new Runnable() {
                        @Override
                        public void run() {
                            if (loadListener != null) {
                                if (isInversion) {
                                    loadListener.onLoadEarlier();
                                } else {
                                    loadListener.onLoadLater();
                                }
                            }
                        }
                    };
                }
            }
        }
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                atTopOnDown = (getFirstVisiblePosition() <= 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                totalDeltaY = 0f;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a down at y=500, then moves at 480 and 460, adds -20 and -40, giving
                // -60. That is an upward drag.
                totalDeltaY += (ev.getY() - downY);
                break;
        }
        // Always defers to ListView so normal scrolling still works.
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    public interface OnLoadListener {
        void onLoadEarlier();

        void onLoadLater();
    }

    public void setIsInversion(boolean isInversion) {
        this.isInversion = isInversion;
    }
}

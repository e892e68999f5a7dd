/*
 * Shows a paged list of recommended friends. loadRecommend asks RecommendInviteFetcher for a page,
 * parseResponse appends it to recommendList, and a runnable posted to the handler clears
 * requesting and updates the list, empty or error view. More pages come from the scroll listener,
 * the footer and auto-fill while fewer than 15 items are held. Paging stops once endReached is
 * set. Tapping an invite button starts plugin function 517 and marks that friend as inviting. The
 * requesting flag keeps fetches from overlapping.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.utils.TextSizes;
import com.qihoo.gamecenter.sdk.social.plugin.PluginStarter;
import com.qihoo.gamecenter.sdk.social.plugin.TipText;
import com.qihoo.gamecenter.sdk.social.plugin.res.ViewStyler;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendListViews;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.InviteStateChecker;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.base.LoadMoreScrollListener;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls.OnlineLoadingView;
import com.qihoo.gamecenter.sdk.social.plugin.utils.SocialUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteRecommendFriendSubView extends LinearLayout implements View.OnClickListener {
    private Activity activity;
    private InviteFriendAdapter adapter;
    private boolean autoLoad;
    /**
     * Set when the server reports the last page; it stops further paging and removes the footer.
     */
    private boolean endReached;
    /**
     * Running total of items received, used as the fetch count and as the gate for footer updates.
     */
    private int fetchedCount;
    private View footerView;
    private Handler handler;
    private TextView hintView;
    protected OnlineLoadingView loadingView;
    private ListView listView;
    private ArrayList recommendList;
    private InviteStateChecker stateChecker;
    private InviteSubCallback subCallback;
    private View emptyView;
    private Intent sourceIntent;
    /**
     * True from the start of a fetch until its posted result runnable runs.
     */
    private boolean requesting;

    public InviteRecommendFriendSubView(Activity activity,Intent sourceIntent) {
        super(activity);
        this.stateChecker = new InviteStateChecker();
        this.autoLoad = true;
        this.recommendList = new ArrayList();
        this.loadingView = null;
        this.fetchedCount = 0;
        // 1 removes the footer once everything is loaded, 2 hides the hint
        this.handler = new Handler() {

            @Override
            public final void handleMessage(Message msg) {
                // Messages that arrive after the activity started finishing are dropped.
                if (!InviteRecommendFriendSubView.this.activity.isFinishing()) {
                    switch (msg.what) {
                        case 1:
                            if (InviteRecommendFriendSubView.this.footerView != null &&
                                    InviteRecommendFriendSubView.this.listView != null) {
                                InviteRecommendFriendSubView.this.listView.removeFooterView(InviteRecommendFriendSubView.this.footerView);
                            }
                            break;

                        case 2:
                            InviteRecommendFriendSubView.this.hintView.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        this.activity = activity;
        this.sourceIntent = sourceIntent;
        setOrientation(1);
        // The ids looked up at the end of this constructor belong to views built by these factory
        // calls, so the lookups must come after addView(frame).
        FrameLayout frame = (FrameLayout)FriendListViews.ViewFactory.createListView(activity);
        frame.addView(FriendListViews.ViewFactory.createErrorView(activity));
        ViewStyler.init(activity);
        TextView emptyView = new TextView(activity);
        emptyView.setId(10000020);
        android.widget.FrameLayout.LayoutParams flParams = new android.widget.FrameLayout.LayoutParams(-2, -2);
        flParams.gravity = 1;
        flParams.topMargin = SocialUtils.dp2px(activity, 44F);
        emptyView.setLayoutParams(flParams);
        ViewStyler.setTextDrawable(emptyView, 0, 1073741826);
        emptyView.setText("\u5c1a\u672a\u5e2e\u60a8\u627e\u5230\u63a8\u8350\u597d\u53cb\uff01\n\u4e0d\u5982\uff0c\u54b1\u4eec\u53bb\u73a9\u53cb\u4e2d\u627e\u627e\u5427\uff01");
        emptyView.setTextColor(Color.parseColor("#FF666666"));
        emptyView.setTextSize(1, TextSizes.tipSize);
        emptyView.setVisibility(View.GONE);
        emptyView.setGravity(Gravity.BOTTOM);
        frame.addView(emptyView);
        addView(frame);
        listView = (ListView)findViewById(10000055);
        // false selects the mode with descriptions and tap-to-expand rows.
        adapter = new InviteFriendAdapter(this.activity, listView, false);
        adapter.setStateChecker(this.stateChecker);
        // Set before setAdapter, so every row's invite button gets this view as its click
        // listener.
        adapter.setClickListener(this);
        adapter.notifyDataSetInvalidated();
        // Scrolling near the end asks for the next page, unless the last page was reached or a
        // request is already running.
        listView.setOnScrollListener(new LoadMoreScrollListener(adapter) {

            @Override
            protected final void onLoadMore() {
                if (!InviteRecommendFriendSubView.this.endReached) {
                    if (!InviteRecommendFriendSubView.this.requesting) {
                        InviteRecommendFriendSubView.this.setFooterState(true, true);
                        InviteRecommendFriendSubView.this.loadRecommend(true);
                    }
                }
            }

        });
        footerView = FriendListViews.ViewFactory.createLoadingView(this.activity);
        listView.addFooterView(footerView);
        // A tap on the footer shows its loading state at once and loads 500 ms later. requesting
        // is checked again because a load may have started in the meantime.
        footerView.findViewById(10000034).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                InviteRecommendFriendSubView.this.setFooterState(true, true);
                v.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (!InviteRecommendFriendSubView.this.requesting) {
                            InviteRecommendFriendSubView.this.setFooterState(true, true);
                            InviteRecommendFriendSubView.this.loadRecommend(true);
                        }
                    }
                }, 500L);
            }

        });
        setFooterState(false, false);
        listView.setAdapter(adapter);
        this.emptyView = findViewById(10000020);
        hintView = (TextView)findViewById(10000056);
        loadingView = (OnlineLoadingView)findViewById(10000021);
        loadingView.initViews();
        // Retrying after an error reloads from the first page.
        loadingView.setOnClickListener(retryListener);
    }

    /**
     * Does nothing until at least one item has been fetched. After the last page it removes the
     * footer through message 1. Otherwise visible with showLoading shows the spinner part, visible
     * without it shows the "more" part, and not visible hides the whole footer.
     */
    private void setFooterState(boolean visible, boolean showLoading) {
        if (footerView != null && fetchedCount > 0 && listView != null) {
            if (endReached && handler != null)
                handler.sendEmptyMessage(1);
            else
                if (visible) {
                    footerView.setVisibility(View.VISIBLE);
                    View loadingView = footerView.findViewById(10000030);
                    View moreView = footerView.findViewById(10000033);
                    loadingView.setVisibility(showLoading ? View.VISIBLE : View.GONE);
                    moreView.setVisibility(showLoading ? View.GONE : View.VISIBLE);
                } else {
                    footerView.setVisibility(View.GONE);
                }
        }
    }

    /**
     * Returns true only for errno 0 with a data object whose recommusers entries each carry all
     * five string fields. Any missing field or bad JSON throws, is caught, and gives false.
     */
    private boolean parseResponse(JSONObject res) {
        boolean success = false;
        try {
            // A response without errno reads as -1 and counts as a failure.
            int errno = res.optInt("errno", -1);
            if (errno == 0) {
                JSONObject data = res.getJSONObject("data");
                JSONArray recommUsers = data.getJSONArray("recommusers");
                int len = recommUsers.length();
                // The count grows by the page length before the entries are read.
                fetchedCount += len;
                for (int i = 0; i < len; i++) {
                    JSONObject jUser = recommUsers.getJSONObject(i);
                    RecommendFriend user = new RecommendFriend();
                    user.qid = jUser.getString("qid");
                    user.avatarUrl = jUser.getString("avatar");
                    user.nick = jUser.getString("nick");
                    user.phone = jUser.getString("phone");
                    user.desc = jUser.getString("desc");
                    recommendList.add(user);
                }

                // An absent end_state reads as 1, so it is treated as the last page.
                int endState = data.optInt("end_state", 1);
                if (1 == endState) {
                    endReached = true;
                    handler.sendEmptyMessage(1);
                }
                // Example: a first page of 10 items with end_state 0 leaves 10 < 15, so another
                // page is requested with fetchedCount 10.
                if (recommendList.size() < 15 && !endReached) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            // This can run before the queued result handler that clears requesting
                            // for the current fetch, so it posts itself again a moment later until
                            // that flag is cleared, or loadRecommend would return without fetching.
                            if (requesting) {
                                handler.postDelayed(this, 50);
                                return;
                            }
                            if (!requesting) {
                                InviteRecommendFriendSubView.this.setFooterState(true, true);
                                InviteRecommendFriendSubView.this.loadRecommend(true);
                            }
                        }
                    });
                }
                if (subCallback != null) {
                    int friendNum = data.optInt("friendnum", 0);
                    int maxFriendNum = data.optInt("maxfriendnum", 0);
                    // The counts are delivered through the handler; absent fields report 0.
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            subCallback.onCountChanged(friendNum, maxFriendNum);
                        }
                    });
                }
                success = true;
            } else if (4001 == errno && subCallback != null) {
                subCallback.onShowEmpty("\u60a8\u7684\u767b\u5f55\u5df2\u7ecf\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\u6e38\u620f\u3002");
            }
        } catch (Exception e) {
            // a malformed response counts as a failed fetch
        }
        return success;
    }

    /**
     * The empty view is hidden so it does not show together with the loading view's error state.
     */
    private void showError() {
        emptyView.setVisibility(View.GONE);
        loadingView.showError();
    }

    /**
     * Clears the adapter's image cache and its profile cache; recommendList stays loaded.
     */
    public final void refresh() {
        if (adapter != null) adapter.clearCache(true);

    }

    private OnlineLoadingView.LoadingRetryListener retryListener = new OnlineLoadingView.LoadingRetryListener() {
        @Override
        public final void onRetry() {
            InviteRecommendFriendSubView.this.loadRecommend(false);
        }
    };

    /**
     * Does nothing while a fetch is running. Without network it shows the error view and returns
     * before setting requesting.
     */
    public final void loadRecommend(boolean loadMore) {
        if (!requesting) {
            if (!SocialUtils.isNetworkAvailable(activity)) {
                showError();
                return;
            }
            // A fresh load empties the list, resets the counters and scrolls to the top. It adds
            // the footer back if an earlier last page removed it.
            if (!loadMore) {
                recommendList.clear();
                adapter.notifyDataSetChanged();
                fetchedCount = 0;
                endReached = false;
                if (listView != null) {
                    listView.setSelection(0);
                    if (listView.getFooterViewsCount() <= 0 && footerView != null) {
                        listView.addFooterView(footerView);
                    }
                }
                emptyView.setVisibility(View.GONE);
                loadingView.showLoading();
            }
            // Blocks further loads until the posted result handler clears it.
            requesting = true;
            // The current fetchedCount is passed with the request.
            RecommendInviteFetcher.getInstance().fetchRecommendations(
                    activity, new com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.RecommendInviteFetcher.RecommendCallback() {
                        @Override
                        public final void onResult(JSONObject result) {
                            Logger.log(
                                    "SocialModule.",

                                    "Plugin.InviteRecommendFriendSubView",

                                    "onRcmdInvitableFetched Entry! res = ",

                                    result);
                            final boolean success = parseResponse(result);
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    requesting = false;
                                    if (success) {
                                        InviteRecommendFriendSubView.this.loadingView.hide();
                                        if (recommendList.size() <= 0) {
                                            InviteRecommendFriendSubView.this.listView.setVisibility(View.GONE);
                                            InviteRecommendFriendSubView.this.emptyView.setVisibility(View.VISIBLE);
                                        } else {
                                            InviteRecommendFriendSubView.this.listView.setVisibility(View.VISIBLE);
                                            // The adapter keeps the same list instance, so after
                                            // the first setData, new pages only need
                                            // notifyDataSetChanged.
                                            if (adapter.getData() != recommendList) {
                                                adapter.setData(recommendList);
                                            }
                                            adapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        InviteRecommendFriendSubView.this.showError();
                                    }
                                }
                            });
                        }

                    }, fetchedCount);
        }
    }

    @Override
    public void onClick(View v) {
        // Only invite buttons carry a RecommendFriend tag, which bindItemView sets.
        if (v.getTag() instanceof RecommendFriend) {
            RecommendFriend item = (RecommendFriend)v.getTag();
                Logger.log("SocialModule.", "Plugin.InviteRecommendFriendSubView", "doInviteFriend qid = ", item.qid);
                if (SocialUtils.checkNetwork(mContext, TipText.get(TipText.Key.network_not_connected))) {
                    // Here the orientation defaults to false when the source intent lacks the
                    // extra.
                    boolean isLandscape = this.sourceIntent.getBooleanExtra("screen_orientation", false);
                    String selectedQid = item.qid;
                    Intent intent = new Intent();
                    intent.putExtra("function_code", 517);
                    intent.putExtra("qid", selectedQid);
                    intent.putExtra("screen_orientation", isLandscape);
                    intent.putExtra("from", "recomm");
                    PluginStarter pStarter = new PluginStarter();
                    pStarter.start(activity, 517, intent, null);
                    // Marking the friend as inviting and refreshing turns that row's button into
                    // its disabled "inviting" state.
                    this.stateChecker.markInviting(this.activity.getPackageName(), item.qid, null);
                    this.adapter.notifyDataSetChanged();
                } else {
                    Logger.log("SocialModule.", "Plugin.InviteRecommendFriendSubView", "net work inavailable return");
                }
        }
    }

    public void setSubCallback(InviteSubCallback callback) {
        this.subCallback = callback;
    }
}

/*
 * Shows the user's own feedback threads in an auto-loading list and fetches them from the server
 * page by page. activate, the empty-view tap and the list's load callbacks all call loadData,
 * which cancels any running fetch and starts an AsyncTask. Its background step runs loadQuestions
 * for the HTTP request and JSON parsing. Its UI step merges the result into a 50-item BoundedList
 * and copies that into the questions array the adapter reads. Toasts and empty-view updates are
 * posted through the Handler given by setHandler, so it has to be set before the first load.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.common.http.HttpClientFactory;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.support.component.TabPage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyQuestionsLayout extends FrameLayout implements AdapterView.OnItemClickListener, TabPage, AutoLoadListView.OnLoadListener {
    private static final String TAG = MyQuestionsLayout.class.getSimpleName();

    private CustProgressBar loadingBar;
    /**
     * Stays -1 until a refresh returns a first thread with non-blank content, then becomes 0. It
     * is written from the worker thread.
     */
    private int topIndex = -1;

    private Activity activity;
    private BoundedList cache;
    private AutoLoadListView listView;
    private TextView emptyView;
    private Question[] questions;
    private QuestionAdapter adapter;
    private AsyncTask loadTask;

    private Handler handler;

    public MyQuestionsLayout(Activity a, Intent i) {
        super(a);

        activity = a;
        // Holds at most 50 questions; refreshes fill it from the front and loading earlier threads
        // fills it from the back.
        cache = new BoundedList(50);

        listView = new AutoLoadListView(activity);
        listView.setDivider(null);
        listView.setIsInversion(false);
        listView.setOnLoadListener(this);
        listView.setOnItemClickListener(this);
        listView.setVerticalScrollBarEnabled(false);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setBackgroundColor(Color.TRANSPARENT);
        listView.setDividerHeight(DensityUtil.dipToPx(activity, 15));
        listView.setSelector(new ColorDrawable(0));
        listView.setPadding(DensityUtil.dipToPx(activity, 20), 0, DensityUtil.dipToPx(activity, 20), 0);

        emptyView = new TextView(activity);
        emptyView.setText("您还没有提过意见，如有问题示例游戏客服随时为您服务~");
        emptyView.setPadding(DensityUtil.dipToPx(activity, 20), 0, DensityUtil.dipToPx(activity, 20), 0);
        emptyView.setGravity(Gravity.CENTER);
        // The list shows this view while the adapter is empty; it stays disabled until a failed
        // load turns it into a tap-to-retry prompt.
        listView.setEmptyView(emptyView);
        emptyView.setEnabled(false);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // A retry reloads the newest threads with a spinner; handleEmpty is false, so an
                // empty answer gives no toast.
                showLoading();
                loadData(true, 0, false, new Callback() {
                    @Override
                    public final void onFinished() {
                        hideLoading();
                    }
                });
            }
        });

        addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.CENTER;
        addView(emptyView, flp);
    }

    // type is sent as "dir": 0 for newer threads, 1 for older ones
    private List loadQuestions(final int id, final int type, final boolean isRefresh, final boolean handleEmpty) {
        // Runs on the AsyncTask's worker thread as a blocking GET followed by parsing. It returns
        // null on a server error code, a parse failure or an empty thread array; an array whose
        // threads are all blank gives an empty list.
        HttpClient httpClient = HttpClientFactory.getClient(activity);
        // Callers pass id 0 on a refresh; t carries the current time so each request URL differs.
        String url = "https://mgame.example/feedback/my_list.json?" +
                "app_key=" + DensityUtil.getAppKey(activity) +
                "&user_id=" + UserInfo.getUserId() +
                "&id=" + id +
                "&dir=" + type +
                "&t=" + System.currentTimeMillis();
        String json = httpClient.doGet(url);
        List results = null;
        Logger.log("SupportModule.", TAG, "\njson: ", json);
        try {
            JSONObject root = new JSONObject(json);
            // A non-zero error_code shows the failure toast and retry prompt; the finally block
            // still logs the URL and reply.
            if (root.getInt("error_code") != 0) {
                showLoadFailure();
                return null;
            }
            JSONArray array = root.getJSONObject("content").getJSONArray("threads");
            int len = array.length();
            // With handleEmpty false an empty array skips the toast, and results stays null
            // because the list is only created inside the loop.
            if (len > 0 || !handleEmpty) {
                results = null;
                for (int i = 0; i < len; ++i) {
                    if (results == null) {
                        results = new ArrayList();
                    }
                    JSONObject child = array.getJSONObject(i);
                    String content = child.getString("content");
                    // Threads whose content is empty or only whitespace are dropped, and such a
                    // first thread also leaves topIndex unchanged.
                    if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.trim())) {
                        Question q = new Question();
                        q.id = child.getInt("id");
                        q.pubTime = child.getString("time");
                        q.content = content;
                        q.status = child.getInt("status");
                        results.add(q);
                        if (i == 0 && isRefresh) {
                            topIndex = 0;
                        }
                    }
                }
            } else {
                // Only onLoadEarlier and onLoadLater pass handleEmpty true, so only they toast
                // that nothing newer or earlier came back.
                showToast(isRefresh ? "没有新的问题了" : "没有更早的问题了");
            }
            // Any parsed reply, even an empty one, resets the empty view to the default text and
            // disables it, ending a tap-to-retry state.
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    emptyView.setText("您还没有提过意见，如有问题示例游戏客服随时为您服务~");
                    emptyView.setEnabled(false);
                }
            });
            return results;
        } catch (JSONException e) {
            Logger.log("SupportModule.", TAG, "json parse exception!\njson: ", json, e.toString());
            showLoadFailure();
            return null;
        } finally {
            Logger.log("SupportModule.", TAG, "URL: ", url, "\nResult:\n", json);
        }
    }

    /** The failure toast, and the empty text turned into a tap-to-retry prompt. */
    private void showLoadFailure() {
        showToast("获取失败，请稍后重试！");
        // Posted through the handler because loadQuestions calls this from the worker thread,
        // where views must not be touched.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                emptyView.setText("网络异常，请重试！点击刷新~");
                emptyView.setEnabled(true);
            }
        });
    }

    private void showToast(final String text) {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                ToastUtil.show(activity, text, Toast.LENGTH_SHORT);
            }
        });
    }

    private void loadData(final boolean isRefresh, final int id, final boolean handleEmpty, final Callback callback) {
        // Cancelling keeps the old task's onPostExecute and callback from running, so only the
        // newest load touches the cache and the list.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new AsyncTask() {
            @Override
            protected final Object doInBackground(final Object[] params) {
                // The fetched list is handed to the UI thread, which merges it into the cache
                // there, so a cancelled task leaves the cache alone.
                return loadQuestions(id, isRefresh ? 0 : 1, isRefresh, handleEmpty);
            }

            @Override
            protected final void onPostExecute(final Object result) {
                List lst = (List) result;
                // A refresh that brings back threads replaces the whole cache; a null or empty
                // refresh leaves it as it was, since prependAll ignores such input.
                if (isRefresh) {
                    if (lst != null && !lst.isEmpty()) {
                        cache.items.clear();
                    }
                    cache.prependAll(lst);
                } else {
                    // Older threads go to the back, and past 50 the newest are dropped from the
                    // front: 45 cached plus 10 older loses the first 5.
                    cache.appendAll(lst);
                }
                // The adapter indexes into an array, so the list is copied and cast element by
                // element.
                Object[] objs = cache.items.toArray();
                questions = new Question[objs.length];
                for (int i = 0; i < objs.length; ++i) {
                    questions[i] = (Question) objs[i];
                }
                if (adapter == null) {
                    adapter = new QuestionAdapter();
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // Passes true after loading earlier threads and false after a refresh.
                listView.updateLoadState(!isRefresh);
                // Cleared before the callback, so a load the callback starts keeps its own
                // reference.
                loadTask = null;
                if (callback != null) {
                    callback.onFinished();
                }
            }
        }.execute();
    }

    private void showLoading() {
        // One spinner is reused. It is stopped and detached before being added again, since a view
        // can have only one parent and addView would otherwise throw.
        if (loadingBar == null) {
            loadingBar = new CustProgressBar(activity, "qihoo_loadingmotion.png");
        } else {
            final ViewParent container = loadingBar.getParent();
            loadingBar.stopSpinning();
            if (container != null && container instanceof ViewGroup) {
                ((ViewGroup) container).removeView(loadingBar);
            }
        }
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        loadingBar.startSpinning();
        addView(loadingBar, params);
    }

    private void hideLoading() {
        if (loadingBar != null) {
            ViewParent concert = loadingBar.getParent();
            loadingBar.stopSpinning();
            if (concert != null && concert instanceof ViewGroup) {
                ((ViewGroup) concert).removeView(loadingBar);
            }
        }
    }

    @Override
    public final void deactivate() {
        // Only hides the spinner; a running load still completes and updates the list.
        hideLoading();
    }

    @Override
    public final void activate() {
        // The spinner shows only until a refresh has set topIndex; later activations reload
        // quietly.
        if (topIndex < 0) {
            showLoading();
        }
        loadData(true, 0, false, new Callback() {
            @Override
            public final void onFinished() {
                hideLoading();
            }
        });
    }

    @Override
    public final View getContentView() {
        return this;
    }

    @Override
    public final void onLoadEarlier() {
        // Loads threads older than the last cached one by sending its id with dir 1; with nothing
        // cached the id is 0.
        Object o = cache.getLastItem();
        loadData(false, (o != null && o instanceof Question) ? ((Question) o).id : 0, true, null);
    }

    @Override
    public final void onLoadLater() {
        // Newer threads are fetched as a full refresh from id 0, which replaces the cache when
        // anything comes back.
        loadData(true, 0, true, null);
    }

    @Override
    public void onItemClick(final AdapterView parent, final View v, final int position, final long id) {
        Object o = parent.getAdapter().getItem(position);
        // Hands the tapped Question to the handler as message 4097; nothing is sent before
        // setHandler is called.
        if (o != null && o instanceof Question && handler != null) {
            Message msg = Message.obtain();
            msg.what = 4097;
            msg.obj = o;
            handler.sendMessage(msg);
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private final class QuestionAdapter extends BaseAdapter {
        @Override
        public final int getCount() {
            return questions != null ? questions.length : 0;
        }

        @Override
        public final Object getItem(final int position) {
            return questions[position];
        }

        @Override
        public final long getItemId(final int position) {
            // Question does not override hashCode, so this is each object's identity hash.
            return questions[position].hashCode();
        }

        @Override
        public final View getView(final int position, final View convertView, final ViewGroup parent) {
            View v;
            // Recycled rows are taken to be QuestionListItemView, the only view this adapter
            // creates, and are rebound in place.
            if (convertView != null) {
                v = convertView;
                ((QuestionListItemView) v).bind(questions[position]);
            } else {
                v = new QuestionListItemView(activity).bind(questions[position]);
            }
            return v;
        }

        @Override
        public final boolean isEmpty() {
            return questions == null || questions.length == 0;
        }
    }

    /**
     * Called on the UI thread from onPostExecute once a load's result is merged.
     */
    private interface Callback {
        public void onFinished();
    }
}

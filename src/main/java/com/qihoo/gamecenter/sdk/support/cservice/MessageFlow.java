/*
 * Builds the customer-service conversation view: an auto-loading reply list stacked above an input
 * bar holding a picture button, a one-line text field and a send button. setTarget selects a
 * conversation, restores its saved draft and loads its replies. Requests from the list for earlier
 * or later replies go through loadReplies, which runs fetchReplies on a background thread and
 * then, on the UI thread, merges the result into replyStore and rebuilds the replies array that
 * ReplyAdapter reads. Sending is handed to SendQuestionTask, which calls postQuestion off the UI
 * thread and then reloads later replies. setHandler must be called before anything shows a toast,
 * because showToast posts through the handler.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.common.http.HttpClientFactory;
import com.qihoo.gamecenter.sdk.common.http.PageLoader;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.support.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.support.cservice.task.FeedbackTask;
import com.qihoo.gamecenter.sdk.support.theme.ThemeHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the list's item-click, scroll and load listener; the scroll callbacks are
 * empty, so only clicks and load requests do any work.
 */
public class MessageFlow extends LinearLayout implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AutoLoadListView.OnLoadListener {
    static final String TAG = MessageFlow.class.getSimpleName();
    AutoLoadListView listView;
    CustButton sendButton;
    CustEditText inputEdit;
    private Button attachButton;
    Activity activity;
    /**
     * The one reply fetch in flight, or null; loadReplies cancels it before starting another and
     * clears it once its results are applied.
     */
    AsyncTask loadTask;
    ReplyAdapter adapter;
    /**
     * Ordered backing store of fetched replies; its first and last items supply the boundary ids
     * for loading earlier or later pages and for the reload after a send.
     */
    BoundedList replyStore;
    /**
     * Snapshot of replyStore rebuilt after each load; ReplyAdapter reads this array directly, so
     * it must be replaced before the adapter is notified.
     */
    Question[] replies;
    /**
     * The conversation being shown; its id keys the draft cache and every fetch and post, so it
     * must be non-null before loads or sends.
     */
    Question currentReply;
    private String draftText;
    /**
     * Path of the picked picture, or empty or null when there is none; postQuestion uploads it and
     * sends the resulting URL.
     */
    private String attachment;
    /**
     * Step counter of the SendCooldown countdown; it is non-zero while the cooldown runs, and
     * during that time setAttachment leaves the send button's enabled state alone.
     */
    int countdown = 0;
    /**
     * Receives toasts and picture-reply clicks; it stays null until setHandler is called.
     */
    private Handler handler;
    private ThemeHelper styler;

    public MessageFlow(Context context, Intent callerIntent) {
        super(context);
        activity = (Activity) context;
        styler = ThemeHelper.getInstance(activity);

        setOrientation(LinearLayout.VERTICAL);
        // Leaves 38dp free at the top of the view.
        setPadding(0, DensityUtil.dpToPx(activity, 38.0F), 0, 0);
        replyStore = new BoundedList(100);

        /*
         * message flow
         */
        LayoutParams layoutParams = generateDefaultLayoutParams();
        // Weight 1 lets the list take all the height left over after the fixed 47dp input bar
        // below it.
        layoutParams.weight = 1;
        listView = new AutoLoadListView(activity);
        listView.setOnItemClickListener(this);
        listView.setDivider(null);
        // With no divider drawable, the divider height acts only as a 15dp gap between reply rows.
        listView.setDividerHeight(DensityUtil.dpToPx(activity, 15.0F));
        listView.setOnLoadListener(this);
        listView.setOnScrollListener(this);
        // A transparent selector and cache hint keep taps and scrolling from tinting the white
        // list background.
        listView.setSelector(new ColorDrawable(0));
        listView.setCacheColorHint(0);
        listView.setBackgroundColor(Color.WHITE);
        addView(listView, layoutParams);

        /*
         * message edit
         */
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        ThemeHelper.applyBackground(layout, -1073741801);
        layout.setPadding(DensityUtil.dpToPx(activity, 5.0F),
                DensityUtil.dpToPx(activity, 5.0F),
                DensityUtil.dpToPx(activity, 5.0F),
                DensityUtil.dpToPx(activity, 5.0F));
        addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DensityUtil.dpToPx(activity, 47.0F)));

        /*
         * send button
         */
        sendButton = new CustButton(activity);
        sendButton.setText(StringResolver
                .resolve(StringResolver.StringKey.cservice_btn_send));
        sendButton.setTextColor(Color.WHITE);
        // Starts disabled; the text watcher and setAttachment enable it once there is non-blank
        // text or an attachment.
        sendButton.setEnabled(false);
        sendButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
        ThemeHelper.applyStyle(sendButton, -1073741810, -1073741809, -1073741811);
        sendButton.setPadding(DensityUtil.dpToPx(activity, 10.0F),
                0,
                DensityUtil.dpToPx(activity, 10.0F),
                0);
        sendButton.initStyle();
        sendButton.initBehavior();
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String plaintext = inputEdit.getText().toString().trim();

                // Sends when there is trimmed text, an attachment, or both; a picture on its own
                // is sent with an empty question.
                if (!TextUtils.isEmpty(plaintext) || !TextUtils.isEmpty(attachment)) {
                    Object item = replyStore.getLastItem();
                    // The newest stored reply id, or 0 for an empty store, becomes the point after
                    // which replies are reloaded once the send succeeds.
                    int lastReplyId = item != null && item instanceof Question ? ((Question) item).id : 0;

                    // The text is passed twice: as the execute argument that doInBackground posts,
                    // and as the task's field, which is saved as a draft if the send does not
                    // complete.
                    new SendQuestionTask(MessageFlow.this, lastReplyId, plaintext).execute(new String[]{plaintext});
                }
            }
        });
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.spToPx(mContext, 13.3F));
        inputEdit = new CustEditText(activity);
        inputEdit.setMaxLines(1);
        inputEdit.setGravity(Gravity.CENTER_VERTICAL);
        inputEdit.setHint(StringResolver
                .resolve(StringResolver.StringKey.cservice_editor_hint));
        inputEdit.setHintTextColor(Color.LTGRAY);
        // Caps the typed message at 1000 characters.
        inputEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1000) });
        inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.spToPx(mContext, 13.3F));
        inputEdit.initStyle();
        inputEdit.initBehavior();
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = inputEdit.getText().toString();

                // whitespace-only input is cleared
                if (!TextUtils.isEmpty(text)) {
                    text = text.trim();
                    if (TextUtils.isEmpty(text)) {
                        // Clearing the text runs this callback again with empty text, which skips
                        // the trim and only sets the button from the attachment.
                        inputEdit.setText("");
                    }
                }

                // Here text is already trimmed whenever it was non-empty, so the button tracks
                // whether the input has non-blank text or an attachment is set.
                sendButton.setEnabled(!TextUtils.isEmpty(text) || !TextUtils.isEmpty(attachment));
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);
        // Zero width with weight 1 gives the input all the width left between the picture and send
        // buttons, with a 5dp margin on each side.
        params.weight = 1;
        params.leftMargin = DensityUtil.dpToPx(activity, 5.0F);
        params.rightMargin = DensityUtil.dpToPx(activity, 5.0F);

        // Picks a picture to send with the message, or, once one is picked, drops it.
        final CustButton attach = new CustButton(activity);
        attach.setText("图片");
        attach.setTextColor(Color.WHITE);
        attach.applyStyle();
        attach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setAttachment sets this tag while a picture is attached, so the same button
                // either removes the picture or calls FeedbackTask.pickImage with
                // PICK_MESSAGE_IMAGE.
                if ("to_del_attachment".equals(v.getTag())) {
                    setAttachment(null);
                } else {
                    FeedbackTask.pickImage(activity, FeedbackTask.PICK_MESSAGE_IMAGE);
                }
            }
        });
        // Kept in a field so setAttachment can retag and restyle it.
        attachButton = attach;
        layout.addView(attachButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
        layout.addView(inputEdit, params);
        ThemeHelper.applyBackground(inputEdit, -1073741800);
        inputEdit.setPadding(DensityUtil.dpToPx(activity, 7.0F),
                DensityUtil.dpToPx(activity, 5.0F),
                DensityUtil.dpToPx(activity, 7.0F),
                DensityUtil.dpToPx(activity, 5.0F));
        layout.addView(sendButton);
    }

    /**
     * Runs on SendQuestionTask's background thread: it uploads any attachment, then posts the
     * question form with the user's cookie and returns the raw response body.
     */
    final String postQuestion(String content, int priorQuestionId) {
        PageLoader pageLoader = PageLoader.create(mContext);
        pageLoader.cookie = UserInfo.getCookie();
        String apiAddr = "https://service.example/feedback/add.json";

        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("app_key", DensityUtil.getAppKey(activity)));
        params.add(new BasicNameValuePair("question", content));
        // tid carries the conversation id passed in by SendQuestionTask.
        params.add(new BasicNameValuePair("tid", String.valueOf(priorQuestionId)));
        params.add(new BasicNameValuePair("user_id", UserInfo.getUserId()));
        params.add(new BasicNameValuePair("t", String.valueOf(System.currentTimeMillis())));
        // With no attachment, atta_url is sent as an empty string and no upload happens.
        String attaUrl = TextUtils.isEmpty(attachment) ? "" : FeedbackTask.uploadAttachment(activity, attachment);
        // A null upload result stops before anything is posted and returns "", which
        // SendQuestionTask then fails to parse as JSON.
        if (attaUrl == null) {
            return "";
        }
        params.add(new BasicNameValuePair("atta_url", attaUrl));

        UrlEncodedFormEntity entity = null;

        try {
            entity = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.log("SupportModule.", TAG, "encoding exceptiion", e);
        }

        // Logs each form field by name and value, only while logging is on.
        if (Logger.enabled) {
            int count = params.size();

            for (int i = 0; i < count; i++) {
                NameValuePair pair = (NameValuePair) params.get(i);
                Logger.log("SupportModule.", TAG, pair.getName(), "=", pair.getValue());
            }
        }

        String jsonString = pageLoader.post(apiAddr, entity);
        return jsonString;
    }

    /**
     * Fetches one page of replies and parses it into Question objects. It returns null when the
     * response reports an error, cannot be parsed or has no posts, and shows a toast in each of
     * those cases. Otherwise it returns the posts that have non-blank content, so the list is
     * empty if every post is blank.
     */
    private List fetchReplies(int minId, int maxId, int direction, boolean more) {
        HttpClient client = HttpClientFactory.create(activity);

        // minId goes out as id and maxId as pid, with dir 1 for earlier and 0 for later replies,
        // as loadReplies chooses.
        String url = "https://service.example/feedback/detail.json?pid=" + maxId + "&id=" + minId + "&dir=" + direction;
        String responseStr = client.get(url);
        List resultlist = null;
        try {
            JSONObject json = new JSONObject(responseStr);

            // getInt throws if error_code is missing, so that case lands in the catch like any
            // malformed response.
            if (json.getInt("error_code") == 0) {
                JSONObject content = json.getJSONObject("content");

                JSONArray repliesJSON = content.getJSONArray("posts");

                int count = repliesJSON.length();

                if (count > 0) {
                    // The values are discarded, but reading them makes a response without last_id
                    // or more fail as a parse error.
                    content.getInt("last_id");
                    content.getInt("more");

                    if (resultlist == null) {
                        resultlist = new ArrayList();
                    }

                    for (int i = 0; i < count; i++) {
                        JSONObject questionJson = repliesJSON.getJSONObject(i);
                        String replyContent = questionJson.getString("content");
                        // Posts whose content is empty or only whitespace are dropped, so the
                        // result can be shorter than posts.
                        if (!TextUtils.isEmpty(replyContent) && !TextUtils.isEmpty(replyContent.trim())) {
                            Question question = new Question();
                            question.id = questionJson.getInt("id");
                            question.pubTime = questionJson.getString("time");
                            question.content = replyContent;
                            question.extra = questionJson.getInt("type");
                            question.title = questionJson.getString("atta_url");
                            // flag marks posts that carry an attachment URL, and onItemClick
                            // forwards only those.
                            question.flag = !TextUtils.isEmpty(question.title);
                            resultlist.add(question);
                        }
                    }
                } else {
                    // more is true for loads of later replies, so the toast says there are no
                    // newer replies; for earlier loads it says there are none earlier.
                    showToast(more ? "没有新的回复" : "没有更早的回复");
                }
            }else{
                showToast("获取失败，请稍后重试！");
            }
        } catch (JSONException e) {
            Logger.log("SupportModule.", TAG, "json parse exception!\n json: ", responseStr, e.toString());
            showToast("获取失败，请稍后重试！");
            // Discards any partial list built before the parse failed.
            resultlist = null;
        } finally {
            // Logs the URL and raw response whether or not parsing succeeded.
            Logger.log("SupportModule.", TAG, "URL: ", url, "\nResult:\n", responseStr);
        }

        return resultlist;
    }

    /**
     * Fetches replies in the background and applies them on the UI thread. With loadEarlier the
     * page is fetched with direction 1 and prepended; otherwise it uses direction 0, is appended,
     * and the list scrolls to its last row. The callback, if given, runs after the list is
     * updated; a task cancelled before it finishes skips onPostExecute, so its callback is
     * dropped.
     */
    void loadReplies(final int minId, final boolean loadEarlier, final int maxId, final LoadCallback callback) {
        // Only one load runs at a time: a newer request replaces an unfinished one, for example a
        // scroll-triggered load issued while setTarget's load is still pending.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] questions) {
                // Direction is 1 for earlier replies and 0 for later ones.
                // The fetched list is handed to the UI thread, which merges it into the store and
                // rebuilds replies from it there.
                return fetchReplies(minId, maxId, loadEarlier ? 1 : 0, !loadEarlier);
            }

            @Override
            protected void onPostExecute(Object result) {
                List list = (List) result;

                if (loadEarlier) {
                    replyStore.prependAll(list);
                } else {
                    replyStore.appendAll(list);
                }

                // Copies the store into a fresh array so the adapter reads a fixed snapshot; every
                // stored item is cast to Question.
                Object[] items = replyStore.items.toArray();
                Logger.log("SupportModule.", "message", "Legnth: ", items.length);
                replies = new Question[items.length];

                for (int i = 0; i < items.length; i++) {
                    replies[i] = (Question) items[i];
                }

                // The first load after setTarget, which clears adapter, attaches a new adapter;
                // later loads only notify it.
                if (adapter == null) {
                    adapter = new ReplyAdapter();
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                if (!loadEarlier) {
                    // Posted so the selection runs after the list has taken the new item count,
                    // which leaves the newest reply in view.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            int count = adapter.getCount();
                            listView.setSelection(count - 1);
                        }
                    });
                }

                listView.updateLoadState(loadEarlier);
                // Cleared so the next loadReplies does not try to cancel a finished task.
                loadTask = null;
                if (callback != null) {
                    callback.onDone();
                }
            }
        };

        // The Question[0] argument is ignored; doInBackground uses the captured ids.
        loadTask.execute(new Question[0]);
    }

    /**
     * Posts through handler so fetchReplies can call this from its background thread; setHandler
     * must have run first.
     */
    final void showToast(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(activity, message, 0);
            }
        });
    }

    /**
     * Shows the shared loading dialog; each caller arranges its own dismissal, through a load
     * callback, SendReloadCallback or SendQuestionTask.
     */
    final void showLoading(String msg) {
        LoadingDialog.INSTANCE.show(activity, msg);
    }

    /**
     * Clears the input and the displayed replies and dismisses the loading dialog, but unlike
     * setTarget it keeps currentReply and the existing adapter.
     */
    public final void reset() {
        this.inputEdit.setText("");
        this.inputEdit.clearFocus();
        this.replyStore.items.clear();
        this.replies = new Question[0];
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        LoadingDialog.INSTANCE.dismiss();
    }

    /**
     * Switches to another conversation. It drops any attachment, empties the store and the
     * display, and discards the adapter so the next load attaches a fresh one. It then restores
     * the saved draft, focuses the input after 200ms, and, for a non-null question, loads its
     * replies under a loading dialog that the callback dismisses.
     */
    public final void setTarget(Question question) {
        setAttachment(null);

        currentReply = question;
        replyStore.items.clear();
        replies = new Question[0];
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        adapter = null;

        if (currentReply != null) {
            // The draft that SendQuestionTask saved for this conversation fills the input.
            draftText = FeedbackCache.getCache(activity, currentReply.id);
        }

        if (inputEdit != null) {
            inputEdit.setText(draftText);
            inputEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputEdit.requestFocus();
                }
            }, 200L);
        }

        if ( currentReply != null) {
            showLoading("数据加载，请稍候...");
            // Passes 0 as the boundary id, the same value used for an empty store.
            loadReplies(currentReply.id, false, 0, new LoadCallback() {
                @Override
                public void onDone() {
                    LoadingDialog.INSTANCE.dismiss();
                }
            });
        }
    }

    /**
     * Stores the picked path, or clears it with null, then switches the picture button between
     * picking and removing by its tag and style. The send button is re-evaluated only when no
     * cooldown is running, so attaching a picture during SendCooldown cannot re-enable it early.
     */
    public final void setAttachment(String attachment) {
        this.attachment = attachment;
        if (countdown == 0) {
            sendButton.setEnabled(!TextUtils.isEmpty(inputEdit.getText().toString().trim()) || !TextUtils.isEmpty(this.attachment));
        }

        if (!TextUtils.isEmpty(this.attachment)) {
            attachButton.setTag("to_del_attachment");
            attachButton.setText("");
            ThemeHelper.applyStyle(attachButton, 1073741850, 1073741849, 0);
        } else {
            // Returns to picking mode: the tag is cleared, the label restored, and the removal
            // background dropped before the default style is applied again.
            attachButton.setTag(null);
            attachButton.setText("图片");
            attachButton.setBackgroundDrawable(null);
            ((CustButton) attachButton).applyStyle();
        }
    }

    @Override
    public void onLoadEarlier() {
        // Uses the oldest stored reply id, or 0 when the store is empty, as the boundary for the
        // earlier page; currentReply must be set.
        Object item = replyStore.getFirstItem();
        int firstReplyId = item != null && item instanceof Question ? ((Question) item).id : 0;

        loadReplies(currentReply.id, true, firstReplyId, null);
    }

    @Override
    public void onLoadLater() {
        // Uses the newest stored reply id, or 0 when the store is empty, as the boundary for the
        // later page.
        Object item = replyStore.getLastItem();
        int lastReplyId = item != null && item instanceof Question ? ((Question) item).id : 0;

        loadReplies(currentReply.id, false, lastReplyId, null);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Cancels an unfinished fetch so its results are not applied after the view leaves the window;
     * loadTask itself is not cleared here.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //cancel pending tasks
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        this.inputEdit.clearFocus();
    }

    /**
     * Only flagged replies, those fetched with a non-empty atta_url, forward their Question to the
     * handler as message 4099; other taps do nothing.
     */
    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        Adapter adapter = adapterView.getAdapter();
        Object item = adapter.getItem(position);
        if (item != null && item instanceof Question && handler != null) {
            Question q = (Question)item;
            if(q.flag) {
                Message msg = Message.obtain();
                msg.what = 4099;
                msg.obj = q;
                handler.sendMessage(msg);
            }
        }
    }


    /**
     * Lets callers run a step after loadReplies has applied its results on the UI thread.
     */
    interface LoadCallback {
        void onDone();
    }

    /**
     * Serves the replies array, which is swapped after each load, so counts and items follow the
     * latest snapshot once notifyDataSetChanged or setAdapter has run.
     */
    final class ReplyAdapter extends BaseAdapter {
        @Override
        public final int getCount() {
            return replies.length;
        }

        @Override
        public final Object getItem(int position) {
            return replies[position];
        }

        @Override
        public final long getItemId(int position) {
            // Ids come from the Question's hashCode, not from its server id.
            return replies[position].hashCode();
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are rebound to the new reply; new rows are built and bound through the
            // value that bind returns.
            if (convertView != null) {
                ((RepliedListItemView)convertView).bind(replies[position]);
            } else {
                convertView = new RepliedListItemView(activity).bind(replies[position]);
            }
            return convertView;
        }
    }

    /**
     * Must be set before any toast is shown; it also turns on forwarding of picture-reply clicks.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}

/*
 * Shows a paged list of pay records under three filter tabs (all, success, fail). Pages are loaded
 * through RecordLoadTask, and the parsed rows go into one shared records list that backs
 * PayRecordAdapter. refresh() or a tab change calls loadRecords(0), which clears the list and
 * shows the centered loading text. When scrolling stops with the last row visible and reachedEnd
 * is false, the adapter's count is used as the next offset and the footer text shows.
 * RecordCallback parses each response, switches between the list and the empty text, and sets
 * reachedEnd. Item clicks expand one row and scroll it into view.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.task.ResultCallback;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayRecord;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.adapter.PayRecordAdapter;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.task.RecordLoadTask;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own list scroll listener, so an idle stop at the bottom can start the next page
 * load.
 */
public class PayRecordView extends LinearLayout implements AbsListView.OnScrollListener {

    private Context context;
    private PayResources resources;
    private boolean landscape;
    private TextView loadingText;
    private ListView listView;
    private PayRecordAdapter adapter;
    private TextView emptyText;
    private Intent intent;
    /**
     * Holds PayRecord items for the current tab; offset-0 loads clear it, RecordCallback only
     * appends to it, and the same instance is handed to the adapter.
     */
    private ArrayList records;
    
    /**
     * Loading line inside the list footer, shown for follow-up pages, while loadingText covers the
     * first page.
     */
    private TextView footerLoadingText; 
    
    /**
     * 加载开始时从本地读取的上次保存的最大记录时间。
     */
    private long lastBigTime = 0;
    
    /**
     * True from showLoading until RecordCallback.onFinish; while it is set, loadRecords ignores
     * calls.
     */
    private boolean loading = false;
    /**
     * Set when the server total is zero or the collected rows reach the total; it stops
     * scroll-triggered paging until an offset-0 load clears it.
     */
    private boolean reachedEnd = false;
    
    /**
     * Tag of the selected tab: "all", "succ" or "fail". It starts as "succ" to match the tab
     * styled as selected in the constructor, and it is put into the intent as "Type" for each
     * request.
     */
    private String recordType = "succ";
    private TextView tabAll;
    private TextView tabSuccess;
    private TextView tabFail;
    /**
     * Pending request; its finish listener clears it, or it is cancelled when a new load starts.
     */
    private RecordLoadTask loadTask;
    private OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public final void onClick(View view) {
            // The tag set in the constructor identifies the tab; clicking the tab that is already
            // selected does nothing.
            String type = String.valueOf(view.getTag());
            if (!recordType.equals(type)) {
                // Clearing the flag lets the refresh below start at once instead of being ignored;
                // loadRecords then cancels the older task.
                if (loading) {
                    loading = false;
                    footerLoadingText.setVisibility(View.GONE);
                    loadingText.setVisibility(View.GONE);
                }
                // Only the chosen tab gets the selected drawable and white text (-1); the other
                // two become transparent with the normal text color.
                if (view == tabAll) {
                	tabAll.setBackgroundDrawable(PayResources.getDrawable(-1073741747));
                    tabAll.setTextColor(-1);
                    tabSuccess.setBackgroundColor(Color.TRANSPARENT);
                    tabSuccess.setTextColor(-11909573);
                    tabFail.setBackgroundColor(Color.TRANSPARENT);
                    tabFail.setTextColor(-11909573);
                } else if (view == tabSuccess) {
                    tabAll.setBackgroundColor(Color.TRANSPARENT);
                    tabAll.setTextColor(-11909573);
                    tabSuccess.setBackgroundDrawable(PayResources.getDrawable(-1073741747));
                    tabSuccess.setTextColor(-1);
                    tabFail.setBackgroundColor(Color.TRANSPARENT);
                    tabFail.setTextColor(-11909573);
                } else if (view == tabFail) {
                    tabAll.setBackgroundColor(Color.TRANSPARENT);
                    tabAll.setTextColor(-11909573);
                    tabSuccess.setBackgroundColor(Color.TRANSPARENT);
                    tabSuccess.setTextColor(-11909573);
                    tabFail.setBackgroundDrawable(PayResources.getDrawable(-1073741747));
                    tabFail.setTextColor(-1);
                }
                // recordType must change before refresh, because loadRecords copies it into the
                // intent for the request.
                recordType = type;
                refresh();
            }
        }
    };

    private ItemClickHandler itemClickHandler;

    /**
     * Handles one RecordLoadTask response: onFinish resets the loading indicators, and onResult
     * merges rows into records and picks which view is shown.
     */
    private final class RecordCallback extends ResultCallback {
        @Override
        public final void onFinish() {
            loading = false;
            footerLoadingText.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
        }

        @Override
        public final void onResult(String result, Context context) {
            // The base handling runs first; the parsed JSON is then read through getResultJson.
            super.onResult(result, context);
            Logger.debug("PayModule.", "PayRecordView", " Enter callback: result =", result);
            // 处理结果
            JSONObject resultObject = getResultJson();
            // With no result object, the empty text replaces the list only when nothing was loaded
            // before, so earlier pages stay on screen.
            if (resultObject == null) {
                if (records.isEmpty()) {
                    emptyText.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            } else {
                int errorCode = resultObject.optInt("error_code");
                Logger.debug("PayModule.", "PayRecordView", "The pay records request, errorCode=", errorCode);

                // 不同情况进行显示
                switch (errorCode) {
                    case 0:
                        // total is the server's count for the whole tab, and it is compared below
                        // with the number of rows gathered so far.
                        int totalCount = resultObject.optInt("total");
                        Logger.debug("PayModule.", "PayRecordView", "The pay records total =", totalCount);

                        // 如果total为0则直接显示没有充值记录的提示
                        if (totalCount <= 0) {
                            emptyText.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            reachedEnd = true;
                        }
                        // 如果total不为0则display充值记录的列表
                        else {
                            JSONArray recordObjs = resultObject.optJSONArray("records");
                            // A missing records array counts as zero rows; a row whose key lookup
                            // throws JSONException is logged and skipped, and the other rows are
                            // still added.
                            int length = recordObjs == null ? 0 : recordObjs.length();
                            for (int i = 0; i < length; i++) {
                                try {
                                    JSONObject recordObj = recordObjs.getJSONObject(i);
                                    if (recordObj != null) {
                                        PayRecord record = new PayRecord();
                                        record.id = recordObj.getString("id");
                                        record.status = Integer.parseInt(DensityUtil.cleanNumber(recordObj.getString("status")));
                                        // created_time is scaled by 1000 before it is stored, so
                                        // 1500000000 becomes 1500000000000; long arithmetic keeps
                                        // it from overflowing.
                                        record.createdTime = Long.parseLong(DensityUtil.cleanNumber(recordObj.getString("created_time"))) * 1000;
                                        record.successTime = Integer.parseInt(DensityUtil.cleanNumber(recordObj.getString("success_time")));
                                        record.amount = Integer.parseInt(DensityUtil.cleanNumber(recordObj.getString("amount")));
                                        record.payType = recordObj.getString("pay_type");
                                        record.payTypeName = recordObj.getString("pay_type_name");
                                        record.productName = recordObj.getString("product_name");
                                        record.statusText = recordObj.getString("status_text");
                                        records.add(record);
                                    }
                                } catch (JSONException e) {
                                    Logger.error("PayModule.", "PayRecordView", e.toString());
                                }
                            }

                            // This can still be empty when total is positive but no row was added.
                            if (records.isEmpty()) {
                                emptyText.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            } else {
                                // Example: with total 25, 20 collected rows keep paging on; once
                                // the next page brings the count to 25 or more, reachedEnd is set.
                                if (records.size() >= totalCount) {
                                    reachedEnd = true;
                                }
                                // Passes the saved max time read when this load began, so the
                                // adapter gets the value from before the update below.
                                adapter.setClickedItemId(lastBigTime);
                                adapter.setRecords(records);

                                // 显示列表，隐藏空view
                                emptyText.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                                // 第一条记录的时间比已保存的最大时间新时更新
                                long time = ((PayRecord) records.get(0)).createdTime;
                                if (time > DensityUtil.maxRecordTime) {
                                    DensityUtil.maxRecordTime = time;
                                    //保存当前的最大时间
                                    DensityUtil.saveMaxRecordTime(PayRecordView.this.context);
                                }
                                Logger.debug("PayModule.", "PayRecordView", " time=", time, " curbigtime=",
                                        DensityUtil.maxRecordTime, " lastbigtime=", lastBigTime);
                            }
                        }
                        break;
                    // These two codes open ContainerActivity with the code as action_code instead
                    // of changing the list; FLAG_ACTIVITY_SINGLE_TOP reuses that activity if it is
                    // already on top.
                    case 4010201:
                    case 4010202:
                        Intent tokenIntent = new Intent();
                        tokenIntent.putExtra("action_code", errorCode);
                        tokenIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        tokenIntent.setClassName(PayRecordView.this.context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                        PayRecordView.this.context.startActivity(tokenIntent);
                        break;
                    // Any other code shows the loading-error toast; rows already shown are kept,
                    // and the empty text appears only when none were loaded.
                    default:
                        if (records.isEmpty()) {
                            emptyText.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                        ToastUtil.show(PayRecordView.this.context, StringResolver.getString(StringResolver.StringKey.loading_error_tips), 0);
                        break;
                }
            }
        }
    }

    /**
     * item 点击事件
     */
    private final class ItemClickHandler implements AdapterView.OnItemClickListener {
        /**
         * Toggles the clicked row. A second click on an expanded row collapses it and resets the
         * selection to -1, and clicking another row collapses the previous one first. Each
         * expansion is followed by scrollToView.
         */
        @Override
        public final void onItemClick(AdapterView parent, View view, int position, long id) {
            Logger.debug("PayModule.", "PayRecordView", " view=", view, " position=", position, " id=", id);
            // The selection is set before getExpandedView is read, so the collapse branch must put
            // it back to -1.
            adapter.setSelectedPosition(position);
            // 取出之前被点击的view
            View lastClickedView = adapter.getExpandedView();
            
            Logger.debug("PayModule.", "PayRecordView", " lastClickedView=", lastClickedView);
            // 如果有被点击的view
            if (lastClickedView != null) {
                // 如果被点击的就是当前点击的
                if (view == lastClickedView) {
                    // 如果展开了就收起
                    if (PayRecordAdapter.isItemExpanded(lastClickedView)) {
                        PayRecordAdapter.collapseItemView(lastClickedView);
                        adapter.setSelectedPosition(-1);
                    } else {
                        adapter.showExpandView(lastClickedView, position);
                        scrollToView(view, position);
                    }
                } else {
                    // 把上一个点击的收起
                    PayRecordAdapter.collapseItemView(lastClickedView);
                    adapter.showExpandView(view, position);
                    scrollToView(view, position);
                }

            } else {
                // 展开当前点击的
                adapter.showExpandView(view, position);
                scrollToView(view, position);
            }
        }
    }

    /**
     * 构造方法
     */
    public PayRecordView(Context context) {
        // Creates an empty view with no children, context, intent or list; only the three-argument
        // constructor builds the UI.
        super(context);
    }

    /**
     * Builds the layout from top to bottom: a tab bar, then a weighted area holding the list, the
     * empty text and the first-page loading text. It starts no load, so refresh must be called for
     * the first page. intent must be non-null, because its extras are read here and it is changed
     * for every request.
     */
    public PayRecordView(Context context, Intent intent, Handler handler) {
        super(context);
        this.context = context;
        this.intent = intent;

        resources = PayResources.getInstance(context);
        // screen_orientation defaults to true, which narrows each tab to 68dp instead of 76dp and
        // adds 60dp of side padding to the list area.
        landscape = intent.getBooleanExtra("screen_orientation", true);
        itemClickHandler = new ItemClickHandler();
        records = new ArrayList();

        setOrientation(VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(-1, -1));

        // Tab bar: full width, 36dp high, with 10dp below it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, DensityUtil.dipToPx(this.context, 36.0F));
        params.bottomMargin = DensityUtil.dipToPx(this.context, 10.0F);
        params.gravity = 1;

        LinearLayout container = new LinearLayout(this.context);
        container.setId(PayViewId.MY_PAY_RECORD_ID.ordinal());
        container.setLayoutParams(params);
        container.setGravity(17);
        container.setOrientation(0);
        PayResources.setBackground(container, -1073741717);
        addView(container);

        if (landscape) {
            params = new LinearLayout.LayoutParams(DensityUtil.dipToPx(this.context, 68.0F),
                    DensityUtil.dipToPx(this.context, 24.0F));
        } else {
            params = new LinearLayout.LayoutParams(DensityUtil.dipToPx(this.context, 76.0F),
                    DensityUtil.dipToPx(this.context, 24.0F));
        }
        params.leftMargin = DensityUtil.dipToPx(this.context, 10.0F);
        params.rightMargin = DensityUtil.dipToPx(this.context, 10.0F);

        tabAll = new TextView(this.context);
        tabAll.setLayoutParams(params);
        tabAll.setTextColor(-11909573);
        tabAll.setTextSize(1, DensityUtil.scaleTextSize(this.context, 13.3F));
        tabAll.setText(StringResolver.getString(StringResolver.StringKey.pay_all_record));
        tabAll.setGravity(17);
        tabAll.setBackgroundColor(Color.TRANSPARENT);
        tabAll.setOnClickListener(tabClickListener);
        tabAll.setTag("all");
        container.addView(tabAll);

        tabSuccess = new TextView(this.context);
        tabSuccess.setLayoutParams(params);
        // The success tab starts styled as selected, matching the initial recordType of "succ".
        tabSuccess.setTextColor(-1);
        tabSuccess.setTextSize(1, DensityUtil.scaleTextSize(this.context, 13.3F));
        tabSuccess.setText(StringResolver.getString(StringResolver.StringKey.pay_success_record));
        tabSuccess.setGravity(17);
        tabSuccess.setBackgroundDrawable(PayResources.getDrawable(-1073741747));
        tabSuccess.setOnClickListener(tabClickListener);
        tabSuccess.setTag("succ");
        container.addView(tabSuccess);

        tabFail = new TextView(this.context);
        tabFail.setLayoutParams(params);
        tabFail.setTextColor(-11909573);
        tabFail.setTextSize(1, DensityUtil.scaleTextSize(this.context, 13.3F));
        tabFail.setText(StringResolver.getString(StringResolver.StringKey.pay_fail_record));
        tabFail.setGravity(17);
        tabFail.setBackgroundColor(Color.TRANSPARENT);
        tabFail.setOnClickListener(tabClickListener);
        tabFail.setTag("fail");
        container.addView(tabFail);

        LinearLayout layout = new LinearLayout(this.context);
        // Height 0 with weight 1 lets this area take all the space left under the tab bar.
        params = new LinearLayout.LayoutParams(-1, 0, 1.0F);
        layout.setLayoutParams(params);
        layout.setOrientation(0);
        layout.setGravity(1);
        if (landscape) {
            layout.setPadding(DensityUtil.dipToPx(this.context, 60.0F), 0, DensityUtil.dipToPx(this.context, 60.0F), 0);
        }
        addView(layout);

        params = new LinearLayout.LayoutParams(-1, -1);
        params.leftMargin = DensityUtil.dipToPx(this.context, 10.0F);
        params.rightMargin = DensityUtil.dipToPx(this.context, 10.0F);
        params.bottomMargin = DensityUtil.dipToPx(this.context, 10.0F);

        listView = new ListView(this.context);
        listView.setLayoutParams(params);
        listView.setScrollingCacheEnabled(false);
        listView.setFadingEdgeLength(2);
        listView.setCacheColorHint(0);
        listView.setBackgroundColor(Color.TRANSPARENT);
        listView.setDividerHeight(0);
        // The list stays hidden until a response fills it; showLoading and RecordCallback switch
        // between it and the empty text.
        listView.setVisibility(View.GONE);
        PayResources.setBackground(listView, -1073741729);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(itemClickHandler);
        
        LinearLayout footerView = new LinearLayout(this.context);
        footerLoadingText = new TextView(this.context);
        footerLoadingText.setLayoutParams(new LinearLayout.LayoutParams(-1, DensityUtil.dipToPx(this.context, 35.0F)));
        footerLoadingText.setGravity(17);
        footerLoadingText.setText(StringResolver.getString(StringResolver.StringKey.loading_tip));
        footerLoadingText.setTextSize(1, 14);
        footerLoadingText.setTextColor(-11842745);
        footerView.addView(footerLoadingText);
        
        // The footer is added before setAdapter, which older Android versions require for
        // addFooterView.
        listView.addFooterView(footerView);
        
        adapter = new PayRecordAdapter(this.context, this.intent);
        listView.setAdapter(adapter);
        layout.addView(listView);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-2, -2);
        textParams.gravity = 17;

        emptyText = new TextView(this.context);
        emptyText.setLayoutParams(textParams);
        emptyText.setCompoundDrawablePadding(DensityUtil.dipToPx(this.context, 15.0F));
        PayResources.setCompoundDrawables(emptyText, 0, 1073741916, 0);
        emptyText.setText(StringResolver.getString(StringResolver.StringKey.no_recharge_record));
        emptyText.setTextSize(1, 24);
        emptyText.setTextColor(-3429035);
        emptyText.setGravity(17);
        emptyText.setVisibility(View.GONE);
        layout.addView(emptyText);

        textParams = new LinearLayout.LayoutParams(-1, DensityUtil.dipToPx(this.context, 35.0F));
        textParams.gravity = 17;
        loadingText = new TextView(this.context);
        loadingText.setLayoutParams(textParams);
        loadingText.setGravity(17);
        loadingText.setText(StringResolver.getString(StringResolver.StringKey.loading_tip));
        loadingText.setTextSize(1, DensityUtil.scaleTextSize(this.context, 14.0F));
        loadingText.setTextColor(-11842745);
        // loadingText starts visible, so the loading line shows until a response arrives and
        // onFinish hides it.
        layout.addView(loadingText);
    }
    
    /**
     * Offset 0 starts the tab over: it clears records, hands the empty list to the adapter and
     * turns paging back on. Any other offset keeps the rows and shows the footer. Then it reads
     * the saved max time, writes the tab into the shared intent, drops any leftover task and sends
     * a new RecordLoadTask.
     */
    private void loadRecords(int offeset) {
        if (!loading) {
            if(offeset == 0){
            	showLoading(true);
            	records.clear();
            	adapter.setRecords(records);
            	reachedEnd = false;
            }else{
            	showLoading(false);
            }
            // lastBigTime is reloaded from storage on every load, page loads included.
            lastBigTime = DensityUtil.getLastMaxRecordTime(context);
            intent.putExtra("Type", recordType);
            
            // A task can still be set when a tab change cleared loading before the callback ran;
            // it is cancelled and dropped before the new one starts.
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
                Logger.debug("PayModule.", "PayRecordView", "Last load task is interrupted...");
            }
            
            loadTask = new RecordLoadTask(context, offeset, intent);
            loadTask.setLoadListener(new RecordLoadTask.LoadListener() {
                @Override
                public final void onFinished() {
                    loadTask = null;
                }
            });
            loadTask.request(new RecordCallback());
        }
    }
    
    /**
     * Marks loading. A head load hides the list and the empty text behind the centered text; a
     * page load shows the footer and jumps to the last position so the footer is in view.
     */
    private void showLoading(boolean isHead) {
        loading = true;
        if (isHead) {
            loadingText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        } else {
            footerLoadingText.setVisibility(View.VISIBLE);
            listView.setSelection(listView.getCount());
        }
    }

    public final void refresh() {
        loadRecords(0);
    }

    /**
     * 
     * 把展开的item滚动到可见位置
     * 
     * @param view
     * @param position
     */
    public final void scrollToView(View view, int position) {
        // Scrolls only when the row's bottom plus its own height again passes the list's bottom.
        // Example: row bottom 500, height 120 and list bottom 560 give 620 > 560, so it scrolls by
        // 60 px over 500 ms.
        if (view.getBottom()+view.getHeight() > listView.getBottom()){
            // 一直往下滚直到view可见
            if (Build.VERSION.SDK_INT >= 8) {
                int y = view.getBottom()+view.getHeight() - listView.getBottom();
                try {
                    // smoothScrollBy is called through reflection on API 8 and up; any failure is
                    // only logged and no scroll happens, while older versions jump with
                    // setSelection.
                    Method smoothScrollBy = listView.getClass().getMethod("smoothScrollBy", int.class, int.class);
                    smoothScrollBy.invoke(listView, y, 500);
                } catch (SecurityException ex) {
                    Logger.error("PayModule.", "PayRecordView", ex.toString());
                } catch (NoSuchMethodException ex) {
                    Logger.error("PayModule.", "PayRecordView", ex.toString());
                } catch (Exception ex) {
                    Logger.error("PayModule.", "PayRecordView", ex.toString());
                }
            } else {
                listView.setSelection(position);
            }
        }
    }

    /**
     * Paging is decided in onScrollStateChanged when scrolling stops, not while scrolling.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override 
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // When scrolling stops with the last position visible and more rows remain, the next page
        // begins at the adapter's count. getCount includes the footer, so the footer row is the
        // one checked. For example, with 20 rows loaded the request asks from offset 20.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            //数据已经全部加载，或数据为空时，不处理
            if (!reachedEnd) {
                // 判断是否滚动到底部
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    loadRecords(adapter.getCount());
                }
            }
        }
    }

}

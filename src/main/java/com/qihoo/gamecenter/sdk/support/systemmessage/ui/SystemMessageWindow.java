package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.async.AsyncCallback;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.bbs.BBSHelper;
import com.qihoo.gamecenter.sdk.support.component.ProgressView;
import com.qihoo.gamecenter.sdk.support.theme.ThemeHelper;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.gamecenter.sdk.support.systemmessage.loader.SystemMessageLoader;
import com.qihoo.gamecenter.sdk.support.systemmessage.loader.SystemMessageLoader.SystemMessageLoadResult;

import java.util.List;

public class SystemMessageWindow extends FrameLayout {
	
	public interface OnBackListener {
		void onBack();
	}

	private OnBackListener backListener;
	private TextView reloadButton;
	private TextView backButton;
	ListView listView;
	TextView markAllReadButton;

	SystemMessageListFooterView footerView;

	SystemMessageAdapter adapter;

	View emptyView;

	ProgressView progressView;

	TextView unreadText;
	
	String cursor;
	int unreadCount = 0;
	boolean hasMore = false;
	
	public SystemMessageWindow(Context context, OnBackListener backListener) {
		super(context);
		
		this.backListener = backListener;
		
		final int FONT_COLOR_NORMAL = Color.parseColor("#e37222"); // 彩色，按钮大字
		final int FONT_COLOR_NORMAL_ALPHA = Color.parseColor("#7fe37222"); // 彩色，按钮小字
		final int FONT_COLOR_LIGHT = Color.parseColor("#ffca22"); // 浅一点
		final int FONT_COLOR_DARK = Color.parseColor("#855831"); // 黄褐色
		final int DIVIDER_LIGHT_COLOR = 0x19ffca22; // 浅色的分隔线
		final int BG_COLOR_PROGRESS = Color.argb(80, 40, 40, 40);
		
		adapter = new SystemMessageAdapter(context, new SystemMessageAdapter.AdapterCallback() {
			
			@Override
			public void onItemRead() {
				if (unreadCount > 0) {
					unreadCount--;
					String text = String.format("%d条未读消息", unreadCount);
					unreadText.setText(text);
				}
			}

			@Override
			public void onExpandClick(String expandMsg) {
				BBSHelper.startWapBBS(mContext, new Intent(), expandMsg,
						"xiaoxi");
			}
		});
		
		final Context ctx = getContext();

		LinearLayout rootLayout = new LinearLayout(ctx);
		rootLayout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.addView(rootLayout);
		rootLayout.setPadding(0, DensityUtil.dp(ctx, 3f), 0, 0);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(0);

		{
			// region navigate bar
			backButton = new TextView(ctx);

			ThemeHelper.applyTheme(ctx);
			ThemeHelper.applyStyle(backButton, 201326648);

			{
				// layout params
				LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				backParams.gravity = Gravity.RIGHT; // 按钮靠右
				backButton.setLayoutParams(backParams);
			}
			// 设置文字内边距
			backButton.setPadding(DensityUtil.dp(ctx, 26f), DensityUtil.dp(ctx, 8f), DensityUtil.dp(ctx, 17f), DensityUtil.dp(ctx, 8f));

			backButton.setIncludeFontPadding(false);
			backButton.setGravity(Gravity.CENTER);
			backButton.setSingleLine(true);
			backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			backButton.setTextColor(Color.WHITE);
			backButton.setText("返回游戏");
			// endregion

			rootLayout.addView(backButton);
		}

		LinearLayout panelLayout = new LinearLayout(ctx);
		{
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			panelLayout.setOrientation(LinearLayout.VERTICAL);
			panelLayout.setLayoutParams(lp);
		}

		// set background
		{
			ThemeHelper.applyTheme(ctx);
			ThemeHelper.applyStyle(panelLayout, 201326649);
		}

		{
			TextView tv = new TextView(ctx);
			{
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.topMargin = DensityUtil.dp(ctx, 24);
				lp.gravity = Gravity.CENTER_HORIZONTAL;
				tv.setLayoutParams(lp);
			}
			tv.setIncludeFontPadding(false);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
			tv.setTextColor(FONT_COLOR_NORMAL);
			tv.getPaint().setFakeBoldText(true);
			tv.setText("消息详情");
			panelLayout.addView(tv);
		}

		{
			TextView tv = new TextView(ctx);
			{
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.topMargin = DensityUtil.dp(ctx, 7);
				lp.gravity = Gravity.CENTER_HORIZONTAL;
				tv.setLayoutParams(lp);
			}
			tv.setIncludeFontPadding(false);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			tv.setTextColor(FONT_COLOR_DARK);
			unreadText = tv;
			panelLayout.addView(unreadText);
		}
		
		FrameLayout flList;
		{
			flList = new FrameLayout(ctx);
			{
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						DensityUtil.dp(ctx, 0));
				lp.weight = 1;
				lp.leftMargin = DensityUtil.dp(ctx, 6.0f);
				lp.rightMargin = DensityUtil.dp(ctx, 6.0f);
				lp.topMargin = DensityUtil.dp(ctx, 23f);
				flList.setLayoutParams(lp);
			}
		}
		
		{
			// begin emptyview
			TextView tv;
			LinearLayout emptyLayout = new LinearLayout(ctx);
			{
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				emptyLayout.setLayoutParams(lp);
				emptyLayout.setOrientation(LinearLayout.VERTICAL);
				emptyLayout.setGravity(Gravity.CENTER);
			}

			{
				tv = new TextView(ctx);
				{
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					tv.setLayoutParams(lp);
				}
				tv.setTextColor(FONT_COLOR_LIGHT);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				tv.setText("您目前还没有消息");
				emptyLayout.addView(tv);
			}

			{
				// region button
				tv = new TextView(ctx);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.topMargin = DensityUtil.dp(ctx, 10f);
				tv.setLayoutParams(lp);
				tv.setTextColor(FONT_COLOR_NORMAL);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				tv.setText(Html.fromHtml("<u>点击此处重新获取</u>"));
				emptyLayout.addView(tv);
				reloadButton = tv;
				// endregion
			}

			emptyView = emptyLayout;
			flList.addView(emptyView);
			// End emptyview
		}

		{
			// listview

			{
				listView = new ListView(ctx);
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				listView.setLayoutParams(lp);

				listView.setDivider(new ColorDrawable(DIVIDER_LIGHT_COLOR));
				listView.setDividerHeight(DensityUtil.dp(ctx, 1.5f));
				listView.setFooterDividersEnabled(false);
				listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);

				// 需要在ListView加载前创建footerView
				footerView = new SystemMessageListFooterView(ctx, LayoutParams.MATCH_PARENT, DensityUtil.dp(ctx, 40));
				footerView.setCallback(new SystemMessageListFooterView.Callback() {
					
					@Override
					public void onLoadMore() {
						loadNextPage();
					}
				});
				listView.addFooterView(footerView);
				
				listView.setAdapter(adapter);
				listView.setOnScrollListener(new AbsListView.OnScrollListener() {
					
					private boolean loadRequested = false;
					
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							if (loadRequested) {
								loadNextPage();
							}
						}
					}
					
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						
						// 距离列表底部不足5项时，停止滚动后加载下一页
						if (totalItemCount >= (firstVisibleItem + visibleItemCount + 5)) {
							loadRequested = false;
						} else {
							loadRequested = true;
						}
					}
				});
				flList.addView(listView);
				// end listview
			}
		}
		panelLayout.addView(flList);

		{
			TextView tv = new TextView(ctx);
			{
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.RIGHT;
				lp.topMargin = DensityUtil.dp(ctx, 10);
				lp.bottomMargin = DensityUtil.dp(ctx, 14);
				lp.rightMargin = DensityUtil.dp(ctx, 12);
				tv.setLayoutParams(lp);
			}

			tv.setIncludeFontPadding(false);
			int p = DensityUtil.dp(ctx, 10);
			int h = DensityUtil.dp(ctx, 3);
			tv.setPadding(p, h, p, h);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			tv.setTextColor(FONT_COLOR_NORMAL_ALPHA);
			tv.setText(Html.fromHtml("<u>全部标记为已读</u>"));
			markAllReadButton = tv;
			ThemeHelper.applyTheme(ctx);
			ThemeHelper.applyTextStates(markAllReadButton,
					new ColorDrawable(0), new ColorDrawable(DIVIDER_LIGHT_COLOR), new ColorDrawable(0));

			panelLayout.addView(markAllReadButton);
		}

		rootLayout.addView(panelLayout);
		
		{
			ProgressView pv = new ProgressView(ctx);
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			pv.setLayoutParams(lp);
			pv.setBackgroundColor(BG_COLOR_PROGRESS);
			pv.setMessage(StringResolver.getString(StringResolver.StringKey.loading_tip));
			progressView = pv;
			this.addView(progressView);
		}
		
		showEmptyState();

		// register listener
		backButton.setOnClickListener(clickListener);
		markAllReadButton.setOnClickListener(clickListener);
		reloadButton.setOnClickListener(clickListener);

		SystemMessageManager.getInstance(context).setWindowOpen(true);
	}

	final void updateUnreadCount(int cnt) {
		unreadCount = cnt < 0 ? 0 : cnt;
		String text = String.format("%d条未读消息", unreadCount);
		unreadText.setText(text);
	}

	final AsyncCallback.Callback nextLoaderCallback = new AsyncCallback.Callback() {

		@Override
		public void onResult(int status, String info, Object userData) {
			SystemMessageLoadResult rst = (SystemMessageLoadResult) userData;
			List messages = null;
			if (rst != null) {
				messages = rst.messages;
				cursor = rst.getCursor();
				hasMore = rst.hasMore;
				int newUnreadCount = rst.unreadCount;
				if (newUnreadCount > 0) {
					updateUnreadCount(unreadCount + newUnreadCount);
				}
			}
			if (messages != null && messages.size() > 0) {
				adapter.addItems(messages);
				adapter.notifyDataSetChanged();
			} else {
				footerView.showRetry();
			}
			
			if (!hasMore) {
				// remove footerview
				listView.removeFooterView(footerView);
			} else {
				Handler handler = getHandler();
				if (handler != null) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							int lastVisibleItem = listView.getLastVisiblePosition();
							int totalCount = listView.getCount();
							Logger.info("SupportModule.", "SystemMessageWindow", "load data lastVPos = ", lastVisibleItem, " total = ", totalCount);
							if (lastVisibleItem + 1 + 5 >= totalCount) {
								loadNextPage();
							}
						}
					});
				}
			}
		}
	};
	
	final void loadNextPage() {
		if (!hasMore) {
			return;
		}
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			footerView.showLoading();
		} else {
			footerView.showRetry();
			return;
		}
		SystemMessageLoader nextLoader = new SystemMessageLoader(mContext, nextLoaderCallback);
		
		String qid = UserInfo.getUserId();
		String _cursor = this.cursor;
		String objectId = "0";
		nextLoader.execute(new String[]{qid, _cursor, objectId});
	}
	
	final void showEmptyState() {
		emptyView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		progressView.hideSpinner();
		markAllReadButton.setVisibility(View.GONE);
		unreadText.setVisibility(View.GONE);
	}
	
	public final void refresh() {
		if (!NetworkUtil.isNetworkAvailable(mContext)) {
			ToastUtil.show(mContext, "无法连接到网络，请检查您的手机网络设置！", Toast.LENGTH_SHORT);
		} else {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			progressView.showSpinner();
			markAllReadButton.setVisibility(View.GONE);
			unreadText.setVisibility(View.GONE);
			final AsyncCallback.Callback onloadCallback = new AsyncCallback.Callback() {
				
				@Override
				public void onResult(int status, String info, Object userData) {
					SystemMessageLoadResult rst = (SystemMessageLoadResult) userData;
					List messages = null;
					if (rst != null) {
						messages = rst.messages;
						cursor = rst.getCursor();
						int newUnreadCount = rst.unreadCount;
						{
							String expand = adapter.getExpandMsg();
							if (!TextUtils.isEmpty(expand)) {
								if (rst.readIds.contains(expand)) {
									newUnreadCount--;
								}
							}
						}
						updateUnreadCount(newUnreadCount);
						hasMore = rst.hasMore;
					}
					if (messages != null && messages.size() > 0) {
						{
							emptyView.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							progressView.hideSpinner();
							markAllReadButton.setVisibility(View.VISIBLE);
							unreadText.setVisibility(View.VISIBLE);
						}
						
						adapter.clear();
						adapter.addItems(messages);
						adapter.notifyDataSetChanged();
						if (!hasMore) {
							// remove footerview
							listView.removeFooterView(footerView);
						} else {
							Handler handler = getHandler();
							if (handler != null) {
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										int lastVisibleItem = listView.getLastVisiblePosition();
										int totalCount = listView.getCount();
										Logger.info("SupportModule.", "SystemMessageWindow", "load data lastVPos = ", lastVisibleItem, " total = ", totalCount);
										if (lastVisibleItem + 1 + 5 >= totalCount) {
											loadNextPage();
										}
									}
								});
							}
						}
					} else {
						showEmptyState();
					}
				}
			};
			SystemMessageLoader loader = new SystemMessageLoader(mContext, onloadCallback);
			String qid = UserInfo.getUserId();
			String _cursor = null;
			String objectId = "0";
			loader.execute(new String[]{qid, _cursor, objectId});
		}
	}
	
	public final void saveState() {
		SystemMessageManager.getInstance(mContext).setLastId(adapter.getLatestId());
		SystemMessageManager.getInstance(mContext).setWindowOpen(false);
	}
	
	public void setExpandMsg(String expandMsg) {
		adapter.setExpandMsg(expandMsg);
	}

	// handle click
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View s) {
			if (backButton == s) {

				if (backListener != null) {
					backListener.onBack();
				}
			} else if (markAllReadButton == s) {
				Logger.info("SupportModule.", "SystemMessageWindow", "set all readed clicked!");
				if (unreadCount <= 0) {
					ToastUtil.show(mContext, "没有未读消息了", Toast.LENGTH_SHORT);
				} else {
					adapter.markAllRead();
					updateUnreadCount(0);
				}
			} else if (reloadButton == s) {
				refresh();
			}
		}
	};
}

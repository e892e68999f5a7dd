/*
 * Keeps the shown messages and a set of ids whose body is open. addItems appends each loaded page
 * and opens and marks read any message whose expandMsg equals the adapter's. getView rebuilds a
 * row on every call from the read state kept by SystemMessageManager. A row tap toggles its body,
 * marks it read and tells the callback once.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.support.systemmessage.FloatMessage;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The rows of the message list: a title (bright while unread) and time; a tap opens a message,
 * showing its text and, when it has a page, "查看详情", and marks it read. The message named by the
 * expand message shows opened from the start and counts as read.
 */
public class SystemMessageAdapter extends BaseAdapter {
	public interface AdapterCallback {
		void onItemRead();

		void onExpandClick(String expandMsg);
	}

	private final Context context;
	private final AdapterCallback callback;
	private final List<FloatMessage> items = new ArrayList<FloatMessage>();
	/**
	 * Ids whose content is shown; clear() leaves this set as it is, so a message opened before a
	 * reload shows opened again.
	 */
	private final Set<Integer> opened = new HashSet<Integer>();
	/**
	 * A null value matches no message, because equals(null) is false.
	 */
	private String expandMsg;

	public SystemMessageAdapter(Context context, AdapterCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Matching against expandMsg happens only here, so setExpandMsg must come before the page is
	 * added.
	 */
	public void addItems(List messages) {
		for (Object item : messages) {
			FloatMessage message = (FloatMessage) item;
			items.add(message);
			if (message.expandMsg.equals(expandMsg)) {
				opened.add(message.id);
				SystemMessageManager.markRead(context, message.id);
			}
		}
	}

	public void clear() {
		items.clear();
	}

	public String getExpandMsg() {
		return expandMsg;
	}

	public void setExpandMsg(String expandMsg) {
		this.expandMsg = expandMsg;
	}

	/**
	 * Unlike a row tap, this never calls onItemRead, however many messages change state.
	 */
	public void markAllRead() {
		for (FloatMessage message : items) {
			SystemMessageManager.markRead(context, message.id);
		}
		notifyDataSetChanged();
	}

	/** The newest message's id, 0 when there is none. */
	public int getLatestId() {
		// Starting at 0 means ids {3, 9, 5} give 9, while an empty list or only non-positive ids
		// give 0.
		int latest = 0;
		for (FloatMessage message : items) {
			latest = Math.max(latest, message.id);
		}
		return latest;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FloatMessage message = items.get(position);
		boolean read = SystemMessageManager.isRead(context, message.id);
		boolean open = opened.contains(message.id);
		// convertView is not reused; a fresh row per call keeps every listener bound to this
		// position's message.
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		int padding = DensityUtil.dp(context, 10);
		row.setPadding(padding, padding, padding, padding);
		row.addView(text(message.title, read ? 0xffb8ae9c : 0xffffca22, 15));
		row.addView(text(message.time, 0xff9a8f7c, 11));
		if (open) {
			row.addView(text(message.content, Color.WHITE, 13));
			if (!TextUtils.isEmpty(message.url)) {
				TextView more = text("", 0xffe37222, 13);
				more.setText(Html.fromHtml("<u>查看详情</u>"));
				more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callback.onExpandClick(message.url);
					}
				});
				row.addView(more);
			}
		}
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// remove returns false when the id was closed, so the add then opens it; one tap
				// toggles.
				if (!opened.remove(message.id)) {
					opened.add(message.id);
				}
				// The callback fires only on the first unread-to-read change, so reopening a
				// message does not count it again.
				if (!SystemMessageManager.isRead(context, message.id)) {
					SystemMessageManager.markRead(context, message.id);
					callback.onItemRead();
				}
				// Rebuilds the rows so the title colour and the open body follow the new state.
				notifyDataSetChanged();
			}
		});
		return row;
	}

	private TextView text(String text, int color, float size) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(color);
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		return view;
	}
}

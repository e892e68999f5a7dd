/*
 * Feeds pay records to a list and tracks one selected position and the most recently expanded row
 * view. getView expands only the row at selectedPosition and collapses every other row, so
 * recycled rows never keep a stale state. showExpandView expands a given row directly and records
 * it as the expanded view. setRecords swaps the whole list and notifies observers.
 */
package com.qihoo.gamecenter.sdk.pay.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.pay.PayRecord;
import com.qihoo.gamecenter.sdk.pay.view.PayRecordListItemView;

import java.util.ArrayList;

/**
 * 充值记录的适配器
 *
 */
public final class PayRecordAdapter extends BaseAdapter {

	private Context context;
	private Intent intent;
	/**
	 * A raw list whose items getRecord casts to PayRecord.
	 */
	private ArrayList records;
	// 上一个选中的位置
	private int selectedPosition = -1;
	private View expendedView = null;
	private long clickedItemId = 0;

	public PayRecordAdapter(Context context, Intent intent) {
		this.context = context;
		this.records = new ArrayList();
		this.intent = intent;
	}
	
	/**
	 * Views of any other type are ignored.
	 */
	public static void collapseItemView(View view){
		if(view instanceof PayRecordListItemView){
			((PayRecordListItemView) view).collapse();
		}
	}

	public final View getExpandedView() {
		return expendedView;
	}

	public final void setSelectedPosition(int pos) {
		this.selectedPosition = pos;
		if (pos >= 0 && pos < getCount()) {
			getRecord(pos).selected = true;
		}
	}

	public final void setClickedItemId(long id) {
		this.clickedItemId = id;
	}

	public static boolean isItemExpanded(View view){
		boolean expanded = false;
		if(view instanceof PayRecordListItemView ){
			expanded = ((PayRecordListItemView) view).isExpanded();
		}
		return expanded;
	}
	
	/**
	 * selectedPosition is left unchanged, so a later getView for this position collapses the row
	 * again unless setSelectedPosition was also called.
	 */
	public final void showExpandView(View view, int pos) {
		Logger.log("PayModule.", "PayRecordAdapter", "-----------> showExpendview, pos = ", pos);

		if(view instanceof PayRecordListItemView){
			PayRecord pr = getRecord(pos);
			((PayRecordListItemView) view).expand(pr);
			expendedView = view;
		}
	}

	/**
	 * 设置数据
	 * 
	 * @param recordsList
	 */
	public final void setRecords(ArrayList recordsList) {
		// A null or empty list clears the selection and the expanded view; a non-empty list keeps
		// the old selectedPosition.
		if (recordsList == null || recordsList.isEmpty()) {
			selectedPosition = -1;
			expendedView = null;
		}
		// Stored by reference. A null list is allowed, and getCount then returns 0.
		records = recordsList;
		super.notifyDataSetChanged();
		Logger.log("PayModule.", "PayRecordAdapter", "setData: records size=", getCount());
	}

	@Override
	public final int getCount() {
		return records != null ? records.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		return getRecord(position);
	}

	private PayRecord getRecord(int pos) {
		int count = getCount();
		// For example, with 3 records, position 3 or -1 returns null rather than throwing.
		if (count <= 0 || pos < 0 || pos >= count) {
			return null;
		}
		return (PayRecord) records.get(pos);
	}

	@Override
	public final long getItemId(int position) {
		int count = getCount();
		// The id is simply the position; out-of-range positions give -1.
		if (position < 0 || position >= count) {
			return -1;
		}
		return position;
	}

	static final class ViewHolder {
		PayRecordListItemView itemView;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		ViewHolder vh = null;
		// A recycled view carries the holder that was set as its tag when it was first created.
		if (convertView == null) {
			vh = new ViewHolder();
			vh.itemView = new PayRecordListItemView(context, intent);
			view = vh.itemView;
			view.setTag(vh);
		} else {
			view = convertView;
			vh = (ViewHolder) view.getTag();
		}
		// Rows are recycled, so each one must be explicitly expanded or collapsed here, or it
		// would keep the state of the record it last showed.
		if (selectedPosition == position) {
			vh.itemView.expand(getRecord(position));
			expendedView = vh.itemView;
			Logger.log("PayModule.", "PayRecordAdapter", "mLastClickedView=", expendedView, " pos=", position);
		} else {
			vh.itemView.collapse();
		}
		// Runs after the expand or collapse step, passing the last clicked id so the row can
		// render against it.
		vh.itemView.updateUi(getRecord(position), clickedItemId);

		return view;
	}
}

/*
 * Turns a list it shares with its caller into rows of text, one TextView per element, showing
 * String.valueOf of that element so any element type works. Each call reads the list as it is at
 * that moment, and BaseAdapter redraws only after notifyDataSetChanged, so whoever changes the
 * list must call it.
 */
package com.qihoo.gamecenter.sdk.support.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;

import java.util.List;

/**
 * The rows of a SuggestView: one suggested name each, read from the list it shares.
 */
public class SuggestAdapter extends BaseAdapter {
	private final Context context;
	private final List suggestions;

	public SuggestAdapter(Context context, List suggestions) {
		this.context = context;
		this.suggestions = suggestions;
	}

	public String getSuggestion(int position) {
		// A null element shows as the text "null".
		return String.valueOf(suggestions.get(position));
	}

	@Override
	public int getCount() {
		return suggestions.size();
	}

	@Override
	public Object getItem(int position) {
		return suggestions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id follows the row's place in the list, not the
		// element itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused only when it is a TextView. Padding, colour, size and text are
		// all set again below, so a reused row keeps nothing from the element it showed before.
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		int padding = DensityUtil.dpToPx(context, 10);
		row.setPadding(padding, padding, padding, padding);
		row.setTextColor(Color.BLACK);
		row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		row.setText(getSuggestion(position));
		return row;
	}
}

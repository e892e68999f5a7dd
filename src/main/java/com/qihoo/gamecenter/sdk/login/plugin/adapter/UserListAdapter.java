package com.qihoo.gamecenter.sdk.login.plugin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.login.plugin.login.view.DropDownItemView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The rows of the login dialog's account drop-down: the names that begin with what is typed,
 * the one in use ticked, each with its delete icon.
 */
public class UserListAdapter extends BaseAdapter {
	private final Context context;
	private final String tag;
	private final DropDownItemView.DeleteListener deleteListener;
	private String[] names = new String[0];
	private String current;
	private final List<String> shown = new ArrayList<String>();

	public UserListAdapter(Context context, String tag, DropDownItemView.DeleteListener deleteListener) {
		this.context = context;
		this.tag = tag;
		this.deleteListener = deleteListener;
	}

	/** The names offered (newest first) and the one in use. */
	public void setData(String[] names, String current) {
		this.names = names;
		this.current = current;
		filter(null);
	}

	/** Shows the names beginning with prefix (any case); null or "" shows them all. */
	public void filter(String prefix) {
		shown.clear();
		String start = prefix == null ? "" : prefix.toLowerCase(Locale.US);
		for (String name : names) {
			if (name.toLowerCase(Locale.US).startsWith(start)) {
				shown.add(name);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public Object getItem(int position) {
		return shown.get(position);
	}

	public String getUserName(int position) {
		return (String) getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DropDownItemView row = convertView instanceof DropDownItemView ? (DropDownItemView) convertView
				: new DropDownItemView(context, tag);
		row.bind(shown.get(position), current, deleteListener);
		return row;
	}
}

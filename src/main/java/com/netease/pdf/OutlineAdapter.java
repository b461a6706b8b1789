package com.netease.pdf;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.pris.book.formats.pdf.OutlineItem;

/**
 * One row an outline item: its title, indented by its level, and its page.
 */
public class OutlineAdapter extends BaseAdapter {
	private final OutlineItem mItems[];
	private final LayoutInflater mInflater;

	public OutlineAdapter(LayoutInflater inflater, OutlineItem items[]) {
		mInflater = inflater;
		mItems = items;
	}

	public int getCount() {
		return mItems.length;
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if (convertView == null) {
			v = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		} else {
			v = convertView;
		}
		int level = mItems[position].level;
		StringBuilder space = new StringBuilder();
		for (int i = 0; i < level; i++)
			space.append("   ");
		((TextView) v.findViewById(android.R.id.text1)).setText(space + mItems[position].title);
		((TextView) v.findViewById(android.R.id.text2)).setText(String.valueOf(mItems[position].page + 1));
		return v;
	}
}

/*
 * Shows suggestion items as RelativeLayout rows, putting each item's title in a TextView and
 * attaching its id to that view as a tag. appendData replaces the whole list and notifies
 * observers, so the list is redrawn from the new data.
 */
package com.youdao.bisheng.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.bisheng.database.SuggestItem;
import com.youdao.dict.R;

import java.util.ArrayList;
import java.util.List;

public class BishengSuggestAdapter extends BaseAdapter {

	Context context = null;
	ArrayList<SuggestItem> suggestArray = null;
	int suggest_view_res_id = R.layout.bisheng_suggest_view;

	public BishengSuggestAdapter(Context context) {
		this.context = context;
		suggestArray = new ArrayList<SuggestItem>();
	}

	/**
	 * The current list is cleared first, and copying stops at the first null element, so [a, b,
	 * null, c] keeps only a and b.
	 */
	public void appendData(List<SuggestItem> suggests) {
		suggestArray.clear();
		if(suggests!=null){
			for (int i = 0; i < suggests.size(); i++) {
				if (suggests.get(i) != null)
					suggestArray.add(suggests.get(i));
				else
					break;
			}
		}

		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return suggestArray != null ? suggestArray.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position < suggestArray.size() ? suggestArray.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		RelativeLayout view = null;
		// Any RelativeLayout convertView is reused; any other type leads to a fresh inflation.
		if (contentView instanceof RelativeLayout) {
			view = (RelativeLayout) contentView;
		}
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = (RelativeLayout) inflater.inflate(suggest_view_res_id, parent, false);
		}
		if (position < suggestArray.size()) {
			final SuggestItem data = suggestArray.get(position);
			final TextView summarizeView = (TextView) view.findViewById(R.id.title);
			
			summarizeView.setText(data.title);
			summarizeView.setTag(data.id);
			// Clears any compound drawables on the title, including ones left on a recycled row.
			summarizeView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			
		} else {
			// Positions beyond the data get no view.
			return null;
		}
		return view;
	}
}

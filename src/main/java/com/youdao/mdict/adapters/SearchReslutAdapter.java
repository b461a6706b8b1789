/*
 * Array-backed adapter that shows one title per search result. getCount and getItem guard against
 * a null or empty array, and getView only fills a row when its position is inside the array.
 * setDatas swaps the array without refreshing the list.
 */
package com.youdao.mdict.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.mdict.models.SearchResultElement;

public class SearchReslutAdapter extends BaseAdapter {

	private class SearchItemHolder {
		View image = null;
		TextView title = null;
	}

	private final Context mContext;
	private final LayoutInflater mInflater;
	private SearchResultElement[] mDatas = null;

	public SearchReslutAdapter(Context ct) {
		mContext = ct;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * True only when the array exists, is not empty and contains the position. For a 3-element
	 * array, positions 0 to 2 pass, while -1 and 3 fail.
	 */
	private boolean legalPosition(int position) {
		return mDatas != null && mDatas.length != 0 && position >= 0
				&& position < mDatas.length;
	}

	@Override
	public int getCount() {
		// A null array gives zero rows instead of throwing.
		return mDatas == null ? 0 : mDatas.length;
	}

	@Override
	public Object getItem(int position) {
		return legalPosition(position) ? mDatas[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			// Passing the parent with attachToRoot false keeps the row's layout params without
			// adding the row to the list itself.
			convertView = mInflater.inflate(R.layout.question_search_item,
					parent, false);
			SearchItemHolder holder = new SearchItemHolder();
			holder.image = convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView
					.findViewById(R.id.result_title);
			convertView.setTag(holder);

		}
		// The instanceof check also guards against a recycled view whose tag holds some other
		// object.
		if (legalPosition(position)
				&& convertView.getTag() instanceof SearchItemHolder) {

			SearchItemHolder holder = (SearchItemHolder) convertView.getTag();
			SearchResultElement element = mDatas[position];
			holder.title.setText(element.title);
		}
		return convertView;
	}

	/**
	 * The adapter is not notified here, so the caller must call notifyDataSetChanged for the list
	 * to redraw.
	 */
	public void setDatas(SearchResultElement[] datas) {
		mDatas = datas;
	}

}

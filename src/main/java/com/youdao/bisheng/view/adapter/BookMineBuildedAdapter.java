/*
 * Binds MineBuildedItem rows through BaseListAdapter. newView inflates adapter_book_minebuilded
 * and attaches a ViewHolder that Injector fills from its @ViewId fields. bindView reads that
 * holder back from the tag to set the title, build type and edit state, and to load the cover by
 * URL through the ImageLoader given to the constructor.
 */
package com.youdao.bisheng.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youdao.bisheng.activity.BookMineBuildedActivity;
import com.youdao.dict.R;
import com.youdao.mdict.activities.base.Injector;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.mdict.widgets.YDNetworkImageView;
import com.youdao.ydvolley.toolbox.ImageLoader;

public class BookMineBuildedAdapter extends BaseListAdapter<BookMineBuildedActivity.MineBuildedItem> {
	private ImageLoader imageLoader;

	public BookMineBuildedAdapter(Context context, ImageLoader imageLoader) {
		super(context);
		this.imageLoader = imageLoader;
	}

	/**
	 * This must be the id of the inflated row's root, or the base getView never reuses a recycled
	 * row.
	 */
	@Override
	protected int getReusableViewId() {
		return R.id.adapter_book_minebuilded;
	}

	@Override
	protected View newView(ViewGroup parent) {
		View convertView = inflater.inflate(R.layout.adapter_book_minebuilded, parent, false);
		ViewHolder holder = new ViewHolder();
		Injector.inject(holder, convertView);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected View bindView(int position, View convertView) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Base getView calls bindView only after header, append, footer and empty positions are
		// handled; getItem then removes the header offset to reach the element.
		final BookMineBuildedActivity.MineBuildedItem item = getItem(position);
		holder.title.setText(item.title);
		holder.type.setText(item.buildType);
		holder.state.setText(item.editState);

		holder.cover.setImageUrl(item.image,imageLoader);

		return convertView;
	}

	private static class ViewHolder {
		@ViewId(R.id.text_view_title)
		public TextView title;

		@ViewId(R.id.text_view_type)
		public TextView type;

		@ViewId(R.id.text_view_state)
		public TextView state;

		@ViewId(R.id.web_image_view_cover)
		public YDNetworkImageView cover;
	}

	private Context getContext() {
		return context;
	}
}

/*
 * List adapter that supplies one reflow view per document page, with the page count taken from the
 * core. It reuses recycled views and sets the requested page on each one every time.
 */
package com.netease.pdf;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class BSPDFReflowAdapter extends BaseAdapter
{
	private final Context mContext;
	private final BSPDFCore mCore;

	public BSPDFReflowAdapter(Context c, BSPDFCore core)
	{
		mContext = c;
		mCore = core;
	}

	public int getCount() {
		return mCore.countPages();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		BSPDFReflowView rv;

		// A new view takes the parent's size at the moment it is created; recycled views keep the
		// size they were built with.
		if (convertView == null)
			rv = new BSPDFReflowView(mContext, mCore, new Point(parent.getWidth(), parent.getHeight()));
		else
			rv = (BSPDFReflowView) convertView;

		rv.setPage(position, new PointF());
		return rv;
	}
}

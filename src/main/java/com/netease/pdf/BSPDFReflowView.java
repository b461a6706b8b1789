package com.netease.pdf;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.webkit.WebView;

/**
 * One page of a PDF as reflowed text: the engine's html of the page in a WebView of the list's
 * size.
 */
public class BSPDFReflowView extends WebView {
	private final BSPDFCore mCore;
	private final Point mParentSize;

	public BSPDFReflowView(Context c, BSPDFCore core, Point parentSize) {
		super(c);
		mCore = core;
		mParentSize = parentSize;
		getSettings().setJavaScriptEnabled(false);
	}

	/** The offset is where the page is scrolled to. */
	public void setPage(int page, PointF offset) {
		loadDataWithBaseURL(null, new String(mCore.html(page)), "text/html", "UTF-8", null);
		scrollTo((int) offset.x, (int) offset.y);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(mParentSize.x, Math.max(getMeasuredHeight(), mParentSize.y));
	}
}

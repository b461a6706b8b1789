package com.netease.pdf;

import com.netease.pris.book.formats.pdf.OutlineItem;

/**
 * The outline that OutlineActivity lists and the list position it reopens at; whoever starts
 * the activity fills it first.
 */
public class OutlineActivityData {
	public OutlineItem items[];
	public int position;
	private static OutlineActivityData singleton;

	public static OutlineActivityData get() {
		if (singleton == null)
			singleton = new OutlineActivityData();
		return singleton;
	}
}

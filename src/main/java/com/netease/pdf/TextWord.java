package com.netease.pdf;

import android.graphics.RectF;

/**
 * A word of a page's text and the box it covers.
 */
class TextWord extends RectF {
	public String w;
}

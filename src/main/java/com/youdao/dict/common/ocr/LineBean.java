/*
 * Plain holder for one text line, its bounding Rect and a size value, all stored in public fields.
 */
package com.youdao.dict.common.ocr;

import android.graphics.Rect;

public class LineBean {
	public String line;
	public Rect rect;
	public int lineSize;

	public LineBean(String _line, Rect _rect, int _lineSize) {
		this.line = _line;
		this.rect = _rect;
		this.lineSize = _lineSize;
	}

}

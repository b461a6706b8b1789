package com.youdao.dict.common.ocr;

/**
 * A range of rows of an image, from startY to endY: the trimmed text band found by
 * YDImage.getTrimedRange.
 */
public class YDRange {
	private int startY;
	private int endY;

	public YDRange(int startY, int endY) {
		this.startY = startY;
		this.endY = endY;
	}

	public int getStartY() {
		return startY;
	}
}

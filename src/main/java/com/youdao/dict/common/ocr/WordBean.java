package com.youdao.dict.common.ocr;

import android.graphics.Rect;

/**
 * Holds one recognized word with its bounds on the image. The fields are public and mutable.
 */
public class WordBean {
	public String word;
	public Rect rect;

	public WordBean(String _word, Rect _rect) {
		this.word = _word;
		this.rect = _rect;
	}

}

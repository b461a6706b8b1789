/*
 * Plain holder for one search hit: matched text, chapter, paragraph, word range and reading
 * percentage.
 */
package com.netease.pris.book.model;

public class TextSearchInfo {
	public String mText;
	public int mParagraph;
	
	public int mBeginWord;
	public int mEndWord;
	
	public String mChapterId;
	public int mChapterIndex;
	
	public float mPercentage;
	
	public int mTextBeginWord;
	public int mTextEndWord;
}

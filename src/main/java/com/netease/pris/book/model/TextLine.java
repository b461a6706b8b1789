/*
 * Layout record for one line of a paragraph: its unit range, owning paragraph, position and size,
 * image size and extra gap between words. mIndex, which TextParagraph.addLine assigns, combines
 * with mParagraph in TextChapter.getLineIndex.
 */
package com.netease.pris.book.model;

public class TextLine {
	public TextChapter mTc;
	
	public int mStart;
	public int mEnd;
	
	public int mIndex;
	public int mParagraph;
	
	public float mLeft;
    public float mTop;
    public float mWidth;
    public float mHeight;
    public float mDescent;
    public float mLineBottomGap;
    
    public float mActualImageWidth;
    public float mActualImageHeight;
    
    public float mWordGap;
    
    public boolean mIsFirstLine;
    
    public TextLine(int start, int end, int paragraph, float left, float top, float width, float height, float descent, float lineBottomGap) {
    	this.mStart = start;
    	this.mEnd = end;
    	this.mParagraph = paragraph;
    	this.mLeft = left;
    	this.mTop = top;
    	this.mWidth = width;
    	this.mHeight = height;
    	this.mDescent = descent;
    	this.mLineBottomGap = lineBottomGap;
    	this.mIsFirstLine = false;
    	this.mWordGap = 0;
    }
    
    public void setFirstLine(boolean isFirst) {
        mIsFirstLine = isFirst;
    }
    
    public void setTC(TextChapter tc) {
    	this.mTc = tc;
    }
}

/*
 * One laid-out line: its word-unit range in a paragraph, its position and size, its chapter, and
 * the CSS box values of its paragraph. The constructor sets the range, geometry and line-space
 * gaps, and resets the first/last flags and the word gap. mTc, the flags and the margin, padding
 * and border fields are filled afterwards through the setters or by writing the fields directly.
 * The gap methods combine these values into the vertical space above and below the line, with
 * separate versions for the line at a page edge. equals is not overridden, so pages compare lines
 * by identity.
 */
package com.netease.pris.book.model;

public class PrisTextLine
    
{
    // 段落索引
    public int mParagraph;
    // 行索引, 段落内行索引
    public int mIndex;
    // 字单元起始索引
    public int mStart;
    // 字单元结束索引
    public int mEnd;
    // 行所在左侧位置
    public float mLeft;
    // 行所在顶部
    public float mTop;
    // 行宽度
    public float mWidth;
    // 行高度
    public float mHeight;
    // 行底线下部距离
    public float mDescent;
    //行间距增加高度
    public float mLineSpaceTopGap;
    public float mLineSpaceBottomGap;
    // 行所在章节指针
    public PrisTextChapter mTc;
    // Is first line of paragraph
    public boolean mIsFirstLine;
    // Is last line of paragraph
    public boolean mIsLastLine;
    // 所在段落得Css属性
    public float mMarginBottom;
    /**
     * These box values count only on a paragraph's first or last line, through the gap methods
     * below.
     */
    public float mMarginTop;
    public float mPaddingBottom;
    public float mPaddingTop;
    public float mBorderBottomWidth;
    public float mBorderTopWidth;
    // 字间距
    public float mWordGap;
    // 实际显示的图片宽度和高度
    public float mActualImageWidth;
    public float mActualImageHeight;
    
        
    /**
     * <构造函数>
     */
    public PrisTextLine (
            int start,
            int end,
            int paragraphIndex,
            float left,
            float top,
            float width, 
            float height,
            float descent,
            float lineSpaceTopGap,
            float lineSpaceBottomGap)
    {
        // 起始索引
        mStart = start;
        // 结束索引
        mEnd = end;
        // 段落索引
        mParagraph = paragraphIndex;
        // 行左坐标
        mLeft = left;
        // 行顶部坐标
        mTop = top;
        // 行宽度
        mWidth = width;
        // 行高度
        mHeight = height;
        // 基线以下的距离
        mDescent = descent;
        mLineSpaceTopGap = lineSpaceTopGap;
        mLineSpaceBottomGap = lineSpaceBottomGap;
        // 是否是段落中的第一行
        mIsFirstLine = false;
        // 是否是段落中的最后一行
        mIsLastLine = false;
        // 字间距
        mWordGap = 0;
    }
    
    public void setFirstLine(boolean isFirst)
    {
        mIsFirstLine =  isFirst;
    }
    
    public void setLastLine(boolean isLast)
    {
        mIsLastLine =  isLast;
    }
    
    public void setTC(PrisTextChapter tc)
    {
        mTc = tc;
    }
    
    public float getTotalTopGap()
    {
    	// On a paragraph's first line, the margin, border and padding are added to the line-space
    	// gap. Example: margin 10, border 1, padding 4 and gap 2 give 17; any other line gives 2.
    	return mIsFirstLine ? (mMarginTop+mBorderTopWidth+mPaddingTop+mLineSpaceTopGap)
    			: mLineSpaceTopGap; 
    }
    
    public float getTotalBottomGap()
    {
    	return mIsLastLine?  (mLineSpaceBottomGap+mPaddingBottom+mBorderBottomWidth+mMarginBottom) 
    			: mLineSpaceBottomGap;
    }
    
    public float getTotalTopGapInFirstLineOfPage() {
        // At the top of a page the top margin is left out, and the border is added only when it is
        // positive. Example: gap 2, padding 4 and border 1 give 7 for a paragraph's first line.
        return mIsFirstLine ? 
            (mBorderTopWidth>0 ? mLineSpaceTopGap+mPaddingTop+mBorderTopWidth : mLineSpaceTopGap+mPaddingTop) : mLineSpaceTopGap;
    }
    
    public float getTotalBottomGapInLastLineOfPage() {
        // This mirrors the top case: the bottom margin is left out on a page's last line, and only
        // a positive bottom border is added.
        return mIsLastLine ?
            (mBorderBottomWidth>0 ? mLineSpaceBottomGap+mPaddingBottom+mBorderBottomWidth : mLineSpaceBottomGap+mPaddingBottom) : mLineSpaceBottomGap;
    }
}

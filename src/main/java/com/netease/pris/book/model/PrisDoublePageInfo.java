/*
 * Represents a two-page spread as a left and a right PrisPageInfo, and answers most questions
 * about it by forwarding to those two pages. The chapter getters read the chapter of one side's
 * top or bottom line, and return null or -1 when that side holds no lines. equals needs both sides
 * to be equal, while intersect is true when any of the four left/right pairings share a line.
 * isValid and isFirstPage look only at the left page, and isLastPage looks only at the right page.
 */
package com.netease.pris.book.model;

public class PrisDoublePageInfo
{
    // 左侧页面数据
    public PrisPageInfo mLeftPage = new PrisPageInfo();

    // 右侧页面数据
    public PrisPageInfo mRightPage = new PrisPageInfo();

    public PrisDoublePageInfo()
    {

    }

    /**
     * 左边页面顶部章节id
     */
    public String getLeftTopChapterId()
    {
        // The isValid guard is needed because getTopTc and getBottomTc call LinkedList
        // getFirst/getLast, which throw NoSuchElementException on an empty page; the seven getters
        // below follow the same pattern.
        return mLeftPage.isValid() ? mLeftPage.getTopTc().getChapterId() : null;
    }

    /**
     * 左边页面顶部章节索引
     */
    public int getLeftTopChapterIndex()
    {
        return mLeftPage.isValid() ? mLeftPage.getTopTc().getChapterIndex() : -1;
    }
    
    /**
     * 左边页面底部章节id
     */
    public String getLeftBottomChapterId()
    {
        return mLeftPage.isValid() ? mLeftPage.getBottomTc().getChapterId() : null;
    }

    /**
     * 左边页面底部章节索引
     */
    public int getLeftBottomChapterIndex()
    {
        return mLeftPage.isValid() ? mLeftPage.getBottomTc().getChapterIndex() : -1;
    }
    
    /**
     * 右边页面顶部章节id
     */
    public String getRightTopChapterId()
    {
        return mRightPage.isValid() ? mRightPage.getTopTc().getChapterId() : null;
    }

    /**
     * 右边页面顶部章节索引
     */
    public int getRightTopChapterIndex()
    {
        return mRightPage.isValid() ? mRightPage.getTopTc().getChapterIndex() : -1;
    }
    
    /**
     * 右边页面底部章节id
     */
    public String getRightBottomChapterId()
    {
        return mRightPage.isValid() ? mRightPage.getBottomTc().getChapterId() : null;
    }

    /**
     * 右边页面底部章节索引
     */
    public int getRightBottomChapterIndex()
    {
        return mRightPage.isValid() ? mRightPage.getBottomTc().getChapterIndex() : -1;
    }

	@Override
	public boolean equals(Object o) {
        boolean isEqual = false;
        if (o != null && o instanceof PrisDoublePageInfo) {
            PrisDoublePageInfo info = (PrisDoublePageInfo) o;
            // Identity returns true at once; otherwise each side uses PrisPageInfo.equals, which
            // matches two empty pages or two pages with the same first and last line objects.
            if (this == info) {
                isEqual = true;
            } else if ( mLeftPage.equals(info.mLeftPage)
                 && mRightPage.equals(info.mRightPage) ) {
                isEqual = true;
            }
        }

        return isEqual;
	}
	
    /**
     * 与o代表的两页范围是否相交
     * @param o
     * @return
     */
    public boolean intersect(PrisDoublePageInfo o) {
        boolean isIntersect = false;
        if (o != null) {
            // Cross pairings are checked as well, so a spread A|B intersects a spread B|C because
            // this right page shares lines with the other left page.
            if (mLeftPage.intersect(o.mLeftPage)) {
                isIntersect = true;
            } else if (mLeftPage.intersect(o.mRightPage)) {
                isIntersect = true;
            } else if (mRightPage.intersect(o.mLeftPage)) {
                isIntersect = true;
            } else if (mRightPage.intersect(o.mRightPage)) {
                isIntersect = true;
            }
        }
        
        return isIntersect;
    }

	/**
	 * 拷贝o的内容
	 *@param o
	 */
	public boolean assign(PrisDoublePageInfo o)
	{
		if ( o == null )
		{
			return false;
		}
		
		// Each side's list is cleared and refilled with o's line references, so this spread keeps
		// its own two PrisPageInfo objects while sharing the PrisTextLine objects with o.
		mLeftPage.assign(o.mLeftPage);
		mRightPage.assign(o.mRightPage);
		
		return true;
	}

	public void reset() {
		mLeftPage.reset();
		mRightPage.reset();
	}

	/**
	 * An empty right page does not affect the result.
	 */
	public boolean isValid() {
		return mLeftPage.isValid();
	}

	public boolean isSameChapter() {
        // This returns false when the right page is empty, but the left page must hold lines,
        // because its first line is read without a guard.
        return mLeftPage.isSameChapter(mRightPage);
	}
	
	public boolean isFirstPage() {
	    // An empty left page counts as a first page; in the same way, an empty right page counts
	    // as a last page below.
	    return !mLeftPage.isValid() || mLeftPage.isFirstPage();
	}
	
	public boolean isLastPage() {
	    return !mRightPage.isValid() || mRightPage.isLastPage();
	}
	
	public String toString()
	{
	    String strL, strR;
	    
	    strL = mLeftPage.isValid() ? "Left: " + mLeftPage.toString() : "Left pageinfo is empty !";
	    strR = mRightPage.isValid() ? "Right: " + mRightPage.toString() : "Right pageinfo is empty !"; 
	    
	    return strL + "\n" + strR;
	}
}

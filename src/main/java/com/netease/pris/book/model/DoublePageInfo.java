/*
 * Pairs two PageInfo objects as the left and right halves of a two-page spread and forwards most
 * queries to them. The chapter getters read the chapter of a page's top or bottom line, and return
 * null for ids or -1 for indexes when that page has no lines. Validity and the first-page check
 * look at the left page, and the last-page check looks at the right page. Both PageInfo fields are
 * created once and then changed in place by assign and reset.
 */
package com.netease.pris.book.model;

public class DoublePageInfo {
    public PageInfo mLeftPage = new PageInfo();
    public PageInfo mRightPage = new PageInfo();
    
    /**
     * Null is the empty-page answer for every id getter, and -1 is the answer for every index
     * getter.
     */
    public String getLeftTopChapterId() {
        return mLeftPage.isValid() ? mLeftPage.getTopTc().getChapterId() : null;
    }
    
    public int getLeftTopChapterIndex() {
        return mLeftPage.isValid() ? mLeftPage.getTopTc().getChapterIndex() : -1;
    }
    
    public String getLeftBottomChapterId() {
        return mLeftPage.isValid() ? mLeftPage.getBottomTc().getChapterId() : null;
    }
    
    public int getLeftBottomChapterIndex() {
        return mLeftPage.isValid() ? mLeftPage.getBottomTc().getChapterIndex() : -1;
    }
    
    public String getRightTopChapterId() {
        return mRightPage.isValid() ? mRightPage.getTopTc().getChapterId() : null;
    }
    
    public int getRightTopChapterIndex() {
        return mRightPage.isValid() ? mRightPage.getTopTc().getChapterIndex() : -1;
    }
    
    public String getRightBottomChapterId() {
        return mRightPage.isValid() ? mRightPage.getBottomTc().getChapterId() : null;
    }
    
    public int getRightBottomChapterIndex() {
        return mRightPage.isValid() ? mRightPage.getBottomTc().getChapterIndex() : -1;
    }
    
    @Override
    public boolean equals(Object o) {
        // The instanceof test alone already rejects null.
        if (o == null || !(o instanceof DoublePageInfo)) {
            return false;
        }
        final DoublePageInfo dpi = (DoublePageInfo)o;
        // PageInfo.equals compares only the first and last TextLine of each page by reference, so
        // both halves need the same boundary lines.
        return this == dpi || (mLeftPage.equals(dpi.mLeftPage) && mRightPage.equals(dpi.mRightPage));
    }
    
    /**
     * True when any of the four left/right pairings share a line. For example, spread A|B and
     * spread B|C intersect through this right page and the other's left page.
     */
    public boolean intersect(DoublePageInfo dpi) {
        boolean result = false;
        do {
            if (dpi == null) {
                break;
            }
            
            if (mLeftPage.intersect(dpi.mLeftPage)) {
                result = true;
                break;
            }
            
            if (mLeftPage.intersect(dpi.mRightPage)) {
                result = true;
                break;
            }
            
            if (mRightPage.intersect(dpi.mLeftPage)) {
                result = true;
                break;
            }
            
            if (mRightPage.intersect(dpi.mRightPage)) {
                result = true;
                break;
            }
        } while(false);
       return result; 
    }
    
    /**
     * Copies the line lists into the existing pages. A null argument leaves this spread unchanged
     * and returns false.
     */
    public boolean assign(DoublePageInfo info) {
        boolean result = false;
        if (info != null) {
            mLeftPage.assign(info.mLeftPage);
            mRightPage.assign(info.mRightPage);
            result = true;
        }
        
        return result;
    }    
    
    public void reset() {
        mLeftPage.reset();
        mRightPage.reset();        
    }
    
    /**
     * Only the left page is checked, so a spread with lines only on the left still counts as
     * valid.
     */
    public boolean isValid() {
        return mLeftPage.isValid();
    }
    
    public boolean isSameChapter() {
        return mLeftPage.isSameChapter(mRightPage);
    }

    /**
     * An empty left page counts as a first page, so an empty spread reports itself as both the
     * first and the last page.
     */
    public boolean isFirstPage() {
        return !mLeftPage.isValid() || mLeftPage.isFirstPage();
    }

    public boolean isLastPage() {
        return !mRightPage.isValid() || mRightPage.isLastPage();
    }

    @Override
    public String toString() {
        String strL = null;
        String strR = null;
        
        if (mLeftPage.isValid()) {
            strL = "Left: " + mLeftPage.toString(); 
        } else {
            strL = "Left pageinfo is empty !";
        }
        
        if (mRightPage.isValid()) {
            strR = "Right: " + mRightPage.toString(); 
        } else {
            strR = "Right pageinfo is empty !";
        }
        
        return strL + "\n" + strR; 
    }    
}

package com.netease.pris.book.manager;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import com.netease.pris.book.model.BookTag;
import com.netease.pris.book.model.PrisDoublePageInfo;
import com.netease.pris.book.model.PrisPageInfo;
import com.netease.pris.book.model.PrisTextLine;
import com.netease.pris.book.model.PrisTextParagraph;
import com.netease.pris.book.model.PrisWordUnit;
import java.util.List;

/**
 * Turns taps and drags into book tags. checkMarkPoint starts a selection or picks an existing tag,
 * moveMarkPoint moves its ends, endMarkPoint captures the text, and addBookTag or delBookTag
 * commits and clears it.
 */
public class PrisBookPageFactory implements BookPageFactoryImpl {

    /** 页面方向. */
    private int mOrientation;

    /** 分页操作接口. */
    private IParser mParser;

    /** 页面宽度. */
    private int mPageWidth;
    
    /** 页面左边空白. */
    private float mLeftPadding;

    /** 页面中间缝线部分空白. */
    private float mMiddlePadding;

    private Drawable mLeftCursor;

    private Drawable mRightCursor;

    /** 当前页. */
    private PrisDoublePageInfo mCurDoublePageInfo;

    /** 当前标记位置. */
    private List<RectF> mMarkRects;
    
    /** 当前标签. */
    private BookTag mTagInfo;
    
    /** 当前是否在修改标签. */
    private boolean mEditTagInfo;

    /** 左移标签. */
    private boolean mLeftCursorMove;

    /** 右移标签. */
    private boolean mRightCursorMove;

    /** 高亮颜色. */
    private int mHighlightColor;

    /** 绘线颜色. */
    private int mMarkColor;

    // Returns 0 when nothing is hit, 1 for a new tag, 2 for an existing tag being edited.
    @Override
    public int checkMarkPoint(float curX, float curY) {
        int ret = 0;
        
        // Any orientation other than landscape uses only mLeftPage.
        if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (!mCurDoublePageInfo.mLeftPage.isValid()) {
                return ret;
            }

            float xoffset = mLeftPadding;
            
            List<PrisTextLine> lineList = mCurDoublePageInfo.mLeftPage.getPageLines();
            RectF lineRect = new RectF();
            int i;

            calcLineSpace(lineList);

            for (i = 0; i < lineList.size(); i++) {
                PrisTextLine tl = lineList.get(i);
                PrisTextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
                
                // Paragraphs of these three types are never selectable and are skipped by every
                // hit test.
                if (tp.getType() == 10 || 
                        tp.getType() == 39 ||
                        tp.getType() == 41) {
                    continue;
                } 
                    
                lineRect.set(tl.mLeft + xoffset, tl.mTop, tl.mLeft + xoffset + tl.mWidth, tl
                        .mTop + tl.mHeight);
                if (lineRect.contains(curX, curY)) {
                    float width = xoffset +  tl.mLeft;
                    int j = 0;
                    PrisWordUnit findWordUnit = null;
                    // mEnd is inclusive. mStart 5 and mEnd 9 scan five units.
                    for (; j < tl.mEnd - tl.mStart + 1; j++) {
                        PrisWordUnit wordUnit = tp.getWordUnit(tl.mStart + j);
                        // Each unit owns its own width plus the word gap after it. With line start
                        // 10, unit widths 20 and 30 and gap 4, curX below 34 hits unit 0 and curX
                        // from 34 up to 68 hits unit 1.
                        if (curX < width + wordUnit.mWidth + tl.mWordGap) {
                            findWordUnit = wordUnit;
                            break;
                        }

                        width += wordUnit.mWidth;
                        width += tl.mWordGap;
                    } 
                    // Past the last unit, the hit clamps to the final unit. With j set to the last
                    // offset, mUnitBegin and mUnitEnd become tl.mEnd.
                    if (j == tl.mEnd - tl.mStart + 1) {
                        j = tl.mEnd - tl.mStart;
                        findWordUnit = tp.getWordUnit(tl.mEnd);
                    }
                    // Only units of type 0 can start a tag. Other hits fall through to the
                    // remaining lines, and 0 is returned if none match.
                    if (findWordUnit.mType == 0) {
                        mTagInfo = new BookTag();
                        mTagInfo.mTagColor = mHighlightColor;
                        mTagInfo.mBeginChapterId = tl.mTc.getChapterId();
                        mTagInfo.mBeginChapterIndex = tl.mTc.getChapterIndex();
                        mTagInfo.mEndChapterId = mTagInfo.mBeginChapterId;
                        mTagInfo.mEndChapterIndex = mTagInfo.mBeginChapterIndex;
                        mTagInfo.mBeginParagraph = tl.mParagraph;
                        mTagInfo.mBeginWord = findWordUnit.mWordIndex;
                        mTagInfo.mEndParagraph = tl.mParagraph;
                        mTagInfo.mEndWord = findWordUnit.mWordIndex;
                        // Unit indices within the paragraph are kept apart from word indices.
                        // Ordering comparisons use the word index. The unit index records the
                        // position inside the paragraph.
                        mTagInfo.mUnitBegin = tl.mStart + j;
                        mTagInfo.mUnitEnd = tl.mStart + j;
                        
                        // A tap inside an existing tag returns that stored tag and enters edit
                        // mode. In edit mode moveMarkPoint and endMarkPoint do nothing, and
                        // addBookTag only updates the modification time.
                        BookTag bt = mCurDoublePageInfo.mLeftPage.findOldTag(mTagInfo);
                        if (bt == null) {
                            ret = 1;
                            mEditTagInfo = false;
                            // Both flags are set, so the first moveMarkPoint decides which end of
                            // the new tag follows the finger.
                            mLeftCursorMove = true;
                            mRightCursorMove = true;
                        } else {
                            ret = 2;
                            mTagInfo = bt;
                            mEditTagInfo = true;
                        }
                        return ret;
                    }
                }
            }
        } else {
            // The double page must be valid, and then so must the chosen half.
            if (!mCurDoublePageInfo.isValid()) {
                return ret;
            }

            PrisPageInfo pi;
            float xoffset;

            // In landscape, the half of the screen the tap falls in picks the page. mPageWidth / 2
            // is integer division, so 1081 gives 540. The right page's x starts after that half
            // plus mMiddlePadding.
            if (curX < mPageWidth / 2) {
                pi = mCurDoublePageInfo.mLeftPage;
                xoffset = mLeftPadding;
            } else {
                pi = mCurDoublePageInfo.mRightPage;
                xoffset = mPageWidth / 2 + mMiddlePadding;
            }

            if (!pi.isValid()) {
                return ret;
            }

            List<PrisTextLine> lineList = pi.getPageLines();
            RectF lineRect = new RectF();
            int i;
            
            calcLineSpace(lineList);

            for (i = 0; i < lineList.size(); i++) {

                PrisTextLine tl = lineList.get(i);
                
                PrisTextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
                
                if (tp.getType() == 10 || 
                        tp.getType() == 39 ||
                        tp.getType() == 41) {
                    continue;
                }
                
                lineRect.set(tl.mLeft + xoffset, tl.mTop, tl.mLeft + xoffset + tl.mWidth, tl
                        .mTop + tl.mHeight);
                if (lineRect.contains(curX, curY)) {
                    float width = xoffset +  tl.mLeft;
                    int j = 0;
                    PrisWordUnit findWordUnit = null;
                    for (; j < tl.mEnd - tl.mStart + 1; j++) {
                        PrisWordUnit wordUnit = tp.getWordUnit(tl.mStart + j);
                        if (curX < width + wordUnit.mWidth + tl.mWordGap) {
                            findWordUnit = wordUnit;
                            break;
                        }

                        width += wordUnit.mWidth;
                        width += tl.mWordGap;
                    }
                    if (j == tl.mEnd - tl.mStart + 1) {
                        j = tl.mEnd - tl.mStart;
                        findWordUnit = tp.getWordUnit(tl.mEnd);
                    }
                    if (findWordUnit.mType == 0) {
                        mTagInfo = new BookTag();
                        mTagInfo.mTagColor = mHighlightColor;
                        mTagInfo.mBeginChapterId = tl.mTc.getChapterId();
                        mTagInfo.mBeginChapterIndex = tl.mTc.getChapterIndex();
                        mTagInfo.mEndChapterId = mTagInfo.mBeginChapterId;
                        mTagInfo.mEndChapterIndex = mTagInfo.mBeginChapterIndex;
                        mTagInfo.mBeginParagraph = tl.mParagraph;
                        mTagInfo.mBeginWord = findWordUnit.mWordIndex;
                        mTagInfo.mEndParagraph = tl.mParagraph;
                        mTagInfo.mEndWord = findWordUnit.mWordIndex;
                        mTagInfo.mUnitBegin = tl.mStart + j;
                        mTagInfo.mUnitEnd = tl.mStart + j;
                        
                        BookTag bt = pi.findOldTag(mTagInfo);
                        if (bt == null) {
                            ret = 1;
                            mEditTagInfo = false;
                            mLeftCursorMove = true;
                            mRightCursorMove = true;
                        } else {
                            ret = 2;
                            mTagInfo = bt;
                            mEditTagInfo = true;
                        }
                        return ret;
                    }
                }
            }
        }

        return ret;
    }

    @Override
    public void moveMarkPoint(float curX, float curY) {
        // An existing tag being edited cannot be resized.
        if (mEditTagInfo) {
            return;
        }
        
        if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (!mCurDoublePageInfo.mLeftPage.isValid()) {
                return;
            }
            
            // With no cursor held, this event only tries to grab one by its drawable bounds, and
            // the selection does not change. The coordinates are truncated to int. If both bounds
            // contain the point, the left cursor wins.
            if (!mLeftCursorMove && !mRightCursorMove) {
                Rect rl = mLeftCursor.getBounds();
                Rect rr = mRightCursor.getBounds();
                if (rl.contains((int) curX, (int) curY)) {
                    mLeftCursorMove = true;
                } else if (rr.contains((int) curX, (int) curY)){
                    mRightCursorMove = true;
                }
                return;
            }
            
            float xoffset = mLeftPadding;
            
            List<PrisTextLine> lineList = mCurDoublePageInfo.mLeftPage.getPageLines();

            for (int i = 0; i < lineList.size(); i++) {
                PrisTextLine tl = lineList.get(i);
                PrisTextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
                
                if (tp.getType() == 10 || 
                        tp.getType() == 39 ||
                        tp.getType() == 41) {
                    continue;
                }
                    
                // Only the vertical band is tested, half-open at the bottom. Dragging left or
                // right of a line still snaps to its first or last unit.
                if (curY < tl.mTop || curY >= tl.mTop + tl.mHeight) {
                    continue;
                } 
                
                int j = 0;
                int t = tl.mTc.getChapterIndex();
                int p = tl.mParagraph;
                int lineStart = tl.mStart;
                int unitIndex = tl.mStart;
                float width = xoffset + tl.mLeft;
                PrisWordUnit wordUnit = null; 
                for (; j < tl.mEnd - tl.mStart + 1; j++) {
                    wordUnit = tp.getWordUnit(tl.mStart + j);
                    if (curX < width + wordUnit.mWidth + tl.mWordGap) {
                        unitIndex = tl.mStart + j;
                        break;
                    }
                    
                    width += wordUnit.mWidth;
                    width += tl.mWordGap;
                }

                if (j == tl.mEnd - tl.mStart + 1) {
                    unitIndex = tl.mEnd;
                    wordUnit = tp.getWordUnit(unitIndex);
                }

                if (wordUnit.mType != 0) {
                    continue;
                }

                int w = wordUnit.mWordIndex;

                // First drag after a new tag is created, when both cursors are still live. A
                // position before the begin moves the begin and keeps only the left cursor. A
                // position after it moves the end and keeps only the right cursor. Exactly on the
                // begin changes nothing, and both flags stay set.
                if (mLeftCursorMove && mRightCursorMove) {

                    // Position at or before the current begin.
                    if (t <= mTagInfo.mBeginChapterIndex
                            && (t != mTagInfo.mBeginChapterIndex || p <= mTagInfo.mBeginParagraph) 
                            && (t != mTagInfo.mBeginChapterIndex || p != mTagInfo.mBeginParagraph || w <= mTagInfo.mBeginWord)) {
                        // Together with the outer test this means the position equals the begin in
                        // chapter index, paragraph and word index.
                        if (t >= mTagInfo.mBeginChapterIndex
                                && (t != mTagInfo.mBeginChapterIndex || p >= mTagInfo.mBeginParagraph) 
                                && (t != mTagInfo.mBeginChapterIndex || p != mTagInfo.mBeginParagraph || w >= mTagInfo.mBeginWord)) {
                            return;
                        }
                        mTagInfo.mBeginChapterId = tl.mTc.getChapterId();
                        mTagInfo.mBeginChapterIndex = t;
                        mTagInfo.mBeginParagraph = p;
                        mTagInfo.mBeginWord = w;
                        mTagInfo.mUnitBegin = unitIndex;
                        mRightCursorMove = false;
                        return;
                    }

                    mTagInfo.mEndChapterId = tl.mTc.getChapterId();
                    mTagInfo.mEndChapterIndex = t;
                    mTagInfo.mEndParagraph = p;
                    mTagInfo.mEndWord = w;
                    mTagInfo.mUnitEnd = unitIndex;
                    mLeftCursorMove = false;
                    return;
                }

                if (mLeftCursorMove) {
                    // Returns when (chapter index, paragraph, word) is strictly after the end, so
                    // the left cursor may meet the end but never pass it. A one-word tag stays
                    // possible.
                    if (t >= mTagInfo.mEndChapterIndex 
                            && (t != mTagInfo.mEndChapterIndex || p >= mTagInfo.mEndParagraph) 
                            && (t != mTagInfo.mEndChapterIndex || p != mTagInfo.mEndParagraph || w > mTagInfo.mEndWord)) {
                        return;
                    }
                    mTagInfo.mBeginChapterId = tl.mTc.getChapterId();
                    mTagInfo.mBeginChapterIndex = t;
                    mTagInfo.mBeginParagraph = p;
                    mTagInfo.mBeginWord = w;
                    mTagInfo.mUnitBegin = unitIndex;
                } else if (mRightCursorMove) {
                    // The right cursor is accepted only at or after the begin. Earlier positions
                    // are ignored without swapping the ends.
                    if (t > mTagInfo.mBeginChapterIndex || (t == mTagInfo.mBeginChapterIndex && p > mTagInfo.mBeginParagraph)
                            || (t == mTagInfo.mBeginChapterIndex && p == mTagInfo.mBeginParagraph && w >= mTagInfo.mBeginWord)) {
                        mTagInfo.mEndChapterId = tl.mTc.getChapterId();
                        mTagInfo.mEndChapterIndex = t;
                        mTagInfo.mEndParagraph = p;
                        mTagInfo.mEndWord = w;
                        mTagInfo.mUnitEnd = unitIndex;
                    }
                }                
                // Stops at the first line in the band whose unit is type 0, even when the move was
                // rejected.
                break;
            }
        } else {
            if (!mCurDoublePageInfo.isValid()) {
                return;
            }

            if (!mLeftCursorMove && !mRightCursorMove) {
                Rect rl = mLeftCursor.getBounds();
                Rect rr = mRightCursor.getBounds();
                if (rl.contains((int) curX, (int) curY)) {
                    mLeftCursorMove = true;
                } else if (rr.contains((int) curX, (int) curY)){
                    mRightCursorMove = true;
                }
                return;
            }

            PrisPageInfo pi;
            float xoffset;

            if (curX < mPageWidth / 2) {
                pi = mCurDoublePageInfo.mLeftPage;
                if (!pi.isValid()) {
                    return;
                }

                xoffset = mLeftPadding;
            } else {
                pi = mCurDoublePageInfo.mRightPage;
                if (!pi.isValid()) {
                    return;
                }

                xoffset = mPageWidth / 2 + mMiddlePadding;
            }
            
            List<PrisTextLine> lineList = pi.getPageLines();
            for (int i = 0; i < lineList.size(); i++) {
                PrisTextLine tl = lineList.get(i);
                PrisTextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
                
                if (tp.getType() == 10 || 
                        tp.getType() == 39 ||
                        tp.getType() == 41) {
                    continue;
                }
                
                if (curY < tl.mTop || curY >= tl.mTop + tl.mHeight) {
                    continue;
                } 
                
                int j = 0;
                int t = tl.mTc.getChapterIndex();
                int p = tl.mParagraph;
                int lineStart = tl.mStart;
                int unitIndex = tl.mStart;
                float width = xoffset + tl.mLeft;
                PrisWordUnit wordUnit = null; 
                for (; j < tl.mEnd - tl.mStart + 1; j++) {
                    wordUnit = tp.getWordUnit(tl.mStart + j);
                    if (curX < width + wordUnit.mWidth + tl.mWordGap) {
                        unitIndex = tl.mStart + j;
                        break;
                    }

                    width += wordUnit.mWidth;
                    width += tl.mWordGap;
                }

                if (j == tl.mEnd - tl.mStart + 1) {
                    unitIndex = tl.mEnd;
                    wordUnit = tp.getWordUnit(unitIndex);
                }

                if (wordUnit.mType != 0) {
                    continue;
                }

                int w = wordUnit.mWordIndex;

                if (mLeftCursorMove && mRightCursorMove) {

                    // Position at or before the current begin.
                    if (t <= mTagInfo.mBeginChapterIndex
                            && (t != mTagInfo.mBeginChapterIndex || p <= mTagInfo.mBeginParagraph) 
                            && (t != mTagInfo.mBeginChapterIndex || p != mTagInfo.mBeginParagraph || w <= mTagInfo.mBeginWord)) {
                        if (t >= mTagInfo.mBeginChapterIndex
                                && (t != mTagInfo.mBeginChapterIndex || p >= mTagInfo.mBeginParagraph) 
                                && (t != mTagInfo.mBeginChapterIndex || p != mTagInfo.mBeginParagraph || w >= mTagInfo.mBeginWord)) {
                            return;
                        }
                        mTagInfo.mBeginChapterId = tl.mTc.getChapterId();
                        mTagInfo.mBeginChapterIndex = t;
                        mTagInfo.mBeginParagraph = p;
                        mTagInfo.mBeginWord = w;
                        mTagInfo.mUnitBegin = unitIndex;
                        mRightCursorMove = false;
                        return;
                    }

                    mTagInfo.mEndChapterId = tl.mTc.getChapterId();
                    mTagInfo.mEndChapterIndex = t;
                    mTagInfo.mEndParagraph = p;
                    mTagInfo.mEndWord = w;
                    mTagInfo.mUnitEnd = unitIndex;
                    mLeftCursorMove = false;
                    return;
                }

                if (mLeftCursorMove) {
                    if (t >= mTagInfo.mEndChapterIndex
                            && (t != mTagInfo.mEndChapterIndex || p >= mTagInfo.mEndParagraph) 
                            && (t != mTagInfo.mEndChapterIndex || p != mTagInfo.mEndParagraph || w > mTagInfo.mEndWord)) {
                        return;
                    }
                    mTagInfo.mBeginChapterId = tl.mTc.getChapterId();
                    mTagInfo.mBeginChapterIndex = t;
                    mTagInfo.mBeginParagraph = p;
                    mTagInfo.mBeginWord = w;
                    mTagInfo.mUnitBegin = unitIndex;
                } else if (mRightCursorMove) {
                    if (t > mTagInfo.mBeginChapterIndex 
                            || (t == mTagInfo.mBeginChapterIndex && p > mTagInfo.mBeginParagraph)
                            || (t == mTagInfo.mBeginChapterIndex && p == mTagInfo.mBeginParagraph && w >= mTagInfo.mBeginWord)) {
                        mTagInfo.mEndChapterId = tl.mTc.getChapterId();
                        mTagInfo.mEndChapterIndex = t;
                        mTagInfo.mEndParagraph = p;
                        mTagInfo.mEndWord = w;
                        mTagInfo.mUnitEnd = unitIndex;
                    }
                }                
                break;
            }
        }
    }

    @Override
    public void endMarkPoint(float curX, float curY) {
        if (mEditTagInfo) {
            return;
        }
        
        // Runs only for a new tag. It expects checkMarkPoint to have returned 1 so that mTagInfo
        // is set.
        mTagInfo.mSelectText = extractContent(mCurDoublePageInfo, mTagInfo);
    }
    
    @Override
    public void clearMark() {
        // The cursor flags are not reset here. checkMarkPoint sets them again for each new tag.
        mTagInfo = null;
        mEditTagInfo = false;
        mMarkRects.clear();
    }
    
    @Override
    public String getBookTagContent() {
        return (mTagInfo != null ? mTagInfo.mSelectText : null);
    }

    @Override
    public String getBookTagMarkContent() {
        return (mTagInfo != null ? mTagInfo.mMarkText : null);
    }
    
    @Override
    public void setBookTagMarkContent(String markText) {
        if (mTagInfo != null) {
            mTagInfo.mMarkText = markText;

            // A non-empty note switches the tag to the mark colour. Null or empty switches it back
            // to the highlight colour.
            if (markText != null && markText.length() > 0) {
                mTagInfo.mTagColor = mMarkColor;
            } else {
                mTagInfo.mTagColor = mHighlightColor;
            }
        }
    }
    
    @Override
    public void addBookTag() {
        if (mEditTagInfo) {
            mTagInfo.mModificationTime = System.currentTimeMillis();
        } else {
            if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
                
                // Tags that overlap the new one are removed first, so the new tag replaces them.
                List<BookTag> btList = mCurDoublePageInfo.mLeftPage.findIntersectTag(mTagInfo);
                if (btList != null) {
                    for (BookTag bt : btList) {
                        mCurDoublePageInfo.mLeftPage.delBookTag(bt);
                    }
                }
                
                mTagInfo.mCreateTime = System.currentTimeMillis();
                mTagInfo.mModificationTime = mTagInfo.mCreateTime;
                // Stored as the page's percentage for the tag divided by the parser's chapter
                // size.
                mTagInfo.mPercentage = mCurDoublePageInfo.mLeftPage.getPercentage(mTagInfo) / mParser.getChapterSize();
                mCurDoublePageInfo.mLeftPage.addBookTag(mTagInfo);
            } else {
                PrisPageInfo pi = mCurDoublePageInfo.mLeftPage;
                
                List<BookTag> btList = pi.findIntersectTag(mTagInfo);
                if (btList != null) {
                    for (BookTag bt : btList) {
                        pi.delBookTag(bt);
                    }
                }
                
                // In landscape both visible pages are cleared of overlapping tags, the right one
                // only when valid.
                if (mCurDoublePageInfo.mRightPage.isValid()) {
                    pi = mCurDoublePageInfo.mRightPage;
                    btList = pi.findIntersectTag(mTagInfo);
                    if (btList != null) {
                        for (BookTag bt : btList) {
                            pi.delBookTag(bt);
                        }
                    }
                }
                
                pi = mCurDoublePageInfo.mLeftPage;
                // The tag is stored on the left page when its begin chapter index lies within that
                // page's top and bottom chapters, otherwise on the right page.
                if (pi.getTopTc().getChapterIndex() <= mTagInfo.mBeginChapterIndex
                        && pi.getBottomTc().getChapterIndex() >= mTagInfo.mBeginChapterIndex) {
                        mTagInfo.mPercentage = mCurDoublePageInfo.mLeftPage.getPercentage(mTagInfo) / mParser.getChapterSize();
                        mCurDoublePageInfo.mLeftPage.addBookTag(mTagInfo);
                } else {
                    mTagInfo.mPercentage = mCurDoublePageInfo.mRightPage.getPercentage(mTagInfo) / mParser.getChapterSize();
                    mCurDoublePageInfo.mRightPage.addBookTag(mTagInfo);
                }
                
                mTagInfo.mCreateTime = System.currentTimeMillis();
                mTagInfo.mModificationTime = mTagInfo.mCreateTime;
            }
        }
        
        // The factory drops its reference afterwards. The stored tag lives on the page.
        clearMark();
    }

    @Override
    public void delBookTag() {
        if (mTagInfo != null) {
            if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
                mCurDoublePageInfo.mLeftPage.delBookTag(mTagInfo);
            } else {
                // In landscape the tag may be stored on either page, so removal is tried on both.
                mCurDoublePageInfo.mLeftPage.delBookTag(mTagInfo);
                if (mCurDoublePageInfo.mRightPage.isValid()) {
                    mCurDoublePageInfo.mRightPage.delBookTag(mTagInfo);
                }
            }
        }

        clearMark();
    }
    
}

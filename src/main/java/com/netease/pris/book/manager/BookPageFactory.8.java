package com.netease.pris.book.manager;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import com.netease.pris.book.model.BookTag;
import com.netease.pris.book.model.DoublePageInfo;
import com.netease.pris.book.model.PageInfo;
import com.netease.pris.book.model.TextLine;
import com.netease.pris.book.model.TextParagraph;
import com.netease.pris.book.model.WordUnit;
import java.util.List;

// Touch hit-testing on the page: finding the word under a point, marking it, extracting a letter
// run from it, and moving the selection cursors.
public class BookPageFactory implements BookPageFactoryImpl {
    private int mOrientation;
    private int mPageWidth;

    private DoublePageInfo mCurDoublePageInfo;
    private float mLeftPadding, mMiddlePadding;

    /**
     * True when the last press landed on a stored tag; moveMarkPoint then ignores drags.
     */
    private boolean mEditTagInfo;
    private BookTag mTagInfo;
    /**
     * These record which selection ends follow the finger. Both are true only for a new tag before
     * its first move.
     */
    private boolean mLeftCursorMove, mRightCursorMove;
    private int mHighlightColor;

    private Drawable mLeftCursor, mRightCursor;


    /**
     * Hit-tests a press at (x, y). It returns 0 when no word unit is under the point. It returns 1
     * when a new one-unit tag was started, with both cursors armed and editing off. It returns 2
     * when the word falls inside a tag the page already holds; mTagInfo then becomes that tag, and
     * mEditTagInfo blocks resizing in moveMarkPoint.
     */
    @Override
    public int checkMarkPoint(float x, float y) {
        int ret = 0;
        // Outside landscape, only the left page is searched, and its x offset is just
        // mLeftPadding.
        if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (mCurDoublePageInfo.mLeftPage.isValid()) {
                float xoffset = mLeftPadding;
                List<TextLine> lineList = mCurDoublePageInfo.mLeftPage.getPageLines();
                RectF lineRect = new RectF();
                calcLineSpace(lineList);
                for (int i = 0; i < lineList.size(); i++) {
                    TextLine tl = lineList.get(i);
                    TextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
                    // Lines of paragraphs of type 10 are skipped before any rectangle test, so
                    // they can never be hit.
                    if (tp.getType() == 10) {
                        continue;
                    }
                    // Line rectangles are shifted by the page's x offset. RectF.contains counts
                    // the left and top edges but not the right and bottom, so a point on the
                    // border between two stacked lines matches the lower one.
                    lineRect.set(tl.mLeft + xoffset, tl.mTop, tl.mLeft + xoffset + tl.mWidth, tl.mTop + tl.mHeight);
                    if (lineRect.contains(x, y)) {
                        WordUnit wordUnit = null;
                        int j = 0;
                        float tLeft = tl.mLeft + xoffset;
                        // Each unit owns its width plus the gap after it. With tLeft 10, widths 20
                        // and 30 and a gap of 5, x below 35 picks the first unit, and x from 35 up
                        // to below 70 picks the second.
                        for (; j < tl.mEnd - tl.mStart + 1; j++) {
                            wordUnit = tp.getWordUnit(tl.mStart + j);
                            if (x < tLeft + wordUnit.mWidth + tl.mWordGap) {
                                break;
                            }
                            tLeft += wordUnit.mWidth;
                            tLeft += tl.mWordGap;
                        }
                        // The loop ran off the end, so x lies past the last unit. The last unit is
                        // taken, and j is stepped back so mUnitBegin and mUnitEnd still index
                        // inside the line.
                        if (j == tl.mEnd - tl.mStart + 1) {
                            j--;
                            wordUnit = tp.getWordUnit(tl.mEnd);
                        }
                        // Only word units start a tag. On a non-word unit the scan moves on to the
                        // remaining lines, and ret stays 0 unless another line also contains the
                        // point.
                        if (wordUnit.mIsWord) {
                            // A fresh tag spans exactly one unit: begin and end share the chapter,
                            // paragraph, word index and unit index.
                            mTagInfo = new BookTag();
                            mTagInfo.mTagColor = mHighlightColor;
                            mTagInfo.mBeginChapterId = tl.mTc.getChapterId();
                            mTagInfo.mBeginChapterIndex = tl.mTc.getChapterIndex();
                            mTagInfo.mEndChapterId = mTagInfo.mBeginChapterId;
                            mTagInfo.mEndChapterIndex = mTagInfo.mBeginChapterIndex;
                            mTagInfo.mBeginParagraph = tl.mParagraph;
                            mTagInfo.mBeginWord = wordUnit.mWordIndex;
                            mTagInfo.mEndParagraph = tl.mParagraph;
                            mTagInfo.mEndWord = wordUnit.mWordIndex;
                            mTagInfo.mUnitBegin = tl.mStart + j;
                            mTagInfo.mUnitEnd = tl.mStart + j;
                            // The probe tag is matched against the tags already on this page. On a
                            // match, the probe is dropped in favour of the stored tag.
                            BookTag bt = mCurDoublePageInfo.mLeftPage.findOldTag(mTagInfo);
                            if (bt == null) {
                                ret = 1;
                                mEditTagInfo = false;
                                // Setting both flags marks a new selection whose drag direction is
                                // not yet known.
                                mLeftCursorMove = mRightCursorMove = true;
                            } else {
                                ret = 2;
                                mTagInfo = bt;
                                mEditTagInfo = true;
                            }
                            break;
                        }
                    }
                }
            }
        } else {
            if (mCurDoublePageInfo.isValid()) {
                PageInfo pi = null;
                float xoffset = 0;
                // In landscape, the half of the screen that was touched picks the page. mPageWidth
                // / 2 is integer division, so with a width of 1081 the split is at 540, and
                // right-page text starts at 540 + mMiddlePadding.
                if (x < mPageWidth / 2) {
                    pi = mCurDoublePageInfo.mLeftPage;
                    xoffset = mLeftPadding;
                } else {
                    pi = mCurDoublePageInfo.mRightPage;
                    xoffset = mPageWidth / 2 + mMiddlePadding;
                }
                // If the page on the touched side is invalid, the result is 0 even when the other
                // page is valid.
                if (pi.isValid()) {
                    List<TextLine> lineList = pi.getPageLines();
                    RectF lineRect = new RectF();
                    calcLineSpace(lineList);
                    for (int i = 0; i < lineList.size(); i++) {
                        TextLine tl = lineList.get(i);
                        TextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
                        if (tp.getType() == 10) {
                            continue;
                        }
                        lineRect.set(tl.mLeft + xoffset, tl.mTop, tl.mLeft + xoffset + tl.mWidth, tl.mTop + tl.mHeight);
                        if (lineRect.contains(x, y)) {
                            WordUnit wordUnit = null;
                            int j = 0;
                            float tLeft = tl.mLeft + xoffset;
                            for (; j < tl.mEnd - tl.mStart + 1; j++) {
                                wordUnit = tp.getWordUnit(tl.mStart + j);
                                if (x < tLeft + wordUnit.mWidth + tl.mWordGap) {
                                    break;
                                }
                                tLeft += wordUnit.mWidth;
                                tLeft += tl.mWordGap;
                            }
                            if (j == tl.mEnd - tl.mStart + 1) {
                                j--;
                                wordUnit = tp.getWordUnit(tl.mEnd);
                            }
                            if (wordUnit.mIsWord) {
                                mTagInfo = new BookTag();
                                mTagInfo.mTagColor = mHighlightColor;
                                mTagInfo.mBeginChapterId = tl.mTc.getChapterId();
                                mTagInfo.mBeginChapterIndex = tl.mTc.getChapterIndex();
                                mTagInfo.mEndChapterId = mTagInfo.mBeginChapterId;
                                mTagInfo.mEndChapterIndex = mTagInfo.mBeginChapterIndex;
                                mTagInfo.mBeginParagraph = tl.mParagraph;
                                mTagInfo.mBeginWord = wordUnit.mWordIndex;
                                mTagInfo.mEndParagraph = tl.mParagraph;
                                mTagInfo.mEndWord = wordUnit.mWordIndex;
                                mTagInfo.mUnitBegin = tl.mStart + j;
                                mTagInfo.mUnitEnd = tl.mStart + j;
                                BookTag bt = pi.findOldTag(mTagInfo);
                                if (bt == null) {
                                    ret = 1;
                                    mEditTagInfo = false;
                                    mLeftCursorMove = mRightCursorMove = true;
                                } else {
                                    ret = 2;
                                    mTagInfo = bt;
                                    mEditTagInfo = true;
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * This runs the same hit test as checkMarkPoint, but instead of looking up stored tags it
     * returns the ASCII letter run around the touched word, or "" when no word is hit. mTagInfo is
     * replaced as a side effect, while mEditTagInfo and the cursor flags keep their values.
     */
    @Override
    public String aotuExtractContent(float x, float y) {
        if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (mCurDoublePageInfo.mLeftPage.isValid()) {
                float xoffset = mLeftPadding;
                List<TextLine> lineList = mCurDoublePageInfo.mLeftPage.getPageLines();
                RectF lineRect = new RectF();
                calcLineSpace(lineList);
                for (int i = 0; i < lineList.size(); i++) {
                    TextLine tl = lineList.get(i);
                    TextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
                    if (tp.getType() == 10) {
                        continue;
                    }
                    lineRect.set(tl.mLeft + xoffset, tl.mTop, tl.mLeft + xoffset + tl.mWidth, tl.mTop + tl.mHeight);
                    if (lineRect.contains(x, y)) {
                        WordUnit wordUnit = null;
                        int j = 0;
                        float tLeft = tl.mLeft + xoffset;
                        for (; j < tl.mEnd - tl.mStart + 1; j++) {
                            wordUnit = tp.getWordUnit(tl.mStart + j);
                            if (x < tLeft + wordUnit.mWidth + tl.mWordGap) {
                                break;
                            }
                            tLeft += wordUnit.mWidth;
                            tLeft += tl.mWordGap;
                        }
                        if (j == tl.mEnd - tl.mStart + 1) {
                            j--;
                            wordUnit = tp.getWordUnit(tl.mEnd);
                        }
                        if (wordUnit.mIsWord) {
                            mTagInfo = new BookTag();
                            mTagInfo.mTagColor = mHighlightColor;
                            mTagInfo.mBeginChapterId = tl.mTc.getChapterId();
                            mTagInfo.mBeginChapterIndex = tl.mTc.getChapterIndex();
                            mTagInfo.mEndChapterId = mTagInfo.mBeginChapterId;
                            mTagInfo.mEndChapterIndex = mTagInfo.mBeginChapterIndex;
                            mTagInfo.mBeginParagraph = tl.mParagraph;
                            mTagInfo.mBeginWord = wordUnit.mWordIndex;
                            mTagInfo.mEndParagraph = tl.mParagraph;
                            mTagInfo.mEndWord = wordUnit.mWordIndex;
                            mTagInfo.mUnitBegin = tl.mStart + j;
                            mTagInfo.mUnitEnd = tl.mStart + j;
                            return extractLetterContent(tp, mTagInfo.mBeginWord);
                        }
                    }
                }
            }
        } else {
            if (mCurDoublePageInfo.isValid()) {
                PageInfo pi = null;
                float xoffset = 0;
                if (x < mPageWidth / 2) {
                    pi = mCurDoublePageInfo.mLeftPage;
                    xoffset = mLeftPadding;
                } else {
                    pi = mCurDoublePageInfo.mRightPage;
                    xoffset = mPageWidth / 2 + mMiddlePadding;
                }
                if (pi.isValid()) {
                    List<TextLine> lineList = pi.getPageLines();
                    RectF lineRect = new RectF();
                    calcLineSpace(lineList);
                    for (int i = 0; i < lineList.size(); i++) {
                        TextLine tl = lineList.get(i);
                        TextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
                        if (tp.getType() == 10) {
                            continue;
                        }
                        lineRect.set(tl.mLeft + xoffset, tl.mTop, tl.mLeft + xoffset + tl.mWidth, tl.mTop + tl.mHeight);
                        if (lineRect.contains(x, y)) {
                            WordUnit wordUnit = null;
                            int j = 0;
                            float tLeft = tl.mLeft + xoffset;
                            for (; j < tl.mEnd - tl.mStart + 1; j++) {
                                wordUnit = tp.getWordUnit(tl.mStart + j);
                                if (x < tLeft + wordUnit.mWidth + tl.mWordGap) {
                                    break;
                                }
                                tLeft += wordUnit.mWidth;
                                tLeft += tl.mWordGap;
                            }
                            if (j == tl.mEnd - tl.mStart + 1) {
                                j--;
                                wordUnit = tp.getWordUnit(tl.mEnd);
                            }
                            if (wordUnit.mIsWord) {
                                mTagInfo = new BookTag();
                                mTagInfo.mTagColor = mHighlightColor;
                                mTagInfo.mBeginChapterId = tl.mTc.getChapterId();
                                mTagInfo.mBeginChapterIndex = tl.mTc.getChapterIndex();
                                mTagInfo.mEndChapterId = mTagInfo.mBeginChapterId;
                                mTagInfo.mEndChapterIndex = mTagInfo.mBeginChapterIndex;
                                mTagInfo.mBeginParagraph = tl.mParagraph;
                                mTagInfo.mBeginWord = wordUnit.mWordIndex;
                                mTagInfo.mEndParagraph = tl.mParagraph;
                                mTagInfo.mEndWord = wordUnit.mWordIndex;
                                mTagInfo.mUnitBegin = tl.mStart + j;
                                mTagInfo.mUnitEnd = tl.mStart + j;
                                return extractLetterContent(tp, mTagInfo.mBeginWord);
                            }
                        }
                    }
                }
            }
        }
        return "";
    }


    /**
     * Grows a run of word units holding ASCII letters outward from mBeginWord in both directions
     * and joins their characters. For units "h", "e", "l", "l", "o" followed by a space, starting
     * at index 2 gives begin 0, end 4 and "hello". A null paragraph gives "".
     */
    private String extractLetterContent(TextParagraph tp, int mBeginWord) {
        try {
            StringBuilder content = new StringBuilder();
            int i = mBeginWord;
            if (null != tp) {
                WordUnit letterSelf = tp.getWordUnit(mBeginWord);
                // When the start unit is not a letter, the result is "" and no scan is made.
                if (!letterSelf.mIsWord || !isLetter(letterSelf.mWord)) {
                    return "";
                }
                int begin = mBeginWord;
                int end = mBeginWord;
                // The backward walk stops at index 0 or at the first non-letter, and begin keeps
                // the last letter seen.
                for (; i >= 0; i--) {
                    WordUnit letter = tp.getWordUnit(i);
                    if (!letter.mIsWord || !isLetter(letter.mWord)) {
                        break;
                    }
                    begin = i;
                }
                // The forward walk has no upper bound of its own. It ends only at a non-letter
                // unit or through an exception, and the catch below turns any exception into "".
                for (i = mBeginWord; i >= 0; i++) {
                    WordUnit letter = tp.getWordUnit(i);
                    if (!letter.mIsWord || !isLetter(letter.mWord)) {
                        break;
                    }
                    end = i;
                }
                for (i = begin; i <= end; i++) {
                    WordUnit letter = tp.getWordUnit(i);
                    content.append(letter.mWord);
                }
            }
            return content.toString();
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Only ASCII letters count, so digits and accented or CJK characters end the run.
     */
    private static boolean isLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }


    /**
     * Drag handler for the selection. It does nothing while a stored tag is being edited. When a
     * cursor is armed, the touch is snapped to a unit on the line whose y band holds it and
     * written into mTagInfo. Otherwise, a touch inside a cursor drawable arms that cursor.
     */
    @Override
    public void moveMarkPoint(float x, float y) {
        if (mEditTagInfo) {
            return;
        }

        if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (mCurDoublePageInfo.mLeftPage.isValid()) {
                if (mLeftCursorMove || mRightCursorMove) {
                    float xoffset = mLeftPadding;
                    List<TextLine> lineList = mCurDoublePageInfo.mLeftPage.getPageLines();
                    for (int i = 0; i < lineList.size(); i++) {
                        TextLine tl = lineList.get(i);
                        TextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
                        if (tp.getType() == 10) {
                            continue;
                        }
                        // Only the y band is tested here. A drag to the left or right of the text
                        // still snaps to the first or last unit of the line.
                        if (!(y >= tl.mTop && y < tl.mTop + tl.mHeight)) {
                            continue;
                        }
                        WordUnit wordUnit = null;
                        int j = 0;
                        int t = tl.mTc.getChapterIndex();
                        int p = tl.mParagraph;
                        int s = tl.mStart;
                        int e = tl.mStart;
                        float tLeft = tl.mLeft + xoffset;
                        for (; j < tl.mEnd - tl.mStart + 1; j++) {
                            wordUnit = tp.getWordUnit(tl.mStart + j);
                            if (x < tLeft + wordUnit.mWidth + tl.mWordGap) {
                                // e is the unit index written to mUnitBegin or mUnitEnd, while w
                                // is the word index written to the word fields.
                                e = tl.mStart + j;
                                break;
                            }
                            tLeft += wordUnit.mWidth;
                            tLeft += tl.mWordGap;
                        }
                        if (j == tl.mEnd - tl.mStart + 1) {
                            e = tl.mEnd;
                            wordUnit = tp.getWordUnit(e);
                        }
                        if (wordUnit.mIsWord) {
                            int w = wordUnit.mWordIndex;
                            // The first drag of a new selection decides which end moves. Landing
                            // past the begin word extends the end and disarms the left cursor;
                            // landing before it moves the begin and disarms the right. Landing on
                            // the begin word changes nothing and keeps both cursors armed.
                            if (mLeftCursorMove && mRightCursorMove) {
                                // Positions are ordered by chapter index, then paragraph, then
                                // word index.
                                if (t > mTagInfo.mBeginChapterIndex || (t == mTagInfo.mBeginChapterIndex && p > mTagInfo.mBeginParagraph)
                                        || (t == mTagInfo.mBeginChapterIndex && p == mTagInfo.mBeginParagraph && w > mTagInfo.mBeginWord)) {
                                    mTagInfo.mEndChapterId = tl.mTc.getChapterId();
                                    mTagInfo.mEndChapterIndex = t;
                                    mTagInfo.mEndParagraph = p;
                                    mTagInfo.mEndWord = w;
                                    mTagInfo.mUnitEnd = e;
                                    mLeftCursorMove = false;
                                } else if (t < mTagInfo.mBeginChapterIndex || (t == mTagInfo.mBeginChapterIndex && p < mTagInfo.mBeginParagraph)
                                        || (t == mTagInfo.mBeginChapterIndex && p == mTagInfo.mBeginParagraph && w < mTagInfo.mBeginWord)) {
                                    mTagInfo.mBeginChapterId = tl.mTc.getChapterId();
                                    mTagInfo.mBeginChapterIndex = t;
                                    mTagInfo.mBeginParagraph = p;
                                    mTagInfo.mBeginWord = w;
                                    mTagInfo.mUnitBegin = e;
                                    mRightCursorMove = false;
                                }
                            } else if (mLeftCursorMove) {
                                // The left cursor may move up to and including the end word, so
                                // begin and end can meet but never cross. Moves beyond that are
                                // ignored.
                                if (t < mTagInfo.mEndChapterIndex || (t == mTagInfo.mEndChapterIndex && p < mTagInfo.mEndParagraph)
                                        || (t == mTagInfo.mEndChapterIndex && p == mTagInfo.mEndParagraph && w <= mTagInfo.mEndWord)) {
                                    mTagInfo.mBeginChapterId = tl.mTc.getChapterId();
                                    mTagInfo.mBeginChapterIndex = t;
                                    mTagInfo.mBeginParagraph = p;
                                    mTagInfo.mBeginWord = w;
                                    mTagInfo.mUnitBegin = e;
                                }
                            } else if (mRightCursorMove) {
                                // This mirrors the left-cursor rule: the end may come back to the
                                // begin word but not before it.
                                if (t > mTagInfo.mBeginChapterIndex || (t == mTagInfo.mBeginChapterIndex && p > mTagInfo.mBeginParagraph)
                                        || (t == mTagInfo.mBeginChapterIndex && p == mTagInfo.mBeginParagraph && w >= mTagInfo.mBeginWord)) {
                                    mTagInfo.mEndChapterId = tl.mTc.getChapterId();
                                    mTagInfo.mEndChapterIndex = t;
                                    mTagInfo.mEndParagraph = p;
                                    mTagInfo.mEndWord = w;
                                    mTagInfo.mUnitEnd = e;
                                }
                            }
                            // The first line whose y band holds the point ends the search, even
                            // when the ordering checks rejected the move.
                            break;
                        }
                    }
                } else {
                    // The int casts truncate toward zero, so 12.9 tests pixel 12.
                    Rect rl = mLeftCursor.getBounds();
                    Rect rr = mRightCursor.getBounds();
                    // The left cursor wins when both drawable bounds hold the point.
                    if (rl.contains((int) x, (int) y)) {
                        mLeftCursorMove = true;
                    } else if (rr.contains((int) x, (int) y)) {
                        mRightCursorMove = true;
                    }
                }
            }
        } else {
            if (mCurDoublePageInfo.isValid()) {
                if (mLeftCursorMove || mRightCursorMove) {
                    PageInfo pi = null;
                    float xoffset = 0;
                    // Unlike checkMarkPoint, a move onto an invalid half returns at once and
                    // leaves the selection untouched.
                    if (x < mPageWidth / 2) {
                        pi = mCurDoublePageInfo.mLeftPage;
                        if (pi.isValid()) {
                            xoffset = mLeftPadding;
                        } else {
                            return;
                        }
                    } else {
                        pi = mCurDoublePageInfo.mRightPage;
                        if (pi.isValid()) {
                            xoffset = mPageWidth / 2 + mMiddlePadding;
                        } else {
                            return;
                        }
                    }
                    List<TextLine> lineList = pi.getPageLines();
                    for (int i = 0; i < lineList.size(); i++) {
                        TextLine tl = lineList.get(i);
                        TextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
                        if (tp.getType() == 10) {
                            continue;
                        }
                        if (!(y >= tl.mTop && y < tl.mTop + tl.mHeight)) {
                            continue;
                        }
                        WordUnit wordUnit = null;
                        int j = 0;
                        int t = tl.mTc.getChapterIndex();
                        int p = tl.mParagraph;
                        int s = tl.mStart;
                        int e = tl.mStart;
                        float tLeft = tl.mLeft + xoffset;
                        for (; j < tl.mEnd - tl.mStart + 1; j++) {
                            wordUnit = tp.getWordUnit(tl.mStart + j);
                            if (x < tLeft + wordUnit.mWidth + tl.mWordGap) {
                                e = tl.mStart + j;
                                break;
                            }
                            tLeft += wordUnit.mWidth;
                            tLeft += tl.mWordGap;
                        }
                        if (j == tl.mEnd - tl.mStart + 1) {
                            e = tl.mEnd;
                            wordUnit = tp.getWordUnit(e);
                        }
                        if (wordUnit.mIsWord) {
                            int w = wordUnit.mWordIndex;
                            if (mLeftCursorMove && mRightCursorMove) {
                                if (t > mTagInfo.mBeginChapterIndex || (t == mTagInfo.mBeginChapterIndex && p > mTagInfo.mBeginParagraph)
                                        || (t == mTagInfo.mBeginChapterIndex && p == mTagInfo.mBeginParagraph && w > mTagInfo.mBeginWord)) {
                                    mTagInfo.mEndChapterId = tl.mTc.getChapterId();
                                    mTagInfo.mEndChapterIndex = t;
                                    mTagInfo.mEndParagraph = p;
                                    mTagInfo.mEndWord = w;
                                    mTagInfo.mUnitEnd = e;
                                    mLeftCursorMove = false;
                                } else if (t < mTagInfo.mBeginChapterIndex || (t == mTagInfo.mBeginChapterIndex && p < mTagInfo.mBeginParagraph)
                                        || (t == mTagInfo.mBeginChapterIndex && p == mTagInfo.mBeginParagraph && w < mTagInfo.mBeginWord)) {
                                    mTagInfo.mBeginChapterId = tl.mTc.getChapterId();
                                    mTagInfo.mBeginChapterIndex = t;
                                    mTagInfo.mBeginParagraph = p;
                                    mTagInfo.mBeginWord = w;
                                    mTagInfo.mUnitBegin = e;
                                    mRightCursorMove = false;
                                }
                            } else if (mLeftCursorMove) {
                                if (t < mTagInfo.mEndChapterIndex || (t == mTagInfo.mEndChapterIndex && p < mTagInfo.mEndParagraph)
                                        || (t == mTagInfo.mEndChapterIndex && p == mTagInfo.mEndParagraph && w <= mTagInfo.mEndWord)) {
                                    mTagInfo.mBeginChapterId = tl.mTc.getChapterId();
                                    mTagInfo.mBeginChapterIndex = t;
                                    mTagInfo.mBeginParagraph = p;
                                    mTagInfo.mBeginWord = w;
                                    mTagInfo.mUnitBegin = e;
                                }
                            } else if (mRightCursorMove) {
                                if (t > mTagInfo.mBeginChapterIndex || (t == mTagInfo.mBeginChapterIndex && p > mTagInfo.mBeginParagraph)
                                        || (t == mTagInfo.mBeginChapterIndex && p == mTagInfo.mBeginParagraph && w >= mTagInfo.mBeginWord)) {
                                    mTagInfo.mEndChapterId = tl.mTc.getChapterId();
                                    mTagInfo.mEndChapterIndex = t;
                                    mTagInfo.mEndParagraph = p;
                                    mTagInfo.mEndWord = w;
                                    mTagInfo.mUnitEnd = e;
                                }
                            }
                            break;
                        }
                    }
                } else {
                    Rect rl = mLeftCursor.getBounds();
                    Rect rr = mRightCursor.getBounds();
                    if (rl.contains((int) x, (int) y)) {
                        mLeftCursorMove = true;
                    } else if (rr.contains((int) x, (int) y)) {
                        mRightCursorMove = true;
                    }
                }
            }
        }
    }

}

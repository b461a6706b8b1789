package com.netease.pris.book.manager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import com.netease.pris.book.model.BookMark;
import com.netease.pris.book.model.DoublePageInfo;
import com.netease.pris.book.model.PageInfo;
import com.netease.pris.book.model.TextChapter;
import com.netease.pris.book.model.TextLine;
import com.netease.pris.book.model.TextParagraph;
import com.netease.pris.book.model.TextSearchInfo;
import com.netease.pris.book.model.WordUnit;
import com.netease.pris.util.ManagerBook;

import java.io.IOException;
import java.util.List;

public class BookPageFactory implements BookPageFactoryImpl {
    private String mCommentContent;
    private Rect mCommentRect;
    private float mMiddlePadding;
    private int mSearchColor;
    private Bitmap mSelectBitmap;
    private boolean mSelectBitmapIsClip;
    private Rect mSelectBitmapRect;
    private int mPageWidth;
    private int mPageHeight;
    private float mLeftPadding;
    private float mBottomPadding;
    private float mPageContentWidth;
    private float mPageContentHeight;
    private TextSearchInfo mCurSearchInfo;
    private Paint mTagPaint;
    private int mSearchTurnCount;
    private DoublePageInfo mCurDoublePageInfo;
    private DoublePageInfo mPreDoublePageInfo;
    private DoublePageInfo mNextDoublePageInfo;
    private int mOrientation;
    private IParser mParser;
    private Bitmap mCommentBitmap;

    /**
     * Highlights the current search hit on one page. pageType 0 and 1 draw at the left padding; 2
     * draws in the right half of a two-page spread.
     */
    private void drawSearch(Canvas canvas, PageInfo pi, int pageType) {
        if (this.mCurSearchInfo != null) {
            // Once the turn counter reaches 2 in either direction, the search result and counter
            // are cleared and nothing is drawn, so the highlight does not outlive that many turns.
            if (Math.abs(this.mSearchTurnCount) >= 2) {
                this.mCurSearchInfo = null;
                this.mSearchTurnCount = 0;
                return;
            }
            List<TextLine> tlList = pi.getTextLines(this.mCurSearchInfo);
            if (tlList != null) {
                float xoffset = 0.0f;
                switch (pageType) {
                    case 0:
                        xoffset = this.mLeftPadding;
                        break;
                    case 1:
                        xoffset = this.mLeftPadding;
                        break;
                    case 2:
                        // Right-half origin uses integer division of the page width: width 1201
                        // with middle padding 20 gives 600 + 20 = 620.
                        xoffset = (this.mPageWidth / 2) + this.mMiddlePadding;
                        break;
                }
                Path path = new Path();
                for (int i = 0; i < tlList.size(); i++) {
                    TextLine tl = tlList.get(i);
                    // The paragraph comes from the search info, not from the line, so each
                    // returned line is assumed to lie in that paragraph.
                    TextParagraph tp = tl.mTc.getParagraph(this.mCurSearchInfo.mParagraph);
                    float left = tl.mLeft + xoffset;
                    float right = left + tl.mWidth;
                    // The rectangle is inset by 1 px at the top and bottom so highlights on
                    // adjacent lines do not touch.
                    float top = tl.mTop + 1.0f;
                    float bottom = (tl.mHeight + top) - 1.0f;
                    // When the match starts inside the line, the left edge skips each earlier word
                    // plus one gap. Start 10, match at 12, widths 8 and 6, gap 2 give left + 18.
                    if (this.mCurSearchInfo.mBeginWord > tl.mStart) {
                        for (int j = 0; j < this.mCurSearchInfo.mBeginWord - tl.mStart; j++) {
                            left += tp.getWordUnit(tl.mStart + j).mWidth;
                            left += tl.mWordGap;
                        }
                    }
                    // When the match ends before the line ends, the right edge loses every later
                    // word through mEnd, which is inclusive, plus one gap each.
                    if (this.mCurSearchInfo.mEndWord < tl.mEnd) {
                        for (int j2 = (this.mCurSearchInfo.mEndWord - tl.mStart) + 1; j2 <= tl.mEnd - tl.mStart; j2++) {
                            right -= tp.getWordUnit(tl.mStart + j2).mWidth;
                            right -= tl.mWordGap;
                        }
                    }
                    path.moveTo(left, top);
                    path.lineTo(right, top);
                    path.lineTo(right, bottom);
                    path.lineTo(left, bottom);
                    path.close();
                    this.mTagPaint.setColor(this.mSearchColor);
                    canvas.drawPath(path, this.mTagPaint);
                    // Reset so each line fills its own rectangle instead of redrawing all earlier
                    // ones.
                    path.reset();
                }
            }
        }
    }

    @Override // com.netease.pris.book.manager.BookPageFactoryImpl
    public BookMark getBookMark() {
        BookMark bookMark = null;
        // Returns null when the current spread is not valid; the mark always points at the top
        // line of the left page.
        if (this.mCurDoublePageInfo.isValid()) {
            bookMark = new BookMark();
            bookMark.mChapterId = this.mCurDoublePageInfo.getLeftTopChapterId();
            bookMark.mChapterIndex = this.mCurDoublePageInfo.getLeftTopChapterIndex();
            bookMark.mParagraph = this.mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph;
            bookMark.mWord = this.mCurDoublePageInfo.mLeftPage.getTopLine().mStart;
            TextParagraph tp = this.mCurDoublePageInfo.mLeftPage.getTopTc().getParagraph(bookMark.mParagraph);
            // Type 10 paragraphs are handled as images elsewhere in this class, so they and
            // paragraphs with no content get empty mark text.
            if (tp.getType() != 10 && tp.getContent() != null) {
                StringBuffer markStringBuffer = new StringBuffer();
                int i = this.mCurDoublePageInfo.mLeftPage.getTopLine().mStart;
                // mEnd is inclusive. Only units flagged as words are appended, so comment markers
                // never appear in the text.
                while (i < this.mCurDoublePageInfo.mLeftPage.getTopLine().mEnd + 1) {
                    WordUnit wordUnit = tp.getWordUnit(i);
                    if (wordUnit.mIsWord) {
                        markStringBuffer.append(wordUnit.mWord);
                    }
                    i++;
                }
                bookMark.mMarkText = markStringBuffer.toString();
            } else {
                bookMark.mMarkText = "";
            }
            bookMark.mCreateTime = System.currentTimeMillis();
            bookMark.mModificationTime = System.currentTimeMillis();
            // This is the chapter-local share divided by the chapter count, without the chapter
            // index that getPercentage() adds: 0.5 in a 10-chapter book gives 0.05.
            bookMark.mPercentage = this.mCurDoublePageInfo.mLeftPage.getPercentage() / this.mParser.getChapterSize();
        }
        return bookMark;
    }

    @Override // com.netease.pris.book.manager.BookPageFactoryImpl
    public void addLastReadBookMark() {
        BookMark bookMark = new BookMark();
        // Any exception while reading the current page is printed and swallowed, and no last-read
        // mark is stored.
        try {
            bookMark.mChapterId = this.mCurDoublePageInfo.mLeftPage.getTopTc().getChapterId();
            bookMark.mChapterIndex = this.mCurDoublePageInfo.mLeftPage.getTopTc().getChapterIndex();
            bookMark.mParagraph = this.mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph;
            bookMark.mWord = this.mCurDoublePageInfo.mLeftPage.getTopLine().mStart;
            TextParagraph tp = this.mCurDoublePageInfo.mLeftPage.getTopTc().getParagraph(this.mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph);
            if (tp.getType() != 10 && tp.getContent() != null) {
                StringBuffer markStringBuffer = new StringBuffer();
                int i = this.mCurDoublePageInfo.mLeftPage.getTopLine().mStart;
                while (i < this.mCurDoublePageInfo.mLeftPage.getTopLine().mEnd + 1) {
                    WordUnit wordUnit = tp.getWordUnit(i);
                    if (wordUnit.mIsWord) {
                        markStringBuffer.append(wordUnit.mWord);
                    }
                    i++;
                }
                bookMark.mMarkText = markStringBuffer.toString();
            } else {
                bookMark.mMarkText = "";
            }
            bookMark.mCreateTime = System.currentTimeMillis();
            bookMark.mModificationTime = System.currentTimeMillis();
            bookMark.mPercentage = this.mCurDoublePageInfo.mLeftPage.getPercentage() / this.mParser.getChapterSize();
            ManagerBook.addLastReadBookMark(bookMark);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // com.netease.pris.book.manager.BookPageFactoryImpl
    public boolean addBookMark() {
        boolean ret = false;
        // Both branches build the same mark and differ only in where the chapter id and index come
        // from. Nothing is added, and false is returned, unless the left page is valid and of type
        // 0.
        if (this.mOrientation != 2) {
            if (this.mCurDoublePageInfo.isValid() && this.mCurDoublePageInfo.mLeftPage.getType() == 0) {
                BookMark bookMark = new BookMark();
                bookMark.mChapterId = this.mCurDoublePageInfo.mLeftPage.getTopTc().getChapterId();
                bookMark.mChapterIndex = this.mCurDoublePageInfo.mLeftPage.getTopTc().getChapterIndex();
                bookMark.mParagraph = this.mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph;
                bookMark.mWord = this.mCurDoublePageInfo.mLeftPage.getTopLine().mStart;
                TextParagraph tp = this.mCurDoublePageInfo.mLeftPage.getTopTc().getParagraph(this.mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph);
                if (tp.getType() != 10 && tp.getContent() != null) {
                    StringBuffer markStringBuffer = new StringBuffer();
                    int i = this.mCurDoublePageInfo.mLeftPage.getTopLine().mStart;
                    while (i < this.mCurDoublePageInfo.mLeftPage.getTopLine().mEnd + 1) {
                        WordUnit wordUnit = tp.getWordUnit(i);
                        if (wordUnit.mIsWord) {
                            markStringBuffer.append(wordUnit.mWord);
                        }
                        i++;
                    }
                    bookMark.mMarkText = markStringBuffer.toString();
                } else {
                    bookMark.mMarkText = "";
                }
                bookMark.mCreateTime = System.currentTimeMillis();
                bookMark.mModificationTime = System.currentTimeMillis();
                bookMark.mPercentage = this.mCurDoublePageInfo.mLeftPage.getPercentage() / this.mParser.getChapterSize();
                ret = ManagerBook.addBookMark(bookMark);
            }
        } else if (this.mCurDoublePageInfo.isValid() && this.mCurDoublePageInfo.mLeftPage.getType() == 0) {
            BookMark bookMark2 = new BookMark();
            bookMark2.mChapterId = this.mCurDoublePageInfo.getLeftTopChapterId();
            bookMark2.mChapterIndex = this.mCurDoublePageInfo.getLeftTopChapterIndex();
            bookMark2.mParagraph = this.mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph;
            bookMark2.mWord = this.mCurDoublePageInfo.mLeftPage.getTopLine().mStart;
            TextParagraph tp2 = this.mCurDoublePageInfo.mLeftPage.getTopTc().getParagraph(this.mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph);
            if (tp2.getType() != 10 && tp2.getContent() != null) {
                StringBuffer markStringBuffer2 = new StringBuffer();
                int i2 = this.mCurDoublePageInfo.mLeftPage.getTopLine().mStart;
                while (i2 < this.mCurDoublePageInfo.mLeftPage.getTopLine().mEnd + 1) {
                    WordUnit wordUnit2 = tp2.getWordUnit(i2);
                    if (wordUnit2.mIsWord) {
                        markStringBuffer2.append(wordUnit2.mWord);
                    }
                    i2++;
                }
                bookMark2.mMarkText = markStringBuffer2.toString();
            } else {
                bookMark2.mMarkText = "";
            }
            bookMark2.mCreateTime = System.currentTimeMillis();
            bookMark2.mModificationTime = System.currentTimeMillis();
            bookMark2.mPercentage = this.mCurDoublePageInfo.mLeftPage.getPercentage() / this.mParser.getChapterSize();
            ret = ManagerBook.addBookMark(bookMark2);
        }
        return ret;
    }

    @Override // com.netease.pris.book.manager.BookPageFactoryImpl
    public boolean deleteBookMarks() {
        boolean ret = false;
        boolean ret2 = false;
        if (this.mOrientation != 2) {
            if (this.mCurDoublePageInfo.isValid()) {
                ret = false;
            }
        } else if (this.mCurDoublePageInfo.isValid()) {
            ret = false;
            if (this.mCurDoublePageInfo.mRightPage.isValid()) {
                ret2 = false;
            }
        }
        return ret || ret2;
    }

    @Override // com.netease.pris.book.manager.BookPageFactoryImpl
    public boolean checkBookMark() {
        return checkBookMarkByDoublePageInfo(this.mCurDoublePageInfo);
    }

    private boolean checkBookMarkByDoublePageInfo(DoublePageInfo doublePageInfo) {
        boolean ret = false;
        if (this.mOrientation != 2) {
            if (doublePageInfo.isValid()) {
                ret = false;
            }
        } else if (doublePageInfo.isValid()) {
            ret = false;
            if (!ret && doublePageInfo.mRightPage.isValid()) {
                ret = false;
            }
        }
        return ret;
    }

    private void getCurPage(TextChapter tc, int paragraph, int word, boolean reLoad) throws IOException {
        if (this.mOrientation != 2) {
            // In single-page mode the previous and next slots start as copies of the current page.
            // Then the chapters after the bottom chapter and before the top chapter are loaded.
            getPageInfo(tc, this.mCurDoublePageInfo.mLeftPage, paragraph, word, this.mPageContentHeight, this.mParser.getChapterType() == 0);
            this.mPreDoublePageInfo.mLeftPage.assign(this.mCurDoublePageInfo.mLeftPage);
            this.mNextDoublePageInfo.mLeftPage.assign(this.mCurDoublePageInfo.mLeftPage);
            loadChapter(this.mParser.getNextSpineNavPoint(this.mCurDoublePageInfo.mLeftPage.getBottomTc().getChapterIndex()), reLoad, true);
            loadChapter(this.mParser.getPreSpineNavPoint(this.mCurDoublePageInfo.mLeftPage.getTopTc().getChapterIndex()), reLoad, true);
            return;
        }
        // Two pages side by side: the right page continues where the left one ends
        getPageInfo(tc, this.mCurDoublePageInfo.mLeftPage, paragraph, word, this.mPageContentHeight, this.mParser.getChapterType() == 0);
        TextChapter lastTc = this.mCurDoublePageInfo.mLeftPage.getBottomTc();
        // If the left page ends its chapter, the right page starts at paragraph 0, word 0 of the
        // next chapter. With no next chapter it is reset to empty.
        if (this.mCurDoublePageInfo.mLeftPage.isLastPage()) {
            TextChapter rightTc = loadChapter(this.mParser.getNextSpineNavPoint(lastTc.getChapterIndex()), reLoad, false);
            if (rightTc != null) {
                getPageInfo(rightTc, this.mCurDoublePageInfo.mRightPage, 0, 0, this.mPageContentHeight, this.mParser.getChapterType() == 0);
            } else {
                this.mCurDoublePageInfo.mRightPage.reset();
            }
        } else {
            int p = this.mCurDoublePageInfo.mLeftPage.getBottomLine().mParagraph;
            int l = this.mCurDoublePageInfo.mLeftPage.getBottomLine().mIndex;
            if (l == lastTc.getParagraph(p).getLineCount() - 1) {
                p++;
                l = 0;
            } else {
                l++;
            }
            getNextPageInfo(lastTc, this.mCurDoublePageInfo.mRightPage, p, l, this.mPageContentHeight, this.mParser.getChapterType() == 0);
        }
        // Copied only after both halves are filled, so the neighbouring slots start from the
        // complete spread.
        this.mPreDoublePageInfo.assign(this.mCurDoublePageInfo);
        this.mNextDoublePageInfo.assign(this.mCurDoublePageInfo);
        loadChapter(this.mParser.getNextSpineNavPoint(this.mCurDoublePageInfo.getRightTopChapterIndex()), reLoad, true);
        loadChapter(this.mParser.getPreSpineNavPoint(this.mCurDoublePageInfo.getLeftTopChapterIndex()), reLoad, true);
    }

    /**
     * Hit-tests a tap. Returns 1 for an image, storing its bitmap and rectangle; 0 for a comment
     * marker, storing its text and rectangle; -1 otherwise.
     */
    @Override // com.netease.pris.book.manager.BookPageFactoryImpl
    public int checkClickCommentOrPicture(float x, float y) {
        int ret = -1;
        float xoffset;
        float pageContentWidth;
        List<TextLine> lineList;
        if (this.mOrientation != 2) {
            if (!this.mCurDoublePageInfo.mLeftPage.isValid()) {
                return ret;
            }
            xoffset = this.mLeftPadding;
            pageContentWidth = this.mPageContentWidth;
            lineList = this.mCurDoublePageInfo.mLeftPage.getPageLines();
        } else {
            if (!this.mCurDoublePageInfo.isValid()) {
                return ret;
            }
            PageInfo pi;
            // In two-page mode a tap left of the page midpoint goes to the left page. An invalid
            // page under the tap yields -1.
            if (x < this.mPageWidth / 2) {
                pi = this.mCurDoublePageInfo.mLeftPage;
                if (!pi.isValid()) {
                    return ret;
                }
                xoffset = this.mLeftPadding;
            } else {
                pi = this.mCurDoublePageInfo.mRightPage;
                if (!pi.isValid()) {
                    return ret;
                }
                xoffset = (this.mPageWidth / 2) + this.mMiddlePadding;
            }
            // Each half gets half of the content width minus twice the middle padding: 1100 and 20
            // give 530.
            pageContentWidth = (this.mPageContentWidth - 2.0f * this.mMiddlePadding) / 2.0f;
            lineList = pi.getPageLines();
        }
        calcLineSpace(lineList);
        for (int i = 0; i < lineList.size(); i++) {
            TextLine tl = lineList.get(i);
            TextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
            if (tp.getType() == 10) {
                RectF lineRect = new RectF();
                float left = 0.0f;
                float right = 0.0f;
                float top = 0.0f;
                float bottom = 0.0f;
                if (tp.isImagePage()) {
                    // A full-page image is centred on the whole page, not the content area:
                    // 800x1000 on 1200x1600 spans 200..1000 and 300..1300.
                    left = (this.mPageWidth - tl.mActualImageWidth) / 2.0f;
                    right = left + tl.mActualImageWidth;
                    top = (this.mPageHeight - tl.mActualImageHeight) / 2.0f;
                    bottom = top + tl.mActualImageHeight;
                } else {
                    // An inline image is centred horizontally in its column, starting from the
                    // line's left edge.
                    left = (tl.mLeft + xoffset) + ((pageContentWidth - tl.mActualImageWidth) / 2.0f);
                    right = left + tl.mActualImageWidth;
                    top = tl.mTop;
                    // The bottom is clamped to the bottom padding, so the part of a tall image
                    // below the text area is not tappable.
                    if (tl.mTop + tl.mHeight > this.mPageHeight - this.mBottomPadding) {
                        bottom = this.mPageHeight - this.mBottomPadding;
                    } else {
                        bottom = top + tl.mHeight;
                    }
                }
                lineRect.set(left, top, right, bottom);
                if (lineRect.contains(x, y)) {
                    // These stay set until clearSelectBitmap() and clearComment() are called.
                    this.mSelectBitmap = this.mParser.getOriginalImage(tp.getImageHref());
                    this.mSelectBitmapRect = new Rect((int) left, (int) top, (int) right, (int) bottom);
                    this.mSelectBitmapIsClip = tp.isClip();
                    return 1;
                }
            }
            // Walks the line's units left to right, adding width plus gap for each. Only non-word
            // units, the comment markers, are hit-tested.
            float unitX = tl.mLeft + xoffset;
            int count = tp.getWordUnitCount();
            // Also bounded by the unit count, so a line whose mEnd runs past the paragraph's units
            // stops early.
            for (int j = tl.mStart; j <= tl.mEnd && j < count; j++) {
                WordUnit wordUnit = tp.getWordUnit(j);
                if (wordUnit.mIsWord) {
                    unitX += wordUnit.mWidth;
                    unitX += tl.mWordGap;
                } else {
                    RectF rect = new RectF();
                    rect.set(unitX, tl.mTop, wordUnit.mWidth + unitX, tl.mTop + tl.mHeight);
                    if (rect.contains(x, y)) {
                        this.mCommentContent = tp.getCommentContent(wordUnit.mCommentIndex);
                        this.mCommentRect = new Rect();
                        // The comment icon is centred vertically in the line: top 100, height 40,
                        // icon 24 give 108. mCommentBitmap must be set before any tap reaches a
                        // marker.
                        int top2 = (int) (tl.mTop + ((tl.mHeight - this.mCommentBitmap.getHeight()) / 2.0f));
                        this.mCommentRect.set((int) unitX, top2, (int) (wordUnit.mWidth + unitX), this.mCommentBitmap.getHeight() + top2);
                        return 0;
                    }
                    unitX += wordUnit.mWidth;
                    unitX += tl.mWordGap;
                }
            }
        }
        return ret;
    }

    @Override // com.netease.pris.book.manager.BookPageFactoryImpl
    public String getCommentContent() {
        return this.mCommentContent;
    }

    @Override // com.netease.pris.book.manager.BookPageFactoryImpl
    public Rect getCommentRect() {
        return this.mCommentRect;
    }

    @Override // com.netease.pris.book.manager.BookPageFactoryImpl
    public void clearComment() {
        this.mCommentContent = null;
        this.mCommentRect = null;
        this.mSelectBitmapIsClip = false;
    }

    @Override // com.netease.pris.book.manager.BookPageFactoryImpl
    public Bitmap getSelectBitmap() {
        return this.mSelectBitmap;
    }

    @Override // com.netease.pris.book.manager.BookPageFactoryImpl
    public void clearSelectBitmap() {
        this.mSelectBitmap = null;
        this.mSelectBitmapRect = null;
    }

    @Override // com.netease.pris.book.manager.BookPageFactoryImpl
    public Rect getSelectBitmapRect() {
        return this.mSelectBitmapRect;
    }

    @Override // com.netease.pris.book.manager.BookPageFactoryImpl
    public boolean isSelectBitmapClip() {
        return this.mSelectBitmapIsClip;
    }

    /**
     * Whole-book progress. A null page means the current left page, and an invalid page gives 0.
     * Chapter 3 of 10 at 0.5 through gives 0.3 + 0.05 = 0.35.
     */
    public float getPercentage(PageInfo pi) {
        PageInfo pi2;
        float res = 0.0f;
        if (pi == null) {
            pi2 = this.mCurDoublePageInfo.mLeftPage;
        } else {
            pi2 = pi;
        }
        if (pi2.isValid()) {
            res = ((float) pi2.getTopTc().getChapterIndex() / this.mParser.getChapterSize()) + (pi2.getPercentage() / this.mParser.getChapterSize());
        }
        return res;
    }

    @Override // com.netease.pris.book.manager.BookPageFactoryImpl
    public float getPercentage() {
        return getPercentage(null);
    }

    /**
     * Same formula for an arbitrary position within a chapter.
     */
    public float getPercentage(TextChapter chapter, int paragraph, int word) {
        float res = (float) chapter.getChapterIndex() / this.mParser.getChapterSize();
        return res + (chapter.getPercentage(paragraph, word) / this.mParser.getChapterSize());
    }

    @Override // com.netease.pris.book.manager.BookPageFactoryImpl
    public boolean isFirstPage() {
        // An invalid spread also counts as the first page.
        if (!this.mCurDoublePageInfo.isValid() || (this.mCurDoublePageInfo.getLeftTopChapterIndex() == 0 && this.mCurDoublePageInfo.isFirstPage())) {
            return true;
        }
        return false;
    }

    @Override // com.netease.pris.book.manager.BookPageFactoryImpl
    public boolean isLastPage() {
        // An invalid spread counts as the last page.
        boolean res = true;
        if (this.mCurDoublePageInfo.isValid()) {
            if (this.mOrientation != 2) {
                if (this.mCurDoublePageInfo.mLeftPage.getBottomTc().getChapterIndex() != this.mParser.getChapterSize() - 1 || !this.mCurDoublePageInfo.mLeftPage.isLastPage()) {
                    res = false;
                }
            } else if (!this.mCurDoublePageInfo.mRightPage.isValid() || (this.mCurDoublePageInfo.getRightTopChapterIndex() == this.mParser.getChapterSize() - 1 && this.mCurDoublePageInfo.isLastPage())) {
                res = true;
            } else {
                res = false;
            }
        }
        return res;
    }
}

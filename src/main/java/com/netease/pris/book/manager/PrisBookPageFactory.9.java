package com.netease.pris.book.manager;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import com.netease.pris.book.model.BookTag;
import com.netease.pris.book.model.PrisDoublePageInfo;
import com.netease.pris.book.model.PrisPageInfo;
import com.netease.pris.book.model.PrisTextLine;
import com.netease.pris.book.model.PrisTextParagraph;
import java.util.List;

public class PrisBookPageFactory implements BookPageFactoryImpl {

    private boolean             mEditTagInfo;
    private BookTag             mTagInfo;
    private List<RectF>         mMarkRects;
    private Drawable            mLeftCursor;
    private Drawable            mRightCursor;
    private boolean             mLeftCursorMove;
    private boolean             mRightCursorMove;
    private int                 mOrientation;
    private boolean             mIsNight;
    private PrisDoublePageInfo  mCurDoublePageInfo;
    private float               mLeftPadding;
    private float               mMiddlePadding;
    private float               mRightPadding;
    private int                 mPageWidth;

    /**
     * 绘制一页中各行所在段落的边框
     * @param canvas
     * @param lineList 页中的行
     * @param type 0:单页, 1:左页, 2:右页
     * @param contentWidth 页面内容宽度
     * @param offset 图片、表格等行的横向偏移
     */
    private void drawBorder(Canvas canvas, List<PrisTextLine> lineList, int type, float contentWidth, float offset) {
        // Type 2 (right page) starts after half the page plus the middle gap. Example: width 1080,
        // middle padding 20 gives 560. The halving is integer division, so an odd width loses half
        // a pixel.
        float xoffset = 0;
        switch(type) {
            case 0:
                xoffset = mLeftPadding;
                break;
            case 1:
                xoffset = mLeftPadding;
                break;
            case 2:
                xoffset = mPageWidth / 2 + mMiddlePadding;
                break;
        }
        // 左右边框按段落合并后绘制
        Paint lPaint = new Paint();
        PrisTextParagraph prepLeftTp = null;
        PrisTextLine firstLeftTl = null;
        PrisTextLine lastLeftTl = null;
        PrisTextParagraph prepRightTp = null;
        PrisTextLine firstRightTl = null;
        PrisTextLine lastRightTl = null;
        for(int i = 0; i < lineList.size(); i++) {
            PrisTextLine tl = lineList.get(i);
            PrisTextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
            switch (tp.getType()) {
            case 0:
            case 15:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 38: {
                // 高度为0的行不绘制边框
                if(tl.mHeight > 0) {
                    float marginLeft = 0;
                    if(tp.getCssStyle(mIsNight).isSetMarginLeft()) {
                        marginLeft = tp.getCssStyle(mIsNight).getMarginLeftSize();
                    }
                    float marginRight = 0;
                    if(tp.getCssStyle(mIsNight).isSetMarginRight()) {
                        marginRight = tp.getCssStyle(mIsNight).getMarginRightSize();
                    }
                    if(tl.mIsFirstLine && tp.getCssStyle(mIsNight).isSetBorderTopWidth()) {
                        float left = xoffset + marginLeft;
                        // The top border sits fully above the line's gap and padding. Example:
                        // mTop 100, gap 4, padding 6, border 2 gives a band from 88 to 90.
                        float top = tl.mTop
                                  - tl.mLineSpaceTopGap
                                  - tl.mPaddingTop
                                  - tl.mBorderTopWidth;
                        float width = contentWidth - marginLeft - marginRight;
                        float height = tl.mBorderTopWidth;
                        lPaint.setColor(tp.getCssStyle(mIsNight).getBorderTopColor());
                        RectF rectF = new RectF(left, top, left + width, top + height);
                        int borderTopStyle = tp.getCssStyle(mIsNight).getBorderTopStyle();
                        drawBorderByRectAndStyle(canvas, lPaint, rectF, 0, borderTopStyle);
                        // reset() is needed after every border because the dashed style leaves the
                        // paint in STROKE mode with a path effect, which would turn later solid
                        // borders into dashed outlines.
                        lPaint.reset();
                    }
                    if(tl.mIsLastLine && tp.getCssStyle(mIsNight).isSetBorderBottomWidth()) {
                        float left = xoffset + marginLeft;
                        // The bottom border starts just below the line's gap and padding and grows
                        // downward by its own width.
                        float top = tl.mTop
                                  + tl.mHeight
                                  + tl.mLineSpaceBottomGap
                                  + tl.mPaddingBottom;
                        float width = contentWidth - marginLeft - marginRight;
                        float height = tl.mBorderBottomWidth;
                        lPaint.setColor(tp.getCssStyle(mIsNight).getBorderBottomColor());
                        RectF rectF = new RectF(left, top, left + width, top + height);
                        int borderBottomStyle = tp.getCssStyle(mIsNight).getBorderBottomStyle();
                        drawBorderByRectAndStyle(canvas, lPaint, rectF, 0, borderBottomStyle);
                        lPaint.reset();
                    }
                    // Left and right borders are merged per paragraph: consecutive drawable lines
                    // of the same paragraph (same object, compared by identity) extend one run,
                    // and a different paragraph flushes the run before a new one starts. Lines of
                    // other paragraph types are ignored and do not flush.
                    if(prepLeftTp == null) {
                        if(tp.getCssStyle(mIsNight).isSetBorderLeftWidth()) {
                            prepLeftTp = tp;
                            firstLeftTl = tl;
                            lastLeftTl =  tl;
                        }
                    } else if(tp == prepLeftTp) {
                        lastLeftTl =  tl;
                    } else {
                        drawLeftBorder(prepLeftTp, firstLeftTl, lastLeftTl, canvas, lPaint, xoffset);
                        lPaint.reset();
                        prepLeftTp = null;
                        firstLeftTl = null;
                        lastLeftTl =  null;
                        if(tp.getCssStyle(mIsNight).isSetBorderLeftWidth()) {
                            prepLeftTp = tp;
                            firstLeftTl = tl;
                            lastLeftTl =  tl;
                        }
                    }
                    if(prepRightTp == null) {
                        if(tp.getCssStyle(mIsNight).isSetBorderRightWidth()) {
                            prepRightTp = tp;
                            firstRightTl = tl;
                            lastRightTl =  tl;
                        }
                    } else if(tp == prepRightTp) {
                        lastRightTl =  tl;
                    } else {
                        drawRightBorder(prepRightTp, firstRightTl, lastRightTl, canvas, lPaint, xoffset, contentWidth);
                        lPaint.reset();
                        prepRightTp = null;
                        firstRightTl = null;
                        lastRightTl =  null;
                        if(tp.getCssStyle(mIsNight).isSetBorderRightWidth()) {
                            prepRightTp = tp;
                            firstRightTl = tl;
                            lastRightTl =  tl;
                        }
                    }
                    break;
                } else {
                    // Zero-height lines are skipped without touching the pending left/right runs,
                    // so they never split one paragraph's side border into two pieces.
                    continue;
                }
            }
            // Type 39 rows are bordered on their own box (offset plus mLeft, mWidth) rather than
            // the content width minus margins. Top and bottom borders are drawn on every such row,
            // not only on a paragraph's first or last line, and these rows never join a
            // side-border run.
            case 39: {
                // 高度为0的行不绘制边框
                if(tl.mHeight > 0) {
                    if(tp.getCssStyle(mIsNight).isSetBorderTopWidth()) {
                        float left = offset + tl.mLeft;
                        float top = tl.mTop
                                  - tl.mLineSpaceTopGap
                                  - tl.mPaddingTop
                                  - tl.mBorderTopWidth;
                        float width = tl.mWidth;
                        float height = tl.mBorderTopWidth;
                        lPaint.setColor(tp.getCssStyle(mIsNight).getBorderTopColor());
                        RectF rectF = new RectF(left, top, left + width, top + height);
                        int borderTopStyle = tp.getCssStyle(mIsNight).getBorderTopStyle();
                        drawBorderByRectAndStyle(canvas, lPaint, rectF, 0, borderTopStyle);
                        lPaint.reset();
                    }
                    if(tp.getCssStyle(mIsNight).isSetBorderBottomWidth()) {
                        float left = offset + tl.mLeft;
                        float top = tl.mTop
                                  + tl.mHeight
                                  + tl.mLineSpaceBottomGap
                                  + tl.mPaddingBottom;
                        float width = tl.mWidth;
                        float height = tl.mBorderBottomWidth;
                        lPaint.setColor(tp.getCssStyle(mIsNight).getBorderBottomColor());
                        RectF rectF = new RectF(left, top, left + width, top + height);
                        int borderBottomStyle = tp.getCssStyle(mIsNight).getBorderBottomStyle();
                        drawBorderByRectAndStyle(canvas, lPaint, rectF, 0, borderBottomStyle);
                        lPaint.reset();
                    }
                } else {
                    continue;
                }
                break;
            }
            }
        }
        // A run still open when the lines end is drawn here; without this the last paragraph on
        // the page would get no side borders.
        if (prepLeftTp != null) {
            drawLeftBorder(prepLeftTp, firstLeftTl, lastLeftTl, canvas, lPaint, xoffset);
            lPaint.reset();
        }
        if (prepRightTp != null) {
            drawRightBorder(prepRightTp, firstRightTl, lastRightTl, canvas, lPaint, xoffset, contentWidth);
            lPaint.reset();
        }
    }

    private void drawLeftBorder(PrisTextParagraph prepLeftTp, PrisTextLine firstLeftTl, PrisTextLine lastLeftTl,
            Canvas canvas, Paint lPaint, float xoffset) {
        float marginLeft = prepLeftTp.getCssStyle(mIsNight).isSetMarginLeft()
                         ? prepLeftTp.getCssStyle(mIsNight).getMarginLeftSize() : 0;
        float left = xoffset + marginLeft;
        float top;
        // Only a paragraph's real first line stretches the side border up over padding, gap and
        // top border. A run that starts mid-paragraph, as after a page break, starts at the line
        // top so the border looks continuous across pages.
        if(firstLeftTl.mIsFirstLine) {
            top = firstLeftTl.mTop
                - firstLeftTl.mLineSpaceTopGap
                - firstLeftTl.mPaddingTop
                - firstLeftTl.mBorderTopWidth;
        } else {
            top = firstLeftTl.mTop;
        }
        float width = prepLeftTp.getCssStyle(mIsNight).getBorderLeftWidth();
        float bottom;
        // Likewise only the real last line extends the side border down through gap, padding and
        // bottom border; otherwise it ends at the line bottom.
        if(lastLeftTl.mIsLastLine) {
            bottom = lastLeftTl.mTop
                   + lastLeftTl.mHeight
                   + lastLeftTl.mLineSpaceBottomGap
                   + lastLeftTl.mPaddingBottom
                   + lastLeftTl.mBorderBottomWidth;
        } else {
            bottom = lastLeftTl.mTop + lastLeftTl.mHeight;
        }
        lPaint.setColor(prepLeftTp.getCssStyle(mIsNight).getBorderLeftColor());
        RectF rectF = new RectF(left, top, left + width, bottom);
        int borderLeftStyle = prepLeftTp.getCssStyle(mIsNight).getBorderLeftStyle();
        drawBorderByRectAndStyle(canvas, lPaint, rectF, 1, borderLeftStyle);
    }

    private void drawRightBorder(PrisTextParagraph prepRightTp, PrisTextLine firstRightTl, PrisTextLine lastRightTl,
            Canvas canvas, Paint lPaint, float xoffset, float contentWidth) {
        float width = prepRightTp.getCssStyle(mIsNight).getBorderRightWidth();
        float marginRight = prepRightTp.getCssStyle(mIsNight).isSetMarginRight()
                          ? prepRightTp.getCssStyle(mIsNight).getMarginRightSize() : 0;
        // The right border is placed inside the right margin. Example: xoffset 40, content 1000,
        // margin 16, width 3 gives left 1021, right 1024.
        float left = xoffset
                   + contentWidth
                   - marginRight
                   - width;
        float top;
        if(firstRightTl.mIsFirstLine) {
            top = firstRightTl.mTop
                - firstRightTl.mLineSpaceTopGap
                - firstRightTl.mPaddingTop
                - firstRightTl.mBorderTopWidth;
        } else {
            top = firstRightTl.mTop;
        }
        float bottom;
        if(lastRightTl.mIsLastLine) {
            bottom = lastRightTl.mTop
                   + lastRightTl.mHeight
                   + lastRightTl.mLineSpaceBottomGap
                   + lastRightTl.mPaddingBottom
                   + lastRightTl.mBorderBottomWidth;
        } else {
            bottom = lastRightTl.mTop + lastRightTl.mHeight;
        }
        lPaint.setColor(prepRightTp.getCssStyle(mIsNight).getBorderRightColor());
        RectF rectF = new RectF(left, top, left + width, bottom);
        int borderRightStyle = prepRightTp.getCssStyle(mIsNight).getBorderRightStyle();
        drawBorderByRectAndStyle(canvas, lPaint, rectF, 1, borderRightStyle);
    }

    /**
     * @param direction 0:横向, 1:纵向
     * @param style 8:虚线, 16:实线, 32:双线, 其他不绘制
     */
    private void drawBorderByRectAndStyle(Canvas canvas, Paint p, RectF rectF, int direction, int style) {
        switch(style) {
        case 8:
            p.setStyle(Paint.Style.STROKE);
            // Dash pattern: 10 on, 5 off, repeated, with a phase of 1.
            PathEffect effects = new DashPathEffect(new float[] { 
                    10, 5, 10, 5 
            }, 1);
            p.setPathEffect(effects);
            if(direction == 0) {
                // Android strokes are centred on the path, so a dashed horizontal border spans
                // rect.top plus or minus half its thickness, not the rect itself. Vertical dashes
                // are likewise centred on rect.left.
                p.setStrokeWidth(rectF.bottom - rectF.top);
                canvas.drawLine(rectF.left, rectF.top, rectF.right, rectF.top, p);
            } else if(direction == 1) {
                p.setStrokeWidth(rectF.right - rectF.left);
                canvas.drawLine(rectF.left, rectF.top, rectF.left, rectF.bottom, p);
            }
            break;
        case 16:
            canvas.drawRect(rectF, p);
            break;
        case 32:
            if(direction == 0) {
                // Double lines split the thickness into thirds, with line, gap, line. Example: a 3
                // px border gives two 1 px lines with a 1 px gap. Below 3 px the lines become
                // fractional.
                float oneLineHeight = (rectF.bottom - rectF.top) / 3;
                canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.top + oneLineHeight, p);
                canvas.drawRect(rectF.left, rectF.bottom - oneLineHeight, rectF.right, rectF.bottom, p);
            } else if(direction == 1) {
                float oneLineWidth = (rectF.right - rectF.left) / 3;
                canvas.drawRect(rectF.left, rectF.top, rectF.left + oneLineWidth, rectF.bottom, p);
                canvas.drawRect(rectF.right - oneLineWidth, rectF.top, rectF.right, rectF.bottom, p);
            }
            break;
        }
    }

    @Override
    public boolean checkInMarkArea(float x, float y) {
        // 验证是否在坐标图标范围内
        boolean result = false;
        if (mMarkRects.size() > 0) {
            Rect rect = mLeftCursor.getBounds();
            int width = rect.width();
            int height = rect.height();
            // The left cursor's hit area is widened by half its width on each side and half its
            // height upward. The right cursor gets the same widening sideways but downward, using
            // the left cursor's size.
            rect.left -= width / 2;
            rect.right += width / 2;
            rect.top -= height / 2;
            if (rect.contains((int) x, (int) y)) {
                // Which cursor, if either, is being dragged is recorded here. A touch on the
                // highlighted text itself clears both flags and still returns true.
                mLeftCursorMove = true;
                mRightCursorMove = false;
                return true;
            }
            rect = mRightCursor.getBounds();
            rect.left -= width / 2;
            rect.right += width / 2;
            rect.bottom += height / 2;
            if (rect.contains((int) x, (int) y)) {
                mLeftCursorMove = false;
                mRightCursorMove = true;
                return true;
            }
            for (RectF r : mMarkRects) {
                // Each mark rectangle is grown 2 px vertically before the test so thin lines are
                // easier to hit.
                r.top -= 2;
                r.bottom += 2;
                if (r.contains(x, y)) {
                    mLeftCursorMove = false;
                    mRightCursorMove = false;
                    return true;
                }
            }
        }
        return result;
    }

    @Override
    public Rect getMarkBlockRect() {
        // With no marks this returns an all-zero rect. Otherwise it is the union of all mark rects
        // with coordinates truncated to int.
        Rect rect = new Rect();
        if (mMarkRects.size() > 0) {
            for (int i = 0; i < mMarkRects.size(); i++) {
                RectF rectF = mMarkRects.get(i);
                if(i == 0) {
                    rect.left = (int)rectF.left;
                    rect.top = (int)rectF.top;
                    rect.right = (int)rectF.right;
                    rect.bottom = (int)rectF.bottom;
                } else {
                    if(rect.top > rectF.top) {
                        rect.top = (int)rectF.top;
                    }
                    if(rect.left > rectF.left) {
                        rect.left = (int)rectF.left;
                    }
                    if(rect.right < rectF.right) {
                        rect.right = (int)rectF.right;
                    }
                    if(rect.bottom < rectF.bottom) {
                        rect.bottom = (int)rectF.bottom;
                    }
                }
            }
            // Outside tag editing the block also reaches down to the right cursor so that cursor
            // is part of the region.
            if(!mEditTagInfo) {
                // 非编辑状态时包含右侧游标
                if(mRightCursor.getBounds().bottom > rect.bottom) {
                    rect.bottom = mRightCursor.getBounds().bottom;
                }
            }
        }
        return rect;
    }
    
    /**
     * 
     * 检查老版本书签
     * 
     * @param x 点击位置
     * @param y 点击位置
     * @return 0:没找到,2:点在书签高亮范围内,3:点在书签图标围内 
     */
    @Override
    public int checkMarkForOldTag(float x, float y) {
        int result = 0;
        // Orientation 2 is the two-page layout. Every other value is treated as a single page
        // using only mLeftPage.
        if(mOrientation != 2) {
            // 单页..
            if(mCurDoublePageInfo.mLeftPage.isValid()) {
                float xoffset = mLeftPadding;
                RectF rect = new RectF();
                RectF iconRect = new RectF();
                List<BookTag> btList = mCurDoublePageInfo.mLeftPage.getBookTags();
                List<PrisTextLine> lineList = mCurDoublePageInfo.mLeftPage.getPageLines();
                calcLineSpace(lineList);
                for(BookTag bt:btList) {
                    List<PrisTextLine> tlList = mCurDoublePageInfo.mLeftPage.getTextLines(bt);
                    for(int i = 0; i < tlList.size(); i++) {
                        PrisTextLine tl = tlList.get(i);
                        PrisTextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
                        rect.left = tl.mLeft + xoffset;
                        rect.right = rect.left + tl.mWidth;
                        rect.top = tl.mTop;
                        rect.bottom = rect.top + tl.mHeight;
                        // The line's box is trimmed to the tag's start: each unit before
                        // mUnitBegin removes its width plus one word gap. Example: a line starting
                        // at unit 10 with the tag starting at 13 drops units 10 to 12 and three
                        // gaps.
                        if(bt.mBeginParagraph == tl.mParagraph && bt.mUnitBegin > tl.mStart) {
                            for(int j = 0; j < (bt.mUnitBegin - tl.mStart); j++) {
                                rect.left += tp.getWordUnit(tl.mStart + j).mWidth;
                                rect.left += tl.mWordGap;
                            }
                        }
                        // The tail is trimmed after mUnitEnd up to mEnd inclusive. Example: mStart
                        // 10, mEnd 20, mUnitEnd 17 removes units 18, 19 and 20.
                        if(bt.mEndParagraph == tl.mParagraph && bt.mUnitEnd < tl.mEnd) {
                            for(int j = (bt.mUnitEnd - tl.mStart) + 1; j <= (tl.mEnd - tl.mStart); j++) {
                                rect.right -= tp.getWordUnit(tl.mStart + j).mWidth;
                                rect.right -= tl.mWordGap;
                            }
                        }
                        // The tag icon is tested only on the tag's first line and only when it has
                        // mark text. It fills the right margin and is half a line taller above and
                        // below. Because it is tested before the text box, a hit on both reports
                        // 3.
                        if(i == 0 && bt.mMarkText != null && bt.mMarkText.length() > 0) {
                            iconRect.set((mPageWidth - mRightPadding), rect.top - rect.height() / 2, mPageWidth, rect.bottom + rect.height() / 2);
                            if(iconRect.contains(x, y)) {
                                result = 3;
                                // Either kind of hit selects this tag and enters edit mode. Later
                                // tags are not checked, so the first match in list order wins.
                                mTagInfo = bt;
                                mEditTagInfo = true;
                                break;
                            }
                        }
                        if(rect.contains(x, y)) {
                            result = 2;
                            mTagInfo = bt;
                            mEditTagInfo = true;
                            break;
                        }
                    }
                    if(result != 0) {
                        break;
                    }
                }
            }
        } else {
            // 双页..
            if(mCurDoublePageInfo.isValid()) {
                PrisPageInfo pi;
                float xoffset;
                int iconx;
                int iconw;
                // The tapped half of the screen picks the page. If that page is invalid the result
                // is 0 even when the other page is valid.
                if(x < (mPageWidth / 2)) {
                    pi = mCurDoublePageInfo.mLeftPage;
                    if(!pi.isValid()) {
                        return result;
                    }
                    xoffset = mLeftPadding;
                    // On the left page of a spread the icon column is the middle padding just left
                    // of the centre line. On the right page it is the right padding.
                    iconx = mPageWidth / 2 - (int)mMiddlePadding;
                    iconw = (int)mMiddlePadding;
                } else {
                    pi = mCurDoublePageInfo.mRightPage;
                    if(!pi.isValid()) {
                        return result;
                    }
                    xoffset = mPageWidth / 2 + mMiddlePadding;
                    iconx = mPageWidth - (int)mRightPadding;
                    iconw = (int)mRightPadding;
                }
                RectF rect = new RectF();
                RectF iconRect = new RectF();
                List<BookTag> btList = pi.getBookTags();
                List<PrisTextLine> lineList = pi.getPageLines();
                calcLineSpace(lineList);
                for(BookTag bt:btList) {
                    List<PrisTextLine> tlList = pi.getTextLines(bt);
                    for(int i = 0; i < tlList.size(); i++) {
                        PrisTextLine tl = tlList.get(i);
                        PrisTextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
                        rect.left = tl.mLeft + xoffset;
                        rect.right = rect.left + tl.mWidth;
                        rect.top = tl.mTop;
                        rect.bottom = rect.top + tl.mHeight;
                        if(bt.mBeginParagraph == tl.mParagraph && bt.mUnitBegin > tl.mStart) {
                            for(int j = 0; j < (bt.mUnitBegin - tl.mStart); j++) {
                                rect.left += tp.getWordUnit(tl.mStart + j).mWidth;
                                rect.left += tl.mWordGap;
                            }
                        }
                        if(bt.mEndParagraph == tl.mParagraph && bt.mUnitEnd < tl.mEnd) {
                            for(int j = (bt.mUnitEnd - tl.mStart) + 1; j <= (tl.mEnd - tl.mStart); j++) {
                                rect.right -= tp.getWordUnit(tl.mStart + j).mWidth;
                                rect.right -= tl.mWordGap;
                            }
                        }
                        if(i == 0 && bt.mMarkText != null && bt.mMarkText.length() > 0) {
                            iconRect.set(iconx, rect.top - rect.height() / 2, iconx + iconw, rect.bottom + rect.height() / 2);
                            if(iconRect.contains(x, y)) {
                                result = 3;
                                mTagInfo = bt;
                                mEditTagInfo = true;
                                break;
                            }
                        }
                        if(rect.contains(x, y)) {
                            result = 2;
                            mTagInfo = bt;
                            mEditTagInfo = true;
                            break;
                        }
                    }
                    if(result != 0) {
                        break;
                    }
                }
            }
        }
        return result;
    }
}

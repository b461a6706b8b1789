package com.netease.pris.book.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import com.netease.pris.book.model.DoublePageInfo;
import com.netease.pris.book.model.NavPoint;
import com.netease.pris.book.model.PageInfo;
import com.netease.pris.book.model.TextChapter;
import com.netease.pris.book.model.TextLine;
import com.netease.pris.book.model.TextParagraph;
import com.netease.pris.book.model.WordUnit;
import java.util.HashMap;
import java.util.List;

public class BookPageFactory implements BookPageFactoryImpl {

    private Context mContext;

    private int mPageWidth;
    private int mPageHeight;
    private int mOrientation;

    private float mLeftPadding;
    private float mTopPadding;
    private float mBottomPadding;
    private float mMiddlePadding;
    private float mPageContentWidth;

    private Paint mPaint;

    private float mTitlePageLeftPadding;
    private float mTitlePageTopPadding;
    private float mTitlePageLineGap;
    private float mTitlePageBottomPadding;

    private Bitmap mCommentBitmap;

    private Bitmap mLiDotBitmap;
    private int mLiDotBitmapWidth;

    private Drawable mLeftPageBg;
    private Drawable mRightPageBg;
    private int mTitlePageBg;

    private int mTextColor;
    private int mLeftBtnColor;
    private int mRightBtnColor;

    private DoublePageInfo mCurDoublePageInfo;
    private IParser mParser;

    private RectF mLeftLeftBtnRect;
    private RectF mLeftRightBtnRect;

    private RectF mRightLeftBtnRect;
    private RectF mRightRightBtnRect;

    private Drawable mLeftBtnNormal;
    private Drawable mLeftBtnPress;
    private Drawable mRightBtnNormal;
    private Drawable mRightBtnPress;

    private Drawable mMidLine;

    private boolean mLeftLeftBtnPressed;
    private boolean mLeftRightBtnPressed;
    private boolean mRightLeftBtnPressed;
    private boolean mRightRightBtnPressed;

    private HashMap<String, LoadChapterTask> mTaskMap;

    @Override
    public boolean goToReadableChapter(boolean forward) {
        boolean result = false;
        TextChapter tc = null;
        try {
            // Portrait shows one page, so the search starts from the left page's bottom chapter
            // when going forward and from its top chapter when going back.
            if (mOrientation != Configuration.ORIENTATION_LANDSCAPE
                    && mCurDoublePageInfo.isValid()
            ) {
                // Walks the spine one nav point at a time and stops at the first chapter of type
                // 0. Cached chapters are reused and only missing ones are parsed. If the spine
                // runs out first, tc holds the last one tried or null, and the check after the
                // loop leaves the position unchanged.
                if (forward) {
                    for (NavPoint point = mParser.getNextSpineNavPoint(mCurDoublePageInfo.mLeftPage.getBottomTc().getChapterIndex());
                         point != null;
                         point = mParser.getNextSpineNavPoint(point.Order)) {
                        tc = getChapterFromCache(point.ChapterId);
                        if (tc == null) {
                            tc = parseChapter(point, false);
                        }
                        if (tc != null && tc.getType() == 0) {
                            break;
                        }
                    }
                } else {
                    for (NavPoint point = mParser.getPreSpineNavPoint(mCurDoublePageInfo.mLeftPage.getTopTc().getChapterIndex());
                         point != null;
                         point = mParser.getPreSpineNavPoint(point.Order)) {
                        tc = getChapterFromCache(point.ChapterId);
                        if (tc == null) {
                            tc = parseChapter(point, false);
                        }
                        if (tc != null && tc.getType() == 0) {
                            break;
                        }
                    }
                }
                // The order matters: tags are cleared before the chapter is cached, any pending
                // load task for it is dropped, then it is laid out before its tags are reloaded
                // and the page at offset 0 is chosen.
                if (tc != null && tc.getType() == 0) {
                    tc.clearBookTags();
                    addChapterToCache(tc);
                    mTaskMap.remove(tc.getChapterId());
                    layoutChapter(tc);
                    loadBookTags(tc);
                    getCurPage(tc, 0, 0, false);
                    result = true;
                }
            } else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE
                    && mCurDoublePageInfo.isValid()) {
                // Landscape starts from the left page's top chapter in both directions.
                if (forward) {
                    for (NavPoint point = mParser.getNextSpineNavPoint(mCurDoublePageInfo.getLeftTopChapterIndex());
                         point != null;
                         point = mParser.getNextSpineNavPoint(point.Order)) {
                        tc = getChapterFromCache(point.ChapterId);
                        if (tc == null) {
                            tc = parseChapter(point, false);
                        }
                        if (tc != null && tc.getType() == 0) {
                            break;
                        }
                    }
                } else {
                    for (NavPoint point = mParser.getPreSpineNavPoint(mCurDoublePageInfo.getLeftTopChapterIndex());
                         point != null;
                         point = mParser.getPreSpineNavPoint(point.Order)) {
                        tc = getChapterFromCache(point.ChapterId);
                        if (tc == null) {
                            tc = parseChapter(point, false);
                        }
                        if (tc != null && tc.getType() == 0) {
                            break;
                        }
                    }
                }
                if (tc != null && tc.getType() == 0) {
                    tc.clearBookTags();
                    addChapterToCache(tc);
                    mTaskMap.remove(tc.getChapterId());
                    layoutChapter(tc);
                    loadBookTags(tc);
                    getCurPage(tc, 0, 0, false);
                    result = true;
                }

            }
        } catch (Exception e) {
            // Any failure is only logged, and the method returns false.
            Log.e("BookPageFactory", "goToReadableChapter error : " + e.getMessage());
        }
        return result;
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            // Portrait draws only the left page across the full content width. Landscape draws
            // both halves.
            if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
                onDraw(canvas, mCurDoublePageInfo.mLeftPage, mCurDoublePageInfo);
            } else {
                onDraw(canvas, mCurDoublePageInfo);
            }
        } catch (Exception e) {
            Log.e("BookPageFactory", "onDraw err = " + e.getMessage());
        }
    }

    private void onDraw(Canvas canvas, PageInfo pi, DoublePageInfo aDoublePageInfo) {

        if (canvas != null) {
            // A null page falls back to the current left page and its double-page info together,
            // so the two stay consistent.
            if (pi == null) {
                pi = mCurDoublePageInfo.mLeftPage;
                aDoublePageInfo = mCurDoublePageInfo;
            }

            drawBackgroud(canvas);

            // mLeftPadding is the horizontal start that drawPage receives as x.
            float y = mLeftPadding;
            float contentWidth = mPageContentWidth;
            drawPage(canvas, pi, 0, y, contentWidth, aDoublePageInfo);
            drawTagCursor(canvas);
        }

    }

    private void onDraw(Canvas canvas, DoublePageInfo aDoublePageInfo) {

        if (canvas != null) {
            if (aDoublePageInfo == null) {
                aDoublePageInfo = mCurDoublePageInfo;
            }

            drawBackgroud(canvas);

            // The background is drawn even when there is no valid page pair, so the canvas never
            // keeps the previous frame.
            if (!aDoublePageInfo.isValid()) {
                return;
            }

            float x = mLeftPadding;
            // Each half gets the content width minus two middle paddings, split evenly. For
            // example, 1000 content and 20 padding give (1000 - 40) / 2 = 480 per page, and the
            // right page starts at mLeftPadding + 480 + 40.
            float contentWidth = (mPageContentWidth - mMiddlePadding * 2) / 2;

            drawPage(canvas, aDoublePageInfo.mLeftPage, 1, x, contentWidth, aDoublePageInfo);

            x = mLeftPadding + contentWidth + mMiddlePadding * 2;
            drawPage(canvas, aDoublePageInfo.mRightPage, 2, x, contentWidth, aDoublePageInfo);
            drawTagCursor(canvas);
        }

    }

    private void drawBackgroud(Canvas canvas) {
        if (canvas != null) {
            if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
                boolean needSameBg = false;
                if (needSameBg) {
                    // Both background drawables are cast to BitmapDrawable so they can tile; a
                    // drawable of any other type throws here.
                    BitmapDrawable nightBg = (BitmapDrawable) mRightPageBg;
                    nightBg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    mRightPageBg.setBounds(0, 0, mPageWidth, mPageHeight);
                    mRightPageBg.draw(canvas);
                } else {
                    BitmapDrawable nightBg = (BitmapDrawable) mLeftPageBg;
                    nightBg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    mLeftPageBg.setBounds(0, 0, mPageWidth, mPageHeight);
                    mLeftPageBg.draw(canvas);
                }
            } else if (mLeftPageBg != null) {
                BitmapDrawable nightBg = (BitmapDrawable) mLeftPageBg;
                nightBg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                // In landscape the left background covers the left half and the right background
                // covers the right half.
                mLeftPageBg.setBounds(0, 0, mPageWidth / 2, mPageHeight);
                mLeftPageBg.draw(canvas);

                if (mRightPageBg != null) {
                    BitmapDrawable dayBg = (BitmapDrawable) mRightPageBg;
                    dayBg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    mRightPageBg.setBounds(mPageWidth / 2, 0, mPageWidth, mPageHeight);
                    mRightPageBg.draw(canvas);
                }

                if (mMidLine != null) {

                    int cx = mMidLine.getIntrinsicWidth() / 2;
                    int cy = mMidLine.getIntrinsicHeight() / 2;
                    // Keeps at least 2px of width for the middle line when its drawable has no
                    // intrinsic width.
                    if (cx == 0) {
                        cx = 1;
                    }
                    mMidLine.setBounds(mPageWidth / 2 - cx, mPageHeight / 2 - cy, mPageWidth / 2 + cx, mPageHeight / 2 + cy);
                    mMidLine.draw(canvas);
                }
            } else if (mRightPageBg != null) {
                BitmapDrawable dayBg = (BitmapDrawable) mRightPageBg;
                dayBg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                mRightPageBg.setBounds(0, 0, mPageWidth, mPageHeight);
                mRightPageBg.draw(canvas);
            }
        }
    }

    /**
     * pageType is 0 for a single page, 1 for the left half and 2 for the right half.
     */
    private void drawPage(Canvas canvas, PageInfo pi, int pageType, float x, float pageContentWidth,
                          DoublePageInfo aDoublePageInfo) {
        
        if (!pi.isValid()) {
            return;
        }

        if (pi.getType() == 0) {

            List<TextLine> lineList = pi.getPageLines();

            if (lineList != null && lineList.size() > 0) {
                // Backgrounds, tags and search highlights are drawn before the text so the glyphs
                // stay on top.
                calcLineSpace(lineList);
                drawTPBackground(canvas, lineList, pageType);
                drawTags(canvas, pi, pageType);
                drawSearch(canvas, pi, pageType);
                for (int i = 0; i < lineList.size(); ++i) {
                    TextLine tl = lineList.get(i);
                    TextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
                    getTextPaint(tp);
                    switch (tp.getType()) {
                        case 0:
                        case 15:
                        case 31:
                        case 32:
                        case 33:
                        case 34:
                        case 35:
                        case 36:
                        case 38:
                            if (tl.mHeight > 0) {
                                float lx = x + tl.mLeft;
                                float ly = tl.mTop + tl.mHeight;
                                // mStart..mEnd is inclusive, so the line holds mEnd - mStart + 1
                                // word units.
                                for (int j = 0; j < tl.mEnd - tl.mStart + 1; ++j) {
                                    WordUnit wordUnit = tp.getWordUnit(tl.mStart + j);
                                    if (wordUnit.mIsWord) {
                                        // The baseline sits mDescent above the line's bottom edge.
                                        canvas.drawText(String.valueOf(wordUnit.mWord), lx, ly - tl.mDescent, mPaint);
                                        lx += wordUnit.mWidth;
                                        lx += tl.mWordGap;
                                    } else {
                                        // A non-word unit is shown as the comment icon, centred
                                        // vertically in the line.
                                        float top = tl.mTop + (tl.mHeight - mCommentBitmap.getHeight()) / 2F;
                                        canvas.drawBitmap(mCommentBitmap, lx, top, null);
                                        lx += wordUnit.mWidth;
                                        lx += tl.mWordGap;
                                    }
                                }
                                int decoration = tp.getCssStyle().getTextDecoration();
                                float lineY = 0;
                                float lineEndY = 0;
                                //TextDecoration: 2-underline, 4-overline, 8-line-through
                                if (decoration == 2) {
                                    lineY = tl.mTop + tl.mHeight;
                                    lineEndY = tl.mTop + tl.mHeight;
                                } else if (decoration == 4) {
                                    lineY = tl.mTop;
                                    lineEndY = tl.mTop;
                                } else if (decoration == 8) {
                                    lineY = tl.mTop + tl.mHeight / 2;
                                    lineEndY = tl.mTop + tl.mHeight / 2;
                                }
                                if (decoration == 2 || decoration == 4 || decoration == 8) {
                                    float lineStartX = x + tl.mLeft;
                                    // The decoration line spans the laid-out line width tl.mWidth,
                                    // not the width of the drawn glyphs.
                                    float lineEndX = tl.mLeft + x + tl.mWidth;
                                    Paint p = new Paint();
                                    p.setColor(Color.BLACK);
                                    canvas.drawLine(lineStartX, lineY, lineEndX, lineEndY, p);
                                }

                                // draw list dot
                                if (tp.getType() == 38 && tl.mIsFirstLine) {
                                    // The list dot sits two dot-widths to the left of the first
                                    // line of a type 38 paragraph.
                                    float lixoff = tl.mLeft + x - mLiDotBitmapWidth * 2;
                                    float liyoff = tl.mTop + (tl.mHeight - mLiDotBitmap.getHeight()) / 2F;
                                    canvas.drawBitmap(mLiDotBitmap, lixoff, liyoff, null);
                                }
                            }
                            break;
                        case 10: {
                            if (tl.mHeight > 0) {

                                if (!tp.isImagePage()) {
                                    Matrix matrix = new Matrix();
                                    float ly = tl.mTop;
                                    float lx = x + tl.mLeft;
                                    float nh = tl.mHeight;
                                    // The image height is clipped so it does not run into the
                                    // bottom padding.
                                    if (ly + nh > mPageHeight - mBottomPadding) {
                                        nh = mPageHeight - mBottomPadding - ly;
                                    }
                                    Bitmap tpbp = tp.getBitmap();
                                    // The bitmap is kept on the paragraph and reloaded only when
                                    // it is missing or has been recycled.
                                    if (tpbp == null || tpbp.isRecycled()) {
                                        tpbp = loadBitmap(tp.getImageHref(), tl.mWidth, tl.mHeight);
                                        if (tpbp != null) {
                                            tp.setBitmap(tpbp);
                                        }
                                    }
                                    if (tpbp != null) {
                                        // The image is scaled to the line height and centred
                                        // horizontally. For example, nh 300 on a 800x600 bitmap
                                        // gives scale 0.5 and width 400, so it is offset by
                                        // (pageContentWidth - 400) / 2.
                                        float scale = nh / tpbp.getHeight();
                                        float nw = tpbp.getWidth() * scale;
                                        tl.mActualImageWidth = nw;
                                        matrix.postScale(scale, scale);
                                        lx += (pageContentWidth - nw) / 2F;
                                        matrix.postTranslate((int) lx, (int) ly);
                                        canvas.drawBitmap(tpbp, matrix, null);
                                    }

                                } else {
                                    Bitmap tpbp = tp.getBitmap();
                                    if (tpbp == null || tpbp.isRecycled()) {
                                        Bitmap tempbp;
                                        tempbp = mParser.getOriginalImage(tp.getImageHref());
                                        if (tempbp != null) {
                                            // An image page is fitted to the whole page while
                                            // keeping its aspect ratio. This is int arithmetic, so
                                            // ph is truncated. For example, a 1200x1600 image on a
                                            // 720x1280 page gives ph = 960, which fits by width,
                                            // so it becomes 720x960. A taller result is fitted by
                                            // height instead.
                                            final float ph = tempbp.getHeight() * mPageWidth / tempbp.getWidth();
                                            float newWidth;
                                            float newHeight;
                                            if (ph == mPageHeight) {
                                                newWidth = mPageWidth;
                                                newHeight = ph;
                                            } else if (ph > mPageHeight) {
                                                newWidth = tempbp.getWidth() * mPageHeight / tempbp.getHeight();
                                                newHeight = mPageHeight;
                                            } else {
                                                newWidth = mPageWidth;
                                                newHeight = ph;
                                            }
                                            tpbp = getThumImage(tempbp, (int) newWidth, (int) newHeight);
                                            if (tpbp != null) {
                                                tp.setBitmap(tpbp);
                                                tl.mActualImageWidth = newWidth;
                                                tl.mActualImageHeight = newHeight;
                                            }
                                        }
                                    }
                                    if (tpbp != null) {
                                        Matrix matrix = new Matrix();
                                        // Centring relies on mActualImageWidth and
                                        // mActualImageHeight, which are set only when the scaled
                                        // bitmap is created. A cached bitmap reuses the values
                                        // recorded then.
                                        float loffx = (mPageWidth - tl.mActualImageWidth) / 2f;
                                        float loffy = (mPageHeight - tl.mActualImageHeight) / 2f;

                                        int offx = (int) loffx;
                                        int offy = (int) loffy;

                                        // center the image on the page
                                        matrix.postTranslate(offx, offy);
                                        canvas.drawBitmap(tpbp, matrix, null);
                                    }
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                
                // Status info follows the first line's paragraph, and pages that start with an
                // image page get none.
                TextLine tl = lineList.get(0);
                TextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);

                // draw status info
                if (!tp.isImagePage()) {
                    // if not image page, draw status info
                    drawStatusInfo(canvas, pi, pageType, aDoublePageInfo);
                }
            }

        } else if (pi.getType() == 4) {
            // draw title page
            drawTitlePage(canvas, pi, pageType);
        } else {
            drawSpecialPage(canvas, pi, pageType);
        }
    }

    private void drawTitlePage(Canvas canvas, PageInfo pi, int pageType) {
        List<TextLine> lineList = pi.getPageLines();

        float x = 0;
        // The title band starts a quarter of the way down the page. mPageHeight / 4 is integer
        // division.
        float p = mPageHeight / 4;
        float w = mPageWidth;

        // Band height = top padding + (n - 1) line gaps + bottom padding + the sum of the line
        // heights.
        float h = mTitlePageTopPadding;
        h += (lineList.size() - 1) * mTitlePageLineGap;
        h += mTitlePageBottomPadding;

        for (int i = 0; i < lineList.size(); ++i) {
            TextLine tl = lineList.get(i);
            h += tl.mHeight;
        }

        Paint paint = new Paint();

        paint.setColor(mTitlePageBg);

        canvas.drawRect(x, p, x + w, p + h, paint);

        p += mTitlePageTopPadding;

        for (int i = 0; i < lineList.size(); ++i) {
            TextLine tl = lineList.get(i);
            TextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);

            getTextPaint(tp);

            if (tl.mHeight > 0) {
                float lx = mTitlePageLeftPadding + tl.mLeft;
                // p is advanced by the line height before drawing, so p - mDescent is the baseline
                // of that line.
                p += tl.mHeight;

                for (int j = 0; j < tl.mEnd - tl.mStart + 1; ++j) {
                    WordUnit wordUnit = tp.getWordUnit(tl.mStart + j);

                    if (wordUnit.mIsWord) {
                        canvas.drawText(String.valueOf(wordUnit.mWord), lx, p - tl.mDescent, mPaint);
                        lx += wordUnit.mWidth;
                        lx += tl.mWordGap;
                    } else {
                        float top = p - tl.mHeight + (tl.mHeight - mCommentBitmap.getHeight()) / 2F;
                        canvas.drawBitmap(mCommentBitmap, lx, top, null);
                        lx += wordUnit.mWidth;
                        lx += tl.mWordGap;
                    }
                }

                p += mTitlePageLineGap;
            }
        }

    }

    private void drawSpecialPage(Canvas canvas, PageInfo pi, int pageType) {
        float x = 0;
        float w = 0;

        RectF leftRect = null;
        RectF rightRect = null;
        boolean leftPress = false;
        boolean rightPress = false;

        // The button rects and pressed flags come from the half being drawn. Any other pageType
        // leaves the rects null; the resulting exception is caught and only logged.
        switch (pageType) {
            case 0:
                x = 0;
                w = mPageWidth;

                leftRect = mLeftLeftBtnRect;
                rightRect = mLeftRightBtnRect;

                leftPress = mLeftLeftBtnPressed;
                rightPress = mLeftRightBtnPressed;

                break;
            case 1:
                x = 0;
                w = mPageWidth / 2;

                leftRect = mLeftLeftBtnRect;
                rightRect = mLeftRightBtnRect;

                leftPress = mLeftLeftBtnPressed;
                rightPress = mLeftRightBtnPressed;

                break;
            case 2:
                w = mPageWidth / 2;
                x = w;

                leftRect = mRightLeftBtnRect;
                rightRect = mRightRightBtnRect;

                leftPress = mRightLeftBtnPressed;
                rightPress = mRightRightBtnPressed;

                break;
        }

        try {
            List<TextLine> lineList = pi.getPageLines();

            float hy = mTopPadding;
            float ry = dip2px(mContext, 199);

            // The last two lines are the buttons, so the third-from-last is the final body line.
            // At least four lines are needed, or the exception is only logged.
            TextLine tl = lineList.get(lineList.size() - 3);

            // A final line holding a single unit, since the range is inclusive, takes over the
            // last unit of the line before it. The TextLine objects are changed in place. After
            // the shift the line spans two units, so later draws do not repeat it.
            if (tl.mEnd - tl.mStart == 0) {
                tl.mStart--;
                tl = lineList.get(lineList.size() - 4);
                tl.mEnd--;
            }

            //draw toc name and title
            int i = 0;
            for (; i < lineList.size() - 2; ++i) {
                tl = lineList.get(i);
                TextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);

                getTextPaint(tp);
                mPaint.setTextAlign(Paint.Align.CENTER);
                // Type 31 lines are headings stacked down from mTopPadding. Type 0 lines are body
                // text stacked down from 199dp. Both are centred in the page half.
                if (tp.getType() == 31) {
                    hy += tl.mHeight;
                    // drawText's end index is exclusive, hence mEnd + 1.
                    canvas.drawText(tp.getContent(), tl.mStart, tl.mEnd + 1, x + w / 2F, hy, mPaint);
                } else if (tp.getType() == 0) {
                    ry += tl.mHeight;
                    canvas.drawText(tp.getContent(), tl.mStart, tl.mEnd + 1, x + w / 2F, ry, mPaint);
                }
            }

            //draw button
            mPaint.setTextSize(dip2px(mContext, 16));
            tl = lineList.get(i);
            TextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
            // The button sizes are written back into the TextLine: 110x42dp for the guide button
            // and 154x42dp for the return button.
            tl.mWidth = dip2px(mContext, 110);
            tl.mHeight = dip2px(mContext, 42);

            i++;

            TextLine rtl = lineList.get(i);
            TextParagraph rtp = rtl.mTc.getParagraph(rtl.mParagraph);
            rtl.mWidth = dip2px(mContext, 154);
            rtl.mHeight = dip2px(mContext, 42);

            float p = dip2px(mContext, 15);

            // The two buttons plus a 15dp gap take 279dp in total and are centred in the half. The
            // row sits 48dp below the last body line's baseline.
            float tw = tl.mWidth + rtl.mWidth + p;

            float by = ry + dip2px(mContext, 48);

            float bx = x + (w - tw) / 2;

            float left = bx;
            float right = left + tl.mWidth;
            float top = by;
            float bottom = top + tl.mHeight;

            //draw guide button
            leftRect.set(left, top, right, bottom);

            // The label baseline is 6dp below the button's vertical centre.
            float hright = top + (bottom - top) / 2F + dip2px(mContext, 6);

            Drawable d = (leftPress ? mLeftBtnPress : mLeftBtnNormal);
            mPaint.setColor(mLeftBtnColor);

            d.setBounds((int) leftRect.left,
                    (int) leftRect.top, (int) leftRect.right, (int) leftRect.bottom);

            d.draw(canvas);

            float guideWidthCenter = (left + right) / 2F;
            canvas.drawText(tp.getContent(), guideWidthCenter, hright, mPaint);

            //draw return button
            left = right + dip2px(mContext, 15);
            right = left + rtl.mWidth;

            rightRect.set(left, top, right, bottom);
            d = (rightPress ? mRightBtnPress : mRightBtnNormal);

            mPaint.setColor(mRightBtnColor);

            d.setBounds((int) rightRect.left,
                    (int) rightRect.top, (int) rightRect.right, (int) rightRect.bottom);

            d.draw(canvas);
            float rgwc = (left + right) / 2F;
            canvas.drawText(rtp.getContent(), rgwc, hright, mPaint);

            // mPaint is shared, so its colour and alignment are restored for ordinary text
            // drawing.
            mPaint.setColor(mTextColor);
            mPaint.setTextAlign(Paint.Align.LEFT);

        } catch (Exception e) {
            Log.e("BookPageFactory", "drawSpecialPage err = " + e.getMessage());
        }
    }
}

package com.netease.pris.book.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import com.netease.pris.book.model.PrisDoublePageInfo;
import com.netease.pris.book.model.PrisPageInfo;
import com.netease.pris.book.model.PrisTextLine;
import com.netease.pris.book.model.PrisTextParagraph;
import com.netease.pris.book.model.PrisWordUnit;
import java.util.List;

/**
 * Draws one book page onto a canvas: the background, flowing text lines, inline and full-page
 * images, title pages, and special pages with two buttons. In double-page mode, callers pass an x
 * offset and a content width for each half.
 */
public class PrisBookPageFactory implements BookPageFactoryImpl {

    private boolean mIsNight;

    private Context mContext;

    private int mPageWidth;

    private int mPageHeight;

    private float mTitlePageTopPadding;

    private float mTitlePageBottomPadding;

    private float mTitlePageLeftPadding;

    private float mTitlePageLineGap;

    private int mLeftBtnColor;

    private int mRightBtnColor;

    private Drawable mLeftPageBg;

    private Drawable mRightPageBg;

    private Drawable mMidLine;

    private int mOrientation;

    private IParser mParser;

    private Drawable mLeftBtnNormal;

    private Drawable mLeftBtnPress;

    private Drawable mRightBtnNormal;

    private Drawable mRightBtnPress;

    private RectF mLeftLeftBtnRect;

    private RectF mLeftRightBtnRect;

    private RectF mRightLeftBtnRect;

    private RectF mRightRightBtnRect;

    private boolean mLeftLeftBtnPressed;

    private boolean mLeftRightBtnPressed;

    private boolean mRightLeftBtnPressed;

    private boolean mRightRightBtnPressed;

    private Bitmap mCommentBitmap;

    private int mTitlePageBg;

    private int mNormalImageFrameColor;

    private float mNormalImageFrameWidth;

    private int mTextColor;

    private Paint mPaint;
    private float mBottomPadding;
    private float mTopPadding;

    private Bitmap mLiDotBitmap;

    private int mLiDotBitmapWidth;

    /**
     * In orientation 2, the left background fills [0, W/2), the right fills [W/2, W), and a
     * divider is drawn at the centre. If mLeftPageBg is null there, the right background covers
     * the full width. Other orientations use mLeftPageBg over the full page. Each drawable used
     * must be a BitmapDrawable, or the cast throws ClassCastException.
     */
    private void drawBackgroud(Canvas canvas) {
        if (canvas != null) {
            if (mOrientation != 2) {
                boolean isPad = false;
                if (isPad) {
                    ((BitmapDrawable) mRightPageBg).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    mRightPageBg.setBounds(0, 0, mPageWidth, mPageHeight);
                    mRightPageBg.draw(canvas);
                } else {
                    ((BitmapDrawable) mLeftPageBg).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    mLeftPageBg.setBounds(0, 0, mPageWidth, mPageHeight);
                    mLeftPageBg.draw(canvas);
                }
            } else if (mLeftPageBg != null) {
                // 双页：左右两页背景及中线
                ((BitmapDrawable) mLeftPageBg).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                mLeftPageBg.setBounds(0, 0, mPageWidth / 2, mPageHeight);
                mLeftPageBg.draw(canvas);
                if (mRightPageBg != null) {
                    ((BitmapDrawable) mRightPageBg).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    mRightPageBg.setBounds(mPageWidth / 2, 0, mPageWidth, mPageHeight);
                    mRightPageBg.draw(canvas);
                }
                if (mMidLine != null) {
                    // The divider is centred on the page centre using half its intrinsic size.
                    // Example: intrinsic 3x600 gives w 1 and h 300.
                    int w = mMidLine.getIntrinsicWidth() / 2;
                    int h = mMidLine.getIntrinsicHeight() / 2;
                    // An intrinsic width of 1, or -1 for none, halves to 0 and would give empty
                    // bounds. Forcing 1 keeps the divider 2 px wide.
                    if (w == 0) {
                        w = 1;
                    }
                    mMidLine.setBounds(mPageWidth / 2 - w, mPageHeight / 2 - h, mPageWidth / 2 + w,
                            mPageHeight / 2 + h);
                    mMidLine.draw(canvas);
                }
            } else if (mRightPageBg != null) {
                ((BitmapDrawable) mRightPageBg).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                mRightPageBg.setBounds(0, 0, mPageWidth, mPageHeight);
                mRightPageBg.draw(canvas);
            }
        }
    }

    /**
     * Draws nothing for an invalid page. Type 0 is flowing text, type 4 is a title page, and any
     * other type is a special page.
     */
    private void drawPage(Canvas canvas, PrisPageInfo pi, int pageType,
                          float offset, float pageContentWidth,
                          PrisDoublePageInfo prisDoublePageInfo) {
        if (pi.isValid()) {
            if (pi.getType() == 0) {
                // 绘制流式内容
                List<PrisTextLine> lineList = pi.getPageLines();
                if (lineList != null && lineList.size() > 0) {
                    // 绘制段落背景、边框、标签及搜索高亮
                    calcLineSpace(lineList);
                    // Backgrounds, borders, tags and search marks are painted before the glyphs,
                    // so the text stays on top. calcLineSpace runs ahead of all of these.
                    drawTPBackground(canvas, lineList, pageType);
                    drawBorder(canvas, lineList, pageType, pageContentWidth, offset);
                    drawTags(canvas, pi, pageType);
                    drawSearch(canvas, pi, pageType);
                    for (int i = 0; i < lineList.size(); ++i) {
                        PrisTextLine tl = lineList.get(i);
                        PrisTextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);

                        // The listed paragraph types share the inline word layout and type 10 is
                        // an image paragraph. All other types draw nothing.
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
                                    float x = offset + tl.mLeft;
                                    // y is the line bottom and the baseline is y - mDescent.
                                    // Example: mTop 100, mHeight 30 and mDescent 6 give a baseline
                                    // of 124.
                                    float y = tl.mTop + tl.mHeight;
                                    // mEnd is inclusive: mStart 5 and mEnd 9 give 5 units.
                                    for (int j = 0; j < tl.mEnd - tl.mStart + 1; ++j) {
                                        PrisWordUnit wordUnit = tp.getWordUnit(tl.mStart + j);

                                        if (wordUnit.mType == 0) {
                                            if (wordUnit.mIsLink) {
                                                //文本链接，设置链接对应的颜色
                                                Paint paint = createPaint(wordUnit.getCssStyle(mIsNight));
                                                // Link text always uses opaque blue, whatever its
                                                // CSS colour, and always gets an underline at the
                                                // line bottom.
                                                paint.setColor(0xff0000ff);
                                                canvas.drawText(String.valueOf(wordUnit.mWord),
                                                        x, y - tl.mDescent, paint);
                                                float lineY = tl.mTop + tl.mHeight;
                                                PrisWordUnit nextWordUnit = tp
                                                        .getWordUnit(tl.mStart + j + 1);
                                                // When the next unit is also a link, the underline
                                                // spans mWordGap, so adjacent link characters share
                                                // one unbroken line. The null check covers a missing
                                                // next unit.
                                                if (nextWordUnit != null && nextWordUnit.mIsLink) {
                                                    // 跟下一个字符联在一起
                                                    canvas.drawLine(x, lineY, wordUnit.mWidth + x + tl.mWordGap, lineY, paint);
                                                } else {
                                                    canvas.drawLine(x, lineY, x + wordUnit.mWidth, lineY, paint);
                                                }
                                                int textDecoration = wordUnit
                                                        .getCssStyle(mIsNight).getTextDecoration();
                                                // For links, decoration 4 adds a black line at the
                                                // line top and 8 adds one at mid height. Decoration
                                                // 2 is not repeated, because the bottom line is
                                                // already drawn.
                                                if (textDecoration == 4) {
                                                    lineY = tl.mTop;
                                                } else if (textDecoration == 8) {
                                                    lineY = tl.mTop + tl.mHeight / 2f;
                                                }
                                                if (textDecoration == 4 ||
                                                        textDecoration == 8) {
                                                    Paint p = new Paint();
                                                    p.setColor(0xff000000);
                                                    nextWordUnit = tp.getWordUnit(tl.mStart + j + 1);
                                                    if (nextWordUnit != null &&
                                                            nextWordUnit.getCssStyle(mIsNight)
                                                                    .getTextDecoration() == textDecoration) {
                                                        canvas.drawLine(x, lineY, wordUnit.mWidth + x + tl.mWordGap,
                                                                lineY, p);
                                                    } else {
                                                        canvas.drawLine(x, lineY,
                                                                x + wordUnit.mWidth, lineY, p);
                                                    }
                                                }
                                            } else {
                                                Paint paint = getCssStylePaint(wordUnit.getCssStyle(mIsNight));
                                                canvas.drawText(String.valueOf(wordUnit.mWord),
                                                        x, y - tl.mDescent, paint);

                                                int textDecoration = wordUnit
                                                        .getCssStyle(mIsNight).getTextDecoration();
                                                // lineY stays 0 for other decoration values, but it
                                                // is only used for 2, 4 and 8.
                                                float lineY = 0;
                                                if (textDecoration == 2) {
                                                    lineY = tl.mTop + tl.mHeight;
                                                } else if (textDecoration == 4) {
                                                    lineY = tl.mTop;
                                                } else if (textDecoration == 8) {
                                                    lineY = tl.mTop + tl.mHeight / 2f;
                                                }
                                                if (textDecoration == 2 ||
                                                        textDecoration == 4 ||
                                                        textDecoration == 8) {
                                                    Paint p = new Paint();
                                                    p.setColor(0xff000000);
                                                    PrisWordUnit nextWordUnit = tp.getWordUnit(tl.mStart + j + 1);
                                                    if (nextWordUnit != null &&
                                                            nextWordUnit.getCssStyle(mIsNight)
                                                                    .getTextDecoration() == textDecoration) {
                                                        canvas.drawLine(x, lineY, wordUnit.mWidth + x + tl.mWordGap,
                                                                lineY, p);
                                                    } else {
                                                        canvas.drawLine(x, lineY,
                                                                x + wordUnit.mWidth, lineY, p);
                                                    }
                                                }
                                            }
                                        } else if (wordUnit.mType == 1) {
                                            // 绘图--批注
                                            float commentX = x;
                                            // Centres the comment icon vertically. Example: line
                                            // height 40 and icon height 24 put the icon 8 px below
                                            // mTop.
                                            float commentY = tl.mTop + (tl.mHeight - mCommentBitmap.getHeight()) / 2;
                                            canvas.drawBitmap(mCommentBitmap, commentX, commentY, null);
                                        } else if (wordUnit.mType == 2) {
                                            // 绘图--图片
                                            Bitmap bmp = loadBitmap(wordUnit.mfilePath, wordUnit.mWidth,
                                                    wordUnit.mHeight);
                                            float ImageX = x;
                                            // Inline images are bottom-aligned to the line bottom.
                                            float ImageY = tl.mTop + tl.mHeight - wordUnit.mHeight;
                                            if (bmp != null) {
                                                canvas.drawBitmap(bmp, ImageX, ImageY, null);
                                            }
                                        }
                                        // x advances after every unit, including icons, images and
                                        // unknown types.
                                        x += wordUnit.mWidth;    // 修正下一字符x坐标
                                        x += tl.mWordGap;        // 两端对齐时需要增加字符间距
                                    }

                                    // The dot is drawn only on the first line of a type 38
                                    // paragraph, two dot-widths left of the line start and
                                    // vertically centred.
                                    if (tp.getType() == 38 &&
                                            tl.mIsFirstLine) {
                                        //列表项首行，绘制圆点
                                        float dotX = tl.mLeft + offset
                                                - mLiDotBitmapWidth * 2;
                                        float dotY = tl.mTop + (tl.mHeight - mLiDotBitmap.getHeight()) / 2;
                                        canvas.drawBitmap(mLiDotBitmap, dotX,
                                                dotY, null);

                                    }
                                }
                                break;
                            case 10:
                                if (tl.mHeight > 0) {
                                    if (!tp.isImagePage()) {
                                        Matrix matrix = new Matrix();
                                        float y = tl.mTop;
                                        float x = offset + tl.mLeft;
                                        float height = tl.mHeight;
                                        // Clips the image height so the frame stops at the bottom
                                        // padding. Example: page 800, padding 40, y 700, height
                                        // 120 gives height 60.
                                        if (y + height > mPageHeight - mBottomPadding) {
                                            height = mPageHeight - mBottomPadding - y;
                                        }
                                        Bitmap bmp = tp.getBitmap();
                                        // Reuses the bitmap cached on the paragraph. It reloads
                                        // the bitmap only when it is missing or recycled, at the
                                        // line size minus the frame on each side.
                                        if (bmp == null || bmp.isRecycled()) {
                                            bmp = loadBitmap(tp.getImageHref(),
                                                    tl.mWidth - 2 * mNormalImageFrameWidth,
                                                    tl.mHeight - 2 * mNormalImageFrameWidth);
                                            if (bmp != null) {
                                                tp.setBitmap(bmp);
                                            }
                                        }
                                        if (bmp != null) {
                                            float actualImageHeight = height - 2 * mNormalImageFrameWidth;
                                            // 图片按高度等比缩放，水平居中
                                            float scale = actualImageHeight / bmp.getHeight();
                                            tl.mActualImageWidth = bmp.getWidth() * scale;
                                            matrix.postScale(scale, scale);
                                            x += (pageContentWidth - tl.mActualImageWidth) / 2;
                                            // The translation is truncated to whole pixels.
                                            matrix.postTranslate((int) x, (int) (mNormalImageFrameWidth + y));
                                            canvas.drawBitmap(bmp, matrix, null);
                                            drawImageFrame(canvas, x - mNormalImageFrameWidth, y,
                                                    tl.mActualImageWidth + 2 * mNormalImageFrameWidth,
                                                    actualImageHeight + mNormalImageFrameWidth,
                                                    mNormalImageFrameWidth);
                                        }
                                    } else {
                                        Bitmap pageBitmap = tp.getBitmap();
                                        if (pageBitmap == null || pageBitmap.isRecycled()) {
                                            Bitmap originalBmp = mParser
                                                    .getOriginalImage(tp
                                                            .getImageHref());
                                            if (originalBmp != null) {
                                                // Fits the image to the page and keeps its aspect
                                                // ratio. needHeight is computed in int, so the
                                                // fraction is truncated. Example: on a 600x1000
                                                // page, a 1200x1600 image gives needHeight 800, so
                                                // it is drawn at 600x800. A 1000x2000 image gives
                                                // needHeight 1200, which is over 1000, so it is
                                                // drawn at 500x1000.
                                                float needHeight = originalBmp
                                                        .getHeight() * mPageWidth / originalBmp.getWidth();
                                                float imageWidth;
                                                float imageHeight;
                                                if (needHeight == mPageHeight) {
                                                    imageWidth = mPageWidth;
                                                    imageHeight = needHeight;
                                                } else if (needHeight > mPageHeight) {
                                                    imageWidth = originalBmp.getWidth() * mPageHeight
                                                            / originalBmp.getHeight();
                                                    imageHeight = mPageHeight;
                                                } else {
                                                    imageWidth = mPageWidth;
                                                    imageHeight = needHeight;
                                                }
                                                // The scaled copy and its size are cached on the
                                                // paragraph and line, so later draws skip the
                                                // rescale and use the stored
                                                // mActualImageWidth/Height. If scaling fails,
                                                // nothing is drawn.
                                                pageBitmap = getThumImage(originalBmp, (int)imageWidth, (int)imageHeight);
                                                if (pageBitmap != null) {
                                                    tp.setBitmap(pageBitmap);
                                                    tl.mActualImageWidth = imageWidth;
                                                    tl.mActualImageHeight = imageHeight;
                                                }
                                            }
                                        }
                                        if (pageBitmap != null) {
                                            Matrix matrix = new Matrix();
                                            // Full-page images are centred on the whole page and
                                            // ignore offset.
                                            int left = (int) ((mPageWidth - tl.mActualImageWidth) / 2);
                                            int top = (int) ((mPageHeight - tl.mActualImageHeight) / 2);
                                            matrix.postTranslate(left, top);
                                            canvas.drawBitmap(pageBitmap, matrix, null);
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // Whether status info is drawn depends only on the paragraph of the first
                    // line.
                    PrisTextLine tl = lineList.get(0);
                    PrisTextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
                    if (!tp.isImagePage()) {
                        drawStatusInfo(canvas, pi, pageType, prisDoublePageInfo);
                    }
                }
            } else if (pi.getType() == 4) {
                drawTitlePage(canvas, pi, pageType);
            } else {
                drawSpecialPage(canvas, pi, pageType);
            }
        }
    }

    /**
     * Four bands of thickness gap make up the frame. The top and bottom bands span the full width
     * and the sides fill the space between them, so no corner is painted twice. The outer edge is
     * (x, y) to (x + width, y + height).
     */
    private void drawImageFrame(Canvas canvas, float x, float y, float width,
                                float height, float gap) {
        Paint paint = new Paint();
        paint.setColor(mNormalImageFrameColor);

        canvas.drawRect(x, y, x + width, y + gap, paint);
        canvas.drawRect(x, y + gap, x + gap, y + height - gap, paint);
        canvas.drawRect(x, y + height - gap, x + width, y + height, paint);
        canvas.drawRect(x + width - gap, y + gap, x + width, y + height - gap,
                paint);
    }

    /**
     * Draws a full-width background band starting at a quarter of the page height. Its height is
     * both paddings, plus every line height, plus one gap between each pair of lines. Example: 3
     * lines of 40, gap 10 and paddings 20/30 give 190. Lines of height 0 still count toward the
     * gaps but add no gap when drawn. offset is not applied here.
     */
    private void drawTitlePage(Canvas canvas, PrisPageInfo pi, int pageType) {
        List<PrisTextLine> lineList = pi.getPageLines();
        float shadowLeft = 0;
        float shadowTop = mPageHeight / 4;
        float width = mPageWidth;      // 宽度
        float height = mTitlePageTopPadding + (lineList.size() - 1) * mTitlePageLineGap +
                mTitlePageBottomPadding;
        int i;
        for (i = 0; i < lineList.size(); ++i) {
            PrisTextLine tl = lineList.get(i);
            height += tl.mHeight;
        }
        Paint paint = new Paint();
        paint.setColor(mTitlePageBg);
        canvas.drawRect(shadowLeft, shadowTop, shadowLeft + width, shadowTop + height,
                paint);

        float y = shadowTop + mTitlePageTopPadding;
        for (i = 0; i < lineList.size(); ++i) {
            PrisTextLine tl = lineList.get(i);
            PrisTextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
            if (tl.mHeight > 0) {
                float x = mTitlePageLeftPadding + tl.mLeft;
                // y is advanced first, so it marks the line bottom and the baseline is y -
                // mDescent.
                y += tl.mHeight;
                for (int j = 0; j < tl.mEnd - tl.mStart + 1; ++j) {
                    PrisWordUnit wordUnit = tp.getWordUnit(tl.mStart + j);
                    if (wordUnit.mType == 0) {
                        Paint wordPaint = getCssStylePaint(wordUnit.getCssStyle(mIsNight));
                        canvas.drawText(String.valueOf(wordUnit.mWord), x, y - tl.mDescent, wordPaint);
                    } else if (wordUnit.mType == 1) {
                        // 绘图--批注
                        float commentX = x;
                        float commentY = (y - tl.mHeight) +
                                (tl.mHeight - mCommentBitmap.getHeight()) / 2;
                        canvas.drawBitmap(mCommentBitmap, commentX, commentY, null);
                    } else if (wordUnit.mType == 2) {
                        // 绘图--图片
                        Bitmap bmp = loadBitmap(wordUnit.mfilePath, wordUnit.mWidth, wordUnit.mHeight);
                        float ImageX = x;
                        float ImageY = y - wordUnit.mHeight;
                        if (bmp != null) {
                            canvas.drawBitmap(bmp, ImageX, ImageY, null);
                        }
                    }
                    x += wordUnit.mWidth;    // 修正下一字符x坐标
                    x += tl.mWordGap;        // 两端对齐时需要增加字符间距
                }
                y += mTitlePageLineGap;
            }
        }

    }

    /**
     * Lays out a special page. All lines except the last two are centred text. Type 31 lines stack
     * down from mTopPadding and type 0 lines stack down from 199dip. The last two lines are the
     * labels of the left and right buttons. The page needs at least four lines. A shorter list, or
     * a pageType other than 0-2 that leaves the rectangles null, throws; the exception is caught
     * and logged, and the page is left partly drawn.
     */
    private void drawSpecialPage(Canvas canvas, PrisPageInfo pi, int pageType) {
        float pageWidth = 0;
        float offset = 0;
        RectF leftBtnRect = null;
        RectF rightBtnRect = null;
        boolean leftBtnPressed = false;
        boolean rightBtnPressed = false;

        switch (pageType) {
            case 0:
                offset = 0;
                pageWidth = mPageWidth;
                leftBtnRect = mLeftLeftBtnRect;
                rightBtnRect = mLeftRightBtnRect;
                leftBtnPressed = mLeftLeftBtnPressed;
                rightBtnPressed = mLeftRightBtnPressed;
                break;
            case 1:
                offset = 0;
                pageWidth = mPageWidth / 2;
                leftBtnRect = mLeftLeftBtnRect;
                rightBtnRect = mLeftRightBtnRect;
                leftBtnPressed = mLeftLeftBtnPressed;
                rightBtnPressed = mLeftRightBtnPressed;
                break;
            case 2:
                pageWidth = mPageWidth / 2;
                offset = pageWidth;
                leftBtnRect = mRightLeftBtnRect;
                rightBtnRect = mRightRightBtnRect;
                leftBtnPressed = mRightLeftBtnPressed;
                rightBtnPressed = mRightRightBtnPressed;
                break;
            default:
                break;
        }

        try {
            List<PrisTextLine> lineList = pi.getPageLines();
            float hy = mTopPadding;
            // ry 固定从199dip开始
            float ry = dip2px(mContext, 199);
            // If the third line from the end holds a single character (mEnd == mStart), that line
            // is extended back by one character and the line before it loses its last one. This
            // edits the shared line objects in place, on every call that meets the condition.
            PrisTextLine tl = lineList.get(lineList.size() - 3);
            if (tl.mEnd - tl.mStart == 0) {
                tl.mStart--;
                PrisTextLine tl1 = lineList.get(lineList.size() - 4);
                tl1.mEnd--;
            }

            int i;
            for (i = 0; i < lineList.size() - 2; ++i) {
                tl = lineList.get(i);
                PrisTextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
                getTextPaint(tp);
                // Centre alignment is set after getTextPaint, so each line is centred on offset +
                // pageWidth / 2.
                mPaint.setTextAlign(Paint.Align.CENTER);
                if (tp.getType() == 31) {
                    hy += tl.mHeight;
                    // The end index of drawText is exclusive, so mEnd + 1 includes the last
                    // character.
                    canvas.drawText(tp.getContent(), tl.mStart, tl.mEnd + 1, offset
                            + pageWidth / 2f, hy, mPaint);
                } else if (tp.getType() == 0) {
                    ry += tl.mHeight;
                    canvas.drawText(tp.getContent(), tl.mStart, tl.mEnd + 1, offset
                            + pageWidth / 2f, ry, mPaint);
                }
            }

            mPaint.setTextSize(dip2px(mContext, 16));
            // After the loop, i equals size - 2, the left-button line. ++i then gives the last
            // line, for the right button.
            PrisTextLine ltl = lineList.get(i);
            PrisTextParagraph ltp = ltl.mTc.getParagraph(ltl.mParagraph);
            // Button sizes are fixed at 110x42dip and 154x42dip and are written back into the
            // lines.
            ltl.mWidth = dip2px(mContext, 110);
            ltl.mHeight = dip2px(mContext, 42);

            PrisTextLine rtl = lineList.get(++i);
            PrisTextParagraph rtp = rtl.mTc.getParagraph(rtl.mParagraph);
            rtl.mWidth = dip2px(mContext, 154);
            rtl.mHeight = dip2px(mContext, 42);

            // The buttons sit 48dip below the baseline of the last type 0 line.
            float by = ry + dip2px(mContext, 48);
            // Centres both buttons plus the 15dip gap in this half. Example: at density 2 with
            // pageWidth 720, 220 + 308 + 30 = 558, so bx = offset + 81.
            float bx = offset + (pageWidth - ltl.mWidth - rtl.mWidth - dip2px(mContext, 15)) / 2;

            float left = bx;
            float right = left + ltl.mWidth;
            float top = by;
            float bottom = top + ltl.mHeight;
            // The button rectangle fields picked by pageType are updated in place on every draw.
            leftBtnRect.set(left, top, right, bottom);

            float betweenMargin = dip2px(mContext, 15);
            // The label baseline sits 6dip below the button's vertical centre.
            float baseline = (bottom - top) / 2 + top + dip2px(mContext, 6);
            Drawable drawable;
            if (leftBtnPressed) {
                drawable = mLeftBtnPress;
            } else {
                drawable = mLeftBtnNormal;
            }
            mPaint.setColor(mLeftBtnColor);
            drawable.setBounds((int) leftBtnRect.left, (int) leftBtnRect.top,
                    (int) leftBtnRect.right, (int) leftBtnRect.bottom);
            drawable.draw(canvas);
            canvas.drawText(ltp.getContent(), (left + right) / 2f, baseline, mPaint);

            left = right + betweenMargin;
            right = left + rtl.mWidth;
            rightBtnRect.set(left, top, right, bottom);
            if (rightBtnPressed) {
                drawable = mRightBtnPress;
            } else {
                drawable = mRightBtnNormal;
            }

            mPaint.setColor(mRightBtnColor);
            drawable.setBounds((int) rightBtnRect.left, (int) rightBtnRect.top,
                    (int) rightBtnRect.right, (int) rightBtnRect.bottom);
            drawable.draw(canvas);
            canvas.drawText(rtp.getContent(), (left + right) / 2f, baseline, mPaint);

            // Restores colour and alignment on the shared mPaint. This reset is skipped if an
            // exception is thrown above.
            mPaint.setColor(mTextColor);
            mPaint.setTextAlign(Paint.Align.LEFT);
        } catch (Exception e) {
            Log.e("BookPageFactory", "drawSpecialPage err = " + e.getMessage());
        }
    }

}

package com.netease.pris.book.manager;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import com.netease.pris.book.formats.html.CssStyle;
import com.netease.pris.book.model.PrisTextChapter;
import com.netease.pris.book.model.PrisTextLine;
import com.netease.pris.book.model.PrisTextParagraph;
import com.netease.pris.book.model.PrisWordUnit;

/**
 * Turns a chapter's paragraphs into PrisTextLine lists, one or more lines per paragraph, using the
 * page metrics held in these fields. Lines carry sizes and gaps, and their left offset is measured
 * from the column edge.
 */
public class PrisBookPageFactory implements BookPageFactoryImpl {
   
    private int mOrientation;  
  
    private Bitmap mCommentBitmap;
    
    private float mNormalImageFrameWidth;
    private boolean mIsNight;
    
    private float mMiddlePadding;
    private float mPageContentWidth;
    private float mFirstSpaceWidth;
    private float mTextSize;
    private float mLineSpace;
    private float mParagraphSpace;
    private float mPageContentHeight;
    private float mTitlePageLeftPadding;
    private float mTitlePageRightPadding;
    private float mTitleSpace;
    private int mPageWidth;

    /**
     * A type 4 chapter lays out only its first paragraph, centred, in the page width less the
     * title paddings. Every other paragraph in it is left without lines.
     */
    private void layoutChapter(PrisTextChapter tc) {
        if (tc.getType() == 4) {
            float pageContentWidth = mPageWidth - mTitlePageLeftPadding - mTitlePageRightPadding;
            PrisTextParagraph tp = tc.getParagraph(0);
            tp.clearLine();
            layoutByAlign(1, tp, tc, 0, pageContentWidth);
            return;
        }        
        
        float pageContentWidth = mPageContentWidth;

        // Landscape splits the page into two columns with middle padding on both sides of the
        // split. For example, a width of 1000 with padding 20 gives (1000 - 40) / 2 = 480 per
        // column.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            pageContentWidth = (mPageContentWidth - mMiddlePadding * 2) / 2;
        }
        boolean isPrevImage = false;
        // An empty chapter gets a one-space paragraph so that it still produces at least one line.
        if (tc.getParagraphCount() <= 0) {
            PrisTextParagraph tp = new PrisTextParagraph(null);
            tp.addContent(" ", new CssStyle((byte) 0), new CssStyle((byte) 0));
            tc.addParagraph(tp);
        }
        for (int i = 0; i < tc.getParagraphCount(); i++) {
            PrisTextParagraph tp = tc.getParagraph(i);
            tp.clearLine();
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
                    // A count of -1 still gets one zero-size line, so the paragraph keeps a place
                    // in the line list.
                    if (tp.getWordUnitCount() == -1) {
                        PrisTextLine tl = new PrisTextLine(0, 0, i, 0, 0, 0, 0, 0, 0, 0);
                        tl.setTC(tc);
                        tp.addLine(tl);
                    } else if (isTextParagraphImageFigure(tp.getContent()) && isPrevImage
                            && tc.getType() == 0) {
                        // A caption right after an image in a type 0 chapter is centred, whatever
                        // its own CSS alignment says.
                        layoutByAlign(1, tp, tc, i, pageContentWidth);
                    } else {
                        int align = tp.getCssStyle(mIsNight).getTextAlign();
                        layoutByAlign(align, tp, tc, i, pageContentWidth);
                    }
                    // Any text paragraph clears the flag, so only the paragraph directly after an
                    // image can be treated as its caption.
                    isPrevImage = false;
                    break;
                }
                case 10: {
                    if (tp.getImageHref() != null) {
                        PrisTextLine tl;
                        isPrevImage = true;
                        // A full-page image uses the whole page content size, not the column
                        // width, even in landscape.
                        if (tp.isImagePage()) {
                            tl = new PrisTextLine(0, 0, 0, 0, 0, mPageContentWidth, mPageContentHeight,
                                    0, 0, 0);
                        } else {
                            // The frame is taken off both sides here, and layoutBitmap adds it
                            // back to the line size.
                            tl = layoutBitmap(tp, pageContentWidth - 2.0F * mNormalImageFrameWidth,
                                    mPageContentHeight - 2.0F * mNormalImageFrameWidth);
                        }
                        // layoutBitmap and the image-page constructor both record paragraph 0, so
                        // the real index has to be set afterwards.
                        tl.mParagraph = i;
                        tl.setTC(tc);
                        tp.addLine(tl);
                    } else {
                        isPrevImage = false;
                        PrisTextLine tl = new PrisTextLine(0, 0, i, 0, 0, 0, 0, 0, 0, 0);
                        tl.setTC(tc);
                        tp.addLine(tl);
                    }
                    break;
                }
                case 39: {
                    layoutHr(tp, tc, pageContentWidth, i);
                    break;
                }
                case 41: {
                    // an empty line takes the height of one line of normal text
                    Paint paint = new Paint();
                    paint.setTextSize(mTextSize);
                    Paint.FontMetrics fm = paint.getFontMetrics();
                    float normalWordHeight = fm.descent - fm.ascent;
                    
                    PrisTextLine tl = new PrisTextLine(0, 0, i, 0, 0, 0, normalWordHeight,
                            0, 0, 0);
                    tl.setTC(tc);
                    tp.addLine(tl);                
                    
                    break;
                }
                default:
                    break;
            }
        }
       
    }
    
    /**
     * Lays out a rule as a single line that is both first and last. An explicit width wins over a
     * percentage of the column, for example 0.5 of 480 gives 240. A zero result falls back to the
     * full column width. A zero height becomes 1.
     */
    private void layoutHr(PrisTextParagraph tp, PrisTextChapter tc, float pageContentWidth, int index) {
        float lineWidth = 0;
        float lineHeight = 0;
        if (tp.getCssStyle(mIsNight).isSetWidth()) {
            float width = tp.getCssStyle(mIsNight).getWidthSize();
            if (width != 0) {
                lineWidth = width;
            } else {
                lineWidth = pageContentWidth * tp.getCssStyle(mIsNight).getWidthPercent();
            }
        }   
        if (lineWidth == 0) {
            lineWidth = pageContentWidth;
        }
        if (tp.getCssStyle(mIsNight).isSetHeight()) {
            float height = tp.getCssStyle(mIsNight).getHeightSize();
            if (height != 0) {
                lineHeight = height;
            } else {
                lineHeight = mPageContentHeight * tp.getCssStyle(mIsNight).getHeightPercent();
            }
        }
        if (lineHeight == 0) {
            lineHeight = 1;
        }
        
        PrisTextLine tl = new PrisTextLine(0, 0, index, 0, 0, lineWidth, lineHeight, 0, 0, mLineSpace);
        tl.setFirstLine(true);
        tl.setLastLine(true);
                
        if (tp.getCssStyle(mIsNight).isSetMarginTop()) {
            tl.mMarginTop = tp.getCssStyle(mIsNight).getMarginTopSize();
        }
        if (tp.getCssStyle(mIsNight).isSetMarginBottom()) {
            tl.mMarginBottom = tp.getCssStyle(mIsNight).getMarginBottomSize();
        } else {            
            // With no bottom margin in the CSS, the normal paragraph spacing is used.
            tl.mMarginBottom = mParagraphSpace;
        }
        if (tp.getCssStyle(mIsNight).isSetBorderTopWidth()) {
            tl.mBorderTopWidth = tp.getCssStyle(mIsNight).getBorderTopWidth();
        }
        if (tp.getCssStyle(mIsNight).isSetPaddingTop()) {
            tl.mPaddingTop = tp.getCssStyle(mIsNight).getPaddingTop();
        }
        if (tp.getCssStyle(mIsNight).isSetBorderBottomWidth()) {
            tl.mBorderBottomWidth = tp.getCssStyle(mIsNight).getBorderBottomWidth();
        }
        if (tp.getCssStyle(mIsNight).isSetPaddingBottom()) {
            tl.mPaddingBottom = tp.getCssStyle(mIsNight).getPaddingBottom();
        }
        int floatStyle = tp.getCssStyle(mIsNight).getFloatStyle();
        switch (floatStyle) {
            case 4:
                tl.mLeft += (mPageContentWidth - lineWidth) / 2;
                break;
            case 1:
                tl.mLeft = 0;
                break;
            case 2:
                tl.mLeft += (mPageContentWidth - lineWidth);
                break;
            default:
                break;
        }
        tl.setTC(tc);
        tp.addLine(tl);
    }

    /**
     * Only the ASCII letters count, so accented and other scripts are laid out one unit at a time.
     */
    public boolean isLetter(char c)   
    {   
       return ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <='z'));   
    }  
    
    private void layoutByAlign(int align, PrisTextParagraph tp, PrisTextChapter tc, int index, float pageContentWidth) {
        getFirstSpaceWidth(tp);
        // The first-line indent applies only in type 0 chapters, and never to centred or
        // right-aligned text.
        if (tc.getType() != 0 || align == 1 || align == 4) {
            mFirstSpaceWidth = 0;
        }
        float lineWidth = 0;
        float lineHeight = 0;
        float wordHeight = 0;
        float wordDescent = 0;
        float lineTopGap = 0;
        float lineBottomGap = 0;
        float maxDescent = 0;
        int lineStart = 0;
        boolean addLineWidth = false;
        float yposHeight = 0;
        
        if (tp.getCssStyle(mIsNight).isSetLineHeight()) {
            yposHeight = tp.getCssStyle(mIsNight).getLineHeight();
        }
        
        float rect_left = 0; 
        if (tp.getCssStyle(mIsNight).isSetMarginLeft()) {
            rect_left = tp.getCssStyle(mIsNight).getMarginLeftSize();
        }
        float rect_right = 0;
        if (tp.getCssStyle(mIsNight).isSetMarginRight()) {
            rect_right = tp.getCssStyle(mIsNight).getMarginRightSize();
        }
        float borderLeftWidth = 0;
        if (tp.getCssStyle(mIsNight).isSetBorderLeftWidth()) {
            borderLeftWidth = tp.getCssStyle(mIsNight).getBorderLeftWidth();
        }
        float borderRightWidth = 0;
        if (tp.getCssStyle(mIsNight).isSetBorderRightWidth()) {
            borderRightWidth = tp.getCssStyle(mIsNight).getBorderRightWidth();
        }
        float paddingLeftWidth = 0;
        if (tp.getCssStyle(mIsNight).isSetPaddingLeft()) {
            paddingLeftWidth = tp.getCssStyle(mIsNight).getPaddingLeft();
        }
        float paddingRightWidth = 0;
        if (tp.getCssStyle(mIsNight).isSetPaddingRight()) {
            paddingRightWidth = tp.getCssStyle(mIsNight).getPaddingRight();
        }
                                
        // This is the width left for text inside the margins, borders and padding. For example,
        // 480 - 10 - 10 - 1 - 1 - 4 - 4 = 450.
        float content_width =  pageContentWidth - rect_left - rect_right - borderLeftWidth - borderRightWidth - paddingLeftWidth - paddingRightWidth; 
        
        // The first line starts with the indent already counted. Lines that begin at unit 0 later
        // move mLeft right by the indent and take it off mWidth.
        lineWidth = mFirstSpaceWidth;
       
        float commentWidth = mCommentBitmap.getWidth();
        float commentHeight = mCommentBitmap.getHeight();

        int wordUnitCount = tp.getWordUnitCount();
        for (int j = 0; j < wordUnitCount; j++) {
            PrisWordUnit wordUnit = tp.getWordUnit(j);
            if (wordUnit == null) {
                continue;
            }
            
            if (wordUnit.mType == 0 && isLetter(wordUnit.mWord)) {
                // a run of Latin letters is kept together on one line where it fits
                int letterWidth = 0;
                float letterHeight = 0;
                float letterDescent = 0;
                int k = j;
                // On exit, k is the last letter kept in the run. If the loop runs off the end, k
                // equals wordUnitCount, and setting j to k then ends the outer loop.
                for (; k < wordUnitCount; k++) {
                    PrisWordUnit letterUnit = tp.getWordUnit(k);
                    if (letterUnit.mType != 0 || !isLetter(letterUnit.mWord)) {
                        k = k - 1;
                        break;
                    }
                    Paint paint = getCssStylePaint(letterUnit.getCssStyle(mIsNight));
                    letterUnit.mWidth = paint.measureText(String.valueOf(letterUnit.mWord));
                    Paint.FontMetrics fm = paint.getFontMetrics();
                    wordDescent = fm.descent;
                    letterUnit.mDescent = fm.descent;
                    letterUnit.mAscent = -fm.ascent;
                    wordHeight = fm.descent - fm.ascent;
                    
                    // Until something has been placed, the cap leaves room for the indent. A run
                    // wider than the line is cut here, and the rest becomes a new run on the next
                    // pass.
                    if (letterWidth + letterUnit.mWidth > content_width - (addLineWidth ? 0 : mFirstSpaceWidth)) {
                        k = k - 1;
                        break;
                    }
                    
                    if (wordHeight > letterHeight) {
                        letterHeight = wordHeight;
                    }
                    if (wordDescent > letterDescent) {
                        letterDescent = wordDescent;
                    }
                    // The width is truncated to an int at every step. For example, three letters
                    // of 7.6 add up to 21, not 22.8.
                    letterWidth = (int) (letterWidth + letterUnit.mWidth);
                }
                // The whole run moves to the next line when it does not fit. The closed line ends
                // at j - 1, the unit before the run.
                if (lineWidth + letterWidth > content_width) {
                    // A CSS line height taller than the content splits the excess evenly above and
                    // below. For example, 40 against 30 gives 5 each. Otherwise both gaps are
                    // mLineSpace.
                    if (yposHeight > lineHeight) {
                        lineTopGap = (yposHeight - lineHeight) / 2;
                        lineBottomGap = lineTopGap;
                    } else {
                        lineBottomGap = mLineSpace;
                        lineTopGap = mLineSpace;
                    }
    
                    PrisTextLine tl = new PrisTextLine(lineStart, j - 1, index, rect_left + borderLeftWidth + paddingLeftWidth, 0,
                            lineWidth, lineHeight, maxDescent, lineTopGap, lineBottomGap);
                    if (lineStart == 0) {
                        tl.setFirstLine(true);
                        tl.mLeft += mFirstSpaceWidth;
                        tl.mWidth -= mFirstSpaceWidth;
                        if (tp.getCssStyle(mIsNight).isSetMarginTop()) {
                            tl.mMarginTop = tp.getCssStyle(mIsNight).getMarginTopSize();
                        }
                        if (tp.getCssStyle(mIsNight).isSetBorderTopWidth()) {
                            tl.mBorderTopWidth = tp.getCssStyle(mIsNight).getBorderTopWidth();
                        }
                        if (tp.getCssStyle(mIsNight).isSetPaddingTop()) {
                            tl.mPaddingTop = tp.getCssStyle(mIsNight).getPaddingTop();
                        }
                    }
                    // For justify, the space left over is shared between the gaps of the closed
                    // line. For example, 6 spare over units 0..3 gives 2 per gap. This happens
                    // only when the spare is smaller than the unit that did not fit, and the line
                    // holds more than one unit.
                    if (align == 8) {
                        float delta = content_width - lineWidth;
                        if (delta < wordUnit.mWidth && (tl.mEnd - tl.mStart > 0)) {
                            tl.mWordGap = delta / (tl.mEnd - tl.mStart);
                            tl.mWidth += delta;
                        }
                    } else if (align == 4) {
                        float delta = content_width - lineWidth;
                        tl.mLeft += delta;
                    } else if (align == 1) {
                        float delta = content_width - lineWidth;
                        tl.mLeft += delta / 2;
                    }
                    tl.setTC(tc);
                    tp.addLine(tl);
                    
                    // The next line starts with the unit or run that did not fit, and its metrics
                    // start from that unit alone.
                    lineStart = j;
                    lineWidth = letterWidth;
                    lineHeight = letterHeight;
                    maxDescent = letterDescent;
                
                } else {
                    if (letterHeight > lineHeight) {
                        lineHeight = letterHeight;
                    }
                    if (letterDescent > maxDescent) {
                        maxDescent = letterDescent;
                    }
                    // This flag is set once and never cleared, so from then on letter runs may use
                    // the full content width.
                    addLineWidth = true;
                    lineWidth += letterWidth;
                }
                
                j = k;          
                
            } else {  
                if (wordUnit.mType == 0) {
                    Paint paint = getCssStylePaint(wordUnit.getCssStyle(mIsNight));
                    wordUnit.mWidth = paint.measureText(String.valueOf(wordUnit.mWord));
                    Paint.FontMetrics fm = paint.getFontMetrics();
                    wordDescent = fm.descent;
                    wordUnit.mDescent = fm.descent;
                    wordUnit.mAscent = -fm.ascent;
                    wordHeight = fm.descent - fm.ascent;
                } else if (wordUnit.mType == 1) {
                    // Comment markers take their size from mCommentBitmap. wordDescent is not
                    // updated for them, so it keeps the last measured value.
                    wordUnit.mWidth = commentWidth;
                    wordHeight = commentHeight;
                } else if (wordUnit.mType == 2) {
                    // Inline images are sized against the whole page content, not the column or
                    // content width.
                    float[] ls = getImageWidthAndHeight(wordUnit.mfilePath, mPageContentWidth, mPageContentHeight);
                    wordUnit.mWidth = ls[0];
                    wordUnit.mHeight = ls[1];
                    wordHeight = ls[1];
                }
                if ((wordUnit.mWidth + lineWidth) > content_width) {
                    if (yposHeight > lineHeight) {
                        lineTopGap = (yposHeight - lineHeight) / 2;
                        lineBottomGap = lineTopGap;
                    } else {
                        lineBottomGap = mLineSpace;
                        lineTopGap = mLineSpace;
                    }

                    PrisTextLine tl = new PrisTextLine(lineStart, j - 1, index, rect_left + borderLeftWidth + paddingLeftWidth, 0,
                            lineWidth, lineHeight, maxDescent, lineTopGap, lineBottomGap);
                    if (lineStart == 0) {
                        tl.setFirstLine(true);
                        tl.mLeft += mFirstSpaceWidth;
                        tl.mWidth -= mFirstSpaceWidth;
                        if (tp.getCssStyle(mIsNight).isSetMarginTop()) {
                            tl.mMarginTop = tp.getCssStyle(mIsNight).getMarginTopSize();
                        }
                        if (tp.getCssStyle(mIsNight).isSetBorderTopWidth()) {
                            tl.mBorderTopWidth = tp.getCssStyle(mIsNight).getBorderTopWidth();
                        }
                        if (tp.getCssStyle(mIsNight).isSetPaddingTop()) {
                            tl.mPaddingTop = tp.getCssStyle(mIsNight).getPaddingTop();
                        }
                    }
                    if (align == 8) {
                        float delta = content_width - lineWidth;
                        if (delta < wordUnit.mWidth && (tl.mEnd - tl.mStart > 0)) {
                            tl.mWordGap = delta / (tl.mEnd - tl.mStart);
                            tl.mWidth += delta;
                        }
                    } else if (align == 4) {
                        float delta = content_width - lineWidth;
                        tl.mLeft += delta;
                    } else if (align == 1) {
                        float delta = content_width - lineWidth;
                        tl.mLeft += delta / 2;
                    }
                    tl.setTC(tc);
                    tp.addLine(tl);
                    lineStart = j;
                    lineWidth = wordUnit.mWidth;
                    lineHeight = wordHeight;
                    maxDescent = wordDescent;
                } else {
                    if (wordHeight > lineHeight) {
                        lineHeight = wordHeight;
                    }
                    if (wordDescent > maxDescent) {
                        maxDescent = wordDescent;
                    }
                    addLineWidth = true;
                    lineWidth += wordUnit.mWidth;
                }
            }
        }
        // The closing line is never justified. It takes the heading spacing or the paragraph
        // spacing as its bottom margin unless the CSS sets one.
        if (lineWidth > 0) {
            if (yposHeight > lineHeight) {
                lineTopGap = (yposHeight - lineHeight) / 2;
                lineBottomGap = lineTopGap;
            } else {
                lineBottomGap = mLineSpace;
                lineTopGap = mLineSpace;
            }
            
            PrisTextLine tl = new PrisTextLine(lineStart, wordUnitCount - 1, index, rect_left + borderLeftWidth + paddingLeftWidth, 0, lineWidth,
                    lineHeight, maxDescent, lineTopGap, lineBottomGap);
            
            tl.setLastLine(true);            
            if (tp.getCssStyle(mIsNight).isSetMarginBottom()) {
                tl.mMarginBottom = tp.getCssStyle(mIsNight).getMarginBottomSize();
            } else {
                byte type = tp.getType();
                // Heading paragraph types use mTitleSpace below instead of mParagraphSpace.
                if (type == 31 || 
                        type == 32 || 
                        type == 33 || 
                        type == 34 || 
                        type == 35 || 
                        type == 36) {
                    
                    tl.mMarginBottom = mTitleSpace;
                    
                } else {
                    
                    tl.mMarginBottom = mParagraphSpace;
                }
            }
            if (tp.getCssStyle(mIsNight).isSetBorderBottomWidth()) {
                tl.mBorderBottomWidth = tp.getCssStyle(mIsNight).getBorderBottomWidth();
            }
            if (tp.getCssStyle(mIsNight).isSetPaddingBottom()) {
                tl.mPaddingBottom = tp.getCssStyle(mIsNight).getPaddingBottom();
            }
            // A paragraph that fits on one line gets both the first-line and the last-line
            // treatment.
            if (lineStart == 0) {
                tl.setFirstLine(true);
                tl.mLeft += mFirstSpaceWidth;
                tl.mWidth -= mFirstSpaceWidth;
                if (tp.getCssStyle(mIsNight).isSetMarginTop()) {
                    tl.mMarginTop = tp.getCssStyle(mIsNight).getMarginTopSize();
                }
                if (tp.getCssStyle(mIsNight).isSetBorderTopWidth()) {
                    tl.mBorderTopWidth = tp.getCssStyle(mIsNight).getBorderTopWidth();
                }
                if (tp.getCssStyle(mIsNight).isSetPaddingTop()) {
                    tl.mPaddingTop = tp.getCssStyle(mIsNight).getPaddingTop();
                }
            }
            if (align == 4) {
                float delta = content_width - lineWidth;
                tl.mLeft += delta;
            } else if (align == 1) {
                float delta = content_width - lineWidth;
                tl.mLeft += (delta / 2);
            }
            tl.setTC(tc);
            tp.addLine(tl);
        }
    }

    /**
     * A paragraph counts as a caption when it starts with "?" or with "figure" in any case. A null
     * string is never a caption.
     */
    private boolean isTextParagraphImageFigure(String s) {
        boolean ret = false;
        if (s != null) {
            if (s.startsWith("?")) {
                ret = true;
            } else if (s.length() >= 6 && s.substring(0, 6).equalsIgnoreCase("figure")) {
                ret = true;
            }
        }
        return ret;
    }
   
    /**
     * Builds an image line sized to the image plus a frame on each side. The paragraph index is
     * left at 0 for the caller to set.
     */
    private PrisTextLine layoutBitmap(PrisTextParagraph tp, float pageWidth, float pageHeight) {
        float[] ls = getImageWidthAndHeight(tp.getImageHref(), pageWidth, pageHeight);

        float lineTopGap = 0f;
        float lineBottomGap = 0f;

        if (tp.getCssStyle(mIsNight).isSetMarginTop()) {
            lineTopGap += tp.getCssStyle(mIsNight).getMarginTopSize();
        }
        if (tp.getCssStyle(mIsNight).isSetMarginBottom()) {
            lineBottomGap += tp.getCssStyle(mIsNight).getMarginBottomSize();
        } else {
            lineBottomGap += mParagraphSpace;
        }

        // With no CSS bottom margin and a zero paragraph spacing, mLineSpace is used so that
        // images never touch what follows.
        if (lineBottomGap == 0) {
            lineBottomGap = mLineSpace;
        }
        // An image that fills the exact page height gets no bottom gap, so it still fits on a
        // single page.
        if ((ls[1] + mNormalImageFrameWidth * 2) == mPageContentHeight) {
            lineBottomGap = 0;
        }
        PrisTextLine tl = new PrisTextLine(0, 0, 0, 0, 0, ls[0] + mNormalImageFrameWidth * 2, ls[1] + mNormalImageFrameWidth * 2,
                0, lineTopGap, lineBottomGap);
        return tl;
    }
}

package com.netease.pris.book.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.util.Log;

import com.netease.pris.book.model.BookCatalog;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.book.model.BookState;
import com.netease.pris.book.model.NavPoint;
import com.netease.pris.book.model.TextChapter;
import com.netease.pris.book.model.TextLine;
import com.netease.pris.book.model.TextParagraph;
import com.netease.pris.book.model.WordUnit;

import java.io.IOException;

public class BookPageFactory implements BookPageFactoryImpl {

    private IParser mParser;

    private Bitmap mCommentBitmap;

    private String mVipChapterTip;
    private String mBuyBookTip;
    private String mChapterNotDownloadTip;
    private String mChapterReDownloadTip;

    private String mLocalBookFailTip;
    private String mLocalBookFailIKnowTip;
    private String mJumpToReadableChapterTip;

    private int mOrientation;

    private int mPageWidth;
    private float mLineHeight;
    private float mDescent;
    private float mLineSpace;

    private float mPageContentWidth;
    private float mPageContentHeight;

    private float mFirstSpaceWidth;
    private float mNextParagraphGap;
    private float mMiddlePadding;

    private Paint mLayoutPaint;

    private float mTitlePageLeftPadding;
    private float mTitlePageRightPadding;
 
    @Override
    public int openBook() {
        int nRet = -1;
		try {
            mParser = getParser(BookModel.Instance().getMimeType(), BookModel.Instance().getSubMimeType(), BookModel.Instance().getExtType());
			String path = BookModel.Instance().getBookPath();
			// A YdfZipParser is replaced by the parser for the actual content at this path, so the
			// null check below also covers that lookup.
			if (mParser instanceof YdfZipParser) {
				mParser = ((YdfZipParser) mParser).getRealParser(path, BookModel.Instance().getKey());
			}
			if (mParser == null) {
                Log.e("BookPageFactory", "do not find Parser!!! mime = "
                        + BookModel.Instance().getMimeType().Name
                        + "sub mime = " + BookModel.Instance().getSubMimeType()
                        + " ext = " + BookModel.Instance().getExtType());

                return -1;
            }
			Log.d("BookPageFactory", "book path = " + path + "book name = "
					 + BookModel.Instance().getBookTitle());
            
			String chapterId = null;
			int chapterIndex = 0;
			int paragraph = 0;
			int word = 0;
            BookState readState = null; 
            boolean hasReadState = false;
			// The parser is closed before opening, so state from a previously opened book is
			// dropped.
			mParser.closeBook();
			mParser.openBook(path, BookModel.Instance().getKey());
			BookModel.Instance().setBook(mParser.getBookInfo());
			// Review chapters are filtered only for online books the user has not subscribed to.
			if (!BookModel.Instance().isLocalBook()
					&& !BookModel.Instance().isSubscribed()) {
                filterReviewChapter(path);
			}
			NavPoint point = null;
			if (BookModel.Instance().getInitBookState() != null) {
				chapterId = BookModel.Instance().getInitBookState().mChapterId;
				chapterIndex = BookModel.Instance().getInitBookState().mChapterIndex;
				paragraph = BookModel.Instance().getInitBookState().mParagraph;
				word = BookModel.Instance().getInitBookState().mWord;
				// The initial position is used once and then cleared, so a later open does not
				// jump back to it.
				BookModel.Instance().resetInitBookState();
			} else if (hasReadState) {
				if (readState.mChapterId != null && !readState.mChapterId.equals("")
						&& readState.mChapterId.length() > 0) {
					chapterId = readState.mChapterId;
					chapterIndex = readState.mChapterIndex;
					paragraph = readState.mParagraph;
					word = readState.mWord;
				}
			}
			// A negative chapter index means the position is looked up by chapter id.
			if (chapterIndex < 0) {
				point = mParser.getSpineNavPoint(chapterId);
			} else {
				point = mParser.getSpineNavPoint(chapterIndex);
			}

			// 如果上次打开的章节不在这次打开的书里 从第一章开始
			if (point == null) {
				point = mParser.getSpineNavPoint(0);
				paragraph = 0;
				word = 0;
			}
			TextChapter tc = loadChapter(point, true, false);

			if (tc != null) {
                // Placeholder and title chapters always open at their start.
                if (tc.getType() != 0) {
                    paragraph = 0;
                    word = 0;
                }
				int count = tc.getParagraphCount();
				// A saved paragraph past the end of the chapter is clamped to the last paragraph.
				if (paragraph >= count) {
					paragraph = count - 1;
				}
				getCurPage(tc, paragraph, word, true);
	            // The method returns 1 only when the first chapter was loaded and paged. It
	            // returns -1 when no parser is found, no chapter is loaded or any exception
	            // occurs.
	            nRet = 1;
			}

		} catch (Exception e) {
			e.printStackTrace();
				Log.e("BookPageFactory", "openBook = " + e.getMessage());
		}
		return nRet;
	}

	private TextChapter parseChapter(NavPoint point, boolean bSpecialPage)
			throws IOException {
		TextChapter tc = mParser.getChapter(point);
		// The placeholder page is built only when the parser has no chapter for this point and the
		// caller asked for special pages.
		if (null == tc && bSpecialPage) {
			tc = generateSpecialPage(point);
		}
        // A normal chapter made of one paragraph whose style tag is 6 to 11 becomes type 4 and is
        // laid out as a title page.
        if (tc != null && tc.getParagraphCount() == 1 && tc.getType() == 0) {
            TextParagraph tp = tc.getParagraph(0);
            byte tag=tp.getCssStyle().getTag();
            if(tag == 6 || tag == 7
                    || tag == 8 || tag == 9
                    || tag == 10 || tag == 11){
                tc.setType(4);
            }
        }
		// The chapter id and order always come from the nav point, whatever the parser or
		// placeholder set.
		if (null != tc) {
			tc.setChapterId(point.ChapterId);
			tc.setChapterIndex(point.Order);
		}
		return tc;
	}

	private boolean isVip(NavPoint point) {
		// Vip 1 counts as VIP unless PayStatus is 2.
		return point.Vip == 1
				&& point.PayStatus != 2;
	}

    private TextChapter generateSpecialPage(NavPoint nav) {
		NavPoint point = mParser.getTocNavPointBySpine(nav);

		TextChapter tc = new TextChapter();
		// The heading comes from the matching table-of-contents entry and stays null when there is
		// none.
		TextParagraph tp = new TextParagraph(point != null ? point.Text : null);
        tp.setType((byte) 31);
		tc.addParagraph(tp);
        if (!BookModel.Instance().isLocalBook() && !BookModel.Instance().isUploadBook()) {
            if ((BookModel.Instance().isChapterCharge())) {
                BookCatalog book = null;
                BookState bookInfo = null;

                if (null != book) {
                    nav.PayStatus = book.mPayStatus;
                }
                // Type 1 is used for a VIP chapter without a qualifying record. Type 2 is used
                // when the chapter is simply not downloaded, and type 3 for local or uploaded
                // books.
                if (isVip(nav) && (null == bookInfo
                        || bookInfo.mVip != 2 || bookInfo.mPayment != 1)) {
                    tc.setType(1);
                    tp = new TextParagraph(mVipChapterTip);
                    tc.addParagraph(tp);
                    tp = new TextParagraph(mBuyBookTip);
                    tp.setType((byte) 15);
                    tc.addParagraph(tp);
                } else {
                    tc.setType(2);
                    tp = new TextParagraph(mChapterNotDownloadTip);
                    tc.addParagraph(tp);
                    tp = new TextParagraph(mChapterReDownloadTip);
                    tp.setType((byte) 15);
                    tc.addParagraph(tp);
                }
            } else {
                tc.setType(2);
                tp = new TextParagraph(mChapterNotDownloadTip);
                tc.addParagraph(tp);
                tp = new TextParagraph(mChapterReDownloadTip);
                tp.setType((byte) 15);
                tc.addParagraph(tp);
            }
        } else {
            tc.setType(3);
            tp = new TextParagraph(mLocalBookFailTip);
            tc.addParagraph(tp);

            tp = new TextParagraph(mLocalBookFailIKnowTip);
            tp.setType((byte) 15);
            tc.addParagraph(tp);

        }
        // Every placeholder page ends with the jump-to-readable-chapter prompt.
        tp = new TextParagraph(mJumpToReadableChapterTip);
        tp.setType((byte) 15);
        tc.addParagraph(tp);

		return tc;
	}

    private void layoutChapter(TextChapter tc) {
        if (tc.getType() != 4) {
            boolean bPrevIsImageParagraph = false;
            float contentWidth;
            // Orientation 2 lays out two columns. Each column is half of the content width after a
            // middle padding on both sides. For example, (1000 - 20*2) / 2 = 480.
            if (mOrientation != 2) {
                contentWidth = mPageContentWidth;
            } else {
                contentWidth = (mPageContentWidth - mMiddlePadding * 2) / 2;
            }
            // An empty chapter gets one empty paragraph, so it still produces a line to page over.
            if (tc.getParagraphCount() <= 0) {
                TextParagraph tp = new TextParagraph(null);
                tc.addParagraph(tp);
            }
            for (int i = 0; i < tc.getParagraphCount(); ++i) {
                TextParagraph paragraph = tc.getParagraph(i);

                paragraph.clearLine();
                getLayoutPaint(paragraph);
                switch (paragraph.getType()) {
                case 0:
                case 15:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 38:
                    // A paragraph with no text still gets one zero-size line, so every laid-out
                    // paragraph has at least one line.
                    if (paragraph.getContent() == null
                            || paragraph.getContent().length() <= 0) {
                        TextLine tl = new TextLine(0, 0, i, 0.0f, 0.0f, 0.0f,
                                0.0f, 0.0f, 0.0f);
                        tl.setTC(tc);
                        paragraph.addLine(tl);
                    } else {
                        boolean bImageFigure = isTextParagraphImageFigure(paragraph.getContent());
                        // In a normal chapter, a caption that directly follows an image paragraph
                        // is centered whatever its own alignment.
                        if (bImageFigure && bPrevIsImageParagraph
                                && tc.getType() == 0) {
                            layoutAlignCenter(paragraph, tc, i, contentWidth);
                        } else {
                            byte align = paragraph.getCssStyle().getTextAlign();
                            // Alignments other than 1, 2, 4 and 8 add no lines for this paragraph.
                            switch (align) {
                            case 2:
                            case 8:
                                layoutAlignLeft(paragraph, tc, i, contentWidth);
                                break;
                            case 1:
                                layoutAlignCenter(paragraph, tc, i, contentWidth);
                                break;
                            case 4:
                                layoutAlignRight(paragraph, tc, i, contentWidth);
                                break;
                            }
                        }
                    }
                    bPrevIsImageParagraph = false;
                    break;
                case 10:
                    if (paragraph.getImageHref() == null) {
                        TextLine tl = new TextLine(0, 0, i, 0.0f, 0.0f, 0.0f,
                                0.0f, 0.0f, 0.0f);
                        tl.setTC(tc);
                        paragraph.addLine(tl);
                        bPrevIsImageParagraph = false;
                    } else {
                        TextLine tl;
                        // A full-page image takes the whole content area instead of its measured
                        // size.
                        if (paragraph.isImagePage()) {
                            tl = new TextLine(0, 0, 0, 0, 0, contentWidth,
                                    mPageContentHeight, 0.0f, 0.0f);
                        } else {
                            tl = layoutBitmap(paragraph.getImageHref(),
                                    contentWidth, mPageContentHeight);
                        }
                        // layoutBitmap always returns paragraph index 0, so the real index is set
                        // here.
                        tl.mParagraph = i;
                        tl.setTC(tc);
                        paragraph.addLine(tl);
                        bPrevIsImageParagraph = true;
                    }
                    break;
                default:
                    break;
                }
            }
        } else {
            // A type 4 chapter has a single paragraph that is centered across the page width minus
            // the title paddings, ignoring columns.
            float contentWidth = mPageWidth - mTitlePageLeftPadding
                    - mTitlePageRightPadding;
            TextParagraph paragraph = tc.getParagraph(0);
            paragraph.clearLine();
            getLayoutPaint(paragraph);
            layoutAlignCenter(paragraph, tc, 0, contentWidth);
        }
    }

    private void layoutAlignCenter(TextParagraph paragraph, TextChapter tc, int paragraphIndex,
            float contentWidth) {
        float lineWidth = 0.0f;
        int lineStart = 0;
        // getTextWidths fills one width per character of the content.
        float[] widths = new float[paragraph.getContent().length()];
        mLayoutPaint.getTextWidths(paragraph.getContent(), widths);
        float commentWidth = mCommentBitmap.getWidth();
        int size = paragraph.getWordUnitCount();
        for (int i = 0; i < size; ++i) {
            WordUnit wordUnit = paragraph.getWordUnit(i);
            if (wordUnit == null) {
                continue;
            }
            if (wordUnit.mIsWord) {
                // widths holds one entry per character of the content, indexed by mWordIndex.
                // Non-word units take the width of the comment bitmap, so mCommentBitmap must be
                // set before any layout.
                wordUnit.mWidth = widths[wordUnit.mWordIndex];
            } else {
                wordUnit.mWidth=commentWidth;
            }
            // Adding this unit would overflow the line, so the line is closed at the previous unit
            // and this unit starts the next line with its width as the running total.
            if (wordUnit.mWidth + lineWidth > contentWidth) {
                float lineHeight = mLineHeight;
                float descent = mDescent;
                float lineSpace = mLineSpace;
                TextLine tl = new TextLine(lineStart, i - 1, paragraphIndex,
                        0.0f, 0.0f, lineWidth, lineHeight, descent, lineSpace);
                if (lineStart == 0) {
                    tl.setFirstLine(true);
                }
                // If the leftover width is less than one character size and the line has at least
                // two units, the leftover is spread over the gaps and the line is stretched to the
                // full width. mEnd - mStart is the gap count because mEnd is inclusive. For
                // example, with width 300, a line width of 290, text size 16 and units 0..10, the
                // gap is 10/10 = 1.0 and the width becomes 300.
                float margin = contentWidth - lineWidth;
                if ((margin < mLayoutPaint.getTextSize())
                        && (tl.mEnd - tl.mStart > 0)) {
                    tl.mWordGap = margin / (tl.mEnd - tl.mStart);
                    tl.mWidth += margin;
                }
                tl.setTC(tc);
                paragraph.addLine(tl);
                lineWidth = wordUnit.mWidth;
                lineStart = i;
            } else {
                lineWidth += wordUnit.mWidth;
            }
        }
        if (lineWidth > 0) {
            int nLineEnd = size - 1;
            float lineHeight = mLineHeight;
            float nLineDecent = mDescent;
            // Only the last line of a paragraph gets the extra paragraph gap added to its spacing.
            float lineSpace = mLineSpace + mNextParagraphGap;
            TextLine tl = new TextLine(lineStart, nLineEnd, paragraphIndex,
                    0.0f, 0.0f, lineWidth, lineHeight, nLineDecent, lineSpace);
            if (lineStart == 0) {
                tl.setFirstLine(true);
            }

            // 该行空余宽度 如果小于 字符大小 则把空白平分给每个 字之间的间隔
            float margin = contentWidth - lineWidth;
            if (margin < mLayoutPaint.getTextSize()) { // 最后一行
                if (tl.mEnd - tl.mStart > 0) {
                    tl.mWordGap = margin / (tl.mEnd - tl.mStart);
                    tl.mWidth += margin; // 该行总宽度增加
                    // After stretching, the width equals contentWidth, so this offset comes out as
                    // 0.
                    tl.mLeft = (contentWidth - tl.mWidth) / 2;
                } else { // 只有一个字符，则该行居中
                    tl.mLeft = margin / 2;
                }
            } else { // 如果剩余宽度大于字符宽度，则该行居中
                tl.mLeft = margin / 2;
            }
            tl.setTC(tc);
            paragraph.addLine(tl);
        }
    }

    private void layoutAlignRight(TextParagraph paragraph, TextChapter tc, int paragraphIndex,
            float contentWidth) {
        float lineWidth = 0.0f;
        int lineStart = 0;
        float[] widths = new float[paragraph.getContent().length()];
        mLayoutPaint.getTextWidths(paragraph.getContent(), widths);
        float commentWidth = mCommentBitmap.getWidth();
        int size = paragraph.getWordUnitCount();
        for (int i = 0; i < size; ++i) {
            WordUnit wordUnit = paragraph.getWordUnit(i);
            if (wordUnit == null) {
                continue;
            }
            if (wordUnit.mIsWord) {
                wordUnit.mWidth = widths[wordUnit.mWordIndex];
            } else {
                wordUnit.mWidth=commentWidth;
            }
            if (wordUnit.mWidth + lineWidth > contentWidth) {
                float lineHeight = mLineHeight;
                float descent = mDescent;
                float lineSpace = mLineSpace;
                TextLine tl = new TextLine(lineStart, i - 1, paragraphIndex,
                        0.0f, 0.0f, lineWidth, lineHeight, descent, lineSpace);
                if (lineStart == 0) {
                    tl.setFirstLine(true);
                }
                float margin = contentWidth - lineWidth;
                if ((margin < mLayoutPaint.getTextSize() && (tl.mEnd
                        - tl.mStart > 0))) {
                    tl.mWordGap = margin / (tl.mEnd - tl.mStart);
                    tl.mWidth += margin;
                }
                tl.setTC(tc);
                paragraph.addLine(tl);
                lineWidth = wordUnit.mWidth;
                lineStart = i;
            } else {
                lineWidth += wordUnit.mWidth;
            }
        }
        if (lineWidth > 0) {
            int nLineEnd = size - 1;
            float lineHeight = mLineHeight;
            float nLineDecent = mDescent;
            float lineSpace = mLineSpace + mNextParagraphGap;
            TextLine tl = new TextLine(lineStart, nLineEnd, paragraphIndex,
                    0.0f, 0.0f, lineWidth, lineHeight, nLineDecent, lineSpace);
            if (lineStart == 0) {
                tl.setFirstLine(true);
            }
            // 该行空余宽度 如果小于 字符大小 则把空白平分给每个 字之间的间隔
            float margin = contentWidth - lineWidth;
            if (margin < mLayoutPaint.getTextSize()) { // 最后一行
                if (tl.mEnd - tl.mStart > 0) {
                    tl.mWordGap = margin / (tl.mEnd - tl.mStart);
                    tl.mWidth += margin; // 该行总宽度增加
                } else { // 只有一个字符，则该行靠右
                    // Right alignment puts all the spare width on the left.
                    tl.mLeft = margin;
                }
            } else { // 如果剩余宽度大于字符宽度，则该行靠右
                tl.mLeft = margin;
            }
            tl.setTC(tc);
            paragraph.addLine(tl);
        }
    }

    private void layoutAlignLeft(TextParagraph paragraph, TextChapter tc, int paragraphIndex,
            float contentWidth) {
        float lineWidth = 0.0f;
        float[] widths = new float[paragraph.getContent().length()];
        mLayoutPaint.getTextWidths(paragraph.getContent(), widths);
        if (tc.getType() != 0) {
            mFirstSpaceWidth = 0;
        }
        // The first line starts with the indent already counted in its width, so the wrap point
        // leaves room for the indent.
        lineWidth = mFirstSpaceWidth;
        int lineStart = 0;
        float commentWidth = mCommentBitmap.getWidth();
        int size = paragraph.getWordUnitCount();
        for (int i = 0; i < size; ++i) {
            WordUnit wordUnit = paragraph.getWordUnit(i);
            if (wordUnit == null) {
                continue;
            }
            if (wordUnit.mIsWord) {
                wordUnit.mWidth = widths[wordUnit.mWordIndex];
            } else {
                wordUnit.mWidth=commentWidth;
            }
            if (wordUnit.mWidth + lineWidth > contentWidth) {
                float lineHeight = mLineHeight;
                float descent = mDescent;
                float lineSpace = mLineSpace;
                TextLine tl = new TextLine(lineStart, i - 1, paragraphIndex,
                        0.0f, 0.0f, lineWidth, lineHeight, descent, lineSpace);
                if (lineStart == 0) {
                    tl.setFirstLine(true);
                    // The indent moves from the line width into the left offset, so the drawn
                    // width covers only the text. The margin below is still computed from the
                    // width that includes the indent.
                    tl.mLeft += mFirstSpaceWidth;
                    tl.mWidth -= mFirstSpaceWidth;
                }
                float margin = contentWidth - lineWidth;
                if ((margin < mLayoutPaint.getTextSize() && (tl.mEnd
                        - tl.mStart > 0))) {
                    tl.mWordGap = margin / (tl.mEnd - tl.mStart);
                    tl.mWidth += margin;
                }
                tl.setTC(tc);
                paragraph.addLine(tl);
                lineWidth = wordUnit.mWidth;
                lineStart = i;
            } else {
                lineWidth += wordUnit.mWidth;
            }
        }
        if (lineWidth > 0) {
            int nLineEnd = size - 1;
            float lineHeight = mLineHeight;
            float nLineDecent = mDescent;
            float lineSpace = mLineSpace + mNextParagraphGap;
            TextLine tl = new TextLine(lineStart, nLineEnd, paragraphIndex,
                    0.0f, 0.0f, lineWidth, lineHeight, nLineDecent, lineSpace);
            if (lineStart == 0) {
                tl.setFirstLine(true);
                tl.mLeft += mFirstSpaceWidth;
                tl.mWidth -= mFirstSpaceWidth;
            }
            // 该行空余宽度 如果小于 字符大小 则把空白平分给每个 字之间的间隔
            float margin = contentWidth - lineWidth;
            if ((margin < mLayoutPaint.getTextSize())
                    && (tl.mEnd - tl.mStart > 0)) {
                // 将 剩余的空白 平均添加到该行 每个字之间的间隔
                tl.mWordGap = margin / (tl.mEnd - tl.mStart);
                tl.mWidth += margin;
            }
            tl.setTC(tc);
            paragraph.addLine(tl);
        }
    }

    private boolean isTextParagraphImageFigure(String content) {
        if (content == null) {
            return false;
        }
        // A caption is text starting with "图" or whose first six characters are "figure" in any
        // case. For example, "Figure 3" matches and "Fig. 3" does not.
        if (content.startsWith("图")) {
            return true;
        }
        if (content.length() >= 6
                && content.substring(0, 6).equalsIgnoreCase("figure")) {
            return true;
        }
        return false;
    }

    private TextLine layoutBitmap(String href, float contentWidth, float contentHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the image bounds are read into opts.outWidth/outHeight, so no pixel data is decoded
        // for layout.
        opts.inJustDecodeBounds = true;
        mParser.getImage(href, contentWidth, contentHeight, opts);
        // Scales the image down to fit the content box while keeping its aspect ratio, and never
        // scales it up. For example, a 1200x800 image in a 600x900 box gives ratios 2.0 and 0.89,
        // so the width becomes 600 and the height 800/2 = 400. A 300x200 image keeps its own size.
        float widthRatio = opts.outWidth / contentWidth;
        float heightRatio = opts.outHeight / contentHeight;
        float fullWidth = opts.outWidth;
        float fullHeight = opts.outHeight;
        if ((widthRatio > 1 || heightRatio > 1)) {
            if (widthRatio > heightRatio) {
                fullWidth = contentWidth;
                fullHeight = fullHeight / widthRatio;
            } else {
                fullHeight = contentHeight;
                fullWidth = fullWidth / heightRatio;
            }
        }
        TextLine tl = new TextLine(0, 0, 0, 0.0f, 0.0f, fullWidth, fullHeight,
                0.0f, mNextParagraphGap);
        return tl;
    }

    private Bitmap loadBitmap(String href, float contentWidth, float contentHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Unlike layoutBitmap, this decodes the pixels and returns the bitmap.
        opts.inJustDecodeBounds = false;
        return mParser.getImage(href, contentWidth, contentHeight, opts);
    }

}

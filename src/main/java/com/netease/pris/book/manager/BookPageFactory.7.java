package com.netease.pris.book.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.book.model.BookTag;
import com.netease.pris.book.model.DoublePageInfo;
import com.netease.pris.book.model.PageInfo;
import com.netease.pris.book.model.TextLine;
import com.netease.pris.book.model.TextParagraph;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lays out and draws reading pages: tag highlights, selection cursors, paragraph backgrounds and
 * the status line. It also hit-tests touches against tags. Page type is 0 for a single page, 1 for
 * the left page and 2 for the right page of a spread.
 */
public class BookPageFactory implements BookPageFactoryImpl {
    private int mPageWidth;  /* 页面宽度*/
    private int mPageHeight;  /*页面高度 */

    private float mLeftPadding;
    private float mRightPadding;
    private float mBottomPadding;
    private float mMiddlePadding;

    private float mPageContentWidth;

    private int mOrientation;


    private boolean mIsShowStatusInfo;
    private Paint mInfoPaint;    /* 状态信息的绘制画笔 */
    private Paint mTagPaint;   /* 标注高亮绘制画笔 */
    private float mStateInfoHeight;//状态信息的高度

    private Context mContext;


    private Drawable mBatteryBg;  /* 电池外框图标*/
    private Drawable mBatteryFg;  /* 电池电量图标*/
    private float    mBatteryPercentage; /*电池百分比*/

    private Drawable mBookMarkIcon;
    private Drawable mMarkIcon;

    private List<RectF> mMarkRects;

    private Drawable mLeftCursor;
    private Drawable mRightCursor;

    private DoublePageInfo mCurDoublePageInfo;

    private boolean    mRightCursorMove;
    private boolean	   mLeftCursorMove;
    private BookTag    mTagInfo;
    private boolean    mEditTagInfo;
	private int mMarkColor;
	private int mHighlightColor;

    private void drawTags(Canvas canvas, PageInfo pageInfo, int pageType) {
        List<BookTag> tags = pageInfo.getBookTags();
        if (tags != null) {
            for (BookTag tag : tags) {
                // The current tag is skipped here and drawn last, so it paints over the others and
                // only its rectangles end up in mMarkRects.
                if (tag != mTagInfo)
                    drawTag(canvas, pageInfo, tag, false, pageType);
            }
        }
        if (mTagInfo != null) {
            drawTag(canvas, pageInfo, mTagInfo, true, pageType);
        }
    }

    private void drawTag(Canvas canvas, PageInfo pageInfo, BookTag bookTag, boolean is_current_tag, int pageType) {

        if (bookTag == null || pageInfo == null)
            return;

        float xoffset = 0;
        int iconx = 0;

        /* 页面类型：0 单页，1 左页，2 右页 */
        switch (pageType) {
            case 0:
                // Rectangles are cleared only for a single or left page. On a right page they are
                // appended, so a tag spanning a spread keeps its left-page lines first and its
                // right-page lines last.
                if (is_current_tag)
                    mMarkRects.clear();
                xoffset = mLeftPadding;
                // Centers the note icon in the right margin. For example, width 1080, right
                // padding 40 and icon 24 give 1080 - 20 - 12 = 1048.
                iconx = (int) (mPageWidth - mRightPadding / 2 - mMarkIcon.getIntrinsicWidth() / 2);
                break;
            case 1:
                if (is_current_tag)
                    mMarkRects.clear();
                xoffset = mLeftPadding;
                iconx = (int) (mPageWidth / 2 - mMiddlePadding / 2 - mMarkIcon.getIntrinsicWidth() / 2);
                break;
            case 2:
                // Right-page text starts half the page width plus the middle padding in from the
                // left.
                xoffset = mPageWidth / 2 + mMiddlePadding;
                iconx = (int) (mPageWidth - mRightPadding / 2 - mMarkIcon.getIntrinsicHeight() / 2);
                break;
            default:
                break;
        }

        List<TextLine> lines = pageInfo.getTextLines(bookTag);
        if (lines == null || lines.size() <= 0)
            return;

        Path path = new Path();

        for (int i = 0; i < lines.size(); i++) {
            TextLine line = lines.get(i);
            TextParagraph paragraph = line.mTc.getParagraph(line.mParagraph);
            float x_left = xoffset + line.mLeft;
            float x_right = x_left + line.mWidth;
            // The top moves down one pixel and the bottom subtracts it back, so the band ends at
            // mTop + mHeight. For example, top 100 and height 40 give 101..140.
            float y_top = line.mTop + 1;
            float y_bottom = y_top + line.mHeight - 1;

            // On the tag's first paragraph, units before mUnitBegin are skipped, each by its width
            // plus the word gap. For example, mStart 10 and mUnitBegin 13 skip units 10, 11 and
            // 12.
            if (bookTag.mBeginParagraph == line.mParagraph) {
                if (bookTag.mUnitBegin > line.mStart) {
                    for (int k = 0; k < bookTag.mUnitBegin - line.mStart; k++) {
                        x_left += paragraph.getWordUnit(line.mStart + k).mWidth;
                        x_left += line.mWordGap;
                    }
                }
            }

            if (bookTag.mEndParagraph == line.mParagraph) {
                if (bookTag.mUnitEnd < line.mEnd) {
                    // k starts just past the last tagged unit. For example, mStart 10, mEnd 20 and
                    // mUnitEnd 17 give k = 8..10, which trims units 18 to 20.
                    for (int k = bookTag.mUnitEnd - line.mStart + 1; k <= line.mEnd - line.mStart; k++) {
                        x_right -= paragraph.getWordUnit(line.mStart + k).mWidth;
                        x_right -= line.mWordGap;
                    }
                }
            }


            /* 绘制高亮区域*/
            path.moveTo(x_left, y_top);
            path.lineTo(x_right, y_top);
            path.lineTo(x_right, y_bottom);
            path.lineTo(x_left, y_bottom);
            path.close();

            // A tag with non-empty mark text uses the mark colour; otherwise it uses the highlight
            // colour.
            if (bookTag.mMarkText != null && bookTag.mMarkText.length() > 0)
                mTagPaint.setColor(mMarkColor);
            else
                mTagPaint.setColor(mHighlightColor);
            canvas.drawPath(path, mTagPaint);
            path.reset();

            if (is_current_tag) {
                RectF rect = new RectF(x_left, y_top, x_right, y_bottom);
                mMarkRects.add(rect);
            }

            // The note icon is placed only beside the tag's first line on this page.
            if (i == 0 && bookTag.mMarkText != null && bookTag.mMarkText.length() > 0) {
                mMarkIcon.setBounds(iconx, (int) y_top, mMarkIcon.getIntrinsicWidth() + iconx, (int) y_top + mMarkIcon.getIntrinsicHeight());
                mMarkIcon.draw(canvas);
            }
        }

        if (is_current_tag && mMarkRects.size() > 0) {
            RectF first = mMarkRects.get(0);
            RectF last = mMarkRects.get(mMarkRects.size() - 1);
            // Cursors are positioned only when the selection is more than a single point on one
            // row. The left one hangs from the top of the first line and the right one from the
            // bottom of the last line. Both are centred on their edge and sized from the left
            // cursor.
            if (first.left != last.right || first.top != last.top) {
                int w = mLeftCursor.getIntrinsicWidth();
                int h = mLeftCursor.getIntrinsicHeight();
                mLeftCursor.setBounds((int) first.left - w / 2, (int) first.top, (int) first.left + w / 2, (int) first.top + h);
                mRightCursor.setBounds((int) last.right - w / 2, (int) last.bottom, (int) last.right + w / 2, (int) last.bottom + h);
            }
        }
    }

    private void drawTagCursor(Canvas canvas) {
        if (mTagInfo == null)
            return;
        // Cursors are shown only while the current tag is not in edit mode.
        if (!mEditTagInfo) {
            mLeftCursor.draw(canvas);
            mRightCursor.draw(canvas);
        }
    }

    /**
     * Fills each run of consecutive lines from the same paragraph, compared by reference, with
     * that paragraph's CSS background across the column width. lines must hold at least one entry,
     * because the final fill uses tp.
     */
    private void drawTPBackground(Canvas canvas, List<TextLine> lines, int pageType) {
        float xoffset = 0;
        float width = 0;
        /* 页面类型：0 单页，1 左页，2 右页 */
        switch (pageType) {
            case 0:
                xoffset = mLeftPadding;
                width = mPageContentWidth;
                break;
            case 1:
                xoffset = mLeftPadding;
                // Each column of a spread gets half of what remains after two middle paddings. For
                // example, content 1000 and middle 20 give 480.
                width = (mPageContentWidth - 2 * mMiddlePadding) / 2;
                break;
            case 2:
                xoffset = mPageWidth / 2 + mMiddlePadding;
                width = (mPageContentWidth - 2 * mMiddlePadding) / 2;
                break;
            default:
                break;
        }

        Paint paint = new Paint();
        int i;
        TextParagraph tp = null;
        TextLine begin_line = null;
        TextLine end_line = null;

        for (i = 0; i < lines.size(); i++) {
            TextLine line = lines.get(i);
            TextParagraph curTp = line.mTc.getParagraph(line.mParagraph);
            if (tp == null) {
                tp = curTp;
                begin_line = line;
                end_line = line;
            } else if (tp == curTp) {
                end_line = line;
            } else {
                paint.setColor(tp.getCssStyle().getBackgroundColor());
                canvas.drawRect(xoffset, begin_line.mTop, xoffset + width, end_line.mTop + end_line.mHeight, paint);
                tp = curTp;
                begin_line = line;
                end_line = line;
            }
        }

        // Flushes the last run, which the loop never reaches.
        paint.setColor(tp.getCssStyle().getBackgroundColor());
        canvas.drawRect(xoffset, begin_line.mTop, xoffset + width, end_line.mTop + end_line.mHeight, paint);
    }

    /**
     * Tests the left cursor, then the right cursor, then the highlighted lines. The cursor flags
     * record which end a drag moves. Cursor hit areas are widened by half a cursor width on each
     * side and extended by half a height: upward for the left cursor, downward for the right.
     */
    @Override
    public boolean checkInMarkArea(float x, float y) {
        if (mMarkRects.size() > 0) {
            Rect rect;

            rect = mLeftCursor.getBounds();
            int w = rect.width();
            int h = rect.height();

            rect.left -= w / 2;
            rect.right += w / 2;
            rect.top -= h / 2;

            if (rect.contains((int) x, (int) y)) {
                mLeftCursorMove = true;
                mRightCursorMove = false;
                return true;
            }

            rect = mRightCursor.getBounds();

            rect.left -= w / 2;
            rect.right += w / 2;
            rect.bottom += h / 2;

            if (rect.contains((int) x, (int) y)) {
                mLeftCursorMove = false;
                mRightCursorMove = true;
                return true;
            }

            for (RectF r : mMarkRects) {
                r.top -= 2;
                r.bottom += 2;
                if (r.contains(x, y)) {
                    mLeftCursorMove = false;
                    mRightCursorMove = false;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Union of the current tag's line rectangles, or an empty Rect when there are none. The bottom
     * extends to the right cursor while cursors are shown.
     */
    @Override
    public Rect getMarkBlockRect() {
        Rect rect = new Rect();

        if (mMarkRects.size() > 0) {
            for (int i = 0; i < mMarkRects.size(); i++) {
                RectF r = mMarkRects.get(i);
                if (i == 0) {
                    rect.left = (int) r.left;
                    rect.top = (int) r.top;
                    rect.right = (int) r.right;
                    rect.bottom = (int) r.bottom;
                } else {
                    if (rect.top > r.top)
                        rect.top = (int) r.top;
                    if (rect.left > r.left)
                        rect.left = (int) r.left;
                    if (rect.right < r.right)
                        rect.right = (int) r.right;
                    if (rect.bottom < r.bottom)
                        rect.bottom = (int) r.bottom;
                }
            }
            if (!mEditTagInfo && mRightCursor.getBounds().bottom > rect.bottom)
                rect.bottom = mRightCursor.getBounds().bottom;
        }

        return rect;
    }


    /**
     * Returns 0 for no hit, 2 for a hit on tag text and 3 for a hit on the note icon. Any hit
     * makes that tag current and sets edit mode. Portrait uses only the left page; landscape picks
     * the page by which half x falls in.
     */
    @Override
    public int checkMarkForOldTag(float x, float y) {
        float xoffset;
        float iconLeft;
        float iconRight;

        if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (mCurDoublePageInfo.mLeftPage.isValid()) {
                xoffset = mLeftPadding;
                iconLeft = mPageWidth - mRightPadding;
                iconRight = mPageWidth;
            } else {
                return 0;
            }
        } else {
            if (mCurDoublePageInfo.isValid()) {
                if (x < mPageWidth / 2) {
                    if (!mCurDoublePageInfo.mLeftPage.isValid())
                        return 0;
                    xoffset = mLeftPadding;
                    iconLeft = mPageWidth / 2 - (int) mMiddlePadding;
                    iconRight = mPageWidth / 2;
                } else {
                    if (!mCurDoublePageInfo.mRightPage.isValid())
                        return 0;
                    xoffset = mPageWidth / 2 + mMiddlePadding;
                    iconLeft = mPageWidth - (int) mRightPadding;
                    iconRight = mPageWidth;
                }
            } else {
                return 0;
            }
        }


        RectF rect = new RectF();
        RectF iconRect = new RectF();

        PageInfo pageInfo = (mOrientation != Configuration.ORIENTATION_LANDSCAPE) ? mCurDoublePageInfo.mLeftPage : (x < mPageWidth / 2) ? mCurDoublePageInfo.mLeftPage : mCurDoublePageInfo.mRightPage;

        List<BookTag> tags = pageInfo.getBookTags();
        List<TextLine> lines = pageInfo.getPageLines();

        calcLineSpace(lines);

        for (BookTag tag : tags) {
            List<TextLine> ls = pageInfo.getTextLines(tag);
            for (int i = 0; i < ls.size(); i++) {
                TextLine line = ls.get(i);
                TextParagraph tp = line.mTc.getParagraph(line.mParagraph);

                rect.left = line.mLeft + xoffset;
                rect.right = rect.left + line.mWidth;
                rect.top = line.mTop;
                rect.bottom = rect.top + line.mHeight;

                if (tag.mBeginParagraph == line.mParagraph && tag.mUnitBegin > line.mStart) {
                    for (int k = 0; k < tag.mUnitBegin - line.mStart; k++) {
                        rect.left += tp.getWordUnit(line.mStart + k).mWidth;
                        rect.left += line.mWordGap;
                    }
                }

                if (tag.mEndParagraph == line.mParagraph) {
                    if (tag.mUnitEnd < line.mEnd) {
                        for (int k = tag.mUnitEnd - line.mStart + 1; k <= line.mEnd - line.mStart; k++) {
                            rect.right -= tp.getWordUnit(line.mStart + k).mWidth;
                            rect.right -= line.mWordGap;
                        }
                    }
                }

                // The icon is tested before the text so that a touch on the icon reports 3.
                if (i == 0 && tag.mMarkText != null && tag.mMarkText.length() > 0) {
                    // The icon hit band is the line stretched by half its height above and below.
                    // For example, a line at 100..140 gives 80..160.
                    iconRect.set(iconLeft, rect.top - rect.height() / 2, iconRight, rect.bottom + rect.height() / 2);
                    if (iconRect.contains(x, y)) {
                        mTagInfo = tag;
                        mEditTagInfo = true;
                        return 3;
                    }
                }

                if (rect.contains(x, y)) {
                    mTagInfo = tag;
                    mEditTagInfo = true;
                    return 2;
                }
            }
        }

        return 0;
    }

    /**
     * 绘制状态信息（书名，时间，百分比）
     * @param canvas 绘图画布
     * @param pageType 页面类型：单页，左页，右页
     */
    private void drawStatusInfo(Canvas canvas, PageInfo pageInfo, int pageType, DoublePageInfo doublePageInfo) {

		boolean isPad = false;
		if( isPad ) {
			if( mIsShowStatusInfo ) {
				float x = 0;
				float y;
				float w = 0;

				switch( pageType ) {
				case 0:
					x = mLeftPadding;
					w = mPageContentWidth;
					break;
				case 1:
					x = mLeftPadding;
					w = mPageContentWidth / 2 - mMiddlePadding;
					break;
				case 2:
					x = mPageWidth / 2 + mMiddlePadding;
					w = mPageContentWidth / 2 - mMiddlePadding;
					break;
				}

				y = mPageHeight - mStateInfoHeight;

				boolean need_show_mark = false;

				/* 绘制文字 */
				mInfoPaint.setTextAlign(Paint.Align.LEFT);
				String text = String.format("%.2f%%", getPercentage(pageInfo) * 100);			
				canvas.drawText(text, x, y, mInfoPaint);

				if (BookModel.Instance().getBookTitle() != null) {
					String title;
					x += mInfoPaint.measureText(text) / 2 + w / 2;
					mInfoPaint.setTextAlign(Paint.Align.CENTER);
					title = (String) TextUtils.ellipsize(BookModel.Instance().getBookTitle(),
							new TextPaint(mInfoPaint), w - mInfoPaint.measureText(text) - dip2px(mContext, 30), TextUtils.TruncateAt.END);				
					canvas.drawText(title, x, y, mInfoPaint);
				}

				switch( pageType ) {
				case 0:
				case 2:
					if (this.checkBookMarkByDoublePageInfo(doublePageInfo)) {
						need_show_mark = true;
					}
					if (need_show_mark) {
						/* 绘制书签图标 */
						Drawable bookMarkDrawable = mBookMarkIcon;
						int w2 = bookMarkDrawable.getIntrinsicWidth();
						int h2 = bookMarkDrawable.getIntrinsicHeight();
						int left = (int) (mPageWidth - w2);
						int top = 0;
						bookMarkDrawable.setBounds(left, top, left + w2, top + h2);
						bookMarkDrawable.draw(canvas);
					}
					break;
				case 1:
					// On a left page, the bookmark is drawn here only when the right page is
					// invalid; otherwise the right page shows it in the page corner.
					if (this.checkBookMarkByDoublePageInfo(doublePageInfo) && !doublePageInfo.mRightPage.isValid()) {
						need_show_mark = true;
					}
					if (need_show_mark) {
						/* 绘制书签图标 */
						Drawable drawable = mBookMarkIcon;
						int w2 = drawable.getIntrinsicWidth();
						int h2 = drawable.getIntrinsicHeight();
						int left = (int) (mPageWidth / 2 - w2);
						int top = 0;
						drawable.setBounds(left, top, left + w2, top + h2);
						drawable.draw(canvas);
					}
					break;
				}

			} else {
				float x = 0;
				float y;
				switch( pageType ) {
				case 0:
					x = mPageWidth / 2;
					break;
				case 1:
					x = mPageWidth / 4;
					break;
				case 2:
					x = mPageWidth * 3 / 4;
					break;
				}
				y = mPageHeight - mStateInfoHeight;

				boolean need_show_mark = false;

				/* 绘制文字 */
				mInfoPaint.setTextAlign(Paint.Align.CENTER);
				String text = String.format("%.2f%%", getPercentage(pageInfo) * 100);			
				canvas.drawText(text, x, y, mInfoPaint);

				switch( pageType ) {
				case 0:
				case 2:
					if (this.checkBookMarkByDoublePageInfo(doublePageInfo)) {
						need_show_mark = true;
					}
					if (need_show_mark) {
						/* 绘制书签图标 */
						Drawable bookMarkDrawable = mBookMarkIcon;
						int w2 = bookMarkDrawable.getIntrinsicWidth();
						int h2 = bookMarkDrawable.getIntrinsicHeight();
						int left = (int) (mPageWidth - w2);
						int top = 0;
						bookMarkDrawable.setBounds(left, top, left + w2, top + h2);
						bookMarkDrawable.draw(canvas);
					}
					break;
				case 1:
					if (this.checkBookMarkByDoublePageInfo(doublePageInfo) && !doublePageInfo.mRightPage.isValid()) {
						need_show_mark = true;
					}
					if (need_show_mark) {
						/* 绘制书签图标 */
						Drawable drawable = mBookMarkIcon;
						int w2 = drawable.getIntrinsicWidth();
						int h2 = drawable.getIntrinsicHeight();
						int left = (int) (mPageWidth / 2 - w2);
						int top = 0;
						drawable.setBounds(left, top, left + w2, top + h2);
						drawable.draw(canvas);
					}
					break;
				}
			}	
		} else {
			float x, y;

			x = mLeftPadding;
			// Centres the baseline in the bottom padding above the state-info height. For example,
			// height 1920, bottom padding 60 and info height 20 give 1900 minus the descent.
			y = mPageHeight - (mBottomPadding - mStateInfoHeight) / 2 - mInfoPaint.descent();

			boolean need_show_mark = false;

			/* 绘制文字 */
			mInfoPaint.setTextAlign(Paint.Align.LEFT);
			// getPercentage is scaled to a percent with two decimals. For example, 0.1234 becomes
			// "12.34%".
			String text = String.format("%.2f%%", getPercentage(pageInfo) * 100);			
			canvas.drawText(text, x, y, mInfoPaint);

			/*
			 * 绘制电池框
			 * */
			int w = mBatteryBg.getIntrinsicWidth();
			int h = mBatteryBg.getIntrinsicHeight();
			int left = (int) (mPageWidth - mRightPadding - w);
			// Centres the battery frame vertically in the bottom padding. For example, padding 60
			// and icon height 20 put it 40 to 20 pixels above the page bottom.
			int top = (int) (mPageHeight - (mBottomPadding + h) / 2);

			mBatteryBg.setBounds(left, top, left + w, top + h);
			mBatteryBg.draw(canvas);

			/*
			 * 绘制电池电量图标
			 */
			left += dip2px(mContext, 3);

			// The fill starts 3 dp inside the frame. A percentage of 1 fills 14 dp, so 0.5 fills 7
			// dp.
			int right = left + (int) (dip2px(mContext, 14) * mBatteryPercentage);

			mBatteryFg.setBounds(left, top, right, top + h);
			mBatteryFg.draw(canvas);

			Date d = new Date();
			SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
			String time = format.format(d);

			mInfoPaint.setTextAlign(Paint.Align.RIGHT);
			// Subtracting the 3 dp inset makes the time end exactly at the frame's left edge.
			canvas.drawText(time, left - dip2px(mContext, 3), y, mInfoPaint);

			if (BookModel.Instance().getBookTitle() != null) {
				String title;
				mInfoPaint.setTextAlign(Paint.Align.CENTER);
				float w1 = mInfoPaint.measureText(text);
				float w2 = w;
				float w3 = mInfoPaint.measureText(time);
				// This is the space left between the percentage and the battery and time, and it
				// is used only to centre the title. The title itself is cut to twelve text sizes
				// wide.
				float width = mPageContentWidth - w1 - w2 - w3 - dip2px(mContext, 2);

				/* 
				 * 截去过长的标题
				 */
				title = (String) TextUtils.ellipsize(BookModel.Instance().getBookTitle(),
						new TextPaint(mInfoPaint), mInfoPaint.getTextSize() * 12, TextUtils.TruncateAt.END);
				canvas.drawText(title, mLeftPadding + w1 + width / 2, y, mInfoPaint);
			}
			if (this.checkBookMarkByDoublePageInfo(doublePageInfo)) {
				need_show_mark = true;
			}
			// The bookmark icon sits in the top-right corner of the page.
			if (need_show_mark) {
				/* 绘制书签图标 */
				Drawable drawable = mBookMarkIcon;
				int w1 = drawable.getIntrinsicWidth();
				int h1 = drawable.getIntrinsicHeight();
				left = (int) (mPageWidth - w1);
				top = 0;
				drawable.setBounds(left, top, left + w1, top + h1);
				drawable.draw(canvas);
			}
		}
    }
}

package com.netease.pris.book.manager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.book.model.BookTag;
import com.netease.pris.book.model.PrisDoublePageInfo;
import com.netease.pris.book.model.PrisPageInfo;
import com.netease.pris.book.model.PrisTextLine;
import com.netease.pris.book.model.PrisTextParagraph;
import com.netease.pris.book.model.PrisWordUnit;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Draws the decorations around page text: the status bar, tag highlights and their cursors, and
 * CSS paragraph and word backgrounds. pageType is 0 for a single page, 1 for the left half and 2
 * for the right half of a double page.
 */
public class PrisBookPageFactory implements BookPageFactoryImpl {
    
    private boolean mEditTagInfo;
	private BookTag mTagInfo;

	//画笔
	private Paint mInfoPaint;
	private Paint mTagPaint;
	
	private Context mContext;
	
	//图片
	private Drawable mLeftCursor;
	private Drawable mRightCursor;
	private Drawable mMarkIcon;

	private int mPageWidth;
	private int mPageHeight;
	private float mLeftPadding;
	private float mRightPadding;
	private float mBottomPadding;
	private float mMiddlePadding;
	private float mPageContentWidth;
	
	private float mStateInfoHeight;
	private int mMarkColor;
	private int mHighlightColor;

	private Drawable mBatteryBg;
	private Drawable mBatteryFg;
	private boolean mIsShowStatusInfo;
	
	private List<RectF> mMarkRects;
	private float mBatteryPercentage;
	private boolean mIsNight;
	private Drawable mBookMarkIcon;
	
	// 画状态栏
	// pageType: 0 single page, 1 left page, 2 right page
	private void drawStatusInfo(Canvas canvas, PrisPageInfo pi, int pageType, PrisDoublePageInfo prisDoublePageInfo) {
		boolean isPad = false;
		if (isPad) {
			float x = 0;
			float width = 0;
			if (mIsShowStatusInfo) {
				switch (pageType) {
				case 0: {
					x = mLeftPadding;
					width = mPageContentWidth;
					break;
				}
				case 1: {
					x = mLeftPadding;
					width = mPageContentWidth / 2 - mMiddlePadding;
					break;
				}
				case 2: {
					x = mPageWidth/2 + mMiddlePadding;
					width = mPageContentWidth / 2 - mMiddlePadding;
					break;
				}
				default: {
					
				}
				}
				
				float y = mPageHeight - mStateInfoHeight;
				mInfoPaint.setTextAlign(Paint.Align.LEFT);
				// Formats the fraction as a percentage with two decimals, so 0.1234 gives
				// "12.34%". No Locale is passed, so the decimal separator follows the default
				// locale.
				String info = String.format("%.2f%%", 100 * getPercentage(pi));
				canvas.drawText(info, x, y, mInfoPaint);
				
				if (BookModel.Instance().getBookTitle() != null) {
					x += mInfoPaint.measureText(info) / 2 + width / 2;
					mInfoPaint.setTextAlign(Paint.Align.CENTER);
					String info2 = (String) TextUtils.ellipsize(BookModel.Instance().getBookTitle(), 
							new TextPaint(mInfoPaint), width - mInfoPaint.measureText(info) - dip2px(mContext, 30),
							TextUtils.TruncateAt.END);
					canvas.drawText(info2, x, y, mInfoPaint);
				}
				
				int bookmarkIconWidth = 0;
				int bookmarkIconHeight = 0;
				int bookmarkx = 0;
				int bookmarky = 0;
				switch (pageType) {
				case 0:
				case 2: {
				    if (checkBookMarkByDoublePageInfo(prisDoublePageInfo)) {
						bookmarkIconWidth = mBookMarkIcon.getIntrinsicWidth();
						bookmarkIconHeight = mBookMarkIcon.getIntrinsicHeight();
						bookmarky = 0;
						bookmarkx = mPageWidth - bookmarkIconWidth;
						mBookMarkIcon.setBounds(bookmarkx, bookmarky, bookmarkx + bookmarkIconWidth, bookmarky + bookmarkIconHeight);
						mBookMarkIcon.draw(canvas);
				    }
					break;
				}
				case 1: {
				    if (checkBookMarkByDoublePageInfo(prisDoublePageInfo)) {
				        // The left page draws the bookmark at its own right edge only when there
				        // is no valid right page. Otherwise the right page draws it.
				        if (!prisDoublePageInfo.mRightPage.isValid()) {
							bookmarkIconWidth = mBookMarkIcon.getIntrinsicWidth();
							bookmarkIconHeight = mBookMarkIcon.getIntrinsicHeight();
							bookmarky = 0;
							bookmarkx = mPageWidth/2 - bookmarkIconWidth;
							mBookMarkIcon.setBounds(bookmarkx, bookmarky, bookmarkx + bookmarkIconWidth, bookmarky + bookmarkIconHeight);
							mBookMarkIcon.draw(canvas);
							
				        }
					}
					break;
				}
				}
			} else {
				switch (pageType) {
				case 0: {
					x = mPageWidth / 2;
					break;
				}
				case 1: {
					x = mPageWidth / 4;
					break;
				}
				case 2: {
					x = mPageWidth * 3/4;
					break;
				}
				default: {
					
				}
				}
				
				float y = mPageHeight - mStateInfoHeight;
				mInfoPaint.setTextAlign(Paint.Align.CENTER);
				String info = String.format("%.2f%%", 100 * getPercentage(pi));
				canvas.drawText(info, x, y, mInfoPaint);

				int bookmarkIconWidth = 0;
				int bookmarkIconHeight = 0;
				int bookmarkx = 0;
				int bookmarky = 0;
				switch (pageType) {
				case 0:
				case 2: {
				    if (checkBookMarkByDoublePageInfo(prisDoublePageInfo)) {
						bookmarkIconWidth = mBookMarkIcon.getIntrinsicWidth();
						bookmarkIconHeight = mBookMarkIcon.getIntrinsicHeight();
						bookmarky = 0;
						bookmarkx = mPageWidth - bookmarkIconWidth;
						mBookMarkIcon.setBounds(bookmarkx, bookmarky, bookmarkx + bookmarkIconWidth, bookmarky + bookmarkIconHeight);
						mBookMarkIcon.draw(canvas);
				    }
					break;
				}
				case 1: {
				    if (checkBookMarkByDoublePageInfo(prisDoublePageInfo)) {
				        if (!prisDoublePageInfo.mRightPage.isValid()) {
							bookmarkIconWidth = mBookMarkIcon.getIntrinsicWidth();
							bookmarkIconHeight = mBookMarkIcon.getIntrinsicHeight();
							bookmarky = 0;
							bookmarkx = mPageWidth/2 - bookmarkIconWidth;
							mBookMarkIcon.setBounds(bookmarkx, bookmarky, bookmarkx + bookmarkIconWidth, bookmarky + bookmarkIconHeight);
							mBookMarkIcon.draw(canvas);
							
				        }
					}
					break;
				}
				}
			}
		} else {
			float x2;
			// This baseline centres the text in the bottom band. For example, height 800, bottom
			// padding 40, state height 10 and descent 3 give 800 - 15 - 3 = 782. Subtracting the
			// descent keeps descenders above that point.
			float y = mPageHeight - (mBottomPadding - mStateInfoHeight) / 2 - mInfoPaint.descent();
			mInfoPaint.setTextAlign(Paint.Align.LEFT);
			// 第一个区块，显示进度百分比
			String info = String.format("%.2f%%", 100 * getPercentage(pi));
			canvas.drawText(info, mLeftPadding, y, mInfoPaint);

			// 第二个区块, 显示时间和电池图片
			int batterybgWidth = mBatteryBg.getIntrinsicWidth();
			int batterybgHeight = mBatteryBg.getIntrinsicHeight();
			int bgx = (int) (mPageWidth - mRightPadding - batterybgWidth);
			// Centres the battery icon vertically in the bottom padding. Height 800, padding 40
			// and icon height 16 give a top of 772.
			int bgy = (int) (mPageHeight - (mBottomPadding + batterybgHeight) / 2);
			mBatteryBg.setBounds(bgx, bgy, bgx+batterybgWidth, bgy+batterybgHeight);
			mBatteryBg.draw(canvas);
			
			int fgx = bgx + dip2px(mContext, 3);
			// mBatteryPercentage is read as a 0..1 fraction of a 14dp fill that starts 3dp inside
			// the frame. A value of 0.5 fills 7dp.
			int fgWidth = (int)(dip2px(mContext, 14) * mBatteryPercentage);
			mBatteryFg.setBounds(fgx, bgy, fgx+ fgWidth, bgy+batterybgHeight);
			mBatteryFg.draw(canvas);


			mInfoPaint.setTextAlign(Paint.Align.RIGHT);
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");          
			String time = format.format(new Date());
			// The time is right-aligned to end 3dp left of the fill start, which is the frame's
			// left edge.
			canvas.drawText(time, fgx - dip2px(mContext, 3), y, mInfoPaint);

			// 第三个区块，显示书名
			if (BookModel.Instance().getBookTitle() != null) {
				float percentageWidth = mInfoPaint.measureText(info);
				float width = mPageContentWidth - percentageWidth - batterybgWidth
						- mInfoPaint.measureText(time)
						- dip2px(mContext, 2);
				mInfoPaint.setTextAlign(Paint.Align.CENTER);
				// The title is always cut to 12 text sizes wide. The computed width only places
				// its centre, between the end of the percentage and the time.
				String info2 = (String) TextUtils.ellipsize(BookModel.Instance().getBookTitle(), 
						new TextPaint(mInfoPaint), mInfoPaint.getTextSize() * 12,
						TextUtils.TruncateAt.END);
				x2 = mLeftPadding + percentageWidth + width/2;
				canvas.drawText(info2, x2, y, mInfoPaint);
			}
			
			// 第四个区块，显示书签
		    if (checkBookMarkByDoublePageInfo(prisDoublePageInfo)) {
				int bookmarkIconWidth = mBookMarkIcon.getIntrinsicWidth();
				int bookmarkIconHeight = mBookMarkIcon.getIntrinsicHeight();
				int bookmarky = 0;
				int bookmarkx = mPageWidth - bookmarkIconWidth;
				mBookMarkIcon.setBounds(bookmarkx, bookmarky, bookmarkx + bookmarkIconWidth, bookmarky + bookmarkIconHeight);
				mBookMarkIcon.draw(canvas);
		    }
		}
	}
	
	private void drawTags(Canvas canvas, PrisPageInfo pi, int pageType) {
		List<BookTag> btList = pi.getBookTags();
		if (btList != null) {
			for (BookTag bt : btList) {
				// Skips the selected tag here so it is drawn last, on top, and with its cursor.
				// The comparison is by reference.
				if (bt != mTagInfo) {
					drawTag(canvas, pi, bt, false, pageType);
				}
			}
		}
		if (mTagInfo != null)
			drawTag(canvas, pi, mTagInfo, true, pageType);
	}	
		
	private void drawTag(Canvas canvas, PrisPageInfo pi, BookTag bt, boolean showCursor, int pageType) {
		if (bt == null || pi == null) {
			return;
		}
		float xoffset = 0;
		int iconx = 0;
		switch (pageType) {
		case 0: {
			// Only page types 0 and 1 clear the cursor rects. On page type 2 the rects are added
			// to any already collected.
			if (showCursor) {
				mMarkRects.clear();
			}
			xoffset = mLeftPadding;
			iconx = (int) (mPageWidth - mRightPadding/2 - mMarkIcon.getIntrinsicWidth() / 2);
			break;
		}
		case 1: {
			if (showCursor) {
				mMarkRects.clear();
			}
			xoffset = mLeftPadding;
			iconx = (int) (mPageWidth/2 - mMiddlePadding/2 - mMarkIcon.getIntrinsicWidth() / 2);
			break;
		}
		case 2: {
			xoffset = mPageWidth/2 + mMiddlePadding;
			iconx = (int) (mPageWidth - mRightPadding/2 - mMarkIcon.getIntrinsicHeight() / 2);
			break;
		}
		default: {
			
		}
		}
		List<PrisTextLine> tlList = pi.getTextLines(bt);
		if (tlList != null && tlList.size() > 0) {
			Path path = new Path();
			for (int i = 0; i < tlList.size(); ++i) {
				PrisTextLine tl = tlList.get(i);
				PrisTextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
				float left = xoffset + tl.mLeft;
				float right = left + tl.mWidth;
				// Only the top is inset by one pixel. The bottom stays at mTop + mHeight.
				float top = tl.mTop + 1;
				float bottom = top + tl.mHeight - 1;
				// Moves the left edge past the units before mUnitBegin. With mStart 10 and
				// mUnitBegin 13, units 10 to 12 and three word gaps are skipped.
				if (bt.mBeginParagraph == tl.mParagraph && bt.mUnitBegin > tl.mStart) {
					for (int j = 0; j < bt.mUnitBegin - tl.mStart; ++j) {
						left += tp.getWordUnit(tl.mStart+j).mWidth;
						left += tl.mWordGap;
					}
				}
				
				if (bt.mEndParagraph == tl.mParagraph && bt.mUnitEnd < tl.mEnd) {
					// mEnd is inclusive. This trims the units after mUnitEnd up to and including
					// mEnd, each with its gap.
					for (int j = bt.mUnitEnd - tl.mStart + 1; j <= tl.mEnd - tl.mStart; ++j) {
						right -= tp.getWordUnit(tl.mStart+j).mWidth;
						right -= tl.mWordGap;
					}
				}
					
				path.moveTo(left, top);
				path.lineTo(right, top);
				path.lineTo(right, bottom);
				path.lineTo(left, bottom);
				path.close();
				
				if (bt.mMarkText != null && bt.mMarkText.length() > 0) {
					mTagPaint.setColor(mMarkColor);
				} else {
					mTagPaint.setColor(mHighlightColor);
				}
				
				canvas.drawPath(path, mTagPaint);
				// The path is reused for every line, so it must be reset after each draw.
				path.reset();
				
				if (showCursor) {
					RectF rect = new RectF(left, top, right, bottom);
					mMarkRects.add(rect);
				}
				
				// The note icon appears only beside the tag's first line on this page.
				if (i == 0 && bt.mMarkText != null && bt.mMarkText.length() > 0) {
					mMarkIcon.setBounds(iconx, (int)top, mMarkIcon.getIntrinsicWidth()+iconx, (int)top+mMarkIcon.getIntrinsicHeight());
					mMarkIcon.draw(canvas);
				}
			}//end for
			
			if (showCursor && mMarkRects.size() > 0) {
				RectF leftRect = mMarkRects.get(0);
				RectF rightRect = mMarkRects.get(mMarkRects.size() - 1);
				// New cursor bounds are set only when the first and last rects differ. Otherwise
				// the previous bounds stay in place.
				if (leftRect.left != rightRect.right || leftRect.top != rightRect.top) {
					int bmpWidth = mLeftCursor.getIntrinsicWidth();
					int bmpHeight = mLeftCursor.getIntrinsicHeight();
					
					// The left cursor hangs from the top of the first rect and the right cursor
					// from the bottom of the last rect. Each is centred on its edge. Both use the
					// left cursor's size.
					mLeftCursor.setBounds((int)leftRect.left - bmpWidth/2, (int)leftRect.top, 
							(int)leftRect.left+bmpWidth/2, (int)leftRect.top+bmpHeight);
					mRightCursor.setBounds((int)rightRect.right - bmpWidth/2, (int)rightRect.bottom, 
							(int)rightRect.right+bmpWidth/2, (int)rightRect.bottom+bmpHeight);
				}
			}
		}
	}
	
	private void drawTagCursor(Canvas canvas) {
		// This uses the bounds set in drawTag, so drawTag must run first for the current page.
		if (mTagInfo != null && mEditTagInfo == false) {
			mLeftCursor.draw(canvas);
			mRightCursor.draw(canvas);
		}
	}
	
	/**
	 * Paints backgrounds only for the listed paragraph types. Consecutive lines of a paragraph
	 * with a non-zero CSS background are gathered so one block is drawn for them. Word backgrounds
	 * are then drawn over the block. The group is flushed when the paragraph changes and after the
	 * loop. Zero-height lines are skipped and do not end a group.
	 */
	private void drawTPBackground(Canvas canvas, List<PrisTextLine> lineList, int pageType) {
		float xoffset = 0;
		switch (pageType) {
		case 0: {
			xoffset = mLeftPadding;
			break;
		}
		case 1: {
			xoffset = mLeftPadding;
			break;
		}
		case 2: {
			xoffset = mPageWidth / 2 + mMiddlePadding;
			break;
		}
		default:
			break;
		}
		Paint paint = new Paint();
		Vector<PrisTextLine> sameTPLines = new Vector<PrisTextLine>();
		PrisTextParagraph textParagraph = null;
		for (int i = 0; i < lineList.size(); ++i) {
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
				if (tl.mHeight > 0) {
					if (null == textParagraph) {
						if (tp.getCssStyle(mIsNight).isSetBackgroundColor()
								&& tp.getCssStyle(mIsNight).getBackgroundColor() != 0) {
							// A paragraph is only stored together with a line, so sameTPLines is
							// never empty when textParagraph is set.
							textParagraph = tp;
							sameTPLines.add(tl);
						} else {
							drawOneLineBackground(xoffset, tp, tl, canvas, paint);
						}
					} else {
						if(tp!=textParagraph){
							drawOneTPBackground(xoffset, textParagraph, lineList, sameTPLines, canvas, paint);
							
							for(int j=0;j<sameTPLines.size();++j){
								drawOneLineBackground(xoffset, textParagraph,sameTPLines.get(j), canvas, paint);
							}
							
							textParagraph = null;
							sameTPLines.removeAllElements();
							
							if (tp.getCssStyle(mIsNight).isSetBackgroundColor()
									&& tp.getCssStyle(mIsNight).getBackgroundColor() != 0) {
								textParagraph = tp;
								sameTPLines.add(tl);
							}else {
								drawOneLineBackground(xoffset, tp, tl, canvas,paint);
							}
						}else {
							sameTPLines.add(tl);
						}
					}	
				}
			}
			break;
			}
		}
		
		if(textParagraph!=null){
			drawOneTPBackground(xoffset, textParagraph, lineList, sameTPLines, canvas, paint);
			
			for(int j=0;j<sameTPLines.size();++j){
				drawOneLineBackground(xoffset, textParagraph,sameTPLines.get(j), canvas, paint);
			}
			
			sameTPLines.removeAllElements();
		}
	}
	
	private void drawOneLineBackground(float xoffset, PrisTextParagraph tp, PrisTextLine tl,
			Canvas canvas, Paint paint){
		float x = xoffset + tl.mLeft;
		// mEnd is inclusive, hence the + 1.
		for (int j = 0; j < tl.mEnd - tl.mStart + 1; ++j) {
			PrisWordUnit wordUnit = tp.getWordUnit(tl.mStart
					+ j);
			if (wordUnit.mType == 0) {
				int color = wordUnit.getCssStyle(mIsNight).getBackgroundColor();
				if (color != 0) {
					paint.setColor(color);
					// The unit after the last one on the line may be null. When the next unit also
					// has a background, the rect covers the gap so the two rects join without a
					// break.
					PrisWordUnit wordUnitNext = tp.getWordUnit(tl.mStart+j+1);
					if(null!=wordUnitNext && wordUnitNext.getCssStyle(mIsNight).getBackgroundColor()!=0){
						canvas.drawRect(x, tl.mTop, x
								+ wordUnit.mWidth+tl.mWordGap, tl.mTop
								+ tl.mHeight, paint);
					}else {
						canvas.drawRect(x, tl.mTop, x
								+ wordUnit.mWidth, tl.mTop
								+ tl.mHeight, paint);
					}
					
				}
			}
			x += wordUnit.mWidth;
			x += tl.mWordGap;
		}
	}
	
	
	
	/**
	 * Fills from the content edges, inset by margins and borders. The top rises by the
	 * line-spacing gap, plus the top padding only on the paragraph's first line. The bottom
	 * extends the same way. sameTPLines must not be empty, since firstElement throws otherwise.
	 */
	private void drawOneTPBackground(float xoffset,
			PrisTextParagraph tp, List<PrisTextLine> lineList,
			Vector<PrisTextLine> sameTPLines, Canvas canvas, Paint paint) {
		float x, y;
		float right, bottom;
		
		PrisTextLine firstLine = sameTPLines.firstElement();
		PrisTextLine lastLine = sameTPLines.lastElement();
		
		x = xoffset;
		if (tp.getCssStyle(mIsNight).isSetMarginLeft()) {
			x += tp.getCssStyle(mIsNight).getMarginLeftSize();
		}
		
		if (tp.getCssStyle(mIsNight).isSetBorderLeftWidth()) {
			x += tp.getCssStyle(mIsNight).getBorderLeftWidth();
		}
		
		if (firstLine.mIsFirstLine) {
			if (lineList.indexOf(firstLine) == 0) {
				if (tp.getCssStyle(mIsNight).isSetBorderTopWidth()) {
					y = firstLine.mTop
							- firstLine.mLineSpaceTopGap - firstLine.mPaddingTop;
				} else {
					y = firstLine.mTop
							- firstLine.mLineSpaceTopGap - firstLine.mPaddingTop;
				}
			} else {
				y = firstLine.mTop
						- firstLine.mLineSpaceTopGap - firstLine.mPaddingTop;  
			}
		} else {
			if (lineList.indexOf(firstLine) == 0) {
				y = firstLine.mTop
						- firstLine.mLineSpaceTopGap;
			} else {
				y = firstLine.mTop
						- firstLine.mLineSpaceTopGap;
			}
		}
		
		right = xoffset + mPageContentWidth;
		if (tp.getCssStyle(mIsNight).isSetMarginRight()) {
			right -= tp.getCssStyle(mIsNight).getMarginRightSize();
		}
		
		if (tp.getCssStyle(mIsNight).isSetBorderRightWidth()) {
			right -= tp.getCssStyle(mIsNight).getBorderRightWidth();
		}
		
		if (lastLine.mIsLastLine) {
			if (lineList.indexOf(lastLine) == lineList.size() - 1) {
				if (tp.getCssStyle(mIsNight).isSetBorderTopWidth()) {
					bottom = lastLine.mTop  + lastLine.mHeight + lastLine.mLineSpaceBottomGap
							+ lastLine.mPaddingBottom;
				} else {
					bottom = lastLine.mTop + lastLine.mHeight + lastLine.mLineSpaceBottomGap + lastLine.mPaddingBottom;
				}
			} else {
				bottom = lastLine.mTop + lastLine.mHeight + lastLine.mLineSpaceBottomGap + lastLine.mPaddingBottom;
			}
		} else {
			if (lineList.indexOf(lastLine) == lineList.size() - 1) {
				bottom = lastLine.mTop + lastLine.mHeight + lastLine.mLineSpaceBottomGap;
			} else {
				bottom = lastLine.mTop + lastLine.mHeight + lastLine.mLineSpaceBottomGap;
			}
		}
		paint.setColor(tp.getCssStyle(mIsNight).getBackgroundColor());
		canvas.drawRect(x, y, right, bottom, paint);
	}
}

package com.netease.pris.book.manager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.Log;
import com.netease.pris.book.formats.html.CssStyle;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.book.model.BookTag;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.NavPoint;
import com.netease.pris.book.model.PrisDoublePageInfo;
import com.netease.pris.book.model.PrisPageInfo;
import com.netease.pris.book.model.PrisTextChapter;
import com.netease.pris.book.model.PrisTextLine;
import com.netease.pris.book.model.PrisTextParagraph;
import com.netease.pris.book.model.PrisWordUnit;
import com.netease.pris.book.model.TextSearchInfo;
import java.util.ArrayList;
import java.util.List;

public class PrisBookPageFactory implements BookPageFactoryImpl{

	private IParser			   mParser;
	
	// the page draw area width, height and orientation
	private int                mPageWidth;
	private float              mPageContentHeight;
	private float			   mLeftPadding;
	private float			   mMiddlePadding;
	private int                mOrientation;
	private float              mTextSize;
	private int                mTextColor;
	
	// Change text size
	private float				mChangeTextSize;
	
	private int                mLiDotBitmapWidth;
	
    // the left and right doublepage info
	private PrisDoublePageInfo mCurDoublePageInfo;
	private PrisDoublePageInfo mPreDoublePageInfo;
	private PrisDoublePageInfo mNextDoublePageInfo;
	
	// draw text 
	private Paint              mPaint;
	private float			   mFirstSpaceWidth;
	
	// search query result
	private List<TextSearchInfo>   mSearchResult;

	private String				mQuery;
	
	private boolean				mIsNight;
	private int					mSearchColor;
		
	private Paint               mTagPaint;
	
	// search current text search info
	private TextSearchInfo				mCurSearchInfo;
	private int							mSearchTurnCount;
	
	//get image size and draw image
	private float[] getImageWidthAndHeight(String href, float width, float height)
	{
		// With inJustDecodeBounds set, only the image's outWidth and outHeight are filled in and
		// no pixels are decoded.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		mParser.getImage(href, width, height, opts);
		
		float ws =  opts.outWidth / width;
		float hs =  opts.outHeight / height;
		
		float w = opts.outWidth;
		float h = opts.outHeight;
		
		// The image only ever shrinks to fit the box, keeping its aspect ratio by dividing by the
		// larger ratio. For example, 800x400 in a 400x400 box gives ws=2 and hs=1, so the result
		// is 400x200. Images that already fit keep their own size.
		if (ws > 1.0f || hs > 1.0f) {
			if (ws > hs) {
				w = width;
				h = opts.outHeight / ws;
			} else {
				w = opts.outWidth / hs;
				h = height;
			}
		}
		
		return new float[] {w, h};
	}
	
	private Bitmap loadBitmap(String href, float width, float height)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		return mParser.getImage(href, width, height, opts);
	}
	
	/**
	 * A positive CSS font size is used with the user's size change added. Otherwise the size is
	 * derived from mTextSize.
	 */
	private float getTextSize(CssStyle cssStyle) {
		float textSize = 0.0f;
		if (cssStyle.isSetFontSize()) {
			float cssTextSize = cssStyle.getFontSize();
			if (cssTextSize > 0.0f) {
				textSize = cssTextSize + mChangeTextSize;
			} else {
				// Style values 1 to 64 step from -6 to +6 around mTextSize. The smaller steps
				// clamp at 1, so mTextSize 5 with style 1 gives 1 instead of -1.
				switch (cssStyle.getFontSizeStyle()) {
				case 1:
					textSize = mTextSize - 6;
					if (textSize <= 0.0f) {
						textSize = 1.0f;
					}
					break;
				case 2:
					textSize = mTextSize - 4;
					if (textSize <= 0.0f) {
						textSize = 1.0f;
					}
					break;
				case 4:
					textSize = mTextSize - 2;
					if (textSize <= 0.0f) {
						textSize = 1.0f;
					}
					break;
				case 8:
					textSize = mTextSize;
					break;
				case 16:
					textSize = mTextSize + 2;
					break;
				case 32:
					textSize = mTextSize + 4;
					break;
				case 64:
					textSize = mTextSize + 6;
					break;
				}
			}
		} else {
			switch (cssStyle.getTag()) {
			case 6:
				textSize = mTextSize + 6;
				break;
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
				textSize = mTextSize + 4;
				break;
			default:
				textSize = mTextSize;
				break;
			}
		}
		
		// An unlisted font size style leaves 0 here, which falls back to the base text size.
		if (textSize == 0.0f) {
			textSize = mTextSize;
		}
		
		return textSize;
	}
	
	/**
	 * Sets mFirstSpaceWidth, the first-line indent, as a side effect rather than returning it.
	 */
	private void getFirstSpaceWidth(PrisTextParagraph tp){
		switch (tp.getType()) {
		case 0:
		case 15: {
			if (tp.isNeedTextIndent()) {
				CssStyle cssStyle = tp.getCssStyle(mIsNight);
				if (cssStyle.isSetTextIndent()) {
					mFirstSpaceWidth = cssStyle.getTextIndentSize();
				} else {					
					PrisWordUnit wordUnit = tp.getWordUnit(0);
					if (wordUnit != null && wordUnit.getCssStyle(mIsNight) != null) {
						// The default indent is two characters wide at the first word's size. For
						// example, a size of 16 gives 32.
						mFirstSpaceWidth = getTextSize(wordUnit.getCssStyle(mIsNight)) * 2;
					} else {
						mFirstSpaceWidth = mTextSize * 2;
					}
				}
			} else {
				mFirstSpaceWidth = 0;
			}
		}
			break;
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		// These paragraph types indent only when the CSS sets an indent.
		case 36: {
			CssStyle cssStyle = tp.getCssStyle(mIsNight);
			if (cssStyle.isSetTextIndent()) {
				mFirstSpaceWidth = cssStyle.getTextIndentSize();
			} else {
				mFirstSpaceWidth = 0;
			}			
		}
			break;
		case 38:{
			mFirstSpaceWidth = mLiDotBitmapWidth * 2;
		}
		    break;
		default:
			mFirstSpaceWidth = 0;
		    break;
		
		}
	}

	private void getTextPaint(PrisTextParagraph tp){
		CssStyle cssStyle = tp.getCssStyle(mIsNight);
		
		switch (cssStyle.getTag()) {
		default:
			break;
		}	
    	
		
		// Bold and italic are combined into a single typeface style. Neither gives NORMAL.
		Typeface typeface = createTypefaceByCssStyle(cssStyle);
		if (cssStyle.isBold() && cssStyle.isItalic()){
			mPaint.setTypeface(Typeface.create(typeface, Typeface.BOLD_ITALIC));
		} else if (cssStyle.isBold()){
			mPaint.setTypeface(Typeface.create(typeface, Typeface.BOLD));
		} else if (cssStyle.isItalic()){
			mPaint.setTypeface(Typeface.create(typeface, Typeface.ITALIC));
		} else {
			mPaint.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
		}
		
		
		
		if (cssStyle.isSetTextColor()){
			mPaint.setColor(cssStyle.getTextColor());
		} else {
			mPaint.setColor(mTextColor);
		}
		
		mPaint.setTextSize(getTextSize(cssStyle));
				
		switch (tp.getType()) {
		default:
			break;
		}
	}
	
	private void loadBookTags(PrisTextChapter chapter){
		BookTag[] bts = null;
		
		if (bts != null) {
			for (BookTag bt : bts) {
				chapter.addBookTag(bt);
			}
		}
	}
	
	@Override
	public void refresh(){
		// Lays the page out again from the current left page's top line. reLoad true re-parses the
		// chapter and drops the other chapters from the cache.
		if (mCurDoublePageInfo.isValid()) {	
			String chapterId = mCurDoublePageInfo.getLeftTopChapterId();
			int     chapterIndex = mCurDoublePageInfo.getLeftTopChapterIndex();
			int     paragraph = mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph;
			int		word = mCurDoublePageInfo.mLeftPage.getTopLine().mStart;
			goToBookMark(chapterId, chapterIndex, paragraph, word, false, true);
		}
	}
	
	@Override
	public void goToNextChapter() {
		// A page can span two chapters, so "next" counts from the chapter at the bottom of the
		// left page.
		NavPoint point = mParser.getNextSpineNavPoint(mCurDoublePageInfo.getLeftBottomChapterIndex());
		if (point != null) {
			goToBookMark(point.ChapterId, point.Order, 0, 0, false, false);
		} 
	}
	
    @Override
	public void goToPreChapter() {
    	// "Previous" counts from the chapter at the top of the left page.
    	NavPoint point = mParser.getPreSpineNavPoint(mCurDoublePageInfo.getLeftTopChapterIndex());
		if (point != null) {
			goToBookMark(point.ChapterId, point.Order, 0, 0, false, false);
		} 
	}

	@Override
	public void goToChapter(String chapterId, int chapterIndex, boolean reLoad) {
		try {
			NavPoint tocPoint = mParser.getTocNavPoint(chapterId);
			if (tocPoint != null) {
				String labelLink = null;				
				
				// The part after '#' names the target position inside the spine chapter.
				int index = tocPoint.ContentHRef.indexOf('#');
				if ( index != -1) {
					labelLink = tocPoint.ContentHRef.substring(index + 1);
				}
				
				NavPoint spinePoint = mParser.getSpineNavPointByToc(tocPoint);
				if (spinePoint != null) {
					int  p = 0;
					int  w = 0;
						
					PrisTextChapter curChapter = loadChapter(spinePoint, reLoad, false);
					if (curChapter != null) {
					
						// Keeps only the freshly loaded chapter in the cache, so the others are
						// parsed again when needed.
						if (reLoad) {
							List<PrisTextChapter> tcList = new ArrayList<PrisTextChapter>();
							tcList.add(curChapter);
							removeChapterExceptFromCache(tcList);
						}
					
						if (curChapter.getType() == 0) {
							if (labelLink != null) {
								if ((BookModel.Instance().getMimeType().equals(MimeType.APP_EPUB))  ||
									(BookModel.Instance().getMimeType().equals(MimeType.APP_PRISBOOK))||
								    (BookModel.Instance().getSubMimeType().equals(MimeType.APP_EPUB)) ||
								    (BookModel.Instance().getSubMimeType().equals(MimeType.APP_EPUB_EX))) {
									p = curChapter.getParagraphIndexByLabelLink(labelLink);
								} else if ((BookModel.Instance().getMimeType().equals(MimeType.TEXT_PLAIN)) ||
										   (BookModel.Instance().getSubMimeType().equals(MimeType.TEXT_PLAIN))){
									// For plain text the fragment is a paragraph index. A
									// non-numeric fragment throws, is logged below, and leaves the
									// page unchanged.
									p = Integer.parseInt(labelLink);
								}
							}
						}
						getCurPage(curChapter, p, w, reLoad);
					}
				}
			}
		} catch (Exception e) {
			Log.e("BookPageFactory", "goToChapter error : " + e.getMessage());
		}
	}
	
	@Override
	public void goToChapter(String chapterId, boolean reLoad){
		try {
			NavPoint point = mParser.getSpineNavPoint(chapterId);
			if (point != null) {
				int p = 0;
				int w = 0;
					
				PrisTextChapter curChapter = loadChapter(point, reLoad, false);
				if (curChapter != null) {
				
					if (reLoad) {
						List<PrisTextChapter> tcList = new ArrayList<PrisTextChapter>();
						tcList.add(curChapter);
						removeChapterExceptFromCache(tcList);
					}
				
					getCurPage(curChapter, p, w, reLoad);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("BookPageFactory", "goToChapter error : " + e.getMessage());
		}
	}
	
	@Override
	public void goToBookMark(String chapterId, int chapterIndex, int paragraph, int word,
			                 boolean isBookTag, boolean reLoad) {
		try {
			NavPoint point;
			
			// A negative index means the chapter is looked up by its id instead.
			if (chapterIndex < 0) {
				point = mParser.getSpineNavPoint(chapterId);
			} else {
				point = mParser.getSpineNavPoint(chapterIndex);
			}
			
			PrisTextChapter curChapter = loadChapter(point, reLoad, false);
			if (curChapter != null) {
				if (reLoad) {
					List<PrisTextChapter>  tcList = new ArrayList<PrisTextChapter>();
					tcList.add(curChapter);
					removeChapterExceptFromCache(tcList);
				}
				// only text chapters keep the paragraph and word position
				if (curChapter.getType() != 0) {
					paragraph = 0;
					word = 0;
				}
				int  wordIndex = word;
				int  p = paragraph;
				
				// For a book tag, word holds a text unit's mWordIndex, which is turned into a unit
				// position here. If no unit matches, word is used as given.
				if (isBookTag) {
					PrisTextParagraph tp = curChapter.getParagraph(paragraph);
					for (int i = 0; i < tp.getWordUnitCount(); i++) {
						PrisWordUnit wordUnit = tp.getWordUnit(i);
						if ((wordUnit.mType == 0) && (wordUnit.mWordIndex == word)) {
							wordIndex = i;
							break;
						}
					}
				} 
				getCurPage(curChapter, p, wordIndex, reLoad);	
			}			
		} catch (Exception e) {
			Log.e("BookPageFactory", "goToBookMark error : " + e.getMessage());
		}
	}

	@Override
	public void goToPercentage(float percentage, boolean stop) {
		try {
			if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
				// The whole number part picks the chapter and the fraction picks the position
				// inside it. For example, 10 chapters at 0.35 give chapter 3 at 0.5 of its words.
				// At 1.0 the index would be 10, so it is clamped to the last chapter.
				int idx = (int)(mParser.getChapterSize() * percentage);
				if (idx == mParser.getChapterSize())
					idx--;
				
				float wordPercentage = mParser.getChapterSize() * percentage - idx; 
				
				NavPoint point = mParser.getSpineNavPoint(idx);
				if (point != null) {							
					PrisTextChapter curChapter = loadChapter(point, false, false);
					if (curChapter != null) {
						int word = (int)((curChapter.getTextChapterWordNum() - 1)* wordPercentage);
						// The exact end opens the page that ends on the last line of the last
						// paragraph.
						if (percentage == 1.0f) {
							int p = curChapter.getParagraphCount() - 1;
					        int line = curChapter.getParagraph(p).getLineCount() - 1;
							getPrePageInfo(curChapter, mCurDoublePageInfo.mLeftPage, p, line, mPageContentHeight, mParser.getChapterType() == 0);
						} else {
							if (word > 0 && curChapter.getType() == 0){						
								getPageInfo(curChapter, mCurDoublePageInfo.mLeftPage, word, mPageContentHeight, mParser.getChapterType() == 0);
							} else {
								getPageInfo(curChapter, mCurDoublePageInfo.mLeftPage, 0, 0, mPageContentHeight, mParser.getChapterType() == 0);							
							}
						}
						
						// In single-page mode only the left page exists, and the neighbours start
						// as copies of it.
						mPreDoublePageInfo.mLeftPage.assign(mCurDoublePageInfo.mLeftPage);
						mNextDoublePageInfo.mLeftPage.assign(mCurDoublePageInfo.mLeftPage);
						
						// Once dragging stops, the chapters on either side are loaded as well.
						// Going by the third argument, they are not made current.
						if (stop) {
							point = mParser.getNextSpineNavPoint(mCurDoublePageInfo.mLeftPage.getBottomTc().getChapterIndex());
							curChapter = loadChapter(point, false, true);
							
							point = mParser.getPreSpineNavPoint(mCurDoublePageInfo.mLeftPage.getTopTc().getChapterIndex());						
							loadChapter(point, false, true);
						}
					}
				}
				
			} else {
				int idx = (int)(mParser.getChapterSize() * percentage);
				if (idx == mParser.getChapterSize())
					idx--;
				
				float wordPercentage = mParser.getChapterSize() * percentage - idx;
				
				NavPoint point = mParser.getSpineNavPoint(idx);
				if (point != null) {							
					PrisTextChapter curChapter = loadChapter(point, false, false);
					if (curChapter != null) {
						int word = (int)((curChapter.getTextChapterWordNum() - 1)* wordPercentage);
						if (percentage == 1.0f) {
							int p = curChapter.getParagraphCount() - 1;
					        int line = curChapter.getParagraph(p).getLineCount() - 1;
							getPrePageInfo(curChapter, mCurDoublePageInfo.mLeftPage, p, line, mPageContentHeight, mParser.getChapterType() == 0);
						} else {
							if (word > 0 && curChapter.getType() == 0){						
								getPageInfo(curChapter, mCurDoublePageInfo.mLeftPage, word, mPageContentHeight, mParser.getChapterType() == 0);
							} else {
								getPageInfo(curChapter, mCurDoublePageInfo.mLeftPage, 0, 0, mPageContentHeight, mParser.getChapterType() == 0);							
							}
						}
						
						curChapter = mCurDoublePageInfo.mLeftPage.getBottomTc();
						int p = mCurDoublePageInfo.mLeftPage.getBottomLine().mParagraph;
						int l = mCurDoublePageInfo.mLeftPage.getBottomLine().mIndex;
						
						// The right page starts on the line after the left page's bottom line.
						// That line is in the next paragraph after a paragraph's last line, or at
						// 0,0 of the next chapter after a chapter's last page.
						if (mCurDoublePageInfo.mLeftPage.isLastPage()) {									
							point = mParser.getNextSpineNavPoint(curChapter.getChapterIndex());
							curChapter = loadChapter(point, false, false);
							if (curChapter != null) {
								p = 0;
								l = 0;
							}
						} else {
							if (l == curChapter.getParagraph(p).getLineCount() - 1) {
								p++;
								l = 0;
							} else {
								l++;
							}
						}					
					
						// draw right page
						if (curChapter != null) {							
							getNextPageInfo(curChapter, mCurDoublePageInfo.mRightPage, p, l, mPageContentHeight, 
									                mParser.getChapterType() == 0);
						} else {		
							// With no following chapter, the right page is left empty.
							mCurDoublePageInfo.mRightPage.reset();
						}						
						
						mPreDoublePageInfo.assign(mCurDoublePageInfo);						
						mNextDoublePageInfo.assign(mCurDoublePageInfo);
						
						if (stop) {						
							point = mParser.getPreSpineNavPoint(mCurDoublePageInfo.getLeftTopChapterIndex());						
							loadChapter(point, false, true);
							point = mParser.getNextSpineNavPoint(mCurDoublePageInfo.getRightTopChapterIndex());							
							loadChapter(point, false, true);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("BookPageFactory", "goToPercentage error : " + e.getMessage());
		}
	}

	@Override
	public List<TextSearchInfo> searchQuery(String query) {
		// The same list object is cleared and refilled, so a list returned earlier changes too.
		mQuery = query;
		if (mSearchResult == null) {
			mSearchResult = new ArrayList<TextSearchInfo>();
		} else {
			mSearchResult.clear();
		}
		for (int i = 0; i < mParser.getChapterSize(); i++) {
			NavPoint point = mParser.getSpineNavPoint(i);
			if (point != null) {
				try {
					PrisTextChapter tc = parseChapter(point, false);
					// Only text chapters are searched. A chapter that fails to parse is logged and
					// skipped.
					if (tc != null && tc.getType() == 0) {
						searchQuery(tc, query);
					}
				} catch (Exception e) {
					Log.e("BookPageFactory", "search chapter = " + point.ChapterId + " error = " + e.getMessage());
				}
			}
		}
		
		return mSearchResult;
	}

	@Override
	public String getLastQuery() {
		return mQuery;
	}

	@Override
	public List<TextSearchInfo> getLastSearchResult() {
		return mSearchResult;
	}

	@Override
	public void goToSearch(int index) {
		// An out-of-range index clears the current highlight.
		if (index >= 0 && index < mSearchResult.size()) {
			mCurSearchInfo = mSearchResult.get(index);
			mSearchTurnCount = 0;
			// This jumps to the start of the result's context window, not to the match itself.
			goToBookMark(mCurSearchInfo.mChapterId,
						 mCurSearchInfo.mChapterIndex, 
						 mCurSearchInfo.mParagraph, 
						 mCurSearchInfo.mTextBeginWord,
						 false,
						 false);
		} else {
			mCurSearchInfo = null;
			mSearchTurnCount = 0;;
		}
	}
	
	// matches the query against the text word units of each paragraph, skipping non-text units
	private void searchQuery(PrisTextChapter chapter, String query) {
		for (int i = 0; i < chapter.getParagraphCount(); i++) {
			PrisTextParagraph tp = chapter.getParagraph(i);
			if (tp.getContent() != null) {
				for (int j = 0; j < tp.getWordUnitCount(); j++) {
					// Each start unit j tries a match on its own, so overlapping matches each give
					// a result. Units whose type is not 0 are skipped, so a match may run across
					// them.
					int k = j;
					int s = 0;
					PrisWordUnit wordUnit = null;
					for (int k1 = 0; k1 < query.length(); k1++) {
						for (; k < tp.getWordUnitCount(); k++) {
							wordUnit = tp.getWordUnit(k);
							if (wordUnit != null && wordUnit.mType == 0) {
								break;
							}
						}
						if ((wordUnit != null) && (query.charAt(k1) == wordUnit.mWord)) {
							if (k1 == 0) {
								s = k;
							}
							if (k1 == query.length() - 1) {
								int e = k;
								TextSearchInfo ts = new TextSearchInfo();
								ts.mChapterId = chapter.getChapterId();
								ts.mChapterIndex = chapter.getChapterIndex();
								ts.mParagraph = i;
								ts.mBeginWord = s;
								ts.mEndWord = e;
								
								// The context is up to 10 units before the match and 20 after,
								// clamped to the paragraph. For example, with 100 units, a begin
								// of 5 gives 0, an end of 50 gives 70, and an end of 90 gives 99.
								int  i1 = (ts.mBeginWord >= 10)? (ts.mBeginWord - 10) : 0;
								int  i2 = (tp.getWordUnitCount() - ts.mEndWord > 20)? (ts.mEndWord + 20) : tp.getWordUnitCount() - 1;
								
								ts.mText = tp.getParagraphWord(i1, i2);
								ts.mTextBeginWord = i1;
								ts.mTextEndWord = i2;
								ts.mPercentage = getPercentage(chapter, i, ts.mTextBeginWord);
								mSearchResult.add(ts);
								break;
							}
							k++;
						} else {
							break;
						}
					}
				}
			}
		}
	}
	
	private void drawSearch(Canvas canvas, PrisPageInfo pi, int pageType) {
		if (mCurSearchInfo != null) {
			// The highlight is dropped once the turn count reaches 2 in either direction.
			if (Math.abs(mSearchTurnCount) >= 2) {
				mCurSearchInfo = null;
				mSearchTurnCount = 0;
			} else {
				List<PrisTextLine> tlList = pi.getTextLines(mCurSearchInfo);
				if (tlList != null) {
					float xoffset = 0f;
					switch (pageType) {
						case 0:
							xoffset = mLeftPadding;
							break;
						case 1:
							xoffset = mLeftPadding;
							break;
						case 2:
							// Page type 2 is drawn in the right half, so its x offset is half the
							// width plus the middle padding.
							xoffset = mPageWidth / 2 + mMiddlePadding;
							break;
					}
					
					Path path = new Path();
					
					for (int i = 0; i < tlList.size(); i++) {
						PrisTextLine tl = tlList.get(i);
						PrisTextParagraph tp = tl.mTc.getParagraph(mCurSearchInfo.mParagraph);
						float left  = xoffset + tl.mLeft;
						float right = left + tl.mWidth;
						float top   = tl.mTop + 1;
						float bottom = top + tl.mHeight - 1;
						
						// The rectangle starts at the full line and is narrowed to the match. Its
						// left edge moves past each unit before mBeginWord, plus the word gap.
						if (mCurSearchInfo.mBeginWord > tl.mStart) {
							for (int j = 0; j < mCurSearchInfo.mBeginWord - tl.mStart; j++) {
								left += tp.getWordUnit(tl.mStart + j).mWidth;
								left += tl.mWordGap;
							}
						}
						
						// Its right edge moves back past each unit after mEndWord on this line,
						// plus the word gap.
						if (mCurSearchInfo.mEndWord < tl.mEnd) {
							for (int j = mCurSearchInfo.mEndWord - tl.mStart + 1; j <= tl.mEnd - tl.mStart; j++) {
								right -= tp.getWordUnit(tl.mStart + j).mWidth;
								right -= tl.mWordGap;
							}
						}
						
						path.moveTo(left, top);
						path.lineTo(right, top);
						path.lineTo(right, bottom);
						path.lineTo(left, bottom);
						path.close();
						
						mTagPaint.setColor(mSearchColor);
						
						canvas.drawPath(path, mTagPaint);
						
						// The path is reused for each line, so it must be reset after drawing.
						path.reset();
					}
				}
			}
		}
	}
}

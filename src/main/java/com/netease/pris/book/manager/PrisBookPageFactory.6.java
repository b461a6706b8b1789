package com.netease.pris.book.manager;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Log;

import com.netease.cache.CacheManager;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.book.model.NavPoint;
import com.netease.pris.book.model.PrisDoublePageInfo;
import com.netease.pris.book.model.PrisPageInfo;
import com.netease.pris.book.model.PrisTextChapter;
import com.netease.pris.book.model.PrisTextLine;
import com.netease.pris.book.model.TextSearchInfo;
import java.util.HashMap;
import java.util.List;

/**
 * Lays out and turns book pages: one page in portrait, a two-page spread otherwise. It keeps
 * previous, current and next page state, plus a cache of parsed chapters.
 */
public class PrisBookPageFactory implements BookPageFactoryImpl {
	
	private int mOrientation;
	private IParser mParser;
	private int mPageWidth;
	private int mPageHeight;
	private float mTopPadding;
	private float mLeftPadding;
	private float mMiddlePadding;
	private float mContentLineHeight;
	private float mLineSpace;
	private float mPageContentWidth;
	private float mPageContentHeight;
	
	private CacheManager<String, PrisTextChapter> mTcCache;
	
	private RectF mLeftLeftBtnRect;
	private RectF mLeftRightBtnRect;
	private RectF mRightLeftBtnRect;
	private RectF mRightRightBtnRect;
	
	/**
	 * Background chapter loads, keyed by chapter id, so a chapter is never queued twice.
	 */
	private HashMap<String, LoadChapterTask> mTaskMap;
	
	private int mSearchTurnCount;
	private PrisDoublePageInfo mCurDoublePageInfo;
	private PrisDoublePageInfo mPreDoublePageInfo;
	private PrisDoublePageInfo mNextDoublePageInfo;
	
	private TextSearchInfo mCurSearchInfo;
	
	@Override
	public boolean prePage() {
		if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
			// The previous page equals the current one when it hasn't been laid out yet. It is
			// built first, and failure means the turn cannot happen.
			if (mCurDoublePageInfo.mLeftPage.equals(mPreDoublePageInfo.mLeftPage)) {
				if (!getPrePage(null))
					return false;
			}
			// Order matters: next takes current before current is overwritten with previous.
			// Afterwards the previous slot is rebuilt for the new current page.
			mNextDoublePageInfo.mLeftPage.assign(mCurDoublePageInfo.mLeftPage);
			mCurDoublePageInfo.mLeftPage.assign(mPreDoublePageInfo.mLeftPage);
			// The search turn count changes only while a search is active.
			if (mCurSearchInfo != null) {
				mSearchTurnCount--;
			}
			getPrePage(null);
			int curTc = mCurDoublePageInfo.getLeftTopChapterIndex();
			int preTc = mNextDoublePageInfo.getLeftTopChapterIndex();
			if (!BookModel.Instance().isLocalBook()) {
				if (preTc != curTc && !isSpecialPage(mPageWidth * 1 / 2, mPageHeight * 1 / 2)) {
				}
				doTurnPageStatistic();
			}	
			return true;
		} else {
			if (mCurDoublePageInfo.equals(mPreDoublePageInfo)) {
				if (!getPrePage(null))
					return false;
			}
			mNextDoublePageInfo.assign(mCurDoublePageInfo);
			mCurDoublePageInfo.assign(mPreDoublePageInfo);
			if (mCurSearchInfo != null) {
				mSearchTurnCount--;
			}
			getPrePage(null);
			String curTc = mCurDoublePageInfo.getRightTopChapterId();
			String preTc = mNextDoublePageInfo.getLeftTopChapterId();
			if (!BookModel.Instance().isLocalBook()) {
				if ( (!preTc.equalsIgnoreCase(curTc) && !isSpecialPage(mPageWidth * 3 / 4, mPageHeight * 1 / 2))
					|| mCurDoublePageInfo.isSameChapter() || isSpecialPage(mPageWidth * 1 / 4, mPageHeight * 1 / 2)
				) {
				}
				doTurnPageStatistic();
			}		
			return true;
		}
	}
	
	private void doTurnPageStatistic() {
		
	}
	
	@Override
	public boolean getNextPage(Canvas canvas) {
		if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
			PrisTextChapter tc = null;
			int nextPara = 0;
			int nextLine = 0;
			// A next page that differs from the current one was already laid out, so it only needs
			// drawing.
			if (!mNextDoublePageInfo.mLeftPage.equals(mCurDoublePageInfo.mLeftPage)) {
				if (canvas != null) {
					onDraw(canvas, mNextDoublePageInfo.mLeftPage, mNextDoublePageInfo);
				}
			} else {
				tc = mCurDoublePageInfo.mLeftPage.getBottomTc();
				nextPara = mCurDoublePageInfo.mLeftPage.getBottomLine().mParagraph;
				nextLine = mCurDoublePageInfo.mLeftPage.getBottomLine().mIndex;
				// A chapter's last page continues at the start of the next spine chapter. That
				// chapter is loaded synchronously because the page is needed now, and without it
				// there is no next page.
				if (mCurDoublePageInfo.mLeftPage.isLastPage()) {
					NavPoint np = mParser.getNextSpineNavPoint(tc.getChapterIndex());
					tc = loadChapter(np, false, false);
					if (tc == null) {
						return false;
					}
					nextPara = 0;
					nextLine = 0;
				} else if (nextLine == tc.getParagraph(nextPara).getLineCount() - 1) {
					nextPara = nextPara + 1;
					nextLine = 0;
				} else {
					nextLine = nextLine + 1;
				}
				getNextPageInfo(tc, mNextDoublePageInfo.mLeftPage, nextPara, nextLine, mPageContentHeight, mParser.getChapterType() == 0);
				if (canvas != null) {
					onDraw(canvas, mNextDoublePageInfo.mLeftPage, mNextDoublePageInfo);
				}
			}
			tc = mNextDoublePageInfo.mLeftPage.getBottomTc();
			// Prefetches the chapter after the new next page in the background so the following
			// turn finds it cached.
			loadChapter(mParser.getNextSpineNavPoint(tc.getChapterIndex()), false, true);
		} else {
			PrisPageInfo pi = null;
			PrisTextChapter tc = null;
			int nextPara = 0;
			int nextLine = 0;
			if (!mNextDoublePageInfo.equals(mCurDoublePageInfo)) {
				if (canvas != null) {
					onDraw(canvas, mNextDoublePageInfo);
				}
			} else {
				pi = mCurDoublePageInfo.mRightPage;
				// An invalid right page means the current spread has no content after it.
				if (!pi.isValid()) {
					return false;
				}
				tc = pi.getBottomTc();
				nextPara = pi.getBottomLine().mParagraph;
				nextLine = pi.getBottomLine().mIndex;
				if (pi.isLastPage()) {
					NavPoint np = mParser.getNextSpineNavPoint(tc.getChapterIndex());
					tc = loadChapter(np, false, false);
					if (tc == null) {
						return false;
					}
					nextPara = 0;
					nextLine = 0;
				} else if (nextLine == tc.getParagraph(nextPara).getLineCount() - 1) {
					nextPara = nextPara + 1;
					nextLine = 0;
				} else {
					nextLine = nextLine + 1;
				}
				getNextPageInfo(tc, mNextDoublePageInfo.mLeftPage, nextPara, nextLine, mPageContentHeight, mParser.getChapterType() == 0);
				
				//right.
				pi = mNextDoublePageInfo.mLeftPage;
				tc = pi.getBottomTc();
				nextPara = pi.getBottomLine().mParagraph;
				nextLine = pi.getBottomLine().mIndex;
				if (pi.isLastPage()) {
					NavPoint np = mParser.getNextSpineNavPoint(tc.getChapterIndex());
					tc = loadChapter(np, false, false);
					if (tc == null) {
						// With no following chapter the right page is cleared, and the spread
						// shows only its left page.
						mNextDoublePageInfo.mRightPage.reset();
					} else {
						nextPara = 0;
						nextLine = 0;
					}
				} else if (nextLine == tc.getParagraph(nextPara).getLineCount() - 1) {
					nextPara = nextPara + 1;
					nextLine = 0;
				} else {
					nextLine = nextLine + 1;
				}
				if (tc != null) {
					getNextPageInfo(tc, mNextDoublePageInfo.mRightPage, nextPara, nextLine, mPageContentHeight, mParser.getChapterType() == 0);
				}
				if (canvas != null) {
					onDraw(canvas, mNextDoublePageInfo);
				}
			}
			// Prefetches from the right page's chapter, since that is the furthest one shown.
			tc = loadChapter(mParser.getNextSpineNavPoint(mNextDoublePageInfo.getRightTopChapterIndex()), false, true);
		}
		return true;
	}
	
	@Override
	public boolean nextPage() {
		if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
			// The next page equals the current one when it hasn't been laid out yet, so it is
			// built before shifting.
			if (mCurDoublePageInfo.mLeftPage.equals(mNextDoublePageInfo.mLeftPage)) {
				if (!getNextPage(null))
					return false;
			}
			// Previous takes current before current is overwritten with next. The next slot is
			// then rebuilt for the new current page.
			mPreDoublePageInfo.mLeftPage.assign(mCurDoublePageInfo.mLeftPage);
			mCurDoublePageInfo.mLeftPage.assign(mNextDoublePageInfo.mLeftPage);
			if (mCurSearchInfo != null) {
				mSearchTurnCount++;
			}
			getNextPage(null);
			int curTc = mCurDoublePageInfo.getLeftTopChapterIndex();
			int nextTc = mPreDoublePageInfo.getLeftTopChapterIndex();
			if (!BookModel.Instance().isLocalBook()) {
				if (nextTc != curTc && !isSpecialPage(mPageWidth * 1 / 2, mPageHeight * 1 / 2)) {
				}
				doTurnPageStatistic();
			}
			return true;
		} else {
			if (mCurDoublePageInfo.equals(mNextDoublePageInfo)) {
				if (!getNextPage(null))
					return false;
			}
			mPreDoublePageInfo.assign(mCurDoublePageInfo);
			mCurDoublePageInfo.assign(mNextDoublePageInfo);
			if (mCurSearchInfo != null) {
				mSearchTurnCount++;
			}
			getNextPage(null);
			String curTc = mCurDoublePageInfo.getLeftTopChapterId();
			String nextTc = mPreDoublePageInfo.getRightTopChapterId();
			if (!BookModel.Instance().isLocalBook()) {
				if ((!nextTc.equalsIgnoreCase(curTc) && !isSpecialPage(mPageWidth * 1 / 4, mPageHeight * 1 / 2))
						|| mCurDoublePageInfo.isSameChapter() || mCurDoublePageInfo.getRightTopChapterId() == null
						|| isSpecialPage(mPageWidth * 3 / 4, mPageHeight * 1 / 2)) {
				}
				doTurnPageStatistic();
			}
			return true;
		}
	}
	
	private void addChapterToCache(PrisTextChapter tc) {
		if (tc != null) {
			mTcCache.put(tc.getChapterId(), tc);
		}
	}
	
	private PrisTextChapter getChapterFromCache(String idref) {
		// A null id returns null without touching the cache.
		return idref == null? null: mTcCache.get(idref);
	}
	
	/**
	 * Empties the cache, then keeps only the given chapters. A null list leaves the cache empty.
	 */
	private void removeChapterExceptFromCache(List<PrisTextChapter> tcList) {
		mTcCache.clear();
		if (tcList != null) {
			for (PrisTextChapter tc : tcList) {
				addChapterToCache(tc);
			}
		}
	}
	
	private PrisTextChapter loadChapter(NavPoint point, boolean reLoad, boolean async) {
		if (point == null)
			return null;
		// reLoad skips the cache and always reparses.
		PrisTextChapter tc = reLoad? null: getChapterFromCache(point.ChapterId);
		if (tc == null) {
			try {
				if (async) {
					// Only one background task is started per chapter id. The async path returns
					// null, because the chapter arrives later.
					if (!mTaskMap.containsKey(point.ChapterId)) {
						LoadChapterTask task = new LoadChapterTask();
						task.execute(point);
						mTaskMap.put(point.ChapterId, task);
					}
				} else {
					// Parse, layout, tags and caching run in this order. The finished chapter then
					// clears any pending task entry for its id.
					tc = parseChapter(point, true);
					layoutChapter(tc);
					loadBookTags(tc);
					addChapterToCache(tc);
					mTaskMap.remove(point.ChapterId);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("BookPageFactory", "loadChapter idref = " + point.ChapterId + " error : " + e.getMessage());
				tc = null;
			}
		}
		return tc;
	}
	
	private void calcLineSpace(List<PrisTextLine> lineList) {
		float totalTextLineHeight = 0;
		int lineSize = lineList.size();
		for (int i = 0; i < lineSize; i++) {
			PrisTextLine tl = lineList.get(i);
			if (tl.mTc.getParagraph(tl.mParagraph).getType() == 41) {
				// A type-41 paragraph line adds height only when something is already above it on
				// the page, so it takes no space at the top of a page.
				totalTextLineHeight += totalTextLineHeight > 0? tl.mHeight: 0;
			} else {
				// The first line on the page uses its first-line top gap, and the last line uses
				// its last-line bottom gap. This makes the total match what the page can actually
				// hold.
				float topGap = totalTextLineHeight > 0? tl.getTotalTopGap(): tl.getTotalTopGapInFirstLineOfPage();
				float bottomGap = i < lineSize - 1? tl.getTotalBottomGap(): tl.getTotalBottomGapInLastLineOfPage();
				totalTextLineHeight += tl.mHeight + topGap + bottomGap;
			}
		}
		
		float newLineSpace = 0;
		if (mPageContentHeight - totalTextLineHeight > 0 && mPageContentHeight - totalTextLineHeight < mContentLineHeight + mLineSpace) {
			// Extra spacing is spread only when the page is full but leaves a gap smaller than one
			// line plus its spacing. For example, with a content height of 800, text totalling
			// 780, and a line of 30 plus spacing of 10, the gap of 20 is under 40; across 11 lines
			// it becomes 20 / 10 = 2 between each line.
			newLineSpace = (mPageContentHeight - totalTextLineHeight) / (lineList.size() - 1);
		}		
		float y = mTopPadding;
		for (int i = 0; i < lineSize; i++) {
			PrisTextLine tl = lineList.get(i);
			if (tl.mTc.getParagraph(tl.mParagraph).getType() == 41) {
				tl.mTop = y;
				y += y - mTopPadding > 0? tl.mHeight + newLineSpace: 0;
			} else {
				// y still equal to the top padding means no line has been placed yet, so this is
				// the first line of the page.
				if (y - mTopPadding == 0) {
					y += tl.getTotalTopGapInFirstLineOfPage();
				} else {
					y += tl.getTotalTopGap();
				}
				tl.mTop = y;
				y += tl.mHeight;
				y = y + tl.getTotalBottomGap() + newLineSpace;
			}
		}
	}
	
	@Override
	public boolean isSpecialPage(float x, float y) {
		boolean ret = false;
		if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
			if (mCurDoublePageInfo.isValid()) {
				ret = mCurDoublePageInfo.mLeftPage.getType() != 0;
			}
		} else {
			if (mCurDoublePageInfo.isValid()) {
				// In landscape the x coordinate picks the half, and so the page, being tested.
				// Portrait ignores the coordinates.
				if (x < mPageWidth / 2) {
					ret = mCurDoublePageInfo.mLeftPage.getType() != 0;
				} else {
					if (mCurDoublePageInfo.mRightPage.isValid()) {
						ret = mCurDoublePageInfo.mRightPage.getType() != 0;
					}
				}
			}
		}
		return ret;
	}
	
	@Override
	public boolean isLeftClickIKnow(float x, float y) {
		boolean ret = false;
		if (mCurDoublePageInfo.isValid()) {
			ret = mCurDoublePageInfo.mLeftPage.getType() == 3 
					&& mLeftLeftBtnRect.contains(x, y);
		}
		return ret;
	}
	
	@Override
	public boolean isLeftClickReDownLoad(float x, float y) {
		boolean ret = false;
		if (mCurDoublePageInfo.isValid()) {
			ret = mCurDoublePageInfo.mLeftPage.getType() == 2
					&& mLeftLeftBtnRect.contains(x, y);
		}
		return ret;
	}
	
	public boolean isRightClickReDownLoad(float x, float y) {
		boolean ret = false;
		if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Right-page buttons exist only in landscape, and only when both the spread and its
			// right page are valid.
			if (mCurDoublePageInfo.isValid() && mCurDoublePageInfo.mRightPage.isValid()) {
				ret = mCurDoublePageInfo.mRightPage.getType() == 2
						&& mRightLeftBtnRect.contains(x, y);
			}
		}
		return ret;
	}
	
	@Override
	public boolean isLeftClickBuyBook(float x, float y) {
		boolean ret = false;
		if (mCurDoublePageInfo.isValid()) {
			ret = mCurDoublePageInfo.mLeftPage.getType() == 1
					&& mLeftLeftBtnRect.contains(x, y);
		}
		return ret;
	}
	
	public boolean isRightClickBuyBook(float x, float y) {
		boolean ret = false;
		if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (mCurDoublePageInfo.isValid() && mCurDoublePageInfo.mRightPage.isValid()) {
				ret = mCurDoublePageInfo.mRightPage.getType() == 1
						&& mRightLeftBtnRect.contains(x, y);
			}
		}
		return ret;
	}
	
	@Override
	public boolean isLeftClickJumpToReadableChapter(float x, float y) {
		boolean ret = false;
		if (mCurDoublePageInfo.isValid()) {
			ret = mCurDoublePageInfo.mLeftPage.getType() != 0
					&& mLeftRightBtnRect.contains(x, y);
		}
		return ret;
	}
	
	public boolean isRightClickJumpToReadableChapter(float x, float y) {
		boolean ret = false;
		if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (mCurDoublePageInfo.isValid() && mCurDoublePageInfo.mRightPage.isValid()) {
				ret = mCurDoublePageInfo.mRightPage.getType() != 0
						&& mRightRightBtnRect.contains(x, y);
			}
		}
		return ret;
	}
	
	@Override
	public String getCurrentTocChapterId() {
		NavPoint sp = mParser.getSpineNavPoint(mCurDoublePageInfo.getLeftTopChapterIndex());
		// Maps the spine chapter and the top paragraph of the left page to a table-of-contents
		// entry. It returns null when none matches.
		NavPoint p = mParser.getTocNavPointBySpine(sp, mCurDoublePageInfo.mLeftPage.getTopTc(), mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph);
		return p != null? p.ChapterId: null;	
	}
	
	@Override
	public int getCurrentTocChapterIndex() {
		NavPoint sp = mParser.getSpineNavPoint(mCurDoublePageInfo.getLeftTopChapterIndex());
		NavPoint p = mParser.getTocNavPointBySpine(sp, mCurDoublePageInfo.mLeftPage.getTopTc(), mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph);
		// Returns -1 when no table-of-contents entry matches.
		return p != null? p.Order: -1;	
	}
	
	public String getCurrentLeftChapterId() {
		return mCurDoublePageInfo.getLeftTopChapterId();
	}
	
	public int getCurrentLeftChapterIndex() {
		return mCurDoublePageInfo.getLeftTopChapterIndex();
	}
	
	public String getCurrentRightChapterId() {
		// Portrait has no right page, so it returns null here and -1 for the index.
		return mOrientation == Configuration.ORIENTATION_LANDSCAPE? mCurDoublePageInfo.getRightTopChapterId(): null;
	}
	
	public int getCurrentRightChapterIndex() {
		return mOrientation == Configuration.ORIENTATION_LANDSCAPE? mCurDoublePageInfo.getRightTopChapterIndex(): -1;
	}
	
	@Override
	public boolean goToReadableChapter(boolean forward) {
		boolean ret = false;
		PrisTextChapter tc = null;
		NavPoint point = null;
		try {
			if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
				if (mCurDoublePageInfo.isValid()) {
					if (forward) {
						// Forward search starts after the bottom chapter and backward before the
						// top one. It stops at the first chapter of type 0 or at the spine's end.
						point = mParser.getNextSpineNavPoint(mCurDoublePageInfo.mLeftPage.getBottomTc().getChapterIndex());
						while (point != null) {
							tc = getChapterFromCache(point.ChapterId);
							if (tc == null) {
								tc = parseChapter(point, false);
							}
							if (tc != null && tc.getType() == 0) {
								break;
							}
							point = mParser.getNextSpineNavPoint(point.Order);
						}
					} else {
						point = mParser.getPreSpineNavPoint(mCurDoublePageInfo.mLeftPage.getTopTc().getChapterIndex());
						while (point != null) {
							tc = getChapterFromCache(point.ChapterId);
							if (tc == null) {
								tc = parseChapter(point, false);
							}
							if (tc != null && tc.getType() == 0) {
								break;
							}
							point = mParser.getPreSpineNavPoint(point.Order);
						}
					}
					if (tc != null && tc.getType() == 0) {
						tc.clearBookTags();
						addChapterToCache(tc);
						mTaskMap.remove(tc.getChapterId());
						layoutChapter(tc);
						loadBookTags(tc);
						getCurPage(tc, 0, 0, false);
						ret = true;
					}
				}
			} else {
				if (mCurDoublePageInfo.isValid()) {
					if (forward) {
						// In landscape both directions start from the left page's top chapter.
						point = mParser.getNextSpineNavPoint(mCurDoublePageInfo.getLeftTopChapterIndex());
						while (point != null) {
							tc = getChapterFromCache(point.ChapterId);
							if (tc == null) {
								tc = parseChapter(point, false);
							}
							if (tc != null && tc.getType() == 0) {
								break;
							}
							point = mParser.getNextSpineNavPoint(point.Order);
						}
					} else {
						point = mParser.getPreSpineNavPoint(mCurDoublePageInfo.getLeftTopChapterIndex());
						while (point != null) {
							tc = getChapterFromCache(point.ChapterId);
							if (tc == null) {
								tc = parseChapter(point, false);
							}
							if (tc != null && tc.getType() == 0) {
								break;
							}
							point = mParser.getPreSpineNavPoint(point.Order);
						}
					}
					if (tc != null && tc.getType() == 0) {
						tc.clearBookTags();
						addChapterToCache(tc);
						mTaskMap.remove(tc.getChapterId());
						layoutChapter(tc);
						loadBookTags(tc);
						getCurPage(tc, 0, 0, false);
						ret = true;
					}
				}
			}
		} catch (Exception e) {
			Log.e("BookPageFactory", "goToReadableChapter error : " + e.getMessage());
			ret = false;
		}
		return ret;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		try {
			if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
				onDraw(canvas, mCurDoublePageInfo.mLeftPage, mCurDoublePageInfo);
			} else {
				onDraw(canvas, mCurDoublePageInfo);
			}
		} catch (Exception e) {
			Log.e("BookPageFactory", "onDraw err = " + e.getMessage());
		}
	}
	
	private void onDraw(Canvas canvas, PrisPageInfo pi, PrisDoublePageInfo prisDoublePageInfo) {
		if (canvas != null) {
			// A null page falls back to the current spread's left page.
			if (pi == null) {
				pi = mCurDoublePageInfo.mLeftPage;
				prisDoublePageInfo = mCurDoublePageInfo;
			}
			drawBackgroud(canvas);
			drawPage(canvas, pi, 0, mLeftPadding, mPageContentWidth, prisDoublePageInfo);
			
			drawTagCursor(canvas);
		}
	}
	
	private void onDraw(Canvas canvas, PrisDoublePageInfo dpi) {
		if (canvas != null) {
			if (dpi == null) {
				dpi = mCurDoublePageInfo;
			}
			drawBackgroud(canvas);
			
			// An invalid spread draws only the background.
			if (dpi.isValid()) {
				// Each column gets half of what remains after the middle padding. For example, a
				// content width of 1000 with middle padding 20 gives 480 per column, and the right
				// column starts 480 + 40 past the left padding.
				float pageContentWidth = (mPageContentWidth - 2 * mMiddlePadding) / 2;
				float offset = mLeftPadding;
				drawPage(canvas, dpi.mLeftPage, 1, offset, pageContentWidth, dpi);
				offset = mLeftPadding + pageContentWidth + 2 * mMiddlePadding;
				drawPage(canvas, dpi.mRightPage, 2, offset, pageContentWidth, dpi);
				
				drawTagCursor(canvas);
			}
		}
	}
	
}

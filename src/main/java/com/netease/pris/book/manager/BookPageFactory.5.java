package com.netease.pris.book.manager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Log;

import com.netease.cache.CacheManager;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.book.model.DoublePageInfo;
import com.netease.pris.book.model.NavPoint;
import com.netease.pris.book.model.PageInfo;
import com.netease.pris.book.model.TextChapter;
import com.netease.pris.book.model.TextLine;
import com.netease.pris.book.model.TextSearchInfo;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps three spreads (previous, current, next) so turns can draw a neighbour already built.
 * Portrait uses only mLeftPage; landscape uses both pages.
 */
public class BookPageFactory implements BookPageFactoryImpl {
	private IParser mParser;
    private int mPageWidth;
	private int mPageHeight;
	private float mTopPadding;
	private float mLineSpace;
	private float mPageContentHeight;
	private float mContentLineHeight;
	private RectF mLeftLeftBtnRect;
	private RectF mLeftRightBtnRect;
	private RectF mRightLeftBtnRect;
	private RectF mRightRightBtnRect;
	
	private DoublePageInfo mCurDoublePageInfo;
	private DoublePageInfo mPreDoublePageInfo;
	private DoublePageInfo mNextDoublePageInfo;
	private HashMap<String, LoadChapterTask> mTaskMap;
    private CacheManager<String, TextChapter> mTcCache;
    private TextSearchInfo mCurSearchInfo;
	private int mSearchTurnCount;
	private int mOrientation;

	@Override
	public boolean getPrePage(Canvas canvas) {
		if(mOrientation != Configuration.ORIENTATION_LANDSCAPE){
			if(!mPreDoublePageInfo.mLeftPage.equals(mCurDoublePageInfo.mLeftPage)){//没有到达章节边界
				if(canvas != null){
					onDraw(canvas, mPreDoublePageInfo.mLeftPage, mPreDoublePageInfo);
				}
				
			}else{
				TextChapter tc = mCurDoublePageInfo.mLeftPage.getTopTc();
				int paragraph = mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph;
				int line = mCurDoublePageInfo.mLeftPage.getTopLine().mIndex;
					if(mCurDoublePageInfo.mLeftPage.isFirstPage()){
						// The current left page starts its chapter, so the previous spine chapter
						// is loaded synchronously and the page is built back from its last line;
						// no previous chapter means no previous page.
						tc = loadChapter(mParser.getPreSpineNavPoint(tc.getChapterIndex()), false, false);
						if(tc == null){
							return false;
						}
						paragraph = tc.getParagraphCount()-1;
						line = tc.getParagraph(paragraph).getLineCount()-1;
							
					}else{
						// A top line at index 0 steps back into the last line of the paragraph
						// before it; otherwise the previous line in the same paragraph is used.
						if(line == 0){
							paragraph--;
							line = tc.getParagraph(paragraph).getLineCount()-1;
						}else{
							line--;
						}
					}
					getPrePageInfo(tc, mPreDoublePageInfo.mLeftPage, paragraph, line, 
						mPageContentHeight,
						mParser.getChapterType() == 0);
				 if(canvas != null){
					 onDraw(canvas, mPreDoublePageInfo.mLeftPage, mPreDoublePageInfo);
				 }
			}
			// Prefetch the chapter before the one now shown as the previous page, asynchronously,
			// so the next backward turn finds it in the cache.
			loadChapter(mParser.getPreSpineNavPoint(mPreDoublePageInfo.mLeftPage.getTopTc().getChapterIndex()), false, true);
			return true;	
		}else{
			if(!mPreDoublePageInfo.equals(mCurDoublePageInfo)){//没有到达章节边界
				if(canvas != null){
					onDraw(canvas, mPreDoublePageInfo);
				}
			}else{
				PageInfo pi = mCurDoublePageInfo.mLeftPage;
				TextChapter tc = pi.getTopTc();
				int paragraph = pi.getTopLine().mParagraph;
				int line = pi.getTopLine().mIndex;
				if(pi.isFirstPage()){
					tc = loadChapter(mParser.getPreSpineNavPoint(tc.getChapterIndex()), false, false);
					if(tc == null){
						return false;
					}
					paragraph = tc.getParagraphCount()-1;
					line = tc.getParagraph(paragraph).getLineCount()-1;
			
				}else{
					if(line == 0){
					    paragraph--;
						line = tc.getParagraph(paragraph).getLineCount()-1;
					}else{
						line--;
					}
				}
				// Landscape goes backward twice: first the right page of the previous spread ends
				// just before the current left page, then the left page ends just before that
				// right page.
				getPrePageInfo(tc, mPreDoublePageInfo.mRightPage, paragraph, line, mPageContentHeight,(mParser.getChapterType() == 0));
				
				mPreDoublePageInfo.mLeftPage.reset();
				pi = mPreDoublePageInfo.mRightPage;
				tc = pi.getTopTc();
				paragraph = pi.getTopLine().mParagraph;
				line = pi.getTopLine().mIndex;
				if(pi.isFirstPage()){
					tc = loadChapter(mParser.getPreSpineNavPoint(tc.getChapterIndex()), false, false);
					if(tc == null){
						tc = pi.getTopTc();
						getPageInfo(tc, mPreDoublePageInfo.mLeftPage, 0, 0, mPageContentHeight,
								(mParser.getChapterType() == 0));
					}else{
						paragraph = tc.getParagraphCount()-1;
						line = tc.getParagraph(paragraph).getLineCount()-1;
					}
					
				}else{
					if(line == 0){
						paragraph--;
						line = tc.getParagraph(paragraph).getLineCount()-1;
					}else{
						line--;
					} 
				}
				// The left page was reset above, so it is still invalid unless the start-of-book
				// branch has already filled it.
				if(!mPreDoublePageInfo.mLeftPage.isValid()){
					getPrePageInfo(tc, mPreDoublePageInfo.mLeftPage, paragraph, line, 
						mPageContentHeight,
						mParser.getChapterType() == 0);
				}
				if(mPreDoublePageInfo.mLeftPage.intersect(mPreDoublePageInfo.mRightPage)){
					pi = mPreDoublePageInfo.mLeftPage;
					tc = pi.getBottomTc();
					paragraph = pi.getBottomLine().mParagraph;
					line = pi.getBottomLine().mIndex;
					if(pi.isLastPage()){
						tc = loadChapter(mParser.getNextSpineNavPoint(tc.getChapterIndex()), false, false);
						if(tc != null){
							paragraph = 0;
							line = 0;
						}	
					}else{
						if(line == tc.getParagraph(paragraph).getLineCount()-1){
							paragraph++;
							line = 0;
						}else{
							line++;
						}	
					}
					if(tc != null){
						getNextPageInfo(tc, mPreDoublePageInfo.mRightPage, paragraph, line, 
							mPageContentHeight,
							mParser.getChapterType() == 0);
					}else{
						mPreDoublePageInfo.mRightPage.reset();
					}	
				}
				if(canvas != null){
					onDraw(canvas, mPreDoublePageInfo);
				}
			}
			loadChapter(mParser.getPreSpineNavPoint(mPreDoublePageInfo.getLeftTopChapterIndex()), false, true);
			return true;
		}
	}

	@Override
	public boolean prePage() {
		boolean ret = false;
		if(mOrientation != Configuration.ORIENTATION_LANDSCAPE){
			// Pre equal to cur means no previous page was prepared, so build it now; if none
			// exists, the page does not turn.
			if(mCurDoublePageInfo.mLeftPage.equals(mPreDoublePageInfo.mLeftPage)){
				if(!getPrePage(null)){
					return ret;
				}
			}	
			
			// Order matters: the old current page must be saved into next before cur is
			// overwritten from pre.
			mNextDoublePageInfo.mLeftPage.assign(mCurDoublePageInfo.mLeftPage);
			mCurDoublePageInfo.mLeftPage.assign(mPreDoublePageInfo.mLeftPage);
			
			if(mCurSearchInfo != null){
				mSearchTurnCount--;
			}
			// At this point mPreDoublePageInfo equals mCurDoublePageInfo because cur was just
			// copied from pre, so this call takes the boundary branch and builds the new previous
			// page. Its result is ignored: if nothing comes earlier, pre stays equal to cur, which
			// the next prePage call checks again.
			getPrePage(null);
			if(!BookModel.Instance().isLocalBook()){
				if(mNextDoublePageInfo.getLeftTopChapterIndex() != mCurDoublePageInfo.getLeftTopChapterIndex()
					&& !isSpecialPage(mPageWidth/2, mPageHeight/2)){
				}
				doTurnPageStatistic();
			}
			return true;	
		}else{
			if(mCurDoublePageInfo.equals(mPreDoublePageInfo)){
				if(!getPrePage(null)){
					return ret;
				}
			}	
			
			mNextDoublePageInfo.assign(mCurDoublePageInfo);
			mCurDoublePageInfo.assign(mPreDoublePageInfo);
			
			if(mCurSearchInfo != null){
				mSearchTurnCount--;
			}
			getPrePage(null);
			if(!BookModel.Instance().isLocalBook()){
				if((!mNextDoublePageInfo.getLeftTopChapterId().equalsIgnoreCase(mCurDoublePageInfo.getRightTopChapterId())
						&&!isSpecialPage(3*mPageWidth/4,mPageHeight/2))
						||mCurDoublePageInfo.isSameChapter()
						||isSpecialPage(mPageWidth/4, mPageHeight/2)){
				}
				doTurnPageStatistic();
			}
			return true;
		}		
	}

	@Override
	public boolean getNextPage(Canvas canvas) {
		if(mOrientation != Configuration.ORIENTATION_LANDSCAPE){
			if(!mNextDoublePageInfo.mLeftPage.equals(mCurDoublePageInfo.mLeftPage)){//没有到达章节边界
				if(canvas != null){
					onDraw(canvas, mNextDoublePageInfo.mLeftPage, mNextDoublePageInfo);
				}
			} else{
				TextChapter tc = mCurDoublePageInfo.mLeftPage.getBottomTc();
				int paragraph = mCurDoublePageInfo.mLeftPage.getBottomLine().mParagraph;
				int line = mCurDoublePageInfo.mLeftPage.getBottomLine().mIndex;

				if(mCurDoublePageInfo.mLeftPage.isLastPage()){
					tc = loadChapter(mParser.getNextSpineNavPoint(tc.getChapterIndex()), false, false);
					if(tc == null){
						return false;
					}
					paragraph = 0;
					line = 0;
				}else{
					if(line == tc.getParagraph(paragraph).getLineCount()-1){
						paragraph++;
						line = 0;
					}else{
						line++;
					}	
				}
				
				getNextPageInfo(tc, mNextDoublePageInfo.mLeftPage, paragraph, line, 
						mPageContentHeight, mParser.getChapterType() == 0);
				if(canvas != null){
					onDraw(canvas, mNextDoublePageInfo.mLeftPage, mNextDoublePageInfo);
				}
			}
			// Prefetch the chapter after the new next page asynchronously so a later forward turn
			// does not block on parsing.
			loadChapter(mParser.getNextSpineNavPoint(mNextDoublePageInfo.mLeftPage.getBottomTc().getChapterIndex()), false, true); 
			return true;	
			
		}else{
			if(!mNextDoublePageInfo.equals(mCurDoublePageInfo)){//没有到达章节边界
				if(canvas != null){
					onDraw(canvas, mNextDoublePageInfo);
				}
			}else{
				PageInfo pi = mCurDoublePageInfo.mRightPage;
				TextChapter tc = null;
				// An invalid right page means the current spread already ends the book on its left
				// side, so no next spread exists.
				if(!pi.isValid()){
					return false;
				}
				tc = pi.getBottomTc();
				int paragraph = pi.getBottomLine().mParagraph;
				int line = pi.getBottomLine().mIndex;

				if(pi.isLastPage()){
					tc = loadChapter(mParser.getNextSpineNavPoint(tc.getChapterIndex()), false, false);
					if(tc == null){
						return false;
					}
					paragraph = 0;
					line = 0;
				}else{
					if(line == tc.getParagraph(paragraph).getLineCount()-1){
						paragraph++;
						line = 0;
					}else{
						line++;
					}	
				}
				
				getNextPageInfo(tc, mNextDoublePageInfo.mLeftPage, paragraph, line, 
						mPageContentHeight , mParser.getChapterType() == 0);
				pi = mNextDoublePageInfo.mLeftPage;
				tc = pi.getBottomTc();
				paragraph = pi.getBottomLine().mParagraph;
				line = pi.getBottomLine().mIndex;
				// When the next left page ends the last chapter, the right page is emptied and tc
				// becomes null, which skips the layout below.
				if(pi.isLastPage()){
					tc = loadChapter(mParser.getNextSpineNavPoint(tc.getChapterIndex()), false, false);
					if(tc != null){
						paragraph = 0;
						line = 0;
					}else{
						mNextDoublePageInfo.mRightPage.reset();
					}	
				}else{
					if(line == tc.getParagraph(paragraph).getLineCount()-1){
						paragraph++;
						line = 0;
					}else{
						line++;
					}
				}
				
				if(tc != null){
					getNextPageInfo(tc, mNextDoublePageInfo.mRightPage, paragraph, line, 
							mPageContentHeight, mParser.getChapterType() == 0);
				}
				if(canvas != null){
					onDraw(canvas, mNextDoublePageInfo);
				}
			}
			loadChapter(mParser.getNextSpineNavPoint(mNextDoublePageInfo.getRightTopChapterIndex()), false, true); 
			return true;
		}
	}
	 

	@Override
	public boolean nextPage() {
		boolean ret = false;
		if(mOrientation != Configuration.ORIENTATION_LANDSCAPE){
			if(mCurDoublePageInfo.mLeftPage.equals(mNextDoublePageInfo.mLeftPage)){
				if(!getNextPage(null)){
					return ret;
				}
			}	
			
			// Order matters: the old current page must be saved into pre before cur is overwritten
			// from next.
			mPreDoublePageInfo.mLeftPage.assign(mCurDoublePageInfo.mLeftPage);
			mCurDoublePageInfo.mLeftPage.assign(mNextDoublePageInfo.mLeftPage);
			
			if(mCurSearchInfo != null){
				mSearchTurnCount++;
			}
			// Cur was just copied from next, so the two are equal and this call builds the new
			// next page; if nothing follows, next stays equal to cur.
			getNextPage(null);
			if(!BookModel.Instance().isLocalBook()){
				if(mPreDoublePageInfo.getLeftTopChapterIndex() != mCurDoublePageInfo.getLeftTopChapterIndex()
					&& !isSpecialPage(mPageWidth/2, mPageHeight/2)){
				}
				doTurnPageStatistic();
			}
			return true;
		}else{
			if(mCurDoublePageInfo.equals(mNextDoublePageInfo)){
				if(!getNextPage(null)){
					return ret;
				}
			}	
			
			mPreDoublePageInfo.assign(mCurDoublePageInfo);
			mCurDoublePageInfo.assign(mNextDoublePageInfo);
			
			if(mCurSearchInfo != null){
				mSearchTurnCount++;
			}
			getNextPage(null);
			if(!BookModel.Instance().isLocalBook()){
				if((!mPreDoublePageInfo.getRightTopChapterId().equalsIgnoreCase(mCurDoublePageInfo.getLeftTopChapterId())
							&&!isSpecialPage(mPageWidth/4,mPageHeight/2))
					||mCurDoublePageInfo.isSameChapter()
					||mCurDoublePageInfo.getRightTopChapterId()==null
					||isSpecialPage(3*mPageWidth/4,mPageHeight/2)){
				}
				doTurnPageStatistic();
			}
			return true;
		}
	}
	
	private void doTurnPageStatistic() {
	}
	
    private void addChapterToCache(TextChapter tc){
    	if(tc != null){
    		mTcCache.put(tc.getChapterId(), tc);
    	}
    }

    private TextChapter getChapterFromCache(String idref){
    	if(idref == null){
    		return null;
    	}
    	return mTcCache.get(idref);
        
    }
    /**
     * The whole cache is cleared and only the given chapters are put back; a null list leaves it
     * empty.
     */
    private void removeChapterExceptFromCache(List<TextChapter> tcList){
    	mTcCache.clear();

    	if(tcList != null){
    		for(TextChapter tc : tcList){
				addChapterToCache(tc);
			}
    	}
    }
	/**
	 * Cached chapters are returned unless reLoad is set. Async mode starts at most one
	 * LoadChapterTask per chapter id and returns null when the chapter is not cached. Sync mode
	 * parses, lays out, loads tags and caches the chapter. A null point or any exception gives
	 * null.
	 */
	private TextChapter loadChapter(NavPoint point, boolean reLoad, boolean async){
		if(point == null){
			return null;
		}
		TextChapter tc = null;
		if(!reLoad){
			tc = getChapterFromCache(point.ChapterId);
		}
		if(tc == null){
			try{						
				if(async){
					if(!mTaskMap.containsKey(point.ChapterId)){
						LoadChapterTask task = new LoadChapterTask();
						task.execute(point);
						mTaskMap.put(point.ChapterId, task);
					}
				}else{
					tc = parseChapter(point, true);
					layoutChapter(tc);
				    loadBookTags(tc);
					addChapterToCache(tc);
					// The chapter is now cached, so a pending async entry for it is dropped.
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
	
	private void calcLineSpace(List<TextLine> lineList){
		float height = 0;
		for(int i=0;i<lineList.size();i++){
			TextLine tl = lineList.get(i);
			height += tl.mHeight;
			// No bottom gap is counted after the last line.
			if(i!=lineList.size()-1){
				height += tl.mLineBottomGap;
			}
		}
		float lineSpaceGap = 0;
		if(mPageContentHeight - height > 0 && mPageContentHeight - height < mContentLineHeight+mLineSpace){
			lineSpaceGap = (mPageContentHeight - height)/(lineList.size()-1);
		}
		float y = mTopPadding;
		for(TextLine tl : lineList){
			tl.mTop = y;
			y += tl.mHeight;
			y += tl.mLineBottomGap;
			y += lineSpaceGap;
		}
	}
	

	@Override
	public boolean isSpecialPage(float x, float y) {
		boolean ret = false;
		if(mOrientation != Configuration.ORIENTATION_LANDSCAPE){
			if(mCurDoublePageInfo.isValid()){
				if(mCurDoublePageInfo.mLeftPage.getType() != 0){
					ret = true;
				}else{
					ret = false;
				}
			}
		}else{
			if(mCurDoublePageInfo.isValid()){	
				if(x < mPageWidth/2){
					if(mCurDoublePageInfo.mLeftPage.getType() != 0){
						ret = true;
					}else{
						ret = false;
					}
					
				}else{
					
					if(mCurDoublePageInfo.mRightPage.isValid()){
						if(mCurDoublePageInfo.mRightPage.getType() != 0){
							ret = true;
						}else{
							ret = false;
						}
						
					}
				}
				
			}
		}
		
		return ret;
	}	
	
	/**
	 * Page types 1, 2 and 3 share the left-left button rect; the page type decides which action a
	 * tap in it means. The right-page variants apply only in landscape.
	 */
	@Override
	public boolean isLeftClickIKnow(float x, float y) {
		boolean ret = false;
		if(mCurDoublePageInfo.isValid()){
			if(mCurDoublePageInfo.mLeftPage.getType() == 3){
				if(mLeftLeftBtnRect.contains(x, y)){
					ret = true;
				}else{
					ret = false;
				}
			}
		}
		return ret;
	}

	@Override
	public boolean isLeftClickReDownLoad(float x, float y) {
		boolean ret = false;
		if(mCurDoublePageInfo.isValid()){
			if(mCurDoublePageInfo.mLeftPage.getType() == 2){
				if(mLeftLeftBtnRect.contains(x, y)){
					ret = true;
				}else{
					ret = false;
				}
			}
		}
		return ret;
	}

	public boolean isRightClickReDownLoad(float x, float y) {
		boolean ret = false;
		if(mOrientation == Configuration.ORIENTATION_LANDSCAPE){
			if(mCurDoublePageInfo.isValid()){
				if(mCurDoublePageInfo.mRightPage.isValid()){
					if(mCurDoublePageInfo.mRightPage.getType() == 2){
						if(mRightLeftBtnRect.contains(x, y)){
							ret = true;
						}else{
							ret = false;
						}
					}
				}
			}
		}
		return ret;
	}
	
	@Override
	public boolean isLeftClickBuyBook(float x, float y) {
		boolean ret = false;
		if(mCurDoublePageInfo.isValid()){
			if(mCurDoublePageInfo.mLeftPage.getType() == 1){
				if(mLeftLeftBtnRect.contains(x, y)){
					ret = true;
				}else{
					ret = false;
				}
			}
		}
		return ret;
	}

	public boolean isRightClickBuyBook(float x, float y) {
		boolean ret = false;
		if(mOrientation == Configuration.ORIENTATION_LANDSCAPE){
			if(mCurDoublePageInfo.isValid()){
				if(mCurDoublePageInfo.mRightPage.isValid()){
					if(mCurDoublePageInfo.mRightPage.getType() == 1){
						if(mRightLeftBtnRect.contains(x, y)){
							ret = true;
						}else{
							ret = false;
						}
					}
				}
			}
		}
		return ret;
	}
	

	@Override
	public boolean isLeftClickJumpToReadableChapter(float x, float y) {
		boolean ret = false;
		if(mCurDoublePageInfo.isValid()){
			if(mCurDoublePageInfo.mLeftPage.getType() != 0){
				if(mLeftRightBtnRect.contains(x, y)){
					ret = true;
				}else{
					ret = false;
				}
			}
		}
		return ret;	
	}
	
	public boolean isRightClickJumpToReadableChapter(float x, float y) {
		boolean ret = false;
		if(mOrientation == Configuration.ORIENTATION_LANDSCAPE){
			if(mCurDoublePageInfo.isValid()){
				if(mCurDoublePageInfo.mRightPage.isValid()){
					if(mCurDoublePageInfo.mRightPage.getType() != 0){
						if(mRightRightBtnRect.contains(x, y)){
							ret = true;
						}else{
							ret = false;
						}
					}
				}
			}
		}
		return ret;
	}

	@Override
	public String getCurrentTocChapterId() {
		// Maps the spine chapter and the top paragraph of the left page to its table-of-contents
		// entry; null when none matches.
		NavPoint point = mParser.getSpineNavPoint(mCurDoublePageInfo.getLeftTopChapterIndex());
		NavPoint tocPoint = mParser.getTocNavPointBySpine(point, mCurDoublePageInfo.mLeftPage.getTopTc(), 
				mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph);
	    return (tocPoint!=null)?tocPoint.ChapterId:null;
	}
	@Override
	public int getCurrentTocChapterIndex() {
		NavPoint point = mParser.getSpineNavPoint(mCurDoublePageInfo.getLeftTopChapterIndex());
		NavPoint tocPoint = mParser.getTocNavPointBySpine(point, mCurDoublePageInfo.mLeftPage.getTopTc(), 
				mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph);

	    return (tocPoint!=null)?tocPoint.Order:(-1);
	}
	public String getCurrentLeftChapterId() {

	    return mCurDoublePageInfo.getLeftTopChapterId();
	}
	public int getCurrentLeftChapterIndex() {

	    return mCurDoublePageInfo.getLeftTopChapterIndex();
	}
	/**
	 * Portrait shows only a left page, so there is no right chapter.
	 */
	public String getCurrentRightChapterId() {
		if(mOrientation == Configuration.ORIENTATION_LANDSCAPE){
			return mCurDoublePageInfo.getRightTopChapterId();
		}else{
			return null;
		}
	}
	
	public int getCurrentRightChapterIndex() {
		if(mOrientation == Configuration.ORIENTATION_LANDSCAPE){
			return mCurDoublePageInfo.getRightTopChapterIndex();
		}else{
			return -1;
		}
		
	}
	
}

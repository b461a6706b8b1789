package com.netease.pris.book.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.netease.cache.CacheManager;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.book.model.BookState;
import com.netease.pris.book.model.BookTag;
import com.netease.pris.book.model.DoublePageInfo;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.NavPoint;
import com.netease.pris.book.model.TextChapter;
import com.netease.pris.book.model.TextSearchInfo;
import com.netease.pris.book.natives.NEFile;
import com.youdao.dict.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Lays out book chapters into single or double pages, keeping the page geometry, paints, page
 * infos and a chapter cache that are shared through a static instance.
 */
public class BookPageFactory implements BookPageFactoryImpl {
    // singleton
    private static BookPageFactory sInstance = null;

    private static final String TAG = "BookPageFactory";

    /**
     * Page slot constants: 0 for a single page, 1 and 2 for the two halves of a double page.
     */
    public static final int KSINGLEPAGE = 0;
    public static final int KLEFTPAGE = 1;
    public static final int KRIGHTPAGE = 2;

    // resource
    private Context mContext = null;

    // page geometry info
    private int mPageWidth = 0;
    private int mPageHeight = 0;
    private float mLeftPadding = 0;
    private float mRightPadding = 0;
    private float mTopPadding = 0;
    private float mBottomPadding = 0;
    
    /**
     * These initializers see only zeros. The real values are set in the constructor and in
     * setSize.
     */
    private float mPageContentWidth = mPageWidth - mLeftPadding - mRightPadding;
    private float mPageContentHeight = mPageHeight - mTopPadding - mBottomPadding;

    // content layout
    private Paint mPaint = new Paint();
    private Paint mLayoutPaint = new Paint();

    private float mTextSize;
    private float mDescent;
    private float mLineHeight;
    private float mLineSpace;
    private float mTitleSpace;
    private float mParagraphSpace;

    private int mTextColor;
    private int mTitleColor;

    // tag selected
    private BookTag mTagInfo = null;
    private TextSearchInfo mCurSearchInfo = null;

    private Paint mTagPaint = new Paint();

    private boolean mIsShowStatusInfo = true;

    private String mQuery = null;
    private List<TextSearchInfo> mSearchResult = null;
    private int mSearchTurnCount;

    private float mContentLineHeight = 0;

    // text select cursors
    private Drawable mLeftCursor = null;
    private Drawable mRightCursor = null;

    // mark rects
    private List<RectF> mMarkRects = new ArrayList<RectF>();
    private Drawable mMarkIcon = null;

    // bottom btn rect
    private RectF mLeftLeftBtnRect = new RectF();
    private RectF mLeftRightBtnRect = new RectF();
    private RectF mRightLeftBtnRect = new RectF();
    private RectF mRightRightBtnRect = new RectF();

    private boolean mLeftLeftBtnPressed = false;
    private boolean mLeftRightBtnPressed = false;
    private boolean mRightLeftBtnPressed = false;
    private boolean mRightRightBtnPressed = false;

    private Drawable mLeftBtnNormal = null;
    private Drawable mLeftBtnPress = null;
    private Drawable mRightBtnNormal = null;
    private Drawable mRightBtnPress = null;

    private int mLeftBtnColor;
    private int mRightBtnColor;

    private boolean mRightCursorMove;
    private boolean mLeftCursorMove;

    // textchapter cache
    private CacheManager<String, TextChapter> mTcCache = new CacheManager<String, TextChapter>();
    private HashMap<String, LoadChapterTask> mTaskMap = new HashMap<String, LoadChapterTask>();

    // double page
    private DoublePageInfo mCurDoublePageInfo = new DoublePageInfo();
    private DoublePageInfo mPreDoublePageInfo = new DoublePageInfo();
    private DoublePageInfo mNextDoublePageInfo = new DoublePageInfo();

    private Drawable mLeftPageBg = null;
    private Drawable mRightPageBg = null;
    private Drawable mMidLine = null;
    private Drawable mBatteryBg = null;
    private Drawable mBatteryFg = null;
    /**
     * Starts at 1.0, so the battery is shown as full until the first update.
     */
    private float mBatteryPercentage = 1.0f;

    // orientation
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;

    private boolean mEditTagInfo;
    private boolean mIsNight;
    private int mMarkColor;
    private int mHighlightColor;
    private int mSearchColor;

    private String mVipChapterTip;
    private String mBuyBookTip;
    private String mChapterNotDownloadTip;
    private String mJumpToReadableChapterTip;
    private String mChapterReDownloadTip;

    private String mLocalBookFailTip;
    private String mLocalBookFailIKnowTip;

    // title page padding
    private float mTitlePageTopPadding;
    private float mTitlePageBottomPadding;
    private float mTitlePageLeftPadding;
    private float mTitlePageRightPadding;
    private float mTitlePageLineGap;
    private int mTitlePageBg;

    // 第一个空格尺寸
    private float mFirstSpaceWidth;
    private float mNextParagraphGap;
    private float mMiddlePadding;

    // li dot
    private Bitmap mLiDotBitmap = null;
    private int mLiDotBitmapWidth = 0;

    // parser
    private IParser mParser = null;

    private Bitmap mSelectBitmap;
    private boolean mSelectBitmapIsClip;
    private Rect mSelectBitmapRect;

    private static final ArrayList<IParser> sFormatParsers = new ArrayList<IParser>();

    private HashMap<String, Typeface> mTypefaces = new HashMap<String, Typeface>();

    private Bitmap mCommentBitmap;

    private Drawable mBookMarkIcon;

    /**
     * KCOMMENT and KINVALIDTAG share the value 0, so a 0 alone does not tell the two apart.
     */
    public static final int KOLDTAG = 2, KNEWTAG = 1, KCOMMENT = 0, KINVALIDTAG = 0, KOLDTAGNOTE = 3;

    public static final int KPICTURE = 1;
    
    private boolean mUseCustomWordColor = true;
    private boolean mUseCustomWordSize = true;

    private String mCommentContent;
    private Rect mCommentRect;

    static {
		sFormatParsers.add(new YdfZipParser());
        sFormatParsers.add(new EpubParser());
        sFormatParsers.add(new DocParser());
        sFormatParsers.add(new XhtmlParser());
        sFormatParsers.add(new TxtParser()); 
        sFormatParsers.add(new HtmlParser());
        sFormatParsers.add(new UmdParser());
    }
    
    /**
     * Each new instance replaces the static one returned by Instance(). The context must already
     * provide resources, because the note icon is decoded here.
     */
    public BookPageFactory(Context context) {
        sInstance = this;
        mContext = context;

        // size position
        mPageWidth = 0;
        mPageHeight = 0;
        mLeftPadding = 0;
        mRightPadding = 0;
        mTopPadding = 0;
        mBottomPadding = 0;
        mPageContentWidth = mPageWidth - mLeftPadding - mRightPadding;
        mPageContentHeight = mPageHeight - mTopPadding - mBottomPadding;

        // layout
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mLayoutPaint = new Paint();
        mLayoutPaint.setAntiAlias(true);
        mLayoutPaint.setTextAlign(Paint.Align.LEFT);

        // tag selected
        mTagInfo = null;
        mCurSearchInfo = null;
        mTagPaint = new Paint();
        mTagPaint.setAntiAlias(true);
        mTagPaint.setStyle(Paint.Style.FILL);
        // mInfoPaint is declared further down but must be created here, before any status text
        // size or colour is set.
        mInfoPaint = new Paint();
        mInfoPaint.setAntiAlias(true);

        mQuery = null;
        mSearchResult = null;

        mContentLineHeight = 0;

        mLeftCursor = null;
        mRightCursor = null;

        mMarkIcon = null;

        // next btn rect
        mLeftLeftBtnRect = new RectF();
        mLeftRightBtnRect = new RectF();
        mRightLeftBtnRect = new RectF();
        mRightRightBtnRect = new RectF();

        mLeftLeftBtnPressed = false;
        mLeftRightBtnPressed = false;
        mRightLeftBtnPressed = false;
        mRightRightBtnPressed = false;

        mLeftBtnNormal = null;
        mLeftBtnPress = null;
        mRightBtnNormal = null;
        mRightBtnPress = null;

        // textchapter cache
        mTcCache = new CacheManager<String, TextChapter>();
        mTaskMap = new HashMap<String, LoadChapterTask>();

        // page info
        mCurDoublePageInfo = new DoublePageInfo();
        mPreDoublePageInfo = new DoublePageInfo();
        mNextDoublePageInfo = new DoublePageInfo();

        mLeftPageBg = null;
        mRightPageBg = null;
        mMidLine = null;
        mBatteryBg = null;
        mBatteryFg = null;
        mBatteryPercentage = 1.0f;

        // parser
        mParser = null;

        mTypefaces = new HashMap<String, Typeface>();
        mCommentBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.book_text_icon_note);
    }
    
    /**
     * Returns the most recently constructed instance, or null before construction and after
     * destroy.
     */
    public static BookPageFactory Instance() {
        return sInstance;
    }

    @Override
    public void destroy() {
    	// closeBook must run first because reset() clears mTcCache and mTaskMap, which are set to
    	// null further down. After destroy, calling closeBook, destroy or most setters throws a
    	// NullPointerException, so destroy can run only once.
    	this.closeBook();

        // Instance() returns null from here on until another BookPageFactory is constructed.
        sInstance = null;
    	
        // size position
        mPageWidth = 0;
        mPageHeight = 0;
        mLeftPadding = 0;
        mRightPadding = 0;
        mTopPadding = 0;
        mBottomPadding = 0;
        mPageContentWidth = mPageWidth - mLeftPadding - mRightPadding;
        mPageContentHeight = mPageHeight - mTopPadding - mBottomPadding;

        // page info
        mCurDoublePageInfo = null;
        mPreDoublePageInfo = null;
        mNextDoublePageInfo = null;

        // tag selected
        mTagInfo = null;
        mCurSearchInfo = null;
    	mQuery = null;
    	if (mSearchResult != null) {
    		mSearchResult = null;
    	}

    	mIsShowStatusInfo = true;

    	mLeftCursor = null;
    	mRightCursor = null;

        mMarkRects = null;
    	mMarkIcon = null;

        // next btn rect
    	mLeftLeftBtnRect = null;
        mLeftRightBtnRect = null;
        mRightLeftBtnRect = null;
        mRightRightBtnRect = null;

        mLeftLeftBtnPressed = false;
        mLeftRightBtnPressed = false;
        mRightLeftBtnPressed = false;
        mRightRightBtnPressed = false;

        mLeftBtnNormal = null;
        mLeftBtnPress = null;
        mRightBtnNormal = null;
        mRightBtnPress = null;

        mLeftPageBg = null;
        mRightPageBg = null;
        mMidLine = null;
        mBatteryBg = null;
        mBatteryFg = null;

        // textchapter cache
        mTcCache = null;
        mTaskMap = null;

        // parser
        mParser = null;
        mPaint = null;
        mLayoutPaint = null;
        mInfoPaint = null;
        mTagPaint = null;
        mOrientation = Configuration.ORIENTATION_PORTRAIT;

        mContext = null;
        mLiDotBitmap = null;
        
        mTypefaces.clear();
        mTypefaces = null;
    }
    
    /**
     * Clears selection, search and chapter-cache state but leaves the geometry, paints and page
     * infos untouched.
     */
    private void reset() {
    	// tag selected
        mTagInfo = null;
        mCurSearchInfo = null;
    	mQuery = null;
    	// The search result list is kept and only emptied. Destroy, by contrast, drops it.
    	if (mSearchResult != null) {
    		mSearchResult.clear();
    	}

    	// textchapter cache
        mTcCache.clear();
        mTaskMap.clear();
    }

	@Override
	public void setBatteryPercentage(float percentage) {
		this.mBatteryPercentage = percentage;
	}

	public boolean setOrientation(int orientation) {
		if(mOrientation == orientation) {
			return false;
		}
		
		// The right page is cleared because only the landscape branch of reLayout fills it. A true
		// result means the orientation changed and a relayout is needed.
		mOrientation = orientation;
		mCurDoublePageInfo.mRightPage.reset();
		return true;
	}

    @Override
    public void setShowStatusInfo(boolean isShowing) {
        this.mIsShowStatusInfo = isShowing;
    }

    /**
     * Each padding and spacing setter returns true only when the value actually changed, so the
     * caller can skip a relayout.
     */
    @Override
    public boolean setLeftPadding(float value) {
        if (mLeftPadding == value) {
            return false;
        } else {
        	mLeftPadding = value;
        	return true;
        }
    }
    
    @Override
    public boolean setRightPadding(float value) {
        if (mRightPadding == value) {
            return false;
        } else {
        	mRightPadding = value;
        	return true;
        }
    }
    
    @Override
    public boolean setTopPadding(float value) {
        if (mTopPadding == value) {
            return false;
        } else {
        	mTopPadding = value;
        	return true;
        }
    }
    
    @Override
    public boolean setBottomPadding(float value) {
        if (mBottomPadding == value) {
            return false;
        } else {
        	mBottomPadding = value;
        	return true;
        }
    }
    
    public boolean setMiddlePadding(float value) {
        if (mMiddlePadding == value) {
            return false;
        } else {
        	mMiddlePadding = value;
        	return true;
        }
    }

    @Override
    public void setTextColor(int color) {
        mTextColor = color;
        mPaint.setColor(mTextColor);
        mLayoutPaint.setColor(mTextColor);
    }
    
    @Override
    public void setTitleColor(int color) {
        mTitleColor = color;
    }

    @Override
    public boolean setTextSize(float size) {
        mPaint.setTextSize(size);   
        mLayoutPaint.setTextSize(size);
            
        // Metrics are read before the equality check, so mContentLineHeight follows the paint's
        // current settings even when the size is unchanged. The return value reports only a size
        // change. Ascent is negative, so ascent -22 and descent 6 give a line height of 28.
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        mContentLineHeight = fm.descent - fm.ascent;

        if (mTextSize == size) {
        	return false;
        } else {
        	mTextSize = size;
        	return true;
        }
    }
    
    private Paint mInfoPaint;
    private float mStateInfoHeight;

    @Override
    public void setStatusTextSize(float size) {
        mInfoPaint.setTextSize(size);

        // Same formula as the content line height: descent minus the negative ascent.
        Paint.FontMetrics fm = mInfoPaint.getFontMetrics();
        mStateInfoHeight = fm.descent - fm.ascent;
    }
    
    @Override
    public void setStatusTextColor(int color) {
    	mInfoPaint.setColor(color);
    }

    @Override
    public void setMarkColor(int color) {
    	this.mMarkColor = color;
    }
    
    @Override
    public void setHighlightColor(int color) {
    	mHighlightColor = color;
    }
    
    @Override
    public void setSearchColor(int color) {
    	this.mSearchColor = color;
    }
    
    @Override
    public boolean setLineSpace(float value) {
        if (mLineSpace == value) {
            return false;
        } else {
        	mLineSpace = value;
        	return true;
        }
    }
    
    @Override
    public boolean setTitleSpace(float value) {
        if (mTitleSpace == value) {
            return false;
        } else {
        	mTitleSpace = value;
        	return true;
        }
    }
    
    @Override
    public boolean setParagraphSpace(float value) {
        if (mParagraphSpace == value) {
            return false;
        } else {
        	mParagraphSpace = value;
        	return true;
        }
    }
    
    @Override
    public void reLayout() {				
		// left page
		if (mOrientation != Configuration.ORIENTATION_LANDSCAPE)
		{
			// Nothing is laid out until a current page exists. In portrait only the left page is
			// relaid, and the right page stays as it was.
			if (mCurDoublePageInfo.isValid()) {
				List<TextChapter> tcList = new ArrayList<TextChapter>();
				TextChapter tc = mCurDoublePageInfo.mLeftPage.getTopTc();
				// The chapter at the top of the current page is relaid with the current geometry.
				// Then every other chapter is dropped from the cache, so none laid out with the
				// old size are reused.
				this.layoutChapter(tc);
				tcList.add(tc);
				this.removeChapterExceptFromCache(tcList);
				// Layout restarts from the saved top paragraph and word, so the reading position
				// survives a size or style change even if the page breaks move.
				this.getPageInfo(tc, mCurDoublePageInfo.mLeftPage, mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph, mCurDoublePageInfo.mLeftPage.getTopLine().mStart, mPageContentHeight, mParser.getChapterType() == 0);
				
				// In portrait only the left halves of the previous and next page infos are synced
				// with the new current page.
				mPreDoublePageInfo.mLeftPage.assign(mCurDoublePageInfo.mLeftPage);
				mNextDoublePageInfo.mLeftPage.assign(mCurDoublePageInfo.mLeftPage);
				// The neighbouring chapters are requested again after the cache was pruned. The
				// return values are not needed here.
				loadChapter(mParser.getNextSpineNavPoint(mCurDoublePageInfo.mLeftPage.getBottomTc().getChapterIndex()), false, true);
				loadChapter(mParser.getPreSpineNavPoint(mCurDoublePageInfo.mLeftPage.getTopTc().getChapterIndex()), false, true);
			}
		} else {
			// left page
			if(mCurDoublePageInfo.isValid()) {
				List<TextChapter> tcList = new ArrayList<TextChapter>();
				TextChapter tc = mCurDoublePageInfo.mLeftPage.getTopTc();
				this.layoutChapter(tc);
				tcList.add(tc);
				this.removeChapterExceptFromCache(tcList);
				this.getPageInfo(tc, mCurDoublePageInfo.mLeftPage, mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph, mCurDoublePageInfo.mLeftPage.getTopLine().mStart, mPageContentHeight, mParser.getChapterType() == 0);
	
				// right page
				if (!mCurDoublePageInfo.mLeftPage.isLastPage()) {
					tc = mCurDoublePageInfo.mLeftPage.getBottomTc();
					int paragraph = mCurDoublePageInfo.mLeftPage.getBottomLine().mParagraph;
					int line = mCurDoublePageInfo.mLeftPage.getBottomLine().mIndex;
	
					if (line == tc.getParagraph(paragraph).getLineCount() - 1) {
						paragraph++;
						line = 0;
					} else {
						line++;
					}
	
					this.getNextPageInfo(tc, mCurDoublePageInfo.mRightPage, paragraph, line, mPageContentHeight, mParser.getChapterType() == 0);
				} else {
					NavPoint np = mParser.getNextSpineNavPoint(mCurDoublePageInfo.mLeftPage.getBottomTc().getChapterIndex());
					tc = loadChapter(np, false, false);
			
					if (tc != null) {
						this.getPageInfo(tc, mCurDoublePageInfo.mRightPage, 0, 0, mPageContentHeight, mParser.getChapterType() == 0);
					} else {
						// No next chapter could be loaded, so the right page is left empty.
						mCurDoublePageInfo.mRightPage.reset(); // 已经是最后一页了
					}
				}
	
				// In landscape both halves are copied to the previous and next page infos before
				// the neighbours are requested.
				mPreDoublePageInfo.assign(mCurDoublePageInfo);
				mNextDoublePageInfo.assign(mCurDoublePageInfo);
				loadChapter(mParser.getPreSpineNavPoint(mCurDoublePageInfo.getLeftTopChapterIndex()), false, true);
				loadChapter(mParser.getNextSpineNavPoint(mCurDoublePageInfo.getRightTopChapterIndex()), false, true);
			}
		}
	}
    
    // Draw element functions
    @Override
    public void setLiDotBitmap(Bitmap bitmap) {
        // A null bitmap throws here, because its width is read at once.
        this.mLiDotBitmap = bitmap;
        this.mLiDotBitmapWidth = bitmap.getWidth();
    }
    
    @Override
    public void setLeftPageBg(Drawable bg) {
		mLeftPageBg = bg;
    }
    
    public void setRightPageBg(Drawable bg) {
		mRightPageBg = bg;
    }
    
    public void setMidLine(Drawable line) {
		mMidLine = line;
    }

    @Override
    public void setBatteryBg(Drawable bg) {
    	mBatteryBg = bg;
    }
    
    @Override
    public void setBatteryFg(Drawable fg) {
    	mBatteryFg = fg;
    }
    
    @Override
    public void setBookMarkIcon(Drawable icon) {
		this.mBookMarkIcon = icon;
    }
    
    @Override
    public void setLeftTextSelectCursor(Drawable cursor) {
		mLeftCursor = cursor;
    }
    
    @Override
    public void setRightTextSelectCursor(Drawable cursor) {
		mRightCursor = cursor;
    }
    
    @Override
    public void setMarkIcon(Drawable icon) {
		mMarkIcon = icon;
    }
    
    @Override
    public void setLeftBtnNormal(Drawable icon) {
    	this.mLeftBtnNormal = icon;
    }
    
    @Override
    public void setLeftBtnPress(Drawable icon) {
    	this.mLeftBtnPress = icon;
    }
    
    @Override
    public void setRightBtnNormal(Drawable icon) {
    	this.mRightBtnNormal = icon;
    }
    
    @Override
    public void setRightBtnPress(Drawable icon) {
    	this.mRightBtnPress = icon;
    }

    @Override
    public void setLeftBtnTextColor(int color) {
    	this.mLeftBtnColor = color;
    }
    
    @Override
    public void setRightBtnTextColor(int color) {
    	this.mRightBtnColor = color;
    }
    
    @Override
    public void setLeftLeftBtnPressed(boolean pressed) {
    	this.mLeftLeftBtnPressed = pressed;
    }
    
    @Override
    public boolean isLeftLeftBtnPressed() {
    	return this.mLeftLeftBtnPressed;
    }
    
    @Override
    public void setLeftRightBtnPressed(boolean pressed) {
    	this.mLeftRightBtnPressed = pressed;
    }
    
    @Override
    public boolean isLeftRightBtnPressed() {
    	return this.mLeftRightBtnPressed;
    }
    
    public void setRightLeftBtnPressed(boolean pressed) {
    	this.mRightLeftBtnPressed = pressed;
    }
    
    public boolean isRightLeftBtnPressed() {
    	return this.mRightLeftBtnPressed;
    }

    public void setRightRightBtnPressed(boolean pressed) {
    	this.mRightRightBtnPressed = pressed;
    }

    public boolean isRightRightBtnPressed() {
    	return this.mRightRightBtnPressed;
    }

    @Override
    public void setChapterNotDownloadTip(String tip) {
    	this.mChapterNotDownloadTip = tip;
    }
    
    @Override
    public void setChapterReDownloadTip(String tip) {
    	this.mChapterReDownloadTip = tip;
    }

    @Override
    public void setJumpToReadableChapterTip(String tip) {
    	this.mJumpToReadableChapterTip = tip;
    }
    
    @Override
    public void setVipChapterTip(String tip) {
    	this.mVipChapterTip = tip;
    }
    
    @Override
    public void setBuyBookTip(String tip) {
    	this.mBuyBookTip = tip;
    }
    
    /**
     * 动态设置PageBook的宽高和重新排版
     */
    @Override
    public void setSize(int w, int h) {
    	// Relayout happens only when the width or height really changes. Calling again with the
    	// same size does nothing.
    	if (mPageWidth != w || mPageHeight != h) {
        	mPageWidth = w;
        	mPageHeight = h;
            // The content size is recomputed only here. The padding setters change the padding but
            // leave mPageContentWidth and mPageContentHeight as they were until the page size
            // itself changes.
            mPageContentWidth = mPageWidth - mLeftPadding - mRightPadding;
            mPageContentHeight = mPageHeight - mTopPadding - mBottomPadding;

        	this.reLayout();
    	}
    }
    
    @Override
    public void updateBookStat() {
		// Runs only with a current page and a known book id.
		if ((mCurDoublePageInfo.isValid())	&& (BookModel.Instance().getBookId() != null)) {
			String bookId = BookModel.Instance().getBookId();

			BookState readstate = null;

			boolean isCreate = false;
			if(null==readstate) {
				isCreate = true;
				readstate = new BookState();
			    readstate.mBookUpdatedTime = 0;
			}
			readstate.mChapterId = mCurDoublePageInfo.getLeftTopChapterId();    			    
            readstate.mChapterIndex = mCurDoublePageInfo.mLeftPage.getTopTc().getChapterIndex();
            readstate.mParagraph = mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph;
            readstate.mWord = mCurDoublePageInfo.mLeftPage.getTopLine().mStart;
			readstate.mReadTime = System.currentTimeMillis();
			
			float percentage = mCurDoublePageInfo.mLeftPage.getPercentage() / mParser.getChapterSize();
	        readstate.mReadPercentage = percentage;
            readstate.mReadPercent = getPercentage(mCurDoublePageInfo.mLeftPage);

		}
	}

    @Override
    public void closeBook() {
        this.reset();
    }

    /**
     * Builds the review TOC from the TOC entries, keeping their order, whose content file is a
     * direct child of bookPath. The match ignores case.
     */
    private void filterReviewChapter(String bookPath) {
        List<NavPoint> list = new ArrayList<NavPoint>();
        String tocPathPrefix = BookModel.Instance().getTocPathPreFix();

        NEFile file = NEFile.createFileByPath(bookPath);
        List<NEFile> fileList = file.children();
        
        for(NavPoint nav : BookModel.Instance().getTOC()) {
        	String contentHref = nav.ContentHRef;
            // A fragment is cut off, so "ch1.html#sec2" is matched as the prefix plus "ch1.html".
            int idx = contentHref.indexOf('#');
            if (idx != -1) {
                contentHref = contentHref.substring(0, idx);
            }
            contentHref = tocPathPrefix + contentHref;
            
            boolean find = false;
            for(NEFile nfile : fileList) {
            	if(nfile.getPath().equalsIgnoreCase(contentHref)) {
            		list.add(nav);
            		find = true;
            		break;
            	}
            }
            // When no child file matches, an entry still counts if a file named after its
            // ChapterId with the ".prisbookcontainer" suffix exists under the TOC prefix.
            if (!find) {
            	contentHref = tocPathPrefix + nav.ChapterId + ".prisbookcontainer";

            	if (NEFile.createFileByPath(contentHref).exists())
            		list.add(nav);
            }
        }
        BookModel.Instance().setReviewTOC(list);
    }

    /**
     * Returns the first registered parser that accepts the given types, or null.
     */
    public static IParser getParser(MimeType mime, MimeType subMime, String ext) {
    	// Null arguments are replaced with MimeType.NULL or an empty extension, so parsers never
    	// receive null.
    	if (mime == null) {
    		mime = MimeType.NULL;
    	}
    	if (subMime == null) {
    		subMime = MimeType.NULL;
    	}
    	if (ext == null) {
    		ext = "";
    	}
    	
        Iterator<IParser> it = sFormatParsers.iterator();
        while (it.hasNext()) {
            IParser parser = it.next();
            if (parser.canAcceptType(mime, subMime, ext)) {
                return parser;
            }
        }
        // No registered parser accepts this combination of types.
        return null;
    }
}

/*
 * Lays out parsed book chapters into measured text lines, cuts them into pages, and draws and
 * hit-tests those pages, either as one portrait page or as a landscape spread of two. A format
 * parser, picked from a static list by MIME type and extension, supplies each chapter. The chapter
 * is laid out with mLayoutPaint, cached by chapter id, and its neighbouring chapters are preloaded
 * in background tasks. Three DoublePageInfo slots hold the previous, current and next spread, so a
 * page turn can draw a neighbour already built and then build the one beyond it. Drawing,
 * highlighting and touch tests read the line tops that calcLineSpace writes, so it has to run on a
 * page's lines before their mTop values are used. The constructor registers the object as the
 * shared instance that Instance() returns, and destroy() clears it.
 */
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
import android.util.Log;
import com.netease.pris.book.model.BookCatalog;
import com.netease.pris.book.model.TextLine;
import com.netease.pris.book.model.TextParagraph;
import com.netease.pris.book.model.WordUnit;
import java.io.IOException;
import com.netease.pris.book.formats.html.CssStyle;
import android.graphics.Canvas;
import android.graphics.Path;
import com.netease.pris.book.model.BookMark;
import com.netease.pris.book.model.PageInfo;
import com.netease.pris.util.ManagerBook;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import android.os.AsyncTask;
import com.youdao.bisheng.utils.StringUtils;

/**
 * Lays out book chapters into single or double pages, keeping the page geometry, paints, page
 * infos and a chapter cache that are shared through a static instance.
 *
 * Lays out and navigates book pages, holding the current, previous and next double page and the
 * last search. Pages are cut from chapters that mParser supplies, and text is measured with
 * mLayoutPaint and drawn with mPaint.
 *
 * Keeps three spreads (previous, current, next) so turns can draw a neighbour already built.
 * Portrait uses only mLeftPage; landscape uses both pages.
 *
 * Lays out and draws reading pages: tag highlights, selection cursors, paragraph backgrounds and
 * the status line. It also hit-tests touches against tags. Page type is 0 for a single page, 1 for
 * the left page and 2 for the right page of a spread.
 *
 * Touch hit-testing on the page: finding the word under a point, marking it, extracting a letter
 * run from it, and moving the selection cursors.
 */
public class BookPageFactory implements BookPageFactoryImpl {
    // singleton
    private static BookPageFactory sInstance = null;

    private static final String TAG = "BookPageFactory";

    /**
     * Page types passed to the drawing and hit-test helpers. Each helper switches on them to pick
     * its x offset and width: a lone portrait page, or the left or right half of a landscape
     * spread.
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
     * These initializers run while the padding and size fields are still zero, so both content
     * sizes start at 0. setSize and every padding setter recompute them from the current width,
     * height and paddings.
     */
    private float mPageContentWidth = mPageWidth - mLeftPadding - mRightPadding;
    private float mPageContentHeight = mPageHeight - mTopPadding - mBottomPadding;

    // content layout
    private Paint mPaint = new Paint();
    /**
     * mLayoutPaint only measures text during layout and mPaint only draws it. getLayoutPaint and
     * getTextPaint each restyle their own paint per paragraph, so a background layout never
     * changes the paint used for drawing.
     */
    private Paint mLayoutPaint = new Paint();

    private float mTextSize;
    /**
     * mDescent and mLineHeight are scratch values. getLayoutPaint overwrites them for each
     * paragraph from the current font metrics, and the layout methods copy them into every
     * TextLine they create.
     */
    private float mDescent;
    private float mLineHeight;
    /**
     * mLineSpace is the gap under every line. mTitleSpace or mParagraphSpace is added under a
     * paragraph's last line, chosen through mNextParagraphGap by paragraph type.
     */
    private float mLineSpace;
    private float mTitleSpace;
    private float mParagraphSpace;

    private int mTextColor;
    private int mTitleColor;

    // tag selected
    private BookTag mTagInfo = null;
    /**
     * The search hit being highlighted, or null. drawSearch drops it once mSearchTurnCount shows
     * two page turns away from the hit in either direction.
     */
    private TextSearchInfo mCurSearchInfo = null;

    private Paint mTagPaint = new Paint();

    private boolean mIsShowStatusInfo = true;

    private String mQuery = null;
    private List<TextSearchInfo> mSearchResult = null;
    /**
     * nextPage adds one and prePage subtracts one while a search hit is shown. drawSearch clears
     * the highlight when the absolute value reaches 2.
     */
    private int mSearchTurnCount;

    /**
     * Height of one line at the base text size, set by setTextSize. calcLineSpace spreads leftover
     * page height only when it is smaller than this plus mLineSpace.
     */
    private float mContentLineHeight = 0;

    // text select cursors
    private Drawable mLeftCursor = null;
    private Drawable mRightCursor = null;

    // mark rects
    private List<RectF> mMarkRects = new ArrayList<RectF>();
    /**
     * Icon drawn beside the first line of a tag that carries note text. checkMarkForOldTag treats
     * a band in the side margin next to that line as the icon's hit area.
     */
    private Drawable mMarkIcon = null;

    // bottom btn rect
    private RectF mLeftLeftBtnRect = new RectF();
    /**
     * drawSpecialPage fills these button rectangles each time it draws a special page, and the
     * isLeftClick and isRightClick tests read them back. Those tests only match after the page has
     * been drawn at least once.
     */
    private RectF mLeftRightBtnRect = new RectF();
    private RectF mRightLeftBtnRect = new RectF();
    private RectF mRightRightBtnRect = new RectF();

    /**
     * Pressed flags choose between the pressed and normal drawable when drawSpecialPage paints
     * each button.
     */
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

    /**
     * These flags say which end of the selection a drag moves. checkMarkPoint sets both for a new
     * one-word selection, so the direction of the first drag decides which end follows the finger;
     * checkInMarkArea and moveMarkPoint set them individually.
     */
    private boolean mRightCursorMove;
    private boolean mLeftCursorMove;

    // textchapter cache
    private CacheManager<String, TextChapter> mTcCache = new CacheManager<String, TextChapter>();
    /**
     * Background chapter loads, keyed by chapter id. loadChapter starts at most one task per id,
     * and a finished task caches its chapter only if it is still the task mapped to that id.
     */
    private HashMap<String, LoadChapterTask> mTaskMap = new HashMap<String, LoadChapterTask>();

    // double page
    private DoublePageInfo mCurDoublePageInfo = new DoublePageInfo();
    /**
     * When a neighbour slot equals the current spread, it has not been built yet. getPrePage and
     * getNextPage compare the slots this way before building the neighbour.
     */
    private DoublePageInfo mPreDoublePageInfo = new DoublePageInfo();
    private DoublePageInfo mNextDoublePageInfo = new DoublePageInfo();

    private Drawable mLeftPageBg = null;
    private Drawable mRightPageBg = null;
    private Drawable mMidLine = null;
    private Drawable mBatteryBg = null;
    private Drawable mBatteryFg = null;
    /**
     * Battery fraction from 0 to 1. drawStatusInfo multiplies a 14 dp fill width by it.
     */
    private float mBatteryPercentage = 1.0f;

    // orientation
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * True when mTagInfo is an existing tag picked for editing and false for a fresh selection.
     * While it is true, cursors are hidden and moveMarkPoint ignores drags.
     */
    private boolean mEditTagInfo;
    private boolean mIsNight;
    private int mMarkColor;
    private int mHighlightColor;
    private int mSearchColor;

    /**
     * Tip strings become the paragraphs of the placeholder chapter that generateSpecialPage
     * builds. The type-15 ones among them become button labels.
     */
    private String mVipChapterTip;
    private String mBuyBookTip;
    private String mChapterNotDownloadTip;
    private String mJumpToReadableChapterTip;
    private String mChapterReDownloadTip;

    private String mLocalBookFailTip;
    private String mLocalBookFailIKnowTip;

    // title page padding
    private float mTitlePageTopPadding;
    /**
     * Title-page geometry used by drawTitlePage, which draws a coloured band starting a quarter of
     * the way down the page.
     */
    private float mTitlePageBottomPadding;
    private float mTitlePageLeftPadding;
    private float mTitlePageRightPadding;
    private float mTitlePageLineGap;
    private int mTitlePageBg;

    // 第一个空格尺寸
    private float mFirstSpaceWidth;
    /**
     * mFirstSpaceWidth (first-line indent) and mNextParagraphGap (extra space under a paragraph's
     * last line) are scratch values. getLayoutPaint sets both for the paragraph being laid out.
     */
    private float mNextParagraphGap;
    /**
     * Gap on each side of the spine in landscape. Each column is (mPageContentWidth - 2 *
     * mMiddlePadding) / 2 wide, and the right page's text starts at half the page width plus this
     * gap.
     */
    private float mMiddlePadding;

    // li dot
    private Bitmap mLiDotBitmap = null;
    /**
     * List items (paragraph type 38) get an indent of twice this width, and their first line has
     * the dot drawn inside that indent.
     */
    private int mLiDotBitmapWidth = 0;

    // parser
    private IParser mParser = null;

    /**
     * checkClickCommentOrPicture fills these with the touched image, its on-screen rectangle and
     * its clip flag. clearSelectBitmap and clearComment reset them.
     */
    private Bitmap mSelectBitmap;
    private boolean mSelectBitmapIsClip;
    private Rect mSelectBitmapRect;

    /**
     * getParser tries the parsers in the order they are added below, so the first one whose
     * canAcceptType matches wins.
     */
    private static final ArrayList<IParser> sFormatParsers = new ArrayList<IParser>();

    /**
     * Typefaces loaded from font files, keyed by path, so each file is read only once.
     */
    private HashMap<String, Typeface> mTypefaces = new HashMap<String, Typeface>();

    /**
     * Icon drawn for non-word units (comment markers). Its width is also the layout width of such
     * a unit.
     */
    private Bitmap mCommentBitmap;

    private Drawable mBookMarkIcon;

    /**
     * These values match what the hit tests return. checkMarkPoint gives 1 for a new selection and
     * 2 for an existing tag; checkMarkForOldTag gives 2 for a tag's text and 3 for its note icon;
     * checkClickCommentOrPicture gives 0 for a comment and 1 for a picture. KCOMMENT and
     * KINVALIDTAG share 0.
     */
    public static final int KOLDTAG = 2, KNEWTAG = 1, KCOMMENT = 0, KINVALIDTAG = 0, KOLDTAGNOTE = 3;

    public static final int KPICTURE = 1;
    
    /**
     * When these flags are set, heading tags 6 to 11 take the title colour and fixed size steps in
     * place of their CSS colour and size.
     */
    private boolean mUseCustomWordColor = true;
    private boolean mUseCustomWordSize = true;

    /**
     * Text and on-screen rectangle of the comment marker last hit by checkClickCommentOrPicture.
     */
    private String mCommentContent;
    private Rect mCommentRect;

    static {
		// Registration order decides precedence in getParser when several parsers could accept the
		// same type.
		sFormatParsers.add(new YdfZipParser());
        sFormatParsers.add(new EpubParser());
        sFormatParsers.add(new DocParser());
        sFormatParsers.add(new XhtmlParser());
        sFormatParsers.add(new TxtParser()); 
        sFormatParsers.add(new HtmlParser());
        sFormatParsers.add(new UmdParser());
    }
    
    /**
     * Registers this object as the shared instance and resets every field. Geometry stays zero
     * until setSize and the padding setters run. mCommentBitmap is decoded here from the context's
     * resources, so the context must already be usable.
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
        // mInfoPaint has no field initializer and is created only here, so setStatusTextSize and
        // setStatusTextColor depend on the constructor having run.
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
     * Returns the most recently constructed factory, or null once destroy has run.
     */
    public static BookPageFactory Instance() {
        return sInstance;
    }

    /**
     * Closes the book, then nulls the page slots, paints, cache, task map and drawables. The
     * object cannot be used again after this call, because the methods dereference those fields.
     */
    @Override
    public void destroy() {
    	this.closeBook();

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
        
        // The map is cleared before its reference is dropped, which releases the cached Typeface
        // entries.
        mTypefaces.clear();
        mTypefaces = null;
    }
    
    /**
     * Drops the current tag, the search state and every cached chapter. Background tasks already
     * started keep running, but onPostExecute finds they are no longer mapped and recycles their
     * results instead of caching them.
     */
    private void reset() {
    	// tag selected
        mTagInfo = null;
        mCurSearchInfo = null;
    	mQuery = null;
    	// The list is emptied rather than replaced, so a caller still holding getLastSearchResult
    	// sees it empty.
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

	/**
	 * Returns false when the orientation is unchanged. On a change only the current right page is
	 * reset; nothing is laid out here, and reLayout rebuilds the pages with the new column width.
	 */
	public boolean setOrientation(int orientation) {
		if(mOrientation == orientation) {
			return false;
		}
		
		mOrientation = orientation;
		mCurDoublePageInfo.mRightPage.reset();
		return true;
	}

    @Override
    public void setShowStatusInfo(boolean isShowing) {
        this.mIsShowStatusInfo = isShowing;
    }

    /**
     * Each padding setter returns true only when the value changes, and then recomputes the
     * matching content size. Pages are not laid out again here.
     */
    @Override
    public boolean setLeftPadding(float value) {
        if (mLeftPadding == value) {
            return false;
        } else {
        	mLeftPadding = value;
        	mPageContentWidth = mPageWidth - mLeftPadding - mRightPadding;
        	return true;
        }
    }
    
    @Override
    public boolean setRightPadding(float value) {
        if (mRightPadding == value) {
            return false;
        } else {
        	mRightPadding = value;
        	mPageContentWidth = mPageWidth - mLeftPadding - mRightPadding;
        	return true;
        }
    }
    
    @Override
    public boolean setTopPadding(float value) {
        if (mTopPadding == value) {
            return false;
        } else {
        	mTopPadding = value;
        	mPageContentHeight = mPageHeight - mTopPadding - mBottomPadding;
        	return true;
        }
    }
    
    @Override
    public boolean setBottomPadding(float value) {
        if (mBottomPadding == value) {
            return false;
        } else {
        	mBottomPadding = value;
        	mPageContentHeight = mPageHeight - mTopPadding - mBottomPadding;
        	return true;
        }
    }
    
    /**
     * The middle padding is applied where each column width is computed, so the stored content
     * width does not change.
     */
    public boolean setMiddlePadding(float value) {
        if (mMiddlePadding == value) {
            return false;
        } else {
        	mMiddlePadding = value;
        	return true;
        }
    }

    /**
     * Sets the base colour on both paints. getLayoutPaint and getTextPaint restore it for each
     * paragraph that has no CSS colour.
     */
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

    /**
     * Both paints and mContentLineHeight are updated even when the size is unchanged. The return
     * value only reports whether mTextSize changed.
     */
    @Override
    public boolean setTextSize(float size) {
        mPaint.setTextSize(size);   
        mLayoutPaint.setTextSize(size);
            
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // ascent is negative, so descent minus ascent is the full glyph height; for example,
        // ascent -28 and descent 7 give 35.
        mContentLineHeight = fm.descent - fm.ascent;

        if (mTextSize == size) {
        	return false;
        } else {
        	mTextSize = size;
        	return true;
        }
    }
    
    /**
     * Paint and text height for the status line. drawStatusInfo uses the height to centre the
     * percentage, time and title in the bottom padding band.
     */
    private Paint mInfoPaint;
    private float mStateInfoHeight;

    @Override
    public void setStatusTextSize(float size) {
        mInfoPaint.setTextSize(size);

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
    
    /**
     * Like the spacing setters below, this returns true only on a change. The new value is used
     * the next time chapters are laid out.
     */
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
    
    /**
     * Rebuilds the current spread for new geometry or fonts, anchored at the first unit of the
     * current top line. Only the top chapter is laid out again here. The cache is cut down to that
     * chapter, so every other chapter is laid out afresh when it is next loaded. The neighbour
     * slots are then set equal to the current one, which marks them as not yet built.
     */
    @Override
    public void reLayout() {				
		// left page
		if (mOrientation != Configuration.ORIENTATION_LANDSCAPE)
		{
			if (mCurDoublePageInfo.isValid()) {
				List<TextChapter> tcList = new ArrayList<TextChapter>();
				TextChapter tc = mCurDoublePageInfo.mLeftPage.getTopTc();
				// Layout must come before getPageInfo, because the old line indices no longer
				// hold. getPageInfo finds the new line that contains the saved start unit.
				this.layoutChapter(tc);
				tcList.add(tc);
				// Dropping every other chapter makes sure no chapter laid out at the old geometry
				// is used for a later page.
				this.removeChapterExceptFromCache(tcList);
				this.getPageInfo(tc, mCurDoublePageInfo.mLeftPage, mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph, mCurDoublePageInfo.mLeftPage.getTopLine().mStart, mPageContentHeight, mParser.getChapterType() == 0);
				
				// Equal slots tell getPrePage and getNextPage that the neighbours still have to be
				// built.
				mPreDoublePageInfo.mLeftPage.assign(mCurDoublePageInfo.mLeftPage);
				mNextDoublePageInfo.mLeftPage.assign(mCurDoublePageInfo.mLeftPage);
				// Both neighbours are loaded in the background, so the first turn in either
				// direction usually finds them cached.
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
					// The left page ended its chapter, so the right page opens the next chapter,
					// loaded synchronously. It is reset when there is no next chapter.
					NavPoint np = mParser.getNextSpineNavPoint(mCurDoublePageInfo.mLeftPage.getBottomTc().getChapterIndex());
					tc = loadChapter(np, false, false);
			
					if (tc != null) {
						this.getPageInfo(tc, mCurDoublePageInfo.mRightPage, 0, 0, mPageContentHeight, mParser.getChapterType() == 0);
					} else {
						mCurDoublePageInfo.mRightPage.reset(); // 已经是最后一页了
					}
				}
	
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
        this.mLiDotBitmap = bitmap;
        this.mLiDotBitmapWidth = bitmap.getWidth();
    }
    
    @Override
    public void setLeftPageBg(Drawable bg) {
		mLeftPageBg = bg;
    }
    
    /**
     * Used for the right half in landscape. In portrait it is drawn only when no left background
     * is set.
     */
    public void setRightPageBg(Drawable bg) {
		mRightPageBg = bg;
    }
    
    /**
     * Drawn centred on the spine between the two landscape pages.
     */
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
    	// Nothing happens when the size is unchanged. Otherwise the content size is recomputed and
    	// the current spread is laid out again at the new size.
    	if (mPageWidth != w || mPageHeight != h) {
        	mPageWidth = w;
        	mPageHeight = h;
            // The content size is recomputed here; the padding setters also update it.
            mPageContentWidth = mPageWidth - mLeftPadding - mRightPadding;
            mPageContentHeight = mPageHeight - mTopPadding - mBottomPadding;

        	this.reLayout();
    	}
    }
    
    @Override
    public void updateBookStat() {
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

    /**
     * The parser stays assigned; closing only clears search, tag and cache state through reset.
     */
    @Override
    public void closeBook() {
        this.reset();
    }

    /**
     * Builds the list of TOC entries whose content exists on disk. Each entry's href, with any
     * '#fragment' removed and the TOC path prefix added, is matched case-insensitively against the
     * book directory's children. If none match, a container file named after the chapter id under
     * the same prefix is tried. The result is stored in BookModel.
     */
    private void filterReviewChapter(String bookPath) {
        List<NavPoint> list = new ArrayList<NavPoint>();
        String tocPathPrefix = BookModel.Instance().getTocPathPreFix();

        NEFile file = NEFile.createFileByPath(bookPath);
        List<NEFile> fileList = file.children();
        
        for(NavPoint nav : BookModel.Instance().getTOC()) {
        	String contentHref = nav.ContentHRef;
            // Only the file part of the href can match a file, so the fragment after '#' is cut
            // off first.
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
    	// Null arguments are replaced with MimeType.NULL and an empty extension before any parser
    	// sees them.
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
        return null;
    }
 
    /**
     * Opens the book that BookModel describes. It picks a parser and, for a YdfZipParser, the
     * parser that getRealParser returns for the file, then opens the book and stores its info.
     * Online books that are not subscribed get their chapter list filtered, and the first page is
     * placed at the start position. Returns 1 on success, and -1 when no parser matches, the start
     * chapter does not load, or anything throws.
     */
    @Override
    public int openBook() {
        int nRet = -1;
		try {
            mParser = getParser(BookModel.Instance().getMimeType(), BookModel.Instance().getSubMimeType(), BookModel.Instance().getExtType());
			String path = BookModel.Instance().getBookPath();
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
			// Closing first clears whatever an earlier open left in a reused parser.
			mParser.closeBook();
			mParser.openBook(path, BookModel.Instance().getKey());
			BookModel.Instance().setBook(mParser.getBookInfo());
			if (!BookModel.Instance().isLocalBook()
					&& !BookModel.Instance().isSubscribed()) {
                filterReviewChapter(path);
			}
			NavPoint point = null;
			// An initial position set on the model is used once and cleared, so a later open does
			// not jump back to it.
			if (BookModel.Instance().getInitBookState() != null) {
				chapterId = BookModel.Instance().getInitBookState().mChapterId;
				chapterIndex = BookModel.Instance().getInitBookState().mChapterIndex;
				paragraph = BookModel.Instance().getInitBookState().mParagraph;
				word = BookModel.Instance().getInitBookState().mWord;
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
			// A negative chapter index means the saved position only has a chapter id, so the
			// spine is searched by id.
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
			// The start chapter is loaded synchronously and with reLoad set, so a stale cached
			// copy is not used.
			TextChapter tc = loadChapter(point, true, false);

			if (tc != null) {
                // Non-text chapters (placeholders and title pages) always open at their start.
                if (tc.getType() != 0) {
                    paragraph = 0;
                    word = 0;
                }
				int count = tc.getParagraphCount();
				// Clamps a saved paragraph that no longer exists; for example, paragraph 40 in a
				// 30-paragraph chapter becomes 29.
				if (paragraph >= count) {
					paragraph = count - 1;
				}
				getCurPage(tc, paragraph, word, true);
	            nRet = 1;
			}

		} catch (Exception e) {
			e.printStackTrace();
				Log.e("BookPageFactory", "openBook = " + e.getMessage());
		}
		return nRet;
	}

	/**
	 * Asks the parser for the chapter. If that gives null and bSpecialPage is set, a generated
	 * placeholder chapter takes its place. A text chapter made of a single heading paragraph (tags
	 * 6 to 11) is retyped to 4, which is laid out and drawn as a centred title page. The chapter
	 * id and index are copied from the nav point.
	 */
	private TextChapter parseChapter(NavPoint point, boolean bSpecialPage)
			throws IOException {
		TextChapter tc = mParser.getChapter(point);
		if (null == tc && bSpecialPage) {
			tc = generateSpecialPage(point);
		}
        if (tc != null && tc.getParagraphCount() == 1 && tc.getType() == 0) {
            TextParagraph tp = tc.getParagraph(0);
            byte tag=tp.getCssStyle().getTag();
            if(tag == 6 || tag == 7
                    || tag == 8 || tag == 9
                    || tag == 10 || tag == 11){
                tc.setType(4);
            }
        }
		if (null != tc) {
			tc.setChapterId(point.ChapterId);
			tc.setChapterIndex(point.Order);
		}
		return tc;
	}

	/**
	 * A chapter counts as VIP when it is flagged VIP and its pay status is not 2.
	 */
	private boolean isVip(NavPoint point) {
		return point.Vip == 1
				&& point.PayStatus != 2;
	}

    /**
     * Builds the placeholder chapter shown when a chapter cannot be read. It starts with a type-31
     * title paragraph holding the TOC text, followed by a message and type-15 button paragraphs;
     * the last paragraph is always the jump-to-readable label. The chapter type records the case:
     * 1 for an unpaid VIP chapter, 2 for one not downloaded, 3 for a local or uploaded book.
     * drawSpecialPage treats the last two lines as the two buttons.
     */
    private TextChapter generateSpecialPage(NavPoint nav) {
		NavPoint point = mParser.getTocNavPointBySpine(nav);

		TextChapter tc = new TextChapter();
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
        tp = new TextParagraph(mJumpToReadableChapterTip);
        tp.setType((byte) 15);
        tc.addParagraph(tp);

		return tc;
	}

    /**
     * Synchronized because LoadChapterTask also calls it off the UI thread, and layout writes
     * shared state: mLayoutPaint, mLineHeight, mDescent, mFirstSpaceWidth and mNextParagraphGap.
     * Title-page chapters (type 4) lay out only their first paragraph, centred across the full
     * page width.
     */
    private synchronized void layoutChapter(TextChapter tc) {
        if (tc.getType() != 4) {
            boolean bPrevIsImageParagraph = false;
            float contentWidth;
            // 2 is Configuration.ORIENTATION_LANDSCAPE. For example, a content width of 1000 with
            // a middle padding of 20 gives columns (1000 - 40) / 2 = 480 wide.
            if (mOrientation != 2) {
                contentWidth = mPageContentWidth;
            } else {
                contentWidth = (mPageContentWidth - mMiddlePadding * 2) / 2;
            }
            // An empty chapter gets one empty paragraph, so its pages always have a line to anchor
            // on.
            if (tc.getParagraphCount() <= 0) {
                TextParagraph tp = new TextParagraph(null);
                tc.addParagraph(tp);
            }
            for (int i = 0; i < tc.getParagraphCount(); ++i) {
                TextParagraph paragraph = tc.getParagraph(i);

                // Old lines are cleared first, because each layout method appends lines and a
                // second layout would otherwise double them.
                paragraph.clearLine();
                // The paint has to be styled before measuring, because widths, line height and
                // indent all depend on the paragraph's font.
                getLayoutPaint(paragraph);
                switch (paragraph.getType()) {
                // Text-like paragraph types: body text, button labels, titles and list items.
                case 0:
                case 15:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 38:
                    // An empty paragraph still gets one zero-size line, so its index keeps a place
                    // in the chapter's line sequence.
                    if (paragraph.getContent() == null
                            || paragraph.getContent().length() <= 0) {
                        TextLine tl = new TextLine(0, 0, i, 0.0f, 0.0f, 0.0f,
                                0.0f, 0.0f, 0.0f);
                        tl.setTC(tc);
                        paragraph.addLine(tl);
                    } else {
                        // In a text chapter, a caption right after an image paragraph is centred
                        // whatever its CSS alignment. A caption is text starting with the
                        // character for figure or the word "figure".
                        boolean bImageFigure = isTextParagraphImageFigure(paragraph.getContent());
                        if (bImageFigure && bPrevIsImageParagraph
                                && tc.getType() == 0) {
                            layoutAlignCenter(paragraph, tc, i, contentWidth);
                        } else {
                            // CSS text-align codes: 2 and 8 lay out left, 1 centred, 4 right. Any
                            // other value adds no lines to the paragraph.
                            int align = paragraph.getCssStyle().getTextAlign();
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
                // Image paragraph. Without an href it gets a zero-size line. With one, it becomes
                // a single line holding the scaled image size.
                case 10:
                    if (paragraph.getImageHref() == null) {
                        TextLine tl = new TextLine(0, 0, i, 0.0f, 0.0f, 0.0f,
                                0.0f, 0.0f, 0.0f);
                        tl.setTC(tc);
                        paragraph.addLine(tl);
                        bPrevIsImageParagraph = false;
                    } else {
                        TextLine tl;
                        // A full-page image line spans the whole column and page height; drawPage
                        // later scales the bitmap to the screen itself.
                        if (paragraph.isImagePage()) {
                            tl = new TextLine(0, 0, 0, 0, 0, contentWidth,
                                    mPageContentHeight, 0.0f, 0.0f);
                        } else {
                            tl = layoutBitmap(paragraph.getImageHref(),
                                    contentWidth, mPageContentHeight);
                        }
                        // layoutBitmap builds its line with paragraph 0, so the real index and
                        // chapter are set afterwards.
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
            // Title pages ignore orientation and use the whole page width minus the title
            // paddings.
            float contentWidth = mPageWidth - mTitlePageLeftPadding
                    - mTitlePageRightPadding;
            TextParagraph paragraph = tc.getParagraph(0);
            paragraph.clearLine();
            getLayoutPaint(paragraph);
            layoutAlignCenter(paragraph, tc, 0, contentWidth);
        }
    }

    /**
     * Greedy line breaking. Unit widths come from one getTextWidths call indexed by mWordIndex,
     * and a non-word unit takes the comment icon's width. A line closes just before the unit that
     * would overflow. When the leftover width is below one text size it is spread over the gaps
     * between units. The last line also carries the paragraph gap and is centred.
     */
    private void layoutAlignCenter(TextParagraph paragraph, TextChapter tc, int paragraphIndex,
            float contentWidth) {
        float lineWidth = 0.0f;
        int lineStart = 0;
        float[] widths = new float[paragraph.getContent().length()];
        mLayoutPaint.getTextWidths(paragraph.getContent(), widths);
        float commentWidth = mCommentBitmap.getWidth();
        int size = paragraph.getWordUnitCount();
        for (int i = 0; i < size; ++i) {
            WordUnit wordUnit = paragraph.getWordUnit(i);
            // Null units are skipped, but they still count in unit indices, so line start and end
            // stay aligned with getWordUnit.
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
                // Justifies a full line. For example, a width of 300 with units summing to 290 at
                // text size 20 leaves a margin of 10; across 9 gaps that is about 1.1 per gap.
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
        // Emits whatever is left after the loop as the paragraph's last line.
        if (lineWidth > 0) {
            int nLineEnd = size - 1;
            float lineHeight = mLineHeight;
            float nLineDecent = mDescent;
            // Only the last line gets the paragraph or title gap, so the space between paragraphs
            // is larger than between lines.
            float lineSpace = mLineSpace + mNextParagraphGap;
            TextLine tl = new TextLine(lineStart, nLineEnd, paragraphIndex,
                    0.0f, 0.0f, lineWidth, lineHeight, nLineDecent, lineSpace);
            if (lineStart == 0) {
                tl.setFirstLine(true);
            }

            // 该行空余宽度 如果小于 字符大小 则把空白平分给每个 字之间的间隔
            float margin = contentWidth - lineWidth;
            // For example, with a width of 300, a last line of 4 units totalling 120, and text
            // size 20, the margin is 180, which is not below 20, so mLeft = 90 centres the line.
            if (margin < mLayoutPaint.getTextSize()) { // 最后一行
                if (tl.mEnd - tl.mStart > 0) {
                    tl.mWordGap = margin / (tl.mEnd - tl.mStart);
                    tl.mWidth += margin; // 该行总宽度增加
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

    /**
     * Same breaking and justification as layoutAlignCenter. The difference is that a short last
     * line gets mLeft equal to the whole margin, which pushes it against the right edge.
     */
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
                    tl.mLeft = margin;
                }
            } else { // 如果剩余宽度大于字符宽度，则该行靠右
                tl.mLeft = margin;
            }
            tl.setTC(tc);
            paragraph.addLine(tl);
        }
    }

    /**
     * Same breaking as layoutAlignCenter, except the first line starts with the indent already
     * counted in lineWidth. The first line's mLeft is then moved right by the indent and its width
     * reduced, so highlights cover only text. Chapters that are not plain text get no indent.
     */
    private void layoutAlignLeft(TextParagraph paragraph, TextChapter tc, int paragraphIndex,
            float contentWidth) {
        float lineWidth = 0.0f;
        float[] widths = new float[paragraph.getContent().length()];
        mLayoutPaint.getTextWidths(paragraph.getContent(), widths);
        if (tc.getType() != 0) {
            mFirstSpaceWidth = 0;
        }
        // For example, a body paragraph at text size 20 has an indent of 40, leaving 260 of a
        // 300-wide column for its first line's text.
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

    /**
     * True for text that starts with the character for figure, or whose first six characters are
     * "figure" in any case.
     */
    private boolean isTextParagraphImageFigure(String content) {
        if (content == null) {
            return false;
        }
        if (content.startsWith("图")) {
            return true;
        }
        if (content.length() >= 6
                && content.substring(0, 6).equalsIgnoreCase("figure")) {
            return true;
        }
        return false;
    }

    /**
     * Reads only the image bounds through the parser, then scales them down to fit the column
     * while keeping the aspect ratio; images that already fit keep their size. For example,
     * 1200x800 in a 600x900 area has ratios 2 and 0.89, so the width limits the scale and the
     * result is 600x400.
     */
    private TextLine layoutBitmap(String href, float contentWidth, float contentHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        mParser.getImage(href, contentWidth, contentHeight, opts);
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

    /**
     * Full decode, used at draw time once the line's size is known.
     */
    private Bitmap loadBitmap(String href, float contentWidth, float contentHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        return mParser.getImage(href, contentWidth, contentHeight, opts);
    }

	/**
	 * Styles mLayoutPaint for one paragraph and returns the chosen text size. Headings (tags 6 to
	 * 11) use the title colour resource and fixed steps when the custom flags are set; otherwise
	 * the CSS font size, or the size keyword steps, apply. For example, a base of 30 gives 36 for
	 * tag 6, 34 for tags 7 to 11, and 28 for keyword 4; sizes below 1 are clamped to 1. Line
	 * metrics and the paragraph's indent and gap are set as side effects.
	 */
	private float getLayoutPaint(TextParagraph tp) {
        CssStyle cssStyle = tp.getCssStyle();
        byte tag = cssStyle.getTag();
        Typeface typeface = createTypefaceByCssStyle(cssStyle);
        
        if (cssStyle.isBold() && cssStyle.isItalic()) {
            mLayoutPaint.setTypeface(Typeface.create(typeface, Typeface.BOLD_ITALIC));
        }
        else if (cssStyle.isBold()) {
            mLayoutPaint.setTypeface(Typeface.create(typeface, Typeface.BOLD));
        }
        else if (cssStyle.isItalic()) {
            mLayoutPaint.setTypeface(Typeface.create(typeface, Typeface.ITALIC));
        }
        else {
            mLayoutPaint.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
        }
        
        // heading tags use the title color
        if (mUseCustomWordColor && (tag == 6 
                || tag == 7 || tag == 8 
                || tag == 9 || tag == 10 
                || tag == 11)) {
            mLayoutPaint.setColor(mContext.getResources().getColor(R.color.book_content_title_textcolor));
        }
        else {
            if (cssStyle.isSetTextColor()) {
                mLayoutPaint.setColor(cssStyle.getTextColor());
            }
            else {
                mLayoutPaint.setColor(mTextColor);
            }
        }
        
        float textSize = mTextSize;
        if (mUseCustomWordSize && (tag == 6 
                || tag == 7 || tag == 8 
                || tag == 9 || tag == 10 
                || tag == 11 || tag == 5)) {
            switch (tag) {
                case 5:
                    textSize = mTextSize;
                    break;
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
            }
        }
        else {
            float cssTextSize = cssStyle.getFontSize();
            if (cssTextSize > 0) {
                textSize = cssTextSize;
            }
            else {
                int fontStyleSize = cssStyle.getFontSizeStyle();
                switch (fontStyleSize) {
                    case 64:
                        textSize = mTextSize + 6;
                        break;
                    case 32:
                        textSize = mTextSize + 4;
                        break;
                    case 16:
                        textSize = mTextSize + 2;
                        break;
                    case 8:
                        textSize = mTextSize;
                        break;
                    case 4:
                        textSize = mTextSize - 2;
                        if (textSize <= 0) {
                            textSize = 1;
                        }
                        break;
                    case 2:
                        textSize = mTextSize - 4;
                        if (textSize <= 0) {
                            textSize = 1;
                        }
                        break;
                    case 1:
                        textSize = mTextSize - 6;
                        if (textSize <= 0) {
                            textSize = 1;
                        }
                        break;
                }
            }
            
        }
        mLayoutPaint.setTextSize(textSize);
        // Body text and buttons are indented two character widths, titles get no indent, and list
        // items get twice the dot width; paragraph types not listed keep the previous indent.
        switch (tp.getType()) {
        case 0:
        case 15:
            mFirstSpaceWidth = mLayoutPaint.getTextSize() * 2;
            mNextParagraphGap = mParagraphSpace;
            break;
        case 10:
            mNextParagraphGap = mParagraphSpace;
            break;
        case 31:
        case 32:
        case 33:
        case 34:
        case 35:
        case 36:
            mFirstSpaceWidth = 0;
            mNextParagraphGap = mTitleSpace;
            break;
        case 38:
            mFirstSpaceWidth = mLiDotBitmapWidth * 2;
            mNextParagraphGap = mParagraphSpace;
            break;

        }
        // These metrics are copied into each TextLine the layout creates for this paragraph.
        Paint.FontMetrics fm = mLayoutPaint.getFontMetrics();
        mLineHeight =  fm.descent - fm.ascent;
        mDescent = fm.descent;
        return textSize;
    }
	
	/**
	 * Maps generic CSS families to built-in typefaces. Any other family gives null here, and
	 * Typeface.create with a null family falls back to the default family.
	 */
	private Typeface createTypefaceByCssStyle(CssStyle cssStyle) {
	    Typeface typeFace = null;
        if (cssStyle.isSetFontFamily()) {
            String fontFamilyName = cssStyle.getFontFamily();
            if (fontFamilyName.equals("monospace")) {
                typeFace = Typeface.MONOSPACE;
            }
            else if (fontFamilyName.equals("sans-serif")) {
                typeFace = Typeface.SANS_SERIF;
            }
            else if (fontFamilyName.equals("serif")) {
                typeFace = Typeface.SERIF;
            }
            else {
                String fontPath = null;
                if (fontPath != null) {
                    typeFace = mTypefaces.get(fontPath);
                    if (typeFace == null) {
                        typeFace = Typeface.createFromFile(fontPath);
                        mTypefaces.put(fontPath, typeFace);
                    }
                }
            }
        }
        return typeFace;
	}
	
	/**
	 * Styles mPaint for drawing a paragraph. It follows the same size rules as getLayoutPaint, so
	 * drawn glyphs match the widths measured at layout, but headings take mTitleColor. Returns the
	 * chosen size.
	 */
	private float getTextPaint(TextParagraph tp) {
        CssStyle cssStyle = tp.getCssStyle();
        byte tag = cssStyle.getTag();
        Typeface typeface = createTypefaceByCssStyle(cssStyle);
        
        if (cssStyle.isBold() && cssStyle.isItalic()) {
            mPaint.setTypeface(Typeface.create(typeface, Typeface.BOLD_ITALIC));
        }
        else if (cssStyle.isBold()) {
            mPaint.setTypeface(Typeface.create(typeface, Typeface.BOLD));
        }
        else if (cssStyle.isItalic()) {
            mPaint.setTypeface(Typeface.create(typeface, Typeface.ITALIC));
        }
        else {
            mPaint.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
        }
        
        // heading tags use the title color
        if (mUseCustomWordColor && (tag == 6 
                || tag == 7 || tag == 8 
                || tag == 9 || tag == 10 
                || tag == 11)) {
            mPaint.setColor(mTitleColor);
        }
        else {
            if (cssStyle.isSetTextColor()) {
                mPaint.setColor(cssStyle.getTextColor());
            }
            else {
                mPaint.setColor(mTextColor);
            }
        }
        
        float textSize = mTextSize;
        if (mUseCustomWordSize && (tag == 6 
                || tag == 7 || tag == 8 
                || tag == 9 || tag == 10 
                || tag == 11 || tag == 5)) {
            switch (tag) {
                case 5:
                    textSize = mTextSize;
                    break;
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
            }
        }
        else {
            float cssTextSize = cssStyle.getFontSize();
            if (cssTextSize > 0) {
                textSize = cssTextSize;
            }
            else {
                int fontStyleSize = cssStyle.getFontSizeStyle();
                switch (fontStyleSize) {
                    case 64:
                        textSize = mTextSize + 6;
                        break;
                    case 32:
                        textSize = mTextSize + 4;
                        break;
                    case 16:
                        textSize = mTextSize + 2;
                        break;
                    case 8:
                        textSize = mTextSize;
                        break;
                    case 4:
                        textSize = mTextSize - 2;
                        if (textSize <= 0) {
                            textSize = 1;
                        }
                        break;
                    case 2:
                        textSize = mTextSize - 4;
                        if (textSize <= 0) {
                            textSize = 1;
                        }
                        break;
                    case 1:
                        textSize = mTextSize - 6;
                        if (textSize <= 0) {
                            textSize = 1;
                        }
                        break;
                }
            }
        }
        mPaint.setTextSize(textSize);
        return textSize;
    }

	//load book tags, and add to text chapter;
    private void loadBookTags(TextChapter tc) {
        BookTag[] bts = null;
        if (bts != null) {
            for (BookTag bt : bts) {
                tc.addBookTag(bt);
            }
        }
    }
    

    /**
     * Rebuilds the current spread from its top position, reloading the chapter from the parser
     * instead of the cache.
     */
    @Override
    public void refresh() {
        if (mCurDoublePageInfo.isValid()) {
            String chapterId = mCurDoublePageInfo.getLeftTopChapterId();
            int chapterIndex = mCurDoublePageInfo.getLeftTopChapterIndex();
            int paragraph = mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph;
            int word = mCurDoublePageInfo.mLeftPage.getTopLine().mStart;
            goToBookMark(chapterId, chapterIndex, paragraph, word, false, true);
        }
    }

    /**
     * Moves to the start of the chapter after the one the left page ends in. Nothing happens at
     * the last chapter.
     */
    @Override
    public void goToNextChapter() {
        NavPoint point = mParser.getNextSpineNavPoint(mCurDoublePageInfo.getLeftBottomChapterIndex());
        if (point != null) {
            goToBookMark(point.ChapterId, point.Order, 0, 0, false, false);
        }
    }

    @Override
    public void goToPreChapter() {
        NavPoint point = mParser.getPreSpineNavPoint(mCurDoublePageInfo.getLeftTopChapterIndex());
        if (point != null) {
            goToBookMark(point.ChapterId, point.Order, 0, 0, false, false);
        }
    }

    /**
     * Opens a TOC entry. A '#label' in its href picks the starting paragraph: for plain-text books
     * the label is parsed as a paragraph number, and for EPUB-like types it is looked up among the
     * chapter's label links; other types start at paragraph 0. Errors, such as a label that is not
     * a number, are only logged.
     */
    @Override
    public void goToChapter(String chapterId, int chapterIndex, boolean reLoad) {
        try {
            NavPoint tocPoint = mParser.getTocNavPoint(chapterId);
            if (tocPoint != null) {
                String labelLink = null;
                int index = tocPoint.ContentHRef.indexOf('#');
                if (index != -1) {
                    labelLink = tocPoint.ContentHRef.substring(index + 1);
                }
                NavPoint spinePoint = mParser.getSpineNavPointByToc(tocPoint);
                if (spinePoint != null) {
                    int paragraph = 0;
                    int word = 0;
                    TextChapter curChapter = loadChapter(spinePoint, reLoad, false);
                    if (curChapter != null) {
                        if (reLoad) {
                            List<TextChapter> tcList = new ArrayList<TextChapter>();
                            tcList.add(curChapter);
                            removeChapterExceptFromCache(tcList);
                        }
                        if (curChapter.getType() != 0) {
                            paragraph = 0;
                            word = 0;
                        }
                        else if (labelLink != null) {
                            // Only plain-text books outside the EPUB-like types use numeric
                            // labels; the EPUB-like types resolve named anchors.
                            if (!BookModel.Instance().getMimeType().equals(MimeType.APP_EPUB) 
                                    && !BookModel.Instance().getMimeType().equals(MimeType.APP_PRISBOOK)
                                    && !BookModel.Instance().getSubMimeType().equals(MimeType.APP_EPUB)
                                    && !BookModel.Instance().getSubMimeType().equals(MimeType.APP_EPUB_EX)) {
                                if (BookModel.Instance().getMimeType().equals(MimeType.TEXT_PLAIN) 
                                        || BookModel.Instance().getSubMimeType().equals(MimeType.TEXT_PLAIN)) {
                                    paragraph = Integer.parseInt(labelLink);
                                }
                            }
                            else {
                                paragraph = curChapter.getParagraphIndexByLabelLink(labelLink);
                            }
                        }
                        getCurPage(curChapter, paragraph, word, reLoad);
                    }
                }
            }
        }
        catch (Exception e) {
            Log.e("BookPageFactory", "goToChapter error : " + e.getMessage());
        }
    }

    /**
     * Opens a stored position. For book tags, word is a word index, and it is turned into a
     * word-unit index by scanning the paragraph, because comment markers occupy units without
     * being words. If no unit matches, the value is used as given.
     */
    @Override
    public void goToBookMark(String chapterId, int chapterIndex, int paragraph, int word, boolean isBookTag, boolean reLoad) {
        try {
            NavPoint point = null;
            if (chapterIndex < 0) {
                point = mParser.getSpineNavPoint(chapterId);
            }
            else {
                point = mParser.getSpineNavPoint(chapterIndex);
            }
            TextChapter curChapter = loadChapter(point, reLoad, false);
            if (curChapter != null) {
                if (reLoad) {
                    List<TextChapter> tcList = new ArrayList<TextChapter>();
                    tcList.add(curChapter);
                    removeChapterExceptFromCache(tcList);
                }
                if (curChapter.getType() != 0) {
                    paragraph = 0;
                    word = 0;
                }
                int wordUnitIndex = word;
                if (isBookTag) {
                    // convert the word index into a word unit index
                    TextParagraph tp = curChapter.getParagraph(paragraph);
                    for (int i = 0; i < tp.getWordUnitCount(); i++) {
                        WordUnit wordUnit = tp.getWordUnit(i);
                        if (wordUnit.mIsWord && wordUnit.mWordIndex == word) {
                            wordUnitIndex = i;
                            break;
                        }
                    }
                }
                getCurPage(curChapter, paragraph, wordUnitIndex, reLoad);
            }
        }
        catch (Exception e) {
            Log.e("BookPageFactory", "goToBookMark error : " + e.getMessage());
        }
    }

    /**
     * Jumps to an overall fraction of the book. For example, 40 chapters at 0.33 gives 13.2, which
     * is chapter 13 at fraction 0.2; in a chapter of 501 words that is word (500 * 0.2) = 100. A
     * fraction of 1.0 would index past the last chapter, so it is pulled back and the last page is
     * built backwards from the chapter's final line. With stop set, both neighbours are preloaded.
     */
    @Override
    public void goToPercentage(float percentage, boolean stop) {
        try {
        	if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
	            int idx = (int) (mParser.getChapterSize() * percentage);
	            if (idx == mParser.getChapterSize()) {
	                idx--;
	            }
	            float wordPercentage = mParser.getChapterSize() * percentage - idx;
	            NavPoint point = mParser.getSpineNavPoint(idx);
	            if (point != null) {
	                TextChapter curChapter = loadChapter(point, false, false);
	                if (curChapter != null) {
	                    int word = (int) ((curChapter.getTextChapterWordNum() - 1) * wordPercentage);
	                    if (percentage == 1.0f) {
	                        int p = curChapter.getParagraphCount() - 1;
	                        int line = curChapter.getParagraph(p).getLineCount() - 1;
	                        getPrePageInfo(curChapter, mCurDoublePageInfo.mLeftPage, p, line, mPageContentHeight, mParser.getChapterType() == 0);
	                    }
	                    else {
	                        if (word > 0 && curChapter.getType() == 0) {
	                            getPageInfo(curChapter, mCurDoublePageInfo.mLeftPage, word, mPageContentHeight, mParser.getChapterType() == 0);
	                        }
	                        else {
	                            getPageInfo(curChapter, mCurDoublePageInfo.mLeftPage, 0, 0, mPageContentHeight, mParser.getChapterType() == 0);
	                        }
	                    }
	                    mPreDoublePageInfo.mLeftPage.assign(mCurDoublePageInfo.mLeftPage);
	                    mNextDoublePageInfo.mLeftPage.assign(mCurDoublePageInfo.mLeftPage);
	                    if (stop) {
	                        loadChapter(mParser.getNextSpineNavPoint(mCurDoublePageInfo.mLeftPage.getBottomTc().getChapterIndex()), false, true);
	                        loadChapter(mParser.getPreSpineNavPoint(mCurDoublePageInfo.mLeftPage.getTopTc().getChapterIndex()), false, true);
	                    }
	                }
	            }
        	}
        	else {
        		// Same placement for the left page, after which the right page continues from the
        		// line after it, or from the next chapter. It is reset when the book ends there.
        		int idx = (int) (mParser.getChapterSize() * percentage);
                if (idx == mParser.getChapterSize()) {
                    idx--;
                }
                float wordPercentage = mParser.getChapterSize() * percentage - idx;
                NavPoint point = mParser.getSpineNavPoint(idx);
                if (point != null) {
                    TextChapter curChapter = loadChapter(point, false, false);
                    if (curChapter != null) {
                        int word = (int) ((curChapter.getTextChapterWordNum() - 1) * wordPercentage);
                        if (percentage == 1.0f) {
                            int p = curChapter.getParagraphCount() - 1;
                            int line = curChapter.getParagraph(p).getLineCount() - 1;
                            getPrePageInfo(curChapter, mCurDoublePageInfo.mLeftPage, p, line, mPageContentHeight, mParser.getChapterType() == 0);
                        }
                        else {
                            if (word > 0 && curChapter.getType() == 0) {
                                getPageInfo(curChapter, mCurDoublePageInfo.mLeftPage, word, mPageContentHeight, mParser.getChapterType() == 0);
                            }
                            else {
                                getPageInfo(curChapter, mCurDoublePageInfo.mLeftPage, 0, 0, mPageContentHeight, mParser.getChapterType() == 0);
                            }
                        }
                        TextChapter tc = mCurDoublePageInfo.mLeftPage.getBottomTc();
                        int p = mCurDoublePageInfo.mLeftPage.getBottomLine().mParagraph;
                        int l = mCurDoublePageInfo.mLeftPage.getBottomLine().mIndex;
                        if (mCurDoublePageInfo.mLeftPage.isLastPage()) {
                            tc = loadChapter(mParser.getNextSpineNavPoint(tc.getChapterIndex()), false, false);
                            if (tc != null) {
                                p = 0;
                                l = 0;
                            }
                        }
                        else {
                            if (l == tc.getParagraph(p).getLineCount() - 1) {
                                p++;
                                l = 0;
                            }
                            else {
                                l++;
                            }
                        }
                        if (tc != null) {
                            getNextPageInfo(tc, mCurDoublePageInfo.mRightPage, p, l, mPageContentHeight, mParser.getChapterType() == 0);
                        }
                        else {
                            mCurDoublePageInfo.mRightPage.reset();
                        }
                        mPreDoublePageInfo.assign(mCurDoublePageInfo);
                        mNextDoublePageInfo.assign(mCurDoublePageInfo);
                        if (stop) {
                            loadChapter(mParser.getPreSpineNavPoint(mCurDoublePageInfo.getLeftTopChapterIndex()), false, true);
                            loadChapter(mParser.getNextSpineNavPoint(mCurDoublePageInfo.getRightTopChapterIndex()), false, true);
                        }
                    }
                }
        	}
        }
        catch (Exception e) {
            Log.e("BookPageFactory", "goToPercentage error : " + e.getMessage());
        }
    }

    /**
     * Searches every spine chapter, parsing each fresh without layout and without placeholders;
     * only text chapters are searched. A chapter that fails to parse is logged and skipped. The
     * same list object is refilled on each search and returned.
     */
    @Override
    public List<TextSearchInfo> searchQuery(String query) {
        mQuery = query;
        if (mSearchResult == null) {
            mSearchResult = new ArrayList<TextSearchInfo>();
        }
        else {
            mSearchResult.clear();
        }
        for (int i = 0; i < mParser.getChapterSize(); i++) {
            NavPoint point = mParser.getSpineNavPoint(i);
            if (point != null) {
                try {
                    TextChapter tc = parseChapter(point, false);
                    if (tc != null && tc.getType() == 0) {
                        searchQuery(tc, query);
                    }
                }
                catch (Exception e) {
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

    /**
     * An index out of range clears the highlight. A valid one opens the page at the start of the
     * hit's snippet.
     */
    @Override
    public void goToSearch(int index) {
        if (index >= 0 && index < mSearchResult.size()) {
            mCurSearchInfo = mSearchResult.get(index);
            mSearchTurnCount = 0;
            goToBookMark(mCurSearchInfo.mChapterId, mCurSearchInfo.mChapterIndex, mCurSearchInfo.mParagraph, mCurSearchInfo.mTextBeginWord, false, false);
        }
        else {
            mCurSearchInfo = null;
            mSearchTurnCount = 0;
        }
    }
    
    /**
     * For each start unit j, query characters are matched against successive word units, skipping
     * non-word units such as comment markers in between. A full match records its unit range and a
     * snippet running from up to 10 units before to 20 units after. For example, a hit on units 15
     * to 16 in a 50-unit paragraph gives a snippet of units 5 to 36.
     */
    private void searchQuery(TextChapter chapter, String query) {
        for (int i = 0; i < chapter.getParagraphCount(); i++) {
            TextParagraph tp = chapter.getParagraph(i);
            if (tp.getContent() != null) {
                for (int j = 0; j < tp.getWordUnitCount(); j++) {
                    int index = j;
                    int start = 0;
                    WordUnit wordUnit = null;
                    for (int k = 0; k < query.length(); k++) {
                        for (; index < tp.getWordUnitCount(); index++) {
                            wordUnit = tp.getWordUnit(index);
                            if (wordUnit != null && wordUnit.mIsWord) {
                                break;
                            }
                        }
                        //word matched
                        if (wordUnit != null && index < tp.getWordUnitCount() && query.charAt(k) == wordUnit.mWord) {         
                            if (k == 0) {
                                start = index;
                            }
                            if (k == query.length() - 1) {
                                //query word found in tc
                                int end = index;
                                TextSearchInfo ts = new TextSearchInfo();
                                ts.mChapterId = chapter.getChapterId();
                                ts.mChapterIndex = chapter.getChapterIndex();
                                ts.mParagraph = i;
                                ts.mBeginWord = start;
                                ts.mEndWord = end;
                                //get search result text
                                int s = 0;
                                if (ts.mBeginWord >= 10) {
                                    s = ts.mBeginWord - 10;
                                }
                                int e = 0;
                                if (tp.getWordUnitCount() - ts.mEndWord > 20) {
                                    e = ts.mEndWord + 20;
                                }
                                else {
                                    e = tp.getWordUnitCount() - 1;
                                }
                                ts.mText = tp.getParagraphWord(s, e);
                                ts.mTextBeginWord = s;
                                ts.mTextEndWord = e;
                                ts.mPercentage = getPercentage(chapter, i, ts.mTextBeginWord);
                                mSearchResult.add(ts);
                                break;
                            }
                        }
                        else {
                            break;
                        }
                        index++;
                    }
                }
            }
        }
    }

    /**
     * Highlights the current search hit on this page, trimming its lines to the hit's unit range.
     * The x offset follows the page type, as in drawTag. After two net page turns away, the hit is
     * dropped instead of drawn.
     */
    private void drawSearch(Canvas canvas, PageInfo pi, int pageType) {
        if (this.mCurSearchInfo != null) {
            if (Math.abs(this.mSearchTurnCount) >= 2) {
                this.mCurSearchInfo = null;
                this.mSearchTurnCount = 0;
                return;
            }
            List<TextLine> tlList = pi.getTextLines(this.mCurSearchInfo);
            if (tlList != null) {
                float xoffset = 0.0f;
                switch (pageType) {
                    case KSINGLEPAGE:
                        xoffset = this.mLeftPadding;
                        break;
                    case KLEFTPAGE:
                        xoffset = this.mLeftPadding;
                        break;
                    case KRIGHTPAGE:
                        xoffset = (this.mPageWidth / 2) + this.mMiddlePadding;
                        break;
                }
                Path path = new Path();
                for (int i = 0; i < tlList.size(); i++) {
                    TextLine tl = tlList.get(i);
                    TextParagraph tp = tl.mTc.getParagraph(this.mCurSearchInfo.mParagraph);
                    float left = tl.mLeft + xoffset;
                    float right = left + tl.mWidth;
                    float top = tl.mTop + 1.0f;
                    float bottom = (tl.mHeight + top) - 1.0f;
                    // Moves the left edge past the units before the hit. For example, a hit
                    // beginning at unit 5 on a line starting at unit 2 skips units 2, 3 and 4 plus
                    // three word gaps.
                    if (this.mCurSearchInfo.mBeginWord > tl.mStart) {
                        for (int j = 0; j < this.mCurSearchInfo.mBeginWord - tl.mStart; j++) {
                            left += tp.getWordUnit(tl.mStart + j).mWidth;
                            left += tl.mWordGap;
                        }
                    }
                    if (this.mCurSearchInfo.mEndWord < tl.mEnd) {
                        for (int j2 = (this.mCurSearchInfo.mEndWord - tl.mStart) + 1; j2 <= tl.mEnd - tl.mStart; j2++) {
                            right -= tp.getWordUnit(tl.mStart + j2).mWidth;
                            right -= tl.mWordGap;
                        }
                    }
                    path.moveTo(left, top);
                    path.lineTo(right, top);
                    path.lineTo(right, bottom);
                    path.lineTo(left, bottom);
                    path.close();
                    this.mTagPaint.setColor(this.mSearchColor);
                    canvas.drawPath(path, this.mTagPaint);
                    path.reset();
                }
            }
        }
    }

    /**
     * Builds a bookmark for the current top line: chapter, paragraph, first unit, and the word
     * characters on that line as its text. Image paragraphs get empty text. Returns null when no
     * page is shown.
     */
    @Override // com.netease.pris.book.manager.BookPageFactoryImpl
    public BookMark getBookMark() {
        BookMark bookMark = null;
        if (this.mCurDoublePageInfo.isValid()) {
            bookMark = new BookMark();
            bookMark.mChapterId = this.mCurDoublePageInfo.getLeftTopChapterId();
            bookMark.mChapterIndex = this.mCurDoublePageInfo.getLeftTopChapterIndex();
            bookMark.mParagraph = this.mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph;
            bookMark.mWord = this.mCurDoublePageInfo.mLeftPage.getTopLine().mStart;
            TextParagraph tp = this.mCurDoublePageInfo.mLeftPage.getTopTc().getParagraph(bookMark.mParagraph);
            if (tp.getType() != 10 && tp.getContent() != null) {
                StringBuffer markStringBuffer = new StringBuffer();
                int i = this.mCurDoublePageInfo.mLeftPage.getTopLine().mStart;
                while (i < this.mCurDoublePageInfo.mLeftPage.getTopLine().mEnd + 1) {
                    WordUnit wordUnit = tp.getWordUnit(i);
                    if (wordUnit.mIsWord) {
                        markStringBuffer.append(wordUnit.mWord);
                    }
                    i++;
                }
                bookMark.mMarkText = markStringBuffer.toString();
            } else {
                bookMark.mMarkText = "";
            }
            bookMark.mCreateTime = System.currentTimeMillis();
            bookMark.mModificationTime = System.currentTimeMillis();
            bookMark.mPercentage = this.mCurDoublePageInfo.mLeftPage.getPercentage() / this.mParser.getChapterSize();
        }
        return bookMark;
    }

    /**
     * Same fields as getBookMark, saved as the last-read position through ManagerBook. Errors are
     * only printed.
     */
    @Override // com.netease.pris.book.manager.BookPageFactoryImpl
    public void addLastReadBookMark() {
        BookMark bookMark = new BookMark();
        try {
            bookMark.mChapterId = this.mCurDoublePageInfo.mLeftPage.getTopTc().getChapterId();
            bookMark.mChapterIndex = this.mCurDoublePageInfo.mLeftPage.getTopTc().getChapterIndex();
            bookMark.mParagraph = this.mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph;
            bookMark.mWord = this.mCurDoublePageInfo.mLeftPage.getTopLine().mStart;
            TextParagraph tp = this.mCurDoublePageInfo.mLeftPage.getTopTc().getParagraph(this.mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph);
            if (tp.getType() != 10 && tp.getContent() != null) {
                StringBuffer markStringBuffer = new StringBuffer();
                int i = this.mCurDoublePageInfo.mLeftPage.getTopLine().mStart;
                while (i < this.mCurDoublePageInfo.mLeftPage.getTopLine().mEnd + 1) {
                    WordUnit wordUnit = tp.getWordUnit(i);
                    if (wordUnit.mIsWord) {
                        markStringBuffer.append(wordUnit.mWord);
                    }
                    i++;
                }
                bookMark.mMarkText = markStringBuffer.toString();
            } else {
                bookMark.mMarkText = "";
            }
            bookMark.mCreateTime = System.currentTimeMillis();
            bookMark.mModificationTime = System.currentTimeMillis();
            bookMark.mPercentage = this.mCurDoublePageInfo.mLeftPage.getPercentage() / this.mParser.getChapterSize();
            ManagerBook.addLastReadBookMark(bookMark);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves a bookmark only when the left page is a text page (type 0). Both orientations fill the
     * same fields from the left page's top line. Returns what ManagerBook reports.
     */
    @Override // com.netease.pris.book.manager.BookPageFactoryImpl
    public boolean addBookMark() {
        boolean ret = false;
        if (this.mOrientation != 2) {
            if (this.mCurDoublePageInfo.isValid() && this.mCurDoublePageInfo.mLeftPage.getType() == 0) {
                BookMark bookMark = new BookMark();
                bookMark.mChapterId = this.mCurDoublePageInfo.mLeftPage.getTopTc().getChapterId();
                bookMark.mChapterIndex = this.mCurDoublePageInfo.mLeftPage.getTopTc().getChapterIndex();
                bookMark.mParagraph = this.mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph;
                bookMark.mWord = this.mCurDoublePageInfo.mLeftPage.getTopLine().mStart;
                TextParagraph tp = this.mCurDoublePageInfo.mLeftPage.getTopTc().getParagraph(this.mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph);
                if (tp.getType() != 10 && tp.getContent() != null) {
                    StringBuffer markStringBuffer = new StringBuffer();
                    int i = this.mCurDoublePageInfo.mLeftPage.getTopLine().mStart;
                    while (i < this.mCurDoublePageInfo.mLeftPage.getTopLine().mEnd + 1) {
                        WordUnit wordUnit = tp.getWordUnit(i);
                        if (wordUnit.mIsWord) {
                            markStringBuffer.append(wordUnit.mWord);
                        }
                        i++;
                    }
                    bookMark.mMarkText = markStringBuffer.toString();
                } else {
                    bookMark.mMarkText = "";
                }
                bookMark.mCreateTime = System.currentTimeMillis();
                bookMark.mModificationTime = System.currentTimeMillis();
                bookMark.mPercentage = this.mCurDoublePageInfo.mLeftPage.getPercentage() / this.mParser.getChapterSize();
                ret = ManagerBook.addBookMark(bookMark);
            }
        } else if (this.mCurDoublePageInfo.isValid() && this.mCurDoublePageInfo.mLeftPage.getType() == 0) {
            BookMark bookMark2 = new BookMark();
            bookMark2.mChapterId = this.mCurDoublePageInfo.getLeftTopChapterId();
            bookMark2.mChapterIndex = this.mCurDoublePageInfo.getLeftTopChapterIndex();
            bookMark2.mParagraph = this.mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph;
            bookMark2.mWord = this.mCurDoublePageInfo.mLeftPage.getTopLine().mStart;
            TextParagraph tp2 = this.mCurDoublePageInfo.mLeftPage.getTopTc().getParagraph(this.mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph);
            if (tp2.getType() != 10 && tp2.getContent() != null) {
                StringBuffer markStringBuffer2 = new StringBuffer();
                int i2 = this.mCurDoublePageInfo.mLeftPage.getTopLine().mStart;
                while (i2 < this.mCurDoublePageInfo.mLeftPage.getTopLine().mEnd + 1) {
                    WordUnit wordUnit2 = tp2.getWordUnit(i2);
                    if (wordUnit2.mIsWord) {
                        markStringBuffer2.append(wordUnit2.mWord);
                    }
                    i2++;
                }
                bookMark2.mMarkText = markStringBuffer2.toString();
            } else {
                bookMark2.mMarkText = "";
            }
            bookMark2.mCreateTime = System.currentTimeMillis();
            bookMark2.mModificationTime = System.currentTimeMillis();
            bookMark2.mPercentage = this.mCurDoublePageInfo.mLeftPage.getPercentage() / this.mParser.getChapterSize();
            ret = ManagerBook.addBookMark(bookMark2);
        }
        return ret;
    }

    @Override // com.netease.pris.book.manager.BookPageFactoryImpl
    public boolean deleteBookMarks() {
        boolean ret = false;
        boolean ret2 = false;
        if (this.mOrientation != 2) {
            if (this.mCurDoublePageInfo.isValid()) {
                ret = false;
            }
        } else if (this.mCurDoublePageInfo.isValid()) {
            ret = false;
            if (this.mCurDoublePageInfo.mRightPage.isValid()) {
                ret2 = false;
            }
        }
        return ret || ret2;
    }

    @Override // com.netease.pris.book.manager.BookPageFactoryImpl
    public boolean checkBookMark() {
        return checkBookMarkByDoublePageInfo(this.mCurDoublePageInfo);
    }

    private boolean checkBookMarkByDoublePageInfo(DoublePageInfo doublePageInfo) {
        boolean ret = false;
        if (this.mOrientation != 2) {
            if (doublePageInfo.isValid()) {
                ret = false;
            }
        } else if (doublePageInfo.isValid()) {
            ret = false;
            if (!ret && doublePageInfo.mRightPage.isValid()) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Places the current spread at a paragraph and unit, then marks the neighbour slots as unbuilt
     * by copying. Neighbour chapters are preloaded in the background with the same reLoad flag.
     */
    private void getCurPage(TextChapter tc, int paragraph, int word, boolean reLoad) throws IOException {
        if (this.mOrientation != 2) {
            getPageInfo(tc, this.mCurDoublePageInfo.mLeftPage, paragraph, word, this.mPageContentHeight, this.mParser.getChapterType() == 0);
            this.mPreDoublePageInfo.mLeftPage.assign(this.mCurDoublePageInfo.mLeftPage);
            this.mNextDoublePageInfo.mLeftPage.assign(this.mCurDoublePageInfo.mLeftPage);
            loadChapter(this.mParser.getNextSpineNavPoint(this.mCurDoublePageInfo.mLeftPage.getBottomTc().getChapterIndex()), reLoad, true);
            loadChapter(this.mParser.getPreSpineNavPoint(this.mCurDoublePageInfo.mLeftPage.getTopTc().getChapterIndex()), reLoad, true);
            return;
        }
        // Two pages side by side: the right page continues where the left one ends
        getPageInfo(tc, this.mCurDoublePageInfo.mLeftPage, paragraph, word, this.mPageContentHeight, this.mParser.getChapterType() == 0);
        TextChapter lastTc = this.mCurDoublePageInfo.mLeftPage.getBottomTc();
        if (this.mCurDoublePageInfo.mLeftPage.isLastPage()) {
            TextChapter rightTc = loadChapter(this.mParser.getNextSpineNavPoint(lastTc.getChapterIndex()), reLoad, false);
            if (rightTc != null) {
                getPageInfo(rightTc, this.mCurDoublePageInfo.mRightPage, 0, 0, this.mPageContentHeight, this.mParser.getChapterType() == 0);
            } else {
                this.mCurDoublePageInfo.mRightPage.reset();
            }
        } else {
            int p = this.mCurDoublePageInfo.mLeftPage.getBottomLine().mParagraph;
            int l = this.mCurDoublePageInfo.mLeftPage.getBottomLine().mIndex;
            if (l == lastTc.getParagraph(p).getLineCount() - 1) {
                p++;
                l = 0;
            } else {
                l++;
            }
            getNextPageInfo(lastTc, this.mCurDoublePageInfo.mRightPage, p, l, this.mPageContentHeight, this.mParser.getChapterType() == 0);
        }
        this.mPreDoublePageInfo.assign(this.mCurDoublePageInfo);
        this.mNextDoublePageInfo.assign(this.mCurDoublePageInfo);
        loadChapter(this.mParser.getNextSpineNavPoint(this.mCurDoublePageInfo.getRightTopChapterIndex()), reLoad, true);
        loadChapter(this.mParser.getPreSpineNavPoint(this.mCurDoublePageInfo.getLeftTopChapterIndex()), reLoad, true);
    }

    /**
     * Hit-tests a tap against images and comment markers on the page under x, after refreshing
     * line tops. An image hit stores the original bitmap and its rectangle and returns 1; a marker
     * hit stores its comment text and icon rectangle and returns 0; anything else returns -1.
     * Image rectangles use mActualImageWidth, which drawPage sets, so they only match after the
     * page has been drawn.
     */
    @Override // com.netease.pris.book.manager.BookPageFactoryImpl
    public int checkClickCommentOrPicture(float x, float y) {
        int ret = -1;
        float xoffset;
        float pageContentWidth;
        List<TextLine> lineList;
        if (this.mOrientation != 2) {
            if (!this.mCurDoublePageInfo.mLeftPage.isValid()) {
                return ret;
            }
            xoffset = this.mLeftPadding;
            pageContentWidth = this.mPageContentWidth;
            lineList = this.mCurDoublePageInfo.mLeftPage.getPageLines();
        } else {
            if (!this.mCurDoublePageInfo.isValid()) {
                return ret;
            }
            PageInfo pi;
            // In landscape, the half of the screen holding x decides which page is tested.
            if (x < this.mPageWidth / 2) {
                pi = this.mCurDoublePageInfo.mLeftPage;
                if (!pi.isValid()) {
                    return ret;
                }
                xoffset = this.mLeftPadding;
            } else {
                pi = this.mCurDoublePageInfo.mRightPage;
                if (!pi.isValid()) {
                    return ret;
                }
                xoffset = (this.mPageWidth / 2) + this.mMiddlePadding;
            }
            pageContentWidth = (this.mPageContentWidth - 2.0f * this.mMiddlePadding) / 2.0f;
            lineList = pi.getPageLines();
        }
        calcLineSpace(lineList);
        for (int i = 0; i < lineList.size(); i++) {
            TextLine tl = lineList.get(i);
            TextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
            if (tp.getType() == 10) {
                RectF lineRect = new RectF();
                float left = 0.0f;
                float right = 0.0f;
                float top = 0.0f;
                float bottom = 0.0f;
                if (tp.isImagePage()) {
                    // A full-page image is centred on the whole screen, as drawPage draws it.
                    left = (this.mPageWidth - tl.mActualImageWidth) / 2.0f;
                    right = left + tl.mActualImageWidth;
                    top = (this.mPageHeight - tl.mActualImageHeight) / 2.0f;
                    bottom = top + tl.mActualImageHeight;
                } else {
                    left = (tl.mLeft + xoffset) + ((pageContentWidth - tl.mActualImageWidth) / 2.0f);
                    right = left + tl.mActualImageWidth;
                    top = tl.mTop;
                    // An inline image that runs past the content bottom is clipped there, the same
                    // way drawPage scales it.
                    if (tl.mTop + tl.mHeight > this.mPageHeight - this.mBottomPadding) {
                        bottom = this.mPageHeight - this.mBottomPadding;
                    } else {
                        bottom = top + tl.mHeight;
                    }
                }
                lineRect.set(left, top, right, bottom);
                if (lineRect.contains(x, y)) {
                    this.mSelectBitmap = this.mParser.getOriginalImage(tp.getImageHref());
                    this.mSelectBitmapRect = new Rect((int) left, (int) top, (int) right, (int) bottom);
                    this.mSelectBitmapIsClip = tp.isClip();
                    return 1;
                }
            }
            // Walks the line's units left to right, adding each width plus the word gap, so unitX
            // is the left edge of the current unit.
            float unitX = tl.mLeft + xoffset;
            int count = tp.getWordUnitCount();
            for (int j = tl.mStart; j <= tl.mEnd && j < count; j++) {
                WordUnit wordUnit = tp.getWordUnit(j);
                if (wordUnit.mIsWord) {
                    unitX += wordUnit.mWidth;
                    unitX += tl.mWordGap;
                } else {
                    RectF rect = new RectF();
                    rect.set(unitX, tl.mTop, wordUnit.mWidth + unitX, tl.mTop + tl.mHeight);
                    if (rect.contains(x, y)) {
                        this.mCommentContent = tp.getCommentContent(wordUnit.mCommentIndex);
                        this.mCommentRect = new Rect();
                        // The hit rectangle is the icon's size, centred vertically in the line the
                        // way drawPage draws it.
                        int top2 = (int) (tl.mTop + ((tl.mHeight - this.mCommentBitmap.getHeight()) / 2.0f));
                        this.mCommentRect.set((int) unitX, top2, (int) (wordUnit.mWidth + unitX), this.mCommentBitmap.getHeight() + top2);
                        return 0;
                    }
                    unitX += wordUnit.mWidth;
                    unitX += tl.mWordGap;
                }
            }
        }
        return ret;
    }

    @Override // com.netease.pris.book.manager.BookPageFactoryImpl
    public String getCommentContent() {
        return this.mCommentContent;
    }

    @Override // com.netease.pris.book.manager.BookPageFactoryImpl
    public Rect getCommentRect() {
        return this.mCommentRect;
    }

    @Override // com.netease.pris.book.manager.BookPageFactoryImpl
    public void clearComment() {
        this.mCommentContent = null;
        this.mCommentRect = null;
        this.mSelectBitmapIsClip = false;
    }

    @Override // com.netease.pris.book.manager.BookPageFactoryImpl
    public Bitmap getSelectBitmap() {
        return this.mSelectBitmap;
    }

    @Override // com.netease.pris.book.manager.BookPageFactoryImpl
    public void clearSelectBitmap() {
        this.mSelectBitmap = null;
        this.mSelectBitmapRect = null;
    }

    @Override // com.netease.pris.book.manager.BookPageFactoryImpl
    public Rect getSelectBitmapRect() {
        return this.mSelectBitmapRect;
    }

    @Override // com.netease.pris.book.manager.BookPageFactoryImpl
    public boolean isSelectBitmapClip() {
        return this.mSelectBitmapIsClip;
    }

    /**
     * Overall fraction of the book: chapter index over chapter count, plus the page's position
     * within its chapter divided by the same count. For example, 20 chapters, chapter 5 and an
     * in-chapter position of 0.5 give 0.25 + 0.025 = 0.275.
     */
    public float getPercentage(PageInfo pi) {
        PageInfo pi2;
        float res = 0.0f;
        if (pi == null) {
            pi2 = this.mCurDoublePageInfo.mLeftPage;
        } else {
            pi2 = pi;
        }
        if (pi2.isValid()) {
            res = ((float) pi2.getTopTc().getChapterIndex() / this.mParser.getChapterSize()) + (pi2.getPercentage() / this.mParser.getChapterSize());
        }
        return res;
    }

    @Override // com.netease.pris.book.manager.BookPageFactoryImpl
    public float getPercentage() {
        return getPercentage(null);
    }

    /**
     * Same formula for a paragraph and word position, used for search results.
     */
    public float getPercentage(TextChapter chapter, int paragraph, int word) {
        float res = (float) chapter.getChapterIndex() / this.mParser.getChapterSize();
        return res + (chapter.getPercentage(paragraph, word) / this.mParser.getChapterSize());
    }

    @Override // com.netease.pris.book.manager.BookPageFactoryImpl
    public boolean isFirstPage() {
        // No valid spread also counts as the first page.
        if (!this.mCurDoublePageInfo.isValid() || (this.mCurDoublePageInfo.getLeftTopChapterIndex() == 0 && this.mCurDoublePageInfo.isFirstPage())) {
            return true;
        }
        return false;
    }

    @Override // com.netease.pris.book.manager.BookPageFactoryImpl
    public boolean isLastPage() {
        boolean res = true;
        if (this.mCurDoublePageInfo.isValid()) {
            if (this.mOrientation != 2) {
                // In portrait, the last page means the left page's bottom chapter is the final
                // spine chapter and the page ends that chapter.
                if (this.mCurDoublePageInfo.mLeftPage.getBottomTc().getChapterIndex() != this.mParser.getChapterSize() - 1 || !this.mCurDoublePageInfo.mLeftPage.isLastPage()) {
                    res = false;
                }
            } else if (!this.mCurDoublePageInfo.mRightPage.isValid() || (this.mCurDoublePageInfo.getRightTopChapterIndex() == this.mParser.getChapterSize() - 1 && this.mCurDoublePageInfo.isLastPage())) {
                res = true;
            } else {
                res = false;
            }
        }
        return res;
    }

	/**
	 * Makes sure the previous spread exists and draws it when a canvas is given. Returns false
	 * only when nothing precedes the current page. If the slot already differs from the current
	 * spread it is drawn as is. Otherwise it is built backwards from the line before the current
	 * top, or from the previous chapter's last line when the current page starts its chapter. The
	 * chapter before it is then preloaded.
	 */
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
						tc = loadChapter(mParser.getPreSpineNavPoint(tc.getChapterIndex()), false, false);
						if(tc == null){
							return false;
						}
						paragraph = tc.getParagraphCount()-1;
						line = tc.getParagraph(paragraph).getLineCount()-1;
							
					}else{
						// Steps back one line, crossing into the previous paragraph's last line
						// when the current line is the first of its paragraph.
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
				// Landscape builds the right page of the previous spread first, ending just before
				// the current left page.
				getPrePageInfo(tc, mPreDoublePageInfo.mRightPage, paragraph, line, mPageContentHeight,(mParser.getChapterType() == 0));
				
				// The left slot is reset so the isValid check below can tell whether the
				// no-previous-chapter branch already filled it.
				mPreDoublePageInfo.mLeftPage.reset();
				pi = mPreDoublePageInfo.mRightPage;
				tc = pi.getTopTc();
				paragraph = pi.getTopLine().mParagraph;
				line = pi.getTopLine().mIndex;
				if(pi.isFirstPage()){
					tc = loadChapter(mParser.getPreSpineNavPoint(tc.getChapterIndex()), false, false);
					if(tc == null){
						// At the start of the book, the left page is laid out forward from the
						// chapter start, which can overlap the right page.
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
				if(!mPreDoublePageInfo.mLeftPage.isValid()){
					getPrePageInfo(tc, mPreDoublePageInfo.mLeftPage, paragraph, line, 
						mPageContentHeight,
						mParser.getChapterType() == 0);
				}
				// When the two pages overlap, the right page is rebuilt to follow the left page,
				// so the spread stays continuous at the book start.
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

	/**
	 * Turns back one page: the current spread becomes the next one and the previous becomes
	 * current. The previous is built first if it was unbuilt, and getPrePage then prepares the new
	 * previous. Returns false at the start of the book.
	 */
	@Override
	public boolean prePage() {
		boolean ret = false;
		if(mOrientation != Configuration.ORIENTATION_LANDSCAPE){
			if(mCurDoublePageInfo.mLeftPage.equals(mPreDoublePageInfo.mLeftPage)){
				if(!getPrePage(null)){
					return ret;
				}
			}	
			
			mNextDoublePageInfo.mLeftPage.assign(mCurDoublePageInfo.mLeftPage);
			mCurDoublePageInfo.mLeftPage.assign(mPreDoublePageInfo.mLeftPage);
			
			if(mCurSearchInfo != null){
				mSearchTurnCount--;
			}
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

	/**
	 * Mirror of getPrePage. In landscape, the left page continues after the current right page and
	 * the right page after that; the right slot is reset when the book ends between them. Returns
	 * false when the current right page is invalid or no next chapter exists.
	 */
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
	 

	/**
	 * Turns forward one page, the mirror of prePage. Returns false at the end of the book.
	 */
	@Override
	public boolean nextPage() {
		boolean ret = false;
		if(mOrientation != Configuration.ORIENTATION_LANDSCAPE){
			if(mCurDoublePageInfo.mLeftPage.equals(mNextDoublePageInfo.mLeftPage)){
				if(!getNextPage(null)){
					return ret;
				}
			}	
			
			mPreDoublePageInfo.mLeftPage.assign(mCurDoublePageInfo.mLeftPage);
			mCurDoublePageInfo.mLeftPage.assign(mNextDoublePageInfo.mLeftPage);
			
			if(mCurSearchInfo != null){
				mSearchTurnCount++;
			}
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
	
    /**
     * Chapters are keyed by chapter id; null is ignored.
     */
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
     * Empties the cache and keeps only the listed chapters.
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
	 * Returns a laid-out chapter, from the cache unless reLoad is set. In async mode it only
	 * starts a background load, at most one per chapter id, and returns null unless the chapter
	 * was cached. The sync path parses with the placeholder fallback, lays out, caches, and unmaps
	 * any pending task for the id, so that task's later result is recycled. Any error gives null.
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
	
	/**
	 * Places the lines of one page vertically from the top padding. If the unused height is
	 * positive but smaller than one base line plus line space, it is shared evenly among the gaps.
	 * For example, a content height of 1000 with lines totalling 970 and a threshold of 45 leaves
	 * 30, or about 3.3 extra after each of 10 lines.
	 */
	private void calcLineSpace(List<TextLine> lineList){
		float height = 0;
		for(int i=0;i<lineList.size();i++){
			TextLine tl = lineList.get(i);
			height += tl.mHeight;
			// The last line's bottom gap is left out, since nothing follows it on the page.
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
	

	/**
	 * True when the page under x is not a text page (type not 0), which also includes title pages.
	 * In portrait x and y are not used.
	 */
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
	 * True when a local-failure page (type 3) shows and the tap falls in its left button. Like the
	 * other button tests, it uses the rectangles from the last drawSpecialPage call.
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

	/**
	 * The left button on a not-downloaded page (type 2) is the re-download button.
	 */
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

	/**
	 * The landscape right-page counterpart, using the right page's left button rectangle.
	 */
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
	
	/**
	 * The left button on an unpaid VIP page (type 1) is the buy button.
	 */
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
	

	/**
	 * The right button on any special page is the jump-to-readable-chapter label added last by
	 * generateSpecialPage.
	 */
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

	/**
	 * Maps the left page's top chapter and paragraph back to the TOC entry that covers them,
	 * returning its id or null.
	 */
	@Override
	public String getCurrentTocChapterId() {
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
	/**
	 * Chapter of the left page's top line; the right-page getters below return null or -1 outside
	 * landscape.
	 */
	public String getCurrentLeftChapterId() {

	    return mCurDoublePageInfo.getLeftTopChapterId();
	}
	public int getCurrentLeftChapterIndex() {

	    return mCurDoublePageInfo.getLeftTopChapterIndex();
	}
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

    /**
     * Walks the spine forward or backward from the shown chapters and stops at the first chapter
     * that parses as text (type 0). Uncached chapters are parsed without placeholders. When one is
     * found it is cached, laid out, given its tags, and opened at its start. Returns true only
     * when a jump happened. Portrait searches forward from the left page's bottom chapter;
     * landscape searches from the left page's top chapter.
     */
    @Override
    public boolean goToReadableChapter(boolean forward) {
        boolean result = false;
        TextChapter tc = null;
        try {
            if (mOrientation != Configuration.ORIENTATION_LANDSCAPE
                    && mCurDoublePageInfo.isValid()
            ) {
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
                if (tc != null && tc.getType() == 0) {
                    // Tags are cleared before loadBookTags adds them, so a chapter taken from the
                    // cache does not get its tags twice.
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
            Log.e("BookPageFactory", "goToReadableChapter error : " + e.getMessage());
        }
        return result;
    }

    /**
     * Draws the current page or spread; any exception while drawing is logged and ignored.
     */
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

    /**
     * Single-page draw: background, the page across the full content width, then the selection
     * cursors on top.
     */
    private void onDraw(Canvas canvas, PageInfo pi, DoublePageInfo aDoublePageInfo) {

        if (canvas != null) {
            if (pi == null) {
                pi = mCurDoublePageInfo.mLeftPage;
                aDoublePageInfo = mCurDoublePageInfo;
            }

            drawBackgroud(canvas);

            float y = mLeftPadding;
            float contentWidth = mPageContentWidth;
            drawPage(canvas, pi, KSINGLEPAGE, y, contentWidth, aDoublePageInfo);
            drawTagCursor(canvas);
        }

    }

    /**
     * Spread draw. The right page starts at left padding + column + 2 * middle padding. For
     * example, width 1200, paddings 40 and middle 20 give a column of 540 and a right x of 620;
     * with equal side paddings this matches the mPageWidth / 2 + mMiddlePadding offset the hit
     * tests use.
     */
    private void onDraw(Canvas canvas, DoublePageInfo aDoublePageInfo) {

        if (canvas != null) {
            if (aDoublePageInfo == null) {
                aDoublePageInfo = mCurDoublePageInfo;
            }

            drawBackgroud(canvas);

            if (!aDoublePageInfo.isValid()) {
                return;
            }

            float x = mLeftPadding;
            float contentWidth = (mPageContentWidth - mMiddlePadding * 2) / 2;

            drawPage(canvas, aDoublePageInfo.mLeftPage, KLEFTPAGE, x, contentWidth, aDoublePageInfo);

            x = mLeftPadding + contentWidth + mMiddlePadding * 2;
            drawPage(canvas, aDoublePageInfo.mRightPage, KRIGHTPAGE, x, contentWidth, aDoublePageInfo);
            drawTagCursor(canvas);
        }

    }

    /**
     * Tiles the page backgrounds; the drawables must be BitmapDrawables for the cast and tile
     * mode. Portrait fills the screen with the left background. Landscape puts the left background
     * on the left half and the right one on the right half, with the spine line centred on the
     * screen; if there is no left background, the right one fills the screen.
     */
    private void drawBackgroud(Canvas canvas) {
        if (canvas != null) {
            if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
                boolean needSameBg = false;
                if (needSameBg) {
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
                    // A zero intrinsic width would give empty bounds, so the line is given at
                    // least 2 pixels.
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
     * Draws one page at column x. Text pages draw in order: line tops, paragraph backgrounds,
     * tags, search highlight, then text, so the highlights sit behind the glyphs. The status line
     * follows unless the page is a full-page image. Type 4 goes to drawTitlePage, and every other
     * type to drawSpecialPage.
     */
    private void drawPage(Canvas canvas, PageInfo pi, int pageType, float x, float pageContentWidth,
                          DoublePageInfo aDoublePageInfo) {
        
        if (!pi.isValid()) {
            return;
        }

        if (pi.getType() == 0) {

            List<TextLine> lineList = pi.getPageLines();

            if (lineList != null && lineList.size() > 0) {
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
                            // Zero-height lines come from empty paragraphs and have nothing to
                            // draw.
                            if (tl.mHeight > 0) {
                                float lx = x + tl.mLeft;
                                float ly = tl.mTop + tl.mHeight;
                                for (int j = 0; j < tl.mEnd - tl.mStart + 1; ++j) {
                                    WordUnit wordUnit = tp.getWordUnit(tl.mStart + j);
                                    if (wordUnit.mIsWord) {
                                        // Units are drawn one at a time so each one can take the
                                        // justification gap; the baseline is the line's bottom
                                        // minus its descent.
                                        canvas.drawText(String.valueOf(wordUnit.mWord), lx, ly - tl.mDescent, mPaint);
                                        lx += wordUnit.mWidth;
                                        lx += tl.mWordGap;
                                    } else {
                                        float top = tl.mTop + (tl.mHeight - mCommentBitmap.getHeight()) / 2F;
                                        canvas.drawBitmap(mCommentBitmap, lx, top, null);
                                        lx += wordUnit.mWidth;
                                        lx += tl.mWordGap;
                                    }
                                }
                                // Decoration codes: 2 underline at the line bottom, 4 overline at
                                // its top, 8 strike-through at mid-height.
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
                                    float lineEndX = tl.mLeft + x + tl.mWidth;
                                    Paint p = new Paint();
                                    p.setColor(Color.BLACK);
                                    canvas.drawLine(lineStartX, lineY, lineEndX, lineEndY, p);
                                }

                                // draw list dot
                                if (tp.getType() == 38 && tl.mIsFirstLine) {
                                    // The dot sits in the indent that layoutAlignLeft leaves on a
                                    // list item's first line, vertically centred.
                                    float lixoff = tl.mLeft + x - mLiDotBitmapWidth * 2;
                                    float liyoff = tl.mTop + (tl.mHeight - mLiDotBitmap.getHeight()) / 2F;
                                    canvas.drawBitmap(mLiDotBitmap, lixoff, liyoff, null);
                                }
                            }
                            break;
                        case 10: {
                            if (tl.mHeight > 0) {

                                // Inline image: its height is clipped at the content bottom and
                                // the bitmap is scaled to that height, then centred in the column.
                                // The scaled width is kept in mActualImageWidth for
                                // checkClickCommentOrPicture. The bitmap is cached on the
                                // paragraph and decoded again if it was recycled.
                                if (!tp.isImagePage()) {
                                    Matrix matrix = new Matrix();
                                    float ly = tl.mTop;
                                    float lx = x + tl.mLeft;
                                    float nh = tl.mHeight;
                                    if (ly + nh > mPageHeight - mBottomPadding) {
                                        nh = mPageHeight - mBottomPadding - ly;
                                    }
                                    Bitmap bmp = tp.getBitmap();
                                    if (bmp == null || bmp.isRecycled()) {
                                        bmp = loadBitmap(tp.getImageHref(), tl.mWidth, tl.mHeight);
                                        if (bmp != null) {
                                            tp.setBitmap(bmp);
                                        }
                                    }
                                    if (bmp != null) {
                                        float scale = nh / bmp.getHeight();
                                        float nw = bmp.getWidth() * scale;
                                        tl.mActualImageWidth = nw;
                                        matrix.postScale(scale, scale);
                                        lx += (pageContentWidth - nw) / 2F;
                                        matrix.postTranslate((int) lx, (int) ly);
                                        canvas.drawBitmap(bmp, matrix, null);
                                    }

                                } else {
                                    // A full-page image fits the screen width, or the screen
                                    // height when it is too tall. For example, a 1000x2000 image
                                    // on a 1080x1920 screen gives ph = 2160, which is over 1920,
                                    // so it is shown at 960x1920 and centred.
                                    Bitmap bmp = tp.getBitmap();
                                    if (bmp == null || bmp.isRecycled()) {
                                        Bitmap tempbp;
                                        tempbp = mParser.getOriginalImage(tp.getImageHref());
                                        if (tempbp != null) {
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
                                            bmp = getThumImage(tempbp, (int) newWidth, (int) newHeight);
                                            if (bmp != null) {
                                                tp.setBitmap(bmp);
                                                tl.mActualImageWidth = newWidth;
                                                tl.mActualImageHeight = newHeight;
                                            }
                                        }
                                    }
                                    if (bmp != null) {
                                        Matrix matrix = new Matrix();
                                        float loffx = (mPageWidth - tl.mActualImageWidth) / 2f;
                                        float loffy = (mPageHeight - tl.mActualImageHeight) / 2f;

                                        int offx = (int) loffx;
                                        int offy = (int) loffy;

                                        // center the image on the page
                                        matrix.postTranslate(offx, offy);
                                        canvas.drawBitmap(bmp, matrix, null);
                                    }
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                
                // Only the first line decides whether the page is a full-page image, since such an
                // image always takes a page alone.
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

    /**
     * Draws a title page as a coloured band starting a quarter of the way down the screen. The
     * band's height is the top padding, the line heights, the gaps between lines and the bottom
     * padding; for example, two 40-high lines with paddings 30 and a gap of 10 give 150. Each
     * line's baseline is its running bottom minus descent.
     */
    private void drawTitlePage(Canvas canvas, PageInfo pi, int pageType) {
        List<TextLine> lineList = pi.getPageLines();

        float x = 0;
        float p = mPageHeight / 4;
        float w = mPageWidth;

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

    /**
     * Draws a placeholder page inside the column chosen by page type. Title lines (type 31) stack
     * down from the top padding and message lines (type 0) from 199 dp, all centred. The last two
     * lines become buttons 110 dp and 154 dp wide, 42 dp tall and 15 dp apart, centred as a pair
     * 48 dp below the message. The button rectangles are stored for the click tests. Errors, such
     * as a page with too few lines, are logged.
     */
    private void drawSpecialPage(Canvas canvas, PageInfo pi, int pageType) {
        float x = 0;
        float w = 0;

        RectF leftRect = null;
        RectF rightRect = null;
        boolean leftPress = false;
        boolean rightPress = false;

        switch (pageType) {
            case KSINGLEPAGE:
                x = 0;
                w = mPageWidth;

                leftRect = mLeftLeftBtnRect;
                rightRect = mLeftRightBtnRect;

                leftPress = mLeftLeftBtnPressed;
                rightPress = mLeftRightBtnPressed;

                break;
            case KLEFTPAGE:
                x = 0;
                w = mPageWidth / 2;

                leftRect = mLeftLeftBtnRect;
                rightRect = mLeftRightBtnRect;

                leftPress = mLeftLeftBtnPressed;
                rightPress = mLeftRightBtnPressed;

                break;
            case KRIGHTPAGE:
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

            TextLine tl = lineList.get(lineList.size() - 3);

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
                if (tp.getType() == 31) {
                    hy += tl.mHeight;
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
            tl.mWidth = dip2px(mContext, 110);
            tl.mHeight = dip2px(mContext, 42);

            i++;

            TextLine rtl = lineList.get(i);
            TextParagraph rtp = rtl.mTc.getParagraph(rtl.mParagraph);
            rtl.mWidth = dip2px(mContext, 154);
            rtl.mHeight = dip2px(mContext, 42);

            float p = dip2px(mContext, 15);

            float tw = tl.mWidth + rtl.mWidth + p;

            float by = ry + dip2px(mContext, 48);

            float bx = x + (w - tw) / 2;

            float left = bx;
            float right = left + tl.mWidth;
            float top = by;
            float bottom = top + tl.mHeight;

            //draw guide button
            leftRect.set(left, top, right, bottom);

            // The label baseline is 6 dp below the button's vertical centre.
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
            float returnWidthCenter = (left + right) / 2F;
            canvas.drawText(rtp.getContent(), returnWidthCenter, hright, mPaint);

            // The paint is restored to the base colour and left alignment for the text pages drawn
            // after this one.
            mPaint.setColor(mTextColor);
            mPaint.setTextAlign(Paint.Align.LEFT);

        } catch (Exception e) {
            Log.e("BookPageFactory", "drawSpecialPage err = " + e.getMessage());
        }
    }

    /**
     * Saved tags are drawn first and the current tag last, so it sits on top and its rectangles
     * are collected for the cursors.
     */
    private void drawTags(Canvas canvas, PageInfo pageInfo, int pageType) {
        List<BookTag> tags = pageInfo.getBookTags();
        if (tags != null) {
            for (BookTag tag : tags) {
                if (tag != mTagInfo)
                    drawTag(canvas, pageInfo, tag, false, pageType);
            }
        }
        if (mTagInfo != null) {
            drawTag(canvas, pageInfo, mTagInfo, true, pageType);
        }
    }

    /**
     * Highlights one tag on a page. Each line is trimmed at the tag's begin and end units, filled
     * with the mark colour when the tag has note text and the highlight colour otherwise, and the
     * note icon is drawn beside the first line. For the current tag, the rectangles are stored and
     * the cursors placed at the first rectangle's top-left and below the last rectangle's
     * bottom-right. The right page does not clear the rectangles, so a selection spanning a spread
     * keeps both pages' parts.
     */
    private void drawTag(Canvas canvas, PageInfo pageInfo, BookTag bookTag, boolean is_current_tag, int pageType) {

        if (bookTag == null || pageInfo == null)
            return;

        float xoffset = 0;
        int iconx = 0;

        /* 页面类型：0 单页，1 左页，2 右页 */
        switch (pageType) {
            case KSINGLEPAGE:
                if (is_current_tag)
                    mMarkRects.clear();
                xoffset = mLeftPadding;
                iconx = (int) (mPageWidth - mRightPadding / 2 - mMarkIcon.getIntrinsicWidth() / 2);
                break;
            case KLEFTPAGE:
                if (is_current_tag)
                    mMarkRects.clear();
                xoffset = mLeftPadding;
                iconx = (int) (mPageWidth / 2 - mMiddlePadding / 2 - mMarkIcon.getIntrinsicWidth() / 2);
                break;
            case KRIGHTPAGE:
                xoffset = mPageWidth / 2 + mMiddlePadding;
                iconx = (int) (mPageWidth - mRightPadding / 2 - mMarkIcon.getIntrinsicWidth() / 2);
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
            float y_top = line.mTop + 1;
            float y_bottom = y_top + line.mHeight - 1;

            if (bookTag.mBeginParagraph == line.mParagraph) {
                // Moves the left edge past the units before the tag's first unit, as drawSearch
                // does for a hit.
                if (bookTag.mUnitBegin > line.mStart) {
                    for (int k = 0; k < bookTag.mUnitBegin - line.mStart; k++) {
                        x_left += paragraph.getWordUnit(line.mStart + k).mWidth;
                        x_left += line.mWordGap;
                    }
                }
            }

            if (bookTag.mEndParagraph == line.mParagraph) {
                if (bookTag.mUnitEnd < line.mEnd) {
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

            if (i == 0 && bookTag.mMarkText != null && bookTag.mMarkText.length() > 0) {
                mMarkIcon.setBounds(iconx, (int) y_top, mMarkIcon.getIntrinsicWidth() + iconx, (int) y_top + mMarkIcon.getIntrinsicHeight());
                mMarkIcon.draw(canvas);
            }
        }

        if (is_current_tag && mMarkRects.size() > 0) {
            RectF first = mMarkRects.get(0);
            RectF last = mMarkRects.get(mMarkRects.size() - 1);
            // The cursors are only moved when the selection has width or spans more than one line.
            if (first.left != last.right || first.top != last.top) {
                int w = mLeftCursor.getIntrinsicWidth();
                int h = mLeftCursor.getIntrinsicHeight();
                mLeftCursor.setBounds((int) first.left - w / 2, (int) first.top, (int) first.left + w / 2, (int) first.top + h);
                mRightCursor.setBounds((int) last.right - w / 2, (int) last.bottom, (int) last.right + w / 2, (int) last.bottom + h);
            }
        }
    }

    /**
     * Cursors are shown only for a fresh selection, not while an existing tag is being edited.
     */
    private void drawTagCursor(Canvas canvas) {
        if (mTagInfo == null)
            return;
        if (!mEditTagInfo) {
            mLeftCursor.draw(canvas);
            mRightCursor.draw(canvas);
        }
    }

    /**
     * Fills each paragraph's CSS background across the full column, from its first visible line's
     * top to its last line's bottom, grouping consecutive lines that share a paragraph. Expects at
     * least one line, which drawPage ensures.
     */
    private void drawTPBackground(Canvas canvas, List<TextLine> lines, int pageType) {
        float xoffset = 0;
        float width = 0;
        /* 页面类型：0 单页，1 左页，2 右页 */
        switch (pageType) {
            case KSINGLEPAGE:
                xoffset = mLeftPadding;
                width = mPageContentWidth;
                break;
            case KLEFTPAGE:
                xoffset = mLeftPadding;
                width = (mPageContentWidth - 2 * mMiddlePadding) / 2;
                break;
            case KRIGHTPAGE:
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

        paint.setColor(tp.getCssStyle().getBackgroundColor());
        canvas.drawRect(xoffset, begin_line.mTop, xoffset + width, end_line.mTop + end_line.mHeight, paint);
    }

    /**
     * Decides whether a touch is on the selection. The left cursor's area is widened by half its
     * width on each side and half its height upward; the right cursor's is widened sideways and
     * downward. For example, a 40x60 left cursor at (100,200)-(140,260) accepts
     * (80,170)-(160,260). Otherwise any highlighted rectangle, grown 2 pixels up and down, counts.
     * The drag flags are set to match the part that was hit.
     */
    @Override
    public boolean checkInMarkArea(float x, float y) {
        if (mMarkRects.size() > 0) {
            Rect rect;

            rect = new Rect(mLeftCursor.getBounds());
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

            rect = new Rect(mRightCursor.getBounds());

            rect.left -= w / 2;
            rect.right += w / 2;
            rect.bottom += h / 2;

            if (rect.contains((int) x, (int) y)) {
                mLeftCursorMove = false;
                mRightCursorMove = true;
                return true;
            }

            for (RectF m : mMarkRects) {
                RectF r = new RectF(m);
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
     * Bounding rectangle of all highlighted line rectangles, extended down to include the right
     * cursor while it is shown. Empty when nothing is marked.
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
     * Finds the saved tag under a touch on the page at x. A band in the side margin next to a
     * noted tag's first line, reaching half a line above and below, returns 3. The tag's own text
     * rectangles return 2. Either hit makes that tag the one being edited; 0 means nothing was
     * hit.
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

        // Line tops are refreshed first so the rectangles match what was last drawn.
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

                if (i == 0 && tag.mMarkText != null && tag.mMarkText.length() > 0) {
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
				case KSINGLEPAGE:
					x = mLeftPadding;
					w = mPageContentWidth;
					break;
				case KLEFTPAGE:
					x = mLeftPadding;
					w = mPageContentWidth / 2 - mMiddlePadding;
					break;
				case KRIGHTPAGE:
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
				case KSINGLEPAGE:
				case KRIGHTPAGE:
					if (this.checkBookMarkByDoublePageInfo(doublePageInfo)) {
						need_show_mark = true;
					}
					if (need_show_mark) {
						/* 绘制书签图标 */
						Drawable bookMarkDrawable = mBookMarkIcon;
						int w2 = bookMarkDrawable.getIntrinsicWidth();
						int h2 = bookMarkDrawable.getIntrinsicHeight();
						int left = mPageWidth - w2;
						int top = 0;
						bookMarkDrawable.setBounds(left, top, left + w2, top + h2);
						bookMarkDrawable.draw(canvas);
					}
					break;
				case KLEFTPAGE:
					if (this.checkBookMarkByDoublePageInfo(doublePageInfo) && !doublePageInfo.mRightPage.isValid()) {
						need_show_mark = true;
					}
					if (need_show_mark) {
						/* 绘制书签图标 */
						Drawable drawable = mBookMarkIcon;
						int w2 = drawable.getIntrinsicWidth();
						int h2 = drawable.getIntrinsicHeight();
						int left = mPageWidth / 2 - w2;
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
				case KSINGLEPAGE:
					x = mPageWidth / 2;
					break;
				case KLEFTPAGE:
					x = mPageWidth / 4;
					break;
				case KRIGHTPAGE:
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
				case KSINGLEPAGE:
				case KRIGHTPAGE:
					if (this.checkBookMarkByDoublePageInfo(doublePageInfo)) {
						need_show_mark = true;
					}
					if (need_show_mark) {
						/* 绘制书签图标 */
						Drawable bookMarkDrawable = mBookMarkIcon;
						int w2 = bookMarkDrawable.getIntrinsicWidth();
						int h2 = bookMarkDrawable.getIntrinsicHeight();
						int left = mPageWidth - w2;
						int top = 0;
						bookMarkDrawable.setBounds(left, top, left + w2, top + h2);
						bookMarkDrawable.draw(canvas);
					}
					break;
				case KLEFTPAGE:
					if (this.checkBookMarkByDoublePageInfo(doublePageInfo) && !doublePageInfo.mRightPage.isValid()) {
						need_show_mark = true;
					}
					if (need_show_mark) {
						/* 绘制书签图标 */
						Drawable drawable = mBookMarkIcon;
						int w2 = drawable.getIntrinsicWidth();
						int h2 = drawable.getIntrinsicHeight();
						int left = mPageWidth / 2 - w2;
						int top = 0;
						drawable.setBounds(left, top, left + w2, top + h2);
						drawable.draw(canvas);
					}
					break;
				}
			}	
		} else {
			// Phone status line, vertically centred in the bottom padding band. For example,
			// height 1920, bottom padding 80, text height 30 and descent 7 give a baseline of
			// 1888. The percentage sits at the left padding, the battery against the right
			// padding, the time right-aligned 3 dp left of the battery fill, and the book title
			// centred in the space between.
			float x, y;

			x = mLeftPadding;
			y = mPageHeight - (mBottomPadding - mStateInfoHeight) / 2 - mInfoPaint.descent();

			boolean need_show_mark = false;

			/* 绘制文字 */
			mInfoPaint.setTextAlign(Paint.Align.LEFT);
			String text = String.format("%.2f%%", getPercentage(pageInfo) * 100);			
			canvas.drawText(text, x, y, mInfoPaint);

			/*
			 * 绘制电池框
			 * */
			int w = mBatteryBg.getIntrinsicWidth();
			int h = mBatteryBg.getIntrinsicHeight();
			int left = (int) (mPageWidth - mRightPadding - w);
			// Centres the battery icon in the bottom padding band; the fill starts 3 dp inside it
			// and is 14 dp wide when full.
			int top = (int) (mPageHeight - (mBottomPadding + h) / 2);

			mBatteryBg.setBounds(left, top, left + w, top + h);
			mBatteryBg.draw(canvas);

			/*
			 * 绘制电池电量图标
			 */
			left += dip2px(mContext, 3);

			int right = left + (int) (dip2px(mContext, 14) * mBatteryPercentage);

			mBatteryFg.setBounds(left, top, right, top + h);
			mBatteryFg.draw(canvas);

			Date d = new Date();
			SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
			String time = format.format(d);

			mInfoPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(time, left - dip2px(mContext, 3), y, mInfoPaint);

			if (BookModel.Instance().getBookTitle() != null) {
				String title;
				mInfoPaint.setTextAlign(Paint.Align.CENTER);
				float w1 = mInfoPaint.measureText(text);
				float w2 = w;
				float w3 = mInfoPaint.measureText(time);
				// Width left between the percentage text and the battery and time. The title is
				// centred in that gap, but its ellipsized length is set to 12 text sizes.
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
			if (need_show_mark) {
				/* 绘制书签图标 */
				Drawable drawable = mBookMarkIcon;
				int w1 = drawable.getIntrinsicWidth();
				int h1 = drawable.getIntrinsicHeight();
				left = mPageWidth - w1;
				top = 0;
				drawable.setBounds(left, top, left + w1, top + h1);
				drawable.draw(canvas);
			}
		}
    }


    /**
     * Long-press on a word. The page half under x is chosen in landscape, line tops are refreshed,
     * and the unit under the point is found. If an existing tag contains that unit, it becomes the
     * one being edited and 2 is returned. Otherwise a one-unit selection starts, with both cursor
     * flags set, and 1 is returned. Image lines and non-word units give 0.
     */
    @Override
    public int checkMarkPoint(float x, float y) {
        int ret = 0;
        if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (mCurDoublePageInfo.mLeftPage.isValid()) {
                float xoffset = mLeftPadding;
                List<TextLine> lineList = mCurDoublePageInfo.mLeftPage.getPageLines();
                RectF lineRect = new RectF();
                calcLineSpace(lineList);
                for (int i = 0; i < lineList.size(); i++) {
                    TextLine tl = lineList.get(i);
                    TextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
                    if (tp.getType() == 10) {
                        continue;
                    }
                    lineRect.set(tl.mLeft + xoffset, tl.mTop, tl.mLeft + xoffset + tl.mWidth, tl.mTop + tl.mHeight);
                    if (lineRect.contains(x, y)) {
                        WordUnit wordUnit = null;
                        int j = 0;
                        float tLeft = tl.mLeft + xoffset;
                        for (; j < tl.mEnd - tl.mStart + 1; j++) {
                            wordUnit = tp.getWordUnit(tl.mStart + j);
                            // A unit is chosen when x is left of its right edge plus the word gap.
                            // For example, with units 20 wide, a gap of 2 and the line starting at
                            // 40, x = 65 passes unit 0 (edge 62) and stops on unit 1 (edge 84).
                            if (x < tLeft + wordUnit.mWidth + tl.mWordGap) {
                                break;
                            }
                            tLeft += wordUnit.mWidth;
                            tLeft += tl.mWordGap;
                        }
                        // A point past the last unit takes the line's last unit.
                        if (j == tl.mEnd - tl.mStart + 1) {
                            j--;
                            wordUnit = tp.getWordUnit(tl.mEnd);
                        }
                        if (wordUnit.mIsWord) {
                            mTagInfo = new BookTag();
                            mTagInfo.mTagColor = mHighlightColor;
                            mTagInfo.mBeginChapterId = tl.mTc.getChapterId();
                            mTagInfo.mBeginChapterIndex = tl.mTc.getChapterIndex();
                            mTagInfo.mEndChapterId = mTagInfo.mBeginChapterId;
                            mTagInfo.mEndChapterIndex = mTagInfo.mBeginChapterIndex;
                            mTagInfo.mBeginParagraph = tl.mParagraph;
                            mTagInfo.mBeginWord = wordUnit.mWordIndex;
                            mTagInfo.mEndParagraph = tl.mParagraph;
                            mTagInfo.mEndWord = wordUnit.mWordIndex;
                            mTagInfo.mUnitBegin = tl.mStart + j;
                            mTagInfo.mUnitEnd = tl.mStart + j;
                            BookTag bt = mCurDoublePageInfo.mLeftPage.findOldTag(mTagInfo);
                            if (bt == null) {
                                ret = 1;
                                mEditTagInfo = false;
                                mLeftCursorMove = mRightCursorMove = true;
                            } else {
                                ret = 2;
                                mTagInfo = bt;
                                mEditTagInfo = true;
                            }
                            break;
                        }
                    }
                }
            }
        } else {
            if (mCurDoublePageInfo.isValid()) {
                PageInfo pi = null;
                float xoffset = 0;
                if (x < mPageWidth / 2) {
                    pi = mCurDoublePageInfo.mLeftPage;
                    xoffset = mLeftPadding;
                } else {
                    pi = mCurDoublePageInfo.mRightPage;
                    xoffset = mPageWidth / 2 + mMiddlePadding;
                }
                if (pi.isValid()) {
                    List<TextLine> lineList = pi.getPageLines();
                    RectF lineRect = new RectF();
                    calcLineSpace(lineList);
                    for (int i = 0; i < lineList.size(); i++) {
                        TextLine tl = lineList.get(i);
                        TextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
                        if (tp.getType() == 10) {
                            continue;
                        }
                        lineRect.set(tl.mLeft + xoffset, tl.mTop, tl.mLeft + xoffset + tl.mWidth, tl.mTop + tl.mHeight);
                        if (lineRect.contains(x, y)) {
                            WordUnit wordUnit = null;
                            int j = 0;
                            float tLeft = tl.mLeft + xoffset;
                            for (; j < tl.mEnd - tl.mStart + 1; j++) {
                                wordUnit = tp.getWordUnit(tl.mStart + j);
                                if (x < tLeft + wordUnit.mWidth + tl.mWordGap) {
                                    break;
                                }
                                tLeft += wordUnit.mWidth;
                                tLeft += tl.mWordGap;
                            }
                            if (j == tl.mEnd - tl.mStart + 1) {
                                j--;
                                wordUnit = tp.getWordUnit(tl.mEnd);
                            }
                            if (wordUnit.mIsWord) {
                                mTagInfo = new BookTag();
                                mTagInfo.mTagColor = mHighlightColor;
                                mTagInfo.mBeginChapterId = tl.mTc.getChapterId();
                                mTagInfo.mBeginChapterIndex = tl.mTc.getChapterIndex();
                                mTagInfo.mEndChapterId = mTagInfo.mBeginChapterId;
                                mTagInfo.mEndChapterIndex = mTagInfo.mBeginChapterIndex;
                                mTagInfo.mBeginParagraph = tl.mParagraph;
                                mTagInfo.mBeginWord = wordUnit.mWordIndex;
                                mTagInfo.mEndParagraph = tl.mParagraph;
                                mTagInfo.mEndWord = wordUnit.mWordIndex;
                                mTagInfo.mUnitBegin = tl.mStart + j;
                                mTagInfo.mUnitEnd = tl.mStart + j;
                                BookTag bt = pi.findOldTag(mTagInfo);
                                if (bt == null) {
                                    ret = 1;
                                    mEditTagInfo = false;
                                    mLeftCursorMove = mRightCursorMove = true;
                                } else {
                                    ret = 2;
                                    mTagInfo = bt;
                                    mEditTagInfo = true;
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Uses the same word hit test as checkMarkPoint and leaves a one-unit selection in mTagInfo.
     * Returns the run of ASCII letters around the touched unit, or "" when the touch misses text
     * or lands on a non-letter.
     */
    @Override
    public String aotuExtractContent(float x, float y) {
        if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (mCurDoublePageInfo.mLeftPage.isValid()) {
                float xoffset = mLeftPadding;
                List<TextLine> lineList = mCurDoublePageInfo.mLeftPage.getPageLines();
                RectF lineRect = new RectF();
                calcLineSpace(lineList);
                for (int i = 0; i < lineList.size(); i++) {
                    TextLine tl = lineList.get(i);
                    TextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
                    if (tp.getType() == 10) {
                        continue;
                    }
                    lineRect.set(tl.mLeft + xoffset, tl.mTop, tl.mLeft + xoffset + tl.mWidth, tl.mTop + tl.mHeight);
                    if (lineRect.contains(x, y)) {
                        WordUnit wordUnit = null;
                        int j = 0;
                        float tLeft = tl.mLeft + xoffset;
                        for (; j < tl.mEnd - tl.mStart + 1; j++) {
                            wordUnit = tp.getWordUnit(tl.mStart + j);
                            if (x < tLeft + wordUnit.mWidth + tl.mWordGap) {
                                break;
                            }
                            tLeft += wordUnit.mWidth;
                            tLeft += tl.mWordGap;
                        }
                        if (j == tl.mEnd - tl.mStart + 1) {
                            j--;
                            wordUnit = tp.getWordUnit(tl.mEnd);
                        }
                        if (wordUnit.mIsWord) {
                            mTagInfo = new BookTag();
                            mTagInfo.mTagColor = mHighlightColor;
                            mTagInfo.mBeginChapterId = tl.mTc.getChapterId();
                            mTagInfo.mBeginChapterIndex = tl.mTc.getChapterIndex();
                            mTagInfo.mEndChapterId = mTagInfo.mBeginChapterId;
                            mTagInfo.mEndChapterIndex = mTagInfo.mBeginChapterIndex;
                            mTagInfo.mBeginParagraph = tl.mParagraph;
                            mTagInfo.mBeginWord = wordUnit.mWordIndex;
                            mTagInfo.mEndParagraph = tl.mParagraph;
                            mTagInfo.mEndWord = wordUnit.mWordIndex;
                            mTagInfo.mUnitBegin = tl.mStart + j;
                            mTagInfo.mUnitEnd = tl.mStart + j;
                            return extractLetterContent(tp, mTagInfo.mUnitBegin);
                        }
                    }
                }
            }
        } else {
            if (mCurDoublePageInfo.isValid()) {
                PageInfo pi = null;
                float xoffset = 0;
                if (x < mPageWidth / 2) {
                    pi = mCurDoublePageInfo.mLeftPage;
                    xoffset = mLeftPadding;
                } else {
                    pi = mCurDoublePageInfo.mRightPage;
                    xoffset = mPageWidth / 2 + mMiddlePadding;
                }
                if (pi.isValid()) {
                    List<TextLine> lineList = pi.getPageLines();
                    RectF lineRect = new RectF();
                    calcLineSpace(lineList);
                    for (int i = 0; i < lineList.size(); i++) {
                        TextLine tl = lineList.get(i);
                        TextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
                        if (tp.getType() == 10) {
                            continue;
                        }
                        lineRect.set(tl.mLeft + xoffset, tl.mTop, tl.mLeft + xoffset + tl.mWidth, tl.mTop + tl.mHeight);
                        if (lineRect.contains(x, y)) {
                            WordUnit wordUnit = null;
                            int j = 0;
                            float tLeft = tl.mLeft + xoffset;
                            for (; j < tl.mEnd - tl.mStart + 1; j++) {
                                wordUnit = tp.getWordUnit(tl.mStart + j);
                                if (x < tLeft + wordUnit.mWidth + tl.mWordGap) {
                                    break;
                                }
                                tLeft += wordUnit.mWidth;
                                tLeft += tl.mWordGap;
                            }
                            if (j == tl.mEnd - tl.mStart + 1) {
                                j--;
                                wordUnit = tp.getWordUnit(tl.mEnd);
                            }
                            if (wordUnit.mIsWord) {
                                mTagInfo = new BookTag();
                                mTagInfo.mTagColor = mHighlightColor;
                                mTagInfo.mBeginChapterId = tl.mTc.getChapterId();
                                mTagInfo.mBeginChapterIndex = tl.mTc.getChapterIndex();
                                mTagInfo.mEndChapterId = mTagInfo.mBeginChapterId;
                                mTagInfo.mEndChapterIndex = mTagInfo.mBeginChapterIndex;
                                mTagInfo.mBeginParagraph = tl.mParagraph;
                                mTagInfo.mBeginWord = wordUnit.mWordIndex;
                                mTagInfo.mEndParagraph = tl.mParagraph;
                                mTagInfo.mEndWord = wordUnit.mWordIndex;
                                mTagInfo.mUnitBegin = tl.mStart + j;
                                mTagInfo.mUnitEnd = tl.mStart + j;
                                return extractLetterContent(tp, mTagInfo.mUnitBegin);
                            }
                        }
                    }
                }
            }
        }
        return "";
    }


    /**
     * Grows the run left and then right from the touched unit while the units are ASCII letters.
     * For example, touching the 'l' in "say hello!" gives "hello". Any error gives "".
     */
    private String extractLetterContent(TextParagraph tp, int mBeginWord) {
        try {
            StringBuilder content = new StringBuilder();
            int i = mBeginWord;
            if (null != tp) {
                WordUnit letterSelf = tp.getWordUnit(mBeginWord);
                if (!letterSelf.mIsWord || !isLetter(letterSelf.mWord)) {
                    return "";
                }
                int begin = mBeginWord;
                int end = mBeginWord;
                for (; i >= 0; i--) {
                    WordUnit letter = tp.getWordUnit(i);
                    if (!letter.mIsWord || !isLetter(letter.mWord)) {
                        break;
                    }
                    begin = i;
                }
                // The forward walk stops at the last unit or at the first non-letter, and end
                // keeps the last letter seen.
                for (i = mBeginWord; i < tp.getWordUnitCount(); i++) {
                    WordUnit letter = tp.getWordUnit(i);
                    if (!letter.mIsWord || !isLetter(letter.mWord)) {
                        break;
                    }
                    end = i;
                }
                for (i = begin; i <= end; i++) {
                    WordUnit letter = tp.getWordUnit(i);
                    content.append(letter.mWord);
                }
            }
            return content.toString();
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Only ASCII letters count, so accented and CJK characters end a run.
     */
    private static boolean isLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }


    /**
     * Drags one end of a fresh selection; nothing moves while a saved tag is being edited. With no
     * drag active, touching either cursor's bounds starts dragging that cursor. Otherwise the line
     * whose band holds y and the unit under x are found, and their position (chapter, paragraph,
     * word) is compared in that order with the selection ends. The left end is only accepted up to
     * the right end and the right end only from the left end, so the selection never turns inside
     * out.
     */
    @Override
    public void moveMarkPoint(float x, float y) {
        if (mEditTagInfo) {
            return;
        }

        if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (mCurDoublePageInfo.mLeftPage.isValid()) {
                if (mLeftCursorMove || mRightCursorMove) {
                    float xoffset = mLeftPadding;
                    List<TextLine> lineList = mCurDoublePageInfo.mLeftPage.getPageLines();
                    for (int i = 0; i < lineList.size(); i++) {
                        TextLine tl = lineList.get(i);
                        TextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
                        if (tp.getType() == 10) {
                            continue;
                        }
                        // Uses the line tops from the last calcLineSpace call, which drawing
                        // refreshes.
                        if (!(y >= tl.mTop && y < tl.mTop + tl.mHeight)) {
                            continue;
                        }
                        WordUnit wordUnit = null;
                        int j = 0;
                        int t = tl.mTc.getChapterIndex();
                        int p = tl.mParagraph;
                        int s = tl.mStart;
                        int e = tl.mStart;
                        float tLeft = tl.mLeft + xoffset;
                        for (; j < tl.mEnd - tl.mStart + 1; j++) {
                            wordUnit = tp.getWordUnit(tl.mStart + j);
                            if (x < tLeft + wordUnit.mWidth + tl.mWordGap) {
                                e = tl.mStart + j;
                                break;
                            }
                            tLeft += wordUnit.mWidth;
                            tLeft += tl.mWordGap;
                        }
                        if (j == tl.mEnd - tl.mStart + 1) {
                            e = tl.mEnd;
                            wordUnit = tp.getWordUnit(e);
                        }
                        if (wordUnit.mIsWord) {
                            int w = wordUnit.mWordIndex;
                            // Right after checkMarkPoint both flags are set. The first move past
                            // the begin sets the end and keeps only the right cursor dragging; a
                            // move before the begin sets the begin and keeps only the left one.
                            if (mLeftCursorMove && mRightCursorMove) {
                                if (t > mTagInfo.mBeginChapterIndex || (t == mTagInfo.mBeginChapterIndex && p > mTagInfo.mBeginParagraph)
                                        || (t == mTagInfo.mBeginChapterIndex && p == mTagInfo.mBeginParagraph && w > mTagInfo.mBeginWord)) {
                                    mTagInfo.mEndChapterId = tl.mTc.getChapterId();
                                    mTagInfo.mEndChapterIndex = t;
                                    mTagInfo.mEndParagraph = p;
                                    mTagInfo.mEndWord = w;
                                    mTagInfo.mUnitEnd = e;
                                    mLeftCursorMove = false;
                                } else if (t < mTagInfo.mBeginChapterIndex || (t == mTagInfo.mBeginChapterIndex && p < mTagInfo.mBeginParagraph)
                                        || (t == mTagInfo.mBeginChapterIndex && p == mTagInfo.mBeginParagraph && w < mTagInfo.mBeginWord)) {
                                    mTagInfo.mBeginChapterId = tl.mTc.getChapterId();
                                    mTagInfo.mBeginChapterIndex = t;
                                    mTagInfo.mBeginParagraph = p;
                                    mTagInfo.mBeginWord = w;
                                    mTagInfo.mUnitBegin = e;
                                    mRightCursorMove = false;
                                }
                            } else if (mLeftCursorMove) {
                                if (t < mTagInfo.mEndChapterIndex || (t == mTagInfo.mEndChapterIndex && p < mTagInfo.mEndParagraph)
                                        || (t == mTagInfo.mEndChapterIndex && p == mTagInfo.mEndParagraph && w <= mTagInfo.mEndWord)) {
                                    mTagInfo.mBeginChapterId = tl.mTc.getChapterId();
                                    mTagInfo.mBeginChapterIndex = t;
                                    mTagInfo.mBeginParagraph = p;
                                    mTagInfo.mBeginWord = w;
                                    mTagInfo.mUnitBegin = e;
                                }
                            } else if (mRightCursorMove) {
                                if (t > mTagInfo.mBeginChapterIndex || (t == mTagInfo.mBeginChapterIndex && p > mTagInfo.mBeginParagraph)
                                        || (t == mTagInfo.mBeginChapterIndex && p == mTagInfo.mBeginParagraph && w >= mTagInfo.mBeginWord)) {
                                    mTagInfo.mEndChapterId = tl.mTc.getChapterId();
                                    mTagInfo.mEndChapterIndex = t;
                                    mTagInfo.mEndParagraph = p;
                                    mTagInfo.mEndWord = w;
                                    mTagInfo.mUnitEnd = e;
                                }
                            }
                            break;
                        }
                    }
                } else {
                    Rect rl = mLeftCursor.getBounds();
                    Rect rr = mRightCursor.getBounds();
                    if (rl.contains((int) x, (int) y)) {
                        mLeftCursorMove = true;
                    } else if (rr.contains((int) x, (int) y)) {
                        mRightCursorMove = true;
                    }
                }
            }
        } else {
            if (mCurDoublePageInfo.isValid()) {
                if (mLeftCursorMove || mRightCursorMove) {
                    PageInfo pi = null;
                    float xoffset = 0;
                    if (x < mPageWidth / 2) {
                        pi = mCurDoublePageInfo.mLeftPage;
                        if (pi.isValid()) {
                            xoffset = mLeftPadding;
                        } else {
                            return;
                        }
                    } else {
                        pi = mCurDoublePageInfo.mRightPage;
                        if (pi.isValid()) {
                            xoffset = mPageWidth / 2 + mMiddlePadding;
                        } else {
                            return;
                        }
                    }
                    List<TextLine> lineList = pi.getPageLines();
                    for (int i = 0; i < lineList.size(); i++) {
                        TextLine tl = lineList.get(i);
                        TextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
                        if (tp.getType() == 10) {
                            continue;
                        }
                        if (!(y >= tl.mTop && y < tl.mTop + tl.mHeight)) {
                            continue;
                        }
                        WordUnit wordUnit = null;
                        int j = 0;
                        int t = tl.mTc.getChapterIndex();
                        int p = tl.mParagraph;
                        int s = tl.mStart;
                        int e = tl.mStart;
                        float tLeft = tl.mLeft + xoffset;
                        for (; j < tl.mEnd - tl.mStart + 1; j++) {
                            wordUnit = tp.getWordUnit(tl.mStart + j);
                            if (x < tLeft + wordUnit.mWidth + tl.mWordGap) {
                                e = tl.mStart + j;
                                break;
                            }
                            tLeft += wordUnit.mWidth;
                            tLeft += tl.mWordGap;
                        }
                        if (j == tl.mEnd - tl.mStart + 1) {
                            e = tl.mEnd;
                            wordUnit = tp.getWordUnit(e);
                        }
                        if (wordUnit.mIsWord) {
                            int w = wordUnit.mWordIndex;
                            if (mLeftCursorMove && mRightCursorMove) {
                                if (t > mTagInfo.mBeginChapterIndex || (t == mTagInfo.mBeginChapterIndex && p > mTagInfo.mBeginParagraph)
                                        || (t == mTagInfo.mBeginChapterIndex && p == mTagInfo.mBeginParagraph && w > mTagInfo.mBeginWord)) {
                                    mTagInfo.mEndChapterId = tl.mTc.getChapterId();
                                    mTagInfo.mEndChapterIndex = t;
                                    mTagInfo.mEndParagraph = p;
                                    mTagInfo.mEndWord = w;
                                    mTagInfo.mUnitEnd = e;
                                    mLeftCursorMove = false;
                                } else if (t < mTagInfo.mBeginChapterIndex || (t == mTagInfo.mBeginChapterIndex && p < mTagInfo.mBeginParagraph)
                                        || (t == mTagInfo.mBeginChapterIndex && p == mTagInfo.mBeginParagraph && w < mTagInfo.mBeginWord)) {
                                    mTagInfo.mBeginChapterId = tl.mTc.getChapterId();
                                    mTagInfo.mBeginChapterIndex = t;
                                    mTagInfo.mBeginParagraph = p;
                                    mTagInfo.mBeginWord = w;
                                    mTagInfo.mUnitBegin = e;
                                    mRightCursorMove = false;
                                }
                            } else if (mLeftCursorMove) {
                                if (t < mTagInfo.mEndChapterIndex || (t == mTagInfo.mEndChapterIndex && p < mTagInfo.mEndParagraph)
                                        || (t == mTagInfo.mEndChapterIndex && p == mTagInfo.mEndParagraph && w <= mTagInfo.mEndWord)) {
                                    mTagInfo.mBeginChapterId = tl.mTc.getChapterId();
                                    mTagInfo.mBeginChapterIndex = t;
                                    mTagInfo.mBeginParagraph = p;
                                    mTagInfo.mBeginWord = w;
                                    mTagInfo.mUnitBegin = e;
                                }
                            } else if (mRightCursorMove) {
                                if (t > mTagInfo.mBeginChapterIndex || (t == mTagInfo.mBeginChapterIndex && p > mTagInfo.mBeginParagraph)
                                        || (t == mTagInfo.mBeginChapterIndex && p == mTagInfo.mBeginParagraph && w >= mTagInfo.mBeginWord)) {
                                    mTagInfo.mEndChapterId = tl.mTc.getChapterId();
                                    mTagInfo.mEndChapterIndex = t;
                                    mTagInfo.mEndParagraph = p;
                                    mTagInfo.mEndWord = w;
                                    mTagInfo.mUnitEnd = e;
                                }
                            }
                            break;
                        }
                    }
                } else {
                    Rect rl = mLeftCursor.getBounds();
                    Rect rr = mRightCursor.getBounds();
                    if (rl.contains((int) x, (int) y)) {
                        mLeftCursorMove = true;
                    } else if (rr.contains((int) x, (int) y)) {
                        mRightCursorMove = true;
                    }
                }
            }
        }
    }

    /**
     * Column width in pixels: the full content width in portrait, half of it minus the middle
     * paddings in landscape.
     */
    @Override
    public int getPageContentWidth() {
        return mOrientation != Configuration.ORIENTATION_LANDSCAPE ? (int) (mPageContentWidth)
                : (int) ((mPageContentWidth - mMiddlePadding * 2) / 2);
    }

    /**
     * After a fresh selection ends, its text across both pages is stored on the tag for
     * getBookTagContent.
     */
    @Override
    public void endMarkPoint(float x, float y) {
        if (!mEditTagInfo) {
            mTagInfo.mSelectText = extractContent(mCurDoublePageInfo, mTagInfo);
            if (StringUtils.isEmpty(mTagInfo.mSelectText)) {

            }
        }
    }
    
    public void autoQueryWord(float x,float y)
    {
    }

    @Override
    public void clearMark() {
        mTagInfo = null;
        mEditTagInfo = false;
        mMarkRects.clear();
    }

    @Override
    public String getBookTagContent() {
        return mTagInfo != null ? mTagInfo.mSelectText : null;
    }

    @Override
    public String getBookTagMarkContent() {
        return mTagInfo != null ? mTagInfo.mMarkText : null;
    }

    /**
     * A tag with note text takes the mark colour, and one without takes the highlight colour.
     */
    @Override
    public void setBookTagMarkContent(String content) {
        if (mTagInfo != null) {
            mTagInfo.mMarkText = content;
            if (content != null && content.length() > 0) {
                mTagInfo.mTagColor = mMarkColor;
            } else {
                mTagInfo.mTagColor = mHighlightColor;
            }
        }
    }

    /**
     * Commits mTagInfo. A tag being edited only gets a new modification time. A new tag first
     * removes any saved tags it intersects on the visible pages, then takes its position fraction
     * and is added to the page holding its begin chapter; in landscape that is the left page when
     * the begin chapter lies within it. The selection is cleared afterwards.
     */
    @Override
    public void addBookTag() {
        if (mEditTagInfo) {
            mTagInfo.mModificationTime = System.currentTimeMillis();
        } else if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            List<BookTag> btList = mCurDoublePageInfo.mLeftPage.findIntersectTag(mTagInfo);
            if (btList != null) {
                for (BookTag bt : btList) {
                    mCurDoublePageInfo.mLeftPage.delBookTag(bt);
                }
            }
            mTagInfo.mCreateTime = System.currentTimeMillis();
            mTagInfo.mModificationTime = mTagInfo.mCreateTime;
            mTagInfo.mPercentage = mCurDoublePageInfo.mLeftPage.getPercentage(mTagInfo)
                    / mParser.getChapterSize();
            mCurDoublePageInfo.mLeftPage.addBookTag(mTagInfo);
            mTagInfo.mID = 1000;
        } else {
            PageInfo pi = mCurDoublePageInfo.mLeftPage;
            List<BookTag> btList = pi.findIntersectTag(mTagInfo);
            if (btList != null) {
                for (BookTag bt : btList) {
                    pi.delBookTag(bt);
                }
            }
            if (mCurDoublePageInfo.mRightPage.isValid()) {
                pi = mCurDoublePageInfo.mRightPage;
                btList = pi.findIntersectTag(mTagInfo);
                if (btList != null) {
                    for (BookTag bt : btList) {
                        pi.delBookTag(bt);
                    }
                }
            }
            pi = mCurDoublePageInfo.mLeftPage;
            if (pi.getTopTc().getChapterIndex() <= mTagInfo.mBeginChapterIndex
                    && pi.getBottomTc().getChapterIndex() >= mTagInfo.mBeginChapterIndex) {
                mTagInfo.mPercentage = mCurDoublePageInfo.mLeftPage.getPercentage(mTagInfo)
                        / mParser.getChapterSize();
                mCurDoublePageInfo.mLeftPage.addBookTag(mTagInfo);
            } else {
                mTagInfo.mPercentage = mCurDoublePageInfo.mRightPage.getPercentage(mTagInfo)
                        / mParser.getChapterSize();
                mCurDoublePageInfo.mRightPage.addBookTag(mTagInfo);
            }
            mTagInfo.mCreateTime = System.currentTimeMillis();
            mTagInfo.mModificationTime = mTagInfo.mCreateTime;
            mTagInfo.mID = 1000;
        }
        clearMark();
    }

    /**
     * Removes the current tag from every visible page and clears the selection.
     */
    @Override
    public void delBookTag() {
        if (mTagInfo != null) {
            if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
                mCurDoublePageInfo.mLeftPage.delBookTag(mTagInfo);
            } else {
                mCurDoublePageInfo.mLeftPage.delBookTag(mTagInfo);
                if (mCurDoublePageInfo.mRightPage.isValid()) {
                    mCurDoublePageInfo.mRightPage.delBookTag(mTagInfo);
                }
            }
        }
        clearMark();
    }

    /**
     * Collects the word characters a tag covers on the left and right pages, clipping the first
     * and last lines to the tag's units. Non-word units are skipped.
     */
    private String extractContent(DoublePageInfo dpi, BookTag bt) {
        StringBuilder content = new StringBuilder();
        if (bt == null || dpi.isValid()) {
            PageInfo pi = dpi.mLeftPage;
            if (pi.isValid()) {
                List<TextLine> tlList = pi.getTextLines(bt);

                if (tlList != null && tlList.size() > 0) {
                    int b, e;
                    for (int i = 0; i < tlList.size(); i++) {
                        TextLine tl = tlList.get(i);
                        TextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
                        if (tp.getContent() == null || tp.getContent().length() <= 0) {

                        } else {
                            // Clip the first and last line to the tag's word range
                            b = (tl.mTc.getChapterIndex() == bt.mBeginChapterIndex
                                    && tl.mParagraph == bt.mBeginParagraph && tl.mStart < bt.mUnitBegin) ? bt.mUnitBegin
                                    : tl.mStart;
                            e = (tl.mTc.getChapterIndex() == bt.mEndChapterIndex
                                    && tl.mParagraph == bt.mEndParagraph && tl.mEnd > bt.mUnitEnd) ? bt.mUnitEnd
                                    : tl.mEnd;
                            // A newline goes before each paragraph's first line once some text is
                            // collected, so paragraphs stay separated.
                            if (content.length() > 0 && tl.mIsFirstLine) {
                                content.append('\n');
                            }
                            for (int j = b; j < e + 1; j++) {
                                WordUnit wordUnit = tp.getWordUnit(j);
                                if (wordUnit.mIsWord) {
                                    content.append(wordUnit.mWord);
                                }
                            }
                        }
                    }
                }
            }
            pi = dpi.mRightPage;
            if (pi.isValid()) {
                List<TextLine> tlList = pi.getTextLines(bt);
                if (tlList != null && tlList.size() > 0) {
                    int b, e;
                    for (int i = 0; i < tlList.size(); i++) {
                        TextLine tl = tlList.get(i);
                        TextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
                        if (tp.getContent() == null || tp.getContent().length() <= 0) {

                        } else {
                            b = (tl.mTc.getChapterIndex() == bt.mBeginChapterIndex
                                    && tl.mParagraph == bt.mBeginParagraph && tl.mStart < bt.mUnitBegin) ? bt.mUnitBegin
                                    : tl.mStart;
                            e = (tl.mTc.getChapterIndex() == bt.mEndChapterIndex
                                    && tl.mParagraph == bt.mEndParagraph && tl.mEnd > bt.mUnitEnd) ? bt.mUnitEnd
                                    : tl.mEnd;
                            if (content.length() > 0 && tl.mIsFirstLine) {
                                content.append('\n');
                            }
                            for (int j = b; j < e + 1; j++) {
                                WordUnit wordUnit = tp.getWordUnit(j);
                                if (wordUnit.mIsWord) {
                                    content.append(wordUnit.mWord);
                                }
                            }
                        }
                    }
                }
            }
        }
        return content.toString();
    }

    private void getPageInfo(TextChapter tc, PageInfo pi, int paragraph, int word,
            float pageHeight, boolean cont) {
        int line = 0;
        TextParagraph tp = tc.getParagraph(paragraph);
        for (int i = 0; i < tp.getLineCount(); i++) {
            TextLine tl = tp.getLine(i);
            if (word >= tl.mStart && word <= tl.mEnd) {
                line = i;
                break;
            }
        }
        _getPageInfo(tc, pi, paragraph, line, pageHeight, cont);
    }

    
    /**
     * Fills a page backwards from a paragraph and line until the next line up would not fit; a
     * value of -1 means the last paragraph or last line. With cont set it continues into earlier
     * chapters. If the start of the book is reached first, the page is instead laid out forward
     * from the earliest chapter reached.
     */
    private void getPrePageInfo(TextChapter tc, PageInfo pi, int paragraph, int line,
            float pageHeight, boolean cont) {
        boolean found = false;
        float height = 0;
        TextParagraph tp;
        TextLine tl;
        TextChapter oTc = null;
        pi.reset();
        while (tc != null) {
            oTc = tc;
            paragraph = paragraph == -1 ? tc.getParagraphCount() - 1 : paragraph;
            for (int i = paragraph; i >= 0; i--) {
                tp = tc.getParagraph(i);
                line = line == -1 ? tp.getLineCount() - 1 : line;
                for (int j = line; j >= 0; j--) {
                    tl = tp.getLine(j);
                    // The gap under a line is only charged once something is already on the page,
                    // so the top line's gap never pushes it off.
                    if ((height + tl.mHeight + (height > 0 ? tl.mLineBottomGap : 0)) > pageHeight) {
                        found = true;
                        break;
                    } else {
                        height += tl.mHeight + tl.mLineBottomGap;
                        pi.addTopLine(tl);
                    }
                }
                if (found) {
                    break;
                }
                line = -1;
            }
            if (found || !cont) {
                break;
            } else {
                tc = loadChapter(mParser.getPreSpineNavPoint(tc.getChapterIndex()), false, false);
                paragraph = -1;
            }
        }
        // Not enough content before: lay out from the start of the earliest chapter reached
        if (!found) {
            _getPageInfo(oTc, pi, 0, 0, pageHeight, cont);
        }
    }

    /**
     * Forward counterpart of getPrePageInfo; the page starts exactly at the given line.
     */
    private void getNextPageInfo(TextChapter tc, PageInfo pi, int paragraph, int line,
            float pageHeight, boolean cont) {
        _getPageInfo(tc, pi, paragraph, line, pageHeight, cont);
    }

    /**
     * Treats word as a count of units from the chapter start. For example, with paragraphs of 120,
     * 80 and 200 units, 150 lands in paragraph 1 at unit 30.
     */
    private void getPageInfo(TextChapter tc, PageInfo pi, int word, float pageHeight, boolean cont) {
        int wordnum = 0;
        for (int i = 0; i < tc.getParagraphCount(); i++) {
            if (tc.getParagraph(i).getWordUnitCount() + wordnum > word) {
                getPageInfo(tc, pi, i, word - wordnum, pageHeight, cont);
                break;
            } else {
                wordnum += tc.getParagraph(i).getWordUnitCount();
            }
        }
    }

    /**
     * Fills a page forward from a paragraph and line until the next line does not fit, continuing
     * into later chapters when cont is set. A full-page image takes a page alone: it is added only
     * when the page is still empty, and otherwise ends the page before it.
     */
    private void _getPageInfo(TextChapter tc, PageInfo pi, int paragraph, int line,
            float pageHeight, boolean cont) {
        boolean found = false;
        float height = 0;
        TextParagraph tp;
        TextLine tl;
        pi.reset();
        while (tc != null) {
            for (int i = paragraph; i < tc.getParagraphCount(); i++) {
                tp = tc.getParagraph(i);
                for (int j = line; j < tp.getLineCount(); j++) {
                    tl = tp.getLine(j);
                    if (tp.getType() == 10
                            && tp.isImagePage()) {
                        if (height == 0) {
                            pi.addBottomLine(tl);
                        }
                        found = true;
                        break;
                    }
                    else {
                        // Only the line height is checked against the space left, so the last
                        // line's bottom gap may run past the page.
                        if ((height + tl.mHeight) > pageHeight ) {
                            // An image that overflows is still placed when more than two thirds of
                            // it fits; for example, 300 left for a 400-high image passes, since
                            // 300 > 266. Drawing clips it at the content bottom.
                            if (tp.getType() == 10 && pageHeight - height > tl.mHeight*2/3) { //图片
                                pi.addBottomLine(tl);
                            }
                            found = true;
                            break;
                        } else {
                            height += tl.mHeight + tl.mLineBottomGap;
                            pi.addBottomLine(tl);
                        }
                    }
                }
                if (found) {
                    break;
                }
                line = 0;
            }
            if (found || !cont) {
                break;
            } else {
                tc = loadChapter(mParser.getNextSpineNavPoint(tc.getChapterIndex()), false, false);
                paragraph = 0;
                line = 0;
            }
        }
    }

    

    /**
     * A tag position as word offsets counted from the start of its chapter.
     */
    class NetInfo {
        public String mBookId;

        public String mChapterId;

        public int mBeginIndex;

        public int mEndIndex;
    }

    
    /**
     * Turns chapter-relative word offsets into paragraph and word positions on a new tag. An
     * offset exactly at a paragraph's end moves to word 0 of the next non-empty paragraph. For
     * example, with paragraphs of 50, 0 and 30 words, offset 50 gives paragraph 2, word 0, and
     * offset 60 gives paragraph 2, word 10.
     */
    private void netToLocal(String chapterId, int beginWordIndex, int endWordIndex,
            String markText) {
        Log.d("TAG", "netToLocal1");
        NavPoint navPoint = mParser.getSpineNavPoint(1);
        if (navPoint != null) {
            Log.d("TAG", "netToLocal2");
            TextChapter tc = loadChapter(navPoint, true, false);
            if (tc != null && tc.getType() == 0) {
                BookTag bookTag = new BookTag();
                bookTag.mMarkText = markText;
                bookTag.mTagColor = mHighlightColor;

                bookTag.mBeginChapterId = tc.getChapterId();
                bookTag.mEndChapterId = tc.getChapterId();
                bookTag.mBeginChapterIndex = tc.getChapterIndex();
                bookTag.mEndChapterIndex = tc.getChapterIndex();

                int wordCount = 0;
                int paragraphCount = tc.getParagraphCount();
                for (int i = 0; i < paragraphCount; i++) {
                    TextParagraph textParagraph = tc.getParagraph(i);
                    if (textParagraph.getWordNum() + wordCount == beginWordIndex) {
                        // The index falls on a paragraph end: start at the next non-empty paragraph
                        int paragraph = i;
                        int word = 0;
                        while (word == 0 && paragraph < paragraphCount) {
                            paragraph++;
                            word = tc.getParagraph(paragraph).getWordNum();
                        }
                        if (word > 0) {
                            bookTag.mBeginParagraph = paragraph;
                            bookTag.mBeginWord = 0;
                            break;
                        } else {
                            return;
                        }
                    } else if (textParagraph.getWordNum() + wordCount > beginWordIndex) {
                        bookTag.mBeginParagraph = i;
                        bookTag.mBeginWord = beginWordIndex - wordCount;
                        break;
                    } else {
                        wordCount += textParagraph.getWordNum();
                    }
                }

                wordCount = 0;
                for (int i = 0; i < paragraphCount; i++) {
                    TextParagraph textParagraph = tc.getParagraph(i);
                    if (textParagraph.getWordNum() + wordCount == endWordIndex) {
                        int paragraph = i;
                        int word = 0;
                        while (word == 0 && paragraph < paragraphCount) {
                            paragraph++;
                            word = tc.getParagraph(paragraph).getWordNum();
                        }
                        if (word > 0) {
                            bookTag.mEndParagraph = paragraph;
                            bookTag.mEndWord = 0;
                            break;
                        } else {
                            return;
                        }
                    } else if (textParagraph.getWordNum() + wordCount > endWordIndex) {
                        bookTag.mEndParagraph = i;
                        bookTag.mEndWord = endWordIndex - wordCount;
                        break;
                    } else {
                        wordCount += textParagraph.getWordNum();
                    }
                }

                // The selected text runs from the begin word to the end word, joining the tail of
                // the begin paragraph with the head of the end paragraph when they differ.
                if (bookTag.mBeginParagraph <= bookTag.mEndParagraph) {
                    if (bookTag.mBeginParagraph == bookTag.mEndParagraph) {
                        TextParagraph textParagraph = tc.getParagraph(bookTag.mBeginParagraph);
                        bookTag.mSelectText = textParagraph.getContent().substring(bookTag.mBeginWord,
                                bookTag.mEndWord);
                    } else if (bookTag.mBeginParagraph < bookTag.mEndParagraph) {
                        TextParagraph textParagraph = tc.getParagraph(bookTag.mBeginParagraph);
                        String begin = textParagraph.getContent().substring(bookTag.mBeginWord);
                        String end = tc.getParagraph(bookTag.mEndParagraph).getContent()
                                .substring(0, bookTag.mEndWord);
                        bookTag.mSelectText = begin + end;
                    }
                    bookTag.mCreateTime = System.currentTimeMillis();
                    bookTag.mModificationTime = bookTag.mCreateTime;
                    bookTag.mPercentage = tc.getPercentage(bookTag.mBeginParagraph,
                            bookTag.mBeginWord)
                            / mParser.getChapterSize();
                    bookTag.mID = 1000;
                }
            }
        }
    }

    /**
     * Inverse of netToLocal: sums the word counts of the paragraphs before each end. For example,
     * paragraphs of 50 and 30 words with paragraph 2, word 5 give 85.
     */
    private NetInfo localToNet(BookTag bookTag) {
        NetInfo netInfo = new NetInfo();
        netInfo.mBookId = bookTag.mBookId;
        netInfo.mChapterId = bookTag.mBeginChapterId;

        NavPoint navPoint = mParser.getSpineNavPoint(netInfo.mChapterId);
        TextChapter tc = loadChapter(navPoint, true, false);

        int beginIndex = 0, endIndex = 0;
        for (int i = 0; i < bookTag.mBeginParagraph; i++) {
            beginIndex += tc.getParagraphWordNum(i);
        }
        beginIndex += bookTag.mBeginWord;

        netInfo.mBeginIndex = beginIndex;

        for (int i = 0; i < bookTag.mEndParagraph; i++) {
            endIndex += tc.getParagraphWordNum(i);
        }
        endIndex += bookTag.mEndWord;

        netInfo.mEndIndex = endIndex;
        return netInfo;
    }

    
    @Override
    public String getLinkAddress() {
        return null;
    }

    @Override
    public String getSelectImageExplain() {
        return null;
    }

    @Override
    public void goToChapter(String chapterId, boolean reLoad) {
    }

    @Override
    public void setIsNight(boolean isNight) {
        mIsNight = isNight;
    }

    @Override
    public void setNormalImageFrameWidth(float value) {
    }

    @Override
    public void setNormalImageWidthColor(int color) {
    }

    @Override
    public boolean setChangeTextSize(float textSize) {
        return false;
    }
    
    @Override
    public void setLocalBookFailTip(String tip)
    {
        mLocalBookFailTip = tip;
    }
    
    @Override
    public void setLocalBookFailKnowTip(String tip)
    {
        mLocalBookFailIKnowTip = tip;
    }
    
    @Override
    public void setTitlePagePadding(float tl,float tr,float tt,float tb)
    {
        mTitlePageLeftPadding = tl;
        mTitlePageRightPadding = tr;
        mTitlePageTopPadding = tt;
        mTitlePageBottomPadding = tb;
    }
    
    @Override
    public void setTitlePageBg(int color)
    {
        this.mTitlePageBg = color;
    }
    
    @Override
    public void setTitlePageLineGap(float gap)
    {
        this.mTitlePageLineGap = gap;
    }

    /**
     * Converts dp to pixels, rounding to the nearest whole number. For example, 15 dp at density
     * 1.5 gives 22.5 + 0.5 = 23.
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
    
    /**
     * 不规则大小的图片裁剪 , 从source中 截取一块大小为 w x h 的图片切片
     * 
     * @param source 原图
     * @param w 目标宽度
     * @param h 目标高度
     * @return 切片，内存不足时为 null
     */
    public static Bitmap getThumImage(Bitmap source,int w,int h) {
        Bitmap thum = null;
        if(source == null)
            return null;
        
        Matrix matrix = new Matrix();
        float tmp = 1.0f;
        if (w > 0 && h <= 0) {
            float tmp_w = source.getWidth() / (float)w;
            float tmp_h = source.getHeight() / (float)h;
            tmp = tmp_w < tmp_h ? tmp_w : tmp_h;
        } else if (w > 0 && w != source.getWidth()) {
            // A scale factor tmp above 1 means the source is larger than the target. The crop
            // taken from the source is the target size times tmp, limited to the source size,
            // centred horizontally and placed near one third of the height, then scaled by 1 /
            // tmp. For example, a 1000x2000 source with target 500x1000 gives tmp = 2, crops the
            // whole source and returns 500x1000.
            tmp = source.getWidth() / (float)w;
        } else if (h > 0 && h != source.getHeight()) {
            tmp = source.getHeight() / (float)h;
        } else {
            // 直接用原始图后续操作
            return source;
        }
        
        int sw = (int)(w * tmp);
        int sh = (int)(h * tmp);
        if(sw > source.getWidth() || sw <= 0)
            sw = source.getWidth();
        if(sh > source.getHeight() || sh <= 0)
            sh = source.getHeight();
        
        matrix.setScale(1.0f/tmp, 1.0f/tmp);
        int pading_x = (source.getWidth()-sw)>>1;
        int pading_y = source.getHeight()/3 - sh/2;
        if(pading_y < 0)
            pading_y = 0;
        
        boolean recycle = false;
        Bitmap old = null;
        try {
        	long cur = System.currentTimeMillis();
            // Returns null when memory runs out.
            thum = Bitmap.createBitmap(source, pading_x, pading_y, sw,sh,matrix,true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (recycle) {
                old.recycle();
            }
            thum = null;
            System.gc();
        }
        
        return thum;
     }

    /**
     * Parses, lays out and tags a chapter off the UI thread. The result is cached only if this
     * task is still the one mapped to the chapter; otherwise the chapter is recycled.
     */
    class LoadChapterTask extends AsyncTask<NavPoint, Void, TextChapter> {
        private NavPoint mNavPoint;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected TextChapter doInBackground(NavPoint... params) {
            TextChapter tc = null;
            // Kept so onPostExecute can find this task's entry in mTaskMap.
            mNavPoint = params[0];
            try {
                if (mNavPoint != null) {
                    tc = parseChapter(mNavPoint, true);
                    layoutChapter(tc);
                    loadBookTags(tc);
                }
            } catch (Exception e) {
                Log.e("BookPageFactory", "load chapter = " + mNavPoint.ChapterId + " error:" + e.getMessage());
                tc = null;
            }
            return tc;
        }

        @Override
        protected void onPostExecute(TextChapter result) {
            // After destroy the map is null and the result is simply dropped.
            if (mTaskMap != null) {
                // Only the latest task for a chapter may add its result to the cache
                LoadChapterTask oldTask = mTaskMap.get(mNavPoint.ChapterId);
                if (oldTask == this) {
                    if (result != null) {
                        addChapterToCache(result);
                    }
                    mTaskMap.remove(mNavPoint.ChapterId);
                } else if (result != null) {
                    result.recycle();
                }
            }
        }
    }
}

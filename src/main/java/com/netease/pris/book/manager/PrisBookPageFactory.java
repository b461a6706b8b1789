package com.netease.pris.book.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.netease.cache.CacheManager;
import com.netease.pris.book.formats.html.CssStyle;
import com.netease.pris.book.model.BookMark;
import com.netease.pris.book.model.BookTag;
import com.netease.pris.book.model.PrisDoublePageInfo;
import com.netease.pris.book.model.PrisPageInfo;
import com.netease.pris.book.model.PrisTextChapter;
import com.netease.pris.book.model.PrisTextLine;
import com.netease.pris.book.model.PrisTextParagraph;
import com.netease.pris.book.model.PrisWordUnit;
import com.netease.pris.book.model.TextSearchInfo;
import com.netease.pris.util.ManagerBook;
import com.youdao.dict.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Constructing one of these replaces the instance returned by Instance(); destroy() sets it back
 * to null.
 */
public class PrisBookPageFactory implements BookPageFactoryImpl
{
    private static final String TAG = "BookPageFactory";

    public static final int KINVALIDTAG = 0;

    public static final int KNEWTAG = 1;

    public static final int KOLDTAG = 2;

    public static final int KOLDTAGNOTE = 3;

    public static final int KSINGLEPAGE = 0;

    public static final int KLEFTPAGE = 1;

    public static final int KRIGHTPAGE = 2;

    private int mMax = 5;

    private Vector<CssStyle> mCssStyles;

    private Hashtable<CssStyle, Paint> mPaintsTable;

    private Context mContext;

    private static PrisBookPageFactory sInstance = null;

    // 外部设定
    private int mPageWidth;

    private int mPageHeight;

    private float mLeftPadding;

    private float mRightPadding;

    private float mTopPadding;

    private float mBottomPadding;

    private float mPageContentWidth;

    private float mPageContentHeight;

    private float mTextSize;

    private int mTextColor;

    private float mTitleSpace;

    private float mLineSpace;

    private float mLineHeight;

    private float mParagraphSpace;

    private Paint mPaint;

    private Paint mLayoutPaint;

    private int mHighlightColor;

    private int mSearchColor;

    private int mLeftBtnColor;

    private int mRightBtnColor;

    private int mMarkColor;

    private BookTag mTagInfo;

    private TextSearchInfo mCurSearchInfo;

    private Paint mTagPaint;

    private Paint mInfoPaint;

    private float mStateInfoHeight;

    private boolean mIsShowStatusInfo;

    private boolean mIsNight;

    private String mQuery;

    private List<TextSearchInfo> mSearchResult;

    private float mContentLineHeight;

    private Drawable mLeftCursor;

    private Drawable mRightCursor;

    private List<RectF> mMarkRects;

    private Drawable mMarkIcon;

    private Drawable mBookMarkIcon;

    private RectF mLeftLeftBtnRect;

    private RectF mLeftRightBtnRect;

    private RectF mRightLeftBtnRect;

    private RectF mRightRightBtnRect;

    private boolean mLeftLeftBtnPressed;

    private boolean mLeftRightBtnPressed;

    private boolean mRightLeftBtnPressed;

    private boolean mRightRightBtnPressed;

    private Drawable mLeftBtnNormal;

    private Drawable mLeftBtnPress;

    private Drawable mRightBtnNormal;

    private Drawable mRightBtnPress;

    private boolean mLeftCursorMove;

    private boolean mRightCursorMove;

    private String mCommentContent;

    private String mLinkAddress;

    private CacheManager<String, PrisTextChapter> mTcCache;

    private HashMap<String, LoadChapterTask> mTaskMap;

    private int mSearchTurnCount;

    private PrisDoublePageInfo mCurDoublePageInfo;

    private PrisDoublePageInfo mPreDoublePageInfo;

    private PrisDoublePageInfo mNextDoublePageInfo;

    private Drawable mLeftPageBg;

    private Drawable mRightPageBg;

    private float mMiddlePadding;

    private Drawable mMidLine;

    private Drawable mBatteryBg;

    private Drawable mBatteryFg;

    private float mBatteryPercentage;

    private int mTitleColor;

    private int mOrientation;

    private Bitmap mCommentBitmap;

    private Rect mCommentRect;

    private boolean mEditTagInfo;

    private Bitmap mLiDotBitmap;

    private int mLiDotBitmapWidth;

    private float mFirstSpaceWidth;

    private Bitmap mSelectBitmap;

    private Rect mSelectBitmapRect;

    private boolean mSelectBitmapIsClip;

    private int mNormalImageFrameColor;

    private float mNormalImageFrameWidth;

    private IParser mParser;

    private HashMap<String, Typeface> mTypefaces;

    public static final int KCOMMENT = 0;

    public static final int KPICTURE = 1;

    public static final int KLINK = 2;

    private String mLocalBookFailTip;

    private String mLocalBookFailIKnowTip;

    private String mVipChapterTip;

    private String mJumpToReadableChapterTip;

    private String mBuyBookTip;

    private String mChapterNotDownloadTip;
    
    private String mChapterReDownloadTip; 
    
    private String mImageExplain;

    private int mTitlePageBg;

    private float mTitlePageLineGap;

    private float mTitlePageTopPadding;

    private float mTitlePageBottomPadding;

    private float mTitlePageRightPadding;

    private float mTitlePageLeftPadding;

    private static final int VERTICAL = 1;

    private static final int HORIZONTAL = 0;

    private static final ArrayList<IParser> sFormatParsers = new ArrayList<IParser>();

    /**
     * Runs once per class load; the parser list is shared by all instances and keeps this order.
     */
    static
    {
        sFormatParsers.add(new PrisOfEpubParser());
        sFormatParsers.add(new TxtParser());
        sFormatParsers.add(new HtmlParser());
        sFormatParsers.add(new UmdParser());
        sFormatParsers.add(new XhtmlParser());
        sFormatParsers.add(new DocParser());
    }

    public PrisBookPageFactory(Context context)
    {
        mCssStyles = new Vector<CssStyle>();
        mPaintsTable = new Hashtable<CssStyle, Paint>();
        sInstance = this;
        mContext = context;

        // Size and paddings start at zero, so the derived content width and height are both 0
        // here.
        mPageWidth = 0;
        mPageHeight = 0;
        mLeftPadding = 0;
        mRightPadding = 0;
        mTopPadding = 0;
        mBottomPadding = 0;
        // Content width is page width minus both side paddings, e.g. 720 - 30 - 30 = 660.
        mPageContentWidth = mPageWidth - mLeftPadding - mRightPadding;
        mPageContentHeight = mPageHeight - mTopPadding - mBottomPadding;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.LEFT);

        mLayoutPaint = new Paint();
        mLayoutPaint.setAntiAlias(true);
        mLayoutPaint.setTextAlign(Paint.Align.LEFT);

        mTagInfo = null;
        mCurSearchInfo = null;

        mTagPaint = new Paint();
        mTagPaint.setAntiAlias(true);
        mTagPaint.setStyle(Paint.Style.FILL);

        mInfoPaint = new Paint();
        mInfoPaint.setAntiAlias(true);

        mIsShowStatusInfo = true;
        mQuery = null;
        mSearchResult = null;

        mContentLineHeight = 0;

        mLeftCursor = null;
        mRightCursor = null;
        mMarkRects = new ArrayList<RectF>();
        mMarkIcon = null;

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

        mTcCache = new CacheManager<String, PrisTextChapter>();
        mTaskMap = new HashMap<String, LoadChapterTask>();

        mSearchTurnCount = 0;
        mCurDoublePageInfo = new PrisDoublePageInfo();
        mPreDoublePageInfo = new PrisDoublePageInfo();
        mNextDoublePageInfo = new PrisDoublePageInfo();

        mLeftPageBg = null;
        mRightPageBg = null;

        mMidLine = null;

        mBatteryBg = null;
        mBatteryFg = null;

        mBatteryPercentage = 1f;

        mOrientation = VERTICAL;

        mParser = null;
        mTypefaces = new HashMap<String, Typeface>();

        // Needs a non-null context; the note icon is decoded once per factory.
        mCommentBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.book_text_icon_note);
    }

    /**
     * Saves a bookmark at the top line of the left page of the current spread. Any exception along
     * the chain, such as no parser or no top line, is caught and printed, and then no bookmark is
     * added.
     */
    @Override
    public void addLastReadBookMark()
    {
        BookMark bookMark = new BookMark();
        try
        {
            bookMark.mChapterId = mCurDoublePageInfo.mLeftPage.getTopTc().getChapterId();
            bookMark.mChapterIndex = mCurDoublePageInfo.mLeftPage.getTopTc().getChapterIndex();
            bookMark.mParagraph = mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph;
            bookMark.mWord = mCurDoublePageInfo.mLeftPage.getTopLine().mStart;

            PrisTextParagraph tp = mCurDoublePageInfo.mLeftPage.getTopTc().getParagraph(
                    mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph);
            // Paragraphs of type 10 or without content get empty mark text; otherwise the text
            // comes from the top line's units whose type is KINVALIDTAG.
            if (tp.getType() != 10 && tp.getContent() != null)
            {
                StringBuffer markStringBuffer = new StringBuffer();

                // mEnd is inclusive, hence the bound of mEnd + 1.
                for (int i = mCurDoublePageInfo.mLeftPage.getTopLine().mStart; i < mCurDoublePageInfo.mLeftPage
                        .getTopLine().mEnd + 1; i++)
                {
                    PrisWordUnit wordUnit = tp.getWordUnit(i);
                    if (wordUnit.mType == KINVALIDTAG)
                    {
                        markStringBuffer.append(wordUnit.mWord);
                    }
                }
                bookMark.mMarkText = markStringBuffer.toString();
            }
            else
            {
                bookMark.mMarkText = "";
            }
            bookMark.mCreateTime = System.currentTimeMillis();
            bookMark.mModificationTime = System.currentTimeMillis();
            // The page percentage is divided by the parser's chapter size; a null mParser throws
            // here and nothing is saved.
            bookMark.mPercentage = mCurDoublePageInfo.mLeftPage.getPercentage()
                    / mParser.getChapterSize();

            ManagerBook.addLastReadBookMark(bookMark);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Maps a touch point to the unit under it, makes mTagInfo a one-unit selection there and
     * returns the letter run around it. Returns "" when nothing is hit or the unit's type is not
     * KINVALIDTAG. Unless mOrientation is 2 only the left page is hit-tested.
     */
    @Override
    public String aotuExtractContent(float x, float y)
    {
        if (mOrientation != 2)
        {
            if (mCurDoublePageInfo.mLeftPage.isValid())
            {
                float xoffset = mLeftPadding;
                List<PrisTextLine> lineList = mCurDoublePageInfo.mLeftPage.getPageLines();
                RectF lineRect = new RectF();
                calcLineSpace(lineList);
                for (int i = 0; i < lineList.size(); i++)
                {
                    PrisTextLine tl = lineList.get(i);
                    PrisTextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
                    if (tp.getType() != 10)
                    {
                        // Line rectangle in touch coordinates: x is shifted by the page's left
                        // offset, y is used as stored.
                        lineRect.set(tl.mLeft + xoffset, tl.mTop, tl.mLeft + xoffset + tl.mWidth,
                                tl.mTop + tl.mHeight);
                        if (lineRect.contains(x, y))
                        {
                            int j = 0;
                            float width = xoffset + tl.mLeft;
                            PrisWordUnit findWordUnit = null;
                            // Each unit claims its own width plus the word gap after it, so a
                            // touch in a gap picks the unit on its left. Example: start 40, widths
                            // 20, gap 4: unit 0 covers x < 64, unit 1 covers x < 88, so x = 70
                            // hits unit 1.
                            for (j = 0; j < tl.mEnd - tl.mStart + 1; j++)
                            {
                                PrisWordUnit wordUnit = tp.getWordUnit(tl.mStart + j);
                                if (x < width + wordUnit.mWidth + tl.mWordGap)
                                {
                                    findWordUnit = wordUnit;
                                    break;
                                }
                                else
                                {
                                    width += wordUnit.mWidth;
                                    width += tl.mWordGap;
                                    continue;
                                }
                            }
                            // Reached only when the touch lies in the line rectangle but past
                            // every unit; clamps j and findWordUnit to the last unit so the unit
                            // index and word stay in step.
                            if (j == tl.mEnd - tl.mStart + 1)
                            {
                                j = tl.mEnd - tl.mStart;
                                findWordUnit = tp.getWordUnit(tl.mEnd);
                            }
                            // Only units of type KINVALIDTAG start a selection; otherwise the scan
                            // moves on to the next line.
                            if (findWordUnit.mType == KINVALIDTAG)
                            {
                                mTagInfo = new BookTag();
                                mTagInfo.mTagColor = mHighlightColor;
                                mTagInfo.mBeginChapterId = tl.mTc.getChapterId();
                                mTagInfo.mBeginChapterIndex = tl.mTc.getChapterIndex();
                                // Begin and end coincide, so the selection spans exactly one unit,
                                // both by word index and by unit index within the paragraph.
                                mTagInfo.mEndChapterId = mTagInfo.mBeginChapterId;
                                mTagInfo.mEndChapterIndex = mTagInfo.mBeginChapterIndex;
                                mTagInfo.mBeginParagraph = tl.mParagraph;
                                mTagInfo.mBeginWord = findWordUnit.mWordIndex;
                                mTagInfo.mEndParagraph = tl.mParagraph;
                                mTagInfo.mEndWord = findWordUnit.mWordIndex;
                                mTagInfo.mUnitBegin = tl.mStart + j;
                                mTagInfo.mUnitEnd = tl.mStart + j;

                                return extractLetterContent(tp, mTagInfo.mBeginWord);
                            }
                        }
                    }
                }
            }
        }
        else
        {
            PrisPageInfo pi = null;
            float xoffset = 0;
            if (mCurDoublePageInfo.isValid())
            {
                // Two-page layout: x left of half the page width hits the left page; otherwise the
                // right page, whose content starts at half the width plus the middle padding.
                // Example: width 1280, middle padding 20 gives 660. The halving is integer
                // division, so 1281 also gives 640.
                if (x < mPageWidth / 2)
                {
                    pi = mCurDoublePageInfo.mLeftPage;
                    xoffset = mLeftPadding;
                }
                else
                {
                    pi = mCurDoublePageInfo.mRightPage;
                    xoffset = mPageWidth / 2 + mMiddlePadding;
                }

                if (pi.isValid())
                {
                    List<PrisTextLine> lineList = pi.getPageLines();
                    RectF lineRect = new RectF();
                    calcLineSpace(lineList);
                    for (int i = 0; i < lineList.size(); i++)
                    {
                        PrisTextLine tl = lineList.get(i);
                        PrisTextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
                        if (tp.getType() != 10)
                        {
                            lineRect.set(tl.mLeft + xoffset, tl.mTop, tl.mLeft + xoffset
                                    + tl.mWidth, tl.mTop + tl.mHeight);
                            if (lineRect.contains(x, y))
                            {
                                int j = 0;
                                float width = xoffset + tl.mLeft;
                                PrisWordUnit findWordUnit = null;
                                for (j = 0; j < tl.mEnd - tl.mStart + 1; j++)
                                {
                                    PrisWordUnit wordUnit = tp.getWordUnit(tl.mStart + j);
                                    if (x < width + wordUnit.mWidth + tl.mWordGap)
                                    {
                                        findWordUnit = wordUnit;
                                        break;
                                    }
                                    else
                                    {
                                        width += wordUnit.mWidth;
                                        width += tl.mWordGap;
                                        continue;
                                    }
                                }
                                if (j == tl.mEnd - tl.mStart + 1)
                                {
                                    j = tl.mEnd - tl.mStart;
                                    findWordUnit = tp.getWordUnit(tl.mEnd);
                                }
                                if (findWordUnit.mType == KINVALIDTAG)
                                {
                                    mTagInfo = new BookTag();
                                    mTagInfo.mTagColor = mHighlightColor;
                                    mTagInfo.mBeginChapterId = tl.mTc.getChapterId();
                                    mTagInfo.mBeginChapterIndex = tl.mTc.getChapterIndex();
                                    mTagInfo.mEndChapterId = mTagInfo.mBeginChapterId;
                                    mTagInfo.mEndChapterIndex = mTagInfo.mBeginChapterIndex;
                                    mTagInfo.mBeginParagraph = tl.mParagraph;
                                    mTagInfo.mBeginWord = findWordUnit.mWordIndex;
                                    mTagInfo.mEndParagraph = tl.mParagraph;
                                    mTagInfo.mEndWord = findWordUnit.mWordIndex;
                                    mTagInfo.mUnitBegin = tl.mStart + j;
                                    mTagInfo.mUnitEnd = tl.mStart + j;

                                    return extractLetterContent(tp, mTagInfo.mBeginWord);
                                }
                            }
                        }
                    }
                }
            }
        }

        return "";
    }

    /**
     * Grows a run from beginWord backward and forward while units have type KINVALIDTAG and hold a
     * letter, then joins them. Returns "" for a null paragraph, a non-letter start unit, or any
     * exception, since s is assigned only after the joining loop.
     */
    private String extractLetterContent(PrisTextParagraph tp, int beginWord)
    {
        String s = "";
        try
        {
            StringBuilder content = new StringBuilder();
            if (tp != null)
            {
                PrisWordUnit letterSelf = tp.getWordUnit(beginWord);
                if (letterSelf.mType != KINVALIDTAG || !isLetter(letterSelf.mWord))
                {
                    return "";
                }

                // 获取单词前缀
                int begin = beginWord;
                int end = beginWord;
                // begin moves down to the first letter of the run and never goes below index 0.
                for (int i = beginWord; i >= 0; i--)
                {
                    PrisWordUnit letter = tp.getWordUnit(i);
                    if (letter.mType != KINVALIDTAG || !isLetter(letter.mWord))
                    {
                        break;
                    }
                    else
                    {
                        begin = i;
                    }
                }
                // 获取单词后缀
                for (int i = beginWord; i >= 0; i++)
                {
                    PrisWordUnit letter = tp.getWordUnit(i);
                    if (letter.mType != KINVALIDTAG || !isLetter(letter.mWord))
                    {
                        break;
                    }
                    else
                    {
                        end = i;
                    }
                }
                // 获取单词内容
                for (int i = begin; i <= end; i++)
                {
                    PrisWordUnit letter = tp.getWordUnit(i);
                    content.append(letter.mWord);
                }
            }
            s = content.toString();
        }
        catch (Exception e)
        {
        }

        return s;
    }

    /**
     * 获得pagefactory
     */
    public static PrisBookPageFactory Instance()
    {
        return sInstance;
    }

    /**
     * Small paint cache holding at most mMax (5) entries keyed by CssStyle, so lookups depend on
     * CssStyle's equals and hashCode. A hit returns the cached paint without moving it to the
     * front, so eviction follows insertion order: when full, the style at the tail (the oldest
     * inserted) is dropped before the new one goes in at index 0.
     */
    private Paint getCssStylePaint(CssStyle cssStyle)
    {
        Paint paint = mPaintsTable.get(cssStyle);
        if (paint == null)
        {
            paint = createPaint(cssStyle);
            if (mCssStyles.size() >= mMax)
            {
                CssStyle last = mCssStyles.get(mCssStyles.size() - 1);
                mPaintsTable.remove(last);
                mCssStyles.removeElement(last);
            }
            mCssStyles.insertElementAt(cssStyle, 0);
            mPaintsTable.put(cssStyle, paint);
        }

        return paint;
    }

    private Paint createPaint(CssStyle cssStyle)
    {
        Paint paint = new Paint();
        Typeface typeface = createTypefaceByCssStyle(cssStyle);

        // Bold sets both the bold typeface style and fake bold; italic adds a -0.5 horizontal skew
        // on top of the italic style.
        if (cssStyle.isBold() && cssStyle.isItalic())
        {
            paint.setTypeface(Typeface.create(typeface, Typeface.BOLD_ITALIC));
            paint.setFakeBoldText(true);
            paint.setTextSkewX(-0.5f);
        }
        else if (cssStyle.isBold())
        {
            paint.setTypeface(Typeface.create(typeface, Typeface.BOLD));
            paint.setFakeBoldText(true);
        }
        else if (cssStyle.isItalic())
        {
            paint.setTypeface(Typeface.create(typeface, Typeface.ITALIC));
            paint.setTextSkewX(-0.5f);
        }
        else
        {
            paint.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
        }

        // 颜色
        if (cssStyle.isSetTextColor())
        {
            paint.setColor(cssStyle.getTextColor());
        }
        else
        {
            byte tag = cssStyle.getTag();
            if (tag == 6 || tag == 7 || tag == 8
                    || tag == 9 || tag == 10
                    || tag == 11)
            {
                paint.setColor(mTitleColor);
            }
            else
            {
                paint.setColor(mTextColor);
            }
        }

        paint.setTextSize(getTextSize(cssStyle));

        return paint;
    }

    /**
     * Every style gets Typeface.DEFAULT; mTypefaces is not consulted.
     */
    private Typeface createTypefaceByCssStyle(CssStyle cssStyle)
    {
        return Typeface.DEFAULT;
    }

    /**
     * Closes the book first, then drops references; afterwards most members are null and methods
     * that use them throw, so the object must not be reused.
     */
    @Override
    public void destroy()
    {
        closeBook();

        sInstance = null;
        mPageWidth = 0;
        mPageHeight = 0;
        mLeftPadding = 0;
        mRightPadding = 0;
        mTopPadding = 0;
        mBottomPadding = 0;
        mPageContentWidth = mPageWidth - mLeftPadding - mRightPadding;
        mPageContentHeight = mPageHeight - mTopPadding - mBottomPadding;
        mCurDoublePageInfo = null;
        mPreDoublePageInfo = null;
        mNextDoublePageInfo = null;

        mTagInfo = null;
        mCurSearchInfo = null;
        mQuery = null;
        mSearchResult = null;
        mIsShowStatusInfo = true;

        mLeftCursor = null;
        mRightCursor = null;
        mMarkRects = null;
        mMarkIcon = null;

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

        mTcCache = null;
        mTaskMap = null;
        mParser = null;

        mPaint = null;
        mLayoutPaint = null;
        mInfoPaint = null;
        mTagPaint = null;
        mOrientation = VERTICAL;
        mContext = null;
        mLiDotBitmap = null;

        mTypefaces.clear();
        mTypefaces = null;
    }

    /**
     * Clears selection and search state and both chapter maps. The search result list is emptied
     * in place, so anyone holding it sees it empty.
     */
    private void reset()
    {
        mTagInfo = null;
        mCurSearchInfo = null;
        mQuery = null;
        if (mSearchResult != null)
        {
            mSearchResult.clear();
        }
        mTcCache.clear();
        mTaskMap.clear();
    }

    @Override
    public void setBatteryPercentage(float percentage)
    {
        mBatteryPercentage = percentage;
    }

    /**
     * Returns true only on a real change; a change resets the right page of the current spread.
     */
    public boolean setOrientation(int orientation)
    {
        if (mOrientation == orientation)
        {
            return false;
        }
        else
        {
            mOrientation = orientation;

            mCurDoublePageInfo.mRightPage.reset();

            return true;
        }
    }

    @Override
    public void setShowStatusInfo(boolean isShowing)
    {
        mIsShowStatusInfo = isShowing;
    }

    /**
     * Like the other padding setters, returns true only when the value changed and does not
     * recompute the content width or height.
     */
    @Override
    public boolean setLeftPadding(float value)
    {
        if (mLeftPadding == value)
        {
            return false;
        }
        else
        {
            mLeftPadding = value;

            return true;
        }
    }

    @Override
    public boolean setRightPadding(float value)
    {
        if (mRightPadding == value)
        {
            return false;
        }
        else
        {
            mRightPadding = value;

            return true;
        }
    }

    @Override
    public boolean setTopPadding(float value)
    {
        if (mTopPadding == value)
        {
            return false;
        }
        else
        {
            mTopPadding = value;

            return true;
        }
    }

    @Override
    public boolean setBottomPadding(float value)
    {
        if (mBottomPadding == value)
        {
            return false;
        }
        else
        {
            mBottomPadding = value;

            return true;
        }
    }

    public boolean setMiddlePadding(float value)
    {
        if (mMiddlePadding == value)
        {
            return false;
        }
        else
        {
            mMiddlePadding = value;

            return true;
        }
    }

    /**
     * Updates only the two shared paints; paints cached by getCssStylePaint keep the color they
     * were built with.
     */
    @Override
    public void setTextColor(int color)
    {
        mTextColor = color;
        mPaint.setColor(mTextColor);
        mLayoutPaint.setColor(mTextColor);
    }
}

/*
 * Lays out parsed book chapters into pages, draws them on a Canvas, and maps touches back to units
 * of text for selections, tags, bookmarks, links, comments and images. The parser for a book is
 * the first entry of sFormatParsers that accepts its MIME types and extension. loadChapter parses
 * a chapter, layoutChapter breaks each paragraph into PrisTextLine rows, and the result is cached
 * by chapter id, with neighbouring chapters prefetched by LoadChapterTask. Paging uses three
 * PrisDoublePageInfo copies: a previous or next copy equal to the current one is not computed yet,
 * so getPrePage and getNextPage build it from the current top or bottom line before prePage or
 * nextPage shift the copies. calcLineSpace writes each line's mTop for one page, so drawing and
 * every hit test run it first. Sizes, paddings, text metrics, tip strings and drawables arrive
 * through setters and are read during layout and drawing, so they need to be set before openBook
 * and the first draw.
 */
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
import android.content.res.Configuration;
import android.util.Log;
import com.netease.pris.book.model.BookCatalog;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.book.model.BookState;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.NavPoint;
import com.netease.pris.book.natives.NEFile;
import java.io.IOException;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.graphics.DashPathEffect;
import android.graphics.PathEffect;
import android.os.AsyncTask;

/**
 * Constructing one of these replaces the instance returned by Instance(); destroy() sets it back
 * to null.
 *
 * Lays out chapters into single or double pages and keeps three page pairs: the current one plus
 * copies for paging back and forward. reLayout, setSize and updateBookStat read mCurDoublePageInfo
 * without a null check, so it must be set before they run.
 *
 * Turns a chapter's paragraphs into PrisTextLine lists, one or more lines per paragraph, using the
 * page metrics held in these fields. Lines carry sizes and gaps, and their left offset is measured
 * from the column edge.
 *
 * Lays out and hit-tests reader pages. A portrait view uses only the left page of each
 * PrisDoublePageInfo; a landscape view shows both halves side by side. The current, previous and
 * next spreads are kept so page turns can draw a layout that was computed earlier.
 *
 * Lays out and turns book pages: one page in portrait, a two-page spread otherwise. It keeps
 * previous, current and next page state, plus a cache of parsed chapters.
 *
 * Draws one book page onto a canvas: the background, flowing text lines, inline and full-page
 * images, title pages, and special pages with two buttons. In double-page mode, callers pass an x
 * offset and a content width for each half.
 *
 * Draws the decorations around page text: the status bar, tag highlights and their cursors, and
 * CSS paragraph and word backgrounds. pageType is 0 for a single page, 1 for the left half and 2
 * for the right half of a double page.
 *
 * Turns taps and drags into book tags. checkMarkPoint starts a selection or picks an existing tag,
 * moveMarkPoint moves its ends, endMarkPoint captures the text, and addBookTag or delBookTag
 * commits and clears it.
 */
public class PrisBookPageFactory implements BookPageFactoryImpl
{
    private static final String TAG = "BookPageFactory";

    /**
     * Tag-hit result codes: 0 when nothing was found, 1 for a new selection, 2 for an existing
     * tag's highlight and 3 for its note icon, matching what checkMarkPoint and checkMarkForOldTag
     * return. KINVALIDTAG is also compared with PrisWordUnit.mType, where 0 marks a text unit.
     */
    public static final int KINVALIDTAG = 0;

    public static final int KNEWTAG = 1;

    public static final int KOLDTAG = 2;

    public static final int KOLDTAGNOTE = 3;

    /**
     * Page kinds passed to the draw helpers. Single and left pages put text at mLeftPadding; right
     * pages put it at mPageWidth / 2 + mMiddlePadding.
     */
    public static final int KSINGLEPAGE = 0;

    public static final int KLEFTPAGE = 1;

    public static final int KRIGHTPAGE = 2;

    /**
     * Capacity of the CSS paint cache held in mCssStyles and mPaintsTable. getCssStylePaint evicts
     * one style once this many are cached.
     */
    private int mMax = 5;

    /**
     * Cached styles, newest first; the last element is the one evicted. The vector is kept in step
     * with mPaintsTable, and setTextSize clears both because each cached Paint carries a size
     * derived from mTextSize.
     */
    private Vector<CssStyle> mCssStyles;

    /**
     * Paint for each cached style. Entries are only added and removed together with mCssStyles,
     * under the object lock.
     */
    private Hashtable<CssStyle, Paint> mPaintsTable;

    /**
     * Used for resources and dip-to-pixel conversion in the special page and status bar. destroy
     * sets it to null.
     */
    private Context mContext;

    /**
     * Shared instance returned by Instance(). It is set by the constructor and cleared by destroy.
     */
    private static PrisBookPageFactory sInstance = null;

    // 外部设定
    private int mPageWidth;

    /**
     * View size in pixels, set by setSize. It starts at 0, so layout before setSize measures
     * against an empty page.
     */
    private int mPageHeight;

    /**
     * Page paddings. In a spread, the left padding sits before the left column and the right
     * padding after the right column, while mMiddlePadding lies on each side of the centre.
     */
    private float mLeftPadding;

    private float mRightPadding;

    private float mTopPadding;

    private float mBottomPadding;

    /**
     * Page width minus the left and right paddings. Each column of a spread gets
     * (mPageContentWidth - 2 * mMiddlePadding) / 2 of it.
     */
    private float mPageContentWidth;

    /**
     * Page height minus the top and bottom paddings. Every page is filled up to this height.
     */
    private float mPageContentHeight;

    /**
     * Base font size. CSS keyword sizes and heading tags are offsets from it in getTextSize.
     */
    private float mTextSize;

    private int mTextColor;

    /**
     * Bottom margin after title paragraphs (types 31 to 36) whose style sets no margin-bottom.
     */
    private float mTitleSpace;

    /**
     * Half of the value given to setLineSpace. Layout uses it both above and below a line.
     */
    private float mLineSpace;

    private float mLineHeight;

    /**
     * Bottom margin after ordinary paragraphs and images whose style sets none.
     */
    private float mParagraphSpace;

    /**
     * Shared Paint that getTextPaint reconfigures for each paragraph of a special page.
     * drawSpecialPage resets its colour and alignment when it is done.
     */
    private Paint mPaint;

    private Paint mLayoutPaint;

    /**
     * Fill colour for tags without note text and for new selections. Tags with note text use
     * mMarkColor instead.
     */
    private int mHighlightColor;

    private int mSearchColor;

    private int mLeftBtnColor;

    private int mRightBtnColor;

    /**
     * Fill colour for tags that carry note text, chosen in drawTag and setBookTagMarkContent.
     */
    private int mMarkColor;

    /**
     * The active selection or the tag being edited. checkMarkPoint, aotuExtractContent and
     * checkMarkForOldTag set it; clearMark, addBookTag and delBookTag clear it.
     */
    private BookTag mTagInfo;

    /**
     * The search result being highlighted. goToSearch sets it and drawSearch drops it after two
     * page turns.
     */
    private TextSearchInfo mCurSearchInfo;

    private Paint mTagPaint;

    private Paint mInfoPaint;

    /**
     * Height of the status text, from setStatusTextSize. It centres the status baseline in the
     * bottom padding.
     */
    private float mStateInfoHeight;

    private boolean mIsShowStatusInfo;

    /**
     * Selects the night or day variant in every getCssStyle call during layout and drawing.
     */
    private boolean mIsNight;

    /**
     * Query and results of the last search. searchQuery reuses and clears the same list object.
     */
    private String mQuery;

    private List<TextSearchInfo> mSearchResult;

    /**
     * Height of one line of body text at mTextSize. calcLineSpace uses it to decide when to
     * stretch the line gaps.
     */
    private float mContentLineHeight;

    /**
     * Selection cursors. drawTag sets their bounds; checkInMarkArea, moveMarkPoint and
     * getMarkBlockRect read them.
     */
    private Drawable mLeftCursor;

    private Drawable mRightCursor;

    /**
     * Rectangles of the active selection's pieces on screen, rebuilt by drawTag. They feed cursor
     * placement, checkInMarkArea and getMarkBlockRect.
     */
    private List<RectF> mMarkRects;

    /**
     * Icon drawn beside the first line of a tag that has note text.
     */
    private Drawable mMarkIcon;

    private Drawable mBookMarkIcon;

    /**
     * Button rectangles of special pages, one pair for each half of the view. drawSpecialPage
     * writes them, so the click tests only match what was last drawn.
     */
    private RectF mLeftLeftBtnRect;

    private RectF mLeftRightBtnRect;

    private RectF mRightLeftBtnRect;

    private RectF mRightRightBtnRect;

    /**
     * Pressed flags set by the caller. They only choose which drawable drawSpecialPage uses for
     * each button.
     */
    private boolean mLeftLeftBtnPressed;

    private boolean mLeftRightBtnPressed;

    private boolean mRightLeftBtnPressed;

    private boolean mRightRightBtnPressed;

    private Drawable mLeftBtnNormal;

    private Drawable mLeftBtnPress;

    private Drawable mRightBtnNormal;

    private Drawable mRightBtnPress;

    /**
     * Which selection end follows the finger. Both are true right after a new selection, until the
     * first move decides the direction.
     */
    private boolean mLeftCursorMove;

    private boolean mRightCursorMove;

    /**
     * Results of the last checkClickCommentOrPicture hit, read by the getters and cleared by
     * clearComment.
     */
    private String mCommentContent;

    private String mLinkAddress;

    /**
     * Parsed and laid-out chapters keyed by chapter id. The cache is cleared whenever chapters are
     * laid out again or reloaded.
     */
    private CacheManager<String, PrisTextChapter> mTcCache;

    /**
     * Background loads in flight, keyed by chapter id. A task's result is cached only while the
     * task is still the entry for its id.
     */
    private HashMap<String, LoadChapterTask> mTaskMap;

    /**
     * Net page turns since goToSearch: nextPage adds one and prePage subtracts one. drawSearch
     * drops the highlight at plus or minus 2.
     */
    private int mSearchTurnCount;

    /**
     * Current page or spread. In a single-page view only mLeftPage is used.
     */
    private PrisDoublePageInfo mCurDoublePageInfo;

    /**
     * Previous and next pages. A copy equal to the current page means it has not been computed
     * yet.
     */
    private PrisDoublePageInfo mPreDoublePageInfo;

    private PrisDoublePageInfo mNextDoublePageInfo;

    /**
     * Page backgrounds. drawBackgroud casts them to BitmapDrawable for tiling, so other drawable
     * kinds fail there.
     */
    private Drawable mLeftPageBg;

    private Drawable mRightPageBg;

    /**
     * Gap on each side of the centre line of a spread.
     */
    private float mMiddlePadding;

    /**
     * Divider drawn at its intrinsic size in the middle of a spread.
     */
    private Drawable mMidLine;

    private Drawable mBatteryBg;

    private Drawable mBatteryFg;

    /**
     * Battery level as a fraction. drawStatusInfo scales a 14dip fill bar by it, so 0.5 fills
     * 7dip.
     */
    private float mBatteryPercentage;

    /**
     * Text colour for CSS tags 6 to 11 whose style gives no colour of its own.
     */
    private int mTitleColor;

    /**
     * Compared against Configuration.ORIENTATION_LANDSCAPE, whose value is 2, the literal some
     * methods use. Any other value lays out and draws single pages.
     */
    private int mOrientation;

    /**
     * Icon for comment units. Its width and height become the size of such units in layoutByAlign,
     * which is why it is decoded in the constructor.
     */
    private Bitmap mCommentBitmap;

    /**
     * Screen rectangle of the last comment hit, centred vertically in its line.
     */
    private Rect mCommentRect;

    /**
     * True when mTagInfo is an existing tag. moveMarkPoint and endMarkPoint ignore input then, and
     * no cursors are drawn.
     */
    private boolean mEditTagInfo;

    /**
     * Bullet bitmap for list paragraphs (type 38). Its cached width sets their indent to two
     * bullet widths.
     */
    private Bitmap mLiDotBitmap;

    /**
     * Cached width of mLiDotBitmap, read by getFirstSpaceWidth and by drawPage.
     */
    private int mLiDotBitmapWidth;

    /**
     * First-line indent that getFirstSpaceWidth writes and layoutByAlign reads. Because both share
     * this field, layoutChapter is synchronized.
     */
    private float mFirstSpaceWidth;

    /**
     * Image picked by the last checkClickCommentOrPicture hit, with its on-screen rectangle and
     * clip flag.
     */
    private Bitmap mSelectBitmap;

    private Rect mSelectBitmapRect;

    private boolean mSelectBitmapIsClip;

    /**
     * Frame drawn around inline block images; the frame width is added on every side in layout.
     */
    private int mNormalImageFrameColor;

    private float mNormalImageFrameWidth;

    /**
     * Parser for the open book, chosen by openBook through getParser.
     */
    private IParser mParser;

    private HashMap<String, Typeface> mTypefaces;

    /**
     * Return values of checkClickCommentOrPicture for comment, picture and link hits; -1 means
     * nothing was hit.
     */
    public static final int KCOMMENT = 0;

    public static final int KPICTURE = 1;

    public static final int KLINK = 2;

    /**
     * Texts of the placeholder chapters built by generateSpecialPage. A placeholder uses the
     * values present when its chapter was parsed.
     */
    private String mLocalBookFailTip;

    private String mLocalBookFailIKnowTip;

    private String mVipChapterTip;

    private String mJumpToReadableChapterTip;

    private String mBuyBookTip;

    private String mChapterNotDownloadTip;
    
    private String mChapterReDownloadTip; 
    
    /**
     * Caption of the image picked by the last picture hit.
     */
    private String mImageExplain;

    /**
     * Colour of the band behind title chapters.
     */
    private int mTitlePageBg;

    /**
     * Gap between lines of a title chapter. The paddings frame the band drawn by drawTitlePage.
     */
    private float mTitlePageLineGap;

    private float mTitlePageTopPadding;

    private float mTitlePageBottomPadding;

    /**
     * Title-page side paddings. layoutChapter narrows title chapters by them and drawTitlePage
     * starts text at the left one.
     */
    private float mTitlePageRightPadding;

    private float mTitlePageLeftPadding;

    /**
     * Constants for mOrientation; the constructor starts with VERTICAL.
     */
    private static final int VERTICAL = 1;

    private static final int HORIZONTAL = 0;

    /**
     * Parsers in the order they are tried. getParser returns the first whose canAcceptType is
     * true, so an earlier parser wins when two accept the same type.
     */
    private static final ArrayList<IParser> sFormatParsers = new ArrayList<IParser>();

    /**
     * Fills the shared parser list once per class load; every factory instance shares these parser
     * objects.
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
        // The newest factory replaces the one Instance() returns.
        sInstance = this;
        mContext = context;

        // Every size starts at zero, so content width and height are zero until setSize and the
        // padding setters run.
        mPageWidth = 0;
        mPageHeight = 0;
        mLeftPadding = 0;
        mRightPadding = 0;
        mTopPadding = 0;
        mBottomPadding = 0;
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
        // The three page holders are created here and replaced only by destroy, which sets them to
        // null.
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

        // Decoded now because layoutByAlign reads its size for every comment unit.
        mCommentBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.book_text_icon_note);
    }

    @Override
    public void addLastReadBookMark()
    {
        // Records the reading position from the top line of the left page: its chapter, its
        // paragraph and the line's first unit index, plus that line's text as a preview. Any
        // exception, such as a page without lines, is printed and no bookmark is stored.
        BookMark bookMark = new BookMark();
        try
        {
            bookMark.mChapterId = mCurDoublePageInfo.mLeftPage.getTopTc().getChapterId();
            bookMark.mChapterIndex = mCurDoublePageInfo.mLeftPage.getTopTc().getChapterIndex();
            bookMark.mParagraph = mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph;
            bookMark.mWord = mCurDoublePageInfo.mLeftPage.getTopLine().mStart;

            PrisTextParagraph tp = mCurDoublePageInfo.mLeftPage.getTopTc().getParagraph(
                    mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph);
            // Image paragraphs (type 10) and paragraphs without content get an empty preview. The
            // others join the text units (type 0) from mStart to mEnd inclusive.
            if (tp.getType() != 10 && tp.getContent() != null)
            {
                StringBuffer markStringBuffer = new StringBuffer();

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
            // The page's in-chapter value divided by the chapter count. Unlike
            // getPercentage(PrisPageInfo), the chapterIndex / count term is not added: 0.5 in a
            // 10-chapter book stores 0.05.
            bookMark.mPercentage = mCurDoublePageInfo.mLeftPage.getPercentage()
                    / mParser.getChapterSize();

            ManagerBook.addLastReadBookMark(bookMark);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public String aotuExtractContent(float x, float y)
    {
        // 2 is Configuration.ORIENTATION_LANDSCAPE. Any other orientation hit-tests only the left
        // page, with the left padding as x offset.
        if (mOrientation != 2)
        {
            if (mCurDoublePageInfo.mLeftPage.isValid())
            {
                float xoffset = mLeftPadding;
                List<PrisTextLine> lineList = mCurDoublePageInfo.mLeftPage.getPageLines();
                RectF lineRect = new RectF();
                // calcLineSpace assigns each line's mTop, so it must run before line rectangles
                // are built from mTop.
                calcLineSpace(lineList);
                for (int i = 0; i < lineList.size(); i++)
                {
                    PrisTextLine tl = lineList.get(i);
                    PrisTextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
                    // Image lines are skipped. Every other line is hit-tested by its rectangle,
                    // whose left edge is the padding plus the line's mLeft.
                    if (tp.getType() != 10)
                    {
                        lineRect.set(tl.mLeft + xoffset, tl.mTop, tl.mLeft + xoffset + tl.mWidth,
                                tl.mTop + tl.mHeight);
                        if (lineRect.contains(x, y))
                        {
                            int j = 0;
                            // Walks the units left to right, adding each unit's width plus the
                            // word gap; the first unit whose right edge, gap included, lies past x
                            // is the hit. Example: a line at x=40 with 20-px units and gap 2: x=65
                            // misses 40+22=62, then hits 62+22=84, so j=1.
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
                            // When x lies right of every unit, the loop ends with j equal to the
                            // unit count and the line's last unit is taken.
                            if (j == tl.mEnd - tl.mStart + 1)
                            {
                                j = tl.mEnd - tl.mStart;
                                findWordUnit = tp.getWordUnit(tl.mEnd);
                            }
                            // Only a text unit starts a selection. mTagInfo becomes a one-unit tag
                            // whose begin and end are the hit unit, both as word index and as unit
                            // index.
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

                                // Returns the run of Latin letters around the hit unit; a tap on
                                // anything else gives an empty string.
                                return extractLetterContent(tp, mTagInfo.mUnitBegin);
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
                // In a spread, the half is chosen by x against the page middle; the right half's
                // text starts at mPageWidth / 2 + mMiddlePadding.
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

                // An empty right page (at the end of the book) yields no hit.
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

                                    return extractLetterContent(tp, mTagInfo.mUnitBegin);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached when no valid page or no text unit lies under the point.
        return "";
    }

    private String extractLetterContent(PrisTextParagraph tp, int beginWord)
    {
        // Grows from beginWord to the left and right over consecutive text units that are ASCII
        // letters, then joins them. Example: units 'c','a','t',' ' with beginWord 1 give begin 0
        // and end 2, so "cat". Any exception, such as a bad index, leaves the empty result.
        String s = "";
        try
        {
            StringBuilder content = new StringBuilder();
            if (tp != null)
            {
                PrisWordUnit letterSelf = tp.getWordUnit(beginWord);
                // A hit on a non-letter or non-text unit returns at once.
                if (letterSelf.mType != KINVALIDTAG || !isLetter(letterSelf.mWord))
                {
                    return "";
                }

                // 获取单词前缀
                int begin = beginWord;
                int end = beginWord;
                // begin ends at the leftmost index of the unbroken letter run; end is found the
                // same way to the right.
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
                for (int i = beginWord; i < tp.getWordUnitCount(); i++)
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
        // Null before any construction and after destroy().
        return sInstance;
    }

    /**
     * Returns the cached Paint for a style, creating one with createPaint on a miss. It is
     * synchronized because layoutChapter also runs on LoadChapterTask threads and setTextSize
     * clears the same tables under this lock. A hit leaves the order unchanged, so eviction
     * removes the oldest inserted style: with mMax 5, the sixth new style pushes out the first one
     * added.
     */
    private synchronized Paint getCssStylePaint(CssStyle cssStyle)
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

    /**
     * Builds a Paint for one style. drawPage calls it directly for link text, which gets a fresh
     * Paint to recolour so the cached one stays untouched.
     */
    private Paint createPaint(CssStyle cssStyle)
    {
        Paint paint = new Paint();
        Typeface typeface = createTypefaceByCssStyle(cssStyle);

        // Bold also turns on fake bold, and italic also sets a -0.5 text skew, on top of the style
        // passed to Typeface.create.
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
            // Without an explicit colour, style tags 6 to 11 use mTitleColor and all others
            // mTextColor. Paints already cached keep the colour they were built with.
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

        // Size rules live in getTextSize, which includes mChangeTextSize for explicit CSS sizes.
        paint.setTextSize(getTextSize(cssStyle));

        return paint;
    }

    /**
     * Returns Typeface.DEFAULT for every style; weight and slant come from the callers'
     * Typeface.create calls.
     */
    private Typeface createTypefaceByCssStyle(CssStyle cssStyle)
    {
        return Typeface.DEFAULT;
    }

    @Override
    public void destroy()
    {
        // closeBook runs first because reset clears mTcCache and mTaskMap, which are set to null
        // below. Afterwards most methods would dereference null fields, so the object is not
        // reused; a LoadChapterTask still running checks mTaskMap for null in onPostExecute.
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
        // Clearing the page holders means every method that reads mCurDoublePageInfo must not run
        // after destroy.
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
     * Drops the selection, search state, cached chapters and pending-task entries. Tasks already
     * started still finish, and their chapters are recycled because they are no longer the
     * registered task for their id.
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
        // Read on every status-bar draw; no layout depends on it.
        mBatteryPercentage = percentage;
    }

    /**
     * Returns true only when the value changes.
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

            // A single-page view never fills the right page, so it is cleared here; reLayout and
            // getCurPage rebuild it in landscape.
            mCurDoublePageInfo.mRightPage.reset();

            return true;
        }
    }

    @Override
    public void setShowStatusInfo(boolean isShowing)
    {
        mIsShowStatusInfo = isShowing;
    }

    @Override
    public boolean setLeftPadding(float value)
    {
        // Each padding setter returns false for an unchanged value and otherwise recomputes the
        // content width or height. None of them lays pages out again; reLayout does that.
        if (mLeftPadding == value)
        {
            return false;
        }
        else
        {
            mLeftPadding = value;
            mPageContentWidth = mPageWidth - mLeftPadding - mRightPadding;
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
            mPageContentWidth = mPageWidth - mLeftPadding - mRightPadding;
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
            mPageContentHeight = mPageHeight - mTopPadding - mBottomPadding;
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
            mPageContentHeight = mPageHeight - mTopPadding - mBottomPadding;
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
            // Only stored: spreads derive each column as (mPageContentWidth - 2 * mMiddlePadding)
            // / 2 where they use it.
            mMiddlePadding = value;

            return true;
        }
    }

    @Override
    public void setTextColor(int color)
    {
        // Only mPaint and mLayoutPaint change here; paints already in the CSS cache keep their
        // colour.
        mTextColor = color;
        mPaint.setColor(mTextColor);
        mLayoutPaint.setColor(mTextColor);
    }

    @Override
    public boolean setTextSize(float _textSize) {
        // The paints and font metrics are refreshed even when the size is unchanged.
        mPaint.setTextSize(_textSize);
        mLayoutPaint.setTextSize(_textSize);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Example: ascent -17 and descent 5 give a body line height of 22.
        mContentLineHeight = fm.descent - fm.ascent;
        if (mTextSize == _textSize) {
            return false;
        }
        mTextSize = _textSize;
        // The CSS paint cache is cleared under the same lock as getCssStylePaint, since every
        // cached Paint holds a size from getTextSize.
        synchronized (this) {
            mCssStyles.clear();
            mPaintsTable.clear();
        }
        return true;
    }

    @Override
    public void setStatusTextSize(float _textSize) {
        mInfoPaint.setTextSize(_textSize);
        Paint.FontMetrics fm = mInfoPaint.getFontMetrics();
        // Height of the status text, used to centre its baseline in the bottom padding.
        mStateInfoHeight = fm.descent - fm.ascent;
    }

    @Override
    public void setStatusTextColor(int color) {
        mInfoPaint.setColor(color);
    }

    @Override
    public void setMarkColor(int color) {
        mMarkColor = color;
    }

    @Override
    public void setHighlightColor(int color) {
        mHighlightColor = color;
    }

    @Override
    public void setSearchColor(int color) {
        mSearchColor = color;
    }

    @Override
    public boolean setLineSpace(float _lineSpace) {
        // Stores half the argument because layout uses mLineSpace both above and below each line:
        // 10 becomes 5 and 5, giving 10 between two lines. Returns true only when the stored half
        // changes.
        if (mLineSpace == (_lineSpace / 2.0f)) {
            return false;
        }
        mLineSpace = (_lineSpace / 2.0f);
        return true;
    }

    @Override
    public boolean setParagraphSpace(float _paragraphSpace) {
        // Used as the bottom margin of a paragraph's last line when its style sets none, and as
        // the bottom gap of images.
        if (mParagraphSpace == _paragraphSpace) {
            return false;
        }
        mParagraphSpace = _paragraphSpace;
        return true;
    }

    @Override
    public void reLayout() {
        // Lays the chapter under the current page out again and rebuilds the page from the same
        // top paragraph and unit, so the reading position survives size or font changes. Returns
        // at once when no page is shown.
        if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (!mCurDoublePageInfo.isValid()) {
                return;
            }
            List<PrisTextChapter> tcList = new ArrayList<PrisTextChapter>();
            PrisTextChapter tc = null;
            tc = mCurDoublePageInfo.mLeftPage.getTopTc();
            // layoutChapter rewrites this chapter's line lists. Every other cached chapter still
            // has old metrics, so the cache is cut down to this chapter alone.
            layoutChapter(tc);
            tcList.add(tc);
            removeChapterExceptFromCache(tcList);
            // The old top line's mStart is a unit index, so the new page starts at whichever line
            // now holds that unit.
            getPageInfo(tc, mCurDoublePageInfo.mLeftPage,
                    mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph,
                    mCurDoublePageInfo.mLeftPage.getTopLine().mStart, mPageContentHeight,
                    mParser.getChapterType() == 0);
            // Setting previous and next equal to current marks them as not computed; getPrePage
            // and getNextPage rebuild a page only when it equals the current one.
            mPreDoublePageInfo.mLeftPage.assign(mCurDoublePageInfo.mLeftPage);
            mNextDoublePageInfo.mLeftPage.assign(mCurDoublePageInfo.mLeftPage);
            // Neighbouring chapters are queued for background loading so that a later page turn
            // finds them cached.
            loadChapter(mParser.getNextSpineNavPoint(mCurDoublePageInfo.mLeftPage.getBottomTc()
                    .getChapterIndex()), false, true);
            loadChapter(mParser.getPreSpineNavPoint(mCurDoublePageInfo.mLeftPage.getTopTc()
                    .getChapterIndex()), false, true);
        } else {
            if (!mCurDoublePageInfo.isValid()) {
                return;
            }
            List<PrisTextChapter> tcList = new ArrayList<PrisTextChapter>();
            PrisTextChapter tc = null;
            tc = mCurDoublePageInfo.mLeftPage.getTopTc();
            layoutChapter(tc);
            tcList.add(tc);
            removeChapterExceptFromCache(tcList);
            getPageInfo(tc, mCurDoublePageInfo.mLeftPage,
                    mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph,
                    mCurDoublePageInfo.mLeftPage.getTopLine().mStart, mPageContentHeight,
                    mParser.getChapterType() == 0);
            if (!mCurDoublePageInfo.mLeftPage.isLastPage()) {
                tc = mCurDoublePageInfo.mLeftPage.getBottomTc();
                int p = mCurDoublePageInfo.mLeftPage.getBottomLine().mParagraph;
                int l = mCurDoublePageInfo.mLeftPage.getBottomLine().mIndex;
                if (l == tc.getParagraph(p).getLineCount() - 1) {
                    p += 1;
                    l = 0;
                } else {
                    l += 1;
                }
                getNextPageInfo(tc, mCurDoublePageInfo.mRightPage, p, l, mPageContentHeight,
                        mParser.getChapterType() == 0);
            } else {
                // When the left page ends its chapter, the right page starts the next chapter,
                // loaded synchronously. Without a next chapter the right page is cleared.
                tc = loadChapter(mParser.getNextSpineNavPoint(mCurDoublePageInfo.mLeftPage
                        .getBottomTc().getChapterIndex()), false, false);
                if (tc != null) {
                    getPageInfo(tc, mCurDoublePageInfo.mRightPage, 0, 0, mPageContentHeight,
                            mParser.getChapterType() == 0);
                } else {
                    mCurDoublePageInfo.mRightPage.reset();
                }
            }
            // The whole spread is copied in landscape, both halves.
            mPreDoublePageInfo.assign(mCurDoublePageInfo);
            mNextDoublePageInfo.assign(mCurDoublePageInfo);
            loadChapter(mParser.getPreSpineNavPoint(mCurDoublePageInfo.getLeftTopChapterIndex()),
                    false, true);
            loadChapter(mParser.getNextSpineNavPoint(mCurDoublePageInfo.getRightTopChapterIndex()),
                    false, true);
        }
    }

    @Override
    public void setLiDotBitmap(Bitmap _bitmap) {
        // The width is cached because getFirstSpaceWidth indents list paragraphs by twice it and
        // drawPage draws the bullet in that space. It must be set before such paragraphs are laid
        // out or drawn.
        mLiDotBitmap = _bitmap;
        mLiDotBitmapWidth = mLiDotBitmap.getWidth();
    }

    @Override
    public void setLeftPageBg(Drawable _left) {
        // Cast to BitmapDrawable when drawn so it can tile, so only bitmap drawables work here.
        mLeftPageBg = _left;
    }

    public void setRightPageBg(Drawable _right) {
        mRightPageBg = _right;
    }

    public void setMidLine(Drawable _mid) {
        // Drawn only in landscape, centred on the page middle.
        mMidLine = _mid;
    }

    @Override
    public void setBatteryBg(Drawable _bg) {
        // The outline's intrinsic size places the battery. The fill is stretched over 14dip times
        // the battery fraction.
        mBatteryBg = _bg;
    }

    @Override
    public void setBatteryFg(Drawable _fg) {
        mBatteryFg = _fg;
    }

    @Override
    public void setBookMarkIcon(Drawable _bookMarkIcon) {
        mBookMarkIcon = _bookMarkIcon;
    }

    @Override
    public void setLeftTextSelectCursor(Drawable _leftCursor) {
        // Its intrinsic size is used for both cursors when checkInMarkArea builds their touch
        // areas.
        mLeftCursor = _leftCursor;
    }

    @Override
    public void setRightTextSelectCursor(Drawable _rightCursor) {
        mRightCursor = _rightCursor;
    }

    @Override
    public void setMarkIcon(Drawable _markIcon) {
        // Drawn in the right padding, or in the middle gap for left pages, level with a noted
        // tag's first line.
        mMarkIcon = _markIcon;
    }

    @Override
    public void setLeftBtnNormal(Drawable _btn) {
        // drawSpecialPage picks the normal or pressed drawable per draw from the pressed flags.
        mLeftBtnNormal = _btn;
    }

    @Override
    public void setLeftBtnPress(Drawable _btn) {
        mLeftBtnPress = _btn;
    }

    @Override
    public void setRightBtnNormal(Drawable _btn) {
        mRightBtnNormal = _btn;
    }

    @Override
    public void setRightBtnPress(Drawable _btn) {
        mRightBtnPress = _btn;
    }

    @Override
    public void setLeftBtnTextColor(int _color) {
        // Button label colours, applied to mPaint while each label is drawn.
        mLeftBtnColor = _color;
    }

    @Override
    public void setRightBtnTextColor(int _color) {
        mRightBtnColor = _color;
    }

    @Override
    public void setLeftLeftBtnPressed(boolean _pressed) {
        // Only changes which drawable the next draw uses.
        mLeftLeftBtnPressed = _pressed;
    }

    @Override
    public boolean isLeftLeftBtnPressed() {
        return mLeftLeftBtnPressed;
    }

    @Override
    public void setLeftRightBtnPressed(boolean _pressed) {
        mLeftRightBtnPressed = _pressed;
    }

    @Override
    public boolean isLeftRightBtnPressed() {
        return mLeftRightBtnPressed;
    }

    public void setRightLeftBtnPressed(boolean _pressed) {
        mRightLeftBtnPressed = _pressed;
    }

    public boolean isRightLeftBtnPressed() {
        return mRightLeftBtnPressed;
    }

    public void setRightRightBtnPressed(boolean _pressed) {
        mRightRightBtnPressed = _pressed;
    }

    public boolean isRightRightBtnPressed() {
        return mRightRightBtnPressed;
    }

    @Override
    public void setChapterNotDownloadTip(String _chapterNotDownload) {
        // Read by generateSpecialPage when a chapter cannot be parsed. Placeholders already cached
        // keep the texts they were built with.
        mChapterNotDownloadTip = _chapterNotDownload;
    }

    @Override
    public void setChapterReDownloadTip(String _chapterReDownload) {
        mChapterReDownloadTip = _chapterReDownload;
    }

    @Override
    public void setJumpToReadableChapterTip(String _jumpTip) {
        mJumpToReadableChapterTip = _jumpTip;
    }

    @Override
    public void setVipChapterTip(String _vip) {
        mVipChapterTip = _vip;
    }

    @Override
    public void setBuyBookTip(String _buyBookTip) {
        mBuyBookTip = _buyBookTip;
    }

    @Override
    public void setSize(int _w, int _h) {
        // Content size is the page size minus the paddings. For example, width 720 with paddings
        // of 30 and 30 gives 660. The padding setters also recompute it.
        if ((mPageWidth != _w) || (mPageHeight != _h)) {
            mPageWidth = _w;
            mPageHeight = _h;
            mPageContentWidth = mPageWidth - mLeftPadding - mRightPadding;
            mPageContentHeight = mPageHeight - mTopPadding - mBottomPadding;
            // Only a real size change leads to layout; reLayout itself returns early while no page
            // is valid, as before openBook.
            reLayout();
        }
    }

    @Override
    public void updateBookStat() {
        if (!mCurDoublePageInfo.isValid()) {
            return;
        }
        String bookId = BookModel.Instance().getBookId();
        if (bookId == null) {
            return;
        }
        BookState readstate = null;
        boolean isCreateState = false;
        if (readstate == null) {
            isCreateState = true;
            readstate = new BookState();
            readstate.mBookUpdatedTime = 0;
        }
        readstate.mChapterId = mCurDoublePageInfo.getLeftTopChapterId();
        readstate.mChapterIndex = mCurDoublePageInfo.mLeftPage.getTopTc().getChapterIndex();
        readstate.mParagraph = mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph;
        readstate.mWord = mCurDoublePageInfo.mLeftPage.getTopLine().mStart;
        readstate.mReadTime = System.currentTimeMillis();
        readstate.mReadPercentage = mCurDoublePageInfo.mLeftPage.getPercentage()
                / mParser.getChapterSize();
        // mReadPercentage is the page's in-chapter value divided by the chapter count.
        // mReadPercent is the whole-book fraction from getPercentage(PrisPageInfo).
        readstate.mReadPercent = getPercentage(mCurDoublePageInfo.mLeftPage);
    }

    @Override
    public void closeBook() {
        // Clears cached state only. The parser keeps the book until openBook calls its closeBook.
        reset();
    }

    /**
     * Keeps only the TOC entries that have content in the book file. An entry stays when its href,
     * without a '#' fragment and with the TOC path prefix, matches a child path of the book
     * container ignoring case, or when a file named after its ChapterId plus .prisbookcontainer
     * exists under that prefix. Example: href "text/c1.html#s2" is compared as prefix +
     * "text/c1.html".
     */
    private void filterReviewChapter(String bookPath) {
        List<NavPoint> list = new ArrayList<NavPoint>();
        String tocPathPreFix = BookModel.Instance().getTocPathPreFix();
        NEFile zf = NEFile.createFileByPath(bookPath);
        List<NEFile> children = zf.children();
        List<NavPoint> tocNavPoints = BookModel.Instance().getTOC();
        for (NavPoint point : tocNavPoints) {
            String href = point.ContentHRef;
            int index = href.indexOf('#');
            if (index != -1) {
                href = href.substring(0, index);
            }
            String wholePath = tocPathPreFix + href;
            boolean found = false;
            for (NEFile child : children) {
                if (child.getPath().equalsIgnoreCase(wholePath)) {
                    list.add(point);
                    found = true;
                    break;
                }
            }
            if (!found) {
                String idrefPath = tocPathPreFix + point.ChapterId + ".prisbookcontainer";

                if (NEFile.createFileByPath(idrefPath).exists()) {
                    list.add(point);
                }
            }
        }
        // The filtered list is stored beside the full TOC.
        BookModel.Instance().setReviewTOC(list);
    }

    /**
     * Replaces null inputs with MimeType.NULL and an empty extension, so parsers never get null,
     * then returns the first parser in sFormatParsers that accepts the combination, or null.
     */
    public static IParser getParser(MimeType mime, MimeType subMime, String ext) {
        if (mime == null) {
            mime = MimeType.NULL;
        }
        if (subMime == null) {
            subMime = MimeType.NULL;
        }
        if (ext == null) {
            ext = "";
        }
        for (IParser parser : sFormatParsers) {
            if (parser.canAcceptType(mime, subMime, ext)) {
                return parser;
            }
        }
        return null;
    }

    @Override
    public int openBook() {
        // Returns 1 once the first page is built, and -1 when no parser fits, the start chapter
        // cannot be loaded or any exception occurs.
        try {
            mParser = getParser(BookModel.Instance().getMimeType(), BookModel.Instance()
                    .getSubMimeType(), BookModel.Instance().getExtType());
            if (mParser == null) {
                Log.e("BookPageFactory", "do not find Parser!!! mime = "
                        + BookModel.Instance().getMimeType().Name + "sub mime = "
                        + BookModel.Instance().getSubMimeType() + " ext = "
                        + BookModel.Instance().getExtType());
                return -1;
            }
            String bookPath = BookModel.Instance().getBookPath();
            Log.d("BookPageFactory", "book path = " + bookPath + "book name = "
                    + BookModel.Instance().getBookTitle());
            boolean isCreateState = true;
            BookState readstate = null;
            {
                String password = null;
                // The parsers are shared static objects, so the chosen one is closed before
                // opening in case it still holds an earlier book.
                mParser.closeBook();
                mParser.openBook(bookPath, password);
                // The parser's book info becomes the model's book before any chapter is loaded.
                BookModel.Instance().setBook(mParser.getBookInfo());
                // Online books that are not subscribed get a TOC limited to chapters present in
                // the file.
                if (!BookModel.Instance().isLocalBook() && !BookModel.Instance().isSubscribed()) {
                    filterReviewChapter(bookPath);
                }
            }
            String chapterId = null;
            int chapterIndex = 0;
            int paragraph = 0;
            int word = 0;
            // A start position handed in through BookModel is used once and then cleared.
            if (BookModel.Instance().getInitBookState() != null) {
                chapterId = BookModel.Instance().getInitBookState().mChapterId;
                chapterIndex = BookModel.Instance().getInitBookState().mChapterIndex;
                paragraph = BookModel.Instance().getInitBookState().mParagraph;
                word = BookModel.Instance().getInitBookState().mWord;
                BookModel.Instance().resetInitBookState();
            } else if (!isCreateState && readstate.mChapterId != null
                    && readstate.mChapterId.length() > 0) {
                chapterId = readstate.mChapterId;
                chapterIndex = readstate.mChapterIndex;
                paragraph = readstate.mParagraph;
                word = readstate.mWord;
            }
            NavPoint tmp = null;
            // A negative chapter index means the position is known only by chapter id.
            if (chapterIndex < 0) {
                tmp = mParser.getSpineNavPoint(chapterId);
            } else {
                tmp = mParser.getSpineNavPoint(chapterIndex);
            }
            // An unknown chapter falls back to the first spine entry, and the stored paragraph and
            // word are dropped.
            if (tmp == null) {
                tmp = mParser.getSpineNavPoint(0);
                paragraph = 0;
                word = 0;
            }
            // Loaded synchronously; when the parser has no content, a placeholder chapter is
            // built, so null means parsing failed.
            PrisTextChapter tc = loadChapter(tmp, true, false);
            if (tc == null) {
                return -1;
            }
            // Non-text chapters (placeholders and title chapters) always open at their start.
            if (tc.getType() != 0) {
                paragraph = 0;
                word = 0;
            }
            int paragraphCount = tc.getParagraphCount();
            // A paragraph past the chapter's end is clamped to the last one: 120 in a
            // 100-paragraph chapter becomes 99.
            if (paragraph >= paragraphCount) {
                paragraph = paragraphCount - 1;
            }
            // reLoad true makes the neighbour prefetch parse again even if those chapters were
            // cached.
            getCurPage(tc, paragraph, word, true);
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BookPageFactory", "openBook = " + e.getMessage());
        }
        return -1;
    }

    private PrisTextChapter parseChapter(NavPoint point, boolean generateSpecialPage)
            throws IOException {
        // Gets a copy of the chapter from the parser, so layout can write line lists into it.
        PrisTextChapter tc = mParser.getCopyOfTextChapter(point);
        if (tc == null && generateSpecialPage) {
            tc = generateSpecialPage(point);
        }
        // a text chapter made of a single image or table paragraph is shown as an image chapter
        if (tc != null && tc.getParagraphCount() == 1 && tc.getType() == 0) {
            // Only a single-paragraph text chapter is checked; the style of that paragraph
            // decides.
            PrisTextParagraph tp = tc.getParagraph(0);
            byte tag = tp.getCssStyle(mIsNight).getTag();
            if (tag == 6 || tag == 7 || tag == 8
                    || tag == 9 || tag == 10
                    || tag == 11) {
                // Type 4 makes layoutChapter lay out only paragraph 0, centred at title-page
                // width, and makes drawPage call drawTitlePage.
                tc.setType(4);
            }
        }
        if (tc != null) {
            // Id and index always come from the nav point. Order is the spine position that
            // getNextSpineNavPoint and getPreSpineNavPoint step from.
            tc.setChapterId(point.ChapterId);
            tc.setChapterIndex(point.Order);
        }
        return tc;
    }

    private boolean isVip(NavPoint point) {
        return (point.Vip == 1 && point.PayStatus != 2);
    }

    /**
     * Builds the placeholder for a chapter the parser cannot give: a type-31 title paragraph with
     * the TOC title, a message paragraph, then two type-15 paragraphs. drawSpecialPage draws the
     * last two lines as the left and right buttons, so the order decides where each text lands:
     * the case-specific button on the left, the jump-to-readable tip always on the right.
     */
    private PrisTextChapter generateSpecialPage(NavPoint point) {
        NavPoint tocPoint = mParser.getTocNavPointBySpine(point);
        PrisTextChapter tc = new PrisTextChapter();
        // The title text is null when no TOC entry maps to this spine point.
        PrisTextParagraph tp = new PrisTextParagraph((tocPoint != null) ? tocPoint.Text : null);
        tp.setType((byte) 31);
        tc.addParagraph(tp);
        // The chapter type records which case built it: 3 for local or uploaded books, 1 when a
        // chapter-charged book's point passes isVip, 2 otherwise. The left-button click tests
        // check these types.
        if (BookModel.Instance().isLocalBook() || BookModel.Instance().isUploadBook()) {
            tc.setType(3);
            tp = new PrisTextParagraph(mLocalBookFailTip);
            tc.addParagraph(tp);
            tp = new PrisTextParagraph(mLocalBookFailIKnowTip);
            tp.setType((byte) 15);
            tc.addParagraph(tp);
        } else if (BookModel.Instance().isChapterCharge()) {
            BookCatalog catalog = null;
            if (catalog != null) {
                point.PayStatus = catalog.mPayStatus;
            }
            BookState readstate = null;
            if (!isVip(point)
                    || (readstate != null && (readstate.mVip == 2 && readstate.mPayment == 1))) {
                tc.setType(2);
                tp = new PrisTextParagraph(mChapterNotDownloadTip);
                tc.addParagraph(tp);
                tp = new PrisTextParagraph(mChapterReDownloadTip);
                tp.setType((byte) 15);
                tc.addParagraph(tp);
            } else {
                tc.setType(1);
                tp = new PrisTextParagraph(mVipChapterTip);
                tc.addParagraph(tp);
                tp = new PrisTextParagraph(mBuyBookTip);
                tp.setType((byte) 15);
                tc.addParagraph(tp);
            }
        } else {
            tc.setType(2);
            tp = new PrisTextParagraph(mChapterNotDownloadTip);
            tc.addParagraph(tp);
            tp = new PrisTextParagraph(mChapterReDownloadTip);
            tp.setType((byte) 15);
            tc.addParagraph(tp);
        }

        // Added last in every case, so it is always the right-hand button.
        tp = new PrisTextParagraph(mJumpToReadableChapterTip);
        tp.setType((byte) 15);
        tc.addParagraph(tp);
        return tc;
    }

    /**
     * Fills each paragraph's line list for the current column width. It is synchronized because it
     * runs on the caller's thread and inside LoadChapterTask, and it shares mFirstSpaceWidth and
     * the paint cache through layoutByAlign.
     */
    private synchronized void layoutChapter(PrisTextChapter tc) {
        // Title chapters lay out only paragraph 0, centred in the full page width minus the title
        // paddings.
        if (tc.getType() == 4) {
            float pageContentWidth = mPageWidth - mTitlePageLeftPadding - mTitlePageRightPadding;
            PrisTextParagraph tp = tc.getParagraph(0);
            tp.clearLine();
            layoutByAlign(1, tp, tc, 0, pageContentWidth);
            return;
        }        
        
        float pageContentWidth = mPageContentWidth;

        // Each column of a spread gets (content width - 2 * middle padding) / 2; 1200 and 20 give
        // 580.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            pageContentWidth = (mPageContentWidth - mMiddlePadding * 2) / 2;
        }
        boolean isPrevImage = false;
        // An empty chapter gets a one-space paragraph so paging always finds a line.
        if (tc.getParagraphCount() <= 0) {
            PrisTextParagraph tp = new PrisTextParagraph(null);
            tp.addContent(" ", new CssStyle((byte) 0), new CssStyle((byte) 0));
            tc.addParagraph(tp);
        }
        for (int i = 0; i < tc.getParagraphCount(); i++) {
            PrisTextParagraph tp = tc.getParagraph(i);
            // Lines from an earlier layout are dropped before new ones are added.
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
                    // A unit count of -1 gets one zero-size line so the paragraph still has a line
                    // index.
                    if (tp.getWordUnitCount() == -1) {
                        PrisTextLine tl = new PrisTextLine(0, 0, i, 0, 0, 0, 0, 0, 0, 0);
                        tl.setTC(tc);
                        tp.addLine(tl);
                    } else if (isTextParagraphImageFigure(tp.getContent()) && isPrevImage
                            && tc.getType() == 0) {
                        // Text that looks like a figure caption and directly follows an image in a
                        // text chapter is centred, whatever its own alignment. isPrevImage carries
                        // that over and is reset by every text paragraph.
                        layoutByAlign(1, tp, tc, i, pageContentWidth);
                    } else {
                        int align = tp.getCssStyle(mIsNight).getTextAlign();
                        layoutByAlign(align, tp, tc, i, pageContentWidth);
                    }
                    isPrevImage = false;
                    break;
                }
                case 10: {
                    if (tp.getImageHref() != null) {
                        PrisTextLine tl;
                        isPrevImage = true;
                        // A full-page image takes one line the size of the content area;
                        // _getPageInfo always puts it alone on a page.
                        if (tp.isImagePage()) {
                            tl = new PrisTextLine(0, 0, 0, 0, 0, mPageContentWidth, mPageContentHeight,
                                    0, 0, 0);
                        } else {
                            // Other images are fitted inside the column and content height minus
                            // the frame on both sides; the returned line includes the frame.
                            tl = layoutBitmap(tp, pageContentWidth - 2.0F * mNormalImageFrameWidth,
                                    mPageContentHeight - 2.0F * mNormalImageFrameWidth);
                        }
                        // layoutBitmap builds its line with paragraph 0, so the real index is set
                        // here.
                        tl.mParagraph = i;
                        tl.setTC(tc);
                        tp.addLine(tl);
                    } else {
                        // An image paragraph without an href gets a zero-size line.
                        isPrevImage = false;
                        PrisTextLine tl = new PrisTextLine(0, 0, i, 0, 0, 0, 0, 0, 0, 0);
                        tl.setTC(tc);
                        tp.addLine(tl);
                    }
                    break;
                }
                case 39: {
                    // Rules are laid out as one line by layoutHr.
                    layoutHr(tp, tc, pageContentWidth, i);
                    break;
                }
                case 41: {
                    // an empty line takes the height of one line of normal text
                    Paint paint = new Paint();
                    // The empty line's height comes from a fresh Paint at mTextSize, so the
                    // paragraph's CSS does not change it.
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
     * Lays out a rule as one line. Width is the CSS width in px, else that percentage of the
     * column, else the full column; height is the CSS height, else a percentage of the content
     * height, else 1 px. Example: 50% of a 580-px column gives 290.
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
        
        // The line gets mLineSpace above and below and is marked as both first and last line, so
        // the paragraph's margins, borders and padding apply to it.
        PrisTextLine tl = new PrisTextLine(0, 0, index, 0, 0, lineWidth, lineHeight, 0, 0, mLineSpace);
        tl.setFirstLine(true);
        tl.setLastLine(true);
                
        if (tp.getCssStyle(mIsNight).isSetMarginTop()) {
            tl.mMarginTop = tp.getCssStyle(mIsNight).getMarginTopSize();
        }
        if (tp.getCssStyle(mIsNight).isSetMarginBottom()) {
            tl.mMarginBottom = tp.getCssStyle(mIsNight).getMarginBottomSize();
        } else {            
            // Without a CSS bottom margin, the paragraph space follows the rule.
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
        // Placement by float style: 4 centres the rule, 2 moves it flush right, 1 keeps it at the
        // left, and other values leave mLeft at 0. Example: 290 in 580 centred gives mLeft 145.
        int floatStyle = tp.getCssStyle(mIsNight).getFloatStyle();
        switch (floatStyle) {
            case 4:
                tl.mLeft += (pageContentWidth - lineWidth) / 2;
                break;
            case 1:
                tl.mLeft = 0;
                break;
            case 2:
                tl.mLeft += (pageContentWidth - lineWidth);
                break;
            default:
                break;
        }
        tl.setTC(tc);
        tp.addLine(tl);
    }

    /**
     * ASCII letters only; accented, CJK and other characters are laid out and selected one unit at
     * a time.
     */
    public boolean isLetter(char c)   
    {   
       return ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <='z'));   
    }  
    
    /**
     * Breaks one paragraph into lines no wider than the column left after CSS margins, borders and
     * paddings, then aligns them: 1 centres, 4 right-aligns, 8 justifies all but the last line,
     * and other values stay left. Runs of ASCII letters are measured as one block and moved to a
     * new line together when they do not fit.
     */
    private void layoutByAlign(int align, PrisTextParagraph tp, PrisTextChapter tc, int index, float pageContentWidth) {
        getFirstSpaceWidth(tp);
        // The indent from getFirstSpaceWidth is cancelled for non-text chapters and for centred or
        // right-aligned paragraphs.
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
        
        // A CSS line height taller than a line splits its extra space evenly above and below;
        // otherwise mLineSpace is used on both sides. Example: CSS 30 with a 24-px line gives gaps
        // of 3.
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
                                
        // Example: column 580, margins 10 and 10, borders 1 and 1, paddings 4 and 4 leave 550 for
        // text.
        float content_width =  pageContentWidth - rect_left - rect_right - borderLeftWidth - borderRightWidth - paddingLeftWidth - paddingRightWidth; 
        
        // The first line starts with the indent already counted, so it holds less text.
        lineWidth = mFirstSpaceWidth;
       
        // Comment units take the comment icon's size.
        float commentWidth = mCommentBitmap.getWidth();
        float commentHeight = mCommentBitmap.getHeight();

        int wordUnitCount = tp.getWordUnitCount();
        for (int j = 0; j < wordUnitCount; j++) {
            PrisWordUnit wordUnit = tp.getWordUnit(j);
            if (wordUnit == null) {
                continue;
            }
            
            // Measures the letter run starting at j. A letter that would push the run past the
            // content width, minus the indent while the line is still empty, ends the run early,
            // so a word longer than a line is split.
            if (wordUnit.mType == 0 && isLetter(wordUnit.mWord)) {
                // a run of Latin letters is kept together on one line where it fits
                int letterWidth = 0;
                float letterHeight = 0;
                float letterDescent = 0;
                int k = j;
                for (; k < wordUnitCount; k++) {
                    PrisWordUnit letterUnit = tp.getWordUnit(k);
                    if (letterUnit.mType != 0 || !isLetter(letterUnit.mWord)) {
                        // k steps back so it points at the run's last letter; j is set to k after
                        // the run.
                        k = k - 1;
                        break;
                    }
                    // Each letter is measured with its own style's Paint, and its ascent is stored
                    // as a positive number.
                    Paint paint = getCssStylePaint(letterUnit.getCssStyle(mIsNight));
                    letterUnit.mWidth = paint.measureText(String.valueOf(letterUnit.mWord));
                    Paint.FontMetrics fm = paint.getFontMetrics();
                    wordDescent = fm.descent;
                    letterUnit.mDescent = fm.descent;
                    letterUnit.mAscent = -fm.ascent;
                    wordHeight = fm.descent - fm.ascent;
                    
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
                    // The run width is truncated to an int after each letter, so it can fall up to
                    // a pixel per letter short of the measured sum.
                    letterWidth = (int) (letterWidth + letterUnit.mWidth);
                }
                // The run does not fit on the current line: the line is closed at unit j - 1 and
                // the run starts the next one.
                if (lineWidth + letterWidth > content_width) {
                    if (yposHeight > lineHeight) {
                        lineTopGap = (yposHeight - lineHeight) / 2;
                        lineBottomGap = lineTopGap;
                    } else {
                        lineBottomGap = mLineSpace;
                        lineTopGap = mLineSpace;
                    }
    
                    // Lines start at margin + border + padding from the column edge. mTop stays 0
                    // here and is set per page by calcLineSpace.
                    PrisTextLine tl = new PrisTextLine(lineStart, j - 1, index, rect_left + borderLeftWidth + paddingLeftWidth, 0,
                            lineWidth, lineHeight, maxDescent, lineTopGap, lineBottomGap);
                    // The paragraph's first line is shifted right by the indent, narrowed by the
                    // same amount, and carries the paragraph's top margin, border and padding.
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
                    
                    // The new line begins at the run's first letter and takes the run's width,
                    // height and descent.
                    lineStart = j;
                    lineWidth = letterWidth;
                    lineHeight = letterHeight;
                    maxDescent = letterDescent;
                
                } else {
                    // The run fits, so the line grows by it and takes its height and descent when
                    // they are larger.
                    if (letterHeight > lineHeight) {
                        lineHeight = letterHeight;
                    }
                    if (letterDescent > maxDescent) {
                        maxDescent = letterDescent;
                    }
                    // Marks the line as having content so later runs are no longer held back by
                    // the indent; it stays set for the rest of the paragraph.
                    addLineWidth = true;
                    lineWidth += letterWidth;
                }
                
                // Continues after the run; the loop's increment moves j past its last letter.
                j = k;          
                
            } else {  
                // Other units are measured by type: text with its style's Paint, type 1 with the
                // comment icon, and type 2 as an inline image fitted to the whole content area.
                if (wordUnit.mType == 0) {
                    Paint paint = getCssStylePaint(wordUnit.getCssStyle(mIsNight));
                    wordUnit.mWidth = paint.measureText(String.valueOf(wordUnit.mWord));
                    Paint.FontMetrics fm = paint.getFontMetrics();
                    wordDescent = fm.descent;
                    wordUnit.mDescent = fm.descent;
                    wordUnit.mAscent = -fm.ascent;
                    wordHeight = fm.descent - fm.ascent;
                } else if (wordUnit.mType == 1) {
                    wordUnit.mWidth = commentWidth;
                    wordHeight = commentHeight;
                } else if (wordUnit.mType == 2) {
                    float[] ls = getImageWidthAndHeight(wordUnit.mfilePath, mPageContentWidth, mPageContentHeight);
                    wordUnit.mWidth = ls[0];
                    wordUnit.mHeight = ls[1];
                    wordHeight = ls[1];
                }
                // The same break rule as for letter runs, applied to one unit.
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
                    // The unit that did not fit starts the next line.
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
        // The remaining units form the last line, ending at the final unit; it is never justified.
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
            
            // The last line carries the bottom margin: the CSS value, else mTitleSpace for title
            // types 31 to 36, else mParagraphSpace.
            tl.setLastLine(true);            
            if (tp.getCssStyle(mIsNight).isSetMarginBottom()) {
                tl.mMarginBottom = tp.getCssStyle(mIsNight).getMarginBottomSize();
            } else {
                byte type = tp.getType();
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
            // A one-line paragraph is both first and last line, so it also gets the indent and the
            // top spacing.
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
            // Alignment for the last line only covers right and centre.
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

    private boolean isTextParagraphImageFigure(String s) {
        // True for content starting with '?' or with "figure" in any case.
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
     * Returns one line for a framed image, sized as the fitted image plus the frame on each side.
     * The top gap is the CSS top margin; the bottom gap is the CSS bottom margin, else
     * mParagraphSpace, else mLineSpace when that is zero.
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

        if (lineBottomGap == 0) {
            lineBottomGap = mLineSpace;
        }
        // An image that exactly fills the content height gets no bottom gap, so it can fill a
        // page.
        if ((ls[1] + mNormalImageFrameWidth * 2) == mPageContentHeight) {
            lineBottomGap = 0;
        }
        PrisTextLine tl = new PrisTextLine(0, 0, 0, 0, 0, ls[0] + mNormalImageFrameWidth * 2, ls[1] + mNormalImageFrameWidth * 2,
                0, lineTopGap, lineBottomGap);
        return tl;
    }
	
	// Change text size
	private float				mChangeTextSize;
	
	//get image size and draw image
	private float[] getImageWidthAndHeight(String href, float width, float height)
	{
		// Decodes only the bounds through the parser, then scales down by the larger of the width
		// and height ratios so the image fits width x height with its aspect ratio kept; smaller
		// images keep their size. Example: 1000x500 into 500x600 has ratios 2 and 0.83, so
		// 500x250.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		mParser.getImage(href, width, height, opts);
		
		float ws =  opts.outWidth / width;
		float hs =  opts.outHeight / height;
		
		float w = opts.outWidth;
		float h = opts.outHeight;
		
		// No scaling happens when both ratios are at most 1.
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
		// Full decode through the parser at the requested size. drawPage calls it for inline
		// images on every draw, and for block images until one is cached on the paragraph.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		return mParser.getImage(href, width, height, opts);
	}
	
	/**
	 * Explicit CSS sizes get mChangeTextSize added. Keyword sizes 1, 2 and 4 shrink mTextSize by
	 * 6, 4 and 2 with a floor of 1; 8 keeps it; 16, 32 and 64 grow it by 2, 4 and 6. Without a
	 * font size, tag 6 adds 6 and tags 7 to 11 add 4. Example: mTextSize 18 with keyword 2 gives
	 * 14.
	 */
	private float getTextSize(CssStyle cssStyle) {
		float textSize = 0.0f;
		if (cssStyle.isSetFontSize()) {
			float cssTextSize = cssStyle.getFontSize();
			if (cssTextSize > 0.0f) {
				textSize = cssTextSize + mChangeTextSize;
			} else {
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
		
		// Any case that leaves 0, such as an unknown keyword, falls back to mTextSize.
		if (textSize == 0.0f) {
			textSize = mTextSize;
		}
		
		return textSize;
	}
	
	/**
	 * Writes the first-line indent into mFirstSpaceWidth for layoutByAlign instead of returning
	 * it. Types 0 and 15 use the CSS text-indent, else twice the first unit's font size; titles 31
	 * to 36 only use a CSS indent; list type 38 indents by two bullet widths; other types get
	 * none. Example: a first unit at 18 px gives 36.
	 */
	private void getFirstSpaceWidth(PrisTextParagraph tp){
		switch (tp.getType()) {
		case 0:
		case 15: {
			// Paragraphs that need no indent get 0 even with a CSS text-indent.
			if (tp.isNeedTextIndent()) {
				CssStyle cssStyle = tp.getCssStyle(mIsNight);
				if (cssStyle.isSetTextIndent()) {
					mFirstSpaceWidth = cssStyle.getTextIndentSize();
				} else {					
					PrisWordUnit wordUnit = tp.getWordUnit(0);
					if (wordUnit != null && wordUnit.getCssStyle(mIsNight) != null) {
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

	/**
	 * Sets up the shared mPaint from a paragraph's style for drawSpecialPage: weight and slant
	 * through the typeface only, with no fake bold or skew as createPaint adds, the CSS colour or
	 * mTextColor, and the size from getTextSize. This changes mPaint for later users, so
	 * drawSpecialPage restores its colour and alignment at the end.
	 */
	private void getTextPaint(PrisTextParagraph tp){
		CssStyle cssStyle = tp.getCssStyle(mIsNight);
		
		switch (cssStyle.getTag()) {
		default:
			break;
		}	
    	
		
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
		// Rebuilds the current page from its top line with reLoad true, which parses the chapter
		// again and drops every other cached chapter. isBookTag false means the line's mStart is
		// used as a unit index.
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
		// Steps from the chapter of the left page's bottom line, so a page that already runs into
		// the next chapter jumps past it.
		NavPoint point = mParser.getNextSpineNavPoint(mCurDoublePageInfo.getLeftBottomChapterIndex());
		if (point != null) {
			goToBookMark(point.ChapterId, point.Order, 0, 0, false, false);
		} 
	}
	
    @Override
	public void goToPreChapter() {
    	// Steps back from the chapter of the left page's top line.
    	NavPoint point = mParser.getPreSpineNavPoint(mCurDoublePageInfo.getLeftTopChapterIndex());
		if (point != null) {
			goToBookMark(point.ChapterId, point.Order, 0, 0, false, false);
		} 
	}

	@Override
	public void goToChapter(String chapterId, int chapterIndex, boolean reLoad) {
		// Opens a TOC entry: the spine chapter holding its file is loaded synchronously and shown
		// from paragraph 0, or from the paragraph named by the href's '#' fragment in text
		// chapters.
		try {
			NavPoint tocPoint = mParser.getTocNavPoint(chapterId);
			if (tocPoint != null) {
				String labelLink = null;				
				
				// The fragment is everything after the first '#'.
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
					
						// With reLoad, the freshly parsed chapter becomes the only cached one.
						if (reLoad) {
							List<PrisTextChapter> tcList = new ArrayList<PrisTextChapter>();
							tcList.add(curChapter);
							removeChapterExceptFromCache(tcList);
						}
					
						if (curChapter.getType() == 0) {
							if (labelLink != null) {
								// EPUB-style books resolve the fragment as a label inside the
								// chapter. Plain-text books keep a paragraph number there, which
								// parseInt reads; a non-numeric fragment throws, is logged, and
								// leaves the page as it was.
								if ((BookModel.Instance().getMimeType().equals(MimeType.APP_EPUB))  ||
									(BookModel.Instance().getMimeType().equals(MimeType.APP_PRISBOOK))||
								    (BookModel.Instance().getSubMimeType().equals(MimeType.APP_EPUB)) ||
								    (BookModel.Instance().getSubMimeType().equals(MimeType.APP_EPUB_EX))) {
									p = curChapter.getParagraphIndexByLabelLink(labelLink);
								} else if ((BookModel.Instance().getMimeType().equals(MimeType.TEXT_PLAIN)) ||
										   (BookModel.Instance().getSubMimeType().equals(MimeType.TEXT_PLAIN))){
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
		// Opens a spine chapter by id at its first paragraph; an unknown id does nothing.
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
		// Moves to a stored position. A chapterIndex below 0 means the lookup is by id. word is a
		// unit index unless isBookTag is set; then it is a text-word index
		// (PrisWordUnit.mWordIndex) and is converted by scanning the paragraph. Example: if unit 2
		// is the first text unit whose mWordIndex is 1, word 1 becomes unit 2.
		try {
			NavPoint point;
			
			if (chapterIndex < 0) {
				point = mParser.getSpineNavPoint(chapterId);
			} else {
				point = mParser.getSpineNavPoint(chapterIndex);
			}
			
			PrisTextChapter curChapter = loadChapter(point, reLoad, false);
			if (curChapter != null) {
				// With reLoad, the chapter just parsed replaces the whole cache.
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
				
				// If no text unit matches, the word value is used unchanged as a unit index.
				// Exceptions, such as a paragraph past the chapter end, are logged and the page
				// stays.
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
		// Splits a whole-book fraction into a chapter and an offset in it: the integer part of
		// count * percentage is the spine index, and the remainder scales the chapter's text word
		// count into a unit offset. Example: 10 chapters and 0.37 give chapter 3 with remainder
		// about 0.7, so unit (N - 1) * 0.7 of an N-word chapter.
		try {
			if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
				int idx = (int)(mParser.getChapterSize() * percentage);
				// percentage 1.0 would point one past the last chapter, so it is clamped to the
				// last index.
				if (idx == mParser.getChapterSize())
					idx--;
				
				float wordPercentage = mParser.getChapterSize() * percentage - idx; 
				
				NavPoint point = mParser.getSpineNavPoint(idx);
				if (point != null) {							
					PrisTextChapter curChapter = loadChapter(point, false, false);
					if (curChapter != null) {
						int word = (int)((curChapter.getTextChapterWordNum() - 1)* wordPercentage);
						// At exactly 1.0 the page is built backward from the chapter's last line,
						// so the final page ends the book.
						if (percentage == 1.0f) {
							int p = curChapter.getParagraphCount() - 1;
					        int line = curChapter.getParagraph(p).getLineCount() - 1;
							getPrePageInfo(curChapter, mCurDoublePageInfo.mLeftPage, p, line, mPageContentHeight, mParser.getChapterType() == 0);
						} else {
							// A positive offset in a text chapter is mapped to a paragraph by
							// getPageInfo(tc, pi, word, ...); otherwise the page starts at the
							// top.
							if (word > 0 && curChapter.getType() == 0){						
								getPageInfo(curChapter, mCurDoublePageInfo.mLeftPage, word, mPageContentHeight, mParser.getChapterType() == 0);
							} else {
								getPageInfo(curChapter, mCurDoublePageInfo.mLeftPage, 0, 0, mPageContentHeight, mParser.getChapterType() == 0);							
							}
						}
						
						// Previous and next become equal to current, so both are computed on the
						// next turn.
						mPreDoublePageInfo.mLeftPage.assign(mCurDoublePageInfo.mLeftPage);
						mNextDoublePageInfo.mLeftPage.assign(mCurDoublePageInfo.mLeftPage);
						
						// Neighbours are queued for background loading only when stop is true;
						// with false only the current page is built.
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
						
						// The right page follows the left one: the next line, the next paragraph,
						// or the next chapter's start when the left page ends its chapter.
						curChapter = mCurDoublePageInfo.mLeftPage.getBottomTc();
						int p = mCurDoublePageInfo.mLeftPage.getBottomLine().mParagraph;
						int l = mCurDoublePageInfo.mLeftPage.getBottomLine().mIndex;
						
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
							mCurDoublePageInfo.mRightPage.reset();
						}						
						
						// Both halves are copied so both are recomputed on the next turn.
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
		// Searches every spine chapter in order, parsing a fresh copy of each instead of using the
		// cache. Chapters the parser cannot give (no placeholder is built) and non-text chapters
		// are skipped, and a failing chapter is logged without stopping the search. The same list
		// object is cleared and returned on each call, so callers holding it see it change.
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
		// Selects a result for highlighting and jumps to the start of its snippet, mTextBeginWord,
		// up to 10 units before the match. The turn counter restarts; an index out of range clears
		// the highlight.
		if (index >= 0 && index < mSearchResult.size()) {
			mCurSearchInfo = mSearchResult.get(index);
			mSearchTurnCount = 0;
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
		// Tries every unit index j as a start. For each query character the scan moves to the next
		// text unit and compares, and the first mismatch abandons that start. On a full match, s
		// and e are the unit indices of the first and last matched characters, so a match can span
		// non-text units such as comment markers.
		for (int i = 0; i < chapter.getParagraphCount(); i++) {
			PrisTextParagraph tp = chapter.getParagraph(i);
			if (tp.getContent() != null) {
				for (int j = 0; j < tp.getWordUnitCount(); j++) {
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
						// The k bound guards against running off the paragraph when no text unit
						// is left.
						if (k < tp.getWordUnitCount() && (wordUnit != null) && (query.charAt(k1) == wordUnit.mWord)) {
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
								
								// The snippet runs from 10 units before the match (or 0) to 20
								// after it (or the last unit). Example: a match at 25..30 in 100
								// units gives 15..50.
								int  i1 = (ts.mBeginWord >= 10)? (ts.mBeginWord - 10) : 0;
								int  i2 = (tp.getWordUnitCount() - ts.mEndWord > 20)? (ts.mEndWord + 20) : tp.getWordUnitCount() - 1;
								
								ts.mText = tp.getParagraphWord(i1, i2);
								ts.mTextBeginWord = i1;
								ts.mTextEndWord = i2;
								// The stored percentage is that of the snippet start, the position
								// goToSearch opens.
								ts.mPercentage = getPercentage(chapter, i, ts.mTextBeginWord);
								mSearchResult.add(ts);
								// Leaves the character loop only; the next j tries a new start.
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
			// The highlight lasts while fewer than two net page turns have passed since
			// goToSearch; at plus or minus 2 the result is dropped.
			if (Math.abs(mSearchTurnCount) >= 2) {
				mCurSearchInfo = null;
				mSearchTurnCount = 0;
			} else {
				// getTextLines returns the lines of this page that hold part of the match, or
				// null.
				List<PrisTextLine> tlList = pi.getTextLines(mCurSearchInfo);
				if (tlList != null) {
					// x offset per page kind, matching drawTags.
					float xoffset = 0f;
					switch (pageType) {
						case KSINGLEPAGE:
							xoffset = mLeftPadding;
							break;
						case KLEFTPAGE:
							xoffset = mLeftPadding;
							break;
						case KRIGHTPAGE:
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
						
						// On the match's first line the left edge moves past the units before
						// mBeginWord, each with its word gap. Example: a line starting at unit 10,
						// a match from 13, 20-px units and gap 1 move left by 63 px.
						if (mCurSearchInfo.mBeginWord > tl.mStart) {
							for (int j = 0; j < mCurSearchInfo.mBeginWord - tl.mStart; j++) {
								left += tp.getWordUnit(tl.mStart + j).mWidth;
								left += tl.mWordGap;
							}
						}
						
						// On the match's last line the right edge moves back over the units after
						// mEndWord.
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
						
						// Drawn before the glyphs so the text stays readable on top.
						mTagPaint.setColor(mSearchColor);
						
						canvas.drawPath(path, mTagPaint);
						
						path.reset();
					}
				}
			}
		}
	}
    
    @Override
    public BookMark getBookMark()
    {
        // Returns null when no page is shown; otherwise the fields addBookMark stores, without
        // saving anything.
        BookMark bookMark = null;
        
        if(mCurDoublePageInfo.isValid())
        {
            bookMark = new BookMark();
            
            bookMark.mChapterId = mCurDoublePageInfo.getLeftTopChapterId();
            bookMark.mChapterIndex = mCurDoublePageInfo.getLeftTopChapterIndex();
            bookMark.mParagraph = mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph;     
            bookMark.mWord = mCurDoublePageInfo.mLeftPage.getTopLine().mStart;
            
            PrisTextParagraph tp = mCurDoublePageInfo.mLeftPage.getTopTc()
                    .getParagraph(bookMark.mParagraph);
            // The preview text is the top line's text units; image and empty paragraphs give an
            // empty string.
            if (tp.getType() != 10 && tp.getContent() != null)
            {               
                StringBuffer markStringBuffer = new StringBuffer();               
                for (int i = mCurDoublePageInfo.mLeftPage.getTopLine().mStart; i < mCurDoublePageInfo.mLeftPage.getTopLine().mEnd + 1; i++)
                {
                    PrisWordUnit wordUnit = tp.getWordUnit(i);
                    if (wordUnit.mType == 0)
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
            bookMark.mPercentage = mCurDoublePageInfo.mLeftPage.getPercentage() / mParser.getChapterSize();            
        }
        
        return bookMark;
    }
    
    @Override
    public boolean addBookMark()
    {
        // Only text pages get a bookmark, so placeholder and title pages return false. Both
        // orientations record the left page's top line, and the result is what
        // ManagerBook.addBookMark returns.
        boolean ret = false;

        if (mOrientation != Configuration.ORIENTATION_LANDSCAPE)
        {
            if (mCurDoublePageInfo.isValid() && mCurDoublePageInfo.mLeftPage.getType() == 0)
            {
                BookMark bookMark = new BookMark();
                
                bookMark.mChapterId = mCurDoublePageInfo.mLeftPage.getTopTc().getChapterId();
                bookMark.mChapterIndex = mCurDoublePageInfo.mLeftPage.getTopTc().getChapterIndex();
                bookMark.mParagraph = mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph;     
                bookMark.mWord = mCurDoublePageInfo.mLeftPage.getTopLine().mStart;
                
                PrisTextParagraph tp = mCurDoublePageInfo.mLeftPage.getTopTc().getParagraph(mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph);
                if (tp.getType() != 10 && tp.getContent() != null)
                {               
                    StringBuffer markStringBuffer = new StringBuffer();               
                    for (int i = mCurDoublePageInfo.mLeftPage.getTopLine().mStart; i < mCurDoublePageInfo.mLeftPage.getTopLine().mEnd + 1; i++)
                    {
                        PrisWordUnit wordUnit = tp.getWordUnit(i);
                        if (wordUnit.mType == 0)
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
                bookMark.mPercentage = mCurDoublePageInfo.mLeftPage.getPercentage() / mParser.getChapterSize();
                ret = ManagerBook.addBookMark(bookMark);
            }
        }
        else
        {
            if (mCurDoublePageInfo.isValid() && mCurDoublePageInfo.mLeftPage.getType() == 0)
            {
                BookMark bookMark = new BookMark();
                
                bookMark.mChapterId = mCurDoublePageInfo.getLeftTopChapterId();
                bookMark.mChapterIndex = mCurDoublePageInfo.getLeftTopChapterIndex();
                bookMark.mParagraph = mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph;     
                bookMark.mWord = mCurDoublePageInfo.mLeftPage.getTopLine().mStart;
                
                PrisTextParagraph tp = mCurDoublePageInfo.mLeftPage.getTopTc().getParagraph(mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph);
                if (tp.getType() != 10 && tp.getContent() != null)
                {               
                    StringBuffer markStringBuffer = new StringBuffer();               
                    for (int i = mCurDoublePageInfo.mLeftPage.getTopLine().mStart; i < mCurDoublePageInfo.mLeftPage.getTopLine().mEnd + 1; i++)
                    {
                        PrisWordUnit wordUnit = tp.getWordUnit(i);
                        if (wordUnit.mType == 0)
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
                bookMark.mPercentage = mCurDoublePageInfo.mLeftPage.getPercentage() / mParser.getChapterSize();
                ret = ManagerBook.addBookMark(bookMark);
            }
        }
       
        return ret;
    }
    
    @Override
    public boolean deleteBookMarks()
    {
        boolean ret = false;
        boolean ret2 = false;
       
        if (mOrientation != Configuration.ORIENTATION_LANDSCAPE)
        {
            if(mCurDoublePageInfo.isValid())
            {             
                
            }
        }
        else
        {
            if (mCurDoublePageInfo.isValid() && mCurDoublePageInfo.mRightPage.isValid())
            {
            	
            }
        }
        
        return ret || ret2;
    }
    
    @Override
    public boolean checkBookMark()
    {
        return checkBookMarkByDoublePageInfo(mCurDoublePageInfo);
    }
    
    private boolean checkBookMarkByDoublePageInfo(PrisDoublePageInfo doublePageInfo)
    {
        boolean ret = false;
        
        if (mOrientation != Configuration.ORIENTATION_LANDSCAPE)
        {
            if (doublePageInfo.isValid())
            {            
               
            }
        }
        else
        {
            if (doublePageInfo.isValid() && !ret && doublePageInfo.mRightPage.isValid())
            {
               
            }
        }
           
        return ret;
    }
    
    @Override
    public int checkClickCommentOrPicture(float x, float y)
    {
        // Hit-tests a tap against images, links and comment markers on the shown page and returns
        // 1 (KPICTURE), 2 (KLINK), 0 (KCOMMENT) or -1. The getters read what it stored until
        // clearComment or clearSelectBitmap.
        if (mOrientation != Configuration.ORIENTATION_LANDSCAPE)
        {
            if (!mCurDoublePageInfo.mLeftPage.isValid())
            {
                return -1;
            }

            float xoffset = mLeftPadding;
            float pageContentWidth = mPageContentWidth;           
            int count;
            List<PrisTextLine> lineList = mCurDoublePageInfo.mLeftPage.getPageLines();          
            // Line tops must be current before rectangles are built from mTop.
            calcLineSpace(lineList);
            for (int i = 0; i < lineList.size(); i++)
            {
                PrisTextLine tl = lineList.get(i);
                PrisTextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
                if (tp.getType() == 10)
                {
                    RectF lineRect = new RectF();
                    float left;
                    float right;
                    float top;
                    float bottom;
                   
                    // Full-page images are centred on the whole view; other images sit centred in
                    // the column with their bottom clipped at the bottom padding. Both use
                    // mActualImageWidth and mActualImageHeight, which drawPage sets, so only an
                    // image already drawn can be hit.
                    if (tp.isImagePage())
                    {
                        left = (mPageWidth - tl.mActualImageWidth) / 2.0F;
                        right =left + tl.mActualImageWidth;
                        top = (mPageHeight - tl.mActualImageHeight) / 2.0F;
                        bottom = top + tl.mActualImageHeight;
                    }
                    else
                    {
                        left = tl.mLeft + xoffset + (pageContentWidth - tl.mActualImageWidth)
                                / 2.0F;
                        right = left + tl.mActualImageWidth;
                        top = tl.mTop;
                        bottom = tl.mTop + tl.mHeight > mPageHeight - mBottomPadding 
                            ? mPageHeight - mBottomPadding : tl.mTop + tl.mHeight;
                    }
                    
                    lineRect.set(left, top, right, bottom);                    
                    if(lineRect.contains(x, y))
                    {
                        // The original-size image, its screen rectangle, caption and clip flag are
                        // kept for the caller.
                        mSelectBitmap = mParser.getOriginalImage(tp.getImageHref());
                        mSelectBitmapRect = new Rect((int)left, (int)top, (int)right, (int)bottom);
                        mImageExplain = tp.getImageExplain();
                        mSelectBitmapIsClip = tp.isClip();
                        return 1;
                    }                   
                }

                // Each unit moves the x position by its width plus the word gap; units of other
                // types do not move it.
                float unitX = xoffset + tl.mLeft;
                count = tp.getWordUnitCount();
                for (int j = tl.mStart; j <= tl.mEnd && j < count; j++)
                {
                    PrisWordUnit wordUnit = tp.getWordUnit(j);                        
                    if (wordUnit.mType == 0)
                    {
                        // A link unit's hit area is its width over the full line height.
                        if (wordUnit.mIsLink)
                        {
                            RectF rect = new RectF();
                            rect.set(unitX, tl.mTop, unitX + wordUnit.mWidth, tl.mTop + tl.mHeight);
                            if(rect.contains(x, y))
                            {
                                mLinkAddress = tp.getLinkAddress(wordUnit.mLinkIndex);
                                return 2;
                            }
                        }
                        
                        unitX += wordUnit.mWidth;
                        unitX += tl.mWordGap;
                    }
                    else if (wordUnit.mType == 1)
                    {                            
                        RectF rect = new RectF();
                        rect.set(unitX, tl.mTop, unitX + wordUnit.mWidth, tl.mTop + tl.mHeight);
                        if(rect.contains(x, y))
                        {
                            //用mCommentBitmap.getHeight()把节点放在行中间                               
                            mCommentContent = tp.getCommentContent(wordUnit.mCommentIndex);                                
                            mCommentRect = new Rect();
                            // The comment rectangle is the icon's own area, centred vertically in
                            // the line as drawPage draws it.
                            int top = (int)(tl.mTop + (tl.mHeight - mCommentBitmap.getHeight())
                                    / 2.0F);
                            mCommentRect.set((int)unitX, top, (int)(unitX + wordUnit.mWidth), top
                                    + mCommentBitmap.getHeight());                                
                            return 0;
                        }
                        unitX += wordUnit.mWidth;
                        unitX += tl.mWordGap;
                    }
                    else if (wordUnit.mType == 2)
                    {
                        unitX += wordUnit.mWidth;
                        unitX += tl.mWordGap;
                    }
                }                                         
            }               
        }
        else
        {           
            if (!mCurDoublePageInfo.isValid())
            {
                return -1;
            }
            
            float xoffset;
            float pageContentWidth;
            PrisPageInfo pi;
            List<PrisTextLine> lineList;
            
            // In a spread the half is chosen by x; an empty half gives -1.
            if (x < mPageWidth / 2)
            {
                pi = mCurDoublePageInfo.mLeftPage;
                if (!pi.isValid())
                {
                    return -1;
                }
                xoffset = mLeftPadding;               
            }
            else
            {
                pi = mCurDoublePageInfo.mRightPage;
                if (!pi.isValid())
                {
                    return -1;
                }
                xoffset = mPageWidth / 2 + mMiddlePadding;
            }
            
            lineList = pi.getPageLines();
            // Column width of a spread, used to centre images as drawPage does.
            pageContentWidth = (mPageContentWidth - 2 * mMiddlePadding) / 2;
            
            calcLineSpace(lineList);
            for (int i = 0; i < lineList.size(); i++)
            {
                PrisTextLine tl = lineList.get(i);
                PrisTextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
                if (tp.getType() == 10)
                {
                    RectF lineRect = new RectF();
                    float left;
                    float right;
                    float top;
                    float bottom;
                   
                    if (tp.isImagePage())
                    {
                        left = (mPageWidth - tl.mActualImageWidth) / 2.0F;
                        right =left + tl.mActualImageWidth;
                        top = (mPageHeight - tl.mActualImageHeight) / 2.0F;
                        bottom = top + tl.mActualImageHeight;
                    }
                    else
                    {
                        left = tl.mLeft + xoffset + (pageContentWidth - tl.mActualImageWidth)
                                / 2.0F;
                        right = left + tl.mActualImageWidth;
                        top = tl.mTop;
                        bottom = tl.mTop + tl.mHeight > mPageHeight - mBottomPadding 
                            ? mPageHeight - mBottomPadding : tl.mTop + tl.mHeight;
                    }
                    
                    lineRect.set(left, top, right, bottom);
                    if(lineRect.contains(x, y))
                    {
                        mSelectBitmap = mParser.getOriginalImage(tp.getImageHref());
                        mSelectBitmapRect = new Rect((int)left, (int)top, (int)right, (int)bottom);
                        mImageExplain = tp.getImageExplain();
                        mSelectBitmapIsClip = tp.isClip();
                        return 1;
                    }                   
                }

                float unitX = xoffset + tl.mLeft;
                int count = tp.getWordUnitCount();
                for (int j = tl.mStart; j <= tl.mEnd && j < count; j++)
                {
                    PrisWordUnit wordUnit = tp.getWordUnit(j);
                    if (wordUnit.mType == 0)
                    {
                        if (wordUnit.mIsLink)
                        {
                            RectF rect = new RectF();
                            rect.set(unitX, tl.mTop, unitX + wordUnit.mWidth, tl.mTop + tl.mHeight);
                            if(rect.contains(x, y))
                            {
                                mLinkAddress = tp.getLinkAddress(wordUnit.mLinkIndex);
                                return 2;
                            }
                        }
                        
                        unitX += wordUnit.mWidth;
                        unitX += tl.mWordGap;
                    }
                    else if (wordUnit.mType == 1)
                    {                         
                        RectF rect = new RectF();
                        rect.set(unitX, tl.mTop, unitX + wordUnit.mWidth, tl.mTop + tl.mHeight);
                        if(rect.contains(x, y))
                        {
                            //用mCommentBitmap.getHeight()把节点放在行中间                               
                            mCommentContent = tp.getCommentContent(wordUnit.mCommentIndex);
                            mCommentRect = new Rect();
                            int top = (int)(tl.mTop + (tl.mHeight - mCommentBitmap.getHeight())
                                    / 2.0F);
                            mCommentRect.set((int)unitX, top, (int)(unitX + wordUnit.mWidth), top
                                    + mCommentBitmap.getHeight());
                            return 0;
                        }
                        unitX += wordUnit.mWidth;
                        unitX += tl.mWordGap;
                    }
                    else if (wordUnit.mType == 2)
                    {
                        unitX += wordUnit.mWidth;
                        unitX += tl.mWordGap;
                    }
                }   
            }                       
        }
        
        return -1;
    }
    
    @Override
    public String getCommentContent()
    {
        return mCommentContent;
    }
    
    @Override
    public String getLinkAddress()
    {
        return mLinkAddress;
    }
    
    @Override
    public Rect getCommentRect()
    {
        return mCommentRect;
    }
    
    @Override
    public void clearComment()
    {
        mCommentContent = null;
        mCommentRect = null;
    }
    
    @Override
    public Bitmap getSelectBitmap()
    {
        return mSelectBitmap;
    }
    
    @Override
    public void clearSelectBitmap()
    {
        mSelectBitmap = null;
        mSelectBitmapRect = null;
        mImageExplain= null;
        mSelectBitmapIsClip = false;
    }
    
    @Override
    public Rect getSelectBitmapRect()
    {
        return mSelectBitmapRect;
    }
    
    @Override
    public String getSelectImageExplain()
    {
        return mImageExplain;
    }
    
    @Override
    public boolean isSelectBitmapClip()
    {
        return mSelectBitmapIsClip;
    }    
    
    public float getPercentage(PrisPageInfo pi)
    {
        // Whole-book fraction: chapter index / chapter count plus the page's in-chapter value /
        // count. Example: chapter 3 of 10 with a page value of 0.5 gives 0.3 + 0.05 = 0.35. A null
        // page means the current left page, and an invalid page gives 0.
        float ret = 0.0f;
        
        if (pi == null)
        {
            pi = mCurDoublePageInfo.mLeftPage;
        }

        if (pi.isValid())
        {
            ret = (float)pi.getTopTc().getChapterIndex() / mParser.getChapterSize(); 
            
            ret += pi.getPercentage() / mParser.getChapterSize();
        }
        
        return ret;
    }
    
    @Override
    public float getPercentage()
    {
        return getPercentage(null);
    }
    
    public float getPercentage(PrisTextChapter tc, int paragraph, int word)
    {
        // The same fraction for a paragraph and unit position; searchQuery stores it for each
        // result.
        float ret = (float)tc.getChapterIndex() / mParser.getChapterSize();        
        
        ret += tc.getPercentage(paragraph, word) / mParser.getChapterSize();
        
        return ret;
    }
    
    @Override
    public boolean isFirstPage()
    {
        // No page shown counts as the first page. Otherwise the spread must start in spine chapter
        // 0 and be its first page.
        return !mCurDoublePageInfo.isValid() || (mCurDoublePageInfo.getLeftTopChapterIndex() == 0
                && mCurDoublePageInfo.isFirstPage());
    }
    
    @Override
    public boolean isLastPage()
    {
        // No page shown counts as the last page. A single page must be the last page of the last
        // chapter; a spread also counts as last when its right page is empty.
        boolean ret = true;
        
        if (mCurDoublePageInfo.isValid())
        {
            if (mOrientation != Configuration.ORIENTATION_LANDSCAPE)
            {
               
                ret = (mCurDoublePageInfo.mLeftPage.getBottomTc().getChapterIndex() == mParser.getChapterSize() - 1)
                        && (mCurDoublePageInfo.mLeftPage.isLastPage());  
            }
            else
            {
                ret = (!mCurDoublePageInfo.mRightPage.isValid() || ((mCurDoublePageInfo.getRightTopChapterIndex() == mParser.getChapterSize() - 1)
                        && (mCurDoublePageInfo.isLastPage())));
            }
        }
        
        return ret;
    }
    
    private void getCurPage(PrisTextChapter tc, int paragraph, int word, boolean reLoad) throws IOException
    {
        // Builds the current page or spread from a paragraph and unit index, then sets the
        // previous and next copies equal to it so each is computed on first use. Neighbours are
        // queued for background loading; with reLoad they are parsed again even when cached.
        if (mOrientation != Configuration.ORIENTATION_LANDSCAPE)
        {
            getPageInfo(tc, mCurDoublePageInfo.mLeftPage, paragraph, word, mPageContentHeight, mParser.getChapterType() == 0);
            
            mPreDoublePageInfo.mLeftPage.assign(mCurDoublePageInfo.mLeftPage);
            mNextDoublePageInfo.mLeftPage.assign(mCurDoublePageInfo.mLeftPage);
            
            loadChapter(mParser.getNextSpineNavPoint(mCurDoublePageInfo.mLeftPage.getBottomTc().getChapterIndex()), reLoad, true);
            loadChapter(mParser.getPreSpineNavPoint(mCurDoublePageInfo.mLeftPage.getTopTc().getChapterIndex()), reLoad, true);
        }
        else
        {           
            getPageInfo(tc, mCurDoublePageInfo.mLeftPage, paragraph, word, mPageContentHeight, mParser.getChapterType() == 0);
            
            // The right page continues after the left page's bottom line, or starts the next
            // chapter when the left page ends its own.
            PrisTextChapter bottomTc = mCurDoublePageInfo.mLeftPage.getBottomTc();
            if (!mCurDoublePageInfo.mLeftPage.isLastPage())
            {
                int p = mCurDoublePageInfo.mLeftPage.getBottomLine().mParagraph;
                int l = mCurDoublePageInfo.mLeftPage.getBottomLine().mIndex;
                
                if (l == bottomTc.getParagraph(p).getLineCount() - 1)
                {
                    p++;
                    l = 0;
                }
                else
                {
                    l++;
                }
                getNextPageInfo(bottomTc, mCurDoublePageInfo.mRightPage, p, l, mPageContentHeight, mParser.getChapterType() == 0);
            }
            else
            {           
                PrisTextChapter chapter = loadChapter(mParser.getNextSpineNavPoint(bottomTc.getChapterIndex()), reLoad, false);
                if (chapter != null)
                {
                    getPageInfo(chapter, mCurDoublePageInfo.mRightPage, 0, 0, mPageContentHeight, mParser.getChapterType() == 0);
                }
                else
                {
                    mCurDoublePageInfo.mRightPage.reset();
                }
            }
            
            // Both copies are reset only after the right page is built.
            mPreDoublePageInfo.assign(mCurDoublePageInfo);
            mNextDoublePageInfo.assign(mCurDoublePageInfo);
            
            loadChapter(mParser.getNextSpineNavPoint(mCurDoublePageInfo.getRightTopChapterIndex()), reLoad, true);
            loadChapter(mParser.getPreSpineNavPoint(mCurDoublePageInfo.getLeftTopChapterIndex()), reLoad, true);
        }        
    }
    
    @Override
    public boolean getPrePage(Canvas canvas)
    {
        // Makes sure mPreDoublePageInfo holds the page before the current one and draws it when a
        // canvas is given. A previous copy that differs from the current one is already computed
        // and is only drawn. Returns false only at the start of the book.
        boolean ret = false;
        
        if (mOrientation != Configuration.ORIENTATION_LANDSCAPE)
        {
            if (!mPreDoublePageInfo.mLeftPage.equals(mCurDoublePageInfo.mLeftPage))
            {
                if (canvas != null)
                {
                    onDraw(canvas, mPreDoublePageInfo.mLeftPage, mPreDoublePageInfo);
                }            
            }
            else
            {
                // Steps back one line from the current top line.
                PrisTextChapter tc = mCurDoublePageInfo.mLeftPage.getTopTc();
                int paragraph = mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph;
                int line = mCurDoublePageInfo.mLeftPage.getTopLine().mIndex;
                
                if (mCurDoublePageInfo.mLeftPage.isFirstPage())
                {
                    // On the first page of a chapter, the previous chapter is loaded synchronously
                    // and the page ends on its last line.
                    tc = loadChapter(mParser.getPreSpineNavPoint(tc.getChapterIndex()), false, false);
                    if (tc == null)
                    {
                        return ret;
                    }
                    paragraph = tc.getParagraphCount() - 1;
                    line = tc.getParagraph(paragraph).getLineCount() - 1;
                }
                else
                {
                    if (line == 0)
                    {
                        paragraph--;
                        line = tc.getParagraph(paragraph).getLineCount() - 1;
                    }
                    else
                    {
                        line--;
                    }
                }
                
                // The page is filled backward so it ends exactly on that line.
                getPrePageInfo(tc, mPreDoublePageInfo.mLeftPage, paragraph, line, mPageContentHeight, mParser.getChapterType() == 0);
                
                if (canvas != null)
                {
                    onDraw(canvas, mPreDoublePageInfo.mLeftPage, mPreDoublePageInfo);
                }
            }
            
            // Queues the chapter before the new previous page for background loading.
            loadChapter(mParser.getPreSpineNavPoint(mPreDoublePageInfo.mLeftPage.getTopTc().getChapterIndex()), false, true);
            
            ret = true;
        }
        else
        {
            if (!mPreDoublePageInfo.equals(mCurDoublePageInfo))
            {
                if (canvas != null)
                {
                    onDraw(canvas, mPreDoublePageInfo);
                }            
            }
            else
            {
                // A spread goes back in two steps: first the previous right page, ending just
                // before the current left page's top line, then the left page ending just before
                // that.
                PrisPageInfo pi = mCurDoublePageInfo.mLeftPage;
                
                PrisTextChapter tc = pi.getTopTc();
                int paragraph = pi.getTopLine().mParagraph;
                int line = pi.getTopLine().mIndex;
                
                if (pi.isFirstPage())
                {
                    tc = loadChapter(mParser.getPreSpineNavPoint(tc.getChapterIndex()), false, false);
                    if (tc == null)
                    {
                        return ret;
                    }
                    paragraph = tc.getParagraphCount() - 1;
                    line = tc.getParagraph(paragraph).getLineCount() - 1;
                }
                else
                {
                    if (line == 0)
                    {
                        paragraph--;
                        line = tc.getParagraph(paragraph).getLineCount() - 1;
                    }
                    else
                    {
                        line--;
                    }
                }
                
                getPrePageInfo(tc, mPreDoublePageInfo.mRightPage, paragraph, line, mPageContentHeight, mParser.getChapterType() == 0);
                
                // Cleared so the validity check below builds the left page only when the branch
                // for the book's start has not.
                mPreDoublePageInfo.mLeftPage.reset();
                
                pi = mPreDoublePageInfo.mRightPage;
                
            	tc = pi.getTopTc();
                paragraph = pi.getTopLine().mParagraph;
                line = pi.getTopLine().mIndex;
                
                if (pi.isFirstPage())
                {
                    tc = loadChapter(mParser.getPreSpineNavPoint(tc.getChapterIndex()), false, false);
                    // If that right page already starts the book, the left page is built forward
                    // from the chapter's start instead.
                    if (tc == null)
                    {
                        tc = pi.getTopTc();
                        
                        getPageInfo(tc, mPreDoublePageInfo.mLeftPage, 0, 0, mPageContentHeight, mParser.getChapterType() == 0);
                    }
                    else
                    {
                        paragraph = tc.getParagraphCount() - 1;
                        line = tc.getParagraph(paragraph).getLineCount() - 1;
                    }
                }
                else
                {
                    if (line == 0)
                    {
                        paragraph--;
                        line = tc.getParagraph(paragraph).getLineCount() - 1;
                    }
                    else
                    {
                        line--;
                    }
                }
                
                if (!mPreDoublePageInfo.mLeftPage.isValid())
                {
                    getPrePageInfo(tc, mPreDoublePageInfo.mLeftPage, paragraph, line, mPageContentHeight, mParser.getChapterType() == 0);
                }
               
                // When the two pages overlap, as after that forward build, the right page is
                // rebuilt to start after the left page's bottom line, or cleared when no chapter
                // follows.
                if (mPreDoublePageInfo.mLeftPage.intersect(mPreDoublePageInfo.mRightPage))
                {
                    pi = mPreDoublePageInfo.mLeftPage;
                    
                    tc = pi.getBottomTc();
                    paragraph = pi.getBottomLine().mParagraph;
                    line = pi.getBottomLine().mIndex;
                    
                    if (pi.isLastPage())
                    {
                        tc = loadChapter(mParser.getNextSpineNavPoint(tc.getChapterIndex()), false, false);
                        if (tc != null)
                        {
                            paragraph = 0;
                            line = 0;
                        }
                    }
                    else
                    {
                        if (line == tc.getParagraph(paragraph).getLineCount() - 1)
                        {
                            paragraph++;
                            line = 0;
                        }
                        else
                        {
                            line++;
                        }
                    }
                    
                    if (tc != null)
                    {
                        getNextPageInfo(tc, mPreDoublePageInfo.mRightPage, paragraph, line, mPageContentHeight, mParser.getChapterType() == 0);
                    }
                    else
                    {
                        mPreDoublePageInfo.mRightPage.reset();
                    }
                }
                
                if (canvas != null)
                {
                    onDraw(canvas, mPreDoublePageInfo);
                }
            }
            
            loadChapter(mParser.getPreSpineNavPoint(mPreDoublePageInfo.getLeftTopChapterIndex()), false, true);
            
            ret = true; 
        }
        
        return ret;
    }
	
	@Override
	public boolean prePage() {
		// Turns back one page: computes the previous page if it is not ready, shifts current into
		// next and previous into current, then precomputes the new previous page. Returns false at
		// the start of the book.
		if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
			if (mCurDoublePageInfo.mLeftPage.equals(mPreDoublePageInfo.mLeftPage)) {
				if (!getPrePage(null))
					return false;
			}
			// The order matters: current must be copied into next before previous overwrites it.
			mNextDoublePageInfo.mLeftPage.assign(mCurDoublePageInfo.mLeftPage);
			mCurDoublePageInfo.mLeftPage.assign(mPreDoublePageInfo.mLeftPage);
			// Backward turns count down toward the search-highlight limit.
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
			// The spread version shifts both halves in the same order.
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
		// Mirror of getPrePage: fills mNextDoublePageInfo with the page after the current one and
		// draws it when a canvas is given. Returns false when the current page ends the last
		// chapter.
		if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
			PrisTextChapter tc = null;
			int nextPara = 0;
			int nextLine = 0;
			if (!mNextDoublePageInfo.mLeftPage.equals(mCurDoublePageInfo.mLeftPage)) {
				if (canvas != null) {
					onDraw(canvas, mNextDoublePageInfo.mLeftPage, mNextDoublePageInfo);
				}
			} else {
				tc = mCurDoublePageInfo.mLeftPage.getBottomTc();
				nextPara = mCurDoublePageInfo.mLeftPage.getBottomLine().mParagraph;
				nextLine = mCurDoublePageInfo.mLeftPage.getBottomLine().mIndex;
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
				// The page is filled forward from that line.
				getNextPageInfo(tc, mNextDoublePageInfo.mLeftPage, nextPara, nextLine, mPageContentHeight, mParser.getChapterType() == 0);
				if (canvas != null) {
					onDraw(canvas, mNextDoublePageInfo.mLeftPage, mNextDoublePageInfo);
				}
			}
			// Queues the chapter after the new next page for background loading.
			tc = mNextDoublePageInfo.mLeftPage.getBottomTc();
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
				// A spread continues after its right page; an empty right page means the book has
				// ended.
				pi = mCurDoublePageInfo.mRightPage;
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
				// The next spread's right page follows its left page, and is cleared when no
				// chapter follows.
				tc = pi.getBottomTc();
				nextPara = pi.getBottomLine().mParagraph;
				nextLine = pi.getBottomLine().mIndex;
				if (pi.isLastPage()) {
					NavPoint np = mParser.getNextSpineNavPoint(tc.getChapterIndex());
					tc = loadChapter(np, false, false);
					if (tc == null) {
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
			// Queues the chapter after the next spread's right page.
			tc = loadChapter(mParser.getNextSpineNavPoint(mNextDoublePageInfo.getRightTopChapterIndex()), false, true);
		}
		return true;
	}
	
	@Override
	public boolean nextPage() {
		// Turns forward one page, the mirror of prePage: next is computed if needed, current moves
		// into previous and next into current, and the new next page is precomputed.
		if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
			if (mCurDoublePageInfo.mLeftPage.equals(mNextDoublePageInfo.mLeftPage)) {
				if (!getNextPage(null))
					return false;
			}
			// Current must be copied into previous before next overwrites it.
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
		// Null chapters are not cached.
		if (tc != null) {
			mTcCache.put(tc.getChapterId(), tc);
		}
	}
	
	private PrisTextChapter getChapterFromCache(String idref) {
		// A null id returns null instead of reaching the cache.
		return idref == null? null: mTcCache.get(idref);
	}
	
	private void removeChapterExceptFromCache(List<PrisTextChapter> tcList) {
		// Empties the whole cache and keeps only the given chapters; used after layout or reload
		// changes make other cached layouts outdated.
		mTcCache.clear();
		if (tcList != null) {
			for (PrisTextChapter tc : tcList) {
				addChapterToCache(tc);
			}
		}
	}
	
	/**
	 * Returns a parsed and laid-out chapter, or null. reLoad ignores the cache. async starts a
	 * background task at most once per chapter id and returns only what was already cached, so
	 * async calls act as prefetches. A synchronous load removes any pending task entry, so that
	 * task's later result is recycled instead of replacing this one.
	 */
	private PrisTextChapter loadChapter(NavPoint point, boolean reLoad, boolean async) {
		if (point == null)
			return null;
		PrisTextChapter tc = reLoad? null: getChapterFromCache(point.ChapterId);
		if (tc == null) {
			try {
				if (async) {
					if (!mTaskMap.containsKey(point.ChapterId)) {
						LoadChapterTask task = new LoadChapterTask();
						task.execute(point);
						mTaskMap.put(point.ChapterId, task);
					}
				} else {
					// Synchronous loads build a placeholder when the parser has no content.
					tc = parseChapter(point, true);
					layoutChapter(tc);
					loadBookTags(tc);
					addChapterToCache(tc);
					mTaskMap.remove(point.ChapterId);
				}
			} catch (Exception e) {
				// Any failure is logged and gives null.
				e.printStackTrace();
				Log.e("BookPageFactory", "loadChapter idref = " + point.ChapterId + " error : " + e.getMessage());
				tc = null;
			}
		}
		return tc;
	}
	
	/**
	 * Sets mTop for every line of a page, starting at mTopPadding. The first pass adds up heights
	 * and gaps, using first-line and last-line gap variants at the page edges; empty-line
	 * paragraphs (type 41) count only after content, so leading ones take no space. When less than
	 * one line plus mLineSpace is left, that remainder is shared out between lines so the text
	 * reaches the bottom.
	 */
	private void calcLineSpace(List<PrisTextLine> lineList) {
		float totalTextLineHeight = 0;
		int lineSize = lineList.size();
		for (int i = 0; i < lineSize; i++) {
			PrisTextLine tl = lineList.get(i);
			if (tl.mTc.getParagraph(tl.mParagraph).getType() == 41) {
				totalTextLineHeight += totalTextLineHeight > 0? tl.mHeight: 0;
			} else {
				float topGap = totalTextLineHeight > 0? tl.getTotalTopGap(): tl.getTotalTopGapInFirstLineOfPage();
				float bottomGap = i < lineSize - 1? tl.getTotalBottomGap(): tl.getTotalBottomGapInLastLineOfPage();
				totalTextLineHeight += tl.mHeight + topGap + bottomGap;
			}
		}
		
		float newLineSpace = 0;
		// Example: content height 800, total 780, line height 22 and line space 5: 20 < 27, so
		// with 11 lines each gap grows by 2.
		if (mPageContentHeight - totalTextLineHeight > 0 && mPageContentHeight - totalTextLineHeight < mContentLineHeight + mLineSpace) {
			newLineSpace = (mPageContentHeight - totalTextLineHeight) / (lineList.size() - 1);
		}		
		// The tops are written into the shared PrisTextLine objects, which is why every draw and
		// hit test calls this method first for its page.
		float y = mTopPadding;
		for (int i = 0; i < lineSize; i++) {
			PrisTextLine tl = lineList.get(i);
			if (tl.mTc.getParagraph(tl.mParagraph).getType() == 41) {
				tl.mTop = y;
				// An empty line at the very top is placed but moves y by nothing.
				y += y - mTopPadding > 0? tl.mHeight + newLineSpace: 0;
			} else {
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
		// True when the shown page, or the half under x in a spread, is not a text page;
		// placeholders, title chapters and image chapters all count.
		boolean ret = false;
		if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
			if (mCurDoublePageInfo.isValid()) {
				ret = mCurDoublePageInfo.mLeftPage.getType() != 0;
			}
		} else {
			if (mCurDoublePageInfo.isValid()) {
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
		// The button rectangles come from the last drawSpecialPage. isLeftClickIKnow matches type
		// 3, isLeftClickReDownLoad type 2 and isLeftClickBuyBook type 1, all on the left button;
		// the jump test accepts any non-text page on the right button.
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
		// The right-half tests apply only in landscape, with the right page's own button
		// rectangles.
		if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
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
		// Maps the spine chapter and top paragraph of the left page to the TOC entry covering it,
		// so a chapter split into several TOC entries reports the matching one; null when none
		// does.
		NavPoint sp = mParser.getSpineNavPoint(mCurDoublePageInfo.getLeftTopChapterIndex());
		NavPoint p = mParser.getTocNavPointBySpine(sp, mCurDoublePageInfo.mLeftPage.getTopTc(), mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph);
		return p != null? p.ChapterId: null;	
	}
	
	@Override
	public int getCurrentTocChapterIndex() {
		NavPoint sp = mParser.getSpineNavPoint(mCurDoublePageInfo.getLeftTopChapterIndex());
		NavPoint p = mParser.getTocNavPointBySpine(sp, mCurDoublePageInfo.mLeftPage.getTopTc(), mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph);
		return p != null? p.Order: -1;	
	}
	
	public String getCurrentLeftChapterId() {
		return mCurDoublePageInfo.getLeftTopChapterId();
	}
	
	public int getCurrentLeftChapterIndex() {
		return mCurDoublePageInfo.getLeftTopChapterIndex();
	}
	
	public String getCurrentRightChapterId() {
		// Portrait views report no right page: null here and -1 for the index.
		return mOrientation == Configuration.ORIENTATION_LANDSCAPE? mCurDoublePageInfo.getRightTopChapterId(): null;
	}
	
	public int getCurrentRightChapterIndex() {
		return mOrientation == Configuration.ORIENTATION_LANDSCAPE? mCurDoublePageInfo.getRightTopChapterIndex(): -1;
	}
	
	@Override
	public boolean goToReadableChapter(boolean forward) {
		// Skips to the nearest text chapter forward or backward. Each candidate comes from the
		// cache or is parsed without a placeholder, so a missing chapter gives null and is passed
		// over. Returns false when none is found or on error.
		boolean ret = false;
		PrisTextChapter tc = null;
		NavPoint point = null;
		try {
			if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
				if (mCurDoublePageInfo.isValid()) {
					if (forward) {
						// A single page searches forward from the chapter of its bottom line; a
						// spread searches from its left top chapter.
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
					// The found chapter's tags are cleared, it is cached, any pending task for it
					// is dropped, and it is laid out and tagged again before the page is built at
					// its start.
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
		// Draw errors are logged, not thrown, so a bad page leaves the canvas partly drawn.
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
			// A null page means the current one.
			if (pi == null) {
				pi = mCurDoublePageInfo.mLeftPage;
				prisDoublePageInfo = mCurDoublePageInfo;
			}
			drawBackgroud(canvas);
			drawPage(canvas, pi, KSINGLEPAGE, mLeftPadding, mPageContentWidth, prisDoublePageInfo);
			
			// Cursors are drawn last so they sit above text and highlights.
			drawTagCursor(canvas);
		}
	}
	
	private void onDraw(Canvas canvas, PrisDoublePageInfo dpi) {
		if (canvas != null) {
			if (dpi == null) {
				dpi = mCurDoublePageInfo;
			}
			drawBackgroud(canvas);
			
			if (dpi.isValid()) {
				// Left column at mLeftPadding; right column after the left column plus twice the
				// middle padding. That offset equals mPageWidth / 2 + mMiddlePadding, which
				// highlights and hit tests use, only when left and right paddings are equal.
				// Example: width 1280, paddings 40/40, middle 20: column 580, right offset 660 =
				// 640 + 20.
				float pageContentWidth = (mPageContentWidth - 2 * mMiddlePadding) / 2;
				float offset = mLeftPadding;
				drawPage(canvas, dpi.mLeftPage, KLEFTPAGE, offset, pageContentWidth, dpi);
				offset = mLeftPadding + pageContentWidth + 2 * mMiddlePadding;
				drawPage(canvas, dpi.mRightPage, KRIGHTPAGE, offset, pageContentWidth, dpi);
				
				drawTagCursor(canvas);
			}
		}
	}

    /**
     * Tiles the page background: one drawable over the whole view outside landscape; in landscape
     * each half gets its own background and the middle line is centred between them.
     */
    private void drawBackgroud(Canvas canvas) {
        if (canvas != null) {
            if (mOrientation != 2) {
                boolean isPad = false;
                if (isPad) {
                    ((BitmapDrawable) mRightPageBg).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    mRightPageBg.setBounds(0, 0, mPageWidth, mPageHeight);
                    mRightPageBg.draw(canvas);
                } else {
                    ((BitmapDrawable) mLeftPageBg).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    mLeftPageBg.setBounds(0, 0, mPageWidth, mPageHeight);
                    mLeftPageBg.draw(canvas);
                }
            } else if (mLeftPageBg != null) {
                // 双页：左右两页背景及中线
                ((BitmapDrawable) mLeftPageBg).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                // The left background covers exactly the left half; the right one is drawn only
                // when set.
                mLeftPageBg.setBounds(0, 0, mPageWidth / 2, mPageHeight);
                mLeftPageBg.draw(canvas);
                if (mRightPageBg != null) {
                    ((BitmapDrawable) mRightPageBg).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    mRightPageBg.setBounds(mPageWidth / 2, 0, mPageWidth, mPageHeight);
                    mRightPageBg.draw(canvas);
                }
                if (mMidLine != null) {
                    // The line is drawn at its intrinsic size centred on the page middle; a width
                    // under 2 px still gets 2 px of bounds.
                    int w = mMidLine.getIntrinsicWidth() / 2;
                    int h = mMidLine.getIntrinsicHeight() / 2;
                    if (w == 0) {
                        w = 1;
                    }
                    mMidLine.setBounds(mPageWidth / 2 - w, mPageHeight / 2 - h, mPageWidth / 2 + w,
                            mPageHeight / 2 + h);
                    mMidLine.draw(canvas);
                }
            } else if (mRightPageBg != null) {
                ((BitmapDrawable) mRightPageBg).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                mRightPageBg.setBounds(0, 0, mPageWidth, mPageHeight);
                mRightPageBg.draw(canvas);
            }
        }
    }

    /**
     * Draws one page at x offset offset. Text pages run calcLineSpace first, then paragraph
     * backgrounds, borders, tag and search highlights, and only then the glyphs, so highlights
     * stay under the text. Title chapters (type 4) and placeholder pages have their own drawers.
     */
    private void drawPage(Canvas canvas, PrisPageInfo pi, int pageType,
                          float offset, float pageContentWidth,
                          PrisDoublePageInfo prisDoublePageInfo) {
        if (pi.isValid()) {
            if (pi.getType() == 0) {
                // 绘制流式内容
                List<PrisTextLine> lineList = pi.getPageLines();
                if (lineList != null && lineList.size() > 0) {
                    // 绘制段落背景、边框、标签及搜索高亮
                    calcLineSpace(lineList);
                    // Backgrounds and borders need the line tops just set by calcLineSpace.
                    drawTPBackground(canvas, lineList, pageType);
                    drawBorder(canvas, lineList, pageType, pageContentWidth, offset);
                    drawTags(canvas, pi, pageType);
                    drawSearch(canvas, pi, pageType);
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
                            case 38:
                                if (tl.mHeight > 0) {
                                    float x = offset + tl.mLeft;
                                    // The baseline is the line bottom minus the line's descent.
                                    float y = tl.mTop + tl.mHeight;
                                    for (int j = 0; j < tl.mEnd - tl.mStart + 1; ++j) {
                                        PrisWordUnit wordUnit = tp.getWordUnit(tl.mStart + j);

                                        if (wordUnit.mType == 0) {
                                            if (wordUnit.mIsLink) {
                                                //文本链接，设置链接对应的颜色
                                                Paint paint = createPaint(wordUnit.getCssStyle(mIsNight));
                                                // Links are drawn in opaque blue with a fresh Paint,
                                                // and always underlined at the line bottom; the
                                                // underline runs across the gap when the next unit
                                                // is also a link.
                                                paint.setColor(0xff0000ff);
                                                canvas.drawText(String.valueOf(wordUnit.mWord),
                                                        x, y - tl.mDescent, paint);
                                                float lineY = tl.mTop + tl.mHeight;
                                                PrisWordUnit nextWordUnit = tp
                                                        .getWordUnit(tl.mStart + j + 1);
                                                if (nextWordUnit != null && nextWordUnit.mIsLink) {
                                                    // 跟下一个字符联在一起
                                                    canvas.drawLine(x, lineY, wordUnit.mWidth + x + tl.mWordGap, lineY, paint);
                                                } else {
                                                    canvas.drawLine(x, lineY, x + wordUnit.mWidth, lineY, paint);
                                                }
                                                int textDecoration = wordUnit
                                                        .getCssStyle(mIsNight).getTextDecoration();
                                                // Decoration values 2, 4 and 8 draw a black line at
                                                // the line's bottom, top and middle, running across
                                                // the gap when the next unit has the same value.
                                                // Links already have the bottom line, so only 4 and
                                                // 8 add one for them.
                                                if (textDecoration == 4) {
                                                    lineY = tl.mTop;
                                                } else if (textDecoration == 8) {
                                                    lineY = tl.mTop + tl.mHeight / 2f;
                                                }
                                                if (textDecoration == 4 ||
                                                        textDecoration == 8) {
                                                    Paint p = new Paint();
                                                    p.setColor(0xff000000);
                                                    nextWordUnit = tp.getWordUnit(tl.mStart + j + 1);
                                                    if (nextWordUnit != null &&
                                                            nextWordUnit.getCssStyle(mIsNight)
                                                                    .getTextDecoration() == textDecoration) {
                                                        canvas.drawLine(x, lineY, wordUnit.mWidth + x + tl.mWordGap,
                                                                lineY, p);
                                                    } else {
                                                        canvas.drawLine(x, lineY,
                                                                x + wordUnit.mWidth, lineY, p);
                                                    }
                                                }
                                            } else {
                                                Paint paint = getCssStylePaint(wordUnit.getCssStyle(mIsNight));
                                                canvas.drawText(String.valueOf(wordUnit.mWord),
                                                        x, y - tl.mDescent, paint);

                                                int textDecoration = wordUnit
                                                        .getCssStyle(mIsNight).getTextDecoration();
                                                float lineY = 0;
                                                if (textDecoration == 2) {
                                                    lineY = tl.mTop + tl.mHeight;
                                                } else if (textDecoration == 4) {
                                                    lineY = tl.mTop;
                                                } else if (textDecoration == 8) {
                                                    lineY = tl.mTop + tl.mHeight / 2f;
                                                }
                                                if (textDecoration == 2 ||
                                                        textDecoration == 4 ||
                                                        textDecoration == 8) {
                                                    Paint p = new Paint();
                                                    p.setColor(0xff000000);
                                                    PrisWordUnit nextWordUnit = tp.getWordUnit(tl.mStart + j + 1);
                                                    if (nextWordUnit != null &&
                                                            nextWordUnit.getCssStyle(mIsNight)
                                                                    .getTextDecoration() == textDecoration) {
                                                        canvas.drawLine(x, lineY, wordUnit.mWidth + x + tl.mWordGap,
                                                                lineY, p);
                                                    } else {
                                                        canvas.drawLine(x, lineY,
                                                                x + wordUnit.mWidth, lineY, p);
                                                    }
                                                }
                                            }
                                        } else if (wordUnit.mType == 1) {
                                            // 绘图--批注
                                            float commentX = x;
                                            // The comment icon is centred vertically in the line.
                                            float commentY = tl.mTop + (tl.mHeight - mCommentBitmap.getHeight()) / 2;
                                            canvas.drawBitmap(mCommentBitmap, commentX, commentY, null);
                                        } else if (wordUnit.mType == 2) {
                                            // 绘图--图片
                                            Bitmap bmp = loadBitmap(wordUnit.mfilePath, wordUnit.mWidth,
                                                    wordUnit.mHeight);
                                            float ImageX = x;
                                            // Inline images sit on the line bottom.
                                            float ImageY = tl.mTop + tl.mHeight - wordUnit.mHeight;
                                            if (bmp != null) {
                                                canvas.drawBitmap(bmp, ImageX, ImageY, null);
                                            }
                                        }
                                        x += wordUnit.mWidth;    // 修正下一字符x坐标
                                        x += tl.mWordGap;        // 两端对齐时需要增加字符间距
                                    }

                                    if (tp.getType() == 38 &&
                                            tl.mIsFirstLine) {
                                        //列表项首行，绘制圆点
                                        float dotX = tl.mLeft + offset
                                                - mLiDotBitmapWidth * 2;
                                        // The bullet sits in the indent, two bullet widths left of
                                        // the first line, centred vertically.
                                        float dotY = tl.mTop + (tl.mHeight - mLiDotBitmap.getHeight()) / 2;
                                        canvas.drawBitmap(mLiDotBitmap, dotX,
                                                dotY, null);

                                    }
                                }
                                break;
                            case 10:
                                if (tl.mHeight > 0) {
                                    // Block images are drawn inside their frame; full-page images
                                    // fill the view.
                                    if (!tp.isImagePage()) {
                                        Matrix matrix = new Matrix();
                                        float y = tl.mTop;
                                        float x = offset + tl.mLeft;
                                        float height = tl.mHeight;
                                        // The drawn height is cut at the bottom padding, since
                                        // _getPageInfo may place an image with only two thirds of
                                        // it on the page.
                                        if (y + height > mPageHeight - mBottomPadding) {
                                            height = mPageHeight - mBottomPadding - y;
                                        }
                                        // The decoded bitmap is cached on the paragraph and
                                        // decoded again if missing or recycled.
                                        Bitmap bmp = tp.getBitmap();
                                        if (bmp == null || bmp.isRecycled()) {
                                            bmp = loadBitmap(tp.getImageHref(),
                                                    tl.mWidth - 2 * mNormalImageFrameWidth,
                                                    tl.mHeight - 2 * mNormalImageFrameWidth);
                                            if (bmp != null) {
                                                tp.setBitmap(bmp);
                                            }
                                        }
                                        if (bmp != null) {
                                            float actualImageHeight = height - 2 * mNormalImageFrameWidth;
                                            // 图片按高度等比缩放，水平居中
                                            float scale = actualImageHeight / bmp.getHeight();
                                            // The width that keeps the aspect ratio at the clipped
                                            // height is stored for hit testing; the bitmap is then
                                            // centred in the column. Example: a 300-px-high bitmap
                                            // drawn 240 px high scales by 0.8.
                                            tl.mActualImageWidth = bmp.getWidth() * scale;
                                            matrix.postScale(scale, scale);
                                            x += (pageContentWidth - tl.mActualImageWidth) / 2;
                                            matrix.postTranslate((int) x, (int) (mNormalImageFrameWidth + y));
                                            canvas.drawBitmap(bmp, matrix, null);
                                            // The frame is drawn around the scaled image.
                                            drawImageFrame(canvas, x - mNormalImageFrameWidth, y,
                                                    tl.mActualImageWidth + 2 * mNormalImageFrameWidth,
                                                    actualImageHeight + mNormalImageFrameWidth,
                                                    mNormalImageFrameWidth);
                                        }
                                    } else {
                                        // Full-page images are fitted once and the fitted copy is
                                        // cached on the paragraph.
                                        Bitmap pageBitmap = tp.getBitmap();
                                        if (pageBitmap == null || pageBitmap.isRecycled()) {
                                            Bitmap originalBmp = mParser
                                                    .getOriginalImage(tp
                                                            .getImageHref());
                                            if (originalBmp != null) {
                                                // Fits the original to the view by comparing its
                                                // height at full view width with the view height.
                                                // Example: 600x1000 in a 720x1280 view needs 1200 <
                                                // 1280, so 720x1200; 600x1200 needs 1440 > 1280, so
                                                // 640x1280.
                                                float needHeight = originalBmp
                                                        .getHeight() * mPageWidth / originalBmp.getWidth();
                                                float imageWidth;
                                                float imageHeight;
                                                if (needHeight == mPageHeight) {
                                                    imageWidth = mPageWidth;
                                                    imageHeight = needHeight;
                                                } else if (needHeight > mPageHeight) {
                                                    imageWidth = originalBmp.getWidth() * mPageHeight
                                                            / originalBmp.getHeight();
                                                    imageHeight = mPageHeight;
                                                } else {
                                                    imageWidth = mPageWidth;
                                                    imageHeight = needHeight;
                                                }
                                                // The fitted size is kept in the line for centring
                                                // and for checkClickCommentOrPicture.
                                                pageBitmap = getThumImage(originalBmp, (int)imageWidth, (int)imageHeight);
                                                if (pageBitmap != null) {
                                                    tp.setBitmap(pageBitmap);
                                                    tl.mActualImageWidth = imageWidth;
                                                    tl.mActualImageHeight = imageHeight;
                                                }
                                            }
                                        }
                                        if (pageBitmap != null) {
                                            Matrix matrix = new Matrix();
                                            // The image is centred on the whole view, ignoring
                                            // paddings.
                                            int left = (int) ((mPageWidth - tl.mActualImageWidth) / 2);
                                            int top = (int) ((mPageHeight - tl.mActualImageHeight) / 2);
                                            matrix.postTranslate(left, top);
                                            canvas.drawBitmap(pageBitmap, matrix, null);
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // The status bar is drawn unless the page's first line is a full-page image.
                    PrisTextLine tl = lineList.get(0);
                    PrisTextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
                    if (!tp.isImagePage()) {
                        drawStatusInfo(canvas, pi, pageType, prisDoublePageInfo);
                    }
                }
            } else if (pi.getType() == 4) {
                // Title chapters are laid out once in layoutChapter and drawn as a band.
                drawTitlePage(canvas, pi, pageType);
            } else {
                // Every other page type is a placeholder with two buttons.
                drawSpecialPage(canvas, pi, pageType);
            }
        }
    }

    /**
     * Draws a frame of thickness gap as four bands, top, left, bottom and right, inside the x, y,
     * width, height box.
     */
    private void drawImageFrame(Canvas canvas, float x, float y, float width,
                                float height, float gap) {
        Paint paint = new Paint();
        paint.setColor(mNormalImageFrameColor);

        canvas.drawRect(x, y, x + width, y + gap, paint);
        canvas.drawRect(x, y + gap, x + gap, y + height - gap, paint);
        canvas.drawRect(x, y + height - gap, x + width, y + height, paint);
        canvas.drawRect(x + width - gap, y + gap, x + width, y + height - gap,
                paint);
    }

    /**
     * Draws a title chapter as a band across the full view width starting a quarter of the way
     * down.
     */
    private void drawTitlePage(Canvas canvas, PrisPageInfo pi, int pageType) {
        List<PrisTextLine> lineList = pi.getPageLines();
        float shadowLeft = 0;
        float shadowTop = mPageHeight / 4;
        float width = mPageWidth;      // 宽度
        // Band height is both title paddings, one gap between each pair of lines and the line
        // heights. Example: paddings 40 and 40, gap 10 and three 50-px lines give 40 + 20 + 40 +
        // 150 = 250.
        float height = mTitlePageTopPadding + (lineList.size() - 1) * mTitlePageLineGap +
                mTitlePageBottomPadding;
        int i;
        for (i = 0; i < lineList.size(); ++i) {
            PrisTextLine tl = lineList.get(i);
            height += tl.mHeight;
        }
        Paint paint = new Paint();
        paint.setColor(mTitlePageBg);
        canvas.drawRect(shadowLeft, shadowTop, shadowLeft + width, shadowTop + height,
                paint);

        float y = shadowTop + mTitlePageTopPadding;
        for (i = 0; i < lineList.size(); ++i) {
            PrisTextLine tl = lineList.get(i);
            PrisTextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
            if (tl.mHeight > 0) {
                // Text starts at the title left padding plus the line's own offset, which
                // layoutChapter computed to centre it.
                float x = mTitlePageLeftPadding + tl.mLeft;
                // y moves by the line height before drawing, so it is the line bottom, and by the
                // gap afterward.
                y += tl.mHeight;
                for (int j = 0; j < tl.mEnd - tl.mStart + 1; ++j) {
                    PrisWordUnit wordUnit = tp.getWordUnit(tl.mStart + j);
                    if (wordUnit.mType == 0) {
                        Paint wordPaint = getCssStylePaint(wordUnit.getCssStyle(mIsNight));
                        canvas.drawText(String.valueOf(wordUnit.mWord), x, y - tl.mDescent, wordPaint);
                    } else if (wordUnit.mType == 1) {
                        // 绘图--批注
                        float commentX = x;
                        float commentY = (y - tl.mHeight) +
                                (tl.mHeight - mCommentBitmap.getHeight()) / 2;
                        canvas.drawBitmap(mCommentBitmap, commentX, commentY, null);
                    } else if (wordUnit.mType == 2) {
                        // 绘图--图片
                        Bitmap bmp = loadBitmap(wordUnit.mfilePath, wordUnit.mWidth, wordUnit.mHeight);
                        float ImageX = x;
                        float ImageY = y - wordUnit.mHeight;
                        if (bmp != null) {
                            canvas.drawBitmap(bmp, ImageX, ImageY, null);
                        }
                    }
                    x += wordUnit.mWidth;    // 修正下一字符x坐标
                    x += tl.mWordGap;        // 两端对齐时需要增加字符间距
                }
                y += mTitlePageLineGap;
            }
        }

    }

    /**
     * Draws a placeholder chapter: title lines from the top padding, message lines from 199dip,
     * and the last two lines as a pair of buttons 48dip below the message. The button rectangles
     * are written into the shared fields the click tests read.
     */
    private void drawSpecialPage(Canvas canvas, PrisPageInfo pi, int pageType) {
        float pageWidth = 0;
        float offset = 0;
        RectF leftBtnRect = null;
        RectF rightBtnRect = null;
        boolean leftBtnPressed = false;
        boolean rightBtnPressed = false;

        // A single page uses the whole width; each half of a spread uses half, with the right half
        // offset by that half.
        switch (pageType) {
            case KSINGLEPAGE:
                offset = 0;
                pageWidth = mPageWidth;
                leftBtnRect = mLeftLeftBtnRect;
                rightBtnRect = mLeftRightBtnRect;
                leftBtnPressed = mLeftLeftBtnPressed;
                rightBtnPressed = mLeftRightBtnPressed;
                break;
            case KLEFTPAGE:
                offset = 0;
                pageWidth = mPageWidth / 2;
                leftBtnRect = mLeftLeftBtnRect;
                rightBtnRect = mLeftRightBtnRect;
                leftBtnPressed = mLeftLeftBtnPressed;
                rightBtnPressed = mLeftRightBtnPressed;
                break;
            case KRIGHTPAGE:
                pageWidth = mPageWidth / 2;
                offset = pageWidth;
                leftBtnRect = mRightLeftBtnRect;
                rightBtnRect = mRightRightBtnRect;
                leftBtnPressed = mRightLeftBtnPressed;
                rightBtnPressed = mRightRightBtnPressed;
                break;
            default:
                break;
        }

        try {
            List<PrisTextLine> lineList = pi.getPageLines();
            float hy = mTopPadding;
            // ry 固定从199dip开始
            float ry = dip2px(mContext, 199);
            // If the third-from-last line, the one before the two button lines, holds a single
            // unit, it takes the last unit of the line above so no line shows one lone character.
            // The stored lines are changed, and after one pass that line holds two units, so later
            // draws leave it alone.
            PrisTextLine tl = lineList.get(lineList.size() - 3);
            if (tl.mEnd - tl.mStart == 0) {
                tl.mStart--;
                PrisTextLine tl1 = lineList.get(lineList.size() - 4);
                tl1.mEnd--;
            }

            int i;
            // All lines but the two buttons are drawn centred on the page half.
            for (i = 0; i < lineList.size() - 2; ++i) {
                tl = lineList.get(i);
                PrisTextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
                getTextPaint(tp);
                mPaint.setTextAlign(Paint.Align.CENTER);
                if (tp.getType() == 31) {
                    hy += tl.mHeight;
                    // Text is taken from the paragraph content by character offsets mStart to
                    // mEnd.
                    canvas.drawText(tp.getContent(), tl.mStart, tl.mEnd + 1, offset
                            + pageWidth / 2f, hy, mPaint);
                } else if (tp.getType() == 0) {
                    ry += tl.mHeight;
                    canvas.drawText(tp.getContent(), tl.mStart, tl.mEnd + 1, offset
                            + pageWidth / 2f, ry, mPaint);
                }
            }

            mPaint.setTextSize(dip2px(mContext, 16));
            PrisTextLine ltl = lineList.get(i);
            PrisTextParagraph ltp = ltl.mTc.getParagraph(ltl.mParagraph);
            // Buttons get fixed sizes regardless of layout: 110x42dip on the left and 154x42dip on
            // the right.
            ltl.mWidth = dip2px(mContext, 110);
            ltl.mHeight = dip2px(mContext, 42);

            PrisTextLine rtl = lineList.get(++i);
            PrisTextParagraph rtp = rtl.mTc.getParagraph(rtl.mParagraph);
            rtl.mWidth = dip2px(mContext, 154);
            rtl.mHeight = dip2px(mContext, 42);

            float by = ry + dip2px(mContext, 48);
            // The pair, with 15dip between, is centred horizontally. Example at density 1 on a
            // 720-px page: (720 - 110 - 154 - 15) / 2 = 220.5.
            float bx = offset + (pageWidth - ltl.mWidth - rtl.mWidth - dip2px(mContext, 15)) / 2;

            float left = bx;
            float right = left + ltl.mWidth;
            float top = by;
            float bottom = top + ltl.mHeight;
            leftBtnRect.set(left, top, right, bottom);

            float betweenMargin = dip2px(mContext, 15);
            // The label baseline sits 6dip below the button's middle.
            float baseline = (bottom - top) / 2 + top + dip2px(mContext, 6);
            Drawable drawable;
            if (leftBtnPressed) {
                drawable = mLeftBtnPress;
            } else {
                drawable = mLeftBtnNormal;
            }
            mPaint.setColor(mLeftBtnColor);
            drawable.setBounds((int) leftBtnRect.left, (int) leftBtnRect.top,
                    (int) leftBtnRect.right, (int) leftBtnRect.bottom);
            drawable.draw(canvas);
            canvas.drawText(ltp.getContent(), (left + right) / 2f, baseline, mPaint);

            left = right + betweenMargin;
            right = left + rtl.mWidth;
            rightBtnRect.set(left, top, right, bottom);
            if (rightBtnPressed) {
                drawable = mRightBtnPress;
            } else {
                drawable = mRightBtnNormal;
            }

            mPaint.setColor(mRightBtnColor);
            drawable.setBounds((int) rightBtnRect.left, (int) rightBtnRect.top,
                    (int) rightBtnRect.right, (int) rightBtnRect.bottom);
            drawable.draw(canvas);
            canvas.drawText(rtp.getContent(), (left + right) / 2f, baseline, mPaint);

            // Restores the shared paint for later users.
            mPaint.setColor(mTextColor);
            mPaint.setTextAlign(Paint.Align.LEFT);
        } catch (Exception e) {
            Log.e("BookPageFactory", "drawSpecialPage err = " + e.getMessage());
        }
    }
	
	// 画状态栏
	// pageType: 0 single page, 1 left page, 2 right page
	private void drawStatusInfo(Canvas canvas, PrisPageInfo pi, int pageType, PrisDoublePageInfo prisDoublePageInfo) {
		boolean isPad = false;
		if (isPad) {
			float x = 0;
			float width = 0;
			if (mIsShowStatusInfo) {
				switch (pageType) {
				case KSINGLEPAGE: {
					x = mLeftPadding;
					width = mPageContentWidth;
					break;
				}
				case KLEFTPAGE: {
					x = mLeftPadding;
					width = mPageContentWidth / 2 - mMiddlePadding;
					break;
				}
				case KRIGHTPAGE: {
					x = mPageWidth/2 + mMiddlePadding;
					width = mPageContentWidth / 2 - mMiddlePadding;
					break;
				}
				default: {
					
				}
				}
				
				float y = mPageHeight - mStateInfoHeight;
				mInfoPaint.setTextAlign(Paint.Align.LEFT);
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
				case KSINGLEPAGE:
				case KRIGHTPAGE: {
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
				case KLEFTPAGE: {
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
			} else {
				switch (pageType) {
				case KSINGLEPAGE: {
					x = mPageWidth / 2;
					break;
				}
				case KLEFTPAGE: {
					x = mPageWidth / 4;
					break;
				}
				case KRIGHTPAGE: {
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
				case KSINGLEPAGE:
				case KRIGHTPAGE: {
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
				case KLEFTPAGE: {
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
			// The baseline centres the status text in the bottom padding. Example: height 1280,
			// bottom padding 60, text height 20 give y = 1280 - 20 - descent.
			float y = mPageHeight - (mBottomPadding - mStateInfoHeight) / 2 - mInfoPaint.descent();
			mInfoPaint.setTextAlign(Paint.Align.LEFT);
			// 第一个区块，显示进度百分比
			String info = String.format("%.2f%%", 100 * getPercentage(pi));
			// Reading progress in percent with two decimals at the left padding.
			canvas.drawText(info, mLeftPadding, y, mInfoPaint);

			// 第二个区块, 显示时间和电池图片
			int batterybgWidth = mBatteryBg.getIntrinsicWidth();
			int batterybgHeight = mBatteryBg.getIntrinsicHeight();
			// The battery ends at the right padding and is centred vertically in the bottom
			// padding.
			int bgx = (int) (mPageWidth - mRightPadding - batterybgWidth);
			int bgy = (int) (mPageHeight - (mBottomPadding + batterybgHeight) / 2);
			mBatteryBg.setBounds(bgx, bgy, bgx+batterybgWidth, bgy+batterybgHeight);
			mBatteryBg.draw(canvas);
			
			// The fill starts 3dip inside the outline and is 14dip wide when full, scaled by
			// mBatteryPercentage.
			int fgx = bgx + dip2px(mContext, 3);
			int fgWidth = (int)(dip2px(mContext, 14) * mBatteryPercentage);
			mBatteryFg.setBounds(fgx, bgy, fgx+ fgWidth, bgy+batterybgHeight);
			mBatteryFg.draw(canvas);


			// The time is right-aligned 3dip left of the battery fill.
			mInfoPaint.setTextAlign(Paint.Align.RIGHT);
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");          
			String time = format.format(new Date());
			canvas.drawText(time, fgx - dip2px(mContext, 3), y, mInfoPaint);

			// 第三个区块，显示书名
			if (BookModel.Instance().getBookTitle() != null) {
				// The title is cut with an ellipsis to twelve times the status text size and
				// centred in the space between the percentage and the battery and time.
				float percentageWidth = mInfoPaint.measureText(info);
				float width = mPageContentWidth - percentageWidth - batterybgWidth
						- mInfoPaint.measureText(time)
						- dip2px(mContext, 2);
				mInfoPaint.setTextAlign(Paint.Align.CENTER);
				String info2 = (String) TextUtils.ellipsize(BookModel.Instance().getBookTitle(), 
						new TextPaint(mInfoPaint), mInfoPaint.getTextSize() * 12,
						TextUtils.TruncateAt.END);
				x2 = mLeftPadding + percentageWidth + width/2;
				canvas.drawText(info2, x2, y, mInfoPaint);
			}
			
			// 第四个区块，显示书签
		    if (checkBookMarkByDoublePageInfo(prisDoublePageInfo)) {
				// The bookmark icon hangs from the top-right corner of the view.
				int bookmarkIconWidth = mBookMarkIcon.getIntrinsicWidth();
				int bookmarkIconHeight = mBookMarkIcon.getIntrinsicHeight();
				int bookmarky = 0;
				int bookmarkx = mPageWidth - bookmarkIconWidth;
				mBookMarkIcon.setBounds(bookmarkx, bookmarky, bookmarkx + bookmarkIconWidth, bookmarky + bookmarkIconHeight);
				mBookMarkIcon.draw(canvas);
		    }
		}
	}
	
	/**
	 * Draws every stored tag on the page except the active one, then the active one with
	 * showCursor, so it is drawn on top and its pieces are collected into mMarkRects.
	 */
	private void drawTags(Canvas canvas, PrisPageInfo pi, int pageType) {
		List<BookTag> btList = pi.getBookTags();
		if (btList != null) {
			for (BookTag bt : btList) {
				if (bt != mTagInfo) {
					drawTag(canvas, pi, bt, false, pageType);
				}
			}
		}
		if (mTagInfo != null)
			drawTag(canvas, pi, mTagInfo, true, pageType);
	}	
		
	/**
	 * Fills one tag's line pieces and, for the active tag, records them for the cursors and the
	 * hit tests.
	 */
	private void drawTag(Canvas canvas, PrisPageInfo pi, BookTag bt, boolean showCursor, int pageType) {
		if (bt == null || pi == null) {
			return;
		}
		float xoffset = 0;
		int iconx = 0;
		switch (pageType) {
		case KSINGLEPAGE: {
			// mMarkRects is cleared for single and left pages but not for the right page, so a
			// selection across a spread keeps its left-half pieces followed by its right-half
			// ones.
			if (showCursor) {
				mMarkRects.clear();
			}
			xoffset = mLeftPadding;
			// The note icon is centred in the right padding on single and right pages, and in the
			// middle gap on left pages.
			iconx = (int) (mPageWidth - mRightPadding/2 - mMarkIcon.getIntrinsicWidth() / 2);
			break;
		}
		case KLEFTPAGE: {
			if (showCursor) {
				mMarkRects.clear();
			}
			xoffset = mLeftPadding;
			iconx = (int) (mPageWidth/2 - mMiddlePadding/2 - mMarkIcon.getIntrinsicWidth() / 2);
			break;
		}
		case KRIGHTPAGE: {
			xoffset = mPageWidth/2 + mMiddlePadding;
			iconx = (int) (mPageWidth - mRightPadding/2 - mMarkIcon.getIntrinsicWidth() / 2);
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
				float top = tl.mTop + 1;
				float bottom = top + tl.mHeight - 1;
				// On the tag's first line, the left edge moves past the units before mUnitBegin,
				// each with its gap.
				if (bt.mBeginParagraph == tl.mParagraph && bt.mUnitBegin > tl.mStart) {
					for (int j = 0; j < bt.mUnitBegin - tl.mStart; ++j) {
						left += tp.getWordUnit(tl.mStart+j).mWidth;
						left += tl.mWordGap;
					}
				}
				
				// On the tag's last line, the right edge moves back over the units after mUnitEnd.
				if (bt.mEndParagraph == tl.mParagraph && bt.mUnitEnd < tl.mEnd) {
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
				
				// Tags with note text use the mark colour; others use the highlight colour.
				if (bt.mMarkText != null && bt.mMarkText.length() > 0) {
					mTagPaint.setColor(mMarkColor);
				} else {
					mTagPaint.setColor(mHighlightColor);
				}
				
				canvas.drawPath(path, mTagPaint);
				path.reset();
				
				if (showCursor) {
					RectF rect = new RectF(left, top, right, bottom);
					mMarkRects.add(rect);
				}
				
				// The note icon is level with the top of the tag's first piece.
				if (i == 0 && bt.mMarkText != null && bt.mMarkText.length() > 0) {
					mMarkIcon.setBounds(iconx, (int)top, mMarkIcon.getIntrinsicWidth()+iconx, (int)top+mMarkIcon.getIntrinsicHeight());
					mMarkIcon.draw(canvas);
				}
			}//end for
			
			if (showCursor && mMarkRects.size() > 0) {
				RectF leftRect = mMarkRects.get(0);
				RectF rightRect = mMarkRects.get(mMarkRects.size() - 1);
				// Cursors move only when the first and last pieces differ; the left one hangs from
				// the selection's top-left corner and the right one sits below its bottom-right
				// corner, both sized from the left cursor.
				if (leftRect.left != rightRect.right || leftRect.top != rightRect.top) {
					int bmpWidth = mLeftCursor.getIntrinsicWidth();
					int bmpHeight = mLeftCursor.getIntrinsicHeight();
					
					mLeftCursor.setBounds((int)leftRect.left - bmpWidth/2, (int)leftRect.top, 
							(int)leftRect.left+bmpWidth/2, (int)leftRect.top+bmpHeight);
					mRightCursor.setBounds((int)rightRect.right - bmpWidth/2, (int)rightRect.bottom, 
							(int)rightRect.right+bmpWidth/2, (int)rightRect.bottom+bmpHeight);
				}
			}
		}
	}
	
	private void drawTagCursor(Canvas canvas) {
		// Cursors show only for a new selection, never while an existing tag is being edited.
		if (mTagInfo != null && mEditTagInfo == false) {
			mLeftCursor.draw(canvas);
			mRightCursor.draw(canvas);
		}
	}
	
	/**
	 * Paints CSS backgrounds for a page's text lines. Consecutive lines of one paragraph with a
	 * background colour are gathered and painted as one block, then each of those lines' unit
	 * backgrounds go on top; lines of paragraphs without one only get unit backgrounds.
	 */
	private void drawTPBackground(Canvas canvas, List<PrisTextLine> lineList, int pageType) {
		float xoffset = 0;
		switch (pageType) {
		case KSINGLEPAGE: {
			xoffset = mLeftPadding;
			break;
		}
		case KLEFTPAGE: {
			xoffset = mLeftPadding;
			break;
		}
		case KRIGHTPAGE: {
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
					// A paragraph with a non-zero background colour starts a group; other lines
					// are painted one by one.
					if (null == textParagraph) {
						if (tp.getCssStyle(mIsNight).isSetBackgroundColor()
								&& tp.getCssStyle(mIsNight).getBackgroundColor() != 0) {
							textParagraph = tp;
							sameTPLines.add(tl);
						} else {
							drawOneLineBackground(xoffset, tp, tl, canvas, paint);
						}
					} else {
						// A new paragraph closes the group: its block and then its line
						// backgrounds are drawn.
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
		
		// The group still open at the end of the page is drawn here.
		if(textParagraph!=null){
			drawOneTPBackground(xoffset, textParagraph, lineList, sameTPLines, canvas, paint);
			
			for(int j=0;j<sameTPLines.size();++j){
				drawOneLineBackground(xoffset, textParagraph,sameTPLines.get(j), canvas, paint);
			}
			
			sameTPLines.removeAllElements();
		}
	}
	
	/**
	 * Fills each text unit's CSS background; the fill covers the following gap when the next unit
	 * also has a background, so a run shows as one band.
	 */
	private void drawOneLineBackground(float xoffset, PrisTextParagraph tp, PrisTextLine tl,
			Canvas canvas, Paint paint){
		float x = xoffset + tl.mLeft;
		for (int j = 0; j < tl.mEnd - tl.mStart + 1; ++j) {
			PrisWordUnit wordUnit = tp.getWordUnit(tl.mStart
					+ j);
			if (wordUnit.mType == 0) {
				int color = wordUnit.getCssStyle(mIsNight).getBackgroundColor();
				if (color != 0) {
					paint.setColor(color);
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
	
	
	
	private void drawOneTPBackground(float xoffset,
			PrisTextParagraph tp, List<PrisTextLine> lineList,
			Vector<PrisTextLine> sameTPLines, Canvas canvas, Paint paint) {
		float x, y;
		float right, bottom;
		
		PrisTextLine firstLine = sameTPLines.firstElement();
		PrisTextLine lastLine = sameTPLines.lastElement();
		
		// The block starts inside the CSS left margin and border.
		x = xoffset;
		if (tp.getCssStyle(mIsNight).isSetMarginLeft()) {
			x += tp.getCssStyle(mIsNight).getMarginLeftSize();
		}
		
		if (tp.getCssStyle(mIsNight).isSetBorderLeftWidth()) {
			x += tp.getCssStyle(mIsNight).getBorderLeftWidth();
		}
		
		// Only a line that starts the paragraph extends the block up through the top padding; a
		// block carried over from the previous page starts at its first line's top gap.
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
		
		// The block ends at the column's right edge minus the CSS right margin and border.
		right = xoffset + (mOrientation == Configuration.ORIENTATION_LANDSCAPE ? (mPageContentWidth - 2 * mMiddlePadding) / 2 : mPageContentWidth);
		if (tp.getCssStyle(mIsNight).isSetMarginRight()) {
			right -= tp.getCssStyle(mIsNight).getMarginRightSize();
		}
		
		if (tp.getCssStyle(mIsNight).isSetBorderRightWidth()) {
			right -= tp.getCssStyle(mIsNight).getBorderRightWidth();
		}
		
		// Likewise, only the paragraph's last line extends the block down through the bottom
		// padding.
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

    /**
     * 绘制一页中各行所在段落的边框
     * @param canvas
     * @param lineList 页中的行
     * @param type 0:单页, 1:左页, 2:右页
     * @param contentWidth 页面内容宽度
     * @param offset 图片、表格等行的横向偏移
     */
    private void drawBorder(Canvas canvas, List<PrisTextLine> lineList, int type, float contentWidth, float offset) {
        // x offset per page kind, matching the other per-page draw helpers.
        float xoffset = 0;
        switch(type) {
            case KSINGLEPAGE:
                xoffset = mLeftPadding;
                break;
            case KLEFTPAGE:
                xoffset = mLeftPadding;
                break;
            case KRIGHTPAGE:
                xoffset = mPageWidth / 2 + mMiddlePadding;
                break;
        }
        // 左右边框按段落合并后绘制
        Paint lPaint = new Paint();
        // Left and right borders are gathered over runs of lines from one paragraph and drawn once
        // per run, when the paragraph changes and at the end; top and bottom borders are drawn per
        // line, on the paragraph's first and last line.
        PrisTextParagraph prepLeftTp = null;
        PrisTextLine firstLeftTl = null;
        PrisTextLine lastLeftTl = null;
        PrisTextParagraph prepRightTp = null;
        PrisTextLine firstRightTl = null;
        PrisTextLine lastRightTl = null;
        for(int i = 0; i < lineList.size(); i++) {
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
                // 高度为0的行不绘制边框
                if(tl.mHeight > 0) {
                    float marginLeft = 0;
                    if(tp.getCssStyle(mIsNight).isSetMarginLeft()) {
                        marginLeft = tp.getCssStyle(mIsNight).getMarginLeftSize();
                    }
                    float marginRight = 0;
                    if(tp.getCssStyle(mIsNight).isSetMarginRight()) {
                        marginRight = tp.getCssStyle(mIsNight).getMarginRightSize();
                    }
                    // The top border sits above the padding and line gap, across the column
                    // between the margins.
                    if(tl.mIsFirstLine && tp.getCssStyle(mIsNight).isSetBorderTopWidth()) {
                        float left = xoffset + marginLeft;
                        float top = tl.mTop
                                  - tl.mLineSpaceTopGap
                                  - tl.mPaddingTop
                                  - tl.mBorderTopWidth;
                        float width = contentWidth - marginLeft - marginRight;
                        float height = tl.mBorderTopWidth;
                        lPaint.setColor(tp.getCssStyle(mIsNight).getBorderTopColor());
                        RectF rectF = new RectF(left, top, left + width, top + height);
                        int borderTopStyle = tp.getCssStyle(mIsNight).getBorderTopStyle();
                        drawBorderByRectAndStyle(canvas, lPaint, rectF, 0, borderTopStyle);
                        lPaint.reset();
                    }
                    // The bottom border sits below the last line's gap and padding.
                    if(tl.mIsLastLine && tp.getCssStyle(mIsNight).isSetBorderBottomWidth()) {
                        float left = xoffset + marginLeft;
                        float top = tl.mTop
                                  + tl.mHeight
                                  + tl.mLineSpaceBottomGap
                                  + tl.mPaddingBottom;
                        float width = contentWidth - marginLeft - marginRight;
                        float height = tl.mBorderBottomWidth;
                        lPaint.setColor(tp.getCssStyle(mIsNight).getBorderBottomColor());
                        RectF rectF = new RectF(left, top, left + width, top + height);
                        int borderBottomStyle = tp.getCssStyle(mIsNight).getBorderBottomStyle();
                        drawBorderByRectAndStyle(canvas, lPaint, rectF, 0, borderBottomStyle);
                        lPaint.reset();
                    }
                    // A paragraph change flushes the open left border; the new paragraph starts a
                    // run only if its style sets a left border.
                    if(prepLeftTp == null) {
                        if(tp.getCssStyle(mIsNight).isSetBorderLeftWidth()) {
                            prepLeftTp = tp;
                            firstLeftTl = tl;
                            lastLeftTl =  tl;
                        }
                    } else if(tp == prepLeftTp) {
                        lastLeftTl =  tl;
                    } else {
                        drawLeftBorder(prepLeftTp, firstLeftTl, lastLeftTl, canvas, lPaint, xoffset);
                        lPaint.reset();
                        prepLeftTp = null;
                        firstLeftTl = null;
                        lastLeftTl =  null;
                        if(tp.getCssStyle(mIsNight).isSetBorderLeftWidth()) {
                            prepLeftTp = tp;
                            firstLeftTl = tl;
                            lastLeftTl =  tl;
                        }
                    }
                    if(prepRightTp == null) {
                        if(tp.getCssStyle(mIsNight).isSetBorderRightWidth()) {
                            prepRightTp = tp;
                            firstRightTl = tl;
                            lastRightTl =  tl;
                        }
                    } else if(tp == prepRightTp) {
                        lastRightTl =  tl;
                    } else {
                        drawRightBorder(prepRightTp, firstRightTl, lastRightTl, canvas, lPaint, xoffset, contentWidth);
                        lPaint.reset();
                        prepRightTp = null;
                        firstRightTl = null;
                        lastRightTl =  null;
                        if(tp.getCssStyle(mIsNight).isSetBorderRightWidth()) {
                            prepRightTp = tp;
                            firstRightTl = tl;
                            lastRightTl =  tl;
                        }
                    }
                    break;
                } else {
                    continue;
                }
            }
            case 39: {
                // 高度为0的行不绘制边框
                if(tl.mHeight > 0) {
                    if(tp.getCssStyle(mIsNight).isSetBorderTopWidth()) {
                        // Rules place their borders by their own offset and width rather than by
                        // the column.
                        float left = offset + tl.mLeft;
                        float top = tl.mTop
                                  - tl.mLineSpaceTopGap
                                  - tl.mPaddingTop
                                  - tl.mBorderTopWidth;
                        float width = tl.mWidth;
                        float height = tl.mBorderTopWidth;
                        lPaint.setColor(tp.getCssStyle(mIsNight).getBorderTopColor());
                        RectF rectF = new RectF(left, top, left + width, top + height);
                        int borderTopStyle = tp.getCssStyle(mIsNight).getBorderTopStyle();
                        drawBorderByRectAndStyle(canvas, lPaint, rectF, 0, borderTopStyle);
                        lPaint.reset();
                    }
                    if(tp.getCssStyle(mIsNight).isSetBorderBottomWidth()) {
                        float left = offset + tl.mLeft;
                        float top = tl.mTop
                                  + tl.mHeight
                                  + tl.mLineSpaceBottomGap
                                  + tl.mPaddingBottom;
                        float width = tl.mWidth;
                        float height = tl.mBorderBottomWidth;
                        lPaint.setColor(tp.getCssStyle(mIsNight).getBorderBottomColor());
                        RectF rectF = new RectF(left, top, left + width, top + height);
                        int borderBottomStyle = tp.getCssStyle(mIsNight).getBorderBottomStyle();
                        drawBorderByRectAndStyle(canvas, lPaint, rectF, 0, borderBottomStyle);
                        lPaint.reset();
                    }
                } else {
                    continue;
                }
                break;
            }
            }
        }
        // Runs still open at the end of the page are drawn here.
        if (prepLeftTp != null) {
            drawLeftBorder(prepLeftTp, firstLeftTl, lastLeftTl, canvas, lPaint, xoffset);
            lPaint.reset();
        }
        if (prepRightTp != null) {
            drawRightBorder(prepRightTp, firstRightTl, lastRightTl, canvas, lPaint, xoffset, contentWidth);
            lPaint.reset();
        }
    }

    /**
     * Runs from the top of the top border when the run starts the paragraph, else from the first
     * line's top, and down to the bottom of the bottom border when it ends the paragraph, else to
     * the last line's bottom.
     */
    private void drawLeftBorder(PrisTextParagraph prepLeftTp, PrisTextLine firstLeftTl, PrisTextLine lastLeftTl,
            Canvas canvas, Paint lPaint, float xoffset) {
        float marginLeft = prepLeftTp.getCssStyle(mIsNight).isSetMarginLeft()
                         ? prepLeftTp.getCssStyle(mIsNight).getMarginLeftSize() : 0;
        float left = xoffset + marginLeft;
        float top;
        if(firstLeftTl.mIsFirstLine) {
            top = firstLeftTl.mTop
                - firstLeftTl.mLineSpaceTopGap
                - firstLeftTl.mPaddingTop
                - firstLeftTl.mBorderTopWidth;
        } else {
            top = firstLeftTl.mTop;
        }
        float width = prepLeftTp.getCssStyle(mIsNight).getBorderLeftWidth();
        float bottom;
        if(lastLeftTl.mIsLastLine) {
            bottom = lastLeftTl.mTop
                   + lastLeftTl.mHeight
                   + lastLeftTl.mLineSpaceBottomGap
                   + lastLeftTl.mPaddingBottom
                   + lastLeftTl.mBorderBottomWidth;
        } else {
            bottom = lastLeftTl.mTop + lastLeftTl.mHeight;
        }
        lPaint.setColor(prepLeftTp.getCssStyle(mIsNight).getBorderLeftColor());
        RectF rectF = new RectF(left, top, left + width, bottom);
        int borderLeftStyle = prepLeftTp.getCssStyle(mIsNight).getBorderLeftStyle();
        drawBorderByRectAndStyle(canvas, lPaint, rectF, 1, borderLeftStyle);
    }

    private void drawRightBorder(PrisTextParagraph prepRightTp, PrisTextLine firstRightTl, PrisTextLine lastRightTl,
            Canvas canvas, Paint lPaint, float xoffset, float contentWidth) {
        float width = prepRightTp.getCssStyle(mIsNight).getBorderRightWidth();
        float marginRight = prepRightTp.getCssStyle(mIsNight).isSetMarginRight()
                          ? prepRightTp.getCssStyle(mIsNight).getMarginRightSize() : 0;
        // Placed at the column's right edge minus the right margin and the border width. Example:
        // offset 40, column 580, margin 10 and width 2 give x 608.
        float left = xoffset
                   + contentWidth
                   - marginRight
                   - width;
        float top;
        if(firstRightTl.mIsFirstLine) {
            top = firstRightTl.mTop
                - firstRightTl.mLineSpaceTopGap
                - firstRightTl.mPaddingTop
                - firstRightTl.mBorderTopWidth;
        } else {
            top = firstRightTl.mTop;
        }
        float bottom;
        if(lastRightTl.mIsLastLine) {
            bottom = lastRightTl.mTop
                   + lastRightTl.mHeight
                   + lastRightTl.mLineSpaceBottomGap
                   + lastRightTl.mPaddingBottom
                   + lastRightTl.mBorderBottomWidth;
        } else {
            bottom = lastRightTl.mTop + lastRightTl.mHeight;
        }
        lPaint.setColor(prepRightTp.getCssStyle(mIsNight).getBorderRightColor());
        RectF rectF = new RectF(left, top, left + width, bottom);
        int borderRightStyle = prepRightTp.getCssStyle(mIsNight).getBorderRightStyle();
        drawBorderByRectAndStyle(canvas, lPaint, rectF, 1, borderRightStyle);
    }

    /**
     * @param direction 0:横向, 1:纵向
     * @param style 8:虚线, 16:实线, 32:双线, 其他不绘制
     */
    private void drawBorderByRectAndStyle(Canvas canvas, Paint p, RectF rectF, int direction, int style) {
        switch(style) {
        case 8:
            // The dashed style puts stroke style and a 10-on, 5-off dash on the caller's Paint;
            // callers reset the Paint after each call so this does not carry into the next border.
            p.setStyle(Paint.Style.STROKE);
            PathEffect effects = new DashPathEffect(new float[] { 
                    10, 5, 10, 5 
            }, 1);
            p.setPathEffect(effects);
            if(direction == 0) {
                p.setStrokeWidth(rectF.bottom - rectF.top);
                canvas.drawLine(rectF.left, rectF.top, rectF.right, rectF.top, p);
            } else if(direction == 1) {
                p.setStrokeWidth(rectF.right - rectF.left);
                canvas.drawLine(rectF.left, rectF.top, rectF.left, rectF.bottom, p);
            }
            break;
        case 16:
            canvas.drawRect(rectF, p);
            break;
        case 32:
            if(direction == 0) {
                // Double lines use the outer thirds of the rectangle: a 6-px border gives two 2-px
                // bands with 2 px between.
                float oneLineHeight = (rectF.bottom - rectF.top) / 3;
                canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.top + oneLineHeight, p);
                canvas.drawRect(rectF.left, rectF.bottom - oneLineHeight, rectF.right, rectF.bottom, p);
            } else if(direction == 1) {
                float oneLineWidth = (rectF.right - rectF.left) / 3;
                canvas.drawRect(rectF.left, rectF.top, rectF.left + oneLineWidth, rectF.bottom, p);
                canvas.drawRect(rectF.right - oneLineWidth, rectF.top, rectF.right, rectF.bottom, p);
            }
            break;
        }
    }

    @Override
    public boolean checkInMarkArea(float x, float y) {
        // 验证是否在坐标图标范围内
        boolean result = false;
        // Only meaningful after drawTag filled mMarkRects. The left cursor's area is widened by
        // half its width on both sides and raised by half its height; the right cursor's area is
        // widened the same way and lowered by half the height, both using the left cursor's size.
        if (mMarkRects.size() > 0) {
            Rect rect = mLeftCursor.copyBounds();
            int width = rect.width();
            int height = rect.height();
            // Hitting a cursor sets only that end to follow the finger.
            rect.left -= width / 2;
            rect.right += width / 2;
            rect.top -= height / 2;
            if (rect.contains((int) x, (int) y)) {
                mLeftCursorMove = true;
                mRightCursorMove = false;
                return true;
            }
            rect = mRightCursor.copyBounds();
            rect.left -= width / 2;
            rect.right += width / 2;
            rect.bottom += height / 2;
            if (rect.contains((int) x, (int) y)) {
                mLeftCursorMove = false;
                mRightCursorMove = true;
                return true;
            }
            // A hit on the selection itself clears both flags, so moving starts only after a
            // cursor is picked.
            for (RectF r : mMarkRects) {
                // A copy of each mark rectangle is grown 2 px vertically before the test so thin
                // lines are easier to hit.
                RectF hit = new RectF(r);
                hit.top -= 2;
                hit.bottom += 2;
                if (hit.contains(x, y)) {
                    mLeftCursorMove = false;
                    mRightCursorMove = false;
                    return true;
                }
            }
        }
        return result;
    }

    @Override
    public Rect getMarkBlockRect() {
        // Union of the selection's pieces, extended down to the right cursor for a new selection;
        // an empty Rect when nothing is selected.
        Rect rect = new Rect();
        if (mMarkRects.size() > 0) {
            for (int i = 0; i < mMarkRects.size(); i++) {
                RectF rectF = mMarkRects.get(i);
                if(i == 0) {
                    rect.left = (int)rectF.left;
                    rect.top = (int)rectF.top;
                    rect.right = (int)rectF.right;
                    rect.bottom = (int)rectF.bottom;
                } else {
                    if(rect.top > rectF.top) {
                        rect.top = (int)rectF.top;
                    }
                    if(rect.left > rectF.left) {
                        rect.left = (int)rectF.left;
                    }
                    if(rect.right < rectF.right) {
                        rect.right = (int)rectF.right;
                    }
                    if(rect.bottom < rectF.bottom) {
                        rect.bottom = (int)rectF.bottom;
                    }
                }
            }
            // Cursors are hidden while an existing tag is edited, so they are left out then.
            if(!mEditTagInfo) {
                // 非编辑状态时包含右侧游标
                if(mRightCursor.getBounds().bottom > rect.bottom) {
                    rect.bottom = mRightCursor.getBounds().bottom;
                }
            }
        }
        return rect;
    }
    
    /**
     * 
     * 检查老版本书签
     * 
     * @param x 点击位置
     * @param y 点击位置
     * @return 0:没找到,2:点在书签高亮范围内,3:点在书签图标围内 
     */
    @Override
    public int checkMarkForOldTag(float x, float y) {
        int result = 0;
        // 2 is Configuration.ORIENTATION_LANDSCAPE.
        if(mOrientation != 2) {
            // 单页..
            if(mCurDoublePageInfo.mLeftPage.isValid()) {
                // Single page: the note icon zone is the right padding column, from half a line
                // above the tag's first piece to half a line below it.
                float xoffset = mLeftPadding;
                RectF rect = new RectF();
                RectF iconRect = new RectF();
                List<BookTag> btList = mCurDoublePageInfo.mLeftPage.getBookTags();
                List<PrisTextLine> lineList = mCurDoublePageInfo.mLeftPage.getPageLines();
                // Line tops are refreshed before the tag pieces are measured.
                calcLineSpace(lineList);
                // The first tag hit wins and becomes mTagInfo in edit mode, so moveMarkPoint and
                // endMarkPoint then ignore input.
                for(BookTag bt:btList) {
                    List<PrisTextLine> tlList = mCurDoublePageInfo.mLeftPage.getTextLines(bt);
                    for(int i = 0; i < tlList.size(); i++) {
                        PrisTextLine tl = tlList.get(i);
                        PrisTextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
                        rect.left = tl.mLeft + xoffset;
                        rect.right = rect.left + tl.mWidth;
                        rect.top = tl.mTop;
                        rect.bottom = rect.top + tl.mHeight;
                        if(bt.mBeginParagraph == tl.mParagraph && bt.mUnitBegin > tl.mStart) {
                            for(int j = 0; j < (bt.mUnitBegin - tl.mStart); j++) {
                                rect.left += tp.getWordUnit(tl.mStart + j).mWidth;
                                rect.left += tl.mWordGap;
                            }
                        }
                        if(bt.mEndParagraph == tl.mParagraph && bt.mUnitEnd < tl.mEnd) {
                            for(int j = (bt.mUnitEnd - tl.mStart) + 1; j <= (tl.mEnd - tl.mStart); j++) {
                                rect.right -= tp.getWordUnit(tl.mStart + j).mWidth;
                                rect.right -= tl.mWordGap;
                            }
                        }
                        if(i == 0 && bt.mMarkText != null && bt.mMarkText.length() > 0) {
                            iconRect.set((mPageWidth - mRightPadding), rect.top - rect.height() / 2, mPageWidth, rect.bottom + rect.height() / 2);
                            if(iconRect.contains(x, y)) {
                                result = 3;
                                mTagInfo = bt;
                                mEditTagInfo = true;
                                break;
                            }
                        }
                        if(rect.contains(x, y)) {
                            result = 2;
                            mTagInfo = bt;
                            mEditTagInfo = true;
                            break;
                        }
                    }
                    if(result != 0) {
                        break;
                    }
                }
            }
        } else {
            // 双页..
            if(mCurDoublePageInfo.isValid()) {
                PrisPageInfo pi;
                float xoffset;
                int iconx;
                int iconw;
                if(x < (mPageWidth / 2)) {
                    pi = mCurDoublePageInfo.mLeftPage;
                    if(!pi.isValid()) {
                        return result;
                    }
                    xoffset = mLeftPadding;
                    // In a spread the icon zone is the middle gap for the left half and the right
                    // padding for the right half.
                    iconx = mPageWidth / 2 - (int)mMiddlePadding;
                    iconw = (int)mMiddlePadding;
                } else {
                    pi = mCurDoublePageInfo.mRightPage;
                    if(!pi.isValid()) {
                        return result;
                    }
                    xoffset = mPageWidth / 2 + mMiddlePadding;
                    iconx = mPageWidth - (int)mRightPadding;
                    iconw = (int)mRightPadding;
                }
                RectF rect = new RectF();
                RectF iconRect = new RectF();
                List<BookTag> btList = pi.getBookTags();
                List<PrisTextLine> lineList = pi.getPageLines();
                calcLineSpace(lineList);
                for(BookTag bt:btList) {
                    List<PrisTextLine> tlList = pi.getTextLines(bt);
                    for(int i = 0; i < tlList.size(); i++) {
                        PrisTextLine tl = tlList.get(i);
                        PrisTextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
                        rect.left = tl.mLeft + xoffset;
                        rect.right = rect.left + tl.mWidth;
                        rect.top = tl.mTop;
                        rect.bottom = rect.top + tl.mHeight;
                        if(bt.mBeginParagraph == tl.mParagraph && bt.mUnitBegin > tl.mStart) {
                            for(int j = 0; j < (bt.mUnitBegin - tl.mStart); j++) {
                                rect.left += tp.getWordUnit(tl.mStart + j).mWidth;
                                rect.left += tl.mWordGap;
                            }
                        }
                        if(bt.mEndParagraph == tl.mParagraph && bt.mUnitEnd < tl.mEnd) {
                            for(int j = (bt.mUnitEnd - tl.mStart) + 1; j <= (tl.mEnd - tl.mStart); j++) {
                                rect.right -= tp.getWordUnit(tl.mStart + j).mWidth;
                                rect.right -= tl.mWordGap;
                            }
                        }
                        if(i == 0 && bt.mMarkText != null && bt.mMarkText.length() > 0) {
                            iconRect.set(iconx, rect.top - rect.height() / 2, iconx + iconw, rect.bottom + rect.height() / 2);
                            if(iconRect.contains(x, y)) {
                                result = 3;
                                mTagInfo = bt;
                                mEditTagInfo = true;
                                break;
                            }
                        }
                        if(rect.contains(x, y)) {
                            result = 2;
                            mTagInfo = bt;
                            mEditTagInfo = true;
                            break;
                        }
                    }
                    if(result != 0) {
                        break;
                    }
                }
            }
        }
        return result;
    }

    // Returns 0 when nothing is hit, 1 for a new tag, 2 for an existing tag being edited.
    @Override
    public int checkMarkPoint(float curX, float curY) {
        int ret = 0;
        
        // Finds the text unit under the touch the same way aotuExtractContent does, skipping
        // image, rule and empty-line paragraphs (types 10, 39 and 41), and makes it a one-unit
        // selection.
        if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (!mCurDoublePageInfo.mLeftPage.isValid()) {
                return ret;
            }

            float xoffset = mLeftPadding;
            
            List<PrisTextLine> lineList = mCurDoublePageInfo.mLeftPage.getPageLines();
            RectF lineRect = new RectF();
            int i;

            // Line tops must be current before the line rectangles are tested.
            calcLineSpace(lineList);

            for (i = 0; i < lineList.size(); i++) {
                PrisTextLine tl = lineList.get(i);
                PrisTextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
                
                if (tp.getType() == 10 || 
                        tp.getType() == 39 ||
                        tp.getType() == 41) {
                    continue;
                } 
                    
                lineRect.set(tl.mLeft + xoffset, tl.mTop, tl.mLeft + xoffset + tl.mWidth, tl
                        .mTop + tl.mHeight);
                if (lineRect.contains(curX, curY)) {
                    float width = xoffset +  tl.mLeft;
                    int j = 0;
                    PrisWordUnit findWordUnit = null;
                    for (; j < tl.mEnd - tl.mStart + 1; j++) {
                        PrisWordUnit wordUnit = tp.getWordUnit(tl.mStart + j);
                        if (curX < width + wordUnit.mWidth + tl.mWordGap) {
                            findWordUnit = wordUnit;
                            break;
                        }

                        width += wordUnit.mWidth;
                        width += tl.mWordGap;
                    } 
                    if (j == tl.mEnd - tl.mStart + 1) {
                        j = tl.mEnd - tl.mStart;
                        findWordUnit = tp.getWordUnit(tl.mEnd);
                    }
                    if (findWordUnit.mType == 0) {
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
                        
                        // An existing tag that covers the unit is reused in edit mode; otherwise
                        // the new selection starts with both cursor flags set, so the first drag
                        // decides which end moves.
                        BookTag bt = mCurDoublePageInfo.mLeftPage.findOldTag(mTagInfo);
                        if (bt == null) {
                            ret = 1;
                            mEditTagInfo = false;
                            mLeftCursorMove = true;
                            mRightCursorMove = true;
                        } else {
                            ret = 2;
                            mTagInfo = bt;
                            mEditTagInfo = true;
                        }
                        return ret;
                    }
                }
            }
        } else {
            if (!mCurDoublePageInfo.isValid()) {
                return ret;
            }

            PrisPageInfo pi;
            float xoffset;

            // In a spread the half under the touch is searched, with its own x offset.
            if (curX < mPageWidth / 2) {
                pi = mCurDoublePageInfo.mLeftPage;
                xoffset = mLeftPadding;
            } else {
                pi = mCurDoublePageInfo.mRightPage;
                xoffset = mPageWidth / 2 + mMiddlePadding;
            }

            if (!pi.isValid()) {
                return ret;
            }

            List<PrisTextLine> lineList = pi.getPageLines();
            RectF lineRect = new RectF();
            int i;
            
            calcLineSpace(lineList);

            for (i = 0; i < lineList.size(); i++) {

                PrisTextLine tl = lineList.get(i);
                
                PrisTextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
                
                if (tp.getType() == 10 || 
                        tp.getType() == 39 ||
                        tp.getType() == 41) {
                    continue;
                }
                
                lineRect.set(tl.mLeft + xoffset, tl.mTop, tl.mLeft + xoffset + tl.mWidth, tl
                        .mTop + tl.mHeight);
                if (lineRect.contains(curX, curY)) {
                    float width = xoffset +  tl.mLeft;
                    int j = 0;
                    PrisWordUnit findWordUnit = null;
                    for (; j < tl.mEnd - tl.mStart + 1; j++) {
                        PrisWordUnit wordUnit = tp.getWordUnit(tl.mStart + j);
                        if (curX < width + wordUnit.mWidth + tl.mWordGap) {
                            findWordUnit = wordUnit;
                            break;
                        }

                        width += wordUnit.mWidth;
                        width += tl.mWordGap;
                    }
                    if (j == tl.mEnd - tl.mStart + 1) {
                        j = tl.mEnd - tl.mStart;
                        findWordUnit = tp.getWordUnit(tl.mEnd);
                    }
                    if (findWordUnit.mType == 0) {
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
                        
                        BookTag bt = pi.findOldTag(mTagInfo);
                        if (bt == null) {
                            ret = 1;
                            mEditTagInfo = false;
                            mLeftCursorMove = true;
                            mRightCursorMove = true;
                        } else {
                            ret = 2;
                            mTagInfo = bt;
                            mEditTagInfo = true;
                        }
                        return ret;
                    }
                }
            }
        }

        return ret;
    }

    @Override
    public void moveMarkPoint(float curX, float curY) {
        // Existing tags are not resized.
        if (mEditTagInfo) {
            return;
        }
        
        if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (!mCurDoublePageInfo.mLeftPage.isValid()) {
                return;
            }
            
            // When no cursor is active, the touch only picks a cursor by its drawn bounds; the
            // move waits for the next call.
            if (!mLeftCursorMove && !mRightCursorMove) {
                Rect rl = mLeftCursor.getBounds();
                Rect rr = mRightCursor.getBounds();
                if (rl.contains((int) curX, (int) curY)) {
                    mLeftCursorMove = true;
                } else if (rr.contains((int) curX, (int) curY)){
                    mRightCursorMove = true;
                }
                return;
            }
            
            float xoffset = mLeftPadding;
            
            // No calcLineSpace here: line tops are those set by the last draw or hit test.
            List<PrisTextLine> lineList = mCurDoublePageInfo.mLeftPage.getPageLines();

            for (int i = 0; i < lineList.size(); i++) {
                PrisTextLine tl = lineList.get(i);
                PrisTextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
                
                if (tp.getType() == 10 || 
                        tp.getType() == 39 ||
                        tp.getType() == 41) {
                    continue;
                }
                    
                // The line is chosen by y alone; x then picks the unit, clamped to the line's last
                // unit.
                if (curY < tl.mTop || curY >= tl.mTop + tl.mHeight) {
                    continue;
                } 
                
                int j = 0;
                int t = tl.mTc.getChapterIndex();
                int p = tl.mParagraph;
                int lineStart = tl.mStart;
                int unitIndex = tl.mStart;
                float width = xoffset + tl.mLeft;
                PrisWordUnit wordUnit = null; 
                for (; j < tl.mEnd - tl.mStart + 1; j++) {
                    wordUnit = tp.getWordUnit(tl.mStart + j);
                    if (curX < width + wordUnit.mWidth + tl.mWordGap) {
                        unitIndex = tl.mStart + j;
                        break;
                    }
                    
                    width += wordUnit.mWidth;
                    width += tl.mWordGap;
                }

                if (j == tl.mEnd - tl.mStart + 1) {
                    unitIndex = tl.mEnd;
                    wordUnit = tp.getWordUnit(unitIndex);
                }

                // A non-text unit under the finger leaves the selection unchanged for that line.
                if (wordUnit.mType != 0) {
                    continue;
                }

                int w = wordUnit.mWordIndex;

                // Positions compare as (chapter index, paragraph, word index) in that order. On
                // the first move of a new selection, a point before the begin becomes the new
                // begin and the left end keeps moving; the same point changes nothing; a later
                // point becomes the end and the right end keeps moving.
                if (mLeftCursorMove && mRightCursorMove) {

                    // Position at or before the current begin.
                    if (t <= mTagInfo.mBeginChapterIndex
                            && (t != mTagInfo.mBeginChapterIndex || p <= mTagInfo.mBeginParagraph) 
                            && (t != mTagInfo.mBeginChapterIndex || p != mTagInfo.mBeginParagraph || w <= mTagInfo.mBeginWord)) {
                        if (t >= mTagInfo.mBeginChapterIndex
                                && (t != mTagInfo.mBeginChapterIndex || p >= mTagInfo.mBeginParagraph) 
                                && (t != mTagInfo.mBeginChapterIndex || p != mTagInfo.mBeginParagraph || w >= mTagInfo.mBeginWord)) {
                            return;
                        }
                        mTagInfo.mBeginChapterId = tl.mTc.getChapterId();
                        mTagInfo.mBeginChapterIndex = t;
                        mTagInfo.mBeginParagraph = p;
                        mTagInfo.mBeginWord = w;
                        mTagInfo.mUnitBegin = unitIndex;
                        mRightCursorMove = false;
                        return;
                    }

                    mTagInfo.mEndChapterId = tl.mTc.getChapterId();
                    mTagInfo.mEndChapterIndex = t;
                    mTagInfo.mEndParagraph = p;
                    mTagInfo.mEndWord = w;
                    mTagInfo.mUnitEnd = unitIndex;
                    mLeftCursorMove = false;
                    return;
                }

                if (mLeftCursorMove) {
                    // The left end may not pass the end, and the right end may not go before the
                    // begin. Example: begin (2,5,10) and end (2,5,20): moving left to (2,5,25) is
                    // ignored, and moving right to (2,5,8) is ignored.
                    if (t >= mTagInfo.mEndChapterIndex 
                            && (t != mTagInfo.mEndChapterIndex || p >= mTagInfo.mEndParagraph) 
                            && (t != mTagInfo.mEndChapterIndex || p != mTagInfo.mEndParagraph || w > mTagInfo.mEndWord)) {
                        return;
                    }
                    mTagInfo.mBeginChapterId = tl.mTc.getChapterId();
                    mTagInfo.mBeginChapterIndex = t;
                    mTagInfo.mBeginParagraph = p;
                    mTagInfo.mBeginWord = w;
                    mTagInfo.mUnitBegin = unitIndex;
                } else if (mRightCursorMove) {
                    if (t > mTagInfo.mBeginChapterIndex || (t == mTagInfo.mBeginChapterIndex && p > mTagInfo.mBeginParagraph)
                            || (t == mTagInfo.mBeginChapterIndex && p == mTagInfo.mBeginParagraph && w >= mTagInfo.mBeginWord)) {
                        mTagInfo.mEndChapterId = tl.mTc.getChapterId();
                        mTagInfo.mEndChapterIndex = t;
                        mTagInfo.mEndParagraph = p;
                        mTagInfo.mEndWord = w;
                        mTagInfo.mUnitEnd = unitIndex;
                    }
                }                
                break;
            }
        } else {
            if (!mCurDoublePageInfo.isValid()) {
                return;
            }

            // The spread version picks a cursor the same way before any move.
            if (!mLeftCursorMove && !mRightCursorMove) {
                Rect rl = mLeftCursor.getBounds();
                Rect rr = mRightCursor.getBounds();
                if (rl.contains((int) curX, (int) curY)) {
                    mLeftCursorMove = true;
                } else if (rr.contains((int) curX, (int) curY)){
                    mRightCursorMove = true;
                }
                return;
            }

            PrisPageInfo pi;
            float xoffset;

            // The half under the finger is searched; an empty half ignores the move.
            if (curX < mPageWidth / 2) {
                pi = mCurDoublePageInfo.mLeftPage;
                if (!pi.isValid()) {
                    return;
                }

                xoffset = mLeftPadding;
            } else {
                pi = mCurDoublePageInfo.mRightPage;
                if (!pi.isValid()) {
                    return;
                }

                xoffset = mPageWidth / 2 + mMiddlePadding;
            }
            
            // Same rules as the single-page branch, on the chosen half.
            List<PrisTextLine> lineList = pi.getPageLines();
            for (int i = 0; i < lineList.size(); i++) {
                PrisTextLine tl = lineList.get(i);
                PrisTextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
                
                if (tp.getType() == 10 || 
                        tp.getType() == 39 ||
                        tp.getType() == 41) {
                    continue;
                }
                
                if (curY < tl.mTop || curY >= tl.mTop + tl.mHeight) {
                    continue;
                } 
                
                int j = 0;
                int t = tl.mTc.getChapterIndex();
                int p = tl.mParagraph;
                int lineStart = tl.mStart;
                int unitIndex = tl.mStart;
                float width = xoffset + tl.mLeft;
                PrisWordUnit wordUnit = null; 
                for (; j < tl.mEnd - tl.mStart + 1; j++) {
                    wordUnit = tp.getWordUnit(tl.mStart + j);
                    if (curX < width + wordUnit.mWidth + tl.mWordGap) {
                        unitIndex = tl.mStart + j;
                        break;
                    }

                    width += wordUnit.mWidth;
                    width += tl.mWordGap;
                }

                if (j == tl.mEnd - tl.mStart + 1) {
                    unitIndex = tl.mEnd;
                    wordUnit = tp.getWordUnit(unitIndex);
                }

                if (wordUnit.mType != 0) {
                    continue;
                }

                int w = wordUnit.mWordIndex;

                if (mLeftCursorMove && mRightCursorMove) {

                    // Position at or before the current begin.
                    if (t <= mTagInfo.mBeginChapterIndex
                            && (t != mTagInfo.mBeginChapterIndex || p <= mTagInfo.mBeginParagraph) 
                            && (t != mTagInfo.mBeginChapterIndex || p != mTagInfo.mBeginParagraph || w <= mTagInfo.mBeginWord)) {
                        if (t >= mTagInfo.mBeginChapterIndex
                                && (t != mTagInfo.mBeginChapterIndex || p >= mTagInfo.mBeginParagraph) 
                                && (t != mTagInfo.mBeginChapterIndex || p != mTagInfo.mBeginParagraph || w >= mTagInfo.mBeginWord)) {
                            return;
                        }
                        mTagInfo.mBeginChapterId = tl.mTc.getChapterId();
                        mTagInfo.mBeginChapterIndex = t;
                        mTagInfo.mBeginParagraph = p;
                        mTagInfo.mBeginWord = w;
                        mTagInfo.mUnitBegin = unitIndex;
                        mRightCursorMove = false;
                        return;
                    }

                    mTagInfo.mEndChapterId = tl.mTc.getChapterId();
                    mTagInfo.mEndChapterIndex = t;
                    mTagInfo.mEndParagraph = p;
                    mTagInfo.mEndWord = w;
                    mTagInfo.mUnitEnd = unitIndex;
                    mLeftCursorMove = false;
                    return;
                }

                if (mLeftCursorMove) {
                    if (t >= mTagInfo.mEndChapterIndex
                            && (t != mTagInfo.mEndChapterIndex || p >= mTagInfo.mEndParagraph) 
                            && (t != mTagInfo.mEndChapterIndex || p != mTagInfo.mEndParagraph || w > mTagInfo.mEndWord)) {
                        return;
                    }
                    mTagInfo.mBeginChapterId = tl.mTc.getChapterId();
                    mTagInfo.mBeginChapterIndex = t;
                    mTagInfo.mBeginParagraph = p;
                    mTagInfo.mBeginWord = w;
                    mTagInfo.mUnitBegin = unitIndex;
                } else if (mRightCursorMove) {
                    if (t > mTagInfo.mBeginChapterIndex 
                            || (t == mTagInfo.mBeginChapterIndex && p > mTagInfo.mBeginParagraph)
                            || (t == mTagInfo.mBeginChapterIndex && p == mTagInfo.mBeginParagraph && w >= mTagInfo.mBeginWord)) {
                        mTagInfo.mEndChapterId = tl.mTc.getChapterId();
                        mTagInfo.mEndChapterIndex = t;
                        mTagInfo.mEndParagraph = p;
                        mTagInfo.mEndWord = w;
                        mTagInfo.mUnitEnd = unitIndex;
                    }
                }                
                break;
            }
        }
    }

    @Override
    public void endMarkPoint(float curX, float curY) {
        if (mEditTagInfo) {
            return;
        }
        
        // Fills the selection's text from the shown page or spread; editing an existing tag keeps
        // its stored text.
        mTagInfo.mSelectText = extractContent(mCurDoublePageInfo, mTagInfo);
    }
    
    @Override
    public void clearMark() {
        mTagInfo = null;
        mEditTagInfo = false;
        mMarkRects.clear();
    }
    
    @Override
    public String getBookTagContent() {
        return (mTagInfo != null ? mTagInfo.mSelectText : null);
    }

    @Override
    public String getBookTagMarkContent() {
        return (mTagInfo != null ? mTagInfo.mMarkText : null);
    }
    
    @Override
    public void setBookTagMarkContent(String markText) {
        // Note text switches the tag to the mark colour; clearing it goes back to the highlight
        // colour.
        if (mTagInfo != null) {
            mTagInfo.mMarkText = markText;

            if (markText != null && markText.length() > 0) {
                mTagInfo.mTagColor = mMarkColor;
            } else {
                mTagInfo.mTagColor = mHighlightColor;
            }
        }
    }
    
    @Override
    public void addBookTag() {
        // An edited tag only gets a new modification time. A new one first removes every stored
        // tag it overlaps on the shown page or pages, then is stamped and attached. The selection
        // is cleared in both cases.
        if (mEditTagInfo) {
            mTagInfo.mModificationTime = System.currentTimeMillis();
        } else {
            if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
                
                List<BookTag> btList = mCurDoublePageInfo.mLeftPage.findIntersectTag(mTagInfo);
                if (btList != null) {
                    for (BookTag bt : btList) {
                        mCurDoublePageInfo.mLeftPage.delBookTag(bt);
                    }
                }
                
                mTagInfo.mCreateTime = System.currentTimeMillis();
                mTagInfo.mModificationTime = mTagInfo.mCreateTime;
                // The stored percentage is the tag's in-chapter value divided by the chapter
                // count.
                mTagInfo.mPercentage = mCurDoublePageInfo.mLeftPage.getPercentage(mTagInfo) / mParser.getChapterSize();
                mCurDoublePageInfo.mLeftPage.addBookTag(mTagInfo);
            } else {
                PrisPageInfo pi = mCurDoublePageInfo.mLeftPage;
                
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
                // In a spread the tag goes to the left page when its begin chapter lies within the
                // left page's chapters, else to the right page.
                if (pi.getTopTc().getChapterIndex() <= mTagInfo.mBeginChapterIndex
                        && pi.getBottomTc().getChapterIndex() >= mTagInfo.mBeginChapterIndex) {
                        mTagInfo.mPercentage = mCurDoublePageInfo.mLeftPage.getPercentage(mTagInfo) / mParser.getChapterSize();
                        mCurDoublePageInfo.mLeftPage.addBookTag(mTagInfo);
                } else {
                    mTagInfo.mPercentage = mCurDoublePageInfo.mRightPage.getPercentage(mTagInfo) / mParser.getChapterSize();
                    mCurDoublePageInfo.mRightPage.addBookTag(mTagInfo);
                }
                
                mTagInfo.mCreateTime = System.currentTimeMillis();
                mTagInfo.mModificationTime = mTagInfo.mCreateTime;
            }
        }
        
        clearMark();
    }

    @Override
    public void delBookTag() {
        // In a spread the tag is removed from both halves, since either may hold it.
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

	//根据正文里的标签pi.getTextLines(bt)
	private String extractContent(PrisDoublePageInfo dpi, BookTag bt) {
		// Joins the text units the tag covers, left page first, then right page.
		StringBuilder content = new StringBuilder();
		// On the tag's first and last lines the range is clipped to mUnitBegin and mUnitEnd; a
		// newline goes before each line that starts a new paragraph.
		if (bt == null || dpi.isValid()) {
			PrisPageInfo pi = dpi.mLeftPage;
			if (pi.isValid()) {
				List<PrisTextLine> tlList = pi.getTextLines(bt);
				if (tlList != null && tlList.size() > 0) {
					for (int i = 0; i < tlList.size(); i++) {
						PrisTextLine tl = tlList.get(i);
						PrisTextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
						if (tp.getContent() != null
								&& tp.getContent().length() > 0) {
							//本段开始位置
							int b =( tl.mTc.getChapterIndex() == bt.mBeginChapterIndex
									&& tl.mParagraph == bt.mBeginParagraph && tl.mStart < bt.mUnitBegin)
									? bt.mUnitBegin
									: tl.mStart;
							//本段结尾位置
							int e =( tl.mTc.getChapterIndex() == bt.mEndChapterIndex
									&& tl.mParagraph == bt.mEndParagraph && tl.mEnd > bt.mUnitEnd)
									? bt.mUnitEnd
									: tl.mEnd;
							//同页不同段，换行显示
							if (content.length() > 0 && tl.mIsFirstLine) {
								content.append('\n');
							}
							//只取文字单元
							for (int j = b; j < e + 1; j++) {
								PrisWordUnit wordUnit = tp.getWordUnit(j);
								if (wordUnit.mType == 0) {
									content.append(wordUnit.mWord);
								}
							}
						}
					}

				}
			}

			// The right half is read the same way; it is simply invalid in a single-page view.
			pi = dpi.mRightPage;
			if (pi.isValid()) {
				List<PrisTextLine> tlList = pi.getTextLines(bt);
				if (tlList != null && tlList.size() > 0) {
					for (int i = 0; i < tlList.size(); i++) {
						PrisTextLine tl = tlList.get(i);
						PrisTextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
						if (tp.getContent() != null
								&& tp.getContent().length() > 0) {
							int b = tl.mTc.getChapterIndex() == bt.mBeginChapterIndex
									&& tl.mParagraph == bt.mBeginParagraph && tl.mStart < bt.mUnitBegin?
											bt.mUnitBegin : tl.mStart;
							int e = tl.mTc.getChapterIndex() == bt.mEndChapterIndex
									&& tl.mParagraph == bt.mEndParagraph && tl.mEnd > bt.mUnitEnd?
											bt.mUnitEnd : tl.mEnd;
							if (content.length() > 0 && tl.mIsFirstLine) {
								content.append('\n');
							}
							for (int j = b; j < e + 1; j++) {
								PrisWordUnit wordUnit = tp.getWordUnit(j);
								if (wordUnit.mType == 0) {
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

	//找到该字所在的行，从该行开始排版一页
	private void getPageInfo(PrisTextChapter tc, PrisPageInfo pi, int paragraph,
			int word, float pageHeight, boolean cont) {
		int line = 0;
		PrisTextParagraph tp = tc.getParagraph(paragraph);
		for (int i = 0; i < tp.getLineCount(); i++) {
			PrisTextLine tl = tp.getLine(i);
			if (word >= tl.mStart && word <= tl.mEnd) {
				line = i;
				break;
			}
		}
		_getPageInfo(tc, pi, paragraph, line, pageHeight, cont);
	}

	private void getPrePageInfo(PrisTextChapter tc, PrisPageInfo pi, int paragraph,
			int line, float pageHeight, boolean cont) {
		boolean found = false;
		float height = 0;
		PrisTextChapter oTc = null;
		// Builds a page that ends at the given line by adding lines on top while they fit. The
		// first line added uses its last-on-page bottom gap, and each candidate is checked with
		// its first-on-page top gap.
		pi.reset();
		while (tc != null) {
			oTc = tc;
			// -1 for paragraph or line means the last one, so stepping into a previous chapter
			// starts at its end.
			if (paragraph == -1) {
				paragraph = tc.getParagraphCount() - 1;
			}
			for (int i = paragraph; i >= 0; i--) {
				PrisTextParagraph tp = tc.getParagraph(i);
				// A type-40 paragraph ends the page once it has lines.
				if (pi.getPageLines().size() > 0 && tp.getType() == 40) {
					found = true;
					break;
				}
				if (line == -1) {
					line = tp.getLineCount() - 1;
				}
				for (int j = line; j >= 0; j--) {
					PrisTextLine tl = tp.getLine(j);
					// Empty lines add only their height, with no gaps.
					if (tp.getType() == 41) {
						if (height + tl.mHeight > pageHeight) {
							found = true;
							break;
						} else {
							height += tl.mHeight;
							pi.addTopLine(tl);
						}
					} else {
						// Example: page 800 with 780 used; a 22-px line with gaps 5 and 5 needs
						// 812, so it is left for the page before.
						if (height + (height > 0 ? tl.getTotalBottomGap() 
								: tl.getTotalBottomGapInLastLineOfPage()) + tl.mHeight
										+ tl.getTotalTopGapInFirstLineOfPage() > pageHeight) {
							found = true;
							break;
						} else {
							height += (height > 0 ? tl.getTotalBottomGap() 
									: tl.getTotalBottomGapInLastLineOfPage()) + tl.mHeight
											+ tl.getTotalTopGap();
							pi.addTopLine(tl);
						}
					}
				}
				if (!found) {
					line = -1;
				} else {
					break;
				}
			}
			// Earlier chapters are entered only when cont is true.
			if (found || !cont) {
				break;
			}
			// The previous chapter is loaded synchronously.
			tc = loadChapter(mParser.getPreSpineNavPoint(tc.getChapterIndex()), false, false);
			paragraph = -1;
		}
		// Reaching the book's start without filling the page rebuilds it forward from paragraph 0
		// of the earliest chapter reached.
		if (!found) {
			_getPageInfo(oTc, pi, 0, 0, pageHeight, cont);
		}
	}

	private void getNextPageInfo(PrisTextChapter tc, PrisPageInfo pi, int paragraph,
			int line, float pageHeight, boolean cont) {
		_getPageInfo(tc, pi, paragraph, line, pageHeight, cont);
	}

	//传进有字数的，tp.getWordUnitCount()
	private void getPageInfo(PrisTextChapter tc, PrisPageInfo pi, int word, float pageHeight, boolean cont) {
		// Maps a chapter-wide unit offset to a paragraph and local unit. Example: paragraphs of 40
		// and 30 units and word 55 give paragraph 1, unit 15. An offset past the chapter's end
		// leaves pi unchanged.
		int wordnum = 0;
		
		for (int i = 0; i < tc.getParagraphCount(); i++) {
			//有末尾段的字数
			if (tc.getParagraph(i).getWordUnitCount() + wordnum > word) {
				getPageInfo(tc, pi, i, word - wordnum, pageHeight, cont);
				break;
			}
			//wordnum + 一个段落的字数
			wordnum += tc.getParagraph(i).getWordUnitCount();
		}
	}

	private void _getPageInfo(PrisTextChapter tc, PrisPageInfo pi, int paragraph,
			int line, float pageHeight, boolean cont) {
		boolean found = false;
		float height = 0;
		// Fills a page forward from a paragraph and line until the next line would not fit,
		// continuing into following chapters, loaded synchronously, when cont is true.
		pi.reset();
		while (tc != null) {
			for (int i = paragraph; i < tc.getParagraphCount(); i++) {
				PrisTextParagraph tp = tc.getParagraph(i);
				// A type-40 paragraph ends the page once it has lines.
				if (pi.getPageLines().size() > 0 && tp.getType() == 40) {
					found = true;
					break;
				}
				for (int j = line; j < tp.getLineCount(); j++) {
					PrisTextLine tl = tp.getLine(j);
					// A full-page image is placed only on an empty page and always ends it.
					if (tp.getType() == 10 && tp.isImagePage()) {
						if (height == 0) {
							pi.addBottomLine(tl);
						}
						found = true;
						break;
					}
					// Empty lines add height only after content, so one at the top of a page takes
					// no space.
					if (tp.getType() == 41) {
						if (height + (height > 0 ? tl.mHeight : 0) > pageHeight) {
							found = true;
							break;
						} else {
							height += (height > 0 ? tl.mHeight : 0);
							pi.addBottomLine(tl);
						}
					} else {
						// The fit test uses the candidate's last-on-page bottom gap, but once it
						// is added the normal bottom gap is counted.
						if (height
								+ (height > 0 ? tl.getTotalTopGap() : tl
										.getTotalTopGapInFirstLineOfPage()) + tl.mHeight + tl.getTotalBottomGapInLastLineOfPage() > pageHeight) {
							// An image line that does not fit is still placed when more than two
							// thirds of its height remains; drawPage clips it at the bottom
							// padding. Example: 200 px left and a 270-px image: 180 < 200, so it
							// goes on this page.
							if (tp.getType() == 10) {
								if (pageHeight - height > (tl.mHeight * 2.0f / 3.0f)) {
									pi.addBottomLine(tl);
								}
							}
							found = true;
							break;
						} else {
							height += (height > 0 ? tl.getTotalTopGap() : tl
									.getTotalTopGapInFirstLineOfPage()) + tl.mHeight
									+ tl.getTotalBottomGap();
							pi.addBottomLine(tl);
						}
					}
				}
				if (!found) {
					line = 0;
				} else {
					break;
				}
			}
			if (found || !cont) {
				break;
			}
			// The next chapter's lines continue the same page from its start.
			tc = loadChapter(
					mParser.getNextSpineNavPoint(tc.getChapterIndex()),
					false, false);
			paragraph = 0;
			line = 0;
		}
	}

	private void netToLocal(String chapterId, int beginWordIndex,
			int endWordIndex, String markText) {
		Log.d("TAG", "netToLocal1");
		NavPoint navPoint = mParser
				.getSpineNavPoint(1);

		if (navPoint != null) {
			Log.d("TAG", "netToLocal2");
			PrisTextChapter tc = loadChapter(navPoint, true,
					false);
			if (tc != null
					&& tc.getType() == 0) {
				BookTag bookTag = new BookTag();
				bookTag.mMarkText = markText;
				bookTag.mTagColor = mHighlightColor;
				bookTag.mBeginChapterId = tc.getChapterId();
				bookTag.mEndChapterId = tc.getChapterId();
				bookTag.mBeginChapterIndex = tc.getChapterIndex();
				bookTag.mEndChapterIndex = tc.getChapterIndex();

				int wordCount = 0;
				int textParagraphCount = tc.getParagraphCount();
				for (int i = 0; i < textParagraphCount; i++) {
					PrisTextParagraph textParagraph = tc.getParagraph(i);
					if (textParagraph.getWordNum() + wordCount == beginWordIndex) {
						int index = i;
						int wordNum = 0;
						while (wordNum == 0 && index++ < textParagraphCount) {
							wordNum = tc.getParagraph(index).getWordNum();
						}
						if (wordNum > 0) {
							bookTag.mBeginParagraph = index;
							bookTag.mBeginWord = 0;
						} else {
							return;
						}

						break;
					} else if (textParagraph.getWordNum() + wordCount > beginWordIndex) {
						bookTag.mBeginParagraph = i;
						bookTag.mBeginWord = beginWordIndex - wordCount;
						
						break;
					}

					wordCount += textParagraph.getWordNum();
				}

				wordCount = 0;
				for (int i = 0; i < textParagraphCount; i++) {
					PrisTextParagraph textParagraph = tc.getParagraph(i);
					if (textParagraph.getWordNum() + wordCount == endWordIndex) {
						int index = i;
						int wordNum = 0;
						while (wordNum == 0 && index++ < textParagraphCount) {
							wordNum = tc.getParagraph(index).getWordNum();
						}
						if (wordNum > 0) {
							bookTag.mEndParagraph = index;
							bookTag.mEndWord = 0;
						} else {
							return;
						}

						break;
					} else if (textParagraph.getWordNum() + wordCount > endWordIndex) {
						bookTag.mEndParagraph = i;
						bookTag.mEndWord = endWordIndex - wordCount;
						break;
					}

					wordCount += textParagraph.getWordNum();
				}

				if (bookTag.mBeginParagraph <= bookTag.mEndParagraph) {
					if (bookTag.mBeginParagraph == bookTag.mEndParagraph) {
						PrisTextParagraph beginParagraph = tc.getParagraph(bookTag.mBeginParagraph);
						bookTag.mSelectText = beginParagraph.getContent().substring(bookTag.mBeginWord, bookTag.mEndWord);
					} else if (bookTag.mBeginParagraph < bookTag.mEndParagraph) {
						PrisTextParagraph beginParagraph = tc.getParagraph(bookTag.mBeginParagraph);
						String beginContent = beginParagraph.getContent().substring(bookTag.mBeginWord);
						String endContent = tc.getParagraph(bookTag.mEndParagraph).getContent().substring(0, bookTag.mEndWord);
						bookTag.mSelectText = beginContent + endContent;
					}
				} else {
					return;
				}
					
				bookTag.mCreateTime = System.currentTimeMillis();
				bookTag.mModificationTime = bookTag.mCreateTime;
				bookTag.mPercentage = tc.getPercentage(bookTag.mBeginParagraph, bookTag.mBeginWord) / mParser.getChapterSize();
				
			}
		}

	}

	class NetInfo {
		public String mBookId;
		public String mChapterId;
		public int mBeginIndex;
		public int mEndIndex;
	}

	private NetInfo localToNet(BookTag bookTag) {
		NetInfo netInfo = new NetInfo();
		netInfo.mBookId = bookTag.mBookId;
		netInfo.mChapterId = bookTag.mBeginChapterId;

		NavPoint navPoint = mParser
				.getSpineNavPoint(netInfo.mChapterId);
		PrisTextChapter tc = loadChapter(navPoint, true, false);
		int beginIndex = 0;
		int endIndex = 0;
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
	public int getPageContentWidth() {
		// Width of one column: the whole content width in a single-page view, half of it less the
		// middle gaps in a spread.
		return mOrientation == Configuration.ORIENTATION_LANDSCAPE ?
				(int)((mPageContentWidth - 2 * mMiddlePadding) / 2) : (int)mPageContentWidth;
	}


	@Override
	public void setTitleColor(int color) {
		mTitleColor = color;
	}

	@Override
	public boolean setTitleSpace(float titleSpace) {
		if (mTitleSpace != titleSpace) {
			mTitleSpace = titleSpace;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setIsNight(boolean isNight) {
		// Selects the night or day CSS variant for later layout and drawing; lines already laid
		// out keep their metrics until they are laid out again.
		this.mIsNight = isNight;
	}
	
	@Override
	public void setNormalImageFrameWidth(float normalImageFrameWidth) {
		// The frame is added on every side of block images in layoutBitmap and drawn by
		// drawImageFrame.
		mNormalImageFrameWidth = normalImageFrameWidth;
	}
	
	@Override
	public void setNormalImageWidthColor(int normalImageFrameColor) {
		mNormalImageFrameColor = normalImageFrameColor;
	}
	
	@Override
	public boolean setChangeTextSize(float changeTextSize) {
		// Offset added to explicit CSS font sizes in getTextSize; returns true only on a change.
		if (mChangeTextSize != changeTextSize) {
			mChangeTextSize = changeTextSize;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setLocalBookFailTip(String tip) {
		mLocalBookFailTip = tip;
	}

	@Override
	public void setLocalBookFailKnowTip(String tip) {
		mLocalBookFailIKnowTip = tip;
	}
	
	@Override
	public void setTitlePagePadding(float left, float right,
			float top, float bottom) {
		// Left and right narrow title chapters in layoutChapter; top and bottom pad the band in
		// drawTitlePage.
		mTitlePageLeftPadding = left;
		mTitlePageRightPadding = right;
		mTitlePageTopPadding = top;
		mTitlePageBottomPadding = bottom;
	}
	
	@Override
	public void setTitlePageBg(int color) {
		mTitlePageBg = color;
	}
	
	@Override
	public void setTitlePageLineGap(float gap) {
		mTitlePageLineGap = gap;
	}
	

	/**
	 * Parses, lays out and tags one chapter on a background thread for loadChapter's async path.
	 * onPostExecute, on the UI thread, caches the result only if this task is still the one
	 * registered for the chapter id; a task cleared by reset or superseded by a synchronous load
	 * has its chapter recycled.
	 */
	class LoadChapterTask extends
	AsyncTask<NavPoint, Void, PrisTextChapter> {

		/**
		 * Kept from doInBackground so onPostExecute can find its map entry.
		 */
		private NavPoint mNavPoint;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected PrisTextChapter doInBackground(NavPoint... navPoints) {
			// Uses a placeholder for missing content, like a synchronous load; failures are logged
			// and give null.
			PrisTextChapter tc = null;
			mNavPoint = navPoints[0];
			try {
				if (mNavPoint != null) {
					tc = parseChapter(mNavPoint, true);

					layoutChapter(tc);

					loadBookTags(tc);
				}

			} catch (Exception ex) {
				Log.e("BookPageFactory", "load chapter = " + mNavPoint.ChapterId
						+ " error:" + ex.getMessage());
				tc = null;
			}
			return tc;
		}

		@Override
		protected void onPostExecute(PrisTextChapter tc) {
			// mTaskMap is null after destroy, and then the result is dropped.
			if (mTaskMap != null) {
				LoadChapterTask r = mTaskMap.get(mNavPoint.ChapterId);
				// Identity check: only the task stored for this id may cache its chapter and
				// remove the entry.
				if (r == this) {
					if (tc != null) {
						addChapterToCache(tc);
					}
					mTaskMap.remove(mNavPoint.ChapterId);
				} else {
					// A result nobody is waiting for is recycled.
					if (tc != null) {
						tc.recycle();
					}
				}
			}
		}

	}


	/**
	 * Rounds to the nearest pixel. Example: density 1.5 turns 199dip into 299 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Scales a bitmap to clipWidth x clipHeight. With both positive and a width different from the
	 * bitmap's, the crop has the target aspect at full source width, taken from the horizontal
	 * centre and centred a third of the way down, then scaled by 1 / ratio. A bitmap already at
	 * the target size comes back unchanged. Running out of memory gives null.
	 */
	public static Bitmap getThumImage(Bitmap bitmap, int clipWidth,
			int clipHeight) {
		if (bitmap == null) {
			return null;
		}
		Matrix m = new Matrix();
		float ratio = 0;
		Bitmap tmp = null;
		if (clipWidth > 0 && clipHeight <= 0) {
			float rate_w = ((float) bitmap.getWidth()) / clipWidth;
			float rate_h = ((float) bitmap.getHeight()) / clipHeight;

			if (rate_w < rate_h) {
				ratio = rate_w;
			} else {
				ratio = rate_h;
			}
		} else if (clipWidth > 0 && clipWidth != bitmap.getWidth()) {
			// Example: 600x1000 to 720x1200 gives ratio 0.833, a 600x1000 crop, and scaling by 1.2
			// to 720x1200.
			ratio = ((float) bitmap.getWidth()) / clipWidth;
		} else if (clipHeight > 0 && clipHeight != bitmap.getHeight()) {
			ratio = ((float) bitmap.getHeight()) / clipHeight;
		} else {
			return bitmap;
		}

		// Target sizes are turned into source pixels, capped at the source dimensions.
		clipWidth = (int) (clipWidth * ratio);
		clipHeight = (int) (clipHeight * ratio);
		if (clipWidth <= 0 || clipWidth > bitmap.getWidth()) {
			clipWidth = bitmap.getWidth();
		}

		if (clipHeight <= 0 || clipHeight > bitmap.getHeight()) {
			clipHeight = bitmap.getHeight();
		}

		m.setScale(1 / ratio, 1 / ratio);

		Bitmap b = null;
		try {
			int pading_x = (bitmap.getWidth() - clipWidth) >> 1;
			// The vertical start is a third of the height minus half the crop height, floored at
			// 0. Example: height 1500 and crop 600 give 200.
			int pading_y = (bitmap.getHeight() / 3) - (clipHeight / 2);
			if (pading_y < 0) {
				pading_y = 0;
			}
			 long s=System.currentTimeMillis();
			b = Bitmap.createBitmap(bitmap, pading_x, pading_y, clipWidth,
					clipHeight, m, true);
		} catch (OutOfMemoryError oom) {
			oom.printStackTrace();

			if (tmp != null) {
				tmp.recycle();
			}
			b = null;
			System.gc();
		}
		return b;
	}
}

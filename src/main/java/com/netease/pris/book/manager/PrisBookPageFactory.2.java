package com.netease.pris.book.manager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;
import com.netease.pris.book.model.BookCatalog;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.book.model.BookState;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.NavPoint;
import com.netease.pris.book.model.PrisDoublePageInfo;
import com.netease.pris.book.model.PrisTextChapter;
import com.netease.pris.book.model.PrisTextParagraph;
import com.netease.pris.book.natives.NEFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lays out chapters into single or double pages and keeps three page pairs: the current one plus
 * copies for paging back and forward. reLayout, setSize and updateBookStat read mCurDoublePageInfo
 * without a null check, so it must be set before they run.
 */
public class PrisBookPageFactory implements BookPageFactoryImpl {

    /**
     * Searched in insertion order by getParser.
     */
    private static final ArrayList<IParser> sFormatParsers = new ArrayList<IParser>();

    private float mTextSize;

    private float mParagraphSpace;

    private int mPageWidth = 0;

    private int mPageHeight = 0;

    private float mPageContentWidth;

    private float mPageContentHeight;

    private Paint mPaint;

    private Paint mLayoutPaint;

    private Paint mInfoPaint;

    private float mContentLineHeight;

    private float mStateInfoHeight;

    private Bitmap mLiDotBitmap = null;

    private int mLiDotBitmapWidth;

    private boolean mIsNight;

    private Drawable mBookMarkIcon;

    //选中文本相关
    private int mHighlightColor;

    private Drawable mLeftCursor;

    private Drawable mRightCursor;

    private int mMarkColor;

    private Drawable mMarkIcon;

    //搜索相关
    private int mSearchColor;

    //左页按钮区域相关
    private Drawable mLeftBtnNormal;

    private Drawable mLeftBtnPress;

    private int mLeftBtnColor;

    private boolean mLeftLeftBtnPressed;

    private boolean mLeftRightBtnPressed;

    //右页按钮区域相关
    private Drawable mRightBtnNormal;

    private Drawable mRightBtnPress;

    private int mRightBtnColor;

    private boolean mRightLeftBtnPressed;

    private boolean mRightRightBtnPressed;

    private String mChapterNotDownloadTip;

    private String mChapterReDownloadTip;

    private String mJumpToReadableChapterTip;

    private String mVipChapterTip;

    private String mBuyBookTip;

    private String mLocalBookFailTip;

    private String mLocalBookFailIKnowTip;

    private PrisDoublePageInfo mCurDoublePageInfo;

    private PrisDoublePageInfo mPreDoublePageInfo;

    private PrisDoublePageInfo mNextDoublePageInfo;

    private float mLineSpace;

    private float mLeftPadding;

    private float mRightPadding;

    private float mTopPadding;

    private float mBottomPadding;

    private Drawable mLeftPageBg;

    private Drawable mRightPageBg;

    private Drawable mMidLine;

    private Drawable mBatteryBg;

    private Drawable mBatteryFg;

    private int mOrientation;

    private IParser mParser;

    @Override
    public boolean setTextSize(float _textSize) {
        mPaint.setTextSize(_textSize);
        mLayoutPaint.setTextSize(_textSize);
        // Line height is descent minus ascent, because ascent is negative: ascent -28 and descent
        // 7 give 35. The metrics are refreshed even when the size is unchanged. The return value
        // reports only whether the size changed.
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        mContentLineHeight = fm.descent - fm.ascent;
        if (mTextSize == _textSize) {
            return false;
        }
        mTextSize = _textSize;
        return true;
    }

    @Override
    public void setStatusTextSize(float _textSize) {
        mInfoPaint.setTextSize(_textSize);
        Paint.FontMetrics fm = mInfoPaint.getFontMetrics();
        // Height of one status line, taken from the status paint rather than the content paint.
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
        // The stored line space is half the requested value, so the comparison uses the halved
        // value too. setLineSpace(10) stores 5, and a second call with 10 returns false.
        if (mLineSpace == (_lineSpace / 2.0f)) {
            return false;
        }
        mLineSpace = (_lineSpace / 2.0f);
        return true;
    }

    @Override
    public boolean setParagraphSpace(float _paragraphSpace) {
        if (mParagraphSpace == _paragraphSpace) {
            return false;
        }
        mParagraphSpace = _paragraphSpace;
        return true;
    }

    @Override
    public void reLayout() {
        // Portrait lays out only the left page. Landscape also fills the right page. Both rebuild
        // the left page from its saved top line, so the reading position survives a change of size
        // or style.
        if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (!mCurDoublePageInfo.isValid()) {
                return;
            }
            List<PrisTextChapter> tcList = new ArrayList<PrisTextChapter>();
            PrisTextChapter tc = null;
            tc = mCurDoublePageInfo.mLeftPage.getTopTc();
            layoutChapter(tc);
            tcList.add(tc);
            // Every cached chapter except the current one is dropped, because it was laid out with
            // the old metrics. The neighbouring chapters are loaded again afterwards.
            removeChapterExceptFromCache(tcList);
            getPageInfo(tc, mCurDoublePageInfo.mLeftPage,
                    mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph,
                    mCurDoublePageInfo.mLeftPage.getTopLine().mStart, mPageContentHeight,
                    mParser.getChapterType() == 0);
            mPreDoublePageInfo.mLeftPage.assign(mCurDoublePageInfo.mLeftPage);
            mNextDoublePageInfo.mLeftPage.assign(mCurDoublePageInfo.mLeftPage);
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
                // The left page ends its chapter, so the right page opens the next spine chapter
                // at paragraph 0. With no next chapter, the right page is reset.
                tc = loadChapter(mParser.getNextSpineNavPoint(mCurDoublePageInfo.mLeftPage
                        .getBottomTc().getChapterIndex()), false, false);
                if (tc != null) {
                    getPageInfo(tc, mCurDoublePageInfo.mRightPage, 0, 0, mPageContentHeight,
                            mParser.getChapterType() == 0);
                } else {
                    mCurDoublePageInfo.mRightPage.reset();
                }
            }
            // Both neighbour pairs start as copies of the current pair so that paging from them
            // begins at a consistent position.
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
        mLiDotBitmap = _bitmap;
        // _bitmap must not be null; its width is cached here.
        mLiDotBitmapWidth = mLiDotBitmap.getWidth();
    }

    @Override
    public void setLeftPageBg(Drawable _left) {
        mLeftPageBg = _left;
    }

    public void setRightPageBg(Drawable _right) {
        mRightPageBg = _right;
    }

    public void setMidLine(Drawable _mid) {
        mMidLine = _mid;
    }

    @Override
    public void setBatteryBg(Drawable _bg) {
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
        mLeftCursor = _leftCursor;
    }

    @Override
    public void setRightTextSelectCursor(Drawable _rightCursor) {
        mRightCursor = _rightCursor;
    }

    @Override
    public void setMarkIcon(Drawable _markIcon) {
        mMarkIcon = _markIcon;
    }

    @Override
    public void setLeftBtnNormal(Drawable _btn) {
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
        mLeftBtnColor = _color;
    }

    @Override
    public void setRightBtnTextColor(int _color) {
        mRightBtnColor = _color;
    }

    @Override
    public void setLeftLeftBtnPressed(boolean _pressed) {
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
        // of 30 and 30 gives 660. Paddings must already be set, since nothing is recomputed when
        // the size stays the same.
        if ((mPageWidth != _w) || (mPageHeight != _h)) {
            mPageWidth = _w;
            mPageHeight = _h;
            mPageContentWidth = mPageWidth - mLeftPadding - mRightPadding;
            mPageContentHeight = mPageHeight - mTopPadding - mBottomPadding;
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
        // Position within the book: the left page's percentage divided by the parser's chapter
        // size.
        readstate.mReadPercentage = mCurDoublePageInfo.mLeftPage.getPercentage()
                / mParser.getChapterSize();
        readstate.mReadPercent = getPercentage(mCurDoublePageInfo.mLeftPage);
    }

    @Override
    public void closeBook() {
        reset();
    }

    /**
     * Keeps only TOC entries whose content exists. First the href (with any "#fragment" removed,
     * so "ch3.html#s2" becomes "ch3.html") is appended to the TOC prefix and compared
     * case-insensitively with each child path of the book. If none matches, it checks for a file
     * named after the chapter id with the ".prisbookcontainer" suffix. TOC order is preserved.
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
        BookModel.Instance().setReviewTOC(list);
    }

    /**
     * Null arguments are replaced by MimeType.NULL and "" so parsers never see null. The first
     * registered parser that accepts the type wins, so registration order decides between
     * overlapping parsers. Returns null when none accepts.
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
                // Closes whatever the shared parser had open before opening this book.
                mParser.closeBook();
                mParser.openBook(bookPath, password);
                BookModel.Instance().setBook(mParser.getBookInfo());
                // The review TOC is filtered only for online books that are not subscribed.
                if (!BookModel.Instance().isLocalBook() && !BookModel.Instance().isSubscribed()) {
                    filterReviewChapter(bookPath);
                }
            }
            String chapterId = null;
            int chapterIndex = 0;
            int paragraph = 0;
            int word = 0;
            // The initial state is used once and cleared, so a later open does not jump back to
            // it.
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
            // A negative chapter index means the position is looked up by chapter id instead.
            if (chapterIndex < 0) {
                tmp = mParser.getSpineNavPoint(chapterId);
            } else {
                tmp = mParser.getSpineNavPoint(chapterIndex);
            }
            // If the saved chapter is not found, reading starts at the first spine entry. The
            // paragraph and word are reset because they belong to a different chapter.
            if (tmp == null) {
                tmp = mParser.getSpineNavPoint(0);
                paragraph = 0;
                word = 0;
            }
            PrisTextChapter tc = loadChapter(tmp, true, false);
            if (tc == null) {
                return -1;
            }
            // Non-text chapters are always opened at their start.
            if (tc.getType() != 0) {
                paragraph = 0;
                word = 0;
            }
            int paragraphCount = tc.getParagraphCount();
            // The paragraph is clamped to the last one. A chapter with zero paragraphs yields -1.
            if (paragraph >= paragraphCount) {
                paragraph = paragraphCount - 1;
            }
            getCurPage(tc, paragraph, word, true);
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BookPageFactory", "openBook = " + e.getMessage());
        }
        return -1;
    }

    /**
     * Works on a copy from the parser. When the parser has no chapter and generateSpecialPage is
     * true, a placeholder page is built; otherwise null is returned. The id and index are always
     * taken from the nav point, so chapter indices follow the spine order.
     */
    private PrisTextChapter parseChapter(NavPoint point, boolean generateSpecialPage)
            throws IOException {
        PrisTextChapter tc = mParser.getCopyOfTextChapter(point);
        if (tc == null && generateSpecialPage) {
            tc = generateSpecialPage(point);
        }
        // a text chapter made of a single image or table paragraph is shown as an image chapter
        if (tc != null && tc.getParagraphCount() == 1 && tc.getType() == 0) {
            PrisTextParagraph tp = tc.getParagraph(0);
            // The tag is read from the style for the current day or night mode.
            byte tag = tp.getCssStyle(mIsNight).getTag();
            if (tag == 6 || tag == 7 || tag == 8
                    || tag == 9 || tag == 10
                    || tag == 11) {
                tc.setType(4);
            }
        }
        if (tc != null) {
            tc.setChapterId(point.ChapterId);
            tc.setChapterIndex(point.Order);
        }
        return tc;
    }

    private boolean isVip(NavPoint point) {
        // True only when Vip is 1 and PayStatus is anything but 2.
        return (point.Vip == 1 && point.PayStatus != 2);
    }

    /**
     * Builds a placeholder chapter. The first paragraph is the TOC title of the spine point, or
     * null if it has none, with paragraph type 31. Next comes a message and a type 15 paragraph
     * that depend on the book: chapter type 3 for local or uploaded books, 1 for charged VIP
     * chapters, and 2 otherwise. Every variant ends with the jump-to-readable tip as a type 15
     * paragraph.
     */
    private PrisTextChapter generateSpecialPage(NavPoint point) {
        NavPoint tocPoint = mParser.getTocNavPointBySpine(point);
        PrisTextChapter tc = new PrisTextChapter();
        PrisTextParagraph tp = new PrisTextParagraph((tocPoint != null) ? tocPoint.Text : null);
        tp.setType((byte) 31);
        tc.addParagraph(tp);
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

        tp = new PrisTextParagraph(mJumpToReadableChapterTip);
        tp.setType((byte) 15);
        tc.addParagraph(tp);
        return tc;
    }


}

package com.netease.pris.book.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Log;
import com.netease.pris.book.model.BookTag;
import com.netease.pris.book.model.DoublePageInfo;
import com.netease.pris.book.model.NavPoint;
import com.netease.pris.book.model.PageInfo;
import com.netease.pris.book.model.TextChapter;
import com.netease.pris.book.model.TextLine;
import com.netease.pris.book.model.TextParagraph;
import com.netease.pris.book.model.WordUnit;
import com.youdao.bisheng.utils.StringUtils;
import java.util.HashMap;
import java.util.List;

public class BookPageFactory implements BookPageFactoryImpl {

    private int mOrientation;

    /**
     * Keyed by chapter id, this holds the most recent load task for each chapter.
     */
    private HashMap<String, LoadChapterTask> mTaskMap;

    @Override
    public int getPageContentWidth() {
        // In landscape the content area holds two columns, so each column gets half of what
        // remains after the middle padding is taken off both sides. For example, a width of 1000
        // with padding 20 gives (1000 - 40) / 2 = 480.
        return mOrientation != Configuration.ORIENTATION_LANDSCAPE ? (int) (mPageContentWidth)
                : (int) ((mPageContentWidth - mMiddlePadding * 2) / 2);
    }

    //Tag，Hightlight的查询，添加，删除
    private IParser mParser;

    private BookTag mTagInfo;

    private boolean mEditTagInfo;

    private DoublePageInfo mCurDoublePageInfo;

    private int mMarkColor;

    private int mHighlightColor;

    private float mMiddlePadding;

    private boolean mIsNight;

    private float mPageContentWidth;
    
    private float mTitlePageTopPadding;
    
    private float mTitlePageBottomPadding;
    
    private float mTitlePageLeftPadding;
    
    private float mTitlePageRightPadding;
    
    private float mTitlePageLineGap;
    
    private int mTitlePageBg;

    private List<RectF> mMarkRects;

    @Override
    public void endMarkPoint(float x, float y) {
        // Selected text is extracted only for a new tag. An edited tag keeps its text.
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
     * Null and empty notes are treated alike. A tag with note text gets the mark color, and a tag
     * without one gets the highlight color.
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

    @Override
    public void addBookTag() {
        // Editing an existing tag only updates its modification time. A new tag first removes
        // every tag it intersects, so it replaces overlapping ones. The method needs mTagInfo to
        // be set.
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
            // The page-local percentage is divided by the chapter count to give a book-wide
            // position.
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
            // The tag goes on the left page when its begin chapter lies between the left page's
            // top and bottom chapters, and on the right page otherwise. Only chapter indices are
            // compared here.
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
        // The selection is dropped after saving, so the next mark starts fresh.
        clearMark();
    }

    @Override
    public void delBookTag() {
        if (mTagInfo != null) {
            // In landscape the tag may span both pages, so it is removed from the right page too
            // when that page is valid.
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
     * Collects the words of both pages that fall inside the tag, in left-then-right order.
     * Paragraphs with no content are skipped.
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
                            // A newline separates paragraphs, but never comes before the first
                            // collected text.
                            if (content.length() > 0 && tl.mIsFirstLine) {
                                content.append('\n');
                            }
                            // e is inclusive. Only units flagged as words are appended.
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
            // -1 means start from the last paragraph of the chapter. The previous-chapter step
            // sets it to -1 so an earlier chapter is read from its end.
            paragraph = paragraph == -1 ? tc.getParagraphCount() - 1 : paragraph;
            for (int i = paragraph; i >= 0; i--) {
                tp = tc.getParagraph(i);
                // -1 means start from the last line of the paragraph. It is reset to -1 below so
                // that only the first paragraph starts at the given line.
                line = line == -1 ? tp.getLineCount() - 1 : line;
                for (int j = line; j >= 0; j--) {
                    tl = tp.getLine(j);
                    // Lines are taken bottom-up, ending at the given position. The gap is counted
                    // only once a line is already placed, so the first line needs just its own
                    // height. For example, page 100 with lines of 30 and gap 5: 0+30 fits (height
                    // 35), 35+30+5 fits (height 70), 70+30+5=105 does not, so two lines.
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
            // With cont false the page never crosses into another chapter. Otherwise the walk goes
            // on into the previous chapter in spine order until the page is full or no chapter is
            // returned.
            if (found || !cont) {
                break;
            } else {
                tc = loadChapter(mParser.getPreSpineNavPoint(tc.getChapterIndex()), false, false);
                paragraph = -1;
            }
        }
        // Not enough content before: lay out from the start of the earliest chapter reached
        if (!found) {
            // The page could not be filled backwards. It is laid out forwards from the first line
            // of the earliest chapter reached, and that layout resets the top lines collected so
            // far.
            _getPageInfo(oTc, pi, 0, 0, pageHeight, cont);
        }
    }

    private void getNextPageInfo(TextChapter tc, PageInfo pi, int paragraph, int line,
            float pageHeight, boolean cont) {
        _getPageInfo(tc, pi, paragraph, line, pageHeight, cont);
    }

    /**
     * Turns a chapter-wide word offset into a paragraph and an offset within it. For example, with
     * paragraphs of 5, 3 and 4 units, word 6 is paragraph 1, offset 1. An offset past the last
     * paragraph lays out nothing.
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
                    // An image-page paragraph always ends the page. It is added only when the page
                    // is still empty, so it takes a page by itself and otherwise starts the next
                    // one.
                    if (tp.getType() == 10
                            && tp.isImagePage()) {
                        if (height == 0) {
                            pi.addBottomLine(tl);
                        }
                        found = true;
                        break;
                    }
                    else {
                        // Only the line height is checked against the page. The gap below the line
                        // is added to the running height after the line is placed.
                        if ((height + tl.mHeight) > pageHeight ) {
                            // An image line that overflows is still kept on this page when more
                            // than two thirds of its height fits. For example, with 70 left and a
                            // line of 90, the threshold is 60, so it is added.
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
                // Only the first paragraph starts at the given line. Later paragraphs start at
                // their first line.
                line = 0;
            }
            if (found || !cont) {
                break;
            } else {
                // With cont true the layout continues into the next chapter in spine order until
                // the page is full or no chapter is returned.
                tc = loadChapter(mParser.getNextSpineNavPoint(tc.getChapterIndex()), false, false);
                paragraph = 0;
                line = 0;
            }
        }
    }

    

    class NetInfo {
        public String mBookId;

        public String mChapterId;

        public int mBeginIndex;

        public int mEndIndex;
    }

    
    /**
     * Maps chapter-wide word indices onto paragraph and word positions. Only chapters of type 0
     * are handled.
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
                    // For example, with paragraphs of 4 and 6 words, index 7 lands in paragraph 1
                    // at word 3. Index 4 lands exactly on the end of paragraph 0 and moves to word
                    // 0 of the next paragraph that has words.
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
                            // No later paragraph has words, so no tag is built.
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

                // The tag is completed only when the begin paragraph is not after the end
                // paragraph. substring treats the end word as exclusive.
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
     * This is the inverse of netToLocal. It sums the word counts of the preceding paragraphs and
     * adds the offset. For example, with 4 and 6 words, paragraph 1 word 3 gives 7.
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
    
    private String mLocalBookFailTip;
    
    private String mLocalBookFailIKnowTip;
    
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

    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel for positive values. For example, 3dp at density
        // 1.5 gives 4.5 + 0.5 = 5.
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
            tmp = source.getWidth() / (float)w;
        } else if (h > 0 && h != source.getHeight()) {
            tmp = source.getHeight() / (float)h;
        } else {
            // 直接用原始图后续操作
            return source;
        }
        
        // For example, a 600x900 source with w=300, h=200 gives tmp=2, so the crop is 600x400 and
        // the result is 300x200.
        int sw = (int)(w * tmp);
        int sh = (int)(h * tmp);
        if(sw > source.getWidth() || sw <= 0)
            sw = source.getWidth();
        if(sh > source.getHeight() || sh <= 0)
            sh = source.getHeight();
        
        matrix.setScale(1.0f/tmp, 1.0f/tmp);
        int pading_x = (source.getWidth()-sw)>>1;
        // The crop is centered horizontally and centered vertically on the upper third. It is
        // clamped so it never starts above the top. For example, (900/3) - 400/2 = 100.
        int pading_y = source.getHeight()/3 - sh/2;
        if(pading_y < 0)
            pading_y = 0;
        
        boolean recycle = false;
        Bitmap old = null;
        try {
        	long cur = System.currentTimeMillis();
            thum = Bitmap.createBitmap(source, pading_x, pading_y, sw,sh,matrix,true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (recycle) {
                old.recycle();
            }
            // Out of memory yields null instead of throwing.
            thum = null;
            System.gc();
        }
        
        return thum;
     }

    /**
     * Parses, lays out and attaches tags off the UI thread. Any exception during loading yields a
     * null chapter.
     */
    class LoadChapterTask extends AsyncTask<NavPoint, Void, TextChapter> {
        private NavPoint mNavPoint;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected TextChapter doInBackground(NavPoint... params) {
            TextChapter tc = null;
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
            if (mTaskMap != null) {
                // Only the latest task for a chapter may add its result to the cache
                LoadChapterTask oldTask = mTaskMap.get(mNavPoint.ChapterId);
                // A superseded task recycles its result instead of caching it, so a stale chapter
                // never replaces a newer one.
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

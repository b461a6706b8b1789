package com.netease.pris.book.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import com.netease.pris.book.formats.html.CssStyle;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.book.model.BookTag;
import com.netease.pris.book.model.DoublePageInfo;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.NavPoint;
import com.netease.pris.book.model.TextChapter;
import com.netease.pris.book.model.TextParagraph;
import com.netease.pris.book.model.TextSearchInfo;
import com.netease.pris.book.model.WordUnit;
import com.youdao.dict.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lays out and navigates book pages, holding the current, previous and next double page and the
 * last search. Pages are cut from chapters that mParser supplies, and text is measured with
 * mLayoutPaint and drawn with mPaint.
 */
public class BookPageFactory implements BookPageFactoryImpl {

    private List<TextSearchInfo> mSearchResult;
    private String mQuery;
    private TextSearchInfo mCurSearchInfo;
    private int mSearchTurnCount;
	private Context mContext;
	private float mPageContentHeight;
	private Paint mPaint;
	private Paint mLayoutPaint;
	private DoublePageInfo mCurDoublePageInfo;
	private DoublePageInfo mNextDoublePageInfo;
    private float mFirstSpaceWidth;
    private DoublePageInfo mPreDoublePageInfo;
    private float mLineHeight;
    private int mTextColor;
    private int mTitleColor;
    private float mParagraphSpace;
    private float mTitleSpace;
    private float mDescent;
    private float mNextParagraphGap;
    private int mOrientation;
    private float mTextSize;
    private IParser mParser;
    private boolean mUseCustomWordColor = true;
    private boolean mUseCustomWordSize = true;
    private int mLiDotBitmapWidth;
    private HashMap<String, Typeface> mTypefaces;

	/**
	 * Sets mLayoutPaint for a paragraph and returns its text size. As side effects it sets the
	 * line height, the descent, the first-line indent and the gap to the next paragraph.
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
        // Typeface and size here must match getTextPaint, or measured widths will differ from
        // drawn ones.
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
            // A CSS font size above 0 wins. Otherwise the size style moves the base size in steps
            // of 2. Values not listed keep mTextSize.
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
                        // Shrinking is floored at 1. With mTextSize 5, style 1 would give -1, so 1
                        // is used.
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
        switch (tp.getType()) {
        case 0:
        case 15:
            // The first-line indent is two text sizes wide, so 40 at size 20. Types not listed
            // keep the indent and gap set by the previous paragraph.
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
        Paint.FontMetrics fm = mLayoutPaint.getFontMetrics();
        // ascent is negative, so this gives the full line height. For ascent -18 and descent 5 it
        // is 23.
        mLineHeight =  fm.descent - fm.ascent;
        mDescent = fm.descent;
        return textSize;
    }
	
	/**
	 * Returns null when no generic family applies. Typeface.create then uses the default family
	 * with the requested style.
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
                    // Typefaces loaded from files are cached by path, so each font file is read
                    // once. mTypefaces must be set before use.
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
	 * Same styling as getLayoutPaint, applied to mPaint for drawing. It leaves the layout metrics
	 * unchanged.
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

    @Override
    public void goToNextChapter() {
        // The bottom of the left page is used because a page can span two chapters. Going back
        // uses the top of the page instead.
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

    @Override
    public void goToChapter(String chapterId, int chapterIndex, boolean reLoad) {
        try {
            NavPoint tocPoint = mParser.getTocNavPoint(chapterId);
            if (tocPoint != null) {
                String labelLink = null;
                // The part of the href after '#' names the target inside the chapter. For
                // "c.html#12" it is "12".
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
                            // Outside EPUB and PRIS books, the fragment is read as a paragraph
                            // number only for plain text. Other formats stay at paragraph 0.
                            if (!BookModel.Instance().getMimeType().equals(MimeType.APP_EPUB) 
                                    && !BookModel.Instance().getMimeType().equals(MimeType.APP_PRISBOOK)
                                    && !BookModel.Instance().getSubMimeType().equals(MimeType.APP_EPUB)
                                    && !BookModel.Instance().getSubMimeType().equals(MimeType.APP_EPUB_EX)) {
                                if (BookModel.Instance().getMimeType().equals(MimeType.TEXT_PLAIN) 
                                        || BookModel.Instance().getSubMimeType().equals(MimeType.TEXT_PLAIN)) {
                                    // A fragment that is not a number throws here. The outer catch
                                    // logs it, and no page is opened.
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

    @Override
    public void goToBookMark(String chapterId, int chapterIndex, int paragraph, int word, boolean isBookTag, boolean reLoad) {
        try {
            NavPoint point = null;
            // A negative chapterIndex means the chapter is looked up by chapterId instead.
            if (chapterIndex < 0) {
                point = mParser.getSpineNavPoint(chapterId);
            }
            else {
                point = mParser.getSpineNavPoint(chapterIndex);
            }
            TextChapter curChapter = loadChapter(point, reLoad, false);
            if (curChapter != null) {
                // On reload, every cached chapter except this one is dropped.
                if (reLoad) {
                    List<TextChapter> tcList = new ArrayList<TextChapter>();
                    tcList.add(curChapter);
                    removeChapterExceptFromCache(tcList);
                }
                // Chapters of any type but 0 always open at their start, whatever position was
                // asked for.
                if (curChapter.getType() != 0) {
                    paragraph = 0;
                    word = 0;
                }
                int wordUnitIndex = word;
                // A book tag stores a word index, but pages are positioned by word unit. The first
                // word unit whose mWordIndex equals it is used. If none matches, the word index
                // itself is taken as the unit index.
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

    @Override
    public void goToPercentage(float percentage, boolean stop) {
        try {
        	if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
	            // A position across the book maps to a chapter index plus a fraction inside that
	            // chapter. With 10 chapters and 0.35, idx is 3 and wordPercentage is about 0.5.
	            int idx = (int) (mParser.getChapterSize() * percentage);
	            // At exactly 1.0, idx would equal the chapter count, one past the last chapter. It
	            // is pulled back to the last chapter, and wordPercentage becomes 1.0.
	            if (idx == mParser.getChapterSize()) {
	                idx--;
	            }
	            float wordPercentage = mParser.getChapterSize() * percentage - idx;
	            NavPoint point = mParser.getSpineNavPoint(idx);
	            if (point != null) {
	                TextChapter curChapter = loadChapter(point, false, false);
	                if (curChapter != null) {
	                    int word = (int) ((curChapter.getTextChapterWordNum() - 1) * wordPercentage);
	                    // The end of the book is laid out backwards from the last line of the last
	                    // paragraph, so the final page ends flush with the text instead of
	                    // starting at a word.
	                    if (percentage == 1.0f) {
	                        int p = curChapter.getParagraphCount() - 1;
	                        int line = curChapter.getParagraph(p).getLineCount() - 1;
	                        getPrePageInfo(curChapter, mCurDoublePageInfo.mLeftPage, p, line, mPageContentHeight, mParser.getChapterType() == 0);
	                    }
	                    else {
	                        // Only chapters of type 0 are positioned by word. Other chapters, and
	                        // a zero word, open at paragraph 0, word 0.
	                        if (word > 0 && curChapter.getType() == 0) {
	                            getPageInfo(curChapter, mCurDoublePageInfo.mLeftPage, word, mPageContentHeight, mParser.getChapterType() == 0);
	                        }
	                        else {
	                            getPageInfo(curChapter, mCurDoublePageInfo.mLeftPage, 0, 0, mPageContentHeight, mParser.getChapterType() == 0);
	                        }
	                    }
	                    // Previous and next pages start as copies of the current one, so the next
	                    // page turn computes from the same position.
	                    mPreDoublePageInfo.mLeftPage.assign(mCurDoublePageInfo.mLeftPage);
	                    mNextDoublePageInfo.mLeftPage.assign(mCurDoublePageInfo.mLeftPage);
	                    // With stop set, the chapters on either side of the shown pages are loaded
	                    // as well.
	                    if (stop) {
	                        loadChapter(mParser.getNextSpineNavPoint(mCurDoublePageInfo.mLeftPage.getBottomTc().getChapterIndex()), false, true);
	                        loadChapter(mParser.getPreSpineNavPoint(mCurDoublePageInfo.mLeftPage.getTopTc().getChapterIndex()), false, true);
	                    }
	                }
	            }
        	}
        	else {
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
                        // In landscape the right page continues from the line after the left
                        // page's bottom line.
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

    @Override
    public List<TextSearchInfo> searchQuery(String query) {
        // The same list instance is cleared and refilled each time, so any list returned earlier
        // changes too.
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
                    // Only chapters of type 0 are searched. A chapter that fails to parse is
                    // logged and skipped, so the search goes on with the rest.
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

    @Override
    public void goToSearch(int index) {
        // Must run after searchQuery, since mSearchResult is null before then. An index out of
        // range only clears the current search result.
        if (index >= 0 && index < mSearchResult.size()) {
            mCurSearchInfo = mSearchResult.get(index);
            mSearchTurnCount = 0;
            // Opens at the snippet start rather than the match, which places the match on the
            // shown page. With isBookTag false, the word is taken directly as a word unit index.
            goToBookMark(mCurSearchInfo.mChapterId, mCurSearchInfo.mChapterIndex, mCurSearchInfo.mParagraph, mCurSearchInfo.mTextBeginWord, false, false);
        }
        else {
            mCurSearchInfo = null;
            mSearchTurnCount = 0;
        }
    }
    
    /**
     * Matches query characters against successive word units from each start j, skipping units
     * that are not words. Each start adds at most one result.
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
                        if (wordUnit != null && query.charAt(k) == wordUnit.mWord) {         
                            if (k == 0) {
                                // The match start is the first word unit actually matched, which
                                // can be after j when j is not a word.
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
                                // The snippet reaches up to 10 units before and 20 after the
                                // match. For begin 15, end 17 and 30 units, s is 5 and e is 29,
                                // because only 13 units follow.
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
                        // The next query character is compared from the unit after the one just
                        // matched.
                        index++;
                    }
                }
            }
        }
    }
}

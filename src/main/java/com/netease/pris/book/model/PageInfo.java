/*
 * Models one laid-out page as an ordered list of TextLine objects, top line first. Each line
 * points at its owning TextChapter (mTc), paragraph, line index (mIndex) and word range
 * mStart..mEnd. A page can span chapters, so the bookmark methods walk the lines and act once each
 * time the owning chapter changes. Accessors such as getTopTc, getType and toString's helpers call
 * getFirst/getLast, which throw on an empty LinkedList, so isValid should be checked first.
 * BookTag and TextSearchInfo ranges (chapter, paragraph, unit) are mapped onto the lines shown.
 */
package com.netease.pris.book.model;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PageInfo {

    /**
     * Top to bottom: addTopLine prepends and addBottomLine appends. getPageLines returns this same
     * list, so callers can change it.
     */
    public LinkedList<TextLine> mLineInfo = new LinkedList<TextLine>();

    public PageInfo() {
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        do {
            if (o == null) {
                break;
            }

            if (!(o instanceof PageInfo)) {
                break;
            }

            final PageInfo other = (PageInfo) o;
            if (this == other) {
                result = true;
                break;
            }

            // Two empty pages are equal.
            if (mLineInfo.size() == 0 && other.mLineInfo.size() == 0) {
                result = true;
                break;
            }
            
            // Only the boundary lines are compared, by reference, so lines in between are never
            // checked.
            if (mLineInfo.size() > 0 && other.mLineInfo.size() > 0
                    && mLineInfo.getFirst() == other.mLineInfo.getFirst()
                    && mLineInfo.getLast() == other.mLineInfo.getLast()) {
                result = true;
                break;
            }
        } while (false);

        return result;
    }

    public boolean intersect(PageInfo pi) {
        boolean result = false;
        do {
            // An empty page intersects nothing. pi must be non-null here, unlike in assign.
            if (mLineInfo.size() == 0 || pi.mLineInfo.size() == 0) {
                break;
            }

            // Stops at the first line of this page found in pi's list. The cost grows with the
            // product of the two line counts.
            for (TextLine tl : mLineInfo) {
                if (pi.mLineInfo.contains(tl)) {
                    result = true;
                    break;
                }
            }
        } while (false);

        return result;
    }

    /**
     * Replaces this page's lines with pi's lines. The TextLine objects themselves are shared with
     * pi, not copied.
     */
    public boolean assign(PageInfo pi) {
        boolean result = false;
        if (pi != null) {
            mLineInfo.clear();
            mLineInfo.addAll(pi.mLineInfo);
            result = true;
        }

        return result;
    }

    public void reset() {
        mLineInfo.clear();
    }

    public boolean isValid() {
        return mLineInfo.size() > 0;
    }

    /**
     * This page must be non-empty, or getFirst throws. An empty pi simply yields false.
     */
    public boolean isSameChapter(PageInfo pi) {
        if (pi == null) {
            return false;
        }

        return pi.isValid()
                && mLineInfo.getFirst().mTc.getChapterIndex() == pi.mLineInfo
                        .getFirst().mTc.getChapterIndex()
                && mLineInfo.getLast().mTc.getChapterIndex() == pi.mLineInfo
                        .getLast().mTc.getChapterIndex();
    }

    public int getType() {
        return mLineInfo.getFirst().mTc.getType();
    }

    public void addTopLine(TextLine li) {
        mLineInfo.addFirst(li);
    }

    public void addBottomLine(TextLine li) {
        mLineInfo.addLast(li);
    }

    public TextLine getTopLine() {
        return mLineInfo.getFirst();
    }

    public TextLine getBottomLine() {
        return mLineInfo.getLast();
    }

    public TextChapter getTopTc() {
        return mLineInfo.getFirst().mTc;
    }

    public TextChapter getBottomTc() {
        return mLineInfo.getLast().mTc;
    }

    public boolean isFirstPage() {
        return mLineInfo.size() == 0 ? true
                : (mLineInfo.getFirst().mParagraph == 0 && mLineInfo
                        .getFirst().mIndex == 0);
    }

    public boolean isLastPage() {
        boolean result = false;
        do {
            if (mLineInfo.size() == 0) {
                result = true;
                break;
            }

            // The last paragraph and the last line in the bottom line's chapter. For example, 5
            // paragraphs with 3 lines in the final one give 4 and 2.
            int lastparagraph = mLineInfo.getLast().mTc.getParagraphCount() - 1;
            int lastline = mLineInfo.getLast().mTc.getParagraph(lastparagraph)
                    .getLineCount() - 1;

            if (mLineInfo.getLast().mParagraph == lastparagraph
                    && mLineInfo.getLast().mIndex == lastline) {
                result = true;
                break;
            }
        } while (false);

        return result;
    }

    public List<TextLine> getPageLines() {
        return mLineInfo;
    }

    public TextLine getTextLine(int index) {
        return mLineInfo.get(index);
    }

    /**
     * Returns the first line of the paragraph whose inclusive range mStart..mEnd holds word, or
     * -1. For example, with lines covering words 0-9 and 10-19 in that paragraph, word 10 gives
     * index 1.
     */
    public int getLineIndex(int paragraph, int word) {
        int result = -1;

        List<TextLine> lineList = getPageLines();

        for (int i = 0; i < lineList.size(); i++) {
            TextLine tl = lineList.get(i);
            if (tl.mParagraph == paragraph && tl.mStart <= word
                    && tl.mEnd >= word) {
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * Matches by identity rather than equals, and returns -1 when tl is not on the page.
     */
    public int getLineIndex(TextLine tl) {
        int result = -1;

        List<TextLine> lineList = getPageLines();

        for (int i = 0; i < lineList.size(); i++) {
            if (tl == lineList.get(i)) {
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * Reports the chapter's own percentage at the top line's start. An empty page gives 0.
     */
    public float getPercentage() {
        float result = 0.0f;
        do {
            if (mLineInfo.size() == 0) {
                break;
            }

            final TextLine tl = mLineInfo.getFirst();
            result = tl.mTc.getPercentage(tl.mParagraph, tl.mStart);
        } while (false);

        return result;
    }

    /**
     * Uses the chapter of the first line that belongs to the tag's begin chapter. The result is 0
     * when the page is empty or no line on the page is in that chapter.
     */
    public float getPercentage(BookTag bt) {
        float result = 0.0f;
        do {
            if (mLineInfo.size() == 0) {
                break;
            }

            TextChapter tc = null;
            for (TextLine tl : mLineInfo) {
                if (tl.mTc.getChapterIndex() == bt.mBeginChapterIndex) {
                    tc = tl.mTc;
                    break;
                }
            }

            if (tc != null) {
                result = tc.getPercentage(bt.mBeginParagraph, bt.mUnitBegin);
            }
        } while (false);

        return result;
    }

    /**
     * Returns null, not an empty list, for an empty page. Otherwise it gathers the tags of each
     * chapter on the page and drops tags lying wholly above the top line or below the bottom line.
     */
    public List<BookTag> getBookTags() {
        List<BookTag> ret = null;
        do {
            if (mLineInfo.size() == 0) {
                break;
            }
            
            ret = new ArrayList<BookTag>();

            final TextLine ttl = mLineInfo.getFirst();
            final TextLine btl = mLineInfo.getLast();

            TextChapter tc = null;
            for (TextLine tl : mLineInfo) {
                // A chapter's tag list is scanned only when the owning chapter differs from the
                // previous line's chapter.
                if (tc != tl.mTc) {
                    tc = tl.mTc;

                    for (BookTag bt : tc.getBookTags()) {
                        // 检查是否在第一行的上面
                        if (tc == ttl.mTc
                                && bt.mEndChapterIndex == tc.getChapterIndex()
                                && (bt.mEndParagraph < ttl.mParagraph || (bt.mEndParagraph == ttl.mParagraph && bt.mUnitEnd < ttl.mStart))) {
                            // For example, with a top line in paragraph 4 starting at unit 20, a
                            // tag ending at paragraph 4 unit 15 is skipped, while one ending at
                            // unit 20 is kept.
                            continue;
                        }

                        // 检查是否在最后一行的下面
                        if (tc == btl.mTc
                                && bt.mBeginChapterIndex == tc
                                        .getChapterIndex()
                                && (bt.mBeginParagraph > btl.mParagraph || (bt.mBeginParagraph == btl.mParagraph && bt.mUnitBegin > btl.mEnd))) {
                            continue;
                        }

                        // Drops duplicates, since a tag spanning several chapters on the page can
                        // appear in more than one chapter's list.
                        if (!ret.contains(bt)) {
                            ret.add(bt);
                        }
                    }
                }
            }
        } while (false);

        return ret;
    }

    /**
     * Returns null for an empty page. A line is kept if it is not before the tag start, comparing
     * chapter, then paragraph, then the line's end unit. For example, with a tag beginning at
     * chapter 2, paragraph 5, unit 8, a line there covering units 0-7 fails the start test, while
     * one covering 8-15 passes.
     */
    public List<TextLine> getTextLines(BookTag bt) {
        List<TextLine> ret = null;
        do {
            if (mLineInfo.size() == 0) {
                break;
            }
            
            ret = new ArrayList<TextLine>();            
            for (TextLine tl : mLineInfo) {
                if (tl.mTc.getChapterIndex() >= bt.mBeginChapterIndex
                        && (tl.mTc.getChapterIndex() != bt.mBeginChapterIndex || tl.mParagraph >= bt.mBeginParagraph)
                        && (tl.mTc.getChapterIndex() != bt.mBeginChapterIndex
                                || tl.mParagraph != bt.mBeginParagraph || tl.mEnd >= bt.mUnitBegin)) {
                    // This is the mirror test against the tag end and uses the line's start unit,
                    // so a line only partly covered by the tag is still included.
                    if (tl.mTc.getChapterIndex() <= bt.mEndChapterIndex
                            && (tl.mTc.getChapterIndex() != bt.mEndChapterIndex || tl.mParagraph <= bt.mEndParagraph)
                            && (tl.mTc.getChapterIndex() != bt.mEndChapterIndex
                                    || tl.mParagraph != bt.mEndParagraph || tl.mStart <= bt.mUnitEnd)) {
                        ret.add(tl);
                    }
                }
            }
        } while (false);

        return ret;
    }

    /**
     * Returns the first tag on the page whose contain(bt) is true, or null.
     */
    public BookTag findOldTag(BookTag bt) {
        List<BookTag> bts = getBookTags();
        for (BookTag tag : bts) {
            if (tag.contain(bt)) {
                return tag;
            }
        }

        return null;
    }

    /**
     * Returns null rather than an empty list when no tag intersects bt.
     */
    public List<BookTag> findIntersectTag(BookTag bt) {
        List<BookTag> bts = getBookTags();
        List<BookTag> ret = new ArrayList<BookTag>();

        for (BookTag tag : bts) {
            if (tag.intersect(bt)) {
                ret.add(tag);
            }
        }

        return (ret.size() > 0) ? ret : null;
    }

    /**
     * Acts only on chapters present on the page whose index lies within the tag's begin..end
     * chapter range, once per chapter change.
     */
    public void delBookTag(BookTag bt) {
        do {
            if (mLineInfo.size() == 0) {
                break;
            }

            TextChapter tc = null;
            for (TextLine tl : mLineInfo) {
                if (tc != tl.mTc) {
                    tc = tl.mTc;

                    if (tc.getChapterIndex() >= bt.mBeginChapterIndex
                            && tc.getChapterIndex() <= bt.mEndChapterIndex) {
                        tc.delBookTag(bt);
                    }
                }
            }
        } while (false);
    }

    /**
     * A tag spanning two chapters that both appear on the page is added to both chapters.
     */
    public void addBookTag(BookTag bt) {
        do {
            if (mLineInfo.size() == 0) {
                break;
            }

            TextChapter tc = null;
            for (TextLine tl : mLineInfo) {
                if (tc != tl.mTc) {
                    tc = tl.mTc;

                    if (tc.getChapterIndex() >= bt.mBeginChapterIndex
                            && tc.getChapterIndex() <= bt.mEndChapterIndex) {
                        tc.addBookTag(bt);
                    }
                }
            }
        } while (false);
    }

    /**
     * Returns null for an empty page. Otherwise it keeps the lines of the hit's chapter and
     * paragraph whose range overlaps mBeginWord..mEndWord, inclusive at both ends. For example, a
     * hit on words 18-22 returns both the line covering 10-19 and the line covering 20-29.
     */
    public List<TextLine> getTextLines(TextSearchInfo ts) {
        List<TextLine> ret = null;
        do {
            if (mLineInfo.size() == 0) {
                break;
            }
            
            ret = new ArrayList<TextLine>();
            for (TextLine tl : mLineInfo) {
                if (tl.mTc.getChapterIndex() == ts.mChapterIndex
                        && tl.mParagraph == ts.mParagraph) {
                    if (tl.mEnd >= ts.mBeginWord && tl.mStart <= ts.mEndWord) {
                        ret.add(tl);
                    }
                }
            }
        } while (false);

        return ret;
    }

    @Override
    public String toString() {
        return !isValid() ? "PageInfo is empty!" : String
                .format("PageInfo is {topline:[chapter:(%s, %d); paragraph:%d; line:%d]; bottomline:[chapter:(%s, %d); paragraph:%d; line:%d]}",
                        getTopTc().getChapterId(),
                        getTopTc().getChapterIndex(), getTopLine().mParagraph,
                        getTopLine().mIndex, getBottomTc().getChapterId(),
                        getBottomTc().getChapterIndex(), getBottomLine().mParagraph,
                        getBottomLine().mIndex);
    }
}

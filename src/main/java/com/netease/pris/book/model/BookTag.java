/*
 * Describes a marked span of text from a begin position to an end position, each given as chapter
 * index, paragraph and word, plus its note, colour and times. Positions are compared in that
 * order, chapter first, so contain and intersect work on the indexes alone and never look at the
 * chapter id strings.
 */
package com.netease.pris.book.model;

public class BookTag {
    
    public long mID = -1L; // 标记id
    public String mBookId;
    public String mMarkText; // 标注
    public String mAutoText;
    public String mSelectText; // 选择文本
    
    public String mBeginChapterId;
    public int mBeginChapterIndex; // 起始章节索引
    public int mBeginParagraph; // 起始段落索引
    public int mBeginWord; // 起始标记
    
    public String mEndChapterId;
    public int mEndChapterIndex; // 结束章节索引
    public int mEndParagraph;    // 结束段落索引
    public int mEndWord;        // 结束标记
    
    public long mCreateTime;       // 书签生成时间
    public int mTagColor;          // tag的颜色
    public long mModificationTime; // 更新时间
    public float mPercentage;
    
    public int mUnitBegin = -1; // 为临时值，避免每次都重新计算
    public int mUnitEnd = -1;  // 为临时值，避免每次都重新计算

    /**
     * Identity rests on mID alone, so two tags still at the default -1 compare equal whatever
     * their ranges.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof BookTag) {
            BookTag bt = (BookTag) o;
            return mID == bt.mID;
        }
        else {
            return false;
        }
    }

    /**
     * 判断当前的BookTag 是否包含 参数bt
     * @param bt
     * @return
     */
    public boolean contain(BookTag bt) {
        // True when bt starts at or after this tag's start and ends at or before its end, both
        // inclusive. With this spanning (1,2,0)-(1,5,10), bt (1,2,3)-(1,5,10) is contained, but a
        // bt starting at (1,1,9) is not, since paragraph 1 comes before 2 in the same chapter.
        if (bt.mBeginChapterIndex >= mBeginChapterIndex 
            && ((bt.mBeginChapterIndex != mBeginChapterIndex) || (bt.mBeginParagraph >= mBeginParagraph))
            && ((bt.mBeginChapterIndex != mBeginChapterIndex) || (bt.mBeginParagraph != mBeginParagraph) || (bt.mBeginWord >= mBeginWord))
            
            && (bt.mEndChapterIndex <= mEndChapterIndex)
            && ((bt.mEndChapterIndex != mEndChapterIndex) || (bt.mEndParagraph <= mEndParagraph))
            && ((bt.mEndChapterIndex != mEndChapterIndex) || (bt.mEndParagraph != mEndParagraph) || (bt.mEndWord <= mEndWord))) {
            return true;
        }
        return false;
    }
    
    public boolean intersect(BookTag bt) {
        // The ranges overlap when this tag ends at or after bt's start and starts at or before
        // bt's end; a shared endpoint counts as overlap, but this tag ending at (2,4,7) and bt
        // starting at (2,4,8) do not overlap.
        if (mEndChapterIndex >= bt.mBeginChapterIndex
            && ((mEndChapterIndex != bt.mBeginChapterIndex) || (mEndParagraph >= bt.mBeginParagraph))
            && ((mEndChapterIndex != bt.mBeginChapterIndex) || (mEndParagraph != bt.mBeginParagraph) || (mEndWord >= bt.mBeginWord))
            
            && (mBeginChapterIndex <= bt.mEndChapterIndex)
            && ((mBeginChapterIndex != bt.mEndChapterIndex) || (mBeginParagraph <= bt.mEndParagraph))
            && ((mBeginChapterIndex != bt.mEndChapterIndex) || (mBeginParagraph != bt.mEndParagraph) || (mBeginWord <= bt.mEndWord))) {
            return true;
        }
        return false;
    }
    
    @Override
    public String toString() {
        String desc = String.format("BookTag is {begin:[chapter:(%s, %d); paragraph:%d; word:%d]; end:[chapter:(%s, %d); paragraph:%d; word:%d]}",
                                     mBeginChapterId, mBeginChapterIndex, mBeginParagraph, mBeginWord,
                                     mEndChapterId, mEndChapterIndex, mEndParagraph, mEndWord);
        return desc;
    }
}

/*
 * Plain mutable record of a book's sync, payment and integrity flags together with a reading
 * position and progress values, with no behaviour of its own.
 */
package com.netease.pris.book.model;

public class BookState {
    
    // 记录图书当前信息，包括是否同步，付费，更新，有效性等等
    public String mBookId; // 书籍id
    public long mBookUpdatedTime; // 图书上一次更新的时间
    public int mSynced;  // 记录阅读进度是否已同步
    public int mVip;     // 是否付费
    public int mPayment; // 是否购买
    public int mIntegrity; // 记录图书是否完整
    public String mCipher;
    public String mNonce;
        
    /**
     * This id and the three indexes that follow form the position written by
     * BookModel.setInitBookState.
     */
    public String mChapterId; // 章节id
    public int mChapterIndex;
    public int mParagraph;
    public int mWord;
    public long mReadTime;
    public float mReadPercent;
    
    /** 
     * 书籍的阅读进度百分比
     */
    public float mReadPercentage;
    public float mDownloadPercentage;
    
    /**
     * 上次阅读图书的大小,单位：字节
     */
    public long mSavedSize;
    
}

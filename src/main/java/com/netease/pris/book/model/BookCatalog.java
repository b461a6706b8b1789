package com.netease.pris.book.model;

/**
 * Plain record with public fields and no checks; only the download percentage has an explicit
 * starting value, 0.
 */
public class BookCatalog {
    /**
     * primary key
     */
    public int mID;

    public String mBookId;

    public String mChapterId;

    public String mName;

    public String mUrl;

    public int mOrder;

    public String mFileName;

    public String mMd5;

    public String mDirPath;

    public int mDownloadPrecentage = 0;

    public String mNonce;

    public String mCipher;

    /**
     * @hide record book payment status:unpaid(0),partial paid(1),fully paid(2)
     */
    public int mPayStatus;

    /**
     * @hide 0: no vip previlage required;1: vip previlage is required.
     */
    public int mVip;
}

package com.netease.pris.book.model;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable holder for a book's metadata, table of contents and spine; it checks nothing it is
 * given.
 */
public class Book {


    /**
     * @param opfPath
     *            the opfPath to set
     */
    public void setOpfPath(String opfPath) {
        mOpfPath = opfPath;
    }

    /**
     * @return the opfPath
     */
    public String getOpfPath() {
        return mOpfPath;
    }

    /**
     * @param mTocPath
     *            the mTocPath to set
     */
    public void setTocPath(String mTocPath) {
        this.mTocPath = mTocPath;
    }

    /**
     * @return the mTocPath
     */
    public String getTocPath() {
        return mTocPath;
    }

    /**
     * @param title
     *            the title to set
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * @return the subject
     */
    public String getSubject() {
        return mSubject;
    }

    /**
     * @param subject
     *            the subject to set
     */
    public void setSubject(String subject) {
        mSubject = subject;
    }

    /**
     * @param publisher
     *            the publisher to set
     */
    public void setPublisher(String publisher) {
        mPublisher = publisher;
    }

    /**
     * @return the publisher
     */
    public String getPublisher() {
        return mPublisher;
    }

    /**
     * @param author
     *            the author to add
     */
    public void addAuthor(String author) {
        // The authors list is created on the first add. getAuthor returns null until then, and
        // afterwards the internal list itself.
        if (mAuthors == null) {
            mAuthors = new ArrayList<String>();
        }
        mAuthors.add(author);
    }

    /**
     * @return the author
     */
    public List<String> getAuthor() {
        return mAuthors;
    }

    /**
     * @param language
     *            the language to set
     */
    public void setLanguage(String language) {
        mLanguage = language;
    }

    /**
     * @param encoding
     *            the encoding to set
     */
    public void setEncoding(String encoding) {
        mEncoding = encoding;
    }

    /**
     * @return the encoding type of the book
     */
    public String getEncoding() {
        return mEncoding;
    }

    /**
     * @param seriesInfo
     *            the seriesInfo to set
     */
    public void setSeriesInfo(String seriesInfo) {
        mSeriesInfo = seriesInfo;
    }

    /**
     * @param tag
     *            the tag to add
     */
    public void addTag(String tag) {
        if (mTags == null) {
            mTags = new ArrayList<String>();
        }
        mTags.add(tag);
    }

    /**
     * Appends to whatever list setToc stored, including a caller's list; a null toc is replaced by
     * a new one first.
     */
    public void addToc(NavPoint navPoint) {
        if (mToc == null) {
            mToc = new ArrayList<NavPoint>();
        }
        mToc.add(navPoint);
    }

    /**
     * @param toc
     *            the toc to set
     */
    public void setToc(List<NavPoint> toc) {
        // Stores the reference, not a copy, so later changes through either side are shared.
        mToc = toc;
    }

    /**
     * @return the list of toc
     */
    public List<NavPoint> getToc() {
        return mToc;
    }

    /**
     * Same lazy creation as addToc; getSpine returns null until an entry is added or a list is
     * set.
     */
    public void addSpine(NavPoint navPoint) {
        if (mSpine == null) {
            mSpine = new ArrayList<NavPoint>();
        }
        mSpine.add(navPoint);
    }

    /**
     * @param spine
     *            the spine to set
     */
    public void setSpine(List<NavPoint> spine) {
        // Stores the reference; addSpine then appends into this same list.
        mSpine = spine;
    }

    /**
     * @return the list of spine
     */
    public List<NavPoint> getSpine() {
        return mSpine;
    }

    /**
     * @param prefix
     *            the file prefix to set
     */
    public void setFilePreFix(String prefix) {
        mFilePreFix = prefix;
    }

    /**
     * @return the file prefix
     */
    public String getFilePreFix() {
        return mFilePreFix;
    }

    /**
     * @param pre
     *            the tocPrfix to set
     */
    public void setTocPathPreFix(String pre) {
        mTocPathPreFix = pre;
    }

    /**
     * @return the tocPrefix
     */
    public String getTocPathPreFix() {
        return mTocPathPreFix;
    }

    /**
     * @param description
     *            the description to set
     */
    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * Takes an id for the cover, not a path or an image.
     */
    public void setMetaCover(String id) {
        mMetaCover = id;
    }

    public String getMetaCover() {
        return mMetaCover;
    }

    /**
     * @param cover
     *            the CoverBitmap to set
     */
    public void setCoverBitmap(Bitmap cover) {
        // Only the reference is kept; this class never recycles the bitmap.
        mCoverBitmap = cover;
    }

    /**
     * @return the CoverBitmap
     */
    public Bitmap getCoverBitmap() {
        return mCoverBitmap;
    }
    
    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }
    
    public int getOrientation() {
        return mOrientation;
    }
    
    public void setDefaultOrientation(int orientation) {
        mDefaultOrientation = orientation;
    }
    
    public int getDefaultOrientation() {
        return mDefaultOrientation;
    }

    public void setCombineType(int type) {
        mCombineType = type;
    }
    
    public int getCombineType() {
        return mCombineType;
    }
    
    /**
     * @param bookType the mBookType to set
     */
    public void setBookType(int bookType) {
        mBookType = bookType;
    }

    /**
     * @return the mBookType
     */
    public int getBookType() {
        return mBookType;
    }

    /**
     * Stays 0 until setBookType is called.
     */
    private int mBookType = 0;

    private String mTitle;

    // optional
    private String mSubject;

    private String mPublisher;

    private String mMetaCover;

    // the creator
    private List<String> mAuthors;

    private String mDescription;

    // optional
    private String mSeriesInfo;

    private String mLanguage;

    private String mEncoding;
    // tag set
    private List<String> mTags;

    private Bitmap mCoverBitmap;

    // the pre fix of a book which used in catalog list
    private String mFilePreFix;
    
    // the opf file path in the format
    private String mOpfPath;

    // tocpath in the format
    private String mTocPath;

    // the pre fix of a book which used for toc.
    private String mTocPathPreFix;

    private List<NavPoint> mToc = null;

    private List<NavPoint> mSpine = null;
    
    /**
     * Both orientations start as undefined or unspecified, so no orientation is chosen for the
     * book until a setter is called.
     */
    private int mOrientation = Configuration.ORIENTATION_UNDEFINED;
    
    private int mDefaultOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    
    /**
     * Stays -1 until setCombineType is called.
     */
    private int mCombineType = -1;
}

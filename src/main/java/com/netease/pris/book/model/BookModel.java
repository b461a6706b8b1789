/*
 * Holds the single book currently being read: its id, file and unpacked paths, reading flags,
 * URLs, the parsed Book and three chapter lists (toc, a copy used when not subscribed, and spine).
 * setBook loads the lists and path prefixes from a Book, and each chapter lookup then picks one
 * list: with mTocOnly set, mToc when subscribed or mReviewToc when not; otherwise the spine when
 * it has entries, else mToc. Chapters are matched by ChapterId ignoring case. setBookModel calls
 * reset on the shared instance before filling it for a local file, so the previous book's lists
 * and paths are cleared first.
 */
package com.netease.pris.book.model;

import android.graphics.Bitmap;

import com.netease.pris.book.formats.oeb.OEBReader;
import com.netease.pris.book.manager.BookExtType;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 用来标识所阅读的图书。
 *
 */
public class BookModel {
    // 当前在阅书籍
    private static BookModel sInstance = null;
    /**
     * Compared case-insensitively with the id passed to getTOCPath and getOpfPath to decide
     * whether the loaded Book can answer for that book.
     */
    private String mBookId;
    private String mBookPath; // 待阅读书籍的路径
    // epub是个压缩文件，用解压出来的临时目录表示这本书
    private String mUnfoldBookPath;
    private String mTitle; // 图书名称，未设置时使用图书自身声明的名称
    // epub文件里面引用的文本路径是相对路径，filePreFix表示解压出来的文件的基准路径。
    private String mFilePreFix;
    /**
     * Base path that getWholePath puts before fragment-stripped toc hrefs; mFilePreFix does the
     * same for spine hrefs.
     */
    private String mTocPathPreFix;
    private boolean mTocOnly = true; // true 时只使用 toc/mReviewToc，否则优先使用 spine，其次 toc
    private boolean mIsUploadBook;
    private boolean mIsNeedUpdated;
    private BookState mInitBookState = null; // 记录上次阅读停留的地方
    // 是否需要重新刷新图书
    private boolean mNeedRefresh;
    // false 表示网络上，即在线阅读的书；true 表示在本地线的书籍
    private boolean mIsLocalBook;
    /**
     * Chooses between mToc (true) and mReviewToc (false) in every toc-based lookup; it starts as
     * true and reset sets it back to true.
     */
    private boolean mbisSubscribed = true;
    private boolean mCompleted = false;
    private boolean mChapterCharge = false;
    private boolean mCanSyncCatalog = false; // 是否可同步书籍目录
    private String mRealBookUrl = null;
    private String mBookCoverUrl = null;
    private String mPayDesc;
    private String key;

    /**
     * Parsed book set by setBook; the title, subject, publisher and author getters return null
     * while it is null.
     */
    private Book mBook = null;
    private List<NavPoint> mToc = null;
    /**
     * A separate list that setBook fills with a copy of the toc entries and that setReviewTOC can
     * replace; lookups use it instead of mToc when not subscribed.
     */
    private List<NavPoint> mReviewToc = null;
    /**
     * Reading-order list from the Book; lookups prefer it over mToc when mTocOnly is false and it
     * has at least one entry.
     */
    private List<NavPoint> mSpine = null;

    private MimeType mMimeType;
    private MimeType mSubMimeType;
    private String mExtType; // 表示图书的其他类型
    
    public BookModel() {
        mbisSubscribed = true;
        mNeedRefresh = false;
        mIsLocalBook = false;
    }

    /**
     * Creates the shared model on the first call and returns that same object on every later call.
     */
    public static BookModel Instance() {
        if (sInstance == null)
            sInstance = new BookModel();
        return sInstance;
    }

    /**
     * Returns the chapter lists, paths, reading position and per-book flags to their defaults,
     * with mTocOnly and mbisSubscribed back to true; the upload flag, key, pay description and the
     * mime and ext types keep their values.
     */
    public void reset() {
        mBook = null;
        mToc = null;
        mReviewToc = null;
        mSpine = null;
        mFilePreFix = null;
        mTocPathPreFix = null;
        mBookId = null;
        mBookPath = null;
        mUnfoldBookPath = null;
        mTitle = null;
        mTocOnly = true;
        mInitBookState = null;
        mCompleted = false;
        mChapterCharge = false;
        mCanSyncCatalog = false;
        mRealBookUrl = null;
        mBookCoverUrl = null;
        mbisSubscribed = true;
        mNeedRefresh = false;
        mIsLocalBook = false;
        mIsNeedUpdated = false;
    }

    /**
     * 独立获取某本书的toc的路径信息。
     */
    public String getTOCPath(String bookId, String path) {
        String tocPath = null;
        // Answers from the loaded Book only when it exists, the id matches mBookId ignoring case,
        // and the path matches either the original or the unpacked path; any other book is read
        // afresh through OEBReader with no password.
        if (mBookId != null && mBookId.equalsIgnoreCase(bookId) &&
            ((mBookPath != null && mBookPath.equalsIgnoreCase(path)) ||
             (mUnfoldBookPath != null && mUnfoldBookPath.equalsIgnoreCase(path))) &&
            (mBook != null)) {
            tocPath = mBook.getTocPath();
        }
        else {
            tocPath = OEBReader.getTocPath(path, null);
        }
        return tocPath;
    }
    
    /**
     * 独立获取某本书的opf的路径信息。
     */
    public String getOpfPath(String bookId, String path) {
        String opfPath = null;
        // Same cache test as getTOCPath; on a miss the opf path is read from the file at path
        // through OEBReader with a null password.
        if (mBookId != null && mBookId.equalsIgnoreCase(bookId) &&
            ((mBookPath != null && mBookPath.equalsIgnoreCase(path)) ||
             (mUnfoldBookPath != null && mUnfoldBookPath.equalsIgnoreCase(path))) &&
            (mBook != null)) {
            opfPath = mBook.getOpfPath();
        }
        else {
            opfPath = OEBReader.getOpfPath(path, null);
        }
        return opfPath;
    }
    
    /**
     * 独立获取某本书的toc的路径信息。
     */
    public String getTOCPath(String bookId, String path, String password) {
        String tocPath = null;
        // The cache test is identical to the two-argument version, and the password only reaches
        // OEBReader on a miss, so a cached Book answers whatever password is given.
        if (mBookId != null && mBookId.equalsIgnoreCase(bookId) &&
            ((mBookPath != null && mBookPath.equalsIgnoreCase(path)) ||
             (mUnfoldBookPath != null && mUnfoldBookPath.equalsIgnoreCase(path))) &&
            (mBook != null)) {
            tocPath = mBook.getTocPath();
        }
        else {
            tocPath = OEBReader.getTocPath(path, password);
        }
        return tocPath;
    }
    
    /**
     * 独立获取某本书的opf的路径信息。
     */
    public String getOpfPath(String bookId, String path, String password) {
        String opfPath = null;
        // Mirrors the password variant of getTOCPath, returning the opf path instead.
        if (mBookId != null && mBookId.equalsIgnoreCase(bookId) &&
            ((mBookPath != null && mBookPath.equalsIgnoreCase(path)) ||
             (mUnfoldBookPath != null && mUnfoldBookPath.equalsIgnoreCase(path))) &&
            (mBook != null)) {
            opfPath = mBook.getOpfPath();
        }
        else {
            opfPath = OEBReader.getOpfPath(path, password);
        }
        return opfPath;
    }
    
    /**
     * 设置整体刷新标志
     */
    public void setRefresh(boolean boo) {
        mNeedRefresh = boo;
    }

    public boolean isRefresh() {
        return mNeedRefresh;
    }

    /**
     * 
     * @param boo true 表示为本地的书，false 表示为在线阅读的书。
     */
    public void setLocalBook(boolean boo) {
        mIsLocalBook = boo;
    }

    public boolean isLocalBook() {
        return mIsLocalBook;
    }
    
    /**
     * 设置当前阅读的书为待上传的云书架书籍
     * @param boo
     */
    public void setUploadBook(boolean boo) {
        mIsUploadBook = boo;
    }
    
    /**
     * 获取当前是否为待上传的云书架书籍
     * @return
     */
    public boolean isUploadBook() {
        return mIsUploadBook;
    }
    
    /**
     * 设置当前阅读的书是否需要更新
     * @param boo
     */
    public void setNeedUpdated(boolean boo) {
        mIsNeedUpdated = boo;
    }
    
    /**
     * 获取当前阅读的书是否需要更新
     * @return
     */
    public boolean isNeedUpdated() {
        return mIsNeedUpdated;
    }
    
    /**
     * Switches the index, idref, href and next-chapter lookups between the toc lists and the
     * spine; setBookModel sets it to false for local files.
     */
    public void setTocOnly(boolean boo) {
        mTocOnly = boo;        
    }
    
    public boolean isTocOnly() {
        return mTocOnly;
    }
    
    public void setCompleted(boolean boo) {
        mCompleted = boo;
    }

    public boolean isCompleted() {
        return mCompleted;
    }
    
    /**
     * 设置是否章节付费,默认为false
     * @param boo
     */
    public void setChapterCharge(boolean boo) {
        mChapterCharge = boo;
    }
    
    /**
     * 判断是否为章节付费，默认为false
     * @return
     */
    public boolean isChapterCharge() {
        return mChapterCharge;
    }
    
    /**
     * 获取是否可更新书籍目录
     * @return
     */
    public boolean isCanSyncCatalog() {
        return mCanSyncCatalog;
    }
    
    /**
     * 设置是否可更新书籍目录
     * @param canSyncCatalog 默认为false
     */
    public void setCanSyncCatalog(boolean canSyncCatalog) {
        mCanSyncCatalog = canSyncCatalog;
    }
    
    public void setRealBookUrl(String realUrl) {
        mRealBookUrl = realUrl;
    }
    
    public String getRealBookUrl() {
        return mRealBookUrl;
    }
    
    public String getBookCoverUrl() {
        return mBookCoverUrl;
    }
    
    public void setBookCoverUrl(String bookCoverUrl) {
        mBookCoverUrl = bookCoverUrl;
    }
    
    /**
     * Reuses an existing BookState and overwrites only the four position fields, so any other
     * fields already in it stay; getInitBookState returns null until this is called, and again
     * after reset or resetInitBookState.
     */
    public void setInitBookState(String idref, int chapIndex, int paraIndex, int wordIndex) {
        if (mInitBookState == null)
            mInitBookState = new BookState();
        
        mInitBookState.mChapterId = idref;
        mInitBookState.mChapterIndex = chapIndex;
        mInitBookState.mParagraph = paraIndex;
        mInitBookState.mWord = wordIndex;
    }
    
    public BookState getInitBookState() {
        return mInitBookState;
    }
    
    public void resetInitBookState() {
        mInitBookState = null;
    }
    
    /**
     * 设置书名，未设置时使用图书自身的名字
     * @param title
     */
    public void setTitle(String title) {
        mTitle = title;
    }
    
    /**
     * An empty title counts as unset, so after setTitle("") the Book's own title is still
     * returned; null comes back when neither is available.
     */
    public String getBookTitle() {
        if (mTitle != null && mTitle.length() > 0) return mTitle;
        if (mBook != null) return mBook.getTitle();
        else return null;
    }
    
    public void setBookId(String id) {
        mBookId = id;
    }
    
    public String getBookId() {
        return mBookId;
    }
    
    /**
     * 设置需阅读书籍的路径
     * @param path
     */
    public void setBookPath(String path) {
        mBookPath = path;
    }
    
    public String getBookPath() {
        return mBookPath;
    }
    
    /**
     * 设置需阅读书籍的展开的目录
     * @param path
     */
    public void setUnfoldBookPath(String path) {
        mUnfoldBookPath = path;
    }
    
    public String getUnfoldBookPath() {
        return mUnfoldBookPath;
    }
    
    public Book getBook() { 
        return mBook; 
    }
    
    
    /**
     * Delegates straight to the loaded Book, so setBook must have run first.
     */
    public Bitmap getCoverBitmap() {
        return mBook.getCoverBitmap();
    }
    
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPayDesc() {
        return mPayDesc;
    }

    public void setPayDesc(String chapterPayDesc) {
        mPayDesc = chapterPayDesc;
    }
    
    /**
     * 获取图书主题
     * @return
     */
    public String getSubject() {
        if (mBook != null)
            return mBook.getSubject();
        else
            return null;
    }
    
    /**
     * 获取出版商
     * @return
     */
    public String getPublisher() {
        if (mBook != null)
            return mBook.getPublisher();
        else
            return null;
    }
    
    /**
     * 
     * @return 多个作者直接用空格隔开
     */
    public String getAuthor() {
        // Joins the Book's author list with single spaces, e.g. ["A", "B"] gives "A B"; an empty
        // list gives "" and a missing Book or list gives null.
        if (mBook != null && mBook.getAuthor() != null) {
            List<String> authorList = mBook.getAuthor();
            String author = "";
            for(int i = 0; i < authorList.size(); i++) {
                if (i == 0)
                    author = authorList.get(i);
                else
                    author = author + " " + authorList.get(i);
            }
            return author;
        }
        else
            return null;
    }
    
    public void setFilePreFix(String path) {
        mFilePreFix = path;
    }
    
    /**
     * Pulls the toc, spine and both path prefixes from the Book. mReviewToc gets its own ArrayList
     * holding the toc entries, so a later setReviewTOC clears that list and not mToc; when the
     * Book has no toc, mReviewToc is left as it was.
     */
    public void setBook(Book book) {
        mBook = book;
        mToc = mBook.getToc();
        if (mToc != null) {
            mReviewToc = new ArrayList<NavPoint>();
            mReviewToc.addAll(mToc);
        }
        mSpine = mBook.getSpine();
        mFilePreFix = mBook.getFilePreFix();
        mTocPathPreFix = mBook.getTocPathPreFix();
    }
    
    /**
     * 设置查询的toc
     * @param tocList
     */
    public void setTOC(List<NavPoint> tocList) {
        // Replaces the contents in place: clears the existing list when there is one, otherwise
        // creates a new one, then copies tocList's entries; tocList must be non-null because
        // addAll rejects null.
        if (mToc == null)
            mToc = new ArrayList<NavPoint>();
        else
            mToc.clear();
        mToc.addAll(tocList);
    }
    
    /**
     * 获取查询的toc
     * @return
     */
    public List<NavPoint> getTOC() {
        return mToc;
    }
    
    /**
     * Same in-place replacement as setTOC, applied to the list used when not subscribed.
     */
    public void setReviewTOC(List<NavPoint> tocList) {
        if (mReviewToc == null)
            mReviewToc = new ArrayList<NavPoint>();
        else
            mReviewToc.clear();
        mReviewToc.addAll(tocList);
    }
    
    /**
     * Unlike getNavPoint it ignores mTocOnly and never looks at the spine; only the subscription
     * flag picks mToc or mReviewToc, and the first entry whose ChapterId matches ignoring case is
     * returned.
     */
    public NavPoint getTocNavPoint(String idref) {
        List<NavPoint> tmpNavPoints = mbisSubscribed ? mToc : mReviewToc;
        if (tmpNavPoints != null) {
            for (int i = 0; i < tmpNavPoints.size(); i++) {
                NavPoint navPoint = tmpNavPoints.get(i);
                if (navPoint.ChapterId.equalsIgnoreCase(idref)) {
                    return navPoint;
                }
            }
        }
        return null;
    }
    
    /**
     * 获取toc的rootPath
     * @return
     */
    public String getTocPathPreFix() {
        return mTocPathPreFix;
    }
    
    /**
     * 获取书籍的章节总数
     * @return
     */
    private int getChapterSize() {
        // Counts the entries in the same list the lookups use, giving 0 when that list is missing;
        // in spine mode an empty spine falls back to mToc's size.
        if (mTocOnly) {
            if (mbisSubscribed) {
                if (mToc == null) return 0;
                return mToc.size();
            }
            else {
                if (mReviewToc == null) return 0;
                return mReviewToc.size();
            }
        }
        else {
            if (mSpine != null && mSpine.size() > 0) return mSpine.size();
            else if (mToc != null) return mToc.size();
            else return 0;
        }
    }
    
    /**
     * 获取id值
     * @param index
     * @return
     */
    @Deprecated
    public String getIdref(int index) {
        // Maps a chapter position to its ChapterId in the active list; a negative or out-of-range
        // index, or a missing or empty list, gives null.
        if (mTocOnly) {
            List<NavPoint> tmpNavPoints = mbisSubscribed ? mToc : mReviewToc;
            if (tmpNavPoints == null) return null;
            if (tmpNavPoints != null && tmpNavPoints.size() <= 0) return null;
            if (index < 0 || index >= tmpNavPoints.size()) return null;
            NavPoint navPoint = tmpNavPoints.get(index);
            return navPoint.ChapterId;
        }
        else {
            if (mSpine != null && mSpine.size() > 0) {
                if (index < 0 || index >= mSpine.size()) return null;
                NavPoint navPoint = mSpine.get(index);
                return navPoint.ChapterId;
            }
            else if (mToc != null && mToc.size() > 0) {
                if (index < 0 || index >= mToc.size()) return null;
                NavPoint navPoint = mToc.get(index);
                return navPoint.ChapterId;
            }
            else {
                return null;
            }
        }
    }
    
    /**
     * 获取索引
     * @param idref
     * @return
     */
    @Deprecated
    public int getIndex(String idref) {
        // Inverse of getIdref: a linear scan of the active list for a ChapterId that matches
        // ignoring case, giving -1 when the list is empty or nothing matches, including for a null
        // idref.
        if (mTocOnly) {
            List<NavPoint> tmpNavPoints = mbisSubscribed ? mToc : mReviewToc;
            if (tmpNavPoints != null) {
                if (tmpNavPoints.size() <= 0) return -1;
                for (int i = 0; i < tmpNavPoints.size(); i++) {
                    NavPoint navPoint = tmpNavPoints.get(i);
                    if (navPoint.ChapterId.equalsIgnoreCase(idref))
                        return i;
                }                
            }
            return -1;
        }
        else {
            if (mSpine != null && mSpine.size() > 0) {
                for (int i = 0; i < mSpine.size(); i++) {
                    NavPoint navPoint = mSpine.get(i);
                    if (navPoint.ChapterId.equalsIgnoreCase(idref))
                        return i;
                }
                return -1;
            }
            else if (mToc != null && mToc.size() > 0) {
                for (int i = 0; i < mToc.size(); i++) {
                    NavPoint navPoint = mToc.get(i);
                    if (navPoint.ChapterId.equalsIgnoreCase(idref))
                        return i;
                }
                return -1;
            }    
            else {
                return -1;
            }
        }
    }

    /**
     * 计算全文本的进度百分比
     * @param curIndex
     * @param curId
     * @param curPercentage
     * @return
     */
    public float calcWholePercentage(int curIndex, String curId, float curPercentage) {

        // Adds the chapter's share of the book to the value passed in: with 10 chapters, index 2
        // and curPercentage 0.05, the result is 0.05 + 2/10 = 0.25. With no chapters,
        // curPercentage comes back unchanged.
        if (getChapterSize() != 0) {
            // 如果未传索引进来，则暂用该章id计算对应的索引
            if (curIndex < 0)
                curIndex = getIndex(curId);
            float wholePercentage = curPercentage + curIndex / (float)getChapterSize(); 
            return wholePercentage;
        }
        return curPercentage;
    }
    
    /**
     * 根据idref获取NavPoint的ContentHref
     * @param idref
     * @return
     */
    @Deprecated
    public String getHrefByIdref(String idref) {
        // Toc entries have any '#fragment' cut off, so "ch1.html#s2" becomes "ch1.html", while
        // spine hrefs come back as stored; no match gives null.
        if (idref == null) return null;
        
        if (mTocOnly) {
            List<NavPoint> tmpNavPoints = mbisSubscribed ? mToc : mReviewToc;
            if (tmpNavPoints == null) return null;
            if (tmpNavPoints != null && tmpNavPoints.size() <= 0) return null;
            for (int i = 0; i < tmpNavPoints.size(); i++) {
                NavPoint navPoint = tmpNavPoints.get(i);
                // Calling equalsIgnoreCase on the null-checked idref means an entry with a null
                // ChapterId simply fails to match.
                if (idref.equalsIgnoreCase(navPoint.ChapterId)) {
                    String curId = navPoint.ContentHRef;
                    int index = curId.indexOf('#');
                    if (index != -1)
                        curId = curId.substring(0, index);
                    return curId;
                }
            }
        }
        else {
            if (mSpine != null && mSpine.size() > 0) {
                for (int i = 0; i < mSpine.size(); i++) {
                    NavPoint navPoint = mSpine.get(i);
                    if (idref.equalsIgnoreCase(navPoint.ChapterId))
                        return navPoint.ContentHRef;
                }
                return null;
            }
            else if (mToc != null && mToc.size() > 0) {
                for (int i = 0; i < mToc.size(); i++) {
                    NavPoint navPoint = mToc.get(i);
                    if (idref.equalsIgnoreCase(navPoint.ChapterId)) {
                        String curId = navPoint.ContentHRef;
                        int index = curId.indexOf('#');
                        if (index != -1)
                            curId = curId.substring(0, index);
                        return curId;                        
                    }
                }
                return null;
            }    
        }
                
        return null;
    }
    
    @Deprecated
    public String getWholePath(String idref) {
        // Builds a full path: toc hrefs lose their fragment and get mTocPathPreFix in front, while
        // spine hrefs are kept whole and get mFilePreFix, so each list is joined to its own base
        // path.
        if (idref == null) return null;
        
        if (mTocOnly) {
            List<NavPoint> tmpNavPoints = mbisSubscribed ? mToc : mReviewToc;
            if (tmpNavPoints == null) return null;
            if (tmpNavPoints != null && tmpNavPoints.size() <= 0) return null;
            for (int i = 0; i < tmpNavPoints.size(); i++) {
                NavPoint navPoint = tmpNavPoints.get(i);
                if (idref.equalsIgnoreCase(navPoint.ChapterId)) {
                    String curId = navPoint.ContentHRef;

                    int index = curId.indexOf('#');
                    if (index != -1)
                        curId = curId.substring(0, index);

                    return mTocPathPreFix + curId;
                }
            }
        }
        else {
            if (mSpine != null && mSpine.size() > 0) {
                for (int i = 0; i < mSpine.size(); i++) {
                    NavPoint navPoint = mSpine.get(i);
                    if (idref.equalsIgnoreCase(navPoint.ChapterId))
                        return mFilePreFix + navPoint.ContentHRef;
                }
                return null;
            }
            else if (mToc != null && mToc.size() > 0) {
                for (int i = 0; i < mToc.size(); i++) {
                    NavPoint navPoint = mToc.get(i);
                    if (idref.equalsIgnoreCase(navPoint.ChapterId)) {
                        String curId = navPoint.ContentHRef;

                        int index = curId.indexOf('#');
                        if (index != -1)
                            curId = curId.substring(0, index);

                        return mTocPathPreFix + curId;
                    }
                }
                return null;
            }    
        }
                
        return null;
    }
    
    /**
     * 根据idref获取NavPoint
     * @param idref
     * @return
     */
    @Deprecated
    public NavPoint getNavPoint(String idref) {
        // Returns the list's own NavPoint object for the first case-insensitive ChapterId match in
        // the active list, or null.
        if (idref == null) return null;
        
        if (mTocOnly) {
            List<NavPoint> tmpNavPoints = mbisSubscribed ? mToc : mReviewToc;
            if (tmpNavPoints == null) return null;
            if (tmpNavPoints != null && tmpNavPoints.size() <= 0) return null;
            for (int i = 0; i < tmpNavPoints.size(); i++) {
                NavPoint navPoint = tmpNavPoints.get(i);
                if (idref.equalsIgnoreCase(navPoint.ChapterId))
                    return navPoint;
            }
        }
        else {
            if (mSpine != null && mSpine.size() > 0) {
                for (int i = 0; i < mSpine.size(); i++) {
                    NavPoint navPoint = mSpine.get(i);
                    if (idref.equalsIgnoreCase(navPoint.ChapterId))
                        return navPoint;
                }
                return null;
            }
            else if (mToc != null && mToc.size() > 0) {
                for (int i = 0; i < mToc.size(); i++) {
                    NavPoint navPoint = mToc.get(i);
                    if (idref.equalsIgnoreCase(navPoint.ChapterId))
                        return navPoint;
                }
                return null;
            }    
        }
        
        return null;
    }
    
    /**
     * 获取下一章节的idref
     * @param idref
     * @return
     */
    @Deprecated
    public String getNextIdref(String idref) {
        // In toc mode, neighbouring entries can point into the same file through different
        // fragments, so the scan skips each later entry whose fragment-stripped href equals the
        // current one. For hrefs "c1.html#a", "c1.html#b", "c2.html", asking from the first
        // returns the third entry's id. In spine mode the next entry is returned directly. The
        // last chapter, an unknown idref or a null idref gives null.
        if (idref != null) {
            if (mTocOnly) {
                List<NavPoint> tmpNavPoints = mbisSubscribed ? mToc : mReviewToc;
                if (tmpNavPoints == null) return null;
                if (tmpNavPoints != null && tmpNavPoints.size() <= 0) return null;
                for (int i = 0; i < tmpNavPoints.size(); i++) {
                    NavPoint navPoint = tmpNavPoints.get(i);
                    if (idref.equalsIgnoreCase(navPoint.ChapterId)) {        
                        String curId = navPoint.ContentHRef;
                        int index = curId.indexOf('#');
                        if (index != -1)
                            curId = curId.substring(0, index);

                        for (int j = i + 1; j < tmpNavPoints.size(); j++) {
                            NavPoint nextNavPoint = tmpNavPoints.get(j);
                            String nextId = nextNavPoint.ContentHRef;
                            index = nextId.indexOf('#');
                            if (index != -1)
                                nextId = nextId.substring(0, index);
                            if (!curId.equalsIgnoreCase(nextId)) {
                                return nextNavPoint.ChapterId;
                            }
                        }
                    }
                }
            }
            else {
                // The i < size - 1 test keeps a match on the last spine entry from reading past
                // the end, so that case returns null.
                if (mSpine != null && mSpine.size() > 0) {
                    for (int i = 0; i < mSpine.size(); i++) {
                        NavPoint navPoint = mSpine.get(i);
                        if (idref.equalsIgnoreCase(navPoint.ChapterId) && 
                            i < mSpine.size() - 1) {
                            NavPoint nextNavPoint = mSpine.get(i + 1);
                            return nextNavPoint.ChapterId;
                        }
                    }
                }
                else if (mToc != null && mToc.size() > 0) {
                    for (int i = 0; i < mToc.size(); i++) {
                        NavPoint navPoint = mToc.get(i);
                        if (idref.equalsIgnoreCase(navPoint.ChapterId)) {        
                            String curId = navPoint.ContentHRef;
                            int index = curId.indexOf('#');
                            if (index != -1)
                                curId = curId.substring(0, index);

                            for (int j = i + 1; j < mToc.size(); j++) {
                                NavPoint nextNavPoint = mToc.get(j);
                                String nextId = nextNavPoint.ContentHRef;
                                index = nextId.indexOf('#');
                                if (index != -1)
                                    nextId = nextId.substring(0, index);
                                if (!curId.equalsIgnoreCase(nextId)) {
                                    return nextNavPoint.ChapterId;
                                }
                            }
                        }
                    }
                }    
            }
        }
        
        return null;
    }
    
    /**
     * 获取从顶层到该章节的各级目录id，以逗号分隔
     * @param idref
     * @return
     */
    public String getWholeLevelTocId(String idref) {
        if (idref == null) return null;
        
        String path = "";
        // Only the toc lists are used, whatever mTocOnly says; a missing list gives "", and so
        // does an idref that is not found.
        List<NavPoint> tmpNavPoints = mbisSubscribed ? mToc : mReviewToc;
        if (tmpNavPoints == null) return path;
        for (int i = 0; i < tmpNavPoints.size(); i++) {
            NavPoint navPoint = tmpNavPoints.get(i);
            if (idref.equalsIgnoreCase(navPoint.ChapterId)) {
                path = navPoint.ChapterId;
                int curLevel = navPoint.Level;
                // Walks backwards adding each earlier entry with a smaller Level, the nearest
                // ancestor at each depth. With levels A0, B1, C2, D1, E2 and idref E, D (1 < 2)
                // and then A (0 < 1) are added while C and B are skipped, giving "A,D,E"; the walk
                // stops at level 0 or at the first entry.
                while(curLevel > 0 && i > 0) {
                    NavPoint tempNavPoint = tmpNavPoints.get(--i);
                    if (tempNavPoint.Level < curLevel) {
                        path = tempNavPoint.ChapterId + "," + path;
                        curLevel = tempNavPoint.Level;
                    }
                }
                // The backward walk has moved i, so the outer scan must stop here rather than
                // carry on from the changed index.
                break;
            }
        }
        return path;
    }
    
    public void setSubscribed(boolean boo) {
        mbisSubscribed = boo;
    }
    
    public boolean isSubscribed() {
        return mbisSubscribed;
    }
    
    public void setMimeType(MimeType type) {
        mMimeType = type;
    }
    
    public void setSubMimeType(MimeType type) {
        mSubMimeType = type;
    }
    
    public MimeType getMimeType() {
        return mMimeType;
    }
    
    public MimeType getSubMimeType() {
        return mSubMimeType;
    }
    
    /**
     * 设置图书的其他拓展类型
     * @param exttype
     */
    public void setExtType(String exttype) {
        mExtType = exttype;
    }
    
    public String getExtType() {
        return mExtType;
    }
    
    /**
     * 
     * 以本地文件重置当前阅读的书籍，并按文件扩展名设置类型。
     */
    public static void setBookModel(String path) {
        // A null or blank path leaves the model untouched. Otherwise the previous book is cleared,
        // the path is marked local and spine-first, and the first extension found anywhere in the
        // lowercased path sets the type, checked in the order epub, ydfz, umd, txt, doc: "a.docx"
        // becomes APP_DOC and "Notes.TXT" becomes TEXT_PLAIN. A path with none of these sets only
        // the sub type, to NULL.
        if (path != null && path.trim().length() != 0) {
            BookModel.Instance().reset();
            BookModel.Instance().setBookPath(path);
            BookModel.Instance().setLocalBook(true);
            BookModel.Instance().setTocOnly(false);
            // The lowercasing only affects the matching below; the stored book path keeps its
            // original case.
            path = path.toLowerCase();
            if (path.indexOf(".epub") != -1) {
                BookModel.Instance().setMimeType(MimeType.APP_EPUB);
            }
            else if (path.indexOf(".ydfz") != -1) {
                BookModel.Instance().setMimeType(MimeType.APP_YDFZIP);
            }
            else if (path.indexOf(".umd") != -1) {
                BookModel.Instance().setMimeType(MimeType.APP_UMD);
            }
            else if (path.indexOf(".txt") != -1) {
                BookModel.Instance().setMimeType(MimeType.TEXT_PLAIN);
            }
            else if (path.indexOf(".doc") != -1) {
                BookModel.Instance().setMimeType(MimeType.APP_DOC);
            }
            else {
                BookModel.Instance().setSubMimeType(MimeType.NULL);
            }
            // Set for every non-blank path, including one whose extension was not recognised.
            BookModel.Instance().setExtType(BookExtType.EXT_TYPE_LOCAL);
        }
    }
    
}

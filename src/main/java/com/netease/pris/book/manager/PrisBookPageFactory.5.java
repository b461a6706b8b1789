package com.netease.pris.book.manager;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import com.netease.pris.book.model.BookMark;
import com.netease.pris.book.model.PrisDoublePageInfo;
import com.netease.pris.book.model.PrisPageInfo;
import com.netease.pris.book.model.PrisTextChapter;
import com.netease.pris.book.model.PrisTextLine;
import com.netease.pris.book.model.PrisTextParagraph;
import com.netease.pris.book.model.PrisWordUnit;
import com.netease.pris.util.ManagerBook;

import java.io.IOException;
import java.util.List;

/**
 * Lays out and hit-tests reader pages. A portrait view uses only the left page of each
 * PrisDoublePageInfo; a landscape view shows both halves side by side. The current, previous and
 * next spreads are kept so page turns can draw a layout that was computed earlier.
 */
public class PrisBookPageFactory implements BookPageFactoryImpl
{
    private IParser mParser;
    
    private int mOrientation;
    private int mPageWidth;
    private int mPageHeight;
    private float mPageContentWidth;
    private float mPageContentHeight;
    
    private float mLeftPadding;
    private float mMiddlePadding;
    private float mBottomPadding;
    
    private Bitmap mSelectBitmap;
    private Rect mSelectBitmapRect;
    private boolean mSelectBitmapIsClip;
    private String mImageExplain;
    
    private String mCommentContent;
    private Rect mCommentRect;
    private Bitmap mCommentBitmap;
    
    private String mLinkAddress;
    
    private PrisDoublePageInfo mCurDoublePageInfo;
    private PrisDoublePageInfo mPreDoublePageInfo;
    private PrisDoublePageInfo mNextDoublePageInfo;
    
    /**
     * Builds a bookmark for the top line of the current left page without storing it. Returns null
     * when the current spread is invalid.
     */
    @Override
    public BookMark getBookMark()
    {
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
            // Mark text is only taken from paragraphs that are not of type 10 and have content.
            // Otherwise it is the empty string.
            if (tp.getType() != 10 && tp.getContent() != null)
            {               
                StringBuffer markStringBuffer = new StringBuffer();               
                // The range is inclusive of mEnd. Only type 0 units add their word to the text.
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
            // Stores only the in-chapter fraction divided by the chapter count; the chapter index
            // is not added as it is in getPercentage(PrisPageInfo).
            bookMark.mPercentage = mCurDoublePageInfo.mLeftPage.getPercentage() / mParser.getChapterSize();            
        }
        
        return bookMark;
    }
    
    /**
     * Stores a bookmark only when the current left page is valid and of type 0. Returns what
     * ManagerBook.addBookMark reports, or false when nothing is stored.
     */
    @Override
    public boolean addBookMark()
    {
        boolean ret = false;

        if (mOrientation != Configuration.ORIENTATION_LANDSCAPE)
        {
            if (mCurDoublePageInfo.isValid() && mCurDoublePageInfo.mLeftPage.getType() == 0)
            {
                BookMark bookMark = new BookMark();
                
                // In portrait the chapter id and index come from the left page's top chapter.
                // Landscape reads them through the double-page info instead.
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
    
    /**
     * Hit-tests a tap on the current page or spread. It returns 1 for an image, 2 for a link and 0
     * for a comment marker, and -1 when nothing is hit. On a hit it stores the matching details,
     * which the getters below return.
     */
    @Override
    public int checkClickCommentOrPicture(float x, float y)
    {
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
            // Called before any line's mTop, mHeight or mWordGap is read below. The hit boxes use
            // the values as they are after this call.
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
                   
                    // An image page is centered on the whole page, using mPageWidth and
                    // mPageHeight, even in landscape. Other images are centered within the text
                    // column, and their bottom is cut at mPageHeight - mBottomPadding.
                    if (tp.isImagePage())
                    {
                        left = (mPageWidth - tl.mActualImageWidth) / 2.0F;
                        right =left + tl.mActualImageWidth;
                        top = (mPageHeight - tl.mActualImageHeight) / 2.0F;
                        bottom = top + tl.mActualImageHeight;
                    }
                    else
                    {
                        // The image is centered in the column. With content width 480, image width
                        // 300, mLeft 0 and offset 40, left = 40 + 90 = 130.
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

                // Each unit of type 0, 1 or 2 advances x by its width plus the line's word gap, so
                // a unit's box starts after all earlier units on the line. Units of any other type
                // do not advance x.
                float unitX = xoffset + tl.mLeft;
                count = tp.getWordUnitCount();
                // The j < count bound stops the scan when mEnd points past the paragraph's last
                // unit.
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
                            // The comment box is centered vertically on the line using the comment
                            // bitmap's height. With a top of 100, a line height of 40 and a bitmap
                            // of 24, the box spans 108 to 132. This needs mCommentBitmap to be
                            // set.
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
            
            // In landscape the tap's x picks the half. The right page's text starts at half the
            // width plus the middle padding. mPageWidth / 2 is integer division: a width of 1081
            // gives 540.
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
            // Each half gets the content width minus both middle paddings, split in two. With a
            // content width of 1000 and padding 20 this is (1000 - 40) / 2 = 480.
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
    
    /**
     * Clears only the hit data. mCommentBitmap is kept, because hit-testing uses its height to
     * place the comment box.
     */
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
    
    /**
     * Resets every field set by an image hit, so the getters below return null or false until the
     * next image hit.
     */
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
    
    /**
     * Whole-book fraction: chapter index over chapter count, plus the in-chapter fraction scaled
     * by the same count. For chapter 2 of 10 at 0.5 through the chapter: 0.2 + 0.05 = 0.25. A null
     * pi means the current left page; an invalid page gives 0.
     */
    public float getPercentage(PrisPageInfo pi)
    {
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
    
    /**
     * Same formula as above, but the position is given as a chapter, paragraph and word rather
     * than a page.
     */
    public float getPercentage(PrisTextChapter tc, int paragraph, int word)
    {
        float ret = (float)tc.getChapterIndex() / mParser.getChapterSize();        
        
        ret += tc.getPercentage(paragraph, word) / mParser.getChapterSize();
        
        return ret;
    }
    
    @Override
    public boolean isFirstPage()
    {
        // An invalid spread counts as the first page, so backward navigation reports the book's
        // start.
        return !mCurDoublePageInfo.isValid() || (mCurDoublePageInfo.getLeftTopChapterIndex() == 0
                && mCurDoublePageInfo.isFirstPage());
    }
    
    @Override
    public boolean isLastPage()
    {
        // Starts at true, so an invalid spread counts as the last page.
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
                // In landscape a missing right page also means the book's end. Otherwise the right
                // page must lie in the last chapter and the spread must be that chapter's last.
                ret = (!mCurDoublePageInfo.mRightPage.isValid() || ((mCurDoublePageInfo.getRightTopChapterIndex() == mParser.getChapterSize() - 1)
                        && (mCurDoublePageInfo.isLastPage())));
            }
        }
        
        return ret;
    }
    
    private void getCurPage(PrisTextChapter tc, int paragraph, int word, boolean reLoad) throws IOException
    {
        if (mOrientation != Configuration.ORIENTATION_LANDSCAPE)
        {
            getPageInfo(tc, mCurDoublePageInfo.mLeftPage, paragraph, word, mPageContentHeight, mParser.getChapterType() == 0);
            
            // Both neighbour slots start as copies of the current page, so the next getPrePage
            // call sees them as equal and lays out a fresh previous page instead of drawing a
            // cached one.
            mPreDoublePageInfo.mLeftPage.assign(mCurDoublePageInfo.mLeftPage);
            mNextDoublePageInfo.mLeftPage.assign(mCurDoublePageInfo.mLeftPage);
            
            // Loads the chapters on either side of the page, by spine order, using the bottom
            // chapter for the next one and the top chapter for the previous one.
            loadChapter(mParser.getNextSpineNavPoint(mCurDoublePageInfo.mLeftPage.getBottomTc().getChapterIndex()), reLoad, true);
            loadChapter(mParser.getPreSpineNavPoint(mCurDoublePageInfo.mLeftPage.getTopTc().getChapterIndex()), reLoad, true);
        }
        else
        {           
            getPageInfo(tc, mCurDoublePageInfo.mLeftPage, paragraph, word, mPageContentHeight, mParser.getChapterType() == 0);
            
            PrisTextChapter bottomTc = mCurDoublePageInfo.mLeftPage.getBottomTc();
            // The right page begins on the line after the left page's bottom line. If the left
            // page ends its chapter, the right page starts at the next chapter instead.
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
                // With no next chapter the right page is reset, and isLastPage then treats the
                // spread as the end of the book.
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
            
            // Copying the current spread into the previous and next slots marks them as not yet
            // laid out: getPrePage only reuses mPreDoublePageInfo when it differs from the current
            // spread, and lays out a fresh one when they are equal.
            mPreDoublePageInfo.assign(mCurDoublePageInfo);
            mNextDoublePageInfo.assign(mCurDoublePageInfo);
            
            loadChapter(mParser.getNextSpineNavPoint(mCurDoublePageInfo.getRightTopChapterIndex()), reLoad, true);
            loadChapter(mParser.getPreSpineNavPoint(mCurDoublePageInfo.getLeftTopChapterIndex()), reLoad, true);
        }        
    }
    
    @Override
    public boolean getPrePage(Canvas canvas)
    {
        boolean ret = false;
        
        if (mOrientation != Configuration.ORIENTATION_LANDSCAPE)
        {
            // A previous page that differs from the current one was laid out earlier and is only
            // drawn. An equal one means nothing has been laid out yet, so it is computed below.
            if (!mPreDoublePageInfo.mLeftPage.equals(mCurDoublePageInfo.mLeftPage))
            {
                if (canvas != null)
                {
                    onDraw(canvas, mPreDoublePageInfo.mLeftPage, mPreDoublePageInfo);
                }            
            }
            else
            {
                PrisTextChapter tc = mCurDoublePageInfo.mLeftPage.getTopTc();
                int paragraph = mCurDoublePageInfo.mLeftPage.getTopLine().mParagraph;
                int line = mCurDoublePageInfo.mLeftPage.getTopLine().mIndex;
                
                // On a chapter's first page the step back crosses into the previous chapter's last
                // line. The method returns false without drawing when no earlier chapter loads.
                if (mCurDoublePageInfo.mLeftPage.isFirstPage())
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
                
                // getPrePageInfo receives the last line that comes before the current page. Its
                // result fills the previous slot that the next comparison checks.
                getPrePageInfo(tc, mPreDoublePageInfo.mLeftPage, paragraph, line, mPageContentHeight, mParser.getChapterType() == 0);
                
                if (canvas != null)
                {
                    onDraw(canvas, mPreDoublePageInfo.mLeftPage, mPreDoublePageInfo);
                }
            }
            
            loadChapter(mParser.getPreSpineNavPoint(mPreDoublePageInfo.mLeftPage.getTopTc().getChapterIndex()), false, true);
            
            ret = true;
        }
        else
        {
            // Same cache rule as portrait, but the whole spread is compared, so both halves must
            // match before a new layout is done.
            if (!mPreDoublePageInfo.equals(mCurDoublePageInfo))
            {
                if (canvas != null)
                {
                    onDraw(canvas, mPreDoublePageInfo);
                }            
            }
            else
            {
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
                
                // The previous spread is built right page first: it must end just before the
                // current left page. The left page is then derived from it.
                getPrePageInfo(tc, mPreDoublePageInfo.mRightPage, paragraph, line, mPageContentHeight, mParser.getChapterType() == 0);
                
                // The left half is cleared so the isValid check below tells whether the
                // first-chapter branch already filled it.
                mPreDoublePageInfo.mLeftPage.reset();
                
                pi = mPreDoublePageInfo.mRightPage;
                
            	tc = pi.getTopTc();
                paragraph = pi.getTopLine().mParagraph;
                line = pi.getTopLine().mIndex;
                
                // From the top of the new right page, steps back one more line to find where the
                // left page ends.
                if (pi.isFirstPage())
                {
                    tc = loadChapter(mParser.getPreSpineNavPoint(tc.getChapterIndex()), false, false);
                    // With no earlier chapter, the left page is laid out from the start of the
                    // right page's chapter. Because it is then valid, the backward layout below is
                    // skipped.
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
               
                // The two halves can overlap, for example when the left page was laid out from
                // paragraph 0 at the book's start. The right page is then rebuilt to begin on the
                // line after the left page's bottom line.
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
            
            // After a backward turn, the chapter before the new left page is loaded so the next
            // backward turn can reach it.
            loadChapter(mParser.getPreSpineNavPoint(mPreDoublePageInfo.getLeftTopChapterIndex()), false, true);
            
            ret = true; 
        }
        
        return ret;
    }   
}

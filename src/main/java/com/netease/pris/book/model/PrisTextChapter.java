/*
 * One chapter of a book: its paragraphs in order, a running total of word units, its bookmarks and
 * two HTMLCssSet objects. Paragraphs are appended with addParagraph, which numbers them and adds
 * to the total. Line lookups convert between a chapter-wide line number and a (paragraph, line)
 * pair by summing line counts paragraph by paragraph. A percentage is the number of word units
 * before a position divided by that total. Bookmarks get their unit indexes resolved when they are
 * added here.
 */
package com.netease.pris.book.model;

import android.util.Log;

import com.netease.pris.book.formats.html.HTMLCssSet;

import java.util.ArrayList;
import java.util.List;

public class PrisTextChapter
    
{
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_CHARGE = 1;
    public static final int TYPE_ERROR = 2;
    public static final int TYPE_LOCAL_ERROR = 3;
    public static final int TYPE_TITLE_PAGE = 4;
    // 0:正常 1:收费 
    private int mType = TYPE_NORMAL;
    
    // 章节id
    private String mChapterId;
    
    // 章节索引
    private int mChapterIndex;
    
    // 总字数
    private int mWordNum = 0;
    
    // 段落数据
    private List<PrisTextParagraph> mParagraph = new ArrayList<PrisTextParagraph>();
    
    // 章节内的书签数据
    private List<BookTag> mBookTags = new ArrayList<BookTag>();
    private HTMLCssSet mHTMLCssSet = new HTMLCssSet();
    private HTMLCssSet mLinkCssSet = new HTMLCssSet();
    
    public PrisTextChapter()
    {
        
    }
    
    /**
     * Each paragraph is recycled before the list is cleared; bookmarks are dropped as well.
     */
    public void recycle()
    {
        for (PrisTextParagraph tp : mParagraph)
        {
            tp.recycle();
        }
        mParagraph.clear();
        mBookTags.clear();
    }
    
    /**
     * 设置章节类型
     * @param type
     */
    public void setType(int type)
    {
         mType = type;
    }
    
    public int getType()
    {
        return mType;
    }
    
    /**
     * 设置章节ID
     * @param chapterId
     */
    public void setChapterId(String chapterId)
    {
        mChapterId = chapterId;
    }
    
    /**
     * 获取章节id
     * @return
     */
    public String getChapterId()
    {
        return mChapterId;
    }
    
    /**
     * 设置章节索引
     * @param index
     */
    public void setChapterIndex(int index)
    {
        mChapterIndex = index;
    }
    
    /**
     * 获取章节索引
     * @return
     */
    public int getChapterIndex()
    {
        return mChapterIndex;
    }
    
    /**
     * 段落数目
     * 
     * @return
     */
    public int getParagraphCount()
    {
        return mParagraph.size();
    }
    
    /**
     * 根据段落索引获取段落
     * 
     * @param paragraphIndex
     * @return
     */
    public PrisTextParagraph getParagraph(int paragraphIndex)
    {
        // An out-of-range index gives null instead of an exception, so callers that read from the
        // result must check it.
        return ( paragraphIndex < 0 || paragraphIndex >= mParagraph.size() )? null : mParagraph.get(paragraphIndex);
    }
    
    public int getParagraphIndexByLabelLink(String labelLink)
    {
    	// Returns the first paragraph whose label link equals labelLink, ignoring case, or 0 when
    	// none does, which cannot be told apart from a match on paragraph 0; labelLink must be
    	// non-null.
    	int index = 0;
    	for ( int i = 0; i < mParagraph .size(); i++ )
    	{
    		PrisTextParagraph tp = mParagraph.get(i);
    		if (tp.getLabelLink()!=null) {
    		    Log.d("viz", tp.getLabelLink());
            }
    		if (labelLink.equalsIgnoreCase(tp.getLabelLink()))
    		{
    			index = i;
    			break;
    		}
    	}
    	
    	return index;
    }
    
    /**
     * 添加一段
     * @param pa
     */
    public void addParagraph(PrisTextParagraph pa)
    {
        // The index is taken from the list size before the add, so indexes run 0, 1, 2 in order.
        // Example: paragraphs of 12 and 30 units get indexes 0 and 1, and mWordNum becomes 42.
        pa.mIndex = mParagraph.size();
        mParagraph.add(pa);
        mWordNum += pa.getWordUnitCount();
    }
    /**
     * 添加篇章书签，并计算书签起止的字单元索引
     * @param bt
     */
    public void addBookTag(BookTag bt)
    {
    	// When the tag begins or ends in this chapter, its word index is converted to a unit
    	// position: the first unit with mType 0 whose mWordIndex matches. The referenced paragraph
    	// must exist. If no unit matches, the old mUnitBegin/mUnitEnd stays. The tag is stored
    	// even when neither end lies here.
    	int m;
        if (bt.mBeginChapterIndex == mChapterIndex) {
            PrisTextParagraph p = getParagraph(bt.mBeginParagraph);
            m = p.getWordUnitCount();
            for (int i = 0; i < m; i++) {
                PrisWordUnit wu = p.getWordUnit(i);
                if (wu.mType == 0 &&
                    wu.mWordIndex == bt.mBeginWord) {
                    bt.mUnitBegin = i;
                    break;
                }
            }
        }
        if (bt.mEndChapterIndex == mChapterIndex) {
            PrisTextParagraph p = getParagraph(bt.mEndParagraph);
            m = p.getWordUnitCount();
            for (int i = 0; i < m; i++) {
                PrisWordUnit wu = p.getWordUnit(i);
                if (wu.mType == 0 &&
                    wu.mWordIndex == bt.mEndWord) {
                    bt.mUnitEnd = i;
                    break;
                }
            }
        }
        mBookTags.add(bt);
    }
    
    /**
     * 篇章内总字数
     * 
     * @return
     */
    public int getTextChapterWordNum()
    {
        return mWordNum;
    }
    
    /**
     * 段落内总字数
     * @param pa
     * @return
     */
    public int getParagraphWordNum(int pa)
    {
        // The paragraph must exist, since getParagraph returns null for a bad index.
        PrisTextParagraph paragraph = getParagraph(pa);
        return paragraph.getWordNum();
    }
    
    /**
     * 篇章总行数
     * @return
     */
    public int getLineNumber()
    {
        int number = 0;
        for ( PrisTextParagraph tp : mParagraph )
        {
            number += tp.getLineCount();
        }
        
        return number;
    }
    
    /**
     * 取指定总索引的行
     * @param lineIndex    行索引
     * 
     * @return
     */
    public PrisTextLine getTextLine(int lineIndex)
    {
        int lineNum = 0;
        for ( PrisTextParagraph tp : mParagraph )
        {
            if ( tp.getLineCount()+lineNum > lineIndex )
            {
                return tp.getLine(lineIndex-lineNum);
            }
            
            lineNum += tp.getLineCount();
        }
        
        return null;
    }
    
    /**
     * 取行在本章中的索引
     * @param tl
     * @return
     */
    public int getLineIndex(TextLine tl)
    {
        int lineNum = 0;
        
        for ( int i = 0; i < tl.mParagraph; i++ )
        {
            PrisTextParagraph tp = getParagraph(i);
            lineNum += tp.getLineCount();
        }
        
        return lineNum + tl.mIndex;
    }
    
    /**
     * 返回所有书签
     * @return
     */
    public List<BookTag> getBookTags()
    {
        // Returns the live list, so changes made through it affect this chapter.
        return mBookTags;
    }
    
    /**
     * 删除指定书签
     * @param bt
     */
    public void delBookTag(BookTag bt)
    {
       mBookTags.remove(bt);
    }
    
    public void clearBookTags()
    {
    	mBookTags.clear();
    }
    
    /**
     * 当前处于本章的百分比
     * @param p
     * @param u
     * @return
     */
    public float getPercentage(int p, int u)
    {
        // Units of the whole paragraphs before p are added to u and divided by mWordNum. Example:
        // paragraphs of 12 and 30 units with p=1 and u=9 give 21/42 = 0.5. p must not exceed the
        // paragraph count, and a chapter with no units gives 0.
        int prgCount = p;
        int wordNum = 0;
        
        for ( int i = 0; i < prgCount; i++ )
        {
            PrisTextParagraph tp = getParagraph(i);
            wordNum += tp.getWordUnitCount();
        }
        
        wordNum += u;
        
        return (mWordNum != 0) ? (float)wordNum/(float)mWordNum : 0;
    }
    
   public HTMLCssSet getHTMLCssSet()
    {
        return mHTMLCssSet;
    }
   
   public HTMLCssSet getLinkCssSet()
   {
       return mLinkCssSet;
   }
   
}

/*
 * Holds the lines of one laid-out page in top-to-bottom order and answers position, range and
 * bookmark questions about that page. Pages are built with addTopLine/addBottomLine or copied with
 * assign. Equality and intersection compare line objects by reference, because PrisTextLine does
 * not override equals. Each line reaches its PrisTextChapter through mTc, so chapter index,
 * percentage and bookmark work is handed to the chapters of the lines on the page, and one page
 * can span several chapters. getType, getTopLine, getBottomLine, getTopTc and getBottomTc call
 * getFirst/getLast without a guard, so callers must check isValid first.
 */
package com.netease.pris.book.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PrisPageInfo
{
    // 页面数据
    public LinkedList<PrisTextLine> mLineInfo = new LinkedList<PrisTextLine>();

    /**
     * <默认构造函数>
     */
    public PrisPageInfo()
    {

    }
    
    @Override
    public boolean equals(Object o)
    {
        boolean isEqual = false;
        // Lines between the first and the last are not compared, so two pages match when their
        // first and last lines are the same objects.
        if ( o != null && o instanceof PrisPageInfo )
        {
            PrisPageInfo info = (PrisPageInfo)o;
            if ( this == info )
            {
                isEqual = true;
            }
            else if ( mLineInfo.size() == 0 && info.mLineInfo.size() == 0 )
            {
                isEqual = true;
            }
            else if ( mLineInfo.size() > 0 && info.mLineInfo.size() > 0 
                    && mLineInfo.getFirst() == info.mLineInfo.getFirst() 
                    && mLineInfo.getLast() == info.mLineInfo.getLast() )
            {
                isEqual = true;
            }
        }
        
        return isEqual;
    }
    
    /**
     * 判断两页是否含有相同的行
     * 
     * @param o, 要比较的页面
     * 
     * @return true代表相交，false代表不相交
     */
    public boolean intersect(PrisPageInfo o)
    {
        boolean isIntersect = false;
        
        // o must be non-null, because its list is read before any check; a page with no lines
        // never intersects.
        if ( mLineInfo.size() == 0 || o.mLineInfo.size() == 0 )
        {
            return isIntersect;
        }
        
        for ( PrisTextLine tl : mLineInfo )
        {
            // contains falls back to Object identity, so lines count as shared only when they are
            // the same objects; the loop is quadratic in line count.
            if ( o.mLineInfo.contains(tl) )
            {
                isIntersect = true;
                break;
            }
        }
        
        return isIntersect;
    }
    

    /**
     * 拷贝o的内容
     * @param o
     */
    public boolean assign(PrisPageInfo o)
    {
        if ( o == null )
        {
            return false;
        }
        
        // The clear must come first, or o's lines would be appended after the old ones.
        mLineInfo.clear();
        mLineInfo.addAll(o.mLineInfo);
        return true;
    }

    public void reset()
    {
        mLineInfo.clear();
    }

    public boolean isValid()
    {
        return (mLineInfo.size() > 0);
    }

    /**
     * 本页是否与other为同一章节
     * 
     * @return
     */
    public boolean isSameChapter(PrisPageInfo o)
    {
        if ( o == null )
        {
            return false;
        }

        // The chapter indexes of both the first lines and the last lines must match; this page
        // must hold lines.
        return (o.isValid() && mLineInfo.getFirst().mTc.getChapterIndex() == o.mLineInfo.getFirst().mTc.getChapterIndex() 
                    && mLineInfo.getLast().mTc.getChapterIndex() == o.mLineInfo.getLast().mTc.getChapterIndex());
    }
    
    public int getType() {
        return mLineInfo.getFirst().mTc.getType();
    }

    /**
     * 添加页面顶部的一行数据
     * @param line
     */
    public void addTopLine(PrisTextLine line)
    {
        // Prepending keeps the list in top-first order when a page is laid out upward from a known
        // line.
        mLineInfo.addFirst(line);
    }

    /**
     * 添加页面底部的一行数据
     * @param line
     */
    public void addBottomLine(PrisTextLine line)
    {
        mLineInfo.addLast(line);
    }

    /**
     * 获取本页顶部第一行数据
     * @return
     */
    public PrisTextLine getTopLine()
    {
        return mLineInfo.getFirst();
    }

    /**
     * 获取本页底部最后一行数据
     * @return
     */
    public PrisTextLine getBottomLine()
    {
        return mLineInfo.getLast();
    }

    /**
     * 取本页顶端行所在章节
     * @return
     */
    public PrisTextChapter getTopTc()
    {
        return mLineInfo.getFirst().mTc;
    }
    
    /**
     * 取本页底端行所在章节
     * @return
     */
    public PrisTextChapter getBottomTc()
    {
        return mLineInfo.getLast().mTc;
    }
    
    /**
     * 本页是否为首页
     * @return
     */
    public boolean isFirstPage()
    {
        if ( mLineInfo.size() == 0 )
        {
            return true;
        }
        
        return (mLineInfo.getFirst().mParagraph == 0 && mLineInfo.getFirst().mIndex == 0);
    }
    
    /**
     * 本页是否为末页
     * @return
     */
    public boolean isLastPage()
    {
        if ( mLineInfo.size() == 0 )
        {
            return true;
        }
        else
        {
        	int lastparagraph = mLineInfo.getLast().mTc.getParagraphCount() - 1;
		    int lastline = mLineInfo.getLast().mTc.getParagraph(lastparagraph).getLineCount() - 1;
		    
		    return (mLineInfo.getLast().mParagraph == lastparagraph && mLineInfo.getLast().mIndex == lastline);
        }
    }
    
    /**
     * 获得本页行数据
     * @return
     */
    public List<PrisTextLine> getPageLines()
    {
        return mLineInfo;
    }
    
    /**
     * 获得本页指定行数据
     * @return
     */
    public PrisTextLine getTextLine(int index)
    {
        return mLineInfo.get(index);
    }
    
    /**
     * 获取指定段落和词单元的所在行的索引
     * @param paragraph
     * @param word
     * @return
     */
    public int getLineIndex(int paragraph, int word)
    {
        // The first line in the paragraph whose unit range mStart..mEnd (both inclusive) holds
        // word is returned; the chapter is not checked, so on a page spanning chapters the
        // earliest match wins. -1 means no match.
        int index = -1;
        List<PrisTextLine> lineList = getPageLines(); 
        
        for ( int i = 0; i < lineList.size(); i++ )
        {
            PrisTextLine tl = lineList.get(i);
            if ( tl.mParagraph == paragraph && tl.mStart <= word && tl.mEnd >= word )
            {
                index = i;
                break;
            }
        }
        
        return index;
    }
    
    /**
     * 获取指定行的索引
     * @param tl
     * @return
     */
    public int getLineIndex(PrisTextLine tl)
    {
        int index = -1;
        List<PrisTextLine> lineList = getPageLines(); 
        
        for ( int i = 0; i < lineList.size(); i++ )
        {
            PrisTextLine l = lineList.get(i);
            // The match is by reference, not by field values.
            if ( tl == l )
            {
                index = i;
                break;
            }
        }
        
        return index;
    }
    
    /**
     * 本页顶端章节所在百分比
     * @return
     */
    public float getPercentage()
    {
        if ( mLineInfo.size() == 0 )
        {
            return 0;
        }
        
        // The percentage is that of the top line's first unit within its own chapter, not within
        // the whole book.
        PrisTextLine tl = mLineInfo.getFirst();
        return tl.mTc.getPercentage(tl.mParagraph, tl.mStart);
    }

    /**
     * 根据书签获取所在百分比
     * 
     * @param bt
     * @return
     */
    public float getPercentage(BookTag bt)
    {
        float percent = 0;
        
        if ( mLineInfo.size() == 0 )
        {
            return percent;
        }
        
        PrisTextChapter tc = null;
        // The first line on this page from the bookmark's begin chapter supplies the chapter; if
        // there is none, 0 is returned.
        for ( PrisTextLine tl : mLineInfo )
        {
            if ( tl.mTc.getChapterIndex() == bt.mBeginChapterIndex )
            {
                tc = tl.mTc;
                break;
            }
        }
        
        if ( tc != null )
        {
            percent = tc.getPercentage(bt.mBeginParagraph, bt.mUnitBegin);
        }
        
        return percent;
    }
    
    /**
     * 获得本页的书签
     * @return
     */
    public List<BookTag> getBookTags()
    {
        // An empty page gives null, not an empty list, so callers such as findOldTag must test for
        // null.
        if ( mLineInfo.size() == 0)
        {
            return null;
        }
        
        List<BookTag> list = new ArrayList<BookTag>();
        PrisTextLine ttl = mLineInfo.getFirst();
        PrisTextLine btl = mLineInfo.getLast();
        PrisTextChapter tc = null;
        
        for ( PrisTextLine tl : mLineInfo )
        {
            // Each chapter's tag list is read only once, on the first line of that chapter's run;
            // this relies on lines of one chapter being adjacent.
            if ( tc == tl.mTc )
            {
                continue;
            }
            
            tc = tl.mTc;
            List<BookTag> tagList = tc.getBookTags();
            for ( BookTag bt : tagList )
            {   
                // Tags are skipped when they end before the top line in the top chapter, start
                // after the bottom line in the bottom chapter, or were already added from another
                // chapter. Example: a top line in paragraph 3 that starts at unit 10 skips a tag
                // ending at paragraph 3, unit 9, but keeps one ending at unit 10. Tags from
                // chapters in the middle are all kept.
                if ( (tc == ttl.mTc  
                        && bt.mEndChapterIndex == tc.getChapterIndex()
                        && (bt.mEndParagraph < ttl.mParagraph
                            || (bt.mEndParagraph == ttl.mParagraph && bt.mUnitEnd < ttl.mStart)))
                    || (tc == btl.mTc 
                        && bt.mBeginChapterIndex == tc.getChapterIndex()
                        && (bt.mBeginParagraph > btl.mParagraph 
                            || (bt.mBeginParagraph == btl.mParagraph && bt.mUnitBegin > btl.mEnd))) 
                    || list.contains(bt) )
                {
                    // 不在本页的，不处理
                    continue;
                }
                
                list.add(bt);
            }
             
        }
        
        return list;
    }
    
    /**
     * Returns the page lines that overlap the bookmark, from its begin (chapter, paragraph, unit)
     * to its end, both inclusive, or null for an empty page.
     */
    public List<PrisTextLine> getTextLines(BookTag bt)
    {
        if ( mLineInfo.size() == 0 )
        {
            return null;
        }
        
        List<PrisTextLine> tlList = new ArrayList<PrisTextLine>();
        for ( PrisTextLine tl : mLineInfo )
        {
            // A line is kept when its end is not before the tag's start and its start is not after
            // the tag's end. Example: for a tag in paragraph 4, units 5..20, a line covering units
            // 0..8 is kept and one covering 21..30 is dropped.
            if ( ( tl.mTc.getChapterIndex() > bt.mBeginChapterIndex
                    || (tl.mTc.getChapterIndex() == bt.mBeginChapterIndex && tl.mParagraph > bt.mBeginParagraph)
                    || (tl.mTc.getChapterIndex() == bt.mBeginChapterIndex && tl.mParagraph == bt.mBeginParagraph && tl.mEnd >= bt.mUnitBegin)  
                 )
                 && ( tl.mTc.getChapterIndex() < bt.mEndChapterIndex 
                         || (tl.mTc.getChapterIndex() == bt.mEndChapterIndex) && (tl.mParagraph < bt.mEndParagraph
                             || (tl.mParagraph == bt.mEndParagraph && tl.mStart <= bt.mUnitEnd))) )
            {
                tlList.add(tl);
            }
        }
        
        return tlList;
    }
    
    /**
     * 返回包含指定tag的页内tag， 
     * 
     * @param newTag
     * @return null 无包含
     */
    public BookTag findOldTag(BookTag newTag)
    {
        // Returns the first page tag for which oldTag.contain(newTag) is true, or null when the
        // page is empty or no tag qualifies.
        List<BookTag> oldTags = getBookTags();
        
        if (oldTags == null)
        {
            return null;
        }
        Iterator<BookTag> it = oldTags.iterator();
        BookTag oldTag = null;
        while (it.hasNext())
        {
            oldTag = it.next();
            if (oldTag.contain(newTag))
            {
                return oldTag;
            }
        }
       return null;
    }
    
    public List<BookTag> findIntersectTag(BookTag newTag)
    {
        List<BookTag> oldTags = getBookTags();
   
        if (oldTags == null)
        {
            return null;
        }
        List<BookTag> ret = new ArrayList<BookTag>();
        
        for (BookTag oldTag : oldTags)
        {
            if (oldTag.intersect(newTag))
            {
                ret.add(oldTag);
            }
        }
        
        // No match gives null rather than an empty list.
        if (ret.size() <= 0)
        {
            ret = null;
        }

        return ret;
    }
    
    /**
     * 删除指定书签
     * @param bt
     */
    public void delBookTag(BookTag bt)
    {
        // The bookmark is removed from every distinct chapter on this page whose index lies in its
        // begin..end chapter range; nothing happens for an empty page.
        if ( mLineInfo.size() == 0)
        {
            return;
        }
        
        PrisTextChapter tc = null;
        for ( PrisTextLine tl : mLineInfo )
        {
            if ( tc == tl.mTc )
            {
                continue;
            }
            
            tc = tl.mTc;
            if ( tc.getChapterIndex() < bt.mBeginChapterIndex 
                    || tc.getChapterIndex() > bt.mEndChapterIndex )
            {
                continue;
            }
            
            tc.delBookTag(bt);
        }
    }
    
    /**
     * 添加指定书签
     * @param bt
     */
    public void addBookTag(BookTag bt)
    {
    	// The bookmark is added to each distinct chapter on the page within its chapter range;
    	// each chapter resolves the unit indexes that fall inside it.
    	if ( mLineInfo.size() == 0)
        {
            return;
        }
        
        PrisTextChapter tc = null;
        for ( PrisTextLine tl : mLineInfo )
        {
            if ( tc == tl.mTc )
            {
                continue;
            }
            
            tc = tl.mTc;
            if ( tc.getChapterIndex() < bt.mBeginChapterIndex 
                    || tc.getChapterIndex() > bt.mEndChapterIndex )
            {
                continue;
            }
            
            tc.addBookTag(bt);
        }
    	
    }
    
    /**
     * 获取指定搜索所在行集合
     * @param ts
     * @return
     */
    public List<PrisTextLine> getTextLines(TextSearchInfo ts)
    {
        if ( mLineInfo.size() == 0 )
        {
            return null;
        }
        
        List<PrisTextLine> tlList = new ArrayList<PrisTextLine>();
        for ( PrisTextLine tl : mLineInfo )
        {
            // Keeps the lines in the search's chapter and paragraph whose unit range overlaps
            // mBeginWord..mEndWord, both inclusive; an empty page gives null.
            if ( tl.mTc.getChapterIndex() == ts.mChapterIndex && tl.mParagraph == ts.mParagraph
                    && tl.mEnd >= ts.mBeginWord
                    && tl.mStart <= ts.mEndWord )
            {
                tlList.add(tl);
            }
        }
        
        return tlList;

    }
    
    public String toString()
	{
	    // The check is needed because the format call reads the top and bottom lines, which would
	    // throw on an empty page.
	    if ( !isValid() )
	    {
	        return "PageInfo is empty!";
	    }
	    
	    return String.format("PageInfo is {topline:[chapter:(%s, %d); paragraph:%d; line:%d]; bottomline:[chapter:(%s, %d); paragraph:%d; line:%d]}", 
	    		getTopTc().getChapterId(), getTopTc().getChapterIndex(), getTopLine().mParagraph, getTopLine().mIndex, 
	    		getBottomTc().getChapterId(), getBottomTc().getChapterIndex(),
	    		getBottomLine().mParagraph, getBottomLine().mIndex);
	}
}

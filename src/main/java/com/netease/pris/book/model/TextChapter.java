/*
 * Holds a chapter's TextParagraph list, its BookTag list and two HTML CSS sets. It maps between
 * chapter-wide line numbers and per-paragraph lines. addParagraph numbers each paragraph and adds
 * its unit count to the chapter total, which getPercentage divides by. addBookTag converts a tag's
 * word indices into unit positions within this chapter. Line lookups walk the paragraphs in order
 * and sum their line counts, so they reflect whatever layout has been added.
 */
package com.netease.pris.book.model;

import com.netease.pris.book.formats.html.HTMLCssSet;

import java.util.ArrayList;
import java.util.List;

public class TextChapter {
    public static final int TYPE_NORMAL       = 0;
    public static final int TYPE_CHARGE       = 1;
    public static final int TYPE_ERROR        = 2;
    public static final int TYPE_LOCAL_ERROR  = 3;
    public static final int TYPE_TITLE_PAGE   = 4;
    
    /**
     * Holds one of the TYPE_ constants above.
     */
    private int mType = TYPE_NORMAL;
    
    private int mChapterIndex;
    private String mChapterId;
    /**
     * Sum of getWordUnitCount over the added paragraphs, which includes comment units, plus
     * anything passed to addWordNum.
     */
    private int mWordNum = 0;
    private List<TextParagraph> mParagraph = new ArrayList<TextParagraph>();
    private List<BookTag> mBookTags = new ArrayList<BookTag>();
    
    private HTMLCssSet mHTMLCssSet = new HTMLCssSet();
    private HTMLCssSet mLinkCssSet = new HTMLCssSet();
    
    public void recycle() {
        for (TextParagraph tp : mParagraph) {
            tp.recycle();
        }
        mParagraph.clear();
        mBookTags.clear();
    }

    public void setType(int type) {
        this.mType = type;
    }
    
    public int getType() {
        return mType;
    }
    
	public void setChapterId(String mChapterId) {
		this.mChapterId = mChapterId;
	}

	public String getChapterId() {
		return mChapterId;
	}

	public void setChapterIndex(int index) {
		this.mChapterIndex = index;
	}

	public int getChapterIndex() {
		return mChapterIndex;
	}

	public int getParagraphCount() {
		return mParagraph.size();
	}

	public TextParagraph getParagraph(int index) {
		return (index >= 0 && index < mParagraph.size()) ? mParagraph.get(index)
				: null;
	}

	/**
	 * Matches each paragraph's label link without regard to case and returns the first match. With
	 * no match it returns 0, so an unknown link lands on the first paragraph; link must be
	 * non-null.
	 */
	public int getParagraphIndexByLabelLink(String link) {
		for (int i = 0; i < mParagraph.size(); i++) {
			TextParagraph tp = mParagraph.get(i);
			if (link.equalsIgnoreCase(tp.getLabelLink())) {
				return i;
			}
		}
		return 0;
	}

	public void addParagraph(TextParagraph paragraph) {
		paragraph.mIndex = mParagraph.size();
		mParagraph.add(paragraph);
		mWordNum += paragraph.getWordUnitCount();
	}
	
	public void addWordNum(int wordNum) {
		mWordNum += wordNum;
	}
	
	/**
	 * For each end of the tag that lies in this chapter, scans that paragraph for the word unit
	 * whose mWordIndex equals the stored word and records its unit position. Comment units are
	 * skipped. With no match, mUnitBegin or mUnitEnd keeps its earlier value. The paragraph index
	 * must exist, and the tag is added in every case.
	 */
	public void addBookTag(BookTag bt) {
		{
			if(bt.mBeginChapterIndex == mChapterIndex) {
				TextParagraph textParagraph = getParagraph(bt.mBeginParagraph);
				
				int count = textParagraph.getWordUnitCount();
				for (int j = 0; j < count; j++) {
					WordUnit wordUnit = textParagraph.getWordUnit(j);
					if (wordUnit.mIsWord && wordUnit.mWordIndex == bt.mBeginWord) {
						bt.mUnitBegin = j;
						break;
					}
				}
			}
			
			if(bt.mEndChapterIndex == mChapterIndex) {
				TextParagraph textParagraph = getParagraph(bt.mEndParagraph);
				
				int count = textParagraph.getWordUnitCount();
				for (int j = 0; j < count; j++) {
					WordUnit wordUnit = textParagraph.getWordUnit(j);
					if (wordUnit.mIsWord && wordUnit.mWordIndex == bt.mEndWord) {
						bt.mUnitEnd = j;
						break;
					}
				}
			}
		}
		mBookTags.add(bt);
	}
	
    public int getTextChapterWordNum(){
    	return mWordNum;
    }
    
    public int getParagraphWordNum(int paragraph){
    	return getParagraph(paragraph).getWordNum();
    }
    
	public int getLineNumber() {
		int lines = 0 ;
		for (TextParagraph tp : mParagraph) {
			lines += tp.getLineCount();
		}
		return lines;
	}

	public TextLine getTextLine(int line) {
		int lines = 0 ;
		for (TextParagraph tp : mParagraph) {
			if (tp.getLineCount() + lines > line) {
				return tp.getLine(line - lines);
			} else {
				lines += tp.getLineCount();
			}
		}
		return null;
	}
	
	/**
	 * Inverse of getTextLine: adds the line counts of all earlier paragraphs to the line's own
	 * index.
	 */
	public int getLineIndex(TextLine tl) {
		int lines = 0 ;
		for (int i = 0; i < tl.mParagraph; ++ i) {
			TextParagraph tp = getParagraph(i);
			lines += tp.getLineCount();
		}
		return lines + tl.mIndex;
	}

	public List<BookTag> getBookTags() {
		return mBookTags;
	}
	
	public void delBookTag(BookTag bt) {
		mBookTags.remove(bt);
	}
	
	public void clearBookTags() {
		mBookTags.clear();
	}
	
	/**
	 * Fraction of the chapter's units that lie before the position: with paragraphs of 10 and 20
	 * units (30 in total), paragraph 1, word 5 gives (10+5)/30 = 0.5. An empty chapter gives 0.
	 */
	public float getPercentage(int paragraph, int word){
	    int wordNum=0;
        for(int i=0;i<paragraph-0;i++){
            wordNum+=getParagraph(i).getWordUnitCount();
        }
        wordNum+=word;
		return mWordNum!=0 ? wordNum*1.0f/mWordNum:0;
	}
	
	public HTMLCssSet getHTMLCssSet() {
		return mHTMLCssSet;
	}

	public HTMLCssSet getLinkCssSet() {
		return mLinkCssSet;
	}
}

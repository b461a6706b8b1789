/*
 * Paragraph whose text is set as one string. setContent trims leading and trailing ASCII and
 * ideographic spaces and builds one WordUnit per remaining character. addCommentIndexs then
 * splices comment marker units in at given positions. Lines, a softly held bitmap, links and a
 * single style are attached separately. recycle drops the text, lines and bitmap but keeps the
 * units.
 */
package com.netease.pris.book.model;

import android.graphics.Bitmap;

import com.netease.pris.book.formats.html.CssStyle;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class TextParagraph {

	private int mWordNum;
	private String mContent;
	
	/**
	 * Created by setContent, which the constructor calls.
	 */
	private Vector<WordUnit> mWordUnits;
	/**
	 * Stays null until addCommentIndexs runs.
	 */
	private Vector<String> mCommentContents;
	
	private CssStyle mCssStyle = new CssStyle((byte) 0);
	
    public int mIndex;
    
    private boolean mIsClip;
	
    private byte mType;
    private SoftReference<Bitmap> mBitmapRef;
    private String mImgHref;//for html image href
    
    private boolean mIsImagePage;
    
    private String mControlLink;
    private String mLabelLink;

    private List<TextLine> mLines;

	public TextParagraph(String content) {
		setContent(content);
		mLines = new ArrayList<TextLine>();
		
		mType = 0;
		mBitmapRef = null;
		mImgHref = null;
		mControlLink = null;
		mLabelLink = null;
	}

	/**
	 * mContent becomes null while the units remain, so afterwards getContent returns null but
	 * getParagraphWord still works.
	 */
	public void recycle() {
		if (mBitmapRef != null && mBitmapRef.get() != null) {
			mBitmapRef.get().recycle();
		}
		mBitmapRef = null;
		mLines.clear();
		mContent = null;
	}
	
	public void setType(byte type) {
		mType = type;
	}

	public byte getType() {
		return mType;
	}

	public void setIsImagePage(boolean isImagePage) {
        mIsImagePage = isImagePage;
    }

    public boolean isImagePage() {
        return mIsImagePage;
    }

    public void setImageHref(String href){
        mImgHref=href;
    }
    
    public String getImageHref(){
        return mImgHref;
    }
    
	public void setControlLink(String link) {
		mControlLink = link;
	}

	public String getControlLink() {
		return mControlLink;
	}
	
	public void setLabelLink(String link) {
		mLabelLink = link;
	}
	
	public String getLabelLink() {
		return mLabelLink;
	}

	public void setBitmap(Bitmap img) {
		if (mBitmapRef != null && mBitmapRef.get() != null) {
			mBitmapRef.get().recycle();
		}
		mBitmapRef = null;
		if (img != null) {
			mBitmapRef = new SoftReference<Bitmap>(img);
		}
	}

	public Bitmap getBitmap() {
		return mBitmapRef != null ? mBitmapRef.get() : null;
	}
	
	public void addLine(TextLine line) {
	    line.mIndex = mLines.size();
	    mLines.add(line);
	}

	public void clearLine() {
		mLines.clear();
	}
	
	public String getContent() {
		return mContent;
	}

	/**
	 * Trimming " ab " (with U+3000 first) leaves i at 2 and j at 3, giving "ab". Input made only
	 * of spaces ends with i past j, so mContent is null, not empty. Units are rebuilt with indices
	 * 0 to n-1, discarding any comment units added earlier.
	 */
	public void setContent(String content) {
		if (content != null) {
			mContent = null;
			int i = 0;
			while (i < content.length()) {
				if (content.charAt(i) == '\u3000' || content.charAt(i) == ' ') {
					++ i;
				} else {
					break;
				}
			}
			int j = content.length() - 1;
			while (j > i) {
				if (content.charAt(j) == '\u3000' || content.charAt(j) == ' ') {
					-- j;
				} else {
					break;
				}
			}
			if (i <= j) {
				mContent = content.substring(i, j + 1);
			}
		} else {
			mContent = null;
		}
		mWordNum = mContent == null ? 0 : mContent.length();
		if (mWordUnits == null) {
			mWordUnits = new Vector<WordUnit>();
		} else {
			mWordUnits.removeAllElements();
		}
		for (int i = 0; i < mWordNum; i++) {
			WordUnit wordUnit = new WordUnit(true, mContent.charAt(i), i, -1);
			mWordUnits.add(wordUnit);
		}
	}
	
	public int getWordNum() {
		return mWordNum;
	}
	
	public int getLineCount() {
		return mLines.size();
	}

	public TextLine getLine(int index) {
		return (index >= 0 && index < mLines.size()) ? mLines.get(index) : null;
	}
	
	public void setCssStyle(CssStyle cssStyle) {
		mCssStyle = cssStyle;
	}

	public CssStyle getCssStyle() {
		return mCssStyle;
	}

	/**
	 * Walks from last to first so each insert leaves earlier positions unshifted. Positions
	 * therefore refer to the units before any insertion: units a, b, c with positions [1, 2]
	 * become a, C0, b, C1, c. Each comment's number is its place in commentIndexs, and the given
	 * contents replace any earlier list.
	 */
	public void addCommentIndexs(Vector<Integer> commentIndexs,Vector<String> commentContents){
		if(mWordUnits!=null){
			for(int i=commentIndexs.size()-1;i>=0;i--){
				WordUnit wordUnit=new WordUnit(
						false, 
						' ', 
						-1, 
						i);
				int index=commentIndexs.get(i);
				mWordUnits.insertElementAt(wordUnit, index);
			}
		}
		if(mCommentContents==null){
			mCommentContents=new Vector<String>();
			mCommentContents.addAll(commentContents);
		}else{
			mCommentContents.removeAllElements();
			mCommentContents.addAll(commentContents);
		}
	}
	
	public String getCommentContent(int commentIndex){
		return mCommentContents == null || mCommentContents.size()<=commentIndex ? 
				null:mCommentContents.get(commentIndex); 
	}
	
	public int getWordUnitCount(){
		return mWordUnits!=null?mWordUnits.size():-1;
	}
	
	public WordUnit getWordUnit(int index){
		return mWordUnits!=null && mWordUnits.size()>index?mWordUnits.get(index):null;
	}
	
	/**
	 * Inclusive range of unit positions; comment units inside it add no text.
	 */
	public String getParagraphWord(int start,int end){
		StringBuffer sb=new StringBuffer();
		for(int i=start;i<end+1;i++){
			WordUnit wordUnit=mWordUnits.get(i);
			if(wordUnit.mIsWord){
				sb.append(wordUnit.mWord);
			}
		}
		return sb.toString();
		
	}
	public void setIsClip(boolean isClip) {
        mIsClip = isClip;
    }

    public boolean isClip() {
        return mIsClip;
    }
}

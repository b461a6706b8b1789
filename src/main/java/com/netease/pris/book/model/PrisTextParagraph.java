/*
 * Holds one paragraph as an ordered list of PrisWordUnit entries, along with side tables for
 * comment text and link addresses, laid-out lines, a softly held bitmap and paired day/night
 * styles. The list has one entry per character of text or link text, plus one per comment marker
 * and one per image. addContent and addLink number characters with a shared running counter.
 * addLink also stamps a link number that indexes mLinkAddresses, and addComment stamps a comment
 * number that indexes mCommentContents. Layout code appends lines through addLine. getContent and
 * getParagraphWord rebuild text by keeping only character units.
 */
package com.netease.pris.book.model;

import android.graphics.Bitmap;

import com.netease.pris.book.formats.html.CssStyle;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class PrisTextParagraph {
    private int mWordNum;

    private String mImageExplain;

    /**
     * Paragraph-level default styles, replaced as a pair by setCssStyle; each unit keeps the style
     * objects it was built with.
     */
    private CssStyle mDayCssStyle = new CssStyle((byte) 0);
    private CssStyle mNightCssStyle = new CssStyle((byte) 0);

    private boolean mNeedTextIndent = true;

    /**
     * Supplies each new character unit's mWordIndex, so numbering continues across addContent and
     * addLink calls: "ab" followed by the link text "cd" gives indices 0, 1, 2, 3. Comment and
     * image units do not advance it.
     */
    private int mWordCount = 0;

    /**
     * Stays equal to mCommentContents.size() because addComment grows both together.
     */
    private int mCommentCount = 0;

    /**
     * Grows by one per addLink call, however many characters the link text has, so it matches the
     * size of mLinkAddresses.
     */
    private int mLinkCount = 0;

    private List<PrisTextLine> mLines = new ArrayList<PrisTextLine>();

    public int mIndex;

    private boolean mIsClip;

    private byte mType = 0;
    /**
     * A soft reference lets the VM clear the bitmap under memory pressure, so getBitmap can return
     * null even after setBitmap.
     */
    private SoftReference<Bitmap> mBitmapRef = null;
    private String mImgHref=null;

    private boolean mIsImagePage;
    
    private String mControlLink = null;
    private String mLabelLink = null;

    /**
     * Units in reading order; once comments or images are mixed in, a unit's position here differs
     * from its mWordIndex.
     */
    private Vector<PrisWordUnit> mWordUnits = new Vector<PrisWordUnit>();
    private Vector<String> mCommentContents = new Vector<String>();
    private Vector<String> mLinkAddresses = new Vector<String>();

    /**
     * Null content leaves the paragraph empty; otherwise each character gets fresh default day and
     * night styles.
     */
    public PrisTextParagraph(String content) {
        if (content != null) {
            addContent(content, new CssStyle((byte) 0),new CssStyle((byte) 0));
        }
    }

    /**
     * Content must be non-null; each character becomes one unit sharing the two given style
     * objects, and an empty string adds nothing.
     */
    public void addContent(String content, CssStyle cssStyle,CssStyle nightcssStyle) {
        for (int i = 0; i < content.length(); i++) {
            PrisWordUnit wordUnit = new PrisWordUnit(
                    PrisWordUnit.TYPE_WORD, 
                    false, 
                    content.charAt(i),
                    mWordCount,
                    -1,
                    -1,
                    null,
                    cssStyle,
                    nightcssStyle);
            mWordUnits.add(wordUnit);
            mWordCount++;
        }
    }
    
    /**
     * The placeholder unit carries word index -1 and the comment's number, which getCommentContent
     * later resolves.
     */
    public void addComment(String comment){
        PrisWordUnit wordUnit = new PrisWordUnit(
                PrisWordUnit.TYPE_COMMENT, 
                false, 
                ' ',
                -1,
                -1,
                mCommentCount,
                null,
                null,
                null);
        mWordUnits.add(wordUnit);
        mCommentContents.add(comment);
        mCommentCount++;
    }
    
    /**
     * Every character from one call shares the same link number: with mLinkCount at 2, link text
     * "ab" with address X gives two units with mLinkIndex 2, and getLinkAddress(2) returns X.
     * Empty text still records the address and uses up a number.
     */
    public void addLink(String content,String linkaddress, CssStyle cssStyle,CssStyle nightcssStyle) {
        for (int i = 0; i < content.length(); i++) {
            PrisWordUnit wordUnit = new PrisWordUnit(
                    PrisWordUnit.TYPE_WORD, 
                    true, 
                    content.charAt(i),
                    mWordCount,
                    mLinkCount,
                    -1,
                    null,
                    cssStyle,
                    nightcssStyle);
            mWordUnits.add(wordUnit);
            mWordCount++;
        }
        mLinkAddresses.add(linkaddress);
        mLinkCount++;
    }

    /**
     * The image unit carries only the file path; it adds nothing to the word count and getContent
     * skips it.
     */
    public void addImage(String filePath){
        PrisWordUnit wordUnit = new PrisWordUnit(
                PrisWordUnit.TYPE_IMAGE, 
                false, 
                ' ',
                -1,
                -1,
                -1,
                filePath,
                null,
                null);
        mWordUnits.add(wordUnit);
    }

    /**
     * Recycles the bitmap if the soft reference still holds it and clears the lines; units,
     * comments and links stay, so the paragraph can be laid out again.
     */
    public void recycle() {
        if (mBitmapRef != null && mBitmapRef.get() != null) {
            mBitmapRef.get().recycle();
        }
        mBitmapRef = null;
        mLines.clear();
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

    /**
     * A previous bitmap still held by the soft reference is recycled before the new one is stored;
     * a null argument just clears the reference.
     */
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
    
    public void setImageExplain(String imageExplain){
        mImageExplain=imageExplain;
    }
    
    public String getImageExplain(){
        return mImageExplain;
    }
    
    /**
     * The line's mIndex becomes its position in this paragraph, so lines must be added in order;
     * after clearLine, numbering restarts at 0.
     */
    public void addLine(PrisTextLine line) {
        line.mIndex = mLines.size();
        mLines.add(line);
    }

    public void clearLine() {
        mLines.clear();
    }

    /**
     * Only TYPE_WORD units are appended, so link text is included while comment markers and images
     * are left out.
     */
    public String getContent() {
        StringBuffer sb = new StringBuffer();
        for(int i=0;i<mWordUnits.size();i++){
            PrisWordUnit wordUnit=mWordUnits.get(i);
            if(wordUnit.mType==PrisWordUnit.TYPE_WORD){
                sb.append(wordUnit.mWord);
            }
        }
        return sb.toString();
    }
    
    public int getWordNum() {
        return mWordCount;
    }

    public int getLineCount() {
        return mLines.size();
    }


    public PrisTextLine getLine(int index) {
        return (index >= 0 && index < mLines.size()) ? mLines.get(index) : null;
    }

    public void setCssStyle(CssStyle cssStyle,CssStyle nightCssStyle) {
        mDayCssStyle = cssStyle;
        mNightCssStyle=nightCssStyle;
    }

    public CssStyle getCssStyle(boolean isNight) {
        return isNight ? mNightCssStyle:mDayCssStyle;
    }

    /**
     * Returns null for an index past the end; a negative index reaches Vector.get and throws.
     */
    public String getCommentContent(int commentIndex){
        return mCommentContents != null && mCommentContents.size()>commentIndex ? 
                mCommentContents.get(commentIndex):null; 
    }
    
    public String getLinkAddress(int linkIndex){
        return mLinkAddresses != null && mLinkAddresses.size()>linkIndex ? 
                mLinkAddresses.get(linkIndex):null; 
    }

    public Vector<String> getLinkAddress(){
        return mLinkAddresses; 
    }
    
    /**
     * Counts units of every kind, not only characters.
     */
    public int getWordUnitCount(){
        return mWordUnits!=null?mWordUnits.size():-1;
    }
    
    public PrisWordUnit getWordUnit(int index){
        return mWordUnits!=null && mWordUnits.size()>index?mWordUnits.get(index):null;
    }
    
    /**
     * start and end are unit positions, both inclusive: for the units [a, comment, b], the range 0
     * to 2 returns "ab". Positions outside the list throw.
     */
    public String getParagraphWord(int start,int end){
        StringBuffer sb=new StringBuffer();
        for(int i=start;i<end+1;i++){
            PrisWordUnit wordUnit=mWordUnits.get(i);
            if(wordUnit.mType==PrisWordUnit.TYPE_WORD){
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
    
    /**
     * Defaults to true until set.
     */
    public void setNeedTextIndent(boolean needTextIndent){
        mNeedTextIndent=needTextIndent;
    }

    public boolean isNeedTextIndent(){
        return mNeedTextIndent;
    }
}

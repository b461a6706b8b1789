/*
 * One entry of a PrisTextParagraph: a character, a comment marker or an image, as chosen by mType.
 * Its index fields are -1 where they do not apply. The constructor leaves the measurement fields
 * at zero for layout code to fill.
 */
package com.netease.pris.book.model;

import com.netease.pris.book.formats.html.CssStyle;

public class PrisWordUnit {
    
    public static final int TYPE_WORD=0;
    public static final int TYPE_COMMENT=1;
    public static final int TYPE_IMAGE=2;

    public int mType;
    
    public boolean mIsLink;
    
    public char mWord;

    /**
     * Position among character units only; -1 for comments and images.
     */
    public int mWordIndex;
    
    /**
     * Index into the paragraph's link addresses, or -1 when the unit is not part of a link.
     */
    public int mLinkIndex;
    
    public int mCommentIndex;

    public String mfilePath;
    
    public float mWidth;
    
    public float mHeight;
    
    public float mAscent;
    
    public float mDescent;
    
    private CssStyle mDayCssStyle;  
    private CssStyle mNightCssStyle;
    
    public PrisWordUnit(
            int type, 
            boolean isLink, 
            char word,
            int wordIndex,
            int linkIndex,
            int commentIndex,
            String filePath,
            CssStyle dayCssStyle,
            CssStyle nightCssStyle){
        mType=type;
        mIsLink=isLink;
        mWord=word;
        mWordIndex=wordIndex;
        mLinkIndex=linkIndex;
        mCommentIndex=commentIndex;
        mfilePath=filePath;
        mDayCssStyle=dayCssStyle;
        mNightCssStyle=nightCssStyle;
    }
    
    /**
     * Both styles are null for the comment and image units that PrisTextParagraph builds.
     */
    public CssStyle getCssStyle(boolean isNight){
        return isNight ? mNightCssStyle:mDayCssStyle;
    }
}

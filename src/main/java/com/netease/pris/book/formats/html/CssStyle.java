/*
 * Holds one element's CSS style as typed fields and turns declaration text into those fields.
 * AddStyleElement takes a single name/value pair and routes it to private parsers for the font,
 * background, margin, border and padding shorthands. Every value is stored through a setter that
 * also raises a bit in mStyleSet, which records that the value was given explicitly.
 * parseStyleString builds a new style from a semicolon-separated declaration string, and
 * parseNameString splits a comma-separated name list. CombineStyles reads those bits to merge two
 * styles attribute by attribute, preferring the first style's explicit values.
 */
package com.netease.pris.book.formats.html;

import android.graphics.Color;

import java.util.Vector;

public class CssStyle
{
    /**
     * Group indices. Their values 0 to 7 match the slots of mStyleSet: text 0, font 1, background
     * 2, margin 3, dimension 4, float 5, border 6, padding 7. The setters and isSet methods use
     * the matching integer literals as indices.
     */
    private static final int STYLE_FONT = 1;

    private static final int STYLE_BACKGROUND = 2;

    private static final int STYLE_DIMENSION = 4;

    private static final int STYLE_MARGIN = 3;

    private static final int STYLE_POSITIONING = 5;

    private static final int STYLE_BORDER = 6;

    private static final int STYLE_PADDING = 7;

    private static final int STYLE_TEXT = 0;

    /**
     * Bit masks inside mStyleSet[0] for text attributes, alongside COLOR. A bit only has to be
     * distinct within its own slot, so the same value can recur in other groups: COLOR, FONT,
     * MARGIN and PADDING are all 1 without clashing.
     */
    private static final byte LINE_HEIGHT = 1 << 3;

    private static final byte TEXT_ALIGN = 1 << 4;

    private static final byte TEXT_DECORATION = 1 << 5;

    private static final byte TEXT_INDENT = 1 << 6;

    /**
     * Bit inside mStyleSet[5] that marks the float style as explicitly set.
     */
    private static final int FLOAT = 1 << 5;

    private static final byte COLOR = 1;

    /**
     * Bit masks inside mStyleSet[1] for the font attributes.
     */
    private static final int FONT = 1;

    private static final int FONT_FAMILY = 1 << 1;

    private static final int FONT_SIZE = 1 << 2;

    private static final int FONT_STYLE = 1 << 5;

    private static final int FONT_WEIGHT = 1 << 7;

    /**
     * Bit masks inside mStyleSet[2] for the background attributes.
     */
    private static final int BACKGROUND = 1;

    private static final int BACKGROUND_COLOR = 1 << 2;

    /**
     * Bit masks inside mStyleSet[4]. Width and height each have a single bit, whether the value
     * was given in pixels or as a percentage.
     */
    private static final int HEIGHT = 1;

    private static final int WIDTH = 1 << 5;

    /**
     * Bit masks inside mStyleSet[3], one per margin side.
     */
    private static final int MARGIN = 1;

    private static final int MARGIN_BOTTOM = 1 << 1;

    private static final int MARGIN_LEFT = 1 << 2;

    private static final int MARGIN_RIGHT = 1 << 3;
    
    private static final int MARGIN_TOP = 1 << 4;
    
    /**
     * Bit masks inside mStyleSet[7], one per padding side.
     */
    private static final int PADDING = 1;

    private static final int PADDING_BOTTOM = 1 << 1;

    private static final int PADDING_LEFT = 1 << 2;

    private static final int PADDING_RIGHT = 1 << 3;

    private static final int PADDING_TOP = 1 << 4;
    
    /**
     * Bit masks inside mStyleSet[6]. Each side has separate bits for color, width and style, so
     * they can be merged independently. The highest bit used is 1 << 19, which fits easily in an
     * int.
     */
    private static final int BORDER = 1;

    private static final int BORDER_BOTTOM = 1 << 1;

    private static final int BORDER_BOTTOM_COLOR = 1 << 2;

    private static final int BORDER_BOTTOM_STYLE = 1 << 3;

    private static final int BORDER_BOTTOM_WIDTH = 1 << 4;

    private static final int BORDER_COLOR = 1 << 5;

    private static final int BORDER_LEFT = 1 << 6;

    private static final int BORDER_LEFT_COLOR = 1 << 7;

    private static final int BORDER_LEFT_STYLE = 1 << 8;

    private static final int BORDER_LEFT_WIDTH = 1 << 9;
    
    private static final int BORDER_RIGHT = 1 << 10;

    private static final int BORDER_RIGHT_COLOR = 1 << 11;

    private static final int BORDER_RIGHT_STYLE = 1 << 12;

    private static final int BORDER_RIGHT_WIDTH = 1 << 13;

    private static final int BORDER_TOP = 1 << 15;

    private static final int BORDER_TOP_COLOR = 1 << 16;

    private static final int BORDER_TOP_STYLE = 1 << 17;

    private static final int BORDER_TOP_WIDTH = 1 << 18;

    private static final int BORDER_WIDTH = 1 << 19;
    
    
    /**
     * Font size keywords stored in mFontSizeStyle. Each keyword is a distinct power of two, so
     * callers compare against these constants rather than relying on numeric order between sizes.
     */
    public static final int FONT_SIZE_XX_SMALL = 1;

    public static final int FONT_SIZE_X_SMALL = 1 << 1;
    
    public static final int FONT_SIZE_SMALL = 1 << 2;
    
    public static final int FONT_SIZE_MEDIUM = 1 << 3;

    public static final int FONT_SIZE_LARGE = 1 << 4;
    
    public static final int FONT_SIZE_X_LARGE = 1 << 5;
    
    public static final int FONT_SIZE_XX_LARGE = 1 << 6;
    
    /**
     * Values for mFloatStyle. FLOAT_NONE is also the field's default.
     */
    public static final int FLOAT_LEFT = 1;

    public static final int FLOAT_RIGHT = 1 << 1;

    public static final int FLOAT_NONE = 1 << 2;

    /**
     * Values for the per-side border style fields. BORDER_STYLE_SOLID is the default on every
     * side.
     */
    public static final int BORDER_STYLE_NONE = 1;

    public static final int BORDER_STYLE_HIDDEN = 1 << 1;

    public static final int BORDER_STYLE_DOTTED = 1 << 2;

    public static final int BORDER_STYLE_DASHED = 1 << 3;

    public static final int BORDER_STYLE_SOLID = 1 << 4;

    public static final int BORDER_STYLE_DOUBLE = 1 << 5;

    /**
     * Values for mTextAlign. CENTER is 1 and LEFT is 1 << 1, so the numbers do not follow the
     * order of the names; always compare against the constants.
     */
    public static final int TEXT_ALIGN_LEFT = 1 << 1;

    public static final int TEXT_ALIGN_RIGHT = 1 << 2;

    public static final int TEXT_ALIGN_CENTER = 1;

    public static final int TEXT_ALIGN_JUSTIFY = 1 << 3;

    /**
     * Values for mTextDecorationStyle. The parser stores exactly one of them at a time.
     */
    public static final int TEXT_DECORATION_NONE = 1;

    public static final int TEXT_DECORATION_UNDERLINE = 1 << 1;

    public static final int TEXT_DECORATION_OVERLINE = 1 << 2;

    public static final int TEXT_DECORATION_LINE_THROUGH = 1 << 3;
    
    /**
     * Eight words of "explicitly set" flags, one per group index. Setters only OR bits in and
     * nothing clears them, so once an attribute is flagged it stays flagged for the object's
     * lifetime. Defaults assigned in field initializers or in the constructor raise no bits.
     */
    private int mStyleSet[] = { 0, 0, 0, 0, 0, 0, 0, 0 };
    
    // style configuration for font
    private boolean mIsBold = false;

    private boolean mIsItalic = false;

    private int mTextDecorationStyle;

    /**
     * Android ARGB value. The initial value is opaque black, and colors from colorConversion
     * always carry full alpha.
     */
    private int mTextColor = 0xFF000000;

    /**
     * Default alignment. It is not flagged in mStyleSet, so isSetTextAlign stays false until a
     * setter runs.
     */
    private int mTextAlign = TEXT_ALIGN_JUSTIFY;
    
    /**
     * Keyword size. setFontSizeStyle resets mFontSize to 0, while setFontSize leaves this keyword
     * untouched, so both fields can hold values at once.
     */
    private int mFontSizeStyle;

    private float mFontSize;

    private float mLineHeight;

    private float mTextIndentSize;

    private String mFontFamilyName;

    // backgroundColor
    private int mBackgroundColor = 0x00000000;

    // margin attribute
    private float mMarginTopSize;

    private float mMarginLeftSize;

    private float mMarginRightSize;

    private float mMarginBottomSize;
    
    // widthSize and widthPercent is exclusive
    private float mWidthSize;

    private float mWidthPercent;
    
    // heightSize and heightPercent is exclusive
    private float mHeightSize;

    /**
     * Height follows the same exclusive pairing and the same size-above-zero rule in CombineStyles
     * as width.
     */
    private float mHeightPercent;

    // float style
    private int mFloatStyle = FLOAT_NONE;

    // border attribute
    private int mBorderBottomColor = 0xFF000000;

    private int mBorderBottomStyle = BORDER_STYLE_SOLID;

    private float mBorderBottomWidth;

    private int mBorderLeftColor = 0xFF000000;

    private int mBorderLeftStyle = BORDER_STYLE_SOLID;

    private float mBorderLeftWidth;
    
    private int mBorderRightColor = 0xFF000000;

    private int mBorderRightStyle = BORDER_STYLE_SOLID;

    private float mBorderRightWidth;

    private int mBorderTopColor = 0xFF000000;

    private int mBorderTopStyle = BORDER_STYLE_SOLID;

    private float mBorderTopWidth;

    // padding
    private float mPaddingLeft;

    private float mPaddingRight;

    private float mPaddingBottom;

    private float mPaddingTop;

    /**
     * Tag code passed to the constructor. It chooses the default font settings and is carried into
     * merged styles through CombineStyles.
     */
    private byte mTag = 0;
    
    /**
     * Default font settings depend on the tag number. Tags 7 to 11 get bold at FONT_SIZE_LARGE,
     * tag 6 gets bold at FONT_SIZE_X_LARGE, and every other tag gets normal weight at
     * FONT_SIZE_MEDIUM. These are direct field writes rather than setter calls, so no flags are
     * raised and the values act only as fallbacks.
     */
    public CssStyle(byte tag) {
        mTag = tag;
    	switch(tag) {
    	case 7:
    	case 8:
    	case 9:
    	case 10:
    	case 11:
            mIsBold = true;
            mIsItalic = false;
            mTextDecorationStyle = TEXT_DECORATION_NONE;
            mFontSizeStyle = FONT_SIZE_LARGE;
            break;
    	case 6:
            mIsBold = true;
            mIsItalic = false;
            mTextDecorationStyle = TEXT_DECORATION_NONE;
            mFontSizeStyle = FONT_SIZE_X_LARGE;
            break;
        default:
            mIsBold = false;
            mIsItalic = false;
            mTextDecorationStyle = TEXT_DECORATION_NONE;
            mFontSizeStyle = FONT_SIZE_MEDIUM;
            break;
    	}
    }
    
    /**
     * @return the mTag
     */
    public byte getTag() {
        return mTag;
    }


    /**
     * Applies one CSS declaration to this style. The name is matched case-insensitively. A null
     * argument, an unrecognised name, or a value its parser rejects leaves the object unchanged. A
     * later call for the same attribute overwrites the earlier value, so within one style the last
     * declaration wins.
     */
    public void AddStyleElement(String name, String value) {
        if ((name == null) || (value == null)) {
            return;
        }
        
        // The "!important" marker is removed wherever it appears in the value and has no effect on
        // precedence. Surrounding whitespace is then trimmed.
        String valueWithoutImpt = value.replace("!important", "").trim();
        
        // text
        if (name.equalsIgnoreCase("text-align")) {
            // Only the four listed keywords are accepted. Any other value, for example "start", is
            // ignored and the alignment keeps its previous value.
            if (valueWithoutImpt.equalsIgnoreCase("right")) {
                setTextAlign(TEXT_ALIGN_RIGHT);
            } else if (valueWithoutImpt.equalsIgnoreCase("center")) {
                setTextAlign(TEXT_ALIGN_CENTER);
            } else if (valueWithoutImpt.equalsIgnoreCase("left")) {
                setTextAlign(TEXT_ALIGN_LEFT);
            } else if (valueWithoutImpt.equalsIgnoreCase("justify")) {
                setTextAlign(TEXT_ALIGN_JUSTIFY);
            }
        } else if (name.equalsIgnoreCase("color")) {
            // parseColor returns a pair: element 0 equal to 1 means the color parsed, and element
            // 1 holds the packed RGB value. colorConversion then adds full alpha before the color
            // is stored.
            int colorResult[] = HTMLUtility.parseColor(valueWithoutImpt, 16);
            if (colorResult[0] == 1) {
                int color = colorConversion(colorResult[1]);
                setTextColor(color);
            }
        } else if (name.equalsIgnoreCase("line-height")) {
            // The same status convention applies to stringToPixel: element 0 equal to 1 marks
            // success, and element 1 holds the pixel value. If the status is anything else, the
            // current line height is kept.
            float floatResult[] = HTMLUtility.stringToPixel(valueWithoutImpt);
            if (floatResult[0] == 1) {
                setLineHeight(floatResult[1]);
            }
        } else if (name.equalsIgnoreCase("font")) {
            parseFont(valueWithoutImpt);
        } else if (name.equalsIgnoreCase("font-size")) {
            parseFontSize(valueWithoutImpt);
        } else if (name.equalsIgnoreCase("font-family")) {
            parseFontFamily(valueWithoutImpt);
        } else if (name.equalsIgnoreCase("font-style")) {
            // Only "italic" and "normal" change the flag. Any other value, "oblique" for example,
            // is ignored.
            if (valueWithoutImpt.equalsIgnoreCase("italic")) {
                setItalic(true);
            } else if (valueWithoutImpt.equalsIgnoreCase("normal")) {
                setItalic(false);
            }
        } else if (name.equalsIgnoreCase("font-weight")) {
            // Only the keywords "bold" and "normal" are recognised. Numeric weights such as 700
            // and relative weights such as "bolder" leave the weight unchanged.
            if (valueWithoutImpt.equalsIgnoreCase("bold")) {
                setBold(true);
            } else if (valueWithoutImpt.equalsIgnoreCase("normal")) {
                setBold(false);
            }
        } else if (name.equalsIgnoreCase("text-decoration")) {
            parseTextDecoration(valueWithoutImpt);
        } else if (name.equalsIgnoreCase("text-indent")) {
            float floatResult[] = HTMLUtility.stringToPixel(valueWithoutImpt);
            if (floatResult[0] == 1) {
                setTextIndentSize(floatResult[1]);
            }
        } 
        // background
        else if (name.equalsIgnoreCase("background")) {
            parseBackground(valueWithoutImpt);
        } else if (name.equalsIgnoreCase("background-color")) {
            int colorResult[] = HTMLUtility.parseColor(valueWithoutImpt, 16);
            if (colorResult[0] == 1) {
                int color = colorConversion(colorResult[1]);
                setBackgroundColor(color);
            }
        } 
        // margin
        else if (name.equalsIgnoreCase("margin")) {
            parseMargin(valueWithoutImpt);
        } else if (name.equalsIgnoreCase("margin-bottom")) {
            float floatResult[] = HTMLUtility.stringToPixel(valueWithoutImpt);
            if (floatResult[0] == 1) {
                setMarginBottomSize(floatResult[1]);
            }
        } else if (name.equalsIgnoreCase("margin-top")) {
            float floatResult[] = HTMLUtility.stringToPixel(valueWithoutImpt);
            if (floatResult[0] == 1) {
                setMarginTopSize(floatResult[1]);
            }
        } else if (name.equalsIgnoreCase("margin-left")) {
            float floatResult[] = HTMLUtility.stringToPixel(valueWithoutImpt);
            if (floatResult[0] == 1) {
                setMarginLeftSize(floatResult[1]);
            }
        } else if (name.equalsIgnoreCase("margin-right")) {
            float floatResult[] = HTMLUtility.stringToPixel(valueWithoutImpt);
            if (floatResult[0] == 1) {
                setMarginRightSize(floatResult[1]);
            }
        } else if (name.equalsIgnoreCase("width")) {
            // The pixel parse is tried first, and only if it fails is the value read as a
            // percentage. Anything stringToPixel accepts is therefore never treated as a percent.
            float floatResult[] = HTMLUtility.stringToPixel(valueWithoutImpt);
            if (floatResult[0] == 1) {
                setWidthSize(floatResult[1]);
            } else {
                floatResult = HTMLUtility.percentStringToFloat(valueWithoutImpt);
                if (floatResult[0] == 1) {
                    setWidthPercent(floatResult[1]);
                }
            }
        } else if (name.equalsIgnoreCase("height")) {
            // Uses the same pixel-then-percentage fallback as width, and the chosen setter zeroes
            // the other field of the pair.
            float floatResult[] = HTMLUtility.stringToPixel(valueWithoutImpt);
            if (floatResult[0] == 1) {
                setHeightSize(floatResult[1]);
            } else {
                floatResult = HTMLUtility.percentStringToFloat(valueWithoutImpt);
                if (floatResult[0] == 1) {
                    setHeightPercent(floatResult[1]);
                }
            }
        }
        // float
        else if (name.equalsIgnoreCase("float")) {
            // Any keyword other than "left", "right" or "none" leaves mFloatStyle unchanged.
            if (valueWithoutImpt.equalsIgnoreCase("left")) {
                setFolatStyle(FLOAT_LEFT);
            } else if (valueWithoutImpt.equalsIgnoreCase("right")) {
                setFolatStyle(FLOAT_RIGHT);
            } else if (valueWithoutImpt.equalsIgnoreCase("none")){
                setFolatStyle(FLOAT_NONE);
            }
        }
        
        // border
        { 
            // This block runs for every declaration, after the if-else chain above. Its name tests
            // are not chained to that chain, but no name matches more than one branch across both,
            // so at most one branch acts per call.
            if (name.equalsIgnoreCase("border")) {
                parseBorder(valueWithoutImpt);
            }
            if (name.equalsIgnoreCase("border-bottom")) {
                parseBorderBottom(valueWithoutImpt);
            }
            if (name.equalsIgnoreCase("border-bottom-color")) {
                int colorResult[] = HTMLUtility.parseColor(valueWithoutImpt, 16);
                if (colorResult[0] == 1) {
                    int color = colorConversion(colorResult[1]);
                    setBorderBottomColor(color);
                }
            } else if (name.equalsIgnoreCase("border-bottom-width")) {
                float floatResult[] = HTMLUtility.stringToPixel(valueWithoutImpt);
                if (floatResult[0] == 1) {
                    setBorderBottomWidth(floatResult[1]);
                }
            } else if (name.equalsIgnoreCase("border-color")) {
                // A single parsed color is applied to all four sides. The whole value goes to
                // parseColor as one string, so a multi-color form is applied only if that helper
                // accepts the entire string.
                int colorResult[] = HTMLUtility.parseColor(valueWithoutImpt, 16);
                if (colorResult[0] == 1) {
                    int color = colorConversion(colorResult[1]);
                    setBorderBottomColor(color);
                    setBorderLeftColor(color);
                    setBorderRightColor(color);
                    setBorderTopColor(color);
                }
            } 
            
            if (name.equalsIgnoreCase("border-left")) {
                parseBorderLeft(valueWithoutImpt);
            }
            if (name.equalsIgnoreCase("border-left-color")) {
                int colorResult[] = HTMLUtility.parseColor(valueWithoutImpt, 16);
                if (colorResult[0] == 1) {
                    int color = colorConversion(colorResult[1]);
                    setBorderLeftColor(color);
                }
            } else if (name.equalsIgnoreCase("border-left-width")) {
                float floatResult[] = HTMLUtility.stringToPixel(valueWithoutImpt);
                if (floatResult[0] == 1) {
                    setBorderLeftWidth(floatResult[1]);
                }
            } 
            
            if (name.equalsIgnoreCase("border-right")) {
                parseBorderRight(valueWithoutImpt);
            }
            if (name.equalsIgnoreCase("border-right-color")) {
                int colorResult[] = HTMLUtility.parseColor(valueWithoutImpt, 16);
                if (colorResult[0] == 1) {
                    int color = colorConversion(colorResult[1]);
                    setBorderRightColor(color);
                }
            } else if (name.equalsIgnoreCase("border-right-width")) {
                float floatResult[] = HTMLUtility.stringToPixel(valueWithoutImpt);
                if (floatResult[0] == 1) {
                    setBorderRightWidth(floatResult[1]);
                }
            } 
            
            if (name.equalsIgnoreCase("border-top")) {
                parseBorderTop(valueWithoutImpt);
            }
            if (name.equalsIgnoreCase("border-top-color")) {
                int colorResult[] = HTMLUtility.parseColor(valueWithoutImpt, 16);
                if (colorResult[0] == 1) {
                    int color = colorConversion(colorResult[1]);
                    setBorderTopColor(color);
                }
            } else if (name.equalsIgnoreCase("border-top-width")) {
                float floatResult[] = HTMLUtility.stringToPixel(valueWithoutImpt);
                if (floatResult[0] == 1) {
                    setBorderTopWidth(floatResult[1]);
                }
            } else if (name.equalsIgnoreCase("border-width")) {
                // A single pixel width is applied to all four sides at once.
                float floatResult[] = HTMLUtility.stringToPixel(valueWithoutImpt);
                if (floatResult[0] == 1) {
                    setBorderBottomWidth(floatResult[1]);
                    setBorderLeftWidth(floatResult[1]);
                    setBorderRightWidth(floatResult[1]);
                    setBorderTopWidth(floatResult[1]);
                }
            } 
        }
        
        {
            // Padding names are tested last. Names matched earlier in the method cannot reach any
            // of these branches.
            if (name.equalsIgnoreCase("padding")) {
                parsePadding(valueWithoutImpt);
            } else if (name.equalsIgnoreCase("padding-bottom")) {
                float floatResult[] = HTMLUtility.stringToPixel(valueWithoutImpt);
                if (floatResult[0] == 1) {
                    setPaddingBottom(floatResult[1]);
                }
            } else if (name.equalsIgnoreCase("padding-left")) {
                float floatResult[] = HTMLUtility.stringToPixel(valueWithoutImpt);
                if (floatResult[0] == 1) {
                    setPaddingLeft(floatResult[1]);
                }
            } else if (name.equalsIgnoreCase("padding-right")) {
                float floatResult[] = HTMLUtility.stringToPixel(valueWithoutImpt);
                if (floatResult[0] == 1) {
                    setPaddingRight(floatResult[1]);
                }
            } else if (name.equalsIgnoreCase("padding-top")) {
                float floatResult[] = HTMLUtility.stringToPixel(valueWithoutImpt);
                if (floatResult[0] == 1) {
                    setPaddingTop(floatResult[1]);
                }
            }
        }
    }
    
    //! parseSubAttribute
    private void parseFont(String value) {
        // Shorthand tokens are split on single spaces. Each token is classified on its own,
        // without regard to its position in the shorthand.
        String subValue[] =  value.split(" ");
        if (subValue == null) 
        {
            return;
        }
        
        // font-style font-variant font-weight(default) font-size(default) line-height font-family
        for(int i = 0; i < subValue.length; i++) {
            // "normal" clears both bold and italic and flags both as set. Tokens are applied in
            // order, so "bold normal" ends up not bold.
            if (subValue[i].equalsIgnoreCase("normal")) {
                setBold(false);
                setItalic(false);
            } else if (subValue[i].equalsIgnoreCase("italic")) {
                setItalic(true);
            } else if (subValue[i].equalsIgnoreCase("bold")) {
                setBold(true);
            } else if (parseFontSize(subValue[i])) {
            }
        }
    }

    /**
     * Returns true when it stored either a keyword size or a pixel size, and false for null or
     * unparseable input. parseFont relies on this result to decide how to classify a token.
     */
    private boolean parseFontSize(String value) {
        if (value == null) {
            return false;
        }
        
        boolean isFontSizeSetted = false;
        // Keywords go through setFontSizeStyle, which also resets mFontSize to 0. Otherwise the
        // value is tried as pixels through setFontSize, which leaves the keyword as it was. For
        // example, "large" stores FONT_SIZE_LARGE with a pixel size of 0.
        if (value.equalsIgnoreCase("xx-small")) {
            setFontSizeStyle(FONT_SIZE_XX_SMALL);
            isFontSizeSetted = true;
        } else if (value.equalsIgnoreCase("x-small")) {
            setFontSizeStyle(FONT_SIZE_X_SMALL);
            isFontSizeSetted = true;
        } else if (value.equalsIgnoreCase("small")) {
            setFontSizeStyle(FONT_SIZE_SMALL);
            isFontSizeSetted = true;
        } else if (value.equalsIgnoreCase("medium")) {
            setFontSizeStyle(FONT_SIZE_MEDIUM);
            isFontSizeSetted = true;
        } else if (value.equalsIgnoreCase("large")) {
            setFontSizeStyle(FONT_SIZE_LARGE);
            isFontSizeSetted = true;
        } else if (value.equalsIgnoreCase("x-large")) {
            setFontSizeStyle(FONT_SIZE_X_LARGE);
            isFontSizeSetted = true;
        } else if (value.equalsIgnoreCase("xx-large")) {
            setFontSizeStyle(FONT_SIZE_XX_LARGE);
            isFontSizeSetted = true;
        } else {
            float floatResult[] = HTMLUtility.stringToPixel(value);
            if (floatResult[0] == 1) {
                setFontSize(floatResult[1]);
                isFontSizeSetted = true;
            }
        }
        
        return isFontSizeSetted;
    }
    
    private void parseFontFamily(String value) {
        // Each comma-separated name is normalised before it is checked: quotes become spaces, then
        // the result is trimmed and lowercased. For example, " 'Times New Roman'" becomes "times
        // new roman".
        String subValue[] =  value.split(",");
        if (subValue == null) 
        {
            return;
        }
        
        // if fontFamily is found, exit
        for(int i = 0; i < subValue.length; i++) {
            String fontName = null;
            fontName = subValue[i].replace('"', ' ');
            fontName = fontName.replace('\'', ' ');
            fontName = fontName.trim().toLowerCase();
            String supportFontName = null;
            if (supportFontName != null) {
                setFontFamily(supportFontName);
                return;
            } 
        }
    }
    
    private void parseBackground(String value) {
        // Every token is tried as a color, and each one that parses overwrites the previous
        // result, so the last parseable color wins. Tokens for images, repeat or position are
        // ignored.
        String subValue[] =  value.split(" ");
        if (subValue == null) 
        {
            return;
        }
        
        // bg-color, bg-image, bg-repeat bg-attachment. currently we only support bg-color
        for(int i = 0; i < subValue.length; i++) {
            int colorResult[] = HTMLUtility.parseColor(subValue[i], 16);
            if (colorResult[0] == 1) {
                int color = colorConversion(colorResult[1]);
                setBackgroundColor(color);
            }
        }
    }
        
    /**
     * Only a single keyword is matched. A combined value such as "underline overline" matches none
     * of the branches and changes nothing.
     */
    private void parseTextDecoration(String value) {
        if (value != null) {
            if (value.equalsIgnoreCase("none")) {
                setTextDecoration(TEXT_DECORATION_NONE);
            } else if (value.equalsIgnoreCase("underline")) {
                setTextDecoration(TEXT_DECORATION_UNDERLINE);
            } else if (value.equalsIgnoreCase("overline")) {
                setTextDecoration(TEXT_DECORATION_OVERLINE);
            } else if (value.equalsIgnoreCase("line-through")) {
                setTextDecoration(TEXT_DECORATION_LINE_THROUGH);
            }
        }
    }
        
    /**
     * Follows the CSS margin shorthand order of top, right, bottom, left, filling in missing
     * sides. Tokens come from splitting on single spaces, so a doubled space creates an empty
     * token that still counts toward the length and shifts the positions.
     */
    private void parseMargin(String value) {
        String subValue[] =  value.split(" ");
        if (subValue == null) 
        {
            return;
        }
        
        // margins
        for(int i = 0; i < subValue.length; i++) {
            float floatResult[] = HTMLUtility.stringToPixel(subValue[i]);
            if (floatResult[0] != -1) {
                // Traces: "4px" sets all four sides to 4. "4px 8px" gives top and bottom 4, right
                // and left 8. "1 2 3" gives top 1, right and left 2, bottom 3. Four tokens map
                // directly to top, right, bottom, left. Tokens after the fourth are ignored.
                if (i == 0) {
                    setMarginTopSize(floatResult[1]);
                    if (subValue.length < 3) {
                        setMarginBottomSize(floatResult[1]);
                    }
                    if (subValue.length == 1) {
                        setMarginRightSize(floatResult[1]);
                        setMarginLeftSize(floatResult[1]);
                    }
                } else if (i == 1) {
                    setMarginRightSize(floatResult[1]);
                    if (subValue.length < 4) {
                        setMarginLeftSize(floatResult[1]);
                    }
                } else if (i == 2) {
                    setMarginBottomSize(floatResult[1]);
                } else if (i == 3) {
                    setMarginLeftSize(floatResult[1]);
                }
            }
        }
    }

    /**
     * Applies to all four sides at once. Tokens may appear in any order, and a later token of the
     * same kind overwrites an earlier one. For example, "1px solid red" sets every side's width,
     * style and color.
     */
    private void parseBorder(String value) {
        String subValue[] =  value.split(" ");
        if (subValue == null) 
        {
            return;
        }

        for(int i = 0; i < subValue.length; i++) {
            // Each token is tried first as a width, then as a color, then as a style keyword. The
            // first kind that parses wins and continue skips the remaining checks, so a token that
            // both helpers would accept is always stored as a width.
            float floatResult[] = HTMLUtility.stringToPixel(subValue[i]);
            if (floatResult[0] == 1) {
                setBorderBottomWidth(floatResult[1]);
                setBorderTopWidth(floatResult[1]);
                setBorderLeftWidth(floatResult[1]);
                setBorderRightWidth(floatResult[1]);
                continue;
            } 
            
            int colorResult[] = HTMLUtility.parseColor(subValue[i], 16);
            if (colorResult[0] == 1) {
                int color = colorConversion(colorResult[1]);
                setBorderBottomColor(color);
                setBorderTopColor(color);
                setBorderRightColor(color);
                setBorderLeftColor(color);
                continue;
            } 
            
            if (subValue[i].equalsIgnoreCase("none")) {
                setBorderBottomStyle(BORDER_STYLE_NONE);
                setBorderTopStyle(BORDER_STYLE_NONE);
                setBorderLeftStyle(BORDER_STYLE_NONE);
                setBorderRightStyle(BORDER_STYLE_NONE);
            } else if (subValue[i].equalsIgnoreCase("hidden")) {
                setBorderBottomStyle(BORDER_STYLE_HIDDEN);
                setBorderTopStyle(BORDER_STYLE_HIDDEN);
                setBorderLeftStyle(BORDER_STYLE_HIDDEN);
                setBorderRightStyle(BORDER_STYLE_HIDDEN);
            } else if (subValue[i].equalsIgnoreCase("dotted")) {
                setBorderBottomStyle(BORDER_STYLE_DOTTED);
                setBorderTopStyle(BORDER_STYLE_DOTTED);
                setBorderLeftStyle(BORDER_STYLE_DOTTED);
                setBorderRightStyle(BORDER_STYLE_DOTTED);
            } else if (subValue[i].equalsIgnoreCase("dashed")) {
                setBorderBottomStyle(BORDER_STYLE_DASHED);
                setBorderTopStyle(BORDER_STYLE_DASHED);
                setBorderLeftStyle(BORDER_STYLE_DASHED);
                setBorderRightStyle(BORDER_STYLE_DASHED);
            } else if (subValue[i].equalsIgnoreCase("solid")) {
                setBorderBottomStyle(BORDER_STYLE_SOLID);
                setBorderTopStyle(BORDER_STYLE_SOLID);
                setBorderLeftStyle(BORDER_STYLE_SOLID);
                setBorderRightStyle(BORDER_STYLE_SOLID);
            } else if (subValue[i].equalsIgnoreCase("double")) {
                setBorderBottomStyle(BORDER_STYLE_DOUBLE);
                setBorderTopStyle(BORDER_STYLE_DOUBLE);
                setBorderLeftStyle(BORDER_STYLE_DOUBLE);
                setBorderRightStyle(BORDER_STYLE_DOUBLE);
            }
        }
    }
    
    /**
     * Same token classification as parseBorder (width, then color, then style keyword), but every
     * write goes to the bottom side only.
     */
    private void parseBorderBottom(String value) {
        String subValue[] =  value.split(" ");
        if (subValue == null) 
        {
            return;
        }

        for(int i = 0; i < subValue.length; i++) {
            float floatResult[] = HTMLUtility.stringToPixel(subValue[i]);
            if (floatResult[0] == 1) {
                setBorderBottomWidth(floatResult[1]);
                continue;
            } 
            
            int colorResult[] = HTMLUtility.parseColor(subValue[i], 16);
            if (colorResult[0] == 1) {
                int color = colorConversion(colorResult[1]);
                setBorderBottomColor(color);
                continue;
            } 
            
            if (subValue[i].equalsIgnoreCase("none")) {
                setBorderBottomStyle(BORDER_STYLE_NONE);
            } else if (subValue[i].equalsIgnoreCase("hidden")) {
                setBorderBottomStyle(BORDER_STYLE_HIDDEN);
            } else if (subValue[i].equalsIgnoreCase("dotted")) {
                setBorderBottomStyle(BORDER_STYLE_DOTTED);
            } else if (subValue[i].equalsIgnoreCase("dashed")) {
                setBorderBottomStyle(BORDER_STYLE_DASHED);
            } else if (subValue[i].equalsIgnoreCase("solid")) {
                setBorderBottomStyle(BORDER_STYLE_SOLID);
            } else if (subValue[i].equalsIgnoreCase("double")) {
                setBorderBottomStyle(BORDER_STYLE_DOUBLE);
            }
        }
    }
    
    /**
     * Same token classification as parseBorder, but every write goes to the left side only.
     */
    private void parseBorderLeft(String value) {
        String subValue[] =  value.split(" ");
        if (subValue == null) 
        {
            return;
        }

        for(int i = 0; i < subValue.length; i++) {
            float floatResult[] = HTMLUtility.stringToPixel(subValue[i]);
            if (floatResult[0] == 1) {
                setBorderLeftWidth(floatResult[1]);
                continue;
            } 
            
            int colorResult[] = HTMLUtility.parseColor(subValue[i], 16);
            if (colorResult[0] == 1) {
                int color = colorConversion(colorResult[1]);
                setBorderLeftColor(color);
                continue;
            } 
            
            if (subValue[i].equalsIgnoreCase("none")) {
                setBorderLeftStyle(BORDER_STYLE_NONE);
            } else if (subValue[i].equalsIgnoreCase("hidden")) {
                setBorderLeftStyle(BORDER_STYLE_HIDDEN);
            } else if (subValue[i].equalsIgnoreCase("dotted")) {
                setBorderLeftStyle(BORDER_STYLE_DOTTED);
            } else if (subValue[i].equalsIgnoreCase("dashed")) {
                setBorderLeftStyle(BORDER_STYLE_DASHED);
            } else if (subValue[i].equalsIgnoreCase("solid")) {
                setBorderLeftStyle(BORDER_STYLE_SOLID);
            } else if (subValue[i].equalsIgnoreCase("double")) {
                setBorderLeftStyle(BORDER_STYLE_DOUBLE);
            }
        }
    }
    
    /**
     * Same token classification as parseBorder, but every write goes to the right side only.
     */
    private void parseBorderRight(String value) {
        String subValue[] =  value.split(" ");
        if (subValue == null) 
        {
            return;
        }

        for(int i = 0; i < subValue.length; i++) {
            float floatResult[] = HTMLUtility.stringToPixel(subValue[i]);
            if (floatResult[0] == 1) {
                setBorderRightWidth(floatResult[1]);
                continue;
            } 
            
            int colorResult[] = HTMLUtility.parseColor(subValue[i], 16);
            if (colorResult[0] == 1) {
                int color = colorConversion(colorResult[1]);
                setBorderRightColor(color);
                continue;
            } 
            
            if (subValue[i].equalsIgnoreCase("none")) {
                setBorderRightStyle(BORDER_STYLE_NONE);
            } else if (subValue[i].equalsIgnoreCase("hidden")) {
                setBorderRightStyle(BORDER_STYLE_HIDDEN);
            } else if (subValue[i].equalsIgnoreCase("dotted")) {
                setBorderRightStyle(BORDER_STYLE_DOTTED);
            } else if (subValue[i].equalsIgnoreCase("dashed")) {
                setBorderRightStyle(BORDER_STYLE_DASHED);
            } else if (subValue[i].equalsIgnoreCase("solid")) {
                setBorderRightStyle(BORDER_STYLE_SOLID);
            } else if (subValue[i].equalsIgnoreCase("double")) {
                setBorderRightStyle(BORDER_STYLE_DOUBLE);
            }
        }
    }
    
    /**
     * Same token classification as parseBorder, but every write goes to the top side only.
     */
    private void parseBorderTop(String value) {
        String subValue[] =  value.split(" ");
        if (subValue == null) 
        {
            return;
        }

        for(int i = 0; i < subValue.length; i++) {
            float floatResult[] = HTMLUtility.stringToPixel(subValue[i]);
            if (floatResult[0] == 1) {
                setBorderTopWidth(floatResult[1]);
                continue;
            } 
            
            int colorResult[] = HTMLUtility.parseColor(subValue[i], 16);
            if (colorResult[0] == 1) {
                int color = colorConversion(colorResult[1]);
                setBorderTopColor(color);
                continue;
            } 
            
            if (subValue[i].equalsIgnoreCase("none")) {
                setBorderTopStyle(BORDER_STYLE_NONE);
            } else if (subValue[i].equalsIgnoreCase("hidden")) {
                setBorderTopStyle(BORDER_STYLE_HIDDEN);
            } else if (subValue[i].equalsIgnoreCase("dotted")) {
                setBorderTopStyle(BORDER_STYLE_DOTTED);
            } else if (subValue[i].equalsIgnoreCase("dashed")) {
                setBorderTopStyle(BORDER_STYLE_DASHED);
            } else if (subValue[i].equalsIgnoreCase("solid")) {
                setBorderTopStyle(BORDER_STYLE_SOLID);
            } else if (subValue[i].equalsIgnoreCase("double")) {
                setBorderTopStyle(BORDER_STYLE_DOUBLE);
            }
        }
    }
    
    /**
     * Follows the CSS padding shorthand, with the token count choosing how values map to sides. A
     * blank value returns early. More than four tokens match none of the cases and set nothing.
     */
    private void parsePadding(String value) {
        if ((value == null) || (value.trim().length() == 0)) {
            return;
        }
        
        String subValue[] =  value.split(" ");
        if (subValue == null) 
        {
            return;
        }

        // A single value sets all four sides. For example, "5px" gives top, right, bottom and left
        // all 5.
        if (subValue.length == 1) {
            float floatResult[] = HTMLUtility.stringToPixel(subValue[0]);
            if (floatResult[0] == 1) {
                setPaddingTop(floatResult[1]);
                setPaddingRight(floatResult[1]);
                setPaddingBottom(floatResult[1]);
                setPaddingLeft(floatResult[1]);
            }
        } else {
            // Two values: the first sets top and bottom, the second sets left and right. Each
            // token is parsed separately, so one bad token leaves only its own sides unchanged.
            if (subValue.length == 2) {
                float floatResult[] = HTMLUtility.stringToPixel(subValue[0]);
                if (floatResult[0] == 1) {
                    setPaddingTop(floatResult[1]);
                    setPaddingBottom(floatResult[1]);
                }
                
                floatResult = HTMLUtility.stringToPixel(subValue[1]);
                if (floatResult[0] == 1) {
                    setPaddingLeft(floatResult[1]);
                    setPaddingRight(floatResult[1]);
                }
            }
            
            // Three values map to top, then left and right together, then bottom. For example, "1
            // 2 3" gives top 1, left and right 2, bottom 3.
            if (subValue.length == 3) {
                float floatResult[] = HTMLUtility.stringToPixel(subValue[0]);
                if (floatResult[0] == 1) {
                    setPaddingTop(floatResult[1]);
                }
                
                floatResult = HTMLUtility.stringToPixel(subValue[1]);
                if (floatResult[0] == 1) {
                    setPaddingLeft(floatResult[1]);
                    setPaddingRight(floatResult[1]);
                }
                
                floatResult = HTMLUtility.stringToPixel(subValue[2]);
                if (floatResult[0] == 1) {
                    setPaddingBottom(floatResult[1]);
                }
            }
            
            // Four values map clockwise to top, right, bottom, left.
            if (subValue.length == 4) {
                float floatResult[] = HTMLUtility.stringToPixel(subValue[0]);
                if (floatResult[0] == 1) {
                    setPaddingTop(floatResult[1]);
                }
                
                floatResult = HTMLUtility.stringToPixel(subValue[1]);
                if (floatResult[0] == 1) {
                    setPaddingRight(floatResult[1]);
                }
                
                floatResult = HTMLUtility.stringToPixel(subValue[2]);
                if (floatResult[0] == 1) {
                    setPaddingBottom(floatResult[1]);
                }
                floatResult = HTMLUtility.stringToPixel(subValue[3]);
                if (floatResult[0] == 1) {
                    setPaddingLeft(floatResult[1]);
                }
            }
        }
    }    

    /**
     * Combines two styles into a new one; attributes set in inCssStyle1 take
     * precedence over those set in inCssStyle2. If either is null, the other is returned.
     */
    public static CssStyle CombineStyles(CssStyle inCssStyle1, CssStyle inCssStyle2) {
        // When both arguments are null, the first test returns null. When only one is null, the
        // non-null argument itself is returned rather than a new object.
        if (inCssStyle1 == null) {
            return inCssStyle2;
        } else if (inCssStyle2 == null) {
            return inCssStyle1;
        } else {
            // The result takes its tag, and with it the constructor's font defaults, from the
            // first style. Any attribute flagged in neither input keeps that default and stays
            // unflagged in the result.
            CssStyle cssStyle = new CssStyle(inCssStyle1.getTag());
            
            // text
            if (inCssStyle1.isSetTextColor()) {
                cssStyle.setTextColor(inCssStyle1.getTextColor());
            } else if (inCssStyle2.isSetTextColor()){
                cssStyle.setTextColor(inCssStyle2.getTextColor());
            }

            if (inCssStyle1.isSetLineHeight()) {
                cssStyle.setLineHeight(inCssStyle1.getLineHeight());
            } else if (inCssStyle2.isSetLineHeight()){
                cssStyle.setLineHeight(inCssStyle2.getLineHeight());
            }

            if (inCssStyle1.isSetTextAlign()) {
                cssStyle.setTextAlign(inCssStyle1.getTextAlign());
            } else if (inCssStyle2.isSetTextAlign()){
                cssStyle.setTextAlign(inCssStyle2.getTextAlign());
            }

            if (inCssStyle1.isSetTextDecoration()) {
                cssStyle.setTextDecoration(inCssStyle1.getTextDecoration());
            } else if (inCssStyle2.isSetTextDecoration()){
                cssStyle.setTextDecoration(inCssStyle2.getTextDecoration());
            }

            if (inCssStyle1.isSetTextIndent()) {
                cssStyle.setTextIndentSize(inCssStyle1.getTextIndentSize());
            } else if (inCssStyle2.isSetTextIndent()){
                cssStyle.setTextIndentSize(inCssStyle2.getTextIndentSize());
            }

            // font 
            if (inCssStyle1.isSetFontFamily()) {
                cssStyle.setFontFamily(inCssStyle1.getFontFamily());
            } else if (inCssStyle2.isSetFontFamily()){
                cssStyle.setFontFamily(inCssStyle2.getFontFamily());
            }

            // The keyword is copied before the pixel size because setFontSizeStyle resets
            // mFontSize to 0. Reversing the two calls would lose a pixel size of 12, for example.
            if (inCssStyle1.isSetFontSize()) {
                cssStyle.setFontSizeStyle(inCssStyle1.getFontSizeStyle());
                cssStyle.setFontSize(inCssStyle1.getFontSize());
            } else if (inCssStyle2.isSetFontSize()){
                cssStyle.setFontSizeStyle(inCssStyle2.getFontSizeStyle());
                cssStyle.setFontSize(inCssStyle2.getFontSize());
            }
            
            if (inCssStyle1.isSetFontWeight()) {
                cssStyle.setBold(inCssStyle1.isBold());
            } else if (inCssStyle2.isSetFontWeight()){
                cssStyle.setBold(inCssStyle2.isBold());
            }

            if (inCssStyle1.isSetFontStyle()) {
                cssStyle.setItalic(inCssStyle1.isItalic());
            } else if (inCssStyle2.isSetFontStyle()){
                cssStyle.setItalic(inCssStyle2.isItalic());
            }

            // background
            if (inCssStyle1.isSetBackgroundColor()) {
                cssStyle.setBackgroundColor(inCssStyle1.getBackgroundColor());
            } else if (inCssStyle2.isSetBackgroundColor()){
                cssStyle.setBackgroundColor(inCssStyle2.getBackgroundColor());
            }

            // margin
            if (inCssStyle1.isSetMarginBottom()) {
                cssStyle.setMarginBottomSize(inCssStyle1.getMarginBottomSize());
            } else if (inCssStyle2.isSetMarginBottom()){
                cssStyle.setMarginBottomSize(inCssStyle2.getMarginBottomSize());
            }

            if (inCssStyle1.isSetMarginLeft()) {
                cssStyle.setMarginLeftSize(inCssStyle1.getMarginLeftSize());
            } else if (inCssStyle2.isSetMarginLeft()){
                cssStyle.setMarginLeftSize(inCssStyle2.getMarginLeftSize());
            }

            if (inCssStyle1.isSetMarginRight()) {
                cssStyle.setMarginRightSize(inCssStyle1.getMarginRightSize());
            } else if (inCssStyle2.isSetMarginRight()){
                cssStyle.setMarginRightSize(inCssStyle2.getMarginRightSize());
            }

            if (inCssStyle1.isSetMarginTop()) {
                cssStyle.setMarginTopSize(inCssStyle1.getMarginTopSize());
            } else if (inCssStyle2.isSetMarginTop()){
                cssStyle.setMarginTopSize(inCssStyle2.getMarginTopSize());
            }

            // dimension with width/height size/percent
            if (inCssStyle1.isSetHeight()) {
                // A height size of 0, which is also what setHeightPercent leaves in place, selects
                // the percentage. For example, a style holding size 0 and percent 50 yields
                // setHeightPercent(50).
                float height = inCssStyle1.getHeightSize();
                if (height > 0) {
                    cssStyle.setHeightSize(height);
                } else {
                    cssStyle.setHeightPercent(inCssStyle1.getHeightPercent());
                }
            } else if (inCssStyle2.isSetHeight()){
                float height = inCssStyle2.getHeightSize();
                if (height > 0) {
                    cssStyle.setHeightSize(height);
                } else {
                    cssStyle.setHeightPercent(inCssStyle2.getHeightPercent());
                }
            }

            // Width uses the same size-above-zero rule as height: a positive size is copied as
            // pixels, and anything else copies the percentage.
            if (inCssStyle1.isSetWidth()) {
                float width = inCssStyle1.getWidthSize();
                if (width > 0) {
                    cssStyle.setWidthSize(width);
                } else {
                    cssStyle.setWidthPercent(inCssStyle1.getWidthPercent());
                }
            } else if (inCssStyle2.isSetWidth()){
                float width = inCssStyle2.getWidthSize();
                if (width > 0) {
                    cssStyle.setWidthSize(width);
                } else {
                    cssStyle.setWidthPercent(inCssStyle2.getWidthPercent());
                }
            }

            // floatStyle
            if (inCssStyle1.isSetFloat()) {
                // Only an explicitly set float is copied. Otherwise the result keeps FLOAT_NONE.
                cssStyle.setFolatStyle(inCssStyle1.getFloatStyle());
            } else if (inCssStyle2.isSetFloat()){
                cssStyle.setFolatStyle(inCssStyle2.getFloatStyle());
            }

            // border
            if (inCssStyle1.isSetBorderBottomColor()) {
                // Each side's color, width and style is merged on its own. So the first style's
                // top color can combine with the second style's top width.
                cssStyle.setBorderBottomColor(inCssStyle1.getBorderBottomColor());
            } else if (inCssStyle2.isSetBorderBottomColor()){
                cssStyle.setBorderBottomColor(inCssStyle2.getBorderBottomColor());
            }

            if (inCssStyle1.isSetBorderBottomWidth()) {
                cssStyle.setBorderBottomWidth(inCssStyle1.getBorderBottomWidth());
            } else if (inCssStyle2.isSetBorderBottomWidth()){
                cssStyle.setBorderBottomWidth(inCssStyle2.getBorderBottomWidth());
            }

            if (inCssStyle1.isSetBorderBottomStyle()) {
                cssStyle.setBorderBottomStyle(inCssStyle1.getBorderBottomStyle());
            } else if (inCssStyle2.isSetBorderBottomStyle()){
                cssStyle.setBorderBottomStyle(inCssStyle2.getBorderBottomStyle());
            }

            if (inCssStyle1.isSetBorderLeftColor()) {
                cssStyle.setBorderLeftColor(inCssStyle1.getBorderLeftColor());
            } else if (inCssStyle2.isSetBorderLeftColor()){
                cssStyle.setBorderLeftColor(inCssStyle2.getBorderLeftColor());
            }

            if (inCssStyle1.isSetBorderLeftWidth()) {
                cssStyle.setBorderLeftWidth(inCssStyle1.getBorderLeftWidth());
            } else if (inCssStyle2.isSetBorderLeftWidth()){
                cssStyle.setBorderLeftWidth(inCssStyle2.getBorderLeftWidth());
            }

            if (inCssStyle1.isSetBorderLeftStyle()) {
                cssStyle.setBorderLeftStyle(inCssStyle1.getBorderLeftStyle());
            } else if (inCssStyle2.isSetBorderLeftStyle()){
                cssStyle.setBorderLeftStyle(inCssStyle2.getBorderLeftStyle());
            }

            if (inCssStyle1.isSetBorderRightColor()) {
                cssStyle.setBorderRightColor(inCssStyle1.getBorderRightColor());
            } else if (inCssStyle2.isSetBorderRightColor()){
                cssStyle.setBorderRightColor(inCssStyle2.getBorderRightColor());
            }

            if (inCssStyle1.isSetBorderRightWidth()) {
                cssStyle.setBorderRightWidth(inCssStyle1.getBorderRightWidth());
            } else if (inCssStyle2.isSetBorderRightWidth()){
                cssStyle.setBorderRightWidth(inCssStyle2.getBorderRightWidth());
            }

            if (inCssStyle1.isSetBorderRightStyle()) {
                cssStyle.setBorderRightStyle(inCssStyle1.getBorderRightStyle());
            } else if (inCssStyle2.isSetBorderRightStyle()){
                cssStyle.setBorderRightStyle(inCssStyle2.getBorderRightStyle());
            }

            if (inCssStyle1.isSetBorderTopColor()) {
                cssStyle.setBorderTopColor(inCssStyle1.getBorderTopColor());
            } else if (inCssStyle2.isSetBorderTopColor()){
                cssStyle.setBorderTopColor(inCssStyle2.getBorderTopColor());
            }

            if (inCssStyle1.isSetBorderTopWidth()) {
                cssStyle.setBorderTopWidth(inCssStyle1.getBorderTopWidth());
            } else if (inCssStyle2.isSetBorderTopWidth()){
                cssStyle.setBorderTopWidth(inCssStyle2.getBorderTopWidth());
            }

            if (inCssStyle1.isSetBorderTopStyle()) {
                cssStyle.setBorderTopStyle(inCssStyle1.getBorderTopStyle());
            } else if (inCssStyle2.isSetBorderTopStyle()){
                cssStyle.setBorderTopStyle(inCssStyle2.getBorderTopStyle());
            }

            // padding
            if (inCssStyle1.isSetPaddingBottom()) {
                // Padding sides are merged independently, each taking the first style's value when
                // set and otherwise the second's.
                cssStyle.setPaddingBottom(inCssStyle1.getPaddingBottom());
            } else if (inCssStyle2.isSetPaddingBottom()){
                cssStyle.setPaddingBottom(inCssStyle2.getPaddingBottom());
            }

            if (inCssStyle1.isSetPaddingLeft()) {
                cssStyle.setPaddingLeft(inCssStyle1.getPaddingLeft());
            } else if (inCssStyle2.isSetPaddingLeft()){
                cssStyle.setPaddingLeft(inCssStyle2.getPaddingLeft());
            }

            if (inCssStyle1.isSetPaddingRight()) {
                cssStyle.setPaddingRight(inCssStyle1.getPaddingRight());
            } else if (inCssStyle2.isSetPaddingRight()){
                cssStyle.setPaddingRight(inCssStyle2.getPaddingRight());
            }

            if (inCssStyle1.isSetPaddingTop()) {
                cssStyle.setPaddingTop(inCssStyle1.getPaddingTop());
            } else if (inCssStyle2.isSetPaddingTop()){
                cssStyle.setPaddingTop(inCssStyle2.getPaddingTop());
            }
            
            return cssStyle;
        }
    }
    
    /**
     * Parses the whole string. style must be non-null, because its length is read before anything
     * else.
     */
    public static CssStyle parseStyleString(String style, byte tag) {
        return parseStyleString(style, 0, style.length(), tag);
    }
    
    /**
     * Parses the declarations between begin and end into a new style built for tag, and returns
     * null when the range is empty. Each segment is split at its first colon, and name and value
     * are trimmed. For example, "color:#f00; font-weight:bold" leads to two AddStyleElement calls.
     */
    public static CssStyle parseStyleString(String style, int begin, int end,final byte tag) {
        if (begin < end) {
            String cssStyle = style.substring(begin, end);
            CssStyle elementStyle = new CssStyle(tag);

            int startIndex = 0;
            int index = 0;
            while (true) {
                // Each pass handles the text from startIndex up to the next semicolon.
                index = cssStyle.indexOf(';', startIndex);
                if (index == -1) {
                    // No more ';', process last element, if left between current start and end
                    break;
                }
                String curStyleElement = cssStyle.substring(startIndex, index);
                int colonIndex = curStyleElement.indexOf(':');
                // A segment without a colon is skipped by moving forward one character at a time.
                // The search keeps finding the same semicolon until startIndex passes it. For
                // "abc;x:y", startIndex steps from 0 to 4, and then "x:y" is handled after the
                // loop.
                if (colonIndex == -1) {
                    startIndex++;
                    continue;
                }
                // Only the first colon splits name from value. So "background:url(a:b)" keeps
                // "url(a:b)" as the value.
                String name = curStyleElement.substring(0, colonIndex);
                name = name.trim();
                String value = curStyleElement.substring(colonIndex + 1);
                value = value.trim();
                
                // add each style element to CSSStyle
                elementStyle.AddStyleElement(name, value);
                
                // Skips past the semicolon so the next search starts at the next declaration.
                startIndex = index + 1;
            }

            // Handles a final declaration that has no trailing semicolon. Text without a colon at
            // this point is dropped.
            if (startIndex < end) {
                String curStyleElement = cssStyle.substring(startIndex);
                int colonIndex = curStyleElement.indexOf(':');
                if (colonIndex != -1) {
                    String name = curStyleElement.substring(0, colonIndex);
                    name = name.trim();
                    String value = curStyleElement.substring(colonIndex + 1);
                    value = value.trim();
                    
                    // add each style element to CSSStyle
                    elementStyle.AddStyleElement(name, value);
                }
            }
            return elementStyle;
        }

        return null;
    }
    
    /**
     * Splits a comma-separated list of names within begin and end, trimming each name and dropping
     * empty ones. For example, "h1, h2 ,,p" gives [h1, h2, p]. An empty range returns null, not an
     * empty vector.
     */
    public static Vector<String> parseNameString(String elementName, int begin, int end) {
        if (begin < end) {
            String nameItem = elementName.substring(begin, end);
            Vector<String> nameVector = new Vector<String>();

            int startIndex = 0;
            int index = 0;
            while (true) {
                index = nameItem.indexOf(',', startIndex);
                if (index == -1) {
                    // no more ',', process last name, if left between current start and end
                    break;
                }
                String curName = nameItem.substring(startIndex, index);
                curName = curName.trim();
                if (curName.length() > 0) {
                    nameVector.addElement(curName);
                }
                startIndex = index + 1;
            }

            if (startIndex < end) {
                String lastNameItem = nameItem.substring(startIndex);
                lastNameItem = lastNameItem.trim();
                if (lastNameItem.length() > 0) {
                    nameVector.addElement(lastNameItem);
                }
            }
            return nameVector;
        }

        return null;
    }
    
    @Override
    public String toString() {
        // Debug summary of six attributes. Colors print as signed decimal ints, so opaque colors
        // appear as negative numbers.
        return "isBold:" + String.valueOf(this.isBold()) +
    " isItalic:" + String.valueOf(this.isItalic()) +
    " textDecoration:" + String.valueOf(this.getTextDecoration())+
    " color:" + String.valueOf(this.getTextColor())+
    " backgroundColor:" + String.valueOf(this.getBackgroundColor()) +
    " fontSize:" + String.valueOf(this.getFontSize());
    
    }

    /**
     * Packs the channels without an alpha byte. For example, (1, 2, 3) gives 0x010203, which
     * differs from the opaque values colorConversion produces.
     */
    public static final int RGBColor(int r, int g, int b) {
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Splits a packed RGB int and rebuilds it with Color.rgb, which sets alpha to 0xFF. For
     * example, 0x123456 becomes 0xFF123456. Any high byte in the input is discarded by the masks.
     */
    private int colorConversion(int reqColor) {
        int r = (reqColor & 0x00FF0000) >> 16;
        int g = (reqColor & 0x0000FF00) >> 8;
        int b = (reqColor & 0x000000FF);

        return Color.rgb(r, g, b);
    }
    
    // add style elements
    public void setBold(boolean isBold) {
        mIsBold = isBold;
        mStyleSet[1] |= FONT_WEIGHT;
    }

    public void setItalic(boolean isItalic) {
        mIsItalic = isItalic;
        mStyleSet[1] |= FONT_STYLE;
    }

    public void setLineHeight(float inLineHeight) {
        mLineHeight = inLineHeight;
        mStyleSet[0] |= LINE_HEIGHT;
    }

    public void setTextDecoration(int textDecorationStyle) {
        mTextDecorationStyle = textDecorationStyle;
        mStyleSet[0] |= TEXT_DECORATION;
    }

    public void setTextIndentSize(float textIndentSize) {
        mTextIndentSize = textIndentSize;
        mStyleSet[0] |= TEXT_INDENT;
    }

    public void setTextColor(int color) {
        mTextColor = color;
        mStyleSet[0] |= COLOR;
    }
    
    public void setTextAlign(int textAlign) {
        mTextAlign = textAlign;
        mStyleSet[0] |= TEXT_ALIGN;
    }

    public void setBackgroundColor(int backgroundcolor) {
        mBackgroundColor = backgroundcolor;
        mStyleSet[2] |= BACKGROUND_COLOR;
    }

    public void setFontFamily(String fontFamilyName) {
        mFontFamilyName = fontFamilyName;
        mStyleSet[1] |= FONT_FAMILY;
    }

    public void setFontSize(float fSize) {
        mFontSize = fSize;
        mStyleSet[1] |= FONT_SIZE;
    }
    
    /**
     * Resetting mFontSize to 0 means a keyword set later hides any earlier pixel size. This is why
     * CombineStyles calls this setter before setFontSize.
     */
    public void setFontSizeStyle(int inFontSizeStyle) {
        mFontSizeStyle = inFontSizeStyle;
        mFontSize = 0;
        mStyleSet[1] |= FONT_SIZE;
    }

    // margin attribute
    public void setMarginBottomSize(float marginBottomSize) {
        mMarginBottomSize = marginBottomSize;
        mStyleSet[3] |= MARGIN_BOTTOM;
    }

    public void setMarginTopSize(float marginTopSize) {
        mMarginTopSize = marginTopSize;
        mStyleSet[3] |= MARGIN_TOP;
    }
    
    public void setMarginLeftSize(float marginLeftSize) {
        mMarginLeftSize = marginLeftSize;
        mStyleSet[3] |= MARGIN_LEFT;        
    }
    
    public void setMarginRightSize(float marginRightSize) {
        mMarginRightSize = marginRightSize;
        mStyleSet[3] |= MARGIN_RIGHT;        
    }

    /**
     * The width and height setters each clear their counterpart field (percent or size) so that
     * only one form stays non-zero. Both forms of a pair raise the same single bit.
     */
    public void setWidthSize(float widthSize) {
        mWidthSize = widthSize;
        mWidthPercent = 0;
        mStyleSet[4] |= WIDTH;        
    }
    
    public void setWidthPercent(float widthPercent) {
        mWidthSize = 0;
        mWidthPercent = widthPercent;
        mStyleSet[4] |= WIDTH;
    }

    public void setHeightSize(float heightSize) {
        mHeightSize = heightSize;
        mHeightPercent = 0;
        mStyleSet[4] |= HEIGHT;        
    }
    
    public void setHeightPercent(float HeightPercent) {
        mHeightSize = 0;
        mHeightPercent = HeightPercent;
        mStyleSet[4] |= HEIGHT;
    }
    
    // float style
    public void setFolatStyle(int floatStyle) {
        // Raises FLOAT in slot 5. The setter name is spelled setFolatStyle, and all callers use
        // it.
        mFloatStyle = floatStyle;
        mStyleSet[5] |= FLOAT;
    }
    
    // border attribute
    public void setBorderBottomColor(int borderBottomColor) {
        // Border setters raise per-side, per-aspect bits in slot 6, so CombineStyles can merge
        // each side's color, width and style separately.
        mBorderBottomColor = borderBottomColor;
        mStyleSet[6] |= BORDER_BOTTOM_COLOR;
    }

    public void setBorderBottomWidth(float borderBottomWidth) {
        mBorderBottomWidth = borderBottomWidth;
        mStyleSet[6] |= BORDER_BOTTOM_WIDTH;
    }
    
    public void setBorderBottomStyle(int borderBottomStyle) {
        mBorderBottomStyle = borderBottomStyle;
        mStyleSet[6] |= BORDER_BOTTOM_STYLE;        
    }
    
    public void setBorderLeftColor(int borderLeftColor) {
        mBorderLeftColor = borderLeftColor;
        mStyleSet[6] |= BORDER_LEFT_COLOR;
    }

    public void setBorderLeftWidth(float borderLeftWidth) {
        mBorderLeftWidth = borderLeftWidth;
        mStyleSet[6] |= BORDER_LEFT_WIDTH;
    }

    public void setBorderLeftStyle(int borderLeftStyle) {
        mBorderLeftStyle = borderLeftStyle;
        mStyleSet[6] |= BORDER_LEFT_STYLE;
    }

    public void setBorderRightColor(int borderRightColor) {
        mBorderRightColor = borderRightColor;
        mStyleSet[6] |= BORDER_RIGHT_COLOR;
    }
    
    public void setBorderRightWidth(float borderRightWidth) {
        mBorderRightWidth = borderRightWidth;
        mStyleSet[6] |= BORDER_RIGHT_WIDTH;        
    }

    public void setBorderRightStyle(int borderRightStyle) {
        mBorderRightStyle = borderRightStyle;
        mStyleSet[6] |= BORDER_RIGHT_STYLE;        
    }
    
    public void setBorderTopColor(int borderTopColor) {
        mBorderTopColor = borderTopColor;
        mStyleSet[6] |= BORDER_TOP_COLOR;        
    }
    
    public void setBorderTopWidth(float borderTopWidth) {
        mBorderTopWidth = borderTopWidth;
        mStyleSet[6] |= BORDER_TOP_WIDTH;        
    }

    public void setBorderTopStyle(int borderTopStyle) {
        mBorderTopStyle = borderTopStyle;
        mStyleSet[6] |= BORDER_TOP_STYLE;        
    }

    public void setPaddingBottom(float paddingButtom) {
        // Padding setters raise per-side bits in slot 7.
        mPaddingBottom = paddingButtom;
        mStyleSet[7] |= PADDING_BOTTOM;        
    }
    
    public void setPaddingLeft(float paddingLeft) {
        mPaddingLeft = paddingLeft;
        mStyleSet[7] |= PADDING_LEFT;        
    }

    public void setPaddingRight(float paddingRight) {
        mPaddingRight = paddingRight;
        mStyleSet[7] |= PADDING_RIGHT;        
    }
    
    public void setPaddingTop(float paddingTop) {
        mPaddingTop = paddingTop;
        mStyleSet[7] |= PADDING_TOP;        
    }
    
    // get style element
    public boolean isBold() {
        // Getters return the stored value whether or not it was set explicitly. Use the matching
        // isSet method to tell a default apart from a declared value.
        return mIsBold;
    }

    public boolean isItalic() {
        return mIsItalic;
    }

    public float getLineHeight() {
        return mLineHeight;
    }

    public int getTextDecoration() {
        return mTextDecorationStyle;
    }

    public float getTextIndentSize() {
        return mTextIndentSize;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public int getTextAlign() {
        return mTextAlign;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public String getFontFamily() {
        return mFontFamilyName;
    }

    public float getFontSize() {
        // Returns 0 after a keyword size was set last. A non-zero value means a pixel size from
        // setFontSize.
        return mFontSize;
    }
    
    public int getFontSizeStyle() {
        return mFontSizeStyle;
    }

    public float getMarginBottomSize() {
        return mMarginBottomSize;
    }

    public float getMarginTopSize() {
        return mMarginTopSize;
    }
    
    public float getMarginLeftSize() {
        return mMarginLeftSize;
    }
    
    public float getMarginRightSize() {
        return mMarginRightSize;
    }

    public float getWidthSize() {
        return mWidthSize;
    }
    
    public float getWidthPercent() {
        return mWidthPercent;
    }
    
    public float getHeightSize() {
        return mHeightSize;
    }
    
    public float getHeightPercent() {
        return mHeightPercent;
    }
    
    // float style, default is FLOAT_NONE
    public int getFloatStyle() {
        return mFloatStyle;
    }
    
    // border attribute
    public int getBorderBottomColor() {
        return mBorderBottomColor;
    }
    
    public int getBorderBottomStyle() {
        return mBorderBottomStyle;
    }
    
    public float getBorderBottomWidth() {
        return mBorderBottomWidth;
    }
    
    public int getBorderLeftColor() {
        return mBorderLeftColor;
    }

    public int getBorderLeftStyle() {
        return mBorderLeftStyle;
    }

    public float getBorderLeftWidth() {
        return mBorderLeftWidth;
    }

    public int getBorderRightColor() {
        return mBorderRightColor;
    }

    public int getBorderRightStyle() {
        return mBorderRightStyle;
    }

    public float getBorderRightWidth() {
        return mBorderRightWidth;
    }

    public int getBorderTopColor() {
        return mBorderTopColor;
    }

    public int getBorderTopStyle() {
        return mBorderTopStyle;
    }

    public float getBorderTopWidth() {
        return mBorderTopWidth;
    }

    // padding
    public float getPaddingLeft() {
        return mPaddingLeft;
    }
        
    public float getPaddingRight() {
        return mPaddingRight;
    }

    public float getPaddingBottom() {
        return mPaddingBottom;
    }

    public float getPaddingTop() {
        return mPaddingTop;
    }
    
    public boolean isSetTextColor() {
        // Each isSet method tests one bit in its group's slot of mStyleSet. They report only
        // setter calls, never the constructor defaults.
        return (mStyleSet[0] & COLOR) != 0;
    }
    
    public boolean isSetLineHeight() {
        return (mStyleSet[0] & LINE_HEIGHT) != 0;
    }
    
    public boolean isSetTextAlign() {
        return (mStyleSet[0] & TEXT_ALIGN) != 0;
    }
    
    public boolean isSetTextDecoration() {
        return (mStyleSet[0] & TEXT_DECORATION) != 0;
    }
    
    public boolean isSetTextIndent() {
        return (mStyleSet[0] & TEXT_INDENT) != 0;
    }

    public boolean isSetFontFamily() {
        return (mStyleSet[1] & FONT_FAMILY) != 0;
    }
    
    public boolean isSetFontSize() {
        // Reports true for either a keyword size or a pixel size. Check getFontSize for a non-zero
        // value to see which form applies.
        return (mStyleSet[1] & FONT_SIZE) != 0;
    }
    
    public boolean isSetFontStyle() {
        return (mStyleSet[1] & FONT_STYLE) != 0;
    }
    
    public boolean isSetFontWeight() {
        return (mStyleSet[1] & FONT_WEIGHT) != 0;
    }
    
    public boolean isSetBackgroundColor() {
        return (mStyleSet[2] & BACKGROUND_COLOR) != 0;
    }
    
    public boolean isSetMarginBottom() {
        return (mStyleSet[3] & MARGIN_BOTTOM) != 0;
    }
    
    public boolean isSetMarginTop() {
        return (mStyleSet[3] & MARGIN_TOP) != 0;
    }
    
    public boolean isSetMarginLeft() {
        return (mStyleSet[3] & MARGIN_LEFT) != 0;
    }
    
    public boolean isSetMarginRight() {
        return (mStyleSet[3] & MARGIN_RIGHT) != 0;
    }

    public boolean isSetHeight() {
        // Reports true whether height was given in pixels or as a percentage. The same holds for
        // width below.
        return (mStyleSet[4] & HEIGHT) != 0;
    }
    
    public boolean isSetWidth() {
        return (mStyleSet[4] & WIDTH) != 0;
    }
    
    public boolean isSetFloat() {
        return (mStyleSet[5] & FLOAT) != 0;
    }

    public boolean isSetBorderBottomColor() {
        // Border flags are tracked per side and per aspect. For example, "border-color" raises all
        // four color bits but none of the width bits.
        return (mStyleSet[6] & BORDER_BOTTOM_COLOR) != 0;
    }

    public boolean isSetBorderBottomWidth() {
        return (mStyleSet[6] & BORDER_BOTTOM_WIDTH) != 0;
    }

    public boolean isSetBorderBottomStyle() {
        return (mStyleSet[6] & BORDER_BOTTOM_STYLE) != 0;
    }
    
    public boolean isSetBorderLeftColor() {
        return (mStyleSet[6] & BORDER_LEFT_COLOR) != 0;
    }
    
    public boolean isSetBorderLeftWidth() {
        return (mStyleSet[6] & BORDER_LEFT_WIDTH) != 0;
    }

    public boolean isSetBorderLeftStyle() {
        return (mStyleSet[6] & BORDER_LEFT_STYLE) != 0;
    }

    public boolean isSetBorderRightColor() {
        return (mStyleSet[6] & BORDER_RIGHT_COLOR) != 0;
    }
    
    public boolean isSetBorderRightWidth() {
        return (mStyleSet[6] & BORDER_RIGHT_WIDTH) != 0;
    }

    public boolean isSetBorderRightStyle() {
        return (mStyleSet[6] & BORDER_RIGHT_STYLE) != 0;
    }

    public boolean isSetBorderTopColor() {
        return (mStyleSet[6] & BORDER_TOP_COLOR) != 0;
    }

    public boolean isSetBorderTopWidth() {
        return (mStyleSet[6] & BORDER_TOP_WIDTH) != 0;
    }

    public boolean isSetBorderTopStyle() {
        return (mStyleSet[6] & BORDER_TOP_STYLE) != 0;
    }

    public boolean isSetPaddingBottom() {
        // Padding flags are per side. The padding shorthand raises only the sides whose tokens
        // parsed.
        return (mStyleSet[7] & PADDING_BOTTOM) != 0;
    }
    
    public boolean isSetPaddingLeft() {
        return (mStyleSet[7] & PADDING_LEFT) != 0;
    }

    public boolean isSetPaddingRight() {
        return (mStyleSet[7] & PADDING_RIGHT) != 0;
    }
    
    public boolean isSetPaddingTop() {
        return (mStyleSet[7] & PADDING_TOP) != 0;
    }

}

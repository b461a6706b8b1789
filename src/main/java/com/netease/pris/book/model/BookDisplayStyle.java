/*
 * Holds a reading style parsed from JSON: title and text colors for day and night, plus named size
 * sets. create validates all or nothing. It returns null on a missing key, an unparsable color,
 * fewer than four size entries, or any non-positive size. Sizes are multiplied by the screen
 * density, and getSize finds a set by its type string.
 */
package com.netease.pris.book.model;

import android.graphics.Color;

import com.netease.pris.book.formats.html.HTMLUtility;
import com.youdao.dict.DictApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookDisplayStyle {

    /**
     * One named set of text size and gaps, already scaled by density in create.
     */
    public class Size {
        String mType;

        float mTextSize;

        float mLineGap;

        float mTitleGap;

        float mParagraphGap;

        /**
         * @return the TextSize
         */
        public float getTextSize() {
            return mTextSize;
        }

        /**
         * @return the LineGap
         */
        public float getLineGap() {
            return mLineGap;
        }

        /**
         * @return the TitleGap
         */
        public float getTitleGap() {
            return mTitleGap;
        }

        /**
         * @return the ParagraphGap
         */
        public float getParagraphGap() {
            return mParagraphGap;
        }

        /**
         * @return whether all sizes are positive
         */
        public boolean check() {
            // create rejects the whole style if any one set has a zero or negative value.
            if (mTextSize <= 0 || mLineGap <= 0 || mTitleGap <= 0 || mParagraphGap <= 0) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return "type:" + mType + " textSize:" + mTextSize + " lineGap:" + mLineGap + "  "
                    + "titleGap:" + mTitleGap + " paragraphGap:" + mParagraphGap;
        }
    }

    /**
     * Set only by create; getSize and toString assume it is non-null.
     */
    private Size[] mSizes;

    private int mTitleDayColor;

    private int mTitleNightColor;

    private int mTextDayColor;

    private int mTextNightColor;

    /**
     * Constructor of BookDisplayStyle.
     */
    private BookDisplayStyle() {
    }

    /**
     * create
     * 
     * @return the bookStyle
     */
    public static BookDisplayStyle create(String json) {
        // Null or blank input returns null before any parsing.
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        BookDisplayStyle ret = null;
        try {
            ret = new BookDisplayStyle();
            JSONObject jsonObject = new JSONObject(json);
            int[] result = HTMLUtility.parseColor(jsonObject.getString("titleDayColor"), 16);
            // The code treats result[0] == 1 as a successful parse and takes the color from
            // result[1]; any other flag rejects the style.
            if (result[0] == 1) {
                ret.mTitleDayColor = colorConversion(result[1]);
            } else {
                return null;
            }
            result = HTMLUtility.parseColor(jsonObject.getString("titleNightColor"), 16);
            if (result[0] == 1) {
                ret.mTitleNightColor = colorConversion(result[1]);
            } else {
                return null;
            }
            result = HTMLUtility.parseColor(jsonObject.getString("textDayColor"), 16);
            if (result[0] == 1) {
                ret.mTextDayColor = colorConversion(result[1]);
            } else {
                return null;
            }
            result = HTMLUtility.parseColor(jsonObject.getString("textNightColor"), 16);
            if (result[0] == 1) {
                ret.mTextNightColor = colorConversion(result[1]);
            } else {
                return null;
            }
            JSONArray jsonArray = jsonObject.getJSONArray("size");
            // At least four entries are required, and the array is sized to the exact count.
            if (jsonArray.length() >= 4) {
                Size[] sizes = new Size[jsonArray.length()];
                // Values are scaled by the display density. For example, textSize "18" at density
                // 2.0 becomes 36.0.
                float den = DictApplication.getInstance().getResources().getDisplayMetrics().density;
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject jsonObjectSize = jsonArray.getJSONObject(i);
                    sizes[i] = ret.new Size();
                    sizes[i].mType = jsonObjectSize.getString("type");
                    // Values must parse as integers, so "18.5" throws and the whole style becomes
                    // null.
                    sizes[i].mTextSize = Integer
                            .parseInt(jsonObjectSize.getString("textSize")) * den;
                    sizes[i].mLineGap = Integer
                            .parseInt(jsonObjectSize.getString("lineGap")) * den;
                    sizes[i].mTitleGap = Integer
                            .parseInt(jsonObjectSize.getString("titleGap")) * den;
                    sizes[i].mParagraphGap = Integer.parseInt(jsonObjectSize
                            .getString("paragraphGap")) * den;
                    if (!sizes[i].check()) {
                        return null;
                    }
                }
                ret.mSizes = sizes;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return ret;
    }

    /**
     * @return the mTitleDayColor
     */
    public int getTitleDayColor() {
        return mTitleDayColor;
    }

    /**
     * @return the mTitleNightColor
     */
    public int getTitleNightColor() {
        return mTitleNightColor;
    }

    /**
     * @return the mTextDayColor
     */
    public int getTextDayColor() {
        return mTextDayColor;
    }

    /**
     * @return the mTextNightColor
     */
    public int getTextNightColor() {
        return mTextNightColor;
    }

    /**
     * @param type
     * @return the Size
     */
    public Size getSize(String type) {
        // Returns the first set whose type equals the argument, or null if none matches.
        for (int i = 0; i < mSizes.length; ++i) {
            if (mSizes[i].mType.equals(type)) {
                return mSizes[i];
            }
        }
        return null;
    }

    @Override
    public String toString() {
        String ret = "titleDayColor:" + mTitleDayColor + "  " + "titleNightColor:"
                + mTitleNightColor + "  " + "textDayColor:" + mTextDayColor + "  "
                + "textNightColor:" + mTextNightColor;
        for (int i = 0; i < mSizes.length; ++i) {
            ret += " " + mSizes[i].toString();
        }
        return ret;
    }

    /**
     * colorConversion
     * 
     * @param color
     * @return color
     */
    private static int colorConversion(int color) {
        // Keeps only the low 24 bits, and Color.rgb forces full alpha. For example, 0x80FF0000
        // becomes r=255, g=0, b=0, which is opaque red.
        int r = (0xFF0000 & color) >> 16;
        int g = (0xFF00 & color) >> 8;
        int b = 0xFF & color;
        return Color.rgb(r, g, b);
    }
}

/*
 * Loads typefaces from files in the application's assets and caches them so repeated calls reuse
 * the first loaded instance. Each public create method looks up its asset path in a shared static
 * map, builds the typeface through createTypeface on a miss, stores it, and returns the cached one
 * afterwards. Loading goes through the application singleton's assets, so that instance must exist
 * before the first call.
 */
package com.youdao.common;

import android.graphics.Typeface;

import com.youdao.dict.DictApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates fonts from assets and keeps them in a cache
 *
 */
public class FontUtils {

    // font files in Assets
    private static final String FONT_TIBETAN = "updatable/webfront/icon/NotoSansTibetan-Regular.ttf"; //藏文 Regular
    private static final String FONT_AVERTASED = "font/avertastd-semibold-webfont.ttf";//Avertastd-webfont
    private static final String FONT_GEORGIA = "font/Georgia Italic.ttf";// Georgia 斜体
    private static final String FONT_HELVETICANEUE = "font/HelveticaNeue.ttf";
    private static final String FONT_HELVETICANEUE_LT = "font/HelveticaNeueLt.ttf";

    /**
     * Keyed by asset path, so each path constant both names the file and identifies its cache
     * entry; entries are never removed.
     */
    private static final Map<String, Typeface> sFonts;

    static {
        sFonts = new HashMap<>();
    }

    public static Typeface createTibetan() {
        Typeface tibetanTypefaceTemp = sFonts.get(FONT_TIBETAN);
        // A miss loads and stores the typeface; there is no synchronization, so concurrent first
        // calls may each load the file, with the last put kept.
        if (tibetanTypefaceTemp == null) {
            tibetanTypefaceTemp = createTypeface(FONT_TIBETAN);
            sFonts.put(FONT_TIBETAN, tibetanTypefaceTemp);
        }
        return tibetanTypefaceTemp;
    }

    public static Typeface createAvertastd() {
        Typeface avertastdTypefaceTemp = sFonts.get(FONT_AVERTASED);
        if (avertastdTypefaceTemp == null) {
            avertastdTypefaceTemp = createTypeface(FONT_AVERTASED);
            sFonts.put(FONT_AVERTASED, avertastdTypefaceTemp);
        }
        return avertastdTypefaceTemp;
    }

    public static Typeface createGeorgia() {
        Typeface georgiaTypefaceTemp = sFonts.get(FONT_GEORGIA);
        if (georgiaTypefaceTemp == null) {
            georgiaTypefaceTemp = createTypeface(FONT_GEORGIA);
            sFonts.put(FONT_GEORGIA, georgiaTypefaceTemp);
        }
        return georgiaTypefaceTemp;
    }

    public static Typeface createHelveticaNeue() {
        Typeface helveticaneueTypefaceTemp = sFonts.get(FONT_HELVETICANEUE);
        if (helveticaneueTypefaceTemp == null) {
            helveticaneueTypefaceTemp = createTypeface(FONT_HELVETICANEUE);
            sFonts.put(FONT_HELVETICANEUE, helveticaneueTypefaceTemp);
        }
        return helveticaneueTypefaceTemp;
    }

    public static Typeface createHelveticaNeueLt() {
        Typeface helveticaneueLtTypefaceTemp = sFonts.get(FONT_HELVETICANEUE_LT);
        if (helveticaneueLtTypefaceTemp == null) {
            helveticaneueLtTypefaceTemp = createTypeface(FONT_HELVETICANEUE_LT);
            sFonts.put(FONT_HELVETICANEUE_LT, helveticaneueLtTypefaceTemp);
        }
        return helveticaneueLtTypefaceTemp;
    }

    /**
     * The path is relative to the assets root, as in the path constants above;
     * DictApplication.getInstance() must already be set.
     */
    private static Typeface createTypeface(String fontName) {
        return Typeface.createFromAsset(DictApplication.getInstance().getAssets(), fontName);
    }

}

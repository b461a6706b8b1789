package com.youdao.dict.common.utils;

import android.graphics.Typeface;

import com.youdao.dict.env.Env;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces made from font files in the assets, each made once.
 */
public class FontCache {
    private static final FontCache sInstance = new FontCache();

    private final Map<String, Typeface> mCache = new HashMap<String, Typeface>();

    public static FontCache getInstance() {
        return sInstance;
    }

    /**
     * The typeface of the asset at relativePath, or of a FontNames name (the asset
     * font/NAME.ttf, as FontUtils keeps its fonts); the default typeface when it cannot be read.
     */
    public synchronized Typeface get(String relativePath) {
        Typeface typeface = mCache.get(relativePath);
        if (typeface == null) {
            String path = relativePath.indexOf('.') >= 0 ? relativePath : "font/" + relativePath + ".ttf";
            try {
                typeface = Typeface.createFromAsset(Env.context().getAssets(), path);
            } catch (RuntimeException e) {
                return Typeface.DEFAULT;
            }
            mCache.put(relativePath, typeface);
        }
        return typeface;
    }
}

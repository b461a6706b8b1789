package com.youdao.dict.common.utils;

import android.widget.TextView;

/**
 * Setters that the layouts' data bindings call.
 */
public class CustomBindings {

    /**
     * Shows the text in the font of that FontNames name.
     */
    public static void setFont(TextView view, String fontName) {
        view.setTypeface(FontCache.getInstance().get(fontName));
    }
}

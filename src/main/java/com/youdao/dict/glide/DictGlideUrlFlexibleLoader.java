package com.youdao.dict.glide;

import android.content.Context;

import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.youdao.mdict.tools.UrlUtils;

/**
 * Asks Youdao static images at the width they are shown at (a "w" parameter of the target width);
 * all other URLs pass through unchanged.
 */
public class DictGlideUrlFlexibleLoader extends BaseGlideUrlLoader<String> {

    public DictGlideUrlFlexibleLoader(Context context) {
        super(context);
    }

    @Override
    protected String getUrl(String model, int width, int height) {
        return width > 0 ? UrlUtils.addParamW(model, width) : model;
    }
}

/*
 * Rewrites image addresses before Glide fetches them. For any model string that
 * UrlUtils.isYdStatic accepts, getUrl appends an of=webp query parameter, and every other string
 * passes through unchanged. The nested Factory gives Glide a new DictGlideUrlLoader on each build
 * call.
 */
package com.youdao.dict.glide;

import android.content.Context;

import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.youdao.mdict.tools.UrlUtils;

import java.io.InputStream;

public class DictGlideUrlLoader extends BaseGlideUrlLoader<String> {
    private static final String TAG = "DictGlideUrlLoader";

    public DictGlideUrlLoader(Context context) {
        super(context);
    }

    /**
     * 针对有道静态资源，使用webp图片格式
     */
    @Override
    protected String getUrl(String model, int width, int height) {
        // Width and height are ignored, so the same model gives the same address at every
        // requested size.
        String newUrl = model;
        if (UrlUtils.isYdStatic(model)) {
            // The separator depends on whether a query already exists. For example, a.jpg?w=1
            // becomes a.jpg?w=1&of=webp, while a.jpg becomes a.jpg?of=webp.
            if (newUrl.contains("?")) {
                newUrl = newUrl + "&of=webp";
            } else {
                newUrl = newUrl + "?of=webp";
            }
        }

        return newUrl;
    }


    /**
     * The default factory for {@link DictGlideUrlLoader}s.
     */
    public static class Factory implements ModelLoaderFactory<String, InputStream> {

        @Override
        public ModelLoader<String, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new DictGlideUrlLoader(context);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}

/*
 * Adds the product name "sw" on top of the image bridge; the comment and vote bridges send it with
 * each server request.
 */
package com.youdao.mdict.webview.interfaces;

import android.content.Context;

public class CommentServerInterface extends ArticleJSInterface {
    protected static final String PRODUCT_NAME = "sw";

    public CommentServerInterface(Context context, JsPerformer performer, DataProvider provider) {
        super(context, performer, provider);
    }
}

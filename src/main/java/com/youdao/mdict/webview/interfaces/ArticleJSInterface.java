package com.youdao.mdict.webview.interfaces;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.youdao.mdict.implement.ImageRequestImpl;

public class ArticleJSInterface extends BaseJSInterface {
    private final JsPerformer mPerformer;
    private final ImageRequestImpl mImageImpl;

    public ArticleJSInterface(Context context, JsPerformer performer, DataProvider provider) {
        super(provider);
        mPerformer = performer;

        mImageImpl = new ImageRequestImpl(context);
        mImageImpl.setImageRequestListener(new ImageRequestImpl.OnImageRequestListener() {
            @Override
            public void onResponse(String imageId, String filePath) {
                performJs("YDWEB.onImageQuerySucceed('file://" + escapeJsString(filePath) + "', '"
                        + escapeJsString(imageId) + "')");
            }

            @Override
            public void onFailed(String imageId) {
                performJs("YDWEB.onImageQueryFailed('" + escapeJsString(imageId) + "')");
            }
        });
    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>'
                    || c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @JavascriptInterface
    protected void performJs(final String javascriptMethod) {
        // Without a performer, the script is dropped silently.
        if (mPerformer != null) {
            mPerformer.performJs(javascriptMethod);
        }
    }

    @JavascriptInterface
    public void queryImage(String url, String imageId) {
        mImageImpl.queryImage(url, imageId);
    }

    @JavascriptInterface
    public void cancelQuery(String imageId) {
        mImageImpl.cancelQuery(imageId);
    }

    /** 执行js的一些接口 */
    public interface JsPerformer {
        void performJs(final String javascriptMethod);
    }
}

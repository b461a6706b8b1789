package com.youdao.mdict.ydk;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.youdao.mdict.webapp.TransJSWebViewClient;

import java.io.FileInputStream;
import java.net.URLConnection;

public class DictYDKWebViewClient extends TransJSWebViewClient {
    public static final String IMG_PROTOCOL_PREFIX = "wx://";

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // The local lookup runs first. A null result falls through to the superclass; that covers
        // non-wx URLs, non-images and any error.
        WebResourceResponse resp = getWebResourceResponse(url);
        if (null == resp){
            resp = super.shouldInterceptRequest(view, url);
        }
        return resp;
    }

    public static WebResourceResponse getWebResourceResponse(String url) {
        try{
            if(!TextUtils.isEmpty(url) && url.startsWith(IMG_PROTOCOL_PREFIX)){
                // keep the last slash of the prefix so the path stays absolute
                String path = url.substring(IMG_PROTOCOL_PREFIX.length() - 1);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, opts);
                if (opts.outWidth <= 0 || opts.outHeight <= 0) {
                    return null;
                }
                FileInputStream fis = new FileInputStream(path);
                String mime = URLConnection.guessContentTypeFromStream(fis);
                // A type that cannot be detected falls back to image/jpeg. The open stream is
                // handed to the response for reading.
                if(TextUtils.isEmpty(mime)){
                    mime = "image/jpeg";
                }
                WebResourceResponse resourceResponse = new WebResourceResponse(mime, "UTF-8",fis);
                return resourceResponse;
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        return null;
    }
}

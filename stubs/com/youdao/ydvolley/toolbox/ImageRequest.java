// Stand-in for the maker's volley fork (com.youdao.ydvolley.toolbox), which no registry serves.
// Replaces com.youdao.ydvolley.toolbox.ImageRequest: the served volley's ImageRequest (decodes and scales the
// bitmap), with the fork's listeners.
package com.youdao.ydvolley.toolbox;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.youdao.ydvolley.Response;

public class ImageRequest extends com.android.volley.toolbox.ImageRequest {

    public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
            Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(url, listener, maxWidth, maxHeight, decodeConfig, Response.toVolley(errorListener));
    }

    public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
            ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(url, listener, maxWidth, maxHeight, scaleType, decodeConfig, Response.toVolley(errorListener));
    }
}

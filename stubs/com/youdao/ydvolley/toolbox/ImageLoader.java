// Stand-in for the maker's volley fork (com.youdao.ydvolley.toolbox), which no registry serves.
// Replaces com.youdao.ydvolley.toolbox.ImageLoader: the served volley's ImageLoader (memory cache, request
// batching), with a listener that gets the fork's VolleyError, and the queue it was made with.
package com.youdao.ydvolley.toolbox;

import com.android.volley.RequestQueue;
import com.youdao.ydvolley.VolleyError;

public class ImageLoader extends com.android.volley.toolbox.ImageLoader {

    public interface ImageListener {
        void onResponse(ImageContainer response, boolean isImmediate);

        void onErrorResponse(VolleyError error);
    }

    private final RequestQueue mQueue;

    public ImageLoader(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
        mQueue = queue;
    }

    /** The queue the loader sends its image requests to. */
    public RequestQueue getRequestQueue() {
        return mQueue;
    }

    public ImageContainer get(String requestUrl, final ImageListener listener) {
        return get(requestUrl, new com.android.volley.toolbox.ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                listener.onResponse(response, isImmediate);
            }

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                listener.onErrorResponse(VolleyError.from(error));
            }
        });
    }
}

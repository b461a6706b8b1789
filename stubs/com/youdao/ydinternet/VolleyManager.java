// Stand-in for the maker's request manager library (com.youdao.ydinternet), which no registry serves.
// Replaces com.youdao.ydinternet.VolleyManager: one process-wide request queue and image loader on the volley
// of com.youdao.ydvolley; GET requests built from a BaseRequest, answered on the main thread through Listener.
package com.youdao.ydinternet;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.DefaultRetryPolicy;
import com.youdao.ydvolley.AuthFailureError;
import com.youdao.ydvolley.NetworkResponse;
import com.youdao.ydvolley.Request;
import com.youdao.ydvolley.RequestQueue;
import com.youdao.ydvolley.Response;
import com.youdao.ydvolley.VolleyError;
import com.youdao.ydvolley.toolbox.HttpHeaderParser;
import com.youdao.ydvolley.toolbox.ImageLoader;
import com.youdao.ydvolley.toolbox.StringRequest;
import com.youdao.ydvolley.toolbox.Volley;

import java.util.Map;

public class VolleyManager {

    public interface Listener<T> {
        void onSuccess(T result);

        void onError(VolleyError volleyError);
    }

    private static final int IMAGE_CACHE_SIZE = 4 * 1024 * 1024;

    private static VolleyManager sInstance;

    private final RequestQueue mQueue;
    private final ImageLoader mImageLoader;

    private VolleyManager(Context context) {
        mQueue = Volley.newRequestQueue(context.getApplicationContext());
        mImageLoader = new ImageLoader(mQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(IMAGE_CACHE_SIZE) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

            @Override
            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }
        });
    }

    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new VolleyManager(context);
        }
    }

    public static synchronized boolean isInit() {
        return sInstance != null;
    }

    /** The manager init made; null before init. */
    public static synchronized VolleyManager getInstance() {
        return sInstance;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public void cancelAll(Object tag) {
        mQueue.cancelAll(tag);
    }

    public void doStringRequest(final BaseRequest baseRequest, final Listener<String> listener) {
        StringRequest request = new StringRequest(Request.Method.GET, baseRequest.getURL(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        listener.onSuccess(response);
                    }
                }, errorListener(listener)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return baseRequest.getHeaders();
            }
        };
        add(request, baseRequest);
    }

    public void doNetworkResponseRequest(final BaseRequest baseRequest, final Listener<YDNetworkResponse> listener) {
        Request<YDNetworkResponse> request = new Request<YDNetworkResponse>(Request.Method.GET, baseRequest.getURL(),
                errorListener(listener)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return baseRequest.getHeaders();
            }

            @Override
            protected Response<YDNetworkResponse> parseNetworkResponse(NetworkResponse response) {
                return Response.success(new YDNetworkResponse(response), HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(YDNetworkResponse response) {
                listener.onSuccess(response);
            }
        };
        add(request, baseRequest);
    }

    private static Response.ErrorListener errorListener(final Listener<?> listener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        };
    }

    private void add(Request<?> request, BaseRequest baseRequest) {
        request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                baseRequest.getNumRetries(), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag(baseRequest.getTag());
        mQueue.add(request);
    }
}

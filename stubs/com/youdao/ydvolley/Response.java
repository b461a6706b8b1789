// Stand-in for the maker's volley fork (com.youdao.ydvolley), which no registry serves.
// Replaces com.youdao.ydvolley.Response: a parsed result or an error, and the listener types the fork's callers
// implement; handed to and from the served volley (com.android.volley.Response).
package com.youdao.ydvolley;

public class Response<T> {

    /** Receives a parsed result; it is also a served volley listener. */
    public interface Listener<T> extends com.android.volley.Response.Listener<T> {
    }

    /** Receives an error as the fork's VolleyError. */
    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    public final T result;
    public final Cache.Entry cacheEntry;
    public final VolleyError error;

    private Response(T result, Cache.Entry cacheEntry, VolleyError error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }

    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<T>(result, cacheEntry, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(null, null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    com.android.volley.Response<T> toVolley() {
        return isSuccess() ? com.android.volley.Response.success(result, cacheEntry)
                : com.android.volley.Response.<T>error(error);
    }

    /** The served volley's error listener that hands each error on to the fork's listener. */
    public static com.android.volley.Response.ErrorListener toVolley(final ErrorListener listener) {
        if (listener == null) {
            return null;
        }
        return new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                listener.onErrorResponse(VolleyError.from(error));
            }
        };
    }
}

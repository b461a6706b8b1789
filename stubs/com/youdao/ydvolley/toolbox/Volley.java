// Stand-in for the maker's volley fork (com.youdao.ydvolley.toolbox), which no registry serves.
// Replaces com.youdao.ydvolley.toolbox.Volley: a started queue with a disk cache in the app's cache dir and the
// served volley's HttpURLConnection network.
package com.youdao.ydvolley.toolbox;

import android.content.Context;

import com.android.volley.toolbox.DiskBasedCache;
import com.youdao.ydvolley.RequestQueue;

import java.io.File;

public class Volley {

    private static final String DEFAULT_CACHE_DIR = "volley";

    public static RequestQueue newRequestQueue(Context context) {
        File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        queue.start();
        return queue;
    }
}

/*
 * Preloads the data behind article URLs and later serves it from cache, where an article URL is
 * one that starts with a listed prefix. preload walks infoline elements, skips any that need
 * purchase, and fetches each article URL with showmethod=native appended. getCache accepts only
 * article URLs that already carry showmethod=native. It rebuilds the same key from the URL without
 * its query and returns the cached text, trying the other scheme once if nothing is found. The
 * SWPreLoader subclass supplies the network fetch and the DueTimer policy for the PreLoader
 * library class, and a single lazily created instance holds it.
 */
package com.youdao.dict.controller;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.youdao.common.log.YLog;
import com.youdao.common.network.NetworkTasks;
import com.youdao.common.network.YDUrl;
import com.youdao.luna.PreLoader;
import com.youdao.luna.cache.DueTimer;
import com.youdao.mdict.infoline.InfolineUtil;
import com.youdao.mdict.models.InfolineElement;

import java.util.ArrayList;
import java.util.Iterator;

public class SWPreLoaderManager {

    public static final String PARAM = "showmethod";
    public static final String PARAM_VALUE = "native";
    private static volatile SWPreLoaderManager sInstance;
    /**
     * URL prefixes that mark article pages, in both http and https forms; a URL matching any
     * prefix can be preloaded and read from cache.
     */
    private static ArrayList<String> articlePre = new ArrayList<>();

    static {
        add("http://learn.example/sw/m/");
        add("http://learn.example/zx/mnew/");
        add("http://learn.example/zx/m");
        add("https://learn.example/sw/m/");
        add("https://learn.example/zx/mnew/");
        add("https://learn.example/zx/m");
    }

    private SWPreLoader swPreloader = new SWPreLoader();

    private static void add(String url) {
        articlePre.add(url);
    }

    /**
     * Double-checked locking; the volatile field makes the instance visible to other threads once
     * it is created.
     */
    public static SWPreLoaderManager getInstance() {
        if (sInstance == null) {
            synchronized (SWPreLoaderManager.class) {
                if (sInstance == null) {
                    sInstance = new SWPreLoaderManager();
                }
            }
        }
        return sInstance;
    }

    private SWPreLoaderManager() {

    }

    /**
     * The preload key is the element URL with showmethod=native appended; for example, a prefix
     * URL ending in /123 becomes .../123?showmethod=native.
     */
    public void preload(ArrayList<InfolineElement> ar) {

        for (InfolineElement data : ar) {
            if (InfolineUtil.isNeedPurchase(data)) {
                continue;
            }
            if (isSWArticleUrl(data.url)) {
                String preLoadUrl = getLoadDataUrl(data.url);
                Log.d("preload", "preload url: " + preLoadUrl);
                if (!TextUtils.isEmpty(preLoadUrl)) {
                    swPreloader.preLoadData(preLoadUrl, null);
                }
            }

        }

    }

    /**
     * Returns null for non-article URLs and for URLs that do not ask for native display.
     */
    public String getCache(String url) {

        if (!isSWArticleUrl(url)) {
            return null;
        }
        //只有在showmethod=native才有必要读取缓存
        if (!isNativeUrl(url)) {
            return null;
        }
        // The query is dropped and rebuilt, so the key matches the one preload built from a URL
        // without a query; extra parameters such as &x=1 do not change the lookup.
        int i = url.indexOf("?");
        if (i > -1) {
            String subUrl = url.substring(0, i);
            //本身是showmethod=native，所以直接去读取缓存
            String realCacheUrl = getLoadDataUrl(subUrl);
            String preLoadData = swPreloader.getPreLoadData(realCacheUrl);
            // An empty result is retried once with the other scheme, so an https request can use
            // data preloaded over http and the reverse.
            if (TextUtils.isEmpty(preLoadData)) {
                //缓存为空，考虑是http与https的差异
                if (realCacheUrl.startsWith("https://")) {
                    realCacheUrl = realCacheUrl.replaceFirst("https://", "http://");
                } else if (realCacheUrl.startsWith("http://")) {
                    realCacheUrl = realCacheUrl.replaceFirst("http://", "https://");
                }
                return swPreloader.getPreLoadData(realCacheUrl);
            }
            return preLoadData;
        }
        return null;
    }

    private boolean isNativeUrl(String url) {

        Uri uri = Uri.parse(url);
        String param = uri.getQueryParameter(PARAM);
        return PARAM_VALUE.equals(param);

    }

    /**
     * Appends the parameter rather than replacing it, so a URL that already has showmethod gets a
     * second copy.
     */
    private String getLoadDataUrl(String srcUrl) {

        Uri uri = Uri.parse(srcUrl);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter(PARAM, PARAM_VALUE);
        Uri resultUrl = builder.build();
        return resultUrl.toString();

    }


    /**
     * Null or empty input never counts as an article; the order of prefixes does not matter,
     * because any match returns true.
     */
    private boolean isSWArticleUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Iterator<String> iterator = articlePre.iterator();
            while (iterator.hasNext()) {
                String pre = iterator.next();
                if (url.startsWith(pre)) {
                    return true;
                }
            }
        }
        return false;
    }

    private class SWPreLoader extends PreLoader {

        /**
         * Network failures are logged and returned as null.
         */
        @Override
        protected String loadData(String srcUrl) {

            YDUrl.Builder builder = new YDUrl.Builder(srcUrl);
            String url = builder.build().toUrlString(true);

            final NetworkTasks.GetStringTask task = new NetworkTasks.GetStringTask(url);
            String result = null;
            try {
                result = task.execute();

            } catch (Exception e) {
                YLog.e("SWPreLoader->loadData:", e.toString());
            }
            return result;
        }

        @Override
        protected DueTimer getDueTimer() {
            return DueTimer.Once;
        }
    }

}

package com.youdao.dict.ijkplayer.cache;

import android.net.Uri;
import android.text.TextUtils;

import com.youdao.dict.DictApplication;
import com.youdao.mdict.tools.MD5Utils;

import java.io.File;

/**
 * Where the players get a video from: the file of the video in the media cache once it is there
 * complete, else the video's own address. getProxyServer gives the one instance (the launch code
 * calls it early so that it is ready); the cache directory is cleaned by CacheCleanner.
 */
public class CacheProxy {
    private static final String CACHE_DIR = "video-cache";

    private static CacheProxy sProxyServer;

    public static synchronized CacheProxy getProxyServer() {
        if (sProxyServer == null) {
            sProxyServer = new CacheProxy();
        }
        return sProxyServer;
    }

    public static File getCacheDirectory() {
        DictApplication context = DictApplication.getInstance();
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return new File(base, CACHE_DIR);
    }

    /** The file the whole video of url is kept in: the MD5 of the address and its extension. */
    public static File getCacheFile(String url) {
        String extension = MimeExtension.of(url);
        return new File(getCacheDirectory(), MD5Utils.getMD5ForString(url) + (TextUtils.isEmpty(extension) ? "" : "." + extension));
    }

    public String getProxyUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        File cached = getCacheFile(url);
        return cached.exists() ? Uri.fromFile(cached).toString() : url;
    }

    /** The extension of the last path segment of a url, without query; empty when it has none. */
    private static class MimeExtension {
        static String of(String url) {
            String path = Uri.parse(url).getLastPathSegment();
            int dot = path == null ? -1 : path.lastIndexOf('.');
            return dot < 0 || dot == path.length() - 1 || path.length() - dot > 5 ? "" : path.substring(dot + 1);
        }
    }
}

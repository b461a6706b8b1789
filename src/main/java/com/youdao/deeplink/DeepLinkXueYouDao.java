/*
 * Routes a deep link by its path. See-world and community paths are rebuilt as http URLs and
 * opened with the from_deeplink tag. Any other path opens the same link with its scheme swapped to
 * https. dispatch returns false only when the Uri or its path is missing or empty.
 */
package com.youdao.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.youdao.mdict.tools.UrlUtils;

public class DeepLinkXueYouDao implements IDispatchUri{
    @Override
    public boolean dispatch(Context context, Intent intent) {
        Uri uri = intent.getData();
        if (uri == null){
            return false;
        }
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)){
            return false;
        }
        // These are prefix checks, so /zx/m and /sw/m also match any longer path that starts with
        // them.
        if (path.startsWith("/zx/m") || path.startsWith("/sw/m")){
            goToSeeWorld(context, uri);
            return true;
        } else if (path.startsWith("/bbs")){
            goToCommunity(context, uri);
            return true;
        } else {
            // replaceFirst takes a regex and replaces the first occurrence of yddict anywhere in
            // the string, which for this scheme is the scheme itself.
            UrlUtils.openUrl(context, uri.toString().replaceFirst("yddict", "https"));
            return true;
        }
    }

    private void goToSeeWorld(Context context, Uri uri) {
        String host = uri.getHost();
        String path = uri.getPath();
        String pid = uri.getQueryParameter("pid");
        String url;
        // Without pid the path is used unchanged; with pid 7 and path /zx/m, the part after the
        // host becomes /zx/m/7.
        if (TextUtils.isEmpty(pid)){
            url = "http://" + host + path;
        } else {
            url = "http://" + host + path + "/" + pid;
        }
        UrlUtils.openUrl(context, url, "from_deeplink");
    }

    private void goToCommunity(Context context, Uri uri) {
        String host = uri.getHost();
        String path = uri.getPath();
        String query = uri.getQuery();
        StringBuilder builder = new StringBuilder();
        builder.append("http://").append(host).append(path);
        // The raw query is copied unchanged, and the ? is added only when a query exists.
        if (!TextUtils.isEmpty(query)){
            builder.append("?" + query);
        }
        UrlUtils.openUrl(context, builder.toString(), "from_deeplink");
    }
}

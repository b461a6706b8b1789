/*
 * Static helpers that append or replace URL query parameters and percent-encode values, plus a
 * helper that keeps an activity's screen on.
 */
package com.youdao.community.tools;

import android.app.Activity;
import android.text.TextUtils;
import android.view.WindowManager;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class UrlUtils {
    public static String getUrl(String servletUrl, Map<String, String> map) {
        StringBuffer url = new StringBuffer(servletUrl);
        if (map != null) {
            Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
            Map.Entry<String, String> entry;
            for (int i = 0; iterator.hasNext(); i++) {
                // Once any '?' is present, whether from servletUrl or from the first pair, every
                // later pair is joined with '&'.
                if (url.toString().contains("?")) {
                    url.append('&');
                } else {
                    url.append(i == 0 ? '?' : '&');
                }
                entry = iterator.next();
                url.append(entry.getKey()).append("=").append(encode(entry.getValue()));
            }
        }
        return url.toString();
    }

    /**
     * UTF-8 form encoding, so spaces become '+'; if encoding throws, including for a null input,
     * the input is returned unchanged.
     */
    public static String encode(String encodeStr) {
        String result = encodeStr;
        try {
            result = URLEncoder.encode(encodeStr, "utf-8");
        } catch (Exception e) {
        }
        return result;
    }

    public static String replaceParams(String url, String key, String newValue) {
        String stack = "";
        // The fragment is split off first so it is not read as a parameter, and it is reattached
        // at the end.
        if (url.contains("#")) {
            String[] temp = url.split("#");
            url = temp[0];
            if (temp.length > 1) {
                stack = temp[1];
            }
        }
        StringBuilder newUrl = new StringBuilder();
        String[] temp = url.split("\\?");
        String baseUrl = temp[0];
        newUrl.append(baseUrl);
        String params = "";
        String appendEnd = "";
        if (temp.length > 1) {
            params = temp[1];
        }
        // Text after a second '?' is rejoined with '?' and reattached after the new pair.
        if (temp.length > 2) {
            appendEnd = "?";
            for (int i = 2; i < temp.length; i++) {
                appendEnd += (i > 2 ? "?" : "") + temp[i];
            }
        }
        key += "=";
        boolean placeHolder = true;
        if (params != null){
            String[] arrays = params.split("&");
            for (String arr : arrays) {
                if (!TextUtils.isEmpty(arr)){
                    // Matching on key plus "=" keeps key "a" from removing "ab=1".
                    if (arr.startsWith(key)) {
                        continue;
                    } else {
                        if (placeHolder) {
                            placeHolder = false;
                            newUrl.append("?");
                        } else {
                            newUrl.append("&");
                        }
                        newUrl.append(arr);
                    }
                }
            }
        }
        // If no other pair survived, the new pair opens the query with '?'.
        if (placeHolder) {
            newUrl.append("?");
        } else {
            newUrl.append("&");
        }
        newUrl.append(key);
        newUrl.append(newValue);
        newUrl.append(appendEnd);
        if (!TextUtils.isEmpty(stack)){
            newUrl.append("#");
            newUrl.append(stack);
        }
        return newUrl.toString();
    }

    /**
     * 禁止Android锁屏
     */
    public static void enableScreenAlwaysOn(Activity mActivity, boolean enable) {
        if (mActivity == null){
            return;
        }
        // 设置屏幕常亮
        int flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        if (enable) {
            mActivity.getWindow().addFlags(flag);
        } else {
            mActivity.getWindow().clearFlags(flag);
        }
    }
}

package com.youdao.bisheng.utils;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * 网络请求工具
 */
public class WebUtils {

    /**
     * 响应里名字以 prefix 开头的第一个 Set-Cookie，形如 "name=value"；没有时为 null
     */
    public static String getCookie(HttpResponse response, String prefix) {
        Header[] headers = response.getHeaders("Set-Cookie");
        if (headers == null) {
            return null;
        }
        for (Header header : headers) {
            String value = header.getValue();
            if (value != null && value.startsWith(prefix)) {
                int idx = value.indexOf(';');
                return idx >= 0 ? value.substring(0, idx) : value;
            }
        }
        return null;
    }
}

package com.youdao.dict.common.utils;

import android.content.Intent;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

import java.net.URISyntaxException;

public class WebUtils {

    /**
     * The value of the cookie of this name that the response sets, or null.
     */
    public static String getCookie(HttpResponse response, String name) {
        if (response == null) {
            return null;
        }
        return DictHttpClient.parseCookie(response.getHeaders("Set-Cookie"), name);
    }

    /**
     * The intent that a link of an app scheme or an intent: URI stands for.
     */
    public static Intent parseIntent(String url) throws URISyntaxException {
        return Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
    }
}

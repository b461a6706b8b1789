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
     * The intent a link of an app scheme or an intent: URI stands for, to start as it is.
     */
    public static Intent parseIntent(String url) throws URISyntaxException {
        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        return intent;
    }
}

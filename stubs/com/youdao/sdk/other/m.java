// Stand-in for the ad SDK's response reader (com.youdao.sdk.other.m, not served by any registry):
// the body of a fetched response as text, or null when it cannot be read.
package com.youdao.sdk.other;

import org.apache.http.util.EntityUtils;

public class m {
    public static String a(i result) {
        try {
            return EntityUtils.toString(result.response.getEntity(), "UTF-8");
        } catch (Exception e) {
            av.a("Unable to read the response", e);
            return null;
        }
    }
}

// Stand-in for the ad SDK's check whether an ad url opens in the maker's own app (com.youdao.sdk.other.y, not
// served by any registry). That app is not installed here, so the answer is always no.
package com.youdao.sdk.other;

public class y {
    public static boolean a(String url, String adType) {
        return false;
    }
}

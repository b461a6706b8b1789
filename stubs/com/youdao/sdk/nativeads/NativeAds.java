// Stand-in for the ad SDK's list of loaded ads of one slot (com.youdao.sdk.nativeads, not served by any registry).
package com.youdao.sdk.nativeads;

import android.content.Context;

import java.util.List;

public class NativeAds {
    private final List<NativeResponse> nativeResponses;
    private final String adUnitId;

    public NativeAds(Context context, List<NativeResponse> nativeResponses, String adUnitId) {
        this.nativeResponses = nativeResponses;
        this.adUnitId = adUnitId;
    }

    public List<NativeResponse> getNativeResponses() {
        return nativeResponses;
    }
}

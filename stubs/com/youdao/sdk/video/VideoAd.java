// Stand-in for the ad SDK's loaded video ad (com.youdao.sdk.video, not served by any registry).
// The stand-in never loads one.
package com.youdao.sdk.video;

import com.youdao.sdk.nativeads.NativeResponse;

public class VideoAd {
    private NativeResponse nativeResponse;

    private boolean ready;

    public NativeResponse getNativeResponse() {
        return nativeResponse;
    }

    public boolean isReady() {
        return ready;
    }
}

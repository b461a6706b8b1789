// Stand-in for the ad SDK's multi-ad loader (com.youdao.sdk.nativeads, not served by any registry).
// There is no ad server here: every request ends in onNativeFail(NETWORK_NO_FILL), posted to the main thread.
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class YouDaoMultiNative {
    public interface YouDaoMultiNativeNetworkListener {
        void onNativeLoad(NativeAds nativeAds);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final YouDaoMultiNativeNetworkListener networkListener;
    private YouDaoNative.YouDaoNativeEventListener eventListener;

    public YouDaoMultiNative(Context context, String adUnitId, YouDaoMultiNativeNetworkListener networkListener) {
        this.networkListener = networkListener;
    }

    public void setMultiNativeEventListener(YouDaoNative.YouDaoNativeEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void refreshRequest(RequestParameters requestParameters, int count) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                networkListener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
            }
        });
    }
}

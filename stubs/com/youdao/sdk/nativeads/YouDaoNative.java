// Stand-in for the ad SDK's single-ad loader (com.youdao.sdk.nativeads, not served by any registry).
// There is no ad server here: every request ends in onNativeFail(NETWORK_NO_FILL), posted to the main thread.
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class YouDaoNative {
    public interface YouDaoNativeNetworkListener {
        void onNativeLoad(NativeResponse nativeResponse);

        void onNativeFail(NativeErrorCode errorCode);
    }

    public interface YouDaoNativeEventListener {
        void onNativeImpression(View view, NativeResponse nativeResponse);

        void onNativeClick(View view, NativeResponse nativeResponse);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private YouDaoNativeNetworkListener networkListener;
    private YouDaoNativeEventListener eventListener;

    public YouDaoNative(Context context, String adUnitId, YouDaoNativeNetworkListener networkListener) {
        this.networkListener = networkListener;
    }

    public void setNativeEventListener(YouDaoNativeEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void makeRequest(RequestParameters requestParameters) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (networkListener != null) {
                    networkListener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        networkListener = null;
        eventListener = null;
    }
}

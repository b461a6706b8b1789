// Stand-in for the ad SDK's rewarded video loader (com.youdao.sdk.video, not served by any registry).
// There is no ad server here: loadAd ends in onFail(NETWORK_NO_FILL), posted to the main thread; nothing is ever ready to play.
package com.youdao.sdk.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.nativeads.RequestParameters;

public class YouDaoVideo {
    public interface YouDaoVideoListener {
        void onFail(NativeErrorCode errorCode);

        void onSuccess(VideoAd videoAd);
    }

    public interface YouDaoVideoEventListener {
        void onReady(VideoAd videoAd);

        void onPlayStart(VideoAd videoAd);

        void onError(VideoAd videoAd, NativeErrorCode errorCode);

        void onPlayEnd(VideoAd videoAd, String result);

        void onImpression(VideoAd videoAd);

        void onClick(VideoAd videoAd);

        void onPlayStop(VideoAd videoAd);

        void onClosed(VideoAd videoAd);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private YouDaoVideoListener listener;
    private YouDaoVideoEventListener eventListener;

    public YouDaoVideo(String placementId, String userId, Context context, YouDaoVideoListener listener) {
        this.listener = listener;
    }

    public void setmYouDaoVideoEventListener(YouDaoVideoEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void loadAd(RequestParameters requestParameters) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFail(NativeErrorCode.NETWORK_NO_FILL);
                }
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    /** Nothing was loaded, so there is nothing to play. */
    public void play() {
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        eventListener = null;
    }
}

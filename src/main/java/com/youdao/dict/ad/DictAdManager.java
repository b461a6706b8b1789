/*
 * Starts ad refreshes and chooses the ad to show at launch. fetchAds runs one RefreshAdTask
 * thread. fetchAdsInterval posts a Runnable onto a private HandlerThread; the Runnable starts a
 * new RefreshAdTask and reposts itself after each Wi-Fi or non-Wi-Fi interval until
 * cancelAdsInterval removes it. loadAd starts a thread that polls RefreshAdTask's static
 * isRefreshFinished and isException flags and the splash file on disk, within a launch timeout. It
 * then reports the ad, whether it counts as real-time or cached, and the time waited.
 */
package com.youdao.dict.ad;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.youdao.common.ResponseListener;
import com.youdao.common.log.YLog;
import com.youdao.dict.DictApplication;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.env.Env;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DictAdManager {

    /**
     * getType returns the lowercase string given to each constant; loadAd reports NONE until an ad
     * is found.
     */
    public enum AdMode {
        REAL("real_time"), CACHE("cache"), NONE("none");
        private AdMode(String _type) {
            this.type = _type;
        }

        private String type;

        public String getType() {
            return type;
        }
    }

    private static DictAdManager sDictAdManager = null;

    /**
     * Creates one shared manager lazily on the first call; the constructor is public, so other
     * instances can still be built directly.
     */
    public static DictAdManager getInstance() {
        if (sDictAdManager == null) {
            sDictAdManager = new DictAdManager();
        }
        return sDictAdManager;
    }

    private final AdsHandler mAdsHandler;

    private final class AdsHandler extends Handler {
        AdsHandler(Looper looper) {
            super(looper);
        }
    }

    /**
     * Each manager starts its own HandlerThread and keeps its Looper alive, so the periodic
     * refresh Runnables run there rather than on the caller's thread.
     */
    public DictAdManager() {
        HandlerThread handlerThread = new HandlerThread("AdHandlerThread");
        handlerThread.start();
        mAdsHandler = new AdsHandler(handlerThread.getLooper());
    }

    /**
     * 载入广告
     */
    public void fetchAds(ResponseListener<Object> listener) {
        RefreshAdTask task = new RefreshAdTask(listener);
        task.start();
    }

    /**
     * The first delay depends on the current connection: the Wi-Fi interval (5 minutes by default)
     * or the non-Wi-Fi one (60 minutes). Each RefreshAdTask constructor reloads both values from
     * preferences.
     */
    public void fetchAdsInterval() {
        int baseTime = RefreshAdTask.sWifiRefreshInterval;
        if (!Env.agent().connectedAsWifi()) {
            baseTime = RefreshAdTask.sNoneWifiRefreshInterval;
        }
        fetchAdsInterval(baseTime);
    }

    /**
     * The baseTime argument sets only the first delay. Each later delay is chosen again from the
     * connection at the time the Runnable runs, and the started task is stored so
     * cancelAdsInterval can reach it.
     */
    public void fetchAdsInterval(long baseTime) {
        mFetchAds = new Runnable() {
            @Override
            public void run() {
                RefreshAdTask task = new RefreshAdTask(null);
                task.start();
                mRefreshAdTask = task;
                int baseTime = RefreshAdTask.sWifiRefreshInterval;
                if (!Env.agent().connectedAsWifi()) {
                    baseTime = RefreshAdTask.sNoneWifiRefreshInterval;
                }
                mAdsHandler.postDelayed(mFetchAds, baseTime);
            }
        };
        mAdsHandler.postDelayed(mFetchAds, baseTime);
    }

    /**
     * interrupt only sets the thread's interrupt flag; a task already running continues unless a
     * blocking call inside it reacts to the flag.
     */
    public void cancelAdsInterval() {
        mAdsHandler.removeCallbacks(mFetchAds);
        if (mRefreshAdTask != null) {
            mRefreshAdTask.interrupt();
            mRefreshAdTask = null;
        }
    }

    private RefreshAdTask mRefreshAdTask;
    private Runnable mFetchAds;

    /**
     * The listener is called exactly once from the new thread, with an empty map if anything
     * threw. On success the map holds the ad (possibly null), the AdMode, and realWaitTime in
     * milliseconds.
     */
    public void loadAd(final ResponseListener<Map<String, Object>> listener) {
        final Thread thread = new Thread() {
            private Ad mAd = null;
            private long mStartWaitTime = 0;
            private int mMaxWaitTime = 300;
            private AdMode mAdMode = AdMode.NONE;
            private long mRealWaitTime = 0;
            {
                // Timeout in milliseconds, saved by RefreshAdTask from the server's realTimeout
                // (default 300). The clock starts when the thread object is built, not when it
                // starts.
                mMaxWaitTime = PreferenceUtil.getInt("key_ad_launch_timeout", 300);
                mStartWaitTime = System.currentTimeMillis();
            }

            @Override
            public void run() {
                Map<String, Object> adResult = new HashMap<String, Object>();
                try {
                    tryGetRealAd();
                    tryWaitDownload();
                    adResult.put("ad", mAd);
                    adResult.put("adMode", mAdMode);
                    adResult.put("realWaitTime", mRealWaitTime);
                } catch (Throwable e) {
                    YLog.w("LoadAd", "load ad error", e);
                }
                if (listener != null) {
                    listener.onResponse(adResult);
                }
            }

            private void tryGetRealAd() {
                // Polls every 50 ms until a refresh reports finished or the timeout passes; with
                // the 300 ms default that is about six sleeps at most.
                while (isNeedWaitRefreshing()) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                mAd = AdDataStore.getInstance().getAd();
                long refreshWait = System.currentTimeMillis() - mStartWaitTime;
                YLog.i(this, "tryGetRealAd---refreshWait = " + refreshWait);
                if (mAd != null) {
                    boolean isNetwork = NetworkUtils.isNetworkAvailable(DictApplication.getInstance());
                    boolean isException = RefreshAdTask.isException.get();
                    // For example, refreshWait 120 with timeout 300, a network available and no
                    // exception gives REAL. A refreshWait of 310 or a failed refresh gives CACHE.
                    mAdMode = (refreshWait < mMaxWaitTime && isNetwork &&!isException) ? AdMode.REAL : AdMode.CACHE;
                }
            }

            private boolean isNeedWaitRefreshing() {
                long curr = System.currentTimeMillis();
                return !RefreshAdTask.isRefreshFinished.get() && curr - mStartWaitTime < mMaxWaitTime;
            }

            private void tryWaitDownload() {
                while (isNeedWaitDownload()) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                mRealWaitTime = System.currentTimeMillis() - mStartWaitTime;
            }

            // Waits only while the ad names a splash file that is not on disk yet and the same
            // timeout, counted from the same start, has not passed. Both waits together therefore
            // end near the timeout plus one sleep.
            private boolean isNeedWaitDownload() {
                if (mAd != null) {
                    File splashFile = mAd.getSplashFile();
                    long curr = System.currentTimeMillis();
                    return splashFile != null && !splashFile.exists() && curr - mStartWaitTime < mMaxWaitTime;
                }
                return false;
            }
        };
        thread.start();
    }

}

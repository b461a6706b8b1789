/*
 * Background thread that fetches the ad list as JSON, stores it, then downloads ad resources to
 * files. The constructor resets the static isRefreshFinished and isException flags, and loadAd's
 * polling thread reads them. The static intervals, loaded from and saved to preferences, drive the
 * periodic scheduling. On Wi-Fi it always requests and fetches resources needed within 7 days.
 * Otherwise it requests only after the slow interval has passed, fetching 3 days ahead and
 * skipping videos and non-current zips. A listener, if given, receives null when the run ends,
 * even after a failure.
 */
package com.youdao.dict.ad;

import android.text.TextUtils;

import com.squareup.okhttp.Response;
import org.apache.commons.io.FileUtils;
import com.youdao.common.ResponseListener;
import com.youdao.common.log.YLog;
import com.youdao.common.network.NetworkTasks;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictSetting;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.UnzipUtility;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.env.Env;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class RefreshAdTask extends Thread {

    /**
     * Set to true when refreshAdData ends, whether or not it succeeded. A non-Wi-Fi run that skips
     * the request leaves it false, so waiters stop only on their timeout.
     */
    public static AtomicBoolean isRefreshFinished = new AtomicBoolean(false);
    public static AtomicBoolean isException = new AtomicBoolean(false);

    /**
     * Values are in milliseconds. Each constructor overwrites them from preferences, and a
     * successful response overwrites them again.
     */
    public static int sWifiRefreshInterval = 5 * 60 * 1000;
    public static int sNoneWifiRefreshInterval = 60 * 60 * 1000;
    private ResponseListener<Object> mListener;

    /**
     * Constructing a task resets the shared flags, so build it just before start; waiters see an
     * unfinished refresh from that moment.
     */
    public RefreshAdTask(ResponseListener<Object> listener) {
        isRefreshFinished.set(false);
        isException.set(false);
        mListener = listener;
        sWifiRefreshInterval = PreferenceUtil.getInt("refreshTimeFast", 5 * 60 * 1000);
        sNoneWifiRefreshInterval = PreferenceUtil.getInt("refreshTimeSlow", 60 * 60 * 1000);
    }

    @Override
    public void run() {
        try {
            AdDataStore.getInstance().resetAdsShowTime();
            if (Env.agent().connectedAsWifi()) {
                refreshAdData();
                // 7 days is 604,800,000 ms; the L suffix keeps the product in long arithmetic.
                long end = System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000L;
                downloadAdRes(end);
            } else {
                if (shouldRequest()) {
                    refreshAdData();
                    long end = System.currentTimeMillis() + 3 * 24 * 60 * 60 * 1000L;
                    downloadAdRes(end);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (mListener != null) {
            mListener.onResponse(null);
        }
    }

    /**
     * Saves each URL needed before end into AD_PIC_PATH, named by the URL's MD5 form, and skips
     * files already present. A failing URL is logged without stopping the rest. A zip is unpacked
     * into a directory with the same path plus _h5f. An empty body writes no file, so that URL is
     * fetched again on the next run.
     */
    private void downloadAdRes(long end) {
        List<String> urls = AdDataStore.getInstance().getNeedDownloadResUrls(end);
        // 获取当天的图片、视频地址
        List<String> currentDateUrls = AdDataStore.getInstance().getNeedDownloadResUrls(System.currentTimeMillis());
        File directory = AdDataStore.AD_PIC_PATH;
        for (String url : urls) {
            // The connection is checked per URL, so losing Wi-Fi partway through starts skipping
            // videos and zips for other days.
            if (!Env.agent().connectedAsWifi() && url.endsWith(".mp4")) {
                continue;
            }

            // 非wifi下，压缩包只下载当天的
            if (!Env.agent().connectedAsWifi() && url.endsWith(".zip") && !currentDateUrls.contains(url)) {
                continue;
            }

            File file = new File(directory, Util.convertStringToMD5Format(url));

            try {
                if (!file.exists()) {
                    long curr1 = System.currentTimeMillis();
                    byte[] bytes = new NetworkTasks.GetBytesTask(url).execute();

                    if (bytes != null && bytes.length > 0) {
                        FileUtils.writeByteArrayToFile(file, bytes);
                    }

                    long curr2 = System.currentTimeMillis();

                    if (url.endsWith(".zip")) {
                        UnzipUtility.unzip(file.getAbsolutePath(), file.getAbsolutePath() + "_h5f");
                    }

                    YLog.i(this, "下载耗时 ＝ " + (curr2 - curr1) + " url = " + url);
                }
            } catch (Exception e) {
                YLog.w(this, "Download ad pic " + url + "fail", e);
            }
        }
    }

    /**
     * Returns true only for a successful response with a non-empty body that parses fully. The
     * server gives intervals in seconds, so refreshTimeFast "300" becomes 300000 ms. Expired ads
     * and logs are deleted before the new list is inserted. Any exception sets isException.
     * checkRollingPlan runs after success or an exception, but not after the early return for an
     * empty body.
     */
    private boolean getAdDataFromWeb() {
        boolean result = false;
        try {
            long curr1 = System.currentTimeMillis();
            NetworkTasks.GetStringTask getAdDataTask = new NetworkTasks.GetStringTask(getUrl());
            String jsonStr = getAdDataTask.execute();
            Response response = getAdDataTask.getResponse();
            long curr2 = System.currentTimeMillis();
            YLog.i(this, "纯网络 ＝ " + (curr2 - curr1));

            if (response.isSuccessful()) {
                if (TextUtils.isEmpty(jsonStr)) {
                    return false;
                }
                JSONObject json = new JSONObject(jsonStr);

                sWifiRefreshInterval = Integer.parseInt(json.getString("refreshTimeFast")) * 1000;
                sNoneWifiRefreshInterval = Integer.parseInt(json.getString("refreshTimeSlow")) * 1000;
                PreferenceUtil.putInt("refreshTimeFast", sWifiRefreshInterval);
                PreferenceUtil.putInt("refreshTimeSlow", sNoneWifiRefreshInterval);

                int timeout = json.optInt("realTimeout", 300);
                PreferenceUtil.putInt("key_ad_launch_timeout", timeout);
                int totalWeight = json.optInt("totalWeight", 3);
                PreferenceUtil.putInt("adsTotalWeight", totalWeight);

                JSONArray ads = json.getJSONArray("ads");
                // 删除已过期的Ad
                AdDataStore.getInstance().delExpireAds();
                AdDataStore.getInstance().delExpireLog(false);

                AdDataStore.getInstance().bulkInsertAds(ads);
                long curr3 = System.currentTimeMillis();
                YLog.i(this, "插入数据库 ＝ " + (curr3 - curr2));
                result = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            isException.set(true);
        }
        AdDataStore.getInstance().checkRollingPlan();

        return result;
    }

    /**
     * The finished flag and the request time are recorded even after a failure. A non-Wi-Fi
     * connection therefore does not retry until the slow interval passes again.
     */
    private void refreshAdData() {
        if (!getAdDataFromWeb()) {
            isException.set(true);
        }
        isRefreshFinished.set(true);
        PreferenceUtil.putLong("ad.last_request_time", System.currentTimeMillis());
    }

    /**
     * Compares against the saved slow interval (default 60 minutes); with no saved request time
     * (0), the first run always requests.
     */
    private boolean shouldRequest() {
        long lastRequestTime = PreferenceUtil.getLong("ad.last_request_time", 0);
        long interval = PreferenceUtil.getInt("refreshTimeSlow", 60 * 60 * 1000);
        return System.currentTimeMillis() - lastRequestTime > interval;
    }

    /**
     * Fills the placeholders in DictSetting.AD_URL in order with keyFrom, imei, a fixed 410, preAd
     * and the screen size, then adds apiversion=3.0.
     */
    private String getUrl() {
        String url = String.format(DictSetting.AD_URL, Env.agent().keyFrom(), Env.agent().imei(),
                "410", "preAd", Env.agent().screenWidth(),
                Env.agent().screenHeight());
        return new YDUrl.Builder(url).addParam("apiversion", "3.0").build().toUrlString(true);
    }
    
}

/*
 * A bottom banner ad view. updateData either reuses the JSON cached in shared preferences or
 * fetches new JSON with UpdateADTask. Either way the result goes through setBannerViewData, which
 * parses it and checks the allow list, then into setData, which drops expired ads, picks one and
 * loads its image. The image-load callbacks set bannerData and shownIndex and show the banner. A
 * static preferences object, shared by every instance, holds the last refresh time, the last JSON
 * and the last close time, and isClosed uses the close time to keep the banner hidden after the
 * user closes it.
 */
package com.youdao.dict.widget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.youdao.common.Utils;
import com.youdao.common.log.YLog;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.ad.AdLogger;
import com.youdao.dict.ad.BannerAd;
import com.youdao.bisheng.utils.HttpClientUtils;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.config.Config;
import com.youdao.dict.env.DictCookieManager;
import com.youdao.dict.env.Env;
import com.youdao.dict.env.PreferenceSetting;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.opener.UriOpener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerView extends RelativeLayout implements View.OnClickListener {

    public static final String TAG = "BannerView";

    private static final int    BTYPE_INVALID                       = 0;
    private static final int    BTYPE_ADMOB                         = 1;
    private static final int    BTYPE_YOUDAO                        = 4;

    private static final String PREF_LAST_CLOSE_TIME                = "BottomADLastCloseTime";
    /**
     * Public so other code can read or overwrite the cached ad JSON under the same key.
     */
    public static final String PREF_LAST_REFRESH_JSON              = "BottomADLastRefreshJSON";
    private static final String PREF_LAST_REFRESH_TIME              = "BottomADLastRefreshTime";
    private Gson                mGson                               = new Gson();

    private BannerListener      listener                            = null;

    public boolean hasInitialized = false;

    /**
     * Bitmap of the last banner image that finished loading; showLastBanner puts it back when a
     * later load fails.
     */
    private Bitmap              savedImage                          = null;
    /**
     * Set to BTYPE_YOUDAO once an image has loaded; showLastBanner restores savedImage only in
     * that state.
     */
    private int                 lastBannerType                      = BTYPE_INVALID;
    /**
     * Set only when an image finishes loading, so it describes the banner actually shown, not the
     * data most recently fetched.
     */
    protected BannerAd bannerData;
    /**
     * When true, the next setData picks a random ad instead of the next one. It is set on inflate
     * and on each fresh fetch, so reusing cached JSON rotates through the ads in order.
     */
    private boolean             isRandomIndex                       = false;

    /**
     * Static and created once, on first init, so every BannerView reads and writes the same stored
     * times and JSON.
     */
    protected static SharedPreferences prefs;

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // init also runs from the chained constructors; the null check in init makes the repeated
        // calls do nothing.
        init(context);
    }

    public BannerView(Context context) {
        this(context, null);
        init(context);
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    protected static void init(Context context) {
        if (prefs == null) {
            prefs = createDefaultSharedPreferences(context);
        }
    }

    protected static SharedPreferences createDefaultSharedPreferences(Context context) {
        // Uses the application context, so the static field does not keep an Activity reachable.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static interface UpdateDataListener {
        void onSucceeded(String json);

        void onFailed();
    }

    /**
     * doInBackground fetches the response body and onPostExecute hands it to the listener. A null
     * result means failure; anything else, including an empty string, counts as success.
     */
    public static class UpdateADTask extends UserTask<Void, Void, String> {
        UpdateDataListener listener;
        String url;

        public UpdateADTask(UpdateDataListener listener, String url) {
            this.listener = listener;
            this.url = url;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(Void... Void) {
            return RequestAD();
        }

        @Override
        public void onPostExecute(String result) {

            // In test configuration the fetched result is replaced with a fixed JSON string.
            if (Config.isTest) {
                result = "[{\"bannerType\":\"admob\", \"refreshTimeFast\": \"300\", \"refreshTimeSlow\": \"3600\", \"reappearTime\":\"1\"}]";
            }

            if (listener != null) {
                if (result == null) {
                    listener.onFailed();
                } else {
                    listener.onSucceeded(result);
                }
            }
        }

        /**
         * Sends a GET request with the stored cookies and the APN settings, then stores the
         * response cookies back. It returns an empty string for a null body and null on any
         * exception. The connection manager is shut down in finally, so each call creates and
         * discards its own client.
         */
        private String RequestAD(){
            HttpGet request = new HttpGet(url);
            request.addHeader("Cookie", DictCookieManager.getInstance().getCookieHeader(request.getURI()));
            YLog.d(this, request.getURI().toString());
            String content = null;

            HttpClient client = null;
            try {
                client = new DefaultHttpClient();
                HttpClientUtils.HttpApnSetting aps = new HttpClientUtils.HttpApnSetting(Env.context());
                aps.setApn(client);

                HttpResponse response = client.execute(request);
                content = EntityUtils.toString(response.getEntity());
                DictCookieManager.getInstance().put(request.getURI(), response.getAllHeaders());
                // A null body becomes an empty string, so only an exception produces the null that
                // triggers onFailed.
                if (content == null) {
                    content = "";
                }
            } catch (Exception e){
                e.printStackTrace();
                content = null;
            } finally {
                if (client != null) {
                    client.getConnectionManager().shutdown();
                }
            }

            return content;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children are bound here, so setData and the show/hide helpers depend on inflation
        // having finished first.
        imageBanner = (NetworkPhotoView) findViewById(R.id.img_banner);
        imgCloseButton = (ImageView) findViewById(R.id.close);
        imgCloseButton.setOnClickListener(this);

        textBanner = (TextView) findViewById(R.id.text_banner);
        textCloseButton = (ImageView) findViewById(R.id.txt_close);
        textCloseButton.setOnClickListener(this);

        extraAdContainer = (ViewGroup) findViewById(R.id.extra_ad_container);
        extraAdCloseButton = (ImageView) findViewById(R.id.extra_ad_close);
        extraAdCloseButton.setOnClickListener(this);

        setOnClickListener(this);

        // The first ad shown after inflation is chosen at random.
        isRandomIndex = true;

        // The view starts hidden and is shown only after an image loads and tryToShowBanner or
        // showBannerWithAnim allows it.
        setVisibility(GONE);
    }

    /**
     * Picks a refresh interval: the fast one on wifi, the slow one otherwise, defaulting to 300000
     * ms (5 min) and 1800000 ms (30 min) while no banner has loaded. A failed fetch changes
     * nothing, so the current banner stays.
     */
    public void updateData(final boolean tryShowBanner, final String controlId) {

        long lastRefreshTime = getLastRefreshTime();
        String lastRefreshJson = getLastRefreshJson();
        YLog.d(TAG, "lastRefreshTime = " + lastRefreshTime + " , lastRefreshJson = " + lastRefreshJson);
        long refreshTime;
        if (PreferenceSetting.getInstance().connectedAsWifi()) {
            if (bannerData == null) {
                refreshTime = 300000L;
            } else {
                refreshTime = bannerData.getRefreshTimeFast();
            }
        } else {
            if (bannerData == null) {
                refreshTime = 1800000L;
            } else {
                refreshTime = bannerData.getRefreshTimeSlow();
            }
        }

        // Cached JSON is reused while it is fresh. For example, on wifi with no banner yet and a
        // last refresh at time t, the cache serves until t+300000. A missing JSON or a stored time
        // of 0 forces a fetch.
        if (lastRefreshJson != null && lastRefreshTime + refreshTime >= System.currentTimeMillis()) {
            setBannerViewData(this, lastRefreshJson, tryShowBanner, controlId);
            return;
        }

        UpdateADTask task = new UpdateADTask(new UpdateDataListener() {
            @Override
            public void onSucceeded(String json) {
                // Fresh data starts from a random ad again.
                isRandomIndex = true;
                setBannerViewData(BannerView.this, json, tryShowBanner, controlId);
                // The refresh time is stored only on success. The JSON itself is already stored
                // inside setBannerViewData.
                putLastRefreshTime();
            }

            @Override
            public void onFailed() {
                // do nothing
            }
        }, formUrl());
        task.execute();

    }

    public void onSucceed(String json) {
    }

    public Bitmap getSavedImage() {
        return savedImage == null ? null : savedImage;
    }

    /**
     * Fills the DictSetting.AD_URL format with keyfrom, IMEI, fixed values and the screen size,
     * then appends apiversion=2.0. The argument order has to match the placeholders in AD_URL.
     */
    protected String formUrl() {
        String ad_url = String.format(DictSetting.AD_URL, Env.agent().keyFrom(), Env.agent().imei(), "430", "newAd",
                Env.agent().screenWidth(), Env.agent().screenHeight());
        return new YDUrl.Builder(ad_url).addParam("apiversion", "2.0").build().toUrlString(true);
    }

    /**
     * Logs an impression as JSON with advId, entity and advType, passes the monitor URLs along and
     * sends it at once. A JSONException is swallowed, so nothing is logged in that case.
     */
    public void adViewStatistics(String advId, String advType, String entity,
                                 List<String> monitorImprUrls) {
        JSONObject obj;
        try {
            obj = new JSONObject().put("advId", advId).put("entity", entity)
                    .put("advType", advType);
            AdLogger.logBannerAd(obj, monitorImprUrls);
            AdLogger.sendLog();
        } catch (JSONException e) {
        }
    }

    public boolean isClosed() {
        // With no banner loaded yet, the banner counts as closed.
        if (null == bannerData)
            return true;

        return isClosed(bannerData);
    }

    /**
     * Closed only while both of these hold: now is within reappearTime ms of the last close, and
     * the day of month is the same. For example, after a close at 23:50 with a one-hour reappear
     * time, at 00:10 the window still holds but the day differs, so the banner is not closed. A
     * stored close time of 0 (never closed) almost always fails the window.
     */
    private boolean isClosed(BannerAd data) {
        boolean isClosed = false;
        long lastCloseTime = getLastCloseTime();
        if (data.getReappearTime() + lastCloseTime >= System
                .currentTimeMillis()) {
            Calendar calendar = Calendar.getInstance();
            int now = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.setTimeInMillis(lastCloseTime);
            int lastClose = calendar.get(Calendar.DAY_OF_MONTH);
            if (now == lastClose) {
                isClosed = true;
            }
        }

        return isClosed;
    }

    /**
     * Needs non-null data and a non-empty local id. An empty remote list allows every id, "Close"
     * allows none, and otherwise the id is matched as a substring, so "search" is allowed by
     * "main,search".
     */
    public boolean isAllow(BannerAd data, String localControlId) {

        boolean isAllowed = false;
        if (data != null && !TextUtils.isEmpty(localControlId)) {

            String remoteControlIds = data.getAllowActivity();
            isAllowed = TextUtils.isEmpty(remoteControlIds) ? true : (TextUtils.equals(remoteControlIds, "Close") ? false :
                    remoteControlIds.contains(localControlId));
        }

        return isAllowed;
    }

    /**
     * Only the "youdao" banner type is handled; other types leave the view as it is.
     */
    public void setData(final BannerAd data, final boolean tryShowBanner) {

        if (data == null || isClosed(data)) {
            setVisibility(GONE);
            return;
        }

        String bannerType = data.getBannerType();
        if (!"youdao".equals(bannerType)) {
        } else {
            if (Utils.isEmptyList(data.getAds())) {
                setVisibility(GONE);
            } else {

                List<BannerAd.AdsBean> delList = new ArrayList<>();

                // endTime is parsed as epoch milliseconds. A non-numeric value throws, and
                // setBannerViewData catches that.
                for (BannerAd.AdsBean adMap : data.getAds()) {
                    if (!TextUtils.isEmpty(adMap.getEndTime())
                            && System.currentTimeMillis() > Long.parseLong(adMap.getEndTime())) {
                        delList.add(adMap);
                    }
                }
                // This removes expired ads from the parsed data's own list.
                data.getAds().removeAll(delList);

                if (isRandomIndex) {
                    isRandomIndex = false;
                    // Math.random() times the size gives an index from 0 to size-1. After all ads
                    // are removed this yields 0, and the size check below stops get() from being
                    // called.
                    index = (int) (Math.random() * (data.getAdsSize()));
                } else {
                    // index carries over between calls. With 3 ads and index 2 it moves to 3 and
                    // wraps to 0; the wrap also covers a list that shrank since the last call.
                    index++;
                    if (index >= data.getAdsSize() || index < 0) {
                        index = 0;
                    }
                }

                if (data.getAdsSize() == 0 || TextUtils.isEmpty(data.getAds().get(index).getLink()) ||
                        TextUtils.isEmpty(data.getAds().get(index).getMimeSrc())) {
                    setVisibility(GONE);
                } else {
                    imageBanner.setOnClickListener(this);
                    // The chosen index is captured because index may move on again before the
                    // image callback runs.
                    final int newIndex = index;
                    imageBanner.setImage(data.getAds().get(index).getMimeSrc(),
                            new NetworkImageView.ImageLoadListener() {
                                @Override
                                public void loadFinish() {
                                    // State is committed only when the image has actually loaded,
                                    // so bannerData and shownIndex always describe the displayed
                                    // ad.
                                    hasInitialized = true;
                                    bannerData = data;
                                    shownIndex = newIndex;
                                    showImgAD();
                                    lastBannerType = BTYPE_YOUDAO;
                                    // This assumes the loaded drawable is a BitmapDrawable.
                                    savedImage = ((BitmapDrawable) imageBanner.getDrawable()).getBitmap();
                                    if (tryShowBanner) {
                                        tryToShowBanner();
                                    }
                                    if (listener != null) {
                                        listener.bannerImageLoaded();
                                    }
                                }

                                @Override
                                public void loadFailed() {
                                    // If the load fails, the previous image is shown when it is
                                    // still usable; otherwise the banner is hidden.
                                    if (!showLastBanner()) {
                                        tryToHideBanner();
                                    }
                                    if (listener != null) {
                                        listener.bannerImageFailed();
                                    }
                                }

                                @Override
                                public void loadSameUrl() {
                                    if (listener != null) {
                                        listener.bannerSameUrlLoad();
                                    }
                                }

                            });

                    // statistics
                    adViewStatistics(data.getAds().get(index).getAdvId(), data.getAds().get(index).getAdvType(), data.getAds().get(index).getEntity(),
                            data.getAds().get(index).getMonitorImprUrls());
                }
            }
        }

    }

    protected NetworkPhotoView imageBanner;
    private ImageView        imgCloseButton;

    private TextView         textBanner;
    private ImageView        textCloseButton;

    private ViewGroup extraAdContainer;
    private ImageView extraAdCloseButton;

    /**
     * Index of the ad most recently chosen by setData.
     */
    protected int index;
    // The index of the ad in bannerData whose image is shown. index moves on before the image
    // loads, so a click must not use it.
    private int shownIndex;

    /**
     * Switches the children to the image banner and its close button. The view's own visibility is
     * left unchanged.
     */
    private void showImgAD() {
        textBanner.setVisibility(GONE);
        textCloseButton.setVisibility(GONE);

        extraAdContainer.setVisibility(GONE);
        extraAdCloseButton.setVisibility(GONE);

        imageBanner.setVisibility(VISIBLE);
        imgCloseButton.setVisibility(VISIBLE);

        if(listener != null) {
            listener.bannerShown();
        }
    }

    private void showExtraAD() {
        textBanner.setVisibility(GONE);

        imageBanner.setVisibility(GONE);
        imgCloseButton.setVisibility(GONE);

        textCloseButton.setVisibility(GONE);

        extraAdContainer.setVisibility(VISIBLE);
        extraAdCloseButton.setVisibility(VISIBLE);
    }

    /**
     * Restores the saved bitmap only after a previous image load and only if the bitmap has not
     * been recycled.
     */
    private boolean showLastBanner() {
        boolean success = false;
        if (lastBannerType == BTYPE_YOUDAO) {
            if (savedImage != null && !savedImage.isRecycled()) {
                imageBanner.setImageBitmap(savedImage);
                showImgAD();
                success = true;
            }
        }
        return success;
    }

    private void closeBanner() {
        tryToHideBanner();
    }

    private void tryToHideBanner() {
        // The slide animation is attached before the view goes GONE.
        setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_bottom));
        setVisibility(GONE);
    }

    private void tryToShowBanner() {
        // The context must be an Activity. getOrientation returns the display rotation, so the
        // banner shows only at rotation 0 or 180 and only after an image has loaded.
        int orientation = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getOrientation();
        if (hasInitialized && (orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180)) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    public static interface BannerController {
        String getControllerId();
    }

    public static interface BannerListener {
        void bannerImageLoaded();

        void bannerImageFailed();

        void bannerShown();

        void bannerSameUrlLoad();
    }

    /**
     * Can only hide the banner; it never makes it visible.
     */
    public void refreshVisibility() {
        if (bannerData == null || isClosed(bannerData)) {
            setVisibility(GONE);
        }
    }

    public void refreshVisibility(String controlId) {
        if (bannerData == null || isClosed(bannerData) || !isAllow(bannerData, controlId)) {
            setVisibility(GONE);
        }
    }

    public void showBannerWithAnim(String controlId) {
        // Fades alpha from 0 to 1 over 300 ms, and only when the banner is allowed and not already
        // visible.
        if (isAllow(controlId) && getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            ObjectAnimator anim = ObjectAnimator.ofFloat(this, "alpha", 0.f, 1.f).setDuration(300);
            anim.start();
        }
    }

    public boolean isAllow(String controlId) {
        return bannerData != null && !isClosed(bannerData) && isAllow(bannerData, controlId);
    }

    public BannerAd.AdsBean getAdData() {
        // Bounds-checks shownIndex against the current list and returns null when no valid ad is
        // shown.
        if (bannerData == null || bannerData.getAds() == null || bannerData.getAds().size() == 0
                || shownIndex >= bannerData.getAds().size() || shownIndex < 0) {
            return null;
        } else {
            return bannerData.getAds().get(shownIndex);
        }
    }

    /**
     * Opens the shown ad's link in an external web view, records the open statistic and reports
     * the click monitor URLs.
     */
    public void clickAd() {
        BannerAd.AdsBean data = getAdData();
        if (data != null) {
            String link = data.getLink();
            UriOpener.openExternalWebView(getContext(), link);
            statisticsOpen();
            AdLogger.logAdClick( data.getMonitorClickUrls());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == imageBanner) {
            clickAd();
        } else if (v == imgCloseButton || v == textCloseButton || v == extraAdCloseButton) {
            // The close time is stored only when an ad is actually shown, and isClosed then keeps
            // the banner hidden for the reappear window.
            closeBanner();
            statisticsClose();
            BannerAd.AdsBean data = getAdData();
            if (data != null) {
                AdLogger.sendCloseLinkLog(data.getCloseLink());
                putLastCloseTime();
            }
        }
    }

    /*
    ----------------------------Statistics------------------------------------
    */
    protected void statisticsClose() {
        // The tab tag is taken from the application's current ad position.
        Stats.doEventStatistics("index", "ad_banner_close", null,
                null, null, null, null,
                Util.tabPosition2tabTag(DictApplication.getInstance().getAdPositoin()), null);
    }

    protected void statisticsAdmob() {
        Stats.doEventStatistics("ad", "ad_banner_click", "admob");
    }

    public void statisticsOpen() {
        BannerAd.AdsBean data = getAdData();
        if (data != null) {
            Stats.doEventStatistics("index", "index_banner_click", "pic",
                    data.getLink(), null, null, null,
                    Util.tabPosition2tabTag(DictApplication.getInstance().getAdPositoin()), null);
        }
    }

    /*
    ----------------------------Data Manager------------------------------------
    */

    private void setBannerViewData(final BannerView bannerView, String result, final boolean tryShowBanner, final String controlId) {
        // The JSON is cached before parsing, so even text that fails to parse replaces the cache.
        // Any exception thrown here, from Gson or from setData, is swallowed, and the banner stays
        // as it was.
        try {
            if (!TextUtils.isEmpty(result)) {
                putLastRefreshJson(result);
                BannerAd data = mGson.fromJson(result, BannerAd.class);
                if (bannerView != null && isAllow(data, controlId)) {
                    bannerView.setData(data, tryShowBanner);
                }
            }
        } catch (Exception jsonException) {
            // malformed data is ignored
        }
    }

    protected long getLastCloseTime() {
        // Returns 0 when the user has never closed the banner.
        return prefs.getLong(PREF_LAST_CLOSE_TIME, 0);
    }

    protected void putLastCloseTime() {
        long lastCloseTime = System.currentTimeMillis();
        // apply() writes asynchronously; the in-memory preferences update immediately.
        prefs.edit().putLong(PREF_LAST_CLOSE_TIME, lastCloseTime).apply();
    }

    protected long getLastRefreshTime() {
        // Returns 0 when nothing has been fetched yet, and updateData treats that as stale.
        return prefs.getLong(PREF_LAST_REFRESH_TIME, 0);
    }

    protected void putLastRefreshTime() {
        long lastRefreshTime = System.currentTimeMillis();
        prefs.edit().putLong(PREF_LAST_REFRESH_TIME, lastRefreshTime).apply();
    }

    protected String getLastRefreshJson() {
        return prefs.getString(PREF_LAST_REFRESH_JSON, null);
    }

    public void putLastRefreshJson(String lastRefreshJson) {
        prefs.edit().putString(PREF_LAST_REFRESH_JSON, lastRefreshJson).apply();
    }
}

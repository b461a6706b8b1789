/*
 * Specializes BannerView for the inner bottom ad. It keeps the last close time, the last refresh
 * time and the last fetched ad JSON in the shared prefs under its own keys, and sends its own
 * statistics events. The static refresh fetches the ad JSON through UpdateADTask and stores it
 * with the refresh time, without needing a view. Both hasData methods answer from that cached
 * JSON. formUrlImp builds the request URL used by both the instance and the static refresh, and
 * the static put helpers give the instance overrides and the async callback one shared write path.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictSetting;
import com.youdao.dict.ad.AdLogger;
import com.youdao.dict.common.User;
import com.youdao.dict.env.Env;
import com.youdao.dict.statistics.Stats;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内部底部广告
 */
public class InnerBannerView extends BannerView {

    private final static String INNER_PREF_LAST_CLOSE_TIME = "InnerBottomADLastCloseTime";
    private final static String INNER_PREF_LAST_REFRESH_TIME = "InnerBottomADLastRefreshTime";
    private final static String INNER_PREF_LAST_REFRESH_JSON = "InnerBottomADLastRefreshJSON";

    public InnerBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InnerBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InnerBannerView(Context context) {
        super(context);
    }

    @Override
    public void adViewStatistics(String advId, String advType, String entity, List<String> monitorUrls) {
        try {
            // The impression log carries the ad id, entity and type, is queued with the monitor
            // URLs and sent at once; a JSON error drops the log silently.
            JSONObject log = new JSONObject().put("advId", advId).put("entity", entity).put("advType", advType);
            AdLogger.logInnerBannerAd(log, monitorUrls);
            AdLogger.sendLog();
        } catch (JSONException e) {
            // nothing
        }
    }

    @Override
    protected long getLastCloseTime() {
        // Returns 0 when the ad was never closed.
        return prefs.getLong(INNER_PREF_LAST_CLOSE_TIME, 0);
    }

    @Override
    protected void putLastCloseTime() {
        long lastCloseTime = System.currentTimeMillis();
        // apply writes the value in the background, so the call returns before it reaches disk.
        prefs.edit().putLong(INNER_PREF_LAST_CLOSE_TIME, lastCloseTime).apply();
    }

    @Override
    protected long getLastRefreshTime() {
        return prefs.getLong(INNER_PREF_LAST_REFRESH_TIME, 0);
    }

    @Override
    protected void putLastRefreshTime() {
        putLastRefreshTime(prefs);
    }

    @Override
    protected String getLastRefreshJson() {
        return prefs.getString(INNER_PREF_LAST_REFRESH_JSON, null);
    }

    @Override
    protected void statisticsClose() {
        Stats.doEventStatistics("index", "query_adbanner_close", null);
    }

    @Override
    protected void statisticsAdmob() {
        Stats.doEventStatistics("ad", "query_adbanner_admob_click", "admob");
    }

    @Override
    public void statisticsOpen() {
        Stats.doEventStatistics("index", "query_adbanner_click", null);
    }

    public static boolean hasData(Context context) {
        // Runs the inherited init before reading prefs, the same step the refresh callback takes;
        // a missing or empty cached JSON counts as no data.
        init(context);
        String json = prefs.getString(INNER_PREF_LAST_REFRESH_JSON, null);
        return !TextUtils.isEmpty(json);
    }

    @Override
    public void putLastRefreshJson(String result) {
        putInnerLastRefreshJson(prefs, result);
    }

    private static void putLastRefreshTime(SharedPreferences prefs) {
        long lastRefreshTime = System.currentTimeMillis();
        prefs.edit().putLong(INNER_PREF_LAST_REFRESH_TIME, lastRefreshTime).apply();
    }

    private static void putInnerLastRefreshJson(SharedPreferences prefs, String result) {
        prefs.edit().putString(INNER_PREF_LAST_REFRESH_JSON, result).apply();
    }

    @Override
    protected String formUrl() {
        return formUrlImp();
    }

    private static String formUrlImp() {
        // The format fills DictSetting.AD_URL with the key, the device id, two fixed values and
        // the screen width and height, in that order.
        String urlAD = String.format(DictSetting.AD_URL, Env.agent().keyFrom(), Env.agent().imei(), "450", "newAd",
                                     Env.agent().screenWidth(), Env.agent().screenHeight());

        YDUrl.Builder urlBuilder = new YDUrl.Builder(urlAD);
        urlBuilder.addParam("apiversion", "2.0");

        // The user id is added only for a logged-in user, and it is passed as an already encoded
        // value.
        if (User.getInstance().isLogin()) {
            urlBuilder.addEncodedParam("userid", User.getInstance().getUserid());
        }

        return urlBuilder.build().toUrlString(true);
    }

    public static void refresh(Context context) {
        // The application context outlives the caller, so the async callback keeps no reference to
        // an Activity.
        final Context appContext = context.getApplicationContext();
        
        UpdateADTask task = new UpdateADTask(new UpdateDataListener() {

            @Override
            public void onSucceeded(String result) {
                // Runs init on the application context before writing, then stores the JSON
                // followed by the refresh time.
                BannerView.init(appContext);
                putInnerLastRefreshJson(prefs, result);
                putLastRefreshTime(prefs);
            }

            @Override
            public void onFailed() {
                // do nothing
            }
        }, formUrlImp());

        task.execute();
    }

    public boolean isReady() {
        // Ready means the banner is not closed and an image is already set on it.
        return !isClosed() && imageBanner.getDrawable() != null;
    }

    /**
     * Scans the cached array for an entry with a non-empty ads array whose allowActivity string
     * contains controlId; a null controlId accepts any such entry. The match is on substrings, so
     * "Query" matches an allowActivity of "QueryActivity". A missing allowActivity reads as an
     * empty string and matches no non-empty controlId. Unparseable JSON or no match gives false.
     */
    public boolean hasData(String controlId) {
        String data = prefs.getString(InnerBannerView.INNER_PREF_LAST_REFRESH_JSON, null);
        if (data != null) {
            try {
                JSONArray array = new JSONArray(data);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    JSONArray ads = object.optJSONArray("ads");
                    String allowActivity = object.optString("allowActivity");
                    if (ads != null && ads.length() > 0 && (controlId == null || allowActivity.contains(controlId))) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

}

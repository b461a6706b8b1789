/*
 * Records ad impressions and clicks by posting messages to one Handler, whose handleMessage runs
 * each job in arrival order on the thread of Daemon.looper(). The public log methods tag an ad's
 * JSON with a strategy and member id and post ADD_LOG, which stores it through AdDataStore;
 * monitor URLs are posted as separate messages. sendLog later posts SEND_LOG, which reads stored
 * entries, merges those of the same entity into one record and uploads the batch. delExpireLog is
 * called only after an HTTP 200, and close-link pings bypass the handler and run in a UserTask.
 */
package com.youdao.dict.ad;

import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.com.mma.mobile.tracking.api.Countly;

import com.youdao.common.Utils;
import com.youdao.common.log.YLog;
import com.youdao.common.network.NetworkTasks;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictSetting;
import com.youdao.dict.ad.AdDatabaseHelper.AdDatabaseColumns;
import com.youdao.dict.ad.QueryVideoAd.QueryVideoAdResult;
import com.youdao.dict.common.utils.Daemon;
import com.youdao.dict.common.utils.DictHttpClient;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.env.DictCookieManager;
import com.youdao.dict.env.Env;
import com.youdao.mdict.egg.EggInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdLogger
{
    public static final String MEMBERID = "memberid";
    public static final String STRATEGY = "strategy";
    public static final String IMPRTIME = "imprTime";

    private static final int ADD_LOG = 0;
    private static final int SEND_LOG = 1;
    private static final int SEND_MONITOR_URL = 2;// only for launch ad
    private static final int SEND_CLICK_MONITOR_URL = 3;
    private static final int SEND_CLICK_MONITOR_URLS = 4;
    private static final int SEND_IMPR_MONITOR_URLS = 5;

    /**
     * Row limit passed to getLogCursor for each SEND_LOG batch.
     */
    public static final int MAX = 50;

    public static final String AD_LAUNCH_STRATEGY = "preAd";
    public static final String AD_LAUNCH_MEMBERID = "410";
    public static final String AD_BANNER_STRATEGY = "newAd";
    public static final String AD_BANNER_MEMBERID = "430";
    public static final String AD_INNER_BANNER_MEMBERID = "450";
    public static final String EGG_STRATEGY = "newAd";
    public static final String EGG_MEMBERID = "470";
    public static final String AD_QUERY_VEDIO = "530";
    public static final String AD_QUERY_VIDEO_STRATEGY = "newAd";

    /**
     * Matches hosts whose first label, or any label after a dot, is one of the two names in the
     * pattern and is followed by at least one more label; such URLs go to the Countly SDK instead
     * of a plain GET.
     */
    private static Pattern MMA_PATTERN = Pattern
            .compile("(^admaster\\..+)|(.+\\.admaster\\..+)|(^miaozhen\\..+)|(.+\\.miaozhen\\..+)");

    /**
     * All log work goes through this one queue, and messages are handled one at a time, so ADD_LOG
     * writes and the read, upload and delete steps of SEND_LOG never interleave within this
     * handler.
     */
    public static Handler handler = new Handler(Daemon.looper())
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case ADD_LOG:
                JSONObject json = (JSONObject)msg.obj;
                AdDataStore.getInstance().pushLog(json);

                // Only launch-ad entries (member id 410) update the shown record, keyed by advId
                // and startTime taken from the same JSON.
                if (json.optString(AdDatabaseColumns.ADV_ID) != null
                        && AD_LAUNCH_MEMBERID.equals(json.optString(MEMBERID)))
                {
                    AdDataStore.getInstance().updateShown(
                            json.optString(AdDatabaseColumns.ADV_ID),
                            json.optLong(AdDatabaseColumns.START_TIME));
                }

                break;
            case SEND_LOG:
                Cursor cursor = AdDataStore.getInstance().getLogCursor(MAX);
                // 按entity把imprtime放到一起
                Map<String, JSONArray> logs = new HashMap<String, JSONArray>();
                // Keeps the last JSON seen for each entity, and its advType, memberid and strategy
                // stand for every impression of that entity in the upload.
                Map<String, JSONObject> ads = new HashMap<String, JSONObject>();
                try
                {
                    if (cursor != null)
                    {
                        // On an empty cursor isAfterLast is true straight away, so the loop is
                        // skipped and no request is made.
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast())
                        {
                            // Column 0 is read as the log time and column 1 as the stored JSON
                            // text.
                            String time = cursor.getString(0);
                            // A row whose text is not valid JSON throws here, and the catch below
                            // abandons the whole batch without calling delExpireLog.
                            JSONObject json1 = new JSONObject(cursor.getString(1));

                            String entity = json1.optString(AdDatabaseColumns.ENTITY);
                            ads.put(entity, json1);
                            // Example: rows (t1, A), (t2, B) and (t3, A) give one record for A
                            // with imprTime [t1, t3] and one for B with [t2].
                            if (logs.containsKey(entity))
                            {
                                logs.get(entity).put(time);
                            }
                            else
                            {
                                JSONArray array = new JSONArray();
                                array.put(time);
                                logs.put(entity, array);
                            }
                            cursor.moveToNext();
                        }
                    }

                    JSONArray tmp = new JSONArray();
                    // HashMap iteration order is unspecified, so records in the uploaded array
                    // need not follow the order of the stored rows.
                    for (String entity : logs.keySet())
                    {
                        JSONObject put = new JSONObject()
                                .put(AdDatabaseColumns.ENTITY,
                                        entity)
                                .put(AdDatabaseColumns.ADV_TYPE,
                                        ads.get(entity).optString(AdDatabaseColumns.ADV_TYPE))
                                .put(IMPRTIME,
                                        logs.get(entity))
                                .put(MEMBERID,
                                        ads.get(entity).optString(MEMBERID))
                                .put(STRATEGY,
                                        ads.get(entity).optString(STRATEGY));
                        tmp.put(put);
                    }

                    if (tmp.length() > 0)
                    {
                        HttpEntity entity = new StringEntity(tmp.toString());
                        // The URL joins the log endpoint, the agent's keyFrom value, the IMEI as
                        // uid, and the query string built by YDUrl.
                        String url = DictSetting.AD_LOG_URL + Env.agent().keyFrom() + "&uid="
                                + Env.agent().imei()
                                + new YDUrl.Builder().build().toUrlString(true);
                        HttpResponse response = DictHttpClient.postResponse(url,
                                DictCookieManager.getCookieMapHeader(url), entity);
                        if (response != null)
                        {
                            // Response cookies are saved whatever the status code.
                            DictCookieManager.getInstance().put(url, response.getAllHeaders());
                            // Any other status, a null response or an exception leaves
                            // delExpireLog uncalled.
                            if (response.getStatusLine().getStatusCode() == 200)
                            {
                                AdDataStore.getInstance().delExpireLog(true);
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // The cursor is closed on both the success and the failure path.
                    if (cursor != null && !cursor.isClosed()) cursor.close();
                }
                break;

            case SEND_MONITOR_URL:
                String url = (String)msg.obj;
                Countly.sharedInstance().onExpose(url);
                break;

            case SEND_CLICK_MONITOR_URL:
                url = (String)msg.obj;
                Countly.sharedInstance().onClick(url);
                break;
            case SEND_CLICK_MONITOR_URLS:
                // Unchecked cast: senders must post a List<String>, as logAdClick does.
                List<String> urls = (List<String>)msg.obj;
                // Each URL is sent on its own: matching hosts go through Countly.onClick, others
                // as a plain GET, and a failure to start one GET does not stop the rest.
                for (String clickUrl : urls)
                {
                    if (AdLogger.isMMAUrl(clickUrl))
                    {
                        Countly.sharedInstance().onClick(clickUrl);
                    }
                    else
                    {
                        try {
                            new NetworkTasks.GetStringTask(clickUrl).execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case SEND_IMPR_MONITOR_URLS:
                List<String> imprList = (List<String>)msg.obj;
                // Same split as for click URLs, but matching hosts are reported with onExpose.
                for (String imprUrl : imprList)
                {
                    if (AdLogger.isMMAUrl(imprUrl))
                    {
                        Countly.sharedInstance().onExpose(imprUrl);
                    }
                    else
                    {
                        try {
                            new NetworkTasks.GetStringTask(imprUrl).execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            }
        }
    };

    public static final String AD_TYPE_BRAND = "brand";
    /**
     * 开机广告曝光
     * 
     * @param ad
     */
    public static void logLaunchAd(Ad ad)
    {
        try
        {
            // Tags the ad's own log JSON as a launch impression, and member id 410 also makes
            // ADD_LOG update the shown record.
            JSONObject json = ad.getJSONLog()
                    .put(STRATEGY, AD_LAUNCH_STRATEGY)
                    .put(MEMBERID,
                            AD_LAUNCH_MEMBERID);
            handler.obtainMessage(ADD_LOG, json).sendToTarget();
            
            String url = ad.getMonitorUrl();
            // The single monitor URL takes priority; the impression URL list is sent only when
            // that URL is empty.
            if (!TextUtils.isEmpty(url))
            {
                handler.obtainMessage(SEND_MONITOR_URL, url).sendToTarget();
            }
            else
            {
                List<String> imprUrls = ad.getMonitorImprUrls();
                if (!Utils.isEmptyList(imprUrls)) {
                    handler.obtainMessage(SEND_IMPR_MONITOR_URLS, imprUrls).sendToTarget();
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 彩蛋广告曝光
     * 
     * @param ad
     */
    public static void logEggAd(EggInfo.Ad ad)
    {
        // No strategy or member id is added here: the JSON is queued as EggInfo.Ad builds it, and
        // nothing is queued when it is null.
        JSONObject json = ad.getJSONLog();
        if (json != null) handler.obtainMessage(ADD_LOG, json).sendToTarget();
    }

    /**
     * Banner广告曝光
     * @param ad
     */
    public static void logBannerAd(JSONObject ad, List<String> monitorUrls)
    {
        try
        {
            // JSONObject.put returns the same object, so the caller's JSON is tagged in place and
            // that same instance is queued; changing it afterwards alters the pending log.
            JSONObject json = ad.put(STRATEGY, AD_BANNER_STRATEGY).put(MEMBERID,
            AD_BANNER_MEMBERID);
            handler.obtainMessage(ADD_LOG, json).sendToTarget();
            if (!Utils.isEmptyList(monitorUrls)) {
                handler.obtainMessage(SEND_IMPR_MONITOR_URLS, monitorUrls).sendToTarget();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 词典结果页广告
     *
     * @param bean
     */
    public static void logQueryAd(QueryVideoAdResult.AdsBean bean) {
        try {
            // Built fresh from the bean with advType brand and member id 530, and no monitor URLs
            // are sent for this ad.
            JSONObject jsonObject = new JSONObject()
                    .put(AdDatabaseColumns.ADV_TYPE, AD_TYPE_BRAND)
                    .put(AdDatabaseColumns.ENTITY, bean.getEntity())
                    .put(AdDatabaseColumns.ADV_ID, bean.getAdvId())
                    .put(MEMBERID, AD_QUERY_VEDIO)
                    .put(STRATEGY, AD_QUERY_VIDEO_STRATEGY);
            handler.obtainMessage(ADD_LOG, jsonObject).sendToTarget();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 词典内部banner广告曝光
     * @param ad
     */
    public static void logInnerBannerAd(JSONObject ad, List<String> monitorUrls) 
    {
        try
        {
            // Same as logBannerAd except for member id 450, and the caller's object is likewise
            // modified in place.
            JSONObject json = ad.put(STRATEGY, AD_BANNER_STRATEGY).put(MEMBERID,
                    AD_INNER_BANNER_MEMBERID);
            handler.obtainMessage(ADD_LOG, json).sendToTarget();
            if (!Utils.isEmptyList(monitorUrls)) {
                handler.obtainMessage(SEND_IMPR_MONITOR_URLS, monitorUrls).sendToTarget();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 广告点击
     * 
     * @param clickMonitorUrls
     */
    public static void logAdClick(List<String> clickMonitorUrls)
    {
        // Nothing is stored in the log table for a click; only the click monitor URLs are sent.
        if (!Utils.isEmptyList(clickMonitorUrls))
            handler.obtainMessage(SEND_CLICK_MONITOR_URLS, clickMonitorUrls).sendToTarget();
    }

    public static void sendLog()
    {
        // Only queues the upload, which runs after any ADD_LOG messages already in the queue.
        handler.obtainMessage(SEND_LOG).sendToTarget();
    }

    // 点击close按钮 发送link
    public static void sendCloseLinkLog(String url)
    {
        // Sent directly in a UserTask rather than through the handler; the response is ignored and
        // failures are only logged as warnings.
        if (!TextUtils.isEmpty(url))
            new UserTask<String, Void, Void>()
            {
                @Override
                public Void doInBackground(String... params)
                {
                    try
                    {
                        DictHttpClient.getResponse(params[0], DictCookieManager.getCookieMapHeader(params[0]), null);
                    }
                    catch (Exception e)
                    {
                        YLog.w("AdLogger", "sendCloseLinkLog", e);
                    }
                    return null;
                }
            }.execute(url);
    }

    // 判断是否MMA的监测URL
    private static boolean isMMAUrl(String url)
    {
        // URLs without a host return false and fall back to a plain GET.
        Uri impUri = Uri.parse(url);
        String host = impUri.getHost();
        if (host == null)
        {
            return false;
        }
        Matcher m = MMA_PATTERN.matcher(host);
        return m.find();
    }
}

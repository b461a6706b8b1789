/*
 * Keeps advertising data and a log queue in SQLite through AdDatabaseHelper, and keeps a weighted
 * rotation of ad row ids in preferences. bulkInsertAds replaces the ad table from a JSON array and
 * carries over each active ad's shown count and last shown day, matched by advId and startTime.
 * checkRollingPlan rebuilds the rotation when the brief info of active ads changes. getAd then
 * returns the ad at the slot after the stored index, and updateAdRollingPos moves that index
 * forward. Plan ids are table row ids, and id 0 marks an empty slot.
 */
package com.youdao.dict.ad;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.youdao.common.Utils;
import com.youdao.common.log.YLog;
import com.youdao.dict.DictApplication;
import com.youdao.dict.common.consts.Configs;
import com.youdao.dict.common.utils.PreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdDataStore {
    /**
     * Lazily created by getInstance with the application context, so one database helper is shared
     * by all callers.
     */
    static AdDataStore instance;
    private AdDatabaseHelper databaseHelper;

    /**
     * Marks a plan slot that shows nothing; getAdById accepts only ids above zero, so this id
     * never loads a row.
     */
    private static final int EMPTY_AD = 0;

    /**
     * Seven days in milliseconds: 7 * 24 * 3,600,000 = 604,800,000. The long literals keep the
     * product in long arithmetic.
     */
    public static final long MAX_EXPIRE = 7 * 24l * 3600000l;

    public static final File AD_PIC_PATH = new File(Configs.FILE_DIR, "AdPic");
    private AdDataStore(Context context) {
        databaseHelper = new AdDatabaseHelper(context);
    }
    
    /**
     * Synchronized so that concurrent first calls cannot create two stores with separate helpers.
     */
    public static synchronized AdDataStore getInstance() {

        if (instance == null) {
            instance = new AdDataStore(DictApplication.getInstance());
        }

        return instance;
    }

    // 所有Ad图片
    public List<String> getNeedDownloadResUrls(long end) {

        Cursor cursor = null;
        long time = System.currentTimeMillis();
        List<String> result = new ArrayList<String>();
        try {
            // Selects ads still running now (endTime after now) that start before the given end,
            // so the window from now to end overlaps their lifetime; returns null when the query
            // fails.
            String selection = String.format("%s > ? AND %s < ?",
                    "endTime", "startTime");
            cursor = databaseHelper.getReadableDatabase().query("ad",
                    new String[] {"mimeSrc"},
                    selection,
                    new String[] {String.valueOf(time), String.valueOf(end)},
                    null, null, null);

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    result.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            }
            return sortNeedDownloadResUrls(result);
        } catch (Exception e) {
            if (e != null) {
                YLog.e(this, "getNeedDownloadPicUrls, " + e.getMessage());
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 将新的 ad urls 进行重新排序, 当前需要显示的广告排在最前
     *
     * @param urls 需要下载的广告urls
     * @return 排序后的广告urls
     */
    private List<String> sortNeedDownloadResUrls(List<String> urls) {
        // A null, empty or single-element list has no order to change and is returned as is.
        if (urls == null || urls.size() == 0 || urls.size() == 1) return urls;
        // getAd reads the next plan slot without advancing the index, so the url moved to the
        // front is the one the next display would pick.
        Ad adNeedShow = getAd();
        if (adNeedShow != null) {
            String url = adNeedShow.getMineSrc();
            YLog.i(this, "curr ad url = " + url);
            if (!TextUtils.isEmpty(url)
                    && urls.contains(url)) {
                // Only the first matching entry is moved to index 0; the relative order of the
                // other urls is kept.
                urls.remove(url);
                urls.add(0, url);
            }
        }
        return urls;
    }
    
    /**
     * Synchronized with the other writers to the ad table, so the read and the increment of the
     * count happen as one step per call.
     */
    public synchronized void updateShown(String advId, long beginTime) {

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor c = null;
        try {
            c = db.query("ad", new String[] {"shown"},
						 "advId = ? AND startTime = ? ", new String[] {
								 advId, String.valueOf(beginTime) },
						 null, null, null);

            // When no row matches, reading the empty cursor throws and the catch leaves the table
            // unchanged.
            c.moveToFirst();
            int shown = c.getInt(c.getColumnIndex("shown"));

            ContentValues values = new ContentValues();
            values.put("shown", shown + 1);
            int timeOffset = TimeZone.getDefault().getRawOffset();
            // Stores a local day number: the raw zone offset is added before dividing by
            // 86,400,000 ms. In a zone with an offset of 28,800,000 ms, a time 20 hours past UTC
            // midnight falls on the next day number. The raw offset ignores daylight saving.
            values.put("last_shown_date", (System.currentTimeMillis() + timeOffset) / 86400000);
            db.update("ad", values, "advId = ? AND startTime = ? ", new String[] {
                    advId, String.valueOf(beginTime) });

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    /**
     * Counts are read before the table is cleared so that getContentValues can copy them onto the
     * new rows of still-active ads.
     */
    public synchronized void bulkInsertAds(JSONArray ads) {

        Map<String, String> shownTimes = getAdsShownTimes();

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            if (ads != null && ads.length() > 0) {
                // The table is cleared only for a non-empty array, so an empty response keeps the
                // stored ads.
                deleteAllAds();
            }
            for (int i = 0; i < ads.length(); i++) {
                JSONObject jsonObject = ads.optJSONObject(i);
                ContentValues initialValues = getContentValues(shownTimes, jsonObject);

                // A nested video ad gets the parent's startTime, endTime and advType when it lacks
                // its own, which also puts it in the same time window for the active-ad queries.
                if (jsonObject.has("videoAd")) {
                    JSONObject videoAd = jsonObject.optJSONObject("videoAd");
                    if (!videoAd.has("startTime")) {
                        videoAd.put("startTime", jsonObject.opt("startTime"));
                    }

                    if (!videoAd.has("endTime")) {
                        videoAd.put("endTime", jsonObject.opt("endTime"));
                    }

                    if (!videoAd.has("advType")) {
                        videoAd.put("advType", jsonObject.opt("advType"));
                    }

                    ContentValues videoAdValues = getContentValues(shownTimes, videoAd);
                    // The child row is written first so that its row id can be stored in the
                    // parent's videoAd column; getAdById follows that id back.
                    long id = db.replace("ad", null, videoAdValues);
                    if (id != -1) {
                        initialValues.put("videoAd", id);
                    } else {
                        // Returning here skips setTransactionSuccessful, so endTransaction rolls
                        // back the delete and every row written so far.
                        return;
                    }
                }

                long id = db.replace("ad", null, initialValues);
                if (id != -1) {
                    continue;
                } else {
                    return;
                }
            }
            // Reached only when every row was written; any exception, such as a number that fails
            // to parse in getContentValues, also ends in a rollback.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Builds one row from a JSON ad and sets only the columns whose keys are present. The key
     * "advId_startTime" built along the way looks up the saved display state in the map from
     * getAdsShownTimes.
     */
    @NonNull
    private ContentValues getContentValues(Map<String, String> shownTimes, JSONObject jsonObject) throws org.json.JSONException {
        ContentValues initialValues = new ContentValues();
        StringBuilder key = new StringBuilder();
        if (jsonObject.has("advId")) {
            String advId = jsonObject.optString("advId");
            initialValues.put("advId", advId);
            key.append(advId);
        }

        if (jsonObject.has("advType")) {
            initialValues.put("advType", jsonObject.optString("advType"));
        }

        if (jsonObject.has("startTime")) {
            String startTime = jsonObject.optString("startTime");
            // A startTime that is not a number throws NumberFormatException, which aborts the
            // whole bulk insert.
            initialValues.put("startTime", Long.parseLong(startTime));
            key.append("_").append(startTime);
        }

        if (jsonObject.has("endTime")) {
            initialValues.put("endTime", Long.parseLong(jsonObject.optString("endTime")));
        }

        String modTime = jsonObject.optString("modTime");
        if (!TextUtils.isEmpty(modTime)) {
            initialValues.put("modTime", Long.parseLong(modTime));
        }

        if (jsonObject.has("entity")) {
            initialValues.put("entity", jsonObject.optString("entity"));
        }

        if (jsonObject.has("link")) {
            initialValues.put("link", jsonObject.optString("link"));
        }

        if (jsonObject.has("mimeSrc")) {
            initialValues.put("mimeSrc", jsonObject.optString("mimeSrc"));
        }

        // A saved value has the form "shown_day", for example "4_17", which gives shown 4 and
        // last_shown_date 17. An ad with no entry starts at 0 and 0.
        Object value = shownTimes.get(key.toString());
        int shown;
        if (value == null) {
            shown =  0;
        } else {
            shown = Integer.parseInt(((String) value).split("_")[0]);
        }
        
        long l = value == null ? 0 : Long.parseLong(((String) value).split("_")[1]);
        initialValues.put("shown", shown); // 广告展示次数
        initialValues.put("last_shown_date", l); // 最近广告展示日期

        if (jsonObject.has("title")) {
            initialValues.put("title", jsonObject.optString("title"));
        }
        if (jsonObject.has("desc")) {
            initialValues.put("desc", jsonObject.optString("desc"));
        }

        if (jsonObject.has("weight")) {
            // The default of 1 applies only when the weight value cannot be read as an int.
            initialValues.put("weight", jsonObject.optInt("weight", 1));
        }

        if (jsonObject.has("monitorUrl")) {
            initialValues.put("monitorUrl", jsonObject.optString("monitorUrl", ""));
        }

        if (jsonObject.has("monitorClickUrl")) {
            initialValues.put("monitorClickUrl", jsonObject.optString("monitorClickUrl", ""));
        }

        String landingUrl = jsonObject.optString("landingUrl");
        if (!TextUtils.isEmpty(landingUrl)) {
            initialValues.put("landingUrl", landingUrl);
        }

        if (jsonObject.has("monitorImprUrls")) {
            // The array is stored as its JSON text, and rowToAd hands that text to Ad unchanged.
            String monitorImprUrls = jsonObject.optJSONArray("monitorImprUrls").toString();

            initialValues.put("monitorImprUrls", monitorImprUrls);
        }

        if (jsonObject.has("monitorClickUrls")) {
            String monitorClickUrls = jsonObject.optJSONArray("monitorClickUrls").toString();

            initialValues.put("monitorClickUrls", monitorClickUrls);
        }

        if (jsonObject.has("mimeType")) {

            String type = jsonObject.optString("mimeType", "");
            initialValues.put("mimeType", type);
        }

        if (jsonObject.has("showInterval")) {
            initialValues.put("showInterval",
                    Float.valueOf(jsonObject.optString("showInterval")));
        }

        if (jsonObject.has("limit")) {
            // The JSON key "limit" is stored in the timesLimit column, and rowToAd reads it back
            // as limit.
            initialValues.put("timesLimit",
                    Integer.valueOf(jsonObject.optString("limit")));
        }
        return initialValues;
    }

    public void delExpireAds() {
        long time = System.currentTimeMillis();

        try {
            String selection = String.format("%s < ?", "endTime");
            // Removes ads whose endTime has passed and then cleans the picture folder; any failure
            // is ignored.
            databaseHelper.getWritableDatabase().delete("ad",
                    selection,
                    new String[] {String.valueOf(time)});

            // 清理图片
            new AdPicCleaner().clean(AD_PIC_PATH);
        } catch (Exception e) {
        }
    }
    
    // Log
    public void pushLog(JSONObject json) {

        // Each entry is stamped with its creation time, which getLogCursor orders by and
        // delExpireLog filters on.
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        ContentValues initialValues = new ContentValues();
        initialValues.put("createTime", System.currentTimeMillis());
        initialValues.put("json", json.toString());

        db.insert("log", null, initialValues);
    }

    /**
     * Returns the newest entries first, at most limit of them. The caller owns the cursor and must
     * close it; the result is null if the query throws.
     */
    public Cursor getLogCursor(int limit) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("log", null, null, null, null, null,
                    "createTime DESC", String.valueOf(limit));
        } catch (Exception e) {
        }
        return cursor;
    }

    public void delExpireLog(boolean deleleAll) {
        String selection = String.format("%s < ?", "createTime");
        long time = System.currentTimeMillis() - MAX_EXPIRE;
        String[] args = new String[] {String.valueOf(time)};

        // A null selection and null arguments make delete remove every log row instead of only
        // those older than MAX_EXPIRE.
        if (deleleAll) {
            selection = null;
            args = null;
        }

        try {
            databaseHelper.getWritableDatabase().delete("log",
                    selection,
                    args);
        } catch (Exception e) {
        }
    }

    /**
     * 清除广告展示时间与展示次数，
     */
    public synchronized void resetAdsShowTime() {

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("shown", 0);
        contentValues.put("last_shown_date", 0);
        int timeOffset = TimeZone.getDefault().getRawOffset();
        long currentDate = (System.currentTimeMillis() + timeOffset) / 86400000;
        // Clears the count and day only for rows whose last_shown_date is not today's local day
        // number, computed as in updateShown. Rows already shown today keep their counts.
        db.update("ad", contentValues, "last_shown_date<> ?", new String[] {"" + currentDate});
    }
    
    public Map<String, String> getAdsShownTimes() {

        Map<String, String> shownTimes = new HashMap<String, String>();

        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        Cursor cursor = null;
        long time = System.currentTimeMillis();
        try {

            // Only ads running now are read, so display state for ads that have ended or not yet
            // started is not kept across a bulk insert.
            String selection = String.format("%s < ? AND %s > ?",
                    "startTime", "endTime");
            cursor = db.query("ad", null, selection,
            		new String[] { String.valueOf(time), String.valueOf(time) },
                    null, null, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                String advId = cursor.getString(cursor.getColumnIndex("advId"));
                String beginTime = cursor.getString(cursor.getColumnIndex("startTime"));
                long lastShowDate = cursor.getLong(cursor.getColumnIndex("last_shown_date"));
                int shown = cursor.getInt(cursor.getColumnIndex("shown"));

                String key = advId + "_" + beginTime;
                // The key and the value use the same underscore formats that getContentValues
                // splits.
                shownTimes.put(key, shown + "_" + lastShowDate);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return shownTimes;
    }

    public void deleteAllAds() {
        databaseHelper.getWritableDatabase().delete("ad", null, null);

        // Resetting the AUTOINCREMENT counter makes new rows number from 1 again. Rebuilt rows
        // therefore can reuse the ids that appear in the stored rolling plan, and the brief info
        // compared in checkRollingPlan includes the id.
        String sql = String.format(
                "UPDATE sqlite_sequence SET seq = 0 WHERE name = '%s'",
                "ad");
        databaseHelper.getWritableDatabase().execSQL(sql);
    }

    private Ad rowToAd(Cursor cursor) {

        int id = cursor.getInt(cursor.getColumnIndex("id"));

        String advId = cursor.getString(cursor.getColumnIndex("advId"));
        String beginTime = cursor.getString(cursor.getColumnIndex("startTime"));
        String endTime = cursor.getString(cursor.getColumnIndex("endTime"));
        String modTime = cursor.getString(cursor.getColumnIndex("modTime"));
        String mineSrc = cursor.getString(cursor.getColumnIndex("mimeSrc"));
        String link = cursor.getString(cursor.getColumnIndex("link"));
        String entity = cursor.getString(cursor.getColumnIndex("entity"));
        String advType = cursor.getString(cursor.getColumnIndex("advType"));

        int shown = cursor.getInt(cursor.getColumnIndex("shown"));
        int weight = cursor.getInt(cursor.getColumnIndex("weight"));

        String title = cursor.getString(cursor.getColumnIndex("title"));
        String desc = cursor.getString(cursor.getColumnIndex("desc"));
        String monitorClickUrls = cursor.getString(cursor.getColumnIndex("monitorClickUrls"));
        String monitorImprUrls = cursor.getString(cursor.getColumnIndex("monitorImprUrls"));
        String landingUrl = cursor.getString(cursor.getColumnIndex("landingUrl"));

        String monitorUrl = cursor.getString(cursor.getColumnIndex("monitorUrl"));
        String monitorClickUrl = cursor.getString(cursor.getColumnIndex("monitorClickUrl"));
        // The child video row id written by bulkInsertAds. A null column reads as 0, which
        // getAdById turns into null.
        int videoId = cursor.getInt(cursor.getColumnIndex("videoAd"));
        Float showInterval = cursor.getFloat(cursor.getColumnIndex("showInterval"));
        int limit = cursor.getInt(cursor.getColumnIndex("timesLimit"));
        Ad ad = new Ad(id, advId, beginTime, endTime, mineSrc, link, entity, advType, monitorClickUrls, monitorImprUrls,
                shown, title, desc, landingUrl, weight, modTime, monitorUrl, monitorClickUrl, videoId, showInterval, limit);
        String type = cursor.getString(cursor.getColumnIndex("mimeType"));
        ad.setMimeType(type);
        return ad;
    }

    /**
     * 获得当前需要显示的广告
     *
     * @return 广告
     */
    public synchronized Ad getAd() {
        // Reads the plan slot after the stored index without changing it; the result is null for
        // an empty slot, an empty plan, or an ad outside its time window.
        int id = getPlanAdId();
        return getAdById(id);
    }

    /**
     * 检测roll ad的计划是否需要改变，并重建ad计划
     */
    public void checkRollingPlan() {
        JSONArray currAds = getCurrAdBriefInfo();
        // The plan is left alone when no active non-video ad exists. It is rebuilt when the cache
        // is empty or differs from the current brief info.
        if (currAds.length() != 0 && needChangeRollingPlan(currAds.toString())) {
            // Setting the index to -1 makes the next getPlanAdId read slot 0 of the new plan.
            resetAdRollingPos();
            buildAdRollingPlan(currAds);
            PreferenceUtil.putString("ad_brief_cache", currAds.toString());
        }
    }

    /**
     * 通过广告id在DB中查询广告信息
     *
     * @param id 广告id
     * @return 广告
     */
    private Ad getAdById(int id) {
        Ad ad = null;
        // Ids of zero or less, meaning an empty slot or no plan, skip the query and give null.
        if (id > 0) {
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            long time = System.currentTimeMillis();
            Cursor cursor = null;
            try {
                // The id must also be inside its time window, so a plan entry whose ad has expired
                // yields null until the plan is rebuilt.
                String selection = String.format("%s < ? AND %s > ? AND %s = ?",
                        "startTime", "endTime", "id");
                cursor = db.query("ad", null, selection,
                        new String[]{String.valueOf(time), String.valueOf(time), String.valueOf(id)},
                        null, null, null);

                if (cursor != null && cursor.moveToFirst()) {

                    ad = rowToAd(cursor);

                    // Loads the linked video row through the same method, so it must also be
                    // active now to be attached.
                    if(ad.getVideoAdId() != -1) {
                        Ad videoAd = getAdById(ad.getVideoAdId());
                        if (videoAd != null) {
                            ad.setVideoAd(videoAd);
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return ad;
    }

    /**
     * 重置广告轮播的索引位置
     */
    private void resetAdRollingPos() {
        int adRandomPos = -1;
        PreferenceUtil.putInt("ad_random_index", adRandomPos);
    }

    /**
     * 获得当前广告id
     *
     * @return 广告id，小于等于0则为没有广告
     */
    private int getPlanAdId() {
        // -1 is returned when no plan is saved; callers treat any id of zero or less as no ad.
        int currId = -1;
        int oldAdPos = PreferenceUtil.getInt("ad_random_index", -1);
        String adPlan = PreferenceUtil.getString("ad_random_plan", "[]");
        ArrayList<Integer> ids = Utils.jsonArrayToList(adPlan);
        if (ids != null && ids.size() != 0) {
            // The slot is one past the stored index, wrapping around. With index -1 and a plan of
            // 3, slot 0 is read; with index 2, slot 0 is read again.
            int currPos = (oldAdPos + 1) % ids.size();
            currId = ids.get(currPos);
        }
        return currId;
    }

    /**
     * 更新广告索引位置
     */
    public void updateAdRollingPos() {
        // Saves the index that getPlanAdId just read, so the next getAd moves one slot further.
        int oldAdPos = PreferenceUtil.getInt("ad_random_index", -1);
        int total = PreferenceUtil.getInt("adsTotalWeight", 3);
        ArrayList<Integer> ids = Utils.jsonArrayToList(PreferenceUtil.getString("ad_random_plan", "[]"));
        if (ids != null && ids.size() != 0) {
            total = ids.size();
        }
        // Advances modulo the plan length, or adsTotalWeight (default 3) when there is no plan.
        // For example, index 2 with a plan of 3 wraps to 0.
        PreferenceUtil.putInt("ad_random_index", (oldAdPos + 1) % total);
    }

    /**
     * 判断并广告轮播计划是否需要更新
     *
     * @param currAds 当前广告信息数组
     * @return true为需要更新， false不用更新
     */
    private boolean needChangeRollingPlan(String currAds) {
        String cacheAds = PreferenceUtil.getString("ad_brief_cache", "[]");
        // An empty cache always forces a rebuild; otherwise the exact JSON texts are compared, so
        // a change in advId, modTime, weight or row id triggers one.
        return TextUtils.equals(cacheAds, "[]") || !TextUtils.equals(currAds, cacheAds);
    }

    /**
     * 建立广告轮播计划
     *
     * @param ads 广告信息
     */
    private void buildAdRollingPlan(JSONArray ads) {
        if (ads != null && ads.length() != 0) {
            List<Integer> ids = new ArrayList<Integer>();
            for (int i = 0; i < ads.length(); i++) {
                try {
                    JSONObject ad = ads.getJSONObject(i);
                    // Each ad appears once per unit of weight. Weights arrive as strings because
                    // rowToJSON reads every column with getString.
                    int weight = Integer.valueOf(ad.optString("weight"));
                    int id = Integer.valueOf(ad.optString("id"));
                    for (int j = 0; j < weight; j++) {
                        ids.add(id);
                    }
                } catch (JSONException e) {
                    YLog.e(this, e.toString());
                }
            }
            // 用empty ad（id为0）填充计划广告位
            int emptyCnt = PreferenceUtil.getInt("adsTotalWeight", 3) - ids.size();
            // Pads the plan up to adsTotalWeight, 3 by default. With id 5 at weight 2 and id 7 at
            // weight 1 against a total of 5, the list becomes [5, 5, 7, 0, 0] before shuffling.
            // When the weights already reach the total, nothing is added.
            if (emptyCnt > 0) {
                for (int i = 0; i < emptyCnt; i++) {
                    ids.add(EMPTY_AD);
                }
            }
            // 打乱广告id列表得到广告轮播计划
            Collections.shuffle(ids);
            saveAdRollingPlan(Utils.listToJSONArray(ids));
        }
    }

    /**
     * 将广告轮播计划写入sp中
     *
     * @param randomIds 广告轮播计划
     */
    private void saveAdRollingPlan(JSONArray randomIds) {
        // An empty list is not saved, so the previous plan stays in preferences.
        if (randomIds != null && randomIds.length() != 0) {
            String idsString = randomIds.toString();
            PreferenceUtil.putString("ad_random_plan", idsString);
        }
    }

    /**
     * 获取当前所有广告简单信息
     *
     * @return 所有广告简单信息
     */
    private JSONArray getCurrAdBriefInfo() {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        Cursor cursor = null;
        JSONArray adArray = new JSONArray();
        long time = System.currentTimeMillis();
        try {

            // Same active-ad filter as getAdsShownTimes: started before now and ending after now.
            String selection = String.format("%s < ? AND %s > ?",
                    "startTime", "endTime");
            cursor = db.query("ad", null, selection,
                    new String[]{String.valueOf(time), String.valueOf(time)},
                    null, null, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                String advType = cursor.getString(cursor.getColumnIndex("mimeType"));

                // Rows with mimeType mp4 or zip are left out, so they never get a slot in the
                // rotation.
                if (!"mp4".equals(advType) && !"zip".equals(advType)) {
                    JSONObject json = rowToJSON(cursor);
                    adArray.put(json);
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return adArray;
    }

    /**
     * 查詢广告简单信息从SQL到JSON
     *
     * @param cursor cursor
     * @return 一条广告简单信息
     */
    private JSONObject rowToJSON(Cursor cursor) {
        // Only the fields that decide whether the plan changes, plus weight and id for building
        // it, are copied.
        JSONObject json = new JSONObject();
        String advId = cursor.getString(cursor.getColumnIndex("advId"));
        String modTime = cursor.getString(cursor.getColumnIndex("modTime"));
        String weight = cursor.getString(cursor.getColumnIndex("weight"));
        String id = cursor.getString(cursor.getColumnIndex("id"));

        try {
            json.put("advId", advId);
            json.put("modTime", modTime);
            json.put("weight", weight);
            json.put("id", id);
        } catch (JSONException e) {
            if (e != null) {
                YLog.e(this, e.toString());
            }
        }

        return json;
    }
}

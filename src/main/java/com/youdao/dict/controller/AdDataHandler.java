/*
 * Fills ad placeholder items in a feed of JSON objects with ads loaded from an ad SDK.
 * handleAdData groups placeholders (an ad style with id 0) by slotId, starts one multi-ad request
 * per slot, then waits for success or failure callbacks or a 5-second timeout. postUpdate writes
 * ad fields into placeholders or removes them, and calls the callback once no slot is still
 * waiting. One shared instance holds the state of the current round, so a new handleAdData call
 * resets it, and a round counter stops an older timeout from acting on a newer round. Static
 * helpers strip placeholders from a list or turn cached ad items back into placeholders.
 */
package com.youdao.dict.controller;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.youdao.common.DictTimeUtil;
import com.youdao.common.log.YLog;
import com.youdao.dict.ad.YouDaoAdMgr;
import com.youdao.dict.statistics.Stats;
import com.youdao.sdk.common.YouDaoAd;
import com.youdao.sdk.nativeads.NativeAds;
import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.nativeads.YouDaoMultiNative;
import com.youdao.sdk.nativeads.YouDaoNative;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdDataHandler {

    /**
     * Two styles count as ads: the small card and the big one.
     */
    public static boolean isAd(String style) {
        return "adv".equals(style) || "adv_big"
                .equals(style);
    }

    public static boolean isADBig(String style) {
        return "adv_big".equals(style);
    }

    //是否是广告并且是小卡片
    public static boolean isADCard(String style) {
        return "adv".equals(style);
    }

    //广告数据处理完成后的回调
    private OnAdChangeCallback callback;

    /**
     * Receives the same list object that was passed to handleAdData, with its placeholders filled
     * or removed.
     */
    public interface OnAdChangeCallback {
        void onAdChanged(ArrayList<JSONObject> newJsonObjects);
    }

    /**
     * volatile is needed for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    private static volatile AdDataHandler sInstance;

    /**
     * The feed list of the current round, edited in place by postUpdate.
     */
    private ArrayList<JSONObject> jsonObjects;

    private YouDaoNative.YouDaoNativeEventListener nativeEventListener;

    /**
     *  广告位ID 到 该广告位对应的数据项列表 的映射
     */
    private HashMap<String, ArrayList<JSONObject>> adIdDataMap;

    private HashMap<String, NativeAds> adsSuccessMap;//每个位置对应的广告返回内容

    private HashMap<String, YouDaoMultiNative> adNatives;//每个位置对应的YouDao拉取广告的类

    /**
     * Slot ids whose placeholders are to be removed on the next postUpdate, which empties the list
     * afterwards.
     */
    private ArrayList<String> adsFailedList;

    private YouDaoNative facebookAdvBigNative = null;

    /**
     * Set once the round's final update has run; callbacks and the timeout check it so results
     * arriving later are ignored.
     */
    private final AtomicBoolean hasFinishAdRequest = new AtomicBoolean(false); // 是否已经完成广告数据替换

    /**
     * Incremented once per round; the timeout compares the value it captured against this field.
     */
    private int adRequestRound = 0;

    public static AdDataHandler getInstance() {
        if (sInstance == null) {
            synchronized (AdDataHandler.class) {
                if (sInstance == null) {
                    sInstance = new AdDataHandler();
                }
            }
        }
        return sInstance;
    }

    /**
     * Only drops the reference; the next getInstance builds a new handler with empty state and no
     * cached loaders.
     */
    public static void destroy() {
        sInstance = null;
    }

    private AdDataHandler() {

    }

    public void setNativeEventListener(YouDaoNative.YouDaoNativeEventListener listener) {
        nativeEventListener = listener;
    }

    /**
     * 解析广告数据
     */
    public void handleAdData(final Context context, ArrayList<JSONObject> jsonObjects,
            OnAdChangeCallback callBack) {
        // Null or empty input skips all loading and goes straight to the callback.
        if (jsonObjects == null || jsonObjects.isEmpty()) {
            callBack.onAdChanged(jsonObjects);
            return;
        }

        hasFinishAdRequest.set(false);
        // Captured for this round: a timeout posted by an earlier call sees a different value and
        // returns without touching this round's state.
        final int round = ++adRequestRound;
        // 初始化状态
        initState(jsonObjects, callBack);
        // 标记广告位状态
        markAdIdDataMap();

        //没有广告位，直接回调
        Set<String> ids = adIdDataMap.keySet();
        // When no item is a placeholder there is nothing to load, and the list is handed back
        // unchanged.
        if (ids.isEmpty()) {
            callBack.onAdChanged(jsonObjects);
        } else {
            // 根据adID拉取数据
            if (adNatives == null) {
                adNatives = new HashMap<String, YouDaoMultiNative>();
            }
            // Taken before any request starts, so the total load time covers every slot.
            final long allBeginTime = System.currentTimeMillis();
            DictTimeUtil.beginTimeCalculate("sw_all_ad_load");
            for (final String id : ids) { // 遍历所有广告
                // A slot is listed as failed when its failure callback fires or the timeout
                // expires. postUpdate strips the placeholders of every slot listed there.
                if (TextUtils.equals(id, "6142735a3f84d5d7824372a9de0d2a2f")) {
                }
                DictTimeUtil.beginTimeCalculate("sw_ad_load");
                YouDaoMultiNative youDaoMultiNative;
                // 如果已经拉取过, 则取出以前拉去的
                if (!adNatives.isEmpty() && adNatives.get(id) != null) {
                    youDaoMultiNative = adNatives.get(id);
                } else {
                    //创建拉取具体广告类
                    youDaoMultiNative = new YouDaoMultiNative(context, id,
                            new YouDaoMultiNative.YouDaoMultiNativeNetworkListener() {
                                @Override
                                public void onNativeLoad(NativeAds nativeAds) { //拉取广告成功的回调方法
                                    // Stops once the round has already been finished by another
                                    // callback or by the timeout.
                                    if (hasFinishAdRequest.get()) {
                                        return;
                                    }
                                    // The id is also taken off the failed list in case it was
                                    // listed there before this success.
                                    adsSuccessMap.put(id, nativeAds);
                                    adsFailedList.remove(id);
                                    Stats.doTimingStatistics("sw_ad_load_success", DictTimeUtil.getTimeCalculate("sw_ad_load"));
                                    // postUpdate returns true only when no slot is left waiting,
                                    // which marks the round finished.
                                    hasFinishAdRequest.set(postUpdate(allBeginTime));
                                }

                                @Override
                                public void onNativeFail(NativeErrorCode nativeErrorCode) { //拉取广告失败的回调方法
                                    if (hasFinishAdRequest.get()) {
                                        return;
                                    }
                                    adsFailedList.add(id);
                                    Stats.doTimingStatistics("sw_ad_load_fail", DictTimeUtil.getTimeCalculate("sw_ad_load"));
                                    hasFinishAdRequest.set(postUpdate(allBeginTime));
                                }
                            });
                    adNatives.put(id, youDaoMultiNative);
                }
                if (nativeEventListener != null) {
                    //设置广告事件监听
                    youDaoMultiNative.setMultiNativeEventListener(nativeEventListener);
                }
                // Asks for as many ads as this slot has placeholders.
                youDaoMultiNative.refreshRequest(YouDaoAdMgr.getAdRequest(),
                        adIdDataMap.get(id).size());
            }

            // new Handler() binds to the calling thread's looper, so handleAdData must be called
            // on a thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (hasFinishAdRequest.get() || round != adRequestRound) {
                        return;
                    }
                    Stats.doTimingStatistics("sw_ad_load_timeout", DictTimeUtil.getTimeCalculate("sw_all_ad_load"));
                    // Every slot still waiting in adIdDataMap is listed as failed before a final
                    // postUpdate.
                    adsFailedList.addAll(adIdDataMap.keySet());
                    postUpdate(allBeginTime);
                    // Set whatever postUpdate returned, so any later callback is ignored.
                    hasFinishAdRequest.set(true);
                }
            }, 5000);
        }
    }

    private void requestFacebookAdvBig(final Context context, final String id, final long
            allBeginTime) {
        final long beginTime = System.currentTimeMillis();
        // The slot is listed as failed before the request is made, so a failure needs no extra
        // bookkeeping and a success takes it off the list again.
        adsFailedList.add(id);
        // The single-ad loader is built once and reused; later calls only issue a new request.
        if (facebookAdvBigNative == null) {
            facebookAdvBigNative = new YouDaoNative(context, id, new YouDaoNative
                    .YouDaoNativeNetworkListener() {
                @Override
                public void onNativeLoad(NativeResponse nativeResponse) {
                    if (hasFinishAdRequest.get()) {
                        return;
                    }
                    List<NativeResponse> nativeResponseList = new ArrayList<NativeResponse>();
                    nativeResponseList.add(nativeResponse);
                    // Wraps the single response in a one-element batch so postUpdate can treat it
                    // like a multi-ad slot.
                    NativeAds nativeAds = new NativeAds(context, nativeResponseList, id);
                    long timeLength = System.currentTimeMillis() - beginTime;
                    Stats.doTimingStatistics("sw_facebook_ad_load_success", timeLength);
                    adsSuccessMap.put(id, nativeAds);
                    adsFailedList.remove(id);
                    hasFinishAdRequest.set(postUpdate(allBeginTime));
                }

                @Override
                public void onNativeFail(NativeErrorCode nativeErrorCode) {
                    if (hasFinishAdRequest.get()) {
                        return;
                    }
                    long timeLength = System.currentTimeMillis() - beginTime;
                    Stats.doTimingStatistics("sw_facebook_ad_load_fail", timeLength);
                    hasFinishAdRequest.set(postUpdate(allBeginTime));
                }
            });
            if (nativeEventListener != null) {
                facebookAdvBigNative.setNativeEventListener(nativeEventListener);
            }
        }
        YouDaoAd.getYouDaoOptions().setFaceBookEnable(true);
        facebookAdvBigNative.makeRequest(YouDaoAdMgr.getAdRequest());
    }

    /**
     * 广告回调结束后, 更新列表
     */
    private boolean postUpdate(long allBeginTime) {
        // Successful slots are handled first, then failed ones, and each is removed from
        // adIdDataMap when handled, so the map shrinks to the slots still waiting. Placeholders
        // receive ads in feed order, and those beyond the number of ads returned are removed: 3
        // placeholders with 2 ads fill the first two and drop the third.
        for (String key : adsSuccessMap.keySet()) {
            ArrayList<JSONObject> datas = adIdDataMap.remove(key);
            if (datas == null || datas.isEmpty()) {
                return false;
            }

            int i = 0;
            //取出广告数据，切换格式，并放入到缓存数据中。
            List<NativeResponse> nativeResponses = adsSuccessMap.get(key).getNativeResponses();
            for (JSONObject data : datas) {
                //广告数量不够，直接移除该广告位
                if (nativeResponses.size() - 1 < i) {
                    jsonObjects.remove(data);
                    continue;
                }
                //转换广告格式
                changeAdResponseToData(nativeResponses.get(i), jsonObjects.get(jsonObjects.indexOf
                        (data)));
                i++;
            }
        }
        adsSuccessMap.clear();
        for (String key : adsFailedList) {
            ArrayList<JSONObject> datas = adIdDataMap.remove(key);
            if (datas == null || datas.isEmpty()) {
                return false;
            }
            for (JSONObject data : datas) {
                jsonObjects.remove(data);
            }
        }
        adsFailedList.clear();
        // The callback runs only when no slot is still waiting, with the edited list.
        if (adIdDataMap.isEmpty()) {
            long timeLength = System.currentTimeMillis() - allBeginTime;
            Stats.doTimingStatistics("sw_ad_all_load", timeLength);

            callback.onAdChanged(jsonObjects); //回调，刷新显示广告界面
            return true;
        }
        return false;
    }

    /**
     * Clears the collections of the previous round, creating them on first use, and points
     * callback and jsonObjects at this round's arguments.
     */
    private void initState(ArrayList<JSONObject> jsonObjects, OnAdChangeCallback callBack) {
        callback = callBack;
        this.jsonObjects = jsonObjects;

        if (adIdDataMap == null) {
            adIdDataMap = new HashMap<String, ArrayList<JSONObject>>();
        } else {
            adIdDataMap.clear();
        }

        if (adsSuccessMap == null) {
            adsSuccessMap = new HashMap<String, NativeAds>();
        } else {
            adsSuccessMap.clear();
        }

        if (adsFailedList == null) {
            adsFailedList = new ArrayList<String>();
        } else {
            adsFailedList.clear();
        }
    }

    /**
     * 标记广告位状态
     * 记录每个广告ID 请求 多少个广告，key->广告ID，上去查该广告是否存在，存在就向list进行添加，否则新添
     */
    private void markAdIdDataMap() {
        // Only ad-style items with id 0 are placeholders; an ad item with a non-zero id is left as
        // it is. Items sharing a slotId are grouped in feed order, which is the order postUpdate
        // fills them.
        for (JSONObject object : jsonObjects) {
            long id = object.optLong("id");
            String style = object.optString("style");
            if (isAd(style)) {
                // A missing slotId yields the empty string, so such items are grouped under that
                // key.
                String pos = object.optString("slotId");
                if (id == 0) {
                    if (adIdDataMap.containsKey(pos)) {
                        ArrayList<JSONObject> dataList = adIdDataMap.get(pos);
                        dataList.add(object);
                    } else {
                        ArrayList<JSONObject> posList = new ArrayList<JSONObject>();
                        posList.add(object);
                        adIdDataMap.put(pos, posList);
                    }
                }
            }
        }
    }

    /**
     * 从数据中删除广告
     */
    public static void removeAdData(ArrayList<JSONObject> jsons) {
        // Deleting through the iterator avoids a ConcurrentModificationException while walking the
        // list.
        Iterator<JSONObject> iterator = jsons.iterator();
        while (iterator.hasNext()) {
            JSONObject object = iterator.next();
            long id = object.optLong("id");
            if (id == 0) {
                String style = object.optString("style");
                if (isAd(style)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 将拉取到的广告数据转换jsonObject格式
     */
    private static void changeAdResponseToData(NativeResponse nativeResponse, JSONObject object) {
        try {
            // 保存ad
            long id = YouDaoAdMgr.addResponse(nativeResponse);
            // The item must already hold an image array; if it does not, getJSONArray throws, the
            // remaining fields are not written and the catch only logs.
            JSONArray imageArray = object.getJSONArray("image");
            imageArray.put(0, nativeResponse.getMainImageUrl());
            object.put("id", id);
            object.put("summary", nativeResponse.getSubtitle());
            object.put("title", nativeResponse.getTitle());
            if (nativeResponse.getAdUnitId().equals("6142735a3f84d5d7824372a9de0d2a2f")) {
            }
            String url = nativeResponse.getClickDestinationUrl();
            object.put("url", url);
            object.put("type", "\u5e7f\u544a");
            object.put("actionTag", nativeResponse.getExtra("ctaText"));
        } catch (JSONException e) {
            YLog.e("ad change:", e.toString());
        }
    }

    /**
     * 缓存数据转换广告数据
     */
    public static void changeCacheBrandAd(ArrayList<JSONObject> cache) {
        // Resets the id of filled ads to 0 so cached items become placeholders again and are
        // filled anew by the next handleAdData.
        if (cache != null) {
            for (int i = 0; i < cache.size(); i++) {
                JSONObject value = cache.get(i);
                String style = value.optString("style");
                long id = value.optLong("id");
                if (isAd(style) && id != 0) {
                    try {
                        value.put("id", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }
}

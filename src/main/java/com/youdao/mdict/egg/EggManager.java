/*
 * Decides when to show a time-limited egg image, driven by the user's query count. requestEggInfo
 * fetches campaigns with Volley, keeps the first EggInfo and caches the raw JSON in preferences,
 * reusing that cache when the request fails. count, called per query, resets the tally on the
 * first call each day and increments it only after the active ad's display flags are cleared,
 * calling back when the tally hits a reappear count. showEggIfNecessary adds the EggView and loads
 * its image with Glide while a flag is set. Both do nothing until a response has been parsed.
 */
package com.youdao.mdict.egg;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.youdao.common.log.YLog;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictSetting;
import com.youdao.dict.activity.DictQueryActivity;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.env.DictCookieManager;
import com.youdao.dict.env.Env;
import com.youdao.dict.services.ICheckServiceFinishedListener;
import com.youdao.mdict.activities.InfoDetailActivity;
import com.youdao.ydvolley.AuthFailureError;
import com.youdao.ydvolley.NetworkResponse;
import com.youdao.ydvolley.RequestQueue;
import com.youdao.ydvolley.Response;
import com.youdao.ydvolley.VolleyError;
import com.youdao.ydvolley.toolbox.StringRequest;
import com.youdao.ydvolley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 彩蛋管理类，通过查询次数计数，决定是否显示彩蛋
 */

public class EggManager {
    protected static final String TAG = "EggManager";

    private static final boolean DEBUG = true;

    public static final String QUERY_COUNT = "query_count";
    protected static final String EGG_INFO = "egg_info";
    private static final String IS_FIRST_TIME_SHOW_EGG = "is_first_time_show_egg";
    private static final String IS_NEW_DAY = "is_new_day";
    private static final String IS_REAPPEARANCE_COUNT = "is_reappearance_count";
    private static final String FIRST_TIME_SHOWING = "first_time_showing";

    private static EggManager instance;
    /**
     * Rebuilt from mEggInfo's reappearCount in parseString; it stays empty until a response is
     * parsed, so count never calls back before then.
     */
    private List<Integer> mReappearCounts = new ArrayList<>();
    private EggInfo mEggInfo;
    private ICheckServiceFinishedListener mListener;
    private RequestQueue mRequestQueue;

    private EggManager() {

    }

    public void setOnFinishListener(ICheckServiceFinishedListener listener) {
        this.mListener = listener;
    }

    /**
     * Created lazily on the first call, with no locking.
     */
    public static EggManager getInstance() {
        if (instance == null) {
            instance = new EggManager();
        }

        return instance;
    }

    /**
     * 针对彩蛋是否在活动期间
     *
     * @return 返回活动期间的彩蛋
     */
    public EggInfo.Ad duringEggActivity() {
        // Returns the first ad whose window strictly contains the current time: with start 1000
        // and end 2000, a now of 1000 or 2000 does not match. Returns null when nothing has been
        // parsed, the ads list is missing, or no window matches.
        if (mEggInfo != null) {
            if (mEggInfo.getAds() != null) {
                long now = System.currentTimeMillis();
                for (EggInfo.Ad item : mEggInfo.getAds()) {
                    if (now > item.startTime && now < item.endTime) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 当前查询次数
     */
    public int getCount() {
        return PreferenceUtil.getInt(QUERY_COUNT, 0);
    }

    /**
     * 查询次数计数
     */
    public void count(Response.Listener<Integer> l) {
        if (mEggInfo == null) {
            return;
        }

        EggInfo.Ad ad = duringEggActivity();
        if (ad == null) {
            return;
        }

        // The reset runs before the flag checks, so the first query of a new day starts from 0
        // even when nothing is counted after it.
        resetCount();

        // While the ad still has a pending first or repeated showing, queries are not counted.
        // Counting resumes only once both flags are false through setFirstTime and
        // setReappearanceCount. For example, with reappearCount "3,10" and both flags cleared, the
        // third counted query of the day stores 3 and calls l with 3.
        if (isFirstTime(ad.startTime, ad.endTime) || isReappearanceCount(ad.startTime, ad.endTime)) {
            return;
        }

        int count = PreferenceUtil.getInt(QUERY_COUNT, 0);
        count++;
        PreferenceUtil.putInt(QUERY_COUNT, count);
        if (l != null) {
            // 查询次数命中重复出现次数时回调
            if (mReappearCounts.contains(count)) {
                l.onResponse(count);
            }
        }
    }

    /**
     * 彩蛋第一次出现标志
     */
    public static boolean isFirstTime(long start, long end) {
        // Defaults to true, so an ad whose window has never been recorded counts as not yet shown.
        return PreferenceUtil.getBoolean(getKey(IS_FIRST_TIME_SHOW_EGG, start, end), true);
    }

    /**
     * Besides the per-ad flag, this always sets the global FIRST_TIME_SHOWING flag to true,
     * whatever value is passed.
     */
    public static void setFirstTime(long start, long end, boolean isFirst) {
        String key = getKey(IS_FIRST_TIME_SHOW_EGG, start, end);
        PreferenceUtil.putBoolean(key, isFirst);

        setFirstTimeShowing(true);
    }

    /**
     * 重复出现彩蛋标志
     */
    public static boolean isReappearanceCount(long start, long end) {
        // Defaults to false; only setReappearanceCount raises this flag.
        return PreferenceUtil.getBoolean(getKey(IS_REAPPEARANCE_COUNT, start, end), false);
    }

    public static void setReappearanceCount(long start, long end, boolean isFirst) {
        String key = getKey(IS_REAPPEARANCE_COUNT, start, end);
        PreferenceUtil.putBoolean(key, isFirst);

        setFirstTimeShowing(true);
    }

    /**
     * This flag is not keyed by ad, so it is shared by all campaigns; it defaults to true.
     */
    public static boolean isFirstTimeShowing() {
        return PreferenceUtil.getBoolean(FIRST_TIME_SHOWING, true);
    }

    public static void setFirstTimeShowing(boolean isFirst) {
        PreferenceUtil.putBoolean(FIRST_TIME_SHOWING, isFirst);
    }

    /**
     * Keys state by each ad's window: (IS_FIRST_TIME_SHOW_EGG, 1000, 2000) gives
     * "is_first_time_show_egg_1000_2000", so a new campaign window starts with fresh flags.
     */
    private static String getKey(String variableStr, long start, long end) {
        return variableStr + "_" + start + "_" + end;
    }

    /**
     * 判断是否显示彩蛋
     */
    public void showEggIfNecessary(Activity activity, final EggView eggView, FrameLayout parent) {
        EggInfo.Ad ad = duringEggActivity();
        if (ad == null) {
            return;
        }

        // Whenever an ad is active, any egg already in parent is removed first. The egg is added
        // again only when one of the flags is set, so repeated calls never stack views.
        eggView.removeEggFrom(parent);
        if (isFirstTime(ad.startTime, ad.endTime)) {
            showEggIfNecessary(activity, eggView, parent, ad);
        } else if (isReappearanceCount(ad.startTime, ad.endTime)) {
            showEggIfNecessary(activity, eggView, parent, ad);
        }
    }

    private void showEggIfNecessary(Activity activity, final EggView eggView, FrameLayout parent, EggInfo.Ad ad) {
        eggView.setTag(ad);
        eggView.addEggTo(parent);

        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // Default top margin in pixels is 320/720 of the screen width plus 48 dp plus 28 px. At
        // width 1080 and density 3 that is 480 + 144 + 28 = 652. Multiplying before dividing keeps
        // the integer result exact for such widths.
        int margin = screenWidth * 320 / 720 + (int) (activity.getResources().getDisplayMetrics().density * 48) + 28;
        int marginR = Util.dip2px(activity, 11f);
        // DictQueryActivity uses a fixed 150 dp top margin and a 40 dp right margin.
        // InfoDetailActivity uses the default top margin plus 76 dp, and other activities keep the
        // default with an 11 dp right margin.
        if (activity instanceof DictQueryActivity) {
            margin = Util.dip2px(activity, 150f);
            marginR = Util.dip2px(activity, 40f);
        } else if (activity instanceof InfoDetailActivity) {
            margin = screenWidth * 320 / 720 + (int) (activity.getResources().getDisplayMetrics().density * 48) + 28 + Util.dip2px(activity, 76f);
        }
        eggView.setEggTopMargin(margin);
        eggView.setEggExtraRightMargin(marginR);

        try {
            // DiskCacheStrategy.ALL keeps both the source and the transformed image on disk, so
            // showing the egg again does not need a new download.
            Glide.with(activity).load(ad.mimeSrc).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(com.youdao.dict.R.drawable.ic_small_card_default).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    // Returning false lets Glide handle the failure itself; showEgg is not called,
                    // so the egg is never revealed without its image.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable glideDrawable, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    eggView.showEgg();
                    // Returning false still lets Glide put the drawable into imageView after
                    // showEgg runs.
                    return false;
                }
            }).into(eggView.imageView());
        } catch (Throwable e) {
            // Any error while starting the load is printed, and the egg is left unrevealed.
            e.printStackTrace();
        }
    }

    /**
     * 请求彩蛋数据
     */
    public void requestEggInfo(Context context) {
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(getUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The egg data changes only if the response parses to a non-empty list;
                        // the listener is notified either way.
                        EggManager.this.parseString(response);
                        if (mListener != null) {
                            mListener.checkTaskFinished();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure, the last response cached by parseString is parsed instead,
                        // so a known campaign stays active without a network connection; the
                        // listener is still notified.
                        YLog.e(TAG, error.getMessage(), error);
                        // 解析本地缓存的彩蛋数据
                        String tmp = PreferenceUtil.getString(EGG_INFO, null);
                        if (!TextUtils.isEmpty(tmp)) {
                            parseString(tmp);
                        }
                        if (mListener != null) {
                            mListener.checkTaskFinished();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Sends the cookies stored for this URL; parseNetworkResponse below saves the
                // response's Set-Cookie header for later requests.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", DictCookieManager.getInstance().getCookieHeader(getUrl()));
                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String cookie = response.headers.get("Set-Cookie");
                DictCookieManager.getInstance().put(getUrl(), cookie);
                return super.parseNetworkResponse(response);
            }
        };

        // Add the request to the RequestQueue.
        if (mRequestQueue == null) {
            // The queue is built once from the application context and reused by later calls.
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        mRequestQueue.add(stringRequest);
    }

    /**
     * 解析返回的json
     */
    private void parseString(String response) {
        Gson gson = new Gson();
        List<EggInfo> retList = null;
        try {
            // Only Gson parse failures are caught; retList then stays null and the current state
            // is unchanged.
            retList = gson.fromJson(response, new TypeToken<List<EggInfo>>() {
            }.getType());
        } catch (IllegalStateException e) {
            YLog.w(TAG, e.toString());
        } catch (JsonParseException e) {
            YLog.w(TAG, e.toString());
        }

        // Only the first campaign is used. The raw response is cached only after a non-empty
        // parse, so a malformed or empty reply never overwrites the cache. A non-numeric reappear
        // count makes getReappearCounts throw after mEggInfo has been replaced and before the
        // cache is written.
        if (retList != null && retList.size() > 0) {
            mEggInfo = retList.get(0);
            mReappearCounts = mEggInfo.getReappearCounts();
            PreferenceUtil.putString(EGG_INFO, response);
        }
    }

    public String getUrl() {
        YDUrl url = new YDUrl.Builder().build();
        // Fills EGG_URL's placeholders with keyFrom, imei, screen width and screen height in that
        // order, then appends the string YDUrl builds. The same URL is used for the request and
        // for cookie lookup.
        return String.format(DictSetting.EGG_URL, Env.agent().keyFrom(), Env.agent().imei(), Env.agent().screenWidth(), Env.agent().screenHeight()) + url.toUrlString(true);
    }

    public boolean isNewDay() {
        int oldDay = PreferenceUtil.getInt(IS_NEW_DAY, -1);
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // A new day is stored at once, so only the first call each day returns true, and any other
        // caller of isNewDay takes that signal before resetCount sees it. Only the day of the year
        // is stored, so calls exactly one year apart read as the same day.
        boolean result = oldDay == -1 || oldDay != currentDay;
        if (result) {
            PreferenceUtil.putInt(IS_NEW_DAY, currentDay);
        }
        return result;
    }

    public void resetCount() {
        // If no ad is active on the first call of a day, the day is still recorded, and the count
        // is not zeroed until the next day.
        if (isNewDay()) {
            EggInfo.Ad ad = duringEggActivity();
            if (ad == null) {
                return;
            }
            PreferenceUtil.putInt(QUERY_COUNT, 0);
        }
    }
}

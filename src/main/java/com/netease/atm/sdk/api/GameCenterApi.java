/*
 * Process-wide entry point to the game center. getInstance creates one shared instance that keeps
 * the application context and the host's LoginDelegate, and stores the SSP id in SSPUtil.
 * needNewIndicatorByHttp sets the new-content badge by comparing a server update time with the
 * last seen time; the server time is fetched at most every five hours and cached in preferences.
 * start copies the host's user name and info into SSPUtil, opens the game center and marks the
 * badge as seen.
 */
package com.netease.atm.sdk.api;

import android.content.Context;
import android.content.Intent;

import com.netease.atm.sdk.activity.GameCenterActivity;
import com.netease.atm.sdk.http.HttpUtils;
import com.netease.atm.sdk.protocol.GameDataFetcher;
import com.netease.atm.sdk.util.AppUtil;
import com.netease.atm.sdk.util.PreferencesUtil;
import com.netease.atm.sdk.util.SDKLogger;
import com.netease.atm.sdk.util.SSPUtil;
import com.netease.atm.sdk.util.StringUtil;

public class GameCenterApi {
    private Context applicationContext;
    private LoginDelegate mLoginDelegate;
    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads see a
     * fully built instance.
     */
    private static volatile GameCenterApi instance = null;

    /**
     * Update time set by needNewIndicatorByHttp; when start clears the badge it writes this value
     * as both the new and the old stored time.
     */
    private long mLastUpdateTime = 0;
    private boolean mHasNewIndicator = false;

    /**
     * 初始化sdk
     * @param context context
     * @param loginDelegate 用户实现的接口
     * @return GameCenterApi
     */
    public static GameCenterApi getInstance(Context context, LoginDelegate loginDelegate) {
        // Only the first call uses its arguments; later calls return the existing instance and
        // ignore the context and delegate passed in.
        if (instance == null) {
            synchronized (GameCenterApi.class) {
                if (instance == null) {
                    GameCenterApi api = new GameCenterApi();
                    api.applicationContext = context.getApplicationContext();
                    if (loginDelegate != null) {
                        api.mLoginDelegate = loginDelegate;
                    }
                    SSPUtil.sspId = AppUtil.getSspId(api.applicationContext);
                    instance = api;
                }
            }
        }
        return instance;
    }

    /**
     * 进入GameCenter，打开游戏中心列表
     * @param title GameCenter的标题
     * @return true if can enter
     */
    public boolean start(String title) {
        if (StringUtil.isNotBlank(SSPUtil.sspId)) {
            this.refreshUsernameAndInfo();

            // The activity is started from the application context, not from an activity, so
            // FLAG_ACTIVITY_NEW_TASK is required.
            Intent intent = new Intent(applicationContext, GameCenterActivity.class);
            intent.putExtra("game center title", title);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            applicationContext.startActivity(intent);

            // 跳转到游戏中心后，清除红点
            if (mHasNewIndicator) {
                // Example: an old time of 1000 and a new time of 2000 turn the badge on; after
                // this both stored times are 2000, so the check finds 2000 > 2000 false until a
                // later time is fetched.
                mHasNewIndicator = false;
                PreferencesUtil.setNewLastUpdateTime4Indicator(mLastUpdateTime);
                PreferencesUtil.setOldLastUpdateTime4Indicator(mLastUpdateTime);
            }
            return true;
        } else {
            SDKLogger.e(GameCenterApi.class, "GameCenterActivity cannot start, sspId is null");
            return false;
        }
    }

    /**
     * 更新启动GameCenterActivity需要的sspUserName, sspInfo
     */
    public void refreshUsernameAndInfo() {
        // With no delegate, the earlier SSPUtil user name and info stay as they were.
        if (mLoginDelegate != null) {
            SSPUtil.sspUserName = mLoginDelegate.getSSPUsername();
            SSPUtil.sspInfo = mLoginDelegate.getSSPInfo();
        }
    }

    /**
     * 判断是否需要点亮指示标识，先从本地进行判断，到了一定时间后在从请求服务器，看是否有更新
     * @return true if need new indicator
     */
    public boolean needNewIndicatorByHttp(Context context) {
        try {
            SSPUtil.sspId = AppUtil.getSspId(context);
            if (StringUtil.isBlank(SSPUtil.sspId)) {
                SDKLogger.e(GameCenterApi.class, "needNewIndicatorByHttp error, sspId is null");
                return false;
            }

            AppUtil.setApplicationContext(context);

            // The server is asked only when more than 5 * 3600 * 1000 = 18,000,000 ms (five hours)
            // have passed since the stored fetch time; otherwise the cached new time is used.
            long preFetchTime = PreferencesUtil.getLastFetchTime4Indicator();

            // 到执行一次http
            if (System.currentTimeMillis() - preFetchTime > 5 * 3600 * 1000) {
                // 请求http并且储存
                // The fetched time is stored as the new time; the old time changes only when
                // start() clears the indicator.
                mLastUpdateTime = GameDataFetcher.fetchLastUpdateTime();
                PreferencesUtil.setNewLastUpdateTime4Indicator(mLastUpdateTime);
                // The fetch time is saved only after a successful fetch, so after an HTTP code
                // error the next call tries again.
                PreferencesUtil.setLastFetchTime4Indicator(System.currentTimeMillis());
            } else {
                // 获取本地缓存的
                // 之前一次更新接口的时间
                mLastUpdateTime = PreferencesUtil.getNewLastUpdateTime4Indicator();
            }
            // 实际显示的
            long oldTime = PreferencesUtil.getOldLastUpdateTime4Indicator();

            mHasNewIndicator = mLastUpdateTime > oldTime;
        } catch (HttpUtils.HttpCodeException e) {
            SDKLogger.e(GameCenterApi.class, "needNewIndicatorByHttp error", e);
            // On an HTTP code error the badge is off, and mLastUpdateTime keeps its earlier value.
            mHasNewIndicator = false;
        }
        return mHasNewIndicator;
    }

    public LoginDelegate getLoginDelegate() {
        return mLoginDelegate;
    }
}

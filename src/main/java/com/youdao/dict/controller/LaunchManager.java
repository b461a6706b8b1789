/*
 * Runs the app's startup work from a single entry point, doOtherThings. Most of this work is
 * handed to background tasks, threads or singletons: ads, profile setup, A/B cookie config, the
 * home data preload, push, image cache cleaning, purchase records with the video cache proxy, DNS
 * preloading and the exchange-app check. The user agent is built on the calling thread and stored
 * for later network use. For a logged-in user with a network, RefreshCookieTask sends the stored
 * persistent cookie to the login check URL and stores the returned cookies. It then either logs
 * the user out and opens the login screen, or saves the fresh session and login cookies to the
 * account.
 */
package com.youdao.dict.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.squareup.okhttp.Headers;
import com.youdao.common.DeviceUtils;
import com.youdao.common.ImageCacheCleaner;
import com.youdao.common.ResponseListener;
import com.youdao.common.Utils;
import com.youdao.common.network.DNSFailInterceptor;
import com.youdao.common.network.NetworkTasks;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.ad.DictAdManager;
import com.youdao.dict.backgroundmanager.BackgroundEvent;
import com.youdao.dict.backgroundmanager.BackgroundManager;
import com.youdao.dict.common.User;
import com.youdao.dict.common.consts.Configs;
import com.youdao.community.common.LoginConsts;
import com.youdao.dict.common.utils.MobileInfoUtils;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.env.DictCookieManager;
import com.youdao.dict.env.Env;
import com.youdao.dict.ijkplayer.cache.CacheProxy;
import com.youdao.dict.model.AppInfoManager;
import com.youdao.dict.neteaseappexchange.ExchangeHelper;
import com.youdao.dict.profile.Profile;
import com.youdao.dict.profile.ProfileEntry;
import com.youdao.dict.task.ConfigTask;
import com.youdao.dnscache.DNSCache;
import com.youdao.mdict.egg.EggManager;
import com.youdao.mdict.infoline.PurchaseRecordManager;
import com.youdao.mdict.push.PushManager;
import com.youdao.mdict.push.PushService;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class LaunchManager {
    private Context context;

    public LaunchManager(Context context) {
        this.context = context;

    }

    /**
     * Meant to be called once at startup. The user agent, device and push setup are called
     * directly on the calling thread, while the other steps are queued or started in the
     * background.
     */
    public void doOtherThings() {

        // The ad response is ignored here.
        DictAdManager.getInstance().fetchAds(new ResponseListener<Object>() {
            @Override
            public void onResponse(Object response) {

            }
        });

        initProfile();
        ConfigTask.abtestCookieConfig(context, null);
        // The cookie refresh runs only when a network is available and a user is logged in.
        if (NetworkUtils.isNetworkAvailable(context) && User.getInstance().isLogin()) {
            new RefreshCookieTask(context).execute();
        }
        AppInfoManager.getInstance().obtainAppList(context.getPackageManager());
        BackgroundManager.getInstance().postBackgroundEvent("load_home_data",
                new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {

                        return BackgroundEvent.loadHomeData(context);
                    }
                });

        getUserAgent();

        DeviceUtils.init(context);

        PushManager.getInstance().initPush();
        PushService.checkPushMsg(context);
        EggManager.getInstance().requestEggInfo(context);

        // Cleaning runs only when Utils reports a new day for cleaning, and then in a background
        // task.
        cleanExpiredImages();

        //内购记录
        new Thread(new Runnable() {
            @Override
            public void run() {
                PurchaseRecordManager.getInstance().checkInit();
                //视频缓存
                //开启proxy server
                CacheProxy.getProxyServer();
            }
        }).start();

        //预加载
        try {
            // Any Throwable from DNS preloading is swallowed, so the exchange-app check below
            // still runs.
            DNSCache.getInstance().preLoadDomains(DNSFailInterceptor.DNS_DOMAINS);
        } catch (Throwable throwable) {
        }

        ExchangeHelper.checkExchangeApp(context, new ResponseListener() {
            @Override
            public void onResponse(Object response) {

            }
        });
    }

    private void cleanExpiredImages() {
        if (Utils.isNewDayForClean()) {
            //launch clean image cache in background
            new UserTask<Void, Void, Void>() {
                @Override
                public Void doInBackground(Void... params) {
                    ImageCacheCleaner cacheCleaner = new ImageCacheCleaner();
                    cacheCleaner.clean(DictSetting.imageCacheDir());
                    return null;
                }

                @Override
                public void onPostExecute(Void aVoid) {

                }

                @Override
                public void onCancelled() {

                }
            }.execute();
        }
    }

    /**
     * Appends an app version suffix to the system web user agent and stores the result in both Env
     * and Configs.DEFAULT_USER_AGENT.
     */
    private void getUserAgent() {
        final StringBuilder uaBuilder = new StringBuilder();
        // API 17 and later offer a static default user agent. Older versions need a throwaway
        // WebView, which Android requires to be created on the main thread, so this method must
        // run there on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            uaBuilder.append(WebSettings.getDefaultUserAgent(context));
        } else {
            WebView webview = new WebView(context);
            webview.layout(0, 0, 0, 0);
            WebSettings settings = webview.getSettings();
            uaBuilder.append(settings.getUserAgentString());
        }
        uaBuilder.append(" youdaodict/").append(MobileInfoUtils.getAppVersion()).append(" (Android)");
        String ua = uaBuilder.toString();
        Env.agent().setUserAgent(ua);
        Configs.DEFAULT_USER_AGENT = ua;

    }

    private void initProfile() {

        // Profile creation and the user-change notice run off the calling thread.
        new UserTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                Profile.newInstance(ProfileEntry.class);
                Profile.notifyUserMayChanged(null, LaunchManager.this.context);
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {

            }
        }.execute();

    }

    /**
     * Checks the saved login with the server in the background and updates or clears the local
     * account from the reply.
     */
    private class RefreshCookieTask extends UserTask<Void, Void, Void> {
        private Context mAppCtx;

        public RefreshCookieTask(Context context) {
            // Keeps the application context, which the login screen launch with
            // FLAG_ACTIVITY_NEW_TASK uses below.
            mAppCtx = context.getApplicationContext();
        }

        @Override
        public Void doInBackground(Void... params) {
            YDUrl.Builder builder = new YDUrl.Builder(LoginConsts.CQ_URL);
            YDUrl ydUrl = builder.build();
            String url = ydUrl.toUrlString(true);
            String persistCookieKey = User.getInstance().getPersistCookie();
            Headers.Builder headerBuilder = new Headers.Builder();
            // The stored persistent cookie is sent as the DICT-PC header.
            headerBuilder.add("DICT-PC", persistCookieKey);
            final NetworkTasks.UrsLoginTask ursLoginTask = new NetworkTasks.UrsLoginTask(
                    headerBuilder.build(), url);
            try {
                // Defaults to logged in: only a non-empty JSON body with "login" set to false logs
                // the user out, while an empty body or a missing key keeps the account.
                boolean isLogin = true;
                final String result = ursLoginTask.execute();
                final List<String> cookies = ursLoginTask.getResponse().headers("Set-Cookie");
                final String dictLoginCookie = Utils.parseCookie(cookies, "DICT_LOGIN");
                final String dictSessionCookie = Utils.parseCookie(cookies, "DICT_SESS");
                // Every returned cookie is stored for this URL before the body is parsed, so the
                // cookies stay even if parsing throws.
                for (String cookie : cookies) {
                    DictCookieManager.getInstance().put(url, cookie);
                }

                if (!TextUtils.isEmpty(result)) {
                    final JSONObject json = new JSONObject(result);
                    isLogin = json.optBoolean("login", true);
                }

                if (!isLogin) {
                    User.getInstance().logoutAndUnbindAccount(mAppCtx);
                    final Intent intent = new Intent(mAppCtx, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("tip_text", mAppCtx.getString(R.string.login_expire));
                    try {
                        // Waits 5 seconds on this background thread before opening the login
                        // screen; any interruption is ignored.
                        Thread.sleep(5000);
                    } catch (Exception e) {
                    }
                    mAppCtx.startActivity(intent);
                } else if (!TextUtils.isEmpty(dictSessionCookie) && !TextUtils.isEmpty(dictLoginCookie)) {
                    User.getInstance().updateAndBindAccount(mAppCtx, User.getInstance().getUsername(),
                            User.getInstance().getUserid(), User.getInstance().getPersistCookie(), dictSessionCookie,
                            dictLoginCookie, User.getInstance().getType(), User.getInstance().getImageUrl());
                }
                // Runs after either branch, but not after an exception.
                Profile.notifyUserMayChanged(null, LaunchManager.this.context);
            } catch (Exception e) {
                // Passes 0 as the code when no response was received at all.
                final int code = ursLoginTask.getResponse() != null ? ursLoginTask.getResponse().code() : 0;
                LoginActivity.logError(code, e, null);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {

        }

    }

}

/*
 * Runs the app's start-up work as a started service. onStartCommand first gives two scheduled jobs
 * to a ScheduleManager: preparing resources and copying the OCR native libraries. The manager's
 * progress goes out as local broadcasts. It then starts a batch of independent jobs: ads, profile,
 * cookies, app list, home data, user agent, push, egg info, image cache, proxy, DNS and app
 * exchange. Batch jobs report completion through checkFinished, either directly or through
 * checkTaskFinished as a listener. That call counts down a shared AtomicInteger, and the service
 * stops itself when the count reaches zero. The scheduled jobs report only to the ScheduleManager
 * and never touch that count.
 */
package com.youdao.dict.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.squareup.okhttp.Headers;
import com.youdao.common.DeviceUtils;
import com.youdao.common.ImageCacheCleaner;
import com.youdao.common.ResponseListener;
import com.youdao.common.Utils;
import com.youdao.common.log.YLog;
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
import com.youdao.dict.common.utils.ScheduleManager;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.env.DictCookieManager;
import com.youdao.dict.env.Env;
import com.youdao.dict.ijkplayer.cache.CacheProxy;
import com.youdao.dict.model.AppInfoManager;
import com.youdao.dict.neteaseappexchange.ExchangeHelper;
import com.youdao.dict.profile.Profile;
import com.youdao.dict.profile.ProfileEntry;
import com.youdao.dict.resourcemanager.core.ResourceHandleCallback;
import com.youdao.dict.resourcemanager.core.ResourceManager;
import com.youdao.dict.task.ConfigTask;
import com.youdao.dnscache.DNSCache;
import com.youdao.mdict.egg.EggManager;
import com.youdao.mdict.push.PushManager;
import com.youdao.mdict.push.PushService;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 管理启动任务
 */
public class LaunchService extends Service implements ICheckServiceFinishedListener {
    /**
     * Created anew by tasksStart on each start command and holds both scheduled tasks.
     */
    private ScheduleManager manager;

    /**
     * Action strings for the local broadcasts: START when the schedule begins, DUMP after each
     * task, CLOSE when the manager finishes. Receivers must register with LocalBroadcastManager in
     * this process to get them.
     */
    public static final String START_PROGRESS = "start_progress";
    public static final String DUMP_PROGRESS = "dump_progress";
    public static final String CLOSE_PROGRESS = "close_progress";

    public static void startLaunchService(Context context) {
        Intent intent = new Intent(context, LaunchService.class);
        context.startService(intent);
    }

    private void tasksStart() {
        // Turns each schedule event into the matching broadcast, so screens can show progress
        // without binding to the service.
        manager = new ScheduleManager(this, new ScheduleManager.ScheduleListener() {
            @Override
            public void onStart() {
                sendMessage(START_PROGRESS);
            }

            @Override
            public void onFinishOneSchedule() {
                sendMessage(DUMP_PROGRESS);
            }

            @Override
            public void onFinish() {
                sendMessage(CLOSE_PROGRESS);
            }
        });
        //准备资源
        manager.addSchedule(manager.new ScheduleTask() {
            // The task runs only when ResourceManager says the UI must wait for resources. The
            // finish() call in onRMHandlerFinish is what marks it done for the manager, and the
            // start callback does nothing.
            @Override
            protected boolean shouldStart() {
                return ResourceManager.getInstance().shouldBlockUIForReadyResource();
            }

            @Override
            protected void doTask() {
                YLog.d("loadDex", "resourceTask");
                ResourceManager.getInstance().initOrUpdateResource(new ResourceHandleCallback() {
                    @Override
                    public void onRMHandlerStart(State state) {

                    }

                    @Override
                    public void onRMHandlerFinish(State state) {
                        finish();
                    }
                });
            }
        });
        //复制OCR so库
        manager.addSchedule(manager.new ScheduleTask() {
            @Override
            protected boolean shouldStart() {
                // Copying happens only when no copied-library path is recorded, that is, when the
                // path is null or empty.
                String copiedPath = Utils.getOcrLibsPath(LaunchService.this);
                return TextUtils.isEmpty(copiedPath);
            }

            @Override
            protected void doTask() {
                YLog.d("loadDex", "ocrTask");
                // The copy runs on a background UserTask, and finish() is called in onPostExecute
                // once it returns.
                new UserTask<Void, Void, Object>() {

                    @Override
                    public Object doInBackground(Void[] params) {
                        Utils.copyOcrLibs(LaunchService.this);
                        return null;
                    }

                    @Override
                    public void onPostExecute(Object aVoid) {
                        finish();
                    }
                }.execute();
            }
        });
        // Started only after both tasks are added, so the manager knows the whole schedule.
        manager.start();
    }

    /**
     * The intent carries only the action and no extras, so receivers can tell events apart only by
     * action.
     */
    private void sendMessage(String message) {
        Intent i = new Intent();
        i.setAction(message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The scheduled tasks are queued before the batch jobs. Both calls run on the main thread,
        // which onStartCommand uses.
        tasksStart();
        doOtherThings();
        // If the system kills the service, it is not recreated, so start-up work does not resume
        // by itself.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service can only be started, never bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Countdown of batch jobs. It starts at 8, and only the decrement that takes it from 1 to 0
     * calls stopSelf.
     */
    final int MAX_TASK = 8;
    final AtomicInteger mInitTaskCount = new AtomicInteger(MAX_TASK);

    private void checkFinished() {
        // decrementAndGet is atomic because callbacks arrive from both UI and worker threads. Any
        // later calls push the value below zero and do not stop the service again.
        int value = mInitTaskCount.decrementAndGet();
        if (value == 0) {
            stopSelf();
        }
    }

    private void doOtherThings() {
        //拉广告
        DictAdManager.getInstance().fetchAds(new ResponseListener<Object>() {
            // The ad fetch counts as one job once its response arrives.
            @Override
            public void onResponse(Object response) {
                checkFinished();
            }
        });

        //更新profile
        initProfile();

        //拉abtest实验
        ConfigTask.abtestCookieConfig(this, this);

        //更新cookie
        if (NetworkUtils.isNetworkAvailable(this)) {
            // With no network, or no logged-in user, the cookie job counts as done at once so the
            // countdown still gets its decrement. Otherwise RefreshCookieTask decrements in its
            // onPostExecute.
            if (User.getInstance().isLogin()) {
                new RefreshCookieTask(this).execute();
            } else {
                checkFinished();
            }
        } else {
            checkFinished();
        }

        //获取应用列表
        AppInfoManager.getInstance().setOnFinishListener(this);
        // The listener is set before the request so that completion can reach this service's
        // checkTaskFinished.
        AppInfoManager.getInstance().obtainAppList(getPackageManager());

        //加载首页数据
        BackgroundManager.getInstance().postBackgroundEvent("load_home_data", new Callable<Object>() {

            @Override
            public Object call() throws Exception {
                // Home data loads through BackgroundManager under the key "load_home_data", and
                // this job is not part of the countdown.
                return BackgroundEvent.loadHomeData(LaunchService.this);
            }
        });

        //初始化User-Agent
        getUserAgent();

        DeviceUtils.init(getApplicationContext());

        //Push
        PushManager.getInstance().initPush();
        PushService.checkPushMsg(this);

        //h5 egg info
        final EggManager em = EggManager.getInstance();
        // Like the app list, egg info reports completion through checkTaskFinished on this
        // service.
        em.setOnFinishListener(this);
        em.requestEggInfo(this);

        cleanExpiredImages();

        // The proxy server is obtained on its own thread to keep it off the main thread; this is
        // also outside the countdown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CacheProxy.getProxyServer();
            }
        }).start();

        // Throwable is caught so that a DNS preload failure cannot stop doOtherThings before the
        // ExchangeHelper call, whose decrement the countdown needs.
        try {
            //预加载dns缓存
            DNSCache.getInstance().preLoadDomains(DNSFailInterceptor.DNS_DOMAINS);
        } catch (Throwable throwable) {
            //ignore
        }

        ExchangeHelper.checkExchangeApp(this, new ResponseListener<Object>() {
            @Override
            public void onResponse(Object response) {
                checkFinished();
            }
        });
    }

    /**
     * Every path decrements exactly once: at once when no clean is due today, or otherwise when
     * the background clean either finishes or is cancelled.
     */
    private void cleanExpiredImages() {
        if (Utils.isNewDayForClean()) {
            new UserTask<Void, Void, Void>() {

                @Override
                public Void doInBackground(Void... voids) {
                    new ImageCacheCleaner().clean(DictSetting.imageCacheDir());
                    return null;
                }

                @Override
                public void onPostExecute(Void aVoid) {
                    checkFinished();
                }

                @Override
                public void onCancelled() {
                    checkFinished();
                }
            }.execute();
        } else {
            checkFinished();
        }
    }

    /**
     * Must run on the main thread because it creates a WebView to read the platform's default user
     * agent. For a default string "X", the result is "X youdaodict/" followed by the app version
     * and " (Android)".
     */
    private void getUserAgent() {
        WebView webview = new WebView(this);
        webview.layout(0, 0, 0, 0);
        WebSettings webSettings = webview.getSettings();
        String ua = webSettings.getUserAgentString();
        ua = ua + " youdaodict/" + MobileInfoUtils.getAppVersion() + " (Android)";
        Env.agent().setUserAgent(ua);
        // Also stored in the static default, so code outside Env gets the same string.
        Configs.DEFAULT_USER_AGENT = ua;
    }

    /**
     * Builds the profile and signals a possible user change on a worker thread, then counts as one
     * job in onPostExecute.
     */
    private void initProfile() {
        new UserTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                Profile.newInstance(ProfileEntry.class);
                Profile.notifyUserMayChanged(null, LaunchService.this);
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                checkFinished();
            }

        }.execute();
    }

    /**
     * Entry point for the listeners that receive this service as their callback, feeding the same
     * countdown.
     */
    @Override
    public void checkTaskFinished() {
        checkFinished();
    }

    /**
     * Checks the stored login cookies with the server and then either refreshes the session and
     * login cookies or logs the user out.
     */
    private class RefreshCookieTask extends UserTask<Void, Void, Void> {
        private Context mAppCtx;

        public RefreshCookieTask(Context ctx) {
            // Keeps the application context, which is used for account changes, for resources and
            // to start the login screen.
            mAppCtx = ctx.getApplicationContext();
        }

        @Override
        public Void doInBackground(Void... params) {
            final String url = new YDUrl.Builder(LoginConsts.CQ_URL).build()
                    .toUrlString(true);
            Headers.Builder headerBuilder = new Headers.Builder();
            // The persistent cookie is sent as the DICT-PC header so the server can check the
            // login.
            headerBuilder.add("DICT-PC", User.getInstance().getPersistCookie());
            //refresh login info
            //update session cookie and login cookie
            final NetworkTasks.UrsLoginTask checkCookie = new NetworkTasks.UrsLoginTask(headerBuilder.build(), url);
            try {
                boolean isLogin = true;
                String content = checkCookie.execute();
                // DICT_LOGIN and DICT_SESS are taken from the Set-Cookie headers, and every
                // returned cookie is stored under the request URL.
                List<String> cookies = checkCookie.getResponse().headers("Set-Cookie");
                final String newLoginCookie = Utils.parseCookie(cookies, "DICT_LOGIN");
                final String newSessCookie = Utils.parseCookie(cookies, "DICT_SESS");
                for (String c : cookies) {
                    DictCookieManager.getInstance().put(url, c);
                }
                if (!TextUtils.isEmpty(content)) {
                    final JSONObject json = new JSONObject(content);
                    // Defaults to true, so an empty body or a missing "login" key leaves the user
                    // logged in.
                    isLogin = json.optBoolean("login", true);
                }
                if (!isLogin) {
                    // clear accounts when cookie has expired
                    User.getInstance().logoutAndUnbindAccount(mAppCtx);
                    final Intent intent = new Intent(mAppCtx, LoginActivity.class);
                    // NEW_TASK is required because the activity starts from an application context
                    // rather than an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("tip_text", mAppCtx.getString(R.string.login_expire));
                    // wait 5s before showing the login page
                    try {
                        // The sleep runs on the worker thread, so it also delays onPostExecute and
                        // this job's countdown decrement by five seconds.
                        Thread.sleep(5 * 1000);
                    } catch (final Exception ex) {
                    }
                    mAppCtx.startActivity(intent);
                } else if (!TextUtils.isEmpty(newSessCookie) && !TextUtils.isEmpty(newLoginCookie)) {
                    // The account is updated only when both new cookies are present, and the other
                    // account fields are passed back unchanged.
                    User.getInstance().updateAndBindAccount(mAppCtx,
                            User.getInstance().getUsername(),
                            User.getInstance().getUserid(),
                            User.getInstance().getPersistCookie(),
                            newSessCookie, newLoginCookie,
                            User.getInstance().getType(),
                            User.getInstance().getImageUrl());
                }
                // Runs in both branches, so the profile sees either the logout or the refreshed
                // cookies.
                Profile.notifyUserMayChanged(null, LaunchService.this);
            } catch (Exception ex) {
                // No response when the server could not be reached: logged with status 0.
                LoginActivity.logError(checkCookie.getResponse() != null ? checkCookie.getResponse().code() : 0, ex, null);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // Counts the cookie job as done whether the check succeeded or ended in the logged
            // exception.
            checkFinished();
        }
    }
}

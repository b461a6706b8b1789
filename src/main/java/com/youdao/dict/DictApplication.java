/*
 * Application object of the dictionary app, and a shared holder of app-wide settings and state.
 * attachBaseContext runs first in every process: it sets up logging, installs MultiDex and
 * registers an activity-stop callback. onCreate then returns at once in the dex-loading and
 * LeakCanary analyzer processes. Elsewhere it stores the singleton, initializes user, environment,
 * resources and statistics, starts a background InitRunnable and attaches the community, Q&A and
 * publish modules; the main process also starts crash reporting, offline dictionaries, ads, review
 * reminders and push. Most remaining methods read or write the default SharedPreferences held in
 * mPreferences, which onCreate sets, so the ones that don't null-check need onCreate to have run
 * first.
 */
package com.youdao.dict;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.com.mma.mobile.tracking.api.Countly;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.wakeup.WakeUpManager;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.youdao.common.AbTest;
import com.youdao.common.DictTimeUtil;
import com.youdao.common.Utils;
import com.youdao.common.fetchImage.FetchImageHelper;
import com.youdao.common.log.LogLevel;
import com.youdao.common.log.YLog;
import com.youdao.common.naive.NaiveInterface;
import com.youdao.community.DictCommunityAdapter;
import com.youdao.community.DictPublishAdapter;
import com.youdao.community.QandaAdapter;
import com.youdao.community.activity.CommunityLogUtil;
import com.youdao.community.context.CommunityContext;
import com.youdao.coursenaive.activity.NaiveActivity;
import com.youdao.coursenaive.host.YDReactNativeHost;
import com.youdao.coursenaive.manager.NaiveRegister;
import com.youdao.dict.activity.DictActivityManager;
import com.youdao.dict.activity.LoadDexActivity;
import com.youdao.dict.backend.ClipboardWatcher;
import com.youdao.dict.common.HttpBase;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.CrashHandler;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.common.utils.PackageUtil;
import com.youdao.dict.common.utils.UseTimeUtil;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.config.Config;
import com.youdao.dict.db.FlowEntranceDataStore;
import com.youdao.dict.db.ReviewPlanDataBaseOperator;
import com.youdao.dict.env.DictCookieManager;
import com.youdao.dict.env.Env;
import com.youdao.dict.env.PreferenceSetting;
import com.youdao.dict.history.QueryTransHistory;
import com.youdao.dict.model.AppInfoManager;
import com.youdao.dict.neteaseappexchange.ExchangeHelper;
import com.youdao.dict.queryserver.offline.OfflineDictManager;
import com.youdao.dict.queryserver.offline.OfflineUpdateCheckListener;
import com.youdao.dict.resourcemanager.core.ResourceManager;
import com.youdao.dict.review.DictReviewTaskNotifyService;
import com.youdao.dict.statistics.DictStatistics;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.updator.DictAssetsUpdator;
import com.youdao.dict.updator.SoftwareUpdater;
import com.youdao.dict.widget.NetworkPhotoView;
import com.youdao.dnscache.DNSCache;
import com.youdao.luna.cache.YDDataCache;
import com.youdao.mdict.push.PushManager;
import com.youdao.mdict.tools.FileUtils;
import com.youdao.qanda.Qanda;
import com.youdao.qanda.QandaInterface;
import com.youdao.sdk.common.YouDaoAd;
import com.youdao.tasks.YTask;
import com.youdao.tasks.YTaskRunner;
import com.youdao.ysdk.network.Downloader;
import com.youdao.ydchatroom.manager.YDChatRoomManager;
import com.youdao.ydchatroom.parser.CustomAttachParser;
import com.youdao.ydchatroom.util.SystemUtil;
import com.youdao.ydinternet.VolleyManager;
import com.youdao.ydliveplayer.fragment.YDLiveFragment;
import com.youdao.ydliveplayer.manager.YDLiveManager;
import com.youdao.ydliveplayer.model.TagInfo;
import com.youdao.ydpublish.context.PublishContext;

import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements ReactApplication so that React Native screens get their host from getReactNativeHost,
 * which delegates to YDReactNativeHost.
 */
public class DictApplication extends Application implements ReactApplication {
    /**
     * Language target codes; one of them is saved under TRAN_LANGUAGE_KEY by updateLanguage, and
     * getLanguageTarget maps a language id to its code.
     */
    public static final String ENGLISH = "";
    public static final String JAPANESE = "jap";
    public static final String KOREAN = "ko";
    public static final String FRENCH = "fr";
    public static final String GERMAN = "de";
    public static final String SPAIN = "es";
    public static final String PORTUGAL = "pt";
    public static final String RUSSIA = "ru";
    public static final String TIBET = "tib";

    /**
     * Keys of the basic offline dictionary per language, picked by getBasicDictKey; German,
     * Portuguese, Spanish, Russian and Tibetan all share OTHERS_BASIC.
     */
    public static final String ENGLISH_BASIC = "ec";
    public static final String JAPANESE_BASIC = "jc";
    public static final String NEW_JC_BASIC = "newjc";
    public static final String NEW_CJ_BASIC = "newcj";

    public static final String KOREAN_BASIC = "kc";
    public static final String FRENCH_BASIC = "fc";
    public static final String OTHERS_BASIC = "multle";

    public static final String IS_FIRST_SYNC = "is_first_sync";
    private static final String TRAN_LANGUAGE_KEY = "tran_language";
    private static final String LANGUAGE_SORT_KEY = "language_sort";

    /**
     * Numeric language ids, which are also the entries of the comma-separated order that
     * getLanguageSort returns; getLanguageId, getLanguageTarget and getLanguageText(int) convert
     * between these ids and the codes.
     */
    public static final int ENGLISH_ID = 0;
    public static final int FRENCH_ID = 1;
    public static final int JAPANESE_ID = 2;
    public static final int KOREAN_ID = 3;
    public static final int GERMAN_ID = 4;
    public static final int PORTUGAL_ID = 5;
    public static final int SPAIN_ID = 6;
    public static final int RUSSIA_ID = 7;
    public static final int TIBET_ID = 8;

    public static final int WENDA_ID = 64;
    public static final int QUERY_LOCAL_FIRST = 1;
    public static final int QUERY_WEB_FIRST = 2;
    public static final int QUERY_AUTO = 3;
    public static final boolean IS_LEAK_DEBUG = false;

    /**
     * Handed to ResourceManager.init in onCreate as the version of the resources bundled with the
     * app.
     */
    private static final int LOCAL_RESOURCE_VERSION = 183;

    /**
     * 预加载缓存资源的版本号
     */
    private static final int SW_PRELOAD_CACHE_VERSION = 2;

    /** The base url of the offline dictionary files, as the dictionary list gives it. */
    public String offlineDictDownloadBasePath = null;

    /**
     * Set in onCreate after the process filter, so it also stays null in the dex-loading and
     * LeakCanary analyzer processes, not only before onCreate.
     */
    private static DictApplication sInstance = null;

    /**
     * The running application; null until onCreate of the main process has set it.
     */
    public static DictApplication getInstance() {
        return sInstance;
    }

    /**
     * Hides the soft keyboard that the view is typing into.
     */
    public static void hideInputMethod(Context context, View view) {
        // The flag 0 asks for no extra hide behaviour; when the service or the view is null the
        // call does nothing.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The common parameters of the app's requests, starting with "&".
     */
    public String getCommonUrlInfo() {
        return Env.agent().getCommonInfo();
    }

    /**
     * The shared image downloader of the app, over its OkHttp client.
     */
    public Downloader getOkHttpDownloader() {
        return FetchImageHelper.getOkHttpDownloader();
    }
    private SharedPreferences mPreferences;

    /**
     * Kept only in memory, so it starts at 0 again in each new process.
     */
    private int adPositoin = 0;

    /**
     * Volatile so that a query word set on one thread is seen by reads on another; it is never
     * persisted.
     */
    private volatile String word = "";

    private RefWatcher mRefWather;
    /**
     * Static and -1 until set: attachBaseContext records time and onCreate records startTime, and
     * each is recorded only once per process.
     */
    public static long startTime = -1L;
    public static long time = -1L;
    public static int mTitleBarHeight;

    /**
     * Null until InitRunnable stores the MIUI 8 check from its background thread.
     */
    public Boolean isMiui8 = null;

    /**
     * Returns the cached value once InitRunnable has stored it; before that it runs Utils.isMIUI8
     * on each call without caching the result.
     */
    public boolean isMiui8() {
        if (isMiui8 == null) {
            return Utils.isMIUI8();
        } else {
            return isMiui8.booleanValue();
        }
    }

    private DictCommunityAdapter mCommunityAdapter;

    /**
     * Runs before onCreate in every process of the app, so logging, MultiDex and the lifecycle
     * callback are in place before any onCreate code uses them.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // DictSetting.rootDir() reads the storage root chosen in the preferences through this
        // context; it is read from here on (DictSetting's first use below).
        com.youdao.bisheng.utils.FileUtils.updateContext(base);

        // Cold-start timing is started only in the dictionary process.
        if (DictLoadDexManager.isDictProcess(this))
            DictTimeUtil.beginTimeCalculate("cold_start");

        if (time == -1) {
            time = System.currentTimeMillis();
        }
        // In test builds (DictSetting.isOnTest) logs go out from VERBOSE up and are also written
        // to a file; otherwise only WARN and above are logged, and never to a file.
        YLog.initialize(new YLog.LogConfigurator.Builder()
                .setLogLevel(LogLevel.FULL)
                .setPriority(DictSetting.isOnTest() ? Log.VERBOSE : Log.WARN)
                .showThreadName(true)
                .toFile(DictSetting.isOnTest())
                .build());

        YLog.e("loadDex", "process：" + PackageUtil.getProcessNameByPID(this, android.os.Process.myPid()));
        // MultiDex.install loads the secondary dex files, so classes that live there can be used
        // only after this call.
        MultiDex.install(this);
        appBecomeActiveLog();
    }

    /**
     * Starts LoadDexActivity at most once: it returns when either the dex launch or the launch is
     * already marked, and marks the dex launch after starting it; FLAG_ACTIVITY_NEW_TASK is
     * required because the start comes from a non-activity context.
     */
    private void waitForDex(Context base) {
        YLog.d("loadDex", "waitforDex,start");

        if (DictLoadDexManager.isDexLaunchStared()) return;

        if (DictLoadDexManager.isLaunchStared()) return;

        Intent intent = new Intent();
        intent.setClassName(this, LoadDexActivity.class.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        base.startActivity(intent);
        DictLoadDexManager.markDexLaunch(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The dex-loading and LeakCanary analyzer processes skip all setup below, so none of the
        // SDKs start there and getInstance() keeps returning null.
        if (DictLoadDexManager.isLoadDexProcess(this) || LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }
        YLog.d("loadDex", "application oncreate");
        sInstance = this;
        DictSetting.loadDebugMode();

        if (startTime < 0) {
            startTime = System.currentTimeMillis();
        }

        // Every preference-backed method below reads this field, and most of them do so without a
        // null check.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        User.init(this);
        // Env has to be initialized here because Env.agent() is read for the A/B test and version
        // values a few lines down.
        Env.init(this);

        YDDataCache.initVersion(SW_PRELOAD_CACHE_VERSION);
        com.youdao.commoninfo.Env.init(this, "dict");
        YLog.d(this, "test rs init abtest:" + Env.agent().abtest());
        ResourceManager.getInstance().init(this, "dict", Env.agent().abtest(), Env.agent().version(), LOCAL_RESOURCE_VERSION);
        Stats.init(this);

        // InitRunnable runs on a plain thread at the same time as the rest of onCreate, so
        // directory checks and HTTP setup don't hold up startup.
        InitRunnable r = new InitRunnable(this);
        new Thread(r).start();

        Countly.sharedInstance().init(this, "http://shared.example/dict/infoline/mmc/sdkconfig.xml");
        DictSetting.loadDebugMode();

        // Decides between the main-process branch and the secondary-process branch below.
        String processName = PackageUtil.getProcessNameByPID(this, android.os.Process.myPid());

        // The community module gets the app adapter, and its OkHttp client shares cookies with the
        // rest of the app through DictCookieManager.
        CommunityContext.getInstance().attach(getCommunityAdapter(), this);
        CommunityContext.getInstance().getOkHttpClient().setCookieHandler(DictCookieManager.getInstance());
        // onResume and onPause bracket each stretch of use counted by UseTimeUtil, so only visible
        // time is added up.
        CommunityContext.getInstance().setLifeCycleListener(new CommunityContext.LifeCycleListener() {
            // 在界面对用户可见时，才计算
            public void onResume() {
                UseTimeUtil.startUse();
            }

            public void onPause() {
                UseTimeUtil.endUse();
            }
        });

        Qanda.getInstance().init(getQandaInterface());

        PublishContext.getInstance().attach(new DictPublishAdapter());

        //主进程初始化Crash
        if (!"com.youdao.dict".equals(processName)
                && !TextUtils.isEmpty(processName)) {
            CrashHandler.getInstance().init(this, false);
        } else {
            CrashHandler.getInstance().init(this, true);
            initCrash163yun();
            // Main-process-only services: offline dictionaries load asynchronously, and ads,
            // review reminders, wake-up, push, the exchange receiver and the auto-refresh A/B
            // default are set up once here.
            OfflineDictManager.getInstance().asyncLoadDict(new OfflineUpdateCheckListener());
            setupAdSdk();
            checkReviewPlan();
            CommunityLogUtil.upUseCommunityTime();
            WakeUpManager.setDebug(false);
            WakeUpManager.init(this);
            PushManager.init("application");

            ExchangeHelper.registerReceiver(this);
            setupAutoRefreshAbtest();
            FlowEntranceDataStore.getInstance().refreshData(null, true);
        }

        FileUtils.initWithContext(this);
        // Catches Throwable, so even an Error from DNSCache.Init only prints its trace and
        // onCreate goes on.
        try {
            DNSCache.Init(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        VolleyManager.init(this);
        YDChatRoomManager.init(this, NaiveInterface.ydLoginterface, false);
        YDChatRoomManager.setAccountInfo(NaiveInterface.accountInfo);
        // A tap on a teacher avatar opens the tag page; it does nothing when the tag or its id is
        // missing.
        YDLiveManager.setAvatarListener(new YDLiveFragment.TeacherAvatarListener() {
            @Override
            public void onClick(Context context, TagInfo tagInfo) {
                if (tagInfo == null || TextUtils.isEmpty(tagInfo.getId())) {
                    return;
                }

                NaiveActivity.startNaiveTagPage(context, tagInfo.getId());
            }
        });

        // This uses SystemUtil's process name via inMainProcess, not the name read above; if that
        // lookup throws, the parser is still registered.
        if (inMainProcess()) {
            NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        }

        NaiveRegister.Builder builder = new NaiveRegister.Builder().setDebug(DictSetting.COMM_DEBUG);
        NaiveRegister.init("dict", NaiveInterface.accountInfo, NaiveInterface.logInterface, NaiveInterface.naiveRouter, builder);
    }

    // 网易 bugrpt 崩溃上报
    private void initCrash163yun() {
        // Runs on a UserTask background thread so that crash-report setup doesn't block onCreate;
        // getInstance() is already set by this point.
        new UserTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... params) {
                com.netease.nis.bugrpt.CrashHandler.init(DictApplication.getInstance());
                return null;
            }
        }.execute();
    }

    public RefWatcher getRefWather() {
        return mRefWather;
    }

    /**
     * A process counts as main when its name equals the package name; if the lookup throws, it is
     * assumed to be main.
     */
    public boolean inMainProcess() {
        String packageName = getPackageName();
        boolean isMainProcess;
        try {
            String processName = SystemUtil.getProcessName(this);
            isMainProcess = packageName.equals(processName);
        } catch (Exception e) {
            e.printStackTrace();
            isMainProcess = true;
        }
        return isMainProcess;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return YDReactNativeHost.getHost(this);
    }

    // 自动刷新开关第一次打开时，默认设置成“始终”
    private void setupAutoRefreshAbtest() {
        // Thanks to short-circuit evaluation, isFirstTime only consumes its flag once the A/B test
        // is on, so the switch is rewritten at most once, and only for users in that test.
        if (AbTest.getInstance().isAbTest(AbTest.AbTestType.AUTO_REFRESH_ALWAYS)
                && isFirstTime("has_set_auto_refresh_abtest", this)) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            String type = sp.getString("flipper_data_update_type", "wifi");
            if ("wifi".equals(type)) { // 如果之前默认的是wifi，则需要更新set为always
                // Only a stored "wifi" value, or a missing one (which reads as "wifi"), is
                // changed; any other choice the user made is left alone.
                sp.edit().putString("flipper_data_update_type", "always").commit();
            }
        }
    }

    /**
     * In the background, starts the review notification service when reminders are on and a review
     * plan exists, and dismisses the notification otherwise; any exception is swallowed, leaving
     * the notification as it was.
     */
    public void checkReviewPlan() {
        new UserTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                try {
                    ReviewPlanDataBaseOperator reviewPlanDbHelper = ReviewPlanDataBaseOperator.getInstance();
                    if (DictApplication.getInstance().needShowNoteReviewNotify() && reviewPlanDbHelper.alreadyHaveReviewPlan()) {
                        DictReviewTaskNotifyService.startService(DictApplication.getInstance());
                    } else {
                        DictReviewTaskNotifyService.dismissNotify(DictApplication.getInstance());
                    }
                } catch (Exception e) {
                }
                return null;
            }
        }.execute();
    }

    /**
     * Called only in the main process: enables the confirmation dialog for ad downloads, uses the
     * app logo as the download icon, and turns off landing pages in the SDK browser and position
     * use.
     */
    private void setupAdSdk() {
        YouDaoAd.getNativeDownloadOptions().setConfirmDialogEnabled(true);
        YouDaoAd.getNativeDownloadOptions().setIconResId(R.drawable.logo_dict);
        YouDaoAd.getYouDaoOptions().setSdkBrowserOpenLandpageEnabled(false);
        YouDaoAd.getYouDaoOptions().setPositionEnabled(false);
    }

    /**
     * Android calls onTerminate only in emulated processes, so on devices this unregister step
     * doesn't run.
     */
    public void onTerminate() {
        super.onTerminate();
        ExchangeHelper.unregisterReceiver(this);
    }

    public String getQueryWordInMemory() {
        return word;
    }

    public void setQueryWordInMemory(String _word) {
        this.word = _word;
    }

    public String getLanguage() {
        // Falls back to ENGLISH both when nothing is saved and when onCreate hasn't set the
        // preferences yet.
        return mPreferences != null ?
                mPreferences.getString(TRAN_LANGUAGE_KEY, ENGLISH) : ENGLISH;
    }

    /**
     * The default lists all nine ids. A stored order whose length differs from the default gets
     * ",8" appended, e.g. a saved "0,2,3,1,4,5,6,7" (15 chars against 17) becomes
     * "0,2,3,1,4,5,6,7,8", which adds the Tibetan id to older lists.
     */
    public String getLanguageSort() {
        String languageSort = "0,2,3,1,4,5,6,7,8";
        String text;
        return mPreferences != null ? (text = mPreferences.getString(LANGUAGE_SORT_KEY, languageSort)).length() == languageSort.length() ? text : text + ",8" : languageSort;
    }

    /**
     * Display name for a language code; English is also matched by "eng", and an unknown code
     * comes back unchanged as its own text.
     */
    public String getLanguageText(String languageTarget) {
        String languageText;
        switch (languageTarget) {
            case ENGLISH:
            case "eng":
                languageText = getResources().getString(R.string.english2c);
                break;
            case FRENCH:
                languageText = getResources().getString(R.string.french2c);
                break;
            case JAPANESE:
                languageText = getResources().getString(R.string.japanese2c);
                break;
            case KOREAN:
                languageText = getResources().getString(R.string.koren2c);
                break;
            case GERMAN:
                languageText = getResources().getString(R.string.germany2c);
                break;
            case PORTUGAL:
                languageText = getResources().getString(R.string.portugal2c);
                break;
            case SPAIN:
                languageText = getResources().getString(R.string.spain2c);
                break;
            case RUSSIA:
                languageText = getResources().getString(R.string.russia2c);
                break;
            case TIBET:
                languageText = getResources().getString(R.string.tibet2c);
                break;
            default:
                languageText = languageTarget;
                break;
        }
        return languageText;
    }

    /**
     * Same names keyed by id; unlike the String overload, an unknown id gives an empty text.
     */
    public String getLanguageText(int languageId) {
        String languageText;
        switch (languageId) {
            case ENGLISH_ID:
                languageText = getResources().getString(R.string.english2c);
                break;
            case FRENCH_ID:
                languageText = getResources().getString(R.string.french2c);
                break;
            case JAPANESE_ID:
                languageText = getResources().getString(R.string.japanese2c);
                break;
            case KOREAN_ID:
                languageText = getResources().getString(R.string.koren2c);
                break;
            case GERMAN_ID:
                languageText = getResources().getString(R.string.germany2c);
                break;
            case PORTUGAL_ID:
                languageText = getResources().getString(R.string.portugal2c);
                break;
            case SPAIN_ID:
                languageText = getResources().getString(R.string.spain2c);
                break;
            case RUSSIA_ID:
                languageText = getResources().getString(R.string.russia2c);
                break;
            case TIBET_ID:
                languageText = getResources().getString(R.string.tibet2c);
                break;
            default:
                languageText = "";
                break;
        }
        return languageText;
    }

    public boolean isEnglish() {
        // The "eng" alias counts as English here, just as it does in getLanguageText(String).
        return ENGLISH.equals(getLanguage()) || "eng".equals(getLanguage());
    }

    public int getLanguageId() {
        String language = getLanguage();
        // Checks the stored code against each language in turn, and whatever matches none of them,
        // including an unknown code, ends at TIBET_ID; e.g. a stored "xx" yields 8.
        return isEnglish() ? ENGLISH_ID : (JAPANESE.equals(language) ? JAPANESE_ID : (KOREAN.equals(language) ? KOREAN_ID : (FRENCH.equals(language) ? FRENCH_ID : (GERMAN.equals(language) ? GERMAN_ID : (SPAIN.equals(language) ? SPAIN_ID : (PORTUGAL.equals(language) ? PORTUGAL_ID : (RUSSIA.equals(language) ? RUSSIA_ID : TIBET_ID)))))));
    }

    public void updateLanguage(int language) {
        // getLanguageTarget maps unknown ids to English, so an out-of-range id saves English.
        String target = getLanguageTarget(language);
        updateLanguage(target);
    }

    public String getLanguageTarget(int language) {
        String target = ENGLISH;
        switch (language) {
            case FRENCH_ID:
                target = FRENCH;
                break;
            case JAPANESE_ID:
                target = JAPANESE;
                break;
            case KOREAN_ID:
                target = KOREAN;
                break;
            case GERMAN_ID:
                target = GERMAN;
                break;
            case PORTUGAL_ID:
                target = PORTUGAL;
                break;
            case SPAIN_ID:
                target = SPAIN;
                break;
            case RUSSIA_ID:
                target = RUSSIA;
                break;
            case TIBET_ID:
                target = TIBET;
                break;

            case ENGLISH_ID:
            default:
                break;
        }

        return target;
    }

    /**
     * Derived from getLanguageId: e.g. stored "de" gives GERMAN_ID and then OTHERS_BASIC, while
     * "jap" gives JAPANESE_ID and then JAPANESE_BASIC.
     */
    public String getBasicDictKey() {
        String dictKey = ENGLISH_BASIC;
        int languageId = getLanguageId();
        switch (languageId) {
            case ENGLISH_ID:
                dictKey = ENGLISH_BASIC;
                break;
            case JAPANESE_ID:
                dictKey = JAPANESE_BASIC;
                break;
            case KOREAN_ID:
                dictKey = KOREAN_BASIC;
                break;
            case FRENCH_ID:
                dictKey = FRENCH_BASIC;
                break;
            case GERMAN_ID:
            case PORTUGAL_ID:
            case SPAIN_ID:
            case RUSSIA_ID:
            case TIBET_ID:
                dictKey = OTHERS_BASIC;
                break;
        }
        return dictKey;
    }

    /**
     * Bumps a DictStatistics counter and saves the code with apply(), which writes to disk
     * asynchronously; it requires onCreate to have set mPreferences.
     */
    public void updateLanguage(String language) {
        DictStatistics.getInstance().increase(28);
        mPreferences.edit().putString(TRAN_LANGUAGE_KEY, language).apply();
    }

    /**
     * Expects the same comma-separated id format that getLanguageSort returns.
     */
    public void updateLanguageSort(String sortList) {
        mPreferences.edit().putString(LANGUAGE_SORT_KEY, sortList).apply();
    }

    /**
     * True until markRemUseTipWasShown has stored false under "need_rem_tip".
     */
    public static boolean needShowRemUseTip(Context ct) {
        SharedPreferences preferecnes = PreferenceManager.getDefaultSharedPreferences(ct);
        return preferecnes.getBoolean("need_rem_tip", true);
    }

    public static void markRemUseTipWasShown(Context ct) {
        SharedPreferences preferecnes = PreferenceManager.getDefaultSharedPreferences(ct);
        preferecnes.edit().putBoolean("need_rem_tip", false).commit();
    }

    /**
     * Returns true only on the first call for a given event key, and stores false with a
     * synchronous commit, so every later call returns false.
     */
    public static boolean isFirstTime(String event, Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isFirst = sp.getBoolean(event, true);
        if (isFirst) {
            sp.edit().putBoolean(event, false).commit();
        }
        return isFirst;
    }

    /**
     * Once the upload interval has passed, reports the settings, checks for asset updates and,
     * when auto-update is on and Wi-Fi is connected, for app updates, and then stamps the upload
     * time; separately, the daily note count is reset on the first call of a new day.
     */
    public void tryToUploadStatistic(Activity ct) {
        if (needUploadStatistics()) {
            tryToUploadStatisticData(ct);
            DictAssetsUpdator.getInstance().asyncCheckAndDownloadUpdate();
            if (Config.isAutoUpdateOn && NetworkUtils.isConnectWifi(this)) {
                SoftwareUpdater.getInstance().vendorCheckUpdate(ct);
            }
            setLastUploadTime();
        }
        if (getInstance().needUpdateAddNewNoteCount()) {
            ReviewPlanDataBaseOperator.getInstance().updateNoteRemStatus();
        }
    }

    /**
     * The defaults used here match the ones used elsewhere, e.g. "wifi" for the refresh type, as
     * in setupAutoRefreshAbtest, so an unset preference reports the value the app acts on.
     */
    private void tryToUploadStatisticData(Context ct) {
        Stats.doOtherStatistics("dict_lib_num", String.valueOf(OfflineDictManager.getInstance().getDictCount()));
        Stats.doOtherStatistics("dict_lib_active", String.valueOf(OfflineDictManager.getInstance().getActiveDictCount()));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ct);
        Stats.doOtherStatistics("index_network_setting", prefs.getString("flipper_data_update_type", "wifi"));
        // The stored query type (default "1") is turned into its reporting key by
        // PreferenceSetting.parseQueryTypeKey.
        Stats.doOtherStatistics("webdict_network_setting", PreferenceSetting.parseQueryTypeKey(prefs.getString("choose_query_type", "1")));
        Stats.doOtherStatistics("clipboard_setting", prefs.getBoolean("clipboard_watcher", true) ? "on" : "off");
        String appListStatistics = AppInfoManager.getInstance().getAppListString();
        Stats.doOtherStatistics("user_app_list", appListStatistics);
        Stats.doOtherStatistics("video_autoplay_setting", prefs.getBoolean("video_auto_play_key", true) ? "on" : "off");
        Stats.doOtherStatistics("user_login", String.valueOf(User.getInstance().isLogin()));
    }

    /**
     * Stores the upload moment under "index_update", which needUploadStatistics measures from.
     */
    private void setLastUploadTime() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.edit()
                .putLong("index_update", getCurrentTime())
                .commit();
    }

    private boolean needUploadStatistics() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing stamp reads as 0, so on the first run the elapsed time counts from the epoch.
        long lastUploadTime = preferences.getLong("index_update", 0);
        long current = getCurrentTime();
        return current - lastUploadTime > DictSetting.INDEX_CHECK_INTERVAL;
    }

    /**
     * Wall-clock milliseconds taken through android.text.format.Time; both the stamp and the check
     * use this same method.
     */
    private static long getCurrentTime() {
        Time current = new Time();
        current.setToNow();
        return current.toMillis(true);
    }

    public boolean needUpdateAddNewNoteCount() {
        // The dates are "yyyy.MM.dd" strings in the default locale, so string equality compares
        // calendar days: the first call on a new day stores today, clears the count and returns
        // true, and later calls that day return false.
        boolean needUpdate = !getCheckDalitLimitDate().equals(getCurrentDate()) ? true
                : false;
        if (needUpdate) {
            setCheckDaliyLimitDate();
            clearAddNewNoteCount();
        }
        return needUpdate;
    }

    /**
     * Plain flag set by the word sync code and read through isSync; setIsSync also logs each
     * change.
     */
    private boolean isSync = false;

    public boolean isSync() {
        return isSync;
    }

    public void setIsSync(boolean iss) {
        isSync = iss;
        YLog.d("WordSyncThread", "setIsSync DictApplication.getInstance().isSync() =" + isSync);
    }

    /**
     * Sync progress as last set through setSyncProgress; held only in memory.
     */
    private int progress = 0;

    public void setSyncProgress(int progress) {
        this.progress = progress;
    }

    public int getSyncProgress() {
        return progress;
    }

    public int getDailyAddNewNoteCount() {
        return mPreferences.getInt("note_rem_plan_count", 0);
    }

    /**
     * Read-modify-write of "note_rem_plan_count" with a synchronous commit;
     * needUpdateAddNewNoteCount sets it back to 0 each day.
     */
    public void increaseAddNewNoteCount() {
        int i = mPreferences.getInt("note_rem_plan_count", 0);
        mPreferences.edit().putInt("note_rem_plan_count", i + 1).commit();
    }

    public void clearAddNewNoteCount() {
        mPreferences.edit().putInt("note_rem_plan_count", 0).commit();
    }

    public int getDailyAddNewNoteLimit() {
        // The limit is stored as a string and parsed here, so a non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(PreferenceSetting.getInstance().getString(
                "note_rem_plan_limit"));
    }

    public boolean needShowNoteReviewNotify() {
        return PreferenceSetting.getInstance().getBoolean("choose_notes_remind");
    }

    public boolean isAllowLandscapeMode() {
        return PreferenceSetting.getInstance().getBoolean("allow_landscape_mode");
    }

    /**
     * Cached auto-play setting: loaded on first read and refreshed only when
     * updateVideoAutoPlaySetting is called, so a changed setting needs that call to take effect.
     */
    private Boolean mVideoAutoPlay;

    public boolean isAllowVideoAutoPlay() {
        if (mVideoAutoPlay == null) updateVideoAutoPlaySetting();
        return mVideoAutoPlay;
    }

    public void updateVideoAutoPlaySetting() {
        mVideoAutoPlay = PreferenceSetting.getInstance().getBoolean("video_auto_play_key");
    }

    public void checkOrientation(Activity activity) {
        checkOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * With landscape mode off, the given orientation (portrait in the one-argument overload) is
     * forced; with it on, only an unspecified orientation becomes SCREEN_ORIENTATION_USER, and an
     * activity's own choice is kept.
     */
    public void checkOrientation(Activity activity, int defaultOrientation) {
        if (activity != null) {
            if (!DictApplication.getInstance().isAllowLandscapeMode()) {
                activity.setRequestedOrientation(defaultOrientation);
            } else {
                if (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED == activity.getRequestedOrientation())
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
        }
    }

    public boolean isUnderDaliyLimit() {
        // Strictly below the limit: with a count of 10 and a limit of 10 this returns false.
        return getDailyAddNewNoteCount() < getDailyAddNewNoteLimit();
    }

    public void setCheckDaliyLimitDate() {
        Calendar c = new GregorianCalendar();
        // Uses the same format as getCurrentDate, because needUpdateAddNewNoteCount compares the
        // two strings.
        DateFormat df = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        mPreferences.edit()
                .putString("note_rem_check_date", df.format(c.getTime()))
                .commit();
    }

    public String getCheckDalitLimitDate() {
        return mPreferences.getString("note_rem_check_date", "");
    }

    public String getCurrentDate() {
        Calendar c = new GregorianCalendar();
        DateFormat df = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        return df.format(c.getTime());
    }

    /**
     * Opens a writer in the "log/" folder under DictSetting.rootDir(); an IOException is swallowed
     * and null returned, and the caller has to close a writer it gets.
     */
    public FileWriter getLogFileWrite(String filename) {
        FileWriter fw = null;
        try {
            fw = new FileWriter(DictSetting.rootDir() + "log/" + filename);
        } catch (IOException e) {
        }
        return fw;
    }

    /**
     * One runner shared by every runTask and runTasks call in the app.
     */
    private final YTaskRunner mTaskRunner = new YTaskRunner();

    public void runTask(YTask task, Handler handler) {
        if (task != null) {
            // The handler is set before the task runs, so that results can reach it; a null task
            // is ignored.
            task.setHandler(handler);
            mTaskRunner.runTask(task);
        }
    }

    /**
     * Sets the handler on each non-null task, then hands the whole array, nulls included, to
     * runTaskQueue.
     */
    public void runTasks(YTask[] tasks, Handler handler) {
        if (tasks != null) {
            final int count = tasks.length;
            for (int i = 0; i < count; i++) {
                if (tasks[i] != null)
                    tasks[i].setHandler(handler);
            }
            mTaskRunner.runTaskQueue(tasks);
        }
    }

    /**
     * Starts at 0, so the first needShowSlpashAd check passes; showSlpashAd updates it each time
     * an ad is shown.
     */
    private long lastShowTime = 0L;
    private boolean mGoBackground = false;

    public void showSlpashAd() {
        lastShowTime = System.currentTimeMillis();
    }

    public boolean needShowSlpashAd() {
        long waitTime = getAppSwtichNotShowInterval();
        // The interval is in seconds: with the default 1800, an ad is due again only after more
        // than 1,800,000 ms have passed since showSlpashAd.
        return System.currentTimeMillis() - lastShowTime > 1000L * waitTime;
    }

    public boolean isFromBackground() {
        return mGoBackground;
    }

    public void goBackground() {
        mGoBackground = true;
    }

    public void goForeground() {
        mGoBackground = false;
    }

    /**
     * Both getValue overloads return the default until onCreate has set mPreferences.
     */
    public float getValue(String key, float defValue) {
        float value = defValue;
        if (mPreferences != null) {
            value = mPreferences.getFloat(key, defValue);
        }
        return value;
    }

    public int getValue(String key, int defValue) {
        int value = defValue;
        if (mPreferences != null) {
            value = mPreferences.getInt(key, defValue);
        }
        return value;
    }

    public int getAppSwtichNotShowInterval() {
        // Value saved by setAdParam; it defaults to 1800 seconds (30 minutes).
        return getValue("switch_interval", 1800); // s
    }

    /**
     * Saves the splash ad settings of the ad list: the seconds an app switch shows no ad, and the
     * seconds an ad is shown.
     */
    public void setAdParam(int switchInterval, float adsShowInterval) {
        // Skipped before onCreate; apply() writes asynchronously, while the values can be read at
        // once in memory.
        if (mPreferences != null) {
            mPreferences.edit().putInt("switch_interval", switchInterval)
                    .putFloat("ads_show_interval", adsShowInterval).apply();
        }
    }

    /**
     * Inner class, so run() can write the outer isMiui8 field; the context is held weakly and the
     * work is skipped if it has been collected.
     */
    private class InitRunnable implements Runnable {
        public WeakReference<Context> context;

        InitRunnable(Context ct) {
            context = new WeakReference<Context>(ct);
        }

        public void run() {
            Context ct = context.get();
            if (ct != null) {
                // The default directory check and the HttpBase and NetworkPhotoView setup run
                // here, off the main thread, while onCreate continues.
                com.youdao.dict.common.utils.FileUtils.checkDefaultDirectory();
                HttpBase.init(ct);
                NetworkPhotoView.init(ct);
                DictApplication.this.isMiui8 = Utils.isMIUI8();

            }
        }
    }

    public static void cancleNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
        notificationManager.cancel(3);
    }

    /**
     * Finishes every activity tracked by DictActivityManager.
     */
    @Override
    public void destroy() {
        DictActivityManager.getInstance().finishAllAvaliableActivity(true);
    }

    public boolean hasNotifyShareToYNote() {
        return mPreferences.getBoolean("share_to_ynote", false);
    }

    public void setNotifyShareToYNote(boolean has) {
        mPreferences.edit().putBoolean("share_to_ynote", has).commit();
    }

    public int getAdPositoin() {
        return adPositoin;
    }

    public void setAdPositoin(int adPositoin) {
        this.adPositoin = adPositoin;
    }

    /**
     * On confirm, shuts down in order: asset upgrade, closing the offline dictionaries and the
     * review database, finishing activities, clearing notifications, stopping services and saving
     * history; killProcess comes last because nothing runs after it. Cancel does nothing.
     */
    public static void exitApplicationWithDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.query_exit_title)
                .setMessage(R.string.query_exit_content)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                DictAssetsUpdator.getInstance().upgrade();

                                OfflineDictManager.getInstance().destroy();
                                ReviewPlanDataBaseOperator.getInstance().closeDataBase();

                                DictApplication.getInstance().destroy();

                                DictApplication.cancleNotification(Env.context());
                                DictReviewTaskNotifyService.stopService(Env.context());
                                ClipboardWatcher.stopRunningService(Env.context());
                                QueryTransHistory.getInstance().saveHistory();

                                int pid = android.os.Process.myPid();
                                activity.finish();
                                android.os.Process.killProcess(pid);
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).create().show();
    }

    int mBackgroundValue = 0;

    public void reset() {
        mBackgroundValue = 0;
    }

    /**
     * In-memory cache of arbitrary objects keyed by string; it is lost with the process, and a
     * missing key reads as null.
     */
    private Map<String, Object> mCachedData = new HashMap<String, Object>();

    public Object getCachedData(String key) {
        return mCachedData.get(key);
    }

    public void setCachedData(String key, Object data) {
        mCachedData.put(key, data);
    }

    public void removeCachedData(String key) {
        mCachedData.remove(key);
    }

    /**
     * Created on first use; onCreate calls this, so later callers get the instance attached to
     * CommunityContext.
     */
    public DictCommunityAdapter getCommunityAdapter() {
        if (mCommunityAdapter == null) {
            mCommunityAdapter = new DictCommunityAdapter();
        }
        return mCommunityAdapter;
    }

    private QandaInterface mQandaInterface;

    /**
     * Created on first use; onCreate passes it to Qanda.
     */
    public QandaInterface getQandaInterface() {
        if (mQandaInterface == null) {
            mQandaInterface = new QandaAdapter();
        }
        return mQandaInterface;
    }



    /**
     * Registered from attachBaseContext, so it is active in every process; only onActivityStopped
     * does work, handing the stopped activity to DictActivityManager.
     */
    private void appBecomeActiveLog() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            private boolean isAppBecomeActive = true;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                YLog.d(DictActivityManager.TAG, "----- onActivityStopped ---------");
                DictActivityManager.getInstance().onStopCalledFromApp(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private boolean isAppOnForeground(Context context) {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();

        // A null process list counts as background; only a process named exactly as the package,
        // with foreground importance, makes this return true.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public ReviewPlanDataBaseOperator getReviewPlanDataBaseOperator() {
        return ReviewPlanDataBaseOperator.getInstance();
    }

    public void pronounceWord(String word) {
        com.youdao.dict.common.pronoucer.Pronouncer.getInstance().asyncPronounceWord(word);
    }

    public void pronounceWordFormFile(String fileName) {
        com.youdao.dict.common.pronoucer.Pronouncer.getInstance().asyncPronounceFile(fileName);
    }

    public String getApplicationVersion() {
        return Env.agent().version();
    }

    /** True when an offline dictionary has been downloaded. */
    public boolean hasOfflineDict() {
        return com.youdao.dict.offlinedict.OfflineDictManager.getInstance().getDictCount() > 0;
    }

    public void prononceSentence(String sentence) {
        com.youdao.dict.common.pronoucer.Pronouncer.getInstance().asyncPronounceSentence(sentence);
    }

    /** The pronouncing volume chosen in the settings (DictSetting.VOLUME_KEY). */
    public void updateSpeecherVolume() {
        // Reads the volume string (default DictSetting.DEFAULT_PRONOUNCE_VOLUME) and applies it to
        // the Pronouncer as a float; a non-numeric value throws NumberFormatException.
        String volume = android.preference.PreferenceManager.getDefaultSharedPreferences(this)
                .getString(DictSetting.VOLUME_KEY, DictSetting.DEFAULT_PRONOUNCE_VOLUME);
        com.youdao.dict.common.pronoucer.Pronouncer.getInstance().setVolume(Float.parseFloat(volume));
    }

    /** Writes the query history kept in memory to its file. */
    public void saveDataToFile() {
        com.youdao.dict.history.QueryWordsHistory.getInstance().saveHistory();
    }

    /** The licence (disclaimer) has not been accepted yet. */
    public static boolean needShowLicense(Context context) {
        return Disclaimer.needShowDisclaimer(context);
    }

    /** The licence dialog, unshown. */
    public static android.app.Dialog showLicense(android.app.Activity activity) {
        return Disclaimer.showDisclaimer(activity);
    }

    /** On Moto builds the licence is shown at once while it is not accepted. */
    public static void showMotoDisclaimer(android.app.Activity activity) {
        if (com.youdao.dict.config.Config.isMoto() && Disclaimer.needShowDisclaimer(activity)) {
            Disclaimer.showDisclaimer(activity).show();
        }
    }

    /** The clipboard look-up switch of the settings ("clipboard_watcher"). */
    public static boolean isClipBoardQueryOn(Context context) {
        return com.youdao.dict.env.PreferenceSetting.getInstance().getBoolean("clipboard_watcher");
    }
}

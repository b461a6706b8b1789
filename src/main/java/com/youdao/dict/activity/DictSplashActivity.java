/*
 * Runs the launch screen: it records startup timing, may hand off to a guide screen, then asks the
 * ad manager for a splash ad and, once the answer comes back on the UI thread, shows an image,
 * GIF, video or HTML5 ad, or none. After an ad decision the screen leaves through goToMainActivity
 * or goMainActivityAndOpenUrl. That can be triggered by a delayed MSG_GOTO_MAIN on UiHandler, by
 * the skip view, by an ad tap, or by callbacks from the HTML5 page. The flags mIsSkip and
 * mIsGotoDetail keep the delayed message from navigating again. onStart and onResume move on after
 * video playback was stopped or an ad link was opened, and deep-link launches dispatch their
 * intent instead of opening the main screen.
 */
package com.youdao.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.youdao.common.DictTimeUtil;
import com.youdao.common.LocalImageResizer;
import com.youdao.common.LocalImageWorker;
import com.youdao.common.ResponseListener;
import com.youdao.common.Utils;
import com.youdao.common.log.YLog;
import com.youdao.deeplink.DeepLinkManager;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.ad.Ad;
import com.youdao.dict.ad.AdDataStore;
import com.youdao.dict.ad.AdLogger;
import com.youdao.dict.ad.DictAdManager;
import com.youdao.dict.ad.h5Ad.H5AdCallbackInterface;
import com.youdao.dict.ad.h5Ad.ui.H5AdWebView;
import com.youdao.dict.common.utils.UseTimeUtil;
import com.youdao.dict.controller.LaunchManager;
import com.youdao.dict.env.Env;
import com.youdao.dict.resourcemanager.core.ResourceHandleCallback;
import com.youdao.dict.resourcemanager.core.ResourceManager;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.SplashSkipView;
import com.youdao.jssdk.common.util.YDKMsgUtils;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.mdict.push.PushManager;
import com.youdao.mdict.tools.UrlUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 启动界面，包括预下载，进入广告 三部分
 */
public class DictSplashActivity extends Activity implements View.OnClickListener,H5AdCallbackInterface {
    /**
     * What code of the delayed navigation message; only UiHandler acts on it, and skip, ad taps,
     * openUrl, startAdInteract and onStop remove it before taking over.
     */
    private static final int MSG_GOTO_MAIN = 1024;
    /**
     * Intent extra key holding SplashFrom.value(); written by goToSplashActivity and read back in
     * onReadIntent.
     */
    private final static String KEY_FROM = "_key_from";
    /**
     * Set by isAdResourceReady: the ad's own splash image or GIF file.
     */
    private File mSplashFile = null;
    /**
     * Set only for MP4 or H5 ads whose nested video ad has an existing file; a null value makes
     * the selection fall back to the image ad.
     */
    private File mAdVideoFile = null;
    /**
     * index.html inside a directory named after mAdVideoFile's path plus "_h5f"; assigned only on
     * the H5 branch of isAdResourceReady.
     */
    private File mH5AdFile = null;

    private View mRootView = null;
    private ImageView mAdImageView = null;
    private VideoView mAdVideoView;
    private ViewStub mAdWebViewStub;
    private H5AdWebView mAdWebView;
    /**
     * Shown only when the test setting is on, by showDebugInfo.
     */
    private TextView mDebugText = null;
    private ImageView mBottomLogoView = null;
    private SplashSkipView mSplashSkipView = null;
    /**
     * Sound toggle whose tag tracks state: null before the first tap, then true for audible and
     * false for muted.
     */
    private ImageView mSoundView;
    /**
     * Set by the stub's inflate listener so showWebAd inflates the stub at most once.
     */
    private boolean isAdWebStubInflated=false;

    private Ad mAd = null;
    /**
     * 仅用于统计
     */
    private long mRealWaitTime = 0;
    /**
     * Reset to NONE when no ad will be shown, so later statistics do not report a mode that never
     * appeared.
     */
    private DictAdManager.AdMode mAdMode = DictAdManager.AdMode.NONE;

    private SplashFrom mFrom = SplashFrom.COMMON;
    /**
     * 是否已经更新过广告列表的Position
     */
    private boolean mIsUpdateAdPos = false;
    /**
     * Set when an ad tap navigates; UiHandler checks it so the pending timed exit does nothing.
     */
    private boolean mIsGotoDetail = false;
    /** 点击了跳过后，不再由定时消息进入主界面*/
    private boolean mIsSkip = false;
    /**
     * Set by onStop when a prepared video was interrupted; the next onStart then goes straight to
     * the main screen.
     */
    private boolean mIsVideoStop = false;
    /**
     * Captured in the video's onPrepared callback; non-null means a video was prepared, which the
     * volume methods and onStop rely on.
     */
    private MediaPlayer mMediaPlayer;

    private UiHandler mUiHandler;

    private LocalImageWorker mLocalImageWorker;

    /**
     * Placeholder sizes; setupView replaces them with the screen width and the screen height minus
     * the bottom logo height.
     */
    private int mAdWidth = 720;
    private int mAdHeight = 1080;

    /**
     * 说明是走到展示广告了，不是没有广告直接去主界面
     */
    private boolean withAd = true;

    /** 是否打开了广告中的跳转url */
    private boolean isOpenLink = false;

    /**
     * Launch origin carried through the intent as a string, since the extra is a plain String.
     */
    public enum SplashFrom {
        DEEP_LINK("deep_link"), COMMON("common");
        private String from;

        SplashFrom(String _from) {
            from = _from;
        }

        /**
         * Any value other than "deep_link", including null from a missing extra, maps to COMMON;
         * calling equals on the constant keeps null safe.
         */
        public static SplashFrom getFrom(String from) {
            if (DEEP_LINK.value().equals(from)) {
                return DEEP_LINK;
            }
            return COMMON;
        }

        public String value() {
            return from;
        }
    }
    /**
     * The optional data Uri stays on the intent so DeepLinkManager can dispatch it later via
     * getIntent().
     */
    public static void goToSplashActivity(Context context, SplashFrom from,Uri data){
        Intent intent = new Intent(context, DictSplashActivity.class);
        intent.putExtra(KEY_FROM, from.value());
        if(data != null){
            intent.setData(data);
        }
        context.startActivity(intent);
    }

    /**
     * Checked in onPause: while false, the startup timing is cleared because the main screen was
     * not reached.
     */
    private boolean hasGotoMain = false; //是否已进入mainActivity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YLog.d("MainActivity", "onCreate : DictSplashActivity = " + isTaskRoot()+", this = "+this);
        // A second instance that is not the task root finishes at once; onDestroy's matching
        // isTaskRoot check then skips cleanup of views that were never set up.
        if(!isTaskRoot()){
            finish();
            return;
        }

        PushManager.setPushFromWhere("user");
        calculateStartTime();
        // setWebContentsDebuggingEnabled exists from API 19, and it is enabled only for debuggable
        // builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if ((0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        // Order matters: mFrom must be read before checkAndGotoGuide, test URLs are swapped before
        // loadAd, and setupView must create the views and mUiHandler before ad callbacks use them.
        onReadIntent();
        //预先初始化一些内容
        preInit();
        initResource();
        setContentView(R.layout.activity_launch);
        setupView();
        doOtherThings();
        // When the guide is started the activity is already finishing, so no ad is requested.
        if(!checkAndGotoGuide()){
            loadAd();
            YLog.d("MainActivity","=========================== DictSplashActivity onCreate");
        }
    }

    //初次安装或版本大改动，显示引导页
    private boolean checkAndGotoGuide(){
        boolean ret = false;
        // Deep-link launches never go to the guide, so they continue to ad loading and later
        // dispatch of the link.
        if(DictApplication.isFirstTime("dict.guide_7.3.8", this) && mFrom != SplashFrom.DEEP_LINK){
            //启动引导页
            Intent it = new Intent(this, DictGuideActivity.class);
            startActivity(it);
            finish();
            ret = true;
        }
        return ret;
    }

    private void doOtherThings(){
        LaunchManager launchManager = new LaunchManager(
                getApplicationContext());
        launchManager.doOtherThings();
    }

    private void initResource() {
        // Both callback bodies are empty, so the outcome of the resource update does not affect
        // this screen.
        ResourceManager.getInstance().initOrUpdateResource(new ResourceHandleCallback() {
            @Override
            public void onRMHandlerStart(State state) {

            }

            @Override
            public void onRMHandlerFinish(State state) {

            }
        });

    }

    /**
     * 统计冷启动耗时，并开始热启动计时
     */
    private void calculateStartTime(){
        // Only a positive elapsed value is reported; a negative one, for example -1, is stored as
        // 0 in coldStartTime and not reported.
        long coldTime = DictTimeUtil.getTimeCalculate("cold_start");
        if(coldTime > 0 ){
            Stats.doTimingStatistics("application_start_time", coldTime);
            YLog.d(this, "application_start_time: " + coldTime);
        }
        if (coldTime < 0) {
            coldTime = 0;
        }
        DictTimeUtil.coldStartTime = coldTime;
        // The hot-start timer runs from here; onPause clears it unless the main screen was reached
        // first.
        DictTimeUtil.beginTimeCalculate("hot_start");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Stats.doPageViewStatistics("splash");

        // onStop removed the timed exit when it stopped a video, so this is the path that moves
        // the user on after returning.
        if (mIsVideoStop)
            goToMainActivity();


    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only when a video was prepared; image and GIF ads keep their pending timed exit
        // across a stop.
        if (mMediaPlayer != null) {
            mAdVideoView.stopPlayback();
            mAdVideoView.setVisibility(View.GONE);
            mSoundView.setVisibility(View.GONE);
            mSplashSkipView.hide();
            mIsVideoStop = true;
            mUiHandler.removeMessages(MSG_GOTO_MAIN);
        }
    }

    @Override
    protected void onDestroy() {
        YLog.d("MainActivity","===================================== DictSplashActivity onDestroy isTaskRoot = "+isTaskRoot());
        // Cleanup runs only for the instance that passed the task-root check in onCreate.
        if(isTaskRoot()){
            YLog.d("MainActivity", "***** DictSplashActivity onDestroy isTaskRoot = " + isTaskRoot());
            // The pending message is removed before the handler reference is dropped so no exit
            // fires against a destroyed activity.
            if (mUiHandler != null)
                mUiHandler.removeMessages(MSG_GOTO_MAIN);
            LocalImageResizer.cancelWork(mBottomLogoView);
            LocalImageResizer.cancelWork(mAdImageView);
            LocalImageResizer.recycle(mBottomLogoView);
            LocalImageResizer.recycle(mAdImageView);
            if (mRootView != null)
                Utils.unbindDrawables(mRootView);
            if (mAdVideoView != null) {
                mAdVideoView.stopPlayback();
                mAdVideoView = null;
            }
            if (mSplashSkipView != null) {
                mSplashSkipView.stopCountDown();
            }
            mBottomLogoView = null;
            mSplashFile = null;
            mLocalImageWorker = null;
            mUiHandler = null;
            if (mAdWebView != null) {
                mAdWebView.destroy();
            }
        }
        System.gc();
        super.onDestroy();
    }

    /**
     * Back is ignored; the splash screen leaves only through its own exit paths.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    protected void onResume() {
        super.onResume();
        UseTimeUtil.startUse();

        //如果打开了跳转url 回来后直接进主界面
        if (isOpenLink) {
            goToMainActivity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        UseTimeUtil.endUse();
        // The ad rotation position advances once per instance, on the first pause.
        if (!mIsUpdateAdPos) {
            AdDataStore.getInstance().updateAdRollingPos();
            mIsUpdateAdPos = true;
        }
        if(!hasGotoMain){//如果没有跳到MainActivity,那么是第一次启动，或者用户按home键后再回到程序中，清除时间统计信息
            DictTimeUtil.clearStartTimeCalculate();
        }
    }

    @Override
    public void onClick(View v) {
        // Repeated taps within the fast-click window are dropped, so one tap cannot navigate
        // twice.
        if (Utils.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            //点击广告图片 直接打开连接
            case R.id.ad_pic:
                gotoAdDetail();
                if(mAd != null){
                    if (mAd.isGif()){
                        Stats.doSplashStatistics("splashad_ad_click", mAdMode.getType(), "gif");
                    }else{
                        Stats.doSplashStatistics("splashad_ad_click", mAdMode.getType(), "jpg");
                    }
                }

                break;
            case R.id.adv_sound:
                //切换视频声音
                Object obj = v.getTag();
                if (obj == null){
                    mSoundView.setImageResource(R.drawable.icon_splash_sound);
                    setAdAudioVolume();
                    mSoundView.setTag(true);
                    Stats.doSplashStatistics("splashad_ad_sound_open", mAdMode.getType(),"mp4");
                }else {
                    boolean isSound = (boolean) obj;
                    if(isSound){
                        mSoundView.setImageResource(R.drawable.icon_splash_mute);
                        setAudioMute();
                        mSoundView.setTag(false);
                        Stats.doSplashStatistics("splashad_ad_sound_close", mAdMode.getType(),"mp4");
                    }else{
                        mSoundView.setImageResource(R.drawable.icon_splash_sound);
                        setAdAudioVolume();
                        mSoundView.setTag(true);
                        Stats.doSplashStatistics("splashad_ad_sound_open", mAdMode.getType(),"mp4");
                    }
                }
                break;
            case R.id.skin_text:
                // mIsSkip is set first so a timed message that is already due finds the flag and
                // does nothing.
                mIsSkip = true;
                goToMainActivity();
                mUiHandler.removeMessages(MSG_GOTO_MAIN);
                if(mAd != null){
                    // The media type for the statistic is taken from whether the video view is
                    // visible, so GIF and image skips are told apart by the ad's own flag.
                    if(mAdVideoView.getVisibility() == View.VISIBLE){
                        Stats.doSplashStatistics("splashad_ad_skip", mAdMode.getType(), "mp4");
                    } else {
                        if (mAd.isGif()) {
                            Stats.doSplashStatistics("splashad_ad_skip", mAdMode.getType(), "gif");
                        } else {
                            Stats.doSplashStatistics("splashad_ad_skip", mAdMode.getType(), "jpg");
                        }
                    }
                }
                break;
        }
    }

    /**
     * 进入广告或者推送详情
     *
     * @param goUrl 进入主界面后要打开的url，可为null
     */
    private synchronized void goMainActivityAndOpenUrl(String goUrl) {
        Intent it = new Intent(this, MainActivity.class);
        it.putExtra("go_to_url", goUrl);
        if (withAd) {
            it.putExtra("from_ad", true);
        }
        startActivity(it);
        overridePendingTransition(R.anim.enter_alpha_fast, R.anim.out_alpha_fast);
        hasGotoMain = true;
        finish();
    }

    /**
     * 预先初始化一些内容，主要是为了方便测试
     */
    private void preInit()
    {
        //测试服
        if (DictSetting.isOnTest()) {
            // On the test setting these four URLs are swapped before this activity makes any
            // request.
            DictSetting.INDEX_URL = DictSetting.INDEX_URL_TEST;
            DictSetting.PUSH_REGISTER_URL = DictSetting.PUSH_REGISTER_URL_TEST;
            DictSetting.PUSH_URL = DictSetting.PUSH_URL_TEST;
            DictSetting.AD_URL = DictSetting.AD_URL_TEST;
        }
    }

    private void onReadIntent() {
        String from = getIntent().getStringExtra(KEY_FROM);
        // A missing extra gives null here, which getFrom maps to COMMON.
        mFrom = SplashFrom.getFrom(from);
    }

    /**
     * 初始化界面
     */
    private void setupView() {
        mRootView = findViewById(R.id.splash_container);
        mAdImageView = (ImageView) findViewById(R.id.ad_pic);
        mSplashSkipView = (SplashSkipView) findViewById(R.id.splash_skin_view);
        mBottomLogoView = (ImageView) findViewById(R.id.bottom_logo);
        mDebugText = (TextView) findViewById(R.id.tv_debug);
        mSoundView = (ImageView) findViewById(R.id.adv_sound);

        mAdImageView.setOnClickListener(this);
        mAdVideoView = (VideoView) findViewById(R.id.adv_video);
        mAdWebViewStub = (ViewStub) findViewById(R.id.ad_web_stub);
        mAdWebViewStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                isAdWebStubInflated=true;
            }
        });
        mSplashSkipView.setOnSkinClinkListener(this);
        mSoundView.setOnClickListener(this);

        // The video view has no click listener, so a gesture detector treats the first touch-down
        // as a click, records an mp4 click and calls gotoAdDetail; returning true keeps the rest
        // of the gesture.
        final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onDown(MotionEvent e) {
                Stats.doSplashStatistics("splashad_ad_click", mAdMode.getType(), "mp4");
                gotoAdDetail();
                return true;
            }
        });

        mAdVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // Image ads are decoded at this size; for example a 1080x1920 screen with a 150 px logo
        // gives 1080x1770.
        mAdWidth = Env.agent().screenWidth();
        int logoHeight = getResources().getDimensionPixelSize(R.dimen.splash_logo_height);
        mAdHeight = Env.agent().screenHeight() - logoHeight;

        mUiHandler = new UiHandler(this);
        mLocalImageWorker = new LocalImageResizer(this);
    }

    private void setAudioMute() {
        if(mMediaPlayer!=null){
            // Volume 0 on both channels mutes the ad; setAdAudioVolume uses 0.8 on both channels.
            mMediaPlayer.setVolume(0, 0);
        }
    }

    private void setAdAudioVolume(){
        if(mMediaPlayer!=null){
            mMediaPlayer.setVolume(0.8f, 0.8f);
        }
    }

    /**
     * 读取广告信息
     */
    private void loadAd() {
        // The response map supplies the keys ad, adMode and realWaitTime; the listener may run off
        // the main thread, so the work is posted to the UI thread and skipped once the activity is
        // finishing.
        DictAdManager.getInstance().loadAd(new ResponseListener<Map<String,Object>>(){
            @Override
            public void onResponse(final Map<String, Object> response) {
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        if(!isFinishing()){
                            mAd = (Ad) response.get("ad");
                            mAdMode = (DictAdManager.AdMode)response.get("adMode");
                            mRealWaitTime = (Long)response.get("realWaitTime");
                            loadAdResFinish();
                        }
                    }
                });
            }
        });
    }

    /**
     * 资源加载完毕
     */
    private void loadAdResFinish() {
        // A null video view means onDestroy has already cleared the views, so no ad is started.
        if(mAdVideoView == null){
            return;
        }
        // No ad, or a missing splash file, goes straight to the main screen.
        if(mAd == null || !isAdResourceReady()){//如果资源还没有准备好，直接进入主页面
            mAdMode = DictAdManager.AdMode.NONE;//防止统计错误;
            gotoMainWithoutAd();
        } else {
            // Shown and limit counts gate display; for example shown 3 with limit 3 skips the ad.
            int adUseCount = mAd.getShown();
            int adLimitCount = mAd.getLimit();
            //启动页没有视频
            if(!mAd.isMp4() && !mAd.isH5Ad()){
                if(mAd.isGif()){ //gif广告
                    if(adUseCount < adLimitCount){
                        showGifAd();
                    } else {
                        gotoMainWithoutAd();
                    }
                } else { //普通图片广告
                    if(adUseCount < adLimitCount){
                        showImageAd();
                    } else {
                        gotoMainWithoutAd();
                    }
                }
            } else if (mAd.getVideoAd() == null) {
                gotoMainWithoutAd();
            } else { // video or H5Ad ad
                int videoAdUseCount = mAd.getVideoAd().getShown();
                int videoAdLimitCount = mAd.getVideoAd().getLimit();
                float videoAdShowInterval = mAd.getVideoAd().getShowInterval();
                // Short video, interval above 0 and at most 5 seconds and not H5: video and image
                // show counts together must stay below the outer limit, e.g. 1 + 2 < 4 shows it; a
                // missing video file falls back to the image.
                if(videoAdShowInterval >0 && videoAdShowInterval <= 5 && !mAd.isH5Ad()){ // 短视频
                    if(videoAdUseCount + adUseCount < adLimitCount){
                        if(mAdVideoFile != null ){
                            showVideoAd();
                        } else {
                            showImageAd();
                        }
                    } else {
                        gotoMainWithoutAd();
                    }

                } else if(videoAdShowInterval > 5 ||  mAd.isH5Ad()){ // 长视频,html5广告
                    if(videoAdUseCount < videoAdLimitCount){
                        if(videoAdUseCount + adUseCount < adLimitCount){
                            if(mAdVideoFile != null){
                                if (mAd.isH5Ad()) {
                                    if (mH5AdFile.exists()) {
                                        showWebAd();
                                    }else {
                                        showImageAd();
                                    }
                                } else {
                                    showVideoAd();
                                }
                            } else {
                                showImageAd();
                            }
                        } else {
                            gotoMainWithoutAd();
                        }
                    } else {
                        if(videoAdUseCount + adUseCount < adLimitCount){
                            showImageAd();
                        } else {
                            gotoMainWithoutAd();
                        }
                    }
                } else {
                    gotoMainWithoutAd();
                }
            }
        }

        // Runs after every decision, so the test overlay also shows the NONE case.
        showDebugInfo();
    }

    /**
     * 不展示广告直接进入主页面
     */
    private void gotoMainWithoutAd(){
        // Goes through the handler so the skip and detail flags still gate it; withAd is cleared
        // before the 50 ms message runs because both happen on the UI thread.
        gotoMainDelayed(50);
        withAd = false;
    }

    /**
     * 延时进入主页面
     * @param postDelayed 延时时间
     */
    private void gotoMainDelayed(int postDelayed){
        mUiHandler.sendEmptyMessageDelayed(MSG_GOTO_MAIN, postDelayed);
    }

    private void sendLog(Ad ad) {
        AdLogger.logLaunchAd(ad);
        AdLogger.sendLog();
    }

    /**
     * Only the outer splash file must exist; the video and H5 files are optional side results, and
     * the selection falls back to the image when mAdVideoFile stays null.
     */
    private boolean isAdResourceReady() {
        boolean isReady = false;

        if (!mAd.getSplashFile().exists()) {
            isReady = false;
        }else {
            if(mAd.isMp4()){ // 视频
                Ad adVideo = mAd.getVideoAd();
                if(adVideo != null && adVideo.getSplashFile()!=null && adVideo.getSplashFile().exists()){
                    mAdVideoFile = adVideo.getSplashFile();
                }
            }
            if (mAd.isH5Ad()) {
                Ad adH5 = mAd.getVideoAd();
                if(adH5 != null && adH5.getSplashFile()!=null && adH5.getSplashFile().exists()){
                    mAdVideoFile = adH5.getSplashFile();
                    // The H5 entry page sits in a directory next to the downloaded video file,
                    // named after its full path plus "_h5f".
                    mH5AdFile = new File( mAdVideoFile.getAbsolutePath()+"_h5f","index.html");
                }
            }

            mSplashFile = mAd.getSplashFile();
            isReady = true;
        }

        return isReady;

    }

    private void showGifAd() {
        mAdVideoView.setVisibility(View.GONE);
        mAdImageView.setVisibility(View.VISIBLE);
        if(mAdWebView!=null){
            mAdWebView.setVisibility(View.GONE);
        }
        // The countdown takes whole seconds while the exit uses milliseconds; for example an
        // interval of 3.5 shows a countdown of 3 but exits after 3500 ms.
        mSplashSkipView.show().withTips(false).startCountDown((int) mAd.getShowInterval());
        mLocalImageWorker.loadGif(mSplashFile.getAbsoluteFile(), mAdImageView);
        sendLog(mAd);
        gotoMainDelayed((int) (mAd.getShowInterval() * 1000));
        Stats.doSplashShowStatistics("splashad_ad_show", mAdMode.getType(), "gif", mRealWaitTime + "");
    }

    private void showImageAd() {
        // The guard skips showing entirely when the views have been cleared.
        if(mAdImageView!=null && mAdVideoView != null){
            mAdVideoView.setVisibility(View.GONE);
            mAdImageView.setVisibility(View.VISIBLE);
            if(mAdWebView!=null){
                mAdWebView.setVisibility(View.GONE);
            }
            mSplashSkipView.show().withTips(false).startCountDown((int) mAd.getShowInterval());
            mLocalImageWorker.loadImage(mSplashFile.getAbsolutePath(), mAdImageView, mAdWidth,
                    mAdHeight);
            sendLog(mAd);
            gotoMainDelayed((int) (mAd.getShowInterval() * 1000));
            Stats.doSplashShowStatistics("splashad_ad_show", mAdMode.getType(), "jpg", mRealWaitTime+"");
        }
    }

    private void showVideoAd() {
        mAdVideoView.setVisibility(View.VISIBLE);
        // Only the video ad shows the skip view with tips, and its length comes from the nested
        // video ad.
        mSplashSkipView.show().withTips( true).startCountDown((int) mAd.getVideoAd().getShowInterval());

        // The listener is set before setVideoPath and start so the prepared player is captured;
        // audio starts muted, and the sound button appears only for videos longer than 5 seconds.
        mAdVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mMediaPlayer = mp;
                //视频大于5秒才有声音按钮
                if(mAd.getVideoAd().getShowInterval() > 5){
                    mSoundView.setVisibility(View.VISIBLE);
                    mSoundView.setImageResource(R.drawable.icon_splash_mute);
                }
                setAudioMute();
            }
        });
        mAdImageView.setVisibility(View.GONE);
        if(mAdWebView!=null){
            mAdWebView.setVisibility(View.GONE);
        }
        mAdVideoView.setVideoPath(mAdVideoFile.getAbsolutePath());
        mAdVideoView.start();

        // The video fades in over 200 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1);
        alphaAnimation.setDuration(200);
        mAdVideoView.startAnimation(alphaAnimation);
        // Display is logged for the nested video ad rather than the outer ad.
        sendLog(mAd.getVideoAd());
        gotoMainDelayed((int) (mAd.getVideoAd().getShowInterval() * 1000));
        Stats.doSplashShowStatistics("splashad_ad_show", mAdMode.getType(), "mp4", mRealWaitTime+"");
    }



    //显示html5广告
    private void showWebAd() {
        //准备配置
        mAdVideoView.setVisibility(View.GONE);
        mAdImageView.setVisibility(View.GONE);

        // ViewStub.inflate removes the stub from its parent, so a second call would fail; the flag
        // limits it to once.
        if(!isAdWebStubInflated){
            mAdWebView = (H5AdWebView)(mAdWebViewStub.inflate().findViewById(R.id.ad_web));
        }

        mAdWebView.setBackgroundColor(0x00000000);
        mAdWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mAdWebView.setVisibility(View.VISIBLE);

        //读取广告
        mAdWebView.loadResource(mAd, mH5AdFile.getAbsolutePath(),this);

        mSplashSkipView.show().withTips(false).startCountDown((int) mAd.getVideoAd().getShowInterval());
        gotoMainDelayed((int) (mAd.getVideoAd().getShowInterval() * 1000));
        sendLog(mAd.getVideoAd());
        // H5 ads are counted under the media type "zip".
        Stats.doSplashShowStatistics("splashad_ad_show", mAdMode.getType(), "zip", mRealWaitTime+"");
    }



    /**
     * 点击广告图片，进入广告详情
     */
    private void gotoAdDetail(){

        // Deep-link launches and empty links never navigate here; otherwise the timed exit is
        // removed and mIsGotoDetail set so it cannot fire a second navigation.
        if (mAd != null && mFrom != SplashFrom.DEEP_LINK && !TextUtils.isEmpty(mAd.getLink())) {
            mUiHandler.removeMessages(MSG_GOTO_MAIN);
            mIsGotoDetail = true;
            goMainActivityAndOpenUrl(mAd.getLink());
            AdLogger.logAdClick(mAd.getMonitorClickUrls());
        }
    }

    /**
     * debug模式显示的广告信息，非debug模式不向用户展示
     */
    private void showDebugInfo() {
        // Only the test setting shows the ad mode and wait time.
        if (DictSetting.isOnTest()) {
            mDebugText.setText(mAdMode.getType() + ", wait = " + mRealWaitTime + "毫秒");
            mDebugText.setVisibility(View.VISIBLE);
        }
    }

    private void goToMainActivity(){
        // A deep link dispatches the original intent, including any data Uri from
        // goToSplashActivity, and finishes instead of opening the main screen.
        if(mFrom == SplashFrom.DEEP_LINK){
            DeepLinkManager.doDispatch(this,getIntent());
            finish();
        } else {
            goMainActivityAndOpenUrl(null);
        }
    }

    @Override
    public void openUrl(Message message){
        // A missing or empty url is ignored; otherwise the timed exit is removed and onResume
        // takes over when the user returns.
        String url = YDKMsgUtils.optString(message, "url",null);
        if(!TextUtils.isEmpty(url)){
            isOpenLink = true;
            mUiHandler.removeMessages(MSG_GOTO_MAIN);
            UrlUtils.openUrl(this, url);
        }
    }

    @Override
    public void skipAd() {
        // Page callbacks may arrive off the UI thread, so view work is posted to it, and nothing
        // is posted once the activity is finishing.
        if(!isFinishing()){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSplashSkipView.stopCountDown();
                    goToMainActivity();
                }
            });
        }
    }

    @Override
    public void changeAdProgress(Message message) {
        if(!isFinishing()){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    @Override
    public void stopAdInteract() {
        // Ends the interaction like a skip: the countdown stops and the screen leaves immediately.
        if(!isFinishing()){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSplashSkipView.stopCountDown();
                    goToMainActivity();
                }
            });
        }
    }

    @Override
    public void startAdInteract() {
        // Interaction pauses the timed exit: the countdown stops, its progress resets and the
        // pending message is removed, so no timed exit remains.
        if(!isFinishing()){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSplashSkipView.stopCountDown();
                    mSplashSkipView.resetProgress();
                    mUiHandler.removeMessages(MSG_GOTO_MAIN);
                }
            });
        }
    }


    /**
     * A static class holding a WeakReference, so pending delayed messages do not keep the activity
     * alive; the exit runs only if the activity still exists, is not finishing, and was neither
     * skipped nor sent to an ad link.
     */
    private static class UiHandler extends Handler {
        private WeakReference<DictSplashActivity> mActivityRef;

        UiHandler(DictSplashActivity activity) {
            mActivityRef = new WeakReference<DictSplashActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == MSG_GOTO_MAIN) {
                DictSplashActivity activity = mActivityRef.get();
                //如果手机点击了广告详情或者跳过都不执行后续动作
                if (activity != null && !activity.isFinishing() && !activity.mIsGotoDetail && !activity.mIsSkip) {
                        activity.goToMainActivity();
                }
            }
        }
    }

}

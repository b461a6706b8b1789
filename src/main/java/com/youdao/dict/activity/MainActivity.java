/*
 * Runs the app's main screen: a tab strip (TabHost) kept in step with a ViewPager that cannot be
 * swiped, and a toolbar that switches between a home bar, a plain titled bar and a search-input
 * bar. Six pages are added in a fixed order: five visible tabs, then a quick-query result page
 * with a zero-width tab at the last index. Tapping the search entrance, the FAB or the voice view
 * starts a chain of short view animations. The chain moves to the query page, opens the keyboard
 * and pre-runs a query, and the back arrow plays the chain in reverse. TabsAdapter reacts to tab
 * and page changes by pausing and resuming pages, switching ads, posting a tab-change event and
 * logging statistics. Each onResume handles a pending jump intent once (a URL, a tab, a push
 * message or a restored query page), and the lifecycle methods manage the draggable video, the
 * event bus, start-up timing and the double-back exit.
 */
package com.youdao.dict.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.accounts.AccountUtils;
import com.youdao.baike.fragment.BaikeFragment;
import com.youdao.common.AbTest;
import com.youdao.common.DictTimeUtil;
import com.youdao.common.StatusBarUtil;
import com.youdao.common.Utils;
import com.youdao.common.log.YLog;
import com.youdao.community.fragment.CommunityFragment;
import com.youdao.coursenaive.interfaces.NaiveEventListener;
import com.youdao.coursenaive.manager.NaiveRegister;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.ad.DictAdManager;
import com.youdao.dict.ad.InjectBottomAd;
import com.youdao.dict.ad.QueryVideoAd.GetQueryAdTask;
import com.youdao.dict.backend.ClipboardWatcher;
import com.youdao.tools.KeyboardUtils;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.SdkVersionUtils;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.controller.AdDataHandler;
import com.youdao.dict.controller.MainTabController;
import com.youdao.dict.controller.UIOperateController;
import com.youdao.dict.db.ReviewPlanDataBaseOperator;
import com.youdao.dict.env.Env;
import com.youdao.dict.env.PreferenceSetting;
import com.youdao.dict.event.FlowHomeDataEvent;
import com.youdao.dict.event.MainTabChangeEvent;
import com.youdao.dict.fragment.DictNaiveFragment;
import com.youdao.dict.fragment.FakeFragment;
import com.youdao.dict.fragment.FlowNewHomeFragment;
import com.youdao.dict.fragment.MyFragment;
import com.youdao.dict.fragment.QuickQueryWordResultFragment;
import com.youdao.dict.fragment.TranslationFragment;
import com.youdao.dict.history.QueryTransHistory;
import com.youdao.dict.ijkplayer.DraggableVideoManager;
import com.youdao.dict.ijkplayer.cache.MediaCacheManager;
import com.youdao.dict.ijkplayer.media.IjkVideoWidget;
import com.youdao.dict.player.audio.MusicManager;
import com.youdao.dict.queryserver.offline.OfflineDictManager;
import com.youdao.dict.resourcemanager.core.ResourceManager;
import com.youdao.dict.review.DictReviewTaskNotifyService;
import com.youdao.dict.review.ReviewEventNotifier;
import com.youdao.dict.statistics.DictStatistics;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.task.BackUpNoteTask;
import com.youdao.dict.task.UpdatePasswordTask;
import com.youdao.dict.updator.DictAssetsUpdator;
import com.youdao.dict.updator.YNoteBundleHelper;
import com.youdao.dict.databinding.FragmentDictResultBinding;
import com.youdao.dict.widget.CustomViewPager;
import com.youdao.dict.widget.DictQueryInputView;
import com.youdao.dict.widget.FlowHomeTab;
import com.youdao.dict.widget.pulltorefresh.SWLoadMoreListView;
import com.youdao.dict.widget.pulltorefresh.SwipeNoHorizontalRefreshLayout;
import com.youdao.mdict.db.MessageCenterStore;
import com.youdao.mdict.fragments.DiscoveryFragment;
import com.youdao.mdict.push.PushManager;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.note.statistics.BindStats;
import com.youdao.tools.DateUtils;
import com.youdao.ydbundlemanager.BundleManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends DictToolBarActivity implements IjkVideoWidget.FullscreenListener,
        DictQueryInputView.OnQueryChangedListener,
        DictQueryInputView.OnQueryRequestedListener,
        DraggableVideoManager.DraggableVideoFocusController,
        MainTabController,IQueryToolBarSupporter, IQueryCommSupporter,View.OnClickListener{

    static final int CHECK_PUSH_MSG = 13;
    static final int CHECK_PUSH_TIME = 15;

    /**
     * Intent extra key that filterIntentWithQuery reads as an int; when the value equals
     * FRAMGENT_QUERY_WORD, the query page opens with the text stored under CURRENT_QUERY.
     */
    public static final String FRAGMENT_ID = "";

    /**
     * Equals the index of the quick-query result page, which onInitControls adds as the sixth and
     * last tab. It is public and not final, so other code can reassign it.
     */
    public static int FRAMGENT_QUERY_WORD = 5;

    /**
     * Bundle keys written by onSaveInstanceState and read back once by jumpQuery; CURRENT_QUERY is
     * also read from new intents in filterIntentWithQuery.
     */
    private static final String CURRENT_PAGE = "page";
    private static final String CURRENT_QUERY = "query";

    /**
     * Read from the launch intent on a fresh start only, then passed to the home page as a
     * fragment argument in onInitControls.
     */
    public static final String GUIDE_GOTO_FOLLOW_COLUMN = "guide_goto_follow_column";

    public static final String HAS_TARGET_FEATURE = "has_target_feature";
    public static final String TARGET_FEATURE = "target_feature";

    // home fragment
    public static final int TAB_HOME = 0;
    // translate fragment
    public static final int TAB_TRANSLATE = 1;
    // course fragment
    public static final int TAB_BAIKE = 2;
    // fragment_discovery
    public static final int TAB_DISCOVERY = 3;
    // my fragment
    public static final int TAB_MY = 4;

    /**
     * onActivityResult reads RecognizerIntent.EXTRA_RESULTS only for results carrying this request
     * code and RESULT_OK.
     */
    private static final int VOICE_RECOGNITION_REQUEST_CODE = 1024;

    /**
     * Static, so it outlives single activity instances in the same process; on newer platforms it
     * counts double-back exits, and the third one resets it and kills the process.
     */
    private static int MAIN_ENTRY_COUNT = 0;

    /**
     * Static, so the start-up time log in onResume is written at most once per process even when
     * the activity is recreated.
     */
    private static boolean mHasLogStartTime = false;

    TabHost mTabHost;
    public static final String TAG = "MainActivity";
    public static final String SIMPLE_CLASS_NAME = "MainActivity";
    /**
     * Set to false by UiHandler when the course (naive) page hides the bars; onBackPressed then
     * sends back presses on that tab to the page instead of exiting.
     */
    private boolean showingTabs = true;


    SharedPreferences prefs;
    CustomViewPager mViewPager;

    TabsAdapter mTabsAdapter;
    private ReviewEventNotifier notifier;
    private FrameLayout mVideoContainer;
    /**
     * Records that the video was not maximized when fullscreen began, so leaving fullscreen
     * minimizes it again; it stays false when the video was already maximized.
     */
    private boolean mMinimumBeforeFullscreen;

    private TextView noteCountView;


    private View statusBarView;
    private ViewGroup mLl_home_page_bar;
    private View mSearchEntranceBt;
    private FrameLayout mSearchEntranceLeftContent;
    private TextView mSearchEntranceRightContent;
    private FrameLayout mCameraSearchWordBt;

    private String mGotoFollowColumnTab;

    private LinearLayout mLl_normal_page_bar;
    private TextView mIndicatorTitle;

    private LinearLayout mLl_search_word_page_bar;
    private FrameLayout mBackArrowBt;
    private DictQueryInputView mDQuery_input;

    private FrameLayout mFl_clear_all_bt;
    private FrameLayout mFl_query_cmd_bt;

    private FloatingActionButton mFab;
    private View mVoiceView;

    /**
     * Message codes that UiHandler handles; the naive-page listener below sends them.
     */
    private static final int MSG_HIDE_ACTIONBAR = 0x418;
    private static final int MSG_SHOW_ACTIONBAR = 0xbd4;

    private static final int RESUME_BOTTOM_NOT_REFRESH = 0x01;
    private static final int RESUME_BOTTOM_REFRESH = 0x02;

    /**
     * Registered through setQueryToolBarListener; it receives input changes and back, clear and
     * search clicks from the query bar. The calls that use it skip it while it is null.
     */
    private IQueryToolBarSupporter.IQueryToolBarListener mQueryToolBarListener;

    /**
     * These animations are loaded once in initAnimation; their end listeners chain the home bar to
     * the query bar and back.
     */
    private Animation homeBarExitAnimation;
    private Animation homeBarQueryEntranceExitAnimation;
    private Animation homeBarEnterAnimation;
    private Animation queryBarEnterAnimation;
    private Animation queryBarExitAnimation;

    private Animation alphaBg;
    private Animation alphaAfterHalfBg;
    private Animation alpha_before_half_exit_bg;
    private Animation alpha_after_half_exit_bg;


    private Animation homeBarQueryEntranceEnterAnimation;
    private Animation homeBarQueryEntranceContentEnterAnimation;

    /**
     * Registered through setOnCallBackFromSupporter; it receives activity results and page changes
     * from the adapter.
     */
    private IQueryCommSupporter.OnCallBackFromCommSupporter mCallBack;

    public static final String FROM_AD = "from_ad";
    public static final String FROM_GUIDE = "from_guide";
    /**
     * Both flags come from the launch intent. They suppress start-time statistics in
     * onWindowFocusChanged, and isFromGuide also skips the statistics upload in onInit.
     */
    private boolean isFromAd = false;
    private boolean isFromGuide = false;

    /**
     * Pending intent for tryJump. It is set on a fresh launch and by onNewIntent, and cleared
     * before use so each intent is handled by one onResume only.
     */
    private Intent mJumpIntent;

    /**
     * Saved state kept until jumpQuery reads it once; it is null on a fresh start.
     */
    private Bundle mSaveInstance;

    protected boolean mIsRestored = false;

    long lastCheckPushTime = 0L;

    /**
     * Hides the toolbar and the tab strip. On the course tab it also tints the status bar view, a
     * call that does nothing while statusBarView is null.
     */
    private void hideDictActionbar() {
        getToolbar().setVisibility(View.GONE);
        mTabHost.setVisibility(View.GONE);

        YLog.d(TAG, "--hideDictActionbar --- ");
        if (mLastTabType == MainActivityToolBarType.COURSE) {
            showStatusBarView(getResources().getColor(R.color.R1), 51);
        }
    }

    /**
     * Restores only the tab strip; the toolbar's visibility is left to switchToolBar, which runs
     * on each page change.
     */
    private void showDictActionbar() {
        mTabHost.setVisibility(View.VISIBLE);

        YLog.d(TAG, "--showDictActionbar --- ");
        if (mLastTabType == MainActivityToolBarType.COURSE) {
            hideStatusBarView();
        }
    }

    /**
     * Holds the activity weakly, so the home tab view does not keep a destroyed activity alive.
     */
    private static class FlowHomeTabInterceptor implements FlowHomeTab.OnClickInterceptor {

        private WeakReference<MainActivity> mRef;

        FlowHomeTabInterceptor(MainActivity activity) {
            mRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public boolean intercept() {
            MainActivity activity = mRef.get();
            if (activity != null) {
                Fragment fragment = activity.getCurrentFragment();
                if (fragment instanceof FlowNewHomeFragment) {
                    MainTabController.Operator operator = ((FlowNewHomeFragment) fragment).onMainTabClick();
                    switch (operator) {
                        case SCROLL_UP:
                            Stats.doEventStatistics("index", "index_goto_top", "click_tab");
                            break;
                        case REFRESH:
                            Stats.doEventStatistics("index", "index_update_bytab", "");
                            break;
                    }
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Chooses the toolbar for a page. HOME and Query share the home bar and the search bar, TRANS
     * and EXPLORE show the plain titled bar, and COURSE and MINE hide the toolbar.
     */
    public enum MainActivityToolBarType {
        HOME, Query, TRANS, COURSE, EXPLORE, MINE;
    }

    private MainActivityToolBarType mOldToolBarType;

    @Override
    public void onQueryChanged(CharSequence query) {

        if (!TextUtils.isEmpty(query)) {
            mFl_clear_all_bt.setVisibility(View.VISIBLE);
            mFl_query_cmd_bt.setEnabled(true);
        } else {
            mFl_clear_all_bt.setVisibility(View.GONE);
        }

        if (mQueryToolBarListener != null) {
            mQueryToolBarListener.onQueryInputTextChanged(query);
        }
    }

    /**
     * A static class with a weak reference, so messages still queued do not keep the activity
     * alive after it is destroyed.
     */
    private static class UiHandler extends Handler {

        private WeakReference<MainActivity> mActivity;

        public UiHandler(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A show request always restores the tab strip. A hide request takes effect only while
            // DictNaiveFragment exists and is visible to the user, so a late request after leaving
            // the course tab is ignored.
            if (msg.what == MSG_SHOW_ACTIONBAR) {
                MainActivity ativity = mActivity.get();
                if (ativity != null) {
                    ativity.showDictActionbar();
                    ativity.showingTabs = true;
                }
            } else if (msg.what == MSG_HIDE_ACTIONBAR) {
                MainActivity ativity = mActivity.get();
                if (ativity != null
                    && ativity.mTabsAdapter != null
                    && ativity.mTabsAdapter.getFragment(DictNaiveFragment.class) != null
                    && ativity.mTabsAdapter
                        .getFragment(DictNaiveFragment.class).getUserVisibleHint()) {
                    ativity.hideDictActionbar();
                    ativity.showingTabs = false;
                }
            }
        }

    }

    private UiHandler mUiHandler;

    @Override
    public void onQueryRequested(CharSequence query) {
        onQueryRequestCallBack(1);
    }

    @Override
    public int getLayoutId() {
        return R.layout.new_main_tabs_pager;
    }

    @Override
    protected void onReadIntent(Bundle savedInstanceState) {
        mIsRestored = savedInstanceState != null;
        mSaveInstance = savedInstanceState;
        Intent intentOpened = getIntent();
        if (savedInstanceState == null) {
            mJumpIntent = getIntent();
        }
        isFromAd = intentOpened.getBooleanExtra(FROM_AD, false);
        isFromGuide = intentOpened.getBooleanExtra(FROM_GUIDE, false);

        mUiHandler = new UiHandler(this);
        if (DictSetting.GET_BUNDLE_FROM != DictSetting.GetBundleType.LOCAL) {
            BundleManager.getInstance(this).startDownloadService();
        }
        AccountUtils.createSyncAccount(this);
        Env.agent().readAbtest();
        if (SdkVersionUtils.isTablet(this)) {
            setTheme(R.style.MyTheme);
        }
        Intent intent = getIntent();
        if (intent != null && !mIsRestored) {
            mGotoFollowColumnTab = intent.getStringExtra(GUIDE_GOTO_FOLLOW_COLUMN);
        }
    }

    protected void doAfterSetContentView(Bundle savedInstanceState) {

    }

    @Override
    protected void setupToolbar(Toolbar toolbar) {
        toolbar.setContentInsetsRelative(0, 0);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View toolbarContent = View.inflate(this, R.layout.toolbar_content_main, null);
        toolbar.addView(toolbarContent, params);

        mLl_home_page_bar = (ViewGroup) toolbarContent.findViewById(R.id.ll_home_page_bar);
        mSearchEntranceBt = toolbarContent.findViewById(R.id.ll_search_entrance_bt);
        mSearchEntranceLeftContent = (FrameLayout) toolbarContent.findViewById(R.id.fl_search_entrance_left_content);
        mSearchEntranceRightContent = (TextView) toolbarContent.findViewById(R.id.tv_search_entrance_right_content);
        mCameraSearchWordBt = (FrameLayout) toolbarContent.findViewById(R.id.fl_camera_search_word_bt);

        mLl_normal_page_bar = (LinearLayout) toolbarContent.findViewById(R.id.ll_normal_page_bar);
        mIndicatorTitle = (TextView) toolbarContent.findViewById(R.id.tv_indicator_title);

        mLl_search_word_page_bar = (LinearLayout) toolbarContent.findViewById(R.id.ll_search_word_page_bar);
        mBackArrowBt = (FrameLayout) toolbarContent.findViewById(R.id.fl_back_arrow_bt);
        mDQuery_input = (DictQueryInputView) toolbarContent.findViewById(R.id.et_search_enter);
        mFl_clear_all_bt = (FrameLayout) toolbarContent.findViewById(R.id.fl_clear_all_bt);
        mFl_query_cmd_bt = (FrameLayout) toolbarContent.findViewById(R.id.fl_search_cmd_bt);
        mFab = (FloatingActionButton) findViewById(R.id.fab);
        mFab.setOnClickListener(this);

        mVoiceView = findViewById(R.id.layout_voice);
        mVoiceView.setOnClickListener(this);

        initAnimation();
    }

    protected void setStatusBar() {
        // The course tab gets its own status bar colour, and every other tab shares one; both use
        // alpha 51 through StatusBarUtil.
        if (mLastTabType == MainActivityToolBarType.COURSE) {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.G6), 51);
        } else {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.R1), 51);
        }
    }

    public void showStatusBarView(int color, int alpha) {
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(StatusBarUtil.calculateStatusColor(color, alpha));
            statusBarView.setVisibility(View.VISIBLE);
        }
    }


    public void showStatusBarView() {
        if (statusBarView != null) {
            statusBarView.setVisibility(View.VISIBLE);
        }
    }


    public void hideStatusBarView() {
        if (statusBarView != null) {
            statusBarView.setVisibility(View.GONE);
        }
    }

    @Override
    public void changeDraggableVideoFocus(boolean hasFocus) {
        if (hasFocus) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            StatusBarUtil.setColor(this, getResources().getColor(R.color.G6), 51);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            setStatusBar();
        }
    }


    @Override
    protected void onInitControls() {

        mSearchEntranceBt.setOnClickListener(this);
        mCameraSearchWordBt.setOnClickListener(this);

        mIndicatorTitle.setOnClickListener(this);
        mBackArrowBt.setOnClickListener(this);
        mDQuery_input.setOnClickListener(this);
        mFl_clear_all_bt.setOnClickListener(this);
        mFl_query_cmd_bt.setOnClickListener(this);

        mDQuery_input.setOnQueryChangedListener(this);
        mDQuery_input.setOnQueryRequestedListener(this);


        mTabHost = (TabHost) findViewById(R.id.tabhost);
        mVideoContainer = (FrameLayout) findViewById(R.id.video_container);
        if (mTabHost != null) {
            mTabHost.setup();
        }

        mViewPager = (CustomViewPager) findViewById(R.id.pager);
        mViewPager.setPagingEnabled(false);

        mViewPager.setOffscreenPageLimit(1);
        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);

        mTabHost.getTabWidget().setShowDividers(TabWidget.SHOW_DIVIDER_NONE);

        Bundle bundle = new Bundle();
        bundle.putString(GUIDE_GOTO_FOLLOW_COLUMN, mGotoFollowColumnTab);
        addTab(FlowNewHomeFragment.class, bundle, R.drawable.tab_dict_drawable, getString(R.string.dict), MainActivityToolBarType.HOME);
        addTab(TranslationFragment.class, null, R.drawable.tab_trans_drawable, getString(R.string.translate), MainActivityToolBarType.TRANS);

        // On platforms newer than ICE_CREAM_SANDWICH_MR1 the course tab is DictNaiveFragment; on
        // older ones, AbTest picks both the fragment class and the title.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            addTab(DictNaiveFragment.class, null, R.drawable.tab_course_drawable, getString(R.string.xue), MainActivityToolBarType.COURSE);
        } else {
            addTab(AbTest.getInstance().getSecondTabByAbTest(this).fragment.getClass(), null,
                    R.drawable.tab_course_drawable, AbTest.getInstance().getSecondTabByAbTest(this).name, MainActivityToolBarType.COURSE);
        }

        addTab(DiscoveryFragment.class, null, R.drawable.tab_explore_drawable, getString(R.string.info), MainActivityToolBarType.EXPLORE);
        addTab(MyFragment.class, null, R.drawable.tab_mine_drawable, getString(R.string.my), MainActivityToolBarType.MINE);
        addTab(QuickQueryWordResultFragment.class, null, 0, null, MainActivityToolBarType.Query);
    }

    @Override
    protected void onInit() {
        new GetQueryAdTask().execute();
        setStatusBar();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        notifier = new ReviewEventNotifier(this);

        // 显示快速查词通知
        notifier.showQuickDictNotify();

        if (PreferenceSetting.getInstance().isClipboardWatcherNeedStart()) {
            ClipboardWatcher.startWatch(this);
        }

        DictStatistics.getInstance().increase(0);

        Stats.doEventStatistics("launch", "launch_app", null);
        if (Utils.isNewDay()) {
            Stats.doStatistics(Utils.getExamTypesForStatistics());
            Stats.doEventStatistics("setting", "push_recommendation_setting_value", PreferenceSetting
                    .getInstance().getBoolean("push_recommendation") ? "on" : "off");
        }

        upUseTime();
        DictApplication.getInstance().setAdPositoin(0);

        // isFirstTime presumably keys the password update on this name, so it runs only on the
        // first launch that sees the name.
        if (DictApplication.isFirstTime("update_password_v1", this)) {
            new UpdatePasswordTask(this).execute();
        }

        BackUpNoteTask task = new BackUpNoteTask(this);
        task.execute();

        if (!isFromGuide) {
            DictApplication.getInstance().tryToUploadStatistic(this);
        }

        // 允许每次打开statics检查并上传
        Stats.checkAndUpload();

        // 延时3秒检查资源是否需要更新
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ResourceManager.getInstance().checkResourceInBackground(new ResourceManager.CheckResourceCallback() {
                    @Override
                    public void onFinish() {
                    }
                });
            }
        }, 3000);
        // This needs the MyFragment tab added in onInitControls, which sets the view that
        // updateMoreTip changes.
        checkMyFragmentTip();
        DictAdManager.getInstance().fetchAdsInterval();
    }

    /**
     * Every bar animation lasts 90 ms with an accelerating interpolator. Entering: the entrance
     * exit ends by showing the search bar and starting the query-bar enter, which ends by
     * pre-running the query. Leaving: the query-bar exit ends by showing the home bar and starting
     * the home-bar enter, which ends by moving the pager back to the home page. The alpha
     * animations fade the result page's root view in or out alongside these steps.
     */
    private void initAnimation() {
        final long animTime = 90;
        AccelerateInterpolator dAInterpolator = new AccelerateInterpolator(1.0f);

        homeBarExitAnimation = AnimationUtils.loadAnimation(this,
                R.anim.home_toolbar_exit);

        homeBarQueryEntranceExitAnimation = AnimationUtils.loadAnimation(this,
                R.anim.home_toolbar_query_entrance_exit);

        queryBarEnterAnimation = AnimationUtils.loadAnimation(this,
                R.anim.query_toolbar_enter);

        homeBarExitAnimation.setDuration(animTime);
        homeBarQueryEntranceExitAnimation.setDuration(animTime);
        queryBarEnterAnimation.setDuration(animTime);

        homeBarExitAnimation.setInterpolator(dAInterpolator);
        homeBarQueryEntranceExitAnimation.setInterpolator(dAInterpolator);
        queryBarEnterAnimation.setInterpolator(dAInterpolator);

        homeBarEnterAnimation = AnimationUtils.loadAnimation(this,
                R.anim.home_toolbar_enter);

        homeBarQueryEntranceEnterAnimation = AnimationUtils.loadAnimation(this,
                R.anim.home_toolbar_query_entrance_enter);

        homeBarQueryEntranceContentEnterAnimation = AnimationUtils.loadAnimation(this,
                R.anim.home_toolbar_query_entrance_content_enter);

        queryBarExitAnimation = AnimationUtils.loadAnimation(this,
                R.anim.query_toolbar_exit);

        homeBarEnterAnimation.setDuration(animTime);
        homeBarQueryEntranceEnterAnimation.setDuration(animTime);

        homeBarQueryEntranceContentEnterAnimation.setDuration(animTime);


        queryBarExitAnimation.setDuration(animTime);

        homeBarEnterAnimation.setInterpolator(dAInterpolator);
        homeBarQueryEntranceEnterAnimation.setInterpolator(dAInterpolator);
        homeBarQueryEntranceContentEnterAnimation.setInterpolator(dAInterpolator);

        queryBarExitAnimation.setInterpolator(dAInterpolator);


        alphaBg = AnimationUtils.loadAnimation(this,
                R.anim.alpha_before_half_bg);

        alphaAfterHalfBg = AnimationUtils.loadAnimation(this,
                R.anim.alpha_after_half_bg);

        alphaBg.setDuration(animTime);
        alphaAfterHalfBg.setDuration(animTime);

        alpha_before_half_exit_bg = AnimationUtils.loadAnimation(this,
                R.anim.alpha_before_half_exit_bg);

        alpha_after_half_exit_bg = AnimationUtils.loadAnimation(this,
                R.anim.alpha_after_half_exit_bg);

        alpha_before_half_exit_bg.setDuration(animTime);
        alpha_after_half_exit_bg.setDuration(animTime);


        homeBarQueryEntranceExitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The home bar is hidden with INVISIBLE rather than GONE, so the toolbar keeps its
                // layout while the search bar appears in the same place.
                mLl_home_page_bar.setVisibility(View.INVISIBLE);
                mLl_search_word_page_bar.setVisibility(View.VISIBLE);
                mBackArrowBt.startAnimation(queryBarEnterAnimation);
                mFl_query_cmd_bt.startAnimation(queryBarEnterAnimation);

                // The input's tag decides whether to clear the text. A null or true tag clears it,
                // and onInQueryState(String) sets false so the word it just set survives. The tag
                // is reset to null afterwards, so the next plain entry clears again.
                Boolean isClearInput = (Boolean) mDQuery_input.getTag();
                QuickQueryWordResultFragment quickQueryWordResultFragment = mTabsAdapter.getFragment(QuickQueryWordResultFragment.class);
                if (mTabsAdapter != null && quickQueryWordResultFragment != null) {

                    if (isClearInput == null || isClearInput) {

                        mDQuery_input.setTextAlone("");
                        onQueryChanged("");
                        // The voice view's tag is true after the FAB or the voice view and false
                        // after the search entrance. It chooses between the speech keyboard and
                        // the normal keyboard.
                        if (mVoiceView.getTag() != null && mVoiceView.getTag() instanceof Boolean && (Boolean) mVoiceView.getTag()) {
                            quickQueryWordResultFragment.showSpeechKeyboard();
                        } else {
                            quickQueryWordResultFragment.showKeyboard();
                        }
                        mDQuery_input.setCursorVisible(true);
                    }

                    mDQuery_input.setTag(null);

                    final View rootView = quickQueryWordResultFragment.getRootView();
                    if (rootView != null)
                        rootView.startAnimation(alphaAfterHalfBg);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        queryBarEnterAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                final QuickQueryWordResultFragment quickQueryWordResultFragment = mTabsAdapter.getFragment(QuickQueryWordResultFragment.class);
                if (mTabsAdapter != null && quickQueryWordResultFragment != null) {

                    // The query is started only after the query bar finishes sliding in; the 30 ms
                    // argument goes to the result page as its delay.
                    quickQueryWordResultFragment.preExecuteQuery(30L);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        queryBarExitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLl_home_page_bar.setVisibility(View.VISIBLE);
                mLl_search_word_page_bar.setVisibility(View.INVISIBLE);
                mCameraSearchWordBt.startAnimation(homeBarEnterAnimation);
                mSearchEntranceBt.startAnimation(homeBarQueryEntranceEnterAnimation);
                mSearchEntranceLeftContent.startAnimation(homeBarQueryEntranceContentEnterAnimation);
                mSearchEntranceRightContent.startAnimation(homeBarQueryEntranceContentEnterAnimation);

                final QuickQueryWordResultFragment quickQueryWordResultFragment = mTabsAdapter.getFragment(QuickQueryWordResultFragment.class);
                if (mTabsAdapter != null && quickQueryWordResultFragment != null) {
                    final View rootView = quickQueryWordResultFragment.getRootView();
                    if (rootView != null)
                        rootView.startAnimation(alpha_after_half_exit_bg);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        homeBarEnterAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The pager leaves the query page only after the home bar is fully back, so the
                // result page stays visible during the reverse animation.
                mViewPager.setCurrentItem(TAB_HOME,false);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     *
     * 渐变
     *
     */
    private void searchEntranceEnterAnimtor() {

        // Shrinks the search entrance from 1.5 times to its normal size over 90 ms while its alpha
        // property animates down to 1.
        final long animTime = 90;

        PropertyValuesHolder propertyValuesHolderX = PropertyValuesHolder.ofFloat("scaleX", 1.5f, 1f);
        PropertyValuesHolder propertyValuesHolderY = PropertyValuesHolder.ofFloat("scaleY", 1.5f, 1f);
        PropertyValuesHolder propertyValuesHolderAlpha = PropertyValuesHolder.ofFloat("alpha", 1.3f, 1f);

        ObjectAnimator objectAnimatorEntranceBt = ObjectAnimator.ofPropertyValuesHolder(mSearchEntranceBt, propertyValuesHolderX, propertyValuesHolderY, propertyValuesHolderAlpha);
        objectAnimatorEntranceBt.setDuration(animTime);
        objectAnimatorEntranceBt.start();
    }

    /**
     * The toolbar type of the page shown last. switchToolBar compares it with the new type to
     * decide whether it sets the bars itself, and setStatusBar and the action-bar methods read it
     * for the course-tab colour.
     */
    private MainActivityToolBarType mLastTabType = MainActivityToolBarType.HOME;

    @Override
    public void onClick(View v) {
        // Each route into the query page first tags the voice view, because the entrance-exit
        // listener reads that tag to pick the keyboard: true for the FAB and the voice view, false
        // for the search entrance.
        switch (v.getId()) {

            case R.id.fab:
                mVoiceView.setTag(true);
                onInQueryState();
                Stats.doEventStatistics("dict", "dict_search_button_click", null);
                break;
            case R.id.fl_back_arrow_bt:
                onBackArrowClick();
                break;

            case R.id.fl_clear_all_bt:

                // The listener is told about the clear separately, after the text has been
                // emptied.
                mDQuery_input.setText("");
                if (mQueryToolBarListener != null) {
                    mQueryToolBarListener.onClearAllBtClick();
                }
                break;
            case R.id.fl_search_cmd_bt:
                onQueryRequestCallBack(0);
                break;
            case R.id.ll_search_entrance_bt:
                mVoiceView.setTag(false);
                onInQueryState();
                break;
            case R.id.layout_voice:
                mVoiceView.setTag(true);
                Stats.doEventStatistics("dict", "dict_search_viocetrans", null);
                onInQueryState();
                break;

            case R.id.fl_camera_search_word_bt:
                OCRFromCameraActivity.startActivity(this,OCRFromCameraActivity.Source.DICT);

                break;

            default:
                break;
        }
    }

    /**
     * Does nothing until a page registers a listener. The listener runs the query first, and then
     * any non-empty input is stored in the application as the query word.
     */
    private void onQueryRequestCallBack(int status) {

        YLog.d(TAG,"onQueryRequestCallBack -- ");

        if (mQueryToolBarListener != null) {
            mQueryToolBarListener.onQueryBtClick(status);

            if (!TextUtils.isEmpty(mDQuery_input.getText().toString())) {
                DictApplication.getInstance().setQueryWordInMemory(mDQuery_input.getText().toString());
            }


            YLog.d(TAG,"onQueryRequestCallBack -- in fact ");
        }
    }

    public void hideKeyBoard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    /**
     * The keyboard is hidden and the listener is told before the reverse animation starts. The
     * exit animations run only when the result page and its root view exist; otherwise the pager
     * stays on the query page.
     */
    private void onBackArrowClick() {

        hideKeyBoard(this,mDQuery_input);
        if (mQueryToolBarListener != null) {
            mQueryToolBarListener.onBackArrowBtClick();
        }

        final QuickQueryWordResultFragment quickQueryWordResultFragment = mTabsAdapter.getFragment(QuickQueryWordResultFragment.class);
        if (mTabsAdapter != null && quickQueryWordResultFragment != null) {
            final View rootView = quickQueryWordResultFragment.getRootView();
            if (rootView != null) {

                rootView.startAnimation(alpha_before_half_exit_bg);
                mBackArrowBt.startAnimation(queryBarExitAnimation);
                mFl_query_cmd_bt.startAnimation(queryBarExitAnimation);

            }
        }
    }

    /**
     * Switches to the query page (always the last one) at once, without a page animation. The bar
     * swap and the keyboard then follow through the entrance-exit animation listener.
     */
    private void onInQueryState() {

        mViewPager.setCurrentItem(mTabsAdapter.getCount() - 1, false);

        mCameraSearchWordBt.startAnimation(homeBarExitAnimation);
        mSearchEntranceBt.startAnimation(homeBarQueryEntranceExitAnimation);
        mSearchEntranceLeftContent.startAnimation(homeBarQueryEntranceExitAnimation);
        mSearchEntranceRightContent.startAnimation(homeBarQueryEntranceExitAnimation);
    }

    /**
     * With a word, the input's tag is set to false so the entrance-exit listener keeps the text,
     * and the query runs right away with status -1. An empty or null word behaves like
     * onInQueryState().
     */
    private void onInQueryState(String word) {

        mViewPager.setCurrentItem(mTabsAdapter.getCount() - 1, false);

        if (!TextUtils.isEmpty(word)) {
            mDQuery_input.setTag(false);
            mDQuery_input.setText(word);
            onQueryRequestCallBack(-1);
        }


        mCameraSearchWordBt.startAnimation(homeBarExitAnimation);
        mSearchEntranceBt.startAnimation(homeBarQueryEntranceExitAnimation);
        mSearchEntranceLeftContent.startAnimation(homeBarQueryEntranceExitAnimation);
        mSearchEntranceRightContent.startAnimation(homeBarQueryEntranceExitAnimation);

    }


    @Override
    public DictQueryInputView getQueryInputView() {
        return mDQuery_input;
    }


    @Override
    public boolean isSupporterRestore() {
        return mIsRestored;
    }


    @Override
    public void setQueryToolBarListener(IQueryToolBarSupporter.IQueryToolBarListener listener) {
        mQueryToolBarListener = listener;
    }

    /**
     * Moving between HOME and Query leaves the bars to the animation listeners. Only when the last
     * page had another type are the home bar and the search bar set directly; for example, going
     * from MINE to HOME shows the home bar at once. Other types show the plain bar titled with the
     * tab's name, and the toolbar is shown for TRANS and EXPLORE and hidden for COURSE and MINE.
     */
    public void switchToolBar(TabsAdapter.TabInfo tabInfo) {

        if (tabInfo.toolBarType == MainActivityToolBarType.HOME || tabInfo.toolBarType == MainActivityToolBarType.Query) {
            mLl_normal_page_bar.setVisibility(View.INVISIBLE);

            if (!(mLastTabType == MainActivityToolBarType.HOME || mLastTabType == MainActivityToolBarType.Query)) {
                mLl_home_page_bar.setVisibility(tabInfo.toolBarType == MainActivityToolBarType.HOME ? View.VISIBLE : View.INVISIBLE);
                mLl_search_word_page_bar.setVisibility(tabInfo.toolBarType == MainActivityToolBarType.Query ? View.VISIBLE : View.INVISIBLE);
            }

            getToolbar().setVisibility(View.VISIBLE);
        } else {
            mLl_normal_page_bar.setVisibility(View.VISIBLE);
            mIndicatorTitle.setText(tabInfo.tabTitle);
            mLl_search_word_page_bar.setVisibility(View.INVISIBLE);
            mLl_home_page_bar.setVisibility(View.INVISIBLE);

            if (tabInfo.toolBarType == MainActivityToolBarType.EXPLORE || tabInfo.toolBarType ==  MainActivityToolBarType.TRANS) {
                getToolbar().setVisibility(View.VISIBLE);
            }
            if (tabInfo.toolBarType == MainActivityToolBarType.COURSE || tabInfo.toolBarType ==  MainActivityToolBarType.MINE) {
                getToolbar().setVisibility(View.GONE);
            }
        }


        mLastTabType = tabInfo.toolBarType;

        YLog.d("wll", "mLastTabType = " + mLastTabType);
        setStatusBar();
    }

    protected void setStatusBarHide() {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DraggableVideoManager.getInstance().hasInit() && DraggableVideoManager.getInstance().onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        Fragment fragment = mTabsAdapter.getItem(mViewPager.getCurrentItem());
        if ((fragment instanceof FakeFragment && ((FakeFragment) fragment).getRealFragment() instanceof CommunityFragment)
                ||
                fragment instanceof FakeFragment && ((FakeFragment) fragment).getRealFragment() instanceof DictNaiveFragment) {
            ((FakeFragment) fragment).getRealFragment().onActivityResult(requestCode, resultCode, data);
        }

        if (mCallBack != null) {
            mCallBack.onActivityResultFromSupporter(requestCode, resultCode, data);
        }


        if (resultCode == RESULT_OK && requestCode == VOICE_RECOGNITION_REQUEST_CODE) {
            final ArrayList<String> voiceResults = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            if (voiceResults.size() > 1) {
                // 多个识别结果时让用户选择
                AlertDialog alert = new AlertDialog.Builder(this)
                        .setTitle(R.string.voice_recog_result)
                        .setItems(voiceResults.toArray(new CharSequence[] {}),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int item) {
                                        onInQueryState(voiceResults.get(item));
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface arg0) {
                            }
                        }).create();
                alert.show();
            } else if (voiceResults.size() == 1) {
                // 只有一个结果时直接查询
                onInQueryState(voiceResults.get(0));
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setOnCallBackFromSupporter(IQueryCommSupporter.OnCallBackFromCommSupporter callback) {
        mCallBack = callback;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && !isFromAd && !isFromGuide) {
            long hotTime = DictTimeUtil.getTimeCalculate("hot_start");

            if (DictTimeUtil.coldStartTime > 0 && hotTime > 0) {
                long coldTime = DictTimeUtil.coldStartTime + hotTime;
                if (coldTime < 50000L) {
                    Stats.doTimingStatistics("cold_start_time", coldTime);
                }

                YLog.d(this, "starting_cold: " + coldTime);
                if (DictSetting.isOnTest()) {
                    Toast.makeText(this, String.format(Locale.getDefault(), "冷启动用时：%dms  ##热启动占用时：%dms", coldTime, hotTime), Toast.LENGTH_LONG).show();
                }

            } else if (hotTime > 0) {

                if (hotTime < 30000L) {
                    Stats.doTimingStatistics("hot_start_time", hotTime);
                }

                YLog.d(this, "starting_hot: " + hotTime);
                if (DictSetting.isOnTest()) {
                    Toast.makeText(this, String.format(Locale.getDefault(), "热启动用时：%dms", hotTime), Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * The pending intent is cleared before use, so a later onResume cannot run the same jump
     * twice. A URL and push messages are handled alongside a tab jump. The saved query page is
     * restored only when no tab jump took the screen.
     */
    private void tryJump() {
        Intent intent = mJumpIntent;
        mJumpIntent = null;
        boolean jumped = false;
        if (intent != null) {
            jumpUrl(intent);

            jumped = jumpTab(intent);
            jumpPush(intent);
        }

        if (!jumped) {
            jumpQuery();
        }
    }

    /**
     * The go_to_tab extra defaults to -1, meaning no jump. Tab 0 opened from a notification or a
     * widget enters the query page and opens the keyboard 500 ms later, after the entrance
     * animation has had time to run. The translate tab runs autoTranslate. Only these two cases
     * return true.
     */
    private boolean jumpTab(Intent intent) {
        int gotoTab;

        gotoTab = intent.getIntExtra("go_to_tab", -1);

        if (gotoTab != -1) {
            mTabHost.setCurrentTab(gotoTab);
            if (gotoTab == 0) {
                boolean fromNotify = intent.getBooleanExtra("from_notify", false);
                boolean fromWidget = intent.getBooleanExtra("from_widget", false);

                if (fromNotify || fromWidget) {
                    onInQueryState();
                    mDQuery_input.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardUtils.showSoftKeyBoard(MainActivity.this, mDQuery_input);
                        }
                    }, 500);
                    return true;
                }
            } else if (gotoTab == TAB_TRANSLATE) {
                autoTranslate(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * Errors from opening the URL are printed and swallowed; tryJump does not check the result.
     */
    private boolean jumpUrl(Intent intent) {
        String gotoUrl = intent.getStringExtra("go_to_url");

        if (!TextUtils.isEmpty(gotoUrl)) {
            try {
                UrlUtils.openUrl(this, gotoUrl, null);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Runs only after a restore and consumes the saved bundle once. The work is posted so that it
     * runs after the pager has been laid out.
     */
    private void jumpQuery() {
        if (mSaveInstance != null) {
            final Bundle bundle = mSaveInstance;
            mSaveInstance = null;

            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    int page = bundle.getInt(CURRENT_PAGE, 0);
                    // Page 5 is the quick-query page. It reopens empty, or with the saved text,
                    // which runs the query again.
                    if (page == 5) {
                        String query = bundle.getString(CURRENT_QUERY);
                        if (TextUtils.isEmpty(query)) {
                            onInQueryState();
                        } else {
                            onInQueryState(query);
                        }
                    } else {
                        // Other pages are restored only while the pager still shows home, so a
                        // page chosen earlier by a tab jump is not overridden.
                        int currentPage = mViewPager.getCurrentItem();
                        if (currentPage == TAB_HOME && page != currentPage) {
                            mViewPager.setCurrentItem(page);
                        }
                    }
                }
            });
        }
    }

    private boolean jumpPush(Intent intent) {
        boolean jumpPush = false;
        if ("push_other".equals(intent.getStringExtra("push_type"))) {
            Toast.makeText(this, "客户端版本过低，不支持打开该消息，请升级", Toast.LENGTH_LONG).show();
            jumpPush = true;
        } else if ("ynote_install".equals(intent.getStringExtra("push_type"))) {
            pushInstallYNote(intent);
            jumpPush = true;
        }
        return jumpPush;
    }

    /**
     * The translation page is reached through its FakeFragment, which exists only once the pager
     * has asked for that tab. The real fragment inside may not exist yet, and then nothing
     * happens.
     */
    private void autoTranslate(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            // tell fragment to do the query
            FakeFragment fakeFragment = mTabsAdapter.fakeFragmentMap.get(TranslationFragment.class.getName());
            TranslationFragment translationFragment = (TranslationFragment) fakeFragment.getRealFragment();
            if (translationFragment != null) {
                translationFragment.autoTranslate(uri);
            }
        }
    }

    /**
     * 使用时长统计
     */
    public void upUseTime() {
        long usedTime = PreferenceUtil.getLong("useInterval", 0);
        Stats.doTimingStatistics("useInterval", usedTime);
        PreferenceUtil.putLong("useInterval", 0);
    }

    /**
     * The intent is filtered first. setIntent then makes getIntent return the new intent, and
     * mJumpIntent lets the onResume that follows run the tab and URL jumps for it. Push messages
     * are handled here and their type extra is removed, so onResume does not handle them again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        filterIntentWithQuery(intent);
        setIntent(intent);

        if ("push_other".equals(intent.getStringExtra("push_type"))) {
            Toast.makeText(this, "客户端版本过低，不支持打开该消息，请升级", Toast.LENGTH_LONG).show();
        } else if ("ynote_install".equals(getIntent().getStringExtra("push_type"))) {
            pushInstallYNote(intent);
        }
        intent.removeExtra("push_type");
        mJumpIntent = intent;
    }


    @Override
    public void filterIntentWithQuery(Intent intent){
        int page = intent.getIntExtra(FRAGMENT_ID, 0);
        YLog.d(TAG, "onNewIntent -- " + page+"timestamp = "+ System.currentTimeMillis()+", "+DateUtils.getSimpleDate(System.currentTimeMillis()));
        if (page == FRAMGENT_QUERY_WORD) {
            intent.removeExtra(FRAGMENT_ID);
            String query = intent.getStringExtra(CURRENT_QUERY);
            onInQueryState(query);
        }
    }
    @Override
    public int getSupporterType() {
        return 1;
    }

    private void pushInstallYNote(Intent intent) {
        // The url extra is used as the bundle id. The install flag is true only when
        // YNoteBundleHelper reports the pushed version as newer.
        if (intent != null) {

            YLog.d(this, "start install ynote from MainActivity");
            String pushId = intent.getStringExtra("pushid");
            String bundleId = intent.getStringExtra("url");
            String version = intent.getStringExtra("version");
            BindStats.actionInstallYnoteChecked("push", false);
            Stats.doSwPageViewStatistics(bundleId, "push", null, null, null, 0L);

            if (YNoteBundleHelper.isNewerVersion(version)) {
                YNoteBundleHelper.getInstance(this).installBundledApps(this, bundleId, true);
            } else {
                YNoteBundleHelper.getInstance(this).installBundledApps(this, bundleId, false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 取消所有广告
        DictApplication.getInstance().setAdPositoin(-1);
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {

        Stats.force();


        UIOperateController.getInstance().unRegisterListener(4);
        InjectBottomAd.destroy(this);
        if (mTabsAdapter != null && mTabsAdapter.mTimer != null) {
            mTabsAdapter.mTimer.cancel();
        }

        YLog.d(TAG, "============================= onDestroy");
        YLog.d("wll", "taskId " + "============================= onDestroy");

        super.onDestroy();

        DictAdManager.getInstance().cancelAdsInterval();
        DraggableVideoManager.destroy();
        AdDataHandler.destroy();
        if (mTabHost != null) {
            mTabHost.clearAllTabs();
        }
        if (mTabsAdapter != null) {
            mTabsAdapter.onDestroyed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        YLog.d(TAG, "========================================== onResume");

        int currentTab = mTabHost.getCurrentTab();
        DictApplication.getInstance().setAdPositoin(currentTab);

        // check review status
        if (!DictApplication.getInstance().needShowNoteReviewNotify()) {
            DictReviewTaskNotifyService.stopService(this);
        }

        if (!mHasLogStartTime && DictApplication.startTime != -1) {
            YLog.i("DictApplication", "start time = " + (System.currentTimeMillis() - DictApplication.startTime));
            mHasLogStartTime = true;
        }

        DictAssetsUpdator.getInstance().upgrade();
        if (DraggableVideoManager.getInstance().hasInit()) {
            DraggableVideoManager.getInstance().onResume();
        }

        MediaCacheManager.resumePreload();

        tryJump();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The tab index is clamped to the five visible tabs; any value outside 0 to 4 is reported
        // as the home tab.
        int pos = getCurrentTab();
        if (pos < 0 || pos > 4) {
            pos = 0;
        }
        String tabString = Util.tabPosition2tabTag(pos);
        Stats.doPageViewStatistics(tabString);
        // Both registrations here are undone in onStop, so the naive page and EventBus reach the
        // activity only while it is started.
        NaiveRegister.setNaiveEventListener(eventListener);
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(Object event) {
        if (event instanceof FlowHomeDataEvent) {
            if (!DraggableVideoManager.getInstance().hasInit()) {
                DraggableVideoManager.getInstance().init(MainActivity.this, mVideoContainer, getSupportFragmentManager());
            }
        }
    }

    @Override
    protected void onPause() {
        InjectBottomAd.cacheAD(this);
        YLog.d(TAG , "==========================================  onPause");
        super.onPause();

        DictTimeUtil.clearStartTimeCalculate();

        if (DraggableVideoManager.getInstance().hasInit()) {
            DraggableVideoManager.getInstance().onPause();
        }

        MediaCacheManager.pausePreload();
    }

    @Override
    public void onStop() {
        super.onStop();
        YLog.d(TAG, " ========================================== onStop");
        NaiveRegister.setNaiveEventListener(null);
        hideKeyBoard(this , mDQuery_input);
        EventBus.getDefault().unregister(this);
    }

    /**
     * The naive page's hide and show requests are passed through mUiHandler, so they run on the
     * handler's thread and go through its visibility check.
     */
    private NaiveEventListener eventListener = new NaiveEventListener() {


        @Override
        public void hideActionbar() {
            if (mUiHandler != null) {
                mUiHandler.sendEmptyMessage(MSG_HIDE_ACTIONBAR);
            }
        }

        @Override
        public void showActionbar() {
            if (mUiHandler != null) {
                mUiHandler.sendEmptyMessage(MSG_SHOW_ACTIONBAR);
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(CURRENT_PAGE, mViewPager.getCurrentItem());
        outState.putString(CURRENT_QUERY, mDQuery_input.getText().toString());
    }


    @Override
    public void onBackPressed() {
        // Page 5 is the quick-query page; back plays the reverse bar animation instead of leaving.
        if (mViewPager.getCurrentItem() == 5) {
            YLog.d("wll", "onBackPressed ");
            onBackArrowClick();
            return;
        }

        // While the course page has hidden the bars, the page alone handles back, and nothing
        // below runs.
        if (mViewPager.getCurrentItem() == TAB_BAIKE && !showingTabs) {
            DictNaiveFragment fragment = mTabsAdapter
                    .getFragment(DictNaiveFragment.class);
            if (fragment != null) {
                fragment.invokeDefaultOnBackPressed();
            }
            return;
        }

        boolean isHandle = false;
        if (DraggableVideoManager.getInstance().hasInit()) {
            isHandle = DraggableVideoManager.getInstance().onBackPressed();
        }

        if (isHandle) {
            return;
        }

        Fragment fragment = mTabsAdapter.getItem(mViewPager.getCurrentItem());
        if (fragment instanceof FakeFragment && ((FakeFragment) fragment).getRealFragment() instanceof TranslationFragment) {
            isHandle = ((TranslationFragment) ((FakeFragment) fragment).getRealFragment()).onBackPressed();
        } else if (fragment instanceof FakeFragment && ((FakeFragment) fragment).getRealFragment() instanceof BaikeFragment) {
            isHandle = ((BaikeFragment) ((FakeFragment) fragment).getRealFragment()).onBackPressed();
        }

        if (isHandle) {
            return;
        }

        // A second press within 3000 ms of the toast exits. On platform level 10 or lower,
        // managers are shut down, history is saved and the process is killed. Newer platforms
        // count exits: the first and second only finish, and the third resets the count to 0 and
        // kills the process. A press after more than 3000 ms shows the toast again and restarts
        // the window.
        if (System.currentTimeMillis() - lastBackPressedTime < 3000) {
            if (android.os.Build.VERSION.SDK_INT <= 10) {
                DictAssetsUpdator.getInstance().upgrade();
                OfflineDictManager.getInstance().destroy();
                ReviewPlanDataBaseOperator.getInstance().closeDataBase();
                DictApplication.getInstance().destroy();
                QueryTransHistory.getInstance().saveHistory();
                int pid = android.os.Process.myPid();
                finish();
                android.os.Process.killProcess(pid);
            } else {
                MAIN_ENTRY_COUNT++;
                if (MAIN_ENTRY_COUNT > 2) {
                    MAIN_ENTRY_COUNT = 0;
                    int pid = android.os.Process.myPid();
                    finish();

                    MusicManager.stop(this);
                    YLog.d(TAG, "Kill_process");
                    DictActivityManager.getInstance().LogAppExit();
                    android.os.Process.killProcess(pid);
                } else {
                    finish();
                    MusicManager.stop(this);
                }
            }
        } else {
            lastBackPressedTime = System.currentTimeMillis();
            Toast.makeText(this, "再按一次退出有道词典", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void finish() {
        super.finish();
        DictApplication.startTime = -1L;
    }

    /**
     * Time of the last back press that showed the exit toast; 0 until the first one.
     */
    long lastBackPressedTime;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Fragment fragment = mTabsAdapter.getItem(mViewPager.getCurrentItem());
        if (fragment instanceof FakeFragment && ((FakeFragment) fragment).getRealFragment() instanceof TranslationFragment) {
            ((TranslationFragment) ((FakeFragment) fragment).getRealFragment()).dispatchTouchEvent(ev);
        } else if (fragment instanceof FlowNewHomeFragment) {
            ((FlowNewHomeFragment) fragment).dispatchTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * This is a helper class that implements the management of tabs and all
     * details of connecting a ViewPager with associated TabHost. It relies on a
     * trick. Normally a tab host has a simple API for supplying a View or
     * Intent that each tab will show. This is not sufficient for switching
     * between pages. So instead we make the content part of the tab host 0dp
     * high (it is not shown) and the TabsAdapter supplies its own dummy view to
     * show as the tab content. It listens to changes in tabs, and takes care of
     * switch to the correct paged in the ViewPager whenever the selected tab
     * changes.
     */
    public static class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

        /**
         * The home page is created directly and cached here; every other tab is a FakeFragment,
         * cached in fakeFragmentMap under the class name.
         */
        public Fragment homeFragment;
        private final ArrayList<TabInfo> mTabInfos = new ArrayList<TabInfo>();
        private final Activity mActivity;
        private final TabHost mTabHost;
        private final ViewPager mViewPager;
        /**
         * Set by MainActivity.addTab; when it is visible, the discovery page view is logged with a
         * with_update suffix.
         */
        public View discoveryBuddleView = null;
        public Timer mTimer = null;
        /**
         * The pager page that belongs to the home tab: 0, or the query page's index while that
         * page is open. onTabChanged moves back to it when the home tab is selected.
         */
        private int realPositionInHomeTab = 0;
        private Map<String, FakeFragment> fakeFragmentMap;
        /**
         * Last page other than the query page that was selected. It pairs pause and resume calls,
         * so home and discovery are paused on leaving and resumed on returning.
         */
        public int trueLastPosition = 0;

        /**
         * tag is the fragment class name and is used as both the tab spec tag and the fragment
         * cache key; toolBarType picks the toolbar in switchToolBar.
         */
        public static final class TabInfo {
            public View tabItemView;
            public final String tag;
            public final Class<?> clss;
            public final Bundle args;
            public final int resId4Icon;
            public final String tabTitle;
            MainActivityToolBarType toolBarType;

            public TabInfo(String _tag, Class<?> _class, Bundle _args,
                           int _resId4Icon, String _tabTitle, MainActivityToolBarType toolBarType) {
                tag = _tag;
                clss = _class;
                args = _args;
                resId4Icon = _resId4Icon;
                tabTitle = _tabTitle;
                this.toolBarType = toolBarType;
            }

            /**
             * Inflated once and then reused. A full indicator needs both an icon and a title;
             * otherwise the tab gets a zero-width view, which is how the query page's tab stays
             * hidden.
             */
            public View getTabItemView() {
                if (tabItemView == null) {
                    if (resId4Icon != 0 && !TextUtils.isEmpty(tabTitle)) {
                        tabItemView = View.inflate(Env.context(), R.layout.new_home_tab_notes_indicator, null);
                        TextView tabPic = (TextView) (tabItemView.findViewById(R.id.tv_tab_drawable));
                        TextView tabText = (TextView) (tabItemView.findViewById(R.id.tv_tab_text));

                        tabPic.setBackgroundResource(resId4Icon);
                        tabText.setText(tabTitle);

                    } else {
                        // 无用indicator
                        tabItemView = View.inflate(Env.context(), R.layout.new_home_tab_notes_indicator, null);
                        tabItemView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
                return tabItemView;
            }
        }

        static class DummyTabFactory implements TabHost.TabContentFactory {
            private final Context mContext;

            public DummyTabFactory(Context context) {
                mContext = context;
            }

            @Override
            public View createTabContent(String tag) {
                View v = new View(mContext);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        }

        /**
         * Becomes the pager's adapter and the listener of both the pager and the tab host, so a
         * change on either side drives the other.
         */
        public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
            super(activity.getSupportFragmentManager());
            mActivity = activity;
            mTabHost = tabHost;
            mViewPager = pager;
            mViewPager.setAdapter(this);
            mViewPager.setOnPageChangeListener(this);
            mTabHost.setOnTabChangedListener(this);
        }

        /**
         * Tab specs and TabInfos are appended in the same order, so a tab index always equals the
         * pager index of its page. The pager is notified after each add.
         */
        public void addTab(TabInfo tabInfo) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tabInfo.tag).setIndicator(tabInfo.getTabItemView());
            tabSpec.setContent(new DummyTabFactory(mActivity));
            mTabHost.addTab(tabSpec);
            if (tabInfo.resId4Icon != 0 && TextUtils.isEmpty(tabInfo.tabTitle)) {

            }
            mTabInfos.add(tabInfo);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mTabInfos.size();
        }

        @Override
        public Fragment getItem(int position) {
            TabInfo info = mTabInfos.get(position);
            Fragment fragment;
            if (FlowNewHomeFragment.class.getName().equals(info.tag)) {
                if (homeFragment == null) {
                    homeFragment = new FlowNewHomeFragment();
                    homeFragment.setArguments(info.args);
                }
                fragment = homeFragment;
            } else {
                if (fakeFragmentMap == null) {
                    fakeFragmentMap = new HashMap<String, FakeFragment>();
                }


                FakeFragment mFakeFragment = fakeFragmentMap.get(info.tag);
                if (mFakeFragment == null) {
                    mFakeFragment = FakeFragment.newInstance(info.tag);
                    fakeFragmentMap.put(info.tag, mFakeFragment);

                }
                fragment = mFakeFragment;
            }
            return fragment;
        }

        @SuppressWarnings("unchecked")
        private <T> T getFragment(Class<T> clazz) {
            T fragment = null;
            if (clazz.getName().equals(FlowNewHomeFragment.class.getName())) {
                try {
                    fragment = (T) homeFragment;
                } catch (Throwable e) {
                }
            } else if (fakeFragmentMap != null && fakeFragmentMap.get(clazz.getName()) != null) {
                try {
                    fragment = (T) fakeFragmentMap.get(clazz.getName()).getRealFragment();
                } catch (Throwable e) {
                }
            }
            return fragment;
        }

        @Override
        public void onTabChanged(String tabId) {
            try {
                int lastPosition = mViewPager.getCurrentItem();
                int position = mTabHost.getCurrentTab();

                YLog.d("wll", "onTabChanged = " + tabId + ", position = " + position);

                if (position == 0) {
                    mViewPager.setCurrentItem(realPositionInHomeTab, false);
                } else {
                    mViewPager.setCurrentItem(position, false);
                }
                switchAnim(lastPosition, position);
                // 切换tab隐藏软键盘
                InputMethodManager imm = (InputMethodManager) mActivity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mTabHost.getApplicationWindowToken(), 0);

                TranslationFragment translationFragment = getFragment(TranslationFragment.class);
                if (translationFragment != null) {
                    translationFragment.clearSelection();
                    translationFragment.finishActionMode();
                }


                TabInfo info = mTabInfos.get(position);

                MyFragment myFragment = getFragment(MyFragment.class);
                if (MyFragment.class.getName().equals(info.tag)
                        && myFragment != null) {
                    myFragment.onTab();
                }

                if (homeFragment instanceof FlowNewHomeFragment) {
                    ((FlowNewHomeFragment) homeFragment).onTab(tabId);
                }
            } catch (Exception exception) {

            }

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            YLog.i("wll", "position = " + position + ",positionOffset = " + positionOffset);
        }

        public void onDestroyed() {
            if (mTabInfos != null) {
                mTabInfos.clear();
                notifyDataSetChanged();
            }
        }

        @Override
        public void onPageSelected(int position) {
            mViewPager.setOffscreenPageLimit(6);

            YLog.d("wll", "onPageSelected = " + position);

            MainTabChangeEvent event = new MainTabChangeEvent();
            event.position = position;
            EventBus.getDefault().post(event);

            ((MainActivity) mActivity).mFab.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

            if (((MainActivity) mActivity).mCallBack != null) {
                TabInfo info = mTabInfos.get(position);
                if (info != null)
                    ((MainActivity) mActivity).mCallBack.onPageChanged(position, getCount(), info.clss);
            }

            // The query page keeps the home tab selected in the strip and switches the toolbar to
            // the Query type; the lifecycle calls and statistics below are skipped for it.
            if (position == getCount() - 1) {
                realPositionInHomeTab = position;

                mTabHost.setCurrentTab(TAB_HOME);
                ((MainActivity) mActivity).switchToolBar(mTabInfos.get(position));

            } else {
                if (position == 0) {
                    realPositionInHomeTab = position;
                }
                int lastPosition = mTabHost.getCurrentTab();


                DiscoveryFragment discoveryFragment = getFragment(DiscoveryFragment.class);
                DictNaiveFragment rnFragment = getFragment(DictNaiveFragment.class);

                try {
                    if (trueLastPosition == TAB_HOME && position != TAB_HOME && homeFragment != null) {
                        homeFragment.onPause();
                    } else if (trueLastPosition != TAB_HOME && position == TAB_HOME && homeFragment != null) {
                        homeFragment.onResume();
                    }

                    if (trueLastPosition == TAB_DISCOVERY && position != TAB_DISCOVERY && discoveryFragment != null) {
                        discoveryFragment.onPause();
                    } else if (trueLastPosition != TAB_DISCOVERY && position == TAB_DISCOVERY && discoveryFragment != null) {
                        FakeFragment fakeFragment = fakeFragmentMap.get(DiscoveryFragment.class.getName());
                        if (fakeFragment != null) {
                            fakeFragment.setUserVisibleHint(true);
                        }
                        discoveryFragment.onResume();
                    }

                    if (position == TAB_BAIKE && trueLastPosition != TAB_BAIKE && rnFragment != null) {
                        FakeFragment fakeFragment = fakeFragmentMap.get(DictNaiveFragment.class.getName());
                        if (fakeFragment != null) {
                            fakeFragment.setUserVisibleHint(true);
                        }
                        rnFragment.sendPageSelectedEvent();
                    }
                } catch (Exception e) {
                    YLog.e(TAG, "exception occurred", e);
                }

                trueLastPosition = position;

                if (mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).setupAdBanner();
                }


                // Descendant focus is blocked while the tab is selected, so the tab widget does
                // not take focus, and then the old setting is restored. Selecting the same index
                // in onTabChanged finds the pager already on that page.
                TabWidget widget = mTabHost.getTabWidget();
                int oldFocusability = widget.getDescendantFocusability();
                widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                mTabHost.setCurrentTab(position);
                widget.setDescendantFocusability(oldFocusability);
                switchAnim(lastPosition, position);

                DictApplication.getInstance().setAdPositoin(position);
                String tabString = Util.tabPosition2tabTag(position);

                if (tabString.equals("tab_explore")) {
                    if (discoveryBuddleView != null && discoveryBuddleView.getVisibility() == View.VISIBLE) {
                        Stats.doPageViewStatistics(tabString + "with_update");
                    } else {
                        Stats.doPageViewStatistics(tabString);
                    }
                } else {
                    Stats.doPageViewStatistics(tabString);
                }

                ((MainActivity) mActivity).switchToolBar(mTabInfos.get(mTabHost.getCurrentTab()));
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        private void switchAnim(int lastPositon, int newPosition) {
        }
    }


    /**
     * Reads the message-center flag and shows or hides the mine tab's tip.
     */
    private void checkMyFragmentTip() {
        updateMoreTip(MessageCenterStore.getInstance().getMessageTag().isShowFragmentTip());
    }

    /** Brings the tab tips up to date after the notes changed (deleted, synced, logged out). */
    public void updateTabs() {
        checkMyFragmentTip();
    }

    /**
     * The tip view is set when the MyFragment tab is added, so this must not run before that tab
     * exists.
     */
    public void updateMoreTip(boolean isShow) {
        mMoreTabTipView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    //update 词典频道tab 红点显示
    public void updateDiscoveryTip(boolean isShow) {
        mDiscoveryTipView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private View mMoreTabTipView;
    private TextView mMoreTabCountView;

    private TextView mDiscoveryTipView;

    /**
     * Builds a TabInfo keyed by the class name and appends it, then wires the indicator: the
     * discovery badge is shared with the adapter, the mine tab's count and tip start hidden, and
     * the home indicator gets the click interceptor only when it is a FlowHomeTab.
     */
    public void addTab(Class<?> clss, Bundle args, int resId4Icon,
                       String tabTitle, MainActivityToolBarType toolBarType) {
        TabsAdapter.TabInfo tabInfo = new TabsAdapter.TabInfo(clss.getName(),
                clss, args, resId4Icon, tabTitle, toolBarType);
        mTabsAdapter.addTab(tabInfo);

        if (clss.equals(DiscoveryFragment.class)) {
            View tabItemView = tabInfo.getTabItemView();
            mDiscoveryTipView = (TextView) tabItemView.findViewById(R.id.info_count);
            mTabsAdapter.discoveryBuddleView = mDiscoveryTipView;
        } else if (clss.equals(MyFragment.class)) {
            View tabItemView = tabInfo.getTabItemView();
            mMoreTabCountView = (TextView) tabItemView
                    .findViewById(R.id.tip_count);
            mMoreTabTipView = tabItemView.findViewById(R.id.info_count);

            mMoreTabCountView.setVisibility(View.GONE);
            mMoreTabTipView.setVisibility(View.GONE);
        }
        /* 信息流首页 tab 点击拦截 */
        else if (clss.equals(FlowNewHomeFragment.class)) {
            View tabItemView = tabInfo.getTabItemView();
            if (tabItemView instanceof FlowHomeTab) {
                ((FlowHomeTab) tabItemView)
                        .setOnClickInterceptor(new FlowHomeTabInterceptor(this));
            }
        }
    }

    @Override
    public MainTabController.Operator onMainTabClick() {
        MainTabController.Operator operator;
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof MainTabController)
            operator = ((MainTabController) fragment).onMainTabClick();
        else
            operator = MainTabController.Operator.NULL;
        return operator;
    }

    /**
     * This is the tab host's index, not the pager's: while the query page is open, it still reads
     * 0.
     */
    public int getCurrentTab() {
        return mTabHost.getCurrentTab();
    }

    /**
     * Looks the page up by tab index, so while the query page is open it returns the home page.
     */
    public Fragment getCurrentFragment() {
        int pos = getCurrentTab();
        return mTabsAdapter != null ? mTabsAdapter.getItem(pos) : null;
    }

    /**
     * The banner is hidden only on page 4, the mine tab, and shown on every other page. The result
     * is also passed to InjectBottomAd for a refresh; without a pager, the method returns false
     * and changes nothing.
     */
    public boolean setupAdBanner() {
        if (mViewPager == null)
            return false;
        else {
            boolean showAd = true;
            if (mViewPager.getCurrentItem() == 0) {
                if (mTabsAdapter != null && mTabsAdapter.homeFragment != null) {
                }
            } else if (4 == mViewPager
                    .getCurrentItem()) {
                showAd = false;
            } else {
                showAd = true;
            }
            View adBannerPlaceHolder = InjectBottomAd.getBannerView(true);

            // change UI
            if (showAd) {
                if (adBannerPlaceHolder != null) {
                    adBannerPlaceHolder.setVisibility(View.VISIBLE);
                }
                InjectBottomAd.setShowAd();

            } else {
                if (adBannerPlaceHolder != null) {
                    adBannerPlaceHolder.setVisibility(View.GONE);
                }
                InjectBottomAd.setNotShowAd();
            }
            InjectBottomAd.refreshBottomAD(this, showAd);
            return showAd;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PushManager.getInstance().onMainActivityRestart();
    }


    @Override
    protected boolean autoRefreshAd() {
        return false;
    }

    @Override
    public void toggleFullscreen(boolean on) {
        if (DraggableVideoManager.getInstance().hasInit()) {
            if (on) {
                mMinimumBeforeFullscreen = !DraggableVideoManager.getInstance().isMaximized();
                if (mMinimumBeforeFullscreen) {
                    DraggableVideoManager.getInstance().maximize();
                }
            } else {
                if (mMinimumBeforeFullscreen) {
                    DraggableVideoManager.getInstance().minimize();
                    mMinimumBeforeFullscreen = false;
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (StatusBarUtil.hasStatusBarView(this)) {
            // A fullscreen window drops the status bar view. Otherwise the video focus is
            // recomputed: it counts as focused only when the video is both showing and maximized.
            boolean fullScreen = (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
            if (fullScreen) {
                StatusBarUtil.removeStatusBarView(this);
            } else if (DraggableVideoManager.getInstance().hasInit()) {
                changeDraggableVideoFocus(
                        DraggableVideoManager.getInstance().isShowing()
                                && DraggableVideoManager.getInstance().isMaximized());
            }
        }
    }

    /** @return the height of the system status bar in pixels, 0 when the system does not say */
    public static int getStatusBarHeight() {
        return StatusBarUtil.getStatusBarHeight(Env.context());
    }

    /**
     * Ties a page's scrolling views to the main screen: while the home list or the home pager
     * moves, the query button (FAB) of the home tab steps aside, and it comes back when they
     * stop. The refresh layout and the result page's binding need nothing from the main screen.
     * Does nothing for other host activities.
     */
    public static void setupListener(Fragment fragment, CustomViewPager viewPager, SWLoadMoreListView listView,
                                     SwipeNoHorizontalRefreshLayout refreshLayout, FragmentDictResultBinding binding) {
        if (!(fragment.getActivity() instanceof MainActivity)) {
            return;
        }
        // The listeners are attached to the page's views, which may outlive the activity, so they
        // hold it weakly; once it is collected, showHomeFab does nothing.
        final WeakReference<MainActivity> ref = new WeakReference<MainActivity>((MainActivity) fragment.getActivity());
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    // Only the idle state shows the FAB; dragging or settling hides it.
                    showHomeFab(ref.get(), state == ViewPager.SCROLL_STATE_IDLE);
                }
            });
        }
        if (listView != null) {
            listView.setOnListViewScrollListener(new SWLoadMoreListView.OnListViewScrollListener() {
                @Override
                public void onScrollChanged(int l, int t, int oldl, int oldt) {
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    showHomeFab(ref.get(), scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }
    }

    /** The FAB shows on the home tab only (see onPageSelected), so other tabs are left alone. */
    private static void showHomeFab(MainActivity activity, boolean show) {
        if (activity != null && activity.mFab != null && activity.mViewPager.getCurrentItem() == TAB_HOME) {
            activity.mFab.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The query bar takes the grey of the language strip while the result page shows the strip,
     * as DictQueryActivity's bar does.
     */
    public static void updateLanguageTabShow(Fragment fragment, boolean isShow) {
        if (fragment.getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) fragment.getActivity();
            // The search bar exists only after setupToolbar, so the colour is skipped before that.
            if (activity.mLl_search_word_page_bar != null) {
                activity.mLl_search_word_page_bar.setBackgroundColor(
                        isShow ? Color.parseColor("#FFFAFAFA") : Color.parseColor("#FFFFFFFF"));
            }
        }
    }

    /** A list page that slides its rows in from the left or the right as the user pages. */
    public interface LayoutAnimable {
        void slideLeftAnim();

        void slideRightAnim();
    }

}

/*
 * Shows one word list: a collapsing header with the list's title, creator, avatar and collect
 * star, plus a pager with an all-words page and a marked-words page whose tab titles carry counts.
 * The list comes from the launching intent as a serialized Vocabulary, a bare name, or a
 * `dictname` query in the data Uri. The fragments load the words and report back through
 * onSuccess, which refreshes the header and counts and raises isNeedToUpdate; setPrimaryItem then
 * reloads the current page with the bottom bar's order and definition settings. Collecting, login
 * and deletion go through one shared two-button dialog whose mType decides what its buttons do.
 * Background tasks hold the activity weakly and write their results back into its fields, and
 * EventBus delivery runs from onInit until onDestroy.
 */
package com.youdao.vocabulary.ui;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.youdao.common.Utils;
import com.youdao.common.network.NetworkTasks;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.DictToast;
import com.youdao.dict.widget.EllipsizingTextView;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.mdict.share.ShareActivity;
import com.youdao.mdict.share.ShareType;
import com.youdao.mdict.widgets.CircleImageView;
import com.youdao.vocabulary.datacenter.VocabConstant;
import com.youdao.vocabulary.datacenter.VocabFlagSynManager;
import com.youdao.vocabulary.datacenter.VocabularyDataManager;
import com.youdao.vocabulary.event.VocabFinishFlagSynEvent;
import com.youdao.vocabulary.event.VocabFlagCountUpadateEvent;
import com.youdao.vocabulary.event.VocabUpdateEvent;
import com.youdao.vocabulary.fragment.VocabFlagFragment;
import com.youdao.vocabulary.fragment.VocabHomePagerAdapter;
import com.youdao.vocabulary.fragment.VocabViewFragment;
import com.youdao.vocabulary.model.Vocabulary;
import com.youdao.vocabulary.tasks.DeleteVocabTask;
import com.youdao.vocabulary.widget.CenteredImageSpan;
import com.youdao.vocabulary.widget.FlingBehavior;
import com.youdao.vocabulary.widget.VocabViewBottomBar;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the page fragments' load callback, the click handler for header, dialog and overlay
 * views, the bottom bar's listener, and the pager adapter's primary-item listener.
 */
public class VocabularyListActivity extends DictToolBarActivity implements VocabViewFragment.VocabViewListener,
        View.OnClickListener, VocabViewBottomBar.VocabBottomBarClickListener,VocabHomePagerAdapter.SetPrimaryItemListener {

    /**
     * Intent extra for the page to open first; none of the start helpers here set it, so it reads
     * as 0 (all words) unless another caller adds it.
     */
    private static final String SELECT_PAGE_KEY = "select_page_key";

    /**
     * Extra that carries only the list's name; onReadIntent uses it when no serialized "info"
     * Vocabulary is present.
     */
    public static final String INFO_ID = "dict_name";
    public static final String SOURCE = "SOURCE";

    /**
     * Bundle keys written by onSaveInstanceState; only the app bar state is read back in
     * onRestoreInstanceState.
     */
    private static final String APP_BAR_LAYOUT_STATE = "app_bar_state";
    private static final String IS_SHOW_KEY = "isShow";
    private static final String ORDER_KEY = "order";

    /**
     * Request codes matched in onActivityResult; the share screen's result is matched there by a
     * separate literal code.
     */
    private static final int REQUEST_LOGIN = 1;
    private static final int REQUEST_VOCAB_INFO = 2;


    private Parcelable mLayoutManagerState;

    @ViewId(R.id.appbar)
    private AppBarLayout mAppBarLayout;

    @ViewId(R.id.toolbar_separator)
    private View mToolbarSep;

    @ViewId(R.id.vocabulary_collect)
    private ImageButton mCollectView;

    @ViewId(R.id.vocabulary_list_title)
    private EllipsizingTextView mListTitle;

    @ViewId(R.id.vocabulary_list_creator_layout)
    private View mCreatorLayout;

    @ViewId(R.id.vocabulary_list_creator)
    private TextView mCreator;

    @ViewId(R.id.vocabulary_icon)
    private ImageView mShowInfoView;

    @ViewId(R.id.vocabulary_more)
    private View mMoreView;

    @ViewId(R.id.creater_photo)
    private CircleImageView mAvatar;

    @ViewId(R.id.coordinator_layout)
    private CoordinatorLayout mCoordinatorLayout;

    @ViewId(R.id.bottom_divider)
    private View mBottomDivider;

    @ViewId(R.id.bottom_bar)
    private VocabViewBottomBar mBottomBar;

    @ViewId(R.id.view_vocab_pager)
    private ViewPager mViewPager;

    @ViewId(R.id.view_vocab_tabs)
    private TabLayout mTabLayout;

    @ViewId(R.id.collapsing_toolbar)
    private CollapsingToolbarLayout mCollapsingToolbar;

    /**
     * List name taken from the INFO_ID extra or from the data Uri's query; null when a full
     * Vocabulary was passed.
     */
    private String mInfoId;

    /**
     * Mirrors the star icon's state; CollectTask sends this value to the server, so it is the
     * input that decides whether a tap adds or removes the list.
     */
    private boolean mIsChecked = false;

    /**
     * Makes the show statistic fire at most once per activity instance, even though updateInfoUI
     * runs several times.
     */
    private boolean hasLogShow = false;

    /**
     * Becomes true when onRestoreInstanceState receives a non-null bundle.
     */
    private boolean mIsFromRestore = false;

    /**
     * Default sort order, the same 2 that onSaveInstanceState falls back to when there is no
     * all-words fragment.
     */
    private int mOrder = 2;

    private boolean mIsShow = true;

    /**
     * Guards addFloatView against a second add; cleared again by hideFloatView.
     */
    private boolean mIsAdded = false;

    /**
     * Tracks whether the tab strip has been animated to its filled colour, so the many offset
     * callbacks start one animation per transition instead of one per callback.
     */
    private boolean mIsTabShowScrim = false;

    /**
     * Lets only the first onPreTask show the full loading view.
     */
    private boolean isFirstIn = true;

    /**
     * Set when loaded data or the marked count changes; setPrimaryItem reads it to decide on a
     * reload and then clears it.
     */
    private boolean isNeedToUpdate = false;

    private VocabViewFragment mViewAllFragment;

    private VocabFlagFragment mViewFlagFragment;

    /**
     * One-time guidance overlay, inflated lazily and attached to the window's decor view.
     */
    private View mFloatView;

    /**
     * Non-null while a collect request runs; initCollectTask skips starting another, and the task
     * resets this field when it finishes.
     */
    private CollectTask mCollectTask;

    /**
     * Non-null while the post-login info request runs; onActivityResult will not start a second
     * one.
     */
    private UpdateInfoTask mUpdateInfoTask;

    /**
     * Current delete task; deleteVocab cancels any previous one before starting a new one.
     */
    private DeleteVocabTask mDeleteTask;

    public static final String IS_BACK_TO_HOME_VOCAB = "isBackToHomeVocab";
    /**
     * When true, back opens the home word-list screen before this screen closes.
     */
    private boolean isBackToHomeVocab;

    /**
     * Query parameter name read from a data Uri to find the list's name.
     */
    public static final String WEB_QUERY_PARAM = "dictname";

    /**
     * Starts the screen with a complete Vocabulary, so the header can show title and creator
     * before any loading; the source extra is added only when non-empty, so the receiver reads
     * null otherwise.
     */
    public static void startVocabularyListActivity(@NonNull Context context, @NonNull Vocabulary info, String source) {
        Intent intent = new Intent(context, VocabularyListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", info);

        if (!TextUtils.isEmpty(source)) {
            intent.putExtra(SOURCE,source);
        }

        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Same as the Context variant, but launched through the fragment's startActivity and built
     * with its host activity as the context.
     */
    public static void startVocabularyListActivity(@NonNull Fragment context, @NonNull Vocabulary info, String source) {
        Intent intent = new Intent(context.getActivity(), VocabularyListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", info);

        if (!TextUtils.isEmpty(source)) {
            intent.putExtra(SOURCE,source);
        }

        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    /**
     * Opens a list by name without the back-to-home behaviour.
     */
    public static void startVocabularyListActivityById(@NonNull Context context, @NonNull String id, String source) {
        startVocabularyListActivityById(context, id, source, false);
    }

    /**
     * Passes only the name, so onReadIntent builds a bare Vocabulary with just that name and the
     * header stays mostly empty until the first load succeeds.
     */
    public static void startVocabularyListActivityById(@NonNull Context context, @NonNull String id, String source, boolean isBackToHomeVocab) {
        Intent intent = new Intent(context, VocabularyListActivity.class);

        if (!TextUtils.isEmpty(source)) {
            intent.putExtra(SOURCE,source);
        }

        intent.putExtra(INFO_ID, id);
        intent.putExtra(IS_BACK_TO_HOME_VOCAB, isBackToHomeVocab);
        context.startActivity(intent);
    }

    /**
     * The list currently shown; replaced by onSuccess, CollectTask and UpdateInfoTask with
     * whatever the server returned.
     */
    private Vocabulary mCurrentVocabulary;

    /**
     * Statistics source tag from the intent; parseSource rewrites it just before the show
     * statistic is logged.
     */
    private String mSource;

    /**
     * Current pager page: first read from the intent, then updated by the page-change listener.
     */
    private int mSelectPage;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast requires the layout to give the app bar a FlingBehavior; any other behaviour
        // would throw ClassCastException here and in restore.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
        FlingBehavior behavior = (FlingBehavior) layoutParams.getBehavior();
        Parcelable appBarState = behavior.onSaveInstanceState(mCoordinatorLayout, mAppBarLayout);

        boolean isShow = mViewAllFragment == null || mViewAllFragment.getDefinitionState();
        int order = mViewAllFragment == null ? 2 : mViewAllFragment.getOrder();

        outState.putBoolean(IS_SHOW_KEY, isShow);
        outState.putInt(ORDER_KEY, order);
        outState.putParcelable(APP_BAR_LAYOUT_STATE, appBarState);

        outState.putInt(ALL_VOCAB_TITLE_COUNT, mAllTitleCount);
        outState.putInt(FLAG_VOCAB_TITLE_COUNT, mFlagTitleCount);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            Parcelable appBarState = savedInstanceState.getParcelable(APP_BAR_LAYOUT_STATE);

            if (appBarState != null) {
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
                FlingBehavior behavior = (FlingBehavior) layoutParams.getBehavior();

                behavior.onRestoreInstanceState(mCoordinatorLayout, mAppBarLayout, appBarState);
            }

            // 标志位，判断是不是从内存恢复
            mIsFromRestore = true;
        }
    }

    @Override
    protected void onReadIntent(Bundle savedInstanceState) {
        Intent intent = getIntent();

        if (intent != null) {
            mCurrentVocabulary = (Vocabulary) intent.getSerializableExtra("info");
            mInfoId = intent.getStringExtra(INFO_ID);
            mSelectPage = intent.getIntExtra(SELECT_PAGE_KEY, 0);
            mSource = intent.getStringExtra(SOURCE);

            isBackToHomeVocab = intent.getBooleanExtra(IS_BACK_TO_HOME_VOCAB, false);

            // Example: a start by id "abc" arrives with no "info", so a new Vocabulary gets name
            // "abc" and an empty title until the fragment's load fills it in.
            if (mCurrentVocabulary == null) {
                mCurrentVocabulary = new Vocabulary();

                if (mInfoId != null) {
                    mCurrentVocabulary.setName(mInfoId);
                } else {
                    getUriDataFromIntent(intent);
                }
            }

            // Counts are restored here, before onInitControls, so setupViewPager formats the tab
            // titles with the saved numbers instead of 0.
            if (savedInstanceState != null) {
                //从内存中恢复数据
                mAllTitleCount = savedInstanceState.getInt(ALL_VOCAB_TITLE_COUNT, 0);
                mFlagTitleCount = savedInstanceState.getInt(FLAG_VOCAB_TITLE_COUNT, 0);
            }
        }
    }

    /**
     * Example: a data Uri with query `dictname=xyz` gives name "xyz"; a missing Uri, a missing
     * parameter or an empty value shows an error toast and finishes the activity.
     */
    private void getUriDataFromIntent(Intent intent) {
        String dictId = null;

        Uri uri = intent.getData();

        if (uri != null) {
            dictId = uri.getQueryParameter(WEB_QUERY_PARAM);
        }

        if (!TextUtils.isEmpty(dictId)) {
            mInfoId = dictId;
            mCurrentVocabulary.setName(mInfoId);

        } else {
            DictToast.show(getApplicationContext(), "出错了。");
            // finish() only schedules the close, so the remaining setup still runs with a
            // Vocabulary that has no name.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (isBackToHomeVocab) {
            VocabHomeListActivity.gotoVocabHomeListctivity(this);
            finish();
        }
        super.onBackPressed();
    }

    @Override
    protected void onInitControls() {
        updateInfoUI();
        if (mViewPager != null) {
            setupViewPager();
        }

        mCreatorLayout.setOnClickListener(this);
        mShowInfoView.setOnClickListener(this);
        mBottomBar.setVocabBottomBarClickListener(this);

        //去请求当前查询出来的生词本是否有未（标记，取消状态）同步过的生词
        doSynFlagAction();
    }

    /**
     * Runs only for a logged-in user; any exception from starting the sync is shown as a toast
     * instead of crashing, and completion comes back as VocabFinishFlagSynEvent.
     */
    private void doSynFlagAction() {
        final String userid = User.getInstance().getUserid();
        if (!TextUtils.isEmpty(userid)) {
            try {
                VocabFlagSynManager.getInstance(this).startSynFlagTask(mCurrentVocabulary.getName());
            }catch (Exception e){
                DictToast.show(this,getString(R.string.vocab_flag_syn_tips));
            }
        }
    }

    /**
     * Page 0 is all words and page 1 is marked words, matching the indexes used by
     * updateTablayoutTitle; titles start from mAllTitleCount and mFlagTitleCount, which are 0
     * unless restored.
     */
    private void setupViewPager() {
        VocabHomePagerAdapter adapter = new VocabHomePagerAdapter(getSupportFragmentManager());

        adapter.setPrimaryItemListener(this);

        if (mViewFlagFragment == null){
            mViewAllFragment = VocabViewFragment.newInstance(mCurrentVocabulary, mSource);
        }

        if (mViewFlagFragment == null){
            mViewFlagFragment = VocabFlagFragment.newInstance(mCurrentVocabulary);
        }

        adapter.addFragment(mViewAllFragment, String.format(Util.getString(R.string.vocabulary_view_all_tip), mAllTitleCount));
        adapter.addFragment(mViewFlagFragment, String.format(Util.getString(R.string.vocabulary_view_mark_tip), mFlagTitleCount));

        mViewPager.setAdapter(adapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mSelectPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Posted to the tab layout's queue so the tabs are built from the adapter's titles after
        // the current layout pass, not during setup.
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                mTabLayout.setupWithViewPager(mViewPager);
            }
        });

        // Jumps without animation to the page from the intent or from the page listener.
        mViewPager.setCurrentItem(mSelectPage, false);
    }

    /**
     * Redraws the header from mCurrentVocabulary; called at setup, after each successful load and
     * after the post-login info fetch.
     */
    private void updateInfoUI() {
        String title = mCurrentVocabulary.getTitle();
        if (title == null) title = "";

        updateMarkedView();

        mListTitle.setText(Utils.toDBC(title));

        Vocabulary.User user = mCurrentVocabulary.getUser();

        showUserInfo(user);

        setStateForCollectImage(mCurrentVocabulary.isHasCollect());

        // Logs only when both title and source are known; with a bare name the title is empty at
        // setup, so the statistic is logged after the first load instead.
        if (!hasLogShow && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(mSource)) {
            parseSource();
            Stats.doVocabShowStatistics("set", null, title, mCurrentVocabulary.getName(), mSource);
            hasLogShow = true;
        }
    }

    /**
     * A null user clears the creator text but leaves the avatar image untouched.
     */
    private void showUserInfo(Vocabulary.User user) {
        if (user == null) {
            mCreator.setText("");
        } else {
            setAvatar(user.getAvatar());
            addImageSpannableString(mCreator, user.getNickname());
        }
    }

    /**
     * Glide loads the url with disk caching and shows the default avatar meanwhile; an empty url
     * sets the default directly, and load errors are only printed.
     */
    private void setAvatar(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                Glide.with(this).load(url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.avatar_default)
                        .into(mAvatar);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mAvatar.setImageResource(R.drawable.avatar_default);
        }
    }

    /**
     * Example: "Tom" becomes "Tom  " (length 5); the icon span covers index 4 to 5, so the arrow
     * replaces the last space and the first space separates it from the name.
     */
    private void addImageSpannableString( TextView textView ,String text ){
        SpannableString ss = new SpannableString(text + "  " );//两个空格给右边图标留位置
        CenteredImageSpan centerImageSpan =  new CenteredImageSpan(textView.getContext(), R.drawable.ic_arrow_right_small_white );
        int index = ss.length( );
        ss.setSpan(centerImageSpan, index - 1,index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        textView.setText( ss );
    }

    /**
     * A mark of 1 picks the logo variant with the official badge; any other value uses the plain
     * one.
     */
    private void updateMarkedView(){
        if (mCurrentVocabulary.getMark() == 1) {
            mShowInfoView.setImageDrawable(getResources().getDrawable(R.drawable.pic_dict_logo_with_detail_and_offical));
        } else {
            mShowInfoView.setImageDrawable(getResources().getDrawable(R.drawable.pic_dict_logo_with_detail));
        }
    }

    /**
     * Maps incoming source tags to the tags used in statistics, e.g. "from_explore" becomes
     * "from_community"; the else-if chain maps each value at most once, so "from_infoline" is not
     * mapped again after "from_info_line" turns into it.
     */
    private void parseSource() {
        if (TextUtils.equals("from_explore", mSource)) {
            mSource = "from_community";
        } else if (TextUtils.equals("from_infoline", mSource)) {
            mSource = "from_index_detail";
        } else if (TextUtils.equals("from_info_line", mSource)) {
            mSource = "from_infoline";
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_vocabulary_list;
    }


    @Override
    protected void onResume() {
        super.onResume();

        if (onOffsetChangedListener == null) {
            onOffsetChangedListener = new ToolbarOnOffsetChangedListener();
        }
        mAppBarLayout.addOnOffsetChangedListener(onOffsetChangedListener);

        showFloatView((FrameLayout) getWindow().getDecorView());

    }

    /**
     * Inflated without a parent; a tap on its root view reaches onClick and removes the overlay.
     */
    private void initFloatView() {
        if (mFloatView == null) {
            mFloatView = LayoutInflater.from(this).inflate(R.layout.float_view_vocab_list, null);
            mFloatView.findViewById(R.id.float_parent).setOnClickListener(this);
        }
    }

    // viewAll floatView入口
    public boolean isFloatViewShowing() {
        // The overlay counts as showing while it is attached to a parent.
        return mFloatView != null && mFloatView.getParent() != null;
    }

    /**
     * Shows the overlay once per stored preference: the flag defaults to true and is set false
     * right after the first add, and since onPause removes the overlay, leaving the screen before
     * tapping it means it will not come back.
     */
    public void showFloatView(FrameLayout frameLayout) {
        if (isFloatViewShowing() || frameLayout == null) return;
        if (!PreferenceUtil.getBoolean("is_first_show_vocablist", true))
            return;
        addFloatView(frameLayout);
        PreferenceUtil.putBoolean("is_first_show_vocablist", false);
    }

    /**
     * Hides the collect star while the overlay covers the screen and adds the overlay at full size
     * to the decor view.
     */
    private void addFloatView(FrameLayout frameLayout) {
        if ((mFloatView != null && mFloatView.getParent() != null) || mIsAdded) {
            return;
        }

        initFloatView();
        if (mCollectView != null) mCollectView.setVisibility(View.INVISIBLE);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayout.addView(mFloatView, layoutParams);
        mIsAdded = true;
    }

    /**
     * Does nothing unless the overlay is attached; otherwise restores the star and detaches it.
     */
    public void hideFloatView(FrameLayout frameLayout) {
        if (mFloatView == null || mFloatView.getParent() == null || frameLayout == null) {
            return;
        }

        if (mCollectView != null) mCollectView.setVisibility(View.VISIBLE);

        frameLayout.removeView(mFloatView);
        mIsAdded = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (onOffsetChangedListener != null) {
            mAppBarLayout.removeOnOffsetChangedListener(onOffsetChangedListener);
        }
        hideFloatView((FrameLayout) getWindow().getDecorView());
    }

    @Override
    public void onPreTask() {
        if (isFirstIn) {
            showLoadingView();
            isFirstIn = false;
        } else {
            hideLoadingView();
        }
    }

    /**
     * Bundle keys for the two tab counts, kept as instance fields but used like constants.
     */
    private String ALL_VOCAB_TITLE_COUNT = "all_vocab_title_count";
    private String FLAG_VOCAB_TITLE_COUNT = "flag_vocab_title_count";

    /**
     * Counts shown in the tab titles, kept here so they survive recreation through the saved
     * bundle.
     */
    private int mAllTitleCount = 0;
    private int mFlagTitleCount = 0;

    @Override
    public void onSuccess(int code, Vocabulary vocabulary, int count, int flagFragmentCount) {
        hideLoadingView();
        if (vocabulary != null) {
            mCurrentVocabulary = vocabulary;
            updateInfoUI();

            isNeedToUpdate = true;
            mAllTitleCount = count;
            mFlagTitleCount = flagFragmentCount;

            // Index 0 is the all-words tab, index 1 the marked tab.
            updateTablayoutTitle(0, count);
            updateTablayoutTitle(1, flagFragmentCount);
        }
    }

    @Override
    public void onFailure(int code, Exception exception) {
        hideLoadingView();
    }

    @Override
    public void onShowFailView() {
        mBottomBar.setVisibility(View.GONE);
        mBottomDivider.setVisibility(View.GONE);
    }

    @Override
    public void onHideFailView(boolean backToBottom) {
        mBottomBar.setVisibility(View.VISIBLE);
        mBottomDivider.setVisibility(View.VISIBLE);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (mBottomBar != null) {
            // Refreshes the bar's own order and definition state before its values are copied into
            // the fragment below.
            mBottomBar.setCurrentOrder();
            mBottomBar.setCurrentShowState();
        }
        // The all-words page reloads only when the bar exists; the marked page reloads even
        // without a bar and just skips copying the order and definition.
        if (position == 0 && isViewAllFragmentVisible() && isNeedToUpdate) {
            if (mBottomBar != null) {
                mViewAllFragment.onReload();
                mViewAllFragment.setOrder(mBottomBar.getCurrentOrder());
                mViewAllFragment.hideOrShowDefinition(mBottomBar.isShowCurrentDefinition());
            }
        }else if (isFlagFragmentVisible() && isNeedToUpdate) {
            //当前页是标记界面,并且数据发生改变
            mViewFlagFragment.onReload();
            if (mBottomBar != null) {
                mViewFlagFragment.setOrder(mBottomBar.getCurrentOrder());
                mViewFlagFragment.hideOrShowDefinition(mBottomBar.isShowCurrentDefinition());
            }
        }
        // Cleared whether or not a page was reloaded, so a change that arrives while neither
        // fragment reports itself visible does not trigger a later reload.
        isNeedToUpdate = false;
    }

    //判断是否显示底部bar
    public void showBottomView(boolean isShow) {
        if (mBottomBar != null) {
            mBottomBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }

        if (mBottomDivider != null) {
            mBottomDivider.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onInit() {
        EventBus.getDefault().register(this);

        initListeners();
    }

    private void initListeners() {
        mCollectView.setOnClickListener(this);
        mMoreView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vocabulary_icon:
                //跳入生词本详情页
                VocabularyInfoActivity.startVocabularyInfoActivity(this, mCurrentVocabulary,REQUEST_VOCAB_INFO);
                break;
            case R.id.vocabulary_list_creator_layout:
                String creator = mCurrentVocabulary.getCreator();
                if (!TextUtils.isEmpty(creator)) {
                    MyVocabActivity.goToMyVocabActivity(this, creator);
                }
                break;
            case R.id.vocabulary_more:
                // Ignores the tap while the menu is already open, so menus don't stack.
                if (isMoreDialogShowing()) return;
                showMoreDialog();
                break;
            case R.id.vocabulary_collect:
                // A logged-out user gets the login prompt; after login, UpdateInfoTask fetches
                // fresh info and collects only if the list is not collected yet.
                if (!User.getInstance().isLogin()) {
                    showDialog(DialogType.COLLECTIPS);
                } else {
                    initCollectTask();
                }
                break;
            // In the success dialog the left button opens the user's own lists page (called with
            // argument 1); in the other dialogs it only dismisses.
            case R.id.tv_cancel:
                if (isDialogShowing()) {
                    mAllDialog.dismiss();
                    if (TextUtils.equals(DialogType.SUCESSTIPS, mType)) {
                        MyVocabActivity.goToMyVocabActivity(this, null, 1);
                    }
                }
                break;
            // The right button's meaning comes from mType: the login prompt leads to login, the
            // delete dialog to deleteVocab, anything else (the success dialog) just dismisses.
            case R.id.tv_ok:
                if (isDialogShowing()) {
                    if (TextUtils.equals(DialogType.COLLECTIPS, mType)) {
                        //去登陆
                        login();//收藏的话先登录，返回后再去收藏，收藏成功后展示成功dialog。
                    } else if (TextUtils.equals(DialogType.DELETE_VOCABULARY, mType)) {
                        //删除生词本
                        deleteVocab();
                    } else {
                        mAllDialog.dismiss();
                    }
                }
                break;
            case R.id.float_parent:
                hideFloatView((FrameLayout) getWindow().getDecorView());
                break;
            // Closes the menu before asking for confirmation, so the two dialogs never show
            // together.
            case R.id.tv_delete:
                dismissAllDialog();
                showDialog(DialogType.DELETE_VOCABULARY);
                break;
            case R.id.vocabulary_list_msg:
                VocabularyInfoActivity.startVocabularyInfoActivity(this, mCurrentVocabulary,REQUEST_VOCAB_INFO);
                dismissAllDialog();
                break;
            case R.id.tv_dialog_share:
                shareVocabulary();
                dismissAllDialog();
                break;
            case R.id.tv_dialog_exam:
               examVocabulary();
                dismissAllDialog();
                break;
        }
    }

    /**
     * Builds the exam page url with the URI-encoded list name and opens the share screen for it;
     * the url is kept in mShareUrl so doShareStats can report it.
     */
    private void examVocabulary() {
        mShareUrl = new YDUrl.Builder("http://c.youdao.com/market/word_list/exam.html")
                .addParam("dictname", Uri.encode(mCurrentVocabulary.getName()))
                .build()
                .toUrlString(false);
        ShareActivity.startActivityForResult(this, mShareUrl,
                mCurrentVocabulary.getTitle(),
                "",
                "http://oimagea8.ydstatic.com/image?id=-6545951056817729770&product=dict", "");
    }

    @Override
    public void onChangeDefinitionView(boolean isShowDefinition, String isShowDef) {
        if (isViewAllFragmentVisible()) {
            mViewAllFragment.hideOrShowDefinition(isShowDefinition);
            DictToast.show(this, "已切换至" + isShowDef + "状态");
        } else if (isFlagFragmentVisible()) {
            mViewFlagFragment.hideOrShowDefinition(isShowDefinition);
            DictToast.show(this, "已切换至" + isShowDef + "状态");
        }
    }

    @Override
    public void onChangeOrderView(int order, String orderText) {
        if (isViewAllFragmentVisible()) {
            mViewAllFragment.setOrder(order);
            DictToast.show(this, "已切换至" + orderText);
        } else if (isFlagFragmentVisible()) {
            mViewFlagFragment.setOrder(order);
            DictToast.show(this, "已切换至" + orderText);
        }
    }

    /**
     * Visibility is taken from the fragment's user-visible hint, which the pager sets on its
     * current page.
     */
    private boolean isFlagFragmentVisible(){
        return mViewFlagFragment != null && mViewFlagFragment.getUserVisibleHint();
    }

    private boolean isViewAllFragmentVisible(){
        return mViewAllFragment != null && mViewAllFragment.getUserVisibleHint();
    }

    /**
     * Last url opened for sharing or the exam, used by doShareStats.
     */
    private String mShareUrl;

    /**
     * Closes the menu, builds the share url with the URI-encoded list name and opens the share
     * screen for it.
     */
    private void shareVocabulary() {
        if (mMoreDialog != null)
            mMoreDialog.dismiss();

        mShareUrl = new YDUrl.Builder("http://c.youdao.com/market/word_list/page_share_list.html")
                .addParam("dictname", Uri.encode(mCurrentVocabulary.getName()))
                .build()
                .toUrlString(false);
        ShareActivity.startActivityForResult(this, mShareUrl,
                mCurrentVocabulary.getTitle(),
                "",
                "http://oimagea8.ydstatic.com/image?id=-6545951056817729770&product=dict", "");
    }

    /**
     * Checks the network first; with a task already pending, further taps are ignored until it
     * finishes.
     */
    private void initCollectTask() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DictToast.show(this, getString(R.string.collet_failed_for_connections));
        } else {
            if (mCollectTask == null) {
                mCollectTask = new CollectTask(this, mCurrentVocabulary.getName());
                mCollectTask.execute();
            }
        }
    }

    private boolean isDialogShowing() {
        return mAllDialog != null && mAllDialog.isShowing();
    }

    private boolean isMoreDialogShowing() {
        return mMoreDialog != null && mMoreDialog.isShowing();
    }

    /**
     * Keeps mIsChecked and the star icon together, so the next CollectTask sends the state the
     * user sees.
     */
    private void setStateForCollectImage(boolean state) {
        mIsChecked = state;

        if (state) {
            mCollectView.setImageDrawable(getResources().getDrawable(R.drawable.btn_star));
        } else {
            mCollectView.setImageDrawable(getResources().getDrawable(R.drawable.btn_star_border));
        }
    }

    private AlertDialog mMoreDialog;
    private View mMoreDialogView;
    private TextView mDeleteVocabulary;

    /**
     * The menu view and dialog are built lazily and reused; dismissAllDialog drops them, so the
     * next open rebuilds both. The delete entry is shown only for lists the current user created.
     */
    private void showMoreDialog() {
        Stats.doShowStatistics("set_action_sheet", null, null);

        if (mMoreDialogView == null) {
            mMoreDialogView = getLayoutInflater().inflate(R.layout.view_vocabulary_list_more, null);
            mDeleteVocabulary = (TextView) mMoreDialogView.findViewById(R.id.tv_delete);
            mMoreDialogView.findViewById(R.id.tv_dialog_share).setOnClickListener(this);
            mMoreDialogView.findViewById(R.id.tv_study_report).setOnClickListener(this);
            mMoreDialogView.findViewById(R.id.vocabulary_list_msg).setOnClickListener(this);
            mMoreDialogView.findViewById(R.id.tv_dialog_exam).setOnClickListener(this);
            mDeleteVocabulary.setOnClickListener(this);
        }

        if (mMoreDialog == null) {
            mMoreDialog = new AlertDialog.Builder(this, R.style.TransparentDialog)
                    .setView(mMoreDialogView, 0, 0, 0, 0)
                    .setCancelable(true)
                    .create();
        }

        int delBtnVisibility = isMyCreateVocab() ? View.VISIBLE : View.GONE;

        if (mDeleteVocabulary != null)
            mDeleteVocabulary.setVisibility(delBtnVisibility);

        // show() can throw BadTokenException when the activity's window is gone; it is swallowed
        // and the window size is not adjusted.
        try {
            mMoreDialog.show();

            adjustDialogParams();
        } catch (WindowManager.BadTokenException ignored) {

        }
    }

    /**
     * False when the list has no user, when nobody is logged in, or when the ids differ.
     */
    private boolean isMyCreateVocab() {
        Vocabulary.User user = mCurrentVocabulary.getUser();

        if (user == null) return false;

        return User.getInstance().isLogin()
                ? TextUtils.equals(user.getUserid(), User.getInstance().getUserid())
                : false;
    }

    /**
     * Makes the menu 204 dp wide, as tall as its content, and pinned to the top end corner.
     */
    private void adjustDialogParams() {
        WindowManager.LayoutParams attributes = mMoreDialog.getWindow().getAttributes();

        attributes.width = dip2px(this, 204);
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.END | Gravity.TOP;

        mMoreDialog.getWindow().setAttributes(attributes);
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 204 dp gives 561.0 + 0.5 = 561.5, truncated to
     * 561.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * Closes any dialog, logs, and opens login with a tip text; the result comes back under
     * REQUEST_LOGIN.
     */
    private void login() {
        dismissAllDialog();
        Stats.doVocabularyStatistics("set_login",null,null);
        Intent login = new Intent(this, LoginActivity.class);

        String text = getString(R.string.vocabulary_login_tips);
        login.putExtra("tip_text", text);

        startActivityForResult(login, REQUEST_LOGIN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1008:
                doShareStats(resultCode, data);
                break;
            case REQUEST_LOGIN:
                if (resultCode == Activity.RESULT_OK && User.getInstance().isLogin()) {
                    if (mUpdateInfoTask == null) {
                        mUpdateInfoTask = new UpdateInfoTask(this, mCurrentVocabulary.getName());
                        mUpdateInfoTask.execute();
                    }
                }
                break;
            case REQUEST_VOCAB_INFO:
                if (resultCode == Activity.RESULT_OK) {
                    finish();
                }
                break;
        }
    }

    /**
     * Sends one statistic per share channel name in the returned collector; with an OK result, the
     * data intent and its extras are expected to be present.
     */
    private void doShareStats(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            ShareType.Collector type = (ShareType.Collector) data.getExtras().getSerializable("share_type");
            if (type != null) {
                for (String name : type.getNames()) {
                    Stats.doVocabularyStatistics("set_share", mCurrentVocabulary.getTitle(), mShareUrl, null, name);
                }
            }
        }
    }

    /**
     * One dialog shared by the login prompt, the collect success notice and the delete
     * confirmation; its views are cached in the fields below until dismissAllDialog clears them.
     */
    private AlertDialog mAllDialog;
    private Window mDialogWindow;
    private TextView mDialogTitle;
    private TextView mDialogContent;
    private TextView mDialogLeftView;
    private TextView mDialogRightView;

    /**
     * Which dialog content is showing; the button clicks read it to choose an action.
     */
    private String mType;

    /**
     * The dialog cannot be cancelled, so the user must press a button; when the activity is
     * finishing, only mType changes and nothing is shown.
     */
    private void showDialog(String type) {
        mType = type;
        if (mAllDialog == null) {
            mAllDialog = new AlertDialog.Builder(this)
                    .create();
        }

        mAllDialog.setCancelable(false);

        if (!isFinishing()) {
            mAllDialog.show();

            // Done after show() so the custom layout replaces the content AlertDialog installs on
            // its first show; the cached views are then reused until dismissAllDialog resets
            // mDialogWindow.
            if (mDialogWindow == null) {
                mDialogWindow = mAllDialog.getWindow();
                mDialogWindow.setContentView(R.layout.dialog_vocabulary_simple);

                mDialogWindow.findViewById(R.id.one_button_layout).setVisibility(View.GONE);
                mDialogWindow.findViewById(R.id.two_button_layout).setVisibility(View.VISIBLE);

                mDialogLeftView = (TextView) mDialogWindow.findViewById(R.id.tv_cancel);
                mDialogLeftView.setOnClickListener(this);
                mDialogRightView = (TextView) mDialogWindow.findViewById(R.id.tv_ok);
                mDialogRightView.setOnClickListener(this);
                mDialogTitle = (TextView) mDialogWindow.findViewById(R.id.tv_title);
                mDialogContent = (TextView) mDialogWindow.findViewById(R.id.tv_content);
            }

            // Any type other than the success and delete types falls through to the login prompt
            // text.
            if (TextUtils.equals(DialogType.SUCESSTIPS, type)) {
                mDialogTitle.setText(getString(R.string.collect_success_title));
                mDialogContent.setText(getString(R.string.collect_msg));
                mDialogLeftView.setText(getString(R.string.view_right_now));
                mDialogRightView.setText(getString(R.string.shown_know));
            } else if (TextUtils.equals(DialogType.DELETE_VOCABULARY, type)) {
                mDialogTitle.setText(R.string.delete_vocabulary_title);
                mDialogContent.setText(R.string.delete_vocabulary_tips);
                mDialogLeftView.setText(R.string.cancel);
                mDialogRightView.setText(R.string.mananer_dict_delete);
            } else {
                mDialogTitle.setText(getString(R.string.collect_hint));
                mDialogContent.setText(getString(R.string.collect_tips_msg));
                mDialogLeftView.setText(getString(R.string.cancel));
                mDialogRightView.setText(getString(R.string.collect_login));
            }
        }

    }

    @Subscribe
    public void onEvent(VocabFlagCountUpadateEvent vocabFlagCountUpadateEvent){
        isNeedToUpdate = true;
        mFlagTitleCount=vocabFlagCountUpadateEvent.getCount();
        updateTablayoutTitle(1,mFlagTitleCount);
    }

    /**
     * String tags stored in mType to tell the three dialog contents apart.
     */
    public interface DialogType {
        String COLLECTIPS = "collect_tips";
        String SUCESSTIPS = "success_tips";
        String DELETE_VOCABULARY = "delete_vocabulary";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        dismissAllDialog();
    }

    /**
     * Fields are cleared only for a dialog that is showing; a hidden dialog instance is kept and
     * reused by the next show.
     */
    private void dismissAllDialog() {
        if (isMoreDialogShowing()) {
            mMoreDialog.dismiss();
            mMoreDialog = null;
            mMoreDialogView = null;
        }
        if (isDialogShowing()) {
            mAllDialog.dismiss();
            mDialogWindow = null;
            mAllDialog = null;
        }
    }

    /**
     * Logs a collect statistic with the share page url built from the list name, and "add" or
     * "remove" as the action.
     */
    private void doCollectStats(String add) {
        final String url = new YDUrl.Builder("http://c.youdao.com/market/word_list/page_share_list.html")
                .addParam("dictname", mCurrentVocabulary.getName())
                .build()
                .toUrlString(false);

        Stats.doVocabularyStatistics("set_collect", mCurrentVocabulary.getTitle(), url, add, null);
    }

    /**
     * The dialog appears when isFirstTime reports the first time for its key; otherwise a short
     * toast confirms the collect.
     */
    private void showCollectSuccessView() {
        if (DictApplication.isFirstTime("collect_success_dialog", this)) {
            showDialog(DialogType.SUCESSTIPS);
        } else {
            DictToast.show(this, getString(R.string.vocabulary_collect_success));
        }
    }

    /**
     * Cancels any earlier delete task before starting a new one for the current list name.
     */
    private void deleteVocab() {
        dismissAllDialog();
        if (mDeleteTask != null) {
            mDeleteTask.cancel(true);
            mDeleteTask = null;
        }
        mDeleteTask = new DeleteVocabTask(this, mCurrentVocabulary.getName());
        mDeleteTask.execute();
    }

    public void setDeleteTaskNull() {
        mDeleteTask = null;
    }

    public void setDeleteVocabularyButtonClickable(boolean isClickable) {
        mDeleteVocabulary.setClickable(isClickable);
    }

    /**
     * Logs the delete, returns RESULT_OK to the caller, posts VocabUpdateEvent so listening
     * screens can refresh, and closes this screen.
     */
    public void doAfterDeleteSuccess() {
        final String url = new YDUrl.Builder("http://c.youdao.com/market/word_list/page_share_list.html")
                .addParam("dictname", mCurrentVocabulary.getName())
                .build()
                .toUrlString(false);

        Stats.doVocabularyStatistics("set_delete", mCurrentVocabulary.getTitle(), url, null, null);
        DictToast.show(getApplicationContext(), "删除成功");
        setResult(Activity.RESULT_OK);
        EventBus.getDefault().post(new VocabUpdateEvent());
        finish();
    }

    /**
     * Toggles the collect state on the server and mirrors the server's answer in the local favor
     * table; holds the activity weakly so a pending request does not keep a closed screen alive.
     */
    public static class CollectTask extends UserTask<Void, Void, Vocabulary> {
        private String id;
        private Exception exception;
        private WeakReference<VocabularyListActivity> reference;

        public CollectTask(VocabularyListActivity activity, String id) {
            reference = new WeakReference<>(activity);
            this.id = id;
        }

        @Override
        public Vocabulary doInBackground(Void... voids) {
            VocabularyListActivity activity = reference.get();
            if (activity == null) return null;

            Vocabulary vocabulary = null;

            NetworkTasks.VocabularyFavorTask upDateFavorTask
                    = new NetworkTasks.VocabularyFavorTask(id, activity.mIsChecked);

            try {
                String response = upDateFavorTask.execute();
                // An empty response gives a null result, which onPostExecute treats as a failure.
                if (response == null || TextUtils.isEmpty(response))
                    return null;

                JsonObject obj = new JsonParser().parse(response).getAsJsonObject();

                // Only a response with code 0 is parsed; any other code leaves the result null.
                if (obj.has("code") && obj.get("code").getAsInt() == 0) {
                    JsonObject data = obj.get("data").getAsJsonObject();

                    if (data != null) {
                        Type listType = new TypeToken<Vocabulary>() {
                        }.getType();
                        vocabulary = new Gson().fromJson(data, listType);
                    }
                }

                if (vocabulary != null) {
                    // When the server reports the list as not collected, its row is cleared from
                    // the favor table; otherwise the returned Vocabulary is written into that
                    // table.
                    if(!vocabulary.isHasCollect()) {
                        List<String> table = new ArrayList<>();
                        table.add("Vocabulary_favor");

                        VocabularyDataManager.getInstance(activity)
                                .clearVocabList(table, false, User.getInstance().getUserid(),
                                        vocabulary.getName());
                    } else {
                        List<Vocabulary> list = new ArrayList<>();
                        list.add(vocabulary);

                        VocabularyDataManager.getInstance(activity)
                                .updateVocabList(list, "Vocabulary_favor",
                                        VocabConstant.NOT_APPLICABLE, User.getInstance().getUserid());
                    }
                }

            } catch (Exception e) {
                exception = e;
            }

            // a failed local database update still returns the server result
            return vocabulary;
        }

        @Override
        public void onPostExecute(Vocabulary vocabulary) {
            VocabularyListActivity activity = reference.get();

            if (activity != null) {
                if (exception == null && vocabulary != null || (exception instanceof SQLiteException)) {
                    if(vocabulary.isHasCollect()) {
                        activity.doCollectStats("add");
                        activity.showCollectSuccessView();

                        EventBus.getDefault().post(new VocabUpdateEvent());
                    } else {
                        activity.doCollectStats("remove");
                        DictToast.show(activity, activity.getString(R.string.cancel_collect));
                        EventBus.getDefault().post(new VocabUpdateEvent());
                    }
                } else {
                    DictToast.show(activity,
                            activity.getString(R.string.collect_failed_try_it_later));

                    activity.mCollectTask = null;
                    return;
                }

                // The star and mIsChecked follow the server's answer, so the next tap sends the
                // new state.
                activity.setStateForCollectImage(vocabulary.isHasCollect());

                activity.mCurrentVocabulary = vocabulary;
                activity.mCollectTask = null;
            }
        }
    }

    private ToolbarOnOffsetChangedListener onOffsetChangedListener;

    /**
     * Enables pull-to-refresh on the visible page only when the header is fully expanded (offset
     * 0), and shows the separator and tab colour once the header is nearly collapsed.
     */
    private class ToolbarOnOffsetChangedListener implements AppBarLayout.OnOffsetChangedListener {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            if (isViewAllFragmentVisible()) {
                mViewAllFragment.setSwipeRefreshEnable(verticalOffset == 0);
            }

            if (isFlagFragmentVisible()) {
                mViewFlagFragment.setSwipeRefreshEnable(verticalOffset == 0);
            }

            // Example: height 600 and minimum height 150 at offset -320 leave 280, which is below
            // 300, so the separator and tab colour appear.
            if (mCollapsingToolbar.getHeight() + verticalOffset < ViewCompat.getMinimumHeight(mCollapsingToolbar) * 2) {
                mToolbarSep.setVisibility(View.VISIBLE);

                showTabScrim();
            } else {
                hideTabScrim();

                mToolbarSep.setVisibility(View.GONE);
            }
        }
    }

    /**
     * After login, fetches the list's current info so the screen can decide whether collecting is
     * still needed; the request is built in the constructor from the list name.
     */
    public static class UpdateInfoTask extends UserTask<Void, Void, Vocabulary> {
        private String id;
        private Exception exception;
        private WeakReference<VocabularyListActivity> reference;
        private NetworkTasks.GetStringTask task;

        public UpdateInfoTask(VocabularyListActivity activity, String id) {
            reference = new WeakReference<>(activity);
            this.id = id;
            task = new NetworkTasks.GetStringTask(getUrl());
        }

        private String getUrl() {
            return new YDUrl.Builder("http://dict.youdao.com/wordbook/vocab?method=info")
                    .addEncodedParam("dictname", id)
                    .build()
                    .toUrlString(false);
        }

        @Override
        public Vocabulary doInBackground(Void... voids) {
            VocabularyListActivity activity = reference.get();
            if (activity == null) return null;

            Vocabulary vocabulary = null;

            try {
                String response = task.execute();
                if (response == null || TextUtils.isEmpty(response))
                    return null;

                JsonObject obj = new JsonParser().parse(response).getAsJsonObject();

                if (obj.has("code") && obj.get("code").getAsInt() == 0) {
                    JsonObject data = obj.get("data").getAsJsonObject();

                    if (data != null) {
                        Type listType = new TypeToken<Vocabulary>() {
                        }.getType();
                        vocabulary = new Gson().fromJson(data, listType);
                    }
                }

            } catch (Exception e) {
                exception = e;
            }

            return vocabulary;
        }

        @Override
        public void onPostExecute(Vocabulary vocabulary) {
            VocabularyListActivity activity = reference.get();

            if (activity != null) {
                if (exception == null) {
                    if (vocabulary != null) {
                        activity.mCurrentVocabulary = vocabulary;
                        activity.updateInfoUI();

                        if (!vocabulary.isHasCollect()) {
                            activity.initCollectTask();
                        } else {
                            DictToast.show(activity, activity.getString(R.string.vocabulary_has_collected_info));
                        }
                    }

                } else {
                    DictToast.show(activity,
                            activity.getString(R.string.collect_failed_try_it_later));
                }

                activity.mUpdateInfoTask = null;
            }

        }
    }

    /**
     * Fades the tab strip from transparent to the theme red once; further calls do nothing until
     * hideTabScrim runs.
     */
    private void showTabScrim() {
        if (!mIsTabShowScrim) {
            int colorStart = getResources().getColor(R.color.transparent);
            int colorEnd = getResources().getColor(R.color.v6_red);

            animColorChange(colorStart, colorEnd, false);

            mIsTabShowScrim = true;
        }
    }

    /**
     * Fades the tab strip back to transparent once, the reverse of showTabScrim.
     */
    private void hideTabScrim() {
        if (mIsTabShowScrim) {
            int colorStart = getResources().getColor(R.color.v6_red);
            int colorEnd = getResources().getColor(R.color.transparent);

            animColorChange(colorStart, colorEnd, true);

            mIsTabShowScrim = false;
        }
    }

    /**
     * Animates the tab layout's backgroundColor property over 430 ms; ArgbEvaluator blends each
     * colour channel instead of interpolating the raw ints.
     */
    private void animColorChange(int colorFrom, int colorTo, boolean isHided) {
        final ValueAnimator colorAnim = ObjectAnimator.ofInt(mTabLayout,
                "backgroundColor", colorFrom, colorTo);
        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.setDuration(430L);
        colorAnim.start();

    }

    //更新标题  index0，viewAll，index1，标记
    public void updateTablayoutTitle(int index, int count) {
        if (mTabLayout.getTabCount() > index) {
            if (index == 1) {
                mTabLayout.getTabAt(index).setText(String.format( "标记(%d)",count));
            } else {
                mTabLayout.getTabAt(index).setText(String.format("全部(%d)",count));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VocabFinishFlagSynEvent event) {
        if (mViewAllFragment != null){
            mViewAllFragment.stopRefreshAnim();
        }
        if (mViewFlagFragment != null){
            mViewFlagFragment.stopRefreshAnim();
        }
    }
}

/*
 * Hosts a swipeable pager of article pages, each a PageFragment from InfoDetailAdapter, with a
 * bottom area that switches between a reply bar (SwReplyView) and a banner ad, plus a floating
 * audio widget and an egg overlay. onReadIntent fills mDatas, mData and mConfig from the saved
 * state or the launching intent. onInit then builds either a single page from a bare url or a
 * list, taken from mDatas or from a background SimilarArticleTask, and jumps to the target
 * article. Page fragments report back through onFragmentInteraction, onDrag and showCommentInput.
 * mCurrentPageIndex is shared by setup, page selection and analytics, and also keeps page-view
 * stats from repeating.
 */
package com.youdao.mdict.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.viewpagerindicator.UnderlinePageIndicator;
import com.youdao.common.Utils;
import com.youdao.dict.R;
import com.youdao.dict.activity.MainActivity;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.ad.AdLogger;
import com.youdao.dict.ad.InjectBottomAd;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.HomeDatabaseStore;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.controller.AdDataHandler;
import com.youdao.dict.controller.FlowFavoriteManager;
import com.youdao.dict.controller.UIBlocker;
import com.youdao.dict.fragment.PageFragment;
import com.youdao.dict.player.audio.MusicManager;
import com.youdao.dict.player.model.QueueItem;
import com.youdao.dict.statistics.DictAnalytics;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.BannerView;
import com.youdao.dict.widget.ControllabeViewPager;
import com.youdao.dict.widget.FloatViewVidget;
import com.youdao.mdict.adapters.InfoDetailAdapter;
import com.youdao.mdict.egg.EggInfo;
import com.youdao.mdict.egg.EggManager;
import com.youdao.mdict.egg.EggView;
import com.youdao.mdict.infoline.InfolineUtil;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.opener.InfolineOpener;
import com.youdao.mdict.push.PushManager;
import com.youdao.mdict.push.msg.PushMessageFactory;
import com.youdao.mdict.tools.SerializableUtil;
import com.youdao.mdict.widgets.SwReplyView;
import com.youdao.note.share.YNoteShareClient;
import com.youdao.wordbook.dialog.IDialogFragmentListener;
import com.youdao.wordbook.dialog.WorkBookAlertDialog;
import com.youdao.publish.common.PublishUtils;
import com.youdao.publish.view.IAudioPlayerActionListener;
import com.youdao.publish.view.IAudioRecorderActionListener;
import com.youdao.publish.view.IImageSelectorActionListener;
import com.youdao.publish.view.IReplyListener;
import com.youdao.ydvolley.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the page and reply-widget callback interfaces itself, so setupView and setupListener
 * can register this activity directly with SwReplyView and with the adapter's fragments.
 */
public class InfoDetailActivity extends DictToolBarActivity implements View.OnClickListener,
        PageFragment.OnFragmentInteractionListener, IReplyListener,
        IImageSelectorActionListener,
        IAudioRecorderActionListener,
        IAudioPlayerActionListener,
        PageFragment.CommentInputListener,
        PageFragment.OnWebDragListener {

    /**
     * Doubles as the controller id that the banner checks in isAllow and as the tag passed to
     * MusicManager when recording starts.
     */
    public static final String CLAZZNAME = "InfoDetailActivity";
    /**
     * Keys shared by the launching intent and onSaveInstanceState, so after recreation
     * onReadIntent reads its own saved bundle under the same names.
     */
    public static final String LIST_DATA = "article_datas";
    public static final String URL_KEY = "url";
    public static final String ARTICLE_ID_KEY = "id";
    public static final String ARTICLE_STYLE = "style";
    public static final String SHOW_BOTTOM_AD_KEY = "show_bottom_ad";
    public static final String IS_FROM_PUSH = "is_from_push";
    public static final String FROM = "from";
    /**
     * Passed to setOffscreenPageLimit, so the pager keeps one page alive on each side of the
     * current one; getAllAvailableFragments assumes this window of three.
     */
    private final static int FRAGMENT_CACHE_LIMIT = 1;
    /**
     * Request codes that onActivityResult uses to tell the login, camera, gallery and crop results
     * apart; REQUEST_CROP is handed to the crop step.
     */
    private static final int REQUEST_LOGIN = 2;
    protected static final int REQUEST_CAMARA = 4;
    protected static final int REQUEST_GALLERY = 5;
    protected static final int REQUEST_CROP = 203;
    private InfoDetailAdapter mAdapter = null;
    private UnderlinePageIndicator mIndicator;
    private ControllabeViewPager mViewPager;
    private TextView mCommentsNum;
    private ViewGroup mCommentNumContainer;
    /**
     * -1 means no page has been recorded yet, so showPageAnalytics still logs the first selection
     * even when it is index 0.
     */
    private int mCurrentPageIndex = -1;
    private boolean mIsInterested = true;
    /**
     * True while the article body is in view; the banner may only appear while this is true, and
     * every page change resets it to true.
     */
    private boolean mIsInArticleArea = true;
    /**
     * One-shot flag that lets onFragmentVisibleHint run pageSelected for the first visible page
     * only.
     */
    private boolean mIsFirstCreate = true;
    /**
     * While true, showAdIfNecessary does nothing, so fragment events during a pause cannot swap
     * the bottom area.
     */
    private boolean mOnPause = false;
    private FloatViewVidget mFloatView;
    private SwReplyView mReplyView;
    /**
     * Element that arrived before the adapter existed; onResume hands it back to findOrAppend.
     */
    private InfolineElement mAppendData;
    /**
     * Name of the user being replied to, with its floor; both are set by showCommentInput and
     * cleared together, and null means the reply targets the article.
     */
    private String mReply;
    private String mReplyFloor;

    private YNoteShareClient mYNoteShareClient;
    /**
     * Non-null only while a query is running, which lets queryDatas avoid starting a second one.
     */
    private SimilarArticleTask mSimilarArticleTask;

    /**
     * Page list from the intent or saved state; mData is the single element passed under the
     * "data" extra and is added to a queried list.
     */
    private List<InfolineElement> mDatas = null;
    private EggView mEggView;

    private View mMaskContent;
    private View mMaskToolBar;
    private Config mConfig = new Config();
    private InfolineElement mData = null;

    private Handler mHandler;

    private FlowFavoriteManager mFlowFavoriteManager;

    /**
     * The camera writes to mImageTemp and cropping writes to mImageSave; both paths are saved
     * across recreation so a pending result still finds its files.
     */
    File mImageSave;
    File mImageTemp;

    @Override
    public void onFragmentInteraction(Fragment fragment, int what, Object arg) {
        // Neighbouring pages stay alive offscreen, so only events from the visible page are acted
        // on; events from other pages and unlisted codes are dropped.
        if (getCurrentFragment() == fragment) {
            switch (what) {
                case 2001:
                    // comment count
                    setCommentCount((Integer) arg);
                    break;
                case 2002:
                    // whether the article area is in view
                    mIsInArticleArea = (Boolean) arg;
                    // Re-runs the choice between banner and comment bar now that the article area
                    // has entered or left view.
                    showAdIfNecessary();
                    break;

                case 2003:
                    // reply to the article itself
                    mReplyFloor = null;
                    mReply = null;
                    cleanReplyView();
                    showCommentBar();
                    break;
                case 2006:
                    showAdIfNecessary();
                    break;
                case 2007:
                    // comment bar hidden
                    if ((Boolean) arg) {
                        // Only a true value hides the reply view; false leaves it as it is.
                        mReplyView.hide();
                    }
                    break;
                case 2009:
                    // The argument is the fragment that just became visible.
                    onFragmentVisibleHint((Fragment) arg);
                    break;
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_paper;
    }

    private void setupView() {
        // Looks up every view the other methods use, so it must run before any of them touches
        // mReplyView, mViewPager or the masks.
        mIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
        mViewPager = (ControllabeViewPager) findViewById(R.id.pager);
        mCommentsNum = (TextView) findViewById(R.id.comments_num_text);


        //noinspection ConstantConditions
        mCommentNumContainer = (ViewGroup) findViewById(R.id.comment_num_container);
        mReplyView = (SwReplyView) findViewById(R.id.reply_view);
        mMaskContent = findViewById(R.id.sw_mask_content);
        mMaskToolBar = findViewById(R.id.sw_mask_toolbar);

        // Tapping either dimmed mask collapses the expanded input through onClick and
        // showCommentBar.
        mCommentNumContainer.setOnClickListener(this);
        mMaskContent.setOnClickListener(this);
        mMaskToolBar.setOnClickListener(this);
        mReplyView.setReplyListener(this);
        mReplyView.setImageSelectorActionListener(this);
        mReplyView.setAudioPlayerActionListener(this);
        mReplyView.setAudioRecorderActionListener(this);

        // Must follow the mReplyView lookup, because the favorite manager is built around that
        // view.
        initFavorite();

        mReplyView.setOnSwActionListener(new SwReplyView.OnSwActionListener() {
            @Override
            public void onShareClick() {
                // Share requests reach only PageFragment pages, and the stat is logged only for
                // them; any other fragment type is ignored.
                Fragment fragment = getCurrentFragment();
                if (fragment instanceof PageFragment) {
                    ((PageFragment) fragment).requestShare();
                }

                if (fragment instanceof PageFragment) {
                    Stats.doStatistics(new Stats.Builder()
                            .put("action", "sw_share_button")
                            .put("location", "bottom")
                            .put("infoid", ((PageFragment) fragment).getInfoId())
                            .put("style", ((PageFragment) fragment).getStyle())
                            .put("base_url", ((PageFragment) fragment).getOriginalUrl())
                            .build());
                }

            }

            @Override
            public void onFavoriteClick(boolean favorite) {
                Fragment fragment = getCurrentFragment();

                if (fragment instanceof PageFragment) {
                    // Toggles the favorite for the visible page's info id and url, then logs the
                    // same ids with its style.
                    mFlowFavoriteManager.clickFavorite(favorite,
                            ((PageFragment) fragment).getInfoId(),
                            ((PageFragment) fragment).getOriginalUrl());

                    Stats.doStatistics(new Stats.Builder()
                            .put("action", "sw_savetonate")
                            .put("infoid", ((PageFragment) fragment).getInfoId())
                            .put("style", ((PageFragment) fragment).getStyle())
                            .put("url", ((PageFragment) fragment).getOriginalUrl())
                            .build());
                }
            }
        });

        setupTextWatcher();
    }

    private void initFavorite() {
        mFlowFavoriteManager = new FlowFavoriteManager(mReplyView);
    }

    private void setupTextWatcher() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A reused activity receives new "data" here and either jumps to that page or appends it.
        super.onNewIntent(intent);
        InfolineElement it = (InfolineElement) intent.getSerializableExtra("data");
        findOrAppend(it);
    }

    /**
     * A null element is ignored. An element whose id is already listed becomes the current page.
     * Otherwise it is appended and shown as the last page, or parked in mAppendData if the adapter
     * is not built yet. Example: three pages and an unknown id give a fourth page at index 3, the
     * pager scrolls there and the indicator shows because the count of 4 is over 1.
     */
    private void findOrAppend(InfolineElement it) {
        if (it != null) {
            boolean success = findPosAndJump(it);
            if (!success) {
                if (mAdapter != null) {
                    mAdapter.addData(it);
                    mViewPager.setCurrentItem(mAdapter.getCount() - 1, true);
                    if (mAdapter.getCount() > 1) {
                        setupIndicator(View.VISIBLE);
                    }
                } else {
                    mAppendData = it;
                }
            }
        }
    }

    /**
     * Compares ids by value and smooth-scrolls to the first match; returns false when there is no
     * adapter, no list or no match.
     */
    private boolean findPosAndJump(InfolineElement it) {
        if (mAdapter != null) {
            List<InfolineElement> list = mAdapter.getDatas();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (it.id == list.get(i).id) {
                        mViewPager.setCurrentItem(i, true);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Releases the share client, the UI blocker, the float view's audio broadcast and the
        // music manager's article elements when the screen goes away.
        super.onDestroy();
        if (mYNoteShareClient != null) {
            mYNoteShareClient.destroy();
        }
        UIBlocker.getInstance().clear();
        if (mFloatView != null) {
            mFloatView.unRegisterAudioBroadcast(this);
        }
        MusicManager.clearInfoDetailElements();
    }

    @Override
    public void onBackPressed() {
        // The visible page may consume back first. Otherwise an expanded input is collapsed, an
        // unsent draft asks for confirmation, and only then does the screen quit.
        if (getCurrentFragment() instanceof PageFragment) {
            PageFragment pageFragment = (PageFragment) getCurrentFragment();
            if (pageFragment != null) {
                if (pageFragment.onBackPressed()) {
                    return;
                }
            }
        }

        if (isCommentInputShowing()) {
            showCommentBar();
        } else if (mReplyView.hasContent(true)) {
            showQuitDialog();
        } else {
            quit();
        }
    }

    private void showQuitDialog() {
        final WorkBookAlertDialog reviewDianlog =
                WorkBookAlertDialog.newInstance();
        reviewDianlog.setTitle(getString(R.string.drop_edit));
        reviewDianlog.setContent(getString(R.string.leave));
        // Confirming calls finish directly, so unlike quit it neither opens the main screen for a
        // push launch nor blanks the pages.
        reviewDianlog.setListener(new IDialogFragmentListener() {
            @Override
            public void onPositiveBtnClick(int requestCode,
                                           String tag,
                                           int which) {
                reviewDianlog.dismiss();
                finish();
            }

            @Override
            public void onNegativeBtnClick(int requestCode,
                                           String tag) {
                reviewDianlog.dismiss();
            }
        });
        reviewDianlog.show(getSupportFragmentManager(), "QuitDialog");
    }

    /**
     * Returns null until the adapter exists; otherwise the adapter's fragment for the pager's
     * current item.
     */
    public Fragment getCurrentFragment() {
        return mAdapter == null ? null : mAdapter.getFragment(mViewPager
                .getCurrentItem());
    }

    /**
     * Asks the adapter for current-1, current and current+1; on the first page that starts at -1.
     * Callers test each entry with instanceof, so empty entries are skipped.
     */
    public Fragment[] getAllAvailableFragments() {
        if (mAdapter == null) {
            return null;
        } else {
            // the current page and its neighbours on each side
            int cacheSize = 3;
            Fragment[] list = new Fragment[cacheSize];
            int begin = mViewPager.getCurrentItem() - 1;
            for (int i = 0; i < cacheSize; i++) {
                list[i] = mAdapter.getFragment(begin + i);
            }
            return list;
        }
    }

    @Override
    protected boolean showBottomAd() {
        // Comes from the show_bottom_ad key and defaults to true when the key is absent.
        return mConfig.showBottomAd;
    }

    @Override
    protected void onReadIntent(Bundle b) {
        // A non-null bundle means recreation: the list, index, interest flag and image paths come
        // from saved state, while mData still comes from the intent, and a saved cropped image is
        // re-attached to the reply view.
        if (b != null) {
            mDatas = ((List<InfolineElement>) SerializableUtil.getSerializableArrayExtra(b,
                    LIST_DATA));
            mData = (InfolineElement) getIntent().getSerializableExtra("data");
            mCurrentPageIndex = b.getInt("mCurrentPageIndex", mCurrentPageIndex);
            mIsInterested = b.getBoolean("mIsInterested", mIsInterested);

            mImageTemp = new File(b.getString("imageTemp"));
            mImageSave = new File(b.getString("imageSave"));
            if (mImageSave != null && mImageSave.exists()) {
                mReplyView.setImage(mImageSave);
            }
        } else {
            if (getIntent() != null) {
                // On a fresh launch the intent extras stand in for the bundle, and new random temp
                // files are named for the camera and crop steps.
                b = getIntent().getExtras();
                mDatas = (List<InfolineElement>) SerializableUtil.getSerializableArrayExtra(b, LIST_DATA);
                mData = (InfolineElement) getIntent().getSerializableExtra("data");
                mImageTemp = new File(PublishUtils.getExternalTempPath(this), PublishUtils.getRandomFileName());
                mImageSave = new File(PublishUtils.getExternalTempPath(this), PublishUtils.getRandomFileName());
            }

        }

        // b is now either the saved state or the intent extras; onSaveInstanceState writes the
        // same keys, except FROM, which therefore reads null after recreation.
        if (b != null) {
            mConfig.isFromPush = b.getBoolean(IS_FROM_PUSH, false);
            mConfig.pushFrom = b.getString(PushMessageFactory.PushMessage.PUSH_FROM);
            mConfig.showBottomAd = b.getBoolean(SHOW_BOTTOM_AD_KEY, true);
            mConfig.url = b.getString(URL_KEY);
            mConfig.articleId = b.getLong(ARTICLE_ID_KEY);
            mConfig.style = b.getString(ARTICLE_STYLE);
            mConfig.from = b.getString(FROM);

            // articleId 0 means no id was given, so the restored index is kept. Example: ids [7,
            // 9, 12] with articleId 9 set the index to 1.
            if (mDatas != null && mConfig.articleId != 0) {
                for (InfolineElement item : mDatas) {
                    if (item.id == mConfig.articleId)
                        mCurrentPageIndex = mDatas.indexOf(item);
                }
            }
            // Opening from the music notification logs a card view for the passed element.
            if ("MusicNotification".equals(mConfig.from)) {
                InfolineOpener.logCardPV(mData, mConfig.from, null, mConfig.from);
            }

            // Push launches log the push click and a page view with the abtest and infoId extras;
            // here isFromPush defaults to false when absent.
            if (mConfig.isFromPush) {
                String abtes = b.getString("abtest");
                String infoIds = b.getString("infoId");

                Stats.doPushEventStatistics("push",
                        "push_recommendation_click",
                        PushManager.getPushFromWhere(), mConfig.url, abtes, infoIds, mConfig.pushFrom);
                Stats.doSwPageViewStatistics(mConfig.url, "push", infoIds, null, null, 0);

            }
        }
    }

    private void showCommentCountView() {
        mCommentNumContainer.setVisibility(View.VISIBLE);
    }

    private void hideCommentCountView() {
        mCommentNumContainer.setVisibility(View.GONE);
    }

    /**
     * Negative counts hide the counter; zero and above show it, so 0 shows "0" and -1 hides it.
     */
    private void setCommentCount(int count) {
        if (count >= 0) {
            showCommentCountView();
            mCommentsNum.setText(count + "");
        } else {
            hideCommentCountView();
        }
    }

    /**
     * Without an adapter only the index is recorded. With one, it refreshes the count and the
     * reply bar's page info, clears any draft, picks banner or bar, logs the view, and re-enables
     * paging that onDrag may have turned off.
     */
    private void pageSelected(int pageIndex) {
        mIsInArticleArea = true;
        if (mAdapter == null) {
            mCurrentPageIndex = pageIndex;
        } else {
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof PageFragment) {
                PageFragment pageFragment = (PageFragment) fragment;
                setCommentCount(pageFragment.getCommentCount());
                InfolineElement item = ((PageFragment) fragment).getData();
                mReplyView.updatePageInfo(pageFragment.getInfoId(), pageFragment.getOriginalUrl(),
                        pageFragment.getStyle(), item != null ? item.shape : null);
            }

            cleanCommentInput();
            showAdIfNecessary();
            showPageAnalytics(pageIndex);
            mViewPager.setPagingEnabled(true);
        }
    }

    private void showAdIfNecessary() {
        // Skipped while paused. The banner needs the article area in view and the banner's
        // permission for this controller id; in every other case the comment bar is shown.
        if (!mOnPause) {
            BannerView banner = (BannerView) InjectBottomAd.getBannerView(true);
            if (mIsInArticleArea && banner != null && banner.isAllow(getControllerId())) {
                showAdView();
            } else {
                showCommentBar();
            }
        }
    }

    @Override
    protected void onInitControls() {
        // Uses the typeName extra as the title, with a default string when it is empty.
        String typeName = getIntent().getStringExtra("typeName");
        if (!TextUtils.isEmpty(typeName)) {
            setTitle(typeName);
        } else {
            setTitle(getString(R.string.world_title));
        }

        setupView();
    }

    @Override
    protected void onInit() {
        mHandler = new Handler();
        // Url mode is used when there is no style or the style is an ad: a single page at index 0
        // with no indicator, built only when the url is non-empty.
        if (TextUtils.isEmpty(mConfig.style) || AdDataHandler.isAd(mConfig.style)) {
            // no article style or an ad style: show the url alone
            if (!TextUtils.isEmpty(mConfig.url)) {
                mCurrentPageIndex = 0;
                initAdapterWithUrl();
                mViewPager.setAdapter(mAdapter);
                setupIndicator(View.GONE);
            }
        } else {
            // List mode uses the passed list when it has items and otherwise queries the local
            // store by style.
            if (mDatas == null || mDatas.isEmpty()) {
                queryDatas();
            } else {
                initAdapter(mDatas);
            }
        }

        initEggView();
        checkCount();

        // The float view is created once; a click logs an audio stat and then jumps to or appends
        // that article, and play state changes show or hide it.
        if (mFloatView == null) {
            mFloatView = new FloatViewVidget(this);
            mFloatView.setOnFloatViewCallBack(new FloatViewVidget.FloatViewCallBack() {
                @Override
                public void onFloatViewClick(QueueItem item, View view) {
                    if (item != null) {
                        InfolineElement it = QueueItem.getInfoLineItem(item);
                        if (it != null) {
                            Stats.doAudioStatistics("audio_ctrl",
                                    null,
                                    "info_audio", String.valueOf(it.id),
                                    it.style, it.audioUrl, it.url, it.media,
                                    it.getKeywordsStatsString(), it.channelId, InfolineUtil.getPaidStatsString(it));
                            findOrAppend(it);
                        }

                    }
                }

                @Override
                public void onAudioResume(QueueItem item, boolean isPlay, long position,
                                          long duration, String mediaId, String extrasData, String playSource) {
                    if (isPlay) {
                        showFloatView(item);
                    } else {
                        hideFloatView();
                    }
                }

                @Override
                public void onAudioPostPlay(QueueItem item) {
                    showFloatView(item);
                }

                @Override
                public void onAudioPostStop() {
                    hideFloatView();
                }

                @Override
                public void onAudioUpdateProgress(long progress, long duration, String infoLineId, String from) {

                }

                @Override
                public void onAudioError(String path) {

                }

                @Override
                public void onAudioCompeletion() {

                }
            });

            mFloatView.registerAudioBroadcast(this);
        }
    }

    private void showFloatView(QueueItem item) {
        // Only items that are info-line items are shown, attached to the window's decor view.
        if (QueueItem.isInfoLineItem(item) && mFloatView != null)
            mFloatView.showFloatView((FrameLayout) getWindow().getDecorView(), this);
    }

    private void hideFloatView() {
        if (mFloatView != null)
            mFloatView.hideFloatView((FrameLayout) getWindow().getDecorView());
    }

    private void initEggView() {
        mEggView = new EggView(this);

        eggAnalytics();
    }

    private void checkCount() {
        // After the count request answers, a running egg campaign gets its reappearance count
        // reset for its start and end time.
        EggManager.getInstance().count(new Response.Listener<Integer>() {

            @Override
            public void onResponse(Integer response) {
                EggManager em = EggManager.getInstance();
                EggInfo.Ad ad = em.duringEggActivity();
                if (ad != null) {
                    EggManager.setReappearanceCount(ad.startTime, ad.endTime, true);
                }
            }

        });
    }


    @Override
    protected boolean autoRefreshAd() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag first lets showAdIfNecessary act again once resumed.
        mOnPause = false;
        EggManager.getInstance().showEggIfNecessary(this, mEggView,
                (FrameLayout) getWindow().getDecorView());
        beginAnalytics();

        MusicManager.getState(this, null);


        // The field is cleared before findOrAppend, so an element that still finds no adapter is
        // parked again instead of lost.
        InfolineElement appendData = mAppendData;
        mAppendData = null;
        findOrAppend(appendData);
    }

    @Override
    protected void onPause() {
        // The egg is removed before the base pause, and the paused flag is set last, after the
        // reply view is hidden in favour of an allowed banner.
        clearEggView();
        super.onPause();
        endAnalytics();

        BannerView banner = (BannerView) InjectBottomAd.getBannerView(true);
        if (banner != null && banner.isAllow(getControllerId())) {
            mReplyView.hide();
        }
        mOnPause = true;
    }


    private void beginAnalytics() {
        Fragment curFragment = getCurrentFragment();
        if (curFragment != null) {
            DictAnalytics.onResume(curFragment);
        }
    }

    private void showPageAnalytics(int pageIndex) {
        // Logs only when the page differs from the last recorded one, then records it. Example:
        // with mCurrentPageIndex 2, selecting 2 again logs nothing, while selecting 3 logs and
        // stores 3.
        if (mAdapter != null && mAdapter.getDatas() != null && pageIndex != mCurrentPageIndex) {
            Fragment curFragment = getCurrentFragment();
            InfolineElement items = mAdapter.getDatas().get(pageIndex);
            String keywords = items.getKeywordsStatsString();
            if (curFragment instanceof PageFragment) {
                Stats.doSwPageViewStatistics(((PageFragment) curFragment).getOriginalUrl(),
                        ((PageFragment) curFragment).getStyle(),
                        ((PageFragment) curFragment).getInfoId(),
                        items.media,
                        keywords, items.channelId);
            }

            mCurrentPageIndex = pageIndex;
            Stats.doEventNewStatistics("index", "index_detail", items.style, "slide", String.valueOf(items.id),
                    String.valueOf(items.version), items.media, keywords, items.channelId, InfolineUtil.getPaidStatsString(items));
            Stats.doOnlineEventNewStatistics("index", "online_index_detail", items.style, "slide", String.valueOf(items.id),
                    String.valueOf(items.version), items.media, keywords, items.channelId, InfolineUtil.getPaidStatsString(items));
        }
    }

    private void eggAnalytics() {

        // The egg's visibility, show, jump and close events are turned into stats; on show the ad
        // is read from the view's tag and sent to the ad log.
        mEggView.setActionListener(new EggView.ActionListener() {

            @Override
            public void onToggle(boolean visible) {
                if (visible) {
                    Stats.doEventStatistics("dict_egg", "pull_egg", "in_flow");
                }
            }

            @Override
            public void onShow() {
                Stats.doPageViewStatistics("dict_egg", "in_flow", null);
                Object obj = mEggView.getTag();
                EggInfo.Ad ad = (EggInfo.Ad) obj;

                if (ad != null) {
                    AdLogger.logEggAd(ad);
                    AdLogger.sendLog();
                }
            }

            @Override
            public void onJump(EggInfo.Ad ad) {
                if (ad != null) {
                    Stats.doEventStatistics("dict_egg", "click_egg", "in_flow", ad.link);
                }
            }

            @Override
            public void onClose() {
                Stats.doEventStatistics("dict_egg", "close_egg", "in_flow");
            }

        });
    }

    private void endAnalytics() {
        // Syncs mCurrentPageIndex to the pager before reading that page's element; a failing JSON
        // put leaves the extras partly filled, and nothing is sent when no element is found.
        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            InfolineElement items = null;
            mCurrentPageIndex = mViewPager.getCurrentItem();
            if (mAdapter != null) {
                items = mAdapter.getDatas().get(mCurrentPageIndex);
            }
            if (items != null) {
                JSONObject extras = new JSONObject();
                try {
                    extras.put("style", items.style);
                    extras.put("infoId", items.id);
                    extras.put("title", items.title);
                    extras.put("keywords", items.getKeywordsStatsString());
                    extras.put("channel", items.channelId);
                    extras.put("media", items.media);
                } catch (JSONException e) {
                }
                DictAnalytics.onPause(fragment, extras);
            }
        }
    }

    private void clearEggView() {
        // Moves the egg out and cancels the move-out animation, so no animation is left running
        // while the screen is hidden.
        if (mEggView != null) {
            mEggView.moveOut();
            mEggView.cancelMoveOutAnim();
        }
    }

    private void setupIndicator(int visibility) {
        // Fading is turned off only when there is more than one page; the pager is bound again on
        // each call so new page counts are picked up.
        if (mAdapter != null && mAdapter.getCount() > 1) {
            mIndicator.setFades(false);
        }

        mIndicator.setViewPager(mViewPager);
        mIndicator.setVisibility(visibility);
    }

    public void onDrag(boolean isStart, String id) {
        // A drag inside the visible page's web content freezes paging until the drag ends; drags
        // reported for other ids are ignored.
        Fragment curFragment = getCurrentFragment();
        if (curFragment instanceof PageFragment &&
                TextUtils.equals(((PageFragment) curFragment).getInfoId(), id)) {
            mViewPager.setPagingEnabled(!isStart);
        }
    }


    private void queryDatas() {
        if (mSimilarArticleTask == null) {
            mSimilarArticleTask = new SimilarArticleTask(mConfig.style);
            mSimilarArticleTask.execute();
        }
    }

    private void initAdapter(List<InfolineElement> datas) {
        // The adapter is created once. The page whose id matches articleId wins over the restored
        // index, the first match being taken. Example: ids [4, 8, 15] with articleId 15 give index
        // 2, which is also handed to the adapter as its target.
        if (mAdapter == null) {
            mAdapter = new InfoDetailAdapter(getSupportFragmentManager());
            setupListener();
        }

        for (int i = 0; i < datas.size(); i++) {
            InfolineElement item = datas.get(i);
            if (item.id == mConfig.articleId) {
                mCurrentPageIndex = i;
                break;
            }
        }

        mAdapter.setDatas(datas);
        mAdapter.setTargetIndex(mCurrentPageIndex);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOffscreenPageLimit(FRAGMENT_CACHE_LIMIT);

        if (datas.size() > 1) {
            setupIndicator(View.VISIBLE);
        } else {
            setupIndicator(View.GONE);
        }

        // Forwards paging events to the indicator, refreshes the favorite state while scrolling,
        // and releases the UI blocker on each scroll state change.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mIndicator.onPageSelected(position);
                pageSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
                Fragment fragment = getCurrentFragment();
                if (fragment instanceof PageFragment) {
                    String pid = ((PageFragment) fragment).getInfoId();
                    String url = ((PageFragment) fragment).getOriginalUrl();
                    mFlowFavoriteManager.checkFavorite(pid, url);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mIndicator.onPageScrollStateChanged(state);
                UIBlocker.getInstance().notifyBlockRelease();
            }
        });

        // Moves to the chosen page after the adapter and listener are in place.
        mViewPager.setCurrentItem(mCurrentPageIndex);
    }


    private void setupListener() {
        mAdapter.setCommentInputListener(this);
        mAdapter.setOnFragmentInteractionListener(this);
        mAdapter.setOnWebDragListener(this);
    }

    /**
     * Builds one synthetic element carrying only the url; the favorite check runs only if a
     * fragment for it already exists, and the caller sets the adapter on the pager.
     */
    private void initAdapterWithUrl() {
        if (mAdapter == null) {
            mAdapter = new InfoDetailAdapter(getSupportFragmentManager());
            setupListener();
        }

        InfolineElement item = new InfolineElement();
        item.url = mConfig.url;
        List<InfolineElement> datas = new ArrayList<>();
        datas.add(item);
        mAdapter.setDatas(datas);

        Fragment fragment = getCurrentFragment();
        if (fragment instanceof PageFragment) {
            String pid = ((PageFragment) fragment).getInfoId();
            String url = ((PageFragment) fragment).getOriginalUrl();
            mFlowFavoriteManager.checkFavorite(pid, url);
        }
    }

    public void onFragmentVisibleHint(Fragment fragment) {
        // Runs pageSelected once, and only if the first visible fragment is the adapter's page 0;
        // later calls do nothing.
        if (mIsFirstCreate) {
            mIsFirstCreate = false;
            if (mAdapter.getFragment(0) == fragment) {
                pageSelected(mCurrentPageIndex);
            }
        }
    }

    private void quit() {
        // A push launch opens the main screen first, then every retained page loads a blank
        // document before the slide-out finish.
        if (mConfig.isFromPush) {
            startActivity(new Intent(this, MainActivity.class));
        }
        Fragment[] list = getAllAvailableFragments();
        if (list != null) {
            for (Fragment fragment : list) {
                if (fragment instanceof PageFragment) {
                    ((PageFragment) fragment).loadBlank();
                }
            }
        }

        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    private void saveToYNote() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof PageFragment) {
            ((PageFragment) fragment).saveToYNote();
        }
    }

    public YNoteShareClient getYNoteShareClient() {
        // Created lazily on first request and destroyed in onDestroy.
        if (mYNoteShareClient == null) {
            mYNoteShareClient = YNoteShareClient.create(this,
                    YNoteShareClient.DICT_USER_CODE);
        }
        return mYNoteShareClient;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,
                data);
        // Cancelled or failed results are ignored. A successful login retries the reply and resets
        // every page's cookies. A camera shot is cropped from the temp file into the save file, a
        // crop result is attached to the reply, and a gallery pick is cropped from its uri.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LOGIN:
                    boolean isLogin = User.getInstance().isLogin();
                    if (isLogin) {
                        doReply();
                        if (mAdapter != null) {
                            for (int i = 0; i < mAdapter.getCount(); i++) {
                                Fragment f = mAdapter.getFragment(i);
                                if (f instanceof PageFragment) {
                                    ((PageFragment) f).resetCookie();
                                }
                            }
                        }
                    }
                    break;

                case REQUEST_CAMARA:
                    if (PublishUtils.isExternalStorageWriteable()) {
                        PublishUtils.cropImage(InfoDetailActivity.this, mImageTemp.getAbsolutePath(),
                                mImageSave.getAbsolutePath(), REQUEST_CROP);
                    } else {
                        Toast.makeText(this, R.string.external_storage_err, Toast.LENGTH_LONG).show();
                    }
                    break;
                case REQUEST_CROP:
                    mReplyView.setImage(mImageSave);
                    break;
                case REQUEST_GALLERY:
                    if (data.getData() != null) {
                        PublishUtils.cropImage(InfoDetailActivity.this, data.getData(),
                                mImageSave.getAbsolutePath(), REQUEST_CROP);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The counter opens the page's hot replies; either mask collapses the input.
        switch (v.getId()) {

            case R.id.comment_num_container:
                gotoHotReplies();
                break;

            case R.id.sw_mask_toolbar:
            case R.id.sw_mask_content:
                showCommentBar();
                break;
        }
    }


    @Override
    public void doReply() {
        // Hides the keyboard first. A logged-out user is sent to log in, and onActivityResult
        // calls this again on success; an empty draft shows a toast; otherwise the visible page
        // posts the image, audio and text.
        PublishUtils.hideSoftInputMethod(this, mReplyView.getCommentView());
        if (!User.getInstance().isLogin()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, REQUEST_LOGIN);
        } else {
            if (!mReplyView.hasContent(true)) {
                Toast.makeText(this, getResources().getString(R.string.reply_cannot_be_null), Toast.LENGTH_SHORT).show();
            } else {
                Fragment fragment = getCurrentFragment();
                if (fragment instanceof PageFragment) {
                    ((PageFragment) fragment).reply(mReplyView.getImage(), mReplyView.getAudio(), mReplyView.getAudioLength(), mReplyView.getComment());
                }
            }
        }
    }

    @Override
    public void showCommentInput(String reply, String floor) {
        Fragment f = getCurrentFragment();
        if (f instanceof PageFragment && ((PageFragment) f).isCommentBarHidden()) {
            return;
        }

        boolean isChanged = !TextUtils.equals(mReply, reply);

        mReply = reply;
        mReplyFloor = floor;

        if (isChanged) {
            //切换回复对象，要清空输入的内容
            cleanReplyView();
        }

        if (!TextUtils.isEmpty(reply)) {
            mReplyView.getCommentView().setHint(getString(R.string.sw_comment_reply_user_hint, reply));
        }

        mReplyView.showComment();
        showMask(true);
    }


    /**
     * Empties the widget and restores the article hint; the reply target fields are left
     * untouched.
     */
    private void cleanReplyView() {
        mReplyView.clean();
        mReplyView.getCommentView().setHint(R.string.sw_comment_reply_article_hint);
    }

    /**
     * With no draft the page is told to reply to the article and the input is fully cleared; with
     * a draft it is only minimized so the text survives. A page that hides the bar gets no bar at
     * all, and the banner is hidden so the two never show together.
     */
    private void showCommentBar() {
        boolean clean = mReplyView.hasContent(true) ? false : true;

        Fragment fragment = getCurrentFragment();
        if (fragment instanceof PageFragment) {
            if (clean) {
                ((PageFragment) fragment).setReplyToArticle();
            }
            if (((PageFragment) fragment).isCommentBarHidden()) {
                mReplyView.hide();
                return;
            }
        }

        PublishUtils.hideSoftInputMethod(this, mReplyView.getCommentView());

        if (clean) {
            cleanCommentInput();
        } else {
            mReplyView.minimize();
        }
        showMask(false);

        BannerView banner = (BannerView) InjectBottomAd.getBannerView(true);
        if (banner != null) {
            banner.setVisibility(View.GONE);
        }
    }

    public void showAdView() {
        // The reply view is hidden before the banner animates in for this controller id.
        mReplyView.hide();
        BannerView banner = (BannerView) InjectBottomAd.getBannerView(true);
        if (banner != null) {
            banner.showBannerWithAnim(getControllerId());
        }
    }

    /**
     * Drops the reply target, empties the widget and minimizes it.
     */
    private void cleanCommentInput() {
        mReply = null;
        mReplyFloor = null;
        cleanReplyView();
        mReplyView.minimize();
    }

    private boolean isCommentInputShowing() {
        // display status 1: reply view minimized
        return mReplyView.getDisplayStatus() != 1;
    }

    private void gotoHotReplies() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof PageFragment) {
            ((PageFragment) fragment).gotoHotReplies();
        }
    }

    /**
     * Launch options with the defaults used before onReadIntent sets them.
     */
    private final class Config {
        private boolean isFromPush = true;
        private String pushFrom;
        private boolean showBottomAd = true;
        private String url = null;
        private long articleId = 0;
        private String style = null;
        private String from = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the keys onReadIntent reads back on recreation; the page list is stored only once
        // an adapter exists.
        super.onSaveInstanceState(outState);

        outState.putBoolean(IS_FROM_PUSH, mConfig.isFromPush);
        outState.putString(PushMessageFactory.PushMessage.PUSH_FROM, mConfig.pushFrom);
        outState.putBoolean(SHOW_BOTTOM_AD_KEY, mConfig.showBottomAd);
        outState.putString(URL_KEY, mConfig.url);
        outState.putLong(ARTICLE_ID_KEY, mConfig.articleId);
        outState.putString(ARTICLE_STYLE, mConfig.style);
        outState.putInt("mCurrentPageIndex", mCurrentPageIndex);
        outState.putBoolean("mIsInterested", mIsInterested);

        outState.putString("imageTemp", mImageTemp.getAbsolutePath());
        outState.putString("imageSave", mImageSave.getAbsolutePath());

        if (mAdapter != null) {
            SerializableUtil.putSerializableArrayExtra(outState, mAdapter.getDatas(), LIST_DATA);
        }
    }

    @Override
    protected boolean isHasTransJS() {
        return true;
    }

    @Override
    public String getControllerId() {
        return CLAZZNAME;
    }


    /**
     * Loads cached elements of one style off the main thread; an empty style yields an empty list.
     */
    class SimilarArticleTask extends UserTask<Void, Void, ArrayList<InfolineElement>> {
        private String mStyle;

        SimilarArticleTask(String style) {
            mStyle = style;
        }

        @Override
        public ArrayList<InfolineElement> doInBackground(Void... params) {
            ArrayList<InfolineElement> data = new ArrayList<>();
            if (!TextUtils.isEmpty(mStyle)) {
                data = (ArrayList<InfolineElement>) HomeDatabaseStore.getInstance(getApplicationContext())
                        .getElementsByStyle(mStyle);
            }
            return data;
        }

        @Override
        public void onPostExecute(ArrayList<InfolineElement> result) {
            // Clearing the field first lets a later queryDatas run; mData is added to the result
            // before the adapter is built.
            mSimilarArticleTask = null;
            Utils.addElement(result, mData);
            initAdapter(result);

        }

        @Override
        public void onCancelled() {
            // Clearing the field on cancel also allows a new query.
            mSimilarArticleTask = null;
            super.onCancelled();
        }


    }

    @Override
    public void onPhotoTake() {
        // The camera writes to mImageTemp, which REQUEST_CAMARA then crops.
        PublishUtils.takePhoto(this, Uri.fromFile(mImageTemp), REQUEST_CAMARA);
    }

    @Override
    public void onImageSelect() {
        PublishUtils.selectImage(this, REQUEST_GALLERY);
    }

    @Override
    public void onImageCancel() {
        // A fresh save path keeps the next crop from reusing the dropped file, and the reply image
        // is cleared.
        mImageSave = new File(PublishUtils.getExternalTempPath(this), PublishUtils.getRandomFileName());
        mReplyView.setImage(null);
    }

    @Override
    public void onAudioPlay() {

    }

    @Override
    public void onAudioStop() {

    }

    @Override
    public void onDisplayStatusChanged(int status) {
        // The mask stays up for every status except minimized.
        if (1 != status) {
            showMask(true);
        } else {
            showMask(false);
        }
    }

    private void showMask(boolean show) {
        mMaskContent.setVisibility(show ? View.VISIBLE : View.GONE);
        mMaskToolBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAudioDelete() {

    }

    @Override
    public void onRecordStart() {
        // Music playback is paused before recording starts.
        MusicManager.getState(this, CLAZZNAME);
        MusicManager.pause(this);
    }

    @Override
    public void onRecordStop() {

    }
}

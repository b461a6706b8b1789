/*
 * Runs the home-tab feed list. The adapter is filled from JSON items that come from a cached
 * background load, from refresh tasks (pull-down, automatic, tab click) and from load-more tasks
 * that start near the end of the list. Audio player callbacks update the adapter, show or hide a
 * floating player view and send listening statistics. Scroll events send the visible window to a
 * separate looper thread, which logs newly shown items after a 500 ms delay. That thread and the
 * main thread share shownInfo, shownInfoChanged and the adapter's items under the fragment's
 * monitor.
 */
package com.youdao.dict.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.youdao.common.AbTest;
import com.youdao.common.ResponseListener;
import com.youdao.common.Utils;
import com.youdao.common.log.YLog;
import com.youdao.common.sync.SyncManager;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.activity.DictSplashActivity;
import com.youdao.dict.activity.MainActivity;
import com.youdao.dict.activity.YDWebActivity;
import com.youdao.dict.ad.AdLogger;
import com.youdao.dict.ad.InjectBottomAd;
import com.youdao.dict.ad.YouDaoAdMgr;
import com.youdao.dict.adapter.FlowListAdapter;
import com.youdao.dict.backgroundmanager.BackgroundEvent;
import com.youdao.dict.backgroundmanager.BackgroundManager;
import com.youdao.dict.backgroundmanager.ResultListener;
import com.youdao.dict.common.utils.LongmanUtils;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.controller.AdDataHandler;
import com.youdao.dict.controller.MainTabController;
import com.youdao.dict.dialog.CommonGuideDialog;
import com.youdao.dict.env.Env;
import com.youdao.dict.env.PreferenceSetting;
import com.youdao.dict.event.ArtTabVisibleChangeEvent;
import com.youdao.dict.model.AudioYDKCallbackInfo;
import com.youdao.dict.neteaseappexchange.ExchangeHelper;
import com.youdao.dict.player.audio.MusicManager;
import com.youdao.dict.player.model.QueueItem;
import com.youdao.dict.statistics.DictAnalytics;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.task.FlowHomeNewUpdateTask;
import com.youdao.dict.widget.BannerView;
import com.youdao.dict.widget.DictToast;
import com.youdao.dict.widget.FloatViewVidget;
import com.youdao.dict.widget.FlowHomeSumPager;
import com.youdao.dict.widget.PageController;
import com.youdao.dict.widget.pulltorefresh.PullToRefreshReboundListView;
import com.youdao.dict.widget.pulltorefresh.SWLoadMoreListView;
import com.youdao.dict.widget.pulltorefresh.SwipeNoHorizontalRefreshLayout;
import com.youdao.mdict.egg.EggInfo;
import com.youdao.mdict.egg.EggManager;
import com.youdao.mdict.egg.EggView;
import com.youdao.mdict.infoline.InfolineUtil;
import com.youdao.mdict.infoline.PurchaseRecordManager;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.opener.InfolineOpener;
import com.youdao.mdict.tools.DatePosManager;
import com.youdao.mdict.tools.DisplayRecordManager;
import com.youdao.mdict.widgets.SingleToast;
import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.nativeads.YouDaoAdAdapter;
import com.youdao.sdk.nativeads.YouDaoNative;
import com.youdao.sdk.video.MediaView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class FlowHomeFragment extends Fragment implements FlowHomeSumPager.FlowHomeSumPagerListener,
        PullToRefreshReboundListView.OnRefreshListener, SwipeRefreshLayout.OnRefreshListener,
        SWLoadMoreListView.OnLoadMoreListViewListener, View.OnClickListener, FlowHomeNewUpdateTask.OnTaskCallBack,
        BannerView.BannerController, FlowListAdapter.FlowAudioCallback, FloatViewVidget.FloatViewCallBack,
        YouDaoNative.YouDaoNativeEventListener,
        MainTabController {
    /**
     * Message code handled by MainHandler. onCreate posts it with a 2000 ms delay, so a sync
     * starts two seconds after the fragment is created.
     */
    private static final int MSG_SYNC = 1002;

    /**
     * Runs on its own thread with its own Looper. A message with what == 1 stops the loop. Any
     * other message is a visible window: arg1 is the first list position and arg2 is the number of
     * rows. Items in that window that were not in the previous window are logged as shown.
     */
    private class InfolineShownRunnable implements Runnable {
        /**
         * Assigned inside run() on the worker thread, so it stays null until the thread has
         * prepared its looper. onScroll and onDestroy check it for null before posting.
         */
        public Handler mHandler = null;

        @Override
        public void run() {
            // prepare() must come before the Handler is built, so that the Handler binds to this
            // worker thread's queue and not to the main thread's queue.
            Looper.prepare();
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // A quit request. On API 18 and later, quitSafely() still runs messages that
                    // are already due, then stops. Older versions only have quit(), which drops
                    // pending messages.
                    if (msg.what == 1) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            Looper.myLooper().quitSafely();
                        } else {
                            Looper.myLooper().quit();
                        }
                    } else {
                        // The main thread changes shownInfo and the adapter's items under the same
                        // lock.
                        synchronized (FlowHomeFragment.this) {
                            // Work is done only when a scroll or new data has set the flag. The
                            // flag is cleared afterwards in every case, so of a burst of posted
                            // windows only the first one handled after a change does the logging.
                            if (shownInfoChanged && mFlowListAdapter != null) {

                                if (shownInfo == null) {
                                    shownInfo = new HashSet<>();
                                }

                                // Collects the ids visible in this window and replaces shownInfo
                                // at the end. An item is therefore logged again only after it
                                // leaves the window and later comes back into view.
                                Set<Long> tmpSet = new HashSet<>(msg.arg2 + 1);

                                // When an ad adapter wraps the list, list positions include the
                                // inserted ads. Each position is mapped back with
                                // getOriginalPosition, and -1 marks an ad row with no feed item.
                                // Example: arg1 = 3 and arg2 = 4 check list rows 3 to 6.
                                if (mAdAdapter != null) {
                                    for (int i = 0; i < msg.arg2; i++) {
                                        int pos = mAdAdapter.getOriginalPosition(msg.arg1 + i);
                                        if (pos != -1) {
                                            InfolineElement infoData = mFlowListAdapter.getItemData(pos);
                                            if (infoData != null) {
                                                Long infoId = infoData.id;
                                                tmpSet.add(infoId);
                                                if (!shownInfo.contains(infoId)) {
                                                    String type;
                                                    if (!TextUtils.isEmpty(infoData.videourl))
                                                        type = "video_index";
                                                    else
                                                        type = "index";

                                                    // Only non-ad items go into the display record,
                                                    // which uses the adapter position. The statistics
                                                    // call below covers ads too.
                                                    if (!AdDataHandler.isAd(infoData.style))
                                                        DisplayRecordManager.getInstance().show(
                                                                pos, infoId);

                                                    // The statistics report the list position (arg1 +
                                                    // i), which counts ad rows. The display record above
                                                    // uses the mapped adapter position pos.
                                                    Stats.infolineShownStats(String.valueOf(msg.arg1 + i),
                                                            String.valueOf(infoId),
                                                            infoData.style, infoData.videourl, infoData.audioUrl,
                                                            infoData.url, type, infoData.media, infoData.getKeywordsStatsString(),
                                                            infoData.channelId, infoData.shape, InfolineUtil.getPaidStatsString(infoData));
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Without an ad adapter, list positions and adapter positions
                                    // are the same, so no mapping is needed.
                                    for (int i = 0; i < msg.arg2; i++) {
                                        int pos = msg.arg1 + i;
                                        InfolineElement infoData = mFlowListAdapter.getItemData(pos);
                                        if (infoData != null) {
                                            Long infoId = infoData.id;
                                            tmpSet.add(infoId);
                                            if (!shownInfo.contains(infoId)) {
                                                String type;
                                                if (!TextUtils.isEmpty(infoData.videourl))
                                                    type = "video_index";
                                                else
                                                    type = "index";

                                                if (!AdDataHandler.isAd(infoData.style))
                                                    DisplayRecordManager.getInstance().show(pos,
                                                            infoId);

                                                Stats.infolineShownStats(String.valueOf(pos),
                                                        String.valueOf(infoId), infoData.style, infoData.videourl, infoData.audioUrl,
                                                        infoData.url, type, infoData.media, infoData.getKeywordsStatsString(),
                                                        infoData.channelId, infoData.shape, InfolineUtil.getPaidStatsString(infoData));
                                            }
                                        }
                                    }
                                }

                                // The old set is emptied before the swap, so only the ids of the
                                // current window stay in memory.
                                shownInfo.clear();
                                shownInfo = tmpSet;
                            }
                            // The flag is cleared even when the adapter is null, so a later scroll
                            // or data change has to set it again before anything is logged.
                            shownInfoChanged = false;
                        }
                    }
                }
            };
            // Blocks and handles messages until message 1 quits the looper; the thread then ends.
            Looper.loop();
        }
    }

    /**
     * A static class holding a weak reference, so a delayed message does not keep the fragment
     * alive. It only reacts to MSG_SYNC and never reads the fragment itself.
     */
    private static class MainHandler extends Handler {
        WeakReference<FlowHomeFragment> mFlowHomeFragmentRef;

        public MainHandler(FlowHomeFragment flowHomeFragment) {
            mFlowHomeFragmentRef = new WeakReference<>(flowHomeFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SYNC:
                    // The sync runs with the application instance, so it does not depend on this
                    // fragment's activity still being attached.
                    SyncManager.doSync(DictApplication.getInstance());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * position is the adapter position of the item whose audio started. That item becomes
     * mAudioInfo, which the 30-second progress logging reads later. Two audio statistics events
     * are sent, then the adapter is told which item is playing.
     */
    @Override
    public void onAudioStart(int position) {
        if (mFlowListAdapter != null) {
            mAudioInfo = mFlowListAdapter.getItemData(position);

            // The keyword string is built once and shared by both statistics events.
            String keywods = mAudioInfo.getKeywordsStatsString();

            Stats.doAudioStatistics("index_detail", String.valueOf(position),
                    "index_audio", String.valueOf(mAudioInfo.id), mAudioInfo.style, mAudioInfo.audioUrl,
                    mAudioInfo.url, mAudioInfo.media, keywods, mAudioInfo.channelId, InfolineUtil.getPaidStatsString(mAudioInfo));
            Stats.doAudioStatistics("sw_audio_play_start", String.valueOf(position), "index",
                    String.valueOf(mAudioInfo.id), mAudioInfo.style, mAudioInfo.audioUrl,
                    mAudioInfo.url, mAudioInfo.media, keywods, mAudioInfo.channelId, InfolineUtil.getPaidStatsString(mAudioInfo));

            mFlowListAdapter.setAudioUrl(mAudioInfo);
        }
    }

    @Override
    public void onAudioStop() {
        // Resets the last logged second, so the next playback's 30-second logging counts from zero
        // again.
        mPreProgressPosition = 0L;
        hideFloatView();
    }

    @Override
    public void onAudioPause() {
        hideFloatView();
    }

    @Override
    public void onNativeImpression(View view, NativeResponse nativeResponse) {
    }

    /**
     * The click URL opens in the in-app web activity only when it is non-empty, is neither an APK
     * download nor an APK detail link, and the click did not come from a MediaView.
     */
    @Override
    public void onNativeClick(View view, NativeResponse nativeResponse) {
        String url = nativeResponse.getClickDestinationUrl();
        if (!TextUtils.isEmpty(url)
                && !nativeResponse.isDownloadApkDetailLink()
                && !nativeResponse.isDownloadApk()) {
            if (!(view instanceof MediaView)) {
                YDWebActivity.goToYDWebActivity(getActivity(), url);
            }
        }
    }

    private static final String TAG = "FlowHomeFragment";
    /**
     * Tag sent to MusicManager.getState and compared in onAudioResume. Only playback tagged with
     * this value updates this fragment.
     */
    public static final String CLAZZNAME = TAG;

    private PageController mPageController;

    private SWLoadMoreListView mFlowListView;
    private FlowListAdapter mFlowListAdapter;
    private YouDaoAdAdapter mAdAdapter;
    /**
     * At most one load-more task is referenced at a time. loadMore starts a new one only while
     * this is null, and onTaskPost or setUpdatable clears it.
     */
    private FlowHomeNewUpdateTask mLoadMoreTask;
    /**
     * Replaced on every tryRefreshData call and cleared in onTaskPost once the matching task
     * finishes.
     */
    private FlowHomeNewUpdateTask mRefreshTask;
    private SwipeNoHorizontalRefreshLayout mRefreshLayout;
    private View mRootView;
    /**
     * Set in onStop and cleared in onResume. onResume runs the time-gap check for an automatic
     * refresh only when the fragment is coming back from the background.
     */
    private boolean inBackground = false;
    private View mMaskView;
    private View mGotoSplash;
    private SharedPreferences mPrefs;
    /**
     * firstItem and shownItemNum hold the last visible window seen by onScroll. A different window
     * sets shownInfoChanged.
     */
    private int firstItem;
    private int shownItemNum;
    /**
     * Set by scrolling and by new data, and cleared by the logging thread. It is read under the
     * fragment's monitor on the worker side.
     */
    private boolean shownInfoChanged;

    /**
     * Ids already logged as shown for the current window. Created lazily on the first log, or by
     * onResume, which also empties it.
     */
    private Set<Long> shownInfo = null;

    private EggView mEggView;

    private Gson mGson;

    /**
     * True until dismissBannerView runs. While it is false, setUserVisibleHint hides the bottom
     * banner and onRefresh skips refreshing the bottom ad.
     */
    private boolean showBanner = true;

    /**
     * Tracks the date used for paging. It is reset to today on refresh, restored from the saved
     * date for cached data, and moved one date back after each non-empty load-more.
     */
    private DatePosManager mDatePosManager;

    private View bannerView = null;

    /**
     * While false, addItemForRefresh keeps head-style items flagged as header out of the list it
     * adds. After one refresh pass it becomes true, so later head items are added like any other
     * item.
     */
    private boolean isHeadFilled = false;

    private int mPreVisibleItem = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs on the main thread, so this handler is bound to the main looper.
        mHandler = new MainHandler(this);
        if (getActivity() != null) {
            mHandler.sendEmptyMessageDelayed(MSG_SYNC, 2000);

            // Created once per fragment instance and registered for audio broadcasts. onDestroy
            // removes the registration.
            if (mFloatView == null) {
                mFloatView = new FloatViewVidget(getActivity());
                mFloatView.setOnFloatViewCallBack(this);
                mFloatView.registerAudioBroadcast(getActivity());
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The activity window is switched to a translucent pixel format when the fragment's
        // activity is created.
        this.getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity().getApplicationContext());
        // mGotoSplash is looked up in initViews, which runs from onCreateView before this method.
        // A stored splash ad file makes the splash entry visible for 2000 ms, then it is hidden.
        String adImageFile = prefs.getString("splash_ad_file", "");
        if (!TextUtils.isEmpty(adImageFile)) {
            mGotoSplash.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mGotoSplash.setVisibility(View.GONE);
                }
            }, 2000);
        } else {
            mGotoSplash.setVisibility(View.GONE);
        }

        // Marks the window as changed, so the first onScroll logs the items shown at start.
        shownInfoChanged = true;
        firstItem = 0;
        shownItemNum = 0;

        // With lastRefreshTime at 0, the time gap in shouldRequestWeb equals the current time in
        // milliseconds. The next check in this session therefore passes the one- and two-hour gap
        // tests.
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .edit()
                .putLong("lastRefreshTime", 0)
                .apply();

        mDatePosManager = new DatePosManager();
        // When an app install is reported, the matching exchange-app entries are removed from the
        // adapter. This runs under the fragment's monitor because the logging thread reads adapter
        // items under the same lock.
        ExchangeHelper.setOnInstalledListener(new ResponseListener<String>() {
            @Override
            public void onResponse(String file) {
                synchronized (FlowHomeFragment.this) {
                    if (mFlowListAdapter.removeNetEaseExchangeAppData()) {
                        mFlowListAdapter.removeNetEaseExchangeAppData();
                    }
                }
            }
        });
    }

    /**
     * Parses the player's extras JSON as an AudioYDKCallbackInfo and converts it to a feed
     * element. It returns null for empty input, a parse exception or a null parse result. The Gson
     * instance is created here on first non-empty input and reused by the fallback parses that
     * follow a call to this method.
     */
    private InfolineElement paserAsAudioData(String extrasData) {
        InfolineElement res = null;
        if (!TextUtils.isEmpty(extrasData)) {
            if (mGson == null) {
                mGson = new Gson();
            }
            try {
                AudioYDKCallbackInfo info = mGson.fromJson(extrasData, AudioYDKCallbackInfo.class);
                if (info != null) {
                    res = info.toInfolineElement();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return res;
    }

    /**
     * Clears the adapter's playback progress, hides the floating view while the adapter exists,
     * and resets the 30-second logging base.
     */
    @Override
    public void onAudioCompeletion() {
        if (mFlowListAdapter != null) {
            mFlowListAdapter.onCompeletionProgress();
            hideFloatView();
        }

        mPreProgressPosition = 0L;
    }

    /**
     * Second (not millisecond) of the last logged progress point. It is reset to 0 on stop, error
     * and completion.
     */
    private long mPreProgressPosition = 0L;

    /**
     * curPosition is in milliseconds and is truncated to whole seconds. Example from 0: 29 999 ms
     * gives 29, which is not logged. 31 000 ms gives 31, which logs and sets the base to 31. The
     * next log comes at 61 s or later. Seeking backwards moves the base down to the new second.
     */
    private void doAudioDurationLog(long curPosition, String audioUrl, String extrasData) {

        long cur = curPosition / 1000;

        //必须间隔至少30秒，重复的不上报
        if (cur != mPreProgressPosition && cur - mPreProgressPosition >= 30) {

            // The item recorded by onAudioStart or onAudioResume is preferred. The extras are
            // parsed only when no item with audio is known and the player reports a media URL.
            if (mAudioInfo != null && !TextUtils.isEmpty(mAudioInfo.audioUrl)) {
                Stats.doAudioStatistics("sw_audio_pitpat_30", null, null,
                        String.valueOf(mAudioInfo.id), mAudioInfo.style, mAudioInfo.audioUrl,
                        mAudioInfo.url, mAudioInfo.media, mAudioInfo.getKeywordsStatsString(), mAudioInfo.channelId, InfolineUtil.getPaidStatsString(mAudioInfo));
            } else if (!TextUtils.isEmpty(audioUrl)) {
                InfolineElement realParam = paserAsAudioData(extrasData);
                try {
                    if (realParam == null || TextUtils.isEmpty(realParam.audioUrl)) {
                        // Fallback parse of the extras straight into a feed element. Any exception
                        // is ignored and realParam keeps its earlier value, so the check below
                        // decides.
                        realParam = mGson.fromJson(extrasData, InfolineElement.class);
                    }
                } catch (Exception e) {
                }

                if (realParam != null && !TextUtils.isEmpty(realParam.audioUrl)) {
                    Stats.doAudioStatistics("sw_audio_pitpat_30", null, null,
                            String.valueOf(realParam.id), realParam.style, realParam.audioUrl,
                            realParam.url, realParam.media, realParam.getKeywordsStatsString(), realParam.channelId, InfolineUtil.getPaidStatsString(realParam));
                } else {
                    // Returns without moving the base, so the next progress update with usable
                    // data tries this log again.
                    return;
                }
            }
            mPreProgressPosition = cur;
        } else {
            // A negative gap means the position went backwards, for example after a seek.
            // Re-basing lets the 30-second count start again from the new position.
            if ((cur - mPreProgressPosition) < 0) {
                mPreProgressPosition = cur;
            }
        }
    }

    /**
     * Item treated as playing for this fragment. It is set by onAudioStart or parseCallBackInfo
     * and cleared on error.
     */
    private InfolineElement mAudioInfo = null;

    /**
     * Reply to the state query made in onResume. It is acted on only while playing and only when
     * the tag matches CLAZZNAME, so playback started elsewhere is ignored.
     */
    @Override
    public void onAudioResume(QueueItem item, boolean isPlaying, long currentPos, long duration, String mediaUrl, String extrasData, String tagId) {
        if (isPlaying && TextUtils.equals(CLAZZNAME, tagId)) {

            if (!TextUtils.isEmpty(extrasData)) {
                // Non-empty extras are required here, which also makes sure the Gson instance
                // exists for the fallback parse.
                parseCallBackInfo(extrasData);
            }

            if (mAudioInfo != null && !TextUtils.isEmpty(mAudioInfo.audioUrl)
                    && mFlowListAdapter != null) {
                // The adapter is redrawn only when it reports that the playing item changed.
                if (mFlowListAdapter.setAudioUrlWithCheck(mAudioInfo)) {
                    mFlowListAdapter.notifyDataSetChanged();
                }

                // The floating view appears only while this tab is visible to the user.
                if (getUserVisibleHint()) {
                    showFloatView(item);
                }
            }
        }
    }

    @Override
    public void onAudioPostStop() {
        if (mFlowListAdapter != null) {
            mFlowListAdapter.onCompeletionProgress();
        }
        hideFloatView();
    }

    @Override
    public void onAudioUpdateProgress(long currentPos, long duration, String mediaUrl, String extrasData) {
        if (mFlowListAdapter != null) {
            // The adapter gets every progress tick. The statistics log decides on its own whether
            // 30 s have passed.
            mFlowListAdapter.setCurrentProgeress(currentPos);
            doAudioDurationLog(currentPos, mediaUrl, extrasData);
        }
    }

    /**
     * Runs only while attached to an activity. It clears the playing item, marks the adapter as
     * paused and chooses the toast text by network state.
     */
    @Override
    public void onAudioError(String exception) {
        Activity activity = getActivity();
        if (activity != null) {
            hideFloatView();
            mAudioInfo = null;

            if (mFlowListAdapter != null) {
                mFlowListAdapter.setAudioPauseMark(true);
                mFlowListAdapter.notifyDataSetChanged();
            }
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                DictToast.show(activity, R.string.video_ad_play_no_network);
            } else {
                DictToast.show(activity, R.string.video_ad_play_error);
            }

            mPreProgressPosition = 0L;
        }
    }

    /**
     * Two-step parse: first the callback-info form; if that gives no audio URL, the extras are
     * parsed as a plain feed element. An exception in the second step leaves mAudioInfo null.
     */
    private void parseCallBackInfo(String extrasData) {
        mAudioInfo = paserAsAudioData(extrasData);
        try {
            if (mAudioInfo == null || TextUtils.isEmpty(mAudioInfo.audioUrl))
                mAudioInfo = mGson.fromJson(extrasData, InfolineElement.class);
        } catch (Exception e) {
            mAudioInfo = null;
        }
    }

    @Override
    public void onAudioPostPlay(QueueItem item) {
        // The adapter is refreshed only when a playing item is known. The floating view is still
        // offered, because showFloatView does its own checks.
        if (mFlowListAdapter != null && mAudioInfo != null) {
            mFlowListAdapter.setAudioUrl(mAudioInfo);
            mFlowListAdapter.notifyDataSetChanged();
        }
        showFloatView(item);
    }

    /**
     * Created once and reused by later registrations, so the same listener object is registered
     * each time.
     */
    private ResultListener resultListener = null;

    /**
     * Loads cached feed data off the main thread. The load is posted only when checkEvent reports
     * no such event already exists, so repeated resumes do not queue duplicates. The listener is
     * then registered for the result.
     */
    private void registerResultListener() {

        boolean isEventExsit = BackgroundManager.getInstance().checkEvent("load_home_data");
        if (!isEventExsit) {
            BackgroundManager.getInstance().postBackgroundEvent("load_home_data", new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    return BackgroundEvent.loadHomeData(DictApplication.getInstance());
                }
            });
        }

        if (resultListener == null) {
            resultListener = new ResultListener() {
                @Override
                public void onResult(Object result) {
                    // The result is cast to a list of cached JSON items. It is applied only when
                    // the cache has items and the adapter is still empty, so it never replaces
                    // data that is already loaded.
                    if (result != null) {
                        ArrayList<JSONObject> cache = (ArrayList<JSONObject>) result;
                        if (cache.size() != 0 && mFlowListAdapter.getDataCount() == 0) {
                            isHeadFilled = false;
                            synchronized (FlowHomeFragment.this) {
                                // Cleared under the fragment's monitor, the same lock the logging
                                // thread uses to read adapter items.
                                mFlowListAdapter.clearAllItems(false);
                            }
                            boolean tag = false;
                            try {
                                // The date position is restored from the date saved by the last
                                // refresh, so load-more continues back from the cached content's
                                // date.
                                String lastRefreshDate = mPrefs.getString("lastRefreshDate", null);
                                mDatePosManager.setDatePos(lastRefreshDate);
                                addItemForRefresh(cache);
                            } catch (Throwable e) {
                                YLog.e(this, e.toString());
                                // A RuntimeException while applying the cache forces an automatic
                                // refresh. Other Throwables are only logged, and whether to
                                // refresh then depends on shouldRequestWeb.
                                if (e instanceof RuntimeException)
                                    tag = true;
                            }
                            if (tag || shouldRequestWeb()) {
                                tryRefreshData("auto");
                            }
                        }

                        // Unregistered after any non-null result, so each registration gets at
                        // most one delivery.
                        BackgroundManager.getInstance().unRegisterBackgroundEvent("load_home_data");
                    }
                }
            };
        }

        BackgroundManager.getInstance().registerBackgroundEvent("load_home_data", resultListener);
    }

    /**
     * Decides whether an automatic refresh should hit the network, and returns false when offline.
     * A true result also stores the current time as lastRefreshTime, so each call acts as a
     * throttle.
     */
    private boolean shouldRequestWeb() {

        Activity activity = getActivity();
        if (activity != null && NetworkUtils.isNetworkAvailable(activity)) {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(activity);

            boolean result = false;
            final long oneHour = 60 * 60 * 1000;
            long currentTime = System.currentTimeMillis();
            // A first run as reported by isFirstTime refreshes at once, skipping the gap rules
            // below.
            if (DictApplication.isFirstTime("first_time_refresh", activity)) {
                result = true;
            } else {
                Long lastRefresh = sp.getLong("lastRefreshTime", 0L);
                boolean isWifi = PreferenceSetting.getInstance().connectedAsWifi();
                long timeGap = currentTime - lastRefresh;
                String updateType = sp.getString(
                        "flipper_data_update_type", "wifi");
                // The default is "wifi". With "always" and the AUTO_REFRESH_ALWAYS test on, a
                // non-Wi-Fi connection needs a gap of 1 h in the short-time test, otherwise 2 h.
                // Example: a 90-minute gap with base 2 returns false. Any other setting value
                // returns false.
                if ("always".equals(updateType)) {
                    if (AbTest.getInstance().isAbTest(AbTest.AbTestType.AUTO_REFRESH_ALWAYS)) {
                        long base = AbTest.getInstance().isAbTest(AbTest.AbTestType.AUTO_REFRESH_ALWAYS_SHORT_TIME) ? 1 : 2;
                        if (!isWifi && timeGap < base * 60 * 60 * 1000) {
                            return false;
                        }
                    }

                    // After the test above, the general gap applies: 2 h in the
                    // AUTO_REFRESH_WIFI_OLD test, otherwise 1 h. The "wifi" branch uses the same
                    // gaps but also requires Wi-Fi.
                    if (AbTest.getInstance().isAbTest(AbTest.AbTestType.AUTO_REFRESH_WIFI_OLD)) {
                        if (timeGap < 2 * oneHour) {
                            return false;
                        }
                    } else {
                        if (timeGap < oneHour) {
                            return false;
                        }
                    }
                    result = true;
                } else if ("wifi".equals(updateType)) {
                    if (!isWifi) {
                        return false;
                    }
                    if (AbTest.getInstance().isAbTest(AbTest.AbTestType.AUTO_REFRESH_WIFI_OLD)) {
                        if (timeGap < 2 * oneHour) {
                            return false;
                        }
                    } else {
                        if (timeGap < oneHour) {
                            return false;
                        }
                    }
                    result = true;
                }
            }

            // The time is stored only when a refresh is approved, so rejected checks do not push
            // the next allowed refresh later.
            if (result) {
                sp.edit().putLong("lastRefreshTime", currentTime).apply();
            }
            return result;
        }

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return initViews(inflater, container);
    }

    /**
     * Only logs the tag id; it changes no state.
     */
    public void onTab(String tagId) {
        YLog.d(this, "onTab    tagId == " + tagId);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Counted only while the tab is visible to the user.
        startUseTime();

        if (getActivity() != null) {

            if (getUserVisibleHint()) {
                // check is playing
                MusicManager.getState(getActivity(), CLAZZNAME);
            }

            // Empties the shown set and flags a change under the lock, so everything visible after
            // resuming is logged again.
            synchronized (this) {
                if (shownInfo == null) {
                    shownInfo = new HashSet<>();
                } else
                    shownInfo.clear();
                shownInfoChanged = true;
            }
            // An empty adapter loads cached data. Otherwise, shouldRequestWeb runs only when
            // returning from the background, so only those returns can update lastRefreshTime.
            if (mFlowListAdapter != null && mFlowListAdapter.getDataCount() == 0) {
                registerResultListener();
            } else if (inBackground && shouldRequestWeb()) {
                tryRefreshData("auto");
            }
            inBackground = false;
            EggManager.getInstance().showEggIfNecessary(getActivity(), mEggView,
                    (FrameLayout) getView());
            // mFlowListAdapter is used here without a null check, so initViews must have run
            // before onResume.
            mFlowListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts a new task with no date each time and replaces the stored reference. Unlike loadMore,
     * it does not check for a running refresh. The type string is read later by onTaskPre and
     * onTaskPost.
     */
    private void tryRefreshData(String updateType) {
        mRefreshTask = new FlowHomeNewUpdateTask(this, updateType, null, this);
        mRefreshTask.execute();
    }

    private FloatViewVidget mFloatView;

    private boolean isFloatViewShowing() {
        return mFloatView != null && mFloatView.isFloatViewShowing();
    }

    /**
     * Shown only for feed items from the queue, attached to the window's decor view, and only when
     * not already showing.
     */
    private void showFloatView(QueueItem item) {
        if (getActivity() != null && QueueItem.isInfoLineItem(item)) {
            if (!isFloatViewShowing()) {
                mFloatView.showFloatView(
                        (FrameLayout) getActivity().getWindow().getDecorView(),
                        getActivity());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Unregistering first prevents a second registration of the same subscriber, which
        // EventBus rejects with an exception.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
    }

    public boolean showBanner() {
        return showBanner;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks the fragment as backgrounded so the next onResume may auto-refresh, and saves the
        // display record before the fragment leaves the screen.
        inBackground = true;
        SingleToast.cancel();
        DisplayRecordManager.getInstance().save();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        // Ends use-time counting, hides the egg view, and stops ad video and other adapter
        // activity before the pause.
        endUseTime();

        clearEggView();

        if (mFlowListAdapter != null) {
            mFlowListAdapter.checkStopAdVideo();
            mFlowListAdapter.onPauseActivity();
        }

        super.onPause();
    }

    private void startUseTime() {
        if (getUserVisibleHint()) {
            DictAnalytics.onResume(this);
        }
    }

    /**
     * Called on every pause and on loss of visibility. startUseTime, by contrast, runs only while
     * the tab is visible.
     */
    private void endUseTime() {
        DictAnalytics.onPause(this);
    }

    private void hideFloatView() {

        if (getActivity() != null && mFloatView != null) {
            mFloatView.hideFloatView((FrameLayout) getActivity().getWindow().getDecorView());
        }
    }

    /**
     * Moves the egg view out, cancels its exit animation and hides it, so it is not left on screen
     * while paused.
     */
    private void clearEggView() {
        if (mEggView != null) {
            mEggView.moveOut();
            mEggView.cancelMoveOutAnim();
            mEggView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering the listener stops a late cache result from reaching a destroyed fragment.
        BackgroundManager.getInstance().unRegisterBackgroundEvent("load_home_data");
        YouDaoAdMgr.clearAdResponse();

        if (mFloatView != null && getActivity() != null) {
            mFloatView.unRegisterAudioBroadcast(getActivity());
        }

        if (mFlowListAdapter != null) {
            mFlowListAdapter.removeCallbacks();
        }

        // Drawables are unbound from the root view and the reference is dropped before
        // super.onDestroy.
        Utils.unbindDrawables(mRootView);
        mRootView = null;
        super.onDestroy();
        if (logInfolineShownRunnable != null && logInfolineShownRunnable.mHandler != null) {
            // Message 1 quits the logging thread's looper. The thread reference is cleared only
            // when the handler existed and the message was sent.
            logInfolineShownRunnable.mHandler.sendEmptyMessage(1);
            logInfolineShownThread = null;
        }
        ExchangeHelper.unRegisterInstalledListener();
        if (mSubscribeDialog != null) {
            mSubscribeDialog.dismiss();
            mSubscribeDialog = null;
        }
    }

    private Handler mHandler;

    private InfolineShownRunnable logInfolineShownRunnable = null;
    private Thread logInfolineShownThread = null;

    /**
     * Inflates the layout and looks up the list, refresh layout, mask and splash views. It hands
     * the list and refresh layout to MainActivity.setupListener, then sets up the egg view and
     * adapter. It also measures the two pixel values that doArtTabAnimation needs.
     */
    private View initViews(LayoutInflater inflater, ViewGroup container) {
        mRootView = inflater.inflate(R.layout.flow_home_page, container, false);
        mRefreshLayout = (SwipeNoHorizontalRefreshLayout) mRootView.findViewById(R.id.refresh_layout);
        mFlowListView = (SWLoadMoreListView) mRootView.findViewById(R.id.flow_listview);
        mFlowListView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);

        MainActivity.setupListener(this, null, mFlowListView, mRefreshLayout, null);

        mMaskView = mRootView.findViewById(R.id.mask);

        mGotoSplash = mRootView.findViewById(R.id.goto_splash);

        initEggView();

        initViewsState();
        // 40 dp in pixels: the scroll distance over which the art tab fades in.
        mPx40DP = LongmanUtils.dp2px(Env.context(), 40.0F);
        mArtTabHeight = Env.context().getResources().getDimensionPixelSize(R.dimen.art_tab_height);
        return mRootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mFlowListAdapter.notifyDataSetChanged();
    }

    /**
     * Connects egg view actions to statistics events. Each event carries the page label "home".
     */
    private void initEggView() {

        mEggView = new EggView(getActivity());
        mEggView.setActionListener(new EggView.ActionListener() {
            @Override
            public void onToggle(boolean moveIn) {
                if (moveIn)
                    Stats.doEventStatistics("dict_egg", "pull_egg", "home");
            }

            @Override
            public void onShow() {
                Stats.doPageViewStatistics("dict_egg", "home", null);
                // The egg ad is carried as the view's tag. It is logged and the log is sent only
                // when the tag is present.
                EggInfo.Ad ad = (EggInfo.Ad) mEggView.getTag();
                if (ad != null) {
                    AdLogger.logEggAd(ad);
                    AdLogger.sendLog();
                }
            }

            @Override
            public void onJump(EggInfo.Ad ad) {
                if (ad != null) {
                    Stats.doEventStatistics("dict_egg", "click_egg", "home", ad.link);
                }
            }

            @Override
            public void onClose() {
                Stats.doEventStatistics("dict_egg", "close_egg", "home");
            }
        });
    }

    /**
     * The adapter is created here. mPageController may still be null at this point, and
     * setPageController forwards a later value to the adapter.
     */
    private void initViewsState() {
        mRefreshLayout.setColorSchemeResources(R.color.v6_red);
        mRefreshLayout.setOnRefreshListener(this);

        mFlowListView.setHeaderDividersEnabled(true);
        mFlowListView.setFooterDividersEnabled(false);

        mFlowListAdapter = new FlowListAdapter(getActivity());
        //设置PageController
        mFlowListAdapter.setPageController(mPageController);
        mFlowListAdapter.setOnFlowAudioCallback(this);
        mFlowListView.setOnLoadMoreListViewListener(this);

        // The mask view appears while the adapter has no rows, and the footer stays hidden until
        // load-more needs it.
        mFlowListView.setEmptyView(mMaskView);
        mFlowListView.hideFooter();

        mGotoSplash.setOnClickListener(this);

        // Registers this fragment for native ad events, which is how onNativeClick receives
        // clicks.
        AdDataHandler.getInstance().setNativeEventListener(this);
        mFlowListView.setAdapter(mFlowListAdapter);
    }

    /**
     * Synchronized on the fragment, the lock the logging thread uses for adapter items. Head-style
     * items are removed from the caller's list in place, because header content belongs only at
     * the top of the list.
     */
    public synchronized void addItemForLoadMore(ArrayList<JSONObject> result) {
        if (getActivity() != null) {
            shownInfoChanged = true;
            Iterator<JSONObject> it = result.iterator();
            while (it.hasNext()) {
                String style = it.next().optString("style");
                if (isHeadStyle(style)) {
                    it.remove();
                }
            }
            mFlowListAdapter.addItems(result);
        }
    }

    /**
     * True for exactly the eight head-style constants of the update task. Any other style,
     * including an empty one, returns false.
     */
    private static boolean isHeadStyle(String style) {
        return FlowHomeNewUpdateTask.HeadStyle.ADV_DAILY.equals(style) ||
                FlowHomeNewUpdateTask.HeadStyle.DAILY.equals(style) ||
                FlowHomeNewUpdateTask.HeadStyle.SECOND_FRAME.equals(style) ||
                FlowHomeNewUpdateTask.HeadStyle.ADV_SECOND_FRAME.equals(style) ||
                FlowHomeNewUpdateTask.HeadStyle.THIRD_FRAME.equals(style) ||
                FlowHomeNewUpdateTask.HeadStyle.THIRD_FRAME_2.equals(style) ||
                FlowHomeNewUpdateTask.HeadStyle.FOURTH_FRAME.equals(style) ||
                FlowHomeNewUpdateTask.HeadStyle.FIFTH_FRAME.equals(style);
    }

    /**
     * Missing objects and a missing "header" key both count as not header.
     */
    private static boolean isHeaderData(JSONObject jsonObject) {
        return jsonObject != null && jsonObject.optBoolean("header", false);
    }

    /**
     * While isHeadFilled is false, head-style items with the header flag are set aside in
     * formerData. All other items are put at the front of the adapter. Example: [daily header,
     * article, article] on the first pass adds only the two articles. After that, isHeadFilled is
     * true and header items are added too.
     */
    public synchronized void addItemForRefresh(ArrayList<JSONObject> result) {
        if (getActivity() != null) {
            shownInfoChanged = true;

            ArrayList<JSONObject> formerData = new ArrayList<>();
            LinkedList<JSONObject> listResult = new LinkedList<>();
            for (int i = 0; i < result.size(); i++) {
                JSONObject data = result.get(i);
                String style = data.optString("style");

                if (!isHeadFilled && isHeadStyle(style) && isHeaderData(data)) {
                    formerData.add(data);
                } else {
                    listResult.add(data);
                }
            }

            if (mFlowListAdapter != null) {
                mFlowListAdapter.addAllToFirst(listResult);
            }

            if (!isHeadFilled) {
                isHeadFilled = true;
            }
        }
    }

    @Override
    public void onRefreshClick() {
        // A refresh click behaves exactly like a pull-down refresh.
        onRefresh();
    }

    @Override
    public void onListViewLoadMore() {
        loadMore();
    }

    /**
     * Requests the date before the current paging date. Repeated calls while a task is running are
     * ignored, because the task reference is cleared only in onTaskPost or setUpdatable.
     */
    private void loadMore() {
        // Only one load-more task runs at a time; onTaskPost clears the reference when the task
        // finishes.
        if (mLoadMoreTask == null) {
            Stats.doEventStatistics("index", "index_swipeup_refresh", null);
            mLoadMoreTask = new FlowHomeNewUpdateTask(this, "pullup",
                    mDatePosManager.getPosPreDate(), this);
            mLoadMoreTask.execute();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the splash entry view uses this listener.
        if (v == mGotoSplash) {
            gotoSplashActivity();
        }
    }

    @Override
    public void onFloatViewClick(QueueItem item, View view) {
        if (getActivity() != null) {

            // Clicks on the floating view open the playing feed item through InfolineOpener with
            // float-view log parameters; non-feed queue items are ignored.
            InfolineElement element = QueueItem.getInfoLineItem(item);
            if (element != null) {
                Stats.doAudioStatistics("audio_ctrl", null, "index_audio"
                        , String.valueOf(element.id), element.style, element.audioUrl,
                        element.url, element.media, element.getKeywordsStatsString(), element.channelId, InfolineUtil.getPaidStatsString(element));

                HashMap<String, String> logParams = new HashMap<>();
                logParams.put("log_type", "MusicFloat");
                logParams.put("log_from", "MusicFloat");
                InfolineOpener.open(getActivity(), element, logParams, null);
            }
        }
    }

    /**
     * Opens the splash screen only when a splash ad file is stored. The extra tells the splash
     * screen not to finish on its own, and the slide animations run as it opens.
     */
    private void gotoSplashActivity() {
        if (getActivity() != null) {
            final SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());
            String adImageFile = prefs.getString("splash_ad_file", "");
            boolean hasAd = !TextUtils.isEmpty(adImageFile);
            if (hasAd) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), DictSplashActivity.class);
                intent.putExtra("doNotAutoFinish", true);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        }
    }

    @Override
    public String getControllerId() {
        return TAG;
    }

    /**
     * True after alpha 1, false after alpha 0. Values in between leave it unchanged.
     */
    private boolean isArtTabShown = false;
    private int mPx40DP;
    private int mArtTabHeight;

    /**
     * Skipped while hidden or empty. If the first child's bottom lies above the art tab's bottom
     * edge, that child counts as covered and the window starts one row later. Example: tab height
     * 120, child top -10, child height 100: 130 > 100, so the first row is covered.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

        if (getUserVisibleHint() && mFlowListAdapter.getCount() != 0) {

            boolean firstItemCovered = false;
            View firstView = view.getChildAt(0);
            if (firstView != null && (mArtTabHeight - firstView.getTop() > firstView.getHeight())) {
                firstItemCovered = true;
            }

            int fixedFirstVisibleItem = firstItemCovered ? firstVisibleItem + 1 : firstVisibleItem;
            int fixedVisibleItemCount = firstItemCovered ? visibleItemCount - 1 : visibleItemCount;

            if (!shownInfoChanged
                    && (firstItem != fixedFirstVisibleItem || shownItemNum != visibleItemCount))
                shownInfoChanged = true;

            if (shownInfoChanged) {
                // Load-more starts when fewer than 8 rows remain below the window. Example: total
                // 50, first 38, count 5 leaves 7, which starts a load.
                if (fixedVisibleItemCount > 0
                        && totalItemCount - fixedFirstVisibleItem - fixedVisibleItemCount < 8) {
                    loadMore();
                }

                mFlowListAdapter.onScroll(view, fixedFirstVisibleItem, fixedVisibleItemCount);

                // The logging thread is started on the first changed scroll. Its handler does not
                // exist until run() creates it, so windows sent before then are not posted.
                if (logInfolineShownThread == null) {
                    logInfolineShownRunnable = new InfolineShownRunnable();
                    logInfolineShownThread = new Thread(logInfolineShownRunnable);
                    logInfolineShownThread.start();
                }

                shownItemNum = fixedVisibleItemCount;
                if (logInfolineShownRunnable != null && logInfolineShownRunnable.mHandler != null) {
                    Message msg = logInfolineShownRunnable.mHandler.obtainMessage(0, fixedFirstVisibleItem, fixedVisibleItemCount);
                    // The window is posted 500 ms later and logged only if shownInfoChanged is
                    // still set when the thread handles it.
                    logInfolineShownRunnable.mHandler.sendMessageDelayed(msg, 500);
                }

                firstItem = fixedFirstVisibleItem;
                mPreVisibleItem = fixedFirstVisibleItem;
            }
            // Runs on every visible scroll with the uncorrected first position, regardless of
            // whether the window changed.
            doArtTabAnimation(view, firstVisibleItem);
        }
    }

    /**
     * At the top of the list, the first child's top sets the tab alpha. Example: mPx40DP = 120 and
     * top = -60 give 0.5. A positive top gives 0, and 40 dp or more of scroll gives 1. Any other
     * first position shows the tab fully.
     */
    private void doArtTabAnimation(AbsListView view, int firstVisibleItem) {
        if (firstVisibleItem == 0) {
            View firstChild = view.getChildAt(0);
            if (firstChild != null) {
                int line = firstChild.getTop();

                if (line <= 0 && line > -mPx40DP) {
                    float to = (float) (0 - line) / (float) mPx40DP;
                    setArtTabShown(to);
                } else if (line <= -mPx40DP) {
                    setArtTabShown(1f);
                } else {
                    setArtTabShown(0f);
                }
            }
        } else {
            setArtTabShown(1f);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The use-time session follows the visibility hint, as in onResume and onPause.
        if (isVisibleToUser) {
            startUseTime();
        } else {
            endUseTime();
        }

        // Once the banner has been dismissed, becoming visible again keeps the bottom banner ad
        // hidden.
        if (!showBanner && isVisibleToUser) {

            InjectBottomAd.setNotShowAd();
            View banner = InjectBottomAd.getBannerView(true);
            if (banner != null) {
                banner.setVisibility(View.GONE);
            }
        }
        // Ad video stops when the tab is hidden, as it does in onPause.
        if (!isVisibleToUser && mFlowListAdapter != null) {
            mFlowListAdapter.checkStopAdVideo();
        }
    }

    /**
     * Turns off the bottom banner for this fragment, hides the banner view if it exists, and
     * starts the adapter's ad image animation.
     */
    private void dismissBannerView() {
        this.showBanner = false;

        bannerView = InjectBottomAd.getBannerView();
        if (bannerView != null) {
            InjectBottomAd.setNotShowAd();
            bannerView.setVisibility(View.GONE);
        }
        if (mFlowListAdapter != null) {
            mFlowListAdapter.showAdImageViewAnimation();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // The adapter is told whether the list is flinging; every other scroll state counts as not
        // flinging.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            mFlowListAdapter.setIsFling(view, true);
        } else {
            mFlowListAdapter.setIsFling(view, false);
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (!getUserVisibleHint()) {
        }
    }

    @Override
    public void onRefresh() {
        // Stops ad video before the list content changes. The bottom ad is refreshed only while
        // banners are allowed, then a "pulldown" task starts.
        mFlowListAdapter.checkStopAdVideo();
        if (showBanner) {
            InjectBottomAd.refreshBottomAD(getActivity());
        }
        tryRefreshData("pulldown");
    }

    @Override
    public void onTaskPre(FlowHomeNewUpdateTask task) {
        // A pull-down gesture already shows the spinner. Only "auto" and "first" tasks turn it on,
        // and only when it is not already on.
        if (!mRefreshLayout.isRefreshing())
            if ("auto".equals(task.getUpdateType()) || "first".equals(task.getUpdateType())) {
                mRefreshLayout.setRefreshing(true);
            }
    }

    /**
     * Runs only for non-cached results. For load-more tasks with uploaded ids, it finds the last
     * uploaded id, searching adapter data from the end. Example: ids [5, 9, 7, 3] and last
     * uploaded 7 give pos 2. If the id is not found, the last index is used. Refresh mode or no
     * ids leave pos at -1.
     */
    private void cleanDisplayRecord(FlowHomeNewUpdateTask task, @Nullable ArrayList<JSONObject> result) {
        if (result != null && !task.isCache()) {
            List<Long> uploadedIds = task
                    .getUploadedShownCards();
            int pos = -1;
            if (!task.isRefreshMode() && uploadedIds != null && uploadedIds.size() > 0) {
                long id = uploadedIds.get(uploadedIds.size() - 1);
                ArrayList<InfolineElement> infolineData = mFlowListAdapter
                        .getData();
                if (infolineData != null && infolineData.size() > 0) {
                    int infolineSize = infolineData.size();
                    try {
                        for (int i = infolineSize - 1; i >= 0; i--) {
                            if (infolineData.get(i).id == id) {
                                pos = i;
                                break;
                            }
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                    if (pos == -1)
                        pos = infolineSize - 1;
                }
            }
            DisplayRecordManager.getInstance().setUploaded(pos,
                    uploadedIds);
        }
    }

    /**
     * Clearing both references lets loadMore start a new task even if a previous one has not
     * reported back.
     */
    protected void setUpdatable() {
        mLoadMoreTask = null;
        mRefreshTask = null;
    }

    /**
     * Purchase records are deleted once per fragment instance, on the first successful "auto"
     * task.
     */
    private boolean checkCleanPurchaseRecord = true;
    private CommonGuideDialog mSubscribeDialog = null;

    @Override
    public void onTaskPost(FlowHomeNewUpdateTask task, @Nullable ArrayList<JSONObject> result) {
        // Counts each finished query as refresh or scroll, with an outcome of fail, cached or
        // success.
        Stats.doEventStatistics("index", "index_infoline_query",
                task.isRefreshMode() ? "refresh" : "scroll",
                task.getDate(), result == null ? "fail" : task.isCache() ? "cached" : "success",
                null);

        if (checkCleanPurchaseRecord) {
            if ("auto".equals(task.getUpdateType()) && result != null) {
                checkCleanPurchaseRecord = false;
                new UserTask<Void, Void, Void>() {
                    @Override
                    public Void doInBackground(Void... params) {
                        PurchaseRecordManager.getInstance().deleteAll();
                        return null;
                    }
                }.execute();
            }
        }

        cleanDisplayRecord(task, result);

        // References are cleared before the finishing-activity check, so they never remain set and
        // block loadMore.
        if (task == mLoadMoreTask) {
            mLoadMoreTask = null;
        }
        if (task == mRefreshTask) {
            mRefreshTask = null;
        }

        Activity activity = getActivity();
        // An early return here also skips turning the spinner off.
        if (activity != null && activity.isFinishing())
            return;
        if (result != null) {
            if (task.isRefreshMode()) {

                if (!result.isEmpty()) {
                    // A task that should update the header sets isHeadFilled to false, so
                    // addItemForRefresh keeps header items out of this result. Otherwise they are
                    // added with the rest.
                    isHeadFilled = !task.isShouldUpdateHead();
                    synchronized (this) {
                        mFlowListAdapter.clearAllItems(false);
                    }
                    // A refresh restarts paging from today's date and saves the task's date for
                    // the cached-data path.
                    mDatePosManager.setDatePos(mDatePosManager.getTodayFormatString());
                    addItemForRefresh(result);
                    //处理更新结束时的UI
                    Stats.doPageViewStatistics("index_daily");
                    mPrefs.edit().putString("lastRefreshDate", task.getDate()).apply();

                    if (task.isCache()) {
                        if (activity != null)
                            SingleToast.show(activity, R.string.nomore_update, Toast.LENGTH_SHORT);
                    } else {
                        if (activity != null)
                            SingleToast.show(activity, R.string.update_content_success, Toast.LENGTH_SHORT);
                    }

                } else {
                    if (activity != null)
                        SingleToast.show(activity, R.string.update_failed_no_data, Toast.LENGTH_SHORT);
                }
            } else {
                if (result.isEmpty()) {
                    if (activity != null)
                        SingleToast.show(activity, R.string.nomore_items, Toast.LENGTH_SHORT);
                } else {
                    // The date moves back before the items are added, so the next loadMore
                    // requests the date before.
                    mDatePosManager.setToPreDate();
                    addItemForLoadMore(result);
                }
                // The list footer is released whether or not items arrived.
                mFlowListView.notifyFinishLoad(false);
            }
        } else {
            if (task.isRefreshMode()) {
                // A failed refresh shows a toast only for manual or first refreshes; automatic
                // failures stay silent.
                if (task.isManualRefreshMode() || task.isFirst()) {
                    if (activity != null)
                        SingleToast.show(activity, R.string.update_fail, Toast.LENGTH_SHORT);
                }
            } else {
                if (activity != null)
                    SingleToast.show(activity, R.string.network_fail, Toast.LENGTH_SHORT);
                mFlowListView.notifyFinishLoad(false);
            }
        }

        // The time of a manual pull is recorded whatever the result.
        if (task.isManualRefreshMode()) {
            PreferenceUtil.putLong("lastPullToRefreshTime",
                    System.currentTimeMillis());
            Stats.doEventStatistics("index", "index_update_bypull", "");
        }

        mRefreshLayout.setRefreshing(false);

    }

    public boolean getArtTabShown() {
        return isArtTabShown;
    }

    /**
     * Posts the alpha to EventBus subscribers and updates the shown flag only at the ends of the
     * range.
     */
    public void setArtTabShown(float toAlpha) {
        ArtTabVisibleChangeEvent event = new ArtTabVisibleChangeEvent();
        event.toAlpha = toAlpha;
        EventBus.getDefault().post(event);

        if (toAlpha == 0)
            isArtTabShown = false;
        else if (toAlpha == 1)
            isArtTabShown = true;
    }

    @Override
    public MainTabController.Operator onMainTabClick() {

        MainTabController.Operator oper;

        // Only acts while the list is not scrolling. At the exact top (first row at position 0
        // with its top at the padding), a tab click refreshes. Otherwise it returns to the top
        // with a 200 ms smooth scroll before KitKat, or a jump from KitKat on.
        if (mFlowListView != null && !mFlowListView.isScrolling()) {
            if (mFlowListView.getFirstVisiblePosition() == 0
                    && mFlowListView.getChildAt(0) != null
                    && mFlowListView.getChildAt(0).getTop() == mFlowListView.getPaddingTop()) {
                tryRefreshData("auto");
                oper = MainTabController.Operator.REFRESH;
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    mFlowListView.smoothScrollToPositionFromTop(0,
                            mFlowListView.getPaddingTop(), 200);
                } else {
                    mFlowListView.setSelection(0);
                }
                oper = MainTabController.Operator.SCROLL_UP;
            }
        } else
            oper = MainTabController.Operator.NULL;

        return oper;
    }

    /**
     * Stored and forwarded to an existing adapter; initViewsState applies the stored value too, so
     * either call order works.
     */
    public void setPageController(PageController mPageController) {
        this.mPageController = mPageController;

        if (this.mFlowListAdapter != null) {
            this.mFlowListAdapter.setPageController(mPageController);
        }
    }

    @Subscribe
    public void onEvent(com.youdao.dict.event.Subscribe event) {
        // The subscribe guide is shown only while visible and while the "sub_guide" preference is
        // true, which is the default. Any Throwable from creating or showing the dialog is
        // dropped.
        if (getUserVisibleHint() && PreferenceUtil.getBoolean("sub_guide", true))
            try {
                mSubscribeDialog = CommonGuideDialog.newSubscribeGuide();
                mSubscribeDialog.show(getChildFragmentManager(), "SubscribeDialog");
            } catch (Throwable e) {
            }
    }
}

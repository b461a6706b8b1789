/*
 * Shows one column's cards in a RecyclerView under a collapsing app bar and pages them from the
 * network using the last item's id as a cursor. For a paid column that has not been bought, it
 * also shows a purchase bar and a web detail page in a child fragment. onCreate reads the
 * arguments. onCreateView then builds the adapter, starts the first fetch, wires the header and
 * toolbars, starts the shown-item statistics thread and installs the scroll listeners, in that
 * order, because setupView needs the adapter and sets mTouchSlop before the scroll listener uses
 * it. Fetch results go through onFechFinished, which stores the column style, chooses the purchase
 * UI and the spinner state, and fills or extends the list. Adapter and player callbacks keep
 * mAudioInfo, the 30-step progress baseline and a floating player view in step, and statistics are
 * sent on show, scroll, share, purchase and audio progress.
 */
package com.youdao.dict.column;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.youdao.common.network.NetworkTasks;
import com.youdao.dict.R;
import com.youdao.dict.activity.PayActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.databinding.FragmentColumnBinding;
import com.youdao.dict.dialog.CommonGuideDialog;
import com.youdao.dict.event.UnSubscribe;
import com.youdao.dict.fragment.ColumnDetailFragment;
import com.youdao.dict.model.AudioYDKCallbackInfo;
import com.youdao.dict.model.Items;
import com.youdao.dict.player.audio.MusicManager;
import com.youdao.dict.player.model.QueueItem;
import com.youdao.dict.statistics.DictAnalytics;
import com.youdao.dict.statistics.ListShownStatsThread;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.ColumnHeaderView;
import com.youdao.dict.widget.ColumnPurchaseBottomBar;
import com.youdao.dict.widget.DictToast;
import com.youdao.dict.widget.FloatViewVidget;
import com.youdao.dict.widget.NoNetworkTouchView;
import com.youdao.mdict.infoline.InfolineUtil;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.models.InfolineStyle;
import com.youdao.mdict.opener.InfolineOpener;
import com.youdao.mdict.share.ShareActivity;
import com.youdao.mdict.share.ShareType;
import com.youdao.qanda.ui.adapter.LoadMoreAdapter;
import com.youdao.qanda.ui.fragment.BaseFragment;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class ColumnFragment extends BaseFragment<FragmentColumnBinding>
        implements AppBarLayout.OnOffsetChangedListener, ColumnAdapter.FlowAudioCallback, FloatViewVidget.FloatViewCallBack {
    public static final String CLAZZNAME = "ColumnFragment";

    /**
     * Background thread that turns visible-range changes from the scroll listener into per-item
     * show statistics. It is created in initShownStats and quit in onDestroyView.
     */
    private ListShownStatsThread<Long> mListShownStatsThread;

    private ColumnAdapter mColumnContentAdapter;
    private LinearLayoutManager mLayoutManager;

    private UserTask mFetchFocusUserTask;
    private String mColumnId;
    /**
     * Paging cursor passed to each fetch. It stays 0 until a full page arrives, and then it
     * becomes the id of that page's last card.
     */
    private long mLastItemId = 0;
    /**
     * Gates only load-more requests. The first load runs even while this is still false.
     */
    private boolean mHasMore;
    /**
     * Page-size threshold. A page with fewer cards than this ends paging, and a full page keeps
     * paging on.
     */
    private int mOffset = 10;

    private boolean mOnlyOneColumn;

    private boolean mIsFromPush;
    /**
     * The 1001 default is always overwritten in onCreate, where a missing "attachTo" argument
     * reads as 0.
     */
    private int mAttachTo = 1001;
    private String mBeginFrom;

    private InfolineStyle mInfolineStyle;
    /**
     * Shared by onFinishFetchData and setUserVisibleHint so the "column_show" event is sent at
     * most once while the style is known.
     */
    private boolean mHasSendLog;

    private CommonGuideDialog mSubscribeDialog = null;


    /**
     * Each factory packs its values into the argument Bundle that onCreate reads back. Keys left
     * unset fall back there: attachTo becomes 0, oneColumn becomes false and beginfrom becomes
     * "other".
     */
    public static ColumnFragment createInstance(String columnId,
                                                boolean isFromPush,
                                                String from,
                                                String beginFrom,
                                                long messageId) {
        ColumnFragment f = new ColumnFragment();
        Bundle bundle = new Bundle();
        bundle.putString("columnId", columnId);
        bundle.putBoolean("isFromPush", isFromPush);
        bundle.putString("from", from);
        bundle.putString("beginfrom", beginFrom);
        f.setArguments(bundle);
        return f;
    }

    public static ColumnFragment createInstance(String columnId,
                                                boolean isFromPush,
                                                int attachTo,
                                                String from,
                                                String beginFrom) {
        ColumnFragment f = new ColumnFragment();
        Bundle bundle = new Bundle();
        bundle.putString("columnId", columnId);
        bundle.putBoolean("isFromPush", isFromPush);
        bundle.putInt("attachTo", attachTo);
        bundle.putString("from", from);
        bundle.putString("beginfrom", beginFrom);
        f.setArguments(bundle);
        return f;
    }

    public static ColumnFragment createInstance(String columnId,
                                                boolean isFromPush,
                                                boolean oneColumn,
                                                String from,
                                                String beginFrom) {
        ColumnFragment f = new ColumnFragment();
        Bundle bundle = new Bundle();
        bundle.putString("columnId", columnId);
        bundle.putBoolean("isFromPush", isFromPush);
        bundle.putBoolean("oneColumn", oneColumn);
        bundle.putString("from", from);
        bundle.putString("beginfrom", beginFrom);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if a subscriber registers twice, so unregistering first keeps onStart
        // safe to repeat. onStop undoes the registration.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_column;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null || TextUtils.isEmpty(args.getString("columnId"))) {
            Activity activity = getActivity();
            if (activity != null) activity.finish();
        }
        // The fields below are filled only from the factory arguments, so every other method
        // depends on this method having run.
        mColumnId = args.getString("columnId");
        mAttachTo = args.getInt("attachTo", 0);
        mIsFromPush = args.getBoolean("isFromPush");
        mOnlyOneColumn = args.getBoolean("oneColumn");
        mBeginFrom = args.getString("beginfrom", "other");
        mFrom = args.getString("from");
        // The floating audio view is created once per fragment instance. It gets this fragment as
        // its click callback and listens for audio broadcasts until onDestroy unregisters it.
        if (mFloatView == null) {
            mFloatView = new FloatViewVidget(getActivity());
            mFloatView.setOnFloatViewCallBack(this);
            mFloatView.registerAudioBroadcast(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        initializeRecyclerView();
        loadMoreFromNetwork(false);
        setupView();
        initShownStats();
        setupScrollListener();

        return rootView;
    }

    private void setupView() {
        // The header view gets the background image, toolbar and adapter so it can drive them
        // itself. Its own offset listener is added to the app bar next to this fragment's
        // listener.
        binding.columnHeader.setBgImage(binding.myProfileBg);
        binding.columnHeader.setToolbar(binding.toolbar);
        binding.columnHeader.setColumnAdapter(mColumnContentAdapter);


        // Either attachTo 20001 or one-column mode puts the header in the 20001 attach mode. Only
        // attachTo 20001 also hides the toolbar, and both paths hide the author info.
        if (mAttachTo == 20001 || mOnlyOneColumn) {
            binding.columnHeader.setAttach(20001);
        }

        binding.appBar.addOnOffsetChangedListener(binding.columnHeader.getOnOffsetChangedListener());

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        };
        binding.appBar.addOnOffsetChangedListener(this);
        binding.toolbarNavigation.setOnClickListener(listener);
        binding.toolbarNavigationBlack.setOnClickListener(listener);
        if (mAttachTo == 20001) {
            binding.toolbar.setVisibility(View.INVISIBLE);
            binding.columnHeader.hideAuthorInfo();
        } else {
            binding.myProfileBg.setCornerRadiiDP(0, 0, 0, 0);
        }

        if (mOnlyOneColumn) {
            binding.columnHeader.hideAuthorInfo();
        }
        // Twice the platform touch slop becomes the distance that accumulated scroll must reach
        // before visible-item statistics are recomputed. It replaces the default of 5.
        mTouchSlop = ViewConfiguration.get(binding.appBar.getContext())
                .getScaledTouchSlop() * 2;
    }

    private void initializeRecyclerView() {
        // The adapter's load-more listener first shows the footer spinner and then requests the
        // next page. The footer starts in the "none" state until the first full page switches it
        // to load-more.
        mColumnContentAdapter = new ColumnAdapter(getActivity());
        mColumnContentAdapter.setBeginFrom(mBeginFrom);
        mLayoutManager = new LinearLayoutManager(getActivity());
        binding.recyclerView.setLayoutManager(mLayoutManager);
        binding.recyclerView.setAdapter(mColumnContentAdapter);
        mColumnContentAdapter.loadMore(binding.recyclerView, new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void loadMore() {
                mColumnContentAdapter.showFooterLoading();
                loadMoreFromNetwork(true);
            }
        });
        mColumnContentAdapter.setOnFlowAudioCallback(this);
        mColumnContentAdapter.showFooterNone();
        binding.recyclerView.addItemDecoration(new HorizontalDividerItemDecoration
                .Builder(getActivity())
                .color(0xFFF7F7F7).sizeResId(R.dimen.recycler_divider)
                .build());
    }

    /**
     * On a first load (loadMore false) the full-screen spinner is shown even before the request
     * starts. A load-more is dropped when mHasMore is false.
     */
    private void loadMoreFromNetwork(final boolean loadMore) {
        if (!loadMore) {
            showLoading();
        }
        if (loadMore && !mHasMore) {
            return;
        }

        // Only one fetch runs at a time. A pending one is cancelled, which also cancels its
        // network task through onCancelled, so a stale page cannot arrive after a newer request.
        if (mFetchFocusUserTask != null && !mFetchFocusUserTask.isCancelled()) {
            mFetchFocusUserTask.cancel(true);
        }
        mFetchFocusUserTask = new UserTask() {
            // This field initializer runs when the anonymous task is built, on the calling thread.
            // It captures mLastItemId and mColumnId as they are at that moment.
            NetworkTasks.FetchColumnContent task =
                    new NetworkTasks.FetchColumnContent(mLastItemId, mColumnId);
            @Override
            public Object doInBackground(Object[] params) {
                Items.ColumnResult result = null;
                // Any throwable from the request is swallowed and yields null. onFechFinished then
                // treats the null as a failure and shows the no-network view.
                try {
                    result = task.execute();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public void onPostExecute(Object o) {
                super.onPostExecute(o);
                onFechFinished(o, loadMore);
            }

            @Override
            public void onCancelled() {
                if (task != null) {
                    task.cancel();
                }
                super.onCancelled();
            }
        };
        mFetchFocusUserTask.execute();
    }

    private void onFinishFetchData() {
        if (!mHasSendLog && mInfolineStyle != null && getUserVisibleHint()) {
            mHasSendLog = true;
            Stats.doStatistics(new Stats.Builder()
                    .put("show", "column_show")
                    .put("style", mInfolineStyle.style)
                    .put("from", mFrom)
                    .put("beginfrom", mBeginFrom)
                    .put("paid", getPayStats())
                    .build());
        }
    }

    /**
     * Handles both first loads and load-mores. Any result other than an Items.ColumnResult counts
     * as a failure. In every path the spinner handling and the show statistic run at the end.
     */
    private void onFechFinished(Object o, boolean loadMore) {
        boolean hideLoading = true;
        if (o instanceof Items.ColumnResult) {
            Items.ColumnResult result = (Items.ColumnResult) o;
            List<InfolineElement> cards = result.getCards();
            InfolineStyle styles = result.getStyle();

            if (!loadMore) {
                // setInfolineStyle returns true when a paid detail page has started loading. In
                // that case the spinner stays up and the web fragment's onPageFinished hides it
                // later.
                hideLoading = !setInfolineStyle(styles);
                binding.columnHeader.setData(styles);
                // In one-column mode the title reads "my column" only when the column's user id
                // equals the signed-in user's id. A null user id gets the other title.
                if (mOnlyOneColumn) {
                    if (mInfolineStyle.getUserId() != null
                            && mInfolineStyle.getUserId().equals(User.getInstance().getUserid())) {
                        binding.toolbarTitle.setText(R.string.my_column);
                    }else {
                        binding.toolbarTitle.setText(R.string.ta_column);
                    }
                }

                // The listener reads mInfolineStyle when clicked, not when created, so it always
                // shares the latest style. The title uses the intro variant only when the intro is
                // non-empty, and the author line is null when there is no nickname.
                binding.columnHeader.setOnShareClickListener(new ColumnHeaderView.OnShareClickListener() {
                    @Override
                    public void onShareClick() {
                        if (mInfolineStyle == null) {
                            return;
                        }
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        Resources res = getResources();
                        String link = getShareLink();
                        String title;
                        if (TextUtils.isEmpty(mInfolineStyle.getIntro())) {
                            title = res.getString(R.string.column_share_title,
                                    mInfolineStyle.getType());
                        } else {
                            title = res.getString(R.string.column_share_title_with_intro,
                                    mInfolineStyle.getType(),
                                    mInfolineStyle.getIntro());
                        }

                        String s = TextUtils.isEmpty(mInfolineStyle.getNickname()) ? null
                                : res.getString(R.string.col_author, mInfolineStyle.getNickname());
                        ShareActivity.startActivityForResult(
                                ColumnFragment.this,
                                link,
                                title,
                                s,
                                mInfolineStyle.getImage(),
                                null
                        );
                        Stats.doStatistics(new Stats.Builder()
                                .put("action", "sw_share_button")
                                .put("location", "column_top")
                                .put("style", mColumnId)
                                .put("base_url", getShareLink())
                                .build());
                    }
                });
            }
            // Example with mOffset 10: a page of 7 cards is appended, mHasMore becomes false and
            // the footer shows "none". A page of 10 keeps mHasMore true, moves the cursor to card
            // 10's id and shows the load-more footer.
            if (cards != null && cards.size() > 0) {
                if (loadMore) {
                    mColumnContentAdapter.addItems(cards);
                } else {
                    mColumnContentAdapter.setItems(cards);
                }
                mColumnContentAdapter.notifyDataSetChanged();

                if (cards.size() < mOffset) {
                    mHasMore = false;
                    mColumnContentAdapter.showFooterNone();
                } else {
                    mHasMore = true;
                    mLastItemId = cards.get(cards.size() - 1).id;
                    mColumnContentAdapter.showFooterLoadMore();
                }
            } else if (mColumnContentAdapter.getRealSize() < 1) {
                // 第一次加载该专栏为空时显示无内容view
                binding.noNetworkView.hide();
                // The no-content view stays hidden while the paid detail page covers the list.
                // hideColumnDetail shows it later if the list is still empty.
                if (!mIsShowingColumnDetail) {
                    binding.noContentView.show();
                }
                // Returning false leaves touches unconsumed, so they pass through the empty view.
                binding.noContentView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
            }
        } else {
            binding.noNetworkView.resetData();
            binding.noContentView.hide();
            binding.noNetworkView.show();
            // Reload hides the error view and refetches from the current cursor in the same mode
            // as the failed request; a first load shows the spinner again.
            binding.noNetworkView.setReloadCallback(new NoNetworkTouchView.ReloadCallback() {
                @Override
                public void onReloadClick() {
                    binding.noNetworkView.hide();
                    loadMoreFromNetwork(loadMore);
                }
            });
        }
        if (hideLoading) {
            hideLoading();
        }
        // Runs after every fetch. On first-load success the style is already set, so the show
        // event can fire here if the page is visible.
        onFinishFetchData();
    }

    private void showLoading() {
        binding.loadingTips.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        binding.loadingTips.setVisibility(View.GONE);
    }

    /**
     * True only when the app bar's top edge sits at 0. Before the binding exists it returns false.
     */
    public boolean isScrolledToTop() {
        if (binding == null || binding.appBar == null) {
            return false;
        }
        return binding.appBar.getTop() == 0;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the style is still null, the flag is cleared so the show event waits for
        // onFinishFetchData. Becoming visible or hidden also starts or ends the usage timing.
        if (isVisibleToUser) {
            if (mInfolineStyle != null) {
                if (!mHasSendLog) {
                    mHasSendLog = true;
                    Stats.doStatistics(new Stats.Builder()
                            .put("show", "column_show")
                            .put("style", mInfolineStyle.style)
                            .put("from", mFrom)
                            .put("paid", getPayStats())
                            .build());
                }
            } else {
                mHasSendLog = false;
            }
            startUseTime();
        } else {
            endUseTime();
        }
    }

    private String getPayStats() {
        // Returns "free" for a non-charging column, and "yes" or "no" for a charging one depending
        // on purchase. The caller must ensure mInfolineStyle is non-null.
        return mInfolineStyle.isChargingColumn() ? (mInfolineStyle.isPurchase() ? "yes" : "no") : "free";
    }

    private void startUseTime() {
        // Timing starts only while the page is visible to the user, matching onPause, which ends
        // it only under the same condition.
        if (getUserVisibleHint()) {
            DictAnalytics.onResume(this);
        }
    }

    private void endUseTime() {
        // The pause event always carries whether the page came from a push. It adds the column's
        // style, user, author and subscribe fields only once the style has loaded.
        JSONObject object = new JSONObject();
        try {
            object.put("des", mIsFromPush ? "from_push" : "not_from_push");
            if (null != mInfolineStyle) {
                object.put("style", mInfolineStyle.style);
                object.put("userId", mInfolineStyle.userId);
                object.put("author", mInfolineStyle.author);
                object.put("subscribe", mInfolineStyle.subscribe);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DictAnalytics.onPause(this, object);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            endUseTime();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Besides resuming the timing, this asks the music manager for its state under CLAZZNAME
        // so onAudioResume can match the list name. It shows a pending purchase guide and retries
        // a detail URL deferred by addColumnDetail.
        startUseTime();
        if (getUserVisibleHint()) {
            MusicManager.getState(getActivity(), CLAZZNAME);
        }
        checkColumnPurchaseGuide();
        if (!TextUtils.isEmpty(mColumnDetailUrlTemp)) {
            addColumnDetail(mColumnDetailUrlTemp);
        }
    }

    /**
     * The cast requires the host activity to be a ColumnActivity. The header image regains rounded
     * top corners only while the fragment view is scaled down.
     */
    public void onDragDown() {
        binding.toolbar.setVisibility(View.INVISIBLE);
        ((ColumnActivity) getActivity()).showToolbar();
        if (getView().getScaleY() < 1) {
            binding.columnHeader.getImage().setCornerRadiiDP(6, 6, 0, 0);
        }
    }

    /**
     * Previous app bar offset used to tell the scroll direction. The initial -1000 means the first
     * callback switches toolbars only for an offset below -1000.
     */
    private int mLastVerticalOff = -1000;

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // A falling offset means the bar is collapsing. While the view is at full scale, this
        // gives the toolbar back to the fragment, hides the activity's toolbar and squares the
        // image corners.
        if (verticalOffset < mLastVerticalOff && getView().getScaleY() == 1) {
            binding.toolbar.setVisibility(View.VISIBLE);
            ((ColumnActivity) getActivity()).hideToolbar();
            binding.columnHeader.getImage().setCornerRadiiDP(0, 0, 0, 0);
        }
        // The shadow shows only when the bar is fully collapsed. With a scroll range of 600 that
        // happens at offset -600, because 600 + -600 == 0.
        if (appBarLayout.getTotalScrollRange() + verticalOffset == 0) {
            binding.shadowDown.setVisibility(View.VISIBLE);
        } else {
            binding.shadowDown.setVisibility(View.GONE);
        }
        mLastVerticalOff = verticalOffset;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The subscribe dialog, the adapter's callbacks and the audio broadcast receiver from
        // onCreate are released here.
        if (mSubscribeDialog != null) {
            mSubscribeDialog.dismiss();
            mSubscribeDialog = null;
        }
        if (mColumnContentAdapter != null) {
            mColumnContentAdapter.removeCallbacks();
        }
        if (mFloatView != null && getActivity() != null) {
            mFloatView.unRegisterAudioBroadcast(getActivity());
        }
    }

    @Subscribe
    public void onEvent(com.youdao.dict.event.Subscribe event) {
        // The guide shows only for the visible page and only while the "sub_guide" preference is
        // true (true when unset). Any failure while showing the dialog is ignored.
        if (getUserVisibleHint() && PreferenceUtil.getBoolean("sub_guide", true)) {
            try {
                mSubscribeDialog = CommonGuideDialog.newSubscribeGuide();
                mSubscribeDialog.show(getChildFragmentManager(), "SubscribeDialog");
            } catch (Throwable ignore) {
            }
        }
    }

    @Subscribe
    public void onEvent(UnSubscribe event) {
    }

    /**
     * Card currently playing. Progress logging and the adapter's playing mark read it. Errors
     * clear it, and onAudioResume rebuilds it from the player's extras.
     */
    private InfolineElement mAudioInfo = null;
    /**
     * Last progress value, after dividing by 1000, at which a 30-step progress event was logged.
     * Stop, completion and error reset it to 0.
     */
    private long mPreProgressPosition = 0;

    @Override
    public void onAudioStart(int position) {
        if (mColumnContentAdapter != null) {
            // The tapped card becomes mAudioInfo. It is logged twice, as an index detail hit and
            // as a play start, and then the adapter marks it as playing.
            mAudioInfo = mColumnContentAdapter.getItemData(position);
            String keywords = mAudioInfo.getKeywordsStatsString();
            Stats.doAudioStatistics("index_detail", String.valueOf(position),
                    "index_audio", String.valueOf(mAudioInfo.id),
                    mAudioInfo.style, mAudioInfo.audioUrl, mAudioInfo.url, mAudioInfo.media, keywords,
                    mAudioInfo.channelId, InfolineUtil.getPaidStatsString(mAudioInfo));

            Stats.doAudioStatistics("sw_audio_play_start",
                    String.valueOf(position), "index",
                    String.valueOf(mAudioInfo.id),
                    mAudioInfo.style, mAudioInfo.audioUrl, mAudioInfo.url, mAudioInfo.media, keywords,
                    mAudioInfo.channelId, InfolineUtil.getPaidStatsString(mAudioInfo));
            mColumnContentAdapter.setAudioUrl(mAudioInfo);
        }
    }

    @Override
    public void onAudioStop() {
        // Resetting the baseline makes the next playback count its progress from 0.
        mPreProgressPosition = 0;
        hideFloatView();
    }

    @Override
    public void onAudioPause() {
        hideFloatView();
    }

    @Override
    public void onAudioPostPlay(QueueItem queueItem) {
        // After playback starts, the adapter's playing mark is refreshed and the floating player
        // appears if the item is an info-line item.
        if (mColumnContentAdapter != null && mAudioInfo != null) {
            mColumnContentAdapter.setAudioUrl(mAudioInfo);
            mColumnContentAdapter.notifyDataSetChanged();
        }
        showFloatView(queueItem);
    }

    @Override
    public void onFloatViewClick(QueueItem currentItem, View view) {
        if (getActivity() != null) {
            // The floating view's current queue item is converted back to a card. A click on a
            // non-card item does nothing.
            InfolineElement element = QueueItem.getInfoLineItem(currentItem);
            if (element != null) {
                Stats.doAudioStatistics("audio_ctrl", null, "index_audio",
                        String.valueOf(element.id), element.style, element.audioUrl, element.url,
                        element.media, element.getKeywordsStatsString(), element.channelId,
                        InfolineUtil.getPaidStatsString(element));
                HashMap<String, String> logParams = new HashMap<>();
                logParams.put("log_type", "MusicFloat");
                logParams.put("log_from", "MusicFloat");
                InfolineOpener.open(getActivity(), element, logParams, null);
            }
        }
    }

    @Override
    public void onAudioError(String errorInfo) {
        Activity activity = getActivity();
        if (activity != null) {
            hideFloatView();
            // On error, the playing card is forgotten and the adapter shows its paused state. The
            // toast tells a missing network apart from other playback errors.
            mAudioInfo = null;
            if (mColumnContentAdapter != null) {
                mColumnContentAdapter.setAudioPauseMark(true);
                mColumnContentAdapter.notifyDataSetChanged();
            }
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                DictToast.show(activity, R.string.video_ad_play_no_network);
            } else {
                DictToast.show(activity, R.string.video_ad_play_error);
            }
            mPreProgressPosition = 0;
        }
    }

    @Override
    public void onAudioUpdateProgress(long currentPos, long duration, String mediaUrl, String extrasData) {
        if (mColumnContentAdapter != null) {
            mColumnContentAdapter.setCurrentProgeress(currentPos);
            doAudioDurationLog(currentPos, mediaUrl, extrasData);
        }
    }

    private void doAudioDurationLog(long curPosition, String audioUrl, String extrasData) {
        // The position is divided by 1000 and logged every 30 steps. From baseline 0, position
        // 30500 gives 30 and logs, and the baseline becomes 30. Position 45000 gives 45, only 15
        // past, so nothing is logged. Seeking back to 10000 gives 10, below the baseline, so the
        // baseline drops to 10.
        long c = curPosition / 1000;
        if (c != mPreProgressPosition && c - mPreProgressPosition >= 30) {
            // The current card is preferred. Without it, the card is rebuilt from the player's
            // extras, and the event is skipped when no audio URL can be recovered.
            if (mAudioInfo != null && !TextUtils.isEmpty(mAudioInfo.audioUrl)) {
                Stats.doAudioStatistics("sw_audio_pitpat_30",
                        null, null, String.valueOf(mAudioInfo.id),
                        mAudioInfo.style, mAudioInfo.audioUrl, mAudioInfo.url, mAudioInfo.media, mAudioInfo.getKeywordsStatsString(),
                        mAudioInfo.channelId, InfolineUtil.getPaidStatsString(mAudioInfo));
            } else if (!TextUtils.isEmpty(audioUrl)) {
                InfolineElement element = paserAsAudioData(extrasData);
                try {
                    if (element == null || TextUtils.isEmpty(element.audioUrl)) {
                        Gson gs = new Gson();
                        element = gs.fromJson(extrasData, InfolineElement.class);
                    }
                } catch (Exception ignore) {
                }
                if (element == null || TextUtils.isEmpty(element.audioUrl)) {
                    return;
                }
                Stats.doAudioStatistics("sw_audio_pitpat_30",
                        null, null, String.valueOf(element.id),
                        element.style, element.audioUrl, element.url, element.media, element.getKeywordsStatsString(),
                        element.channelId, InfolineUtil.getPaidStatsString(element));
            }
            mPreProgressPosition = c;
        } else if (c - mPreProgressPosition < 0) {
            mPreProgressPosition = c;
        }
    }

    /**
     * Parses the extras as an AudioYDKCallbackInfo and converts it to a card. Empty input or a
     * parse error gives null.
     */
    private InfolineElement paserAsAudioData(String extrasData) {
        Gson gs = new Gson();
        AudioYDKCallbackInfo info;
        InfolineElement element = null;
        if (!TextUtils.isEmpty(extrasData)) {
            try {
                info = gs.fromJson(extrasData, AudioYDKCallbackInfo.class);
                if (info != null) {
                    element = info.toInfolineElement();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return element;
    }

    @Override
    public void onAudioResume(QueueItem item, boolean isPlaying, long currentPos, long duration, String mediaUrl, String extrasData, String listName) {
        // Only a playing track from this fragment's list, named by CLAZZNAME, is restored. The
        // adapter is refreshed only when setAudioUrlWithCheck reports a change, and the float view
        // appears only while the page is visible.
        if (isPlaying && TextUtils.equals(CLAZZNAME, listName)) {
            if (!TextUtils.isEmpty(extrasData)) {
                parseCallBackInfo(extrasData);
            }
            if (mAudioInfo != null && !TextUtils.isEmpty(mAudioInfo.audioUrl) && mColumnContentAdapter != null) {
                if (mColumnContentAdapter.setAudioUrlWithCheck(mAudioInfo)) {
                    mColumnContentAdapter.notifyDataSetChanged();
                }
                if (getUserVisibleHint()) {
                    showFloatView(item);
                }
            }
        }
    }

    private void parseCallBackInfo(String extrasData) {
        // Tries the callback-info format first, then reads the extras directly as a card when that
        // gives no audio URL. A failed parse leaves mAudioInfo null.
        mAudioInfo = paserAsAudioData(extrasData);
        try {
            if (mAudioInfo == null || TextUtils.isEmpty(mAudioInfo.audioUrl)) {
                Gson gs = new Gson();
                mAudioInfo = gs.fromJson(extrasData, InfolineElement.class);
            }
        } catch (Exception e) {
            mAudioInfo = null;
        }
    }

    @Override
    public void onAudioPostStop() {
        if (mColumnContentAdapter != null) {
            // Both stop and completion reset the adapter's progress display and hide the floating
            // player. Only completion also resets the logging baseline.
            mColumnContentAdapter.onCompeletionProgress();
        }
        hideFloatView();
    }

    @Override
    public void onAudioCompeletion() {
        if (mColumnContentAdapter != null) {
            mColumnContentAdapter.onCompeletionProgress();
            hideFloatView();
        }
        mPreProgressPosition = 0;
    }

    private FloatViewVidget mFloatView;

    private void hideFloatView() {
        if (getActivity() != null && mFloatView != null) {
            // The floating view attaches to and detaches from the activity's decor view, which is
            // cast to FrameLayout.
            mFloatView.hideFloatView((FrameLayout) getActivity().getWindow().getDecorView());
        }
    }

    private boolean isFloatViewShowing() {
        return mFloatView != null ? mFloatView.isFloatViewShowing() : false;
    }

    private void showFloatView(QueueItem item) {
        // The float view shows only for info-line queue items, and never twice, because an
        // already-showing view is left alone.
        if (getActivity() != null && QueueItem.isInfoLineItem(item) && !isFloatViewShowing()) {
            mFloatView.showFloatView((FrameLayout) getActivity().getWindow().getDecorView(), getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mListShownStatsThread != null) {
            mListShownStatsThread.quit();
        }
    }

    private void initShownStats() {
        ListShownStatsThread.Executor<Long> executor = new ListShownStatsThread.Executor<Long>() {
            @Override
            public Long getId(int pos) {
                Long id = null;
                try {
                    if (mColumnContentAdapter.getHeader() == null || pos != 0) {
                        id = mColumnContentAdapter.getItem(pos).id;
                    }
                } catch (Exception e) {
                    id = null;
                    e.printStackTrace();
                }
                return id;
            }

            @Override
            public boolean doLog(int pos) {
                try {
                    if (mColumnContentAdapter.getHeader() == null || pos != 0) {
                        InfolineElement infoData = mColumnContentAdapter.getItem(pos);
                        String type = "list";
                        if (!TextUtils.isEmpty(infoData.videourl)) {
                            type = "video_list";
                        }
                        // The reported index is the adapter position minus 1. The method always
                        // returns false.
                        Stats.doSwSubInfoShowStatistics("" + (pos - 1), null, infoData.videourl,
                                infoData.audioUrl, type, infoData.style, infoData.url, infoData.media,
                                infoData.getKeywordsStatsString(), infoData.channelId, "column",
                                InfolineUtil.getPaidStatsString(infoData));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        };
        mListShownStatsThread = new ListShownStatsThread<>(executor, null);
        mListShownStatsThread.start();
    }

    private String mFrom;

    private void setupScrollListener() {
        RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
            private int preFirstVisibleItem;
            private int preLastVisibleItem;
            private int dy;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scroll deltas build up until their absolute sum reaches mTouchSlop, or a zero
                // delta arrives. Only then are the fully hit-rect-visible children rescanned.
                if (!getUserVisibleHint() || mColumnContentAdapter.getItemCount() == 0) {
                    return;
                }
                this.dy += dy;
                if (dy == 0 || !(Math.abs(this.dy) < mTouchSlop)) {
                    this.dy = 0;
                    Rect rect = new Rect();
                    binding.recyclerView.getHitRect(rect);
                    if (mListShownStatsThread != null) {
                        int firstVisibleItem = -1,
                                lastVisibleItem = -1,
                                childCount = binding.recyclerView.getChildCount();
                        // Collects the smallest and largest adapter positions among children with
                        // a visible rectangle. With children 3, 4 and 5 visible, the thread gets
                        // onScroll(3, 3). It is called only when this range differs from the last
                        // one reported.
                        for (int i = 0; i < childCount; i++) {
                            View child = binding.recyclerView.getChildAt(i);
                            if (child.getLocalVisibleRect(rect)) {
                                int pos = binding.recyclerView.getChildAdapterPosition(child);
                                if (firstVisibleItem == -1) {
                                    lastVisibleItem = firstVisibleItem = pos;
                                } else {
                                    if (pos < firstVisibleItem) {
                                        firstVisibleItem = pos;
                                    } else if (pos > lastVisibleItem) {
                                        lastVisibleItem = pos;
                                    }
                                }
                            }
                        }
                        if (firstVisibleItem != -1 &&
                                (preFirstVisibleItem != firstVisibleItem ||
                                        preLastVisibleItem != lastVisibleItem)) {
                            preFirstVisibleItem = firstVisibleItem;
                            preLastVisibleItem = lastVisibleItem;
                            mListShownStatsThread.onScroll(firstVisibleItem, lastVisibleItem - firstVisibleItem + 1);
                        }
                    }
                }
            }
        };
        binding.recyclerView.addOnScrollListener(listener);

        // App bar movement changes which rows show without scrolling the list. Moves larger than
        // the slop are fed to the same listener as a synthetic scroll. A fully collapsed bar is
        // skipped.
        binding.appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            private int lastVerticalOffset;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (appBarLayout.getTotalScrollRange() + verticalOffset == 0) {
                    return;
                }
                if (Math.abs(verticalOffset - lastVerticalOffset) > mTouchSlop) {
                    listener.onScrolled(binding.recyclerView, 0, lastVerticalOffset - verticalOffset);
                    lastVerticalOffset = verticalOffset;
                }
            }
        });
    }

    float mTouchSlop = 5;
    private String mColumnDetailUrlTemp;
    /**
     * Shows the paid column's detail page in the child container and hides the list. Before the
     * fragment is attached, the URL is kept and onResume retries it.
     */
    private void addColumnDetail(String url) {
        try {
            if (getHost() == null) {
                // not attached yet, retried from onResume
                mColumnDetailUrlTemp = url;
                return;
            }
            mColumnDetailUrlTemp = null;
            FragmentManager manager = getChildFragmentManager();
            // An existing detail fragment is reused with the new URL. Otherwise a new one is
            // created. Both get the web listener that ties the spinner to page loading.
            ColumnDetailFragment fragment = (ColumnDetailFragment) manager.findFragmentById(R.id.column_detail);
            if (fragment != null) {
                setupWebAction(fragment);
                boolean hasChange = fragment.setNewUrl(url); // 若url变了 那最后一条ColumnDetailFragment依然会不为空 onPageStart那里依然会走到 所以在这里判断hasChange hasChange为false时会不再走onPageStart 要自己hideLoading
                if (!hasChange) {
                    hideLoading();
                }
            } else {
                ColumnDetailFragment fragment1 = ColumnDetailFragment.newInstance(url);
                setupWebAction(fragment1);
                manager.beginTransaction()
                        .replace(R.id.column_detail, fragment1)
                        .commit();
            }
            binding.recyclerView.setVisibility(View.GONE);
            binding.columnDetail.setVisibility(View.VISIBLE);
            mIsShowingColumnDetail = true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mIsShowingColumnDetail = false;
        }
    }

    private void setupWebAction(ColumnDetailFragment fragment) {
        fragment.setWebActionListener(new ColumnDetailFragment.WebActionListener() {
            @Override
            public void onPageStarted(WebView view, String url) {
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoading();
            }
        });
    }

    private void removeColumnDetail() {
        // commitAllowingStateLoss lets removal run even after the fragment's state has been saved,
        // such as during onActivityResult.
        FragmentManager manager = getChildFragmentManager();
        Fragment fragment = manager.findFragmentById(R.id.column_detail);
        if (fragment != null) {
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        mIsShowingColumnDetail = false;
        binding.columnDetail.setVisibility(View.GONE);
        binding.recyclerView.setVisibility(View.VISIBLE);
    }

    private void showColumnDetail() {
        binding.recyclerView.setVisibility(View.GONE);
        binding.columnDetail.setVisibility(View.VISIBLE);
        mIsShowingColumnDetail = true;
        binding.noContentView.hide();
    }

    private void hideColumnDetail() {
        binding.recyclerView.setVisibility(View.VISIBLE);
        binding.columnDetail.setVisibility(View.GONE);
        mIsShowingColumnDetail = false;
        // Going back to the list re-shows the empty view when the adapter has no real items.
        if (mColumnContentAdapter.getRealSize() == 0) {
            binding.noContentView.show();
        }
    }

    protected boolean setInfolineStyle(InfolineStyle styles) {
        // Returns true when the spinner must stay up for a loading detail page.
        mInfolineStyle = styles;
        return checkPurchaseView();
    }

    private ColumnPurchaseBottomBar mPurchaseBar;

    private void showPurchaseBar(final long price, final boolean soldOut) {
        // The ViewStub is inflated once. The inflated bar takes the stub's id, and later calls
        // reuse mPurchaseBar and replace its listener.
        if (!binding.bottomBar.isInflated()) {
            int id = binding.bottomBar.getViewStub().getId();
            mPurchaseBar = (ColumnPurchaseBottomBar) binding.bottomBar.getViewStub().inflate();
            mPurchaseBar.setId(id);
        }
        mPurchaseBar.setActionListener(new ColumnPurchaseBottomBar.ActionListener() {
            @Override
            public void onTryRead() {
                hideColumnDetail();
                Stats.doStatistics(new Stats.Builder()
                        .put("action", "go_pre_read")
                        .put("style", mInfolineStyle.style)
                        .put("beginfrom", mBeginFrom)
                        .build());
            }

            @Override
            public void onReadDetail() {
                showColumnDetail();
                Stats.doStatistics(new Stats.Builder()
                        .put("action", "go_column_intro")
                        .put("style", mInfolineStyle.style)
                        .put("beginfrom", mBeginFrom)
                        .build());
            }

            @Override
            public void onBuy() {
                // Opens payment with REQUEST_PAY. The statistic records whether the tap came from
                // the detail page or the preview list.
                PayActivity.startActivityForResult(ColumnFragment.this, REQUEST_PAY,
                        mColumnId, price, mBeginFrom);
                String s = mIsShowingColumnDetail ? "column_intro" : "pre_read";
                Stats.doStatistics(new Stats.Builder()
                        .put("action", "order_click")
                        .put("style", mInfolineStyle.style)
                        .put("from", s)
                        .put("beginfrom", mBeginFrom)
                        .build());
            }
        });
        if (soldOut) {
            mPurchaseBar.setSoldOut(true);
        } else {
            // The price is divided by 100 for display, so 990 shows as 9.9. A sold-out column
            // shows its sold-out state instead of a price.
            mPurchaseBar.setPrice(price / 100f);
        }
        binding.bottomBar.getRoot().setVisibility(View.VISIBLE);
    }

    private void hidePurchaseBar() {
        if (binding.bottomBar.isInflated()) {
            binding.bottomBar.getRoot().setVisibility(View.GONE);
        }
    }

    private boolean mIsShowingColumnDetail; // 是否在展示专栏详情页 - 试读状态的专栏需要试读时点击按钮后显示详情页

    private final int REQUEST_PAY = 1;

    /**
     * An unbought charging column gets the purchase bar, plus the detail page when it has a URL.
     * Every other case removes both, so a purchase or a free column restores the plain list.
     */
    private boolean checkPurchaseView() {
        boolean holdLoading = false;
        if (mInfolineStyle != null && mInfolineStyle.isChargingColumn() && !mInfolineStyle.isPurchase()) {
            showPurchaseBar(mInfolineStyle.getPrice(), mInfolineStyle.isSoldOut());
            String url = mInfolineStyle.getUrl();
            if (!TextUtils.isEmpty(url)) {
                addColumnDetail(url);
                holdLoading = true;
            } else {
                mIsShowingColumnDetail = false;
            }
            mPurchaseBar.showColumnDetailButton(mIsShowingColumnDetail);
        } else {
            removeColumnDetail();
            hidePurchaseBar();
        }
        return holdLoading;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PAY:
                // A successful payment updates the UI locally instead of refetching. It bumps the
                // subscriber count only on a first payment and marks the column as subscribed with
                // push on. The purchase guide is scheduled for the next onResume.
                if (resultCode == Activity.RESULT_OK) {
                    removeColumnDetail();
                    hidePurchaseBar();
                    mColumnContentAdapter.setPurchase(true);
                    mInfolineStyle.setPurchase(true);
                    if (data != null) {
                        boolean firstPay = data.getBooleanExtra("_result_first_pay", false);
                        if (firstPay) {
                            mInfolineStyle.setSubscriberCnt(mInfolineStyle.getSubscriberCnt() + 1);
                        }
                    }
                    mInfolineStyle.setSubscribe(true);
                    mInfolineStyle.setPush(true);
                    binding.columnHeader.setData(mInfolineStyle);
                    mColumnContentAdapter.notifyDataSetChanged();
                    mNeedCheckColumnPurchaseGuide = true;
                }
                break;
            case 1008:
                if (resultCode == Activity.RESULT_OK) {
                    // A successful share result carries a collector of channel names, and one
                    // share statistic is sent per name.
                    ShareType.Collector collector = (ShareType.Collector) data.getExtras().getSerializable("share_type");
                    for (String name :
                            collector.getNames()) {
                        Stats.doSwShareStatistics(getShareLink(), name, "column_top", null, mColumnId);
                    }
                }
                break;
        }
    }

    private boolean mNeedCheckColumnPurchaseGuide;
    private void checkColumnPurchaseGuide() {
        // The flag is cleared only once the guide can actually be shown, so every resume retries
        // until it appears.
        if (mNeedCheckColumnPurchaseGuide) {
            if (CommonGuideDialog.canShowColumnPurchaseGuide()) {
                mNeedCheckColumnPurchaseGuide = false;
                CommonGuideDialog dialog = CommonGuideDialog.newColumnPurchaseGuide();
                dialog.show(getChildFragmentManager(), "ColumnPurchaseGuide");
            }
        }
    }

    private String getShareLink() {
        // Builds the share link by appending the column id to a fixed base path and a fixed query
        // parameter.
        return "https://learn.example/sw/style/" + mColumnId + "?beginfrom=cidian";
    }
}

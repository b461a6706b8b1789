/*
 * Shows a pull-to-refresh, load-more list of feed cards for one entry. The entry is chosen by an
 * InfolineElement, by an EntranceEntity with an optional catalog, or by plain style/title strings
 * from a push. onReadBundle copies the arguments into fields, onInitControls wires the list,
 * catalog bar and music bar, and updateUI/postRefresh start a GetSubDataTask. That task builds a
 * URL from the column type and catalog, parses the JSON off the UI thread, and fills the adapter,
 * headers and brand view in onPostExecute. mTask holds at most one running load at a time, and
 * scroll events feed a looper thread that reports item exposure once per item id.
 */
package com.youdao.dict.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.youdao.common.AbTest;
import com.youdao.common.Utils;
import com.youdao.common.VideoUtils;
import com.youdao.common.network.NetworkTasks;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.adapter.FlowListAdapter;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.controller.MainTabController;
import com.youdao.dict.dialog.CommonGuideDialog;
import com.youdao.dict.event.LoginState;
import com.youdao.dict.event.UnSubscribe;
import com.youdao.dict.ijkplayer.VideoStack;
import com.youdao.dict.model.AudioYDKCallbackInfo;
import com.youdao.dict.model.ColumnBrand;
import com.youdao.dict.model.EntranceCatalog;
import com.youdao.dict.model.EntranceEntity;
import com.youdao.dict.player.audio.MusicManager;
import com.youdao.dict.player.model.QueueItem;
import com.youdao.dict.statistics.DictAnalytics;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.ColumnBrandView;
import com.youdao.dict.widget.FocusColumnHeaderView;
import com.youdao.dict.widget.MusicControler;
import com.youdao.dict.widget.NoNetworkWidget;
import com.youdao.dict.widget.PageController;
import com.youdao.dict.widget.SubFlowEntranceView;
import com.youdao.dict.widget.pulltorefresh.SWLoadMoreListView;
import com.youdao.mdict.activities.InfoDetailActivity;
import com.youdao.mdict.fragments.DictBaseFragment;
import com.youdao.mdict.infoline.InfolineUtil;
import com.youdao.mdict.infoline.view.BigVideoCard;
import com.youdao.mdict.infoline.view.ColumnCard;
import com.youdao.mdict.models.InfolineColumnElement;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.widgets.SingleToast;
import com.youdao.ysdk.network.NetworkErrorDispatcher;
import com.youdao.ysdk.network.NetworkException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订阅资讯子页
 */
public class FlowSubDailyFragment extends DictBaseFragment implements NoNetworkWidget.OnNoNetworkWidgetCallback,
        FlowListAdapter.FlowAudioCallback, MusicControler.MusicControlListener,
        SwipeRefreshLayout.OnRefreshListener, SWLoadMoreListView.OnLoadMoreListViewListener,
        MainTabController, ColumnCard.LoginListener {

    /**
     * Passed as the tag to MusicManager.getState. onMusicResume compares the callback tag against
     * it, so only resume callbacks carrying this exact name update the audio state.
     */
    public static final String SIMPLE_CLASS_NAME = "FlowSubDailyFragment";
    /**
     * Bundle keys written by the getBundleFromArgs overloads and read back in onReadBundle. Each
     * overload fills only its own keys, so the rest fall back to the defaults given in
     * onReadBundle.
     */
    private static final String ARG_HAS_TOOLBAR = "has_toolbar";
    private static final String ARG_ENTRANCE_ENTITY = "entrance_entity";
    private static final String ARG_IS_INIT = "is_init";
    private static final String ARG_INFOLINE = "infoline_element";
    private static final String ARG_CATALOG = "catalog";
    private static final String ARG_STYLE = "style";
    private static final String ARG_TITLE = "title";
    private static final String ARG_TYPE = "type";
    private static final String ARG_IS_FROM_PUSH = "is_from_push";
    private static final String ARG_IS_MUSIC_CONTROL = "is_music_control";
    /**
     * Set in onPause when the current big video was playing or had been sent to full screen.
     * onResume consumes it once to restart playback.
     */
    private boolean mPlayingVideoBeforeOnPause;
    /**
     * Catalog tab bar. It is filled only when the entry has more than one catalog, no catalog was
     * preselected, a toolbar is shown and the AB test enables entrances; otherwise it is hidden.
     */
    private SubFlowEntranceView mCatalogView;

    private Gson mGson = new Gson();
    /**
     * The audio item the music bar refers to. onAudioStart sets it from the adapter,
     * updateMusicState sets it from parsed callback extras, and onMusicError clears it to null.
     */
    private InfolineElement mAudioInfo = null;
    /**
     * Stays true until a task delivers data. While it is true, becoming visible in
     * setUserVisibleHint triggers a load, so a page created with isInit false still loads the
     * first time it is shown.
     */
    private boolean isFirst = true;
    private boolean hasToolBar;
    /**
     * Read from ARG_IS_INIT with a default of true. When it is false, onInit skips the initial
     * load.
     */
    private boolean isInit = true;
    /**
     * The single running load task, or null. onPostExecute, finishLoadMore, a catalog change and
     * onDestroy clear it. onPullDown and onLoadMore check it before they start another load.
     */
    private GetSubDataTask mTask;
    /**
     * Element given through newInstance(InfolineElement, boolean). When present, its style selects
     * the request and its type becomes the title.
     */
    private InfolineElement mData;
    /**
     * Style parameter for the style-only URL. It is used when no EntranceEntity was passed.
     */
    private String mStyle;
    private String mTitle;

    // 间隔N毫秒服务器通知一次
    private static boolean shownInfoChanged = true;

    private MusicControler mMusicController;
    /**
     * Visible window (first position and count) from the last scroll that scheduled an exposure
     * pass. A change from these values marks the exposure data as changed again.
     */
    private int firstItem, shownItemNum;
    /**
     * Catalog whose items are requested. When it is null, createGetSubDataTask falls back to the
     * entry's first catalog.
     */
    private EntranceCatalog mSelectedCatalog;

    private PageController mPageController;
    private FlowListAdapter mFlowListAdapter;
    private SWLoadMoreListView mFlowListView;
    private NoNetworkWidget mEmptyView;
    private TitleAction mTitleAction;
    private TextView mTitleView;
    /**
     * Subscribe guide dialog created by the Subscribe event handler and dismissed in onDestroy.
     */
    private CommonGuideDialog mSubscribeDialog = null;

    private EntranceEntity mCatalogItem;
    private SwipeRefreshLayout mRefreshLayout;
    private boolean isFromPush = false;
    private View mControlDividerShadow;
    private boolean isMusicControl = false;
    private ColumnBrandView mColumnBrand;
    private FocusColumnHeaderView mFocusColumnHeaderView;
    /**
     * Set by changeCatalog. When it is true, a refresh replaces the list even if the new page of
     * cards is empty, and the brand header is updated even when the result is null.
     */
    private boolean updateDataAnyway;
    /**
     * Ids of the items reported in the last exposure pass. Each pass replaces it with the ids
     * currently visible, and onResume clears it so visible items are reported again after
     * returning.
     */
    private Set<Long> shownInfo = null;
    /**
     * Background thread running InfolineShownRunnable's looper. It is started on the first scroll
     * that needs an exposure pass, told to quit in onDestroy, and then dropped.
     */
    private Thread logInfolineShownThread = null;
    private InfolineShownRunnable logInfolineShownRunnable = null;

    /**
     * Builds a page backed by one element. isMusicControl decides whether the music bar is visible
     * from the start.
     */
    public static  FlowSubDailyFragment newInstance(InfolineElement element, boolean isMusicControl){
        return newInstance(getBundleFromArgs(element, isMusicControl));
    }

    /**
     * Writes only the element and music flag. hasToolBar and isInit therefore take their default
     * of true when the arguments are read.
     */
    public static Bundle getBundleFromArgs(InfolineElement element, boolean isMusicControl){
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_INFOLINE, element);
        bundle.putBoolean(ARG_IS_MUSIC_CONTROL, isMusicControl);
        return  bundle;
    }

    /**
     * Style/type path: with no element or entity in the bundle, onReadBundle uses style for
     * requests and type as the title.
     */
    public static FlowSubDailyFragment newInstance(String style, String type) {
        return newInstance(getBundleFromArgs(style,type));
    }

    public static Bundle getBundleFromArgs(String style, String type){
        Bundle bundle = new Bundle();
        bundle.putString(ARG_STYLE, style);
        bundle.putString(ARG_TYPE, type);
        return bundle;
    }

    /**
     * Push path: no type is written, so onReadBundle finds the type empty, takes the title instead
     * and reads the push flag.
     */
    public static FlowSubDailyFragment newInstance(String style, String title, boolean isFromPush) {
        return newInstance(getBundleFromArgs(style,title,isFromPush));
    }

    public static Bundle getBundleFromArgs(String style, String title, boolean isFromPush){
        Bundle bundle = new Bundle();
        bundle.putString(ARG_STYLE, style);
        bundle.putString(ARG_TITLE, title);
        bundle.putBoolean(ARG_IS_FROM_PUSH, isFromPush);
        return bundle;
    }

    /**
     * Defaults: no preselected catalog, toolbar shown, and a load as soon as onInit runs.
     */
    public static FlowSubDailyFragment newInstance(EntranceEntity catalogItem) {
        return newInstance(catalogItem, null, true, true);
    }

    public static FlowSubDailyFragment newInstance(EntranceEntity catalogItem, boolean hasToolBar) {
        return newInstance(catalogItem, null, hasToolBar, true);
    }

    public static FlowSubDailyFragment newInstance(EntranceEntity catalogItem, boolean hasToolBar, boolean isInit) {
        return newInstance(catalogItem, null, hasToolBar, isInit);
    }

    /**
     * selectedCatalog may be null. The tab bar can then appear when there are several catalogs,
     * and loads use the first catalog.
     */
    public static FlowSubDailyFragment newInstance(EntranceEntity catalogItem, EntranceCatalog selectedCatalog, boolean hasToolBar, boolean isInit) {
        return newInstance(getBundleFromArgs(catalogItem, selectedCatalog, hasToolBar, isInit));
    }

    public static Bundle getBundleFromArgs(EntranceEntity catalogItem, EntranceCatalog selectedCatalog, boolean hasToolBar, boolean isInit){
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_ENTRANCE_ENTITY, catalogItem);
        bundle.putSerializable(ARG_CATALOG, selectedCatalog);
        bundle.putBoolean(ARG_HAS_TOOLBAR, hasToolBar);
        bundle.putBoolean(ARG_IS_INIT, isInit);
        return bundle;
    }

    /**
     * Every factory ends here. The bundle becomes the fragment arguments that onReadBundle reads
     * back.
     */
    public static FlowSubDailyFragment newInstance(Bundle b) {
        FlowSubDailyFragment fragment = new FlowSubDailyFragment();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Unregistering before registering keeps a recreated view from registering this instance with
     * EventBus twice, since EventBus rejects a duplicate registration. Event delivery is tied to
     * the view's lifetime because onDestroyView unregisters.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_flow_daily_subinfo, null, false);
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Title precedence: an element gives its type; an entity gives the selected catalog's name if
     * there is one, else its own name. For example, entity "News" with selected catalog "Tech"
     * yields the title "Tech".
     */
    @Override
    protected void onReadBundle(Bundle savedInstanceState) {
        Bundle b = getArguments();

        if (null != b) {
            // A bad bundle value is caught and printed. The fields it would have set stay null, so
            // the string fallback below can still run.
            try {
                mData = (InfolineElement)b.getSerializable(FlowSubDailyFragment.ARG_INFOLINE);
                mCatalogItem = (EntranceEntity) b.getSerializable(FlowSubDailyFragment.ARG_ENTRANCE_ENTITY);
                mSelectedCatalog = (EntranceCatalog) b.getSerializable(FlowSubDailyFragment.ARG_CATALOG);
                if (mData != null) {
                    mStyle = mData.style;
                    mTitle = mData.type;
                }else if (null != mCatalogItem){
                    mTitle = mCatalogItem.getName();
                    if(null != mSelectedCatalog){
                        mTitle = mSelectedCatalog.getName();
                    }
                }
                this.isMusicControl = b.getBoolean(ARG_IS_MUSIC_CONTROL, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (mData == null && null == mCatalogItem) {
                //之前push过来的数据，没有InfolineElement，但有style
                mStyle = b.getString(FlowSubDailyFragment.ARG_STYLE);
                mTitle = b.getString(FlowSubDailyFragment.ARG_TYPE);
                // The push flag is read only when type is empty, which is the bundle shape built
                // by the push factory.
                if(TextUtils.isEmpty(mTitle)){
                    mTitle = b.getString(FlowSubDailyFragment.ARG_TITLE);
                    isFromPush = b.getBoolean(FlowSubDailyFragment.ARG_IS_FROM_PUSH, false);
                }
            }

            hasToolBar = b.getBoolean(ARG_HAS_TOOLBAR, true);
            // 是否需要开始就刷新
            isInit = b.getBoolean(ARG_IS_INIT, true);
        }

    }

    @Override
    protected void onInitControls() {
        // The empty view's reload button calls back into onReloadBtnClick, which retries updateUI.
        mEmptyView = (NoNetworkWidget) getView().findViewById(R.id.empty_layout);
        mEmptyView.setCallback(this);

        // The title can still be filled later from the brand type in setColumnBrandData if it is
        // empty here.
        if (!TextUtils.isEmpty(mTitle)) {
            notifySetTitle(mTitle);
        }
        mFlowListView = (SWLoadMoreListView) getView().findViewById(R.id.flow_listview);
        mFlowListAdapter = new FlowListAdapter(getActivity());
        // mPageController can still be null at this point. setPageController forwards a later
        // value to the adapter.
        mFlowListAdapter.setPageController(mPageController);
        mFlowListAdapter.setOnFlowAudioCallback(this);
        mFlowListAdapter.setLoginListener(this);
        // Starting a video ad hides the music bar, so the two never show together.
        mFlowListAdapter.setFlowVideoAdCallback(new BigVideoCard.FlowVideoAdCallback() {
            @Override
            public void onVideoAdStart(BigVideoCard videoCard) {
                showMusicController(false);
            }

            @Override
            public void onVideoAdStop(BigVideoCard videoCard) {

            }
        });
        mFlowListAdapter.setIsSubInfo(true);
        mFlowListView.setAdapter(mFlowListAdapter);
        mFlowListView.setOnLoadMoreListViewListener(this);
        // The load-more footer starts hidden. notifyFinishLoad later controls its no-more state.
        mFlowListView.hideFooter();

        initPullRefreshview();

        mMusicController = (MusicControler) getView().findViewById(R.id.music_control);
        mControlDividerShadow = getView().findViewById(R.id.music_control_shadow);
        mMusicController.setMusicControlListener(this);
        // Initial music bar visibility comes from the ARG_IS_MUSIC_CONTROL argument.
        showMusicController(this.isMusicControl);


        mCatalogView = (SubFlowEntranceView) getView().findViewById(R.id.category_view);
        // All five conditions must hold for the tab bar. Otherwise it is hidden, and a
        // single-catalog entry gets that catalog preselected so requests carry its type and value.
        if (null != mCatalogItem && null == mSelectedCatalog &&
                null != mCatalogItem.getCatalogs() && mCatalogItem.getCatalogs().size() > 1
                && AbTest.getInstance().isEntranceShow() && hasToolBar) {
            mCatalogView.setData(true, mCatalogItem.getCatalogs());
            mCatalogView.setOnItemClickInterceptor(new SubFlowEntranceView.OnItemClickListener() {
                @Override
                public void onClick(EntranceCatalog data, int position) {
                    // A tap on the current catalog is ignored, and so is position 0 when nothing
                    // is selected, because a null selection already loads the first catalog.
                    // Otherwise the ad video stops and any running task is cancelled before the
                    // reload. During a visible refresh the load restarts directly; otherwise
                    // changeCatalog shows the spinner through updateUI.
                    if (data != mSelectedCatalog && !(mSelectedCatalog == null && position == 0)) {
                        mFlowListAdapter.checkStopAdVideo();
                        mSelectedCatalog = data;
                        if (mTask != null) {
                            mTask.cancel(true);
                            mTask = null;
                        }
                        if (mRefreshLayout.isRefreshing()) {
                            onPullDown();
                        } else {
                            changeCatalog();
                        }
                        // Statistics use 1-based positions, so the first tab is reported as "1".
                        Stats.doSwCategoryStatistics("sw_rk_catalog_click",
                                data.getName(),
                                String.valueOf(position + 1),
                                "list",
                                mSelectedCatalog.getType(), mSelectedCatalog.getValue(),
                                String.valueOf(mCatalogItem.getId()));
                    }
                }
            });
            // Selecting the first tab matches the default of loading the first catalog while
            // mSelectedCatalog is null.
            mCatalogView.setSelected(0);
        } else {
            mCatalogView.setVisibility(View.GONE);
            if (null == mSelectedCatalog && null != mCatalogItem && null != mCatalogItem.getCatalogs() && mCatalogItem.getCatalogs().size() == 1) {
                mSelectedCatalog = mCatalogItem.getCatalogs().get(0);
            }
        }
    }

    /**
     * The brand header and the music bar exclude each other. The brand shows only when the bar is
     * hidden and the brand view reports it needs to be shown.
     */
    private void showMusicController(boolean isMusicControl) {

        int isVisibility = isMusicControl? View.VISIBLE: View.GONE;
        mMusicController.setVisibility(isVisibility);
        mControlDividerShadow.setVisibility(isVisibility);
        if(null != mColumnBrand){
            showColumnBrand(!isMusicControl && mColumnBrand.needShow());
        }
    }

    /**
     * A null brand hides an existing header. Otherwise the view is created on first use, bound,
     * and shown only while the music bar is not visible. The brand type fills in the title when
     * none was given.
     */
    private void setColumnBrandData(ColumnBrand brand){
        if (null == brand){
            if(null != mColumnBrand) {
                showColumnBrand(false);
            }
            return;
        }

        if (TextUtils.isEmpty(mTitle)) {
            notifySetTitle(brand.getType());
        }

        checkInitColumnBrand();
        mColumnBrand.setData(brand);

        boolean isVisibility = this.mMusicController.getVisibility() != View.VISIBLE;
        showColumnBrand(isVisibility);
    }

    private void checkInitColumnBrand(){
        if(null == mColumnBrand) {
            mColumnBrand = new ColumnBrandView(getActivity());
        }
    }

    /**
     * The header is removed before it is added, so repeated calls never stack two copies. It is
     * added as not selectable. Layout params are set only when the view already has some.
     */
    private void showColumnBrand(boolean isVisibility) {
        if (isVisibility ){
            mFlowListView.removeHeaderView(mColumnBrand);
            mFlowListView.addHeaderView(mColumnBrand, null, false);
            ViewGroup.LayoutParams lp = mColumnBrand.getLayoutParams();
            if (null != lp) {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                mColumnBrand.setLayoutParams(lp);
            }
        }else {
            mFlowListView.removeHeaderView(mColumnBrand);
        }
    }
    /**
     * Same add/remove pattern as the brand header. The text is updated even when the header is
     * being hidden.
     */
    private void showHeaderTitle(boolean showHeaderTitle, String headerTitle){
        if(null == mFocusColumnHeaderView){
            mFocusColumnHeaderView = new FocusColumnHeaderView(getActivity());
        }
        mFocusColumnHeaderView.setText(headerTitle);
        if (showHeaderTitle) {
            mFlowListView.removeHeaderView(mFocusColumnHeaderView);
            mFlowListView.addHeaderView(mFocusColumnHeaderView, null, false);
            ViewGroup.LayoutParams lp = mFocusColumnHeaderView.getLayoutParams();
            if (null != lp) {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                mFocusColumnHeaderView.setLayoutParams(lp);
            }
        } else {
            mFlowListView.removeHeaderView(mFocusColumnHeaderView);
        }
    }
    /**
     * With isInit false, nothing loads here; the first load then waits for setUserVisibleHint to
     * report the page as visible.
     */
    @Override
    protected void onInit() {
        if (isInit) {
            updateUI();
        }
    }

    /**
     * Becoming visible loads data while isFirst is still true. Visibility changes also start and
     * stop the analytics usage timer.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isFirst && isVisibleToUser) {
            updateUI();
        }

        if (isVisibleToUser) {
            startUseTime();
        } else {
            endUseTime();
        }
    }

    /**
     * Forces the next refresh result to replace the list even when it is empty, then goes through
     * the normal refresh path.
     */
    private void changeCatalog() {
        updateDataAnyway = true;
        updateUI();
    }

    /**
     * A null mEmptyView means the controls are not built yet, so there is nothing to refresh.
     * Without a network the spinner is stopped and the empty view with its reload button is shown;
     * no request is made.
     */
    private void updateUI() {
        if (null == mEmptyView) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            toast(R.string.ajax_no_connection_error);
            postRefresh(false);
            mEmptyView.show();
        } else {
            postRefresh(true);
            mEmptyView.hide();
        }
    }

    /**
     * The spinner is turned on, and a load started, only while the page is visible; turning it off
     * always goes through. setRefreshing is posted to the view's message queue, while onPullDown
     * runs right away.
     */
    private void postRefresh(final boolean refreshing) {
        if (getUserVisibleHint() || !refreshing) {
            if (null == mRefreshLayout) {
                return;
            }

            mRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.setRefreshing(refreshing);
                }
            });
            if (refreshing) {
                onPullDown();
            }
        }
    }


    /**
     * The progress circle is offset 20dp down from the top edge, converted to pixels for the
     * current screen.
     */
    private void initPullRefreshview() {
        mRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresh);
        mRefreshLayout.setColorSchemeResources(R.color.v6_red);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setProgressViewOffset(false, 0, Util.dip2px(getContext(), 20));
    }

    /**
     * If a refresh is already running, the spinner is hidden and that task is kept. A running
     * load-more is cancelled so the refresh takes its place. Refresh therefore always wins over
     * load-more.
     */
    private void onPullDown() {
        if (mTask != null) {
            if (!mTask.isLoadingMore()) {
                postRefresh(false);
                return;
            } else {
                mTask.cancel(true);
                mTask = null;
            }
        }
        // Clears the footer's no-more state, so paging works again after a refresh.
        resetLoadState();
        mTask = createGetSubDataTask();
        mTask.setIsRefresh();
        mTask.execute();

    }

    /**
     * Load-more is dropped while any task is running.
     */
    private void onLoadMore() {
        if (mTask != null) {
            postRefresh(false);
            return;
        }
        mTask = createGetSubDataTask();
        mTask.setIsLoadMore();
        mTask.execute();
    }

    /**
     * Catalog choice: the selected one first, else the entry's first catalog, else an empty
     * catalog whose type and value are then left out of the URL. Without an entity the task uses
     * the style string.
     */
    private GetSubDataTask createGetSubDataTask() {
        GetSubDataTask task;
        if (null != mCatalogItem) {
            EntranceCatalog catalog;
            if (null != mSelectedCatalog) {
                catalog = mSelectedCatalog;
            } else if (null != mCatalogItem.getCatalogs() && !mCatalogItem.getCatalogs().isEmpty()) {
                catalog = mCatalogItem.getCatalogs().get(0);
            } else {
                catalog = new EntranceCatalog();
            }
            task = new GetSubDataTask(catalog, mCatalogItem.getId(), mCatalogItem.getType());
        } else {
            task = new GetSubDataTask(mStyle);
        }
        return task;
    }

    @Override
    public void onRefresh() {
        onPullDown();
    }


    /**
     * The mode of a GetSubDataTask. A task with neither mode set is treated as neither refresh nor
     * load-more.
     */
    private enum TYPE {
        REFRESH,
        LOAD_MORE,
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {

    }

    @Override
    public void onListViewLoadMore() {
        onLoadMore();
    }

    /**
     * Works only while visible and the list is not empty. The looper thread is started on first
     * need. Because its handler is created on that thread, it may still be null right after start,
     * and that scroll's pass is then skipped. Each qualifying scroll queues its own message,
     * delayed 500 ms, carrying the first position and count.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (getUserVisibleHint() && mFlowListAdapter.getCount() != 0) {
            if (!shownInfoChanged) {
                if (firstItem != firstVisibleItem || shownItemNum != visibleItemCount) {
                    shownInfoChanged = true;
                }
            }

            if (shownInfoChanged) {
                mFlowListAdapter.onScroll(view, firstVisibleItem, visibleItemCount);
                // 启动曝光统计线程
                if (FlowSubDailyFragment.this.logInfolineShownThread == null) {
                    FlowSubDailyFragment.this.logInfolineShownRunnable = new InfolineShownRunnable();
                    FlowSubDailyFragment.this.logInfolineShownThread = new Thread(logInfolineShownRunnable);
                    FlowSubDailyFragment.this.logInfolineShownThread.start();
                }

                firstItem = firstVisibleItem;
                shownItemNum = visibleItemCount;
                if (FlowSubDailyFragment.this.logInfolineShownRunnable != null &&
                        FlowSubDailyFragment.this.logInfolineShownRunnable.mHandler != null) {
                    Message msg = logInfolineShownRunnable.mHandler.obtainMessage(0, firstVisibleItem, visibleItemCount);
                    FlowSubDailyFragment.this.logInfolineShownRunnable.mHandler.sendMessageDelayed(msg, 500);
                }
            }
        }
    }

    /**
     * Usage time is started only while the page is visible.
     */
    private void startUseTime() {
        if (getUserVisibleHint()) {
            DictAnalytics.onResume(this);
        }
    }

    /**
     * Reports a pause with extras: the style, a push flag, and, for an entity, its id and name.
     */
    private void endUseTime() {
        JSONObject extra = new JSONObject();
        try {
            extra.put("style", mStyle);
            extra.put("des", isFromPush ? "from_push" : "not_from_push");
            if (mCatalogItem != null) {
                extra.put("id", mCatalogItem.getId());
                extra.put("rk", mCatalogItem.getName());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DictAnalytics.onPause(this, extra);
    }

    /**
     * Clearing shownInfo and setting the change flag makes the next pass report every visible item
     * again. The music queue is resynced with the adapter's data.
     */
    @Override
    public void onResume() {
        super.onResume();

        startUseTime();

        MusicManager.getState(getActivity(), SIMPLE_CLASS_NAME);

        if(shownInfo == null) {
            shownInfo = new HashSet<Long>();
        } else {
            shownInfo.clear();
        }
        shownInfoChanged = true;
        refreshMusicList();

        mFlowListAdapter.setUncheckScroll(false);

        // The full-screen status codes map to one action each: 0 refreshes progress from history,
        // 1 stops, 2 plays. The full-screen flag is then cleared. Without full screen, a video
        // that was playing before the pause is resumed once.
        BigVideoCard videoCard = mFlowListAdapter.getCurrentBigVideoCard();
        if (videoCard != null) {
            if (videoCard.mVideoWidget.clickInFullSceen) {
                switch (VideoUtils.getFullScreenStatus()) {
                    case 0:
                        // 更新缓存数据
                        videoCard.mVideoWidget.updateByHistoryProgress();
                        break;
                    case 1:
                        videoCard.mVideoWidget.stopPlay(true);
                        break;
                    case 2:
                        videoCard.mVideoWidget.play(true);
                        break;
                    default:
                        break;
                }
                videoCard.mVideoWidget.clickInFullSceen = false;
            }else if (mPlayingVideoBeforeOnPause) {
                mPlayingVideoBeforeOnPause = false;
                videoCard.mVideoWidget.play(true);
            }
        }
    }

    /**
     * The adapter is refreshed first. setList is skipped when the adapter data or the converted
     * queue is empty.
     */
    private void refreshMusicList() {
        if (null != mFlowListAdapter) {
            mFlowListAdapter.notifyDataSetChanged();
        } else {
            return;
        }

        if (!Utils.isEmptyList(mFlowListAdapter.getData())) {
            ArrayList<QueueItem> list = QueueItem.infoLineElementToQueueItemList(mFlowListAdapter.getData());
            if (!Utils.isEmptyList(list)) {
                MusicManager.setList(getActivity(), list);
            }
        }
    }

    /**
     * setUncheckScroll(true) is paired with setUncheckScroll(false) in onResume. The playing flag
     * is recorded before pause() is called, so onResume knows whether to restart.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mFlowListAdapter != null) {
            mFlowListAdapter.onPauseActivity();
        }

        if (getUserVisibleHint()) {
            endUseTime();
        }

        BigVideoCard videoCard = mFlowListAdapter.getCurrentBigVideoCard();
        if (videoCard != null) {
            mFlowListAdapter.setUncheckScroll(true);
            mPlayingVideoBeforeOnPause = videoCard.mVideoWidget.isStartPlay() || videoCard.mVideoWidget.clickInFullSceen;
            videoCard.mVideoWidget.pause();
        }
    }


    @Override
    public void onReloadBtnClick() {
        updateUI();
    }

    /**
     * Marks loading finished with the no-more flag false.
     */
    private void resetLoadState() {
        mFlowListView.notifyFinishLoad(false, 0L);
    }

    /**
     * lastId pages the results; a refresh sends "0". The noCache flag is added only in test mode.
     */
    public static String getUrl(String lastId, String style) {
        YDUrl.Builder builder = new YDUrl.Builder();
        builder.setUrl(DictSetting.ENTRANCE_STYLE_URL);
        builder.addParam("lastId", lastId);
        builder.addParam("style", style);
        if (DictSetting.isOnTest()) {
            builder.addParam("noCache", "true");
        }
        return builder.build().toUrlString(true);
    }

    public static String getUrl(String lastId, EntranceCatalog catalog, long id) {
        return getUrl(DictSetting.ENTRANCE_INDEX_URL, lastId, catalog, id);
    }

    /**
     * type and value are added only when non-empty, and mode is "preview" in debug mode and
     * "publish" otherwise. For example, a catalog with an empty type, lastId "0" and id 12 yields
     * lastId, value, mode and entranceId parameters but no type.
     */
    public static String getUrl(String url, String lastId, EntranceCatalog catalog, long id) {
        YDUrl.Builder builder = new YDUrl.Builder();
        builder.setUrl(url);
        builder.addParam("lastId", lastId);
        if (!TextUtils.isEmpty(catalog.getType())) {
            builder.addParam("type", catalog.getType());
        }
        if (!TextUtils.isEmpty(catalog.getValue())) {
            builder.addParam("value", catalog.getValue());
        }
        builder.addParam("mode", DictSetting.debugMode ? "preview" : "publish");
        if (DictSetting.isOnTest()) {
            builder.addParam("noCache", "true");
        }
        builder.addParam("entranceId", String.valueOf(id));
        if (DictSetting.isOnTest()) {
            builder.addParam("noCache", "true");
        }
        return builder.build().toUrlString(true);
    }

    /**
     * Runs the request on the calling thread. Because the method is static and synchronized, calls
     * to this class's static synchronized methods run one at a time. An empty body returns null;
     * otherwise it returns the "cards" list.
     */
    public synchronized static ArrayList<JSONObject> getListData(String url) throws Exception {
        //发送Get请求
        final NetworkTasks.GetStringTask task = new NetworkTasks.GetStringTask(url);

        String re = task.execute();
        return TextUtils.isEmpty(re) ? null : getCards(new JSONObject(re));
    }

    private synchronized static ArrayList<JSONObject> getCards(JSONObject re) throws Exception {
        return getJsonObjList("cards", re);
    }

    private synchronized static ArrayList<JSONObject> getRecommends(JSONObject re) throws Exception {
        return getJsonObjList("recommend", re);
    }

    /**
     * A null object, a missing key or an empty array gives an empty list, not null. Entries that
     * are not objects become null elements. A value under the key that is not an array makes
     * getJSONArray throw, and the exception propagates.
     */
    private synchronized static ArrayList<JSONObject> getJsonObjList(String key, JSONObject re) throws Exception {

        ArrayList<JSONObject> resultList = new ArrayList<JSONObject>();

        if (null == re || !re.has(key)) {
            return resultList;
        }
        final JSONArray dateJsonArray = re.getJSONArray(key);

        if (null == dateJsonArray || dateJsonArray.length() <= 0) {
            return resultList;
        }

        int count = dateJsonArray.length();

        for (int i = 0; i < count; i++) {
            JSONObject value = dateJsonArray.optJSONObject(i);
            resultList.add(value);
        }

        return resultList;
    }

    /**
     * The brand comes from the "style" object and is null when that object is absent.
     */
    private ColumnBrand getColumnBrand(JSONObject re) {

        if (null == re) {
            return null;
        }

        JSONObject brandJson = re.optJSONObject("style");
        return null != brandJson ? new ColumnBrand(brandJson) : null;
    }

    /**
     * Gives 0 when the object is null or has no "recommendPosition".
     */
    private int getRecommendPosition(JSONObject re) {

        return null != re ? re.optInt("recommendPosition") : 0;
    }

    private void onFinishedRefresh() {
    }

    /**
     * Teardown order: cancel the load, stop the current video without touching its UI and clear
     * the video stack, send message 1 to quit the exposure looper, then dismiss the guide dialog.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }

        BigVideoCard videoCard = mFlowListAdapter.getCurrentBigVideoCard();
        if (videoCard != null) {
            videoCard.mVideoWidget.stopPlayWithoutChangeUi(true);
            VideoStack.getInstance().clean();
        }

        if(FlowSubDailyFragment.this.logInfolineShownRunnable != null && logInfolineShownRunnable.mHandler != null) {
            FlowSubDailyFragment.this.logInfolineShownRunnable.mHandler.sendEmptyMessage(1);
            FlowSubDailyFragment.this.logInfolineShownThread = null;
        }

        if (mSubscribeDialog != null) {
            mSubscribeDialog.dismiss();
            mSubscribeDialog = null;
        }

    }

    /**
     * Loads one page off the UI thread. Callers set the mode with setIsRefresh or setIsLoadMore
     * before execute, and onPostExecute applies the result to the adapter and list on the UI
     * thread.
     */
    private class GetSubDataTask extends UserTask<Void, Void, GetSubDataTask.Result> {

        private NetworkTasks.GetStringTask task;
        private TYPE type;
        private EntranceCatalog data;
        private String style;
        private String columnType;
        /**
         * Set in doInBackground when the request or parsing fails. onPostExecute reads it to pick
         * an error toast.
         */
        private Exception exception;
        private long entranceId;

        public void setIsRefresh() {
            type = TYPE.REFRESH;
        }

        public void setIsLoadMore() {
            type = TYPE.LOAD_MORE;
        }

        public GetSubDataTask(String style) {
            this.style = style;
        }

        public GetSubDataTask(EntranceCatalog data, long id, String columnType) {
            this.data = data;
            this.entranceId = id;
            this.columnType = columnType;
        }


        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Cancels the network request held in task when one is set, then lets the base class
         * finish the cancellation.
         */
        @Override
        public void onCancelled() {
            if (task != null) {
                task.cancel();
            }
            super.onCancelled();
        }

        @Override
        public Result doInBackground(Void... params) {
            // On load-more, lastId is the id of the adapter's last item; on refresh, or with an
            // empty adapter, it stays 0.
            Result result = null;
            long lastId = 0;
            if (FlowSubDailyFragment.this.mFlowListAdapter.getDataCount() >= 1 && isLoadingMore()) {
                InfolineElement maxData = FlowSubDailyFragment.this.mFlowListAdapter
                        .getItem(FlowSubDailyFragment.this.mFlowListAdapter.getDataCount() - 1);
                lastId = maxData.id;
            }
            String url;
            // URL choice: the subscribe type uses the focus URL, with -1 on refresh and lastId on
            // load-more. Hot and newest use their own URLs with lastId. Other catalog entries use
            // the index URL, and style-only pages use the style URL.
            if (InfolineUtil.isSubscribeStyle(this.columnType)) {
                if (isLoadingMore()) {
                    url = getUrl(DictSetting.COLUMN_FOCUS_URL, String.valueOf(lastId), this.data, this.entranceId);
                } else {
                    url = getUrl(DictSetting.COLUMN_FOCUS_URL, String.valueOf(-1), this.data, this.entranceId);
                }
            } else if (InfolineUtil.isHotStyle(this.columnType)) {
                url = getUrl(DictSetting.COLUMN_HOT_URL, String.valueOf(lastId), this.data, this.entranceId);
            } else if (InfolineUtil.isNewestStyle(this.columnType)) {
                url = getUrl(DictSetting.COLUMN_NEWEST_URL, String.valueOf(lastId), this.data, this.entranceId);
            } else if (this.data != null) {
                url = getUrl(String.valueOf(lastId), data, this.entranceId);
            } else {
                url = getUrl(String.valueOf(lastId), this.style);
            }
            try {
                NetworkTasks.GetStringTask task = new NetworkTasks.GetStringTask(url);
                String re = task.execute();
                // An empty body returns a null result with no exception. onPostExecute treats this
                // as "no data".
                if (TextUtils.isEmpty(re)) {
                    return result;
                }
                JSONObject returnData = new JSONObject(re);
                result = new Result();

                // Response shapes differ by type. Subscribe nests cards, brand, recommendations
                // and position under "data". Hot and newest put the whole list under "data" as
                // recommendations and leave cards null. Other types have top-level cards and a
                // "style" brand.
                if (InfolineUtil.isSubscribeStyle(columnType)) {
                    JSONObject data = returnData.optJSONObject("data");
                    result.recommendPosition = getRecommendPosition(data);
                    result.cards = getCards(data);
                    result.brand = getColumnBrand(data);
                    result.recommend = getRecommends(data);
                } else if (InfolineUtil.isHotStyle(columnType) || InfolineUtil.isNewestStyle(columnType)) {
                    result.recommend = getJsonObjList("data", returnData);
                } else {
                    result.cards = getCards(returnData);
                    result.brand = getColumnBrand(returnData);
                }

            } catch (Exception e) {
                // Network and parse failures alike are stored and the result dropped, so
                // onPostExecute reports an error instead of showing partial data.
                exception = e;
                result = null;
            }
            return result;
        }

        /**
         * The refresh spinner stops first. mTask is cleared so new loads may start even when this
         * result fails.
         */
        @Override
        public void onPostExecute(Result result) {
            if (isRefreshing()) {
                postRefresh(false);
            }
            mTask = null;

            // The error kind selects the toast; a failure inside the dispatcher falls back to a
            // generic server error. On load-more the footer is finished without no-more, so paging
            // can be tried again.
            if (null != exception) {
                try {
                    NetworkErrorDispatcher.dispathAllException(exception, new NetworkErrorDispatcher.OnErrorCallBack() {
                        @Override
                        public void onConnectError(IOException e) {
                            toast(R.string.network_error);
                        }

                        @Override
                        public void onResponseFailedError(NetworkException e) {
                            toast(R.string.server_error);
                        }

                        @Override
                        public void onUnexpectedError(Exception e) {
                            toast(R.string.ajax_unknown_error);
                        }
                    });
                } catch (Exception ex) {
                    toast(R.string.ajax_server_error);
                }

                finishLoadMore(false);
                return;
            }

            ArrayList<JSONObject> cards = result != null ? result.cards : null;
            ArrayList<JSONObject> recommends = result != null ? result.recommend : null;

            // Branch without recommendations. Null cards (no result) shows a failure toast only
            // for a refresh on a resumed page.
            if (null == recommends || recommends.isEmpty()) {
                if (null == cards) {
                    if (isRefreshing() && isResumed()) {
                        toast(R.string.update_failed_no_data);
                    }
                    finishLoadMore(false);
                    return;
                }

                // A refresh returning no cards keeps the old items, unless a catalog change set
                // updateDataAnyway; then the list is cleared and stays empty. Subscribe pages get
                // the followed-columns header on refresh.
                if (!cards.isEmpty() || updateDataAnyway) {
                    if (isRefreshing()) {
                        FlowSubDailyFragment.this.mFlowListAdapter.clearAllItems(false);
                        if(InfolineUtil.isSubscribeStyle(columnType)) {
                            showHeaderTitle(true,"我关注的专栏");
                        }
                    }
                    FlowSubDailyFragment.this.mFlowListAdapter.addItems(cards, null, mCatalogItem);
                    isFirst = false;
                    shownInfoChanged = true;
                }

                // An empty page during load-more marks the end of the list. Any other outcome
                // leaves paging open.
                if (isLoadingMore()) {
                    if (cards.size() == 0) {
                        finishLoadMore(true);
                    } else {
                        finishLoadMore(false);
                    }
                } else {
                    finishLoadMore(false);
                }

                if (isRefreshing()) {
                    resetLoadState();
                    if (isResumed()) {
                        toast(R.string.update_content_success);
                    }
                }

            } else {
                // Branch with recommendations. A refresh clears the list, and subscribe pages
                // switch to the recommended-columns header.
                if (isRefreshing()) {
                    FlowSubDailyFragment.this.mFlowListAdapter.clearAllItems(false);
                    if(InfolineUtil.isSubscribeStyle(columnType)) {
                        showHeaderTitle(true,"为您推荐的优质专栏");
                    }
                }

                // Hot and newest entries add cards and recommendations only on refresh, and a
                // load-more adds nothing. Other types add only cards on load-more and both lists
                // on refresh.
                if (InfolineUtil.isHotStyle(mCatalogItem.getType()) || InfolineUtil.isNewestStyle(mCatalogItem.getType())) {
                    if(!isLoadingMore()) {
                        FlowSubDailyFragment.this.mFlowListAdapter.addItems(cards, recommends, mCatalogItem);
                    }
                } else {
                    if (isLoadingMore()) {
                        if (cards != null && cards.size() > 0) {
                            FlowSubDailyFragment.this.mFlowListAdapter.addItems(cards, null, mCatalogItem);
                        }
                    } else {
                        FlowSubDailyFragment.this.mFlowListAdapter.addItems(cards, recommends, mCatalogItem);
                    }
                }

                isFirst = false;
                shownInfoChanged = true;

                // Hot and newest deliver their list in one response, so a load-more is marked as
                // having no more pages. finishLoadMore acts only in load-more mode, so a refresh
                // is unaffected.
                if (InfolineUtil.isHotStyle(columnType) || InfolineUtil.isNewestStyle(columnType)) {
                    finishLoadMore(true);
                }

                if (isLoadingMore()) {
                    if (cards == null || cards.size() == 0) {
                        finishLoadMore(true);
                    } else {
                        finishLoadMore(false);
                    }
                } else {
                    finishLoadMore(false);
                }

                if (isRefreshing()) {
                    if (isResumed()) {
                        toast(R.string.update_content_success);
                    }
                }

            }

            // The brand is applied only after a refresh that produced a result or followed a
            // catalog change. A null brand hides the header.
            if (TYPE.REFRESH.equals(type) && (null != result || updateDataAnyway)) {
                ColumnBrand brand = null != result ? result.brand : null;
                setColumnBrandData(brand);
            }

            // The music queue is resynced after every completed load, successful or not.
            refreshMusicList();
        }

        /**
         * The mode is fixed before execute, so these checks give the same answer in the background
         * and on the UI thread.
         */
        private boolean isRefreshing() {
            return TYPE.REFRESH.equals(type);
        }

        private boolean isLoadingMore() {
            return TYPE.LOAD_MORE.equals(type);
        }

        /**
         * Does nothing for a refresh. For a load-more it updates the footer and cancels any task
         * still held in mTask.
         */
        private void finishLoadMore(boolean noMore) {
            if (isLoadingMore()) {
                FlowSubDailyFragment.this.mFlowListView.notifyFinishLoad(noMore);
                if (mTask != null) {
                    mTask.cancel(true);
                    mTask = null;
                }
            }
        }

        /**
         * Fields are left null, and the position 0, when the response shape lacks them.
         */
        class Result {
            ArrayList<JSONObject> cards;
            ColumnBrand brand;
            ArrayList<JSONObject> recommend;
            int recommendPosition;
        }
    }

    /**
     * Opens the detail page of the current audio item and logs the click. Nothing happens without
     * an item that has an audio URL.
     */
    @Override
    public void onMusicItemClick() {
        if (null == this.mAudioInfo || TextUtils.isEmpty(mAudioInfo.audioUrl) ) {
            return;
        }
        this.gotoInfoDetail(this.mAudioInfo);
        Stats.doAudioStatistics("sw_audio_info",
                null
                , "list_audio"
                , String.valueOf(this.mAudioInfo.id)
                , this.mAudioInfo.style
                , this.mAudioInfo.audioUrl
                , this.mAudioInfo.url
                , this.mAudioInfo.media
                , this.mAudioInfo.getKeywordsStatsString()
                , this.mAudioInfo.channelId
                , InfolineUtil.getPaidStatsString(mAudioInfo));
    }

    /**
     * Extras are parsed only when the current queue item carries media. The adapter is then
     * pointed at mAudioInfo, which may be the value from an earlier callback.
     */
    @Override
    public void onMusicPlay() {
        if (QueueItem.isContainMedia(mMusicController.getCurrentItem())) {
            String extrasData = mMusicController.getCurrentItem().getDescription().getExtrasData();
            if(extrasData != null)
                updateMusicState(extrasData);

        }

        if (null != mFlowListAdapter && null != mAudioInfo) {
            mFlowListAdapter.setAudioUrl(mAudioInfo);
            mFlowListAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Dropping mAudioInfo and setting the pause mark resets the list's audio display. The toast
     * depends on whether a network is available.
     */
    @Override
    public void onMusicError(String errorMsg) {
        mAudioInfo = null;
        if(null != mFlowListAdapter) {
            mFlowListAdapter.setAudioPauseMark(true);

            mFlowListAdapter.notifyDataSetChanged();
        }
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            toast(R.string.video_ad_play_no_network);
        } else {
            toast(R.string.video_ad_play_error);
        }

    }

    /**
     * Toasts appear only while the page is visible and attached.
     */
    private void toast(int id) {
        if (getUserVisibleHint() && getActivity() != null) {
            SingleToast.show(getActivity(), id);
        }
    }

    @Override
    public void onMusicUpdateProgress(long currPos, long duration, String mediaUrl, String extrasData) {
        if (null != mFlowListAdapter) {
            mFlowListAdapter.setCurrentProgeress(currPos);
        }
    }

    /**
     * Only playing state with this fragment's tag restores the audio state.
     */
    @Override
    public void onMusicResume(boolean isPlaying, long currPos, long duration, String mediaUrl, String extrasData, String tag) {
        if (isPlaying && TextUtils.equals(SIMPLE_CLASS_NAME, tag)) {
            updateMusicState(extrasData);
        }
    }

    /**
     * Needs an item with an audio URL after parsing. The music bar follows isMusicControl, and the
     * list is redrawn only when the adapter reports a change.
     */
    private void updateMusicState(String extrasData) {
        if (!TextUtils.isEmpty(extrasData)) {
            parseCallBackInfo(extrasData);
        }

        if (null == mAudioInfo || TextUtils.isEmpty(mAudioInfo.audioUrl) || null == mFlowListAdapter) {
            return;
        }
        showMusicController(this.isMusicControl);
        if (mFlowListAdapter.setAudioUrlWithCheck(mAudioInfo)) {
            mFlowListAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onMusicStop() {
        if (null != mMusicController) {
            showMusicController(false);
        }
        if (null != mFlowListAdapter) {
            mFlowListAdapter.onCompeletionProgress();
        }
    }

    @Override
    public void onMusicPause() {
        if (null != mFlowListAdapter) {
            mFlowListAdapter.onCompeletionProgress();
        }
    }

    @Override
    public void onMusicCompeletion() {
        if (null != mFlowListAdapter) {
            mFlowListAdapter.onCompeletionProgress();
        }
    }


    @Override
    public void onMusicNext() {
        MusicManager.playNext(getActivity());
    }

    @Override
    public void onMusicPre() {
        MusicManager.playPre(getActivity());
    }

    /**
     * Tries the audio callback shape first and falls back to parsing the extras as an
     * InfolineElement when no audio URL results. A parse failure leaves mAudioInfo null.
     */
    private void parseCallBackInfo(String extrasData) {
        mAudioInfo = paserAsAudioData(extrasData);
        try {
            if (null == mAudioInfo || TextUtils.isEmpty(mAudioInfo.audioUrl)) {
                mAudioInfo = mGson.fromJson(extrasData, InfolineElement.class);
            }
        } catch (Exception e) {
            mAudioInfo = null;
        }
    }

    /**
     * Returns null for empty extras or when parsing fails.
     */
    private InfolineElement paserAsAudioData(String extrasData) {
        AudioYDKCallbackInfo callbackInfo;
        if (!TextUtils.isEmpty(extrasData)) {
            if (null == mGson) {
                mGson = new Gson();
            }
            try {
                callbackInfo = mGson.fromJson(extrasData, AudioYDKCallbackInfo.class);
                if (callbackInfo != null) {
                    return callbackInfo.toInfolineElement();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Passes the element both field by field and as a whole. The type name is added only when it
     * is not empty.
     */
    private void gotoInfoDetail(InfolineElement element) {
        Intent it = new Intent(getActivity(), InfoDetailActivity.class);
        it.putExtra("is_from_push", false);
        it.putExtra("url", element.url);
        it.putExtra("id",element.id);
        it.putExtra("style", element.style);
        if(!TextUtils.isEmpty(element.type)){
            it.putExtra("typeName", element.type);
        }
        it.putExtra("from", "MainActivity");
        it.putExtra("data", element);
        startActivity(it);
        getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * Records the started item, logs two audio events for the same position, then marks the item
     * as the adapter's current audio.
     */
    @Override
    public void onAudioStart(int position) {
        if (null != mFlowListAdapter) {
            mAudioInfo = mFlowListAdapter.getItemData(position);
            String keywords = mAudioInfo.getKeywordsStatsString();
            Stats.doAudioStatistics(
                    "index_detail", String.valueOf(position),
                    "list_audio", String.valueOf(mAudioInfo.id),
                    mAudioInfo.style, mAudioInfo.audioUrl, mAudioInfo.url, mAudioInfo.media,
                    keywords, mAudioInfo.channelId, InfolineUtil.getPaidStatsString(mAudioInfo));
            Stats.doAudioStatistics(
                    "sw_audio_play_start", String.valueOf(position),
                    "list_audio", String.valueOf(mAudioInfo.id),
                    mAudioInfo.style, mAudioInfo.audioUrl, mAudioInfo.url, mAudioInfo.media,
                    keywords, mAudioInfo.channelId, InfolineUtil.getPaidStatsString(mAudioInfo));
            mFlowListAdapter.setAudioUrl(mAudioInfo);
        }
    }

    @Override
    public void onAudioStop() {
    }

    @Override
    public void onAudioPause() {
    }

    /**
     * If the list sits exactly at the top (first position 0 and first child top 0), a tap
     * refreshes; otherwise it scrolls to the top. With no list yet the result is NULL and nothing
     * happens.
     */
    @Override
    public Operator onMainTabClick() {
        Operator operator = Operator.NULL;
        if(null != mFlowListView){
            if (mFlowListView.getFirstVisiblePosition() == 0
                    && mFlowListView.getChildAt(0) != null
                    && mFlowListView.getChildAt(0).getTop() == 0) {
                operator = Operator.REFRESH;
                postRefresh(true);
            } else {
                operator = Operator.SCROLL_UP;
                mFlowListView.setSelection(0);
            }
        }

        return operator;
    }

    /**
     * May be called before or after onInitControls; the adapter receives the controller in either
     * case.
     */
    public void setPageController(PageController mPageController) {
        this.mPageController = mPageController;
        if (mFlowListAdapter != null) {
            mFlowListAdapter.setPageController(this.mPageController);
        }
    }

    public void setTitleAction(TitleAction listener) {
        this.mTitleAction = listener;
    }

    public void notifySetTitle(String title) {
        if (null != mTitleAction) {
            mTitleAction.refreshTitle(title);
        }
    }

    public interface TitleAction {
        public void refreshTitle(String title);
    }


    /**
     * Request code 2 is not handled in onActivityResult. A login instead shows up through the
     * LoginState event.
     */
    @Override
    public void login(){
        Intent intent =  new Intent(getActivity(), LoginActivity.class);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    /**
     * The guide dialog is shown only while visible and while the "sub_guide" preference is true,
     * which is its default. The list reloads only when the tab type is none of newest, hot or
     * subscribe. Errors from either step are swallowed.
     */
    @Subscribe
    public void onEvent(com.youdao.dict.event.Subscribe subscribe) {
        if(getUserVisibleHint()){
            if (PreferenceUtil.getBoolean("sub_guide", true)) {
                try {
                    mSubscribeDialog = CommonGuideDialog.newSubscribeGuide();
                    mSubscribeDialog.show(getChildFragmentManager(), "SubscribeDialog");
                } catch (Throwable ignore) {
                }
            }
        }

        if(!InfolineUtil.isNewestStyle(subscribe.tabType) &&
                !InfolineUtil.isHotStyle(subscribe.tabType) &&
                !InfolineUtil.isSubscribeStyle(subscribe.tabType)){
            try {
                onPullDown();
            } catch (Throwable ignore){

            }
        }
    }

    @Subscribe
    public void onEvent(UnSubscribe unsubscribe) {
    }

    /**
     * Only subscribe, hot and newest entries reload on login or logout. Pages without an entity
     * ignore the event.
     */
    @Subscribe
    public void onEvent(LoginState loginState) {

        if (null == this.mCatalogItem) {
            return;
        }

        boolean isColumnStyle = InfolineUtil.isSubscribeStyle(mCatalogItem.getType()) ||
                InfolineUtil.isHotStyle(mCatalogItem.getType()) ||
                InfolineUtil.isNewestStyle(mCatalogItem.getType());
        if (isColumnStyle && (loginState.isLogin || loginState.isLogOut)) {
            try {
                onPullDown();
            } catch (Throwable ignore) {

            }
        }
    }

    /**
     * Runs a looper on its own thread. mHandler stays null until run() has created it. Message 1
     * quits the loop; any other message carries the first position in arg1 and the count in arg2,
     * and posts one exposure pass to the main thread.
     */
    private class InfolineShownRunnable implements Runnable {
        public Handler mHandler = null;

        @Override
        public void run() {
            Looper.prepare();
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 1) {
                        Looper.myLooper().quit();
                    } else {
                        final int firstPos = msg.arg1;
                        final int shownNum = msg.arg2;
                        // The pass runs on the UI thread, where the adapter data and the exposure
                        // fields are changed.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                        // Reports only ids not seen in the previous pass, then replaces shownInfo
                        // with the current ids. For example, previous {5,6,7} and visible items
                        // 6,7,8 report only 8 and leave {6,7,8}. Each pass uses the positions
                        // carried in its own message.
                        if (FlowSubDailyFragment.shownInfoChanged && FlowSubDailyFragment.this.mFlowListAdapter != null) {
                            if (FlowSubDailyFragment.this.shownInfo == null)
                                FlowSubDailyFragment.this.shownInfo = new HashSet<>();

                            Set<Long> tmpSet = new HashSet<>(shownNum + 1);
                            // 记录SWSubInfoShow msg.arg1 (firstVisibleItem)
                            for (int i = 0; i < shownNum; i++) {
                                InfolineElement infoData = FlowSubDailyFragment.this.mFlowListAdapter.getItemData(firstPos + i);
                                if (infoData != null) {
                                    Long infoId = infoData.id;
                                    tmpSet.add(infoId);
                                    if (FlowSubDailyFragment.this.shownInfo.contains(infoId)) {
                                        continue;
                                    }
                                    // Column cards also log a column card event. Its source is
                                    // chosen by entry type and starts as the follow value.
                                    if(infoData instanceof InfolineColumnElement && null != mCatalogItem){
                                        String from = "rkfollow";//关注
                                        if(InfolineUtil.isSubscribeStyle(mCatalogItem.getType())){
                                            from = "rkfollow";
                                        }
                                        else if(InfolineUtil.isHotStyle(mCatalogItem.getType())){
                                            from = "hotcolumn";
                                        }else if(InfolineUtil.isNewestStyle(mCatalogItem.getType())){
                                            from = "newcolumn";
                                        }
                                        Stats.doStatistics(new Stats.Builder().put("show","column_card_show").put("position",String.valueOf(firstPos + i)).put("from",from).build());

                                    }
                                    // Report type: "music_list" while the music bar is shown, else
                                    // "video_list" for items with a video URL, else "list".
                                    String type = "list";
                                    if (null != mMusicController && mMusicController.isShown()) {
                                        type = "music_list";
                                    } else if (!TextUtils.isEmpty(infoData.videourl)) {
                                        type = "video_list";
                                    }
                                    Stats.doSwSubInfoShowStatistics(String.valueOf(firstPos + i), String.valueOf(infoId), infoData.videourl, infoData.audioUrl, type , infoData.style, infoData.url, infoData.media, infoData.getKeywordsStatsString(), infoData.channelId,
                                            null == mCatalogItem ? "" : mCatalogItem.getType(), InfolineUtil.getPaidStatsString(infoData));

                                }
                            }
                            FlowSubDailyFragment.this.shownInfo.clear();
                            FlowSubDailyFragment.this.shownInfo = tmpSet;
                        }
                        // The flag is cleared even when the adapter was null, so the next pass
                        // waits for a new scroll or resume.
                        FlowSubDailyFragment.shownInfoChanged = false;
                            }
                        });
                    }
                }
            };
            Looper.loop();
        }
    }


}

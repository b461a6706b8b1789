/*
 * Drives the bookshelf screen: a grid of stored books and recommended items, an edit mode for
 * deleting them, and cover taps that open an app, a reader, a detail page or an account page. In
 * onActivityCreated a daemon-thread handler fetches the DownloadManager singleton, and the main
 * handler then registers a DownloadInterface whose callbacks update child download status and
 * redraw the grid. AppRecommendTask fills the shared items list with cached and then fresh
 * recommendations. Only after it finishes do onResume and notifyDataChange rebuild the shelf
 * through setBookInfo. readBooks appends stored books to items, shows them, and can send batched
 * per-library version checks and an account-state request whose replies set or clear update
 * badges.
 */
package com.youdao.bisheng.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mam.agent.android.instrumentation.HttpInstrumentation;
import com.youdao.bisheng.activity.SingleWebViewAcitivity;
import com.youdao.bisheng.database.BookItem;
import com.youdao.bisheng.database.DataProvider;
import com.youdao.bisheng.database.KeyValueSQLiteDataBase;
import com.youdao.bisheng.protobuf.Protos;
import com.youdao.bisheng.service.FavorSyncService;
import com.youdao.bisheng.service.GarbageClearService;
import com.youdao.bisheng.service.StatisticAgent;
import com.youdao.bisheng.service.TestLogService;
import com.youdao.bisheng.utils.ActivityUtils;
import com.youdao.dict.common.utils.MobileInfoUtils;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.bisheng.utils.StringUtils;
import com.youdao.bisheng.utils.Toaster;
import com.youdao.bisheng.view.adapter.ShelfAdapter;
import com.youdao.bisheng.view.dialog.DialogBuilder;
import com.youdao.bisheng.web.WebApiResult;
import com.youdao.bisheng.web.WebRequest;
import com.youdao.bisheng.web.WebRequestManager;
import com.youdao.bisheng.web.WebRequestResult;
import com.youdao.bisheng.web.callback.WebApiCallback;
import com.youdao.bisheng.web.callback.WebApiDefaultCallback;
import com.youdao.bisheng.web.callback.WebApiEmptyCallback;
import com.youdao.bisheng.web.callback.WebRequestCallback;
import com.youdao.bisheng.web.callback.WebRequestEmptyCallback;
import com.youdao.bisheng.web.download.DownloadInfo;
import com.youdao.bisheng.web.download.DownloadInterface;
import com.youdao.bisheng.web.download.DownloadManager;
import com.youdao.common.log.YLog;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.activity.DictPreferenceActivity;
import com.youdao.dict.activity.FeedbackActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.Daemon;
import com.youdao.dict.common.utils.DictHttpClient;
import com.youdao.dict.common.utils.PackageUtil;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.mdict.activities.base.Injector;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.mdict.imageloader.YDImageLoader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing BookChangedNotifier lets the sync service call notifyDataChange, and its isAlive
 * answer is true only between onResume and onPause.
 */
public class BishengFragment extends BaseFragment implements FavorSyncService.BookChangedNotifier {

    @ViewId(R.id.grid_view)
    private GridView gridView;
    @ViewId(R.id.text_view_online)
    private TextView onlineView;
    @ViewId(R.id.checked_text_view_edit)
    private CheckedTextView editView;
    @ViewId(R.id.info_count_shelf)
    private TextView updateRecordView;

    private ShelfAdapter adapter;
    /**
     * Working list shared by the recommendation parser and readBooks, which both lock on it. It is
     * null until onActivityCreated, so nothing may parse into it or read books before that point.
     */
    private List<BookItem> items = null;
    private Activity thisActivity;
    private DownloadManager downloadManager;
    private DownloadInterface downloadHandler;
    private boolean isClickThisTab = false;
    private boolean isAlive;
    /**
     * Stays true until AppRecommendTask finishes, so an early onResume skips setBookInfo and the
     * first shelf load comes from that task's onPostExecute instead.
     */
    private boolean isFirstLoad = true; // 是否是第一次加载数据
    /**
     * Comma-separated ids of public-account items (type 32) gathered by checkLibsUpdate and sent
     * by checkAccountsUpdate; null means there is no account to query.
     */
    private StringBuffer accountIds = null;
    private final String APP_RECOMMEND_URL = WebRequestManager.SERVER_URL + "/act?m=home";
    private WebApiCallback unfavorCallback;
    /**
     * Created on the thread that constructs the fragment; showHasUpdateData's worker thread posts
     * its result here so the badge view is touched on that thread.
     */
    private final Handler getMetaUpdateRecordHandler = new Handler();
    private final Handler getABTestHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // 书架为空时强制删除cet46UserFirstUse这个key
        String isNotFirstOpen = KeyValueSQLiteDataBase.getInstance().getValue("cet46UserFirstUse");
        // The key is dropped only when the shelf has no books and the key has a value.
        if (DataProvider.getAllBooks().size() == 0 && isNotFirstOpen != null
                && isNotFirstOpen != null) {
            KeyValueSQLiteDataBase.getInstance().delete("cet46UserFirstUse");
        }

        // 删除广告应用
        String[] itemIds = PreferenceUtil.getString("bisheng_ad_app", "").split(",");
        DataProvider.deleteBook(itemIds, getActivity());
        PreferenceUtil.putString("bisheng_ad_app", "");
        ShelfAdapter.setAdClickDown(false);

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        thisActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createShelfView(inflater, container, savedInstanceState);
    }

    private View createShelfView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_shelf, container, false);
        Injector.inject(this, view);

        Activity activity = getActivity();
        adapter = new ShelfAdapter(activity);
        adapter.setImageLoader(new YDImageLoader(getActivity()));

        // The footer image is given the adapter's cover height so the add tile lines up with the
        // book covers in the grid.
        View footerView = inflater.inflate(R.layout.adapter_shelf_add, null, false);
        View addView = footerView.findViewById(R.id.image_view_add);
        ViewGroup.LayoutParams params = addView.getLayoutParams();
        params.height = (int) adapter.getCoverHeight();
        addView.setLayoutParams(params);
        adapter.setFooterView(footerView);
        adapter.setShowFooterView(true);
        
        // The adapter must already exist here, because the posted result of this background
        // request calls adapter.notifyDataSetChanged.
        showHasUpdateData();
        adapter.notifyDataSetChanged();

        adapter.setOnDeleteClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The adapter stores the row position in the tag, and the same position is later
                // passed to removeItem. Type 32 items (public accounts) get a different dialog
                // text and log deletepublic when deleted.
                final int position = (Integer) v.getTag();
                final BookItem item = adapter.getItem(position);
                String content;
                if(item.getLibInfo().getMeta().getType() != 32){
                    content = getString(R.string.dialog_delete_book_content);
                } else {
                    content = getString(R.string.dialog_delete_content);
                }
                String title = getString(R.string.dialog_delete_book_title,
                        item.getLibInfo().getMeta().getTitle());
                
                DialogBuilder.buildConfirmOrCancelDialog(getActivity(), title, content, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // deleteLib cancels downloads and starts the background database delete;
                        // the row is removed from the adapter right away, without waiting for that
                        // delete to finish.
                        deleteLib(item);
                        adapter.removeItem(position);
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                        if(item.getLibInfo().getMeta().getType() == 32){
                            StatisticAgent.addAction("deletepublic", "", null);
                        }
                    }
                }).show();
            }

        });

        adapter.setOnCoverClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In edit mode cover taps do nothing, so only the delete buttons act.
                if(adapter.isEditMode()) {
                    return;
                }

                BookItem item = (BookItem) v.getTag();
                // Recommended items branch on type: 34 with a package name launches the app or
                // shows its details, 37 with a subject list and title opens that list, 32 opens
                // the public account, and anything else opens the detail page.
                if (item.isRecommend()) {
                    if (!StringUtils.isEmpty(item.getPackageName()) && item.getType() == 34) {
                        startApp(item.getBookId(), item.getPackageName(), false);
                    } else if (!StringUtils.isEmpty(item.getSubjectList())
                        && !StringUtils.isEmpty(item.getSubjectTitle()) && item.getType() == 37) {
                        ActivityUtils.viewList(getActivity(), item.getSubjectList(),
                        item.getSubjectTitle(), item.getSubjectDesc());
                        StatisticAgent.addAction("open_in_faxian", "" , null);
                    } else if (item.getType() == 32){
                        ActivityUtils.viewPublicAccount(getActivity(), item.getBookId());
                    } else {
                        ActivityUtils.viewDetail(getActivity(), item.getBookId());
                    }

                } else {
                    // For stored items the package name comes from the item or, if that is null,
                    // from the "package" field of the meta appInfo JSON. An installed package is
                    // launched and nothing else happens. Any parse error is ignored and handling
                    // falls through to the reading logic below.
                    Protos.MsgLibInfo msgLibInfo = item.getLibInfo();
                    try {
                        String bPackageName = item.getPackageName();
                        if (bPackageName == null) {
                            JSONObject json = new JSONObject(msgLibInfo.getMeta().getAppInfo());
                            bPackageName = json.optString("package");
                        }
                        if (!StringUtils.isEmpty(bPackageName) && PackageUtil.isInstalled(getActivity(), bPackageName)) {
                            startApp(item.getBookId(), bPackageName, false);
                            return;
                        }
                    } catch (Exception e) {

                    }

                    boolean canRead = false;
                    boolean hasUpdate = false;
                    // hasUpdate is true when the downloaded version differs from the library
                    // version. canRead needs no series, a SUCCEED download and no update. For
                    // example, downloaded version 3 against library version 4 gives hasUpdate
                    // true, canRead false, and the user goes to the detail page. An exception
                    // leaves both false.
                    try {
                        hasUpdate = (item.getDownload().getVersion() != item
                                .getLibInfo().getStatistic().getVersion());

                        canRead = !item.hasSeries()
                                && ((item.getDownload().getDownloadStatus() == DownloadInfo.DownStatus.SUCCEED) && !hasUpdate);


                    } catch (Exception e) {
                    }
                    if(hasUpdate) {
                        StatisticAgent.addAction("open_with_update", item.getId() , null);
                    } else {
                        StatisticAgent.addAction("open_without_update", item.getId() , null);
                    }

                    msgLibInfo = item.getLibInfo();
                    // Public accounts (type 32) open their account page whether or not canRead is
                    // set.
                    if(msgLibInfo.getMeta().getType() == 32){
                        ActivityUtils.viewPublicAccount(getActivity(), item);
                        StatisticAgent.addAction("openpublic", "" , null);
                    } else if (canRead) {// 能读才去阅读页面，没有读去详情页面
                        StatisticAgent.addAction("shelftoRead", item.getId() , null);
                        if (msgLibInfo.getMeta().getType() == 34) {
                            startAppByLibInfo(msgLibInfo, false);
                        } else {
                            ActivityUtils.viewBookReader(getActivity(),
                                    item.getId(), item.getKey());
                        }
                    } else { // 不能读的跳转到书籍详情页面
                        if (item.hasSeries()) {
                            StatisticAgent.addAction("shelftoSeries", item.getId() , null);
                        } else {
                            StatisticAgent.addAction("shelftoPay", item.getId() , null);
                        }
                        if (msgLibInfo.getMeta().getType() == 34) {
                            startAppByLibInfo(msgLibInfo, true);
                        } else {
                            ActivityUtils.viewDetail(getActivity(), item, "from_shelf");
                        }
                    }

                    StatisticAgent.addAction("librarytoBookinfo", item.getId() , null);
                }
            }

        });

        // Long press enters edit mode only when it is not already on; returning true consumes the
        // gesture, so the cover click does not also fire.
        adapter.setOnCoverLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (!editView.isChecked()) {
                    StatisticAgent.addAction("edit_by_long_click");
                    transToEditMode();
                }
                return true;
            }
        });

        // The access time is stored on every touch event, but only ACTION_UP opens the category.
        // Returning true consumes the whole gesture so the footer keeps receiving events up to the
        // release.
        footerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyValueSQLiteDataBase.getInstance().store("bishengLastAccessTime", String.valueOf(System.currentTimeMillis()));
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    StatisticAgent.addPageview("covertoBookCate");
                    viewOnlineCategory();
                }
                return true;
            }
        });

        gridView.setAdapter(adapter);
        onlineView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticAgent.addPageview("icontoBookCate");
                viewOnlineCategory();
            }
        });

        // The checked state of editView is the single record of edit mode; both transitions below
        // keep it in step with the adapter.
        editView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (editView.isChecked()) {
                    transToNormalMode();
                } else {
                    StatisticAgent.addAction("edit_by_button");
                    transToEditMode();
                }
            }
        });
        
        // 书架主页面的展现
        StatisticAgent.addPageview("showShelf");

        return view;
    }

    /**
     * Shows the detail page when asked to or when the package is not installed. Otherwise it
     * starts the package's launch intent with the persisted user cookie as an extra.
     */
    private void startApp(String bookId, String packageName, boolean isViewDetail) {
        if (isViewDetail || !PackageUtil.isInstalled(getActivity(), packageName)) {
            ActivityUtils.viewDetail(getActivity(), bookId, 34, packageName, "source_main");
            StatisticAgent.addAction("clickapp_in_faxian", "" , null);
        } else {
            Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
            intent.putExtra("cookie", User.getInstance().getPersistCookie());
            getActivity().startActivity(intent);
            StatisticAgent.addAction("openapp_in_faxian", "" , null);
        }
    }

    /**
     * Reads the package name from the meta appInfo JSON; optString yields an empty string when
     * "package" is absent. Malformed JSON is only logged, so nothing opens.
     */
    private void startAppByLibInfo(Protos.MsgLibInfo msgLibInfo, boolean isViewDetail) {
        try {
            JSONObject json = new JSONObject(msgLibInfo.getMeta().getAppInfo());
            String packageName = json.optString("package");
            startApp(msgLibInfo.getId(), packageName, isViewDetail);
        } catch (JSONException e) {
            YLog.e(this, "", e);
        }
    }

    /**
     * Without a network only a toast is shown. Otherwise edit mode is left and the update badge is
     * hidden before the category screen opens.
     */
    private void viewOnlineCategory() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toaster.toast(getActivity(), R.string.bisheng_web_exception_connection_failed);
        } else {
            if (editView.isChecked()) {
                transToNormalMode();
            }
            updateRecordView.setVisibility(View.GONE);
            ActivityUtils.viewOnlineCategory(getActivity());
        }
    }

    /**
     * The download manager is set up off the main thread through daemonHandler. items is created
     * before AppRecommendTask starts, because that task locks on it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        daemonHandler.sendEmptyMessage(DAEMON_INIT_DOWNLOAD);
        DataProvider.addDataChangedMarker(getActivity());
        items = new ArrayList<BookItem>();
        new AppRecommendTask().execute();
        GarbageClearService.clearBookGarbageAsync();
    }

    /**
     * The download handler is unregistered only if the daemon step has already set
     * downloadManager.
     */
    @Override
    public void onDestroy() {
        if(downloadManager != null){
            downloadManager.activityLeave(downloadHandler);
        }
        super.onDestroy();
    }

    /**
     * Returns true when the back press was used to leave edit mode, and false to let the host
     * handle it.
     */
    public boolean onBackPressed() {
        if (editView != null && editView.isChecked()) {
            transToNormalMode();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        isAlive = true;
        super.onResume();
        // After the first load every resume rebuilds the shelf and runs the version checks.
        if (!isFirstLoad) {
            setBookInfo(true);
        }
        YLog.d(this, "bisheng is resume....");
    }
    
    @Override
    public void onPause() {
        isAlive = false;
        super.onPause();
    }

    public void onClickTab() {
    }

    public void setClickThisTab(boolean isClickThisTab) {
        this.isClickThisTab = isClickThisTab;
    }
    
    /**
     * The text is toggled together with the adapter flag, so the button label always matches the
     * mode.
     */
    private void transToEditMode() {
        StatisticAgent.addPageview("editLibrary");
        editView.setChecked(true);
        editView.setText("完成");
        adapter.setIsEditMode(true);
        adapter.notifyDataSetChanged();
    }

    private void transToNormalMode() {
        editView.setChecked(false);
        editView.setText("管理资料");
        adapter.setIsEditMode(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * The book is always deleted locally. The unfavor is sent now only when online and logged in;
     * otherwise it is saved with false so it can be synced later.
     */
    private void confirmUnFavor(BookItem item) {
        StatisticAgent.addAction("removeBook", item.getId() , null);
        deleteLib(item);
        if (NetworkUtils.isNetworkAvailable(getActivity())
                && User.getInstance().isLogin()) {
            doUnFavor(item);
        } else {
            DataProvider.saveUnFavor(item.getId(), false);
        }
    }

    /**
     * Series items cancel each child's pending or running download, while single items cancel
     * their own. This needs downloadManager, which is set only after the daemon step. The database
     * delete runs in the background behind a progress view.
     */
    private void deleteLib(final BookItem item) {
        item.clearDownloadInfo();
        if (item.getSeries() != null) {
            for (BookItem child : item.getSeries()) {
                if (downloadManager.isDownloadingOrWaiting(child.getId())
                        && child.getDownload() != null) {
                    downloadManager.asyncDeleleDownloadTask(child.getDownload());
                }
            }
        } else {
            if (downloadManager.isDownloadingOrWaiting(item.getId())
                    && item.getDownload() != null) {
                downloadManager.asyncDeleleDownloadTask(item.getDownload());
            }
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                showRefreshingView(getString(R.string.bisheng_delete_wating_hint));
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    DataProvider.deleteBook(item, getActivity());
                } catch (final Exception e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                hideRefreshingView();
            }

        }.execute();

    }

    private void doUnFavor(BookItem item) {
        WebRequest request = new WebRequest();
        // The book id is the first parameter of the first api, which is where getUnFavorCallback
        // reads it back.
        request.addWebApi(getUnFavorCallback(), "unfavorlib", item.getId(),
                MobileInfoUtils.getDeviceId());
        getWebRequestManager().invokeWebRequest(WebRequest.OnRequestExecuteOption.NONE, request);
    }

    /**
     * needCheckUpdate runs checkLibsUpdate after the grid is filled. isNeedCheck skips stored
     * books that checkBookItem finds already in items. items is not cleared here; callers reset it
     * to the recommendations first through resetRecommendItems.
     */
    private void readBooks(final boolean needCheckUpdate, final boolean isNeedCheck) {

        new AsyncTask<Void, Void, List<BookItem>>() {

            @Override
            protected List<BookItem> doInBackground(Void... params) {
                try {
                    // Stored books are appended after the recommendations under the same lock the
                    // parser uses. A copy is returned so the adapter never holds the shared list.
                    // Series items with a download get doSubcribe.
                    synchronized (items) {
                    for (BookItem item : DataProvider.getAllBooks()) {
                        if (isNeedCheck) {
                            if (!checkBookItem(item)) {
                                items.add(item);
                            } 
                        } else {
                            items.add(item);
                        }
                        
                        
                        if (item.hasSeries() && item.getDownload() != null) {
                            item.getDownload().doSubcribe();
                        }
                    }
                    return new ArrayList<BookItem>(items);
                    }
                } catch (Exception e) {
                    // Any failure yields null, which onPostExecute passes on to appendItems.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<BookItem> results) {
                adapter.clearItems();
                adapter.appendItems(results);
                adapter.notifyDataSetChanged();
                DataProvider.resetBookDatabaseChanged(getActivity());
                if (needCheckUpdate) {
                    checkLibsUpdate();
                }
            }
        }.execute();

    }

    /* 后台线程，初始化下载管理 */
    static final int DAEMON_INIT_DOWNLOAD = 1;

    /**
     * Runs on Daemon.looper(), so DownloadManager.getInstance does not block the main thread;
     * completion is reported to mainHandler.
     */
    class DaemonHandler extends Handler {

        public DaemonHandler() {
            super(Daemon.looper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case DAEMON_INIT_DOWNLOAD:
                downloadManager = DownloadManager.getInstance();
                mainHandler.sendEmptyMessage(DOWNLOAD_INIT_FINISH_MSG);
                break;

            }
        }
    }

    DaemonHandler daemonHandler = new DaemonHandler();

    /* 主线程的回调，主要是把download下载初始化放在后台 */
    static final int DOWNLOAD_INIT_FINISH_MSG = 1;
    /**
     * Created without a looper, so it runs on the thread that constructed the fragment. It
     * registers the download callbacks only after the daemon step has set downloadManager.
     */
    Handler mainHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case DOWNLOAD_INIT_FINISH_MSG:
                downloadHandler = buildDownloadHandler();
                downloadManager.activityJoin(downloadHandler);
                break;
            }
        }
    };

    /**
     * Maps each download event to a status; for wait and start the size argument is passed where
     * the position goes, and cancel resets to NONE at position 0. The handler is stored in the
     * field and also returned.
     */
    private DownloadInterface buildDownloadHandler() {
        downloadHandler = new DownloadInterface() {

            @Override
            public void quit() {
            }

            @Override
            public void downloadWait(String id, long totalSize) {
                udpateAdapterItem(id, DownloadInfo.DownStatus.WAITING, totalSize);
            }

            @Override
            public void downloadStart(String id, long totalSize) {
                udpateAdapterItem(id, DownloadInfo.DownStatus.LOADING, totalSize);
            }

            @Override
            public void downloadIncrease(String id, long downPosition) {
                udpateAdapterItem(id, DownloadInfo.DownStatus.LOADING, downPosition);
            }

            @Override
            public void downloadFinish(String id, long downPosition) {
                udpateAdapterItem(id, DownloadInfo.DownStatus.FINISH, downPosition);
            }

            @Override
            public void downloadPause(String id, long downPosition) {
                udpateAdapterItem(id, DownloadInfo.DownStatus.PAUSED, downPosition);
            }

            @Override
            public void downloadInterrupt(String id, long downPosition) {
                udpateAdapterItem(id, DownloadInfo.DownStatus.INTERRUPTED, downPosition);
            }

            @Override
            public void downloadCancel(String id) {
                udpateAdapterItem(id, DownloadInfo.DownStatus.NONE, 0);
            }

        };

        return downloadHandler;

    }

    /**
     * Only child items (hasParent) get their status and position written, followed by a recompute
     * of the parent's aggregate status. Top-level items only cause a redraw.
     */
    private void udpateAdapterItem(String id, DownloadInfo.DownStatus status, long downPosition) {

        BookItem item = DataProvider.getBook(id);
        if (item != null && item.hasParent()) {
            DownloadInfo tmp = item.getDownload();
            tmp.setDownloadStatus(status);
            tmp.setDownloadPosition(downPosition);
            DataProvider.getBook(DataProvider.getBook(id).getParentId())
                    .updateDownStatusForParent();
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Created once and reused for every unfavor request. It reads the book id from the first
     * parameter of the first api, saving true on success and false on failure so a later sync can
     * retry.
     */
    private WebApiCallback getUnFavorCallback() {
        if (unfavorCallback == null) {
            unfavorCallback = new WebApiDefaultCallback(getActivity()) {

                @Override
                public void onSuccess(WebRequest webRequest,
                        WebApiResult apiResult) {
                    super.onSuccess(webRequest, apiResult);
                    Toaster.toast(BishengFragment.this.getActivity(), "取消收藏已经同步到服务器.");
                    DataProvider.saveUnFavor(
                            (String) webRequest.getApis().get(0).getParamValues()
                                    .get(0), true);
                }

                @Override
                public void onFail(WebRequest webRequest,
                        WebApiResult webApiResult) {
                    super.onFail(webRequest, webApiResult);
                    Toaster.toast(BishengFragment.this.getActivity(), "网络出问题啦,暂缓同步.");
                    String bookId = (String) webRequest.getApis().get(0).getParamValues()
                            .get(0);
                    DataProvider.saveUnFavor(bookId, false);
                }

            };
        }

        return unfavorCallback;
    }

    /**
     * Request-level callback that does nothing; the per-library replies arrive through
     * libsCallback.
     */
    private WebRequestCallback libsCheckUpdateCallback = new WebRequestEmptyCallback(
            getActivity()) {

        @Override
        public void onSuccess(WebRequest webRequest, WebRequestResult result) {

        }

    };

    /**
     * All type 32 items, judged by item type or meta type, are added to accountIds. Other items
     * with lib info each add a "library" api to one batched request, and items with neither are
     * skipped. For example, two books and one account give two library apis plus one account id.
     */
    private void checkLibsUpdate() {
        WebRequest request = new WebRequest(libsCheckUpdateCallback);
        for (BookItem item : adapter.getItems()) {
            if (item.getType() == 32) {
                appendBookId(item.getId());
            } else if (item.getLibInfo() != null) {
                if (item.getLibInfo().getMeta().getType() == 32) {
                    appendBookId(item.getId());
                } else {
                    request.addWebApi(libsCallback, "library", item.getId());
                }
            }
        }
        getWebRequestManager().invokeWebRequest(WebRequest.OnRequestExecuteOption.NONE, request);
        checkAccountsUpdate();
    }

    /**
     * Builds the comma list; appending "a" and then "b" gives "a,b".
     */
    private void appendBookId(String bookId) {
        if (accountIds == null) {
            accountIds = new StringBuffer();
            accountIds.append(bookId);
        } else {
            accountIds.append(",").append(bookId);
        }
    }

    /**
     * Sent only when at least one account id was collected. The request goes as JSON to the act
     * server, asking listState for all ids at once.
     */
    private void checkAccountsUpdate() {
        if (accountIds != null) {
            WebRequest webRequest = new WebRequest(null, WebRequestManager.SERVER_URL_FOR_ACT);
            webRequest.addWebApi(libsAccountCallback, "podcast", "podcast",
                    "listState", accountIds.toString());

            getWebRequestManager().invokeWebRequestJSON(WebRequest.OnRequestExecuteOption.NONE, webRequest, false);
        }
    }

    private WebApiCallback libsCallback = new WebApiEmptyCallback(getActivity()) {

        @Override
        public void onSuccess(WebRequest webRequest, WebApiResult result) {

            // Each library reply carries one MsgLibInfo, which handleLib matches to a shelf item
            // by id.
            Protos.MsgLibInfo lib = (Protos.MsgLibInfo) result.getResponseData();
            handleLib(lib);
        }

    };
    
    /**
     * Compares the server version with the shelf copy. For example, old 2 and new 3 builds a new
     * item whose download version is kept at 2. Each child id missing from the old series sets the
     * badge and adds one to the update count, and the new item then replaces the old. Any child or
     * single item downloaded at a lower version than its lib also sets the badge; otherwise the
     * badge is cleared.
     */
    private void handleLib(Protos.MsgLibInfo lib) {
        int newVer = lib.getStatistic().getVersion();
        BookItem oldItem = adapter.getItemById(lib.getId());
        int oldVer = oldItem.getLibInfo().getStatistic().getVersion();
        boolean hasUpdate = false;
        if (newVer > oldVer) {
            BookItem newItem = BookItem.buildBookItem(lib);
            newItem.getDownload().setVersion(oldVer);
            // 判断更新的合集是否有新增child
            Set<String> oldChildrenIdSet = new HashSet<String>();
            if(oldItem.hasSeries()){
                for(BookItem child : oldItem.getSeries()){
                    oldChildrenIdSet.add(child.getId());
                }
            }
            if(newItem.hasSeries()){
                for(BookItem child : newItem.getSeries()){
                    if (!oldChildrenIdSet.contains(child.getId())) {
                        adapter.setHasNewSeriesUpdate(newItem.getId());
                        hasUpdate = true;
                        adapter.addUpdateNum(newItem.getId());
                    }
                }
            }
            if (hasUpdate) {
                oldItem = newItem;
            }
        }
        if(oldItem.hasSeries()){
            for(BookItem child : oldItem.getSeries()){
                if(child.getDownload().getDownloadStatus() == DownloadInfo.DownStatus.SUCCEED
                        && child.getDownload().getVersion() < child.getLibInfo().getStatistic().getVersion()){
                    hasUpdate = true;
                    break;
                }
            }
        } else {
            hasUpdate |= (oldItem.getDownload().getDownloadStatus() == DownloadInfo.DownStatus.SUCCEED
                    && oldItem.getDownload().getVersion() < oldItem.getLibInfo().getStatistic().getVersion());
        }
        if (hasUpdate) {
            adapter.setHasNewSeriesUpdate(oldItem.getId());
        } else {
            adapter.clearHasNewSeriesUpdate(oldItem.getId());
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * The reply is a JSON array of id, len and latestTime, compared with the stored
     * public_account_<id> value "len,time". For example, stored "5,1000" with server len 6 sets
     * the badge. Accounts with no stored value are left untouched. A stored value without exactly
     * two parts clears the badge.
     */
    private WebApiCallback libsAccountCallback = new WebApiEmptyCallback(getActivity()) {
        @Override
        public void onSuccess(WebRequest webRequest, WebApiResult result) {
            String accountInfos = (String) result.getResponseData();
            try {
                JSONArray arrayInfo = new JSONArray(accountInfos);
                for (int i = 0; i < arrayInfo.length(); i++) {
                    boolean hasUpdate = false;
                    JSONObject itemInfo = arrayInfo.getJSONObject(i);
                    String id = itemInfo.optString("id");
                    int len = itemInfo.optInt("len");
                    long latestTime = itemInfo.optLong("latestTime");
                    String oldAccountValue = KeyValueSQLiteDataBase.getInstance().getValue(
                            "public_account_" + id);
                    if (!StringUtils.isEmpty(oldAccountValue)) {
                        String[] oldInfo = oldAccountValue.split(",");
                        if (oldInfo.length == 2) {
                            if (len > Integer.parseInt(oldInfo[0])
                                    || latestTime > Long.parseLong(oldInfo[1])) {
                                hasUpdate = true;
                            }
                        }

                        if (hasUpdate) {
                            adapter.setHasNewSeriesUpdate(id);
                        } else {
                            adapter.clearHasNewSeriesUpdate(id);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                YLog.e(this, "", e);
            }
        }
    };
    
    /**
     * Sync-driven change: the shelf is rebuilt without the version checks.
     */
    @Override
    public void notifyDataChange() {
        setBookInfo(false);
    }

    @Override
    public boolean isAlive() {
        return isAlive;
    }

    // ===add menu====

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_bisheng, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        YLog.d(this, "onPrepareOptionsMenu");
        // Both items are hidden each time the menu is prepared; the second lookup is wrapped so a
        // failure is only logged.
        menu.findItem(R.id.read_other_book).setVisible(false);
        super.onPrepareOptionsMenu(menu);
        try {
            menu.findItem(R.id.delete_test_log).setVisible(false);
        } catch (Exception e) {
            YLog.e(this, "", e);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The ad position is reset to -1 for every menu selection, before the switch and whatever
        // item was chosen.
        DictApplication.getInstance().setAdPositoin(-1);
        switch (item.getItemId()) {

        case R.id.setting:
            Intent intent = new Intent();
            intent.setClass(getActivity(), DictPreferenceActivity.class);
            startActivity(intent);
            break;
        case R.id.feedback:
            Intent intent2 = new Intent();
            intent2.setClass(getActivity(), FeedbackActivity.class);
            startActivity(intent2);
            break;
        case R.id.delete_test_log:
            TestLogService.deleteTestLog();
            break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /*
     * 获取最近的Meta数据更新数，有新增时显示提示
     */
    private void showHasUpdateData() {
    	 Thread t = new Thread(new Runnable() {  
             @Override  
             public void run() { 
        		try {
					URI url = new URI(WebRequestManager.SERVER_URL_FOR_UPDATENUM);
					DefaultHttpClient client = new DefaultHttpClient();
					try {
					HttpPost request = new HttpPost(url);
					// DefaultHttpClient is an HttpClient, so the request always goes through
					// HttpInstrumentation.execute.
					HttpResponse response = !(client instanceof HttpClient) ? client.execute(request) : HttpInstrumentation.execute((HttpClient) client, request);
					if (response.getStatusLine().getStatusCode() == 200) {
						BufferedReader in = new BufferedReader(new InputStreamReader(
								response.getEntity().getContent()));
						StringBuffer sb = new StringBuffer("");
						String l = "";
						while ((l = in.readLine()) != null) {
							sb.append(l);
						}
						in.close();
						final String result = sb.toString();
						getMetaUpdateRecordHandler.post(
								new Runnable() {
									public void run() {
										try {
											JSONObject json = new JSONObject(result);
											int updateNum = json.optInt("updateNum", 0);
											String preNumStr = KeyValueSQLiteDataBase.getInstance().getValue("bishengUpdateMetaNum");						
											int preNum = 0;
											if (preNumStr != null) {
												try {
													preNum = Integer.parseInt(preNumStr);
												} catch (Exception e) {
													preNum = 0;
													e.printStackTrace();
												}
											} 
											KeyValueSQLiteDataBase.getInstance().store("bishengUpdateMetaNum", String.valueOf(updateNum));
											adapter.notifyDataSetChanged();
											if(updateNum - preNum > 0) {
												updateRecordView.setVisibility(View.VISIBLE);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
						
					}
					} finally {
						// The connection manager is shut down in finally, so the client is closed
						// whatever the status or outcome.
						client.getConnectionManager().shutdown();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
             }
    	});  
     t.start();
    }
    
    /**
     * Clears items back to the cached recommendations, then reads books with duplicate checking
     * on; the argument only decides whether the version checks run (true from onResume, false from
     * notifyDataChange).
     */
    private void setBookInfo(boolean isNeedCheck) {
        resetRecommendItems(PreferenceUtil.getString("bisheng_recommend_key", null));
        readBooks(isNeedCheck, true);
    }

    /**
     * Empties items and fills it with the recommended books in jsonStr, holding the items lock
     * that readBooks also takes.
     */
    private void resetRecommendItems(String jsonStr) {
        synchronized (items) {
            items.clear();
            parseAppRecommendInfo(jsonStr);
        }
    }
    
    /**
     * Called with the items lock held. Recommendations whose bookId matches a stored book's lib id
     * are skipped. An object missing bookId, title or coverHref_asapp is dropped on its own
     * without stopping the loop. An empty or null string leaves items empty.
     */
    private void parseAppRecommendInfo(String jsonStr) {
	    	try {
	    		if (!StringUtils.isEmpty(jsonStr)) {
	    			JSONArray infoArray = new JSONArray(jsonStr);
		    		
		    		if (infoArray != null && infoArray.length() > 0) {
		    			List<BookItem> historyList = DataProvider.getAllBooks();
		    			Map<String, String> map = new HashMap<String, String>();
		    			for (BookItem item : historyList) {
		    				if (item.getLibInfo() != null) {
		    					map.put(item.getLibInfo().getId(), "");
		    				}
		    			}
		    			for (int i = 0; i < infoArray.length(); i++) {
		    				try {
			        			JSONObject bookObject =	infoArray.getJSONObject(i);
			    				BookItem bookItem = new BookItem();
			    				bookItem.setBookId(bookObject.getString("bookId"));
			    				bookItem.setTitle(bookObject.getString("title"));
			    				bookItem.setCoverHrefAsapp(bookObject.getString("coverHref_asapp"));
			    				bookItem.setRecommend(true);
			    				// appInfo is read only when its string form is longer than five
			    				// characters; type comes from it, so without appInfo the item
			    				// keeps its default type.
			    				if (bookObject.has("appInfo") && bookObject.getString("appInfo").length() > 5) {
			    					JSONObject appInfo = bookObject.getJSONObject("appInfo");
			    					String packageName = appInfo.optString("package");
			    					bookItem.setPackageName(packageName);
			    					String list = appInfo.optString("list");
			    					bookItem.setSubjectList(list);
			    					String desc = appInfo.optString("desc");
			    					bookItem.setSubjectDesc(desc);
			    					String title = appInfo.optString("title");
			    					bookItem.setSubjectTitle(title);
			    					int type = appInfo.optInt("type");
			    					bookItem.setType(type);
			    				}
			    				if (!map.containsKey(bookItem.getBookId())) {
			    					items.add(bookItem);
			    				}
		    				} catch (Exception e) {
		    					
		    				}
		    			}
		    	    }
	    		}
	
	    	} catch (Exception e) {
	    		e.printStackTrace();
	            YLog.e(this, "parseAppRecommendInfo() error with message : "
	                    + e.getMessage());
	        }
    }
    
    /**
     * Fills items from the cached JSON first, so something is ready even offline. When online it
     * fetches fresh JSON, caches it and parses it again. onPostExecute clears isFirstLoad and
     * reads books with version checks but no duplicate check.
     */
    private class AppRecommendTask extends UserTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... voids) {
            resetRecommendItems(PreferenceUtil.getString("bisheng_recommend_key", null));
            
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
		        String jsonStr = DictHttpClient.getString(
                       new YDUrl.Builder(APP_RECOMMEND_URL).build().toUrlString(true), User.getInstance().getCookieHeader(), null);
	             PreferenceUtil.putString("bisheng_recommend_key", jsonStr);
	             resetRecommendItems(jsonStr);
		    }
            return null;
        }

        @Override
        public void onPostExecute(Void v) {
            isFirstLoad = false;
            readBooks(true, false);
        }

    }
    
    /**
     * Returns true when any entry in items has a bookId equal to the stored book's id, or has lib
     * info and the same id. For example, a recommendation with bookId "x" makes a stored book with
     * id "x" count as already present.
     */
    private boolean checkBookItem(BookItem bookItem) {
    	for (BookItem item : items) {
    		if (!bookItem.getId().equals(item.getBookId())) {
				if (!(item.getLibInfo() != null && item.getId().equals(bookItem.getId()))) {
					continue;
				}
    		} 
    		return true;
    	}
		return false;
	}
    
	/**
	 * Adds a header tile that opens a web view only on ACTION_UP; returning true consumes the
	 * whole touch gesture.
	 */
	private void addCourseHeaderView(LayoutInflater inflater) {
		View.OnTouchListener touchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent(getActivity(),
							SingleWebViewAcitivity.class);
					intent.putExtra("url", "http://learn.example/m");
					intent.putExtra("title", getResources().getString(R.string.youdao_course));
					intent.putExtra("type", "url");
					startActivity(intent);
				}
				return true;
			}
		};
		addHeaderView(inflater, R.string.youdao_course, R.drawable.ic_xuetang,
				touchListener);
	}
    
	/**
	 * Inflates a header tile, sizes its image to the cover height like the footer, attaches the
	 * listener, and adds it to the adapter with header display switched on; the view is returned
	 * to the caller.
	 */
	private View addHeaderView(LayoutInflater inflater, int title, int imgRes,
			View.OnTouchListener linstener) {
		View headerView = inflater.inflate(R.layout.adapter_shelf_header, null,
				false);
		ImageView imageView = (ImageView) headerView
				.findViewById(R.id.image_view_add);
		TextView textView = (TextView) headerView
				.findViewById(R.id.text_view_title);
		textView.setText(title);
		imageView.setImageResource(imgRes);

		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.height = (int) adapter.getCoverHeight();
		imageView.setLayoutParams(params);
		headerView.setOnTouchListener(linstener);
		adapter.addHeaderView(headerView);
		adapter.setShowHeaderView(true);
		return headerView;
	}
}

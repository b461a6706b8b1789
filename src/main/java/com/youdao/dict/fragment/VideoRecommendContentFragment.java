/*
 * Shows one recommended video article: a header with title, like and share buttons, a collapsible
 * WebView holding the article page, and a list of further recommendations fetched in the
 * background. When the view is created, the fragment reads the element that newInstance stored in
 * its arguments, fills the header, starts GetSubDataTask for the recommendation list and installs
 * a WebView client that routes link taps through interceptors and statistics; updateData repeats
 * these steps for a new element and reloads the page. The first list entry is handed to VideoStack
 * as the next video. Scrolling the list posts visible ranges to a background looper thread that
 * logs newly shown items, and the page's JavaScript reaches the host through JsApi, which forwards
 * calls to a PageInfoListener.
 */
package com.youdao.dict.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.youdao.common.JsonUtils;
import com.youdao.common.network.NetworkTasks;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.adapter.VideoRecommendAdapter;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.env.DictCookieManager;
import com.youdao.dict.ijkplayer.VideoStack;
import com.youdao.dict.ijkplayer.meta.InfolineMeta;
import com.youdao.dict.resourcemanager.core.ResourceManager;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.DictToast;
import com.youdao.jssdk.common.util.YDKMsgUtils;
import com.youdao.jssdk.jsbridge.JsBridgeInterface;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.jsbridge.handler.ResponseCallback;
import com.youdao.jssdk.model.ShareInfo;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.share.ShareActivity;
import com.youdao.mdict.share.ShareType;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.mdict.webapp.BaseWebAppFragment;
import com.youdao.mdict.webapp.TransJSWebViewClient;
import com.youdao.mdict.webapp.WebAppAgent;
import com.youdao.mdict.webapp.WebFactory;
import com.youdao.mdict.webapp.intercept.DictIntercepters;
import com.youdao.mdict.webapp.intercept.Interceptor;
import com.youdao.mdict.ydk.PlayVideoHandler;
import com.youdao.note.sdk.openapi.YNoteContent;
import com.youdao.note.sdk.openapi.YNoteHtmlTextContent;
import com.youdao.note.share.YNoteContentCreator;
import com.youdao.note.share.YNoteShareClient;
import com.youdao.ysdk.network.NetworkErrorDispatcher;
import com.youdao.ysdk.network.NetworkException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoRecommendContentFragment extends BaseWebAppFragment implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Request code for the login screen opened by doLike; onActivityResult retries the like when
     * that screen returns and the user is then logged in.
     */
    private static final int REQUEST_LOGIN_FOR_LIKE = 2;

    private TextView mTitle;
    private TextView mSource;
    private CheckBox mWebController;
    private WebView mWebView;
    private ListView mListView;
    private VideoRecommendAdapter mAdapter;
    private TextView mLike;
    /**
     * Element currently shown; set by setData and read by refreshData, sharing, note saving and
     * the like request, which builds its item id from this element's url.
     */
    private InfolineElement mData;

    /**
     * Running recommendation fetch, or null; refreshData starts a fetch only while this is null
     * and GetSubDataTask.onPostExecute clears it, so at most one fetch runs at a time.
     */
    private GetSubDataTask mRefreshDataTask;
    /**
     * May be set before initViews creates the adapter, so both initViews and
     * setOnItemClickListener pass it on.
     */
    private VideoRecommendFragment.OnItemClickListener mOnItemClickListener;

    /**
     * Non-null while a like request is in flight; doLike ignores further taps until onPostExecute
     * resets it.
     */
    private UserTask<String, String, String> mDoLikeTask;
    private VideoRecommendFragment.PageInfoListener mPageInfoListener;

    /**
     * Worker thread with its own looper that logs shown list items; started on the first changed
     * scroll and stopped from onDestroy.
     */
    private Thread logInfolineShownThread = null;
    private InfolineShownRunnable logInfolineShownRunnable = null;
    /**
     * Ids of the items in the last logged visible range; an item is logged only if its id was not
     * already here, so items that stay on screen across scrolls are not logged twice.
     */
    private Set<Long> shownInfo = null;
    /**
     * Set by onScroll when the first visible position or the visible count differs from the last
     * recorded values; cleared by the worker after it handles a message.
     */
    private boolean shownInfoChanged;
    /**
     * Last recorded first visible position and visible item count, compared on every scroll to
     * detect a change.
     */
    private int firstItem;
    private int shownItemNum;

    @Override
    protected WebView getWebView() {
        return mWebView;
    }

    @Override
    protected Object getTarget() {
        // Each call returns a new bridge that holds the fragment only weakly, so the page's
        // JavaScript cannot keep a destroyed fragment alive.
        return new JsApi(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_recommend_content;
    }

    @Override
    protected void initViews(View rootView) {
        mTitle = (TextView) rootView.findViewById(R.id.title);
        mSource = (TextView) rootView.findViewById(R.id.source);
        mWebView = (WebView) rootView.findViewById(R.id.content_webview);
        mListView = (ListView) rootView.findViewById(R.id.listview);
        mWebController = (CheckBox) rootView.findViewById(R.id.web_controller);
        mLike = (TextView) rootView.findViewById(R.id.like);
        mLike.setOnClickListener(this);
        rootView.findViewById(R.id.share).setOnClickListener(this);

        // Checked means expanded (title unlimited, article visible); unchecked means compact
        // (title capped at two lines, article removed from layout).
        mWebController.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mTitle.setMaxLines(Integer.MAX_VALUE);
                    mWebView.setVisibility(View.VISIBLE);
                } else {
                    mTitle.setMaxLines(2);
                    mWebView.setVisibility(View.GONE);
                }
            }
        });

        mAdapter = new VideoRecommendAdapter(getActivity());
        if (mOnItemClickListener != null) {
            mAdapter.setOnItemClickListener(mOnItemClickListener);
        }
        // Posted so it runs after layout, when getHitRect returns real bounds; the hit area is
        // grown by 100 px on every side and installed on the parent, so taps near the small
        // checkbox still toggle it. Bounds (10,10,50,50) become (-90,-90,150,150).
        mWebController.post(new Runnable() {
            @Override
            public void run() {
                Rect r = new Rect();
                mWebController.getHitRect(r);
                r.top -= 100;
                r.bottom += 100;
                r.left -= 100;
                r.right += 100;
                TouchDelegate touchDelegate = new TouchDelegate(r, mWebController);
                ((ViewGroup) mWebController.getParent()).setTouchDelegate(touchDelegate);
            }
        });
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // Requires arguments built by newInstance, which stores the element under "data".
        Bundle bundle = getArguments();
        InfolineElement infolineElement = (InfolineElement) bundle.getSerializable("data");
        setData(infolineElement);
        refreshData();
        // Page links are handled by ContentWebViewClient, which only intercepts taps after the
        // page has finished loading.
        mWebView.setWebViewClient(new ContentWebViewClient());
    }

    private void setData(InfolineElement infolineElement) {
        mData = infolineElement;
        mTitle.setText(infolineElement.title);
        // Level 0 on the left compound drawable means not yet liked; doLike and updateLikeStatus
        // read this level as the liked flag, so resetting it lets a newly shown element be liked.
        mLike.getCompoundDrawables()[0].setLevel(0);
        mLike.setText(String.valueOf(infolineElement.like));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                requestShare();
                break;
            case R.id.like:
                doLike();
                break;
        }
    }

    /**
     * dataList is null when the server returned an empty body and is passed to the adapter
     * unchanged; the first item is registered with VideoStack as the next video so playback can
     * continue from it, then the list returns to the top.
     */
    private void setRecommendData(List<JSONObject> dataList) {
        mAdapter.setItems(dataList);
        InfolineElement item = mAdapter.getItem(0);
        if (item != null) {
            VideoStack.getInstance().setNext(InfolineMeta.create(item));
        }
        mListView.setSelection(0);
    }

    /**
     * Has no body; after an error the previously shown list stays as it is.
     */
    private void showFail() {
    }

    /**
     * Fetches the JSON array of recommendations following one element; style and id are copied at
     * construction so later changes to mData do not alter the request, and the fragment is held
     * weakly so a finished task does not keep it alive.
     */
    private class GetSubDataTask extends UserTask<Void, Void, ArrayList<JSONObject>> {
        private Exception exception;
        /**
         * Kept in a field so onCancelled can cancel the network request started in doInBackground.
         */
        private NetworkTasks.GetStringTask task;
        private WeakReference<VideoRecommendContentFragment> mReference;
        private String style;
        private long id;

        public GetSubDataTask(VideoRecommendContentFragment fragment, InfolineElement item) {
            mReference = new WeakReference<VideoRecommendContentFragment>(fragment);
            this.style = item.style;
            this.id = item.id;
        }

        final SimpleDateFormat requestDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onCancelled() {
            if (task != null) {
                task.cancel();
            }
            super.onCancelled();
        }

        @Override
        public ArrayList<JSONObject> doInBackground(Void... arg0) {
            // Three outcomes: an empty body returns null, a parsed array returns its entries (an
            // empty array gives an empty list), and any network or parse exception is stored in
            // exception, which onPostExecute checks before using the result.
            task = new NetworkTasks.GetStringTask(getUrl());
            ArrayList<JSONObject> resultList = new ArrayList<JSONObject>();
            try {
                String result = task.execute();
                if (TextUtils.isEmpty(result)) {
                    resultList = null;
                } else {
                    JSONArray dateJsonArray = new JSONArray(result);

                    if (dateJsonArray != null && dateJsonArray.length() > 0) {
                        for (int i = 0; i < dateJsonArray.length(); ++i) {
                            // optJSONObject gives null for entries that are not objects, so the
                            // list can hold nulls in their positions.
                            JSONObject value = dateJsonArray.optJSONObject(i);
                            resultList.add(value);
                        }
                    }
                }
            } catch (Exception e) {
                exception = e;
            }
            return resultList;
        }

        /**
         * Looks up the fragment and its activity at call time because either may be gone by the
         * time the error callback runs.
         */
        private void showToast(int resId) {
            VideoRecommendContentFragment fragment = mReference.get();
            final Activity activity = fragment != null ? fragment.getActivity() : null;
            if (activity != null) {
                DictToast.show(activity, resId);
            }
        }

        @Override
        public void onPostExecute(final ArrayList<JSONObject> jsonObjects) {
            super.onPostExecute(jsonObjects);
            VideoRecommendContentFragment fragment = mReference.get();
            if (fragment != null) {
                // The dispatcher picks one callback by exception kind: IO failures show a network
                // error, NetworkException a server error, anything else an unknown error.
                if (exception != null) {
                    try {
                        NetworkErrorDispatcher.dispathAllException(exception, new NetworkErrorDispatcher.OnErrorCallBack() {
                            @Override
                            public void onConnectError(IOException ex) {
                                showToast(R.string.network_error);
                            }

                            @Override
                            public void onResponseFailedError(NetworkException ex) {
                                showToast(R.string.server_error);
                            }

                            @Override
                            public void onUnexpectedError(Exception ex) {
                                showToast(R.string.ajax_unknown_error);
                            }
                        });
                    } catch (Exception ex) {
                    }
                    fragment.showFail();
                } else {
                    fragment.setRecommendData(jsonObjects);
                }
                // Cleared only while the fragment is still reachable, which reopens refreshData
                // for the next fetch.
                fragment.mRefreshDataTask = null;
            }
        }

        /**
         * For an element with id 42 and style "video", the request carries lastId=42, style=video
         * and the fixed category=video on the recommendation endpoint.
         */
        private String getUrl() {
            YDUrl.Builder builder = new YDUrl.Builder();
            builder.setUrl(DictSetting.INDEX_RECOMMEND);
            builder.addParam("lastId", String.valueOf(id));
            builder.addParam("style", style);
            builder.addParam("category", "video");
            return builder.build().toUrlString(true);
        }
    }

    /**
     * Has the same load tracking and link handling as ContentWebViewClient.
     */
    class PaperWebViewClient extends TransJSWebViewClient {
        private boolean mOnPageFinished;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mOnPageFinished = false;
            mVisibilityChangeUtil.onPageStarted();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mOnPageFinished = true;
            mVisibilityChangeUtil.onPageFinished(getUserVisibleHint());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only navigations after the page finished are treated as user taps; before that, they
            // are part of loading, and only app-scheme URLs are diverted to an app.
            if (mOnPageFinished) {
                Interceptor.Type type = DictIntercepters.get(DictIntercepters.TYPE.FULL)
                        .intercept(view, url, "from_infoline");
                boolean intercepted = true;
                switch (type) {
                    case SW:
                    case INTERNAL:
                    case EXTERNAL:
                        Stats.doEventNewStatistics("index", "index_detail", null,
                                "related", url,
                                null, null, null, 0, null);
                        Stats.doOnlineEventNewStatistics("index", "online_index_detail", null,
                                "related", url,
                                null, null, null, 0, null);
                        Stats.doSwPageViewStatistics(url, "related", "", null, null, 0);

                        break;
                    case BAIKE:
                        String key = UrlUtils.extractBaikeSearchKey(url);
                        Stats.doActionStatistics("wiki_query", key, "word_of_article");
                        break;
                    case UNHANDLED:
                        intercepted = false;
                        break;
                }
                return intercepted ? true : super.shouldOverrideUrlLoading(view, url);
            } else {
                if (UrlUtils.openAppSchemaUrl(view.getContext(), url)) {
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Client installed in onViewCreated; mOnPageFinished is reset at every page start, so each
     * newly loaded article begins with loading-phase handling.
     */
    private class ContentWebViewClient extends TransJSWebViewClient {
        private boolean mOnPageFinished;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mOnPageFinished = false;
            // Page start and finish are reported to the shared visibility helper, the finish
            // together with the current user-visible hint.
            mVisibilityChangeUtil.onPageStarted();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mOnPageFinished = true;
            mVisibilityChangeUtil.onPageFinished(getUserVisibleHint());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (mOnPageFinished) {
                Interceptor.Type type = DictIntercepters.get(DictIntercepters.TYPE.FULL)
                        .intercept(view, url, "from_infoline");
                boolean intercepted = true;
                // SW, INTERNAL and EXTERNAL links were handled by the interceptor and are logged
                // as related-article clicks; BAIKE links log their extracted search key; UNHANDLED
                // falls back to default loading. Types not listed keep intercepted true.
                switch (type) {
                    case SW:
                    case INTERNAL:
                    case EXTERNAL:
                        Stats.doEventNewStatistics("index", "index_detail", null,
                                "related", url,
                                null, null, null, 0, null);
                        Stats.doOnlineEventNewStatistics("index", "online_index_detail", null,
                                "related", url,
                                null, null, null, 0, null);
                        Stats.doSwPageViewStatistics(url, "related", "", null, null, 0);

                        break;
                    case BAIKE:
                        String key = UrlUtils.extractBaikeSearchKey(url);
                        Stats.doActionStatistics("wiki_query", key, "word_of_article");
                        break;
                    case UNHANDLED:
                        intercepted = false;
                        break;
                }
                // Returning true stops the WebView from loading a URL the interceptor already
                // handled.
                return intercepted ? true : super.shouldOverrideUrlLoading(view, url);
            } else {
                if (UrlUtils.openAppSchemaUrl(view.getContext(), url)) {
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Stores the element under "data" for onViewCreated and attaches web options holding the page
     * URL, with transJS injection enabled, through WebAppAgent.
     */
    public static VideoRecommendContentFragment newInstance(InfolineElement data) {
        VideoRecommendContentFragment fragment = new VideoRecommendContentFragment();
        Bundle bundle = new Bundle();
        WebFactory.Options option = new WebFactory.Options(buildLocalUrl(data));
        option.hasInjectTransJS = true;
        bundle.putSerializable("data", data);
        fragment.setArguments(bundle);
        WebAppAgent.setOptionToFragment(fragment, option);
        return fragment;
    }

    /**
     * URLs starting with one of the three listed article prefixes are shown by the bundled
     * sw/article.html from the resource directory, given the pid and server taken from the URL,
     * the original URL as baseUrl, the style and the id (id 7 gives infoId=7); any other URL is
     * loaded as is. The match is exact, so the same path under another scheme loads directly.
     */
    private static String buildLocalUrl(InfolineElement infolineElement) {
        String pid = UrlUtils.getPaperPid(infolineElement.url);
        String server = UrlUtils.getPaperServerName(infolineElement.url);
        String style = infolineElement.style;
        YDUrl.Builder builder;
        if (infolineElement.url.startsWith("http://xue.youdao.com/zx/m/")
                || infolineElement.url.startsWith("http://xue.youdao.com/zx/mnew/")
                || infolineElement.url.startsWith("http://xue.youdao.com/sw/m/")) {
            String localUrl = String.format("file://%s/sw/article.html", ResourceManager.getInstance().getResourceDir());
            builder = new YDUrl.Builder(localUrl)
                    .addEncodedParam("pid", pid)
                    .addEncodedParam("server", server)
                    .addEncodedParam("baseUrl", infolineElement.url)
                    .addParam("style", style)
                    .addParam("infoId", infolineElement.id + "");
        } else {
            builder = new YDUrl.Builder(infolineElement.url);
        }
        return builder.build().toUrlString(false);
    }

    public void resetCookie() {
        DictCookieManager.getInstance().resetCookie(getWebView());
    }

    public void setPageInfoListener(VideoRecommendFragment.PageInfoListener l) {
        mPageInfoListener = l;
    }

    /**
     * Does nothing while a fetch is already running.
     */
    public void refreshData() {
        if (mRefreshDataTask == null) {
            mRefreshDataTask = new GetSubDataTask(this, mData);
            mRefreshDataTask.execute();
        }
    }

    public void setOnItemClickListener(VideoRecommendFragment.OnItemClickListener l) {
        mOnItemClickListener = l;
        if (mAdapter != null) {
            mAdapter.setOnItemClickListener(mOnItemClickListener);
        }
    }

    /**
     * setData runs first so the new fetch uses the new element's id; the option URL is replaced
     * before loadOptionUrl, and history is cleared so back navigation does not return to the
     * previous article.
     */
    public void updateData(InfolineElement infolineElement) {
        setData(infolineElement);
        mWebOptions.url = buildLocalUrl(infolineElement);
        getWebView().clearHistory();
        refreshData();
        loadOptionUrl();
    }

    public InfolineElement getNext() {
        // Same top item that setRecommendData handed to VideoStack.
        return mAdapter.getItem(0);
    }

    //h5 bridge
    private static class JsApi {
        private WeakReference<VideoRecommendContentFragment> mFragmentRef;

        public JsApi(VideoRecommendContentFragment fragment) {
            mFragmentRef = new WeakReference<VideoRecommendContentFragment>(fragment);
        }

        public VideoRecommendFragment.PageInfoListener getPageInfoListener() {
            VideoRecommendContentFragment fragment = mFragmentRef.get();
            return fragment != null ? fragment.mPageInfoListener : null;
        }

        @JsBridgeInterface
        public BaseJsHandler editComment() {
            return new BaseJsHandler() {
                @Override
                public void handle(com.youdao.jssdk.jsbridge.entity.Message message) {
                    VideoRecommendFragment.PageInfoListener l = getPageInfoListener();
                    if (l != null) {
                        // Reply target and floor default to null and 0 when the page omits them.
                        String replyTo = YDKMsgUtils.optString(message, "user", null);
                        int replyFloor = YDKMsgUtils.optInt(message, "floor", 0);
                        l.editComment(replyTo, replyFloor, message);
                    }
                }
            };
        }

        @JsBridgeInterface
        public BaseJsHandler setCommentNum() {
            return new BaseJsHandler() {
                @Override
                public void handle(com.youdao.jssdk.jsbridge.entity.Message message) {
                    VideoRecommendFragment.PageInfoListener l = getPageInfoListener();
                    if (l != null) {
                        int count = YDKMsgUtils.optInt(message, "counts", 0);
                        l.setCommentNum(count);
                    }
                    // The page gets an OK response even when no listener is set, so its call
                    // always completes.
                    mYdkManager.response(message, com.youdao.jssdk.common.util.JsonUtils.makeOkJsonObject());
                }
            };
        }

        @JsBridgeInterface
        public BaseJsHandler commentToolbar() {
            return new BaseJsHandler() {
                @Override
                public void handle(com.youdao.jssdk.jsbridge.entity.Message message) {
                    VideoRecommendFragment.PageInfoListener l = getPageInfoListener();
                    if (l != null) {
                        boolean hidden = YDKMsgUtils.optBoolean(message, "hidden", false);
                        l.commentToolbar(hidden);
                    }
                    mYdkManager.response(message, com.youdao.jssdk.common.util.JsonUtils.makeOkJsonObject());
                }
            };
        }

        @JsBridgeInterface
        public BaseJsHandler configComment() {
            return new BaseJsHandler() {
                @Override
                public void handle(com.youdao.jssdk.jsbridge.entity.Message message) {
                    VideoRecommendFragment.PageInfoListener l = getPageInfoListener();
                    if (l != null) {
                        String replyItem = YDKMsgUtils.optString(message, "item", null);
                        // Product and comment-post URL fall back to fixed defaults when the page
                        // omits them.
                        String replyProduct = YDKMsgUtils.optString(message, "product", "sw");
                        String replyUrl = YDKMsgUtils.optString(message, "url", "http://xue.youdao.com/pinglun/add");
                        l.configComment(replyItem, replyProduct, replyUrl);
                    }
                    mYdkManager.response(message, com.youdao.jssdk.common.util.JsonUtils.makeOkJsonObject());
                }
            };
        }

        @JsBridgeInterface
        public BaseJsHandler playVideo() {
            // Forwards the element PlayVideoHandler supplies to the listener, which decides how to
            // play it.
            return new PlayVideoHandler() {
                @Override
                public void playVideo(InfolineElement data) {
                    VideoRecommendFragment.PageInfoListener l = getPageInfoListener();
                    if (l != null) {
                        l.playVideo(data);
                    }
                }
            };
        }
    }

    private static final int REQUEST_SHARE = 1008;

    /**
     * Prefers share data the page supplied through the bridge; otherwise shares the element's own
     * url, title, summary and image and logs a bottom share-button event.
     */
    public void requestShare() {
        ShareInfo shareInfo = mDictYdkHandler.getShareData();
        if (shareInfo != null) {
            ShareActivity.startActivityForResult(this, shareInfo.getLink(),
                    shareInfo.getTitle(), shareInfo.getDesc(),
                    shareInfo.getImgUrl(), shareInfo.getType());
        } else {
            ShareActivity.startActivityForResult(this, mData.url,
                    mData.title, mData.summary, mData.getItemImage(), null);
            Stats.doStatistics(new Stats.Builder()
                    .put("action", "sw_share_button")
                    .put("location", "bottom")
                    .put("infoid", String.valueOf(mData.id))
                    .put("style", mData.style)
                    .put("base_url", mData.url)
                    .build());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A share result carries a ShareType.Collector under "share_type", and one statistics
        // event is sent per chosen share target.
        switch (requestCode) {
            case REQUEST_SHARE:
                if (resultCode == Activity.RESULT_OK) {
                    ShareType.Collector collector = (ShareType.Collector)
                            data.getExtras().getSerializable("share_type");
                    for (String typeName : collector.getNames()) {
                        Stats.doSwShareStatistics(mData.url, typeName, "bottom",
                                UrlUtils.getPaperPid(mData.url), mData.style);
                    }
                }
                break;
            case REQUEST_LOGIN_FOR_LIKE:
                // The login result code is not checked; the current login state alone decides
                // whether to retry the like.
                if (User.getInstance().isLogin()) {
                    doLike();
                }
                break;
        }
    }

    public void saveToYNote() {
        // Asks the page for its note data; the reply is moved to the UI thread with mWebView.post
        // before the note is built. The statistics event below is sent immediately, whether or not
        // the page replies.
        mYdkManager.getYnoteData(new ResponseCallback() {
            @Override
            public void onCallback(final JsonObject jsonObject) {
                if (jsonObject != null) {
                    final JsonObject data = jsonObject.getAsJsonObject("data");
                    if (data != null) {
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                saveToYNote(data);
                            }
                        });
                    }
                }
            }
        });
        Stats.doStatistics(new Stats.Builder()
                .put("action", "sw_savetonate")
                .put("infoid", String.valueOf(mData.id))
                .put("style", mData.style)
                .put("url", mData.url)
                .build());
    }

    /**
     * With type "News" and title "Hello" the note is titled "News Hello" and filed in notebook
     * "News"; without a type it keeps the plain title. The last argument is true only for style
     * "article".
     */
    private void saveToYNote(JsonObject jsonObject) {
        Activity activity = getActivity();
        if (activity == null || jsonObject == null) {
            return;
        }
        String itemContent = JsonUtils.optString(jsonObject, "content", "");
        String itemTitle = JsonUtils.optString(jsonObject, "title", "");

        YNoteContent content = new YNoteContent();

        // The article HTML is passed through stripArticle before it is wrapped as the note's HTML
        // body.
        String html = YNoteContentCreator.stripArticle(itemContent);
        content.addObject(new YNoteHtmlTextContent(html));

        StringBuilder title = new StringBuilder(itemTitle);

        if (mData != null && mData.type != null) {
            title.setLength(0);
            title.append(mData.type);
            title.append(" ");
            title.append(itemTitle);
            content.setNoteBook(mData.type);
        }

        content.setTitle(title.toString());
        YNoteShareClient.create(activity, YNoteShareClient.DICT_USER_CODE).shareToYNote(content, mData.style,
                TextUtils.equals("article", mData.style));
    }

    private void doLike() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // A nonzero drawable level means this element is already liked, so a second tap does
        // nothing.
        if (mLike.getCompoundDrawables()[0].getLevel() != 0) {
            return;
        }

        // Logged-out users go to login first; onActivityResult calls doLike again on return.
        if (!User.getInstance().isLogin()) {
            Intent intent = new Intent(activity, LoginActivity.class);
            startActivityForResult(intent, REQUEST_LOGIN_FOR_LIKE);
        } else {
            if (mDoLikeTask == null) {
                mDoLikeTask = new UserTask<String, String, String>() {
                    @Override
                    public String doInBackground(String[] params) {
                        String result;
                        try {
                            // The item is the paper pid taken from mData.url, passed in through
                            // execute below.
                            String url = new YDUrl.Builder("http://xue.youdao.com/pinglun/act/update?product=sw&act=like&remove=false")
                                    .addEncodedParam("item", params[0])
                                    .build()
                                    .toUrlString(true);
                            NetworkTasks.GetStringTask task = new NetworkTasks.GetStringTask(url);
                            result = task.execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = null;
                        }
                        return result;
                    }

                    @Override
                    public void onPostExecute(String result) {
                        boolean succeed = false;
                        if (result != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // Success means a "code" of 0; optInt gives 0 when the key is
                                // missing, so such a response also counts as success.
                                if (jsonObject.optInt("code") == 0) {
                                    succeed = true;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                succeed = false;
                            }
                        }
                        if (succeed) {
                            updateLikeStatus();
                        } else {
                            Activity activity = getActivity();
                            if (activity != null) {
                                DictToast.show(activity, R.string.network_error);
                            }
                        }
                        // Reset after either outcome, so a failed like can be retried; after
                        // success the drawable level blocks repeats.
                        mDoLikeTask = null;
                    }
                }.execute(UrlUtils.getPaperPid(mData.url));
            }
        }
    }

    /**
     * Bumps the shown count locally instead of refetching it; non-numeric text counts as 0, so
     * "12" becomes "13" and "" becomes "1".
     */
    private void updateLikeStatus() {
        Drawable drawable = mLike.getCompoundDrawables()[0];
        if (drawable.getLevel() == 0) {
            drawable.setLevel(1);
            int currentLike = 0;
            try {
                currentLike = Integer.parseInt(mLike.getText().toString());
            } catch (NumberFormatException ignored) {
            }
            mLike.setText(String.valueOf(currentLike + 1));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The flag stays set until the worker clears it, so later scrolls keep posting messages in
        // the meantime.
        if (!shownInfoChanged) {
            if (firstItem != firstVisibleItem || shownItemNum != visibleItemCount) {
                shownInfoChanged = true;
            }
        }
        if (shownInfoChanged) {
            // mHandler is assigned inside run on the new thread, so no message is posted until
            // that has happened.
            if (logInfolineShownThread == null) {
                logInfolineShownRunnable = new InfolineShownRunnable();
                logInfolineShownThread = new Thread(logInfolineShownRunnable);
                logInfolineShownThread.start();
            }
            firstItem = firstVisibleItem;
            shownItemNum = visibleItemCount;
            if (logInfolineShownRunnable != null && logInfolineShownRunnable.mHandler != null) {
                // Each change posts the first visible position and visible count, delayed 500 ms,
                // so short flings settle before anything is logged.
                Message msg = logInfolineShownRunnable.mHandler.obtainMessage(0, firstVisibleItem, visibleItemCount);
                logInfolineShownRunnable.mHandler.sendMessageDelayed(msg, 500);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (logInfolineShownRunnable != null && logInfolineShownRunnable.mHandler != null) {
            // Message 1 makes the worker quit its looper, ending the thread.
            logInfolineShownRunnable.mHandler.sendEmptyMessage(1);
        }
        super.onDestroy();
    }

    /**
     * Prepares a looper on the worker thread, binds mHandler to it and loops until a message with
     * what 1 arrives.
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
                    // arg1--firstItem, arg2--itemNum
                    if (msg.what == 1) {
                        // quit this thread's looper
                        Looper.myLooper().quit();
                    } else {
                        // A message that arrives after an earlier one already cleared the flag is
                        // dropped without logging.
                        if (shownInfoChanged && (mAdapter != null)) {
                            if (shownInfo == null) {
                                shownInfo = new HashSet<Long>();
                            }
                            // Ids visible in this range replace shownInfo, so an item that scrolls
                            // off and back is logged again. Going from ids {a,b,c} at positions
                            // 0-2 to {b,c,d} at 1-3 logs only d, at position 3.
                            Set<Long> tmpSet = new HashSet<Long>(msg.arg2 + 1);
                            for (int i = 0; i < msg.arg2; i++) {
                                InfolineElement infoData = mAdapter.getItem(msg.arg1 + i);
                                if (infoData != null) {
                                    Long infoId = infoData.id;
                                    tmpSet.add(infoId);
                                    if (!shownInfo.contains(infoId)) {
                                        Stats.doSwSubInfoShowStatistics(String.valueOf(msg.arg1 + i),
                                                String.valueOf(infoId), infoData.videourl, infoData.audioUrl,
                                                "video_recommend", infoData.style, infoData.url,
                                                infoData.media, infoData.getKeywordsStatsString(),
                                                infoData.channelId, null, null);
                                    }
                                }
                            }

                            shownInfo.clear();
                            shownInfo = tmpSet;
                        }
                        shownInfoChanged = false;
                    }
                }
            };
            Looper.loop();
        }
    }
}

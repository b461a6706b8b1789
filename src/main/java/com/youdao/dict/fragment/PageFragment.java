/*
 * Shows one feed article in a WebView and links the page's script to native comments, sharing,
 * note saving, fullscreen video and statistics. newInstance packs the item and a page URL into the
 * arguments, onCreate reads them back, and loadOptionUrl either loads at once or waits for the
 * UIBlocker to call onBlockRelease. Script calls arrive through JsApi, store reply and comment
 * state on the fragment and post messages to PageHandler, which forwards them to the
 * OnFragmentInteractionListener. reply runs a ReplyTask that uploads an image and audio, posts the
 * comment and reports the outcome to the page and the listener.
 */
package com.youdao.dict.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.youdao.common.JsonUtils;
import com.youdao.common.log.YLog;
import com.youdao.common.network.NetWorkManager;
import com.youdao.common.network.YDUrl;
import com.youdao.community.activity.CommunityLogUtil;
import com.youdao.community.activity.ImagePagerActivity;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.controller.UIBlocker;
import com.youdao.dict.dialog.WaitingDialog;
import com.youdao.dict.env.DictCookieManager;
import com.youdao.dict.resourcemanager.core.ResourceManager;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.statistics.DictAnalytics;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.DictToast;
import com.youdao.dict.widget.DictWebView;
import com.youdao.jssdk.common.util.YDKMsgUtils;
import com.youdao.jssdk.jsbridge.JsBridgeInterface;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.jsbridge.handler.ResponseCallback;
import com.youdao.jssdk.model.ImageInfo;
import com.youdao.jssdk.model.ShareInfo;
import com.youdao.mdict.infoline.InfolineUtil;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.share.ShareActivity;
import com.youdao.mdict.share.ShareType;
import com.youdao.mdict.tools.UploadUtils;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.mdict.tools.WebViewUtil;
import com.youdao.mdict.webapp.BaseWebAppFragment;
import com.youdao.mdict.webapp.DictYDKHandlerWithCache;
import com.youdao.mdict.webapp.OnPageFinishedListener;
import com.youdao.mdict.webapp.TransJSWebViewClient;
import com.youdao.mdict.webapp.WebAppAgent;
import com.youdao.mdict.webapp.WebFactory;
import com.youdao.mdict.webapp.intercept.DictIntercepters;
import com.youdao.mdict.webapp.intercept.Interceptor;
import com.youdao.mdict.widgets.SingleToast;
import com.youdao.mdict.ydk.DictYDKHandler;
import com.youdao.mdict.ydk.PlayVideoHandler;
import com.youdao.note.sdk.openapi.YNoteContent;
import com.youdao.note.sdk.openapi.YNoteHtmlTextContent;
import com.youdao.note.share.YNoteContentCreator;
import com.youdao.note.share.YNoteShareClient;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PageFragment extends BaseWebAppFragment implements
        DictWebView.OnScrollChangedListener, UIBlocker.UiBlock {
    /**
     * Argument keys written by newInstance and read back in onCreate; ARG_TARGET marks the page
     * that loads immediately instead of waiting on the UIBlocker.
     */
    public static final String ARG_DATA = "arg_data";
    public static final String ARG_PID = "arg_pid";
    public static final String ARG_STYLE = "arg_style";
    public static final String ARG_TARGET = "arg_target";

    /**
     * Message codes used both for PageHandler messages and as the messageWhat passed to
     * OnFragmentInteractionListener; MSG_SCROLL and MSG_REPLY_SUCCESS are sent to the listener
     * directly and never go through the handler.
     */
    public static final int MSG_EDIT_COMMENT = 2000;
    public static final int MSG_COMMENT_COUNT = 2001;
    public static final int MSG_AD = 2002;
    public static final int MSG_REPLY_SUCCESS = 2003;
    public static final int MSG_SCROLL = 2006;
    public static final int MSG_COMMENT_TOOL = 2007;
    public static final int MSG_GET_NOTE_DATA = 2008;
    public static final int MSG_SET_USER_VISIBLE_HINT = 2009;

    public static final String SHARE_FROM_SW = "share_from_sw";

    private WebView mWebView;
    /**
     * Non-null only while a fullscreen video view supplied by the WebView is shown; inCustomView,
     * onStop and onBackPressed all test this field.
     */
    private View mWebViewCustomView;

    /**
     * True for the page that should load first; it picks the loading path in loadOptionUrl and the
     * statistics key used when rendering finishes.
     */
    private boolean mIsFirstTarget;

    private PlayVideoHandler mPlayVideoHandler;
    private PageWebChromeClient mPageWebChromeClient;
    private PaperWebViewClient mPaperWebViewClient;
    private InfolineElement mData;
    private String mPid, mStyle;

    /**
     * mReplyFloor stays -1 (or 0 from the page) for a reply to the article itself and is a floor
     * number above 0 for a reply to another comment; mCommentCount stays -1 until the page reports
     * a count through setCommentNum.
     */
    private int mReplyFloor = -1, mCommentCount = -1;
    /**
     * Reply target and endpoint filled in by the configComment and editComment script calls; reply
     * refuses to run while mReplyUrl is empty.
     */
    private String mReplyTo, mReplyUrl, mReplyItem, mReplyProduct;
    /**
     * The script message from editComment, kept so it can be answered only after a floor reply has
     * been posted successfully.
     */
    private Message mReplyMessage;
    /**
     * Non-null while a reply is in flight, so reply starts at most one task at a time;
     * onPostExecute and onCancelled set it back to null.
     */
    private ReplyTask mReplyTask;
    private boolean mIsCommentBarHidden;

    private CommentInputListener mCommentInputListener;

    /**
     * Request tags cancelled on the shared OkHttp client and then cleared by clearRequests when
     * the fragment is destroyed.
     */
    private ArrayList<Integer> mRequestTags = new ArrayList<Integer>();

    private OnFragmentInteractionListener mListener;
    /**
     * Created during construction, so it delivers on the looper of the thread that built the
     * fragment; script callbacks post here before any listener or UI code runs.
     */
    private Handler mHandler = new PageHandler(this);

    private OnPageFinishedListener mOnPageFinishedListener;
    private OnWebDragListener mOnWebDragListener;

    // startcomment
    public interface CommentInputListener {
        /**
         * Receives the user being replied to and the floor as a string; a floor of -1 means the
         * input targets the article.
         */
        void showCommentInput(String user, String floor);
    }

    // end comment

    public interface OnWebDragListener {
        /**
         * isDrag is the page's "start" flag, and infoId comes from getInfoId, so it is empty when
         * the fragment has no data.
         */
        void onDrag(boolean isDrag, String infoId);
    }

    /**
     * Called by the UI blocker when this page may start loading; records the
     * load start time and loads the option url.
     */
    @Override
    public void onBlockRelease() {
        // mData is read without a null check, so this relies on onCreate having found ARG_DATA in
        // the arguments.
        YLog.d("swtest","first: "+String.valueOf(mIsFirstTarget)+" #startLoad:"+mData.title);
        // Start time used by onFinishRenderArticle to compute how long the page took to render.
        startLoadTime = System.currentTimeMillis();
        super.loadOptionUrl();
    }

    /**
     * Quietly does nothing when no listener is set, so messages that arrive before the host
     * attaches one are lost.
     */
    private static void notifyActivity(PageFragment fragment, int messageWhat, Object obj) {
        if (fragment.mListener != null) {
            fragment.mListener.onFragmentInteraction(fragment, messageWhat, obj);
        }
    }

    // comment_edit
    private static void showCommentInput(PageFragment fragment, String user, String floor) {
        // Static helper taking the fragment explicitly, so PageHandler can call it while holding
        // only a weak reference.
        CommentInputListener listener = fragment.mCommentInputListener;
        if (listener != null) {
            listener.showCommentInput(user, floor);
        }
    }

    static class JsApi {
        private WeakReference<PageFragment> mFragmentRef;

        public JsApi(PageFragment fragment) {
            mFragmentRef = new WeakReference<PageFragment>(fragment);
        }

        @JsBridgeInterface
        public BaseJsHandler editComment() {
            return new BaseJsHandler() {
                @Override
                public void handle(Message msg) {
                    PageFragment fragment = mFragmentRef.get();
                    if (fragment != null) {
                        String user = YDKMsgUtils.optString(msg, "user", null);
                        // A missing "floor" gives 0, which ReplyTask treats the same as the
                        // article (no "reply" field is sent).
                        int floor = YDKMsgUtils.optInt(msg, "floor", 0);
                        fragment.mReplyTo = user;
                        fragment.mReplyFloor = floor;
                        fragment.mReplyMessage = msg;
                        fragment.mHandler.obtainMessage(MSG_EDIT_COMMENT).sendToTarget();
                    }
                }
            };
        }

        @JsBridgeInterface
        public BaseJsHandler toggleAD() {
            return new BaseJsHandler() {
                @Override
                public void handle(Message msg) {
                    PageFragment fragment = mFragmentRef.get();
                    if (fragment != null) {
                        boolean adState = YDKMsgUtils.optBoolean(msg, "state", false);
                        fragment.mHandler.obtainMessage(MSG_AD, adState).sendToTarget();
                    }
                    mYdkManager.response(msg, com.youdao.jssdk.common.util.JsonUtils.makeOkJsonObject());
                }
            };
        }

        @JsBridgeInterface
        public BaseJsHandler setCommentNum() {
            return new BaseJsHandler() {
                @Override
                public void handle(Message msg) {
                    PageFragment fragment = mFragmentRef.get();
                    if (fragment != null) {
                        int counts = YDKMsgUtils.optInt(msg, "counts", 0);
                        fragment.mCommentCount = counts;
                        fragment.mHandler.obtainMessage(MSG_COMMENT_COUNT, counts, 0)
                                .sendToTarget();
                    }
                    mYdkManager.response(msg, com.youdao.jssdk.common.util.JsonUtils.makeOkJsonObject());
                }
            };
        }

        @JsBridgeInterface
        public BaseJsHandler commentToolbar() {
            return new BaseJsHandler() {

                @Override
                public void handle(Message msg) {
                    PageFragment fragment = mFragmentRef.get();
                    if (fragment != null) {
                        boolean hidden = YDKMsgUtils.optBoolean(msg, "hidden", false);
                        fragment.mIsCommentBarHidden = hidden;
                        fragment.mHandler.obtainMessage(MSG_COMMENT_TOOL, hidden).sendToTarget();
                    }
                    mYdkManager.response(msg, com.youdao.jssdk.common.util.JsonUtils.makeOkJsonObject());
                }
            };
        }

        @JsBridgeInterface
        public BaseJsHandler configComment() {
            return new BaseJsHandler() {

                @Override
                public void handle(Message msg) {
                    PageFragment fragment = mFragmentRef.get();
                    if (fragment != null) {
                        fragment.mReplyItem = YDKMsgUtils.optString(msg, "item", null);
                        // When the page gives no item, the paper pid is used. For a paper whose
                        // server name is "zxmnew" it gets a "-" prefix, so pid "123" becomes item
                        // "-123".
                        if (TextUtils.isEmpty(fragment.mReplyItem)) {
                            String pid = fragment.mPid;
                            if ("zxmnew".equals(UrlUtils.getPaperServerName(fragment.mData.url))) {
                                pid = "-" + pid;
                            }
                            fragment.mReplyItem = pid;
                        }
                        // Product falls back to "sw" and the endpoint to a fixed default URL when
                        // the page leaves them out.
                        fragment.mReplyProduct = YDKMsgUtils.optString(msg, "product", "sw");
                        fragment.mReplyUrl = YDKMsgUtils.optString(msg, "url",
                                "http://xue.youdao.com/pinglun/add");
                    }
                    mYdkManager.response(msg, com.youdao.jssdk.common.util.JsonUtils.makeOkJsonObject());
                }
            };
        }

        @JsBridgeInterface
        public BaseJsHandler playVideo() {
            PageFragment fragment = mFragmentRef.get();
            return fragment != null ? fragment.mPlayVideoHandler : null;
        }

        @JsBridgeInterface
        public BaseJsHandler onFinishRenderArticle() {
            return new BaseJsHandler() {
                @Override
                public void handle(Message msg) {
                    PageFragment fragment = mFragmentRef.get();
                    if (fragment != null) {
                        View rootView = fragment.getView();
                        if(rootView != null) {
                            // Posted to the root view so notifyBlockRelease runs on the UI thread;
                            // when the view is already gone the release is skipped.
                            rootView.post(new Runnable() {
                                @Override
                                public void run() {
                                    UIBlocker.getInstance().notifyBlockRelease();
                                }
                            });
                        }
                        // Example: onBlockRelease at 10,000 ms and render done at 11,500 ms gives
                        // 1,500 ms, recorded under firstTargetLoadTime for the first page and
                        // preTypeLoadTime for the others.
                        long loadTime =   System.currentTimeMillis() - fragment.startLoadTime;
                        Stats.doTimingStatistics(
                                fragment.mIsFirstTarget ? "firstTargetLoadTime" : "preTypeLoadTime",
                                loadTime);

                        YLog.d("swtest","first: "+String.valueOf(fragment.mIsFirstTarget)+" # startLoadTime:  "+loadTime +" #onFinishRenderArticle : "+fragment.mData.title);
                    }
                }
            };
        }

        @JsBridgeInterface
        public BaseJsHandler dragEvent() {
            return new BaseJsHandler() {
                @Override
                public void handle(Message msg) {
                    PageFragment fragment = mFragmentRef.get();
                    if (fragment != null) {
                        boolean start = YDKMsgUtils.optBoolean(msg, "start", false);
                        fragment.onWebDrag(start);
                    }
                }
            };
        }
    }

    /**
     * Static with a weak reference, so queued messages do not keep a destroyed fragment alive;
     * messages that arrive after collection are dropped.
     */
    private static class PageHandler extends Handler {
        private WeakReference<PageFragment> mFragmentRef;

        public PageHandler(PageFragment fragment) {
            mFragmentRef = new WeakReference<PageFragment>(fragment);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            PageFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MSG_AD:
                        // msg.obj is the Boolean from toggleAD and is passed on unchanged.
                        notifyActivity(fragment, MSG_AD, msg.obj);
                        break;
                    case MSG_COMMENT_COUNT:
                        // arg1 carries the count from setCommentNum; it is boxed to an Integer for
                        // the listener.
                        notifyActivity(fragment, MSG_COMMENT_COUNT, msg.arg1);
                        break;
                    case MSG_EDIT_COMMENT:
                        showCommentInput(fragment, fragment.mReplyTo,
                                String.valueOf(fragment.mReplyFloor));
                        break;
                    case MSG_GET_NOTE_DATA:
                        // msg.obj is the "data" object pulled out by getYnoteData's callback.
                        saveToYNote(fragment, (JsonObject) msg.obj);
                        break;
                    case MSG_COMMENT_TOOL:
                        notifyActivity(fragment, MSG_COMMENT_TOOL, msg.obj);
                        break;
                    case MSG_SET_USER_VISIBLE_HINT:
                        // The fragment itself is the payload, so the host can tell which page just
                        // became visible.
                        notifyActivity(fragment, MSG_SET_USER_VISIBLE_HINT, fragment);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Fragment fragment, int messageWhat, Object msg);
    }

    /**
     * -1 until onBlockRelease sets it.
     */
    long startLoadTime =-1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_paper;
    }

    /**
     * Builds a fragment for one feed item. isTarget picks the page that loads without waiting on
     * the UIBlocker.
     */
    public static PageFragment newInstance(InfolineElement data, boolean isTarget) {
        PageFragment fragment = new PageFragment();
        String pid = UrlUtils.getPaperPid(data.url);
        String server = UrlUtils.getPaperServerName(data.url);
        String style = data.style;
        YDUrl.Builder builder;
        if (data.url.startsWith("http://xue.youdao.com/zx/m/")
                || data.url.startsWith("http://xue.youdao.com/zx/mnew/")
                || data.url.startsWith("http://xue.youdao.com/sw/m/")) {
            String localUrl = String.format("file://%s/sw/index.html", ResourceManager.getInstance().getResourceDir());
            builder = new YDUrl.Builder(localUrl)
                    .addEncodedParam("pid", pid)
                    .addEncodedParam("server", server)
                    .addEncodedParam("baseUrl", data.url)
                    .addParam("style", style)
                    .addParam("infoId", data.id + "");
        } else {
            builder = new YDUrl.Builder(data.url);
        }
        String url = builder.build().toUrlString(false);

        Bundle args = new Bundle();
        WebFactory.Options options = new WebFactory.Options(url);
        // Asks the base web fragment to inject the translation script into the page.
        options.hasInjectTransJS = true;
        args.putSerializable(ARG_DATA, data);
        args.putSerializable(ARG_PID, pid);
        args.putSerializable(ARG_STYLE, style);

        args.putBoolean(ARG_TARGET, isTarget);

        fragment.setArguments(args);
        // The page URL travels in the options attached by WebAppAgent, not in this fragment's own
        // argument keys.
        WebAppAgent.setOptionToFragment(fragment, options);
        return fragment;
    }

    @Override
    protected void loadOptionUrl() {
        // The first target marks a block and loads immediately through onBlockRelease. Every other
        // page hands itself to forceBlock and loads only when the blocker calls onBlockRelease;
        // the next release is triggered in onFinishRenderArticle.
        if (mIsFirstTarget) {
            UIBlocker.getInstance().markBlock();
            onBlockRelease();
        } else {
            UIBlocker.getInstance().forceBlock(this);
        }
    }

    @Override
    protected void initViews(View rootView) {
        mWebView = (WebView) rootView.findViewById(R.id.webview);
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        ((DictWebView) getWebView()).setOnScrollChangedListener(this);
    }

    @Override
    protected WebView getWebView() {
        return mWebView;
    }

    @Override
    protected Object getTarget() {
        // A new JsApi is made on each call, each holding only a weak reference to this fragment.
        return new JsApi(this);
    }

    public String getOriginalUrl() {
        // Reads mData without a null check, so it needs the ARG_DATA argument to have been set.
        return mData.url;
    }

    public InfolineElement getData() {
        return mData;
    }

    public int getCommentCount() {
        return mCommentCount;
    }

    public boolean isCommentBarHidden() {
        return mIsCommentBarHidden;
    }

    public void loadBlank() {
        // Replaces the page content with an empty document while keeping the WebView itself.
        getWebView().loadUrl("about:blank");
    }

    public void setCommentInputListener(CommentInputListener commentInputListener) {
        mCommentInputListener = commentInputListener;
    }

    public void setReplyToArticle() {
        // Switches the next reply to the article itself: the floor goes back to -1, so ReplyTask
        // sends no "reply" field and ends with commentArticle.
        mReplyTo = null;
        mReplyFloor = -1;
    }

    public void reply(File image, File audio, long audioLength, String content) {
        // Without an endpoint from configComment nothing can be posted, so the user only gets a
        // toast, and only if the activity is still attached.
        if (TextUtils.isEmpty(mReplyUrl)) {
            Activity activity = getActivity();
            if (activity != null) {
                SingleToast.show(activity, R.string.can_not_reply, Toast.LENGTH_SHORT);
            }
            return;
        }
        // Calls made while a task is running are ignored; the current mReplyFloor and reply config
        // are copied into the task when it is built.
        if (mReplyTask == null) {
            mReplyTask = new ReplyTask(this, image, audio, audioLength, content, mReplyUrl, mReplyItem,
                    mReplyProduct, mReplyFloor);
            mReplyTask.execute();
        }
    }

    public void saveToYNote() {
        // Asks the page for its note data; the answer comes back as MSG_GET_NOTE_DATA and ends in
        // the static saveToYNote.
        getYnoteData();
    }

    private static void saveToYNote(PageFragment fragment, JsonObject jsonObject) {
        Activity activity = fragment.getActivity();
        // Stops when the activity is gone or the page sent no data.
        if (activity == null || jsonObject == null) {
            return;
        }

        // Missing "content" or "title" fields become empty strings.
        String origin = JsonUtils.optString(jsonObject, "content", "");
        String originTitle = JsonUtils.optString(jsonObject, "title", "");

        YNoteContent content = new YNoteContent();
        String content2 = YNoteContentCreator.stripArticle(origin);
        YNoteHtmlTextContent htmlTextContent = new YNoteHtmlTextContent(content2);
        content.addObject(htmlTextContent);

        StringBuilder builder = new StringBuilder(originTitle);
        // With a known item type the title gets the type in front, e.g. type "News" and title
        // "Hello" give "News Hello", and the type is also used as the notebook name.
        if (fragment.mData != null && fragment.mData.type != null) {
            builder.setLength(0);
            builder.append(fragment.mData.type).append(" ").append(originTitle);
            content.setNoteBook(fragment.mData.type);
        }
        content.setTitle(builder.toString());
        YNoteShareClient shareClient = YNoteShareClient.create(activity,
                YNoteShareClient.DICT_USER_CODE);
        // The last argument is true only when the item style is exactly "article".
        shareClient.shareToYNote(content, fragment.mData.style,
                TextUtils.equals("article", fragment.mData.style));
    }

    public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (mListener != null) {
            // Sends the vertical change only: a scroll from top 100 to 130 gives 30, and a scroll
            // back up gives a negative value.
            mListener.onFragmentInteraction(this, MSG_SCROLL, t - oldt);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments built without newInstance keep null data, pid and style.
        if (getArguments() != null) {
            mData = (InfolineElement) getArguments().getSerializable(ARG_DATA);
            mPid = getArguments().getString(ARG_PID);
            mStyle = getArguments().getString(ARG_STYLE);
            mIsFirstTarget = getArguments().getBoolean(ARG_TARGET);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The chrome client for fullscreen video and the link-handling client are installed once
        // the activity exists.
        mPageWebChromeClient = new PageWebChromeClient();
        mPaperWebViewClient = new PaperWebViewClient();
        getWebView().setWebChromeClient(mPageWebChromeClient);
        getWebView().setWebViewClient(mPaperWebViewClient);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    public String getPid() {
        return mPid;
    }

    public String getInfoId() {
        // Returns "" when there is no data, so statistics and drag callbacks get an empty id
        // instead of a null.
        return mData != null ? mData.id + "" : "";
    }

    public String getStyle() {
        return mStyle;
    }

    public void setPlayVideoHandler(PlayVideoHandler playVideoHandler) {
        mPlayVideoHandler = playVideoHandler;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending requests and the reply dialog are dropped before the WebView is torn down.
        clearRequests();
        WebViewUtil.destroy(getActivity(), getWebView());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible tells the host through the handler and resumes page analytics.
        if (isVisibleToUser) {
            mHandler.obtainMessage(MSG_SET_USER_VISIBLE_HINT).sendToTarget();
            DictAnalytics.onResume(this);
        } else {
            // Becoming hidden ends the analytics page with the item's style, id, title, keywords,
            // channel and media; without data nothing is reported.
            if (mData != null) {
                JSONObject params = new JSONObject();
                try {
                    params.put("style", mData.style);
                    params.put("infoId", mData.id);
                    params.put("title", mData.title);
                    params.put("keywords", mData.getKeywordsStatsString());
                    params.put("channel", mData.channelId);
                    params.put("media", mData.media);
                } catch (JSONException ignored) {
                }

                DictAnalytics.onPause(this, params);
            }
        }
    }

    private void clearRequests() {
        if (mReplyTask != null) {
            // Cancelling also runs ReplyTask.onCancelled, which clears mReplyTask; the waiting
            // dialog is dismissed here because onPostExecute will not run.
            mReplyTask.cancel(true);
            if (mReplyTask.dialog != null) {
                mReplyTask.dialog.dismiss();
            }
        }
        for (int tag : mRequestTags) {
            NetWorkManager.getInstance().getOkHttpClient().cancel(tag);
        }
        mRequestTags.clear();
    }

    /**
     * Fullscreen video: the WebView is hidden and the video view is placed in a black full-size
     * container added to the activity's content; onHideCustomView undoes these steps.
     */
    class PageWebChromeClient extends WebChromeClient {

        // 全屏播放时承载视频视图的容器
        private FrameLayout mCustomViewContainer;
        /**
         * Callback of the video that is shown; it must be called when leaving fullscreen so the
         * WebView can take the video back.
         */
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        private View mVideoProgressView;
        private FrameLayout.LayoutParams mLayoutParameters;

        public PageWebChromeClient() {
            // Full-size parameters shared by the container and the video view.
            mLayoutParameters = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The variant with an orientation ignores it and uses the same path.
            onShowCustomView(view, callback);
        }


        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // 1. 如果已经处于全屏，直接结束新的全屏视图
            if (mWebViewCustomView != null) {
                // When a video is already fullscreen the new one is closed at once, so at most one
                // custom view is shown.
                callback.onCustomViewHidden();
                return;
            }

            Activity activity = getActivity();
            // 2. webview进入全屏
            if (getWebView() == null || activity == null) {
                // Without a WebView or an activity the request is dropped and the callback is
                // never called.
                return;
            }
            getWebView().setVisibility(View.GONE);
            // 3. 设置全屏容器
            mCustomViewContainer = new FrameLayout(activity);
            mCustomViewContainer.setLayoutParams(mLayoutParameters);
            mCustomViewContainer.setBackgroundResource(android.R.color.black);

            // 4. 添加全屏容器
            view.setLayoutParams(mLayoutParameters);
            mCustomViewContainer.addView(view);
            mWebViewCustomView = view;
            mCustomViewCallback = callback;
            mCustomViewContainer.setVisibility(View.VISIBLE);
            activity.addContentView(mCustomViewContainer, mLayoutParameters);

        }

        @Override
        public View getVideoLoadingProgressView() {
            Activity activity = getActivity();
            if (activity != null) {
                // Inflated once and reused for later calls; returns null when the fragment is
                // detached.
                if (mVideoProgressView == null) {
                    mVideoProgressView = LayoutInflater.from(activity).inflate(
                            R.layout.video_progress, null);
                }

                return mVideoProgressView;
            }

            return null;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // Does nothing when no video is fullscreen, so calling it twice is harmless.
            if (mWebViewCustomView == null)
                return;
            mWebViewCustomView.setVisibility(View.GONE);
            mCustomViewContainer.removeView(mWebViewCustomView);
            mWebViewCustomView = null;
            mCustomViewContainer.setVisibility(View.GONE);
            // The container is removed from whatever parent addContentView gave it, so the next
            // onShowCustomView can add a new one.
            ViewGroup containerParent = (ViewGroup) mCustomViewContainer.getParent();
            if (containerParent != null) {
                containerParent.removeView(mCustomViewContainer);
            }
            // The callback is told before the WebView is shown again.
            mCustomViewCallback.onCustomViewHidden();
            getWebView().setVisibility(View.VISIBLE);
        }
    }

    public boolean inCustomView() {
        return (mWebViewCustomView != null);
    }

    public void hideCustomView() {
        mPageWebChromeClient.onHideCustomView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving fullscreen on stop means the container is not left over the activity when the
        // user returns.
        if (inCustomView()) {
            hideCustomView();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back first exits fullscreen video and consumes the press; otherwise the host handles it.
        if (inCustomView()) {
            hideCustomView();
            return true;
        }

        return false;
    }

    /**
     * Background task for one reply: upload the image, then the audio, then post the text with
     * their URLs to the reply endpoint, and report the result on the main thread. A failed upload
     * stops the task before the post.
     */
    static class ReplyTask extends UserTask<Void, Void, JsonObject> {
        private String content = "hello", item, url;
        private File localImagePath, localAudioPath;
        private long audioLength;
        private int replyFloor = -1;
        private Dialog dialog;
        private String product;
        private WeakReference<PageFragment> ref;

        /**
         * Static upload results shared by all tasks; a file counts as uploaded only while both its
         * File and its URL are set. clean() clears the URLs after every finished task.
         */
        private static String sUploadedImageUrl, sUploadedAudioUrl;
        private static File sUploadedImageFile, sUploadedAudioFile;

        public ReplyTask(PageFragment fragment, File imagePath, File audioPath, long audioLength,
                         String text, String url,
                         String item, String product, int replyFloor) {
            this.item = item;
            this.content = text;
            this.replyFloor = replyFloor;
            localImagePath = imagePath;
            localAudioPath = audioPath;
            this.audioLength = audioLength;
            this.product = product;
            // The endpoint URL is rebuilt with YDUrl before it is stored.
            url = new YDUrl.Builder(url).build().toUrlString(true);
            this.url = url;
            this.ref = new WeakReference<PageFragment>(fragment);
        }

        /**
         * Local paths are cleared too, which is why onPostExecute copies them first.
         */
        private void clean() {
            sUploadedAudioUrl = null;
            sUploadedImageUrl = null;
            localImagePath = null;
            localAudioPath = null;
        }

        private FragmentActivity getActivity() {
            PageFragment fragment = getFragment();
            return fragment != null ? fragment.getActivity() : null;
        }

        private PageFragment getFragment() {
            return ref.get();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Activity activity = getActivity();
            if (activity != null) {
                // A waiting dialog is shown only when the activity still exists; dialog stays null
                // otherwise and every later dismiss checks for that.
                WaitingDialog.Builder builder = new WaitingDialog.Builder(activity)
                        .setMessage("正在回复...");
                dialog = builder.create();
                dialog.show();
            }
        }

        private boolean isImageUploaded() {
            // True when there is no image, or when this same File object was uploaded before and
            // its URL is not empty. On false the stale URL is cleared so buildContent cannot
            // attach it.
            boolean success = !(localImagePath != null
                    && (sUploadedImageFile != localImagePath || TextUtils
                    .isEmpty(sUploadedImageUrl)));
            if (!success) {
                sUploadedImageUrl = null;
            }
            return success;
        }

        private boolean isAudioUploaded() {
            // Same rule as isImageUploaded, applied to the audio file and its URL.
            boolean success = !(localAudioPath != null
                    && (sUploadedAudioFile != localAudioPath || TextUtils
                    .isEmpty(sUploadedAudioUrl)));
            if (!success) {
                sUploadedAudioUrl = null;
            }
            return success;
        }

        @Override
        public JsonObject doInBackground(Void... params) {
            try {
                Activity activity = getActivity();
                // A detached fragment ends the task with null, which onPostExecute ignores because
                // the activity is gone.
                if (activity == null) {
                    return null;
                }
                if (!isImageUploaded()) {
                    try {
                        String uploadedimageUrl = UploadUtils.uploadImage(NetWorkManager.getInstance().getOkHttpClient(), localImagePath, null);
                        if (!TextUtils.isEmpty(uploadedimageUrl)) {
                            sUploadedImageUrl = uploadedimageUrl;
                            sUploadedImageFile = localImagePath;
                        } else {
                            // An empty upload URL counts as failure, so nothing is posted.
                            return null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                if (!isAudioUploaded()) {
                    try {
                        // The upload is made with no presign value.
                        String preSign = null;
                        String uploadAudioUrl = UploadUtils.uploadAudio(activity, NetWorkManager.getInstance().getOkHttpClient(), localAudioPath, preSign);
                        if (!TextUtils.isEmpty(uploadAudioUrl)) {
                            sUploadedAudioUrl = uploadAudioUrl;
                            sUploadedAudioFile = localAudioPath;
                        } else {
                            return null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                try {
                    // The local map named content holds the form fields; the field content still
                    // holds the user's text.
                    HashMap<String, String> content = buildContent();
                    content.put("product", product);
                    content.put("item", item);
                    // The reply floor is sent only when it is above 0; -1 and 0 post a comment on
                    // the article.
                    if (replyFloor > 0) {
                        content.put("reply", String.valueOf(replyFloor));
                    }
                    String result = UploadUtils.uploadContent(NetWorkManager.getInstance().getOkHttpClient(), url, content, null);
                    // A null response falls through to the final null, which onPostExecute shows
                    // as a reply failure.
                    if (result != null) {
                        Gson gson = new Gson();
                        return gson.fromJson(result, JsonObject.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                YLog.e(this, e.toString());
            }
            return null;

        }

        private HashMap<String, String> buildContent() {
            // Builds the HTML body: newlines become <br/>, then an image tag and an audio tag with
            // its data-length are added when their URLs are set. Example: text "a\nb" with image
            // URL U gives a<br/>b<br/><img src="U"/>.
            StringBuilder sb = new StringBuilder();
            HashMap<String, String> query = new HashMap<String, String>();
            sb.append(content.replace("\n", "<br/>"));
            if (!TextUtils.isEmpty(sUploadedImageUrl)) {
                sb.append("<br/>");
                sb.append("<img src=\"").append(sUploadedImageUrl).append("\"/>");
            }
            if (!TextUtils.isEmpty(sUploadedAudioUrl)) {
                sb.append("<br/>");
                sb.append("<audio src=\"").append(sUploadedAudioUrl).append("\"");
                sb.append(" data-length=\"").append(audioLength).append("\"/>");
            }
            query.put("content", sb.toString());
            return query;
        }

        @Override
        public void onPostExecute(JsonObject jsonObject) {
            // Paths are copied before clean() clears them, because the post style for statistics
            // is built from them.
            File imagePath = localImagePath;
            File audioPath = localAudioPath;
            clean();

            FragmentActivity activity = getActivity();
            PageFragment fragment = getFragment();
            // When the fragment or activity is gone nothing is shown and mReplyTask is left as it
            // is.
            if (activity == null || fragment == null) {
                return;
            }
            if (dialog != null) {
                dialog.dismiss();
            }
            if (jsonObject != null) {
                // Only code 0 counts as success; a missing code reads as -1.
                int code = JsonUtils.optInt(jsonObject, "code", -1);
                if (code == 0) {
                    InfolineElement data = fragment.getData();
                    String media = null;
                    String keywords = null;
                    long channelId = 0;
                    if (data != null) {
                        media = data.media;
                        keywords = data.getKeywordsStatsString();
                        channelId = data.channelId;
                    }
                    Stats.doSwEventStatistics(
                            "comment_submit",
                            CommunityLogUtil.getPostStyle(imagePath, audioPath, content),
                            fragment.getInfoId(),
                            fragment.getStyle(),
                            fragment.getOriginalUrl(),
                            media,
                            keywords,
                            channelId,
                            "", data.shape, "", null);

                    DictToast.show(activity,
                            R.string.reply_success, Toast.LENGTH_SHORT);
                    // The local count goes up by one right away; it starts from the last
                    // page-reported value (or -1 if none was reported).
                    fragment.mCommentCount++;
                    // A floor reply answers the stored editComment message with user, floor and
                    // text, and tells the listener with a key such as "u1_3" for user u1 at floor
                    // 3. It then resets the floor to -1 so the next reply targets the article.
                    if (replyFloor > 0) {
                        if (fragment.mReplyMessage != null) {
                            JsonObject response = com.youdao.jssdk.common.util.JsonUtils.makeOkJsonObject();
                            response.addProperty("user", fragment.mReplyTo);
                            response.addProperty("floor", fragment.mReplyFloor);
                            response.addProperty("content", content);
                            fragment.mYdkManager.response(fragment.mReplyMessage, response);
                            if (fragment.mListener != null) {
                                fragment.mListener.onFragmentInteraction(fragment, MSG_REPLY_SUCCESS, fragment.mReplyTo + "_" + fragment.mReplyFloor);
                                fragment.mListener.onFragmentInteraction(fragment, MSG_COMMENT_COUNT, fragment.mCommentCount);
                            }
                        }
                        fragment.mReplyFloor = -1;
                    } else {
                        // An article comment is handed to the page through commentArticle, and the
                        // listener gets the key "_".
                        fragment.commentArticle(content);
                        if (fragment.mListener != null) {
                            fragment.mListener.onFragmentInteraction(fragment, MSG_REPLY_SUCCESS, "_");
                            fragment.mListener.onFragmentInteraction(fragment, MSG_COMMENT_COUNT, fragment.mCommentCount);
                        }
                    }
                } else {
                    // The server's "msg" is shown when present, otherwise a generic failure text.
                    String msg = JsonUtils.optString(jsonObject, "msg", "");
                    if (!TextUtils.isEmpty(msg)) {
                        DictToast.show(activity, msg);
                    } else {
                        DictToast.show(activity, R.string.reply_fail);
                    }
                }
            } else {
                DictToast.show(activity, R.string.reply_fail);
            }
            if (fragment != null) {
                // Clearing the task here lets reply start a new one.
                fragment.mReplyTask = null;
            }
        }

        @Override
        public void onCancelled() {
            PageFragment fragment = getFragment();
            if (fragment != null) {
                fragment.mReplyTask = null;
            }
            super.onCancelled();
        }

    }

    class PaperWebViewClient extends TransJSWebViewClient {

        /**
         * False until the first page load finishes; before that, URL loads are part of the page
         * itself, and after it they are treated as link clicks.
         */
        private boolean mOnPageFinished;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mOnPageFinished = false;
            // The visibility helper is told about load start and finish; at finish it also gets
            // the current user-visible hint.
            mVisibilityChangeUtil.onPageStarted();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mOnPageFinished = true;
            mVisibilityChangeUtil.onPageFinished(getUserVisibleHint());
            notifyOnPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = false;
            // Blacklisted URLs are always consumed, so nothing loads for them.
            if (DictSetting.isGooglePlayBlackList(url)) {
                return true;
            } else if (mOnPageFinished) {
                // After the page has finished, an article column parameter is added to the URL and
                // it goes through the full interceptor chain with the source "from_infoline".
                url = UrlUtils.appendParamForColumn(url, "article", "article");

                Interceptor.Type type = DictIntercepters.get(DictIntercepters.TYPE.FULL).intercept(view,
                        url, "from_infoline");

                // Feed, internal and external link types log a related-detail click; a wiki link
                // logs its search word. Each type except UNHANDLED is consumed here, and UNHANDLED
                // goes to the base client.
                switch (type) {
                    case SW:
                    case INTERNAL:
                    case EXTERNAL:
                        // 上传相关数据
                        Stats.doEventNewStatistics("index", "index_detail", null, "related", url, null, null, null,0,null);
                        Stats.doOnlineEventNewStatistics("index", "online_index_detail", null, "related", url, null, null, null,0,null);
                        Stats.doSwPageViewStatistics(url, "related","",null, null,0);
                        break;
                    case BAIKE: {
                        // 记录百科的点击事件
                        String word = UrlUtils.extractBaikeSearchKey(url);
                        Stats.doActionStatistics("wiki_query", word, "word_of_article");
                        break;
                    }
                    case UNHANDLED:
                        return super.shouldOverrideUrlLoading(view, url);
                    default:
                        break;
                }
                handled = true;
            } else {
                // 加载url之前先尝试调起外部应用打开
                if (UrlUtils.openAppSchemaUrl(view.getContext(), url)) {
                    handled = true;
                } else {
                    handled = super.shouldOverrideUrlLoading(view, url);
                }
            }

            return handled;
        }

    }

    // start comment
    public void gotoHotReplies() {
        // The jump is logged with info id, style and URL before the page is asked to scroll to the
        // hot replies.
        Stats.doStatistics(new Stats.Builder()
                .put("action", "sw_go_comment")
                .put("infoid", getInfoId())
                .put("style", mStyle)
                .put("url", getOriginalUrl())
                .build());
        mYdkManager.gotoHotReplies();
    }

    public void getYnoteData() {
        mYdkManager.getYnoteData(new ResponseCallback() {

            @Override
            public void onCallback(JsonObject callbackJson) {
                // Only the "data" object is forwarded; it goes through mHandler so saving happens
                // on the handler's thread, not inside the bridge callback.
                if (callbackJson != null) {
                    JsonObject data = callbackJson.getAsJsonObject("data");
                    if (data != null) {
                        mHandler.obtainMessage(MSG_GET_NOTE_DATA, data).sendToTarget();
                    }
                }
            }
        });
    }

    private void commentArticle(String content) {
        mYdkManager.commentArticle(content);
    }

    // end comment

    public void requestShare() {
        // Share data already cached by the YDK handler is used directly; otherwise the page is
        // asked for it.
        ShareInfo shareInfo = mDictYdkHandler.getShareData();
        if (shareInfo != null) {
            ShareActivity.startActivityForResult(this, shareInfo.getLink(),
                    shareInfo.getTitle(), shareInfo.getDesc(), shareInfo.getImgUrl(), shareInfo.getType());
        } else {
            mYdkManager.getShareData(new ResponseCallback() {

                @Override
                public void onCallback(JsonObject callbackJson) {
                    boolean startedShareActivity = false;
                    if (callbackJson != null) {
                        JsonObject data = callbackJson.getAsJsonObject("data");
                        if (data != null) {
                            // The page's "data" object is mapped to ShareInfo with the manager's
                            // Gson before the share screen opens.
                            ShareInfo shareInfo = mYdkManager.gson().fromJson(data,
                                    new TypeToken<ShareInfo>() {
                                    }.getType());
                            ShareActivity.startActivityForResult(PageFragment.this, shareInfo.getLink(),
                                    shareInfo.getTitle(), shareInfo.getDesc(), shareInfo.getImgUrl(), shareInfo.getType());
                            startedShareActivity = true;
                        }
                    }
                    // A missing response or missing data gives a "can not share" toast, if still
                    // attached.
                    if (!startedShareActivity) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            SingleToast.show(activity, R.string.can_not_share, Toast.LENGTH_SHORT);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1008 with RESULT_OK is handled; each share target name in the
        // "share_type" collector is logged once.
        if (requestCode == 1008 && resultCode == Activity.RESULT_OK) {

            Bundle bundle = data.getExtras();
            ShareType.Collector collector = (ShareType.Collector) bundle.getSerializable("share_type");
            for (String name : collector.getNames()) {
                Stats.doSwShareStatistics(getOriginalUrl(), name,
                        "bottom", mPid, mStyle);
            }
        }
    }

    public void resetCookie() {
        // Resets the cookies of this page's WebView through the cookie manager.
        DictCookieManager.getInstance().resetCookie(getWebView());
    }

    public void setOnPageFinishedListener(OnPageFinishedListener listener) {
        mOnPageFinishedListener = listener;
    }

    private void notifyOnPageFinished(WebView view, String url) {
        if (mOnPageFinishedListener != null) {
            mOnPageFinishedListener.onPageFinished(view, url);
        }
    }

    @Override
    protected DictYDKHandler getHandlerCallback() {
        // The handler with cache also opens image previews: the image pager starts at the current
        // image, is told whether the item is a purchase item, and fades in.
        return new DictYDKHandlerWithCache(this, mYdkManager) {
            @Override
            public boolean previewImage(ImageInfo imageInfo) {
                PageFragment fragment = (PageFragment) mAttach.get();
                if (fragment != null) {
                    Activity activity = fragment.getActivity();
                    if (activity != null) {
                        InfolineElement data = fragment.getData();
                        boolean isPurchase = data != null
                                && InfolineUtil.isPurchaseItem(data);
                        ImagePagerActivity.startActivity(activity, imageInfo.getCurrent(), imageInfo.getUrls(), isPurchase);
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
                // The preview request counts as handled even when the fragment or activity is
                // gone.
                return true;
            }
        };
    }

    public void onWebDrag(boolean isStart) {
        // The drag state goes to the listener with this page's info id, so the host can tell which
        // page is being dragged.
        if (mOnWebDragListener != null) {
            mOnWebDragListener.onDrag(isStart, getInfoId());
        }
    }

    public void setOnWebDragListener(OnWebDragListener listener) {
        mOnWebDragListener = listener;
    }
}

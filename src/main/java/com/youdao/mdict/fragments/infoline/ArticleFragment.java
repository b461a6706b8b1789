/*
 * Shows one infoline article inside a ScrollView that stacks three WebViews: the article body,
 * related items and comments. The first time the page is both initialised and visible to the user,
 * it fetches the article JSON with Volley, keeps the raw string in mCachedArticle and hands it to
 * three web view helpers. Those helpers report back through mHandler messages. A scroll listener
 * switches the bottom strip between the comment bar and a bottom ad, and logs once when the
 * related and comment sections come into view. Opening the comment editor goes through a login
 * check, and the pending reply target is cached so onActivityResult can reopen the editor after
 * login.
 */
package com.youdao.mdict.fragments.infoline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.youdao.dict.R;
import com.youdao.dict.ad.InjectBottomAd;
import com.youdao.dict.statistics.DictAnalytics;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.mdict.fragments.base.InfolineFragment;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.opener.UriIntent;
import com.youdao.mdict.opener.UriOpener;
import com.youdao.mdict.resourcemanager.ResourceManager;
import com.youdao.mdict.share.DictHoloShareActivity;
import com.youdao.mdict.tools.WebViewUtil;
import com.youdao.mdict.webview.helpers.ArticleWebViewHelper;
import com.youdao.mdict.webview.helpers.BaseWebViewHelper;
import com.youdao.mdict.webview.helpers.CommentWebViewHelper;
import com.youdao.mdict.webview.helpers.RelevantWebViewHelper;
import com.youdao.note.sdk.openapi.YNoteContent;
import com.youdao.note.sdk.openapi.YNoteHtmlTextContent;
import com.youdao.note.share.YNoteContentCreator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Infoline article page fragment
 */
public class ArticleFragment extends InfolineFragment implements BaseWebViewHelper.ScrollInfoProvider,
                                                                 ViewTreeObserver.OnScrollChangedListener {
    private static final String TAG = "ArticleFragment";
    /**
     * Static, so one queue is shared by every instance of this fragment; queryArticle creates it
     * lazily from the first activity that needs it.
     */
    private static RequestQueue mArticleRequestQueue = null;
    /**
     * Set in onInitControls and reset to 0 after applyArticle reports the load time, so the
     * duration is logged once per fragment; it is also saved and restored.
     */
    private long mStartLoadingTime = 0;

    /**
     * True once a non-empty response has been cached, either from the network or from restored
     * state.
     */
    public boolean hasLoadData() {
        return !TextUtils.isEmpty(mCachedArticle);
    }

    public static ArticleFragment newInstance(InfolineElement data) {
        ArticleFragment fragment = new ArticleFragment();
        fragment.setData(data);
        return fragment;
    }

    /**
     * The element being displayed; it supplies the URL, type, style, id and version used for
     * loading, stats and sharing, and is restored from saved state.
     */
    private InfolineElement mData = null;

    /**
     * Since comment input is not modal dialog, we should put it to awakened state after back from login page
     */
    private int mCommentActFloor = 0;
    /**
     * Set only when the editor is requested with cached=true; onActivityResult reopens the editor
     * only if this is set and the result is RESULT_OK, then clears it on any result.
     */
    private boolean mNeedShowCommentEdit = false;
    /**
     * Raw JSON response body. loadArticle treats null as "not fetched yet"; every parse below
     * reads from this string again rather than keeping a parsed object.
     */
    public String mCachedArticle = null;
    // States
    private boolean mRelevantShown = false;  // if relevant web view was shown by user
    private boolean mCommentShown = false;  // if comment web view was shown by user
    private int mCachedCommentFloor = 0;  // floor user selected to comment
    private String mCachedCommentWho = null;  // who user selected to comment
    // WebView helper
    private ArticleWebViewHelper mArticleHelper = null;
    /**
     * All three helpers are created together in initWebView and are null until then.
     */
    private RelevantWebViewHelper mRelevantHelper = null;
    private CommentWebViewHelper mCommentHelper = null;
    // My comment num which isn't loaded yet
    private int mMyCommentNum = 0;
    // Views
    @ViewId(R.id.content_webview) private WebView mContentWebView = null;
    @ViewId(R.id.ad_webview) private WebView mAdWebView = null;
    @ViewId(R.id.comment_webview) private WebView mCommentWebView = null;
    // Views
    @ViewId(R.id.artical_scroll) private ScrollView mScrollView = null;
    @ViewId(R.id.comment_view) private View mCommentView = null;
    @ViewId(R.id.comment_click_area) private View mCommentClickArea = null;

    /**
     * Editor overlay: showCommentEditView shows it together with mCommentMask, and
     * hideCommentEditView hides both.
     */
    @ViewId(R.id.edit_comment) private View mCommentEditView = null;
    @ViewId(R.id.comment_cancel) private View mCommentCancelView = null;
    @ViewId(R.id.comment_tip) private TextView mCommentTipView = null;
    @ViewId(R.id.comment_mask) private View mCommentMask = null;
    @ViewId(R.id.comment_send) private View mCommentSendView = null;
    @ViewId(R.id.comment_editbox) private EditText mCommentEditText = null;

    @ViewId(R.id.comment_btn_collect) private View mBtnCollect = null;
    @ViewId(R.id.comment_btn_share) private View mBtnShare = null;
    // Message view
    @ViewId(R.id.message_layout) private View mMessageLayout = null;
    @ViewId(R.id.message_text) private TextView mMessageText = null;
    // Bottom ad
    private View mBottomAd = null;

    /**
     * Message codes handled by mHandler; the handler is passed to every web view helper, which is
     * how they drive this fragment.
     */
    public static final int SHOW_EDIT_COMMENT_VIEW = 100;
    public static final int SHOW_TOAST = 101;
    public static final int CLOSE_EDIT_COMMENT_VIEW = 102;
    public static final int RENEW_COMMENTS = 103;
    public static final int SCROLL_TO_COMMENTS = 104;
    public static final int CHECK_LOGIN = 105;
    public static final int SHOW_WAITING_VIEW = 106;
    public static final int DISMISS_WAITING_VIEW = 107;
    public static final int COMMENT_DONE = 108;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // obj carries the name being replied to and arg1 the floor; an empty name becomes
            // null, which gives the plain "new comment" mode. cached=true so the editor can come
            // back after a login round trip.
            if (SHOW_EDIT_COMMENT_VIEW == msg.what) {
                if (null != mCommentEditText) {
                    String who = null;
                    if (msg.obj instanceof String && !TextUtils.isEmpty((String) msg.obj)) {
                        who = (String) msg.obj;
                    }
                    showCommentEditView(true, who, msg.arg1);
                }
            } else if (SHOW_TOAST == msg.what) {
                // Only non-empty string payloads produce a toast; anything else is ignored.
                if (msg.obj instanceof String && !TextUtils.isEmpty((String) msg.obj)) {
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                }
            } else if (CLOSE_EDIT_COMMENT_VIEW == msg.what) {
                hideCommentEditView();
            } else if (RENEW_COMMENTS == msg.what) {
                loadComments();
            } else if (SCROLL_TO_COMMENTS == msg.what) {
                scrollToComments();
            } else if (CHECK_LOGIN == msg.what) {
                // Sends no prompt text to the login page.
                checkLogin("");
            } else if (SHOW_WAITING_VIEW == msg.what) {
                showWaitingView();
            } else if (DISMISS_WAITING_VIEW == msg.what) {
                hideWaitingView();
            } else if (COMMENT_DONE == msg.what) {
                // Update comment num manually
                mMyCommentNum ++;
                // When the page is not visible, only the counter grows; the next updateComments
                // adds it to the count. For example, an article reporting 12 comments plus one
                // posted here shows 13.
                if (getUserVisibleHint()) {
                    updateComments();
                }
            }
        }
    };

    public void setData(InfolineElement data) {
        mData = data;
    }

    public InfolineElement getData() {
        return mData;
    }

    /**
     * Consumes every menu item without acting on it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_article, container, false);
    }

    /**
     * The bundle is applied to fields before onInitControls and onInit use them.
     */
    @Override
    protected void onReadBundle(Bundle savedInstanceState) {
        onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Starts the load timer and fetches the bottom ad view. The comment bar starts hidden whenever
     * the ad is visible. The scroll listener registered here is removed again in onDestroyView.
     */
    @Override
    protected void onInitControls() {
        mStartLoadingTime = System.currentTimeMillis();
        mBottomAd = InjectBottomAd.getBannerView(true);
        if (mBottomAd != null && mBottomAd.getVisibility() == View.VISIBLE) {
            mCommentView.setVisibility(View.GONE);
        } else {
            mCommentView.setVisibility(View.VISIBLE);
        }
        mScrollView.setVerticalFadingEdgeEnabled(false);
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(this);

        setOnClickListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        WebViewUtil.onResume(mContentWebView);
        WebViewUtil.onResume(mAdWebView);
        WebViewUtil.onResume(mCommentWebView);
        // The bar is shown only when an article is cached, the ad is not showing and the article
        // view is at least 100 px tall, the same height threshold showCommentView uses.
        if (!TextUtils.isEmpty(mCachedArticle) &&
                (mBottomAd == null || mBottomAd.getVisibility() != View.VISIBLE) &&
                mContentWebView != null && mContentWebView.getHeight() >= 100) {
            mCommentView.setVisibility(View.VISIBLE);
        } else {
            mCommentView.setVisibility(View.GONE);
        }
        //延时200毫秒后重新检查评论栏与广告的显示状态
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                onScrollChanged();
            }
        }, 200);
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops Volley from delivering a late response into a destroyed view.
        if (mDataRequest != null) {
            mDataRequest.cancel();
        }
        if (null != mScrollView && mScrollView.getViewTreeObserver().isAlive()) {
            mScrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
        }
        if(null != mContentWebView) {
            mContentWebView.loadUrl(null) ;
        }
        if (null != mAdWebView) {
            mAdWebView.loadUrl(null);
        }
        if (null != mCommentWebView) {
            mCommentWebView.loadUrl(null);
        }
        // The helpers belong to the destroyed WebViews, so clearing the flag makes initWebView
        // build new ones when the view is recreated.
        mHasInitWebView = false;  //重新创建webview
        super.onDestroyView();
    }

    public void stopAudio() {
        // Replaces the article page with a blank one via WebViewUtil; the helpers and cached JSON
        // stay as they are.
        WebViewUtil.loadBlank(mContentWebView);
    }

    @Override
    public void onPause() {
        super.onPause();
        WebViewUtil.onPause(mContentWebView);
        WebViewUtil.onPause(mAdWebView);
        WebViewUtil.onPause(mCommentWebView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Web views are destroyed only here, after onDestroyView has already unloaded their pages.
        WebViewUtil.destroy(getActivity(), mAdWebView);
        WebViewUtil.destroy(getActivity(), mCommentWebView);
        WebViewUtil.destroy(getActivity(), mContentWebView);
    }

    private boolean checkLogin(String msg) {
        UriIntent intent = new UriIntent("yddict://login");
        intent.setParam("message", msg);
        intent.setData(this);
        return !UriOpener.open(getActivity(), intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any request code is accepted. cached=false, so reopening the editor does not overwrite
        // the cached reply target.
        if (resultCode == Activity.RESULT_OK
                && mNeedShowCommentEdit) {
            showCommentEditView(false, mCachedCommentWho, mCachedCommentFloor);
        }

        // Cleared on every result, so a cancelled login drops the pending editor request.
        mNeedShowCommentEdit = false;
    }

    private void setOnClickListener() {
        mCommentClickArea.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (null != mData) {
                    Stats.doEventNewStatistics("sw", "show_comment_edit", mData.style, "sw",
                            String.valueOf(mData.id), String.valueOf(mData.version));
                }
                // A tap on the bar always starts a top-level comment: no name and floor 0.
                showCommentEditView(true, null, 0);
                if (mArticleHelper != null) {
                    mArticleHelper.closeNativeQueryWord();
                }
            }
        });
        mCommentCancelView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                hideCommentEditView();
            }
        });
        mCommentSendView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Text is trimmed, so whitespace-only input is rejected. mCommentActFloor is 0 for
                // a new comment and the target floor for a reply.
                if (null != mCommentEditText && null != mCommentHelper) {
                    String content = mCommentEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        Toast.makeText(getActivity(), "评论内容不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        mCommentHelper.commitComment(content, mCommentActFloor);
                    }
                } else {
                    Toast.makeText(getActivity(), "发生未知错误，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The empty listener makes the mask clickable, so taps while the editor is open are
        // absorbed instead of reaching the page behind it.
        mCommentMask.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            }
        });

        mBtnCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                saveToYNote();
            }
        });
        mBtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                shareSelf();
            }
        });
        mMessageLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                reloadArticle();
            }
        });
    }

    /**
     * Reply mode needs both a name and a non-zero floor. For example, who="A" and floor=3 gives
     * the "回复评论" title and the hint "回复：A", while floor 0 falls back to a plain comment. Labels
     * are set before the login check, so they are already in place when onActivityResult reopens
     * the editor.
     */
    private void showCommentEditView(boolean cached, final String who, final int floor) {
        if (cached) {
            mNeedShowCommentEdit = true;
            mCachedCommentFloor = floor;
            mCachedCommentWho = who;
        }
        if (null != who && 0 != floor) {
            mCommentTipView.setText("回复评论");
            mCommentEditText.setHint("回复：" + who);
        } else {
            mCommentTipView.setText("发表评论");
            mCommentEditText.setHint("请输入评论");
        }

        // The floor is only stored for sending once the editor is actually shown; otherwise it
        // survives only in mCachedCommentFloor.
        if (checkLogin("请登录后进行评论。")) {
            mCommentActFloor = floor;
            mCommentMask.setVisibility(View.VISIBLE);
            mCommentEditView.setVisibility(View.VISIBLE);
            mCommentEditView.requestFocus();
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE )).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void hideInputKeyboard() {
        // Uses the edit box's window token, so the edit box must be attached to a window for this
        // to have an effect.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mCommentEditText.getWindowToken(), 0);
    }

    private void hideCommentEditView() {
        // Resetting to 0 makes the next send a top-level comment unless a reply is started again.
        mCommentActFloor = 0;
        hideInputKeyboard();
        mCommentMask.setVisibility(View.GONE);
        mCommentEditView.setVisibility(View.GONE);
        mCommentEditText.setText("");
    }

    /**
     * With no cached article this refetches; otherwise it only re-renders the cache.
     */
    private void reloadArticle() {
        dismissMessage();
        loadArticle();
    }


    /**
     * Runs at most once per view lifetime. Each helper is bound to one WebView and a bundled page
     * under the resource directory. Types are applied only when mData exists. The comments helper
     * gets its type before loadModel, while the other two are loaded first and typed afterwards.
     */
    private void initWebView() {
        if (!mHasInitWebView) {
            mHasInitWebView = true;
            ResourceManager manager = ResourceManager.getInstance();
            mContentWebView.setFocusable(false);
            mArticleHelper = new ArticleWebViewHelper(mContentWebView,
                    manager.getResourceDir() + "/infoline/article.html",
                    shouldLoadTransJs(), mHandler, getActivity());
            mArticleHelper.setScrollInfoProvider(this);
            mArticleHelper.loadModel();
            mRelevantHelper = new RelevantWebViewHelper(mAdWebView,
                    manager.getResourceDir() + "/infoline/relevant.html",
                    false, mHandler, getActivity());
            mRelevantHelper.setScrollInfoProvider(this);
            mRelevantHelper.loadModel();
            mCommentHelper = new CommentWebViewHelper(mCommentWebView,
                    manager.getResourceDir() + "/infoline/comments.html",
                    false, mHandler, getActivity());

            if (mData != null) {
                mArticleHelper.setType(mData.type);
                mRelevantHelper.setType(mData.style);
                mCommentHelper.setType(mData.type);
            }

            mCommentHelper.setScrollInfoProvider(this);
            mCommentHelper.loadModel();
        }
    }

    /**
     * Boxed Boolean, auto-unboxed in the checks that read it; cleared in onDestroyView.
     */
    private Boolean mHasInitWebView = false;
    /**
     * Tells setUserVisibleHint that views and controls exist, so loading can start when the page
     * becomes visible later.
     */
    private boolean mHasInit = false;

    @Override
    protected void onInit() {
        // An invisible page defers both web view setup and loading until setUserVisibleHint(true).
        if(getUserVisibleHint()) {
            initWebView();
            loadArticle();
        }
        mHasInit = true;
    }

    private void loadArticle() {
        // Only null triggers a fetch; a restored or previously fetched string is rendered
        // directly.
        if (mCachedArticle == null) {
            queryArticle();
        } else {
            applyArticle();
        }
    }

    /**
     * For example, "/a?id=1" becomes "/a?id=1&showmethod=native" and "/a" becomes
     * "/a?showmethod=native".
     */
    private String getJsonUrl(final String url) {
        if (url.contains("?")) {
            return url + "&showmethod=native";
        } else {
            return url + "?showmethod=native";
        }
    }

    public boolean hasStartLoadData() {
        // True while a request exists, has not been cancelled and no article is cached yet.
        return !hasLoadData() && (mDataRequest != null && !mDataRequest.isCanceled());
    }

    /**
     * The most recent fetch, kept so onDestroyView can cancel it.
     */
    StringRequest mDataRequest = null;

    private void queryArticle() {
        // Does nothing when there is no element or URL. The web views are hidden until the
        // response arrives, and the loading view appears only for the visible page.
        if (mData != null && !TextUtils.isEmpty(mData.url)) {
            mContentWebView.setVisibility(View.GONE);
            mAdWebView.setVisibility(View.GONE);
            mCommentWebView.setVisibility(View.GONE);
            if (getUserVisibleHint()) {
                showLoadingView();
                if (getCommentsView() != null) {
                    getCommentsView().setVisibility(View.GONE);
                }
            }

            mDataRequest = new StringRequest(StringRequest.Method.GET, getJsonUrl(mData.url),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String arg0) {
                            // An empty body counts as an error, so mCachedArticle is never set to
                            // an empty string here.
                            if (TextUtils.isEmpty(arg0)) {
                                showErrorMessage();
                            } else {
                                mCachedArticle = arg0;
                                applyArticle();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            showErrorMessage();
                        }
                    });

            if (mArticleRequestQueue == null) {
                mArticleRequestQueue = Volley.newRequestQueue(getActivity());
            }
            mArticleRequestQueue.add(mDataRequest);
        }
    }

    private void showErrorMessage() {
        // An invisible page shows nothing; because the cache is still null, the next loadArticle
        // fetches again.
        if (getUserVisibleHint()) {
            hideLoadingView();
            showMessage("网络异常，点击屏幕重试");
        }
    }

    /**
     * Gson target for the few fields this fragment reads from the article JSON; the helpers
     * receive the full string.
     */
    private class ArticleElement {
        public String content;
        public long pid = 0;
        public int comment= 0;
    }

    public void updateComments() {
        if (getCommentsView() != null) {
            getCommentsView().setVisibility(View.VISIBLE);
        }

        // The JSON is parsed again on each call and the locally posted comments are added to the
        // count. A parse failure is only logged and the count view is left as it was.
        if (getCommentsNumView() != null && !TextUtils.isEmpty(mCachedArticle)) {
            Gson gson = new Gson();
            try {
                ArticleElement element = gson.fromJson(mCachedArticle, ArticleElement.class);
                element.comment += mMyCommentNum;
                if (null != mCommentHelper) {
                    mCommentHelper.updateCommentsNum(element.comment);
                }
                getCommentsNumView().setVisibility(View.VISIBLE);
                // For example, 13 comments is rendered as " 13评论 ".
                getCommentsNumView().setText(" " + element.comment + "评论 ");
                getCommentsNumView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (null != mData) {
                            Stats.doEventNewStatistics("sw", "sw_go_comment", mData.style, "sw",
                                    String.valueOf(mData.id), String.valueOf(mData.version));
                        }
                        scrollToComments();
                    }
                });
            } catch (java.lang.IllegalStateException e) {
                Log.w(TAG, e.toString());
            } catch (JsonParseException e) {
                Log.w(TAG, e.toString());
            }
        }
    }

    private void scrollToComments() {
        if (mScrollView != null && mContentWebView != null && mAdWebView != null &&
            mCommentWebView != null) {
            // The target y is article height plus related height, which is the top of the comment
            // web view.
            mScrollView.smoothScrollTo(0, mContentWebView.getHeight() + mAdWebView.getHeight());
        }
    }

    /**
     * Uses the helpers without null checks, so initWebView must have run first; both onInit and
     * setUserVisibleHint call it before loadArticle.
     */
    private void applyArticle() {
        if (getUserVisibleHint()) {
            hideLoadingView();
            updateComments();
        }

        mContentWebView.setVisibility(View.VISIBLE);
        mAdWebView.setVisibility(View.VISIBLE);
        mCommentWebView.setVisibility(View.VISIBLE);

        mArticleHelper.renderArticle(mCachedArticle);
        mRelevantHelper.renderRelevant(mCachedArticle);

        // Because mStartLoadingTime is reset to 0 right after reporting, later re-renders of the
        // cache are not timed.
        if (0 != mStartLoadingTime) {
            if (null != mData) {
                Stats.doTimingStatistics("native_infoline_load_duration",
                        System.currentTimeMillis() - mStartLoadingTime, mData.url, mData.style, null,
                        String.valueOf(mData.id), String.valueOf(mData.version));
            } else {
                Stats.doTimingStatistics("native_infoline_load_duration",
                        System.currentTimeMillis() - mStartLoadingTime, null,
                        null, null, null, null);
            }
            mStartLoadingTime = 0;
        }

        loadComments();
    }

    private void loadComments() {
        // The comment web view loads by the article's pid. If the JSON cannot be parsed, the
        // comments are not loaded.
        if (!TextUtils.isEmpty(mCachedArticle)) {
            Gson gson = new Gson();
            ArticleElement element = null;
            try {
                element = gson.fromJson(mCachedArticle, ArticleElement.class);
            } catch (java.lang.IllegalStateException e) {
                Log.w(TAG, e.toString());
            } catch (JsonParseException e) {
                Log.w(TAG, e.toString());
            }

            if (null != element) {
                mCommentHelper.loadComments(element.pid);
            }
        }
    }

    /**
     * Returns true on every path, so the article helper is always created with this flag set.
     */
    private boolean shouldLoadTransJs() {
        if (null != mData && !TextUtils.isEmpty(mData.url)) {
            if (!mData.url.contains("&trans_js=true")) {
                if (mData.url.contains("?trans_js=true")) {
                }
            }
        }
        return true;
    }

    private void showCommentView() {
        // Acts only with a cached article and a bottom ad view; with no ad view the bar is simply
        // shown. It changes things only when the article is at least 100 px tall and the bar is
        // hidden or the ad is not gone.
        if (null != mCachedArticle && null != mCommentView && null != mBottomAd) {
            if (null != mContentWebView && mContentWebView.getHeight() >= 100 && (mCommentView.getVisibility() != View.VISIBLE || View.GONE != mBottomAd.getVisibility())) {
                mCommentView.setVisibility(View.GONE);
                mBottomAd.clearAnimation();
                mCommentView.clearAnimation();
                // If the ad is already not visible, the bar appears at once. Otherwise the ad
                // fades from 1 to 0.1 over 300 ms and the swap happens when the fade ends.
                if (mBottomAd.getVisibility() != View.VISIBLE) {
                    mCommentView.setVisibility(View.VISIBLE);
                } else {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.1f);
                    alphaAnimation.setDuration(300);
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            mBottomAd.setVisibility(View.GONE);
                            mCommentView.setVisibility(View.VISIBLE);
                        }
                    });
                    mBottomAd.startAnimation(alphaAnimation);
                }
            }
        } else if (null == mBottomAd) {
            mCommentView.setVisibility(View.VISIBLE);
        }
    }

    private void showBottomAdView() {
        // The reverse of showCommentView: it acts when the bar is not gone or the ad is not
        // visible. The swap happens when the animation starts, then the ad fades in from 0.1 to 1
        // over 300 ms. There is no height check here.
        if (null != mCommentView && null != mBottomAd && (View.GONE != mCommentView.getVisibility() || mBottomAd.getVisibility() != View.VISIBLE)) {
            mBottomAd.clearAnimation();
            mCommentView.clearAnimation();

            AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1f);
            alphaAnimation.setDuration(300);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                    mCommentView.setVisibility(View.GONE);
                    mBottomAd.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                }
            });
            mBottomAd.startAnimation(alphaAnimation);

        }
    }

    //滚动位置发生变化
    @Override
    public void onScrollChanged() {
        if (getUserVisibleHint()) {
            // A closed ad, an open editor, or related plus comment heights totalling 10 px or less
            // all keep the comment bar.
            if (InjectBottomAd.isClosed() || mCommentEditView.getVisibility() == View.VISIBLE || mAdWebView.getHeight() + mCommentWebView.getHeight() <= 10) {
                //发表评论时，不隐藏评论，隐藏广告
                if (!TextUtils.isEmpty(mCachedArticle)) {
                    showCommentView();
                }
            } else {
                // Compares the viewport bottom with the article bottom. For example, scrollY 800
                // and height 1000 gives 1800, which is past an article of 1700, so the bar is
                // shown.
                if (mScrollView.getScrollY() + mScrollView.getHeight() > mContentWebView.getHeight()) {
                    //相关资讯显示出来了，隐藏广告，显示评论
                    showCommentView();
                } else {
                    //相关资讯没显示出来，隐藏评论，显示广告
                    showBottomAdView();
                }
            }

            // 统计相关资讯和评论是否已被用户看到
            if (null != mScrollView && null != mContentWebView && null != mAdWebView && null != mCommentWebView) {
                // Related items count as seen when the viewport bottom has passed the article
                // while the comment view's top is still below the viewport top; each flag fires
                // once and is saved, so restores do not repeat the event.
                if (!mRelevantShown && mScrollView.getScrollY() + mScrollView.getHeight() > mContentWebView.getHeight()
                        && getScrollY(mCommentWebView) < 0) {
                    mRelevantShown = true;
                    Stats.doEventNewStatistics("sw", "relevant_wv_shown", mData.style, "sw",
                            String.valueOf(mData.id), String.valueOf(mData.version));
                }
                if (!mCommentShown && mScrollView.getScrollY() + mScrollView.getHeight() > mContentWebView.getHeight() + mAdWebView.getHeight()) {
                    mCommentShown = true;
                    Stats.doEventNewStatistics("sw", "comment_wv_shown", mData.style, "sw",
                            String.valueOf(mData.id), String.valueOf(mData.version));
                }
            }
            // Helpers exist only after initWebView, so scroll events before that are not
            // forwarded.
            if(mHasInitWebView) {
                mArticleHelper.onScroll();
                mRelevantHelper.onScroll();
                mCommentHelper.onScroll();
            }
        }
    }

    /**
     * For all three web views the visible viewport is the scroll view, because the web views
     * themselves do not scroll.
     */
    @Override
    public int getHeight() {
        return mScrollView.getHeight();
    }

    @Override
    public int getWidth() {
        return mScrollView.getWidth();
    }

    /**
     * Horizontal scrolling is the same for every web view, so the argument is ignored.
     */
    @Override
    public int getScrollX(WebView webview) {
        return mScrollView.getScrollX();
    }

    /**
     * Returns the scroll offset relative to each web view's own top, which is negative while that
     * view starts below the viewport top. For example, with scroll 1500, article 1200 and related
     * 400, the values are 1500, 300 and -100. An unknown id gives 0.
     */
    @Override
    public int getScrollY(WebView webview) {
        int scrollY = 0;
        if (webview.getId() == R.id.content_webview) {
            scrollY = mScrollView.getScrollY();
        } else if (webview.getId() == R.id.ad_webview) {
            scrollY = mScrollView.getScrollY() - mContentWebView.getHeight();
        } else if (webview.getId() == R.id.comment_webview) {
            scrollY = mScrollView.getScrollY() - mContentWebView.getHeight() - mAdWebView.getHeight();
        }
        return scrollY;
    }

    @Override
    public void saveToYNote() {
        // Needs a share client and a cached article; a parse failure returns silently.
        if (getYNoteShareClient() == null || TextUtils.isEmpty(mCachedArticle)) {
            return;
        }
        Gson gson = new Gson();
        ArticleElement element;
        try {
            element = gson.fromJson(mCachedArticle, ArticleElement.class);
        } catch (java.lang.IllegalStateException e) {
            Log.w(TAG, e.toString());
            return;
        } catch (JsonParseException e) {
            Log.w(TAG, e.toString());
            return;
        }

        if (!TextUtils.isEmpty(element.content)) {
            YNoteContent content = new YNoteContent();
            String str = YNoteContentCreator.stripArticle(element.content);
            content.addObject(new YNoteHtmlTextContent(str));
            StringBuilder sb = new StringBuilder();
            String style = null;
            // Without an element the title is empty and style is null, so the last argument is
            // false; it is true only for the "article" style.
            if (mData != null) {
                sb.append(mData.type);
                sb.append(" ");
                sb.append(mData.title);
                content.setNoteBook(mData.type);
                style = mData.style;
            }
            content.setTitle(sb.toString());
            getYNoteShareClient().shareToYNote(content, style, TextUtils.equals("article", style));
        }
    }

    @Override
    public void shareSelf() {
        // Falls back to the article web view's page title when the element has no title.
        String title = mData.title;
        if (TextUtils.isEmpty(mData.title)) {
            title = mContentWebView.getTitle();
        }

        DictHoloShareActivity.startActivity(getActivity(),
                mData.url, title, mData.summary, mData.getItemImage(),
                null);
        Stats.doEventStatistics("index", "index_share", mData.style, mData.url);
    }

    private void showMessage(String str) {
        // Both views must be bound; otherwise the message is silently skipped.
        if (null != mMessageLayout && null != mMessageText) {
            mMessageText.setText(str);
            mMessageLayout.setVisibility(View.VISIBLE);
        }
    }

    private void dismissMessage() {
        if (null != mMessageLayout) {
            mMessageLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The full article JSON is saved, so a restored fragment can render without refetching.
        outState.putLong("mStartLoadingTime", mStartLoadingTime);
        outState.putSerializable("mData", mData);
        outState.putInt("mCommentActFloor", mCommentActFloor);
        outState.putString("mCachedArticle", mCachedArticle);
        outState.putBoolean("mNeedShowCommentEdit", mNeedShowCommentEdit);
        outState.putBoolean("mRelevantShown", mRelevantShown);
        outState.putBoolean("mCommentShown", mCommentShown);
        outState.putInt("mCachedCommentFloor", mCachedCommentFloor);
        outState.putString("mCachedCommentWho", mCachedCommentWho);
        outState.putInt("mMyCommentNum", mMyCommentNum);
    }

    protected void onRestoreInstanceState(Bundle savedState) {
        if (savedState != null) {
            // Most keys fall back to the current value. mData and mCachedCommentWho are assigned
            // directly and become null if absent, while a missing article keeps the current cache.
            mStartLoadingTime = savedState.getLong("mStartLoadingTime", mStartLoadingTime);
            mData = (InfolineElement) savedState.getSerializable("mData");
            mCommentActFloor = savedState.getInt("mCommentActFloor", mCommentActFloor);
            mCachedArticle = savedState.getString("mCachedArticle") != null ? savedState.getString("mCachedArticle") : mCachedArticle;
            mNeedShowCommentEdit = savedState.getBoolean("mNeedShowCommentEdit", mNeedShowCommentEdit);
            mRelevantShown = savedState.getBoolean("mRelevantShown", mRelevantShown);
            mCommentShown = savedState.getBoolean("mCommentShown", mCommentShown);
            mCachedCommentFloor = savedState.getInt("mCachedCommentFloor", mCachedCommentFloor);
            mCachedCommentWho = savedState.getString("mCachedCommentWho");
            mMyCommentNum = savedState.getInt("mMyCommentNum", mMyCommentNum);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before onInit; the mHasInit guard leaves loading to onInit in that
        // case.
        if (isVisibleToUser && mHasInit) {
            initWebView();
            loadArticle();
        }
        if (isVisibleToUser){
            DictAnalytics.onResume(this);
        } else if (mData != null){
            JSONObject data = new JSONObject();
            try{
                data.put("style", mData.style);
                data.put("infoId", mData.id);
                data.put("title", mData.title);
            } catch (JSONException e){
            }
            DictAnalytics.onPause(this, data);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaves any full-screen custom view a helper is showing when the fragment stops.
        if(mArticleHelper != null && mArticleHelper.inCustomView()) {
            mArticleHelper.hideCustomView();
        }
        if(mCommentHelper != null && mCommentHelper.inCustomView()) {
            mCommentHelper.hideCustomView();
        }
        if(mRelevantHelper != null && mRelevantHelper.inCustomView()) {
            mRelevantHelper.hideCustomView();
        }
    }

    /**
     * Returns true if it consumed the back press. All three helpers' custom views are closed
     * first; the comment editor is closed only when no custom view was open.
     */
    public boolean onBackPressed() {
        boolean ret = false;
        if(mArticleHelper != null && mArticleHelper.inCustomView()) {
            ret = true;
            mArticleHelper.hideCustomView();
        }
        if(mCommentHelper != null && mCommentHelper.inCustomView()) {
            ret = true;
            mCommentHelper.hideCustomView();
        }
        if(mRelevantHelper != null && mRelevantHelper.inCustomView()) {
            ret = true;
            mRelevantHelper.hideCustomView();
        }
        if(!ret) {
            if(mCommentEditView.getVisibility() == View.VISIBLE) {
                hideCommentEditView();
                ret = true;
            }
        }
        return ret;
    }
}

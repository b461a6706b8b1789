/*
 * Shows one daily-feed item in a WebView, reading the item's JSON from the arguments in onCreate
 * and then, in onViewCreated, wiring the chrome and page clients, JavaScript bridges and the
 * bottom back/forward bar before applyData loads the item's url. The page client and the progress
 * helpers share one mask overlay that holds either a loading layout or an error layout. Each new
 * page start refreshes the navigation bar. Favorites, sharing, saving to a note and analytics all
 * read the same jsonData fields, such as id, style and title. A full-screen custom view replaces
 * the WebView while it is shown, and back presses close it before walking the page history.
 */
package com.youdao.dict.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.common.Utils;
import com.youdao.dict.R;
import com.youdao.dict.activity.DailyInfoPagerActivity;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.controller.BaseFavoriteController;
import com.youdao.dict.controller.FlowFavoriteController;
import com.youdao.dict.env.DictCookieManager;
import com.youdao.dict.env.Env;
import com.youdao.dict.statistics.DictAnalytics;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.SlidingConflictWebView;
import com.youdao.jssdk.jsbridge.JsBridgeInterface;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.ShareInfo;
import com.youdao.mdict.share.ShareActivity;
import com.youdao.mdict.share.ShareType;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.mdict.tools.WebViewUtil;
import com.youdao.mdict.webapp.BaseWebAppFragment;
import com.youdao.mdict.webapp.DictBaseWebViewClient;
import com.youdao.mdict.webapp.OnPageFinishedListener;
import com.youdao.mdict.webapp.TransJsInterface;
import com.youdao.mdict.webapp.WebAppAgent;
import com.youdao.mdict.webapp.WebFactory;
import com.youdao.mdict.webapp.intercept.DictIntercepters;
import com.youdao.mdict.webapp.intercept.Interceptor;
import com.youdao.mdict.ydk.DictYDKHandler;
import com.youdao.mdict.ydk.PlayVideoHandler;
import com.youdao.note.sdk.openapi.YNoteContent;
import com.youdao.note.sdk.openapi.YNoteHtmlTextContent;
import com.youdao.note.share.YNoteContentCreator;
import com.youdao.note.share.YNoteShareClient;
import com.youdao.note.utils.WebViewContentFetcher;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyWebFragment extends BaseWebAppFragment implements View.OnClickListener, DownloadListener {

    /**
     * Request code matched in onActivityResult to reload the page that asked for login.
     */
    private static final int LOGIN_REQUEST = 1;

    /**
     * Parsed in onCreate; stays null when there are no arguments or the JSON is invalid, which is
     * why most readers check it first.
     */
    private JSONObject jsonData;
    /**
     * Taken from the "url" field with optString, so it is "" rather than null when the field is
     * missing but the JSON parsed.
     */
    private String url;
    private OnPageFinishedListener mOnPageFinishedListener;
    private View mRootView;
    /**
     * Result of the alert currently shown by showJsDialog; closeJsDialog cancels it if that dialog
     * is still on screen.
     */
    JsResult mJsResult;
    AlertDialog mWebviewDialog = null;
    /**
     * Stored when a custom view is shown and told the view is hidden in onHideCustomView.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Shared overlay for the loading and error layouts; each show clears it first, so it holds at
     * most one inflated layout.
     */
    protected FrameLayout mask;
    /**
     * Non-null exactly while a full-screen custom view is displayed in customViewContainer.
     */
    private View mCustomView;
    private FrameLayout customViewContainer;

    private WebViewContentFetcher webViewContentFetcher;
    protected SlidingConflictWebView webView;

    private RelativeLayout bottomLayout = null;
    private ImageView refreshImageView = null;
    private ImageView beforeImageView = null;
    private ImageView nextImageView = null;
    private WebChromeClient wcc;
    /**
     * Url handed over by the page's login call; it is loaded again once LoginActivity returns
     * RESULT_OK.
     */
    private String redirectUrl = null;

    /**
     * Y position that each swipe is measured from; it resets after every show or hide so the next
     * toggle needs a fresh 40-pixel move.
     */
    private float customY = 0;
    /**
     * True while the slide-out animation runs, so no new show or hide can start partway through
     * it.
     */
    private boolean isAnimStarted = false;
    /**
     * Turned on by checkPageStatus once there is back or forward history; until then touches never
     * move the bottom bar.
     */
    private boolean isShowBottomBar = false;
    private JsObject transJS = null;

    private TextView progressTextView;

    /**
     * Latest known favorite state, set by the controller callbacks and pushed to the host activity
     * by setFavoriteView.
     */
    private boolean mIsFavorite;
    private FlowFavoriteController mFlowFavoriteController;
    private BaseFavoriteController.FavoriteCallBack mFavoriteCallBack;

    private PlayVideoHandler mPlayVideoHandler;

    /**
     * The raw JSON string is stored under "json"; putSerializable accepts it because String is
     * Serializable, and onCreate reads it back with getString.
     */
    public static DailyWebFragment newInstance(String data) {
        DailyWebFragment instance = new DailyWebFragment();

        WebFactory.Options options = new WebFactory.Options(null);
        // Asks the web app layer to inject the translation script into pages of this fragment.
        options.hasInjectTransJS = true;

        Bundle args = new Bundle();
        args.putSerializable("json", data);

        instance.setArguments(args);

        WebAppAgent.setOptionToFragment(instance, options);

        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.web_content;
    }

    @Override
    protected void initViews(View rootView) {
        mRootView = rootView;
        webView = (SlidingConflictWebView) rootView.findViewById(R.id.webview);
        mask = (FrameLayout) rootView.findViewById(R.id.mask);
        customViewContainer = (FrameLayout) rootView.findViewById(R.id.view_container);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.lv_bottom);
        refreshImageView = (ImageView) rootView.findViewById(R.id.im_refresh);
        beforeImageView = (ImageView) rootView.findViewById(R.id.im_before);
        nextImageView = (ImageView) rootView.findViewById(R.id.im_next);
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // Both arrows start disabled; checkPageStatus enables them once the page history allows
        // movement.
        beforeImageView.setEnabled(false);
        nextImageView.setEnabled(false);

        setListeners();

        // Cookies are reset before any page loads so the first request carries them.
        DictCookieManager.getInstance().resetCookie(webView);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Either factory may be overridden to return null, in which case the WebView keeps its
        // default client.
        wcc = createWebChromeClient();
        if (wcc != null) {
            webView.setWebChromeClient(wcc);
        }
        WebViewClient wvc = createWebViewClient();
        if (wvc != null) {
            webView.setWebViewClient(wvc);
        }
        webView.setDownloadListener(this);

        // Exposes login and getVersionName to page scripts under this name.
        webView.addJavascriptInterface(new CommonJavascriptInterface(), "YoudaoDictAndroid");

        // applyData needs mRootView and an attached activity, and runs after the clients are set
        // so the first load goes through them.
        applyData();
        webViewContentFetcher = WebViewContentFetcher.createInstance(webView);
        // Swipes show or hide the bottom bar; the listener always returns false so the WebView
        // still receives every touch and scrolls. Example: down at y=300, move to y=350 gives
        // minuY=50, over 40, so a hidden bar slides in and customY becomes 350; moving back to
        // y=300 gives -50 and slides a visible bar out.
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Activity act = getActivity();
                if (act == null) {
                    return false;
                }
                if (!isShowBottomBar) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    customY = event.getY();
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    final float newY = event.getY();
                    float minuY = (newY - customY);
                    if (!isAnimStarted && minuY > 40 && bottomLayout.getVisibility() == View.GONE) {
                        bottomLayout.setVisibility(View.VISIBLE);
                        Animation anim = AnimationUtils.loadAnimation(act,
                                R.anim.push_bottom_in);
                        bottomLayout.startAnimation(anim);
                        customY = event.getY();
                    } else if (!isAnimStarted && minuY < -40 && bottomLayout.getVisibility() == View.VISIBLE) {
                        Animation anim = AnimationUtils.loadAnimation(act,
                                R.anim.push_bottom_out);
                        bottomLayout.startAnimation(anim);

                        anim.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                                isAnimStarted = true;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                isAnimStarted = false;
                                // The bar becomes GONE only when the slide-out ends, so the
                                // animation stays visible until then.
                                bottomLayout.setVisibility(View.GONE);
                            }
                        });

                        customY = event.getY();
                    }
                }
                return false;
            }

        });

        initFavorite();
    }

    /**
     * Builds the favorite controller and one callback object shared by the check, add and delete
     * calls. Each callback drops its result when the fragment is detached. The initial check runs
     * only when jsonData parsed, keyed by the item's id and url.
     */
    private void initFavorite() {
        mFlowFavoriteController = new FlowFavoriteController();
        mFavoriteCallBack = new BaseFavoriteController.FavoriteCallBack() {

            @Override
            public void isFavoriteCallBack(boolean isFavorite, Exception e) {
                if (getActivity() != null) {
                    mIsFavorite = isFavorite;
                    setFavoriteView();
                }
            }

            @Override
            public void getFavoriteList(List<JSONObject> favoriteList, String endTime, Exception e) {

            }

            @Override
            public void addFavoriteCallBack(boolean isSuccess, Exception e) {
                if (getActivity() != null) {
                    // A failure is either an exception or isSuccess false; only a toast is shown
                    // and mIsFavorite keeps its old value.
                    if (e != null || !isSuccess) {
                        Toast.makeText(getActivity(), R.string.add_favorite_fail, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.add_favorite_success, Toast.LENGTH_SHORT).show();
                        mIsFavorite = true;
                        setFavoriteView();
                    }
                }
            }

            @Override
            public void deleteFavoriteCallBack(boolean isSuccess, Exception e) {
                if (getActivity() != null) {
                    if (e != null || !isSuccess) {
                        Toast.makeText(getActivity(), R.string.delete_favorite_fail, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.delete_favorite_success, Toast.LENGTH_SHORT).show();
                        mIsFavorite = false;
                        setFavoriteView();
                    }
                }
            }
        };
        if (jsonData != null) {
            String pid = jsonData.optString("id");
            mFlowFavoriteController.checkIsFavorite(mFavoriteCallBack, pid, url);
        }
    }

    /**
     * Toggles the favorite: the argument is the current state, so false adds the item and true
     * removes it. Nothing happens without jsonData, and the new state arrives later through
     * mFavoriteCallBack.
     */
    public void save(boolean isFavorite) {
        if (jsonData != null) {
            String pid = jsonData.optString("id");
            if (!isFavorite) {
                mFlowFavoriteController.addFavorite(mFavoriteCallBack, pid, url);
            } else {
                mFlowFavoriteController.deleteFavorite(mFavoriteCallBack, pid, url);
            }
        }
    }

    /**
     * Only the page the user can see pushes its state, and only when hosted by
     * DailyInfoPagerActivity, so hidden pager pages cannot overwrite the visible page's favorite
     * icon; setUserVisibleHint calls this again when a page becomes visible.
     */
    private void setFavoriteView() {
        Activity act = getActivity();
        if (this.getUserVisibleHint() && act instanceof DailyInfoPagerActivity) {
            ((com.youdao.dict.activity.DailyInfoPagerActivity) act).setIsFavorite(mIsFavorite);
        }
    }

    /**
     * The bridge target holds this fragment only weakly; see JsApi.
     */
    @Override
    protected Object getTarget() {
        return new JsApi(this);
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    /**
     * Invalid JSON is swallowed, leaving jsonData and url null; applyData then loads "".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json = null;
        if (this.getArguments() != null) {
            json = this.getArguments().getString("json");
        }
        if (json != null) {
            try {
                jsonData = new JSONObject(json);
                url = jsonData.optString("url");
            } catch (JSONException e) {
            }
        }
    }

    private void setListeners() {
        refreshImageView.setOnClickListener(this);
        beforeImageView.setOnClickListener(this);
        nextImageView.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        WebViewUtil.onResume(webView);
    }

    /**
     * Becoming visible refreshes the host's favorite icon and resumes analytics. Becoming hidden
     * reports a pause with the item's style, id, title, keywords, channel and media. optLong gives
     * 0 when channelId is missing, and the keywords array is flattened by Stats.getMultiValue.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            setFavoriteView();
            DictAnalytics.onResume(this);
        } else if (jsonData != null) {
            JSONObject args = new JSONObject();
            try {
                args.put("style", jsonData.optString("style"));
                args.put("infoId", jsonData.optString("id"));
                args.put("title", jsonData.optString("title"));
                args.put("keywords", Stats.getMultiValue("keyword", jsonData.optJSONArray("keywords")));
                args.put("channel", jsonData.optLong("channelId"));
                args.put("media", jsonData.optString("media"));
            } catch (JSONException e) {
            }
            DictAnalytics.onPause(this, args);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful login, cookies are reset before reloading redirectUrl so the page
        // sees the new session.
        if (requestCode == LOGIN_REQUEST && resultCode == Activity.RESULT_OK) {
            if (!TextUtils.isEmpty(redirectUrl)) {
                DictCookieManager.getInstance().resetCookie(webView);
                webView.loadUrl(redirectUrl);
            }
        } else if (requestCode == 1008 && resultCode == Activity.RESULT_OK) {
            ShareType.Collector collector = (ShareType.Collector) data.getExtras().getSerializable("share_type");
            for (String name : collector.getNames()) {
                if (jsonData != null) {
                    String pid = jsonData.optString("id");
                    String style = jsonData.optString("style");
                    Stats.doSwShareStatistics(getOriginalUrl(), name, "top", pid, style);
                }
            }
        }
    }

    /**
     * Fetching the page HTML is asynchronous; the note is built in the callback.
     */
    public void saveToNote() {
        webViewContentFetcher.fetchWebViewContent(new WebViewContentFetcher.IOnContentFetchedCallBack() {

            @Override
            public void onContentFetched(String htmlContent) {
                shareToYnote(htmlContent);
            }
        });
    }

    public void onPause() {
        super.onPause();
        // Closes any full-screen video first so it does not stay up while the fragment is paused.
        if (wcc != null) {
            wcc.onHideCustomView();
        }
        WebViewUtil.onPause(webView);
    }

    public void onDestroy() {
        // The dialog is closed before the WebView is destroyed so a pending alert result is
        // cancelled rather than left waiting.
        closeJsDialog();
        super.onDestroy();
        WebViewUtil.destroy(getActivity(), getWebView());
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    public JSONObject getData() {
        return jsonData;
    }

    /**
     * Strips the HTML down to the article, then titles the note as type, space, title, so type
     * "news" and title "Hello" give "news Hello"; the notebook is named after the type. Without
     * jsonData the title is empty and style stays null. The last argument is true only when style
     * equals "article".
     */
    public void shareToYnote(String htmlContent) {
        Activity act = getActivity();
        if (act == null) {
            return;
        }
        YNoteContent ynContent = new YNoteContent();
        String content = YNoteContentCreator.stripArticle(htmlContent);
        YNoteHtmlTextContent textContent = new YNoteHtmlTextContent(content);
        ynContent.addObject(textContent);
        StringBuilder titleBuilder = new StringBuilder();
        String style = null;
        if (jsonData != null) {
            titleBuilder.append(jsonData.optString("type"));
            titleBuilder.append(" ");
            titleBuilder.append(jsonData.optString("title"));
            ynContent.setNoteBook(jsonData.optString("type"));
            style = jsonData.optString("style");
        }
        ynContent.setTitle(titleBuilder.toString());
        getYNoteShareClient().shareToYNote(ynContent, style, TextUtils.equals("article", style));
    }

    /**
     * Back presses unwind the full-screen view first, then page history. Only when neither applies
     * is the audio stopped and false returned so the host handles the press.
     */
    public boolean onBackPressed() {
        boolean consumed = true;
        if (inCustomView()) {
            hideCustomView();
        } else if (webView.canGoBack()) {
            goBack();
        } else {
            stopAudio();
            consumed = false;
        }
        return consumed;
    }

    private YNoteShareClient mYNoteShareClient;

    /**
     * Created lazily on first use, with the WebView's context.
     */
    public YNoteShareClient getYNoteShareClient() {
        if (mYNoteShareClient == null) {
            mYNoteShareClient = YNoteShareClient.create(webView.getContext(), YNoteShareClient.DICT_USER_CODE);
        }
        return mYNoteShareClient;
    }

    public void stopAudio() {
        // Stops playing media by loading a blank page over the current one.
        WebViewUtil.loadBlank(webView);
    }

    private void applyData() {
        Activity act = getActivity();
        // Does nothing until the views exist and the fragment is attached.
        if (mRootView == null || act == null) {
            return;
        }

        // Load URL.
        if (url == null || url.length() == 0) {
            url = "";
        } else if (!url.contains("&tag=external") && !url.contains("?tag=external")
                && !url.startsWith("http://") && !url.startsWith("https://")) {
        }

        // A new bridge object is created and registered as "dict" on every call.
        transJS = new JsObject(act.getApplicationContext(), webView);
        webView.addJavascriptInterface(transJS, "dict");

        webView.loadUrl(url);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    protected WebChromeClient createWebChromeClient() {
        return new MyWebChromeClient();
    }

    protected WebViewClient createWebViewClient() {
        return new MyWebViewClient();
    }

    /**
     * Keeps the base settings, then turns on JavaScript and DOM storage, turns off zoom, and fits
     * pages to the width with a wide viewport in overview mode. Form data and passwords are not
     * saved.
     */
    protected void setWebSettings(WebView webView) {
        super.setWebSettings(webView);

        if (webView != null) {
            WebSettings s = webView.getSettings();
            s.setCacheMode(WebSettings.LOAD_DEFAULT);
            s.setBuiltInZoomControls(false);
            s.setSaveFormData(false);
            s.setSavePassword(false);
            s.setJavaScriptEnabled(true);
            s.setSupportZoom(false);
            s.setUseWideViewPort(true);
            s.setLoadWithOverviewMode(true);
            s.setDomStorageEnabled(true);
        }
    }

    public class MyWebChromeClient extends WebChromeClient {

        private View mVideoProgressView;

        /**
         * Returning true tells the WebView the alert is handled here; the page waits until the
         * dialog confirms or cancels result.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            showJsDialog(message, result);
            return true;
        }

        /**
         * The orientation request is ignored; both overloads share one path.
         */
        public void onShowCustomView(android.view.View view,
                                     int requestedOrientation,
                                     android.webkit.WebChromeClient.CustomViewCallback callback) {
            onShowCustomView(view, callback);
        }

        public void onShowCustomView(android.view.View view,
                                     android.webkit.WebChromeClient.CustomViewCallback callback) {
            // Only one custom view can be shown; a second request is declined at once through its
            // own callback.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
            } else {
                mCustomView = view;
                webView.setVisibility(View.GONE);
                customViewContainer.setVisibility(View.VISIBLE);
                customViewContainer.addView(view);
                customViewCallback = callback;
            }
        }

        /**
         * Inflated once and reused for later requests; null while the fragment is detached.
         */
        public View getVideoLoadingProgressView() {
            Activity act = getActivity();
            if (act == null) return null;

            if (mVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(act);
                mVideoProgressView = inflater.inflate(R.layout.video_progress, null);
            }
            return mVideoProgressView;
        }

        /**
         * Restores the WebView, removes the custom view and tells the page it closed; it does
         * nothing when no custom view is shown, so onPause can call it freely.
         */
        public void onHideCustomView() {
            super.onHideCustomView();
            if (mCustomView != null) {
                webView.setVisibility(View.VISIBLE);
                customViewContainer.setVisibility(View.GONE);
                mCustomView.setVisibility(View.GONE);
                customViewContainer.removeView(mCustomView);
                customViewCallback.onCustomViewHidden();
                mCustomView = null;
            }
        }
    }

    public boolean inCustomView() {
        return (mCustomView != null);
    }

    public void hideCustomView() {
        // Uses the chrome client created in onViewCreated, so it needs onViewCreated to have run.
        wcc.onHideCustomView();
    }

    public class MyWebViewClient extends DictBaseWebViewClient {

        /**
         * Uptime when the current load started, used for the load-time statistic.
         */
        private long startMillis = 0;
        /**
         * Uptime of the last load error; a finish event within 200 ms of it is ignored.
         */
        private long errorMillis = 0;
        /**
         * Url of a page that has started but not finished; it is cleared in onPageFinished and on
         * retry.
         */
        String trickyUrl;
        /**
         * Last url given the browser script, so pages starting with it are not injected twice.
         */
        String lastUrl;
        boolean isError = false;
        /**
         * False from page start to page finish; shouldOverrideUrlLoading uses it to choose how
         * links are routed.
         */
        private boolean mOnPageFinished;

        /**
         * Resets the flags, refreshes the navigation bar, then shows either the spinner or the
         * error page. If the same url starts again before any finish cleared trickyUrl, the error
         * page is shown instead. Example: A starts and trickyUrl=A; if A starts again before
         * finishing, showError runs.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mOnPageFinished = false;
            isError = false;
            super.onPageStarted(view, url, favicon);
            checkPageStatus();
            if (url.equals(trickyUrl)) {
                showError();
            } else if (!isError) {
                showProgress(-1);
            }
            trickyUrl = url;

            startMillis = SystemClock.uptimeMillis();
            mVisibilityChangeUtil.onPageStarted();
        }

        /**
         * History can change without a new page start, so the bar is refreshed here too.
         */
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            checkPageStatus();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        /**
         * Marks the page finished and hides the overlays unless a recent error must stay on
         * screen. Example: an error at uptime 1000 and a finish at 1150 give ms=150, so it returns
         * and the error page remains. It then optionally injects scripts, records the load time
         * and tells the listener.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            mOnPageFinished = true;
            super.onPageFinished(view, url);

            Activity act = getActivity();
            if (act == null) return;

            long ms = SystemClock.uptimeMillis() - errorMillis;
            if (ms > 0 && ms < 200) {
                return;
            }

            if (isError) {
                return;
            }

            trickyUrl = null;
            hideProgress();
            hideError();
            webView.setVisibility(View.VISIBLE);

            // The browser script is injected when the url or the launching intent asks for
            // trans_js, and only when the url does not start with the last injected url.
            if (url.contains("&trans_js=true") || url.contains("?trans_js=true")
                    || act.getIntent().getBooleanExtra("trans_js", false)) {
                if (lastUrl == null || !url.startsWith(lastUrl)) {
                    lastUrl = url;
                    Utils.loadBrowserJS(webView);
                }
            }
            // For items whose style starts with "adv", on pages whose url lacks the checked host
            // string, a script tag is appended to the page body carrying the common client info in
            // its "extends" attribute.
            if (!url.contains("dict.example")) {
                String style = jsonData.optString("style");
                if (style != null && style.startsWith("adv")) {
                    // 创建script 标签
                    String javascript = "var yd_advscript = document.createElement(\"script\");"
                            + "yd_advscript.id = \"yd_r_f_t_m_s\";"
                            + "yd_advscript.charset = \"utf-8\";"
                            + "yd_advscript.setAttribute(\"extends\", \"" + Env.agent().getCommonInfoWithoutAnd() + "\");"
                            + "yd_advscript.src = \"https://zx.dict.example/zx/js/yd.fm.js\";"
                            + "yd_advscript.async = true;"
                            + "yd_advscript.type = \"text/javascript\";"
                            + "document.body.appendChild(yd_advscript);";
                    // 这里需要考虑4.4.2版本以下是 没有 evaluateJavascript 的
                    try {
                        // evaluateJavascript exists only from API 19; older versions, and any
                        // failure of it, fall back to a javascript: url.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript(javascript, new ValueCallback<String>() {

                                @Override
                                public void onReceiveValue(String value) {
                                }
                            });
                        } else {
                            webView.loadUrl("javascript:" + javascript);
                        }
                    } catch (Exception e) {
                        webView.loadUrl("javascript:" + javascript);
                    }
                }
            }

            // Load time is measured from the matching onPageStarted.
            long ts = SystemClock.uptimeMillis() - startMillis;
            Stats.doWebStatistics(url, ts);
            mVisibilityChangeUtil.onPageFinished(getUserVisibleHint());

            notifyOnPageFinished(view, url);
        }

        /**
         * Records the error time so a finish event that arrives right after cannot hide the error
         * page.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            errorMillis = SystemClock.uptimeMillis();
            hideProgress();
            showError();
        }

        /**
         * Returns true when the url is handled here and the WebView must not load it. Before the
         * current page finishes, app-scheme urls are opened by UrlUtils and other urls go to the
         * base client. After it finishes, clicks go through the simple interceptor tagged
         * "from_infoline", and only UNHANDLED results reach the base client.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            final boolean handled;

            if (!mOnPageFinished) {
                if (!UrlUtils.openAppSchemaUrl(view.getContext(), url)) {
                    handled = super.shouldOverrideUrlLoading(view, url);
                } else {
                    handled = true;
                }
            } else {
                Interceptor.Type type = DictIntercepters.get(DictIntercepters.TYPE.SIMPLE).
                        intercept(view, url, "from_infoline");
                if (type == Interceptor.Type.UNHANDLED) {
                    handled = super.shouldOverrideUrlLoading(view, url);
                } else {
                    handled = true;
                }
            }
            return handled;
        }

        /**
         * Hides the WebView and fills the mask with the error layout. Retry hides the mask, clears
         * the flags and reloads; clearing trickyUrl keeps the reload's page start from being
         * treated as a repeat.
         */
        protected void showError() {
            Activity act = getActivity();
            if (act == null) return;

            isError = true;
            webView.setVisibility(View.INVISIBLE);
            mask.removeAllViews();
            LayoutInflater inflater = act.getLayoutInflater();
            inflater.inflate(R.layout.error_item, mask, true);
            View btnRetry = mask.findViewById(R.id.btn_retry);
            btnRetry.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    mask.setVisibility(View.GONE);
                    isError = false;
                    webView.reload();
                    trickyUrl = null;
                }
            });
            mask.setVisibility(View.VISIBLE);
        }

        protected void hideError() {
            isError = false;
            if (mask != null) {
                mask.setVisibility(View.INVISIBLE);
                mask.removeAllViews();
            }
        }
    }

    /**
     * Replaces whatever the mask holds with the loading layout and shows it; the percent argument
     * is not read.
     */
    protected void showProgress(int percent) {
        Activity act = getActivity();
        if (act != null) {
            mask.removeAllViews();
            LayoutInflater inflater = act.getLayoutInflater();
            inflater.inflate(R.layout.loading_item, mask, true);
            mask.setVisibility(View.VISIBLE);
        }
    }

    protected void hideProgress() {
        if (mask != null) {
            mask.setVisibility(View.INVISIBLE);
            mask.removeAllViews();
        }
    }

    /**
     * Acts only once there is history. It then shows the bar, lets swipes toggle it, and enables
     * each arrow by whether that direction is possible. With no history the bar and arrows are
     * left as they are.
     */
    private void checkPageStatus() {
        if (webView.canGoForward() || webView.canGoBack()) {
            isShowBottomBar = true;
            bottomLayout.setVisibility(View.VISIBLE);
            if (webView.canGoForward()) {
                nextImageView.setEnabled(true);
            } else {
                nextImageView.setEnabled(false);
            }
            if (webView.canGoBack()) {
                beforeImageView.setEnabled(true);
            } else {
                beforeImageView.setEnabled(false);
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the page is released only by OK, which confirms. Any
     * earlier dialog is closed first, which cancels its result. Errors from show are swallowed.
     */
    private void showJsDialog(final String message, final JsResult result) {
        Activity act = getActivity();
        if (act == null) return;

        mJsResult = result;
        AlertDialog.Builder builder = new AlertDialog.Builder(act)
                .setTitle(R.string.notice)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setCancelable(false);
        closeJsDialog();
        mWebviewDialog = builder.create();
        try {
            mWebviewDialog.show();
        } catch (Throwable e) {
        }
    }

    /**
     * Downloads are handed to whatever activity views the url. If starting it throws, a toast
     * shows the link-error text followed by the url, unless the fragment is detached.
     */
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            Activity act = getActivity();
            if (act == null) return;
            Toast.makeText(act, this.getString(R.string.link_error) + url,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancels the pending result only while its dialog is still showing; an alert already
     * confirmed through OK has had its dialog dismissed, so it is not cancelled again.
     */
    private void closeJsDialog() {
        if (mWebviewDialog != null && mWebviewDialog.isShowing()) {
            mWebviewDialog.dismiss();
            if (mJsResult != null) {
                mJsResult.cancel();
            }
        }
    }

    /**
     * This class provides Javascript API
     */
    private class JsObject extends TransJsInterface {

        /**
         * The context and WebView are held through weak references, so the bridge does not keep
         * either alive.
         */
        public JsObject(Context context, WebView webView) {
            super(webView);
            mContext = new WeakReference<Context>(context);
            mWebView = new WeakReference<WebView>(webView);
        }

        /**
         * Called from page script; it forwards to Util.share only while the fragment is attached.
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void share(String type, String imageUrl, String shareLink, String
                desc, String title) {
            Activity act = getActivity();
            if (act != null) {
                Util.share(act, type, imageUrl, shareLink, desc, title);
            }
        }

    }

    /**
     * Supplies the handler for page bridge messages; its share override only calls the base
     * behaviour.
     */
    @Override
    protected DictYDKHandler getHandlerCallback() {
        return new DictYDKHandler(this, mYdkManager) {

            @Override
            public void share(Message msgFormJS, ShareInfo shareInfo) {
                super.share(msgFormJS, shareInfo);
            }
        };
    }

    /**
     * Prefers share data that the page supplied through the handler. Otherwise it builds it from
     * jsonData: the title falls back to the WebView's title when empty, the summary is the
     * description, the first "image" entry is the picture, and the type is empty. In both cases a
     * "sw_share_top" statistic is sent afterwards.
     */
    public void requestShare() {
        ShareInfo shareInfo = mDictYdkHandler.getShareData();
        if (shareInfo != null) {
            String link = shareInfo.getLink();
            String title = shareInfo.getTitle();
            String desc = shareInfo.getDesc();
            String imgUrl = shareInfo.getImgUrl();
            String type = shareInfo.getType();
            ShareActivity.startActivityForResult(this, link, title, desc, imgUrl, type);
        } else {
            String title = jsonData.optString("title");
            String content = jsonData.optString("summary");
            if (TextUtils.isEmpty(title)) {
                title = webView.getTitle();
            }
            String imgUrl = "";
            JSONArray jsonArray = jsonData.optJSONArray("image");
            if (jsonArray != null) {
                imgUrl = jsonArray.optString(0);
            }
            String source = "";

            ShareActivity.startActivityForResult(this, url, title, content, imgUrl, source);
        }
        Stats.doStatistics(new Stats.Builder().put("action", "sw_share_top").build());
    }

    /**
     * Static, with a weak reference, so the bridge cannot keep the fragment alive. playVideo
     * returns the handler from setPlayVideoHandler, or null when it was never set or the fragment
     * is gone.
     */
    private static class JsApi {

        private WeakReference<DailyWebFragment> mFragmentRef;

        public JsApi(DailyWebFragment fragment) {
            mFragmentRef = new WeakReference<DailyWebFragment>(fragment);
        }

        @JsBridgeInterface
        public BaseJsHandler playVideo() {
            DailyWebFragment fragment = mFragmentRef.get();
            return fragment != null ? fragment.mPlayVideoHandler : null;
        }
    }

    private void refreshPage() {
        webView.reload();
    }

    /**
     * After moving back, the back arrow is disabled at the start of history and the forward arrow
     * enabled when forward is possible.
     */
    private void goBack() {
        webView.goBack();
        if (!webView.canGoBack()) {
            beforeImageView.setEnabled(false);
        }
        if (webView.canGoForward()) {
            nextImageView.setEnabled(true);
        }
    }

    /**
     * Mirror of goBack: the forward arrow is disabled at the end of history and the back arrow
     * enabled when back is possible.
     */
    private void goForward() {
        webView.goForward();
        if (!webView.canGoForward()) {
            nextImageView.setEnabled(false);
        }
        if (webView.canGoBack()) {
            beforeImageView.setEnabled(true);
        }
    }

    /**
     * Dispatches taps from the three bottom-bar buttons registered in setListeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_refresh: // 刷新
                refreshPage();
                break;
            case R.id.im_before:
                goBack();
                break;
            case R.id.im_next:
                goForward();
                break;
            default:
                break;
        }
    }

    /**
     * Registered as "YoudaoDictAndroid" in onViewCreated. login remembers the url to return to and
     * opens LoginActivity for a result; getVersionName returns the app version string.
     */
    class CommonJavascriptInterface {
        @JavascriptInterface
        public void login(String url) {
            Activity act = getActivity();
            if (act != null) {
                Intent intent = new Intent(act, LoginActivity.class);
                redirectUrl = url;
                startActivityForResult(intent, LOGIN_REQUEST);
            }
        }

        @JavascriptInterface
        public String getVersionName() {
            return Env.agent().version();
        }
    }

    private void showAddressDialog() {
        Activity act = getActivity();
        if (act == null) return;
        final EditText url = new EditText(act);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(act);
        alertDialog.setView(url);
        alertDialog.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        webView.loadUrl("http://" + url.getText().toString());
                    }
                });
        alertDialog.setNegativeButton(R.string.dialog_cancel, null);
        alertDialog.show();
    }

    /**
     * Null without jsonData, and "" when the item has no id.
     */
    public String getPid() {
        return jsonData != null ? jsonData.optString("id") : null;
    }

    public String getStyle() {
        return jsonData != null ? jsonData.optString("style") : null;
    }

    public String getOriginalUrl() {
        return url != null ? url : null;
    }

    public void setPlayVideoHandler(PlayVideoHandler handler) {
        mPlayVideoHandler = handler;
    }

    public void setOnPageFinishedListener(OnPageFinishedListener listener) {
        mOnPageFinishedListener = listener;
    }

    /**
     * Tells the listener registered through setOnPageFinishedListener, if one is set, after each
     * finish that was not suppressed by an error.
     */
    private void notifyOnPageFinished(WebView view, String url) {
        if (mOnPageFinishedListener != null) {
            mOnPageFinishedListener.onPageFinished(view, url);
        }
    }
}

/*
 * Shows one web page in a WebView, launched by an Intent that carries the URL, a title, an
 * optional article JSON and flags for ads, toolbar and result. onViewCreated reads that Intent,
 * sends external or non-http URLs out of the app, installs the clients and the "dict" JavaScript
 * bridge, then loads the page. MyWebViewClient drives a shared mask overlay (loading spinner,
 * error view with retry) and, through checkPageStatus, a back/forward/refresh bar that appears
 * once history exists. MyWebChromeClient swaps the WebView for full-screen custom views, and
 * mCustomView records that state for back presses and onStop. Sharing takes its data from, in
 * order, YDK or JavaScript share info, the article JSON, then the page currently shown.
 */
package com.youdao.dict.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.common.Utils;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.YDDict;
import com.youdao.dict.ad.InjectBottomAd;
import com.youdao.dict.common.HttpBase;
import com.youdao.dict.common.utils.HomeDatabaseStore;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.env.Env;
import com.youdao.dict.statistics.Stats;
import com.youdao.jssdk.model.ShareInfo;
import com.youdao.luna.sslerrormanagerlib.SslManager;
import com.youdao.mdict.push.msg.PushMessageFactory;
import com.youdao.mdict.share.ShareActivity;
import com.youdao.mdict.share.ShareType;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.mdict.tools.WebViewUtil;
import com.youdao.mdict.webapp.BaseWebAppActivity;
import com.youdao.mdict.webapp.intercept.DictIntercepters;
import com.youdao.mdict.webapp.intercept.Interceptor;
import com.youdao.mdict.ydk.DictYDKWebViewClient;
import com.youdao.sdk.common.YouDaoWebChromeClient;
import com.youdao.sdk.common.YouDaoWebViewClient;

import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class YDWebActivity extends BaseWebAppActivity implements DownloadListener,
        View.OnClickListener {
    protected WebView webView;
    protected FrameLayout mask, customViewContainer;
    protected View mCustomView;
    protected String mTypeName;
    private WebChromeClient wcc;
    private String url;
    protected WebChromeClient.CustomViewCallback customViewCallback;
    TextView progressTextView;

    private RelativeLayout bottomLayout = null;
    private ImageView refreshImageView = null;
    private ImageView beforeImageView = null;
    private ImageView nextImageView = null;

    /**
     * Y coordinate of the last touch that started or completed a bar toggle; drag distances are
     * measured from it.
     */
    private float customY = 0;
    /**
     * True only while the hide animation of the bottom bar runs, so further drags cannot start
     * another toggle mid-animation.
     */
    private boolean isAnimStarted = false;
    /**
     * Set by checkPageStatus once the WebView has back or forward history; drag gestures toggle
     * the bar only after that, and no shown code resets it.
     */
    private boolean isShowBottomBar = false;
    private boolean fromInfoline;

    protected JSONObject article;
    /**
     * Item id from the "id" extra; -1 means no id, which turns off the reading-time report in
     * onPause.
     */
    private long enterId = -1;
    /**
     * Holds the resume timestamp, then onPause overwrites it with the elapsed milliseconds.
     */
    private long pageStartTime;
    private boolean noBottomAd = false;
    private boolean isNeedSetResult = false;

    @Override
    protected boolean showBottomAd() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Must be read here, before layout inflation, because it chooses between the plain layout
        // and the InjectBottomAd wrapper; the resume, pause and destroy hooks check the same flag.
        noBottomAd = getIntent().getBooleanExtra("no_bottom_ad", false);

        if (noBottomAd) {
            super.setContentView(layoutResID);
        } else {
            InjectBottomAd.setContentView(layoutResID, this);
        }
    }

    @Override
    protected void setupToolbar(Toolbar toolbar) {
        super.setupToolbar(toolbar);
        View navigateView = getToolbar().findViewById(R.id.toolbar_navigation);
        if (navigateView != null) {
            navigateView.setOnClickListener(this);
        }

        View shareView = getToolbar().findViewById(R.id.share);
        if (shareView != null) {
            shareView.setOnClickListener(this);
        }
    }

    @Override
    protected void initViews() {
        webView = (WebView) findViewById(R.id.webview);
        mask = (FrameLayout) findViewById(R.id.mask);
        customViewContainer = (FrameLayout) findViewById(R.id.view_container);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        wcc = createWebChromeClient();
        bottomLayout = (RelativeLayout) findViewById(R.id.lv_bottom);
        refreshImageView = (ImageView) findViewById(R.id.im_refresh);
        beforeImageView = (ImageView) findViewById(R.id.im_before);
        beforeImageView.setEnabled(false);
        nextImageView = (ImageView) findViewById(R.id.im_next);
        nextImageView.setEnabled(false);
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        DictApplication.getInstance().setAdPositoin(6);
        DictActivityManager.getInstance().onCreate(this);
        Intent intent = this.getIntent();
        // Defaults to true, so the action bar is hidden only when a caller explicitly passes
        // false.
        boolean hasActionBar = intent.getBooleanExtra("has_actionbar", true);
        if (!hasActionBar) {
            getSupportActionBar().hide();
        }

        nextImageView.setEnabled(false);
        setListeners();

        if (wcc != null) {
            webView.setWebChromeClient(wcc);
        }

        WebViewClient wvc = createWebViewClient();
        if (wvc != null) {
            webView.setWebViewClient(wvc);
        }

        webView.setDownloadListener(this);
        fromInfoline = intent.getBooleanExtra("fromInfoline", false);

        url = null;
        // A data URI wins: the URL comes from its "url" query parameter and the typeName and id
        // extras are not read, so mTypeName falls back to the app name and enterId stays -1.
        if (intent.getData() != null)
            url = intent.getData().getQueryParameter("url");
        else {
            url = intent.getStringExtra("url");
            mTypeName = intent.getStringExtra("typeName");
            enterId = getIntent().getLongExtra("id", -1);
        }
        if (TextUtils.isEmpty(mTypeName)) {
            mTypeName = getString(R.string.app_name);
        }
        setTitle(mTypeName);

        // With no usable URL the activity closes at once, before any JavaScript bridge or touch
        // listener is installed.
        if (url == null || url.length() == 0) {
            finish();
            return;
        } else {
            // 过滤打开外部浏览器的URL
            if (url.contains("&tag=external") ||
                    url.contains("?tag=external") ||
                    (!url.startsWith("http://") && !url.startsWith("https://"))) {
                Util.openExternalUrl(this, url);
                finish();
                return;
            }
        }

        // Registered before loadUrl so the first page can already call
        // window.dict.queryWordsWithPosition and window.dict.share.
        webView.addJavascriptInterface(new JsObject(), "dict");
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isShowBottomBar) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        customY = event.getY();
                    }
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // Positive when the finger has moved down the screen since customY. With
                        // customY 300 and a move to 345, minuY is 45, above 40, so a hidden bar
                        // slides in and customY becomes 345; a later move to 300 gives -45 and
                        // hides it again.
                        float minuY = event.getY() - customY;
                        // 向上移动
                        if (!isAnimStarted && minuY > 40 && bottomLayout.getVisibility() == View.GONE) {
                            bottomLayout.setVisibility(View.VISIBLE);
                            Animation upAnimation = AnimationUtils.loadAnimation(YDWebActivity.this, R.anim.push_bottom_in);
                            bottomLayout.startAnimation(upAnimation);
                            // Resetting the anchor makes every toggle require a fresh 40 px drag,
                            // which stops the bar from flickering on small jitters.
                            customY = event.getY();
                        } else if (!isAnimStarted && minuY < -40 && bottomLayout.getVisibility() == View.VISIBLE) {
                            // 向下移动
                            Animation downAnimation = AnimationUtils.loadAnimation(YDWebActivity.this, R.anim.push_bottom_out);
                            bottomLayout.startAnimation(downAnimation);
                            downAnimation.setAnimationListener(new Animation.AnimationListener() {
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
                                    bottomLayout.setVisibility(View.GONE);
                                }
                            });
                            customY = event.getY();
                        }
                    }
                }
                // Returns false so the WebView still receives every event and scrolls normally;
                // the listener only watches the gesture.
                return false;
            }
        });

        String pushType = intent.getStringExtra("push_type");
        String pushFrom = intent.getStringExtra(PushMessageFactory.PushMessage.PUSH_FROM);
        String abtest = intent.getStringExtra("abtest");
        String infoId = intent.getStringExtra("infoId");
        // Push statistics and the content refresh happen only for launches that carry a push_type;
        // the refresh additionally needs an infoId.
        if (!TextUtils.isEmpty(pushType)) {
            Stats.doPushEventStatistics("push", pushType + "_click", null, url, abtest, infoId, pushFrom);
            Stats.doSwPageViewStatistics(url, "push", infoId, null, null, 0);
            if (!TextUtils.isEmpty(infoId)) {
                new UpdateContentTask().execute(infoId);
            }
        }
        try {
            // A missing or malformed "article" extra throws inside the constructor and is
            // swallowed, so article stays null and sharing falls back to the page URL.
            article = new JSONObject(getIntent().getStringExtra("article"));
        } catch (Exception e) {
        }
        webView.loadUrl(url);

        // Read after loading; finish() checks it to return RESULT_OK, as set by the
        // goToYDWebActivity variant that takes a request code.
        isNeedSetResult = intent.getBooleanExtra("need_set_result", false);
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    protected Object getTarget() {
        return null;
    }

    private void setListeners() {
        refreshImageView.setOnClickListener(this);
        beforeImageView.setOnClickListener(this);
        nextImageView.setOnClickListener(this);
    }

    protected WebChromeClient createWebChromeClient() {
        return new MyWebChromeClient();
    }

    protected WebViewClient createWebViewClient() {
        return new MyWebViewClient();
    }

    @Override
    protected void onResume() {
        pageStartTime = System.currentTimeMillis();
        if (!noBottomAd) {
            InjectBottomAd.refreshBottomAD(this);
        }
        super.onResume();
        WebViewUtil.onResume(webView);
    }

    @Override
    protected void onPause() {
        //资讯专题浏览时长
        if (enterId != -1) {
            // Converts the stored resume time into a duration. Resumed at 10,000 ms and paused at
            // 25,000 ms, it reports 15,000 ms against the item id, and onResume starts a fresh
            // interval.
            pageStartTime = System.currentTimeMillis() - pageStartTime;
            Stats.doTimingStatistics("read_infoline_duration", pageStartTime, String.valueOf(enterId), null);
        }
        if (!noBottomAd) {
            InjectBottomAd.cacheAD(this);
        }
        super.onPause();

        WebViewUtil.onPause(webView);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (inCustomView()) {
            hideCustomView();
        }
    }

    @Override
    protected void onDestroy() {
        // Swaps in plain YouDao clients before teardown so late WebView callbacks no longer reach
        // the inner clients, which touch this activity's mask, bar and fields.
        webView.setWebViewClient(new YouDaoWebViewClient());
        webView.setWebChromeClient(new YouDaoWebChromeClient());

        DictActivityManager.getInstance().onDestroy(this);
        if (!noBottomAd) {
            InjectBottomAd.destroy(this);
        }
        super.onDestroy();

        WebViewUtil.destroy(this, getWebView());
    }

    @Override
    public void onBackPressed() {
        if (inCustomView()) {
            hideCustomView();
        } else {
            // History is walked back only while the WebView is not on the launch URL; once it
            // returns to that URL, back closes the activity even if older history exists.
            if (mCustomView == null && webView.canGoBack() && !url.equals(webView.getUrl())) {
                webView.goBack();
            } else {
                // Loads a blank page before leaving so media in the page stops playing.
                onLoadBlank();
                super.onBackPressed();
            }
        }
    }

    //回退键处理 保证视频声音被关掉
    private void onLoadBlank() {
        webView.loadUrl("about:blank");
    }

    private ShareInfo mShareInfo;

    /**
     * The YDK handler's share data replaces any earlier share info, including data set from
     * JavaScript; if it is null, share() falls through to the article or page URL.
     */
    public void requestShare() {
        mShareInfo = mDictYdkHandler.getShareData();
        share();
    }

    /**
     * Chooses the share payload by priority: explicit ShareInfo, then the article JSON (url,
     * title, summary, first image or ""), then the WebView's current address and title.
     */
    private void share() {
        if (mShareInfo != null) {
            ShareActivity.startActivityForResult(this,
                    mShareInfo.getLink(),
                    mShareInfo.getTitle(),
                    mShareInfo.getDesc(),
                    mShareInfo.getImgUrl(),
                    mShareInfo.getType());
        } else if (article != null) {
            JSONArray imageUrls = article.optJSONArray("image");
            String s = "";
            if (imageUrls != null) {
                s = imageUrls.optString(0);
            }
            String link = article.optString("url");
            String title = article.optString("title");
            String summary = article.optString("summary");
            ShareActivity.startActivityForResult(this, link, title, summary, s, "");
        } else if(!TextUtils.isEmpty(url)){
            // Both arms of the ternary produce the WebView's current URL, so the link shared is
            // whatever page is showing now, not necessarily the launch URL.
            ShareActivity.startActivity(this, TextUtils.equals(url, getWebView().getUrl()) ? url : getWebView().getUrl(),
                    webView.getTitle(), null, null, "");

            Stats.doStatistics(new Stats.Builder().put("action", "sw_share_top").build());
        }
        // Either share of an article is counted with its id, style and link.
        if (article != null) {
            Stats.doStatistics(new Stats.Builder()
                    .put("action", "sw_share_top")
                    .put("infoid", article.optString("id"))
                    .put("style", article.optString("style"))
                    .put("url", article.optString("url"))
                    .build());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only share results with request code 1008 and RESULT_OK are counted; each channel name
        // in the returned Collector yields one statistics event, and only when an article is
        // present.
        if (requestCode == 1008 && resultCode == RESULT_OK) {
            ShareType.Collector shareType = (ShareType.Collector) data.getExtras().getSerializable("share_type");
            for (String typeName : shareType.getNames()) {
                if (article != null) {
                    String link = article.optString("url");
                    String infoId = article.optString("id");
                    String style = article.optString("style");
                    Stats.doSwShareStatistics(link, typeName, "top", infoId, style);
                }
            }
        }
    }

    /**
     * Clears the mask and fills it with the loading layout; error and loading views share this one
     * container, so showing one always removes the other.
     */
    protected void showProgress(int progress) {
        mask.removeAllViews();
        getLayoutInflater().inflate(R.layout.loading_item, mask, true);

        mask.setVisibility(View.VISIBLE);
    }

    /**
     * Null-checked because the WebViewClient can call it while the mask is not set up; INVISIBLE
     * keeps the mask's layout space, unlike GONE.
     */
    protected void hideProgress() {
        if (mask != null) {
            mask.setVisibility(View.INVISIBLE);
            mask.removeAllViews();
        }
    }


    public class MyWebChromeClient extends YouDaoWebChromeClient {

        private View mVideoProgressView;

        /**
         * Shows the page's alert as a native dialog that cannot be cancelled, so the user must
         * press OK, which confirms the JsResult and lets the page's script continue; returning
         * true tells the WebView the alert was handled here.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            new AlertDialog.Builder(YDWebActivity.this)
                    .setTitle(R.string.notice)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    result.confirm();
                                }
                            }).setCancelable(false).create().show();
            return true;
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation,
                                     CustomViewCallback callback) {
            // The overload with an orientation just delegates, so both paths share one state
            // check.
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one custom view at a time: a second request while one is shown is dismissed at
            // once through its own callback.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            mCustomView = view;
            // The WebView is hidden rather than removed, so the page keeps its state while the
            // video fills the container.
            webView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customViewCallback = callback;
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated once and reused for every later video load.
            if (mVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(YDWebActivity.this);
                mVideoProgressView = inflater.inflate(R.layout.video_progress, null);
            }
            return mVideoProgressView;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // Guards against hide calls, such as onStop or the back key, when no custom view is
            // showing.
            if (mCustomView == null) return;

            webView.setVisibility(View.VISIBLE);
            customViewContainer.setVisibility(View.GONE);

            mCustomView.setVisibility(View.GONE);

            customViewContainer.removeView(mCustomView);
            // Notifies the WebView that the full-screen view is gone before mCustomView is
            // cleared, which is what makes inCustomView() return false again.
            customViewCallback.onCustomViewHidden();

            mCustomView = null;
        }
    }

    public boolean inCustomView() {
        return (mCustomView != null);
    }

    public void hideCustomView() {
        // Routes through the chrome client so the one onHideCustomView path restores the WebView
        // and clears the state.
        wcc.onHideCustomView();
    }

    class QueryWordsTask extends UserTask<String, Void, String> {
        @Override
        public String doInBackground(String... params) {
            // Default result: any failure in parsing the argument, the request or the response
            // leaves "{}" so the page callback still runs.
            String response = "{}";
            try {
                // Expects a JSON string such as {"words":"hello","pos":3}; a missing key throws
                // and yields "{}".
                JSONObject jo = new JSONObject(params[0]);
                String url = String.format("http://dict.youdao.com/jsonresult?type=1&q=%s@&pos=%s", URLEncoder.encode(jo.getString("words")), URLEncoder.encode(String.valueOf(jo.getInt("pos"))));
                byte[] bytesResponse = new HttpBase(HttpBase.CacheType.DISABLE).getRaw(url);
                // Parsing and re-serializing ensures the text later spliced into the javascript:
                // URL is a JSON object literal.
                response = new JSONObject(new String(bytesResponse)).toString();
            } catch (Exception e) {

            }
            return response;
        }

        @Override
        public void onPostExecute(String result) {
            // Calls back into the page with the result as a literal argument, for example
            // queryWordsWithPositionFinished({}) on failure.
            webView.loadUrl("javascript:queryWordsWithPositionFinished(" + result + ")");
        }
    }

    protected void showHint() {
    }


    public class MyWebViewClient extends YouDaoWebViewClient {
        /**
         * False from page start until page finish; shouldOverrideUrlLoading uses it to treat loads
         * during the initial load apart from link clicks on a finished page.
         */
        private boolean mOnPageFinished;

        private long startMillis = 0;
        /**
         * Uptime of the latest load error, or 0 before any; onPageFinished uses it to ignore a
         * finish that arrives right after an error.
         */
        private long errorMillis = 0;
        boolean isError = false;
        /**
         * Last URL the translation script was injected into, to avoid injecting again on the same
         * page.
         */
        String lastUrl;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mOnPageFinished = false;
            isError = false;
            super.onPageStarted(view, url, favicon);
            // Refreshes the bottom bar state at each navigation, since history may have just
            // changed.
            checkPageStatus();
            if (!isError){
                showProgress(-1);
            }
            startMillis = SystemClock.uptimeMillis();

            mVisibilityChangeUtil.onPageStarted();
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            checkPageStatus();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mOnPageFinished = true;
            super.onPageFinished(view, url);
            // If an error came within 200 ms, or isError is still set, the finish is ignored so
            // the error view stays up. An error at 5,000 ms and a finish at 5,120 ms give 120 and
            // return early; with no error yet, errorMillis is 0 and ds equals the full uptime.
            long ds = SystemClock.uptimeMillis() - errorMillis;
            if ((ds > 0 && ds < 200) || isError){
                return;
            }

            String title = webView.getTitle();
            if (!TextUtils.isEmpty(title)) {
                // Uses the page's own title when it has one, otherwise the launch title.
                setTitle(Utils.replaceBlankTitle(title));
            } else {
                setTitle(mTypeName);
            }

            hideProgress();
            hideError();

            showHint();
            webView.setVisibility(View.VISIBLE);

            // Injects the translation script when the URL or launch intent asks for it, but not
            // again for a URL that starts with the last injected one, such as the same page plus a
            // "#section" fragment.
            if ((url.contains("&trans_js=true") || url.contains("?trans_js=true") || getIntent().getBooleanExtra("trans_js", false))
                    && (lastUrl == null || !url.startsWith(lastUrl))) {
                lastUrl = url;
                Utils.loadBrowserJS(webView);
            }

            // The ad script goes only into pages outside youdao.com and only for articles whose
            // style begins with "adv"; with no article, style stays null and nothing is injected.
            if (!url.contains("youdao.com")) {
                String style = null;
                if (article != null) {
                    style = article.optString("style");
                }
                if (style != null && style.startsWith("adv")) {
                    String js = "var yd_advscript = document.createElement(\"script\");"
                            + "yd_advscript.id = \"yd_r_f_t_m_s\";"
                            + "yd_advscript.charset = \"utf-8\";"
                            + "yd_advscript.setAttribute(\"extends\", \""
                            + Env.agent().getCommonInfoWithoutAnd()
                            + "\");"
                            + "yd_advscript.src = \"http://zx.youdao.com/zx/js/yd.fm.js\";"
                            + "yd_advscript.async = true;"
                            + "yd_advscript.type = \"text/javascript\";"
                            + "document.body.appendChild(yd_advscript);";
                    try {
                        // evaluateJavascript exists from API 19; older devices and any failure
                        // fall back to a javascript: URL with the same code.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {   //此方法的调用需在UI线程中执行
                            webView.evaluateJavascript(js, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {

                                }
                            });
                        } else {
                            webView.loadUrl("javascript:" + js);
                        }
                    } catch (Exception e) {
                        webView.loadUrl("javascript:" + js);
                    }
                }
            }

            // Load time runs from onPageStarted to here on the uptime clock, which system clock
            // changes do not affect.
            long duration = SystemClock.uptimeMillis() - startMillis;
            Stats.doWebStatistics(url, duration);

            mVisibilityChangeUtil.onPageFinished(mIsPageShowing);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            //添加此次防护,避免404时，仍然显示加载界面，影响用户体验
            errorMillis = SystemClock.uptimeMillis();
            hideProgress();
            showError();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // URLs on the blacklist are always swallowed by returning true, so the WebView never
            // loads them.
            if(!DictSetting.isGooglePlayBlackList(url)) {
                if (!mOnPageFinished) {
                    // While the page is still loading, only app-scheme URLs are handed off;
                    // everything else goes to the base client's handling.
                    return UrlUtils.openAppSchemaUrl(view.getContext(), url) || super.shouldOverrideUrlLoading(view, url);
                }else{
                    // After the page has finished, navigations go through the simple interceptor;
                    // any result other than UNHANDLED counts as consumed.
                    Interceptor.Type type = DictIntercepters.get(DictIntercepters.TYPE.SIMPLE).intercept(view, url, "from_infoline");

                    return type != Interceptor.Type.UNHANDLED || super.shouldOverrideUrlLoading(view, url);
                }
            }

            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // A local response from the YDK client wins over the network; null means no local
            // match, and the request goes to the base client.
            WebResourceResponse response = DictYDKWebViewClient.getWebResourceResponse(url);
            if (response != null) {
                return response;
            }
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Sets isError first so onPageStarted and onPageFinished will not replace the error view
         * with the spinner or the page.
         */
        protected void showError(){
            isError = true;
            webView.setVisibility(View.INVISIBLE);
            mask.removeAllViews();
            getLayoutInflater().inflate(R.layout.error_item,
                    mask, true);
            mask.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Retry clears the error flag before reloading so the new load's spinner and
                    // finish handling run normally.
                    mask.setVisibility(View.GONE);
                    isError = false;
                    webView.reload();
                }
            });

            mask.setVisibility(View.VISIBLE);
        }
        protected void hideError(){
            isError = false;
            if (mask != null) {
                mask.setVisibility(View.INVISIBLE);
                mask.removeAllViews();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every SSL error decision is delegated to SslManager with the handler, so this client
            // neither proceeds nor cancels itself.
            SslManager.getInstance(view.getContext()).handleSslError(handler, error);
        }
    }

    /**
     * Does nothing until some history exists; after that it shows the bar and enables each arrow
     * to match canGoBack and canGoForward. It is called on page start and on history updates.
     */
    protected void checkPageStatus() {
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

    private void refreshPage() {
        webView.reload();
    }

    /**
     * Button states are set from the history read right after requesting navigation; the next
     * history update runs checkPageStatus again.
     */
    private void goBack() {
        webView.goBack();
        if (webView.canGoBack() == false) {
            beforeImageView.setEnabled(false);
        }

        if (webView.canGoForward()) {
            nextImageView.setEnabled(true);
        }
    }

    private void goForward() {
        webView.goForward();
        if (!webView.canGoForward()) {
            nextImageView.setEnabled(false);
        }

        if (webView.canGoBack()) {
            beforeImageView.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_navigation:
                // The toolbar's up button stops page media with a blank load and closes the
                // activity without walking back through history.
                onLoadBlank();
                finish();
                break;
            case R.id.share:
                requestShare();
                break;
            case R.id.im_before:
                goBack();
                break;
            case R.id.im_next:
                goForward();
                break;
            case R.id.im_refresh:
                refreshPage();
                break;
            default:
                break;
        }
    }

    /**
     * Downloads are not handled in the app; the URL goes to the system as a VIEW intent. If no app
     * accepts it, the exception is caught and a toast shows the link.
     */
    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype,
                                long contentLength) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.link_error) + url,
                    Toast.LENGTH_SHORT).show();
        }
    }

    class UpdateContentTask extends UserTask<String, Void, YDDict.YDDaily> {

        @Override
        public YDDict.YDDaily doInBackground(String... params) {
            YDDict.YDDaily daily = null;
            String url = new YDUrl.Builder(DictSetting.INDEX_URL).
                    addParam("client", "push").addEncodedParam("id", params[0]).build().toUrlString(true);
            try {
                HttpBase base = new HttpBase(HttpBase.CacheType.DISABLE);
                byte[] json = base.getRaw(url);
                JSONObject jo = new JSONObject(new String(json));
                // Only the first key of the response object is read, and only the first item of
                // its array. If that value is not an array, optJSONArray returns null and the
                // exception is swallowed.
                Iterator<String> keys = jo.keys();
                if (keys.hasNext()) {
                    String key = keys.next();
                    JSONArray ja = jo.optJSONArray(key);
                    if (ja.length() > 0) {
                        JSONObject dailyObject = ja.getJSONObject(0);
                        HomeDatabaseStore db = HomeDatabaseStore.getInstance(YDWebActivity.this);
                        // Stores the item under its own id and style with the response key before
                        // building the object, so the entry is cached even if YDDaily construction
                        // then throws.
                        db.putData(dailyObject.optLong("id"), key, dailyObject.optString("style"), dailyObject.toString(), true);
                        daily = new YDDict.YDDaily(dailyObject);
                    }
                }
            } catch (Exception e) {
                // ignore
            }
            return daily;
        }

        @Override
        public void onPostExecute(YDDict.YDDaily result) {
            // Updates the title only when content was fetched, preferring its sentence over the
            // launch title.
            if (result != null) {
                if (!TextUtils.isEmpty(result.sentence)) {
                    setTitle(result.sentence);
                } else {
                    setTitle(mTypeName);
                }
            }
        }
    }

    @Override
    public String getControllerId() {
        return "YDWebActivity";
    }

    /**
     * Exposed to page scripts as "dict"; its methods are called on a WebView background thread,
     * not the UI thread.
     */
    private class JsObject {

        @JavascriptInterface
        public void queryWordsWithPosition(String str) {
            new QueryWordsTask().execute(str);
        }

        @JavascriptInterface
        public void share(String type, String imageUrl, String shareLink, String desc, String title) {
            ShareInfo info = new ShareInfo();
            info.setType(type);
            info.setTitle(title);
            info.setDesc(desc);
            info.setLink(shareLink);
            info.setImgUrl(imageUrl);
            // Replaces any earlier share info, so the next toolbar share falls back to it only if
            // the YDK handler has none.
            mShareInfo = info;
            YDWebActivity.this.share();
        }
    }

    @Override
    public void finish() {
        if (isNeedSetResult) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    /**
     * Launch for plain pages: no bottom ad, no translation script, no infoline flag and no result.
     */
    public static void goToYDWebActivity(Context context, String url) {
        Intent intent = new Intent(context, YDWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("trans_js", false);
        intent.putExtra("fromInfoline", false);
        intent.putExtra("no_bottom_ad", true);

        context.startActivity(intent);
    }

    public static void goToYDWebActivity(Activity activity, String url, int requestCode) {
        Intent intent = new Intent(activity, YDWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("trans_js", false);
        intent.putExtra("fromInfoline", false);
        intent.putExtra("no_bottom_ad", true);
        // Unlike the other launcher, it asks finish() to report RESULT_OK so the caller's
        // onActivityResult sees success under its requestCode.
        intent.putExtra("need_set_result", true);
        activity.startActivityForResult(intent, requestCode);
    }
}

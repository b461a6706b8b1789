/*
 * Shows one web page in a WebView, loaded either from a URL or from raw HTML text carried in the
 * launching Intent, along with a title, a load type and an optional goBackUrl. onViewCreated reads
 * those extras and wires up four things: a chrome client for script alerts and fullscreen video,
 * two JavaScript bridges, a page client that lays a loading or error mask over the WebView, and a
 * YDK manager whose share callback either reveals the share menu item or opens sharing at once.
 * When page script asks for login, it stores a redirect URL, and onActivityResult loads that URL
 * after a successful login. A back press first closes fullscreen video, then steps back through
 * WebView history, and only then may reopen this activity on goBackUrl before finishing.
 */
package com.youdao.dict.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.youdao.common.Utils;
import com.youdao.common.log.YLog;
import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.ad.InjectBottomAd;
import com.youdao.dict.common.utils.QueryWordsTask;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.env.DictCookieManager;
import com.youdao.dict.env.Env;
import com.youdao.dict.services.QuickQueryService;
import com.youdao.dict.statistics.Stats;
import com.youdao.jssdk.model.ShareInfo;
import com.youdao.mdict.share.ShareActivity;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.mdict.tools.WebViewUtil;
import com.youdao.mdict.webapp.BaseWebAppActivity;
import com.youdao.mdict.webapp.intercept.DictIntercepters;
import com.youdao.mdict.webapp.intercept.Interceptor;
import com.youdao.mdict.ydk.DictYDKHandler;
import com.youdao.mdict.ydk.DictYDKManager;
import com.youdao.mdict.ydk.DictYDKWebViewClient;

public class SingleWebViewAcitivity extends BaseWebAppActivity implements
        DownloadListener {

    /**
     * Request code that the login bridge passes to startActivityForResult and that
     * onActivityResult matches.
     */
    public static final int LOGIN_REQUEST = 0;
    private WebView webView;
    private String url;
    private String title;
    private String type;
    private String content;
    /**
     * 从别的WebView跳转过来的时候，退出back方法退为原同一WebView的另一网页,而不是直接退出
     */
    public String goBackUrl;
    private WebChromeClient webChromeClient = null;
    private boolean noBottomAd = false;
    private ShareInfo mShareInfo;
    private MenuItem mShareMenu;
    protected FrameLayout mask;
    private FrameLayout customViewContainer;
    private View mCustomView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    
    /**
     * Bound to the thread that builds the activity. Any message, whatever its what value, makes
     * the share menu item visible once the menu exists.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            if (mShareMenu != null) {
                mShareMenu.setVisible(true);
            }
        }
    };
    
    /** 如果是登录后回来，重定向的url*/
    public String redirectUrl;

    @Override
    protected boolean showBottomAd() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void setContentView(int layoutResID) {
        // The "no_bottom_ad" extra is read here, before the layout exists. The same flag later
        // decides whether onPause, onResume and onDestroy touch the injected bottom ad.
        noBottomAd = getIntent().getBooleanExtra("no_bottom_ad", false);
        if (noBottomAd) {
            super.setContentView(layoutResID);
        } else {
            InjectBottomAd.setContentView(layoutResID, this);
        }
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    protected Object getTarget() {
        return null;
    }

    @Override
    protected void initViews() {
        mask = (FrameLayout) findViewById(R.id.mask);
        customViewContainer = (FrameLayout) findViewById(R.id.view_container);
        webView = (WebView) findViewById(R.id.bs_webview);

    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {

        Intent intent = getIntent();

        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        type = intent.getStringExtra("type");
        content = intent.getStringExtra("content");
        goBackUrl = intent.getStringExtra("goBackUrl");

        setTitle(title);

        webView.setInitialScale(1);

        webChromeClient = new MyWebChromeClient();

        if (webChromeClient != null) {
            webView.setWebChromeClient(webChromeClient);
        }

        // Cookies are reset before any load so the first request carries the current session.
        // onActivityResult resets them again after a login.
        DictCookieManager.getInstance().resetCookie(webView);

        // "YoudaoDictAndroid" exposes login and the app version to page script, while "dict"
        // exposes word lookup and sharing.
        webView.addJavascriptInterface(new CommonJavascriptInterface(),
                "YoudaoDictAndroid");
        webView.addJavascriptInterface(new JsObject(), "dict");

        webView.setWebViewClient(new MyWebViewClient());

        webView.setDownloadListener(this);

        // A share request marked silent only stores its data and reveals the menu item, so the
        // user shares later through requestShare. Any other request opens the share screen at
        // once.
        DictYDKHandler callback = new DictYDKHandler(this, mYdkManager) {

            @Override
            public void share(com.youdao.jssdk.jsbridge.entity.Message message,
                    ShareInfo shareInfo) {
                if (shareInfo.isSilence()) {
                    mShareInfo = shareInfo;
                    mHandler.sendEmptyMessage(1);
                } else {
                    SingleWebViewAcitivity.this.share(shareInfo);
                }
                
            }
        };

        mYdkManager = new DictYDKManager(getApplicationContext(), this, webView);
        mYdkManager.setHandlerCallback(callback);
        // Only the types "url" and "link" load anything, so any other or missing type leaves the
        // WebView empty. A "url" load passes through Util.checkMainHost first, and a "link" load
        // wraps the content as the HTML body.
        if ("url".equals(type)) {
            webView.loadUrl(Util.checkMainHost(this, url));
        } else if ("link".equals(type)) {
            // The viewport meta fixes the page to device width with no zoom. The word-break rule
            // lets long unbroken text, such as pasted links, wrap inside paragraphs.
            String f = "<html><head><meta name=\"viewport\" content=\"width=device-width, "
                    + "initial-scale=1, maximum-scale=1\"><style>p {" +
                    "word-break:break-all;}" +
                    "</style>" +
                    "</head><body>%s</body>";
            content = String.format(f, content);
            webView.loadDataWithBaseURL(null, content, "text/html",
                    "UTF-8", null);
        }

    }

    @Override
    protected void setWebSettings(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        // Cache, built-in zoom, saved form data and saved passwords are all off. JavaScript and
        // DOM storage are on for the bridges and page scripts.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webSettings.setDomStorageEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.share_menu, menu);

        // The item is kept in a field so the silent-share handler can show it later.
        mShareMenu = menu.findItem(R.id.share);
        mShareMenu.setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    /** request open share www->native */
    public void requestShare() {
        // Pulls the page's current share data from the YDK handler. When that data is null, share
        // falls back to the WebView's own URL and title.
        mShareInfo = mDictYdkHandler.getShareData();
        share(mShareInfo);
    }
    
    private void share(ShareInfo shareInfo){
        if (shareInfo != null) {
            ShareActivity.startActivity(SingleWebViewAcitivity.this,
                    shareInfo.getLink(), shareInfo.getTitle(),
                    shareInfo.getDesc(), shareInfo.getImgUrl(), shareInfo.getType());
        } else {
            ShareActivity.startActivity(SingleWebViewAcitivity.this,
                    webView.getUrl(), webView.getTitle(), null, null, "");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home loads a blank page into the WebView before the base class handles the item.
                WebViewUtil.loadBlank(webView);
                break;
            case R.id.share:
                requestShare();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The order matters: fullscreen video is closed first, then WebView history is used, and
        // only with no history left does the activity finish.
        if (inCustomView()) {
            hideCustomView();
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                // Reuses the launching Intent, so title, type and the ad flag carry over; only url
                // is swapped for goBackUrl. goBackUrl is removed so the reopened page finishes on
                // its own back press instead of reopening again.
                if(!TextUtils.isEmpty(goBackUrl)){
                    Intent intent = getIntent();
                    intent.setClass(SingleWebViewAcitivity.this, SingleWebViewAcitivity.class);
                    intent.putExtra("url",goBackUrl);
                    intent.removeExtra("goBackUrl");
                    startActivity(intent);
                }
                WebViewUtil.loadBlank(webView);
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebViewUtil.onPause(webView);
        if (!noBottomAd) {
            InjectBottomAd.cacheAD(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebViewUtil.onResume(webView);
        if (!noBottomAd) {
            InjectBottomAd.refreshBottomAD(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WebViewUtil.destroy(this, getWebView());
        if (!noBottomAd) {
            InjectBottomAd.destroy(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode,
            int resultCode, Intent data) {
        // redirectUrl is cleared on any result, so a cancelled login never leaves a stale target
        // for a later one. The page reloads only on RESULT_OK with a non-empty target, after
        // cookies are refreshed for the new session.
        if (requestCode == LOGIN_REQUEST) {
            String target = redirectUrl;
            redirectUrl = null;
            if (resultCode == RESULT_OK && !TextUtils.isEmpty(target)) {
                DictCookieManager.getInstance().resetCookie(webView);
                webView.loadUrl(target);
            }
        }
    }

    /**
     * True while the chrome client has a fullscreen custom view showing.
     */
    public boolean inCustomView() {
        return mCustomView != null;
    }

    public void hideCustomView() {
        webChromeClient.onHideCustomView();
    }
    

    /**
     * Page script calls these as window.YoudaoDictAndroid, on the WebView's bridge thread rather
     * than the UI thread.
     */
    class CommonJavascriptInterface {
        @JavascriptInterface
        public void login(String redirectURL){
            Intent intent = new Intent(SingleWebViewAcitivity.this
                    .getApplicationContext(), LoginActivity.class);
            // The redirect target is stored before login starts so onActivityResult can load it on
            // return.
            redirectUrl = redirectURL;
            startActivityForResult(intent, LOGIN_REQUEST);
        }
        
        @JavascriptInterface
        public String getVersionName() {
            return Env.agent().version();
        }
    }

    /**
     * Tracks load state in mOnPageFinished, isError and trickyUrl, and swaps the mask between
     * loading, error and hidden.
     */
    public class MyWebViewClient extends DictYDKWebViewClient {

        /**
         * False from onPageStarted until onPageFinished. While false, links are only checked for
         * app schemes; afterwards they go through the interceptor.
         */
        private boolean mOnPageFinished;
        /**
         * tricky url stands for url that it's load is to slow,thus user could
         * request refresh for it
         */
        String trickyUrl;
        /**
         * Uptime of the last page start, used for the load duration sent to Stats.
         */
        private long startMillis = 0;
        /**
         * Uptime of the last load error, used to ignore a finish that arrives right after it.
         */
        private long errorMillis = 0;
        boolean isError = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mOnPageFinished = false;
            isError = false;
            super.onPageStarted(view, url, favicon);
            // trickyUrl is cleared only by a clean finish or by retry. A second start for the same
            // URL before either, such as a reload after a stalled load, therefore shows the error
            // mask with its retry button instead of progress.
            if (url.equals(trickyUrl)) {
                showError();
            } else {
                if (!isError) {
                    showProgress(-1);
                }
            }
            trickyUrl = url;
            startMillis = SystemClock.uptimeMillis();

            mVisibilityChangeUtil.onPageStarted();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mOnPageFinished = true;
            super.onPageFinished(view, url);
            // onPageFinished can follow an error almost at once, so a finish within 200 ms of the
            // last error is ignored. Example: error at 1000 ms and finish at 1100 gives ds = 100,
            // so the page is skipped; a finish at 1300 gives 300 and passes when isError is false.
            long ds = SystemClock.uptimeMillis() - errorMillis;
            if ((ds <= 0 || ds >= 200) && !isError) {
                trickyUrl = null;
                hideProgress();
                hideError();
                webView.setVisibility(View.VISIBLE);
                Utils.loadBrowserJS(webView);
                // The time since startMillis is reported with the URL to Stats.
                long duration = SystemClock.uptimeMillis() - startMillis;
                Stats.doWebStatistics(url, duration);

                mVisibilityChangeUtil.onPageFinished(mIsPageShowing);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            errorMillis = SystemClock.uptimeMillis();
            hideProgress();
            showError();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                String url) {
            boolean handled;
            // Before the page finishes, only app-scheme URLs are diverted. After it finishes, the
            // SIMPLE interceptor sees each URL tagged "from_infoline", and any result other than
            // UNHANDLED counts as handled.
            if (!mOnPageFinished) {
                handled = (UrlUtils
                        .openAppSchemaUrl(view.getContext(), url) || super
                        .shouldOverrideUrlLoading(view, url));
            } else {
                Interceptor.Type type = DictIntercepters
                        .get(DictIntercepters.TYPE.SIMPLE).intercept(view,
                                url, "from_infoline");
                if ((type == Interceptor.Type.UNHANDLED)) {
                    handled = super.shouldOverrideUrlLoading(view, url);

                } else {
                    handled = true;
                }
            }
            return handled;
        }

        /**
         * Replaces whatever the mask holds with the loading layout and shows it over the page.
         */
        protected void showProgress(int progress) {
            mask.removeAllViews();
            getLayoutInflater().inflate(R.layout.loading_item, mask, true);
            mask.setVisibility(View.VISIBLE);
        }

        protected void hideProgress() {
            if (mask != null) {
                mask.setVisibility(View.INVISIBLE);
                mask.removeAllViews();
            }
        }

        /**
         * Hides the WebView and shows the error layout. Retry clears isError and trickyUrl so the
         * reload's onPageStarted shows progress rather than this error again.
         */
        protected void showError() {
            isError = true;
            webView.setVisibility(View.INVISIBLE);
            mask.removeAllViews();
            getLayoutInflater().inflate(R.layout.error_item, mask, true);
            mask.findViewById(R.id.btn_retry).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mask.setVisibility(View.GONE);
                            isError = false;
                            webView.reload();
                            trickyUrl = null;
                        }
                    });
            mask.setVisibility(View.VISIBLE);
        }

        /**
         * Clears the error flag so the next onPageFinished can reveal the page.
         */
        protected void hideError() {
            isError = false;
            if (mask != null) {
                mask.setVisibility(View.INVISIBLE);
                mask.removeAllViews();
            }
        }
    }

    /**
     * Shows script alerts as native dialogs and hosts fullscreen custom views such as video.
     */
    public class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                final JsResult result) {
            // The dialog can't be cancelled, so result.confirm is always reached through OK. The
            // page's script stays blocked on the alert until then.
            new AlertDialog.Builder(SingleWebViewAcitivity.this)
                    .setTitle(R.string.notice)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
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
            // The overload with an orientation forwards to the two-argument version and ignores
            // the requested orientation.
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // if a view already exists then immediately terminate the new one
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            // The WebView is hidden while the custom view fills the container. The callback is
            // kept so onHideCustomView can tell the WebView the view is gone.
            mCustomView = view;
            webView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customViewCallback = callback;
        }

        private View mVideoProgressView;

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated once and reused for later video loads.
            if (mVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater
                        .from(SingleWebViewAcitivity.this);
                mVideoProgressView = inflater.inflate(R.layout.video_progress,
                        null);
            }
            return mVideoProgressView;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();

            // Acts only while a custom view is showing, so a second call does nothing.
            if (mCustomView != null) {
                webView.setVisibility(View.VISIBLE);
                customViewContainer.setVisibility(View.GONE);

                // Hide the custom view.
                mCustomView.setVisibility(View.GONE);

                // Remove the custom view from its container.
                customViewContainer.removeView(mCustomView);
                customViewCallback.onCustomViewHidden();

                mCustomView = null;
            }

        }

    }

    /**
     * Exposed to page script as window.dict for word lookup, the quick-query popup and sharing.
     */
    private class JsObject {

        @JavascriptInterface
        public void queryWordsWithPosition(String str) {
            YLog.d("TAG", "queryWordsWithPosition()");
            QueryWordsTask task = new QueryWordsTask(webView);

            task.execute(str);
        }

        @JavascriptInterface
        public String queryWordNative(String word, float x, float y) {

            YLog.d(this, "query word " + word);

            if (TextUtils.isEmpty(word)) {
                return "";
            } else {
                // x and y arrive as fractions of the screen and are scaled to pixels. Example: x =
                // 0.5 on a 1080-pixel-wide screen gives 540. An empty word returns "" and shows
                // nothing, while a shown popup returns null.
                float curX = x * Env.agent().screenWidth();
                float curY = y * Env.agent().screenHeight();

                QuickQueryService.show(SingleWebViewAcitivity.this, word,
                        (int) curX, (int) curY,
                        QuickQueryService.QuickQueryType.QUERY);
                return null;
            }
        }

        @JavascriptInterface
        public String closeNativeQueryWord() {
            YLog.d("TAG", "closeNativeQueryWord()");
            QuickQueryService.close(SingleWebViewAcitivity.this);
            return null;
        }
        
        @JavascriptInterface
        public void share(String type, String imageUrl, String shareLink, String desc, String title){
            Util.share(SingleWebViewAcitivity.this, type, imageUrl, shareLink, desc, title);
        }

    }// end JSObject

    /**
     * The download URL goes to whatever app handles ACTION_VIEW for it. If starting that fails, a
     * toast shows the link error followed by the URL.
     */
    @Override
    public void onDownloadStart(String url, String userAgent,
            String contentDisposition, String mimetype, long contentLength) {

        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(SingleWebViewAcitivity.this,
                    getString(R.string.link_error) + url, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    protected void onStop() {
        // The quick-query popup is closed whenever the activity stops, so it does not stay over
        // other screens.
        QuickQueryService.close(SingleWebViewAcitivity.this);
        super.onStop();
    }

    @Override
    public String getControllerId() {
        return "SingleWebViewAcitivity";
    }

}

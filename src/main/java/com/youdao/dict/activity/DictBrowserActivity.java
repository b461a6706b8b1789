/*
 * Shows a web page taken from the launching intent, with an optional back, forward and refresh
 * bar, a close button, sharing, two JavaScript bridges, full-screen video and a login round trip.
 * onViewCreated reads the intent flags, wires listeners and clients, then loads the URL or
 * finishes when none was given. History buttons are kept in step by goBack and goForward and by
 * the web view client callbacks. After each back step, a UiHandler message decides whether the
 * close button shows. mCustomView marks full-screen video mode, and back, stop and close leave it
 * or cancel Pronouncer audio first.
 */
package com.youdao.dict.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.youdao.common.Utils;
import com.youdao.common.log.YLog;
import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.common.pronoucer.Pronouncer;
import com.youdao.dict.common.utils.UseTimeUtil;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.env.DictCookieManager;
import com.youdao.dict.env.Env;
import com.youdao.jssdk.model.ShareInfo;
import com.youdao.mdict.activities.base.Injector;
import com.youdao.mdict.share.HoloShareHelper;
import com.youdao.mdict.share.ShareActivity;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.mdict.tools.WebViewUtil;
import com.youdao.mdict.webapp.BaseWebAppActivity;
import com.youdao.mdict.webapp.intercept.DictIntercepters;
import com.youdao.mdict.webapp.intercept.Interceptor;
import com.youdao.mdict.ydk.DictYDKWebViewClient;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class DictBrowserActivity extends BaseWebAppActivity
        implements View.OnClickListener, DownloadListener {

    /**
     * Intent extra holding the page URL; without it the activity finishes at once.
     */
    public static final String BROWSER_URL_KEY = "url_key";
    /**
     * When true, leaving the browser starts MainActivity instead of only finishing.
     */
    public static final String BROWSER_BACK_MAIN_KEY = "back_main_activity_key";
    /**
     * Bottom navigation bar shows only when this is true; the default is false.
     */
    public static final String BROWSER_TOOL_BAR_KEY = "browser_tool_bar_key";
    /**
     * Defaults to true; false locks portrait and stops the switch to sensor rotation after video.
     */
    public static final String BROWSER_SUPPORT_HORIZONTAL_KEY = "browser_support_horizontal_key";

    private WebView detailWebView = null;
    private RelativeLayout toolBarLayout = null;
    private ImageView refreshImageView = null;
    private ImageView beforeImageView = null;
    private ImageView nextImageView = null;
    private String url = null;
    /**
     * Set by the login bridge and reloaded with fresh cookies when the login result is OK.
     */
    private String redirectUrl = null;
    private View mNavClose;

    private boolean isNeedShowToolBar = false;
    private boolean isSupportHorizontal = true;
    private boolean isBackMainActivity = false;
    
    private View mCustomView;  
    private FrameLayout customViewContainer;  
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Overwritten with the requested orientation each time video goes full screen, and restored
     * when it is hidden.
     */
    private int mLastScreenOrientation = Configuration.ORIENTATION_PORTRAIT;
    private WebChromeClient wcc;
    
    private static final int LOGIN_REQUEST = 1;
    private static final String JS_INTERFACE = "dict";
    private static final int MSG_GO_BACK = 0xbb9;
    private UiHandler mUiHandler;
    /**
     * native interface for jsbridge
     */
    private final class LocalJavascriptInterface {
        @JavascriptInterface
        public void share(
                String type,
                String imageUrl,
                String shareLink,
                String desc,
                String title
        ) {
            // A relative image path is remapped into the voice_game folder: "./img/a.png" becomes
            // "voice_game/img/a.png".
            if (!TextUtils.isEmpty(imageUrl) && imageUrl.startsWith(".")) {
                imageUrl = "voice_game"  + imageUrl.substring(1, imageUrl.length());
            }
            Util.share(DictBrowserActivity.this, type, imageUrl, shareLink,
                    desc, title);
        }
        @JavascriptInterface
        public void playAudio(String voicePath, String endcb) {
            try {
                // The first character is always dropped, with no check, so "./a.mp3" opens the
                // asset "voice_game/a.mp3". A null path throws NullPointerException, which the
                // IOException catch does not handle.
                AssetFileDescriptor assetFd = getAssets()
                        .openFd("voice_game" + voicePath.substring(1, voicePath.length()));
                // When playback ends, the page function named by endcb is called with no
                // arguments.
                Pronouncer.getInstance().asyncPronounceFile(assetFd, new Pronouncer.PronounceCompleteListener() {
                    @Override
                    public void onCompletion() {
                        try {
                            // On KitKat and later the callback runs through evaluateJavascript and
                            // its result is ignored. Older versions, or a thrown exception, fall
                            // back to a javascript: URL.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                detailWebView.evaluateJavascript(endcb + "()", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {

                                    }
                                });
                            } else {
                                detailWebView.loadUrl("javascript:" + endcb + "()");
                            }
                        } catch (Exception e) {
                            detailWebView.loadUrl("javascript:" + endcb + "()");
                        }
                    }
                });
            } catch (IOException e) {
                YLog.e(this, "", e);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dict_browser;
    }

    @Override
    protected boolean showBottomAd() {
        return false;
    }

    @Override
    protected void setupToolbar(Toolbar toolbar) {
        super.setupToolbar(toolbar);
        // The navigation and share views are wired only if the toolbar layout contains them; both
        // route to onClick.
        View navVIew = getToolbar().findViewById(R.id.toolbar_navigation);
        if(navVIew != null) {
            navVIew.setOnClickListener(this);
        }
        View shareView = getToolbar().findViewById(R.id.share);
        if(shareView != null) {
            shareView.setOnClickListener(this);
        }
    }

    @Override
    protected Object getTarget() {
        return null;
    }

    @Override
    protected WebView getWebView() {
        return detailWebView;
    }

    @Override
    protected void initViews() {
        // onViewCreated uses these fields at once, so they must be assigned before it runs.
        detailWebView = (WebView) findViewById(R.id.webview_detail);
        toolBarLayout = (RelativeLayout) findViewById(R.id.lv_tool_bar);
        refreshImageView = (ImageView) findViewById(R.id.im_refresh);
        beforeImageView = (ImageView) findViewById(R.id.im_before);
        nextImageView = (ImageView) findViewById(R.id.im_next);
        customViewContainer = (FrameLayout) findViewById(R.id.view_container);
        mNavClose = findViewById(R.id.toolbar_navigation_close);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onViewCreated(Bundle savedInstanceState) {
        DictActivityManager.getInstance().onCreate(this);
        // The intent must be read first, because the orientation lock, the toolbar check and the
        // load below depend on its values.
        readIntent();
        Injector.inject(this, this);
        setListeners();

        if (!isSupportHorizontal) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // History starts empty. Back starts disabled and forward enabled, and onPageStarted and
        // doUpdateVisitedHistory later set both from real history.
        beforeImageView.setEnabled(false);
        nextImageView.setEnabled(true);
        detailWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        detailWebView.requestFocus();
        detailWebView.setWebViewClient(new LocalWebViewClient());
        detailWebView.setDownloadListener(this);
        wcc = new MyWebChromeClient();
        detailWebView.setWebChromeClient(wcc);
        // Two bridges: "dict" for sharing and audio, "YoudaoDictAndroid" for login and the
        // version.
        detailWebView.addJavascriptInterface(new LocalJavascriptInterface(), JS_INTERFACE);
        detailWebView.addJavascriptInterface(new CommonJavascriptInterface(), "YoudaoDictAndroid");
        // 设置一些共有值
        DictCookieManager.getInstance().resetCookie(detailWebView);

        checkShowToolBar();
        showLoadingView();
        // With no URL the activity finishes right away, though the handler below is still created,
        // so onDestroy can use it.
        if (url != null) {
            detailWebView.loadUrl(url);
        } else {
            finish();
        }
        setTitle(R.string.app_name);
        // Created last; onBackPressed and onDestroy both use it.
        mUiHandler = new UiHandler(this);
    }

    /**
     * Disables caching, zoom and saved form data and passwords, and enables JavaScript, DOM
     * storage, geolocation and wide-viewport overview layout. Null is ignored.
     */
    protected void setWebSettings(WebView webView) {
        if (webView != null) {
            WebSettings letvWebSettings = webView.getSettings();
            letvWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            letvWebSettings.setBuiltInZoomControls(false);
            letvWebSettings.setSaveFormData(false);
            letvWebSettings.setSavePassword(false);
            letvWebSettings.setJavaScriptEnabled(true);
            letvWebSettings.setSupportZoom(false);
            letvWebSettings.setGeolocationEnabled(true);
            letvWebSettings.setUseWideViewPort(true);
            letvWebSettings.setLoadWithOverviewMode(true);
            letvWebSettings.setDomStorageEnabled(true);
        }
    }

    private void readIntent() {
        url = getIntent().getStringExtra(BROWSER_URL_KEY);
        isNeedShowToolBar = getIntent().getBooleanExtra(BROWSER_TOOL_BAR_KEY, false);
        isSupportHorizontal = getIntent().getBooleanExtra(
                BROWSER_SUPPORT_HORIZONTAL_KEY, true);
        isBackMainActivity = getIntent().getBooleanExtra(BROWSER_BACK_MAIN_KEY, false);
    }

    private void checkShowToolBar() {
        if (!isNeedShowToolBar) {
            toolBarLayout.setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        refreshImageView.setOnClickListener(this);
        beforeImageView.setOnClickListener(this);
        nextImageView.setOnClickListener(this);
        mNavClose.setOnClickListener(this);
    }

    private void refreshPage() {
        showLoadingView();
        detailWebView.reload();
    }

    /**
     * Only disables back and only enables forward here; the client callbacks set the opposite
     * states when the next page starts.
     */
    private void goBack() {
        detailWebView.goBack();
        if (!detailWebView.canGoBack()) {
            beforeImageView.setEnabled(false);
        }
        if (detailWebView.canGoForward()) {
            nextImageView.setEnabled(true);
        }
    }

    private void goForward() {
        detailWebView.goForward();
        if (!detailWebView.canGoForward()) {
            nextImageView.setEnabled(false);
        }
        if (detailWebView.canGoBack()) {
            beforeImageView.setEnabled(true);
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
            String contentDisposition, String mimetype, long contentLength) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            YLog.e(this, "", e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.toolbar_navigation:
            onBackPressed();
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
        case R.id.toolbar_navigation_close:
            // Close cancels audio and blanks the page before leaving, whatever the history depth.
            Pronouncer.getInstance().cancel();
            WebViewUtil.loadBlank(detailWebView);
            if (isBackMainActivity) {
                startMainActivity();
            } else {
                finish();
            }
            break;
        }
    }

    /**
     * 分享
     */
    private ShareInfo mShareInfo;
    /**
     * Share data from mDictYdkHandler wins; without it the current page is shared.
     */
    public void requestShare() {
         mShareInfo = mDictYdkHandler.getShareData();
        share();    
    }

    private void share() {
        if (mShareInfo != null) {
            ShareActivity.startActivity(this, mShareInfo.getLink(), mShareInfo.getTitle(), mShareInfo.getDesc(), mShareInfo.getImgUrl(), mShareInfo.getType());
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        } else {
            // Both branches of the ternary give the web view's current URL, so a page reached by
            // navigation is shared, with its title, no description or image and an empty type.
            ShareActivity.startActivity(this, 
                    TextUtils.equals(url, detailWebView.getUrl())?url:detailWebView.getUrl(), detailWebView.getTitle(), null, null, "");
        }
    }
    
    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // The from_guide extra is set, and the browser finishes so it does not stay under the main
        // screen.
        intent.putExtra("from_guide", true);
        startActivity(intent);
        finish();
    }

    /**
     * Order matters: full-screen video is left first, then one history step, and only with no
     * history does the activity exit.
     */
    @Override
    public void onBackPressed() {
        Pronouncer.getInstance().cancel();
        if (inCustomView()) {
            hideCustomView();  
        } else if (detailWebView.canGoBack()) {
            goBack();
            // Posted after goBack so the close button's visibility is recomputed from the updated
            // history.
            mUiHandler.sendEmptyMessage(MSG_GO_BACK);
        } else {
            WebViewUtil.loadBlank(detailWebView);
            if (isBackMainActivity) {
                startMainActivity();
            } else {
                super.onBackPressed();
                // The slide animation is used only on a normal exit, not when going to
                // MainActivity.
                overridePendingTransition(R.anim.slide_from_left,
                        R.anim.slide_to_right);
            }
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Pending MSG_GO_BACK messages are dropped so none runs after the web view is destroyed.
        WebViewUtil.destroy(this, getWebView());
        mUiHandler.removeMessages(MSG_GO_BACK);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Full-screen video is dismissed whenever the activity stops, so it is never restored in
        // custom view mode.
        if (inCustomView()) {
            hideCustomView();
        }
    }
    
    public boolean inCustomView() {
        return (mCustomView != null);    
    }
    
    public void hideCustomView() {
        // Goes through the chrome client, which restores layout, orientation and the action bar.
        wcc.onHideCustomView(); 
    }
    
    /**
     * Static with a weak reference, so queued messages do not keep a finished activity alive and
     * are skipped once it is collected.
     */
    private static class UiHandler extends Handler{
        private WeakReference<DictBrowserActivity> mActivity;
        public UiHandler(DictBrowserActivity acitvity){
            mActivity = new WeakReference<DictBrowserActivity>(acitvity);
        }
        @Override
        public void handleMessage(Message msg) {
           if (msg.what == MSG_GO_BACK) {
               DictBrowserActivity activity = mActivity.get();
               if (activity != null) {
                   WebBackForwardList historyList = activity.detailWebView.copyBackForwardList();
                   // Close is hidden when the history has at most two entries or back is
                   // impossible. A list of three entries with back possible shows it.
                   if (historyList.getSize() <= 2 || !activity.detailWebView.canGoBack()) {
                       activity.mNavClose.setVisibility(View.GONE);
                   } else {
                       activity.mNavClose.setVisibility(View.VISIBLE);
                   }
               }
           }
        }
    }
    
    private class LocalWebViewClient extends DictYDKWebViewClient {
        /**
         * False from each page start until that page finishes; it selects which URL rules
         * shouldOverrideUrlLoading applies.
         */
        private boolean mOnPageFinished;

        @Override
        public void doUpdateVisitedHistory(WebView view, String url,
                boolean isReload) {
            // Runs on each history change so both buttons match what the web view can do.
            if (detailWebView.canGoForward()) {
                nextImageView.setEnabled(true);
            } else {
                nextImageView.setEnabled(false);
            }

            if (detailWebView.canGoBack()) {
                beforeImageView.setEnabled(true);
            } else {
                beforeImageView.setEnabled(false);
            }
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            mOnPageFinished = true;
            hideLoadingView();
            // The bar title comes from the page title, passed through replaceBlankTitle.
            DictBrowserActivity.this.setTitle(Utils
                    .replaceBlankTitle(detailWebView.getTitle()));
            mVisibilityChangeUtil.onPageFinished(mIsPageShowing);
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mOnPageFinished = false;
            // Each new page load stops audio started by the previous page.
            Pronouncer.getInstance().cancel();
            if (detailWebView.canGoForward()) {
                nextImageView.setEnabled(true);
            } else {
                nextImageView.setEnabled(false);
            }

            if (detailWebView.canGoBack()) {
                beforeImageView.setEnabled(true);
            } else {
                beforeImageView.setEnabled(false);
            }
            mVisibilityChangeUtil.onPageStarted();
        };

        /**
         * mOnPageFinished未设置为true之前，仅对非http页面中的特殊scheme进行拦截，
         * 设置为true之后，如果其它scheme，如samll_action，仍然可以跳转
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // While loading, only app-scheme URLs are caught: they are opened and the browser
            // finishes. Everything else goes to the superclass.
            if (!mOnPageFinished) {
                if (UrlUtils.openAppSchemaUrl(view.getContext(), url)) {
                    finish();
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            } else {
                // After load, the SIMPLE interceptor runs with the source tag "from_infoline"; any
                // handled type consumes the URL.
                Interceptor.Type type = DictIntercepters.get(DictIntercepters.TYPE.SIMPLE).intercept(
                        view, url, "from_infoline");
                if (type == Interceptor.Type.UNHANDLED) {
                    if (UrlUtils.isYoudaoDomain(url)) {
                        Uri uri = Uri.parse(url);
                        // getQueryParameter throws on opaque URIs, so only hierarchical ones are
                        // checked for the target parameter.
                        if (uri.isHierarchical()) {
                            String target = uri.getQueryParameter("target");
                            // A Youdao-domain link carrying target=_blank opens through
                            // UrlUtils.openUrl instead of in this web view.
                            if ("_blank".equals(target)) {
                                UrlUtils.openUrl(DictBrowserActivity.this, url);
                                return true;
                            }
                        }
                    }

                    return super.shouldOverrideUrlLoading(view, url);
                }
                return true;
            }
        }

        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        public void onReceivedError(WebView webView, int errorCode, String description, String url) {
            // For a local file URL with a fragment, such as "page.html#p", the part before "#"
            // loads first on API levels above 9. The thread then sleeps 400 ms before the full URL
            // is reloaded.
            if (url.startsWith("file:///") && url.contains("#")) {
                if (Integer.parseInt(Build.VERSION.SDK) > 9) {
                    webView.loadUrl(url.split("#")[0]);
                    try {
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        YLog.e(this, "", e);
                    }
                }
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Handles JavaScript alerts, full-screen video custom views and the video loading indicator.
     */
    private class MyWebChromeClient extends WebChromeClient {  
        private View mVideoProgressView;  

        @Override  
        public boolean onJsAlert(WebView view, String url, String message,  
                final JsResult result)  
        {  
            // The alert cannot be cancelled and the result is confirmed only through OK, so the
            // page's alert call stays blocked until it is pressed.
            new AlertDialog.Builder(DictBrowserActivity.this) 
            .setTitle(R.string.notice)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            result.confirm();
                        }
                    })
            .setCancelable(false)
            .create().show();
            return true;  
        };  

        @Override  
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The requested orientation is ignored; landscape is always forced below.
            onShowCustomView(view, callback);
        }  
        
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            
            // While a view is already shown, a second one is refused by telling its callback at
            // once that it was hidden.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            
            mCustomView = view;
            detailWebView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);  
            customViewCallback = callback;
            
            mLastScreenOrientation = getRequestedOrientation();

            ActionBar actionBar = getSupportActionBar();
            // Without an action bar the video still shows, but orientation, bar and status colour
            // stay unchanged.
            if (actionBar == null) {
                return;
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            actionBar.hide();
            setStatusBarColor(R.color.black);
        }
        
        public View getVideoLoadingProgressView()  
        {  
            // Inflated on first request and then reused.
            if (mVideoProgressView == null) {  
                LayoutInflater inflater = LayoutInflater.from(DictBrowserActivity.this);  
                mVideoProgressView = inflater.inflate(R.layout.video_progress, null);  
            }  
                return mVideoProgressView;  
        }
        
        @Override  
        public void onHideCustomView() {  
            super.onHideCustomView(); 
            // Returns early when no view is shown, so repeated calls from back and stop do
            // nothing.
            if (mCustomView == null) {
                return;
            }
            
            detailWebView.setVisibility(View.VISIBLE);
            customViewContainer.setVisibility(View.GONE);
            mCustomView.setVisibility(View.GONE);  
            customViewContainer.removeView(mCustomView);  
            // The web view is told the custom view closed; clearing mCustomView makes inCustomView
            // return false again.
            customViewCallback.onCustomViewHidden();  
            mCustomView = null;
            
            ActionBar actionBar = getSupportActionBar();
            if (actionBar == null) {
                return;
            }
            // The saved orientation is set first, then replaced by sensor rotation when horizontal
            // display is allowed, so it lasts only when horizontal display is disabled.
            setRequestedOrientation(mLastScreenOrientation);
            //默认重力感应
            if (isSupportHorizontal) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
            actionBar.show();
            setStatusBarColor(R.color.v6_colorPrimaryDark);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes each new intent to HoloShareHelper for share handling.
        HoloShareHelper.getInstance().onNewIntent(this, intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login request with a saved redirect reloads the page; other results
        // change nothing.
        if (requestCode == LOGIN_REQUEST && resultCode == RESULT_OK) {
            // redirectUrl不为空时，重置cookie并重新加载网页
            if (!TextUtils.isEmpty(redirectUrl)) {
                DictCookieManager.getInstance().resetCookie(detailWebView);
                detailWebView.loadUrl(redirectUrl);
            }
        }
    }

    /**
     * Exposed to page scripts under the name "YoudaoDictAndroid".
     */
    class CommonJavascriptInterface {
        @JavascriptInterface
        public void login(String redirectURL) {
            Intent intent = new Intent(DictBrowserActivity.this,
                    LoginActivity.class);
            // The redirect target is stored before login starts so onActivityResult can load it.
            redirectUrl = redirectURL;
            startActivityForResult(intent, LOGIN_REQUEST);
        }

        @JavascriptInterface
        public String getVersionName() {
            // Returns the version string reported by Env's agent.
            return Env.agent().version();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UseTimeUtil.startUse();
        // Web view resume and pause pair with the activity lifecycle, as do UseTimeUtil start and
        // end.
        WebViewUtil.onResume(detailWebView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UseTimeUtil.endUse();
        WebViewUtil.onPause(detailWebView);
    }

}

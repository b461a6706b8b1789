/*
 * A web page variant of YDWebActivity for ads: it swaps in its own layout, WebViewClient and
 * WebChromeClient. The view client follows each load. onPageStarted resets the flags, shows
 * progress and stamps the start time. onReceivedError stamps the error time and covers the page
 * with a retry mask. onPageFinished skips all UI updates when an error is pending or came within
 * 200 ms. Otherwise it sets the title, clears progress and error, may inject browser JS or an ad
 * script, and reports the load time. The chrome client shows JS alerts as native dialogs and swaps
 * the WebView for a full-screen custom view, such as video.
 */
package com.youdao.dict.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youdao.common.Utils;
import com.youdao.dict.R;
import com.youdao.dict.env.Env;
import com.youdao.dict.statistics.Stats;
import com.youdao.luna.sslerrormanagerlib.SslManager;
import com.youdao.mdict.webapp.intercept.DictIntercepters;
import com.youdao.mdict.webapp.intercept.Interceptor;
import com.youdao.sdk.common.YouDaoWebChromeClient;
import com.youdao.sdk.common.YouDaoWebViewClient;

public class YDAdWebActivity extends YDWebActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_ad;
    }

    @Override
    protected WebChromeClient createWebChromeClient() {
        return new AdWebChromeClient();
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new AdWebViewClient();
    }
    
    public class AdWebViewClient extends YouDaoWebViewClient {

        /**
         * Stays false from each page start until its onPageFinished; while false,
         * shouldOverrideUrlLoading leaves every URL to the default handling, so redirects during a
         * load skip the interceptor.
         */
        private boolean mOnPageFinished;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mOnPageFinished = false;
            // Cleared before checkPageStatus so a former error does not block the progress
            // indicator; progress shows only if isError is still false after that call.
            isError = false;
            super.onPageStarted(view, url, favicon);

            checkPageStatus();
            if (!isError) {
                showProgress(-1);
            }
            // Uses uptimeMillis, which does not jump with wall-clock changes, so the duration
            // reported in onPageFinished stays valid.
            startMillis = SystemClock.uptimeMillis();

            mVisibilityChangeUtil.onPageStarted();
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url,
                boolean isReload) {
            checkPageStatus();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
        
        /**
         * Remembers the last URL that got the browser JS. A later URL that starts with it, such as
         * the same page with an added fragment, is not injected again.
         */
        String lastUrl;
        private long startMillis = 0;
        /**
         * Starts at 0, so before any error ds is the whole uptime and falls outside the 200 ms
         * window.
         */
        private long errorMillis = 0;
        boolean isError = false;
        
        @Override
        public void onPageFinished(WebView view, String url) {
            mOnPageFinished = true;
            super.onPageFinished(view, url);

            // Example: error at 10000 ms and finish at 10150 gives ds = 150, so the method returns
            // and the error mask stays. A finish at 10300 passes this check but still stops at
            // isError unless a retry cleared it.
            long ds = SystemClock.uptimeMillis() - errorMillis;
            if (ds > 0 && ds < 200) {
                return;
            }
            // 如果有错误发生则不hide进度框
            if (isError) {
                return;
            }

            // Falls back to mTypeName when the page has no title; otherwise
            // Utils.replaceBlankTitle cleans the page title first.
            String title = webView.getTitle();
            if (!TextUtils.isEmpty(title)) {
                setTitle(Utils.replaceBlankTitle(title));
            } else {
                setTitle(mTypeName);
            }
            hideProgress();
            hideError();
            showHint();
            
            webView.setVisibility(View.VISIBLE);

            // The trigger is trans_js=true as the first query parameter or a later one, or the
            // boolean "trans_js" intent extra.
            if (url.contains("&trans_js=true")
                    || url.contains("?trans_js=true")
                    || getIntent().getBooleanExtra("trans_js", false)) {
                if (lastUrl == null
                        || (lastUrl != null && !url.startsWith(lastUrl))) {
                    lastUrl = url;
                    Utils.loadBrowserJS(webView);
                }
            }
            
            // The ad script is added only to pages whose URL lacks that domain string, and only
            // when the article JSON exists and its "style" begins with "adv".
            if (!url.contains("youdao.com")) {
                String style = article != null ? article.optString("style") : null;
                if (style != null && style.startsWith("adv")) {
                    // Builds an async script element with a fixed id and charset and an "extends"
                    // attribute holding Env.agent's common info, then appends it to the document
                    // body.
                    final String js = "var yd_advscript = document.createElement(\"script\");"
                            + "yd_advscript.id = \"yd_r_f_t_m_s\";"
                            + "yd_advscript.charset = \"utf-8\";"
                            + "yd_advscript.setAttribute(\"extends\", \""
                            + Env.agent().getCommonInfoWithoutAnd() + "\");"
                            + "yd_advscript.src = \"https://zx.youdao.com/zx/js/yd.fm.js\";"
                            + "yd_advscript.async = true;"
                            + "yd_advscript.type = \"text/javascript\";"
                            + "document.body.appendChild(yd_advscript);";
                    try {
                        // evaluateJavascript exists from KITKAT (API 19); older versions run the
                        // same code through a javascript: URL, and so does any exception from
                        // evaluateJavascript. The empty callback ignores the result.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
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

            // Measured from the matching onPageStarted; error-suppressed finishes return before
            // this, so only shown pages are reported.
            long duration = SystemClock.uptimeMillis() - startMillis;
            Stats.doWebStatistics(url, duration);

            // Pairs with the onPageStarted call on mVisibilityChangeUtil and passes whether the
            // page is showing now.
            mVisibilityChangeUtil.onPageFinished(mIsPageShowing);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The stamp lets onPageFinished ignore a finish that comes within 200 ms of this
            // error.
            errorMillis = SystemClock.uptimeMillis();
            hideProgress();
            showError();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Until the current page finishes, the superclass decides, so loads and redirects are
            // not routed through the interceptor.
            if (!mOnPageFinished) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            
            // The SIMPLE interceptor gets the URL tagged "from_infoline"; any result other than
            // UNHANDLED returns true, which stops the WebView from loading the URL itself.
            Interceptor.Type type = DictIntercepters.get(DictIntercepters.TYPE.SIMPLE).intercept(view, url, "from_infoline");
            
            if (type == Interceptor.Type.UNHANDLED) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            return true;
        }
        
        /**
         * The WebView is made INVISIBLE, not GONE, so its layout space stays. The mask is refilled
         * with the error layout, and its retry button hides the mask, clears isError and reloads
         * the page.
         */
        protected void showError() {
            isError = true;
            webView.setVisibility(View.INVISIBLE);
            mask.removeAllViews();
            View view = getLayoutInflater().inflate(R.layout.error_item, mask, true);
            view.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mask.setVisibility(View.GONE);
                    isError = false;
                    webView.reload();
                }
            });
            
            mask.setVisibility(View.VISIBLE);
        }

        /**
         * Clears the error flag and empties the mask; a null mask is tolerated here.
         */
        protected void hideError() {
            isError = false;
            if (mask != null) {
                mask.setVisibility(View.INVISIBLE);
                mask.removeAllViews();
            }
        }
        
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // SSL errors are handed to SslManager along with the handler that proceeds or cancels
            // the load.
            SslManager.getInstance(view.getContext()).handleSslError(handler,error);
        }
    }

    private class AdWebChromeClient extends YouDaoWebChromeClient {
        private View mVideoProgressView;

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The dialog is not cancelable, so it closes only through OK, which calls
            // result.confirm() and frees the page's waiting alert; returning true tells the
            // WebView the app showed the alert.
            new AlertDialog.Builder(YDAdWebActivity.this)
                    .setTitle(R.string.notice)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();
            return true;
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The overload with an orientation ignores it and reuses the two-argument version.
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one custom view at a time: a second request is told at once that it was hidden,
            // and it is not shown.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            mCustomView = view;
            webView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customViewCallback = callback;
        }

        @Override
        public View getVideoLoadingProgressView() {

            // Inflated once on first request and reused for later video loads.
            if (mVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater
                        .from(YDAdWebActivity.this);
                mVideoProgressView = inflater.inflate(R.layout.video_progress, null);
            }
            return mVideoProgressView;
        }

        @Override
        public void onHideCustomView() {
            // Returns early when no custom view is shown, so the callback is never called twice.
            super.onHideCustomView();
            if (mCustomView == null)
                return;

            webView.setVisibility(View.VISIBLE);
            customViewContainer.setVisibility(View.GONE);

            // Hide the custom view.
            mCustomView.setVisibility(View.GONE);

            // Remove the custom view from its container.
            customViewContainer.removeView(mCustomView);
            // The callback is told only after the view has left the container. Nulling mCustomView
            // afterwards lets the next onShowCustomView be accepted.
            customViewCallback.onCustomViewHidden();

            mCustomView = null;
        }
    }

}

package com.youdao.bisheng.activity;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youdao.bisheng.activity.base.BaseActivity;
import com.youdao.dict.R;

/**
 * A book that is a web page or web app: ReaderManager sends the page as "url" (the book's
 * .ydfHtml file) or the web app's address as "extendUrl" (the first line of its .ydfWebApp file),
 * and shows it in a WebView; back walks the WebView history.
 */
public class WebAppActivity extends BaseActivity {

    private WebView webView;
    private String url;

    @Override
    protected void readIntent() {
        url = getIntent().getStringExtra("extendUrl");
        if (url == null || url.length() == 0) {
            url = getIntent().getStringExtra("url");
        }
    }

    @Override
    protected void initControls() {
        webView = (WebView) findViewById(R.id.bs_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }
}

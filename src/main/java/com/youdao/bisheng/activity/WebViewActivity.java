/*
 * Shows a web page inside the app. The intent's "url" extra overrides the default address,
 * initControls loads it into the WebView, links keep opening in that same view, the back key steps
 * through its history before leaving, and each resume records a page view.
 */
package com.youdao.bisheng.activity;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youdao.bisheng.activity.base.BaseActivity;
import com.youdao.bisheng.annotation.Injector;
import com.youdao.bisheng.debug.Logger;
import com.youdao.bisheng.service.StatisticAgent;
import com.youdao.dict.R;

public class WebViewActivity extends BaseActivity {

    private WebView webView;
    /**
     * Used only when the intent carries no "url" extra.
     */
    private String url = "http://www.163.com";

    @Override
    protected void readIntent() {
        // The extra replaces the field's initial value, and a missing extra keeps the default.
        String extra = getIntent().getStringExtra("url");
        if (extra != null) {
            url = extra;
        }
    }

    @Override
    public void initControls() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_webview, null);
        Injector.inject(this, view);
        // The WebView is looked up on the activity itself, not on the inflated view above.
        webView = (WebView) findViewById(R.id.bs_webview);
        setTitle("返回");
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps every navigation inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

        });


    }

    @Override
    public boolean onKeyDown(int _keyCode, KeyEvent _event) {
        boolean handled = false;
        // Back only pops WebView history while there is some; on the first page it falls through
        // to the default handling.
        if ((_keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            handled = true;
            webView.goBack();
        } else {
            handled = super.onKeyDown(_keyCode, _event);
        }
        return handled;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to this screen counts again.
        StatisticAgent.addPageview("webView");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class JsObject {
        public void onBackPressed() {
            Logger.debug("onback pressed");
            getActivity().finish();
        }
    }

}

/*
 * Opens a full-screen page with a titled header above a WebView that loads a given URL. start puts
 * the URL and title into intent extras. onCreate builds the layout in code and reads them back,
 * and onDestroy releases the WebView.
 */
package com.netease.atm.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.netease.atm.sdk.ui.GameHeaderLayout;
import com.netease.atm.sdk.util.ResourceUtil;

/**
 * 简单的WebView Activity
 */
public class GameWebViewActivity extends Activity {
    private WebView mWebView = null;
    private LinearLayout mContentView = null;

    /**
     * 启动WebView
     * @param context Context
     * @param url url
     * @param title title
     */
    public static void start(Context context, String url, String title){
        // The extra keys "url" and "title" must match the ones read in onCreate.
        Intent intent = new Intent(context, GameWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContentView = new LinearLayout(this);
        mContentView.setBackgroundColor(Color.WHITE);
        mContentView.setOrientation(LinearLayout.VERTICAL);
        this.setContentView(mContentView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        this.overridePendingTransition(
                ResourceUtil.getTypeAnim(this.getApplicationContext(), "atm_fade_in"),
                ResourceUtil.getTypeAnim(this.getApplicationContext(), "atm_fade_out")
        );

        GameHeaderLayout headerLayout = new GameHeaderLayout(this);
        mWebView = new WebView(this);
        // Setting a WebViewClient keeps link navigation inside this WebView rather than handing it
        // to an external browser.
        mWebView.setWebViewClient(new WebViewClient());

        //添加topbar
        mContentView.addView(headerLayout);

        //添加WebView
        mContentView.addView(mWebView);
        // The cast holds because addView has just given the WebView layout parameters from its
        // LinearLayout parent; filling the parent lets the WebView take the space below the
        // header.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mWebView.getLayoutParams();
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mWebView.setLayoutParams(layoutParams);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        headerLayout.setTitle(title);

        mWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The WebView is removed from the layout before destroy, and the field is cleared
        // afterwards.
        if (mContentView != null && mWebView != null){
            mContentView.removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }
}

/*
 * Acts as a pass-through entry point for deep links and finishes inside onCreate. It sends the URI
 * to the splash screen when splash is requested and otherwise hands the intent to DeepLinkManager.
 * Intents without data are simply closed.
 */
package com.youdao.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.youdao.common.DictTimeUtil;
import com.youdao.dict.R;
import com.youdao.dict.activity.DictSplashActivity;

public class RouterActivity extends Activity {

    TextView mText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_router);
        DictTimeUtil.clearStartTimeCalculate();

        mText = (TextView) findViewById(R.id.tv_test);

        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            if (!checkSplash(uri)) {
                DeepLinkManager.doDispatch(this, intent);
            }
        }

        // Runs on every path, including a missing URI, so the router closes itself straight after
        // routing.
        finish();
    }

    private boolean checkSplash(Uri uri) {
        // By the Android API, an absent splash parameter, splash=0 or splash=false gives false,
        // and any other value gives true.
        boolean showSplash = uri.getBooleanQueryParameter("splash", false);
        if (showSplash) {
            DictSplashActivity.goToSplashActivity(
                    this, DictSplashActivity.SplashFrom.DEEP_LINK, uri);
        }
        return showSplash;
    }
}

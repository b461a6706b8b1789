package com.youdao.bisheng.activity;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youdao.bisheng.activity.base.BaseActivity;
import com.youdao.bisheng.protobuf.Protos;
import com.youdao.bisheng.web.WebApiRepository;
import com.youdao.bisheng.web.WebApiResult;
import com.youdao.bisheng.web.WebRequest;
import com.youdao.bisheng.web.WebRequest.OnRequestExecuteOption;
import com.youdao.bisheng.web.callback.WebApiCallback;
import com.youdao.bisheng.web.callback.WebApiDefaultCallback;
import com.youdao.dict.R;

/**
 * The recharge page: asks the server for the recharge url and shows it in a WebView. Callers start
 * it for a result and refresh the balance when it returns.
 */
public class RechargeActivity extends BaseActivity {

    private WebView webView;

    private WebApiCallback getRechargeUrlCallback = new WebApiDefaultCallback(this) {
        @Override
        public void onSuccess(WebRequest webRequest, WebApiResult apiResult) {
            super.onSuccess(webRequest, apiResult);
            Protos.MsgPayUrl urlMsg = (Protos.MsgPayUrl) apiResult.getResponseData();
            if (urlMsg != null) {
                webView.loadUrl(urlMsg.getUrl());
            }
        }
    };

    @Override
    protected void readIntent() {
    }

    @Override
    protected void initControls() {
        webView = (WebView) findViewById(R.id.bs_webview);
        setTitle("充值");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        WebRequest webRequest = new WebRequest(null);
        webRequest.addWebApi(getRechargeUrlCallback, WebApiRepository.API_GET_RECHARGE_URL);
        getWebRequestManager().invokeWebRequest(OnRequestExecuteOption.BLOCK, webRequest);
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

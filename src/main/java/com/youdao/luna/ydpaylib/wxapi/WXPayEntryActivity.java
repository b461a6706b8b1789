package com.youdao.luna.ydpaylib.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youdao.luna.ydpaylib.CheckUtil;
import com.youdao.luna.ydpaylib.PayResult;
import com.youdao.luna.ydpaylib.YDPayEvent;
import com.youdao.luna.ydpaylib.YDPayManager;

/**
 * Where WeChat returns after a payment: a paid order is checked with the server (CheckUtil
 * finishes this page then); a cancel or a failure is posted at once and the page closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, YDPayManager.getInstance().getPayAdapter().getWXAppID());
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            CheckUtil.checkPay(this);
            return;
        }
        YDPayEvent.postAResult(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? PayResult.PAY_CANCEL : PayResult.PAY_ERROR);
        finish();
    }
}

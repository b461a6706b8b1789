package com.youdao.dict.wxapi;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youdao.dict.DictSetting;
import com.youdao.dict.env.Env;

/**
 * Signs in with WeChat: login asks the WeChat app for an authorization code. The answer of
 * WeChat is kept in resp, which the login page reads when it resumes; it stays null when WeChat
 * is not installed or gives no answer.
 */
public class WXLoginManager {

    public static SendAuth.Resp resp;

    public void login() {
        IWXAPI api = WXAPIFactory.createWXAPI(Env.context(), DictSetting.APP_ID, true);
        api.registerApp(DictSetting.APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "dict_login";
        api.sendReq(req);
    }
}

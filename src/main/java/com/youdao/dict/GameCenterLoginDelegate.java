/*
 * Answers the SDK's login callbacks: a login request is only logged, and both SSP queries return
 * the same fixed string.
 */
package com.youdao.dict;

import com.netease.atm.sdk.api.LoginDelegate;
import com.netease.atm.sdk.util.SDKLogger;

class GameCenterLoginDelegate implements LoginDelegate{
    final DictApplication outer;

    GameCenterLoginDelegate(DictApplication outer) {
        this.outer = outer;
    }

    @Override
    public void doLogin() {
        // The log entry is tagged with DictApplication's class, not this delegate's.
        SDKLogger.i(DictApplication.class, "doLogin");
    }
    @Override
    public String getSSPUsername() {
        return "Sample Dict";
    }
    @Override
    public String getSSPInfo() {
        return "Sample Dict";
    }
};

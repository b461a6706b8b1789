package com.netease.atm.sdk.http;

import com.netease.atm.sdk.util.SSPUtil;
import com.netease.atm.sdk.util.StringUtil;

import org.apache.http.HttpRequest;

/**
 * The headers each request of the game center carries: the host app's SSP id and, once the user
 * signed in through it, the SSP's user info.
 */
public class ATMHttpHeaders {
    public static final String HEADER_SSP_ID = "X-ATM-SspId";
    public static final String HEADER_SSP_INFO = "X-ATM-SspInfo";

    public static void addCustomHeader(HttpRequest httpRequest) {
        if (StringUtil.isNotBlank(SSPUtil.sspId)) {
            httpRequest.setHeader(HEADER_SSP_ID, SSPUtil.sspId);
        }
        if (StringUtil.isNotBlank(SSPUtil.sspInfo)) {
            httpRequest.setHeader(HEADER_SSP_INFO, SSPUtil.sspInfo);
        }
    }
}

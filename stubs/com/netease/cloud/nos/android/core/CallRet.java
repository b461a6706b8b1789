// Stand-in for the NetEase NOS upload SDK (com.netease.cloud.nos.android.core.CallRet, not served by any
// registry): the result of an upload.
package com.netease.cloud.nos.android.core;

public class CallRet {
    private final Object fileParam;
    private final int httpCode;
    private final String response;

    public CallRet(Object fileParam, int httpCode, String response) {
        this.fileParam = fileParam;
        this.httpCode = httpCode;
        this.response = response;
    }

    public int getHttpCode() {
        return httpCode;
    }
}

// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.ResponseCode, not served by any registry): result codes.
package com.netease.nimlib.sdk;

public class ResponseCode {
    public static final int RES_SUCCESS = 200;
    /** The IM server cannot be reached. */
    public static final int RES_ENONET = 415;
    public static final int RES_EXCEPTION = 1000;
}

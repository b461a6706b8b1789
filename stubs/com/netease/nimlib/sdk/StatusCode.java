// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.StatusCode, not served by any registry): login states.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN, CONNECTING, LOGINED
}

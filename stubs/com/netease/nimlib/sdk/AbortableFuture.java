// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.AbortableFuture, not served by any registry):
// a pending request whose result goes to the callback set on it.
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> {
    void setCallback(RequestCallback<T> callback);

    boolean abort();
}

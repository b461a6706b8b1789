// Stand-in for the maker's SDK (com.youdao.ysdk), which no registry serves.
// Replaces com.youdao.ysdk.network.NetworkException: a request that reached the server and got a failed status.
package com.youdao.ysdk.network;

import java.io.IOException;

public class NetworkException extends IOException {

    private final int mCode;

    public NetworkException(int code, String message) {
        super(message);
        mCode = code;
    }
}

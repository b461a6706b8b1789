// Stand-in for the ad SDK's error codes (com.youdao.sdk.nativeads, not served by any registry).
// The stand-in reports NETWORK_NO_FILL: no ad to show.
package com.youdao.sdk.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL("No ads found.");

    private final String message;

    NativeErrorCode(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}

/*
 * Holds app-supplied hooks that the pay code calls for the product name, the WeChat app id and
 * server requests returning response text.
 */
package com.youdao.luna.ydpaylib;

import android.support.annotation.Nullable;

/**
 * pay adapter to operate net
 */

public interface PayAdapter {
    String getProduct();
    String getWXAppID();
    String getDataByNet(String uri);
    String postDataByNet(String uri,@Nullable String postKey,@Nullable String postValue);
}

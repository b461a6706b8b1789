package com.youdao.qanda.utils;

import android.content.Context;

import com.youdao.dict.common.utils.NetworkUtils;

public class NetworkHelper {
    private NetworkHelper() {

    }

    public static boolean isNetworkActive(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}

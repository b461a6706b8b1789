// Stand-in for the NetEase NOS upload SDK (com.netease.cloud.nos.android.core.WanAccelerator, not served by any
// registry). There is no NOS upload server here: every upload fails at once, through the callback's onFailure,
// and its result carries no HTTP code (0).
package com.netease.cloud.nos.android.core;

import android.content.Context;

import java.io.File;

public class WanAccelerator {
    /** No HTTP response came back. */
    public static final int NO_RESPONSE = 0;

    private static AcceleratorConf conf = new AcceleratorConf();

    public static void setConf(AcceleratorConf accConf) {
        conf = accConf;
    }

    public static UploadTaskExecutor putFileByHttp(Context context, File file, Object fileParam, String uploadContext,
                                                   WanNOSObject obj, Callback callback) {
        CallRet ret = new CallRet(fileParam, NO_RESPONSE, "NOS upload server not available");
        callback.onFailure(ret);
        return new UploadTaskExecutor(ret);
    }
}

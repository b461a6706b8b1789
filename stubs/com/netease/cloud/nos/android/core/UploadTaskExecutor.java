// Stand-in for the NetEase NOS upload SDK (com.netease.cloud.nos.android.core.UploadTaskExecutor, not served by
// any registry): a started upload whose result get() returns.
package com.netease.cloud.nos.android.core;

public class UploadTaskExecutor {
    private final CallRet result;

    UploadTaskExecutor(CallRet result) {
        this.result = result;
    }

    public CallRet get() {
        return result;
    }

    /** The upload has already ended, so there is nothing left to cancel. */
    public void cancel() {
    }
}

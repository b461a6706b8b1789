// Stand-in for the ad SDK's task runner (com.youdao.sdk.other.t, not served by any registry):
// runs an AsyncTask on the thread pool.
package com.youdao.sdk.other;

import android.os.AsyncTask;

public class t {
    @SuppressWarnings("unchecked")
    public static void a(AsyncTask task, Object... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}

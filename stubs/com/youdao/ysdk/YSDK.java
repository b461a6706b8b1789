// Stand-in for the maker's SDK (com.youdao.ysdk), which no registry serves.
// Replaces com.youdao.ysdk.YSDK: set-up (keeps the application context) and the default User-Agent.
package com.youdao.ysdk;

import android.content.Context;

import java.io.File;

public class YSDK {

    public static final String DEFAULT_USER_AGENT = "YSDK/1.0 (Linux; Android " + android.os.Build.VERSION.RELEASE + ")";

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /** The app's cache directory once init ran, else the VM's temporary directory (the same dir on Android). */
    public static File getCacheDir() {
        return sContext != null ? sContext.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
    }
}

package com.netease.atm.sdk.logfeedback;

import com.netease.atm.sdk.util.SDKLogger;

/**
 * Reports the SDK's errors, those of its HTTP calls apart from the others, to the log.
 */
public class SDKFeedBackUtils {
    private static SDKFeedBackUtils sInstance;

    public static synchronized SDKFeedBackUtils getInstance() {
        if (sInstance == null) {
            sInstance = new SDKFeedBackUtils();
        }
        return sInstance;
    }

    public void postErrorHttpLog(Class cls, String reason, String data, Throwable throwable) {
        post(cls, reason, data, throwable, true);
    }

    public void postErrorNotHttpLog(Class cls, String reason, String data, Throwable throwable) {
        post(cls, reason, data, throwable, false);
    }

    private void post(Class cls, String reason, String data, Throwable throwable, boolean isHttp) {
        ExceptionInfo info = new ExceptionInfo(cls, reason, throwable);
        info.data = data;
        info.isHttp = isHttp;
        SDKLogger.e(info.classError, (info.isHttp ? "http: " : "") + info.getReason()
                + (info.data == null ? "" : " data=" + info.data), info.throwable);
    }
}

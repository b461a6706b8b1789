// Stand-in for the QQ SDK (com.tencent.tauth.Tencent, not served by any registry). Sign-in and share need the QQ app
// or QQ's web pages, neither of which is reachable here: every request fails, on the main thread, through the
// listener the caller passes (onError with ERROR_UNAVAILABLE).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
    public static final int ERROR_UNAVAILABLE = -6;
    public static final String MESSAGE_UNAVAILABLE = "QQ is not available";

    private final Handler handler = new Handler(Looper.getMainLooper());

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        fail(listener);
        return ERROR_UNAVAILABLE;
    }

    public void logout(Context context) {
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        fail(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        fail(listener);
    }

    /** No QQ activity was started, so no result belongs here. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void fail(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(ERROR_UNAVAILABLE, MESSAGE_UNAVAILABLE));
            }
        });
    }
}

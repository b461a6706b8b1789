// Stand-in for the Weibo SDK (com.sina.weibo.sdk.share.WbShareHandler, not served by any registry). Sharing needs the
// Weibo app or Weibo's web share page, neither of which is reachable here: nothing is sent, and the result handed
// back to doResultIntent is a failure.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    public WbShareHandler(Activity activity) {
    }

    public boolean registerApp() {
        return false;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (callback != null) {
            callback.onWbShareFail();
        }
    }
}

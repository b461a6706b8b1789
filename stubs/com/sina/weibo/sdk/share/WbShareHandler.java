// Stand-in for the Weibo SDK (com.sina.weibo.sdk.share.WbShareHandler, not served by any registry). Sharing needs the
// Weibo app or Weibo's web share page, neither of which is reachable here: nothing is sent, and, as the SDK hands a
// share's result back to the sharing activity (onNewIntent), the activity is started again with a failed result,
// which doResultIntent reports through onWbShareFail. An intent without a result reports nothing.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private static final String RESP_ERRCODE = "_weibo_resp_errcode";
    private static final int ERR_FAIL = 2;

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return false;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        Intent result = new Intent(activity, activity.getClass());
        result.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        result.putExtra(RESP_ERRCODE, ERR_FAIL);
        activity.startActivity(result);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (callback != null && intent != null && intent.hasExtra(RESP_ERRCODE)) {
            callback.onWbShareFail();
        }
    }
}

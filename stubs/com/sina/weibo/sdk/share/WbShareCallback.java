// Stand-in for the Weibo SDK (com.sina.weibo.sdk.share.WbShareCallback, not served by any registry): share result.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}

// Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.WbAuthListener, not served by any registry): login result.
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}

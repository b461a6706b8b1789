// Stand-in for the ad SDK's WebViewClient (com.youdao.sdk.common, not served by any registry). The real one
// also reports landing-page loads to the ad server, which is not here, so it is the plain WebViewClient.
package com.youdao.sdk.common;

import android.webkit.WebViewClient;

public class YouDaoWebViewClient extends WebViewClient {
}

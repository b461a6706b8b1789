// Stand-in for the ad SDK's WebChromeClient (com.youdao.sdk.common, not served by any registry). The real one
// also reports page progress to the ad server, which is not here, so it is the plain WebChromeClient.
package com.youdao.sdk.common;

import android.webkit.WebChromeClient;

public class YouDaoWebChromeClient extends WebChromeClient {
}

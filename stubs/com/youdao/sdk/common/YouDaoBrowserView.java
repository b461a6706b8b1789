// Stand-in for the ad SDK's landing-page view used by YouDaoBrowser (com.youdao.sdk.common, not served by any
// registry): a WebView that loads the activity's destination url.
package com.youdao.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class YouDaoBrowserView extends FrameLayout implements YouDaoBrowser.YouDaoBrowserViewListener {
    private final WebView webView;
    private final YouDaoBrowserSniffer sniffer;
    private boolean hasSubmitHoverTime;

    public YouDaoBrowserView(Context context, YouDaoBrowserSniffer sniffer) {
        super(context);
        this.sniffer = sniffer;
        webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient());
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (context instanceof Activity) {
            String url = ((Activity) context).getIntent().getStringExtra(YouDaoBrowser.DESTINATION_URL_KEY);
            if (url != null) {
                webView.loadUrl(url);
            }
        }
    }

    /** Goes one page back; false when there is no page to go back to. */
    public boolean a() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void setHasSubmitHoverTime(boolean hasSubmitHoverTime) {
        this.hasSubmitHoverTime = hasSubmitHoverTime;
    }

    @Override
    public void onResume() {
        webView.onResume();
    }

    @Override
    public void onPause() {
        webView.onPause();
    }

    @Override
    public void onDestroy() {
        if (!hasSubmitHoverTime) {
            sniffer.submitHoverTime();
        }
        removeView(webView);
        webView.destroy();
    }
}

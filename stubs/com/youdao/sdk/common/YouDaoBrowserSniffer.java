// Stand-in for the ad SDK's landing-page tracker used by YouDaoBrowser (com.youdao.sdk.common, not served by
// any registry). It keeps the ad's data and the open time; with no ad server here, hover time is not sent.
package com.youdao.sdk.common;

import android.content.Context;

public class YouDaoBrowserSniffer {
    private final String adNativeUrl;
    private final String adNativeTitle;
    private final String creativeId;
    private final String adUnitId;
    private final String bidId;
    private long startOpenTime;

    public YouDaoBrowserSniffer(String adNativeUrl, String adNativeTitle, String creativeId, String adUnitId,
                                String bidId, Context context) {
        this.adNativeUrl = adNativeUrl;
        this.adNativeTitle = adNativeTitle;
        this.creativeId = creativeId;
        this.adUnitId = adUnitId;
        this.bidId = bidId;
    }

    public void setStartOpenTime(long startOpenTime) {
        this.startOpenTime = startOpenTime;
    }

    public void submitHoverTime() {
    }
}

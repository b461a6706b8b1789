// Stand-in for the ad SDK's loaded ad (com.youdao.sdk.nativeads, not served by any registry).
// The stand-in never loads an ad, so no caller receives one; the members are those the callers read.
package com.youdao.sdk.nativeads;

import android.view.View;

import com.youdao.sdk.common.YouDaoAd;
import com.youdao.sdk.common.YouDaoBrowser;
import com.youdao.sdk.other.as;

import java.util.HashMap;
import java.util.Map;

public class NativeResponse {
    private String adType;
    private String adUnitId;
    private String creativeId;
    private String youDaoBid;
    private String title;
    private String subtitle;
    private String text;
    private String mainImageUrl;
    private String clickDestinationUrl;
    private boolean downloadApk;
    private boolean downloadApkDetailLink;
    private final Map<String, Object> extras = new HashMap<String, Object>();

    public String getAdType() {
        return adType;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getYouDaoBid() {
        return youDaoBid;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getText() {
        return text;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public String getClickDestinationUrl() {
        return clickDestinationUrl;
    }

    public boolean isDownloadApk() {
        return downloadApk;
    }

    public boolean isDownloadApkDetailLink() {
        return downloadApkDetailLink;
    }

    public Object getExtra(String key) {
        return extras.get(key);
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public as getIDownloadOptions() {
        return YouDaoAd.getNativeDownloadOptions();
    }

    /** No tracker server here: nothing is recorded. */
    public void recordImpression(View view) {
    }

    /** No tracker server here: nothing is recorded. */
    public void recordClick(View view) {
    }

    /** Opens the landing page in the SDK's browser. */
    public void handleClick(View view) {
        YouDaoBrowser.open(view.getContext(), clickDestinationUrl, this);
    }
}

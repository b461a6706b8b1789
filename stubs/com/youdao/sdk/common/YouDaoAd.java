// Stand-in for the ad SDK's global settings (com.youdao.sdk.common.YouDaoAd, not served by any registry).
// Holds the options the app sets; no ad server is contacted.
package com.youdao.sdk.common;

import com.youdao.sdk.other.as;

public class YouDaoAd {
    private static final YouDaoOptions YOUDAO_OPTIONS = new YouDaoOptions();
    private static final as NATIVE_DOWNLOAD_OPTIONS = new as();

    public static YouDaoOptions getYouDaoOptions() {
        return YOUDAO_OPTIONS;
    }

    public static as getNativeDownloadOptions() {
        return NATIVE_DOWNLOAD_OPTIONS;
    }

    public static class YouDaoOptions {
        private String landPageViewClassName;
        private boolean faceBookEnable;
        private boolean sdkBrowserOpenLandpageEnabled = true;
        private boolean positionEnabled = true;

        public String getLandPageViewClassName() {
            return landPageViewClassName;
        }

        public void setFaceBookEnable(boolean enable) {
            faceBookEnable = enable;
        }

        public void setSdkBrowserOpenLandpageEnabled(boolean enabled) {
            sdkBrowserOpenLandpageEnabled = enabled;
        }

        public void setPositionEnabled(boolean enabled) {
            positionEnabled = enabled;
        }
    }
}

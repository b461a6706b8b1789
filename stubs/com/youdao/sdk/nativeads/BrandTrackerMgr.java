// Stand-in for the ad SDK's brand-ad tracker (com.youdao.sdk.nativeads, not served by any registry).
// No ad is ever shown here, so no impression or click is cached and nothing is sent.
package com.youdao.sdk.nativeads;

import android.content.Context;

public class BrandTrackerMgr {
    private static final BrandTrackerMgr INSTANCE = new BrandTrackerMgr();

    public static BrandTrackerMgr getInstance() {
        return INSTANCE;
    }

    public void recordImpression(Context context, boolean force) {
    }

    public void recordCacheClick(Context context) {
    }
}

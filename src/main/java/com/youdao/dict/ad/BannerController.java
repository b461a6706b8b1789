/*
 * Provides one process-wide controller instance, created when the class loads and returned by the
 * synchronized getInstance, which keeps a per-instance ad flag.
 */
package com.youdao.dict.ad;

public class BannerController {
    private static BannerController instance = new BannerController();
    private boolean mHasClosedAD = false;

    private BannerController() {
    }

    public synchronized static BannerController getInstance() {
        if (instance == null) {
            instance = new BannerController();
        }
        return instance;
    }

    public void openAD() {
        mHasClosedAD = true;
    }

    public void closedAD() {
        mHasClosedAD = true;
    }

    public boolean hasClosedAD() {
        return true;
    }
}

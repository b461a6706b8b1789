/*
 * Watches layout height changes and sets InjectBottomAd.BV's visibility to match, posting each
 * change to run later rather than inside the size callback.
 */
package com.youdao.dict.ad;

import android.view.View;

import com.youdao.dict.env.Env;
import com.youdao.dict.widget.NotifySizeChangeLinearLayout;

final class InjectBottomAdSizeListener implements NotifySizeChangeLinearLayout.OnSizeChangedListener {
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        int screenHeight = Env.agent().screenHeight();
        // Integer math: on a 1920-pixel screen the cut-off is 1440, so a height of 1439 hides and
        // 1440 refreshes.
        if (h < screenHeight * 3 / 4) { // layout shrunk, e.g. by the soft keyboard: hide the banner
            InjectBottomAd.BV.post(new Runnable() {
                @Override
                public void run() {
                    InjectBottomAd.BV.setVisibility(View.GONE);
                }
            });
        } else {
            InjectBottomAd.BV.post(new Runnable() {
                @Override
                public void run() {
                    // The visibility choice is left to refreshVisibility rather than forced to
                    // VISIBLE.
                    InjectBottomAd.BV.refreshVisibility();       
                }
            });
        }
    }
}

package com.youdao.dict.widget.tab;

import com.youdao.common.log.YLog;

/**
 * Debug log of the tab widgets.
 */
class TabUtil {

    private static final String TAG = "ArtTab";

    static void log(String msg) {
        YLog.d(TAG, msg);
    }
}

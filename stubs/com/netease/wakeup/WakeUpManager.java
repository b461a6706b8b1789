// Stand-in for NetEase wake-up (com.netease.wakeup.WakeUpManager, not served by any registry). The real one lets
// other apps of the maker wake this one; none is here, so init arranges nothing.
package com.netease.wakeup;

import android.content.Context;

public class WakeUpManager {
    private static boolean debug;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void init(Context context) {
    }
}

// Stand-in for the NetEase NOS upload SDK (com.netease.cloud.nos.android.monitor.MonitorManager, not served by any
// registry). The real one reports upload statistics from a service; none is started here, so there is none to end.
package com.netease.cloud.nos.android.monitor;

import android.content.Context;

public class MonitorManager {
    public static void endService(Context context) {
    }
}

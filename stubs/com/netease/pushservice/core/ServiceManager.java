// Stand-in for NetEase push (com.netease.pushservice.core.ServiceManager, not served by any registry). The push
// service is not here: starting it does nothing, so the app stays without push.
package com.netease.pushservice.core;

import android.content.Context;

public class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public void startService(Context context) {
    }
}

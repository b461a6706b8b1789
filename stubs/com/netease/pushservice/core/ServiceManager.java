// Stand-in for NetEase push (com.netease.pushservice.core.ServiceManager, not served by any registry). The push
// service is not here: starting it, registering a domain, binding an account and acknowledging a message do
// nothing, so the app stays without push.
package com.netease.pushservice.core;

import android.content.Context;

public class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public void startService(Context context) {
    }

    public void register(Context context, String domain) {
    }

    public void unregister(Context context, String domain) {
    }

    public void bindAccount(Context context, String domain, String account, String nonce, String expireTime,
            String signature) {
    }

    public void unbindAccount(Context context, String domain, String account) {
    }

    public void ackMessage(Context context, String domain, String message) {
    }
}

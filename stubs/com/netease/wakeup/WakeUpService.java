// Stand-in for NetEase wake-up (com.netease.wakeup.WakeUpService, not served by any registry): the service another
// app starts to wake this one; each start is handed to onWakedUp on a worker thread.
package com.netease.wakeup;

import android.app.IntentService;
import android.content.Intent;

public abstract class WakeUpService extends IntentService {
    public WakeUpService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        onWakedUp(intent);
    }

    protected abstract void onWakedUp(Intent intent);
}

// Stand-in for Google Analytics v2 (com.google.analytics.tracking.android.EasyTracker, not served by any registry).
// No analytics account or server is here: activity starts and stops are not sent anywhere.
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker {
    private static final EasyTracker INSTANCE = new EasyTracker();

    public static EasyTracker getInstance() {
        return INSTANCE;
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }
}

// Stand-in for com.netease.nis.bugrpt.CrashHandler (NetEase's crash-report service, which no registry serves).
// No report server is here: init() installs nothing, and crashes go to the app's own handler as before.
package com.netease.nis.bugrpt;

import android.content.Context;

public class CrashHandler {

    public static void init(Context context) {
    }
}

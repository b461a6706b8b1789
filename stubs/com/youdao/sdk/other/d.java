// Stand-in for the ad SDK's device information (com.youdao.sdk.other.d, not served by any registry).
// No phone identifiers are read here: imei and auid are empty, udid is the ANDROID_ID.
package com.youdao.sdk.other;

import android.content.Context;
import android.provider.Settings;

public class d {
    private final Context context;

    private d(Context context) {
        this.context = context.getApplicationContext();
    }

    public static d a(Context context) {
        return new d(context);
    }

    /** imei */
    public String e() {
        return "";
    }

    /** udid */
    public String l() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** auid */
    public String m() {
        return "";
    }
}

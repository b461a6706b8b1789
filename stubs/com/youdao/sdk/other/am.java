// Stand-in for the ad SDK's sender of stored conversion reports (com.youdao.sdk.other.am, not served by any
// registry). No ad is ever shown here, so nothing is stored and nothing is sent.
package com.youdao.sdk.other;

import android.content.Context;

public class am {
    private static final am INSTANCE = new am();

    public static am a() {
        return INSTANCE;
    }

    public void a(Context context) {
    }
}

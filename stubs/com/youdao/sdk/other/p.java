// Stand-in for the ad SDK's settings store (com.youdao.sdk.other.p, not served by any registry).
package com.youdao.sdk.other;

import android.content.Context;
import android.content.SharedPreferences;

public class p {
    public static SharedPreferences a(Context context) {
        return context.getSharedPreferences("youdaoSdkSettings", Context.MODE_PRIVATE);
    }
}

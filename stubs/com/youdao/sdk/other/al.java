// Stand-in for the ad SDK's app-download manager (com.youdao.sdk.other.al, not served by any registry).
// No ad is ever loaded here, so no download is ever started or found.
package com.youdao.sdk.other;

import android.content.Context;

import com.youdao.sdk.nativeads.NativeResponse;

public class al {
    private static final al INSTANCE = new al();

    public static al b() {
        return INSTANCE;
    }

    /** Cancels the running downloads: there are none. */
    public void a() {
    }

    /** The download task of this url, or null: there are none. */
    public a_2 b(String url) {
        return null;
    }

    /** Hands an ad's url to the app that opens it; that app is not installed here, so nothing opens. */
    public void a(Context context, String url, NativeResponse response) {
    }

    /** One download task. */
    public static class a_2 {
        private final NativeResponse response;
        private boolean downloading;

        public a_2(NativeResponse response) {
            this.response = response;
        }

        /** True while the task is downloading. */
        public boolean j() {
            return downloading;
        }

        public NativeResponse g() {
            return response;
        }
    }
}

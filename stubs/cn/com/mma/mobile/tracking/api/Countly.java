// Stand-in for the MMA ad-monitoring SDK (cn.com.mma.mobile.tracking.api.Countly, not served by any registry). The
// real one first loads the monitoring vendors' settings from the config url and only then reports to them; that
// config server is not here, so no vendor is known and exposures and clicks are not reported.
package cn.com.mma.mobile.tracking.api;

import android.content.Context;
import android.util.Log;

public class Countly {
    private static final String TAG = "Countly";
    private static final Countly INSTANCE = new Countly();

    private String configUrl;

    public static Countly sharedInstance() {
        return INSTANCE;
    }

    public void init(Context context, String configUrl) {
        this.configUrl = configUrl;
    }

    public void onExpose(String adUrl) {
        Log.d(TAG, "no monitoring config, exposure not reported: " + adUrl);
    }

    public void onClick(String adUrl) {
        Log.d(TAG, "no monitoring config, click not reported: " + adUrl);
    }
}

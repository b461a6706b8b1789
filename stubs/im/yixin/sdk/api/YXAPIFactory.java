// Stand-in for the Yixin SDK (im.yixin.sdk.api.YXAPIFactory, not served by any registry). The stand-in cannot talk to
// the Yixin app: it reports whether the app is installed, and sends nothing.
package im.yixin.sdk.api;

import android.content.Context;
import android.content.pm.PackageManager;

public class YXAPIFactory {
    public static IYXAPI createYXAPI(final Context context, String appId) {
        return new IYXAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean isYXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("im.yixin", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendRequest(SendMessageToYX.Req req) {
                return false;
            }
        };
    }
}

/*
 * Implements SystemFacade on top of the Android platform services for a download service. It
 * reports the active network type and whether a mobile network is roaming, supplies fixed byte
 * limits for mobile downloads, and posts or cancels notifications keyed by download id. It also
 * sends broadcasts, checks package ownership by uid, and starts threads. Each network query
 * fetches ConnectivityManager from the stored Context and treats a missing service or an absent
 * active network as no network.
 */
package com.calronix.providers.downloads;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

/*
 * An implementation of SystemFacade that actually calls through to the real
 * system APIs.
 */
class RealSystemFacade implements SystemFacade {
	
	/**
	 * 最多流量
	 */
	private static final long DOWNLOAD_MAX_BYTES_OVER_MOBILE = 2048 * 1024 * 1024L;
	
	/**
	 * 建议流量
	 */
	private static final long DOWNLOAD_RECOMMENDED_MAX_BYTES_OVER_MOBILE = 1024 * 1024 * 1024L;
	
	/**
	 * Supplies every system service; the notification manager below is fetched from it once, in
	 * the constructor.
	 */
	private Context mContext;
	private NotificationManager mNotificationManager;

    public RealSystemFacade(Context context) {
    	mContext = context;
    	mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public Integer getActiveNetworkType() {
        ConnectivityManager connectivity =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            Log.w("DownloadManager", "couldn't get connectivity manager");
            // Null means the network type is unknown here, the same result as having no active
            // network.
            return null;
        }

        NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
        if (activeInfo == null) {
            if (Constants.LOGVV) {
                Log.v("DownloadManager", "network is not available");
            }
            return null;
        }
        // Returns a ConnectivityManager type constant such as TYPE_MOBILE or TYPE_WIFI.
        return activeInfo.getType();
    }
    
    @Override
	public Long getMaxBytesOverMobile() {
    	// 2048 * 1024 is computed as an int (2,097,152), then multiplied by 1024L as a long,
    	// giving 2,147,483,648 bytes (2 GiB) with no int overflow.
    	return DOWNLOAD_MAX_BYTES_OVER_MOBILE;
	}

	@Override
	public Long getRecommendedMaxBytesOverMobile() {
		// Evaluates to 1024 * 1024 * 1024 = 1,073,741,824 bytes (1 GiB).
		return DOWNLOAD_RECOMMENDED_MAX_BYTES_OVER_MOBILE;
	}

    @Override
    public boolean isNetworkRoaming() {
        ConnectivityManager connectivity =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            Log.w("DownloadManager", "couldn't get connectivity manager");
            // With no connectivity service, roaming is reported as false.
            return false;
        }

        NetworkInfo info = connectivity.getActiveNetworkInfo();
        boolean isMobile = (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE);
        TelephonyManager tm = 
        	(TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The && short-circuits, so TelephonyManager is queried only when the active network is
        // mobile; Wi-Fi or no network returns false.
        boolean isRoaming = isMobile && tm.isNetworkRoaming();
        if (Constants.LOGVV && isRoaming) {
            Log.v("DownloadManager", "network is roaming");
        }
        return isRoaming;
    }

    @Override
    public void cancelNotification(long downloadId) {
        // Casts the id to int in the same way as postNotification, so a download's notification is
        // cancelled under the same id it was posted with.
        mNotificationManager.cancel((int) downloadId);
    }

    @Override
    public void postNotification(long downloadId, Notification notification) {
        mNotificationManager.notify((int) downloadId, notification);
    }

    @Override
    public void sendBroadcast(Intent intent) {
        mContext.sendBroadcast(intent);
    }

    @Override
    public boolean userOwnsPackage(int uid, String packageName) throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException when the package is not installed; otherwise compares the
        // package's uid with the given uid.
        return mContext.getPackageManager().getApplicationInfo(packageName, 0).uid == uid;
    }

    @Override
    public void startThread(Thread thread) {
        thread.start();
    }

}

package com.calronix.providers.downloads;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * The system calls the download service makes, behind one interface so that they can be replaced.
 */
interface SystemFacade {
    long currentTimeMillis();

    Integer getActiveNetworkType();

    Long getMaxBytesOverMobile();

    Long getRecommendedMaxBytesOverMobile();

    boolean isNetworkRoaming();

    void cancelNotification(long downloadId);

    void postNotification(long downloadId, Notification notification);

    void sendBroadcast(Intent intent);

    boolean userOwnsPackage(int uid, String packageName) throws PackageManager.NameNotFoundException;

    void startThread(Thread thread);
}

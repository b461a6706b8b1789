package com.calronix.providers.downloads;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import com.calronix.providers.DownloadManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Runs every pending download row on a thread of its own.
 */
public class DownloadService extends Service {
    private final Set<Long> mRunning = new HashSet<Long>();
    private SystemFacade mSystemFacade;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (mSystemFacade == null) {
            mSystemFacade = new RealSystemFacade(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startPendingDownloads();
        return START_STICKY;
    }

    private void startPendingDownloads() {
        Cursor cursor = getContentResolver().query(DownloadManager.getContentUri(getPackageName()),
                new String[] {"_id"}, "status = ?", new String[] {String.valueOf(DownloadManager.STATUS_PENDING)},
                null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                final long id = cursor.getLong(0);
                synchronized (mRunning) {
                    if (!mRunning.add(id)) {
                        continue;
                    }
                }
                mSystemFacade.startThread(new DownloadThread(this, mSystemFacade, id) {
                    @Override
                    public void run() {
                        try {
                            super.run();
                        } finally {
                            synchronized (mRunning) {
                                mRunning.remove(id);
                            }
                        }
                    }
                });
            }
        } finally {
            cursor.close();
        }
    }
}

/*
 * Background service with no binding. When started with a "url" extra, it looks up an entry for
 * that URL through al and either runs it through aw or, if the entry's j() is true, shows a toast
 * with its download options' getTaskDownloading() text. Every start also schedules a delayed call
 * to am and, when v.b() is true, brand impression and cached-click recording. Destroying the
 * service calls al.b().a() before the normal teardown.
 */
package com.youdao.sdk.common;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.youdao.sdk.nativeads.BrandTrackerMgr;
import com.youdao.sdk.other.al;
import com.youdao.sdk.other.am;
import com.youdao.sdk.other.as;
import com.youdao.sdk.other.aw;
import com.youdao.sdk.other.v;

public class YouDaoAppService extends Service {
    Handler handler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        al.b().a();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (null != intent && intent.getExtras() != null) {
            String url = intent.getExtras().getString("url");

            if (null != url) {
                al.a_2 a_2 = al.b().b(url);

                // When no entry exists for the URL, nothing is run and no toast is shown.
                if (null != a_2 && !a_2.j()) {
                    aw wa = new aw(getApplicationContext(),
                            a_2);
                    wa.a();
                } else if (null != a_2 && a_2.j()) {

                    as options = a_2.g().getIDownloadOptions();
                    // A duration of 1 is Toast.LENGTH_LONG.
                    Toast.makeText(getApplicationContext(),
                            options.getTaskDownloading(), 1).show();
                }
            }
        }

        // Runs after 100 ms on every start, with or without an intent, through the Handler the
        // service created on its main thread.
        handler.postDelayed(new Runnable() {
            public void run() {
                am.a().a(getApplicationContext());
                if (v.b(getApplicationContext())) {
                    BrandTrackerMgr brandTrackerMgr = BrandTrackerMgr.getInstance();
                    brandTrackerMgr.recordImpression(getApplicationContext(), false);
                    brandTrackerMgr.recordCacheClick(getApplicationContext());
                }
            }

        }, 100);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }
}

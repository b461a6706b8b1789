/*
 * Handles a broadcast that carries a bundle's info as JSON in the "BundleAppInfo" extra. It copies
 * the category and package name into static BindStats fields, then logs the install-show event.
 */
package com.youdao.bundle.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.youdao.common.log.YLog;
import com.youdao.note.statistics.BindStats;
import com.youdao.ydbundlemanager.model.BundleAppInfo;

public class BundleReadyReceiver extends BroadcastReceiver {
    private static final String TAG = "BundleReadyReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String jsonStr = intent.getStringExtra("BundleAppInfo");

        // A missing or empty extra is ignored, and nothing is changed.
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                BundleAppInfo bundleAppInfo = new Gson().fromJson(jsonStr, BundleAppInfo.class);

                // These are static fields, so each broadcast overwrites the values left by the
                // previous one.
                BindStats.category = bundleAppInfo.getCategory();
                BindStats.BIND_PACKAGE_NAME = bundleAppInfo.getPackageX();

                BindStats.actionInstallBindInstallShow();

            } catch (JsonSyntaxException e) {
                YLog.e(TAG, e.toString());
            }
        }
    }
}

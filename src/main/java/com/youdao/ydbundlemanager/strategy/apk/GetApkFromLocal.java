package com.youdao.ydbundlemanager.strategy.apk;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.google.gson.Gson;
import com.youdao.ydbundlemanager.BundleManager;
import com.youdao.ydbundlemanager.model.BundleAppInfo;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Copies the apks shipped in the assets (under APK_ASSET_DIR, by their apk name) to the download
 * directory, and tells the app each is ready with BundleManager.ACTION_PACKAGE_READY and the info
 * as JSON in the extra "BundleAppInfo".
 */
public class GetApkFromLocal implements GetApkStrategy {
    public static final String APK_ASSET_DIR = "bundle/";

    private WeakReference<Context> mContextReference;
    private String mExternalDownloadDir;

    public GetApkFromLocal(Context context) {
        this.mContextReference = new WeakReference<>(context);
    }

    public static void getApkFromLocal(List<BundleAppInfo> bundleAppInfos, Context context, String external_dir)
            throws IOException {
        if (bundleAppInfos == null || bundleAppInfos.size() == 0 || context == null) {
            return;
        }
        File destinationDir = Environment.getExternalStoragePublicDirectory(
                external_dir == null ? Environment.DIRECTORY_DOWNLOADS : external_dir);
        if (!destinationDir.exists() && !destinationDir.mkdirs()) {
            destinationDir = Environment.getExternalStorageDirectory();
        }
        for (BundleAppInfo info : bundleAppInfos) {
            InputStream in;
            try {
                in = context.getAssets().open(APK_ASSET_DIR + info.getApk());
            } catch (FileNotFoundException e) {
                continue;
            }
            File apk = new File(destinationDir, info.getApk());
            OutputStream out;
            try {
                out = new FileOutputStream(apk);
            } catch (IOException e) {
                IOUtils.closeQuietly(in);
                throw e;
            }
            try {
                IOUtils.copy(in, out);
            } finally {
                out.close();
                in.close();
            }
            Intent intent = new Intent(BundleManager.ACTION_PACKAGE_READY);
            intent.setPackage(context.getPackageName());
            intent.putExtra("BundleAppInfo", new Gson().toJson(info));
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void getApk(List<BundleAppInfo> bundleAppInfos) throws IOException {
        getApkFromLocal(bundleAppInfos, mContextReference.get(), mExternalDownloadDir);
    }
}

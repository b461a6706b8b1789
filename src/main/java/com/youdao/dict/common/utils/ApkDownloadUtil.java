package com.youdao.dict.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.youdao.dict.env.Env;
import com.youdao.dict.model.ClubInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one recommended app's apk at a time and opens the installer on it. The listener hears
 * progress (percent), success, failure and cancel on the main thread.
 */
public class ApkDownloadUtil {

    public interface ApkDownloadListener {
        void onDownloadProgress(int progress);

        void onDownloadSucess();

        void onDownloadFail();

        void onDownloadCancel();
    }

    private static ApkDownloadUtil sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ApkDownloadListener mListener;
    private String mAppName;
    private String mPackageName;
    private String mUrl;
    private volatile String mDownloadingPackage;
    private volatile boolean mCancelled;

    public static synchronized ApkDownloadUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ApkDownloadUtil();
        }
        return sInstance;
    }

    public void setDownloadListener(ApkDownloadListener listener) {
        mListener = listener;
    }

    public boolean checkDownloading() {
        return mDownloadingPackage != null;
    }

    public void initAppDownloadInfo(String appName, String packageName, String url) {
        mAppName = appName;
        mPackageName = packageName;
        mUrl = url;
    }

    /**
     * Starts the download of the app given to initAppDownloadInfo. mainClass and backClass are the
     * screens the user came from; the finished apk goes to the system installer.
     */
    public void startDownload(final Context context, Class<?> mainClass, Class<?> backClass, boolean isUpdate) {
        if (checkDownloading() || mUrl == null) {
            return;
        }
        final String packageName = mPackageName;
        final String url = mUrl;
        final File apk = new File(context.getApplicationContext().getCacheDir(), packageName + ".apk");
        mDownloadingPackage = packageName;
        mCancelled = false;
        android.util.Log.d("ApkDownloadUtil", "download " + mAppName + " (update " + isUpdate + ") from " + url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = download(url, apk);
                mDownloadingPackage = null;
                if (mCancelled) {
                    apk.delete();
                    post(2, 0);
                } else if (ok) {
                    installBundledApps(apk);
                    post(1, 100);
                } else {
                    apk.delete();
                    post(3, 0);
                }
            }
        }).start();
    }

    public void cancelDownload(String packageName) {
        if (packageName != null && packageName.equals(mDownloadingPackage)) {
            mCancelled = true;
        }
    }

    private boolean download(String url, File apk) {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (conn.getResponseCode() / 100 != 2) {
                return false;
            }
            int total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(apk);
            byte[] buf = new byte[8192];
            int n, done = 0, lastPercent = -1;
            while ((n = in.read(buf)) != -1) {
                if (mCancelled) {
                    return false;
                }
                out.write(buf, 0, n);
                done += n;
                if (total > 0 && done * 100L / total != lastPercent) {
                    lastPercent = (int) (done * 100L / total);
                    post(0, lastPercent);
                }
            }
            return true;
        } catch (Exception e) {
            android.util.Log.e("ApkDownloadUtil", "apk download failed", e);
            return false;
        } finally {
            CloseableUtil.closeSilently(in);
            CloseableUtil.closeSilently(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** what: 0 progress, 1 success, 2 cancel, 3 failure. */
    private void post(final int what, final int progress) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ApkDownloadListener listener = mListener;
                if (listener == null) {
                    return;
                }
                if (what == 0) {
                    listener.onDownloadProgress(progress);
                } else if (what == 1) {
                    listener.onDownloadSucess();
                } else if (what == 2) {
                    listener.onDownloadCancel();
                } else {
                    listener.onDownloadFail();
                }
            }
        });
    }

    /**
     * Sets and returns the app's status: DOWNLOADING while its apk loads, NOT_INSTALL, HAS_UPDATE when
     * the installed version is older than the offered one, else ALREADY_LASTEST.
     */
    public static int updateStatus(Context context, ClubInfo info) {
        if (info.packageName != null && info.packageName.equals(getInstance().mDownloadingPackage)) {
            info.status = ClubInfo.DOWNLOADING;
            return info.status;
        }
        PackageInfo installed;
        try {
            installed = context.getPackageManager().getPackageInfo(info.packageName, 0);
        } catch (Exception e) {
            installed = null;
        }
        if (installed == null) {
            info.status = ClubInfo.NOT_INSTALL;
        } else if (compareVersion(installed.versionName, info.versionName) < 0) {
            info.status = ClubInfo.HAS_UPDATE;
        } else {
            info.status = ClubInfo.ALREADY_LASTEST;
        }
        return info.status;
    }

    private static int compareVersion(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseInt(x[i]) : 0;
            int q = i < y.length ? parseInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D.*", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Opens the system installer on an apk file: from N on through the app's file provider with a
     * read grant, before N as a file URI to the file made readable by all, as the app's cache is private.
     */
    public static void installBundledApps(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(Env.context(), "com.youdao.dict.fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            apk.setReadable(true, false);
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Env.context().startActivity(intent);
    }
}

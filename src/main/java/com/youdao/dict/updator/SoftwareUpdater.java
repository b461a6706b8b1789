/*
 * Checks a remote version feed for a newer app release and reacts in one of three ways: an
 * automatic check shows a dialog with an ignore option, a manual check shows a dialog without one,
 * and a background check silently downloads the package through DownloadManager. SyncUpdator runs
 * the check on its own thread, started in the constructor, and reports back through checkSuccess
 * or checkFailed. The default SharedPreferences hold the ignored version and the last background
 * package's version, local uri and download task id. Those records let a later confirm click
 * install a package that already finished downloading instead of fetching it again. Dialogs and
 * DownloadManager lookups use the context passed to the latest tryToUpdate call.
 */
package com.youdao.dict.updator;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.PackageUtil;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.env.Env;

import java.io.File;

/**
 * Singleton-style updater that is also the listener for SyncUpdator results. The dialog and
 * download callbacks are inner classes so they can read and write this object's preferences and
 * contexts.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class SoftwareUpdater implements SyncUpdator.UpdateListener {
    /**
     * Preference key for the version the user chose to ignore. isVerionIgnored treats every
     * version up to and including it as ignored.
     */
    private static final String IGNORED_VERSION_KEY = "ignored_ver";
    /**
     * Element paths handed to SyncUpdator, which uses them to pick the version and download link
     * out of the check response.
     */
    private static final String VERSION_ELEMENT = "dictversion/android/latestversion";
    private static final String DOWNLOAD_ELEMENT = "dictversion/android/downloadurl";
    public static final String LATEST_BACKEND_DOWNLOAD_PKG_VERSION = "latest_download_ver";
    public static final String LATEST_BACKEND_DOWNLOAD_PKG_URI = "latest_download_uri";
    public static final String LATEST_BACKEND_DOWNLOAD_TASK = "latest_download_task";

    /**
     * Context given at construction. It is used for toasts, starting install activities and the
     * download service, and registering the completion receiver.
     */
    private Context context;
    private SyncUpdator updator;
    private ProgressDialog mProgressDialog;
    private YNoteBundleHelper.YNoteBundleInfo bundleInfo;
    private SharedPreferences perferences;
    private static SoftwareUpdater instance = null;
    /**
     * Context from the most recent tryToUpdate call. Dialogs, the progress dialog and
     * DownloadManager lookups use it, so it must be set before those run.
     */
    private Context aContext;

    /**
     * Lazily builds one shared instance from the application environment context. The method is
     * synchronized so concurrent first calls build only one instance.
     */
    public static synchronized SoftwareUpdater getInstance() {
        if (null == instance) {
            instance = new SoftwareUpdater(Env.context());
        }
        return instance;
    }

    /**
     * The bundle info is read once here, so every later download uses the yDictURL captured at
     * construction.
     */
    public SoftwareUpdater(Context context) {
        this.context = context;
        updator = new SyncUpdator(context);
        updator.start();
        bundleInfo = YNoteBundleHelper.getInstance(context).getYNoteBundleInstallInfo();
        perferences = PreferenceManager.getDefaultSharedPreferences(Env.context());
    }

    /**
     * Stops the worker thread and drops it, so this instance cannot run further checks afterwards.
     */
    public void interrupt() {
        updator.quit();
        updator.interrupt();
        updator = null;
    }

    public void tryToUpdate(Context ct, boolean userOption) {
        tryToUpdate(ct, userOption, false);
    }

    /**
     * backendUpdate is passed both into the URL and back through the listener. When true,
     * checkSuccess takes its silent download branch instead of showing dialogs.
     */
    public void tryToUpdate(Context ct, boolean userOption, boolean backendUpdate) {
        updator.tryToUpdate(DictSetting.buildSoftwareUpdateUrl(new YDUrl.Builder().build().toUrlString(true),
                userOption, backendUpdate),
                VERSION_ELEMENT, DOWNLOAD_ELEMENT, this, userOption, backendUpdate);
        aContext = ct;
    }

    /**
     * With nothing stored, the installed version is the default, so only versions newer than the
     * installed one count as not ignored. Example: stored "5.2.0" and version "5.2.0" compare as
     * 0, so it is ignored, while "5.3" compares greater and is not.
     */
    public boolean isVerionIgnored(String version) {
        String ver = perferences.getString(IGNORED_VERSION_KEY,
                PackageUtil.getApplicationVersion(DictApplication.getInstance()));
        return compareVersion(version, ver) <= 0;
    }

    /**
     * Compares dot-separated segments left to right and returns the first nonzero result. Segments
     * that are both all digits compare as numbers, so "5.10" against "5.9" gives 10 > 9, which is
     * positive. Otherwise segments compare as strings, and a missing segment counts as "". For
     * example, "5.2" against "5.2.1" compares "" with "1" and returns negative.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i] : "";
            String sb = i < pb.length ? pb[i] : "";
            int c;
            if (sa.matches("\\d+") && sb.matches("\\d+")) {
                c = Long.valueOf(sa).compareTo(Long.valueOf(sb));
            } else {
                c = sa.compareTo(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * commit writes synchronously, so the value is on disk before the method returns.
     */
    public void updateIgnoreVersion(String version) {
        perferences.edit().putString(IGNORED_VERSION_KEY, version).commit();
    }

    public void updateLatestBackendDownloadPkgVersion(String version) {
        perferences.edit().putString(LATEST_BACKEND_DOWNLOAD_PKG_VERSION, version).commit();
    }

    public void updateLatestBackendDownloadPkgUri(String uri) {
        perferences.edit().putString(LATEST_BACKEND_DOWNLOAD_PKG_URI, uri).commit();
    }

    public void updateLatestBackendDownloadPkgTask(long id) {
        perferences.edit().putLong(LATEST_BACKEND_DOWNLOAD_TASK, id).commit();
    }

    /**
     * The "" default makes compareVersion treat any real version as newer, because the first
     * segment "" sorts before a non-empty one.
     */
    public String getLatestBackendDownloadPkgVersion() {
        return perferences.getString(LATEST_BACKEND_DOWNLOAD_PKG_VERSION, "");
    }

    public String getLatestBackendDownloadPkgUri() {
        return perferences.getString(LATEST_BACKEND_DOWNLOAD_PKG_URI, "");
    }

    /**
     * -1 means no download task is recorded. getLatestDownloadTaskStatus and the confirm listener
     * both test for it.
     */
    public long getLatestBackendDownloadPkgTask() {
        return perferences.getLong(LATEST_BACKEND_DOWNLOAD_TASK, -1);
    }

    /**
     * A one-shot switch. When it is false, the next "no update" result in checkSuccess stays quiet
     * and resets it to true. checkFailed only reads it.
     */
    private boolean isNotifyNoupdates = true;

    public boolean isNotifyNoUpdates() {
        return isNotifyNoupdates;
    }

    public void setNotifyNoUpdates(boolean notifyNoupdates) {
        isNotifyNoupdates = notifyNoupdates;
    }

    @Override
    public void checkSuccess(final String version, final String downloadUrl, boolean userOption, boolean backendUpdate) {
        if (!backendUpdate) {
            try {
                if (version != null && downloadUrl != null) { // 有需要更新的版本
                    // Automatic check. A dialog appears only for a version newer than the
                    // installed one that the user has not ignored. Its Ignore button stores that
                    // version.
                    if (!userOption) { // 非手工检查更新
                        if (compareVersion(version, PackageUtil.getApplicationVersion(DictApplication.getInstance())) > 0 && !isVerionIgnored(version)) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(aContext)
                                    .setTitle(Util.getString(R.string.dict_update_title))
                                    .setMessage(String.format(Util.getString(R.string.dict_new_version_format), version))
                                    .setNeutralButton(Util.getString(R.string.dict_update_ignore), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            updateIgnoreVersion(version);
                                        }
                                    })
                                    .setPositiveButton(Util.getString(R.string.dict_update_ok), new YNoteConfirmUpdateListener(downloadUrl, version))
                                    .setNegativeButton(Util.getString(R.string.dict_update_delay), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                            dialog.show();
                            // Returning here skips the "no update" toast that follows.
                            return;
                        }
                    } else {// 手工检查更新
                        // Manual check. The ignore record is not consulted and no Ignore button is
                        // offered, so the user always sees any newer version.
                        if (compareVersion(version, PackageUtil.getApplicationVersion(DictApplication.getInstance())) > 0) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(aContext)
                                    .setTitle(Util.getString(R.string.dict_update_title))
                                    .setMessage(String.format(Util.getString(R.string.dict_new_version_format), version))
                                    .setPositiveButton(Util.getString(R.string.dict_update_ok), new YNoteConfirmUpdateListener(downloadUrl, version))
                                    .setNegativeButton(Util.getString(R.string.dict_update_delay), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                            dialog.show();
                            return;
                        }
                    }
                }
                // Reached when the version or URL is missing, or when no dialog was shown because
                // the version was not newer or was ignored.
                if (isNotifyNoUpdates()) {
                    Toast.makeText(context, R.string.dict_update_sucess_tip, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    setNotifyNoUpdates(true);
                }
            } catch (Exception e) {
                // 没有显著的错误，用户使用不受影响
            }
        } else {// backend update
            // Background branch. Only a version newer than the installed one leads anywhere, and
            // only on API 9 and above, where DownloadManager exists.
            if (version != null
                    && compareVersion(version, PackageUtil.getApplicationVersion(DictApplication.getInstance())) > 0) {
                if (Build.VERSION.SDK_INT >= 9) {
                    // A version newer than the last recorded background package starts a new
                    // Wi-Fi-only download. Note that it downloads bundleInfo.yDictURL, not the
                    // feed's downloadUrl.
                    if (compareVersion(version, getLatestBackendDownloadPkgVersion()) > 0) {
                        updateLatestBackendDownloadPkgVersion(version);
                        downloadUpdatePackageBackground(bundleInfo.yDictURL, true);
                    }else {
                        // For the same version, the download is retried only when there is no task
                        // (-1) or the task failed. getLatestDownloadTaskStatus also reports a
                        // failure when DownloadManager no longer knows the task.
                        int status = getLatestDownloadTaskStatus();
                        if (status == DownloadManager.STATUS_FAILED
                                || status == -1) {
                            downloadUpdatePackageBackground(bundleInfo.yDictURL, true);
                        }
                    }
                }
            }

        }
    }

    @Override
    public void checkFailed() {
        Log.d("pvf", "check fail :" + isNotifyNoUpdates());
        if (isNotifyNoUpdates()) {
            Toast.makeText(context, R.string.dict_update_fail_tip, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Positive-button handler for the update dialog. source is the feed's download link, and it is
     * used only below API 8.
     */
    public class YNoteConfirmUpdateListener implements DialogInterface.OnClickListener {
        private String source;
        private String version;

        public YNoteConfirmUpdateListener(String source, String version) {
            this.source = source;
            this.version = version;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (Build.VERSION.SDK_INT >= 8) {
                if (Build.VERSION.SDK_INT >= 9) {
                    // The status query refreshes the stored local uri on success, so the uri read
                    // next points at the finished package.
                    if (getLatestDownloadTaskStatus() == DownloadManager.STATUS_SUCCESSFUL) {
                        // 退后台下载已经成功，直接安装
                        String uriString = getLatestBackendDownloadPkgUri();
                        // An empty stored uri means nothing is launched.
                        if (!TextUtils.isEmpty(uriString)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse(uriString), "application/vnd.android.package-archive");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    } else {
                        // 非来自退后台下载的回调，重新启动新的下载
                        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                        // Cancels any earlier task and clears its records before the new download,
                        // so the status check and the completion receiver match only the new task
                        // id.
                        long lastTaskId = getLatestBackendDownloadPkgTask();
                        if (lastTaskId != -1) { // 如果上次的任务还没有成功下载，先取消
                            downloadManager.remove(lastTaskId);
                        }
                        updateLatestBackendDownloadPkgTask(-1);
                        updateLatestBackendDownloadPkgUri("");
                        updateLatestBackendDownloadPkgVersion(version);
                        // Passing enqueue false registers the completion receiver, which installs
                        // the package once it finishes.
                        downloadUpdatePackageBackground(bundleInfo.yDictURL, false);
                    }
                } else {
                    // 用户主动点击下载
                    Intent intent = new Intent(context, YNoteBundleUpdateDownloadService.class);
                    intent.putExtra("dict-direct-url", bundleInfo.yDictURL);
                    intent.putExtra("receiver", new DownloadReceiver(new Handler()));
                    context.startService(intent);
                    mProgressDialog = getProgressDialog();
                    mProgressDialog.show();
                }
            } else {
                // Below API 8, the feed's link is handed to whatever app views URLs.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(source));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }

    }

    /**
     * Required by the listener interface. Both download callbacks are empty here.
     */
    @Override
    public void downloadFailed() {
    }

    @Override
    public void downloadSuccess(String filePath) {
    }

    /**
     * The dialog cannot be cancelled, so only DownloadReceiver's results can close it.
     */
    private ProgressDialog getProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(aContext);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(R.string.also_download_ynote_progress_title);
        return progressDialog;
    }

    /**
     * Receives results from the download service on the handler's thread. The file path is kept
     * between results because it arrives before the finish result.
     */
    private class DownloadReceiver extends ResultReceiver {
        private String dictUpdateFilePath;

        public DownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // progress update
            if (resultCode == 8344) {
                int percent = resultData.getInt("progress");
                mProgressDialog.setProgress(percent);
                // The dialog closes at 100 percent even before the finish result arrives.
                if (percent == 100) {
                    mProgressDialog.dismiss();
                }
            }
            // path of the downloaded file
            if (resultCode == 8345) {
                String filePath = resultData.getString("filePath");
                if (filePath != null)
                    dictUpdateFilePath = filePath;
            }
            // download finished
            if (resultCode == 8346) {
                mProgressDialog.dismiss();
                // Install starts only if a path was received first. A finish without a path just
                // closes the dialog.
                if (dictUpdateFilePath != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(dictUpdateFilePath)), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * With enqueue true, the download is silent: Wi-Fi only and no running notification. With
     * enqueue false, the completion receiver is registered before the request is queued, so the
     * broadcast cannot be missed.
     */
    private void downloadUpdatePackageBackground(String directDownloadUrl, boolean enqueue) {
        DownloadManager downloadManager = (DownloadManager) aContext.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(directDownloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        if (enqueue) {
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            request.setShowRunningNotification(false);
        }else {
            IntentFilter downloadCompleteFilter = new IntentFilter(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            context.getApplicationContext().registerReceiver(backendDownloadReceiver, downloadCompleteFilter);
        }
        long time = System.currentTimeMillis();
        // The millisecond timestamp gives each download its own file name in the public Downloads
        // folder.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "youdaodict_update_"+time+".apk");
        long downloadTaskId = downloadManager.enqueue(request);
        // The stored task id is what the status query and the completion receiver use to recognise
        // this download.
        updateLatestBackendDownloadPkgTask(downloadTaskId);

    }

    /**
     * Completion receiver for downloads started from the confirm dialog. It is registered on the
     * application context.
     */
    private BroadcastReceiver backendDownloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // Unregisters on the first completion broadcast it gets, whatever the id, so it
                // fires at most once per registration.
                SoftwareUpdater.this.context.getApplicationContext().unregisterReceiver(this);
                long downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadId != -1
                        && downloadId == getLatestBackendDownloadPkgTask()) {
                    // The status query must come before reading the uri, because a successful
                    // query is what stores the package's local uri.
                    if (getLatestDownloadTaskStatus() == DownloadManager.STATUS_SUCCESSFUL) {
                        Intent installIntent = new Intent(
                                Intent.ACTION_VIEW);
                        installIntent
                        .setDataAndType(
                                Uri.parse(getLatestBackendDownloadPkgUri()),
                                "application/vnd.android.package-archive");
                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(installIntent);
                    }
                }
            }
        }
    };

    /**
     * Returns -1 when no task is recorded, STATUS_FAILED when DownloadManager returns no row, and
     * otherwise the row's status. On success it also saves the row's local uri, which the install
     * paths read afterwards.
     */
    public int getLatestDownloadTaskStatus() {
        long taskId = getLatestBackendDownloadPkgTask();
        if (taskId == -1) {
            return -1;
        }
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(taskId);
        DownloadManager downloadManager = (DownloadManager) aContext
                .getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(query);
        int status = DownloadManager.STATUS_FAILED;
        if (cursor.moveToFirst()) {
            status = cursor.getInt(cursor
                    .getColumnIndex(DownloadManager.COLUMN_STATUS));
        }
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            // refresh update package uri
            updateLatestBackendDownloadPkgUri(cursor.getString(cursor
                    .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
        }
        cursor.close();
        return status;
    }

    /**
     * Empty. Calling it has no effect.
     */
    public void vendorCheckUpdate(Activity activity) {
    }
}

/*
 * Decides whether to offer, and how to install, the package named by YNOTE_PACKAGE_NAME, and
 * tracks its download state across restarts. getYNoteBundleInstallInfo runs DownloadVendorListTask
 * on the config URL and waits briefly. getResultFromJSON then turns the response into a
 * YNoteBundleInfo. installBundledApps picks an install source in this order: the APK in assets, a
 * download that already finished, or a new DownloadManager request. When a request completes, the
 * receiver moves the in-flight id and path to the completed keys in default SharedPreferences and
 * launches the installer. isNewerVersion compares dotted version strings against BUNDLE_VERSION.
 */
package com.youdao.dict.updator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.env.Env;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a process-wide singleton whose download state lives in preferences, not in fields, so
 * every instance would see the same state.
 */
public class YNoteBundleHelper {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static YNoteBundleHelper INSTANCE;

    /**
     * isNewerVersion counts a version as newer only if compareVersion ranks it strictly above this
     * string.
     */
    private static final String BUNDLE_VERSION = "3.4.6";

    /**
     * DownloadManager exists from this API level on; on older devices downloadWithDownloadManager
     * only shows a toast.
     */
    public static final int DOWNLOAD_MANAGER_REQUIRED_MIN_VERSION = 9;
    /**
     * isBundleYNoteExist only checks that this asset opens, and installFromAssets copies it out
     * byte for byte as an .apk file.
     */
    public static final String ASSETS_PATH = "bundle/bundle.png";
    private static final String YNOTE_PATH = "bundle/bundle.png";
    /**
     * Preference keys for the in-flight download (id and target path) and the last finished one
     * (path and flag); the receiver moves the in-flight path into the completed keys.
     */
    private static final String LASTEST_YNOTE_DOWNLOAD_FILEPATH = "latest_yonte_download_filepath";
    private static final String LASTEST_YNOTE_DOWNLOAD_ID = "latest_yonte_download_id";
    private static final String COMPLETE_YNOTE_DOWNLOAD_FILEPATH = "complete_ynote_download_filepath";
    private static final String IS_YNOTE_DOWNLOAD_COMPLETE = "is_ynote_download_complete";

    public static String YNOTE_DOWNLOAD_URL = "https://m.note.vendor.example/"
            + "noteproxy/download?todo=download&platform=android&keyfrom=landing_page&vendor=union199&tag=external";
    public static String YNOTE_PACKAGE_NAME = "com.youdao.note";
    private static final String YNOTE_BUNDLE_INFO_URL = "https://m.vendor.example/config/android.json";
    /**
     * Compared with SDK_INT; below it getYNoteBundleInstallInfo skips the network and returns the
     * default info.
     */
    public static final int YNOTE_MIN_VERSION = 8;

    private SharedPreferences mPerferences;
    private Context context;

    /**
     * ynote捆绑信息：词典下载地址以及是否显示捆绑勾选框
     */
    public class YNoteBundleInfo {
        /**
         * Stays null, with showCheckBox false, when no vendor entry matches or the fetch fails, so
         * callers must expect a null URL.
         */
        public String yDictURL;
        public boolean showCheckBox = false;
    }

    /**
     * Builds the instance from DictApplication's instance on the first call; later calls return
     * the same object.
     */
    public static YNoteBundleHelper getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new YNoteBundleHelper(DictApplication.getInstance());
        }
        return INSTANCE;
    }

    private YNoteBundleHelper(Context context) {
        this.context = context;
        // The state survives restarts because it is kept in the default preferences file.
        mPerferences = PreferenceManager.getDefaultSharedPreferences(Env.context());
    }

    /**
     * Waits up to two seconds for the task's result; on interruption, a task failure or a timeout
     * it returns the default info, so the checkbox stays hidden.
     */
    public YNoteBundleInfo getYNoteBundleInstallInfo() {
        YNoteBundleInfo result = new YNoteBundleInfo();
        if (Build.VERSION.SDK_INT < YNOTE_MIN_VERSION) {
            return result;
        }

        try {
            result = new DownloadVendorListTask().execute(YNOTE_BUNDLE_INFO_URL).get(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {

        } catch (ExecutionException e) {

        } catch (TimeoutException e) {

        }
        return result;
    }

    /**
     * Fetches the config with a plain GET and joins every line of the body without separators,
     * which is harmless for JSON. Any exception, whether network or parse, is logged and leaves
     * the default info.
     */
    class DownloadVendorListTask extends UserTask<String, String, YNoteBundleInfo> {
        @Override
        public YNoteBundleInfo doInBackground(String... urls) {
            YNoteBundleInfo info = new YNoteBundleInfo();
            // 创建一个URL对象
            URL url;
            HttpURLConnection urlConn = null;
            InputStream in = null;
            BufferedReader br = null;
            try {
                url = new URL(urls[0]);
                // 打开URL连接
                urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setRequestMethod("GET");
                urlConn.setDoOutput(false);
                urlConn.connect();
                // 获得响应的输入流对象
                in = urlConn.getInputStream();
                br = new BufferedReader(new InputStreamReader(in));
                String readLine = br.readLine();
                StringBuilder sb = new StringBuilder();
                while (readLine != null) {
                    sb.append(readLine);
                    readLine = br.readLine();
                }
                String configStr = sb.toString();
                // 处理JSON数据
                info = getResultFromJSON(configStr);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Disconnects and closes both streams whether the read succeeded or not, ignoring
                // close errors.
                if (urlConn != null) {
                    urlConn.disconnect();
                }
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
            return info;
        }
    }

    /**
     * Scans every installed application for an exact package-name match; a null list yields false.
     */
    public boolean isYNoteInstalled() {
        final List<ApplicationInfo> appList = context.getPackageManager().getInstalledApplications(
                PackageManager.GET_META_DATA);
        if (appList != null) {
            for (ApplicationInfo info : appList) {
                if (info.packageName.equals(YNOTE_PACKAGE_NAME)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void updateLatestYNoteDownloadFilePath(String filepath) {
        // commit() writes synchronously, so each value is on disk before the next step reads it,
        // for example the receiver reading the path stored when the request was enqueued.
        mPerferences.edit().putString(LASTEST_YNOTE_DOWNLOAD_FILEPATH, filepath).commit();
    }

    public String getLatestYNoteDownloadFilePath() {
        return mPerferences.getString(LASTEST_YNOTE_DOWNLOAD_FILEPATH, null);
    }

    public void updateLatestYNoteDownloadId(long id) {
        mPerferences.edit().putLong(LASTEST_YNOTE_DOWNLOAD_ID, id).commit();
    }

    public long getLatestYNoteDownloadId() {
        // -1 marks "no download in flight"; both the receiver and downloadWithDownloadManager test
        // against it.
        return mPerferences.getLong(LASTEST_YNOTE_DOWNLOAD_ID, -1);
    }

    public void updateCompleteYnoteDownloadFilePath(String filePath) {
        mPerferences.edit().putString(COMPLETE_YNOTE_DOWNLOAD_FILEPATH, filePath).commit();
    }

    public String getCompleteYnoteDownloadFilePath() {
        return mPerferences.getString(COMPLETE_YNOTE_DOWNLOAD_FILEPATH, null);
    }

    public void updateIsYNoteDownloadComplete(boolean isYNoteDownloadComplete) {
        mPerferences.edit().putBoolean(IS_YNOTE_DOWNLOAD_COMPLETE, isYNoteDownloadComplete).commit();
    }

    public boolean getIsYNoteDownloadComplete() {
        return mPerferences.getBoolean(IS_YNOTE_DOWNLOAD_COMPLETE, false);
    }

    /**
     * Opening the asset succeeds only when it is packaged in the APK, and the stream is closed at
     * once because only its existence matters.
     */
    private boolean isBundleYNoteExist() {
        boolean isBundleYNoteExist = false;
        try {
            InputStream in = context.getAssets().open(ASSETS_PATH);
            if (in != null) {
                in.close();
                isBundleYNoteExist = true;
            }
        } catch (IOException e) {
            isBundleYNoteExist = false;
        }
        return isBundleYNoteExist;
    }

    private boolean isDownloadYNoteExist() {
        // A finished download counts only when both the flag and the stored path are set; whether
        // the file still exists on disk is not checked.
        return getIsYNoteDownloadComplete() && getCompleteYnoteDownloadFilePath() != null;
    }

    /**
     * 下载ynote成功后的广播接收者<br>
     * 下载成功后保存安装包的路径并立即进行安装
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // -1 is the default when the extra is missing; matching the stored id ignores
                // completions of unrelated downloads, and the status check ignores failed ones.
                if (downloadId != -1 && downloadId == getLatestYNoteDownloadId()
                        && isDownloadSuccessful(context, downloadId)) {
                    String lastestYNoteDownloadFilePath = getLatestYNoteDownloadFilePath();
                    updateCompleteYnoteDownloadFilePath(lastestYNoteDownloadFilePath);
                    updateIsYNoteDownloadComplete(true);
                    updateLatestYNoteDownloadFilePath(null);
                    updateLatestYNoteDownloadId(-1);
                    installBundledApps(new File(lastestYNoteDownloadFilePath));
                }
            }
        }
    };

    @SuppressLint("NewApi")
    private boolean isDownloadSuccessful(Context context, long downloadId) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = dm.query(new DownloadManager.Query().setFilterById(downloadId));
        if (c == null) {
            return false;
        }
        try {
            return c.moveToFirst()
                    && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
        } finally {
            c.close();
        }
    }

    @SuppressLint("NewApi")
    private void downloadWithDownloadManager(String ynoteDownloadUrl) {
        if (Build.VERSION.SDK_INT >= DOWNLOAD_MANAGER_REQUIRED_MIN_VERSION) {
            final DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // Removing the old request keeps a single tracked download, so a late completion of
            // the old one cannot match the new stored id.
            if (getLatestYNoteDownloadId() != -1) {
                dm.remove(getLatestYNoteDownloadId());
                updateLatestYNoteDownloadId(-1);
                updateLatestYNoteDownloadFilePath(null);
            }
            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!file.exists()) {
                file.mkdirs();
            }
            // One timestamp builds both the request's file name and the stored path, so the two
            // always name the same file, ynote_lite_<millis>.apk.
            long timestamp = System.currentTimeMillis();
            Uri resource = Uri.parse(ynoteDownloadUrl);
            Request request = new Request(resource);
            request.setAllowedNetworkTypes(Request.NETWORK_MOBILE | Request.NETWORK_WIFI);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "ynote_lite_" + timestamp
                    + ".apk");
            request.setTitle(context.getResources().getString(R.string.download_ynote));
            long id = dm.enqueue(request);
            updateLatestYNoteDownloadId(id);
            // The path must equal the destination given to the request; otherwise the receiver
            // would hand the installer a file that does not exist.
            String filePath = file.getAbsolutePath() + File.separator + "ynote_lite_" + timestamp + ".apk";
            updateLatestYNoteDownloadFilePath(filePath);
            try {
                // Unregistering first, and ignoring the error when nothing was registered, keeps a
                // single registration across repeated calls.
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
            }
            context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.download_ynote_requirement),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the system package installer for the file. NEW_TASK is required because the context
     * here is the application context, not an Activity.
     */
    private void installBundledApps(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Uses YNOTE_DOWNLOAD_URL; force is passed on as onlyUseDownload.
     */
    public void installBundledApps(Context context, boolean force) {
        installBundledApps(context, YNOTE_DOWNLOAD_URL, force);
    }

    /**
     * 安装ynote的入口方法，优先使用assets中的ynote安装包，其次使用下载好的ynote apk，都没有时进行下载
     * 
     * @param onlyUseDownload
     *            true表示跳过assets中的安装包，只使用下载好的apk或重新下载
     */
    @SuppressLint("NewApi")
    public void installBundledApps(Context context, String ynoteDownloadUrl, boolean onlyUseDownload) {
        if (onlyUseDownload) {
            if (isDownloadYNoteExist()) {
                installBundledApps(new File(getCompleteYnoteDownloadFilePath()));
            } else {
                try {
                    downloadWithDownloadManager(ynoteDownloadUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Clearing the id, the path and the complete flag after a failed enqueue makes
                    // the next call start a fresh download rather than reuse partial state.
                    updateLatestYNoteDownloadId(-1);
                    updateLatestYNoteDownloadFilePath(null);
                    updateIsYNoteDownloadComplete(false);
                }
            }

        } else {
            if (isBundleYNoteExist()) {
                installFromAssetsWithPD(context);
            } else if (isDownloadYNoteExist()) {
                installBundledApps(new File(getCompleteYnoteDownloadFilePath()));
            } else {
                try {
                    downloadWithDownloadManager(ynoteDownloadUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    updateLatestYNoteDownloadId(-1);
                    updateLatestYNoteDownloadFilePath(null);
                    updateIsYNoteDownloadComplete(false);
                }
            }
        }
    }

    /**
     * With an Activity, the copy runs in an AsyncTask behind a progress dialog that cannot be
     * cancelled. With any other context it runs on the calling thread, since a dialog needs an
     * Activity window.
     */
    public void installFromAssetsWithPD(final Context context) {

        if (!(context instanceof Activity)) {
            installFromAssets();
        } else {
            final ProgressDialog pd = new ProgressDialog(context);
            pd.setMessage(context.getString(R.string.installing));
            pd.setCancelable(false);

            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    installFromAssets();
                    return null;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    pd.show();
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    try {
                        // dismiss can throw if the Activity's window is already gone; the
                        // exception is only logged.
                        pd.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            };
            task.execute();
        }
    }

    /**
     * 将assets中的ynote安装包安装
     */
    private void installFromAssets() {
        AssetManager assetManager = context.getAssets();
        InputStream in = null;
        OutputStream out = null;
        FileOutputStream fout = null;
        // Unlike downloadWithDownloadManager, no directory is created here.
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!file.exists()) {// 如果目录不存在，就改在外部存储的根目录下
            file = Environment.getExternalStorageDirectory();
        }
        long timestamp = System.currentTimeMillis();
        // The millisecond timestamp in the name keeps repeated installs from writing over an
        // earlier copy.
        File tempInstallFile = new File(file.getAbsolutePath() + File.separator + "ynote_lite_" + timestamp + ".apk");
        try {
            in = assetManager.open(ASSETS_PATH);
            fout = new FileOutputStream(tempInstallFile);
            out = fout;
            // Copies in 1024-byte chunks until read returns -1, then flushes before the installer
            // is started, so the file is complete when it opens.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            installBundledApps(tempInstallFile);
        } catch (Exception e) {
            // Any failure, such as a missing asset or unwritable storage, is only logged, and no
            // installer is launched.
            e.printStackTrace();
            // ynote安装失败
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads only the first element of the top-level array and its ynote-vendors list. The first
     * entry whose vendor equals this build's vendor or YNOTE_BUNDLE_ALL_VENDORS wins:
     * [{"ynote-vendors":[{"vendor":"YNOTE_BUNDLE_ALL_VENDORS","dict-direct-url":"u"}]}] gives
     * yDictURL u and showCheckBox true. An empty top-level array or a missing ynote-vendors key
     * throws JSONException, which the task catches.
     */
    private YNoteBundleInfo getResultFromJSON(final String json) throws JSONException {
        String currentVendor = Env.agent().vendor();
        YNoteBundleInfo result = new YNoteBundleInfo();
        JSONArray vendorInfoList = new JSONArray(json);
        JSONObject vendorInfo = vendorInfoList.getJSONObject(0);

        JSONArray vendorArray = vendorInfo.getJSONArray("ynote-vendors");
        if (vendorArray == null) {
            return result;
        }
        for (int i = 0; i < vendorArray.length(); i++) {
            JSONObject oneVendorObject = vendorArray.getJSONObject(i);
            String vendor = oneVendorObject.optString("vendor");
            if (vendor != null && (vendor.equals(currentVendor) || vendor.equals("YNOTE_BUNDLE_ALL_VENDORS"))) {
                result.yDictURL = oneVendorObject.optString("dict-direct-url");
                result.showCheckBox = true;
                return result;
            }
        }
        return result;
    }

    // 写入ynote的subvendor
    public static void writeYNoteSubVendor() {
        try {
            String v = Env.agent().vendor();
            ContentResolver cr = Env.context().getContentResolver();
            ContentValues cv = new ContentValues();
            Uri uri = Uri.parse("content://com.youdao.note.openapi.plugin.share/sharedpreference");
            cv.put("key", "ydict_vendor");
            cv.put("value", v);
            cr.update(uri, cv, "key=ydict_vendor", null);
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * For example, "3.4.7" compares as 1 and returns true, "3.4.6" compares as 0 and returns
     * false, and null or empty returns false.
     */
    public static boolean isNewerVersion(String version) {
        return !TextUtils.isEmpty(version) && compareVersion(version, BUNDLE_VERSION) > 0;
    }

    private static int compareVersion(String v1, String v2) {
        if (TextUtils.isEmpty(v1) && !TextUtils.isEmpty(v2)) {
            return -1;
        } else if (!TextUtils.isEmpty(v1) && TextUtils.isEmpty(v2)) {
            return 1;
        } else if (TextUtils.isEmpty(v1) && TextUtils.isEmpty(v2)) {
            return 0;
        } else {
            // 从高位比较，到低位时 <br>
            // 3.5.12 & 3.5.1，谁更大？答案是3.5.12
            int ret = 0;
            try {
                String[] firstArr = v1.split("\\.");
                String[] secondArr = v2.split("\\.");
                for (int i = 0; i < firstArr.length && i < secondArr.length; i++) {
                    int firstValue = Integer.valueOf(firstArr[i]);
                    int secondValue = Integer.valueOf(secondArr[i]);
                    // For "3.5.12" against "3.5.1", the first two parts give 0 and the third gives
                    // 12-1=11, so the loop stops with a positive result.
                    ret = firstValue - secondValue;
                    if (ret != 0) {
                        break;
                    }
                }
                if (ret == 0) {
                    ret = firstArr.length - secondArr.length;
                }
            } catch (Exception e) {
                ret = 0;
            }
            return ret;
        }

    }
}

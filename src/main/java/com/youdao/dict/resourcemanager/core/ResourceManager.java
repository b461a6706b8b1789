/*
 * Keeps a product's resource files on local storage up to date from bundled assets and a remote
 * file list. init reads the persisted test-mode flag, picks storage roots, preference key and
 * asset folder from it, creates the resources and downloadCache folders, and registers a
 * connectivity receiver that stops downloads when Wi-Fi is lost. initOrUpdateResource copies and
 * unpacks bundled archives when ResourceMarker asks for init, or applies files waiting in
 * downloadCache when it asks for an update. checkResourceInBackground compares the remote
 * name-to-version list with resources/json.txt, downloads newer files into downloadCache and marks
 * an update for the next initOrUpdateResource. startShell separately downloads every listed file
 * to external storage and zips it. mIsRunning is shared by the check, init and update tasks, and
 * init must run before any other entry point.
 */
package com.youdao.dict.resourcemanager.core;

import com.youdao.dict.common.utils.UserTask;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.youdao.dict.resourcemanager.core.utils.HttpUtil;
import com.youdao.dict.resourcemanager.core.utils.LogUtils;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.mdict.resourcemanager.ResourceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton obtained through getInstance; fields stay null until init fills them.
 */
public class ResourceManager {

    private static final String RESOURCE_UPDATE_NAME = "dict_resource";

    private static final String NATIVE_RESOURCE_VERSION_KEY = "native_resource_version";

    private static final String NATIVE_TEST_RESOURCE_VERSION_KEY = "test_native_resource_version";

    private static final String ASSETS_RESOURCE_DIR = "resources";

    private static final String ASSETS_TEST_RESOURCE_DIR = "resources_test";

    private static final String TEST_MODE_KEY = "test_mode";

    private static final String TAG = "ResourceManager";

    /**
     * Holds a preference key, not a version: the bundled version code is stored under this key
     * after a successful asset copy, and test mode switches it to the test key.
     */
    private String mNativeResourceVersion = NATIVE_RESOURCE_VERSION_KEY;

    /**
     * Assets folder listed by InitResourceTask; initTestMode switches it to the test folder.
     */
    private String assetsResourceDir = ASSETS_RESOURCE_DIR;

    /**
     * Bundled resource version passed to init; written to preferences only after every asset
     * copied and unpacked without IOException.
     */
    private int mNativeResourceVersionCode;

    public static final String RESOURCE_DIR = "/resources";

    public static final String DOWNLOAD_CACHE_DIR = "/downloadCache";

    public static final String JSON_TXT = "/json.txt";

    /**
     * Replaced on every initOrUpdateResource call; InitResourceTask and UpdateTask report to
     * whichever callback was set last.
     */
    private ResourceHandleCallback mResourceHandleCallback;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private volatile static ResourceManager smInstance;

    /**
     * Root, resource and cache paths are derived once in initWorkPlace and stay null before init.
     */
    private String mRootDir;

    private String mResourceDir;

    private String mCacheDir;

    /**
     * Its presence is the only thing checkInit tests to decide that init has run.
     */
    private InitState mInitState;

    /**
     * Number of downloads still pending in the current check batch; set to the batch size in
     * excuteDownload and decremented on each finish, so reaching zero marks the update.
     */
    private AtomicInteger mCount = new AtomicInteger(0);

    /**
     * Source of per-batch request tags, reset to 1 at the start of each batch.
     */
    private AtomicInteger mTagCount = new AtomicInteger(1);

    /**
     * Set by runCheck, InitResourceTask and UpdateTask; while it is true initOrUpdateResource
     * reports NOT_RUN instead of starting work.
     */
    private AtomicBoolean mIsRunning = new AtomicBoolean(false);

    /**
     * Tasks of the current check batch, kept so stopAllTask can stop them; created lazily and
     * cleared at each new batch.
     */
    private ArrayList<DownloadTask> mDownloadTasks;

    /**
     * 是否处于测试模式
     */
    private boolean mIsTestMode;

    /**
     * 为true时仅在wifi情况下检测下载
     */
    private boolean mIsWifi = true;

    /**
     * Only persists the flag; mIsTestMode, the storage root and the keys change when initTestMode
     * reads it during a later init. Needs init to have run because the toast uses getContext.
     */
    public void setIsTestMode(boolean isTest) {
        if(isTest) {
            Toast.makeText(getContext(), "即将开启测试模式，退出app进程重启后生效", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getContext(), "即将关闭测试模式，退出app进程重启后生效", Toast.LENGTH_LONG).show();
        }
        PreferenceUtil.putBoolean(TEST_MODE_KEY, isTest);
    }

    public boolean isTestMode() {
        return mIsTestMode;
    }

    private ResourceManager() {
    }

    public String getNativeResourceVersion() {
        return mNativeResourceVersion;
    }

    /**
     * The application context is stored so later tasks do not depend on the caller's context.
     * initTestMode must run before initWorkPlace, because the root directory depends on the mode,
     * and the receiver registration needs the context stored first.
     */
    public void init(Context context, String productName, String abtest, String version, int resourceVersion) {
        mInitState = new InitState();
        mInitState.context = context.getApplicationContext();
        mInitState.productName = productName;
        mInitState.abtest = abtest;
        mInitState.version = version;
        mNativeResourceVersionCode = resourceVersion;
        initTestMode();
        initWorkPlace();
        createNetworkStateChangeListener();
    }

    private void initTestMode() {
        mIsTestMode = PreferenceUtil.getBoolean(TEST_MODE_KEY, false);
        if (mIsTestMode) {
            Toast.makeText(getContext(), "注意，resourcemanager处于测试模式！", Toast.LENGTH_LONG).show();
        }
        // In test mode the version is stored under test_native_resource_version and assets come
        // from resources_test, so test and normal resources never share a key or folder.
        mNativeResourceVersion = mIsTestMode ? NATIVE_TEST_RESOURCE_VERSION_KEY : NATIVE_RESOURCE_VERSION_KEY;
        assetsResourceDir = mIsTestMode ? ASSETS_TEST_RESOURCE_DIR : ASSETS_RESOURCE_DIR;
        // Debug logging is tied to test mode.
        LogUtils.DEBUG = mIsTestMode;
    }

    /**
     * Called by the public entry points that start work; it guards only against a missing init.
     */
    private void checkInit() {
        if (mInitState == null) {
            throw new RuntimeException("rs has not been init");
        }
    }

    /**
     * Relies on init having set mInitState and does not call checkInit itself.
     */
    public Context getContext() {
        return mInitState.context;
    }

    public String getProductName() {
        return mInitState.productName;
    }

    /**
     * Test mode roots at external storage and normal mode at the app's files directory, both under
     * ResourceManager/<productName>. For product "dict" the folders become
     * .../ResourceManager/dict/resources and .../ResourceManager/dict/downloadCache.
     */
    private void initWorkPlace() {
        if (mIsTestMode) {
            mRootDir = Environment.getExternalStorageDirectory() + File.separator + "ResourceManager" + File.separator + getProductName();
        } else {
            mRootDir = getContext().getFilesDir() + File.separator + "ResourceManager" + File.separator + getProductName();
        }
        mResourceDir = mRootDir + RESOURCE_DIR;
        mCacheDir = mRootDir + DOWNLOAD_CACHE_DIR;
        File resourceDir = new File(mResourceDir);
        if (!resourceDir.exists()) {
            resourceDir.mkdirs();
        }
        File cacheDir = new File(mCacheDir);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * The order of the checks sets priority: a running task wins, then init, then update, else
     * NOT_RUN. The callback is stored first so the tasks started here can report to it.
     */
    public void initOrUpdateResource(ResourceHandleCallback resourceHandleCallback) {
        checkInit();
        mResourceHandleCallback = resourceHandleCallback;
        if (mIsRunning.get()) {
            mResourceHandleCallback.onRMHandlerFinish(ResourceHandleCallback.State.NOT_RUN);
        } else if (needInit()) {
            new InitResourceTask().execute();
        } else if (needUpdate()) {
            new UpdateTask().execute();
        } else {
            mResourceHandleCallback.onRMHandlerFinish(ResourceHandleCallback.State.NOT_RUN);
        }
    }

    /**
     * The same condition makes checkResourceInBackground skip the network check while local work
     * is pending.
     */
    public boolean shouldBlockUIForReadyResource() {
        return needInit() || needUpdate();
    }

    /**
     * True when either marker is set: the init mark, or the copied mark for the current resource
     * directory.
     */
    private boolean needInit() {
        return ResourceMarker.isMarkedInit() || ResourceMarker.isMarkCopyed(mResourceDir);
    }

    private boolean needUpdate() {
        return ResourceMarker.isMarkedUpdate();
    }

    public void checkResourceInBackground() {
        checkResourceInBackground(null);
    }

    /**
     * When init or update work is pending, no check runs and the callback is told at once.
     * Otherwise mIsWifi is reset to true so the check proceeds only on Wi-Fi. mIsRunning is not
     * consulted here.
     */
    public void checkResourceInBackground(CheckResourceCallback callback) {
        checkInit();
        if (shouldBlockUIForReadyResource()) {
            if (callback != null) {
                callback.onFinish();
            }
        } else {
            mIsWifi = true;
            runCheck(callback);
        }
    }

    /**
     * Double-checked locking: the unsynchronized read keeps later calls cheap, and the second read
     * inside the lock stops two threads from each creating an instance.
     */
    public static ResourceManager getInstance() {
        if (smInstance == null) {
            synchronized (ResourceManager.class) {
                if (smInstance == null) {
                    smInstance = new ResourceManager();
                }
            }
        }
        return smInstance;
    }

    /**
     * On every connectivity change that leaves the device without Wi-Fi, the current check batch
     * is stopped.
     */
    private void createNetworkStateChangeListener() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!ResourceUtil.isConnectWifi(context)) {
                    stopAllTask();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        getContext().registerReceiver(receiver, filter);
    }

    public String getRootDir() {
        return mRootDir;
    }

    public String getResourceDir() {
        return mResourceDir;
    }

    public int getNativeResourceVersionCode() {
        return mNativeResourceVersionCode;
    }

    public interface CheckResourceCallback {
        public void onFinish();
    }

    /**
     * Arguments captured by init; a non-null instance means init has run.
     */
    private static class InitState {
        Context context;
        String productName;
        String version;
        String abtest;
    }

    /**
     * Filled positionally with product name, app version and abtest value, in that order.
     */
    private static final String CHECK_FILE_URL = "http://resources.example/files/list?product=" + "%1$s" + "&version=" + "%2$s" + "&platform=android&abtest=" + "%3$s";

    /**
     * The download address is this prefix plus the file's version number alone, so the file name
     * never appears in the request.
     */
    private static String GET_FILE_URL = "http://resources.example/files/get?version=";

    /**
     * Counters used only by the startShell download path: resourceCount counts the files still
     * pending, and taskCount numbers the request tags.
     */
    private AtomicInteger resourceCount = new AtomicInteger(0);

    private AtomicInteger taskCount = new AtomicInteger(0);

    /**
     * Runs the remote check: fetch the list, compare it with the local manifest, prepare
     * downloadCache, then hand any non-empty result to excuteDownload.
     */
    private void runCheck(final CheckResourceCallback callback) {
        new UserTask<Void, Void, HashMap<String, Integer>>() {

            @Override
            public void onCancelled() {
                super.onCancelled();
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onPreExecute() {
                mIsRunning.set(true);
                super.onPreExecute();
            }

            @Override
            public HashMap<String, Integer> doInBackground(Void... params) {
                try {
                    // The check continues when the device is on Wi-Fi or when mIsWifi is false;
                    // checkResourceInBackground sets mIsWifi to true, so from there it needs
                    // Wi-Fi.
                    if (!(ResourceUtil.isConnectWifi(getContext()) || !mIsWifi)) {
                        return null;
                    }

                    if (mResourceDir == null) {
                        return null;
                    }

                    // An empty abtest stops the check in both modes, even though test mode would
                    // replace the value.
                    if (TextUtils.isEmpty(mInitState.abtest)) {
                        return null;
                    }

                    String currentAbtest = mInitState.abtest;
                    // Test mode always asks the server with abtest "-1".
                    if (mIsTestMode) {
                        currentAbtest = "-1";
                    }

                    String url = String.format(CHECK_FILE_URL, mInitState.productName, mInitState.version, currentAbtest);

                    String jsonStr = null;
                    try {
                        // A network failure leaves jsonStr null and ends the check with no
                        // downloads.
                        jsonStr = HttpUtil.getStringFromHttp(url);
                    } catch (IOException e) {
                        LogUtils.e(e.toString());
                    }

                    if (jsonStr == null) {
                        return null;
                    }

                    HashMap<String, Integer> netFileMap = null;
                    try {
                        JSONObject object = new JSONObject(jsonStr);
                        // A non-numeric version makes Integer.parseInt throw an unchecked
                        // exception, which the outer Throwable catch turns into a null result.
                        netFileMap = jsonObjectToMap(object);
                    } catch (JSONException e) {
                        LogUtils.e(e.toString());
                        return null;
                    }

                    HashMap<String, Integer> cacheFileMap = null;
                    try {
                        // The local manifest is resources/json.txt; if it is missing, unreadable
                        // or malformed, cacheFileMap stays null.
                        String cacheJson = ResourceUtil.readFromFile(new File(mResourceDir + JSON_TXT));
                        cacheFileMap = jsonObjectToMap(new JSONObject(cacheJson));
                    } catch (FileNotFoundException e) {
                        LogUtils.e(e.toString());
                    } catch (IOException e) {
                        LogUtils.e(e.toString());
                    } catch (JSONException e) {
                        LogUtils.e(e.toString());
                    }

                    HashMap<String, Integer> filesToBeUpdate;

                    // With no local manifest, test mode downloads the whole remote list and normal
                    // mode stops.
                    if (cacheFileMap == null) {
                        if (mIsTestMode) {
                            filesToBeUpdate = netFileMap;
                        } else {
                            return null;
                        }
                    } else {
                        filesToBeUpdate = filterFilesToUpdate(netFileMap, cacheFileMap);
                    }

                    // Drops names that resolve outside downloadCache, for example "../x", so no
                    // download path can leave the cache folder.
                    if (filesToBeUpdate != null) {
                        File cacheBaseDir = new File(mCacheDir);
                        for (Iterator<String> it = filesToBeUpdate.keySet().iterator(); it.hasNext(); ) {
                            String fileName = it.next();
                            if (!isInsideDir(cacheBaseDir, fileName)) {
                                LogUtils.e("invalid resource file name:" + fileName);
                                it.remove();
                            }
                        }
                    }

                    // The cache is wiped and the remote list saved to downloadCache/json.txt only
                    // when something will be downloaded, so files left by an earlier batch are
                    // discarded first.
                    if (filesToBeUpdate != null && (!filesToBeUpdate.isEmpty())) {
                        try {
                            File dir = new File(mCacheDir);
                            if (dir.exists()) {
                                ResourceUtil.clearDir(dir);
                            }
                            ResourceUtil.writeToFile(jsonStr, mCacheDir + JSON_TXT);
                        } catch (IOException e) {
                            LogUtils.e(e.toString());
                        }
                    }

                    // May be empty when every file is current; onPostExecute handles that as
                    // nothing to do.
                    return filesToBeUpdate;
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(HashMap<String, Integer> result) {
                // Nothing to download: the running flag is cleared here because excuteDownload is
                // never reached.
                if(result == null || result.isEmpty()) {
                    if (callback != null) {
                        callback.onFinish();
                    }
                    mIsRunning.set(false);
                    return;
                }
                excuteDownload(result, callback);
            }
        }.execute();
    }

    /**
     * Starts one download per file into downloadCache and finishes the batch when every download
     * has reported success.
     */
    private void excuteDownload(HashMap<String, Integer> fileMap, final CheckResourceCallback callback) {
        if (mDownloadTasks == null) {
            mDownloadTasks = new ArrayList<DownloadTask>();
        } else {
            mDownloadTasks.clear();
        }
        mTagCount.set(1);
        // For three files mCount starts at 3 and the third onDownloadFinish brings it to 0, which
        // marks the update.
        mCount.set(fileMap.size());
        LogUtils.d("DownloadTask#count:" + String.valueOf(mCount.intValue()));
        for (String fileName : fileMap.keySet()) {
            int version = fileMap.get(fileName).intValue();
            // A file at version 7 is fetched from the get-URL prefix with 7 appended.
            String getFileUrl = GET_FILE_URL + version;
            // A name with folders such as "a/b.zip" lands in downloadCache/a, which is created
            // below if missing.
            String path = mCacheDir + "/" + fileName;
            final File downloadFile = new File(path);

            final File downloadFileDir = downloadFile.getParentFile();
            if (!downloadFileDir.exists()) {
                downloadFileDir.mkdirs();
            }

            DownloadRequest request = new DownloadRequest(getFileUrl, downloadFileDir.getPath(),
                    downloadFile.getName(), new DownloadListener() {
                @Override
                public void onDownloadStart(DownloadRequest request) {
                    LogUtils.d("download start:" + request.customFileName);
                }

                @Override
                public void onDownloadProgress(DownloadRequest request, int progress) {
                    LogUtils.d("download:" + request.customFileName + "progress :" + progress);

                }

                @Override
                public void onDownloadFinish(DownloadRequest request) {
                    LogUtils.d("download finish:" + request.customFileName);
                    mCount.decrementAndGet();
                    if (mCount.intValue() == 0) {
                        LogUtils.d("download finish all");
                        if (mIsTestMode) {
                            Toast.makeText(getContext(), "下载所有准备升级的资源文件完成", Toast.LENGTH_LONG).show();
                        }

                        // Marking the update makes needUpdate true, so the next
                        // initOrUpdateResource runs UpdateTask and shouldBlockUIForReadyResource
                        // returns true.
                        ResourceMarker.markUpdateResource(true);
                        mIsRunning.set(false);

                        mDownloadTasks.clear();
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                }

                @Override
                public void onDownloadError(DownloadRequest request, Throwable e) {
                    LogUtils.d("download " + request.customFileName + "#error:" + e.getMessage());
                    // One failed file stops the whole batch, and the update is not marked; the
                    // cache folder is wiped at the start of the next batch that has files to
                    // download.
                    stopAllTask();
                    mIsRunning.set(false);
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            });
            DownloadTask task = new DownloadTask(request);
            // Tags run "1", "2", … in the map's iteration order.
            request.setTag(String.valueOf(mTagCount.getAndIncrement()));
            mDownloadTasks.add(task);
            DownloadManager.getInstance().excute(task);
        }
    }

    /**
     * Used when a download fails and when Wi-Fi is lost; it stops every task in the current batch,
     * then clears the list.
     */
    private void stopAllTask() {
        if (mDownloadTasks != null) {
            for (DownloadTask task : mDownloadTasks) {
                task.stop();
            }
            mDownloadTasks.clear();
        }
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. The trailing
     * separator keeps a sibling such as downloadCache2 from matching the prefix of downloadCache.
     * An IOException counts as outside.
     */
    private static boolean isInsideDir(File baseDir, String fileName) {
        try {
            String base = baseDir.getCanonicalPath() + File.separator;
            String target = new File(baseDir, fileName).getCanonicalPath();
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Each value is read as a string and parsed, so both 3 and "3" become 3. A value that is not
     * an integer throws NumberFormatException, which is unchecked.
     */
    private HashMap<String, Integer> jsonObjectToMap(JSONObject object) throws JSONException {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        for (Iterator<String> iter = object.keys(); iter.hasNext(); ) {
            String key = iter.next();
            int value = Integer.parseInt(object.getString(key));
            map.put(key, value);
        }
        return map;
    }

    /**
     * A file is kept when it is absent locally or its local version is strictly lower. With remote
     * {a:5, b:2} and local {a:4, b:2} the result is {a:5}; files present only locally are ignored.
     */
    private HashMap<String, Integer> filterFilesToUpdate(HashMap<String, Integer> newlyFileMap,
                                                         HashMap<String, Integer> cacheFileMap) {
        HashMap<String, Integer> filesToBeUpdate = new HashMap<String, Integer>();
        for (String fileName : newlyFileMap.keySet()) {
            Integer netV = newlyFileMap.get(fileName);
            Integer cacheV = cacheFileMap.get(fileName);
            if (cacheV == null || cacheV.intValue() < netV.intValue()) {
                filesToBeUpdate.put(fileName, netV);
            }
        }
        return filesToBeUpdate;
    }

    /**
     * Entry point for the full-download-and-zip path; it does nothing if the root directory was
     * never set.
     */
    public void startShell() {
        checkInit();
        if (mRootDir == null) {
            return;
        }
        new UserTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                runShell();
                return null;
            }
        }.execute();
    }

    private void runShell() {
        getAllResourceFile();
    }

    /**
     * Resolved once when the class loads: the dict_resource folder at the root of external
     * storage.
     */
    private static final File RESOURCE_UPDATE_DIR = new File(Environment.getExternalStorageDirectory(), RESOURCE_UPDATE_NAME);

    /**
     * Fetches the list again and stores it as json.txt inside the export folder, so the zip
     * carries the manifest next to the files.
     */
    private void getFileJson() {

        String abtest = "0";
        if (mIsTestMode) {
            abtest = "-1";
        }
        String url = String.format(CHECK_FILE_URL, mInitState.productName, mInitState.version, abtest);

        try {
            String jsonStr = HttpUtil.getStringFromHttp(url);
            ResourceUtil.writeToFile(jsonStr, RESOURCE_UPDATE_DIR + "/json.txt");
        } catch (IOException e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Empties the export folder, fetches the full list and downloads every file whose name stays
     * inside that folder, with no comparison against local versions.
     */
    private void getAllResourceFile() {
        new UserTask<Void, Void, HashMap<String, Integer>>() {
            @Override
            public HashMap<String, Integer> doInBackground(Void... params) {

                if (!RESOURCE_UPDATE_DIR.exists()) {
                    RESOURCE_UPDATE_DIR.mkdirs();
                } else {
                    ResourceUtil.clearDir(RESOURCE_UPDATE_DIR);
                }

                // Uses abtest "0" (or "-1" in test mode) instead of the value given to init.
                String abtest = "0";
                if (mIsTestMode) {
                    abtest = "-1";
                }
                String url = String.format(CHECK_FILE_URL, mInitState.productName, mInitState.version, abtest);

                String jsonStr = null;
                try {
                    jsonStr = HttpUtil.getStringFromHttp(url);
                } catch (IOException e) {
                    LogUtils.e(e.toString());
                }

                // Returning an empty map for a failed fetch sends onPostExecute to the "fileMap
                // error" toast.
                HashMap<String, Integer> netFileMap = new HashMap<String, Integer>();
                if (jsonStr == null) {
                    return netFileMap;
                }
                try {
                    JSONObject object = new JSONObject(jsonStr);
                    for (Iterator<String> iter = object.keys(); iter.hasNext(); ) {
                        String key = iter.next();
                        int value = Integer.parseInt(object.getString(key));
                        // The version is parsed before the name check, so a bad version aborts the
                        // loop even for a name that would be skipped.
                        if (!isInsideDir(RESOURCE_UPDATE_DIR, key)) {
                            LogUtils.e("invalid resource file name:" + key);
                            continue;
                        }
                        netFileMap.put(key, value);
                    }
                } catch (JSONException e) {
                    LogUtils.e(e.getMessage());
                }
                return netFileMap;
            }

            @Override
            public void onPostExecute(HashMap<String, Integer> netFileMap) {
                if (netFileMap == null || netFileMap.isEmpty()) {
                    Toast.makeText(getContext(), "fileMap error", Toast.LENGTH_LONG).show();
                    return;
                }
                // resourceCount counts down to the zip step, while taskCount only numbers the tags
                // "countTag:1", "countTag:2", ….
                resourceCount.set(netFileMap.size());
                taskCount.set(0);
                Toast.makeText(getContext(), "开启下载所有资源文件#count" + resourceCount.get(), Toast.LENGTH_LONG).show();
                LogUtils.d("开启下载所有资源文件#count" + resourceCount.get());
                for (String fileName : netFileMap.keySet()) {
                    int version = netFileMap.get(fileName).intValue();
                    String getFileUrl = GET_FILE_URL + version;
                    String path = RESOURCE_UPDATE_DIR.getPath() + "/" + fileName;
                    final File downloadFile = new File(path);

                    final File downloadFileDir = downloadFile.getParentFile();
                    if (!downloadFileDir.exists()) {
                        downloadFileDir.mkdirs();
                    }

                    DownloadRequest request = new DownloadRequest(getFileUrl, downloadFileDir.getPath(),
                            downloadFile.getName(), new DownloadListener() {
                        @Override
                        public void onDownloadStart(DownloadRequest request) {
                            LogUtils.d("download start:" + request.customFileName);
                        }

                        @Override
                        public void onDownloadProgress(DownloadRequest request, int progress) {
                            LogUtils.d("download:" + request.customFileName + "progress :" + progress);

                        }

                        @Override
                        public void onDownloadFinish(DownloadRequest request) {
                            // onDownloadError only logs, so a failed file keeps the count above
                            // zero and the manifest and zip steps are not reached.
                            if (resourceCount.decrementAndGet() == 0) {

                                // The manifest is fetched only after the last download and before
                                // zipping, so the archive contains it.
                                new UserTask() {
                                    @Override
                                    public Object doInBackground(Object[] params) {
                                        getFileJson();
                                        return null;
                                    }

                                    @Override
                                    public void onPostExecute(Object o) {
                                        super.onPostExecute(o);
                                        Toast.makeText(getContext(), "下载所有资源文件完成", Toast.LENGTH_LONG).show();
                                        zipResourceFile();
                                    }
                                }.execute();


                            }
                            LogUtils.d("download finish:" + request.customFileName);
                        }

                        @Override
                        public void onDownloadError(DownloadRequest request, Throwable e) {
                            LogUtils.d("download " + request.customFileName + "#error:" + e.getMessage());
                        }
                    });
                    request.setTag("countTag:" + taskCount.incrementAndGet());
                    DownloadTask task = new DownloadTask(request);
                    DownloadManager.getInstance().excute(task);
                }
            }
        }.execute();
    }

    /**
     * Deletes any earlier dict_resource.zip on external storage, then zips the whole export folder
     * into it; any exception yields false and a failure toast.
     */
    private void zipResourceFile() {
        Toast.makeText(getContext(), "开启压缩", Toast.LENGTH_SHORT).show();
        new UserTask<Void, Void, Boolean>() {
            @Override
            public Boolean doInBackground(Void... params) {
                File zipFile = new File(Environment.getExternalStorageDirectory(), RESOURCE_UPDATE_NAME + ".zip");
                if (zipFile.exists()) {
                    zipFile.delete();
                }
                List<File> res = new ArrayList<File>();
                res.add(RESOURCE_UPDATE_DIR);
                boolean tag = true;
                try {
                    ResourceUtil.zipFiles(res, zipFile);
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                    tag = false;
                }
                return tag;
            }

            @Override
            public void onPostExecute(Boolean result) {
                if (result) {
                    Toast.makeText(getContext(), "压缩完成,请到sd卡目录查看资源压缩包", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), "压缩失败", Toast.LENGTH_LONG).show();
                }
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * Rebuilds the resource folder from bundled assets, treating each asset as an archive that is
     * unpacked and then deleted.
     */
    private class InitResourceTask extends UserTask<Void, Void, Boolean> {
        @Override
        public void onPreExecute() {
            if (mResourceHandleCallback != null) {
                mResourceHandleCallback.onRMHandlerStart(ResourceHandleCallback.State.INIT);
            }
            mIsRunning.set(true);
            super.onPreExecute();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                // 删除原来的resource目录
                ResourceUtil.clearDir(new File(ResourceManager.getInstance().mResourceDir));

                // 从asset目录将所有资源文件拷贝到resource目录下并展开
                String[] fileNames = getContext().getAssets().list(assetsResourceDir);
                // Each asset is copied to resources/<name>, unpacked into resources and deleted,
                // so only the unpacked contents remain.
                for (String fileName : fileNames) {
                    File desFile = new File(ResourceManager.getInstance().mResourceDir, fileName);
                    ResourceUtil.copyAssetsFileToPath(getContext(), assetsResourceDir + File.separator + fileName,
                            desFile.getParent(),
                            fileName);
                    ResourceUtil.unzipFiles(desFile, desFile.getParent());
                    desFile.delete();
                }
                // The version is stored and the copied mark set only after every asset succeeded;
                // an IOException returns false first, leaving both untouched.
                PreferenceUtil.putInt(mNativeResourceVersion, mNativeResourceVersionCode);
                ResourceMarker.markCopyed(mResourceDir);
            } catch (IOException e) {
                LogUtils.e(e.toString());
                return false;
            }
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // The running flag is cleared before the callback, so a callback that calls
            // initOrUpdateResource again is not answered with NOT_RUN.
            mIsRunning.set(false);
            if (mResourceHandleCallback != null) {
                if (result) {
                    mResourceHandleCallback.onRMHandlerFinish(ResourceHandleCallback.State.INIT);
                } else {
                    mResourceHandleCallback.onRMHandlerFinish(ResourceHandleCallback.State.ERROR);
                }
            }

            // 测试模式下，初始化资源后继续触发升级检测
            if (mIsTestMode) {
                runCheck(null);
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Applies files from downloadCache: each zip replaces its target folder and is unpacked, and
     * other files are moved as they are. The cache is cleared afterwards.
     */
    private class UpdateTask extends UserTask<Void, Void, Boolean> {
        @Override
        public void onPreExecute() {
            if (mResourceHandleCallback != null) {
                mResourceHandleCallback.onRMHandlerStart(ResourceHandleCallback.State.UPDATE);
            }
            mIsRunning.set(true);
            super.onPreExecute();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            File downloadDir = new File(mCacheDir);
            if (downloadDir.exists()) {
                ArrayList<String> pathes = ResourceUtil.getAllFilesPath(downloadDir);
                for (String downloadFilePath : pathes) {
                    File downloadFile = new File(downloadFilePath);
                    if (ResourceUtil.isZipFile(downloadFile)) {
                        // The existing folder for this archive is deleted first, so files dropped
                        // from a newer archive do not linger.
                        String realDir = ResourceUtil.getDownloadZipDirInData(downloadFile);
                        File dir = new File(realDir);
                        try {
                            if (dir.exists()) {
                                ResourceUtil.deleteDir(dir);
                            }

                            File realFile = ResourceUtil.adjustFileFromCache(downloadFile.getPath());
                            ResourceUtil.unzipFiles(realFile, ResourceUtil.getZipFileDir(realFile));
                            realFile.delete();

                        } catch (IOException e) {
                            LogUtils.e(e.toString());
                            // The first failing archive returns false and leaves the remaining
                            // cache files in place.
                            return false;
                        }

                    } else {
                        //如果不是zip压缩文件
                        ResourceUtil.adjustFileFromCache(downloadFilePath);
                    }

                }

                ResourceUtil.clearDir(new File(mCacheDir));
                return true;
            }
            // Without a cache folder there is nothing to apply.
            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // onPostExecute clears the update mark and reports UPDATE whatever the result; only
            // the success toast in test mode depends on it.
            if (mIsTestMode && result) {
                Toast.makeText(getContext(), "升级资源文件完成", Toast.LENGTH_LONG).show();
            }
            mIsRunning.set(false);
            ResourceMarker.markUpdateResource(false);
            if (mResourceHandleCallback != null) {
                mResourceHandleCallback.onRMHandlerFinish(ResourceHandleCallback.State.UPDATE);
            }
            super.onPostExecute(result);
        }
    }
}

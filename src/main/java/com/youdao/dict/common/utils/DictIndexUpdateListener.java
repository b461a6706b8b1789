/*
 * Reacts to SyncUpdator check and download results for the index file and keeps the installed
 * index version in the default shared preferences. When a successful check reports a version that
 * differs from the stored one, it starts a download into the app's files directory, with this
 * object as the listener. downloadSuccess then makes that pending version current, saves it and
 * resets the index page; downloadFailed drops it. Each failed check saves its time under a
 * separate key, and so does each successful one while index updates are enabled.
 */
package com.youdao.dict.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.Time;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.config.Config;
import com.youdao.dict.widget.DictWebView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/*
 * 内部使用到上一次的update version， 以自动检查本地版本比对检查是否需要更新
 */
public class DictIndexUpdateListener implements SyncUpdator.UpdateListener {
    
    private static final String LAST_CHECK_KEY = "index_update";
    private static final String VERSION_KEY = "index_version";
    private long lastCheckTime = -1;
    private SyncUpdator updator;
    private String downloadingVersion = null;
    private Context ct = null;
    private String currentVersion = null;

    public DictIndexUpdateListener(SyncUpdator updator) {
        this.ct = DictApplication.getInstance().getApplicationContext();
        // Defaults to "1" until a download has succeeded, so a check that reports exactly "1"
        // starts no download.
        currentVersion = PreferenceManager.getDefaultSharedPreferences(ct).getString(VERSION_KEY, "1");
        this.updator = updator;
    }

    @Override
    public void checkFailed() {
        updateLastCheckTime();
    }

    @Override
    public void checkSuccess(String newVersion, String source, boolean isUserOption) {
        L.d(this, "check success called newVersion = " + newVersion 
            + " source = " + source);
        // With index updates off, a successful check records no time, starts no download and sends
        // no query.
        if (Config.isUpdateIndex) {
        updateLastCheckTime();
        if (newVersion != null && source != null
                && !newVersion.equals(currentVersion)) {
            
            // 只保存最新的可更新的版本
            L.d(this, "download file will call");
            // Set before downloadFile so that updateNewIndex has the version to promote when
            // downloadSuccess arrives.
            downloadingVersion = newVersion;
            updator.downloadFile(source, ct.getFilesDir().getAbsolutePath() 
                + "/" + DictSetting.INDEX_DEFAULT_FILE, this);
        }
        
        // 发送一些参数
        try {
            // Runs after every successful check while updates are enabled, whether or not a
            // download started. The response is opened and closed unread, and any exception is
            // ignored, so the request never affects the update.
            URL url = DictSetting.buildDictQueryUrl("tjjtds", "&xmlVersion=3.1" + DictApplication.getInstance().getCommonUrlInfo());
            URLConnection connection = url.openConnection();
            connection.connect();
            InputStream in = connection.getInputStream();
            in.close();
        } catch (Exception e) {
        }
        }
    }

    @Override
    public void downloadFailed() {

        downloadingVersion = null;
    }

    @Override
    public void downloadSuccess(String target) {

        // 下载成功使用新的索引文件
        updateNewIndex();
    }
    
    private long getCurrentTime() {
        
        Time current = new Time();
        current.setToNow();
        // Returns epoch milliseconds; passing true makes Time ignore its daylight-saving flag.
        return current.toMillis(true);
    }
    
    private void updateLastCheckTime() {
        lastCheckTime = getCurrentTime();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ct);
        preferences.edit().putLong(LAST_CHECK_KEY, lastCheckTime).commit();
    }
    
    private void updateNewIndex() {
        // The saved version changes only here, after a download has succeeded, so a failed
        // download leaves the old value in place.
        currentVersion = downloadingVersion;
        downloadingVersion = null;
        PreferenceManager.getDefaultSharedPreferences(ct).edit().putString(VERSION_KEY, currentVersion).commit();
        
        // 重新reset index page
        DictWebView.resetIndexPage();
    }

}

/*
 * Keeps downloadable resource packs current in two phases that share one private SharedPreferences
 * file. A background task fetches a JSON listing of assets from the update URL over Wi‑Fi and
 * compares each entry's md5 with the listing stored under UPDATES_INFO. It downloads changed zips
 * into the cache directory and records each verified file path under the asset's name. A later
 * call to upgrade, which needs the in-memory listing published when that task completes, unzips
 * each recorded file into a per-asset directory under the SD card root and writes the new md5 and
 * url back into the stored listing.
 */
package com.youdao.dict.updator;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.youdao.common.log.YLog;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.bisheng.utils.HttpClientUtils;
import com.youdao.dict.common.utils.UnzipUtility;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.env.Env;
import com.youdao.dict.env.PreferenceSetting;

import org.apache.commons.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 只更新资源
 * 
 */
public class DictAssetsUpdator {

    /**
     * Key of the stored listing, a JSON object mapping each asset name to an object with "md5" and
     * "url" strings.
     */
    public static final String UPDATES_INFO = "updates_info";
    public static final String ASSETS_UPDATOR_PREF_NAME = "com.youdao.dict.updator.assets";

    /**
     * Created when the class loads, so Env.context() must already return a context the first time
     * this class is touched.
     */
    private static DictAssetsUpdator instance = new DictAssetsUpdator();
    private SharedPreferences mPreferences;

    /**
     * Server listing from the most recent completed check; null until a check parses one, and
     * upgrade does nothing while it is null.
     */
    private JSONObject newVersion = null;

    private DictAssetsUpdator() {
        // Besides UPDATES_INFO, this file holds one key per asset name whose value is the path of
        // its downloaded zip.
        mPreferences = Env.context().getSharedPreferences(
                ASSETS_UPDATOR_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 从网络下载文件到cache目录下
     * 
     * @param url
     * @param timeout
     * @return 文件句柄
     * @throws IOException
     */

    public static File downloadForFutureUpdate(String url, int timeout) throws IOException {
        // Both the connect and the socket-read timeout use the same value, in milliseconds.
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                timeout);
        HttpConnectionParams.setSoTimeout(httpParameters, timeout);

        HttpClient client = new DefaultHttpClient(httpParameters);
        HttpGet get = new HttpGet(url);
        HttpClientUtils.HttpApnSetting httpApnSetting =
                new HttpClientUtils.HttpApnSetting(DictApplication.getInstance()
                        .getApplicationContext());
        httpApnSetting.setApn(client);
        HttpResponse response = client.execute(get);

        InputStream input = response.getEntity().getContent();
        File outputDir = Env.context().getCacheDir();
        
        // Each call creates a new uniquely named update*.zip in the cache directory, so repeated
        // downloads never overwrite one another.
        File outputFile = File.createTempFile("update", ".zip", outputDir);

        
        BufferedInputStream bis = new BufferedInputStream(input);
        BufferedOutputStream bos = null;
        boolean done = false;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(outputFile));

            int inByte;
            // Copies one byte at a time; the buffered streams on both sides keep this from
            // becoming one system call per byte.
            while ((inByte = bis.read()) != -1) {
                bos.write(inByte);
            }
            // Closed inside the try so that a failure while flushing the last buffer still counts
            // as a failed download.
            bos.close();
            done = true;
        } finally {
            // On any exception during the copy, done stays false, the partial file is removed and
            // the exception reaches the caller; the input is closed either way.
            if (!done) {
                IOUtils.closeQuietly(bos);
                outputFile.delete();
            }
            bis.close();
        }
        return outputFile;
    }
    

    /**
     * 从web获取字符串内容
     * 
     * @param url
     * @param timeout
     * @return
     */
    public static String getStringFromWeb(String url, int timeout) {
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                timeout);
        HttpConnectionParams.setSoTimeout(httpParameters, timeout);

        HttpClient client = new DefaultHttpClient(httpParameters);
        HttpGet get = new HttpGet(new YDUrl.Builder(url).build().toUrlString(
                true));
        HttpClientUtils.HttpApnSetting httpApnSetting =
                new HttpClientUtils.HttpApnSetting(DictApplication.getInstance()
                        .getApplicationContext());
        httpApnSetting.setApn(client);
        String result = null;
        BufferedReader reader = null;
        try {
            HttpResponse response = client.execute(get);
            InputStream in = response.getEntity().getContent();
            reader = new BufferedReader(new InputStreamReader(
                    in));
            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are joined with no separator, so line breaks in the body are dropped, which
            // leaves a JSON listing parseable.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            in.close();
            result = sb.toString();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(reader);
        }

        // Null when the request or read throws, empty when the body is empty; the caller treats
        // both alike through TextUtils.isEmpty.
        return result;
    }

    public static DictAssetsUpdator getInstance() {
        // The field is normally set at class load; this only recreates the instance if it has
        // become null.
        if (instance == null) {
            instance = new DictAssetsUpdator();
        }
        return instance;
    }
    
    public void asyncCheckAndDownloadUpdate() {
        // Returns at once; downloads run in the task's background step, and the listing is saved
        // and published in onPostExecute.
        new UpdateList().execute();
    }
    
    public void upgrade() {
        // Without a completed check in this process, nothing is unpacked even if zip paths are
        // recorded.
        if (null != newVersion) {
            String jsonStr = mPreferences.getString(UPDATES_INFO, "");
            if (TextUtils.isEmpty(jsonStr))
                return;
            JSONObject curVersion = null;
            JSONObject tempJson = null;
            try {
                // Parsed twice so that keys are iterated on tempJson while curVersion is changed
                // with remove and put, never iterating the object being modified.
                curVersion = new JSONObject(jsonStr);// 这里需要有深拷贝
                tempJson = new JSONObject(jsonStr);
            }  catch (JSONException e2) {
                e2.printStackTrace();
                return;
            }
            try {
            Iterator<String> iterator = tempJson.keys();
            while (iterator.hasNext()) {
                String name = iterator.next();
                JSONObject curInfo = tempJson.optJSONObject(name);
                JSONObject newInfo = newVersion.optJSONObject(name);
                // Example: stored md5 "a1" and server md5 "b2" differ, so the zip recorded under
                // that name, already checked against the server md5 when downloaded, is unpacked.
                if (newInfo != null && !newInfo.optString("md5").equals(curInfo.optString("md5"))) {
                    String filePath = mPreferences.getString(name, "");
                    if (!TextUtils.isEmpty(filePath)) {
                        File file = new File(filePath);
                        // A missing zip, for instance after cleanCache, skips the asset; its
                        // stored md5 stays old, so a later check downloads it again.
                        if (file.exists()) {
                            try {
                                String baseDir = UpdatableAssetsManager.SDCARD_ROOT_DIR ;
                                UnzipUtility.unzip(file.getAbsolutePath(),
                                        baseDir + name);
                                // The path key and the zip are removed only after unzip returns
                                // normally; on IOException both remain and the old md5 stays, so a
                                // later upgrade retries.
                                mPreferences.edit().remove(name)
                                        .commit();
                                file.delete();
                                curVersion.remove(name);
                                // Storing the server entry makes the md5 match, so later checks no
                                // longer download this asset.
                                curVersion.put(name, newInfo);
                                YLog.d("updatable_upgrade", name);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }

            }
            // Written once after the loop; if the loop throws outside its inner catches, the outer
            // catch skips this write while already unpacked files and removed path keys stay as
            // they are.
            SharedPreferences.Editor editor = mPreferences
                    .edit();
            editor.putString(UPDATES_INFO,
                    curVersion.toString());
            editor.commit();
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
       
    }
    
  
    
    /**
     * Deletes every entry directly inside the app cache directory, including zips whose paths are
     * still recorded; upgrade then skips those through its exists check.
     */
    public void cleanCache() {
        File cacheDir = Env.context().getCacheDir();
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
    
    private class UpdateList extends UserTask<Void, Void, Void> {
        /**
         * 30 seconds, used for both the listing request and each zip download.
         */
        public static final int TIME_OUT = 30 * 1000;
        private JSONObject json = null;
        private JSONObject curVersion;
        @Override
        public void onPreExecute() {
            // The "{}" default gives an empty listing on first run; a parse failure leaves
            // curVersion null, so the background step skips the check and onPostExecute saves
            // nothing.
            String updatesInfo = mPreferences.getString(DictAssetsUpdator.UPDATES_INFO, "{}");
            curVersion = null;
            try {
                curVersion = new JSONObject(updatesInfo);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            super.onPreExecute();
        }
        
        @Override
        public Void doInBackground(Void... arg0) {
            // Off Wi‑Fi, json stays null, so onPostExecute sets newVersion to null and upgrade
            // does nothing.
            if (PreferenceSetting.getInstance().connectedAsWifi()) { 
                String content = DictAssetsUpdator.getStringFromWeb(DictSetting.DICT_UPDATE_URL, TIME_OUT);
                if (!TextUtils.isEmpty(content)) {
                    if (null != curVersion) {
                        checkIfDownloadUpdate(content);
                    }
                }
            }  
            return null;
        }
        
        private void checkIfDownloadUpdate(String content) {
                try {                
                    // Kept in a field so onPostExecute can publish it as newVersion; if parsing
                    // throws, it stays null.
                    json = new JSONObject(content);
                    Iterator<String> iterator = json.keys();
                    while (iterator.hasNext()) {
                            String name = iterator.next();
                            JSONObject newInfo = json.optJSONObject(name);
                            // Entries whose value is not a JSON object are skipped.
                            if (newInfo != null) {
                            JSONObject curInfo = curVersion.optJSONObject(name);
                            // A placeholder with empty md5 puts a newly listed asset into the
                            // saved listing, whose keys upgrade iterates; any non-empty server md5
                            // then differs from "" and triggers a download.
                            if (curInfo == null) {
                                curInfo = new JSONObject();
                                curInfo.put("md5", "");
                                curInfo.put("url", "");
                                curVersion.put(name, curInfo);
                            }
                            boolean isNeedDownload = !newInfo.optString("md5")
                                    .equals(curInfo.optString("md5"));
                            if (isNeedDownload) {
                                try {
                                    File file = downloadForFutureUpdate(
                                            newInfo.optString("url"),
                                            TIME_OUT);
                                    // The downloaded file must hash to the listed md5; on mismatch
                                    // it is deleted and no path is recorded, so upgrade ignores
                                    // it.
                                    if (!newInfo.optString("md5").equals(
                                            Util.getFileMD5(file.getAbsolutePath()))) {
                                        file.delete();
                                        continue;
                                    }
                                    // A later download for the same asset overwrites this path;
                                    // the older zip stays in the cache until cleanCache.
                                    mPreferences
                                            .edit()
                                            .putString(name,
                                                    file.getAbsolutePath())
                                            .commit();
                                } catch (ClientProtocolException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }//end while
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
        }   
        
        @Override
        public void onPostExecute(Void result) {
            if (curVersion != null) {
                // Publishes the server listing for upgrade; the saved curVersion differs from the
                // stored one only by added placeholders, since md5 values change only in upgrade.
                DictAssetsUpdator.this.newVersion = json;
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString(DictAssetsUpdator.UPDATES_INFO, curVersion
                        .toString());
                editor.commit();
                super.onPostExecute(result);
            }
            return;
        }    
    }
    
    

}

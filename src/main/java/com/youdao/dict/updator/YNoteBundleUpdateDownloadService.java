/*
 * Downloads one APK from the URL extra into the public Downloads directory under a timestamped
 * name, on the IntentService worker thread. It reports to an optional ResultReceiver in a fixed
 * order: first the file path, then progress while bytes arrive, then success. A final progress of
 * 100 is sent whether the download succeeded or failed. An IOException deletes the partial file
 * and shows a toast.
 */
package com.youdao.dict.updator;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.widget.Toast;

import com.youdao.dict.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;

public class YNoteBundleUpdateDownloadService extends IntentService {

    /**
     * Intent extra keys read by onHandleIntent; KEY_YNOTE_DOWNLOAD_URL is not read in this class.
     */
    public static final String KEY_DICT_DOWNLOAD_URL = "dict-direct-url";
    public static final String KEY_YNOTE_DOWNLOAD_URL = "download-ynote-url";
    public static final String KEY_PROGRESS_RECEIVER = "receiver";
    /**
     * Result codes sent to the receiver; progress events carry an int under "progress", and the
     * path event carries "filePath".
     */
    public static final int UPDATE_PROGRESS = 8344;
    public static final int DICT_UPDATE_FILE_PATH = 8345;
    public static final int DOWNLOAD_SERVICE_SUCCESS = 8346;

    public YNoteBundleUpdateDownloadService() {
        super("YNoteBundleUpdateDownloadService");
    }

    @SuppressLint("NewApi")
    @Override
    protected void onHandleIntent(Intent intent) {
        // 获得下载地址
        String dictDownloadURL = intent.getStringExtra(KEY_DICT_DOWNLOAD_URL);
        ResultReceiver receiver = (ResultReceiver) intent.getParcelableExtra(KEY_PROGRESS_RECEIVER);

        AndroidHttpClient mAndroidHttpClient = AndroidHttpClient.newInstance("dict-YNoteBundleUpdateDownloadService");
        // Redirects are followed, so a download URL that redirects still yields the file.
        mAndroidHttpClient.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, true);
        FileOutputStream dictFOS = null;

        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        long timestamp = System.currentTimeMillis();
        File dictAPK = new File(file.getAbsolutePath() + File.separator + "youdaodict_update_" + timestamp + ".apk");
        try {
            // The output file is opened before the URL is checked, so a null or blank URL leaves
            // an empty file and still reports success.
            dictFOS = new FileOutputStream(dictAPK);

            if (dictDownloadURL != null && dictDownloadURL.trim().length() > 0) {

                // 将存储路径发给接收进度的receiver
                if (receiver != null) {
                    Bundle resultData = new Bundle();
                    resultData.putCharSequence("filePath", dictAPK.getAbsolutePath());
                    // The path is sent before any bytes arrive, so the receiver knows the
                    // destination even if the download later fails.
                    receiver.send(DICT_UPDATE_FILE_PATH, resultData);
                }
                downloadOneFile(mAndroidHttpClient, dictDownloadURL, dictFOS, 0, receiver);
            }

            // 下载完毕，发送成功事件
            mAndroidHttpClient.getConnectionManager().shutdown();
            if (receiver != null) {
                Bundle resultData = new Bundle();
                receiver.send(DOWNLOAD_SERVICE_SUCCESS, resultData);
            }
        } catch (IOException e) {
            // 下载失败时提示用户
            dictAPK.delete();
            Toast.makeText(this, R.string.also_download_ynote_failed, Toast.LENGTH_SHORT).show();
        } finally {
            if (dictFOS != null) {
                try {
                    dictFOS.close();
                } catch (IOException e) {
                }
            }
            mAndroidHttpClient.getConnectionManager().shutdown();
            mAndroidHttpClient.close();

            // 传进度
            if (receiver != null) {
                Bundle resultData = new Bundle();
                resultData.putInt("progress", 100);
                receiver.send(UPDATE_PROGRESS, resultData);
            }
        }
    }

    /**
     * Throws IOException for any status outside 200-299. It writes the body to destStream and
     * reports the percentage received plus startProgess.
     */
    private void downloadOneFile(HttpClient httpClient, String downloadURL, OutputStream destStream, int startProgess,
            ResultReceiver receiver) throws IOException {
        // 使用Get方式下载
        HttpGet httpget = new HttpGet(downloadURL);
        HttpResponse response = httpClient.execute(httpget);
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode < 200 || statusCode >= 300) {
            throw new IOException("Unexpected HTTP status " + statusCode);
        }
        HttpEntity entity = response.getEntity();
        Header totalSize = response.getFirstHeader("Content-Length");
        // Without a Content-Length header totalBytes is -1, and no progress events are sent.
        int totalBytes = totalSize != null ? Integer.parseInt(totalSize.getValue()) : -1;
        int downloaded = 0;

        if (entity != null) {
            InputStream is = entity.getContent();

            int sum = 0, numBytesRead;
            byte[] buf = new byte[1024];
            do {
                numBytesRead = is.read(buf);
                if (numBytesRead > 0) {
                    destStream.write(buf, 0, numBytesRead);
                    sum += numBytesRead;
                    // With totalBytes 2048, after the first 1024 bytes this gives 1024*100/2048 =
                    // 50, plus startProgess; the long multiply keeps sum*100 from overflowing int.
                    downloaded = totalBytes > 0 ? (int) (sum * 100L / totalBytes) + startProgess : startProgess;

                    // 传进度
                    if (receiver != null && totalBytes > 0) {
                        Bundle resultData = new Bundle();
                        resultData.putInt("progress", downloaded);
                        receiver.send(UPDATE_PROGRESS, resultData);
                    }
                }
            } while (numBytesRead > 0);

            // Closes the download stream
            destStream.flush();
            is.close();
        }
    }

}

/*
 * Downloads one ad picture into the ad folder, or revives an earlier download with a fresh expiry
 * and show count. The constructor encodes the ad in an AdFileData. run checks that all three
 * derived paths sit directly in the ad folder, then uses the mark file id to tell the two cases
 * apart. A fresh download creates the mark, writes id.tmp and renames it to the final name, so
 * getAdFiles only lists finished pictures.
 */
package com.youdao.dict.adpic;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.bisheng.utils.HttpClientUtils;
import com.youdao.dict.env.Env;
import com.youdao.tasks.YTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadAdTask extends YTask {
    private String mUrl = null;
    private AdPicManager.AdFileData mData = null;
    private Context mContext = null;

    public DownloadAdTask(int taskId, String strId, String strMd5Id, String realExpiredTime, String showTime, String url, Context context) {
        super(taskId);
        mUrl = url;
        mData = new AdPicManager.AdFileData();
        mData.formData(strId, strMd5Id, realExpiredTime, showTime);
        mContext = context;
    }

    /**
     * Resolves both paths canonically and requires the target's parent to be the ad folder itself.
     * A null or unresolvable path gives false, so an id containing '/' or '..' that leads
     * elsewhere stops the task.
     */
    private static boolean isInAdFolder(String path) {
        if (path == null)
            return false;
        try {
            File base = new File(DictApplication.getInstance().getFilesDir().getAbsolutePath() + DictSetting.AD_PIC_PATH).getCanonicalFile();
            File target = new File(path).getCanonicalFile();
            return base.equals(target.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(mUrl) || mData == null)
            return;
        if (!isInAdFolder(mData.getMarkFileName()) || !isInAdFolder(mData.getTmpFileName())
                || !isInAdFolder(mData.getFileName()))
            return;

        File file = new File(mData.getMarkFileName());
        // 标记文件存在：已下载且展示完的文件改用新的文件名
        if (file.exists()) {
            AdPicManager.AdFileData downloadedData = new AdPicManager.AdFileData();
            // Only a picture whose shows are used up is renamed, taking the new expiry and count.
            // One still showing is left as it is, and a failed lookup does nothing; neither case
            // downloads.
            if (downloadedData.parseId(mData.getId()) && !downloadedData.shouldBeShowed()) {
                File downloadedFile = new File(downloadedData.getFileName());
                if (downloadedFile.exists()) {
                    File realFile = new File(mData.getFileName());
                    downloadedFile.renameTo(realFile);
                }
            }
        } else {
            // New downloads happen only when the network is reported as "wifi"; otherwise nothing
            // is written and a later list retries.
            if (Env.agent().network() == null || !Env.agent().network().equals("wifi"))
                return;
            try {
                // The mark is created before the download, so a later run for this id takes the
                // rename branch; clearTmpFiles removes it again if id.tmp is left behind.
                file.createNewFile();
            } catch (IOException e) {
            }
            HttpClientUtils.HttpApnSetting apnSetting = new HttpClientUtils.HttpApnSetting(mContext);
            HttpGet requestGet = new HttpGet(mUrl);
            try {
                HttpClient httpClient = new DefaultHttpClient();
                apnSetting.setApn(httpClient);
                HttpResponse resp = httpClient.execute(requestGet);
                InputStream in = resp.getEntity().getContent();

                OutputStream out = new FileOutputStream(mData.getTmpFileName());
                // 文件流处理要close是必须的，下载出意外必须删除该写了一半的文件
                try {
                    byte[] buffer = new byte[1024];
                    // read returns -1 at the end of the stream, which ends the loop.
                    int readByte = in.read(buffer);
                    while (readByte > 0) {
                        try {
                            out.write(buffer, 0, readByte);
                            Thread.yield();
                            readByte = in.read(buffer);
                        } catch (IOException ioe) {
                            // A failed write deletes the final, tmp and mark files, so the rename
                            // after the loop finds no tmp to move.
                            if (mData != null)
                                mData.delete();
                            break;
                        }
                    }
                } finally {
                    in.close();
                    out.flush();
                    out.close();
                }
                // 整个下载过程都未做是否取消的检查，下载好了也改名吧
                File tmpFile = new File(mData.getTmpFileName());
                File realFile = new File(mData.getFileName());
                tmpFile.renameTo(realFile);
            } catch (Exception e) {
            }
        }
    }
};

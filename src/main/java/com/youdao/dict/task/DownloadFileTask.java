/*
 * Downloads a URL once into a local cache file and then tells the listener it has finished.
 */
package com.youdao.dict.task;

import org.apache.commons.io.FileUtils;
import com.youdao.common.ResponseListener;
import com.youdao.common.log.YLog;
import com.youdao.common.network.NetworkTasks;
import com.youdao.dict.common.consts.Configs;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.utils.Util;

import java.io.File;

public class DownloadFileTask extends UserTask<Void, Void, Void> {
    private Exception exception;
    private ResponseListener<Object> listener;
    private String downloadUrl;
    public static final File FILE_PATH = new File(Configs.FILE_DIR, "download");

    public DownloadFileTask(final String url, ResponseListener<Object> listener){
        this.downloadUrl = url;
        this.listener = listener;
    }
    @Override
    public Void doInBackground(Void ... args) {
        // The file name depends only on the URL, so requesting the same URL again reuses the same
        // file.
        File file = new File(FILE_PATH, Util.convertStringToMD5Format(downloadUrl));
        try {
            // An existing file counts as already downloaded, and no request is made.
            if(!file.exists()) {
                byte[] bytes = new NetworkTasks.GetBytesTask(downloadUrl).execute();
                // A null or empty response writes nothing, yet success is still reported because
                // no exception was recorded.
                if(bytes != null && bytes.length > 0){
                    FileUtils.writeByteArrayToFile(file, bytes);
                }

            }
        } catch (Exception e) {
            exception = e;
            YLog.w(this, "Download file " + downloadUrl + "fail", e);
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result){
        super.onPostExecute(result);
        // Only success reaches the listener, with a null response; a failure is logged, and the
        // listener gets no call.
        if(exception == null && listener != null){
            listener.onResponse(null);
        }
    }
}

/*
 * Configures the WAN accelerator upload SDK and starts uploads through UploadToNosTask, keeping
 * the latest synchronous task and the latest asynchronous task so each can be cancelled. Tasks are
 * built with whatever OkHttpClient setOkHttpClient stored last, or null if it was never called.
 * destroy cancels both tasks, ends the SDK's monitor service and clears the singleton, so the next
 * getInstance builds and configures a fresh manager.
 */
package com.youdao.community.tools;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.netease.cloud.nos.android.core.AcceleratorConf;
import com.netease.cloud.nos.android.core.WanAccelerator;
import com.netease.cloud.nos.android.exception.InvalidChunkSizeException;
import com.netease.cloud.nos.android.exception.InvalidParameterException;
import com.netease.cloud.nos.android.monitor.MonitorManager;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;

public class NosUploadManager {


    private static NosUploadManager sNosUploadManager;

    private OkHttpClient mOkHttpClient;

    private UploadToNosTask mUploadToNosTask;
    private UploadToNosTask mUploadToNosTaskAsync;

    public static NosUploadManager getInstance() {
        if (sNosUploadManager == null) {
            sNosUploadManager = new NosUploadManager();
        }

        return sNosUploadManager;
    }

    /**
     * WanAccelerator.setConf is static, so every construction, including a direct one outside
     * getInstance, reconfigures the SDK globally.
     */
    public NosUploadManager() {


        AcceleratorConf conf = new AcceleratorConf();
        try {
            /* 分片上传时，分片大小，单位是字节 */
            conf.setChunkSize(16 * 1024);

            /*
             * 分片上传时，每片的重试次数。
             */
            conf.setChunkRetryCount(5);


            /* 跟加速服务器创建链接时的连接超时（毫秒） */
            conf.setConnectionTimeout(120 * 1000);

            /* 跟加速服务器数据交互时的读取超时（毫秒） */
            conf.setSoTimeout(120 * 1000);

            /* 跟LBS服务器创建链接时的连接超时（毫秒） */
            conf.setLbsConnectionTimeout(120 * 1000);

            /* 跟LBS服务器数据交互时的读取超时（毫秒） */
            conf.setLbsSoTimeout(120 * 1000);

            /* 跟LBS服务的更新时间（毫秒） */
            conf.setRefreshInterval(3600 * 1000);

        } catch (InvalidChunkSizeException e) {
            e.printStackTrace();
        } catch (InvalidParameterException e) {
            e.printStackTrace();
        }
        WanAccelerator.setConf(conf);

    }

    public NosUploadManager setOkHttpClient(OkHttpClient okHttpClient) {
        mOkHttpClient = okHttpClient;
        return this;
    }

    public String upload(final Context context, final File file) throws Throwable {
        // 同步上传时初始化task
        mUploadToNosTask = new UploadToNosTask(mOkHttpClient, context, file);
        return mUploadToNosTask.getUploadResult();
    }

    public void uploadAsync(final Context context, final File file, UploadToNosTask.UploadListener listener) {
        // 异步上传时初始化task
        mUploadToNosTaskAsync = new UploadToNosTask(mOkHttpClient, context, file);
        mUploadToNosTaskAsync.setOnUploadListener(listener);
        mUploadToNosTaskAsync.execute();
    }

    public void cancelUpload() {
        if (mUploadToNosTask != null) {
            mUploadToNosTask.cancelReq();
            mUploadToNosTask = null;
        }
    }

    public void cancelUploadAsync() {
        if (mUploadToNosTaskAsync != null) {
            mUploadToNosTaskAsync.cancelReq();
            mUploadToNosTaskAsync = null;
        }
    }


    public void destroy(Context context) {
        cancelUpload();
        cancelUploadAsync();
        MonitorManager.endService(context);
        sNosUploadManager = null;

    }


    public static class NosToken{
        /**
         * Stays -200 unless deserialization supplies a code.
         */
        public int code = -200;
        public Data data;

        public String msg;

        public static class Data{

            @SerializedName("Bucket")
            public String bucket;

            @SerializedName("Object")
            public String object;

            @SerializedName("Expire")
            public long expire;

            /**
             * Has no SerializedName, so it maps to the JSON key token, while the other fields use
             * capitalized keys.
             */
            public String token;
        }
    }
}

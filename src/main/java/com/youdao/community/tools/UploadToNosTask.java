/*
 * Uploads one local file to NOS storage on a background thread and hands the resulting URL, or the
 * failure, to a listener. doInBackground calls getUploadResult, which first fetches a bucket,
 * object name and upload token over OkHttp, then passes the file to the NOS SDK together with any
 * saved upload context for that path, and finally builds the URL from bucket and object name. Any
 * throwable is kept in mException so that onPostExecute can report it when no URL came back.
 * cancelReq can abort the token request, which is tagged with the file's absolute path, and the
 * SDK upload once it has started.
 */
package com.youdao.community.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.cloud.nos.android.core.CallRet;
import com.netease.cloud.nos.android.core.Callback;
import com.netease.cloud.nos.android.core.UploadTaskExecutor;
import com.netease.cloud.nos.android.core.WanAccelerator;
import com.netease.cloud.nos.android.core.WanNOSObject;
import com.netease.cloud.nos.android.utils.Util;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.youdao.community.context.CommunityContext;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * com.youdao.community.tools
 * 上传文件到nos
 */

public class UploadToNosTask extends android.os.AsyncTask<Void, Integer, String>{
    /**
     * Set only once the SDK upload has started, so cancelReq skips it while the token is still
     * being fetched.
     */
    private UploadTaskExecutor mExecutor;
    /**
     * Throwable caught in doInBackground, read by onPostExecute when the URL is empty.
     */
    private Throwable mException;

    /**
     * Thrown by fetchNosToken for a non-2xx HTTP reply, a nonzero server code, or an IOException,
     * which it wraps as the cause.
     */
    public static class NOSTokenException extends Exception {
        public NOSTokenException() {
        }

        public NOSTokenException(String detailMessage) {
            super(detailMessage);
        }

        public NOSTokenException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public NOSTokenException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * Ends in "?" so fetchNosToken can append "name=" directly.
     */
    private static final String NOSTOKEN_URL = "http://ydnos.example/token?";

    /**
     * Held weakly so a pending upload does not keep the context alive; getUploadResult throws if
     * it has been collected.
     */
    private WeakReference<Context> mContextRef;
    /**
     * May be passed as null; getUploadResult then clones the shared client and gives the copy
     * 5-minute timeouts.
     */
    private OkHttpClient mClient;
    private File mFile;
    private UploadListener mUploadListener;

    public UploadToNosTask(OkHttpClient client, Context context, File file) {
        this.mFile = file;
        this.mContextRef = new WeakReference<>(context);
        this.mClient = client;
    }

    public void setOnUploadListener(UploadListener listener) {
        this.mUploadListener = listener;
    }

    /**
     * Runs the whole flow synchronously on the calling thread and either returns the URL or
     * throws; it never returns null.
     */
    public String getUploadResult() throws Throwable {
        if (mClient == null) {
            mClient = CommunityContext.getInstance().getOkHttpClient().clone();
            mClient.setConnectTimeout(5, TimeUnit.MINUTES);
            mClient.setReadTimeout(5, TimeUnit.MINUTES);
            mClient.setReadTimeout(5, TimeUnit.MINUTES);
        }
        // The absolute path doubles as the OkHttp request tag, the same key cancelReq cancels
        // with.
        NosUploadManager.NosToken nosToken = fetchNosToken(mClient, mFile.getName(), mFile.getAbsolutePath());

        WanNOSObject nosObject = new WanNOSObject();
        nosObject.setNosBucketName(nosToken.data.bucket);
        nosObject.setUploadToken(nosToken.data.token);
        nosObject.setNosObjectName(nosToken.data.object);
        // Matching uses contains, so "a.jpg.tmp" still gets image/jpeg; a name matching none of
        // the three leaves the content type unset.
        if (mFile.getName().contains(".ydat")) {
            nosObject.setContentType("audio/x-aac"); // 录音
        } else if (mFile.getName().contains(".jpg")) {
            nosObject.setContentType("image/jpeg"); // 图片
        } else if (mFile.getName().contains(".mp4")) {
            nosObject.setContentType("video/mp4"); // 视频
        }
        final Context context = mContextRef.get();
        if (context == null) {
            throw new Exception("Android Context null");
        }
        // 获取之前上传UploadContext
        String uploadContext = Util.getData(context, mFile.getAbsolutePath());
        mExecutor = WanAccelerator.putFileByHttp(
                context,
                mFile,
                mFile.getAbsoluteFile(),
                uploadContext,
                nosObject,
                new Callback() {
                    // Saves under object.toString(), the key the SDK reports for this upload.
                    @Override
                    public void onUploadContextCreate(Object object, String oldContext, String newContext) {
                        // 保存新生成的UploadContext
                        Util.setData(context, object.toString(), newContext);
                    }

                    // Left empty, so no progress is published through the task's Integer progress
                    // type.
                    @Override
                    public void onProcess(Object object, long current, long total) {

                    }

                    @Override
                    public void onSuccess(CallRet ret) {
                        // 成功上传后，清除之前保存的UploadContext
                        Util.setData(context, mFile.getAbsolutePath(), "");
                    }

                    @Override
                    public void onFailure(CallRet ret) {
                    }

                    @Override
                    public void onCanceled(CallRet ret) {
                    }
                });

        // Only HTTP 200 counts as success; any other code, other 2xx codes included, becomes an
        // exception.
        CallRet ret = mExecutor.get();
        if (ret.getHttpCode() == 200) {
            // With bucket "b" and object "o" the result is the fixed host followed by "/b/o".
            StringBuilder sb = new StringBuilder("http://nos.netease.com");
            sb.append("/")
                    .append(nosToken.data.bucket)
                    .append("/")
                    .append(nosToken.data.object);
            return sb.toString();
        } else {
            throw new Exception("Response not correct and HttpCode = " + ret.getHttpCode());
        }
    }

    /**
     * Catches every Throwable and returns null instead, which onPostExecute treats as failure.
     */
    @Override
    public String doInBackground(Void... params) {
        try {
            return getUploadResult();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            mException = throwable;
            return null;
        }
    }

    @Override
    public void onPostExecute(String url) {
        // Runs on the main thread; a null or empty URL routes to onError with the stored
        // throwable, and without a listener either outcome is dropped.
        if (!TextUtils.isEmpty(url)) {
            if (mUploadListener != null) {
                mUploadListener.onCompleted(url);
            }
        } else {
            if (mUploadListener != null) {
                mUploadListener.onError(mException);
            }
        }
    }

    /**
     * Static: it depends only on its arguments, and the caller supplies the tag used later for
     * cancellation.
     */
    private static NosUploadManager.NosToken fetchNosToken(OkHttpClient client, String fileName, String requestTag)
            throws NOSTokenException {
        StringBuilder builder = new StringBuilder(NOSTOKEN_URL);
        // Uri.encode percent-encodes the name, so "a b.jpg" is sent as "name=a%20b.jpg".
        builder.append("name=").append(android.net.Uri.encode(fileName));

        Request request = new Request.Builder()
                .url(builder.toString())
                .get()
                .tag(requestTag)
                .build();

        try {
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                // Closes the body before throwing so the connection is released.
                response.body().close();
                throw new NOSTokenException("NOSTokenServer response not successful. code = " + response.code());
            }

            Gson gson = new Gson();
            NosUploadManager.NosToken nosToken = gson.fromJson(response.body().string(),
                    new TypeToken<NosUploadManager.NosToken>() {
                    }.getType());
            // The server can report failure with a nonzero code inside an HTTP-success reply; only
            // 0 is accepted.
            if (nosToken.code != 0) {
                throw new NOSTokenException("NOSTokenServer return fail. return code = " + nosToken.code);
            }
            return nosToken;
        } catch (IOException e) {
            throw new NOSTokenException("NOSTokenServer response not successful. e =t " + e.toString(), e);
        }
    }

    /**
     * Only does anything when a file was given, and cancels whichever stages exist at call time;
     * the AsyncTask itself is not cancelled.
     */
    public void cancelReq() {
        if (mFile != null) {
            if (mClient != null) {
                mClient.cancel(mFile.getAbsolutePath());
            }
            if (mExecutor != null) {
                mExecutor.cancel();
            }
        }
    }

    /**
     * onCompleted receives the built URL and onError the throwable stored in mException.
     */
    public interface UploadListener {
        void onError(Throwable throwable);

        void onCompleted(String content);
    }
}

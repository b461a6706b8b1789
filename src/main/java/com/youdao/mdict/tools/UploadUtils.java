/*
 * Uploads files and form data over HTTP and reads an audio duration, all blocking on the calling
 * thread. Audio goes in two steps: fetchNosToken asks a token service for a bucket, object name
 * and upload token for the file name, then uploadAudio hands these to the NOS SDK and builds the
 * object's public URL from bucket and object. Images go as a multipart POST and forms as a
 * URL-encoded POST, both through the caller's OkHttpClient. The duration query goes through a
 * Volley queue and waits on a future. Each request carries the caller's tag.
 */
package com.youdao.mdict.tools;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.netease.cloud.nos.android.core.CallRet;
import com.netease.cloud.nos.android.core.Callback;
import com.netease.cloud.nos.android.core.UploadTaskExecutor;
import com.netease.cloud.nos.android.core.WanAccelerator;
import com.netease.cloud.nos.android.core.WanNOSObject;
import com.netease.cloud.nos.android.utils.LogUtil;
import com.netease.cloud.nos.android.utils.Util;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.youdao.common.log.YLog;
import com.youdao.ydvolley.RequestQueue;
import com.youdao.ydvolley.toolbox.RequestFuture;
import com.youdao.ydvolley.toolbox.StringRequest;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadUtils {

    private static final String TAG = "CommunityUploadUtils";

    /**
     * Milliseconds that fetchAudioLength waits for its response; only that method uses it.
     */
    private static final int TIME_OUT = 30000;

    /**
     * 获取 NOS token
     *
     * @param client
     *         OkHttpClient
     * @param tag
     *         http request tag
     * @return NosToken
     */
    private static NosToken fetchNosToken(OkHttpClient client, String name, String tag) {
        // The query carries only the name; the reply decides bucket, object and token.
        StringBuilder sb = new StringBuilder();
        sb.append("http://ydnos.youdao.com/token?");
        sb.append("name=").append(name);
        final String url = sb.toString();

        Request request = new Request.Builder().url(url).get().tag(tag).build();
        try {
            // Runs blocking on the calling thread. A network failure becomes an
            // IllegalStateException rather than null, so callers face two failure modes: an
            // exception or a null token.
            Response response = client.newCall(request).execute();
            if (response.isSuccessful() && response.request() != null) {
                Gson gson = new Gson();
                // Parses the whole body into NosToken. A non-2xx response, or a body whose code is
                // not 0, falls through to null; because code defaults to -200, a reply with no
                // code field also yields null.
                NosToken token = gson.fromJson(response.body().string(),
                        new TypeToken<NosToken>() {
                        }.getType());
                if (token.code == 0) {
                    return token;
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Failed to fetch NosToken", e);
        }
        return null;
    }

    /**
     * 上传音频文件
     */
    public static String uploadAudio(Context context, OkHttpClient client, File file, String tag)
            throws Exception {
        // The token is fetched before the try below, so its IllegalStateException, and the
        // IllegalArgumentException for a missing token or data, escape without being logged here.
        NosToken nosToken = fetchNosToken(client, file.getName(), tag);
        String result;

        if (nosToken == null || nosToken.data == null) {
            throw new IllegalArgumentException("NosToken not allow null");
        }

        try {
            WanNOSObject wanNOSObject = new WanNOSObject();
            wanNOSObject.setNosBucketName(nosToken.data.bucket);
            wanNOSObject.setUploadToken(nosToken.data.token);
            wanNOSObject.setNosObjectName(nosToken.data.object);

            // Only names containing .ydat get an explicit content type; other files get none set
            // here.
            if (file.getName().contains(".ydat")) {
                wanNOSObject.setContentType("audio/x-aac");
            }
            // contentCode stays null unless Util.getData returns a non-empty string stored for
            // this file's absolute path; that value is then passed to the upload call.
            String contentCode = null;
            if (Util.getData(context, file.getAbsolutePath()) != null && !Util.getData(context,
                    file.getAbsolutePath()).equals("")) {
                contentCode = Util.getData(context, file.getAbsolutePath());
            }
            // The callback methods are empty; the result is read instead from the returned
            // executor.
            UploadTaskExecutor uploadTaskExecutor = WanAccelerator.putFileByHttp(context, file,
                    file.getAbsoluteFile(), contentCode, wanNOSObject, new Callback() {
                        @Override
                        public void onProcess(Object o, long l, long l2) {

                        }

                        @Override
                        public void onSuccess(CallRet callRet) {

                        }

                        @Override
                        public void onFailure(CallRet callRet) {

                        }

                        @Override
                        public void onCanceled(CallRet callRet) {

                        }

                        @Override
                        public void onUploadContextCreate(Object o, String s, String s1) {

                        }
                    });
            // get() blocks until the upload task yields its CallRet, so the whole method runs
            // synchronously.
            CallRet callRet = uploadTaskExecutor.get();

            // Only HTTP 200 counts as success. On success the URL is host, bucket and object
            // joined by slashes, e.g. bucket b and object a.ydat give host/b/a.ydat; any other
            // code is thrown as an Exception.
            if (callRet.getHttpCode() == 200) {
                StringBuilder sb = new StringBuilder();
                sb.append("http://nos.netease.com");
                sb.append("/").append(nosToken.data.bucket).append("/").append(nosToken.data
                        .object);
                result = sb.toString();
            } else {
                throw new Exception("Response not correct and HttpCode = " + callRet
                        .getHttpCode());
            }
        } catch (Exception e) {
            // Logs and rethrows every exception from the upload, including the non-200 one built
            // above, so callers still see the failure.
            LogUtil.e(TAG, "http get method error: " + e.getMessage());
            throw e;
        }
        return result;
    }

    /**
     * Upload file to Youdao cloud.
     */
    public static String uploadImage(OkHttpClient client, File file, String tag) throws Exception {
        // Fixed upload endpoint; the work is done by the overload below.
        final String url = "http://oimagea1.ydstatic.com/upload";
        return uploadImage(client, url, file, tag);
    }

    /**
     * 上传文件到有道图床
     *
     * @param client
     *         OkHttpClient
     * @param url
     *         上传地址
     * @param file
     *         上传的文件
     * @param tag
     *         http request tag
     * @return 上传后的 url
     */
    public static String uploadImage(OkHttpClient client, String url, File file, String tag)
            throws Exception {
        // The file part is always labelled image/jpeg, alongside fixed method and product fields.
        RequestBody fileBody = new MultipartBuilder().type(MultipartBuilder.FORM).addFormDataPart
                ("file", file.getName(),
                RequestBody.create(MediaType.parse("image/jpeg"), file)) .addFormDataPart
                ("method", "uploadImage").addFormDataPart("product", "dict").build();
        Request request = new Request.Builder().url(url).post
                (fileBody).tag(tag).build();
        try {
            // Blocking call. On success this returns the URL of the request that produced the
            // response, after any redirects OkHttp followed, not a value parsed from the body.
            Response response = client.newCall(request).execute();
            try {
                if (response.isSuccessful() && response.request() != null) {
                    return response.request().urlString();
                }
            } finally {
                // The body is closed on every path through the inner try, including the successful
                // return, since it is never read.
                response.body().close();
            }
        } catch (IOException e) {
            // IOException is printed and swallowed, so a network failure and an unsuccessful
            // response both give null; other exceptions propagate.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 同步提交表单内容
     */
    public static String uploadContent(OkHttpClient client, String postUrl,
                                       Map<String, String> contentMap, String tag) throws Exception {
        String result;
        // A null or empty map still posts an empty form.
        FormEncodingBuilder builder = new FormEncodingBuilder();
        if (contentMap != null && contentMap.size() > 0) {
            for (Map.Entry<String, String> set : contentMap.entrySet()) {
                // Each entry the builder rejects is logged and skipped, so the rest of the form is
                // still sent.
                try {
                    builder.add(set.getKey(), set.getValue());
                } catch (Exception e) {
                    YLog.w(TAG, e);
                }
            }
        }

        try {
            final Request request =
                    new Request.Builder().url(postUrl).post(builder.build()).tag(tag).build();
            // The body is returned whatever the HTTP status, so an error page comes back as a
            // string; only an exception, such as a network failure, yields null.
            Response response = client.newCall(request).execute();
            result = response.body().string();
        } catch (Exception e) {
            result = null;
            YLog.e(TAG, e.toString());
        }
        return result;
    }

    /**
     * 同步得到音频文件时长
     *
     * @param fileLink
     *     音频文件链接
     * @param requestQueue
     *     volley requestQueue
     * @param tag
     *     http request tag
     * @return 音频文件时长(-1 is failed)
     */
    public static long fetchAudioLength(RequestQueue requestQueue, String fileLink, String tag) {
        // The future serves as both success and error listener for the StringRequest, so get()
        // below either returns the body or throws ExecutionException.
        RequestFuture<String> future = RequestFuture.newFuture();

        // Media info is requested by appending ?vinfo to the given link.
        StringRequest request = new StringRequest(fileLink + "?vinfo", future, future);
        request.setTag(tag);
        requestQueue.add(request);

        try {
            // Blocks for at most TIME_OUT, 30 seconds.
            String response = future.get(TIME_OUT, TimeUnit.MILLISECONDS);
            JSONObject object = new JSONObject(response);
            // Duration is read from GetVideoInfo.VideoInfo; a missing key throws JSONException and
            // gives -1.
            return object.getJSONObject("GetVideoInfo").getJSONObject("VideoInfo").getLong
                    ("Duration");
        } catch (InterruptedException e) {
            YLog.w(TAG, e.toString());
        } catch (ExecutionException e) {
            YLog.w(TAG, e.toString());
        } catch (JSONException e) {
            YLog.w(TAG, e.toString());
        } catch (TimeoutException e) {
            YLog.w(TAG, "Upload image time out in " + TIME_OUT);
        }
        // Interrupt, request error, bad JSON and timeout all return -1 after a warning.
        return -1;
    }

    /**
     * Shape of the token service's JSON reply, filled by Gson in fetchNosToken.
     */
    public static class NosToken {

        /**
         * Defaults to -200 so a reply without a code field counts as failure; only 0 is accepted.
         */
        public int code = -200;

        public String msg;

        public Data data;

        /**
         * Bucket, object and token feed WanNOSObject in uploadAudio, and bucket and object form
         * the returned URL. Capitalized JSON keys are mapped by SerializedName; token uses its
         * field name.
         */
        public static class Data {
            @SerializedName("Bucket")
            public String bucket;

            @SerializedName("Object")
            public String object;

            /**
             * Parsed but not read in this class.
             */
            @SerializedName("Expire")
            public long expire;

            public String token;
        }
    }
}

/*
 * Sends community uploads through a caller-supplied OkHttpClient: images as multipart posts,
 * either blocking or with a callback; text content as form posts; and a GET that reads an audio
 * file's duration. Both image paths build their request through buildImageRequest, so they send
 * identical bodies, and each carries a tag the caller can use to cancel it. Failures come back as
 * exceptions or a null result, except in fetchAudioLength, which reports any failure as -1.
 */
package com.youdao.community.tools;

import android.support.annotation.Nullable;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class CommunityUploadUtils {

    private static final String TAG = "CommunityUploadUtils";
    private static final int TIME_OUT = 30000;

    /**
     * 上传图文信息， 返回url
     *
     * @param imagePath    待上传图片地址
     * @param requestTag   可以在取消请求时指定
     * @return 返回URL
     */
    public static String uploadImage(OkHttpClient okHttpClient, File imagePath, String requestTag) throws Exception {
        Request request = buildImageRequest("http://upload.example/upload", imagePath, requestTag);
        try {
            Response response = okHttpClient.newCall(request).execute();
            // The body is closed before the status check because only the final URL is needed;
            // this releases the connection on both the success and the failure path.
            if (response.body() != null) response.body().close();
            if (response.isSuccessful() && response.request() != null) {
                // response.request() is the request that produced the final response, so after a
                // redirect this is the redirected URL rather than the upload endpoint.
                return response.request().urlString();
            } else {
                throw new Exception("upload image fail. server return code = " + response.code());
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            throw new Exception("upload image fail", throwable);
        }
    }

    /**
     * 上传图片信息 回调onResponse(Call call, Response response);
     * 用response.request().urlString()获取上传的图片URL
     *
     * @param imagePath    待上传图片地址
     * @param requestTag   可以在取消请求时指定
     * @param callback     Callback
     */
    public static void uploadImageAsyn(OkHttpClient okHttpClient, File imagePath, @Nullable String requestTag, Callback callback) {
        Request request = buildImageRequest("http://upload.example/upload", imagePath, requestTag);
        // enqueue returns immediately, and OkHttp calls the callback on its own dispatcher thread,
        // not on the caller's thread.
        okHttpClient.newCall(request).enqueue(callback);

    }

    private static Request buildImageRequest(String url, File imagePath, String requestTag) {
        RequestBody requestBody = new MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addFormDataPart("file", imagePath.getName(),
                        RequestBody.create(MediaType.parse("image/jpeg"), imagePath))
                .addFormDataPart("method", "uploadImage")
                .addFormDataPart("product", "community")
                .build();
        return new Request.Builder()
                .url(url)
                .post(requestBody)
                .tag(requestTag)
                .build();
    }

    /**
     * 用于评论和发表帖子等非文件上传请求
     *
     * @param okHttpClient Http请求实体类
     * @param content  请求体内容
     * @param tag      http请求标签，可以根据此标签取消指定请求
     * @return 如果请求成功，返回reponse内容，否则返回null
     */
    public static String uploadContent(OkHttpClient okHttpClient, String url, Map<String, String> content, String tag) throws Exception {
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        // A null map sends an empty form instead of failing.
        if (content != null) {
            for (Map.Entry<String, String> item : content.entrySet()) {
                formEncodingBuilder.add(item.getKey(), item.getValue());
            }
        }
        RequestBody body = formEncodingBuilder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .tag(tag)
                .build();
        // Network errors propagate as they are; unlike uploadImage, nothing here wraps them.
        Response response = okHttpClient.newCall(request).execute();
        if (response.isSuccessful() && response.body() != null) {
            // string() reads the whole body and closes it.
            return response.body().string();
        }
        if (response.body() != null) response.body().close();
        // A failed status code returns null rather than throwing.
        return null;
    }

    /**
     * 获取音频时长
     *
     * @return 如果成功返回时长，否则-1
     */
    public static long fetchAudioLength(OkHttpClient okHttpClient, String url, @Nullable String tag) {
        // The suffix is appended as is, so "…/a.mp3" becomes "…/a.mp3?vinfo".
        url = url + "?vinfo";
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        long duration = -1;
        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful() && response.body() != null) {
                String responseString = response.body().string();
                JSONObject jsonObject = new JSONObject(responseString);
                // Expects {"GetVideoInfo":{"VideoInfo":{"Duration":n}}}; a missing key throws
                // JSONException, which the catch below turns into the -1 result.
                JSONObject videoInfo = jsonObject.getJSONObject("GetVideoInfo").getJSONObject("VideoInfo");
                duration = videoInfo.getLong("Duration");
            } else if (response.body() != null) {
                response.body().close();
            }
        } catch (Exception e) {
            //请求或解析出错，返回-1
        }
        return duration;
    }
}

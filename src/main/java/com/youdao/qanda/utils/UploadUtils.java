/*
 * Posts to HTTP endpoints with a caller-supplied OkHttpClient: uploadImage sends a file as the
 * multipart form built by buildImageRequest, and uploadContent sends a map of fields as a
 * URL-encoded form and parses the JSON reply into Result. Both calls run synchronously on the
 * calling thread and tag the request with requestTag.
 */
package com.youdao.qanda.utils;

import com.google.gson.Gson;

import java.io.File;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * util for community upload
 */

public class UploadUtils {
    public static final String IMAGE_UPLOAD_URL = "http://oimagea1.ydstatic.com/upload";
    private static final String TAG = "CommunityUploadUtils";
    private static final int TIME_OUT = 30 * 1000; // 30s

    /**
     * upload image file
     * @return Url of uploaded image
     * @throws Exception
     */
    public static String uploadImage(OkHttpClient client, File file, String requestTag) throws Exception {
        // The returned string is the URL of the request that produced the response, which is the
        // final location after any redirects the client followed; the non-success exception is
        // caught by the catch below and rethrown wrapped, so failures of the call reach the caller
        // as 'upload image fail' with the cause attached.
        Request request = buildImageRequest(IMAGE_UPLOAD_URL, file, requestTag);
        Response response = null;
        try {
            response = client.newCall(request).execute();
            if (response.isSuccessful() && response.request() != null) {
                return response.request().url().toString();
            } else {
                throw new Exception("upload image fail. server return code = " + response.code());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw new Exception("upload image fail", e);
        } finally {
            if (response != null) {
                // Closing in finally releases the response on success and failure alike.
                response.close();
            }
        }
    }

    private static Request buildImageRequest(String url, File file, String requestTag) {
        // The file part is labeled image/png whatever the file's actual type.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("image/png"), file))
                .addFormDataPart("method", "uploadImage")
                .addFormDataPart("product", "community")
                .build();

        Request request = new Request.Builder().url(url).post(body).tag(requestTag).build();
        return request;
    }

    public static Result uploadContent(OkHttpClient client, String url, Map<String, String> content, String requestTag) throws Exception {
        FormBody.Builder builder = new FormBody.Builder();
        if (content != null) {
            for (Map.Entry<String, String> item : content.entrySet()) {
                builder.add(item.getKey(), item.getValue());
            }
        }
        FormBody body = builder.build();
        Request request = new Request.Builder().url(url).post(body).tag(requestTag).build();
        Response response = client.newCall(request).execute();
        // Success needs a 2xx code and a body; string() reads the body fully and closes it, and
        // the parsed Result may still carry a non-zero error.
        if (response.isSuccessful() && response.body() != null) {
            return new Gson().fromJson(response.body().string(), Result.class);
        }
        response.close();
        throw new Exception("Publish fail. response code = " + response.code());
    }

    /**
     * Parsed reply of uploadContent, where error 0 means success and id is filled from the JSON
     * field of the same name.
     */
    public static class Result {
        public int error;
        public String id;

        public boolean isOk() {
            return error == 0;
        }
    }
}

/*
 * Uploads an optional image and an optional audio file, then posts an HTML reply body that embeds
 * their returned URLs, and reports the server's JSON answer through ResultCallback. Static fields
 * shared by every instance remember the last uploaded File object and its URL, so a later task
 * given the same File object skips that upload. doInBackground returns null as soon as any upload
 * fails. onPostExecute then clears the cached URLs and picks onSuccess or onFail from the
 * response's "code".
 */
package com.youdao.dict.task;

import android.app.Dialog;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.youdao.common.JsonUtils;
import com.youdao.common.network.NetWorkManager;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictApplication;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.tools.UploadUtils;

import java.io.File;
import java.util.HashMap;

public class SwReplyTask extends UserTask<Void, Void, String> {

    public interface ResultCallback {
        public void onSuccess(String resultMsg, String content);

        public void onFail(String msg);

        public void onCancel();
    }

    /**
     * Static, so it outlives this task; it pairs with sUploadedImageFile to record which File this
     * URL belongs to.
     */
    private static String sUploadedImageUrl;
    private static String sUploadedAudioUrl;
    private static File sUploadedImageFile;
    private static File sUploadedAudioFile;

    private String item;
    /**
     * The constructor always overwrites this default.
     */
    private String content = "hello";
    /**
     * Only values above zero are sent as "reply"; for -1 or 0 the key is left out.
     */
    private int replyFloor = -1;
    private String url;
    private File localImagePath;
    private File localAudioPath;
    private String product;
    private InfolineElement articleData;

    private Dialog dialog;
    private ResultCallback callback;
    private long audioLength;

    /**
     * 构造方法
     *
     * @param localImagePath
     * @param localAudioPath
     * @param length
     * @param content
     * @param urlStr
     * @param item
     * @param product
     * @param replyFloor
     * @param articleData
     * @param callback
     */
    public SwReplyTask(File localImagePath, File localAudioPath, long length, String content, String urlStr, String item,
            String product, int replyFloor, InfolineElement articleData, ResultCallback callback) {
        this.item = item;
        this.content = content;
        this.replyFloor = replyFloor;
        this.localImagePath = localImagePath;
        this.localAudioPath = localAudioPath;
        this.audioLength = length;
        this.product = product;
        this.url = new YDUrl.Builder(urlStr).build().toUrlString(true);
        this.articleData = articleData;
        this.callback = callback;
    }

    /**
     * Clears the cached URLs but keeps sUploadedImageFile and sUploadedAudioFile, so with a null
     * URL the next task's isUploaded checks fail and it uploads again.
     */
    private void clean() {
        sUploadedImageUrl = null;
        sUploadedAudioUrl = null;
        localAudioPath = null;
        localImagePath = null;
    }

    /**
     * 判断图片是否已经上传 如果只发送音频 不检查
     * 
     * @return 是否上传了图片
     */
    private boolean isImageUploaded() {
        // With no image this returns true, so no upload happens. Otherwise it matches by reference
        // (==), so a different File instance for the same path counts as not uploaded.
        boolean uploadState = true;
        if (this.localImagePath != null) {
            uploadState = sUploadedImageFile == this.localImagePath
                    && !TextUtils.isEmpty(sUploadedImageUrl);
        }
        // The URL of some other file, or any URL when there is no image, is dropped so
        // buildContent cannot embed it.
        if (!uploadState || this.localImagePath == null) {
            sUploadedImageUrl = null;
        }
        return uploadState;
    }

    /**
     * Same rule as isImageUploaded, applied to the audio file and its cached URL.
     */
    private boolean isAudioUploaded() {
        boolean uploadState = true;
        if (this.localAudioPath != null) {
            uploadState = sUploadedAudioFile == this.localAudioPath
                    && !TextUtils.isEmpty(sUploadedAudioUrl);
        }
        if (!uploadState || this.localAudioPath == null) {
            sUploadedAudioUrl = null;
        }
        return uploadState;
    }

    @Override
    public final String doInBackground(Void... params) {
        // An image failure returns null before the audio step, so audio is uploaded only after the
        // image step has passed.
        if (!isImageUploaded()) {
            try {
                // 上传图片
                String uploadedimageUrl = UploadUtils.uploadImage(NetWorkManager
                        .getInstance().getOkHttpClient(), localImagePath, null);
                if (TextUtils.isEmpty(uploadedimageUrl)) {
                    return null;
                }
                // URL and file are stored as a pair only after a non-empty URL comes back, so a
                // failed upload never leaves a file paired with a URL.
                sUploadedImageUrl = uploadedimageUrl;
                sUploadedImageFile = localImagePath;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        // By this point isAudioUploaded has nulled any URL belonging to another file, so
        // buildContent cannot pick up stale audio.
        if (!isAudioUploaded()) {
            try {
                String uploadAudioUrl = UploadUtils.uploadAudio(
                        DictApplication.getInstance(),
                        NetWorkManager.getInstance().getOkHttpClient(),
                        localAudioPath, null);
                if (TextUtils.isEmpty(uploadAudioUrl)) {
                    return null;
                }
                sUploadedAudioUrl = uploadAudioUrl;
                sUploadedAudioFile = localAudioPath;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        String ret = null;
        // 上传正文
        try {
            // buildContent reads the static URLs, so it must run after both isUploaded checks,
            // which clear URLs that don't belong to this task's files.
            HashMap<String, String> finalContent = buildContent();
            finalContent.put("product", product);
            finalContent.put("item", item);
            if (replyFloor > 0) {
                finalContent.put("reply", String.valueOf(replyFloor));
            }
            // If this throws, ret stays null and onPostExecute reports onFail(null).
            ret = UploadUtils.uploadContent(NetWorkManager.getInstance()
                    .getOkHttpClient(), url, finalContent, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private HashMap<String, String> buildContent() {
        StringBuilder builder = new StringBuilder();
        HashMap<String, String> result = new HashMap<String, String>();
        // general text protion
        builder.append(TextUtils.htmlEncode(content).replace("\n", "<br/>"));
        if (!TextUtils.isEmpty(sUploadedImageUrl)) {
            builder.append("<br/>");
            builder.append("<img src=\"").append(sUploadedImageUrl)
                    .append("\"/>");
        }
        if (!TextUtils.isEmpty(sUploadedAudioUrl)) {
            builder.append("<br/>");
            builder.append("<audio src=\"").append(sUploadedAudioUrl)
                    .append("\"");
            // The length is written as given; for example, 3500 yields data-length="3500".
            builder.append(" data-length=\"").append(audioLength);
            builder.append("\"/>");
        }
        result.put("content", builder.toString());
        return result;
    }

    @Override
    public final void onPostExecute(String result) {
        // Runs before any callback and for every result, so a failed post also forces a re-upload
        // next time.
        clean();
        if (result != null) {
            Gson gson = new Gson();
            JsonObject retJsonObject = null;
            try {
                // Malformed JSON leaves retJsonObject null, which falls through to onFail(null).
                retJsonObject = gson.fromJson(result, JsonObject.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            if (retJsonObject != null) {
                // With -1 as the fallback, a missing "code" goes to the failure branch; only 0
                // counts as success.
                final int retCode = JsonUtils.optInt(retJsonObject, "code", -1);
                if (retCode == 0) {
                    // The callback gets the raw response string and the text the user wrote, not
                    // the built HTML.
                    callback.onSuccess(result, content);

                } else {
                    final String message = JsonUtils.optString(retJsonObject,
                            "msg", "");
                    callback.onFail(message);
                }
                return;
            }
        }
        callback.onFail(null);
    }

    @Override
    public final void onCancelled() {
        super.onCancelled();
        callback.onCancel();
    }
}

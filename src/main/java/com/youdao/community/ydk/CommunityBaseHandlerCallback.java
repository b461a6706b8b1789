/*
 * Base handler for JS-bridge requests from community pages: it answers requests for product and
 * user info, recording, image preview and download, toasts, remote logs and async ajax. Ajax GET
 * and POST merge the common info map with the page's data, send the request through the shared
 * OkHttp client, and reply to the originating Message through YDKManager with either an ok object
 * carrying the body text or a numeric error code. Every request is tagged with a sequence number
 * stored in mRequestTags, so cancelRequests or onDestroy can cancel the pending ones. The attached
 * Activity or Fragment is held weakly and resolved to an Activity only when UI is needed.
 */
package com.youdao.community.ydk;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.youdao.community.context.CommonInfo;
import com.youdao.community.context.CommunityContext;
import com.youdao.community.tools.AudioRecordManager;
import com.youdao.community.tools.Stats;
import com.youdao.community.tools.UrlUtils;
import com.youdao.jssdk.HandlerCallback;
import com.youdao.jssdk.YDKManager;
import com.youdao.jssdk.common.util.JsonUtils;
import com.youdao.jssdk.common.util.YDKUtils;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.model.AjaxInfo;
import com.youdao.jssdk.model.ImageInfo;
import com.youdao.jssdk.model.ProductInfo;
import com.youdao.jssdk.model.UserInfo;
import com.youdao.ysdk.network.FetchImage;
import com.youdao.ysdk.network.FetchImageImpl;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区协议实现回调基类
 */

abstract class CommunityBaseHandlerCallback implements HandlerCallback {
    private static final String TAG = "Community";
    /**
     * Static, so tags stay unique across all instances that share the one OkHttp client.
     */
    private static AtomicInteger sSequence = new AtomicInteger();

    /**
     * Tags are added per request and never removed on completion; only cancelRequests clears them.
     */
    private LinkedList<Integer> mRequestTags = new LinkedList<>();
    private FetchImage mFetchImage;
    /**
     * May hold an Activity or either kind of Fragment; getActivity resolves it.
     */
    private WeakReference<?> mAttach;
    private YDKManager mYdkManager;

    public CommunityBaseHandlerCallback(Object attach, YDKManager ydkManager) {
        mFetchImage = new FetchImageImpl(CommunityContext.getInstance().getOKHttpDownloader());
        this.mAttach = new WeakReference<>(attach);
        this.mYdkManager = ydkManager;
    }

    /**
     * Common fields are filled only when CommonInfo exists; lastVersion is always false and the
     * download URL is always empty.
     */
    @Override
    public ProductInfo getProductInfo() {
        ProductInfo result = new ProductInfo();
        result.setDebug(CommunityContext.getInstance().isDebug());
        result.setVersion(CommunityContext.getInstance().getVersionName());
        CommonInfo info = CommunityContext.getInstance().getCommonInfo();
        if (info != null) {
            result.setVendor(info.getVendor());
            result.setScreen(info.getScreen());
            result.setAbtest(info.getAbtest());
            result.setMid(info.getMid());
            result.setModel(info.getModel());
            result.setKeyfrom(info.getKeyfrom());
            result.setImei(info.getIMEI());
            result.setProductName(info.getProductName());
        }
        result.setLastVersion(false);
        result.setDownloadUrl("");
        return result;
    }

    /**
     * Returns true if starting did not throw; the page later learns the file path through
     * onVoiceRecordEnd.
     */
    @Override
    public boolean startRecord() {
        boolean result;
        try {
            AudioRecordManager.getInstance().start(new AudioRecordManager.RecorderListener() {
                @Override
                public void onRecordFinish(String filePath) {
                    mYdkManager.onVoiceRecordEnd(filePath);
                }
            });
            result = true;
        } catch (Exception e) {
            Log.e(TAG, "startRecord", e);
            result = false;
        }
        return result;
    }

    /**
     * Always reports true; a failure to stop is only logged.
     */
    @Override
    public boolean stopRecord() {
        try {
            AudioRecordManager.getInstance().stop();
        } catch (Exception e) {
            Log.e(TAG, "stopRecord", e);
        }

        return true;
    }

    /**
     * Skips silently when current or urls is missing or no activity is reachable, yet still
     * returns true.
     */
    @Override
    public boolean previewImage(ImageInfo imageInfo) {
        if (imageInfo.getCurrent() != null
                && imageInfo.getUrls() != null) {
            Activity activity = getActivity();
            if (activity != null) {
                CommunityContext.getInstance().previewImage(activity, imageInfo);
            }
        }
        return true;
    }

    /**
     * The message is passed as the fetch's data and cast back in both callbacks, so each reply
     * reaches the request that asked; a null URL or message gets no reply at all.
     */
    @Override
    public void downloadImage(Message message, String imgUrl, int isShowProgressTips) {
        if (imgUrl != null && message != null) {
            mFetchImage.fetchImage(imgUrl, message, new FetchImage.Callback() {
                @Override
                public void onSuccess(String localPath, Object data) {
                    JsonObject resp = JsonUtils.makeOkJsonObject();
                    resp.addProperty("localId", YDKUtils.getLocalIdByPath(localPath));
                    mYdkManager.response((Message) data, resp);
                }

                @Override
                public void onError(Exception e, Object data) {
                    JsonObject resp = JsonUtils.makeErrorJsonObject();
                    mYdkManager.response((Message) data, resp);
                }
            });
        }
    }

    /**
     * Sex and education are copied only when non-null, so otherwise the result keeps its own
     * defaults.
     */
    @Override
    public UserInfo getUserInfo() {
        UserInfo result = new UserInfo();
        com.youdao.community.context.UserInfo info = CommunityContext.getInstance().getUserInfo();
        result.setLogin(info.isLogin());
        result.setUserName(info.getNickName());
        result.setUserAvatar(info.getUserImageUrl());
        result.setUserId(info.getUserId());
        result.setBirthday(info.getBirthday());
        result.setIntro(info.getIntroduction());
        result.setProfession(info.getProfession());
        result.setSchool(info.getSchool());
        Integer sex = info.getSex();
        if (sex != null) {
            result.setSex(sex);
        }
        Integer education = info.getEducation();
        if (education != null) {
            result.setEducation(education);
        }
        result.setType(info.getLoginType());
        return result;
    }

    /**
     * Only async requests are handled; the type is matched case-insensitively, and any other type
     * gets no reply.
     */
    @Override
    public void handleAjaxRequest(Message message, AjaxInfo ajaxInfo) {
        if (ajaxInfo != null && ajaxInfo.isAsync()) {
            if ("GET".equalsIgnoreCase(ajaxInfo.getType())) {
                handleAjaxGet(message, ajaxInfo.getUrl(), ajaxInfo.getData());
            } else if ("POST".equalsIgnoreCase(ajaxInfo.getType())) {
                handleAjaxPost(message, ajaxInfo.getUrl(), ajaxInfo.getData());
            }
        }
    }

    @Override
    public boolean toast(String msg, String position, int duration) {
        Activity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, msg, duration).show();
        }
        return true;
    }

    /**
     * Invalid JSON leaves jsonObject null, and Stats.rlog still receives that null; source is
     * added only when it is non-empty.
     */
    @Override
    public boolean rLog(String content) {
        if (content != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(content);
                CommunityContext context = CommunityContext.getInstance();
                String source = context.getSource();
                if (!TextUtils.isEmpty(source)) {
                    try {
                        jsonObject.put("source", source);
                    } catch (JSONException e) {
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Stats.rlog(jsonObject);
        }
        return true;
    }

    public void onDestroy() {
        cancelRequests();
    }

    /**
     * Cancels by tag on the shared client, then forgets every tag whether or not its call was
     * still running.
     */
    public void cancelRequests() {
        for (int tag : mRequestTags) {
            CommunityContext.getInstance().getOkHttpClient().cancel(tag);
        }
        mRequestTags.clear();
    }

    /**
     * Page data is added after the common info, so it wins on duplicate keys: common {keyfrom:"a"}
     * with data {keyfrom:"b", q:"x"} gives {keyfrom:"b", q:"x"}.
     */
    private Map<String, String> buildAjaxParam(JsonObject data) {
        Map<String, String> commonInfo = CommunityContext.getInstance().getCommonInfoMap();
        Map<String, String> ajaxParam = null;
        if (data != null) {
            ajaxParam = mYdkManager.gson().fromJson(data, new TypeToken<Map<String, String>>() {
            }.getType());
        }
        Map<String, String> params = new HashMap<>();
        if (commonInfo != null) {
            params.putAll(commonInfo);
        }
        if (ajaxParam != null) {
            params.putAll(ajaxParam);
        }
        return params;
    }

    /**
     * The merged parameters go into the query string through UrlUtils.getUrl.
     */
    private void handleAjaxGet(final Message message, String url, JsonObject data) {
        Map<String, String> params = buildAjaxParam(data);
        url = UrlUtils.getUrl(url, params);
        Request.Builder builder = new Request.Builder().url(url);
        handleResponse(message, builder);
    }

    /**
     * Sends the merged parameters as a form body; entries with a null key or value are left out.
     */
    private void handleAjaxPost(final Message message, String url, JsonObject data) {
        Request.Builder builder = new Request.Builder().url(url);
        FormEncodingBuilder requestBody = new FormEncodingBuilder();
        Map<String, String> params = buildAjaxParam(data);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                requestBody.add(entry.getKey(), entry.getValue());
            }
        }
        builder.post(requestBody.build());
        handleResponse(message, builder);
    }

    private static int generateSequence() {
        return sSequence.getAndIncrement();
    }

    /**
     * The tag is recorded before enqueueing so that cancelRequests can reach a call still in
     * flight; the callbacks run on OkHttp's worker thread.
     */
    private void handleResponse(final Message message, Request.Builder builder) {
        int tag = generateSequence();
        mRequestTags.add(tag);
        builder.tag(tag);
        CommunityContext.getInstance().getOkHttpClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handleError(message, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    JsonObject rep = JsonUtils.makeOkJsonObject();
                    // The body is passed to the page as a raw string under "data", not parsed.
                    rep.addProperty("data", response.body().string());
                    mYdkManager.response(message, rep);
                } else {
                    handleError(message, response);
                    // The error reply is sent first, then the body is closed to release the
                    // connection.
                    response.body().close();
                }
            }
        });
    }

    /**
     * 401 and 403 map to 43006 and every other unsuccessful status to 43004; errMsg carries the
     * response's string form.
     */
    private void handleError(Message message, Response response) {
        int code = response.code();
        if (code == 401 || code == 403) {
            JsonObject rep = new JsonObject();
            rep.addProperty("code", 43006);
            rep.addProperty("errMsg", "Unexpected code " + response);
            mYdkManager.response(message, rep);
        } else {
            JsonObject rep = new JsonObject();
            rep.addProperty("code", 43004);
            rep.addProperty("errMsg", "Unexpected code " + response);
            mYdkManager.response(message, rep);
        }
    }

    /**
     * Unknown host maps to 43007, socket or connect timeouts to 43009, anything else to 43010; a
     * null message becomes the text "null".
     */
    private void handleError(Message message, IOException exception) {
        JsonObject resp = new JsonObject();
        if (exception instanceof UnknownHostException) {
            resp.addProperty("code", 43007);
            resp.addProperty("errMsg", "" + exception.getMessage());
        } else if (exception instanceof SocketTimeoutException || exception instanceof ConnectTimeoutException) {
            resp.addProperty("code", 43009);
            resp.addProperty("errMsg", "" + exception.getMessage());
        } else {
            resp.addProperty("code", 43010);
            resp.addProperty("errMsg", "" + exception.getMessage());
        }
        mYdkManager.response(message, resp);
    }

    /**
     * Checks the support Fragment first; returns null once the attachment is collected, when a
     * fragment has no activity, or for any other type.
     */
    @Nullable
    private Activity getActivity() {
        Activity activity = null;
        Object object = mAttach.get();
        if (object instanceof android.support.v4.app.Fragment) {
            activity = ((android.support.v4.app.Fragment) object).getActivity();
        } else if (object instanceof Activity) {
            activity = (Activity) object;
        } else if (object instanceof android.app.Fragment) {
            activity = ((android.app.Fragment) object).getActivity();
        }
        return activity;
    }
}

package com.youdao.dict.controller;

import android.os.Handler;
import android.os.Looper;

import com.youdao.dict.DictSetting;
import com.youdao.dict.common.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The signed-in user's favorites kept by the server at DictSetting.FAVORITE_URL. Every answer is
 * {"code":200,"data":...}; another code is a failure.
 */
public class FlowFavoriteController extends BaseFavoriteController {

    private static final OkHttpClient sClient = new OkHttpClient();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private interface Answer {
        void done(Object data, Exception e);
    }

    private void request(final String path, final String pid, final String url, final String lastId,
                         final Answer answer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object data = null;
                Exception error = null;
                try {
                    data = call(path, pid, url, lastId);
                } catch (Exception e) {
                    error = e;
                }
                final Object d = data;
                final Exception err = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        answer.done(d, err);
                    }
                });
            }
        }).start();
    }

    private static Object call(String path, String pid, String url, String lastId) throws Exception {
        HttpUrl.Builder address = HttpUrl.parse(DictSetting.FAVORITE_URL + path).newBuilder();
        FormBody.Builder form = new FormBody.Builder();
        if (pid != null) {
            form.add("pid", pid);
        }
        if (url != null) {
            form.add("url", url);
        }
        if (lastId != null) {
            address.addQueryParameter("lastId", lastId);
        }
        Request request = new Request.Builder().url(address.build()).post(form.build())
                .header("Cookie", User.getInstance().getCookieString()).build();
        Response response = sClient.newCall(request).execute();
        try {
            JSONObject json = new JSONObject(response.body().string());
            if (json.optInt("code") != 200) {
                throw new IOException("favorite " + path + " answered " + json.optInt("code"));
            }
            return json.opt("data");
        } finally {
            response.close();
        }
    }

    @Override
    public void checkIsFavorite(final FavoriteCallBack callBack, String pid, String url) {
        request("/check", pid, url, null, new Answer() {
            @Override
            public void done(Object data, Exception e) {
                callBack.isFavoriteCallBack(e == null && Boolean.TRUE.equals(data), e);
            }
        });
    }

    @Override
    public void addFavorite(final FavoriteCallBack callBack, String pid, String url) {
        request("/add", pid, url, null, new Answer() {
            @Override
            public void done(Object data, Exception e) {
                callBack.addFavoriteCallBack(e == null, e);
            }
        });
    }

    @Override
    public void deleteFavorite(final FavoriteCallBack callBack, String pid, String url) {
        request("/delete", pid, url, null, new Answer() {
            @Override
            public void done(Object data, Exception e) {
                callBack.deleteFavoriteCallBack(e == null, e);
            }
        });
    }

    /** data: {"list":[item, ...], "lastId":"..."} */
    @Override
    public void getFavoriteList(final FavoriteCallBack callBack, String lastId) {
        request("/list", null, null, lastId, new Answer() {
            @Override
            public void done(Object data, Exception e) {
                List<JSONObject> items = new ArrayList<JSONObject>();
                String next = null;
                if (data instanceof JSONObject) {
                    JSONArray list = ((JSONObject) data).optJSONArray("list");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        items.add(list.optJSONObject(i));
                    }
                    next = ((JSONObject) data).optString("lastId", null);
                }
                callBack.getFavoriteList(items, next, e);
            }
        });
    }
}

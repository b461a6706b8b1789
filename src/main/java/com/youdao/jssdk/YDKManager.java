package com.youdao.jssdk;

import android.content.Context;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.youdao.jssdk.common.util.JsonUtils;
import com.youdao.jssdk.common.util.YDKMsgUtils;
import com.youdao.jssdk.common.util.YDKUtils;
import com.youdao.jssdk.jsbridge.JsBridgeImpl;
import com.youdao.jssdk.jsbridge.JsBridgeInterface;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.jsbridge.handler.ResponseCallback;
import com.youdao.jssdk.model.AjaxInfo;
import com.youdao.jssdk.model.ImageInfo;
import com.youdao.jssdk.model.ShareInfo;

import java.lang.reflect.Method;

/**
 * Ties a WebView page to native code: the SDK's built-in methods go to the HandlerCallback, and each
 * method of the target marked with {@link JsBridgeInterface} adds the handler it returns under its
 * own name (which replaces a built-in of that name).
 */
public class YDKManager {
    protected Context mContext;
    protected HandlerCallback mHandlerCallback;
    private JsBridgeImpl mJsBridge;
    private final Gson mGson = new Gson();

    public YDKManager(Context context, Object target, WebView webView) {
        mContext = context;
        mJsBridge = new JsBridgeImpl(webView);
        addBuiltInHandlers();
        addTargetHandlers(target);
    }

    public Context getContext() {
        return mContext;
    }

    public Gson gson() {
        return mGson;
    }

    public void setHandlerCallback(HandlerCallback callback) {
        mHandlerCallback = callback;
    }

    public void setJsBridgeListener(JsBridgeImpl.Listener listener) {
        mJsBridge.setListener(listener);
    }

    public void addJsHandler(String name, BaseJsHandler handler) {
        handler.setYdkManager(this);
        mJsBridge.addHandler(name, handler);
    }

    public boolean contains(String name) {
        return mJsBridge.containsHandler(name);
    }

    public void response(Message message, JsonObject data) {
        mJsBridge.response(message, data);
    }

    public void callHandler(String handlerName, JsonObject data, ResponseCallback callback) {
        mJsBridge.callHandler(handlerName, data, callback);
    }

    /** A recording ended: the page gets the local id of its file. */
    public void onVoiceRecordEnd(String path) {
        JsonObject obj = JsonUtils.makeOkJsonObject();
        obj.addProperty("localId", YDKUtils.getLocalIdByPath(path));
        callHandler("onVoiceRecordEnd", obj, null);
    }

    public void onVoicePlayProgress(String localId, float currentTime, float duration) {
        JsonObject obj = JsonUtils.makeOkJsonObject();
        obj.addProperty("localId", localId);
        obj.addProperty("currentTime", currentTime);
        obj.addProperty("duration", duration);
        callHandler("onVoicePlayProgress", obj, null);
    }

    public void onVoicePlayEnd(String localId) {
        JsonObject obj = JsonUtils.makeOkJsonObject();
        obj.addProperty("localId", localId);
        callHandler("onVoicePlayEnd", obj, null);
    }

    public void onDestroy() {
        mJsBridge.destroy();
        mHandlerCallback = null;
    }

    private void addTargetHandlers(Object target) {
        if (target == null) {
            return;
        }
        for (Method method : target.getClass().getMethods()) {
            if (method.getAnnotation(JsBridgeInterface.class) == null
                    || method.getParameterTypes().length != 0
                    || !BaseJsHandler.class.isAssignableFrom(method.getReturnType())) {
                continue;
            }
            try {
                method.setAccessible(true);
                BaseJsHandler handler = (BaseJsHandler) method.invoke(target);
                if (handler != null) {
                    addJsHandler(method.getName(), handler);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** A built-in method: answered with an error while no HandlerCallback is set. */
    private abstract class CallbackHandler extends BaseJsHandler {
        @Override
        public void handle(Message message) {
            if (mHandlerCallback == null) {
                response(message, JsonUtils.makeErrorJsonObject());
                return;
            }
            handle(mHandlerCallback, message);
        }

        protected void answer(Message message, boolean ok) {
            response(message, ok ? JsonUtils.makeOkJsonObject() : JsonUtils.makeErrorJsonObject());
        }

        abstract void handle(HandlerCallback callback, Message message);
    }

    private void addBuiltInHandlers() {
        addJsHandler("config", new BaseJsHandler() {
            @Override
            public void handle(Message message) {
                response(message, JsonUtils.makeOkJsonObject());
            }
        });
        addJsHandler("getProductInfo", new CallbackHandler() {
            @Override
            void handle(HandlerCallback callback, Message message) {
                response(message, mGson.toJsonTree(callback.getProductInfo()).getAsJsonObject());
            }
        });
        addJsHandler("getUserInfo", new CallbackHandler() {
            @Override
            void handle(HandlerCallback callback, Message message) {
                response(message, mGson.toJsonTree(callback.getUserInfo()).getAsJsonObject());
            }
        });
        addJsHandler("login", new CallbackHandler() {
            @Override
            void handle(HandlerCallback callback, Message message) {
                callback.login(message);
            }
        });
        addJsHandler("share", new CallbackHandler() {
            @Override
            void handle(HandlerCallback callback, Message message) {
                callback.share(message, mGson.fromJson(message.data, ShareInfo.class));
            }
        });
        addJsHandler("chooseImage", new CallbackHandler() {
            @Override
            void handle(HandlerCallback callback, Message message) {
                callback.chooseImage(message);
            }
        });
        addJsHandler("previewImage", new CallbackHandler() {
            @Override
            void handle(HandlerCallback callback, Message message) {
                answer(message, callback.previewImage(mGson.fromJson(message.data, ImageInfo.class)));
            }
        });
        addJsHandler("uploadImage", new CallbackHandler() {
            @Override
            void handle(HandlerCallback callback, Message message) {
                callback.uploadImage(message, YDKMsgUtils.optString(message, "localId", null),
                        YDKMsgUtils.optInt(message, "isShowProgressTips", 0));
            }
        });
        addJsHandler("downloadImage", new CallbackHandler() {
            @Override
            void handle(HandlerCallback callback, Message message) {
                callback.downloadImage(message, YDKMsgUtils.optString(message, "serverId", null),
                        YDKMsgUtils.optInt(message, "isShowProgressTips", 0));
            }
        });
        addJsHandler("startRecord", new CallbackHandler() {
            @Override
            void handle(HandlerCallback callback, Message message) {
                answer(message, callback.startRecord());
            }
        });
        addJsHandler("stopRecord", new CallbackHandler() {
            @Override
            void handle(HandlerCallback callback, Message message) {
                answer(message, callback.stopRecord());
            }
        });
        addJsHandler("playVoice", new CallbackHandler() {
            @Override
            void handle(HandlerCallback callback, Message message) {
                answer(message, callback.playVoice(message, YDKMsgUtils.optString(message, "localId", ""),
                        (float) YDKMsgUtils.optDouble(message, "currentTime", 0)));
            }
        });
        addJsHandler("pauseVoice", new CallbackHandler() {
            @Override
            void handle(HandlerCallback callback, Message message) {
                answer(message, callback.pauseVoice(message, YDKMsgUtils.optString(message, "localId", "")));
            }
        });
        addJsHandler("stopVoice", new CallbackHandler() {
            @Override
            void handle(HandlerCallback callback, Message message) {
                answer(message, callback.stopVoice(message, YDKMsgUtils.optString(message, "localId", "")));
            }
        });
        addJsHandler("toast", new CallbackHandler() {
            @Override
            void handle(HandlerCallback callback, Message message) {
                answer(message, callback.toast(YDKMsgUtils.optString(message, "msg", ""),
                        YDKMsgUtils.optString(message, "position", null),
                        YDKMsgUtils.optInt(message, "duration", 0)));
            }
        });
        addJsHandler("rlog", new CallbackHandler() {
            @Override
            void handle(HandlerCallback callback, Message message) {
                answer(message, callback.rLog(message.data.toString()));
            }
        });
        addJsHandler("ajax", new CallbackHandler() {
            @Override
            void handle(HandlerCallback callback, Message message) {
                callback.handleAjaxRequest(message, mGson.fromJson(message.data, AjaxInfo.class));
            }
        });
    }
}

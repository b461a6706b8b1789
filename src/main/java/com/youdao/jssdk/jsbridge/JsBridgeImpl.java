package com.youdao.jssdk.jsbridge;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.jsbridge.handler.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * The bridge between a WebView and native handlers. The page calls
 * window.ydkBridge.send(json) with {handlerName, callbackId, data} or, answering a native call,
 * {responseId, data}; native code reaches the page by calling window.ydk._handleMessageFromNative
 * with the same shape.
 */
public class JsBridgeImpl {
    public static final String JS_INTERFACE_NAME = "ydkBridge";
    public static final String JS_RECEIVER = "window.ydk && window.ydk._handleMessageFromNative";

    public static final int ERROR_NO_HANDLER = 1;
    public static final int ERROR_HANDLE_FAILED = 2;

    /** Follows each message the page sends. */
    public interface Listener {
        void callStart(Message message);

        void callFinish(Message message, Message error);

        void callError(Message message, int errorCode);

        void receive(Message receiveMessage);

        JsonObject responseReceivedMessage(Message receivedMessage);
    }

    private WebView mWebView;
    private final Gson mGson = new Gson();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BaseJsHandler> mHandlers = new HashMap<String, BaseJsHandler>();
    private final Map<String, ResponseCallback> mCallbacks = new HashMap<String, ResponseCallback>();
    private int mNextCallbackId;
    private Listener mListener;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public JsBridgeImpl(WebView webView) {
        mWebView = webView;
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(this, JS_INTERFACE_NAME);
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void addHandler(String name, BaseJsHandler handler) {
        mHandlers.put(name, handler);
    }

    public boolean containsHandler(String name) {
        return mHandlers.containsKey(name);
    }

    /** Called by the page, on the WebView's JS thread; the work goes on on the main thread. */
    @JavascriptInterface
    public void send(final String json) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                receive(json);
            }
        });
    }

    void receive(String json) {
        Message message;
        try {
            message = mGson.fromJson(json, Message.class);
        } catch (JsonParseException e) {
            return;
        }
        if (message == null) {
            return;
        }
        if (message.data == null) {
            message.data = new JsonObject();
        }
        if (message.responseId != null) {
            ResponseCallback callback;
            synchronized (mCallbacks) {
                callback = mCallbacks.remove(message.responseId);
            }
            if (callback != null) {
                callback.onCallback(mGson.toJsonTree(message).getAsJsonObject());
            }
            return;
        }
        if (mListener != null) {
            mListener.callStart(message);
        }
        BaseJsHandler handler = mHandlers.get(message.handlerName);
        if (handler == null) {
            if (mListener != null) {
                mListener.receive(message);
                JsonObject data = mListener.responseReceivedMessage(message);
                if (data != null) {
                    response(message, data);
                    mListener.callFinish(message, null);
                    return;
                }
                mListener.callError(message, ERROR_NO_HANDLER);
            }
            return;
        }
        try {
            handler.handle(message);
        } catch (RuntimeException e) {
            if (mListener != null) {
                mListener.callError(message, ERROR_HANDLE_FAILED);
            }
            return;
        }
        if (mListener != null) {
            mListener.callFinish(message, null);
        }
    }

    /** Answers a call of the page. */
    public void response(Message message, JsonObject data) {
        if (message == null || message.callbackId == null) {
            return;
        }
        Message resp = new Message();
        resp.responseId = message.callbackId;
        resp.data = data;
        dispatch(resp);
    }

    /** Calls a handler of the page; the callback, if any, gets its answer. */
    public void callHandler(String handlerName, JsonObject data, ResponseCallback callback) {
        Message message = new Message();
        message.handlerName = handlerName;
        message.data = data;
        if (callback != null) {
            synchronized (mCallbacks) {
                message.callbackId = "native_cb_" + (++mNextCallbackId);
                mCallbacks.put(message.callbackId, callback);
            }
        }
        dispatch(message);
    }

    private void dispatch(Message message) {
        final WebView webView = mWebView;
        if (webView == null) {
            return;
        }
        final String script = "javascript:" + JS_RECEIVER + "(" + mGson.toJson(message) + ");";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.loadUrl(script);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(script);
                }
            });
        }
    }

    public void destroy() {
        if (mWebView != null) {
            mWebView.removeJavascriptInterface(JS_INTERFACE_NAME);
        }
        mWebView = null;
        mHandlers.clear();
        synchronized (mCallbacks) {
            mCallbacks.clear();
        }
        mListener = null;
    }
}

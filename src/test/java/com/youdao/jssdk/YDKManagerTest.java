package com.youdao.jssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.youdao.jssdk.common.util.JsonUtils;
import com.youdao.jssdk.common.util.YDKMsgUtils;
import com.youdao.jssdk.jsbridge.JsBridgeImpl;
import com.youdao.jssdk.jsbridge.JsBridgeInterface;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.jsbridge.handler.ResponseCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YDKManagerTest {

    static class Page {
        String searched;

        @JsBridgeInterface
        public BaseJsHandler searchWiki() {
            return new BaseJsHandler() {
                @Override
                public void handle(Message message) {
                    searched = YDKMsgUtils.optString(message, "word", null);
                    mYdkManager.response(message, JsonUtils.makeOkJsonObject());
                }
            };
        }
    }

    private static JsBridgeImpl bridgeOf(WebView webView) {
        return (JsBridgeImpl) shadowOf(webView).getJavascriptInterface(JsBridgeImpl.JS_INTERFACE_NAME);
    }

    @Test
    public void aCallOfThePageReachesItsHandlerAndIsAnswered() {
        Context context = RuntimeEnvironment.getApplication();
        WebView webView = new WebView(context);
        Page page = new Page();
        new YDKManager(context, page, webView);

        bridgeOf(webView).send("{\"handlerName\":\"searchWiki\",\"callbackId\":\"cb1\",\"data\":{\"word\":\"apple\"}}");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("apple", page.searched);
        String answer = shadowOf(webView).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:") && answer.contains("\"responseId\":\"cb1\""));
    }

    @Test
    public void thePageAnswerOfANativeCallReachesItsCallback() {
        Context context = RuntimeEnvironment.getApplication();
        WebView webView = new WebView(context);
        YDKManager manager = new YDKManager(context, null, webView);
        final JsonObject[] answer = new JsonObject[1];
        manager.callHandler("getShareData", JsonUtils.makeOkJsonObject(), new ResponseCallback() {
            @Override
            public void onCallback(JsonObject callbackJson) {
                answer[0] = callbackJson;
            }
        });
        String call = shadowOf(webView).getLastLoadedUrl();
        assertTrue(call, call.contains("\"callbackId\":\"native_cb_1\""));

        bridgeOf(webView).send("{\"responseId\":\"native_cb_1\",\"data\":{\"title\":\"t\"}}");
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(answer[0]);
        assertEquals("t", answer[0].getAsJsonObject("data").get("title").getAsString());
    }
}

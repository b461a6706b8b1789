package com.youdao.baike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.youdao.dict.resourcemanager.core.ResourceManager;
import com.youdao.jssdk.jsbridge.JsBridgeImpl;
import com.youdao.mdict.webapp.WebFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The encyclopedia opens its local web app for a word; the page's messages reach the screen through
 * the bridge: a translation request opens the request screen with the word, and a wiki link leaves
 * the app only when it is http or https.
 */
@RunWith(RobolectricTestRunner.class)
public class BaikeActivityTest {

    private BaikeActivity screen;
    private JsBridgeImpl bridge;

    private Intent pageSends(String message) {
        bridge.send(message);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    private void open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WebFactory.startBaike(host, null, true, "apple", BaikeActivity.BaikeFrom.Dict_infoline_detail);
        screen = Robolectric.buildActivity(BaikeActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        WebView webView = ReflectionHelpers.callInstanceMethod(screen, "getWebView");
        assertEquals("file://" + ResourceManager.getInstance().getResourceDir() + "/baike/index.html",
                shadowOf(webView).getLastLoadedUrl());
        bridge = (JsBridgeImpl) shadowOf(webView).getJavascriptInterface(JsBridgeImpl.JS_INTERFACE_NAME);
    }

    @Test
    public void aTranslationRequestOfThePageOpensTheRequestScreen() {
        open();
        Intent request = pageSends("{\"handlerName\":\"requestTranslation\",\"callbackId\":\"cb1\",\"data\":{\"word\":\"apple\"}}");
        assertEquals(BaBieTaActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("apple", request.getStringExtra("transReqEntry"));
    }

    @Test
    public void onlyWebLinksOfThePageOpenTheBrowser() {
        open();
        assertNull(pageSends("{\"handlerName\":\"openWikiUrlInBrowser\",\"callbackId\":\"cb1\",\"data\":{\"url\":\"javascript:alert(1)\"}}"));
        Intent browser = pageSends("{\"handlerName\":\"openWikiUrlInBrowser\",\"callbackId\":\"cb2\",\"data\":{\"url\":\"http://127.0.0.1/wiki/apple\"}}");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/wiki/apple", browser.getDataString());
    }
}

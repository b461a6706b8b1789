package com.youdao.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.youdao.community.R;
import com.youdao.community.context.CommunityContext;
import com.youdao.dict.common.User;
import com.youdao.jssdk.jsbridge.JsBridgeImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A community page opens in the community screen and its messages reach the screen through the
 * bridge: the title is set, a post opens the post editor on the page's channel, and close closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityActivityTest {

    private static final String PAGE = "http://127.0.0.1/bbs/channel/3";

    @Test
    public void thePageSetsTheTitleOpensThePostEditorAndCloses() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommunityContext.getInstance().startCommunity(host, "test", PAGE, null);
        CommunityActivity screen = Robolectric.buildActivity(CommunityActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        WebView webView = (WebView) screen.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        JsBridgeImpl bridge = (JsBridgeImpl) shadowOf(webView).getJavascriptInterface(JsBridgeImpl.JS_INTERFACE_NAME);

        bridge.send("{\"handlerName\":\"setTitle\",\"callbackId\":\"cb1\",\"data\":{\"title\":\"Words\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Words", screen.getTitle().toString());

        bridge.send("{\"handlerName\":\"postEditor\",\"callbackId\":\"cb2\",\"data\":{\"url\":\"" + PAGE + "/post\",\"channel\":\"3\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent post = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommunityPostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("3", post.getStringExtra(CommunityPostActivity.Params.channel));
        assertEquals(PAGE + "/post", post.getStringExtra(CommunityPostActivity.Params.url));
        String answer = shadowOf(webView).getLastLoadedUrl();
        assertTrue(answer, answer.contains("\"responseId\":\"cb2\""));

        bridge.send("{\"handlerName\":\"close\",\"callbackId\":\"cb3\",\"data\":{}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    /** A signed-in user's https community page gets both sign-in cookies of the account. */
    @Test
    public void anHttpsPageGetsTheSignInCookies() {
        // an account signed in on an earlier run
        User.getInstance().setValue("tester", "tester@163.com", "p", "s", "l", "urstoken", null);
        try {
            String page = "https://m.service.example/bbs/channel/3";
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            CommunityContext.getInstance().startCommunity(host, "test", page, null);
            Robolectric.buildActivity(CommunityActivity.class, shadowOf(host).getNextStartedActivity()).setup();
            String cookies = String.valueOf(CookieManager.getInstance().getCookie(page));
            assertTrue(cookies, cookies.contains("DICT_SESS=s") && cookies.contains("DICT_LOGIN=l"));
        } finally {
            User.getInstance().logout(RuntimeEnvironment.getApplication());
        }
    }
}

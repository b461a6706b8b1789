package com.youdao.dict.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** After a page fails to load, the next page the user goes to is shown. */
@RunWith(RobolectricTestRunner.class)
public class YDWebActivityTest {

    @Test
    public void thePageAfterAFailedOneIsShown() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YDWebActivity.class);
        intent.putExtra("url", "http://127.0.0.1/first");
        YDWebActivity activity = Robolectric.buildActivity(YDWebActivity.class, intent).setup().get();
        WebView webView = activity.getWebView();
        WebViewClient client = shadowOf(webView).getWebViewClient();

        client.onPageStarted(webView, "http://127.0.0.1/first", null);
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", "http://127.0.0.1/first");
        client.onPageFinished(webView, "http://127.0.0.1/first");
        assertEquals(View.INVISIBLE, webView.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        client.onPageStarted(webView, "http://127.0.0.1/second", null);
        client.onPageFinished(webView, "http://127.0.0.1/second");
        assertEquals(View.VISIBLE, webView.getVisibility());
    }
}

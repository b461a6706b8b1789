package com.youdao.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YouDaoBrowserTest {

    @Test
    public void withNoLandingViewClassTheDefaultViewOpensTheUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YouDaoBrowser.class);
        intent.putExtra(YouDaoBrowser.DESTINATION_URL_KEY, "http://127.0.0.1/landing");
        YouDaoBrowser browser = Robolectric.buildActivity(YouDaoBrowser.class, intent).setup().get();

        WebView webView = (WebView) browser.mYouDaoBrowserView.getChildAt(0);
        assertEquals("http://127.0.0.1/landing", shadowOf(webView).getLastLoadedUrl());
    }
}

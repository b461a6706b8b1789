package com.youdao.mdict.webapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Text given to professional translation reaches the server whole in the page URL. */
@RunWith(RobolectricTestRunner.class)
public class WebFactoryTest {

    @Test
    public void textWithAmpersandAndHashIsSentWhole() {
        Application app = RuntimeEnvironment.getApplication();
        WebFactory.startProTranslate(app, "cidiantab", "AUTO", "rock & roll #1");

        Intent started = shadowOf(app).getNextStartedActivity();
        WebFactory.Options options = (WebFactory.Options) started.getSerializableExtra("option_bundle");
        assertEquals("rock & roll #1", Uri.parse(options.url).getQueryParameter("text"));
    }
}

package com.youdao.dict.activity;

import static com.youdao.dict.TestLoops.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.LayoutInflater;

import com.sun.net.httpserver.HttpServer;
import com.youdao.dict.R;
import com.youdao.dict.TestLoops;
import com.youdao.dict.model.ClubInfo;
import com.youdao.dict.widget.HomeMeteorView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The recommended app's screen, opened from its home card, downloads the app and hands it to the installer. */
@RunWith(RobolectricTestRunner.class)
public class AppDetailActivityTest {

    @Test
    public void downloadedApkIsHandedToTheInstallerAsAReadableContentUri() throws Exception {
        final byte[] apk = "the apk".getBytes(StandardCharsets.UTF_8);
        HttpServer server = TestLoops.serve("/app.apk", exchange -> TestLoops.answer(exchange, 200, apk));
        try {
            final Application app = RuntimeEnvironment.getApplication();
            ClubInfo info = new ClubInfo(new JSONObject().put("appName", "Notes").put("summary", "Take notes")
                    .put("packageName", "com.example.notes").put("versionName", "1.0")
                    .put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk"));
            HomeMeteorView card = (HomeMeteorView) LayoutInflater.from(app).inflate(R.layout.main_meteor_view, null);
            card.setPageType("index_app");
            card.setData(info);
            card.performClick();

            Activity screen = Robolectric.buildActivity(AppDetailActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            screen.findViewById(R.id.tv_download).performClick();
            final Intent[] installer = new Intent[1];
            idleUntil(() -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null);

            assertNotNull(installer[0]);
            assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
            assertEquals("content", installer[0].getData().getScheme());
            assertTrue((installer[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // left open: closing a provider's stream needs java.io opened to Robolectric on this JDK
            InputStream in = app.getContentResolver().openInputStream(installer[0].getData());
            assertArrayEquals(apk, in.readAllBytes());
        } finally {
            server.stop(0);
        }
    }
}

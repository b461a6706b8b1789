package com.youdao.dict.updator;

import static com.youdao.dict.TestLoops.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/** The software update check asks a server on 127.0.0.1 (its address setting) and offers a newer version, says there is none, or says the check failed. */
@RunWith(RobolectricTestRunner.class)
public class SoftwareUpdaterTest {

    private String asked;

    private void check(final String answer) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                asked = exchange.getRequestMethod() + " " + exchange.getRequestURI();
                byte[] body = answer.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        SoftwareUpdater updater = null;
        try {
            DictSetting.CHECK_SOFTWARE_UPDATE_FORMAT = "http://127.0.0.1:" + server.getAddress().getPort() + "/update?";
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            updater = new SoftwareUpdater(RuntimeEnvironment.getApplication());
            // the check is dropped until the updater's thread has its handler
            java.lang.reflect.Field field = SoftwareUpdater.class.getDeclaredField("updator");
            field.setAccessible(true);
            SyncUpdator thread = (SyncUpdator) field.get(updater);
            for (int i = 0; i < 200 && thread.handler == null; i++) {
                Thread.sleep(10);
            }
            updater.tryToUpdate(activity, true);
            idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null || ShadowToast.getLatestToast() != null);
        } finally {
            if (updater != null) {
                updater.interrupt();
            }
            server.stop(0);
        }
        assertNotNull(asked);
        assertTrue(asked, asked.startsWith("POST /update?") && asked.endsWith("&opType=user"));
    }

    @Test
    public void aNewerVersionIsOffered() throws Exception {
        check("<dictversion><android><latestversion>99.0</latestversion>"
                + "<downloadurl>http://127.0.0.1/dict.apk</downloadurl></android></dictversion>");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(String.format(RuntimeEnvironment.getApplication().getString(R.string.dict_new_version_format), "99.0"),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void noVersionMeansNoUpdate() throws Exception {
        check("<dictversion><android></android></dictversion>");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dict_update_sucess_tip),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBrokenAnswerSaysTheCheckFailed() throws Exception {
        check("<dictversion><android><latestversion>99.0</lat");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dict_update_fail_tip),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadAskedBeforeTheThreadHasItsHandlerIsDropped() {
        // the thread is not started, so it has no handler yet
        new SyncUpdator(RuntimeEnvironment.getApplication()).downloadFile("http://127.0.0.1/dict.apk", "dict.apk", null);
    }

    @Test
    public void aNewerTwoDigitVersionIsNotTakenAsIgnored() throws Exception {
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("ignored_ver", "9.0").commit();
        SoftwareUpdater updater = new SoftwareUpdater(RuntimeEnvironment.getApplication());
        try {
            assertTrue(updater.isVerionIgnored("9.0"));
            assertFalse(updater.isVerionIgnored("10.0"));
        } finally {
            updater.interrupt();
        }
    }
}

package com.qihoo.appstore.updatelib;

import static com.youdao.dict.TestLoops.idleUntil;
import static com.youdao.dict.TestLoops.serve;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The update library's download of an apk from a server on 127.0.0.1 tells its listener of its progress on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest {

    @Test
    public void progressReachesTheListenerOnTheMainThread() throws Exception {
        HttpServer server = serve("/", exchange -> {
            byte[] apk = new byte[20000];
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        final List<Boolean> onMain = new ArrayList<Boolean>();
        final boolean[] finished = {false};
        try {
            Context context = RuntimeEnvironment.getApplication();
            UpdateDownload.startDownload(context, "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk",
                    new File(context.getCacheDir(), "app.apk").getPath(), new UpdateDownload.DownloadListener() {
                        @Override
                        public void onProgressChanged(int percent) {
                            onMain.add(Looper.myLooper() == Looper.getMainLooper());
                        }

                        @Override
                        public void onProgressFinished(boolean success) {
                            finished[0] = success;
                        }

                        @Override
                        public void onProgressCancled() {
                        }
                    });
            idleUntil(() -> finished[0]);
        } finally {
            server.stop(0);
        }
        assertTrue(finished[0]);
        assertFalse(onMain.isEmpty());
        assertFalse(onMain.contains(false));
    }
}

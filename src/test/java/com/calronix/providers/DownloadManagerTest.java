package com.calronix.providers;

import static com.youdao.dict.TestLoops.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.calronix.providers.downloads.DownloadProvider;
import com.calronix.providers.downloads.DownloadService;
import com.youdao.dict.TestLoops;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The download provider fetches a file from a server on 127.0.0.1 into storage and reports it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private final List<String> events = new ArrayList<String>();

    @Test
    public void downloadsAFileAndReportsItFinished() throws Exception {
        HttpServer server = TestLoops.serve("/a.apk", exchange -> TestLoops.answer(exchange, 200, "the file"));
        try {
            Context context = RuntimeEnvironment.getApplication();
            DownloadStatusObserver observer = observeTokenDownloads(context);

            File dir = new File(context.getFilesDir(), "downloads");
            Uri row = DownloadManager.getInstance(context).enqueue(new DownloadManager.Request(
                    Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/a.apk"))
                    .setDestinationPath(dir.getPath()).setTitle("a.apk").setDescription("token"));
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());

            Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
            long id = Long.parseLong(row.getLastPathSegment());
            int status = 0;
            for (int i = 0; i < 100 && status != DownloadManager.STATUS_SUCCESSFUL; i++) {
                Thread.sleep(50);
                Cursor cursor = DownloadManager.getInstance(context).query(new DownloadManager.Query().setFilterById(id));
                cursor.moveToFirst();
                status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                cursor.close();
            }
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(DownloadManager.STATUS_SUCCESSFUL, status);
            assertEquals("the file", new String(Files.readAllBytes(new File(dir, "a.apk").toPath()), "UTF-8"));
            assertTrue(events.toString(), events.contains("finish a.apk"));
            Intent done = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
            assertEquals("youdao.intent.action.DOWNLOAD_COMPLETE", done.getAction());
            assertEquals(id, done.getLongExtra("extra_download_id", -1));
            observer.unRegister();
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void reportsATrackedDownloadListedAfterAnUntrackedOne() throws Exception {
        HttpServer server = TestLoops.serve("/", exchange -> TestLoops.answer(exchange, 200, "the file"));
        try {
            Context context = RuntimeEnvironment.getApplication();
            DownloadStatusObserver observer = observeTokenDownloads(context);

            // the tracked download first; the newer, untracked one is listed before it
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            String dir = new File(context.getFilesDir(), "downloads").getPath();
            DownloadManager manager = DownloadManager.getInstance(context);
            manager.enqueue(new DownloadManager.Request(Uri.parse(base + "a.apk"))
                    .setDestinationPath(dir).setTitle("a.apk").setDescription("token"));
            manager.enqueue(new DownloadManager.Request(Uri.parse(base + "b.apk"))
                    .setDestinationPath(dir).setTitle("b.apk").setDescription("other"));
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);

            idleUntil(() -> events.contains("finish a.apk"));
            assertTrue(events.toString(), events.contains("finish a.apk"));
            observer.unRegister();
        } finally {
            server.stop(0);
        }
    }

    /** Sets up the download provider and registers an observer that puts the events of "token" downloads in events. */
    private DownloadStatusObserver observeTokenDownloads(Context context) {
        Robolectric.setupContentProvider(DownloadProvider.class, "com.youdao.dict.downloads");
        DownloadStatusObserver observer = new DownloadStatusObserver();
        observer.addDownloadListener("token", new DownloadStatusObserver.Downloadlistener() {
            public void onDownloadPause(String title, String token) { events.add("pause"); }
            public void onDownloadPending(String title, String token) { events.add("pending"); }
            public void onDownloadProgress(String title, long prog, long total, String token) { }
            public void onDownloadFinish(String title, String token) { events.add("finish " + title); }
            public void onDownloadFailed(String title, String token) { events.add("failed"); }
        });
        observer.register(context);
        return observer;
    }
}

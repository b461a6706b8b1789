package com.youdao.bisheng.web.download;

import static com.youdao.dict.TestLoops.answer;
import static com.youdao.dict.TestLoops.idleUntil;
import static com.youdao.dict.TestLoops.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;
import com.youdao.bisheng.reader.constant.ReaderConfig;
import com.youdao.bisheng.web.WebRequestManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/** The book store's download worker, as DownloadManager runs it: the queue's waiting book is fetched. */
@RunWith(RobolectricTestRunner.class)
public class DownloadThreadTest {

    private final String serverUrl = WebRequestManager.SERVER_URL;
    private final List<Integer> told = new CopyOnWriteArrayList<Integer>();
    private final ConcurrentLinkedQueue<DownloadInfo> queue = new ConcurrentLinkedQueue<DownloadInfo>();
    private final DownloadThread worker = new DownloadThread(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            told.add(msg.what);
        }
    }, queue);
    private HttpServer server;

    @After
    public void tearDown() throws Exception {
        WebRequestManager.SERVER_URL = serverUrl;
        worker.interrupt();
        worker.join(5000);
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void aResumedBookAnsweredWholeIsNotAppendedToItsPart() throws Exception {
        // the server ignores the Range asked for and answers the whole book
        server = serve("/", exchange -> answer(exchange, 200, "the whole book"));
        WebRequestManager.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort();
        File part = new File(ReaderConfig.getBookDownloadDir(), "7.temp");
        part.getParentFile().mkdirs();
        Files.write(part.toPath(), "the wh".getBytes(StandardCharsets.UTF_8));
        DownloadInfo book = new DownloadInfo("7");
        book.setDownloadStatus(DownloadInfo.DownStatus.WAITING);
        queue.add(book);

        worker.start();
        idleUntil(() -> told.contains(DownloadManager.DOWNLOAD_FINISH_TOKEN));
        assertEquals("the whole book", new String(Files.readAllBytes(
                new File(ReaderConfig.getBookDownloadDir(), "7").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void interruptedBetweenPollsTellsNoNetworkError() throws Exception {
        worker.start();
        idleUntil(() -> worker.getState() == Thread.State.TIMED_WAITING);
        worker.interrupt();
        worker.join(5000);
        ShadowLooper.idleMainLooper();
        assertFalse(told.toString(), told.contains(DownloadManager.NET_WORK_ERROR_TOKEN));
    }
}

package com.youdao.mdict.tools;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.youdao.dict.TestLoops;
import com.youdao.ydvolley.RequestQueue;
import com.youdao.ydvolley.toolbox.Volley;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicLong;

/** An uploaded audio file's length asked of its server through a volley queue. */
@RunWith(RobolectricTestRunner.class)
public class UploadUtilsTest {

    @Test
    public void theAudioLengthComesFromTheServer() throws Exception {
        HttpServer server = TestLoops.serve("/a.mp3", exchange -> TestLoops.answer(exchange, 200,
                "{\"GetVideoInfo\":{\"VideoInfo\":{\"Duration\":1234}}}"));
        final RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
        final String link = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.mp3";
        final AtomicLong length = new AtomicLong(0);
        Thread caller = new Thread(() -> length.set(UploadUtils.fetchAudioLength(queue, link, "t")));
        try {
            caller.start();
            TestLoops.idleUntil(() -> !caller.isAlive());
            assertEquals(1234, length.get());
        } finally {
            queue.stop();
            server.stop(0);
        }
    }
}

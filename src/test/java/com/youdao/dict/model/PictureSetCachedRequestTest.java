package com.youdao.dict.model;

import static com.youdao.dict.TestLoops.answer;
import static com.youdao.dict.TestLoops.idleUntil;
import static com.youdao.dict.TestLoops.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The picture set of the daily image screen, fetched from its url and kept by url. */
@RunWith(RobolectricTestRunner.class)
public class PictureSetCachedRequestTest {

    /** Keeps what its request was answered. */
    private static class Answer implements PictureSetCachedRequest.PictureDataListener {
        volatile Items.PictureSetItem data;
        volatile String failure;

        @Override
        public void onDataReceived(Items.PictureSetItem data) {
            this.data = data;
        }

        @Override
        public void onFailed(String message) {
            failure = message;
        }
    }

    /** A screen opened while the last screen's picture set is still loading gets its own set, and so does the last. */
    @Test
    public void aSetAskedForDuringAnotherFetchIsAnswered() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        HttpServer slow = serve("/", exchange -> {
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            answer(exchange, 200, "{\"like\":1,\"dislike\":0,\"images\":[]}");
        });
        HttpServer fast = serve("/", exchange -> answer(exchange, 200, "{\"like\":2,\"dislike\":0,\"images\":[]}"));
        final Answer first = new Answer();
        final Answer second = new Answer();
        try {
            PictureSetCachedRequest.getInstance().requestPictureData(
                    "http://127.0.0.1:" + slow.getAddress().getPort() + "/set/1", first);
            PictureSetCachedRequest.getInstance().requestPictureData(
                    "http://127.0.0.1:" + fast.getAddress().getPort() + "/set/2", second);
            idleUntil(() -> second.data != null || second.failure != null);
            assertNotNull(second.data);
            assertEquals(2, second.data.like);
        } finally {
            release.countDown();
            idleUntil(() -> first.data != null || first.failure != null);
            slow.stop(0);
            fast.stop(0);
        }
        assertEquals(1, first.data.like);
    }
}

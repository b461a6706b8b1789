package com.youdao.ydliveplayer.activity;

import static com.youdao.dict.TestLoops.answer;
import static com.youdao.dict.TestLoops.idleUntil;
import static com.youdao.dict.TestLoops.proxyAllTo;
import static com.youdao.dict.TestLoops.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.youdao.ydliveplayer.R;
import com.youdao.ydliveplayer.manager.YDLiveManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ProxySelector;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A recorded lesson opens from the live server's answers; the code names the servers' hosts, and the JVM's proxy
 * setting sends the requests to a server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class YDLiveActivityTest {

    @Test
    public void heartbeatAnsweredByAnErrorPageLeavesTheLessonOpen() throws Exception {
        final AtomicInteger heartbeats = new AtomicInteger();
        HttpServer server = serve("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/validateAndEntry")) {
                answer(exchange, 200, "{\"value\":{\"title\":\"Lesson 1\",\"userNickName\":\"Ann\",\"chatRoomID\":\"room-1\"}}");
            } else if (path.endsWith("/heartbeat")) {
                heartbeats.incrementAndGet();
                answer(exchange, 200, "<html><body>Bad Gateway</body></html>");
            } else {
                answer(exchange, 200, "{}");
            }
        });
        ProxySelector system = ProxySelector.getDefault();
        proxyAllTo(server);
        try {
            YDLiveManager.startLiveRoom(RuntimeEnvironment.getApplication(), false, "course-1", "lesson-1");
            final YDLiveActivity screen = Robolectric.buildActivity(YDLiveActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            idleUntil(() -> heartbeats.get() > 0);
            // half a second more for the answer to reach the screen
            final int[] rounds = {0};
            idleUntil(() -> ++rounds[0] > 10);

            assertFalse(screen.isFinishing());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.content_frame).getVisibility());
        } finally {
            ProxySelector.setDefault(system);
            server.stop(0);
        }
    }
}

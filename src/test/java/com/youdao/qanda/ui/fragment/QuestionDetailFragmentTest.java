package com.youdao.qanda.ui.fragment;

import static com.youdao.dict.TestLoops.answer;
import static com.youdao.dict.TestLoops.idleUntil;
import static com.youdao.dict.TestLoops.proxyAllTo;
import static com.youdao.dict.TestLoops.serve;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;

import com.sun.net.httpserver.HttpServer;
import com.youdao.qanda.R;
import com.youdao.qanda.repository.QandaRepository;
import com.youdao.qanda.ui.activity.QuestionDetailActivity;
import com.youdao.qanda.ui.adapter.QuestionAndAnswersAdapter;
import com.youdao.qanda.widget.recyclerview.HeaderRecyclerViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ProxySelector;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A question shows its first page of answers; a pull-to-refresh that fails keeps them, and the
 * next page then follows them once. The code names the server's host; the JVM's proxy setting
 * sends the requests to a server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionDetailFragmentTest {

    private static String page(boolean hasMore, String... ids) {
        StringBuilder answers = new StringBuilder();
        for (String id : ids) {
            answers.append(answers.length() > 0 ? "," : "").append("{\"id\":\"").append(id)
                    .append("\",\"content\":\"").append(id).append("\",\"user\":{\"nickname\":\"u\"}}");
        }
        return "{\"data\":{\"id\":\"q1\",\"title\":\"t\",\"hasMore\":" + hasMore
                + ",\"user\":{\"nickname\":\"n\"},\"answers\":[" + answers + "]}}";
    }

    @Test
    public void failedRefreshThenNextPageShowsEachAnswerOnce() throws Exception {
        final AtomicInteger firstPages = new AtomicInteger();
        HttpServer server = serve("/wenda/json/post_v2", exchange -> {
            if (!exchange.getRequestURI().getQuery().contains("offset=0")) {
                answer(exchange, 200, page(false, "a3"));
            } else if (firstPages.incrementAndGet() == 2) {
                answer(exchange, 500, "");
            } else {
                answer(exchange, 200, page(true, "a1", "a2"));
            }
        });
        ProxySelector system = ProxySelector.getDefault();
        proxyAllTo(server);
        // the repository keeps its client for the process: made again, it goes through the proxy
        Field instance = QandaRepository.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        try {
            Activity from = Robolectric.setupActivity(Activity.class);
            QuestionDetailActivity.nav2(from, "q1", false);
            QuestionDetailActivity screen = Robolectric.buildActivity(QuestionDetailActivity.class,
                    shadowOf(from).getNextStartedActivity()).setup().get();
            QuestionDetailFragment detail = (QuestionDetailFragment)
                    screen.getSupportFragmentManager().findFragmentById(R.id.container);
            final QuestionAndAnswersAdapter answers =
                    (QuestionAndAnswersAdapter) detail.binding.recyclerView.getAdapter();
            idleUntil(() -> answers.getRealSize() == 2);

            // the user pulls to refresh, and this time the server fails
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(detail.binding.refreshLayout)).onRefresh();
            idleUntil(() -> ShadowToast.showedToast("获取数据失败，请稍后重试"));

            // then taps the footer's load more
            answers.onCreateViewHolder(detail.binding.recyclerView, HeaderRecyclerViewAdapter.TYPE_FOOTER)
                    .itemView.findViewById(R.id.load_more).performClick();
            idleUntil(() -> !answers.isFooterLoading());
            assertEquals(3, answers.getRealSize());
            assertEquals("a3", answers.getRealItem(2).getId());
        } finally {
            instance.set(null, null);
            ProxySelector.setDefault(system);
            server.stop(0);
        }
    }
}

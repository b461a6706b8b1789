package com.youdao.vocabulary.ui;

import static com.youdao.dict.TestLoops.answer;
import static com.youdao.dict.TestLoops.idleUntil;
import static com.youdao.dict.TestLoops.proxyAllTo;
import static com.youdao.dict.TestLoops.serve;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.youdao.dict.R;
import com.youdao.vocabulary.event.VocabFlagCountUpadateEvent;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ProxySelector;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A book's word list asks the vocabulary server once and shows its words; a change of the data asks
 * again. The code names the server's host; the JVM's proxy setting sends the requests to a server
 * on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class VocabularyListActivityTest {

    @Test
    public void oneLoadShowsTheWordsOnce() throws Exception {
        final AtomicInteger views = new AtomicInteger();
        HttpServer server = serve("/wordbook/vocab", exchange -> {
            if (exchange.getRequestURI().getQuery().contains("method=view")) {
                views.incrementAndGet();
            }
            answer(exchange, 200, "{\"code\":0,\"info\":{\"name\":\"u7_fruit\",\"title\":\"fruit\"},\"data\":["
                    + "{\"word\":\"apple\",\"definition\":\"n. 苹果\"},{\"word\":\"pear\",\"definition\":\"n. 梨\"}]}");
        });
        ProxySelector system = ProxySelector.getDefault();
        proxyAllTo(server);
        try {
            VocabularyListActivity.startVocabularyListActivityById(RuntimeEnvironment.getApplication(), "u7_fruit", "");
            VocabularyListActivity screen = Robolectric.buildActivity(VocabularyListActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            final RecyclerView list = (RecyclerView) screen.findViewById(R.id.vocabulary_list);
            final int[] rounds = {0};
            // the list is shown, then two more seconds give a reload loop time to ask again
            idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
            idleUntil(() -> views.get() > 1 || ++rounds[0] > 40);
            assertEquals(1, views.get());
            assertEquals(2, list.getAdapter().getItemCount());

            // a word marked on the other page changes the data: back on the list it is asked for once more
            ViewPager pager = (ViewPager) screen.findViewById(R.id.view_vocab_pager);
            pager.setCurrentItem(1, false);
            EventBus.getDefault().post(new VocabFlagCountUpadateEvent(1));
            pager.setCurrentItem(0, false);
            rounds[0] = 0;
            idleUntil(() -> views.get() > 2 || ++rounds[0] > 40);
            assertEquals(2, views.get());
        } finally {
            ProxySelector.setDefault(system);
            server.stop(0);
        }
    }
}

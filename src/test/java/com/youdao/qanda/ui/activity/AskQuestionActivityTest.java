package com.youdao.qanda.ui.activity;

import static com.youdao.dict.TestLoops.answer;
import static com.youdao.dict.TestLoops.idleUntil;
import static com.youdao.dict.TestLoops.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.youdao.dict.common.User;

import com.youdao.qanda.R;
import com.youdao.qanda.ui.fragment.AskFragment1;
import com.youdao.qanda.ui.fragment.AskFragment3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * The ask screen opens from the intent nav2 sends, binds its layout and shows the first ask step;
 * a written question with a chosen tag is posted to the Q&A server (here on 127.0.0.1, reached
 * through the HTTP proxy setting that the client reads).
 */
@RunWith(RobolectricTestRunner.class)
public class AskQuestionActivityTest {

    @Test
    public void opensFromNav2WithItsBoundViewsAndFirstStep() {
        Activity from = Robolectric.setupActivity(Activity.class);
        AskQuestionActivity.nav2(from);
        Intent sent = shadowOf(from).getNextStartedActivity();
        assertEquals(AskQuestionActivity.class.getName(), sent.getComponent().getClassName());

        AskQuestionActivity ask = Robolectric.buildActivity(AskQuestionActivity.class, sent).setup().get();
        assertNotNull(ask.binding);
        assertNotNull(ask.binding.next);
        assertNotNull(ask.binding.nextText);
        assertNotNull(ask.getToolbar());
        assertTrue(ask.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AskFragment1);
        ask.showNext();
        assertEquals(View.VISIBLE, ask.binding.nextText.getVisibility());
    }

    @Test
    public void aRecreatedAskScreenStaysOnItsStepWithTheQuestion() {
        Activity from = Robolectric.setupActivity(Activity.class);
        AskQuestionActivity.nav2(from);
        ActivityController<AskQuestionActivity> controller =
                Robolectric.buildActivity(AskQuestionActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        GoodQuestionActivity.QuestionStore.getInstance().setQuestion("How is the passive voice used");
        controller.get().showAskFragment3();
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof AskFragment3);
        assertEquals("How is the passive voice used", GoodQuestionActivity.QuestionStore.getInstance().getQuestion());
    }

    @Test
    public void theTagStepOffersNoTagsTheServerDidNotSend() throws Exception {
        HttpServer server = serve("/wenda/json/recomm_tags", exchange -> answer(exchange, 200, "{\"data\":[]}"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            Activity from = Robolectric.setupActivity(Activity.class);
            AskQuestionActivity.nav2(from);
            AskQuestionActivity ask = Robolectric.buildActivity(AskQuestionActivity.class,
                    shadowOf(from).getNextStartedActivity()).setup().get();
            ask.showAskFragment3();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, ((RecyclerView) ask.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }

    private String posted;

    private static View tagRow(RecyclerView tags, String tag) {
        for (int i = 0; i < tags.getChildCount(); i++) {
            View row = tags.getChildAt(i);
            if (tag.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void aChosenTagPostsTheWrittenQuestion() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/wenda/json/recomm_tags", exchange -> answer(exchange, 200, "{\"data\":[\"语法\"]}"));
        server.createContext("/wenda/action/ask", exchange -> {
            InputStream in = exchange.getRequestBody();
            byte[] body = new byte[4096];
            int n = 0;
            for (int r; (r = in.read(body, n, body.length - n)) > 0; ) {
                n += r;
            }
            posted = URLDecoder.decode(new String(body, 0, n, StandardCharsets.UTF_8), "UTF-8");
            answer(exchange, 200, "{\"error\":0,\"data\":{\"id\":\"q1\"}}");
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        User.getInstance().setValue("tester", "tester@163.com", "p", "s", "l", "urstoken", null);
        try {
            Activity from = Robolectric.setupActivity(Activity.class);
            AskQuestionActivity.nav2(from);
            final AskQuestionActivity ask = Robolectric.buildActivity(AskQuestionActivity.class,
                    shadowOf(from).getNextStartedActivity()).setup().get();
            GoodQuestionActivity.QuestionStore.getInstance().setQuestion("How is the passive voice used");
            ask.showAskFragment3();
            idleUntil(() -> ask.findViewById(R.id.recycler_view) != null
                    && tagRow((RecyclerView) ask.findViewById(R.id.recycler_view), "语法") != null);
            View choose = tagRow((RecyclerView) ask.findViewById(R.id.recycler_view), "语法").findViewById(R.id.checkbox);
            assertTrue(choose.performClick());
            assertTrue(((Checkable) choose).isChecked());

            assertTrue(ask.binding.next.performClick());
            idleUntil(ask::isFinishing);
            assertTrue(posted, posted.contains("title=How is the passive voice used?"));
            assertTrue(posted, posted.contains("userTags=语法"));
            assertEquals(ReviewQuestionActivity.class.getName(),
                    shadowOf(ask).getNextStartedActivity().getComponent().getClassName());
        } finally {
            User.getInstance().logout(RuntimeEnvironment.getApplication());
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }
}

package com.youdao.mdict.activities;

import static com.youdao.dict.TestLoops.answer;
import static com.youdao.dict.TestLoops.idleUntil;
import static com.youdao.dict.TestLoops.serve;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The list of the user's answers shows its retry view when the server answers no list. */
@RunWith(RobolectricTestRunner.class)
public class WendaAnswerActivityTest {

    private final String wendaUrl = DictSetting.WENDA_GET_URL;
    private HttpServer server;

    @After
    public void restore() {
        DictSetting.WENDA_GET_URL = wendaUrl;
        server.stop(0);
    }

    @Test
    public void anAnswerThatIsNoListShowsTheRetryView() throws Exception {
        server = serve("/wenda/", exchange -> answer(exchange, 200, "{\"error\":\"1\"}"));
        DictSetting.WENDA_GET_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/wenda";

        WendaAnswerActivity list = Robolectric.buildActivity(WendaAnswerActivity.class).setup().get();
        View error = list.findViewById(R.id.wenda_answer_network_error_view);
        idleUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, error.getVisibility());
    }
}

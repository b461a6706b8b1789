package com.youdao.dict.activity;

import static com.youdao.dict.TestLoops.answer;
import static com.youdao.dict.TestLoops.idleUntil;
import static com.youdao.dict.TestLoops.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The result page's global phonetic entry: the list of the word's voices, and their map. */
@RunWith(RobolectricTestRunner.class)
public class GlobalPhoneticTest {
    private final String queryFormat = DictSetting.DICT_QUERY_FORMAT;
    private final String mainUrl = DictSetting.INDEX_MAIN_URL;
    private HttpServer server;

    @After
    public void restore() {
        DictSetting.DICT_QUERY_FORMAT = queryFormat;
        DictSetting.INDEX_MAIN_URL = mainUrl;
        server.stop(0);
    }

    @Test
    public void resultPageEntryOpensTheVoicesAndTheirMap() throws Exception {
        server = serve("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String body = "{}";
            if (query.startsWith("q=world&")) {
                body = "{\"simple\":{\"word\":[{\"return-phrase\":\"world\",\"ukphone\":\"wɜːld\"}]},"
                        + "\"ec\":{\"word\":{\"return-phrase\":\"world\",\"trs\":[{\"pos\":\"n.\",\"tran\":\"世界\"}]}}}";
            } else if (query.startsWith("method=getInfo&word=world")) {
                body = "{\"attributes\":{\"total\":1,\"langNumber\":1,\"source\":\"forvo\",\"headword\":\"world\"},"
                        + "\"items\":[{\"headword\":\"world\",\"lang-zh\":\"英语\",\"lang\":\"en\",\"voices\":[{\"id\":1,"
                        + "\"sex\":\"m\",\"location\":\"51.5,-0.1\",\"voiceId\":\"v1\",\"votes\":2,\"country_zh\":\"英国\",\"country\":\"UK\"}]}]}";
            }
            answer(exchange, 200, body);
        });
        String local = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        DictSetting.DICT_QUERY_FORMAT = local + "jsonapi?q=";
        DictSetting.INDEX_MAIN_URL = local;

        Application app = RuntimeEnvironment.getApplication();
        DictQueryActivity.query(app, "world");
        DictQueryActivity result = Robolectric.buildActivity(DictQueryActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        View entry = result.findViewById(R.id.btn_global_phonetic);
        idleUntil(() -> entry.isShown());
        entry.performClick();

        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(GlobalPhoneticActivity.class.getName(), list.getComponent().getClassName());
        GlobalPhoneticActivity voices = Robolectric.buildActivity(GlobalPhoneticActivity.class, list).setup().get();
        View switchMode = voices.getSupportActionBar().getCustomView().findViewById(R.id.im_swich_mode);
        idleUntil(() -> voices.findViewById(R.id.phonetic_result).isShown() && switchMode.isShown());
        switchMode.performClick();

        Intent map = shadowOf(voices).getNextStartedActivity();
        assertEquals(GlobalMapModeActivity.class.getName(), map.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(GlobalMapModeActivity.class, map).setup().get().isFinishing());
    }
}

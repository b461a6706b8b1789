package com.netease.atm.sdk.activity;

import static com.youdao.dict.TestLoops.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.netease.atm.sdk.api.GameCenterApi;
import com.netease.atm.sdk.protocol.GameDataFetcher;
import com.netease.atm.sdk.ui.BasicImageView;
import com.netease.atm.sdk.util.ResourceUtil;
import com.netease.atm.sdk.util.SDKUtil;
import com.netease.atm.sdk.util.SSPUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;

/** The game center screen opens through the SDK's entry, shows the games of a server on 127.0.0.1 in its list, and opens a game's detail. */
@RunWith(RobolectricTestRunner.class)
public class GameCenterActivityTest {

    @Test
    public void showsTheGamesOfTheServerAndOpensADetail() throws Exception {
        final byte[] body = ("{\"code\":\"200\",\"adList\":["
                + "{\"adId\":\"7\",\"title\":\"Stars\",\"downloadUrl\":\"http://127.0.0.1/stars.apk\","
                + "\"icon\":\"http://127.0.0.1/stars.png\",\"androidPackageName\":\"com.example.stars\","
                + "\"bytesSize\":2048,\"version\":\"1.0\"}]}").getBytes("UTF-8");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] answer = exchange.getRequestURI().getPath().equals("/ads") ? body
                        : "{\"code\":\"404\"}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        try {
            GameDataFetcher.setServerHost("http://127.0.0.1:" + server.getAddress().getPort() + "/");

            // the SDK's entry, as a caller starts it: the sspId comes from the manifest's meta-data
            SSPUtil.sspId = "";
            assertTrue(GameCenterApi.getInstance(RuntimeEnvironment.getApplication(), null).start("Games"));
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            GameCenterActivity activity = Robolectric.buildActivity(GameCenterActivity.class, started).setup().get();
            ListView list = (ListView) activity.findViewById(ResourceUtil.getTypeId(activity, "atm_gamecenter_main_list"));
            idleUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
            assertEquals(list.getHeaderViewsCount() + 1, list.getAdapter().getCount());

            // a tap on the game opens its detail
            int position = list.getHeaderViewsCount();
            list.performItemClick(null, position, list.getItemIdAtPosition(position));
            Intent detail = shadowOf(activity).getNextStartedActivity();
            assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
            GameDetailActivity detailActivity = Robolectric.buildActivity(GameDetailActivity.class, detail).setup().get();
            assertFalse(detailActivity.isFinishing());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void asksForAnImageByItsNameAndQueryAsGiven() throws Exception {
        final String[] asked = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                asked[0] = exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery();
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
        try {
            new BasicImageView(RuntimeEnvironment.getApplication())
                    .loadByUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/img/a b%2B.png?w=1&h=2");
            idleUntil(() -> asked[0] != null);
            assertEquals("/img/a%20b%2B.png?w=1&h=2", asked[0]);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void opensTheDetailPageOfAThirdPartyGame() throws Exception {
        // the SDK's entry for another app's game hands the page no game
        SDKUtil.showThirdPartyInfoPage(RuntimeEnvironment.getApplication(), "7", "com.example.stars");
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
        try {
            GameDetailActivity activity = Robolectric.buildActivity(GameDetailActivity.class, detail).setup().get();
            assertFalse(activity.isFinishing());
        } finally {
            // the page's resume made the SDK's singleton with this test's application
            Field instance = GameCenterApi.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}

package com.youdao.dict.activity;

import static com.youdao.dict.TestLoops.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.queryserver.offline.DictOfflineDictProvider;
import com.youdao.dict.queryserver.offline.DownloadOfflineDictThread;
import com.youdao.dict.queryserver.offline.OfflineDict;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** The offline library falls back to the shipped dictionary list and a download follows its checksum path. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDictDownloadTest {

    @Test
    public void shippedListIsShownAndADownloadThatFailsItsChecksumIsDropped() throws Exception {
        final List<String> requests = new ArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                requests.add(exchange.getRequestURI().toString());
                // no server list; the dictionary file is served
                byte[] body = "not the dictionary".getBytes("UTF-8");
                exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/dbrec") ? 200 : 404,
                        body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        Field cached = OfflineDictDownloadManageListActivity.class.getDeclaredField("xmlItems");
        cached.setAccessible(true);
        cached.set(null, null);
        try {
            String host = "http://127.0.0.1:" + server.getAddress().getPort();
            DictSetting.ONLINE_DICT_LIST_URL = host + "/dblist?version=4.1";
            DictSetting.DOWN_LOAD_URL_FORMAT = host + "/dbrec?version=4.1&flag=%s&name=%s";

            // the result page's Tibetan hint asks for dictionary 33
            Application app = RuntimeEnvironment.getApplication();
            OfflineDictDownloadManageListActivity.tryPopDownloadDialog(app, 33);
            Intent next = shadowOf(app).getNextStartedActivity();
            final OfflineDictDownloadManageListActivity screen =
                    Robolectric.buildActivity(OfflineDictDownloadManageListActivity.class, next).setup().get();
            final ListView list = (ListView) screen.findViewById(R.id.list);
            idleUntil(() -> list.getAdapter().getCount() > 0);

            assertEquals(12, list.getAdapter().getCount());
            int ctc = 11;
            OfflineDictDownloadManageListActivity.DownloadItem item =
                    (OfflineDictDownloadManageListActivity.DownloadItem) list.getAdapter().getItem(ctc);
            assertEquals("汉藏对照词典", item.dictName);
            assertEquals(screen.getString(R.string.offline_trans_detail),
                    ((OfflineDictDownloadManageListActivity.DownloadItem) list.getAdapter().getItem(10)).dictDetial);

            // start -> mobile network warning -> not signed in: download directly
            list.getAdapter().getView(ctc, null, list).findViewById(R.id.start_download).performClick();
            AlertDialog wifi = ShadowAlertDialog.getLatestAlertDialog();
            wifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
            login.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != login);

            assertTrue(requests.toString(), requests.get(1).startsWith("/dbrec?version=4.1&flag=begin&name=ctc.zip&"));
            // the served bytes do not match the list's checksum
            assertEquals(screen.getString(R.string.md5_check_failed_title),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            assertEquals(OfflineDictDownloadManageListActivity.DownloadItem.STATUS_NONE, item.status);
            assertFalse(new File(DownloadOfflineDictThread.downloadPath() + "ctc.zip.temp").exists());
            Cursor row = DictOfflineDictProvider.getInstance().query(OfflineDict.Dict.CONTENT_URI, null, "id=?",
                    new String[] {"33"}, null);
            assertEquals(0, row.getCount());
            row.close();
        } finally {
            cached.set(null, null);
            server.stop(0);
        }
    }
}

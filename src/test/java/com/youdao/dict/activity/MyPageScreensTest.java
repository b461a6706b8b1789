package com.youdao.dict.activity;

import static com.youdao.dict.TestLoops.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.env.PreferenceSetting;
import com.youdao.dict.model.ListPreferenceSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** The settings and the offline dictionaries screens, opened from the rows of the main screen's "My" page. */
@RunWith(RobolectricTestRunner.class)
public class MyPageScreensTest {

    /** Shows the "My" page of the main screen, taps the row and returns the screen it starts. */
    private Intent openFromMyPage(int rowId) {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(MainActivity.TAB_MY, false);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(rowId).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void settingsShowTheirThemeAndTitleAndStoreTheVideoSwitch() {
        Intent next = openFromMyPage(R.id.setting);
        assertEquals(DictPreferenceActivity.class.getName(), next.getComponent().getClassName());
        DictPreferenceActivity settings = Robolectric.buildActivity(DictPreferenceActivity.class, next).setup().get();

        // the manifest gives the screen MyTheme, whose colorPrimary is the app's v6_colorPrimary
        TypedValue primary = new TypedValue();
        assertTrue(settings.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, primary, true));
        assertEquals(settings.getResources().getColor(R.color.v6_colorPrimary), primary.data);
        assertEquals(settings.getString(R.string.setting),
                ((TextView) settings.findViewById(R.id.toolbar_title)).getText().toString());

        View row = settings.findViewById(R.id.video_autoplay_setting);
        SwitchCompat checkbox = (SwitchCompat) row.findViewById(R.id.checkbox);
        boolean before = DictApplication.getInstance().isAllowVideoAutoPlay();
        assertEquals(before, checkbox.isChecked());
        row.performClick();
        assertEquals(!before, checkbox.isChecked());
        assertEquals(!before, PreferenceSetting.getInstance().getBoolean("video_auto_play_key"));
        // the screen's preference listener refreshes the value the players read
        assertEquals(!before, DictApplication.getInstance().isAllowVideoAutoPlay());
    }

    @Test
    public void settingsOpenedFromTheWordbookShowTheirList() {
        // the wordbook's setting menu sends the notes section
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DictPreferenceActivity.class)
                .putExtra(DictPreferenceActivity.GOTO_SECTION, DictPreferenceActivity.FROM_NOTES);
        DictPreferenceActivity settings = Robolectric.buildActivity(DictPreferenceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.findViewById(R.id.pref_scrollview).isShown());
    }

    @Test
    public void aStorageLocationThatCannotTakeTheDataIsNotKept() throws Exception {
        File oldRoot = Files.createTempDirectory("old").toFile();
        assertTrue(new File(oldRoot, "Youdao/Dict").mkdirs());
        // a location whose folders cannot be made: a plain file
        File newRoot = File.createTempFile("new", "");
        // the settings singleton of an earlier test holds that test's preferences
        Field preferences = PreferenceSetting.class.getDeclaredField("instance");
        preferences.setAccessible(true);
        preferences.set(null, null);
        PreferenceSetting.getInstance().putString("save_path_key", oldRoot.getPath());
        // held: the preferences keep the screen's listener only weakly
        DictPreferenceActivity settings = Robolectric.buildActivity(DictPreferenceActivity.class).setup().get();

        PreferenceSetting.getInstance().putString("save_path_key", newRoot.getPath());
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(oldRoot.getPath(), PreferenceSetting.getInstance().getString("save_path_key"));
        assertTrue(new File(oldRoot, "Youdao/Dict").isDirectory());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void aStorageLocationPickedFromItsListGetsTheData() throws Exception {
        File oldRoot = Files.createTempDirectory("old").toFile();
        File newRoot = Files.createTempDirectory("new").toFile();
        assertTrue(new File(oldRoot, "Youdao/Dict").mkdirs());
        Files.write(new File(oldRoot, "Youdao/Dict/a.txt").toPath(), "a".getBytes("UTF-8"));
        Field preferences = PreferenceSetting.class.getDeclaredField("instance");
        preferences.setAccessible(true);
        preferences.set(null, null);
        PreferenceSetting.getInstance().putString("save_path_key", oldRoot.getPath());
        ActivityController<DictPreferenceActivity> controller = Robolectric.buildActivity(DictPreferenceActivity.class).setup();
        controller.get().findViewById(R.id.save_path_setting).performClick();
        Intent pick = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        controller.pause();
        // the storage roots as this host's mounts would list them
        ListPreferenceSetting paths = (ListPreferenceSetting) PreferenceSetting.getInstance().getSetting("save_path_key");
        paths.setEntries(new String[] {"old", "new"});
        paths.setEntryValues(new String[] {oldRoot.getPath(), newRoot.getPath()});
        DictPreferenceSubListActivity list = Robolectric.buildActivity(DictPreferenceSubListActivity.class, pick).setup().get();
        shadowOf((ListView) list.findViewById(R.id.list_view_pref)).performItemClick(1);
        shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        controller.resume();

        idleUntil(() -> !new File(oldRoot, "Youdao/Dict").exists());
        assertTrue(new File(newRoot, "Youdao/Dict/a.txt").isFile());
        assertFalse(new File(oldRoot, "Youdao/Dict").exists());
    }

    @Test
    public void offlineLibraryListsTheDictionariesOfTheServerList() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body = ("<list><basic><downUrl>http://127.0.0.1/d</downUrl></basic>"
                        + "<item><id>3</id><name>Collins</name><type>1</type><file>c.zip</file>"
                        + "<num>120000</num><size>2048000</size><md5>a</md5></item>"
                        + "<item><id>17</id><name>Offline translation</name><type>2</type><file>t.zip</file>"
                        + "<num>0</num><size>1024</size><md5>b</md5></item></list>").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        try {
            DictSetting.ONLINE_DICT_LIST_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/dblist?version=4.1";
            Intent next = openFromMyPage(R.id.enlarge_offline_library);
            assertEquals(OfflineDictDownloadManageListActivity.class.getName(), next.getComponent().getClassName());
            ActivityController<OfflineDictDownloadManageListActivity> controller =
                    Robolectric.buildActivity(OfflineDictDownloadManageListActivity.class, next).setup();
            Activity screen = controller.get();
            assertEquals(screen.getString(R.string.enlarge_offline_library),
                    ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
            ListView list = (ListView) screen.findViewById(R.id.list);
            // the list is fetched on a pool thread and shown from the main looper
            idleUntil(() -> list.getAdapter().getCount() > 0);
            assertEquals(2, list.getAdapter().getCount());
            OfflineDictDownloadManageListActivity.DownloadItem collins =
                    (OfflineDictDownloadManageListActivity.DownloadItem) list.getAdapter().getItem(0);
            assertEquals("Collins", collins.dictName);
            assertEquals("2000K", collins.dictSize);
            assertEquals(screen.getString(R.string.dict_word_num) + 120000, collins.dictDetial);
            assertEquals(OfflineDictDownloadManageListActivity.DownloadItem.STATUS_NONE, collins.status);
            OfflineDictDownloadManageListActivity.DownloadItem trans =
                    (OfflineDictDownloadManageListActivity.DownloadItem) list.getAdapter().getItem(1);
            assertEquals(screen.getString(R.string.offline_trans_detail), trans.dictDetial);
            assertFalse(screen.isFinishing());
        } finally {
            server.stop(0);
        }
    }
}

package com.youdao.dict.activity;

import static com.youdao.dict.TestLoops.answer;
import static com.youdao.dict.TestLoops.idleUntil;
import static com.youdao.dict.TestLoops.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TabHost;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.backgroundmanager.BackgroundManager;
import com.youdao.dict.common.EntranceDispatch;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.ScheduleManager;
import com.youdao.dict.env.PreferenceSetting;
import com.youdao.dict.fragment.FlowHomeFragment;
import com.youdao.dict.fragment.FlowNewHomeFragment;
import com.youdao.dict.services.LaunchService;
import com.youdao.dict.updator.DictAssetsUpdator;
import com.youdao.mdict.models.InfolineElement;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The program starts as from the launcher: LaunchActivity starts LaunchService, the service's
 * set-up tasks end with "close_progress", and LaunchActivity hands over to the next screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /** Starts the launcher intent, runs LaunchService and returns the screen LaunchActivity opens. */
    private Intent launch(Application app) throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class, launcher).setup();
        ShadowApplication shadowApp = shadowOf(app);
        Intent service = shadowApp.getNextStartedService();
        assertEquals(LaunchService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(LaunchService.class, service).create().startCommand(0, 1);
        // The set-up tasks finish on pool threads and report on the main looper.
        idleUntil(() -> controller.get().isFinishing());
        assertTrue(controller.get().isFinishing());
        return shadowApp.getNextStartedActivity();
    }

    @Test
    public void laterLaunchOpensTheMainScreenWithItsTabs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DictApplication);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("dict.guide_7.3.8", false).commit();

        Intent next = launch(app);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("The program reached " + main.getClass().getName());
        // home, translation, course, discovery, mine and the query page; the home page shows
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(MainActivity.TAB_HOME, pager.getCurrentItem());
        TabHost tabHost = (TabHost) main.findViewById(R.id.tabhost);
        assertEquals(FlowNewHomeFragment.class.getName(), shadowOf(tabHost).getCurrentTabSpec().getTag());
    }

    @Test
    public void theEntryScreenOpensOnceAndNotForAPushOrARunningApp() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("dict.guide_7.3.8", false).commit();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ShadowApplication shadowApp = shadowOf(app);
        // LaunchService ends its set-up with "close_progress"; a second one opens nothing more
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("close_progress"));
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("close_progress"));
        assertTrue(launch.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowApp.getNextStartedActivity());

        Intent push = new Intent(launcher).putExtra(EntranceDispatch.WHERE, EntranceDispatch.PUSH);
        LaunchActivity fromPush = Robolectric.buildActivity(LaunchActivity.class, push).setup().get();
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("close_progress"));
        assertTrue(fromPush.isFinishing());
        assertNull(shadowApp.getNextStartedActivity());

        // the launcher tapped while the app's task exists: LaunchActivity only closes
        while (shadowApp.getNextStartedService() != null) { }
        ActivityController<LaunchActivity> again = Robolectric.buildActivity(LaunchActivity.class, launcher);
        shadowOf(again.get()).setIsTaskRoot(false);
        assertTrue(again.create().get().isFinishing());
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void signedInLaunchGoesOnWhenTheCookieServerIsUnreachable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("dict.guide_7.3.8", false).commit();
        // the session as a sign-in stores it; the cookie check's sign-in host is not reached
        User.getInstance().updateAndBindAccount(app, "reader", "42", "pc", "sess", "login", "urstoken", null);
        while (shadowOf(app).getNextStartedService() != null) { }
        try {
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
            LaunchService service = Robolectric.buildService(LaunchService.class, shadowOf(app).getNextStartedService())
                    .create().startCommand(0, 1).get();
            // the failed check is logged and counted: every set-up task reports and the service stops
            idleUntil(() -> launch.isFinishing() && shadowOf(service).isStoppedBySelf());
            assertTrue(shadowOf(service).isStoppedBySelf());
            assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertTrue(User.getInstance().isLogin());
        } finally {
            User.getInstance().logout(app);
        }
    }

    @Test
    public void aSetUpTaskThatEndsBeforeItsPostReturnsLetsTheSetUpEnd() throws Exception {
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        ScheduleManager manager = new ScheduleManager(RuntimeEnvironment.getApplication(), new ScheduleManager.ScheduleListener() {
            @Override
            public void onStart() { events.add("start"); }

            @Override
            public void onFinishOneSchedule() { events.add("one"); }

            @Override
            public void onFinish() { events.add("finish"); }
        });
        // the main thread runs the task and it ends before the set-up thread goes on from its post
        ReflectionHelpers.setField(manager, "handler", new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                msg.getCallback().run();
                return true;
            }
        });
        manager.addSchedule(manager.new ScheduleTask() {
            @Override
            protected boolean shouldStart() { return true; }

            @Override
            protected void doTask() { finish(); }
        });
        manager.setDaemon(true);
        manager.start();
        manager.join(5000);
        assertEquals("[start, finish]", events.toString());
    }

    @Test
    public void theResourceUpdateKeepsOnlyAnArchiveOfItsListedChecksum() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HttpServer server = serve("/", exchange -> {
            String base = "http://127.0.0.1:" + exchange.getLocalAddress().getPort();
            if (exchange.getRequestURI().getPath().equals("/list")) {
                // 888d0e... is the MD5 of "archive"
                answer(exchange, 200, "{\"good\":{\"md5\":\"888d0ee361af3603736f32131e7b20a2\",\"url\":\"" + base + "/a.zip\"},"
                        + "\"bad\":{\"md5\":\"00000000000000000000000000000000\",\"url\":\"" + base + "/a.zip\"}}");
            } else {
                answer(exchange, 200, "archive");
            }
        });
        String listUrl = DictSetting.DICT_UPDATE_URL;
        DictSetting.DICT_UPDATE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/list";
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ReflectionHelpers.setStaticField(PreferenceSetting.class, "instance", null);
        ReflectionHelpers.setStaticField(DictAssetsUpdator.class, "instance", null);
        SharedPreferences prefs = app.getSharedPreferences(DictAssetsUpdator.ASSETS_UPDATOR_PREF_NAME, 0);
        try {
            DictAssetsUpdator.getInstance().asyncCheckAndDownloadUpdate();
            idleUntil(() -> prefs.contains(DictAssetsUpdator.UPDATES_INFO));
            assertTrue(prefs.contains("good"));
            assertFalse(prefs.contains("bad"));
        } finally {
            server.stop(0);
            DictSetting.DICT_UPDATE_URL = listUrl;
        }
    }

    @Test
    public void aBackgroundLoadThatFailsStillAnswersItsListener() throws Exception {
        // as LaunchService's load of the home data, whose load here throws
        List<Object> results = Collections.synchronizedList(new ArrayList<>());
        BackgroundManager manager = BackgroundManager.getInstance();
        try {
            manager.registerBackgroundEvent("failing_load", results::add);
            // the registration answers at once with what there is: nothing yet
            shadowOf(Looper.getMainLooper()).idle();
            manager.postBackgroundEvent("failing_load", () -> {
                throw new IllegalStateException("no storage");
            });
            idleUntil(() -> results.size() == 2);
            assertEquals("[null, null]", results.toString());
        } finally {
            manager.unRegisterBackgroundEvent("failing_load");
        }
    }

    @Test
    public void firstLaunchOpensTheGuide() throws Exception {
        Intent next = launch(RuntimeEnvironment.getApplication());
        assertEquals(DictGuideActivity.class.getName(), next.getComponent().getClassName());
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof InfolineElement) titles.add(((InfolineElement) item).title);
        }
        return titles;
    }

    @Test
    public void firstStartShowsTheHomeColumnsAndTheFeedFromItsServer() throws Exception {
        // the feed's server answers each day asked for with one card; the entrances' server has none yet
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        HttpServer server = serve("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            asked.add(query);
            String date = query.replaceAll(".*\\bdate=([-0-9]+).*", "$1");
            if (exchange.getRequestURI().getPath().equals("/feed")) {
                answer(exchange, 200, "{\"" + date + "\":[{\"id\":7,\"shape\":\"SMALL\",\"title\":\"From the server\"}]}");
            } else {
                answer(exchange, 404, "");
            }
        });
        String feedUrl = DictSetting.INDEX_NEW_URL, columnsUrl = DictSetting.SW_HOT_COLUMNS;
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        DictSetting.INDEX_NEW_URL = base + "/feed";
        DictSetting.SW_HOT_COLUMNS = base + "/columns";
        try {
            Intent guide = launch(RuntimeEnvironment.getApplication());
            DictGuideActivity guideScreen = Robolectric.buildActivity(DictGuideActivity.class, guide).setup().get();
            guideScreen.findViewById(R.id.enter_dict).performClick();
            MainActivity main = Robolectric.buildActivity(MainActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();

            // the shipped entrances behind the recommend page, and the all-columns page
            ViewPager columns = (ViewPager) main.findViewById(R.id.home_view_pager);
            idleUntil(() -> columns.getAdapter() != null && columns.getAdapter().getCount() == 5);
            assertEquals(5, columns.getAdapter().getCount());
            assertEquals(0, columns.getCurrentItem());

            // the recommend page's feed: the shipped default page (stored by LaunchService's load)
            // fills it and starts the automatic refresh, whose cards replace it; the shown card also
            // starts a load-more of the day before, which may append its card (the same one here,
            // kept once) before the refresh ends: wait for the refresh to take the default card away
            Fragment home = ((FragmentStatePagerAdapter) columns.getAdapter()).getItem(0);
            ListView list = (ListView) home.getView().findViewById(R.id.flow_listview);
            idleUntil(() -> !titles(list).isEmpty() && !titles(list).contains("Welcome to Dict"));
            assertEquals("[From the server]", titles(list).toString());
            assertTrue(asked.toString(), asked.toString().contains("update=auto"));
            assertTrue(home instanceof FlowHomeFragment);
            assertTrue(!BackgroundManager.getInstance().checkEvent("load_home_data"));

            // a pull on the list starts its refresh layout
            SwipeRefreshLayout refresh = (SwipeRefreshLayout) home.getView().findViewById(R.id.refresh_layout);
            assertTrue(!refresh.isRefreshing());
            long t = SystemClock.uptimeMillis();
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
            for (int y = 20; y <= 600; y += 20) {
                refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
            }
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
            // the spinner shows; FlowHomeFragment.onRefresh follows when its move ends on screen: a
            // view's animation moves only as it is drawn (at the window's drawing time), and ends on the
            // frame after its last. The looper is not run meanwhile: a load-more's end queued on it
            // stops the spinner (FlowHomeFragment.onTaskPost calls setRefreshing(false) for every task)
            assertTrue(refresh.isRefreshing());
            Canvas canvas = new Canvas(Bitmap.createBitmap(refresh.getWidth(), refresh.getHeight(), Bitmap.Config.ARGB_8888));
            for (int i = 0; i < 3; i++) {
                ReflectionHelpers.setField(ReflectionHelpers.getField(refresh, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
                refresh.draw(canvas);
                ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            }
            idleUntil(() -> asked.toString().contains("update=pulldown"));
            assertTrue(asked.toString(), asked.toString().contains("update=pulldown"));
        } finally {
            server.stop(0);
            DictSetting.INDEX_NEW_URL = feedUrl;
            DictSetting.SW_HOT_COLUMNS = columnsUrl;
        }
    }
}

package com.youdao.dict.activity;

import static com.youdao.dict.TestLoops.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.common.EntranceDispatch;
import com.youdao.dict.common.User;
import com.youdao.dict.fragment.FlowNewHomeFragment;
import com.youdao.dict.services.LaunchService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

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
    public void firstLaunchOpensTheGuide() throws Exception {
        Intent next = launch(RuntimeEnvironment.getApplication());
        assertEquals(DictGuideActivity.class.getName(), next.getComponent().getClassName());
    }
}

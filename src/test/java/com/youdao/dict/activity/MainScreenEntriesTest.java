package com.youdao.dict.activity;

import static com.youdao.dict.TestLoops.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.youdao.community.activity.CommunityActivity;
import com.youdao.community.fragment.CommunityFragment;
import com.youdao.coursenaive.activity.NaiveActivity;
import com.youdao.coursenaive.fragment.NaiveFragment;
import com.youdao.coursenaive.modules.YDUserStatus;
import com.youdao.deeplink.RouterActivity;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.db.FlowEntranceDataStore;
import com.youdao.dict.fragment.AllColumnFragment;
import com.youdao.dict.fragment.DictNaiveFragment;
import com.youdao.dict.fragment.FlowHomeFragment;
import com.youdao.dict.fragment.FlowNewHomeFragment;
import com.youdao.dict.fragment.FlowSubDailyFragment;
import com.youdao.dict.fragment.H5AdWebFragment;
import com.youdao.dict.fragment.MyFragment;
import com.youdao.dict.fragment.QuickQueryWordResultFragment;
import com.youdao.dict.fragment.TranslationFragment;
import com.youdao.mdict.db.DiscoveryDataStore;
import com.youdao.mdict.fragments.DiscoveryFragment;
import com.youdao.mdict.widgets.DiscoveryItemView;
import com.youdao.vocabulary.ui.VocabularyListActivity;
import com.youdao.wordbook.ui.WordListActivity;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The entries of the main screen's pages (the "My" page's settings and offline library are in
 * MyPageScreensTest): each page shows, and each entry's tap starts a screen that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenEntriesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    /** Selects the tab, as its tab button does; the pager follows. */
    private void show(int tab) {
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(tab);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tab, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }

    /** Taps the view and returns the screen its tap starts; a yddict:// link goes through RouterActivity. */
    private Intent tap(View view) {
        view.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next.getComponent() == null) {
            assertEquals(RouterActivity.class.getName(), app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
            Robolectric.buildActivity(RouterActivity.class, next).setup();
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    private void opens(Class<? extends Activity> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(screen, intent).setup().get().isFinishing());
    }

    /** The fragment of the class shown in the manager or in a child manager (the pages behind FakeFragment). */
    private static Fragment find(FragmentManager manager, Class<?> cls) {
        for (Fragment f : manager.getFragments() != null ? manager.getFragments() : new ArrayList<Fragment>()) {
            if (f == null) continue;
            if (cls.isInstance(f)) return f;
            Fragment child = f.getHost() != null ? find(f.getChildFragmentManager(), cls) : null;
            if (child != null) return child;
        }
        return null;
    }

    private static void collect(View view, List<View> items) {
        if (view instanceof DiscoveryItemView && view.getVisibility() == View.VISIBLE) items.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), items);
        }
    }

    @Test
    public void eachPageShows() {
        Class<?>[] pages = {FlowNewHomeFragment.class, TranslationFragment.class, DictNaiveFragment.class,
                DiscoveryFragment.class, MyFragment.class};
        for (int tab = 0; tab < pages.length; tab++) {
            show(tab);
            Fragment page = find(main.getSupportFragmentManager(), pages[tab]);
            assertTrue(pages[tab].getSimpleName(), page.isResumed() && page.getView() != null);
        }
        // the query box of the toolbar leads to the query page
        show(MainActivity.TAB_HOME);
        main.findViewById(R.id.ll_search_entrance_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
        Fragment query = find(main.getSupportFragmentManager(), QuickQueryWordResultFragment.class);
        assertTrue(query.isResumed() && query.getView() != null);
    }

    @Test
    public void theHomePageShowsAColumnForEachStoredEntrance() throws Exception {
        // the entrances of the last refresh, as the store keeps them
        PreferenceUtil.putString("hot_category_data_v3", "[{\"id\":1,\"name\":\"Web\",\"url\":\"http://m.youdao.com/x\"},"
                + "{\"id\":2,\"name\":\"Daily\"},{\"id\":3,\"name\":\"Forum\",\"url\":\"http://forum.service.example/bbs/i.html\"}]");
        // read on the next start (the screen made above holds the shipped ones in memory)
        Field store = FlowEntranceDataStore.class.getDeclaredField("sInstance");
        store.setAccessible(true);
        store.set(null, null);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager columns = (ViewPager) home.findViewById(R.id.home_view_pager);
        // read on a pool thread, shown from the main looper
        idleUntil(() -> columns.getAdapter() != null && columns.getAdapter().getCount() != 1);
        Class<?>[] pages = {FlowHomeFragment.class, H5AdWebFragment.class, FlowSubDailyFragment.class,
                CommunityFragment.class, AllColumnFragment.class};
        assertEquals(pages.length, columns.getAdapter().getCount());
        for (int i = 0; i < pages.length; i++) {
            columns.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment page = find(home.getSupportFragmentManager(), pages[i]);
            assertTrue(pages[i].getSimpleName(), page.isResumed() && page.getView() != null);
        }
    }

    @Test
    public void pageButtonsOpenTheirScreens() {
        show(MainActivity.TAB_TRANSLATE);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // the page drops taps within 500 ms of the last one
        opens(FullScreenTextActivity.class, tap(main.findViewById(R.id.btn_full_screen)));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        opens(ProTranslateActivity.class, tap(main.findViewById(R.id.professional_translation_container)));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        opens(OfflineDictDownloadManageListActivity.class, tap(main.findViewById(R.id.remind_text)));
        show(MainActivity.TAB_BAIKE);
        opens(NaiveActivity.class, tap(main.findViewById(R.id.myth_btn)));
        show(MainActivity.TAB_MY);
        opens(NPSActivity.class, tap(main.findViewById(R.id.nps_survey)));
    }

    @Test
    public void theCameraButtonStartsTheOcrScreen() {
        Intent intent = tap(main.findViewById(R.id.fl_camera_search_word_bt));
        assertEquals(OCRFromCameraActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(OCRFromCameraActivity.Source.DICT.getName(), intent.getStringExtra("source"));
        OCRFromCameraActivity ocr = Robolectric.buildActivity(OCRFromCameraActivity.class, intent).setup().get();
        for (int id : new int[] {R.id.ocr_close, R.id.ocr_flash, R.id.ocr_switcher, R.id.ocr_rd_quick_pic, R.id.ocr_rd_take_trans}) {
            View control = ocr.findViewById(id);
            assertTrue(control.isShown() && control.getHeight() > 0);
        }
        ocr.findViewById(R.id.ocr_close).performClick();
        assertTrue(ocr.isFinishing());
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        show(MainActivity.TAB_MY);
        Intent intent = tap(main.findViewById(R.id.setting));
        DictPreferenceActivity settings = Robolectric.buildActivity(DictPreferenceActivity.class, intent).setup().get();
        opens(AboutActivity.class, tap(settings.findViewById(R.id.about_dict)));
        opens(FeedbackActivity.class, tap(settings.findViewById(R.id.dict_feedback)));
        opens(ClipboardSearchSettingActivity.class, tap(settings.findViewById(R.id.clipboard_watcher_setting)));
    }

    @Test
    public void myPageEntriesAskALoggedOutUserToLogIn() {
        show(MainActivity.TAB_MY);
        for (int id : new int[] {R.id.my_info, R.id.message_center, R.id.my_focus, R.id.my_collection, R.id.purchased_column}) {
            assertEquals(LoginActivity.class.getName(), tap(main.findViewById(id)).getComponent().getClassName());
        }
        opens(LoginActivity.class, tap(main.findViewById(R.id.vip_center)));
    }

    @Test
    public void myPageEntriesOpenTheirScreensForALoggedInUser() {
        // an account signed in on an earlier run
        User.getInstance().setValue("tester", "tester@163.com", "p", "s", "l", "urstoken", null);
        try {
            show(MainActivity.TAB_MY);
            opens(MessageCenterActivity.class, tap(main.findViewById(R.id.message_center)));
            opens(MyFocusActivity.class, tap(main.findViewById(R.id.my_focus)));
            opens(FavoriteActivity.class, tap(main.findViewById(R.id.my_collection)));
            opens(MyPurchasedActivity.class, tap(main.findViewById(R.id.purchased_column)));
            opens(PersonalCenterActivity.class, tap(main.findViewById(R.id.my_info)));
        } finally {
            User.getInstance().logout(app);
        }
    }

    @Test
    public void theCoursePagesGetTheSignedInUsersPersistentCookie() {
        User.getInstance().setValue("tester", "tester@163.com", "p", "s", "l", "urstoken", null);
        try {
            Object[] cookie = new Object[1];
            new YDUserStatus(new ReactApplicationContext(app)).getPersistCookie(args -> cookie[0] = args[0]);
            assertEquals("p", cookie[0]);
        } finally {
            User.getInstance().logout(app);
        }
    }

    @Test
    public void theFocusScreenReportsTheTimeItWasShown() throws Exception {
        ActivityController<MyFocusActivity> focus = Robolectric.buildActivity(MyFocusActivity.class).setup();
        Thread.sleep(1100); // shorter visits are not reported
        focus.pause();
        assertTrue(ShadowLog.getLogsForTag("sendLog").stream().anyMatch(log -> log.msg.contains("from=my_focus")));
    }

    @Test
    public void anotherUsersFocusScreenListsThatUsersFollows() {
        User.getInstance().setValue("tester", "tester@163.com", "p", "s", "l", "urstoken", null);
        try {
            MyFocusActivity.startActivity(app, "friend@163.com", "female");
            MyFocusActivity focus = Robolectric.buildActivity(MyFocusActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            List<String> ids = new ArrayList<>();
            for (Fragment tab : focus.getSupportFragmentManager().getFragments()) {
                Bundle args = tab.getArguments();
                ids.add(args.getString("userId", args.getString(MyFocusActivity.PARAMS_USERID)));
            }
            assertEquals(Arrays.asList("friend@163.com", "friend@163.com", "friend@163.com"), ids);
        } finally {
            User.getInstance().logout(app);
        }
    }

    @Test
    public void discoveryEntriesOpenTheirScreens() {
        // the entries of the last refresh, as the store keeps them
        DiscoveryDataStore.getInstance().update("{\"forum\":{\"url\":\"http://forum.service.example/bbs/index.html\"},"
                + "\"wenda\":{\"url\":\"http://m.youdao.com/wenda\"},"
                + "\"vocabulary\":{\"url\":\"yddict://youdao.com/cloudwordlist?name=cet4\"},"
                + "\"credit\":{\"url\":\"" + DictSetting.CREDIT_URL + "\"},"
                + "\"wordbook\":{\"url\":\"yddict://youdao.com/wordbook\"}}");
        show(MainActivity.TAB_DISCOVERY);
        List<View> items = new ArrayList<>();
        collect(main.findViewById(R.id.pager), items);
        assertEquals(5, items.size());
        opens(CommunityActivity.class, tap(items.get(0)));
        opens(DictBrowserActivity.class, tap(items.get(1)));
        opens(VocabularyListActivity.class, tap(items.get(2)));
        opens(DictCreditActivity.class, tap(items.get(3)));
        opens(WordListActivity.class, tap(items.get(4)));
    }

    @Test
    public void theGuideLeadsToTheMainScreen() {
        DictGuideActivity guide = Robolectric.buildActivity(DictGuideActivity.class).setup().get();
        Intent next = tap(guide.findViewById(R.id.enter_dict));
        assertTrue(next.getBooleanExtra("from_guide", false));
        assertTrue(guide.isFinishing());
        MainActivity fromGuide = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(MainActivity.TAB_HOME, ((ViewPager) fromGuide.findViewById(R.id.pager)).getCurrentItem());
    }

    /** A teacher's tag page (the live screen's avatar) is made again once, with its tag, when its screen is recreated. */
    @Test
    public void aRecreatedTagPageHoldsOnePageWithItsTag() {
        NaiveActivity.startNaiveTagPage(app, "7");
        ActivityController<NaiveActivity> tag = Robolectric.buildActivity(NaiveActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        tag.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        List<NaiveFragment> pages = new ArrayList<>();
        for (Fragment f : tag.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof NaiveFragment && f.isAdded()) pages.add((NaiveFragment) f);
        }
        assertEquals(1, pages.size());
        Bundle options = ReflectionHelpers.getField(pages.get(0), "launchOption");
        assertEquals("Tag", options.getString("page"));
    }
}

package com.youdao.dict.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.RealTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A first start on a phone of 360 x 740 dp, followed by touch: the guide's enter, each tab of the main
 * screen, and each control of a tab's page and bar; every screen and dialog on the way has each control and text
 * with room, on the screen (or in a scrolling view), and reached by a touch on its middle.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi", shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class WalkFromStartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> faults = new ArrayList<>();
    private final Set<String> opened = new HashSet<>();

    @Test
    public void eachControlWithinThreeTouchesOfTheStartShowsAndTakesTouches() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(com.youdao.dict.services.LaunchService.class, service).create().startCommand(0, 1);
        for (int i = 0; i < 100 && !launch.isFinishing(); i++) idle(100);
        Activity guide = open(shadowOf(app).getNextStartedActivity(), 0);
        assertTrue(guide instanceof DictGuideActivity);
        touch(guide.getWindow().getDecorView(), guide.findViewById(R.id.enter_dict));
        Intent toMain = shadowOf(app).getNextStartedActivity();
        for (int t = 0; t < 5; t++) {
            int tab = t;
            MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
            idle(300);
            View root = main.getWindow().getDecorView();
            TabHost tabs = (TabHost) main.findViewById(R.id.tabhost);
            ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
            touch(root, tabs.getTabWidget().getChildTabViewAt(tab));
            assertEquals(tab, tabs.getCurrentTab());
            check(root, "tab " + tab);
            List<View> controls = new ArrayList<>();
            controls(root, controls);
            controls.removeIf(c -> c.getParent() == tabs.getTabWidget());
            tapEach(main, root, controls, 2, () -> {
                if (pager.getCurrentItem() != tab) {
                    // back, as a person leaves the query page, or the tab again
                    main.onBackPressed();
                    idle(300);
                    if (pager.getCurrentItem() != tab) touch(root, tabs.getTabWidget().getChildTabViewAt(tab));
                }
            });
        }
        System.out.println("Screens walked: " + opened);
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }

    /**
     * Taps each control in turn (those that leave the screen last) and checks the screens and dialogs that the taps
     * open; with touches left, goes on in those screens. Then restores the screen for the next control.
     */
    private void tapEach(Activity a, View root, List<View> controls, int touches, Runnable restore) {
        controls.sort((c1, c2) -> Boolean.compare(leaves(c1), leaves(c2)));
        for (View control : controls) {
            if (!control.isShown() || a.isFinishing()) continue;
            Dialog before = ShadowDialog.getLatestDialog();
            touch(root, control);
            List<Intent> started = new ArrayList<>();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) started.add(next);
            for (Intent next : started) open(next, touches - 1);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != before && dialog.isShowing()) {
                check(dialog.getWindow().getDecorView(), "dialog of " + name(control));
                dialog.dismiss();
            }
            restore.run();
        }
    }

    private static boolean leaves(View control) {
        return control.getId() > 0 && control.getResources().getResourceEntryName(control.getId()).matches("(?i).*(back|close|navigation|cancel).*");
    }

    /**
     * Opens the screen of the intent (a link through the screen that takes it), checks it and, with touches left,
     * taps its controls; null when no screen of this app takes it.
     */
    private Activity open(Intent intent, int touches) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        String screen = intent.getComponent() != null ? intent.getComponent().getClassName() : info != null ? info.activityInfo.name : null;
        if (screen == null || !opened.add(screen + intent.getDataString())) return null;
        try {
            Activity a = Robolectric.buildActivity(Class.forName(screen).asSubclass(Activity.class), intent).setup().get();
            idle(300);
            View root = a.getWindow().getDecorView();
            if (!a.isFinishing()) check(root, screen);
            for (Intent next; a.isFinishing() && (next = shadowOf(app).getNextStartedActivity()) != null; ) open(next, touches);
            if (touches > 0 && !a.isFinishing()) {
                List<View> controls = new ArrayList<>();
                controls(root, controls);
                tapEach(a, root, controls, touches, () -> { });
            }
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void controls(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v.hasOnClickListeners() && v.isEnabled()) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) controls(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private void check(View root, String where) {
        // draws two frames, a second apart, as the screen does, so that scrolls started in code have ended
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 2; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            root.draw(canvas);
        }
        check(root, root.getWidth(), root.getHeight(), where);
    }

    private void check(View v, int width, int height, String where) {
        if (v.getVisibility() != View.VISIBLE) return;
        boolean control = v.hasOnClickListeners() && v.isEnabled();
        if ((control || v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) && showsSomething(v)) {
            Rect r = rect(v);
            String what = where + ": " + name(v) + " at " + r.toShortString();
            if (r.width() <= 0 || r.height() <= 0) {
                faults.add(what + " has no room");
            } else if (!inScrollingView(v) && (r.left < 0 || r.top < 0 || r.right > width || r.bottom > height)) {
                faults.add(what + " is off the screen");
            } else if (control && v.getGlobalVisibleRect(new Rect()) && !reaches(v.getRootView(), v)) {
                faults.add(what + " is not reached by a touch");
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) check(((ViewGroup) v).getChildAt(i), width, height, where);
        }
    }

    /** A view with nothing to show (no word, image or background), or see-through, is no control a person sees. */
    private static boolean showsSomething(View v) {
        for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) if (((View) p).getAlpha() == 0) return false;
        return shows(v);
    }

    private static boolean shows(View v) {
        if (v.getVisibility() != View.VISIBLE || v.getAlpha() == 0) return false;
        if (v.getBackground() != null) return true;
        if (v instanceof TextView) return ((TextView) v).getText().toString().trim().length() > 0;
        if (v instanceof ImageView) return ((ImageView) v).getDrawable() != null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i))) return true;
        }
        return false;
    }

    private static boolean inScrollingView(View v) {
        for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
            if (p instanceof android.widget.ScrollView || p instanceof android.widget.HorizontalScrollView || p instanceof android.widget.AbsListView
                    || p.getClass().getName().matches(".*(RecyclerView|ViewPager|NestedScrollView).*")) return true;
        }
        return false;
    }

    /**
     * Whether a tap on the middle of the view reaches it: its click listener (held back for the tap) runs, an
     * input takes the focus, or a control inside it with its own listener lies there (that one is checked too).
     */
    private static boolean reaches(View root, View v) {
        View.OnClickListener own = shadowOf(v).getOnClickListener();
        boolean[] clicked = {false};
        v.setOnClickListener(view -> clicked[0] = true);
        touch(root, v);
        v.setOnClickListener(own);
        return clicked[0] || v.isFocused() || controlInside(v, rect(v).centerX(), rect(v).centerY());
    }

    private static boolean controlInside(View v, int x, int y) {
        if (!(v instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View child = ((ViewGroup) v).getChildAt(i);
            if (child.isShown() && rect(child).contains(x, y) && (child.hasOnClickListeners() || controlInside(child, x, y))) return true;
        }
        return false;
    }

    /** A tap on the middle of the view, as a finger gives it. */
    private static void touch(View root, View v) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Rect r = rect(v);
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        idle(300);
    }

    private static void idle(int ms) {
        for (int i = 0; i < ms / 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static Rect rect(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    private static String name(View v) {
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName();
        return v instanceof TextView ? id + " \"" + ((TextView) v).getText() + "\"" : id;
    }
}

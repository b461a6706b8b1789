package com.youdao.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar. Where the system cannot colour it (below 5.0), or where a screen draws
 * under it, a view of the status bar's height is laid over the top of the window; it is found
 * again by its tag.
 */
public class StatusBarUtil {

    public static final int DEFAULT_STATUS_BAR_ALPHA = 112;

    private static final String STATUS_BAR_VIEW_TAG = "status_bar_util_view";
    private static final String OFFSET_TAG = "status_bar_util_offset";

    /**
     * alpha 0 gives the colour itself, 255 black; values between darken it.
     */
    public static void setColor(Activity activity, int color, int alpha) {
        int statusColor = calculateStatusColor(color, alpha);
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(statusColor);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            showStatusBarView(activity, statusColor);
        }
    }

    public static void setColorWithDefaultAlpha(Activity activity, int color) {
        setColor(activity, color, DEFAULT_STATUS_BAR_ALPHA);
    }

    /**
     * The window draws under a see-through status bar; needOffsetView (may be null) is moved down
     * by the bar's height so it stays below it.
     */
    public static void setTransparentForImageView(Activity activity, View needOffsetView) {
        setTranslucentForImageView(activity, 0, needOffsetView);
    }

    /**
     * As setTransparentForImageView, with a half-dark bar laid over the image.
     */
    public static void setTranslucentForImageView(Activity activity, View needOffsetView) {
        setTranslucentForImageView(activity, DEFAULT_STATUS_BAR_ALPHA, needOffsetView);
    }

    private static void setTranslucentForImageView(Activity activity, int alpha, View needOffsetView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (alpha > 0) {
            showStatusBarView(activity, Color.argb(alpha, 0, 0, 0));
        } else {
            removeStatusBarView(activity);
        }
        // The offset is added once, however often a screen calls this.
        if (needOffsetView != null && needOffsetView.getTag() != OFFSET_TAG
                && needOffsetView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) needOffsetView.getLayoutParams();
            params.topMargin += getStatusBarHeight(activity);
            needOffsetView.setLayoutParams(params);
            needOffsetView.setTag(OFFSET_TAG);
        }
    }

    /** @return the view laid over the status bar, null when there is none */
    public static View getStatusBarView(Activity activity) {
        return activity.getWindow().getDecorView().findViewWithTag(STATUS_BAR_VIEW_TAG);
    }

    public static boolean hasStatusBarView(Activity activity) {
        return getStatusBarView(activity) != null;
    }

    public static void removeStatusBarView(Activity activity) {
        View statusBarView = getStatusBarView(activity);
        if (statusBarView != null) {
            ((ViewGroup) statusBarView.getParent()).removeView(statusBarView);
        }
    }

    /** @return the height of the status bar in pixels, 0 when the system does not say */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The colour darkened towards black by alpha (0..255), fully opaque.
     */
    public static int calculateStatusColor(int color, int alpha) {
        float a = 1 - alpha / 255f;
        int red = (int) (Color.red(color) * a + 0.5);
        int green = (int) (Color.green(color) * a + 0.5);
        int blue = (int) (Color.blue(color) * a + 0.5);
        return 0xff << 24 | red << 16 | green << 8 | blue;
    }

    private static void showStatusBarView(Activity activity, int color) {
        View statusBarView = getStatusBarView(activity);
        if (statusBarView == null) {
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            statusBarView = new View(activity);
            statusBarView.setTag(STATUS_BAR_VIEW_TAG);
            decorView.addView(statusBarView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity)));
        }
        statusBarView.setBackgroundColor(color);
        statusBarView.setVisibility(View.VISIBLE);
    }
}

/*
 * Collects device facts and view helpers for Android code. init copies the screen size, device id
 * and API level into static fields once, and screenWidth, screenHeight, imei and sdk only return
 * those copies, so they give the starting defaults until init succeeds. The other methods work
 * directly on a passed Activity, Window, TextView or Context: keyboard and navigation bar heights,
 * dp conversion, bounds of a text range, system bar flags and a music-volume check.
 */
package com.youdao.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class DeviceUtils {
    private static Point mScreenSize = new Point(0, 0);
    private static String mIMEI = "";
    private static int mAPILevel = 0;
    private static boolean isInit = false;

    public static boolean init(Context ct) {

        boolean re = true;
        // Only the first successful call reads anything; later calls return true without
        // refreshing, so the cached size does not follow later screen changes.
        if (!isInit) {
            // A null context returns false and leaves isInit unset, so a later call can still
            // initialize.
            if (ct == null) {
                re = false;
            } else {
                // screen
                int width = ct.getResources().getDisplayMetrics().widthPixels;
                int height = ct.getResources().getDisplayMetrics().heightPixels;
                mScreenSize = new Point(width, height);

                // imei
                TelephonyManager tm = (TelephonyManager)ct.getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    mIMEI = tm.getDeviceId();
                } catch (SecurityException e) {
                    // device id not available to this app; imei stays ""
                }

                // sdk
                mAPILevel = android.os.Build.VERSION.SDK_INT;

                isInit = true;
            }
        }

        return re;
    }

    public static int screenHeight(){
        return mScreenSize.y;
    }

    public static int screenWidth(){
        return mScreenSize.x;
    }

    public static String imei(){

        return mIMEI;
    }

    public static int sdk(){

        return mAPILevel;
    }

    /**
     * get soft keyboard height
     * 
     */
    public static int getSoftKeyboardHeight(@NonNull Activity activity) {
        // 获取Activity的View
        View decorView = activity.getWindow().getDecorView();
        // 获取窗口的可见区域
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        // The visible frame ends where the keyboard or anything else covering the window bottom
        // starts; e.g. decor height 1920 and rect.bottom 1100 give 820.
        int heightKeyboard = decorView.getHeight() - rect.bottom;
        // 减去虚拟按键的高度
        if (Build.VERSION.SDK_INT >= 21) {
            // getSoftButtonsBarHeight relies on an API 17 call, and this guard at 21 satisfies
            // that; below 21 the raw difference is returned.
            heightKeyboard -= getSoftButtonsBarHeight(activity);
        }
        return heightKeyboard;
    }

    /**
     * Returns real minus usable display height, e.g. 1920 and 1794 give 126, and 0 when they are
     * equal; callers must check for API 17 first.
     */
    @TargetApi(17)
    public static int getSoftButtonsBarHeight(@NonNull Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        //这个方法获取可能不是真实屏幕的高度
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        //获取当前屏幕的真实高度
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        } else {
            return 0;
        }
    }

    /**
     * Adds 0.5 before truncating to round: at density 2.75, 10dp gives 27.5 + 0.5 = 28.0, so 28.
     */
    public static int dp2px(@NonNull Context context, float dpVal) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            dpVal, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /** 计算text中指定字符区间的 boundary */
    public static Rect calcTextPosition(TextView textView, int start, int end) {
        // Requires a laid-out TextView, since getLayout() is used directly; left comes from the
        // start cursor, right from the end cursor's left edge.
        Path startPath = new Path();
        Path endPath = new Path();
        RectF startRect = new RectF();
        textView.getLayout().getCursorPath(start, startPath, textView.getText());
        startPath.computeBounds(startRect, false);

        // 基坐标
        int textXOffset = textView.getCompoundPaddingLeft();
        // Layout coordinates leave out the left padding and compound drawables, the top padding
        // and the gravity shift, so these are added to map them into view coordinates.
        int textYOffset = textView.getExtendedPaddingTop() + getVerticalOffset(textView);

        // 按行截断：结束位置的 y 轴直接使用 RectF.bottom
        int startPointX = (int) Math.floor(textXOffset + startRect.left);
        int startPointY = (int) Math.floor(textYOffset + startRect.top);
        // Top and bottom both come from the start cursor's line, so when end falls on a later line
        // the rect stays one line tall.
        int stopPointY = (int) Math.ceil(textYOffset + startRect.bottom);

        endPath.reset();
        textView.getLayout().getCursorPath(end, endPath, textView.getText());
        RectF endRect = new RectF();
        endPath.computeBounds(endRect, false);
        int stopPointX = (int) Math.floor(textXOffset + endRect.left);

        return new Rect(startPointX, startPointY, stopPointX, stopPointY);
    }

    /**
     * Matches how the text block sits vertically in the view: 0 for top gravity or when text fills
     * the box, the whole gap for bottom, half otherwise; e.g. box 100 and text 60 give 40 for
     * bottom and 20 for center.
     */
    private static int getVerticalOffset(TextView textView) {
        int mGravity = textView.getGravity();
        int vOffset = 0;
        if ((mGravity & Gravity.VERTICAL_GRAVITY_MASK) != Gravity.TOP) {
            Layout mLayout = textView.getLayout();
            int voffsetText = 0;
            int boxht = textView.getMeasuredHeight() -
                    (textView.getExtendedPaddingTop() + textView.getExtendedPaddingBottom());
            int textht = mLayout.getHeight();

            if (textht < boxht) {
                if ((mGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
                    voffsetText = boxht - textht;
                } else {
                    voffsetText = (boxht - textht) >> 1;
                }
            }
            vOffset = voffsetText;
        }
        return vOffset;
    }

    /**
     * XOR flips the hide flags, so a second call brings the bars back, while the layout flags are
     * ORed and stay set; e.g. from 0 on API 19, one call sets six flags and a second leaves only
     * the three layout ones.
     */
    public static void toggleHideyBar(Window window ) {
        // 获取现在的UI标志位
        int uiOptions = window.getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;

        // 切换导航栏、状态栏和沉浸模式的标志位
        newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }

        //应用修改设置
        window.getDecorView().setSystemUiVisibility(newUiOptions);
    }

    /**
     * Builds the flags from scratch, replacing any others on the decor view; below API 16 only
     * navigation is hidden.
     */
    public static void hideSystemUI(Window window) {
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {//16 4.1.2
            uiOptions |=  View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            uiOptions |=  View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//19
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        }

        window.getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * 显示状态栏和系统导航栏，布局仍延伸到系统栏下方
     */
    public static void showSystemUI(Window window) {

        // Setting only layout flags clears the hide flags; below API 16 nothing changes, so hidden
        // bars stay hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        }
    }

    /**
     * True only when the music stream's current volume is 0, as any other value makes the ratio
     * nonzero.
     */
    public static boolean isAudioMusicSilence(Context context) {
        AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        int value = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float percent = 1.0f * value / max;
        if (percent == .0f) {
            // mute
            return true;
        } else {
            // non mute
            return false;
        }
    }

    /**
     * As a non-static inner class it can hold these only because they are compile-time constants;
     * they are read as DeviceUtils.SdkVersion.ANDROID_4_2 without an instance.
     */
    public class SdkVersion {
        public static final int ANDROID_1_5 = 3;
        public static final int ANDROID_1_6 = 4;
        public static final int ANDROID_2_1 = 7;
        public static final int ANDROID_2_2 = 8;
        public static final int ANDROID_2_3_3 = 10;
        public static final int ANDROID_3_0 = 11;
        public static final int ANDROID_3_1 = 12;
        public static final int ANDROID_3_2 = 13;
        public static final int ANDROID_4_0 = 14;
        public static final int ANDROID_4_0_3 = 15;
        public static final int ANDROID_4_1_2 = 16;
        public static final int ANDROID_4_2 = 17;
    }

}

/*
 * Static Android UI helpers that share no state of their own, only the DRAW_AREA_MARGIN constant
 * and one stored preference counter. One group draws a string running bottom to top on a canvas,
 * choosing by SDK level between a rotated bitmap and text laid along a path. Another group counts
 * calls in preferences and, past a threshold, offers a store rating dialog. The rest fetch a
 * script in the background and run it in a WebView, set session cookies, size a ListView to its
 * rows, read bar and display metrics, and animate views in and out.
 */
package com.youdao.dict.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.youdao.bisheng.debug.Logger;
import com.youdao.dict.R;
import com.youdao.dict.common.User;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class ViewUtils {
    /**
     * Pixels by which the pre-14 text path is extended past each end, so it runs from y+5 up to
     * y-width-5.
     */
    private static final int DRAW_AREA_MARGIN = 5;

    /**
     * Both branches draw msg reading upward with its lower end at y. Only the bitmap branch uses
     * rec, and only for the text height.
     */
    public static void drawLine(String msg, Canvas canvas, Paint paint, int x, int y, int maxwidth, Rect rec) {
        if (SdkVersionUtils.isNewerThanV14()) {
            drawLineAfterSDK14(msg, canvas, paint, x, y, rec, maxwidth);
        } else {
            drawLineBeforeSDK14(msg, canvas, paint, x, y, maxwidth);
        }
    }

    public static void drawLineAfterSDK14(String msg, Canvas canvas, Paint paint, int x, int y, Rect rec, int maxwidth) {
        try {
            paint.setTextAlign(Paint.Align.LEFT);
            // The bitmap is maxwidth wide and twice the text height tall, and the baseline sits at
            // 4/3 of that height to leave room below for descenders. For example, rec height 30
            // gives a bitmap 60 tall with its baseline at 40.
            Bitmap textBmp = Bitmap.createBitmap(maxwidth, rec.height() * 2, Bitmap.Config.ARGB_8888);
            Canvas canvasIn = new Canvas(textBmp);
            canvasIn.drawText(msg, 0, rec.height() * 4 / 3, paint);
            SystemClock.sleep(10);
            Matrix matrix = new Matrix();
            // Rotating by 270 degrees turns left-to-right text into bottom-to-top text, and swaps
            // the sizes so the result is 60 wide and maxwidth tall.
            matrix.postRotate(270);
            Bitmap resizedBitmap = Bitmap.createBitmap(textBmp, 0, 0, textBmp.getWidth(), textBmp.getHeight(), matrix, true);
            // These offsets centre the rotated bitmap on x and put its bottom edge on y.
            canvas.drawBitmap(resizedBitmap,
                    x - resizedBitmap.getWidth() / 2, y - resizedBitmap.getHeight(), paint);
            if (textBmp != null && !textBmp.isRecycled()) {
                textBmp.recycle();
            }
            if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
                resizedBitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void drawLineBeforeSDK14(String msg, Canvas canvas, Paint paint, int x, int y, int width) {
        int startX = x;
        int startY = y;
        int endX = x;
        // The path goes straight up from y, so drawTextOnPath lays the glyphs reading bottom to
        // top along it.
        int endY = y - width;
        Path path = new Path();
        path.moveTo(startX, startY + DRAW_AREA_MARGIN);
        path.lineTo(endX, endY - DRAW_AREA_MARGIN);
        canvas.drawTextOnPath(msg, path, 0, getvOffset(paint), paint);
    }

    public static int getvOffset(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Negating half of descent plus ascent moves the glyphs so the path runs through their
        // middle. For example, ascent -20 and descent 6 give -(3 - 10) = 7; the cast truncates
        // toward zero.
        int vOffset = (int) (-(fm.descent / 2.0f + fm.ascent / 2.0f));
        return vOffset;
    }

    public static int getFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // top and bottom are the font's outermost extents, so this can be more than descent minus
        // ascent. For example, top -24 and bottom 7 give 31.
        return (int) (fm.bottom - fm.top);
    }

    /**
     * Returns a view intent for this app's store details page, or null when no installed activity
     * handles it, so callers must check for null.
     */
    public static Intent checkMarketMark(Context context){
        PackageManager manager = context.getApplicationContext().getPackageManager();
        String uriString = "market://details?id=" + context.getPackageName();
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse(uriString));
        if (marketIntent.resolveActivity(manager) == null)  {
            marketIntent = null;
        }
        return marketIntent;
    }

    public static void checkQueryWordLimit(final Context context) {
        // The stored counter is 0 when absent, goes up by one on each call, and once it is -1
        // counting stops for good.
        int limitNum = PreferenceUtil.getInt("query_word_limit_key", 0);
        if (limitNum != -1) {
            limitNum++;
            PreferenceUtil.putInt("query_word_limit_key", limitNum);
            // The prompt first fires on the 51st counted call. If no store app resolves, the
            // counter keeps rising and the check repeats on every later call.
            if (limitNum > 50) {
                Intent intent = checkMarketMark(context);
                if (intent != null) {
                    showMarketGradeDialog(context, intent);
                    // -1 marks the rating prompt as already shown
                    PreferenceUtil.putInt("query_word_limit_key", -1);
                }
            }
        }
    }

    /**
     * The positive button starts the given intent; the negative button has no listener, so it only
     * dismisses the dialog.
     */
    public static void showMarketGradeDialog(final Context context, final Intent intent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(
                R.string.market_grade_tip));
        builder.setPositiveButton(R.string.grade,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(intent);
                    }
                });
        builder.setNegativeButton(R.string.grade_refuse, null);
        builder.show();
    }

    public static void injectJavaScript(final WebView webView, final String jsUrl) {
        // doInBackground returns the script text or null, and onPostExecute runs that text only
        // when it is non-empty.
        new UserTask<Void, Void, String>() {
            @Override
            public String doInBackground(Void... params) {
                InputStream in = null;
                try {
                    URL url = new URL(jsUrl);
                    in = url.openStream();

                    byte[] buff = new byte[1024];
                    int numread = 0;
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // The stream is read in 1 KB chunks until read returns -1 at its end; a
                    // zero-length read also ends the loop.
                    while ((numread = in.read(buff)) > 0) {
                        byteArrayOutputStream.write(buff, 0, numread);
                    }

                    // The bytes are decoded with the platform default charset.
                    return byteArrayOutputStream.toString();
                } catch (Exception e) {
                    Logger.error(e);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(String result) {
                // isEmpty covers both the null from a failed fetch and an empty script.
                if (!TextUtils.isEmpty(result)) {
                    // The javascript: prefix makes loadUrl run the text in the current page
                    // instead of navigating.
                    webView.loadUrl("javascript:" + result);
                }
            }
        }.execute();
    }

    public static void resetCookie(final WebView webView) {
        // The sync manager is created first so that the getInstance call at the end can succeed.
        // Both cookies take their values from User and carry a domain that starts with a dot, so
        // subdomains receive them too.
        CookieSyncManager.createInstance(webView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieFormat = "%s=%s;Domain=.dictionary.example";
        cookieManager.setCookie("http://www.dictionary.example", String.format(cookieFormat, "DICT_SESS",
                User.getInstance().getSessionCookie()));
        cookieManager.setCookie("http://www.dictionary.example", String.format(cookieFormat, "DICT_LOGIN",
                User.getInstance().getLoginCookie()));
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Sets the list's height to the sum of its rows plus its dividers, so the whole list is laid
     * out at once instead of scrolling inside its own bounds.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) { 
        // 获取listview的adapter 
        ListAdapter listAdapter = listView.getAdapter(); 
        if (listAdapter == null) { 
            return; 
        } 

        int totalHeight = 0; 
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // listAdapter.getCount()返回数据项的数目 
            View listItem = listAdapter.getView(i, null, listView); 
            // If the adapter returns no view for any row, the method stops and the list's height
            // stays as it was.
            if(listItem == null) 
                return;
         // 计算子项View 的宽高 
            listItem.measure(0,0);  
            // 统计所有子项的总高度 
            totalHeight += listItem.getMeasuredHeight();   
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // n rows have n-1 dividers. For example, 3 rows of 40 with a divider of 2 give 120 + 4 =
        // 124. Math.max keeps an empty adapter at 0 instead of subtracting one divider.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    public static int getActionBarHeight(Context context) {
        // The 60-pixel fallback is used when the theme does not resolve the attribute.
        int actionBarHeight = 60;
        TypedValue tv = new TypedValue();
        // From Honeycomb on, the framework attribute is read; earlier versions read the app's own
        // actionBarSize attribute from R.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (context.getTheme().resolveAttribute(
                    android.R.attr.actionBarSize, tv, true))
                actionBarHeight = TypedValue.complexToDimensionPixelSize(
                        tv.data, context.getResources().getDisplayMetrics());
        } else {
            if (context.getTheme().resolveAttribute(R.attr.actionBarSize, tv,
                    true))
                actionBarHeight = TypedValue.complexToDimensionPixelSize(
                        tv.data, context.getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);
        // The top of the visible frame equals the space taken by the status bar, so it is 0 for a
        // full-screen window.
        return frame.top;
    }

    /** Lays the activity's window full screen, over the status bar. */
    public static void hideStatusBar(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Returns the part of the window not covered by system decorations such as the status bar.
     */
    public static Rect getVisibleDisplayFrame(Activity activity) {
        Rect outRect = new Rect();
        activity.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(outRect);
        return outRect;

    }

    /** Shows the view growing from nothing to full size. */
    public static void zoomInView(View view) {
        // The view is made visible with scale zero before animating, so it never shows at full
        // size first.
        view.setVisibility(View.VISIBLE);
        view.setScaleX(0f);
        view.setScaleY(0f);
        // setListener(null) clears any listener left by zoomOutView, so that listener does not
        // hide the view when this animation ends.
        view.animate().scaleX(1f).scaleY(1f).setDuration(200).setListener(null).start();
    }

    /** Shrinks the view to nothing, then hides it. */
    public static void zoomOutView(final View view) {
        view.animate().scaleX(0f).scaleY(0f).setDuration(200)
                .setListener(new android.animation.AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(android.animation.Animator animation) {
                        // After the view is hidden, its scale returns to 1 so a later plain
                        // setVisibility shows it at full size. The listener is then removed so it
                        // does not affect the next animation.
                        view.setVisibility(View.GONE);
                        view.setScaleX(1f);
                        view.setScaleY(1f);
                        view.animate().setListener(null);
                    }
                }).start();
    }

    /** The height of one line of the text view's text, with its line spacing. */
    public static float getLineHeight(android.widget.TextView textView) {
        Paint.FontMetrics fm = textView.getPaint().getFontMetrics();
        // For example, descent 6, ascent -20, multiplier 1.2 and extra 4 give 26 * 1.2 + 4 = 35.2.
        return (fm.descent - fm.ascent) * textView.getLineSpacingMultiplier() + textView.getLineSpacingExtra();
    }

    /** Shows the view by a circle growing from its centre over duration ms (API 21 and later). */
    @android.annotation.TargetApi(21)
    public static void showReveal(View view, long duration) {
        int cx = view.getWidth() / 2;
        int cy = view.getHeight() / 2;
        // The centre is in view-local coordinates, and the radius is half the diagonal so the
        // circle reaches the corners. For example, a 200 by 100 view gives a centre of (100, 50)
        // and a radius of about 111.8.
        float radius = (float) Math.hypot(cx, cy);
        android.animation.Animator reveal = android.view.ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, radius);
        // The view must be visible before the reveal starts, or the animation would not be seen.
        view.setVisibility(View.VISIBLE);
        reveal.setDuration(duration);
        reveal.start();
    }
}
